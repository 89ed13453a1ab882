/*
 * Receives a callback carrying a string map of the modified settings.
 */
package emds.epi.decl.server.baseservices;

import java.util.Map;

public interface EnvironmentSettingListener
{
    void settingsChanged(Map<String, String> modifiedChildren);
}
