package emds.epi.decl.server.state.data;

/**
 * Data of one node of the distributed setup. Only a type in interface signatures here.
 */
public class OrchestraNodeData
{
}
