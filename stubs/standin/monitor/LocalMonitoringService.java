package standin.monitor;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.monitor.DistributedMonitoringService;
import emds.epi.decl.server.baseservices.ConfigurationElement;
import emds.epi.decl.server.baseservices.Service;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.state.data.OrchestraNodeData;

import java.util.List;

/**
 * Stand-in for the distributed monitoring service: the network of nodes and the monitoring server
 * that commands them are not part of this code. It serves a setup of one node, this one, whose
 * name comes from the node attribute of its service element. Services of that node come from the
 * local ServiceRegistry; any other node is refused. Members nothing here calls are unsupported.
 */
public class LocalMonitoringService implements DistributedMonitoringService {

    private String nodeName;

    @Override
    public void loadConfiguration(ConfigurationElement configurationElement) throws Exception {
        nodeName = configurationElement.getAttribute("node");
    }

    @Override
    public <T extends Service> T getRemoteInterfaceV2(String targetNode, Class<T> serviceInterface, String serviceName) throws EpiBaseException {
        if (!nodeName.equals(targetNode)) {
            throw new EpiBaseException("Node " + targetNode + " is not reachable: only the local node " + nodeName + " is served");
        }
        return ServiceRegistry.getServiceInstance(serviceName, serviceInterface);
    }

    @Override
    public <T> T getRemoteInterface(String targetNode, Class<T> serviceInterface, String serviceName, T defaultEntry) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T getRemoteInterfaceForGroup(String groupname, String targetNode, Class<T> serviceInterface, String serviceName, T defaultEntry) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T extends Service> T getRemoteInterfaceForGroupV2(String groupname, String targetNode, Class<T> serviceInterface, String serviceName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> getAllNodes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<OrchestraNodeData> getOrchestraNodes() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGroupNameForNode(String nodeName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getNodeForInstance(String templateInstancename, String groupName) throws ConfigurationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveNode(OrchestraNodeData node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deleteNode(OrchestraNodeData node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public OrchestraNodeData getOrchestraNode(String nodeName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void ping(OrchestraNodeData node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void releaseService() {
    }
}
