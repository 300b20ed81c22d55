package branobex.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.peoplesoftv2.PeopleSoftAPI.ComponentInterface;
import branobex.object.Application;
import peoplesoft.ComponentSession;

/**
 * Connector for PeopleSoft read over JDBC. It also holds a session on the HR system's component
 * interfaces, opened with the PeopleSoft user and password at the application server's host and
 * port, through which provisioning writes.
 */
public class PeopleSoftDirectConnector extends JDBCConnector {

    private static final Log _log = LogFactory.getLog(PeopleSoftDirectConnector.class);

    /**
     * The component-interface session, open from testComponentInterface until closePeoplesoftSession.
     */
    private ComponentSession _session;

    public PeopleSoftDirectConnector(Application application) {
        super(application);
    }

    /**
     * The connector of the named class, created with this connector's application.
     */
    protected Connector getRealConnector(String connectorClass) throws ConnectorException {
        try {
            return (Connector) Class.forName(connectorClass).getConstructor(Application.class).newInstance(getApplication());
        } catch (ReflectiveOperationException e) {
            throw new ConnectorException("No connector " + connectorClass, e);
        }
    }

    /**
     * Checks that a component-interface session opens with psuser and pspassword at host and port.
     */
    @Override
    public void testConfiguration() throws ConnectorException {
        try {
            testComponentInterface(getStringAttribute("psuser"), getStringAttribute("pspassword"),
                    getStringAttribute("host"), getStringAttribute("port"));
        } finally {
            closePeoplesoftSession();
        }
    }

    /**
     * Runs the query, its parameters null, to check that the database accepts it.
     */
    protected void validateQuery(String sql, Connection connection) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int i = 1; i <= statement.getParameterMetaData().getParameterCount(); i++) {
                statement.setNull(i, Types.VARCHAR);
            }
            statement.setMaxRows(1);
            closeResult(statement.executeQuery());
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * Opens the component-interface session of the user at host and port, in place of any open one.
     */
    public void testComponentInterface(String user, String password, String host, String port) throws ConnectorException {
        closePeoplesoftSession();
        try {
            _session = new ComponentSession(user, password, host, port);
        } catch (SQLException e) {
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    /**
     * The open component-interface session, or null.
     */
    public ComponentSession getSession() {
        return _session;
    }

    /**
     * The component interface of that name from the open session, with the given keys set.
     */
    public ComponentInterface initializeCI(String ciName, Map<String, Object> keys) throws ConnectorException {
        if (_session == null) {
            throw new ConnectorException("No PeopleSoft session is open for component interface " + ciName);
        }
        try {
            ComponentInterface ci = new ComponentInterface(_session.getComponent(ciName));
            if (keys != null) {
                for (Map.Entry<String, Object> key : keys.entrySet()) {
                    ci.setPropertyByName(key.getKey(), key.getValue());
                }
            }
            return ci;
        } catch (SQLException e) {
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    /**
     * Throws the errors that the session holds from the failed call, and clears them.
     */
    public void errorHandler() throws ConnectorException {
        List<String> messages = _session.getMessages();
        String errors = messages.isEmpty() ? "The PeopleSoft component interface call failed" : String.join("; ", messages);
        messages.clear();
        throw new ConnectorException(errors);
    }

    /**
     * Closes the open component-interface session, if any.
     */
    public void closePeoplesoftSession() {
        if (_session != null) {
            try {
                _session.disconnect();
            } catch (SQLException e) {
                _log.warn("PeopleSoft session not closed", e);
            }
            _session = null;
        }
    }
}
