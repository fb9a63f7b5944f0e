package event;

import upnp.RenderDevice;

/**
 * Devices a UPnP control point finds and loses.
 */
public interface DeviceEventListener {

    void onDeviceAdded(RenderDevice device);

    void onDeviceRemoved(RenderDevice device);
}
