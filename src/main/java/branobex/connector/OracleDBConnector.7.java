package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.object.ProvisioningPlan;
import branobex.tools.Message;

/**
 * Oracle flavour of the JDBC connector that turns account and role requests into CREATE, REVOKE
 * and grant calls, checking each name before it is placed in SQL text.
 */
public class OracleDBConnector extends JDBCConnector {

	private static Log log;

	/**
	 * These hold the attribute names that requests are matched against, ignoring case; while a
	 * field is null its attribute never matches, because equalsIgnoreCase(null) is false.
	 */
	public String AUTHENTICATION_TYPE;
	public String QUOTA_SIZE_TEMP_TABLE  ;
	public String QUOTA_SIZE_DEF_TABLE;
	public String PASSWORD_EXP ;
	public String EXTERNAL_NAME;

	private boolean bLogEnabled;

	private String _operationName;

	/**
	 * Revokes the given roles from the given role.
	 * @param connection Database connection.
	 * @param right Comma separated list of roles to revoke.
	 * @param role The role from which the roles are revoked.
	 * @throws ConnectorException
	 */
	public void removeRolesGroup(Connection connection, String right, String role) throws ConnectorException {

		// Tracing is gated by bLogEnabled; a thrown exception skips the exit trace.
		if(bLogEnabled){
			enterFunction("removeRolesGroup");
		}

		StringBuilder query = new StringBuilder();
		Statement statement = null;
		String errorMsg = null;
		List<String> roleToRemoveExistList = new ArrayList<String>();
		List<String> targetRoleExistList = new ArrayList<String>();

		
			List<String> rightList=Arrays.asList(right.split(","));
			for(String str : rightList) {
				// Removing first and last characters if they are double quotes  
				if (str.startsWith("\"")  && str.endsWith("\"")) {
		        str=str.substring(1, str.length()-1);
		        }
				roleToRemoveExistList.add(str.trim());
			}
			
			// The target role is checked through the same routine, as a one-element list.
			targetRoleExistList.add(role);
		
		boolean roleToRemoveExist = checkForRoleExist(connection, roleToRemoveExistList, role);
		boolean targetRoleExist = checkForRoleExist(connection, targetRoleExistList, role);
		if(roleToRemoveExist == true && targetRoleExist == true)
		{
			// Both checks run only after the existence checks pass, and always before any SQL is
			// built, because right is spliced into the statement unquoted.
			checkObjectNames(right);
			checkQuotedName(role);
			try{
				statement = connection.createStatement();
				query.append("REVOKE ");
				query.append(right);
				query.append(" FROM ");
				// The role is always wrapped in double quotes, so its case is kept and
				// checkQuotedName must have rejected any quote that would end it.
				query.append("\"");
				query.append(role);
				query.append("\"");

				statement.execute(query.toString());


			}catch(SQLException se){
				if(bLogEnabled){
					writeExceptionInLog(se);
				}
				errorMsg = se.getMessage();
				//ORA-01951: ROLE role_name not granted to 'user or role'
				if(! errorMsg.contains("ORA-01951")){
					throw new ConnectorException(errorMsg);
				}
			}catch(Exception e){
				throw new ConnectorException(e.getMessage());
			}
		}
		else
		{
			// Thrown when either the roles to revoke or the target role fail the existence check;
			// nothing is revoked then.
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_role_exist_error", new Object[0]));	
		}

		if(bLogEnabled){
			exitFunction("removeRolesGroup");
		}

	}

