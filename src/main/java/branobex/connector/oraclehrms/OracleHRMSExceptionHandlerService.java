/*
 * Turns an exception raised during an Oracle HRMS connector operation into a typed
 * ConnectorException subclass, then logs and throws it. handleException picks a handler from the
 * operation type. ITERATE, PROVISION, CREATE and DISABLE first run preOperationCheck, which throws
 * only for recognised credential, network or permission text; otherwise it returns, and the
 * operation's own handler throws. Every handler ends in buildAndThrowException, which creates the
 * exception by reflection and attaches the original cause, a message key and an optional
 * suggestion key before throwing it. The class holds no state besides its logger and constant
 * match strings.
 */
package branobex.connector.oraclehrms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;

public class OracleHRMSExceptionHandlerService {
    /**
     * Shared static logger, used only by buildAndThrowException.
     */
    private static Log log = LogFactory.getLog(OracleHRMSExceptionHandlerService.class);

    /**
     * Each code is matched with contains anywhere in the message, case-sensitively, and the
     * handlers test them in a fixed order, so the first match wins.
     */
    private static final String ORA_01017 = "ORA-01017";
    private static final String ORA_28000 = "ORA-28000";
    private static final String ORA_00942 = "ORA-00942";
    private static final String ORA_01031 = "ORA-01031";
    private static final String ORA_01045 = "ORA-01045";
    /**
     * Matched literally, so a message worded differently falls through to the generic error.
     */
    private static final String NETWORK_ADAPTER_ERROR = "The Network Adapter could not establish the connection";

    public OracleHRMSExceptionHandlerService() {
    }

    /**
     * Never returns normally, because each case ends in a handler that always throws. Every path
     * except the default case calls contains on the message, so a null message is taken as
     * empty.
     */
    public void handleException(Exception ex, String nativeIdentity, OracleHRMSExceptionOperationTypes opType) throws ConnectorException {
        // Exceptions that already carry a detailed error are passed on unchanged
        if (ex instanceof ConnectorException && (((ConnectorException)ex).getDetailedError() != null)) {
            // Rethrown unchanged and not logged again here, so an exception this class already
            // built keeps its key and suggestion.
            throw ((ConnectorException)ex);
        }
        // The empty-string substitute only protects the contains checks; the detailed-error
        // arguments still use the raw getMessage value.
        String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
        // A null type maps to UNKNOWN, which goes to the default case, so the opType.toString()
        // calls below never run on null.
        switch(opType == null ? OracleHRMSExceptionOperationTypes.UNKNOWN : opType) {
            case TESTCONNECTION:
                handleTestConfigurationException(ex, exceptionMessage, opType.toString());
                break;
            case ITERATE:
                // When nothing is recognised, preOperationCheck returns normally and the iterate
                // handler throws the generic error.
                preOperationCheck(ex, exceptionMessage, opType.toString());
                handleIterateObjectsException(ex, exceptionMessage, opType.toString());
                break;
            case GET:
                // GET skips preOperationCheck, so credential and network failures get the generic
                // error here.
                handleGetObjectException(ex, exceptionMessage, opType.toString());
                break;
            case PROVISION:
            case CREATE:
                preOperationCheck(ex, exceptionMessage, opType.toString());
                handleProvisionException(ex, exceptionMessage, opType.toString());
                break;
            case DISABLE:
                preOperationCheck(ex, exceptionMessage, opType.toString());
                handleDisableException(ex, exceptionMessage, opType.toString(), nativeIdentity);
                break;
            // MODIFY, DELETE, ENABLE, UNLOCK and UNKNOWN land here; this is the only call that
            // forwards nativeIdentity to the builder.
            default:
                buildAndThrowException(ex, ConnectorException.class, "con_oracle_exception_default_error", null, null, nativeIdentity);
        }
    }

    private void handleDisableException(Exception ex, String exceptionMessage, String opType, String nativeIdentity)
            throws ConnectorException {
        // Both substrings are required; a message with ORA-20001 but other text gets the generic
        // error.
        if (exceptionMessage.contains("ORA-20001") &&
                exceptionMessage.contains("Person type must be a type of EMP at actual termination date")) {
            buildAndThrowException(ex, InvalidConfigurationException.class, "con_oracle_hrms_disable_emp_exception_error", null, "con_oracle_hrms_disable_emp_exception_suggestion", null);
        } else  {
            buildAndThrowException(ex, ConnectorException.class, "con_oracle_hrms_exception_default_error",
                    null, null, null);
        }
    }

    /**
     * The message and operation type are unused; any provision or create failure that
     * preOperationCheck did not claim gets the generic error.
     */
    private void handleProvisionException(Exception ex, String exceptionMessage, String exceptionOpType) throws ConnectorException {
        buildAndThrowException(ex, ConnectorException.class, "con_oracle_hrms_exception_default_error",
                null, null, null);

    }

    private void handleIterateObjectsException(Exception ex, String exceptionMessage, String exceptionOpType) throws ConnectorException {
        buildAndThrowException(ex, ConnectorException.class, "con_oracle_hrms_exception_default_error",
                null, null, null);
    }

