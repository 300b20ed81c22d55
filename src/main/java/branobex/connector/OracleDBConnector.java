/*
 * Reads Oracle users from DBA_USERS and roles from DBA_ROLES into resource objects, and turns
 * provisioning plans into CREATE, ALTER, DROP, GRANT and REVOKE statements. fetchObjectSQL or
 * iterateObjectsSQL builds the SELECT, and buildObject adds table, system and password-file
 * privileges and granted roles. OracleObjectIterator binds the last name read, kept in
 * _finalObjectName, to 'name > ?' for each next page. provision passes each request through
 * handleObjectRequest to the matching operation method. Check helpers append problems to
 * _errorString, which provision reads to fail a request, and enable or disable set _operationName
 * for modifyUser.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.oracledb.ExceptionHandlerService;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * Connector for Oracle databases, built on top of JDBCConnector.
 * The class <code>OracleDBConnector</code> is a branobex.connector.JDBCConnector
 * for Oracle database resources in IIQ.
 * Oracle flavour of the JDBC connector that turns account and role requests into CREATE, REVOKE
 * and grant calls, checking each name before it is placed in SQL text.
 * Builds Oracle user and entitlement DDL as text. Every value placed inside double quotes is first
 * checked by requireNoDoubleQuote.
 */
@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class OracleDBConnector extends JDBCConnector {
    private static Log log = LogFactory.getLog(OracleDBConnector.class);

    // Only ACCOUNT is compared against request types. ACCOUNT.toString() gives "ACCOUNT", which
    // getObject and iterateObjects match against the requested type with equalsIgnoreCase before
    // they load the custom attribute list, so "account" matches.
    enum ObjectType { UNKNOWN, ACCOUNT, GROUP};
    // Returned by getConnectorType. The field is static but not final, so an assignment anywhere
    // in the process changes the type reported by every instance.
    public static String TYPE = "Oracle";

    // Privilege views read while objects are built. USER_PRIV_TABLE feeds getObjectPrivilegesSQL
    // for accounts and groups alike. USER_COL_PRIV_TABLE and ROLE_PRIV_TABLE are the defaults in
    // getColumnPrivilegesSQL, and OBJECT_ROLE_TABLE is the view queried by rolesSQL.
    public static String USER_PRIV_TABLE = "SYS.DBA_TAB_PRIVS";
    public static String ROLE_PRIV_TABLE = "SYS.ROLE_TAB_PRIVS";
    public static String USER_COL_PRIV_TABLE = "SYS.DBA_COL_PRIVS";
    public static String OBJECT_ROLE_TABLE = "SYS.DBA_ROLE_PRIVS";

    private static final String DBA_SYS_PRIVS = "SYS.DBA_SYS_PRIVS";
    // ROLES is the multi-valued entitlement attribute. buildAttributes skips it as a column,
    // addObjectRoles fills it, and discoverSchema uses it as the account group attribute.
    public static final String ATTR_ROLES = "ROLES";
    private static final String ATTR_ADMIN_OPTION = "ADMIN_OPTION";
    private static final String ATTR_GRANTED_ROLE = "GRANTED_ROLE";

    private static final String ATTR_SCHEMA_NAME = "OWNER";
    private static final String ATTR_TABLE_NAME = "TABLE_NAME";
    private static final String ATTR_COLUMN_NAME = "COLUMN_NAME";
    private static final String ATTR_PRIVILEGE = "PRIVILEGE";
    private static final String ATTR_GRANTEE = "GRANTEE";
    private static final String ATTR_USERNAME = "USERNAME";
    private static final String ATTR_USERID = "USER_ID";
    private static final String ATTR_PROFILE = "PROFILE";
    private static final String ATTR_ROLE = "ROLE";
    private static final String ATTR_ACCOUNT_STATUS = "ACCOUNT_STATUS";
    private static final String ATTR_DEFAULT_SPACE = "DEFAULT_TABLESPACE";
    private static final String ATTR_PASS_REQUIRED = "PASSWORD_REQUIRED";
    // SYSTEM_PRIVILEGES values carry the admin option as a text suffix, for example "CREATE TABLE
    // (ADMIN_OPTION ='NO')". addSysPrivsAdminOption, addSysPrivsNoAdminOptin and removeSysprivs
    // cut that suffix apart again.
    private static final String ATTR_SYSTEM_PRIVS = "SYSTEM_PRIVILEGES";

    private static final String ATTR_LAST_LOGIN = "LAST_LOGIN";

    // Boolean application attribute read by delete on every request; when it is true, DROP USER
    // gets the CASCADE keyword appended.
    public static final String DEL_USER_ON_CASCADE = "deleteUserOnCascade";

    // Integer application attribute read by iterateObjects as the page size passed to setMaxRows;
    // getDefaultAttributes offers 1000 as its default.
    public static final String CHUNK_SIZE_TO_FETCH = "chunkToFetch";

    private static final String USERS_TABLE = "DBA_USERS";
    private static final String ROLES_TABLE = "DBA_ROLES";

    public static final String CONFIG_USER_TABLE = "userTable";
    public static final String CONFIG_ROLE_TABLE = "roleTable";

    // SYSDBA, SYSOPER and SYSASM name the password-file columns read by populateAdminprivileges.
    // The first two are also the entries addAdminPrivsNoAdminOptin takes out of a system privilege
    // list. The methods compare literals with the same text.
    public static final String SYSDBA = "SYSDBA";
    public static final String SYSOPER = "SYSOPER";
    public static final String SYSASM = "SYSASM";
    // PASSWORD, EXTERNAL and GLOBAL are the AUTHENTICATION_TYPE values that createUser, createRole
    // and modifyRole accept; NONE is accepted by modifyRole only. The methods use literals with
    // the same text.
    public static final String GLOBAL = "GLOBAL";
    public static final String EXTERNAL = "EXTERNAL";
    public static final String PASSWORD = "PASSWORD";
    public static final String NONE = "NONE";
    // Key under which handleAttributeRequestGroup stores the requested role password in the map
    // that createRole and modifyRole read.
    public static final String PASSWORD_VALUE = "PASSWORD_VALUE";
    // Same text as the query in addAdminPrivileges: one password-file row per user, matched by the
    // exact user name.
    public static final String ADMIN_PRIVILEGE_QUERY = "select * from V$PWFILE_USERS where USERNAME=?";

    // Key of a list attribute that getConnection passes to updateConnectionMapWithProperties when
    // the list is not empty.
    public static final String ARG_CON_PROPERTIES = "additionalConnProperties";

    // Same text as the query in validateRightsBeforeRevoke. Joining OWNER and TABLE_NAME with a
    // dot lets one parameter hold a target in the OWNER.TABLE form that addDirectPrivileges
    // produces, for example HR.EMP.
    public static final String PRIVILEDGE_CHECK_QUERY = "select * from SYS.DBA_TAB_PRIVS where GRANTEE = ? and  OWNER || '.' || TABLE_NAME=? AND PRIVILEGE = ?";
    // These four queries match the literals in checkForTableSpace, checkForProfileExist and
    // checkForNativeIdentityExist. Each binds one name and only tests whether a row comes back.
    public static final String TABLESPACE_NAME_CHECK_QUERY = "SELECT TABLESPACE_NAME FROM DBA_TABLESPACES WHERE TABLESPACE_NAME = ?";
    public static final String PROFILE_CHECK_QUERY = "SELECT DISTINCT PROFILE FROM DBA_PROFILES WHERE PROFILE = ?";
    public static final String USERNAME_CHECK_QUERY = "SELECT USERNAME NAME FROM DBA_USERS where USERNAME = ?";
    public static final String ROLE_CHECK_QUERY = "SELECT ROLE NAME FROM DBA_ROLES WHERE ROLE = ?";

    // Target-to-rights map for the object being built. buildObject replaces it with an empty map
    // before addDirectPermissions, addDirectPrivileges appends to it, and mapToPermList turns it
    // into Permission entries. addDirectPermissionsOnColumns also writes here, so the map must be
    // set before either method runs.
    Map<String, List<String>> pMap = null;
    /**
     * These hold the attribute names that requests are matched against, ignoring case; while a
     * field is null its attribute never matches, because equalsIgnoreCase(null) is false.
     * DEFAULT_TABLESPACE also holds the result-column label read by fetchDefaultTablespaceValue.
     */
    public String DEFAULT_TABLESPACE = "DEFAULT_TABLESPACE";
    public String TEMP_TABLESPACE = "TEMPORARY_TABLESPACE";
    public String AUTHENTICATION_TYPE = "AUTHENTICATION_TYPE";
    // Request attribute names for the tablespace quotas. handleAttributeRequestAccount compares
    // them with equalsIgnoreCase, so quota_sizeDefTableSpace and QUOTA_SIZEDEFTABLESPACE both
    // match.
    public String QUOTA_SIZE_TEMP_TABLE = "quota_sizeTempTableSpace";
    public String QUOTA_SIZE_DEF_TABLE = "quota_sizeDefTableSpace";
    public String PASSWORD_EXP = "PASSWORD_EXP";
    public String EXTERNAL_NAME = "EXTERNAL_NAME";

    // Key of the last USERNAME or ROLE read during iteration, bound to the 'name > ?' placeholder
    // of each page query. Under a binary sort order the initial single space compares lower than a
    // name starting with a letter, digit, underscore or dollar sign, so the first page starts at
    // the lowest name.
    private String _finalObjectName = " "; // To set the object name
    // Error text collected by the check and format helpers instead of throwing. provision resets
    // it at the start of each call. After a request completes without an exception, provision
    // marks that request failed when the text is not empty.
    private String _errorString = "";
    // Iterator returned by the last iterateObjects call. It keeps that call's statement, result
    // set and connection open until it is closed.
    JDBCObjectIterator iterator = null;
    // Set when a page query returns no rows. iterateObjects sets it for the first page and
    // IterateNextPage for later ones, and hasNext returns false once a freshly fetched page leaves
    // it true.
    public boolean _no_rows_now = false;
    // Captured once in the constructor, so a logger level changed later does not change which
    // enterFunction, exitFunction and guarded debug calls run; some calls check log.isDebugEnabled
    // directly instead.
    private boolean bLogEnabled = false;
    // enable and disable set this to "enable" or "disable", and handleObjectRequest resets it for
    // every request. When it holds one of those values, handleAttributeRequestAccount calls
    // modifyUser, and modifyUser adds ACCOUNT UNLOCK or ACCOUNT LOCK.
    private String _operationName = "notEnableDisable";
    // True while iterating and false for getObject. buildObject reads it when the identity column
    // is null. During iteration it throws customOracleException, which buildObject catches and
    // turns into a null return; a single fetch gets ConnectorException.
    private boolean _isMulti = false;
    public static String _target = null;

    // Collecting the custom attribute entries
    public List<String> iiqCustomAttributeList = null;

    private ObjectType _currObjType = ObjectType.UNKNOWN;
    // Operation type passed to the exception handler. testConfiguration, iterateObjects and the
    // Create, Disable and Enable branches set it; the Modify and Delete branches do not. Their
    // failures in provision are therefore reported with the value left by an earlier call.
    private ExceptionOperationTypes _currOpType = ExceptionOperationTypes.UNKNOWN;
    // Makes getObject and iterateObjects load the custom attribute list only the first time an
    // account is read on this instance.
    private boolean customMetaDataVisted = false;
    //constant for oracle exception handling
    private String suppressPermissionError;
    // Oracle error code that checkPermissionFlagAndExcpetion searches for in exception messages.
    private String ORA_TABLE_NOTEXIST="ORA-00942";
    // Boolean application attribute. When it is true, checkPermissionFlagAndExcpetion rethrows the
    // missing-view error instead of recording a warning.
    private String ENFORCE_REQUIRED_PERMISSION = "enforceRequiredPermission";

    // Receives caught exceptions together with the object identity and an ExceptionOperationTypes
    // value. getObject, iterateObjects, provision and the provisioning methods route their
    // failures through it.
    private ExceptionHandlerService _exceptionHandlerService;

    public OracleDBConnector(Application app) {
        super(app);
        // Initialise variables
        _exceptionHandlerService = new ExceptionHandlerService();
        if(log.isDebugEnabled()) {
            bLogEnabled = true;
        }

    }

    @Override
    public String getConnectorType() {
        return TYPE;
    }

    // Fetches one object. It connects through doConnection, builds a SELECT with fetchObjectSQL,
    // binds identity to its single placeholder and passes the first row to buildObject. No row
    // raises ObjectNotFoundException inside the try; that and other failures go to the exception
    // handler with GETOBJECT, so what the caller sees depends on that handler. A
    // customOracleException is logged, and the method returns null.
    @Override
    public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
            throws SchemaNotDefinedException,
            ObjectNotFoundException,
            ConnectionFailedException,
            ConnectorException {
        Schema schema = getSchema(objectType);
        // Marks a single fetch, so buildObject throws ConnectorException rather than returning
        // null when the identity column is null.
        _isMulti = false;
        ResourceObject object = null;

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        String objName = null;

        int count = 1;
        try {
            // Custom attributes must be known before fetchObjectSQL builds the column list.
            // Otherwise buildColumnNames would report them as columns that do not exist.
            if(objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
                _currObjType = ObjectType.ACCOUNT;
                if(!customMetaDataVisted) {
                    getCustomConfigParameter();
                    customMetaDataVisted = true;
                }
            }
            connection = doConnection(schema);
            String sql = fetchObjectSQL(schema, identity, options, connection);


            if (log.isDebugEnabled()) {
                log.debug("SQL statement[" + sql + "].");
            }
            statement = getStatement(connection, sql);
            // The SELECT ends in 'identityAttribute=?', its only placeholder, so the identity is
            // bound at index 1.
            statement.setString(count, identity);

            result = executeStatement(statement, true);

            if (!result.next()) {
                throw new ObjectNotFoundException(new StringBuilder().append("Object not found:").append(identity).toString());
            }

            object = buildObject(connection, schema, result, options);
        } catch (SQLException e) {

            writeExceptionInLog(e);
            _exceptionHandlerService.handleOracleDBException(e, identity, ExceptionOperationTypes.GETOBJECT);

        } catch (GeneralException e) {
            writeExceptionInLog(e);
            _exceptionHandlerService.handleOracleDBException(e, identity, ExceptionOperationTypes.GETOBJECT);
        } catch (customOracleException e) {
            // Exception is consumed in case of a missing object.
            if(bLogEnabled) {
                log.debug("Exception " + e.getMessage() +
                        "  This exception is consumed , as the object if not exist on server, even then the iteration should complete without exception" );
            }
        } catch (Exception e) {

            writeExceptionInLog(e);
            _exceptionHandlerService.handleOracleDBException(e, identity, ExceptionOperationTypes.GETOBJECT);
        } finally {
            closeResult(result);
            closeStatement(statement);
            closeConnection(connection);

            result = null;
            statement = null;
            connection = null;
        }
        return object;
    }

    // Builds a schema from the live view. Every column of DBA_USERS or DBA_ROLES becomes a string
    // attribute, PROFILE is marked managed, and ROLES and SYSTEM_PRIVILEGES are added as
    // multi-valued managed entitlements. Any failure becomes ConnectorException carrying the SQL
    // text.
    @Override
    public Schema discoverSchema(String objectType, Map<String, Object> options)
            throws ConnectorException
    {
        Schema mockedUpSchema = new Schema(objectType, objectType);
        Connection connection = null;
        Schema discoveredSchema = null;
        String sql = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        List attrDefList = new ArrayList();

        try {
            // isGroup decides which view is read, using the placeholder schema whose object type
            // is the requested one.
            if (isGroup(mockedUpSchema)) {
                sql = "select * from DBA_ROLES";
            } else {
                sql = "select * from DBA_USERS";
            }
            connection = getConnection(mockedUpSchema, options);
            statement = getStatement(connection, sql);
            result = executeStatement(statement, true);

            // Only the result set's column names are used; the rows are not read.
            List columnNames = getColumnNames(result);

            for (int i = 0; i < columnNames.size(); i++) {
                String columnName = (String)columnNames.get(i);
                AttributeDefinition attrdef = new AttributeDefinition(columnName, "string");

                if (columnName.equals(ATTR_PROFILE)) {
                    attrdef.setManaged(true);
                }
                attrDefList.add(attrdef);
            }

            // The object type is compared exactly here, so a value such as "Account" builds no
            // schema and the method returns null.
            if (objectType.equals("account")) {
                AttributeDefinition attrD = new AttributeDefinition(ATTR_ROLES, "string");
                attrD.setManaged(true);
                attrD.setMultiValued(true);
                attrD.setEntitlement(true);
                attrDefList.add(attrD);

                //SYSTEM_PRIV
                AttributeDefinition attrSP = new AttributeDefinition(ATTR_SYSTEM_PRIVS, "string");
                attrSP.setManaged(true);
                attrSP.setMultiValued(true);
                attrSP.setEntitlement(true);
                attrDefList.add(attrSP);

                discoveredSchema = new Schema("account", "DBA_USERS", attrDefList);
                discoveredSchema.setIdentityAttribute("USERNAME");
                discoveredSchema.setNativeObjectType("DBA_USERS");
                // Links the ROLES values of accounts to objects of the "group" schema.
                discoveredSchema.setGroupAttribute(ATTR_ROLES, "group");

            }

            if (objectType.equals("group")) {
                AttributeDefinition attrD = new AttributeDefinition(ATTR_ROLES, "string");
                attrD.setManaged(true);
                attrD.setMultiValued(true);
                attrD.setEntitlement(true);
                attrDefList.add(attrD);

                //SYSTEM_PRIV
                AttributeDefinition attrSP = new AttributeDefinition(ATTR_SYSTEM_PRIVS, "string");
                attrSP.setManaged(true);
                attrSP.setMultiValued(true);
                attrSP.setEntitlement(true);
                attrDefList.add(attrSP);

                discoveredSchema = new Schema("group", "DBA_ROLES", attrDefList);
                // Groups are keyed by the ROLE column and get no group attribute of their own.
                discoveredSchema.setIdentityAttribute("ROLE");
                discoveredSchema.setNativeObjectType("DBA_ROLES");
            }

        }
        catch (Exception e)
        {
            throw new ConnectorException("Error while trying to discover the columns. SQL[" + sql + "]" + e.toString());
        }
        finally {
            closeResult(result);
            closeStatement(statement);
            closeConnection(connection);

            connection = null;
            statement = null;
            result = null;
        }
        return discoveredSchema;
    }
   
   
    // Read by OracleObjectIterator.next, which puts the current operation into its error message.
    public ExceptionOperationTypes get_currOpType() {
        return _currOpType;
    }


    // Joins every BANNER row of V$VERSION into one string and logs it at debug level. A failure is
    // logged and rethrown as ConnectorException, and the statement and result are closed either
    // way.
    @SuppressAjWarnings({"adviceDidNotMatch"})
    private void getOracleVersion(Connection dbConnection) throws ConnectorException {
        PreparedStatement preparedStatement = null;
        ResultSet dbVersionDetailsResult = null;
        StringBuffer versionText = new StringBuffer();
        String dbVersionDetailsQuery = "SELECT BANNER FROM V$VERSION";
        try {
            preparedStatement = getStatement(dbConnection, dbVersionDetailsQuery);
            dbVersionDetailsResult = executeStatement(preparedStatement, true);
            while (dbVersionDetailsResult.next()) {
                versionText.append(dbVersionDetailsResult.getString("BANNER"));
            }
            if (log.isDebugEnabled()) {
                log.debug("Oracle database version details : " + versionText);
            }

        } catch (final Exception exception) {
            writeExceptionInLog(exception);
            throw new ConnectorException(exception);
        } finally {
            JDBCUtil.closeStatement(preparedStatement);
            JDBCUtil.closeResult(dbVersionDetailsResult);
        }
    }

    // Asks JDBC metadata whether tableName has a column named columnName. Catalog and schema are
    // null, so a same-named table in any schema counts. Both names are patterns, in which
    // underscore and percent act as wildcards.
    @SuppressAjWarnings({"adviceDidNotMatch"})
    private boolean checkIfColumnPresent(final Connection dbConnection, final String columnName, final String tableName) throws ConnectorException {
        ResultSet columnCheckResult = null;
        boolean schemaAttributeExists = false;
        try {
            columnCheckResult = dbConnection.getMetaData().getColumns(null, null, tableName, columnName);
            if (columnCheckResult.next()) {
                schemaAttributeExists = true;
                if (log.isDebugEnabled()) {
                    log.debug("Column " + columnName + " exists in Oracle Database");
                }
            }
        } catch (final Exception exception) {
            writeExceptionInLog(exception);
            throw new ConnectorException(exception);
        } finally {
            JDBCUtil.closeResult(columnCheckResult);
        }
        return schemaAttributeExists;
    }

    // Checks only that a connection can be opened with the account schema settings; no statement
    // is run. The connection is closed in finally, and any failure goes to the exception handler
    // as TESTCONNECTION.
    @SuppressAjWarnings({"adviceDidNotMatch"})
    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {
        String appName = this.getApplication().getName();
        String appType = this.getApplication().getType();
        LoggerUtil.setApplication(appName);
        LoggerUtil.setAppType(appType);
        LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
        _currOpType = ExceptionOperationTypes.TESTCONNECTION;

        Connection con = null;
        PreparedStatement pst = null;
        ResultSet results = null;

        // Connection testing
        try {
            Schema schema = getSchema("account");
            con = this.doConnection(schema);
        } catch (Exception e) {
            _exceptionHandlerService.handleOracleDBException(e, null, _currOpType);
        } finally {
            closeResult(results);
            closeStatement(pst);
            closeConnection(con);

            results = null;
            pst = null;
        }
    }

    // Opens a connection for the schema, taking the user from the "user" application attribute or
    // else from the schema's required config. If Oracle rejects the login with ORA-01017, the
    // attempt is repeated once with the name in double quotes. A user created as "app_admin" fails
    // the first try, because Oracle upper-cases unquoted names, and succeeds on the second. Any
    // other ConnectorException is rethrown at once.
    @SuppressAjWarnings({"adviceDidNotMatch"})
    private Connection doConnection(Schema schema) throws ConnectorException {
        Connection connection = null;
        boolean gotConn;
        gotConn = false;
        String userName = (String) this.getStringAttribute("user");
        Map options = new HashMap();
        try {
            if (Util.isNullOrEmpty(userName)) {
                userName = (String) getRequiredSchemaConfig(schema, "user");
            } else {
                // Putting the user into options makes getConnection use it instead of the schema
                // config. When the attribute is empty, options stays empty and getConnection reads
                // the schema user itself.
                options.put("user", userName);
            }
            connection = getConnection(schema, options);
            gotConn = true;
        } catch (ConnectorException e) {
            if (e.getMessage().contains("ORA-01017")) {
                // Use of double quotes around the user name
                // will make it case sensitive
                closeConnection(connection);
            } else {
                throw e;
            }
        }
        if (!gotConn) {
            // Retry with the user name quoted (case-sensitive)
            try {
                // options now holds the quoted name, so getConnection takes it even when the first
                // attempt read the user from the schema.
                options.put("user", "\"" + userName + "\"");
                connection = getConnection(schema, options);

            } catch (ConnectorException e) {
                throw e;
            }
        }
        return connection;
    }

    // Collects connection settings and opens a connection through JDBCUtil.getConnection. Driver
    // class and URL come from jdbcDriverClass and dbURL, falling back to the schema's driverClass
    // and url. The user comes from options when options has any entry, else from the schema. The
    // password comes from getEncryptedSchemaConfig, else from getRequiredSchemaConfig. Any failure
    // while building the map or connecting becomes ConnectorException.
    @SuppressAjWarnings({"adviceDidNotMatch"})
    @Override
    protected Connection getConnection(Schema schema, Map<String, Object> options) throws ConnectorException {
        String driverClass = this.getStringAttribute("jdbcDriverClass");
        if (driverClass == null) {
            driverClass = (String) this.getRequiredSchemaConfig(schema, "driverClass");
        }
        String url = this.getStringAttribute("dbURL");
        if (url == null) {
            url = (String) this.getRequiredSchemaConfig(schema, "url");
        }
        String user = null;
        // A non-empty options map without a "user" entry gives a null user here.
        if (null != options && options.size() > 0) {
            user = (String) options.get("user");
        } else {
            user = (String) this.getRequiredSchemaConfig(schema, "user");
        }
        String password;
        try {
            password = this.getEncryptedSchemaConfig(schema, "password");
            if (Util.isNullOrEmpty(password)) {
                password = (String) this.getRequiredSchemaConfig(schema, "password");
            }
        } catch (GeneralException ex) {
            throw new ConnectorException(ex);
        }
        Connection connection = null;
        try {
            HashMap connectionMap = new HashMap();
            connectionMap.put("driverClass", driverClass);
            connectionMap.put("url", url);
            connectionMap.put("user", user);
            connectionMap.put("password", password);

            // Extra connection properties are merged before the pool settings, so a pool key with
            // the same name overrides them.
            List propertiesList = this.getListAttribute("additionalConnProperties");
            if (!Util.isEmpty(propertiesList)) {
                updateConnectionMapWithProperties(connectionMap, propertiesList);
            }
            Attributes config = getAttributes();
            if (config != null) {
                Set keySet = config.keySet();
                if (keySet != null) {
                    // Every configuration key starting with "pool." is copied without the prefix,
                    // so "pool.maxActive" reaches the connection map as "maxActive". It replaces
                    // any same-named entry set above, including driverClass, url, user or
                    // password.
                    for (Object object : keySet) {
                        String key = (String) object;
                        if (key.startsWith("pool.")) {
                            String adjustedKey = key.substring("pool.".length());
                            connectionMap.put(adjustedKey, config.get(key));
                        }
                    }
                }
            }
            connection = JDBCUtil.getConnection(connectionMap);
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
        return connection;
    }

    /**
     * Wrapper around getting a statement to give us a chance to set special
     * attributes.
     *
     * @param con the database connection
     * @param sql the SQL text
     * @return the created statement
     * @throws SQLException if the statement cannot be created
     */
    @SuppressAjWarnings({"adviceDidNotMatch"})
    protected Statement getStatementSt(Connection con, String sql) throws SQLException {
        // The statement is a plain Statement, or a CallableStatement for sql when usePrepareCall
        // is true. Type and concurrency come from the resultSetType and resultSetConcurrancy
        // attributes, defaulting to TYPE_SCROLL_INSENSITIVE and CONCUR_READ_ONLY, and an
        // unrecognised type string keeps the default. For a plain Statement the SQL is only logged
        // here and must be passed again at execution.
        int rType = ResultSet.TYPE_SCROLL_INSENSITIVE;
        String resultsetTypeStr = getStringAttribute("resultSetType");
        if (resultsetTypeStr != null) {
            if (log.isInfoEnabled()) {
                log.info("Switching resultsettype to " + resultsetTypeStr);
            }
            if ("TYPE_FORWARD_ONLY".equals(resultsetTypeStr)) {
                rType = ResultSet.TYPE_FORWARD_ONLY;
            } else if ("TYPE_SCROLL_SENSITIVE".equals(resultsetTypeStr)) {
                rType = ResultSet.TYPE_SCROLL_SENSITIVE;
            }
        }

        int rConncurrent = ResultSet.CONCUR_READ_ONLY;
        String concurancyStr = getStringAttribute("resultSetConcurrancy");
        if ((concurancyStr != null)
                && ("CONCUR_UPDATABLE".equals(concurancyStr))) {
            rConncurrent = ResultSet.CONCUR_UPDATABLE;
        }

        Statement statement = null;
        if (log.isDebugEnabled()) {
            log.debug("SQL statement[" + sql + "].");
        }
        if (getBooleanAttribute("usePrepareCall")) {
            statement = con.prepareCall(sql, rType, rConncurrent);
        } else {
            statement = con.createStatement(rType, rConncurrent);
        }
        return (statement);
    }

    // Starts a full read of accounts or groups. It logs the database version and time zone, builds
    // the paged query, binds the starting key and the page size, and runs the first page.
    // Everything is then handed to OracleObjectIterator, which owns the statement, result set and
    // connection from then on. On failure the statement and connection are closed here, and the
    // exception goes to the handler as ITERATE.
    @SuppressAjWarnings({"adviceDidNotMatch"})
    @Override
    public JDBCObjectIterator iterateObjects(String iterObjectType, Filter filter, Map<String, Object> options) throws ConnectorException {
        _currOpType = ExceptionOperationTypes.ITERATE;
        if (bLogEnabled) {
            enterFunction("iterateObjects");
        }
        Schema schema = this.getSchema(iterObjectType);
        Connection connection = null;
        PreparedStatement pst = null;

        _isMulti = true;
        // Each aggregation starts before the first name, with rows still to come.
        _finalObjectName = " ";
        _no_rows_now = false;
        try {
            connection = doConnection(schema);
            String appName = getApplication().getName();
            String appType = getApplication().getType();
            // The version and time zone lines are logged at info level at the start of every
            // iteration.
            String versionDetails = JDBCUtil.getOracleDBVersionDetails(connection, appName, appType);
            if (Util.isNotNullOrEmpty(versionDetails)) {
                log.info(versionDetails);
            }
            String timezoneDetails = JDBCUtil.getOracleDBTimeZoneDetails(connection, appName, appType);
            if (Util.isNotNullOrEmpty(timezoneDetails)) {
                log.info(timezoneDetails);
            }

            String sql = null;
            int pageSize = 1000;
            if (iterObjectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
                _currObjType = ObjectType.ACCOUNT;
                if (!customMetaDataVisted) {
                    getCustomConfigParameter();
                    customMetaDataVisted = true;
                }
            }

            // With no filter the query is 'select ... from DBA_USERS where username > ? order by
            // username', or the DBA_ROLES equivalent, so each page continues after the last name
            // of the one before.
            sql = this.iterateObjectsSQL(schema, filter, options, connection);
            pst = getStatement(connection, sql);

            // Binds the starting key set above; later pages bind the last name read, in
            // IterateNextPage.
            if (null == filter) {
                pst.setString(1, _finalObjectName);
            }

            if (null != "chunkToFetch") {
                pageSize = this.getIntAttribute("chunkToFetch");
            }
            // Caps each page. With 2500 users and a page size of 1000, the iterator reads pages of
            // 1000, 1000 and 500 rows, then one empty page that ends the iteration. Under JDBC a
            // maximum of 0 means no limit.
            pst.setMaxRows(pageSize);

            if (bLogEnabled) {
                log.debug("Sql query is " + sql.toString());
            }

            ResultSet results = this.executeStatement(pst, true);
            if (bLogEnabled) {
                log.debug("inside sucess");
            }
            // Detects an empty first page. A forward-only result with no rows is not before its
            // first row. A scroll-insensitive one is counted by moving to the last row and back.
            // Other result set types leave the flag false.
            int resultType = results.getType();
            if (resultType == ResultSet.TYPE_FORWARD_ONLY) {
                _no_rows_now = results.isBeforeFirst() ? false : true;
            } else if (resultType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                results.last();
                int count = results.getRow();
                results.beforeFirst();
                if (count <= 0) {
                    _no_rows_now = true;
                    if (bLogEnabled) {
                        log.debug("no_rows_now " + _no_rows_now);
                    }
                }
            }

            // The iterator receives the SQL text so IterateNextPage can rerun it with a new key.
            this.iterator = new OracleObjectIterator(schema, pst, results, connection, options, filter, iterObjectType, sql.toString(), pageSize);
        } catch (Exception e) {
            if (bLogEnabled) {
                this.writeExceptionInLog(e);
            }
            closeStatement(pst);
            closeConnection(connection);
            _exceptionHandlerService.handleOracleDBException(e, null, ExceptionOperationTypes.ITERATE);
        }
        if (bLogEnabled) {
            exitFunction("iterateObjects");
        }
        return this.iterator;
    }

    // Accounts come from DBA_USERS keyed by USERNAME, with PROFILE as a single-valued entitlement
    // and ROLES and SYSTEM_PRIVILEGES as multi-valued ones. Groups come from DBA_ROLES keyed by
    // ROLE, with PASSWORD_REQUIRED and SYSTEM_PRIVILEGES.
    @Override
    public List<Schema> getDefaultSchemas() {
        List<Schema> schemas = new ArrayList<>();
        if (bLogEnabled) {
            enterFunction("getDefaultSchemas");
        }
        Schema schema;
        // Accounts come from DBA_USERS, keyed and shown by USERNAME, the name provisioning uses.
        schema = new Schema("account", "DBA_USERS");
        schema.setIdentityAttribute("USERNAME");
        schema.setDisplayAttribute("USERNAME");

        // Filling the Attribute name, Data type
        schema.addAttributeDefinition("USERNAME", "string");
        schema.addAttributeDefinition("USER_ID", "string");
        schema.addAttributeDefinition("ACCOUNT_STATUS", "string");
        schema.addAttributeDefinition("DEFAULT_TABLESPACE", "string");
        AttributeDefinition profileAttr = new AttributeDefinition("PROFILE", "string");
        profileAttr.setEntitlement(true);
        schema.addAttributeDefinition(profileAttr);

        AttributeDefinition rolesAttr = new AttributeDefinition("ROLES", "string");
        rolesAttr.setEntitlement(true);
        rolesAttr.setMultiValued(true);
        schema.addAttributeDefinition(rolesAttr);

        AttributeDefinition sysPrivls = new AttributeDefinition("SYSTEM_PRIVILEGES", "string");
        sysPrivls.setEntitlement(true);
        sysPrivls.setMultiValued(true);
        schema.addAttributeDefinition(sysPrivls);

        schemas.add(schema);

        schema = new Schema("group", "DBA_ROLES");
        schema.setIdentityAttribute("ROLE");
        schema.setDisplayAttribute("ROLE");
        schema.addAttributeDefinition("ROLE", "string");
        schema.addAttributeDefinition("PASSWORD_REQUIRED", "string");
        // The same SYSTEM_PRIVILEGES definition object used for accounts is passed to the group
        // schema.
        schema.addAttributeDefinition(sysPrivls);
        schemas.add(schema);

        if (bLogEnabled) {
            exitFunction("getDefaultSchemas");
        }
        return schemas;
    }

    // Default application settings: connection user, password, URL template and driver class, plus
    // deleteUserOnCascade (false), read by delete, and chunkToFetch (1000), read by
    // iterateObjects.
    @Override
    public List<AttributeDefinition> getDefaultAttributes() {
        if (bLogEnabled) {
            enterFunction("getDefaultAttributes");
        }
        List<AttributeDefinition> config = new ArrayList<>();
        config.add(new AttributeDefinition("user", "string", "Connection User", true, "system"));
        config.add(new AttributeDefinition("password", "secret", "Password"));
        config.add(new AttributeDefinition("url", "string", "url to the database.", true, "jdbc:oracle:thin:@<HOST>:<PORT>:<SID>"));
        config.add(new AttributeDefinition("driverClass", "string", "JDBC DriverClass", true, "oracle.jdbc.driver.OracleDriver"));
        config.add(new AttributeDefinition("deleteUserOnCascade", "boolean", "attribute which is used for getting the value whether the user is deleted on cascade or not.", false, Boolean.FALSE));
        config.add(new AttributeDefinition("chunkToFetch", "int", "attribute which is used for getting n number of data in one chunk while iteration", false, Integer.valueOf(1000)));
        if (bLogEnabled) {
            exitFunction("getDefaultAttributes");
        }
        return config;
    }

    // Advertises only DIRECT_PERMISSIONS, which matches the directPermissions list that
    // buildObject fills from SYS.DBA_TAB_PRIVS.
    @Override
    public List<Application.Feature> getSupportedFeatures() {
        if (bLogEnabled) {
            enterFunction("getSupportedFeatures");
        }
        List<Application.Feature> features = new ArrayList<>();
        features.add(Application.Feature.DIRECT_PERMISSIONS);
        if (bLogEnabled) {
            exitFunction("getSupportedFeatures");
        }
        return features;
    }

    // Loads the customAttribute application attribute into iiqCustomAttributeList. A missing value
    // sets the list to null, and a value that is not a List raises ConnectorException. A List is
    // kept as the same object, not as a copy.
    @SuppressWarnings({"rawtypes"})
    @SuppressAjWarnings({"adviceDidNotMatch"})
    public void getCustomConfigParameter() throws ConnectorException {
        Map _attrList = null;
        _attrList = this.getAttributes();
        if (null != _attrList) { // Used to get all the application's attributes values
            Object tempAttrList = _attrList.get("customAttribute");
            if (null == tempAttrList) {
                if (log.isDebugEnabled()) {
                    log.debug("attribute customAttribute not defined or the value is null.");
                }
                iiqCustomAttributeList = null;
            } else if (!(tempAttrList instanceof List)) {
                if (log.isDebugEnabled()) {
                    log.debug("customAttribute defined is not instance of List .Please change it accordingly");
                }
                throw new ConnectorException("customAttribute defined is not instance of List. Please change it accordingly.");
            } else {
                iiqCustomAttributeList = (List) tempAttrList;
                if (null == iiqCustomAttributeList) {
                    if (log.isDebugEnabled()) {
                        log.debug("No custom attribute is defined in config parameter");
                    }
                } else if (log.isDebugEnabled()) {
                    log.debug("custom attr " + iiqCustomAttributeList);
                }
            }
        }
    }

    /**
     * Builds a ResourceObject from the current row of the passed ResultSet,
     * together with its permissions, system privileges and roles when the
     * schema asks for them. Returns null when the identity attribute is
     * missing and several objects are being iterated.
     */
    private ResourceObject buildObject(Connection connection, Schema schema, ResultSet result,
            Map<String, Object> options) throws SQLException, ConnectorException, customOracleException, GeneralException {
        if (bLogEnabled) {
            enterFunction("buildObject");
        }
        ResourceObject object = null;
        String id = null;
        String name = null;
        String type = null;

        String idAttrName = null;

        // Initialize the rule state.
        Map ruleState = new HashMap();
        try {
            // The identity column named by the schema is read from the current row and also given
            // to LoggerUtil, so later log lines carry this object's identity.
            idAttrName = schema.getIdentityAttribute();
            if (null != idAttrName) {
                id = result.getString(idAttrName);
                LoggerUtil.setNativeIdentity(id);
            }
            if (id == null) {
                if (bLogEnabled) {
                    log.debug("Identity attribute [" + idAttrName + "] was not found.");
                }
                // A null identity means the row cannot become an object. For getObject this is an
                // error. During iteration customOracleException is thrown and caught at the end of
                // this method, null is returned, and OracleObjectIterator.next then throws
                // NoSuchElementException for that row.
                if (!_isMulti) {
                    throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
                } else if (_isMulti) {
                    if (bLogEnabled) {
                        log.debug("The object " + idAttrName + " not found on server");
                    }
                    throw new customOracleException(
                            "The object " + idAttrName + " not found on server, continuing iteration for next object");
                }
            }

            String displayAttr = schema.getDisplayAttribute();
            if (null != displayAttr) {
                name = result.getString(displayAttr);
            }

            type = schema.getObjectType();
            object = new ResourceObject(id, name, type);
            Attributes attrs = buildAttributes(schema, result, options, connection);
            // Apply any configured build rules and add the results to
            // the attribute map.
            String buildRule = (String) getStringAttribute("buildMapRule");
            if (Util.isNullOrEmpty(buildRule)) {
                buildRule = (String) getStringAttribute("jdbcbuildMapRule");
            }
            if (Util.isNotNullOrEmpty(buildRule)) {
                Map builtMap = buildMap(result, schema, ruleState, connection);
                attrs.putAll(builtMap);
            }
            object.setAttributes(attrs);

            boolean CONST_PERM = schema.includePermissions();
            if (CONST_PERM) {
                // A fresh map for each object, so permissions from the previous row do not carry
                // over. directPermissions is only set when at least one permission remains after
                // mapToPermList.
                pMap = new HashMap<String, List<String>>();
                addDirectPermissions(connection, object);
                List permList = mapToPermList(pMap);
                if (Util.size(permList) > 0) {
                    object.put("directPermissions", permList);
                }
            }
            // System privileges and roles each need extra queries and are fetched only when the
            // schema defines the matching attribute.
            AttributeDefinition sysPrivs = schema.getAttributeDefinition("SYSTEM_PRIVILEGES");
            if (sysPrivs != null) {

                // Added to get system privileges
                addSystemPermission(connection, object);
            }

            AttributeDefinition rolesDef = schema.getAttributeDefinition("ROLES");
            if (rolesDef != null) {
                addObjectRoles(connection, object);
            }

            if (bLogEnabled) {
                exitFunction("ResourceObject");
            }
        } catch (customOracleException e) {
            if (bLogEnabled) {
                log.debug("customOracleException" + e.getMessage());
            }
        }
        return object;
    }

    private void addSystemPermission(Connection connection, ResourceObject object)
            throws ConnectorException, SQLException {
        if (bLogEnabled) {
            enterFunction("addSystemPermission");
        }
        // System privileges come first as 'NAME (ADMIN_OPTION =...)' strings. For accounts only,
        // bare SYSDBA, SYSOPER or SYSASM entries from the password file follow. A user holding
        // CREATE SESSION without admin option and SYSDBA ends with ["CREATE SESSION (ADMIN_OPTION
        // ='NO')", "SYSDBA"]. An empty list leaves SYSTEM_PRIVILEGES unset.
        List<String> systemPrivilegeslist = new ArrayList<String>();
        addSystemPrivileges(connection, object, systemPrivilegeslist);

        // For accounts, check the V$PWFILE_USERS table to fetch
        // admin privileges
        if (object.getObjectType().compareTo("account") == 0)
            // using admin privileges from V$PWFILE_USERS table
            addAdminPrivileges(connection, object, systemPrivilegeslist);

        if (!Util.isEmpty(systemPrivilegeslist)) {
            object.put("SYSTEM_PRIVILEGES", systemPrivilegeslist);
        }
        if (bLogEnabled) {
            exitFunction("addSystemPermission");
        }
    }

    // Reads the column values of the current row into an attribute map. Names come from the
    // attributeNames option when it is present, otherwise from the schema minus custom attributes.
    // ROLES and SYSTEM_PRIVILEGES are skipped because other methods fill them, null values are
    // skipped, and ACCOUNT_STATUS on accounts also sets the disabled and locked flags.
    protected Attributes<String, Object> buildAttributes(Schema schema, ResultSet result, Map<String, Object> ops,
            Connection connection) throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("buildAttributes");
        }
        String type = schema.getObjectType();
        Attributes spAttrs = new Attributes();
        AttributeDefinition def = null;
        Object value = null;
        List list = null;

        // ops may contain an alernative list of attributes to read.
        List attrNames = (List) Util.get(ops, "attributeNames");
        if (attrNames == null) {
            attrNames = schema.getAttributeNames();
            // Custom attributes are not read from the database
            if (iiqCustomAttributeList != null) {
                for (String custAttrName : iiqCustomAttributeList) {
                    if (attrNames.contains(custAttrName)) {
                        attrNames.remove(custAttrName);
                        if (log.isDebugEnabled())
                            log.debug("Skipped the custom Attribute " + custAttrName + " from attribute names");

                    }
                }
            }
        }
        for (String name : (List<String>) attrNames) {
            def = schema.getAttributeDefinition(name);
            boolean schemaAttributeExists;
            if (bLogEnabled) {
                log.debug("Building attribute [" + name + "] multi '" + def.isMultiValued() + "'");
            }
            if ("ROLES".compareTo(name) != 0 && "SYSTEM_PRIVILEGES".compareTo(name) != 0) {

                // When AUTHENTICATION_TYPE is requested, this metadata query runs once for every
                // object built.
                if (AUTHENTICATION_TYPE.compareTo(name) == 0) {
                    // Skip the attribute when the database has no such column
                    schemaAttributeExists = checkIfColumnPresent(connection, AUTHENTICATION_TYPE, "DBA_USERS");
                    if (!schemaAttributeExists) {
                        if (log.isDebugEnabled()) {
                            log.debug("AUTHENTICATION_TYPE Column does not exists in Oracle Database");
                        }
                        continue;
                    }

                }
                /*
                 * Read the attribute value; attributes whose value is null
                 * are not built.
                 */
                value = result.getObject((String) name);
                // LAST_LOGIN must arrive as a string in the sdfTz pattern. It is reparsed and
                // written back with an AM/PM marker and the JVM default zone name appended.
                // Because HH is kept, an hour of 14 stays 14 and is followed by PM. If parsing
                // fails, the original string is kept. The fraction (FF) has nine digits; only the
                // first three, the milliseconds, are parsed.
                if (name.equalsIgnoreCase("LAST_LOGIN") && value != null) {
                    SimpleDateFormat sdfTz = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
                    SimpleDateFormat sdfDt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS aa z");
                    try {
                        // DateFormat.parse(String) stops once the pattern is satisfied, so the
                        // meridian marker and zone region that follow the milliseconds are ignored
                        // rather than causing a failure.
                        Date lastLogindt = sdfTz.parse(((String) value).replaceFirst("(\\.\\d{3})\\d+", "$1"));
                        value = (String) sdfDt.format(lastLogindt);
                    } catch (java.text.ParseException pe) {
                        if (log.isErrorEnabled()) {
                            log.error("Exception in parsing value for LAST_LOGIN ", pe);
                        }
                    }
                }
                if (value != null) {
                    value = coerceValue(def, value);
                    if (type.equalsIgnoreCase("account")) {
                        // Status text maps onto two flags. OPEN gives IIQDisabled false, any
                        // status containing LOCKED gives IIQDisabled true, and any containing
                        // EXPIRED gives IIQLocked true. So "EXPIRED & LOCKED" sets both to true,
                        // "EXPIRED(GRACE)" sets only IIQLocked, and "LOCKED(TIMED)" sets only
                        // IIQDisabled.
                        if (name.equalsIgnoreCase("ACCOUNT_STATUS")) {
                            if (value instanceof java.lang.String) {
                                // Setting BranoBex Disabled attribute to false if it is
                                // Open (basically Resource Account Status and BranoBex Account Enable/Disable Status is different.
                                if (((String) value).equalsIgnoreCase("OPEN")) {
                                    spAttrs.put("IIQDisabled", new Boolean(false));
                                }
                                // Setting BranoBex Disabled attribute to true if it is
                                // Locked (basically Resource Account Status and BranoBex Account Enable/Disable Status is different.
                                if (((String) value).indexOf("LOCKED") > -1 || ((String) value).indexOf("locked") > -1) {
                                    spAttrs.put("IIQDisabled", new Boolean(true));
                                }
                                // Setting BranoBex Locked attribute to true if it is
                                // expired (basically Resource Account Status and BranoBex Account Enable/Disable Status is different.
                                if (((String) value).indexOf("EXPIRED") > -1 || ((String) value).indexOf("expired") > -1) {
                                    spAttrs.put("IIQLocked", new Boolean(true));
                                }
                            }
                        }

                    }
                    // Multi-valued attributes are stored as lists. An empty resulting list stores
                    // nothing, so the attribute is absent rather than empty.
                    if (def.isMultiValued()) {
                        list = new ArrayList();
                        if (value instanceof String) {
                            list = buildStringList((String) value, true);
                        } else {
                            list = buildList(value);
                        }
                        if (list != null && list.size() > 0) {
                            spAttrs.put(name, list);
                        }
                    } else {
                        spAttrs.put(name, value);
                    }
                }
            } else {
                if (bLogEnabled) {
                    log.debug("Filtering internal attribute [" + name + "]");
                }
            }
        }
        if (bLogEnabled) {
            exitFunction("buildAttributes");
        }
        return spAttrs;
    }

    // Fills ROLES with the GRANTED_ROLE values of SYS.DBA_ROLE_PRIVS rows where the object is the
    // grantee. Nothing is stored when there are no rows. The statement and result are closed in
    // finally, and the connection stays with the caller.
    void addObjectRoles(Connection connection, ResourceObject object) throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addObjectRoles");
        }
        PreparedStatement statement = null;
        ResultSet result = null;
        String sql = null;
        String objName = getObjectName(object);
        try {
            // The name is bound as given. A null name is still bound, so the roles query runs
            // with a null parameter.
            sql = rolesSQL(object);
            statement = getStatement(connection, sql);
            String roleName = null;
            statement.setString(1, objName);
            result = executeStatement(statement, true);
            List<String> roles = new ArrayList<String>();
            while (result.next()) {
                roleName = result.getString("GRANTED_ROLE");
                roles.add(roleName);
            }
            if (roles.size() > 0) {
                object.put("ROLES", roles);
            }
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addObjectRoles");
        }
    }

    // Adds only entry and exit log lines around addDirectPrivileges.
    void addDirectPermissions(Connection connection, ResourceObject object) throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addDirectPermissions");
        }
        addDirectPrivileges(connection, object);
        if (bLogEnabled) {
            exitFunction("addDirectPermissions");
        }
    }

    // Adds one entry per SYS.DBA_TAB_PRIVS row to pMap, keyed by OWNER.TABLE_NAME. A grantee with
    // SELECT and UPDATE on HR.EMP ends with pMap {"HR.EMP": [SELECT, UPDATE]}. A null OWNER leaves
    // the bare table name as the key, and a null object name skips the query. Any failure becomes
    // ConnectorException.
    private void addDirectPrivileges(Connection connection, ResourceObject object) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet result = null;
        String target = null;
        String right = null;
        String schema = null;
        List<String> list = null;
        try {
            String objectName = getObjectName(object);
            if (null != objectName) {
                String sql = getObjectPrivilegesSQL(object);
                statement = getStatement(connection, sql);
                statement.setString(1, objectName);
                result = executeStatement(statement, true);
                while (result.next()) {
                    target = result.getString("TABLE_NAME");
                    schema = result.getString("OWNER");
                    if (schema != null)
                        target = schema + "." + target;
                    right = result.getString("PRIVILEGE");
                    list = (List) pMap.get(target);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(right);
                    pMap.put(target, list);
                }
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
    }

    /*
     * Checks that the entity holds the right on the target before it is
     * revoked.
     */
    private boolean validateRightsBeforeRevoke(Connection connection, String targets, String rights, String entity)
            throws ConnectorException {
        // Returns true only when SYS.DBA_TAB_PRIVS has a row for exactly this grantee, OWNER.TABLE
        // target and privilege. The privilege is trimmed first, so " SELECT " is matched as
        // SELECT. An empty or null privilege is bound as SQL NULL, which equals nothing, so the
        // result is false. Query failures become ConnectorException with the invalid-permission
        // message.
        boolean isRightsValid = false;
        PreparedStatement statement = null;
        ResultSet result = null;
        rights = Util.isNotNullOrEmpty(rights) ? rights.trim() : null;
        try {
            statement = getStatement(connection,
                    "select * from SYS.DBA_TAB_PRIVS where GRANTEE = ? and  OWNER || '.' || TABLE_NAME=? AND PRIVILEGE = ?");
            statement.setString(1, entity);
            statement.setString(2, targets);
            statement.setString(3, rights);
            result = executeStatement(statement, true);
            if (result.next()) {
                isRightsValid = true;
            }

        } catch (Exception e) {

            if (log.isErrorEnabled()) {
                log.error("Unable to validate user rights- ", e);
            }
            throw new ConnectorException(new Message(Message.Type.Info,
                    "con_create_oracle_invalid_permission_message", new Object[0]), e);
        } finally {
            closeResult(result);
            closeStatement(statement);
        }
        return isRightsValid;
    }

    // Adds column privileges to pMap under keys of the form TABLE:<table>:COLUMN:<column>, so
    // SELECT on column SALARY of table EMP is stored under TABLE:EMP:COLUMN:SALARY. If either name
    // is null, the plain column name is used as the key. getTargetFromName splits such keys back
    // on the colons.
    void addDirectPermissionsOnColumns(Connection connection, ResourceObject object) throws SQLException {
        if (bLogEnabled) {
            enterFunction("addDirectPermissionsOnColumns");
        }
        Statement statement = null;
        ResultSet result = null;
        String sql;
        try {
            statement = connection.createStatement();
            sql = getColumnPrivilegesSQL(object);
            String preTarget = null;
            String target = null;
            String right = null;
            List<String> list = null;
            // execute returns true when the statement produced a result set; only then are rows
            // read.
            boolean success = statement.execute(sql);
            if (success) {
                result = statement.getResultSet();
                while (result.next()) {
                    preTarget = result.getString("TABLE_NAME");
                    target = result.getString("COLUMN_NAME");
                    if (null != preTarget && null != target) {
                        target = "TABLE:" + preTarget + ":COLUMN:" + target;
                    }
                    right = result.getString("PRIVILEGE");
                    list = (List) pMap.get(target);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(right);
                    pMap.put(target, list);
                }
            }
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addDirectPermissionsOnColumns");
        }
    }

    // Appends each granted system privilege to the given list as 'PRIVILEGE (ADMIN_OPTION ='YES')'
    // or with 'NO'. The provisioning helpers search for this exact text, including the space
    // before the parenthesis, when they split a privilege from its admin option.
    public void addSystemPrivileges(Connection connection, ResourceObject object, List<String> systemPrivilegeslist)
            throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addSystemPrivileges");
        }
        PreparedStatement statement = null;
        ResultSet result = null;
        String right = null;
        String adminOption = null;
        String objName = null;
        String sql;
        try {
            if (null != getObjectName(object)) {
                objName = getObjectName(object);
            }
            sql = getSystemPrivilegesSQL(object);
            statement = getStatement(connection, sql);
            statement.setString(1, objName);

            result = executeStatement(statement, true);
            while (result.next()) {
                right = result.getString("PRIVILEGE");
                adminOption = result.getString("ADMIN_OPTION");
                systemPrivilegeslist.add(right + " (ADMIN_OPTION ='" + adminOption + "')");
            }
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addSystemPrivileges");
        }
    }

    // Reads the account's password-file row and adds its admin privileges. The view may be
    // unreadable. A failure whose message contains 'table or view does not exist', or that has no
    // message at all, is swallowed and logged at debug level; any other failure becomes
    // ConnectorException.
    public void addAdminPrivileges(Connection connection, ResourceObject object, List<String> systemPrivilegeslist)
            throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addAdminPrivileges");
        }
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            String objectName = getObjectName(object);
            if (null != objectName) {
                statement = getStatement(connection, "select * from V$PWFILE_USERS where USERNAME=?");
                statement.setString(1, objectName);
                result = executeStatement(statement, true);
                if (result.next()) {
                    populateAdminprivileges(result, systemPrivilegeslist);
                }
            }
        } catch (Exception e) {
            if ((e.getMessage() != null) && (!e.getMessage().contains("table or view does not exist"))) {
                throw new ConnectorException(e);

            } else {
                if (bLogEnabled) {
                    log.debug("Exception while retrieving admin privileges: " + e);
                }
            }
        } finally {
            JDBCUtil.closeResult(result);
            result = null;
            JDBCUtil.closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addAdminPrivileges");
        }
    }

	/**
	 * Adds each admin right (SYSDBA, SYSOPER, SYSASM) that is set to TRUE
	 * in the current row of the result to the list
	 * 
	 * @param result
	 * @param rightList
	 * @throws SQLException
	 */
	private void populateAdminprivileges(ResultSet result,
			List<String> rightList) throws SQLException{

		// Only the exact text TRUE counts; any other value, including null or lower-case true,
		// adds nothing.
		String []rights = new String[] {"SYSDBA","SYSOPER","SYSASM"};
		String adminPrivilege = null;
		String istrue = "TRUE";

		for(String right : rights) {
			adminPrivilege = result.getString(right);
			if (null != adminPrivilege && adminPrivilege.equals(istrue))
				rightList.add(right);
		}
	}
	/**
	 * This will give the target name from Jdbc
	 * 
	 * @param config_url
	 * @return target name from jdbcURL
	 */
	private String parseJdbcUrl(String config_url){

		// Builds a target from a colon-separated URL, taking the last part as the SID and the
		// third from last as the host. For jdbc:oracle:thin:@dbhost:1521:ORCL the parts are jdbc,
		// oracle, thin, @dbhost, 1521 and ORCL, which gives ORCL@dbhost. A null URL leaves the
		// four-slot array of nulls, and the target is null.
		if(bLogEnabled)enterFunction("parseJdbcUrl");
		String sid = null;
		String host = null;
		String target = null;
		String arrayStr[] = new String[4];
		if (null != config_url) {
			arrayStr = config_url.split(":");
		}
		if (null != arrayStr) {
			int c = arrayStr.length;
			sid = arrayStr[c - 1];
			host = arrayStr[c - 3];
		}

		if (sid != null && host != null) {
			target = sid + host;
		}
		if(bLogEnabled)log.debug("target:" + target);
		if(bLogEnabled)exitFunction("parseJdbcUrl");
		return target;
	}

	/**
	 * This will provide the Column/s Name from the table
	 * 
	 * @param Schema, Map<String,Object>,Connection
	 * @return String
	 * @throws ConnectorException
	 */
	private String buildColumnNames(Schema schema, Map<String, Object> options,
			Connection connection) throws ConnectorException{
		PreparedStatement statement = null;
		List<String> attrNames = null;
		// Returns the comma-separated column list for the SELECT. It removes ROLES,
		// SYSTEM_PRIVILEGES, AUTHENTICATION_TYPE when DBA_USERS lacks it, and custom attributes.
		// getColumnNameFromTable then takes out every real column, and LAST_LOGIN is dropped
		// because it is selected separately; anything left raises ConnectorException. Requested
		// [USERNAME, PROFILE, LAST_LOGIN, FOO] yields USERNAME and PROFILE in table column order,
		// plus the error 'The column [FOO] does not exist'. With no attribute list the result is
		// null, and callers select *.
		List<String> schemAttrNames = getAttributesToRetrieve(schema.getObjectType(),options);
		if (schemAttrNames != null) {
			if (schemAttrNames.contains("ROLES"))
				schemAttrNames.remove("ROLES");
			if (schemAttrNames.contains("SYSTEM_PRIVILEGES"))
				schemAttrNames.remove("SYSTEM_PRIVILEGES");
			if(schemAttrNames.contains(AUTHENTICATION_TYPE)){			
			
			      boolean schemaAttributeExists = checkIfColumnPresent(connection,AUTHENTICATION_TYPE, "DBA_USERS");
			       if(!schemaAttributeExists){
				  if(log.isDebugEnabled()) log.debug("AUTHENTICATION_TYPE Column does not exists in Oracle Database");
			          schemAttrNames.remove(AUTHENTICATION_TYPE);
			       }
			}
			
			 if(iiqCustomAttributeList != null){
		              for(String custAttrName : iiqCustomAttributeList){
		            	  if(schemAttrNames.contains(custAttrName)){
                              schemAttrNames.remove(custAttrName);
                              if(log.isDebugEnabled()) log.debug("Skipped the custom Attribute " + custAttrName + " from CSV list");
		             } 
		           }
		      }
			String tableName = null;
			if (schema.getObjectType().equals("account"))
				tableName = "DBA_USERS";
			else if (schema.getObjectType().equals("group"))
				tableName = "DBA_ROLES";
			
			try {
				attrNames = getColumnNameFromTable(connection, statement,
						tableName, schemAttrNames);
			} catch (SQLException e) {
				throw new ConnectorException(e);
			}

			// LAST_LOGIN is not returned by getColumnNameFromTable, so without this step it would
			// stay in the leftover list and be reported as missing.
			if (schema.getObjectType().equalsIgnoreCase("account")
					&& schema.getAttributeNames().contains("LAST_LOGIN")) {
				schemAttrNames.remove("LAST_LOGIN");
			}
			if (!schemAttrNames.isEmpty()) {
				throw new ConnectorException("The column "
						+ schemAttrNames.toString() + " does not exist");
			}
		}
		String csvList = null;
		if (!Util.isEmpty(attrNames)) {
			csvList = Util.listToCsv(attrNames);
		}
		return csvList;
	}

	/**
	 * This will provide the Column/s Name from the table; the columns found
	 * are removed from schemAttrNames
	 * 
	 * @param Connection, PreparedStatement, String, List<String>
	 * @return List<String>
	 * @throws SQLException
	 * @throws ConnectorException
	 */
	@SuppressWarnings({ "deprecation", "null" })
	private List<String> getColumnNameFromTable(Connection connection,
			PreparedStatement statement, String tableName,
			List<String> schemAttrNames) throws SQLException,
			ConnectorException {

		ResultSet result = null;
		// '1<>1' is never true, so the query returns no rows and runs only for its column
		// metadata.
		String sql = "SELECT * FROM " + tableName + " where 1<>1";
		statement = getStatement(connection, sql);
		try {
		result = executeStatement(statement, false);
		List<String> attrNames = new ArrayList<String>();
		ResultSetMetaData resultMetaData = result.getMetaData();
		int colcount = resultMetaData.getColumnCount();

		for (int i = 1; i <= colcount; i++) {

			String columnName = resultMetaData.getColumnName(i);

			// Matched names are removed from the caller's list as they are found, which is how
			// buildColumnNames learns which names are not columns. The comparison is
			// case-sensitive.
			if (!(columnName.equals("LAST_LOGIN"))
					&& schemAttrNames.contains(columnName)) {
				schemAttrNames.remove(columnName);
				attrNames.add(resultMetaData.getColumnName(i));
			} 
		}
		return attrNames;
		} finally {
			closeResult(result);
			closeStatement(statement);
		}
	}

	/**
	 * This will generate the Database query that fetches one object by its
	 * identity attribute
	 * 
	 * @param Schema, String identity,Map<String,Object> options,Connection connection
	 * @return String
	 * @throws ConnectorException
	 */
	private String fetchObjectSQL(Schema schema, String identity,
			Map<String, Object> ops, Connection connection) throws ConnectorException{
		
		String tableName = null;
		// Builds 'select <columns> from <view> where <identity>=?'. The identity column is first
		// checked to exist in the view. The column list then comes from buildColumnNames, or *
		// when that is null. For an account schema with LAST_LOGIN, a to_char of that column is
		// added under the same name, so buildAttributes can reparse it with a fixed pattern.
		final String identityAttribute = schema.getIdentityAttribute();

		if (schema.getObjectType().equalsIgnoreCase("account"))
			tableName = "DBA_USERS";
		else if (schema.getObjectType().equalsIgnoreCase("group"))
			tableName = "DBA_ROLES";
		boolean identityAtrCol = checkIfColumnPresent(connection,
				identityAttribute, tableName);
		// A missing identity column is reported with a message key and the column name before any
		// object query runs.
		if (!identityAtrCol) {
			throw new ConnectorException(
					new Message(Message.Type.Info,
							"con_create_oracle_identityattr_exist_error",
							new Object[] { identityAttribute, null }).toString());
		}
		String csvList = buildColumnNames(schema, ops, connection);
		if (csvList == null) {
			csvList = "*";
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append(csvList);

		if (tableName.equals("DBA_USERS")
				&& schema.getAttributeNames().contains("LAST_LOGIN")) {
			sql.append(", to_char(LAST_LOGIN, 'MM/DD/YYYY HH24:MI:SS.FF AM TZR') AS LAST_LOGIN ");
		}
		
		sql.append(" from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(identityAttribute);
		sql.append("=?");
		if(bLogEnabled){
		log.debug("The sql query is " + sql.toString());
		exitFunction("fetchObjectSQL");
		}
		return sql.toString();
	}

	/**
	 * This will generate the Database query for getting the privileges from
	 * database
	 * 
	 * @param ResourceObject
	 * @return query
	 */
	private String getObjectPrivilegesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("getObjectPrivilegesSQL");
		String objType = object.getObjectType();
		String userPrivTabName = USER_PRIV_TABLE;

		String name = null;

		// Produces 'select TABLE_NAME,PRIVILEGE,OWNER from SYS.DBA_TAB_PRIVS where GRANTEE=?' for
		// accounts and groups alike; the caller binds the object name.
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("TABLE_NAME");
		sql.append(",");
		sql.append("PRIVILEGE");
		sql.append(",");
		sql.append("OWNER");
		sql.append(" from ");

		String table = userPrivTabName;
		sql.append(table);
		
		sql.append(" where ");
		sql.append("GRANTEE").append("=?");
		
		if(bLogEnabled)exitFunction("getObjectPrivilegesSQL");
		return sql.toString();
	}

	/**
	 * This will generate the Database query for getting the column privileges
	 * from database
	 * 
	 * @param ResourceObject
	 * @return query
	 */
	private String getColumnPrivilegesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("getColumnPrivilegesSQL");
		String objType = object.getObjectType();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("TABLE_NAME");
		sql.append(",");
		sql.append("COLUMN_NAME");
		sql.append(",");
		sql.append("PRIVILEGE");
		sql.append(" from ");

		String table = USER_COL_PRIV_TABLE;
		
		// Account rows come from SYS.DBA_COL_PRIVS unless userColumnPrivTable names another view.
		// Group rows come from SYS.ROLE_TAB_PRIVS unless rolePrivTable does.
		if (objType.compareTo("account") == 0) { 
			String colTableName = getStringAttribute("userColumnPrivTable"); 
			if (null != colTableName) { 
				table = colTableName;
			}
		} else if (objType.compareTo("group") == 0) { 
			table = ROLE_PRIV_TABLE;
			String colTableName = getStringAttribute("rolePrivTable"); 
			if (null != colTableName) { 
				table = colTableName;
			}
		}
		
		
		sql.append(table);
		sql.append(" where ");
		if (objType.compareTo("account") == 0)
			sql.append("GRANTEE");
		else if (objType.compareTo("group") == 0)
			sql.append("ROLE");
		// The name is written into the SQL as a literal rather than bound, so apostrophes are
		// doubled first: A'B becomes 'A''B'.
		sql.append("='");

		String objName = null;
		if (null != getObjectName(object)) {
			objName = ObjectWithAposTrophie(getObjectName(object));
		} 
		sql.append(objName);
		sql.append("'");
		
		if(bLogEnabled)exitFunction("getColumnPrivilegesSQL");
		
		return sql.toString();
	}

	/**
	 * This will generate the Database query for getting the SystemPrivileges
	 * from database
	 * 
	 * @param ResourceObject
	 * @return query
	 */
	private String getSystemPrivilegesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("getSystemPrivilegesSQL");
		String name = null;
		StringBuffer sql = new StringBuffer();
		// Fixed text 'select PRIVILEGE, ADMIN_OPTION from SYS.DBA_SYS_PRIVS where GRANTEE=?'; the
		// caller binds the grantee.
		sql.append("select ");
		sql.append("PRIVILEGE");
		sql.append(", ");
		sql.append("ADMIN_OPTION");
		sql.append(" from ");
		sql.append("SYS.DBA_SYS_PRIVS");
		sql.append(" where ");
		sql.append("GRANTEE");
		sql.append("=?");
		if(bLogEnabled)exitFunction("getSystemPrivilegesSQL");
		return sql.toString();
	}

	/**
	 * This will return the a String which contains two quoutes
	 * "" instead of one "
	 * 
	 * @param String
	 * @return String
	 */
	public String ObjectWithDoubleQuotes(String name){
		if(bLogEnabled)enterFunction("ObjectWithDoubleQuotes");
		// Doubles each double quote, the escape inside a quoted Oracle identifier: A"B becomes
		// A""B. A null name throws NullPointerException.
		String nameModified=name.replace("\"", "\"\"");
		if(bLogEnabled)exitFunction("ObjectWithDoubleQuotes");
		return nameModified;
	}

	/**
	 * This will return the a String which contains two apostrophie '' instead
	 * of one '
	 * 
	 * @param String
	 * @return String
	 */
	public String ObjectWithAposTrophie(String name){
		if(bLogEnabled)enterFunction("ObjectWithAposTrophie");
		String nameModified=null;
		// Doubles each apostrophe, the escape inside an SQL string literal: A'B becomes A''B. Text
		// without an apostrophe is returned unchanged, and a null name throws
		// NullPointerException.
		if (name.contains("'")){
			nameModified=name.replace("'", "''");
			if(bLogEnabled)exitFunction("ObjectWithAposTrophie");
			return nameModified;
		}
		if(bLogEnabled)exitFunction("ObjectWithAposTrophie");
		return name;
	}

	/**
	 * This will write a log statement when entering
	 * a function
	 * 
	 * @param functionName
	 */
	public void enterFunction(String functionName){
		// Writes at debug level, so the logger drops the line when debug is off.
		log.debug("Entering function ********* " + functionName + " ************* ");
	}
	/**
	 * This will write a log statement when exitting
	 * a function
	 * 
	 * @param functionName
	 */
	public void exitFunction(String functionName){
		log.debug("Exitting function ********* " + functionName + " ************* ");
	}


	/**
	 * This will write exception in log file
	 * 
	 * @param e
	 */
	public void writeExceptionInLog(Throwable e){
		// Both lines are written at debug level, so an exception passed here is not visible when
		// debug logging is off.
		log.debug("Exception : ", e);
		log.debug("Message : " + e.getMessage());
	}
	/**
	 * method to get sql for roles
	 */
	private String rolesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("rolesSQL");
		StringBuffer sql = new StringBuffer();
		// Fixed text 'select GRANTED_ROLE, ADMIN_OPTION from SYS.DBA_ROLE_PRIVS where GRANTEE=?'.
		sql.append("select ");
		sql.append("GRANTED_ROLE");
		sql.append(", ");
		sql.append("ADMIN_OPTION");
		sql.append(" from ");
		sql.append(OBJECT_ROLE_TABLE);
		sql.append(" where ");
		sql.append("GRANTEE");
		sql.append("=?");
		if(bLogEnabled)exitFunction("rolesSQL");
		return sql.toString();
	}

    // Builds the paged query that iterateObjects runs and IterateNextPage reruns. The 'name > ?'
    // condition with ORDER BY on the same column pages by key: after a page ending with USER_1000,
    // the next run binds USER_1000 and starts at the following name, so no offset is needed. Only
    // the filter-less account and group cases append text.
    private String iterateObjectsSQL(Schema schema, Filter filter, Map<String, Object> ops, Connection con)
            throws ConnectorException {
        if (bLogEnabled) {
            enterFunction("iterateObjectsSQL");
        }

        StringBuffer sql = new StringBuffer();
        String objType = schema.getObjectType();
        String commaSeparatedColumns = this.buildColumnNames(schema, ops, con);
        if (commaSeparatedColumns == null)
            commaSeparatedColumns = "*";
        if (filter == null && objType.equalsIgnoreCase("account")) {
            sql.append("select ").append(commaSeparatedColumns);
            // LAST_LOGIN is converted to text in the database, so buildAttributes can parse it
            // with a fixed pattern.
            if(schema.getAttributeNames().contains("LAST_LOGIN")) {
                sql.append(", to_char(LAST_LOGIN, 'MM/DD/YYYY HH24:MI:SS.FF AM TZR') AS LAST_LOGIN ");
            }
            sql.append(" from ").append("DBA_USERS");
            sql.append(" where username > ? order by username");
        } else if (filter == null && objType.equalsIgnoreCase("group")) {
            sql.append("select ").append(commaSeparatedColumns).append(" from ")
                    .append("DBA_ROLES").append(" where role > ? order by role");
        }

        if (bLogEnabled) {
            log.debug("The final sql query is " + sql.toString());
            exitFunction("iterateObjectsSQL");
        }
        return sql.toString();
    }

    // Display name first, identity second; with the default schemas both come from the same
    // column.
    private String getObjectName(ResourceObject obj) {
        String objectName = obj.getDisplayName();
        if (objectName == null)
            objectName = obj.getIdentity();
        return objectName;
    }

    // Flattens the target-to-rights lists into one Permission per right. {"HR.EMP": [SELECT,
    // UPDATE]} becomes two Permissions with target HR.EMP, and filterPermissions is then applied
    // to the list.
    private List<Permission> mapToPermList(Map<String, List<String>> pMap) {
        List<Permission> permissions = new ArrayList<Permission>();

        if (!pMap.isEmpty()) {
            Iterator<String> keyItr = pMap.keySet().iterator();
            String key = null;
            List<String> list = null;
            while (keyItr.hasNext()) {
                key = keyItr.next();
                list = pMap.get(key);
                for (String str : list) {
                    Permission perm = new Permission();
                    perm.setTarget(key);
                    perm.setRights(str);
                    permissions.add(perm);
                }
            }
        }

        permissions = filterPermissions(permissions);

        return permissions;

    }

    /**
     * Function which will take the plan objects , iterate through the objects and call the respective functions
     * */
    @Override
    public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException {

        if (bLogEnabled) {
            enterFunction("provision");
        }
        ProvisioningResult result = new ProvisioningResult();
        String objectNativeIdentity = null;
        _errorString = "";/* Reset the error string for multiple operations. */
        List<AbstractRequest> requests = null;

        if(plan != null) {
            try {
                if (bLogEnabled && log.isDebugEnabled()) {
                    log.debug("Initial plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
                // Handles every request of the plan in order, and each request gets its own
                // ProvisioningResult.
                requests = plan.getAllRequests();
                if (Util.size(requests) > 0) {
                    /* For each the request handle the provisioning . */
                    for (AbstractRequest req : requests) {
                        objectNativeIdentity = req.getNativeIdentity();
                        try {
                            result = new ProvisioningResult();
                            handleObjectRequest(req);
                        } catch (Exception ex) {
                            String exceptionMessage = "";
                            if (log.isWarnEnabled()) {
                                log.warn("Warn : Exception occured in handling Object Request. ", ex);
                            }
                            try {
                                _exceptionHandlerService.handleOracleDBException(ex, objectNativeIdentity, _currOpType);
                            } catch (Throwable ce) {
                                exceptionMessage = ce.getMessage();
                            }
                            result.addError(exceptionMessage);
                            /* Should retry to retry the object request. */
                            shouldRetry(ex, null, result);
                            // this need to be only for for individual request and not for the plan.
                            req.setResult(result);
                            continue;
                        }
                        /* Set the result of the request */
                        if (null != _errorString && !_errorString.equals("")) {
                            if (log.isWarnEnabled()) {
                                log.warn("Warn : " + _errorString);
                            }
                            // Errors collected in _errorString without an exception still fail the
                            // request.
                            result.addError(_errorString);
                            result.setStatus(ProvisioningResult.STATUS_FAILED);
                        } else {
                            result.setStatus(ProvisioningResult.STATUS_COMMITTED);
                            // Committed non-delete requests are read back with getObject, so the
                            // result carries the object as it now exists. An exception thrown by
                            // that read leaves the loop through the outer catch, and the remaining
                            // requests are not handled.
                            if (!req.getOp().equals(ObjectOperation.Delete)) {
                                String type;
                                if (req.isGroupRequest()) {
                                    type = "group";
                                } else {
                                    type = "account";
                                }
                                result.setObject(getObject(type, req.getNativeIdentity(), null));
                                // PermissionError
                                if(!Util.isEmpty(this.suppressPermissionError)) {
                                    result.addWarning(this.suppressPermissionError);
                                    result.setStatus(ProvisioningResult.STATUS_COMMITTED);
                                }
                            }
                        }
                        req.setResult(result);
                    }
                }
            } catch (Exception e) {
                // Reached by failures outside the per-request try, such as reading the plan or the
                // read-back above; the error goes onto the current result.
                result.addError(e.getMessage());
                result.setStatus(ProvisioningResult.STATUS_FAILED);
                if (log.isErrorEnabled()) {
                    log.error(
                            "Exception occured in " + "handling Object Request. ", e);
                }
                _exceptionHandlerService.handleOracleDBException(e, objectNativeIdentity, _currOpType);
            }
            if (bLogEnabled) {
                log.debug("Provisioning completed.");
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Final plan: ");
            try {
                log.debug(getLoggingPlan(plan).toXml());
            } catch (GeneralException e) {
                log.error("Error serializing ProvisioningPlan");
            }
        }

        if (bLogEnabled) {
            exitFunction("provision");
        }

        // Each request carries its own result. The value returned is the one built for the last
        // request handled, or an empty result for a null plan.
        return result;
    }

    /**
     * Function which will take each request object check the operation,set the object type (group or account) and call the respective operation
     */
    private void handleObjectRequest(AbstractRequest objectReq) throws ConnectorException {
        if (bLogEnabled) {
            enterFunction("handleObjectRequest");
        }

        /* Get the Object Operation */
        ObjectOperation op = objectReq.getOp();
        LoggerUtil.setOperation(op.toString());
        // Only an Enable or Disable request of its own adds ACCOUNT UNLOCK or LOCK.
        this._operationName = "notEnableDisable";
        LoggerUtil.setNativeIdentity(objectReq.getNativeIdentity());
        /* Check if the object request is a account or group request */
        boolean isAccount = false;
        // A request that is neither a group nor an account request keeps isAccount false and is
        // handled as a role.
        if (objectReq.isGroupRequest()) {
            isAccount = false;
            LoggerUtil.setObjectType("group");
        }
        if (objectReq.isAccountRequest()) {
            isAccount = true;
            LoggerUtil.setObjectType("account");
        }
        // Every operation except Create needs the name to exist already as a user or role;
        // otherwise the request fails before any statement runs.
        if(ObjectOperation.Create != op && !checkForNativeIdentityExist(objectReq.getNativeIdentity(), isAccount)) {
            if (bLogEnabled) {
                log.debug(new Message(Message.Type.Info, "con_create_oracle_native_identity_not_exist_error"));
            }

            throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_native_identity_not_exist_error"));
        }
        switch (op) {
            case Create:
                this._currOpType = ExceptionOperationTypes.CREATE;
                if (bLogEnabled) {
                    log.debug("Inside create");
                }
                if (null != objectReq) {
                    create(objectReq, isAccount);
                }/* End if object req */
                break;

            case Modify:
                if (bLogEnabled) {
                    log.debug("Inside modify");
                }
                if (null != objectReq) {
                    modify(objectReq, isAccount);
                }
                break;

            case Delete:
                if (bLogEnabled) {
                    log.debug("Inside delete");
                }
                if (null != objectReq) {
                    delete(objectReq, isAccount);
                }
                break;
            // Enable and Disable work on database users only: both end in ALTER USER statements.
            case Disable:
                this._currOpType = ExceptionOperationTypes.DISABLE;
                if (bLogEnabled) {
                    log.debug("Inside disable");
                }
                if (null != objectReq) {
                    disable((AccountRequest) objectReq, isAccount);
                }
                break;

            case Enable:
                this._currOpType = ExceptionOperationTypes.ENABLE;
                if (bLogEnabled) {
                    log.debug("Inside enable");
                }
                if (null != objectReq) {
                    enable((AccountRequest) objectReq, isAccount);
                }
                break;

            // Unlock is refused in every case with the message below.
            case Unlock:
                if (bLogEnabled) {
                    log.debug("Inside Unlock");
                }
                throw new ConnectorException(
                        "Account can not be unlocked as it requires password to unlock the account");
            default:
                break;
        }

        if (bLogEnabled) {
            exitFunction("handleObjectRequest");
        }
    }

    /**
     *  Function which will check whether the native identity exists as an Oracle user or role
     */
    private boolean checkForNativeIdentityExist(String objectName, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("checkForNativeIdentityExist");
        }
        Connection connection = null;
        PreparedStatement statement = null;
        Schema schema = null;
        StringBuffer sql = new StringBuffer();
        boolean isExists = false;
        ResultSet rs = null;
        // Looks the name up by exact match, so the identity must be in the stored case; Oracle
        // stores names upper-case unless they were created quoted. A role request without a name
        // is refused before connecting, while an account request with a null name simply finds no
        // row.
        if (isAccount) {
            sql.append("SELECT USERNAME NAME FROM DBA_USERS where USERNAME = ?");
            schema = getSchema("account");
        } else {
            if (!Util.isNotNullOrEmpty(objectName)) {
                if (bLogEnabled) {
                    log.debug(new Message(Message.Type.Info, "con_create_oracle_role_name_not_provided_error"));
                }

                throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_role_name_not_provided_error"));
            }
            sql.append("SELECT ROLE NAME FROM DBA_ROLES WHERE ROLE = ?");
            schema = getSchema("group");
        }
        try {
            connection = doConnection(schema);
            if (null != sql && sql.length() > 0) {
                try {
                    statement = this.getStatement(connection, sql.toString());
                } catch (SQLException ex) {
                    throw new ConnectorException(ex);
                }
            }
            statement.setString(1,objectName);
            rs = this.executeStatement(statement, false);
            if(rs.next()) {
                isExists = true;
            } else {
                isExists = false;
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            this.closeResult(rs);
            this.closeStatement(statement);
            this.closeConnection(connection);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("checkForNativeIdentityExist");
        }
        return isExists;
    }

    /**
     * Drop the user or role named by the request
     */
    public void delete(AbstractRequest object, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("delete");
        }
        Connection connection = null;
        PreparedStatement statement = null;
        String objectName = object.getNativeIdentity();
        // Escape embedded double quotes so the name cannot end the quoted identifier
        String quotedName = objectName == null ? null : objectName.replace("\"", "\"\"");
        Schema schema = null;
        StringBuffer sql = new StringBuffer();
        boolean delOnCascade = false;
        // The quoted name must match the stored name exactly, so "app_user" drops only a user
        // created with that lower-case quoted name. deleteUserOnCascade is read on every delete,
        // so a change to it takes effect on the next request.
        if (isAccount) {
            delOnCascade = getBooleanAttribute("deleteUserOnCascade");
            sql.append("DROP USER " + "\"" + quotedName + "\"");
            if (delOnCascade) {
                sql.append(" CASCADE");
            }
            schema = getSchema("account");
        } else {
            sql.append("DROP ROLE " + "\"" + quotedName + "\"");
            schema = getSchema("group");
        }
        try {
            connection = doConnection(schema);
            if (null != sql && sql.length() > 0) {
                try {
                    statement = this.getStatement(connection, sql.toString());
                } catch (SQLException ex) {
                    throw new ConnectorException(ex);
                }
            }
            this.executeStatement(statement, false);
        } catch (ObjectNotFoundException e) {
            /*
             * Needs to throw this exception as this is a in the list of
             * exceptions thrown by delete
             */
            throw e;
        } catch (Exception e) {
            // Failures other than ObjectNotFoundException, which is rethrown unchanged, go to the
            // exception handler as DELETE.
            writeExceptionInLog(e);
            _exceptionHandlerService.handleOracleDBException(e, null, ExceptionOperationTypes.DELETE);
        } finally {
            this.closeStatement(statement);
            this.closeConnection(connection);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("delete");
        }
    }

    // Applies any attribute requests of the enable or disable request through
    // handleAttributeRequestAccount, then runs ALTER USER ... ACCOUNT UNLOCK or LOCK. Because
    // enable and disable set _operationName first, modifyUser adds the same UNLOCK or LOCK when
    // attribute requests are present, so the change is issued twice. Without attribute requests
    // only this statement runs.
    public void enableDisableAccount(Connection con, AccountRequest account, boolean isEnable)
            throws ConnectorException {
        if (bLogEnabled) {
            enterFunction("enableDisableAccount");
        }

        PreparedStatement statement = null;
        String objectName = account.getNativeIdentity();
        // Escape embedded double quotes so the name cannot end the quoted identifier
        String quotedName = objectName == null ? null : objectName.replace("\"", "\"\"");
        ListIterator<AttributeRequest> itr;
        List<AttributeRequest> provisioning_list = account.getAttributeRequests();
        itr = null;
        try {
            if (null != provisioning_list && provisioning_list.size() > 0) {
                itr = provisioning_list.listIterator();
            }
            if (null != itr) {
                // isAdd is false, so the attribute requests go through modifyUser and
                // modifyUserEntitlemnet rather than createUser.
                handleAttributeRequestAccount(con, itr, objectName, false);
            }
            StringBuffer sql = new StringBuffer();
            if (isEnable) {
                sql.append("ALTER USER " + "\"" + quotedName + "\"" + " ACCOUNT UNLOCK");
            } else if (!isEnable) {
                sql.append("ALTER USER " + "\"" + quotedName + "\"" + " ACCOUNT LOCK");
            }
            statement = getStatement(con, sql.toString());
            this.executeStatement(statement, false);
        } catch (Exception e) {
            if (bLogEnabled) {
                writeExceptionInLog(e);
            }
            /*
             * Transfer/Translate all the generic exceptions to
             * ConnectorExceptions
             */
            throw new ConnectorException(e);
        } finally {
            this.closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("enableDisableAccount");
        }
    }

    /**
     * Enable an account
     */
    public void enable(AccountRequest object, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("enable");
        }
        // Must be set before enableDisableAccount, so that modifyUser adds ACCOUNT UNLOCK when
        // attribute requests are present.
        this._operationName = "enable";
        Connection connection = null;
        PreparedStatement statement = null;
        boolean isEnable = true;
        Schema schema = getSchema("account");
        try {
            connection = doConnection(schema);
            enableDisableAccount(connection, object, isEnable);
        } catch (Exception e) {
            _exceptionHandlerService.handleOracleDBException(e, object.getNativeIdentity(), _currOpType);
        } finally {
            this.closeStatement(statement);
            this.closeConnection(connection);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("enable");
        }
    }

    /**
     * Disable an account
     */
    public void disable(AccountRequest object, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("disable");
        }
        // Read by modifyUser through handleAttributeRequestAccount, which then adds ACCOUNT LOCK.
        this._operationName = "disable";
        Connection connection = null;
        boolean isEnable = false;
        Schema schema = getSchema("account");
        try {
            connection = doConnection(schema);
            enableDisableAccount(connection, object, isEnable);
        } catch (Exception e) {
            _exceptionHandlerService.handleOracleDBException(e, object.getNativeIdentity(), _currOpType);
        } finally {
            this.closeConnection(connection);
        }
        if (bLogEnabled) {
            exitFunction("disable");
        }
    }

    // Applies a Modify request on one connection. Permission removals run first, and attribute
    // changes run only when the request has no permission requests. Failures that arrive as
    // ConnectorException go to the exception handler as MODIFY, and the connection is closed in
    // finally.
    public void modify(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount) throws ConnectorException {
        if(bLogEnabled) enterFunction("modify");


        List provisioning_list = objectReq.getAttributeRequests();
        ListIterator itrProvList = null;
        List permRequestList = objectReq.getPermissionRequests();
        ListIterator itrPrmListIterator = null;
        ProvisioningPlan.PermissionRequest permElement = null;

        Connection connection = null;
        Statement statement = null;
        String objectName = null;
        Schema schema = null;

        /*
        * If permission requests are present, only the permissions are modified
        * and the attribute requests are skipped.
        * */
        boolean inPermission = false;

        try {

            if(null != provisioning_list)
                itrProvList = provisioning_list.listIterator();

            if(null != permRequestList && !permRequestList.isEmpty())
                itrPrmListIterator = permRequestList.listIterator();

            objectName = objectReq.getNativeIdentity();

            if(isAccount) {
                schema = getSchema("account");
            }else{
                schema = getSchema("group");
            }


            connection = doConnection(schema);

            try
            {
                // Auto-commit makes each statement commit on its own, so a failure partway through
                // leaves the earlier grants and revokes in place.
                connection.setAutoCommit(true);
            }
            catch (SQLException e)
            {
                throw new ConnectorException(e);
            }
            if(null != itrPrmListIterator){
                inPermission = true;
                while(itrPrmListIterator.hasNext()){
                    permElement = (ProvisioningPlan.PermissionRequest) itrPrmListIterator.next();
                    modifyPermissions(connection, permElement, objectName);
                }
            }

            if(null != itrProvList && !inPermission) {
                if(isAccount) {
                    handleAttributeRequestAccount(connection, itrProvList, objectName, false);
                } else {
                    handleAttributeRequestGroup(connection, itrProvList, objectName, false);
                }
            }
        } catch (ConnectorException e) {
            writeExceptionInLog(e);
            _exceptionHandlerService.handleOracleDBException(e,null, ExceptionOperationTypes.MODIFY);
        } finally {
            closeStatement(statement);
            closeConnection(connection);
        }
        if(bLogEnabled) exitFunction("modify");
    }

    // Only Remove permission requests are acted on. Add and Set are ignored here, as are requests
    // with no target or no rights.
    public void modifyPermissions(Connection connection, ProvisioningPlan.PermissionRequest permElement, String objectName) throws ConnectorException {
        if(bLogEnabled) enterFunction("modifyPermissions");
        String objAttrName = null;
        Object objAttrValue  = null;
        String targetName = null;
        ProvisioningPlan.Operation permOp = null;

        objAttrName = permElement.getTarget();
        objAttrValue = permElement.getRights();
        permOp = permElement.getOp();

        if(null != objAttrName && null != objAttrValue) {

            targetName = objAttrName;

            if(permOp.name().equalsIgnoreCase("Remove")){
                removePermission(connection, targetName, objAttrValue, objectName);
            }
        }
        if(bLogEnabled) exitFunction("modifyPermissions");
    }

    // Revokes one direct permission. SYSDBA and SYSOPER become 'REVOKE SYSDBA FROM name' with no
    // target. Any other right is first confirmed with validateRightsBeforeRevoke and then revoked
    // on the target, so SELECT on HR.EMP for APP_USER gives REVOKE SELECT ON HR.EMP FROM
    // "APP_USER". An unconfirmed right raises InvalidRequestException before anything runs.
    public void removePermission(Connection connection, String targetName, Object objAttrValue, String objectName) throws ConnectorException {
        if(bLogEnabled) enterFunction("removePermission");
        StringBuilder sql = new StringBuilder();
        PreparedStatement statement = null;
        sql.append("REVOKE ");

        if(null != targetName && objAttrValue instanceof String && null != objAttrValue) {
            // With alwaysQuote false, enquoteIdentifier may leave a simple name unquoted; the
            // object-privilege branch below forces quotes.
            if (objAttrValue.toString().equalsIgnoreCase("SYSDBA") || objAttrValue.toString().equalsIgnoreCase("SYSOPER"))
                sql.append(objAttrValue + " FROM " + quoteIdentifier(connection, objectName, false));
            else {
                if(validateRightsBeforeRevoke(connection, targetName, objAttrValue.toString(), objectName)){
                    sql.append(objAttrValue + " ON " + targetName + " FROM " + quoteIdentifier(connection, objectName, true));
                }else{
                    throw new InvalidRequestException(new Message("con_create_oracle_invalid_permission_message"));
                }
            }
        }

        try {
            if(log.isDebugEnabled()){
                log.debug("Query to Revoke Direct Permission is: " + sql.toString());
            }
            statement = getStatement(connection, sql.toString());
            executeStatement(statement, false);
        }  catch(SQLException ex){
            if(bLogEnabled) writeExceptionInLog(ex);
            throw new ConnectorException(ex);
        }catch (ConnectorException connctorException) {
            if(bLogEnabled) writeExceptionInLog(connctorException);
            throw connctorException;
        } catch (Exception exception)
        {
            if(bLogEnabled) writeExceptionInLog(exception);
            throw new ConnectorException(exception);
        } finally {
            closeStatement(statement);
        }
        if(bLogEnabled) exitFunction("removePermission");
    }

    // Opens a throwaway Statement only to reach JDBC's enquoteIdentifier, and try-with-resources
    // closes it. A rejected identifier becomes ConnectorException.
    private String quoteIdentifier(Connection connection, String identifier, boolean alwaysQuote) throws ConnectorException {
        try (Statement stmt = connection.createStatement()) {
            return stmt.enquoteIdentifier(identifier, alwaysQuote);
        } catch (SQLException e) {
            throw new ConnectorException(e);
        }
    }

    // Splits a key on colons, the reverse of the TABLE:<table>:COLUMN:<column> keys built by
    // addDirectPermissionsOnColumns, so TABLE:EMP:COLUMN:SALARY gives [TABLE, EMP, COLUMN,
    // SALARY]. A null name gives a four-slot array of nulls.
    public String[] getTargetFromName(String objAttrName){
        if(bLogEnabled) enterFunction("getTargetFromName");
        String[] arrayStr = new String[4];

        if(null != objAttrName){
            arrayStr = objAttrName.split(":");
        }

        if(bLogEnabled) exitFunction("getTargetFromName");

        return arrayStr;
    }

    // Creates a role (isAdd) or modifies one. One pass over the requests sorts ROLES and
    // SYSTEM_PRIVILEGES values into add lists for Add and Set and remove lists for Remove, and
    // puts AUTHENTICATION_TYPE and PASSWORD into attrMap. Creation runs createRole and then
    // grants. Modification runs modifyRole when an authentication type was given, reconciles Set
    // and Add, issues revokes before grants, and finally processes explicit Remove values.
    public void handleAttributeRequestGroup(Connection connection, ListIterator<ProvisioningPlan.AttributeRequest> itrProvList, String objectName, boolean isAdd) throws ConnectorException {
        if(bLogEnabled) enterFunction("handleAttributeRequestGroup");
        ProvisioningPlan.AttributeRequest provElements = null;
        String objAttrName = null;
        Object objAttrValue = null;
        boolean inRole = false, roleExist = false, sysPrivExist = false;

        ProvisioningPlan.Operation roleOp = null;
        boolean inSysPrivs = false;
        boolean isModify = false;
        ProvisioningPlan.Operation sysPrivOp = null;
        String entitlementsToRemove = null, entitlementsToAdd = null, entitlementsToAddWithAdminOption = null;
        Map attrMap = new HashMap();
        List tempProvisioningList = null;
        String passwordValue = null;
        List roleList = new ArrayList();

        List roleListProvisioningToAdd = new ArrayList();
        List roleListProvisioningToRemove = new ArrayList();

        List sysPrivListProvisioningToRemove = new ArrayList();

        List sysPrivListProvisioning = new ArrayList();

        String modAuthType = null;

        if(null != objectName){
            attrMap.put("roleName", objectName);
        }
        while(itrProvList.hasNext())
        {
            provElements = (ProvisioningPlan.AttributeRequest)itrProvList.next();
            objAttrName = provElements.getName();
            objAttrValue = provElements.getValue();
            // ROLES and SYSTEM_PRIVILEGES are matched case-sensitively, AUTHENTICATION_TYPE and
            // PASSWORD in any case.
            if(objAttrName.equals("ROLES"))
            {
                inRole = true;
                if(null != objAttrValue){
                    if(objAttrValue instanceof String && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                        roleListProvisioningToAdd.add((String)objAttrValue);
                    }
                    if(objAttrValue instanceof List && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                        roleListProvisioningToAdd.addAll((List) objAttrValue);
                    }
                    if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")){
                        roleListProvisioningToRemove.add((String)objAttrValue);
                    }
                    if(objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove")){
                        roleListProvisioningToRemove.addAll((List) objAttrValue);
                    }
                }
                // When several ROLES requests appear, the last one's operation decides below
                // whether they are treated as Set or Add.
                roleOp = provElements.getOp();
            }
            if(objAttrName.equals("SYSTEM_PRIVILEGES"))
            {
               inSysPrivs = true;

               if(null != objAttrValue){
                   if(objAttrValue instanceof String && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                       sysPrivListProvisioning.add((String)objAttrValue);
                   }
                   if(objAttrValue instanceof List && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                       sysPrivListProvisioning.addAll((List) objAttrValue);
                   }
                   if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")){
                       sysPrivListProvisioningToRemove.add((String)objAttrValue);
                   }
                   if(objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove")){
                       sysPrivListProvisioningToRemove.addAll((List) objAttrValue);
                   }
               }


               sysPrivOp = provElements.getOp();
            }
            if(objAttrName.equalsIgnoreCase("AUTHENTICATION_TYPE") && objAttrValue instanceof String)
            {
                modAuthType = (String) objAttrValue;
                attrMap.put(AUTHENTICATION_TYPE, modAuthType);
                // Only an authentication type triggers modifyRole. A password alone is carried in
                // attrMap, but no ALTER ROLE runs for it.
                isModify =true;
            }
            if("PASSWORD".equalsIgnoreCase(objAttrName) && objAttrValue instanceof String)
            {
                passwordValue =(String)objAttrValue;
                attrMap.put("PASSWORD_VALUE",passwordValue);

            }
        }

        // For a new role, the password and type are applied by createRole, and the role's own
        // roles and privileges are granted right after.
        if(isAdd) {
            try {
                createRole(connection, attrMap, itrProvList);
                if(!Util.isEmpty(roleListProvisioningToAdd) || !Util.isEmpty(sysPrivListProvisioning))
                    addRoleToGroupInCreate(connection,roleListProvisioningToAdd, sysPrivListProvisioning, objectName);
            } catch (Exception e) {
                if(bLogEnabled) writeExceptionInLog(e);
                throw new ConnectorException(e);
            }
        }
        if(!isAdd)
        {
            if(isModify)
            {
                try {
                    modifyRole(connection, attrMap);
                } catch (GeneralException e) {
                    if(bLogEnabled) writeExceptionInLog(e);
                    throw new ConnectorException(e);
                }
            }

            // Set on ROLES reconciles with the current grants. With current [A, B] and requested
            // [B, C], tempProvisioningList becomes [C], to be granted after a check that it
            // exists, and roleList becomes [A], to be revoked; B is left alone.
            if(null != roleOp && roleOp.name().equals("Set")){
                if(!Util.isEmpty(roleListProvisioningToAdd)) {
                    tempProvisioningList = new ArrayList();
                    tempProvisioningList.addAll(roleListProvisioningToAdd);

                    populateRoleList(connection, roleList, objectName);
                    tempProvisioningList.removeAll(roleList);

                    roleList.removeAll(roleListProvisioningToAdd);

                    if(!Util.isEmpty(tempProvisioningList))
                        roleExist = checkForRoleExist(connection, tempProvisioningList, objectName);

                    if(!Util.isEmpty(roleList))
                        entitlementsToRemove = removeRoles(connection, roleList, objectName);


                    if(!Util.isEmpty(tempProvisioningList) && roleExist){
                        entitlementsToAdd = addRoles(connection, tempProvisioningList, objectName);
                    }
                }
                // Set with no values revokes every role currently granted to this role.
                if(inRole && Util.isEmpty(roleListProvisioningToAdd))
                {
                    populateRoleList(connection, roleList, objectName);
                    entitlementsToRemove = removeRoles(connection, roleList, objectName);
                }
            } else if(null != roleOp && roleOp.name().equals("Add")){
                // Add grants only when every listed role exists; one missing name stops all of
                // them and is noted in _errorString.
                if(!Util.isEmpty(roleListProvisioningToAdd))
                    roleExist = checkForRoleExist(connection, roleListProvisioningToAdd, objectName);

                if(!Util.isEmpty(roleListProvisioningToAdd) && roleExist){
                    entitlementsToAdd = addRoles(connection, roleListProvisioningToAdd, objectName);
                }
            }

            // Set on SYSTEM_PRIVILEGES clears and reuses the two working lists and compares the
            // formatted strings, so the admin option is part of the comparison. A current "CREATE
            // TABLE (ADMIN_OPTION ='NO')" and a requested "CREATE TABLE (ADMIN_OPTION ='YES')"
            // differ, so the old grant is revoked and the new one granted with admin option.
            if(null != sysPrivOp && sysPrivOp.name().equals("Set")){
                if(!Util.isEmpty(roleList))
                    roleList.clear();
                if(!Util.isEmpty(tempProvisioningList))
                    tempProvisioningList.clear();

                if(!Util.isEmpty(sysPrivListProvisioning)) {
                    if(Util.isEmpty(tempProvisioningList))
                        tempProvisioningList = new ArrayList();

                    tempProvisioningList.addAll(sysPrivListProvisioning);

                    populateSysPrivList(connection, roleList, objectName);
                    tempProvisioningList.removeAll(roleList);

                    roleList.removeAll(sysPrivListProvisioning);

                    if(!Util.isEmpty(tempProvisioningList))
                        sysPrivExist = checkForSysPrivExist(connection, tempProvisioningList, objectName);

                    if(roleList.size()>0){
                        // Names to revoke are merged into one comma list, so a single REVOKE
                        // covers both roles and system privileges.
                        if(Util.isEmpty(entitlementsToRemove))
                            entitlementsToRemove = removeSysprivs(connection,roleList,objectName);
                        else {
                            String sysPrivToRemove = removeSysprivs(connection,roleList,objectName);
                            if(!Util.isEmpty(sysPrivToRemove))
                                entitlementsToRemove = entitlementsToRemove + "," + sysPrivToRemove;
                        }
                    }
                    if(!Util.isEmpty(tempProvisioningList) && sysPrivExist){
                        // The new privileges split by admin option: YES entries go to the WITH
                        // ADMIN OPTION grant, and NO entries go to the plain grant alongside any
                        // roles.
                        entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection, tempProvisioningList, objectName);
                        if(Util.isEmpty(entitlementsToAdd))
                            entitlementsToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
                        else {
                            String SysPrivToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
                            if(!Util.isEmpty(SysPrivToAdd))
                                entitlementsToAdd = entitlementsToAdd + "," + SysPrivToAdd;
                        }
                    }
                }

                if(inSysPrivs && Util.isEmpty(sysPrivListProvisioning)){
                    populateSysPrivList(connection, roleList, objectName);

                    if(Util.isEmpty(entitlementsToRemove))
                        entitlementsToRemove = removeSysprivs(connection,roleList,objectName);
                    else {
                        String sysPrivToRemove = removeSysprivs(connection,roleList,objectName);
                        if(!Util.isEmpty(sysPrivToRemove))
                            entitlementsToRemove = entitlementsToRemove + "," + sysPrivToRemove;
                    }
                }

            } else if(null != sysPrivOp && sysPrivOp.name().equals("Add")){

                if(!Util.isEmpty(sysPrivListProvisioning))
                    sysPrivExist = checkForSysPrivExist(connection, sysPrivListProvisioning, objectName);

                if(!Util.isEmpty(sysPrivListProvisioning) && sysPrivExist){
                    entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection, sysPrivListProvisioning, objectName);
                    if(Util.isEmpty(entitlementsToAdd))
                        entitlementsToAdd = addSysPrivsNoAdminOptin(connection, sysPrivListProvisioning, objectName);
                    else {
                        String SysPrivToAdd = addSysPrivsNoAdminOptin(connection, sysPrivListProvisioning, objectName);
                        if(!Util.isEmpty(SysPrivToAdd))
                            entitlementsToAdd = entitlementsToAdd + "," + SysPrivToAdd;
                    }
                }
            }

            // Revokes run before grants, so a privilege whose admin option changed is removed
            // first and then granted again in its new form.
            if(!Util.isEmpty(entitlementsToRemove))
                removeEntitlements(connection, entitlementsToRemove, objectName);

            if(!Util.isEmpty(entitlementsToAdd))
                addEntitlementsWithoutAdminOption(connection, entitlementsToAdd, objectName);

            if(!Util.isEmpty(entitlementsToAddWithAdminOption))
                addEntitlementsWithAdminOption(connection, entitlementsToAddWithAdminOption, objectName);


            // Explicit Remove values are handled last, through methods that check again that the
            // privileges and the target role exist.
            if(!Util.isEmpty(sysPrivListProvisioningToRemove))
            {
                entitlementsToRemove =  removeSysprivs(connection, sysPrivListProvisioningToRemove, objectName);
                removeGroupPermission(connection, entitlementsToRemove, objectName);
            }
            if(!Util.isEmpty(roleListProvisioningToRemove))
            {
                entitlementsToRemove =  removeRoles(connection, roleListProvisioningToRemove, objectName);
                removeRolesGroup(connection, entitlementsToRemove, objectName);
            }
        }

        if(bLogEnabled) exitFunction("handleAttributeRequestGroup");
    }

	/**
	 * Revokes the given roles from the given role.
	 * @param connection Database connection.
	 * @param right Comma separated list of roles to revoke.
	 * @param role The role from which the roles are revoked.
	 * @throws ConnectorException
	 */
	public void removeRolesGroup(Connection connection, String right, String role) throws ConnectorException {

		if(bLogEnabled){
			enterFunction("removeRolesGroup");
		}

		StringBuilder query = new StringBuilder();
		Statement statement = null;
		String errorMsg = null;
		List<String> roleToRemoveExistList = new ArrayList<String>();
		List<String> targetRoleExistList = new ArrayList<String>();

		
			// removeRoles returns quoted names such as "R1","R2". Each part loses its surrounding
			// quotes so checkForRoleExist can look the names up as stored.
			List<String> rightList=Arrays.asList(right.split(","));
			for(String str : rightList) {
				// Removing first and last characters if they are double quotes  
				if (str.startsWith("\"")  && str.endsWith("\"")) {
		        str=str.substring(1, str.length()-1);
		        }
				roleToRemoveExistList.add(str.trim());
			}
			
			targetRoleExistList.add(role);
		
		// Both the roles to revoke and the target role must exist; otherwise nothing runs and the
		// role-exist message is thrown. checkForRoleExist also adds the missing names to
		// _errorString.
		boolean roleToRemoveExist = checkForRoleExist(connection, roleToRemoveExistList, role);
		boolean targetRoleExist = checkForRoleExist(connection, targetRoleExistList, role);
		if(roleToRemoveExist == true && targetRoleExist == true)
		{
			// The list and the role are checked before they are written into the statement text,
			// because the revoke is not parameterised.
			checkObjectNames(right);
			checkQuotedName(role);
			try{
				statement = connection.createStatement();
				query.append("REVOKE ");
				query.append(right);
				query.append(" FROM ");
				query.append("\"");
				query.append(role);
				query.append("\"");

				statement.execute(query.toString());


			}catch(SQLException se){
				if(bLogEnabled){
					writeExceptionInLog(se);
				}
				errorMsg = se.getMessage();
				//ORA-01951: ROLE role_name not granted to 'user or role'
				if(! errorMsg.contains("ORA-01951")){
					throw new ConnectorException(errorMsg);
				}
			}catch(Exception e){
				throw new ConnectorException(e.getMessage());
			}finally{
				closeStatement(statement);
			}
		}
		else
		{
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_role_exist_error", new Object[0]));	
		}

		if(bLogEnabled){
			exitFunction("removeRolesGroup");
		}

	}

	/**
	 * Revokes the given system privileges from the given role.
	 * @param con Database connection.
	 * @param TargetName Comma separated list of system privileges to revoke.
	 * @param role The role from which the privileges are revoked.
	 * @throws ConnectorException
	 */
	private void removeGroupPermission(Connection con, String TargetName, String role) throws ConnectorException {
		StringBuilder query = new StringBuilder();
		Statement statement = null;
		String errorMsg = null;
		boolean roleToRemoveExist = false;
		boolean sysPrivExist = false;
		List<String> roleList =  new ArrayList<String>();
		roleList.add(role);
		List<String> tempProvisioningList = new ArrayList<String>();
		// TargetName comes from removeSysprivs as bare names such as CREATE TABLE,CREATE VIEW;
		// checkForSysPrivExist trims each one and looks it up.
		tempProvisioningList.addAll(Arrays.asList(TargetName.split(",")));
		if(!Util.isEmpty(tempProvisioningList))
		{			
			sysPrivExist = checkForSysPrivExist(con,tempProvisioningList, role);
		}
		roleToRemoveExist = checkForRoleExist(con,roleList,role);
		// Runs only when every privilege is a known system privilege and the role exists;
		// otherwise the privileges message is thrown.
		if(sysPrivExist == true && roleToRemoveExist == true)
		{
			checkObjectNames(TargetName);
			checkQuotedName(role);
			try{
				statement = con.createStatement();
				query.append("REVOKE ");
				query.append(TargetName);
				query.append(" FROM ");
				query.append("\"");
				query.append(role);
				query.append("\"");

				statement.execute(query.toString());
			}catch(SQLException se){
				if(bLogEnabled){
					writeExceptionInLog(se);
				}
				errorMsg = se.getMessage();
				//ORA-01952: system privileges not granted to 'user/role'
				if(! errorMsg.contains("ORA-01952")){
					throw new ConnectorException(errorMsg);
				}
			}catch(Exception e){
				throw new ConnectorException(e.getMessage());
			}finally{
				closeStatement(statement);
			}
		} 
		else{
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_role_privileges_exist_error", new Object[0]));	
		}
	}

	/**
	 * Checks that each entry of a comma separated list of role or privilege names
	 * is either a double quoted identifier or consists of identifier characters and spaces.
	 */
	private static void checkObjectNames(String names) throws ConnectorException {
		// Each comma-separated entry is trimmed. It must be either a double-quoted identifier with
		// no inner quote or null character, or made only of letters, digits, underscore, dollar,
		// hash and spaces. "My Role" in quotes and CREATE ANY TABLE pass, while DBA; fails on the
		// semicolon. String.split drops trailing empty parts, so A, passes, but A,,B has an empty
		// middle entry that fails the pattern.
		for (String name : names.split(",")) {
			String n = name.trim();
			if (n.length() > 1 && n.startsWith("\"") && n.endsWith("\"")) {
				String inner = n.substring(1, n.length() - 1);
				if (inner.indexOf('"') < 0 && inner.indexOf('\0') < 0) {
					continue;
				}
			} else if (n.matches("[\\p{L}\\p{N}_$# ]+")) {
				continue;
			}
			throw new ConnectorException("Invalid name: " + name);
		}
	}

	/**
	 * Checks that a name can be written as a double quoted identifier.
	 */
	private static void checkQuotedName(String name) throws ConnectorException {
		// A null name is rejected as well as one holding a double quote or null character.
		if (name == null || name.indexOf('"') >= 0 || name.indexOf('\0') >= 0) {
			throw new ConnectorException("Invalid name: " + name);
		}
	}

	/**
	 * This method is used to add roles and system privileges to a group
	 * @param connection Database connection, acquired from connection pool.
	 * @param roleListProvisioning The roles to assign.
	 * @param sysPrivListProvisioning The system privileges to assign.
	 * @param objectName The name of the group the entitlements are granted to.
	 */
	public void addRoleToGroupInCreate(Connection connection, List<String> roleListProvisioning, List<String> sysPrivListProvisioning, String objectName) throws ConnectorException
	{
		// Grants a new role its roles and system privileges. Roles are granted only if all of them
		// exist, and system privileges only if all of them are known. Role names and NO-admin
		// privileges share one plain GRANT, and YES-admin privileges get a second GRANT WITH ADMIN
		// OPTION. A failed check adds text to _errorString, which later marks the request failed,
		// but the role itself stays created.
		if(bLogEnabled){
	enterFunction("addRoleToGroupInCreate");
}

List<String> tempProvisioningList = null;
boolean roleExist = false;
boolean sysPrivExist = false;
String entitlementsToAdd = null;
String entitlementsToAddWithAdminOption = null;
if(null!=roleListProvisioning && roleListProvisioning.size()>0)
{
	tempProvisioningList = new ArrayList<String>();;
	tempProvisioningList.addAll(roleListProvisioning);
	if(null!=tempProvisioningList && tempProvisioningList.size()>0)
	{
		roleExist = checkForRoleExist(connection,tempProvisioningList,objectName);
	}
	if(tempProvisioningList.size()>0 && roleExist==true)
	{
		entitlementsToAdd = addRoles(connection, tempProvisioningList, objectName);
	}
}

if(null!=sysPrivListProvisioning && sysPrivListProvisioning.size()>0)
{
	// The working list built for roles is reused for the privileges, cleared first if it exists.
	if(null!=tempProvisioningList)
		tempProvisioningList.clear();
	if(null==tempProvisioningList)
		tempProvisioningList = new ArrayList<String>();
	tempProvisioningList.addAll(sysPrivListProvisioning);
	if(null!=tempProvisioningList && tempProvisioningList.size()>0)
	{
		sysPrivExist = checkForSysPrivExist(connection,tempProvisioningList,objectName);
	}
	if(tempProvisioningList.size()>0 && sysPrivExist==true)
	{
		entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection, tempProvisioningList, objectName);
		if(null==entitlementsToAdd)
			entitlementsToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
		else
		{
			String SysPrivToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
			if(null!=SysPrivToAdd)
			entitlementsToAdd = entitlementsToAdd+","+SysPrivToAdd;
		}
	}
}
if(null != entitlementsToAdd)
	addEntitlementsWithoutAdminOption(connection, entitlementsToAdd, objectName);
