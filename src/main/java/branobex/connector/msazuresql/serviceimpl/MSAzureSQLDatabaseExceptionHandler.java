/*
 * Converts exceptions raised while talking to the SQL Server driver into ConnectorException
 * subtypes that carry message and suggestion keys. handleException reduces the failure to a
 * compare string and passes it to prepareException, which picks a classifier by operation type.
 * The classifier matches the string against known codes and calls buildAndThrowException, which
 * creates, logs and throws the result. No path returns normally: every call through
 * handleException ends in a throw. The shared state is static and read-only after class loading:
 * the logger, the key constants and the transient code list.
 */
package branobex.connector.msazuresql.serviceimpl;

import com.microsoft.sqlserver.jdbc.SQLServerException;

import connector.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.msazuresql.service.IMSAzureSQLDatabaseExceptionHandlerService;

public class MSAzureSQLDatabaseExceptionHandler implements IMSAzureSQLDatabaseExceptionHandlerService{
	
	private static Log log = LogFactory.getLog(MSAzureSQLDatabaseExceptionHandler.class);
	
	/**
	 * Keys in "errorCode_sqlState" form are compared exactly with the compare string; the
	 * ClassNotFound and driver-message constants are instead searched for in the full stack trace
	 * text.
	 */
	private static final String EX_18456_S0001 = "18456_S0001";
	private static final String EX_0_08S01 = "0_08S01";
	private static final String EX_0_08001 = "0_08001";
	private static final String EX_CLASS_NOT_FOUND = "java.lang.ClassNotFoundException";
	private static final String EX_18470_S0001 = "18470_S0001";
	private static final String EX_DRIVER_NOT_CONFIGURED = "This driver is not configured for integrated authentication";
	private static final String EX_916_S0002 = "916_S0002";
	// Error codes treated as transient failures
	private static final List<String> transientErrorCodeList;

	static {		
		// Codes are stored without an SQL state and are matched as prefixes of the compare string.
		transientErrorCodeList  = new ArrayList<String>() {{
			add("926"); add("4060"); add("40197"); add("40501"); add("40613");
			add("49918"); add("49919"); add("49920"); add("4221"); add("615");
		}};
	}

