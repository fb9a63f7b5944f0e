/*
 * Abstraction over a store of LelinkServiceInfo devices that can be read, added to, watched by
 * listeners, synced, started and released.
 */
package device;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

import browse.DeviceEvents;

public interface DeviceRepository {
    List<LelinkServiceInfo> getDevices();

    void removeDevices(LelinkServiceInfo... devices);

    void addDevices(LelinkServiceInfo... devices);

    void addListener(DeviceEvents.Listener listener);

    void sync();

    void release();

    void start();
}
