package branobex.connector.sybase;

import connector.common.Util;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.ExpiredPasswordException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;

/**
 * This service processes SQL and JDBC exceptions raised at different stages of an operation
 * and transforms them into one of the BranoBex specific connector exceptions.
 * Resource bundle entries used follow the pattern con_sybase_exception_<exception_name>_error,
 * con_sybase_exception_<exception_name>_suggestion.
 */
public class SybaseExceptionHandlerService {

    /** JAVA_LANG_CLASSNOTFOUNDEXCEPTION. */
    private static final String EX_JAVA_LANG_CLASSNOTFOUNDEXCEPTION = "java.lang.ClassNotFoundException";

    /** INVALID_DATABASES. */
    private static final String EX_INVALID_DATABASES = "invalid databases";

    /** NO_SUITABLE_DRIVER. */
    private static final String EX_NO_SUITABLE_DRIVER = "No suitable driver";

    /** USER_ACCESS_ISSUE. */
    private static final String EX_USER_ACCESS_ISSUE = "User credentials authenticated successfully, but user does not have access on";

    /** Sybase JDBC driver codes looked for in the exception message during test connection. */
    private static final String EX_JZ0SJ = "JZ0SJ";

    private static final String EX_JZ0PN = "JZ0PN";

    /** Mapped to a connection failure. */
    private static final String EX_JZ006 = "JZ006";

    private static final String EX_JZ0D5 = "JZ0D5";

    private static final String EX_JZ00L = "JZ00L";

    private static final String EX_JZ003 = "JZ003";

    /** Mapped to an expired password. */
    private static final String EX_01ZZZ = "01ZZZ";

    /** SQL error codes handled during aggregation and get object; 567 and 16802 indicate insufficient permission. */
    private static final int ERROR_CODE_567 = 567;
    /**
     * Mapped to a generic ConnectorException during aggregation and get object.
     */
    private static final int ERROR_CODE_925 = 925;
    private static final int ERROR_CODE_16802 = 16802;

    /** Log */
    private static Log log = LogFactory.getLog(SybaseExceptionHandlerService.class);


    /**
     * Constructs the SybaseExceptionService.
     */
    public SybaseExceptionHandlerService() {
    }

    /**
     * Identifies the root exception cause and shows pre-defined exception.
     *
     * @param ex An Exception
     * @param nativeIdentity The native identity to set in case of aggregation to debug in exception handling (CompositeIDs not set)
     * @param opType The operation in which the exception occurred
     * @throws ConnectorException ConnectorException
     */
    public void handleDBException(Exception ex, String nativeIdentity, SybaseExceptionOperationTypes opType) throws ConnectorException  {
        // An exception that already carries a detailed error was mapped earlier, so it is wrapped
        // as is instead of being remapped by message or error code.
        if ((ex instanceof ConnectorException) && (((ConnectorException)ex).getDetailedError()!= null))
        {
            throw new ConnectorException(ex);
        }
        // opType must not be null, since switching on a null enum throws NullPointerException.
        // CREATE, MODIFY, DELETE and the other write types all fall to the default branch.
        switch (opType) {
            case TESTCONNECTION:
                handleTestConfigurationException(ex);
                break;
            // ITERATE and GET_OBJECT throw only for error codes 567, 16802 and 925. For any other
            // code, or none, this method returns without throwing.
            case ITERATE:
                handleAggregationOrGetExceptions(ex);
                break;
            case GET_OBJECT:
                handleAggregationOrGetExceptions(ex);
                break;
            default:
                // Only this branch passes nativeIdentity, so it is the only path that logs the
                // identity.
                buildAndThrowException(ex, ConnectorException.class, "con_sybase_exception_default_error", null, null, nativeIdentity);
                break;
        }
    }

