package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.webservice.factory.ExportServiceMethod;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The <code>MasterdataService</code> provides functions for read and write access on parameters inside the server configuration. If such a
 * parameter exists, the server must be restarted in order to apply the changed value.<br/>
 * <br/>
 * Master Data Service. There should exist only one instance for all nodes ! Used parameters: <br/>
 * KERNERM_CONFIGURATION_BASE_FOLDER<br/>
 * KERNERM_CONFIGURATION_USER<br/>
 * <br/>
 * If parameters are written, there should be a restart request.<br/>
 * <br/>
 * In detail the current settings of a IKARUS-Master-Data-Server are:<br/>
 * <code>fixtures/*.variables.json:</code><br/>
 * &nbsp;&nbsp;&nbsp;PLATEE-VERIFICATION-URL<br/>
 * &nbsp;&nbsp;&nbsp;PLATEE-URL<br/>
 * &nbsp;&nbsp;&nbsp;SIMPLEX-URL<br/>
 * &nbsp;&nbsp;&nbsp;MESSAGE_REPOSITORY_URL<br/>
 * <code>terminologies/terminologies.json</code><br/>
 * <code>conf/application.conf:</code><br/>
 * &nbsp;&nbsp;&nbsp;kernerm.sqlstore.couchdb.path<br/>
 * &nbsp;&nbsp;&nbsp;application.secret<br/>
 * <code>conf/logback.conf:</code><br/>
 * &nbsp;&nbsp;&nbsp;root<br/>
 * &nbsp;&nbsp;&nbsp;application<br/>
 * &nbsp;&nbsp;&nbsp;ikarus.mdsl<br/>
 * <br/>
 * <br/>
 * Only the following parameters can be changed: <br/>
 * <code>conf/logback.conf:</code><br/>
 * &nbsp;&nbsp;&nbsp;root<br/>
 * &nbsp;&nbsp;&nbsp;application<br/>
 * &nbsp;&nbsp;&nbsp;ikarus.mdsl<br/>
 * <br/>
 */
public interface MasterdataService extends Service
{
    static final String NAME = "MasterdataService";

    /**
     * Checks if a given parameter name is defined in the server configuration.
     * 
     * @param name
     *            the name of the parameter in the server configuration
     * @return true if the parameter exists, false otherwise
     */
    @ExportServiceMethod(parameterNames = "name")
    boolean hasParameterValue(String name);

    /**
     * Gets the value for a parameter name. This method supports dynamic parameter expressions defined in the following form: <br/>
     * <code>${config:name}</code> : reference a parameter in the server configuration<br/>
     * <code>${config:group/name}</code> : reference a tag under a section group in the server configuration<br/>
     * <code>${environment:name}</code> : reference a parameter in the operating system's environment<br/>
     * <code>${term:name}</code> : same as <i>config:</i><br/>
     * <code>${system:name}</code> : reference a parameter in the jvm's system properties<br/>
     * <code>${service:name}</code> : same as <i>system:</i><br/>
     * <code>__any name without a context specification__</code> : same as <i>config:</i><br/>
     * for <code>userproperties:name</code> which has others name prefixes as context, you have to use the <i>system:</i> with a Java option:
     * <code>-Duserproperties.filename=propertyFile</code>
     * 
     * @param name
     *            the name of the parameter
     * @return the value of the parameter if it exists, otherwise null
     */
    @ExportServiceMethod(parameterNames = "name")
    String getParameterValue(String name);

    /**
     * Gets the value for a parameter name. If the parameter does not exist, the default value is returned. This method supports dynamic
     * parameter expressions defined in the following form: <br/>
     * <code>${config:name}</code> : reference a parameter in the server configuration<br/>
     * <code>${config:group/name}</code> : reference a tag under a section group in the server configuration<br/>
     * <code>${environment:name}</code> : reference a parameter in the operating system's environment<br/>
     * <code>${term:name}</code> : same as <i>config:</i><br/>
     * <code>${system:name}</code> : reference a parameter in the jvm's system properties<br/>
     * <code>${service:name}</code> : same as <i>system:</i><br/>
     * <code>__any name without a context specification__</code> : same as <i>config:</i><br/>
     * for <code>userproperties:name</code> which has others name prefixes as context, you have to use the <i>system:</i> with a Java option:
     * <code>-Duserproperties.filename=propertyFile</code>
     * 
     * @param name
     *            the name of the parameter
     * @param defaultValue
     *            the value to be used if the parameter does not exist.
     * @return the value of the parameter or the defaultValue if not found
     */
    @ExportServiceMethod(parameterNames = "name,defaultValue")
    String getParameterValueWithDefault(String name, String defaultValue);

