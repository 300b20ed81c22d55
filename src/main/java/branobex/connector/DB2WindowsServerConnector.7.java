package branobex.connector;

import connector.common.Util;
import connector.common.logging.SensitiveTraceReturn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningPlan.PermissionRequest;
import branobex.object.Schema;
import branobex.tools.Message;

public class DB2WindowsServerConnector extends JDBCConnector {

	private static Log _log = LogFactory.getLog(DB2WindowsServerConnector.class);

	private HashMap<String, String> _permissionsTarget = new HashMap<String, String>();// IIQ attribute name -> database authority

	
	private void setUserAttributes(Connection connection, AbstractRequest object, boolean isAdd, Schema schema) throws ConnectorException {
		Operation operation = null;
		String opName = null;
		String target = null;
		String rights = null;
		StringBuilder addUserRights = new StringBuilder();
		StringBuilder remUserRights = new StringBuilder();
		String role = null;
		List<String> roleList = new ArrayList<String>();
		Statement addUserRightStatement = null;
		Statement removeUserRightStatement = null;
		Statement permStatement = null;
		HashMap<AttributeRequest,Object> addRoleMap = new HashMap<AttributeRequest,Object>();
		try {
			if(object.getNativeIdentity() != null) {
				String entity = object.getNativeIdentity();
				//make nativeIdentity as uppercase
				if(null != entity){
					entity = entity.trim().toUpperCase();
				}
				if(object.getAttributeRequests() != null || object.getPermissionRequests() != null ) {
					List<AttributeRequest> attrRequests = object.getAttributeRequests();
					List<PermissionRequest> permsRequests = object.getPermissionRequests();
					if(attrRequests != null) {
						for(AttributeRequest req : attrRequests) {
							Object val = req.getValue();
							operation = req.getOp();
							AttributeRequest temp = req;
							opName = operation.name();
							String iiqElement = req.getName();
							if(val != null) {
								if(opName.equals("Add") || opName.equals("Set")) {
									if(val.toString().equalsIgnoreCase("Y")) {
										String appendString = _permissionsTarget.get(iiqElement);
										addUserRights.append(appendString);
										addUserRights.append(" , ");
									}
								} else if (opName.equals("Remove")) {
									if(val.toString().equalsIgnoreCase("N") || val.toString().equalsIgnoreCase("")) {
										String appendString = _permissionsTarget.get(iiqElement);
										remUserRights.append(appendString);
										remUserRights.append(" , ");
									}
								}
								if (req.getName().equalsIgnoreCase("roles")) {
									if (val instanceof String) {
										role = (String) val;
										addRoleMap.put(req,role);	
									}else if (val instanceof List) {
										roleList = (List<String>) val;
										addRoleMap.put(temp, roleList);
										if(_log.isDebugEnabled()) {
											_log.debug("group - " + roleList);
										}
									}
								}
							}
							if (!addRoleMap.isEmpty()) {
								connectionConfiguration(connection, entity, addRoleMap);
								addRoleMap = new HashMap<AttributeRequest,Object>();
							}

						}

						if(addUserRights.length() > 0) {
							addUserRights.deleteCharAt(addUserRights.lastIndexOf(","));
							addUserRightStatement = connection.createStatement();
							String addRightQuery = " GRANT " + addUserRights.toString() + " ON DATABASE TO USER " + wrapInputInDoubleQuotes(entity,true) + " ";
							if(_log.isDebugEnabled())
								_log.debug(addRightQuery);
							addUserRightStatement.execute(addRightQuery);
							closeStatement(addUserRightStatement);
							addUserRightStatement = null;
						}

						if(remUserRights.length() > 0) {
							remUserRights.deleteCharAt(remUserRights.lastIndexOf(","));
							removeUserRightStatement = connection.createStatement();
							String removeRightQuery = " REVOKE " + remUserRights.toString() + " ON DATABASE FROM USER " + wrapInputInDoubleQuotes(entity,true) + " ";
							if(_log.isDebugEnabled())
								_log.debug(removeRightQuery);
							removeUserRightStatement.execute(removeRightQuery);
							closeStatement(removeUserRightStatement);
							removeUserRightStatement = null;
						}
					}
					if(permsRequests != null) {
						for(PermissionRequest permsRequest : permsRequests) {
							if(permsRequest != null) {
								permStatement = connection.createStatement();
								String revokeQuery = null;
								target = permsRequest.getTarget();
								rights = permsRequest.getRights();
								if(rights.indexOf(":") > -1)
									rights = rights.substring(0, rights.indexOf(":")-1);
								if(validateRightsBeforeRevoke(connection, "U", rights, target, entity)) {
									revokeQuery = createRevokeQuery(target,rights,entity);
									permStatement.execute(revokeQuery);
									closeStatement(permStatement);
									permStatement = null;
								}else {
									throw new ConnectorException(new Message("con_db2_revoke_user_privileges_error", new Object[0]).getLocalizedMessage());
								}
							}
						}
					}
				}
			}//nativeID not null end
		} catch(Exception e) {
			if(_log.isDebugEnabled())
				_log.debug("Exception occured.", e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(removeUserRightStatement);
			removeUserRightStatement = null;
			closeStatement(addUserRightStatement);
			addUserRightStatement = null;
			closeStatement(permStatement);
			permStatement = null;
		}
	}

	protected String createRevokeQuery(String target, String rights, String entity) {
		String revokeQuery = null;
		if(target.indexOf("FUNCTION")  >-1 || target.indexOf("PROCEDURE")  >-1 || target.indexOf("METHOD")  >-1) {
			revokeQuery =  " REVOKE " + rights + " ON SPECIFIC " + target + " FROM USER " + wrapInputInDoubleQuotes(entity,true) + " RESTRICT ";
			if(_log.isDebugEnabled())
				_log.debug(revokeQuery);
		} else if (target.indexOf("TABLESPACE") > -1) {
			revokeQuery =  " REVOKE " + rights + " OF " + target + " FROM USER " + wrapInputInDoubleQuotes(entity,true);
			if(_log.isDebugEnabled())
				_log.debug(revokeQuery);
		}else {
			revokeQuery =  " REVOKE " + rights + " ON " + target + " FROM USER " + wrapInputInDoubleQuotes(entity,true);
			if(_log.isDebugEnabled())
				_log.debug(revokeQuery);
		}
		return revokeQuery;
	}

	/**
	 * Wraps the given value in double quotes, optionally doubling any embedded double quotes.
	 * Empty or null values are returned unchanged.
	 * @param password
	 * @param escapeDoubleQuotes
	 * @return statement
	 */
	@SensitiveTraceReturn
	private String wrapInputInDoubleQuotes(String password,boolean escapeDoubleQuotes) {
		String statement = null;
		if (!Util.isNothing(password)) {
			if(!escapeDoubleQuotes) { 
				statement = "\"" + password + "\"";
			} else {
				statement = "\"" + password.replaceAll("\"", "\"\"") + "\"";
			}
		} else {
			statement = password;
		}
		return statement;
	}

	/**
	 * this method will validate user rights on particular targets
	 * @param connection
	 * @param authType
	 * @param rights
	 * @param targets
	 * @param entity
	 * @return isRightsValid
	 * @throws ConnectorException
	 */
	private boolean validateRightsBeforeRevoke(Connection connection , String authType, String rights, String targets, String entity)throws ConnectorException{
		boolean isRightsValid = false;
		PreparedStatement statement = null;
		ResultSet result = null;
		String objectname = null;
		String objectschema = null;
		rights = Util.isNotNullOrEmpty(rights) ? rights.trim() : null;
		try {
			StringTokenizer targetInfo = new StringTokenizer(targets, " .");
			String objecttype = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
			if (targets.indexOf("TABLESPACE") > -1) {
				objectname = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
			} else {
				objectschema = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
				objectname = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
			}
			if (targetInfo.hasMoreElements()) {
				if(_log.isDebugEnabled())
					_log.debug("Target has unexpected content after object name: " + targets);
				return isRightsValid;
			}
			if(_log.isDebugEnabled())
				_log.debug("Query to select user/role privileges on perticular objectname is: SELECT OBJECTNAME, OBJECTSCHEMA FROM SYSIBMADM.PRIVILEGES WHERE AUTHIDTYPE = ? AND AUTHID = ? AND OBJECTTYPE = ? AND PRIVILEGE = ? AND OBJECTNAME = ? AND OBJECTSCHEMA = ? ");
			if (objecttype != null && objecttype.equalsIgnoreCase("PACKAGE")) {
				statement = getStatement(connection,"Select objectname, objectschema from SYSIBMADM.PRIVILEGES where authidtype = ? and authid = ? and objecttype IN ( ? , 'DB2 PACKAGE') and privilege = ? and objectname = ? and objectschema = ?");
			} else {
				statement = getStatement(connection,"SELECT OBJECTNAME, OBJECTSCHEMA FROM SYSIBMADM.PRIVILEGES WHERE AUTHIDTYPE = ? AND AUTHID = ? AND OBJECTTYPE = ? AND PRIVILEGE = ? AND OBJECTNAME = ? AND OBJECTSCHEMA = ? ");
			}
			statement.setString(1, authType);
			statement.setString(2, entity);
			statement.setString(3, objecttype);
			statement.setString(4, rights);
			if(null != objectname){
				statement.setString(5, objectname);
			}else{
				statement.setString(5, ""); 
			}
			if(null != objectschema){
				statement.setString(6, objectschema);
			}else{
				statement.setString(6, "");
			}
			result = statement.executeQuery();

			if (null != result && result.next()) {
				isRightsValid = true;
			}
		} catch(Exception e) {
			if(_log.isErrorEnabled())
				_log.error("Unable to validate user rights- ",e);
			throw new ConnectorException(new Message("con_db2_permission_provision_error", new Object[0]).getLocalizedMessage(),e);
		} finally {
			closeResult(result);
			closeStatement(statement);
		} 
		return isRightsValid;
	}

	public void delete(Connection connection, AbstractRequest object)	throws ConnectorException {
		List<AttributeRequest> attrRequests = object.getAttributeRequests();
		String identity = object.getNativeIdentity();
		identity = identity.trim().toUpperCase();
		try {

			if (object.getType() != null && object.getType().equals("group")|| object.isGroupRequest()) {
				String deleteRole = getStringAttribute("DeleteRoleBYdefault");
				if(null != deleteRole && deleteRole.equalsIgnoreCase("Y")){
					deleteRole(connection, attrRequests, identity);
				}else{
					throw new ConnectorException(new Message("con_db2_delete_role_error", new Object[0]).getLocalizedMessage());
				}
			} else if (object.getType() != null && object.getType().equals("account")|| object.isAccountRequest()) {

				String deleteUse = getStringAttribute("DeleteDatabaseUserBYdefault");
				if(null != deleteUse && deleteUse.equalsIgnoreCase("Y")){
					deleteAccount(connection, attrRequests, identity, object);
				}else{
					throw new ConnectorException(new Message("con_db2_delete_database_user_error", new Object[0]).getLocalizedMessage());
				}

			}
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.debug("Exception occured.", e);
			throw new ConnectorException(e);
		}
	}

	/**
	 * Drops the given role.
	 * @param connection
	 * @param attrRequests
	 * @param identity
	 * @throws ConnectorException
	 */
	public void deleteRole(Connection connection, List<AttributeRequest> attrRequests, String identity) throws ConnectorException{
		PreparedStatement dropRoleStatement = null;
		try {
			identity = identity.trim();
			String dropQuery =  "DROP ROLE " + wrapInputInDoubleQuotes(identity,true);
			if(_log.isDebugEnabled())
				_log.debug(dropQuery);
			dropRoleStatement = connection.prepareCall(dropQuery);
			executeStatement(dropRoleStatement,false);
		} catch (Exception e) {
			if(_log.isErrorEnabled())
				_log.error("Not able to create role."+identity,e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(dropRoleStatement);
		}
	}

	/**
	 * Revokes all privileges held by the user.
	 * @param connection
	 * @param attrRequests
	 * @param identity
	 * @param object
	 * @throws ConnectorException
	 */
	public void deleteAccount(Connection connection, List<AttributeRequest> attrRequests, String identity, AbstractRequest object) throws ConnectorException {
		List perms = new ArrayList();
		try {
			String op = "Remove";
			db2PermissionsQuery();
			tablePerms(perms, op, identity, connection);
			schemaPerms(perms, op, identity, connection);
			indexPerms(perms, op, identity, connection);
			tableSpacePerms(perms, op, identity, connection);
			functionPerms(perms, op, identity, connection);
			procedurePerms(perms, op, identity, connection);
			methodPerms(perms, op, identity, connection);
			packagePerms(perms, op, identity, connection);
			dbPerms(connection,  identity);

		} catch (Exception e) {
			if(_log.isDebugEnabled())
				_log.debug("Exception occured.", e);
			throw new ConnectorException(e);
		}
	}
}
