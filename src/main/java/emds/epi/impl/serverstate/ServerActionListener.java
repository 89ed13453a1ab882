/*
 * Receives each dispatched action with its details and the deployment log; a thrown
 * EpiBaseException stops the remaining listeners from being called.
 */
package emds.epi.impl.serverstate;

import emds.epi.decl.exceptions.EpiBaseException;

import java.util.Map;

public interface ServerActionListener {

    public void notifyServerAction(String action, Map<String, Object> details, DeploymentManager deploymentManager) throws EpiBaseException;
}
