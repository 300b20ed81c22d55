package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.tools.Message;

public class OracleDBConnector extends JDBCConnector {

	private static Log log;

	public String EXTERNAL_NAME;

	// when set, function entry/exit and exceptions are written to the log
	private boolean bLogEnabled;

	private ExceptionOperationTypes _currOpType;

	//constant for oracle exception handling
	private String suppressPermissionError;
	private String ORA_TABLE_NOTEXIST;
	private String ENFORCE_REQUIRED_PERMISSION;

	public void createUser(Connection conn, Map<String, Object> map, List<String> groupRoleSysPriv, List<String> systemPrivs) throws ConnectorException{

		Connection connection = conn;
		Map<String, Object> fields = map;
		if(bLogEnabled) {
			enterFunction("createUsser");
		}
		String userName = null;
		String password  = null;
		PreparedStatement ps = null;
		boolean external=false;
		boolean global=false;
		boolean authPass=false;
		String globaluesrName=null;
		String default_tableSpace=null;
		String temp_tableSpace=null;
		String profile= null;
		boolean password_expire=false;
		String quota_sizeDefTableSpace=null;
		String quota_sizeTempTableSpace= null;
		String authType=null;
		boolean userCreated=false;

		String sql = null;
		String external_name=null;
		String maskedPasswordString=null;
		try{

			String tempValue;

			tempValue = (String)fields.get("userName");
			if(!Util.isNullOrEmpty(tempValue)) {
				userName = tempValue;
			}

			tempValue = (String)fields.get("password");
			if(!Util.isNullOrEmpty(tempValue)) {
				password = tempValue;
			}

			if(null !=fields.get("external")) {
				external=(Boolean) fields.get("external");
			}
			if(null!=fields.get("global")) {
				global=(Boolean)fields.get("global");
			}

			tempValue = (String) fields.get("globaluesrName");
			if(!Util.isNullOrEmpty(tempValue)) {
				globaluesrName = tempValue;
			}

			tempValue = (String) fields.get("default_tableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				default_tableSpace = tempValue;
				checkForTableSpace(default_tableSpace, connection);
				default_tableSpace = "\"" + default_tableSpace + "\"";
			}

			tempValue = (String) fields.get("temp_tableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				temp_tableSpace = tempValue;
				checkForTableSpace(temp_tableSpace, connection);
				temp_tableSpace = "\"" + temp_tableSpace + "\"";
			}

			tempValue = (String) fields.get("profile");
			if(!Util.isNullOrEmpty(tempValue)) {
				profile = tempValue;
				checkForProfileExist(profile, connection);
				profile = "\"" + profile + "\"";
			}

			tempValue = (String) fields.get("quota_sizeDefTableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				quota_sizeDefTableSpace = tempValue;
				checkQuotaSpaceValue(quota_sizeDefTableSpace);
			}

			tempValue = (String) fields.get("quota_sizeTempTableSpace");
			if(!Util.isNullOrEmpty(tempValue)) {
				quota_sizeTempTableSpace = tempValue;
			}

			if(null !=fields.get("password_expire")) {
				password_expire=(Boolean) fields.get("password_expire");
			}

			if(null != fields.get("authPass")) {
				authPass=(Boolean)fields.get("authPass");
			}

			if(null != fields.get("authType")) {
				authType=(String)fields.get("authType");
			}

			tempValue = (String) fields.get(EXTERNAL_NAME);
			if(!Util.isNullOrEmpty(tempValue)) {
				external_name = tempValue;
			}

			boolean outputFlag= false;
			StringBuffer createUserQuery= new StringBuffer();

			if(authType.equalsIgnoreCase("PASSWORD") || authType.equalsIgnoreCase("GLOBAL") || authType.equalsIgnoreCase("EXTERNAL"))
			{
				if(userName != null)
				{
					if(userName.contains("\""))
					{
						throw new InvalidRequestException(new Message(Message.Type.Info, "con_oracle_exception_invaliduser_error",
								new Object[0]));
					}
					
					createUserQuery.append("CREATE USER " +  "\"" + userName + "\"" + "");
					if(external){
						createUserQuery =createUserQuery.append(" IDENTIFIED EXTERNALLY ");
						if(!Util.isNullOrEmpty(external_name))
						{
							createUserQuery=createUserQuery.append("AS '"+JDBCUtil.escapeSpecialCharacter(external_name, JDBCUtil.ConnectorType.OracleApplications)+"'");
						}
					}

					if(global){
						createUserQuery =createUserQuery.append(" IDENTIFIED GLOBALLY ");
						if(null != globaluesrName){
							createUserQuery.append("AS '"+JDBCUtil.escapeSpecialCharacter(globaluesrName, JDBCUtil.ConnectorType.OracleApplications)+"'");
						}
					}

					if(authPass && Util.isNotNullOrEmpty(password)){
						if(password.contains("\""))
						{
							throw new InvalidRequestException(new Message(Message.Type.Info, "con_oracle_exception_invalidpassword_error",
									new Object[0]));
						}
						createUserQuery.append(" IDENTIFIED BY \"" + password + "\"");
					}

					if(null != default_tableSpace)
					{
						createUserQuery.append(" DEFAULT TABLESPACE  "+default_tableSpace+" ");
					}

					if(null != quota_sizeDefTableSpace && null != default_tableSpace)
					{
						createUserQuery.append(" QUOTA  "+quota_sizeDefTableSpace+" ON  "+default_tableSpace +" ");
					}

					if(null != temp_tableSpace)
					{
						createUserQuery.append(" TEMPORARY TABLESPACE "+temp_tableSpace+" ");
					}

					if(null != profile)
					{
						createUserQuery.append(" PROFILE "+profile+" ");
					}

					if(password_expire)
					{
						createUserQuery.append(" PASSWORD EXPIRE ");
					}

					sql=createUserQuery.toString();
					// Masking of password in logs enclosure written for Password is not null
					if(null != password){
						maskedPasswordString=sql.replace(password, "********");
						setMaskedSQL(maskedPasswordString);
						if(bLogEnabled || log.isDebugEnabled()){log.debug("The query is  " +  maskedPasswordString);}
					}
					else{
						setMaskedSQL(sql);
						if(log.isDebugEnabled()){log.debug("Procedure is " +  sql);}
					}
					connection.setAutoCommit(true);

					ps = getStatement(connection, sql);

					executeStatement(ps, outputFlag);
					userCreated=true;    
					closeStatement(ps);
				}

				processEntitlementCreateUser(connection, systemPrivs, groupRoleSysPriv, userName) ;

			}
			else
			{
				throw new ConnectorException("Wrong Authentication Type provided for creation of the account");
			}
		}

		catch(ConnectorException e)
		{
			if(bLogEnabled){
				writeExceptionInLog(e);
			}

			if(userCreated)
			{
				throw new InsufficientPermissionException((new Message("con_create_oracle_invalidconfig_exception_role_assignment_error",new Object[] {_currOpType}).toString()) , "con_create_oracle_invalidconfig_exception_role_assignment_error_suggestion",e);
			}
			else
			{
				log.error("Query for create user :  "+maskedPasswordString,e);
				throw e;
			} 
		}
		catch (Exception e) {
			log.error("Query for create user :  "+maskedPasswordString,e); 
			if(bLogEnabled){
				writeExceptionInLog(e);
			}
			throw new ConnectorException(e);	  	            

		}
		finally{

			closeStatement(ps);

		}
		if(bLogEnabled){
			exitFunction("createUser");
		}
	}

