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
import java.util.Queue;
import org.apache.commons.logging.Log;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseConstants;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.MSAzureSQLDatabaseUtil;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.Group;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.connector.util.JDBCUtil;
import branobex.object.ResourceObject;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {
	private static final Log logger;

	private PreparedStatement serverRolePermStmt;
	private PreparedStatement fixedServerRolePermStmt;
	private PreparedStatement dbRolePermStmt;
	private PreparedStatement fixedDBRolePermStmt;
	private final PreparedStatement useDBstatement;

	/** waiting for group aggregation completion count **/
	private int groupAggCounter;

	
	private final Map<String, List<String>> statisticsMap;

	private final Map<String, String> roTimeMap;

	private String nativeIdentity;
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

	/** In-memory queue of the groups defined in the database.
	 */
	private Queue<Group> groupDetails;

	
	protected class MSAzureSQLDatabaseGroupIterator extends JDBCObjectIterator {

		/**
		 * The open result set.
		 */
		protected ResultSet _result;

		/**
		 * The open statement.
		 */
		protected PreparedStatement _statement;

		protected Connection _conn;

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

	}
}