    /**
     * Branch order decides the result: a message containing both ORA-01017 and ORA-00942 gives
     * InvalidConfigurationException. Only the last two branches pass the operation type, so their
     * detail arguments are {operation, message}.
     */
    private void preOperationCheck(Exception ex, String exceptionMessage, String exceptionOpType)
            throws ConnectorException {
        if (exceptionMessage.contains(ORA_01017)) {
            buildAndThrowException(ex, InvalidConfigurationException.class,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_error",
                    null,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_null_password_suggestion"
                    , null);
        } else if (exceptionMessage.contains(ORA_28000)) {
            buildAndThrowException(ex, InvalidConfigurationException.class,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_error",
                    null,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_userlock_suggestion",
                    null);
        } else if (exceptionMessage.contains(NETWORK_ADAPTER_ERROR)) {
            buildAndThrowException(ex, ConnectionFailedException.class,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_error",
                    null,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_network_suggestion",
                    null);
        } else if (exceptionMessage.contains(ORA_01045)) {
            buildAndThrowException(ex, InsufficientPermissionException.class,
                    "con_test_conf_oracle_hrms_insufficientPermission_exception_01045_error",
                    exceptionOpType,
                    "con_test_conf_oracle_hrms_insufficientPermission_exception_01045_suggestion",
                    null);
        } else if (exceptionMessage.contains(ORA_00942) || exceptionMessage.contains(ORA_01031)) {
            buildAndThrowException(ex, InsufficientPermissionException.class,
                    "con_get_object_oracle_hrms_invalidconfig_exception_00942_error",
                    exceptionOpType,
                    "con_get_object_oracle_hrms_invalidconfig_exception_00942_suggestion",
                    null);
        }
    }

    /**
     * Same checks and order as preOperationCheck, plus a final generic branch, so a
     * test-connection failure always throws from this method.
     */
    private void handleTestConfigurationException(Exception ex, String exceptionMessage, String exceptionOpType)
            throws ConnectorException {
        if (exceptionMessage.contains(ORA_01017)) {
            buildAndThrowException(ex, InvalidConfigurationException.class,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_error",
                    null,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_null_password_suggestion"
                    , null);
        } else if (exceptionMessage.contains(ORA_28000)) {
            buildAndThrowException(ex, InvalidConfigurationException.class,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_error",
                    null,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_userlock_suggestion",
                    null);
        } else if (exceptionMessage.contains(NETWORK_ADAPTER_ERROR)) {
            buildAndThrowException(ex, ConnectionFailedException.class,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_error",
                    null,
                    "con_test_conf_oracle_hrms_invalidconfig_exception_network_suggestion",
                    null);
        } else if (exceptionMessage.contains(ORA_01045)) {
            buildAndThrowException(ex, InsufficientPermissionException.class,
                    "con_test_conf_oracle_hrms_insufficientPermission_exception_01045_error",
                    exceptionOpType,
                    "con_test_conf_oracle_hrms_insufficientPermission_exception_01045_suggestion",
                    null);
        } else if (exceptionMessage.contains(ORA_00942) || exceptionMessage.contains(ORA_01031)) {
            buildAndThrowException(ex, InsufficientPermissionException.class,
                    "con_get_object_oracle_hrms_invalidconfig_exception_00942_error",
                    exceptionOpType,
                    "con_get_object_oracle_hrms_invalidconfig_exception_00942_suggestion",
                    null);
        } else {
            buildAndThrowException(ex, ConnectorException.class, "con_oracle_hrms_exception_default_error",
                    null, null, null);
        }
    }

    /**
     * Only ORA-00942 is recognised; an ORA-01031 message, which preOperationCheck treats as a
     * permission error, becomes the generic ConnectorException here.
     */
    private void handleGetObjectException(Exception ex, String exceptionMessage, String opType)
            throws ConnectorException {
        if (exceptionMessage.contains(ORA_00942)) {
            buildAndThrowException(ex, InsufficientPermissionException.class,
                    "con_get_object_oracle_hrms_invalidconfig_exception_00942_error",
                    opType,
                    "con_get_object_oracle_hrms_invalidconfig_exception_00942_suggestion",
                    null);
        } else {
            buildAndThrowException(ex, ConnectorException.class, "con_oracle_hrms_exception_default_error",
                    null, null, null);
        }
    }

    private <T extends ConnectorException> void buildAndThrowException(Exception rootException, Class<T> identifiedExClassType,
                                                                       String errorMessageKey,
                                                                       String exOperationType, String suggestionMessageKey,
                                                                       String nativeIdentity)
            throws ConnectorException {

        // Never returns normally: it throws either the built exception or, if building fails, a
        // plain ConnectorException.
        ConnectorException result = null;
        try {
            // Class.newInstance needs an accessible no-argument constructor; a failure surfaces as
            // one of the two exceptions caught below.
            result = identifiedExClassType.newInstance();
            // The original exception becomes the cause, so its stack trace stays attached to the
            // thrown one.
            result.initCause(rootException);
            if (errorMessageKey != null) {
                if (exOperationType != null) {
                    // Arguments fill the message template in order, e.g. {"get", "ORA-00942:
                    // ..."}; the raw message can be null.
                    result.setDetailedError(errorMessageKey, new Object[] {exOperationType, rootException.getMessage()});
                } else {
                    result.setDetailedError(errorMessageKey, new Object[] {rootException.getMessage()});
                }
            }
            // Suggestion keys take no arguments, hence the empty array.
            if (suggestionMessageKey != null)
                result.setPossibleSuggestion(suggestionMessageKey, new Object[0]);
        } catch (InstantiationException | IllegalAccessException objCreateEx) {
            log.error("Failed to instantiate exception object." + objCreateEx.getMessage(), objCreateEx);
            // Thrown in place of the intended exception, with the reflection error as its cause.
            throw new ConnectorException("Failed to instantiate exception object." + objCreateEx.getMessage(), null, objCreateEx);
        }
        // Only the default case in handleException supplies a native identity, so only that path
        // logs with one.
        if (nativeIdentity != null) {
            log.error("Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity + ". " + result.getMessage(), result);
        } else {
            log.error("Error occurred in " + exOperationType + ". " + result.getMessage(), result);
        }
        // The exception is logged before it is thrown.
        throw result;
    }
}
