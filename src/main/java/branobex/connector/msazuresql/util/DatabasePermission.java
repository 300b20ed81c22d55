/*
 * Mutable holder for permission query rows: each field is a String that its setter stores
 * unchanged and its getter returns unchanged, with no validation, defaults or derived values, so
 * any field not set stays null. Snake-case field names carry through to the accessor names, as in
 * getMajor_id and setPermission_state_desc.
 */
package branobex.connector.msazuresql.util;

/**
 * One permission row of a database principal as the permission queries return it: who holds it
 * (dbUserName is principal@databaseId), on what securable, its name and its state.
 */
public class DatabasePermission {
    /**
     * Key that links this row to its principal; the caller builds it as principal@databaseId, so
     * one principal name in two databases gives two keys, for example reader@5 and reader@7, and
     * this class neither builds nor splits it.
     */
    private String dbUserName;
    private String principal_name;
    /**
     * These ids are kept as text, so comparing or sorting them as strings differs from numeric
     * order: "10" sorts before "9".
     */
    private String major_id;
    private String minor_id;
    private String principal_id;
    private String principal_type_desc;
    private String grantor;
    private String class_desc;
    /**
     * Each securable-name field from here to object_securable holds one column's text, and any of
     * them may be null when its setter was never called, so readers must check for null before
     * use.
     */
    private String fun_object_schema;
    private String fun_object_name;
    private String ser_object_name;
    private String database_object_name;
    private String object_or_column_name;
    private String schema_name;
    private String symmetric_key;
    private String asymmetric_key;
    private String assembly_name;
    private String database_securable;
    private String object_securable;
    /**
     * Nothing here ties the state to the name or checks either against a fixed set; both hold
     * whatever text the caller set.
     */
    private String permission_name;
    private String permission_state_desc;

    public String getDbUserName() {
        return dbUserName;
    }

    public void setDbUserName(String dbUserName) {
        this.dbUserName = dbUserName;
    }

    public void setPrincipal_name(String principal_name) {
        this.principal_name = principal_name;
    }

    /**
     * Returns the text unparsed; a caller that needs a number must parse it, and Integer.parseInt
     * throws NumberFormatException on null or on an empty string.
     */
    public String getMajor_id() {
        return major_id;
    }

    public void setMajor_id(String major_id) {
        this.major_id = major_id;
    }

    public String getMinor_id() {
        return minor_id;
    }

    public void setMinor_id(String minor_id) {
        this.minor_id = minor_id;
    }

    public String getPrincipal_id() {
        return principal_id;
    }

    public void setPrincipal_id(String principal_id) {
        this.principal_id = principal_id;
    }

    public void setPrincipal_type_desc(String principal_type_desc) {
        this.principal_type_desc = principal_type_desc;
    }

    public String getGrantor() {
        return grantor;
    }

    public void setGrantor(String grantor) {
        this.grantor = grantor;
    }

    public String getClass_desc() {
        return class_desc;
    }

    public void setClass_desc(String class_desc) {
        this.class_desc = class_desc;
    }

    public String getFun_object_schema() {
        return fun_object_schema;
    }

    public void setFun_object_schema(String fun_object_schema) {
        this.fun_object_schema = fun_object_schema;
    }

    public String getFun_object_name() {
        return fun_object_name;
    }

    public void setFun_object_name(String fun_object_name) {
        this.fun_object_name = fun_object_name;
    }

    public void setSer_object_name(String ser_object_name) {
        this.ser_object_name = ser_object_name;
    }

    public String getDatabase_object_name() {
        return database_object_name;
    }

    public void setDatabase_object_name(String database_object_name) {
        this.database_object_name = database_object_name;
    }

    public String getObject_or_column_name() {
        return object_or_column_name;
    }

    public void setObject_or_column_name(String object_or_column_name) {
        this.object_or_column_name = object_or_column_name;
    }

    public String getSchema_name() {
        return schema_name;
    }

    public void setSchema_name(String schema_name) {
        this.schema_name = schema_name;
    }

    public String getSymmetric_key() {
        return symmetric_key;
    }

    public void setSymmetric_key(String symmetric_key) {
        this.symmetric_key = symmetric_key;
    }

    public String getAsymmetric_key() {
        return asymmetric_key;
    }

    public void setAsymmetric_key(String asymmetric_key) {
        this.asymmetric_key = asymmetric_key;
    }

    public String getAssembly_name() {
        return assembly_name;
    }

    public void setAssembly_name(String assembly_name) {
        this.assembly_name = assembly_name;
    }

    public String getDatabase_securable() {
        return database_securable;
    }

    public void setDatabase_securable(String database_securable) {
        this.database_securable = database_securable;
    }

    public String getObject_securable() {
        return object_securable;
    }

    public void setObject_securable(String object_securable) {
        this.object_securable = object_securable;
    }

    public String getPermission_name() {
        return permission_name;
    }

    public void setPermission_name(String permission_name) {
        this.permission_name = permission_name;
    }

    public String getPermission_state_desc() {
        return permission_state_desc;
    }

    /**
     * Stores the value exactly as given, with no trimming or case change, so comparisons against a
     * state name depend on the spelling the caller supplied.
     */
    public void setPermission_state_desc(String permission_state_desc) {
        this.permission_state_desc = permission_state_desc;
    }
}
