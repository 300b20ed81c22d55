/*
 * Collects SQL Server account data for one login: its server-level permissions, then its database
 * users, roles and permissions across many databases. Server permissions come from one cached
 * parameterized statement. Database data is gathered per group in listOfDBNames: per-database
 * query fragments are joined with UNION ALL, and each user row returned adds fragments to a role
 * query and a permission query that run afterwards. Bind helpers walk the same lists, in the same
 * order, that built the fragments, so fragment order and parameter order always match. unionNumber
 * is instance state reset for each group and read by later queries, so groups must be processed
 * one after another.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.object.Permission;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class MSSQLServerConnectorV2 extends JDBCConnector {
	private static final Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);

	/**
	 * Maps a database name to the value bound as the first parameter of that database's user
	 * fragment; a name with no entry binds null.
	 */
	private HashMap<String, String> hMapDBData;

	/**
	 * Created on the first getServerPerms call and reused for every later account; only its single
	 * parameter changes between calls.
	 */
	private PreparedStatement userServerPermStmt;
	
	/**
	 * Groups of database names, one UNION query per inner list; each inner list must be non-empty
	 * because its first and last names build the trace label.
	 */
	List<List<String>> listOfDBNames;

	/**
	 * Range of database names covered by the current UNION query, used in trace labels.
	 */
	private String unionNumber;
	
	
	/**
	 * Retrieves the server permissions details of individual account and adds them to the resource object as 'directPermissions'
	 * @param con Connection object to the database.
	 * @param ro Account details.
	 */
	private void getServerPerms(Connection con, ResourceObject ro)
			throws SQLException, ConnectorException {
		// Filled from the result set and attached only when non-empty, so an account with no
		// server permissions gets no directPermissions attribute.
		ArrayList<String> permList = new ArrayList<String>();

		if (userServerPermStmt == null) {
			userServerPermStmt = getStatement(con,
					" SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN'"
							+ " when 'SERVER_ROLE' then 'SERVER ROLE'"
							+ " else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable ,"
							+ " 'object_name' = CASE class_desc     "
							+ "WHEN  'DATABASE' THEN DB_NAME() "
							+ "WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id)     "
							+ "WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id)"
							+ " WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id)     "
							+ "WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name FROM sys.assemblies WHERE assembly_id=major_id)"
							+ " WHEN  'TYPE' THEN TYPE_NAME(major_id)     "
							+ "WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name FROM sys.xml_schema_collections WHERE xml_collection_id=major_id)     "
							+ "WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name FROM sys.service_message_types WHERE message_type_id=major_id) "
							+ "WHEN 'SERVICE_CONTRACT' THEN (SELECT name collate database_default AS name FROM sys.service_contracts WHERE service_contract_id=major_id)     "
							+ "WHEN 'SERVICE' THEN (SELECT name collate database_default AS name FROM sys.services WHERE service_id=major_id)"
							+ " WHEN 'REMOTE_SERVICE_BINDING' THEN  (SELECT name collate database_default AS name FROM sys.remote_service_bindings WHERE remote_service_binding_id=major_id) "
							+ "WHEN 'ROUTE' THEN (SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) "
							+ "WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) "
							+ "WHEN 'SYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.symmetric_keys WHERE symmetric_key_id=major_id)"
							+ " WHEN 'CERTIFICATE' THEN       (SELECT name collate database_default AS name FROM sys.certificates WHERE certificate_id=major_id) "
							+ "WHEN 'ASYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.asymmetric_keys WHERE asymmetric_key_id=major_id)"
							+ " WHEN 'SERVER' THEN (SELECT name collate database_default AS name FROM sys.servers WHERE server_id=major_id)"
							+ " WHEN 'SERVER_PRINCIPAL' THEN SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN (SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, "
							+ "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid"
							+ " FROM sys.server_permissions p INNER JOIN sys.server_principals dp "
							+ "ON p.grantee_principal_id = dp.principal_id "
							+ "LEFT JOIN sys.server_principals grantor "
							+ "ON p.grantor_principal_id = grantor.principal_id "
							+ "LEFT JOIN sys.all_objects ao "
							+ "ON p.major_id = ao.object_id"
							+ " WHERE  dp.principal_id = ?"
							+ " ORDER BY object_name  ");
		}

		// The account's principal_id is bound as a string to the only placeholder,
		// "dp.principal_id = ?".
		String lognId = ro.getStringAttribute("principal_id");

		userServerPermStmt.setString(1, lognId);

		try (ResultSet rsUserPerm = processExecuteQueryStmt(
				userServerPermStmt, "SERVER_PERMISSION_QUERY", false,
				"[" + lognId + "]")) {
			while (rsUserPerm.next()) {
				// Passes false, while the database-level call in getDBPermission passes true.
				addPermission(con, rsUserPerm, permList, false);
			}
			if (!permList.isEmpty()) {
				ro.put("directPermissions", permList);
			}
		}
	}

	/**
	 * Retrieves the database user/role/permissions details of passed login user by UNION ALL,
	 * one UNION query per group of database names.
	 * @param principalId Principal ID of the login user.
	 * @param con Connection object to the database.
	 * @param schema Schema of the connector object.
	 * @param listOfDBUsers List of user mapped to the login user.
	 * @param listOfDBRoles List of roles mapped to the login user.
	 * @param directPermissionList List of direct permission mapped to the login user.
	 */
	private void getDBUsersForLoginUserWithUnion(String principalId,
			Connection con, Schema schema, ArrayList<String> listOfDBUsers,
			ArrayList<String> listOfDBRoles,
			List<Permission> directPermissionList) throws ConnectorException {

		// Each group yields independent queries, while results keep accumulating in the caller's
		// lists across groups.
		int listMapsize = listOfDBNames.size();
		for (int i = 0; i < listMapsize; i++) {
			List<String> currentMapList = listOfDBNames.get(i);
			int currentMapListsize = currentMapList.size();
			StringBuilder sbQueryForLoginDbUserUnion = null;
			for (String databaseName : currentMapList) {
				// The first fragment is appended bare and later ones are prefixed with UNION ALL,
				// so names A, B, C give qA UNION ALL qB UNION ALL qC.
				if (null == sbQueryForLoginDbUserUnion) {
					sbQueryForLoginDbUserUnion = new StringBuilder();
					sbQueryForLoginDbUserUnion
							.append(getDBUserQuery(databaseName));
				} else {
					sbQueryForLoginDbUserUnion.append("\nUNION ALL\n");
					sbQueryForLoginDbUserUnion
							.append(getDBUserQuery(databaseName));
				}
			}

			// For a group [master, model, tempdb] the label is " [ master - tempdb ] "; an empty
			// group throws IndexOutOfBoundsException at get(0).
			unionNumber = new StringBuilder().append(" [ ")
					.append(currentMapList.get(0)).append(" - ")
					.append(currentMapList.get(currentMapListsize - 1))
					.append(" ] ").toString();

			// The same group list used to build the query is passed on, so the bind loop sets
			// parameters in fragment order.
			executeLoginDBUserStmt(con, sbQueryForLoginDbUserUnion,
					schema.includePermissions(), principalId, currentMapList,
					listOfDBUsers, listOfDBRoles, directPermissionList);
		}
	}

	/**
	 * Executes the query to fetch the user details of the SQL login and collects their roles and permissions.
	 * @param con Connection object to the database.
	 * @param unionQueryBuilderToFetchDBUsers SQL Query builder that fetches the database user query details.
	 * @param includePermissions 'includePermission' is enabled in connector schema.
	 * @param principalIdOfLoginUser Principal ID of the SQL login.
	 * @param dbNameList Name of the DB that will be used in query to get roles and permissions.
	 * @param listOfDBUsers Name of the user in all databases that belongs to the SQL login.
	 * @param listOfDBRoles Name of the roles mapped to SQL login and database name.
	 * @param listOfDBPermission Name of the permission mapped to SQL login and database name.
	 */
	private void executeLoginDBUserStmt(Connection con,
			StringBuilder unionQueryBuilderToFetchDBUsers,
			boolean includePermissions, String principalIdOfLoginUser,
			List<String> dbNameList, ArrayList<String> listOfDBUsers,
			ArrayList<String> listOfDBRoles,
			List<Permission> listOfDBPermission) throws ConnectorException {

		// Stays null when no user rows are read or permissions are not included, which later skips
		// the permission query.
		StringBuilder sbQueryForDBLevelPermissionUnion = null;

		List<Map<String, Object>> listOfDBUserMap = new ArrayList<>();

		Map<String, Object> hMapofDBUserDetails = null;

		// Database names in result row order, passed as trace arguments to the role and permission
		// queries.
		List<String> dbNameListFromResultSet = new ArrayList<>();

		if (unionQueryBuilderToFetchDBUsers != null) {
			if (_log.isDebugEnabled()) {
				_log.debug(" Query to get db user:- "
						+ unionQueryBuilderToFetchDBUsers);
			}
			// Unlike the cached server statement, this one is closed at the end of each group.
			try (PreparedStatement unionStatementForDBUser = getStatement(
					con, unionQueryBuilderToFetchDBUsers.toString())) {

				// Each database fragment takes three parameters, set in the same order as the
				// group's names.
				setBindParamatersForDBUserUNIONQuery(unionStatementForDBUser,
						dbNameList, principalIdOfLoginUser);

				try (ResultSet rsUserPerm = processExecuteQueryStmt(
						unionStatementForDBUser,
						"ACCOUNT DBUSER UNION " + unionNumber, true, dbNameList)) {

					StringBuilder sbQueryForDBRoleUnion = null;

					// Each row is one database user of the login; role and permission fragments
					// are appended per row, so their order matches listOfDBUserMap, which the bind
					// helpers later iterate.
					while (rsUserPerm.next()) {
						hMapofDBUserDetails = new HashMap<>();

						String databaseName = rsUserPerm
								.getString("database_name");

						String dbUserName = rsUserPerm.getString("name");

						StringBuilder dbUserFullNameBuilder = new StringBuilder(
								dbUserName);

						// A user "app" in database "Sales" becomes "app@Sales", the value later
						// bound to the role and permission queries.
						dbUserFullNameBuilder.append("@").append(databaseName);

						dbNameListFromResultSet.add(databaseName);

						hMapofDBUserDetails.put("dbUserFullName",
								dbUserFullNameBuilder.toString());
						hMapofDBUserDetails.put("principal_id",
								rsUserPerm.getString("principal_id"));
						hMapofDBUserDetails.put("database_name", databaseName);
						hMapofDBUserDetails.put("database_id",
								rsUserPerm.getString("database_id"));

						listOfDBUserMap.add(hMapofDBUserDetails);

						/*
						 * Role UNION statement
						 */

						if (null == sbQueryForDBRoleUnion) {
							// Same first-bare, later-prefixed joining as the user query, one role
							// fragment per user row.
							sbQueryForDBRoleUnion = new StringBuilder();
							prepareDatabaseRoleQueryWithUnion(databaseName,
									sbQueryForDBRoleUnion);
						} else {
							sbQueryForDBRoleUnion.append("\nUNION ALL\n");
							prepareDatabaseRoleQueryWithUnion(databaseName,
									sbQueryForDBRoleUnion);
						}

						/*
						 * Permission UNION statement
						 */
						if (includePermissions) {
							if (sbQueryForDBLevelPermissionUnion == null) {
								sbQueryForDBLevelPermissionUnion = new StringBuilder();
								preparedDatabasePermsQueryWithUnion(
										databaseName,
										sbQueryForDBLevelPermissionUnion);
							} else {
								sbQueryForDBLevelPermissionUnion
										.append("\nUNION ALL\n");
								preparedDatabasePermsQueryWithUnion(
										databaseName,
										sbQueryForDBLevelPermissionUnion);
							}
						}
					}

					/*
					 * Execute Role UNION statement
					 */

					if (null != sbQueryForDBRoleUnion) {
						// Appended once after every fragment, so the ordering applies to the whole
						// union and not to the last fragment alone.
						sbQueryForDBRoleUnion.append(" ORDER BY role_name");

						getDatabaseRoles(con, sbQueryForDBRoleUnion,
								listOfDBUserMap, listOfDBUsers, listOfDBRoles,
								dbNameListFromResultSet);
					}

					// The permission query runs only when roles were found, permissions are
					// included, and at least one user row was read; hMapofDBUserDetails holds the
					// last row's map, or null if no row was read.
					if (!Util.isEmpty(listOfDBRoles) && includePermissions
							&& !Util.isEmpty(hMapofDBUserDetails)
							&& sbQueryForDBLevelPermissionUnion != null) {

						/*
						 * Execute Permission UNION statement
						 */
						sbQueryForDBLevelPermissionUnion
								.append(" ORDER BY object_name");

						getDBPermission(con, sbQueryForDBLevelPermissionUnion,
								listOfDBUserMap, listOfDBPermission,
								dbNameListFromResultSet, listOfDBUsers);
					}
				}

			} catch (SQLException sqle) {

				// Only SQLException is wrapped here; ConnectorException from the helpers passes
				// through unchanged.
				throw new ConnectorException(sqle);
			}
		}
	}

	/**
	 * Sets the list of dbName and principalId of SQL login to the query.
	 * @param unionStatementForDBUser Prepared Statement of the query to be executed.
	 * @param dbName List of database names.
	 * @param pricipalIdOfLoginUser	PrincipalID of the SQL login user.
	 */
	private void setBindParamatersForDBUserUNIONQuery(
			PreparedStatement unionStatementForDBUser, List<String> dbName,
			String pricipalIdOfLoginUser) throws ConnectorException {

		// If the statement is null or the principal id is empty, no parameter is bound.
		if (unionStatementForDBUser != null) {
			if (!Util.isEmpty(pricipalIdOfLoginUser)) {
				try {

					// i is a running 1-based index advanced by three per database, so with two
					// databases the first uses 1–3 and the second 4–6.
					int i = 0;

					for (String name : Util.safeIterable(dbName)) {
						// The value looked up for this database name in hMapDBData, or null when
						// the name has no entry.
						unionStatementForDBUser.setString(++i, hMapDBData.get(name));
						unionStatementForDBUser.setString(++i, name);
						unionStatementForDBUser.setString(++i,pricipalIdOfLoginUser);
					}
				} catch (SQLException e) {
					throw new ConnectorException(e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Sets the list of dbNames and DbUsers to the query.
	 * @param dbRoleSatement Prepared Statement of the query to be executed.
	 * @param listOfDBUserMap List of DB user details mapped to SQL login.
	 */
	private void setBindParamatersForDBUserRoleUNIONQuery(
			PreparedStatement dbRoleSatement,
			List<Map<String, Object>> listOfDBUserMap)
			throws ConnectorException {
		if (dbRoleSatement != null) {

			try {

				// Three parameters per user row (database name, full user name, principal id); the
				// second user takes indices 4–6.
				int i = 0;
				for (Map<String, Object> dbUserDetail : Util
						.safeIterable(listOfDBUserMap)) {
					dbRoleSatement.setString(++i,
							(String) dbUserDetail.get("database_name"));
					dbRoleSatement.setString(++i,
							(String) dbUserDetail.get("dbUserFullName"));
					dbRoleSatement.setString(++i,
							(String) dbUserDetail.get("principal_id"));
				}
			} catch (SQLException e) {
				throw new ConnectorException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sets the list of dbNames and DbUsers to the query.
	 * @param permStatement	Prepared Statement of the query to be executed.
	 * @param listOfDBUserMap List of DB user mapped to SQL login.
	 */
	private void setBindParamatersForDBUserPermUNIONQuery(
			PreparedStatement permStatement,
			List<Map<String, Object>> listOfDBUserMap)
			throws ConnectorException {
		if (permStatement != null) {
			try {
				// Four parameters per user row, with database_id bound twice; the second user
				// takes indices 5–8.
				int i = 0;
				for (Map<String, Object> dbUserDetail : Util
						.safeIterable(listOfDBUserMap)) {
					permStatement.setString(++i,
							(String) dbUserDetail.get("dbUserFullName"));
					permStatement.setString(++i,
							(String) dbUserDetail.get("database_id"));
					permStatement.setString(++i,
							(String) dbUserDetail.get("database_id"));
					permStatement.setString(++i,
							(String) dbUserDetail.get("principal_id"));
				}
			} catch (SQLException e) {
				throw new ConnectorException(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Retrieves the permissions of DB user mapped to SQL login and adds them to the permission list
	 * @param connection Connection object.
	 * @param sbQueryForDBLevelPermissionUnion Query that will retrieve the permissions.
	 * @param listOfDBUserMap Map of DB user details.
	 * @param listOfDBPermission list of DB permission of different databases.
	 * @param dbNameList List of DB name.
	 * @param listOfDBUsers List of DB user mapped to SQL login.
	 * @throws ConnectorException
	 */
	private void getDBPermission(Connection connection,
			StringBuilder sbQueryForDBLevelPermissionUnion,
			List<Map<String, Object>> listOfDBUserMap,
			List<Permission> listOfDBPermission, List<String> dbNameList,
			ArrayList<String> listOfDBUsers) throws ConnectorException {

		if (_log.isDebugEnabled()) {
			_log.debug(" Query to get db permission:- "
					+ sbQueryForDBLevelPermissionUnion);
		}
		try (PreparedStatement statementForPermission = getStatement(
				connection, sbQueryForDBLevelPermissionUnion.toString())) {

			setBindParamatersForDBUserPermUNIONQuery(statementForPermission,
					listOfDBUserMap);
			try (ResultSet rsUserPerm = processExecuteQueryStmt(
					statementForPermission,
					"ACCOUNT DBUSER PERM UNION " + unionNumber, true, dbNameList)) {

				while (rsUserPerm.next()) {
					// A fresh list per row, so each permission row is handed to
					// setDirectPermission on its own.
					ArrayList<String> listOfAllDBPerms = new ArrayList<>();
					// Only rows whose dbUserName already appears in listOfDBUsers are recorded;
					// other rows are skipped.
					if (listOfDBUsers.contains(rsUserPerm.getString("dbUserName"))) {
						addPermission(connection, rsUserPerm, listOfAllDBPerms,
								true);
						setDirectPermission(listOfAllDBPerms,
								rsUserPerm.getString("dbUserName"), listOfDBPermission);
					}
				}
			}
		} catch (SQLException sqle) {
			// Failures from preparing, binding or reading are reported as ConnectorException,
			// wrapping the SQLException.
			throw new ConnectorException(sqle);
		}
		
	}
}
