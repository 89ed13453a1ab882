package emds.epi.decl.monitor;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.baseservices.Service;
import emds.epi.decl.server.state.data.OrchestraNodeData;

import java.util.List;

/**
 * The V2 lookups drop the default entry and restrict the requested interface to a Service subtype.
 */
public interface DistributedMonitoringService extends Service
{
    /**
     * ServiceRegistry.getDistributedService looks this service up under NAME and then delegates to
     * getRemoteInterfaceV2.
     */
    static final String NAME = "DistributedMonitoringService";

    <T> T getRemoteInterface(String targetNode, Class<T> serviceInterface, String serviceName, T defaultEntry) throws EpiBaseException;

    <T> T getRemoteInterfaceForGroup(String groupname, String targetNode, Class<T> serviceInterface, String serviceName,
            T defaultEntry) throws EpiBaseException;

    <T extends Service> T getRemoteInterfaceV2(String targetNode, Class<T> serviceInterface, String serviceName) throws EpiBaseException;

    <T extends Service> T getRemoteInterfaceForGroupV2(String groupname, String targetNode, Class<T> serviceInterface, String serviceName)
            throws EpiBaseException;

    /**
     * Returns a list of all known nodes in the IKARUS Distributed Orchestra
     * 
     * @return the nodes
     */
    List<String> getAllNodes();

    List<OrchestraNodeData> getOrchestraNodes() throws EpiBaseException;

    String getGroupNameForNode(String nodeName) throws EpiBaseException;

    /**
     * Retrieves the CFE instance for a node.
     * 
     * @param templateInstancename
     *            the instance name in the template
     * @param groupName
     *            the name of the node group
     * @return the real node name for that instance
     * @throws ConfigurationException
     */
    String getNodeForInstance(String templateInstancename, String groupName) throws ConfigurationException;

    /**
     * saveNode, deleteNode and ping take the full node data, while getOrchestraNode takes only the
     * node name.
     */
    void saveNode(OrchestraNodeData node) throws EpiBaseException;

    void deleteNode(OrchestraNodeData node) throws EpiBaseException;

    OrchestraNodeData getOrchestraNode(String nodeName) throws EpiBaseException;

    void ping(OrchestraNodeData node) throws EpiBaseException;
}