if(null!=entitlementsToAddWithAdminOption)
	addEntitlementsWithAdminOption(connection, entitlementsToAddWithAdminOption, objectName);

if(bLogEnabled){
	exitFunction("addRoleToGroupInCreate");
}
}

	/** 
	 * Collects the requested account attributes and creates or modifies the account.
	 * @param connection This is the JDBC connection object obtained from the connection pool.
	 * @param itrProvList The attribute requests of the account.
	 * @param objectName This is the destination login_id.
	 * @param isAdd Whether the account is to be created.
	 */
	public void handleAttributeRequestAccount(Connection connection, 
			ListIterator<ProvisioningPlan.AttributeRequest> itrProvList, String objectName, boolean isAdd) throws ConnectorException {


		if(bLogEnabled){
			enterFunction("handleAttributeRequestAccount");
		}

		String password = null;
		String defTableSpace = null;
		String tempTableSpace = null;
		String profile = null;
		// Default used when no AUTHENTICATION_TYPE is requested; a non-String value never replaces
		// it, so the type is never null.
		String authType =  "PASSWORD";

		ProvisioningPlan.Operation passwordOp = null;
		ProvisioningPlan.Operation defTableSpaceOp = null;
		ProvisioningPlan.Operation tempTableSpaceOp = null;
		ProvisioningPlan.Operation profileOp = null;
		ProvisioningPlan.Operation authTypeOp = null;
		ProvisioningPlan.AttributeRequest provElements = null;
		ProvisioningPlan.Operation roleOp = null;
		boolean inRole = false;
		boolean inSysPrivs = false;
		ProvisioningPlan.Operation sysPrivOp = null;
		String objAttrName = null;
		Object objAttrValue = null;
		boolean external=false, global=false;
		String globaluserName=null;
		boolean password_expire = false;
		String quota_sizeDefTableSpace = null,quota_sizeTempTableSpace = null;
		String external_name = null;
		boolean authPass=true;
		Map<String,Object> attrMap = null;
		List<String> sysPrivListProvisioningtoAdd = new ArrayList<String>();
		List<String> sysPrivListProvisioningtoRemove = new ArrayList<String>();
		List<String> roleListProvisioningToAdd = new ArrayList<String>();
		List<String> roleListProvisioningToRemove = new ArrayList<String>();

		while(itrProvList.hasNext())
		{
			provElements = itrProvList.next();
			objAttrName = provElements.getName();
			objAttrValue = provElements.getValue();
			if(null!=objAttrName ){
				if(objAttrName.equals("ROLES")){
					inRole = true;
					if(null!=objAttrValue ){
						if(null!= objAttrValue)
						{
							// For accounts only Add and Remove are collected; a Set on ROLES or
							// SYSTEM_PRIVILEGES adds nothing to either list.
							if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Add")) 
								roleListProvisioningToAdd.add((String)objAttrValue);
							if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Add"))            
								roleListProvisioningToAdd.addAll((List<String>)objAttrValue);
							if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")) 
								roleListProvisioningToRemove.add((String)objAttrValue);
							if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove"))            
								roleListProvisioningToRemove.addAll((List<String>)objAttrValue);
						}
						roleOp = provElements.getOp();
					}
				}
				if(objAttrName.equals("SYSTEM_PRIVILEGES")){
					inSysPrivs = true;
					if(null!=objAttrValue )
					{
						if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Add")) 
							sysPrivListProvisioningtoAdd.add((String)objAttrValue);
						if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Add"))            
							sysPrivListProvisioningtoAdd.addAll((List<String>)objAttrValue);
						if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")) 
							sysPrivListProvisioningtoRemove.add((String)objAttrValue);
						if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove"))            
							sysPrivListProvisioningtoRemove.addAll((List<String>)objAttrValue);
					}
					sysPrivOp = provElements.getOp();
				}
				// The password attribute name is matched in any case, and its value is kept only
				// when it is a String.
				if(objAttrName.equalsIgnoreCase("Password")){
					passwordOp = provElements.getOp();
					if(null!=objAttrValue && objAttrValue instanceof String ){
						password = (String) objAttrValue;
					}
				}
				if(objAttrName.equals("DEFAULT_TABLESPACE")){
					if(null!=objAttrValue && objAttrValue instanceof String )
					{
						defTableSpace = (String)objAttrValue;
					}
					defTableSpaceOp = provElements.getOp();
				}
				if(objAttrName.equals("TEMPORARY_TABLESPACE")){
					if(null!=objAttrValue && objAttrValue instanceof String )
					{
						tempTableSpace = (String)objAttrValue;
					}
					tempTableSpaceOp = provElements.getOp();
				}

				if(objAttrName.equals("PROFILE")){
					if(null!=objAttrValue && objAttrValue instanceof String )
					{
						profile = (String)objAttrValue;
					}
					profileOp = provElements.getOp();
				}
				/**
				 * Extracting AUTHENTICATION_TYPE attribute
				 */
				if(objAttrName.equalsIgnoreCase(AUTHENTICATION_TYPE)){
					if(objAttrValue instanceof String )
					{
						authType = (String)objAttrValue;
					}

					// EXTERNAL and GLOBAL switch off password authentication. Any other String
					// value leaves authPass true, and a non-String value keeps the previous type.
					if(authType.equalsIgnoreCase("EXTERNAL")){
						external =true;
						authPass=false;
					}
					else if(authType.equalsIgnoreCase("GLOBAL")){
						global = true;
						authPass=false;
					}
					authTypeOp = provElements.getOp();
					if(log.isDebugEnabled()){
		log.debug("authentication type - "+authType);
	}
				}
				/**
				 * Extracting EXTERNAL_NAME  attribute
				 */
				if(objAttrName.equalsIgnoreCase(EXTERNAL_NAME)){
					if(objAttrValue instanceof String )
					{
						external_name = (String)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("EXTERNALUESRNAME - "+external_name);
					}
				}
				/**
				 * Extracting QUOTA_SIZE_TEMP_TABLE attribute
				 */
				if(objAttrName.equalsIgnoreCase(QUOTA_SIZE_TEMP_TABLE)){
					if(objAttrValue instanceof String )
					{
						quota_sizeTempTableSpace = (String)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("quota size for temp tablespace - "+quota_sizeTempTableSpace);
					}
				}
				/**
				 * Extracting QUOTA_SIZE_DEF_TABLE attribute
				 */
				if(objAttrName.equalsIgnoreCase(QUOTA_SIZE_DEF_TABLE)){
					if(objAttrValue instanceof String )
					{
						quota_sizeDefTableSpace = (String)objAttrValue;
					}
					// The quota request also writes defTableSpaceOp, so when both are present, the
					// later request's operation is the one modifyUser checks for the DEFAULT
					// TABLESPACE clause.
					defTableSpaceOp = provElements.getOp();
					if(log.isDebugEnabled()){
						log.debug("quota size for default tablespace - "+quota_sizeDefTableSpace);
					}
				}

				/**
				 * Extracting PASSWORD_EXP attribute
				 */
				if(objAttrName.equalsIgnoreCase(PASSWORD_EXP)){
					if(objAttrValue instanceof Boolean )
					{
						password_expire = (Boolean)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("password exp - "+password_expire);
					}
				}

				/**
				 * Extracting GLOBALUSERNAME attribute
				 */
				if(objAttrName.equalsIgnoreCase("GlobalUserName")){
					if(objAttrValue instanceof String )
					{
						globaluserName = (String)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("globalusername - "+globaluserName);
					}
				}
			}
		}

		if(isAdd){
			attrMap = new HashMap<String,Object>();
			if(null!=objectName)
			{
				// These keys must match the ones createUser reads, including the spelling
				// globaluesrName.
				attrMap.put("userName", objectName);
			}
			if(null!=password)
			{
				attrMap.put("password",password);
			}
			attrMap.put("external", external);
			attrMap.put("global", global);
			attrMap.put("authPass", authPass);
			if(null!=globaluserName)
			{
				attrMap.put("globaluesrName", globaluserName);
			}
			if(null!=defTableSpace)
			{
				attrMap.put("default_tableSpace", defTableSpace);
			}
			if(null!=tempTableSpace)
			{
				attrMap.put("temp_tableSpace", tempTableSpace);
			}
			if(null!=profile)
			{
				attrMap.put("profile", profile);
			}
			if(null!=authType){
				attrMap.put("authType",authType);
			}

			attrMap.put("password_expire",password_expire);

			if(null!=quota_sizeDefTableSpace){
				attrMap.put("quota_sizeDefTableSpace",quota_sizeDefTableSpace);
			}
			if(null!=quota_sizeTempTableSpace){
				attrMap.put("quota_sizeTempTableSpace",quota_sizeTempTableSpace);
			}
			if(!Util.isNullOrEmpty(external_name)){
				attrMap.put(EXTERNAL_NAME,external_name);
			}
			try {
				createUser(connection, attrMap,roleListProvisioningToAdd,sysPrivListProvisioningtoAdd);
			} catch (ConnectorException e) {
				throw e;
			}
		}
		if(!isAdd)
		{
			if(null!=objectName )
			{
				// ALTER USER runs only when a user-level value is present or the request is an
				// enable or disable. A temporary-tablespace quota or PASSWORD_EXP alone does not
				// cause one.
				if(Util.isNotNullOrEmpty(profile) || Util.isNotNullOrEmpty(defTableSpace) || Util.isNotNullOrEmpty(tempTableSpace) || "EXTERNAL".equalsIgnoreCase(authType) ||
						"GLOBAL".equalsIgnoreCase(authType) || Util.isNotNullOrEmpty(password) || "enable".equalsIgnoreCase(_operationName) 
						|| "disable".equalsIgnoreCase(_operationName) ||  Util.isNotNullOrEmpty(quota_sizeDefTableSpace))
					modifyUser(connection,password,passwordOp,profile,profileOp,defTableSpace,defTableSpaceOp,tempTableSpace,tempTableSpaceOp,authType,authTypeOp,objectName, quota_sizeDefTableSpace);

				// Role and system privilege changes are applied after the user-level changes, on
				// every modify of a named account.
				modifyUserEntitlemnet(connection,roleListProvisioningToAdd,roleListProvisioningToRemove,sysPrivListProvisioningtoRemove,sysPrivListProvisioningtoAdd,objectName);

			}

		}

		if(bLogEnabled){
			exitFunction("handleAttributeRequestAccount");
		}
	}

  /**
   * Grants and revokes roles and system privileges of a user.
   */
  public void modifyUserEntitlemnet(Connection connection , List<String> roleListProvisioningToAdd , List<String> roleListProvisioningToRemove
    , List<String> sysPrivListProvisioningtoRemove, List<String> sysPrivListProvisioningtoAdd , String objectName) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("modifyUserEntitlement");
    }

    // Roles are added or removed only when every name exists, and system privileges only when
    // every name is known. SYSDBA and SYSOPER entries are taken out of the privilege lists before
    // the admin-option split. They carry no suffix, so the suffix parsing would fail on them, and
    // they get their own statements. Order: revoke roles and privileges, revoke admin privileges,
    // plain grant, grant with admin option, then grant admin privileges.
    String entitlementsToAdd = null;
    String entitlementsToRemove = null;
    String entitlementsToAddWithAdminOption = null;
    String adminPrevilegesToAdd = null;
    String adminPrevilegesToRemove = null;

    try {
      if ( null != roleListProvisioningToAdd && roleListProvisioningToAdd.size() > 0) {
        if ( checkForRoleExist(connection , roleListProvisioningToAdd , null)) {
          entitlementsToAdd = addRoles(connection, roleListProvisioningToAdd , objectName);
        }
      }

      if ( null != roleListProvisioningToRemove && roleListProvisioningToRemove.size() > 0 ) {
        // Role names to revoke must all exist as roles; if one is missing, no role is revoked.
        if ( checkForRoleExist(connection , roleListProvisioningToRemove , null)) {
          entitlementsToRemove = removeRoles(connection , roleListProvisioningToRemove , objectName);
        }
      }

      if ( null != sysPrivListProvisioningtoRemove && sysPrivListProvisioningtoRemove.size() > 0) {
        if ( checkForSysPrivExist(connection , sysPrivListProvisioningtoRemove , null)) {
          adminPrevilegesToRemove = addAdminPrivsNoAdminOptin(sysPrivListProvisioningtoRemove);
          if (null == entitlementsToRemove) {
            entitlementsToRemove= removeSysprivs(connection , sysPrivListProvisioningtoRemove , objectName); 
          } else {
            String tempEntitlement = null;
            tempEntitlement = removeSysprivs(connection , sysPrivListProvisioningtoRemove , objectName);
            if (null != tempEntitlement) {
              entitlementsToRemove = entitlementsToRemove + "," + tempEntitlement;
            }
          }
        }
      }

      // When the checks pass, adding ["CREATE SESSION (ADMIN_OPTION ='NO')", "SYSDBA"] with role
      // R1 for APP_USER gives GRANT "R1",CREATE SESSION TO "APP_USER", followed by GRANT SYSDBA TO
      // "APP_USER".
      if ( null != sysPrivListProvisioningtoAdd && sysPrivListProvisioningtoAdd.size() > 0) {
        if ( checkForSysPrivExist(connection , sysPrivListProvisioningtoAdd , null)) {
          adminPrevilegesToAdd = addAdminPrivsNoAdminOptin(sysPrivListProvisioningtoAdd);
          entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection , sysPrivListProvisioningtoAdd , objectName);
          if (null == entitlementsToAdd) {
            entitlementsToAdd = addSysPrivsNoAdminOptin(connection , sysPrivListProvisioningtoAdd , objectName);
          } else {
            String SysPrivToAdd = addSysPrivsNoAdminOptin(connection , sysPrivListProvisioningtoAdd , objectName);
            if (null != SysPrivToAdd) {
              entitlementsToAdd = entitlementsToAdd + "," + SysPrivToAdd;
            }
          }
        }
      }

      if (null != entitlementsToRemove) {
        removeEntitlements(connection , entitlementsToRemove , objectName);
      }

      if (null != adminPrevilegesToRemove) {
        removeEntitlements(connection , adminPrevilegesToRemove , objectName);
      }

      if (null != entitlementsToAdd) {
        addEntitlementsWithoutAdminOption(connection , entitlementsToAdd , objectName);        
      }

      if (null != entitlementsToAddWithAdminOption) {
        addEntitlementsWithAdminOption(connection , entitlementsToAddWithAdminOption , objectName);        
      }
      if (null != adminPrevilegesToAdd) {
        addEntitlementsWithoutAdminOption(connection , adminPrevilegesToAdd , objectName);        
      }
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        log.debug("User entitlements not modified" , exception);
      }
      // Every failure is rethrown as ConnectorException, with the caught exception's text appended
      // to the message.
      throw new ConnectorException("User entitlements not modified" + exception);
    }

    if ( bLogEnabled ) {
      exitFunction("handleAttributeRequestAccount");
    }
  }

  /**
   * Revokes the given entitlements from the user.
   */
  public void removeEntitlements(Connection connection , String entitlementsToRemove , String objectName) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("removeEntitlements");
    }

    StringBuilder stringBuilder = new StringBuilder();
    PreparedStatement statement = null;

    String errorMsg = null;
    // The user name is written in double quotes, so a name containing one is rejected. The
    // entitlement list is written as given, in the form addRoles and removeSysprivs build.
    requireNoDoubleQuote(objectName, "user name");
    stringBuilder.append("REVOKE " +  entitlementsToRemove + " from \"" + objectName + "\"");
    try {
      if (stringBuilder != null) {
        if (stringBuilder.length() > 0) {
          statement = getStatement(connection, stringBuilder.toString());
        }
      }
      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(sqlException);
      }
      throw new ConnectorException(sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      errorMsg = connectorException.getMessage();
      // ORA-01951 and ORA-01952 report a role or privilege that was not granted. They are ignored
      // only when the failure arrives as ConnectorException; an SQLException from the statement is
      // rethrown.
      if (errorMsg.contains("ORA-01951") || errorMsg.contains("ORA-01952")) {
        // Nothing to do - not assigned
      } else {
        throw connectorException;
      }
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("removeEntitlements");
    }
  }

  /**
   * Grants the given entitlements to the user with admin option.
   */
  public void addEntitlementsWithAdminOption(Connection connection , String entitlementsToAdd ,String objectName)
    throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("addEntitlementsWithAdminOption");
    }

    StringBuilder stringBuilder = new StringBuilder();
    PreparedStatement statement = null;

    requireNoDoubleQuote(objectName, "user name");
    // Produces, for example, GRANT CREATE TABLE,ALTER SESSION TO "APP_USER" WITH ADMIN OPTION. An
    // SQLException is rethrown with the entitlement list in its message.
    stringBuilder.append("GRANT " +  entitlementsToAdd + " TO \"" + objectName + "\" WITH ADMIN OPTION");
    try {
      if (stringBuilder != null) {
        if (stringBuilder.length() > 0) {
          statement = getStatement(connection, stringBuilder.toString());
        }
      }
      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        log.debug("the entitlements " + entitlementsToAdd + " can not be added because " , sqlException);
      }
      throw new ConnectorException("the entitlements "  + entitlementsToAdd + " can not be added because " + sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      throw connectorException;
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("addEntitlementsWithAdminOption");
    }
  }

  /**
   * Grants the given entitlements to the user without admin option.
   */
  public void addEntitlementsWithoutAdminOption(Connection connection , String entitlementsToAdd ,String objectName)
    throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("addEntitlementsWithoutAdminOption");
    }

    StringBuilder stringBuilder = new StringBuilder();
    PreparedStatement statement = null;

    requireNoDoubleQuote(objectName, "user name");
    // Produces, for example, GRANT "R1",CREATE SESSION TO "APP_USER", so roles and privileges can
    // share one statement.
    stringBuilder.append("GRANT " +  entitlementsToAdd + " TO \"" + objectName + "\"");
    try {
      if (stringBuilder != null) {
        if (stringBuilder.length() > 0) {
          statement = getStatement(connection, stringBuilder.toString());
        }
      }
      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        log.debug("the entitlements " + entitlementsToAdd + " can not be added because " , sqlException);
      }
      throw new ConnectorException("the entitlements "  + entitlementsToAdd + " can not be added because " + sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      throw connectorException;
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("addEntitlementsWithoutAdminOption");
    }
  }

  /**
   * Method to modify user attributes 
   * @param connection
   * @param password
   * @param passwordOp
   * @param profile
   * @param profileOp
   * @param defTableSpace
   * @param defTableSpaceOp
   * @param tempTableSpace
   * @param tempTableSpaceOp
   * @param authType
   * @param authTypeOp
   * @param objectName
   * @param quota_sizeDefTableSpace
   * @throws ConnectorException
   */
  public void modifyUser(Connection connection , String password , ProvisioningPlan.Operation passwordOp , String profile , ProvisioningPlan.Operation profileOp
    , String defTableSpace , ProvisioningPlan.Operation defTableSpaceOp , String tempTableSpace , ProvisioningPlan.Operation tempTableSpaceOp , String authType
    , ProvisioningPlan.Operation authTypeOp , String objectName, String quota_sizeDefTableSpace) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("modifyUser");
    }

    PreparedStatement statement = null;
    boolean identifiedByPassword = false;
    StringBuffer sql = new StringBuffer();
    // Every value that will sit between double quotes is checked before the statement is built;
    // the quota is checked later by checkQuotaSpaceValue.
    requireNoDoubleQuote(objectName, "user name");
    requireNoDoubleQuote(password, "password");
    requireNoDoubleQuote(defTableSpace, "default tablespace");
    requireNoDoubleQuote(tempTableSpace, "temporary tablespace");
    requireNoDoubleQuote(profile, "profile");
    sql.append("ALTER USER \"" + objectName + "\"");
    
    // Set by enable or disable; otherwise the value is notEnableDisable and adds nothing.
    if ( null != _operationName ) {
      if ( _operationName.equals("enable") ) {
        sql.append("  ACCOUNT UNLOCK");
      }
      if ( _operationName.equals("disable") ) {
        sql.append("  ACCOUNT LOCK");
      }
    }

    // The password is written between double quotes, which keeps its case; it was checked above
    // for quote characters.
    if ( null != password) {
      sql.append(" IDENTIFIED BY \"" + password + "\"");
      identifiedByPassword = true;
    }

    // A password takes precedence: EXTERNAL or GLOBAL is ignored when a password is also supplied.
    if ( null != authType && !(identifiedByPassword)) {
      if ( authType.equalsIgnoreCase("EXTERNAL")) {
        sql.append(" IDENTIFIED EXTERNALLY");
      }
      if ( authType.equalsIgnoreCase("GLOBAL")) {
        sql.append(" IDENTIFIED GLOBALLY");
      }
    }

    // Tablespace and profile clauses need an Add or Set operation and an existing object.
    // checkForTableSpace and checkForProfileExist return true or throw, so a missing name fails
    // the whole ALTER rather than dropping the clause. When the lookup view is unreadable and
    // enforcement is off, they return true and the clause is added unchecked.
    if ( Util.isNotNullOrEmpty(defTableSpace) && ( defTableSpaceOp.name().equalsIgnoreCase("Add") || 
      defTableSpaceOp.name().equalsIgnoreCase("Set")) && checkForTableSpace(defTableSpace , connection) ) {
      sql.append(" DEFAULT TABLESPACE \"" + defTableSpace + "\"");
    }

    //If Default Tablespace is NULL fetch the correct value and then apply
    if ( Util.isNullOrEmpty(defTableSpace) && Util.isNotNullOrEmpty(quota_sizeDefTableSpace) ) {
      defTableSpace = fetchDefaultTablespaceValue(connection , objectName);
    }

    // The fetched name is checked again, because it is also written between quotes.
    requireNoDoubleQuote(defTableSpace, "default tablespace");
    if ( Util.isNotNullOrEmpty(defTableSpace) && Util.isNotNullOrEmpty(quota_sizeDefTableSpace) && checkQuotaSpaceValue(quota_sizeDefTableSpace) ) {
      sql.append(" QUOTA " + quota_sizeDefTableSpace + " ON \"" + defTableSpace + "\"");
    }

    if ( Util.isNotNullOrEmpty(tempTableSpace) && ( tempTableSpaceOp.name().equalsIgnoreCase("Add") || 
      tempTableSpaceOp.name().equalsIgnoreCase("Set")) && checkForTableSpace( tempTableSpace , connection) ) {
      sql.append(" TEMPORARY TABLESPACE \"" + tempTableSpace + "\"");
    }

    if ( Util.isNotNullOrEmpty(profile) && ( profileOp.name().equalsIgnoreCase("Add") || 
      profileOp.name().equalsIgnoreCase("Set")) && checkForProfileExist(profile , connection) ) {
      sql.append(" PROFILE \"" + profile + "\"");
    }

    try {
      if ( null != password) {
        // Every occurrence of the password text is replaced with asterisks in the SQL kept for
        // logs; the executed SQL still holds the password.
        String maskedPasswordString = sql.toString().replace(password , "********");
        setMaskedSQL(maskedPasswordString);
        if ( bLogEnabled || log.isDebugEnabled() ) {
          log.debug("The modify user query is" + maskedPasswordString);
        }
      } else {
        setMaskedSQL(sql.toString());
        if ( log.isDebugEnabled() ) {
          log.debug("Procedure is " + sql.toString());
        }
      }

      if (sql != null) {
        if (sql.length() > 0) {
          statement = getStatement(connection, sql.toString());
        }
      }

      executeStatement(statement, false);
    } catch (SQLException sqlException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(sqlException);
      }
      throw new ConnectorException(sqlException);
    } catch (ConnectorException connectorException) {
      if ( bLogEnabled ) {
        writeExceptionInLog(connectorException);
      }
      throw connectorException;
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("modifyUser");
    }
  }

  /**
   * Method to fetch the default tablespace of a user
   * @param connection
   * @param username
   * @return
   * @throws ConnectorException
   */
  public String fetchDefaultTablespaceValue(Connection connection , String username) throws ConnectorException {
    if ( bLogEnabled ) {
      enterFunction("fetchDefaultTablespace");
    }

    String sql = null;
    String defaultTableSpace = null;

    PreparedStatement statement = null;
    ResultSet result = null;

    // Binds the user name exactly and reads the column through the DEFAULT_TABLESPACE field.
    // Returns null when the user has no row or the column is null.
    try {
      sql = "SELECT DEFAULT_TABLESPACE FROM DBA_USERS WHERE USERNAME = ?";

      statement = getStatement(connection, sql);
      statement.setString(1, username);
      result = executeStatement(statement, true);
      if (result.next()) {
        if (null != result.getObject(DEFAULT_TABLESPACE)) {
          defaultTableSpace = result.getObject(DEFAULT_TABLESPACE).toString();
        }
      }
    } catch (Exception exception) {
      if ( bLogEnabled ) {
        writeExceptionInLog(exception);
      }
      throw new ConnectorException(exception);
    } finally {
      closeResult(result);
      result = null;
      closeStatement(statement);
      statement = null;
    }

    if ( bLogEnabled ) {
      exitFunction("fetchDefaultTablespaceValue");
    }
    return defaultTableSpace;
  }

  /**
   * Oracle quoted identifiers and passwords cannot contain a double quotation mark.
   */
  private static void requireNoDoubleQuote(String value, String description) throws ConnectorException {
    // Null passes, so optional values can be checked without a guard. A double quote or null
    // character would end or break the quoted text it is placed in.
    if ( null != value && (value.indexOf('"') >= 0 || value.indexOf('\0') >= 0) ) {
      throw new ConnectorException("The " + description + " must not contain a double quotation mark or null character");
    }
  }

	public boolean checkForSysPrivExist(Connection c, List<String> SysPrivListProvisioning, String roleName)
			throws branobex.connector.ConnectorException {
		if (bLogEnabled)
			enterFunction("checkForSysPrivExist");

		String sql = null;
		PreparedStatement statement = null;
		ResultSet res = null;
		String tempPrivName = null;
		String finalPrivName = null;
		String finalPrivNameWithApos = null;
		boolean exist = false;
		boolean sysPrivExist = true;

		try {
			// Checks every entry against SYSTEM_PRIVILEGE_MAP and returns false if any is unknown,
			// adding one message per unknown entry to _errorString; it does not stop at the first
			// miss. The admin-option suffix is cut off first, so "CREATE TABLE (ADMIN_OPTION
			// ='YES')" is looked up as CREATE TABLE. An empty list returns true.
			for (int i = 0; i < SysPrivListProvisioning.size(); i++) {
				exist = false;
				tempPrivName = SysPrivListProvisioning.get(i);

				// The test upper-cases the entry, but the cut searches the original text. A suffix
				// written in lower case therefore makes indexOf return -1 and lands in the
				// StringIndexOutOfBoundsException handler below.
				if (tempPrivName.toUpperCase().contains(" (ADMIN_OPTION =")) {
					finalPrivName = tempPrivName.substring(0, (tempPrivName.indexOf(" (ADMIN_OPTION =")));
				} else
					finalPrivName = tempPrivName.trim();

				finalPrivNameWithApos = ObjectWithAposTrophie(finalPrivName);

				// The previous entry's result and statement are closed before a new statement is
				// prepared for this entry.
				closeResult(res);
				closeStatement(statement);
				sql = "SELECT NAME FROM SYSTEM_PRIVILEGE_MAP WHERE NAME = ?";
				statement = getStatement(c, sql);
				statement.setString(1, finalPrivNameWithApos);

				res = executeStatement(statement, true);

				if (res.next())
					exist = true;

				if (!exist) {
					sysPrivExist = false;
					_errorString = _errorString
							+ " Either system privilege does not exist or you need to provide system privilege in correct format that is PRIVILEGE NAME (ADMIN_OPTION ='YES' OR 'NO')  ";
				}
			} // end for loop

		} catch (StringIndexOutOfBoundsException e) {

			if (bLogEnabled)
				log.debug(
						"Either system privilege does not exist or you need to provide system privilege in correct format that is PRIVILEGE NAME (ADMIN_OPTION ='YES' OR 'NO') ");
			throw new ConnectorException("If user or group is getting created or updated "
					+ "the user or group is created and the other attribute of user or group are updated but system privilege is not added "
					+ "as either system privilege does not exist or you need to provide system privilege in correct format that is PRIVILEGE NAME (ADMIN_OPTION ='YES' OR 'NO') ");

		} catch (SQLException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);

		} catch (ConnectorException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			throw (e);

		} catch (Exception e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);

		} finally {
			closeResult(res);
			res = null;
			closeStatement(statement);
			statement = null;
		}

		if (bLogEnabled)
			exitFunction("checkForSysPrivExist");

		return sysPrivExist;
	}

	// This method will return with the list of system privilege with admin option
	// 'YES' that can be send for provisioning
	public String addSysPrivsAdminOption(Connection c, List<String> sysPrivList, String objectName)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("addSysPrivsAdminOption");

		String role_name = null;
		String admin_option = null;
		String final_role_name = null;
		String entitlements_to_add_with_admin_option = null;

		Iterator iter = sysPrivList.iterator();
		int i = 0;

		try {
			// Collects the names whose suffix contains 'YES'. For ["CREATE TABLE (ADMIN_OPTION
			// ='YES')", "CREATE VIEW (ADMIN_OPTION ='NO')", "ALTER SESSION (ADMIN_OPTION ='YES')"]
			// it returns CREATE TABLE,ALTER SESSION. An entry without the suffix throws from
			// substring and stops the loop. The format message then goes to _errorString, and the
			// names gathered so far are returned.
			for (; iter.hasNext() && i < sysPrivList.size(); i++) {

//Get system privilege name		
				role_name = sysPrivList.get(i);
				final_role_name = role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION =")));

//Get system privilege admin option
				admin_option = role_name.substring(role_name.indexOf(" (ADMIN_OPTION ="));

//Check if system privilege has admin option yes
				if (admin_option.indexOf("'YES'") > -1) {

					if (null == entitlements_to_add_with_admin_option) {
						entitlements_to_add_with_admin_option = final_role_name;
					} else
						entitlements_to_add_with_admin_option = entitlements_to_add_with_admin_option + ","
								+ final_role_name;

				}
			} // end for

		} catch (IndexOutOfBoundsException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString
					+ "System privileges was not added , The format of the value entered while adding sysprivileges is not correct please follow this format' SYSTEM PRIVILEGE NAME (ADMIN_OPTION ='YES'or'NO') '";

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString
					+ "System privileges was not added , The format of the value entered while adding sysprivileges is not correct please follow this format' SYSTEM PRIVILEGE NAME (ADMIN_OPTION ='YES'or'NO') '";
		}

		if (bLogEnabled)
			exitFunction("addSysPrivsAdminOption");
		return (entitlements_to_add_with_admin_option);
	}

	// This method will return with the list of system privilege with admin option
	// 'NO' that can be send for provisioning
	public String addSysPrivsNoAdminOptin(Connection c, List<String> sysPrivList, String objectName)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("addSysPrivsNoAdminOptin");

		String role_name = null;
		String admin_option = null;
		String final_role_name = null;
		String final_role_name_no_admin_option = null;

		Iterator iter = sysPrivList.iterator();
		int i = 0;

		try {
			// Walks the list like addSysPrivsAdminOption but keeps names whose suffix contains
			// 'NO'; for that method's example list it returns CREATE VIEW. A suffix holding
			// neither YES nor NO puts the name in neither list, so it is not granted.
			for (; iter.hasNext() && i < sysPrivList.size(); i++) {

//Get system privilege name		
				role_name = sysPrivList.get(i);
				final_role_name = role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION =")));

//Get system privilege admin option
				admin_option = role_name.substring(role_name.indexOf(" (ADMIN_OPTION ="));

//Check if system privilege has admin option No
				if (admin_option.indexOf("'NO'") > -1) {
					if (null == final_role_name_no_admin_option) {
						final_role_name_no_admin_option = final_role_name;
					} else
						final_role_name_no_admin_option = final_role_name_no_admin_option + "," + final_role_name;

				}
			} // end for

		} catch (IndexOutOfBoundsException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString
					+ "System privileges was not added , The format of the value entered while adding sysprivileges is not correct please follow this format' SYSTEM PRIVILEGE NAME (ADMIN_OPTION ='YES'/'NO') '";

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + "System privileges was not added Reason : " + e.getMessage();
		}

		if (bLogEnabled)
			exitFunction("addSysPrivsNoAdminOptin");
		return (final_role_name_no_admin_option);
	}

	// This method will query db and retrieve for system privileges granted to user
	// or group
	public List<String> populateSysPrivList(Connection c, List<String> sysPrivList, String objName) {
		if (bLogEnabled)
			enterFunction("populateSysPrivList");

		PreparedStatement statement = null;

		String finalObjectName = objName;

		ResultSet res = null;
		String granted_priv = null;
		String adminOption = null;
		// Appends the grantee's current system privileges to the given list in the same 'NAME
		// (ADMIN_OPTION ='...')' form that requests use, so Set can compare them as plain strings.
		// Query failures are added to _errorString, not thrown, and leave the list as far as it
		// was filled.
		String sql = "SELECT PRIVILEGE,ADMIN_OPTION FROM SYS.DBA_SYS_PRIVS WHERE GRANTEE= ?";
		try {

			statement = getStatement(c, sql);
			statement.setString(1, finalObjectName);

			res = executeStatement(statement, true);

			while (res.next()) {
				granted_priv = res.getString("PRIVILEGE");
				adminOption = res.getString("ADMIN_OPTION");
				sysPrivList.add(granted_priv + " (ADMIN_OPTION ='" + adminOption + "')");

			}

		} catch (SQLException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();

		} catch (ConnectorException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();

		} finally {
			closeStatement(statement);
			statement = null;
			closeResult(res);
			res = null;
		}

		if (bLogEnabled)
			exitFunction("populateSysPrivList");
		return sysPrivList;
	}

