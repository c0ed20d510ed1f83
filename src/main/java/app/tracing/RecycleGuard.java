/*
 * Holds a released flag so that later use of a released object fails with IllegalStateException.
 */
package app.tracing;

public abstract class RecycleGuard {
    /**
     * Only the nested Default class can extend this, so newInstance is the one source of
     * instances.
     */
    private RecycleGuard() {
    }

    public static RecycleGuard newInstance() {
        return new Default();
    }

    public abstract void throwIfRecycled();

    abstract void setRecycled(boolean recycled);

    private static class Default extends RecycleGuard {
        /**
         * The flag is volatile, so a release on one thread is seen by checks on another.
         */
        private volatile boolean recycled;

        Default() {
            super();
        }

        @Override
        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }

        @Override
        public void throwIfRecycled() {
            if (this.recycled) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
