package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.InvalidRequestException;
import branobex.connector.JDBCConnector;
import branobex.connector.util.JDBCUtil;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ResourceObject;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class MSSQLServerConnectorV2 extends JDBCConnector {

	private static final Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);

	JDBCObjectIterator iterator;

	private HashSet<String> _priviledgedDBList = null;

	private String serverName = null;
	private Connection _connection = null;
	private String nativeIdentity = null;

	/**
	 * This Method is to get splitted map for user_name and server_name using @.
	 * 
	 * @param delimitedString
	 * @return
	 */
	private Map<String, String> getDelimitedmap(String delimitedString) {

		Map<String, String> delimitedMap = new HashMap<String, String>();

		int lastIndexOfSeprator = delimitedString.lastIndexOf("@");

		String userName = delimitedString.substring(0, lastIndexOfSeprator);

		String serverName = delimitedString.substring(lastIndexOfSeprator + 1, delimitedString.length());

		delimitedMap.put("user_name", userName);

		delimitedMap.put("server_name", serverName);

		return delimitedMap;
	}

	/**
	 * This method is to enable the MSSQL user account
	 * 
	 * @param userName represents the user name
	 * @throws ConnectorException
	 */
	private void enableAccount(String userName) throws ConnectorException {

		StringBuilder queryEnable = new StringBuilder();

		queryEnable.append("alter login ");

		queryEnable.append(Util.quoteNameSQLObject(userName));

		queryEnable.append(" enable");

		if (_log.isDebugEnabled()) {
			_log.debug("The query to enable an account is : " + queryEnable.toString());
		}

		setMaskedSQL(queryEnable.toString());

		this.executeDDLQuery(queryEnable.toString());

	}

	/**
	 * This method is to disable the MSSQL user account
	 * 
	 * @param userName represents the user name
	 * @throws ConnectorException
	 */
	private void disableAccount(String userName) throws ConnectorException {

		StringBuilder queryDisable = new StringBuilder();

		queryDisable.append("alter login ");

		queryDisable.append(Util.quoteNameSQLObject(userName));

		queryDisable.append(" disable");

		if (_log.isDebugEnabled()) {
			_log.debug("The query to disable an account is : " + queryDisable.toString());
		}

		setMaskedSQL(queryDisable.toString());

		this.executeDDLQuery(queryDisable.toString());
	}

	/**
	 * This method is to handle group permissions
	 * 
	 * @param objectReq represents the object request holding the permission requests
	 * @throws ConnectorException
	 */
	private void handleModifyGroupPermissions(ProvisioningPlan.ObjectRequest objectReq) throws ConnectorException {

		for (ProvisioningPlan.PermissionRequest permissionReq : Util.iterate(objectReq.getPermissionRequests())) {
			String targetName = permissionReq.getTarget();
			String right = permissionReq.getRights();

			Map<String, String> delimitedMap = this.splitDelimitedString(objectReq.getNativeIdentity());
			String resource = delimitedMap.get("server_name");
			PreparedStatement selectGroup = null;
			PreparedStatement selectStatement = null;
			ResultSet resultGroups = null;
			ResultSet result = null;

			if (permissionReq.getOp().equals(ProvisioningPlan.Operation.Add)) {
				throw new InvalidRequestException(
						new Message("mssql_permission_assignment_error").getLocalizedMessage());
			}

			try {

				if (targetName.contains("SERVER")) {
					String msg = "Cannot grant, deny or revoke permissions to or from special roles.";
					if (_log.isErrorEnabled()) {
						_log.error(msg);
					}
					throw new InvalidRequestException(
							new Message("mssql_server_permission_revoke_error").getLocalizedMessage());
				}

				if (Util.isNotNullOrEmpty(resource) && _priviledgedDBList.contains(resource)) {

					String groupName = delimitedMap.get("user_name");

					// to check target is not a built in DB server role
					String select = "EXEC sp_dbfixedrolepermission";

					selectGroup = getStatement(_connection, select);

					resultGroups = processExecuteQueryStmt(selectGroup, select, false, "[NO ARGUMENT]");

					boolean isFixedRoles = false;
					while (resultGroups.next()) {
						String DBFixedRole = resultGroups.getString("DBFixedRole");
						if (DBFixedRole.equalsIgnoreCase(groupName)) {
							isFixedRoles = true;
							break;
						}
					}

					if (isFixedRoles) {
						String msg = "Cannot grant, deny or revoke permissions to or from special roles.";
						if (_log.isErrorEnabled()) {
							_log.error(msg);
						}
						throw new InvalidRequestException(
								new Message("mssql_server_permission_revoke_error").getLocalizedMessage());
					}

					/**
					 * Drop the first token of the right string and keep the remaining tokens as
					 * the actual right
					 */

					StringBuilder actualPerm = new StringBuilder();
					StringTokenizer permissionToken = new StringTokenizer(right.trim(), " ");
					permissionToken.nextToken();
					while (permissionToken.hasMoreTokens()) {

						actualPerm.append(permissionToken.nextToken() + " ");
					}
					String actualRight = actualPerm.toString().trim();

					/**
					 * check if the given rights exists for a user on a database, otherwise throw an
					 * exception
					 */

					useDatabase(resource, _connection);

					String selectPermissions = "select *, OBJECT_SCHEMA_NAME(major_id) as obj_schema_name,SCHEMA_NAME(major_id) as schema_name from sys.database_permissions pe join sys.database_principals pr on pe.grantee_principal_id = pr.principal_id where pr.name = ? and pe.permission_name = ?";
					selectStatement = getStatement(_connection, selectPermissions);
					selectStatement.setString(1, groupName);
					selectStatement.setString(2, actualRight);

					StringBuilder arg = new StringBuilder("[");

					arg.append(groupName);
					arg.append(" - ");
					arg.append(actualRight);
					arg.append(" ]");

					result = processExecuteQueryStmt(selectStatement, selectPermissions, false, arg.toString());

					if (!result.next()) {
						throw new ConnectorException(
								"Some or all of the specified privileges were not revoked because, they were not granted, or they were granted by some other user.");
					}

					String objectSchema = result.getString("obj_schema_name");
					String schemaName = result.getString("schema_name");

					/** Create query execute revoke query */
					String query = this.getRevokeQuery(objectSchema, schemaName, actualRight, groupName, targetName);

					if (_log.isDebugEnabled()) {
						_log.debug("Query for revoking Group permissions : " + query);

					}

					executeDDLQuery(query);

				} else {
					throw new InvalidRequestException(
							new Message("mssql_invalid_target_db_permission_error").getLocalizedMessage());
				}

			} catch (ConnectorException e) {
				throw e;
			} catch (Exception e) {
				throw new ConnectorException(e, e.getMessage());
			} finally {

				JDBCUtil.closeStatement(selectGroup);
				JDBCUtil.closeResult(resultGroups);
				JDBCUtil.closeStatement(selectStatement);
				JDBCUtil.closeResult(result);
			}

		}

	}

	private String getRevokeQuery(String objectSchema, String schemaName, String right, String groupName,
			String targetName) {

		String query = null;

		if (Util.isNotNullOrEmpty(schemaName)) {

			query = "revoke " + right + " on SCHEMA:: " + Util.quoteNameSQLObject(schemaName) + " from "
					+ Util.quoteNameSQLObject(groupName) + " CASCADE ";
		} else if (Util.isNotNullOrEmpty(objectSchema)) {

			String[] target = targetName.split(Pattern.quote("("));
			query = "revoke " + right + " on " + Util.quoteNameSQLObject(objectSchema) + "."
					+ Util.quoteNameSQLObject(target[0].trim()) + " from " + Util.quoteNameSQLObject(groupName)
					+ " CASCADE ";

		} else {
			query = "revoke " + right + " from " + Util.quoteNameSQLObject(groupName) + " CASCADE ";
		}

		return query;
	}

	/**
	 * This method is to modify the account permissions
	 * 
	 * @param permsRequest represents the permission request
	 * @param account      represents the native identity of the account
	 * @throws ConnectorException
	 */
	private void modifyAccountPermissions(ProvisioningPlan.PermissionRequest permsRequest, String account)
			throws ConnectorException, GeneralException {

		String queryRevokePermission = null;
		String nativeIdentity = null;
		String target = permsRequest.getTarget();
		String rights = permsRequest.getRights();

		if (permsRequest.getOp().equals(ProvisioningPlan.Operation.Add)) {
			throw new InvalidRequestException(
					new Message("mssql_permission_assignment_error").getLocalizedMessage());
		}

		if (target.contains(":")) {
			nativeIdentity = target.substring(0, target.lastIndexOf(":"));
		} else {
			throw new InvalidRequestException(
					new Message("mssql_invalid_target_permission_error").getLocalizedMessage());

		}

		if (isValidRights(target, rights, account)) {

			// on revocation operation,replace 'DATABASE ROLE' with 'ROLE' on 'REVOKE'
			// query

			if (null != target && target.contains("DATABASE ROLE")) {
				target = target.replace("DATABASE ROLE", "ROLE");
			}

			_connection = getConnection(getSchema("account"), null);

			target = target.substring(target.lastIndexOf(":") + 1, target.length());

			Map<String, String> delimitedMap = this.splitDelimitedString(nativeIdentity);
			String userName = delimitedMap.get("user_name");
			String nameOfServerOrDatabase = delimitedMap.get("server_name");

			// after request entered for removing the permissions, the permission right will
			// contain target also, If this is the case, extracting the expected string from
			// right
			if (rights.contains(" ")) {
				rights = rights.substring(rights.indexOf(" "), rights.length());
			} else {
				throw new InvalidRequestException(
						new Message("mssql_invalid_rights_permission_error").getLocalizedMessage());
			}
			// Executing query as per Database (i.e nameOfServerOrDatabase is the DB)
			if (!Util.isNothing(nameOfServerOrDatabase) && !serverName.equals(nameOfServerOrDatabase)) {

				useDatabase(nameOfServerOrDatabase, _connection);
			} else {
				useDatabase("master", _connection);
			}

			// target should be in right format (schemaName.tableName)
			if (target.contains("(")) {
				target = target.substring(0, target.indexOf("("));
			}
			if (target.contains(".")) {

				if (target.indexOf("[") == 0) {

					queryRevokePermission = "REVOKE " + rights + " ON " + target + " FROM "
							+ Util.quoteNameSQLObject(userName) + " CASCADE";

				} else {

					String[] targetArr = target.split(Pattern.quote("."));
					if (null != targetArr) {

						int length = targetArr.length;

						String targetName = targetArr[1];

						for (int schemaLenght = 2; schemaLenght < length; schemaLenght++) {

							targetName += "." + targetArr[schemaLenght];
						}

						target = targetArr[0] + "::" + targetName;

						queryRevokePermission = "REVOKE " + rights + " ON " + target + " FROM "
								+ Util.quoteNameSQLObject(userName) + " CASCADE";
					}

				}

			} else {
				queryRevokePermission = "REVOKE " + rights + " FROM " + Util.quoteNameSQLObject(userName) + " CASCADE";
			}

			if (_log.isDebugEnabled()) {
				_log.debug("Query to revoke account permission is: " + queryRevokePermission);
			}

			/** Execute the query to Revoke Account Permission */
			executeDDLQuery(queryRevokePermission);
		} else {
			throw new InvalidRequestException(
					new Message("mssql_invalid_permission_request_error").getLocalizedMessage());
		}

	}

	// Checks whether the account currently holds a direct permission with the given target and rights
	private boolean isValidRights(String target, String right, String nativeIdentity) throws ConnectorException {

		boolean isRight = false;
		ResourceObject object = getObject("account", nativeIdentity, null);
		if (null != object.getAttribute("directPermissions")) {
			List<Permission> permissions = (List<Permission>) object.getAttribute("directPermissions");
			for (Permission permission : permissions) {
				if (permission.getTarget().equalsIgnoreCase(target) && permission.getRights().equalsIgnoreCase(right)) {
					isRight = true;
					break;
				}
			}
		}
		return isRight;
	}

	public void getServer(Connection connection) throws ConnectorException {

		String queryServerName = null;
		String server = null;
		PreparedStatement stmtServerName = null;
		ResultSet result = null;
		try {

			queryServerName = "select @@SERVERNAME as server";

			stmtServerName = getStatement(connection, queryServerName);

			result = processExecuteQueryStmt(stmtServerName, queryServerName, true, null);

			while (result.next()) {
				server = result.getString("server");
				if (null == server) {
					throw new ConnectorException(
							" Server name property not set properly . Please configure the property on server. ");
				}
				if (_log.isDebugEnabled()) {
					_log.debug(" @@Servername returned ==> " + server);
				}
				serverName = server;
			}
		} catch (Exception e) {

			if (_log.isDebugEnabled()) {
				_log.debug("Exception occured.", e);
			}

			throw new ConnectorException(e);
		} finally {
			try {
				if (null != stmtServerName) {
					stmtServerName.close();
					stmtServerName = null;
				}

				if (null != result) {
					result.close();
					result = null;
				}

			} catch (SQLException e) {
				if (_log.isErrorEnabled()) {
					_log.error("Failure closing open cursors: " + e.getMessage(), e);
				}
			}
		}

	}

	private List<String> fetchMemberRoles(String roleName, Connection connection, String ROLE_TYPE)
			throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet results = null;

		String arg = "[";
		List<String> roleList = new ArrayList<String>();
		String sql = null;

		try {

			if ("IS_SERVER".equalsIgnoreCase(ROLE_TYPE) || "SERVER_ROLE".equalsIgnoreCase(ROLE_TYPE)) {
				sql = "SELECT  roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName, server_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.server_role_members AS server_role_members "
						+ "INNER JOIN sys.server_principals AS roles "
						+ "ON server_role_members.role_principal_id = roles.principal_id "
						+ "INNER JOIN sys.server_principals AS members  "
						+ "ON server_role_members.member_principal_id = members.principal_id "
						+ "where roles.type_desc = 'SERVER_ROLE' and members.type_desc = 'SERVER_ROLE' and roles.principal_id = ? ";
			} else {
				sql = "SELECT roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName,database_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.[database_role_members] AS database_role_members "
						+ "INNER JOIN sys.database_principals AS roles "
						+ "ON database_role_members.role_principal_id = roles.principal_id "
						+ "INNER JOIN sys.database_principals AS members "
						+ "ON database_role_members.member_principal_id = members.principal_id "
						+ "where roles.type_desc = 'DATABASE_ROLE' and members.type_desc = 'DATABASE_ROLE' and roles.principal_id = ?";
			}
			if (_log.isDebugEnabled()) {
				_log.debug("FetchMemberRoles query is  " + sql);
			}

			statement = getStatement(connection, sql);
			statement.setString(1, roleName);

			arg = arg + roleName;
			arg = arg + "]";

			results = processExecuteQueryStmt(statement, sql, true, arg);
			while (results.next()) {

				String MemberPrincipalName = results.getString("MemberPrincipalName");
				roleList.add(MemberPrincipalName);
			}

		} catch (ConnectorException e) {

			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in fetchMemberRoles method " + e);
			}

			throw e;
		} catch (Exception ex) {

			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred while getting member serverRole " + ex);
			}

			throw new ConnectorException(ex);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}

		return roleList;
	}

}
