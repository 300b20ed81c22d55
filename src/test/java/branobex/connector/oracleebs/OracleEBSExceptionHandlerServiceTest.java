/*
 * Checks that OracleEBSExceptionHandlerService.handleException throws a ConnectorException for
 * each input, choosing the subclass and message key from the ORA code or the cause, and from the
 * operation type.
 */
package branobex.connector.oracleebs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import branobex.connector.ConnectorException;
import branobex.connector.ExpiredPasswordException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;

class OracleEBSExceptionHandlerServiceTest {

    /**
     * handleException must throw; what it throws is returned for checks, with "7" as the second
     * argument in every case.
     */
    private static ConnectorException translate(Exception cause, OracleEBSExceptionOperationTypes opType) {
        return assertThrows(ConnectorException.class, () -> new OracleEBSExceptionHandlerService().handleException(cause, "7", opType));
    }

    @Test
    void oracleErrorsAreTranslatedByOperation() {
        // An expired password at test connection becomes ExpiredPasswordException carrying a
        // suggestion key.
        ConnectorException e = translate(new SQLException("ORA-28001: the password has expired"), OracleEBSExceptionOperationTypes.TESTCONNECTION);
        assertEquals(ExpiredPasswordException.class, e.getClass());
        assertTrue(e.getMessage().contains("password_expire_suggestion"), e.getMessage());
        // A ClassNotFoundException cause gives the driver suggestion whatever the SQLException's
        // own text.
        e = translate(new SQLException("x", new ClassNotFoundException("oracle.jdbc.driver.OracleDriver")), OracleEBSExceptionOperationTypes.ARMEXTRACT);
        assertTrue(e.getMessage().contains("invalid_jdbc_driver_suggestion"), e.getMessage());
        assertEquals(InvalidConfigurationException.class, translate(new SQLException("ORA-20001: HR error"), OracleEBSExceptionOperationTypes.DISABLE).getClass());
        assertEquals(InsufficientPermissionException.class, translate(new SQLException("ORA-00942: table or view does not exist"),
                OracleEBSExceptionOperationTypes.GET).getClass());
        // An unmapped code, ORA-00060, gives the plain ConnectorException under both operations:
        // the default key, then the operation name and original message, with no suggestion
        // appended.
        for (OracleEBSExceptionOperationTypes opType : new OracleEBSExceptionOperationTypes[] { OracleEBSExceptionOperationTypes.ITERATE,
                OracleEBSExceptionOperationTypes.DISABLE }) {
            e = translate(new SQLException("ORA-00060: deadlock detected"), opType);
            assertEquals(ConnectorException.class, e.getClass());
            assertTrue(e.getMessage().startsWith("con_oracle_ebs_exception_default_error [" + opType + ", ORA-00060"), e.getMessage());
            assertFalse(e.getMessage().contains("Possible suggestion"), e.getMessage());
        }
    }
}
