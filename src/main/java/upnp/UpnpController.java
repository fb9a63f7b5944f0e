package upnp;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import xml.XmlNode;

/**
 * Reads UPnP device descriptions.
 */
public class UpnpController {
    private static final UpnpController INSTANCE = new UpnpController();

    public static UpnpController getInstance() {
        return INSTANCE;
    }

    /** The root element of the description at url (its document remembers url); throws when it can't be read or parsed. */
    public XmlNode parse(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        Document document;
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Android's parser knows no such feature and resolves no external entities.
            }
            factory.setExpandEntityReferences(false);
            document = factory.newDocumentBuilder().parse(in, url.toString());
        } finally {
            connection.disconnect();
        }
        document.setDocumentURI(url.toString());
        return new XmlNode(document.getDocumentElement());
    }
}
