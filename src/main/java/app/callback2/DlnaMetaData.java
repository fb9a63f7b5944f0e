/*
 * Collects the title, creator, class and resource of one media item and renders them as a
 * DIDL-Lite XML string. The videoItem, audioItem and imageItem methods fill in class and protocol
 * defaults and return this for chaining, and toXml then builds the document.
 */
package app.callback2;

/**
 * DIDL-Lite description of the media sent to a DLNA renderer with SetAVTransportURI.
 */
public class DlnaMetaData {
    public String deviceName;
    public String title;
    public String creator;
    /** Page or source address of the media, if any. */
    public String mediaUrl;
    public String itemId = "0";
    public String parentId = "-1";
    public String upnpClass;
    public String protocolInfo;
    public String resourceUri;
    public int size;

    /**
     * Unlike the audio and image variants, this keeps an upnpClass that was already set.
     */
    public DlnaMetaData videoItem() {
        if (upnpClass == null) {
            upnpClass = "object.item.videoItem";
        }
        if (protocolInfo == null) {
            protocolInfo = "http-get:*:video/*:*";
        }
        return this;
    }

    public DlnaMetaData audioItem() {
        upnpClass = "object.item.audioItem.musicTrack";
        if (protocolInfo == null) {
            protocolInfo = "http-get:*:audio/*:*";
        }
        return this;
    }

    public DlnaMetaData imageItem() {
        upnpClass = "object.item.imageItem.photo";
        if (protocolInfo == null) {
            protocolInfo = "http-get:*:image/*:*";
        }
        return this;
    }

    /** The DIDL-Lite document; with {@code escaped} it is XML-escaped for embedding in a SOAP argument. */
    public String toXml(boolean escaped) {
        // upnpClass and protocolInfo must be set first, usually by an item method, as both are
        // used without a null check; a null title or resourceUri gives an empty element.
        StringBuilder xml = new StringBuilder()
                .append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" ")
                .append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ")
                .append("xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
                .append("<item id=\"").append(escape(itemId)).append("\" parentID=\"").append(escape(parentId))
                .append("\" restricted=\"1\">")
                .append("<dc:title>").append(escape(title == null ? "" : title)).append("</dc:title>");
        if (creator != null) {
            xml.append("<dc:creator>").append(escape(creator)).append("</dc:creator>");
        }
        if (deviceName != null) {
            xml.append("<upnp:author>").append(escape(deviceName)).append("</upnp:author>");
        }
        xml.append("<upnp:class>").append(escape(upnpClass)).append("</upnp:class>")
                .append("<res protocolInfo=\"").append(escape(protocolInfo.replace("\"", "").trim())).append("\"");
        if (size > 0) {
            xml.append(" size=\"").append(size).append("\"");
        }
        xml.append(">").append(escape(resourceUri == null ? "" : resourceUri)).append("</res></item></DIDL-Lite>");
        // With escaped set, the whole document is escaped again, so a title "a<b" appears as
        // "a&amp;lt;b".
        return escaped ? escape(xml.toString()) : xml.toString();
    }

    private static String escape(String s) {
        // The ampersand goes first; otherwise the ampersands of the entities just added would be
        // escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
