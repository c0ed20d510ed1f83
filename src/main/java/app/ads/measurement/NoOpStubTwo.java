/*
 * Provides a static method that does nothing when called.
 */
package app.ads.measurement;

public abstract class NoOpStubTwo {
    public NoOpStubTwo() {
    }

    public static void noOp() {
    }
}
