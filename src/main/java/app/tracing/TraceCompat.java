/*
 * Tracing entry points whose bodies are all empty, so every call records nothing.
 */
package app.tracing;

public abstract class TraceCompat {
    public static void beginSection(String sectionName) {
    }

    public static void beginSectionFormat(String format, Object arg1) {
    }

    public static void beginSectionFormat(String format, Object arg1, Object arg2) {
    }

    public static void beginSectionFormat(String format, Object arg1, Object arg2, Object arg3) {
    }

    /**
     * Returns -1 as the cookie for every name, and endSectionAsync ignores the cookie.
     */
    public static int beginSectionAsync(String sectionName) {
        return -1;
    }

    public static void endSectionAsync(String sectionName, int cookie) {
    }

    public static void endSection() {
    }
}
