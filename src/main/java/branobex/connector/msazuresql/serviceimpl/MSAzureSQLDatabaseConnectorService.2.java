package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.msazuresql.service.IMSAzureSQLDatabaseExceptionHandlerService;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * JDBC connector for Microsoft Azure SQL Database. It declares the connector type, its features
 * and default schemas, tests the connection through the master database, and builds iterators for
 * the account and group object types.
 */
public class MSAzureSQLDatabaseConnectorService  extends JDBCConnector {

	private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

	JDBCConnector.JDBCObjectIterator iterator;
	
	private HashSet<String> accessibleDBList;
	private HashSet<String> nonAccessibleDBList;
	private Map<String, String> dbListConnectionsTest;
	private HashSet<String> invalidDBList;

	private int pageSize;

	private boolean aggregateDBUsersWithoutRoles;
	private boolean aggregateFixedDBRolesAggrFromMaster;
	private boolean deleteDatabaseUserUponRoleRevocation;
	private Stack<String> dbListStack;

	private boolean isObjectTypeAccount;
	private List<String> includedDatabases;
	private List<String> excludedDatabases;


	
	private Connection _connection;
	private final IMSAzureSQLDatabaseExceptionHandlerService exceptionHandlerService;
	private IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes _currOpType;
	List<List<String>> listOfDBNames;

	
	private int transientErrorsMaxRetryAttempts;

	
	private int transientErrorsRetryAfter;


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
			throw e;
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@iterateObjects Exception, message = " + e.getMessage() + ", cause = " + e.getCause());
			}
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

}
