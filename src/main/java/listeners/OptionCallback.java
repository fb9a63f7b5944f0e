package listeners;

/**
 * Told the result of an option command sent to a receiver.
 */
public interface OptionCallback {
    void onOptionResult(int option, String result);
}
