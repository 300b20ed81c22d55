/*
 * Turns an exception raised during an Oracle database connector operation into a
 * ConnectorException subclass, then logs it and throws it. The new exception carries a message key
 * for the detailed error and, in most branches, a suggestion key. handleOracleDBException picks,
 * by operation type, which private handlers run and in what order. Each handler tests fixed
 * substrings, mostly Oracle error codes, against the exception message; the first match wins and
 * passes a class and keys to buildAndThrowException. preOperationCheck and
 * handleGetObjectException return quietly when nothing matches, so the next handler can try; the
 * other handlers end in a default ConnectorException. The only shared state is the static logger
 * and the static match strings.
 */
package branobex.connector.oracledb;

import connector.common.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.ExpiredPasswordException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.InvalidResponseException;
import branobex.connector.ObjectAlreadyExistsException;
import branobex.connector.ObjectNotFoundException;

/**
 * Handles exceptions and sets proper {@link ConnectorException} error message
 * and suggestions to aid administrator.
 *
 */
public class ExceptionHandlerService {

	/**
	 * The log object.
	 */
	private static Log log = LogFactory.getLog(ExceptionHandlerService.class);

	/**
	 * Oracle error code for bad protocol parameter value.
	 */
	private static String ORA12660 = "ORA-12660";

	/**
	 * Oracle error code indicates unknown encryption or integrity algorithm.
	 */
	private static String ORA12650 = "ORA-12650";

	/**
	 * Message prefix for incorrect encryption algorithm.
	 */
	private static String ENCRYPTION_ALGORITHM = "Unknown Authentication, Encryption or Data Integrity algorithm";

	/**
	 * Default constructor.
	 */
	public ExceptionHandlerService() {

		// Instances hold no fields; the logger and match strings are static, so every instance
		// behaves the same.
		super();
	}

