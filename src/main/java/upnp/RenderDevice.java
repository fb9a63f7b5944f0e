package upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import ssdp.UpnpPacket;
import xml.XmlNode;

/**
 * A UPnP device found by a search, with what its description says.
 */
public class RenderDevice {
    private final String location;
    private final UpnpPacket ssdpPacket;
    private String deviceType;
    private String friendlyName;
    private String manufacturer;
    private String uuid;
    private final List<DeviceService> services = new ArrayList<>();

    RenderDevice(String location, UpnpPacket ssdpPacket) {
        this.location = location;
        this.ssdpPacket = ssdpPacket;
    }

    /** Reads the description at {@code location}; throws when it can't be read or parsed. */
    static RenderDevice load(String location, UpnpPacket ssdpPacket) throws Exception {
        RenderDevice device = new RenderDevice(location, ssdpPacket);
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        Document document;
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            document = factory.newDocumentBuilder().parse(in);
        } finally {
            connection.disconnect();
        }
        XmlNode root = new XmlNode(document.getDocumentElement());
        XmlNode deviceNode = root.getChild("device");
        if (deviceNode == null) {
            throw new IllegalArgumentException("no device in " + location);
        }
        device.deviceType = text(deviceNode, "deviceType");
        device.friendlyName = text(deviceNode, "friendlyName");
        device.manufacturer = text(deviceNode, "manufacturer");
        device.uuid = text(deviceNode, "UDN");
        String base = text(root, "URLBase");
        URL baseUrl = new URL(base == null || base.isEmpty() ? location : base);
        NodeList serviceElements = document.getElementsByTagName("service");
        for (int i = 0; i < serviceElements.getLength(); i++) {
            Node node = serviceElements.item(i);
            if (node instanceof Element) {
                XmlNode service = new XmlNode((Element) node);
                String control = text(service, "controlURL");
                device.services.add(new DeviceService(text(service, "serviceType"), text(service, "serviceId"),
                        control == null ? null : new URL(baseUrl, control).toString(), service));
            }
        }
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
