package branobex.connector;

/**
 * No connection could be made to the connected system.
 */
public class ConnectionFailedException extends ConnectorException {

    public ConnectionFailedException() {
    }
}
