package app.tracing;

/**
 * Every method here is a no-op; beginSectionAsync always returns -1, which endSectionAsync
 * ignores.
 */
public abstract class TraceCompat {
    public static void beginSection(String str) {
    }

    public static void beginSectionFormat(String str, Object obj) {
    }

    public static void beginSectionFormat(String str, Object obj, Object obj2) {
    }

    public static void beginSectionFormat(String str, Object obj, Object obj2, Object obj3) {
    }

    public static int beginSectionAsync(String str) {
        return -1;
    }

    public static void endSectionAsync(String str, int i) {
    }

    public static void endSection() {
    }
}
