/*
 * Grants and removes a Sybase login's per-database memberships, which are aliases and database
 * groups. Each attribute request carries one value or a list of values. Each value is split into a
 * database name and an object name, and the value is refused when that database appears under more
 * than one entitlement. Otherwise the connection switches to that database and runs the Sybase
 * procedure sp_addalias, sp_dropalias or sp_adduser. Most per-value problems are recorded as a
 * failed ProvisioningResult on the request, but SQL errors and an already-existing database user
 * on add are thrown as ConnectorException.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningResult;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * Sybase-specific provisioning helpers built on JDBCConnector.
 */
public class SybaseDirectConnector extends JDBCConnector {

	private static Log log = LogFactory.getLog(SybaseDirectConnector.class);
	// kinds of entities queried on the server
	enum EntityType {
		UNKNOWN,
		LOGINUSER, 
		DBUSER,
		DBGROUP,
		ROLE,
		ALIASUSER,		
		SINGLELOGINUSER,
		SINGLEDATABASEUSER,
		SINGLEDBGROUP,
		SINGLEROLE,
		ALIAS, 
		UNIONLOGINUSER,
		UNIONALIAS
	}

	/**
	 * Static, so one value is shared by every instance; addAliasToUser acts on alias values only
	 * when it equals ALIASUSER.
	 */
	private static EntityType _type;

	/**
	 * Operation passed to modifyDBUser; only ADD is used in this class.
	 */
	enum DB_GROUP_OP 
	{
		UNKNOWN,
		ADD,
		SET,
		REMOVE; 
	}
	
	/**
	 * Tells getManagedSystemName what kind of entitlement string it is splitting; ALIAS and
	 * DATABASE_GROUP are used here.
	 */
	enum ObjectType
    {
       UNKNOWN,
       ACCOUNT,
       GROUP,
       DATABASE_GROUP,
       ALIAS
    };

	/*
	 * helper method to add or remove aliases for a login user
	 */
	
	private void addRemoveAliasesToUser(
			HashMap<AttributeRequest, Object> hMapAlias,
			Connection connection, String loginName, boolean oper,MultiMap multimap_attrReq)  throws ConnectorException {
		// Each key is one attribute request, and its value is either a single alias string or a
		// list of them; every value is handled on its own, but failures are recorded on the same
		// key.
		Iterator iter = hMapAlias.keySet().iterator();
		String dbAliasList = null;
		Object obj = null;
		AttributeRequest key = null;
		List dbAliasLists = null;
		StringBuffer errorBuffer =  new StringBuffer();
		while (iter.hasNext()) {
			key = (AttributeRequest) iter.next();
			 obj = hMapAlias.get(key);
			// Values that are neither a List nor a String are skipped without any error.
			if (obj instanceof List && obj != null) {

				dbAliasLists = (List) obj;
				Iterator listIter = dbAliasLists.iterator();
				while (listIter.hasNext()) {
					dbAliasList = (String) listIter.next();
					addAliasToUser(dbAliasList,loginName, connection, key, oper,multimap_attrReq,errorBuffer);
				}

			} else if (obj instanceof String) {
				dbAliasList = (String) obj;
				addAliasToUser(dbAliasList,loginName, connection, key, oper,multimap_attrReq,errorBuffer);
			}
			// A fresh buffer per request keeps one request's messages out of the next request's
			// result, while messages from several values of one request build up together.
			errorBuffer =  new StringBuffer();
		}
	}

	/*
	 * helper method to add or remove a single alias for a login user
	 */
	
