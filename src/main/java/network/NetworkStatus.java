package network;

/**
 * The latest network type seen by NetworkInfoReceiver; -1 until the first broadcast.
 */
public class NetworkStatus {
    public static volatile int networkType = -1;
}
