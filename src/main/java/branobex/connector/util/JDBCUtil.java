package branobex.connector.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.tools.GeneralException;
import connector.common.Util;

/**
 * JDBC helpers shared by the connectors: opening connections, pooled or plain, closing JDBC
 * objects quietly, and quoting text for SQL.
 */
public class JDBCUtil {

    private static final Log log = LogFactory.getLog(JDBCUtil.class);

    /** The connectors whose text {@link #escapeSpecialCharacter} escapes. */
    public enum ConnectorType {
        OracleApplications, SybaseDirectConnector, PeopleSoftHRMSConnector
    }

    /**
     * A connection from the map's driverClass, url, user and password. It comes from a pool kept
     * per url, user and password, sized by the map's pool options (maxActive, maxIdle, maxWait,
     * evictRuns, minEvictIdle, disableAutoCommit), unless disablePooling is true. The pool is a
     * DBCPPoolVersion2, or a DBCPPoolVersion1 when dbcpVersion is 1.
     */
    public static Connection getConnection(Map<String, Object> connectionMap) throws GeneralException {
        String driverClass = Util.getString(connectionMap, "driverClass");
        String url = Util.getString(connectionMap, "url");
        String user = Util.getString(connectionMap, "user");
        String password = Util.getString(connectionMap, "password");
        if (Util.getBoolean(connectionMap, "disablePooling")) {
            return getConnection(driverClass, null, url, user, password, null);
        }
        loadDriver(driverClass);
        AbstractDBCPPOOL pool = Util.getInt(connectionMap, "dbcpVersion") == 1 ? new DBCPPoolVersion1() : new DBCPPoolVersion2();
        try {
            return pool.getPooledConnection(url, user, password, connectionMap, null);
        } catch (SQLException e) {
            throw new GeneralException(e);
        }
    }

    /**
     * A plain connection; the driver prefix, when given, goes before the url, and the properties,
     * when given, are sent with the user and password.
     */
    public static Connection getConnection(String driverClass, String driverPrefix, String url, String user,
            String password, Properties props) throws GeneralException {
        loadDriver(driverClass);
        Properties info = props == null ? new Properties() : props;
        if (user != null) {
            info.put("user", user);
        }
        if (password != null) {
            info.put("password", password);
        }
        try {
            return DriverManager.getConnection(driverPrefix == null ? url : driverPrefix + url, info);
        } catch (SQLException e) {
            throw new GeneralException(e);
        }
    }

    private static void loadDriver(String driverClass) throws GeneralException {
        if (Util.isNotNullOrEmpty(driverClass)) {
            try {
                Class.forName(driverClass);
            } catch (ClassNotFoundException e) {
                throw new GeneralException(e);
            }
        }
    }

    public static void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            log.debug("Statement not closed", e);
        }
    }

    public static void closeResult(ResultSet result) {
        try {
            if (result != null) {
                result.close();
            }
        } catch (SQLException e) {
            log.debug("Result set not closed", e);
        }
    }

    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            log.debug("Connection not closed", e);
        }
    }

    /** The text for use inside a quoted SQL literal: its single quotes doubled. */
    public static String escapeSpecialCharacter(String value, ConnectorType type) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The name for a DB2 script: an embedded double quote is doubled, and the name is put in
     * double quotes when quoting is asked for.
     */
    public static String useQuoteForScripts(String value, String doubleQuote, String singleQuote, boolean quote) {
        if (value == null) {
            return null;
        }
        String escaped = value.replace(doubleQuote, doubleQuote + doubleQuote);
        return quote ? doubleQuote + escaped + doubleQuote : escaped;
    }

    /** The Oracle database's version banner, for the log; null when it cannot be read. */
    public static String getOracleDBVersionDetails(Connection connection, String appName, String appType) {
        return queryForLog(connection, "SELECT BANNER FROM V$VERSION", "Database version for application " + appName + " (" + appType + "): ");
    }

    /** The Oracle database's and the session's time zones, for the log; null when they cannot be read. */
    public static String getOracleDBTimeZoneDetails(Connection connection, String appName, String appType) {
        return queryForLog(connection, "SELECT DBTIMEZONE || ' / ' || SESSIONTIMEZONE FROM DUAL", "Database / session time zone for application " + appName + " (" + appType + "): ");
    }

    private static String queryForLog(Connection connection, String sql, String prefix) {
        try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
            return result.next() ? prefix + result.getString(1) : null;
        } catch (SQLException e) {
            log.debug("Not read: " + sql, e);
            return null;
        }
    }

    /** Starts the applications session of the user with the responsibility and application. */
    public static void initializeSession(Connection connection, int userId, int respId, int appId) throws SQLException {
        try (CallableStatement call = connection.prepareCall("{call FND_GLOBAL.APPS_INITIALIZE(?, ?, ?)}")) {
            call.setInt(1, userId);
            call.setInt(2, respId);
            call.setInt(3, appId);
            call.execute();
        }
    }
}
