package emds.epi.decl.server.baseservices;

/**
 * Every service is configured through loadConfiguration and given back through releaseService.
 */
public interface Service extends ConfigurableObject
{
    void releaseService();
}
