/*
 * Manages SQL Server logins and their role memberships through the shared JDBC connection.
 * Deleting a login first looks up its users in every online database. It drops those users one by
 * one and then drops the login, but it refuses the whole deletion if any user sits in a database
 * outside _priviledgedDBList. Role requests are split into server roles, which are granted or
 * revoked through system stored procedures, and database roles. A server role failure is recorded
 * on the matching attribute request in _planReqValueMapping instead of being thrown, so the fields
 * serverName, _appendHostName, _priviledgedDBList, _connection and that map must be set before
 * these methods run.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;

public class MSSQLServerConnectorV2 extends JDBCConnector {
    private final static Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);


    JDBCObjectIterator iterator;

    /**
     * Databases whose users this connector may drop; a login with a user in any other database is
     * never deleted.
     */
    private HashSet<String> _priviledgedDBList;
    private String serverName;
    /**
     * When false, the server part of a native identity is not compared with serverName before
     * database users are looked up.
     */
    private Boolean _appendHostName;
    private Connection _connection;
    /**
     * Attribute requests keyed as role@serverName; setAttributeLevelErrors uses this key to attach
     * per-role failures.
     */
    HashMap<String,ProvisioningPlan.AttributeRequest> _planReqValueMapping;

    /**
     * Handle deletion of a server login account together with its
     * database users.
     *
     * @param accountRequest the account request to process
     * @throws ConnectorException
     */
    private void handleAccountDeleteRequest(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException, SQLException {
    	if(_log.isDebugEnabled())
        {
	    	_log.debug("Enter in handleAccountDeleteRequest");
        }
        HashSet<String> excludedDBUsersList = new HashSet<String>();
        List<String> usersTobeDeletedList = new ArrayList<String>();
        ResultSet result = null;

        try {
            String identity = accountRequest.getNativeIdentity();
            // The identity is read as two parts, user_name being the login and server_name the
            // server it belongs to.
            Map<String, String> delimitedMap = splitDelimitedString(identity);
            String username = delimitedMap.get("user_name");
            String resource = delimitedMap.get("server_name");

            // If the server part differs from serverName while host names are appended, both lists
            // stay empty and the method goes straight to dropping the login.
            if (serverName.equalsIgnoreCase(resource) || !_appendHostName) {
                getDBUsersForLogin(username, excludedDBUsersList, usersTobeDeletedList);
            }

            // Checked before anything is dropped, so on this path the login and all of its
            // database users are left untouched.
            if (!excludedDBUsersList.isEmpty()) {
                if (_log.isErrorEnabled())
                {
                	_log.error("Server Login account " + identity + " was not deleted as it has one or more associated database accounts : " +Util.listToCsv(new ArrayList<>(excludedDBUsersList))+ " on respective databases  which were not included in the application: " + this.getApplication().getName());      
                }
                StringBuilder message = new StringBuilder();

                message.append("Server Login account " + identity + " was not deleted as it has one or more database users associated with it on databases which were not included in the application.");
                message.append("\nSuch database users excluded from application are : " + Util.listToCsv(new ArrayList<>(excludedDBUsersList)) + " ");
                message.append("\n.Please check the logs for more details.");
                throw new ConnectorException(message.toString());
            }

            /*
             * Delete the Db users in a loop. If any one of the deletions fails, we log a warning and continue deleting the other db users.
             * The login account is dropped afterwards.
             */
            Iterator<String> iterator = usersTobeDeletedList.iterator();
            // A failed drop is logged and skipped, and only successful entries are removed, so the
            // list ends up holding just the users that could not be dropped.
            while (iterator.hasNext()) {
                String dbName = null;
                String dbUser = null;
                try {
                    String userName = iterator.next();
                    Map<String, String> usersToDeleteMap = splitDelimitedString(userName);
                    dbUser = usersToDeleteMap.get("user_name");
                    dbName = usersToDeleteMap.get("server_name");

                    deleteDatabaseUser(dbName, dbUser);
                    iterator.remove();
                } catch (ConnectorException e) {
                    if (_log.isWarnEnabled())
                    {
                    	_log.warn("Unable to delete Database User: " + dbUser + " :  for database :" + dbName + " " + e);
                    }
                }
            }

            // Runs even when some database users failed to drop; an error here is wrapped and
            // thrown to the caller.
            deleteLoginUser(username);

        } finally {
            JDBCUtil.closeResult(result);
        }
    }
	/** This method is used to delete db Users
	 *
	 * @param databaseName
	 * @param dbUserName
	 * @throws ConnectorException
	 */
	private void deleteDatabaseUser(String databaseName, String dbUserName) throws ConnectorException, SQLException  {


		try {
			// Switches the shared connection to the target database, because DROP USER acts on the
			// current database.
			useDatabase(databaseName, _connection);

			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("DROP USER ");
			// The user name goes into the DDL as a quoted identifier, since object names in DROP
			// USER cannot be bound as parameters.
			sqlBuilder.append(Util.quoteNameSQLObject(dbUserName));
			String queryDropUser = sqlBuilder.toString();

            if (_log.isDebugEnabled())
            {
    		    _log.debug("Delete user Query : " + queryDropUser);
            }
            
    		executeDDLQuery(queryDropUser);
            if (_log.isDebugEnabled())
            {
    		    _log.debug("Database User" + dbUserName + " dropped");
            }
		}
		catch (Exception e) {
			// Every failure, including one from switching databases, becomes a ConnectorException,
			// which the caller's loop catches so it can continue with the next user.
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	/** This method is used to delete Login Accounts
	 *
	 * @param serverLoginName
	 * @throws ConnectorException
	 */
	private void deleteLoginUser(String serverLoginName) throws ConnectorException, SQLException {


		try {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("DROP LOGIN ");
			sqlBuilder.append(Util.quoteNameSQLObject(serverLoginName));
			String queryDropUser = sqlBuilder.toString();

            if (_log.isDebugEnabled())
            {
    		    _log.debug("Delete Account Query is: " + queryDropUser);
            }

			executeDDLQuery(queryDropUser);
            if (_log.isDebugEnabled())
            {
    		    _log.debug("Login User " + serverLoginName + " dropped");
            }
		}
		catch (Exception e) {
			if (_log.isErrorEnabled())
			{
				_log.error("Exception while deleting Login user.", e);
			}
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	/**
	 * Get the list of database user for a server login account.
	 *
	 * @param user
	 * @param excludedDBUsersList
	 * @param usersTobeDeletedList
	 * @throws ConnectorException
	 */
	private void getDBUsersForLogin(String user, HashSet<String> excludedDBUsersList, List<String> usersTobeDeletedList) throws ConnectorException, SQLException {
		ResultSet result = null;
		PreparedStatement stmtLoginUser = null;
		String dbQuery = null;

		try {
            StringBuilder dbQueryBuilder = new StringBuilder();
			// Builds one batch. It binds the login name to @name and, for each online database
			// (state 0), appends a UNION ALL branch that joins the server principal to that
			// database's principals by sid.
			dbQueryBuilder.append("DECLARE @name SYSNAME = ?;");
			dbQueryBuilder.append("\n");
			dbQueryBuilder.append("DECLARE @sql NVARCHAR(MAX) = N'';");
			dbQueryBuilder.append("\n");
			// REPLACE doubles any single quote in a database name so it survives inside the N'...'
			// literal, and QUOTENAME brackets it for the three-part name.
			dbQueryBuilder.append("SELECT @sql += N'UNION ALL SELECT N''' + REPLACE(name,'''','''''') + ''' AS DBName,");
			// Forces each branch's user name to the same collation so the UNION ALL does not fail
			// when databases use different collations.
			dbQueryBuilder.append("dp.name collate database_default UserName ");
			dbQueryBuilder.append("FROM sys.server_principals AS sp ");
			dbQueryBuilder.append("JOIN ' + QUOTENAME(name) + '.sys.database_principals AS dp ");
			dbQueryBuilder.append("ON sp.sid = dp.sid ");
			dbQueryBuilder.append("WHERE sp.name = @name '");
			dbQueryBuilder.append("FROM sys.databases WHERE [state] = 0;");
			dbQueryBuilder.append("\n");
			// Strips the first 9 characters, exactly the length of "UNION ALL", so the text starts
			// with SELECT instead of a dangling UNION ALL.
			dbQueryBuilder.append("SET @sql = STUFF(@sql, 1, 9, N'');");
			dbQueryBuilder.append("\n");
			// The login name is passed to the dynamic SQL as a parameter, not concatenated, so
			// quotes in it cannot alter the query.
			dbQueryBuilder.append("EXEC master.sys.sp_executesql @sql, N'@name SYSNAME', @name;");

		    dbQuery = dbQueryBuilder.toString();
			stmtLoginUser = getStatement(_connection, dbQuery);
			// Bound as NVARCHAR to match the SYSNAME type of @name.
			stmtLoginUser.setNString(1, user);
			result = executeStatement(stmtLoginUser, false);

			if (null != result) {
				while (result.next()) {
					String userName = result.getString("UserName");
					String databaseName = result.getString("DBName");

					// Rows without a database name are ignored, and the name is trimmed because
					// the set lookup below is exact and case-sensitive.
					if (Util.isNotNullOrEmpty(databaseName)) {
						databaseName = databaseName.trim();

                        // For example, login jdoe with users in Sales (listed) and HR (not listed)
                        // yields jdoe@Sales to delete and jdoe@HR excluded, which makes the caller
                        // abort.
                        if (!_priviledgedDBList.contains(databaseName)) {
                            excludedDBUsersList.add(userName + "@" + databaseName);
                        } else {
                        	usersTobeDeletedList.add(userName + "@" + databaseName);
                        }
					}
				}
			}
		} catch (SQLException e) {
        	if (_log.isErrorEnabled())
        	{
        		_log.error("Exception while getting database users associated with Login account.", e);
        	}
            throw new ConnectorException(e.getMessage(), e);
		} finally {
			closeStatement(stmtLoginUser);
			closeResult(result);
		}
	}

	/**
	 * The login is created before database users, and an exception from the first step stops the
	 * second; the returned status is only the database user step's result.
	 */
	private boolean handleAccountCreateRequest(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException,SQLException {
        boolean status =  false;

            status =  handleCreateLoginRequest(accountReq);
            status =  handleCreateDBusersRequest(accountReq);

            return status;
    }
    /**
     * Additions are applied before removals, both for the login named by the identity's user_name
     * part.
     */
    private void handleGroupAssignments(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException{

    	Map<String, String> delimitedMap = splitDelimitedString(accountReq.getNativeIdentity());
        String loginName = Util.otos(delimitedMap.get("user_name"));

        Map<String, Object> rolesMapByOperation = getRolesByOperation(accountReq);

        addRoles(loginName, rolesMapByOperation);
        removeRoles(loginName, rolesMapByOperation);
    }
    /**
     * getRolesByType always stores both keys with lists, so the null checks pass, and an empty
     * list simply does nothing.
     */
    private void addRoles(String loginName, Map<String, Object> rolesMapByOperation) throws ConnectorException {
        List<String> roleAddList = Util.otol(rolesMapByOperation.get("roleAddList"));
        if(!Util.isEmpty(roleAddList)) {
            Map<String,Object> rolesMap = getRolesByType(roleAddList);
            if(rolesMap.get("server_roles") != null)
            {
                addServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
            }

            if(rolesMap.get("database_roles") != null)
            {
                addDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")));
            }

        }
    }

    private void removeRoles(String loginName, Map<String, Object> rolesMapByOperation) throws ConnectorException {

        List<String> roleRemoveList= Util.otol(rolesMapByOperation.get("roleRemoveList"));
        if(!Util.isEmpty(roleRemoveList)) {
            Map<String,Object> rolesMap = getRolesByType(roleRemoveList);
            if(rolesMap.get("server_roles") != null)
            {
                removeServerRoles(loginName, Util.otol(rolesMap.get("server_roles")));
            }

            if(rolesMap.get("database_roles") != null)
            {
                removeDatabaseRoles(loginName, Util.otol(rolesMap.get("database_roles")));
            }
        }
    }
    private HashMap<String, Object> getRolesByType(List<String> roleList) throws ConnectorException {
    	
        if(_log.isDebugEnabled())
        {
	    	_log.debug("Enter in getRolesByType: "+roleList);
        }

        HashMap<String,Object> rolesMap  = new HashMap<String,Object>();
        List<String> serverList = new ArrayList<>();
        List<String> databaseList = new ArrayList<>();
        for( String role : roleList)
        {
            Map<String, String> delimitedMap = splitDelimitedString(role);
            String roleName = Util.otos(delimitedMap.get("user_name"));
            String database_name = Util.otos(delimitedMap.get("server_name"));
            // A role counts as a server role when its server part matches serverName
            // case-insensitively or is empty. For example, with serverName "srv1", "sysadmin@SRV1"
            // becomes server role "sysadmin", while "db_owner@Sales" stays whole in the database
            // list so its database part remains available.
            if(serverName.equalsIgnoreCase(database_name) || Util.isNullOrEmpty(database_name))
            {
                serverList.add(roleName);
            }else
            {
                databaseList.add(role);

            }

        }
        rolesMap.put("server_roles" , serverList);
        rolesMap.put("database_roles" , databaseList);
        return rolesMap;
    }

    private void addServerRoles(String login_name, List<String> server_role_list) throws ConnectorException
    {
        String addRoleQuery = null;
        addRoleQuery = "sp_addsrvrolemember ?,? ";

        // Each role is tried separately; a failure is logged and attached to that role's attribute
        // request, and the loop continues without throwing.
        for (String role_name: server_role_list) {
            try {
                if (_log.isDebugEnabled()) {
                    _log.debug("Query to add server role to login user is " + addRoleQuery);
                }
                executeRequest(addRoleQuery, login_name, role_name);
            } catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occurred while adding server role: "+role_name+ " Reason: "+e.getMessage());
                }
                String errorMessage = "Unable to provision server role- "+role_name+" Reason: "+e.getMessage();
                setAttributeLevelErrors(role_name+"@"+serverName, errorMessage);
            }
        }
    }

    /**
     * The first error creates a failed result for the request; later errors are appended to the
     * existing result without changing its status. When no request matches the key, the error is
     * only logged by the caller.
     */
    void setAttributeLevelErrors(String attrReqKey, String errorMessage){
        ProvisioningPlan.AttributeRequest req = _planReqValueMapping.get(attrReqKey);
        if(null != req){
            if(null == req.getResult()){
                ProvisioningResult presult = new ProvisioningResult();
                presult.setStatus("failed");
                presult.addError(errorMessage);
                req.setResult(presult);
            }else{
                req.getResult().addError(errorMessage);
            }
        }
    }

    /**
     * Binds the login to the first placeholder and the role to the second, and passes a "[ login -
     * role ]" label to processExecuteQueryStmt. The statement is closed in every case.
     */
    void executeRequest(String query, String loginName,String roleName) throws Exception
    {
    	PreparedStatement statement = null;
    	try {
    		statement = getStatement(_connection, query);

			statement.setString(1, loginName);
			statement.setString(2, roleName);

			StringBuilder arg = new StringBuilder("[ ");
			arg.append(loginName);
			arg.append(" - ").append(roleName);
			arg.append(" ]");

			processExecuteQueryStmt(statement, query, false, arg.toString());
		} catch (Exception e) {
			throw e;
		} finally {
            JDBCUtil.closeStatement(statement);
		}
    }

    private void removeServerRoles(String login_name, List<String> serverRoleList) throws ConnectorException
    {
        String removeRoleQuery = null;

        for(String role_name : serverRoleList)
        {
            try
            {
                // Uses named procedure parameters, while the add query relies on positional order
                // login then role; failures are reported under the same role@serverName key as
                // additions.
                removeRoleQuery = "sp_dropsrvrolemember @loginame = ?, @rolename =?";
                if (_log.isDebugEnabled()) {
                    _log.debug("Query to remove server role from login user is  " + removeRoleQuery);
                }
                executeRequest(removeRoleQuery, login_name, role_name);
            }catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occurred while removing server role: "+role_name+ " Reason: "+e.getMessage());
                }
                String errorMessage = "Unable to provision server role- "+role_name+" Reason: "+e.getMessage();
                setAttributeLevelErrors(role_name+"@"+serverName, errorMessage);
            }
        }

    }

}
