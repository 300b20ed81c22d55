package branobex.connector;

/**
 * The requested object does not exist.
 */
public class ObjectNotFoundException extends ConnectorException {

    public ObjectNotFoundException() {
    }

    public ObjectNotFoundException(String message) {
        super(message);
    }
}
