/*
 * Gives each connector operation a lower-case label that toString returns; the exception handler
 * switches on the constant and uses the label in log text and as the first detailed-error
 * argument.
 */
package branobex.connector.oraclehrms;

public enum OracleHRMSExceptionOperationTypes {

    TESTCONNECTION("test configuration"),
    ITERATE("iterate"),
    CREATE("create"),
    MODIFY("modify"),
    DELETE("delete"),
    DISABLE("disable"),
    ENABLE("enable"),
    UNLOCK("unlock"),
    UNKNOWN("unknown"),
    GET("get"),
    PROVISION("provision");


    private final String exceptionOpType;

    OracleHRMSExceptionOperationTypes(String exOpType) {
        this.exceptionOpType = exOpType;
    }

    @Override
    public String toString() {
        // Returns the label rather than the constant name, e.g. TESTCONNECTION gives "test
        // configuration".
        return this.exceptionOpType;
    }
}
