/*
 * Stand-in for the HR system's component-interface client (its application server and client
 * library cannot be had here): a session of an operator on the application server at host:port.
 * The stand-in server is the stand-in database itself, peoplesoft.sql on an H2 file database named
 * peoplesoft in the folder of the setting standin.dir (default target/standin), the one that the
 * sample application's url names. The operator and password must be in PS_STANDIN_OPERATOR.
 */
package peoplesoft;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ComponentSession {

    private final Connection connection;

    /** Errors of failed saves, oldest first, until the caller clears them. */
    private final List<String> messages = new ArrayList<String>();

    /** Logs the operator on; a wrong operator or password is refused. */
    public ComponentSession(String user, String password, String host, String port) throws SQLException {
        File database = new File(System.getProperty("standin.dir", "target/standin"), "peoplesoft");
        connection = DriverManager.getConnection("jdbc:h2:" + database.getAbsolutePath()
                + ";INIT=RUNSCRIPT FROM 'classpath:peoplesoft/peoplesoft.sql'", "sa", "");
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