//This method will select all the system privileges irrespective of admin option to be deleted for provisioning
	public String removeSysprivs(Connection c, List<String> sysPrivList, String objectName)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("removeSysprivs");

		String role_name = null;
		String final_role_name = null;
		Iterator iter = sysPrivList.iterator();
		int i = 0;

		try {
			// Cuts each entry at ' (ADMIN_OPTION' and joins the names with commas, whatever the
			// admin option. ["CREATE TABLE (ADMIN_OPTION ='YES')", "CREATE VIEW (ADMIN_OPTION
			// ='NO')"] gives CREATE TABLE,CREATE VIEW. An entry without the suffix raises
			// ConnectorException, and an empty list returns null.
			for (; iter.hasNext() && i < sysPrivList.size(); i++) {
				role_name = sysPrivList.get(i);

				if (null == final_role_name)
					final_role_name = role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION")));
				else
					final_role_name = final_role_name + "," + role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION")));

			} // end for

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException("The format of system privilege is not correct.Please check");
		}

		if (bLogEnabled)
			exitFunction("removeSysprivs");
		return (final_role_name);
	}

	public boolean checkForRoleExist(Connection c, List<String> roleList, String objName) throws ConnectorException {
		if (bLogEnabled)
			enterFunction("checkForRoleExist");

		String sql = null;
		PreparedStatement statement = null;
		ResultSet res = null;
		String tempRoleName = null;
		String finalRoleName = null;

// boolean exist is used in the for loop to check if each Role exists one by one
		boolean exist = false;

// boolean roleExist stays true only if all roles exist; if any of the roles does not exist it is set to false
		boolean roleExist = true;
		try {

			// Looks up each name in DBA_ROLES by exact match, so the case must match the stored
			// role. Every entry is checked, each missing one is noted in _errorString, and an
			// empty list returns true. A null entry leaves the parameter unbound for that query.
			for (int i = 0; i < roleList.size(); i++) {
				exist = false;
				tempRoleName = roleList.get(i);

				finalRoleName = tempRoleName;

				closeResult(res);
				closeStatement(statement);
				sql = "SELECT ROLE FROM DBA_ROLES  WHERE ROLE = ?";
				statement = getStatement(c, sql);

				if (null != finalRoleName)
					statement.setString(1, finalRoleName);

				res = executeStatement(statement, true);
				if (res.next()) {
					exist = true;

					if (bLogEnabled)
						log.debug("exist is " + exist);
				}
				if (!exist) {
					roleExist = false;

					if (bLogEnabled)
						log.debug("roleExist is " + roleExist + "  Role " + tempRoleName + " does not exist ");

					_errorString = _errorString + " Role " + tempRoleName + " does not exist, ";

				}
			} // end for loop

		} catch (SQLException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
			throw new ConnectorException(
					"If you are creating or updating the user or group the user or group is created  or other attributes are updated but all Roles are not added as "
							+ tempRoleName + " may not exist on server " + e);

		} catch (ConnectorException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
			throw (e);

		} catch (Exception e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
			throw new ConnectorException(e);

		} finally {
			closeResult(res);
			res = null;
			closeStatement(statement);
			statement = null;
		}

		if (bLogEnabled)
			exitFunction("checkForRoleExist");

		return roleExist;

	}

