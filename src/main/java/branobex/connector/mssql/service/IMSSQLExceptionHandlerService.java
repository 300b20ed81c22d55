/*
 * Sets the contract for handling an MSSQL operation's failure: the handler gets the exception, the
 * affected object's native identity and the operation type, and may throw a ConnectorException in
 * its place.
 */
package branobex.connector.mssql.service;

import branobex.connector.ConnectorException;

public interface IMSSQLExceptionHandlerService {

	void handleException(Exception ex, String nativeIdentity, ExceptionOperationTypes opType) throws ConnectorException;
		
	enum ExceptionOperationTypes{
		TESTCONNECTION("test configuration"),
		ITERATE("iterate"),
		CREATE("create"),
		MODIFY("modify"),
		DELETE("Delete"),
		DISABLE("disable"),
		ENABLE("enable"),
		UNLOCK("unlock"),
		UNKNOWN("Unknown");

		private final String exceptionOpType;
		
		ExceptionOperationTypes(String opType){
			this.exceptionOpType = opType;
		}
		
		/**
		 * Gives the label stored above, such as "test configuration" for TESTCONNECTION, rather
		 * than the constant's name.
		 */
		@Override
		public String toString() {
			return this.exceptionOpType;
		}
	}
}
