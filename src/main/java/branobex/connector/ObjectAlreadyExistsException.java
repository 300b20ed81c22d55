package branobex.connector;

/**
 * The object to create exists already.
 */
public class ObjectAlreadyExistsException extends ConnectorException {

    public ObjectAlreadyExistsException() {
    }
}
