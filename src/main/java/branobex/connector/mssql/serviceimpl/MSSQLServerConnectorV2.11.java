/*
 * Provisions SQL Server logins, per-database users and database role memberships through the
 * shared _connection. Role changes start in getRolesByOperation, which splits "roles" requests
 * into add and remove lists and remembers each value's originating request in
 * _planReqValueMapping. addDatabaseRoles and removeDatabaseRoles then split each value with
 * splitDelimitedString, switch to its database, resolve the login's database user by SID and call
 * sp_addrolemember or sp_droprolemember, recording each failure per role instead of aborting.
 * Logins and database users are created from generated DDL run by executeDDLQuery, and
 * _connection, serverName, _appendHostName and _priviledgedDBList must be set before any of these
 * run.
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
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.tools.Message;

/**
 * Provision the identity at database server level and database level
 */
@SuppressWarnings("unchecked")
public class MSSQLServerConnectorV2 extends JDBCConnector {
    
	/**
	 * logger
	 */
	private static final Log _log;
	/**
	 * List of priviledged databases that needs to be accessed
	 */
	private HashSet<String> _priviledgedDBList;
	
	/**
	 * server name defined for the connector
	 */
	private String serverName;
	
	/**
	 * append hostname as domain
	 */
	private Boolean _appendHostName;
	
	/**
	 * Database connection
	 */
	private Connection _connection;
	
	/**
	 * Attribute request of the plan for each requested role value
	 */
	HashMap<String, ProvisioningPlan.AttributeRequest> _planReqValueMapping;
	
	/**
	 * add database roles on login
	 */
	private void addDatabaseRoles(String login_name,List<String> database_role_list) throws ConnectorException{
		// One statement variable serves every loop pass; the finally block closes it after each
		// role, so each pass prepares a fresh one.
		PreparedStatement statement = null;
		// Both placeholders are positional: the first takes the role name and the second the
		// member, which is the database user rather than the login.
		String addRoleQuery = "sp_addrolemember ? ,?";
		if(_log.isDebugEnabled())
			_log.debug("Query to add database role to login user is "+addRoleQuery);
		for(String role_name:database_role_list){
			Map delimitedMap = splitDelimitedString(role_name);
			
			String dbroleName = Util.otos(delimitedMap.get("user_name"));
			String database_name = Util.otos(delimitedMap.get("server_name"));
			// A role whose database part is null, empty or not included is skipped without
			// recording any error.
			if(Util.isNotNullOrEmpty(database_name) && isIncludedDatabase(database_name))
			{
				StringBuilder arg = new StringBuilder("");
				try{
					arg.append("[ ");
					// The database is switched before preparing because sp_addrolemember acts on
					// roles of the current database.
					useDatabase(database_name, _connection);
					statement = getStatement(_connection, addRoleQuery);	
					//Adding database role to the login user
					statement.setString(1, dbroleName);
					arg.append(dbroleName);
					arg.append(" - ");
					// The database user can differ from the login name, so it is looked up by the
					// login's SID instead of assumed.
					String db_user = getDBUserName(login_name, database_name);
					if(Util.isNotNullOrEmpty(db_user))
					{	
						statement.setString(2,  db_user);
						arg.append(db_user);
					}
					else
					{	
						
						// With no mapped user, one is created first from "login@database", giving
						// a user named like the login; processCreateDBUserRequest then checks the
						// database against _priviledgedDBList itself and throws on failure, which
						// lands in the catch below.
						List<String> dbUserList = new ArrayList<String>();
						dbUserList.add(login_name+"@"+database_name);
						processCreateDBUserRequest(login_name,dbUserList);	
						statement.setString(2,  login_name);
						arg.append(login_name);
					}	
					arg.append(" ]");
					processExecuteQueryStmt(statement, addRoleQuery,false, arg.toString());
				}
				catch(Exception e){
					// Failures are stored per role value through setAttributeLevelErrors and the
					// loop goes on, so one bad role does not block the others.
					if(_log.isErrorEnabled())
						_log.error("Exception occurred while assigning database role: "+role_name+" Reason: "+e.getMessage());
					String errorMessage = "Unable to provision database role- "+role_name+ " Reason: "+e.getMessage();
					setAttributeLevelErrors(role_name,errorMessage);
				}
				finally{
					JDBCUtil.closeStatement(statement);
				}
			}
		}
	}
	