	public void processEntitlementCreateUser(Connection connection, List<String> systemPrivs, List<String> groupRoleSysPriv,
			String userName) throws ConnectorException{

		Connection connection1 = connection;
		List<String> systemPrivsList = systemPrivs;
		List<String> roleList = groupRoleSysPriv;
		String userName1 = userName;
		if(bLogEnabled)
		{
			enterFunction("processEntitlementCreateUser");
		}
		
		String entitlementsToAdd = null;
		String adminPrevilegesToAdd = null;
		String entitlementsToAddWithAdminOption = null;
		String sysprivToadd = null;        
		String rolesToAdd = null;
		try
		{
			if(!Util.isEmpty(systemPrivsList)){
				if(checkForSysPrivExist(connection1,systemPrivsList,null)){
					
				//Take SYSDBA and SYSOPER out of the list; they are granted separately without admin option
					adminPrevilegesToAdd = addAdminPrivsNoAdminOptin(systemPrivsList);
					
				entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection1, systemPrivsList, userName);
				sysprivToadd = addSysPrivsNoAdminOptin(connection1, systemPrivsList, userName);
				if (null == entitlementsToAdd && null != sysprivToadd) {
					entitlementsToAdd = sysprivToadd;
				}
				if(null !=entitlementsToAdd && !(entitlementsToAdd.indexOf("CREATE SESSION") != -1)){
					entitlementsToAdd="CREATE SESSION"+","+entitlementsToAdd;
				}
				else if(null ==entitlementsToAdd){
					entitlementsToAdd="CREATE SESSION";
				}
				}
			}

			if(null != roleList && checkForRoleExist(connection1,roleList,null)){
				rolesToAdd = addRoles(connection1, roleList, userName1);
				if(null != rolesToAdd){
					if(null != entitlementsToAdd){
						entitlementsToAdd = entitlementsToAdd + "," + rolesToAdd;
					} else {
						entitlementsToAdd = rolesToAdd;
					}
				}
			}

			if(null != entitlementsToAdd){	                        
				addEntitlementsWithoutAdminOption(connection1, entitlementsToAdd, userName1);
			}

			if(null != entitlementsToAddWithAdminOption){
				addEntitlementsWithAdminOption(connection1, entitlementsToAddWithAdminOption, userName1);
			}
			
			if(null != adminPrevilegesToAdd){
				addEntitlementsWithoutAdminOption(connection1, adminPrevilegesToAdd, userName1);	
			}
		}


