/*
 * Asks a list of ImageHeaderParsers, one at a time, for an image's orientation or type, and takes
 * the first answer that isn't unknown. Each public entry point wraps its source (a ByteBuffer, a
 * ParcelFileDescriptorRewinder or an InputStream) in a callback that runs one parser and then puts
 * the source back at its start, so the next parser reads the same bytes. The two private loops
 * hold the first-answer rule, and the callbacks hold how each kind of source is read and restored.
 * Parsers run in list order, and an exception from any parser ends the search and propagates to
 * the caller.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Utility classes for using {@link ImageHeaderParser}s to obtain information about images without
 * loading them fully.
 */
public abstract class ImageHeaderParserUtils {

    /**
     * Runs one parser against the caller's source and must leave that source rewound, whether the
     * parser returns or throws, so the following parser starts from the beginning.
     */
    private interface OrientationFromParserCallback {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Type counterpart of the orientation callback, with the same duty to rewind.
     */
    private interface TypeFromParserCallback {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Parsers are tried in list order, and the first one that reports an orientation wins. An
     * empty list, or a list where every parser returns UNKNOWN_ORIENTATION, yields it too.
     */
    private static int getOrientationFromParsers(List<? extends ImageHeaderParser> imageHeaderParsers, OrientationFromParserCallback callback) throws IOException {
        int size = imageHeaderParsers.size();
        for (int i = 0; i < size; i++) {
            // An exception thrown here leaves the loop at once, so later parsers are not tried.
            int orientationAndRewind = callback.getOrientationAndRewind(imageHeaderParsers.get(i));
            if (orientationAndRewind != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return orientationAndRewind;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    /**
     * Same first-answer search as the orientation loop, with ImageType.UNKNOWN as the not-found
     * value: for parsers answering UNKNOWN, then PNG, the PNG answer is returned and a third
     * parser is never called.
     */
    private static ImageHeaderParser.ImageType getTypeFromParsers(List<? extends ImageHeaderParser> imageHeaderParsers, TypeFromParserCallback callback) throws IOException {
        int size = imageHeaderParsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType imageType = callback.getTypeAndRewind(imageHeaderParsers.get(i));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(List<ImageHeaderParser> list, ByteBuffer byteBuffer, ArrayPool byteArrayPool) throws IOException {
        // A null buffer returns before any parser runs, so the list is never read.
        if (byteBuffer == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        return getOrientationFromParsers(list, new OrientationFromParserCallback() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // Rewinding in finally resets the buffer's position even when the parser
                    // throws, so both the next parser and the caller see the buffer from its
                    // start.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeFromParsers(list, new TypeFromParserCallback() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool byteArrayPool) throws IOException {
        return getOrientationFromParsers(list, new OrientationFromParserCallback() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                int orientation;
                try {
                    // The descriptor is fetched through rewindAndGet before each stream is built,
                    // so every parser gets its own new buffered stream over that descriptor.
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.getOrientation(bufferedStream, byteArrayPool);
                } catch (Throwable t) {
                    // The stream is still null if building it failed, because the assignment
                    // happens only after both constructors return.
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw t;
                }
                // The success path repeats the cleanup; the orientation is saved first so it can
                // be returned after the rewind.
                bufferedStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * Mirrors the descriptor-based orientation lookup, asking each parser for the image type
     * instead.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, ArrayPool byteArrayPool) throws IOException {
        return getTypeFromParsers(list, new TypeFromParserCallback() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream bufferedStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    bufferedStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.getType(bufferedStream);
                } catch (Throwable t) {
                    if (bufferedStream != null) {
                        bufferedStream.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw t;
                }
                bufferedStream.release();
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, final InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        InputStream pathReadableInputStream = inputStream;
        if (!pathReadableInputStream.markSupported()) {
            // A stream that can't mark is wrapped in a RecyclableBufferedInputStream backed by the
            // pool, so every parser can be sent back to one mark.
            pathReadableInputStream = new RecyclableBufferedInputStream(pathReadableInputStream, byteArrayPool);
        }
        // The mark is set once, before any parser reads; the argument is the read limit in bytes,
        // and under the InputStream contract a parser reading past it may leave reset unable to
        // return to the mark.
        pathReadableInputStream.mark(5242880);
        final InputStream finalIs = pathReadableInputStream;
        return getOrientationFromParsers(list, new OrientationFromParserCallback() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // reset returns the stream to that single mark after every parser, whether the
                    // parser returned or threw.
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Same mark-and-reset scheme as the stream-based orientation lookup, returning
     * ImageType.UNKNOWN for a null stream.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream pathReadableInputStream = inputStream;
        if (!pathReadableInputStream.markSupported()) {
            pathReadableInputStream = new RecyclableBufferedInputStream(pathReadableInputStream, byteArrayPool);
        }
        pathReadableInputStream.mark(5242880);
        final InputStream finalIs = pathReadableInputStream;
        return getTypeFromParsers(list, new TypeFromParserCallback() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }
}
