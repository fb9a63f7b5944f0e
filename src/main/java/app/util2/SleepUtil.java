/*
 * Sleeps the calling thread and swallows any exception, so an interrupt ends the pause early and
 * clears the thread's interrupt flag.
 */
package app.util2;

public final class SleepUtil {
    public static final void sleepRandom(int delay) {
        // Math.random is in [0, 1), so delay 1000 yields 0 to 999 ms.
        final long actualDelay = (int) (Math.random() * delay);

        try {
            Thread.sleep(actualDelay);
        } catch(Exception ignored) {

        }
    }

    public static final void sleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch(Exception ignored) {

        }
    }
}
