/*
 * A connector exception for refused credentials, optionally wrapping the underlying cause.
 */
package branobex.connector;

/**
 * The given credentials were refused.
 */
public class AuthenticationFailedException extends ConnectorException {

    public AuthenticationFailedException() {
    }

    public AuthenticationFailedException(Throwable cause) {
        super(cause);
    }
}
