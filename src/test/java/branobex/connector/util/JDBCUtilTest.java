package branobex.connector.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JDBCUtilTest {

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
        try (Connection first = JDBCUtil.getConnection(connectionMap(false))) {
            first.createStatement().execute("SET @MARK = 'pooled'");
        }
        try (Connection again = JDBCUtil.getConnection(connectionMap(false))) {
            assertEquals("pooled", sessionMark(again));
        }
        try (Connection plain = JDBCUtil.getConnection(connectionMap(true))) {
            assertNull(sessionMark(plain));
        }
    }
}
