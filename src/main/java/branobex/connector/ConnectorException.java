package branobex.connector;

import branobex.tools.Message;

/**
 * Failure of a connector operation. An exception handler may attach a detailed error and a
 * possible suggestion, both as message keys with arguments; the detailed error then is the
 * exception's message.
 */
public class ConnectorException extends Exception {

    private Message detailedError;
    private Message possibleSuggestion;

    public ConnectorException() {
        super();
    }

    public ConnectorException(String message) {
        super(message);
    }

    public ConnectorException(Throwable cause) {
        super(cause);
    }

    public ConnectorException(Message message) {
        super(message.getLocalizedMessage());
    }

    public ConnectorException(Message message, Throwable cause) {
        super(message.getLocalizedMessage(), cause);
    }

    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectorException(Throwable cause, String message) {
        super(message, cause);
    }

    /** The message is the detailed error, so that the exception handlers pass it on unchanged. */
    public ConnectorException(String message, String suggestionKey, Throwable cause) {
        super(message, cause);
        if (message != null) {
            setDetailedError(message);
        }
        if (suggestionKey != null) {
            setPossibleSuggestion(suggestionKey);
        }
    }

    public Object getDetailedError() {
        return detailedError;
    }

    public void setDetailedError(String key, Object... args) {
        detailedError = new Message(key, args);
    }

    public void setPossibleSuggestion(String key, Object... args) {
        possibleSuggestion = new Message(key, args);
    }

    @Override
    public String getMessage() {
        String message = detailedError != null ? detailedError.getLocalizedMessage() : super.getMessage();
        return possibleSuggestion == null ? message : message + " Possible suggestion: " + possibleSuggestion.getLocalizedMessage();
    }
}
