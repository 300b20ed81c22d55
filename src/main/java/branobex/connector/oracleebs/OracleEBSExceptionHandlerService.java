/*
 * Turns any exception raised during an Oracle EBS connector operation into a ConnectorException or
 * one of its subtypes, then logs it and throws it, so handleException never returns normally.
 * handleException picks a handler from the operation type. For most operations, preOperationCheck
 * first matches the message against known connection and permission error text. The chosen handler
 * or fallback then calls buildAndThrowException. That method creates the exception class
 * reflectively, attaches the cause, message keys and suggestion key, logs it and throws it.
 */
package branobex.connector.oracleebs;

import connector.common.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.ExpiredPasswordException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;

public class OracleEBSExceptionHandlerService {

	/**
	 * Set in the static block at the end of the class, which runs when the class loads, so it is
	 * ready before any instance method can log.
	 */
	private static Log log;

	/**
	 * Each of these is matched as a substring of the exception message, so extra text around the
	 * code still matches.
	 */
	private static final String ORA_01017 = "ORA-01017";
	private static final String ORA_12505 = "ORA-12505";
	private static final String ORA_28001 = "ORA-28001";
	private static final String ORA_00942 = "ORA-00942";
	private static final String ORA_28000 = "ORA-28000";
	private static final String ORA_01045 = "ORA-01045";
	private static final String ORA_01031 = "ORA-01031";
	private static final String ORA_20001 = "ORA-20001";

	/**
	 * Plain driver or network message fragments, matched with contains just like the ORA codes.
	 */
	private static final String INVALID_HOST_PORT = "IO Error: The Network Adapter could not establish the connection";
	private static final String INCORRECT_DRIVER = "No suitable driver found";
	private static final String INVALID_URL = "Invalid Oracle URL specified";
	/**
	 * Checked against the whole stack trace rather than the message, because a missing driver
	 * class may only appear in a nested cause.
	 */
	private static final String INVALID_JDBC_DRIVER = "java.lang.ClassNotFoundException";

	public OracleEBSExceptionHandlerService() {
	}

	/**
	 * Always ends by throwing. The exception type and message keys depend on opType and on text
	 * found in ex's message.
	 */
	public void handleException(Exception ex, String nativeIdentity, OracleEBSExceptionOperationTypes opType)
			throws ConnectorException {

		String exceptionMessage = null;
		// An exception that already carries a detailed error was classified earlier, so it is
		// rethrown unchanged instead of being wrapped a second time.
		if (ex instanceof ConnectorException && ((ConnectorException) ex).getDetailedError() != null) {
			throw (ConnectorException) ex;
		}
		// A null message becomes empty, so no contains check matches and only the stack-trace
		// check in preOperationCheck can still fire.
		exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";

		// A null opType maps to UNKNOWN and reaches the default branch, so the opType.toString()
		// calls in the other cases never see null.
		switch (opType != null ? opType : OracleEBSExceptionOperationTypes.UNKNOWN) {
		case TESTCONNECTION: {
			// preOperationCheck throws only when it recognises the message. Otherwise control
			// falls through to the generic handler on the next line.
			preOperationCheck(ex, exceptionMessage, opType.toString());
			handleTestConfigurationException(ex, exceptionMessage, opType.toString());
		}
			break;
		case ITERATE: {
			preOperationCheck(ex, exceptionMessage, opType.toString());
			handleIterateObjectsException(ex, exceptionMessage, opType.toString());
		}
			break;
		case GET: {
			handleGetObjectException(ex, exceptionMessage, opType.toString());
		}
			break;
		case PROVISION:
		case ENABLE:
		case CREATE:
		case MODIFY: {
			preOperationCheck(ex, exceptionMessage, opType.toString());
			handleProvisionException(ex, exceptionMessage, opType.toString());
		}
			break;
		case DISABLE: {
			handleDisableException(ex, exceptionMessage, opType.toString(), nativeIdentity);
		}
			break;
		case ARMEXTRACT:
		case SECURITYEXTRACT:
		case UTILIZATIONEXTRACT: {
			preOperationCheck(ex, exceptionMessage, opType.toString());
			// The extract operations reuse the test-configuration fallback, which throws the same
			// default error as ITERATE and the provisioning group.
			handleTestConfigurationException(ex, exceptionMessage, opType.toString());
		}
			break;
		// DELETE, UNLOCK and UNKNOWN (including a null opType) land here, and this is the one path
		// that passes nativeIdentity on to the log message.
		default: {
			buildAndThrowException(ex, ConnectorException.class, "con_oracle_ebs_exception_default_error",
					(opType != null ? opType : OracleEBSExceptionOperationTypes.UNKNOWN).toString(), null,
					nativeIdentity);
		}
		}

	}

	private void handleTestConfigurationException(Exception ex, String exceptionMessage, String exceptionOpType)
			throws ConnectorException {

		buildAndThrowException(ex, ConnectorException.class, "con_oracle_ebs_exception_default_error", exceptionOpType,
				null, null);

	}

