/*
 * Saves a running game to a file in the app cache and restores it once, with one file per board
 * size. save serializes the engine only while it is active. load deserializes into the given
 * engine and then empties the file, so a save is consumed by the first restore. Errors on either
 * path are swallowed, leaving the engine as far as the serialize or deserialize call got.
 */
package app.engagement;

import game.board.GameEngine;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

public class SavedDataStorage {

    /**
     * Truncates the file to zero length rather than deleting it; fileExists treats an empty file
     * as absent.
     */
    private static void clearFile(final String path) {
        try {
            final PrintWriter writer = new PrintWriter(path);
            writer.print("");
            writer.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * For a 4 by 4 board this gives the cache path followed by saved_data_4x4. A separator is
     * added only when the cache path lacks a trailing one. It returns null without a context or
     * cache directory.
     */
    private static String buildFilePath(final Context context, final GameEngine engine) {
        if (context != null) {
            final File cache = context.getCacheDir();
            if (cache != null) {
                final StringBuilder stringBuilder = new StringBuilder();
                final String cachePath = cache.getPath();
                final boolean cachePathEndsWithSeparator = cachePath.endsWith(File.separator);
                stringBuilder.append(cachePath);
                if (!cachePathEndsWithSeparator) {
                    stringBuilder.append(File.separator);
                }
                stringBuilder.append("saved_data_");
                stringBuilder.append(engine.columns);
                stringBuilder.append("x");
                stringBuilder.append(engine.rows);
                return stringBuilder.toString();
            }
        }
        return null;
    }

    private static boolean fileExists(final String path) {
        boolean result = false;
        if (path != null) {
            final File file = new File(path);
            // A zero-length file counts as missing, which is how an already consumed save is
            // skipped.
            if (file.exists() && file.length() > 0 ) {
                result = true;
            }
        }
        return result;
    }

    public static void load(final Context context, final GameEngine engine) {
        if (engine != null) {
            final String savedDataPath = buildFilePath(context, engine);
            if (fileExists(savedDataPath)) {
                ObjectInputStream ois = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(savedDataPath);
                    ois = new ObjectInputStream(fis);
                    engine.deserialize(ois);
                } catch (Exception ignored) {
                } finally {
                    // Both streams are closed in finally, so the file is released even when
                    // deserializing fails. Checking fis separately covers a failure inside the
                    // ObjectInputStream constructor, when ois is still null.
                    try {
                        if (ois != null) {
                            ois.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
                // Runs even if reading failed, so an unreadable save is discarded instead of being
                // retried on every later load.
                clearFile(savedDataPath);
            }
        }
    }

    public static void save(final Context context, final GameEngine engine) {
        // Nothing is written for an inactive engine, so an existing file keeps its earlier
        // contents.
        if (engine != null && engine.isActive()) {
            String savedDataPath = buildFilePath(context, engine);
            if (savedDataPath != null) {
                ObjectOutputStream oos = null;
                FileOutputStream fos = null;
                try {
                    // Opening the FileOutputStream truncates any earlier save before the new data
                    // is written.
                    fos = new FileOutputStream(savedDataPath);
                    oos = new ObjectOutputStream(fos);
                    engine.serialize(oos);
                } catch (Exception ignored) {
                } finally {
                    try {
                        if (oos != null) {
                            oos.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
