/*
 * Static DOM helpers for building a parser, walking child and sibling elements by tag name,
 * reading text and writing an element back to a string. getFirstChildElement and
 * getNextSiblingElement share nextElement, which scans forward from its starting node and skips
 * text, comments and elements with other names.
 */
package emds.epi.impl.util;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class XMLHelper {

    /**
     * Creates a new factory and builder on each call with the factory's default settings, so
     * callers never share a builder.
     */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * Returns the first child element with the tag name, or null.
     */
    public static Element getFirstChildElement(Element parent, String tagName) {
        return nextElement(parent.getFirstChild(), tagName);
    }

    /**
     * Returns the next sibling element with the tag name, or null.
     */
    public static Element getNextSiblingElement(Element element, String tagName) {
        return nextElement(element.getNextSibling(), tagName);
    }

    private static Element nextElement(Node node, String tagName) {
        for (; node != null; node = node.getNextSibling()) {
            // Compares the node name as written, prefix included, since a default factory builds
            // parsers that are not namespace aware.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(tagName)) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * The text of the element and all its descendants.
     */
    public static String getTextContent(Element element) {
        return element.getTextContent();
    }

    public static String serialize(Element element, String encoding, boolean indent) {
        DOMImplementationLS ls = (DOMImplementationLS) element.getOwnerDocument().getImplementation();
        LSSerializer serializer = ls.createLSSerializer();
        // Pretty printing follows the indent flag.
        serializer.getDomConfig().setParameter("format-pretty-print", indent);
        LSOutput output = ls.createLSOutput();
        // The encoding only sets what the serialized output declares; the characters themselves
        // are collected in the StringWriter and returned as a string.
        output.setEncoding(encoding);
        StringWriter writer = new StringWriter();
        output.setCharacterStream(writer);
        serializer.write(element, output);
        return writer.toString();
    }
}
