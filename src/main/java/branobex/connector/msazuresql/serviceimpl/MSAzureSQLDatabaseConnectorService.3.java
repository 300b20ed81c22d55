package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.SchemaNotDefinedException;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.DatabasePrincipal;
import branobex.connector.msazuresql.util.DatabaseRole;
import branobex.connector.msazuresql.util.LoginAccount;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * This class implements the connectivity to relational database, performs aggregation, provides access etc.
 *
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	/**
	 * Holds the last group iterator built by getGroupIterator, which returns this field.
	 */
	JDBCObjectIterator iterator;

	private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

	private final LinkedHashMap<String, String> dbNameToIdMap;

	private final HashSet<String> dbNameList;
	private String serverName;
	private int pageSize;
	private boolean aggregateDBUsersWithoutRoles;
	private boolean aggregateFixedDBRolesAggrFromMaster;
	private boolean isObjectTypeAccount;
	/**
	 * Set by getObject and closed in its finally block.
	 */
	private Connection _connection;
	private int transientErrorsMaxRetryAttempts;
	private int transientErrorsRetryAfter;
	private Queue<LoginAccount> loginAccountDetails;
	/**
	 * Raw SID objects, kept in the same order as loginPricipalIdCache.
	 */
	private Queue<Object> loginSIDCache;
	private Queue<String> loginPricipalIdCache;
	private int cacheRecordsLimit;

	private Connection __connection;

	private Map<String, Map<String, List<DatabaseRole>>> databaseRoleCache;
	private Map<String, Map<String, DatabasePrincipal>> databasePrincipalCache;
	private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCache;
	private Map<String, Map<String, List<RoleMembership>>> loginToServerRoleMembershipCache;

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
	 * A null identity is always invalid. Group identities must contain '@'. Account identities and
	 * all other object types pass.
	 */
	private boolean checkIfNativeIdentityIsValid(String nativeIdentity, String objectType) {
		boolean isValid = true;

		if (null == nativeIdentity) {
			isValid = false;
		} else {
			if (objectType.equals("group"))
			// check group identity has the form name@serverOrDatabaseName
			{

				// lastIndexOf only tests that '@' is present. The suffix is taken after the first
				// '@', so "r@a@b" gives "a@b".
				int index = nativeIdentity.lastIndexOf("@");
				if (index != -1) {
					String serverOrdatabaseName = nativeIdentity
							.substring(nativeIdentity.indexOf("@") + 1);
					// The suffix is checked only when dbNameToIdMap has entries, and only against
					// its keys. With an empty map, any suffix passes. With a non-empty map, a
					// server name passes only if it is also a key.
					if (!Util.isEmpty(dbNameToIdMap) && !Util.isEmpty(dbNameToIdMap.keySet())
							&& !dbNameToIdMap.keySet().contains(serverOrdatabaseName)) {
						isValid = false;

					}
				} else {
					isValid = false;
				}
			} else if (objectType.equals("account"))
			// check for account
			{
				isValid = true;

			}
		}

		return isValid;

	}

}
