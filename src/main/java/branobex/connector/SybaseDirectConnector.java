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
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.sybase.SybaseExceptionHandlerService;
import branobex.connector.sybase.SybaseExceptionOperationTypes;
import branobex.object.Application;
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

}