	/**
	 * Revokes the given system privileges from the given role.
	 * @param con Database connection.
	 * @param TargetName Comma separated list of system privileges to revoke.
	 * @param role The role from which the privileges are revoked.
	 * @throws ConnectorException
	 */
	private void removeGroupPermission(Connection con, String TargetName, String role) throws ConnectorException {
		StringBuilder query = new StringBuilder();
		Statement statement = null;
		String errorMsg = null;
		boolean roleToRemoveExist = false;
		boolean sysPrivExist = false;
		List<String> roleList =  new ArrayList<String>();
		roleList.add(role);
		List<String> tempProvisioningList = new ArrayList<String>();
		// No quote stripping here, so the privilege check sees each entry exactly as split.
		tempProvisioningList.addAll(Arrays.asList(TargetName.split(",")));
		if(!Util.isEmpty(tempProvisioningList))
		{			
			sysPrivExist = checkForSysPrivExist(con,tempProvisioningList, role);
		}
		roleToRemoveExist = checkForRoleExist(con,roleList,role);
		if(sysPrivExist == true && roleToRemoveExist == true)
		{
			checkObjectNames(TargetName);
			checkQuotedName(role);
			try{
				statement = con.createStatement();
				query.append("REVOKE ");
				query.append(TargetName);
				query.append(" FROM ");
				query.append("\"");
				query.append(role);
				query.append("\"");

				statement.execute(query.toString());
			}catch(SQLException se){
				if(bLogEnabled){
					writeExceptionInLog(se);
				}
				errorMsg = se.getMessage();
				//ORA-01952: system privileges not granted to 'user/role'
				if(! errorMsg.contains("ORA-01952")){
					throw new ConnectorException(errorMsg);
				}
			}catch(Exception e){
				throw new ConnectorException(e.getMessage());
			}
		} 
		else{
			throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_role_privileges_exist_error", new Object[0]));	
		}
	}

	/**
	 * Checks that each entry of a comma separated list of role or privilege names
	 * is either a double quoted identifier or consists of identifier characters and spaces.
	 */
	private static void checkObjectNames(String names) throws ConnectorException {
		// split drops trailing empty strings, so "A,B," checks only A and B, but "A,,B" yields an
		// empty entry that fails the pattern and throws.
		for (String name : names.split(",")) {
			String n = name.trim();
			// The length test keeps a lone double quote from counting as an opening and a closing
			// quote.
			if (n.length() > 1 && n.startsWith("\"") && n.endsWith("\"")) {
				String inner = n.substring(1, n.length() - 1);
				// A quote or NUL inside would end the quoted identifier early.
				if (inner.indexOf('"') < 0 && inner.indexOf('\0') < 0) {
					continue;
				}
			} else if (n.matches("[\\p{L}\\p{N}_$# ]+")) {
				continue;
			}
			throw new ConnectorException("Invalid name: " + name);
		}
	}

	/**
	 * Checks that a name can be written as a double quoted identifier.
	 */
	private static void checkQuotedName(String name) throws ConnectorException {
		// A null name is rejected here as well.
		if (name == null || name.indexOf('"') >= 0 || name.indexOf('\0') >= 0) {
			throw new ConnectorException("Invalid name: " + name);
		}
	}