		catch(Exception e){
			if(bLogEnabled){writeExceptionInLog(e);}	          
			throw new ConnectorException(e);	        		
		}
	}



	/*
	 *  removes SYSDBA and SYSOPER from the list and returns them comma separated
	 */
	private String addAdminPrivsNoAdminOptin(List<String> systemPrivs) {
			
			List<String> systemPrivsList = systemPrivs;
			String systemPrivileges=null;
			String adminPrivEntilementToReturn = null;
			List<String> tempList= new ArrayList<String>();
			tempList.addAll(systemPrivsList);
			Iterator<String> iter = systemPrivsList.iterator();
			for(int iSysPriv=0; iter.hasNext() && iSysPriv <systemPrivsList.size();iSysPriv++)
			{
				systemPrivileges = systemPrivsList.get(iSysPriv);
				if(systemPrivileges.equalsIgnoreCase("SYSDBA") || systemPrivileges.equalsIgnoreCase("SYSOPER") ){
					tempList.remove(systemPrivileges);
					if(null == adminPrivEntilementToReturn){
						adminPrivEntilementToReturn = systemPrivileges;
					}
					else{
						adminPrivEntilementToReturn = adminPrivEntilementToReturn +","+systemPrivileges;
					}
				}
			}
			systemPrivsList.clear();
			systemPrivsList.addAll(tempList);
			return adminPrivEntilementToReturn;

	}

	/**
	 * Check if quota space given is ok 
	 * @param quota space
	 * @return boolean
	 * @throws ConnectorException
	 */
	private boolean checkQuotaSpaceValue(String quota) throws ConnectorException {


		if(bLogEnabled){enterFunction("checkQuotaSpaceValue");}
		String regex = "[0-9]*[a-z,A-Z]*";
		boolean matches=false;
		if("UNLIMITED".equalsIgnoreCase(quota)){
			matches=true;
		}
		else{
			matches = quota.matches(regex);
			if(!matches){
				if(bLogEnabled){log.debug(new Message(Message.Type.Info, "con_create_oracle_wrong_quota_space_provided_error", new Object[0]));} 
				throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_quota_space_provided_error", new Object[0]));
			}
			if(bLogEnabled){exitFunction("checkQuotaSpaceValue");}
		}
		return matches;

	}

	/**
	 * Check if profile exists 
	 * @param profileName
	 * @param connection
	 * @return boolean
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 */
	private boolean checkForProfileExist(String profileName, Connection connection) throws ConnectorException,
	ObjectNotFoundException {
		if(bLogEnabled){enterFunction("checkForProfileExist");}
		if(null != profileName && profileName.contains("\"")){
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_profile_provided_error", new Object[0]));
		}
		String profile = profileName;
		Connection conn = connection;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer("");
		ResultSet resultSet = null;
		boolean isExists = false;

		sql.append("SELECT DISTINCT PROFILE FROM DBA_PROFILES WHERE PROFILE = ?");

		try {
			
			ps = getStatement(conn,sql.toString());
			ps.setString(1, profile);
			resultSet = executeStatement(ps,false);
			if(resultSet.next()) isExists = true;
		}
		catch(Exception e){
			return checkPermissionFlagAndExcpetion(e);
		}
		finally {
			closeResult(resultSet);
			resultSet = null;
			closeStatement(ps);
			ps = null;
		}

		if(bLogEnabled){exitFunction("checkForProfileExist");}
		if(!isExists){
		throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_profile_provided_error", new Object[0]));  
		}
		return isExists;
	}


	/**
	 * Check if tableSpace  exists 
	 * @param tableSpace
	 * @param connection
	 * @return boolean
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 */
	private boolean checkForTableSpace(String tableSpace, Connection connection) throws ConnectorException,
	ObjectNotFoundException {
		if(bLogEnabled){enterFunction("checkForTableSpace");}
		if(null != tableSpace && tableSpace.contains("\"")){
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_table_space_provided_error", new Object[0]));
		}
		String tabSpace = tableSpace;
		Connection conn = connection;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer("");
		ResultSet resultSet = null;
		boolean isExists = false;

		sql.append("SELECT TABLESPACE_NAME FROM DBA_TABLESPACES WHERE TABLESPACE_NAME = ?");

		try {
			
			ps = getStatement(conn,sql.toString());
			ps.setString(1, tabSpace);
			resultSet = executeStatement(ps,false);
			if(resultSet.next()) isExists = true;
		}
		catch(Exception e){
			return checkPermissionFlagAndExcpetion(e);
		}
		finally {
			closeResult(resultSet);
			resultSet = null;
			closeStatement(ps);
			ps = null;
		}

		if(bLogEnabled){exitFunction("checkForTableSpace");}
		if(!isExists){
		throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_wrong_table_space_provided_error", new Object[0]));  
		}
		return isExists;
	}


	/**
	 * Suppresses a missing table error when the required permission is not enforced,
	 * otherwise rethrows it as ConnectorException
	 * @param e
	 * @return boolean 
	 * @throws ConnectorException
	 */
	private boolean checkPermissionFlagAndExcpetion(Exception e) throws ConnectorException {
		boolean permissionFlag = getBooleanAttribute(ENFORCE_REQUIRED_PERMISSION);
		boolean suppress = false;
		if(e.getMessage().toString().contains(ORA_TABLE_NOTEXIST) && !permissionFlag ){
			log.error(new Message(Message.Type.Info, "con_create_oracle_tablespace_profiles_permission_error", new Object[0]));
			suppressPermissionError = "con_create_oracle_tablespace_profiles_permission_error";
			suppress=true;
		}
		else {
			throw new ConnectorException(e);
		}   
		return suppress;
	}

}
