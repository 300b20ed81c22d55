package branobex.connector;

/**
 * The application's configuration is wrong or incomplete.
 */
public class InvalidConfigurationException extends ConnectorException {

    public InvalidConfigurationException() {
    }

    /** Without a detailed error, so that the exception handlers classify it. */
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, String suggestionKey, Throwable cause) {
        super(message, suggestionKey, cause);
    }
}