	/**
	 * remove database roles on login
	 */
	private void removeDatabaseRoles(String login_name,List<String> database_role_list) throws ConnectorException{
		
			String dropRoleQuery = null;
			PreparedStatement statement = null;
			
				// Named parameters are used here, but binding is still by position: 1 is the role,
				// 2 the member.
				dropRoleQuery = "sp_droprolemember  @rolename =?, @membername =? ";
				if(_log.isDebugEnabled())
					_log.debug("Query to remove database role from login user is: "+dropRoleQuery);
				for(String role_name:database_role_list){
					Map delimitedMap = splitDelimitedString(role_name);
					
					String dbroleName = Util.otos(delimitedMap.get("user_name"));
					String databaseName = Util.otos(delimitedMap.get("server_name"));
					// Only a null database part skips the role here; whether the database is
					// included is still checked.
					if(databaseName!=null && isIncludedDatabase(databaseName)){
						try{
							useDatabase(databaseName, _connection);
							statement = getStatement(_connection, dropRoleQuery);
							//Dropping the database role from login user 
							statement.setString(1, dbroleName);
							String arg = "[ "+dbroleName+ " - ";
							String dbUser = getDBUserName(login_name, databaseName);
							// Removal never creates a user; a login with no user in that database
							// becomes an attribute-level error for this role through the catch.
							if(!Util.isNotNullOrEmpty(dbUser))
								throw new ConnectorException("Database user does not exists for role provisioning.");
							statement.setString(2,  dbUser);
							arg = arg + dbUser+" ]";
							processExecuteQueryStmt(statement, dropRoleQuery,false, arg);
						}
						catch(Exception e){
							if(_log.isErrorEnabled())
								_log.error("Exception occurred while removing database role: "+role_name+" Reason: "+e.getMessage());
							String errorMessage = "Unable to provision remove database role- "+role_name+ " Reason: "+e.getMessage();
							setAttributeLevelErrors(role_name,errorMessage);
						}
						finally{
							JDBCUtil.closeStatement(statement);
						}
					}
				}
	}
	
	/**
	 * Returns the name from the first matching row, or null when the login has no user in that
	 * database; any failure is logged and rethrown as ConnectorException.
	 */
	private String getDBUserName(String login_name, String database_name) throws ConnectorException{
		
		String dbuserName = null;
		ResultSet dbUserResult = null;
		PreparedStatement statement = null;
		String sql = queryForDBUserCheck(database_name);
		try{
			statement = getStatement(_connection, sql);
			statement.setString(1,  login_name);
			StringBuilder arg = new StringBuilder("[ ").append(login_name).append(" ]");
			dbUserResult = processExecuteQueryStmt(statement, sql,false,arg.toString());
			if(dbUserResult.next()){
				dbuserName=dbUserResult.getString("name");
			}
		}
		catch(Exception e){
			if(_log.isErrorEnabled())
				_log.error("Exception occurred while getting database user: "+e.getMessage());
			throw new ConnectorException(e);
		}finally{
			JDBCUtil.closeStatement(statement);
		}	
		return dbuserName;
	}
	
