package emds.epi.decl.server.environment.data;

/**
 * All environment settings of a node. Only a type in interface signatures here.
 */
public class EnvironmentSettings
{
}
