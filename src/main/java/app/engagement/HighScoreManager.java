/*
 * Stores one best score per board size in private preferences, keyed by the engine's column and
 * row counts. A lazily created shared instance needs init before getHighScore or recordHighScore,
 * since both read the saved context.
 */
package app.engagement;

import game.board.GameEngine;

import android.content.Context;
import android.content.SharedPreferences;

public class HighScoreManager {

    private static volatile HighScoreManager instance = null;
    private final String keyPrefix = "high_score_";
    private final String key = "high_score";
    private Context context = null;

    private HighScoreManager() {
    }

    private String buildPrefsName(final String keyPrefix, final int columns, final int rows) {
        // For a board with 4 columns and 3 rows this yields high_score_4x3, so each size gets its
        // own preferences file.
        return keyPrefix + columns + "x" + rows;
    }

    public static HighScoreManager getInstance() {
        if (instance == null) {
            synchronized (HighScoreManager.class) {
                if (instance == null) {
                    instance = new HighScoreManager();
                }
            }
        }
        return instance;
    }

    public static void purgeInstance() {
        if (instance != null) {
            instance.context = null;
            instance = null;
        }
    }

    public long getHighScore(final GameEngine engine) {
        String prefsName =
                buildPrefsName(
                        keyPrefix,
                        engine.columns,
                        engine.rows);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // Returns -1 when no score has been saved for this board size yet.
            return sharedPreferences.getLong(key, -1L);
        }
        return -1L;
    }

    public void init(final Context parentContext) {
        context = parentContext.getApplicationContext();
    }


    public void recordHighScore(final GameEngine engine) {
        String prefsName =
                buildPrefsName(
                        keyPrefix,
                        engine.columns,
                        engine.rows);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Writes engine.highScore as is, replacing any stored value without comparing against
            // it.
            editor.putLong(key, engine.highScore);
            editor.apply();
        }
    }
}
