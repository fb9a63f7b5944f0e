package upnp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ssdp.UpnpPacket;
import xml.XmlNode;

/**
 * A UPnP device found by a search, with what its description says.
 */
public class RenderDevice {
    private final String location;
    private UpnpPacket ssdpPacket;
    private String deviceType;
    private String friendlyName;
    private String manufacturer;
    private String modelName;
    private String uuid;
    private final List<DeviceService> services = new ArrayList<>();

    /**
     * The device a description tells of: root is the description's root element (read by
     * UpnpController.parse, which keeps its address), deviceNode its device element. Control
     * addresses are resolved against URLBase, else the description's address; an unusable one
     * throws IllegalArgumentException.
     */
    public RenderDevice(XmlNode root, XmlNode deviceNode) {
        location = root.getDocumentUri();
        deviceType = text(deviceNode, "deviceType");
        friendlyName = text(deviceNode, "friendlyName");
        manufacturer = text(deviceNode, "manufacturer");
        modelName = text(deviceNode, "modelName");
        uuid = text(deviceNode, "UDN");
        String base = text(root, "URLBase");
        try {
            URL baseUrl = new URL(base == null || base.isEmpty() ? location : base);
            for (XmlNode service : root.findAll("service")) {
                String control = text(service, "controlURL");
                services.add(new DeviceService(text(service, "serviceType"), text(service, "serviceId"),
                        control == null ? null : new URL(baseUrl, control).toString(), service));
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("bad address in " + location, e);
        }
    }

    /** Reads the description at {@code location}; throws when it can't be read or parsed. */
    static RenderDevice load(String location, UpnpPacket ssdpPacket) throws Exception {
        XmlNode root = UpnpController.getInstance().parse(new URL(location));
        XmlNode deviceNode = root.getChild("device");
        if (deviceNode == null) {
            throw new IllegalArgumentException("no device in " + location);
        }
        RenderDevice device = new RenderDevice(root, deviceNode);
        device.ssdpPacket = ssdpPacket;
        return device;
    }

    private static String text(XmlNode parent, String name) {
        XmlNode child = parent.getChild(name);
        return child == null ? null : child.getText();
    }

    public String getLocation() {
        return location;
    }

    public UpnpPacket getSsdpPacket() {
        return ssdpPacket;
    }

    public void setSsdpPacket(UpnpPacket ssdpPacket) {
        this.ssdpPacket = ssdpPacket;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** UPnP descriptions carry no alias of their own. */
    public String getAlias() {
        return null;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /** The device's UDN. */
    public String getUuid() {
        return uuid;
    }

    /** The service with this service id or service type, or null. */
    public DeviceService getService(String idOrType) {
        for (DeviceService service : services) {
            if (idOrType.equals(service.getServiceId()) || idOrType.equals(service.getServiceType())) {
                return service;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return friendlyName + " " + location;
    }
}
