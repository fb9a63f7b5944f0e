package event;

/**
 * Posted on the EventBus when the network type changes (type as NetworkUtils.getNetworkType).
 */
public class NetworkChangeEvent {
    public final int type;

    public NetworkChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
