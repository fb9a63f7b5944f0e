package xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * An element of a parsed UPnP XML document.
 */
public class XmlNode {
    private final Element element;

    public XmlNode(Element element) {
        this.element = element;
    }

    /** First child element with this name (namespace prefix ignored), or null. */
    public XmlNode getChild(String name) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && name.equals(localName(child))) {
                return new XmlNode((Element) child);
            }
        }
        return null;
    }

    /** Text of the first descendant element with this name, or null. */
    public String findText(String name) {
        NodeList all = element.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (name.equals(localName(all.item(i)))) {
                return all.item(i).getTextContent().trim();
            }
        }
        return null;
    }

    /** Every descendant element with this name (namespace prefix ignored). */
    public List<XmlNode> findAll(String name) {
        List<XmlNode> found = new ArrayList<>();
        NodeList all = element.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (name.equals(localName(all.item(i)))) {
                found.add(new XmlNode((Element) all.item(i)));
            }
        }
        return found;
    }

    /** Address the document of this element was read from, or null. */
    public String getDocumentUri() {
        return element.getOwnerDocument().getDocumentURI();
    }

    public String getText() {
        return element.getTextContent().trim();
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }
}
