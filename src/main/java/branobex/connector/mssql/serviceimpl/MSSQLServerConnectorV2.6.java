/*
 * Finds the SQL Server database users that belong to a server login, along with their roles and
 * permissions. checkIncludedDB reads sys.databases into a name set and a name-to-id map, then
 * narrows them to a privileged database list using the include and exclude settings.
 * getDBUsersForLoginUser then walks that list, running a per-database query that puts the quoted
 * database name into three-part names and binds the values as parameters. Every statement run is
 * timed, and when statistics are enabled each run is appended to a per-identity list.
 * checkIncludedDB must run first, because the user lookup iterates the privileged list and reads
 * ids from the map it fills.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.JDBCConnector;
import branobex.connector.SqlServerAttributeBuilder;
import branobex.connector.mssql.service.IMSSQLExceptionHandlerService;
import branobex.connector.util.JDBCUtil;
import branobex.object.Attributes;
import branobex.object.Permission;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * MSSQLServerConnectorV2 client. This class extends JDBCConnector.
 */
public class MSSQLServerConnectorV2 extends JDBCConnector {

	/** MSSQLServerConnectorV2 Logger **/
	private static final Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);
	/**
	 * Every database name seen on the server; when exclusions apply, the excluded names are also
	 * removed from this set.
	 */
	private HashSet<String> _dbNameList;
	/**
	 * Databases the user lookup runs against; this becomes the same set object as _dbNameList when
	 * nothing ends up in it.
	 */
	private HashSet<String> _priviledgedDBList;
	/**
	 * Configured database names that were not found on the server; any entry here makes
	 * checkIncludedDB throw.
	 */
	private HashSet<String> _invalidDBList;
	/**
	 * Maps each database name to its database_id as text, which is bound as a query parameter for
	 * that database.
	 */
	private HashMap<String, String> hMapDBData;

	/**
	 * Chooses between the account and group formats when getAttribute builds native_identity.
	 */
	private boolean _isObjectTypeAccount;
	private final SqlServerAttributeBuilder attributeBuilder = new SqlServerAttributeBuilder();
	private List<String> includedDatabases;
	private List<String> excludedDatabases;
	/**
	 * Written as the first field of each statistics entry and passed into the invalid-database
	 * error message.
	 */
	private IMSSQLExceptionHandlerService.ExceptionOperationTypes _currOpType;

	/**
	 * Keyed by the nativeIdentity field, with one entry per timed statement in the order they ran.
	 */
	private Map<String,List<String>> statisticsMap;
	private String nativeIdentity;
	/**
	 * Statistics are recorded when ignoreQueryStatsLimit is true or this value is positive; no
	 * other use of the limit appears here.
	 */
	private int queryStatsLimit;
	private boolean ignoreQueryStatsLimit;

	/**
	 * Collects, for every privileged database, the database users mapped to the
	 * given login principal that hold roles, along with their roles and, when the
	 * schema includes permissions, their direct permissions.
	 */
	private void getDBUsersForLoginUser(String login,
			String servername,
			Connection connection,
			Schema schema,
			ArrayList<String> dbuserList,
			ArrayList<String> perArraysList,
			List<Permission> permsList) throws Exception {

		PreparedStatement stmt = null;
		ResultSet res = null;
		String query = null;
		String currDB = null;
		boolean _includePerms = schema.includePermissions();
		try {
			ResourceObject resVal = null;
			List<String> dbRoleList;

			Iterator<String> It = _priviledgedDBList.iterator();
			while (It.hasNext()) {
				currDB = It.next();
				// Switches the connection to the database before querying it, even though the
				// query itself also uses three-part names.
				useDatabase(currDB, connection);
				query = getDBUserQuery(currDB);
				if (_log.isDebugEnabled())
					_log.debug("getDBUsersForLoginUser query=>" + query);

				String dbId = hMapDBData.get(currDB);

				// The bind order matches getDBUserQuery's placeholders: database_id, then
				// database_name, then sp.principal_id, so login has to carry the login's server
				// principal id.
				stmt = getStatement(connection, query);
				stmt.setString(1, dbId);
				stmt.setString(2, currDB);
				stmt.setString(3, login);

				String argumentString = " [ " + dbId + " - " + currDB + " - " + login + " ] ";
				res = processExecuteQueryStmt(stmt, query, true, argumentString);
				while (res.next()) {
					resVal = new ResourceObject();
					
					String userName = res.getString("name");
					// The identity has the form user@database, for example "jdoe@Sales", which
					// getLoginFromNativeIdentity turns back into "jdoe".
					String dbUserForUpdateRequest = userName + "@" + currDB;

					resVal.setDisplayName(dbUserForUpdateRequest);
					resVal.setIdentity(dbUserForUpdateRequest);
					resVal.setAttribute("name", userName);

					Attributes atrs = attributeBuilder.buildAttributes(schema, res);
					resVal.setAttributes(atrs);
					// These values are set after the built attributes are attached, so they are
					// the ones kept.
					resVal.setAttribute("native_identity", dbUserForUpdateRequest);
					String tempDB = res.getString("database_name");
					resVal.put("database_name", tempDB);
					resVal.put("database_id", res.getString("database_id"));

					dbRoleList = getRoles(connection, resVal);
					// A user with no roles is skipped entirely: it gets no dbuserList entry and no
					// permissions are read for it.
					if (!Util.isEmpty(dbRoleList)) {

						// Roles from every database go into one shared list, and duplicates are
						// kept.
						perArraysList.addAll(dbRoleList);
						dbuserList.add(dbUserForUpdateRequest);

						if (_includePerms) {
							getPerms(connection, resVal);
							permsList.addAll(getDirectPermissions(
									resVal));
						}
					}

				}
				// Closing inside the loop releases each database's statement before the next one
				// opens; the finally block closes the last pair again.
				JDBCUtil.closeStatement(stmt);
				JDBCUtil.closeResult(res);
			}
		} catch (SQLException sex) {
			if (_log.isErrorEnabled())
				_log.error("Exception Occurred  in getDBUsersForLoginUser method " + sex);

			throw new ConnectorException(
					"Exception Occurred  in getDBUsersForLoginUser method  " + sex.getMessage());
		} catch (ConnectorException e) {
			if (_log.isErrorEnabled())
				_log.error("Exception Occurred  in getDBUsersForLoginUser method " + e);

			throw e;
		} finally {
			JDBCUtil.closeStatement(stmt);
			JDBCUtil.closeResult(res);
		}
	}

	/**
	 * Lists one database's custom roles, leaving out public. Its placeholders bind the name first
	 * and the id second, which is the reverse of getDBUserQuery.
	 */
	public String getDBRoleQuery(String dbname)  {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("? AS database_name, ");
		query.append("@@servername AS server_name, ");
		query.append("? AS database_id, ");
		query.append("dp.name collate database_default as name, ");
		query.append("dp.principal_id, ");
		query.append("dp.owning_principal_id as owning_PID, ");
		query.append("owner.name collate database_default AS owning_principal_name, ");
		query.append("dp.type collate database_default as type, ");
		query.append("dp.type_desc collate database_default as type_desc, ");
		query.append("dp.default_schema_name collate database_default as default_schema_name,");
		query.append("dp.create_date, ");
		query.append("dp.modify_date, ");
		query.append("dp.owning_principal_id, ");
		query.append("dp.sid,");
		query.append("dp.is_fixed_role ");
		query.append("FROM ");
		// The database name cannot be a bound parameter, so it is quoted into the text as part of
		// a three-part name.
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(".sys.database_principals dp ");
		query.append("LEFT JOIN ");
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(".sys.database_principals owner ");
		// The LEFT JOIN keeps roles that have no matching owner, leaving owning_principal_name
		// null for them.
		query.append("ON dp.owning_principal_id = owner.principal_id ");
		query.append(
				"WHERE dp.type_desc = 'DATABASE_ROLE' " + "and dp.name !='public'");
		return query.toString();
	}

	private boolean isIncludedDatabase(final String dbname) {
		// A non-empty include list decides on its own and the excludes are ignored. For example,
		// with included [A] and excluded [A], A counts as included.
		return includedDatabases.isEmpty() ? !isExcludedDatabase(dbname) : isDatabaseValid(dbname, includedDatabases);
	}

	private boolean isExcludedDatabase(final String dbname) {
		return excludedDatabases.isEmpty() ? false : isDatabaseValid(dbname, excludedDatabases);
	}

	/**
	 * Loads the databases of the server and, when the flag is set, builds the
	 * privileged database list from the included or excluded databases.
	 * Configured databases that do not exist on the server raise an
	 * InvalidConfigurationException.
	 */
	public void checkIncludedDB(Connection connection, boolean checkIncludeExcludeFlagSet) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet resSet = null;
		String dbName = null;
		String databaseId = null;
		try {
			String query = "select name, database_id, owner_sid from sys.databases";
			statement = getStatement(connection, query);
			// execute returns true only when the first result is a result set, so a false result
			// leaves all sets and the map untouched.
			boolean response = processExecuteBooleanStmt(statement, query, "[NO ARGUMENT]");

			if (response) {
				resSet = statement.getResultSet();
				if (null != resSet) {
					while (resSet.next()) {
						if (Util.isNotNullOrEmpty(resSet.getString("name")))
							dbName = resSet.getString("name").trim();	
						if (Util.isNotNullOrEmpty(resSet.getString("database_id")))
							databaseId = resSet.getString("database_id").trim();

						// The set removes duplicate names, and the map keeps the last id read for
						// each name.
						_dbNameList.add(dbName);
						hMapDBData.put(dbName, databaseId);
					}

				}

				if (!Util.isEmpty(_dbNameList))
					_log.warn("MSSQLServerConnectorV2@checkIncludedDB Number of databases available " + _dbNameList.size());

				// When the flag is off, only the name set and id map are filled and no validation
				// happens.
				if (checkIncludeExcludeFlagSet) {
					// Includes take priority; the exclude list is looked at only when no databases
					// are included.
					if (!includedDatabases.isEmpty()) {
						for (String val : includedDatabases) {
							if (!_dbNameList.contains(val))
								_invalidDBList.add(val);
							else
								_priviledgedDBList.add(val);
						}
					} else if (!excludedDatabases.isEmpty()) {
						for (String val : excludedDatabases) {
							if (!_dbNameList.contains(val))
								_invalidDBList.add(val);

							// Excluded names come out of the full set itself, so that set no
							// longer holds them after this step.
							if (_dbNameList.contains(val))
								_dbNameList.remove(val);
						}
					}

					// For example, excluding tempdb on a server with master and tempdb leaves the
					// privileged list holding only master.
					if (_priviledgedDBList.isEmpty())
						_priviledgedDBList = _dbNameList;

					// All invalid names from whichever list was processed are reported together in
					// a single exception.
					if (!_invalidDBList.isEmpty())
						throw new InvalidConfigurationException(
								new Message("test_conf_mssql_invalid_db_list_error", new Object[]{_currOpType}).toString(),
								new Message("test_conf_mssql_invalid_db_list_suggestion", new Object[]{_invalidDBList}).toString(), null);
				}
			}
		} catch (SQLException sex) {
			if (_log.isErrorEnabled())
				_log.error("Exception occurred in checkIncludedDB method  " + sex);

			throw new ConnectorException("Exception occurred in checkIncludedDB method  " + sex.getMessage());
		} finally {
			JDBCUtil.closeResult(resSet);
			JDBCUtil.closeStatement(statement);
		}
	}

	/**
	 * Executes the statement and records its execution time in the statistics map.
	 */
	private boolean processExecuteBooleanStmt(PreparedStatement statement, String queryToExecute, String argumentString) throws SQLException {
		Instant startTime;
		boolean result = false;

		// The time covers only the execute call, in wall-clock milliseconds, and not the reading
		// of any rows.
		startTime = Instant.now();
		result = statement.execute();
		long timeTakenForExecution = Duration.between(startTime, Instant.now()).toMillis();

		populateStatisticsMap(queryToExecute, timeTakenForExecution, argumentString);
		return result;
	}

	/**
	 * Executes the query and records its execution time in the statistics map.
	 */
	private ResultSet processExecuteQueryStmt(PreparedStatement statement, String queryToExecute, boolean closeStatementFlag, Object argumentList) throws ConnectorException {
		Instant startTime;
		ResultSet ResultSet;

		startTime = Instant.now();
		// The time covers only executeStatement, not the rows the caller reads afterwards.
		ResultSet = executeStatement(statement, closeStatementFlag);
		long timeTakenForExecution = Duration.between(startTime, Instant.now()).toMillis();

		populateStatisticsMap(queryToExecute, timeTakenForExecution, argumentList);
		return ResultSet;
	}

	/**
	 * Appends an "operation,query,arguments,time" entry for the current native
	 * identity when query statistics are enabled.
	 */
	private void populateStatisticsMap(String queryToExecute, long timeTakenForExecution, Object argumentList) {	
		if (ignoreQueryStatsLimit || queryStatsLimit > 0) {
			String arguments = null;

			// Commas in a List's text become dashes so they don't split the comma-separated entry,
			// so [a, b] is written as "[a- b]".
			if (argumentList instanceof List)
				arguments = argumentList.toString().replace(",", "-");
			else
				arguments = (String)argumentList;

			StringBuilder queryAndTimeList = new StringBuilder(_currOpType.toString()).
					append(",").append(queryToExecute).append(",").append(arguments).
					append(",").append(timeTakenForExecution);

			// The first entry for an identity creates its list, and later entries are appended to
			// it in call order.
			if (!statisticsMap.containsKey(nativeIdentity)) {
				List<String> queryList = new ArrayList<String>();
				queryList.add(queryAndTimeList.toString());
				statisticsMap.put(nativeIdentity, queryList);
			} else {
				List<String> queryList = statisticsMap.get(nativeIdentity);
				queryList.add(queryAndTimeList.toString());
				statisticsMap.put(nativeIdentity, queryList);
			}
		}
	}

	private boolean isDatabaseValid(final String dbname, List<String> listname) {
		int index = -1;
		boolean result = false;

		// The match is exact, using List.contains.
		if(listname.contains(dbname)) {
			result = true;
		}
		return result;
	}

	/**
	 * Method to get the value of an attribute given by the
	 * <code>attributeName</code> parameter from the <code>resultSet</code>.
	 * 
	 * @param attributeName
	 *            The user provided attribute name in the given attribute map.
	 * @param resultSet
	 *            The result set fetched from the DB.
	 * @return String value of the attribute.
	 * @throws ConnectorException
	 */
	private String getAttribute(String attributeName, ResultSet resultSet) throws ConnectorException {
		String value = null;
		try {	
			if (null != attributeName) {
				// native_identity is built from the name, database_name and, for groups,
				// type_desc, rather than read as a column.
				if (attributeName.equals("native_identity")) {
					try {
						if (_isObjectTypeAccount)
							value = getNativeIdentityForAccount(resultSet.getString("name"), resultSet.getString("database_name"));
						else
							value = getNativeIdentityForGroup(resultSet.getString("name"), resultSet.getString("database_name"), resultSet.getString("type_desc"));	
					} catch (SQLException ex) {
						throw new ConnectorException("Unable to construct native_identity from result set ", ex);
					}
				} else {

					// Any other attribute name is read directly as a column of the current row.
					try {
						value = resultSet.getString(attributeName);
					} catch (SQLException ex) {
						throw new ConnectorException(
								"Unable to get display attrbute [ " + attributeName + " ] from result set", ex);
					}
				}	
			}
		} catch (Exception ex) {
			throw new ConnectorException(ex);
		}
		return value;
	}

	public String getLoginFromNativeIdentity(String nativeIdentity) {
		// Cuts at the first '@' only, so "a@b@c" becomes "a"; input without '@' is returned
		// unchanged.
		int indexAt = nativeIdentity.indexOf("@");
		if (indexAt > -1) {
			nativeIdentity = nativeIdentity.substring(0, indexAt);
		}
		return nativeIdentity;
	}

	/**
	 * Returns the users of one database together with their server login, leaving out database and
	 * application roles.
	 */
	public String getDBUserQuery(String dbname)  {
		StringBuilder query = new StringBuilder();

		query.append("SELECT dp.create_date, ");
		query.append("?  AS database_id, ");// currentDatabaseId
		query.append(" ? AS database_name, ");// currentDatabase
		query.append(" dp.default_schema_name collate database_default as default_schema_name, ");
		query.append(" dp.is_fixed_role," );
		query.append("sp.principal_id as Login_ID,");
		query.append("sp.is_disabled as Login_is_disabled, sp.type as login_type, ");
		query.append(" sp.type_desc as login_type_desc, ");
		query.append("dp.modify_date,");
		query.append("dp.name collate database_default AS name, ");
		query.append("dp.principal_id , ");
		query.append("sp.name as server_login, ");
		query.append("@@servername AS server_name,");// server name
		query.append("dp.type ,");
		query.append("dp.owning_principal_id , ");
		query.append("sp.sid , ");
		query.append("dp.type_desc ");
		query.append(" FROM ");
		query.append(Util.quoteNameSQLObject(dbname));
		// The RIGHT JOIN keeps every database principal, but the principal_id filter at the end
		// then keeps only those mapped to the given login.
		query.append(".sys.server_principals sp RIGHT JOIN ");
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(
				".sys.database_principals dp  ON sp.sid = dp.sid  " + "LEFT JOIN ");
		query.append(Util.quoteNameSQLObject(dbname));
		query.append(".sys.database_principals owner  ON dp.owning_principal_id = owner.principal_id ");
		query.append("WHERE dp.type_desc <> 'DATABASE_ROLE'  ");
		query.append("AND dp.type_desc <> 'APPLICATION_ROLE'  ");
		query.append("AND sp.principal_id " + "=?");
		String query_return = query.toString();
		return query_return;
	}
}
