package branobex.connector;

/**
 * The application's configuration is wrong or incomplete.
 */
public class InvalidConfigurationException extends ConnectorException {

    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(String message, String suggestionKey, Throwable cause) {
        super(message, suggestionKey, cause);
    }
}
