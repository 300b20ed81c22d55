/*
 * Mutable holder of one login's fields, each stored by its setter and returned by its getter
 * unchanged, with no validation, so an unset field is null.
 */
package branobex.connector.msazuresql.util;

/**
 * One SQL login as the login query returns it; sidObject is the sid as the driver gives it.
 */
public class LoginAccount {
    private String name;
    private String databaseName;
    private String databaseId;
    private String serverName;
    private String principalType;
    private String principalID;
    /**
     * sid and sidObject are separate fields: setting one leaves the other as it was, so a caller
     * that fills only sidObject gets null from getSid.
     */
    private String sid;
    /**
     * Typed as Object so the value keeps whatever class it arrives in; readers must check its type
     * before casting.
     */
    private Object sidObject;
    private String typeDesc;
    /**
     * Both dates are held as text, so comparing them as strings gives date order only when both
     * use the same fixed-width pattern such as yyyy-MM-dd.
     */
    private String createDate;
    private String modifyDate;
    private String defaultDatabaseName;
    private String defaultLanguageName;
    /**
     * A String rather than a boolean, so callers compare its text, and null means it was never
     * set, not that the login is enabled.
     */
    private String isDisabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(String databaseId) {
        this.databaseId = databaseId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPrincipalType() {
        return principalType;
    }

    public void setPrincipalType(String principalType) {
        this.principalType = principalType;
    }

    public String getPrincipalID() {
        return principalID;
    }

    public void setPrincipalID(String principalID) {
        this.principalID = principalID;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Object getSidObject() {
        return sidObject;
    }

    /**
     * Stores the reference it is given, not a copy, so a mutable object changed later by the
     * caller also changes what getSidObject returns.
     */
    public void setSidObject(Object sidObject) {
        this.sidObject = sidObject;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getDefaultDatabaseName() {
        return defaultDatabaseName;
    }

    public void setDefaultDatabaseName(String defaultDatabaseName) {
        this.defaultDatabaseName = defaultDatabaseName;
    }

    public String getDefaultLanguageName() {
        return defaultLanguageName;
    }

    public void setDefaultLanguageName(String defaultLanguageName) {
        this.defaultLanguageName = defaultLanguageName;
    }

    public String getIsDisabled() {
        return isDisabled;
    }

    public void setIsDisabled(String isDisabled) {
        this.isDisabled = isDisabled;
    }
}
