package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;
import connector.common.logging.Untraced;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import com.microsoft.sqlserver.jdbc.SQLServerException;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.InvalidRequestException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.MSAzureSQLDatabaseAttributeBuilder;
import branobex.connector.ObjectNotFoundException;
import branobex.connector.SchemaNotDefinedException;
import branobex.connector.msazuresql.MSAzureSQLDatabaseConstants;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.MSAzureSQLDatabaseUtil;
import branobex.connector.msazuresql.service.IMSAzureSQLDatabaseExceptionHandlerService;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.DatabasePrincipal;
import branobex.connector.msazuresql.util.DatabaseRole;
import branobex.connector.msazuresql.util.Group;
import branobex.connector.msazuresql.util.LoginAccount;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.ObjectRequest;
import branobex.object.ProvisioningPlan.PermissionRequest;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * A JDBC connector for Azure SQL. It holds per-database lists, caches and retry settings for a
 * single application.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

    /**
     * Logger
     */
    private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);


    /**
     * Holds the last group iterator built by getGroupIterator, which returns this field.
     */
    JDBCConnector.JDBCObjectIterator iterator = null;
    private final HashSet<String> dbNameList;

    /* Following parameter keeps list of all Azure SQL databases user has permission to access. */
    private HashSet<String> accessibleDBList;


    /* Following parameter keeps list of all Azure SQL databases which are not accessible to user i.e.
     * user don't have permission to connect to. */

    private HashSet<String> nonAccessibleDBList;
    /**
     * Maps a database name to "TESTED" or "NOT_TESTED". It decides when the insufficient
     * permission error is thrown.
     */
    private Map<String, String> dbListConnectionsTest;
    private HashSet<String> invalidDBList;


    /* The following map is ordered i.e. its entries (azure sql database) are ordered by their insertion order */
    private final LinkedHashMap<String, String> dbNameToIdMap;


    /**
     * Database server name.
     */
    private String serverName = null;
    private int pageSize;
    /**
     * When false, users with no non-empty role name are dropped from aggregation.
     */
    private boolean aggregateDBUsersWithoutRoles;
    private boolean aggregateFixedDBRolesAggrFromMaster;
    /**
     * Flag containing decision whether to delete database user when last database role
     * is removed from user
     */
    private boolean deleteDatabaseUserUponRoleRevocation;
    private Stack<String> dbListStack;
    /**
     * This flag selects how getId builds an identity: the plain name for accounts, the composed
     * group identity otherwise.
     */
    private boolean isObjectTypeAccount;
    private final MSAzureSQLDatabaseAttributeBuilder attributeBuilder;
    private List<String> includedDatabases;
    private List<String> excludedDatabases;
    /**
     * Holds the primary connection used for the current request
     */
    private Connection _connection;
    /**
     * Connection to the database specified though target permissions. Specifically in the case when the nativeIdentity for which
     * permissions are to be revoked belonging to a database not equal to _connection.
     */
    private Connection __connection;

    // Maps a requested role value to the attribute request it came from
    HashMap<String, ProvisioningPlan.AttributeRequest> planReqValueMapping;
    private final IMSAzureSQLDatabaseExceptionHandlerService exceptionHandlerService;
    private IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes _currOpType;
    //PreparedStatement object to fetch role members of a server role for a given principal and sid
    private PreparedStatement getServerRoleMembershipStmt;
    /**
     * Database names in batches. Both traversal methods visit every name in every inner list.
     */
    List<List<String>> listOfDBNames;
    private PreparedStatement serverRolePermStmt = null;
    private PreparedStatement fixedServerRolePermStmt = null;
    private PreparedStatement dbRolePermStmt = null;
    private PreparedStatement fixedDBRolePermStmt = null;
    private final PreparedStatement useDBstatement = null;
    /** waiting for group aggregation completion count **/
    private int groupAggCounter = 0;
    private int accAggCounter = 0;
    private final int refreshPreparedStatement = 1000;
    private final Map<String, List<String>> statisticsMap = new LinkedHashMap<>();
    private final Map<String, String> roTimeMap = new LinkedHashMap<>();
    /**
     * Native identity reported when a password change is rejected
     */
    private String nativeIdentity = null;

    private int queryStatsLimit;
    private boolean ignoreQueryStatsLimit;


    /* Retry and Query Timeout Exception related handling */
    private int transientErrorsMaxRetryAttempts = 3;
    /**
     * Each copy field starts at the same default as its partner. The constructor falls back to it
     * when the configured value is zero or negative.
     */
    private int copyOfTransientErrorsMaxRetryAttempts = 3;
    private int transientErrorsRetryAfter = 5;
    private int copyOfTransientErrorsRetryAfter = 5;
    private int queryErrorsMaxRetryAttempts = 3;
    private int copyOfQueryErrorsMaxRetryAttempts = 3;
    private int queryErrorsRetryAfter = 30;
    private int copyOfQueryErrorsRetryAfter = 30;


    /* Caches */
    private Map<String, Map<String, DatabasePrincipal>> databasePrincipalCache;

    /**
     * Keyed by database name, then by database principal id; entries are removed as they are
     * consumed.
     */
    private Map<String, Map<String, List<DatabaseRole>>> databaseRoleCache;

    private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCache;
    /**
     * Keyed by master, then by login principal id.
     */
    private Map<String, Map<String, List<RoleMembership>>> loginToServerRoleMembershipCache;
    /**
     * Map cache for global roles in the database.
     */
    private Map<String, Map<String, List<RoleMembership>>> serverMemberRoleCache;

    /**
     * Map cache for local roles in the database.
     */
    private Map<String, Map<String, List<RoleMembership>>> databaseMemberRoleCache;
    /**
     * Map cache for the roles to append their permissions at later stage.
     */
    private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCacheForGroup;
    private Queue<LoginAccount> loginAccountDetails;
    /** In-memory queue of the groups defined in the database.
     */
    private Queue<Group> groupDetails;
    /**
     * Raw SID objects, kept in the same order as loginPricipalIdCache.
     */
    private Queue<Object> loginSIDCache;
    private Queue<String> loginPricipalIdCache;
    private int cacheRecordsLimit = MSAzureSQLDatabaseConstants.DEFAULT_CACHE_RECORDS_LIMIT;

    /**
     * Reads the retry, cache-limit, role aggregation and query statistics settings from the
     * application configuration. It also creates empty database lists and caches, so no collection
     * field is null after construction.
     */
    public MSAzureSQLDatabaseConnectorService(Application application) {

        super(application);

        iterator = null;
        serverName = null;
        _connection = null;
        __connection = null;
        _currOpType = IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes.UNKNOWN;

        listOfDBNames = new ArrayList<List<String>>();

        attributeBuilder = new MSAzureSQLDatabaseAttributeBuilder();

        includedDatabases = new ArrayList<String>();
        excludedDatabases = new ArrayList<String>();

        dbNameList = new LinkedHashSet<String>();

        dbNameToIdMap = new LinkedHashMap<String, String>();

        isObjectTypeAccount = true;

        // The page size is fixed at 1000 and is not read from configuration.
        pageSize = Integer.parseInt("1000");


        aggregateDBUsersWithoutRoles = Util.otob(this.getStringAttribute("aggregateDbUsersWithoutRoles"));

        aggregateFixedDBRolesAggrFromMaster = Util.otob(this.getStringAttribute("aggregateFixedDbRolesFromMaster"));

        planReqValueMapping = new HashMap<String, ProvisioningPlan.AttributeRequest>();

        exceptionHandlerService = new MSAzureSQLDatabaseExceptionHandler();

        /* Done to get Transient Error Retry related configuration from end user. */
        if (!Util.isNullOrEmpty(String.valueOf(this.getAttribute("conMSAzureSQLDatabaseRetrySleepTimeSeconds"))))
            this.transientErrorsRetryAfter = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseRetrySleepTimeSeconds"));
        if (!Util.isNullOrEmpty(String.valueOf(this.getAttribute("conMSAzureSQLDatabaseRetryMaxAttempts"))))
            this.transientErrorsMaxRetryAttempts = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseRetryMaxAttempts"));

        /* Done to get Query Errors Retry related configuration from end user. */
        if (!Util.isNullOrEmpty(String.valueOf(this.getAttribute("conMSAzureSQLDatabaseQueryRetrySleepTimeSeconds"))))
            this.queryErrorsRetryAfter = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseQueryRetrySleepTimeSeconds"));
        if (!Util.isNullOrEmpty(String.valueOf(this.getAttribute("conMSAzureSQLDatabaseQueryRetryMaxAttempts"))))
            this.queryErrorsMaxRetryAttempts = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseQueryRetryMaxAttempts"));

        // A value of zero or below falls back to the matching copy field, which still holds its
        // default here (3 attempts, 5 seconds, 3 attempts, 30 seconds). A positive value is also
        // written back to the copy. For example, a configured attempt count of 0 becomes 3, while
        // a count of 7 leaves both fields at 7.
        if (this.transientErrorsMaxRetryAttempts <= 0) {
            this.transientErrorsMaxRetryAttempts = copyOfTransientErrorsMaxRetryAttempts;
        } else {
            copyOfTransientErrorsMaxRetryAttempts = this.transientErrorsMaxRetryAttempts;
        }
        if (this.transientErrorsRetryAfter <= 0) {
            this.transientErrorsRetryAfter = copyOfTransientErrorsRetryAfter;
        } else {
            copyOfTransientErrorsRetryAfter = this.transientErrorsRetryAfter;
        }
        if (this.queryErrorsMaxRetryAttempts <= 0) {
            this.queryErrorsMaxRetryAttempts = copyOfQueryErrorsMaxRetryAttempts;
        } else {
            this.copyOfQueryErrorsMaxRetryAttempts = this.queryErrorsMaxRetryAttempts;
        }
        if (this.queryErrorsRetryAfter <= 0) {
            this.queryErrorsRetryAfter = copyOfQueryErrorsRetryAfter;
        } else {
            this.copyOfQueryErrorsRetryAfter = this.queryErrorsRetryAfter;
        }

        if (!Util.isNullOrEmpty(String.valueOf(this.getAttribute("cacheRecordsLimit"))))
            this.cacheRecordsLimit = Util.otoi(this.getAttribute("cacheRecordsLimit"));

        // A zero or negative configured limit is replaced by the default rather than kept.
        if (this.cacheRecordsLimit <= 0) {
            this.cacheRecordsLimit = MSAzureSQLDatabaseConstants.DEFAULT_CACHE_RECORDS_LIMIT;
        }

        // The caches are sorted by key. Because TreeMap orders keys by comparison, a null key
        // makes put and get throw NullPointerException.
        databasePrincipalCache = new TreeMap<>();
        databaseRoleCache = new TreeMap<>();
        databasePermissionCache = new TreeMap<>();
        loginToServerRoleMembershipCache = new TreeMap<>();
        // These queues hand out entries in insertion order.
        loginSIDCache = new LinkedList<>();
        loginPricipalIdCache = new LinkedList<>();
        serverMemberRoleCache = new TreeMap<>();
        databaseMemberRoleCache = new TreeMap<>();
        databasePermissionCacheForGroup = new TreeMap<>();
        loginAccountDetails = new LinkedList<>();
        groupDetails = new LinkedList<>();
        // Runs last in the constructor, so the query statistics settings are read after every
        // other field has been set.
        populateStatsConfiguration();
    }

    /**
     * Get setting of query statistics from Application configuration.
     */
    private void populateStatsConfiguration() {
        // Starts at 0 so that a blank setting, "NONE" and any other text that is not a number all
        // end at 0. "ALL" also leaves the limit at 0 but sets ignoreQueryStatsLimit instead. The
        // "ALL" and "NONE" checks are case-sensitive, so "all" gives 0 with the flag unset.
        queryStatsLimit = 0;
        String configStatisticLimit = Util.otos(getStringAttribute("queryStatisticsLimit"));
        if (!Util.isEmpty(configStatisticLimit)) {
            try {
                // Any integer is accepted here, including negative ones; only text that fails to
                // parse reaches the keyword checks.
                queryStatsLimit = Integer.parseInt(configStatisticLimit);
            } catch (NumberFormatException ignore) {
                if ("ALL".equals(configStatisticLimit)) {
                    ignoreQueryStatsLimit = true;
                } else if ("NONE".equals(configStatisticLimit)) {
                    queryStatsLimit = 0;
                }
            }
        }
    }


	@Override
	public String getConnectorType() {
		return "Microsoft Azure SQL Database";
	}


	@Override
	public List<Application.Feature> getSupportedFeatures() {
		List<Application.Feature> features = new ArrayList<Application.Feature>();
		features.add(Application.Feature.DIRECT_PERMISSIONS);
		features.add(branobex.object.Application.Feature.DISCOVER_SCHEMA);
		return features;
	}
	
	/**
	 * Tests the connection to the master database and validates the included databases.
	 * 
	 * @throws ConnectorException
	 **/
	@Override
	public void testConfiguration() throws ConnectorException {
		// Logs the transient-error retry settings in effect for this test.
		logger.info("MSAzureSQLDatabaseService@testConfiguration transientErrorsRetryAfter = " + transientErrorsRetryAfter + ", transientErrorsMaxRetryAttempts = " + transientErrorsMaxRetryAttempts );
		String appName = this.getApplication().getName();
		LoggerUtil.setApplication(appName);
		LoggerUtil.setAppType(getApplication().getType());
		LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
		// The operation type is set first so any failure below is reported as a test-connection
		// error.
		_currOpType = IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes.TESTCONNECTION;
		Connection testConConnection = null;
		try {
			// Connect to the master database
			testConConnection = processGetConnectionStatement("master", null, null);

			// The per-run collections are rebuilt before validation fills them, so results from an
			// earlier call are never carried over. This step must come before
			// validateIncludedDatabases.
			initializeDataLists();
			initializeIncludedExcludeLists();

			getAggregationConfigParameters();

			/*
			 * CASE: Validate that no databases included (in includedDbs list) were deleted
			 */

			validateIncludedDatabases(testConConnection);

			// accessibleDBList is a HashSet, so the order in which names are pushed onto the stack
			// is unspecified.
			dbListStack.addAll(accessibleDBList);
			// listOfDBNames is not reset by initializeDataLists, so only the first successful call
			// stores a list here. Later calls leave that first entry unchanged.
			if (listOfDBNames.isEmpty()) {
				/*
				 * Keep the accessible databases as the first list of database names
				 */
				listOfDBNames.add(new ArrayList<String>(dbListStack));
			}
			logger.info("MSAzureSQLDatabaseConnectorService@testConfiguration Test Connection to MS Azure SQL Database for application: " + appName + " is successful");
		} catch (Exception e) {
			logger.error("MSAzureSQLDatabaseConnectorService@testConfiguration Exception during Test Connection to MS Azure SQL Database for application: " + appName + ", message = " + e.getMessage() + ", cause = " + e.getCause());
			// Every failure goes to the exception handler with the current operation type. The
			// finally block still closes the connection, which stays null if connecting to master
			// failed.
			exceptionHandlerService.handleException(e, null, _currOpType);
		} finally {
			closeDBConnection(testConConnection);
		}

	}
	
	/**
	 * 
	 * This method will check database access on given connection
	 */
	private void checkDatabaseAccess(Connection connection) throws ConnectorException {

		List<String> tempPriviledgedDBList = new ArrayList<String>();

		initializeDataLists();
		initializeIncludedExcludeLists();

		getAggregationConfigParameters();



		/*
		 * CASE: Validate that no databases included (in includedDbs list) were deleted
		 */

		validateIncludedDatabases(connection);

		// The loop walks a copy, so changes to accessibleDBList during the per-database checks do
		// not disturb the iteration.
		tempPriviledgedDBList.addAll(accessibleDBList);

		for (String dbName : tempPriviledgedDBList) {

			checkConnectionToDatabase(dbName);
		}

		if(logger.isDebugEnabled()){
			logger.debug("MSAzureSQLDatabaseConnectorService@checkDatabaseAccess User have access on following databases " + accessibleDBList);
		}
		
		dbListStack.addAll(accessibleDBList);
		if (listOfDBNames.isEmpty()) {
			/*
			 * Keep the accessible databases as the first list of database names
			 */
			listOfDBNames.add(new ArrayList<String>(dbListStack));
		}

	}
	
    /**
    * This method will check database access for provisioning
    */
    private void checkDatabaseAccessProvisioning(Connection testConConnection,Set<String> databaseNames) throws ConnectorException {

    	List<String> tempPriviledgedDBList = new ArrayList<String>();

		initializeDataLists();
		initializeIncludedExcludeLists();

		getAggregationConfigParameters();

		/*
		 * CASE: Validate that no databases included (in includedDbs list) were deleted
		 */

		validateIncludedDatabases(testConConnection);

		tempPriviledgedDBList.addAll(accessibleDBList);
    
    	// Only the databases named in the request are checked here, not every accessible database.
    	for (String dbName : databaseNames) {
			
			checkConnectionToDatabase(dbName);
		}
    	if (logger.isDebugEnabled()) {
			logger.debug("MSAzureSQLDatabaseConnectorService@checkDatabaseAccessProvisioning User have access on following databases " + databaseNames);
		}
    	
		dbListStack.addAll(accessibleDBList);
		if (listOfDBNames.isEmpty()) {
			/*
			 * Keep the accessible databases as the first list of database names
			 */
			listOfDBNames.add(new ArrayList<String>(dbListStack));
		}

    	
    	
    	}

	@Override
	public List<Schema> getDefaultSchemas() {
		List<Schema> response = new ArrayList<Schema>();
		Schema accountSchema = new Schema("account", "account");
		accountSchema.setDisplayAttribute("name");
		accountSchema.setIdentityAttribute("name");
		accountSchema.setIncludePermissions(true);
		accountSchema.addAttributeDefinition("name", "string");
		accountSchema.addAttributeDefinition("principal_id", "string");
		accountSchema.addAttributeDefinition("type_desc", "string");
		accountSchema.addAttributeDefinition("create_date", "string");
		accountSchema.addAttributeDefinition("modify_date", "string");
		accountSchema.addAttributeDefinition("server_name", "string");
		AttributeDefinition att2 = new AttributeDefinition("DBUsers", "string");
		att2.setMulti(true);
		accountSchema.addAttributeDefinition(att2);
		// "roles" is the only entitlement on accounts. It is multi-valued and refers to group
		// objects.
		AttributeDefinition att3 = new AttributeDefinition("roles", "string");
		att3.setEntitlement(true);
		att3.setGroup(true);
		att3.setMulti(true);
		accountSchema.addAttributeDefinition(att3);
		response.add(accountSchema);

		Schema groupSchema = new Schema("group", "group");
		// Groups are identified by native_identity but displayed by name, because role names can
		// repeat across databases.
		groupSchema.setIdentityAttribute("native_identity");
		groupSchema.setDisplayAttribute("name");
		groupSchema.setIncludePermissions(true);
		groupSchema.addAttributeDefinition("native_identity", "string");
		groupSchema.addAttributeDefinition("name", "string");
		groupSchema.addAttributeDefinition("database_name", "string");
		groupSchema.addAttributeDefinition("is_fixed_role", "string");
		groupSchema.addAttributeDefinition("database_id", "string");
		groupSchema.addAttributeDefinition("type_desc", "string");
		groupSchema.addAttributeDefinition("principal_id", "string");

		AttributeDefinition group_att1 = new AttributeDefinition("roles","string");
		group_att1.setMulti(true);
		groupSchema.addAttributeDefinition(group_att1);

		groupSchema.addAttributeDefinition("server_name", "string");
		response.add(groupSchema);
		return response;
	}

	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		List<AttributeDefinition> response = new ArrayList<AttributeDefinition>();
		response.add(new AttributeDefinition("user", "string", "Connection User", true, ""));
		response.add(new AttributeDefinition("password", "secret", "", true, ""));
		response.add(new AttributeDefinition("url", "string", "url to the database.", true, "jdbc:sqlserver://<server-name>:<port>"));
		response.add(new AttributeDefinition("driverClass", "string", "JDBC DriverClass", true, "com.microsoft.sqlserver.jdbc.SQLServerDriver"));
		// This sets the number of rows fetched per chunk during iteration. It is optional and
		// defaults to 1000.
		response.add(new AttributeDefinition("chunkToFetch", "int", "attribute which is used for getting n number of data in one chunk while iteration", false, Integer.valueOf(1000)));
		return response;
	}
	
	private void initializeDataLists() {

	
		accessibleDBList = new HashSet<>();

		dbListConnectionsTest = new HashMap<>();
		nonAccessibleDBList = new HashSet<>();
		dbListStack = new Stack<>();
		invalidDBList = new HashSet<>();

	}

	private void initializeIncludedExcludeLists() throws ConnectorException {

		try {

			
		 includedDatabases = getDatabaseList("includeDatabases");
		 excludedDatabases = getDatabaseList("excludeDatabases");

		// The empty guard skips sorting the shared immutable list from Collections.emptyList().
		// Non-empty lists are sorted in place.
		if (!includedDatabases.isEmpty()) {
			Collections.sort(includedDatabases);
		}
		if (!excludedDatabases.isEmpty()) {
			Collections.sort(excludedDatabases);
		}
		}catch(Throwable e) {
	
		throw new InvalidConfigurationException(
				(new Message("test_conf_msazuresqldatabase_invalid_db_input_error", new Object[] { _currOpType })).toString(),
				"test_conf_msazuresqldatabase_invalid_db_input_suggestion",
				e);
	}	
	}


	private List<String> getDatabaseList(String attribute) {
		String dbList = (String) getAttribute(attribute);
		List<String> resultList;
		// A missing or empty attribute gives an empty list, never null, so callers can test
		// isEmpty directly.
		if (Util.isEmpty(dbList)) {
			resultList = Collections.emptyList();
		} else {
			resultList = Util.csvToList(dbList);
		}
		return resultList;
	}

	/**
	 * This method will get the configuration parameters
	 * "aggregateDbUsersWithoutRoles", "aggregateFixedDbRolesFromMaster" and
	 * "deleteDatabaseUserUponRoleRevocation"
	 * 
	 */
	private void getAggregationConfigParameters() {
		
		/*
		 * Configuration values which control aggregation and role revocation
		 */
		aggregateDBUsersWithoutRoles = getBooleanAttribute("aggregateDbUsersWithoutRoles");

		aggregateFixedDBRolesAggrFromMaster = getBooleanAttribute("aggregateFixedDbRolesFromMaster");
		deleteDatabaseUserUponRoleRevocation = getBooleanAttribute("deleteDatabaseUserUponRoleRevocation");
	}
	

	/**
	 * This method will be use for aggregate.
	 * 
	 */
	@Override
	public JDBCConnector.JDBCObjectIterator iterateObjects(String objectType, Filter filter, Map<String, Object> options) throws ConnectorException {
		if(logger.isDebugEnabled()) {
			logger.debug("MSAzureSQLDatabaseConnectorService@iterateObjects Enter in IterateObject method");
		}
		// The operation type is set before any work so that failures are reported as part of
		// iteration.
		_currOpType = IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes.ITERATE;
		try {
			Schema schema = getSchema(objectType); 
			initializeData();
			// The page size comes from "chunkToFetch", which getDefaultAttributes defaults to
			// 1000.
			pageSize = getIntAttribute("chunkToFetch");
			
			
			// Account schemas must define "name". Every other object type must define
			// "native_identity", matching the identity attributes in getDefaultSchemas.
			if (schema.getObjectType().equals("account")) {
				if (schema.getAttributeType("name") == null) {
					if(logger.isErrorEnabled()) {
						logger.error("MSAzureSQLDatabaseConnectorService@iterateObjects Cannot find name attribute " + schema.getAttributeType("name"));
					}
					throw new ConnectorException("Cannot find name attribute " + schema.getAttributeType("name"));
				}
				iterator = getIterator(_connection, schema, options, objectType);
			} else {
				if (schema.getAttributeType("native_identity") == null) {
					if(logger.isErrorEnabled()) {
						logger.error("MSAzureSQLDatabaseConnectorService@iterateObjects Cannot find native_identity attribute " + schema.getAttributeType("native_identity"));
					}
			
					throw new ConnectorException("Cannot find native_identity attribute " + schema.getAttributeType("native_identity"));
				}
				iterator = getIterator(_connection, schema, options, objectType);
			}
		} catch (ConnectorException e) {
			if(logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@iterateObjects ConnectorException, message = " + e.getMessage() + ", cause = " + e.getCause());
			}
			closeDBConnection(_connection);
			throw e;
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@iterateObjects Exception, message = " + e.getMessage() + ", cause = " + e.getCause());
			}
			closeDBConnection(_connection);
			throw new ConnectorException(e);
		}
		return iterator;
	}
	
	/**
	 * This method will invoked from iterateObject method for generating iterator on given schema
	 */
	private JDBCConnector.JDBCObjectIterator getIterator(Connection connection, Schema schema, Map<String, Object> options, String objectType) throws ConnectorException {
		JDBCConnector.JDBCObjectIterator iterator = null;
		// Only "account" and "group" produce an iterator. Any other type returns null, and
		// iterateObjects passes that null on.
		if (objectType.equals("account")) {
			iterator = getAccountIterator(connection, schema);
		} else if (objectType.equals("group")) {
			// isObjectTypeAccount is cleared only for groups. The account branch leaves it as it
			// was.
			isObjectTypeAccount = false;
			iterator = getGroupIterator(connection, schema);
		}
		return iterator;
	}

	/**
	 * Constructs the account iterator from the Prepared statement and result set
	 * for the Database Accounts.
	 *
	 * @param connection
	 * @param schema
	 */
	private JDBCObjectIterator getAccountIterator(Connection connection, Schema schema) throws ConnectorException {
		JDBCObjectIterator accountIterator = null;

		try {
			logger.info("MSAzureSQLDatabaseService@getAccountIterator aggregateDBUsersWithoutRoles = "
					+ aggregateDBUsersWithoutRoles + ", transientErrorsRetryAfter = " + transientErrorsRetryAfter
					+ ", transientErrorsMaxRetryAttempts = " + transientErrorsMaxRetryAttempts
					+ ", cacheRecordsLimit = " + cacheRecordsLimit);

			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;

			if (logger.isInfoEnabled()) {
				logger.info(
						"MSAzureSQLDatabaseConnectorService@getAccountIterator Aggregation query for login accounts is: SELECT @@servername AS database_name, @@servername AS server_name, '1' AS database_id, 'server' AS principal_type, name collate database_default AS name, principal_id, sid, type_desc collate database_default AS type_desc, create_date, modify_date, default_database_name collate database_default AS default_database_name, default_language_name collate database_default AS default_language_name, is_disabled FROM sys.sql_logins order by name");
				logger.info(
						"MSAzureSQLDatabaseConnectorService@getAccountIterator All login accounts SID query is: SELECT sid,name,principal_id FROM sys.sql_logins order by name");
				logger.info("MSAzureSQLDatabaseConnectorService@getAccountIterator Account Aggregation started");

			}

			preparedStatement = connection.prepareStatement(
					"SELECT @@servername AS database_name, @@servername AS server_name, '1' AS database_id, 'server' AS principal_type, name collate database_default AS name, principal_id, sid, type_desc collate database_default AS type_desc, create_date, modify_date, default_database_name collate database_default AS default_database_name, default_language_name collate database_default AS default_language_name, is_disabled FROM sys.sql_logins order by name",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// Rows are fetched pageSize at a time per round trip. The same value is passed on for
			// logging under the query key.
			preparedStatement.setFetchSize(this.pageSize);
			resultSet = processExecuteQueryStmt(preparedStatement, "FETCH_ALL_LOGIN_ACCOUNT_DETAILS", true,
					"[" + this.pageSize + "]");
			if (resultSet != null) {

				// Rows are appended to whatever is already in loginAccountDetails. Existing
				// entries are kept.
				if (loginAccountDetails == null) {
					loginAccountDetails = new LinkedList<LoginAccount>();
				}
				// Every row is read into loginAccountDetails here, so the result set passed to the
				// iterator below has already been advanced past its last row.
				while (resultSet.next()) {
					LoginAccount lg = new LoginAccount();
					lg.setName(resultSet.getString("name"));
					lg.setDatabaseName(resultSet.getString("database_name"));
					lg.setDatabaseId(resultSet.getString("database_id"));
					lg.setServerName(resultSet.getString("server_name"));
					lg.setPrincipalType(resultSet.getString("principal_type"));
					lg.setPrincipalID(resultSet.getString("principal_id"));
					// The sid column is read twice: once as a string, and once as the raw driver
					// object that prepareLoginDataCache stores in loginSIDCache.
					lg.setSid(resultSet.getString("sid"));
					lg.setSidObject(resultSet.getObject("sid"));
					lg.setTypeDesc(resultSet.getString("type_desc"));
					lg.setCreateDate(resultSet.getString("create_date"));
					lg.setModifyDate(resultSet.getString("modify_date"));
					lg.setDefaultDatabaseName(resultSet.getString("default_database_name"));
					lg.setDefaultLanguageName(resultSet.getString("default_language_name"));
					lg.setIsDisabled(resultSet.getString("is_disabled"));

					loginAccountDetails.add(lg);
				}

			}
			// The iterator is built even when resultSet is null.
			accountIterator = new MSAzureSQLDatabaseAccountIterator(schema, preparedStatement, resultSet, connection);
		} catch (ConnectorException ce) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@getAccountIterator ConnectorException: message = "
						+ ce.getMessage() + ", cause = " + ce.getCause());
			}
			throw ce;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@getAccountIterator Exception: message = "
						+ e.getMessage() + ", cause = " + e.getCause());
			}
			throw new ConnectorException(e);
		}
		return accountIterator;
	}

	private void prepareLoginDataCache() throws SQLException {

		logger.debug("MSAzureSQLDatabaseConnector@prepareLoginDataCache Preparing cache with record limit "
				+ this.cacheRecordsLimit);
		int i = 1;
		// Both login caches are emptied first, so each call rebuilds them from the head of
		// loginAccountDetails.
		loginSIDCache.clear();
		loginPricipalIdCache.clear();

		LoginAccount lg;
		Iterator<LoginAccount> it = null;

		if (!Util.isEmpty(loginAccountDetails)) {
			it = loginAccountDetails.iterator();
		}

		// At most cacheRecordsLimit logins are cached, in queue order. For example, a limit of 500
		// with 1200 queued logins caches the first 500. A limit of 0 or less caches none.
		while (i <= this.cacheRecordsLimit) {
			if (it != null && it.hasNext()) {
				lg = it.next();
				// The two caches are filled in step, so the n-th SID and the n-th principal id
				// belong to the same login.
				loginSIDCache.add(lg.getSidObject());
				loginPricipalIdCache.add(lg.getPrincipalID());
			} else {
				break;
			}
			i++;
		}

		// Clear the caches.
		databasePrincipalCache.clear();
		databaseRoleCache.clear();
		databasePermissionCache.clear();
		loginToServerRoleMembershipCache.clear();
	}

	/**
	 * Constructs the group iterator from the Prepared statement and result set for
	 * the server roles.
	 *
	 * @param connection
	 * @param schema
	 *
	 * @return current group iterator object
	 */
	private JDBCObjectIterator getGroupIterator(Connection connection, Schema schema) throws ConnectorException {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try {

			logger.info("MSAzureSQLDatabaseService@getGroupIterator aggregateFixedDBRolesAggrFromMaster = "
					+ aggregateFixedDBRolesAggrFromMaster + ", transientErrorsRetryAfter = "
					+ transientErrorsRetryAfter + ", transientErrorsMaxRetryAttempts = "
					+ transientErrorsMaxRetryAttempts);

			// Server roles are read from master. The connection is replaced only when the given
			// one is not valid for master. The replacement exists only inside this method.
			if (!isConnectionValidToDatabase(connection, "master")) {
				connection = getConnectionToDatabase("master");
			}
			if (logger.isInfoEnabled()) {
				logger.info(
						"MSAzureSQLDatabaseConnectorService@getGroupObjectIterator Group Aggregation Query Is: SELECT null AS database_name, @@servername AS server_name, null AS database_id, sp.name collate database_default as name, sp.principal_id, sp.type_desc collate database_default as type_desc, null as default_schema_name, null as owning_principal_name, sp.owning_principal_id, sp.create_date, sp.modify_date, sp.is_fixed_role FROM sys.server_principals sp WHERE sp.type_desc = 'SERVER_ROLE' and sp.name !='public' order by name");
				logger.info("MSAzureSQLDatabaseConnectorService@getAccountIterator Group Aggregation started");

			}

			preparedStatement = connection.prepareStatement(
					"SELECT null AS database_name, @@servername AS server_name, null AS database_id, sp.name collate database_default as name, sp.principal_id, sp.type_desc collate database_default as type_desc, null as default_schema_name, null as owning_principal_name, sp.owning_principal_id, sp.create_date, sp.modify_date, sp.is_fixed_role FROM sys.server_principals sp WHERE sp.type_desc = 'SERVER_ROLE' and sp.name !='public' order by name",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			preparedStatement.setFetchSize(this.pageSize);
			resultSet = processExecuteQueryStmt(preparedStatement, "FETCH_SERVER_GROUPS", true,
					"[" + this.pageSize + "]");
			// Server role rows are cached under the key "master".
			if (resultSet != null)
				prepareDBGroupsCache(resultSet, "master");

			iterator = new MSAzureSQLDatabaseGroupIterator(schema, preparedStatement, resultSet, connection);

		} catch (ConnectorException ce) {
			logger.error("MSAzureSQLDatabaseConnectorService@getGroupObjectIterator ConnectorException: message = "
					+ ce.getMessage() + ", cause = " + ce.getCause());
			throw ce;
		} catch (Exception e) {
			logger.error("MSAzureSQLDatabaseConnectorService@getGroupObjectIterator Exception: message = "
					+ e.getMessage() + ", cause = " + e.getCause());
			throw new ConnectorException(e);
		} finally {
			closeDBConnection(__connection);
		}
		return iterator;
	}

	/**
	 * Names in dbNameList map to IS_DATABASE. This is checked first, so a database named like the
	 * server counts as a database. An empty name (Util.isEmpty) or one equal to serverName maps to
	 * IS_SERVER. Anything else, or a null dbNameList, gives UNKNOWN_USER.
	 */
	private String checkUserType(String userServerOrDatabaseName) {
		String nativeIdentityUserType = "UNKNOWN_USER";
		if (null != dbNameList) {
			if (dbNameList.contains(userServerOrDatabaseName)) {
				nativeIdentityUserType = "IS_DATABASE";
			} else {
				if (Util.isEmpty(userServerOrDatabaseName) || userServerOrDatabaseName.equals(this.serverName)) {
					nativeIdentityUserType = "IS_SERVER";
				}
			}
		}

		return nativeIdentityUserType;
	}

	private ResourceObject getAccountObject(String userType, String nativeIdentity, String serverName,
			Map<String, Object> options, Connection conn, Schema schema) throws ConnectorException {

		ResourceObject accountResourceObj = null;

		if (logger.isDebugEnabled()) {
			logger.debug("MSAzureSQLDatabaseConnectorService@getAccountObject Account Name for server login: "
					+ nativeIdentity + " servername " + serverName);
		}

		// Any userType other than IS_SERVER or IS_DATABASE returns null.
		if (userType.equals("IS_SERVER")) {
			accountResourceObj = getSingleLoginUser(nativeIdentity, conn, schema);
			accountResourceObj.setIdentity(nativeIdentity);
		} else if (userType.equals("IS_DATABASE")) {
			accountResourceObj = getSingleDatabaseUser(nativeIdentity, null, serverName, conn, schema);
			accountResourceObj.setIdentity(nativeIdentity);
		}
		return accountResourceObj;
	}

	@Override
	public ResourceObject getObject(String objectType, String nativeIdentity, Map<String, Object> options)
			throws ConnectorException {

		ResourceObject resourceObject = null;

		try {
			Schema schema = getSchema(objectType);

			// Lookups always start on a connection to master. It is closed in the finally block
			// whether or not the lookup succeeds.
			_connection = processGetConnectionStatement("master", options, null);
			
			resourceObject = getObjectInternal(objectType, nativeIdentity, options, _connection, schema);
		} catch (ConnectorException ce) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"MSAzureSQLDatabaseConnectorService@getObject Exception occurred in getObject method, message = "
								+ ce.getMessage() + ", cause = " + ce.getCause());
			}
			throw ce;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"MSAzureSQLDatabaseConnectorService@getObject Exception occurred in getObject method , message = "
								+ e.getMessage() + ", cause = " + e.getCause());
			}
			throw new ConnectorException(e);
		} finally {
			closeDBConnection(_connection);
		}

		return resourceObject;
	}

	private ResourceObject getObjectInternal(String objectType, String nativeIdentity, Map<String, Object> options,
			Connection conn, Schema schema) throws ConnectorException {

		ResourceObject resourceObject = null;
		String objectName = null, serverOrDatabaseName = null, nativeIdentityUserType = null;

		try {

			// This runs before checkUserType, which compares against this.serverName.
			this.getServer(conn);
			checkDatabaseAccess(conn);
			if (!checkIfNativeIdentityIsValid(nativeIdentity, objectType)) {
				throw new ConnectorException(
						"NativeIdentity [" + nativeIdentity + "] for objectType " + objectType + " is not valid");
			}

			Map<String, String> parsedNativeIdentity = null;
			// Account identities are a bare name. Their serverOrDatabaseName stays null, so
			// checkUserType treats them as server logins.
			if (objectType.equals("account")) {
				objectName = nativeIdentity;
			} else {
				// Group identities have the form name@serverOrDatabaseName and are split into
				// those two keys.
				parsedNativeIdentity = splitDelimitedString(nativeIdentity);
				objectName = parsedNativeIdentity.get("name");
				serverOrDatabaseName = parsedNativeIdentity.get("serverOrDatabaseName");
			}
			nativeIdentityUserType = checkUserType(serverOrDatabaseName);

			if (logger.isDebugEnabled()) {
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@getObjectInternal Usertype of native identity [" + nativeIdentity
								+ "] for performing getObject is: " + nativeIdentityUserType + " and objectType is: " + objectType);
			}

			// An identity whose suffix is neither a known database nor the server is rejected
			// before any lookup.
			if (nativeIdentityUserType.equals("UNKNOWN_USER")) {
				throw new ConnectorException(
						"The server name in the native identity [" + nativeIdentity + "] is incorrect for objectType: " + objectType);
			}
			if (objectType.equals("account")) {
				resourceObject = getAccountObject(nativeIdentityUserType, objectName, this.serverName, options, conn,
						schema);
			} else if (objectType.equals("group")) {
				isObjectTypeAccount = false;

				resourceObject = getSingleServerOrDatabaseRole(objectName, nativeIdentityUserType, serverOrDatabaseName,
						conn, schema);

			} else {
				// Any object type other than account or group ends here and is rethrown below as a
				// ConnectorException.
				throw new SchemaNotDefinedException("Schema not supported for objectType: " + objectType);
			}

		} catch (SchemaNotDefinedException sc) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"MSAzureSQLDatabaseConnectorService@getObjectInternal SchemaNotDefinedException occurred in getObjectInternal method , message = "
								+ sc.getMessage() + ", cause = " + sc.getCause());
			}
			throw new ConnectorException(sc);
		}
		return resourceObject;
	}

	/**
	 * A null identity is always invalid. A group identity with '@' must name a known database; one
	 * without is a server role. Account identities and all other object types pass.
	 */
	private boolean checkIfNativeIdentityIsValid(String nativeIdentity, String objectType) {
		boolean isValid = true;

		if (null == nativeIdentity) {
			isValid = false;
		} else {
			if (objectType.equals("group"))
			// check group identity has the form name@serverOrDatabaseName
			{

				// lastIndexOf finds the last '@'. The suffix is taken after that last '@', so
				// "r@a@b" gives "b".
				int index = nativeIdentity.lastIndexOf("@");
				if (index != -1) {
					String serverOrdatabaseName = nativeIdentity
							.substring(index + 1);
					// The suffix is checked only when dbNameToIdMap has entries, and only against
					// its keys. With an empty map, any suffix passes. With a non-empty map, a
					// server name passes only if it is also a key.
					if (!Util.isEmpty(dbNameToIdMap) && !Util.isEmpty(dbNameToIdMap.keySet())
							&& !dbNameToIdMap.keySet().contains(serverOrdatabaseName)) {
						isValid = false;

					}
				}
			} else if (objectType.equals("account"))
			// check for account
			{
				isValid = true;

			}
		}

		return isValid;

	}

    private ResourceObject getSingleServerOrDatabaseRole(String roleName, String roleType, String dbName,
            Connection connection, Schema schema) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet results = null;
        ResourceObject object = null;
        String argument = "[";
        try {
            String sql = null;
            if (roleType.equals("IS_SERVER")) {
                sql = MSAzureSQLDatabaseQueryUtil.getSingleServerRoleQuery();
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole getSingleServerRole query is  "
                            + sql);
                }
                statement = createStatement(connection, "master", sql);
                statement.setString(1, roleName);
                argument = argument + roleName;
                argument = argument + "]";
                results = processExecuteQueryStmt(statement, sql, true, argument);
                results = executeStatement(statement, true);
            } else {
                sql = MSAzureSQLDatabaseQueryUtil.getSingleDatabaseRoleQuery();
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole getSingleDatabaseRole query is  "
                            + sql);
                }
                statement = createStatement(connection, dbName, sql);
                String id = dbNameToIdMap.get(dbName);
                statement.setString(1, dbName);
                statement.setString(2, id);
                statement.setString(3, roleName);
                argument = argument + dbName + " , ";
                argument = argument + id + " , ";
                argument = argument + roleName;
                argument = argument + "]";
                results = processExecuteQueryStmt(statement, sql, true, argument);
            }
            if (!results.next()) {
                throw new ObjectNotFoundException("Server or Database Role " + roleName + " not found on server");
            }
            object = new ResourceObject();
            object.put("name", results.getString("name"));
            object.put("native_identity",
                    getNativeIdentityForGroup(results.getString("name"), results.getString("database_name"),
                            results.getString("type_desc")));
            object.put("database_name", results.getString("database_name"));
            object.put("type_desc", results.getString("type_desc"));
            object.put("server_name", results.getString("server_name"));
            String nativeId = Util.otos(object.getAttribute("native_identity"));
            object.setIdentity(nativeId);
            object.setDisplayName(nativeId);
            object.put("database_id", results.getString("database_id"));
            object.put("principal_id", results.getString("principal_id"));
            object.put("is_fixed_role", results.getString("is_fixed_role"));
            object.setObjectType("group");
            // Permissions are only read for database roles
            if (schema.includePermissions() && !roleType.equals("IS_SERVER")) {
                getPerms(connection, object);
                buildAndSetDirectPermissions(object);
            }
            if (schema.getAttributeDefinition("roles") != null) {
                List<String> memberRoles = fetchMemberRoles((String) object.get("principal_id"), connection,
                        (String) object.get("type_desc"), dbName);
                if (!Util.isEmpty(memberRoles)) {
                    object.put("roles", memberRoles);
                }
            }
        } catch (ConnectorException e) {
            if (logger.isErrorEnabled()) {
                logger.warn("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole Exception occurred in getSingleServerOrDatabaseRole method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw e;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.warn("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole Exception occurred while getting single role , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(results);
            closeDBConnection(__connection);
        }
        return object;
    }

    private ResourceObject getSingleLoginUser(String loginName, Connection connection, Schema schema)
            throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet result = null;
        ResourceObject accountResourceObject = null;
        try {
            String sql = MSAzureSQLDatabaseQueryUtil.getSingleLoginAccountDataSQL(loginName, "master",
                    dbNameToIdMap.get("master"));
            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@getSingleLoginUser getSingleLoginUser query is  "
                        + sql);
            }
            statement = getStatement(connection, sql);
            result = processExecuteQueryStmt(statement, sql, true, "[" + loginName + "]");
            if (!result.next()) {
                throw new ObjectNotFoundException("Login User " + loginName + " not found on server");
            }
            accountResourceObject = populateAndReturnAccountRO(schema, result, connection);
        } catch (ConnectorException e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleLoginUser Exception occurred in getSingleLoginUser method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw e;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleLoginUser Exception occurred in getSingleLoginUser method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
        }
        return accountResourceObject;
    }

    private Map<String, Object> getLoginAccountInfo(String loginName, Connection connection) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet result = null;
        Map<String, Object> loginAccountDataMap = new LinkedHashMap<>();
        try {
            String sql = MSAzureSQLDatabaseQueryUtil.getSingleLoginAccountDataSQL(loginName, "master",
                    dbNameToIdMap.get("master"));
            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@getLoginAccountInfo getSingleLoginUser query is  "
                        + sql);
            }
            statement = createStatement(connection, "master", sql);
            result = processExecuteQueryStmt(statement, sql, true, "[" + loginName + "]");
            if (!result.next()) {
                throw new ObjectNotFoundException("Login User " + loginName + " not found on server");
            }
            loginAccountDataMap.put("principal_id", result.getString("principal_id"));
            loginAccountDataMap.put("type_desc", result.getString("type_desc"));
            loginAccountDataMap.put("name", result.getString("name"));
            loginAccountDataMap.put("is_disabled", result.getString("is_disabled"));
            // Keep the SID both as the raw object and in its string form
            loginAccountDataMap.put("sid", result.getObject("sid"));
            loginAccountDataMap.put("SID_IN_STRING_FORM", result.getString("sid"));
        } catch (ConnectorException e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getLoginAccountInfo Exception occurred in getLoginAccountInfo method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw e;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getLoginAccountInfo Exception occurred in getLoginAccountInfo method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
        }
        return loginAccountDataMap;
    }

    private ResourceObject getSingleDatabaseUser(String serverLoginAccountName, String dbUser, String dbName,
            Connection connection, Schema schema) throws ConnectorException, ObjectNotFoundException {
        PreparedStatement statement = null;
        ResultSet result = null;
        ResourceObject ro = null;
        Connection connToMaster = null;
        try {
            connToMaster = getConnectionToDatabase("master");
            Map<String, Object> tempDataMap = getLoginAccountInfo(serverLoginAccountName, connToMaster);
            Map<String, String> loginAccountDataMap = new LinkedHashMap<>();
            // Copy the login details as strings, using the string form of the SID as "sid"
            tempDataMap.entrySet().stream().filter(entry -> !entry.getKey().equals("sid")).forEach(entry -> {
                if (entry.getKey().equals("SID_IN_STRING_FORM")) {
                    loginAccountDataMap.put("sid", (String) entry.getValue());
                } else {
                    loginAccountDataMap.put(entry.getKey(), (String) entry.getValue());
                }
            });
            Object SIDOfLoginAccount = tempDataMap.get("sid");
            if (!Util.isEmpty(loginAccountDataMap)) {
                StringBuilder agrument = new StringBuilder("[");
                StringBuilder sqlBuilder = new StringBuilder(MSAzureSQLDatabaseQueryUtil.getDatabasePrincipalDetails());
                if (Util.isNotNullOrEmpty(dbUser)) {
                    sqlBuilder.append(" AND dp.name = ? ");
                }
                String sql = sqlBuilder.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser getSingleDatabaseUser query is  "
                            + sql);
                }
                statement = createStatement(connection, dbName, sql);
                String id = dbNameToIdMap.get(dbName);
                statement.setString(1, id);
                statement.setString(2, dbName);
                statement.setObject(3, SIDOfLoginAccount);
                if (Util.isNotNullOrEmpty(dbUser)) {
                    statement.setString(4, dbUser);
                }
                agrument.append(id + ",");
                agrument.append(dbName + ",");
                agrument.append(dbUser);
                result = processExecuteQueryStmt(statement, sql, true, agrument.append("]").toString());
                String principalIdOfLogin = loginAccountDataMap.get("principal_id");
                List<Map<String, String>> listOfDBUsers = processDBUserResultSet(result, principalIdOfLogin,
                        loginAccountDataMap);
                Iterator<Map<String, String>> itr = listOfDBUsers.iterator();
                if (!itr.hasNext()) {
                    throw new ObjectNotFoundException("Database User " + dbUser + " not found in database " + dbName);
                }
                Map<String, String> dbUsersResult = itr.next();
                ro = new ResourceObject();
                dbUser = dbUsersResult.get("name");
                String fullName = dbUser + "@" + dbName;
                ro.setDisplayName(fullName);
                ro.setIdentity(fullName);
                ro.setAttribute("name", fullName);
                Attributes attrs = attributeBuilder.buildAttributesFromResultMap(schema, dbUsersResult,
                        SIDOfLoginAccount);
                ro.setAttributes(attrs);
                String name = dbUsersResult.get("name");
                ro.setAttribute("IIQMultiplexIdentity", name + "@" + dbUsersResult.get("server_name"));
                String disabled = dbUsersResult.get("is_disabled");
                ro.put("principal_id", dbUsersResult.get("principal_id"));
                ro.put("type_desc", dbUsersResult.get("type_desc"));
                ro.put("is_disabled", dbUsersResult.get("is_disabled"));
                ro.put("database_name", dbUsersResult.get("database_name"));
                ro.put("database_id", dbUsersResult.get("database_id"));
                ro.put("server_name", dbUsersResult.get("server_name"));
                if (Util.isNotNullOrEmpty(disabled)) {
                    if (disabled.equals("1")) {
                        ro.put("IIQDisabled", new Boolean(true));
                    }
                } else {
                    ro.put("IIQDisabled", new Boolean(false));
                }
                getRoles(connection, ro);
                if (schema.includePermissions()) {
                    getPerms(connection, ro);
                    buildAndSetDirectPermissions(ro);
                }
            } else {
                logger.warn("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Login account with name "
                        + dbUser + " does not exist!");
            }
        } catch (ObjectNotFoundException ex) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Exception occurred in getSingleDatabaseUser method, message = "
                        + ex.getMessage() + ", cause = " + ex.getCause());
            }
            throw ex;
        } catch (ConnectorException exception) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Exception occurred in getSingleDatabaseUser method "
                        + exception);
            }
            throw exception;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Exception occurred in getSingleDatabaseUser method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e.getMessage());
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
            closeDBConnection(__connection);
            closeDBConnection(connToMaster);
        }
        return ro;
    }

    private ResourceObject processAccountObject(Schema schema, Map<String, String> loginAccountDetails,
            Connection connection) throws ConnectorException {
        String identityAttribute = getId(schema, loginAccountDetails);
        ResourceObject object = new ResourceObject(identityAttribute, identityAttribute, "account");
        Attributes attrs = attributeBuilder.buildAttributesFromResultMap(schema, loginAccountDetails, null);
        object.setAttributes(attrs);
        try {
            String loginName = loginAccountDetails.get("name");
            ArrayList dbusersList = new ArrayList<>();
            ArrayList roleList = new ArrayList<>();
            List permissionList = new ArrayList<>();
            LoggerUtil.setNativeIdentity(object.get("name").toString());
            nativeIdentity = (String) object.get("name");
            object.put("name", loginAccountDetails.get("name"));
            String accountStatus = loginAccountDetails.get("is_disabled");
            String principalId = loginAccountDetails.get("principal_id");
            object.put("database_name", loginAccountDetails.get("database_name"));
            Map principleIDDataMap = new LinkedHashMap<>();
            principleIDDataMap.put("name", loginName);
            principleIDDataMap.put("principal_id", principalId);
            principleIDDataMap.put("is_disabled", accountStatus);
            principleIDDataMap.put("type_desc", loginAccountDetails.get("type_desc"));
            principleIDDataMap.put("sid", loginAccountDetails.get("sid"));
            String loginAccountSID = loginAccountDetails.get("sid");
            getDBUsersMappedToLoginOptimized(principalId, loginAccountSID, principleIDDataMap, connection, schema,
                    dbusersList, roleList, permissionList);
            object.put("IIQDisabled", "1".equals(accountStatus));
            object.setAttribute("DBUsers", dbusersList);
            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@processAccountObject DB Users List for login account "
                        + loginName + "is " + dbusersList);
            }
            roleList.addAll(getServerRolesMembershipOptimized(connection, object));
            object.put("roles", roleList);
            if (schema.includePermissions()) {
                object.put("directPermissions", permissionList);
            }
            object.remove("database_name");
            accAggCounter++;
            queryStatsLimit--;
        } catch (ConnectorException sqlExp) {
            throw sqlExp;
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeUserServerRoleGlobalPreparedStmt();
        }
        return object;
    }

    private void closeUserServerRoleGlobalPreparedStmt() {
        // Closes only when the counter equals exactly 1000, not at every multiple of it or above
        // it.
        if(accAggCounter == 1000) {
            if(null!=getServerRoleMembershipStmt) {
                logger.debug("MSAzureSQLDatabaseConnectorService@closeUserServerRoleGlobalPreparedStmt Closing prepared statement getServerRoleMembershipStmt : "+getServerRoleMembershipStmt);
            }
            JDBCUtil.closeStatement(getServerRoleMembershipStmt);
            // Nulling the field means it never keeps a reference to the statement once it has been
            // closed.
            getServerRoleMembershipStmt = null;
        }
    }

    /**
     * This method is responsible for traversing through each of the databases present in the Azure SQL server instance and populating the deatils of
     * each of the database principals mapped to the login from each of the databases.
     *
     * @param principalName
     * @param sid
     * @param principleIDDataMap
     * @param conn
     * @param schema
     * @param dbUserList
     * @param roleList
     * @param permsList
     * @throws ConnectorException
     */
    private void getDBUsersMappedToLogin(String principalName, Object sid, Map<String, String> principleIDDataMap,
                                        Connection conn, Schema schema, ArrayList<String> dbUserList,
                                        ArrayList<String> roleList, List<Permission> permsList) throws ConnectorException {

        // Used only in log and error text.
        String applicationName = getApplication().getName();
        for(List<String> localDBNameList : listOfDBNames) {
            StringBuilder queryToGetDBPrincipalsDetails = null;
            for (String dbName : localDBNameList) {
                try {
                    // A new builder per database keeps the query text from accumulating across
                    // iterations.
                    queryToGetDBPrincipalsDetails = new StringBuilder();
                    queryToGetDBPrincipalsDetails.append(MSAzureSQLDatabaseQueryUtil.getDatabasePrincipalDetails());
                     /*
                    * Get the connection to MSSQL database by the database name that the entitlements or roles or permissions
                    * and  collect the roles or permissions groups. Later on this information is used to create dbuser
                    */
                    if(isConnectionValidToDatabase(conn, dbName)) {
                        // Reuse the caller's connection when it is valid for dbName. Otherwise
                        // replace __connection with one opened for that database.
                        fetchMappedDBUserDetails(conn, queryToGetDBPrincipalsDetails, schema.includePermissions(), principalName, sid, principleIDDataMap,
                                dbName, dbUserList, roleList, permsList);
                    }
                    else {
                        //Close the existing connection to Azure SQL database if connection not valid.
                        closeDBConnection(__connection);
                        //Get a new connection to the database and collect the roles or permissions groups.
                        __connection = getConnectionToDatabase(dbName);
                        fetchMappedDBUserDetails(__connection, queryToGetDBPrincipalsDetails, schema.includePermissions(), principalName, sid, principleIDDataMap,
                                dbName, dbUserList, roleList, permsList);
                    }
                } catch (Exception e) {
                    //Any exception to fetch the details will pass on to the caller.
                    logger.error("MSAzureSQLDatabaseConnectorService@getDBUsersMappedToLogin Exception while getting a connection to database " + dbName
                            + " for application: " + applicationName + ", using MSAzureSQLDatabaseService", e);
                    // The first database that fails aborts the whole traversal. The remaining
                    // databases are skipped, and the caller's lists keep whatever earlier
                    // databases added.
                    throw new ConnectorException("Unable to connect to database " + dbName + ". message = " + e.getMessage() + ", cause = " + e.getCause(), e);
                }finally {
                    //Close the connection specific to the database, after fetching the details from the database.
                    closeDBConnection(__connection);
                }
            }
        }
    }

    /**
     * Always queries through conn and relies on the per-database caches. It never opens or closes
     * connections itself.
     */
    private void getDBUsersMappedToLoginOptimized(String principalName, String loginSid, Map<String, String> principleIDDataMap,
                                                  Connection conn, Schema schema, ArrayList<String> dbUserList,
                                                  ArrayList<String> roleList, List<Permission> permsList) throws ConnectorException {

        String applicationName = getApplication().getName();
        for(List<String> localDBNameList : listOfDBNames) {
            for (String dbName : localDBNameList) {
                try {
                    //Collect the dbuser, roles and permissions details mapped to the login from this database.
                    fetchMappedDBUserDetailsOptimized(conn, schema.includePermissions(), principalName, loginSid, principleIDDataMap, dbName,
                            dbUserList, roleList, permsList);

                } catch (Exception e) {
                    logger.error("MSAzureSQLDatabaseConnectorService@getDBUsersMappedToLoginOptimized Exception while getting a connection to database " + dbName
                            + " for application: " + applicationName + ", using MSAzureSQLDatabaseService", e);
                    // As in the non-optimized path, one failing database stops the traversal for
                    // all later ones.
                    throw new ConnectorException("Unable to connect to database " + dbName + ". message = " + e.getMessage() + ", cause = " + e.getCause(), e);
                }
            }
        }
    }

    /**
     * Fetches the dbuser details mapped against the particular login from the database.
     *
     * @param sqlConnection
     * @param queryToGetDBPrincipalsDetails
     * @param isDirectPermissionsEnabled
     * @param principalIdOfLoginUser
     * @param sid
     * @param principleIDDataMap
     * @param dbName
     * @param dbUserList
     * @param roleList
     * @param permsList
     * @throws ConnectorException
     * @throws InterruptedException
     */
    private void fetchMappedDBUserDetails(Connection sqlConnection, StringBuilder queryToGetDBPrincipalsDetails,
                                          boolean isDirectPermissionsEnabled, String principalIdOfLoginUser, Object sid,
                                          Map<String, String> principleIDDataMap, String dbName, ArrayList<String> dbUserList,
                                          ArrayList<String> roleList, List<Permission> permsList) throws ConnectorException, InterruptedException {
        List listOfDBUserMap = new ArrayList();
        Map dbUserDetailMap = null;
        String dbUserName = null;
        ResultSet dbUsersRS = null;
        PreparedStatement dbUserStmt = null;
        List listOfDb = new ArrayList<String>();
        if (queryToGetDBPrincipalsDetails != null) {
            if (logger.isDebugEnabled())
                logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Query to fetch database principal details -> " + queryToGetDBPrincipalsDetails);

            try {
                List processedRecords = null;
                dbUserStmt = this.getStatement(sqlConnection, queryToGetDBPrincipalsDetails.toString());
                // Binds the database name and the login SID, so only principals of this login in
                // dbName are returned.
                setBindParamatersForDBUserQuery(dbUserStmt, dbName, sid);
                dbUsersRS = processExecuteQueryStmt(dbUserStmt, "FETCH_DB_USER_FOR_LOGIN", true, dbName);
                processedRecords = processDBUserResultSet(dbUsersRS, principalIdOfLoginUser, principleIDDataMap);
                String databaseRolesToUserOnDBSql = null;
                String directPermissionsToUserOnDBSql = null;
                if (!Util.isEmpty(processedRecords)) {
                    // Rows are processed only if the first record is a non-empty map. If it is
                    // empty, every row is skipped.
                    if (!Util.isEmpty((Map) processedRecords.get(0))) {
                        Iterator itr = processedRecords.iterator();
                        while (itr.hasNext()) {
                            Map dbUsersResult = (Map) itr.next();
                            dbUserDetailMap = new HashMap<String, Object>();
                            String databaseName = (String) dbUsersResult.get("database_name");
                            dbUserName = (String) dbUsersResult.get("name");
                            // For example, user "app_user" in database "Sales" becomes
                            // "app_user@Sales".
                            StringBuilder fullName = new StringBuilder(dbUserName);
                            fullName.append("@");
                            fullName.append(databaseName);
                            listOfDb.add(databaseName);
                            dbUserDetailMap.put("dbUserFullName", fullName.toString());
                            dbUserDetailMap.put("principal_id", dbUsersResult.get("principal_id"));
                            dbUserDetailMap.put("database_name", databaseName);
                            dbUserDetailMap.put("database_id", dbUsersResult.get("database_id"));
                            dbUserList.add((String) dbUserDetailMap.get("dbUserFullName"));
                            listOfDBUserMap.add(dbUserDetailMap);
                            //Defer the database roles and permissions query till the entire resultset is traversed.
                            if (null == databaseRolesToUserOnDBSql) {
                                // Query text is built once per call, and only when at least one db
                                // user row exists. The role query is always built, while the
                                // permission query is built only when direct permissions are
                                // enabled.
                                databaseRolesToUserOnDBSql = MSAzureSQLDatabaseQueryUtil.prepareDatabaseRoleQueryForUser();
                            }
                            if (isDirectPermissionsEnabled && directPermissionsToUserOnDBSql == null) {
                                directPermissionsToUserOnDBSql = MSAzureSQLDatabaseQueryUtil.preparedDatabasePermsQuery();
                            }
                        }
                    }
                }
                //Fetch the roles mapped to a dbuser from a database.
                if (null != databaseRolesToUserOnDBSql) {
                    // dbUserDetailMap here is the map of the last row processed. The full set is
                    // in listOfDBUserMap.
                    getDatabaseRolesForUserFromDB(sqlConnection, databaseRolesToUserOnDBSql, listOfDBUserMap, dbUserList, dbUserDetailMap, roleList, dbName);
                }
                //Fetch the permissions mapped to a dbuser from a database.
                if (isDirectPermissionsEnabled && !Util.isEmpty(dbUserDetailMap)) {
                    if(null != directPermissionsToUserOnDBSql) {
                        getDirectPermissionsToUserFromDB(sqlConnection, directPermissionsToUserOnDBSql, listOfDBUserMap, permsList, dbName, dbUserList);
                    }
                }
            } catch (SQLException e) {
                // Only SQLException is wrapped. InterruptedException propagates unchanged.
                throw new ConnectorException(e);
            } finally {
                // Both are closed even when a query or processing step fails.
                closeStatement(dbUserStmt);
                closeResult(dbUsersRS);
            }
        }
    }

    /**
     * Variant that answers from per-database caches instead of querying once per login.
     */
    private void fetchMappedDBUserDetailsOptimized(Connection sqlConnection, boolean isDirectPermissionsEnabled, String principalIdOfLoginUser,
                                                   String loginSid, Map<String, String> principleIDDataMap, String dbName, ArrayList<String> dbUserList,
                                                   ArrayList<String> roleList, List<Permission> permsList)
            throws ConnectorException, InterruptedException, SQLException {
        List listOfDBUserMap = new ArrayList();
        Map dbUserDetailMap = null;
        String dbUserName = null;
        List listOfDb = new ArrayList<String>();
        try {
            List processedRecords = null;
            //Check if the database principal cache is empty or not and fill it up if the cache is for the database in consideration is empty.
            if(isDBPrincipalCacheEmpty(dbName)) {
                //Fill the database principal cache for a particular.
                Instant start = Instant.now();
                // Caches load lazily, on the first visit to a database. The role and permission
                // caches are only checked inside this branch. So once a database has a principal
                // entry, later calls never refill its role or permission cache.
                fetchDBUsersAndPrepareCache(sqlConnection, dbName, "FETCH_DB_PRINCIPALS_FROM_DATABASE", dbName, true);
                long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Filled DB principal cache for database "+dbName+", timeTakenForExecution="+timeTakenForExecution);

                if(isDBRoleCacheEmpty(dbName)) {
                    //Fill the database role cache from a particular database.
                    start = Instant.now();
                    // Roles and permissions are read through the __connection field, not the
                    // sqlConnection argument that filled the principal cache.
                    fetchDBRolesAndPrepareCache(__connection, dbName, "FETCH_DB_USER_ROLES", dbName, true);
                    timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                    logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Filled DB role cache for database "+dbName+", timeTakenForExecution="+timeTakenForExecution);
                }
                if(isDirectPermissionsEnabled && isDBPermissionCacheEmpty(dbName)) {
                    //Fill the permission cache for every database against each dbuser
                    start = Instant.now();
                    // Runs only when direct permissions are enabled, so the permission cache stays
                    // unloaded otherwise.
                    fetchDBPermissionsAndPrepareCache(__connection, dbName, "FETCH_DB_USER_ROLES", dbName, true);
                    timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                    logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Filled DB permission cache for database "+dbName+", timeTakenForExecution="+timeTakenForExecution);
                }
            }
            // Looks up this login's db user in the cached principals by login SID.
            processedRecords = getMappedDBUserOptimized(principleIDDataMap, dbName, loginSid);
            if (!Util.isEmpty(processedRecords)) {
                if (!Util.isEmpty((Map) processedRecords.get(0))) {
                    Iterator itr = processedRecords.iterator();
                    // Only the first cached record is used, so at most one db user per login is
                    // added for each database, unlike the non-optimized path, which loops over
                    // every row.
                    if (itr.hasNext()) {
                        Map dbUsersResult = (Map) itr.next();
                        dbUserDetailMap = new HashMap<String, Object>();
                        String databaseName = (String) dbUsersResult.get("database_name");
                        dbUserName = (String) dbUsersResult.get("name");
                        StringBuilder fullName = new StringBuilder(dbUserName);
                        fullName.append("@");
                        fullName.append(databaseName);
                        listOfDb.add(databaseName);
                        dbUserDetailMap.put("dbUserFullName", fullName.toString());
                        dbUserDetailMap.put("principal_id", dbUsersResult.get("principal_id"));
                        dbUserDetailMap.put("database_name", databaseName);
                        // database_id comes from dbNameToIdMap, not from the record. It is null
                        // when the name is not a key there.
                        dbUserDetailMap.put("database_id", dbNameToIdMap.get(databaseName));
                        dbUserList.add((String) dbUserDetailMap.get("dbUserFullName"));
                        listOfDBUserMap.add(dbUserDetailMap);
                    }
                    //Fetch the roles mapped to a dbuser from a database.
                    fillDBUserRoleOptimized(listOfDBUserMap, dbUserList, dbUserDetailMap, roleList, dbName);
                    //Fetch the permissions mapped to a dbuser from a database.
                    if(isDirectPermissionsEnabled && !Util.isEmpty(dbUserList) && !Util.isEmpty(dbUserDetailMap)) {
                        // principal_id must be held as a String in the record, or this cast throws
                        // ClassCastException.
                        fillDBUserPermissionsOptimized((String) dbUserDetailMap.get("principal_id"), permsList, dbName, dbUserList);
                    }
                }
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped. Other declared exceptions propagate as they are.
            throw new ConnectorException(e);
        }
    }

    private boolean isLoginToServerRoleMembershipCacheEmpty(String databaseName) {
        // Same key-presence rule as the other cache checks: an empty inner map still counts as
        // loaded.
        boolean emptyResult =  Util.isEmpty(loginToServerRoleMembershipCache) || !loginToServerRoleMembershipCache.containsKey(databaseName);
        return emptyResult;
    }

    /**
     * A database counts as cached once its key exists, even if its inner map is empty. A database
     * with no principals is therefore never queried again. A null or empty outer map means nothing
     * is cached.
     */
    private boolean isDBPrincipalCacheEmpty(String databaseName) {
        boolean emptyResult =  Util.isEmpty(databasePrincipalCache) || !databasePrincipalCache.containsKey(databaseName);
        return emptyResult;
    }

    private boolean isDBRoleCacheEmpty(String databaseName) {
        boolean emptyResult =  Util.isEmpty(databaseRoleCache) || !databaseRoleCache.containsKey(databaseName);
        return emptyResult;
    }

    private boolean isDBPermissionCacheEmpty(String databaseName) {
        boolean emptyResult =  Util.isEmpty(databasePermissionCache) || !databasePermissionCache.containsKey(databaseName);
        return emptyResult;
    }
    /**
     * True when nothing is cached or this database id has no entry. An id that was loaded from an
     * empty result set still counts as present and yields false.
     */
    private boolean isDatabasePermissionCacheForGroupEmpty(String databaseIdOfLoginUser) {
        return (Util.isEmpty(databasePermissionCacheForGroup) || !databasePermissionCacheForGroup.containsKey(databaseIdOfLoginUser));
    }

    private boolean isServerRoleMembershipCacheEmpty(String databaseIdOfLoginUser) {
        return (Util.isEmpty(serverMemberRoleCache) || !serverMemberRoleCache.containsKey(databaseIdOfLoginUser));
    }

    private boolean isDatabaseRoleMembershipCacheEmpty(String databaseIdOfLoginUser) {
        return (Util.isEmpty(databaseMemberRoleCache) || !databaseMemberRoleCache.containsKey(databaseIdOfLoginUser));
    }
    /**
     * Looks up the database principal whose sid matches the login. The result holds at most one
     * record and is empty when the database is not cached, the sid is unknown, or the sid was
     * already consumed.
     */
    private List<Map<String, String>> getMappedDBUserOptimized(Map<String, String> principleIDDataMap, String databaseId, String sidOfLogin) {
        List<Map<String, String>> mappedDBUserDetails = new ArrayList<>();
        Map<String, DatabasePrincipal> recordDetails = databasePrincipalCache.get(databaseId);
        if (!Util.isEmpty(recordDetails)) {
            DatabasePrincipal matchedRecord = recordDetails.get(sidOfLogin);
            if (null != matchedRecord) {
                Map<String, String> record = new LinkedHashMap<>();
                // principal_id is put twice. The key keeps this first position in the
                // LinkedHashMap, but the final value is the database principal's id.
                record.put("principal_id", principleIDDataMap.get("principal_id"));
                record.put("is_disabled", principleIDDataMap.get("is_disabled"));
                record.put("type_desc", principleIDDataMap.get("type_desc"));
                record.put("database_id", matchedRecord.getDatabase_id());
                record.put("database_name", matchedRecord.getDatabase_name());
                record.put("name", matchedRecord.getName());
                record.put("principal_id", matchedRecord.getPrincipal_id());
                mappedDBUserDetails.add(record);
                // A matched principal is consumed so it is not mapped again
                recordDetails.remove(sidOfLogin);
            }
        }
        return mappedDBUserDetails;
    }
    private List<Map<String, String>> processDBUserResultSet(
            ResultSet resultSet,
            String principleIdOfLoginUser,
            Map<String, String> principleIDDataMap) throws SQLException {
        List<Map<String, String>> dbUsersRecordList = new ArrayList<>();
        // One record per row, so an empty result set gives an empty list.
        while (resultSet.next()) {
            Map<String, String> record = new LinkedHashMap<>();
            record.put("principal_id", principleIDDataMap.get("principal_id"));
            record.put("is_disabled", principleIDDataMap.get("is_disabled"));
            record.put("type_desc", principleIDDataMap.get("type_desc"));
            record.put("sid", principleIDDataMap.get("sid"));

            // The row values below overwrite principal_id and type_desc taken from the login.
            // is_disabled and sid keep the login's values.
            record.put("create_date", resultSet.getString("create_date"));
            record.put("database_id", resultSet.getString("database_id"));
            record.put("database_name", resultSet.getString("database_name"));
            record.put("default_schema_name", resultSet.getString("default_schema_name"));
            record.put("is_fixed_role", resultSet.getString("is_fixed_role"));
            record.put("modify_date", resultSet.getString("modify_date"));
            record.put("name", resultSet.getString("name"));
            record.put("principal_id", resultSet.getString("principal_id"));
            record.put("server_name", resultSet.getString("server_name"));
            record.put("type_desc", resultSet.getString("type_desc"));

            dbUsersRecordList.add(record);
        }
        return dbUsersRecordList;
    }

    /**
     * Groups permission rows by principal_id into a TreeMap, which sorts ids as strings. For
     * example, "10" comes before "9". A null principal_id makes TreeMap throw
     * NullPointerException.
     */
    private void prepareDBPermissionCacheForGroup(ResultSet resultSet, String databaseId) throws SQLException {
        Map<String, List<DatabasePermission>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            DatabasePermission dbPermission = new DatabasePermission();
            // The user name joins the principal name and database id. For example, principal "r1"
            // in database "7" becomes "r1@7".
            dbPermission.setDbUserName(resultSet.getString("principal_name") + "@" + databaseId);
            dbPermission.setPrincipal_name(resultSet.getString("principal_name"));
            dbPermission.setMajor_id(resultSet.getString("major_id"));
            dbPermission.setMinor_id(resultSet.getString("minor_id"));
            dbPermission.setPrincipal_id(resultSet.getString("principal_id"));
            dbPermission.setPrincipal_type_desc(resultSet.getString("principal_type_desc"));
            dbPermission.setGrantor(resultSet.getString("grantor"));
            dbPermission.setClass_desc(resultSet.getString("class_desc"));
            dbPermission.setFun_object_schema(resultSet.getString("fun_object_schema"));
            dbPermission.setFun_object_name(resultSet.getString("fun_object_name"));
            dbPermission.setSer_object_name(resultSet.getString("ser_object_name"));
            dbPermission.setDatabase_object_name(resultSet.getString("database_object_name"));
            dbPermission.setObject_or_column_name(resultSet.getString("object_or_column_name"));
            dbPermission.setSchema_name(resultSet.getString("schema_name"));
            dbPermission.setSymmetric_key(resultSet.getString("symmetric_key"));
            dbPermission.setAsymmetric_key(resultSet.getString("asymmetric_key"));
            dbPermission.setAssembly_name(resultSet.getString("assembly_name"));
            dbPermission.setDatabase_securable(resultSet.getString("database_securable"));
            dbPermission.setObject_securable(resultSet.getString("object_securable"));
            dbPermission.setPermission_name(resultSet.getString("permission_name"));
            dbPermission.setPermission_state_desc(resultSet.getString("permission_state_desc"));

            // The first row for an id creates the list and put stores it. Later rows append to
            // that same list, so rows keep result-set order within a principal.
            List<DatabasePermission> dbPermissionList = recordsMap.getOrDefault(resultSet.getString("principal_id"), new LinkedList<>());
            dbPermissionList.add(dbPermission);
            recordsMap.put(resultSet.getString("principal_id"), dbPermissionList);
        }
        // Replaces any earlier group permission entry for this database.
        databasePermissionCacheForGroup.put(databaseId, recordsMap);
    }

    /**
     * Same grouping as the group variant, but it fills the per-user permission cache.
     */
    private void prepareDBPermissionCache(ResultSet resultSet, String databaseId) throws SQLException {
        Map<String, List<DatabasePermission>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            DatabasePermission dbPermission = new DatabasePermission();
            dbPermission.setDbUserName(resultSet.getString("principal_name") + "@" + databaseId);
            dbPermission.setPrincipal_name(resultSet.getString("principal_name"));
            dbPermission.setMajor_id(resultSet.getString("major_id"));
            dbPermission.setMinor_id(resultSet.getString("minor_id"));
            dbPermission.setPrincipal_id(resultSet.getString("principal_id"));
            dbPermission.setPrincipal_type_desc(resultSet.getString("principal_type_desc"));
            dbPermission.setGrantor(resultSet.getString("grantor"));
            dbPermission.setClass_desc(resultSet.getString("class_desc"));
            dbPermission.setFun_object_schema(resultSet.getString("fun_object_schema"));
            dbPermission.setFun_object_name(resultSet.getString("fun_object_name"));
            dbPermission.setSer_object_name(resultSet.getString("ser_object_name"));
            dbPermission.setDatabase_object_name(resultSet.getString("database_object_name"));
            dbPermission.setObject_or_column_name(resultSet.getString("object_or_column_name"));
            dbPermission.setSchema_name(resultSet.getString("schema_name"));
            dbPermission.setSymmetric_key(resultSet.getString("symmetric_key"));
            dbPermission.setAsymmetric_key(resultSet.getString("asymmetric_key"));
            dbPermission.setAssembly_name(resultSet.getString("assembly_name"));
            dbPermission.setDatabase_securable(resultSet.getString("database_securable"));
            dbPermission.setObject_securable(resultSet.getString("object_securable"));
            dbPermission.setPermission_name(resultSet.getString("permission_name"));
            dbPermission.setPermission_state_desc(resultSet.getString("permission_state_desc"));

            List<DatabasePermission> dbPermissionList = recordsMap.getOrDefault(resultSet.getString("principal_id"), new LinkedList<>());
            dbPermissionList.add(dbPermission);
            recordsMap.put(resultSet.getString("principal_id"), dbPermissionList);
        }
        databasePermissionCache.put(databaseId, recordsMap);
    }
    /**
     * Keyed by the member's principal id. Each entry holds only the name of a server role that the
     * member belongs to.
     */
    private void prepareLoginToServerRoleMembershipCache(ResultSet resultSet, String databaseId) throws SQLException {
        Map<String, List<RoleMembership>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            RoleMembership roleMembership = new RoleMembership();
            roleMembership.setRolePrincipalName(resultSet.getString("RolePrincipalName"));
            List<RoleMembership> dbPermissionList = recordsMap.getOrDefault(resultSet.getString("MemberPrincipalID"), new ArrayList<>());
            dbPermissionList.add(roleMembership);
            recordsMap.put(resultSet.getString("MemberPrincipalID"), dbPermissionList);
        }
        loginToServerRoleMembershipCache.put(databaseId, recordsMap);
    }
    /**
     * Keyed by the role's principal id. Each entry holds only the names of that role's members.
     */
    private void prepareRoleMembershipCache(ResultSet resultSet, String databaseId, String roleType) throws SQLException {
        Map<String, List<RoleMembership>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            RoleMembership roleMembership = new RoleMembership();
            roleMembership.setMemberPrincipalName(resultSet.getString("MemberPrincipalName"));
            List<RoleMembership> dbRoleMembersList = recordsMap.getOrDefault(resultSet.getString("RolePrincipalID"), new ArrayList<>());
            dbRoleMembersList.add(roleMembership);
            recordsMap.put(resultSet.getString("RolePrincipalID"), dbRoleMembersList);
        }
        // Only the exact strings "SERVER_ROLE" and "server_role" select the server cache. Any
        // other value, including null or mixed case, fills the database cache.
        if ("SERVER_ROLE".equals(roleType) || "server_role".equals(roleType)) {
            serverMemberRoleCache.put(databaseId, recordsMap);
        } else {
            databaseMemberRoleCache.put(databaseId, recordsMap);
        }
    }

    /**
     * Keyed by member_principal_id, listing the role names held by each member in result-set
     * order.
     */
    private void prepareDBRoleCache(ResultSet resultSet, String id) throws SQLException {
        Map<String, List<DatabaseRole>> recordsMap = new TreeMap<>();
        while(resultSet.next()) {
            DatabaseRole dbRole = new DatabaseRole();
            dbRole.setRole_name(resultSet.getString("role_name"));
            List<DatabaseRole> dbRoleList = recordsMap.getOrDefault(resultSet.getString("member_principal_id"), new LinkedList<DatabaseRole>());
            dbRoleList.add(dbRole);
            recordsMap.put(resultSet.getString("member_principal_id"), dbRoleList);
        }
        databaseRoleCache.put(id, recordsMap);
    }

    private void prepareDBPrincipalCache(ResultSet resultSet, String id) throws SQLException {
        // Principals are keyed by their sid
        Map<String, DatabasePrincipal> recordsMap = new LinkedHashMap<>();
        // If a sid repeats, the later row replaces the earlier principal, and the entry stays in
        // the first row's position.
        while(resultSet.next()) {
            DatabasePrincipal dbPrincipal = new DatabasePrincipal();
            dbPrincipal.setPrincipal_id(resultSet.getString("principal_id"));
            dbPrincipal.setDatabase_name(resultSet.getString("database_name"));
            dbPrincipal.setName(resultSet.getString("name"));
            dbPrincipal.setPrincipal_id(resultSet.getString("principal_id"));
            recordsMap.put(resultSet.getString("sid"), dbPrincipal);
        }
        databasePrincipalCache.put(id, recordsMap);
    }

    /**
     * The group queue is reused. Clearing it first means it only holds the groups from the latest
     * result set, whatever database that came from.
     */
    private void prepareDBGroupsCache(ResultSet resultSet, String id) throws SQLException {
        if (groupDetails == null) {
            groupDetails = new LinkedList<>();
        } else {
            groupDetails.clear();
        }
        while (resultSet.next()) {
            Group group = new Group();
            group.setName(resultSet.getString("name"));
            group.setDatabaseName(resultSet.getString("database_name"));
            group.setDatabaseId(resultSet.getString("database_id"));
            group.setServerName(resultSet.getString("server_name"));
            group.setPrincipalId(resultSet.getString("principal_id"));
            group.setTypeDesc(resultSet.getString("type_desc"));
            group.setCreateDate(resultSet.getString("create_date"));
            group.setModifyDate(resultSet.getString("modify_date"));
            group.setIsFixedRole(resultSet.getString("is_fixed_role"));
            group.setOwningPrincipalId(resultSet.getString("owning_principal_id"));
            group.setOwningPrincipalName(resultSet.getString("owning_principal_name"));
            group.setDefaultSchemaName(resultSet.getString("default_schema_name"));
            groupDetails.add(group);
        }
    }

  private void setBindParamatersForDBUserQuery(PreparedStatement preparedStatement, String targetDBName, Object loginSID)
      throws ConnectorException {
    // A null statement binds nothing and raises no error.
    if (preparedStatement != null) {
      int paramsIndex = 0;

      try {
        final String dbIdAsStr = dbNameToIdMap.get(targetDBName);
        // The id is looked up by database name; a name missing from dbNameToIdMap binds a null id
        // here.
        preparedStatement.setString(++paramsIndex, dbIdAsStr);
        preparedStatement.setString(++paramsIndex, targetDBName);
        preparedStatement.setObject(++paramsIndex, loginSID);
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void setBindParamatersForDBUserQueryOptimized(PreparedStatement preparedStatement, String targetDBName)
      throws ConnectorException {
    if (preparedStatement != null) {
      int paramsIndex = 0;

      try {
        final String dbIdAsStr = dbNameToIdMap.get(targetDBName);
        preparedStatement.setString(++paramsIndex, dbIdAsStr);
        preparedStatement.setString(++paramsIndex, targetDBName);
        // One parameter is bound per cached login SID, in queue order, after the id and name, so
        // the SQL must hold exactly 2 + loginSIDCache.size() placeholders; with three SIDs that is
        // five.
        for (Object loginSID : loginSIDCache) {
          preparedStatement.setObject(++paramsIndex, loginSID);
        }
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void setBindParamatersForDBUserRoleQuery(PreparedStatement preparedStatement,
                                                   List<Map<String, String>> listOfDBUserMap)
      throws ConnectorException {

    if (preparedStatement != null) {
      try {
        int paramsIndex = 0;
        // Each user map fills three placeholders in the order database_name, dbUserFullName,
        // principal_id, so two users need six placeholders in the SQL.
        for (Map<String, String> dbUserDetailMap : Util.safeIterable(listOfDBUserMap)) {
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("database_name"));
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("dbUserFullName"));
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("principal_id"));
        }
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void setBindParamatersForDirectPermissionsToUserFromDBQuery(PreparedStatement preparedStatement,
                                                                      List<Map<String, String>> listOfDBUserMap)
      throws ConnectorException {

    if (preparedStatement != null) {
      try {
        int paramsIndex = 0;
        // Two placeholders per user map, dbUserFullName then principal_id; three users need six.
        for (Map<String, String> dbUserDetailMap : Util.safeIterable(listOfDBUserMap)) {
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("dbUserFullName"));
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("principal_id"));
        }
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void fillServerRoleListForLoginOptimized(List<String> roleList, String loginPrincipalID) throws ConnectorException {
    try {
      if (!Util.isEmpty(loginToServerRoleMembershipCache)) {
        // Server role memberships are held under the key master, then by login principal id.
        Map<String, List<RoleMembership>> memberRoleRecordsList = loginToServerRoleMembershipCache.get("master");
        if (!Util.isEmpty(memberRoleRecordsList)) {
          List<RoleMembership> roleDataList = memberRoleRecordsList.get(loginPrincipalID);
          if (!Util.isEmpty(roleDataList)) {
            for (RoleMembership role : roleDataList) {
              String roleName = role.getRolePrincipalName();
              roleList.add(getNativeIdentityForGroup(roleName, "master", "SERVER_ROLE"));
            }
            // Entry is consumed, drop it from the cache
            memberRoleRecordsList.remove(loginPrincipalID);
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including runtime ones, leaves here wrapped as a ConnectorException.
      throw new ConnectorException(e);
    }
  }

  private void fillDBUserPermissionsOptimized(String databasePrincialID, List<Permission> permsList, String dbName,
                                              ArrayList<String> dbUserList)
      throws ConnectorException {
    try {
      if (!Util.isEmpty(databasePermissionCache)) {
        Map<String, List<DatabasePermission>> dbPermissionRecords = databasePermissionCache.get(dbName);
        if (!Util.isEmpty(dbPermissionRecords)) {
          List<DatabasePermission> permList = dbPermissionRecords.get(databasePrincialID);
          if (!Util.isEmpty(permList)) {
            for (DatabasePermission permission : permList) {
              ArrayList<String> list2 = new ArrayList<String>();
              // Only permissions for users still in dbUserList are kept; each gets its own list so
              // it becomes a separate direct permission.
              if (dbUserList.contains(permission.getDbUserName())) {
                formatPermissionAndAddToList(permission, list2);
                setDirectPermission(list2, permission.getDbUserName(), permsList);
              }
            }
            // The entry is removed even when no permission matched, so a repeat call adds nothing.
            dbPermissionRecords.remove(databasePrincialID);
          }
        }
      }
    } catch (Exception e) {
      throw new ConnectorException(e);
    }
  }

  private void fillDBRolePermissionsOptimized(String databasePrincipalID, ArrayList<String> permsList, String dbName)
      throws ConnectorException {
    try {
      if (!Util.isEmpty(databasePermissionCacheForGroup)) {
        Map<String, List<DatabasePermission>> dbPermissionRecords = databasePermissionCacheForGroup.get(dbName);
        if (!Util.isEmpty(dbPermissionRecords)) {
          List<DatabasePermission> permList = dbPermissionRecords.get(databasePrincipalID);
          if (!Util.isEmpty(permList)) {
            for (DatabasePermission permission : permList) {
              formatPermissionAndAddToList(permission, permsList);
            }
            // Formatted permissions are appended to the caller's list, and the entry is then
            // removed so a repeat call adds nothing.
            dbPermissionRecords.remove(databasePrincipalID);
          }
        }
      }
    } catch (Exception e) {
      throw new ConnectorException(e);
    }
  }

  private void getDirectPermissionsToUserFromDB(Connection connection, String directPermissionsToUserOnDBSql,
                                                List<Map<String, String>> listOfDBUserMap, List<Permission> permsList,
                                                String dbName, ArrayList<String> dbUserList) throws ConnectorException {

    if (logger.isDebugEnabled()) {
      logger.debug(
          "MSAzureSQLDatabaseConnectorService@getDirectPermissionsToUserFromDB: Query to get database permissions -> "
              + directPermissionsToUserOnDBSql);
    }

    try (PreparedStatement statementForPermission = getStatement(connection, directPermissionsToUserOnDBSql);) {

      setBindParamatersForDirectPermissionsToUserFromDBQuery(statementForPermission, listOfDBUserMap);

      // The result set is closed before the statement, as the nested try blocks close in reverse
      // order.
      try (ResultSet rsUserPerm = this.processExecuteQueryStmt(statementForPermission, "FETCH_DB_USER_PERMISSIONS", true,
          dbName);) {
        while (rsUserPerm.next()) {
          ArrayList<String> permissionList = new ArrayList<String>();

          // Rows for users no longer in dbUserList are skipped.
          if (dbUserList.contains(rsUserPerm.getString("dbUserName"))) {
            addPermission(rsUserPerm, permissionList);
            setDirectPermission(permissionList, rsUserPerm.getString("dbUserName"), permsList);
          }
        }
      }
    } catch (SQLException e) {
      throw new ConnectorException(e);
    }
  }

  private void fillDBUserRoleOptimized(List<Map<String, String>> listOfDBUserMap, ArrayList<String> dbUserList,
                                       Map<String, String> dbUserDetailMap, ArrayList<String> roleList, String databaseName)
      throws ConnectorException {
    try {
      boolean roleAssigned = false;
      String dbPrincipalId = dbUserDetailMap.get("principal_id");
      if (!Util.isEmpty(databaseRoleCache)) {
        Map<String, List<DatabaseRole>> roleRecords = databaseRoleCache.get(databaseName);
        if (!Util.isEmpty(roleRecords)) {
          List<DatabaseRole> dbRoleList = roleRecords.get(dbPrincipalId);
          if (!Util.isEmpty(dbRoleList)) {
            for (DatabaseRole roleData : dbRoleList) {
              String roleName = roleData.getRole_name();
              if (Util.isNotNullOrEmpty(roleName)) {
                roleAssigned = true;
                // Role entries take the form role@database; role r1 in database hr gives r1@hr.
                final StringBuilder role = new StringBuilder(roleName);
                role.append("@");
                role.append(databaseName);
                roleList.add(role.toString());
              }
            }
            // The entry is removed after use, so a later call for the same principal in this
            // database finds no roles.
            roleRecords.remove(dbPrincipalId);
          }
        }
      }
      // Users without roles are dropped unless configured otherwise
      if (!aggregateDBUsersWithoutRoles && !roleAssigned) {
        if (!Util.isEmpty(dbUserList) && !Util.isEmpty(dbUserDetailMap)) {
          dbUserList.remove(dbUserDetailMap.get("dbUserFullName"));
        }
        if (!Util.isEmpty(dbUserDetailMap)) {
          dbUserDetailMap.clear();
        }
        // The whole list is cleared, not only this user's entry, so every user map the caller
        // passed in is dropped.
        listOfDBUserMap.clear();
      }
    } catch (Exception e) {
      throw new ConnectorException(e);
    }
  }

  private void getDatabaseRolesForUserFromDB(Connection connection, String databaseRolesToUserOnDBSql,
                                             List<Map<String, String>> listOfDBUserMap, ArrayList<String> dbUserList,
                                             Map<String, String> dbUserDetailMap, ArrayList<String> roleList, String databaseName)
      throws ConnectorException {

    if (logger.isDebugEnabled()) {
      logger.debug("MSAzureSQLDatabaseConnectorService@getDatabaseRoles: Query to get db roles:- "
          + databaseRolesToUserOnDBSql);
    }

    boolean roleAssigned = false;

    try (PreparedStatement statementForRoles = getStatement(connection, databaseRolesToUserOnDBSql);) {

      setBindParamatersForDBUserRoleQuery(statementForRoles, listOfDBUserMap);

      try (ResultSet result = this.processExecuteQueryStmt(statementForRoles, "FETCH_DB_USER_ROLES", true, databaseName);) {

        while (result.next()) {
          String rolename = result.getString("role_name");
          String dbName = result.getString("database_name");
          if (Util.isNotNullOrEmpty(rolename)) {
            roleAssigned = true;
            final StringBuilder role = new StringBuilder(rolename);
            role.append("@");
            // The database part comes from the row's database_name column, not from the
            // databaseName argument.
            role.append(dbName);
            roleList.add(role.toString());
          }
        }
      }

      // This runs only after every row is read, so a single non-empty role name keeps the user.
      if (!aggregateDBUsersWithoutRoles && !roleAssigned) {
        if (!Util.isEmpty(dbUserList) && !Util.isEmpty(dbUserDetailMap)) {
          dbUserList.remove(dbUserDetailMap.get("dbUserFullName"));
        }
        if (!Util.isEmpty(dbUserDetailMap)) {
          dbUserDetailMap.clear();
        }
        listOfDBUserMap.clear();
      }
    } catch (SQLException e) {
      throw new ConnectorException(e);
    }
  }

    /**
     * Turns one DatabasePermission into a display string and appends it to permList. addPermission
     * applies the same rules to a ResultSet row, so any change to the format must be made in both
     * methods.
     */
    public void formatPermissionAndAddToList(DatabasePermission perm, ArrayList<String> permList) {

        String classDesc = perm.getClass_desc();
        String permName = perm.getPermission_name();
        // An empty supported-class list accepts every class. A non-empty list makes unsupported
        // classes log a warning and add nothing.
        if(!Util.isEmpty(MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST)) {
            if(!MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST.contains(classDesc)){
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission Found permission with not supported target class as - "+classDesc+ ", permission name - "+permName);
                return;
            }
        }

        perm.getMajor_id();
        Object minorId = perm.getMinor_id();
        String objectId = "";
        String objectDesc = "";
        String securable = perm.getObject_or_column_name();
        String secondarySecurable = perm.getDatabase_object_name();
        String dbSec = perm.getObject_securable();
        String secDesc = perm.getDatabase_securable();
        String permState = perm.getPermission_state_desc();
        String grantor = perm.getGrantor();

        // classDesc must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (classDesc) {
            case "SERVER_PRINCIPAL" ->
            {
                objectId = secDesc + ".[" + secondarySecurable + "]";
            }
            case "DATABASE_PRINCIPAL" ->
            {
                objectId =secDesc + ".[" + secondarySecurable + "]";
            }
            case "OBJECT_OR_COLUMN" ->
            {
                String funObjName = perm.getFun_object_name();
                //For user tables with a positive minor_id, the minor_id is appended to the object name.
                if (Util.isNotNullOrEmpty(dbSec) && dbSec.equals("USER_TABLE") && Util.otoi(minorId) > 0) {
                    funObjName = funObjName + "#" + minorId;
                }
                objectId = "[" + perm.getFun_object_schema() + "].[" + funObjName + "]";
            }
            case "ASSEMBLY" ->
            {
                objectId = classDesc + ".[" + perm.getAssembly_name() + "]";
            }
            case "SYMMETRIC_KEYS" ->
            {
                objectId = classDesc + ".[" + perm.getSymmetric_key() + "]";
            }
            case "ASYMMETRIC_KEY" ->
            {
                objectId = classDesc + ".[" + perm.getAsymmetric_key() + "]";
            }
            // These classes have no named target, so the class name alone is the object id.
            case "DATABASE","SERVER" ->
            {
                objectId = classDesc;
            }
            case "SCHEMA" ->
            {
                objectId = classDesc + ".[" + perm.getSchema_name() + "]";
            }
            default ->
            {

                // database_object_name is preferred over object_or_column_name. If both are null,
                // objectId stays empty and the result is "CLASS.[]".
                if (secondarySecurable != null) {
                    objectId = perm.getDatabase_object_name();
                } else {
                    if (securable != null) {
                        objectId = perm.getObject_or_column_name();
                    }
                }
                objectId = classDesc + ".[" + objectId + "]";
            }
        }

        String permission = null;
        if (null != objectId) {
            // DATABASE leaves out the "(class)" suffix because it would repeat the id. Example:
            // "DATABASE: GRANT CONNECT: GRANTOR: dbo", but "SCHEMA.[sales] (SCHEMA): GRANT SELECT:
            // GRANTOR: dbo".
            if (null != classDesc && !classDesc.equals("DATABASE")) {
                permission = objectId + " (" + classDesc + "): " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            } else {
                permission = objectId + ": " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            }

            // String concatenation turns a null column into the text "null", so this flags rows
            // with missing values. A name that really contains "null" also triggers it.
            if(null != permission && permission.contains("null")){
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission permission found NULL values for class desc "+classDesc + " Permission :"+permission);
            }
        }
    }

    /**
     * Same mapping as formatPermissionAndAddToList, but it reads the columns straight from the
     * current row. The caller positions the cursor.
     */
    public void addPermission(ResultSet rs, ArrayList<String> permList) throws SQLException {

        String classDesc = rs.getString("class_desc");
        String permName = rs.getString("permission_name");
        if(!Util.isEmpty(MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST)) {
            if (!MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST.contains(classDesc)) {
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission Found permission with not supported target class as - " + classDesc + ", permission name - " + permName);
                return;
            }
        }

        rs.getString("major_id");
        Object minorId = rs.getObject("minor_id");
        String objectId = "";
        String objectDesc = "";
        String securable = rs.getString("object_or_column_name");
        String secondarySecurable = rs.getString("database_object_name");
        String dbSec = rs.getString("object_securable");
        String secDesc = rs.getString("database_securable");
        String permState = rs.getString("permission_state_desc");
        String grantor = rs.getString("grantor");

        // A null class_desc column throws NullPointerException at this switch.
        switch (classDesc) {
            case "SERVER_PRINCIPAL" ->
            {
                objectId = secDesc + ".[" + secondarySecurable + "]";
            }
            case "DATABASE_PRINCIPAL" ->
            {
                objectId =secDesc + ".[" + secondarySecurable + "]";
            }
            case "OBJECT_OR_COLUMN" ->
            {
                String funObjName = rs.getString("fun_object_name");
                //For user tables with a positive minor_id, the minor_id is appended to the object name.
                if (Util.isNotNullOrEmpty(dbSec) && dbSec.equals("USER_TABLE") && Util.otoi(minorId) > 0) {
                    funObjName = funObjName + "#" + minorId;
                }
                objectId = "[" + rs.getString("fun_object_schema") + "].[" + funObjName + "]";
            }
            case "ASSEMBLY" ->
            {
                objectId = classDesc + ".[" + rs.getString("assembly_name") + "]";
            }
            case "SYMMETRIC_KEYS" ->
            {
                objectId = classDesc + ".[" + rs.getString("symmetric_key") + "]";
            }
            case "ASYMMETRIC_KEY" ->
            {
                objectId = classDesc + ".[" + rs.getString("asymmetric_key") + "]";
            }
            case "DATABASE","SERVER" ->
            {
                objectId = classDesc;
            }
            case "SCHEMA" ->
            {
                objectId = classDesc + ".[" + rs.getString("schema_name") + "]";
            }
            default ->
            {

                if (secondarySecurable != null) {
                    objectId = rs.getString("database_object_name");
                } else {
                    if (securable != null) {
                        objectId = rs.getString("object_or_column_name");
                    }
                }
                objectId = classDesc + ".[" + objectId + "]";
            }
        }

        String permission = null;
        if (null != objectId) {
            if (null != classDesc && !classDesc.equals("DATABASE")) {
                permission = objectId + " (" + classDesc + "): " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            } else {
                permission = objectId + ": " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            }

            if (null != permission && permission.contains("null")) {
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission permission found NULL values for class desc " + classDesc + " Permission :" + permission);
            }
        }
    }

    /**
     * Builds one account object from the current login row and adds its database users, roles and,
     * if the schema asks for them, direct permissions.
     */
    private ResourceObject populateAndReturnAccountRO(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {

        String id = getId(schema, resultSet);
        ResourceObject oldRO = new ResourceObject(id, id, "account");
        Attributes atts = attributeBuilder.buildAttributes(schema, resultSet);
        oldRO.setAttributes(atts);

        try {
            ArrayList<String> dbUsersList = new ArrayList<>();
            ArrayList<String> groupsList = new ArrayList<>();
            List<Permission> permissionList = new ArrayList<>();

            // The log context and nativeIdentity take the name produced by the attribute builder
            // before "name" is overwritten with the raw column value.
            LoggerUtil.setNativeIdentity((String) oldRO.get("name"));
            nativeIdentity = (String) oldRO.get("name");
            oldRO.put("name", resultSet.getString("name"));
            String isDisabled = resultSet.getString("is_disabled");
            // database_name is held on the object only while roles are resolved. It is removed
            // before returning.
            oldRO.put("database_name", resultSet.getString("database_name"));

            Map<String, String> identityDetails = new LinkedHashMap<>();
            String loginID = resultSet.getString("principal_id");

            identityDetails.put("principal_id", loginID);
            identityDetails.put("is_disabled", isDisabled);
            identityDetails.put("type_desc", resultSet.getString("type_desc"));
            identityDetails.put("name", resultSet.getString("name"));
            String sid = resultSet.getString("sid");
            identityDetails.put("sid", sid);

            Object sidObj = resultSet.getObject("sid");
            // dbUsersList, groupsList and permissionList are passed in here and read afterwards.
            // Roles added below are appended after whatever this call put into groupsList.
            getDBUsersMappedToLogin(loginID, sidObj, identityDetails, connection, schema, dbUsersList, groupsList, permissionList);
            // Only the exact value "1" marks the account disabled. Null or any other value leaves
            // it enabled.
            oldRO.put("IIQDisabled", "1".equals(isDisabled));
            oldRO.setAttribute("DBUsers", dbUsersList);

            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO: DB List for loginuser " + nativeIdentity + "is " + dbUsersList);
            }
            groupsList.addAll(getRoles(connection, oldRO));
            oldRO.put("roles", groupsList);
            // When the schema excludes permissions, the collected list is dropped.
            if (schema.includePermissions()) {
                oldRO.put("directPermissions", permissionList);
            }
            // Removed so it is not returned as an account attribute.
            oldRO.remove("database_name");
        } catch (SQLException dbe) {
            if(logger.isErrorEnabled()){
                logger.error("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO Exception occurred in  populateAndReturnAccountRO method. Message is - "+dbe.getMessage());
            }

            throw new ConnectorException("SQLException occurred in populateAndReturnAccountRO method " + dbe.getMessage());
        } catch(ConnectorException cce){
            if(logger.isErrorEnabled()){
                logger.error("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO Exception occurred in  populateAndReturnAccountRO method. Message is - "+cce);
            }

            throw cce;
        }catch(Exception e){
            if(logger.isErrorEnabled()){
                logger.error("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO Exception occurred in  populateAndReturnAccountRO method , message = "+e.getMessage()+", cause = "+e.getCause());
            }
            throw new ConnectorException("Exception occurred in  populateAndReturnAccountRO method " + e.getMessage());
        }
        return oldRO;
    }

    /**
     * Method to query the database for retrieving the server role memebership for a given object.
     * @param con Connection object.
     * @param object ResourceObject.
     * @return list of groups.
     * @throws SQLException .
     * @throws ConnectorException .
     */
    private List<String> getServerRolesMembership(Connection con, ResourceObject object) throws ConnectorException, SQLException {
        List<String> groupsList = new ArrayList<>();
        String principalID = object.getStringAttribute("principal_id");
        String dbName = object.getStringAttribute("database_name");

        // Prepared once against master and reused for every later login. Parameter 1 is the
        // login's principal_id.
        if(getServerRoleMembershipStmt == null){
            getServerRoleMembershipStmt = createStatement(con, "master", MSAzureSQLDatabaseQueryUtil.getSqlForServerRoleMembership());
        }
        getServerRoleMembershipStmt.setString(1, principalID);
        try (ResultSet rs = processExecuteQueryStmt(getServerRoleMembershipStmt, "FETCH_SERVER_ROLE_MEMBERSHIP", true, "master")) {
            while (rs.next()) {
                String rolename = rs.getString("role_name");
                String typeDesc = rs.getString("type_desc");
                groupsList.add(getNativeIdentityForGroup(rolename, dbName, typeDesc));
            }

            //Don't return an empty roles attribute
            if (!groupsList.isEmpty()) {
                object.put("roles", groupsList);
            }
        } catch (SQLException ex) {
            throw new ConnectorException(ex);
        } finally {
            closeDBConnection(__connection);
        }
        return groupsList;
    }

    /**
     * Method to query the database for retrieving the server role memebership for a given object.
     * @param con Connection object.
     * @param object ResourceObject.
     * @return list of groups.
     * @throws SQLException .
     * @throws ConnectorException .
     */
    private List<String> getServerRolesMembershipOptimized(Connection con, ResourceObject object) throws ConnectorException, SQLException, InterruptedException {
        List<String> groupsList = new ArrayList<>();
        ResultSet rs = null;

        try {
            // The first call with an empty master cache fills it for every principal id in
            // loginPricipalIdCache with one query. Later calls only read the cache.
            if(isLoginToServerRoleMembershipCacheEmpty("master") && !Util.isEmpty(loginPricipalIdCache) && loginPricipalIdCache.size() > 0){

                Instant start = Instant.now();
                String query = MSAzureSQLDatabaseQueryUtil.getSqlForServerRoleMembershipOptimized(new ArrayList<>(loginPricipalIdCache));
                // Replaces any earlier single-login statement, because this query is built for the
                // id list.
                getServerRoleMembershipStmt = null;
                getServerRoleMembershipStmt = createStatement(con, "master", query);
                rs = processExecuteQueryStmt(getServerRoleMembershipStmt, "FETCH_SERVER_ROLE_MEMBERSHIP", true, "master");
                prepareLoginToServerRoleMembershipCache(rs, "master");
                long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                logger.debug("MSAzureSQLDatabaseConnectorService@getServerRolesMembershipOptimized Filled server role membership cache, timeTakenForExecution="+timeTakenForExecution);
                closeDBConnection(__connection);
            }else {
                // With no principal ids queued, nothing is loaded and the login gets no server
                // roles. The warnings record the SID cache state for diagnosis.
                if(loginPricipalIdCache.size() == 0){
                    logger.warn("MSAzureSQLDatabaseConnectorService@getServerRolesMembershipOptimized loginPricipalIdCache size is 0, loginSIDCache="+loginSIDCache);
                    if(!Util.isEmpty(loginSIDCache)) {
                        logger.warn("MSAzureSQLDatabaseConnectorService@getServerRolesMembershipOptimized loginSIDCache size is " + loginSIDCache.size());
                    }
                }
            }
            fillServerRoleListForLoginOptimized(groupsList, object.getStringAttribute("principal_id"));
            //Don't return an empty roles attribute
            if (!groupsList.isEmpty()) {
                object.put("roles", groupsList);
            }
            closeDownResources(getServerRoleMembershipStmt, rs);
        }catch (Exception exp){
           // Retryable errors reopen the master connection and run the whole lookup again. Other
           // errors release resources and are rethrown, with NullPointerException reported as a
           // ConnectorException.
           if( retryForQueryErrors(exp)){
               closeDBConnection(__connection);
               __connection = getConnectionToDatabase("master");
               groupsList = getServerRolesMembershipOptimized(__connection, object);
           }else {
               closeDownResources(getServerRoleMembershipStmt, rs);
               closeDBConnection(__connection);
               if (exp instanceof NullPointerException) {
                   exp.printStackTrace();
                   throw new ConnectorException("Error while querying for server role membership to the database. Please check logs for more information. ");
               }else{
                   throw exp;
               }
           }
        }
        return groupsList;
    }

    /**
     * Checks if the database is in the included list
     * @param dbName String database name
     * @return boolean
     */
    private boolean isIncludedDatabase(String dbName){
        boolean result = false;
        // no included list, so only the excluded list applies
        if(includedDatabases.isEmpty()){
            result = !isExcludedDatabase(dbName);
        } else {
            // need to see if we're on the included list
            result = includedDatabases.contains(dbName);
        }
        return result;
    }

    /**
     * Checks if the Database is in the excluded list
     * @param dbName String database name
     * @return boolean
     */
    private boolean isExcludedDatabase(String dbName){
        boolean result = false;
        // A null or empty exclude list excludes nothing.
        if(!Util.isEmpty(excludedDatabases)){
            // need to see if we're on the excluded list
            result = excludedDatabases.contains(dbName);
        }
        return result;
    }

	/**
	 * Reads every database from master in database_id order and fills dbNameList, dbNameToIdMap
	 * and dbListConnectionsTest, with every entry marked NOT_TESTED. It then decides
	 * accessibleDBList from the included or excluded settings. Any configured name that is not
	 * found fails the whole call with InvalidConfigurationException.
	 */
	public void validateIncludedDatabases(Connection connection) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet databases = null;
		String dbName = null;
		String dbId = null;
		try {
			// Ordering by database_id keeps dbNameToIdMap, a LinkedHashMap, in ascending id order.
			String query = "select name, database_id, owner_sid from sys.databases order by database_id";
			statement = createStatement(connection, "master", query);
			databases = processExecuteQueryStmt(statement, query, true, "[NO ARGUMENT]");
			if (null != databases) {
				while (databases.next()) {
					if (Util.isNotNullOrEmpty(databases.getString("name")))
						dbName = databases.getString("name").trim();
					if (Util.isNotNullOrEmpty(databases.getString("database_id")))
						dbId = databases.getString("database_id").trim();
					dbNameList.add(dbName);
					dbNameToIdMap.put(dbName, dbId);
					dbListConnectionsTest.put(dbName, "NOT_TESTED");
				}
			}
			if (!Util.isEmpty(dbNameList))
				logger.warn(
						"MSAzureSQLDatabaseConnectorService@validateIncludedDatabases Number of available databases are "
								+ dbNameList.size());
			// The included list takes precedence, and the excluded list is consulted only when no
			// database is included.
			if (!includedDatabases.isEmpty()) {
				for (String val : includedDatabases) {
					if (!dbNameList.contains(val)) {
						invalidDBList.add(val);
					} else {
						accessibleDBList.add(val);
					}
				}
			} else if (!excludedDatabases.isEmpty()) {
				for (String val : excludedDatabases) {
					if (!dbNameList.contains(val))
						invalidDBList.add(val);
					// Excluded names are removed from dbNameList itself, so the fallback below
					// sees only the remaining databases.
					if (dbNameList.contains(val))
						dbNameList.remove(val);
				}
			}
			// No explicitly included database is available: fall back to all remaining databases
			if (accessibleDBList.isEmpty())
				accessibleDBList = dbNameList;
			// Validation fails only after accessibleDBList has been set. The error message carries
			// _currOpType and the suggestion lists every unknown name.
			if (!invalidDBList.isEmpty()) {
				throw new InvalidConfigurationException(
						new Message("test_conf_msazuresqldatabase_invalid_db_list_error",
								new Object[] { this._currOpType }).toString(),
						new Message("test_conf_msazuresqldatabase_invalid_db_list_suggestion",
								new Object[] { this.invalidDBList }).toString(),
						null);
			}
		} catch (SQLException e2) {
			if (logger.isErrorEnabled())
				logger.error(
						"MSAzureSQLDatabaseConnectorService@validateIncludedDatabases Exception occurred in validateIncludedDatabases method  , message = "
								+ e2.getMessage() + ", cause = " + e2.getCause());
			throw new ConnectorException(
					"Exception occurred in validateIncludedDatabases method  " + e2.getMessage());
		} finally {
			JDBCUtil.closeResult(databases);
			JDBCUtil.closeStatement(statement);
			// The instance connection is closed on every path, including the configuration error
			// thrown above.
			closeDBConnection(this.__connection);
		}
	}

	/**
	 * Times execute() in milliseconds and records it through populateStatisticsMap under the given
	 * query text. Nothing is recorded when execute() throws. The result is true when the first
	 * result is a ResultSet.
	 */
	private boolean processExecuteBooleanStmt(PreparedStatement statement, String queryToExecute, String arg)
			throws SQLException {
		boolean result = false;
		long timeTakenForExecution = 0L;
		Instant start = Instant.now();
		result = statement.execute();
		Instant finish = Instant.now();
		timeTakenForExecution = Duration.between(start, finish).toMillis();
		populateStatisticsMap(queryToExecute, timeTakenForExecution, arg);
		return result;
	}

	/**
	 * Loads group-level permissions for dbName into the group permission cache. The query always
	 * runs with the count check set to true, whatever isCheckCount holds.
	 */
	private void fetchDBPermissionsForGroupsAndPrepareCache(Connection connection, String dbName, String statsLabel,
			Object arg, boolean isCheckCount) throws ConnectorException, SQLException, InterruptedException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String queryToExecute = null;
		try {
			queryToExecute = MSAzureSQLDatabaseQueryUtil.createQueryForDBLevelPermissionsOptimized();
			statement = createStatement(connection, dbName, queryToExecute);
			result = processExecuteQueryStmt(statement, statsLabel, true, arg);
			prepareDBPermissionCacheForGroup(result, dbName);
			closeDownResources(statement, result);
		} catch (Exception ex) {
			// A retryable error replaces this.__connection with a fresh connection to dbName and
			// repeats the whole call. The number of attempts depends only on retryForQueryErrors.
			if (retryForQueryErrors(ex)) {
				// Retryable error: reconnect and run the query again
				closeDBConnection(this.__connection);
				this.__connection = getConnectionToDatabase(dbName);
				fetchDBPermissionsForGroupsAndPrepareCache(this.__connection, dbName, statsLabel, arg, isCheckCount);
			} else {
				closeDownResources(statement, result);
				// A NullPointerException is replaced by a ConnectorException with a generic
				// message. Every other exception is rethrown unchanged.
				if (ex instanceof NullPointerException) {
					ex.printStackTrace();
					throw new ConnectorException(
							"Error while querying group permissions to the database. Please check logs for more information. ");
				}
				throw ex;
			}
		}
	}

	/**
	 * Loads permissions only for the principals already cached for dbName in
	 * databasePrincipalCache. With no cached principals, no query runs and the permission cache
	 * stays unchanged.
	 */
	private void fetchDBPermissionsAndPrepareCache(Connection connection, String dbName, String statsLabel, Object arg,
			boolean isCheckCount) throws ConnectorException, SQLException, InterruptedException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String queryToExecute = null;
		try {
			Map<String, DatabasePrincipal> cachedDBPrincipalRecords = this.databasePrincipalCache.get(dbName);
			int noOfParameters = 0;
			if (!Util.isEmpty(cachedDBPrincipalRecords))
				noOfParameters = cachedDBPrincipalRecords.size();
			if (noOfParameters > 0) {
				// The principal ids are collected in the map's iteration order and passed to the
				// query builder.
				List<String> principalIdList = (List<String>) cachedDBPrincipalRecords.entrySet().stream()
						.map(e -> ((DatabasePrincipal) e.getValue()).getPrincipal_id())
						.collect(Collectors.toList());
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@fetchDBPermissionsAndPrepareCache Filling up permission cache for "
								+ dbName + ", identity = " + this.nativeIdentity);
				queryToExecute = MSAzureSQLDatabaseQueryUtil.preparedDatabasePermsQueryOptimized(principalIdList);
				if (logger.isDebugEnabled()) {
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@fetchDBPermissionsAndPrepareCache: Querying to Get DB Permissions for number of principal IDs -> "
									+ principalIdList.size());
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@fetchDBPermissionsAndPrepareCache: Principal IDs are -> "
									+ principalIdList);
				}
				// Reuses the instance connection while it is still valid for dbName. Otherwise the
				// statement is created from the connection passed in.
				if (isConnectionValidToDatabase(this.__connection, dbName)) {
					statement = getStatement(this.__connection, queryToExecute);
				} else {
					statement = createStatement(connection, dbName, queryToExecute);
				}
				result = processExecuteQueryStmt(statement, statsLabel, isCheckCount, arg);
				prepareDBPermissionCache(result, dbName);
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@createAndExecuteQueryForDBPermissionsOptimized Filled DB permission cache for database "
								+ dbName + ", identity=" + this.nativeIdentity);
				closeDownResources(statement, result);
			}
		} catch (Exception ex) {
			if (retryForQueryErrors(ex)) {
				// Retryable error: reconnect and run the query again
				closeDBConnection(this.__connection);
				this.__connection = getConnectionToDatabase(dbName);
				fetchDBPermissionsAndPrepareCache(this.__connection, dbName, statsLabel, arg, isCheckCount);
			} else {
				closeDownResources(statement, result);
				if (ex instanceof NullPointerException) {
					ex.printStackTrace();
					throw new ConnectorException(
							"Error while querying for permissions to the database. Please check logs for more information. ");
				}
				throw ex;
			}
		}
	}

	/**
	 * Like the permission load, this needs cached principals for dbName. With none, no role query
	 * runs.
	 */
	private void fetchDBRolesAndPrepareCache(Connection connection, String dbName, String statsLabel, Object arg,
			boolean isCheckCount) throws ConnectorException, SQLException, InterruptedException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String queryToExecute = null;
		try {
			Map<String, DatabasePrincipal> cachedDBPrincipalRecords = this.databasePrincipalCache.get(dbName);
			int noOfParameters = 0;
			if (!Util.isEmpty(cachedDBPrincipalRecords))
				noOfParameters = cachedDBPrincipalRecords.size();
			if (noOfParameters > 0) {
				List<String> principalIdList = (List<String>) cachedDBPrincipalRecords.entrySet().stream()
						.map(e -> ((DatabasePrincipal) e.getValue()).getPrincipal_id())
						.collect(Collectors.toList());
				queryToExecute = MSAzureSQLDatabaseQueryUtil.prepareDatabaseRoleQueryForUserOptimized(dbName,
						principalIdList);
				if (logger.isDebugEnabled()) {
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@fetchDBRolesAndPrepareCache: Querying to Get DB Roles for number of principal IDs -> "
									+ principalIdList.size());
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@fetchDBRolesAndPrepareCache: Principal IDs are -> "
									+ principalIdList);
				}
				statement = createStatement(connection, dbName, queryToExecute);
				result = processExecuteQueryStmt(statement, statsLabel, isCheckCount, arg);
				prepareDBRoleCache(result, dbName);
				closeDownResources(statement, result);
			}
		} catch (Exception ex) {
			if (retryForQueryErrors(ex)) {
				// Retryable error: reconnect and run the query again
				closeDBConnection(this.__connection);
				this.__connection = getConnectionToDatabase(dbName);
				fetchDBRolesAndPrepareCache(this.__connection, dbName, statsLabel, arg, isCheckCount);
			} else {
				closeDownResources(statement, result);
				if (ex instanceof NullPointerException) {
					ex.printStackTrace();
					throw new ConnectorException(
							"Error while querying for roles to the database. Please check logs for more information. ");
				}
				throw ex;
			}
		}
	}

	/**
	 * Fills the role membership cache for the given role type, querying only while the matching
	 * cache is still empty.
	 */
	private void fetchRoleMembersAndPrepareCache(Connection connection, String dbName, String statsLabel, Object arg,
			boolean isCheckCount, String roleType) throws ConnectorException, SQLException, InterruptedException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String queryToExecute = null;
		try {
			// Server-role membership is always read from master and cached once for the server.
			// Database-role membership is read per dbName. Both record statistics under fixed
			// labels instead of statsLabel.
			if ("SERVER_ROLE".equals(roleType) || "server_role".equals(roleType)) {
				if (isServerRoleMembershipCacheEmpty("master")) {
					queryToExecute = MSAzureSQLDatabaseQueryUtil.getQueryForServerRoleMembersOptimized();
					statement = createStatement(connection, "master", queryToExecute);
					result = processExecuteQueryStmt(statement, "FETCH_SERVER_LEVEL_MEMBER_ROLES", true, arg);
					prepareRoleMembershipCache(result, dbName, roleType);
				}
			} else if (isDatabaseRoleMembershipCacheEmpty(dbName)) {
				queryToExecute = MSAzureSQLDatabaseQueryUtil.getQueryForDatabaseRoleMembersOptimized();
				statement = createStatement(connection, dbName, queryToExecute);
				result = processExecuteQueryStmt(statement, "FETCH_DATABASE_LEVEL_MEMBER_ROLES", true, arg);
				prepareRoleMembershipCache(result, dbName, roleType);
			}
			// This also runs when neither cache was empty and no statement was created.
			closeDownResources(statement, result);
		} catch (Exception ex) {
			if (retryForQueryErrors(ex)) {
				// Retryable error: reconnect and run the query again
				closeDBConnection(this.__connection);
				this.__connection = getConnectionToDatabase(dbName);
				fetchRoleMembersAndPrepareCache(this.__connection, dbName, statsLabel, arg, isCheckCount, roleType);
			} else {
				closeDownResources(statement, result);
				if (ex instanceof NullPointerException) {
					ex.printStackTrace();
					throw new ConnectorException(
							"Error while querying for role members to the database. Please check logs for more information. ");
				}
				throw ex;
			}
		}
	}

	/**
	 * Loads database principal details for the logins held in loginSIDCache into the principal
	 * cache for dbName. Unlike the other loaders, this one does not declare InterruptedException.
	 */
	private void fetchDBUsersAndPrepareCache(Connection connection, String dbName, String statsLabel, Object arg,
			boolean isCheckCount) throws ConnectorException, SQLException {
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// The query is built for loginSIDCache.size() logins, and
			// setBindParamatersForDBUserQueryOptimized fills the statement afterward. The query
			// shape and the bound values must therefore agree on that count.
			String queryToGetDBPrincipalsDetails = MSAzureSQLDatabaseQueryUtil
					.prepareDatabasePrincipalDetailsQueryOptimized(this.loginSIDCache.size());

			if (logger.isDebugEnabled()) {
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@fetchDBUsersAndPrepareCache Querying to fetch database principal details for number of login accounts is -> "
								+ this.loginSIDCache.size());
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@fetchDBUsersAndPrepareCache Login accounts principal IDs are -> "
								+ this.loginPricipalIdCache);
			}
			statement = createStatement(connection, dbName, queryToGetDBPrincipalsDetails);
			setBindParamatersForDBUserQueryOptimized(statement, dbName);
			result = processExecuteQueryStmt(statement, statsLabel, isCheckCount, arg);
			prepareDBPrincipalCache(result, dbName);
			closeDownResources(statement, result);
		} catch (Exception ex) {
			if (retryForQueryErrors(ex)) {
				// Retryable error: reconnect and run the query again
				closeDBConnection(this.__connection);
				this.__connection = getConnectionToDatabase(dbName);
				fetchDBUsersAndPrepareCache(this.__connection, dbName, statsLabel, arg, isCheckCount);
			} else {
				closeDownResources(statement, result);
				if (ex instanceof NullPointerException) {
					ex.printStackTrace();
					throw new ConnectorException(
							"Error while querying for database users to the database. Please check logs for more information. ");
				}
				throw ex;
			}
		}
	}

	/**
	 * closing statement and resultset
	 * @param statement PreparedStatement
	 * @param result ResultSet
	 */
	private void closeDownResources(PreparedStatement statement, ResultSet result) {
		closeStatement(statement);
		closeResult(result);
		// reset retry count as per the passed configuration
		this.queryErrorsMaxRetryAttempts = this.copyOfQueryErrorsMaxRetryAttempts;
		this.queryErrorsRetryAfter = this.copyOfQueryErrorsRetryAfter;
	}

	/**
	 * Logs the SQL Server error details of the given exception and decides whether to retry.
	 * A retry is allowed, after waiting the configured number of seconds, as long as
	 * retry attempts for query errors remain.
	 * @param exception Exception exception caught
	 * @return flag boolean true - retry, false - don't retry
	 */
	private boolean retryForQueryErrors(Exception exception) {
		SQLServerException sqEx = null;
		int vendorCode = -1;
		boolean retry = false;
		String sqlState = "", causeMessage = "";
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors Instance -> " +  (ExceptionUtils.getRootCause(exception) instanceof SQLServerException));
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors class is -> " +  exception.getClass());
		// The root cause is checked first. getRootCause returns null for an exception without a
		// cause, so the next branch covers a bare SQLServerException.
		if (ExceptionUtils.getRootCause(exception) instanceof SQLServerException) {
			sqEx = (SQLServerException) ExceptionUtils.getRootCause(exception);
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof SQLServerException) {
			sqEx = (SQLServerException) exception;
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof ConnectorException 
				&& exception.getCause() instanceof SQLServerException) {
			sqEx = (SQLServerException) exception.getCause();
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		}

		logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors vendorCode = " + vendorCode + ", sqlState = " + sqlState + ", causeMessage = " + causeMessage);

		// Unlike retryForTransientErrors, any error is retried here while attempts remain. The
		// error details are only logged.
		if (queryErrorsMaxRetryAttempts > 0) {
			try {
				queryErrorsMaxRetryAttempts--;
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors Network error occurred, retrying the connection after " +
					queryErrorsRetryAfter + " seconds, attempts remaining: " + queryErrorsMaxRetryAttempts);
				TimeUnit.SECONDS.sleep(queryErrorsRetryAfter);
				retry = true;
			} catch (InterruptedException ex) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors InterruptedException in retryForQueryErrors cause = " + ex.getCause() 
					+ ", message = " +ex.getMessage());
			}
		} else {
			// A negative configured count gives no retry and no message.
			if (queryErrorsMaxRetryAttempts == 0) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors Retry counter to getting a connection is exhausted!");
			}
		}
		return retry;
	}

   /**
    * method to process ExecuteStatement
    * @param prepStmt The PreparedStatement object for the query.
    * @param newRelQueryToProcess The query to be executed
    * @param addPagingCriteria Add paging specific bind parameters or not
    * @param paramValue argument recorded in the statistics for this query
    * @throws SQLException sqlException
    * @throws ConnectorException exception
    * @return ResultSet
    */
	private ResultSet processExecuteQueryStmt(PreparedStatement prepStmt, String newRelQueryToProcess, boolean addPagingCriteria, Object paramValue) throws ConnectorException, SQLException {
		ResultSet r = null;
		Instant _startQueryTime = Instant.now();
		r = executeStatement(prepStmt,addPagingCriteria);
		// Only executeStatement is timed. Reading the rows afterwards is not included.
		long timeTakenForQueryExecution = Duration.between(_startQueryTime, Instant.now()).toMillis();
		this.populateStatisticsMap(newRelQueryToProcess, timeTakenForQueryExecution, paramValue);
		return r;
	}	

   /**
    * method to process getConnection
	* @param cName The Name of the database for which the connection is to be established.
    * @param params The connection attributes
    * @param paramValue not used
    * @throws ConnectorException exception
    * @throws GeneralException exception
	* @return Connection
    */
	private Connection processGetConnectionStatement(String cName, Map<String, Object> params, Object paramValue) throws ConnectorException, GeneralException {
		Connection c = null;
		Instant _startQueryTime = Instant.now();
		// The database comes from the QUERYPARAM entry in params. cName is used only to label the
		// statistics record.
		c = this.getConnection(this.getSchema("account"), params);
		long timeTakenForConnection = Duration.between(_startQueryTime, Instant.now()).toMillis();
		this.populateStatisticsMap("CONNECTION_TO", timeTakenForConnection, cName); 
		return c;
	}

	/**
	 * @param con Connection
	 */
	private static void closeDBConnection( Connection con ) {
		String dbName = null;
		if( con != null ) {
			try {
				// The catalog is read before closing, only for the log messages. A failed close is
				// logged and never thrown.
				dbName = con.getCatalog();
				logger.debug("MSAzureSQLDatabaseConnectorService@closeDBConnection Closing connection to database " + dbName) ;
				con.close();
			} catch( SQLException e ) {
				logger.info("MSAzureSQLDatabaseConnectorService@closeDBConnection WARNING: Exception closing JDBC connection on database " + dbName) ;
			}
			con = null;
		}
	}

	/**
	* @param query The query for which statistics is to be generated
	* @param timeTakenForExecution time taken in ms
	* @param arg db name or Rule name or account name as argument
	*/
	private void populateStatisticsMap (String query, long timeTakenForExecution, Object arg) {

		// Statistics are recorded when the limit is ignored or positive. Nothing here decrements
		// the limit.
		if (this.ignoreQueryStatsLimit || this.queryStatsLimit > 0) {
			StringBuilder queryAndTimeList = null ;
			String argument = null;
			// Commas in a list argument become hyphens so the record keeps four comma-separated
			// fields. For example, [db1, db2] becomes "[db1- db2]".
			if (arg instanceof List<?>) {
				argument = arg.toString().replace(",", "-");
			} else {
				// Any other non-null type fails this cast. A null argument is written as "null".
				argument = (String) arg;
			}
			// The record has the form "operation,query,argument,seconds". For example, 250 ms is
			// written as "0.25s".
			queryAndTimeList = new StringBuilder(this._currOpType.toString())
				.append(",").append(query)
				.append(",").append(argument)
				.append(",").append((((double)timeTakenForExecution)/1000)+"s");
			// Records are grouped per nativeIdentity in the order they were taken.
			if (!this.statisticsMap.containsKey(this.nativeIdentity)) {	
				List <String> list = new ArrayList<>();
				list.add(queryAndTimeList.toString());
				this.statisticsMap.put(this.nativeIdentity, list);
			} else {
				List <String> list = this.statisticsMap.get(this.nativeIdentity);
				list.add(queryAndTimeList.toString());
				this.statisticsMap.put(this.nativeIdentity, list);
			}
		}
	}

    /**
     * Fetches the corresponding attribute details based on given map
     * @param attrName  attribute Name
     * @param details Map<String, String>
     */
    private String getAttribute(String attrName, Map<String, String> details) throws ConnectorException {

        String retValue = null;

        try {
            if (attrName != null) {
                // "native_identity" is a synthetic key. For accounts it is the name; for groups it
                // is built from name, database_name and type_desc.
                if (attrName.equals("native_identity")) { 
                    if (this.isObjectTypeAccount) {
                        retValue = details.get("name");
					} else {
						retValue = getNativeIdentityForGroup(details.get("name"), details.get("database_name"), details.get("type_desc"));
					}
                } else {
                    retValue = details.get(attrName);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null details map, is turned into a ConnectorException.
            throw new ConnectorException(e);
        }
        return retValue;
    }

    /**
     * Fetches the corresponding attribute details based on given result set
     * @param attrName  attribute Name
     * @param resultSet ResultSet
     */
    private String getAttribute(String attrName, ResultSet resultSet) throws ConnectorException {
        String retValue = null;

        try {
			if (attrName != null) {
				if (attrName.equals("native_identity")) { 
					try {
						if (this.isObjectTypeAccount) {
							retValue = resultSet.getString("name");
						} else {
							retValue = getNativeIdentityForGroup(resultSet.getString("name"), 
								resultSet.getString("database_name"), resultSet.getString("type_desc"));
						}
					} catch (SQLException e) {
						throw new ConnectorException("Unable to construct native_identity from result set ", e);
					}
				} else {
					try {
						retValue = resultSet.getString(attrName);
					} catch (SQLException e) {
						throw new ConnectorException("Unable to get display attrbute [ " + attrName + " ] from result set", e);
					}
				}			
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
        return retValue;
    }

	/**
     * Verify the database connection for give database.
	 * This is basically to verify/ test the connectivity with database.
	 * @param database Database Name
     * @throws ConnectorException Exception 
     */
	public void checkConnectionToDatabase(String database) throws ConnectorException {
		Connection connectionToDB = null;
		String applicationName = this.getApplication().getName();
		boolean throwLastException = false;
		try {
			Map<String, Object> connAttrs = new HashMap<>();
			connAttrs.put("QUERYPARAM:database", database);
			connectionToDB = this.processGetConnectionStatement(database, connAttrs, null);
			// reset the retry count as per the passed configuration
			this.transientErrorsMaxRetryAttempts = this.copyOfTransientErrorsMaxRetryAttempts;
			this.transientErrorsRetryAfter = this.copyOfTransientErrorsRetryAfter;
		} catch (Exception e) {
			if (this.retryForTransientErrors(e)) {
				logger.warn("MSAzureSQLDatabaseConnectorService@checkConnectionToDatabase: Retrying to get connection to database : " + database);
				// Each retry is a nested call whose own finally also runs. The outer finally then
				// runs again for the same database and may throw the permission error as well.
				this.checkConnectionToDatabase(database);
			} else {
				logger.warn("MSAzureSQLDatabaseConnectorService@checkConnectionToDatabase: Resetting the retry counters to their initial value");
				// reset the retry count as per the passed configuration
				this.transientErrorsMaxRetryAttempts = this.copyOfTransientErrorsMaxRetryAttempts;
				this.transientErrorsRetryAfter = this.copyOfTransientErrorsRetryAfter;
				if (logger.isErrorEnabled()) {
					logger.error("MSAzureSQLDatabaseConnectorService@checkConnectionToDatabase: Exception during Test Connection for application: " + applicationName + ", "
							+ "Unable to connect to database " + database  + ". message = " +  e.getMessage() + ", cause = " + e.getCause());
				}
				/* A database that cannot be accessed or is offline is only recorded as
				 * non accessible while database lists are known; any other error is handled.
				 */
				if ((e.getMessage().contains("is not able to access the database") ||  e.getMessage().contains("cannot be opened because it is offline")) && (!Util.isEmpty(this.nonAccessibleDBList) || !Util.isEmpty(this.accessibleDBList))) {
					// Removing before adding keeps a database in at most one of the two lists.
					this.accessibleDBList.remove(database);
					this.nonAccessibleDBList.add(database);
				} else {
				  this.exceptionHandlerService.handleException(e, null, this._currOpType);
				}
			}
		} finally {
			// A database is marked TESTED even when connecting failed, so a failed database does
			// not hold back the insufficient permission error.
			this.dbListConnectionsTest.put(database, "TESTED");
			closeDBConnection(connectionToDB);
			if (!Util.isEmpty(this.nonAccessibleDBList)) {
				if (!Util.isEmpty(this.dbListConnectionsTest)) {
					// The error is thrown only once no database that is still in accessibleDBList
					// has status NOT_TESTED. For example, with accessible {A, B}, statuses {A:
					// TESTED, B: NOT_TESTED} and non accessible {C}, nothing is thrown until B has
					// been tested. An empty accessibleDBList means nothing is pending, so it
					// throws.
					throwLastException = !this.dbListConnectionsTest.entrySet().stream().anyMatch(entry -> !Util.isEmpty(this.accessibleDBList) && this.accessibleDBList.contains(entry.getKey()) && entry.getValue().equals("NOT_TESTED") ? true : false);
				}
				if (throwLastException) {
					throw new InsufficientPermissionException(new Message("test_conf_msazuresqldatabase_insufficient_db_perm_error", new Object[]{this.nonAccessibleDBList}).toString(), "test_conf_msazuresqldatabase_insufficient_db_perm_suggestion", null);
				}
			}
		}
	}

	/**
	 * @param exception Exception exception caught
	 * @return flag boolean true - retry, false - don't retry
	 * @throws ConnectorException exception 
	 */
	public boolean retryForTransientErrors(Exception exception) throws ConnectorException {
		SQLServerException sqEx = null;
		int vendorCode = -1;
		boolean retry = false;
		String sqlState = "", causeMessage = "";
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors class is -> " +  exception.getClass());
		if (ExceptionUtils.getRootCause(exception) instanceof SQLServerException) {
			sqEx = (SQLServerException) ExceptionUtils.getRootCause(exception);
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof SQLServerException) {
			sqEx = (SQLServerException) exception;
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof ConnectorException 
				&& exception.getCause() instanceof SQLServerException) {
			sqEx = (SQLServerException) exception.getCause();
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		}

		// vendorCode stays -1 when no SQLServerException is found, and -1 matches none of the
		// listed codes.
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors vendorCode = " + vendorCode + ", sqlState = " + sqlState + ", causeMessage = " + causeMessage);

		// retry only for known transient error codes or SQL states while attempts remain
		if ( ("926,4060,40197,40501,40613,49918,49919,49920,4221,615,".contains(vendorCode + ",")
				|| "08S01,".contains(sqlState + ","))
				&& transientErrorsMaxRetryAttempts > 0) {
			try {
				// The counter is decremented before sleeping, so a configured value of 3 allows up
				// to four connection attempts. Only checkConnectionToDatabase restores it, on
				// success or when it gives up.
				transientErrorsMaxRetryAttempts--;
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors Transient error occurred, retrying the connection after " +
					transientErrorsRetryAfter + " seconds, attempts remaining: " + transientErrorsMaxRetryAttempts);
				// If the sleep is interrupted, retry stays false but the attempt has already been
				// used.
				TimeUnit.SECONDS.sleep(transientErrorsRetryAfter);
				retry = true;
			} catch (InterruptedException ex) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors InterruptedException in retryForTransientErrors cause = " + ex.getCause() 
					+ ", message = " +ex.getMessage());
			}
		} else {
			// The exhausted message is logged only for a listed vendor code when the counter is
			// exactly zero.
			if ("926,4060,40197,40501,40613,49918,49919,49920,4221,615,".contains(vendorCode + ",") && transientErrorsMaxRetryAttempts == 0) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors Retry counter to getting a connection is exhausted!");
			}
		}
		return retry;
   }

	/**
	 * Make a new database connection using the connector's JDBC settings
	 *
	 * @param databaseName name of the database to connect to
	 * @return a new database connection based on the JDBC settings
	 *
	 * @throws ConnectorException       if a connection could not be opened
	 */
	public Connection getConnectionToDatabase(String databaseName) throws ConnectorException {
		getApplication().getName();
		Connection con = null;

		try {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("QUERYPARAM:database", databaseName);
			con = processGetConnectionStatement(databaseName, queryMap, null);

			// Throw insufficient permission error in case if at least one database
			// is not accessible by user
			if (!Util.isEmpty(nonAccessibleDBList)) {
				// This is thrown inside the try, so it also passes through the catch below and is
				// either retried or wrapped in a ConnectorException.
				closeDBConnection(con);
				throw new InsufficientPermissionException(
						new Message("test_conf_msazuresqldatabase_insufficient_db_perm_error", nonAccessibleDBList)
								.toString(),
						"test_conf_msazuresqldatabase_insufficient_db_perm_suggestion", null);
			}

			logger.debug("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase Got connection to database " + databaseName);

			/**
			 * Set value to retry counter as number of transient errors retry in case
			 * successful connection is established
			 **/
			transientErrorsMaxRetryAttempts = copyOfTransientErrorsMaxRetryAttempts;
			// Both counters are restored from their copies on success as well as on final failure,
			// so each later call starts with the full retry budget.
			transientErrorsRetryAfter = copyOfTransientErrorsRetryAfter;
		} catch (Exception e) {
			logger.debug("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase Exception in getting connection to database ");
			e.printStackTrace();
			if (retryForTransientErrors(e)) {
				logger.warn("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase: Retrying to get connection to database : "
						+ databaseName);
				// Retries by calling this method again; the loop ends only when
				// retryForTransientErrors returns false or a connection succeeds.
				con = getConnectionToDatabase(databaseName);
			} else {
				/**
				 * Set value to retry counter as number of transient errors retry in case
				 * failure occurred in establishing connection
				 **/
				logger.warn("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase: Resetting the retry counters to their initial value");
				// Restored before throwing, so one failed database does not use up the retry
				// budget of the next connection request.
				transientErrorsMaxRetryAttempts = copyOfTransientErrorsMaxRetryAttempts;
				transientErrorsRetryAfter = copyOfTransientErrorsRetryAfter;
				if (logger.isErrorEnabled())
					logger.error(
							"MSAzureSQLDatabaseConnectorService@getConnectionToDatabase: Unable to connect to database "
									+ databaseName + " Reason:" + ", message = " + e.getMessage() + ", cause = " + e.getCause());

				throw new ConnectorException("Unable to connect to a database " + databaseName + ". Reason:" + e.getMessage(),
						e);
			}
		}
		return con;
	}

	/**
	 * Return the unique identifier for the given result set.
	 *
	 * @param schema      The schema object.
	 * @param resultSet   The first row of the result set.
	 * @return The id attribute value for the given resultSet based on
	 *         the id attribute name on the schema.
	 * @throws ConnectorException
	 */
	private String getId(Schema schema, ResultSet resultSet) throws ConnectorException {
		String identity = null;
		String idAttrName = schema.getIdentityAttribute();

		identity = getAttribute(idAttrName, resultSet);

		// A missing identity value fails the object instead of producing a null identity.
		if (identity == null) {
			throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
		}

		return identity;
	}

	/**
	 * Return the unique identifier for the given object details.
	 *
	 * @param schema             The schema object.
	 * @param nativeIdentityMap  Map with the keys name, database_name and type_desc.
	 * @return The id attribute value for the given details based on
	 *         the object type.
	 * @throws ConnectorException
	 */
	private String getId(Schema schema, Map<String, String> nativeIdentityMap) throws ConnectorException {
		String identity = null;
		String idAttrName = schema.getIdentityAttribute();

		// If the schema has no identity attribute, identity stays null and the exception below is
		// thrown.
		if (idAttrName != null) {
			// Accounts use the plain name. Groups use the composed identity, so database roles
			// include their database.
			if (isObjectTypeAccount) {
				identity = nativeIdentityMap.get("name");
			} else {
				identity = getNativeIdentityForGroup(nativeIdentityMap.get("name"),
						nativeIdentityMap.get("database_name"), nativeIdentityMap.get("type_desc"));
			}

		}

		if (identity == null) {
			throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
		}

		return identity;
	}

	/**
	 * @param resourceobject    containing direct permissions
	 * @return direct permission for ResourceObject type Account
	 */
	private List<Permission> buildAndSetDirectPermissions(ResourceObject resourceobject) {
		List<String> directPerm = Util.otol(resourceobject.getAttribute("directPermissions"));
		List<Permission> directPermList = new ArrayList<>();
		setDirectPermission(directPerm, resourceobject.getIdentity(), directPermList);
		// The raw string list is replaced by Permission objects only when at least one entry was
		// built. Otherwise the attribute is left as it was.
		if (!directPermList.isEmpty()) {
			resourceobject.remove("directPermissions");
			resourceobject.put("directPermissions", directPermList);
		}

		return directPermList;
	}

	/**
	 * @param directPermissions directPermissions returned from SQL query
	 * @param Identity          name of User returned from SQL query
	 * @param permList          List the built permissions are added to
	 */
	private void setDirectPermission(List<String> directPermissions, String Identity, List<Permission> permList) {
		if (directPermissions != null) {
			for (String perm : directPermissions) {
				// Each entry must have the form "target: rights: annotation". Both offsets skip
				// the colon and the single character after it. For "Orders: SELECT: GRANT" this
				// gives target "Orders", rights "SELECT" and annotation "GRANT". An entry without
				// two colons makes substring throw.
				String target = perm.substring(0, perm.indexOf(":"));
				String rights = perm.substring(perm.indexOf(":") + 2);
				String anote = rights.substring(rights.indexOf(":") + 2);
				rights = rights.substring(0, rights.indexOf(":"));
				Permission permNew = new Permission();
				permNew.setRights(rights);
				/** Compose the target of the permission from the identity and the permission target **/
				StringBuilder targetBuilder = new StringBuilder(Identity);
				targetBuilder.append(":");
				targetBuilder.append(target);
				permNew.setTarget(targetBuilder.toString());

				/** Set annotation **/
				permNew.setAnnotation(anote);
				permList.add(permNew);
			}
		}

	}

	private void getPerms(Connection _con, ResourceObject ro) throws ConnectorException {
		ResultSet resultSetUserPerm = null;
		PreparedStatement preparedStatementUserPerm = null;
		String sqlStatementUserPerm = null;
		StringBuilder errSB = new StringBuilder("[ ");

		try {

			ArrayList<String> dbLevelpermList = new ArrayList<String>();

			String databaseName = (String) ro.getStringAttribute("database_name");
			// create query for fetching database level permissions
			sqlStatementUserPerm = MSAzureSQLDatabaseQueryUtil.createQueryForDBLevelPermissions();

			// prepare statement for above query
			preparedStatementUserPerm = createStatement(_con, databaseName, sqlStatementUserPerm);

			// get the principal_id from resource object
			String principalID = (String) ro.getStringAttribute("principal_id");
			// set the principal_id in the query to fetch the user permission
			preparedStatementUserPerm.setString(1, principalID);
			// This text labels the query in error messages with the database it ran against.
			errSB.append(databaseName).append(" ]");

			// query that will execute
			resultSetUserPerm = processExecuteQueryStmt(preparedStatementUserPerm, sqlStatementUserPerm, true,
					errSB.toString());

			// This is to handle the permission related to the user
			while (resultSetUserPerm.next()) {
				addPermission(resultSetUserPerm, dbLevelpermList);
			}

			if (!dbLevelpermList.isEmpty()) {
				ro.put("directPermissions", dbLevelpermList);
			}

		} catch (SQLException e) {
			if (logger.isErrorEnabled())
				logger.error("MSAzureSQLDatabaseConnectorService@getPerms Unable to get permissions " + e.getMessage());
			throw new ConnectorException("Unable to get permissions " + e);

		} finally {
			JDBCUtil.closeStatement(preparedStatementUserPerm);
			JDBCUtil.closeResult(resultSetUserPerm);
			// This closes the __connection field, which createStatement may have replaced, not the
			// _con passed in.
			closeDBConnection(__connection);

		}
	}

	private PreparedStatement createStatement(Connection con, String databaseName, String querytoExecute)
			throws SQLException, ConnectorException {

		PreparedStatement preparedStatement = null;
		/* Verify connection is valid or not */
		if (isConnectionValidToDatabase(con, databaseName)) {
			// When con is not usable for this database, __connection is replaced by a new
			// connection. The returned statement then belongs to __connection, not to con.
			preparedStatement = getStatement(con, querytoExecute);
		} else {
			closeDBConnection(__connection);
			__connection = getConnectionToDatabase(databaseName);
			preparedStatement = getStatement(__connection, querytoExecute);

		}

		return preparedStatement;
	}

	/**
	 * @param con            : connection used to fetch the roles
	 * @param current_object : account or group whose role memberships are fetched
	 * @return : Returns the native identities of the roles the object is a member of
	 * @throws ConnectorException : When the object or its database is not valid or the query fails
	 */
	private List<String> getRoles(Connection con, ResourceObject current_object) throws ConnectorException {

		String queryToExecute = null;
		String type_desc=null;
		List<String> listRoles = new ArrayList<String>();
		String nativeIdentity = null;
		String databaseName = null;
		boolean isServerRole = false;
		String typeOfUser = "UNKNOWN_USER";

		// These type_desc comparisons are case-sensitive. Any other value falls through to parsing
		// native_identity.
		if ("SQL_LOGIN".equals(current_object.getAttribute("type_desc"))) {
			typeOfUser = "IS_SERVER";
			nativeIdentity = (String) current_object.getStringAttribute("name");
		} else if ("SQL_USER".equals(current_object.getAttribute("type_desc"))) {
			nativeIdentity = (String) current_object.getStringAttribute("name");
			typeOfUser = "IS_DATABASE";
		} else {

			nativeIdentity = (String) current_object.getStringAttribute("native_identity");

			// Getting delimited values to get the server or database name
			Map<String, String> delimitedMap = splitDelimitedString(nativeIdentity);
			databaseName = delimitedMap.get("serverOrDatabaseName");

			/* Fetching the user type based on the server or database name */
			typeOfUser = checkUserType(databaseName);
		}

		if (typeOfUser.equals("IS_SERVER")) {
			isServerRole = true;
		} else if (typeOfUser.equals("IS_DATABASE")) {
			isServerRole = false;
		} else
			throw new ConnectorException("NativeIdentity [" + nativeIdentity + "] for fetching roles is not valid");

		String principalID = (String) current_object.getStringAttribute("principal_id");
		databaseName = (String) current_object.getStringAttribute("database_name");

		if (isServerRole)
			queryToExecute = MSAzureSQLDatabaseQueryUtil.getSqlForServerRoleMembership();
		else {
			// Database role membership is only read for databases in the included list. Any other
			// database fails the whole call.
			if (isIncludedDatabase(databaseName))
				queryToExecute = MSAzureSQLDatabaseQueryUtil.getSqlForDatabaseRoleMembership();
			else
				throw new ConnectorException("Database selected is not in the included database list!");
		}

		// Declare the Statement and ResultSet
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// Server role membership is read through the given connection, and only if that
			// connection is valid for master.
			if (isServerRole && isConnectionValidToDatabase(con, "master")) {
				preparedStatement = getStatement(con, queryToExecute);
			} else if (!isServerRole) {
				preparedStatement = createStatement(con, databaseName, queryToExecute);
			}

			preparedStatement.setString(1, principalID);
			String errSB = "[ " + principalID + " ]";
			resultSet = processExecuteQueryStmt(preparedStatement, queryToExecute, true, errSB);
			String roleName = null;
			while (resultSet.next()) {
				roleName = resultSet.getString("role_name");
				type_desc = resultSet.getString("type_desc");
				// Database roles get the "role@database" form, so the identity stays unique across
				// databases.
				listRoles.add(getNativeIdentityForGroup(roleName, databaseName, type_desc));
			}
			if (!listRoles.isEmpty())
				current_object.put("roles", listRoles);
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@getRoles Unable to get roles  " + e);
			}
			throw new ConnectorException("Unable to get roles " + e.getMessage());
		} finally {
			JDBCUtil.closeResult(resultSet);
			JDBCUtil.closeStatement(preparedStatement);
			closeDBConnection(__connection);
		}

		return listRoles;
	}

	/**
	 * @param roleName
	 *            fetch the roleName from given args
	 * @param serverOrDBName
	 *            value to append with roleName depending upon type argument
	 * @param typedesc
	 *            which decide whether to append serverOrDBName with given roleName
	 * @return : Returns the Role name and the name of the database for database roles
	 */
	private String getNativeIdentityForGroup(String roleName, String serverOrDBName, String typedesc) {
		String nativeIdentity;

		// For "db_owner", "Sales" and "DATABASE_ROLE" this returns "db_owner@Sales". Any other
		// type, or a null or empty typedesc, returns roleName unchanged.
		if (Util.isNotNullOrEmpty(typedesc) && typedesc.equals("DATABASE_ROLE")) {
			StringBuilder nativeIdentityBuilder = new StringBuilder(roleName);
			nativeIdentityBuilder.append("@");
			nativeIdentityBuilder.append(serverOrDBName);
			nativeIdentity = nativeIdentityBuilder.toString();
		} else {
			nativeIdentity = roleName;
		}
		return nativeIdentity;
	}

	/**
	 * @param requests
	 *            This list contains the account and group requests from the
	 *            provisioning plan.
	 * @return set of databases that are involved in the provisioning request.
	 * @throws ConnectorException
	 */
	private Set<String> getRequestedDatabasesForProvisioning(List<ProvisioningPlan.AbstractRequest> requests)
			throws ConnectorException, SQLException {
		Set<String> dbSet = new HashSet<>();
		// master is always included, in addition to every database named by users, database roles,
		// permissions or group identities.
		dbSet.add("master");
		for (ProvisioningPlan.AbstractRequest req : requests) {
			ProvisioningPlan.AccountRequest request = null;
			ProvisioningPlan.ObjectRequest groupRequest = null;

			if (req.isAccountRequest()) {
				request = (ProvisioningPlan.AccountRequest) req;

				List<String> dbUsersList = getDBUsersList(request);

				for (String dbUser : dbUsersList) {
					Map<String, String> dbUserAttrMap = splitDelimitedString(dbUser);
					String databaseName = dbUserAttrMap.get("serverOrDatabaseName");
					// Entries that yield no database name are skipped rather than added as empty
					// names.
					if (Util.isNotNullOrEmpty(databaseName))
						dbSet.add(databaseName);
				}

				Map<String, String> delimitedMap = null;
				Map<String, List<String>> rolesMapByOperation = getRolesByOperation(request);
				List<String> roleAddList = Util.otol(rolesMapByOperation.get("roleAddList"));
				List<String> roleRemoveList = Util.otol(rolesMapByOperation.get("roleRemoveList"));
				if (!Util.isEmpty(roleAddList)) {
					Map<String, List<String>> rolesMap = getRolesByType(roleAddList);
					if (!Util.isEmpty(rolesMap.get("database_roles"))) {
						List<String> databaseRoleList = Util.otol(rolesMap.get("database_roles"));
						for (String roleName : databaseRoleList) {
							delimitedMap = splitDelimitedString(roleName);
							String databaseName = delimitedMap.get("serverOrDatabaseName");
							if (Util.isNotNullOrEmpty(databaseName))
								dbSet.add(databaseName);
						}
					}
				}

				if (!Util.isEmpty(roleRemoveList)) {
					Map<String, List<String>> rolesMap = getRolesByType(roleRemoveList);
					if (!Util.isEmpty(rolesMap.get("database_roles"))) {
						List<String> databaseRoleList = Util.otol(rolesMap.get("database_roles"));
						for (String roleName : databaseRoleList) {
							delimitedMap = splitDelimitedString(roleName);
							String databaseName = delimitedMap.get("serverOrDatabaseName");
							if (Util.isNotNullOrEmpty(databaseName))
								dbSet.add(databaseName);
						}
					}
				}

				for (ProvisioningPlan.PermissionRequest permReq : Util.iterate(request.getPermissionRequests())) {
					String nativeIdentity = request.getNativeIdentity();
					String target = permReq.getTarget();
					if (target.contains(":")) {
						// The target has the form "identity:object" as built in
						// setDirectPermission. Cutting at the last colon leaves the account's
						// native identity, and the database name is read from that. If there is no
						// colon, the request's own native identity is used.
						nativeIdentity = target.substring(0, target.lastIndexOf(":"));
					}
					delimitedMap = splitDelimitedString(nativeIdentity);
					String databaseName = delimitedMap.get("serverOrDatabaseName");
					if (Util.isNotNullOrEmpty(databaseName))
						dbSet.add(databaseName);
				}
			} else if (req.isGroupRequest()) {
				groupRequest = (ProvisioningPlan.ObjectRequest) req;

				Map<String, String> delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
				String databaseName = delimitedMap.get("serverOrDatabaseName");
				dbSet.add(databaseName);
			}

		}
		return dbSet;
	}

    /**
     * This is the main method for the provision operation
     * It prepares the map of location of the resources and calls the action method based on the operation.
     *
     * @param plan ProvisioningPlan object specified by IIQ. {@link branobex.object.ProvisioningPlan}
     * @return ProvisioningResult IIQ will process the result and update the status of the request appropriately.
     * @throws GeneralException Thrown if processing of any request failed. Related Identity request in IIQ would be marked failed.
     */
    @Override
    public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException {
        ProvisioningResult result = new ProvisioningResult();
        result.setStatus(ProvisioningResult.STATUS_COMMITTED);
        if (logger.isDebugEnabled())
            logger.debug("MSAzureSQLDatabaseConnectorService@provision: Start provisioning");
        if (plan != null) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@provision: Provisioning plan: ");
                    logger.debug(getLoggingPlan(plan).toXml());
                }

                List<AbstractRequest> requests = plan.getAllRequests();
                if (Util.size(requests) > 0) {
                    Set<String> dbSet = getRequestedDatabasesForProvisioning(requests);
                    ProvisioningResult accountresult = null;
                    for (AbstractRequest req : requests) {
                        String objectType = null;
                        objectType = req.getType();
                        if (objectType == null)
                            objectType = "account";
                        accountresult = new ProvisioningResult();
                        try {
                            LoggerUtil.setNativeIdentity(req.getNativeIdentity()); //setting nativeIdentity for the AbstractRequest
                            if (req.isAccountRequest() && ((AccountRequest) req).getOp() == ObjectOperation.Delete) {
                                initializeData();
                            } else {
                                initializeDataForProvisioning(dbSet);
                            }
                            if (req.isAccountRequest()) {
                                LoggerUtil.setObjectType("account"); //setting object type for the AbstractRequest
                                handleAccountRequest((AccountRequest) req);
                            } else if (req.isGroupRequest()) {
                                LoggerUtil.setObjectType("group"); //setting object type for the AbstractRequest
                                handleGroupRequest((ObjectRequest) req);
                            }
                            accountresult.setStatus(ProvisioningResult.STATUS_COMMITTED);
                            if (!req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
                                accountresult.setObject(getObjectInternal(objectType, req.getNativeIdentity(), null, _connection, getSchema(objectType)));
                            }
                        } catch (Exception e) {
                            if (logger.isErrorEnabled())
                                logger.error("\nMSAzureSQLDatabaseConnectorService@provision Exception occured in handling Object Request. ", e);
                            String strActualError = e.getMessage();
                            result.addError(strActualError);
                            shouldRetry(e, null, result);
                            accountresult.addError(strActualError);
                            req.setResult(accountresult);
                            accountresult.setStatus(ProvisioningResult.STATUS_FAILED);
                            continue;
                        } finally {
                            closeDBConnection(_connection);
                        }
                        req.setResult(accountresult);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("MSAzureSQLDatabaseConnectorService@provision Provisioning Plan: ");
                        logger.debug(getLoggingPlan(plan).toXml());
                    }

                }

            } catch (Exception e) {
                if (logger.isErrorEnabled())
                    logger.error("\nMSAzureSQLDatabaseConnectorService@provision Exception occured in handling Object Request. ", e);
                result.addError(e.getMessage());
                result.setStatus(ProvisioningResult.STATUS_FAILED);
                throw new GeneralException(e);
            } finally {
                closeDBConnection(_connection);
            }
            if (logger.isDebugEnabled())
                logger.debug("MSAzureSQLDatabaseConnectorService@provision: Provisioning completed.");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("MSAzureSQLDatabaseConnectorService@provision: provision complete : ");
            logger.debug(getLoggingPlan(plan).toXml());
        }
        return result;
    }

    /**
     * Connects to the master database of the server, reads the server details
     * and checks the access of the user to the databases on the server.
     *
     * @throws ConnectorException
     */
    private void initializeData() throws ConnectorException, GeneralException {
        _connection = processGetConnectionStatement("master", null, null);
        getServer(_connection);
        checkDatabaseAccess(_connection);
    }

    /**
     * Connects to the server and checks the access of the user to the databases requested for provisioning.
     *
     * @param dbList databases requested in the provisioning plan
     * @throws ConnectorException
     * @throws GeneralException
     */
    private void initializeDataForProvisioning(Set<String> dbList) throws ConnectorException, GeneralException {
        _connection = getConnection(getSchema("account"), null);
        getServer(_connection);
        checkDatabaseAccessProvisioning(_connection, dbList);
    }

    /**
     * Function to handle the delete group request
     *
     * @param groupRequest group object request
     * @throws ConnectorException
     */
    private void handleGroupDeleteRequest(ObjectRequest groupRequest) throws ConnectorException {

        Map<String, String> delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        String suffixName = delimitedMap.get("serverOrDatabaseName");
        String delGroupQuery = null;
        boolean result = false;
        if (Util.isNotNullOrEmpty(suffixName) && accessibleDBList.contains(suffixName)) {
            String groupName = delimitedMap.get("name");
            if (Util.isNotNullOrEmpty(groupName)) {
                delGroupQuery = MSAzureSQLDatabaseQueryUtil.getDeleteGroupQuery(groupName);
                if (logger.isDebugEnabled())
                    logger.debug("MSAzureSQLDatabaseConnectorService@handleGroupDeleteRequest The query to delete database role is ->" + delGroupQuery);
                try {
                    if (isConnectionValidToDatabase(_connection, suffixName)) {
                        executeDDLQueryOnConnection(delGroupQuery, _connection);
                    } else {
                        closeDBConnection(__connection);
                        __connection = getConnectionToDatabase(suffixName);
                        executeDDLQueryOnConnection(delGroupQuery, __connection);
                    }
                    logger.info("MSAzureSQLDatabaseConnectorService@handleGroupDeleteRequest Group deletion is successful for " + groupName);
                } catch (SQLException sqe) {
                    throw new ConnectorException(new Message("con_MSAzureSQLDatabase_provision_group_error").getLocalizedMessage());
                } finally {
                    closeDBConnection(__connection);
                }
            } else {
                throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
            }
        } else {
            throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
        }
    }

    /**
     * Function to create group on database
     *
     * @param groupRequest group object request
     * @throws ConnectorException {@link ConnectorException}
     */
    private void handleGroupCreateRequest(ObjectRequest groupRequest) throws ConnectorException {
        Map<String, String> delimitedMap = null;
        try {
            delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        } catch (ConnectorException e) {
            throw new ConnectorException(
                    new Message("con_MSAzureSQLDatabase_create_group_without_delimiter", groupRequest.getNativeIdentity())
                            .getLocalizedMessage());
        }
        String dbName = delimitedMap.get("serverOrDatabaseName");
        String typeDesc = null;
        String createGroupQuery = null;
        if (Util.isNullOrEmpty(dbName)) {
            throw new ConnectorException(
                    new Message("con_MSAzureSQLDatabase_create_group_without_delimiter", groupRequest.getNativeIdentity())
                            .getLocalizedMessage());
        } else {
            if (Util.isNotNullOrEmpty(dbName) && accessibleDBList.contains(dbName)) {
                AttributeRequest typeDescAttrReq = groupRequest.getAttributeRequest("type_desc");
                if (null != typeDescAttrReq) {
                    typeDesc = Util.otos(typeDescAttrReq.getValue());
                }
                String groupName = delimitedMap.get("name");
                if (Util.isNotNullOrEmpty(groupName) && Util.isNotNullOrEmpty(typeDesc)) {
                    if (typeDesc.equals("DATABASE_ROLE")) {
                        createGroupQuery = MSAzureSQLDatabaseQueryUtil.getCreateRoleQuery(groupName);
                        setMaskedSQL(createGroupQuery);
                        if (logger.isDebugEnabled())
                            logger.debug("MSAzureSQLDatabaseConnectorService@handleGroupCreateRequest The query to create database role is ->" + createGroupQuery);
                        try {
                            if (isConnectionValidToDatabase(_connection, dbName)) {
                                executeDDLQueryOnConnection(createGroupQuery, _connection);
                            } else {
                                closeDBConnection(__connection);
                                __connection = getConnectionToDatabase(dbName);
                                executeDDLQueryOnConnection(createGroupQuery, __connection);
                            }
                            logger.info("MSAzureSQLDatabaseConnectorService@handleGroupCreateRequest Group creation is successful for " + groupName);
                        } catch (SQLException sqe) {
                            throw new ConnectorException(new Message("con_MSAzureSQLDatabase_provision_group_error").getLocalizedMessage());
                        } finally {
                            closeDBConnection(__connection);
                        }
                    }
                } else {
                    throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
                }
            } else {
                throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
            }
        }

    }

    /**
     * Method to handle group creation, modification and deletion operations.
     *
     * @param groupReq ProvisioningPlan#ObjectRequest
     * @throws ConnectorException
     */
    private void handleGroupRequest(ObjectRequest groupReq) throws ConnectorException {
        if (groupReq == null) {
            throw new ConnectorException("Group Request is null.");
        } else {
            try {
                ObjectOperation operation = groupReq.getOp();
                if (operation != null) {
                    LoggerUtil.setOperation(operation.toString()); //setting operation for the AbstractRequest
                    switch (operation) {
                        case Create:
                            handleGroupCreateRequest(groupReq);
                            break;

                        case Modify:
                            handleModifyGroupPermissions(groupReq);
                            break;

                        case Delete:
                            handleGroupDeleteRequest(groupReq);
                            break;

                        default:
                            if (logger.isDebugEnabled())
                                logger.debug("MSAzureSQLDatabaseConnectorService@handleGroupRequest Unsupported operation " + operation);
                            break;
                    }
                }

            } catch (ConnectorException e) {
                if (logger.isErrorEnabled())
                    logger.error("ConnectorException occured while processing group request.", e);
                throw e;
            } catch (Exception e) {
                if (logger.isErrorEnabled())
                    logger.error("Exception occured while processing group request.", e);
                throw new ConnectorException("Unable to process group provisioning request. ", e);
            }
        }
        return;
    }

    /**
     * Method to handle account operations
     *
     * @param accntReq ProvisioningPlan#AccountRequest
     * @throws ConnectorException
     */
    private void handleAccountRequest(AccountRequest accntReq) throws ConnectorException {

        if (accntReq == null) {
            throw new ConnectorException("Account Request is null.");
        } else {
            try {
                ObjectOperation operation = accntReq.getOp();
                if (operation != null) {

                    LoggerUtil.setOperation(operation.toString()); //setting operation for the AbstractRequest
                    switch (operation) {
                        case Create:
                            handleAccountCreateRequest(accntReq);
                            handleGroupAssignments(accntReq);
                            break;

                        case Modify:
                            handleModifyAccountRequest(accntReq);
                            break;

                        case Delete:
                            handleAccountDeleteRequest(accntReq);
                            break;

                        case Disable:
                            handleDisableAccountRequest(accntReq);
                            break;

                        case Enable:
                            handleEnableAccountRequest(accntReq);
                            break;

                        default:
                            if (logger.isDebugEnabled())
                                logger.debug("MSAzureSQLDatabaseConnectorService@handleAccountRequest Unsupported operation " + operation);
                            break;
                    }
                }
            } catch (ConnectorException e) {

                throw e;
            } catch (Exception e) {
                if (logger.isErrorEnabled())
                    logger.error("MSAzureSQLDatabaseConnectorService@handleAccountRequest Exception occured while processing account request.", e);
                throw new ConnectorException(e);
            }

        }
        return;
    }

    /**
     * Functions to handle enabling of account
     * @param accntReq ProvisioningPlan#AccountRequest
     * @throws ConnectorException
     * @throws SQLException
     */
    private void handleEnableAccountRequest(AccountRequest accntReq) throws ConnectorException, SQLException {
        String name = accntReq.getNativeIdentity();
        if (checkIfNativeIdentityIsValid(name, "account")) {
            enableAccount(name);
        } else
            throw new ConnectorException("Enable functionality is not supported for this identity [" + name + "]");

    }

    /**
     * Function to handle Disable account
     * @param accntReq ProvisioningPlan#AccountRequest
     * @throws ConnectorException
     * @throws SQLException
     */
    private void handleDisableAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException, SQLException {
        String name = accntReq.getNativeIdentity();
        if (checkIfNativeIdentityIsValid(name, "account")) {
            disableAccount(name);
        } else
            throw new ConnectorException("Disable functionality is not supported for this identity [" + name + "].");

    }

    /**
     * Function to handle the modify operation on the account
     * It changes the password, creates database users, assigns groups and modifies permissions.
     * @param accountReq Account Request
     * @throws ConnectorException
     * @throws SQLException
     */
    @Untraced
    private void handleModifyAccountRequest(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, SQLException, GeneralException {
        changeLoginAccountPassword(accountReq);
        handleCreateDBusersRequest(accountReq);
        handleGroupAssignments(accountReq);
        handleModifyAccountPermissions(accountReq);
    }

    /**
     * Functions to handle modification of account permissions
     *
     * @param accountReq Account Request object
     * @throws ConnectorException
     * @throws SQLException
     * @throws GeneralException
     */
    private void handleModifyAccountPermissions(AccountRequest accountReq) throws ConnectorException, SQLException, GeneralException {
        for (PermissionRequest permReq : Util.iterate(accountReq.getPermissionRequests())) {
            modifyAccountPermissions(permReq, accountReq.getNativeIdentity());
        }
    }

    /**
     * Changes the login password of the account when a password attribute is requested.
     *
     * @param accountRequest Account Request
     * @throws ConnectorException
     */
    @Untraced
    private void changeLoginAccountPassword(AccountRequest accountRequest) throws ConnectorException {
        String userName = accountRequest.getNativeIdentity();
        String alterLoginPasswordQuery = null;
        String password = null;
        if (checkIfNativeIdentityIsValid(userName, "account")) {
            AttributeRequest passwordAttrReq = accountRequest.getAttributeRequest("password");
            if (null != passwordAttrReq) {
                password = Util.otos(passwordAttrReq.getValue());
            }
            if (Util.isNotNullOrEmpty(userName) && Util.isNotNullOrEmpty(password)) {
                alterLoginPasswordQuery = MSAzureSQLDatabaseQueryUtil.getChangePasswordSQL(userName, password);
                String maskedAlterQuery = alterLoginPasswordQuery.replace(password, "********");
                setMaskedSQL(maskedAlterQuery);
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@changeLoginAccountPassword Update Password query is: " + maskedAlterQuery);
                }
                executeDDLQuery(alterLoginPasswordQuery);
                logger.info("MSAzureSQLDatabaseConnectorService@changeLoginAccountPassword Update Password operation is successful for " + userName);
            }
        } else
            throw new ConnectorException(new StringBuilder().append("NativeIdentity [").append(nativeIdentity).append("] of type ").append("account").append(" for alter password operation is not valid").toString());

    }

	private void deleteDatabaseUserUponRoleRevocation(ProvisioningPlan.AccountRequest accountReq,String dbUserName,String removedRoleIdentity) throws ConnectorException, SQLException {
        if(logger.isDebugEnabled()) {
            logger.debug("MSAzureSQLDatabaseConnectorService@deleteDatabaseUserUponRoleRevocation Entering deleteDatabaseUserUponRoleRevocation: ");
        }

        String provResultWarning = null ;
        String serverLoginAccountName = accountReq.getNativeIdentity();

        for(ProvisioningPlan.AttributeRequest attrRequest : Util.iterate(accountReq.getAttributeRequests("roles"))) {
            ProvisioningPlan.Operation opName = attrRequest.getOperation();
            if(null != opName && opName.equals(ProvisioningPlan.Operation.Remove)) {
                for(String roleName:  Util.iterate(Util.otol((attrRequest.getValue())))) {
                    if(Util.isNotNullOrEmpty(roleName) && roleName.equals(removedRoleIdentity)) {
                        // roleName is the full delimited role string. Only its
                        // serverOrDatabaseName part is used, to find which database holds the
                        // user.
                        Map process = splitDelimitedString(roleName);
                        String dbName = (String)process.get("serverOrDatabaseName");
                        // Only database-level roles are handled here. A role whose database part
                        // is empty or equals serverName is a server role and never triggers
                        // removal of a database user.
                        if(Util.isNotNullOrEmpty(dbName) && !serverName.equals(dbName) && isIncludedDatabase(dbName)) {
                            ProvisioningResult provResult = attrRequest.getResult();
                            if(null == provResult) {
                                provResult = new ProvisioningResult();
                            }
                            if(Util.isNotNullOrEmpty(dbUserName)) {
                                ResourceObject dbUserRO = null;
                                // The existing connection is reused when it can reach dbName.
                                // Otherwise the secondary connection is closed, reopened for
                                // dbName, and used for the lookup.
                                if(isConnectionValidToDatabase(_connection, dbName)) {
                                    dbUserRO = getSingleDatabaseUser(serverLoginAccountName, dbUserName, dbName, _connection, getSchema("account"));
                                } else {
                                    closeDBConnection(__connection);
                                    __connection = getConnectionToDatabase(dbName);
                                    dbUserRO = getSingleDatabaseUser(serverLoginAccountName, dbUserName, dbName, __connection, getSchema("account"));
                                }

                                // The user is dropped only after the revocation has left it with
                                // no roles. Any remaining role keeps the database user in place.
                                if(canDatabaseUserBeDeleted(dbUserRO)) {
                                    // Both outcomes are reported as warnings on the attribute
                                    // request's result, and a drop failure is not rethrown. The
                                    // revocation itself therefore still counts as provisioned.
                                    try {
                                        deleteDatabaseUser(dbName, dbUserName);
                                        provResultWarning = new Message("con_MSAzureSQLDatabase_delete_database_user_success", new Object[] { dbUserName, serverLoginAccountName, dbName }).getLocalizedMessage();
                                        logger.warn("MSAzureSQLDatabaseConnectorService@deleteDatabaseUserUponRoleRevocation message = "+provResultWarning);
                                        provResult.addWarning(provResultWarning);
                                        attrRequest.setResult(provResult);
                                    } catch (Exception e) {
                                        String warningMessage = new Message("con_MSAzureSQLDatabase_delete_database_user_failure", new Object[] { dbUserName, serverLoginAccountName, dbName, e.getMessage() }).getLocalizedMessage();
                                        provResult.addWarning(warningMessage);
                                        attrRequest.setResult(provResult);
                                    }
                                }
                                // The secondary connection is released after each matching role,
                                // so it is never kept open between iterations.
                                closeDBConnection(__connection);
                            } else {
                                logger.info("MSAzureSQLDatabaseConnectorService@deleteDatabaseUserUponRoleRevocation Database User is not found or it's already deleted from the database: "+dbUserName);
                            }
                        }
                    }
                }
            }
        }

	}

    private boolean canDatabaseUserBeDeleted(ResourceObject dbUserRO) {
        // A missing or empty roles attribute gives size 0, which means the user can be deleted.
        List listOfRoles = Util.otol(dbUserRO.get("roles"));
        return Util.size(listOfRoles) == 0;
    }


    private void handleAccountDeleteRequest(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException, SQLException {

        if(logger.isDebugEnabled()) {
            logger.debug("MSAzureSQLDatabaseConnectorService@handleAccountDeleteRequest Enter in handleAccountDeleteRequest");
        }
        // This is HashSet that contains the database user accounts to exclude or not delete.
        HashSet excludedDBUsersList = new HashSet();
        // List of database user accounts to delete.
        List usersTobeDeletedList = new ArrayList();

        ResultSet result = null;
        try {
            String identity = accountRequest.getNativeIdentity();
            // validate if native Identity exists in resource or not
            boolean validNativeIdentity = checkIfNativeIdentityIsValid(identity, "account");
            if (!validNativeIdentity) {
                throw new ConnectorException("NativeIdentity [" + identity + "] for objectType " + "account"
                        + " is not valid");
            }

            // Perform an iteration over the entire database to gather a list of valid user accounts.
            getDBUsersForLogin(identity, excludedDBUsersList, usersTobeDeletedList);

            // One database user on a non-included database blocks the whole delete. The method
            // throws before any database user or the login is dropped.
            if (!excludedDBUsersList.isEmpty()) {

                if (logger.isErrorEnabled())
                    logger.error("MSAzureSQLDatabaseConnectorService@handleAccountDeleteRequest Server Login account " + identity + " was not deleted as it may have one or more associated database accounts : "
                            + Util.listToCsv(new ArrayList(excludedDBUsersList)) + " on respective databases "
                            + " which were not included in the application: " + getApplication().getName());

                StringBuilder message = new StringBuilder();
                message.append("Server Login account " + identity + " was not deleted as it has one or more database users associated with it on databases which were not included in the application.");
                message.append("\nSuch database users excluded from application are : " + Util.listToCsv(new ArrayList(excludedDBUsersList)) + " ");
                message.append("\n.Please check the logs for more details.");

                throw new ConnectorException(message.toString());

            } else {
                // Each drop is independent. A failed drop is logged and skipped, and only
                // successful entries are removed from the list.
                for (Iterator iterator = usersTobeDeletedList.iterator(); iterator.hasNext();) {
                    String dbName = null;
                    String dbUser = null;
                    try {
                        String userName = (String) iterator.next();
                        // Entries have the form "user@database" as built in getDBUsersForLogin.
                        // For example, "bob@sales" gives name "bob" and serverOrDatabaseName
                        // "sales".
                        Map usersToDeleteMap = splitDelimitedString(userName);
                        dbUser = (String)usersToDeleteMap.get("name");
                        dbName = (String)usersToDeleteMap.get("serverOrDatabaseName");
                        deleteDatabaseUser(dbName, dbUser);
                        iterator.remove();
                    } catch (ConnectorException e) {
                        if (logger.isWarnEnabled())
                            logger.warn("MSAzureSQLDatabaseConnectorService@handleAccountDeleteRequest Unable to delete Database User: " + dbUser + " :  for database :" + dbName + " , message = "
                                    + e.getMessage() + ", cause = " + e.getCause());
                    }
                }
                //Delete Server Login User
                //If  Server Login is associated with a Database User account that was not included in the application, then server login is not deleted.
                deleteLoginUser(identity);
            }
        } finally {
            JDBCUtil.closeResult(result);
        }
    }

	/** Executes SQL query to delete the user from database. 
	 * @param databaseName : name of database to delete the user from 
	 * @param dbUserName : user name to be deleted
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void deleteDatabaseUser(String databaseName, String dbUserName)
            throws ConnectorException, SQLException {

		try {
			String queryDropUser = MSAzureSQLDatabaseQueryUtil.getDropUserSql(dbUserName);
			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteDatabaseUser Delete user Query : " + queryDropUser);

            // The drop runs on the primary connection when it already reaches databaseName.
            // Otherwise it runs on a freshly opened secondary connection to that database.
            if(isConnectionValidToDatabase(_connection, databaseName)) {
                executeDDLQuery(queryDropUser);
            } else {
                closeDBConnection(__connection);
                __connection = getConnectionToDatabase(databaseName);
                executeDDLQueryOnConnection(queryDropUser, __connection);
            }


			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteDatabaseUser Database User" + dbUserName + " dropped");
		} catch (Exception e) {
			// Every failure, including SQLException, reaches the caller as a ConnectorException
			// that keeps the original cause.
			throw new ConnectorException(e.getMessage(), e);
        } finally {
		    // The secondary connection is closed on every path, so callers cannot rely on it still
		    // being open after this call.
		    closeDBConnection(__connection);
        }
	}

	/** Executes SQL query to delete the login user from database.
	 * @param serverLoginName : name of server login user which needs to be deleted.
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void deleteLoginUser(String serverLoginName)
            throws ConnectorException, SQLException {

		try {
			String queryDropUser = MSAzureSQLDatabaseQueryUtil.getDropLoginSql(serverLoginName);
			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteLoginUser Delete Account Query is: " + queryDropUser);

			// The login is dropped through the primary connection only, with no switch to a
			// specific database.
			executeDDLQuery(queryDropUser);
			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteLoginUser Login User " + serverLoginName + " dropped");
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("MSAzureSQLDatabaseConnectorService@deleteLoginUser Exception while deleting Login user.", e);
			throw new ConnectorException(e.getMessage(), e);
		}
	}

    /**
     * Fills both collections passed in by the caller. Only databases in accessibleDBList are
     * examined, across every inner list of listOfDBNames.
     */
    private void getDBUsersForLogin(String loginName, HashSet<String> excludedDBUsersList, List<String> usersTobeDeletedList) throws ConnectorException, SQLException {
        int sizeOfDbNameList = listOfDBNames.size();
        for(int i=0;i<sizeOfDbNameList;++i) {
            List<String> localDBNameList = listOfDBNames.get(i);
            for(String databaseName: localDBNameList) {
                if(accessibleDBList.contains(databaseName)) {
                    String dbUserAgainstLoginUser = getDBUserName(loginName, databaseName);
                    if(isIncludedDatabase(databaseName)) {
                        if(Util.isNotNullOrEmpty(dbUserAgainstLoginUser)) {
                            // The name is trimmed before it goes into the "user@database" entry,
                            // so the database part parsed later has no surrounding spaces.
                            databaseName = databaseName.trim();
                            usersTobeDeletedList.add(dbUserAgainstLoginUser+"@"+databaseName);
                        }
                    } else {
                        // Entries for non-included databases are collected even though they are
                        // never dropped. A non-empty set makes handleAccountDeleteRequest refuse
                        // the delete.
                        excludedDBUsersList.add(dbUserAgainstLoginUser+"@"+databaseName);
                    }
                }
            }
        }
    }

	/**
	 * Handler for account creation
	 * @param accountReq
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void handleAccountCreateRequest(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, SQLException {
		// The login is created before the database users.
		handleCreateLoginRequest(accountReq);
		handleCreateDBusersRequest(accountReq);
	}

	/**
	 * Modifies group assignments on a native identity, that is add and remove roles to the login user.
	 * @param accountReq : Inputs from the Provisioning Plan
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void handleGroupAssignments(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, SQLException {

		// Get the Login account
		String loginName = accountReq.getNativeIdentity();
		// get the list of roles to add and remove
		Map rolesMapByOperation = getRolesByOperation(accountReq);

		// add new groups for all operations
		addRoles(loginName, rolesMapByOperation);

		// remove roles for all operations
		removeRoles(loginName, rolesMapByOperation, accountReq);

	}

	/**
	 * Adds Add/Addlist to the group.
	 * @param loginName : user to which the roles needs to be added.
	 * @param rolesMapByOperation : Delimited name of server/database role to which the user needs to be added.
	 * @throws ConnectorException : Java Exception
	 */
	private void addRoles(String loginName, Map<String, List<String>> rolesMapByOperation)
            throws ConnectorException {

		List roleAddList = Util.otol(rolesMapByOperation.get("roleAddList"));
		if (!Util.isEmpty(roleAddList)) {
			Map rolesMap = getRolesByType(roleAddList);
			// Within one request, server roles are granted before database roles. A map entry that
			// is missing or empty skips that step.
			if (!Util.isEmpty((Collection) rolesMap.get("server_roles"))) {
				addServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
			}
			if (!Util.isEmpty((Collection) rolesMap.get("database_roles"))) {
				addDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")));
			}
		}
	}

	/** Removes Remove/RemoveList from the group.
	 * @param loginName : user from which the roles needs to be removed.
	 * @param rolesMapByOperation : Delimited name of server/database role from which the user needs to be removed
	 * @param accountReq 
     * @throws ConnectorException : Java Exception
     * @throws SQLException : Java Exception
	 */
	private void removeRoles(String loginName, Map<String, List<String>> rolesMapByOperation, ProvisioningPlan.AccountRequest accountReq)
            throws ConnectorException, SQLException {

		List roleRemoveList = Util.otol(rolesMapByOperation.get("roleRemoveList"));
		if (!Util.isEmpty(roleRemoveList)) {
			Map rolesMap = getRolesByType(roleRemoveList);
			if (!Util.isEmpty((Collection) rolesMap.get("server_roles"))) {
				removeServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
			}
			if (!Util.isEmpty((Collection) rolesMap.get("database_roles"))) {
				removeDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")), accountReq);
			}
		}
	}

	/**
	 * Determines if the input 'roleList' contains 'server_roles' ( roles for Server Object type)
	 * or 'database_roles' (roles for Database Object type in the ProvisioningPlan
	 * @param roleList : list of server/database roles read from input ProvisioningPlan, not null.
	 * @return HashMap : HashMap with list of 'server_roles' and 'database_roles' in the input Provisioning Plan
	 * @throws ConnectorException : Java Exception
	 */
	private HashMap<String, List<String>> getRolesByType(List<String> roleList)
            throws ConnectorException {

		if(logger.isDebugEnabled())

            logger.debug("MSAzureSQLDatabaseConnectorService@getRolesByType Enter in getRolesByType: " + roleList);

		HashMap rolesMap = new HashMap();
		List serverList = new ArrayList();
		List databaseList = new ArrayList();

		for (String role : roleList) {
			Map delimitedMap = splitDelimitedString(role);
			String roleName = (String) delimitedMap.get("name");
			String serverOrDatabaseName = (String) delimitedMap.get("serverOrDatabaseName");

			// The split depends on the database part. An empty part, or one equal to serverName,
			// marks a server role.
			if (Util.isNullOrEmpty(serverOrDatabaseName) || serverOrDatabaseName.equals(serverName)) {
                /**
                 * Server Role here contains plain role name
                 */
                serverList.add(roleName);
            } else {
                /**
                 * Database Role
                 */
                databaseList.add(role);
            }
		}

		// Both keys are always present, possibly with empty lists, so callers can test each one
		// without a null check.
		rolesMap.put("server_roles", serverList);
		rolesMap.put("database_roles", databaseList);

		return rolesMap;
	}

	/**
	 * Adds member to Server based roles.
	 * @param loginName : member who needs to be added to server based roles.
	 * @param serverRoleList : server roles to which member needs to be added.
	 * @throws ConnectorException : Java Exception
	 */
	private void addServerRoles(String loginName, List<String> serverRoleList)
            throws ConnectorException {

		for (String roleName : serverRoleList) {
			String addRoleQuery = "";
			// A failure is caught per role, so the remaining roles are still attempted.
			try {
				addRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterServerRoleQuery(roleName, "ADD MEMBER", loginName);

				if (logger.isDebugEnabled())
					logger.debug("MSAzureSQLDatabaseConnectorService@addServerRoles Query to add server role to login user is " + addRoleQuery);

				// arg identifies the pair as "[ login - role ]" for executeRequest.
				StringBuilder arg = new StringBuilder("[ ").append(loginName).append(" - ")
						.append(roleName).append(" ]");
				executeRequest(addRoleQuery, arg);

			} catch (Exception e) {
				if (logger.isErrorEnabled())
					logger.error("MSAzureSQLDatabaseConnectorService@addServerRoles Exception occurred while adding member " + loginName + " to server role: " + roleName + " Reason: "+ e.getMessage());

				String errorMessage = "Unable to provision server role - " + roleName + " to the member "
						+ loginName + " .Reason: " + e.getMessage();

				// The failure is recorded against the role through setAttributeLevelErrors instead
				// of being thrown. This method never reports a query failure through an exception.
				setAttributeLevelErrors(roleName, errorMessage);
			}

		}
	}

	void setAttributeLevelErrors(String attrReqKey, String errorMessage) {
		ProvisioningResult presult;
		ProvisioningPlan.AttributeRequest req = planReqValueMapping.get(attrReqKey);
		if (null != req) {
			if (null == req.getResult()) {
				presult = new ProvisioningResult();
				presult.setStatus(ProvisioningResult.STATUS_FAILED);
				presult.addError(errorMessage);
				req.setResult(presult);
			} else
				req.getResult().addError(errorMessage);
		}
	}

	void executeRequest(String query, StringBuilder arg) throws Exception {
		PreparedStatement statement = null;
		try {
			statement = getStatement(_connection, query);
			processExecuteQueryStmt(statement, query, false, arg.toString());
		} catch (Exception e) {
			throw e;
		} finally {
			JDBCUtil.closeStatement(statement);
		}

	}

	private void removeServerRoles(String loginName, List<String> serverRoleList) throws ConnectorException {
		// Remove requested server roles
		for (String roleName : serverRoleList) {
			String removeRoleQuery = "";

			try {
				removeRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterServerRoleQuery(roleName, "DROP MEMBER",
						loginName);
				if (logger.isDebugEnabled()) {
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@removeServerRoles Query to remove server role from login user is  "
									+ removeRoleQuery);
				}
				// Execute remove server role statement
				StringBuilder arg = new StringBuilder();
				arg.append("[ ").append(loginName).append(" - ").append(roleName).append(" ]");
				executeRequest(removeRoleQuery, arg);

			} catch (Exception e) {

				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseConnectorService@removeServerRoles Exception occurred while removing server role: "
									+ roleName + " Reason: " + e.getMessage());
				}
				String errorMessage = "Unable to provision server role- " + roleName + " Reason: " + e.getMessage();
				setAttributeLevelErrors(roleName, errorMessage);
			}
		}
	}

	private void addDatabaseRoles(String loginName, List<String> databaseRoleList) throws ConnectorException {

		PreparedStatement statement = null;
		String databaseUser = "";
		Map lToUMap = new HashMap();
		for (String roleName : databaseRoleList) {
			String addRoleQuery = "";
			Map delimitedMap = splitDelimitedString(roleName);
			String dbroleName = (String) delimitedMap.get("name");
			String databaseName = (String) delimitedMap.get("serverOrDatabaseName");
			if (Util.isNotNullOrEmpty(databaseName)) {
				if (isIncludedDatabase(databaseName)) {
					StringBuilder arg = new StringBuilder();
					try {
						arg.append("[ ").append(dbroleName).append(" - ");

						// Check if database user is already associated with the login
						String dbUser = getMappedDBUserName(loginName, databaseName, lToUMap);

						// If database user does not exist for login account than create database user
						if (dbUser != null) {
							databaseUser = dbUser;
							arg.append(databaseUser);
						} else {
							List dbUserList = new ArrayList<>();
							dbUserList.add(loginName + "@" + databaseName);
							processCreateDBUserRequest(loginName, dbUserList);
							databaseUser = loginName;
							List nameList = (List) lToUMap.getOrDefault(loginName, new ArrayList<String>());
							nameList.add(databaseUser + "@" + databaseName);
							lToUMap.put(loginName, nameList);
							arg.append(databaseUser);

						}
						arg.append(" ]");
						// Query to add database role to the database user
						addRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterDatabaseRoleQuery(dbroleName,
								"ADD MEMBER", databaseUser);
						if (logger.isDebugEnabled()) {
							logger.debug(
									"MSAzureSQLDatabaseConnectorService@addDatabaseRoles Query to add database role to login user is "
											+ addRoleQuery.toString());
						}

						// Add database role to database user
						statement = createStatement(_connection, databaseName, addRoleQuery);
						processExecuteQueryStmt(statement, addRoleQuery, false, arg.toString());

					} catch (Exception e) {

						if (logger.isErrorEnabled()) {
							logger.error(
									"MSAzureSQLDatabaseConnectorService@addDatabaseRoles Exception occurred while assigning database role: "
											+ roleName + " to user " + databaseUser + ". Reason: " + e.getMessage());
						}
						String errorMessage = "Unable to provision database role- " + roleName + " Reason: "
								+ e.getMessage();
						setAttributeLevelErrors(roleName, errorMessage);
					} finally {
						JDBCUtil.closeStatement(statement);
						closeDBConnection(__connection);
					}

				}
			}
		}
	}

	private String getMappedDBUserName(String loginName, String databaseName, Map<String, List<String>> lToUMap)
			throws ConnectorException {
		String dbUser = null;
		boolean foundMapping = false;
		if (!Util.isEmpty(lToUMap) && lToUMap.containsKey(loginName)) {
			List nameList = lToUMap.get(loginName);
			for (Iterator iterator = nameList.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				if (name.substring(name.lastIndexOf("@") + 1).equals(databaseName)) {
					dbUser = name.substring(0, name.lastIndexOf("@"));
					foundMapping = true;
					break;
				}
			}
		}
		if (!foundMapping) {
			dbUser = getDBUserName(loginName, databaseName);
			if (dbUser != null) {

				List nameList = lToUMap.getOrDefault(loginName, new ArrayList<String>());
				nameList.add(dbUser + "@" + databaseName);
				lToUMap.put(loginName, nameList);
			}
		}

		return dbUser;
	}

	private void removeDatabaseRoles(String loginName, List<String> databaseRoleList,
			ProvisioningPlan.AccountRequest accountReq) throws ConnectorException {

		PreparedStatement statement = null;
		String databaseUser = "";
		for (String roleName : databaseRoleList) {
			String dropRoleQuery = "";
			Map delimitedMap = splitDelimitedString(roleName);
			String dbroleName = (String) delimitedMap.get("name");
			String databaseName = (String) delimitedMap.get("serverOrDatabaseName");
			if (databaseName != null && isIncludedDatabase(databaseName)) {
				try {
					// Check if database user is associated with the login
					String arg = "[ " + dbroleName + " - ";
					String dbUser = getDBUserName(loginName, databaseName);
					if (Util.isNotNullOrEmpty(dbUser)) {
						databaseUser = dbUser;
						arg = arg + databaseUser + " ]";
					} else {
						throw new ConnectorException("Database user does not exists for role provisioning.");
					}

					// Query to remove database role from database user
					dropRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterDatabaseRoleQuery(dbroleName,
							"DROP MEMBER", databaseUser);
					if (logger.isDebugEnabled()) {
						logger.debug(
								"MSAzureSQLDatabaseConnectorService@removeDatabaseRoles Query to remove database role from login user is: "
										+ dropRoleQuery);
					}

					// Delete database role from database user
					statement = createStatement(_connection, databaseName, dropRoleQuery);
					processExecuteQueryStmt(statement, dropRoleQuery, false, arg);
					logger.warn(
							"MSAzureSQLDatabaseConnectorService@removeDatabaseRoles deleteDatabaseUserUponRoleRevocation = "
									+ deleteDatabaseUserUponRoleRevocation);
					if (deleteDatabaseUserUponRoleRevocation) {
						deleteDatabaseUserUponRoleRevocation(accountReq, databaseUser, roleName);
					}
				} catch (Exception e) {

					if (logger.isErrorEnabled()) {
						logger.error(
								"MSAzureSQLDatabaseConnectorService@removeDatabaseRoles Exception occurred while removing database role: "
										+ roleName + " from user " + databaseUser + ". Reason: " + e.getMessage());
					}
					String errorMessage = "Unable to provision remove database role " + roleName + " Reason: "
							+ e.getMessage();
					setAttributeLevelErrors(roleName, errorMessage);
				} finally {
					JDBCUtil.closeStatement(statement);
					closeDBConnection(__connection);
				}
			}
		}
	}

	private String getDBUserName(String loginName, String databaseName) throws ConnectorException {
		String dbuserName = null;
		ResultSet dbPrincipalsResult = null;
		PreparedStatement statement = null;
		Object sidOfLoginAccount = getQueryForPrincipalSIDFromMaster(loginName);
		if (null == sidOfLoginAccount) {
			return dbuserName;// TODO we can also return error that login account does not exist
		}
		String sql = MSAzureSQLDatabaseQueryUtil.queryToFetchDatabasePrincipals();
		try {
			statement = createStatement(_connection, databaseName, sql);
			statement.setObject(1, sidOfLoginAccount);
			StringBuilder arg = new StringBuilder();
			arg.append("[ ").append(loginName).append(" ]");
			dbPrincipalsResult = processExecuteQueryStmt(statement, "FETCH_DB_USER_NAME", false, arg.toString());
			while (dbPrincipalsResult.next()) {
				dbuserName = dbPrincipalsResult.getString("name");
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"MSAzureSQLDatabaseConnectorService@getDBUserName Exception occurred while getting database user against login: "
								+ loginName + ", Exception -> " + e.getMessage());
			}
			throw new ConnectorException(e);
		} finally {
			closeDBConnection(__connection);
			JDBCUtil.closeStatement(statement);
		}
		return dbuserName;
	}

	private Object getQueryForPrincipalSIDFromMaster(String loginName) throws ConnectorException {
		ResultSet result = null;
		PreparedStatement statement = null;
		Object sidOfPrincipalLogin = null;
		String queryForPrincipleSID = MSAzureSQLDatabaseQueryUtil.getQueryForPrincipalSID(loginName);
		try {
			statement = createStatement(_connection, "master", queryForPrincipleSID);
			StringBuilder arg = new StringBuilder();
			arg.append("[ ").append(loginName).append(" ]");
			result = processExecuteQueryStmt(statement, queryForPrincipleSID, false, arg.toString());
			if (result.next()) {
				sidOfPrincipalLogin = result.getObject("sid");
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"MSAzureSQLDatabaseConnectorService@getQueryForPrincipalSIDFromMaster Exception occurred while getting SID of login account: "
								+ e.getMessage());
			}
			throw new ConnectorException(e);
		} finally {
			closeDBConnection(__connection);
			JDBCUtil.closeStatement(statement);
		}
		return sidOfPrincipalLogin;
	}

	private Map<String, List<String>> getRolesByOperation(ProvisioningPlan.AccountRequest accountRequests)
			throws ConnectorException {
		Map rolesMapByOperation = new HashMap();
		List attributeRequests = accountRequests.getAttributeRequests();
		if (null != attributeRequests) {
			List roleAddList = new ArrayList();
			List roleRemoveList = new ArrayList();
			Iterator itratr = attributeRequests.iterator();
			while (itratr.hasNext()) {
				ProvisioningPlan.AttributeRequest atrReq = (ProvisioningPlan.AttributeRequest) itratr.next();
				if (!atrReq.getName().equals("roles"))
					continue;
				Object val = atrReq.getValue();
				ProvisioningPlan.Operation op = atrReq.getOp();
				if (op != null)
					switch (op) {
					case Add:
						List tempList = Util.otol(val);
						if (!Util.isEmpty(tempList)) {
							String role;
							for (Iterator itr = tempList.iterator(); itr.hasNext(); planReqValueMapping.put(role,
									atrReq))
								role = (String) itr.next();
							roleAddList.addAll(tempList);
						}
						break;

					case Remove:
						tempList = Util.otol(val);
						if (!Util.isEmpty(tempList)) {
							for (Iterator itr1 = tempList.iterator(); itr1.hasNext(); planReqValueMapping
									.put((String) itr1.next(), atrReq))
								;
							roleRemoveList.addAll(tempList);
						}
						break;

					case Set:
						break;

					default:
						throw new ConnectorException("Unknown operation.");
					}
			}
			rolesMapByOperation.put("roleAddList", roleAddList);
			rolesMapByOperation.put("roleRemoveList", roleRemoveList);
		}
		return rolesMapByOperation;
	}

	@Untraced
	private void handleCreateLoginRequest(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException {
		// Fetch SQL queries for create login
        String createLoginSql = getCreateLoginQuery(accountRequests);
		executeDDLQuery(createLoginSql);
	}

	private String getCreateLoginQuery(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException {
		String loginName = null;
		String password = null;
		String type_desc = null;
		String identity = accountRequests.getNativeIdentity();
		if (Util.isNotNullOrEmpty(identity)) {
			loginName = identity;
		} else {
			throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_login_invalid_identity",
					new Object[] { identity }).getLocalizedMessage());
		}
		ProvisioningPlan.AttributeRequest type_desc_attr = accountRequests.getAttributeRequest("type_desc");
		if (null != type_desc_attr)
			type_desc = Util.otos(type_desc_attr.getValue());
		else
			throw new ConnectorException(
					new Message("con_MSAzureSQLDatabase_create_user_without_type", new Object[0]).getLocalizedMessage());

		String createLoginSql = null;
		StringBuilder sqlBuilder = null;
		if (!Util.isNotNullOrEmpty(type_desc) || !type_desc.equals("SQL_LOGIN"))
			throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_user_with_invalid_type",
					new Object[0]).getLocalizedMessage());
		ProvisioningPlan.AttributeRequest passwordAttr = accountRequests.getAttributeRequest("password");
		if (null != passwordAttr)
			password = Util.otos(passwordAttr.getValue());
		if (Util.isNotNullOrEmpty(loginName) && Util.isNotNullOrEmpty(password)) {
			sqlBuilder = new StringBuilder(MSAzureSQLDatabaseQueryUtil.getCreateLoginQuery(loginName));
			StringBuilder maskQuery = new StringBuilder(MSAzureSQLDatabaseQueryUtil.getCreateLoginQuery(loginName));
			sqlBuilder.append(Util.quoteSQLPassword(password));
			maskQuery.append(Util.quoteSQLPassword("********"));
			sqlBuilder.append("'");
			maskQuery.append("'");
			createLoginSql = sqlBuilder.toString();
			setMaskedSQL(maskQuery.toString());
		} else {
			throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_user_with_empty_name", new Object[0])
					.getLocalizedMessage());
		}
		return createLoginSql;
	}


	/**
	 * Executes the DDL query on the default _connection.
	 *
	 * @param ddlSql DDL query
	 * @return true if the query executed successfully
	 * @throws ConnectorException
	 *             if the connector encountered any error
	 */
	private boolean executeDDLQuery(String ddlSql) throws ConnectorException {
		PreparedStatement statement = null;
		boolean status = true;
		try {
			if (Util.isNotNullOrEmpty(ddlSql)) {
				statement = getStatement(_connection, ddlSql);
				processExecuteQueryStmt(statement, ddlSql, false, "[NO ARGUMENT]");
			} else {
				throw new ConnectorException("MSAzureSQLDatabaseConnectorService@executeDDLQuery SQL query is null.");
			}
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@executeDDLQuery Exception while executing DDL SQL ", e);
			}
			status = false;
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
		}

		return status;
	}

	/**
	 * Executes the DDL query on the passed connection and closes that connection afterwards.
	 *
	 * @param ddlSql DDL query
	 * @param _connection Connection
	 * @return true if the query executed successfully
	 * @throws ConnectorException
	 *             if the connector encountered any error
	 */
	private boolean executeDDLQueryOnConnection(String ddlSql, Connection _connection) throws ConnectorException {
		PreparedStatement statement = null;
		boolean status = true;
		try {
			if (Util.isNotNullOrEmpty(ddlSql)) {
				statement = getStatement(_connection, ddlSql);
				processExecuteQueryStmt(statement, ddlSql, false, "[NO ARGUMENT]");
			} else {
				throw new ConnectorException("MSAzureSQLDatabaseConnectorService@executeDDLQueryOnConnection SQL query is null.");
			}
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@executeDDLQueryOnConnection Exception while executing DDL SQL ", e);
			}
			status = false;
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			closeDBConnection(_connection);
		}
		return status;
	}

	/**
	 * The method to handle create database user request.
	 * 
	 * @param accountRequests
	 *            AccountRequest instance which contains attributes to be set.
	 * @throws ConnectorException
	 *             If method is not able to get database username..
	 * @throws SQLException
	 *             If method encounter any error while executing the query.
	 */
	private void handleCreateDBusersRequest(final ProvisioningPlan.AccountRequest accountRequests)
			throws ConnectorException, SQLException {
		final List<String> dbUsersList = getDBUsersList(accountRequests);
		final String loginName = accountRequests.getNativeIdentity();
		processCreateDBUserRequest(loginName, dbUsersList);
	}

	/**
	 * Process create DB user request.
	 * 
	 * @param dbUsersList
	 *            An instance of String which contains database users whose membership should be resolved.
	 * @param loginName
	 *            Database User Name
	 * @throws ConnectorException
	 *             If method is not able to get database username
	 * @throws SQLException
	 *             If method encounter any error while executing the query
	 */
	private void processCreateDBUserRequest(final String loginName, final List<String> dbUsersList)
			throws ConnectorException, SQLException {
		PreparedStatement statement = null;
		for (final String dbUser : dbUsersList) {
			try {
				final Map<String, String> dbUserAttrMap = splitDelimitedString(dbUser);
				final String dbuserName = dbUserAttrMap.get("name");
				final String databaseName = dbUserAttrMap.get("serverOrDatabaseName");
				if (Util.isNotNullOrEmpty(databaseName)) {
					if (accessibleDBList.contains(databaseName)) {
						// Get sql query to create DBUser in a particular database
						final String createDBUserSql = MSAzureSQLDatabaseQueryUtil.getCreateDBUserQuery(dbuserName,
								loginName);
						setMaskedSQL(createDBUserSql);

						if (isConnectionValidToDatabase(_connection, databaseName)) {
							// Execute create DBUser query using default connection
							executeDDLQuery(createDBUserSql);
						} else {
							// Close the connection to current database
							closeDBConnection(__connection);
							// Get the connection to the target database
							__connection = getConnectionToDatabase(databaseName);

							// Execute create DBUser query
							executeDDLQueryOnConnection(createDBUserSql, __connection);
						}
					} else {
						throw new ConnectorException("Provide valid database name.");
					}
				} else {
					throw new ConnectorException("Provide valid database name.");
				}
			} catch (final Exception e) {
				throw new ConnectorException(new Message(
						"con_MSAzureSQLDatabase_create_dbuser_failure",
						dbUser, e).getLocalizedMessage());
			} finally {
				JDBCUtil.closeStatement(statement);
			}
		}
	}

	/**
	 * Get database users attribute from account request to resolve.
	 * 
	 * @param accountRequests
	 *            An instance of accountRequest to get the entitlement of type Database membership specified by provisioning plan.
	 * @return List<String> containing database user to be resolved.
	 * @throws ConnectorException
	 *             If method is not able to get attribute request specified for type DBUsers.
	 */
	private List<String> getDBUsersList(final ProvisioningPlan.AccountRequest accountRequests)
			throws ConnectorException {
		List<String> addroleList = new ArrayList<String>();
		final ProvisioningPlan.AttributeRequest dbUsersAttr = accountRequests
				.getAttributeRequest("DBUsers");
		if (null != dbUsersAttr) {
			addroleList = Util.otol(dbUsersAttr.getValue());
		}
		return addroleList;
	}

	/**
	 * Splits the delimited string into name and server or database name.
	 *
	 * @param delimitedString
	 *            delimited string
	 * @return name and server or database name
	 * @throws ConnectorException
	 *             if the delimited string is empty
	 */
	public Map<String, String> splitDelimitedString(String delimitedString) throws ConnectorException {
		Map<String, String> delimitedMap = new HashMap<String, String>();
		if (Util.isNothing(delimitedString) || !delimitedString.contains("@")) {
			if (Util.isNothing(delimitedString)) {
				throw new ConnectorException(new Message(
						"con_MSAzureSQLDatabase_create_user_without_delimiter",
						delimitedString).getLocalizedMessage());
			} else {
				delimitedMap.put("name", delimitedString);
				return delimitedMap;
			}
		} else {
			return getDelimitedmap(delimitedString);
		}
	}

	/**
	 * Splits and returns map containing the user account value and corresponding database or server name.
	 *
	 * @param delimitedString
	 *            native identity
	 * @return Map<String, String> user account value and corresponding database or server name
	 */
	private Map<String, String> getDelimitedmap(String delimitedString) {
		Map<String, String> delimitedMap;
		delimitedMap = new HashMap<String, String>();
		final int index = delimitedString.lastIndexOf("@");
		final String name = delimitedString.substring(0, index);
		final String serverOrDatabaseName = delimitedString.substring(index + 1, delimitedString.length());
		delimitedMap.put("name", name);
		delimitedMap.put("serverOrDatabaseName", serverOrDatabaseName);
		return delimitedMap;
	}

	/**
	 * Method enables user.
	 * 
	 * @param user
	 *            - Name of user whose account is to be enabled.
	 * @throws ConnectorException
	 *             If connector is unable to enable database user
	 * @throws SQLException
	 *             If method encounter any error while executing the query.
	 */
	private void enableAccount(final String user) throws ConnectorException, SQLException {

		final String enableQuery = MSAzureSQLDatabaseQueryUtil.getAccountEnablementSQL(user);
		if (logger.isDebugEnabled()) {
			logger.debug("MSAzureSQLDatabase@enableAccount The query to enable an account is : " + enableQuery);
		}
		setMaskedSQL(enableQuery);

		if (isConnectionValidToDatabase(_connection, "master")) {
			executeDDLQuery(enableQuery);
		} else {
			// Close the connection to current database
			closeDBConnection(__connection);
			// Get the connection to the target database
			__connection = getConnectionToDatabase("master");

			// Execute enable account query
			executeDDLQueryOnConnection(enableQuery, __connection);
		}
	}

	/**
	 * Method disables user.
	 *
	 * @param user - Name of user whose account is to be disabled.
	 * @throws ConnectorException if connector is unable to disable database user
	 * @throws SQLException       error while executing query on connection
	 */
	private void disableAccount(final String user) throws ConnectorException, SQLException {

		final String disableQuery = MSAzureSQLDatabaseQueryUtil.getAccountDisablingSQL(user);
		if (logger.isDebugEnabled()) {
			logger.debug("MSAzureSQLDatabaseConnectorService@disableAccount The query to disable an account is : " + disableQuery);
		}
		setMaskedSQL(disableQuery.toString());

		if (isConnectionValidToDatabase(_connection, "master")) {
			executeDDLQuery(disableQuery.toString());
		} else {
			// Close the connection to current database
			closeDBConnection(__connection);
			// Get the connection to the target database
			__connection = getConnectionToDatabase("master");

			// Execute disable account query
			executeDDLQueryOnConnection(disableQuery, __connection);
		}
	}

	/**
	 * Method resolves group permission request.
	 * 
	 * @param objectReq
	 *            - Object request having permission request.
	 * @throws ConnectorException
	 *             If connector is unable to resolve permission request
	 */
	private void handleModifyGroupPermissions(final ProvisioningPlan.ObjectRequest objectReq) throws ConnectorException {
		String right;
		PreparedStatement statement = null;
		ResultSet result = null;
		PreparedStatement permStatement = null;
		ResultSet roleResult = null;
		String role = "";
		final List<ProvisioningPlan.PermissionRequest> permissionReqs = objectReq.getPermissionRequests();
		String query = "";
		for (ProvisioningPlan.PermissionRequest permissionReq : Util.iterate(permissionReqs)) {
			String target = permissionReq.getTarget();
			right = permissionReq.getRights();

			final Map<String, String> delimitedMap = splitDelimitedString(objectReq.getNativeIdentity());
			final String datatabseName = delimitedMap.get("serverOrDatabaseName");

			// Permission assignment is not supported.
			if (permissionReq.getOp().equals(ProvisioningPlan.Operation.Add)) {
				throw new InvalidRequestException(new Message(
						"msazuresqldatabase_permission_assignment_error").getLocalizedMessage());
			}
			try {
				// Cannot grant, deny or revoke permissions to or from special roles.
				if (target.contains("SERVER")) {
					if (logger.isErrorEnabled()) {
						logger.error(
								"MSAzureSQLDatabaseConnectorService@handleModifyGroupPermissions Cannot grant, deny or revoke permissions to or from special roles.");
					}
					throw new InvalidRequestException(new Message(
							"msazuresqldatabase_server_permission_revoke_error").getLocalizedMessage());
				} else if (!Util.isNotNullOrEmpty(datatabseName)
						|| !accessibleDBList.contains(datatabseName)) {
					throw new InvalidRequestException(new Message(
							"msazuresqldatabase_invalid_target_db_permission_error")
									.getLocalizedMessage());
				} else {
					final String roleName = delimitedMap.get("name");
					query = "select dp.name as DBFixedRole from sys.database_principals dp where is_fixed_role = 1";
					permStatement = createStatement(_connection, datatabseName, query);
					roleResult = processExecuteQueryStmt(permStatement, query, false, "[NO ARGUMENT]");
					while (roleResult.next()) {
						role = roleResult.getString("DBFixedRole");
						if (role.equals(roleName)) {
							if (logger.isErrorEnabled()) {
								logger.error(
										"MSAzureSQLDatabaseConnectorService@handleModifyGroupPermissions Cannot grant, deny or revoke permissions to or from special or fixed database roles.");
							}
							throw new InvalidRequestException(new Message(
									"msazuresqldatabase_server_permission_revoke_error")
											.getLocalizedMessage());
						}
					}
					if (datatabseName.equals("master")
							&& MSAzureSQLDatabaseConstants.SPECIAL_ROLES_IN_MASTER.contains(roleName)) {
						if (logger.isErrorEnabled()) {
							logger.error(
									"MSAzureSQLDatabaseConnectorService@handleModifyGroupPermissions Cannot grant, deny or revoke permissions to or from special or fixed database roles.");
						}
						throw new InvalidRequestException(new Message(
								"msazuresqldatabase_server_permission_revoke_error")
										.getLocalizedMessage());
					}

					final String revokeQuery = MSAzureSQLDatabaseQueryUtil.getRevokePermissionQuery(target,
							right.trim(), roleName);
					if (logger.isDebugEnabled()) {
						logger.debug("MSAzureSQLDatabaseConnectorService"
								+ "@handleModifyGroupPermissions Query for revoking Group permissions : "
								+ revokeQuery);
					}
					if (isConnectionValidToDatabase(_connection, datatabseName)) {
						executeDDLQueryOnConnection(revokeQuery, _connection);
					} else {
						// Close the connection to current database
						closeDBConnection(__connection);
						// Get the connection to the target database
						__connection = getConnectionToDatabase(datatabseName);
						executeDDLQueryOnConnection(revokeQuery, __connection);
					}

					logger.warn("MSAzureSQLDatabaseConnectorService"
							+ "@handleModifyGroupPermissions Permission " + right + " on " + target
							+ " revoked successfully from role " + roleName);
				}
			} catch (ConnectorException pex) {
				throw pex;
			} catch (Exception ex) {
				throw new ConnectorException(ex, ex.getMessage());
			} finally {
				JDBCUtil.closeStatement(permStatement);
				JDBCUtil.closeResult(roleResult);
				JDBCUtil.closeStatement(statement);
				JDBCUtil.closeResult(result);
				closeDBConnection(__connection);
			}
		}
	}

	/**
	 * Method resolves account permission request.
	 * 
	 * @param permsRequest
	 *            permission request to resolve.
	 * @param nativeId
	 *            - Name of user whose permissions are to be revoked.
	 * @throws ConnectorException
	 *             If connector is unable to resolve permission request.
	 * @throws GeneralException
	 *             If the request cannot be processed.
	 * @throws SQLException
	 *             If a database error occurs.
	 */
	private void modifyAccountPermissions(final ProvisioningPlan.PermissionRequest permsRequest, final String nativeId)
			throws ConnectorException, GeneralException, SQLException {
		String target;
		String nativeIdentity;
		String nameOfServerOrDatabase;
		String queryRevokePermission = null;
		nativeIdentity = null;
		target = permsRequest.getTarget();

		String rights = permsRequest.getRights();

		// Permission assignment is not supported.
		if (permsRequest.getOp().equals(ProvisioningPlan.Operation.Add)) {
			throw new InvalidRequestException(new Message(
					"msazuresqldatabase_permission_assignment_error").getLocalizedMessage());
		} else {
			if (target.contains(":")) {
				nativeIdentity = target.substring(0, target.lastIndexOf(":"));
				Map<String, String> delimitedMap = splitDelimitedString(nativeIdentity);
				final String userName = delimitedMap.get("name");
				nameOfServerOrDatabase = delimitedMap.get("serverOrDatabaseName");
				logger.debug("MSAzureSQLDatabaseConnectorService"+"@modifyAccountPermissions target="+target+", rights=["+rights+"] for nativeIdentity="+nativeIdentity);
				if (Util.isNotNullOrEmpty(rights)) {
					final String[] rightTokens = rights.split(",");
					if (rightTokens.length > 1) {
						rights = rightTokens[0];
						for (int i = 1; i < rightTokens.length; i++) {
							if (Util.isNotNullOrEmpty(rightTokens[i]) && rightTokens[i].contains("GRANT")) {
								rights += ("," + rightTokens[i].replace("GRANT", "").trim());
                            } else {
								throw new InvalidRequestException(new Message(
										"msazuresqldatabase_invalid_rights_permission_error").getLocalizedMessage());
                            }
                        }
						logger.debug("MSAzureSQLDatabaseConnectorService"+"@modifyAccountPermissions modified rights=["+rights+"] for nativeIdentity="+nativeIdentity);
                    }
                }

				queryRevokePermission = MSAzureSQLDatabaseQueryUtil.getRevokePermissionQuery(target, rights, userName);
				if (logger.isDebugEnabled()) {
					logger.debug("MSAzureSQLDatabaseConnectorService" + "@modifyAccountPermissions Query to revoke account permission is: "
							+ queryRevokePermission);
				}
				try {
					if (!Util.isNothing(nameOfServerOrDatabase)) {
						// Server level permission.
						if (nameOfServerOrDatabase.equals(serverName)) {
							/* server level permissions are not revoked */
						}
						// Database level permission.
						else if (dbNameList.contains(nameOfServerOrDatabase)) {
							// Create _connection to master database
							closeDBConnection(this._connection);
							this._connection = getConnectionToDatabase("master");

							if (isConnectionValidToDatabase(_connection, nameOfServerOrDatabase)) {
								// Execute revoke database Permission query using this.connection
								executeDDLQuery(queryRevokePermission);
							} else {
								// Close the connection to current database
								closeDBConnection(__connection);
								// Get the connection to the target database
								__connection = getConnectionToDatabase(nameOfServerOrDatabase);

								// Execute revoke database Permission query
								executeDDLQueryOnConnection(queryRevokePermission, __connection);
							}
							logger.info("MSAzureSQLDatabaseConnectorService" + "@modifyAccountPermissions rights ["+rights+"] revoked successfully from nativeIdentity" + nativeIdentity);
						}
					}
				} catch (ConnectorException ce) {
					throw ce;
				} finally {
					closeDBConnection(__connection);
				}

			} else {
				throw new InvalidRequestException(new Message(
						"msazuresqldatabase_invalid_target_permission_error").getLocalizedMessage());
			}
		}
	}

	
	public void getServer(Connection connection) throws ConnectorException {
		// The server name is queried once per instance; later calls keep the stored value.
		if(Util.isEmpty(serverName)) {
			String server = null;
			String queryServerName = null;
			PreparedStatement stmtServerName = null;
			ResultSet result = null;

			try {
				queryServerName = MSAzureSQLDatabaseQueryUtil.getQueryForServerName();
				stmtServerName = getStatement(connection, queryServerName);
				result = processExecuteQueryStmt(stmtServerName, queryServerName, true, null);

				// If the query returns several rows the last one wins; if it returns none,
				// serverName stays empty and no error is raised.
				while (result.next()) {
					server = result.getString("SERVER".toLowerCase());
					if(!Util.isNotNullOrEmpty(server)) {
						throw new ConnectorException("Server name property not set properly. Please configure the property on server.");
					}
					if(logger.isDebugEnabled()) {
						logger.debug("MSAzureSQLDatabase@getServer @@Servername returned ==> " + server);
					}
					this.serverName = server;
				}
			} catch(Exception e) {
				if(logger.isDebugEnabled()) {
					logger.debug("MSAzureSQLDatabaseConnectorService@getServer Exception occured.", e);
				}
				// The ConnectorException thrown for an empty server name is also caught here and
				// wrapped again.
				throw new ConnectorException(e);
			} finally {
				try {
					if(null != stmtServerName) {
						stmtServerName.close();
						stmtServerName = null;
					}

					if (null != result) {
						result.close();
						result = null;
					}
				} catch(SQLException e) {
					// Close failures are only logged, so they never replace an exception thrown
					// from the try block.
					if(logger.isErrorEnabled()) {
						logger.error("MSAzureSQLDatabaseConnectorService@getServer Failure closing open cursors: "+e.getMessage(), e);
					}
				}
			}
		} else {
			logger.debug("MSAzureSQLDatabaseConnectorService@getServer serverName has already been fetched. serverName=" + this.serverName);
		}
	}
	
	private boolean isStatementValidToDatabase(PreparedStatement statement, String database) throws SQLException {
		// True only for an open statement whose connection's current catalog equals database;
		// database must not be null.
		return statement != null && !statement.isClosed() && statement.getConnection()!=null && database.equals(statement.getConnection().getCatalog());
	}

	private boolean isConnectionValidToDatabase(Connection conn,String database) throws SQLException {
		// The null and closed checks run first so getCatalog is only called on an open connection.
		return conn != null && !conn.isClosed() &&  conn.getCatalog().equals(database);
	}
	
	/**
	 * Fills the role members cache for the database and returns the roles of the principal from it.
	 * Server and database role caches are both indexed by database name.
	 * @param principalId
	 * @param connection
	 * @param roleType
	 * @param databaseName
	 * @return List for role members
	 * @throws ConnectorException
	 */
	private List<String> fetchMemberRolesOptimized(String principalId,
			Connection connection, String roleType, String databaseName) throws ConnectorException {

		ArrayList<String> roleList = new ArrayList<>();

		try {
			String debugKey = "["+nativeIdentity+"]";
			Instant start = Instant.now();

			fetchRoleMembersAndPrepareCache(connection, databaseName, "FETCH_SERVER_LEVEL_MEMBER_ROLES", debugKey, true, roleType);

			long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
			if(logger.isDebugEnabled())
				logger.debug("MSAzureSQLDatabaseConnectorService@fetchMemberRolesOptimized Filled Role Members cache for database " +databaseName + ", timeTakenForExecution="+timeTakenForExecution);

			// Reads only the cache filled above and runs no query of its own.
			getMemberRoles(principalId,databaseName,roleList,roleType);

		} catch(ConnectorException e) {
			if(logger.isErrorEnabled())
				logger.warn("MSAzureSQLDatabaseConnectorService@fetchMemberRolesOptimized Exception occurred in fetchMemberRolesOptimized method " + e);

			throw e;
		} catch(Exception e) {
			if(logger.isErrorEnabled())
				logger.warn("MSAzureSQLDatabaseConnectorService@fetchMemberRolesOptimized Exception occurred in fetchMemberRolesOptimized method " + e);

			throw new ConnectorException(e);
		}
		return roleList;
	}

	/**
	 * Only the exact strings "SERVER_ROLE" and "server_role" select the server cache; any other
	 * value, including null, reads the database cache. Role names are appended to the caller's
	 * roleList.
	 */
	private void getMemberRoles(String principalId, String databaseName, ArrayList<String> roleList, String roleType) {
		Map<String,List<RoleMembership>> memberRolesData = null;

		//Server roles and database roles are kept in separate caches
		if("SERVER_ROLE".equals(roleType) || "server_role".equals(roleType)) {
			if(!Util.isEmpty(this.serverMemberRoleCache))
				memberRolesData = this.serverMemberRoleCache.get(databaseName);
		} else {
			// DATABASE_ROLE
			if(!Util.isEmpty(this.databaseMemberRoleCache))
				memberRolesData = this.databaseMemberRoleCache.get(databaseName);
		}

		if(!Util.isEmpty(memberRolesData)) {
			List<RoleMembership> memberRoleList = memberRolesData.get(principalId);

			if(!Util.isEmpty(memberRoleList)) {
				for(RoleMembership roleData: memberRoleList) {
					roleList.add(roleData.getMemberPrincipalName());
				}
			}
			// The principal's entry is removed once read, even when its list is empty, so a second
			// lookup for the same principal in that database returns no roles.
			memberRolesData.remove(principalId);
		}
	}

	private List<String> fetchMemberRoles(String principalId,
			Connection connection, String roleType, String databaseName) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet results = null;
		String debugKey = "[";
		String sql = null;
		ArrayList<String> roleList = new ArrayList<String>();
		try {
			if("SERVER_ROLE".equals(roleType) || "server_role".equals(roleType)) {
				sql = MSAzureSQLDatabaseQueryUtil.getQueryForServerRoleMembers();
				// Server role membership is always queried from master, whatever databaseName is.
				statement = createStatement(connection,"master",sql);
			} else {
				sql = MSAzureSQLDatabaseQueryUtil.getQueryForDatabaseRoleMembers();
				statement = createStatement(connection,databaseName,sql);
			}

			if(logger.isDebugEnabled())
				logger.debug("MSAzureSQLDatabaseConnectorService@fetchMemberRoles FetchMemberRoles query is  " + sql);

			// Both member-role queries take the principal id as parameter 1.
			statement.setString(1, principalId);
			// With nativeIdentity "jdoe" the key becomes "[jdoe]".
			debugKey = debugKey + nativeIdentity;
			debugKey = debugKey + "]";
			results = processExecuteQueryStmt(statement,"FETCH_MEMBER_ROLES", true, debugKey);

			while(results.next()) {
				String MemberPrincipalName = results.getString("MemberPrincipalName");
				roleList.add(MemberPrincipalName);
			}
		} catch(ConnectorException e) {
			// ConnectorException is rethrown as is so it is not wrapped twice; other exceptions
			// are wrapped below.
			if(logger.isErrorEnabled())
				logger.error("MSAzureSQLDatabaseConnectorService@fetchMemberRoles Exception occurred in fetchMemberRoles method " + e);

			throw e;
		} catch(Exception e) {
			if(logger.isErrorEnabled())
				logger.error("MSAzureSQLDatabaseConnectorService@fetchMemberRoles Exception occurred while getting member serverRole " +e);

			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
			closeDBConnection(__connection);
		}
		return roleList;
	}


	/**
	 * Tells whether the login data cache is due for a refresh, which is the case
	 * each time the aggregated account count reaches a multiple of cacheRecordsLimit.
	 * @return true if the cache should be refreshed
	 */
	private boolean refreshLoginDataCache() {
		// cacheRecordsLimit must not be zero, since integer % by zero throws ArithmeticException.
		// With a limit of 500, counts 0, 500 and 1000 return true and 499 returns false.
		return (accAggCounter % cacheRecordsLimit == 0);
	}
    /**
     * Each field holds the static part of one join point: its kind, its signature and its source
     * position. The fields are static references, so they stay null until ajc$preClinit assigns
     * them. Anything that reads one before then gets null.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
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
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;
    private static JoinPoint.StaticPart ajc$tjp_98;
    private static JoinPoint.StaticPart ajc$tjp_99;
    private static JoinPoint.StaticPart ajc$tjp_100;
    private static JoinPoint.StaticPart ajc$tjp_101;
    private static JoinPoint.StaticPart ajc$tjp_102;
    private static JoinPoint.StaticPart ajc$tjp_103;
    private static JoinPoint.StaticPart ajc$tjp_104;
    private static JoinPoint.StaticPart ajc$tjp_105;
    private static JoinPoint.StaticPart ajc$tjp_106;
    private static JoinPoint.StaticPart ajc$tjp_107;
    private static JoinPoint.StaticPart ajc$tjp_108;
    private static JoinPoint.StaticPart ajc$tjp_109;
    private static JoinPoint.StaticPart ajc$tjp_110;
    private static JoinPoint.StaticPart ajc$tjp_111;
    private static JoinPoint.StaticPart ajc$tjp_112;
    private static JoinPoint.StaticPart ajc$tjp_113;
    private static JoinPoint.StaticPart ajc$tjp_114;
    private static JoinPoint.StaticPart ajc$tjp_115;
    private static JoinPoint.StaticPart ajc$tjp_116;
    private static JoinPoint.StaticPart ajc$tjp_117;
    private static JoinPoint.StaticPart ajc$tjp_118;
    private static JoinPoint.StaticPart ajc$tjp_119;
    private static JoinPoint.StaticPart ajc$tjp_120;
    private static JoinPoint.StaticPart ajc$tjp_121;
    private static JoinPoint.StaticPart ajc$tjp_122;
    private static JoinPoint.StaticPart ajc$tjp_123;
    private static JoinPoint.StaticPart ajc$tjp_124;
    private static JoinPoint.StaticPart ajc$tjp_125;
    private static JoinPoint.StaticPart ajc$tjp_126;
    private static JoinPoint.StaticPart ajc$tjp_127;
    private static JoinPoint.StaticPart ajc$tjp_128;
    private static JoinPoint.StaticPart ajc$tjp_129;
    private static JoinPoint.StaticPart ajc$tjp_130;
    private static JoinPoint.StaticPart ajc$tjp_131;
    private static JoinPoint.StaticPart ajc$tjp_132;
    private static JoinPoint.StaticPart ajc$tjp_133;
    private static JoinPoint.StaticPart ajc$tjp_134;
    private static JoinPoint.StaticPart ajc$tjp_135;
    private static JoinPoint.StaticPart ajc$tjp_136;
    private static JoinPoint.StaticPart ajc$tjp_137;
    private static JoinPoint.StaticPart ajc$tjp_138;
    private static JoinPoint.StaticPart ajc$tjp_139;
    private static JoinPoint.StaticPart ajc$tjp_140;
    private static JoinPoint.StaticPart ajc$tjp_141;
    private static JoinPoint.StaticPart ajc$tjp_142;
    private static JoinPoint.StaticPart ajc$tjp_143;
    private static JoinPoint.StaticPart ajc$tjp_144;
    private static JoinPoint.StaticPart ajc$tjp_145;
    private static JoinPoint.StaticPart ajc$tjp_146;
    private static JoinPoint.StaticPart ajc$tjp_147;
    private static JoinPoint.StaticPart ajc$tjp_148;

    // Builds the static join point descriptors used by the woven aspects.
    private static void ajc$preClinit() {
        // The file name and class given to this factory are attached to every descriptor it
        // builds, so they show up as the source file and declaring class of each join point. The
        // factory is local and is used only to fill the fields here.
        Factory factory = new Factory("MSAzureSQLDatabaseConnectorService.java",
                MSAzureSQLDatabaseConnectorService.class);
        // Constructor signature arguments, in order: modifiers as a hex string ("1" is public),
        // declaring type, parameter types, parameter names, declared exceptions. Here that means
        // one Application parameter named application and no declared exceptions. The trailing int
        // is the source position the join point reports.
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Application", "application", ""), 89);
        // Method signature arguments, in order: modifiers, name, declaring type, parameter types,
        // parameter names, exceptions and return type. Multi-valued entries are joined with ':'
        // and "" means none. Here "2" is private, there are no parameters, nothing is declared
        // thrown and the return type is void.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateStatsConfiguration",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                241);
        // Assignments follow the string order of the field suffixes (0, 1, 10, 100, 101, ...), not
        // numeric order. Search by the full suffix to find a given descriptor.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeIncludedExcludeLists",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "branobex.connector.ConnectorException", "void"), 419);
        // Nested types use their binary name with '$', as in ProvisioningPlan$AccountRequest. Two
        // declared exceptions are joined by ':' into one string.
        ajc$tjp_100 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleEnableAccountRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accntReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3549);
        ajc$tjp_101 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleDisableAccountRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accntReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3562);
        // Three declared exceptions are recorded in this order: ConnectorException, SQLException,
        // GeneralException. Only the text is recorded, so order here has no effect on how the
        // method throws.
        ajc$tjp_102 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleModifyAccountPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException:branobex.tools.GeneralException", "void"),
                3595);
        // Parameter types and names pair up by position: AccountRequest/accountReq,
        // String/dbUserName, String/removedRoleIdentity. Both lists must keep the same count and
        // order, or the reported names attach to the wrong types.
        ajc$tjp_103 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteDatabaseUserUponRoleRevocation",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest:java.lang.String:java.lang.String",
                "accountReq:dbUserName:removedRoleIdentity",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3640);
        // A boolean return with no declared exceptions. An empty exception string means nothing is
        // declared, not that nothing can be thrown at run time.
        ajc$tjp_104 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "canDatabaseUserBeDeleted",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ResourceObject", "dbUserRO", "", "boolean"), 3699);
        ajc$tjp_105 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAccountDeleteRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequest",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3714);
        ajc$tjp_106 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteDatabaseUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "databaseName:dbUserName",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3776);
        ajc$tjp_107 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteLoginUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "serverLoginName", "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3807);
        // The parameter types are the concrete HashSet and List as declared, so the recorded
        // signature says HashSet rather than Set for excludedDBUsersList.
        ajc$tjp_108 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersForLogin",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.HashSet:java.util.List",
                "loginName:excludedDBUsersList:usersTobeDeletedList",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3837);
        ajc$tjp_109 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAccountCreateRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3866);
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDatabaseList",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "attributeName", "", "java.util.List"), 435);
        ajc$tjp_110 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupAssignments",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3878);
        // The declared Map parameter is recorded without type arguments. Generic information never
        // appears in these signature strings.
        ajc$tjp_111 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map", "loginName:rolesMapByOperation",
                "branobex.connector.ConnectorException", "void"), 3892);
        ajc$tjp_112 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map:branobex.object.ProvisioningPlan$AccountRequest",
                "loginName:rolesMapByOperation:accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3912);
        // The recorded return type is the concrete java.util.HashMap, which differs from the
        // java.util.Map recorded for getRolesByOperation.
        ajc$tjp_113 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRolesByType",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.List",
                "roleList", "branobex.connector.ConnectorException", "java.util.HashMap"), 3935);
        ajc$tjp_114 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addServerRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:serverRoleList", "branobex.connector.ConnectorException",
                "void"), 3967);
        // Modifier "0" means no access keyword, so this method has package access. That differs
        // from the "2" (private) used by most methods here.
        ajc$tjp_115 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "setAttributeLevelErrors",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "attrReqKey:errorMessage", "", "void"), 3994);
        // executeRequest is recorded as declaring the broad java.lang.Exception. Its StringBuilder
        // parameter is named arg.
        ajc$tjp_116 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "executeRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.StringBuilder", "query:arg", "java.lang.Exception", "void"), 4015);
        ajc$tjp_117 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeServerRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:serverRoleList", "branobex.connector.ConnectorException",
                "void"), 4035);
        ajc$tjp_118 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addDatabaseRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:databaseRoleList",
                "branobex.connector.ConnectorException", "void"), 4065);
        // The Map parameter is recorded under the name lToUMap as it stands. The method returns
        // String and declares only ConnectorException.
        ajc$tjp_119 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getMappedDBUserName",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map", "loginName:databaseName:lToUMap",
                "branobex.connector.ConnectorException", "java.lang.String"), 4114);
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAggregationConfigParameters",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                443);
        ajc$tjp_120 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeDatabaseRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List:branobex.object.ProvisioningPlan$AccountRequest",
                "loginName:databaseRoleList:accountReq", "branobex.connector.ConnectorException", "void"), 4147);
        ajc$tjp_121 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUserName",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "loginName:databaseName", "branobex.connector.ConnectorException",
                "java.lang.String"), 4197);
        // The recorded return type is java.lang.Object, not a more specific type.
        ajc$tjp_122 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getQueryForPrincipalSIDFromMaster",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "loginName", "branobex.connector.ConnectorException", "java.lang.Object"), 4233);
        ajc$tjp_123 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRolesByOperation",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException", "java.util.Map"), 4262);
        // The parameter name accountRequests is plural, but the type is a single AccountRequest.
        // The recorded names follow the declaration exactly.
        ajc$tjp_124 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getCreateLoginQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException", "java.lang.String"), 4326);
        ajc$tjp_125 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeDDLQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "ddlSql", "branobex.connector.ConnectorException", "boolean"), 4370);
        // The Connection parameter is recorded under the name _connection, including the leading
        // underscore.
        ajc$tjp_126 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeDDLQueryOnConnection",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection", "ddlSql:_connection", "branobex.connector.ConnectorException",
                "boolean"), 4398);
        ajc$tjp_127 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleCreateDBusersRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4429);
        ajc$tjp_128 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processCreateDBUserRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:dbUsersList",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4442);
        ajc$tjp_129 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersList",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException", "java.util.List"), 4478);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "iterateObjects",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 450);
        // Modifier "1" marks splitDelimitedString as public, while its neighbour getDelimitedmap
        // is private ("2") and declares no exceptions.
        ajc$tjp_130 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "splitDelimitedString",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "delimitedString", "branobex.connector.ConnectorException", "java.util.Map"), 4497);
        ajc$tjp_131 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDelimitedmap",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "delimitedString", "", "java.util.Map"), 4517);
        ajc$tjp_132 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "enableAccount",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "user", "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4534);
        ajc$tjp_133 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "disableAccount",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "user", "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4556);
        ajc$tjp_134 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleModifyGroupPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "objectReq",
                "branobex.connector.ConnectorException", "void"), 4577);
        ajc$tjp_135 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "modifyAccountPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$PermissionRequest:java.lang.String", "permsRequest:nativeId",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException:java.sql.SQLException", "void"),
                4659);
        // getServer is public and is recorded with a void return type.
        ajc$tjp_136 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getServer",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "connection", "branobex.connector.ConnectorException", "void"), 4714);
        // These two validity checks differ only in their first parameter type, PreparedStatement
        // versus Connection. Both declare SQLException and return boolean.
        ajc$tjp_137 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isStatementValidToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String", "statement:database", "java.sql.SQLException", "boolean"),
                4766);
        ajc$tjp_138 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isConnectionValidToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String", "conn:database", "java.sql.SQLException", "boolean"), 4777);
        // Both fetchMemberRolesOptimized and fetchMemberRoles are recorded with identical
        // parameter lists, and they are told apart by name only.
        ajc$tjp_139 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMemberRolesOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection:java.lang.String:java.lang.String",
                "principalId:connection:roleType:databaseName", "branobex.connector.ConnectorException",
                "java.util.List"), 4791);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getIterator",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.Schema:java.util.Map:java.lang.String",
                "connection:schema:options:objectType", "branobex.connector.ConnectorException",
                "branobex.connector.JDBCConnector$JDBCObjectIterator"), 502);
        // getMemberRoles takes a concrete ArrayList for roleList and declares no exceptions.
        ajc$tjp_140 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getMemberRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.ArrayList:java.lang.String",
                "principalId:databaseName:roleList:roleType", "", "void"), 4820);
        ajc$tjp_141 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMemberRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection:java.lang.String:java.lang.String",
                "principalId:connection:roleType:databaseName", "branobex.connector.ConnectorException",
                "java.util.List"), 4852);
        ajc$tjp_142 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "refreshLoginDataCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "boolean"),
                5073);
        // "1002" is 0x1000 (synthetic) plus 0x2 (private), which marks a lambda body compiled to
        // an instance method. The $4 suffix separates it from other lambdas in the class.
        ajc$tjp_143 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$checkConnectionToDatabase$4",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "entry", "", "boolean"), 2872);
        // "100a" is 0x1000 (synthetic) plus 0x8 (static) plus 0x2 (private): a lambda body that
        // needs no instance. It maps a Map.Entry to a String.
        ajc$tjp_144 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$fetchDBRolesAndPrepareCache$3",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "e", "", "java.lang.String"), 2528);
        ajc$tjp_145 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$fetchDBPermissionsAndPrepareCache$2",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "e", "", "java.lang.String"), 2468);
        // The lambda takes loginAccountDataMap ahead of entry, so the value captured from the
        // enclosing method is passed before the element being processed.
        ajc$tjp_146 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSingleDatabaseUser$1",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.Map:java.util.Map$Entry", "loginAccountDataMap:entry", "", "void"), 975);
        // Suffixes $0 and $1 tell apart the two lambdas in getSingleDatabaseUser. This one is a
        // predicate over Map.Entry, since it returns boolean.
        ajc$tjp_147 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSingleDatabaseUser$0",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "entry", "", "boolean"), 973);
        // The kind "staticinitialization" describes the class's static initializer. Its signature
        // carries only modifier "8" (static) and the declaring type, with no name, parameters or
        // return type.
        ajc$tjp_148 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService"), 88);
        // The account and group iterators share the same parameter list of Connection and Schema
        // and the same return type, JDBCConnector$JDBCObjectIterator.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAccountIterator",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.Schema", "connection:schema",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 522);
        // prepareLoginDataCache takes no parameters and declares SQLException rather than
        // ConnectorException, unlike most members here.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareLoginDataCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "java.sql.SQLException", "void"), 577);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getGroupIterator",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.Schema", "connection:schema",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 607);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkUserType",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "name", "", "java.lang.String"), 642);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getObject",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map", "objectType:nativeIdentity:options",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 661);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectorType",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.lang.String"), 259);
        // Five parameters are recorded, and the types and names pair by position, ending with
        // Connection/connection and Schema/schema.
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectInternal",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map:java.sql.Connection:branobex.object.Schema",
                "objectType:nativeIdentity:options:connection:schema", "branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 694);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkIfNativeIdentityIsValid",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "nativeIdentity:objectType", "", "boolean"), 745);
        // Six parameters, with three leading Strings (userType, loginName, servername) that differ
        // only by name and position. Swapping names here would misreport which value is which.
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAccountObject",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String:java.util.Map:java.sql.Connection:branobex.object.Schema",
                "userType:loginName:servername:options:connection:schema", "branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 775);
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSingleServerOrDatabaseRole",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection:branobex.object.Schema",
                "roleName:roleType:dbName:connection:schema", "branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 798);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSingleLoginUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection:branobex.object.Schema", "loginName:connection:schema",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 886);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getLoginAccountInfo",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection", "loginName:connection",
                "branobex.connector.ConnectorException", "java.util.Map"), 920);
        // Two declared exceptions are recorded, ConnectorException and ObjectNotFoundException,
        // joined by ':'.
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSingleDatabaseUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection:branobex.object.Schema",
                "serverLoginAccountName:dbUser:dbName:connection:schema",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException",
                "branobex.object.ResourceObject"), 965);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processAccountObject",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.util.Map:java.sql.Connection", "schema:loginAccountDetails:connection",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 1079);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "closeUserServerRoleGlobalPreparedStmt",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                1131);
        // Eight parameters, where the second is recorded as java.lang.Object (principalSidObject).
        // The Optimized variant below records String in that position.
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersMappedToLogin",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.Object:java.util.Map:java.sql.Connection:branobex.object.Schema:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "principalId:principalSidObject:principleIDDataMap:connection:schema:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException", "void"), 1154);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSupportedFeatures",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.util.List"), 264);
        // This variant differs from getDBUsersMappedToLogin only in its second parameter, String
        // loginAccountSID in place of Object principalSidObject.
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersMappedToLoginOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map:java.sql.Connection:branobex.object.Schema:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "principalId:loginAccountSID:principleIDDataMap:connection:schema:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException", "void"), 1199);
        // Ten parameters, including a primitive boolean that is written as "boolean" with no
        // package. Both lists must stay ten entries long and aligned.
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMappedDBUserDetails",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.StringBuilder:boolean:java.lang.String:java.lang.Object:java.util.Map:java.lang.String:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "connection:queryToGetDBPrincipalsDetails:isDirectPermissionsEnabled:principalIdOfLogin:sidOfLogin:principleIDDataMap:dbName:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException:java.lang.InterruptedException", "void"), 1232);
        // The Optimized variant drops the StringBuilder parameter and records loginAccountSID as
        // String. It also adds SQLException to the declared exceptions.
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMappedDBUserDetailsOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:boolean:java.lang.String:java.lang.String:java.util.Map:java.lang.String:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "connection:isDirectPermissionsEnabled:principalIdOfLogin:loginAccountSID:principleIDDataMap:dbName:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException:java.lang.InterruptedException:java.sql.SQLException", "void"),
                1307);
        // The cache-emptiness checks that follow share one shape: private, a single String
        // databaseName parameter, boolean return and no declared exceptions.
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isLoginToServerRoleMembershipCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1366);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDBPrincipalCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1373);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDBRoleCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1380);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDBPermissionCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1387);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDatabasePermissionCacheForGroupEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1394);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isServerRoleMembershipCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1401);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDatabaseRoleMembershipCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1408);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "testConfiguration",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "branobex.connector.ConnectorException", "void"), 272);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getMappedDBUserOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.Map:java.lang.String:java.lang.String", "principleIDDataMap:databaseName:sidOfLogin", "",
                "java.util.List"), 1417);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processDBUserResultSet",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String:java.util.Map",
                "resultSet:principleIdOfLoginUser:principleIDDataMap", "java.sql.SQLException", "java.util.List"), 1445);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBPermissionCacheForGroup",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1473);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBPermissionCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1514);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareLoginToServerRoleMembershipCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1555);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareRoleMembershipCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String:java.lang.String", "resultSet:databaseName:roleType",
                "java.sql.SQLException", "void"), 1577);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBRoleCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1603);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBPrincipalCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1628);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBGroupsCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1658);
        // The SID parameter is recorded as java.lang.Object here, while the Optimized variant
        // below takes only the statement and the database name.
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDBUserQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String:java.lang.Object", "preparedStatement:dbName:sidOfLogin",
                "branobex.connector.ConnectorException", "void"), 1692);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkDatabaseAccess",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "connection", "branobex.connector.ConnectorException", "void"), 305);
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDBUserQueryOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String", "preparedStatement:dbName",
                "branobex.connector.ConnectorException", "void"), 1715);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDBUserRoleQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.util.List", "preparedStatement:listOfDBUserMap",
                "branobex.connector.ConnectorException", "void"), 1740);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDirectPermissionsToUserFromDBQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.util.List", "preparedStatement:listOfDBUserMap",
                "branobex.connector.ConnectorException", "void"), 1764);
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillServerRoleListForLoginOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.List:java.lang.String", "roleList:loginPrincipalID",
                "branobex.connector.ConnectorException", "void"), 1785);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillDBUserPermissionsOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List:java.lang.String:java.util.ArrayList",
                "databasePrincialID:permsList:dbName:dbUserList", "branobex.connector.ConnectorException", "void"),
                1814);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillDBRolePermissionsOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.ArrayList:java.lang.String", "databasePrincipalID:permsList:dbName",
                "branobex.connector.ConnectorException", "void"), 1845);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDirectPermissionsToUserFromDB",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.util.List:java.util.List:java.lang.String:java.util.ArrayList",
                "connection:directPermissionsToUserOnDBSql:listOfDBUserMap:permsList:dbName:dbUserList",
                "branobex.connector.ConnectorException", "void"), 1878);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillDBUserRoleOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.List:java.util.ArrayList:java.util.Map:java.util.ArrayList:java.lang.String",
                "listOfDBUserMap:dbUserList:dbUserDetailMap:roleList:databaseName",
                "branobex.connector.ConnectorException", "void"), 1909);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDatabaseRolesForUserFromDB",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.util.List:java.util.ArrayList:java.util.Map:java.util.ArrayList:java.lang.String",
                "connection:databaseRolesToUserOnDBSql:listOfDBUserMap:dbUserList:dbUserDetailMap:roleList:databaseName",
                "branobex.connector.ConnectorException", "void"), 1959);
        // formatPermissionAndAddToList is public and takes a DatabasePermission from the util
        // package, along with a concrete ArrayList.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "formatPermissionAndAddToList",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.connector.msazuresql.util.DatabasePermission:java.util.ArrayList",
                "permission:permissionList", "", "void"), 1999);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkDatabaseAccessProvisioning",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.util.Set", "connection:requestedDBList",
                "branobex.connector.ConnectorException", "void"), 330);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addPermission",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.util.ArrayList", "resultSet:permissionList", "java.sql.SQLException", "void"),
                2082);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateAndReturnAccountRO",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.sql.ResultSet:java.sql.Connection", "schema:resultSet:connection",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 2165);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getServerRolesMembership",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException:java.sql.SQLException", "java.util.List"), 2227);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getServerRolesMembershipOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException",
                "java.util.List"), 2260);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isIncludedDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 2303);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isExcludedDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 2310);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "validateIncludedDatabases",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "connection", "branobex.connector.ConnectorException", "void"), 2320);
        // processExecuteBooleanStmt and processExecuteQueryStmt both record a String
        // queryToExecute, but only the query variant also records a boolean flag and returns
        // ResultSet.
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processExecuteBooleanStmt",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String:java.lang.String", "statement:queryToExecute:arg",
                "java.sql.SQLException", "boolean"), 2398);
        // The fetch...AndPrepareCache descriptors share the leading parameters connection, dbName,
        // statsLabel, arg and flag. fetchRoleMembersAndPrepareCache adds roleType as a sixth.
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBPermissionsForGroupsAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2417);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBPermissionsAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2455);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultSchemas",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.util.List"), 350);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBRolesAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2515);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchRoleMembersAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean:java.lang.String",
                "connection:dbName:statsLabel:arg:flag:roleType",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2570);
        // fetchDBUsersAndPrepareCache is the only one of this family that does not declare
        // InterruptedException.
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBUsersAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 2618);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "closeDownResources",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.sql.ResultSet", "statement:result", "", "void"), 2654);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "retryForQueryErrors",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.Exception",
                "e", "", "boolean"), 2662);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processExecuteQueryStmt",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String:boolean:java.lang.Object",
                "statement:queryToExecute:flag:arg", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.sql.ResultSet"), 2713);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processGetConnectionStatement",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map:java.lang.Object", "databaseName:options:arg",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "java.sql.Connection"), 2731);
        // "a" is 0x8 (static) plus 0x2 (private), so closeDBConnection is recorded as a private
        // static method taking one Connection named con.
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("a", "closeDBConnection",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "con", "", "void"), 2743);
        // The elapsed time is recorded as a primitive long under the name timeTakenForExecution.
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateStatisticsMap",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:long:java.lang.Object", "query:timeTakenForExecution:arg", "", "void"), 2765);
        // The two getAttribute overloads are told apart only by their second parameter, Map
        // details versus ResultSet resultSet. Keep both type lists exact so each descriptor
        // identifies one overload.
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAttribute",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map", "attributeName:details", "branobex.connector.ConnectorException",
                "java.lang.String"), 2787);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultAttributes",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.util.List"), 395);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAttribute",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.ResultSet", "attributeName:resultSet",
                "branobex.connector.ConnectorException", "java.lang.String"), 2807);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkConnectionToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "dbName", "branobex.connector.ConnectorException", "void"), 2835);
        // retryForTransientErrors is public and declares ConnectorException, while
        // retryForQueryErrors is private and declares nothing. Both take an Exception named e and
        // return boolean.
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "retryForTransientErrors",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.Exception",
                "e", "branobex.connector.ConnectorException", "boolean"), 2884);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectionToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "dbName", "branobex.connector.ConnectorException", "java.sql.Connection"), 2924);
        // The two getId overloads are told apart only by their second parameter, ResultSet result
        // versus Map identityDetails.
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getId",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.sql.ResultSet", "schema:result", "branobex.connector.ConnectorException",
                "java.lang.String"), 2959);
        ajc$tjp_85 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getId",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.util.Map", "schema:identityDetails",
                "branobex.connector.ConnectorException", "java.lang.String"), 2968);
        ajc$tjp_86 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildAndSetDirectPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ResourceObject", "object", "", "java.util.List"), 2986);
        ajc$tjp_87 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setDirectPermission",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.List:java.lang.String:java.util.List", "permissions:identity:permsList", "", "void"), 3005);
        ajc$tjp_88 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getPerms",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException", "void"), 3026);
        // createStatement records SQLException before ConnectorException in its declared
        // exceptions.
        ajc$tjp_89 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createStatement",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:dbName:query",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.sql.PreparedStatement"), 3058);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeDataLists",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                410);
        ajc$tjp_90 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException", "java.util.List"), 3076);
        ajc$tjp_91 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getNativeIdentityForGroup",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String", "roleName:serverOrDBName:typedesc", "",
                "java.lang.String"), 3155);
        ajc$tjp_92 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRequestedDatabasesForProvisioning",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.List",
                "requests", "branobex.connector.ConnectorException:java.sql.SQLException", "java.util.Set"), 3166);
        // provision is public, takes the whole ProvisioningPlan and returns ProvisioningResult. It
        // declares only GeneralException.
        ajc$tjp_93 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "provision",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan", "plan", "branobex.tools.GeneralException",
                "branobex.object.ProvisioningResult"), 3234);
        ajc$tjp_94 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeData",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3325);
        // initializeDataForProvisioning takes a Set named dbList, while initializeData takes no
        // parameters. Both declare the same two exceptions.
        ajc$tjp_95 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeDataForProvisioning",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Set",
                "dbList", "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3337);
        ajc$tjp_96 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupDeleteRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "groupRequest",
                "branobex.connector.ConnectorException", "void"), 3348);
        ajc$tjp_97 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupCreateRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "groupRequest",
                "branobex.connector.ConnectorException", "void"), 3391);
        ajc$tjp_98 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "groupReq", "branobex.connector.ConnectorException",
                "void"), 3448);
        // handleAccountRequest declares only ConnectorException, while the per-operation account
        // handlers recorded above also declare SQLException.
        ajc$tjp_99 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAccountRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accntReq",
                "branobex.connector.ConnectorException", "void"), 3497);
    }

	protected class MSAzureSQLDatabaseGroupIterator extends JDBCConnector.JDBCObjectIterator {
		protected ResultSet _result;
		protected Schema _schema;
		protected PreparedStatement _statement;
		protected Connection _conn;
		protected Connection __conn;
		ResourceObject _next;

		public MSAzureSQLDatabaseGroupIterator(Schema schema, PreparedStatement statement, ResultSet results,
				Connection conn) {
			super(schema, statement, results, conn);
			_result = results;
			_statement = statement;
			_schema = schema;
			_conn = conn;
			__conn = null;
		}

		@Override
		public boolean hasNext() {
			// Unset the native identity of the previously processed object.
			LoggerUtil.unsetNativeIdentity();

			boolean retval = false;
			retval = processGroup();

			// Once aggregation is complete, report databases that could not be accessed
			if (!retval && !Util.isEmpty(nonAccessibleDBList)) {
				try {
					throw new Exception("Aggregation is completed "
							+ "but user could not have access on the following databases " + nonAccessibleDBList);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return retval;
		}

		@Override
		public ResourceObject next() {

			if (_next != null)
				return _next;
			throw new NoSuchElementException();

		}

		private Map<String, String> getGroupDetailsIntoMap(Group groupobject) {
			Map<String, String> groupsMap = new HashMap<String, String>();
			groupsMap.put("name", groupobject.getName());
			groupsMap.put("database_name", groupobject.getDatabaseName());
			groupsMap.put("database_id", groupobject.getDatabaseId());
			groupsMap.put("server_name", groupobject.getServerName());
			groupsMap.put("principal_id", groupobject.getPrincipalId());
			groupsMap.put("type_desc", groupobject.getTypeDesc());
			groupsMap.put("create_date", (groupobject.getCreateDate()));
			groupsMap.put("modify_date", (groupobject.getModifyDate()));
			groupsMap.put("is_fixed_role", (groupobject.getIsFixedRole()));

			return groupsMap;
		}

		private boolean processGroup() {
			boolean hasObjects = false;
			boolean abruptlyTerminated = false;

			Instant start = null;
			try {
				if (!Util.isEmpty(groupDetails)) {
					_next = handleROCreationWithQueryStats();
					hasObjects = true;
				} else {
					closeOpenCursors();

					// a database without roles is passed over for the next one
					while (Util.isEmpty(groupDetails) && !Util.isEmpty(dbListStack) && !dbListStack.empty()) {
						String dbName = dbListStack.peek();
						fetchGroupsAndPrepareCache(dbName, "FETCH_DATABASE_GROUPS", dbName, true);
						dbName = dbListStack.pop();
					}

					if (!Util.isEmpty(groupDetails)) {
						hasObjects = true;
						_next = handleROCreationWithQueryStats();
					} else {
						logger.info(
								"MSAzureSQLDatabaseConnectorService@processGroup Group Aggregation completed successfully. "
										+ "Total groups aggregated are " + groupAggCounter);
						hasObjects = false;
					}
				}
			} catch (Exception ex) {
				abruptlyTerminated = true;
				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseConnectorService@processGroup Exception occurred in processGroup method ",
							ex);
				}
				throw new RuntimeException(ex);
			} finally {
				if (!hasObjects || abruptlyTerminated) {
					closeDBConnection(__conn);
					closeDBConnection(_conn);
				}
			}

			return hasObjects;
		}

		private ResourceObject handleROCreationWithQueryStats() throws ConnectorException {
			Instant start = Instant.now();
			Map<String, String> resultMap = getGroupDetailsIntoMap(groupDetails.poll());
			ResourceObject next = processGroupObject(_schema, resultMap, _conn);
			// Capturing the query stats.
			long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
			if (ignoreQueryStatsLimit || queryStatsLimit >= 0) {
				roTimeMap.put(nativeIdentity, timeTakenForExecution / 1000.0 + "s");
			}

			if (ignoreQueryStatsLimit && queryStatsLimit == 0) {
				MSAzureSQLDatabaseUtil.populateStatistics(statisticsMap);
				statisticsMap.clear();
				queryStatsLimit = 0;
				populateROTime();
			}

			return next;

		}

		private void fetchGroupsAndPrepareCache(String dbName, String statsLabel, Object arg, boolean needsCommit)
				throws ConnectorException, SQLException {
			PreparedStatement prepStmt = null;
			ResultSet rsForQuery = null;
			String queryToGetDBRolesForADatabase = null;

			databasePermissionCacheForGroup.clear();
			databaseMemberRoleCache.clear();
			serverMemberRoleCache.clear();
			try {

				if (!aggregateFixedDBRolesAggrFromMaster && dbName.equals("master")) {
					queryToGetDBRolesForADatabase = getAllDatabaseRolesQueryMaster(dbName);
				} else {
					queryToGetDBRolesForADatabase = getAllDatabaseRolesQuery(dbName);
				}

				if (!Util.isEmpty(dbName)) {
					if (!isConnectionValidToDatabase(_conn, dbName)) {
						closeDBConnection(_conn);
						_conn = getConnectionToDatabase(dbName);
					}
					prepStmt = getStatement(_conn, queryToGetDBRolesForADatabase);
					rsForQuery = processExecuteQueryStmt(prepStmt, statsLabel, needsCommit, arg);
					prepareDBGroupsCache(rsForQuery, dbName);
				}
				closeDownResources(prepStmt, rsForQuery);

			} catch (Exception exp) {
				boolean isForeignServerError = retryForQueryErrors(exp);
				if (isForeignServerError) {
					closeDBConnection(_conn);
					_conn = getConnectionToDatabase(dbName);
					fetchGroupsAndPrepareCache(dbName, statsLabel, arg, needsCommit);
				} else {
					closeDownResources(prepStmt, rsForQuery);
					if (exp instanceof NullPointerException) {
						exp.printStackTrace();
						throw new ConnectorException(
								"Error while querying for database groups to the database. Please check logs for more information. ");
					}
					throw exp;
				}
			}

		}

		private String getAllDatabaseRolesQuery(String dbName) {

			String queryForDatabaseRolesInDatabase = null;

			// Fill in the database name and id, then quote the literal values of the template
			queryForDatabaseRolesInDatabase = MSAzureSQLDatabaseQueryUtil.getAllRolesInDatabaseQuery();
			queryForDatabaseRolesInDatabase = formatDatabaseRolesQuery(queryForDatabaseRolesInDatabase, dbName);
			return queryForDatabaseRolesInDatabase;
		}

		private String formatDatabaseRolesQuery(String template, String dbName) {
			String dbID = dbNameToIdMap.get(dbName);
			String query = MessageFormat.format(template, dbName, dbID)
					.replace("DATABASE_ROLE", "'DATABASE_ROLE'").replace("public", "'public'");
			String dbNameColumn = "SELECT "
					+ dbName.replace("DATABASE_ROLE", "'DATABASE_ROLE'").replace("public", "'public'")
					+ " AS database_name";
			return query.replace(dbNameColumn, "SELECT N'" + dbName.replace("'", "''") + "' AS database_name");
		}

		// Role query used for the master database
		private String getAllDatabaseRolesQueryMaster(String dbName) {
			String queryForDatabaseRolesInDatabase = null;

			queryForDatabaseRolesInDatabase = MSAzureSQLDatabaseQueryUtil.getAllRolesInDatabaseQueryMaster();
			queryForDatabaseRolesInDatabase = formatDatabaseRolesQuery(queryForDatabaseRolesInDatabase, dbName);
			return queryForDatabaseRolesInDatabase;

		}

		/**
		 * To process and build the ResourceObject for Group type
		 * 
		 * @param schema
		 *            schema for the connector
		 * @param resultObjMap
		 *            group details keyed by column name
		 * @param conn
		 *            JDBC connection initilaized in Connector
		 * @return Resource Object for Group
		 * 
		 */
		@SuppressWarnings("unchecked")
		private ResourceObject processGroupObject(Schema schema, Map<String, String> resultObjMap, Connection conn)
				throws ConnectorException {

			String identity = getId(schema, resultObjMap);
			String displayAttribute = schema.getDisplayAttribute();
			String name = getAttribute(displayAttribute, resultObjMap);
			ResourceObject groupResourceObj = new ResourceObject(identity, name, "group");

			Attributes groupObjectAttrs = attributeBuilder.buildAttributesFromResultMap(schema, resultObjMap, null);
			groupResourceObj.setAttributes(groupObjectAttrs);

			String roleTypeDesc = null;
			String database = null;

			try {
				String groupName = resultObjMap.get("name");
				groupResourceObj.put("name", groupName);
				groupResourceObj.put("native_identity", identity);
				nativeIdentity = (String) groupResourceObj.get("native_identity");
				LoggerUtil.setNativeIdentity(name);

				if ((schema.getAttributeDefinition("roles") != null)) {
					roleTypeDesc = resultObjMap.get("type_desc");
					database = resultObjMap.get("database_name");

					if (roleTypeDesc.equals("SERVER_ROLE") && Util.isEmpty(database)) {
						database = "master";
					}

					List<String> assignedRoles = fetchMemberRolesOptimized((String) groupObjectAttrs.get("principal_id"),
							conn, roleTypeDesc, database);
					if (!Util.isEmpty(assignedRoles)) {
						// Sets all roles to role section
						groupResourceObj.put("roles", assignedRoles);
					}
				}

				// Building direct permissions - include_permission
				if (schema.includePermissions()) {
					getPermissionsOptimized(conn, groupResourceObj);
					buildAndSetDirectPermissions(groupResourceObj);
				}
				groupAggCounter = groupAggCounter + 1;
				queryStatsLimit--;
			} catch (ConnectorException ce) {
				throw ce;
			} catch (Exception exp) {
				throw new ConnectorException("Exception occurred in processGroupObject method " + exp.getMessage(),
						exp);
			} finally {
				closeServerRoleGlobalPreparedStmt();
				closeDBConnection(__connection);
			}

			return groupResourceObj;
		}

		/**
		 * Closes the global server role permission statements once the group
		 * aggregation counter reaches 1000.
		 */
		private void closeServerRoleGlobalPreparedStmt() {
			// Closing happens only when the counter is exactly 1000, not at any larger value, so
			// these two statements are closed at most once per pass through that count.
			if (groupAggCounter == 1000) {
				if (null != fixedServerRolePermStmt || null != serverRolePermStmt) {
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@closeServerRoleGlobalPreparedStmt Closing prepared statement fixedServerRolePermStmt : "
									+ fixedServerRolePermStmt + " AND serverRolePermStmt : " + serverRolePermStmt);
				}
				JDBCUtil.closeStatement(fixedServerRolePermStmt);
				JDBCUtil.closeStatement(serverRolePermStmt);
				// Both fields are set to null so that close() later passes null for them rather
				// than statements that are already closed.
				fixedServerRolePermStmt = null;
				serverRolePermStmt = null;
			}
		}

		/** This method will fill the member of direct permission for the passed group object.
		 * @param conn the open database connection
		 * @param group the group object to fill
		 * @throws ConnectorException  whenever Exception occurred in processing and fetching
		 * the permission. 
		 */
		private void getPermissionsOptimized(Connection conn, ResourceObject group) throws ConnectorException {
			try {
				ArrayList<String> permsList = new ArrayList<String>();
				String isFixedDatabaseRole = group.getStringAttribute("is_fixed_role");
				// Fixed database roles ("1") get no direct permissions. A missing is_fixed_role
				// attribute throws here and is rethrown as a ConnectorException below.
				if (!isFixedDatabaseRole.equals("1")) {
					String dbName = group.getStringAttribute("database_name");
					// The principal name is passed in brackets, for example "[sa]" for identity
					// sa.
					String databasePrinciplaname = "[" + nativeIdentity + "]";

					// The permission cache is filled once per database. Later groups in the same
					// database read from the cache without running the query again.
					boolean result = isDatabasePermissionCacheForGroupEmpty(dbName);
					if (result) {
						//create permission list for database

						Instant start = Instant.now();
						fetchDBPermissionsForGroupsAndPrepareCache(conn, dbName, "FETCH_DB_ROLE_PERMISSIONS",
								databasePrinciplaname, true);
						long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
						logger.debug("MSAzureSQLDatabaseConnectorService@getPermissionsOptimized"
								+ " Filled DB Permissions for roles for database " + dbName
								+ ", timeTakenForExecution=" + timeTakenForExecution);
					}
					fillDBRolePermissionsOptimized(group.getStringAttribute("principal_id"), permsList, dbName);
					// The attribute is set only when at least one permission was found, so a group
					// with none has no directPermissions rather than an empty list.
					if (!permsList.isEmpty()) {
						group.put("directPermissions", permsList);
					}
				}
			} catch (Exception e) {
				// Every failure, runtime exceptions included, reaches the caller as a
				// ConnectorException carrying the original cause.
				throw new ConnectorException("Unable to get permissions " + e.getMessage(), e);
			}

		}

		/** This method will prepare the statement and pass this to processExecuteQueryStmt method for execution.
		 * @param conn the open database connection
		 * @param group the group whose permissions are fetched
		 * @param permsList
		 * @return {@link ResultSet}
		 * @throws ConnectorException  whenever Exception occurred in processing and fetching
		 * 							   the permission.
		 * @throws SQLException 
		 */
		private ResultSet getDirectPermissionsToDBPrincipal(Connection conn, ResourceObject group,
				ArrayList<String> permsList) throws ConnectorException, SQLException {
			String dbName = group.getStringAttribute("database_name");
			String queryDBPerm = MSAzureSQLDatabaseQueryUtil.createQueryForDBLevelPermissions();
			if (!isStatementValidToDatabase(dbRolePermStmt, dbName)) {
				JDBCUtil.closeStatement(dbRolePermStmt);
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@getDirectPermissionsToDBPrincipal dbRolePermStmt closed : "
								+ dbRolePermStmt);

			}
			dbRolePermStmt = getStatement(conn, queryDBPerm);
			logger.debug(
					"MSAzureSQLDatabaseConnectorService@getDirectPermissionsToDBPrincipal dbRolePermStmt created : "
							+ dbRolePermStmt);

			// Parameter 1 of the DB-level permission query is the group's principal_id.
			dbRolePermStmt.setString(1, group.getStringAttribute("principal_id"));
			return processExecuteQueryStmt(dbRolePermStmt, "FETCH_DB_ROLE_PERMISSIONS", true,
					"[" + nativeIdentity + "]");
		}

		/**
		 * Convenience method for parsing permissions from a return ResultSet.
		 * 
		 * @param rs
		 *            The ResultSet that contains the permissions to be parsed
		 * 				must include column names class_desc and permission_name
		 * @param rightNames
		 *            The list to which the parsed permission names will be added
		 */
		public void setPermissions(ResultSet rs, ArrayList<String> rightNames) throws SQLException {

			String classDesc = rs.getString("class_desc");
			String permissionName = rs.getString("permission_name");
			// An empty supported-class list accepts every class. Otherwise a row whose class is
			// not listed is logged and adds nothing to rightNames.
			if (!Util.isEmpty(MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST)
					&& !MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST.contains(classDesc)) {
				logger.warn(
						"MSAzureSQLDatabaseConnectorService@setPermissions Found permission with not supported target class as - "
								+ classDesc + ", permission name - " + permissionName);
			} else {
				String majorId = rs.getString("major_id");
				Object minorId = rs.getObject("minor_id");
				String objectName = "";
				String objectDesc = "";
				String objectOrColumnName = rs.getString("object_or_column_name");
				String databaseObjectName = rs.getString("database_object_name");
				String objectSecurable = rs.getString("object_securable");
				String databaseSecurable = rs.getString("database_securable");
				String permissionStateDesc = rs.getString("permission_state_desc");
				String grantor = rs.getString("grantor");
				switch (classDesc) {
				case "SERVER":
					objectName = classDesc;
					break;

				case "SERVER_PRINCIPAL":
					objectName = databaseSecurable + ".[" + databaseObjectName + "]";
					break;

				case "DATABASE":
					objectName = classDesc;
					break;

				case "SCHEMA":
					objectName = classDesc + ".[" + rs.getString("schema_name") + "]";
					break;

				case "OBJECT_OR_COLUMN":
					// if type is USER_TABLE and minorId is > 0 then its a
					// column
					String objName = rs.getString("fun_object_name");
					// Only USER_TABLE rows with minor_id above 0 are treated as columns.
					if (Util.isNotNullOrEmpty(objectSecurable) && objectSecurable.equals("USER_TABLE")
							&& Util.otoi(minorId) > 0) {
						// The column is marked by its minor id, for example table Orders with
						// minor_id 3 in schema dbo gives "[dbo].[Orders#3]".
						objName = objName + "#" + minorId;
					}
					objectName = "[" + rs.getString("fun_object_schema") + "].[" + objName + "]";
					break;

				case "ASYMMETRIC_KEY":
					objectName = classDesc + ".[" + rs.getString("asymmetric_key") + "]";
					break;

				case "ASSEMBLY":
					objectName = classDesc + ".[" + rs.getString("assembly_name") + "]";
					break;

				case "SYMMETRIC_KEYS":
					objectName = classDesc + ".[" + rs.getString("symmetric_key") + "]";
					break;

				case "DATABASE_PRINCIPAL":
					objectName = databaseSecurable + ".[" + databaseObjectName + "]";
					break;

				default:
					// other classes take their name from database_object_name,
					// falling back to object_or_column_name
					if (databaseObjectName != null)
						objectName = rs.getString("database_object_name");
					else if (objectOrColumnName != null)
						objectName = rs.getString("object_or_column_name");
					// TODO: What about column-level grants?
					objectName = classDesc + ".[" + objectName + "]";
				}

				// build the permission string and add it to the list.
				if (null != objectName) {
					String perm = null;
					// Only DATABASE rows omit the class in parentheses. For example, "SCHEMA.[dbo]
					// (SCHEMA): GRANT SELECT: GRANTOR: dbo" versus "DATABASE: GRANT CONNECT:
					// GRANTOR: dbo".
					if (null != classDesc && !classDesc.equals("DATABASE")) {
						perm = objectName + " (" + classDesc + "): " + permissionStateDesc + " " + permissionName
								+ ": " + "GRANTOR: " + grantor;
						rightNames.add(perm);
					} else {
						perm = objectName + ": " + permissionStateDesc + " " + permissionName + ": " + "GRANTOR: "
								+ grantor;
						rightNames.add(perm);
					}
					// String concatenation renders a null column as "null", so this catches
					// missing values. It also fires for any name that really contains the text
					// "null".
					if (null != perm && perm.contains("null")) {
						logger.warn(
								"MSAzureSQLDatabaseConnectorService@setPermission permission found NULL values for class desc "
										+ classDesc + " Permission :" + perm);
					}
				}
			}

		}

		/**
		 * Convenience method to close the open cursors.
		 */
		public void closeOpenCursors() {
			try {
				// The statement is closed before its result set, and each field is nulled so a
				// second call does nothing. Any exception is logged and not rethrown.
				if (null != _statement) {
					_statement.close();
					_statement = null;
				}

				if (null != _result) {
					_result.close();
					_result = null;
				}
			} catch (Exception ex) {
				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseGroupIterator@closeOpenCursors Failure closing open cursors: "
									+ ex.getMessage(),
							ex);
				}
			}

		}

		// Closes cursors, connection and global statements, then clears the caches.
		@Override
		public void close() {
			try {
				closeOpenCursors();
				// The connection is closed before the shared statements. Each statement is closed
				// regardless of how many groups were processed.
				closeDBConnection(_conn);
				logger.info(
						"MSAzureSQLDatabaseGroupIterator@close Closing global prepared statement if anything remains open ==> fixedServerRolePermStmt : "
								+ fixedServerRolePermStmt + " AND serverRolePermStmt : " + serverRolePermStmt
								+ " AND dbRolePermStmt : " + dbRolePermStmt + " AND fixedDBRolePermStmt : "
								+ fixedDBRolePermStmt + " AND useDBstatement : " + useDBstatement);
				
				JDBCUtil.closeStatement(fixedServerRolePermStmt);
				JDBCUtil.closeStatement(serverRolePermStmt);
				JDBCUtil.closeStatement(dbRolePermStmt);
				JDBCUtil.closeStatement(fixedDBRolePermStmt);
				JDBCUtil.closeStatement(useDBstatement);
					// Statistics are published only when something was recorded.
					if (!Util.isEmpty(statisticsMap)) {
						MSAzureSQLDatabaseUtil.populateStatistics(statisticsMap);
					}
					if (!Util.isEmpty(roTimeMap)) {
						// populateROTime also empties roTimeMap, so a repeated close() logs
						// nothing further.
						populateROTime();
					}
			} catch (Exception ex) {
				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseGroupIterator@close Failure closing JDBC connection: "
									+ ex.getMessage(),
							ex);
				}
			} finally {
				// The caches are released even when closing failed. They are fields of the
				// enclosing service, so they stay null for it after this iterator closes.
				logger.warn(
						"MSAzureSQLDatabaseGroupIterator@close nullifying cache holding data structures");
				serverMemberRoleCache = null;
				databaseMemberRoleCache = null;
				databasePermissionCacheForGroup = null;
				groupDetails = null;
				
				if (logger.isDebugEnabled()) {
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@close FetchMemberRoles query for server role is  "
								+ MSAzureSQLDatabaseQueryUtil.getQueryForServerRoleMembersOptimized());
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@close FetchMemberRoles query for database role is  "
								+ MSAzureSQLDatabaseQueryUtil.getQueryForDatabaseRoleMembersOptimized());
				logger.debug(
						"MSAzureSQLDatabaseConnectorService@close FetchPermissions of a role query is  "
								+ MSAzureSQLDatabaseQueryUtil.createQueryForDBLevelPermissionsOptimized());
				}
			}

		}

		/**
		 * Logs the iteration time recorded for each object and clears the map.
		 */
		private void populateROTime() {
			logger.warn(
					"MSAzureSQLDatabaseGroupIterator@populateROTime <Time For iterate Accounts >"); //$NON-NLS-1$
			logger.warn(
					"MSAzureSQLDatabaseGroupIterator@populateROTime Time in millisecond,NativeIdentity"); //$NON-NLS-1$
			for (Map.Entry<String, String> timeEntry : roTimeMap.entrySet()) {
				logger.warn(timeEntry.getValue() + " , " + timeEntry.getKey()); //$NON-NLS-1$
			}
			// Cleared after logging so the same timings are not reported twice.
			roTimeMap.clear();

		}

		/**
		 * These fields belong only to the inner class and do not share values with the outer
		 * class's fields of the same names.
		 */
		private static JoinPoint.StaticPart ajc$tjp_0;
		private static JoinPoint.StaticPart ajc$tjp_1;
		private static JoinPoint.StaticPart ajc$tjp_10;
		private static JoinPoint.StaticPart ajc$tjp_11;
		private static JoinPoint.StaticPart ajc$tjp_12;
		private static JoinPoint.StaticPart ajc$tjp_13;
		private static JoinPoint.StaticPart ajc$tjp_14;
		private static JoinPoint.StaticPart ajc$tjp_15;
		private static JoinPoint.StaticPart ajc$tjp_16;
		private static JoinPoint.StaticPart ajc$tjp_17;
		private static JoinPoint.StaticPart ajc$tjp_2;
		private static JoinPoint.StaticPart ajc$tjp_3;
		private static JoinPoint.StaticPart ajc$tjp_4;
		private static JoinPoint.StaticPart ajc$tjp_5;
		private static JoinPoint.StaticPart ajc$tjp_6;
		private static JoinPoint.StaticPart ajc$tjp_7;
		private static JoinPoint.StaticPart ajc$tjp_8;
		private static JoinPoint.StaticPart ajc$tjp_9;

		/**
		 * Builds the join point descriptors used for tracing the group iterator's
		 * constructor, methods and static initialization.
		 */
		private static void ajc$preClinit()
		{
			// The file name and class given here become the source location that every join point
			// built by this factory reports.
			Factory factory = new Factory("MSAzureSQLDatabaseConnectorService.java",
					MSAzureSQLDatabaseGroupIterator.class);
			// Modifier strings are java.lang.reflect.Modifier bit values in decimal, so "1" is
			// public. The constructor lists the enclosing connector as its first parameter,
			// this$0, because a non-static inner class needs an outer instance. The final
			// argument, 5090, is the source line the join point reports.
			ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService:branobex.object.Schema:java.sql.PreparedStatement:java.sql.ResultSet:java.sql.Connection",
					"this$0:schema:statement:result:con", ""), 5090);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "hasNext",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "boolean"),
					5098);
			// A modifier of "2" marks a private method.
			ajc$tjp_10 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "closeServerRoleGlobalPreparedStmt",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5343);
			ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("2",
					"getPermissionsOptimized",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
					"java.sql.Connection:branobex.object.ResourceObject", "connection:object",
					"branobex.connector.ConnectorException", "void"), 5364);
			// Parameter types and parameter names are both colon-separated and pair up by
			// position. Both lists must keep the same length and order, or the reported argument
			// names will not line up with the types.
			ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("2",
					"getDirectPermissionsToDBPrincipal",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
					"java.sql.Connection:branobex.object.ResourceObject:java.util.ArrayList",
					"connection:object:permissionList",
					"branobex.connector.ConnectorException:java.sql.SQLException", "java.sql.ResultSet"),
					5398);
			ajc$tjp_13 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "setPermissions",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.sql.ResultSet:java.util.ArrayList",
							"resultSet:permissionList", "java.sql.SQLException", "void"),
					5418);
			ajc$tjp_14 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "closeOpenCursors",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5492);
			ajc$tjp_15 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "close",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5511);
			ajc$tjp_16 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "populateROTime",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5550);
			// A modifier of "8" means static. The line is 0 because static initialization has no
			// single source line.
			ajc$tjp_17 = factory.makeSJP("staticinitialization",
					factory.makeInitializerSig("8",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator"),
					0);
			// An empty string means the method takes no parameters or declares no exceptions. Here
			// "next" takes none and returns a ResourceObject.
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "next",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "branobex.object.ResourceObject"),
					5112);
			ajc$tjp_3 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "getGroupDetailsIntoMap",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"branobex.connector.msazuresql.util.Group", "groupDetails", "", "java.util.Map"),
					5120);
			ajc$tjp_4 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "processGroup",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "boolean"),
					5140);
			ajc$tjp_5 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "handleROCreationWithQueryStats",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "branobex.connector.ConnectorException", "branobex.object.ResourceObject"),
					5184);
			// The exception list is colon-separated in the same way, so this method declares both
			// ConnectorException and SQLException.
			ajc$tjp_6 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "fetchGroupsAndPrepareCache",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.lang.String:java.lang.String:java.lang.Object:boolean", "dbName:statsLabel:arg:flag",
							"branobex.connector.ConnectorException:java.sql.SQLException", "void"),
					5217);
			ajc$tjp_7 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "getAllDatabaseRolesQuery",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.lang.String", "dbName", "", "java.lang.String"),
					5263);
			ajc$tjp_8 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "getAllDatabaseRolesQueryMaster",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.lang.String", "dbName", "", "java.lang.String"),
					5279);
			ajc$tjp_9 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "processGroupObject",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"branobex.object.Schema:java.util.Map:java.sql.Connection",
							"schema:group:conn", "branobex.connector.ConnectorException",
							"branobex.object.ResourceObject"),
					5294);
		}
	}

