/*
 * Builds listener instances from a configuration tree of groups, actions and listener elements,
 * and dispatches named server actions to them. loadConfiguration sets the adapter class and the
 * singleton flag before parsing groups, because listener elements without a class attribute are
 * built from that adapter. process finds the group's listeners for the action and calls them in
 * registration order, then calls the general listeners. When no group is given, DEFAULT is used.
 */
package emds.epi.impl.serverstate;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.ServerStateManager;
import emds.epi.impl.util.ClassLoaderHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class ServerStateManagerImpl implements ServerStateManager {

    public static final String FORCE_SINGLETON = "forceSingletonListener";

    public static final String ELEM_LISTENER = "listener";

    public static final String ELEM_ACTION = "action";

    public static final String ELEM_GROUP = "group";

    public static final String ATT_CLASS = "class";

    public static final String ATT_NAME = "name";

    public static final String ATT_SERVICE = "service";

    public static final String DEFAULT_GROUP = "DEFAULT";

    boolean forceSingleton = false;

    Map<Class<?>, ServerActionListener> singletonMap = new HashMap<Class<?>, ServerActionListener>();

    Map<String, ActionGroup> groupActionMap = new HashMap<String, ActionGroup>();

    /**
     * A set, so registering the same listener twice has no effect, and the call order among
     * general listeners is not fixed.
     */
    Set<ServerActionListener> generalListeners = new HashSet<ServerActionListener>();

    private Class<? extends ServiceEventAdapter> serviceEventFactory = null;

    @Override
    public void registerGeneralStateListener(ServerActionListener actionListener) {
        generalListeners.add(actionListener);
    }

    @Override
    public void process(String action, Map<String, Object> details, DeploymentManager deploymentManager) throws EpiBaseException {
        process(DEFAULT_GROUP, action, details, deploymentManager);
    }

    @Override
    public void process(String group, String action, Map<String, Object> details, DeploymentManager deploymentManager) throws EpiBaseException {
        // An unknown group returns quietly, and so does a known group without the action, so
        // neither the group's listeners nor the general ones hear it.
        if (!groupActionMap.containsKey(group)) {
            return;
        }
        ActionGroup actionGroup = getActionGroup(group);
        if (actionGroup != null && actionGroup.hasServerAction(action)) {
            for (ServerActionListener listener : actionGroup.getServerAction(action)) {
                listener.notifyServerAction(action, details, deploymentManager);
            }
            // General listeners only run after a group-specific match, never for an action that no
            // group listener is registered for.
            for (ServerActionListener listener : generalListeners) {
                listener.notifyServerAction(action, details, deploymentManager);
            }
        }
    }

    public void registerActionListener(String serverAction, String group, ServerActionListener listener) {
        if (!groupActionMap.containsKey(group)) {
            groupActionMap.put(group, new ActionGroup(group));
        }
        // The first instance registered for a class is kept and reused. Every listener built from
        // the service adapter shares one class, so with this flag on all of them collapse to the
        // first adapter created, along with the service it was initialized with.
        if (forceSingleton) {
            if (singletonMap.containsKey(listener.getClass())) {
                listener = singletonMap.get(listener.getClass());
            } else {
                singletonMap.put(listener.getClass(), listener);
            }
        }
        getActionGroup(group).addListener(serverAction, listener);
    }

    public ActionGroup getActionGroup(String group) {
        return groupActionMap.get(group);
    }

    private void parseActionListeners(String group, ConfigurationElement action) throws Exception {
        String actionName = action.getAttribute(ATT_NAME);
        ServerActionListener listener = null;
        for (ConfigurationElement elementListener : action.getChildElements(ELEM_LISTENER)) {
            if (elementListener.hasAttribute(ATT_CLASS)) {
                listener = ClassLoaderHelper.loadTypedClassFromConfiguration(elementListener, ServerActionListener.class);
            } else {
                // serviceEventFactory is set by loadConfiguration before it calls parseGroup. A
                // listener element without a class attribute gets a fresh adapter, initialized
                // with the element's service attribute.
                ServiceEventAdapter adapter = serviceEventFactory.newInstance();
                adapter.initialize(elementListener.getAttribute(ATT_SERVICE));
                listener = adapter;
            }
            // One listener instance is registered under each comma-separated name:
            // "DEPLOY,UNDEPLOY" registers it for DEPLOY and UNDEPLOY. Tokens are not trimmed, so
            // "DEPLOY, UNDEPLOY" registers the second under " UNDEPLOY", which
            // ServerAction.UNDEPLOY will not match.
            StringTokenizer tokenizer = new StringTokenizer(actionName, ",");
            while (tokenizer.hasMoreTokens()) {
                registerActionListener(tokenizer.nextToken(), group, listener);
            }
        }
    }

    public void parseGroup(ConfigurationElement group) throws Exception {
        String groupName = group.getAttribute(ATT_NAME);
        for (ConfigurationElement elementAction : group.getChildElements(ELEM_ACTION)) {
            parseActionListeners(groupName, elementAction);
        }
    }

    @Override
    public void loadConfiguration(ConfigurationElement element) throws Exception {
        // The adapter class is loaded through this class's own loader, not through the thread
        // context loader that ClassLoaderHelper uses for listener classes.
        String adapterName = "emds.epi.impl.serverstate.ServiceListener";
        if (element.hasAttribute("adapterClass")) {
            adapterName = element.getAttribute("adapterClass");
        }
        serviceEventFactory = (Class<? extends ServiceEventAdapter>) ServerStateManagerImpl.class.getClassLoader().loadClass(adapterName);
        forceSingleton = Boolean.parseBoolean(element.getChildContent(FORCE_SINGLETON));
        for (ConfigurationElement elemGroup : element.getChildElements(ELEM_GROUP)) {
            parseGroup(elemGroup);
        }
    }

    @Override
    public void releaseService() {
    }
}
