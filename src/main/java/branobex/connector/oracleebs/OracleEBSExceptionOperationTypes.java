/*
 * Lists the connector operations that exception handling can tell apart, each paired with a
 * readable label that toString returns and that the handler puts into error messages and log
 * lines.
 */
package branobex.connector.oracleebs;

public enum OracleEBSExceptionOperationTypes {

	TESTCONNECTION("Test configuration"), ITERATE("Aggregation"), 
	CREATE("Create"), MODIFY("Modify"), DELETE("Delete"),
	DISABLE("Disable"), ENABLE("Enable"), UNLOCK("Unlock"), UNKNOWN("Unknown"),GET("Get"),PROVISION("Provisioning"),
	ARMEXTRACT("ARM Extract"),SECURITYEXTRACT("Security Extract"),UTILIZATIONEXTRACT("Utilization Extract");

	private final String exceptionOpType;

	OracleEBSExceptionOperationTypes(String operation) {
		this.exceptionOpType = operation;
	}

	/**
	 * Returns the label rather than the constant name, so TESTCONNECTION prints as "Test
	 * configuration".
	 */
	@Override
	public String toString() {
		return exceptionOpType;
	}

}
