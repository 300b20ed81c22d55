package branobex.connector;

/**
 * The connected system answered in a form that was not expected.
 */
public class InvalidResponseException extends ConnectorException {

    public InvalidResponseException() {
    }
}
