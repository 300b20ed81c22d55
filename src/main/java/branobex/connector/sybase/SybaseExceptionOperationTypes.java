package branobex.connector.sybase;

/**
 * Operation types in which Sybase exceptions are handled, like iterate or get object.
 */
public enum SybaseExceptionOperationTypes {
    /**
     * The constructor argument is the display text that toString returns, such as "test
     * configuration" for TESTCONNECTION.
     */
    TESTCONNECTION("test configuration"),
    ITERATE("iterate"),
    GET_OBJECT("getObject"),
    CREATE("create"),
    MODIFY("modify"),
    DELETE("delete"),
    DISABLE("disable"),
    ENABLE("enable"),
    UNLOCK("unlock"),
    UNKNOWN("unknown");

    /** Display name of the operation type */
    private final String exceptionOpType;

    /**
     * Constructor.
     *
     * @param opTypeName Operation name
     */
    SybaseExceptionOperationTypes(String opTypeName) {
        this.exceptionOpType=opTypeName;
    }

    /**
     * String concatenation shows the display name, while valueOf still expects the constant name.
     */
    @Override
    public String toString() {
        return this.exceptionOpType;
    }
}
