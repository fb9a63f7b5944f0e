package listener;

/**
 * Told the new unread count of a {@link bus.MessageBus} it listens to.
 */
public interface CountListener {
    void refreshCount(int count);
}
