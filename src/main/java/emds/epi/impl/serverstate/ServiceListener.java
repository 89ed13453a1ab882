package emds.epi.impl.serverstate;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.ServiceRegistry;

import java.util.Map;

/**
 * Default adapter for a listener element with a service attribute. The service is looked up when
 * an action comes, so it may be loaded after the state manager; it must implement
 * ServerActionListener.
 */
public class ServiceListener implements ServiceEventAdapter {

    private String service;

    @Override
    public void initialize(String service) {
        this.service = service;
    }

    @Override
    public void notifyServerAction(String action, Map<String, Object> details, DeploymentManager deploymentManager) throws EpiBaseException {
        ServerActionListener listener = (ServerActionListener) ServiceRegistry.getInstance().getService(service);
        listener.notifyServerAction(action, details, deploymentManager);
    }
}
