package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.connector.util.JDBCUtil;

/**
 * Connector service for Azure SQL databases.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);
	private String serverName;
	private Connection __connection;

	private int accAggCounter;
	private String nativeIdentity;
	private Map<String, Map<String, List<RoleMembership>>> serverMemberRoleCache;
	private Map<String, Map<String, List<RoleMembership>>> databaseMemberRoleCache;
	private int cacheRecordsLimit;

	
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

}
