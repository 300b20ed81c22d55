/*
 * Runs JDBCConnector.executeStatement on an in-memory H2 database and checks what it hands back:
 * null for a table-creating statement, and a ResultSet positioned before the first row for a
 * query.
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import branobex.object.Application;

class JDBCConnectorTest {

    @Test
    void executeStatementReturnsTheRowsOfASelectAndNullForDDL() throws Exception {
        // The Application gets empty properties, because every statement here runs on the test's
        // own H2 connection and not on one the connector opens.
        JDBCConnector connector = new JDBCConnector(new Application(new Properties()));
        // The unnamed jdbc:h2:mem: database lives only as long as this one connection, so closing
        // it in the try block leaves no table T behind.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            assertNull(connector.executeStatement(connection.prepareStatement("CREATE TABLE T (ID INT)"), false));
            connection.createStatement().execute("INSERT INTO T VALUES (1), (2)");
            // The SELECT is prepared by connector.getStatement, so this check also covers that
            // method; ORDER BY makes 1 the first row and 2 the second.
            ResultSet rows = connector.executeStatement(connector.getStatement(connection, "SELECT ID FROM T ORDER BY ID"), false);
            assertTrue(rows.next());
            assertEquals(1, rows.getInt(1));
            assertTrue(rows.next());
        }
    }
}
