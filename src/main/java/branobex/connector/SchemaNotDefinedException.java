package branobex.connector;

/**
 * The application defines no schema for the object type.
 */
public class SchemaNotDefinedException extends ConnectorException {

    public SchemaNotDefinedException(String message) {
        super(message);
    }

    public SchemaNotDefinedException(Throwable cause) {
        super(cause);
    }
}
