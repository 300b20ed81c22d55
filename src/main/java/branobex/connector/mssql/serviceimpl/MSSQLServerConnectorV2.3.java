/*
 * Looks up single SQL Server principals (server logins, database users, and server or database
 * roles) and turns each query row into a ResourceObject. getAccountObject picks the login or
 * database-user lookup by user type, getSingleServerRole handles roles, and aggregation rows go
 * through buildAccountObject into populateAccountOptimizedQueryRO, which adds database users,
 * roles and permissions. Calls share hMapDBData, _appendHostName, nativeIdentity and two prepared
 * statements. closeUserServerRoleGlobalPreparedStmt closes those two statements each time
 * accAggCounter reaches refreshPreparedStatement. Each query method closes its own statement and
 * result set in finally, rethrows connector exceptions and wraps any other failure in a
 * ConnectorException.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.ObjectNotFoundException;
import branobex.connector.SqlServerAttributeBuilder;
import branobex.connector.util.JDBCUtil;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class MSSQLServerConnectorV2 extends JDBCConnector {

	private static final Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);

	/**
	 * Maps a database name to the id bound as database_id in the role and user queries; a name
	 * with no entry gives a null id.
	 */
	private HashMap<String, String> hMapDBData;
	private String serverName;
	private final SqlServerAttributeBuilder attributeBuilder;
	/**
	 * Read by checkIfNativeIdentityIsValid: when true, an identity with no "@" is rejected.
	 */
	private Boolean _appendHostName;

	/**
	 * Shared across accounts; closeUserServerRoleGlobalPreparedStmt closes both and sets them to
	 * null.
	 */
	private PreparedStatement getsetServerRolesStmt;
	private PreparedStatement userServerPermStmt;
	/**
	 * Number of accounts built since the shared statements were last closed; it goes back to 0
	 * when it equals refreshPreparedStatement.
	 */
	private int accAggCounter;
	private int refreshPreparedStatement;
	/**
	 * Native identity of the most recent account built by populateAccountOptimizedQueryRO.
	 */
	private String nativeIdentity;
	/**
	 * Decremented once for every account built.
	 */
	private int queryStatsLimit;

	/**
	 * Returns false only when the name has no "@" and _appendHostName is true. For example, "sa"
	 * gives false while host names are appended, and "sa@HOST" gives true; when they are not
	 * appended, every name passes.
	 */
	private boolean checkIfNativeIdentityIsValid(String nativeIdentity) {
		boolean checkIdentity = false;
		int lastIndexOFAt = 0;
		lastIndexOFAt = nativeIdentity.lastIndexOf("@");

		if (lastIndexOFAt == -1 && _appendHostName) {
			checkIdentity = false;
		} else {
			checkIdentity = true;
		}
		return checkIdentity;
	}

	/**
	 * Picks the lookup by an exact, case-sensitive userType: "IS_SERVER" or "IS_DATABASE". Any
	 * other value returns null. For database users, servername is passed on as the database name.
	 * In both cases the identity is then replaced by getNativeIdentityForAccount(loginName,
	 * servername).
	 */
	private ResourceObject getAccountObject(String userType, String loginName, String servername, Map<String, Object> options, Connection connection,
			Schema schema) throws ConnectorException {
		ResourceObject accountResourceObj = null;
		if (_log.isDebugEnabled()) {
			_log.debug("Account Name for server login: " + loginName + " servername " + servername);
		}

		if (userType.equals("IS_SERVER")) {
			accountResourceObj = getSingleLoginUser(loginName, connection, schema);
			accountResourceObj.setIdentity(getNativeIdentityForAccount(loginName, servername));
		} else {
			if (userType.equals("IS_DATABASE")) {
				accountResourceObj = getSingleDatabaseUser(loginName, servername, connection, schema);
				accountResourceObj.setIdentity(getNativeIdentityForAccount(loginName, servername));
			}
		}
		return accountResourceObj;
	}

	/**
	 * Matches roleType "IS_SERVER" without regard to case to read a server role from
	 * sys.server_principals; any other type reads a principal of dbName from its
	 * sys.database_principals. A lookup that finds no row throws ObjectNotFoundException.
	 */
	private ResourceObject getSingleServerRole(String roleName, String roleType, String dbName, Connection connection, Schema schema)
			throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet results = null;
		ResourceObject object = null;
		// Collects the bound values as bracketed text for the statement log, for example "[Sales ,
		// 5 , reader]".
		String argument = "[";

		try {
			StringBuilder stBuilder = null;
			String sql = null;
			if (roleType.equalsIgnoreCase("IS_SERVER")) {

				// The derived table lets the outer filter work on the collated name column.
				// @@servername fills database_name and server_name, and database_id is '0', so the
				// row has the same columns as the database-role query.
				sql = "SELECT * FROM (SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id, "
						+ "dp.name collate database_default as name, " + "dp.principal_id, " + "null" + " AS owning_PID, " + "null"
						+ " AS owning_principal_name, " + "dp.type collate database_default as type, " + "dp.type_desc collate database_default as type_desc, "
						+ "dp.default_database_name collate database_default as default_schema_name, " + "dp.create_date, " + "dp.modify_date, " + "null"
						+ " AS owning_principal_id, " + "dp.sid, " + "null" + " AS is_fixed_role " + "FROM " + "sys.server_principals dp "
						+ "WHERE dp.type_desc = 'SERVER_ROLE')finalTable WHERE name = ?";

				if (_log.isDebugEnabled()) {
					_log.debug("getSingleServerRole query is  " + sql);
				}
				statement = getStatement(connection, sql);
				statement.setString(1, roleName);
				argument = argument + roleName;
				argument = argument + "]";
				results = processExecuteQueryStmt(statement, sql, true, argument);
				results = executeStatement(statement, true);
			} else {
				stBuilder = new StringBuilder();
				// The database name is spliced into the SQL through Util.quoteNameSQLObject
				// because an identifier cannot be a bound parameter. The bound values are 1 =
				// database_name, 2 = database_id, 3 = role name. The LEFT JOIN keeps roles that
				// have no owner row.
				stBuilder.append("SELECT ? AS database_name, @@servername AS server_name, ? AS database_id, dp.name collate database_default as name, "
						+ "dp.principal_id, dp.owning_principal_id as owning_PID, " + "owner.name collate database_default AS owning_principal_name, "
						+ "dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, "
						+ "dp.default_schema_name collate database_default as default_schema_name,"
						+ "dp.create_date, dp.modify_date, dp.owning_principal_id, dp.sid,"
						+ "dp.is_fixed_role FROM ").append(Util.quoteNameSQLObject(dbName));

				stBuilder.append(".sys.database_principals dp LEFT JOIN ");
				stBuilder.append(Util.quoteNameSQLObject(dbName));
				stBuilder.append(".sys.database_principals owner ON dp.owning_principal_id = owner.principal_id WHERE dp.name = ?");

				sql = stBuilder.toString();
				statement = getStatement(connection, sql);

				String id = hMapDBData.get(dbName);

				statement.setString(1, dbName);
				statement.setString(2, id);
				statement.setString(3, roleName);

				// For log PreparedStatement
				argument = argument + dbName + " , ";
				argument = argument + id + " , ";
				argument = argument + roleName;
				argument = argument + "]";

				results = processExecuteQueryStmt(statement, sql, true, argument);
			}

			// Only the first matching row is used.
			if (results.next()) {
				object = new ResourceObject();
				String loginRole = results.getString("name");
				String serverName = results.getString("server_name");
				String databaseName = results.getString("database_name");
				String typeDesc = results.getString("type_desc");

				object.put("name", loginRole);
				// The native identity comes from getNativeIdentityForGroup(name, database name,
				// type_desc) and also becomes the object's identity and display name.
				object.put("native_identity", getNativeIdentityForGroup(loginRole, databaseName, typeDesc));
				object.put("database_name", databaseName);
				object.put("type_desc", typeDesc);
				object.put("server_name", serverName);

				String nativeId = Util.otos(object.getAttribute("native_identity"));
				object.setIdentity(nativeId);
				object.setDisplayName(nativeId);

				object.put("database_id", results.getString("database_id"));
				object.put("principal_id", results.getString("principal_id"));
				object.setObjectType("group");

				// Permissions are read only when the schema asks for them.
				if (schema.includePermissions()) {
					getPerms(connection, object);
					getDirectPermissions(object);
				}

				// Member roles are fetched only if the schema defines a roles attribute, and an
				// empty result is not stored.
				if (null != schema.getAttributeDefinition("roles")) {
					List memberRoles = fetchMemberRoles((String) object.get("principal_id"), connection, roleType);
					if (!Util.isEmpty(memberRoles)) {
						object.put("roles", memberRoles);
					}
				}
			} else {
				throw new ObjectNotFoundException("Login Role " + roleName + " not found on server");
			}
		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleServerRole method " + e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred while getting single serverRole " + e);
			}

			throw new ConnectorException(e);

		} finally {
			// Runs on every path, so the statement and result set are released even when the role
			// is not found.
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}
		return object;
	}

	/**
	 * Reads one login from master.sys.server_principals by exact name. The null and fixed columns
	 * give the row the column shape that populateAndReturnAccountRO reads. If no row is found,
	 * ObjectNotFoundException is thrown.
	 */
	private ResourceObject getSingleLoginUser(String loginName, Connection connection, Schema schema) throws ConnectorException {

		PreparedStatement statement = null;
		ResultSet result = null;
		ResourceObject accountResourceObject = null;
		String sql = null;

		try {
			sql = "SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id,"
					+ "'server' AS principal_type, name collate database_default AS name, principal_id, " + "principal_id AS Login_ID,"
					+ "null as owning_principal_id, null as owning_principal_name," + "sid, type_desc collate database_default AS type_desc, null as type, "
					+ "create_date, modify_date, null as is_fixed_role," + "null AS default_schema_name,"
					+ "default_database_name collate database_default AS default_database_name, "
					+ " default_language_name collate database_default AS default_language_name," + " name collate database_default AS server_login"
					+ " ,is_disabled As is_disabled " + ", type As Login_type" + ",type_desc  As Login_type_desc " + " FROM master.sys.server_principals "
					+ // for server login
					" WHERE name = ?"; // for server login

			if (_log.isDebugEnabled()) {
				_log.debug("getSingleLoginUser query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, loginName);

			result = processExecuteQueryStmt(statement, sql, true, "[" + loginName + "]");

			if (result.next()) {
				accountResourceObject = populateAndReturnAccountRO(schema, result, connection);
			} else {
				throw new ObjectNotFoundException("Login User " + loginName + " not found on server");
			}
		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleLoginUser method " + e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleLoginUser method " + e);
			}
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		return accountResourceObject;
	}

	/**
	 * Switches the connection to dbName with useDatabase and then reads one user. The RIGHT JOIN
	 * on sid keeps database users that have no server login, so server_login and the Login_
	 * columns can be null. Database and application roles are excluded.
	 */
	private ResourceObject getSingleDatabaseUser(String dbUser, String dbName, Connection connection, Schema schema)
			throws ConnectorException, ObjectNotFoundException {
		PreparedStatement statement = null;
		ResultSet result = null;
		ResourceObject ro = null;

		try {
			StringBuilder argument = new StringBuilder("[");
			useDatabase(dbName, connection);

			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT dp.create_date, ? ");
			sqlBuilder.append(" AS database_id, ");
			sqlBuilder.append(" ? AS database_name, ");
			sqlBuilder.append(" dp.default_schema_name collate database_default as default_schema_name,  dp.is_fixed_role,");
			sqlBuilder.append("sp.principal_id as Login_ID," + "sp.is_disabled as Login_is_disabled, sp.type as login_type, " + " sp.type_desc as login_type_desc, ");
			sqlBuilder.append("dp.modify_date,");
			sqlBuilder.append("dp.name collate database_default AS name, dp.principal_id , sp.name as server_login," + " @@servername AS server_name,"
					+ "dp.type ," + "dp.owning_principal_id , sp.sid , dp.type_desc " + " FROM ").append(Util.quoteNameSQLObject(dbName));
			sqlBuilder.append(".sys.server_principals sp RIGHT JOIN ");
			sqlBuilder.append(Util.quoteNameSQLObject(dbName));
			sqlBuilder.append(".sys.database_principals dp " + " ON sp.sid = dp.sid ");
			sqlBuilder.append(" LEFT JOIN ");
			sqlBuilder.append(Util.quoteNameSQLObject(dbName));
			sqlBuilder.append(".sys.database_principals owner " + " ON dp.owning_principal_id = owner.principal_id "
					+ "WHERE dp.type_desc <> 'DATABASE_ROLE' " + " AND dp.type_desc <> 'APPLICATION_ROLE'  AND dp.name = ? ");

			String sql = sqlBuilder.toString();

			if (_log.isDebugEnabled()) {
				_log.debug("getSingleDatabaseUser query is  " + sql);
			}
			statement = getStatement(connection, sql);
			String id = hMapDBData.get(dbName);
			statement = getStatement(connection, sql);
			// The bind order here is id, database name, user name. This differs from the role
			// query, which binds the database name first.
			statement.setString(1, id);
			statement.setString(2, dbName);
			statement.setString(3, dbUser);

			// For log PreparedStatement
			argument.append(id + ",");
			argument.append(dbName + ",");
			argument.append(dbUser);

			result = processExecuteQueryStmt(statement, sql, true, argument.append("]").toString());

			if (result.next()) {
				ro = new ResourceObject();

				// The name returned by the row replaces the input, and the identity becomes
				// name@database; for example, user "bob" in "Sales" gives "bob@Sales".
				dbUser = result.getString("name");
				String fullName = dbUser + "@" + dbName;
				ro.setDisplayName(fullName);
				ro.setIdentity(fullName);
				ro.setAttribute("name", dbUser);

				Attributes attrs = attributeBuilder.buildAttributes(schema, result);
				ro.setAttributes(attrs);
				// Set after the row's attributes are applied, so the full name is the value
				// stored.
				ro.setAttribute("native_identity", fullName);

				// Multiplex identity built from the server login and server name
				String loginname = result.getString("server_login");
				// Joins the server login and server name; for example, login "bob" on server
				// "SRV1" gives "bob@SRV1".
				ro.setAttribute("IIQMultiplexIdentity", loginname + "@" + result.getString("server_name"));
				String loginid = result.getString("Login_ID");
				String logintype = result.getString("Login_type");
				String logintypedesc = result.getString("Login_type_desc");
				String disabled = result.getString("Login_is_disabled");
				String databaseName = result.getString("database_name");
				ro.put("login_id", loginid);
				ro.put("login_type", logintype);
				ro.put("login_type_desc", logintypedesc);
				ro.put("login_is_disabled", disabled);
				ro.put("database_name", databaseName);

				// A value of "1" marks the user disabled, and a null or empty value, as for a user
				// with no login, marks it enabled.
				if (Util.isNotNullOrEmpty(disabled)) {
					if (disabled.equals("1")) {
						ro.put("IIQDisabled", new Boolean(true));
					}
				} else {
					ro.put("IIQDisabled", new Boolean(false));
				}

				// Roles are always read for database users; permissions only when the schema
				// includes them.
				getRoles(connection, ro);

				if (schema.includePermissions()) {
					getPerms(connection, ro);
					getDirectPermissions(ro);
				}

			} else {
				throw new ObjectNotFoundException("Database User " + dbUser + " not found in database " + dbName);
			}
		} catch (ObjectNotFoundException ex) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleDatabaseUser method " + ex);
			}
			throw ex;
		} catch (ConnectorException exception) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleDatabaseUser method " + exception);
			}
			throw exception;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getSingleDatabaseUser method " + e);
			}
			// Only the message is kept when wrapping here, so the original cause is not chained.
			throw new ConnectorException(e.getMessage());
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		return ro;
	}

	private ResourceObject buildAccountObject(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {
		ResourceObject accountResourceObject = null;
		accountResourceObject = populateAccountOptimizedQueryRO(schema, resultSet, connection);
		return accountResourceObject;
	}

	/**
	 * Builds the account resource object for a server login from the current
	 * row, adding its database users, roles and, if requested, permissions.
	 * 
	 * @param schema
	 * @param resultSet
	 * @return
	 * @throws ConnectorException
	 */
	private ResourceObject populateAccountOptimizedQueryRO(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {

		// The identity from getId is used as both the identity and the display name, with object
		// type "account".
		String identityAttribute = getId(schema, resultSet);

		ResourceObject object = new ResourceObject(identityAttribute, identityAttribute, "account");
		Attributes attrs = attributeBuilder.buildAttributes(schema, resultSet);
		object.setAttributes(attrs);

		try {
			String loginName = resultSet.getString("name");

			ArrayList dbusersList = new ArrayList();
			ArrayList roleList = new ArrayList();
			List permissionList = new ArrayList();

			// Uses the "name" attribute already set by the attribute builder. The same value is
			// also handed to LoggerUtil and kept in the nativeIdentity field.
			object.put("native_identity", getNativeIdentityForAccount((String) object.get("name"), resultSet.getString("server_name")));
			LoggerUtil.setNativeIdentity(object.get("native_identity").toString());
			nativeIdentity = (String) object.get("native_identity");

			object.put("name", resultSet.getString("name"));
			// Read before the database users are gathered; turned into IIQDisabled after that.
			String accountStatus = resultSet.getString("is_disabled");
			String loginID = resultSet.getString("Login_ID");
			object.put("database_name", resultSet.getString("database_name"));

			// Fills the database users, roles and permissions of the login in one pass.
			getDBUsersForLoginUserWithUnion(loginID, connection, schema, dbusersList, roleList, permissionList);

			// Only "1" disables the account; null, empty or any other value leaves it enabled.
			if (Util.isNotNullOrEmpty(accountStatus) && accountStatus.equals("1")) {
				object.put("IIQDisabled", Boolean.TRUE);
			} else {
				object.put("IIQDisabled", Boolean.FALSE);
			}

			// Adding list of db users to login account.
			object.setAttribute("DBUser", dbusersList);
			if (_log.isDebugEnabled()) {
				_log.debug(" DB List for loginuser " + loginName + "is " + dbusersList);
			}

			// get and add server roles
			roleList.addAll(getServerRoles(connection, object));
			// The roles list holds the roles gathered with the database users, followed by the
			// server roles.
			object.put("roles", roleList);

			// Get permissions using connection object
			if (schema.includePermissions()) {
				getServerPerms(connection, object);
				// Direct permissions are added after the permissions gathered with the database
				// users; directPermissions is set only when the schema includes permissions.
				permissionList.addAll(getDirectPermissions(object)); // Direct
																		// perms
				object.put("directPermissions", permissionList);
			}

			// database_name is needed only while building the object, so it is removed from the
			// returned account.
			object.remove("database_name"); // Remove database_name from
											// Identity object

			// Counts accounts until the shared prepared statements are refreshed
			accAggCounter++;
			// Both counters change once per account. The call below closes the shared statements
			// when the count hits the limit; for example, with refreshPreparedStatement at 100,
			// the hundredth account closes them and the count restarts at 0.
			queryStatsLimit--;

			closeUserServerRoleGlobalPreparedStmt();
		} catch (ConnectorException sqlExp) {
			throw sqlExp;
		} catch (Exception e) {
			// Non-connector failures, including SQLException from the column reads, are wrapped
			// with their cause.
			throw new ConnectorException(e);

		}
		return object;
	}

	/**
	 * Closes the shared server role and server permission prepared statements
	 * once the account counter reaches the refresh limit, and resets the
	 * counter.
	 */
	private void closeUserServerRoleGlobalPreparedStmt() {
		// Acts only when the counter exactly equals the limit; at other counts it does nothing.
		if (accAggCounter == refreshPreparedStatement) {
			// Logs only when at least one statement is open.
			if (null != userServerPermStmt || null != getsetServerRolesStmt) {
				_log.debug("Closing prepared statement userServerPermStmt : " + userServerPermStmt + " AND getsetServerRolesStmt : " + getsetServerRolesStmt);
			}

			JDBCUtil.closeStatement(userServerPermStmt);
			JDBCUtil.closeStatement(getsetServerRolesStmt);

			// Setting the fields to null keeps later calls from reusing or closing the already
			// closed statements.
			userServerPermStmt = null;
			getsetServerRolesStmt = null;
			accAggCounter = 0;
		}
	}

}
