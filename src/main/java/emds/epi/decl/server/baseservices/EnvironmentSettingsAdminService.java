package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.environment.data.EnvironmentSettings;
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
public interface EnvironmentSettingsAdminService extends Service
{
    static final String NAME = "EnvironmentSettingsAdminService";
    /**
     * This is the role name for read access to the settings.
     */
    static final String ROLE_ENVIRONMENT_SETTINGS_READER = "EnvironmentSettings.Reader";
    /**
     * This is the role name for write access to the settings.
     */
    static final String ROLE_ENVIRONMENT_SETTINGS_WRITER = "EnvironmentSettings.Writer";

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
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "name")
    String getParameterValue(String name) throws EpiBaseException;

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
     * Sets/Creates all parameter values defined in parameters
     * 
     * @param parameters
     *            the parameters to export. This is a map of Strings with the keys used
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "parameters")
    List<String> updateParameters(Map<String, String> parameters) throws EpiBaseException;

    /**
     * Gets the complete structure of all environment settings with modifiable state and actual values
     * 
     * @return the EnvironmentSettings-Object
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "")
    EnvironmentSettings getAllEnvironmentSettings() throws EpiBaseException;

    /**
     * Get the modifable state of a environment setting
     * 
     * @param name
     *            Name of a environment parameter
     * @return true if the parameter is modifiable
     * @throws EpiBaseException
     */
    @ExportServiceMethod(parameterNames = "name")
    boolean isParameterModifiable(String name) throws EpiBaseException;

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
     * Generates the XML-Export of environment settings
     * 
     * @param names
     *            List of group names if null, then nothing will be export only definition.env !
     * @return Binary content of the XML-export
     */
    byte[] writeXMLExport(List<String> names) throws EpiBaseException;

    /**
     * Import Environment-Settings from a XML-Export (default: all group in file. i.e.: groupNames==null) and returns imported definitions for
     * runtime definitions
     * 
     * @return List of modified definitions
     */
    List<String> readXMLImport(InputStream input, List<String> groupNames) throws EpiBaseException;

    /**
     * Returns the last imported Parameters
     * 
     * @return the last imported parameters
     */
    Map<String, String> getLastImportedParameters();

    /**
     * Affect the values of a group without import via the given file after next startup.
     * 
     * @param groupNames
     *            the group names
     * @param fileName
     *            the absolute file name
     * @throws EpiBaseException
     */
    void writeToFile(List<String> groupNames, String fileName) throws EpiBaseException;

    /**
     * Read the group names of an EnvironmentDefinition-xml file.
     * 
     * @param input
     *            the xml file
     * @return groups names in the file
     * @throws EpiBaseException
     */
    List<String> getGroupNamesFromFile(InputStream input) throws EpiBaseException;

}
