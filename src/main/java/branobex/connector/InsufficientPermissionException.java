package branobex.connector;

/**
 * The service account lacks a permission that the operation needs.
 */
public class InsufficientPermissionException extends ConnectorException {

    public InsufficientPermissionException() {
    }

    public InsufficientPermissionException(String message, String suggestionKey, Throwable cause) {
        super(message, suggestionKey, cause);
    }
}