	/**
	 * Only the first matching branch throws, so order sets priority: a message containing both
	 * ORA-01017 and ORA-00942 is reported with the wrong user/password suggestion. If no branch
	 * matches, the method returns without throwing.
	 */
	private void preOperationCheck(Exception ex, String exceptionMessage, String exceptionOpType)
			throws ConnectorException {

		if (exceptionMessage.contains(ORA_01017)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_invalidconfig_exception_wrong_user_password_suggestion", null);
		} else if (exceptionMessage.contains(ORA_12505)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_invalidconfig_exception_wrong_sid_suggestion", null);
		} else if (exceptionMessage.contains(INVALID_HOST_PORT)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_invalidconfig_exception_wrong_host_port_suggestion", null);
		} else if (exceptionMessage.contains(INCORRECT_DRIVER)
				|| exceptionMessage.contains(INVALID_URL)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_invalidconfig_exception_invalid_driver_suggestion", null);
		} else if (Util.stackToString(ex).indexOf(INVALID_JDBC_DRIVER) != -1) {
			// a missing JDBC driver class shows up only in the stack trace
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_invalidconfig_exception_invalid_jdbc_driver_suggestion", null);
		} else if (exceptionMessage.contains(ORA_28001)) {
			// The expired-password case gets its own exception subtype instead of
			// InvalidConfigurationException.
			buildAndThrowException(ex, ExpiredPasswordException.class, "con_test_conf_oracle_ebs_exception_error",
					exceptionOpType,
					"con_test_conf_oracle_ebs_invalidconfig_exception_password_expire_suggestion", null);
		} else if (exceptionMessage.contains(ORA_28000)) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_insufficientPermission_exception_userlock_suggestion", null);
		} else if (exceptionMessage.contains(ORA_01045)) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_insufficientPermission_exception_01045_suggestion", null);
		} else if (exceptionMessage.contains(ORA_00942) || exceptionMessage.contains(ORA_01031)) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_insufficientPermission_exception_suggestion", null);
		}

	}

	private void handleIterateObjectsException(Exception ex, String exceptionMessage, String exceptionOpType)
			throws ConnectorException {

		buildAndThrowException(ex, ConnectorException.class, "con_oracle_ebs_exception_default_error", exceptionOpType,
				null, null);
	}

	private void handleGetObjectException(Exception ex, String exceptionMessage, String exceptionOpType)
			throws ConnectorException {

		// GET skips preOperationCheck, so this code is the only special case for GET and gets its
		// own error and suggestion keys.
		if (exceptionMessage.contains(ORA_00942)) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_get_object_oracle_ebs_invalidconfig_exception_00942_error", exceptionOpType,
					"con_get_object_oracle_ebs_invalidconfig_exception_00942_suggestion", null);

		} else {
			buildAndThrowException(ex, ConnectorException.class, "con_oracle_ebs_exception_default_error",
					exceptionOpType, null, null);
		}
	}

	private void handleProvisionException(Exception ex, String exceptionMessage, String exceptionOpType)
			throws ConnectorException {

		buildAndThrowException(ex, ConnectorException.class, "con_oracle_ebs_exception_default_error", exceptionOpType,
				null, null);
	}

	/**
	 * nativeIdentity is accepted here but each call below passes null, so disable failures are
	 * logged without it.
	 */
	private void handleDisableException(Exception ex, String exceptionMessage, String exceptionOpType,
			String nativeIdentity) throws ConnectorException {

		// Checked before the permission codes, so a message containing ORA-20001 and ORA-00942 is
		// reported as InvalidConfigurationException.
		if (exceptionMessage.contains(ORA_20001)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_oracle_ebs_disable_emp_exception_error", exceptionOpType,
					"con_oracle_ebs_disable_emp_exception_suggestion", null);
		} else if (exceptionMessage.contains(ORA_00942) || exceptionMessage.contains(ORA_01031)) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_test_conf_oracle_ebs_exception_error", exceptionOpType,
					"con_test_conf_oracle_ebs_insufficientPermission_exception_suggestion", null);
		} else {
			buildAndThrowException(ex, ConnectorException.class, "con_oracle_ebs_exception_default_error", exceptionOpType,
					null, null);
		}

	}

	/**
	 * Always throws. Example: CREATE with message "ORA-28000 ..." reaches here from
	 * preOperationCheck and throws InsufficientPermissionException with the userlock suggestion.
	 */
	private <T extends ConnectorException> void buildAndThrowException(Exception rootException,
			Class<T> identifiedExClassType, String errorMessageKey, String exOperationType,
			String suggestionMessageKey, String nativeIdentity) throws ConnectorException {
		ConnectorException connectorException = null;
		try {
			// Needs an accessible no-argument constructor on the given class. Without one, the
			// catch below throws a plain ConnectorException instead.
			connectorException = identifiedExClassType.newInstance();
			// The original exception is kept as the cause, so its stack trace stays reachable from
			// the thrown exception.
			connectorException.initCause(rootException);
			if (errorMessageKey != null) {
				// The message arguments are the operation label followed by the root message,
				// which may be null.
				if (exOperationType != null) {
					connectorException.setDetailedError(errorMessageKey,
							new Object[] { exOperationType, rootException.getMessage() });
				} else {
					connectorException.setDetailedError(errorMessageKey, new Object[] { rootException.getMessage() });
				}
			}

			if (suggestionMessageKey != null) {
				connectorException.setPossibleSuggestion(suggestionMessageKey);
			}

		} catch (InstantiationException | IllegalAccessException objCreateEx) {
			// The reflection failure itself is logged and thrown, and rootException is not
			// attached to this replacement exception.
			log.error("Failed to instantiate exception object." + objCreateEx.getMessage(), objCreateEx);
			connectorException = new ConnectorException(
					"Failed to instantiate exception object." + objCreateEx.getMessage(), null, objCreateEx);
			throw connectorException;
		}
		// The log line includes the native identity only when a caller supplied one.
		if (nativeIdentity != null) {
			log.error("Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity
					+ ". " + connectorException.getMessage(), connectorException);
		} else {
			log.error(
					"Error occurred in " + exOperationType + ". " + connectorException.getMessage(),
					connectorException);
		}
		throw connectorException;
	}

	static {
		// Runs once at class load, giving every instance the same logger.
		log = LogFactory.getLog(OracleEBSExceptionHandlerService.class);
	}
}
