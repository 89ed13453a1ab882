package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.impl.serverstate.DeploymentManager;
import emds.epi.impl.serverstate.ServerActionListener;

import java.util.Map;

public interface ServerStateManager extends Service
{
    static final String NAME = "ServerStateManager";

    /**
     * The two process overloads differ only by the group argument. Parameters are untyped objects
     * keyed by name.
     */
    void process(String action, Map<String, Object> parameters, DeploymentManager deploymentManager) throws EpiBaseException;

    void process(String group, String action, Map<String, Object> parameters, DeploymentManager deploymentManager) throws EpiBaseException;

    void registerGeneralStateListener(ServerActionListener listener);
}
