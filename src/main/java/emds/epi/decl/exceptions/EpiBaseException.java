package emds.epi.decl.exceptions;

/**
 * Checked base of every exception the platform declares.
 */
public class EpiBaseException extends Exception
{
    public EpiBaseException(String message)
    {
        super(message);
    }

    public EpiBaseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EpiBaseException(Throwable cause)
    {
        super(cause);
    }
}