	private void addAliasToUser(String aliasName, String loginName, Connection connection, AttributeRequest key, boolean oper,MultiMap multimap_attrReq,StringBuffer error) throws ConnectorException {
		boolean exist = false;
		StringBuffer databaseName = new StringBuffer();
		ProvisioningResult result = null;
		String alias = null;
		// Returns the alias part and writes the database part into databaseName; every later check
		// uses that database.
		alias = getManagedSystemName(aliasName,databaseName,ObjectType.ALIAS);
		if(_type.equals(EntityType.ALIASUSER))
		{
			if(oper)
			{
					// multimap_attrReq is keyed by database name, so more than one entitlement
					// under the same database makes the alias conflict with another entitlement
					// there.
					List entitlementList = (List)multimap_attrReq.get(databaseName.toString());
					if(Util.size(entitlementList)> 1)
					{						 
							error.append("The  alias ").append(aliasName).append(" can not be assigned to login user ").append(loginName).append("  because  alias and database_group are assigned on same database.The respective entitltments are ").append(entitlementList);	
							setErrorStatus(key,error);			
					}else
					{
							// An alias is added only when the login has no database user of its
							// own in that database and the alias target does exist there; for
							// example, for login bob and alias db1.sales, bob must be absent from
							// db1 and sales present.
							exist  = checkForExistence(EntityType.DBUSER,databaseName.toString(),loginName,connection);
							if(!exist)
							{																
									exist  = checkForExistence(EntityType.DBUSER,databaseName.toString(),alias,connection);
									if(exist)
									{
										addAliasQuery(loginName,databaseName.toString(),alias,connection);
									}else
									{
										error.append("Alias ").append(alias).append(" is not present in the ").append(databaseName.toString()).append(" database.");	
									}
							}
							else
							{
								error.append("Can not assign alias ").append(alias).append(" because databse user '").append(databaseName.toString()).append(".").append(loginName).append("' is already exist on server in the database '").append(databaseName.toString()).append("'");
							}
					}	

			}else 
			{
				// A false return means no matching alias row was found, which becomes an error on
				// the request.
				exist = removeAliasFromUser (loginName, databaseName.toString(), alias,connection);
				if(!exist ){
					error.append("The  alias ").append(alias).append(" For user ").append(loginName).append(" on ").append(databaseName).append(" database does not exist.");
					if(log.isErrorEnabled())
					log.error("Error at removeAliasFromUser:-"+error.toString());	
				}
			}
		}
		else
		{
			error.append("Alias ").append(aliasName).append(" is not in proper format.");
		}
		// Any collected text, including text from earlier values of the same request, marks the
		// whole request failed.
		if(error.length()>0)
		{			
			if(log.isErrorEnabled())
			log.error("Error at addRemoveAliasesToUser:-"+error);
			setErrorStatus(key,error);
		}
	}
	
