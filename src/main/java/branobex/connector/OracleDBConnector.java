package branobex.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.oracledb.ExceptionHandlerService;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;

public class OracleDBConnector extends JDBCConnector {
    private static Log log = LogFactory.getLog(OracleDBConnector.class);

    enum ObjectType { UNKNOWN, ACCOUNT, GROUP};
    public static String TYPE = "Oracle";

    public static String USER_PRIV_TABLE = "SYS.DBA_TAB_PRIVS";
    public static String ROLE_PRIV_TABLE = "SYS.ROLE_TAB_PRIVS";
    public static String USER_COL_PRIV_TABLE = "SYS.DBA_COL_PRIVS";
    public static String OBJECT_ROLE_TABLE = "SYS.DBA_ROLE_PRIVS";

    private static final String DBA_SYS_PRIVS = "SYS.DBA_SYS_PRIVS";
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
    private static final String ATTR_SYSTEM_PRIVS = "SYSTEM_PRIVILEGES";

    private static final String ATTR_LAST_LOGIN = "LAST_LOGIN";

    public static final String DEL_USER_ON_CASCADE = "deleteUserOnCascade";

    public static final String CHUNK_SIZE_TO_FETCH = "chunkToFetch";

    private static final String USERS_TABLE = "DBA_USERS";
    private static final String ROLES_TABLE = "DBA_ROLES";

    public static final String CONFIG_USER_TABLE = "userTable";
    public static final String CONFIG_ROLE_TABLE = "roleTable";

    public static final String SYSDBA = "SYSDBA";
    public static final String SYSOPER = "SYSOPER";
    public static final String SYSASM = "SYSASM";
    public static final String GLOBAL = "GLOBAL";
    public static final String EXTERNAL = "EXTERNAL";
    public static final String PASSWORD = "PASSWORD";
    public static final String NONE = "NONE";
    public static final String PASSWORD_VALUE = "PASSWORD_VALUE";
    public static final String ADMIN_PRIVILEGE_QUERY = "select * from V$PWFILE_USERS where USERNAME=?";

    public static final String ARG_CON_PROPERTIES = "additionalConnProperties";

    /**
     * The table is matched as OWNER.TABLE_NAME, so the second parameter must be the qualified
     * name, e.g. "HR.EMPLOYEES".
     */
    public static final String PRIVILEDGE_CHECK_QUERY = "select * from SYS.DBA_TAB_PRIVS where GRANTEE = ? and  OWNER || '.' || TABLE_NAME=? AND PRIVILEGE = ?";
    public static final String TABLESPACE_NAME_CHECK_QUERY = "SELECT TABLESPACE_NAME FROM DBA_TABLESPACES WHERE TABLESPACE_NAME = ?";
    public static final String PROFILE_CHECK_QUERY = "SELECT DISTINCT PROFILE FROM DBA_PROFILES WHERE PROFILE = ?";
    /**
     * Both check queries alias their column as NAME, so callers can read the result under one
     * label.
     */
    public static final String USERNAME_CHECK_QUERY = "SELECT USERNAME NAME FROM DBA_USERS where USERNAME = ?";
    public static final String ROLE_CHECK_QUERY = "SELECT ROLE NAME FROM DBA_ROLES WHERE ROLE = ?";

    Map<String, List<String>> pMap = null;
    public String DEFAULT_TABLESPACE = "DEFAULT_TABLESPACE";
    public String TEMP_TABLESPACE = "TEMPORARY_TABLESPACE";
    public String AUTHENTICATION_TYPE = "AUTHENTICATION_TYPE";
    public String QUOTA_SIZE_TEMP_TABLE = "quota_sizeTempTableSpace";
    public String QUOTA_SIZE_DEF_TABLE = "quota_sizeDefTableSpace";
    public String PASSWORD_EXP = "PASSWORD_EXP";
    public String EXTERNAL_NAME = "EXTERNAL_NAME";

    private String _finalObjectName = " ";
    private String _errorString = "";
    JDBCObjectIterator iterator = null;
    public boolean _no_rows_now = false;
    private boolean bLogEnabled = false;
    private String _operationName = "notEnableDisable";
    private boolean _isMulti = false;
    /**
     * Static, so the value is shared by every connector instance in the same class loader.
     */
    public static String _target = null;