	/**
	 * The database name cannot be a bound parameter, so it is quoted into a three-part name, while
	 * the login name stays the single "?" parameter. For database HR the text reads "SELECT NAME
	 * FROM <quoted HR>.sys.database_principals DP WHERE DP.SID =(SELECT SID  FROM
	 * [master].sys.server_principals SP WHERE SP.NAME = ? ) ".
	 */
	private String queryForDBUserCheck(String database_name){
		
		StringBuilder dbUserSql = new StringBuilder();
			dbUserSql.append("SELECT NAME FROM ");
			dbUserSql.append(Util.quoteNameSQLObject(database_name));
			dbUserSql.append(".sys.database_principals DP ");
			dbUserSql.append("WHERE DP.SID =(SELECT SID  FROM [").append("master").
			append("].sys.server_principals SP WHERE SP.NAME = ? ) ");
				
		return dbUserSql.toString();
	}
	
	/**
	 * compute all all the database roles needs to be added and removed from login user 
	 * @param accountRequests
	 * @return
	 * @throws ConnectorException
	 */
	private Map<String,Object> getRolesByOperation(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		
		// When the request has no attribute requests the map comes back with no keys at all, so
		// callers must allow roleAddList and roleRemoveList to be absent.
		Map<String,Object> rolesMapByOperation = new HashMap<String, Object>();
		List<ProvisioningPlan.AttributeRequest> attributeRequests = accountRequests.getAttributeRequests();
		if(null!=attributeRequests)
		{	
			List<String> roleAddList = new ArrayList<String>();
			List<String> roleRemoveList = new ArrayList<String>();
			for (ProvisioningPlan.AttributeRequest attributeRequest : attributeRequests) 
			{
				// Only attributes named "roles", in any case, are collected; all other attributes
				// are ignored.
				if(attributeRequest.getName().equalsIgnoreCase("roles"))
				{
					Object val = attributeRequest.getValue();
					ProvisioningPlan.Operation op = attributeRequest.getOp();
					// A request with a null operation is skipped, Set is ignored, and any other
					// operation besides Add and Remove throws.
					if (op != null) 
					{
						switch (op) 
						{							
							case Add:
								List<String> tempList = Util.otol(val);
								if(!Util.isEmpty(tempList))
								{
									for (String role : tempList) 
									{
										// When the same role value appears in several requests,
										// the last one processed owns the mapping.
										_planReqValueMapping.put(role, attributeRequest);
										}
									roleAddList.addAll(tempList);
								}
								break;
							case Remove:
								tempList = Util.otol(val);
								if(!Util.isEmpty(tempList))
								{
									for (String role : tempList) 
									{
										_planReqValueMapping.put(role, attributeRequest);
									}
									roleRemoveList.addAll(tempList);
								}
								break;
							case Set:
								break;
							default:
								throw new ConnectorException("Unknown operation.");
						}
					} 
				}
				else
					continue;
			}				
			rolesMapByOperation.put("roleAddList", roleAddList);
			rolesMapByOperation.put("roleRemoveList", roleRemoveList);			
		}
		else
			return rolesMapByOperation;			
		return rolesMapByOperation;
	}
	
	//Methods related to create login request
	/**
	 * process create login.
	 */
	private boolean handleCreateLoginRequest(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		// Any failure surfaces as an exception from either step, so a normal return means the
		// login statement ran.
		String createLoginSql = getCreateLoginQuery(accountRequests);
		boolean executeDDLQuery = executeDDLQuery(createLoginSql);
		return executeDDLQuery;
	}
	
