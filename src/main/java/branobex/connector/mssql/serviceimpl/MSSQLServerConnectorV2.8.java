/*
 * Connects to SQL Server through the JDBC connector base, builds native identities for logins and
 * roles, gathers the permissions that come with fixed database and server roles, and applies
 * provisioning plans. provision handles one request at a time: initializeData opens a fresh
 * connection, the request goes to the account or group handler, the changed object is read back
 * unless it was deleted, and the connection is closed in a finally block. Server properties are
 * read into a shared map only while that map is empty. The role permission helpers append prefixed
 * strings to a list the caller supplies, so several of them can fill the same list.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.GeneralException;

public class MSSQLServerConnectorV2 extends JDBCConnector {
	private static final Log _log;
	private Boolean _appendHostName;
	/**
	 * Connection for the request currently being provisioned: initializeData opens it and
	 * provision closes it after each request.
	 */
	private Connection _connection;

	private String nativeIdentity;
	
	/**
	 * Cache from server role name to its permission names, filled by one listing call in the
	 * managed-instance helper and reused for every later role lookup.
	 */
	private final Map<String, List<String>> allFixedServerRolePermissions;

	/** Map to hold server properties */
	private Map<String, String> serverPropertiesMap;

	/**
	 * With appending on, "jdoe" and "SRV1" give "jdoe@SRV1"; with it off, only "jdoe" is returned
	 * and the built string is discarded.
	 */
	private String getNativeIdentityForAccount(String accountName,
			String serverOrDBName) {
		String nativeIdentity = new String(accountName + "@" + serverOrDBName);
		if (_appendHostName) {
			return nativeIdentity;
		} 
		return accountName;
	}

	/**
	 * Unlike accounts, a role keeps its suffix even when appending is off unless typedesc is
	 * SERVER_ROLE (case ignored): ("db_owner", "SALES", "DATABASE_ROLE") gives "db_owner@SALES"
	 * either way, while ("sysadmin", "SRV1", "server_role") gives "sysadmin" with appending off.
	 */
	private String getNativeIdentityForGroup(String roleName,
			String serverOrDBName, String typedesc) {
		StringBuilder nativeIdentity = new StringBuilder(roleName);
		nativeIdentity.append("@");
		nativeIdentity.append(serverOrDBName);
		if (_appendHostName) {
			return nativeIdentity.toString();
		} 
		// The empty check comes first so a null typedesc never reaches equalsIgnoreCase.
		if (Util.isNotNullOrEmpty(typedesc) && typedesc.equalsIgnoreCase("SERVER_ROLE")) {
			return roleName;
		} 
		return nativeIdentity.toString();				
	}

	/**
	 * Helper for getting database role perms.
	 * 
	 * @param connection
	 *            The Connection.
	 * @param roleObject
	 *            The Role object.
	 * @param perms
	 *            List of permissions.
	 */
	private void getDbFixedRolePerms(Connection connection,
			ResourceObject roleObject, ArrayList<String> perms)
			throws ConnectorException {
		PreparedStatement fixedRoles = null;
		PreparedStatement rolePerm = null;
		ResultSet fRoles = null;
		ResultSet rolePerms = null;
		try {

			// sp_helpdbfixedrole lists the fixed database roles; the statement is first executed
			// as a boolean call, and its rows are read only when that call reports success.
			fixedRoles = getStatement(connection,
					"exec sp_helpdbfixedrole");
			boolean success = processExecuteBooleanStmt(fixedRoles,
					"exec sp_helpdbfixedrole", "[NO ARGUMENT]");

			if (success) {
				fRoles = executeStatement(fixedRoles, true);

				while (fRoles.next()) {
					String dbFixedRole = fRoles.getString("DbFixedRole");

					// The match is exact and case-sensitive against the role object's "name"
					// attribute, so only that role's row leads to a permission lookup.
					if (dbFixedRole.equals(roleObject
							.getStringAttribute("name"))) {

						rolePerm = getStatement(connection,
								"exec sp_dbfixedrolepermission ?");
						rolePerm.setString(1, dbFixedRole);
						success = rolePerm.execute();
						if (success) {
							StringBuilder arg = new StringBuilder(" [ ");
							arg.append(dbFixedRole);
							arg.append(" ]");
							rolePerms = processExecuteQueryStmt(rolePerm,
									"exec sp_dbfixedrolepermission ?", true,
									arg.toString());

							while (rolePerms.next()) {
								String permName = rolePerms
										.getString("Permission");
								// Each permission is stored as "DATABASE: " + name + ":  ",
								// keeping the trailing colon and two spaces that the server
								// helpers also use.
								perms.add("DATABASE: " + permName + ":  ");
							}
							rolePerms.close();
							rolePerms = null;
						}
					}
				}
				fRoles.close();
				fRoles = null;
			}
		} catch (SQLException ex) {
			if (_log.isErrorEnabled()) {
				_log.error("Unable to retrieve Fixed roles  " + ex);
			}
			throw new ConnectorException(
					"Unable to retrieve fixed roles " + ex.getMessage());
		}
	}

	
    /**
     * Method to fetch server properties such as computer name, instance name, edition, etc.
     */
    private void fetchServerProperties(Connection connection) {
        // The application name is used only in the error message below.
        String appName = getApplication().getName();
        PreparedStatement fetchServerPropertiesStatement = null;
        try {
            // Query to fetch server properties
            String fetchServerPropertiesQuery = "SELECT\n" +
                    " SERVERPROPERTY('MachineName') AS ComputerName,\n" +
                    " SERVERPROPERTY('ServerName') AS InstanceName,\n" +
                    " SERVERPROPERTY('Edition') AS Edition,\n" +
                    " SERVERPROPERTY('EngineEdition') AS EngineEditionNumber,\n" +
                    " SERVERPROPERTY('ProductVersion') AS ProductVersion,\n" +
                    " SERVERPROPERTY('ProductLevel') AS ProductLevel";
            if (_log.isDebugEnabled()) {
                _log.debug("fetchServerPropertiesQuery " + fetchServerPropertiesQuery);
            }

            fetchServerPropertiesStatement = getStatement(connection, fetchServerPropertiesQuery);
            // Only the first row is read; each of the six values is stored under its column alias,
            // and getString yields null for a property the server reports as NULL.
            try (ResultSet serverPropsResultSet = processExecuteQueryStmt(fetchServerPropertiesStatement,
                    fetchServerPropertiesQuery, true, "[NO ARGUMENT]")) {
                if (serverPropsResultSet.next()) {
                    serverPropertiesMap.put("ComputerName", serverPropsResultSet.getString("ComputerName"));
                    serverPropertiesMap.put("InstanceName", serverPropsResultSet.getString("InstanceName"));
                    serverPropertiesMap.put("Edition", serverPropsResultSet.getString("Edition"));
                    serverPropertiesMap.put("EngineEditionNumber", serverPropsResultSet.getString("EngineEditionNumber"));
                    serverPropertiesMap.put("ProductVersion", serverPropsResultSet.getString("ProductVersion"));
                    serverPropertiesMap.put("ProductLevel", serverPropsResultSet.getString("ProductLevel"));
                }
            }

        } catch (Exception e) {
            _log.error("Error while fetching server properties for application: " + appName + ", using " +
                    "MSSQLServerConnectorV2", e);
            e.printStackTrace();
        } finally {
            // The result set is closed by try-with-resources; the statement is closed here on
            // every path.
            JDBCUtil.closeStatement(fetchServerPropertiesStatement);
        }
    }

	/**
	 * Helper for getting the server role perms.
	 * 
	 * @param connection
	 *            The Connection.
	 * @param roleObject
	 *            The Role object.
	 * @param perms
	 *            List of permissions.
	 */
	private void getServerFixedRolePerms(Connection connection,
			ResourceObject roleObject, ArrayList<String> perms)
			throws ConnectorException {

		PreparedStatement fixedRolesStmt = null;
		PreparedStatement rolePermStmt = null;

		try {
			// sp_helpsrvrole lists the fixed server roles in its ServerRole column; as with
			// database roles, rows are read only after a successful boolean execution.
			fixedRolesStmt = getStatement(connection,
					"exec sp_helpsrvrole");
			boolean success = processExecuteBooleanStmt(fixedRolesStmt,
					"exec sp_helpsrvrole", "[NO ARGUMENT]");

			if (success) {
				ResultSet fRoles = processExecuteQueryStmt(fixedRolesStmt,
						"exec sp_helpsrvrole", true, "[NO ARGUMENT]");

				String roleName = roleObject.getStringAttribute("name");
				// The permission statement is prepared once and rebound with each matching role
				// name inside the loop.
				rolePermStmt = getStatement(connection,
						"exec sp_srvrolepermission ?");

				while (fRoles.next()) {
					String dbFixedRole = fRoles.getString("ServerRole");

					if (dbFixedRole.equals(roleName)) {
						rolePermStmt.setString(1, dbFixedRole);

						StringBuilder arg = new StringBuilder(" [ ");
						arg.append(dbFixedRole);
						arg.append(" ]");

						success = processExecuteBooleanStmt(rolePermStmt,
								"exec sp_srvrolepermission ?", arg.toString());

						if (success) {
							ResultSet rolePermsRes = processExecuteQueryStmt(
									rolePermStmt,
									"exec sp_srvrolepermission ?", true,
									arg.toString());
							while (rolePermsRes.next()) {
								String permName = rolePermsRes
										.getString("Permission");
								// Server permissions use the "SERVER: " prefix, so a list filled
								// by both helpers can tell the two scopes apart.
								perms.add("SERVER: " + permName + ":  ");
							}
							JDBCUtil.closeResult(rolePermsRes);
							rolePermsRes = null;
						}
					}
				}
				JDBCUtil.closeStatement(rolePermStmt);
				rolePermStmt = null;
				JDBCUtil.closeResult(fRoles);
				fRoles = null;
			}

		}

		catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("\nException occured in getting ServerFixedRole Permission ",e);
			}
			JDBCUtil.closeStatement(fixedRolesStmt);
			fixedRolesStmt = null;
		}
	}

	
	/**
	 * Gets the same permissions as getServerFixedRolePerms but runs the permission procedure once
	 * for all roles, caching the rows in allFixedServerRolePermissions and answering later matches
	 * from the map.
	 */
	private void getServerFixedRolePermsForManagedInstance(Connection connection,
			ResourceObject roleObject, ArrayList<String> perms)
					throws ConnectorException {

		PreparedStatement fixedRolesStmt = null;
		PreparedStatement rolePermStmt = null;
		ResultSet fRoles = null;

		try {
			fRoles = processExecuteQueryStmt(fixedRolesStmt, "exec sp_helpsrvrole", true,
					"[NO ARGUMENT]");

			String roleName = roleObject.getStringAttribute("name");

			// Called without a role argument, so the procedure returns permission rows for every
			// fixed server role, each with its ServerRole column.
			rolePermStmt = getStatement(connection, "exec sp_srvrolepermission ");

			while (fRoles.next()) {
				String dbFixedRole = fRoles.getString("ServerRole");

				if (dbFixedRole.equals(roleName)) {

					StringBuilder arg = new StringBuilder(" [ ");
					arg.append(dbFixedRole);
					arg.append(" ]");

					// Fill the cache of all fixed server role permissions when it is still empty.
					if(Util.isEmpty(allFixedServerRolePermissions)) {
						try(ResultSet rolePermsRes = processExecuteQueryStmt(rolePermStmt,
								"exec sp_srvrolepermission ", true, arg.toString())) {
							while (rolePermsRes.next()) {
								String tempServerRole = rolePermsRes.getString("ServerRole");
								String permName = rolePermsRes.getString("Permission");
								// getOrDefault followed by put adds to an existing list or starts
								// a new one: rows (sysadmin, A) and (sysadmin, B) give sysadmin ->
								// [A, B].
								List<String> permissionsList = allFixedServerRolePermissions.getOrDefault(tempServerRole
										,new ArrayList<>());
								permissionsList.add(permName);
								allFixedServerRolePermissions.put(tempServerRole, permissionsList);
							}
						}
						// If the call gave no rows, the map stays empty and the next matching role
						// triggers the query again.
						if(allFixedServerRolePermissions.size() == 0) {
							_log.error("Map to hold all fixed server roles is empty. Please check logs. ");
						}
					}

					// A role that is missing from the cache, or that maps to an empty list, adds
					// nothing to perms.
					if(!Util.isEmpty(allFixedServerRolePermissions) && allFixedServerRolePermissions.containsKey(dbFixedRole)) {
						List<String> permissionsList = allFixedServerRolePermissions.get(dbFixedRole);
						if(!Util.isEmpty(permissionsList)) {
							for(String permName : permissionsList) {
								perms.add("SERVER: " + permName + ":  ");
							}
						}
					}
				}
			}
		}

		catch (Exception e) {
			// Errors are logged and not rethrown; the finally block still releases the statements
			// and the result set.
			if (_log.isErrorEnabled()) {
				_log.error("\nMSSQLServerConnector@getServerFixedRolePermsForManagedInstance Exception occured in getting ServerFixedRole Permission ", e);
			}
		} finally {
			// Release the statements and the result set in every case.
			JDBCUtil.closeStatement(fixedRolesStmt);
			JDBCUtil.closeStatement(rolePermStmt);
			JDBCUtil.closeResult(fRoles);
		}
	}

	
	@Override
	public ProvisioningResult provision(ProvisioningPlan plan)
			throws GeneralException {	
		// The overall result starts as "committed"; per-request failures are recorded on it as
		// errors.
		ProvisioningResult result = new ProvisioningResult();
		result.setStatus("committed");
		// loop through each object for now,
		if (_log.isDebugEnabled()) {
			_log.debug("Start provisioning");
		}
		if (plan != null) {
			try {
				if (_log.isDebugEnabled()) {
					_log.debug("Provisioning plan: ");
					_log.debug(getLoggingPlan(plan).toXml());
				}
				List<ProvisioningPlan.AbstractRequest> requests = plan.getAllRequests();
				if (Util.size(requests) > 0) {
					ProvisioningResult accountresult = null;
					for (ProvisioningPlan.AbstractRequest req : requests) {
						String objectType = null;
						objectType = req.getType();
						// A request with no type is treated as an account when its schema is
						// chosen and its object is read back.
						if (objectType == null) {
							objectType = "account";
						}
						
						accountresult = new ProvisioningResult();
						try {
							// Sets the identity used in log context for this request before any
							// work starts.
							LoggerUtil.setNativeIdentity(req.getNativeIdentity());
							//We call this method here so that a new connection is created per iteration.
							//Close will also be done at the end of each iteration
							initializeData();
                            if (req.isAccountRequest()) {
                                LoggerUtil.setObjectType("account");
                                handleAccountRequest((ProvisioningPlan.AccountRequest) req);
                            } else if (req.isGroupRequest()) {
                                LoggerUtil.setObjectType("group");
                                handleGroupRequest((ProvisioningPlan.ObjectRequest) req);
                            }
							accountresult.setStatus("committed");
							
                            // Delete requests skip the read-back because the object no longer
                            // exists; other requests fetch the current object on this request's
                            // connection before the finally block closes it.
                            if (!req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
								accountresult.setObject(getObjectInternal(objectType,
										req.getNativeIdentity(), null,
										_connection, getSchema(objectType)));
							}
						} 
						 catch (Exception e) {
							 if (_log.isErrorEnabled()) {
									_log.error("\nException occured in handling Object Request. ", e);
									}
							String strActualError = e.getMessage();
							result.addError(strActualError);
							shouldRetry(e, null, result);
							req.setResult(result);
							accountresult.setStatus("failed");
							continue;
						}
						finally {
							closeConnection(_connection);
						}
						// Reached only when the request succeeded, so it receives its own
						// committed result holding any object that was read back.
						req.setResult(accountresult);
					}
					if (_log.isDebugEnabled()) {
						_log.debug("Provisioning Plan: ");
						_log.debug(getLoggingPlan(plan).toXml());
					}
				}
				
			} catch (Exception e) {
				 if (_log.isErrorEnabled()) {
						_log.error("\nException occured in handling Object Request. ", e);
					}
				result.addError(e.getMessage());
				result.setStatus("failed");
				throw new GeneralException(e);
			}
			finally {
				closeConnection(_connection);
			}
			if (_log.isDebugEnabled()) {
				_log.debug("Provisioning completed.");
			}
		}
		if (_log.isDebugEnabled()) {
			_log.debug("provision complete : ");
			_log.debug(getLoggingPlan(plan).toXml());
		}
		// With a null plan no work is done and the result is still "committed".
		return result;
	}

	
	private void initializeData() throws ConnectorException,
			GeneralException {
		// The connection is always opened with the account schema, whatever the request type.
		_connection = getConnection(getSchema("account"), null);

        // Resolve the server and check database access before the connection is used.
        getServer(_connection);
        checkDatabaseAccess(_connection);
        // Server properties are read only while the map is empty, so after a successful read later
        // requests skip the query.
        if(Util.isEmpty(serverPropertiesMap)) {
            fetchServerProperties(_connection);
        }
	}
	
	private boolean handleGroupDeleteRequest(ProvisioningPlan.ObjectRequest groupRequests)
			throws ConnectorException {
		// When the built delete SQL is empty, nothing is executed and false is returned; otherwise
		// the outcome of executeDDLQuery is returned.
		String deleteGroupSql = getDeleteGroupQuery(groupRequests);
		boolean deleted = false;
		deleted = (!Util.isNothing(deleteGroupSql))
				? executeDDLQuery(deleteGroupSql)
				: false;
		return deleted;
	}
	
}
