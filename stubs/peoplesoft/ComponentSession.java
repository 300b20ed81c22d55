/*
 * Stand-in for the HR system's component-interface client (its application server and client
 * library cannot be had here): a session of an operator on the application server at host:port.
 * The stand-in server is the stand-in database itself, the one that the sample application's url
 * names (jdbc:standin:peoplesoft, see Mapper). The operator and password must be in PS_STANDIN_OPERATOR.
 */
package peoplesoft;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ComponentSession {

    private final Connection connection;

    /** Errors of failed saves, oldest first, until the caller clears them. */
    private final List<String> messages = new ArrayList<String>();

    /** Logs the operator on; a wrong operator or password is refused. */
    public ComponentSession(String user, String password, String host, String port) throws SQLException {
        connection = new standin.Driver().connect("jdbc:standin:peoplesoft", new Properties());
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT 1 FROM PS_STANDIN_OPERATOR WHERE OPRID = ? AND OPERPSWD = ?")) {
            statement.setString(1, user);
            statement.setString(2, password);
            if (!statement.executeQuery().next()) {
                connection.close();
                throw new SQLException("Invalid user ID or password for signon to //" + host + ":" + port);
            }
        }
    }

    /** The component interface of that name, bound to no key yet. */
    public Component getComponent(String name) throws SQLException {
        return new Component(this, name);
    }

    Connection getConnection() {
        return connection;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void disconnect() throws SQLException {
        connection.close();
    }
}
