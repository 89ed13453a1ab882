/*
 * Gives read access to one named configuration node: whether an attribute exists and its value,
 * with or without a fallback, its text content, child elements looked up by name, and a string
 * form of the node.
 */
package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.ConfigurationException;

public interface ConfigurationElement
{
    String getName();

    boolean hasAttribute(String attributeName);

    String getAttribute(String attributeName) throws ConfigurationException;

    String getAttribute(String attributeName, String defaultValue) throws ConfigurationException;

    String getContent() throws ConfigurationException;


    ConfigurationElement getChild(String name) throws ConfigurationException;

    String getChildContent(String name) throws ConfigurationException;

    Iterable<ConfigurationElement> getChildElements(String name) throws ConfigurationException;

    String getStringRepresentation();
}