	@Override
	public void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType)
			throws ConnectorException {		
		// An exception that already has a detailed error is rethrown untouched, so errors
		// classified lower in the stack are not wrapped again. A ConnectorException without one
		// falls through and gets wrapped like any other failure.
		if(ex instanceof ConnectorException) {			
			if (((ConnectorException)ex).getDetailedError() != null) {
				throw (ConnectorException) ex;
			}
		}
		// Only a driver root cause yields an "errorCode_sqlState" key; otherwise the raw message,
		// possibly null, becomes the compare string and can only match the stack-text checks or
		// the default.
		if (ExceptionUtils.getRootCause(ex) instanceof SQLServerException) 
 			prepareException(ex, nativeIdentity, opType, extractCompareString((SQLServerException)ExceptionUtils.getRootCause(ex)));		
		else
			prepareException(ex, nativeIdentity, opType, ex.getMessage());		
	}

	// Builds the "errorCode_sqlState" key used to match known failures
	public String extractCompareString(SQLServerException ex) {
		// For example, error code 4060 with state S0001 gives "4060_S0001"; a null SQL state
		// produces the text "null" after the underscore.
		return ex.getErrorCode()+"_"+ex.getSQLState();
	}
	
	public void prepareException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType, String compareString) throws ConnectorException {
		// A null operation type is mapped to UNKNOWN, avoiding a NullPointerException from
		// switching on null.
		switch(opType != null ? opType : ExceptionOperationTypes.UNKNOWN ) {
		case TESTCONNECTION:
				handleTestConfigurationException(ex, compareString);
			break;
		case ITERATE:
				handleIterateException(ex, compareString);
			break;
		// CREATE, MODIFY, DELETE and the other operations are not classified; they get the generic
		// key, and only this branch passes the native identity on for logging.
		default:
			buildAndThrowException(ex, ConnectorException.class, "mssql_default_error", null, null, nativeIdentity);				
		}
	}

	/**
	 * Checks run in order and the first match throws. The stack-text searches sit before the 18470
	 * and 916 checks, so a trace containing ClassNotFoundException wins even if the code would
	 * also match. The equals calls are on the constants, so a null compare string is tolerated.
	 */
	public void handleTestConfigurationException(Exception ex, String compareString) throws ConnectorException {
		if(EX_18456_S0001.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_18456_S0001_error", null, "test_conf_msazuresqldatabase_invalidconfig_18456_S0001_suggestion", null);			
		}else if(EX_0_08S01.equals(compareString)) {
			buildAndThrowException(ex, ConnectionFailedException.class, "test_conf_msazuresqldatabase_invalidconfig_0_08S01_error", null, "test_conf_msazuresqldatabase_invalidconfig_0_08S01_suggestion", null);			
		}else if(EX_0_08001.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_0_08001_error", null, "test_conf_msazuresqldatabase_invalidconfig_0_08001_suggestion", null);
		}else if(Util.stackToString(ex).indexOf(EX_CLASS_NOT_FOUND) != -1) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_ClassNotFoundException_error", null, "test_conf_msazuresqldatabase_invalidconfig_ClassNotFoundException_suggestion", null);			
		}else if(EX_18470_S0001.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_18470_S0001_error", null, "test_conf_msazuresqldatabase_invalidconfig_18470_S0001_suggestion", null);			
		}else if(Util.stackToString(ex).indexOf(EX_DRIVER_NOT_CONFIGURED) != -1) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_DriverNotConfigured_error", null, "test_conf_msazuresqldatabase_invalidconfig_DriverNotConfigured_suggestion", null);
		}else if(EX_916_S0002.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_916_S0002_error", null, "test_conf_msazuresqldatabase_invalidconfig_916_S0002_suggestion", null);
		}else if (transientErrorCodeList.stream().anyMatch((code)->compareString != null && compareString.startsWith(code + "_"))){
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_transient_error", null, "test_conf_msazuresqldatabase_transient_error_suggestion", null);			
		}else {
			buildAndThrowException(ex, ConnectorException.class, "mssql_default_error", null, null, null);				
		}	
	}

	/**
	 * Applies the same matching order and keys as handleTestConfigurationException, so changing
	 * one without the other makes iteration and connection tests report the same failure
	 * differently.
	 */
	public void handleIterateException(Exception ex, String compareString) throws ConnectorException {
		if(EX_18456_S0001.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_18456_S0001_error", null, "test_conf_msazuresqldatabase_invalidconfig_18456_S0001_suggestion", null);			
		}else if(EX_0_08S01.equals(compareString)) {
			buildAndThrowException(ex, ConnectionFailedException.class, "test_conf_msazuresqldatabase_invalidconfig_0_08S01_error", null, "test_conf_msazuresqldatabase_invalidconfig_0_08S01_suggestion", null);			
		}else if(EX_0_08001.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_0_08001_error", null, "test_conf_msazuresqldatabase_invalidconfig_0_08001_suggestion", null);
		}else if(Util.stackToString(ex).indexOf(EX_CLASS_NOT_FOUND) != -1) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_ClassNotFoundException_error", null, "test_conf_msazuresqldatabase_invalidconfig_ClassNotFoundException_suggestion", null);			
		}else if(EX_18470_S0001.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_18470_S0001_error", null, "test_conf_msazuresqldatabase_invalidconfig_18470_S0001_suggestion", null);			
		}else if(Util.stackToString(ex).indexOf(EX_DRIVER_NOT_CONFIGURED) != -1) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_DriverNotConfigured_error", null, "test_conf_msazuresqldatabase_invalidconfig_DriverNotConfigured_suggestion", null);
		}else if(EX_916_S0002.equals(compareString)) {
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_invalidconfig_916_S0002_error", null, "test_conf_msazuresqldatabase_invalidconfig_916_S0002_suggestion", null);
		}else if (transientErrorCodeList.stream().anyMatch((code)->compareString != null && compareString.startsWith(code + "_"))){
			buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_msazuresqldatabase_transient_error", null, "test_conf_msazuresqldatabase_transient_error_suggestion", null);		
		}else {
			buildAndThrowException(ex, ConnectorException.class, "mssql_default_error", null, null, null);				
		}	
	}

	/**
	 * Always ends by throwing, never by returning. The type parameter lets callers declare the
	 * specific exception class they pass. That class needs an accessible no-argument constructor,
	 * because it is created reflectively.
	 */
	public <T extends ConnectorException> void buildAndThrowException(Exception rootException,
			Class<T> identifiedExClassType, String errorMessageKey, String exOperationType,
			String suggestionMessageKey, String nativeIdentity) throws T, ConnectorException {		
		ConnectorException connectorEx = null;
		
		try {				
			connectorEx = identifiedExClassType.newInstance();
			// Because the no-argument constructor leaves the cause unset, initCause can attach the
			// original exception here.
			connectorEx.initCause(rootException);				
			
			if(errorMessageKey != null) {
				if(exOperationType != null) {
					// With an operation type, the message arguments are the type followed by the
					// original message; without one, only the message is passed.
					connectorEx.setDetailedError(errorMessageKey, new Object[] {exOperationType, rootException.getMessage()});	
				}else {
					connectorEx.setDetailedError(errorMessageKey, new Object[] {rootException.getMessage()});
				}
			}
			if(suggestionMessageKey != null) {
				// Suggestion keys take no arguments, hence the empty array.
				connectorEx.setPossibleSuggestion(suggestionMessageKey, new Object[]{});
			}
		} catch (InstantiationException | IllegalAccessException objCreateEx) {
			// If creating the exception fails, a plain ConnectorException without message keys is
			// thrown instead, and the logging below is skipped.
			throw new ConnectorException("Failed to instantiate exception object."+ objCreateEx.getMessage(), null, objCreateEx);
		}
		
		if (log.isErrorEnabled()){
			// The native identity is logged only when present; the message and cause come from the
			// built exception.
			if(nativeIdentity != null) {
				log.error("MSAzureSQLDatabaseExceptionHandler@buildAndThrowException Error occurred in "+exOperationType+" operation. Native identity: "+nativeIdentity+". message = " +  
						connectorEx.getMessage() + ", cause = " + connectorEx.getCause());
			}else {
				log.error("MSAzureSQLDatabaseExceptionHandler@buildAndThrowException Error occurred in "+exOperationType+". message = " +
						connectorEx.getMessage() + ", cause = " + connectorEx.getCause());
			}
		}
		throw connectorEx;
	}
}
