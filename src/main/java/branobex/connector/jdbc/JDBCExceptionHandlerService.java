package branobex.connector.jdbc;

import connector.common.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.mssql.service.IMSSQLExceptionHandlerService;
import branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler;
import branobex.connector.oracledb.ExceptionHandlerService;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.connector.sybase.SybaseExceptionHandlerService;
import branobex.connector.sybase.SybaseExceptionOperationTypes;

/**
 * Common exception handler used to process expected (and perhaps unexpected)
 * JDBC exceptions.
 */
public class JDBCExceptionHandlerService {

    private static Log log = LogFactory.getLog(JDBCExceptionHandlerService.class);

    /**
     * Message marker that, like the JZ prefix, routes an exception to the Sybase handler.
     */
    private static final String EX_01ZZZ = "01ZZZ";

    private static final String ORA = "ORA";

    // Prefix of Sybase error codes.
    private static final String SYBASE_ERROR_CODE = "JZ";

    /**
     * Key to identify java.lang.ClassNotFoundException
     */
    private static final String EX_CLASS_NOT_FOUND = "java.lang.ClassNotFoundException";

    /**
     * Constructor
     */
    public JDBCExceptionHandlerService() {

    }

    /**
     * Handle exception.
     *
     * @param ex
     *            {@link Exception}
     * @param opType
     *            {@link JDBCExceptionOperationTypes}
     * @throws ConnectorException
     */
    public void handleJDBCException(Exception ex, String nativeIdentity, JDBCExceptionOperationTypes opType)
            throws ConnectorException {

        // If exception object inherits from ConnectorException and also it has
        // detailed error object then wrap it instead of building a new
        // detailed error.
        if (ex instanceof ConnectorException && ((ConnectorException) ex).getDetailedError() != null) {
            // Rewrapping keeps the detailed error already attached instead of replacing it with a
            // generic key; the operation type is not consulted.
            throw new ConnectorException(ex);
        } else {
            String opTypeStr = opType.toString();
            // Only test and iterate classify by vendor. Every other operation gets the default
            // key, and only this path passes the native identity on for logging.
            switch (opType) {
                case TESTCONNECTION:
                    handleTestConfigurationException(opTypeStr, ex);
                    break;
                case ITERATE:
                    handleIterateObjectsException(opTypeStr, ex);
                    break;
                default:
                    buildAndThrowException(ex, ConnectorException.class,
                            "con_oracle_exception_default_error", opTypeStr, null, nativeIdentity);
                    break;
            }
        }

    }

    /**
     * Identify the exception type and execute the specific logic to handle it.
     *
     * @param opTypeStr
     * @param ex
     * @throws ConnectorException
     */
    private void handleTestConfigurationException(String opTypeStr, Exception ex) throws ConnectorException {

        String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";

        // Order matters because the checks are plain substring tests. A message containing both
        // ORA and JZ goes to the Oracle handler, and any message containing JZ anywhere, not only
        // as a code prefix, goes to Sybase unless an earlier test matched.
        if (exceptionMessage.contains(ORA)) {
            // Oracle error codes start with ORA-xxx

            ExceptionHandlerService oracleExceptionHandlerService = new ExceptionHandlerService();
            oracleExceptionHandlerService.handleOracleDBException(ex, null, ExceptionOperationTypes.TESTCONNECTION);

        } else if (ex.getCause() != null && ex.getCause().toString().contains("SQLServerException")) {
            // If Microsoft SQL error then handle this seperately
            MSSQLExceptionHandler mssqlExceptionHandler = new MSSQLExceptionHandler();
            // Matched on the cause's string form, which includes its class name, so a wrapped SQL
            // Server exception is recognized even when the outer message says nothing of it.
            mssqlExceptionHandler.handleException(ex, null,
                    IMSSQLExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION);

        } else if (exceptionMessage.contains("The Network Adapter could not establish the connection")) {
            // Network level transport error.
            String suggestion = "con_test_conf_jdbc_invalidconfig_exception_network_suggestion";
            buildAndThrowException(ex, ConnectionFailedException.class,
                    "con_test_conf_jdbc_invalidconfig_exception_network_error", opTypeStr, suggestion,
                    null);
        } else if (exceptionMessage.contains(EX_01ZZZ) || exceptionMessage.contains(SYBASE_ERROR_CODE)) {
            // If Sybase ASE type errors then handle this seperately
            SybaseExceptionHandlerService sybaseExceptionHandlerService = new SybaseExceptionHandlerService();
            sybaseExceptionHandlerService.handleDBException(ex, null, SybaseExceptionOperationTypes.TESTCONNECTION);
        } else {
            // Searches the full stack text, causes included, so a ClassNotFoundException nested
            // anywhere in the chain is reported as a driver that could not be loaded.
            if (Util.stackToString(ex).indexOf(EX_CLASS_NOT_FOUND) != -1) {
                // The JDBC driver class could not be loaded.
                buildAndThrowException(ex, InvalidConfigurationException.class,
                        "con_test_conf_jdbc_invalidconfig_exception_network_error_classnotfound",
                        opTypeStr, "test_conf_invalidconfig_ClassNotFoundException_suggestion", null);
            } else {
                buildAndThrowException(ex, ConnectorException.class, "con_jdbc_exception_default_error", opTypeStr,
                        null, null);
            }

        }
    }