    /**
     * Maps an exception raised during test connection to a specific connector exception
     * based on its message.
     *
     * @param exception the driver raised exception
     * @throws ConnectorException always, the mapped exception
     */
    private void handleTestConfigurationException(Exception exception) throws ConnectorException {
        // A null message is treated as empty, because each branch calls contains on it.
        String exceptionMessage = exception.getMessage() != null ? exception.getMessage() : "";
        // The first match wins, so a message holding several codes maps to the earliest one
        // checked. An expired password therefore takes precedence over every driver code.
        if ( exceptionMessage.contains(EX_01ZZZ) ) {
            buildAndThrowException( exception, ExpiredPasswordException.class,
                    "con_test_conf_sybase_invalidconfig_exception_01ZZZ_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_01ZZZ_suggestion", null);
        }
        else if ( exceptionMessage.contains(EX_JZ003) ) {
            buildAndThrowException( exception, InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_JZ003_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_JZ003_suggestion", null);
        }
        else if ( exceptionMessage.contains(EX_JZ00L) ) {
            buildAndThrowException( exception, InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_JZ00L_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_JZ00L_suggestion", null);
        }
        else if ( exceptionMessage.contains(EX_JZ0D5) ) {
            buildAndThrowException( exception, InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_JZ0D5_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_JZ0D5_suggestion", null);
        }
        else if ( exceptionMessage.contains(EX_JZ006) ) {
            buildAndThrowException( exception, ConnectionFailedException.class,
                    "con_test_conf_sybase_invalidconfig_exception_JZ006_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_JZ006_suggestion", null);
        }
        else if ( exceptionMessage.contains(EX_JZ0PN) ) {
            buildAndThrowException( exception, InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_JZ0PN_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_JZ0PN_suggestion", null);
        }
        else if ( exceptionMessage.contains(EX_JZ0SJ) ) {
            buildAndThrowException( exception, InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_JZ0SJ_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_JZ0SJ_suggestion", null);
        }
        else if ( exceptionMessage.contains( EX_NO_SUITABLE_DRIVER) ) {
            buildAndThrowException( exception, InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_driver_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_driver_suggestion", null);
        }
        else if ( exceptionMessage.contains( EX_INVALID_DATABASES) ) {
            buildAndThrowException( exception, InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_invalid_db_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_invalid_db_suggestion", null);
        }
        else if ( exceptionMessage.contains( EX_USER_ACCESS_ISSUE) ) {
            buildAndThrowException( exception,InsufficientPermissionException.class,
                    "con_test_conf_sybase_invalidconfig_exception_invalid_user_access_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_invalid_user_access_suggestion", null);
        }
        else if ( Util.stackToString(exception).indexOf(EX_JAVA_LANG_CLASSNOTFOUNDEXCEPTION) != -1 ) {
            buildAndThrowException( exception,InvalidConfigurationException.class,
                    "con_test_conf_sybase_invalidconfig_exception_ClassNotFoundException_error", null,
                    "con_test_conf_sybase_invalidconfig_exception_ClassNotFoundException_suggestion", null);
        }
        else {
            // Any message not matched above becomes a generic ConnectorException with no
            // suggestion.
            buildAndThrowException( exception, ConnectorException.class, "con_sybase_exception_default_error", null, null, null);
        }
    }

    /**
     * Handle Sybase specific exceptions that can happen in aggregation or get of accounts.
     * For some of the error codes simple remediation messages are added as suggestion.
     *
     * @param ex the driver raised exception
     * @throws ConnectorException exception.
     */
    private void handleAggregationOrGetExceptions(Exception ex) throws ConnectorException {
        // Only the exception and its direct cause are examined; a SQLException nested deeper gives
        // null.
        Integer errorCode = getErrorCode(ex);
        if (errorCode != null) {
            switch (errorCode) {
                // 567 and 16802 share one mapping, an insufficient permission error with a
                // remediation suggestion.
                case ERROR_CODE_567:
                case ERROR_CODE_16802:
                    buildAndThrowException(ex, InsufficientPermissionException.class, "con_sybase_aggregation_default_exception", null, "con_sybase_aggregation_insufficient_permission_suggestion", null);
                    break;
                // 925 keeps the same error key but stays a generic ConnectorException with no
                // suggestion.
                case ERROR_CODE_925:
                    buildAndThrowException(ex, ConnectorException.class, "con_sybase_aggregation_default_exception", null, null, null);
                    break;
            }
        }
    }

    /**
     * In case there is any SQL error code found, return that
     * @param exception the driver raised exception
     * @return SQL error code if found else null.
     */
    private Integer getErrorCode(Exception exception) {
        Integer errorCode = null;
        if (exception instanceof SQLException) {
            SQLException sqlException = (SQLException) exception;
            // This is the vendor error code, not the SQLState; the int is autoboxed, so a driver
            // that sets no code yields 0, never null.
            errorCode = sqlException.getErrorCode();
        } else {
            Throwable cause = exception.getCause();
            if (cause instanceof SQLException) {
                SQLException sqlException = (SQLException) cause;
                errorCode = sqlException.getErrorCode();
            }
        }
        return errorCode;
    }

    /**
     * Initiate and throw exception with taking required parameters from different operations
     *
     * @param rootException Exception
     * @param identifiedExClassType Exception class to instantiate
     * @param errorMessageKey Exception key name defined in bundle
     * @param exOperationType Operation type name like create, modify,getObject etc.
     * @param suggestionMessageKey Suggestion key name defined in bundle
     * @param nativeIdentity The native identity to set in case of aggregation with composite Ids
     * @param <T> ConnectorException
     * @throws T Exception
     * @throws ConnectorException ConnectorException
     */
    private <T extends ConnectorException> void buildAndThrowException(Exception rootException,
                                                                       Class<T> identifiedExClassType,
                                                                       String errorMessageKey,
                                                                       String exOperationType,
                                                                       String suggestionMessageKey,
                                                                       String nativeIdentity) throws T, ConnectorException {
        ConnectorException buildException = null;
        try {
            // The target class needs an accessible no-argument constructor. Otherwise the
            // reflective failure is rethrown as a plain ConnectorException, and the mapped type is
            // lost.
            buildException =identifiedExClassType.newInstance() ;
            // The driver exception becomes the cause, so the logged and thrown stack trace still
            // shows it.
            buildException.initCause(rootException);
            if(errorMessageKey != null) {
                if(exOperationType != null) {
                    // The bundle text receives {0} as the operation and {1} as the driver message.
                    // Every caller in this class passes a null operation, so only the one-argument
                    // form below is used.
                    buildException.setDetailedError(errorMessageKey, new Object[] {exOperationType, rootException.getMessage() });
                } else {
                    buildException.setDetailedError(errorMessageKey, new Object[] { rootException.getMessage() });
                }
            }
            if(suggestionMessageKey != null) {
                // Suggestion texts take no arguments.
                buildException.setPossibleSuggestion(suggestionMessageKey, new Object[0]);
            }
        } catch (InstantiationException | IllegalAccessException objCreateEx) {
            throw new ConnectorException("Failed to instantiate exception object." + objCreateEx.getMessage(), null, objCreateEx);
        }

        // log the exception with actual stack trace
        if (log.isErrorEnabled()) {
            // The built exception is logged as the throwable, so the log holds the mapped message
            // and the cause chain.
            if (nativeIdentity != null) {
                log.error("Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity + ". " + buildException.getMessage(),
                        buildException);
            } else {
                log.error("Error occurred in " + exOperationType + ". " + buildException.getMessage(), buildException);
            }
        }

        // Every successful build ends here, so a call to this method never returns normally.
        throw buildException;
    }
}
