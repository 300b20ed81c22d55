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

import connector.common.ConnectorTracingAnnotation;
import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.InvalidRequestException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.MSAzureSQLDatabaseAttributeBuilder;
import branobex.connector.ObjectNotFoundException;
import branobex.connector.SchemaNotDefinedException;
import branobex.connector.mssql.MSSQLUtil;
import branobex.connector.mssql.service.IMSSQLExceptionHandlerService;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

@SuppressWarnings("unchecked")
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
    private final MSAzureSQLDatabaseAttributeBuilder attributeBuilder;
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
        attributeBuilder = new MSAzureSQLDatabaseAttributeBuilder();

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

	/*
	 * This contains the default attributes of the configuration
	 * 
	 */
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		// Each definition gives name, type and label and, where present, whether it is required
		// and its default; chunkToFetch is optional with default 1000 and later becomes _pageSize.
		List<AttributeDefinition> config = new ArrayList<AttributeDefinition>();
		config.add(new AttributeDefinition("user", "string",
				"Connection User", true, "sa"));
		config.add(new AttributeDefinition("password", "secret",
				"Password"));
		config.add(new AttributeDefinition("url", "string",
				"url to the database.", true,
				"jdbc:sqlserver://<server\\[instance]>:<port>"));
		config.add(new AttributeDefinition("driverClass", "string",
				"JDBC DriverClass", true,
				"com.microsoft.sqlserver.jdbc.SQLServerDriver"));
		config.add(new AttributeDefinition("chunkToFetch", "int",
				"attribute which is used for getting n number of data in one chunk while iteration"
						, false, 1000));
		return config;
	}

	/**
	 * Reads the included and excluded database lists from the configuration
	 * and sorts them.
	 * 
	 * @throws ConnectorException
	 */
	private void initializeIncludedExcludeLists()
			throws ConnectorException {
		// Any failure while reading or sorting, including a non-string attribute value failing the
		// cast in getDatabaseList, is rethrown as InvalidConfigurationException carrying the
		// current operation type.
		try {
			includedDatabases = getDatabaseList("includeDatabases");
			excludedDatabases = getDatabaseList("excludeDatabases");

			// Sorting puts names in natural String order; empty lists, which may be the immutable
			// Collections.emptyList from getDatabaseList, are left untouched.
			if (!includedDatabases.isEmpty()) {
				Collections.sort(includedDatabases);
			}

			if (!excludedDatabases.isEmpty()) {
				Collections.sort(excludedDatabases);
			}
		} catch (Throwable e) {
			throw new InvalidConfigurationException(new Message(
					"test_conf_mssql_invalid_db_input_error", _currOpType)
							.toString(),
					"test_conf_mssql_invalid_db_input_suggestion", e);
		}

	}

	/**
	 * Gets the list of included or excluded database list.
	 * 
	 * @param attrInclExcl
	 * @return
	 */
	private List<String> getDatabaseList(String attrInclExcl) {

		// The attribute is read as a CSV string, for example "db1,db2"; a null, empty or
		// whitespace-only value yields an immutable empty list, otherwise the list comes from
		// Util.csvToList.
		String dataBaseListCSV = (String) getAttribute(attrInclExcl);
		List<String> list;
		if (isStringEmpty(dataBaseListCSV))
			list = Collections.emptyList();
		else
			list = Util.csvToList(dataBaseListCSV);

		return list;
	}

	/**
	 * Check if a string is NULL or empty.
	 * 
	 * @param string
	 *            the string
	 * @return boolean
	 */

	private boolean isStringEmpty(String string) {
		// Trimming first means a value of only spaces counts as empty, so "  " returns true.
		boolean returnValue = (string == null || string.trim().length() == 0);

		return returnValue;
	}

	@Override
	public JDBCObjectIterator iterateObjects(String objectType, Filter filter,
			Map<String, Object> options) throws ConnectorException {

		if (_log.isDebugEnabled()) {
			_log.debug("Enter in IterateObject method");
		}

		// Recorded before any work so messages built during this call report the iterate
		// operation.
		_currOpType = IMSSQLExceptionHandlerService.ExceptionOperationTypes.ITERATE;

		try {
			Schema schema = getSchema(objectType);
			initializeData();

			// init page size
			_pageSize = getIntAttribute("chunkToFetch");

			// Iteration is refused unless the schema defines native_identity.
			if (schema.getAttributeType("native_identity") != null) {
				iterator = getIterator(_connection, schema, options, objectType);
			}

			else {

				if (_log.isErrorEnabled()) {
					_log.error("Cannot find native_identity attribute "
							+ schema.getAttributeType("native_identity"));
				}
				throw new ConnectorException(
						"Cannot find native_identity attribute "
								+ schema.getAttributeType("native_identity"));

			}

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("ConnectorException: ", e);
			}
			// ConnectorException is rethrown unchanged so callers keep its specific subtype; any
			// other exception is wrapped.
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception: ", e);
			}
			throw new ConnectorException(e);
		}
		return iterator;
	}

	private JDBCObjectIterator getIterator(Connection con, Schema schema,
			Map<String, Object> map, String objType)
			throws ConnectorException {

		JDBCObjectIterator iter = null;

		// Only "account" and "group" are handled; any other type leaves iter null, and
		// iterateObjects returns that null.
		if (objType.equals("account")) {

			iter = getAccountIterator(con, schema);

		} else if (objType.equals("group")) {
			// Boolean.FALSE is auto-unboxed into the primitive field.
			_isObjectTypeAccount = Boolean.FALSE;
			iter = getGroupObjectIterator(con, schema);
		}

		return iter;
	}

	private JDBCObjectIterator getAccountIterator(Connection con, Schema schema)
			throws ConnectorException {

		MSSQLAccountIterator loginIter = null;

		try {

			PreparedStatement stmt = null;

			if (_log.isInfoEnabled()) {
				_log.info("Aggregation query for login users is: SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id,'server' AS principal_type, name collate database_default AS name, principal_id, principal_id AS Login_ID,null as owning_principal_id, null as owning_principal_name,sid, type_desc collate database_default AS type_desc, null as type, create_date, modify_date, null as is_fixed_role,null AS default_schema_name,default_database_name collate database_default AS default_database_name,  default_language_name collate database_default AS default_language_name, name collate database_default AS server_login ,is_disabled As is_disabled , type As Login_type,type_desc  As Login_type_desc  FROM master.sys.server_principals  WHERE type_desc <> 'SERVER_ROLE' order by name");
			}

			// Selects server principals other than server roles from master.sys.server_principals,
			// ordered by name; columns with no server-level value are filled with constants or
			// nulls, and collate database_default aligns string collations.
			stmt = con.prepareStatement("SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id,'server' AS principal_type, name collate database_default AS name, principal_id, principal_id AS Login_ID,null as owning_principal_id, null as owning_principal_name,sid, type_desc collate database_default AS type_desc, null as type, create_date, modify_date, null as is_fixed_role,null AS default_schema_name,default_database_name collate database_default AS default_database_name,  default_language_name collate database_default AS default_language_name, name collate database_default AS server_login ,is_disabled As is_disabled , type As Login_type,type_desc  As Login_type_desc  FROM master.sys.server_principals  WHERE type_desc <> 'SERVER_ROLE' order by name",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// Asks the driver to pull _pageSize rows per round trip; stmt and the result set are
			// handed to the iterator and not closed here.
			stmt.setFetchSize(_pageSize);

			// The label and the bracketed page size are passed along with the statement to
			// processExecuteQueryStmt, which returns the result set.
			ResultSet fetch = processExecuteQueryStmt(stmt,
					"ACCOUNT_LOGIN_QUERY", true, "[" + _pageSize + "]");

			loginIter = new MSSQLAccountIterator(schema, stmt, fetch, con);

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("ConnectorException: ", e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception: ", e);
			}
			throw new ConnectorException(e);
		}

		return loginIter;
	}

	/**
	 * Builds the iterator over the server roles.
	 * 
	 * @param con
	 * @param schema
	 * 
	 * @return JDBCObjectIterator over the server roles
	 * 
	 * @throws ConnectorException
	 */
	private JDBCObjectIterator getGroupObjectIterator(Connection con,
			Schema schema) throws ConnectorException {

		try {
			// The sp_helpsrvrole lookup runs only when the schema asks for permissions, and it
			// appends role names to fixedServerRoleList.
			if (schema.includePermissions()) {
				/*
				 * Executing sp_helpsrvrole to collect the fixed server roles
				 */
				populateServerFixedPermList(con);
			}

			PreparedStatement stmt = null;

			if (_log.isInfoEnabled()) {
				_log.info("Group aggregation query is: SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id, dp.name collate database_default as name, dp.principal_id, null AS owning_PID, null AS owning_principal_name, dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, dp.default_database_name collate database_default as default_schema_name, dp.create_date, dp.modify_date, null AS owning_principal_id, dp.sid, null AS is_fixed_role FROM sys.server_principals dp WHERE dp.type_desc = 'SERVER_ROLE' and dp.name !='public' order by name");
			}

			// Same column shape as the account query, but restricted to SERVER_ROLE principals and
			// excluding the public role.
			stmt = con.prepareStatement("SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id, dp.name collate database_default as name, dp.principal_id, null AS owning_PID, null AS owning_principal_name, dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, dp.default_database_name collate database_default as default_schema_name, dp.create_date, dp.modify_date, null AS owning_principal_id, dp.sid, null AS is_fixed_role FROM sys.server_principals dp WHERE dp.type_desc = 'SERVER_ROLE' and dp.name !='public' order by name",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			stmt.setFetchSize(_pageSize);

			ResultSet fetch = processExecuteQueryStmt(stmt,
					"GROUP_LOGIN_QUERY", true, "[" + _pageSize + "]");

			// Unlike the account path, the result is stored in the shared iterator field before
			// being returned.
			iterator = new MssqlGroupIterator(schema, stmt, fetch, con);

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("ConnectorException: ", e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception: ", e);
			}
			throw new ConnectorException(e);
		}

		return iterator;
	}

	private void populateServerFixedPermList(Connection conn)
			throws SQLException, ConnectorException {

		// try-with-resources closes both the result set and the statement even when reading fails,
		// since nothing here is handed on to an iterator.
		try (PreparedStatement fixedServerRolesStmt = getStatement(conn,
				"exec sp_helpsrvrole")) {
			try (ResultSet fixedServerRoles = processExecuteQueryStmt(
					fixedServerRolesStmt, "exec sp_helpsrvrole",
					true, "[NO ARGUMENT]")) {
				// Collects the ServerRole column of every returned row.
				while (fixedServerRoles.next()) {
					fixedServerRoleList
							.add(fixedServerRoles.getString("ServerRole"));
				}
			}
		}

	}

	/**
	 * checkUserType checks where the object belongs to.
	 * 
	 * @param checkString
	 * @return user_type
	 */

	private String checkUserType(String checkString) {

		// Check order matters: a name found in _dbNameList is IS_DATABASE even if it equals the
		// server name; otherwise a case-insensitive match on serverName, or _appendHostName being
		// false, gives IS_SERVER. For example, with serverName "SQL01" and a name "sql01" that is
		// not a database name, the result is IS_SERVER.
		String userType = "UNKNOWN_USER";
		if (_dbNameList != null) {
			if (_dbNameList.contains(checkString)) {
				// checkString exists in database_name column
				userType = "IS_DATABASE";
			}
			else if (serverName.equalsIgnoreCase(checkString)
					|| _appendHostName == false) {
				// checkString exists in server_name column
				userType = "IS_SERVER";
			}
		}
		return userType;
	}

	@Override
	public ResourceObject getObject(String objectType, String nativeIdentity,
			Map<String, Object> options) throws ConnectorException {
		ResourceObject account = null;
		Connection connection = null;

		try {

			Schema schema = getSchema(objectType);
			// Uses a connection of its own, so the shared _connection field is left as it is.
			connection = getConnection(schema, options);

			account = getObjectInternal(objectType, nativeIdentity, options,
					connection, schema);

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getObject method " + e);
			}
			throw e;
		} catch (Exception e) {

			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getObject method " + e);
			}
			throw new ConnectorException(e);
		} finally {

			// Runs on success and failure alike, closing the connection obtained above.
			closeConnection(connection);

		}
		return account;

	}

	private ResourceObject getObjectInternal(String objectType,
			String nativeIdentity, Map<String, Object> options, Connection con,
			Schema schema) throws ConnectorException {

		ResourceObject result = null;
		String loginName = null;
		String servername = null;
		String userTypeValue = null;

		try {

			// getServer and checkDatabaseAccess run before classification, because checkUserType
			// below reads serverName and _dbNameList.
			getServer(con);

			// Verify access to the databases
			checkDatabaseAccess(con);

			// The identity must pass checkIfNativeIdentityIsValid before it is split into
			// user_name and server_name entries; otherwise the thrown error reports a missing '@'
			// delimiter.
			if (checkIfNativeIdentityIsValid(nativeIdentity)) {
				Map<String, String> dbDetailsMap = splitDelimitedString(
						nativeIdentity);
				loginName = dbDetailsMap.get("user_name");
				servername = dbDetailsMap.get("server_name");

				userTypeValue = checkUserType(servername);

				if (_log.isDebugEnabled()) {
					_log.debug("Usertype for performing getObject is: "
							+ userTypeValue + " and objectType is: "
							+ objectType);
				}

				// An UNKNOWN_USER classification, including the case where _dbNameList is null,
				// fails the lookup instead of querying.
				if (!userTypeValue.equals("UNKNOWN_USER")) {
					if (objectType.equals("account")) {
						result = getAccountObject(userTypeValue, loginName,
								servername, options, con, schema);

					} else if (objectType.equals("group")) {
						// getSingleServerRole takes the login name first and the user type second,
						// the reverse of getAccountObject's argument order.
						_isObjectTypeAccount = false;
						result = getSingleServerRole(loginName, userTypeValue,
								servername, con, schema);

					} else {
						// This exception is caught below and wrapped as a plain
						// ConnectorException; other ConnectorExceptions pass out unchanged to
						// getObject.
						throw new SchemaNotDefinedException(
								"Schema not supported for objectType: "
										+ objectType);
					}
				} else {
					throw new ConnectorException(
							"The server name in the native identity "
									+ nativeIdentity
									+ " is incorrect for objectType: "
									+ objectType);
				}
			} else {
				throw new ConnectorException(
						"NativeIdentity for objectType " + objectType
								+ " does not contain the '@' delimiter");
			}

		} catch (SchemaNotDefinedException e) {
			if (_log.isErrorEnabled()) {
				_log.error("SchemaNotDefinedException occurred in getObjectInternal method "
						+ e);
			}
			throw new ConnectorException(e);
		}
		return result;
	}

	/**
	 * Returns false only when the name has no "@" and _appendHostName is true. For example, "sa"
	 * gives false while host names are appended, and "sa@HOST" gives true; when they are not
	 * appended, every name passes.
	 */
	private boolean checkIfNativeIdentityIsValid(String nativeIdentity) {
		boolean checkIdentity = false;
		int lastIndexOFAt = 0;
		lastIndexOFAt = nativeIdentity.lastIndexOf("@");

		if (lastIndexOFAt == -1 && _appendHostName) {
			checkIdentity = false;
		} else {
			checkIdentity = true;
		}
		return checkIdentity;
	}

	/**
	 * Picks the lookup by an exact, case-sensitive userType: "IS_SERVER" or "IS_DATABASE". Any
	 * other value returns null. For database users, servername is passed on as the database name.
	 * In both cases the identity is then replaced by getNativeIdentityForAccount(loginName,
	 * servername).
	 */
	private ResourceObject getAccountObject(String userType, String loginName, String servername, Map<String, Object> options, Connection connection,
			Schema schema) throws ConnectorException {
		ResourceObject accountResourceObj = null;
		if (_log.isDebugEnabled()) {
			_log.debug("Account Name for server login: " + loginName + " servername " + servername);
		}

		if (userType.equals("IS_SERVER")) {
			accountResourceObj = getSingleLoginUser(loginName, connection, schema);
			accountResourceObj.setIdentity(getNativeIdentityForAccount(loginName, servername));
		} else {
			if (userType.equals("IS_DATABASE")) {
				accountResourceObj = getSingleDatabaseUser(loginName, servername, connection, schema);
				accountResourceObj.setIdentity(getNativeIdentityForAccount(loginName, servername));
			}
		}
		return accountResourceObj;
	}

	/**
	 * Matches roleType "IS_SERVER" without regard to case to read a server role from
	 * sys.server_principals; any other type reads a principal of dbName from its
	 * sys.database_principals. A lookup that finds no row throws ObjectNotFoundException.
	 */
	private ResourceObject getSingleServerRole(String roleName, String roleType, String dbName, Connection connection, Schema schema)
			throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet results = null;
		ResourceObject object = null;
		// Collects the bound values as bracketed text for the statement log, for example "[Sales ,
		// 5 , reader]".
		String argument = "[";

		try {
			StringBuilder stBuilder = null;
			String sql = null;
			if (roleType.equalsIgnoreCase("IS_SERVER")) {

				// The derived table lets the outer filter work on the collated name column.
				// @@servername fills database_name and server_name, and database_id is '0', so the
				// row has the same columns as the database-role query.
				sql = "SELECT * FROM (SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id, "
						+ "dp.name collate database_default as name, " + "dp.principal_id, " + "null" + " AS owning_PID, " + "null"
						+ " AS owning_principal_name, " + "dp.type collate database_default as type, " + "dp.type_desc collate database_default as type_desc, "
						+ "dp.default_database_name collate database_default as default_schema_name, " + "dp.create_date, " + "dp.modify_date, " + "null"
						+ " AS owning_principal_id, " + "dp.sid, " + "null" + " AS is_fixed_role " + "FROM " + "sys.server_principals dp "
						+ "WHERE dp.type_desc = 'SERVER_ROLE')finalTable WHERE name = ?";

				if (_log.isDebugEnabled()) {
					_log.debug("getSingleServerRole query is  " + sql);
				}
				statement = getStatement(connection, sql);
				statement.setString(1, roleName);
				argument = argument + roleName;
				argument = argument + "]";
				results = processExecuteQueryStmt(statement, sql, true, argument);
				results = executeStatement(statement, true);
			} else {
				// the member roles are read in the role's database
				useDatabase(dbName, connection);
				stBuilder = new StringBuilder();
				// The database name is spliced into the SQL through Util.quoteNameSQLObject
				// because an identifier cannot be a bound parameter. The bound values are 1 =
				// database_name, 2 = database_id, 3 = role name. The LEFT JOIN keeps roles that
				// have no owner row.
				stBuilder.append("SELECT ? AS database_name, @@servername AS server_name, ? AS database_id, dp.name collate database_default as name, "
						+ "dp.principal_id, dp.owning_principal_id as owning_PID, " + "owner.name collate database_default AS owning_principal_name, "
						+ "dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, "
						+ "dp.default_schema_name collate database_default as default_schema_name,"
						+ "dp.create_date, dp.modify_date, dp.owning_principal_id, dp.sid,"
						+ "dp.is_fixed_role FROM ").append(Util.quoteNameSQLObject(dbName));

				stBuilder.append(".sys.database_principals dp LEFT JOIN ");
				stBuilder.append(Util.quoteNameSQLObject(dbName));
				stBuilder.append(".sys.database_principals owner ON dp.owning_principal_id = owner.principal_id WHERE dp.name = ?");

				sql = stBuilder.toString();
				statement = getStatement(connection, sql);

				String id = hMapDBData.get(dbName);

				statement.setString(1, dbName);
				statement.setString(2, id);
				statement.setString(3, roleName);

				// For log PreparedStatement
				argument = argument + dbName + " , ";
				argument = argument + id + " , ";
				argument = argument + roleName;
				argument = argument + "]";

				results = processExecuteQueryStmt(statement, sql, true, argument);
			}

			// Only the first matching row is used.
			if (results.next()) {
				object = new ResourceObject();
				String loginRole = results.getString("name");
				String serverName = results.getString("server_name");
				String databaseName = results.getString("database_name");
				String typeDesc = results.getString("type_desc");

				object.put("name", loginRole);
				// The native identity comes from getNativeIdentityForGroup(name, database name,
				// type_desc) and also becomes the object's identity and display name.
				object.put("native_identity", getNativeIdentityForGroup(loginRole, databaseName, typeDesc));
				object.put("database_name", databaseName);
				object.put("type_desc", typeDesc);
				object.put("server_name", serverName);

				String nativeId = Util.otos(object.getAttribute("native_identity"));
				object.setIdentity(nativeId);
				object.setDisplayName(nativeId);

				object.put("database_id", results.getString("database_id"));
				object.put("principal_id", results.getString("principal_id"));
				object.setObjectType("group");

				// Permissions are read only when the schema asks for them.
				if (schema.includePermissions()) {
					getPerms(connection, object);
					getDirectPermissions(object);
				}

				// Member roles are fetched only if the schema defines a roles attribute, and an
				// empty result is not stored.
				if (null != schema.getAttributeDefinition("roles")) {
					List memberRoles = fetchMemberRoles((String) object.get("principal_id"), connection, roleType);
					if (!Util.isEmpty(memberRoles)) {
						object.put("roles", memberRoles);
					}
				}
			} else {
				throw new ObjectNotFoundException("Login Role " + roleName + " not found on server");
			}
		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleServerRole method " + e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred while getting single serverRole " + e);
			}

			throw new ConnectorException(e);

		} finally {
			// Runs on every path, so the statement and result set are released even when the role
			// is not found.
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}
		return object;
	}

	/**
	 * Reads one login from master.sys.server_principals by exact name. The null and fixed columns
	 * give the row the column shape that populateAndReturnAccountRO reads. If no row is found,
	 * ObjectNotFoundException is thrown.
	 */
	private ResourceObject getSingleLoginUser(String loginName, Connection connection, Schema schema) throws ConnectorException {

		PreparedStatement statement = null;
		ResultSet result = null;
		ResourceObject accountResourceObject = null;
		String sql = null;

		try {
			sql = "SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id,"
					+ "'server' AS principal_type, name collate database_default AS name, principal_id, " + "principal_id AS Login_ID,"
					+ "null as owning_principal_id, null as owning_principal_name," + "sid, type_desc collate database_default AS type_desc, null as type, "
					+ "create_date, modify_date, null as is_fixed_role," + "null AS default_schema_name,"
					+ "default_database_name collate database_default AS default_database_name, "
					+ " default_language_name collate database_default AS default_language_name," + " name collate database_default AS server_login"
					+ " ,is_disabled As is_disabled " + ", type As Login_type" + ",type_desc  As Login_type_desc " + " FROM master.sys.server_principals "
					+ // for server login
					" WHERE name = ?"; // for server login

			if (_log.isDebugEnabled()) {
				_log.debug("getSingleLoginUser query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, loginName);

			result = processExecuteQueryStmt(statement, sql, true, "[" + loginName + "]");

			if (result.next()) {
				accountResourceObject = populateAndReturnAccountRO(schema, result, connection);
			} else {
				throw new ObjectNotFoundException("Login User " + loginName + " not found on server");
			}
		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleLoginUser method " + e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleLoginUser method " + e);
			}
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		return accountResourceObject;
	}

	/**
	 * Switches the connection to dbName with useDatabase and then reads one user. The RIGHT JOIN
	 * on sid keeps database users that have no server login, so server_login and the Login_
	 * columns can be null. Database and application roles are excluded.
	 */
	private ResourceObject getSingleDatabaseUser(String dbUser, String dbName, Connection connection, Schema schema)
			throws ConnectorException, ObjectNotFoundException {
		PreparedStatement statement = null;
		ResultSet result = null;
		ResourceObject ro = null;

		try {
			StringBuilder argument = new StringBuilder("[");
			useDatabase(dbName, connection);

			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT dp.create_date, ? ");
			sqlBuilder.append(" AS database_id, ");
			sqlBuilder.append(" ? AS database_name, ");
			sqlBuilder.append(" dp.default_schema_name collate database_default as default_schema_name,  dp.is_fixed_role,");
			sqlBuilder.append("sp.principal_id as Login_ID," + "sp.is_disabled as Login_is_disabled, sp.type as login_type, " + " sp.type_desc as login_type_desc, ");
			sqlBuilder.append("dp.modify_date,");
			sqlBuilder.append("dp.name collate database_default AS name, dp.principal_id , sp.name as server_login," + " @@servername AS server_name,"
					+ "dp.type ," + "dp.owning_principal_id , sp.sid , dp.type_desc " + " FROM ").append(Util.quoteNameSQLObject(dbName));
			sqlBuilder.append(".sys.server_principals sp RIGHT JOIN ");
			sqlBuilder.append(Util.quoteNameSQLObject(dbName));
			sqlBuilder.append(".sys.database_principals dp " + " ON sp.sid = dp.sid ");
			sqlBuilder.append(" LEFT JOIN ");
			sqlBuilder.append(Util.quoteNameSQLObject(dbName));
			sqlBuilder.append(".sys.database_principals owner " + " ON dp.owning_principal_id = owner.principal_id "
					+ "WHERE dp.type_desc <> 'DATABASE_ROLE' " + " AND dp.type_desc <> 'APPLICATION_ROLE'  AND dp.name = ? ");

			String sql = sqlBuilder.toString();

			if (_log.isDebugEnabled()) {
				_log.debug("getSingleDatabaseUser query is  " + sql);
			}
			statement = getStatement(connection, sql);
			String id = hMapDBData.get(dbName);
			JDBCUtil.closeStatement(statement);
			statement = getStatement(connection, sql);
			// The bind order here is id, database name, user name. This differs from the role
			// query, which binds the database name first.
			statement.setString(1, id);
			statement.setString(2, dbName);
			statement.setString(3, dbUser);

			// For log PreparedStatement
			argument.append(id + ",");
			argument.append(dbName + ",");
			argument.append(dbUser);

			result = processExecuteQueryStmt(statement, sql, true, argument.append("]").toString());

			if (result.next()) {
				ro = new ResourceObject();

				// The name returned by the row replaces the input, and the identity becomes
				// name@database; for example, user "bob" in "Sales" gives "bob@Sales".
				dbUser = result.getString("name");
				String fullName = dbUser + "@" + dbName;
				ro.setDisplayName(fullName);
				ro.setIdentity(fullName);
				ro.setAttribute("name", dbUser);

				Attributes attrs = attributeBuilder.buildAttributes(schema, result);
				ro.setAttributes(attrs);
				// Set after the row's attributes are applied, so the full name is the value
				// stored.
				ro.setAttribute("native_identity", fullName);

				// Multiplex identity built from the server login and server name
				String loginname = result.getString("server_login");
				// Joins the server login and server name; for example, login "bob" on server
				// "SRV1" gives "bob@SRV1".
				ro.setAttribute("IIQMultiplexIdentity", loginname + "@" + result.getString("server_name"));
				String loginid = result.getString("Login_ID");
				String logintype = result.getString("Login_type");
				String logintypedesc = result.getString("Login_type_desc");
				String disabled = result.getString("Login_is_disabled");
				String databaseName = result.getString("database_name");
				ro.put("login_id", loginid);
				ro.put("login_type", logintype);
				ro.put("login_type_desc", logintypedesc);
				ro.put("login_is_disabled", disabled);
				ro.put("database_name", databaseName);

				// A value of "1" marks the user disabled, and a null or empty value, as for a user
				// with no login, marks it enabled.
				if (Util.isNotNullOrEmpty(disabled)) {
					if (disabled.equals("1")) {
						ro.put("IIQDisabled", new Boolean(true));
					}
				} else {
					ro.put("IIQDisabled", new Boolean(false));
				}

				// Roles are always read for database users; permissions only when the schema
				// includes them.
				getRoles(connection, ro);

				if (schema.includePermissions()) {
					getPerms(connection, ro);
					getDirectPermissions(ro);
				}

			} else {
				throw new ObjectNotFoundException("Database User " + dbUser + " not found in database " + dbName);
			}
		} catch (ObjectNotFoundException ex) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleDatabaseUser method " + ex);
			}
			throw ex;
		} catch (ConnectorException exception) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleDatabaseUser method " + exception);
			}
			throw exception;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleDatabaseUser method " + e);
			}
			// Only the message is kept when wrapping here, so the original cause is not chained.
			throw new ConnectorException(e.getMessage());
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		return ro;
	}

	private ResourceObject buildAccountObject(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {
		ResourceObject accountResourceObject = null;
		accountResourceObject = populateAccountOptimizedQueryRO(schema, resultSet, connection);
		return accountResourceObject;
	}

	/**
	 * Builds the account resource object for a server login from the current
	 * row, adding its database users, roles and, if requested, permissions.
	 * 
	 * @param schema
	 * @param resultSet
	 * @return
	 * @throws ConnectorException
	 */
	private ResourceObject populateAccountOptimizedQueryRO(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {

		// The identity from getId is used as both the identity and the display name, with object
		// type "account".
		String identityAttribute = getId(schema, resultSet);

		ResourceObject object = new ResourceObject(identityAttribute, identityAttribute, "account");
		Attributes attrs = attributeBuilder.buildAttributes(schema, resultSet);
		object.setAttributes(attrs);

		try {
			String loginName = resultSet.getString("name");

			ArrayList dbusersList = new ArrayList();
			ArrayList roleList = new ArrayList();
			List permissionList = new ArrayList();

			// Uses the "name" attribute already set by the attribute builder. The same value is
			// also handed to LoggerUtil and kept in the nativeIdentity field.
			object.put("native_identity", getNativeIdentityForAccount((String) object.get("name"), resultSet.getString("server_name")));
			LoggerUtil.setNativeIdentity(object.get("native_identity").toString());
			nativeIdentity = (String) object.get("native_identity");

			object.put("name", resultSet.getString("name"));
			// Read before the database users are gathered; turned into IIQDisabled after that.
			String accountStatus = resultSet.getString("is_disabled");
			String loginID = resultSet.getString("Login_ID");
			object.put("database_name", resultSet.getString("database_name"));

			// Fills the database users, roles and permissions of the login in one pass.
			getDBUsersForLoginUserWithUnion(loginID, connection, schema, dbusersList, roleList, permissionList);

			// Only "1" disables the account; null, empty or any other value leaves it enabled.
			if (Util.isNotNullOrEmpty(accountStatus) && accountStatus.equals("1")) {
				object.put("IIQDisabled", Boolean.TRUE);
			} else {
				object.put("IIQDisabled", Boolean.FALSE);
			}

			// Adding list of db users to login account.
			object.setAttribute("DBUser", dbusersList);
			if (_log.isDebugEnabled()) {
				_log.debug(" DB List for loginuser " + loginName + "is " + dbusersList);
			}

			// get and add server roles
			roleList.addAll(getServerRoles(connection, object));
			// The roles list holds the roles gathered with the database users, followed by the
			// server roles.
			object.put("roles", roleList);

			// Get permissions using connection object
			if (schema.includePermissions()) {
				getServerPerms(connection, object);
				// Direct permissions are added after the permissions gathered with the database
				// users; directPermissions is set only when the schema includes permissions.
				permissionList.addAll(getDirectPermissions(object)); // Direct
																		// perms
				object.put("directPermissions", permissionList);
			}

			// database_name is needed only while building the object, so it is removed from the
			// returned account.
			object.remove("database_name"); // Remove database_name from
											// Identity object

			// Counts accounts until the shared prepared statements are refreshed
			accAggCounter++;
			// Both counters change once per account. The call below closes the shared statements
			// when the count hits the limit; for example, with refreshPreparedStatement at 100,
			// the hundredth account closes them and the count restarts at 0.
			queryStatsLimit--;

			closeUserServerRoleGlobalPreparedStmt();
		} catch (ConnectorException sqlExp) {
			throw sqlExp;
		} catch (Exception e) {
			// Non-connector failures, including SQLException from the column reads, are wrapped
			// with their cause.
			throw new ConnectorException(e);

		}
		return object;
	}

	/**
	 * Closes the shared server role and server permission prepared statements
	 * once the account counter reaches the refresh limit, and resets the
	 * counter.
	 */
	private void closeUserServerRoleGlobalPreparedStmt() {
		// Acts only when the counter exactly equals the limit; at other counts it does nothing.
		if (accAggCounter == refreshPreparedStatement) {
			// Logs only when at least one statement is open.
			if (null != userServerPermStmt || null != getsetServerRolesStmt) {
				_log.debug("Closing prepared statement userServerPermStmt : " + userServerPermStmt + " AND getsetServerRolesStmt : " + getsetServerRolesStmt);
			}

			JDBCUtil.closeStatement(userServerPermStmt);
			JDBCUtil.closeStatement(getsetServerRolesStmt);

			// Setting the fields to null keeps later calls from reusing or closing the already
			// closed statements.
			userServerPermStmt = null;
			getsetServerRolesStmt = null;
			accAggCounter = 0;
		}
	}
	
	
	/**
	 * Retrieves the server permissions details of individual account and adds them to the resource object as 'directPermissions'
	 * @param con Connection object to the database.
	 * @param ro Account details.
	 */
	private void getServerPerms(Connection con, ResourceObject ro)
			throws SQLException, ConnectorException {
		// Filled from the result set and attached only when non-empty, so an account with no
		// server permissions gets no directPermissions attribute.
		ArrayList<String> permList = new ArrayList<String>();

		if (userServerPermStmt == null) {
			userServerPermStmt = getStatement(con,
					" SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN'"
							+ " when 'SERVER_ROLE' then 'SERVER ROLE'"
							+ " else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable ,"
							+ " 'object_name' = CASE class_desc     "
							+ "WHEN  'DATABASE' THEN DB_NAME() "
							+ "WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id)     "
							+ "WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id)"
							+ " WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id)     "
							+ "WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name FROM sys.assemblies WHERE assembly_id=major_id)"
							+ " WHEN  'TYPE' THEN TYPE_NAME(major_id)     "
							+ "WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name FROM sys.xml_schema_collections WHERE xml_collection_id=major_id)     "
							+ "WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name FROM sys.service_message_types WHERE message_type_id=major_id) "
							+ "WHEN 'SERVICE_CONTRACT' THEN (SELECT name collate database_default AS name FROM sys.service_contracts WHERE service_contract_id=major_id)     "
							+ "WHEN 'SERVICE' THEN (SELECT name collate database_default AS name FROM sys.services WHERE service_id=major_id)"
							+ " WHEN 'REMOTE_SERVICE_BINDING' THEN  (SELECT name collate database_default AS name FROM sys.remote_service_bindings WHERE remote_service_binding_id=major_id) "
							+ "WHEN 'ROUTE' THEN (SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) "
							+ "WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) "
							+ "WHEN 'SYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.symmetric_keys WHERE symmetric_key_id=major_id)"
							+ " WHEN 'CERTIFICATE' THEN       (SELECT name collate database_default AS name FROM sys.certificates WHERE certificate_id=major_id) "
							+ "WHEN 'ASYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.asymmetric_keys WHERE asymmetric_key_id=major_id)"
							+ " WHEN 'SERVER' THEN (SELECT name collate database_default AS name FROM sys.servers WHERE server_id=major_id)"
							+ " WHEN 'SERVER_PRINCIPAL' THEN SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN (SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, "
							+ "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid"
							+ " FROM sys.server_permissions p INNER JOIN sys.server_principals dp "
							+ "ON p.grantee_principal_id = dp.principal_id "
							+ "LEFT JOIN sys.server_principals grantor "
							+ "ON p.grantor_principal_id = grantor.principal_id "
							+ "LEFT JOIN sys.all_objects ao "
							+ "ON p.major_id = ao.object_id"
							+ " WHERE  dp.principal_id = ?"
							+ " ORDER BY object_name  ");
		}

		// The account's principal_id is bound as a string to the only placeholder,
		// "dp.principal_id = ?".
		String lognId = ro.getStringAttribute("principal_id");

		userServerPermStmt.setString(1, lognId);

		try (ResultSet rsUserPerm = processExecuteQueryStmt(
				userServerPermStmt, "SERVER_PERMISSION_QUERY", false,
				"[" + lognId + "]")) {
			while (rsUserPerm.next()) {
				// Passes false, while the database-level call in getDBPermission passes true.
				addPermission(con, rsUserPerm, permList, false);
			}
			if (!permList.isEmpty()) {
				ro.put("directPermissions", permList);
			}
		}
	}

	/**
	 * Retrieves the database user/role/permissions details of passed login user by UNION ALL,
	 * one UNION query per group of database names.
	 * @param principalId Principal ID of the login user.
	 * @param con Connection object to the database.
	 * @param schema Schema of the connector object.
	 * @param listOfDBUsers List of user mapped to the login user.
	 * @param listOfDBRoles List of roles mapped to the login user.
	 * @param directPermissionList List of direct permission mapped to the login user.
	 */
	private void getDBUsersForLoginUserWithUnion(String principalId,
			Connection con, Schema schema, ArrayList<String> listOfDBUsers,
			ArrayList<String> listOfDBRoles,
			List<Permission> directPermissionList) throws ConnectorException {

		// Each group yields independent queries, while results keep accumulating in the caller's
		// lists across groups.
		int listMapsize = listOfDBNames.size();
		for (int i = 0; i < listMapsize; i++) {
			List<String> currentMapList = listOfDBNames.get(i);
			int currentMapListsize = currentMapList.size();
			StringBuilder sbQueryForLoginDbUserUnion = null;
			for (String databaseName : currentMapList) {
				// The first fragment is appended bare and later ones are prefixed with UNION ALL,
				// so names A, B, C give qA UNION ALL qB UNION ALL qC.
				if (null == sbQueryForLoginDbUserUnion) {
					sbQueryForLoginDbUserUnion = new StringBuilder();
					sbQueryForLoginDbUserUnion
							.append(getDBUserQuery(databaseName));
				} else {
					sbQueryForLoginDbUserUnion.append("\nUNION ALL\n");
					sbQueryForLoginDbUserUnion
							.append(getDBUserQuery(databaseName));
				}
			}

			// For a group [master, model, tempdb] the label is " [ master - tempdb ] "; an empty
			// group throws IndexOutOfBoundsException at get(0).
			unionNumber = new StringBuilder().append(" [ ")
					.append(currentMapList.get(0)).append(" - ")
					.append(currentMapList.get(currentMapListsize - 1))
					.append(" ] ").toString();

			// The same group list used to build the query is passed on, so the bind loop sets
			// parameters in fragment order.
			executeLoginDBUserStmt(con, sbQueryForLoginDbUserUnion,
					schema.includePermissions(), principalId, currentMapList,
					listOfDBUsers, listOfDBRoles, directPermissionList);
		}
	}

	/**
	 * Executes the query to fetch the user details of the SQL login and collects their roles and permissions.
	 * @param con Connection object to the database.
	 * @param unionQueryBuilderToFetchDBUsers SQL Query builder that fetches the database user query details.
	 * @param includePermissions 'includePermission' is enabled in connector schema.
	 * @param principalIdOfLoginUser Principal ID of the SQL login.
	 * @param dbNameList Name of the DB that will be used in query to get roles and permissions.
	 * @param listOfDBUsers Name of the user in all databases that belongs to the SQL login.
	 * @param listOfDBRoles Name of the roles mapped to SQL login and database name.
	 * @param listOfDBPermission Name of the permission mapped to SQL login and database name.
	 */
	private void executeLoginDBUserStmt(Connection con,
			StringBuilder unionQueryBuilderToFetchDBUsers,
			boolean includePermissions, String principalIdOfLoginUser,
			List<String> dbNameList, ArrayList<String> listOfDBUsers,
			ArrayList<String> listOfDBRoles,
			List<Permission> listOfDBPermission) throws ConnectorException {

		// Stays null when no user rows are read or permissions are not included, which later skips
		// the permission query.
		StringBuilder sbQueryForDBLevelPermissionUnion = null;

		List<Map<String, Object>> listOfDBUserMap = new ArrayList<>();

		Map<String, Object> hMapofDBUserDetails = null;

		// Database names in result row order, passed as trace arguments to the role and permission
		// queries.
		List<String> dbNameListFromResultSet = new ArrayList<>();

		if (unionQueryBuilderToFetchDBUsers != null) {
			if (_log.isDebugEnabled()) {
				_log.debug(" Query to get db user:- "
						+ unionQueryBuilderToFetchDBUsers);
			}
			// Unlike the cached server statement, this one is closed at the end of each group.
			try (PreparedStatement unionStatementForDBUser = getStatement(
					con, unionQueryBuilderToFetchDBUsers.toString())) {

				// Each database fragment takes three parameters, set in the same order as the
				// group's names.
				setBindParamatersForDBUserUNIONQuery(unionStatementForDBUser,
						dbNameList, principalIdOfLoginUser);

				try (ResultSet rsUserPerm = processExecuteQueryStmt(
						unionStatementForDBUser,
						"ACCOUNT DBUSER UNION " + unionNumber, true, dbNameList)) {

					StringBuilder sbQueryForDBRoleUnion = null;

					// Each row is one database user of the login; role and permission fragments
					// are appended per row, so their order matches listOfDBUserMap, which the bind
					// helpers later iterate.
					while (rsUserPerm.next()) {
						hMapofDBUserDetails = new HashMap<>();

						String databaseName = rsUserPerm
								.getString("database_name");

						String dbUserName = rsUserPerm.getString("name");

						StringBuilder dbUserFullNameBuilder = new StringBuilder(
								dbUserName);

						// A user "app" in database "Sales" becomes "app@Sales", the value later
						// bound to the role and permission queries.
						dbUserFullNameBuilder.append("@").append(databaseName);

						dbNameListFromResultSet.add(databaseName);

						hMapofDBUserDetails.put("dbUserFullName",
								dbUserFullNameBuilder.toString());
						hMapofDBUserDetails.put("principal_id",
								rsUserPerm.getString("principal_id"));
						hMapofDBUserDetails.put("database_name", databaseName);
						hMapofDBUserDetails.put("database_id",
								rsUserPerm.getString("database_id"));

						listOfDBUserMap.add(hMapofDBUserDetails);

						/*
						 * Role UNION statement
						 */

						if (null == sbQueryForDBRoleUnion) {
							// Same first-bare, later-prefixed joining as the user query, one role
							// fragment per user row.
							sbQueryForDBRoleUnion = new StringBuilder();
							prepareDatabaseRoleQueryWithUnion(databaseName,
									sbQueryForDBRoleUnion);
						} else {
							sbQueryForDBRoleUnion.append("\nUNION ALL\n");
							prepareDatabaseRoleQueryWithUnion(databaseName,
									sbQueryForDBRoleUnion);
						}

						/*
						 * Permission UNION statement
						 */
						if (includePermissions) {
							if (sbQueryForDBLevelPermissionUnion == null) {
								sbQueryForDBLevelPermissionUnion = new StringBuilder();
								preparedDatabasePermsQueryWithUnion(
										databaseName,
										sbQueryForDBLevelPermissionUnion);
							} else {
								sbQueryForDBLevelPermissionUnion
										.append("\nUNION ALL\n");
								preparedDatabasePermsQueryWithUnion(
										databaseName,
										sbQueryForDBLevelPermissionUnion);
							}
						}
					}

					/*
					 * Execute Role UNION statement
					 */

					if (null != sbQueryForDBRoleUnion) {
						// Appended once after every fragment, so the ordering applies to the whole
						// union and not to the last fragment alone.
						sbQueryForDBRoleUnion.append(" ORDER BY role_name");

						getDatabaseRoles(con, sbQueryForDBRoleUnion,
								listOfDBUserMap, listOfDBUsers, listOfDBRoles,
								dbNameListFromResultSet);
					}

					// The permission query runs only when roles were found, permissions are
					// included, and at least one user row was read; hMapofDBUserDetails holds the
					// last row's map, or null if no row was read.
					if (!Util.isEmpty(listOfDBRoles) && includePermissions
							&& !Util.isEmpty(hMapofDBUserDetails)
							&& sbQueryForDBLevelPermissionUnion != null) {

						/*
						 * Execute Permission UNION statement
						 */
						sbQueryForDBLevelPermissionUnion
								.append(" ORDER BY object_name");

						getDBPermission(con, sbQueryForDBLevelPermissionUnion,
								listOfDBUserMap, listOfDBPermission,
								dbNameListFromResultSet, listOfDBUsers);
					}
				}

			} catch (SQLException sqle) {

				// Only SQLException is wrapped here; ConnectorException from the helpers passes
				// through unchanged.
				throw new ConnectorException(sqle);
			}
		}
	}

	/**
	 * Sets the list of dbName and principalId of SQL login to the query.
	 * @param unionStatementForDBUser Prepared Statement of the query to be executed.
	 * @param dbName List of database names.
	 * @param pricipalIdOfLoginUser	PrincipalID of the SQL login user.
	 */
	private void setBindParamatersForDBUserUNIONQuery(
			PreparedStatement unionStatementForDBUser, List<String> dbName,
			String pricipalIdOfLoginUser) throws ConnectorException {

		// If the statement is null or the principal id is empty, no parameter is bound.
		if (unionStatementForDBUser != null) {
			if (!Util.isEmpty(pricipalIdOfLoginUser)) {
				try {

					// i is a running 1-based index advanced by three per database, so with two
					// databases the first uses 1–3 and the second 4–6.
					int i = 0;

					for (String name : Util.safeIterable(dbName)) {
						// The value looked up for this database name in hMapDBData, or null when
						// the name has no entry.
						unionStatementForDBUser.setString(++i, hMapDBData.get(name));
						unionStatementForDBUser.setString(++i, name);
						unionStatementForDBUser.setString(++i,pricipalIdOfLoginUser);
					}
				} catch (SQLException e) {
					throw new ConnectorException(e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Sets the list of dbNames and DbUsers to the query.
	 * @param dbRoleSatement Prepared Statement of the query to be executed.
	 * @param listOfDBUserMap List of DB user details mapped to SQL login.
	 */
	private void setBindParamatersForDBUserRoleUNIONQuery(
			PreparedStatement dbRoleSatement,
			List<Map<String, Object>> listOfDBUserMap)
			throws ConnectorException {
		if (dbRoleSatement != null) {

			try {

				// Three parameters per user row (database name, full user name, principal id); the
				// second user takes indices 4–6.
				int i = 0;
				for (Map<String, Object> dbUserDetail : Util
						.safeIterable(listOfDBUserMap)) {
					dbRoleSatement.setString(++i,
							(String) dbUserDetail.get("database_name"));
					dbRoleSatement.setString(++i,
							(String) dbUserDetail.get("dbUserFullName"));
					dbRoleSatement.setString(++i,
							(String) dbUserDetail.get("principal_id"));
				}
			} catch (SQLException e) {
				throw new ConnectorException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sets the list of dbNames and DbUsers to the query.
	 * @param permStatement	Prepared Statement of the query to be executed.
	 * @param listOfDBUserMap List of DB user mapped to SQL login.
	 */
	private void setBindParamatersForDBUserPermUNIONQuery(
			PreparedStatement permStatement,
			List<Map<String, Object>> listOfDBUserMap)
			throws ConnectorException {
		if (permStatement != null) {
			try {
				// Four parameters per user row, with database_id bound twice; the second user
				// takes indices 5–8.
				int i = 0;
				for (Map<String, Object> dbUserDetail : Util
						.safeIterable(listOfDBUserMap)) {
					permStatement.setString(++i,
							(String) dbUserDetail.get("dbUserFullName"));
					permStatement.setString(++i,
							(String) dbUserDetail.get("database_id"));
					permStatement.setString(++i,
							(String) dbUserDetail.get("database_id"));
					permStatement.setString(++i,
							(String) dbUserDetail.get("principal_id"));
				}
			} catch (SQLException e) {
				throw new ConnectorException(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Retrieves the permissions of DB user mapped to SQL login and adds them to the permission list
	 * @param connection Connection object.
	 * @param sbQueryForDBLevelPermissionUnion Query that will retrieve the permissions.
	 * @param listOfDBUserMap Map of DB user details.
	 * @param listOfDBPermission list of DB permission of different databases.
	 * @param dbNameList List of DB name.
	 * @param listOfDBUsers List of DB user mapped to SQL login.
	 * @throws ConnectorException
	 */
	private void getDBPermission(Connection connection,
			StringBuilder sbQueryForDBLevelPermissionUnion,
			List<Map<String, Object>> listOfDBUserMap,
			List<Permission> listOfDBPermission, List<String> dbNameList,
			ArrayList<String> listOfDBUsers) throws ConnectorException {

		if (_log.isDebugEnabled()) {
			_log.debug(" Query to get db permission:- "
					+ sbQueryForDBLevelPermissionUnion);
		}
		try (PreparedStatement statementForPermission = getStatement(
				connection, sbQueryForDBLevelPermissionUnion.toString())) {

			setBindParamatersForDBUserPermUNIONQuery(statementForPermission,
					listOfDBUserMap);
			try (ResultSet rsUserPerm = processExecuteQueryStmt(
					statementForPermission,
					"ACCOUNT DBUSER PERM UNION " + unionNumber, true, dbNameList)) {

				while (rsUserPerm.next()) {
					// A fresh list per row, so each permission row is handed to
					// setDirectPermission on its own.
					ArrayList<String> listOfAllDBPerms = new ArrayList<>();
					// Only rows whose dbUserName already appears in listOfDBUsers are recorded;
					// other rows are skipped.
					if (listOfDBUsers.contains(rsUserPerm.getString("dbUserName"))) {
						addPermission(connection, rsUserPerm, listOfAllDBPerms,
								true);
						setDirectPermission(listOfAllDBPerms,
								rsUserPerm.getString("dbUserName"), listOfDBPermission);
					}
				}
			}
		} catch (SQLException sqle) {
			// Failures from preparing, binding or reading are reported as ConnectorException,
			// wrapping the SQLException.
			throw new ConnectorException(sqle);
		}
		
	}

  /**
   * Function to get database roles for a user.
   *
   * @param connection
   *          JDBC connection.
   * @param sqlForDatabaseRole
   *          query of database roles
   * @param listOfDBUserMap
   *          database user records used as bind parameters
   * @param dbUserList
   *          list that receives the database user names
   * @param roleList
   *          list that receives the database roles
   * @param listOfDb
   *          list of databases queried
   * @throws ConnectorException
   *           If fails to execute the SQL statement
   *
   */
  private void getDatabaseRoles(Connection connection, StringBuilder sqlForDatabaseRole, List<Map<String, Object>> listOfDBUserMap, ArrayList<String> dbUserList,
      ArrayList<String> roleList, List<String> listOfDb) throws ConnectorException {

	  // The guard skips building the long SQL text for the log message when debug logging is off.
	  if (_log.isDebugEnabled()) {
		  _log.debug(" Query to get db roles:- " + sqlForDatabaseRole);
	  }

	  // Tracks databases already seen, so dbUserList gets one user name per database even when the
	  // query returns one row per role.
	  List<String> databaseNameList = new ArrayList<>();

	  // The statement and result set are closed by try-with-resources. Placeholder values come
	  // from listOfDBUserMap and must follow the order in which the UNION fragments declare them;
	  // each fragment from prepareDatabaseRoleQueryWithUnion declares three.
	  try (PreparedStatement statementForRoles = getStatement(connection, sqlForDatabaseRole.toString())) {
		  setBindParamatersForDBUserRoleUNIONQuery(statementForRoles, listOfDBUserMap);
		  // The label names the executed query, suffixed with unionNumber; the columns read below
		  // match the aliases role_name, database_name and db_fullName.
		  try (ResultSet result =  processExecuteQueryStmt(statementForRoles, "ACCOUNT DBUSER ROLE UNION " + unionNumber, true, listOfDb)) {
			  while (result.next()) {
				  String rolename = result.getString("role_name");
				  String dbName = result.getString("database_name");
				  // A row with an empty role name adds no role but can still record the database
				  // user below. Example: role db_datareader in database Sales becomes
				  // db_datareader@Sales.
				  if (Util.isNotNullOrEmpty(rolename)) {
					  StringBuilder role = new StringBuilder(rolename);
					  role.append("@");
					  role.append(dbName);
					  roleList.add(role.toString());
				  }
				  // Only the first row seen for a database records its db_fullName; a database
				  // that returns no rows adds no user at all.
				  if (!databaseNameList.contains(dbName)) {
					  databaseNameList.add(dbName);
					  String dbuserName = result.getString("db_fullName");
					  dbUserList.add(dbuserName);
				  }
			  }
		  }
	  } catch (SQLException sqlException) {
		  throw new ConnectorException(sqlException);
	  }
  }

  /**
   * Function to add permission.
   *
   * @param connection
   *          JDBC connection.
   * @param rsUserPerm
   *          ResultSet which contains user permission.
   * @param permissionList
   *          List which contains user permission.
   * @param isDBPermission
   *          Flag for database-level permissions.
   * @throws SQLException
   *           If Fails to retrieve permission attribute.
   * @throws ConnectorException
   *           If function data retrieval fails.
   *
   */
  private void addPermission( Connection connection, ResultSet rsUserPerm, ArrayList<String> permissionList, boolean isDBPermission) throws SQLException, ConnectorException {

    // perm stays null when no object name resolves, and then nothing is added to permissionList.
    String perm = null;

    String objectname = rsUserPerm.getString("object_name");
    String objectdesc = rsUserPerm.getString("object_desc");
    String permissionname = rsUserPerm.getString("permission_name");
    String permissionstatedesc = rsUserPerm.getString("permission_state_desc");
    String classdesc = rsUserPerm.getString("class_desc");
    String grantor = rsUserPerm.getString("grantor");
    String securable = rsUserPerm.getString("securable");

    // The class names tested here match the values produced by the CASE in
    // preparedDatabasePermsQueryWithUnion, which rewrites ASYMMETRIC_KEY and SYMMETRIC_KEYS into
    // their spaced forms.
    if (classdesc != null) {
      if (classdesc.equals("SERVER_PRINCIPAL")
          || classdesc.equals("DATABASE_PRINCIPAL")) {
        // Principal grants are prefixed with the securable label, e.g. securable USER and
        // object_name app_reader give USER.[app_reader].
        objectname = securable + ".[" + objectname + "]";
      } else if (classdesc.equals("OBJECT_OR_COLUMN")) {
        // Object grants use the schema and object name resolved in SQL, e.g. dbo and Orders give
        // [dbo].[Orders].
        objectname = "[" + rsUserPerm.getString("fun_object_schema") + "].["
            + rsUserPerm.getString("fun_object_name") + "]";
      } else if (classdesc.equals("ASSEMBLY")) {
        objectname = classdesc + ".[" + rsUserPerm.getString("assembly_name")
            + "]";
      } else if (classdesc.equals("SYMMETRIC KEY")) {
        objectname = classdesc + ".[" + rsUserPerm.getString("symmetric_key")
            + "]";
      }else if (classdesc.equals("ASYMMETRIC KEY")) {
          objectname = classdesc + ".[" + rsUserPerm.getString("asymmetric_key")
              + "]";
      }else {
        if (objectname != null) {
          objectname = rsUserPerm.getString("object_name");
        }
        // Any other class is prefixed with itself, e.g. SCHEMA with object_name sales gives
        // SCHEMA.[sales]; a null object name becomes SCHEMA.[null].
        objectname = classdesc + ".[" + objectname + "]";
      }
    }
    // DATABASE and SERVER grants replace the prefixed form built in the else branch, so the object
    // shows as the bare class name.
    if ("DATABASE".equals(classdesc) || "SERVER".equals(classdesc)) {
      objectname = classdesc;
    }

    // With a null class_desc the raw object_name is kept unchanged, so a row with neither value
    // yields no entry.
    if (null != objectname) {

      // Example: [dbo].[Orders] with object_desc USER_TABLE, state GRANT, permission SELECT and
      // grantor dbo gives "[dbo].[Orders] (USER_TABLE): GRANT SELECT: GRANTOR: dbo"; without
      // object_desc the parenthesised part is left out.
      if (null == objectdesc) {
        perm = objectname + ": " + permissionstatedesc + " "
            + permissionname + ": " + "GRANTOR: "
            + grantor;
        permissionList.add(perm);
      } else {
        perm = objectname + " (" + objectdesc + "): "
            + permissionstatedesc + " "
            + permissionname + ": " + "GRANTOR: " + grantor;
        permissionList.add(perm);
      }
      if (null != perm) {
        // Concatenation writes a missing column as the text null, so the warning fires whenever
        // that text occurs anywhere in the string; the entry has already been added either way.
        if (perm.contains("null")) {
          _log.warn("permission found NULL values for class desc "
              + classdesc + " Permission :" + perm);
        }
      }
    }
  }

  /**
   * Function to prepare database role query with Union.
   *
   * @param databaseName
   *          Name of the database.
   * @param sqlForDatabaseRole
   *          SQL for Database Role.
   */
  private void prepareDatabaseRoleQueryWithUnion(String databaseName, StringBuilder sqlForDatabaseRole) {

	  // Appends one SELECT with no UNION keyword of its own, so whatever joins several fragments
	  // must put UNION between them. Its three placeholders are, in order, the database name
	  // label, the database user's full name and the member principal id.
	  sqlForDatabaseRole.append(" SELECT ");
	  sqlForDatabaseRole.append(" ? AS database_name, ");
	  sqlForDatabaseRole.append(" ?  AS db_fullName,");
	  // Objects are qualified with the database name.
	  sqlForDatabaseRole.append("  rmRoles.role_principal_id,dp1Roles.name collate database_default as role_name, rmRoles.member_principal_id, dp2Roles.name collate database_default as member_principal_name FROM ( ");
	  // The database name is quoted and written into the three-part object names, because
	  // identifiers cannot be supplied as bind parameters.
	  sqlForDatabaseRole.append(Util.quoteNameSQLObject(databaseName));
	  sqlForDatabaseRole.append(".sys.database_role_members rmRoles LEFT JOIN ");
	  sqlForDatabaseRole.append(Util.quoteNameSQLObject(databaseName));
	  sqlForDatabaseRole.append(".sys.database_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id ) LEFT JOIN ");
	  sqlForDatabaseRole.append(Util.quoteNameSQLObject(databaseName));
	  sqlForDatabaseRole.append(".sys.database_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id WHERE  member_principal_id =");
	  // Because the type_desc filter on dp1Roles follows in the same WHERE clause, rows whose role
	  // principal finds no match in the LEFT JOIN compare as unknown and are dropped as well.
	  sqlForDatabaseRole.append(" ? ");
	  // Application roles are excluded.
	  sqlForDatabaseRole.append(" AND dp1Roles.type_desc <> 'APPLICATION_ROLE' ");
  }

  /**
   *
   * Function to prepare database permission query in union format.
   *
   * @param dbName
   *          Name of the database.
   * @param sqlDatabasePermission
   *          Holds SQL Database Permission.
   */
  private void preparedDatabasePermsQueryWithUnion(String dbName, StringBuilder sqlDatabasePermission) {
	  // Appends one permission SELECT, again without UNION. It declares four placeholders, in
	  // order: the database user name label, the database argument of OBJECT_SCHEMA_NAME, the
	  // database argument of OBJECT_NAME and the grantee principal id.
	  sqlDatabasePermission.append("SELECT ");
	  sqlDatabasePermission.append(" ? AS dbUserName, ");
	  sqlDatabasePermission
	  .append("dp.name collate database_default AS principal_name, dp.principal_id,  dp.type_desc collate database_default AS principal_type_desc,  grantor.name collate database_default AS grantor,");

	  // These spaced key names are the ones addPermission tests for when it chooses between the
	  // symmetric_key and asymmetric_key columns.
	  sqlDatabasePermission
	  .append("class_desc =  case p.class_desc  when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY' else p.class_desc end ,");
	  // The schema and object names returned here feed the OBJECT_OR_COLUMN naming in
	  // addPermission.
	  sqlDatabasePermission
	  .append("p.major_id,(SELECT DISTINCT OBJECT_SCHEMA_NAME(object_id, ?) ) as fun_object_schema,  ");
	  sqlDatabasePermission
	  .append("(SELECT DISTINCT OBJECT_NAME(object_id, ?)) as fun_object_name ,");
	  // Each correlated subquery looks up p.major_id in a different catalog view of the same
	  // database; addPermission picks the column to use from class_desc.
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.server_principals where principal_id = p.major_id ) AS ser_object_name,");
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.database_principals where principal_id = p.major_id  ) AS object_name,");
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key ,");
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.assemblies  where assembly_id = p.major_id) as assembly_name ,");
	  // Principal types are mapped to the labels that addPermission uses as the prefix for
	  // principal grants; any other type becomes DATABASE.
	  sqlDatabasePermission
	  .append("( select  case  type_desc when 'SQL_USER' then 'USER' when 'CERTIFICATE_MAPPED_USER' then 'USER' when 'DATABASE_ROLE' then 'DATABASE ROLE' when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY'  else 'DATABASE' end from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.database_principals  where principal_id = p.major_id ) as securable,");
	  sqlDatabasePermission
	  .append("p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc,   dp.sid FROM ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.database_permissions p INNER JOIN ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  // The INNER JOIN drops rows whose grantor is missing or is an
	  // application role.
	  sqlDatabasePermission
	  .append(".sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
	  // The LEFT JOIN keeps grants that are not on objects; object_desc is then null and
	  // addPermission leaves out the parenthesised description.
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.principal_id =");
	  // This last placeholder restricts the rows to a single grantee principal.
	  sqlDatabasePermission.append(" ? ");
  }


  /**
   * Helper function to prepare Account object.
   *
   * @param schema
   *          The schema for the object to be built
   * @param resultSet
   *          The result set
   * @param connection
   *          JDBC connection.
   * @return ResourceObject account object
   * @throws ConnectorException
   *           If any error occurred
   */
  private ResourceObject populateAndReturnAccountRO(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {
    // The schema identity serves as both the identity and the display name of the account.
    final String identityAttribute = getId(schema, resultSet);

    ResourceObject accountROLocal = new ResourceObject(identityAttribute,
        identityAttribute, "account");

    final Attributes attrs = this.attributeBuilder.buildAttributes(schema,
        resultSet);
    accountROLocal.setAttributes(attrs);

    try /* for sql and connector exception */ {
      String loginName = resultSet.getString("name");

      ArrayList<String> dbusersList = new ArrayList<String>();
      ArrayList<String> roleList = new ArrayList<String>();
      List<Permission> permissionList = new ArrayList<Permission>();
      String loginID = "";
      String accountStatus = "";

      // native_identity is derived from the name attribute built from the schema, before that
      // attribute is overwritten with the raw name column below, so the order of these two steps
      // matters.
      accountROLocal.put("native_identity", getNativeIdentityForAccount(
          (String) accountROLocal.get("name"),
          resultSet.getString("server_name")));
      LoggerUtil.setNativeIdentity(accountROLocal.get("native_identity").toString());
      // Setting and getting the data from result set
      accountROLocal.put("name", resultSet.getString("name"));
      // is_disabled is read as text, and only the value "1" marks the account as disabled.
      accountStatus = resultSet.getString("is_disabled");
      loginID = resultSet.getString("Login_ID");

      // database_name stays on the object only while the role and permission lookups run and is
      // removed before returning; getServerRoles, for one, reads this attribute from the object it
      // receives.
      accountROLocal.put("database_name",
          resultSet.getString("database_name"));
      // Collects the database users, roles and permissions of the login
      this.getDBUsersForLoginUser(loginID, loginName, connection, schema,
          dbusersList, roleList, permissionList);

      // A null, empty or any other value than "1" gives FALSE.
      if (Util.isNotNullOrEmpty(accountStatus)
          && accountStatus.equals("1")) {
        accountROLocal.put("IIQDisabled", Boolean.TRUE);
      } else {
        accountROLocal.put("IIQDisabled", Boolean.FALSE);
      }
      accountROLocal.setAttribute("DBUser", dbusersList);

      if (_log.isDebugEnabled()) {
        _log.debug(" DB List for loginuser "
            + loginName + "is "+ dbusersList);
      }
      // Roles collected with the database users come first, followed by the roles returned by
      // getRoles.
      roleList.addAll(this.getRoles(connection, accountROLocal));

      accountROLocal.put("roles", roleList);
      // directPermissions, set only when the schema includes permissions, holds both the
      // permissions collected with the database users and those returned by getDirectPermissions.
      if (schema.includePermissions()) {

        this.getPerms(connection, accountROLocal);
        permissionList.addAll(this.getDirectPermissions(accountROLocal));
        accountROLocal.put("directPermissions", permissionList);

      }
      accountROLocal.remove("database_name");
    } catch (SQLException sqlExp) {
      // Every failure is logged first; a SQLException or other exception is rethrown as a
      // ConnectorException carrying only its message, while a ConnectorException is rethrown
      // unchanged.
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  populateAndReturnAccountRO method " + sqlExp);
      }
      throw new ConnectorException("SQLException occurred in  populateAndReturnAccountRO method " + sqlExp.getMessage());
    } catch (ConnectorException exception) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  populateAndReturnAccountRO method " + exception);
      }
      throw exception;
    } catch (Exception e) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  populateAndReturnAccountRO method " + e);
      }
      throw new ConnectorException("Exception occurred in  populateAndReturnAccountRO method " + e.getMessage());
    }
    return accountROLocal;
  }

  /**
   * Function to get Server roles from resource.
   *
   * @param connection
   *          JDBC connection.
   * @param object
   *          Object of ResourceObject
   * @return List<String> native identities of the server roles
   * @throws ConnectorException
   *           If can not fetch Server Roles
   * @throws SQLException
   *           If not able to set the query parameter
   */

  private List<String> getServerRoles(Connection connection, ResourceObject object) throws ConnectorException, SQLException {

	String typeDesc = null;
	List<String> roleList = new ArrayList<String>();
	String principalId = object.getStringAttribute("principal_id");
	String databaseName = object.getStringAttribute("database_name");
	// The statement is prepared once, on the connection passed to the first call, and kept in the
	// field for every later call.
	if (getsetServerRolesStmt==null) {
	    // Fetching the server roles of the Login users from the Sys Table With Loginuser_ID
	    this.getsetServerRolesStmt = this.getStatement(connection,
		    "SELECT rmRoles.role_principal_id, dp1Roles.name AS role_name, rmRoles.member_principal_id, dp1Roles.type_desc, dp2Roles.name AS member_principal_name FROM (sys.server_role_members rmRoles LEFT JOIN sys.server_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN sys.server_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id  WHERE member_principal_id = ? ORDER BY role_name ");
	  }
	// Only the single placeholder is rebound on each call, using principal_id read as a string
	// from the object.
	this.getsetServerRolesStmt.setString(1, principalId);
	// The result set is closed here while the statement stays open for reuse; ORDER BY role_name
	// makes the returned list follow role-name order.
	try (ResultSet result = executeStatement(this.getsetServerRolesStmt, true)) {
		while (result.next()) {
			String rolename = result.getString("role_name");
			typeDesc = result.getString("type_desc");
			if (Util.isNotNullOrEmpty(rolename)) {
				// Each role's native identity combines its name, the database_name attribute of
				// the object and the type_desc of that row.
				roleList.add(this.getNativeIdentityForGroup(rolename, databaseName, typeDesc));
			}
		}
		// When no roles are found, any existing roles attribute on the object is left as it was,
		// and an empty list is returned.
		if (!roleList.isEmpty()) {
			object.put("roles", roleList);
		}
	} catch (SQLException ex) {
		throw new ConnectorException(ex);
	}
	return roleList;
  }

  /**
   * Function to build group object.
   *
   * @param schema
   *          The schema for the object to be built
   * @param results
   *          The result set
   * @param conn
   *          The database connection
   * @return ResourceObject group object
   * @throws ConnectorException
   *           If any error occurred
   */
  private ResourceObject buildGroupObject(Schema schema, ResultSet results, Connection conn) throws ConnectorException {
    // The id comes from getId, while the display name is read from the schema's display attribute
    // column.
    String id = getId(schema, results);
    String displayAttr = schema.getDisplayAttribute();
    String name = getAttribute(displayAttr, results);

    ResourceObject groupROLocal = new ResourceObject(id, name, "group");
    final Attributes attrs = this.attributeBuilder.buildAttributes(schema,
        results);

    groupROLocal.setAttributes(attrs);

    try /* for connector and generic exception */ {
      String loginRole = results.getString("name");
      groupROLocal.put("name", loginRole);
      // native_identity takes the display value, while the name attribute is replaced by the raw
      // name column.
      groupROLocal.put("native_identity", name);
      LoggerUtil.setNativeIdentity(groupROLocal.get("native_identity").toString());

      // Permissions are fetched only when the schema includes them; failures are logged and
      // rethrown as for accounts.
      if (schema.includePermissions()) {
        this.getPerms(conn, groupROLocal);
        this.getDirectPermissions(groupROLocal);

      }

    } catch (ConnectorException exception) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  buildGroupObject method " + exception);
      }
      throw exception;
    } catch (Exception exp) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  buildGroupObject method " + exp);
      }
      throw new ConnectorException("Exception occurred in  buildGroupObject method " + exp.getMessage());
    }

    return groupROLocal;
  }

	/**
	 * Collects, for every privileged database, the database users mapped to the
	 * given login principal that hold roles, along with their roles and, when the
	 * schema includes permissions, their direct permissions.
	 */
	private void getDBUsersForLoginUser(String login,
			String servername,
			Connection connection,
			Schema schema,
			ArrayList<String> dbuserList,
			ArrayList<String> perArraysList,
			List<Permission> permsList) throws Exception {

		PreparedStatement stmt = null;
		ResultSet res = null;
		String query = null;
		String currDB = null;
		boolean _includePerms = schema.includePermissions();
		try {
			ResourceObject resVal = null;
			List<String> dbRoleList;

			Iterator<String> It = _priviledgedDBList.iterator();
			while (It.hasNext()) {
				currDB = It.next();
				// Switches the connection to the database before querying it, even though the
				// query itself also uses three-part names.
				useDatabase(currDB, connection);
				query = getDBUserQuery(currDB);
				if (_log.isDebugEnabled())
					_log.debug("getDBUsersForLoginUser query=>" + query);

				String dbId = hMapDBData.get(currDB);

				// The bind order matches getDBUserQuery's placeholders: database_id, then
				// database_name, then sp.principal_id, so login has to carry the login's server
				// principal id.
				stmt = getStatement(connection, query);
				stmt.setString(1, dbId);
				stmt.setString(2, currDB);
				stmt.setString(3, login);

				String argumentString = " [ " + dbId + " - " + currDB + " - " + login + " ] ";
				res = processExecuteQueryStmt(stmt, query, true, argumentString);
				while (res.next()) {
					resVal = new ResourceObject();
					
					String userName = res.getString("name");
					// The identity has the form user@database, for example "jdoe@Sales", which
					// getLoginFromNativeIdentity turns back into "jdoe".
					String dbUserForUpdateRequest = userName + "@" + currDB;

					resVal.setDisplayName(dbUserForUpdateRequest);
					resVal.setIdentity(dbUserForUpdateRequest);
					resVal.setAttribute("name", userName);

					Attributes atrs = attributeBuilder.buildAttributes(schema, res);
					resVal.setAttributes(atrs);
					// These values are set after the built attributes are attached, so they are
					// the ones kept.
					resVal.setAttribute("native_identity", dbUserForUpdateRequest);
					String tempDB = res.getString("database_name");
					resVal.put("database_name", tempDB);
					resVal.put("database_id", res.getString("database_id"));

					dbRoleList = getRoles(connection, resVal);
					// A user with no roles is skipped entirely: it gets no dbuserList entry and no
					// permissions are read for it.
					if (!Util.isEmpty(dbRoleList)) {

						// Roles from every database go into one shared list, and duplicates are
						// kept.
						perArraysList.addAll(dbRoleList);
						dbuserList.add(dbUserForUpdateRequest);

						if (_includePerms) {
							getPerms(connection, resVal);
							permsList.addAll(getDirectPermissions(
									resVal));
						}
					}

				}
				// Closing inside the loop releases each database's statement before the next one
				// opens; the finally block closes the last pair again.
				JDBCUtil.closeStatement(stmt);
				JDBCUtil.closeResult(res);
			}
		} catch (SQLException sex) {
			if (_log.isErrorEnabled())
				_log.error("Exception Occurred  in getDBUsersForLoginUser method " + sex);

			throw new ConnectorException(
					"Exception Occurred  in getDBUsersForLoginUser method  " + sex.getMessage());
		} catch (ConnectorException e) {
			if (_log.isErrorEnabled())
				_log.error("Exception Occurred  in getDBUsersForLoginUser method " + e);

			throw e;
		} finally {
			JDBCUtil.closeStatement(stmt);
			JDBCUtil.closeResult(res);
		}
	}

	/**
	 * Lists one database's custom roles, leaving out public. Its placeholders bind the name first
	 * and the id second, which is the reverse of getDBUserQuery.
	 */
	public String getDBRoleQuery(String dbname)  {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("? AS database_name, ");
		query.append("@@servername AS server_name, ");
		query.append("? AS database_id, ");
		query.append("dp.name collate database_default as name, ");
		query.append("dp.principal_id, ");
		query.append("dp.owning_principal_id as owning_PID, ");
		query.append("owner.name collate database_default AS owning_principal_name, ");
		query.append("dp.type collate database_default as type, ");
		query.append("dp.type_desc collate database_default as type_desc, ");
		query.append("dp.default_schema_name collate database_default as default_schema_name,");
		query.append("dp.create_date, ");
		query.append("dp.modify_date, ");
		query.append("dp.owning_principal_id, ");
		query.append("dp.sid,");
		query.append("dp.is_fixed_role ");
		query.append("FROM ");
		// The database name cannot be a bound parameter, so it is quoted into the text as part of
		// a three-part name.
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(".sys.database_principals dp ");
		query.append("LEFT JOIN ");
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(".sys.database_principals owner ");
		// The LEFT JOIN keeps roles that have no matching owner, leaving owning_principal_name
		// null for them.
		query.append("ON dp.owning_principal_id = owner.principal_id ");
		query.append(
				"WHERE dp.type_desc = 'DATABASE_ROLE' " + "and dp.name !='public'");
		return query.toString();
	}

	private boolean isIncludedDatabase(final String dbname) {
		// A non-empty include list decides on its own and the excludes are ignored. For example,
		// with included [A] and excluded [A], A counts as included.
		return includedDatabases.isEmpty() ? !isExcludedDatabase(dbname) : isDatabaseValid(dbname, includedDatabases);
	}

	private boolean isExcludedDatabase(final String dbname) {
		return excludedDatabases.isEmpty() ? false : isDatabaseValid(dbname, excludedDatabases);
	}

	/**
	 * Loads the databases of the server and, when the flag is set, builds the
	 * privileged database list from the included or excluded databases.
	 * Configured databases that do not exist on the server raise an
	 * InvalidConfigurationException.
	 */
	public void checkIncludedDB(Connection connection, boolean checkIncludeExcludeFlagSet) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet resSet = null;
		String dbName = null;
		String databaseId = null;
		try {
			String query = "select name, database_id, owner_sid from sys.databases";
			statement = getStatement(connection, query);
			// execute returns true only when the first result is a result set, so a false result
			// leaves all sets and the map untouched.
			boolean response = processExecuteBooleanStmt(statement, query, "[NO ARGUMENT]");

			if (response) {
				resSet = statement.getResultSet();
				if (null != resSet) {
					while (resSet.next()) {
						if (Util.isNotNullOrEmpty(resSet.getString("name")))
							dbName = resSet.getString("name").trim();	
						if (Util.isNotNullOrEmpty(resSet.getString("database_id")))
							databaseId = resSet.getString("database_id").trim();

						// The set removes duplicate names, and the map keeps the last id read for
						// each name.
						_dbNameList.add(dbName);
						hMapDBData.put(dbName, databaseId);
					}

				}

				if (!Util.isEmpty(_dbNameList))
					_log.warn("MSSQLServerConnectorV2@checkIncludedDB Number of databases available " + _dbNameList.size());

				// When the flag is off, only the name set and id map are filled and no validation
				// happens.
				if (checkIncludeExcludeFlagSet) {
					// Includes take priority; the exclude list is looked at only when no databases
					// are included.
					if (!includedDatabases.isEmpty()) {
						for (String val : includedDatabases) {
							if (!_dbNameList.contains(val))
								_invalidDBList.add(val);
							else
								_priviledgedDBList.add(val);
						}
					} else if (!excludedDatabases.isEmpty()) {
						for (String val : excludedDatabases) {
							if (!_dbNameList.contains(val))
								_invalidDBList.add(val);

							// Excluded names come out of the full set itself, so that set no
							// longer holds them after this step.
							if (_dbNameList.contains(val))
								_dbNameList.remove(val);
						}
					}

					// For example, excluding tempdb on a server with master and tempdb leaves the
					// privileged list holding only master.
					if (_priviledgedDBList.isEmpty())
						_priviledgedDBList = _dbNameList;

					// All invalid names from whichever list was processed are reported together in
					// a single exception.
					if (!_invalidDBList.isEmpty())
						throw new InvalidConfigurationException(
								new Message("test_conf_mssql_invalid_db_list_error", new Object[]{_currOpType}).toString(),
								new Message("test_conf_mssql_invalid_db_list_suggestion", new Object[]{_invalidDBList}).toString(), null);
				}
			}
		} catch (SQLException sex) {
			if (_log.isErrorEnabled())
				_log.error("Exception occurred in checkIncludedDB method  " + sex);

			throw new ConnectorException("Exception occurred in checkIncludedDB method  " + sex.getMessage());
		} finally {
			JDBCUtil.closeResult(resSet);
			JDBCUtil.closeStatement(statement);
		}
	}

	/**
	 * Executes the statement and records its execution time in the statistics map.
	 */
	private boolean processExecuteBooleanStmt(PreparedStatement statement, String queryToExecute, String argumentString) throws SQLException {
		Instant startTime;
		boolean result = false;

		// The time covers only the execute call, in wall-clock milliseconds, and not the reading
		// of any rows.
		startTime = Instant.now();
		result = statement.execute();
		long timeTakenForExecution = Duration.between(startTime, Instant.now()).toMillis();

		populateStatisticsMap(queryToExecute, timeTakenForExecution, argumentString);
		return result;
	}

	/**
	 * Executes the query and records its execution time in the statistics map.
	 */
	private ResultSet processExecuteQueryStmt(PreparedStatement statement, String queryToExecute, boolean closeStatementFlag, Object argumentList) throws ConnectorException {
		Instant startTime;
		ResultSet ResultSet;

		startTime = Instant.now();
		// The time covers only executeStatement, not the rows the caller reads afterwards.
		ResultSet = executeStatement(statement, closeStatementFlag);
		long timeTakenForExecution = Duration.between(startTime, Instant.now()).toMillis();

		populateStatisticsMap(queryToExecute, timeTakenForExecution, argumentList);
		return ResultSet;
	}

	/**
	 * Appends an "operation,query,arguments,time" entry for the current native
	 * identity when query statistics are enabled.
	 */
	private void populateStatisticsMap(String queryToExecute, long timeTakenForExecution, Object argumentList) {	
		if (ignoreQueryStatsLimit || queryStatsLimit > 0) {
			String arguments = null;

			// Commas in a List's text become dashes so they don't split the comma-separated entry,
			// so [a, b] is written as "[a- b]".
			if (argumentList instanceof List)
				arguments = argumentList.toString().replace(",", "-");
			else
				arguments = (String)argumentList;

			StringBuilder queryAndTimeList = new StringBuilder(_currOpType.toString()).
					append(",").append(queryToExecute).append(",").append(arguments).
					append(",").append(timeTakenForExecution);

			// The first entry for an identity creates its list, and later entries are appended to
			// it in call order.
			if (!statisticsMap.containsKey(nativeIdentity)) {
				List<String> queryList = new ArrayList<String>();
				queryList.add(queryAndTimeList.toString());
				statisticsMap.put(nativeIdentity, queryList);
			} else {
				List<String> queryList = statisticsMap.get(nativeIdentity);
				queryList.add(queryAndTimeList.toString());
				statisticsMap.put(nativeIdentity, queryList);
			}
		}
	}

	private boolean isDatabaseValid(final String dbname, List<String> listname) {
		int index = -1;
		boolean result = false;

		// The match is exact, using List.contains.
		if(listname.contains(dbname)) {
			result = true;
		}
		return result;
	}

	/**
	 * Method to get the value of an attribute given by the
	 * <code>attributeName</code> parameter from the <code>resultSet</code>.
	 * 
	 * @param attributeName
	 *            The user provided attribute name in the given attribute map.
	 * @param resultSet
	 *            The result set fetched from the DB.
	 * @return String value of the attribute.
	 * @throws ConnectorException
	 */
	private String getAttribute(String attributeName, ResultSet resultSet) throws ConnectorException {
		String value = null;
		try {	
			if (null != attributeName) {
				// native_identity is built from the name, database_name and, for groups,
				// type_desc, rather than read as a column.
				if (attributeName.equals("native_identity")) {
					try {
						if (_isObjectTypeAccount)
							value = getNativeIdentityForAccount(resultSet.getString("name"), resultSet.getString("database_name"));
						else
							value = getNativeIdentityForGroup(resultSet.getString("name"), resultSet.getString("database_name"), resultSet.getString("type_desc"));	
					} catch (SQLException ex) {
						throw new ConnectorException("Unable to construct native_identity from result set ", ex);
					}
				} else {

					// Any other attribute name is read directly as a column of the current row.
					try {
						value = resultSet.getString(attributeName);
					} catch (SQLException ex) {
						throw new ConnectorException(
								"Unable to get display attrbute [ " + attributeName + " ] from result set", ex);
					}
				}	
			}
		} catch (Exception ex) {
			throw new ConnectorException(ex);
		}
		return value;
	}

	public String getLoginFromNativeIdentity(String nativeIdentity) {
		// Cuts at the first '@' only, so "a@b@c" becomes "a"; input without '@' is returned
		// unchanged.
		int indexAt = nativeIdentity.indexOf("@");
		if (indexAt > -1) {
			nativeIdentity = nativeIdentity.substring(0, indexAt);
		}
		return nativeIdentity;
	}

	/**
	 * Returns the users of one database together with their server login, leaving out database and
	 * application roles.
	 */
	public String getDBUserQuery(String dbname)  {
		StringBuilder query = new StringBuilder();

		query.append("SELECT dp.create_date, ");
		query.append("?  AS database_id, ");// currentDatabaseId
		query.append(" ? AS database_name, ");// currentDatabase
		query.append(" dp.default_schema_name collate database_default as default_schema_name, ");
		query.append(" dp.is_fixed_role," );
		query.append("sp.principal_id as Login_ID,");
		query.append("sp.is_disabled as Login_is_disabled, sp.type as login_type, ");
		query.append(" sp.type_desc as login_type_desc, ");
		query.append("dp.modify_date,");
		query.append("dp.name collate database_default AS name, ");
		query.append("dp.principal_id , ");
		query.append("sp.name as server_login, ");
		query.append("@@servername AS server_name,");// server name
		query.append("dp.type ,");
		query.append("dp.owning_principal_id , ");
		query.append("sp.sid , ");
		query.append("dp.type_desc ");
		query.append(" FROM ");
		query.append(Util.quoteNameSQLObject(dbname));
		// The RIGHT JOIN keeps every database principal, but the principal_id filter at the end
		// then keeps only those mapped to the given login.
		query.append(".sys.server_principals sp RIGHT JOIN ");
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(
				".sys.database_principals dp  ON sp.sid = dp.sid  " + "LEFT JOIN ");
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(".sys.database_principals owner  ON dp.owning_principal_id = owner.principal_id ");
		query.append("WHERE dp.type_desc <> 'DATABASE_ROLE'  ");
		query.append("AND dp.type_desc <> 'APPLICATION_ROLE'  ");
		query.append("AND sp.principal_id " + "=?");
		String query_return = query.toString();
		return query_return;
	}

    /**
     * Switches the connection's current database with a USE statement and quotes the name through
     * Util.quoteNameSQLObject. An access or offline failure is absorbed only when at least one of
     * the two database sets is non-empty. In that case the database is moved from the privileged
     * set to the restricted set, and the caller continues without an exception. Any other failure
     * is rethrown as a ConnectorException.
     */
    public void useDatabase(String dbname, Connection con) throws ConnectorException {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("USE ");
        sqlBuilder.append(Util.quoteNameSQLObject(dbname));
        
        String usedbsql = sqlBuilder.toString();
       
        if (_log.isDebugEnabled()) {
            _log.debug("useDatabase " + usedbsql);
        }

        PreparedStatement statement = null;
        try {
            statement = getStatement(con, usedbsql);
            // The statement is executed without expecting a result set, which is why the false
            // flag is passed. The argument label is logging text only.
            processExecuteQueryStmt(statement, usedbsql, false, "[NO ARGUMENT]");
        } catch (Exception e) {
            if (_log.isErrorEnabled()) {
                _log.error("Unable to use Database " + dbname + " Reason:" + e);
            }
            // The exception is rethrown unless both conditions hold: the message matches one of
            // the two known access or offline texts, and at least one of the database sets is
            // non-empty.
            if (!(e.getMessage().toString().contains("is not able to access the database") || (e.getMessage().toString().contains("cannot be opened because it is offline"))) || (Util.isEmpty(_restrictedDBList) && Util.isEmpty(_priviledgedDBList))) {

                throw new ConnectorException("Unable to use Database " + dbname + " Reason:" + e.getMessage(), e);

            } else {

                // The database moves from privileged to restricted, so later checks that read
                // these sets see the failed database as restricted.
                _priviledgedDBList.remove(dbname);

                _restrictedDBList.add(dbname);
            }
        } finally {
            JDBCUtil.closeStatement(statement);
        }

    }
  
    /**
     * Reads the schema's identity attribute from the current result row. A missing value throws
     * instead of returning null, so callers always receive a non-null id.
     */
    private String getId(Schema schema, ResultSet result) throws ConnectorException {
        String id = null;

        String idAttrName = schema.getIdentityAttribute();
        id = getAttribute(idAttrName, result);
        if (id == null) {
            throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
        }
        return id;
    }

    /**
     * Each entry of the directPermissions list built by getPerms has the format
     * target_name (type): permission_state permission_name: GRANTOR: grantor_name.
     * The entries are converted to Permission objects which replace them on the object.
     * @param perms resource object holding the directPermissions attribute
     *
     */
    private List<Permission> getDirectPermissions(ResourceObject perms) {
       // Util.otol converts the attribute to a list of strings. The attribute is expected to still
       // hold the string entries written by getPerms.
       List<String>  permsList = Util.otol(perms.getAttribute("directPermissions"));
       List<Permission> permissionList = new ArrayList<Permission>();
       setDirectPermission(permsList, perms.getIdentity(), permissionList);
       // The strings are replaced by Permission objects only when at least one was produced. With
       // an empty or missing attribute, the object is left unchanged and an empty list is
       // returned.
       if (!permissionList.isEmpty()) {
           perms.remove("directPermissions");
           perms.put("directPermissions", permissionList);
       }
       return permissionList;
    }

    /**
     * Each entry has the format
     * target_name (type): permission_state permission_name: GRANTOR: grantor_name.
     * For each entry a new Permission object is prepared and added to permissionList.
     * @param permsList permission entries
     * @param userName identity used as prefix of the permission target
     * @param permissionList list receiving the Permission objects
     *
     */
    private void setDirectPermission(List<String> permsList, String userName, List<Permission> permissionList) {
        if (permsList != null) {
            for (String perm : permsList) {
                // Each entry must contain ": " separators. For example, "dbo.[T] (USER_TABLE):
                // GRANT SELECT: GRANTOR: dbo" gives the target "dbo.[T] (USER_TABLE)", which is
                // everything before the first colon.
                String target = perm.substring(0, perm.indexOf(":"));
                // Two characters are skipped to pass the colon and the following space. In the
                // example, right becomes "GRANT SELECT: GRANTOR: dbo" at this point.
                String right = perm.substring(perm.indexOf(":")+2);
                // The annotation is the grantor part after the next ": ". In the example it is
                // "GRANTOR: dbo".
                String anote = right.substring(right.indexOf(":")+2);
                // right is trimmed to the state and permission name only. In the example it is
                // "GRANT SELECT".
                right = right.substring(0, right.indexOf(":"));

                Permission p  =  new Permission();
                p.setRights(right);
                // The target is prefixed with the identity. With the identity "alice", the example
                // target becomes "alice:dbo.[T] (USER_TABLE)".
                StringBuilder permission = new StringBuilder(userName);
                permission.append(":");
                permission.append(target);
                p.setTarget(permission.toString());
                p.setAnnotation(anote);
                permissionList.add(p);
            }
        }

    }

    /**
     * Builds the directPermissions string list for one principal. A server-level object is
     * recognised when database_name equals server_name. Fixed-role permissions are added to the
     * list before the explicit permission rows, so they always come first in the stored attribute.
     */
    private void getPerms(Connection con, ResourceObject perms) throws ConnectorException {
        String queryDBUserPerm = null;
        String dbid = null;
        String pid = null;

        PreparedStatement stmtUserPerm = null;
        ResultSet rsUserPerm = null;

        /* Arguments of the query, used for logging */
        StringBuilder listOfInputParamtersComma = new StringBuilder("[ ");

        try {
            ArrayList<String> permsList = new ArrayList<String>();
            if ((perms.getStringAttribute("database_name")).equals(perms.getStringAttribute("server_name"))) {
                // define query on server level
                stmtUserPerm = getStatement(con, " SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN' when 'SERVER_ROLE' then 'SERVER ROLE' else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable , 'object_name' = CASE class_desc     WHEN  'DATABASE' THEN DB_NAME() WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id)     WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id) WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id)     WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name FROM sys.assemblies WHERE assembly_id=major_id) WHEN  'TYPE' THEN TYPE_NAME(major_id)     WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name FROM sys.xml_schema_collections WHERE xml_collection_id=major_id)     WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name FROM sys.service_message_types WHERE message_type_id=major_id) WHEN 'SERVICE_CONTRACT' THEN (SELECT name collate database_default AS name FROM sys.service_contracts WHERE service_contract_id=major_id)     WHEN 'SERVICE' THEN (SELECT name collate database_default AS name FROM sys.services WHERE service_id=major_id) WHEN 'REMOTE_SERVICE_BINDING' THEN  (SELECT name collate database_default AS name FROM sys.remote_service_bindings WHERE remote_service_binding_id=major_id) WHEN 'ROUTE' THEN (SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) WHEN 'SYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.symmetric_keys WHERE symmetric_key_id=major_id) WHEN 'CERTIFICATE' THEN       (SELECT name collate database_default AS name FROM sys.certificates WHERE certificate_id=major_id) WHEN 'ASYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.asymmetric_keys WHERE asymmetric_key_id=major_id) WHEN 'SERVER' THEN (SELECT name collate database_default AS name FROM sys.servers WHERE server_id=major_id) WHEN 'SERVER_PRINCIPAL' THEN SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN (SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid FROM sys.server_permissions p INNER JOIN sys.server_principals dp ON p.grantee_principal_id = dp.principal_id LEFT JOIN sys.server_principals grantor ON p.grantor_principal_id = grantor.principal_id LEFT JOIN sys.all_objects ao ON p.major_id = ao.object_id WHERE  dp.principal_id = ? ORDER BY object_name  ");
                // The only bind parameter of the server-level query is the principal id in the
                // WHERE clause.
                pid = perms.getStringAttribute("principal_id");
                stmtUserPerm.setString(1, pid);
                listOfInputParamtersComma.append(pid);

                //Closing the bracket
                listOfInputParamtersComma.append(" ]");

                // Server properties are loaded on first use and reused on later calls.
                if (Util.isEmpty(serverPropertiesMap)) {
                    fetchServerProperties(con);
                }
                if (!Util.isEmpty(serverPropertiesMap) && serverPropertiesMap.size() == 0) {
                    _log.debug("MSSQLServerConnectorV2@getPerms serverProperties map is empty ");
                }
                // The managed-instance flag is true only when the EngineEditionNumber property
                // equals the string "8"; any other value, or a missing one, gives false.
                isAzureSQLManagedInstance = "8".equals(serverPropertiesMap.get("EngineEditionNumber"));               
                _log.debug("MSSQLServerConnectorV2@getPerms isAzureSQLManagedInstance="+isAzureSQLManagedInstance);                            
                if (isAzureSQLManagedInstance) {
                    if (!Util.isIdentityNow()) {
                        // When Util.isIdentityNow() is false, the flag comes from the connector
                        // attribute blockFixedServerRolePerms, which is cast to Boolean and
                        // defaults to false when absent. Otherwise it comes from the feature flag
                        // on the next branch.
                        blockFixedServerRolePermissions = getAttribute("blockFixedServerRolePerms") != null ? (Boolean) getAttribute("blockFixedServerRolePerms") : false;
                        _log.warn("MSSQLServerConnectorV2@getPerms IIQ " + "blockFixedServerRolePermissions=" + blockFixedServerRolePermissions);
                    } else {
                        blockFixedServerRolePermissions = Util.otob(getFeatureFlagValue("CON_BLOCK_FIXED_SERVER_ROLE_PERMS", false));
                        _log.warn("MSSQLServerConnectorV2@getPerms INOW " + "blockFixedServerRolePermissions=" + blockFixedServerRolePermissions);
                    }
                    // Fixed server role permissions are fetched for the managed-instance case
                    // unless the flag blocks them; non-managed servers always fetch them through
                    // getServerFixedRolePerms.
                    if (!blockFixedServerRolePermissions) {
                        getServerFixedRolePermsForManagedInstance(con, perms, permsList);
                    } else {
                        _log.debug("MSSQLServerConnectorV2@getPerms Not going to fetch fixed server roles ");
                    }
                } else {
                    getServerFixedRolePerms(con, perms, permsList);
                }
            } else {
                //define query on a specific database
                StringBuilder sqlBuilder = new StringBuilder();
                String dbname = perms.getStringAttribute("database_name");
                // The connection must be switched to the target database before the query runs,
                // because OBJECT_SCHEMA_NAME in the query works against the current database.
                useDatabase(dbname, con);
                sqlBuilder.append("SELECT dp.name AS principal_name, dp.principal_id,"
                        + "  dp.type_desc AS principal_type_desc,"
                        + "  grantor.name AS grantor,");
                sqlBuilder.append("class_desc =  case p.class_desc "
                        + " when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY'"
                        + " when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY'"
                        + " else p.class_desc end ,");
                // The first bind parameter is the database id passed to OBJECT_NAME; the principal
                // id in the WHERE clause is the second.
                sqlBuilder.append("p.major_id,OBJECT_SCHEMA_NAME(p.major_id) fun_object_schema , OBJECT_NAME(p.major_id,?) as fun_object_name ,");
                sqlBuilder.append("( select name from sys.server_principals"
                        + " where principal_id = p.major_id ) AS ser_object_name,");
                sqlBuilder.append("( select name from sys.database_principals"
                        + " where principal_id = p.major_id  ) AS object_name,");
                sqlBuilder.append("( select name from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name from sys.asymmetric_keys "
                        + " where asymmetric_key_id = p.major_id) as asymmetric_key ,");
                sqlBuilder.append("( select name from sys.assemblies "
                        + " where assembly_id = p.major_id) as assembly_name ,");
                // Maps the type of the principal that the permission applies to onto a readable
                // securable label, such as DATABASE ROLE. Principal-class rows use this label
                // later as the prefix of the object name.
                sqlBuilder.append("( select "
                        + " case "
                        + " type_desc when 'SQL_USER' then 'USER' "
                        + "when 'CERTIFICATE_MAPPED_USER' then 'USER' "
                        + "when 'DATABASE_ROLE' then 'DATABASE ROLE' "
                        + "when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' "
                        + "when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY' "
                        + " else 'DATABASE' end "
                        + "from sys.database_principals "
                        + " where principal_id = p.major_id ) as securable,");
                sqlBuilder.append("p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, "
                        + "  dp.sid FROM ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append(".sys.database_permissions p "
                        + "INNER JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append(".sys.database_principals dp "
                         + " ON p.grantee_principal_id = dp.principal_id "
                        + "LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append(".sys.database_principals grantor "
                         + "ON p.grantor_principal_id = grantor.principal_id "
                         + "INNER JOIN ");
                 sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                 // The inner join on the grantor excludes permissions granted by application
                 // roles. It also drops rows that have no grantor principal in this database.
                 sqlBuilder.append( ".sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE'"
                         + " LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append( ".sys.all_objects ao ON p.major_id = ao.object_id"
                        + " WHERE dp.principal_id =");
                sqlBuilder.append("?");
                sqlBuilder.append(" ORDER BY object_name  "); 
                
                 queryDBUserPerm = sqlBuilder.toString();

                stmtUserPerm = getStatement(con, queryDBUserPerm);
                dbid = perms.getStringAttribute("database_id");
                stmtUserPerm.setString(1, dbid);
                stmtUserPerm.setString(2, perms.getStringAttribute("principal_id"));
                listOfInputParamtersComma.append(dbid).append(" ]");

                // The database's fixed-role permissions are added to permsList before the explicit
                // permission rows are read.
                getDbFixedRolePerms(con, perms, permsList);
            }
            rsUserPerm = processExecuteQueryStmt(stmtUserPerm, queryDBUserPerm, true, listOfInputParamtersComma.toString());

            while (rsUserPerm.next()) {

                String objectname = rsUserPerm.getString("object_name");
                String objectdesc = rsUserPerm.getString("object_desc");
                String permissionname = rsUserPerm.getString("permission_name");
                String permissionstatedesc = rsUserPerm.getString("permission_state_desc");
                String classdesc = rsUserPerm.getString("class_desc");
                String grantor = rsUserPerm.getString("grantor");
                String securable = rsUserPerm.getString("securable");

                // Builds a display name from the class of each row. OBJECT_OR_COLUMN gives
                // "[schema].[name]"; ASSEMBLY and the key classes give "CLASS.[name]"; principal
                // classes give "securable.[name]", for example "DATABASE ROLE.[r1]". Any other
                // class gives "CLASS.[name]", using ser_object_name when object_name is empty.
                if (!Util.isNullOrEmpty(classdesc)) {
                    if (!(classdesc.equals("SERVER_PRINCIPAL") || classdesc.equals("DATABASE_PRINCIPAL"))) {
                        if (classdesc.equals("OBJECT_OR_COLUMN")) {
                            objectname = "[" + rsUserPerm.getString("fun_object_schema") + "].[" + rsUserPerm.getString("fun_object_name") + "]";
                        } else if (classdesc.equals("ASSEMBLY")) {
                            objectname = classdesc + ".[" + rsUserPerm.getString("assembly_name") + "]";
                        } else if (classdesc.equals("SYMMETRIC KEY")) {
                            objectname = classdesc + ".[" + rsUserPerm.getString("symmetric_key") + "]";
                        } else if (classdesc.equals("ASYMMETRIC KEY")) {
                            objectname = classdesc + ".[" + rsUserPerm.getString("asymmetric_key") + "]";
                        } else {
                            if (Util.isNullOrEmpty(objectname)) {
                                objectname = rsUserPerm.getString("ser_object_name");
                            }
                            objectname = classdesc + ".[" + objectname + "]";
                        }
                    } else {
                        objectname = securable + ".[" + objectname + "]";
                    }
                }
                // DATABASE and SERVER permissions have no single named object, so the bare class
                // name replaces whatever was built above.
                if ("DATABASE".equals(classdesc) || "SERVER".equals(classdesc)) {
                    objectname = classdesc;
                }
                // Rows without an object name are skipped. The object type in parentheses is
                // included only when object_desc is present, giving "name (type): STATE
                // PERMISSION: GRANTOR: grantor". setDirectPermission relies on this format.
                if (null != objectname) {
                    if (null == objectdesc) {
                        permsList.add(objectname + ": " + permissionstatedesc + " " + permissionname + ": GRANTOR: " + grantor);
                    } else {
                        permsList.add(objectname + " (" + objectdesc + "): " + permissionstatedesc + " " + permissionname + ": GRANTOR: " + grantor);
                    }
                }
            }
            // The attribute is written only when something was found, so a principal with no
            // permissions keeps no directPermissions attribute.
            if (!permsList.isEmpty()) {
                perms.put("directPermissions", permsList);
            }

        } catch (SQLException ex) {
            if (_log.isErrorEnabled()) {
                _log.error("Unable to get permissions " + ex.getMessage());
            }
            // A SQLException is reported as a ConnectorException carrying only the message text.
            // The finally block closes the statement and the result in both outcomes.
            throw new ConnectorException("Unable to get permissions " + ex.getMessage());
        } finally {
            JDBCUtil.closeStatement(stmtUserPerm);
            JDBCUtil.closeResult(rsUserPerm);
        }
    }

    /**
     * Lists role memberships for the principal and converts each role name into a native group
     * identity through getNativeIdentityForGroup. Server-level rows pass their role type_desc;
     * database rows pass a null type.
     */
    private List<String> getRoles(Connection con, ResourceObject obj) throws ConnectorException {
        List<String> roleList = new ArrayList<String>();
        String sql = null;
        String typedesc = null;
        String principal_id = obj.getStringAttribute("principal_id");
        String database = obj.getStringAttribute("database_name");

        if (database.equals(obj.getStringAttribute("server_name"))) {
            sql = "SELECT rmRoles.role_principal_id, dp1Roles.name AS role_name, rmRoles.member_principal_id, dp1Roles.type_desc, dp2Roles.name AS member_principal_name FROM (sys.server_role_members rmRoles LEFT JOIN sys.server_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN sys.server_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id  WHERE member_principal_id = ? ORDER BY role_name ";
        } else {
            // A database query is built only when isIncludedDatabase accepts the database; its
            // roles exclude application roles.
            if (isIncludedDatabase(database)) {
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(" SELECT rmRoles.role_principal_id,dp1Roles.name AS role_name, rmRoles.member_principal_id, dp2Roles.name AS member_principal_name FROM (");
                sqlBuilder.append(Util.quoteNameSQLObject(database));
                sqlBuilder.append(".sys.database_role_members rmRoles LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(database));
                sqlBuilder.append(".sys.database_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(database));
                sqlBuilder.append(".sys.database_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id WHERE  member_principal_id = ? AND dp1Roles.type_desc <> 'APPLICATION_ROLE' ORDER BY role_name");
                sql = sqlBuilder.toString();
            }
        }
        
        PreparedStatement statement = null;
        ResultSet result = null;

        try {
            statement = getStatement(con, sql);
            statement.setString(1, principal_id);
            String arg = "[ " + principal_id + " ]";
            result = processExecuteQueryStmt(statement, sql, true, arg);

            while (result.next()) {
                String rolename = result.getString("role_name");
                // Only the server-level query selects type_desc, so reading it for database rows
                // would fail. typedesc therefore stays null for database roles.
                if (database.equals(obj.getStringAttribute("server_name"))) {
                    typedesc = result.getString("type_desc");
                }
                roleList.add(getNativeIdentityForGroup(rolename, database, typedesc));
            }
            // As with permissions, the roles attribute is set only when at least one role exists.
            // The same list is still returned, even when it is empty.
            if (!roleList.isEmpty()) {
                obj.put("roles", roleList);
            }
            
        } catch (SQLException ex) {
            if (_log.isErrorEnabled()) {
                _log.error("Unable to get roles  " + ex);
            }
            throw new ConnectorException("Unable to get roles " + ex.getMessage());
        } finally {
            JDBCUtil.closeResult(result);
            JDBCUtil.closeStatement(statement);
        }

        return roleList;
    }

	/**
	 * With appending on, "jdoe" and "SRV1" give "jdoe@SRV1"; with it off, only "jdoe" is returned
	 * and the built string is discarded.
	 */
	private String getNativeIdentityForAccount(String accountName,
			String serverOrDBName) {
		String nativeIdentity = new String(accountName + "@" + serverOrDBName);
		if (_appendHostName) {
			return nativeIdentity;
		} 
		return accountName;
	}

	/**
	 * Unlike accounts, a role keeps its suffix even when appending is off unless typedesc is
	 * SERVER_ROLE (case ignored): ("db_owner", "SALES", "DATABASE_ROLE") gives "db_owner@SALES"
	 * either way, while ("sysadmin", "SRV1", "server_role") gives "sysadmin" with appending off.
	 */
	private String getNativeIdentityForGroup(String roleName,
			String serverOrDBName, String typedesc) {
		StringBuilder nativeIdentity = new StringBuilder(roleName);
		nativeIdentity.append("@");
		nativeIdentity.append(serverOrDBName);
		if (_appendHostName) {
			return nativeIdentity.toString();
		} 
		// The empty check comes first so a null typedesc never reaches equalsIgnoreCase.
		if (Util.isNotNullOrEmpty(typedesc) && typedesc.equalsIgnoreCase("SERVER_ROLE")) {
			return roleName;
		} 
		return nativeIdentity.toString();				
	}

	/**
	 * Helper for getting database role perms.
	 * 
	 * @param connection
	 *            The Connection.
	 * @param roleObject
	 *            The Role object.
	 * @param perms
	 *            List of permissions.
	 */
	private void getDbFixedRolePerms(Connection connection,
			ResourceObject roleObject, ArrayList<String> perms)
			throws ConnectorException {
		PreparedStatement fixedRoles = null;
		PreparedStatement rolePerm = null;
		ResultSet fRoles = null;
		ResultSet rolePerms = null;
		try {

			// sp_helpdbfixedrole lists the fixed database roles; the statement is first executed
			// as a boolean call, and its rows are read only when that call reports success.
			fixedRoles = getStatement(connection,
					"exec sp_helpdbfixedrole");
			boolean success = processExecuteBooleanStmt(fixedRoles,
					"exec sp_helpdbfixedrole", "[NO ARGUMENT]");

			if (success) {
				fRoles = executeStatement(fixedRoles, true);

				while (fRoles.next()) {
					String dbFixedRole = fRoles.getString("DbFixedRole");

					// The match is exact and case-sensitive against the role object's "name"
					// attribute, so only that role's row leads to a permission lookup.
					if (dbFixedRole.equals(roleObject
							.getStringAttribute("name"))) {

						JDBCUtil.closeStatement(rolePerm);
						rolePerm = getStatement(connection,
								"exec sp_dbfixedrolepermission ?");
						rolePerm.setString(1, dbFixedRole);
						success = rolePerm.execute();
						if (success) {
							StringBuilder arg = new StringBuilder(" [ ");
							arg.append(dbFixedRole);
							arg.append(" ]");
							rolePerms = processExecuteQueryStmt(rolePerm,
									"exec sp_dbfixedrolepermission ?", true,
									arg.toString());

							while (rolePerms.next()) {
								String permName = rolePerms
										.getString("Permission");
								// Each permission is stored as "DATABASE: " + name + ":  ",
								// keeping the trailing colon and two spaces that the server
								// helpers also use.
								perms.add("DATABASE: " + permName + ":  ");
							}
							rolePerms.close();
							rolePerms = null;
						}
					}
				}
				fRoles.close();
				fRoles = null;
			}
		} catch (SQLException ex) {
			if (_log.isErrorEnabled()) {
				_log.error("Unable to retrieve Fixed roles  " + ex);
			}
			throw new ConnectorException(
					"Unable to retrieve fixed roles " + ex.getMessage());
		} finally {
			JDBCUtil.closeResult(rolePerms);
			JDBCUtil.closeResult(fRoles);
			JDBCUtil.closeStatement(rolePerm);
			JDBCUtil.closeStatement(fixedRoles);
		}
	}

	
    /**
     * Method to fetch server properties such as computer name, instance name, edition, etc.
     */
    private void fetchServerProperties(Connection connection) {
        // The application name is used only in the error message below.
        String appName = getApplication().getName();
        PreparedStatement fetchServerPropertiesStatement = null;
        try {
            // Query to fetch server properties
            String fetchServerPropertiesQuery = "SELECT\n" +
                    " SERVERPROPERTY('MachineName') AS ComputerName,\n" +
                    " SERVERPROPERTY('ServerName') AS InstanceName,\n" +
                    " SERVERPROPERTY('Edition') AS Edition,\n" +
                    " SERVERPROPERTY('EngineEdition') AS EngineEditionNumber,\n" +
                    " SERVERPROPERTY('ProductVersion') AS ProductVersion,\n" +
                    " SERVERPROPERTY('ProductLevel') AS ProductLevel";
            if (_log.isDebugEnabled()) {
                _log.debug("fetchServerPropertiesQuery " + fetchServerPropertiesQuery);
            }

            fetchServerPropertiesStatement = getStatement(connection, fetchServerPropertiesQuery);
            // Only the first row is read; each of the six values is stored under its column alias,
            // and getString yields null for a property the server reports as NULL.
            try (ResultSet serverPropsResultSet = processExecuteQueryStmt(fetchServerPropertiesStatement,
                    fetchServerPropertiesQuery, true, "[NO ARGUMENT]")) {
                if (serverPropsResultSet.next()) {
                    serverPropertiesMap.put("ComputerName", serverPropsResultSet.getString("ComputerName"));
                    serverPropertiesMap.put("InstanceName", serverPropsResultSet.getString("InstanceName"));
                    serverPropertiesMap.put("Edition", serverPropsResultSet.getString("Edition"));
                    serverPropertiesMap.put("EngineEditionNumber", serverPropsResultSet.getString("EngineEditionNumber"));
                    serverPropertiesMap.put("ProductVersion", serverPropsResultSet.getString("ProductVersion"));
                    serverPropertiesMap.put("ProductLevel", serverPropsResultSet.getString("ProductLevel"));
                }
            }

        } catch (Exception e) {
            _log.error("Error while fetching server properties for application: " + appName + ", using " +
                    "MSSQLServerConnectorV2", e);
            e.printStackTrace();
        } finally {
            // The result set is closed by try-with-resources; the statement is closed here on
            // every path.
            JDBCUtil.closeStatement(fetchServerPropertiesStatement);
        }
    }

	/**
	 * Helper for getting the server role perms.
	 * 
	 * @param connection
	 *            The Connection.
	 * @param roleObject
	 *            The Role object.
	 * @param perms
	 *            List of permissions.
	 */
	private void getServerFixedRolePerms(Connection connection,
			ResourceObject roleObject, ArrayList<String> perms)
			throws ConnectorException {

		PreparedStatement fixedRolesStmt = null;
		PreparedStatement rolePermStmt = null;

		try {
			// sp_helpsrvrole lists the fixed server roles in its ServerRole column; as with
			// database roles, rows are read only after a successful boolean execution.
			fixedRolesStmt = getStatement(connection,
					"exec sp_helpsrvrole");
			boolean success = processExecuteBooleanStmt(fixedRolesStmt,
					"exec sp_helpsrvrole", "[NO ARGUMENT]");

			if (success) {
				ResultSet fRoles = processExecuteQueryStmt(fixedRolesStmt,
						"exec sp_helpsrvrole", true, "[NO ARGUMENT]");

				String roleName = roleObject.getStringAttribute("name");
				// The permission statement is prepared once and rebound with each matching role
				// name inside the loop.
				rolePermStmt = getStatement(connection,
						"exec sp_srvrolepermission ?");

				while (fRoles.next()) {
					String dbFixedRole = fRoles.getString("ServerRole");

					if (dbFixedRole.equals(roleName)) {
						rolePermStmt.setString(1, dbFixedRole);

						StringBuilder arg = new StringBuilder(" [ ");
						arg.append(dbFixedRole);
						arg.append(" ]");

						success = processExecuteBooleanStmt(rolePermStmt,
								"exec sp_srvrolepermission ?", arg.toString());

						if (success) {
							ResultSet rolePermsRes = processExecuteQueryStmt(
									rolePermStmt,
									"exec sp_srvrolepermission ?", true,
									arg.toString());
							while (rolePermsRes.next()) {
								String permName = rolePermsRes
										.getString("Permission");
								// Server permissions use the "SERVER: " prefix, so a list filled
								// by both helpers can tell the two scopes apart.
								perms.add("SERVER: " + permName + ":  ");
							}
							JDBCUtil.closeResult(rolePermsRes);
							rolePermsRes = null;
						}
					}
				}
				JDBCUtil.closeStatement(rolePermStmt);
				rolePermStmt = null;
				JDBCUtil.closeResult(fRoles);
				fRoles = null;
			}

		}

		catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("\nException occured in getting ServerFixedRole Permission ",e);
			}
			JDBCUtil.closeStatement(fixedRolesStmt);
			fixedRolesStmt = null;
		} finally {
			JDBCUtil.closeStatement(fixedRolesStmt);
		}
	}

	
	/**
	 * Gets the same permissions as getServerFixedRolePerms but runs the permission procedure once
	 * for all roles, caching the rows in allFixedServerRolePermissions and answering later matches
	 * from the map.
	 */
	private void getServerFixedRolePermsForManagedInstance(Connection connection,
			ResourceObject roleObject, ArrayList<String> perms)
					throws ConnectorException {

		PreparedStatement fixedRolesStmt = null;
		PreparedStatement rolePermStmt = null;
		ResultSet fRoles = null;

		try {
			fRoles = processExecuteQueryStmt(fixedRolesStmt, "exec sp_helpsrvrole", true,
					"[NO ARGUMENT]");

			String roleName = roleObject.getStringAttribute("name");

			// Called without a role argument, so the procedure returns permission rows for every
			// fixed server role, each with its ServerRole column.
			rolePermStmt = getStatement(connection, "exec sp_srvrolepermission ");

			while (fRoles.next()) {
				String dbFixedRole = fRoles.getString("ServerRole");

				if (dbFixedRole.equals(roleName)) {

					StringBuilder arg = new StringBuilder(" [ ");
					arg.append(dbFixedRole);
					arg.append(" ]");

					// Fill the cache of all fixed server role permissions when it is still empty.
					if(Util.isEmpty(allFixedServerRolePermissions)) {
						try(ResultSet rolePermsRes = processExecuteQueryStmt(rolePermStmt,
								"exec sp_srvrolepermission ", true, arg.toString())) {
							while (rolePermsRes.next()) {
								String tempServerRole = rolePermsRes.getString("ServerRole");
								String permName = rolePermsRes.getString("Permission");
								// getOrDefault followed by put adds to an existing list or starts
								// a new one: rows (sysadmin, A) and (sysadmin, B) give sysadmin ->
								// [A, B].
								List<String> permissionsList = allFixedServerRolePermissions.getOrDefault(tempServerRole
										,new ArrayList<>());
								permissionsList.add(permName);
								allFixedServerRolePermissions.put(tempServerRole, permissionsList);
							}
						}
						// If the call gave no rows, the map stays empty and the next matching role
						// triggers the query again.
						if(allFixedServerRolePermissions.size() == 0) {
							_log.error("Map to hold all fixed server roles is empty. Please check logs. ");
						}
					}

					// A role that is missing from the cache, or that maps to an empty list, adds
					// nothing to perms.
					if(!Util.isEmpty(allFixedServerRolePermissions) && allFixedServerRolePermissions.containsKey(dbFixedRole)) {
						List<String> permissionsList = allFixedServerRolePermissions.get(dbFixedRole);
						if(!Util.isEmpty(permissionsList)) {
							for(String permName : permissionsList) {
								perms.add("SERVER: " + permName + ":  ");
							}
						}
					}
				}
			}
		}

		catch (Exception e) {
			// Errors are logged and not rethrown; the finally block still releases the statements
			// and the result set.
			if (_log.isErrorEnabled()) {
				_log.error("\nMSSQLServerConnector@getServerFixedRolePermsForManagedInstance Exception occured in getting ServerFixedRole Permission ", e);
			}
		} finally {
			// Release the statements and the result set in every case.
			JDBCUtil.closeStatement(fixedRolesStmt);
			JDBCUtil.closeStatement(rolePermStmt);
			JDBCUtil.closeResult(fRoles);
		}
	}

	
	@Override
	public ProvisioningResult provision(ProvisioningPlan plan)
			throws GeneralException {	
		// The overall result starts as "committed"; per-request failures are recorded on it as
		// errors.
		ProvisioningResult result = new ProvisioningResult();
		result.setStatus("committed");
		// loop through each object for now,
		if (_log.isDebugEnabled()) {
			_log.debug("Start provisioning");
		}
		if (plan != null) {
			try {
				if (_log.isDebugEnabled()) {
					_log.debug("Provisioning plan: ");
					_log.debug(getLoggingPlan(plan).toXml());
				}
				List<ProvisioningPlan.AbstractRequest> requests = plan.getAllRequests();
				if (Util.size(requests) > 0) {
					ProvisioningResult accountresult = null;
					for (ProvisioningPlan.AbstractRequest req : requests) {
						String objectType = null;
						objectType = req.getType();
						// A request with no type is treated as an account when its schema is
						// chosen and its object is read back.
						if (objectType == null) {
							objectType = "account";
						}
						
						accountresult = new ProvisioningResult();
						try {
							// Sets the identity used in log context for this request before any
							// work starts.
							LoggerUtil.setNativeIdentity(req.getNativeIdentity());
							//We call this method here so that a new connection is created per iteration.
							//Close will also be done at the end of each iteration
							initializeData();
                            if (req.isAccountRequest()) {
                                LoggerUtil.setObjectType("account");
                                handleAccountRequest((ProvisioningPlan.AccountRequest) req);
                            } else if (req.isGroupRequest()) {
                                LoggerUtil.setObjectType("group");
                                handleGroupRequest((ProvisioningPlan.ObjectRequest) req);
                            }
							accountresult.setStatus("committed");
							
                            // Delete requests skip the read-back because the object no longer
                            // exists; other requests fetch the current object on this request's
                            // connection before the finally block closes it.
                            if (!req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
								accountresult.setObject(getObjectInternal(objectType,
										req.getNativeIdentity(), null,
										_connection, getSchema(objectType)));
							}
						} 
						 catch (Exception e) {
							 if (_log.isErrorEnabled()) {
									_log.error("\nException occured in handling Object Request. ", e);
									}
							String strActualError = e.getMessage();
							result.addError(strActualError);
							shouldRetry(e, null, result);
							accountresult.addError(strActualError);
							req.setResult(accountresult);
							accountresult.setStatus("failed");
							continue;
						}
						finally {
							closeConnection(_connection);
						}
						// Reached only when the request succeeded, so it receives its own
						// committed result holding any object that was read back.
						req.setResult(accountresult);
					}
					if (_log.isDebugEnabled()) {
						_log.debug("Provisioning Plan: ");
						_log.debug(getLoggingPlan(plan).toXml());
					}
				}
				
			} catch (Exception e) {
				 if (_log.isErrorEnabled()) {
						_log.error("\nException occured in handling Object Request. ", e);
					}
				result.addError(e.getMessage());
				result.setStatus("failed");
				throw new GeneralException(e);
			}
			finally {
				closeConnection(_connection);
			}
			if (_log.isDebugEnabled()) {
				_log.debug("Provisioning completed.");
			}
		}
		if (_log.isDebugEnabled()) {
			_log.debug("provision complete : ");
			_log.debug(getLoggingPlan(plan).toXml());
		}
		// With a null plan no work is done and the result is still "committed".
		return result;
	}

	
	private void initializeData() throws ConnectorException,
			GeneralException {
		// The connection is always opened with the account schema, whatever the request type.
		_connection = getConnection(getSchema("account"), null);

        // Resolve the server and check database access before the connection is used.
        getServer(_connection);
        checkDatabaseAccess(_connection);
        // Server properties are read only while the map is empty, so after a successful read later
        // requests skip the query.
        if(Util.isEmpty(serverPropertiesMap)) {
            fetchServerProperties(_connection);
        }
	}
	
	private boolean handleGroupDeleteRequest(ProvisioningPlan.ObjectRequest groupRequests)
			throws ConnectorException {
		// When the built delete SQL is empty, nothing is executed and false is returned; otherwise
		// the outcome of executeDDLQuery is returned.
		String deleteGroupSql = getDeleteGroupQuery(groupRequests);
		boolean deleted = false;
		deleted = (!Util.isNothing(deleteGroupSql))
				? executeDDLQuery(deleteGroupSql)
				: false;
		return deleted;
	}

    /**
     * Build the query that drops a database role.
     *
     * @param groupRequest
     * @return String
     * @throws ConnectorException -
     */
    @ConnectorTracingAnnotation
    private String getDeleteGroupQuery(ProvisioningPlan.ObjectRequest groupRequest) throws ConnectorException {

        // A malformed identity makes the split throw, and that exception propagates unchanged
        // here, unlike the create path, which rewraps it.
        Map<String, String> delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        String suffixName = delimitedMap.get("server_name");
        String delQuery = null;
        // Three outcomes: a server part matching serverName is refused as a server role; a server
        // part in the privileged set builds the DROP ROLE; anything else, including an empty
        // server part, is invalid data.
        if (Util.isNotNullOrEmpty(suffixName) && serverName.equalsIgnoreCase(suffixName)) {
            // Server roles are not handled here.
            throw new ConnectorException(new Message("con_MSSQL_create_server_role").getLocalizedMessage());
        } else if (Util.isNotNullOrEmpty(suffixName) && _priviledgedDBList.contains(suffixName)) {

            String groupName = delimitedMap.get("user_name");
            if (Util.isNotNullOrEmpty(groupName)) {
                // switch to the role's database
                useDatabase(suffixName, _connection);

                StringBuilder deleteGroupQuery = new StringBuilder();

                // The role name is quoted as an identifier. The statement carries no database
                // name, so it relies on the useDatabase call just made.
                deleteGroupQuery.append("DROP ROLE ").append(Util.quoteNameSQLObject(groupName));

                delQuery = deleteGroupQuery.toString();
            } else {
                throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
            }
        } else {
            throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
        }
        return delQuery;
    }

    /**
     * Handle create group request.
     *
     * @param groupRequests
     * @return boolean
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private boolean handleGroupCreateRequest(ProvisioningPlan.ObjectRequest groupRequests)
            throws ConnectorException {
        boolean status = false;
        // Returns false without touching the database when no query is built, which happens for
        // any type_desc other than DATABASE_ROLE. Otherwise it returns executeDDLQuery's result.
        String createGroupSql = getCreateGroupQuery(groupRequests);
        if (!Util.isNothing(createGroupSql)) {
            status = executeDDLQuery(createGroupSql);
        }
        return status;
    }

    /**
     * Get Group creation query.
     *
     * @param groupRequest
     * @return String
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private String getCreateGroupQuery(ProvisioningPlan.ObjectRequest groupRequest) throws ConnectorException {

        Map<String, String> delimitedMap = null;
        try {
            // The original split failure is replaced by a message that names the identity as
            // lacking a delimiter.
            delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        } catch (ConnectorException e) {
            // if it has invalid delimited String then its incorrect data.
            throw new ConnectorException(new Message("con_MSSQL_create_group_without_delimiter",
                    groupRequest.getNativeIdentity()).getLocalizedMessage());
        }
        String suffixName = delimitedMap.get("server_name");
        String createGroupQuery = null;
        String typeDesc = null;
        // equalsIgnoreCase returns false for a null suffix, so a missing server part falls through
        // to the next check, which reports it.
        if (serverName.equalsIgnoreCase(suffixName)) {
            // Its creating action of role for server.
            throw new ConnectorException(new Message("con_MSSQL_create_server_role").getLocalizedMessage());
        }
        if (Util.isNullOrEmpty(suffixName)) {
            throw new ConnectorException(new Message("con_MSSQL_create_group_without_delimiter",
                    groupRequest.getNativeIdentity()).getLocalizedMessage());
        }
        // The not-empty test always holds after the check above, so membership in the privileged
        // set is what decides.
        if (Util.isNotNullOrEmpty(suffixName) && _priviledgedDBList.contains(suffixName)) {
            // The role type comes only from a type_desc attribute request. Without one, typeDesc
            // stays null and the request is rejected below as invalid data.
            ProvisioningPlan.AttributeRequest typeDescAttrReq = groupRequest.getAttributeRequest("type_desc");
            if (null != typeDescAttrReq) {
                typeDesc = Util.otos(typeDescAttrReq.getValue());
            }

            String groupName = delimitedMap.get("user_name");
            if (Util.isNotNullOrEmpty(groupName) && Util.isNotNullOrEmpty(typeDesc)) {

                // Any other type_desc passes validation but builds nothing, so null is returned.
                // Trace: server part Sales in the privileged set, user part auditors, type_desc
                // DATABASE_ROLE gives a switch to Sales and CREATE ROLE with auditors quoted.
                if (typeDesc.equalsIgnoreCase("DATABASE_ROLE")) {
                    // use database name
                    useDatabase(suffixName, _connection);

                    StringBuilder groupQuery = new StringBuilder();
                    groupQuery.append("CREATE ROLE ").append(Util.quoteNameSQLObject(groupName));
                    createGroupQuery = groupQuery.toString();

                    setMaskedSQL(createGroupQuery);

                    if (_log.isDebugEnabled()) {
                        _log.debug("The query to create database role is -" + createGroupQuery);
                    }
                }
            } else {
                throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
            }
        } else {
            throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
        }
        return createGroupQuery;
    }

    /**
     * Handle group request.
     *
     * @param groupReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleGroupRequest(ProvisioningPlan.ObjectRequest groupReq) throws ConnectorException {

        // A null request throws rather than being skipped.
        if (groupReq != null) {
            try {
                ProvisioningPlan.ObjectOperation operation = groupReq.getOp();

                if (operation != null) {
                    // The operation is handed to LoggerUtil before dispatch. A null operation
                    // skips both, and the method returns without error.
                    LoggerUtil.setOperation(operation.toString());
                    switch (operation) {
                        case Create:
                            handleGroupCreateRequest(groupReq);
                            break;
                        case Delete:
                            handleGroupDeleteRequest(groupReq);
                            break;
                        case Modify:
                            handleModifyGroupPermissions(groupReq);
                            break;
                        // Unsupported operations are only logged at debug level and are not
                        // reported as failures.
                        default:
                            if (_log.isDebugEnabled()) {
                                _log.debug("Unsupported operation " + operation);
                            }
                    }
                }
            } catch (ConnectorException e) {
                // ConnectorExceptions are logged and rethrown unchanged so their localized
                // messages reach the caller. Any other exception is wrapped with a generic message
                // and the cause.
                if (_log.isErrorEnabled()) {
                    _log.error("ConnectorException occured while processing group request.", e);
                }
                throw e;
            } catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occured while processing group request.", e);
                }
                throw new ConnectorException("Unable to process group provisioning request. ", e);
            }
        } else {
            throw new ConnectorException("Group Request is null.");
        }
    }

    /**
     * Handle account request.
     *
     * @param accntReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException {

        if (accntReq != null) {
            try {

                ProvisioningPlan.ObjectOperation operation = accntReq.getOp();

                if (operation != null) {
                    LoggerUtil.setOperation(operation.toString());
                    switch (operation) {
                        case Create:
                            handleAccountCreateRequest(accntReq);
                            // Group assignments are tried only after the create step returns, so a
                            // failed create throws before any assignment is attempted.
                            handleGroupAssignments(accntReq);

                            break;
                        case Delete:
                            handleAccountDeleteRequest(accntReq);
                            break;
                        case Modify:
                            handleModifyAccountRequest(accntReq);
                            break;
                        case Enable:
                            // Enable and Disable first run the whole modify chain, so attribute,
                            // role and permission changes carried by the request are applied
                            // before the account state changes.
                            handleModifyAccountRequest(accntReq);
                            handleEnableAccountRequest(accntReq);
                            break;
                        case Disable:
                            handleModifyAccountRequest(accntReq);
                            handleDisableAccountRequest(accntReq);
                            break;
                        default:
                            if (_log.isDebugEnabled()) {
                                _log.debug("Unsupported operation " + operation);
                            }
                    }
                }
            } catch (ConnectorException e) {
                // ConnectorExceptions pass through here unlogged. Other exceptions are logged and
                // wrapped, with the original as cause.
                throw e;
            } catch (Exception ex) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occured while processing account request.", ex);
                }
                throw new ConnectorException(ex);
            }
        } else {
            throw new ConnectorException("Account Request is null.");
        }
    }

    /**
     * Enable the user account
     *  @param accntReq
     *
     */
    @ConnectorTracingAnnotation
    private void handleEnableAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException {
        Map<String, String> delimitedMap = splitDelimitedString(accntReq.getNativeIdentity());
        String userName = delimitedMap.get("user_name");
        String nameOfServer = delimitedMap.get("server_name");

        // With host-name appending off, the login is always enabled whatever the server part.
        // Otherwise, a server part equal to serverName enables the login, and one in _dbNameList
        // fails as a database user. Any other value, including null, is silently left alone.
        if (serverName.equalsIgnoreCase(nameOfServer) || (!_appendHostName)) {
            enableAccount(userName);
        } else if (Util.isNotNullOrEmpty(nameOfServer) && _dbNameList.contains(nameOfServer)) {
            throw new ConnectorException("Enable functionality is not supported for "
                    + "the database user '" + userName + "'.");
        }
    }

    /**
     * disable the user account
     *
     * @param accntReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleDisableAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException {
        Map<String, String> delimitedMap = splitDelimitedString(accntReq.getNativeIdentity());
        String userName = delimitedMap.get("user_name");
        String nameOfServer = delimitedMap.get("server_name");

        // Same three cases as the enable branch, calling disableAccount for server logins.
        if (serverName.equalsIgnoreCase(nameOfServer) || (!_appendHostName)) {
            disableAccount(userName);
        } else if (Util.isNotNullOrEmpty(nameOfServer) && _dbNameList.contains(nameOfServer)) {
            throw new ConnectorException("Disable functionality is not supported for "
                    + "the database user '" + userName + "'.");
        }
    }


    /**
     * Handles Modify Account requests.
     *
     * @param accountReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleModifyAccountRequest(ProvisioningPlan.AccountRequest accountReq)
            throws ConnectorException, SQLException, GeneralException {

        // The password step runs first. Because it throws for a non-matching identity when host
        // names are appended, none of the later steps run for such an identity.
        // handleCreateDBusersRequest runs before handleGroupAssignments, and the database-user
        // cleanup runs after it, so that cleanup reads roles as they stand once assignments are
        // done.
        alterLoginPassword(accountReq);
        handleCreateDBusersRequest(accountReq);
        handleGroupAssignments(accountReq);
        deleteDatabaseUserUponRoleRevocation(accountReq);
        handleModifyAccountPermissions(accountReq);


    }

    /**
     * Handle Modify Account Permissions
     *
     * @param accountReq
     * @throws ConnectorException
     * @throws GeneralException
     */
    @ConnectorTracingAnnotation
    private void handleModifyAccountPermissions(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, GeneralException {
        // Each permission request is applied with the account's full native identity, not its
        // split user name.
        List<ProvisioningPlan.PermissionRequest> permissionReqs = accountReq.getPermissionRequests();
        for (ProvisioningPlan.PermissionRequest permsRequest : Util.iterate(permissionReqs)) {
            modifyAccountPermissions(permsRequest, accountReq.getNativeIdentity());
        }
    }

    /**
     * Alter user's Login password information.
     *
     * @param  accountRequest
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private boolean alterLoginPassword(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException {

        boolean status = false;
        String  alterLoginPasswordQuery = getQueryForAlteringLoginPasswd(accountRequest);
        // Returns false with no DDL run when no query is built, that is, when the request lacks a
        // password or a user part.
        if (!Util.isNothing(alterLoginPasswordQuery)) {
            status = executeDDLQuery(alterLoginPasswordQuery);
        }
        return status;
    }


    /**
     * Get alter query for updating user's information.
     *
     * @param accountRequest - Update user request
     * @return String
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private String getQueryForAlteringLoginPasswd(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException {
        Map<String, String> delimitedMap = splitDelimitedString(accountRequest.getNativeIdentity());
        String userName = delimitedMap.get("user_name");
        String nameOfServer = delimitedMap.get("server_name");
        String alterLoginPasswordQuery = null;
        String password = null;


        // The server check comes before the password lookup, so with appending on, a non-matching
        // identity throws even when no password change is requested.
        if (!serverName.equalsIgnoreCase(nameOfServer) && _appendHostName) {
            // passwords can only be changed for server logins
            throw new ConnectorException(new Message("con_MSSQL_create_user_with_invalid_server").getLocalizedMessage());
        }

        ProvisioningPlan.AttributeRequest passwordAttrReq = accountRequest.getAttributeRequest("password");
        if (null != passwordAttrReq) {
            password = Util.otos(passwordAttrReq.getValue());
        }

        if (Util.isNotNullOrEmpty(userName) && Util.isNotNullOrEmpty(password)) {
            StringBuilder sqlBuilder = new StringBuilder();
            // The login name is quoted as an identifier, while the password is passed through
            // quoteSQLPassword and wrapped in single quotes.
            sqlBuilder.append("ALTER LOGIN ").append(Util.quoteNameSQLObject(userName))
                    .append(" WITH PASSWORD ='").append(Util.quoteSQLPassword(password)).append("'");

            alterLoginPasswordQuery = sqlBuilder.toString();
            // mask the password as it appears in the query, i.e. after quoting
            String maskedAlterQuery = alterLoginPasswordQuery.replace(Util.quoteSQLPassword(password), "********");
            // Only the masked form goes to setMaskedSQL and the debug log; the unmasked statement
            // is returned for execution.
            setMaskedSQL(maskedAlterQuery);

            if (_log.isDebugEnabled()) {
                _log.debug("Update Password query is: " + maskedAlterQuery);
            }
        }

        return alterLoginPasswordQuery;
    }

    /**
     * This function identifies the roles requested for removal from user and delete the correspondent database user upon roles revocation.
     * However, database user will only get deleted, if it doesn't hold any other roles.
     *
     *
     * @param accountReq - Account request
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void deleteDatabaseUserUponRoleRevocation(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException {
        if (_log.isDebugEnabled()) {
            _log.debug("Entering deleteDatabaseUserUponRoleRevocation: ");
        }
        // The login name comes from the account identity. Each role removed below is checked
        // against the database user mapped to that login.
        String serverLoginName = splitDelimitedString(accountReq.getNativeIdentity()).get("user_name");
        for (ProvisioningPlan.AttributeRequest attrRequest : Util.iterate(accountReq.getAttributeRequests("roles"))) {
            ProvisioningPlan.Operation opName = attrRequest.getOperation();
            // Only Remove operations on the roles attribute are considered; other operations are
            // ignored.
            if (null != opName && opName.equals(ProvisioningPlan.Operation.Remove)) {
                for (String roleName : Util.iterate(Util.otol(attrRequest.getValue()))) {
                    if (Util.isNotNullOrEmpty(roleName)) {
                        // A role identity carries its database in the server part. Server roles,
                        // whose part equals serverName, and empty parts are skipped.
                        String dbName = splitDelimitedString(roleName).get("server_name");
                        if (Util.isNotNullOrEmpty(dbName) && !serverName.equalsIgnoreCase(dbName)) {
                            if (isIncludedDatabase(dbName)) {
                                // An existing result is reused so warnings add to it. A new one is
                                // created when absent, but it is attached only once a delete is
                                // attempted.
                                ProvisioningResult provResult = attrRequest.getResult();
                                if (null == provResult) {
                                    provResult = new ProvisioningResult();
                                }
                                // If no database user name is found for the login in that
                                // database, only a debug message is written.
                                String dbUserName = getDBUserName(serverLoginName, dbName);
                                if (Util.isNotNullOrEmpty(dbUserName)) {
                                    // The user is read with the account schema so its current
                                    // roles can be checked. Example: login bob losing his last
                                    // Sales role is found with no roles, deleted, and a success
                                    // warning is added. If bob still holds another Sales role, the
                                    // user is kept and nothing is recorded.
                                    ResourceObject dbUserRO = getSingleDatabaseUser(dbUserName, dbName, _connection, getSchema("account"));
                                    if (canDatabaseUserBeDeleted(dbUserRO)) {
                                        // Delete failures are caught and recorded as a warning on
                                        // the attribute request, so one failed deletion neither
                                        // stops the loop nor fails the request.
                                        try {
                                            deleteDatabaseUser(dbName, dbUserName);
                                            String warnMessage = new Message("con_MSSQL_delete_database_user_success", dbUserName, serverLoginName, dbName).getLocalizedMessage();
                                            provResult.addWarning(warnMessage);
                                            attrRequest.setResult(provResult);
                                        } catch (Exception e) {
                                            String warningMessage = new Message("con_MSSQL_delete_database_user_failure", dbUserName, serverLoginName, dbName, e.getMessage()).getLocalizedMessage();
                                            provResult.addWarning(warningMessage);
                                            attrRequest.setResult(provResult);
                                        }
                                    }
                                } else {
                                    _log.debug("Database User is not found or it's already deleted from the database: " + dbUserName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This function determines whether correspondent database user can be deleted or not based on its dependency.
     *
     * @param dbUserRO - database user resource object
     * @return - Boolean: True if it can be deleted, otherwise, false
     */
    @ConnectorTracingAnnotation
    private boolean canDatabaseUserBeDeleted(ResourceObject dbUserRO) {
        // Deletable only when the roles attribute yields a list of size zero; any remaining role
        // keeps the user.
        List listOfRoles = Util.otol(dbUserRO.get("roles"));
        return Util.size(listOfRoles) == 0;
    }

    /**
     * Handle deletion of a server login account together with its
     * database users.
     *
     * @param accountRequest the account request to process
     * @throws ConnectorException
     */
    private void handleAccountDeleteRequest(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException, SQLException {
    	if(_log.isDebugEnabled())
        {
	    	_log.debug("Enter in handleAccountDeleteRequest");
        }
        HashSet<String> excludedDBUsersList = new HashSet<String>();
        List<String> usersTobeDeletedList = new ArrayList<String>();
        ResultSet result = null;

        try {
            String identity = accountRequest.getNativeIdentity();
            // The identity is read as two parts, user_name being the login and server_name the
            // server it belongs to.
            Map<String, String> delimitedMap = splitDelimitedString(identity);
            String username = delimitedMap.get("user_name");
            String resource = delimitedMap.get("server_name");

            // If the server part differs from serverName while host names are appended, the identity
            // is a database user (user@database): only that user is dropped.
            if (serverName.equalsIgnoreCase(resource) || !_appendHostName) {
                getDBUsersForLogin(username, excludedDBUsersList, usersTobeDeletedList);
            } else {
                deleteDatabaseUser(resource, username);
                return;
            }

            // Checked before anything is dropped, so on this path the login and all of its
            // database users are left untouched.
            if (!excludedDBUsersList.isEmpty()) {
                if (_log.isErrorEnabled())
                {
                	_log.error("Server Login account " + identity + " was not deleted as it has one or more associated database accounts : " +Util.listToCsv(new ArrayList<>(excludedDBUsersList))+ " on respective databases  which were not included in the application: " + this.getApplication().getName());      
                }
                StringBuilder message = new StringBuilder();

                message.append("Server Login account " + identity + " was not deleted as it has one or more database users associated with it on databases which were not included in the application.");
                message.append("\nSuch database users excluded from application are : " + Util.listToCsv(new ArrayList<>(excludedDBUsersList)) + " ");
                message.append("\n.Please check the logs for more details.");
                throw new ConnectorException(message.toString());
            }

            /*
             * Delete the Db users in a loop. If any one of the deletions fails, we log a warning and continue deleting the other db users.
             * The login account is dropped afterwards.
             */
            Iterator<String> iterator = usersTobeDeletedList.iterator();
            // A failed drop is logged and skipped, and only successful entries are removed, so the
            // list ends up holding just the users that could not be dropped.
            while (iterator.hasNext()) {
                String dbName = null;
                String dbUser = null;
                try {
                    String userName = iterator.next();
                    Map<String, String> usersToDeleteMap = splitDelimitedString(userName);
                    dbUser = usersToDeleteMap.get("user_name");
                    dbName = usersToDeleteMap.get("server_name");

                    deleteDatabaseUser(dbName, dbUser);
                    iterator.remove();
                } catch (ConnectorException e) {
                    if (_log.isWarnEnabled())
                    {
                    	_log.warn("Unable to delete Database User: " + dbUser + " :  for database :" + dbName + " " + e);
                    }
                }
            }

            // Runs even when some database users failed to drop; an error here is wrapped and
            // thrown to the caller.
            deleteLoginUser(username);

        } finally {
            JDBCUtil.closeResult(result);
        }
    }
	/** This method is used to delete db Users
	 *
	 * @param databaseName
	 * @param dbUserName
	 * @throws ConnectorException
	 */
	private void deleteDatabaseUser(String databaseName, String dbUserName) throws ConnectorException, SQLException  {


		try {
			// Switches the shared connection to the target database, because DROP USER acts on the
			// current database.
			useDatabase(databaseName, _connection);

			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("DROP USER ");
			// The user name goes into the DDL as a quoted identifier, since object names in DROP
			// USER cannot be bound as parameters.
			sqlBuilder.append(Util.quoteNameSQLObject(dbUserName));
			String queryDropUser = sqlBuilder.toString();

            if (_log.isDebugEnabled())
            {
    		    _log.debug("Delete user Query : " + queryDropUser);
            }
            
    		executeDDLQuery(queryDropUser);
            if (_log.isDebugEnabled())
            {
    		    _log.debug("Database User" + dbUserName + " dropped");
            }
		}
		catch (Exception e) {
			// Every failure, including one from switching databases, becomes a ConnectorException,
			// which the caller's loop catches so it can continue with the next user.
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	/** This method is used to delete Login Accounts
	 *
	 * @param serverLoginName
	 * @throws ConnectorException
	 */
	private void deleteLoginUser(String serverLoginName) throws ConnectorException, SQLException {


		try {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("DROP LOGIN ");
			sqlBuilder.append(Util.quoteNameSQLObject(serverLoginName));
			String queryDropUser = sqlBuilder.toString();

            if (_log.isDebugEnabled())
            {
    		    _log.debug("Delete Account Query is: " + queryDropUser);
            }

			executeDDLQuery(queryDropUser);
            if (_log.isDebugEnabled())
            {
    		    _log.debug("Login User " + serverLoginName + " dropped");
            }
		}
		catch (Exception e) {
			if (_log.isErrorEnabled())
			{
				_log.error("Exception while deleting Login user.", e);
			}
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	/**
	 * Get the list of database user for a server login account.
	 *
	 * @param user
	 * @param excludedDBUsersList
	 * @param usersTobeDeletedList
	 * @throws ConnectorException
	 */
	private void getDBUsersForLogin(String user, HashSet<String> excludedDBUsersList, List<String> usersTobeDeletedList) throws ConnectorException, SQLException {
		ResultSet result = null;
		PreparedStatement stmtLoginUser = null;
		String dbQuery = null;

		try {
            StringBuilder dbQueryBuilder = new StringBuilder();
			// Builds one batch. It binds the login name to @name and, for each online database
			// (state 0), appends a UNION ALL branch that joins the server principal to that
			// database's principals by sid.
			dbQueryBuilder.append("DECLARE @name SYSNAME = ?;");
			dbQueryBuilder.append("\n");
			dbQueryBuilder.append("DECLARE @sql NVARCHAR(MAX) = N'';");
			dbQueryBuilder.append("\n");
			// REPLACE doubles any single quote in a database name so it survives inside the N'...'
			// literal, and QUOTENAME brackets it for the three-part name.
			dbQueryBuilder.append("SELECT @sql += N'UNION ALL SELECT N''' + REPLACE(name,'''','''''') + ''' AS DBName,");
			// Forces each branch's user name to the same collation so the UNION ALL does not fail
			// when databases use different collations.
			dbQueryBuilder.append("dp.name collate database_default UserName ");
			dbQueryBuilder.append("FROM sys.server_principals AS sp ");
			dbQueryBuilder.append("JOIN ' + QUOTENAME(name) + '.sys.database_principals AS dp ");
			dbQueryBuilder.append("ON sp.sid = dp.sid ");
			dbQueryBuilder.append("WHERE sp.name = @name '");
			dbQueryBuilder.append("FROM sys.databases WHERE [state] = 0;");
			dbQueryBuilder.append("\n");
			// Strips the first 9 characters, exactly the length of "UNION ALL", so the text starts
			// with SELECT instead of a dangling UNION ALL.
			dbQueryBuilder.append("SET @sql = STUFF(@sql, 1, 9, N'');");
			dbQueryBuilder.append("\n");
			// The login name is passed to the dynamic SQL as a parameter, not concatenated, so
			// quotes in it cannot alter the query.
			dbQueryBuilder.append("EXEC master.sys.sp_executesql @sql, N'@name SYSNAME', @name;");

		    dbQuery = dbQueryBuilder.toString();
			stmtLoginUser = getStatement(_connection, dbQuery);
			// Bound as NVARCHAR to match the SYSNAME type of @name.
			stmtLoginUser.setNString(1, user);
			result = executeStatement(stmtLoginUser, false);

			if (null != result) {
				while (result.next()) {
					String userName = result.getString("UserName");
					String databaseName = result.getString("DBName");

					// Rows without a database name are ignored, and the name is trimmed because
					// the set lookup below is exact and case-sensitive.
					if (Util.isNotNullOrEmpty(databaseName)) {
						databaseName = databaseName.trim();

                        // For example, login jdoe with users in Sales (listed) and HR (not listed)
                        // yields jdoe@Sales to delete and jdoe@HR excluded, which makes the caller
                        // abort.
                        if (!_priviledgedDBList.contains(databaseName)) {
                            excludedDBUsersList.add(userName + "@" + databaseName);
                        } else {
                        	usersTobeDeletedList.add(userName + "@" + databaseName);
                        }
					}
				}
			}
		} catch (SQLException e) {
        	if (_log.isErrorEnabled())
        	{
        		_log.error("Exception while getting database users associated with Login account.", e);
        	}
            throw new ConnectorException(e.getMessage(), e);
		} finally {
			closeStatement(stmtLoginUser);
			closeResult(result);
		}
	}

	/**
	 * The login is created before database users, and an exception from the first step stops the
	 * second; the returned status is only the database user step's result.
	 */
	private boolean handleAccountCreateRequest(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException,SQLException {
        boolean status =  false;

            status =  handleCreateLoginRequest(accountReq);
            status =  handleCreateDBusersRequest(accountReq);

            return status;
    }
    /**
     * Additions are applied before removals, both for the login named by the identity's user_name
     * part.
     */
    private void handleGroupAssignments(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException{

    	Map<String, String> delimitedMap = splitDelimitedString(accountReq.getNativeIdentity());
        String loginName = Util.otos(delimitedMap.get("user_name"));

        Map<String, Object> rolesMapByOperation = getRolesByOperation(accountReq);

        addRoles(loginName, rolesMapByOperation);
        removeRoles(loginName, rolesMapByOperation);
    }
    /**
     * getRolesByType always stores both keys with lists, so the null checks pass, and an empty
     * list simply does nothing.
     */
    private void addRoles(String loginName, Map<String, Object> rolesMapByOperation) throws ConnectorException {
        List<String> roleAddList = Util.otol(rolesMapByOperation.get("roleAddList"));
        if(!Util.isEmpty(roleAddList)) {
            Map<String,Object> rolesMap = getRolesByType(roleAddList);
            if(rolesMap.get("server_roles") != null)
            {
                addServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
            }

            if(rolesMap.get("database_roles") != null)
            {
                addDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")));
            }

        }
    }

    private void removeRoles(String loginName, Map<String, Object> rolesMapByOperation) throws ConnectorException {

        List<String> roleRemoveList= Util.otol(rolesMapByOperation.get("roleRemoveList"));
        if(!Util.isEmpty(roleRemoveList)) {
            Map<String,Object> rolesMap = getRolesByType(roleRemoveList);
            if(rolesMap.get("server_roles") != null)
            {
                removeServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
            }

            if(rolesMap.get("database_roles") != null)
            {
                removeDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")));
            }
        }
    }
    private HashMap<String, Object> getRolesByType(List<String> roleList) throws ConnectorException {
    	
        if(_log.isDebugEnabled())
        {
	    	_log.debug("Enter in getRolesByType: "+roleList);
        }

        HashMap<String,Object> rolesMap  = new HashMap<String,Object>();
        List<String> serverList = new ArrayList<>();
        List<String> databaseList = new ArrayList<>();
        for( String role : roleList)
        {
            Map<String, String> delimitedMap = splitDelimitedString(role);
            String roleName = Util.otos(delimitedMap.get("user_name"));
            String database_name = Util.otos(delimitedMap.get("server_name"));
            // A role counts as a server role when its server part matches serverName
            // case-insensitively or is empty. For example, with serverName "srv1", "sysadmin@SRV1"
            // becomes server role "sysadmin", while "db_owner@Sales" stays whole in the database
            // list so its database part remains available.
            if(serverName.equalsIgnoreCase(database_name) || Util.isNullOrEmpty(database_name))
            {
                serverList.add(roleName);
            }else
            {
                databaseList.add(role);

            }

        }
        rolesMap.put("server_roles" , serverList);
        rolesMap.put("database_roles" , databaseList);
        return rolesMap;
    }

    private void addServerRoles(String login_name, List<String> server_role_list) throws ConnectorException
    {
        String addRoleQuery = null;
        addRoleQuery = "sp_addsrvrolemember ?,? ";

        // Each role is tried separately; a failure is logged and attached to that role's attribute
        // request, and the loop continues without throwing.
        for (String role_name: server_role_list) {
            try {
                if (_log.isDebugEnabled()) {
                    _log.debug("Query to add server role to login user is " + addRoleQuery);
                }
                executeRequest(addRoleQuery, login_name, role_name);
            } catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occurred while adding server role: "+role_name+ " Reason: "+e.getMessage());
                }
                String errorMessage = "Unable to provision server role- "+role_name+" Reason: "+e.getMessage();
                setAttributeLevelErrors(role_name+"@"+serverName, errorMessage);
            }
        }
    }

    /**
     * The first error creates a failed result for the request; later errors are appended to the
     * existing result without changing its status. When no request matches the key, the error is
     * only logged by the caller.
     */
    void setAttributeLevelErrors(String attrReqKey, String errorMessage){
        ProvisioningPlan.AttributeRequest req = _planReqValueMapping.get(attrReqKey);
        if(null != req){
            if(null == req.getResult()){
                ProvisioningResult presult = new ProvisioningResult();
                presult.setStatus("failed");
                presult.addError(errorMessage);
                req.setResult(presult);
            }else{
                req.getResult().addError(errorMessage);
            }
        }
    }

    /**
     * Binds the login to the first placeholder and the role to the second, and passes a "[ login -
     * role ]" label to processExecuteQueryStmt. The statement is closed in every case.
     */
    void executeRequest(String query, String loginName,String roleName) throws Exception
    {
    	PreparedStatement statement = null;
    	try {
    		statement = getStatement(_connection, query);

			statement.setString(1, loginName);
			statement.setString(2, roleName);

			StringBuilder arg = new StringBuilder("[ ");
			arg.append(loginName);
			arg.append(" - ").append(roleName);
			arg.append(" ]");

			processExecuteQueryStmt(statement, query, false, arg.toString());
		} catch (Exception e) {
			throw e;
		} finally {
            JDBCUtil.closeStatement(statement);
		}
    }

    private void removeServerRoles(String login_name, List<String> serverRoleList) throws ConnectorException
    {
        String removeRoleQuery = null;

        for(String role_name : serverRoleList)
        {
            try
            {
                // Uses named procedure parameters, while the add query relies on positional order
                // login then role; failures are reported under the same role@serverName key as
                // additions.
                removeRoleQuery = "sp_dropsrvrolemember @loginame = ?, @rolename =?";
                if (_log.isDebugEnabled()) {
                    _log.debug("Query to remove server role from login user is  " + removeRoleQuery);
                }
                executeRequest(removeRoleQuery, login_name, role_name);
            }catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occurred while removing server role: "+role_name+ " Reason: "+e.getMessage());
                }
                String errorMessage = "Unable to provision server role- "+role_name+" Reason: "+e.getMessage();
                setAttributeLevelErrors(role_name+"@"+serverName, errorMessage);
            }
        }

    }
	
	/**
	 * add database roles on login
	 */
	private void addDatabaseRoles(String login_name,List<String> database_role_list) throws ConnectorException{
		// One statement variable serves every loop pass; the finally block closes it after each
		// role, so each pass prepares a fresh one.
		PreparedStatement statement = null;
		// Both placeholders are positional: the first takes the role name and the second the
		// member, which is the database user rather than the login.
		String addRoleQuery = "sp_addrolemember ? ,?";
		if(_log.isDebugEnabled())
			_log.debug("Query to add database role to login user is "+addRoleQuery);
		for(String role_name:database_role_list){
			Map delimitedMap = splitDelimitedString(role_name);
			
			String dbroleName = Util.otos(delimitedMap.get("user_name"));
			String database_name = Util.otos(delimitedMap.get("server_name"));
			// A role whose database part is null, empty or not included is skipped without
			// recording any error.
			if(Util.isNotNullOrEmpty(database_name) && isIncludedDatabase(database_name))
			{
				StringBuilder arg = new StringBuilder("");
				try{
					arg.append("[ ");
					// The database is switched before preparing because sp_addrolemember acts on
					// roles of the current database.
					useDatabase(database_name, _connection);
					statement = getStatement(_connection, addRoleQuery);	
					//Adding database role to the login user
					statement.setString(1, dbroleName);
					arg.append(dbroleName);
					arg.append(" - ");
					// The database user can differ from the login name, so it is looked up by the
					// login's SID instead of assumed.
					String db_user = getDBUserName(login_name, database_name);
					if(Util.isNotNullOrEmpty(db_user))
					{	
						statement.setString(2,  db_user);
						arg.append(db_user);
					}
					else
					{	
						
						// With no mapped user, one is created first from "login@database", giving
						// a user named like the login; processCreateDBUserRequest then checks the
						// database against _priviledgedDBList itself and throws on failure, which
						// lands in the catch below.
						List<String> dbUserList = new ArrayList<String>();
						dbUserList.add(login_name+"@"+database_name);
						processCreateDBUserRequest(login_name,dbUserList);	
						statement.setString(2,  login_name);
						arg.append(login_name);
					}	
					arg.append(" ]");
					processExecuteQueryStmt(statement, addRoleQuery,false, arg.toString());
				}
				catch(Exception e){
					// Failures are stored per role value through setAttributeLevelErrors and the
					// loop goes on, so one bad role does not block the others.
					if(_log.isErrorEnabled())
						_log.error("Exception occurred while assigning database role: "+role_name+" Reason: "+e.getMessage());
					String errorMessage = "Unable to provision database role- "+role_name+ " Reason: "+e.getMessage();
					setAttributeLevelErrors(role_name,errorMessage);
				}
				finally{
					JDBCUtil.closeStatement(statement);
				}
			}
		}
	}
	
	/**
	 * remove database roles on login
	 */
	private void removeDatabaseRoles(String login_name,List<String> database_role_list) throws ConnectorException{
		
			String dropRoleQuery = null;
			PreparedStatement statement = null;
			
				// Named parameters are used here, but binding is still by position: 1 is the role,
				// 2 the member.
				dropRoleQuery = "sp_droprolemember  @rolename =?, @membername =? ";
				if(_log.isDebugEnabled())
					_log.debug("Query to remove database role from login user is: "+dropRoleQuery);
				for(String role_name:database_role_list){
					Map delimitedMap = splitDelimitedString(role_name);
					
					String dbroleName = Util.otos(delimitedMap.get("user_name"));
					String databaseName = Util.otos(delimitedMap.get("server_name"));
					// Only a null database part skips the role here; whether the database is
					// included is still checked.
					if(databaseName!=null && isIncludedDatabase(databaseName)){
						try{
							useDatabase(databaseName, _connection);
							statement = getStatement(_connection, dropRoleQuery);
							//Dropping the database role from login user 
							statement.setString(1, dbroleName);
							String arg = "[ "+dbroleName+ " - ";
							String dbUser = getDBUserName(login_name, databaseName);
							// Removal never creates a user; a login with no user in that database
							// becomes an attribute-level error for this role through the catch.
							if(!Util.isNotNullOrEmpty(dbUser))
								throw new ConnectorException("Database user does not exists for role provisioning.");
							statement.setString(2,  dbUser);
							arg = arg + dbUser+" ]";
							processExecuteQueryStmt(statement, dropRoleQuery,false, arg);
						}
						catch(Exception e){
							if(_log.isErrorEnabled())
								_log.error("Exception occurred while removing database role: "+role_name+" Reason: "+e.getMessage());
							String errorMessage = "Unable to provision remove database role- "+role_name+ " Reason: "+e.getMessage();
							setAttributeLevelErrors(role_name,errorMessage);
						}
						finally{
							JDBCUtil.closeStatement(statement);
						}
					}
				}
	}
	
	/**
	 * Returns the name from the first matching row, or null when the login has no user in that
	 * database; any failure is logged and rethrown as ConnectorException.
	 */
	private String getDBUserName(String login_name, String database_name) throws ConnectorException{
		
		String dbuserName = null;
		ResultSet dbUserResult = null;
		PreparedStatement statement = null;
		String sql = queryForDBUserCheck(database_name);
		try{
			statement = getStatement(_connection, sql);
			statement.setString(1,  login_name);
			StringBuilder arg = new StringBuilder("[ ").append(login_name).append(" ]");
			dbUserResult = processExecuteQueryStmt(statement, sql,false,arg.toString());
			if(dbUserResult.next()){
				dbuserName=dbUserResult.getString("name");
			}
		}
		catch(Exception e){
			if(_log.isErrorEnabled())
				_log.error("Exception occurred while getting database user: "+e.getMessage());
			throw new ConnectorException(e);
		}finally{
			JDBCUtil.closeStatement(statement);
		}	
		return dbuserName;
	}
	
	/**
	 * The database name cannot be a bound parameter, so it is quoted into a three-part name, while
	 * the login name stays the single "?" parameter. For database HR the text reads "SELECT NAME
	 * FROM <quoted HR>.sys.database_principals DP WHERE DP.SID =(SELECT SID  FROM
	 * [master].sys.server_principals SP WHERE SP.NAME = ? ) ".
	 */
	private String queryForDBUserCheck(String database_name){
		
		StringBuilder dbUserSql = new StringBuilder();
			dbUserSql.append("SELECT NAME FROM ");
			dbUserSql.append(Util.quoteNameSQLObject(database_name));
			dbUserSql.append(".sys.database_principals DP ");
			dbUserSql.append("WHERE DP.SID =(SELECT SID  FROM [").append("master").
			append("].sys.server_principals SP WHERE SP.NAME = ? ) ");
				
		return dbUserSql.toString();
	}
	
	/**
	 * compute all all the database roles needs to be added and removed from login user 
	 * @param accountRequests
	 * @return
	 * @throws ConnectorException
	 */
	private Map<String,Object> getRolesByOperation(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		
		// When the request has no attribute requests the map comes back with no keys at all, so
		// callers must allow roleAddList and roleRemoveList to be absent.
		Map<String,Object> rolesMapByOperation = new HashMap<String, Object>();
		List<ProvisioningPlan.AttributeRequest> attributeRequests = accountRequests.getAttributeRequests();
		if(null!=attributeRequests)
		{	
			List<String> roleAddList = new ArrayList<String>();
			List<String> roleRemoveList = new ArrayList<String>();
			for (ProvisioningPlan.AttributeRequest attributeRequest : attributeRequests) 
			{
				// Only attributes named "roles", in any case, are collected; all other attributes
				// are ignored.
				if(attributeRequest.getName().equalsIgnoreCase("roles"))
				{
					Object val = attributeRequest.getValue();
					ProvisioningPlan.Operation op = attributeRequest.getOp();
					// A request with a null operation is skipped, Set is ignored, and any other
					// operation besides Add and Remove throws.
					if (op != null) 
					{
						switch (op) 
						{							
							case Add:
								List<String> tempList = Util.otol(val);
								if(!Util.isEmpty(tempList))
								{
									for (String role : tempList) 
									{
										// When the same role value appears in several requests,
										// the last one processed owns the mapping.
										_planReqValueMapping.put(role, attributeRequest);
										}
									roleAddList.addAll(tempList);
								}
								break;
							case Remove:
								tempList = Util.otol(val);
								if(!Util.isEmpty(tempList))
								{
									for (String role : tempList) 
									{
										_planReqValueMapping.put(role, attributeRequest);
									}
									roleRemoveList.addAll(tempList);
								}
								break;
							case Set:
								break;
							default:
								throw new ConnectorException("Unknown operation.");
						}
					} 
				}
				else
					continue;
			}				
			rolesMapByOperation.put("roleAddList", roleAddList);
			rolesMapByOperation.put("roleRemoveList", roleRemoveList);			
		}
		else
			return rolesMapByOperation;			
		return rolesMapByOperation;
	}
	
	//Methods related to create login request
	/**
	 * process create login.
	 */
	private boolean handleCreateLoginRequest(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		// Any failure surfaces as an exception from either step, so a normal return means the
		// login statement ran.
		String createLoginSql = getCreateLoginQuery(accountRequests);
		boolean executeDDLQuery = executeDDLQuery(createLoginSql);
		return executeDDLQuery;
	}
	
	/**
	 * returns the query to create new login.
	 */
	private String getCreateLoginQuery(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		
		String password = null;
		String type_desc = null;
		String identity = accountRequests.getNativeIdentity();
		Map delimitedMap =null;
		try{
			// A split failure is replaced by a login-specific localized message that carries the
			// identity.
			delimitedMap = splitDelimitedString(identity);
		}
		catch(ConnectorException e){
			throw new ConnectorException(new Message("con_MSSQL_create_login_without_delimiter",identity).getLocalizedMessage());
		}
		String username = (String) delimitedMap.get("user_name");
		String database_name = (String) delimitedMap.get("server_name");
		ProvisioningPlan.AttributeRequest type_desc_attr = accountRequests.getAttributeRequest("type_desc");
		if(null!=type_desc_attr)
			type_desc = Util.otos(type_desc_attr.getValue());
		else
			throw new ConnectorException(new Message("con_MSSQL_create_user_without_type").getLocalizedMessage());
		//Get Query string for creating DB login
		String createLoginSql =null;
		StringBuilder sqlBuilder = new StringBuilder();
		// The server part must match serverName, ignoring case, only when _appendHostName is on;
		// with it off the server part is never checked.
		if(!serverName.equalsIgnoreCase(database_name) && _appendHostName)
			throw new ConnectorException(new Message("con_MSSQL_create_user_with_invalid_server").getLocalizedMessage());
		
		if(Util.isNotNullOrEmpty(type_desc) && type_desc.equalsIgnoreCase("WINDOWS_LOGIN"))
		{
			sqlBuilder.append("create login ");
			if(null!=username)
				sqlBuilder.append(Util.quoteNameSQLObject(username));
			sqlBuilder.append(" from windows");
			createLoginSql = sqlBuilder.toString();
			// Windows logins carry no secret, so the masked text equals the executed text.
			setMaskedSQL(createLoginSql.toString());
		}
		else if(Util.isNotNullOrEmpty(type_desc) && type_desc.equalsIgnoreCase("SQL_LOGIN"))
		{
			ProvisioningPlan.AttributeRequest password_attr = accountRequests.getAttributeRequest("password");
			if(null!=password_attr)
				password = Util.otos(password_attr.getValue());
			// SQL logins need both a non-empty name and a non-empty password attribute, or a
			// localized error is thrown.
			if(Util.isNotNullOrEmpty(username) && Util.isNotNullOrEmpty(password)){
				sqlBuilder.append("create login ");
				if(null!=username)
					sqlBuilder.append(Util.quoteNameSQLObject(username));
				sqlBuilder.append(" with password='");
				// The masked copy is taken before the password is appended, so it shares the
				// prefix and gets asterisks where the real statement gets the quoted password.
				StringBuilder maskQuery = new StringBuilder(sqlBuilder.toString());
				sqlBuilder.append(Util.quoteSQLPassword(password));
				maskQuery.append(Util.quoteSQLPassword("********"));
				sqlBuilder.append("'");
				maskQuery.append("'");
				createLoginSql = sqlBuilder.toString();
				setMaskedSQL(maskQuery.toString());
			}
			else
				throw new ConnectorException(new Message("con_MSSQL_create_user_with_empty_name").getLocalizedMessage());
		}
		else
			throw new ConnectorException(new Message("con_MSSQL_create_user_with_invalid_type").getLocalizedMessage());
		return createLoginSql;
	}
	
	/**
	 * put the DDL query into execution.
	 */
	private boolean executeDDLQuery(String ddlSql) throws ConnectorException{
		PreparedStatement statement = null;
		// Status only turns false just before throwing, so the method returns true whenever it
		// returns normally.
		boolean status = true;
	
			try {
			    	// An empty statement throws ConnectorException, which the SQLException catch
			    	// does not intercept, so it propagates unwrapped.
			    	if(Util.isNotNullOrEmpty(ddlSql)){
					statement = getStatement(_connection, ddlSql);
					processExecuteQueryStmt(statement, ddlSql,false,"[NO ARGUMENT]");
			    	}
			    	else
			    		throw new ConnectorException("Sql query is null.");
			}catch (SQLException e) {
				if(_log.isErrorEnabled()){
				    _log.error("Exception while executing DDL sql ",e);
				}
				status = false;
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(statement);
		    }
		return status;
	}
	
	//Methods related to database creation request
	/**
	 * handle create user
	 */
	private boolean handleCreateDBusersRequest(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException, SQLException{
		
		// Each DBUser value is parsed later as user@database, while the login comes from the user
		// part of the account's native identity.
		List<String> dbUsersList = getDBUsersList(accountRequests);
		String data = accountRequests.getNativeIdentity();
		Map loginUserAttrMap = splitDelimitedString(data);
		String loginName = Util.otos(loginUserAttrMap.get("user_name"));
		boolean processCreateDBUserRequest = processCreateDBUserRequest(loginName,dbUsersList);
		return processCreateDBUserRequest;
	}
	
	/**
	 * process db user create request
	 */
	private boolean processCreateDBUserRequest(String login_name,List<String> dbUsersList) throws ConnectorException, SQLException{
		
		boolean status = true;
		PreparedStatement statement = null;
			// The first failing entry throws out of the loop, so users for later entries are not
			// created; earlier ones stay created.
			for (String dbUser : dbUsersList) {
				try{
					Map dbUserAttrMap = splitDelimitedString(dbUser); 
					String dbuserName = Util.otos(dbUserAttrMap.get("user_name"));
					String databaseName = Util.otos(dbUserAttrMap.get("server_name"));
					// The database must be in _priviledgedDBList, matched exactly as a set member.
					if(databaseName==null || !_priviledgedDBList.contains(databaseName))
						throw new ConnectorException("Provide valid database name.");
					String createDBUserSql = getCreateDBUserQuery(dbuserName,login_name);
					// CREATE USER acts on the current database, so the switch must happen before
					// running the DDL.
					useDatabase(databaseName, _connection);
					executeDDLQuery(createDBUserSql);
				}
					catch(Exception e ){
					 throw new ConnectorException(new Message("con_MSSQL_create_dbuser_failure",dbUser,e).getLocalizedMessage());
				}
				finally{
					JDBCUtil.closeStatement(statement);
			    }
			}
	 
		return status;
	}
	
	private String getCreateDBUserQuery(String dbuser,String serverLogin) throws ConnectorException{
		
		// For user u and login l this yields "CREATE USER <quoted u> FOR LOGIN <quoted l>"; with
		// no secret the masked text is the full statement.
		StringBuffer dbUserCreationQuery = new StringBuffer();;
			dbUserCreationQuery.append("CREATE USER ");
			dbUserCreationQuery.append(Util.quoteNameSQLObject(dbuser));
			dbUserCreationQuery.append(" FOR LOGIN ");
			dbUserCreationQuery.append(Util.quoteNameSQLObject(serverLogin));
			setMaskedSQL(dbUserCreationQuery.toString());
		return dbUserCreationQuery.toString();
	}
	
	private List<String> getDBUsersList(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		
		// The list is empty, never null, when the request has no DBUser attribute.
		List<String> addroleList = new ArrayList<String>();
		ProvisioningPlan.AttributeRequest db_users_attr = 
				accountRequests.getAttributeRequest("DBUser");
		if(null!=db_users_attr)
			addroleList= (List<String>)Util.otol(db_users_attr.getValue());
		
		return addroleList;
	}
	
	
	//Generic utility function to string delimited string into map
	public Map<String,String> splitDelimitedString(String delimitedString) throws ConnectorException{
		Map delimitedMap = new HashMap<String,String>();
		// With _appendHostName on, every value must contain "@" or a localized error is thrown.
		if(_appendHostName)
		{
			if(!Util.isNothing(delimitedString) && delimitedString.contains("@"))
			{
				delimitedMap = getDelimitedmap(delimitedString);
			}
			else
				throw new ConnectorException(new Message("con_MSSQL_create_user_without_delimiter",delimitedString).getLocalizedMessage());
		}
		else
		{
			if(!Util.isNothing(delimitedString) && delimitedString.contains("@"))
				delimitedMap= getDelimitedmap(delimitedString);
			else{
				// Without "@" the whole string becomes user_name and server_name is absent, so
				// "jdoe" yields {user_name=jdoe} and callers get null for the database.
				delimitedMap.put("user_name", delimitedString);
			}
		}
		return delimitedMap;
	}

	/**
	 * This Method is to get splitted map for user_name and server_name using @.
	 * 
	 * @param delimitedString
	 * @return
	 */
	private Map<String, String> getDelimitedmap(String delimitedString) {

		Map<String, String> delimitedMap = new HashMap<String, String>();

		int lastIndexOfSeprator = delimitedString.lastIndexOf("@");

		String userName = delimitedString.substring(0, lastIndexOfSeprator);

		String serverName = delimitedString.substring(lastIndexOfSeprator + 1, delimitedString.length());

		delimitedMap.put("user_name", userName);

		delimitedMap.put("server_name", serverName);

		return delimitedMap;
	}

	/**
	 * This method is to enable the MSSQL user account
	 * 
	 * @param userName represents the user name
	 * @throws ConnectorException
	 */
	private void enableAccount(String userName) throws ConnectorException {

		StringBuilder queryEnable = new StringBuilder();

		queryEnable.append("alter login ");

		queryEnable.append(Util.quoteNameSQLObject(userName));

		queryEnable.append(" enable");

		if (_log.isDebugEnabled()) {
			_log.debug("The query to enable an account is : " + queryEnable.toString());
		}

		setMaskedSQL(queryEnable.toString());

		this.executeDDLQuery(queryEnable.toString());

	}

	/**
	 * This method is to disable the MSSQL user account
	 * 
	 * @param userName represents the user name
	 * @throws ConnectorException
	 */
	private void disableAccount(String userName) throws ConnectorException {

		StringBuilder queryDisable = new StringBuilder();

		queryDisable.append("alter login ");

		queryDisable.append(Util.quoteNameSQLObject(userName));

		queryDisable.append(" disable");

		if (_log.isDebugEnabled()) {
			_log.debug("The query to disable an account is : " + queryDisable.toString());
		}

		setMaskedSQL(queryDisable.toString());

		this.executeDDLQuery(queryDisable.toString());
	}

	/**
	 * This method is to handle group permissions
	 * 
	 * @param objectReq represents the object request holding the permission requests
	 * @throws ConnectorException
	 */
	private void handleModifyGroupPermissions(ProvisioningPlan.ObjectRequest objectReq) throws ConnectorException {

		for (ProvisioningPlan.PermissionRequest permissionReq : Util.iterate(objectReq.getPermissionRequests())) {
			String targetName = permissionReq.getTarget();
			String right = permissionReq.getRights();

			Map<String, String> delimitedMap = this.splitDelimitedString(objectReq.getNativeIdentity());
			String resource = delimitedMap.get("server_name");
			PreparedStatement selectGroup = null;
			PreparedStatement selectStatement = null;
			ResultSet resultGroups = null;
			ResultSet result = null;

			if (permissionReq.getOp().equals(ProvisioningPlan.Operation.Add)) {
				throw new InvalidRequestException(
						new Message("mssql_permission_assignment_error").getLocalizedMessage());
			}

			try {

				if (targetName.contains("SERVER")) {
					String msg = "Cannot grant, deny or revoke permissions to or from special roles.";
					if (_log.isErrorEnabled()) {
						_log.error(msg);
					}
					throw new InvalidRequestException(
							new Message("mssql_server_permission_revoke_error").getLocalizedMessage());
				}

				if (Util.isNotNullOrEmpty(resource) && _priviledgedDBList.contains(resource)) {

					String groupName = delimitedMap.get("user_name");

					// to check target is not a built in DB server role
					String select = "EXEC sp_dbfixedrolepermission";

					selectGroup = getStatement(_connection, select);

					resultGroups = processExecuteQueryStmt(selectGroup, select, false, "[NO ARGUMENT]");

					boolean isFixedRoles = false;
					while (resultGroups.next()) {
						String DBFixedRole = resultGroups.getString("DBFixedRole");
						if (DBFixedRole.equalsIgnoreCase(groupName)) {
							isFixedRoles = true;
							break;
						}
					}

					if (isFixedRoles) {
						String msg = "Cannot grant, deny or revoke permissions to or from special roles.";
						if (_log.isErrorEnabled()) {
							_log.error(msg);
						}
						throw new InvalidRequestException(
								new Message("mssql_server_permission_revoke_error").getLocalizedMessage());
					}

					/**
					 * Drop the first token of the right string and keep the remaining tokens as
					 * the actual right
					 */

					StringBuilder actualPerm = new StringBuilder();
					StringTokenizer permissionToken = new StringTokenizer(right.trim(), " ");
					permissionToken.nextToken();
					while (permissionToken.hasMoreTokens()) {

						actualPerm.append(permissionToken.nextToken() + " ");
					}
					String actualRight = actualPerm.toString().trim();

					/**
					 * check if the given rights exists for a user on a database, otherwise throw an
					 * exception
					 */

					useDatabase(resource, _connection);

					String selectPermissions = "select *, OBJECT_SCHEMA_NAME(major_id) as obj_schema_name,SCHEMA_NAME(major_id) as schema_name from sys.database_permissions pe join sys.database_principals pr on pe.grantee_principal_id = pr.principal_id where pr.name = ? and pe.permission_name = ?";
					selectStatement = getStatement(_connection, selectPermissions);
					selectStatement.setString(1, groupName);
					selectStatement.setString(2, actualRight);

					StringBuilder arg = new StringBuilder("[");

					arg.append(groupName);
					arg.append(" - ");
					arg.append(actualRight);
					arg.append(" ]");

					result = processExecuteQueryStmt(selectStatement, selectPermissions, false, arg.toString());

					if (!result.next()) {
						throw new ConnectorException(
								"Some or all of the specified privileges were not revoked because, they were not granted, or they were granted by some other user.");
					}

					String objectSchema = result.getString("obj_schema_name");
					String schemaName = result.getString("schema_name");

					/** Create query execute revoke query */
					String query = this.getRevokeQuery(objectSchema, schemaName, actualRight, groupName, targetName);

					if (_log.isDebugEnabled()) {
						_log.debug("Query for revoking Group permissions : " + query);

					}

					executeDDLQuery(query);

				} else {
					throw new InvalidRequestException(
							new Message("mssql_invalid_target_db_permission_error").getLocalizedMessage());
				}

			} catch (ConnectorException e) {
				throw e;
			} catch (Exception e) {
				throw new ConnectorException(e, e.getMessage());
			} finally {

				JDBCUtil.closeStatement(selectGroup);
				JDBCUtil.closeResult(resultGroups);
				JDBCUtil.closeStatement(selectStatement);
				JDBCUtil.closeResult(result);
			}

		}

	}

	private String getRevokeQuery(String objectSchema, String schemaName, String right, String groupName,
			String targetName) {

		String query = null;

		if (Util.isNotNullOrEmpty(schemaName)) {

			query = "revoke " + right + " on SCHEMA:: " + Util.quoteNameSQLObject(schemaName) + " from "
					+ Util.quoteNameSQLObject(groupName) + " CASCADE ";
		} else if (Util.isNotNullOrEmpty(objectSchema)) {

			// The target as listed, "role@db:[schema].[object] (TYPE)", gives the object's name unquoted.
			String[] target = targetName.substring(targetName.lastIndexOf(":") + 1).split(Pattern.quote("("));
			query = "revoke " + right + " on " + Util.quoteNameSQLObject(objectSchema) + "."
					+ Util.quoteNameSQLObject(target[0].trim().replaceAll("^\\[.*?\\]\\.\\[(.*)\\]$", "$1"))
					+ " from " + Util.quoteNameSQLObject(groupName) + " CASCADE ";

		} else {
			query = "revoke " + right + " from " + Util.quoteNameSQLObject(groupName) + " CASCADE ";
		}

		return query;
	}

	/**
	 * This method is to modify the account permissions
	 * 
	 * @param permsRequest represents the permission request
	 * @param account      represents the native identity of the account
	 * @throws ConnectorException
	 */
	private void modifyAccountPermissions(ProvisioningPlan.PermissionRequest permsRequest, String account)
			throws ConnectorException, GeneralException {

		String queryRevokePermission = null;
		String nativeIdentity = null;
		String target = permsRequest.getTarget();
		String rights = permsRequest.getRights();

		if (permsRequest.getOp().equals(ProvisioningPlan.Operation.Add)) {
			throw new InvalidRequestException(
					new Message("mssql_permission_assignment_error").getLocalizedMessage());
		}

		if (target.contains(":")) {
			nativeIdentity = target.substring(0, target.lastIndexOf(":"));
		} else {
			throw new InvalidRequestException(
					new Message("mssql_invalid_target_permission_error").getLocalizedMessage());

		}

		if (isValidRights(target, rights, account)) {

			// on revocation operation,replace 'DATABASE ROLE' with 'ROLE' on 'REVOKE'
			// query

			if (null != target && target.contains("DATABASE ROLE")) {
				target = target.replace("DATABASE ROLE", "ROLE");
			}

			closeConnection(_connection);
			_connection = getConnection(getSchema("account"), null);

			target = target.substring(target.lastIndexOf(":") + 1, target.length());

			Map<String, String> delimitedMap = this.splitDelimitedString(nativeIdentity);
			String userName = delimitedMap.get("user_name");
			String nameOfServerOrDatabase = delimitedMap.get("server_name");

			// after request entered for removing the permissions, the permission right will
			// contain target also, If this is the case, extracting the expected string from
			// right
			if (rights.contains(" ")) {
				rights = rights.substring(rights.indexOf(" "), rights.length());
			} else {
				throw new InvalidRequestException(
						new Message("mssql_invalid_rights_permission_error").getLocalizedMessage());
			}
			// Executing query as per Database (i.e nameOfServerOrDatabase is the DB)
			if (!Util.isNothing(nameOfServerOrDatabase) && !serverName.equals(nameOfServerOrDatabase)) {

				useDatabase(nameOfServerOrDatabase, _connection);
			} else {
				useDatabase("master", _connection);
			}

			// target should be in right format (schemaName.tableName)
			if (target.contains("(")) {
				target = target.substring(0, target.indexOf("("));
			}
			if (target.contains(".")) {

				if (target.indexOf("[") == 0) {

					queryRevokePermission = "REVOKE " + rights + " ON " + target + " FROM "
							+ Util.quoteNameSQLObject(userName) + " CASCADE";

				} else {

					String[] targetArr = target.split(Pattern.quote("."));
					if (null != targetArr) {

						int length = targetArr.length;

						String targetName = targetArr[1];

						for (int schemaLenght = 2; schemaLenght < length; schemaLenght++) {

							targetName += "." + targetArr[schemaLenght];
						}

						target = targetArr[0] + "::" + targetName;

						queryRevokePermission = "REVOKE " + rights + " ON " + target + " FROM "
								+ Util.quoteNameSQLObject(userName) + " CASCADE";
					}

				}

			} else {
				queryRevokePermission = "REVOKE " + rights + " FROM " + Util.quoteNameSQLObject(userName) + " CASCADE";
			}

			if (_log.isDebugEnabled()) {
				_log.debug("Query to revoke account permission is: " + queryRevokePermission);
			}

			/** Execute the query to Revoke Account Permission */
			executeDDLQuery(queryRevokePermission);
		} else {
			throw new InvalidRequestException(
					new Message("mssql_invalid_permission_request_error").getLocalizedMessage());
		}

	}

	// Checks whether the account currently holds a direct permission with the given target and rights
	private boolean isValidRights(String target, String right, String nativeIdentity) throws ConnectorException {

		boolean isRight = false;
		ResourceObject object = getObject("account", nativeIdentity, null);
		if (null != object.getAttribute("directPermissions")) {
			List<Permission> permissions = (List<Permission>) object.getAttribute("directPermissions");
			for (Permission permission : permissions) {
				if (permission.getTarget().equalsIgnoreCase(target) && permission.getRights().equalsIgnoreCase(right)) {
					isRight = true;
					break;
				}
			}
		}
		return isRight;
	}

	public void getServer(Connection connection) throws ConnectorException {

		String queryServerName = null;
		String server = null;
		PreparedStatement stmtServerName = null;
		ResultSet result = null;
		try {

			queryServerName = "select @@SERVERNAME as server";

			stmtServerName = getStatement(connection, queryServerName);

			result = processExecuteQueryStmt(stmtServerName, queryServerName, true, null);

			while (result.next()) {
				server = result.getString("server");
				if (null == server) {
					throw new ConnectorException(
							" Server name property not set properly . Please configure the property on server. ");
				}
				if (_log.isDebugEnabled()) {
					_log.debug(" @@Servername returned ==> " + server);
				}
				serverName = server;
			}
		} catch (Exception e) {

			if (_log.isDebugEnabled()) {
				_log.debug("Exception occured.", e);
			}

			throw new ConnectorException(e);
		} finally {
			try {
				if (null != stmtServerName) {
					stmtServerName.close();
					stmtServerName = null;
				}

				if (null != result) {
					result.close();
					result = null;
				}

			} catch (SQLException e) {
				if (_log.isErrorEnabled()) {
					_log.error("Failure closing open cursors: " + e.getMessage(), e);
				}
			}
		}

	}

	private List<String> fetchMemberRoles(String roleName, Connection connection, String ROLE_TYPE)
			throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet results = null;

		String arg = "[";
		List<String> roleList = new ArrayList<String>();
		String sql = null;

		try {

			if ("IS_SERVER".equalsIgnoreCase(ROLE_TYPE) || "SERVER_ROLE".equalsIgnoreCase(ROLE_TYPE)) {
				sql = "SELECT  roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName, server_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.server_role_members AS server_role_members "
						+ "INNER JOIN sys.server_principals AS roles "
						+ "ON server_role_members.role_principal_id = roles.principal_id "
						+ "INNER JOIN sys.server_principals AS members  "
						+ "ON server_role_members.member_principal_id = members.principal_id "
						+ "where roles.type_desc = 'SERVER_ROLE' and members.type_desc = 'SERVER_ROLE' and roles.principal_id = ? ";
			} else {
				sql = "SELECT roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName,database_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.[database_role_members] AS database_role_members "
						+ "INNER JOIN sys.database_principals AS roles "
						+ "ON database_role_members.role_principal_id = roles.principal_id "
						+ "INNER JOIN sys.database_principals AS members "
						+ "ON database_role_members.member_principal_id = members.principal_id "
						+ "where roles.type_desc = 'DATABASE_ROLE' and members.type_desc = 'DATABASE_ROLE' and roles.principal_id = ?";
			}
			if (_log.isDebugEnabled()) {
				_log.debug("FetchMemberRoles query is  " + sql);
			}

			statement = getStatement(connection, sql);
			statement.setString(1, roleName);

			arg = arg + roleName;
			arg = arg + "]";

			results = processExecuteQueryStmt(statement, sql, true, arg);
			while (results.next()) {

				String MemberPrincipalName = results.getString("MemberPrincipalName");
				roleList.add(MemberPrincipalName);
			}

		} catch (ConnectorException e) {

			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in fetchMemberRoles method " + e);
			}

			throw e;
		} catch (Exception ex) {

			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred while getting member serverRole " + ex);
			}

			throw new ConnectorException(ex);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}

		return roleList;
	}

	/**
	 * Iterator over the account objects in a ResultSet.
	 */
	protected class MSSQLAccountIterator extends JDBCObjectIterator {

		protected ResultSet _result;
		protected Schema _schema;
		protected Connection _conn;
		protected PreparedStatement _statement;

		public MSSQLAccountIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con) {
			super(schema, statement, result, con);
			_result = result;
			_statement = statement;
			_schema = schema;
			_conn = con;
		}

		/**
		 * Checks whether there are more accounts to provide
		 *
		 * @return True if next() will succeed
		 */
		@Override
		public boolean hasNext() {
			// Clears the logging identity so that no log line from the next row carries the
			// previous account's identity.
			LoggerUtil.unsetNativeIdentity();
			boolean status = processAccount();
			if (!status && !Util.isEmpty(_restrictedDBList)) {
				throw new RuntimeException(
						new Message("con_MSSQL_no_access_on_databases", Util.setToCsv(_restrictedDBList))
								.getLocalizedMessage());
			}

			return status;
		}

		private boolean processAccount() {
			boolean status = true;
			try {

				if (_result.next()) {
					Instant start = Instant.now();
					// With ignoreQueryStatsLimit true and queryStatsLimit at 0, the statistics are
					// flushed and cleared, the limit is reset to 10 and the timings are dumped.
					// The timer has already started, so this flush counts toward the current
					// account's time.
					if (ignoreQueryStatsLimit && queryStatsLimit == 0) {
						MSSQLUtil.populateStatistics(statisticsMap);
						statisticsMap.clear();
						queryStatsLimit = 10;
						populateROTime();
					}
					// Overwrites the previous object, and next returns only this value.
					_next = buildAccountObject(_schema, _result, _conn);
					long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
					if (ignoreQueryStatsLimit || queryStatsLimit >= 0) {
						roTimeMap.put(nativeIdentity, timeTakenForExecution);
					}

				} else {
					status = false;
				}
			} catch (Exception e) {
				if (_log.isErrorEnabled()) {
					_log.error("Exception occurred in processAccount method ", e);
				}
				// Rethrown unchecked, so a failure to read or build a row surfaces from hasNext.
				throw new RuntimeException(e);
			}
			return status;
		}

		@Override
		public ResourceObject next() {
			// Does not move the cursor, so two calls without a hasNext between them return the
			// same object.
			if (_next != null) {
				return _next;
			} else {
				throw new NoSuchElementException();
			}
		}

		/**
		 * Closes the open statement and result set.
		 */
		private void closeOpenCursors() {
			// A failure on either close is only logged, so close carries on to the connection.
			try {
				if (null != _statement) {
					_statement.close();
					_statement = null;
				}
				if (null != _result) {
					_result.close();
					_result = null;
				}
			} catch (Exception e) {
				if (_log.isErrorEnabled())
					_log.error("Failure closing open cursors: " + e.getMessage(), e);
			}
		}

		@Override
		public void close() {
			try {
				closeOpenCursors();
				if (_conn != null) {
					_conn.close();
					_conn = null;
				}
				// Flushes any statistics and timings left over, so data from the final partial
				// batch is not lost.
				JDBCUtil.closeStatement(getsetServerRolesStmt);
				JDBCUtil.closeStatement(userServerPermStmt);
				if (!Util.isEmpty(statisticsMap)) {
					MSSQLUtil.populateStatistics(statisticsMap);
				}
				if (!Util.isEmpty(roTimeMap)) {
					populateROTime();
				}
			} catch (SQLException e) {
				if (_log.isErrorEnabled())
					_log.error("Failure closing JDBC connection: " + e.getMessage(), e);
			}
		}

		/**
		 * Logs at warn level, with two header lines and then one "millis , identity" line per
		 * entry. It clears the map afterwards so that later dumps do not repeat entries.
		 */
		private void populateROTime() {
			_log.warn("<Time For iterate Accounts >");
			_log.warn("Time in millisecond,NativeIdentity");
			for (Map.Entry<String, Long> entry : roTimeMap.entrySet()) {
				_log.warn(entry.getValue() + " , " + entry.getKey());
			}
			roTimeMap.clear();
		}
	}

    /**
     * Inner Class - MSSQL Group Iterator
     *
     */
    protected class MssqlGroupIterator extends JDBCObjectIterator {

        protected ResultSet _result;
        protected Schema _schema;
        protected PreparedStatement _statement;
        protected Connection _conn;
        ResourceObject _next;

        public MssqlGroupIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con) {
            super(schema, statement, result, con);
            _result = result;
            _statement = statement;
            _schema = schema;
            _conn = con;
        }

        /**
         * Process Iterator of group objects
         *
         */
        @Override
        public boolean hasNext() {
            // Clears the native identity that buildGroupObjectWithOptimizedQueries set for the
            // previous group.
            LoggerUtil.unsetNativeIdentity();

            boolean status = false ;
            status = processGroupWithOptimizedQueries();
            // Restricted databases are reported only once enumeration has ended, so the caller
            // gets a RuntimeException listing them instead of false.
            if(  status == false && !Util.isEmpty(_restrictedDBList) ) {
                            try {
                                throw new Exception("Aggregation is completed but user could not have access on the following databases "+ _restrictedDBList);
                        } catch (Exception exception) {
                            throw new RuntimeException(exception);
                        }
            }
            return status;
        }

        @Override
        public ResourceObject next() {
            // next does not advance; it returns the object that the last successful hasNext built,
            // so every next must follow a hasNext that returned true.
            if (_next != null)
                return _next;
            else
                throw new NoSuchElementException();
        }

        /**
         *  Process each group object
         *  Handled null ResultSet for group objects
         * @return boolean
         *
         */
        private boolean processGroupWithOptimizedQueries() {
            boolean status = false;
            try {
                if (_result.next()) {
                    _next = buildGroupObjectWithOptimizedQueries(_schema, _result, _conn);
                    status = true;
                } else {
                    // The cursors on the drained result set are closed before _statement and
                    // _result are replaced by the next batch query.
                    closeOpenCursors();
                    List<String> localDBNameList = new ArrayList<>();

                    if (listOfDBNames.isEmpty()) {
                        listOfDBNames = Util.partition(_dbListStack, mssqlUnionQueryLimit);
                    }
                    // With three batches, counters 0, 1 and 2 pass (2 < counter is false), and at
                    // counter 3 the test 2 < 3 is true, so no further query runs.
                    boolean isListEmpty = listOfDBNames.size() - 1 < dbListCounter;
                    if (!isListEmpty) {
                        localDBNameList = listOfDBNames.get(dbListCounter);
                        dbListCounter++;
                        StringBuilder unionQueryToGetAllDBRoles = createUnionQuery(localDBNameList);
                        _log.debug("Union Query To Get All DBRoles :\n" + unionQueryToGetAllDBRoles.toString());
                        _statement = getStatement(_conn,unionQueryToGetAllDBRoles.toString());
                        _result = _statement.executeQuery();
                    }
                    // When no batch was left, _result is the set already read to its end, so
                    // next() is false and the iteration ends.
                    if ( null != _result && _result.next()) {
                        _next = buildGroupObjectWithOptimizedQueries(_schema, _result, _conn);
                        status = true;
                    }else if (dbListCounter < listOfDBNames.size()) {
                        // A batch without roles: go on with the next batch
                        status = processGroupWithOptimizedQueries();
                    }else {
                        _log.warn(" All Roles Fetched successfully");
                        status = false;
                   }
                }
            }catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occurred in  processGroupWithOptimizedQueries method ", e);
                }
                // Every failure, SQLException included, is rethrown unchecked because hasNext
                // cannot declare checked exceptions.
                throw new RuntimeException(e);
            }
            return status;
        }

        /**
         * 	Create final union query
         *
         */
        private StringBuilder createUnionQuery(List<String> localDBNameList) {
            StringBuilder unionQueryToGetAllDBRoles = new StringBuilder();
            boolean isLastElement = false;
            String singleDBQuery = null;
            for (String dbName : localDBNameList ) {
                singleDBQuery = getAllDatabaseRoleQueryForUnion(dbName);
                // The position comes from indexOf and decides whether a separator follows, so [A,
                // B, C] yields qA UNION ALL qB UNION ALL qC with nothing after qC.
                isLastElement =  (localDBNameList.indexOf(dbName) == ( localDBNameList.size() - 1 ));
                if (!isLastElement) {
                    singleDBQuery = singleDBQuery.concat("\nUNION ALL\n");
                }
                unionQueryToGetAllDBRoles.append(singleDBQuery);
            }
            return unionQueryToGetAllDBRoles;
        }

        /**
         * Get query string
         *
         */
        private String getAllDatabaseRoleQueryForUnion(String dbName) {
            String query = null;
            query = getDatabaseRoleQuery(dbName);
            // If dbName has no entry in hMapDBData, the id is null and MessageFormat writes it as
            // the text null.
            String dbId = hMapDBData.get(dbName);
            // MessageFormat drops the single quotes of the pattern, so the literals are quoted again here
            query = MessageFormat.format(query, dbName, dbId);
            // For dbName HR, the placeholder gives SELECT HR AS database_name, which is rewritten
            // to SELECT N'HR' AS database_name; for a name A'B the quote is doubled, giving
            // N'A''B'.
            query = query.replace("SELECT " + dbName + " AS database_name", "SELECT N'" + dbName.replace("'", "''") + "' AS database_name")
                    .replace("dp.type_desc = DATABASE_ROLE", "dp.type_desc = 'DATABASE_ROLE'")
                    .replace("dp.name !=public", "dp.name !='public'");
            return query;
        }

        /**
         * 	Builds the database role query for one database
         *
         */
        public String getDatabaseRoleQuery(String dbname) {
            StringBuilder sqlBuilder = new StringBuilder();
            // The {0} and {1} placeholders are filled by MessageFormat in
            // getAllDatabaseRoleQueryForUnion, where the single-quoted literals in this text lose
            // their quotes.
            sqlBuilder.append(
                    "SELECT {0} AS database_name, @@servername AS server_name, {1} AS database_id,"+
                            " dp.name collate database_default as name, dp.principal_id, dp.owning_principal_id as owning_PID,"+
                            " owner.name collate database_default AS owning_principal_name,"+
                            " dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, "+
                            "dp.default_schema_name collate database_default as default_schema_name,"+
                            "dp.create_date, dp.modify_date, dp.owning_principal_id, dp.sid,"+
                            "dp.is_fixed_role FROM ");
            // The quoted database name prefixes both copies of sys.database_principals, so the
            // role and its owner are read from the same database.
            sqlBuilder.append(Util.quoteNameSQLObject(dbname));
            sqlBuilder.append(
                    ".sys.database_principals dp LEFT JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname));
            // The LEFT JOIN keeps roles that have no matching owner row, leaving
            // owning_principal_name null; the public role is excluded.
            sqlBuilder.append(".sys.database_principals owner"+
                    " ON dp.owning_principal_id = owner.principal_id"+
                    " WHERE dp.type_desc = 'DATABASE_ROLE' and dp.name !='public'");
            String result = sqlBuilder.toString();
            return result;
    }

        /**
         * Runs the database role query for a single database
         *
         */
        private void getDatabaseRoles(String dbName) throws ConnectorException {
            String query = null;
            try {
                // Unlike the union path, this query binds the database name and id as parameters 1
                // and 2; a SQLException is only logged as a warning and not rethrown.
                query = getDBRoleQuery(dbName);
                String id = hMapDBData.get(dbName);
                if (_log.isDebugEnabled()) {
                    _log.debug("Get DatabaseRole is  " +  dbName + " query is  "+query);
                }
                _statement = getStatement(_conn,query);
                _statement.setString(1,dbName);
                _statement.setString(2,id);
                _result = _statement.executeQuery();
            }catch(SQLException ex) {
                if (_log.isWarnEnabled()) {
                    _log.warn(
                            "Unable to get Database Role " + ex.getMessage());
                }
            }
        }

        /**
         * Build group from ResultSet using schema definition.
         * @param schema Schema object of the class being iterated
         * @param results ResultSet of row queried from database
         * @return a ResourceObject object representing a database row, in this
         *         case a single group
         * @throws ConnectorException
         */
        private ResourceObject buildGroupObjectWithOptimizedQueries(
                Schema schema, ResultSet results,Connection conn) throws ConnectorException {

            // The object id comes from the schema identity, while its name comes from the schema
            // display attribute.
            String id = getId(schema, results);
            String displayAttr = schema.getDisplayAttribute();
            String name = getAttribute(displayAttr, results);
            ResourceObject object = new ResourceObject(id, name,
                    "group");
            Attributes attrs = attributeBuilder.buildAttributes(schema,
                    results);
            object.setAttributes(attrs);
            try {
                String loginRole = results.getString("name");
                object.put("name", loginRole);
                // native_identity holds the display attribute value, and the same value is set as
                // the logging native identity.
                object.put("native_identity", name);

                LoggerUtil.setNativeIdentity(name);
                // Member roles are fetched only when the schema declares a roles attribute;
                // principal_id and type_desc from the built attributes are passed along.
                if (schema.getAttributeDefinition("roles") != null) {
                    String typeDesc = null;
                    if (attrs.get("type_desc") != null) {
                        typeDesc = attrs.get("type_desc").toString();
                    }
                    if (!"SERVER_ROLE".equalsIgnoreCase(typeDesc)) {
                        // the member roles of a database role are read in its database
                        useDatabase(Util.otos(attrs.get("database_name")), conn);
                    }
                    List<String> memberRoles = fetchMemberRoles((String) attrs.get("principal_id"), conn,
                            typeDesc);
                    if (!Util.isEmpty(memberRoles)) {
                        object.put("roles", memberRoles);
                    }
                }
                // Permissions are collected, then direct permissions, then the shared statements
                // may be closed, and only then is the group counted.
                if (schema.includePermissions()) {
                    getPermissions(conn, object);
                    getDirectPermissions(object);
                    closeServerRoleGlobalPreparedStmt();
                    groupAggCounter++;
                }
            }catch(ConnectorException exception){
                throw exception;
            }catch(Exception Exp){
                throw new ConnectorException(
                        "Exception occurred in  buildGroupObjectWithOptimizedQueries method "+Exp.getMessage(), Exp);
            }

            return object;
        }

        /**
         *	Closes the shared server role permission statements once the refresh count is reached
         */
        private void closeServerRoleGlobalPreparedStmt() {
            // With refreshPreparedStatement at 50, the check finds the counter at 50 on the 51st
            // group with permissions. Both statements are closed, set to null, and the count
            // restarts at 0 before that group is counted.
            if(groupAggCounter == refreshPreparedStatement) {
                if(null != fixedServerRolePermStmt  || null != serverRolePermStmt) {
                    _log.debug("Closing prepared statement fixedServerRolePermStmt : "
                            + fixedServerRolePermStmt+ " AND "
                            + "serverRolePermStmt : " + serverRolePermStmt);
                }
                JDBCUtil.closeStatement(fixedServerRolePermStmt);
                JDBCUtil.closeStatement(serverRolePermStmt);
                fixedServerRolePermStmt = null;
                serverRolePermStmt = null;
                groupAggCounter = 0;
            }
        }

        /**
         * Collects the direct permissions of a server or database role
         *
         */
        private void getPermissions(Connection connection, ResourceObject object)
                throws ConnectorException {
            ResultSet rsUserPerm = null;
            try {
                ArrayList<String> permissionList = new ArrayList<>();
                // A row whose database_name equals its server_name is treated as a server role;
                // every other row is a database role.
                if (object.getStringAttribute("database_name").equals(object.getStringAttribute("server_name"))) {
                    rsUserPerm = getServerRolePermissions(connection, object, permissionList);
                } else { // Database Role
                    rsUserPerm = getDBRolePermissions(connection, object, permissionList);
                }
                // Each permission row is added by setPermissions to the same list, which is put on
                // the object only when it is not empty.
                while (rsUserPerm.next()) {
                    setPermissions(rsUserPerm, permissionList);
                }
                if (!permissionList.isEmpty()) {
                    object.put("directPermissions", permissionList);
                }
            } catch (SQLException ex) {
                throw new ConnectorException(
                        "Unable to get permissions " + ex.getMessage(), ex);
            } finally {
                // The result set is closed even when reading fails, but the statement that
                // produced it is not closed here.
                JDBCUtil.closeResult(rsUserPerm);
            }
        }

		/*
		 * Switches to the role's database, collects the fixed role permissions into
		 * permissionList and returns the result of the DB role permission query.
		 * Statements are cached and only recreated when the database changes.
		 */
		private ResultSet getDBRolePermissions(Connection conn, ResourceObject resourceObj,
				ArrayList<String> permissionList) throws ConnectorException, SQLException {
			String dbname = resourceObj.getStringAttribute("database_name");
			boolean checkIfNewDB = false;
			// For roles in databases A, A, B, the first call sees null and rebuilds, the second
			// reuses the statements, and the third rebuilds for B.
			if (null == currentDBName || !currentDBName.equals(dbname)) {
				currentDBName = dbname;
				checkIfNewDB = true;
			}
			// always the first statement
			useDatabaseForPerm(dbname, conn, checkIfNewDB);
			String queryToExecute = createQueryDBPerm(resourceObj, dbname);
			if (null == dbRolePermStmt || checkIfNewDB) {
				if (null != dbRolePermStmt)
					_log.debug("dbRolePermStmt closed : " + dbRolePermStmt);
				JDBCUtil.closeStatement(dbRolePermStmt);
				dbRolePermStmt = getStatement(conn, queryToExecute);
				_log.debug("dbRolePermStmt created : " + dbRolePermStmt);
			}
			String dbid = resourceObj.getStringAttribute("database_id");
			// Both parameters are bound as strings taken from the resource attributes: 1 is
			// database_id and 2 is principal_id.
			dbRolePermStmt.setString(1, dbid);
			String principalId = resourceObj.getStringAttribute("principal_id");
			dbRolePermStmt.setString(2, principalId);
			// fixed role permissions are read before the DB role permission query runs
			getDbFixedRolePermissions(conn, resourceObj, permissionList, checkIfNewDB);
			ResultSet dbRSet = processExecuteQueryStmt(dbRolePermStmt, "getDBRolePermissions", true,
					"[NO ARGUMENT]");
			return dbRSet;
		}

		public void useDatabaseForPerm(String dbName, Connection conn, boolean checkIfNewDB) throws ConnectorException {
			StringBuilder sql = new StringBuilder();
			// The name is quoted with Util.quoteNameSQLObject and concatenated into the SQL,
			// because a USE target cannot be a JDBC bind parameter.
			sql.append("USE ").append(Util.quoteNameSQLObject(dbName));
			String usedbsql = sql.toString();
			if(_log.isDebugEnabled())
				_log.debug("useDatabase " + usedbsql);
			try {
				if (null == useDBstatement || checkIfNewDB) {
					if (null != useDBstatement) {
						_log.debug("useDBstatement closed : " + useDBstatement);
						JDBCUtil.closeStatement(useDBstatement);
					}
					useDBstatement = getStatement(conn, usedbsql);
					_log.debug("useDBstatement created : " + useDBstatement);
				}
				// The USE runs on every call, even when the statement is reused, so the session
				// sits in dbName before the permission queries run.
				processExecuteQueryStmt(useDBstatement, usedbsql, false, "[NO ARGUMENT]");
			} catch (Exception e) {
				// inaccessible or offline databases are moved to the restricted list instead of failing
				if ((e.getMessage().contains("is not able to access the database")
						|| e.getMessage().contains("cannot be opened because it is offline"))
						&& !(Util.isEmpty(_restrictedDBList) && Util.isEmpty(_priviledgedDBList))) {
					_priviledgedDBList.remove(dbName);
					_restrictedDBList.add(dbName);
				} else
					throw new ConnectorException("Unable to use Database " + dbName + " Reason:" + e.getMessage());
			}
		}

		private void getDbFixedRolePermissions(Connection conn, ResourceObject resourceObj,
				ArrayList<String> permissionList, boolean checkIfNewDB) throws ConnectorException {
			try {
				// the fixed role list is rebuilt only on first execution or when the database changes
				if (null == fixedDBRolePermStmt || checkIfNewDB) {
					fixedDBRoleList.clear();
					if (null != fixedDBRolePermStmt)
						_log.debug("fixedDBRolePermStmt closed : " + fixedDBRolePermStmt);
					JDBCUtil.closeStatement(fixedDBRolePermStmt);
					fixedDBRolePermStmt = conn.prepareStatement("exec sp_helpdbfixedrole");
					_log.debug("fixedDBRolePermStmt created : " + fixedDBRolePermStmt);
					String queryToExecute = "exec sp_helpdbfixedrole";
					try (ResultSet dbFixedRoleResult = processExecuteQueryStmt(fixedDBRolePermStmt, queryToExecute,
							true, "[NO ARGUMENT]")) {
						while (dbFixedRoleResult.next()) {
							fixedDBRoleList.add(dbFixedRoleResult.getString("DbFixedRole"));
						}
					}
				}
				// A new statement is prepared on every call and closed by try-with-resources. Only
				// fixed roles whose name equals the resource's name attribute are queried.
				try (PreparedStatement pst = getStatement(conn, "exec sp_dbfixedrolepermission ?")) {
					for (String dbFixedRole : fixedDBRoleList) {
						String fixedRole = resourceObj.getStringAttribute("name");
						if (!dbFixedRole.equals(fixedRole))
							continue;
						pst.setString(1, dbFixedRole);
						String queryToExecute = "exec sp_dbfixedrolepermission ?";
						try (ResultSet dbFixedRolePermResult = processExecuteQueryStmt(pst, queryToExecute, true,
								null)) {
							while (dbFixedRolePermResult.next()) {
								String perm = dbFixedRolePermResult.getString("Permission");
								// Each permission row becomes one entry of the form "DATABASE:
								// <permission>:  ", with the trailing spaces kept.
								permissionList.add("DATABASE: " + perm + ":  ");
							}
						}
					}
				}
			} catch (SQLException ex) {
				// SQL errors from either stored procedure are wrapped, keeping the original
				// exception as the cause.
				throw new ConnectorException("Unable to retrieve fixed roles " + ex.getMessage(), ex);
			}
		}

    	/**
    	 * Appends fixed server role permissions for one role to permissionList. It scans
    	 * fixedServerRoleList for an entry equal to the role's "name"; for each match it binds
    	 * that name and turns every returned "Permission" value into an entry, e.g. "CREATE ANY
    	 * DATABASE" becomes "SERVER: CREATE ANY DATABASE:  ". A role with no match, or with a null
    	 * name, adds nothing. A name listed twice is queried and added twice. Any exception,
    	 * runtime ones included, comes back wrapped in ConnectorException.
    	 */
    	private void getServerFixedRolePermissions(final Connection connection, final ResourceObject object, final ArrayList<String> permissionList) throws ConnectorException {
			try {
				String roleName = object.getStringAttribute("name");
				if (null == fixedServerRolePermStmt) {
					fixedServerRolePermStmt = getStatement(connection, "exec sp_srvrolepermission ?");
					_log.debug("fixedServerRolePermStmt created : " + fixedServerRolePermStmt);
				}
				for (String dbFixedRole : fixedServerRoleList) {
						if (dbFixedRole.equals(roleName)) {
							fixedServerRolePermStmt.setString(1, dbFixedRole);
							// try-with-resources closes each result set after its role is read,
							// while the prepared statement stays open for later objects.
							try (ResultSet rolePermsRes = processExecuteQueryStmt(fixedServerRolePermStmt, "exec sp_srvrolepermission ?", true,"[NO ARGUMENT]");) {
								while (rolePermsRes.next()) {
									String perm = rolePermsRes.getString("Permission");
									permissionList.add("SERVER: " + perm + ":  ");
								}
							}
						} 
					}
			} catch (Exception e) {
				// The catch wraps both the statement setup and the execution, so callers see one
				// exception type for every failure here.
				throw new ConnectorException("\nException occured in getting ServerFixedRole Permission ", e);
			} 
		
		}
    	
        /**
         * Runs the steps in a fixed order. It prepares the server permission query if needed and
         * binds the object's principal_id. It loads server properties and decides the edition. It
         * appends fixed-role entries to permissionList. Only then does it execute the server
         * permission query. The returned ResultSet is left open and unread, so the caller must
         * iterate and close it.
         */
        private ResultSet getServerRolePermissions(final Connection connection, final ResourceObject object,
                final ArrayList<String> permissionList) throws SQLException, ConnectorException {
            if (null == serverRolePermStmt) {

                serverRolePermStmt = getStatement(connection,
                        " SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN' when 'SERVER_ROLE' then 'SERVER ROLE' else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable , 'object_name' = CASE class_desc "
                        + "    WHEN  'DATABASE' THEN DB_NAME() WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id) "
                        + "    WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id) WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id) "
                        + "    WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.assemblies WHERE assembly_id=major_id) WHEN  'TYPE' THEN TYPE_NAME(major_id) "
                        + "    WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.xml_schema_collections WHERE xml_collection_id=major_id) "
                        + "    WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.service_message_types WHERE message_type_id=major_id) WHEN 'SERVICE_CONTRACT' THEN "
                        + "(SELECT name collate database_default AS name FROM sys.service_contracts "
                        + "WHERE service_contract_id=major_id) "
                        + "    WHEN 'SERVICE' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.services WHERE service_id=major_id) WHEN 'REMOTE_SERVICE_BINDING' THEN "
                        + " (SELECT name collate database_default AS name FROM sys.remote_service_bindings "
                        + "WHERE remote_service_binding_id=major_id) WHEN 'ROUTE' THEN "
                        + "(SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) "
                        + "WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) WHEN 'SYMMETRIC_KEY' THEN "
                        + "      (SELECT name collate database_default AS name FROM sys.symmetric_keys "
                        + "WHERE symmetric_key_id=major_id) WHEN 'CERTIFICATE' THEN "
                        + "      (SELECT name collate database_default AS name FROM sys.certificates "
                        + "WHERE certificate_id=major_id) WHEN 'ASYMMETRIC_KEY' THEN "
                        + "      (SELECT name collate database_default AS name FROM sys.asymmetric_keys "
                        + "WHERE asymmetric_key_id=major_id) WHEN 'SERVER' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.servers WHERE server_id=major_id) WHEN 'SERVER_PRINCIPAL' THEN "
                        + "SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN "
                        + "(SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, "
                        + "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid FROM sys.server_permissions p "
                        + "INNER JOIN sys.server_principals dp ON p.grantee_principal_id = dp.principal_id "
                        + "LEFT JOIN sys.server_principals grantor ON p.grantor_principal_id = grantor.principal_id "
                        + "LEFT JOIN sys.all_objects ao ON p.major_id = ao.object_id "
                        + "WHERE  dp.principal_id = ? ORDER BY object_name  ");
                _log.debug("serverRolePermStmt created : " + serverRolePermStmt);
            }
		// principal_id is read as a string attribute and bound with setString against the single
		// placeholder in the WHERE clause.
		final String pid = object.getStringAttribute("principal_id");
		serverRolePermStmt.setString(1, pid);

			// Properties are fetched at most until the map is non-empty, so the cost falls on the
			// first object only.
			if (Util.isEmpty(serverPropertiesMap)) {
				fetchServerProperties(connection);
			}
			// An empty map after fetching is only logged; execution continues into the edition
			// check below.
			if (Util.isEmpty(serverPropertiesMap)) {
				_log.debug(
						"MSSQLServerConnectorV2@getServerRolePermissions serverProperties map is empty ");
			}
			// Only an EngineEditionNumber of exactly "8" sets the flag; any other value or a
			// missing key leaves it false.
			isAzureSQLManagedInstance =  "8".equals(serverPropertiesMap.get("EngineEditionNumber"));
			_log.debug("MSSQLServerConnectorV2@getServerRolePermissions isAzureSQLManagedInstance="
					+ isAzureSQLManagedInstance);

			if (isAzureSQLManagedInstance) {
				String blockPermsAttr = "blockFixedServerRolePerms";
                // Here the block setting comes from the connector attribute
                // blockFixedServerRolePerms. If it is absent the value is false; if present, it
                // must hold a Boolean for the cast to succeed.
                if (!Util.isIdentityNow()) {
                    blockFixedServerRolePermissions = getAttribute(blockPermsAttr) != null
                            ? (Boolean) getAttribute(blockPermsAttr)
                            : false;
					_log.warn(
							"MSSQLServerConnectorV2@getServerRolePermissions IIQ blockFixedServerRolePermissions="
									+ blockFixedServerRolePermissions);
				} else {
					String featureFlag = "CON_BLOCK_FIXED_SERVER_ROLE_PERMS";
					// Here the block setting comes from a feature flag instead. It defaults to
					// false and is converted through Util.otob.
					blockFixedServerRolePermissions = Util.otob(getFeatureFlagValue(featureFlag, false));
					_log.warn(
							"MSSQLServerConnectorV2@getServerRolePermissions INOW blockFixedServerRolePermissions="
									+ blockFixedServerRolePermissions);
				}

                // When not blocked, the managed-instance variant supplies fixed-role entries; when
                // blocked, permissionList gets no fixed-role entries at all.
                if (!blockFixedServerRolePermissions)
                    getServerFixedRolePermissionsForManagedInstance(connection, object, permissionList);
            } else {
                // Every other edition always takes the sp_srvrolepermission path.
                getServerFixedRolePermissions(connection, object, permissionList);
            }


		// Executed after the fixed-role entries are added, so those entries always precede
		// anything the caller builds from these rows.
		final ResultSet resultOut = processExecuteQueryStmt(serverRolePermStmt,
				" SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN' when 'SERVER_ROLE' then 'SERVER ROLE' else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable , 'object_name' = CASE class_desc "
						+ "    WHEN  'DATABASE' THEN DB_NAME() WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id) "
						+ "    WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id) WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id) "
						+ "    WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.assemblies WHERE assembly_id=major_id) WHEN  'TYPE' THEN TYPE_NAME(major_id) "
						+ "    WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.xml_schema_collections WHERE xml_collection_id=major_id) "
						+ "    WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.service_message_types WHERE message_type_id=major_id) WHEN 'SERVICE_CONTRACT' THEN "
						+ "(SELECT name collate database_default AS name FROM sys.service_contracts "
						+ "WHERE service_contract_id=major_id) "
						+ "    WHEN 'SERVICE' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.services WHERE service_id=major_id) WHEN 'REMOTE_SERVICE_BINDING' THEN "
						+ " (SELECT name collate database_default AS name FROM sys.remote_service_bindings "
						+ "WHERE remote_service_binding_id=major_id) WHEN 'ROUTE' THEN "
						+ "(SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) "
						+ "WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) WHEN 'SYMMETRIC_KEY' THEN "
						+ "      (SELECT name collate database_default AS name FROM sys.symmetric_keys "
						+ "WHERE symmetric_key_id=major_id) WHEN 'CERTIFICATE' THEN "
						+ "      (SELECT name collate database_default AS name FROM sys.certificates "
						+ "WHERE certificate_id=major_id) WHEN 'ASYMMETRIC_KEY' THEN "
						+ "      (SELECT name collate database_default AS name FROM sys.asymmetric_keys "
						+ "WHERE asymmetric_key_id=major_id) WHEN 'SERVER' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.servers WHERE server_id=major_id) WHEN 'SERVER_PRINCIPAL' THEN "
						+ "SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN "
						+ "(SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, "
						+ "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid FROM sys.server_permissions p "
						+ "INNER JOIN sys.server_principals dp ON p.grantee_principal_id = dp.principal_id "
						+ "LEFT JOIN sys.server_principals grantor ON p.grantor_principal_id = grantor.principal_id "
						+ "LEFT JOIN sys.all_objects ao ON p.major_id = ao.object_id "
						+ "WHERE  dp.principal_id = ? ORDER BY object_name  ",
				true, "[NO ARGUMENT]");
						
            return resultOut;
        }

        /**
         * Builds, but does not prepare, the permission query for one database. Every catalog view
         * is prefixed with the quoted database name, so it can read that database through the
         * current connection. It has two placeholders in order: the database argument of
         * OBJECT_NAME, then the grantee principal id. The caller must bind both.
         */
        private String createQueryDBPerm(final ResourceObject object, final String dbname) {

            StringBuilder sqlBuilder = new StringBuilder();

            sqlBuilder.append(
                    "SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc,  grantor.name AS grantor,");
            // Rewrites only ASYMMETRIC_KEY and SYMMETRIC_KEYS to spaced forms; setPermissions
            // compares class_desc against these spaced values.
            sqlBuilder.append(
                    "class_desc =  case p.class_desc  when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY' else p.class_desc end ,");
            // The schema and object name columns feed the "[schema].[object]" form built for
            // OBJECT_OR_COLUMN rows.
            sqlBuilder.append(
                    "p.major_id,OBJECT_SCHEMA_NAME(p.major_id) fun_object_schema , OBJECT_NAME(p.major_id,?) as fun_object_name ,");
            sqlBuilder.append(
                    "( select name from sys.server_principals where principal_id = p.major_id ) AS ser_object_name,");
            // A database principal name lands in object_name; ser_object_name is the fallback that
            // setPermissions uses when object_name is empty.
            sqlBuilder.append(
                    "( select name from sys.database_principals where principal_id = p.major_id  ) AS object_name,");
            sqlBuilder.append(
                    "( select name from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name from sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key ,");
            sqlBuilder.append(
                    "( select name from sys.assemblies  where assembly_id = p.major_id) as assembly_name ,");
            // The securable label becomes the prefix for principal grants, e.g. "USER" or
            // "DATABASE ROLE", and defaults to "DATABASE".
            sqlBuilder.append(
                    "( select  case  type_desc when 'SQL_USER' then 'USER' when 'CERTIFICATE_MAPPED_USER' then 'USER' when 'DATABASE_ROLE' then 'DATABASE ROLE' when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY'  else 'DATABASE' end from sys.database_principals  where principal_id = p.major_id ) as securable,");
            sqlBuilder.append(
                    "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc,   dp.sid FROM ");
            // The database name always goes through Util.quoteNameSQLObject rather than being
            // concatenated raw, and it cannot be bound as a parameter because it is part of the
            // identifier.
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(
                    ".sys.database_permissions p INNER JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(
                    ".sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(
                    ".sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
            // Because this is an inner join on grantor.principal_id, rows whose grantor is an
            // application role are dropped. So are rows whose left-joined grantor found no match.
            sqlBuilder.append(Util.quoteNameSQLObject(dbname))
                    .append(".sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(".sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.principal_id =");
            // The grantee principal id placeholder, bound second after the OBJECT_NAME database
            // argument.
            sqlBuilder.append(" ? ");
            sqlBuilder.append(" ORDER BY object_name  ");
            return sqlBuilder.toString();
        }

        /**
         * Formats the current row only and does not advance the cursor, so the caller must
         * position it with next(). It derives a display name from class_desc and appends exactly
         * one entry, or none when no name results.
         */
        private void setPermissions(ResultSet rsUserPerm, ArrayList<String> permissionList) throws SQLException {
            String objectname = rsUserPerm.getString("object_name");
            String objectdesc = rsUserPerm.getString("object_desc");
            String permissionname = rsUserPerm.getString("permission_name");
            String permissionstatedesc = rsUserPerm.getString("permission_state_desc");
            String classdesc = rsUserPerm.getString("class_desc");
            String grantor = rsUserPerm.getString("grantor");
            String securable = rsUserPerm.getString("securable");
            if (!Util.isNullOrEmpty(classdesc)) {
                if (classdesc.equals("SERVER_PRINCIPAL")
                        || classdesc.equals("DATABASE_PRINCIPAL")) {
                    // E.g. securable "USER" and name "app_user" give "USER.[app_user]".
                    objectname = securable + ".[" + objectname + "]";

                } else if (classdesc.equals("OBJECT_OR_COLUMN")) {
                    // E.g. schema "dbo" and object "Orders" give "[dbo].[Orders]"; the class name
                    // is not prefixed here.
                    objectname = "[" + rsUserPerm.getString("fun_object_schema") + "].["
                            + rsUserPerm.getString("fun_object_name") + "]";
                } else if (classdesc.equals("ASSEMBLY")) {
                    // E.g. "ASSEMBLY.[MyAssembly]", taking the name from the assembly_name column
                    // rather than object_name.
                    objectname = classdesc + ".[" + rsUserPerm.getString("assembly_name") + "]";
                } else if (classdesc.equals("SYMMETRIC KEY")) {
                    objectname = classdesc + ".[" + rsUserPerm.getString("symmetric_key")
                            + "]";
                } else if (classdesc.equals("ASYMMETRIC KEY")) {
                    objectname = classdesc + ".["
                            + rsUserPerm.getString("asymmetric_key") + "]";
                } else {
                    // fall back to the server principal name when no database principal name is present
                    if (Util.isNullOrEmpty(objectname))
                        objectname = rsUserPerm.getString("ser_object_name");
                    // Covers the remaining classes, e.g. class "SCHEMA" and name "sales" give
                    // "SCHEMA.[sales]". If both name columns are null the text reads
                    // "SCHEMA.[null]".
                    objectname = classdesc + ".[" + objectname + "]";
                }
            }

            // DATABASE and SERVER rows discard any built name and show just the class, since they
            // target the whole database or server.
            if ("DATABASE".equals(classdesc)
                    || "SERVER".equals(classdesc)) {
                objectname = classdesc;

            }
            // objectname can be null here only when class_desc is null or empty and object_name is
            // null; that row adds nothing.
            if (null != objectname) {
                // Without object_desc: "SCHEMA.[sales]: GRANT SELECT: GRANTOR: dbo". With it, the
                // type is inserted in parentheses: "[dbo].[Orders] (USER_TABLE): GRANT SELECT:
                // GRANTOR: dbo".
                if (null == objectdesc) {              
                permissionList.add( objectname + ": " + permissionstatedesc + " " + permissionname   + ": GRANTOR: " + grantor);
                }else {  
                // Add permission details to the permissionList
				permissionList.add( objectname + " (" + objectdesc + "): " + permissionstatedesc + " " + permissionname  + ": GRANTOR: " +  grantor);
				}
			}
		}
		// Loads all fixed server role permissions once into the shared map, then adds those of this role.
		private void getServerFixedRolePermissionsForManagedInstance(Connection connection, ResourceObject object, ArrayList<String> permissionList) throws ConnectorException {
			try {
				String roleName = object.getStringAttribute("name");
				// The statement is created only on the first call, and later calls reuse it
				// whatever connection they pass.
				if (null == fixedServerRolePermStmt) {
					fixedServerRolePermStmt = MSSQLServerConnectorV2.this.getStatement(connection, "exec sp_srvrolepermission ");
					_log.debug("fixedServerRolePermStmt created : " + fixedServerRolePermStmt);
				}
				// The procedure runs only while the map is empty, so a run that returns no rows is
				// retried on the next call.
				if (Util.isEmpty(allFixedServerRolePermissions)) {
					try (ResultSet rolePermsRes = processExecuteQueryStmt(fixedServerRolePermStmt, "exec sp_srvrolepermission ", true, "[NO ARGUMENT]")) {
						while (rolePermsRes.next()) {
							String role = rolePermsRes.getString("ServerRole");
							String perm = rolePermsRes.getString("Permission");
							// A role's first row starts a new list and later rows append to it, so
							// rows (R,A) and (R,B) give R -> [A, B].
							List<String> permissionsList = allFixedServerRolePermissions.getOrDefault(role, new ArrayList<>());
							permissionsList.add(perm);
							allFixedServerRolePermissions.put(role, permissionsList);
						}
					}
					if (allFixedServerRolePermissions.size() == 0) {
						_log.error("Map to hold all fixed server roles is empty. Please check logs. ");
					}
				}
				// A role that is not in the map adds nothing to the list.
				if (!Util.isEmpty(allFixedServerRolePermissions) && allFixedServerRolePermissions.containsKey(roleName)) {
					List<String> permissionsList = allFixedServerRolePermissions.get(roleName);
					if (!Util.isEmpty(permissionsList)) {
						for (String perm : permissionsList) {
							// A permission X is added as "SERVER: X:  ".
							permissionList.add("SERVER: " + perm + ":  ");
						}
					}
				}
			} catch (Exception e) {
				// Any failure in lookup or loading, SQL errors included, surfaces as a
				// ConnectorException.
				throw new ConnectorException("\nException occured in getting ServerFixedRole Permission ", e);
			}
		}
		public void closeOpenCursors() {
			try {
				// Each resource is set to null after closing, so calling this again skips it.
				if (null != this._statement) {
					this._statement.close();
					this._statement = null;
				}
				if (null != this._result) {
					this._result.close();
					this._result = null;
				}
			}
			catch (Exception e) {
				if (_log.isErrorEnabled()) {
					_log.error("Failure closing open cursors: " + e.getMessage(), e);
				}
			}
		}
		@Override
		public void close() {
			try {
				// The iterator's own cursors and connection are closed before the connector's
				// shared statements.
				closeOpenCursors();
				if (this._conn != null) {
					this._conn.close();
					this._conn = null;
				}
				_log.debug(
					"Closing global prepared statement if anything remains open ==> fixedServerRolePermStmt : " + fixedServerRolePermStmt + " AND serverRolePermStmt : " + serverRolePermStmt +
					" AND dbRolePermStmt : " + dbRolePermStmt + " AND fixedDBRolePermStmt : " + fixedDBRolePermStmt + " AND useDBstatement : " + useDBstatement);
				// These statements belong to the outer connector, so closing any iterator closes
				// them for that whole connector instance.
				JDBCUtil.closeStatement(fixedServerRolePermStmt);
				JDBCUtil.closeStatement(serverRolePermStmt);
				JDBCUtil.closeStatement(dbRolePermStmt);
				JDBCUtil.closeStatement(fixedDBRolePermStmt);
				JDBCUtil.closeStatement(useDBstatement);
			}
			catch (SQLException e) {
				if (_log.isErrorEnabled()) {
					_log.error("Failure closing JDBC connection: " + e.getMessage(), e);
				}
			}
		}
    }
}
