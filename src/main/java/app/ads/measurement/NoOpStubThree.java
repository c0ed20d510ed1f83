/*
 * Provides a static method that does nothing when called.
 */
package app.ads.measurement;

public abstract class NoOpStubThree {
    public NoOpStubThree() {
    }

    public static void noOp() {
    }
}