	/**
	 * returns the query to create new login.
	 */
	private String getCreateLoginQuery(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		
		String password = null;
		String type_desc = null;
		String identity = accountRequests.getNativeIdentity();
		Map delimitedMap =null;
		try{
			// A split failure is replaced by a login-specific localized message that carries the
			// identity.
			delimitedMap = splitDelimitedString(identity);
		}
		catch(ConnectorException e){
			throw new ConnectorException(new Message("con_MSSQL_create_login_without_delimiter",identity).getLocalizedMessage());
		}
		String username = (String) delimitedMap.get("user_name");
		String database_name = (String) delimitedMap.get("server_name");
		ProvisioningPlan.AttributeRequest type_desc_attr = accountRequests.getAttributeRequest("type_desc");
		if(null!=type_desc_attr)
			type_desc = Util.otos(type_desc_attr.getValue());
		else
			throw new ConnectorException(new Message("con_MSSQL_create_user_without_type").getLocalizedMessage());
		//Get Query string for creating DB login
		String createLoginSql =null;
		StringBuilder sqlBuilder = new StringBuilder();
		// The server part must match serverName, ignoring case, only when _appendHostName is on;
		// with it off the server part is never checked.
		if(!serverName.equalsIgnoreCase(database_name) && _appendHostName)
			throw new ConnectorException(new Message("con_MSSQL_create_user_with_invalid_server").getLocalizedMessage());
		
		if(Util.isNotNullOrEmpty(type_desc) && type_desc.equalsIgnoreCase("WINDOWS_LOGIN"))
		{
			sqlBuilder.append("create login ");
			if(null!=username)
				sqlBuilder.append(Util.quoteNameSQLObject(username));
			sqlBuilder.append(" from windows");
			createLoginSql = sqlBuilder.toString();
			// Windows logins carry no secret, so the masked text equals the executed text.
			setMaskedSQL(createLoginSql.toString());
		}
		else if(Util.isNotNullOrEmpty(type_desc) && type_desc.equalsIgnoreCase("SQL_LOGIN"))
		{
			ProvisioningPlan.AttributeRequest password_attr = accountRequests.getAttributeRequest("password");
			if(null!=password_attr)
				password = Util.otos(password_attr.getValue());
			// SQL logins need both a non-empty name and a non-empty password attribute, or a
			// localized error is thrown.
			if(Util.isNotNullOrEmpty(username) && Util.isNotNullOrEmpty(password)){
				sqlBuilder.append("create login ");
				if(null!=username)
					sqlBuilder.append(Util.quoteNameSQLObject(username));
				sqlBuilder.append(" with password='");
				// The masked copy is taken before the password is appended, so it shares the
				// prefix and gets asterisks where the real statement gets the quoted password.
				StringBuilder maskQuery = new StringBuilder(sqlBuilder.toString());
				sqlBuilder.append(Util.quoteSQLPassword(password));
				maskQuery.append(Util.quoteSQLPassword("********"));
				sqlBuilder.append("'");
				maskQuery.append("'");
				createLoginSql = sqlBuilder.toString();
				setMaskedSQL(maskQuery.toString());
			}
			else
				throw new ConnectorException(new Message("con_MSSQL_create_user_with_empty_name").getLocalizedMessage());
		}
		else
			throw new ConnectorException(new Message("con_MSSQL_create_user_with_invalid_type").getLocalizedMessage());
		return createLoginSql;
	}
	
	/**
	 * put the DDL query into execution.
	 */
	private boolean executeDDLQuery(String ddlSql) throws ConnectorException{
		PreparedStatement statement = null;
		// Status only turns false just before throwing, so the method returns true whenever it
		// returns normally.
		boolean status = true;
	
			try {
			    	// An empty statement throws ConnectorException, which the SQLException catch
			    	// does not intercept, so it propagates unwrapped.
			    	if(Util.isNotNullOrEmpty(ddlSql)){
					statement = getStatement(_connection, ddlSql);
					processExecuteQueryStmt(statement, ddlSql,false,"[NO ARGUMENT]");
			    	}
			    	else
			    		throw new ConnectorException("Sql query is null.");
			}catch (SQLException e) {
				if(_log.isErrorEnabled()){
				    _log.error("Exception while executing DDL sql ",e);
				}
				status = false;
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(statement);
		    }
		return status;
	}
	
