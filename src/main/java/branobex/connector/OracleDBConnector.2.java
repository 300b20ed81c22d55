package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.annotation.SuppressAjWarnings;

import branobex.connector.oracledb.ExceptionHandlerService;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Schema;
import branobex.tools.GeneralException;

/**
 * Connector for Oracle databases, built on top of JDBCConnector.
 */
public class OracleDBConnector extends JDBCConnector {

    private static Log log = LogFactory.getLog(OracleDBConnector.class);

    private String _finalObjectName; // To set the object name

    JDBCObjectIterator iterator;

    public boolean _no_rows_now;
    private boolean bLogEnabled;
    private boolean _isMulti;
    public List<String> iiqCustomAttributeList;

    enum ObjectType {

        UNKNOWN,
        ACCOUNT,
        GROUP
    }

    private ObjectType _currObjType;
    private ExceptionOperationTypes _currOpType;
    private boolean customMetaDataVisted = false;

    private ExceptionHandlerService _exceptionHandlerService;

    /**
     * Reads every BANNER row of V$VERSION and joins them with no separator. The text is only
     * written to the debug log and never returned.
     */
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

    @SuppressAjWarnings({"adviceDidNotMatch"})
    private Connection doConnection(Schema schema) throws ConnectorException {
        Connection connection = null;
        boolean gotConn;
        gotConn = false;
        String userName = (String) this.getStringAttribute("user");
        Map options = new HashMap();
        try {
            // With no "user" application attribute, options stays empty, so getConnection takes
            // the user from the schema config. userName is still loaded here so that the quoted
            // retry has a name to use.
            if (Util.isNullOrEmpty(userName)) {
                userName = (String) getRequiredSchemaConfig(schema, "user");
            } else {
                options.put("user", userName);
            }
            connection = getConnection(schema, options);
            gotConn = true;
        } catch (ConnectorException e) {
            // Only ORA-01017 (invalid user name or password) leads to the retry. Any other
            // ConnectorException goes straight to the caller.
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
                // A quoted Oracle identifier is case-sensitive. So "scott" is sent as "\"scott\""
                // and matches only a user created with that exact case.
                options.put("user", "\"" + userName + "\"");
                connection = getConnection(schema, options);

            } catch (ConnectorException e) {
                throw e;
            }
        }
        return connection;
    }

    @SuppressAjWarnings({"adviceDidNotMatch"})
    @Override
    protected Connection getConnection(Schema schema, Map<String, Object> options) throws ConnectorException {
        // Application attributes ("jdbcDriverClass", "dbURL") win over the schema config keys
        // ("driverClass", "url").
        String driverClass = this.getStringAttribute("jdbcDriverClass");
        if (driverClass == null) {
            driverClass = (String) this.getRequiredSchemaConfig(schema, "driverClass");
        }
        String url = this.getStringAttribute("dbURL");
        if (url == null) {
            url = (String) this.getRequiredSchemaConfig(schema, "url");
        }
        String user = null;
        // Any non-empty options map supplies the user, even when it has no "user" key. In that
        // case the user is null rather than the schema value.
        if (null != options && options.size() > 0) {
            user = (String) options.get("user");
        } else {
            user = (String) this.getRequiredSchemaConfig(schema, "user");
        }
        String password;
        try {
            // The encrypted password is preferred. The plain "password" schema value is used only
            // when that comes back null or empty.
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

            // Entries are put into the map in order, so later entries replace earlier ones with
            // the same key. Additional properties can replace the four base entries, and "pool."
            // keys can replace both.
            List propertiesList = this.getListAttribute("additionalConnProperties");
            if (!Util.isEmpty(propertiesList)) {
                updateConnectionMapWithProperties(connectionMap, propertiesList);
            }
            Attributes config = getAttributes();
            if (config != null) {
                Set keySet = config.keySet();
                if (keySet != null) {
                    for (Object object : keySet) {
                        String key = (String) object;
                        // The prefix is removed before the value goes to the driver map. For
                        // example, "pool.maxActive" becomes "maxActive".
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
        // Defaults to scroll-insensitive, because iterateObjects counts rows by jumping to the
        // last one and back. A "resultSetType" value it does not recognise keeps this default.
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
        // Only prepareCall uses sql. With createStatement, sql is logged here but not bound to the
        // statement.
        if (getBooleanAttribute("usePrepareCall")) {
            statement = con.prepareCall(sql, rType, rConncurrent);
        } else {
            statement = con.createStatement(rType, rConncurrent);
        }
        return (statement);
    }

    @SuppressAjWarnings({"adviceDidNotMatch"})
    @Override
    public JDBCObjectIterator iterateObjects(String iterObjectType, Filter filter, Map<String, Object> options) throws ConnectorException {
        _currOpType = ExceptionOperationTypes.ITERATE;
        if (bLogEnabled) {
            enterFunction("iterateObjects");
        }
        Schema schema = this.getSchema(iterObjectType);
        Connection connection = null;

        _isMulti = true;
        try {
            connection = doConnection(schema);
            String appName = getApplication().getName();
            String appType = getApplication().getType();
            String versionDetails = JDBCUtil.getOracleDBVersionDetails(connection, appName, appType);
            if (Util.isNotNullOrEmpty(versionDetails)) {
                log.info(versionDetails);
            }
            String timezoneDetails = JDBCUtil.getOracleDBTimeZoneDetails(connection, appName, appType);
            if (Util.isNotNullOrEmpty(timezoneDetails)) {
                log.info(timezoneDetails);
            }

            PreparedStatement pst = null;
            String sql = null;
            int pageSize = 1000;
            if (iterObjectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
                _currObjType = ObjectType.ACCOUNT;
                // The custom attribute list is read on the first account iteration only. Later
                // account iterations on this instance reuse it.
                if (!customMetaDataVisted) {
                    getCustomConfigParameter();
                    customMetaDataVisted = true;
                }
            }

            sql = this.iterateObjectsSQL(schema, filter, options, connection);
            pst = getStatement(connection, sql);

            // With no filter, the generated SQL is bound at parameter 1 to _finalObjectName. That
            // SQL must therefore have exactly one placeholder.
            if (null == filter) {
                pst.setString(1, _finalObjectName);
            }

            if (null != "chunkToFetch") {
                pageSize = this.getIntAttribute("chunkToFetch");
            }
            // Caps the rows the result set will return. The fallback of 1000 matches the
            // chunkToFetch default in getDefaultAttributes.
            pst.setMaxRows(pageSize);

            if (bLogEnabled) {
                log.debug("Sql query is " + sql.toString());
            }

            ResultSet results = this.executeStatement(pst, true);
            if (bLogEnabled) {
                log.debug("inside sucess");
            }
            int resultType = results.getType();
            // A forward-only set cannot be rewound. Emptiness is read from isBeforeFirst, which is
            // false when there are no rows. Scroll-sensitive sets get no check and leave
            // _no_rows_now unchanged.
            if (resultType == ResultSet.TYPE_FORWARD_ONLY) {
                _no_rows_now = results.isBeforeFirst() ? false : true;
            } else if (resultType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                // Counts rows by moving to the last row and reading its number, then rewinds so
                // the iterator starts before the first row.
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

            this.iterator = new OracleObjectIterator(schema, pst, results, connection, options, filter, iterObjectType, sql.toString(), pageSize);
        } catch (Exception e) {
            if (bLogEnabled) {
                this.writeExceptionInLog(e);
            }
            // If the handler returns without throwing, the method goes on. It returns whatever the
            // iterator field already held, which is null or an earlier call's iterator.
            _exceptionHandlerService.handleOracleDBException(e, null, ExceptionOperationTypes.ITERATE);
        }
        if (bLogEnabled) {
            exitFunction("iterateObjects");
        }
        return this.iterator;
    }

    @Override
    public List<Schema> getDefaultSchemas() {
        List<Schema> schemas = new ArrayList<>();
        if (bLogEnabled) {
            enterFunction("getDefaultSchemas");
        }
        Schema schema;
        // Accounts come from DBA_USERS, keyed by USER_ID and shown by USERNAME.
        schema = new Schema("account", "DBA_USERS");
        schema.setIdentityAttribute("USER_ID");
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
        // The same SYSTEM_PRIVILEGES definition object is added to both the account and the group
        // schema. A change to it affects both.
        schema.addAttributeDefinition(sysPrivls);
        schemas.add(schema);

        if (bLogEnabled) {
            exitFunction("getDefaultSchemas");
        }
        return schemas;
    }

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
        // chunkToFetch defaults to 1000, the same page size iterateObjects falls back to.
        config.add(new AttributeDefinition("deleteUserOnCascade", "boolean", "attribute which is used for getting the value whether the user is deleted on cascade or not.", false, Boolean.FALSE));
        config.add(new AttributeDefinition("chunkToFetch", "int", "attribute which is used for getting n number of data in one chunk while iteration", false, Integer.valueOf(1000)));
        if (bLogEnabled) {
            exitFunction("getDefaultAttributes");
        }
        return config;
    }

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

}
