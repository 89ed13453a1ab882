package emds.epi.decl.exceptions;

/**
 * The outcome of a commit is unknown: the database may or may not hold the changes.
 */
public class AmbiguousDatabaseStateException extends EpiBaseException
{
    public AmbiguousDatabaseStateException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