	//Methods related to database creation request
	/**
	 * handle create user
	 */
	private boolean handleCreateDBusersRequest(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException, SQLException{
		
		// Each DBUser value is parsed later as user@database, while the login comes from the user
		// part of the account's native identity.
		List<String> dbUsersList = getDBUsersList(accountRequests);
		String data = accountRequests.getNativeIdentity();
		Map loginUserAttrMap = splitDelimitedString(data);
		String loginName = Util.otos(loginUserAttrMap.get("user_name"));
		boolean processCreateDBUserRequest = processCreateDBUserRequest(loginName,dbUsersList);
		return processCreateDBUserRequest;
	}
	
	/**
	 * process db user create request
	 */
	private boolean processCreateDBUserRequest(String login_name,List<String> dbUsersList) throws ConnectorException, SQLException{
		
		boolean status = true;
		PreparedStatement statement = null;
			// The first failing entry throws out of the loop, so users for later entries are not
			// created; earlier ones stay created.
			for (String dbUser : dbUsersList) {
				try{
					Map dbUserAttrMap = splitDelimitedString(dbUser); 
					String dbuserName = Util.otos(dbUserAttrMap.get("user_name"));
					String databaseName = Util.otos(dbUserAttrMap.get("server_name"));
					// The database must be in _priviledgedDBList, matched exactly as a set member.
					if(databaseName==null || !_priviledgedDBList.contains(databaseName))
						throw new ConnectorException("Provide valid database name.");
					String createDBUserSql = getCreateDBUserQuery(dbuserName,login_name);
					// CREATE USER acts on the current database, so the switch must happen before
					// running the DDL.
					useDatabase(databaseName, _connection);
					executeDDLQuery(createDBUserSql);
				}
					catch(Exception e ){
					 throw new ConnectorException(new Message("con_MSSQL_create_dbuser_failure",dbUser,e).getLocalizedMessage());
				}
				finally{
					JDBCUtil.closeStatement(statement);
			    }
			}
	 
		return status;
	}
	
	private String getCreateDBUserQuery(String dbuser,String serverLogin) throws ConnectorException{
		
		// For user u and login l this yields "CREATE USER <quoted u> FOR LOGIN <quoted l>"; with
		// no secret the masked text is the full statement.
		StringBuffer dbUserCreationQuery = new StringBuffer();;
			dbUserCreationQuery.append("CREATE USER ");
			dbUserCreationQuery.append(Util.quoteNameSQLObject(dbuser));
			dbUserCreationQuery.append(" FOR LOGIN ");
			dbUserCreationQuery.append(Util.quoteNameSQLObject(serverLogin));
			setMaskedSQL(dbUserCreationQuery.toString());
		return dbUserCreationQuery.toString();
	}
	
	private List<String> getDBUsersList(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException{
		
		// The list is empty, never null, when the request has no DBUser attribute.
		List<String> addroleList = new ArrayList<String>();
		ProvisioningPlan.AttributeRequest db_users_attr = 
				accountRequests.getAttributeRequest("DBUser");
		if(null!=db_users_attr)
			addroleList= (List<String>)Util.otol(db_users_attr.getValue());
		
		return addroleList;
	}
	
	
	//Generic utility function to string delimited string into map
	public Map<String,String> splitDelimitedString(String delimitedString) throws ConnectorException{
		Map delimitedMap = new HashMap<String,String>();
		// With _appendHostName on, every value must contain "@" or a localized error is thrown.
		if(_appendHostName)
		{
			if(!Util.isNothing(delimitedString) && delimitedString.contains("@"))
			{
				delimitedMap = getDelimitedmap(delimitedString);
			}
			else
				throw new ConnectorException(new Message("con_MSSQL_create_user_without_delimiter",delimitedString).getLocalizedMessage());
		}
		else
		{
			if(!Util.isNothing(delimitedString) && delimitedString.contains("@"))
				delimitedMap= getDelimitedmap(delimitedString);
			else{
				// Without "@" the whole string becomes user_name and server_name is absent, so
				// "jdoe" yields {user_name=jdoe} and callers get null for the database.
				delimitedMap.put("user_name", delimitedString);
			}
		}
		return delimitedMap;
	}

		
   
}