    /**
     * Sets/Creates a parameter value. This is only supported for a few special parameters (->JavaDoc at the header of class
     * <i>MasterdataServiceBean</i>)
     * 
     * @param name
     *            the name of the parameter in the server configuration
     * @param value
     *            the value
     * @throws EpiBaseException
     */
    void setParameterValue(String name, String value) throws EpiBaseException;

    /**
     * Gets a group of parameters by the subitem name (starting below $)
     * 
     * @param name
     *            the subitem name, i.e. "Groups/Example" for the scope $.Groups.Example
     * @return the list of parameters in the group
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "name")
    Map<String, String> getGroup(String name) throws EpiBaseException;

    /**
     * Gets a list of port names for a given source. It is a protocolPort linked to this source For example, the query for "mllp"
     * 
     * @param sourceName
     *            The name of the external system
     * @return all port names
     */
    @ExportServiceMethod(parameterNames = "source")
    List<String> getGroupNamesFromSource(String sourceName);

    /**
     * Reads a parameter group from another system (redirected address)
     * 
     * @param sourceName
     *            The name of the external system
     * @param name
     *            The protocoll port as it was defined in the external system
     * @return The map of parameter names and values
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "source,name")
    Map<String, String> getGroupFromSource(String sourceName, String name) throws EpiBaseException;

    /**
     * Checks whether a parameter is defined in an external system
     * 
     * @param sourceName
     *            The name of the external system
     * @param parameterName
     *            The name of the parameter
     * @return true if the parameter exists, false otherwise
     */
    boolean hasParameterFromSource(String sourceName, String parameterName);

    /**
     * Gets the service url of an external system
     * 
     * @param sourceName
     *            The name of the external system
     * @return The url
     */
    URL getUrlForSource(String sourceName);

    /**
     * Checks, whether parameter values (sub parameters) for a given group are defined
     * 
     * @param name
     *            the name of the group
     * @return true if the group exists, false otherwise
     */
    @ExportServiceMethod(parameterNames = "name")
    boolean containsGroup(String name);

    /**
     * Set the log level for calls between masterdata and kernerm
     * 
     * @param level
     *            SEVERE,WARNING,INFO,FINE,FINER,FINEST,OFF
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "level")
    void setLogLevel(String level) throws EpiBaseException;

    /**
     * Gets the log level for calls between masterdata and kernerm
     * 
     * @return the level SEVERE,WARNING,INFO,FINE,FINER,FINEST,NONE,UNKNOWN
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "")
    String getLogLevel() throws EpiBaseException;

    /**
     * Is the masterdata server alife and reachable?
     * 
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "")
    void ping() throws EpiBaseException;

    /**
     * Propagate a new block size for bulk editing
     * 
     * @param massOperationBlockSize
     *            the block size
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "massOperationBlockSize")
    void setMassOperationBlockSize(int massOperationBlockSize) throws EpiBaseException;

    /**
     * Gets the block size for bulk editing. The method return the value from the server environment template
     * 
     * @return the block size for bulk editing
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "")
    int getMassOperationBlockSize() throws EpiBaseException;

    /**
     * For a parameters being defined in a parameter group ({@link getGroup}) which should be interpreted as time the value will be
     * transformed to milliseconds
     * <ul>
     * <li>Wd: working day, (x-1)*86400000, 0<=x
     * <li>W: weekdays, x*86400000, 0<=x
     * <li>D: day, x*86400000, 0<=x
     * <li>H: hour, x*3600000, 0<=x
     * <li>M: minute, x*60000, 0<=x
     * <li>S: second, x*1000, 0<=x<br>
     * The unit-code have to be written as a suffix
     * </ul>
     * If the value does not match the given pattern (x/unit) or 0>x then the defaultValue will be returned
     * 
     * @param group
     *            The group name
     * @param name
     *            the name of the parameter
     * @param defaultValueMilliseconds
     *            the value which should be used if the analyze of the existing value will lead to a to small value or it does not exist or
     *            does not match a valid pattern
     * @return the value in milliseconds
     */
    int getMilliseconds(String group, String name, String defaultValueMilliseconds);

}
