package branobex.connector.saphana.serviceimpl;

import connector.common.logging.ConnectorLogger;

import branobex.connector.AuthenticationFailedException;
import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.saphana.service.SAPHANAExceptionHandlerService;

/**
 * SAPHANAExceptionHandlerServiceImpl.java
 * 
 * This class is used to handle exception.
 *
 */
@connector.common.annotation.Traceable
public class SAPHANAExceptionHandlerServiceImpl implements SAPHANAExceptionHandlerService {

	/** Logger instance **/
	private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAExceptionHandlerServiceImpl.class);

	/**
	 * @see branobex.connector.saphana.service.SAPHANAExceptionHandlerService#handleSAPHANAException(java.lang.Exception, java.lang.String, branobex.connector.saphana.service.SAPHANAExceptionHandlerService.ExceptionOperationTypes)
	 */
	@Override
	public void handleSAPHANAException(final Exception ex, final String nativeIdentity, final ExceptionOperationTypes opType)
			throws ConnectorException {

		// opType must not be null, because a switch on a null enum throws NullPointerException
		// before any handling runs.
		switch (opType) {

		// Handle connection configuration exceptions
		case GETCONNECTION:
			handleConnectionConfigurationException(ex);
			break;

		// Every operation type other than GETCONNECTION gets the generic error key, with no
		// suggestion and no specific exception subtype.
		default:
			buildAndThrowException(ex, ConnectorException.class, "con_saphana_exception_default_error", opType.toString(), null, nativeIdentity);
			break;
		}
	}

	/**
	 * This method is used to handle connection exception.
	 * 
	 * @param ex Exception occurred
	 * @throws ConnectorException
	 */
	private void handleConnectionConfigurationException(final Exception ex) throws ConnectorException {

		// A null message is taken as empty, because contains is called on it directly below.
		final String exceptionMessage = ex.getMessage() != null ? ex.getMessage() : "";
 
		// Checks run in order and the first match wins. Error code [10] is the server's
		// authentication failure.
		if (exceptionMessage.contains("[10]")) {
			buildAndThrowException(ex, AuthenticationFailedException.class, exceptionMessage, null,
					"con_test_conf_saphana_invalidconfig_exception_suggestion", null);
		} else if (exceptionMessage.contains("SQLException: No suitable driver")) {
			buildAndThrowException(ex, InvalidConfigurationException.class, exceptionMessage, null,
					"con_test_conf_saphana_nosuitabledriverfound_exception_suggestion", null);
		} else if (exceptionMessage.contains("ClassNotFoundException: com.sap.db.jdbc.Driver") || ex.getCause() instanceof ClassNotFoundException) {
			buildAndThrowException(ex, InvalidConfigurationException.class, exceptionMessage, null,
					"con_test_conf_saphana_missingngdbcjar_exception_suggestion", null);
		} else if (exceptionMessage.contains("[Unknown host") || exceptionMessage.contains("-709")) {
			buildAndThrowException(ex, ConnectionFailedException.class, exceptionMessage, null,
					"con_test_conf_saphana_incorrecthost_exception_suggestion", null);
      } else if (exceptionMessage.contains("[Connection refused:") || exceptionMessage.contains("-813")) {
                buildAndThrowException(ex, ConnectionFailedException.class, exceptionMessage, null, "con_test_conf_saphana_managesystemdown_exception_suggestion", null);
      } else if (exceptionMessage.contains("[4321]: only secure connections are allowed")) {
			buildAndThrowException(ex, ConnectionFailedException.class, exceptionMessage, null,
					"con_test_conf_saphana_ssl_url_exception_suggestion", null);
      } else if (exceptionMessage.contains("PKIX path building failed: sun.security.provider.certpath.SunCertPathBuilderException: unable to find valid certification path to requested target")) {
              buildAndThrowException(ex, ConnectionFailedException.class, exceptionMessage, null,
      				"con_test_conf_saphana_ssl_certificate_exception_suggestion", null);
		} else {
			// For an unrecognised message, the fallback uses the generic key and passes no
			// suggestion and no native identity.
			buildAndThrowException(ex, ConnectorException.class, "con_saphana_exception_default_error", null, null, null);
		}
	}

	/**
	 * This method is used to prepare connector exception with arguments and throw it.
	 * 
	 * @param rootException Exception Root exception caught
	 * @param identifiedExClassType Class Type of exception class which needs to be instantiated
	 * @param errorMessageKey String Error message key for identified exception type
	 * @param exOperationType String Exception occurred while operation.
	 * @param suggestionMessageKey String Suggestion message key for identified exception type
	 * @param nativeIdentity String Native identity of object in which exception occurred
	 */
	private <T extends ConnectorException> void buildAndThrowException(final Exception rootException, final Class<T> identifiedExClassType, final String errorMessageKey,
	        final String exOperationType, final String suggestionMessageKey, final String nativeIdentity) throws T, ConnectorException {

		// Initialised to null so the variable is in scope after the try. If construction fails, a
		// plain ConnectorException is thrown instead.
		T exception = null;

		try {
			// Creating instance with reflection based on passed exception class type
			exception = identifiedExClassType.newInstance();
			// Initializing cause for class T
			exception.initCause(rootException);

			if (errorMessageKey != null) {
				if (exOperationType != null) {
					// The argument order is operation first, then the root message. Without an
					// operation, the root message is the only argument.
					exception.setDetailedError(errorMessageKey, new Object[] { exOperationType, rootException.getMessage() });
				} else {
					exception.setDetailedError(errorMessageKey, new Object[] { rootException.getMessage() });
				}
			}

			if (suggestionMessageKey != null) {

				// Setting suggestion message for the exception T
				exception.setPossibleSuggestion(suggestionMessageKey, new Object[] {});
			}

		} catch (final InstantiationException | IllegalAccessException objCreateEx) {

			// In case of instantiation errors, throwing generic connector exception with root cause as original exception
			throw new ConnectorException("Failed to instantiate exception object." + objCreateEx.getMessage(), null, objCreateEx);
		}

		// This is a final copy for the lambdas, since exception is assigned twice and is not
		// effectively final.
		final String errorToLog = exception.getMessage();

		// Log the error message
		if (nativeIdentity != null) {
			log.error(() -> "Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity + ". " + errorToLog, exception);
		} else {
			log.error(() -> "Error occurred in " + exOperationType + ". " + errorToLog, exception);
		}

		// This method never returns normally. Every path throws.
		throw exception;
	}
}