	/**
	 * Handles the Oracle DB exception.
	 *
	 * @param ex
	 *            the exception
	 * @param nativeIdentity
	 *            native identity of object
	 * @param opType
	 *            operation type
	 * @throws ConnectorException
	 *             the connector exception
	 */
	public void handleOracleDBException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType)
			throws ConnectorException {

		/*
		 * If exception is already handled by exception handler this line
		 * represents ConnectorException created after exception occurred is
		 * created.
		 */
		if (ex instanceof ConnectorException) {
			// A ConnectorException that already has a detailed error is wrapped in a new
			// ConnectorException and thrown before any matching. An error already translated, for
			// example one thrown by this method, is therefore not mapped to a second key. One
			// without a detailed error falls through and is matched like any other exception.
			if (((ConnectorException) ex).getDetailedError() != null) {
				throw new ConnectorException(ex);
			}
		}

		// opType must not be null, because toString runs before the switch; a null type ends in
		// NullPointerException rather than the default case. The resulting string fills the
		// operation argument of every message and log line.
		String opTypeStr = opType.toString(); // string representation of
		// enum, used by messages

		switch (opType) {
			case TESTCONNECTION:
				// Connection tests go straight to the test-specific table. It covers credential,
				// listener, driver, encryption and network cases, and it always throws.
				handleTestConfigurationException(ex, opTypeStr);
				break;

			case ITERATE:
				// Connection-level failures (login, listener, driver class, locked account,
				// network, expired password, encryption) are checked first so they get the
				// preopcheck keys. Only when none matches does the iterate handler apply its
				// permission or default mapping.
				preOperationCheck(ex, opTypeStr);
				handleIterateObjectsException(ex, opTypeStr);
				break;

			case CREATE:
			case MODIFY:
				// Create and modify share the provisioning table after the connection check. The
				// native identity is passed along so it appears in the log line.
				preOperationCheck(ex, opTypeStr);
				handleProvisionException(ex, opTypeStr, nativeIdentity);
				break;

			case GETOBJECT:
				// Order matters here. The literal text "Object not found" is tested first and
				// returns quietly when absent; then comes the connection check, then the
				// provisioning table, which always throws. Example: "ORA-01017 ..." skips the
				// first test and becomes InvalidConfigurationException with the preopcheck 01017
				// keys. "ORA-01919 ..." passes both checks and becomes ObjectNotFoundException
				// with the con_create objectnotfound keys.
				handleGetObjectException(ex, opTypeStr, nativeIdentity);
				preOperationCheck(ex, opTypeStr);
				handleProvisionException(ex, opTypeStr, nativeIdentity);
				break;

			case DELETE:
				preOperationCheck(ex, opTypeStr);
				// Delete uses its own table after the connection check. It matches the same codes,
				// in the same order and with the same keys, as the first eight branches of
				// handleProvisionException, so a change to one may need mirroring in the other.
				handleDeleteObjectsException(ex, opTypeStr, nativeIdentity);
				break;

			case ENABLE:
			case DISABLE:
			case UNLOCK:
				preOperationCheck(ex, opTypeStr);
				// Enable, disable and unlock share the create/modify path, so their errors carry
				// the same keys; only opTypeStr in the message arguments tells them apart.
				handleProvisionException(ex, opTypeStr, nativeIdentity);
				break;

			default:
				// Any operation type without its own case gets a plain ConnectorException with the
				// default key and no suggestion.
				buildAndThrowException(ex, ConnectorException.class, "con_oracle_exception_default_error",
						opTypeStr, null, nativeIdentity);
				break;
		}
	}

	/**
	 * Handle delete objects exception.
	 *
	 * @param ex
	 *            the exception
	 * @param exceptionOpType
	 *            operation type
	 * @param nativeIdentity
	 *            object native identity
	 * @throws ConnectorException
	 *             the connector exception
	 */
	private void handleDeleteObjectsException(Exception ex, String exceptionOpType, String nativeIdentity)
			throws ConnectorException {

		// A null ex.getMessage() is taken as empty here and in the other handlers, because contains
		// is called on it directly.
		String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
		// The first matching branch wins. Several codes, plus the text "NoSuchElementException",
		// collapse into one insufficient-permission result. For example, a message holding both
		// ORA-00942 and ORA-01920 yields InsufficientPermissionException, never
		// ObjectAlreadyExistsException.
		if (exceptionMessage.contains("ORA-01045") || exceptionMessage.contains("NoSuchElementException")
				|| exceptionMessage.contains("ORA-00942") || exceptionMessage.contains("ORA-01031")) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_provision_oracle_insufficientPermission_exception_error", exceptionOpType,
					"con_provision_oracle_insufficientPermission_exception_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-00972")) {

			buildAndThrowException(ex, InvalidResponseException.class,
					"con_create_oracle_invalidresponse_exception_ora_00972_error", exceptionOpType,
					"con_create_oracle_invalidresponse_exception_ora_00972_error_suggestion", nativeIdentity);

		} else if (exceptionMessage.contains("ORA-00922")) {

			buildAndThrowException(ex, InvalidResponseException.class,
					"con_create_oracle_invalidresponse_exception_ora_00922_error", exceptionOpType,
					"con_create_oracle_invalidresponse_exception_ora_00922_error_suggestion", nativeIdentity);

		} else if (exceptionMessage.contains("ORA-01920")) {

			buildAndThrowException(ex, ObjectAlreadyExistsException.class,
					"con_create_oracle_objectexists_exception_ora_01920_error", exceptionOpType,
					"con_create_oracle_objectexists_exception_ora_01920_error_suggestion", nativeIdentity);

		} else if (exceptionMessage.contains("ORA-00959")) {

			// ORA-00959 here, and ORA-02380 next, both map to ObjectNotFoundException even though
			// their keys name an invalid request.
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_create_oracle_invalid_request_exception_ora_00959_error", exceptionOpType,
					"con_create_oracle_invalid_request_exception_ora_00959_error_suggestion", nativeIdentity);

		} else if (exceptionMessage.contains("ORA-02380")) {

			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_create_oracle_invalid_request_exception_ora_02380_error", exceptionOpType,
					"con_create_oracle_invalid_request_exception_ora_02380_error_suggestion", nativeIdentity);

		} else if (exceptionMessage.contains("ORA-01919")) {

			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_create_oracle_objectnotfound_exception_01919_error", exceptionOpType,
					"con_create_oracle_objectnotfound_exception_01919_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-01918")) {
			// The enable-named ORA-01918 keys are reused for delete, so delete and provisioning
			// report a missing object the same way.
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_enable_deleted_oracle_exception_ora_01918_error",
					exceptionOpType, "con_enable_deleted_oracle_exception_ora_01918_error_suggestion", nativeIdentity);
		} else {
			// Anything unmatched still throws, with no suggestion key, so this handler never
			// returns normally.
			buildAndThrowException(ex, ConnectorException.class, "con_oracle_exception_default_error",
					exceptionOpType, null, nativeIdentity);
		}
	}

	/**
	 * Handle get object exception.
	 *
	 * @param ex
	 *            the exception
	 * @param exceptionOpType
	 *            operation type
	 * @param nativeIdentity
	 *            object native identity
	 * @throws ConnectorException
	 *             the connector exception
	 */
	private void handleGetObjectException(Exception ex, String exceptionOpType, String nativeIdentity)
			throws ConnectorException {

		String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
		// This test matches a literal, case-sensitive phrase rather than an Oracle code. When the
		// phrase is absent the method returns without throwing and the caller moves on to the next
		// handler. The keys reuse the 01919 object-not-found pair from the test-connection table.
		if (exceptionMessage.contains("Object not found")) {
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_provision_oracle_object_not_found_exception_01919_error", exceptionOpType,
					"con_provision_oracle_object_not_found_exception_01919_suggestion", nativeIdentity);
		}

	}

	/**
	 * Handle test configuration exception.
	 *
	 * @param ex
	 *            the ex
	 * @param exceptionOpType
	 *            the exception op type
	 * @throws ConnectorException
	 *             the connector exception
	 */
	private void handleTestConfigurationException(Exception ex, String exceptionOpType) throws ConnectorException {

		String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
		// Branches are tried in order, and the first hit throws. ORA-01005 is checked before
		// ORA-01017, so a message carrying both gets the null-password keys. No native identity
		// exists for a connection test, so every branch passes null and the log line omits it.
		if (exceptionMessage.contains("ORA-01005")) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_invalidconfig_exception_null_password_error", exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_null_password_suggestion", null);
		} else if (exceptionMessage.contains("ORA-01920")) {
			buildAndThrowException(ex, ObjectAlreadyExistsException.class,
					"con_provision_oracle_object_exist_exception_01920_error", exceptionOpType,
					"con_provision_oracle_object_exist_exception_01920_suggestion", null);
		} else if (exceptionMessage.contains("ORA-01919")) {
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_provision_oracle_object_not_found_exception_01919_error", exceptionOpType,
					"con_provision_oracle_object_not_found_exception_01919_suggestion", null);
		} else if (exceptionMessage.contains("ORA-01017")) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_invalidconfig_exception_01017_error", exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_01017_suggestion", null);
		} else if (exceptionMessage.contains("ORA-01089") || exceptionMessage.contains("ORA-12528")) {

			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_invalidconfig_exception_01089_error", exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_01089_suggestion", null);

		} else if (exceptionMessage.contains("ORA-12505") || exceptionMessage.contains("ORA-12514")) {

			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_invalidconfig_exception_12505_error", exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_12505_suggestion", null);

		} else if (exceptionMessage.contains("ORA-28001")) {
			buildAndThrowException(ex, ExpiredPasswordException.class,
					"con_test_conf_oracle_invalidconfig_exception_password_expire_error",
					exceptionOpType, "con_test_conf_oracle_invalidconfig_exception_password_expire_suggestion",
					null);
		} else if (Util.stackToString(ex).indexOf("java.lang.ClassNotFoundException") != -1) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_invalidconfig_exception_ClassNotFoundException_error", exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_ClassNotFoundException_suggestion", null);
		} else if (exceptionMessage.contains("ORA-28000")) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_test_conf_oracle_invalidconfig_exception_28000_error",
					exceptionOpType, "con_test_conf_oracle_invalidconfig_exception_28000_suggestion",
					null);
		} else if (exceptionMessage.contains("ORA-01045")) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_test_conf_oracle_insufficientPermission_exception_01045_error", exceptionOpType,
					"con_test_conf_oracle_insufficientPermission_exception_01045_suggestion", null);
		} else if (exceptionMessage.contains(ENCRYPTION_ALGORITHM)) {
			// In the three encryption branches the raw exception message is passed where the other
			// branches pass a message key; only the suggestion key differs between them.
			// ENCRYPTION_ALGORITHM is tested first, so a message holding both it and ORA-12650
			// gets this suggestion.
			buildAndThrowException(ex, InvalidConfigurationException.class,
					exceptionMessage, exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_additionalparam_error_suggestion", null);
		} else if (exceptionMessage.contains(ORA12660)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					exceptionMessage, exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_additionalparam_client_error_suggestion", null);
		} else if (exceptionMessage.contains(ORA12650)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					exceptionMessage, exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_additionalparam_algorithm_error_suggestion", null);
		} else if (exceptionMessage.contains("The Network Adapter could not establish the connection")) {
			// This matches the driver's network-adapter text, not an ORA code, and maps it to
			// ConnectionFailedException.
			buildAndThrowException(ex, ConnectionFailedException.class,
					"con_test_conf_oracle_invalidconfig_exception_network_error",
					exceptionOpType, "con_test_conf_oracle_invalidconfig_exception_network_suggestion", null);
		} else {
			// Unmatched test failures get the default key with no suggestion, so this handler
			// always throws.
			buildAndThrowException(ex, ConnectorException.class, "con_oracle_exception_default_error",
					exceptionOpType, null, null);
		}

	}

	/**
	 * Pre operation check.
	 *
	 * @param ex
	 *            the ex
	 * @param exceptionOpType
	 *            the exception op type
	 * @throws ConnectorException
	 *             the connector exception
	 */
	private void preOperationCheck(Exception ex, String exceptionOpType) throws ConnectorException {

		String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
		// Only failures in reaching or logging in to the database are covered. Unlike the test
		// table there is no final else, so an unmatched message returns normally and the caller's
		// next handler decides. ORA-01005, ORA-01920, ORA-01919 and ORA-01045 from the test table
		// are not checked here. The order also differs: ORA-28001 is tested after the network
		// text.
		if (exceptionMessage.contains("ORA-01017")) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_preopcheck_oracle_invalidconfig_exception_01017_error", exceptionOpType,
					"con_preopcheck_oracle_invalidconfig_exception_01017_suggestion", null);
		} else if (exceptionMessage.contains("ORA-01089") || exceptionMessage.contains("ORA-12528")) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_preopcheck_oracle_invalidconfig_exception_01089_error", exceptionOpType,
					"con_preopcheck_oracle_invalidconfig_exception_01089_suggestion", null);
		} else if (exceptionMessage.contains("ORA-12505") || exceptionMessage.contains("ORA-12514")) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_preopcheck_oracle_invalidconfig_exception_12505_error", exceptionOpType,
					"con_preopcheck_oracle_invalidconfig_exception_12505_suggestion", null);
		} else if (Util.stackToString(ex).indexOf("java.lang.ClassNotFoundException") != -1) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_preopcheck_oracle_invalidconfig_exception_ClassNotFoundException_error", exceptionOpType,
					"con_preopcheck_oracle_invalidconfig_exception_ClassNotFoundException_suggestion", null);
		} else if (exceptionMessage.contains("ORA-28000")) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					"con_preopcheck_oracle_invalidconfig_exception_28000_error",
					exceptionOpType, "con_preopcheck_oracle_invalidconfig_exception_28000_suggestion",
					null);
		} else if (exceptionMessage.contains("The Network Adapter could not establish the connection")) {
			buildAndThrowException(ex, ConnectionFailedException.class,
					"con_preopcheck_oracle_invalidconfig_exception_network_error",
					exceptionOpType, "con_preopcheck_oracle_invalidconfig_exception_network_suggestion", null);
		} else if (exceptionMessage.contains("ORA-28001")) {
			buildAndThrowException(ex, ExpiredPasswordException.class,
					"con_preopcheck_oracle_invalidconfig_exception_password_expire_error", exceptionOpType,
					"con_preopcheck_oracle_invalidconfig_exception_password_expire_suggestion", null);
		} else if (exceptionMessage.contains(ENCRYPTION_ALGORITHM)) {
			// These three branches reuse the con_test_conf suggestion keys and pass the raw
			// message as the error key, as handleTestConfigurationException does.
			buildAndThrowException(ex, InvalidConfigurationException.class,
					exceptionMessage, exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_additionalparam_error_suggestion", null);
		} else if (exceptionMessage.contains(ORA12660)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					exceptionMessage, exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_additionalparam_client_error_suggestion", null);
		} else if (exceptionMessage.contains(ORA12650)) {
			buildAndThrowException(ex, InvalidConfigurationException.class,
					exceptionMessage, exceptionOpType,
					"con_test_conf_oracle_invalidconfig_exception_additionalparam_algorithm_error_suggestion", null);
		}

	}

	/**
	 * Handle iterate objects exception.
	 *
	 * @param ex
	 *            the ex
	 * @param exceptionOpType
	 *            the exception op type
	 * @throws ConnectorException
	 *             the connector exception
	 */
	private void handleIterateObjectsException(Exception ex, String exceptionOpType) throws ConnectorException {

		String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
		// Iteration has no native identity, so null is passed and the log line omits it.
		// ORA-01045, ORA-00942 and ORA-01031 share the 01045 keys. NoSuchElementException is not
		// matched here, unlike in the provisioning table, and falls to the default.
		if (exceptionMessage.contains("ORA-01045") || exceptionMessage.contains("ORA-00942")
				|| exceptionMessage.contains("ORA-01031")) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_aggregate_oracle_insufficientPermission_exception_01045_error", exceptionOpType,
					"con_aggregate_oracle_insufficientPermission_exception_01045_suggestion", null);
		} else {
			buildAndThrowException(ex, ConnectorException.class, "con_oracle_exception_default_error",
					exceptionOpType, null, null);
		}

	}

	/**
	 * Handle provision exception.
	 *
	 * @param ex
	 *            the ex
	 * @param exceptionOpType
	 *            the exception op type
	 * @param nativeIdentity
	 *            the native identity
	 * @throws ConnectorException
	 *             the connector exception
	 */
	private void handleProvisionException(Exception ex, String exceptionOpType, String nativeIdentity)
			throws ConnectorException {

		String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
		// The first matching branch wins. For example, "ORA-01031: insufficient privileges" yields
		// InsufficientPermissionException with the con_provision keys and the caller's native
		// identity.
		if (exceptionMessage.contains("ORA-01045") || exceptionMessage.contains("NoSuchElementException")
				|| exceptionMessage.contains("ORA-00942") || exceptionMessage.contains("ORA-01031")) {
			buildAndThrowException(ex, InsufficientPermissionException.class,
					"con_provision_oracle_insufficientPermission_exception_error", exceptionOpType,
					"con_provision_oracle_insufficientPermission_exception_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-00972")) {
			buildAndThrowException(ex, InvalidResponseException.class,
					"con_create_oracle_invalidresponse_exception_ora_00972_error", exceptionOpType,
					"con_create_oracle_invalidresponse_exception_ora_00972_error_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-00922")) {
			buildAndThrowException(ex, InvalidResponseException.class,
					"con_create_oracle_invalidresponse_exception_ora_00922_error", exceptionOpType,
					"con_create_oracle_invalidresponse_exception_ora_00922_error_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-01920")) {
			buildAndThrowException(ex, ObjectAlreadyExistsException.class,
					"con_create_oracle_objectexists_exception_ora_01920_error", exceptionOpType,
					"con_create_oracle_objectexists_exception_ora_01920_error_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-00959")) {
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_create_oracle_invalid_request_exception_ora_00959_error", exceptionOpType,
					"con_create_oracle_invalid_request_exception_ora_00959_error_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-02380")) {
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_create_oracle_invalid_request_exception_ora_02380_error", exceptionOpType,
					"con_create_oracle_invalid_request_exception_ora_02380_error_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-01919")) {
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_create_oracle_objectnotfound_exception_01919_error", exceptionOpType,
					"con_create_oracle_objectnotfound_exception_01919_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-01918")) {
			buildAndThrowException(ex, ObjectNotFoundException.class,
					"con_enable_deleted_oracle_exception_ora_01918_error",
					exceptionOpType, "con_enable_deleted_oracle_exception_ora_01918_error_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-00972")) {
			buildAndThrowException(ex, ConnectorException.class,
					"con_enable_deleted_oracle_exception_ora_error",
					exceptionOpType, "con_enable_deleted_oracle_exception_ora_00972_error_suggestion", nativeIdentity);
		} else if (exceptionMessage.contains("ORA-01031")) {
			buildAndThrowException(ex, ConnectorException.class,
					"con_enable_deleted_oracle_exception_ora_error",
					exceptionOpType, "con_enable_deleted_oracle_exception_ora_01031_error_suggestion", nativeIdentity);
		} else {
			// Every unmatched message ends here, so a caller that reaches this handler never
			// returns normally.
			buildAndThrowException(ex, ConnectorException.class, "con_oracle_exception_default_error",
					exceptionOpType, null, nativeIdentity);
		}

	}

	/**
	 * Build and throw exception.
	 *
	 * @param <T>
	 *            the generic type
	 * @param rootException
	 *            the root exception
	 * @param identifiedExClassType
	 *            the identified ex class type
	 * @param errorMessageKey
	 *            the error message key
	 * @param exOperationType
	 *            the ex operation type
	 * @param suggestionMessageKey
	 *            the suggestion message key
	 * @param nativeIdentity
	 *            the native identity
	 * @throws T
	 *             the t
	 * @throws ConnectorException
	 *             the connector exception
	 */
	private <T extends ConnectorException> void buildAndThrowException(Exception rootException,
			Class<T> identifiedExClassType, String errorMessageKey, String exOperationType,
			String suggestionMessageKey, String nativeIdentity) throws T, ConnectorException {

		ConnectorException connectorEx = null;
		try {

			// T is created reflectively through Class.newInstance, so each class passed in needs
			// an accessible no-argument constructor. If creation fails, a plain ConnectorException
			// describing that failure is thrown instead, without the keys or a log entry.
			connectorEx = identifiedExClassType.newInstance();
			// The original exception becomes the cause, so its stack trace stays attached to what
			// the caller receives.
			connectorEx.initCause(rootException);

			if (errorMessageKey != null) {
				// The message arguments are [operation, original message] when an operation is
				// given, otherwise just [original message]. The original message is passed as
				// getMessage returns it, possibly null, unlike the empty string the handlers use
				// for matching. With a null errorMessageKey no detailed error is set.
				if (exOperationType != null) {
					connectorEx.setDetailedError(errorMessageKey,
							new Object[] { exOperationType, rootException.getMessage() });
				} else {
					connectorEx.setDetailedError(errorMessageKey, new Object[] { rootException.getMessage() });
				}
			}
			if (suggestionMessageKey != null) {
				// The suggestion is set with an empty argument array, and not at all when the key
				// is null, as in every default branch.
				connectorEx.setPossibleSuggestion(suggestionMessageKey, new Object[0]);
			}
		} catch (InstantiationException | IllegalAccessException objCreateEx) {
			throw new ConnectorException(
					"Failed to instantiate exception object." + objCreateEx.getMessage(), null, objCreateEx);
		}

		// The message string is built only when error-level logging is enabled. Example:
		// exOperationType "DELETE" and identity "user1" give "Error occurred in DELETE operation.
		// Native identity: user1. " followed by the new exception's message.
		if (log.isErrorEnabled()) {
			if (nativeIdentity != null) {
				log.error("Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity
						+ ". " + connectorEx.getMessage(), connectorEx);
			} else {
				// Without an identity, the word "operation" is dropped as well.
				log.error("Error occurred in " + exOperationType + ". " + connectorEx.getMessage(), connectorEx);
			}

		}

		// Every path through this method ends in a throw. That is why each handler's final else
		// leaves its caller no normal return.
		throw connectorEx;
	}

}
