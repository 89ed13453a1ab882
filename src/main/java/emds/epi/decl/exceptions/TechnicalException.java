package emds.epi.decl.exceptions;

/**
 * A technical failure. Callers pass a flag that nothing in this code reads, so it is not kept.
 */
public class TechnicalException extends EpiBaseException
{
    public TechnicalException(String message, boolean recoverable)
    {
        super(message);
    }

    public TechnicalException(Throwable cause, boolean recoverable)
    {
        super(cause);
    }
}
