package cast;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Connection events of a cast receiver.
 */
public interface ConnectListener {

    /** Connected to the receiver; {@code type} is the link the connection went through. */
    void onConnect(LelinkServiceInfo serviceInfo, int type);

    /** Disconnected or the connection failed: {@code what} is the kind (212000 dropped, 212010 failed), {@code extra} the detail. */
    void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra);
}