	/**
	 * Looks the alias up with the ALIAS entity query bound to login and alias, then drops it only
	 * when a row comes back; returns whether it was found.
	 */
	private  boolean removeAliasFromUser(String loginName, String dbName, String alias,Connection connection) throws ConnectorException {

		PreparedStatement statement = null;
		ResultSet result = null;
		String query = null;
		boolean found = false;
		try {
			// Switching first makes both the lookup and sp_dropalias run inside dbName.
			useDatabase(dbName,connection); //use db
			query = getEntitySQL(EntityType.ALIAS);
			statement = getStatement(connection, query); 
			if (!Util.isEmpty(loginName)) {			
				statement.setString(1,loginName);
			}
			if (!Util.isEmpty(alias)) { 
				statement.setString(2,alias);
			}
			result = this.executeStatement(statement, true);
			if (result.next()) {
				found = true;
			} 			
			// The lookup statement is closed before the variable is reused for the drop, because
			// the finally block closes only whichever statement the variable holds last.
			JDBCUtil.closeStatement(statement);
			statement = null;
			if (found){
				query = "sp_dropalias ?";
				statement = getStatement(connection, query);
				if (!Util.isEmpty(alias)) {
					statement.setString(1, loginName);
				}
				executeStatement(statement, false);
			} else { 
				if(log.isErrorEnabled())
				log.error("Alias is not present at server.");		
			}	
		} catch (Exception e) {
			if(log.isErrorEnabled())
				log.error("Error at removeAliasFromUser:-"+alias);	
			// Every failure, SQL or otherwise, reaches callers as a ConnectorException.
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);		
		}
		return found;
	}
	
	/*
	 * helper method to add an alias for a login user in the given database
	 */
	private void addAliasQuery(String loginName, String databaseName, String dbAliasName, Connection connection) throws ConnectorException {
		CallableStatement cstmt = null;
		String sql = null;
		try {
			// The alias is created in the database selected here, so this must run before the call
			// is prepared.
			useDatabase(databaseName,connection); //use db
			StringBuilder query = new StringBuilder();
			query.append("sp_addalias ?, ?");
			sql = query.toString();
			if (log.isDebugEnabled()) {
				log.debug("createAlias query is " + sql);
			}
			cstmt = connection.prepareCall(sql);
			int count = 1;
			cstmt.setString(count, loginName);
			// When dbAliasName is null, only the login parameter is bound.
			if (null != dbAliasName) {
				count++;
				cstmt.setString(count, dbAliasName);
			}
			cstmt.executeUpdate();
		} catch (ConnectorException e) {
			throw new ConnectorException(e);
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(cstmt);
		}
	}
	
	/*
	 * helper method to add DB Group to login user and create db user on server
	 */
	private void addRemoveDBGroupAndCreateDBUser(Map<String, Object> loginUserMap,
			HashMap<AttributeRequest, Object> tempAddDBGroupMap,
			Connection connection, String loginName,boolean oper,MultiMap multimap_attrReq,boolean isAdd) throws ConnectorException,
			GeneralException {
		// Each key is a request whose value is either one entitlement string or a list of them; on
		// add, a missing database user is created in the group, and on modify the work is handed
		// to modifyLoginByAddRemoveDBUser.
		Iterator iter = tempAddDBGroupMap.keySet().iterator();
		
		String dbGroupName = null;
		boolean exist = false;
		List dbGroupList = null;
		Object obj = null;
		AttributeRequest key = null;
		StringBuffer dbName = new StringBuffer();
		String aliasName = null; 
		StringBuffer exceptionBuffer = new StringBuffer();
		StringBuffer errorBuffer = new StringBuffer();
		while (iter.hasNext()) {
			key = (AttributeRequest) iter.next();
		// getting value from hmap for single attribute or with multi value type
			obj = tempAddDBGroupMap.get(key);
			log.debug(" I ");
			if (obj instanceof List && obj != null) {
				dbGroupList = (List) obj;
				Iterator listIter = dbGroupList.iterator();
				// looping multivalue
				while (listIter.hasNext()) {

					dbGroupName = (String) listIter.next();
					int delmiterIndex = dbGroupName.indexOf(".");
					String groupName = null;
					// List values without a dot are skipped silently; single string values are not
					// checked for a dot.
					if(delmiterIndex != -1){
						// Only database_groups and aliases requests reset dbName; for any other
						// attribute, dbName keeps the previous value and groupName stays null.
						if(key.getName().equals("database_groups") || key.getName().equals("aliases")){
							dbName = new StringBuffer();
							groupName = getManagedSystemName(dbGroupName,dbName,ObjectType.DATABASE_GROUP);					
						}
						List entitlementList = (List)multimap_attrReq.get(dbName.toString());
						// A database already claimed by another entitlement records an error for
						// this value, and continue moves on to the next value.
						if(Util.size(entitlementList)> 1)
						{						
							setErrorStatement(key,dbName,groupName,entitlementList,null,errorBuffer,false);	
							continue;
						}
						// On add, an existing database user aborts the whole operation with an
						// exception instead of a per-request error.
						if(isAdd){ 						
							exist  = checkForExistence(EntityType.DBUSER,dbName.toString(),loginName,connection);						
							if(!exist)
							{								
								createDBUser(loginName,loginName,dbName.toString(),groupName,connection,true);
							}
							else
							{								
								String databaseName = dbName.toString();
								Message deleteErrorMsg = new Message(
										"sybase_error_message_for_create_login_user",
										new Object[] { databaseName ,loginName,databaseName,groupName });
								exceptionBuffer.append(new Message(
										deleteErrorMsg.getLocalizedMessage()));
								throw new ConnectorException(exceptionBuffer.toString());
							}
						}
						else{ 	
							// Modify leaves the choice between creating the database user and
							// adding the existing user to the group to the helper.
							modifyLoginByAddRemoveDBUser(key,dbName,loginName,entitlementList,aliasName,groupName,errorBuffer,connection);
						}
					}
				}

			} else if (obj instanceof String) {
				dbGroupName = (String) obj;
				String groupName = null;
				if(key.getName().equals("database_groups") || key.getName().equals("aliases")){
					dbName = new StringBuffer();
					groupName = getManagedSystemName(dbGroupName,dbName,ObjectType.DATABASE_GROUP);					
				}
				List entitlementList = (List)multimap_attrReq.get(dbName.toString());
				if(Util.size(entitlementList)> 1)
				{						
					setErrorStatement(key,dbName,groupName,entitlementList,null,errorBuffer,false);	
				}
				else if(isAdd){
					exist  = checkForExistence(EntityType.DBUSER,dbName.toString(),loginName,connection);
					if(exist)
					{
						String databaseName = dbName.toString();
						Message deleteErrorMsg = new Message(
								"sybase_error_message_for_create_login_user",
								new Object[] { databaseName ,loginName,databaseName,groupName });
						exceptionBuffer.append(new Message(
								deleteErrorMsg.getLocalizedMessage()));
						throw new ConnectorException(exceptionBuffer.toString());
					}
					else
					{
						createDBUser(loginName,loginName,dbName.toString(),groupName,connection,true);
					}
				}
				else{

					modifyLoginByAddRemoveDBUser(key,dbName,loginName,entitlementList,aliasName,groupName,errorBuffer,connection);
				}
			
			}
			// Reset per request so later requests do not inherit this request's error text.
			errorBuffer =  new StringBuffer();
		}

	}
	
	/*
	 * helper method to create the database user of a login or add it to a group
	 */
	
	public void modifyLoginByAddRemoveDBUser(AttributeRequest key,		
			 StringBuffer dbName,String loginName,List entitlementList,String alias,String groupName,StringBuffer errorBuffer,Connection connection)  throws ConnectorException,
				GeneralException {
		String aliasName = null;
		boolean exist = false;
		// An existing database user is only added to the group; otherwise an alias already held by
		// the login in that database blocks creation and is reported, and without one the user is
		// created directly in the group.
		exist = checkForExistence(EntityType.DBUSER,dbName.toString(),loginName,connection);				
		if(!exist)
		{
			// check for alias
			aliasName =  checkForAlias(dbName.toString(),loginName,connection);
			if(Util.isNotNullOrEmpty(aliasName)) {			
				setErrorStatement(key,dbName,groupName,entitlementList,aliasName,errorBuffer,true);
			}else{ 	
				createDBUser(loginName,loginName,dbName.toString(),groupName,connection,true);
			}	
		}
		else {
			modifyDBUser(groupName, loginName, dbName.toString(), connection, DB_GROUP_OP.ADD);
		}
	}
	
	/*
	 * helper method to set Error statement for create user
	 */
	public void setErrorStatement(AttributeRequest key,StringBuffer dbName,String groupName,List entitlementList,String alias,StringBuffer errorBuffer,boolean isAlias){		
		// A new buffer means the stored message holds only this conflict, and the caller's buffer
		// is left unchanged.
		errorBuffer = new StringBuffer();
		// isAlias selects the alias-conflict message; otherwise the message lists every
		// entitlement that shares the database.
		if(isAlias){
			Message deleteErrorMsg = new Message(
					"sybase_error_message_for_alias_in_create_login_user",
					new Object[] { dbName.toString(),groupName,alias,dbName.toString() });
			errorBuffer.append(new Message(
					deleteErrorMsg.getLocalizedMessage()));
			setErrorStatus(key,errorBuffer);							
		}else{
			Message deleteErrorMsg = new Message(
					"sybase_error_message_for_database_group_in_create_login_user_list",
					new Object[] {dbName.toString(),groupName,entitlementList });
			errorBuffer.append(new Message(
					deleteErrorMsg.getLocalizedMessage()));
			setErrorStatus(key,errorBuffer);			
		}		
	}
	
	/*
	 * helper method to set Result Error Status
	 */
	private void setErrorStatus(AttributeRequest key, StringBuffer error){
		if(log.isErrorEnabled())
			log.error("Error at setErrorStatus:-"+error);
		// The result carries the status "failed" and the buffer's text as its error, and it is
		// attached directly to the request.
		ProvisioningResult presult = new ProvisioningResult();
		presult.setStatus("failed");
		presult.addError(error.toString());
		key.setResult(presult);
	}
	
	
	/*
	 * helper method to create user on server
	 */
	
	public void createDBUser(String userName,String nativeIdentity, String dbName,String groupName,Connection connection,boolean isGroupAssigned)throws ConnectorException {
		CallableStatement cstmt = null;
		String sql = null;
		try {
			// use Database
			useDatabase(dbName,connection); //use db
			// sp_adduser runs in the database selected just above.
			StringBuilder query = new StringBuilder();
			query.append("sp_adduser ?, ?, ? ").toString();

			sql = query.toString();
			if (log.isDebugEnabled()) {
				log.debug("createDBUser query is  " + sql);
			}
			cstmt = connection.prepareCall(sql);
			// Parameters bind in order and skip null values, so with a null userName and group
			// "g", the group binds at position 2.
			int count = 1;
			cstmt.setString(count, nativeIdentity);	
			if (null != userName) {
				count++;
				cstmt.setString(count, userName);
			}	
			if (null != groupName) {
				count++;
				cstmt.setString(count, groupName);
			}					
			// Errors that are not SQL or connector exceptions are not caught here and propagate
			// unchanged.
			cstmt.execute();
		}  catch (SQLException e){
			throw new ConnectorException(e);
		}catch  (ConnectorException e) {
			throw e;
		}
	}

}
