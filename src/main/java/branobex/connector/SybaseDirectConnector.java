/*
 * Connects to a Sybase server through the JDBC base class to test the configuration and to read
 * single accounts, server roles and database groups. Both public entry points open a connection,
 * then call createPrivilegedDBList, which fixes the set of databases to use in _dblist before any
 * object is read. Per-call state lives in instance fields (_currOpType, _currObjType, _dblist) and
 * in the static _type and query strings, so each call sets them before use. Every path closes its
 * connection in a finally block.
 */
package branobex.connector;

import connector.common.Util;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Stack;
import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.sybase.SybaseExceptionHandlerService;
import branobex.connector.sybase.SybaseExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class SybaseDirectConnector extends JDBCConnector {

	/**
	 * Receives driver and connector errors together with _currOpType, so it knows which operation
	 * failed.
	 */
	private SybaseExceptionHandlerService _sybaseExceptionHandlerService;
	/**
	 * Set at the start of each public method; it stays UNKNOWN until one of them runs.
	 */
	private SybaseExceptionOperationTypes _currOpType = SybaseExceptionOperationTypes.UNKNOWN;

	// constants & variables
	enum ObjectType {
		UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
	};

	private static final String EXPIRE_LOGIN = "expire_login";
	private static final String PASSWORD_EXPIRATION_INTERVAL = "password_expiration_interval";
	private static final String STATUS = "status";
	private static final String PASSWORD_EXPIRED = "password_expired";
	public static final String CHUNK_SIZE_TO_FETCH = "chunkToFetch";
	public static final String DELETE_LOGIN_BY_DEFAULT = "DeleteLoginBYdefault";
	public static final String TYPE = "Sybase";
	public String finalObjectName = null;
	public HashMap<Integer, String> mapSybaseStatusType;
	public HashMap<Integer, String> mapSybaseLockType;

	private static final String NATIVE_IDENTITY = "native_identity";
	private static final String NAME = "name";
	private static final String PASSWORD = "password";
	private static final String CURRENTPASSWORD = "currentPassword";
	private static final String PREEXPIRE = "preExpire";
	private static final String FULLNAME = "full_name";
	private static final String DB_USER_NAME = "db_user_name_detail";
	private static final String DELIMITER = ".";
	private static final String DEFAULT_DATABASE = "default_database";
	private static final String DEFAULT_LANGUAGE = "default_language";
	private static final String ROLES = "roles";
	private static final String GROUP_NAME = "groupname";
	private static final String DATABASE_GROUP = "database_groups";
	private static final String ALIASES = "aliases";
	private static final String ARG_AGGREGATE_CUSTOM_ALIASES = "aggregateCustomAlias";
	private static final String MEMBER_ROLES = "member_roles";
	private static final String CUSTOM_ATTRIBUTE = "customAttribute";

	private static final String DB_NAME_TAB = "<db-name-tab>";
	private static final String DB_NAME = "<db-name>";
	public List<String> _aliasesCustomList = null;

	/**
	 * Status values as bits: 2 is locked, 4 is password expired, and 6 (2 + 4) is both at once.
	 */
	private static final int USER_LOCKED = 2;
	private static final int USER_PASSWORD_EXPIRED = 4;
	private static final int USER_PASSWORD_EXPIRED_AND_LOCKED = 6;

	/**
	 * Static, so its value is shared by every instance of the connector; getObject reads it right
	 * after getManagedSystemName to decide whether the identity names a database group.
	 */
	private static EntityType _type = EntityType.UNKNOWN;

	/** The logging flag for the connector. */
	private boolean bLogEnabled = false;

	/** The commons logging instance. */
	private static Log log = LogFactory.getLog(SybaseDirectConnector.class);

	private boolean _includeSchema = false;

	enum EntityType {
		UNKNOWN, LOGINUSER, DBUSER, DBGROUP, ROLE, ALIASUSER, SINGLELOGINUSER, SINGLEDATABASEUSER, SINGLEDBGROUP, SINGLEROLE, ALIAS, UNIONLOGINUSER, UNIONALIAS
	};

	private final SybaseServerAttributeBuilder attributeBuilder;

	/**
	 * Databases to include.
	 */
	private List<String> includedDatabases;
	/**
	 * Databases to exclude.
	 */
	private List<String> excludedDatabases;

	private ArrayList<String> _excludedDB;
	private ArrayList<String> _includeDB;

	/** Iterator that contains read map records */
	protected JDBCObjectIterator iterator;

	/** List of databases to process */
	protected ArrayList<String> _dblist;

	private ObjectType _currObjType = ObjectType.UNKNOWN;

	private Connection _connection = null;

	private static final String SYBASE_GROUP_NAME = "Group_name";
	private static final String SYBASE_GROUP_ID = "Group_id";

	public HashMap<String, String> listOfHashMap;
	private Stack<String> _dbListStack;
	private boolean _isDbUserNameDetail_active = false;
	/**
	 * Takes a login name as its one parameter and returns one row per server role, with the role
	 * name and its status, by joining syslogins to sysloginroles on suid and sysloginroles to
	 * syssrvroles on srid.
	 */
	private static final String getUserRoleQuery = "select l.name as username, r.name as rolename, lr.status from master.dbo.syslogins l, "
			+ " master.dbo.sysloginroles lr, master.dbo.syssrvroles r where l.suid = lr.suid and lr.srid = r.srid and "
			+ " l.name =?";

	private boolean _isDatabaseGroups = false;
	private boolean _isDatabaseUserName = false;
	private boolean _isAlias = false;
	private String _grpDBName;

	private static String aliasQuery = null;
	private static String dbUserQuery = null;
	public List<String> iiqCustomAttributeList;
	private boolean customMetaDataVisted = false;
	private boolean _isOfflineDBPresent = false;
	private Integer expireLogin;

	private static final String IS_MINIMUM_PERMISSION_USER = "isMinimumPermissionUser";
	private static final List<Integer> ERROR_CODE_LIST = new ArrayList<>(Arrays.asList(16802, 567, 925));

	/**
	 * Resets per-call state and builds empty lists so later adds never hit null; _excludedDB and
	 * _includeDB stay null until checkDatabaseAccess runs.
	 */
	public SybaseDirectConnector(Application application) {
		super(application);
		finalObjectName = null;
		_aliasesCustomList = null;

		bLogEnabled = false;
		this._includeSchema = false;

		this.iterator = null;

		_currObjType = ObjectType.UNKNOWN;

		_connection = null;
		_grpDBName = null;
		_dbListStack = null;
		_isDbUserNameDetail_active = false;

		_isDatabaseGroups = false;
		_isDatabaseUserName = false;
		_isAlias = false;

		iiqCustomAttributeList = null;
		customMetaDataVisted = false;
		_isOfflineDBPresent = false;

		this.attributeBuilder = new SybaseServerAttributeBuilder();
		this.includedDatabases = new ArrayList<String>();
		this.excludedDatabases = new ArrayList<String>();
		this._dblist = new ArrayList<String>();

		_sybaseExceptionHandlerService = new SybaseExceptionHandlerService();

	}

	@Override
	public String getConnectorType() {
		return TYPE;
	}

	/******************************************************************************************************
	 ** @brief Function to test the connection configuration.
	 **
	 **
	 **
	 ** @throws ConnectorException
	 ** @throws ConnectionFailedException
	 **
	 ** @retval ConnectorException
	 **
	 ******************************************************************************************************
	 **/
	@Override
	public void testConfiguration() throws ConnectorException, ConnectionFailedException {

		// Tags log output with this application and the test operation.
		LoggerUtil.setApplication(getApplication().getName());
		LoggerUtil.setAppType(getApplication().getType());
		LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
		_currOpType = SybaseExceptionOperationTypes.TESTCONNECTION;

		Connection connection = null;

		try {
			// Connection settings come from the account schema, with no extra options.
			connection = getConnection(getSchema("account"), null);
			createPrivilegedDBList(connection);

			// If any database is left in _excludedDB, the test fails with a message that lists
			// them.
			if (!Util.isEmpty(_excludedDB))

				throw new ConnectorException(
						new Message("sybase_test_connection_exception_message", new Object[] { _excludedDB }));

		} catch (GeneralException ex) {

			throw new ConnectorException(ex);

		} catch (ConnectorException ec) {

			// A ConnectorException is passed to the handler with the TESTCONNECTION type rather
			// than being rethrown here.
			Util.stackToString(ec);
			_sybaseExceptionHandlerService.handleDBException(ec, null, _currOpType);

		}

		finally {
			// Runs on success and on failure, and also when the exception for excluded databases
			// is thrown.
			closeConnection(connection);
		}

	}

	/**
	 * The steps run in this fixed order; checkDatabaseAccess runs last and leaves the final list
	 * in _dblist.
	 */
	private void createPrivilegedDBList(Connection connection) throws ConnectorException {

		initializeIncludedExcludeLists();
		populateDBList(connection);
		checkDBValidity(connection);
		checkDatabaseAccess(connection);

	}

	private void checkDatabaseAccess(Connection connection) throws ConnectorException {

		// Fresh lists on each call, so databases found by an earlier call do not carry over.
		_excludedDB = new ArrayList<String>();
		_includeDB = new ArrayList<String>();
		if (Util.isEmpty(_dblist)) {
		}

		else {
			// Every listed database goes into _includeDB first; each one is then selected with
			// useDatabase, and an exception from any of them stops the loop and goes to the
			// caller.
			_includeDB.addAll(_dblist);

			for (String database : _dblist) {
				useDatabase(database, connection);
				continue;
			}
			// _dblist now holds a new list with the same entries, in the same order.
			_dblist = _includeDB;
			if (log.isDebugEnabled())
				log.debug("User having access on " + _dblist + " databases.");
		}
	}

	/**
	 * Debug-level helpers that only write to the connector's log.
	 */
	public void enterFunction(String function) {
		log.debug("Entering function ********* " + function + " ************* ");
	}

	public void exitFunction(String function) {
		log.debug("Exitting function ********* " + function + " ************* ");
	}

	public void writeExceptionInLog(Throwable e) {
		log.debug("Exception : ", e);
		log.debug("Message : " + e.getMessage());
	}

	/******************************************************************************************************
	 ** @brief Returns a Sybase resource object for the specified object type,
	 ** identity and options. The options parameter
	 ** can be used for multi-account connectors.
	 **
	 ** @param[in] objectType Object type in a Sybase system that this
	 ** connector manages as defined in the target system schema.
	 ** @param[in] nativeIdentity Native identity of the object to be retrieved.
	 ** @param[in] options Map of connector specific options to get more control over what is
	 ** retrieved from the Sybase system. May be null
	 **
	 ** @throws ObjectNotFoundException
	 ** @throws ConnectionFailedException
	 ** @throws ConnectorException
	 ** @throws SchemaNotDefinedException
	 **
	 ** @retval ObjectNotFoundException/ResourceObject
	 **
	 ******************************************************************************************************
	 **/
	@Override
	public ResourceObject getObject(String objectType, String nativeIdentity, Map<String, Object> options)
			throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {
		// Looked up before the try, so a SchemaNotDefinedException reaches the caller without
		// being wrapped.
		Schema schema = getSchema(objectType);
		ResourceObject resourceObject = null;
		Connection connection = null;
		String managedSysName = null;

		_currOpType = SybaseExceptionOperationTypes.GET_OBJECT;

		try {
			connection = getConnection(schema, options);
			createPrivilegedDBList(connection);
			// Runs after the database list is built and before the alias and database-user queries
			// are fetched below.
			checkIfCustomAlaises();

			// Static fields, so they are filled again on every getObject call and are shared by
			// all instances.
			aliasQuery = getAliasQuery();
			dbUserQuery = getDBUserQuery();

			// Custom settings are fetched only while customMetaDataVisted is false.
			if (!customMetaDataVisted) {
				getCustomConfigParameter();
			}

			// The server's expire login value is queried only when the schema declares
			// expire_login.
			if (schema.getAttributeNamesHashSet().contains(EXPIRE_LOGIN)) {
				this.expireLogin = getSystemExpireLogin(connection);
			}

			// Any type other than account or group, for example alias, is handled as a database
			// group.
			if (objectType.equals("account"))
				_currObjType = ObjectType.ACCOUNT;
			else if (objectType.equals("group"))
				_currObjType = ObjectType.GROUP;
			else
				_currObjType = ObjectType.DATABASE_GROUP;

			if (_currObjType.equals(ObjectType.ACCOUNT)) {

				// Status types are loaded before the login is read, so it can use them.
				populateStatusTypes();

				resourceObject = getSingleLoginUser(nativeIdentity, connection, schema);

			} else if (_currObjType.equals(ObjectType.GROUP)) {
				resourceObject = getSingleServerRole(nativeIdentity, connection, schema);

			} else if (_currObjType.equals(ObjectType.DATABASE_GROUP)) {
				// Output parameter: getManagedSystemName writes the group name into this buffer
				// and returns the database name.
				StringBuffer databaseGroupName = new StringBuffer();

				// splits the identity and fills in the database name; sets _type
				managedSysName = getManagedSystemName(nativeIdentity, databaseGroupName, ObjectType.DATABASE_GROUP);

				// If the identity does not resolve to DBGROUP, the call fails; if it does but the
				// group name is empty, nothing is read and null is returned.
				if (_type.equals(EntityType.DBGROUP)) {
					if (!databaseGroupName.toString().isEmpty()) {
						resourceObject = getSingleDatabaseGroup(managedSysName, connection, databaseGroupName, schema);

					}
				} else
					throw new ConnectorException(
							" Database Group " + nativeIdentity + " is not valid database group.");

			}

		}

		catch (ConnectorException ce) {

			// The handler is consulted only when terminateAggregationBasedOnErrorCodes returns
			// true; if it returns normally, the error is still logged and rethrown as it is.
			if (terminateAggregationBasedOnErrorCodes(ce)) {
				_sybaseExceptionHandlerService.handleDBException(ce, null, _currOpType);

			}

			if (log.isErrorEnabled())
				log.error(ce.getMessage(), ce);
			throw ce;
		} catch (GeneralException ex) {

			if (log.isErrorEnabled())
				log.error(ex.getMessage(), ex);
			// Any other GeneralException is logged and wrapped, so callers only see
			// ConnectorException or its declared subtypes.
			throw new ConnectorException(ex);
		}

		finally {
			// Runs on every path, so the connection is released even when the lookup or the error
			// handling throws.
			closeConnection(connection);
			connection = null;
		}

		return resourceObject;
	}

	/*
	 * Reads Sybase ASE logins, server roles and database groups over JDBC and turns the rows into
	 * ResourceObjects, either one by name or through a SybaseObjectIterator for aggregation.
	 * getEntitySQL holds every SQL text, keyed by EntityType, and the single lookups bind the
	 * requested name to that query's placeholder. iterateObjects must run first in an aggregation,
	 * because it sets the instance state read while rows are built: _currObjType, the open
	 * _connection, the schema-driven flags, the static dbUserQuery and aliasQuery, expireLogin and the
	 * custom attribute list. checkDBValidity checks the configured include and exclude database lists
	 * against master..sysdatabases and updates _dblist.
	 */
	/**
	 * Looks up one database group by name inside the given database and builds it with that
	 * database name attached.
	 */
	private ResourceObject getSingleDatabaseGroup(String nativeIdentity, Connection connection, StringBuffer databaseName, Schema schema) throws ConnectorException, ObjectNotFoundException {
		String sql = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		ResourceObject object = null;
		try {
			// Must run before the query, because SINGLEDBGROUP reads the unqualified sysusers and
			// sysroles tables of the current database.
			useDatabase(databaseName.toString(), connection);
			
			sql = getEntitySQL(EntityType.SINGLEDBGROUP);
			if(log.isDebugEnabled()) {
				log.debug("getSingleDatabaseGroup query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, nativeIdentity);
			results = executeStatement(statement, true);
			
			if ( !results.next() ) {
				throw new ObjectNotFoundException("Database Group " + nativeIdentity + " not found on server." );
			}
			
			// Built as aggregation builds it, the identity named after the database.
			_grpDBName = databaseName.toString();
			object = buildObjectInternal(schema, results, connection, databaseName);
		} catch (Exception e) {
			throw new ConnectorException(e);
		}
		finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}
		return object;
	}

	
	/**
	 * Fetches one login by exact name, sets the same schema-driven flags iterateObjects sets, then
	 * builds the object with no database context.
	 */
	private ResourceObject getSingleLoginUser(String loginName, Connection connection, Schema schema) throws ConnectorException, ObjectNotFoundException{
		String sql = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		ResourceObject object = null;
		try {
			sql = getEntitySQL(EntityType.SINGLELOGINUSER);
			if(log.isDebugEnabled()) {
				log.debug("getSingleLoginUser query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, loginName );
			result = executeStatement(statement, true);
			
			if ( !result.next() ) {
				throw new ObjectNotFoundException("User " + loginName + " not found on server");
			}
			if(schema.getAttributeDefinition("database_groups") != null){
				_isDatabaseGroups = true;
			}
			if(schema.getAttributeDefinition("db_user_name_detail") != null){
				_isDatabaseUserName = true;
			}
			if(schema.getAttributeDefinition("aliases") != null){
				_isAlias = true;
			}
			object = buildObjectInternal(schema, result, connection,null);
		} 
		catch(ObjectNotFoundException ex){
			// Rethrown as is, so the generic catch below does not wrap a missing login in
			// ConnectorException.
			throw ex;
		}
		catch (Exception e) {
			throw new ConnectorException(e);
		}
		finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		return object;
	}

	/**
	 * Loads the customAttribute setting into iiqCustomAttributeList: a value that is not a List
	 * throws, a List is stored even when empty, and a missing value sets the list to null. An
	 * empty attribute map leaves the list untouched.
	 */
	public void getCustomConfigParameter() throws ConnectorException {
	 // Set before anything is read, so a throw still marks the setting as visited and
	 // iterateObjects will not try again.
	 customMetaDataVisted = true;

	Map _attrMap = null;
	_attrMap = getAttributes();
	if(!Util.isEmpty(_attrMap)) {
		Object tempAttrList = _attrMap.get("customAttribute");
		if (null != tempAttrList) {
			if(!(tempAttrList instanceof List)) {
				if(log.isDebugEnabled()) {
					log.debug("customAttribute defined is not instance of List .Please change it accordingly");
				}
				throw new ConnectorException("customAttribute defined is not instance of List. Please change it accordingly.");
			} else {
				iiqCustomAttributeList = new ArrayList((List)tempAttrList);
				if (Util.isEmpty(iiqCustomAttributeList)) {
						if(log.isDebugEnabled()) {
			   			    log.debug("No custom attribute is defined in config parameter");
						}
					} else {
					   if(log.isDebugEnabled()) {
						    log.debug("custom attr "+iiqCustomAttributeList);
					   }
					}
				} 
		}
		else {
			if(log.isDebugEnabled()) {
				log.debug("attribute customAttribute not defined or the value is null.");
			}
			iiqCustomAttributeList = null;
		   }
		}
	}
	


	/**
	 * Fetches one server role by exact name from master..syssrvroles; a missing role raises
	 * ObjectNotFoundException unwrapped.
	 */
	private ResourceObject getSingleServerRole(String roleName, Connection connection, Schema schema) throws ConnectorException, ObjectNotFoundException{
		String sql = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		ResourceObject object = null;
		try {
			sql = getEntitySQL(EntityType.SINGLEROLE);
			if(log.isDebugEnabled()) {
				log.debug("getSingleServerRole query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, roleName);
			results = executeStatement(statement, true);
			
			if ( !results.next() ) {
				throw new ObjectNotFoundException("Login Role " + roleName + " not found on server");
			}
			object = buildObjectInternal(schema, results, connection,  null);
		} 
		catch(ObjectNotFoundException ex){
			throw ex;
		}
		catch (Exception e) {
			throw new ConnectorException(e);
		}
		finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}
		return object;
	}
	
	/**
	 * Implementation of IterateObjects
	 */
	@Override
	public JDBCObjectIterator iterateObjects(String objectType, Filter filter, 
			Map<String,Object> options)	throws ConnectorException {
		// Throws before any connection is opened if the schema is null, because initObjectType
		// rejects it.
		Schema schema = getSchema(objectType);

		_connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		boolean error = false;
		String sql = null;

		// Save the ObjectType so we can check it during the fetch
		initObjectType(schema);
		_currOpType = SybaseExceptionOperationTypes.ITERATE;

		try {
			populateStatusTypes();

			// On success this connection stays open for the iterator, so it is not closed in this
			// method.
			_connection = getConnection(schema, options);
			
			// maximum number of rows to fetch
			int pageSize = getIntAttribute("chunkToFetch");
			
			// populate the list of databases for use in the entitlements
			createPrivilegedDBList(_connection);

			finalObjectName = "%";
			// read the configured custom aliases
			checkIfCustomAlaises();

			if( schema.includePermissions() ) {
				_includeSchema = true;
			}
			if(_includeSchema) {
				if(log.isDebugEnabled()) {
					log.debug("Direct Permission is no longer supported");
				}
			}
			if(schema.getAttributeDefinition("database_groups") != null){
				_isDatabaseGroups = true;
			}
			if(schema.getAttributeDefinition("db_user_name_detail") != null){
				_isDatabaseUserName = true;
			}			
			if(schema.getAttributeDefinition("aliases") != null){
				_isAlias = true;
			}
			
			// Reads the custom attribute configuration only on the first aggregation of this
			// instance.
			if(!customMetaDataVisted) {
				getCustomConfigParameter();
			}
			
			// Both queries are rebuilt on each call and shared through static fields.
			dbUserQuery = getEntitySQL(EntityType.DBUSER);
			aliasQuery = getAliasQuery();

			// Build an execute the query.
			sql = getSQLLoginData();
			if (log.isDebugEnabled()) {
				log.debug("iterateObjects Sql query is " + sql.toString());
			}
			statement = getStatement(_connection, sql);
			int count = 1;
			// Only account and group queries bind finalObjectName to parameter 1; the
			// database-group path sets no name parameter here.
			if (! _currObjType.equals(ObjectType.DATABASE_GROUP)) {
				statement.setString(count, finalObjectName);
			}

			if(schema.getAttributeNamesHashSet().contains("expire_login")) {
				expireLogin = getSystemExpireLogin(_connection);
			}

			statement.setMaxRows(pageSize);
			results = executeStatement(statement, true);
			// The iterator takes over the statement, result set and connection, which is why the
			// finally block closes them only on error.
			this.iterator = new SybaseObjectIterator(schema, statement, results, _connection, options, filter, objectType);

		}catch (SQLException e) {
			// Marks failure so the finally block releases the JDBC resources before the
			// ConnectorException escapes.
			error = true;
			if (terminateAggregationBasedOnErrorCodes(e)) {
				_sybaseExceptionHandlerService.handleDBException(e, null, _currOpType);
			}
			if (log.isErrorEnabled()) {
				log.error(e.getMessage(), e);
			}
			throw new ConnectorException(e);
		} catch (Exception e) {
			error = true;
			if (terminateAggregationBasedOnErrorCodes(e)) {
				_sybaseExceptionHandlerService.handleDBException(e, null, _currOpType);
			}
			if (log.isErrorEnabled()) {
				log.error(e.getMessage(), e);
			}
			throw new ConnectorException(e);
		} finally {
			if (error) {
				closeResult(results);
				closeStatement(statement);
				closeConnection(_connection);
				_connection = null;
				results = null;
				statement = null;
			}
		}
		return this.iterator;
	}
	
	/**
	 * Splits on the exact separator " , ", so "a , b" gives [a, b] while "a,b" stays a single
	 * entry.
	 */
	private void checkIfCustomAlaises() {
		
		String  aggregateCustomAliases = getStringAttribute("aggregateCustomAlias");
		if (!Util.isEmpty(aggregateCustomAliases)) {
			_aliasesCustomList = new ArrayList<String>(Arrays.asList(aggregateCustomAliases.split(" , ")));
		}
	}

	/**
	 * A null schema throws with the message "Invalid objectType null".
	 */
	private void initObjectType(Schema objectType) throws ConnectorException {
		if (objectType != null) {
			if (objectType.getObjectType().equals("account")) {
				_currObjType = ObjectType.ACCOUNT;
			} else if (objectType.getObjectType().equals("group")) {
				_currObjType = ObjectType.GROUP;
			} else {
				_currObjType = ObjectType.DATABASE_GROUP;
			}
		} else {
			throw new ConnectorException("Invalid objectType " + objectType);
		}
	}

	public String getEntitySQL(EntityType entityTypeForOperation) throws ConnectorException {
		
		String query = null;
		StringBuilder sqlBuilder = new StringBuilder();
		
		switch(entityTypeForOperation) {
			// Two parameters in order: first the alias login name, checked through suser_name,
			// then the database user name.
			case ALIAS :
				sqlBuilder.append("select u.name from sysalternates a, sysusers u where a.altsuid = u.suid");
				sqlBuilder.append(" and suser_name (a.suid)= ?"); 							// name of alias
				sqlBuilder.append(" and u.name = ?" );										// name of user
			    break;

			case DBGROUP :
				sqlBuilder.append("select name FROM master..sysdatabases");
				break;

			case DBUSER :
				sqlBuilder.append("select  u.name as username,g.name as groupname,lr.name as loginname,u.uid as user_id from sysusers u,");
				// u.uid<>u.gid drops group rows, so only users are returned, each joined to its
				// group and its server login.
				sqlBuilder.append(" sysusers g,master.dbo.syslogins lr where u.uid<>u.gid  and u.gid=g.uid  and u.suid = lr.suid  and lr.name=?");
				break;

			case LOGINUSER:
				sqlBuilder.append(" SELECT name AS name, ");
				sqlBuilder.append(" suid AS server_user_id, ");
				sqlBuilder.append("  fullname AS full_name, ");
				sqlBuilder.append(" dbname AS default_database, ");
				sqlBuilder.append(" status AS status,");
				sqlBuilder.append("  language AS default_language,crdate as create_date, ");
				sqlBuilder.append("  lastlogindate AS last_login_date ,pwdate as password_chg_date,lockdate as lock_date,lockreason " );
				// The strict "name > ?" with ORDER BY lets the bound value act as an exclusive
				// lower bound on login names.
				sqlBuilder.append("  FROM master..syslogins where name > ? ORDER BY name  ");
				break;

			case ROLE:
				sqlBuilder.append(" SELECT name AS name, ");
				sqlBuilder.append(" srid AS server_role_id, pwdate as password_chg_date from master..syssrvroles where  name > ? ORDER BY name  ");
				break;
				
			case SINGLELOGINUSER:
				sqlBuilder.append("SELECT name AS name,suid AS server_user_id, fullname AS full_name,dbname AS default_database,");
				sqlBuilder.append("status AS status,language AS default_language,crdate as create_date,lastlogindate AS last_login_date ,");
				sqlBuilder.append("pwdate as password_chg_date,lockdate as lock_date,lockreason " );
				sqlBuilder.append("  FROM master..syslogins where name =?");
				break;

			case SINGLEROLE:
				sqlBuilder.append("SELECT name AS name,srid AS server_role_id, pwdate as password_chg_date from master..syssrvroles where  name = ?");
				break;

			case SINGLEDBGROUP:
				// Keeps ids within the group id range or the public id 0, and the NOT EXISTS drops
				// ids that are roles.
				sqlBuilder.append("select Group_name = name, Group_id = gid from sysusers G where ");
				sqlBuilder.append("((G.uid between @@mingroupid and @@maxgroupid) or G.uid = 0) and not exists ");
				sqlBuilder.append("(select * from sysroles R where G.uid = R.lrid) and G.name= ?"); 		//name of group
				break;

				
				/**
				 * Queries across databases; <db-name> and <db-name-tab>
				 * are placeholders for the database.
				 */
			case UNIONLOGINUSER : 
				sqlBuilder.append("select <db-name> as dbname,u.name as username,g.name as groupname,lr.name as loginname,u.uid as user_id");
				sqlBuilder.append(" from <db-name-tab>.dbo.sysusers u,<db-name-tab>.dbo.sysusers g,master.dbo.syslogins lr");
				sqlBuilder.append(" where u.uid<>u.gid  and u.gid=g.uid  and u.suid = lr.suid and lr.name=?");
				break;
				
			case UNIONALIAS:
				sqlBuilder.append("select <db-name> as dbname, suser_name(suid) Uname, suser_name(altsuid) AliasTo ");
				sqlBuilder.append("from <db-name-tab>.dbo.sysalternates ");
				sqlBuilder.append("where suid=(select suid from master..syslogins where name = ?)");
				// Returns only rows where the login is aliased to 'sa'.
				sqlBuilder.append(" and suser_name(altsuid) = 'sa'");
				break;

			default : 
				if(log.isDebugEnabled()) {
					log.debug("Invalid Requested SQL: ");
			   }
			   // Reached for entity types with no case, so callers get a ConnectorException and
			   // never an empty query.
			   throw new ConnectorException("Invalid requested SQL for: "+entityTypeForOperation);	 
		}
		
		if(log.isDebugEnabled()) {
			log.debug("Requested SQL is : " + sqlBuilder);
	   }
	     query = sqlBuilder.toString();
	    return query;
	}
	
	/**
	 * Check the list of databases and separate valid and invalid databases
	 * @param connection Connection Object 
	 * 
	 * @throws ConnectorException Thrown if any problem 
	 */
	public void checkDBValidity(Connection connection) throws ConnectorException {
		// HashSet so a name listed twice is reported only once.
		HashSet _invalidDBList = new HashSet();
		PreparedStatement statement = null;
		ResultSet databases = null;
		try {
			
			String query = getEntitySQL(EntityType.DBGROUP);
			
			statement = getStatement(connection,query);
			// If execute returns false, databaseList stays empty and every configured name counts
			// as invalid.
			boolean success = statement.execute();

			databases = null;
			List databaseList = new ArrayList(); 

			if ( success ) {
				databases = statement.getResultSet();
				while ( databases.next() ) {
					String dbName = databases.getString("name");
					databaseList.add(dbName);
				}
			}
			// Adds valid included names to _dblist without duplicates; for example includes [a,
			// zz] on a server with a and b add a and record zz as invalid.
			if(!Util.isEmpty(includedDatabases)) {
				for( String val : includedDatabases ) {
					if(!databaseList.contains(val)) {
						_invalidDBList.add(val);
					} else if(!_dblist.contains(val)){
						_dblist.add(val);
					}
				}
			}
			// Exclusions run after inclusions, so a name in both lists ends up out of _dblist.
			if(!Util.isEmpty(excludedDatabases)) {
				for( String val : excludedDatabases ) {
					if( !databaseList.contains(val) ) {
						_invalidDBList.add(val);
					}
					if( _dblist.contains(val) ) {
						_dblist.remove(val);
					}
				}
			}
			
			// Any invalid name throws only after _dblist has been changed, so the changes above
			// stay in place.
			if(!Util.isEmpty(_invalidDBList) ) {
				throw new ConnectorException("Databases list contain invalid databases "+_invalidDBList);
			}
		} catch (Exception e) {
			// The exception thrown above is also caught here and wrapped in another
			// ConnectorException.
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(databases);
		}
		
	}

	/*
	 * Turns provisioning plan requests into Sybase login and database-user changes over JDBC.
	 * provision hands each request to handleObjectRequest, which checks the object type and native
	 * identity and dispatches on the operation. When a request succeeds and is not a delete, provision
	 * reads the object back with getObject. createLoginUser builds a parameterized "create login"
	 * statement and runs it in master. It then passes role, alias, database-user and database-group
	 * maps to handleDbUserGroup or handleRolesAndDBUserList; each map is keyed by "Add", "Set" or
	 * "Remove" and maps an attribute request to its values.
	 */
	@Override
	public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException {
		// A single result object serves every request in the plan, so errors added for one request
		// stay on it and on every later request that receives it.
		ProvisioningResult result = new ProvisioningResult();

		// A null plan skips all request handling and returns an empty result without raising an
		// error.
		if (null != plan) {
		try {
		    // Output the plan 
            if ( bLogEnabled ) {
                if ( log.isDebugEnabled() ) {
                    log.debug("Initial plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
            }
			
            List requests = plan.getAllRequests();
			if (Util.size(requests) > 0) {
				for (ProvisioningPlan.AbstractRequest req : (List<ProvisioningPlan.AbstractRequest>) requests) {
					try {
						// The status is reset to committed before each request, so the refresh
						// check below applies per request even after an earlier request failed.
						result.setStatus("committed");
						handleObjectRequest(req);
					} catch (Exception e) {
						if ( log.isErrorEnabled() ) {
							log.error("\nException occured in handling Object Request. ", e);
						}
						String strActualError = e.getMessage();
						result.addError(strActualError);
						// The exception and the shared result go to shouldRetry, and the request
						// still receives the result; continue then skips the refresh, so one bad
						// request does not stop the ones after it.
						shouldRetry(e, null, result);
						req.setResult(result);
						continue;
					}
					// Deletes are not read back because the native object no longer exists after
					// the operation.
					if ( result.isCommitted() && !req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete) ) {
						// Non-group requests are always refreshed as "account"; group requests
						// pass their own type string, for example "group".
						String objectType = "account" ;
						if( req.isGroupRequest() ) {
							objectType = req.getType();
						}
						// Refresh account object if it was affected by the provisioning operation.
						result.setObject( getObject( objectType ,
								req.getNativeIdentity(), null));
					}
					req.setResult(result);
				}
			}
		} catch (Exception e) {
			if ( log.isErrorEnabled() ) {
				log.error("\nException occured in handling Object Request. ", e);
			}
			result.addError(e.getMessage());
			result.setStatus("failed");
		}
		}
		// The final plan is logged whenever debug is enabled, whatever bLogEnabled holds.
		if ( log.isDebugEnabled() ) {
			log.debug("Final plan: ");
			log.debug(getLoggingPlan(plan).toXml());
		}
		return result;
	}

	private void handleObjectRequest(ProvisioningPlan.AbstractRequest objectReq) throws Exception {
		
		ProvisioningPlan.ObjectOperation op = objectReq.getOp();
		String nativeIdentity = objectReq.getNativeIdentity();
		// The logging context is set before validation, so any ConnectorException thrown below is
		// logged with this operation and identity.
		LoggerUtil.setOperation(op.toString());
		LoggerUtil.setNativeIdentity(objectReq.getNativeIdentity());
		boolean isAccount = false;
		
		// check for Role and Account
		if (objectReq.getType() != null && objectReq.getType().equals("group")) {

			// Type "group" is handled as a Sybase role; it only needs a non-empty identity.
			isAccount = false;
			LoggerUtil.setObjectType("group");
			if (Util.isEmpty(nativeIdentity)) {
				throw new ConnectorException("Sybase Role is not valid");
			}
		} else if (objectReq.getType() != null && objectReq.getType().equals("database_group")) {
			// Requests of type database_group are rejected outright, and provision records the
			// message on the result.
			throw new ConnectorException("database_group provisioning operation is not supported");
		} else {
			// Every other type, null included, counts as an account; an identity containing a dot,
			// such as "db.user", is rejected before any SQL runs.
			isAccount = true;
			LoggerUtil.setObjectType("account");
			if (Util.isEmpty(nativeIdentity) || (nativeIdentity.contains("."))) {
				throw new ConnectorException("Sybase Account is not valid");
			}
		}
		// Unlock runs the same enable path; any other operation is only logged, so provision still
		// reports it as committed.
		switch (op) {
		case Create:
			create(objectReq, isAccount);
			break;
		case Delete:
			delete(objectReq, isAccount);
			break;
		case Modify:
			modify(objectReq, isAccount);
			break;
		case Enable:
			// Enable
			enable(objectReq, isAccount);
			break;

		case Disable:
			disable(objectReq, isAccount);
			break;

		case Unlock:
			// For sybase unlock case is same as enable.
			enable(objectReq, isAccount);
			break;

		default:
			if ( log.isDebugEnabled() ) {
				log.debug("Case not handled ");
			}
	
		}
	}

    /**
     * Each optional clause appends its "?" in the same order as the setString calls below, so
     * placeholder positions match the bound values.
     */
    public void createLoginUser(Map<String,Object> loginUserMap, String nativeIdentity, Connection connection,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hroleMap,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, List<String>>> hdbUsersList,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hMap_dbGroups, 
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest,Object>> hMap_aliases,
    		MultiMap multimap_attrReq, Boolean isAdd) throws Exception {

        String password = null;
        String dbname = null;
        String language = null;
        String fullname = null;
        CallableStatement cstmt = null;
        String sql = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("create login ? with");
            int pwdlen = 0;
            // Check password
            password = (String) loginUserMap.get("password");
            // Without a password the clause is left out; a password shorter than 6 characters is
            // rejected before any SQL runs.
            if (password != null) {
                pwdlen = password.length();
                if (pwdlen < 6) {
                    if ( log.isDebugEnabled() ) {
                        log.debug("Password length is less then the minimum " + pwdlen);
                    }
                    throw new ConnectorException("Account creation failed .Password length is less then the minimum length required 6.");
                }
                query.append(" password ? ");
            }

            // Database name
            if (null != loginUserMap.get("default_database")) {
                // A supplied default database must pass isDbNameValid; if none is supplied,
                // "master" is used, so the default database clause is always present.
                dbname = (String) loginUserMap.get("default_database");
                boolean found = isDbNameValid(dbname);
                if (!found) {
                    throw new ConnectorException("Database name " + dbname + " invalid");
                }
            } else {
                dbname = "master";
            }
            query.append(" default database ?");

            // Default Language
            if (null != loginUserMap.get("default_language")) {
                language = (String) loginUserMap.get("default_language");

                // us_english skips the lookup; any other language must exist on the connection.
                if (!language.equals("us_english")) {
                    boolean found = checkifLangExist(language, connection);
                    if (!found) {
                        throw new ConnectorException("Default Language " + language + " not found ");
                    }
                }
            } else {
                language = "us_english";
            }
            query.append(" default language ?");

            // Full Name
            if (null != loginUserMap.get("full_name")) {
                fullname = (String) loginUserMap.get("full_name");
                query.append(" fullname ?");
            }

            sql = query.toString();
            if ( log.isDebugEnabled() ) {
                log.debug("CreateLoginUser query is  " + sql);
            }
            // The login is created while the connection is on master.
            useDatabase("master", connection);
            cstmt = connection.prepareCall(sql);
            // Example: with a password and a full name, the positions are 1 name, 2 password, 3
            // database, 4 language, 5 full name; without a password, the database moves to 2.
            // dbname and language are never null at this point.
            int count = 1;
            cstmt.setString(count, nativeIdentity);

            if (null != password) {
                cstmt.setString(++count, password);
            }
            if (null != dbname) {
                cstmt.setString(++count, dbname);
            }
            if (null != language) {
                cstmt.setString(++count, language);
            }
            if (null != fullname) {
                cstmt.setString(++count, fullname);
            }

            // Account creation
            cstmt.executeUpdate();
           
            // Setting Password expiration interval
            if (null != loginUserMap.get("password_expiration_interval")) {
                // The expiration interval is applied only after the login exists, because it
                // targets that login.
                setPasswordExpirationInterval(nativeIdentity, (String) loginUserMap.get("password_expiration_interval"), connection);
            }
            // Role, alias and database grants come after login creation; if one of them fails, the
            // login already exists.
            if (!_isDbUserNameDetail_active && hMap_dbGroups != null) {
                // Assigning the roles/db groups to the user
                handleDbUserGroup(loginUserMap, nativeIdentity, hroleMap, hMap_dbGroups,hMap_aliases,connection,multimap_attrReq, isAdd);
            }
            else {
            // Assigning the roles to the user
  
                handleRolesAndDBUserList(loginUserMap, nativeIdentity, hroleMap, hdbUsersList,hMap_dbGroups,hMap_aliases,connection,multimap_attrReq, isAdd);
            }
        } catch (SQLException se) {
            // SQL errors are wrapped in ConnectorException, and ConnectorException passes through
            // unchanged; the statement is closed either way, but the connection belongs to the
            // caller and stays open.
            throw new ConnectorException(se);
        } catch (ConnectorException e) {
            throw e;
        } finally {
            JDBCUtil.closeStatement(cstmt);          
    	}
     
    }

    
    /**
     * Runs in this order: role adds, then role removes; reconciliation of the "Set" database-user
     * list; database-group removals; alias removals, then alias adds; database-user adds;
     * database-group adds.
     */
    public void handleRolesAndDBUserList(Map<String,Object> loginUserMap, String nativeIdentity, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hroleMap,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, List<String>>> hdbUsersList,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hMap_dbGroups, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest,Object>> hMap_aliases,
    		Connection conn, MultiMap multimap_attrReq, boolean isAdd) throws Exception {
    	HashMap tempAddRoleMap = new HashMap();
    	HashMap tempSetRoleMap = new HashMap();
    	HashMap tempRemoveRoleMap = new HashMap();
    	HashMap tempAddAliasMap = new HashMap();
    	HashMap tempRemoveAliasMap = new HashMap();
    	String removeDB = null;
    	Iterator iter = null;
    	//ROLES Implementation
    	if (!Util.isEmpty(hroleMap)) {
    		// Any of these three entries may be missing; each is checked for emptiness before it
    		// is used.
    		tempAddRoleMap = hroleMap.get("Add");
    		tempSetRoleMap = hroleMap.get("Set");
    		tempRemoveRoleMap = hroleMap.get("Remove");
    		if (!Util.isEmpty(tempAddRoleMap)) {
    			addRemoveRolesToUser(tempAddRoleMap, conn, nativeIdentity, true);
    		}
    		if (!Util.isEmpty(tempRemoveRoleMap)) {
    			addRemoveRolesToUser(tempRemoveRoleMap, conn, nativeIdentity, false);
    		}
    	}  


    	//DB User list Implementation for Set Operation 
    	HashMap hMap = (HashMap) hdbUsersList.get("Set");
    	List setDbUserList = null;
    	// hdbUsersList is read without a null check, so callers must pass a map, even an empty
    	// one.
    	if (!Util.isEmpty(hMap)) {
    		iter = hMap.keySet().iterator();
    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    			setDbUserList = (List) hMap.get(key);
    			//Implementing ALIASES in DB User List
    			ArrayList aliasList = new ArrayList();
    			if (!Util.isEmpty(setDbUserList)) {
    				List serverList = getDBUsersConnectedtoLoginUser(nativeIdentity, conn, new ArrayList(), aliasList);
    				List temp1 = new ArrayList();
    				List temp2 = new ArrayList();
    				temp1.addAll(setDbUserList);
    				//servList - DB User or Alias for DB User
    				temp2.addAll(serverList);
    				// temp1 ends up as the requested entries not yet present, and temp2 as the
    				// present entries not requested. Example: requested [db1, db2] and existing
    				// [db2, db3] give temp1 [db1] and temp2 [db3].
    				temp1.removeAll(serverList);
    				temp2.removeAll(setDbUserList);
    				if ( log.isDebugEnabled() ) {
    					log.debug("temp1 list  is  " + temp1);
    				}
    				if ( log.isDebugEnabled() ) {
    					log.debug("temp2 list  is  " + temp2);
    				}
    				if (null != temp2 && !temp2.isEmpty()) {
    					// Unwanted entries are dropped before missing ones are created.
    					removeDbUserFromList(temp2, nativeIdentity, conn, key);
    				}
    				if (null != temp1 && !temp1.isEmpty() ) {
    					createDBUserwithList(loginUserMap, temp1, nativeIdentity, conn, key,hMap_dbGroups, multimap_attrReq, isAdd);

    				}
    			}
    		}
    	}

    	//DB Groups implementation
    	HashMap hDeleteMap = (HashMap) hMap_dbGroups.get("Remove");
    	// hMap_dbGroups is read without a null check here, so this path needs a non-null map.
    	List removeDbGroupList = null;
    	if (!Util.isEmpty(hDeleteMap)) {
    		iter = hDeleteMap.keySet().iterator();
    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    			Object removeDbUserObject = hDeleteMap.get(key);
    			if (removeDbUserObject != null) {
    				// A value can be a list of entries or a single database-group string; a string
    				// is resolved to its database name, and the login's user in that database is
    				// dropped.
    				if (removeDbUserObject instanceof List) {
    					removeDbGroupList = (List) removeDbUserObject;
    					if (!Util.isEmpty(removeDbGroupList)) {
    						removeDbUserFromList(removeDbGroupList, nativeIdentity, conn, key);
    					}
    				} else if (removeDbUserObject instanceof String) {
    					removeDB = (String) removeDbUserObject;
    					StringBuffer dbName = new StringBuffer();
    					getManagedSystemName(removeDB, dbName, ObjectType.ACCOUNT);
    					String dbUserName = getSingleDatabaseDBUsersForLoginUser(nativeIdentity, dbName.toString(), conn);
    					// To drop the db user created for this DB Group
    					deleteDBUser(dbUserName, dbName.toString(), conn, true);
    				}
    			}
    		}
    	}

    	//ALIASES REMOVE IMPLEMENTATION FOR USER
    	if (!Util.isEmpty(hMap_aliases)) {
    		tempAddAliasMap = hMap_aliases.get("Add");
    		tempRemoveAliasMap = hMap_aliases.get("Remove");
    		// Alias removals run before alias adds.
    		if (!Util.isEmpty(tempRemoveAliasMap)) {

    			addRemoveAliasesToUser(tempRemoveAliasMap, conn, nativeIdentity, false, multimap_attrReq);
    		}

    		if (!Util.isEmpty(tempAddAliasMap)) {
    			addRemoveAliasesToUser(tempAddAliasMap, conn, nativeIdentity, true, multimap_attrReq);
    		}

    	}
    	
    	//DB USER LIST IMPLEMENTATION FOR ADD OPERATION
    	HashMap addhMap = (HashMap) hdbUsersList.get("Add");
    	List addDbUserList = null;
    	// Add entries are created as given, with no comparison against what already exists.
    	if (!Util.isEmpty(addhMap)) {
    		iter = addhMap.keySet().iterator();
    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    			addDbUserList = (List) addhMap.get(key);
    			if (!Util.isEmpty(addDbUserList)) {
    				createDBUserwithList(loginUserMap, addDbUserList, nativeIdentity, conn, key,hMap_dbGroups, multimap_attrReq, isAdd);
    			}
    		}
    	}

    	//DB GROUPS ADD IMPLEMENTATION FOR USER
    	HashMap addMap = (HashMap) hMap_dbGroups.get("Add");
    	// The database user lists above already created the users of these groups; without them,
    	// each group gets a database user named as the login (an empty list of user names).
    	if (!Util.isEmpty(addMap) && Util.isEmpty(setDbUserList) && Util.isEmpty(addDbUserList)) {
    		iter = addMap.keySet().iterator();
    		// Holds the values of each request, a single string value wrapped in it.
    		addDbUserList = new ArrayList();

    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();

    			Object removeDbUserObject = addMap.get(key);
    			if (removeDbUserObject != null) {
    				if (removeDbUserObject instanceof List) {
    					addDbUserList = (List) removeDbUserObject;
    					if (!Util.isEmpty(addDbUserList)) {
    						createDBUserwithList(loginUserMap, new ArrayList(), nativeIdentity, conn, key, hMap_dbGroups, multimap_attrReq, isAdd);
    					}
    				} else if (removeDbUserObject instanceof String) {
    					String addDB = (String) removeDbUserObject;
    					if (Util.isNotNullOrEmpty(addDB)) {
    						addDbUserList.add(addDB);
    						createDBUserwithList(loginUserMap, new ArrayList(), nativeIdentity, conn, key,hMap_dbGroups, multimap_attrReq, isAdd);
    					}
    				}
    			}

    		}
    	}
    
    }

    /**
     * Differs from handleRolesAndDBUserList: it has no "Set" reconciliation and no plain
     * database-user list, it applies aliases before database groups, it null-checks hMap_dbGroups,
     * and it passes the whole database-group Add map to addRemoveDBGroupAndCreateDBUser.
     */
    public void handleDbUserGroup(Map<String,Object> loginUserMap, String nativeIdentity, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hroleMap,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hMap_dbGroups, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest,Object>> hMap_aliases,
    		Connection conn, MultiMap multimap_attrReq, boolean isAdd ) throws Exception {

    	HashMap tempAddRoleMap = new HashMap();
    	HashMap tempRemoveRoleMap = new HashMap();
    	HashMap tempAddAliasMap = new HashMap();
    	HashMap tempRemoveAliasMap = new HashMap();
    	HashMap tempAddDBGroupMap = new HashMap();
    	String removeDB = null;

    	//ROLES Implementation
    	if (!Util.isEmpty(hroleMap)) {
    		tempAddRoleMap = hroleMap.get("Add");
    		tempRemoveRoleMap = hroleMap.get("Remove");
    		if (!Util.isEmpty(tempAddRoleMap)) {
    			addRemoveRolesToUser(tempAddRoleMap, conn, nativeIdentity, true);
    		}
    		if (!Util.isEmpty(tempRemoveRoleMap)) {
    			addRemoveRolesToUser(tempRemoveRoleMap, conn, nativeIdentity, false);
    		}
    	}

    	//ALIASES REMOVE & ADD IMPLEMENTATION FOR USER
    	if (!Util.isEmpty(hMap_aliases)) {
    		tempAddAliasMap = (HashMap) hMap_aliases.get("Add");
    		tempRemoveAliasMap = (HashMap) hMap_aliases.get("Remove");
    		if (!Util.isEmpty(tempRemoveAliasMap)) {
    			addRemoveAliasesToUser(tempRemoveAliasMap, conn, nativeIdentity, false, multimap_attrReq);
    		}
    		if (!Util.isEmpty(tempAddAliasMap)) {
    			addRemoveAliasesToUser(tempAddAliasMap, conn, nativeIdentity, true, multimap_attrReq);
    		}
    	}

    	//DB Groups implementation
    	if (!Util.isEmpty(hMap_dbGroups)) {
    		// The Add map is read here, but it is applied only after every removal below has run.
    		tempAddDBGroupMap = (HashMap) hMap_dbGroups.get("Add");
    		HashMap hDeleteMap = (HashMap) hMap_dbGroups.get("Remove");
    		Iterator iter = null;
    		List removeDbGroupList = null;
    		if (!Util.isEmpty(hDeleteMap)) {
    			iter = hDeleteMap.keySet().iterator();
    			while (iter.hasNext()) {
    				ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    				// As on the other path, a value can be a list of entries or a single
    				// database-group string, and each form is handled differently.
    				Object removeDbUserObject = hDeleteMap.get(key);
    				if (removeDbUserObject != null) {
    					if (removeDbUserObject instanceof List) {
    						removeDbGroupList = (List) removeDbUserObject;
    						if (!Util.isEmpty(removeDbGroupList)) {
    							removeDbUserFromList(removeDbGroupList, nativeIdentity, conn, key);
    						}
    					} else if (removeDbUserObject instanceof String) {

    						// The group string is first resolved to its database, then to the
    						// login's user there, and that database user is dropped.
    						removeDB = (String) removeDbUserObject;
    						StringBuffer dbName = new StringBuffer();
    						// To get the managed system name (Database name)
    						getManagedSystemName(removeDB, dbName, ObjectType.ACCOUNT);
    						// To get the DBname for the specific Account
    						String dbUserName = getSingleDatabaseDBUsersForLoginUser(nativeIdentity, dbName.toString(), conn);
    						// To drop the db user created for this DB Group
    						deleteDBUser(dbUserName, dbName.toString(), conn, true);
    					}
    				}
    			}
    		}

    		//DB GROUPS ADD IMPLEMENTATION FOR USER
    		if (!Util.isEmpty(tempAddDBGroupMap)) {
    			// The whole Add map goes through in one call, with true selecting add, together
    			// with loginUserMap and isAdd for creating the database users.
    			addRemoveDBGroupAndCreateDBUser(loginUserMap, tempAddDBGroupMap, conn, nativeIdentity, true, multimap_attrReq, isAdd);
    		}

    	}

    
    }

	/*
	 * Grants and removes a Sybase login's per-database memberships, which are aliases and database
	 * groups. Each attribute request carries one value or a list of values. Each value is split into a
	 * database name and an object name, and the value is refused when that database appears under more
	 * than one entitlement. Otherwise the connection switches to that database and runs the Sybase
	 * procedure sp_addalias, sp_dropalias or sp_adduser. Most per-value problems are recorded as a
	 * failed ProvisioningResult on the request, but SQL errors and an already-existing database user
	 * on add are thrown as ConnectorException.
	 */
	/*
	 * helper method to add or remove aliases for a login user
	 */
	
	private void addRemoveAliasesToUser(
			HashMap<AttributeRequest, Object> hMapAlias,
			Connection connection, String loginName, boolean oper,MultiMap multimap_attrReq)  throws ConnectorException {
		// Each key is one attribute request, and its value is either a single alias string or a
		// list of them; every value is handled on its own, but failures are recorded on the same
		// key.
		Iterator iter = hMapAlias.keySet().iterator();
		String dbAliasList = null;
		Object obj = null;
		AttributeRequest key = null;
		List dbAliasLists = null;
		StringBuffer errorBuffer =  new StringBuffer();
		while (iter.hasNext()) {
			key = (AttributeRequest) iter.next();
			 obj = hMapAlias.get(key);
			// Values that are neither a List nor a String are skipped without any error.
			if (obj instanceof List && obj != null) {

				dbAliasLists = (List) obj;
				Iterator listIter = dbAliasLists.iterator();
				while (listIter.hasNext()) {
					dbAliasList = (String) listIter.next();
					addAliasToUser(dbAliasList,loginName, connection, key, oper,multimap_attrReq,errorBuffer);
				}

			} else if (obj instanceof String) {
				dbAliasList = (String) obj;
				addAliasToUser(dbAliasList,loginName, connection, key, oper,multimap_attrReq,errorBuffer);
			}
			// A fresh buffer per request keeps one request's messages out of the next request's
			// result, while messages from several values of one request build up together.
			errorBuffer =  new StringBuffer();
		}
	}

	/*
	 * helper method to add or remove a single alias for a login user
	 */
	
	private void addAliasToUser(String aliasName, String loginName, Connection connection, AttributeRequest key, boolean oper,MultiMap multimap_attrReq,StringBuffer error) throws ConnectorException {
		boolean exist = false;
		StringBuffer databaseName = new StringBuffer();
		ProvisioningResult result = null;
		String alias = null;
		// Returns the alias part and writes the database part into databaseName; every later check
		// uses that database.
		alias = getManagedSystemName(aliasName,databaseName,ObjectType.ALIAS);
		if(_type.equals(EntityType.ALIASUSER))
		{
			if(oper)
			{
					// multimap_attrReq is keyed by database name, so more than one entitlement
					// under the same database makes the alias conflict with another entitlement
					// there.
					List entitlementList = (List)multimap_attrReq.get(databaseName.toString());
					if(Util.size(entitlementList)> 1)
					{						 
							error.append("The  alias ").append(aliasName).append(" can not be assigned to login user ").append(loginName).append("  because  alias and database_group are assigned on same database.The respective entitltments are ").append(entitlementList);	
							setErrorStatus(key,error);			
					}else
					{
							// An alias is added only when the login has no database user of its
							// own in that database and the alias target does exist there; for
							// example, for login bob and alias db1.sales, bob must be absent from
							// db1 and sales present.
							exist  = checkForExistence(EntityType.DBUSER,databaseName.toString(),loginName,connection);
							if(!exist)
							{																
									exist  = checkForExistence(EntityType.DBUSER,databaseName.toString(),alias,connection);
									if(exist)
									{
										addAliasQuery(loginName,databaseName.toString(),alias,connection);
									}else
									{
										error.append("Alias ").append(alias).append(" is not present in the ").append(databaseName.toString()).append(" database.");	
									}
							}
							else
							{
								error.append("Can not assign alias ").append(alias).append(" because databse user '").append(databaseName.toString()).append(".").append(loginName).append("' is already exist on server in the database '").append(databaseName.toString()).append("'");
							}
					}	

			}else 
			{
				// A false return means no matching alias row was found, which becomes an error on
				// the request.
				exist = removeAliasFromUser (loginName, databaseName.toString(), alias,connection);
				if(!exist ){
					error.append("The  alias ").append(alias).append(" For user ").append(loginName).append(" on ").append(databaseName).append(" database does not exist.");
					if(log.isErrorEnabled())
					log.error("Error at removeAliasFromUser:-"+error.toString());	
				}
			}
		}
		else
		{
			error.append("Alias ").append(aliasName).append(" is not in proper format.");
		}
		// Any collected text, including text from earlier values of the same request, marks the
		// whole request failed.
		if(error.length()>0)
		{			
			if(log.isErrorEnabled())
			log.error("Error at addRemoveAliasesToUser:-"+error);
			setErrorStatus(key,error);
		}
	}
	
	/**
	 * Looks the alias up with the ALIAS entity query bound to login and alias, then drops it only
	 * when a row comes back; returns whether it was found.
	 */
	private  boolean removeAliasFromUser(String loginName, String dbName, String alias,Connection connection) throws ConnectorException {

		PreparedStatement statement = null;
		ResultSet result = null;
		String query = null;
		boolean found = false;
		try {
			// Switching first makes both the lookup and sp_dropalias run inside dbName.
			useDatabase(dbName,connection); //use db
			query = getEntitySQL(EntityType.ALIAS);
			statement = getStatement(connection, query); 
			if (!Util.isEmpty(loginName)) {			
				statement.setString(1,loginName);
			}
			if (!Util.isEmpty(alias)) { 
				statement.setString(2,alias);
			}
			result = this.executeStatement(statement, true);
			if (result.next()) {
				found = true;
			} 			
			// The lookup statement is closed before the variable is reused for the drop, because
			// the finally block closes only whichever statement the variable holds last.
			JDBCUtil.closeStatement(statement);
			statement = null;
			if (found){
				query = "sp_dropalias ?";
				statement = getStatement(connection, query);
				if (!Util.isEmpty(alias)) {
					statement.setString(1, loginName);
				}
				executeStatement(statement, false);
			} else { 
				if(log.isErrorEnabled())
				log.error("Alias is not present at server.");		
			}	
		} catch (Exception e) {
			if(log.isErrorEnabled())
				log.error("Error at removeAliasFromUser:-"+alias);	
			// Every failure, SQL or otherwise, reaches callers as a ConnectorException.
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);		
		}
		return found;
	}
	
	/*
	 * helper method to add an alias for a login user in the given database
	 */
	private void addAliasQuery(String loginName, String databaseName, String dbAliasName, Connection connection) throws ConnectorException {
		CallableStatement cstmt = null;
		String sql = null;
		try {
			// The alias is created in the database selected here, so this must run before the call
			// is prepared.
			useDatabase(databaseName,connection); //use db
			StringBuilder query = new StringBuilder();
			query.append("sp_addalias ?, ?");
			sql = query.toString();
			if (log.isDebugEnabled()) {
				log.debug("createAlias query is " + sql);
			}
			cstmt = connection.prepareCall(sql);
			int count = 1;
			cstmt.setString(count, loginName);
			// When dbAliasName is null, only the login parameter is bound.
			if (null != dbAliasName) {
				count++;
				cstmt.setString(count, dbAliasName);
			}
			cstmt.executeUpdate();
		} catch (ConnectorException e) {
			throw new ConnectorException(e);
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(cstmt);
		}
	}
	
	/*
	 * helper method to add DB Group to login user and create db user on server
	 */
	private void addRemoveDBGroupAndCreateDBUser(Map<String, Object> loginUserMap,
			HashMap<AttributeRequest, Object> tempAddDBGroupMap,
			Connection connection, String loginName,boolean oper,MultiMap multimap_attrReq,boolean isAdd) throws ConnectorException,
			GeneralException {
		// Each key is a request whose value is either one entitlement string or a list of them; on
		// add, a missing database user is created in the group, and on modify the work is handed
		// to modifyLoginByAddRemoveDBUser.
		Iterator iter = tempAddDBGroupMap.keySet().iterator();
		
		String dbGroupName = null;
		boolean exist = false;
		List dbGroupList = null;
		Object obj = null;
		AttributeRequest key = null;
		StringBuffer dbName = new StringBuffer();
		String aliasName = null; 
		StringBuffer exceptionBuffer = new StringBuffer();
		StringBuffer errorBuffer = new StringBuffer();
		while (iter.hasNext()) {
			key = (AttributeRequest) iter.next();
		// getting value from hmap for single attribute or with multi value type
			obj = tempAddDBGroupMap.get(key);
			log.debug(" I ");
			if (obj instanceof List && obj != null) {
				dbGroupList = (List) obj;
				Iterator listIter = dbGroupList.iterator();
				// looping multivalue
				while (listIter.hasNext()) {

					dbGroupName = (String) listIter.next();
					int delmiterIndex = dbGroupName.indexOf(".");
					String groupName = null;
					// List values without a dot are skipped silently; single string values are not
					// checked for a dot.
					if(delmiterIndex != -1){
						// Only database_groups and aliases requests reset dbName; for any other
						// attribute, dbName keeps the previous value and groupName stays null.
						if(key.getName().equals("database_groups") || key.getName().equals("aliases")){
							dbName = new StringBuffer();
							groupName = getManagedSystemName(dbGroupName,dbName,ObjectType.DATABASE_GROUP);					
						}
						List entitlementList = (List)multimap_attrReq.get(dbName.toString());
						// A database already claimed by another entitlement records an error for
						// this value, and continue moves on to the next value.
						if(Util.size(entitlementList)> 1)
						{						
							setErrorStatement(key,dbName,groupName,entitlementList,null,errorBuffer,false);	
							continue;
						}
						// On add, an existing database user aborts the whole operation with an
						// exception instead of a per-request error.
						if(isAdd){ 						
							exist  = checkForExistence(EntityType.DBUSER,dbName.toString(),loginName,connection);						
							if(!exist)
							{								
								createDBUser(loginName,loginName,dbName.toString(),groupName,connection,true);
							}
							else
							{								
								String databaseName = dbName.toString();
								Message deleteErrorMsg = new Message(
										"sybase_error_message_for_create_login_user",
										new Object[] { databaseName ,loginName,databaseName,groupName });
								exceptionBuffer.append(new Message(
										deleteErrorMsg.getLocalizedMessage()));
								throw new ConnectorException(exceptionBuffer.toString());
							}
						}
						else{ 	
							// Modify leaves the choice between creating the database user and
							// adding the existing user to the group to the helper.
							modifyLoginByAddRemoveDBUser(key,dbName,loginName,entitlementList,aliasName,groupName,errorBuffer,connection);
						}
					}
				}

			} else if (obj instanceof String) {
				dbGroupName = (String) obj;
				String groupName = null;
				if(key.getName().equals("database_groups") || key.getName().equals("aliases")){
					dbName = new StringBuffer();
					groupName = getManagedSystemName(dbGroupName,dbName,ObjectType.DATABASE_GROUP);					
				}
				List entitlementList = (List)multimap_attrReq.get(dbName.toString());
				if(Util.size(entitlementList)> 1)
				{						
					setErrorStatement(key,dbName,groupName,entitlementList,null,errorBuffer,false);	
				}
				else if(isAdd){
					exist  = checkForExistence(EntityType.DBUSER,dbName.toString(),loginName,connection);
					if(exist)
					{
						String databaseName = dbName.toString();
						Message deleteErrorMsg = new Message(
								"sybase_error_message_for_create_login_user",
								new Object[] { databaseName ,loginName,databaseName,groupName });
						exceptionBuffer.append(new Message(
								deleteErrorMsg.getLocalizedMessage()));
						throw new ConnectorException(exceptionBuffer.toString());
					}
					else
					{
						createDBUser(loginName,loginName,dbName.toString(),groupName,connection,true);
					}
				}
				else{

					modifyLoginByAddRemoveDBUser(key,dbName,loginName,entitlementList,aliasName,groupName,errorBuffer,connection);
				}
			
			}
			// Reset per request so later requests do not inherit this request's error text.
			errorBuffer =  new StringBuffer();
		}

	}
	
	/*
	 * helper method to create the database user of a login or add it to a group
	 */
	
	public void modifyLoginByAddRemoveDBUser(AttributeRequest key,		
			 StringBuffer dbName,String loginName,List entitlementList,String alias,String groupName,StringBuffer errorBuffer,Connection connection)  throws ConnectorException,
				GeneralException {
		String aliasName = null;
		boolean exist = false;
		// An existing database user is only added to the group; otherwise an alias already held by
		// the login in that database blocks creation and is reported, and without one the user is
		// created directly in the group.
		exist = checkForExistence(EntityType.DBUSER,dbName.toString(),loginName,connection);				
		if(!exist)
		{
			// check for alias
			aliasName =  checkForAlias(dbName.toString(),loginName,connection);
			if(Util.isNotNullOrEmpty(aliasName)) {			
				setErrorStatement(key,dbName,groupName,entitlementList,aliasName,errorBuffer,true);
			}else{ 	
				createDBUser(loginName,loginName,dbName.toString(),groupName,connection,true);
			}	
		}
		else {
			modifyDBUser(groupName, loginName, dbName.toString(), connection, DB_GROUP_OP.ADD);
		}
	}
	
	/*
	 * helper method to set Error statement for create user
	 */
	public void setErrorStatement(AttributeRequest key,StringBuffer dbName,String groupName,List entitlementList,String alias,StringBuffer errorBuffer,boolean isAlias){		
		// A new buffer means the stored message holds only this conflict, and the caller's buffer
		// is left unchanged.
		errorBuffer = new StringBuffer();
		// isAlias selects the alias-conflict message; otherwise the message lists every
		// entitlement that shares the database.
		if(isAlias){
			Message deleteErrorMsg = new Message(
					"sybase_error_message_for_alias_in_create_login_user",
					new Object[] { dbName.toString(),groupName,alias,dbName.toString() });
			errorBuffer.append(new Message(
					deleteErrorMsg.getLocalizedMessage()));
			setErrorStatus(key,errorBuffer);							
		}else{
			Message deleteErrorMsg = new Message(
					"sybase_error_message_for_database_group_in_create_login_user_list",
					new Object[] {dbName.toString(),groupName,entitlementList });
			errorBuffer.append(new Message(
					deleteErrorMsg.getLocalizedMessage()));
			setErrorStatus(key,errorBuffer);			
		}		
	}
	
	/*
	 * helper method to set Result Error Status
	 */
	private void setErrorStatus(AttributeRequest key, StringBuffer error){
		if(log.isErrorEnabled())
			log.error("Error at setErrorStatus:-"+error);
		// The result carries the status "failed" and the buffer's text as its error, and it is
		// attached directly to the request.
		ProvisioningResult presult = new ProvisioningResult();
		presult.setStatus("failed");
		presult.addError(error.toString());
		key.setResult(presult);
	}
	
	
	/*
	 * helper method to create user on server
	 */
	
	public void createDBUser(String userName,String nativeIdentity, String dbName,String groupName,Connection connection,boolean isGroupAssigned)throws ConnectorException {
		CallableStatement cstmt = null;
		String sql = null;
		try {
			// use Database
			useDatabase(dbName,connection); //use db
			// sp_adduser runs in the database selected just above.
			StringBuilder query = new StringBuilder();
			query.append("sp_adduser ?, ?, ? ").toString();

			sql = query.toString();
			if (log.isDebugEnabled()) {
				log.debug("createDBUser query is  " + sql);
			}
			cstmt = connection.prepareCall(sql);
			// Parameters bind in order and skip null values, so with a null userName and group
			// "g", the group binds at position 2.
			int count = 1;
			cstmt.setString(count, nativeIdentity);	
			if (null != userName) {
				count++;
				cstmt.setString(count, userName);
			}	
			if (null != groupName) {
				count++;
				cstmt.setString(count, groupName);
			}					
			// Errors that are not SQL or connector exceptions are not caught here and propagate
			// unchanged.
			cstmt.execute();
		}  catch (SQLException e){
			throw new ConnectorException(e);
		}catch  (ConnectorException e) {
			throw e;
		} finally {
			JDBCUtil.closeStatement(cstmt);
		}
	}

	/*
	 * Provisions Sybase server logins and roles from provisioning plans over JDBC. create routes an
	 * account request to setUserAttributes and a group request to setGroupAttributes, always in add
	 * mode. Each of these opens its own connection from the schema, checks whether the target exists
	 * in "master", and then creates or modifies it. Role membership is replaced with a
	 * revoke-all-then-grant sequence built from generated "?" lists. The static _type is read by
	 * setUserAttributes after getManagedSystemName runs, and because it is static every instance of
	 * the class sees the same value.
	 */
    /**
     * SECTION Create provision
     *
     * @throws GeneralException
     * @throws ConnectorException
     */

    public void create(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount) throws ConnectorException, GeneralException {
        // Always true, so both paths create the object and throw if it already exists.
        boolean isAdd = true;
        Schema schema = null;

        // based on the bol var getting the values from for given
        // request
        if (isAccount) {
            // if acount
            schema = getSchema("account");
            // Account requests go through the login-user path, which checks and provisions against
            // the "account" schema's connection.
            setUserAttributes(objectReq, isAdd, schema);
        } else {
            // if group
            schema = getSchema("group");
            // Group requests are treated as Sybase roles and use the "group" schema's connection.
            setGroupAttributes(objectReq, isAdd, schema);
        }
    }

    /**
     * Add or modify a group (role) in Sybase instance.
     */

    private void setGroupAttributes(ProvisioningPlan.AbstractRequest objectReq, boolean isAdd, Schema schema) throws ConnectorException {

        String nativeIdentity = objectReq.getNativeIdentity();
        String objAttrName;
        Object objAttrValue;

        List provisioning_list = null;
        provisioning_list = objectReq.getAttributeRequests();
        ProvisioningPlan.AttributeRequest provElements = null;
        objAttrName = null;
        objAttrValue = null;
        // Holds only "password" here; it is passed on to createUserRole or modifyRole.
        Map attrMap = new HashMap();
        Connection connection = null;
        // Collects member role names from every Add or Set member_roles request; a String value
        // adds one name and a List adds all of its entries.
        List memberroles = new ArrayList();
        // Member role names from Remove member_roles requests; they are taken out of the final list.
        List removeroles = new ArrayList();
        boolean memberRolesAddSet = false;
        boolean memberRolesRemove = false;

        /**
         * object Request will have list of object attribute request Iterator
         * over the object attribute request and get name , its attribute and
         * the values
         **/
        if (null != provisioning_list) {
            ListIterator itrProvList = provisioning_list.listIterator();
            if (null != itrProvList) {
                while (itrProvList.hasNext()) {
                    provElements = (ProvisioningPlan.AttributeRequest) itrProvList.next();
                    objAttrName = provElements.getName();
                    objAttrValue = provElements.getValue();
                    ProvisioningPlan.Operation op = provElements.getOp();
                    String opName = op.name();

                    // Only Add and Set are read here, so a Remove request for password is ignored;
                    // member_roles Remove requests are collected below.
                    if (opName.equals("Add") || opName.equals("Set")) {
                        if (objAttrName.equalsIgnoreCase("password")) {
                            attrMap.put("password", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("member_roles")) {
                            memberRolesAddSet = true;
                            if (null != objAttrValue) {
                                // Values that are neither String nor List are skipped without
                                // error.
                                if (objAttrValue instanceof String) {
                                    memberroles.add((String) objAttrValue);
                                } else if (objAttrValue instanceof List) {
                                    memberroles.addAll((List) objAttrValue);
                                }
                            }
                        }
                    }
                    if (opName.equals("Remove") && objAttrName.equalsIgnoreCase("member_roles")) {
                        memberRolesRemove = true;
                        if (objAttrValue instanceof String) {
                            removeroles.add((String) objAttrValue);
                        } else if (objAttrValue instanceof List) {
                            removeroles.addAll((List) objAttrValue);
                        }
                    }
                } // While iteration over ObjectAttribute Request
            }
        } // if for valid objectAttributeRequest

        try {
            // The connection is opened only after the plan has been scanned, and the finally block
            // always closes it.
            connection = getConnection(schema, null);

            boolean exist = false;
            // Existence is checked in the "master" database, and the result decides between create
            // and modify.
            exist = checkForExistence(EntityType.ROLE, "master", nativeIdentity, connection);
            // check whether the group is present or not - create else modify
            if (isAdd) {
                if (exist) {
                    throw new ConnectorException("Role " + nativeIdentity + " already exist on the server");
                } else {
                    // When called from create, isAdd is true, so a new role is created with the
                    // optional password from attrMap.
                    createUserRole(attrMap, nativeIdentity, connection);
                }
            } else {
                if (!exist)
                    throw new ConnectorException("Role " + nativeIdentity + " does not exist on the server");

                else {
                    if (log.isDebugEnabled())
                        log.debug("memberroles os " + memberroles);
                    // The member roles are replaced before permission requests are checked, so
                    // grants and revokes have already run when a permission request causes the
                    // failure below.
                    if (memberRolesAddSet || memberRolesRemove) {
                        if (!memberRolesAddSet) {
                            memberroles.addAll(getMemeberRoles(nativeIdentity, connection));
                        }
                        memberroles.removeAll(removeroles);
                        modifyRole(attrMap, nativeIdentity, memberroles, connection);
                    }
                    List permRequestList = objectReq.getPermissionRequests();
                    if (!Util.isEmpty(permRequestList)) {
                        if (log.isDebugEnabled())
                            log.debug("Direct Permission is no longer supported");
                        // A plain Exception is used here so that the catch below wraps it in a
                        // ConnectorException like every other failure.
                        throw new Exception("Direct Permission is no longer supported");
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including the ConnectorExceptions thrown above, reaches the caller
            // wrapped in a new ConnectorException.
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeConnection(connection);

        }

    }

    /**
     * Replace the member roles granted to the given role.
     */
    private void modifyRole(Map<String, Object> attr, String rolename, List<String> memeberroles, Connection connection)
            throws ConnectorException {
        // A single statement variable is reused for the revoke and then the grant; it is closed
        // and set to null after each use.
        PreparedStatement statement = null;
        try {
            // Validating the role existence
            String errorlist = "";
            boolean found = false;
            String tempRole = null;
            // Every requested member role is checked before anything changes, so a missing name
            // stops the method before any revoke. For example, members [a, b] with b absent give
            // the message "Role b not found ".
            int memeberrolesSize = memeberroles.size();
            for (int i = 0; i < memeberrolesSize; i++) {
                tempRole = memeberroles.get(i);
                found = checkForExistence(EntityType.ROLE, "master", tempRole, connection);
                if (!found)
                    errorlist = errorlist + "Role " + tempRole + " not found ";
            }

            // All missing names are gathered into one message rather than failing on the first
            // one.
            if (errorlist.length() > 0)
                throw new ConnectorException(errorlist);
            // Revoke Role from roles

            List existingRoles = getMemeberRoles(rolename, connection);
            // getMemeberRoles supplies the roles currently granted to rolename; these are all
            // revoked so that the grant below leaves exactly the requested set.
            int existingRolesSize = existingRoles.size();

            if (!existingRoles.isEmpty()) {
                // With two existing roles this builds "REVOKE ROLE ?,? FROM ?". Parameters 1 and 2
                // are the existing roles, and parameter 3 is rolename.
                String sql = "REVOKE ROLE " + getPlaceHolder(existingRolesSize) + " FROM ?";
                if (log.isDebugEnabled())
                    log.debug("revoke query  is " + sql);
                statement = getStatement(connection, sql);

                for (int counter = 0; counter < existingRolesSize; counter++) {
                    statement.setString(counter + 1, (String) existingRoles.get(counter));
                }
                // The target role always takes the last parameter index, which is size + 1.
                statement.setString(existingRolesSize + 1, rolename);
                executeStatement(statement, false);
                JDBCUtil.closeStatement(statement);
                statement = null;
            }

            // granting role to roles

            if (!memeberroles.isEmpty()) {
                // If the requested list is empty, this step is skipped, and the revoke above
                // leaves the role with no member roles.
                String grantRoleQuery =
                        " GRANT ROLE " + getPlaceHolder(memeberrolesSize) + " TO ?";
                if (log.isDebugEnabled())
                    log.debug("grant role query  is " + grantRoleQuery);
                statement = getStatement(connection, grantRoleQuery);


                for (int counter = 0; counter < memeberrolesSize; counter++) {
                    // Parameters 1 to memeberrolesSize take the requested names in list order, and
                    // rolename takes the final index below.
                    statement.setString(counter + 1, memeberroles.get(counter));
                }
                statement.setString(memeberrolesSize + 1, rolename);
                executeStatement(statement, false);
                JDBCUtil.closeStatement(statement);
                statement = null;
            }
        } catch (Exception e) {
            // A failure part way through does not undo an earlier revoke; it is rethrown wrapped
            // in a ConnectorException.
            throw new ConnectorException(e);
        }
    }

    /**
     * Create string of ?,?........,?
     */
    private String getPlaceHolder(int count) {
        // Gives count placeholders separated by commas and no trailing comma. For count 3, the
        // loop appends "?," at 3, "?," at 2 and "?" at 1, giving "?,?,?". A count of 0 or less
        // gives an empty string.
        StringBuffer queryHolder = new StringBuffer();
        while (count > 0) {
            queryHolder.append(count == 1 ? "?" : "?,");
            --count;
        }
        return (queryHolder.toString());

    }

    /**
     * Create Role on the server with password for the user
     *
     * @param attr
     * @param rolename
     * @param connection
     * @throws ConnectorException
     */
    private void createUserRole(Map<String, Object> attr, String rolename, Connection connection)
            throws ConnectorException {
        // first of all use master database
        useDatabase("master", connection);
        PreparedStatement statement = null;
        // Stays empty unless a password is given, which controls the choice made below.
        StringBuilder maskQuery = new StringBuilder();
        // create a query adding attribute first
        StringBuilder val = new StringBuilder();
        val.append("CREATE ROLE ");
        // The role name is quoted into the SQL text rather than bound as a parameter, and both the
        // name and the password go through Util.quoteSQLPassword.
        val.append("'" + Util.quoteSQLPassword(rolename) + "'");
        String passwd = (String) attr.get("password");
        if (null != passwd) {
            val.append(" WITH passwd '");

            // The masked copy is taken before the password is appended, so the two texts differ
            // only in the password literal.
            maskQuery = new StringBuilder(val.toString());
            val.append(Util.quoteSQLPassword(passwd)); //add actual password when executing the query
            // With rolename r1 and a password, the executed text is "CREATE ROLE 'r1' WITH passwd
            // '<quoted password>'", while the masked text shows '********' in its place.
            maskQuery.append(Util.quoteSQLPassword("********"));    //for debugging purpose
            val.append("'");

            maskQuery.append("'");

        }
        try {
            // The masked text is passed to setMaskedSQL when a password exists; otherwise the real
            // query is passed, since it holds nothing to hide.
            setMaskedSQL(maskQuery.length() > 0 ? maskQuery.toString() : val.toString());
            statement = getStatement(connection, val.toString());
            // Errors whose message contains "is currently offline" or "load database incomplete"
            // are ignored, so the method returns normally without reporting that the role was not
            // confirmed.
            executeStatement(statement, false);
        } catch (Exception e) {
            // in case db is offline
            if (e.getMessage().toLowerCase().contains("is currently offline")
                    || e.getMessage().toLowerCase().contains("load database incomplete")) {
            } else {
                throw new ConnectorException(e);
            }
        } finally {
            // The statement is always closed; the connection belongs to the caller.
            JDBCUtil.closeStatement(statement);
        }
    }


    /*************************************
     * SECTION END Create provision
     */


    /**
     * SECTION START Modify Provision
     */

    /***
     * Same code is used for add and set.
     *
     * @param objectReq
     * @param isAdd
     * @param schema
     * @throws ConnectorException
     */
    private void setUserAttributes(ProvisioningPlan.AbstractRequest objectReq,
                                   boolean isAdd, Schema schema) throws ConnectorException {

        // The login name returned by getManagedSystemName, which is what the existence check and
        // the create or modify calls use instead of the raw native identity.
        String identity = null;
        Map attrMap;
        Connection connection = null;
        // Set while scanning the plan but not passed to the create or modify calls below.
        DB_GROUP_OP dbOp = DB_GROUP_OP.UNKNOWN;
        // Filled by scanPlanForRedandancy from the attribute requests and passed unchanged to
        // createLoginUser or modifyLoginUser.
        MultiMap multimap_attrReq = new MultiValueMap();

        try {
            String nativeIdentity = objectReq.getNativeIdentity();
            if (log.isDebugEnabled())
                log.debug("setUserAttributes nativeIdentity received " + nativeIdentity);

            // Temporary lists to store values
            List directAddDbUserList = new ArrayList();
            List addDbUserList = new ArrayList();
            List directSetDbUserList = new ArrayList();
            List setDbUserList = new ArrayList();
            List directRemoveDbUserList = new ArrayList();
            List removeDbUserList = new ArrayList();

            // Map will hold the values received from the provisioning plan

            HashMap hMap_roles = new HashMap();
            HashMap hMap_roleAddList = new HashMap();
            HashMap hMap_roleSetList = new HashMap();
            HashMap hMap_roleRemoveList = new HashMap();

            HashMap hMap_dbuser = new HashMap();

            HashMap hMap_dbGroups = new HashMap();
            HashMap hMap_dbGroupsAddList = new HashMap();
            HashMap hMap_dbGroupsRemoveList = new HashMap();

            HashMap hMap_aliasAddList = new HashMap();
            HashMap hMap_aliasSetList = new HashMap();
            HashMap hMap_aliasRemoveList = new HashMap();
            HashMap hMap_aliases = new HashMap();

            connection = getConnection(schema, null);

            // populate the db objects for the managed system
            populateDBList(connection);
            checkIfCustomAlaises();
            aliasQuery = getAliasQuery();

            // Since empty string throws exception or can cause issues relating
            // to correct db in case of accounts
            StringBuffer databaseName = new StringBuffer();
            // setting nativeIdentity as manged system name
            identity = getManagedSystemName(nativeIdentity, databaseName, ObjectType.ACCOUNT);

            if (log.isDebugEnabled())
                log.debug("usertype is <" + _type + ">");
            // if native identity cant be found not found in any server (i.e.
            // remote or any database)
            if (_type.equals(EntityType.UNKNOWN)) {
                throw new ConnectorException("User not received properly");
            }

            String objAttrName = null;
            Object objAttrValue = null;
            ProvisioningPlan.AttributeRequest provElements = null;
            ProvisioningPlan.AttributeRequest addDBUserReq = null;
            ProvisioningPlan.AttributeRequest setDBUserReq = null;
            ProvisioningPlan.AttributeRequest removeDBUserReq = null;
            attrMap = new HashMap();

            /**
             * object Request will have list of object attribute request
             * Iterator over the object attribute request and get name , its
             * attribute and the values
             **/
            List provisioning_list = objectReq.getAttributeRequests();
            if (provisioning_list != null) {

                // The redundancy scan runs over the whole request list before the main loop reads
                // it.
                multimap_attrReq = scanPlanForRedandancy(provisioning_list, multimap_attrReq);

                ListIterator itrProvList = provisioning_list.listIterator();
                while (itrProvList.hasNext()) {
                    provElements = (ProvisioningPlan.AttributeRequest) itrProvList.next();
                    objAttrName = provElements.getName();
                    objAttrValue = provElements.getValue();
                    ProvisioningPlan.Operation op = provElements.getOp();
                    String opName = op.name();

                    // Simple login attributes are taken only from Add or Set. A later request with
                    // the same name overwrites the earlier value in attrMap.
                    if (opName.equals("Add") || opName.equals("Set")) {
                        // password in add - password will be part of provision
                        // plan as mandatory attribute

                        if (objAttrName.equalsIgnoreCase("password")) {
                            attrMap.put("password", objAttrValue);
                            // Set old password - if provided in args
                            if (provElements.getArgs() != null && provElements.getArgs().containsKey("currentPassword"))
                                attrMap.put("currentPassword", provElements.getArgs().get("currentPassword"));
                            // Check if password should be expired
                            if (provElements.getArgs() != null && provElements.getArgs().containsKey("preExpire"))
                                attrMap.put("preExpire", provElements.getArgs().getBoolean("preExpire"));
                        }
                        // db_group.
                        if (objAttrName.equalsIgnoreCase("groupname")) {
                            attrMap.put("groupname", objAttrValue);
                            dbOp = DB_GROUP_OP.ADD;
                        }

                        if (objAttrName.equalsIgnoreCase("default_database")) {
                            attrMap.put("default_database", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("default_language")) {
                            attrMap.put("default_language", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("full_name")) {
                            attrMap.put("full_name", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("password_expiration_interval")) {
                            attrMap.put("password_expiration_interval", objAttrValue);
                        }
                    }

                    // Role, db user, database group and alias requests are sorted by operation
                    // regardless of the Add/Set filter above.
                    if (objAttrName.equalsIgnoreCase("roles")) {
                        // role
                        if (opName.equals("Add")) {
                            hMap_roleAddList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Set")) {
                            hMap_roleSetList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Remove")) {
                            hMap_roleRemoveList.put(provElements, objAttrValue);
                        }
                    }

                    if (objAttrName.equalsIgnoreCase("db_user_name_detail")) {

                        if (opName.equals("Add")) {
                            // A String value is appended to the plain list. A List value replaces
                            // the direct list, so with two List-valued Adds only the later list is
                            // kept.
                            if (objAttrValue instanceof String)
                                addDbUserList.add((String) objAttrValue);
                            else if (objAttrValue instanceof List)
                                directAddDbUserList = (List) objAttrValue;
                            // Only the last request of each operation is remembered, and it
                            // becomes the key for the merged list below.
                            addDBUserReq = provElements;
                            _isDbUserNameDetail_active = true;
                        }
                        if (opName.equals("Set")) {
                            if (objAttrValue instanceof String)
                                setDbUserList.add((String) objAttrValue);
                            else if (objAttrValue instanceof List)
                                directSetDbUserList = (List) objAttrValue;
                            setDBUserReq = provElements;
                        }
                        if (opName.equals("Remove")) {
                            if (objAttrValue instanceof String)
                                removeDbUserList.add((String) objAttrValue);
                            else if (objAttrValue instanceof List)
                                directRemoveDbUserList = (List) objAttrValue;
                            removeDBUserReq = provElements;
                        }
                    }

                    if (objAttrName.equalsIgnoreCase("database_groups")) {
                        if (opName.equals("Add")) {
                            hMap_dbGroupsAddList.put(provElements, objAttrValue);
                        }

                        // A Remove on database_groups also writes the value into attrMap as
                        // "groupname", overwriting any groupname from an Add or Set.
                        if (opName.equals("Remove")) {
                            dbOp = DB_GROUP_OP.REMOVE;
                            attrMap.put("groupname", objAttrValue);
                            hMap_dbGroupsRemoveList.put(provElements, objAttrValue);
                        }
                    }
                    if (objAttrName.equalsIgnoreCase("aliases")) {
                        if (opName.equals("Add")) {
                            hMap_aliasAddList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Set")) {
                            hMap_aliasSetList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Remove")) {
                            hMap_aliasRemoveList.put(provElements, objAttrValue);
                        }
                    }

                }

            } else {
                if (log.isDebugEnabled())
                    log.debug("No attribure request received for " + nativeIdentity);
            }
            boolean isEntityPresent = false;

            // Only login users are provisioned; any other resolved type fails here, after the plan
            // has been scanned.
            if (!_type.equals(EntityType.LOGINUSER)) {
                throw new ConnectorException("Database User provisioning is not supported ");
            } else {
                // Role and alias maps get a key only for operations that actually occurred, so
                // callers can test for the key's presence.
                if (!hMap_roleAddList.isEmpty()) {
                    hMap_roles.put("Add", hMap_roleAddList);
                }
                if (!hMap_roleRemoveList.isEmpty()) {
                    hMap_roles.put("Remove", hMap_roleRemoveList);
                }
                if (!hMap_roleSetList.isEmpty()) {
                    hMap_roles.put("Set", hMap_roleSetList);
                }
                if (!hMap_aliasAddList.isEmpty()) {
                    hMap_aliases.put("Add", hMap_aliasAddList);
                }
                if (!hMap_aliasRemoveList.isEmpty()) {
                    hMap_aliases.put("Remove", hMap_aliasRemoveList);
                }
                if (!hMap_aliasSetList.isEmpty()) {
                    hMap_aliases.put("Set", hMap_aliasSetList);
                }
                // Database groups get both the "Add" and "Remove" keys if either is non-empty, so
                // an absent key means no group changes at all.
                if (!hMap_dbGroupsAddList.isEmpty() || !hMap_dbGroupsRemoveList.isEmpty()) {
                    hMap_dbGroups.put("Add", hMap_dbGroupsAddList);
                    hMap_dbGroups.put("Remove", hMap_dbGroupsRemoveList);
                }

                // put the direct add db_user_name_detail users in same list
                // with arrays

                if (!directAddDbUserList.isEmpty()) {
                    // String values come first and list values after, whatever their order in the
                    // plan. For example, Add "db1" followed by Add ["db2","db3"] gives
                    // ["db1","db2","db3"].
                    int addDBSize = directAddDbUserList.size();
                    for (int i = 0; i < addDBSize; i++) {
                        addDbUserList.add((String) directAddDbUserList.get(i));
                    }
                }
                HashMap tempAdd = new HashMap();
                // "Add", "Remove" and "Set" are always present in hMap_dbuser. Each holds one
                // entry whose key is the last request of that operation, or null if there was
                // none, and whose value is the possibly empty merged list.
                tempAdd.put(addDBUserReq, addDbUserList);
                hMap_dbuser.put("Add", tempAdd);

                if (!directRemoveDbUserList.isEmpty()) {
                    int removeDBSize = directRemoveDbUserList.size();
                    for (int i = 0; i < removeDBSize; i++) {
                        removeDbUserList.add((String) directRemoveDbUserList.get(i));
                    }
                }
                HashMap tempRemove = new HashMap();
                tempRemove.put(removeDBUserReq, removeDbUserList);
                hMap_dbuser.put("Remove", tempRemove);


                if (!directSetDbUserList.isEmpty()) {
                    int setDBSize = directSetDbUserList.size();
                    for (int i = 0; i < setDBSize; i++) {
                        setDbUserList.add((String) directSetDbUserList.get(i));
                    }
                }
                HashMap tempSet = new HashMap();
                tempSet.put(setDBUserReq, setDbUserList);
                hMap_dbuser.put("Set", tempSet);


                // The login must be absent for an add and present for a modify; either mismatch
                // throws before any change.
                isEntityPresent = checkForExistence(EntityType.LOGINUSER, "master", identity, connection);

                if (isAdd) {
                    if (isEntityPresent) {
                        throw new ConnectorException("Login user " + identity + " already exist on" + " Sybase server ");
                    } else {
                        // The create path receives the same bundle of maps as the modify path but
                        // not the schema.
                        createLoginUser(attrMap, identity, connection, hMap_roles, hMap_dbuser,
                                hMap_dbGroups, hMap_aliases, multimap_attrReq, isAdd);
                    }
                } else {
                    if (isEntityPresent) {
                        // as there is no difference between how add or modify
                        // works for user as all the elements to modify are
                        // present
                        modifyLoginUser(attrMap, identity, connection, hMap_roles, hMap_dbuser,
                                hMap_dbGroups, hMap_aliases, schema, multimap_attrReq, isAdd);
                    } else {
                        throw new ConnectorException("Login user " + identity + " does not exist on Sybase "
                                + "server ");
                    }
                }
            }
        } catch (Exception e) {
            // ConnectorExceptions thrown above are wrapped again, so callers see the original as
            // the cause.
            throw new ConnectorException(e);
        } finally {
            // The connection opened above is always closed here, including after a failure in
            // createLoginUser or modifyLoginUser.
            JDBCUtil.closeConnection(connection);
        }
    }

	/*
	 * Connects to a Sybase server over JDBC and changes logins and database users by calling Sybase
	 * system procedures such as sp_modifylogin, sp_password and sp_changegroup. modifyLoginUser is the
	 * main path: it applies the login's default database, language, full name, password and expiration
	 * interval, collects any errors, and then hands group, role and alias changes to one of two
	 * handlers. Helpers check that a group, user or role exists, or that a database is in _dblist,
	 * before anything is changed. getManagedSystemName splits a "database.name" identity and leaves
	 * its classification in the static _type field.
	 */
	/**
	 * Groups the database_groups and aliases values from Add requests by database name, putting
	 * them into the caller's map and returning that same map. Requests with other operations or
	 * attribute names are skipped, and a value that is neither a String nor a List adds nothing.
	 */
	public MultiMap scanPlanForRedandancy(List<AttributeRequest> attributeRequests, MultiMap userGroupNameMap) throws SchemaNotDefinedException,
			ObjectNotFoundException, ConnectionFailedException, ConnectorException {
		if (log.isDebugEnabled()) {
			log.debug("scanPlanForRedandancy---------");
		}
		AttributeRequest provElements = new AttributeRequest();
		String objAttrName;
		Object object = null;
		String dBUserNativeIdentity = null;
		List<String> dBUserNativeIdentityList = null;

		if (!Util.isEmpty(attributeRequests)) {
			ListIterator<AttributeRequest> itrProvList = attributeRequests.listIterator();
			Operation op;
			String opName;
			while (itrProvList.hasNext()) {
				provElements = itrProvList.next();
				objAttrName = provElements.getName();
				op = provElements.getOp();
				opName = op.name();

				if (opName.equals("Add") && (objAttrName.equals("database_groups") || objAttrName.equals("aliases"))) {
					object = provElements.getValue();

					if (object instanceof String) {
						dBUserNativeIdentity = (String) object;
						int delmiterIndex = dBUserNativeIdentity.indexOf(".");
						// The key is the trimmed text before the first dot, so "pubs2.grp1" is
						// stored under "pubs2"; each value is therefore expected to contain a dot.
						String dbName = dBUserNativeIdentity.substring(0, delmiterIndex).trim();
						userGroupNameMap.put(dbName, dBUserNativeIdentity);
					} else if (object instanceof List) {
						dBUserNativeIdentityList = (List<String>) object;
						Iterator<String> listIter = dBUserNativeIdentityList.iterator();

						while (listIter.hasNext()) {
							dBUserNativeIdentity = (String) listIter.next();
							int delmiterIndex = dBUserNativeIdentity.indexOf(".");
							String dbName = dBUserNativeIdentity.substring(0, delmiterIndex).trim();
							userGroupNameMap.put(dbName, dBUserNativeIdentity);
						}
					}
				}
			}
		}

		return userGroupNameMap;
	}

	/**
	 * Returns the part after the first dot and appends the part before it to databaseName, setting
	 * _type as a side effect. For example, "pubs2.jdoe" returns "jdoe", appends "pubs2", and takes
	 * its type from checkUserType.
	 */
	private String getManagedSystemName(String nativeIdentity, StringBuffer databaseName, ObjectType objectType)
			throws ConnectorException {
		int delmiterIndex = nativeIdentity.indexOf(".");
		String identity = nativeIdentity;
		String dbName = null;
		_type = EntityType.UNKNOWN;
		if (delmiterIndex != -1) {
			// remove database name
			identity = nativeIdentity.substring(delmiterIndex + 1).trim();
			dbName = nativeIdentity.substring(0, delmiterIndex).trim();
			if (!Util.isNullOrEmpty(dbName)) {
				_type = checkUserType(dbName, objectType);
				databaseName.append(dbName);
			} else if (objectType.equals(ObjectType.ACCOUNT)) {
				_type = EntityType.LOGINUSER;
			}
		} else {
			if (objectType.equals(ObjectType.ACCOUNT)) {
				_type = EntityType.LOGINUSER;
			}
		}

		// Login users are server-wide, so the whole identity is returned unchanged instead of the
		// stripped name.
		if (_type.equals(EntityType.LOGINUSER)) {
			identity = nativeIdentity;
		}
		return identity;
	}

	/**
	 * This method will modify the dbuser
	 * 
	 * @param grpName
	 * @param nativeIdentity
	 * @param dbName
	 * @param connection
	 * @param oper
	 * @throws ConnectorException
	 * @throws GeneralException
	 */
	public void modifyDBUser(String grpName, String nativeIdentity, String dbName, Connection connection,
			DB_GROUP_OP oper) throws ConnectorException, GeneralException {
		CallableStatement cstmt = null;

		if (log.isDebugEnabled()) {
			log.debug("Entering modifyDBUser " + dbName);
		}
		// A null group means there is nothing to change, so no statement is run.
		if (null != grpName) {
			try {
				if (oper == DB_GROUP_OP.ADD || oper == DB_GROUP_OP.SET) {

					// check for existence of this group
					boolean found = checkForExistence(EntityType.DBGROUP, dbName, grpName, connection);
					if (!found) {
						if (log.isDebugEnabled()) {
							log.debug("DB Group " + grpName + " not found on database " + dbName);
						}
						throw new ConnectorException("DB Group " + grpName + " not found on database " + dbName);
					} else {
						int count;
						StringBuffer changeGroupString = new StringBuffer();
						changeGroupString.append("sp_changegroup ?, ?");
						String sql = changeGroupString.toString();

						if (log.isDebugEnabled()) {
							log.debug("The SQL statement for modifyDBUser method is " + sql);
						}

						cstmt = connection.prepareCall(sql);
						count = 1;

						// The group is always bound as parameter 1. A null nativeIdentity leaves
						// parameter 2 unbound, and then the call fails and is wrapped in a
						// ConnectorException.
						if (null != grpName) {
							cstmt.setString(count, grpName);
						}

						if (null != nativeIdentity) {
							count++;
							cstmt.setString(count, nativeIdentity);
						}

						cstmt.executeUpdate();

					}
				} else {
					throw new ConnectorException("Remove database group operation not supported for database user");
				}
			} catch (ConnectorException ce) {
				throw ce;
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(cstmt);
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Nothing needs to be changed on database");
			}
		}
	}

	/**
	 * This method will check for the existence of given entity in database user
	 * or login user
	 * 
	 * @param type
	 * @param dbName
	 * @param loginName
	 * @param connection
	 */
	private boolean checkForExistence(EntityType type, String dbName, String loginName, Connection connection)
			throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String query = null;
		boolean found = false;
		StringBuffer sqlBuffer = new StringBuffer();
		try {
			if (type == EntityType.LOGINUSER) {
				query = getEntitySQL(EntityType.SINGLELOGINUSER);
			} else if (type == EntityType.DBUSER) {
				useDatabase(dbName, connection);
				sqlBuffer
						.append("select user_name(uid) as username  from sysusers where gid<>uid and user_name(uid) =?");
				query = sqlBuffer.toString();

			} else if (type == EntityType.ROLE) {
				query = getEntitySQL(EntityType.SINGLEROLE);
			} else if (type == EntityType.DBGROUP) {
				// check whether its a group or not
				useDatabase(dbName, connection);
				sqlBuffer.append("select * from sysusers where uid=gid and name=?");
				query = sqlBuffer.toString();
			}

			if (log.isDebugEnabled()) {
				log.debug("checkForExistence for entity " + type + " query is  " + query);
			}

			statement = getStatement(connection, query);
			// With a null name the placeholder is left unbound, and the resulting failure comes
			// back as a ConnectorException.
			if (null != loginName) {
				statement.setString(1, loginName);
			}
			result = executeStatement(statement, true);

			if (result.next()) {
				found = true;
			}
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		return found;
	}

	/**
	 * Returns false when _dblist is null or empty, and otherwise tests exact, case-sensitive
	 * membership.
	 */
	private boolean isDbNameValid(String databaseName) {
		boolean found = false;
		if (_dblist != null && !_dblist.isEmpty()) {
			found = _dblist.contains(databaseName);
		}
		return found;
	}

	/**
	 * This method will modify login user
	 * 
	 * @param loginUserMap
	 * @param nativeIdentity
	 * @param connection
	 * @param hroleMap
	 * @param hdbUsersList
	 * @param hMap_dbGroups
	 * @param hMap_aliases
	 * @param schema
	 * @param multimap_attrReq
	 * @param isAdd
	 * @throws ConnectorException
	 */
	public void modifyLoginUser(Map<String, Object> loginUserMap, String nativeIdentity, Connection connection,
			HashMap<String, HashMap<AttributeRequest, Object>> hroleMap,
			HashMap<String, HashMap<AttributeRequest, List<String>>> hdbUsersList,
			HashMap<String, HashMap<AttributeRequest, Object>> hMap_dbGroups,
			HashMap<String, HashMap<AttributeRequest, Object>> hMap_aliases, Schema schema,
			MultiMap multimap_attrReq, boolean isAdd) throws ConnectorException {
		CallableStatement cstmt = null;
		StringBuffer str;
		boolean found;
		String query = null;
		String errorlist = "";

		try {
			String dbName = (String) loginUserMap.get("default_database");
			str = new StringBuffer();
			found = false;
			if (null != dbName) {
				found = isDbNameValid(dbName);
				if (found) {
					cstmt = null;
					str.append("sp_modifylogin ?, defdb, ?");
					query = str.toString();
					if (log.isDebugEnabled()) {
						log.debug("The SQL for modify is " + query);
					}
					cstmt = connection.prepareCall(query);
					int count = 1;
					cstmt.setString(count, nativeIdentity);
					if (null != dbName) {
						count++;
						cstmt.setString(count, dbName);
					}
					cstmt.execute();

					cstmt.close();
				} else {
					errorlist = errorlist + "Default DB " + dbName + " not found ";
				}
			}

			String defLanguage = (String) loginUserMap.get("default_language");
			// us_english is skipped even when requested, so it is never checked or set by this
			// method.
			if ((defLanguage != null) && (!defLanguage.equals("us_english"))) {
				found = checkifLangExist(defLanguage, connection);
				if (found) {
					cstmt = null;
					str = null;
					str = new StringBuffer();
					str.append("sp_modifylogin ?, deflanguage, ?");
					query = str.toString();
					if (log.isDebugEnabled()) {
						log.debug("The SQL for modify is " + query);
					}
					cstmt = connection.prepareCall(query);
					int count = 1;
					cstmt.setString(count, nativeIdentity);
					if (null != defLanguage) {
						count++;
						cstmt.setString(count, defLanguage);
					}
					cstmt.execute();
					cstmt.close();
				} else {
					errorlist = errorlist + "Default Language " + defLanguage + " not found ";
				}
			}

			String fullname = (String) loginUserMap.get("full_name");
			if (null != fullname) {
				cstmt = null;
				str = null;
				str = new StringBuffer();
				str.append("sp_modifylogin ?, fullname, ?");
				query = str.toString();
				if (log.isDebugEnabled()) {
					log.debug("The SQL for modify is " + query);
				}
				cstmt = connection.prepareCall(query);
				int count = 1;
				cstmt.setString(count, nativeIdentity);
				if (null != fullname) {
					count++;
					cstmt.setString(count, fullname);
				}
				cstmt.execute();
				cstmt.close();
			}

			String chgPasswd = (String) loginUserMap.get("password");
			String currentPasswd = loginUserMap.get("currentPassword") != null ? (String) loginUserMap
					.get("currentPassword") : null;
			Boolean isPreExpire = loginUserMap.get("preExpire") != null ? (Boolean) loginUserMap.get("preExpire")
					: false;
			if (chgPasswd != null) {
				// This value is the caller password that the admin path passes to sp_password.
				String adminPassword = getEncryptedSchemaConfig(schema, "password");
				int pwdlen = 0;
				pwdlen = minPasswdlength(nativeIdentity, connection);
				// For example, with a minimum of 6, a 5-character password is recorded as an error
				// and no change is attempted.
				if (chgPasswd.length() < pwdlen) {
					errorlist = errorlist + "Password length is less then the minimum " + pwdlen + " ";
				} else {
					// The admin path runs when preExpire is set or no current password was given;
					// only a non-empty current password without preExpire uses the self-service
					// path.
					if ((null != isPreExpire && isPreExpire) || currentPasswd == null || currentPasswd.isEmpty()) {
						if(log.isDebugEnabled()){
							log.debug("Password change executed from admin context.");
						}
						changePassword(nativeIdentity, connection, chgPasswd, adminPassword);
					} else {
						changePasswordBySelfServe(connection, nativeIdentity, chgPasswd, currentPasswd);
					}
				}
			}

			if (null != loginUserMap.get("password_expiration_interval")) {
				setPasswordExpirationInterval(nativeIdentity,
						(String) loginUserMap.get("password_expiration_interval"), connection);
			}

			// errorlist starts as an empty string, so the null check never fails and the length
			// alone decides whether to throw.
			if (errorlist != null && errorlist.length() > 0) {
				if (log.isErrorEnabled()) {
					log.error("errorlist " + errorlist);
				}
				throw new ConnectorException(errorlist);
			} else {
				if (!_isDbUserNameDetail_active && hMap_dbGroups != null) {
					handleDbUserGroup(loginUserMap, nativeIdentity, hroleMap, hMap_dbGroups, hMap_aliases,
							connection, multimap_attrReq, isAdd);
				} else {
					handleRolesAndDBUserList(loginUserMap, nativeIdentity, hroleMap, hdbUsersList, hMap_dbGroups,
							hMap_aliases, connection, multimap_attrReq, isAdd);
				}
			}
		} catch (ConnectorException ce) {
			throw ce;
		} catch (Exception e) {
			throw new ConnectorException(e);
		}
	}

	/**
	 * Logs in as the user with currentPasswd and a NEWPASSWORD connection property, then runs
	 * sp_password on that session with currentPasswd as the caller password. It does nothing if
	 * the login connection is null or password_expired is not "NO".
	 */
	private void changePasswordBySelfServe(Connection adminCon, String nativeIdentity, String chgPasswd,
			String currentPasswd) throws SQLException, GeneralException {
		if (log.isDebugEnabled()) {
			log.debug("changePasswordBySelfServe execute: Native identity, chgPasswd and currentPasswd present.");
		}
		Properties properties = new Properties();
		String driverClass = (String) getAttributes().get("driverClass");
		String url = (String) getAttributes().get("url");
		properties.put("NEWPASSWORD", chgPasswd);
		Connection selfserveConnection = null;
		// The login details are read through the admin connection before the user's own session is
		// opened.
		HashMap<String, String> nativeIdentitydetails = getDisplayLoginDetails(nativeIdentity, adminCon);
		selfserveConnection = JDBCUtil.getConnection(driverClass, null, url, nativeIdentity, currentPasswd,
				properties);
		if (selfserveConnection != null) {

			try {
			// if password expired don't allow self serve
			if (nativeIdentitydetails != null && nativeIdentitydetails.containsKey("password_expired")
					&& "NO".equalsIgnoreCase(nativeIdentitydetails.get("password_expired"))) {
				changePassword(nativeIdentity, selfserveConnection, chgPasswd, currentPasswd);
			}

			} finally {
				selfserveConnection.close();
			}
		}
	}

	/**
	 * Calls sp_password with the caller's password, the new password and then the login name. Each
	 * later value moves up one position when an earlier one is null, so the order of the bindings
	 * matters.
	 */
	private void changePassword(String nativeIdentity, Connection connection, String chgPasswd, String adminPassword)
			throws SQLException {
		CallableStatement cstmt;
		StringBuffer str;
		String query;
		cstmt = null;
		str = null;
		str = new StringBuffer();
		str.append("sp_password ?,?,?");
		query = str.toString();
		if (log.isDebugEnabled()) {
			log.debug("The SQL for modify is " + query);
		}

		cstmt = connection.prepareCall(query);
		int count = 1;
		cstmt.setString(count, adminPassword);
		if (null != chgPasswd) {
			count++;
			cstmt.setString(count, chgPasswd);
		}

		if (null != nativeIdentity) {
			count++;
			cstmt.setString(count, nativeIdentity);
		}

		cstmt.execute();
		cstmt.close();
		if(log.isDebugEnabled()){
			log.debug("changePassword executed successful.");
		}
	}

	/*
	 * Provisions a Sybase server over JDBC on top of JDBCConnector. Enable and disable first apply any
	 * attribute changes through modify and then lock or unlock the login with sp_locklogin. Delete
	 * either removes a login after populateDBList runs, or drops a role from master. Role grants and
	 * revokes are first checked one by one through formAddRemoveRoleQuery, then sent as a single GRANT
	 * or REVOKE statement, and per-request failures are recorded on the requests. checkUserType
	 * classifies a name against the shared _dblist and yields UNKNOWN until that list is set.
	 */
	/*
	 * This method returns the minimum password length by executing the SP command
	 * "sp_displaylogin loginname"
	 */
	public int minPasswdlength(String loginName, Connection connection) throws ConnectorException {
		// Stays -1 when no warning message contains the minimum-length label.
		int length = -1;
		CallableStatement cstmt = null;

		try {

			StringBuffer str = new StringBuffer();
			str.append("sp_displaylogin ?");
			String sql = str.toString();

			if (log.isDebugEnabled()) {
				log.debug("The SQL  is " + sql);
			}

			// The procedure's report is read from the statement's SQLWarning chain rather than
			// from a result set, so executeUpdate is enough to run it.
			cstmt = connection.prepareCall(sql);
			cstmt.setString(1, loginName);
			cstmt.executeUpdate();

			SQLWarning sqw = cstmt.getWarnings();
			String minlength = null;
			while (sqw != null) {
				sqw = sqw.getNextWarning();
				if (sqw != null) {
					String message = sqw.getMessage();
					String text = "Minimum password length:";
					int index = message.indexOf(text);
					if (index != -1) {

						// The value is the text after the label, trimmed; for example "Minimum
						// password length: 6" gives " 6", then "6", then 6. A non-numeric value
						// throws, and the catch below wraps it in ConnectorException.
						minlength = message.substring(index + text.length(), message.length());
						minlength = minlength.trim();
						length = Integer.parseInt(minlength);
						break;
					}

				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception ");
			}
			throw new ConnectorException(e);
		} finally {
			closeStatement(cstmt);
		}

		return length;
	}

	/*
	 * This method checks whether the given language exists in the syslanguages
	 * table of the master database.
	 */
	private boolean checkifLangExist(String lang, Connection connection) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet results = null;
		boolean found = false;
		String query = null;

		try {
			// syslanguages is read from master, so the connection is switched there first and
			// stays on master afterwards.
			useDatabase("master", connection);
			query = "select name from syslanguages";
			statement = getStatement(connection, query);
			results = executeStatement(statement, true);
			while (results.next()) {
				// The match is an exact, case-sensitive string comparison.
				if (results.getString("name").equals(lang)) {
					found = true;
					break;
				}
			}
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}

		return found;
	}

	/**
	 * the method addRemoveRolesToUser() is used to add a role to a user or to
	 * remove a role from a user. This method takes a HashMap which has both
	 * AttributeRequests which are roles. It can be both List and String values.
	 * 
	 * The Ops is a boolean operator which indicates two operations to be done here.
	 * If it is true then it is grant role and if it is false it's a revoke role
	 * This methods forms the query for both add and remove roles for user. If there
	 * are any errors in adding a role then these errors are collectively tacked and
	 * delivered back to the provisioning engine through ProvisioningResult so that
	 * the role assignment is in partial commited state.
	 * 
	 * @param hMaprole
	 * @param connection
	 * @param loginUserName
	 * @param Ops
	 * @throws ConnectorException
	 */
	private void addRemoveRolesToUser(HashMap<ProvisioningPlan.AttributeRequest, Object> hMaprole,
			Connection connection, String loginUserName, boolean Ops) throws ConnectorException {
		Iterator iter = hMaprole.keySet().iterator();
		String roleName = null;
		boolean exist = false;
		ProvisioningResult presult = null;
		Iterator listIter = null;
		List roleList = null;
		// roles that got a placeholder in the query, in placeholder order
		List<String> validRoles = new ArrayList<String>();
		StringBuffer error = new StringBuffer();
		StringBuffer sucess = new StringBuffer();
		StringBuffer query = null;
		int count = 1;
		// Ops picks the verb here and the preposition later: TO for GRANT, FROM for REVOKE.
		if (Ops) {
			query = new StringBuffer("GRANT ROLE ");
		} else {
			query = new StringBuffer("REVOKE ROLE ");
		}
		ArrayList loginuserRoleList = null;
		boolean alreadyPresent = false;
		Object obj = null;
		ProvisioningPlan.AttributeRequest key = null;
		ArrayList<String> errorlist = new ArrayList<String>();
		ArrayList<String> sucesslist = new ArrayList<String>();
		StringBuffer validQuery = new StringBuffer();
		boolean isValidQuery = false;
		while (iter.hasNext()) {

			key = (ProvisioningPlan.AttributeRequest) iter.next();
			obj = hMaprole.get(key);
			error = new StringBuffer();
			sucess = new StringBuffer();
			errorlist = new ArrayList<String>();
			sucesslist = new ArrayList<String>();
			log.debug(" I ");
			// For a list value, each role is validated; a valid role adds one "?," placeholder and
			// is appended to validRoles, so the binding order matches the placeholder order.
			if ((obj instanceof List) && obj != null) {
				log.debug(" II " + obj);
				roleList = (List) obj;
				listIter = roleList.iterator();
				while (listIter.hasNext()) {
					roleName = (String) listIter.next();
					formAddRemoveRoleQuery(Ops, roleName, errorlist, sucesslist, connection, validQuery, true,
							loginUserName);
					if (log.isDebugEnabled()) {
						log.debug("Validquery is 1 " + validQuery.toString());
					}
					// formAddRemoveRoleQuery reports a valid role by appending "true" to
					// validQuery. The buffer is replaced after each role so the next check starts
					// empty.
					if (validQuery.toString().equals("true")) {
						query.append("?").append(",");
						validRoles.add(roleName);

						isValidQuery = true;

					}
					validQuery = new StringBuffer();
				}

				// Errors are concatenated and any success messages are appended after them, so one
				// failed result on this request lists what was rejected and what was accepted. The
				// final character of the combined text is dropped.
				if (!errorlist.isEmpty()) {
					for (String element : errorlist) {
						error.append(element);
					}
					if (error.length() > 0) {
						if (!sucesslist.isEmpty()) {
							log.debug("sucess list  " + sucesslist);
							for (String element : sucesslist) {
								sucess.append(element);
							}
						}
						if (sucess.length() > 0) {
							error.append(sucess);
						}
						presult = new ProvisioningResult();
						presult.setStatus("failed");
						presult.addError(error.substring(0, error.length() - 1));
						key.setResult(presult);

					}
				}
			} else if ((obj instanceof String)) {
				roleName = (String) obj;
				if (roleList == null) {

					roleList = new ArrayList();
				}
				roleList.add(roleName);

				formAddRemoveRoleQuery(Ops, roleName, errorlist, sucesslist, connection, validQuery, false,
						loginUserName);
				if (log.isDebugEnabled()) {
					log.debug("Validquery is 2 " + validQuery.toString());
				}
				if (validQuery.toString().equals("true")) {
					query.append("?").append(",");
					validRoles.add(roleName);
					isValidQuery = true;
					log.debug("query is 1 " + query.toString());
				}
				validQuery = new StringBuffer();
				if (!errorlist.isEmpty()) {
					for (String element : errorlist) {
						error.append(element);
					}
					if (error.length() > 0) {
						presult = new ProvisioningResult();
						presult.setStatus("failed");
						presult.addError(error.toString());
						key.setResult(presult);
					}

				}
				// The error list is renewed after a String request so its messages are not carried
				// into the next key.
				errorlist = new ArrayList<String>();

			}
		}
		// The statement runs only if at least one role passed validation; rejected roles are still
		// reported on their own requests, so the operation can partly succeed.
		if (isValidQuery) {
			String sql = null;
			if (query.length() > 0) {
				// Removes the trailing comma. Example: grant with valid roles r1 and r2 becomes
				// "GRANT ROLE ?,?", then "GRANT ROLE ?,? TO  ?".
				sql = query.substring(0, query.length() - 1);
			}
			String subs = null;
			if (Ops) {
				subs = " TO ";
			} else {
				subs = " FROM ";
			}

			sql = sql + subs + " ?";
			PreparedStatement statement = null;
			ResultSet result = null;
			try {
				if (log.isDebugEnabled()) {
					log.debug("addRemoveRolesToUser " + sql);
				}
				statement = getStatement(connection, sql);
				listIter = validRoles.iterator();
				while (listIter.hasNext()) {
					roleName = (String) listIter.next();
					// Roles bind to positions 1..n in validRoles order; the login then takes
					// position n+1, for example 3 when there are two roles.
					statement.setString(count, roleName);
					count++;

				}
				if (null != loginUserName) {
					statement.setString(count, loginUserName);
				}
				executeStatement(statement, false);

			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("Exception removeRolesToUser " + e.getMessage(), e);
				}
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(statement);
			}

		}
	}

	/**
	 * This method is called from addRemoveRolesToUser. It fills two lists, one
	 * for errors and one for successes. Error is used to store the errors while
	 * granting or revoking roles and sucess is used to store the successful
	 * assignment/revoking of roles. It first checks that the role exists. For a
	 * revoke, for example of role "administrator" from the user "sa", it fetches
	 * the roles granted to the user sa in an arrayList which is called
	 * loginuserRoleList and marks the revoke as valid only if the role is assigned
	 * to the user, otherwise it puts the error in the errorlist in below format,
	 * where roleName=administrator and loginUserName is sa: " Role administrator
	 * has not been granted to user sa"
	 * 
	 * Similar case is for granting a role. A valid role is reported by appending
	 * "true" to validQuery.
	 * 
	 * @param Ops
	 * @param roleName
	 * @param errorList
	 * @param sucessList
	 * @param conn
	 * @param validQuery
	 * @param isList
	 * @param loginUserName
	 * @throws ConnectorException
	 */
	private void formAddRemoveRoleQuery(boolean Ops, String roleName, ArrayList<String> errorList,
			ArrayList<String> sucessList, Connection conn, StringBuffer validQuery, boolean isList,
			String loginUserName) throws ConnectorException {
		StringBuffer error = new StringBuffer();
		StringBuffer sucess = new StringBuffer();
		ArrayList loginuserRoleList = null;
		boolean alreadyPresent = false;
		// Every role, granted or revoked, must exist in master first; otherwise only an error
		// message is produced and validQuery stays empty.
		boolean exist = checkForExistence(EntityType.ROLE, "master", roleName, conn);
		if (!exist) {
			log.debug(" in not exist ");
			error.append("Cannot ");
			if (Ops) {
				error.append("add ");
			} else {
				error.append("remove ");
			}

			error.append(" role ").append(roleName).append(", it does not exist ");
			// In list form each message ends with a separator so the caller can join the messages
			// directly.
			if (isList) {
				error.append(",");
			}
		} else if (!Ops) {
			// A revoke is valid only when getRoles for the login already contains the role; an
			// empty or null result makes it an error.
			loginuserRoleList = getRoles(loginUserName);
			if (null != loginuserRoleList && !loginuserRoleList.isEmpty()) {
				alreadyPresent = loginuserRoleList.contains(roleName);
			}
			if (alreadyPresent) {
				validQuery.append("true");
				if (isList) {
					sucess.append(" Removed role ").append(roleName).append("'");
				}

			} else {
				error.append(" Role ").append(roleName).append(" has not been granted to user ").append(loginUserName);
				if (isList) {
					error.append(" ,");
				}
			}
		} else {
			// A grant of an existing role is always treated as valid, with no check that the user
			// already holds it.
			validQuery.append("true");
			if (isList) {
				sucess.append(" Sucessfully  Added role ").append(roleName).append(" ,");
			}
		}

		// For each role, at most one of the error or success buffers is non-empty, so only one
		// list grows per call.
		if (error.length() > 0) {
			log.debug("adding to erro list ");
			errorList.add(error.toString());

		}
		if (sucess.length() > 0) {
			log.debug("adding to sucess list ");
			sucessList.add(sucess.toString());

		}

	}

	/*
	 * This method is used to lock or unlock a sybase user depending on the status
	 * boolean variaable
	 */
	private void changeUserStatus(String loginName, boolean status, Connection connection) throws ConnectorException {
		// The login must exist in master; otherwise nothing is executed and a ConnectorException
		// is thrown.
		boolean exist = checkForExistence(EntityType.LOGINUSER, "master", loginName, connection);
		StringBuffer error = new StringBuffer();
		if (exist) {
			// sp_locklogin is run with master as the current database.
			useDatabase("master", connection);
			if (log.isDebugEnabled()) {
				log.debug("Setting connection to use master database before sp_locklogin call");
			}
			CallableStatement cstmt = null;
			StringBuffer str = new StringBuffer();
			str.append(" sp_locklogin ?");
			String sql = str.toString();
			// status false locks the login and true unlocks it. The action is written into the SQL
			// text, and only the login name is bound.
			if (!status) {
				sql = sql + " , 'lock'";
			} else {

				sql = sql + " , 'unlock'";
			}
			try {
				if (log.isDebugEnabled()) {
					log.debug("changeUserStatus query is  " + sql);
				}
				cstmt = connection.prepareCall(sql);

				cstmt.setString(1, loginName);
				cstmt.executeUpdate();
			}
			
			catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(cstmt);
			}

		} else {
			throw new ConnectorException(" LoginUser does not exist");
		}

	}

	/**
	 * This method disable an account.
	 */
	public void disable(ProvisioningPlan.AbstractRequest object, boolean isAccount)
			throws ConnectorException, ObjectNotFoundException {
		Schema schema = null;
		String loginUserName = object.getNativeIdentity();
		List attrRequestslist = object.getAttributeRequests();
		if (isAccount) {
			Connection connection = null;
			try {
				// Attribute changes are applied before the lock, so a failure in modify stops the
				// call before the account is locked.
				if (!Util.isEmpty(attrRequestslist)) {
					modify(object, isAccount);
				}
				schema = getSchema("account");
				// A connection is taken from the account schema for the lock and is always closed
				// in finally.
				connection = getConnection(schema, null);
				changeUserStatus(loginUserName, false, connection);
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeConnection(connection);
			}
		} else {
			// Only account requests can be disabled; any other request type fails immediately.
			throw new ConnectorException("Disable operation is not supported for Non Account type");
		}
	}

	/**
	 * This method enables an account..
	 */
	public void enable(ProvisioningPlan.AbstractRequest object, boolean isAccount)
			throws ConnectorException, ObjectNotFoundException {
		Schema schema = null;
		List attrRequestslist = object.getAttributeRequests();
		String loginUserName = object.getNativeIdentity();
		if (isAccount) {
			Connection connection = null;
			try {
				// As in disable, pending attribute changes are applied before the account is
				// unlocked.
				if (!Util.isEmpty(attrRequestslist)) {
					modify(object, isAccount);
				}
				schema = getSchema("account");
				connection = getConnection(schema, null);
				// true selects the unlock action in changeUserStatus.
				changeUserStatus(loginUserName, true, connection);
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeConnection(connection);
			}
		} else {
			// Only account requests can be enabled; any other request type fails immediately.
			throw new ConnectorException("Enable operation is not supported for Non Account type");
		}

	}

	/** This method is for deleting the objects from sybase database. **/
	public void delete(ProvisioningPlan.AbstractRequest object, boolean isAccount)
			throws ConnectorException, ObjectNotFoundException, SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		String loginUserName = object.getNativeIdentity();
		Schema schema = null;
		StringBuffer sql = new StringBuffer();
		if (isAccount) {
			try {
				schema = getSchema("account");
				connection = getConnection(schema, null);

				// populateDBList runs on the same connection before deleteLoginUser, which uses
				// that connection to remove the login.
				populateDBList(connection);
				deleteLoginUser(loginUserName, connection);
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeConnection(connection);
			}
		} else {
			// The role name is placed in the SQL text between single quotes after
			// Util.quoteSQLPassword, not bound as a parameter.
			sql.append("DROP ROLE '");
			sql.append(Util.quoteSQLPassword(loginUserName));
			sql.append("'");
			try {

				// schema is still null on this branch, so the connection is requested without a
				// schema.
				connection = getConnection(schema, null);
				useDatabase("master", connection);
				boolean found = false;
				found = checkForExistence(EntityType.ROLE, "master", loginUserName, connection);
				// A missing role raises ObjectNotFoundException, which the next catch rethrows
				// unchanged instead of wrapping it, so callers can tell "not found" apart from
				// other failures.
				if (!found) {
					throw new ObjectNotFoundException("Role " + loginUserName + " not found on sybase server ");
				}
				statement = getStatement(connection, sql.toString());
				executeStatement(statement, false);

			} catch (ObjectNotFoundException e) {
				throw e;
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(statement);
				JDBCUtil.closeConnection(connection);
			}

		}
	}
	
	/** 
	 * This method identifies user type 
	 * 
	 * @param checkString user string
	 * @param objectType object type
	 * @return user type
	 * @throws ConnectorException
	 */
	public EntityType checkUserType(String checkString, ObjectType objectType)
			throws ConnectorException {

		EntityType userType = EntityType.UNKNOWN;

		// Without _dblist the result is always UNKNOWN, whatever the object type.
		if (_dblist != null) {
			boolean found = isDbNameValid(checkString);

			// A name that is not a valid database name becomes LOGINUSER only for ACCOUNT; every
			// other object type stays UNKNOWN.
			if (!found) {
				if (objectType.equals(ObjectType.ACCOUNT)) {
					userType = EntityType.LOGINUSER;
				}
			} else {

				// A valid database name maps ACCOUNT to DBUSER, DATABASE_GROUP to DBGROUP and
				// ALIAS to ALIASUSER. GROUP gives UNKNOWN in both branches.
				if (objectType.equals(ObjectType.ACCOUNT)) {
					userType = EntityType.DBUSER;
				} else if (objectType.equals(ObjectType.DATABASE_GROUP)) {
					userType = EntityType.DBGROUP;
				} else if (objectType.equals(ObjectType.ALIAS)) {
					userType = EntityType.ALIASUSER;
				}

			}
		}

		return userType;
	}

	/*
	 * Removes Sybase logins together with the database users or aliases that depend on them, and
	 * supplies configuration defaults and account-object building for a JDBC-based connector.
	 * deleteLoginUser drives the removal: for each database in _dblist it switches context with
	 * useDatabase, looks for an alias with checkForAlias and then a direct user with
	 * checkForDirectUser, and drops these with sp_dropalias or sp_dropuser when DeleteLoginBYdefault
	 * is true. It then switches to master and drops the login itself. Every per-database query relies
	 * on the database that the preceding useDatabase call selected. useDatabase may also move a
	 * database from _includeDB to _excludedDB.
	 */
    /**
     * Drops the user from the given database.
     * @throws ConnectorException
     * @throws ObjectNotFoundException
     */
    public void deleteDBUser(String identity, String db, Connection con, boolean checkforDB  ) throws ConnectorException, ObjectNotFoundException
    { 
    	PreparedStatement pst = null;
    	CallableStatement stmt = null;
    	ResultSet rs = null;
    	//Flag to check if user found in database
    	boolean found_user = true;
    	
    	
    	String dbsql = "use " + db;
    	try {
    		// Switch Database to db
    		useDatabase(db, con);
    		
    		// When checkforDB is false, found_user stays true, so sp_dropuser runs without any
    		// existence check.
    		if(checkforDB) {
    		
	    		found_user = false;
	    		//Check that the user exists in the database
	    		String checkSql="SELECT SUSER_NAME (U.suid), G.name FROM sysusers U, sysusers G WHERE U.gid <> U.uid AND U.gid = G.uid   AND  U.name = ?";
	            if (log.isDebugEnabled()) log.debug("deletDBUser " + checkSql);
	            
	            pst = getStatement(con, checkSql);
	            pst.setString(1, identity);
	            rs = executeStatement(pst, true);
	            // One returned row is enough to mark the user as present.
	            while (rs.next()){
	            	found_user = true;
	            }
    		}
    		
            // Closed before the drop so the lookup's statement and result are not left open while
            // sp_dropuser runs.
            JDBCUtil.closeStatement(pst);
            JDBCUtil.closeResult(rs);
            
            if(!found_user) {
            	// This exception is caught by the catch below and reaches the caller wrapped in a
            	// ConnectorException.
            	throw new ObjectNotFoundException("User " + identity + " not found in  database " + db);
            }
            
            
            //  Now delete the user	
            StringBuffer buffer = new StringBuffer();
    			
    		buffer.append("sp_dropuser ?");	
            
            String sql = buffer.toString();
            if (log.isDebugEnabled()) log.debug("deletDBUser " + sql);
            stmt = con.prepareCall(sql);   
            stmt.setString(1,identity);
	    	
	        stmt.executeUpdate();	
	        
    		
    	} catch (Exception ex){
    		if (log.isErrorEnabled())	log.error("deletDBUser Exception  " + ex.getMessage());
    		throw new ConnectorException(ex);
    	} finally {
    		JDBCUtil.closeStatement(stmt);
    	}
   	}
    
    public void deleteAliasUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException {
    	CallableStatement stmt = null;	
    	try {
    		StringBuffer buffer = new StringBuffer();
    			
    		// Runs in the database that is currently selected, so the caller must switch databases
    		// first; the argument is the login name.
    		buffer.append("sp_dropalias ?");	
    		
    		String sql = buffer.toString();
    		if (log.isDebugEnabled()) log.debug("**************** deleteAliasUser " + sql);

    		stmt = con.prepareCall(sql); 
    		stmt.setString(1, identity);
    		
    		stmt.executeUpdate();
    	} catch (Exception ex) {
    		if (log.isErrorEnabled())	log.error("deleteAliasUser Exception  " + ex.getMessage());
    		throw new ConnectorException(ex);
    	} finally {
    		JDBCUtil.closeStatement(stmt);
    	}
    	
    	
    }

public void deleteDirectUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException {
		
		CallableStatement stmt = null;	
    	try {
    		StringBuffer buffer = new StringBuffer();
    			
    		// Takes the database user name, which deleteLoginUser obtains from checkForDirectUser,
    		// not the login name.
    		buffer.append("sp_dropuser ?");		
    		
    		String sql = buffer.toString();
    		if (log.isDebugEnabled()) log.debug("************* deleteDirectUser " + sql);

    		stmt = con.prepareCall(sql); 
    		stmt.setString(1, identity);
    		
    		stmt.executeUpdate();
    	} catch (Exception ex) {
    		if (log.isErrorEnabled())	log.error("Exception  " + ex.getMessage());
    		throw new ConnectorException(ex);
    	} finally {
    		JDBCUtil.closeStatement(stmt);
    	}
    	
    	
    }

    /**
     * Drops the login.
     * @throws ConnectorException
     * @throws ObjectNotFoundException
     */
    public void deleteUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException
    {
    	CallableStatement stmt = null;	 	
    	 try
    	 {
    		 StringBuffer buffer = new StringBuffer();
    			
    		buffer.append("drop login ?");
    		// The suffix follows the placeholder, giving "drop login ? with override".
    		if (_isOfflineDBPresent) buffer.append(" with override");
    		
    		String sql = buffer.toString();
    		if (log.isDebugEnabled()) log.debug(" deleteUser " + sql);
    		 
    		stmt = con.prepareCall(sql);
	    	stmt.setString(1, identity);
	        stmt.executeUpdate();
    	 }
    	 
    	 catch (Exception ex)
    	 {
    		 if (log.isErrorEnabled())	log.error("deleteUser Exception  " + ex.getMessage());	
    		 throw new ConnectorException(ex);
    	 } finally {
    		 JDBCUtil.closeStatement(stmt);
    	 }	 
    }
   
   /**
    * use database used for switching database
    * @throws ConnectorException
    */
   public void useDatabase(String dbName, Connection con) throws ConnectorException {
	   
	   String dbsql = "use ?";
       if (log.isDebugEnabled()) log.debug("useDatabase " + dbsql);

       PreparedStatement pst = null;
       
       try {
           pst = con.prepareCall(dbsql);
           pst.setString(1, dbName);
           executeStatement(pst, false);
       }
       catch (SQLException | ConnectorException ex)  {
    	   if (log.isErrorEnabled()) log.error(ex.getMessage() + " _excludedDB " + _excludedDB + "   _includeDB" + _includeDB);
           // A missing-user error is swallowed only when at least one of the two lists is
           // non-empty; for example, with dbName "sales" and _includeDB [sales, hr], _includeDB
           // becomes [hr] and _excludedDB gains "sales". Every other SQL error is wrapped and
           // rethrown.
           if(ex.getMessage().contains("is not a valid user in database") && !(Util.isEmpty(_excludedDB) && Util.isEmpty(_includeDB))) {
        	   _excludedDB.add(dbName);
        	   _includeDB.remove(dbName);
           } else throw new ConnectorException(ex);
       }
       finally {
           JDBCUtil.closeStatement(pst);
       }

   }
   
   /**
    * Chech for alias
    * @return the alias name, or null if there is none
    * @throws ConnectorException
    */
   public String checkForAlias (String dbName, String identity, Connection con) throws ConnectorException {
	   
	   // Switch to the relevant database before invoking the query
	   String aliasName = null;
	   // Also sets the database context that checkForDirectUser later relies on inside
	   // deleteLoginUser.
	   useDatabase(dbName,con);
	   
	   StringBuffer buffer = new StringBuffer();
		
		// Finds aliases by joining sysalternates to sysusers on the alternate suid, with the alias
		// owner matched by login name.
		buffer.append("select u.name from sysalternates a, sysusers u where a.altsuid = u.suid and suser_name (a.suid)=?");
		
		String sql = buffer.toString();
		if (log.isDebugEnabled()) log.debug("checkForAlias " + sql);

		PreparedStatement pst = null;
		ResultSet rs = null;   
	   
	   try {
		    pst = getStatement(con, sql);
		    pst.setString(1, identity);
		    rs = executeStatement(pst, true);
		    // If several rows match, the last name read is returned; null means no alias.
		    while( rs.next() ) {
		    	aliasName = rs.getString("name");
		    	
		    }
	   } catch(Exception ex) {
		   throw new ConnectorException(ex);
	   } finally {
		   JDBCUtil.closeStatement(pst);
		   JDBCUtil.closeResult(rs);
		   	
	   }
	   
	   return aliasName;
	  
   }
   
   /**
    * Determine if this user has direct access to the database
    * @return the user name in the database, or null if there is none
    * @throws ConnectorException
    */
   private String checkForDirectUser(String identity, Connection con) throws ConnectorException 
   {
	   // Check this for direct user
	   
	   StringBuffer buffer = new StringBuffer();
		
		// Matches by login name through suser_name, unlike the user-name lookup in deleteDBUser,
		// and runs in whichever database is currently selected.
		buffer.append("select u.name as username, g.name from sysusers u, sysusers g where u.gid <> u.uid and u.gid = g.uid  and  suser_name (u.suid) =?");
		
		String sql = buffer.toString();
		
		PreparedStatement pst = null;
		ResultSet rs = null;
		String directname = null;
		
		if (log.isDebugEnabled()) log.debug("checkForDirectUser " +sql);
		
		try {
			pst = getStatement(con, sql);
		    pst.setString(1, identity);
		    rs = executeStatement(pst, true);
		    while( rs.next() ) {
		    	// The last matching row wins; null means the login has no direct user here.
		    	directname = rs.getString("username");	    	
		    }
		} catch(Exception ex) {
			
			throw new ConnectorException(ex);
			
		} finally {
			JDBCUtil.closeStatement(pst);
			JDBCUtil.closeResult(rs);
		}
		
		return directname;
	   
   }
   
   /**
    * Delete the user from database
    */
   
   public void deleteLoginUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException  {
	   
	   boolean isUserFoundinDB = false;
	   //Alias name if user exits as an alias 
	   String aliasName=null;
	   //Flag to check of delete user by default
	   boolean deleteUserWithoutAlias = false;
	   String deleteUserName=null;
	   //Get the attribute for delete user by default
	   String deleteLoginUserByDefault = getStringAttribute("DeleteLoginBYdefault") ;
	   // Only the value "true", in any letter case, enables dropping dependents; a missing or
	   // other value refuses deletion when a dependent is found.
	   if(!Util.isEmpty(deleteLoginUserByDefault) && deleteLoginUserByDefault.equalsIgnoreCase("true")) {
		   deleteUserWithoutAlias = true;
	   }
	   // When _dblist is null or empty, nothing at all is dropped, including the login.
	   if(!Util.isEmpty(_dblist)) {
		   for (String  s : _dblist ) {
				try {
					
					
					aliasName = checkForAlias(s,identity, con);
						
					if(!(Util.isEmpty(aliasName))) {
						if (log.isDebugEnabled()) log.debug("Alias found for  " + identity + " is " + aliasName);
						// With the flag set, the alias is dropped and the loop moves on to the
						// next database instead of stopping.
						if(deleteUserWithoutAlias) {
							deleteAliasUser(identity, con);
							aliasName = null;							
							deleteUserName = null;
							continue;
						}
						else {
							isUserFoundinDB = true;
						}
							
					} else {
					
					// No alias was found, so this checks for a direct user in the database
					// checkForAlias just selected.
					deleteUserName = checkForDirectUser(identity, con);
					if(Util.isEmpty(deleteUserName)) {
						aliasName = null;							
						deleteUserName = null;
						continue;
					}
						
					// For example, if the direct user is "jdoe_db" and the flag is set,
					// sp_dropuser runs with "jdoe_db" and the scan continues.
					if(deleteUserWithoutAlias) {
						deleteDirectUser(deleteUserName, con);
						aliasName = null;							
						deleteUserName = null;
						continue;
					}
					else {
						isUserFoundinDB = true;
					}
					
					}
				}
				catch (Exception ex) {
					throw new ConnectorException(ex);
				}
				// stop at the first database that still holds the user
				break;
				
			}
		   // This is reached when the loop stopped at a database that still holds the user; the
		   // login is kept, and a localized message naming the identity is raised.
		   if(isUserFoundinDB && (!deleteUserWithoutAlias)) {
			   Message deleteErrorMsg = new Message("sybase_delete_login_user_exception_message", new Object[] {identity});
			   throw new ConnectorException(new Message(deleteErrorMsg.getLocalizedMessage(), new Object[0]));		
		   } 
		   else {
			   try {
				    // drop login must run from master; the preceding loop left the context in the
				    // last database it checked.
				    useDatabase("master", con);
					deleteUser(identity, con);
			   } catch(Exception ex) {
				   throw new ConnectorException(ex);
			   }
		   }
		        
	   }
	   
   }
   
/**
 * This method calls method to update account attribute
 * @param objectReq AbstractRequest
 * @param isAccount boolean
   */
	public void modify(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount ) throws ConnectorException, GeneralException  {
		
		Schema schema = null;
		if (isAccount) {
			schema = getSchema("account");
		} else {
			schema = getSchema("group");
		}	
		// Passing false makes the shared attribute setters treat the request as an update of an
		// existing object, not a creation.
		boolean isAdd = false; 
		
		if (isAccount) {
			
			setUserAttributes(objectReq, isAdd, schema);
		} else {
			setGroupAttributes(objectReq, isAdd, schema);
		}	
	}

	/**
	 * Returns the default configuration attributes of this connector.
	 */
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		
		List<AttributeDefinition> attrs = new ArrayList<AttributeDefinition>();
		
		
		// The fifth argument is the default value shown for the setting; the fourth marks it as
		// required.
		attrs.add(new AttributeDefinition("user", "string", "Connection User", true, "sa"));		
		attrs.add(new AttributeDefinition("password", "secret", "Password", true));
		attrs.add(new AttributeDefinition ("url", "string","url to the database.",true, "jdbc:sybase:Tds:<HostName>:<SybasePort>"));
		attrs.add(new AttributeDefinition ("driverClass", "string","JDBC DriverClass",true, "com.sybase.jdbc2.jdbc.SybDataSource"));
		// Optional; defaults to 1000 rows per fetch.
		attrs.add(new AttributeDefinition("chunkToFetch", "int", "attribute which is used for getting n number of data in one chunk while iteration", false, 1000));
		attrs.add(new AttributeDefinition("DeleteLoginBYdefault", "string", "attribute which is used for getting n number of data in one chunk while iteration", false));
		
		
		return attrs;
	}

    /**
     * Reads the included and excluded databases config attributes and
     * initializes the includedDatabases and excludedDatabases member variables.
     */
    private void initializeIncludedExcludeLists() {
    	 includedDatabases = getDatabaseList("includeDatabases");
         excludedDatabases = getDatabaseList("excludeDatabases");
    }
    /**
     * Reads the given config attribute and returns it as a List object
     */
    
    private List<String> getDatabaseList(String attributeName) {
        String includedDatabasesCsv = (String)getAttribute(attributeName);
        // A null or blank attribute gives an empty immutable list, so callers can iterate the
        // result without a null check.
        List<String> databases = (isStringEmpty(includedDatabasesCsv)) ?
        						    Collections.<String>emptyList():
        						    Util.csvToList(includedDatabasesCsv);
        return databases;
    }
    
    private boolean isStringEmpty(String string) {
    	// Whitespace-only strings count as empty, so a value of "  " gives no database list.
    	return (string == null || string.trim().length() == 0);
    }
	
	/**
     * This method will build the resourceObject 
     * @return ResourceObject
     * @throws ConnectorException, GeneralException
     */
    
    private ResourceObject buildObjectInternal(Schema schema, ResultSet results, Connection conn, StringBuffer dbUsed)
    throws ConnectorException, GeneralException
    {
    	// The identity comes from the schema's identity attribute in the current row, and the
    	// display name from its display attribute.
    	String id = getId(schema, results);
    	
    	String display = schema.getDisplayAttribute();
    	String name = getAttribute(display, results);   	
        
        String objectType = schema.getObjectType();
        
        ResourceObject obj = new ResourceObject(id, name, objectType);
        // buildObject fills in the remaining attributes, with dbUsed passed along, before the
        // object is returned.
        buildObject(schema, results, conn, dbUsed, obj);
        return obj;

    }

	/*
	 * Turns Sybase logins, server roles and database groups into IdentityIQ resource objects during
	 * aggregation, and can set a login's password expiration interval. buildObject handles one row at
	 * a time: it builds base attributes from the row and an optional build-map rule, then branches on
	 * _currObjType to add native identity, password details, lock status, server roles, and database
	 * users, groups and aliases. The helpers all use the connection the caller passes in and close
	 * their own statements. SQL failures during this enrichment go to
	 * terminateAggregationBasedOnErrorCodes, which uses the error code to decide whether the exception
	 * handler service receives them.
	 */
    /**
     * This method should be called for every object read from server.
     * In this call connector gets object from underline system and depending upon object type, it fetches corresponding object attributes.
     *
     * @param schema  Current object schema
     * @param results ResultSet object from backend system
     * @param conn    Underline database connection with which required data is required to be queried
     * @param databaseName    database name is for which it fetches details.
     * @param object  Current resource object
     * @return IdentityIQ ResourceObject
     * @throws ConnectorException When data cannot be read from underline system
     * @throws GeneralException   When data cannot be read from underline system
     */
    private ResourceObject buildObject(Schema schema, ResultSet results, Connection conn, StringBuffer databaseName, ResourceObject object) throws ConnectorException, GeneralException {

        // Created fresh for each object, so whatever a build-map rule stores here does not carry
        // over to the next row.
        Map ruleState = new HashMap();

        // Reads the row the ResultSet cursor currently points at, so the caller must have advanced
        // the cursor already; the later getString calls read that same row.
        Attributes attrs = attributeBuilder.buildAttributes(schema, results, iiqCustomAttributeList);

        //Applying a Build Map Rule if one exists; the returned map is added to the attributes.
        String buildRule = getStringAttribute("buildMapRule");
        // Falls back to the jdbc-prefixed key when buildMapRule is unset or empty.
        if (Util.isNullOrEmpty(buildRule)) {
            buildRule = getStringAttribute("jdbcbuildMapRule");
        }

        if (Util.isNotNullOrEmpty(buildRule)) {
            Map mapValues = buildMap(results, schema, ruleState, conn);
            // putAll runs after the builder's attributes are in place, so a rule value replaces
            // any builder attribute of the same name.
            attrs.putAll(mapValues);
        }

        if (null != object) {
            object.setAttributes(attrs);
        }

        //TODO: Special handling for databaseName ??
        try {
            // The type-specific enrichment runs only when the schema defines native_identity;
            // otherwise the object keeps just the built attributes and a debug line is written.
            if (schema.getAttributeType("native_identity") != null) {
                if (_currObjType.equals(ObjectType.ACCOUNT)) {
                    String loginName = results.getString("name");

                    ArrayList<String> dbUsersList = new ArrayList<String>();
                    ArrayList<String> dbGroupList = new ArrayList<String>();
                    ArrayList<String> aliasList = new ArrayList<String>();

                    object.put("native_identity", results.getString("name"));
                    LoggerUtil.setNativeIdentity(results.getString("name"));
                    //Adding details for display login statement
                    HashMap<String, String> userDetails = null;
                    // sp_displaylogin is called once when either password attribute is in the
                    // schema, so userDetails is non-null for both reads below; a key missing from
                    // the map puts a null value.
                    if (schema.getAttributeNamesHashSet().contains("password_expiration_interval") || schema.getAttributeNamesHashSet().contains("password_expired")) {
                        userDetails = getDisplayLoginDetails(results.getString("name"), conn);
                    }
                    if (schema.getAttributeNamesHashSet().contains("password_expiration_interval")) {
                        object.put("password_expiration_interval", userDetails.get("password_expiration_interval"));
                    }
                    if (null != expireLogin && schema.getAttributeNamesHashSet().contains("expire_login")) {
                        object.put("expire_login", expireLogin);
                    }
                    if (schema.getAttributeNamesHashSet().contains("password_expired")) {
                        object.put("password_expired", userDetails.get("password_expired"));
                    }

                    //Add details for status and lock reason
                    String lockReason = results.getString("lockreason");
                    getLoginUserStatus(object, lockReason);

                    if (schema.getAttributeDefinition("roles") != null) {
                        getRoles(loginName, object, conn);
                    }

                    //Getting Database user name and Database group for respective Login user
                    getDBUsersForLoginUser(loginName, conn, schema, dbUsersList, dbGroupList, aliasList);

                    if (_isDatabaseGroups) {
                        object.put("database_groups", dbGroupList);
                        if (log.isDebugEnabled()) {
                            log.debug("Database Group " + dbGroupList + " is assoicated with user " + loginName);
                        }
                    }
                    if (_isDatabaseUserName) {
                        object.put("db_user_name_detail", dbUsersList);
                        if (log.isDebugEnabled()) {
                            log.debug("Database users " + dbUsersList + " is assoicated with user " + loginName);
                        }
                    }

                    if (_isAlias) {
                        object.put("aliases", aliasList);
                    }

                } else if (_currObjType.equals(ObjectType.GROUP)) {

                    // For groups the role name is both the display name and the native identity.
                    String loginRole = results.getString("name");
                    LoggerUtil.setNativeIdentity(loginRole);
                    object.put("name", loginRole);
                    object.put("native_identity", loginRole);
                    // aggrgate member roles and adding it to role.
                    if (schema.getAttributeDefinition("member_roles") != null) {
                        // A null or empty result leaves member_roles unset rather than setting it
                        // to an empty list.
                        List<String> memberRolesList = getMemeberRoles(loginRole, conn);
                        if (null != memberRolesList && !memberRolesList.isEmpty())
                            object.setAttribute("member_roles", memberRolesList);
                    }

                    if (_includeSchema) {
                        if (log.isDebugEnabled()) {
                            log.debug("Direct Permission is no longer supported");
                        }
                    }

                } else if (_currObjType.equals(ObjectType.DATABASE_GROUP)) {
                    String databaseGroup = results.getString("Group_name");
                    String groupName = null;
                    // Uses the per-call database name when one is given and _grpDBName otherwise;
                    // native_identity is set only if the managed entity name comes back non-empty.
                    if (null == databaseName) {
                        groupName = getManagedEntityName(_grpDBName, databaseGroup);
                    } else {
                        groupName = getManagedEntityName(databaseName.toString(), databaseGroup);
                    }
                    if (Util.isNotNullOrEmpty(groupName))
                        object.put("native_identity", groupName);
                }


            } else {
                if (log.isDebugEnabled()) {
                    log.debug("  Cannot find native_identity attribute " + schema.getAttributeType("native_identity"));
                }
            }
        } catch (SQLException sqlExp) {
            // An SQL failure here does not abort by default: only listed error codes reach the
            // handler, and otherwise the partly filled object is still returned.
            if (terminateAggregationBasedOnErrorCodes(sqlExp)) {
                _sybaseExceptionHandlerService.handleDBException(sqlExp, null, _currOpType);
            }
        } catch (ConnectorException exp) {
            if (terminateAggregationBasedOnErrorCodes(exp)) {
                _sybaseExceptionHandlerService.handleDBException(exp, null, _currOpType);
            }
            // This warning is logged for every ConnectorException, including ones already passed
            // to the handler, if the handler returns normally.
            log.warn("Generic Exception", exp);
        }
        return object;
    }

    /**
     * Application utility method to identify and propagate the exception to terminate aggregation based on some pre-defined list of error codes.
     * @param exception Given exception instance of type generic java.lang.Exception
     * @return boolean value if aggregation should be terminated or not.
     */
    private boolean terminateAggregationBasedOnErrorCodes(Exception exception) {
        // Only the exception itself or its immediate cause is checked for an error code; the
        // deeper root cause is used only for the extra error log.
        SQLException sqlException = null;
        if (exception instanceof SQLException) {
            sqlException = (SQLException)exception;
        } else {
            Throwable cause = exception.getCause();
            if (cause instanceof SQLException) {
                sqlException = (SQLException)cause;
            }
        }

        // A failure with no SQLException in reach always lets aggregation continue.
        if (null == sqlException) return false;

        // Boxed to Integer so that List.contains compares by value against ERROR_CODE_LIST.
        Integer errorCode = sqlException.getErrorCode();
        if (ERROR_CODE_LIST.contains(errorCode)) {
            if (log.isErrorEnabled()) {
                log.error("SQL exception encountered while aggregation. Error Code: " + errorCode + ", SQL State: " + sqlException.getSQLState(), sqlException);
                if (ExceptionUtils.getRootCause(exception) instanceof SQLException) {
                    SQLException rootException = (SQLException)ExceptionUtils.getRootCause(exception);
                    log.error("Details for root cause of exception. Error Code: " + rootException.getErrorCode() + ", SQL State: " + rootException.getSQLState(), rootException);
                }
            }
            return true;
        } else {
            log.warn("SQL exception encountered while aggregation. Error Code: " + errorCode + ", SQL State: " + sqlException.getSQLState(), sqlException);
            return false;
        }
    }

    /**
     * Accepts a whole number from 0 to Short.MAX_VALUE (32767): "90" passes, "-1" or "40000" raise
     * InvalidRequestException, and "abc" or " 90" fail parsing and are wrapped in one. The range
     * exception is thrown inside the try but is not a NumberFormatException, so it propagates
     * unchanged.
     */
    private boolean setPasswordExpirationInterval(String userLogin, String expiryDays, Connection connection) throws Exception {
        long interval = 0;
        try {
            interval = Long.parseLong(expiryDays);
            if (interval < 0 || interval > Short.MAX_VALUE) {
                throw new InvalidRequestException("Wrong input parameter range for Password Expiration Interval field. It should range " + "between 0 to " + Short.MAX_VALUE + " days.");
            }
        } catch (NumberFormatException nfe) {
            throw new InvalidRequestException("Wrong input parameter for Password Expiration Interval field. It should be numeric value.", nfe);
        }
        String spQuery = "sp_modifylogin ?, 'passwd expiration', ?";
        CallableStatement statement = connection.prepareCall(spQuery);
        statement.setString(1, userLogin);
        // The original string is bound rather than the parsed long; this matches only because
        // parseLong has already rejected anything that is not a plain number.
        statement.setString(2, expiryDays);
        boolean result;
        try {
            // Returns JDBC's execute flag, which is true only when the procedure's first result is
            // a ResultSet; the statement is closed on both the success and failure paths.
            result = statement.execute();
        } catch (Exception e) {
            throw e;
        } finally {
            JDBCUtil.closeStatement(statement);
        }
        return result;
    }
    /**
     * Returns the policy value from the first row's Curr_value column, or null when there is no
     * row, the value is null or empty, or any exception occurs, such as a non-numeric value in
     * getInt; the failure is only logged as a warning.
     */
    private Integer getSystemExpireLogin(Connection connection) {
        Integer systemExpireLogin = null;
        String spQuery = "sp_passwordpolicy  'list', 'expire login'";
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = connection.prepareCall(spQuery);
            resultSet = statement.executeQuery();
            if (resultSet.next() && resultSet.getString("Curr_value") != null && !resultSet.getString("Curr_value").isEmpty()) {
                systemExpireLogin = resultSet.getInt("Curr_value");
            }
        } catch (Exception e) {
            log.warn(" Unable to get expire login policy value ", e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(resultSet);
        }
        return systemExpireLogin;
    }
    /**
     * Method to get the password expiration details of a loginUser
     *
     * @param userLogin  users login name
     * @param connection database connection
     * @return map of password expiration details
     * @throws SQLException
     */
    private HashMap<String, String> getDisplayLoginDetails(String userLogin, Connection connection) throws SQLException {

        // The details are read from the SQLWarning chain the procedure leaves on the statement
        // rather than from a result set, so the statement must stay open until both lookups below
        // are done.
        CallableStatement statement = connection.prepareCall("sp_displaylogin ?");
        // Each underscore is replaced with [_], the bracket form that matches a literal underscore
        // in Sybase LIKE patterns; for example, login a_b is passed as a[_]b.
        String userLoginSanitized = userLogin.replaceAll("[_]", "[_]");
        statement.setString(1, userLoginSanitized);
        HashMap<String, String> userDetails = new HashMap<String, String>();

        try {
            statement.executeUpdate();

            // Each lookup rescans the warning chain from its start, so the order of the two
            // lookups does not matter.
            Object passwordExpirationInterval = getDatafromSQLWarning(statement.getWarnings(), "Password expiration interval:");
            if (null != passwordExpirationInterval) {
                userDetails.put("password_expiration_interval", passwordExpirationInterval.toString());
            }

            Object passwordExpired = getDatafromSQLWarning(statement.getWarnings(), "Password expired:");
            if (null != passwordExpired) {
                userDetails.put("password_expired", passwordExpired.toString());
            }
        } catch (SQLException e) {
            throw e;

        } finally {
            JDBCUtil.closeStatement(statement);
        }
        return userDetails;
    }

    /**
     * Returns the trimmed text after the first occurrence of textKey in the first matching warning
     * message; for example, the message "Password expired: NO" with key "Password expired:" gives
     * "NO". Returns null when no message contains the key.
     */
    private Object getDatafromSQLWarning(SQLWarning sqw, String textKey) throws SQLException {
        Object value = null;
        while (sqw != null) {
            sqw = sqw.getNextWarning();
            if (sqw != null) {
                String message = sqw.getMessage();
                int index = message.indexOf(textKey);

                if (index != -1) {
                    value = message.substring(index + textKey.length(), message.length()).trim();
                    break;
                }
            }
        }
        return value;
    }

    /*
     * Adds the managed entity names of the aliases of the given login to aliasList.
     */
    private void getAliases(String loginName, Connection conn, String aliasQuery, String dbName, ArrayList<String> aliasList, int aliasCount) throws ConnectorException {
        // aliasQuery holds aliasCount placeholders, and every one of them is bound to the same
        // login name.
        PreparedStatement statement = null;
        ResultSet result = null;

        String dbo = "dbo";
        String aliasTo = "AliasTo";
        String sa = "sa";

        String query = aliasQuery;

        try {
            statement = getStatement(conn, query);
            for (int i = 1; i <= aliasCount; i++) {
                statement.setString(i, loginName);
            }

            result = executeStatement(statement, true);
            while (result.next()) {
                // For a union alias query without isMinimumPermissionUser, each row's dbname replaces dbName; a null
                // dbname keeps the value from the previous row or the parameter.
                if (!getBooleanAttribute("isMinimumPermissionUser") && query.contains(" as dbname")) {

                    dbName = (result.getString("dbname") == null) ? dbName : result.getString("dbname");
                }

                // Without custom entries, every alias row yields the dbo entity of its database;
                // for example, a row in database db1 gives the entity for (db1, dbo).
                if (Util.isEmpty(_aliasesCustomList)) {
                    String alias = getManagedEntityName(dbName, dbo);
                    if (Util.isNotNullOrEmpty(alias))
                        aliasList.add(alias);
                } else if (!Util.isEmpty(_aliasesCustomList)) {
                    // A lone "*" accepts every alias; an alias to sa is recorded as dbo.
                    if (_aliasesCustomList.size() == 1 && ("*").equals(_aliasesCustomList.get(0))) {
                        String alias;
                        if (result.getString(aliasTo).equals(sa)) {
                            alias = getManagedEntityName(dbName, dbo);
                        } else {
                            alias = getManagedEntityName(dbName, result.getString(aliasTo));
                        }
                        if (Util.isNotNullOrEmpty(alias))
                            aliasList.add(alias);
                    } else {
                        // With explicit entries, only aliases whose names appear in the list's
                        // string form are kept, and an alias to sa is kept as dbo when dbo is
                        // listed.
                        String aliasName = result.getString(aliasTo);
                        if (_aliasesCustomList.toString().contains(aliasName)) {
                            String alias = getManagedEntityName(dbName, aliasName);
                            if (Util.isNotNullOrEmpty(alias))
                                aliasList.add(alias);
                        } else if (aliasName.equals(sa) && (_aliasesCustomList.toString().contains(dbo))) {
                            String alias = getManagedEntityName(dbName, dbo);
                            if (Util.isNotNullOrEmpty(alias))
                                aliasList.add(alias);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Statement and result are closed in finally whether or not the query fails.
            throw new ConnectorException("Unable to get Aliases" + e, e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
        }


    }


    /**
     * Method to get the status and Locked Reason of a loginUser
     *
     * @param ro         Resource object used to get the loginUser and set the status and locked REason.
     * @param lockReason The lockReason outputted for the sys.syslogins database.
     * @throws ConnectorException
     */
    private void getLoginUserStatus(ResourceObject ro, String lockReason) throws ConnectorException {
        // The status is expected to be a numeric string; an empty or missing status leaves the
        // object unchanged.
        String loginUserStatus = (String) ro.getAttribute("status");

        if (log.isDebugEnabled()) {
            log.debug("Status found is " + loginUserStatus);
        }
        try {

            if (!Util.isNullOrEmpty(loginUserStatus)) {
                int stat = Integer.parseInt(loginUserStatus);
                String finalString = "";
                String val = null;
                //Handling of the different types of lock
                if ((stat & USER_LOCKED) == USER_LOCKED) {
                    if (Util.isNullOrEmpty(lockReason)) {
                        finalString = "Account has been locked.";
                        ro.setAttribute("IIQDisabled", true);
                    } else {
                        int lock = Integer.parseInt(lockReason);
                        val = mapSybaseLockType.get(lock);
                        if (Util.isNotNullOrEmpty(val))
                            finalString = val;
                        if (lock == 2)
                            ro.setAttribute("IIQLocked", true);
                        else
                            ro.setAttribute("IIQDisabled", true);
                    }
                    ro.setAttribute("status", finalString);
                } else {
                    ro.setAttribute("status", "Account is unlocked");
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric status or lock reason ends up here as a ConnectorException.
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    /**
     * It sets the server roles of a user in the resource object
     *
     * @param loginName  Login user name
     * @param ro         Resource object
     * @param conn       Database connection object
     * @throws ConnectorException
     */
    private void getRoles(String loginName, ResourceObject ro, Connection conn) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        List<String> roleNameList = new ArrayList<String>();

        try {
            // Joins the login to its server roles through suid and srid, giving one row per role
            // granted to the login.
            statement = getStatement(conn, "select l.name as username, r.name as rolename, lr.status from master.dbo.syslogins l," + "  master.dbo.sysloginroles lr, master.dbo.syssrvroles r where l.suid = lr.suid and lr.srid = r.srid and  l.name =?");
            statement.setString(1, loginName);
            rs = executeStatement(statement, true);

            while (rs.next()) {
                roleNameList.add(rs.getString("rolename"));
            }

            // The roles attribute is only set when at least one role is found, so a login without
            // roles keeps whatever value the attribute builder gave it.
            if (!roleNameList.isEmpty()) {
                ro.setAttribute("roles", roleNameList);
                if (log.isDebugEnabled()) {
                    log.debug("Roles found  " + roleNameList + " for user " + loginName);
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("No roles found for  " + loginName);
                }
            }
        } catch (Exception e) {
            // Any failure, including SQLException, is wrapped here, so in buildObject it reaches
            // the ConnectorException handler with its cause attached.
            throw new ConnectorException("Unable to get getRoles", e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(rs);
        }
    }

	/*
	 * Reads Sybase login, server role, database user, database group and alias data over JDBC, using
	 * the statement, connection and entity SQL helpers of JDBCConnector. The current object type
	 * decides which entity SQL getSQLLoginData returns and how getAttribute derives native_identity,
	 * so it must be set before either is called. getDBUsersForLoginUser gathers a login's memberships
	 * in one of two ways: it walks _dblist one database at a time, or it unions many databases per
	 * query in chunks sized by getDatabaseCount. Entities that live inside a database are named
	 * "database.entity" through getManagedEntityName.
	 */
    /**
     * Get a list of server roles assigned to a login.
     *
     * @param loginName SQL login name
     * @return ArrayList - A list of roles
     * @throws ConnectorException
     */
    private ArrayList getRoles(String loginName) throws ConnectorException {
        PreparedStatement pstmt = null;
        ResultSet result = null;
        Connection con = null;
        StringBuilder query = new StringBuilder();
        // Joins logins to their server role grants through master.dbo, so the lookup works
        // whatever database the connection is in; the single placeholder takes the login name.
        query.append("select l.name as username, r.name as rolename, lr.status from master.dbo.syslogins l,");
        query.append(" master.dbo.sysloginroles lr, master.dbo.syssrvroles r where l.suid = lr.suid and lr.srid = r.srid and  l.name =?");
        String sql = query.toString();
        if (log.isDebugEnabled()) {
            log.debug("getRoles query " + sql);
        }
        ArrayList roleNameList = new ArrayList();
        try {
            // Opens a dedicated connection from the account schema instead of taking one from the
            // caller, which is why the finally block closes the connection too.
            con = getConnection(getSchema("account"), null);
            pstmt = getStatement(con, sql);
            pstmt.setString(1, loginName);
            result = executeStatement(pstmt, true);
            while (result.next()) {
                roleNameList.add(result.getString("rolename"));
            }
        } catch (Exception e) {
            // Any failure, SQL or otherwise, is wrapped; an unknown login is not an error and
            // simply yields an empty list.
            throw new ConnectorException("Unable to get getRoles", e);
        } finally {
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
            JDBCUtil.closeConnection(con);
        }
        return roleNameList;
    }

    /**
     * Get a id value from the result set.
     *
     * @param schema Schema
     * @param result ResultSet
     * @return the id value
     * @throws ConnectorException
     */
    private String getId(Schema schema, ResultSet result) throws ConnectorException {
        String idAttrName = schema.getIdentityAttribute();
        // A null identity attribute name from the schema also comes back as null and raises the
        // exception below, as does a database group identity that getAttribute could not build.
        String idAttributeValue = getAttribute(idAttrName, result);

        if (idAttributeValue == null) {
            throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
        }

        return idAttributeValue;
    }

    /**
     * Get an attribute value from the result set.
     *
     * @param attributeName String
     * @param results ResultSet
     * @return an attribute value for the given attribute
     * @throws ConnectorException
     */
    private String getAttribute(String attributeName, ResultSet results) throws ConnectorException {
        String response = null;

        // A null attribute name returns null without touching the result set.
        if (null != attributeName) {
            if (attributeName.equals("native_identity")) {
                try {
                	// For database groups the identity is prefixed with _grpDBName, e.g. database
                	// "sales" and Group_name "readers" give "sales.readers"; if either part is
                	// empty the response stays null. Other object types read the plain name
                	// column.
                	if(_currObjType.equals(ObjectType.DATABASE_GROUP))
                	{
                		String groupName = getManagedEntityName(_grpDBName,results.getString("Group_name"));
                		if(Util.isNotNullOrEmpty(groupName))
                		{
                			response = groupName;
                		}
                	}
                	else
                	{
                		response = results.getString("name");
                	}
                	
                } catch (SQLException ex) {
                    throw new ConnectorException("Unable to get native_identity" + attributeName, ex);
                }
            } else {
                try {
                    // Any other attribute is read from the column with the same label, so schema
                    // attribute names must match the query's column names.
                    response = results.getString(attributeName);
                } catch (SQLException ex) {
                    throw new ConnectorException("Unable to get display attrbute [ " + attributeName + " ] from result set", ex);
                }
            }
        }
        return response;
    }

    /**
     * Get the SQL query for the current object type.
     * @return String - query
     * @throws ConnectorException
     */
    private String getSQLLoginData() throws ConnectorException {
        String response = null;

        if (_currObjType.equals(ObjectType.ACCOUNT)) {
            response = getEntitySQL(EntityType.LOGINUSER);
        } else if (_currObjType.equals(ObjectType.GROUP)) {
              response = getEntitySQL(EntityType.ROLE);
        }
        else 
        {
            response = getEntitySQL(EntityType.DBGROUP);
        }
        return response;
    }

 /**
     * Get the DbUser mapped to a single login in one database
     *
     * @param userName SQL login name
     * @param dbName database name
     * @param connection Connection
     * @return DB user information
     * @throws Exception
     */
    public String getSingleDatabaseDBUsersForLoginUser(String userName, String dbName, Connection connection) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet result = null;
        
        String dbUser = null, query = null, gRPName = null;

        try {
             query = getDBUserQuery();
	     // Switches the caller's connection to dbName; the switch persists after return, and the
	     // connection itself is left open for the caller.
	     useDatabase(dbName, connection);

             if(log.isDebugEnabled())
                {
                	log.debug("getDBUsersForLoginUser db is  " + dbName + " query is  " + query);
                }

            pstmt = getStatement(connection, query);
            pstmt.setString(1, userName);
            result = executeStatement(pstmt, true);
            /*********Parse data Block**********/
            
            while (result.next()) {
            	
            	// Only the last row's username survives the loop; the group name is read but not
            	// returned, and no rows yields null.
            	gRPName = result.getString("groupname");
                dbUser = result.getString("username");                   					
     	}
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
        }
        catch (SQLException ex) {   
            throw new ConnectorException("Unable to get Login", ex);
        }
        finally {
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
        }
        /*********End Parse data Block**********/
        return dbUser;
    }
    
    /**
     * Get the number of databases that can be queried in one batch,
     * limited by open databases, aux scan descriptors and version tables.
     *
     * @param conn Connection
     * @return int
     * @throws ConnectorException
     */
    public int getDatabaseCount(Connection conn) throws ConnectorException {

         CallableStatement cstmt = null;
         ResultSet result = null;
         StringBuilder sql = new StringBuilder();
         int openDb = 0,  auxFree = 0, auxActive = 0, aux = 0, dbCount = 0, verTabCount = 0;
         String  opDb = "";
         // The versionTables attribute caps the result; when it is unset the cap is 100.
         String configVerTab = (String) getStringAttribute("versionTables");
          int noOfDb = _dblist.size();

        try {

           //get open database 
           sql.append("sp_monitorconfig 'open'");          
           // sp_monitorconfig 'open' reports several options; only the row named "number of open
           // databases" sets openDb, which stays 0 if that row is absent.
           cstmt = conn.prepareCall(sql.toString());
           result = cstmt.executeQuery();

           while (result.next())
           {
        	 opDb = "";  
               if(Util.isNotNullOrEmpty(result.getString("option_name"))) 
        		   opDb = ((String)result.getString("option_name")).toString().trim(); 

               if(opDb.equalsIgnoreCase("number of open databases"))
               {
            	if(Util.isNotNullOrEmpty(result.getString("config_value")))  
                    openDb  = Integer.parseInt(((String)result.getString("config_value")).toString().trim());
               }
           }

        sql = new  StringBuilder();   
        sql.append("sp_monitorconfig 'aux scan descriptors'");        
        JDBCUtil.closeStatement(cstmt);
        JDBCUtil.closeResult(result);
        cstmt = conn.prepareCall(sql.toString());
        result = cstmt.executeQuery();
    
        while(result.next()){   
                // Free plus active aux scan descriptors give the total; with several rows the last
                // one wins. A non-numeric value throws NumberFormatException, which the
                // SQLException handler does not catch.
                auxFree = result.getString("Num_free") == null ? 0 : Integer.parseInt(result.getString("Num_free"));  
                auxActive = result.getString("Num_active") == null ? 0 : Integer.parseInt(result.getString("Num_active")); 
        		aux = auxFree + auxActive;
        }  
		verTabCount = Util.isAnyNullOrEmpty(configVerTab) ? 100 :Integer.parseInt(configVerTab);
	    // Example: with 50 databases, openDb 12 and aux 30, the first step gives 12; 3*12+10 = 46
	    // exceeds 30, so the count drops to (30-10)/3 = 6, reserving three descriptors per
	    // database plus ten; the cap of 100 then leaves 6.
	    dbCount = (noOfDb < openDb) ? noOfDb : openDb ; 
        dbCount = (aux < ((3*dbCount)+10)) ? (aux-10)/3 : dbCount;  
        dbCount = (dbCount <= verTabCount) ? dbCount : verTabCount;

       } catch (SQLException e) {
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeStatement(cstmt);
            JDBCUtil.closeResult(result);
        }

        return dbCount;
    }

   /**
     * Collect the Db users, Db groups and aliases mapped to a single db login.
     *
     * @param userName SQL login name
     * @param connection Connection
     * @param schema Schema
     * @param dbusersList list receiving the Db users
     * @param dbgroupList list receiving the Db groups
     * @param aliasList list receiving the aliases
     * @throws ConnectorException
     */
    public void getDBUsersForLoginUser(String userName, Connection connection, Schema schema, ArrayList<String> dbusersList, ArrayList<String> dbgroupList, ArrayList<String> aliasList) throws ConnectorException {
        PreparedStatement pstmt = null;
        ResultSet result = null;
        String dbNameQuery = "", dbName="" ;
        String gRPName = null;
        StringBuffer dbUserQuery = null;
        StringBuffer dbAliasQuery = null;

        boolean remainDB = false;

        int dbCount = _dblist.size();

        int indexVal=0, dbIter=0, aliasIter=0;

        try {
        	// Two strategies: with isMinimumPermissionUser each database is selected and queried
        	// alone; otherwise databases are combined by name into union queries, in chunks.
        	if(getBooleanAttribute("isMinimumPermissionUser")) {
        	for (String dbName1 : _dblist) {

                useDatabase(dbName1, connection);
                pstmt = getStatement(connection, getEntitySQL(EntityType.DBUSER));
                pstmt.setString(1, userName);
                result = executeStatement(pstmt, true);
                /*********Parse data Block**********/
                if(result.next()){
                	// Only the first matching row per database is used; when the login has no
                	// database user there, it is looked up as an alias instead, with the static
                	// aliasQuery and one bound parameter.
                	gRPName = result.getString("groupname");
	        		String dbUser = result.getString("username"); 
		            // Users and groups are qualified as "database.name"; getManagedEntityName
		            // returns null for an empty part, so such entries are skipped.
		            String dbUserName=getManagedEntityName(dbName1,dbUser);
		            if (Util.isNotNullOrEmpty(dbUserName)) {
		                           dbusersList.add(dbUserName);
		                      	}
		            String dbGroupName=getManagedEntityName(dbName1,gRPName);
		                   if (Util.isNotNullOrEmpty(dbGroupName)) {
		                           dbgroupList.add(dbGroupName);
		                   }
		        }//end if 
		        else
		        {
		        	getAliases(userName, connection, aliasQuery, dbName1, aliasList, 1);	
		        }
		        
		        JDBCUtil.closeStatement(pstmt);
                JDBCUtil.closeResult(result);
                         
            }
        }//end if
            else
            {

            // Example: 23 databases with a chunk of 10 give dbPart 2 and remainder 3, so dbPart
            // becomes 3 and remainDB marks the short final chunk.
            int dbChunk = getDatabaseCount(connection);
            int dbPart = dbCount / dbChunk;
            int dbRemAcc = dbCount % dbChunk;

            if(dbRemAcc != 0)
            {
                dbPart=  dbPart + 1;
                remainDB = true;
            }
             
            // query the databases in chunks, one union query per chunk
            for(int strtDb = 1; strtDb <=dbPart; strtDb++)
            {
                dbUserQuery = new StringBuffer("");
                dbAliasQuery = new StringBuffer("");
                // aliasIter is the number of databases in this chunk, hence the number of
                // placeholders to bind; it is also passed to getAliases with the union alias
                // query.
                aliasIter = dbChunk;
               if(strtDb == dbPart && remainDB)
			   {
                     // In the example the final chunk gets dbIter = (3-1)*10 + 3 = 23 and
                     // aliasIter = 3, while the full chunks end at strtDb*10, i.e. 10 and 20.
                     dbIter = ((strtDb-1) * dbChunk) + dbRemAcc;
					 if (dbRemAcc != 0)
						 aliasIter = dbRemAcc;
			   }
			   else
			    {
                   dbIter = (strtDb * dbChunk);
			    }
                
                // indexVal persists across chunks, so each pass starts where the previous one
                // stopped: indices 0-9, 10-19, then 20-22 of _dblist.
                for(int k=indexVal;k<dbIter;k++)
                {
                	dbName = _dblist.get(k);
                    // Each database contributes one copy of the template, with <db-name-tab>
                    // replaced by its bare name and <db-name> by its quoted name, and the copies
                    // are joined by " union ".
                    if(dbUserQuery.length()==0)
                        dbUserQuery.append(getEntitySQL(EntityType.UNIONLOGINUSER).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    else
                    {
                        dbUserQuery.append(" union ");
                        dbUserQuery.append(getEntitySQL(EntityType.UNIONLOGINUSER).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    }
                    
                    if(dbAliasQuery.length()==0)
                        dbAliasQuery.append(getEntitySQL(EntityType.UNIONALIAS).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    else
                    {
                        dbAliasQuery.append(" union ");
                        dbAliasQuery.append(getEntitySQL(EntityType.UNIONALIAS).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    }
                    indexVal++;
                }
                
                pstmt = getStatement(connection, dbUserQuery.toString());
                // Binds the login name once per database, which assumes each union template holds
                // exactly one placeholder.
                for(int m=1;m<=aliasIter;m++)
                    pstmt.setString(m,userName);
                    
                result = executeStatement(pstmt, true);
                
                while (result.next()) {
                		gRPName = result.getString("groupname");
		                String dbUser = result.getString("username");
		                // The dbname column tells which database each union row came from, so
		                // names are qualified correctly across the chunk; the last value is also
		                // what getAliases receives.
		                dbNameQuery = result.getString("dbname");
		                String dbUserName=getManagedEntityName(dbNameQuery,dbUser);
		                if (Util.isNotNullOrEmpty(dbUserName)) {
		                           dbusersList.add(dbUserName);
		                      	}
		                String dbGroupName=getManagedEntityName(dbNameQuery,gRPName);
		                   if (Util.isNotNullOrEmpty(dbGroupName)) {
		                           dbgroupList.add(dbGroupName);
		                   	}
		                
                 	}
                
                /** Get Alias for all DBs **/
                getAliases(userName, connection, dbAliasQuery.toString(), dbNameQuery, aliasList, aliasIter);
                 
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
            }
            }
        }//End try
        catch (SQLException ex) {
            // Both strategies share this handler and the finally block, which closes whichever
            // statement and result were opened last.
            if (log.isErrorEnabled()) {
                log.error("Unable to get Login", ex);
            }
            throw new ConnectorException("Unable to get Login", ex);
        }
        finally {
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
        }
        /*********End Parse data Block**********/

    }

     /**
    * Get the alias query
    *
    */
    private String getAliasQuery() {

    String query = null;

    // Without custom aliases only aliases onto 'sa' are read; otherwise every alias of the login.
    // Both queries read sysalternates of the current database, resolve the login through
    // master..syslogins, and return Uname and AliasTo columns.
    if (Util.isEmpty(_aliasesCustomList)) {
         query= "select suser_name(suid) Uname, suser_name(altsuid) AliasTo from sysalternates where suid=(select suid from master..syslogins where name = ?) and suser_name(altsuid) = 'sa'";}
    else {
        query= "select suser_name(suid) Uname, suser_name(altsuid) AliasTo from sysalternates where suid=(select suid from master..syslogins where name=?)";}
    
    if (log.isDebugEnabled())
        log.debug("getAliases query=>"+query);
    return query;  
    }
         
        /**
     * Build the managed entity name as database.entity.
     *
     * @param databaseName database name
     * @param entityName entity name
     */
    private String getManagedEntityName(String databaseName, String entityName) {
        String managedEntityName = null;
        
        // Example: "sales" and "bob" give "sales.bob"; a null or empty part returns null, which
        // callers treat as "skip".
        if(!Util.isNullOrEmpty(databaseName) && !Util.isNullOrEmpty(entityName)) {
        managedEntityName = databaseName + "." + entityName;
        }
        
        return managedEntityName;
    }

     
    /**
     * Get a list of Member roles.
     *
     * @param serverRoleName server role
     * @param con Connection
     */
    private List<String> getMemeberRoles(String serverRoleName, Connection con) throws ConnectorException
    {
        List memberRoleList = new ArrayList();
	CallableStatement cstmt = null;
	ResultSet result = null;
        try {
            
	    // sp_displayroles lists the roles granted to the named role, and the "Role Name" column is
	    // collected; the connection belongs to the caller and is not closed here.
	    cstmt = con.prepareCall("sp_displayroles ?");
	    cstmt.setString(1, serverRoleName);
            result = cstmt.executeQuery();
            /*********Parse data Block**********/
            while (result.next()) {
                  String role = result.getString("Role Name");
                  memberRoleList.add(role);                    
            }
        } catch (SQLException e) {
            throw new ConnectorException("Unable to get getDirectPermission", e);
        }
        finally
        {
           JDBCUtil.closeStatement(cstmt);
           JDBCUtil.closeResult(result);
        }
        return memberRoleList;
    }
    
    
    /** 
     * Populate the Sybase status and lock type descriptions
     */ 

    public void populateStatusTypes() {
     
      // Rebuilds both maps on every call, discarding earlier contents; keys are Sybase status and
      // lock codes mapped to display text.
      mapSybaseStatusType = new HashMap<Integer, String>();
      mapSybaseStatusType.put(2, "Password has expired");
      mapSybaseStatusType.put(3, "User has RepSrv authorization");
      mapSybaseStatusType.put(4, "OMNI:autoconnect mode is enabled.");
      mapSybaseStatusType.put(5, "May use Adaptive Server internal authentication mechanism - syslogins.");
      mapSybaseStatusType.put(6, "May use LDAP external authentication");
      mapSybaseStatusType.put(7, "May use PAM external authentication");

      mapSybaseLockType = new HashMap<Integer, String>();
      mapSybaseLockType.put(0, "Account locked by administrator by manually");
      mapSybaseLockType.put(1, "Account locked due to account inactive");
      mapSybaseLockType.put(2, "Account locked by user due to failed login attempts.");
      mapSybaseLockType.put(3, "Account locked due to the password downgrade period has ended ");

    }
    
     /**
     * Get the DbUser Query 
     */
    public String getDBUserQuery()throws ConnectorException {
        // Used by getSingleDatabaseDBUsersForLoginUser; the minimum-permission path of
        // getDBUsersForLoginUser runs the same DBUSER SQL in each database.
        String query = getEntitySQL(EntityType.DBUSER);
         return query;
    }

	/*
	 * Reads Sybase's master sysdatabases to build a cached list of usable databases, and turns
	 * database-group entitlement requests into per-database user creation or modification.
	 * populateDBList fills _dblist once and skips databases whose masked status bits are set, or which
	 * fail the include/exclude lists. createDBUserwithList first rebuilds listOfHashMap from the
	 * "database.user" entries through compileDBUserList. It then walks the "Add" group requests,
	 * choosing per database whether to create, modify, report an alias conflict or abort. _dblist and
	 * _isOfflineDBPresent persist across calls, while listOfHashMap is replaced on every provisioning
	 * call.
	 */
	/**
	 * Populate the DB list
	 * @param con - DB connection
	 * @throws ConnectorException
	 */
	public void populateDBList(Connection con) throws ConnectorException {
		PreparedStatement stmt = null;
		ResultSet  res = null;
		String dbsql = null;
		// Reset for every row, because the status of one database must not decide whether the next
		// one is kept.
		boolean dbStatusFlag = true;
		String status = "";
		String status2 = "";
		String message = "";
		try {
			// The list works as a cache: a second call returns without querying, so callers must
			// clear _dblist to refresh it.
			if (_dblist.isEmpty()) {
				// sysdatabases is read from master, so the session switches there before the
				// query.
				useDatabase("master", con);
				// Masking with 32 and 48 reduces each status column to the bits the checks below
				// test, so any non-zero result skips the database. For example, a raw status of 33
				// masks to 32.
				dbsql = "Select name,(status & 32) as status,(status2 & 48) as status2 from sysdatabases ";
				stmt = getStatement(con, dbsql);
				res = executeStatement(stmt, true);
				while (res.next()) {
					dbStatusFlag = true;
					status =res.getString("status");
					// A null or empty status counts as usable; a non-numeric value throws and is
					// wrapped below.
					if (Util.isNotNullOrEmpty(status) && (Integer.parseInt(status) > 0)) {
						dbStatusFlag = false;
						_isOfflineDBPresent= true;
						message = " is load database";
					}
					// status2 is consulted only when status passed, so a database flagged by both
					// logs only the first message.
					if (dbStatusFlag) {
						status2 = res.getString("status2");
						if (Util.isNotNullOrEmpty(status2) && (Integer.parseInt(status2) > 0)) {
							dbStatusFlag = false;
							_isOfflineDBPresent= true;
							message = " is offline";
						}
					}
					String db = res.getString("name");
					// A database is kept only when it is both usable and selected by the
					// include/exclude lists.
					if (isIncludedDatabase(db) && dbStatusFlag) {
						_dblist.add(db);
					} else {
						if (log.isDebugEnabled()) {
							log.debug("populateDBList Ignoring  " + db);
						}
						// A database that is usable but filtered out gets only a debug line; a
						// warning is logged only for status-based skips.
						if (!dbStatusFlag) {
							log.warn(db + message);
						}
					}
				}
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("Failed to get populateDBList ");
			}
			// Every failure, including a NumberFormatException from the status parsing, reaches
			// callers as a ConnectorException.
			throw new ConnectorException("Unable to get populate DB list", ex);
		} finally {
			JDBCUtil.closeStatement(stmt);
			JDBCUtil.closeResult(res);
		}
		if (log.isDebugEnabled()) {
			log.debug("dblist  " + _dblist);
		}
	}
	/**
	 * Method to check whether the databases can be included in list of
	 * databases
	 *
	 * @param databaseName
	 *            name of the database
	 * @return boolean as per the databases present in list of DB or else false
	 * @throws ConnectorException
	 */
	private boolean isIncludedDatabase(final String databaseName)
			throws ConnectorException {
		// Precedence example: with include ["a"] and exclude ["a"], "a" is still included, because
		// the exclude list applies only when the include list is empty.
		if (includedDatabases.isEmpty()) {
			return !isExcludedDatabase(databaseName);

		} else {
			return includedDatabases.contains(databaseName);
		}
	}

	/**
	 * Method to check whether the databases can be excluded from list of
	 * databases
	 *
	 * @param databaseName
	 *            name of the database
	 * @return boolean as per the databases present in list of DB or else false
	 * @throws ConnectorException
	 */

	private boolean isExcludedDatabase(final String databaseName)
			throws ConnectorException {
		// Both lists must be non-null; with both empty, every database is included.
		if (excludedDatabases.isEmpty()) {
			return false;
		} else {
			return excludedDatabases.contains(databaseName);
		}
	}
	/**
	 * @param loginuserMap login user map
	 * @param dbUserList list of database users in the form database.user
	 * @param nativeIdentity native identity of the user
	 * @param connection database connection
	 * @param request attribute request
	 * @param dbGroupsMap map containing database groups
	 * @param multimap entitlements keyed by database name
	 * @param isAdd whether database users are being created
	 * @throws Exception
	 */
	public void createDBUserwithList(Map<String, Object> loginuserMap,
			List dbUserList, String nativeIdentity, Connection connection,
			ProvisioningPlan.AttributeRequest request,
			HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> dbGroupsMap,
			MultiMap multimap, boolean isAdd) throws Exception {
		StringBuffer error = new StringBuffer();
		boolean exist = false;
		StringBuffer message = new StringBuffer();
		HashMap<ProvisioningPlan.AttributeRequest, Object> tempAddDBGroupMap = null;
		StringBuffer exceptionBuffer = new StringBuffer();
		String aliasUser = null;
		// Rebuilt on every call, so entries from an earlier request never carry over.
		listOfHashMap = compileDBUserList(dbUserList);
		if (!Util.isEmpty(dbGroupsMap)) {
			// Only the "Add" bucket is processed; when dbGroupsMap is non-empty it must contain
			// this key.
			tempAddDBGroupMap = dbGroupsMap.get("Add");

			Iterator iter = tempAddDBGroupMap.keySet().iterator();
			String dbGroupName = null;
			Iterator listIter = null;
			List dbGroupList = null;
			ProvisioningPlan.AttributeRequest key = null;
			while (iter.hasNext()) {
				key = (ProvisioningPlan.AttributeRequest) iter.next();
				Object obj = tempAddDBGroupMap.get(key);
				log.debug(" I ");
				// A request value is either a list of group names or a single name; both paths
				// apply the same per-database decisions.
				if (obj instanceof List && obj != null) {
					dbGroupList = (List) obj;
					listIter = dbGroupList.iterator();
					while (listIter.hasNext()) {
						dbGroupName = (String) listIter.next();
						StringBuffer dbName = new StringBuffer();
						int startIndex = dbGroupName.indexOf(".");
						String actualIdentity = null;
						// Group names without a '.' are ignored, because the database part cannot
						// be separated out.
						if (startIndex != -1) {
							if (key.getName().equals("database_groups")
									|| key.getName().equals("aliases")) {
								// dbName starts empty and is handed to the lookup; its contents
								// afterwards serve as the database key for listOfHashMap and
								// multimap. For any other attribute name, actualIdentity stays
								// null and dbName stays empty.
								actualIdentity = getManagedSystemName(
										dbGroupName, dbName,
										ObjectType.DATABASE_GROUP);
							}
							String singleuser = listOfHashMap.get(dbName
									.toString());
							List temRoleList = (List) multimap.get(dbName
									.toString());
							int count = Util.size(temRoleList);
							// More than one entitlement requested for the same database is
							// rejected: the error status is set on the request and no user is
							// created for that group.
							if (count > 1) {
								Message messages = new Message(
										"sybase_error_message_for_database_group_in_create_login_user_list",
										new Object[] {
												dbName.toString(),
												actualIdentity,temRoleList });
								message.append(new Message(messages
										.getLocalizedMessage(), new Object[] {}));
								setErrorStatus(key, message);
							} else {
								// In add mode an existing database user is an error: the exception
								// stops all remaining groups, while users already created earlier
								// in the loop are kept.
								if (isAdd) {

									// When no user name is given for this database in dbUserList,
									// nativeIdentity itself becomes the database user name.
									if (Util.isNullOrEmpty(singleuser)) {
										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												nativeIdentity,
												connection);
										if (exist) {

											Message deleteErrorMsg = new Message(
													"sybase_check_create_login_user_list",
													new Object[] { nativeIdentity });
											exceptionBuffer
													.append(new Message(
															deleteErrorMsg
																	.getLocalizedMessage(),
															new Object[] {}));
											throw new ConnectorException(
													exceptionBuffer.toString());

										} else {
											// The last argument is true when the login name is
											// also the database user name, and false when a
											// separate name from dbUserList is used.
											createDBUser(nativeIdentity,
													nativeIdentity,
													dbName.toString(),
													actualIdentity,
													connection, true);

										}
									}
									if (!listOfHashMap.isEmpty()
											&& !Util.isNullOrEmpty(singleuser)) {
										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												singleuser, connection);
										if (!exist) {
											createDBUser(singleuser,
													nativeIdentity,
													dbName.toString(),
													actualIdentity,
													connection, false);
											listOfHashMap.remove(dbName);
										} else {

											Message deleteErrorMsg = new Message(
													"sybase_check_create_login_user_list",
													new Object[] { singleuser });
											exceptionBuffer
													.append(new Message(
															deleteErrorMsg
																	.getLocalizedMessage(),
															new Object[] {}));
											throw new ConnectorException(
													exceptionBuffer.toString());
										}
									}
								} else {
									if (Util.isNullOrEmpty(singleuser)) {

										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												nativeIdentity,
												connection);
										if (!exist) {
										    aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
											if (Util.isNotNullOrEmpty(aliasUser)) {
												setErrorStatement(key, dbName,
														nativeIdentity,
														temRoleList, aliasUser, message,
														true);
											} else {
												createDBUser(nativeIdentity,
														nativeIdentity,
														dbName.toString(),
														actualIdentity,
														connection, true);
											}
										} else {
											modifyDBUser(actualIdentity,
													nativeIdentity,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
									if (!listOfHashMap.isEmpty()
											&& !Util.isNullOrEmpty(singleuser)) {
										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												singleuser, connection);
										if (!exist) {
											aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
											if (Util.isNotNullOrEmpty(aliasUser)) {
												setErrorStatement(key, dbName,
														nativeIdentity,
														temRoleList, aliasUser,message,
														true);
											} else {
												createDBUser(singleuser,
														nativeIdentity,
														dbName.toString(),
														actualIdentity,
														connection, false);
												listOfHashMap.remove(dbName);
											}
										} else {
											modifyDBUser(actualIdentity,
													singleuser,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
								}

							}
						}
					}
				} else if (obj instanceof String && obj != null) {
					dbGroupName = obj.toString();
					int startIndex = dbGroupName.indexOf(".");
					StringBuffer dbName = new StringBuffer();
					String actualIdentity = null;

					if (startIndex != -1) {
						if (key.getName().equals("database_groups")
								|| key.getName().equals("aliases")) {
							actualIdentity = getManagedSystemName(dbGroupName,
									dbName, ObjectType.DATABASE_GROUP);
						}
						String singleuser = listOfHashMap
								.get(dbName.toString());
						List temRoleList = (List) multimap
								.get(dbName.toString());
						int count = Util.size(temRoleList);
						// Both branches build the same message; the error status is then set on
						// the request key and the group is skipped.
						if (count > 1) {
							if (singleuser != null) {
								Message messages = new Message(
										"sybase_error_message_for_database_group_in_create_login_user_list",
										new Object[] {
												dbName.toString(),
												actualIdentity, temRoleList });
								message.append(new Message(messages
										.getLocalizedMessage(), new Object[] {}));
							} else {

								Message messages = new Message(
										"sybase_error_message_for_database_group_in_create_login_user_list",
										new Object[] {
												dbName.toString(),
												actualIdentity , temRoleList});
								message.append(new Message(messages
										.getLocalizedMessage(), new Object[] {}));

							}
							setErrorStatus(key, message);
						} else {
							if (isAdd) {
								if (Util.isNullOrEmpty(singleuser)) {

									exist = checkForExistence(
											EntityType.DBUSER,
											dbName.toString(), nativeIdentity,
											connection);
									if (exist) {

										Message deleteErrorMsg = new Message(
												"sybase_check_create_login_user_list",
												new Object[] { nativeIdentity });
										exceptionBuffer
												.append(new Message(
														deleteErrorMsg
																.getLocalizedMessage(),
														new Object[] {}));
										throw new ConnectorException(
												exceptionBuffer.toString());

									} else {
										createDBUser(nativeIdentity,
												nativeIdentity,
												dbName.toString(),
												actualIdentity, connection,
												true);
									}
								} else {
									exist = checkForExistence(EntityType.DBUSER,
											dbName.toString(), singleuser,
											connection);
									if (!exist) {
										createDBUser(singleuser,
												nativeIdentity,
												dbName.toString(),
												actualIdentity,
												connection, false);
									} else {

										Message deleteErrorMsg = new Message(
												"sybase_check_create_login_user_list",
												new Object[] { singleuser });
										exceptionBuffer
												.append(new Message(
														deleteErrorMsg
																.getLocalizedMessage(),
														new Object[] {}));
										throw new ConnectorException(
												exceptionBuffer.toString());

									}
								}

							} else {
								if (Util.isNullOrEmpty(singleuser)) {

									exist = checkForExistence(
											EntityType.DBUSER,
											dbName.toString(), nativeIdentity,
											connection);
									if (!exist) {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList,aliasUser, message, true);
										} else {
											createDBUser(nativeIdentity,
													nativeIdentity,
													dbName.toString(),
													actualIdentity, connection,
													true);
										}
									} else {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList,aliasUser, message, true);
										} else {
											modifyDBUser(actualIdentity,
													nativeIdentity,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
								} else if (!listOfHashMap.isEmpty()
										&& !Util.isNullOrEmpty(singleuser)) {
									exist = checkForExistence(EntityType.DBUSER,
											dbName.toString(), singleuser,
											connection);
									if (!exist) {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList, aliasUser,message, true);
										} else {
											createDBUser(singleuser,
													nativeIdentity,
													dbName.toString(),
													actualIdentity,
													connection, false);
											listOfHashMap.remove(dbName);
										}
									} else {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList,aliasUser, message, true);
										} else {
											modifyDBUser(actualIdentity,
													singleuser,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
								}
							}
						}
					}
				}
				// Cleared for each request key, so every key's error status carries only its own
				// messages. Within one list, messages still accumulate across its groups.
				message = new StringBuffer();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("error string is  " + error);
		}
	}

	/**
	 * @param dbUserList list contain database users and groups
	 * @return map of database name, found before the first '.', to the user name after it
	 */
	public HashMap<String, String> compileDBUserList(List dbUserList) {
		HashMap<String, String> temporaryUserMap = new HashMap<String, String>();
		String databaseName = null;
		String username = null;
		String identity = null;
		// dbUserList must be non-null; an empty list yields an empty map.
		if (!dbUserList.isEmpty()) {
			for (Object dbusername : dbUserList) {
				identity = (String) dbusername;
				if (identity != null) {
					// Split at the first '.': "sales.jdoe" gives key "sales" and value "jdoe",
					// both trimmed. Entries without a '.' are dropped, and a later entry for the
					// same database replaces an earlier one.
					int startindex = identity.indexOf(".");
					if (startindex != -1) {
						databaseName = identity
								.substring(0, startindex).trim();
						username = identity.substring(startindex + 1).trim();
						temporaryUserMap.put(databaseName, username);
					}
				}
			}
		}
		return temporaryUserMap;
	}

	/*
	 * Connects Sybase login users to their per-database users, groups and aliases, working through the
	 * JDBC helpers inherited from JDBCConnector. getDBUsersConnectedtoLoginUser goes through each
	 * database in _dblist, switches to it, runs the database-user query bound to the login name, and
	 * collects user and group names or, when no row comes back, aliases. removeDbUserFromList resolves
	 * each requested entry to a database name, confirms through checkIfDBUserExistForLoginUser that
	 * the login's database user exists there, deletes it, and gathers success and error text. The
	 * static _type is only read here, so it must be non-null before removeDbUserFromList runs, or the
	 * equals calls throw.
	 */
	/**
	 * This method is use to remove database user from list ,added while
	 * creating loginuser.
	 *
	 * @param dbUserList
	 *            List of database entries
	 * @param nativeIdentity
	 *            Login user name
	 * @param connection
	 *            Connection object
	 * @param attrReq
	 *            Attribute request that receives a failed result on errors
	 * @throws ConnectorException
	 *             ConnectorException
	 */

	public void removeDbUserFromList(
			List dbUserList,
			String nativeIdentity, Connection connection,
			ProvisioningPlan.AttributeRequest attrReq)
			throws ConnectorException {

		String listEntry = null;
		String dbUserName = null;
		String dbGroup = null;

		// Both strings gather message fragments across the loop; each DBUSER error fragment ends
		// in a separator character that is cut off before reporting.
		String error = "", sucess = "";

		if (!dbUserList.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("dbUserList is " + dbUserList.size());
			}
			@SuppressWarnings("rawtypes")
			Iterator iterator = dbUserList.iterator();
			while (iterator.hasNext()) {
				listEntry = (String) iterator.next();
				if (listEntry != null) {
					log.debug("listEntry  is  " + listEntry);
					StringBuffer dbName = new StringBuffer();
					// The database name is returned through the dbName buffer, which is why a
					// fresh StringBuffer is built for every entry.
					dbUserName = getManagedSystemName(listEntry,
							dbName, ObjectType.ACCOUNT);

					/* If it's for a dbUser */
					if (_type.equals(EntityType.DBUSER)) {
						dbGroup = "public";
						// Returns null when the login has no database user in dbName; otherwise it
						// returns the username of the last row read.
						String s_dbUser = checkIfDBUserExistForLoginUser(
								nativeIdentity, dbName.toString(), connection);

						if (s_dbUser != null) {
							log.debug("  s_dbUser is  " + s_dbUser);
							// Deletion happens only when the database user name equals the login
							// name exactly; a differently named database user is reported as an
							// error and left alone.
							if (s_dbUser.equals(nativeIdentity)) {
								log.debug(" The nativeIdentity for deleteDBUser method is :- "
										+ nativeIdentity);
								deleteDBUser(nativeIdentity, dbName.toString(),
										connection, true);
								sucess = sucess + " Entry " + listEntry
										+ " deleted ,";

							} else {
								error = error
										+ " No Database user with name "
										+ nativeIdentity
										+ " exist in "
										+ dbName
										+ ",";
							}
						} else {
							error = error + " No Database user found for "
									+ dbName + " for login " + nativeIdentity
									+ " '";
						}
					} else if (_type.equals(EntityType.UNKNOWN)) {
						error = error + " Database name " + dbName
								+ " not valid  cannot add " + listEntry;
						// Only UNKNOWN entries are dropped from the caller's list; DBUSER entries
						// stay in it even after they are deleted.
						iterator.remove();
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("removeDbUserFromList error string is  " + error);
		}
		// in case of only error ,transaction failed
		if (error != null && error.length() > 0) {
			// In case of error ,transaction should be setup as failed and
			// Complete message contain all succeeded and failed events
			error = sucess + "  " + error.substring(0, error.length() - 1);
			// A failed result is set only when some error was recorded, so an all-success run
			// leaves attrReq untouched. Example: sucess " Entry a deleted ," and error " No
			// Database user with name bob exist in db1," give " Entry a deleted ,   No Database
			// user with name bob exist in db1", with the trailing comma cut.
			ProvisioningResult pr = new ProvisioningResult();
			pr.setStatus("failed");
			pr.addError(error);
			attrReq.setResult(pr);
		}
	}

	/**
	 * Returns the database users connected to a login user in the configured
	 * databases, collecting their groups and, where no database user is found,
	 * their aliases.
	 *
	 * @param loginName
	 *            the name of login user account to find the database users for.
	 * @param connection
	 *            Connection object
	 * @param dbgroupList
	 *            List of all dbgroups in a dbuser
	 * @param aliasList
	 *            List that receives the aliases found
	 * @return ArrayList of all dbuser name
	 * @throws ConnectorException
	 *             the connector exception
	 */
	
	public ArrayList<String> getDBUsersConnectedtoLoginUser(String loginName,
			Connection connection, ArrayList<String> dbgroupList,
			ArrayList<String> aliasList) throws ConnectorException {
		PreparedStatement statement = null;
		ArrayList<String> dbUserList = new ArrayList<String>();
		ResultSet result = null;
		String query = null;
		try {

			// query is still null at this point, so the first debug line always logs null for it.
			if (log.isDebugEnabled()) {
				log.debug("getDBUsers query For Login user " + loginName
						+ " is - " + query);
				log.debug(" Database list is- " + _dblist);
			}

			// Look into all configured databases to find out which of them
			// has dbusers for this loginuser
			for (String dbName : _dblist) {
				// The database is switched before each query so that the statement runs against
				// dbName rather than the previous database in the list.
				useDatabase(dbName, connection);
				query = getDBUserQuery();
				statement = getStatement(connection, query);
				statement.setString(1, loginName);
				result = executeStatement(statement, true);

				// Only the first row is read. When there is no row, getAliases is tried for this
				// database, so one database adds either a user and group or aliases, never both.
				if (result.next()) {
					if (log.isDebugEnabled()) {
						log.debug("Adding to dbUserList  ");
					}

					// Empty or null names are skipped, so dbUserList and dbgroupList can end up
					// with different sizes.
					String dbUserName = getManagedEntityName(dbName, result
							.getString("username"));
					if (Util.isNotNullOrEmpty(dbUserName)) {
						dbUserList.add(dbUserName);
					}
					String dbGroupName = getManagedEntityName(dbName, result
							.getString("groupname"));
					if (Util.isNotNullOrEmpty(dbGroupName))
						dbgroupList.add(dbGroupName);

				} else {
					// no database user, look for aliases
					getAliases(loginName, connection, aliasQuery, dbName,
							aliasList, 1);
				}
				JDBCUtil.closeStatement(statement);
				JDBCUtil.closeResult(result);
			}
		} catch (Exception ex) {
			// Any failure, including a SQL error in one database, stops the whole scan, and
			// partial lists are not returned.
			throw new ConnectorException("getDBUsersConnectedtoLoginUser", ex);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		if (log.isDebugEnabled()) {
			log.debug("size if list is  " + dbgroupList.size());
		}
		return dbUserList;
	}

	/**
	 * this method is used to find the dbuser of a loginuser in a database.
	 *
	 * @param loginName
	 *            String
	 * @param dbName
	 *            String
	 * @param conn
	 *            Connection
	 * @return String dbUser
	 * @throws ConnectorException
	 *             ConnectorException
	 */
	
	public String checkIfDBUserExistForLoginUser(String loginName,
			String dbName, Connection conn) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String dbuserName = null;
		try {
			useDatabase(dbName, conn);
			String query = getDBUserQuery();

			statement = getStatement(conn, query);
			statement.setString(1, loginName);
			result = executeStatement(statement, true);

			// Every row overwrites dbuserName, so the last row wins; with no rows the method
			// returns null.
			while (result.next()) {
				dbuserName = result.getString("username");
			}
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			closeStatement(statement);
			closeResult(result);
		}
		return dbuserName;
	}

	/**
	 * Tells modifyDBUser what to do: ADD and SET both change the user's group, and any other value
	 * makes it throw.
	 */
	enum DB_GROUP_OP {
		UNKNOWN, ADD, SET, REMOVE
	};

	/*
	 * Streams Sybase aggregation results as ResourceObjects through a JDBC iterator that runs in one
	 * of two modes, chosen by the outer _currObjType. For database groups it gathers database names
	 * onto a stack. It then pops each database, switches to it, runs sp_helpgroup and walks the rows.
	 * For every other type it pages through login data from master in chunks of chunkToFetch rows,
	 * using the last name seen, held in the shared finalObjectName, as the parameter of the next chunk
	 * query. Each hasNext call advances the cursor and builds the object that next returns.
	 */
	protected class SybaseObjectIterator extends JDBCObjectIterator {
		Map<String,Object> _ops;
		protected ResourceObject _next;
		protected ResultSet _result;
		protected Schema _schema;
		protected Connection _connection;
		protected Filter _filter;
		protected String _objectType;
		protected PreparedStatement _statement;
		protected boolean _firstIteration;
		protected Iterator _iterator;
		protected String _connectionUser;

		public SybaseObjectIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con, Map<String,Object> options, Filter filter, String objectType) {
			super(schema, statement, result, con);
			_firstIteration = true;
			// Read only to name the connecting user in the excluded-database error raised by
			// hasNext.
			_connectionUser=getStringAttribute("user");
			_ops = options;
			_result = result;
			_statement = statement;
			_schema = schema;
			_connection = con;
			_filter = filter;
			_objectType = objectType;
		}

		/**
		 * The cursor must already sit on a valid row; any failure here is rethrown unchecked.
		 */
		public void populateLastObjectName() throws Exception {
			try {
				if (_currObjType.equals(ObjectType.DATABASE_GROUP)) {
					finalObjectName = _result.getString("Group_name");
				}
				else {
					finalObjectName = _result.getString("name");
				}

				// Encode the Object Name to handle special character in user defined database/database group name.
				if (null != finalObjectName && finalObjectName.indexOf("'") != -1) {
					finalObjectName=JDBCUtil.escapeSpecialCharacter(finalObjectName, JDBCUtil.ConnectorType.SybaseDirectConnector);
				}
				
				_next = buildObjectInternal(getSchema(), _result, _connection, null);

			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					log.error("Exception is  populateLastObjectName ");
				}
				throw new RuntimeException(ex);
			}
		}

		/**
		 * Does the real advancing: next only hands back what this built, so hasNext must be called
		 * before every next, and two next calls in a row return the same object.
		 */
		@Override
		public boolean hasNext() {
			boolean status = true;

			LoggerUtil.unsetNativeIdentity();
			if (_currObjType.equals(ObjectType.DATABASE_GROUP)) {
				status = processDatabaseGroup();
			} 
			else {
				if (log.isDebugEnabled()) {
					log.debug(" Going for Sql login data ");
				}
				try {
					// When the current chunk runs dry a fresh chunk is fetched, and an empty chunk
					// ends iteration.
					if (_result.next()) {
						populateLastObjectName();
						status = true;
					} else {
						status = getNextChunkofUsers();
					}
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}

			// Once iteration is exhausted, report the databases the connecting user could not access.
			if (status == false && !Util.isEmpty(_excludedDB)) {
				try {
					throw new Exception("Aggregation is completed but user " + _connectionUser + " does not have access on the following databases " + _excludedDB);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return status;


		}

		private boolean processDatabaseGroup() {
			boolean status = false;
			try {
				// On the first call only, the stack is filled from _dblist if configured, else
				// from the name column of the result the iterator was built with. That result is
				// then closed, so the null check below sends control straight to the first popped
				// database.
				if (_dbListStack == null) {
					_dbListStack = new Stack<String>();
					if (!Util.isEmpty(_dblist)) {
						_dbListStack.addAll(_dblist);
					} else {
						while (_result.next()) {
							_dbListStack.add(_result.getString("name"));
						}
					}
					closeOpenCursors();
				}
				if (null != _result && _result.next()) {
					populateLastObjectName();
					status = true;
				} else {
					if (!Util.isEmpty(_dbListStack)) {
						status = getDatabaseGroupList();
					} else {
						status = false;
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return status;

		}

		private boolean getDatabaseGroupList() {
			boolean status = false;
			try {
				if (log.isDebugEnabled()) {
					log.debug("In getDatabaseGroupList");
				}
				// Each call consumes one database; it is kept in the shared _grpDBName while its
				// rows are read.
				_grpDBName = _dbListStack.pop();
				if (log.isDebugEnabled()) {
					log.debug("Iterate DatabaseGroup of Database=" + _grpDBName);
				}

				if (_grpDBName != null) {
					getDatabaseGroup(_grpDBName);
					// Only the first row is read here; later rows of the same database come from
					// the _result.next call in processDatabaseGroup.
					if (_result.next()) {
						populateLastObjectName();
						status = true;
					} else {
						// A database without groups: go on with the next one.
						status = !Util.isEmpty(_dbListStack) && getDatabaseGroupList();
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}

			return status;
		}

		private void getDatabaseGroup(String databaseName) throws SQLException, ConnectorException {
			StringBuilder sb = new StringBuilder();
			// The switch must come first because sp_helpgroup reports the groups of the
			// connection's current database.
			useDatabase(databaseName, _connection);
			sb.append("sp_helpgroup");
			String queryStr = sb.toString();
			_statement = getStatement(_connection, queryStr);
			_result = _statement.executeQuery();
		}

		public boolean getNextChunkofUsers() {
			boolean more = false;

			if (log.isDebugEnabled()) {
				log.debug("FETCFH NEXT SYBASE LOGIN USER ");
			}
			try {
				closeOpenCursors();
				// Login data is read from master, so the connection is switched back before every
				// chunk.
				useDatabase("master", _connection);
				IterateSQLData();
				// Needs a scrollable result from executeStatement; the cursor ends before the
				// first row so the next call lands on row one.
				_result.last();
				_result.getRow();
				_result.beforeFirst();
				if (_result.next()) {
					populateLastObjectName();
					more = true;
				} else {
					more = false;
				}
				return more;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}

		}

		@Override
		public ResourceObject next() {
			if (_next != null)
				return(_next);
			throw new NoSuchElementException();
		}

		/**
		 * Fields are nulled so later null checks treat the cursor as gone, and close errors are
		 * swallowed so cleanup always continues.
		 */
		public void closeOpenCursors() {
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
				//Ignore
			}
		}

		public void IterateSQLData() throws GeneralException {
			String sql = null;
			try {
				sql = getSQLLoginData();
				if (log.isDebugEnabled()) {
					log.debug("Sql query is " + sql.toString());
				}
				// The single parameter receives finalObjectName, the last name already returned,
				// and setMaxRows caps the chunk at chunkToFetch rows; failures surface as
				// GeneralException.
				int pageSize = getIntAttribute("chunkToFetch");
				_statement = getStatement(_connection, sql);
				_statement.setString(1, finalObjectName);
				_statement.setMaxRows(pageSize);
				_result = executeStatement(_statement, true);
			} catch (Exception e) {
				throw new GeneralException(e);
			}
		}

		@Override
		public void close() {
			closeOpenCursors();
			try {
				if(null!= iiqCustomAttributeList){
					iiqCustomAttributeList.clear();
					iiqCustomAttributeList = null;
					customMetaDataVisted = false;
				}
				
				if (_connection != null) {
					_connection.close();
					_connection = null;
				}
			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error("Failure closing JDBC connection: " + e.getMessage(), e);
				}
			}
			_connection = null;
			_statement = null;
			_result = null;

		}

	}
}
