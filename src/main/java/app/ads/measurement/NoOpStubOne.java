/*
 * Provides a static method that does nothing when called.
 */
package app.ads.measurement;

public abstract class NoOpStubOne {
    public NoOpStubOne() {
    }

    public static void noOp() {
    }
}
