package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.Message;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

    JDBCConnector.JDBCObjectIterator iterator;

    private HashSet<String> accessibleDBList;

    private String serverName;

    private boolean deleteDatabaseUserUponRoleRevocation;

    private Connection _connection;
    private Connection __connection;
    List<List<String>> listOfDBNames;

    private String nativeIdentity;
	private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

	private void deleteDatabaseUserUponRoleRevocation(ProvisioningPlan.AccountRequest accountReq,String dbUserName,String removedRoleIdentity) throws ConnectorException, SQLException {
        if(logger.isDebugEnabled()) {
            logger.debug("MSAzureSQLDatabaseConnectorService@deleteDatabaseUserUponRoleRevocation Entering deleteDatabaseUserUponRoleRevocation: ");
        }

        String provResultWarning = null ;
        String serverLoginAccountName = accountReq.getNativeIdentity();

        for(ProvisioningPlan.AttributeRequest attrRequest : Util.iterate(accountReq.getAttributeRequests("roles"))) {
            ProvisioningPlan.Operation opName = attrRequest.getOperation();
            if(null != opName && opName.equals(ProvisioningPlan.Operation.Remove)) {
                for(String roleName:  Util.iterate(Util.otol((attrRequest.getValue())))) {
                    if(Util.isNotNullOrEmpty(roleName) && roleName.equals(removedRoleIdentity)) {
                        // roleName is the full delimited role string. Only its
                        // serverOrDatabaseName part is used, to find which database holds the
                        // user.
                        Map process = splitDelimitedString(roleName);
                        String dbName = (String)process.get("serverOrDatabaseName");
                        // Only database-level roles are handled here. A role whose database part
                        // is empty or equals serverName is a server role and never triggers
                        // removal of a database user.
                        if(Util.isNotNullOrEmpty(dbName) && !serverName.equals(dbName) && isIncludedDatabase(dbName)) {
                            ProvisioningResult provResult = attrRequest.getResult();
                            if(null == provResult) {
                                provResult = new ProvisioningResult();
                            }
                            if(Util.isNotNullOrEmpty(dbUserName)) {
                                ResourceObject dbUserRO = null;
                                // The existing connection is reused when it can reach dbName.
                                // Otherwise the secondary connection is closed, reopened for
                                // dbName, and used for the lookup.
                                if(isConnectionValidToDatabase(_connection, dbName)) {
                                    dbUserRO = getSingleDatabaseUser(serverLoginAccountName, dbUserName, dbName, _connection, getSchema("account"));
                                } else {
                                    closeDBConnection(__connection);
                                    __connection = getConnectionToDatabase(dbName);
                                    dbUserRO = getSingleDatabaseUser(serverLoginAccountName, dbUserName, dbName, __connection, getSchema("account"));
                                }

                                // The user is dropped only after the revocation has left it with
                                // no roles. Any remaining role keeps the database user in place.
                                if(canDatabaseUserBeDeleted(dbUserRO)) {
                                    // Both outcomes are reported as warnings on the attribute
                                    // request's result, and a drop failure is not rethrown. The
                                    // revocation itself therefore still counts as provisioned.
                                    try {
                                        deleteDatabaseUser(dbName, dbUserName);
                                        provResultWarning = new Message("con_MSAzureSQLDatabase_delete_database_user_success", new Object[] { dbUserName, serverLoginAccountName, dbName }).getLocalizedMessage();
                                        logger.warn("MSAzureSQLDatabaseConnectorService@deleteDatabaseUserUponRoleRevocation message = "+provResultWarning);
                                        provResult.addWarning(provResultWarning);
                                        attrRequest.setResult(provResult);
                                    } catch (Exception e) {
                                        String warningMessage = new Message("con_MSAzureSQLDatabase_delete_database_user_failure", new Object[] { dbUserName, serverLoginAccountName, dbName, e.getMessage() }).getLocalizedMessage();
                                        provResult.addWarning(warningMessage);
                                        attrRequest.setResult(provResult);
                                    }
                                }
                                // The secondary connection is released after each matching role,
                                // so it is never kept open between iterations.
                                closeDBConnection(__connection);
                            } else {
                                logger.info("MSAzureSQLDatabaseConnectorService@deleteDatabaseUserUponRoleRevocation Database User is not found or it's already deleted from the database: "+dbUserName);
                            }
                        }
                    }
                }
            }
        }

	}

    private boolean canDatabaseUserBeDeleted(ResourceObject dbUserRO) {
        // A missing or empty roles attribute gives size 0, which means the user can be deleted.
        List listOfRoles = Util.otol(dbUserRO.get("roles"));
        return Util.size(listOfRoles) == 0;
    }


    private void handleAccountDeleteRequest(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException, SQLException {

        if(logger.isDebugEnabled()) {
            logger.debug("MSAzureSQLDatabaseConnectorService@handleAccountDeleteRequest Enter in handleAccountDeleteRequest");
        }
        // This is HashSet that contains the database user accounts to exclude or not delete.
        HashSet excludedDBUsersList = new HashSet();
        // List of database user accounts to delete.
        List usersTobeDeletedList = new ArrayList();

        ResultSet result = null;
        try {
            String identity = accountRequest.getNativeIdentity();
            // validate if native Identity exists in resource or not
            boolean validNativeIdentity = checkIfNativeIdentityIsValid(identity, "account");
            if (!validNativeIdentity) {
                throw new ConnectorException("NativeIdentity [" + identity + "] for objectType " + "account"
                        + " is not valid");
            }

            // Perform an iteration over the entire database to gather a list of valid user accounts.
            getDBUsersForLogin(identity, excludedDBUsersList, usersTobeDeletedList);

            // One database user on a non-included database blocks the whole delete. The method
            // throws before any database user or the login is dropped.
            if (!excludedDBUsersList.isEmpty()) {

                if (logger.isErrorEnabled())
                    logger.error("MSAzureSQLDatabaseConnectorService@handleAccountDeleteRequest Server Login account " + identity + " was not deleted as it may have one or more associated database accounts : "
                            + Util.listToCsv(new ArrayList(excludedDBUsersList)) + " on respective databases "
                            + " which were not included in the application: " + getApplication().getName());

                StringBuilder message = new StringBuilder();
                message.append("Server Login account " + identity + " was not deleted as it has one or more database users associated with it on databases which were not included in the application.");
                message.append("\nSuch database users excluded from application are : " + Util.listToCsv(new ArrayList(excludedDBUsersList)) + " ");
                message.append("\n.Please check the logs for more details.");

                throw new ConnectorException(message.toString());

            } else {
                // Each drop is independent. A failed drop is logged and skipped, and only
                // successful entries are removed from the list.
                for (Iterator iterator = usersTobeDeletedList.iterator(); iterator.hasNext();) {
                    String dbName = null;
                    String dbUser = null;
                    try {
                        String userName = (String) iterator.next();
                        // Entries have the form "user@database" as built in getDBUsersForLogin.
                        // For example, "bob@sales" gives name "bob" and serverOrDatabaseName
                        // "sales".
                        Map usersToDeleteMap = splitDelimitedString(userName);
                        dbUser = (String)usersToDeleteMap.get("name");
                        dbName = (String)usersToDeleteMap.get("serverOrDatabaseName");
                        deleteDatabaseUser(dbName, dbUser);
                        iterator.remove();
                    } catch (ConnectorException e) {
                        if (logger.isWarnEnabled())
                            logger.warn("MSAzureSQLDatabaseConnectorService@handleAccountDeleteRequest Unable to delete Database User: " + dbUser + " :  for database :" + dbName + " , message = "
                                    + e.getMessage() + ", cause = " + e.getCause());
                    }
                }
                //Delete Server Login User
                //If  Server Login is associated with a Database User account that was not included in the application, then server login is not deleted.
                deleteLoginUser(identity);
            }
        } finally {
            JDBCUtil.closeResult(result);
        }
    }

	/** Executes SQL query to delete the user from database. 
	 * @param databaseName : name of database to delete the user from 
	 * @param dbUserName : user name to be deleted
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void deleteDatabaseUser(String databaseName, String dbUserName)
            throws ConnectorException, SQLException {

		try {
			String queryDropUser = MSAzureSQLDatabaseQueryUtil.getDropUserSql(dbUserName);
			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteDatabaseUser Delete user Query : " + queryDropUser);

            // The drop runs on the primary connection when it already reaches databaseName.
            // Otherwise it runs on a freshly opened secondary connection to that database.
            if(isConnectionValidToDatabase(_connection, databaseName)) {
                executeDDLQuery(queryDropUser);
            } else {
                closeDBConnection(__connection);
                __connection = getConnectionToDatabase(databaseName);
                executeDDLQueryOnConnection(queryDropUser, __connection);
            }


			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteDatabaseUser Database User" + dbUserName + " dropped");
		} catch (Exception e) {
			// Every failure, including SQLException, reaches the caller as a ConnectorException
			// that keeps the original cause.
			throw new ConnectorException(e.getMessage(), e);
        } finally {
		    // The secondary connection is closed on every path, so callers cannot rely on it still
		    // being open after this call.
		    closeDBConnection(__connection);
        }
	}

	/** Executes SQL query to delete the login user from database.
	 * @param serverLoginName : name of server login user which needs to be deleted.
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void deleteLoginUser(String serverLoginName)
            throws ConnectorException, SQLException {

		try {
			String queryDropUser = MSAzureSQLDatabaseQueryUtil.getDropLoginSql(serverLoginName);
			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteLoginUser Delete Account Query is: " + queryDropUser);

			// The login is dropped through the primary connection only, with no switch to a
			// specific database.
			executeDDLQuery(queryDropUser);
			if (logger.isDebugEnabled()) logger.debug("MSAzureSQLDatabaseConnectorService@deleteLoginUser Login User " + serverLoginName + " dropped");
		} catch (Exception e) {
			if (logger.isErrorEnabled())
				logger.error("MSAzureSQLDatabaseConnectorService@deleteLoginUser Exception while deleting Login user.", e);
			throw new ConnectorException(e.getMessage(), e);
		}
	}

    /**
     * Fills both collections passed in by the caller. Only databases in accessibleDBList are
     * examined, across every inner list of listOfDBNames.
     */
    private void getDBUsersForLogin(String loginName, HashSet<String> excludedDBUsersList, List<String> usersTobeDeletedList) throws ConnectorException, SQLException {
        int sizeOfDbNameList = listOfDBNames.size();
        for(int i=0;i<sizeOfDbNameList;++i) {
            List<String> localDBNameList = listOfDBNames.get(i);
            for(String databaseName: localDBNameList) {
                if(accessibleDBList.contains(databaseName)) {
                    String dbUserAgainstLoginUser = getDBUserName(loginName, databaseName);
                    if(isIncludedDatabase(databaseName)) {
                        if(Util.isNotNullOrEmpty(dbUserAgainstLoginUser)) {
                            // The name is trimmed before it goes into the "user@database" entry,
                            // so the database part parsed later has no surrounding spaces.
                            databaseName = databaseName.trim();
                            usersTobeDeletedList.add(dbUserAgainstLoginUser+"@"+databaseName);
                        }
                    } else {
                        // Entries for non-included databases are collected even though they are
                        // never dropped. A non-empty set makes handleAccountDeleteRequest refuse
                        // the delete.
                        excludedDBUsersList.add(dbUserAgainstLoginUser+"@"+databaseName);
                    }
                }
            }
        }
    }

	/**
	 * Handler for account creation
	 * @param accountReq
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void handleAccountCreateRequest(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, SQLException {
		// The login is created before the database users.
		handleCreateLoginRequest(accountReq);
		handleCreateDBusersRequest(accountReq);
	}

	/**
	 * Modifies group assignments on a native identity, that is add and remove roles to the login user.
	 * @param accountReq : Inputs from the Provisioning Plan
	 * @throws ConnectorException : Java Exception
	 * @throws SQLException : Java Exception
	 */
	private void handleGroupAssignments(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, SQLException {

		// Get the Login account
		String loginName = accountReq.getNativeIdentity();
		// get the list of roles to add and remove
		Map rolesMapByOperation = getRolesByOperation(accountReq);

		// add new groups for all operations
		addRoles(loginName, rolesMapByOperation);

		// remove roles for all operations
		removeRoles(loginName, rolesMapByOperation, accountReq);

	}

	/**
	 * Adds Add/Addlist to the group.
	 * @param loginName : user to which the roles needs to be added.
	 * @param rolesMapByOperation : Delimited name of server/database role to which the user needs to be added.
	 * @throws ConnectorException : Java Exception
	 */
	private void addRoles(String loginName, Map<String, List<String>> rolesMapByOperation)
            throws ConnectorException {

		List roleAddList = Util.otol(rolesMapByOperation.get("roleAddList"));
		if (!Util.isEmpty(roleAddList)) {
			Map rolesMap = getRolesByType(roleAddList);
			// Within one request, server roles are granted before database roles. A map entry that
			// is missing or empty skips that step.
			if (!Util.isEmpty((Collection) rolesMap.get("server_roles"))) {
				addServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
			}
			if (!Util.isEmpty((Collection) rolesMap.get("database_roles"))) {
				addDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")));
			}
		}
	}

	/** Removes Remove/RemoveList from the group.
	 * @param loginName : user from which the roles needs to be removed.
	 * @param rolesMapByOperation : Delimited name of server/database role from which the user needs to be removed
	 * @param accountReq 
     * @throws ConnectorException : Java Exception
     * @throws SQLException : Java Exception
	 */
	private void removeRoles(String loginName, Map<String, List<String>> rolesMapByOperation, ProvisioningPlan.AccountRequest accountReq)
            throws ConnectorException, SQLException {

		List roleRemoveList = Util.otol(rolesMapByOperation.get("roleRemoveList"));
		if (!Util.isEmpty(roleRemoveList)) {
			Map rolesMap = getRolesByType(roleRemoveList);
			if (!Util.isEmpty((Collection) rolesMap.get("server_roles"))) {
				removeServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
			}
			if (!Util.isEmpty((Collection) rolesMap.get("database_roles"))) {
				removeDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")), accountReq);
			}
		}
	}

	/**
	 * Determines if the input 'roleList' contains 'server_roles' ( roles for Server Object type)
	 * or 'database_roles' (roles for Database Object type in the ProvisioningPlan
	 * @param roleList : list of server/database roles read from input ProvisioningPlan, not null.
	 * @return HashMap : HashMap with list of 'server_roles' and 'database_roles' in the input Provisioning Plan
	 * @throws ConnectorException : Java Exception
	 */
	private HashMap<String, List<String>> getRolesByType(List<String> roleList)
            throws ConnectorException {

		if(logger.isDebugEnabled())

            logger.debug("MSAzureSQLDatabaseConnectorService@getRolesByType Enter in getRolesByType: " + roleList);

		HashMap rolesMap = new HashMap();
		List serverList = new ArrayList();
		List databaseList = new ArrayList();

		for (String role : roleList) {
			Map delimitedMap = splitDelimitedString(role);
			String roleName = (String) delimitedMap.get("name");
			String serverOrDatabaseName = (String) delimitedMap.get("serverOrDatabaseName");

			// The split depends on the database part. An empty part, or one equal to serverName,
			// marks a server role.
			if (Util.isNullOrEmpty(serverOrDatabaseName) || serverOrDatabaseName.equals(serverName)) {
                /**
                 * Server Role here contains plain role name
                 */
                serverList.add(roleName);
            } else {
                /**
                 * Database Role
                 */
                databaseList.add(role);
            }
		}

		// Both keys are always present, possibly with empty lists, so callers can test each one
		// without a null check.
		rolesMap.put("server_roles", serverList);
		rolesMap.put("database_roles", databaseList);

		return rolesMap;
	}

	/**
	 * Adds member to Server based roles.
	 * @param loginName : member who needs to be added to server based roles.
	 * @param serverRoleList : server roles to which member needs to be added.
	 * @throws ConnectorException : Java Exception
	 */
	private void addServerRoles(String loginName, List<String> serverRoleList)
            throws ConnectorException {

		for (String roleName : serverRoleList) {
			String addRoleQuery = "";
			// A failure is caught per role, so the remaining roles are still attempted.
			try {
				addRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterServerRoleQuery(roleName, "ADD MEMBER", loginName);

				if (logger.isDebugEnabled())
					logger.debug("MSAzureSQLDatabaseConnectorService@addServerRoles Query to add server role to login user is " + addRoleQuery);

				// arg identifies the pair as "[ login - role ]" for executeRequest.
				StringBuilder arg = new StringBuilder("[ ").append(loginName).append(" - ")
						.append(roleName).append(" ]");
				executeRequest(addRoleQuery, arg);

			} catch (Exception e) {
				if (logger.isErrorEnabled())
					logger.error("MSAzureSQLDatabaseConnectorService@addServerRoles Exception occurred while adding member " + loginName + " to server role: " + roleName + " Reason: "+ e.getMessage());

				String errorMessage = "Unable to provision server role - " + roleName + " to the member "
						+ loginName + " .Reason: " + e.getMessage();

				// The failure is recorded against the role through setAttributeLevelErrors instead
				// of being thrown. This method never reports a query failure through an exception.
				setAttributeLevelErrors(roleName, errorMessage);
			}

		}
	}

}
