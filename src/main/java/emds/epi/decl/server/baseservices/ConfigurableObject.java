/*
 * Declares one hook that loads settings from a configuration element.
 */
package emds.epi.decl.server.baseservices;

public interface ConfigurableObject
{
    void loadConfiguration(ConfigurationElement configurationElement) throws Exception;
}
