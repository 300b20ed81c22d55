package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.service.IMSAzureSQLDatabaseExceptionHandlerService;
import branobex.connector.msazuresql.util.DatabasePrincipal;
import branobex.connector.util.JDBCUtil;
import branobex.tools.Message;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

	private final HashSet<String> dbNameList;
	private HashSet<String> accessibleDBList;
	private Map<String, String> dbListConnectionsTest;
	private HashSet<String> invalidDBList;

	private final LinkedHashMap<String, String> dbNameToIdMap;

	private List<String> includedDatabases;
	private List<String> excludedDatabases;
	private Connection __connection;
	private IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes _currOpType;
	private String nativeIdentity;
	private Map<String, Map<String, DatabasePrincipal>> databasePrincipalCache;
	private Queue<Object> loginSIDCache;
	private Queue<String> loginPricipalIdCache;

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
}
