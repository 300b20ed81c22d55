/*
 * Names the operation during which a failure happened, for the exception handler. Each constant
 * holds a readable label that toString returns, so text built from a constant reads "get object"
 * rather than GETOBJECT.
 */
package branobex.connector.oracledb;

/**
 * Operation types passed to {@link ExceptionHandlerService}.
 */
public enum ExceptionOperationTypes {

    TESTCONNECTION("test configuration"),
    ITERATE("iterate"),
    GETOBJECT("get object"),
    CREATE("create"),
    MODIFY("modify"),
    DELETE("Delete"),
    DISABLE("disable"),
    ENABLE("enable"),
    UNLOCK("unlock"),
    UNKNOWN("Unknown");

    private final String exceptionOpType;

    /**
     * Constructor.
     *
     * @param operation
     *            Operation.
     */
    ExceptionOperationTypes(String operation) {
        this.exceptionOpType = operation;
    }

    /**
     * Replaces the enum name with the stored label; code matching on the names must use name().
     */
    @Override
    public String toString() {
        return this.exceptionOpType;
    }
}
