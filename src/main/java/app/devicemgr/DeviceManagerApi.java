package app.devicemgr;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * The casting SDK's device manager (the receivers kept for this account), loaded by class name.
 */
public interface DeviceManagerApi {

    void setListener(Listener listener);

    void addDevices(LelinkServiceInfo... infos);

    void deleteDevices(LelinkServiceInfo... infos);

    void syncDevices();

    /** Hears the kept receivers after a sync, and the ones deleted. */
    interface Listener {
        void onSync(int source, List<LelinkServiceInfo> infos);

        void onDeleted(LelinkServiceInfo... infos);
    }
}
