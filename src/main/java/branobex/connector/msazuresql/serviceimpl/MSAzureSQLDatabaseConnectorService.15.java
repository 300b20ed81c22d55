package branobex.connector.msazuresql.serviceimpl;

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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.InvalidRequestException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseConstants;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

	private final HashSet<String> dbNameList = new HashSet<String>();
	private HashSet<String> accessibleDBList;

	/**
	 * Database server name.
	 */
	private String serverName;

	/**
	 * Default connection object.
	 */
	private Connection _connection=null;

	/**
	 * Connection to the database specified though target permissions. Specifically in the case when the nativeIdentity for which
	 * permissions are to be revoked belonging to a database not equal to _connection.
	 */
	private Connection __connection=null;

	private String nativeIdentity;


	/**
	 * Executes the DDL query on the default _connection.
	 *
	 * @param ddlSql DDL query
	 * @return true if the query executed successfully
	 * @throws ConnectorException
	 *             if the connector encountered any error
	 */
	private boolean executeDDLQuery(String ddlSql) throws ConnectorException {
		PreparedStatement statement = null;
		boolean status = true;
		try {
			if (Util.isNotNullOrEmpty(ddlSql)) {
				statement = getStatement(_connection, ddlSql);
				processExecuteQueryStmt(statement, ddlSql, false, "[NO ARGUMENT]");
			} else {
				throw new ConnectorException("MSAzureSQLDatabaseConnectorService@executeDDLQuery SQL query is null.");
			}
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@executeDDLQuery Exception while executing DDL SQL ", e);
			}
			status = false;
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
		}

		return status;
	}

	/**
	 * Executes the DDL query on the passed connection and closes that connection afterwards.
	 *
	 * @param ddlSql DDL query
	 * @param _connection Connection
	 * @return true if the query executed successfully
	 * @throws ConnectorException
	 *             if the connector encountered any error
	 */
	private boolean executeDDLQueryOnConnection(String ddlSql, Connection _connection) throws ConnectorException {
		PreparedStatement statement = null;
		boolean status = true;
		try {
			if (Util.isNotNullOrEmpty(ddlSql)) {
				statement = getStatement(_connection, ddlSql);
				processExecuteQueryStmt(statement, ddlSql, false, "[NO ARGUMENT]");
			} else {
				throw new ConnectorException("MSAzureSQLDatabaseConnectorService@executeDDLQueryOnConnection SQL query is null.");
			}
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@executeDDLQueryOnConnection Exception while executing DDL SQL ", e);
			}
			status = false;
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			closeDBConnection(_connection);
		}
		return status;
	}

	/**
	 * The method to handle create database user request.
	 * 
	 * @param accountRequests
	 *            AccountRequest instance which contains attributes to be set.
	 * @throws ConnectorException
	 *             If method is not able to get database username..
	 * @throws SQLException
	 *             If method encounter any error while executing the query.
	 */
	private void handleCreateDBusersRequest(final ProvisioningPlan.AccountRequest accountRequests)
			throws ConnectorException, SQLException {
		final List<String> dbUsersList = getDBUsersList(accountRequests);
		final String loginName = accountRequests.getNativeIdentity();
		processCreateDBUserRequest(loginName, dbUsersList);
	}

	/**
	 * Process create DB user request.
	 * 
	 * @param dbUsersList
	 *            An instance of String which contains database users whose membership should be resolved.
	 * @param loginName
	 *            Database User Name
	 * @throws ConnectorException
	 *             If method is not able to get database username
	 * @throws SQLException
	 *             If method encounter any error while executing the query
	 */
	private void processCreateDBUserRequest(final String loginName, final List<String> dbUsersList)
			throws ConnectorException, SQLException {
		PreparedStatement statement = null;
		for (final String dbUser : dbUsersList) {
			try {
				final Map<String, String> dbUserAttrMap = splitDelimitedString(dbUser);
				final String dbuserName = dbUserAttrMap.get("name");
				final String databaseName = dbUserAttrMap.get("serverOrDatabaseName");
				if (Util.isNotNullOrEmpty(databaseName)) {
					if (accessibleDBList.contains(databaseName)) {
						// Get sql query to create DBUser in a particular database
						final String createDBUserSql = MSAzureSQLDatabaseQueryUtil.getCreateDBUserQuery(dbuserName,
								loginName);
						setMaskedSQL(createDBUserSql);

						if (isConnectionValidToDatabase(_connection, databaseName)) {
							// Execute create DBUser query using default connection
							executeDDLQuery(createDBUserSql);
						} else {
							// Close the connection to current database
							closeDBConnection(__connection);
							// Get the connection to the target database
							__connection = getConnectionToDatabase(databaseName);

							// Execute create DBUser query
							executeDDLQueryOnConnection(createDBUserSql, __connection);
						}
					} else {
						throw new ConnectorException("Provide valid database name.");
					}
				} else {
					throw new ConnectorException("Provide valid database name.");
				}
			} catch (final Exception e) {
				throw new ConnectorException(new Message(
						"con_MSAzureSQLDatabase_create_dbuser_failure",
						dbUser, e).getLocalizedMessage());
			} finally {
				JDBCUtil.closeStatement(statement);
			}
		}
	}

	/**
	 * Get database users attribute from account request to resolve.
	 * 
	 * @param accountRequests
	 *            An instance of accountRequest to get the entitlement of type Database membership specified by provisioning plan.
	 * @return List<String> containing database user to be resolved.
	 * @throws ConnectorException
	 *             If method is not able to get attribute request specified for type DBUsers.
	 */
	private List<String> getDBUsersList(final ProvisioningPlan.AccountRequest accountRequests)
			throws ConnectorException {
		List<String> addroleList = new ArrayList<String>();
		final ProvisioningPlan.AttributeRequest dbUsersAttr = accountRequests
				.getAttributeRequest("DBUsers");
		if (null != dbUsersAttr) {
			addroleList = Util.otol(dbUsersAttr.getValue());
		}
		return addroleList;
	}

	/**
	 * Splits the delimited string into name and server or database name.
	 *
	 * @param delimitedString
	 *            delimited string
	 * @return name and server or database name
	 * @throws ConnectorException
	 *             if the delimited string is empty
	 */
	public Map<String, String> splitDelimitedString(String delimitedString) throws ConnectorException {
		Map<String, String> delimitedMap = new HashMap<String, String>();
		if (Util.isNothing(delimitedString) || !delimitedString.contains("@")) {
			if (Util.isNothing(delimitedString)) {
				throw new ConnectorException(new Message(
						"con_MSAzureSQLDatabase_create_user_without_delimiter",
						delimitedString).getLocalizedMessage());
			} else {
				delimitedMap.put("name", delimitedString);
				return delimitedMap;
			}
		} else {
			return getDelimitedmap(delimitedString);
		}
	}

	/**
	 * Splits and returns map containing the user account value and corresponding database or server name.
	 *
	 * @param delimitedString
	 *            native identity
	 * @return Map<String, String> user account value and corresponding database or server name
	 */
	private Map<String, String> getDelimitedmap(String delimitedString) {
		Map<String, String> delimitedMap;
		delimitedMap = new HashMap<String, String>();
		final int index = delimitedString.lastIndexOf("@");
		final String name = delimitedString.substring(0, index);
		final String serverOrDatabaseName = delimitedString.substring(index + 1, delimitedString.length());
		delimitedMap.put("name", name);
		delimitedMap.put("serverOrDatabaseName", serverOrDatabaseName);
		return delimitedMap;
	}

	/**
	 * Method enables user.
	 * 
	 * @param user
	 *            - Name of user whose account is to be enabled.
	 * @throws ConnectorException
	 *             If connector is unable to enable database user
	 * @throws SQLException
	 *             If method encounter any error while executing the query.
	 */
	private void enableAccount(final String user) throws ConnectorException, SQLException {

		final String enableQuery = MSAzureSQLDatabaseQueryUtil.getAccountEnablementSQL(user);
		if (logger.isDebugEnabled()) {
			logger.debug("MSAzureSQLDatabase@enableAccount The query to enable an account is : " + enableQuery);
		}
		setMaskedSQL(enableQuery);

		if (isConnectionValidToDatabase(_connection, "master")) {
			executeDDLQuery(enableQuery);
		} else {
			// Close the connection to current database
			closeDBConnection(__connection);
			// Get the connection to the target database
			__connection = getConnectionToDatabase("master");

			// Execute enable account query
			executeDDLQueryOnConnection(enableQuery, __connection);
		}
	}

	/**
	 * Method disables user.
	 *
	 * @param user - Name of user whose account is to be disabled.
	 * @throws ConnectorException if connector is unable to disable database user
	 * @throws SQLException       error while executing query on connection
	 */
	private void disableAccount(final String user) throws ConnectorException, SQLException {

		final String disableQuery = MSAzureSQLDatabaseQueryUtil.getAccountDisablingSQL(user);
		if (logger.isDebugEnabled()) {
			logger.debug("MSAzureSQLDatabaseConnectorService@disableAccount The query to disable an account is : " + disableQuery);
		}
		setMaskedSQL(disableQuery.toString());

		if (isConnectionValidToDatabase(_connection, "master")) {
			executeDDLQuery(disableQuery.toString());
		} else {
			// Close the connection to current database
			closeDBConnection(__connection);
			// Get the connection to the target database
			__connection = getConnectionToDatabase("master");

			// Execute disable account query
			executeDDLQueryOnConnection(disableQuery, __connection);
		}
	}

	/**
	 * Method resolves group permission request.
	 * 
	 * @param objectReq
	 *            - Object request having permission request.
	 * @throws ConnectorException
	 *             If connector is unable to resolve permission request
	 */
	private void handleModifyGroupPermissions(final ProvisioningPlan.ObjectRequest objectReq) throws ConnectorException {
		String right;
		PreparedStatement statement = null;
		ResultSet result = null;
		PreparedStatement permStatement = null;
		ResultSet roleResult = null;
		String role = "";
		final List<ProvisioningPlan.PermissionRequest> permissionReqs = objectReq.getPermissionRequests();
		String query = "";
		for (ProvisioningPlan.PermissionRequest permissionReq : Util.iterate(permissionReqs)) {
			String target = permissionReq.getTarget();
			right = permissionReq.getRights();

			final Map<String, String> delimitedMap = splitDelimitedString(objectReq.getNativeIdentity());
			final String datatabseName = delimitedMap.get("serverOrDatabaseName");

			// Permission assignment is not supported.
			if (permissionReq.getOp().equals(ProvisioningPlan.Operation.Add)) {
				throw new InvalidRequestException(new Message(
						"msazuresqldatabase_permission_assignment_error").getLocalizedMessage());
			}
			try {
				// Cannot grant, deny or revoke permissions to or from special roles.
				if (target.contains("SERVER")) {
					if (logger.isErrorEnabled()) {
						logger.error(
								"MSAzureSQLDatabaseConnectorService@handleModifyGroupPermissions Cannot grant, deny or revoke permissions to or from special roles.");
					}
					throw new InvalidRequestException(new Message(
							"msazuresqldatabase_server_permission_revoke_error").getLocalizedMessage());
				} else if (!Util.isNotNullOrEmpty(datatabseName)
						|| !accessibleDBList.contains(datatabseName)) {
					throw new InvalidRequestException(new Message(
							"msazuresqldatabase_invalid_target_db_permission_error")
									.getLocalizedMessage());
				} else {
					final String roleName = delimitedMap.get("name");
					query = "select dp.name as DBFixedRole from sys.database_principals dp where is_fixed_role = 1";
					permStatement = createStatement(_connection, datatabseName, query);
					roleResult = processExecuteQueryStmt(permStatement, query, false, "[NO ARGUMENT]");
					while (roleResult.next()) {
						role = roleResult.getString("DBFixedRole");
						if (role.equals(roleName)) {
							if (logger.isErrorEnabled()) {
								logger.error(
										"MSAzureSQLDatabaseConnectorService@handleModifyGroupPermissions Cannot grant, deny or revoke permissions to or from special or fixed database roles.");
							}
							throw new InvalidRequestException(new Message(
									"msazuresqldatabase_server_permission_revoke_error")
											.getLocalizedMessage());
						}
					}
					if (datatabseName.equals("master")
							&& MSAzureSQLDatabaseConstants.SPECIAL_ROLES_IN_MASTER.contains(roleName)) {
						if (logger.isErrorEnabled()) {
							logger.error(
									"MSAzureSQLDatabaseConnectorService@handleModifyGroupPermissions Cannot grant, deny or revoke permissions to or from special or fixed database roles.");
						}
						throw new InvalidRequestException(new Message(
								"msazuresqldatabase_server_permission_revoke_error")
										.getLocalizedMessage());
					}

					final String revokeQuery = MSAzureSQLDatabaseQueryUtil.getRevokePermissionQuery(target,
							right.trim(), roleName);
					if (logger.isDebugEnabled()) {
						logger.debug("MSAzureSQLDatabaseConnectorService"
								+ "@handleModifyGroupPermissions Query for revoking Group permissions : "
								+ revokeQuery);
					}
					if (isConnectionValidToDatabase(_connection, datatabseName)) {
						executeDDLQueryOnConnection(revokeQuery, _connection);
					} else {
						// Close the connection to current database
						closeDBConnection(__connection);
						// Get the connection to the target database
						__connection = getConnectionToDatabase(datatabseName);
						executeDDLQueryOnConnection(revokeQuery, __connection);
					}

					logger.warn("MSAzureSQLDatabaseConnectorService"
							+ "@handleModifyGroupPermissions Permission " + right + " on " + target
							+ " revoked successfully from role " + roleName);
				}
			} catch (ConnectorException pex) {
				throw pex;
			} catch (Exception ex) {
				throw new ConnectorException(ex, ex.getMessage());
			} finally {
				JDBCUtil.closeStatement(permStatement);
				JDBCUtil.closeResult(roleResult);
				JDBCUtil.closeStatement(statement);
				JDBCUtil.closeResult(result);
				closeDBConnection(__connection);
			}
		}
	}

	/**
	 * Method resolves account permission request.
	 * 
	 * @param permsRequest
	 *            permission request to resolve.
	 * @param nativeId
	 *            - Name of user whose permissions are to be revoked.
	 * @throws ConnectorException
	 *             If connector is unable to resolve permission request.
	 * @throws GeneralException
	 *             If the request cannot be processed.
	 * @throws SQLException
	 *             If a database error occurs.
	 */
	private void modifyAccountPermissions(final ProvisioningPlan.PermissionRequest permsRequest, final String nativeId)
			throws ConnectorException, GeneralException, SQLException {
		String target;
		String nativeIdentity;
		String nameOfServerOrDatabase;
		String queryRevokePermission = null;
		nativeIdentity = null;
		target = permsRequest.getTarget();

		String rights = permsRequest.getRights();

		// Permission assignment is not supported.
		if (permsRequest.getOp().equals(ProvisioningPlan.Operation.Add)) {
			throw new InvalidRequestException(new Message(
					"msazuresqldatabase_permission_assignment_error").getLocalizedMessage());
		} else {
			if (target.contains(":")) {
				nativeIdentity = target.substring(0, target.lastIndexOf(":"));
				Map<String, String> delimitedMap = splitDelimitedString(nativeIdentity);
				final String userName = delimitedMap.get("name");
				nameOfServerOrDatabase = delimitedMap.get("serverOrDatabaseName");
				logger.debug("MSAzureSQLDatabaseConnectorService"+"@modifyAccountPermissions target="+target+", rights=["+rights+"] for nativeIdentity="+nativeIdentity);
				if (Util.isNotNullOrEmpty(rights)) {
					final String[] rightTokens = rights.split(",");
					if (rightTokens.length > 1) {
						rights = rightTokens[0];
						for (int i = 1; i < rightTokens.length; i++) {
							if (Util.isNotNullOrEmpty(rightTokens[i]) && rightTokens[i].contains("GRANT")) {
								rights += ("," + rightTokens[i].replace("GRANT", "").trim());
                            } else {
								throw new InvalidRequestException(new Message(
										"msazuresqldatabase_invalid_rights_permission_error").getLocalizedMessage());
                            }
                        }
						logger.debug("MSAzureSQLDatabaseConnectorService"+"@modifyAccountPermissions modified rights=["+rights+"] for nativeIdentity="+nativeIdentity);
                    }
                }

				queryRevokePermission = MSAzureSQLDatabaseQueryUtil.getRevokePermissionQuery(target, rights, userName);
				if (logger.isDebugEnabled()) {
					logger.debug("MSAzureSQLDatabaseConnectorService" + "@modifyAccountPermissions Query to revoke account permission is: "
							+ queryRevokePermission);
				}
				try {
					if (!Util.isNothing(nameOfServerOrDatabase)) {
						// Server level permission.
						if (nameOfServerOrDatabase.equals(serverName)) {
							/* server level permissions are not revoked */
						}
						// Database level permission.
						else if (dbNameList.contains(nameOfServerOrDatabase)) {
							// Create _connection to master database
							this._connection = getConnectionToDatabase("master");

							if (isConnectionValidToDatabase(_connection, nameOfServerOrDatabase)) {
								// Execute revoke database Permission query using this.connection
								executeDDLQuery(queryRevokePermission);
							} else {
								// Close the connection to current database
								closeDBConnection(__connection);
								// Get the connection to the target database
								__connection = getConnectionToDatabase(nameOfServerOrDatabase);

								// Execute revoke database Permission query
								executeDDLQueryOnConnection(queryRevokePermission, __connection);
							}
							logger.info("MSAzureSQLDatabaseConnectorService" + "@modifyAccountPermissions rights ["+rights+"] revoked successfully from nativeIdentity" + nativeIdentity);
						}
					}
				} catch (ConnectorException ce) {
					throw ce;
				} finally {
					closeDBConnection(__connection);
				}

			} else {
				throw new InvalidRequestException(new Message(
						"msazuresqldatabase_invalid_target_permission_error").getLocalizedMessage());
			}
		}
	}

}
