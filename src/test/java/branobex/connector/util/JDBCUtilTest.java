/*
 * Checks JDBCUtil.getConnection pooling against in-memory H2: equal settings reuse a pooled
 * session, disablePooling yields a separate session, and a pool that cannot hand out a connection
 * ends up with none of its connections left open.
 */
package branobex.connector.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import branobex.tools.GeneralException;

class JDBCUtilTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so pooled
     * and plain connections share one database.
     */
    private static Map<String, Object> connectionMap(boolean disablePooling) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("driverClass", "org.h2.Driver");
        map.put("url", "jdbc:h2:mem:pooltest;DB_CLOSE_DELAY=-1");
        map.put("user", "sa");
        map.put("password", "secret");
        map.put("disablePooling", disablePooling);
        return map;
    }

    private static String sessionMark(Connection connection) throws SQLException {
        try (ResultSet result = connection.createStatement().executeQuery("SELECT @MARK")) {
            result.next();
            return result.getString(1);
        }
    }

    @Test
    void pooledConnectionIsReusedForTheSameKeyAndDisablePoolingGivesAPlainOne() throws Exception {
        // Closing returns the connection to the pool, so the next request with equal settings gets
        // the same session with @MARK still set.
        try (Connection first = JDBCUtil.getConnection(connectionMap(false))) {
            first.createStatement().execute("SET @MARK = 'pooled'");
        }
        try (Connection again = JDBCUtil.getConnection(connectionMap(false))) {
            assertEquals("pooled", sessionMark(again));
        }
        // disablePooling opens a new session where @MARK is unset.
        try (Connection plain = JDBCUtil.getConnection(connectionMap(true))) {
            assertNull(sessionMark(plain));
        }
    }

    @Test
    void aCachedPoolThatFailsIsClosedWithItsConnections() throws Exception {
        // Once per dbcpVersion, each on its own database so one run's sessions are not counted in
        // the other.
        for (int dbcpVersion = 1; dbcpVersion <= 2; dbcpVersion++) {
            Map<String, Object> map = connectionMap(false);
            map.put("url", "jdbc:h2:mem:exhausted" + dbcpVersion + ";DB_CLOSE_DELAY=-1");
            map.put("dbcpVersion", dbcpVersion);
            // With one connection allowed and a short maxWait, a second request fails while the
            // first is held.
            map.put("maxActive", 1);
            map.put("maxWait", 10);
            Connection held = JDBCUtil.getConnection(map);
            assertThrows(GeneralException.class, () -> JDBCUtil.getConnection(map));
            held.close();
            map.put("disablePooling", true);
            // A count of 1 means only this plain session is open, so the pool kept no connection.
            try (Connection plain = JDBCUtil.getConnection(map);
                    ResultSet sessions = plain.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
                sessions.next();
                assertEquals(1, sessions.getInt(1), "dbcpVersion " + dbcpVersion);
            }
        }
    }
}
