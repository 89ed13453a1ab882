package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.webservice.factory.ExportServiceMethod;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The <code>EnvironmentSettingsService</code> provides functions for read access on all configured settings of a node.<br>
 * <br>
 * The settings used are:<br>
 * SERVER_BASE_FOLDER<br>
 * IKARUS_CONFIG_USER<br>
 * IKARUS_CONFIG_USER_SUB_FOLDER<br>
 * SERVER_CONFIG_CONTEXT<br>
 * EXTENSION_FOLDER<br>
 * HTTP_PORT<br>
 * HTTPS_PORT<br>
 * COMMUNICATION_USE_QUALIFIED_NAMES<br>
 * COMMUNICATION_USING_DNC_FOR_CHANNEL<br>
 * WEBSERVICE_AUTOMATICALLY_FOR_INTERNALCALLS<br>
 * COUCHDBSTORE_PATH<br>
 * BEAN_INTERCEPTOR<br>
 * BEAN_INTERCEPTOR_INTERFACE<br>
 * LOCAL_NODE_NAME<br>
 * <br>
 * <br>
 * These settings can be read by this service after imported via the environment_default.properties.<br>
 * They must not be written (except for an import)<br>
 * <br>
 * <br>
 * The <code>EnvironmentSettingsAdminService</code> provides functions for read and write access on all configured settings of a
 * node. It extend the functions of the <code>EnvironmentSettingsService</code>.<br>
 * <br>
 * <br>
 * These settings can be read and write via this service only after imported via the environment_default.properties.There should issue a
 * restart request.<br>
 * <br>
 */
public interface EnvironmentSettingsService extends Service
{
    static final String NAME = "EnvironmentSettingsService";

    void attachEnvironmentTemplate(InputStream input) throws EpiBaseException;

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
     * @return the value of the parameter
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
     * @throws EpiBaseException
     *             If the given parameter has a bad syntax or referenced other parameters were missing
     */
    @ExportServiceMethod(parameterNames = "name,defaultValue")
    String getParameterValueWithDefault(String name, String defaultValue) throws EpiBaseException;

    /**
     * Returns the names of all parameter sections defined
     * 
     * @return a list of all group names
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "")
    List<String> getAllGroupNames() throws EpiBaseException;

    /**
     * Gets a group of parameters by the subitem name (starting below $)
     * 
     * @param name
     *            the name of the group
     * @return the list of parameters in the group
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "name")
    Map<String, String> getGroup(String name) throws EpiBaseException;

    /**
     * Checks, whether parameter values (sub parameters) for a given group are defined
     * 
     * @param name
     *            the name of the group
     * @return true if the group exists, false otherwise
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "name")
    boolean containsGroup(String name) throws EpiBaseException;

    /**
     * Sets/Creates all parameter values defined in parameters
     * 
     * @param parameters
     *            the parameters to export. This is a map of Strings with the keys used
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "parameters")
    List<String> updateParameters(Map<String, String> parameters) throws EpiBaseException;

    /**
     * Gathers the modifable state of a environment setting
     * 
     * @param name
     *            Name of a environment parameter
     * @return true if the parameter is modifiable
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "name")
    boolean isParameterModifiable(String name) throws EpiBaseException;

    /**
     * Add a listener to environment setting changes
     * 
     * @param theListener
     *            The listener
     */
    @ExportServiceMethod(parameterNames = "listener")
    void registerListener(EnvironmentSettingListener theListener);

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

    /**
     * Get the runtime modifable state of a environment setting
     * 
     * @param name
     *            Name of a environment parameter
     * @return true if the parameter is runtime modifiable
     * @throws EpiBaseException
     */
    boolean isParameterRuntimeModifiable(String name) throws EpiBaseException;

    /**
     * Gets the type of a environment setting
     * 
     * @param name
     *            Name of a environment parameter
     * @return the type
     * @throws EpiBaseException
     */
    String getParameterType(String name) throws EpiBaseException;

    /**
     * Gets all Values of a group with modifable states
     * 
     * @param groupName
     *            the name of the group
     * @return the values
     */
    List<EnvironmentSettingValues> getValuesForGroup(String groupName);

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
     * @return the integer value of the parameter or the defaultValue if not found
     * @throws EpiBaseException
     *             If the given parameter has a bad syntax or referenced other parameters were missing
     */
    @ExportServiceMethod(parameterNames = "name,defaultValue")
    int getIntParameterValueWithDefault(String name, int defaultValue) throws EpiBaseException;

    /**
     * Very similar to <code>getIntParameterValueWithDefault</code> but for the value type long.
     * 
     * @see #getIntParameterValueWithDefault
     */
    @ExportServiceMethod(parameterNames = "name,defaultValue")
    long getLongParameterValueWithDefault(String name, long defaultValue) throws EpiBaseException;

}
