package branobex.connector;

import branobex.object.ResourceObject;

/**
 * The password of the named user has expired.
 */
public class ExpiredPasswordException extends ConnectorException {

    public ExpiredPasswordException() {
    }

    public ExpiredPasswordException(String user) {
        super("The password of user " + user + " has expired.");
    }

    /** The user's object is not kept: the message names the user. */
    public ExpiredPasswordException(String user, ResourceObject resourceObject) {
        this(user);
    }
}
