/*
 * Counter-based retry gate that starts disabled, with a limit of four; callers increment per
 * attempt and ask shouldRetry.
 */
package app.release;

public class RetryPolicy {

    public static final int DEFAULT_MAX = 4;

    public int count;
    public int maxCount;
    public boolean enabled;

    public RetryPolicy() {
        // reset also zeroes the count, so a new policy is disabled, has a limit of 4 and a count
        // of 0.
        RetryPolicy.this.reset();
    }

    public void reset() {
        // 不需要重试
        enabled = false;
        maxCount = RetryPolicy.DEFAULT_MAX;
        clearCount();
    }

    public static RetryPolicy create() {
        return new RetryPolicy();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void increment() {
        ++count;
    }

    public void clearCount() {
        count = 0;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean shouldRetry() {
        // When enabled with a limit of 4, counts 0 to 3 allow a retry and count 4 stops, giving
        // four retries if the count is incremented once per attempt.
        return enabled && count < maxCount;
    }
}
