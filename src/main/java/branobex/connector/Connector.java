package branobex.connector;

/**
 * A connector as the host program sees it: something whose configuration can be tested.
 */
public interface Connector {

    void testConfiguration() throws ConnectionFailedException, ConnectorException;
}
