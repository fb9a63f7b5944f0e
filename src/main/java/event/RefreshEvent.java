package event;

/**
 * Posted on the EventBus after a change that other screens should reload for (a family member
 * approved or removed, an exchange or task saved); type tells which list (0 when not given).
 */
public class RefreshEvent {
    public final int type;

    public RefreshEvent() {
        this(0);
    }

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
