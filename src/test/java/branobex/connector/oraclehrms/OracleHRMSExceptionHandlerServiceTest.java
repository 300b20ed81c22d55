/*
 * Checks how OracleHRMSExceptionHandlerService.handleException maps SQLException messages to
 * ConnectorException subclasses and message keys per operation, reading the key from the Message
 * in getDetailedError.
 */
package branobex.connector.oraclehrms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;
import branobex.tools.Message;

class OracleHRMSExceptionHandlerServiceTest {

    /**
     * Shared by every translate call within one test.
     */
    private final OracleHRMSExceptionHandlerService handler = new OracleHRMSExceptionHandlerService();

    /**
     * Wraps message in a SQLException with "102" as the second argument and returns what
     * handleException throws, failing if it does not throw.
     */
    private ConnectorException translate(String message, OracleHRMSExceptionOperationTypes opType) {
        return assertThrows(ConnectorException.class, () -> handler.handleException(new SQLException(message), "102", opType));
    }

    /**
     * Throws ClassCastException when the detailed error is not a Message.
     */
    private static String key(ConnectorException e) {
        return ((Message) e.getDetailedError()).getKey();
    }

    @Test
    void oracleErrorsAreTranslatedByOperation() {
        ConnectorException e = translate("ORA-01017: invalid username/password; logon denied", OracleHRMSExceptionOperationTypes.TESTCONNECTION);
        assertEquals(InvalidConfigurationException.class, e.getClass());
        assertEquals("con_test_conf_oracle_hrms_invalidconfig_exception_error", key(e));
        // A network failure without an ORA code during provisioning becomes
        // ConnectionFailedException.
        assertEquals(ConnectionFailedException.class, translate("IO Error: The Network Adapter could not establish the connection",
                OracleHRMSExceptionOperationTypes.PROVISION).getClass());
        e = translate("ORA-00942: table or view does not exist", OracleHRMSExceptionOperationTypes.ITERATE);
        assertEquals(InsufficientPermissionException.class, e.getClass());
        // ITERATE reports ORA-00942 under the get_object key, and GET gives the same exception
        // class below.
        assertEquals("con_get_object_oracle_hrms_invalidconfig_exception_00942_error", key(e));
        e = translate("ORA-20001: Person type must be a type of EMP at actual termination date", OracleHRMSExceptionOperationTypes.DISABLE);
        assertEquals("con_oracle_hrms_disable_emp_exception_error", key(e));
        assertEquals(InsufficientPermissionException.class, translate("ORA-00942: table or view does not exist",
                OracleHRMSExceptionOperationTypes.GET).getClass());
        // An unmapped code falls back to the HRMS default key under GET but to the general Oracle
        // default key under MODIFY.
        e = translate("ORA-01031: insufficient privileges", OracleHRMSExceptionOperationTypes.GET);
        assertEquals("con_oracle_hrms_exception_default_error", key(e));
        assertEquals("con_oracle_exception_default_error", key(translate("ORA-00001", OracleHRMSExceptionOperationTypes.MODIFY)));
    }

    @Test
    void anAlreadyTranslatedExceptionPassesUnchanged() {
        ConnectorException translated = translate("ORA-28000: the account is locked", OracleHRMSExceptionOperationTypes.TESTCONNECTION);
        // A ConnectorException passed back in is rethrown as the same instance, even with a null
        // second argument and another operation.
        assertSame(translated, assertThrows(ConnectorException.class,
                () -> handler.handleException(translated, null, OracleHRMSExceptionOperationTypes.ITERATE)));
    }
}