    public List<String> iiqCustomAttributeList = null;

    private ObjectType _currObjType = ObjectType.UNKNOWN;
    private ExceptionOperationTypes _currOpType = ExceptionOperationTypes.UNKNOWN;
    private boolean customMetaDataVisted = false;
    private String suppressPermissionError;
    /**
     * Oracle error code for a table or view that does not exist or cannot be seen.
     */
    private String ORA_TABLE_NOTEXIST="ORA-00942";
    private String ENFORCE_REQUIRED_PERMISSION = "enforceRequiredPermission";

    private ExceptionHandlerService _exceptionHandlerService;

    public OracleDBConnector(Application app) {
        super(app);
        // Initialise variables
        _exceptionHandlerService = new ExceptionHandlerService();
        // The debug level is sampled once here. Later changes to the log level do not affect
        // checks that use bLogEnabled.
        if(log.isDebugEnabled()) {
            bLogEnabled = true;
        }

    }

    @Override
    public String getConnectorType() {
        return TYPE;
    }

    @Override
    public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
            throws SchemaNotDefinedException,
            ObjectNotFoundException,
            ConnectionFailedException,
            ConnectorException {
        // Every call resets _isMulti to false and may switch _currObjType, so one instance must
        // not serve two lookups at the same time.
        Schema schema = getSchema(objectType);
        _isMulti = false;
        ResourceObject object = null;

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        String objName = null;

        int count = 1;
        try {
            if(objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
                _currObjType = ObjectType.ACCOUNT;
                // Custom configuration is read only once per connector instance, and only on the
                // first account lookup. Group lookups never trigger it.
                if(!customMetaDataVisted) {
                    getCustomConfigParameter();
                    customMetaDataVisted = true;
                }
            }
            connection = doConnection(schema);
            // The returned SQL must take the identity as its first placeholder, because only
            // parameter 1 is bound below.
            String sql = fetchObjectSQL(schema, identity, options, connection);


            if (log.isDebugEnabled()) {
                log.debug("SQL statement[" + sql + "].");
            }
            statement = getStatement(connection, sql);
            statement.setString(count, identity);

            result = executeStatement(statement, true);

            // Only the first row is read. Any further rows matching the identity are ignored.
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

    @Override
    public Schema discoverSchema(String objectType, Map<String, Object> options)
            throws ConnectorException
    {
        // This placeholder schema, named after objectType, only picks the source view and opens
        // the connection. It is never returned.
        Schema mockedUpSchema = new Schema(objectType, objectType);
        Connection connection = null;
        Schema discoveredSchema = null;
        String sql = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        List attrDefList = new ArrayList();

        try {
            if (isGroup(mockedUpSchema)) {
                sql = "select * from DBA_ROLES";
            } else {
                sql = "select * from DBA_USERS";
            }
            connection = getConnection(mockedUpSchema, options);
            statement = getStatement(connection, sql);
            result = executeStatement(statement, true);

            List columnNames = getColumnNames(result);

            for (int i = 0; i < columnNames.size(); i++) {
                String columnName = (String)columnNames.get(i);
                // Every column is declared as "string", whatever its SQL type.
                AttributeDefinition attrdef = new AttributeDefinition(columnName, "string");

                // PROFILE is the only column of the view marked as managed.
                if (columnName.equals(ATTR_PROFILE)) {
                    attrdef.setManaged(true);
                }
                attrDefList.add(attrdef);
            }

            // The comparison is case-sensitive. Any objectType other than exactly "account" or
            // "group" leaves discoveredSchema null, and null is returned.
            if (objectType.equals("account")) {
                // ROLES and SYSTEM_PRIVILEGES are not columns of the view. They are appended as
                // multi-valued entitlement attributes and must be filled separately.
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
                // Only the account schema links ROLES to the group type. The group schema below
                // sets no group attribute.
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
                discoveredSchema.setIdentityAttribute("ROLE");
                discoveredSchema.setNativeObjectType("DBA_ROLES");
            }

        }
        catch (Exception e)
        {
            // The SQL text is kept in the message so the failing view can be identified.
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
   
   
    public ExceptionOperationTypes get_currOpType() {
        return _currOpType;
    }

}
