package upnp;

import xml.XmlNode;

/**
 * A service of a UPnP device, from its description.
 */
public class DeviceService {
    private final String serviceType;
    private final String serviceId;
    private final String controlUrl;
    private final XmlNode xmlNode;

    public DeviceService(String serviceType, String serviceId, String controlUrl, XmlNode xmlNode) {
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.controlUrl = controlUrl;
        this.xmlNode = xmlNode;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    /** Absolute URL the service's SOAP actions are posted to. */
    public String getControlUrl() {
        return controlUrl;
    }

    /** The service element of the description. */
    public XmlNode getXmlNode() {
        return xmlNode;
    }
}