	/**
	 * This method is used to add roles and system privileges to a group
	 * @param connection Database connection, acquired from connection pool.
	 * @param roleListProvisioning The roles to assign.
	 * @param sysPrivListProvisioning The system privileges to assign.
	 * @param objectName The name of the group the entitlements are granted to.
	 */
	public void addRoleToGroupInCreate(Connection connection, List<String> roleListProvisioning, List<String> sysPrivListProvisioning, String objectName) throws ConnectorException
	{
		if(bLogEnabled){
	enterFunction("addRoleToGroupInCreate");
}

List<String> tempProvisioningList = null;
boolean roleExist = false;
boolean sysPrivExist = false;
String entitlementsToAdd = null;
String entitlementsToAddWithAdminOption = null;
if(null!=roleListProvisioning && roleListProvisioning.size()>0)
{
	// A copy, so the clear() below and the callees never change the caller's list.
	tempProvisioningList = new ArrayList<String>();;
	tempProvisioningList.addAll(roleListProvisioning);
	if(null!=tempProvisioningList && tempProvisioningList.size()>0)
	{
		roleExist = checkForRoleExist(connection,tempProvisioningList,objectName);
	}
	// If any role fails the existence check, roles are skipped with no exception.
	if(tempProvisioningList.size()>0 && roleExist==true)
	{
		entitlementsToAdd = addRoles(connection, tempProvisioningList, objectName);
	}
}

if(null!=sysPrivListProvisioning && sysPrivListProvisioning.size()>0)
{
	// Cleared so the privilege checks do not also see the roles gathered above.
	if(null!=tempProvisioningList)
		tempProvisioningList.clear();
	if(null==tempProvisioningList)
		tempProvisioningList = new ArrayList<String>();
	tempProvisioningList.addAll(sysPrivListProvisioning);
	if(null!=tempProvisioningList && tempProvisioningList.size()>0)
	{
		sysPrivExist = checkForSysPrivExist(connection,tempProvisioningList,objectName);
	}
	if(tempProvisioningList.size()>0 && sysPrivExist==true)
	{
		// Privileges are split into those granted with admin option and the rest; the rest are
		// joined to the roles, e.g. "R1" and "CREATE SESSION" give "R1,CREATE SESSION".
		entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection, tempProvisioningList, objectName);
		if(null==entitlementsToAdd)
			entitlementsToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
		else
		{
			String SysPrivToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
			if(null!=SysPrivToAdd)
			entitlementsToAdd = entitlementsToAdd+","+SysPrivToAdd;
		}
	}
}
// A null string means nothing to grant; grants without admin option run first, then those with it.
if(null != entitlementsToAdd)
	addEntitlementsWithoutAdminOption(connection, entitlementsToAdd, objectName);
if(null!=entitlementsToAddWithAdminOption)
	addEntitlementsWithAdminOption(connection, entitlementsToAddWithAdminOption, objectName);

if(bLogEnabled){
	exitFunction("addRoleToGroupInCreate");
}
}

	/** 
	 * Collects the requested account attributes and creates or modifies the account.
	 * @param connection This is the JDBC connection object obtained from the connection pool.
	 * @param itrProvList The attribute requests of the account.
	 * @param objectName This is the destination login_id.
	 * @param isAdd Whether the account is to be created.
	 */
	public void handleAttributeRequestAccount(Connection connection, 
			ListIterator<ProvisioningPlan.AttributeRequest> itrProvList, String objectName, boolean isAdd) throws ConnectorException {


		if(bLogEnabled){
			enterFunction("handleAttributeRequestAccount");
		}

		String password = null;
		String defTableSpace = null;
		String tempTableSpace = null;
		String profile = null;
		String authType =  "PASSWORD";

		ProvisioningPlan.Operation passwordOp = null;
		ProvisioningPlan.Operation defTableSpaceOp = null;
		ProvisioningPlan.Operation tempTableSpaceOp = null;
		ProvisioningPlan.Operation profileOp = null;
		ProvisioningPlan.Operation authTypeOp = null;
		ProvisioningPlan.AttributeRequest provElements = null;
		ProvisioningPlan.Operation roleOp = null;
		boolean inRole = false;
		boolean inSysPrivs = false;
		ProvisioningPlan.Operation sysPrivOp = null;
		String objAttrName = null;
		Object objAttrValue = null;
		boolean external=false, global=false;
		String globaluserName=null;
		boolean password_expire = false;
		String quota_sizeDefTableSpace = null,quota_sizeTempTableSpace = null;
		String external_name = null;
		boolean authPass=true;
		Map<String,Object> attrMap = null;
		List<String> sysPrivListProvisioningtoAdd = new ArrayList<String>();
		List<String> sysPrivListProvisioningtoRemove = new ArrayList<String>();
		List<String> roleListProvisioningToAdd = new ArrayList<String>();
		List<String> roleListProvisioningToRemove = new ArrayList<String>();

		// A later request for the same attribute overwrites single values, and its op replaces the
		// stored op.
		while(itrProvList.hasNext())
		{
			provElements = itrProvList.next();
			objAttrName = provElements.getName();
			objAttrValue = provElements.getValue();
			if(null!=objAttrName ){
				if(objAttrName.equals("ROLES")){
					inRole = true;
					if(null!=objAttrValue ){
						if(null!= objAttrValue)
						{
							// Only the Add and Remove ops are collected, compared by enum name
							// ignoring case; values that are neither String nor List are dropped.
							if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Add")) 
								roleListProvisioningToAdd.add((String)objAttrValue);
							if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Add"))            
								roleListProvisioningToAdd.addAll((List<String>)objAttrValue);
							if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")) 
								roleListProvisioningToRemove.add((String)objAttrValue);
							if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove"))            
								roleListProvisioningToRemove.addAll((List<String>)objAttrValue);
						}
						roleOp = provElements.getOp();
					}
				}
				if(objAttrName.equals("SYSTEM_PRIVILEGES")){
					inSysPrivs = true;
					if(null!=objAttrValue )
					{
						if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Add")) 
							sysPrivListProvisioningtoAdd.add((String)objAttrValue);
						if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Add"))            
							sysPrivListProvisioningtoAdd.addAll((List<String>)objAttrValue);
						if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")) 
							sysPrivListProvisioningtoRemove.add((String)objAttrValue);
						if (objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove"))            
							sysPrivListProvisioningtoRemove.addAll((List<String>)objAttrValue);
					}
					sysPrivOp = provElements.getOp();
				}
				// Unlike the other fixed names, Password matches ignoring case.
				if(objAttrName.equalsIgnoreCase("Password")){
					passwordOp = provElements.getOp();
					if(null!=objAttrValue && objAttrValue instanceof String ){
						password = (String) objAttrValue;
					}
				}
				if(objAttrName.equals("DEFAULT_TABLESPACE")){
					if(null!=objAttrValue && objAttrValue instanceof String )
					{
						defTableSpace = (String)objAttrValue;
					}
					defTableSpaceOp = provElements.getOp();
				}
				if(objAttrName.equals("TEMPORARY_TABLESPACE")){
					if(null!=objAttrValue && objAttrValue instanceof String )
					{
						tempTableSpace = (String)objAttrValue;
					}
					tempTableSpaceOp = provElements.getOp();
				}

				if(objAttrName.equals("PROFILE")){
					if(null!=objAttrValue && objAttrValue instanceof String )
					{
						profile = (String)objAttrValue;
					}
					profileOp = provElements.getOp();
				}
				/**
				 * Extracting AUTHENTICATION_TYPE attribute
				 */
				if(objAttrName.equalsIgnoreCase(AUTHENTICATION_TYPE)){
					// A non-String value keeps the previous type, "PASSWORD" by default, so
					// authType is never null.
					if(objAttrValue instanceof String )
					{
						authType = (String)objAttrValue;
					}

					// external and global are only ever set to true, so a later request for
					// another type does not clear them.
					if(authType.equalsIgnoreCase("EXTERNAL")){
						external =true;
						authPass=false;
					}
					else if(authType.equalsIgnoreCase("GLOBAL")){
						global = true;
						authPass=false;
					}
					authTypeOp = provElements.getOp();
					if(log.isDebugEnabled()){
		log.debug("authentication type - "+authType);
	}
				}
				/**
				 * Extracting EXTERNAL_NAME  attribute
				 */
				if(objAttrName.equalsIgnoreCase(EXTERNAL_NAME)){
					if(objAttrValue instanceof String )
					{
						external_name = (String)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("EXTERNALUESRNAME - "+external_name);
					}
				}
				/**
				 * Extracting QUOTA_SIZE_TEMP_TABLE attribute
				 */
				if(objAttrName.equalsIgnoreCase(QUOTA_SIZE_TEMP_TABLE)){
					if(objAttrValue instanceof String )
					{
						quota_sizeTempTableSpace = (String)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("quota size for temp tablespace - "+quota_sizeTempTableSpace);
					}
				}
				/**
				 * Extracting QUOTA_SIZE_DEF_TABLE attribute
				 */
				if(objAttrName.equalsIgnoreCase(QUOTA_SIZE_DEF_TABLE)){
					if(objAttrValue instanceof String )
					{
						quota_sizeDefTableSpace = (String)objAttrValue;
					}
					// defTableSpaceOp keeps the op of whichever of DEFAULT_TABLESPACE or this
					// quota comes last.
					defTableSpaceOp = provElements.getOp();
					if(log.isDebugEnabled()){
						log.debug("quota size for default tablespace - "+quota_sizeDefTableSpace);
					}
				}

				/**
				 * Extracting PASSWORD_EXP attribute
				 */
				if(objAttrName.equalsIgnoreCase(PASSWORD_EXP)){
					// Only a Boolean value counts; anything else leaves the expiry flag false.
					if(objAttrValue instanceof Boolean )
					{
						password_expire = (Boolean)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("password exp - "+password_expire);
					}
				}

				/**
				 * Extracting GLOBALUSERNAME attribute
				 */
				if(objAttrName.equalsIgnoreCase("GlobalUserName")){
					if(objAttrValue instanceof String )
					{
						globaluserName = (String)objAttrValue;
					}
					if(log.isDebugEnabled()){
						log.debug("globalusername - "+globaluserName);
					}
				}
			}
		}

		// On create, remove lists are ignored; only added roles and privileges go to createUser.
		if(isAdd){
			attrMap = new HashMap<String,Object>();
			if(null!=objectName)
			{
				attrMap.put("userName", objectName);
			}
			if(null!=password)
			{
				attrMap.put("password",password);
			}
			attrMap.put("external", external);
			attrMap.put("global", global);
			attrMap.put("authPass", authPass);
			if(null!=globaluserName)
			{
				// This key is spelled as createUser reads it.
				attrMap.put("globaluesrName", globaluserName);
			}
			if(null!=defTableSpace)
			{
				attrMap.put("default_tableSpace", defTableSpace);
			}
			if(null!=tempTableSpace)
			{
				attrMap.put("temp_tableSpace", tempTableSpace);
			}
			if(null!=profile)
			{
				attrMap.put("profile", profile);
			}
			if(null!=authType){
				attrMap.put("authType",authType);
			}

			attrMap.put("password_expire",password_expire);

			if(null!=quota_sizeDefTableSpace){
				attrMap.put("quota_sizeDefTableSpace",quota_sizeDefTableSpace);
			}
			if(null!=quota_sizeTempTableSpace){
				attrMap.put("quota_sizeTempTableSpace",quota_sizeTempTableSpace);
			}
			if(!Util.isNullOrEmpty(external_name)){
				// Keyed by the configured attribute name, not a fixed literal, and only when
				// non-empty.
				attrMap.put(EXTERNAL_NAME,external_name);
			}
			try {
				createUser(connection, attrMap,roleListProvisioningToAdd,sysPrivListProvisioningtoAdd);
			} catch (ConnectorException e) {
				throw e;
			}
		}
		// On modify with a null objectName nothing is changed.
		if(!isAdd)
		{
			if(null!=objectName )
			{
				// modifyUser runs only when a scalar attribute is present or the operation is
				// enable or disable; the temporary tablespace quota alone does not trigger it.
				if(Util.isNotNullOrEmpty(profile) || Util.isNotNullOrEmpty(defTableSpace) || Util.isNotNullOrEmpty(tempTableSpace) || "EXTERNAL".equalsIgnoreCase(authType) ||
						"GLOBAL".equalsIgnoreCase(authType) || Util.isNotNullOrEmpty(password) || "enable".equalsIgnoreCase(_operationName) 
						|| "disable".equalsIgnoreCase(_operationName) ||  Util.isNotNullOrEmpty(quota_sizeDefTableSpace))
					modifyUser(connection,password,passwordOp,profile,profileOp,defTableSpace,defTableSpaceOp,tempTableSpace,tempTableSpaceOp,authType,authTypeOp,objectName, quota_sizeDefTableSpace);

				// Always called on modify, even when all four lists are empty.
				modifyUserEntitlemnet(connection,roleListProvisioningToAdd,roleListProvisioningToRemove,sysPrivListProvisioningtoRemove,sysPrivListProvisioningtoAdd,objectName);

			}

		}

		if(bLogEnabled){
			exitFunction("handleAttributeRequestAccount");
		}
	}
}
