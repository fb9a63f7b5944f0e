package event;

/**
 * Posted on the EventBus to close pages; BasicActivity finishes on types 1 and 2.
 */
public class FinishEvent {
    public final int type;

    public FinishEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
