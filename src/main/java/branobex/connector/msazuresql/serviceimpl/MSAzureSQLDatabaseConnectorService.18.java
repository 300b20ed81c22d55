package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Stack;
import org.apache.commons.logging.Log;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.MSAzureSQLDatabaseAttributeBuilder;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.MSAzureSQLDatabaseUtil;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.Group;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * Implementation class for the Azure SQL Database connector.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	private static final Log logger;

	private HashSet<String> nonAccessibleDBList = new HashSet<String>();

	private final LinkedHashMap<String, String> dbNameToIdMap;

	private boolean aggregateFixedDBRolesAggrFromMaster = false;

	private Stack<String> dbListStack;

	private final MSAzureSQLDatabaseAttributeBuilder attributeBuilder;

	private Queue<Group> groupDetails;

	private Connection __connection;

	private int groupAggCounter;

	private final Map<String, List<String>> statisticsMap;

	private final Map<String, String> roTimeMap;

	private String nativeIdentity;

	private int queryStatsLimit;

	private boolean ignoreQueryStatsLimit;

	private Map<String, Map<String, List<RoleMembership>>> serverMemberRoleCache;

	private Map<String, Map<String, List<RoleMembership>>> databaseMemberRoleCache;

	private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCacheForGroup;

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

					if (!Util.isEmpty(dbListStack) && !dbListStack.empty()) {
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
				groupResourceObj.put("native_identity", name);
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
	}

}
