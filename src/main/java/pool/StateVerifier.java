/*
 * Tracks whether a pooled object has been released, and throwIfReleased throws
 * IllegalStateException if it has. With DEBUG false, create always returns SimpleStateVerifier,
 * which keeps only a flag. ThrowingStateVerifier instead keeps an exception made at release time,
 * so the error it later throws has the release call's stack trace as its cause.
 */
package pool;

import androidx.annotation.NonNull;

public abstract class StateVerifier {

    public static final boolean DEBUG = false;

    @NonNull
    public static StateVerifier create() {
        if (DEBUG) {
            return new ThrowingStateVerifier();
        } else {
            return new SimpleStateVerifier();
        }
    }

    public abstract void throwIfReleased();

    public abstract void setReleased(boolean isReleased);

    public StateVerifier() {

    }

    public static class SimpleStateVerifier extends StateVerifier {
        /**
         * volatile so a release on one thread is seen by a check on another.
         */
        public volatile boolean isReleased;

        public SimpleStateVerifier() {
        }

        @Override
        public void throwIfReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }

        @Override
        public void setReleased(boolean isReleased) {
            this.isReleased = isReleased;
        }
    }

    public static class ThrowingStateVerifier extends StateVerifier {
        public volatile RuntimeException releaseException;

        public ThrowingStateVerifier() {
        }

        @Override
        public void throwIfReleased() {
            if (releaseException != null) {
                throw new IllegalStateException("Already released", releaseException);
            }
        }

        @Override
        public void setReleased(boolean isRecycled) {
            if (isRecycled) {
                // Created here so its stack trace records where the release happened.
                releaseException = new RuntimeException("Released");
            } else {
                releaseException = null;
            }
        }
    }
}
