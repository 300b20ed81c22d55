package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import org.apache.commons.logging.Log;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.MSAzureSQLDatabaseUtil;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.DatabasePrincipal;
import branobex.connector.msazuresql.util.DatabaseRole;
import branobex.connector.msazuresql.util.LoginAccount;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.connector.util.JDBCUtil;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	private static final Log logger;

	private HashSet<String> nonAccessibleDBList;

	private Connection _connection;

	private Connection __connection;

	private PreparedStatement getServerRoleMembershipStmt;

	private int accAggCounter;

	private final Map<String, List<String>> statisticsMap;

	private final Map<String, String> roTimeMap;

	private String nativeIdentity;

	private int queryStatsLimit;

	private boolean ignoreQueryStatsLimit;

	/*** Caching Data Structures ***/
	private Map<String, Map<String, DatabasePrincipal>> databasePrincipalCache;
	private Map<String, Map<String, List<DatabaseRole>>> databaseRoleCache;
	private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCache;
	private Map<String, Map<String, List<RoleMembership>>> loginToServerRoleMembershipCache;
	private Queue<LoginAccount> loginAccountDetails;
	private Queue<Object> loginSIDCache;
	private Queue<String> loginPricipalIdCache;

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