//This method will return list of roles to be added while provisioning
	public String addRoles(Connection c, List<String> roleList, String objectName) throws ConnectorException {
		if (bLogEnabled)
			enterFunction("addRoles");

		String role_name = null;
		String final_role_name = null;
		Iterator iter = roleList.iterator();
		int i = 0;
		// Quotes each role with quoteRoleName and joins them with commas, so [R1, app_role] gives
		// "R1","app_role". Quoted names keep their case, in line with the exact-case lookup in
		// checkForRoleExist. An empty list returns null.
		for (; iter.hasNext() && i < roleList.size(); i++) {

//If its the first role then add it without comma if its not then add with comma
			if (null == role_name) {
				role_name = roleList.get(i);
				final_role_name = quoteRoleName(role_name);
			} else if (null != final_role_name) {

				final_role_name = final_role_name + "," + quoteRoleName(roleList.get(i));
			}
		} // end for

		if (bLogEnabled) {
			log.debug("final role names are " + final_role_name);
			exitFunction("addRoles");
		}
		return final_role_name;
	}

	// This method will return list of roles to be removed while provisioning
	public String removeRoles(Connection c, List<String> roleList, String objectName) throws ConnectorException {
		if (bLogEnabled)
			enterFunction("removeRoles");

		String role_name = null;
		String final_role_name = null;
		Iterator iter = roleList.iterator();
		int i = 0;
		// Same quoted, comma-joined form as addRoles, used in REVOKE statements and split apart
		// again by removeRolesGroup.
		for (; iter.hasNext() && i < roleList.size(); i++) {

			//If its the first role then add it without comma if its not then add with comma
			if (null == role_name) {
				role_name = roleList.get(i);
				final_role_name = quoteRoleName(role_name);
			} else if (null != final_role_name) {
				final_role_name = final_role_name + "," + quoteRoleName(roleList.get(i));
			}
		} // end for

		if (bLogEnabled)
			exitFunction("removeRoles");
		return (final_role_name);
	}

	// Oracle quoted identifiers may not contain double quotation marks or the null character
	private String quoteRoleName(String roleName) throws ConnectorException {
		if (null == roleName || roleName.indexOf('"') > -1 || roleName.indexOf('\0') > -1) {
			throw new ConnectorException("Role name " + roleName + " is not a valid role name");
		}
		return "\"" + roleName + "\"";
	}

	public List<String> populateRoleList(Connection connection,
			List<String> roleList, String roleName) {
		if (bLogEnabled)
			enterFunction("populateRoleList");

		PreparedStatement statement = null;
		final String finalRoleName = roleName;
		ResultSet result = null;
		// Appends the GRANTED_ROLE of every row for this grantee to the given list. A null name
		// leaves the parameter unbound, and query failures go to _errorString instead of being
		// thrown.
		String sql = "SELECT GRANTED_ROLE,ADMIN_OPTION FROM SYS.DBA_ROLE_PRIVS WHERE GRANTEE=?";

		try {
			statement = getStatement(connection, sql);

			if (null != finalRoleName) {
				statement.setString(1, finalRoleName);
			}

			result = executeStatement(statement, true);

			while (result.next()) {
				String granted_role = result.getString("GRANTED_ROLE");
				roleList.add(granted_role);
			}
		} catch (SQLException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
		} catch (ConnectorException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
		} finally {
			closeStatement(statement);
			statement = null;
			closeResult(result);
			result = null;
		}

		if (bLogEnabled)
			exitFunction("populateRoleList");

		return roleList;
	}

	@Override
	public ResourceObject authenticate(String userName, String password)
			throws ConnectorException, ObjectNotFoundException,
			SchemaNotDefinedException, ExpiredPasswordException,
			AuthenticationFailedException {
		if (bLogEnabled)
			enterFunction("authenticate");

		// Checks a user's credentials by opening and closing a direct connection as that user,
		// using the driverClass and url attributes. On success it returns an account object
		// holding only USERNAME, shaped by defaultTransformObject. ORA-28001 from either attempt
		// becomes ExpiredPasswordException; other failures become AuthenticationFailedException.
		Map obj = new HashMap();
		Schema schema = null;
		String driverClass = null;
		String url = null;
		Connection conn = null;

		try {
			/*
			 * The credentials are first tried as given; if Oracle rejects them
			 * (ORA-01017), they are retried enclosed in double quotes so that
			 * a case-sensitive database user can match.
			 */
			boolean bGotConn = false;
			// Names that arrive already quoted are refused, because the retry below adds its own
			// quotes.
			if (userName.startsWith("\"") && userName.endsWith("\"")) {
				throw new ConnectorException(
						"Username must not be enclosed within double quotes");
			}

			Map connectionMap = new HashMap();
			connectionMap.put("type", "oracle");
			driverClass = this.getStringAttribute("driverClass");
			url = this.getStringAttribute("url");

			if (null != driverClass)
				connectionMap.put("driverClass", driverClass);

			if (null != url)
				connectionMap.put("url", url);

			if (null != userName)
				connectionMap.put("user", userName);
			if (null != password)
				connectionMap.put("password", password);

			// Pooling is switched off for this connection, which is closed as soon as it has
			// opened.
			connectionMap.put("disablePooling", true);

			try {
				conn = JDBCUtil.getConnection(connectionMap);
				bGotConn = true;
			} catch(GeneralException e) {
				// ORA-01017 leads to the quoted retry below. ORA-28001 becomes
				// ExpiredPasswordException carrying the current account object, and anything else
				// is rethrown.
				if(e.getMessage().contains("ORA-01017")) {
					conn = null;
				} else if(e.getMessage().contains("ORA-28001")) {
					throw new ExpiredPasswordException(userName,
							getObject("account", userName, null));
				} else {
					throw e;
				}
			}
			if (!bGotConn) {
				String tempUserNme = null;
				String tempPassword = null;
				// The retry quotes both the user and the password, so a case-sensitive user
				// created with a quoted name can log in; a failure here goes to the outer catches.
				if (null != userName) {
					tempUserNme = "\"" + userName + "\"";
					connectionMap.put("user", tempUserNme);
				}
				
				if (null != password) {
					tempPassword = "\"" + password + "\"";
					connectionMap.put("password", tempPassword);
				}

				conn = JDBCUtil.getConnection(connectionMap);
			}

			if (log.isDebugEnabled())
				log.debug("connection for user " + userName
						+ "created successfully");

			conn.close();
			conn = null;
			if (log.isDebugEnabled())
				log.debug("Connection closed successfully");

		} catch (ExpiredPasswordException e) {
			throw e;
		} catch (SQLException e) {
			if (log.isDebugEnabled())
				log.debug("Exception occured.", e);

			if (e.getMessage().contains("ORA-28001")) {
				throw new ExpiredPasswordException(userName,
						getObject("account", userName, null));
			} else {
				throw new AuthenticationFailedException(e);
			}
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("Exception occured.", e);

			if (e.getMessage().contains("ORA-28001")) {
				throw new ExpiredPasswordException(userName);
			} else {
				throw new AuthenticationFailedException(e);
			}

		} finally {

			try {
				if (conn != null) {
					conn.close();
					if (log.isDebugEnabled())
						log.debug("connection closed successfully");
				}
			} catch (SQLException e) {
				if (log.isDebugEnabled())
					log.debug("SQL Exception occured.", e);

			} catch (Exception e) {
				if (log.isDebugEnabled())
					log.debug("Exception occured.", e);

			}

		}
		
		// Reached only after a connection opened; the returned object is built from the user name
		// alone, with no lookup.
		obj.put("USERNAME", userName);

		schema = getSchema("account");

		if (bLogEnabled)
			exitFunction("authenticate");
		
		return defaultTransformObject(schema, obj);
	}

	public void create(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("create");

		String objectName = objectReq.getNativeIdentity();
		Schema schema = null;

		Connection connection = null;

		// The handlers walk the request's attribute list once, and the connection is closed in
		// finally whether creation succeeds or not.
		List provisioning_list = objectReq.getAttributeRequests();
		ListIterator itrProvList = provisioning_list.listIterator();

		try {

			if (isAccount) {
				schema = this.getSchema("account");
				connection = this.doConnection(schema);
				handleAttributeRequestAccount(connection, itrProvList,
						objectName, true);

			} else {
				schema = this.getSchema("group");
				connection = this.doConnection(schema);
				handleAttributeRequestGroup(connection, itrProvList,
						objectName, true);
			}

		} catch (ConnectorException e) {
			throw e;
		} finally {
			closeConnection(connection);
		}
		if (bLogEnabled)
			exitFunction("create");
	}

	/**
	 * Create Role on Oracle
	 * 
	 * @param connection
	 *            the connection to the Oracle Database
	 * @param roleDetailMap
	 *            Map of the input data for CreateRole
	 * @param itrProvList
	 *            List of Attributes to be Created
	 * @throws ConnectorException
	 * @throws GeneralException
	 */
	public void createRole(Connection connection, Map<String, Object> roleDetailMap,
			ListIterator<ProvisioningPlan.AttributeRequest> itrProvList) throws ConnectorException,
			GeneralException {
		if (bLogEnabled)
			enterFunction("createRole");

		String roleName = null;
		PreparedStatement statement = null;
		StringBuilder query = new StringBuilder();
		StringBuilder maskQuery = null;

		String sql = null;
		String PASSWORD_VALUE = null;
		String auth_type = null;

		try {

			// Builds CREATE ROLE "name" with an optional IDENTIFIED BY "password", IDENTIFIED
			// EXTERNALLY or IDENTIFIED GLOBALLY. The type is upper-cased, so password and PASSWORD
			// both work. NONE or any other value is refused, as is a PASSWORD type without a
			// password. The SQL kept for logs has the password replaced by asterisks, and every
			// failure, including the invalid-name checks, is wrapped in ConnectorException.
			roleName = Util.getString(roleDetailMap, "roleName");
			PASSWORD_VALUE = Util.getString(roleDetailMap, "PASSWORD_VALUE");
			if (Util.isNotNullOrEmpty(Util.getString(roleDetailMap, "AUTHENTICATION_TYPE"))) {
				auth_type = Util.getString(roleDetailMap, "AUTHENTICATION_TYPE")
						.toUpperCase();
			}

			if (Util.isNotNullOrEmpty(roleName)) {
				this.getSchema("group");

				query.append("CREATE ROLE \"");

				if (roleName.contains("\"")) {
					throw new InvalidRequestException(
							new Message(
									Message.Type.Info,
									"con_oracle_exception_invalid_rolename_error"));
				} else {
					query.append(roleName);
					query.append("\"");
				}

				if (Util.isNotNullOrEmpty(auth_type)) {

					switch (auth_type) {

					case "PASSWORD":

						if (!Util.isAnyNullOrEmpty(PASSWORD_VALUE)) {
							if (PASSWORD_VALUE.contains("\"")) {
								throw new InvalidRequestException(
										new Message(
												Message.Type.Info,
												"con_oracle_exception_invalidpassword_error"));
							} else {

								// The masked copy is taken before the password is appended, so it
								// differs only in that clause.
								maskQuery = new StringBuilder(query.toString());

								query = query.append(" IDENTIFIED BY \""
										+ PASSWORD_VALUE + "\"");
								maskQuery.append(" IDENTIFIED BY "
										+ "\"********\"");
							}
						} else {
							throw new ConnectorException(
									"Password is required when AUTHENTICATION_TYPE is password");
						}

						break;

					case "EXTERNAL":
						query = query.append(" IDENTIFIED EXTERNALLY ");
						break;

					case "GLOBAL":
						query = query.append(" IDENTIFIED GLOBALLY ");
						break;

					default:
						if (Util.isNotNullOrEmpty(auth_type)) {
							throw new ConnectorException(
									"Invalid AUTHENTICATION_TYPE value");
						}
						break;

					}
				}

				sql = query.toString();
				String crate_sql_masked = (maskQuery != null) ? maskQuery
						.toString() : sql;
				setMaskedSQL(crate_sql_masked);

				statement = getStatement(connection, sql);

				executeStatement(statement, false);

			} else {
				if (bLogEnabled)
					log.debug("No role Name Provided");
				throw new ConnectorException("No role Name Provided");
			}

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(statement);
		}

		if (bLogEnabled)
			exitFunction("createRole");
	}

	/**
	 * Oracle Modify Role
	 * 
	 * @param connection
	 *            Oracle Connection
	 * @param roleDetailMap
	 *            Rolemap
	 * @throws ConnectorException
	 * @throws GeneralException
	 */
	public void modifyRole(Connection connection, Map<String, Object> roleDetailMap)
			throws ConnectorException, GeneralException {

		if (bLogEnabled)
			enterFunction("modifyRole");

		String roleName = null;
		PreparedStatement statement = null;
		StringBuilder query = new StringBuilder();
		StringBuilder maskQuery = null;
		String sql = null;
		String PASSWORD_VALUE = null;
		String auth_type = null;

		try {
			// Works like createRole but with ALTER ROLE, and NONE is accepted here as NOT
			// IDENTIFIED. handleAttributeRequestGroup calls it only when AUTHENTICATION_TYPE was
			// requested.
			roleName = Util.getString(roleDetailMap, "roleName");
			PASSWORD_VALUE = Util.getString(roleDetailMap, "PASSWORD_VALUE");
			if (Util.isNotNullOrEmpty(Util.getString(roleDetailMap, "AUTHENTICATION_TYPE"))) {
				auth_type = Util.getString(roleDetailMap, "AUTHENTICATION_TYPE")
						.toUpperCase();
			}

			if (Util.isNotNullOrEmpty(roleName)) {

				this.getSchema("group");

				// The role name is quoted into the statement, so a quote inside it is rejected
				if (roleName.contains("\"")) {
					throw new InvalidRequestException(
							new Message(
									Message.Type.Info,
									"con_oracle_exception_invalid_rolename_error"));
				}

				query.append("ALTER ROLE \"");
				query.append(roleName);
				query.append("\"");

				if (Util.isNotNullOrEmpty(auth_type)) {
					switch (auth_type) {

					case "NONE":
						query = query.append(" NOT IDENTIFIED ");
						break;

					case "PASSWORD":

						if (!Util.isAnyNullOrEmpty(PASSWORD_VALUE)) {

							if (PASSWORD_VALUE.contains("\"")) {
								throw new InvalidRequestException(
										new Message(
												Message.Type.Info,
												"con_oracle_exception_invalidpassword_error"));
							}

							maskQuery = new StringBuilder(query.toString());
							query = query.append(" IDENTIFIED BY \""
									+ PASSWORD_VALUE + "\"");
							maskQuery.append(" IDENTIFIED BY " + "\"********\"");

						} else {
							throw new ConnectorException(
									"Password is required when AUTHENTICATION_TYPE is password");
						}

						break;

					case "EXTERNAL":
						query = query.append(" IDENTIFIED EXTERNALLY ");
						break;

					case "GLOBAL":
						query = query.append(" IDENTIFIED GLOBALLY ");
						break;

					default:
						throw new ConnectorException(
								"Invalid AUTHENTICATION_TYPE value");
					}
				}

				sql = query.toString();
				String crate_sql_masked = (maskQuery != null) ? maskQuery
						.toString() : sql;
				setMaskedSQL(crate_sql_masked);

				statement = getStatement(connection, sql);

				executeStatement(statement, false);

			} else {
				if (bLogEnabled)
					log.debug("No role Name Provided");
				throw new ConnectorException("No role Name Provided");
			}

		} catch (SQLException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);
		} catch (ConnectorException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw e;
		} finally {
			closeStatement(statement);
		}

		if (bLogEnabled)
			exitFunction("modifyRole");
	}


	public void createUser(Connection conn, Map<String, Object> map, List<String> groupRoleSysPriv, List<String> systemPrivs) throws ConnectorException{

		Connection connection = conn;
		Map<String, Object> fields = map;
		if(bLogEnabled) {
			enterFunction("createUsser");
		}
		String userName = null;
		String password  = null;
		PreparedStatement ps = null;
		boolean external=false;
		boolean global=false;
		boolean authPass=false;
		String globaluesrName=null;
		String default_tableSpace=null;
		String temp_tableSpace=null;
		String profile= null;
		boolean password_expire=false;
		String quota_sizeDefTableSpace=null;
		String quota_sizeTempTableSpace= null;
		String authType=null;
		boolean userCreated=false;

		String sql = null;
		String external_name=null;
		String maskedPasswordString=null;
		try{

			String tempValue;

			// Reads the map filled by handleAttributeRequestAccount; empty strings count as
			// absent.
			tempValue = (String)fields.get("userName");
			if(!Util.isNullOrEmpty(tempValue)) {
				userName = tempValue;
			}

			tempValue = (String)fields.get("password");
			if(!Util.isNullOrEmpty(tempValue)) {
				password = tempValue;
			}

			if(null !=fields.get("external")) {
				external=(Boolean) fields.get("external");
			}
			if(null!=fields.get("global")) {
				global=(Boolean)fields.get("global");
			}

			tempValue = (String) fields.get("globaluesrName");
			if(!Util.isNullOrEmpty(tempValue)) {
				globaluesrName = tempValue;
			}

			tempValue = (String) fields.get("default_tableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				default_tableSpace = tempValue;
				// Tablespaces and profile are first verified to exist and then wrapped in double
				// quotes; the check methods refuse names containing a quote.
				checkForTableSpace(default_tableSpace, connection);
				default_tableSpace = "\"" + default_tableSpace + "\"";
			}

			tempValue = (String) fields.get("temp_tableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				temp_tableSpace = tempValue;
				checkForTableSpace(temp_tableSpace, connection);
				temp_tableSpace = "\"" + temp_tableSpace + "\"";
			}

			tempValue = (String) fields.get("profile");
			if(!Util.isNullOrEmpty(tempValue)) {
				profile = tempValue;
				checkForProfileExist(profile, connection);
				profile = "\"" + profile + "\"";
			}

			tempValue = (String) fields.get("quota_sizeDefTableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				quota_sizeDefTableSpace = tempValue;
				// The default-tablespace quota is validated here but used only when a default
				// tablespace is also given.
				checkQuotaSpaceValue(quota_sizeDefTableSpace);
			}

			tempValue = (String) fields.get("quota_sizeTempTableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				quota_sizeTempTableSpace = tempValue;
			}

			if(null !=fields.get("password_expire")) {
				password_expire=(Boolean) fields.get("password_expire");
			}

			if(null != fields.get("authPass")) {
				authPass=(Boolean)fields.get("authPass");
			}

			if(null != fields.get("authType")) {
				authType=(String)fields.get("authType");
			}

			tempValue = (String) fields.get(EXTERNAL_NAME);
			if(!Util.isNullOrEmpty(tempValue)) {
				external_name = tempValue;
			}

			boolean outputFlag= false;
			StringBuffer createUserQuery= new StringBuffer();

			// When the map comes from handleAttributeRequestAccount, authType is never null,
			// because that method defaults it to PASSWORD. Values other than the three below are
			// refused.
			if(authType.equalsIgnoreCase("PASSWORD") || authType.equalsIgnoreCase("GLOBAL") || authType.equalsIgnoreCase("EXTERNAL"))
			{
				if(userName != null)
				{
					if(userName.contains("\""))
					{
						throw new InvalidRequestException(new Message(Message.Type.Info, "con_oracle_exception_invaliduser_error",
								new Object[0]));
					}
					
					// Example result, with extra spaces between parts: CREATE USER "APP_USER"
					// IDENTIFIED BY "..." DEFAULT TABLESPACE "USERS" QUOTA 10M ON "USERS"
					// TEMPORARY TABLESPACE "TEMP" PROFILE "DEFAULT" PASSWORD EXPIRE. With PASSWORD
					// type but no password, no IDENTIFIED clause is written.
					createUserQuery.append("CREATE USER " +  "\"" + userName + "\"" + "");
					if(external){
						createUserQuery =createUserQuery.append(" IDENTIFIED EXTERNALLY ");
						if(!Util.isNullOrEmpty(external_name))
						{
							// The external name is written as a quoted string literal after
							// passing through JDBCUtil.escapeSpecialCharacter.
							createUserQuery=createUserQuery.append("AS '"+JDBCUtil.escapeSpecialCharacter(external_name, JDBCUtil.ConnectorType.OracleApplications)+"'");
						}
					}

					if(global){
						createUserQuery =createUserQuery.append(" IDENTIFIED GLOBALLY ");
						if(null != globaluesrName){
							createUserQuery.append("AS '"+JDBCUtil.escapeSpecialCharacter(globaluesrName, JDBCUtil.ConnectorType.OracleApplications)+"'");
						}
					}

					if(authPass && Util.isNotNullOrEmpty(password)){
						if(password.contains("\""))
						{
							throw new InvalidRequestException(new Message(Message.Type.Info, "con_oracle_exception_invalidpassword_error",
									new Object[0]));
						}
						createUserQuery.append(" IDENTIFIED BY \"" + password + "\"");
					}

					if(null != default_tableSpace)
					{
						createUserQuery.append(" DEFAULT TABLESPACE  "+default_tableSpace+" ");
					}

					if(null != quota_sizeDefTableSpace && null != default_tableSpace)
					{
						createUserQuery.append(" QUOTA  "+quota_sizeDefTableSpace+" ON  "+default_tableSpace +" ");
					}

					if(null != temp_tableSpace)
					{
						createUserQuery.append(" TEMPORARY TABLESPACE "+temp_tableSpace+" ");
					}

					if(null != profile)
					{
						createUserQuery.append(" PROFILE "+profile+" ");
					}

					if(password_expire)
					{
						createUserQuery.append(" PASSWORD EXPIRE ");
					}

					sql=createUserQuery.toString();
					// Masking of password in logs enclosure written for Password is not null
					if(null != password){
						maskedPasswordString=sql.replace(password, "********");
						setMaskedSQL(maskedPasswordString);
						if(bLogEnabled || log.isDebugEnabled()){log.debug("The query is  " +  maskedPasswordString);}
					}
					else{
						setMaskedSQL(sql);
						if(log.isDebugEnabled()){log.debug("Procedure is " +  sql);}
					}
					// Auto-commit is switched on before CREATE USER, so each later grant also
					// commits on its own.
					connection.setAutoCommit(true);

					ps = getStatement(connection, sql);

					executeStatement(ps, outputFlag);
					userCreated=true;    
					closeStatement(ps);
				}

				// Runs after CREATE USER, so from here on userCreated is true.
				processEntitlementCreateUser(connection, systemPrivs, groupRoleSysPriv, userName) ;

			}
			else
			{
				throw new ConnectorException("Wrong Authentication Type provided for creation of the account");
			}
		}

		catch(ConnectorException e)
		{
			if(bLogEnabled){
				writeExceptionInLog(e);
			}

			// A failure after the user exists comes from the grants and is reported as
			// InsufficientPermissionException; the user is not dropped.
			if(userCreated)
			{
				throw new InsufficientPermissionException((new Message("con_create_oracle_invalidconfig_exception_role_assignment_error",new Object[] {_currOpType}).toString()) , "con_create_oracle_invalidconfig_exception_role_assignment_error_suggestion",e);
			}
			else
			{
				// maskedPasswordString is still null when no password was given or when the
				// failure came before the statement was built.
				log.error("Query for create user :  "+maskedPasswordString,e);
				throw e;
			} 
		}
		catch (Exception e) {
			log.error("Query for create user :  "+maskedPasswordString,e); 
			if(bLogEnabled){
				writeExceptionInLog(e);
			}
			throw new ConnectorException(e);	  	            

		}
		finally{

			closeStatement(ps);

		}
		if(bLogEnabled){
			exitFunction("createUser");
		}
	}

	public void processEntitlementCreateUser(Connection connection, List<String> systemPrivs, List<String> groupRoleSysPriv,
			String userName) throws ConnectorException{

		Connection connection1 = connection;
		List<String> systemPrivsList = systemPrivs;
		List<String> roleList = groupRoleSysPriv;
		String userName1 = userName;
		if(bLogEnabled)
		{
			enterFunction("processEntitlementCreateUser");
		}
		
		String entitlementsToAdd = null;
		String adminPrevilegesToAdd = null;
		String entitlementsToAddWithAdminOption = null;
		String sysprivToadd = null;        
		String rolesToAdd = null;
		try
		{
			// System privileges are granted only when every one is known. SYSDBA and SYSOPER are
			// split off first, and YES-admin names go to the WITH ADMIN OPTION grant. CREATE
			// SESSION is put at the front of the plain grant when missing, so plain CREATE TABLE
			// becomes CREATE SESSION,CREATE TABLE and an empty plain list becomes CREATE SESSION.
			// Without any system privilege in the request, no CREATE SESSION is granted.
			if(!Util.isEmpty(systemPrivsList)){
				if(checkForSysPrivExist(connection1,systemPrivsList,null)){
					
				//Take SYSDBA and SYSOPER out of the list; they are granted separately without admin option
					adminPrevilegesToAdd = addAdminPrivsNoAdminOptin(systemPrivsList);
					
				entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection1, systemPrivsList, userName);
				sysprivToadd = addSysPrivsNoAdminOptin(connection1, systemPrivsList, userName);
				if (null == entitlementsToAdd && null != sysprivToadd) {
					entitlementsToAdd = sysprivToadd;
				}
				if(null !=entitlementsToAdd && !(entitlementsToAdd.indexOf("CREATE SESSION") != -1)){
					entitlementsToAdd="CREATE SESSION"+","+entitlementsToAdd;
				}
				else if(null ==entitlementsToAdd){
					entitlementsToAdd="CREATE SESSION";
				}
				}
			}

			// An empty role list passes the existence check and yields no names, so nothing is
			// added.
			if(null != roleList && checkForRoleExist(connection1,roleList,null)){
				rolesToAdd = addRoles(connection1, roleList, userName1);
				if(null != rolesToAdd){
					if(null != entitlementsToAdd){
						entitlementsToAdd = entitlementsToAdd + "," + rolesToAdd;
					} else {
						entitlementsToAdd = rolesToAdd;
					}
				}
			}

			// Order: the plain grant of privileges and roles, then the grant with admin option,
			// then SYSDBA or SYSOPER.
			if(null != entitlementsToAdd){	                        
				addEntitlementsWithoutAdminOption(connection1, entitlementsToAdd, userName1);
			}

			if(null != entitlementsToAddWithAdminOption){
				addEntitlementsWithAdminOption(connection1, entitlementsToAddWithAdminOption, userName1);
			}
			
			if(null != adminPrevilegesToAdd){
				addEntitlementsWithoutAdminOption(connection1, adminPrevilegesToAdd, userName1);	
			}
		}


		catch(Exception e){
			if(bLogEnabled){writeExceptionInLog(e);}	          
			throw new ConnectorException(e);	        		
		}
	}



	/*
	 *  removes SYSDBA and SYSOPER from the list and returns them comma separated
	 */
	private String addAdminPrivsNoAdminOptin(List<String> systemPrivs) {
			
			// Removes SYSDBA and SYSOPER entries, matched in any case, from the caller's list in
			// place, and returns them comma-joined, or null if there are none. ["SYSDBA", "CREATE
			// TABLE (ADMIN_OPTION ='NO')"] returns SYSDBA and leaves only the CREATE TABLE entry.
			// An entry with a suffix, such as "SYSDBA (ADMIN_OPTION ='NO')", is not matched. A
			// duplicate SYSDBA is returned twice, and both copies are removed.
			List<String> systemPrivsList = systemPrivs;
			String systemPrivileges=null;
			String adminPrivEntilementToReturn = null;
			List<String> tempList= new ArrayList<String>();
			tempList.addAll(systemPrivsList);
			Iterator<String> iter = systemPrivsList.iterator();
			for(int iSysPriv=0; iter.hasNext() && iSysPriv <systemPrivsList.size();iSysPriv++)
			{
				systemPrivileges = systemPrivsList.get(iSysPriv);
				if(systemPrivileges.equalsIgnoreCase("SYSDBA") || systemPrivileges.equalsIgnoreCase("SYSOPER") ){
					tempList.remove(systemPrivileges);
					if(null == adminPrivEntilementToReturn){
						adminPrivEntilementToReturn = systemPrivileges;
					}
					else{
						adminPrivEntilementToReturn = adminPrivEntilementToReturn +","+systemPrivileges;
					}
				}
			}
			systemPrivsList.clear();
			systemPrivsList.addAll(tempList);
			return adminPrivEntilementToReturn;

	}

	/**
	 * Check if quota space given is ok 
	 * @param quota space
	 * @return boolean
	 * @throws ConnectorException
	 */
	private boolean checkQuotaSpaceValue(String quota) throws ConnectorException {


		if(bLogEnabled){enterFunction("checkQuotaSpaceValue");}
		// UNLIMITED in any case passes. Otherwise the value must be digits followed by letters, so
		// 10M and 500K pass, while 10 M or M10 raise ConnectorException. The method returns true
		// or throws.
		String regex = "[0-9]*[a-z,A-Z]*";
		boolean matches=false;
		if("UNLIMITED".equalsIgnoreCase(quota)){
			matches=true;
		}
		else{
			matches = quota.matches(regex);
			if(!matches){
				if(bLogEnabled){log.debug(new Message(Message.Type.Info, "con_create_oracle_wrong_quota_space_provided_error", new Object[0]));} 
				throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_quota_space_provided_error", new Object[0]));
			}
			if(bLogEnabled){exitFunction("checkQuotaSpaceValue");}
		}
		return matches;

	}

	/**
	 * Check if profile exists 
	 * @param profileName
	 * @param connection
	 * @return boolean
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 */
	private boolean checkForProfileExist(String profileName, Connection connection) throws ConnectorException,
	ObjectNotFoundException {
		if(bLogEnabled){enterFunction("checkForProfileExist");}
		// Refuses names containing a double quote, then looks the profile up by exact name. It
		// returns true or throws. A missing profile raises ConnectorException, and a lookup
		// failure is either tolerated by checkPermissionFlagAndExcpetion, which returns true, or
		// rethrown.
		if(null != profileName && profileName.contains("\"")){
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_profile_provided_error", new Object[0]));
		}
		String profile = profileName;
		Connection conn = connection;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer("");
		ResultSet resultSet = null;
		boolean isExists = false;

		sql.append("SELECT DISTINCT PROFILE FROM DBA_PROFILES WHERE PROFILE = ?");

		try {
			
			ps = getStatement(conn,sql.toString());
			ps.setString(1, profile);
			resultSet = executeStatement(ps,false);
			if(resultSet.next()) isExists = true;
		}
		catch(Exception e){
			return checkPermissionFlagAndExcpetion(e);
		}
		finally {
			closeResult(resultSet);
			resultSet = null;
			closeStatement(ps);
			ps = null;
		}

		if(bLogEnabled){exitFunction("checkForProfileExist");}
		if(!isExists){
		throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_profile_provided_error", new Object[0]));  
		}
		return isExists;
	}


	/**
	 * Check if tableSpace  exists 
	 * @param tableSpace
	 * @param connection
	 * @return boolean
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 */
	private boolean checkForTableSpace(String tableSpace, Connection connection) throws ConnectorException,
	ObjectNotFoundException {
		if(bLogEnabled){enterFunction("checkForTableSpace");}
		// Follows the pattern of checkForProfileExist against DBA_TABLESPACES. It returns true or
		// throws, and a tolerated missing-view error returns true without verifying the name.
		if(null != tableSpace && tableSpace.contains("\"")){
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_table_space_provided_error", new Object[0]));
		}
		String tabSpace = tableSpace;
		Connection conn = connection;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer("");
		ResultSet resultSet = null;
		boolean isExists = false;

		sql.append("SELECT TABLESPACE_NAME FROM DBA_TABLESPACES WHERE TABLESPACE_NAME = ?");

		try {
			
			ps = getStatement(conn,sql.toString());
			ps.setString(1, tabSpace);
			resultSet = executeStatement(ps,false);
			if(resultSet.next()) isExists = true;
		}
		catch(Exception e){
			return checkPermissionFlagAndExcpetion(e);
		}
		finally {
			closeResult(resultSet);
			resultSet = null;
			closeStatement(ps);
			ps = null;
		}

		if(bLogEnabled){exitFunction("checkForTableSpace");}
		if(!isExists){
		throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_table_space_provided_error", new Object[0]));  
		}
		return isExists;
	}


	/**
	 * Suppresses a missing table error when the required permission is not enforced,
	 * otherwise rethrows it as ConnectorException
	 * @param e
	 * @return boolean 
	 * @throws ConnectorException
	 */
	private boolean checkPermissionFlagAndExcpetion(Exception e) throws ConnectorException {
		// Tolerates only an ORA-00942 message when enforceRequiredPermission is false. It then
		// logs, records the message key in suppressPermissionError for provision to report, and
		// returns true. Every other case is rethrown as ConnectorException, so false is never
		// returned.
		boolean permissionFlag = getBooleanAttribute(ENFORCE_REQUIRED_PERMISSION);
		boolean suppress = false;
		if(e.getMessage().toString().contains(ORA_TABLE_NOTEXIST) && !permissionFlag ){
			log.error(new Message(Message.Type.Info, "con_create_oracle_tablespace_profiles_permission_error", new Object[0]));
			suppressPermissionError = "con_create_oracle_tablespace_profiles_permission_error";
			suppress=true;
		}
		else {
			throw new ConnectorException(e);
		}   
		return suppress;
	}


	// Pages through accounts or groups. hasNext moves the cursor and builds the next object ahead
	// of time; next only returns that object, so hasNext must be called before each next, and two
	// next calls in a row return the same object. When a page runs out, hasNext reruns the query
	// from the last name seen and returns false once that yields no rows. close releases the
	// statement, result set and connection taken over from iterateObjects.
	protected class OracleObjectIterator extends JDBCObjectIterator {

		public OracleObjectIterator(Schema schema, Statement statement, ResultSet result, Connection con, Map<String, Object> options, Filter filter, String objectType, String sqlQuery, int pageSize) {
			super(schema, statement, result, con);

			_firstIteration = true;
			_ops = options;
			// The result is the first page already executed by iterateObjects, positioned before
			// its first row.
			_result = result;
			_statement = statement;
			_schema = schema;
			_connection = con;
			_filter = filter;
			_objectType = objectType ;
			_iterateQuery = sqlQuery;
			_pageSize = pageSize;
		}

		public void populateResourceObject() {
			String tempObjectName = null;
			try {
				// The row's name is stored as the paging key before the object is built, so a row
				// that fails to build still moves the next page past it.
				if (_schema.getObjectType().equals("account")) {
					tempObjectName = _result.getString("USERNAME");
				}
				else if (_schema.getObjectType().equals("group")) {
					tempObjectName = _result.getString("ROLE");
				}

				if(null != tempObjectName)
				{
					_finalObjectName = tempObjectName;
				}
				
				_next = buildObject(_connection, getSchema(), _result, _ops);
			} catch (Exception t) {
				// A failed build leaves _next null. hasNext still reports true for this row, and
				// next then throws NoSuchElementException.
				_next = null;

				if (log.isDebugEnabled()) {
					log.debug("Exception : ", t);
				}
			} 
		}

		public boolean hasNext() {

			boolean isIteratorNull = false;
			
			// Clears the identity that buildObject gave LoggerUtil for the previous object.
			LoggerUtil.unsetNativeIdentity();

			try {

				// First check to see if there is a next record in the resultSet
				// If not then go to the next page.
				if(_result.next()) // First check if the resultset has records
				{
					populateResourceObject();
				}
				else
				{
					// End of page: the next page is fetched from _finalObjectName. Its first row
					// is built as usual, and an empty page ends the iteration.
					IterateNextPage(_filter, _ops, _objectType);
					
					// There is a result set. Check if the set contains records.
					if(_result.next())
					{
					  populateResourceObject();
					}	
				
					if(_no_rows_now)
					{
						isIteratorNull = true;							
					}
				}

			} catch (Exception e) {
				
				if(bLogEnabled)
				  log.debug("exception " + e);
				
				// Failures reach the caller as a RuntimeException wrapping the cause.
				throw new RuntimeException(e);
			}
			
			if(bLogEnabled)
			  log.debug("isIteratorNull is " + isIteratorNull); 

			return !isIteratorNull;
		}

		public ResourceObject next() {

			// Does not advance; it returns what the last hasNext built. A null, from a row that
			// failed to build, ends in NoSuchElementException with the insufficient-permission
			// message and the current operation type.
			if (_next != null) {
				return _next;
			}
			throw new NoSuchElementException(new Message(Message.Type.Info,
					"ora_msg_with_suggestion",
					InsufficientPermissionException.class.getSimpleName(), 
					new Message(Message.Type.Info, "con_aggregate_oracle_insufficientPermission_exception_01045_suggestion").toString(),
					new Message(Message.Type.Info, "con_aggregate_oracle_insufficientPermission_exception_01045_error", get_currOpType(), null).toString()).toString());
		}

		public void closeOpenCursors() {
			// Closes the statement, then the result set, and clears both fields so IterateNextPage
			// can install new ones; errors are only logged.
			try {
				if (null != _statement) {
					// close the currently opened cursor, statement and resultset
					_statement.close();
					_statement = null;
				}
				if (null != _result) {
					_result.close();
					_result = null;
				}

			} catch (Exception t) {
				if (log.isDebugEnabled()) {
					log.debug("Exception : ", t);
				}
			} 
		}

		public void close() {
			
			// close open cursors etc.
			closeOpenCursors();
			
			// The custom attribute list object is emptied with clear() and the field is set to
			// null.
			if(null != iiqCustomAttributeList)
			{
				iiqCustomAttributeList.clear();
				iiqCustomAttributeList = null;
			}

			// The connection opened by iterateObjects is released only here, so an iterator that
			// is never closed keeps it open.
			closeConnection(_connection);
		}
		
		public void IterateNextPage(Filter filter, Map<String, Object> options, String objectType) throws GeneralException {
			PreparedStatement stmnt  = null;

			// Reruns the page query after closing the current cursors, with the same SQL and page
			// size and the last name seen bound as the key. If the last row read had USERNAME
			// USER_1000, the new page starts with the first name above USER_1000. The empty-page
			// test matches the one in iterateObjects, and any failure becomes GeneralException.
			try {
				// close the currently opened cursor, statement and resultset
				closeOpenCursors();
				
				// Create a statement
				stmnt = getStatement(_connection, _iterateQuery);
				_statement = stmnt;

				stmnt.setMaxRows(_pageSize);

				if (null == filter) {
					stmnt.setString(1, _finalObjectName);
				}

				_result = executeStatement(stmnt, true);

				int resultType = _result.getType();

				if (resultType == ResultSet.TYPE_FORWARD_ONLY) {

					if (_result.isBeforeFirst()){
						_no_rows_now = false;
					} else {
						_no_rows_now = true;
					}

				} else if (resultType == ResultSet.TYPE_SCROLL_INSENSITIVE) {

					_result.last();
					int numRows = _result.getRow();
					_result.beforeFirst();
					if(numRows <= 0){
						_no_rows_now = true;
					}
				}


			} catch (Exception e) {
				throw new GeneralException(e);
			}
		}

		/**
		 * Options handed to buildObject for every row.
		 */
		Map<String, Object> _ops;
		protected ResourceObject _next;
		/**
		 * _result and _statement are replaced on every page, while _connection stays the same for
		 * the iterator's whole life.
		 */
		protected ResultSet _result;
		protected Statement _statement ;
		protected Schema _schema;
		protected Connection _connection ;
		protected Filter _filter ;
		protected String _objectType ;
		/**
		 * _iterateQuery and _pageSize are reused unchanged for every page.
		 */
		protected String _iterateQuery ;
		protected int _pageSize ;

		protected Iterator<?> _iterator;
		protected boolean _firstIteration;

	}
	
	// Marks a row without an identity during iteration. It is an inner class, so creating one
	// needs a connector instance, which buildObject supplies.
	public class customOracleException extends Exception {

		private static final long serialVersionUID = 1L;

		public customOracleException(String mess) {
			super(mess);
		}
	}

    /*
     * The code below only records static join point data, so advice can see each constructor and
     * method execution by kind, signature and source position.
     */

    private static JoinPoint.StaticPart ajc$tjp_0;
    // Each field holds one static descriptor, assigned in ajc$preClinit when the class initialises
    // and not assigned anywhere else.
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;

    static {
        // Runs when the class initialises, so every descriptor exists before the constructor or
        // any method can run.
        ajc$preClinit();
    }

    /**
     * Builds the AspectJ static join point descriptors for the connector's
     * constructor, methods and static initializer.
     */
    private static void ajc$preClinit() {
        // The Factory is bound to the source file name and this class. Each makeSJP call pairs a
        // kind (constructor-execution, method-execution or staticinitialization) with a signature
        // and an integer. Method signatures give modifiers, name, declaring type, colon-separated
        // parameter types, matching parameter names, declared exceptions and return type.
        Factory factory = new Factory("OracleDBConnector.java", OracleDBConnector.class);
        // The constructor descriptor records the Application parameter under the name application.
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "branobex.connector.OracleDBConnector", "branobex.object.Application",
                "application", ""), 123);
        // Empty strings stand for no parameters, no parameter names and no declared exceptions.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectorType", "branobex.connector.OracleDBConnector", "", "", "",
                "java.lang.String"), 177);
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getStatementSt", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "java.sql.SQLException", "java.sql.Statement"),
                505);
        // Nested types use the binary name with a dollar sign, as in
        // JDBCConnector$JDBCObjectIterator.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "iterateObjects", "branobex.connector.OracleDBConnector",
                "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 543);
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultSchemas", "branobex.connector.OracleDBConnector", "", "", "",
                "java.util.List"), 618);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.OracleDBConnector", "", "", "",
                "java.util.List"), 668);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSupportedFeatures", "branobex.connector.OracleDBConnector", "", "", "",
                "java.util.List"), 684);
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getCustomConfigParameter", "branobex.connector.OracleDBConnector", "", "",
                "branobex.connector.ConnectorException", "void"), 701);
        // Several exception types are joined with colons in the same way as parameter types, and
        // the inner exception class appears as OracleDBConnector$customOracleException.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildObject", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.Schema:java.sql.ResultSet:java.util.Map",
                "connection:schema:result:options",
                "java.sql.SQLException:branobex.connector.ConnectorException:branobex.connector.OracleDBConnector$customOracleException:branobex.tools.GeneralException",
                "branobex.object.ResourceObject"), 749);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addSystemPermission", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 843);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "buildAttributes", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.sql.ResultSet:java.util.Map:java.sql.Connection",
                "schema:result:ops:connection", "java.sql.SQLException:branobex.connector.ConnectorException",
                "branobex.object.Attributes"), 863);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addObjectRoles", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 967);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getObject", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options",
                "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 182);
        // Type names must be fully qualified, such as java.sql.Connection and
        // branobex.object.ResourceObject. A short name would not resolve to the same type when
        // the signature is read.
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addDirectPermissions", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1004);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addDirectPrivileges", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException", "void"), 1020);
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "validateRightsBeforeRevoke", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.String",
                "connection:targets:rights:entity", "branobex.connector.ConnectorException", "boolean"), 1073);
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addDirectPermissionsOnColumns", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object", "java.sql.SQLException",
                "void"), 1105);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addSystemPrivileges", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject:java.util.List",
                "connection:object:systemPrivilegeslist",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1147);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addAdminPrivileges", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject:java.util.List",
                "connection:object:systemPrivilegeslist",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1185);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateAdminprivileges", "branobex.connector.OracleDBConnector",
                "java.sql.ResultSet:java.util.List", "result:rightList", "java.sql.SQLException", "void"), 1228);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "parseJdbcUrl", "branobex.connector.OracleDBConnector", "java.lang.String",
                "config_url", "", "java.lang.String"), 1245);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildColumnNames", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.util.Map:java.sql.Connection", "schema:options:connection",
                "branobex.connector.ConnectorException", "java.lang.String"), 1283);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getColumnNameFromTable", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.sql.PreparedStatement:java.lang.String:java.util.List",
                "connection:statement:tableName:schemAttrNames",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.util.List"), 1360);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "discoverSchema", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.util.Map", "objectType:options", "branobex.connector.ConnectorException",
                "branobex.object.Schema"), 242);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchObjectSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.lang.String:java.util.Map:java.sql.Connection",
                "schema:identity:ops:connection", "branobex.connector.ConnectorException", "java.lang.String"), 1386);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectPrivilegesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1437);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getColumnPrivilegesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1476);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSystemPrivilegesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1528);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "ObjectWithDoubleQuotes", "branobex.connector.OracleDBConnector",
                "java.lang.String", "name", "", "java.lang.String"), 1555);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "ObjectWithAposTrophie", "branobex.connector.OracleDBConnector",
                "java.lang.String", "name", "", "java.lang.String"), 1564);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enterFunction", "branobex.connector.OracleDBConnector", "java.lang.String",
                "functionName", "", "void"), 1579);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "exitFunction", "branobex.connector.OracleDBConnector", "java.lang.String",
                "functionName", "", "void"), 1583);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "writeExceptionInLog", "branobex.connector.OracleDBConnector",
                "java.lang.Throwable", "e", "", "void"), 1587);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "rolesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1598);
        // The return type ExceptionOperationTypes is in the branobex.connector.oracledb package.
        // The qualified name keeps it apart from any same-named type in branobex.connector.
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "get_currOpType", "branobex.connector.OracleDBConnector", "", "", "",
                "branobex.connector.oracledb.ExceptionOperationTypes"), 318);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateObjectsSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:ops:connection", "branobex.connector.ConnectorException", "java.lang.String"), 1620);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectName", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1662);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "mapToPermList", "branobex.connector.OracleDBConnector", "java.util.Map",
                "pMap", "", "java.util.List"), 1669);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "provision", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan", "plan", "branobex.connector.ConnectorException",
                "branobex.object.ProvisioningResult"), 1697);
        // ProvisioningPlan$AbstractRequest follows the same binary-name form used for every nested
        // type in these signatures.
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest", "objectReq",
                "branobex.connector.ConnectorException", "void"), 1809);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForNativeIdentityExist", "branobex.connector.OracleDBConnector",
                "java.lang.String:boolean", "nativeIdentity:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "boolean"), 1890);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "delete", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:boolean", "object:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "void"), 1940);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enableDisableAccount", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ProvisioningPlan$AccountRequest:boolean",
                "connection:account:isEnable", "branobex.connector.ConnectorException", "void"), 1984);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enable", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AccountRequest:boolean", "account:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "void"), 2033);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "disable", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AccountRequest:boolean", "account:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "void"), 2062);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getOracleVersion", "branobex.connector.OracleDBConnector",
                "java.sql.Connection", "connection", "branobex.connector.ConnectorException", "void"), 327);
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modify", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:boolean", "objectReq:isAccount",
                "branobex.connector.ConnectorException", "void"), 2081);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyPermissions", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ProvisioningPlan$PermissionRequest:java.lang.String",
                "connection:permElement:objectName", "branobex.connector.ConnectorException", "void"), 2140);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removePermission", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.Object:java.lang.String",
                "connection:targetName:objAttrValue:objectName", "branobex.connector.ConnectorException", "void"),
                2174);
        // [Ljava.lang.String; is the JVM descriptor form of String[], the return type of
        // getTargetFromName.
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTargetFromName", "branobex.connector.OracleDBConnector",
                "java.lang.String", "objAttrName", "", "[Ljava.lang.String;"), 2221);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handleAttributeRequestGroup", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.ListIterator:java.lang.String:boolean",
                "connection:itrProvList:objectName:isAdd", "branobex.connector.ConnectorException", "void"), 2234);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeRolesGroup", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:right:role",
                "branobex.connector.ConnectorException", "void"), 2477);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeGroupPermission", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "con:TargetName:role",
                "branobex.connector.ConnectorException", "void"), 2530);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addRoleToGroupInCreate", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.util.List:java.lang.String",
                "connection:roleListProvisioning:sysPrivListProvisioning:objectName",
                "branobex.connector.ConnectorException", "void"), 2571);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handleAttributeRequestAccount", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.ListIterator:java.lang.String:boolean",
                "connection:itrProvList:objectName:isAdd", "branobex.connector.ConnectorException", "void"), 2645);
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyUserEntitlemnet", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.util.List:java.util.List:java.util.List:java.lang.String",
                "connection:roleListProvisioningToAdd:roleListProvisioningToRemove:sysPrivListProvisioningtoRemove:sysPrivListProvisioningtoAdd:objectName",
                "branobex.connector.ConnectorException", "void"), 2839);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkIfColumnPresent", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:columnName:tableName",
                "branobex.connector.ConnectorException", "boolean"), 358);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeEntitlements", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:entitlementsToRemove:objectName",
                "branobex.connector.ConnectorException", "void"), 2907);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addEntitlementsWithAdminOption", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:entitlementsToAdd:objectName",
                "branobex.connector.ConnectorException", "void"), 2945);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addEntitlementsWithoutAdminOption", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:entitlementsToAdd:objectName",
                "branobex.connector.ConnectorException", "void"), 2976);
        // modifyUser's thirteen parameter types and thirteen names are listed in declaration
        // order, each Operation type following the value it belongs to.
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyUser", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String",
                "connection:password:passwordOp:profile:profileOp:defTableSpace:defTableSpaceOp:tempTableSpace:tempTableSpaceOp:authType:authTypeOp:objectName:quota_sizeDefTableSpace",
                "branobex.connector.ConnectorException", "void"), 3013);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "fetchDefaultTablespaceValue", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String", "connection:username", "branobex.connector.ConnectorException",
                "java.lang.String"), 3114);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkForSysPrivExist", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:SysPrivListProvisioning:roleName",
                "branobex.connector.ConnectorException", "boolean"), 3143);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addSysPrivsAdminOption", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3206);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addSysPrivsNoAdminOptin", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3246);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "populateSysPrivList", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objName", "",
                "java.util.List"), 3285);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeSysprivs", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3323);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "testConfiguration", "branobex.connector.OracleDBConnector", "", "",
                "branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "void"), 379);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkForRoleExist", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:objName",
                "branobex.connector.ConnectorException", "boolean"), 3351);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addRoles", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3409);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeRoles", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3431);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "populateRoleList", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:roleName", "",
                "java.util.List"), 3453);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "authenticate", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.lang.String", "userName:password",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException:branobex.connector.SchemaNotDefinedException:branobex.connector.ExpiredPasswordException:branobex.connector.AuthenticationFailedException",
                "branobex.object.ResourceObject"), 3491);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "create", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:boolean", "objectReq:isAccount",
                "branobex.connector.ConnectorException", "void"), 3592);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createRole", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.Map:java.util.ListIterator", "connection:roleDetailMap:itrProvList",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3628);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyRole", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.Map", "connection:roleDetailMap",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3735);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createUser", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.Map:java.util.List:java.util.List",
                "connection:userDetailMap:groupList:sysPrivList", "branobex.connector.ConnectorException", "void"),
                3808);
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "processEntitlementCreateUser", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.util.List:java.lang.String",
                "connection:sysPrivList:groupList:userName", "branobex.connector.ConnectorException", "void"), 4034);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "doConnection", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "java.sql.Connection"),
                405);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addAdminPrivsNoAdminOptin", "branobex.connector.OracleDBConnector",
                "java.util.List", "sysPrivList", "", "java.lang.String"), 4094);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkQuotaSpaceValue", "branobex.connector.OracleDBConnector",
                "java.lang.String", "quota", "branobex.connector.ConnectorException", "boolean"), 4300);
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForProfileExist", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.sql.Connection", "profile:connection",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "boolean"), 4331);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForTableSpace", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.sql.Connection", "tableSpace:connection",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "boolean"), 4373);
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkPermissionFlagAndExcpetion", "branobex.connector.OracleDBConnector",
                "java.lang.Exception", "e", "branobex.connector.ConnectorException", "boolean"), 4412);
        // The static initializer is described with makeInitializerSig instead of a method
        // signature.
        ajc$tjp_85 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8", "branobex.connector.OracleDBConnector"), 58);
        // The assignments follow the string order of the field names, which is why tjp_9 for
        // getConnection comes last.
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getConnection", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.util.Map", "schema:options", "branobex.connector.ConnectorException",
                "java.sql.Connection"), 443);
    }
}
