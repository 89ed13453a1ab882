/*
 * Action name strings for server state processing. Dispatch looks action names up as exact,
 * case-sensitive map keys, so an action name in configuration must equal the value, not the
 * constant's field name.
 */
package emds.epi.impl.serverstate;

public class ServerAction {

    private static final String BEFORE_PREFIX = "BEFORE.";

    private static final String AFTER_PREFIX = "AFTER.";

    public static final String STARTUP = "STARTUP";

    public static final String SHUTDOWN = "SHUTDOWN";

    public static final String CONTAINER_SHUTDOWN = "CONTAINER.SHUTDOWN";

    public static final String CONTAINER_STARTUP = "CONTAINER.STARTUP";

    public static final String INSTALL = "INSTALL";

    /**
     * Built from INSTALL, giving the value INSTALL.DONE.RESTART.
     */
    public static final String INSTALL_DONE_RESTART = INSTALL + ".DONE.RESTART";

    public static final String UNINSTALL = "UNINSTALL";
    
    public static final String DEPLOY = "DEPLOY";
    
    public static final String UNDEPLOY = "UNDEPLOY";

    public static final String REDEPLOY = "REDEPLOY";

    public static final String SYNCHRONIZE = "SYNCHRONIZE";

    public static final String CLUSTERED_ACTION = "CLUSTERED_ACTION";

    /**
     * The value is SUSPEND, and RESUME_SCENARIO below is RESUME; neither value carries the
     * SCENARIO part of the field name.
     */
    public static final String SUSPEND_SCENARIO = "SUSPEND";

    public static final String RESUME_SCENARIO = "RESUME";

    public static final String CLUSTER_REDEPLOY = "CLUSTER.REDEPLOY";

    /**
     * Built from CLUSTER_REDEPLOY, giving the value CLUSTER.REDEPLOY.FINISH.
     */
    public static final String CLUSTER_REDEPLOY_FINISH = CLUSTER_REDEPLOY + ".FINISH";

    public static final String CLUSTER_UNDEPLOY = "CLUSTER.UNDEPLOY";

    public static final String CLUSTER_DEPLOY = "CLUSTER.DEPLOY";

    public static final String CLUSTER_SWITCH_ON_LOCAL_OCCURED = "CLUSTER_SWITCH_ON_LOCAL_OCCURED";

    /**
     * The value has no separator: CLUSTERSWITCH.
     */
    public static final String CLUSTER_SWITCH = "CLUSTERSWITCH";

    public static final String CLUSTER_NODE = "CLUSTER.TARGET.NODE";

    public static final String ACTIVATE_PROCESS_SCENARIO = "ACTIVATE_PROCESS_SCENARIO";

    public static final String DEACTIVATE_PROCESS_SCENARIO = "DEACTIVATE_PROCESS_SCENARIO";
}
