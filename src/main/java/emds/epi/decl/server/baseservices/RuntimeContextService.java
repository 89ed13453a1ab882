package emds.epi.decl.server.baseservices;

/**
 * It declares no members of its own and no NAME constant; it is only a Service subtype.
 */
public interface RuntimeContextService extends Service
{
}
