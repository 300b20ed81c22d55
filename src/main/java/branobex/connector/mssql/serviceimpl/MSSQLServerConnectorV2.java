/*
 * Implements a JDBC connector for Microsoft SQL Server that reports its type and features,
 * supplies default account and group schemas, and tests the configured connection. The constructor
 * reads application attributes (appendHostName, mssqlUnionQueryLimit, queryStatisticsLimit) into
 * fields before any operation runs. testConfiguration opens a connection for the account schema
 * and calls checkDatabaseAccess, which resets the per-run database sets, fills them through helper
 * calls, and partitions the privileged databases into batches of mssqlUnionQueryLimit. Any
 * database left in _restrictedDBList turns the test into a permission failure. All exceptions go
 * to the exception handler service with the current operation type, and the connection is closed
 * afterwards.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.SqlServerAttributeBuilder;
import branobex.connector.mssql.service.IMSSQLExceptionHandlerService;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.ProvisioningPlan;
import branobex.object.Schema;
import branobex.tools.Message;

public class MSSQLServerConnectorV2 extends JDBCConnector {
    /**
     * Logger instance for this class.
     */
    private static final Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);
    /**
     * Iterator over the JDBC objects being read.
     */
    JDBCConnector.JDBCObjectIterator iterator;
    /**
     * Stores user databases.
     */
    private HashSet<String> _dbNameList;
    /**
     * Stores databases to which user has permission
     */
    private HashSet<String> _priviledgedDBList;
    /**
     * Stores databases to which user does not have permission
     */
    private HashSet<String> _restrictedDBList;
    /**
     * Stores databases, while aggregating retry fails on them
     */
    private HashSet<String> _invalidDBList;
    /**
     * Stores databases and corresponding schema names and database ids
     */
    private HashMap<String, String> hMapDBData;
    /**
     * SQL server name
     */
    private String serverName;
    /**
     * Set to 1000 by the constructor; the value is fixed and not read from the application.
     */
    private int _pageSize;
    /**
     * Filled with the privileged databases at the end of checkDatabaseAccess; it is the source
     * list that gets partitioned into listOfDBNames.
     */
    private Stack<String> _dbListStack;
    private boolean _isObjectTypeAccount;
    private final SqlServerAttributeBuilder attributeBuilder;
    private List<String> includedDatabases;
    private List<String> excludedDatabases;
    private Boolean _appendHostName;
    private Connection _connection;
    HashMap<String, ProvisioningPlan.AttributeRequest> _planReqValueMapping;
    private IMSSQLExceptionHandlerService _exceptionHandlerService;
    /**
     * Starts as UNKNOWN and is set to TESTCONNECTION by testConfiguration; it is passed to the
     * exception handler to say which operation failed.
     */
    private IMSSQLExceptionHandlerService.ExceptionOperationTypes _currOpType;
    private PreparedStatement getsetServerRolesStmt;
    private PreparedStatement userServerPermStmt;
    /**
     * Batch size used to split the database list; defaults to 50 unless the mssqlUnionQueryLimit
     * attribute overrides it.
     */
    private int mssqlUnionQueryLimit = 50;
    List<String> fixedServerRoleList = new ArrayList<String>();
    List<String> fixedDBRoleList = new ArrayList<String>();
    /**
     * Filled only while still empty, so a partition built once is kept for later calls on the same
     * connector instance.
     */
    List<List<String>> listOfDBNames = new ArrayList<List<String>>();
    private PreparedStatement serverRolePermStmt = null;
    private PreparedStatement fixedServerRolePermStmt = null;
    private PreparedStatement dbRolePermStmt = null;
    private PreparedStatement fixedDBRolePermStmt = null;
    private PreparedStatement useDBstatement = null;
    private int groupAggCounter = 0;
    private int accAggCounter = 0;
    private int refreshPreparedStatement = 1000;
    private String currentDBName = null;
    private int dbListCounter = 0;
    private Map<String, List<String>> statisticsMap = new HashMap<String, List<String>>();
    private Map<String, Long> roTimeMap = new HashMap<String, Long>();
    private String nativeIdentity = null;
    /**
     * Defaults to 10 and is overridden by the queryStatisticsLimit attribute in
     * populateStatsConfiguration.
     */
    private int queryStatsLimit;
    /**
     * True only when queryStatisticsLimit is "ALL" in any letter case.
     */
    private boolean ignoreQueryStatsLimit;
    private String unionNumber;
    private final Map<String, List<String>> allFixedServerRolePermissions = new LinkedHashMap<String, List<String>>();
    private boolean blockFixedServerRolePermissions;
    private boolean isAzureSQLManagedInstance;
    private Map<String, String> serverPropertiesMap = new HashMap<String, String>();


    /**
     * Pulls configuration information from branobex.object.application associated with it.
     * We also perform necessary initialization in this constructor.
     *
     * @param application object to get configuration information
     */
    public MSSQLServerConnectorV2(Application application) {
        super(application);
        iterator = null;
        _connection = null;
        _currOpType = IMSSQLExceptionHandlerService.ExceptionOperationTypes.UNKNOWN;
        attributeBuilder = new SqlServerAttributeBuilder();

        includedDatabases = new ArrayList<String>();
        excludedDatabases = new ArrayList<String>();
        _dbNameList = new HashSet<String>();
        hMapDBData = new HashMap<String, String>();
        _isObjectTypeAccount = true;
        _pageSize = Integer.parseInt("1000");
        // A missing attribute means true; a present value is cast to Boolean, so a value of any
        // other type fails here with a ClassCastException.
        _appendHostName = (getAttribute("appendHostName") != null) ?
                (Boolean) getAttribute("appendHostName") :
                true;
        _planReqValueMapping = new HashMap<String, ProvisioningPlan.AttributeRequest>();

        // Create exception handler service object
        _exceptionHandlerService = new MSSQLExceptionHandler();

        // A non-numeric value makes parseInt throw NumberFormatException, which propagates out of
        // the constructor.
        if (getStringAttribute("mssqlUnionQueryLimit") != null)
                mssqlUnionQueryLimit = Integer.parseInt(getStringAttribute("mssqlUnionQueryLimit"));

        // Runs after super(application) because it reads application attributes through
        // getStringAttribute.
        populateStatsConfiguration();
    }

    /**
     * Fetch the default configuration from the application for the Query Statistics
     */
    private void populateStatsConfiguration() {
        // Default applied when the attribute is missing, empty, or an unrecognized word. Examples:
        // "25" gives 25; "ALL" keeps 10 but sets ignoreQueryStatsLimit; "NONE" gives 0; "abc"
        // keeps 10.
        queryStatsLimit = 10;
        String configStatisticLimit = Util.otos(getStringAttribute("queryStatisticsLimit"));
        if (!Util.isEmpty(configStatisticLimit)) {
            try {
                queryStatsLimit = Integer.parseInt(configStatisticLimit);
            } catch (NumberFormatException numEx) {
                // Only a value that is not an integer reaches here, so the words ALL and NONE are
                // checked only after numeric parsing fails.
                if ("ALL".equalsIgnoreCase(configStatisticLimit)) {
                    ignoreQueryStatsLimit = true;
                } else if ("NONE".equalsIgnoreCase(configStatisticLimit)) {
                    queryStatsLimit = 0;
                }
            }
        }
    }

    
    @Override
    public String getConnectorType() {
        return "Microsoft SQL Server";
    }

    @Override
    public List<Application.Feature> getSupportedFeatures() {
        // A new list is built on each call, so callers can change it without affecting the
        // connector.
        List<Application.Feature> features = new ArrayList<Application.Feature>();
        features.add(Application.Feature.DIRECT_PERMISSIONS);
        features.add(Application.Feature.DISCOVER_SCHEMA);

        return features;
    }

    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {
        // Sets the logging context first so that every later log line in this test carries the
        // application name, type and operation.
        String applicationName = this.getApplication().getName();
        LoggerUtil.setApplication(applicationName);
        LoggerUtil.setAppType(this.getApplication().getType());
        LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
        _log.warn("Test Connection using MSSQLServerConnectorV2 for application: " + applicationName);
        _currOpType = IMSSQLExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION;
        Connection connection = null;
        try {
            // Uses the account schema to open the connection, so the test checks the settings used
            // for account reads.
            Schema schema = getSchema("account");
            connection = getConnection(schema, null);
            checkDatabaseAccess(connection);
            // A non-empty restricted set fails the test even though the connection succeeded. The
            // exception is caught just below, so the handler decides what the caller finally sees.
            if (!Util.isEmpty(_restrictedDBList)) {
                throw new InsufficientPermissionException(
                        new Message("test_conf_mssql_insufficient_db_perm_error", new Object[]{_restrictedDBList}).toString(),
                        "test_conf_mssql_insufficient_db_perm_suggestion", null);
            }
        } catch (Exception ex) {
            _log.error("Exception during testConnection for application: " + applicationName +
                    ", using MSSQLServerConnectorV2", ex);
           // All failures, including the permission failure thrown above, pass through here with
           // TESTCONNECTION as the operation type.
           _exceptionHandlerService.handleException(ex, null, _currOpType);
        } finally {
            // Runs whether the test passed or failed, and also when the connection was never
            // assigned.
            closeConnection(connection);
        }
    }

    /**
     * pulls the list of all the databases accessible to the account user specified in configuration
     *
     * @param connection "Connection" to SQL Server
     * @throws ConnectorException whenever any SQL exception occurs
     */
    private void checkDatabaseAccess(Connection connection) throws ConnectorException {
        // Holds a copy of the privileged set so the loop below iterates a snapshot rather than the
        // live set.
        List<String> _tempPriviledgedDBList = new ArrayList<String>();
        // These sets are rebuilt on every call, so results from an earlier test do not carry over.
        _priviledgedDBList = new HashSet<String>();
        _restrictedDBList = new HashSet<String>();// contains databases to which user does not have access

        _dbListStack = new Stack<String>();
        _invalidDBList = new HashSet<String>();
        //initialize Included/Exclude list
        initializeIncludedExcludeLists();

        // Must run after the include and exclude lists are initialized, since it works from them.
        checkIncludedDB(connection, true);

        _tempPriviledgedDBList.addAll(_priviledgedDBList);
        for (String db: _tempPriviledgedDBList){
            useDatabase(db, connection);
        }
        if (_log.isDebugEnabled()) {
            _log.debug("User have access on following databases " + _priviledgedDBList);
        }
        // Added after the useDatabase pass, so the stack holds the privileged set as it stands
        // after that loop.
        _dbListStack.addAll(_priviledgedDBList);
        
        // Skipped when a partition already exists, so a later call on the same instance does not
        // rebuild listOfDBNames from the new stack.
        if (listOfDBNames.isEmpty())
            listOfDBNames = Util.partition(_dbListStack, mssqlUnionQueryLimit);
    }


    @Override
    public List<Schema> getDefaultSchemas() {
        // Builds an account schema and a group schema; both use native_identity as the identity
        // attribute and name as the display attribute.
        List<Schema> response = new ArrayList<Schema>();

        Schema account = new Schema("account", "account");
        account.setIdentityAttribute("native_identity");
        account.setDisplayAttribute("name");

        // Directs permissions to be included with account objects, matching the DIRECT_PERMISSIONS
        // feature reported above.
        account.setIncludePermissions(true);

        account.addAttributeDefinition("native_identity", "string");
        account.addAttributeDefinition("database_name", "string");
        account.addAttributeDefinition("database_id", "string");
        account.addAttributeDefinition("server_login", "string");
        account.addAttributeDefinition("name", "string");
        account.addAttributeDefinition("principal_id", "string");
        account.addAttributeDefinition("type", "string");
        account.addAttributeDefinition("type_desc", "string");
        account.addAttributeDefinition("default_schema_name", "string");
        account.addAttributeDefinition("create_date", "string");
        account.addAttributeDefinition("modify_date", "string");
        account.addAttributeDefinition("owning_principal_id", "string");
        account.addAttributeDefinition("sid", "string");
        account.addAttributeDefinition("is_fixed_role", "string");
        account.addAttributeDefinition("server_name", "string");

        // Marked as entitlement, group and multi-valued, so an account's roles are treated as
        // entitlements that refer to group objects.
        AttributeDefinition attribute = new AttributeDefinition("roles", "string");
        attribute.setEntitlement(true);
        attribute.setGroup(true);
        attribute.setMulti(true);
        account.addAttributeDefinition(attribute);
        response.add(account);

        Schema group = new Schema("group", "group");
        group.setIdentityAttribute("native_identity");
        group.setDisplayAttribute("name");

        group.setIncludePermissions(true);
        group.addAttributeDefinition("native_identity", "string");
        group.addAttributeDefinition("name", "string");
        group.addAttributeDefinition("database_name", "string");
        group.addAttributeDefinition("database_id", "string");
        group.addAttributeDefinition("type_desc", "string");
        group.addAttributeDefinition("principal_id", "string");

        // On groups, roles is multi-valued only and is not flagged as an entitlement or group
        // reference.
        attribute = new AttributeDefinition("roles", "string");
        attribute.setMulti(true);
        group.addAttributeDefinition(attribute);
        group.addAttributeDefinition("server_name", "string");
        response.add(group);
        return response;
    }
}
