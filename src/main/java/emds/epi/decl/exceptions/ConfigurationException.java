package emds.epi.decl.exceptions;

/**
 * Thrown when configuration cannot be read or resolved.
 */
public class ConfigurationException extends EpiBaseException
{
    public ConfigurationException(String message)
    {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