/**
 * Iterator that serves accounts from the cached queue of logins, not by stepping through the
 * result set passed in. hasNext() does the work and next() only hands back what it loaded.
 */
protected class MSAzureSQLDatabaseAccountIterator extends JDBCObjectIterator {

		protected ResultSet _result;
		protected Schema _schema;
		protected Connection _conn;
		protected Connection __conn;
		protected PreparedStatement _statement;

		public MSAzureSQLDatabaseAccountIterator(Schema schema, PreparedStatement statement, ResultSet result,
				Connection con) {
			super(schema, statement, result, con);
			_result = result;
			_statement = statement;
			_schema = schema;
			_conn = con;
			__conn = null;
		}

		@Override
		public ResourceObject next() {
			// This does not advance. Calling next() twice returns the same account, and callers
			// must call hasNext() before each next().
			if (null != _next) {
				return _next;
			}
			throw new NoSuchElementException();
		}

		@Override
		public boolean hasNext() {
			LoggerUtil.unsetNativeIdentity();
			// The end of the login queue is reported as false, unless some databases could not be
			// reached.
			boolean status = this.processAccount();			
			//See if we need to generate an exception with a list
			// of databases that had no access.
			//Generate a RuntimeException in it - otherwise not generate any.
			if(!status && !Util.isEmpty(nonAccessibleDBList)){
				throw new RuntimeException(new Message("con_MSAzureSQLDatabase_no_access_on_databases", 
						Util.setToCsv(nonAccessibleDBList)).getLocalizedMessage());			
			}
			return status;
		}

