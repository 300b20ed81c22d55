package branobex.connector;

import branobex.tools.Message;

/**
 * A provisioning request that cannot be carried out as given.
 */
public class InvalidRequestException extends ConnectorException {

    public InvalidRequestException(String message) {
        super(message);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidRequestException(Message message) {
        super(message);
    }
}