    /**
     * Identify the exception type and execute the specific logic to handle it.
     *
     * @param opTypeStr
     * @param ex
     * @throws ConnectorException
     */
    private void handleIterateObjectsException(String opTypeStr, Exception ex) throws ConnectorException {

        String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";

        // Same routing order as for test configuration; only the operation type passed on differs,
        // and the driver check is an else-if here instead of a nested test.
        if (exceptionMessage.contains(ORA)) {

            // Oracle error codes start with ORA-xxx
            // If Oracle error then handle this seperately
            ExceptionHandlerService oracleExceptionHandlerService = new ExceptionHandlerService();
            oracleExceptionHandlerService.handleOracleDBException(ex, null, ExceptionOperationTypes.ITERATE);

        } else if (ex.getCause() != null && ex.getCause().toString().contains("SQLServerException")) {
            // If Microsoft SQL error then handle this seperately
            MSSQLExceptionHandler mssqlExceptionHandler = new MSSQLExceptionHandler();
            mssqlExceptionHandler.handleException(ex, null,
                    IMSSQLExceptionHandlerService.ExceptionOperationTypes.ITERATE);
        } else if (exceptionMessage.contains("The Network Adapter could not establish the connection")) {
            // Network level transport error.
            String suggestion = "con_test_conf_jdbc_invalidconfig_exception_network_suggestion";
            buildAndThrowException(ex, ConnectionFailedException.class,
                    "con_test_conf_jdbc_invalidconfig_exception_network_error", opTypeStr, suggestion,
                    null);
        } else if (exceptionMessage.contains(EX_01ZZZ) || exceptionMessage.contains(SYBASE_ERROR_CODE)) {
            // If Sybase ASE type errors then handle this seperately
            SybaseExceptionHandlerService sybaseExceptionHandlerService = new SybaseExceptionHandlerService();
            sybaseExceptionHandlerService.handleDBException(ex, null, SybaseExceptionOperationTypes.ITERATE);
        } else if (Util.stackToString(ex).indexOf(EX_CLASS_NOT_FOUND) != -1) {
            // The JDBC driver class could not be loaded.
            buildAndThrowException(ex, InvalidConfigurationException.class,
                    "con_test_conf_jdbc_invalidconfig_exception_network_error_classnotfound",
                    opTypeStr, "test_conf_invalidconfig_ClassNotFoundException_suggestion", null);
        } else {
            buildAndThrowException(ex, ConnectorException.class, "con_jdbc_exception_default_error", opTypeStr, null,
                    null);
        }

    }

    /**
     * Create the exception object of type <T>, set its detail error,
     * possibleSuggestionMessageKey and cause based on the input
     * parameters.
     *
     * @param rootException
     *            Root exception.
     * @param identifiedExClassType
     *            Class type of identified exception object to create.
     * @param errorMessageKey
     *            Error message key to set to the detail error of identified
     *            exception object.
     * @param exOperationType
     *            Description of the operation that failed.
     * @param suggestionMessageKey
     *            Suggestion message key.
     * @throws <T>
     *             extends {@link ConnectorException} to throw.
     */
    private <T extends ConnectorException> void buildAndThrowException(Exception rootException,
            Class<T> identifiedExClassType, String errorMessageKey, String exOperationType, String suggestionMessageKey,
            String nativeIdentity) throws T, ConnectorException {
        ConnectorException exception = null;
        try {
            // T must have an accessible no-argument constructor; otherwise the failure is reported
            // as a plain ConnectorException without the message key.
            exception = identifiedExClassType.newInstance();
            exception.initCause(rootException);
            if (errorMessageKey != null) {
                if (exOperationType != null) {
                    // Placeholder order in the message key must match these arguments. With an
                    // operation, {0} is its label, such as "iterate", and {1} is the root message;
                    // without one, {0} is the root message.
                    exception.setDetailedError(errorMessageKey, new Object[] { exOperationType,
                            rootException.getMessage() });
                } else {
                    exception.setDetailedError(errorMessageKey, new Object[] { rootException.getMessage() });
                }
            }
            if (suggestionMessageKey != null) {
                // Suggestion keys are given no arguments.
                exception.setPossibleSuggestion(suggestionMessageKey, new Object[0]);
            }

        } catch (InstantiationException | IllegalAccessException objCreateEx) {
            ConnectorException connectorException = new ConnectorException("Failed to instantiate exception object."
                    + objCreateEx.getMessage(), null, objCreateEx);
            throw connectorException;
        }
        // Logged here at error level with the stack trace before throwing, with the native
        // identity when the caller supplied one.
        if (nativeIdentity != null) {
            log.error("Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity + ". "
                    + exception.getMessage(), exception);
        } else {
            log.error("Error occurred in " + exOperationType + ". " + exception.getMessage(), exception);
        }
        throw exception;
    }

}