		/**
		 * Process the next account from the resultset.
		 */
		private boolean processAccount() {
			boolean status = true;
			try {

				/* Compute new login cache when a refresh is due */

				if (refreshLoginDataCache()) {
					prepareLoginDataCache();
				}

				if (!Util.isEmpty(loginAccountDetails)) {

					Instant start = Instant.now();

					/*** Reset all queryStats map and load ro time map only at specified limit ***/
					if (ignoreQueryStatsLimit && queryStatsLimit == 0) {
						MSAzureSQLDatabaseUtil.populateStatistics(statisticsMap);
						statisticsMap.clear();
						queryStatsLimit = 0;
						this.populateROTime();
					}

					LoginAccount loginAccount = loginAccountDetails.poll();
					Map<String, String> loginAccountColumns = this.getLoginDetailsIntoMap(loginAccount);

					_next = processAccountObject(_schema, loginAccountColumns, _conn);

					Instant end = Instant.now();
					// Milliseconds are turned into seconds for display. For example, 1534 ms is
					// stored as "1.534s".
					long timeTakenForExecution = Duration.between(start, end).toMillis();
					if (ignoreQueryStatsLimit || queryStatsLimit >= 0) {
						// Keyed by the outer nativeIdentity field, so an entry for a repeated
						// identity overwrites the earlier one.
						roTimeMap.put(nativeIdentity, timeTakenForExecution / 1000.000 + "s");
					}

				} else {
					logger.info(
							"MSAzureSQLDatabaseConnectorService@processAccount Account Aggregation completed successfully. Total accounts aggregated are "
									+ accAggCounter);
					// An empty queue ends iteration and closes both service connections here, so
					// close() is not the only place they are released.
					status = false;
					closeDBConnection(_connection);
					closeDBConnection(__connection);
				}
			} catch (Exception e) {

				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseConnectorService@processAccount occurred in processAccount method ", e);
				}
				// Connections are released before rethrowing, so a failed iteration does not keep
				// them open.
				closeDBConnection(_connection);
				closeDBConnection(__connection);
				throw new RuntimeException(e);
			}
			return status;
		}

		/**
		 * This method extracts all login details and puts into a map for later use in
		 * building resource object
		 * 
		 * @param loginAccount the login whose details are collected
		 */
		private Map<String, String> getLoginDetailsIntoMap(LoginAccount loginAccount) {

			// This local map shadows the outer queue field with the same name.
			Map<String, String> loginAccountDetails = new HashMap<>();

			loginAccountDetails.put("name", loginAccount.getName());
			loginAccountDetails.put("database_name", loginAccount.getDatabaseName());
			loginAccountDetails.put("database_id", loginAccount.getDatabaseId());
			loginAccountDetails.put("server_name", loginAccount.getServerName());
			loginAccountDetails.put("principal_type", loginAccount.getPrincipalType());
			loginAccountDetails.put("principal_id", loginAccount.getPrincipalID());
			loginAccountDetails.put("sid", loginAccount.getSid());
			loginAccountDetails.put("type_desc", loginAccount.getTypeDesc());
			loginAccountDetails.put("create_date", loginAccount.getCreateDate());
			loginAccountDetails.put("modify_date", loginAccount.getModifyDate());
			loginAccountDetails.put("default_database_name", loginAccount.getDefaultDatabaseName());
			loginAccountDetails.put("default_language_name", loginAccount.getDefaultLanguageName());
			loginAccountDetails.put("is_disabled", loginAccount.getIsDisabled());

			return loginAccountDetails;

		}

		/**
		 * Closes cursors, the connection and the role membership statement, logs
		 * pending statistics and drops the cached data.
		 */
		@Override
		public void close() {
			// Cleanup keeps going past individual failures. Cursor errors are swallowed inside
			// closeOpenCursors(), and other errors are only logged.
			try {
				closeOpenCursors();
				closeDBConnection(_conn);
				JDBCUtil.closeStatement(getServerRoleMembershipStmt);

				if (!Util.isEmpty(statisticsMap)) {
					MSAzureSQLDatabaseUtil.populateStatistics(statisticsMap);
				}
				if (!Util.isEmpty(roTimeMap)) {
					this.populateROTime();
				}

			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseAccountIterator@close Failure closing JDBC connection: " + e.getMessage(),
							e);
				}
			} finally {
				logger.warn(
						"MSAzureSQLDatabaseAccountIterator@close nullifying cache holding data structures");
				// Caches are dropped in finally, so they are released even if closing a connection
				// or statement fails.
				loginSIDCache = null;
				loginPricipalIdCache = null;
				databaseRoleCache = null;
				databasePermissionCache = null;
				databasePrincipalCache = null;
				loginToServerRoleMembershipCache = null;
				loginAccountDetails = null;
				if (logger.isDebugEnabled()) {
					logger.debug(
							"MSAzureSQLDatabaseAccountIterator@close printing SQL queries used to fetch data -> ");
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@close Query to fetch database principal details -> "
									+ MSAzureSQLDatabaseQueryUtil.getDatabasePrincipalDetails());
					logger.debug("MSAzureSQLDatabaseConnectorService@close Query to Get DB Roles -> "
							+ MSAzureSQLDatabaseQueryUtil.prepareDatabaseRoleQueryForUser());
					logger.debug("MSAzureSQLDatabaseConnectorService@close Query to Get DB Permissions -> "
							+ MSAzureSQLDatabaseQueryUtil.preparedDatabasePermsQuery());
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@close Query to Get server role membership for login  -> "
									+ MSAzureSQLDatabaseQueryUtil.getSqlForServerRoleMembership());
				}
			}
		}

		/**
		 * Closes the open cursors if still open.
		 */
		private void closeOpenCursors() {
			try {
				// Fields are nulled after closing, so a repeated call skips them. Any exception is
				// logged and not rethrown, so close() still goes on to the connection.
				if (null != _statement) {
					_statement.close();
					_statement = null;
				}
				if (null != _result) {
					_result.close();
					_result = null;
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseAccountIterator@closeOpenCursors Failure closing open cursors: "
									+ e.getMessage(),
							e);
				}
			}
		}

		/**
		 * Each entry is logged as value then identity, and the map is cleared so entries are not
		 * logged twice.
		 */
		private void populateROTime() {
			logger.warn("MSAzureSQLDatabaseConnectorService@populateROTime <Time For iterate Accounts >");
			logger.warn("MSAzureSQLDatabaseConnectorService@populateROTime Time in millisecond,NativeIdentity");
			for (Map.Entry<String, String> statsMap : roTimeMap.entrySet()) {
				logger.warn("MSAzureSQLDatabaseConnectorService@populateROTime " + statsMap.getValue() + " , "
						+ statsMap.getKey());
			}
			roTimeMap.clear();
		}

	}
}
