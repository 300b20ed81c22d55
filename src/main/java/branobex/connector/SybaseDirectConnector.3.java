/*
 * Turns provisioning plan requests into Sybase login and database-user changes over JDBC.
 * provision hands each request to handleObjectRequest, which checks the object type and native
 * identity and dispatches on the operation. When a request succeeds and is not a delete, provision
 * reads the object back with getObject. createLoginUser builds a parameterized "create login"
 * statement and runs it in master. It then passes role, alias, database-user and database-group
 * maps to handleDbUserGroup or handleRolesAndDBUserList; each map is keyed by "Add", "Set" or
 * "Remove" and maps an attribute request to its values.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.tools.GeneralException;

public class SybaseDirectConnector extends JDBCConnector {
	/**
	 * Controls the "Initial plan" debug dump in provision and starts out false; the "Final plan"
	 * dump does not check it.
	 */
	private boolean bLogEnabled = false;
    private static Log log = LogFactory.getLog(SybaseDirectConnector.class);
    /**
     * Chooses the path in createLoginUser: when false and hMap_dbGroups is non-null,
     * handleDbUserGroup runs; otherwise handleRolesAndDBUserList runs.
     */
    private boolean _isDbUserNameDetail_active = false;

	/**
	 * ACCOUNT is the value passed to getManagedSystemName when a database-group value is resolved
	 * to a database name.
	 */
	enum ObjectType {
		UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
	}

	@Override
	public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException {
		// A single result object serves every request in the plan, so errors added for one request
		// stay on it and on every later request that receives it.
		ProvisioningResult result = new ProvisioningResult();

		// A null plan skips all request handling and returns an empty result without raising an
		// error.
		if (null != plan) {
		try {
		    // Output the plan 
            if ( bLogEnabled ) {
                if ( log.isDebugEnabled() ) {
                    log.debug("Initial plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
            }
			
            List requests = plan.getAllRequests();
			if (Util.size(requests) > 0) {
				for (ProvisioningPlan.AbstractRequest req : (List<ProvisioningPlan.AbstractRequest>) requests) {
					try {
						// The status is reset to committed before each request, so the refresh
						// check below applies per request even after an earlier request failed.
						result.setStatus("committed");
						handleObjectRequest(req);
					} catch (Exception e) {
						if ( log.isErrorEnabled() ) {
							log.error("\nException occured in handling Object Request. ", e);
						}
						String strActualError = e.getMessage();
						result.addError(strActualError);
						// The exception and the shared result go to shouldRetry, and the request
						// still receives the result; continue then skips the refresh, so one bad
						// request does not stop the ones after it.
						shouldRetry(e, null, result);
						req.setResult(result);
						continue;
					}
					// Deletes are not read back because the native object no longer exists after
					// the operation.
					if ( result.isCommitted() && !req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete) ) {
						// Non-group requests are always refreshed as "account"; group requests
						// pass their own type string, for example "group".
						String objectType = "account" ;
						if( req.isGroupRequest() ) {
							objectType = req.getType();
						}
						// Refresh account object if it was affected by the provisioning operation.
						result.setObject( getObject( objectType ,
								req.getNativeIdentity(), null));
					}
					req.setResult(result);
				}
			}
		} catch (Exception e) {
			if ( log.isErrorEnabled() ) {
				log.error("\nException occured in handling Object Request. ", e);
			}
			result.addError(e.getMessage());
			result.setStatus("failed");
		}
		}
		// The final plan is logged whenever debug is enabled, whatever bLogEnabled holds.
		if ( log.isDebugEnabled() ) {
			log.debug("Final plan: ");
			log.debug(getLoggingPlan(plan).toXml());
		}
		return result;
	}

	private void handleObjectRequest(ProvisioningPlan.AbstractRequest objectReq) throws Exception {
		
		ProvisioningPlan.ObjectOperation op = objectReq.getOp();
		String nativeIdentity = objectReq.getNativeIdentity();
		// The logging context is set before validation, so any ConnectorException thrown below is
		// logged with this operation and identity.
		LoggerUtil.setOperation(op.toString());
		LoggerUtil.setNativeIdentity(objectReq.getNativeIdentity());
		boolean isAccount = false;
		
		// check for Role and Account
		if (objectReq.getType() != null && objectReq.getType().equals("group")) {

			// Type "group" is handled as a Sybase role; it only needs a non-empty identity.
			isAccount = false;
			LoggerUtil.setObjectType("group");
			if (Util.isEmpty(nativeIdentity)) {
				throw new ConnectorException("Sybase Role is not valid");
			}
		} else if (objectReq.getType() != null && objectReq.getType().equals("database_group")) {
			// Requests of type database_group are rejected outright, and provision records the
			// message on the result.
			throw new ConnectorException("database_group provisioning operation is not supported");
		} else {
			// Every other type, null included, counts as an account; an identity containing a dot,
			// such as "db.user", is rejected before any SQL runs.
			isAccount = true;
			LoggerUtil.setObjectType("account");
			if (Util.isEmpty(nativeIdentity) || (nativeIdentity.contains("."))) {
				throw new ConnectorException("Sybase Account is not valid");
			}
		}
		// Unlock runs the same enable path; any other operation is only logged, so provision still
		// reports it as committed.
		switch (op) {
		case Create:
			create(objectReq, isAccount);
			break;
		case Delete:
			delete(objectReq, isAccount);
			break;
		case Modify:
			modify(objectReq, isAccount);
			break;
		case Enable:
			// Enable
			enable(objectReq, isAccount);
			break;

		case Disable:
			disable(objectReq, isAccount);
			break;

		case Unlock:
			// For sybase unlock case is same as enable.
			enable(objectReq, isAccount);
			break;

		default:
			if ( log.isDebugEnabled() ) {
				log.debug("Case not handled ");
			}
	
		}
	}

    /**
     * Each optional clause appends its "?" in the same order as the setString calls below, so
     * placeholder positions match the bound values.
     */
    public void createLoginUser(Map<String,Object> loginUserMap, String nativeIdentity, Connection connection,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hroleMap,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, List<String>>> hdbUsersList,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hMap_dbGroups, 
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest,Object>> hMap_aliases,
    		MultiMap multimap_attrReq, Boolean isAdd) throws Exception {

        String password = null;
        String dbname = null;
        String language = null;
        String fullname = null;
        CallableStatement cstmt = null;
        String sql = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("create login ? with");
            int pwdlen = 0;
            // Check password
            password = (String) loginUserMap.get("password");
            // Without a password the clause is left out; a password shorter than 6 characters is
            // rejected before any SQL runs.
            if (password != null) {
                pwdlen = password.length();
                if (pwdlen < 6) {
                    if ( log.isDebugEnabled() ) {
                        log.debug("Password length is less then the minimum " + pwdlen);
                    }
                    throw new ConnectorException("Account creation failed .Password length is less then the minimum length required 6.");
                }
                query.append(" password ? ");
            }

            // Database name
            if (null != loginUserMap.get("default_database")) {
                // A supplied default database must pass isDbNameValid; if none is supplied,
                // "master" is used, so the default database clause is always present.
                dbname = (String) loginUserMap.get("default_database");
                boolean found = isDbNameValid(dbname);
                if (!found) {
                    throw new ConnectorException("Database name " + dbname + " invalid");
                }
            } else {
                dbname = "master";
            }
            query.append(" default database ?");

            // Default Language
            if (null != loginUserMap.get("default_language")) {
                language = (String) loginUserMap.get("default_language");

                // us_english skips the lookup; any other language must exist on the connection.
                if (!language.equals("us_english")) {
                    boolean found = checkifLangExist(language, connection);
                    if (!found) {
                        throw new ConnectorException("Default Language " + language + " not found ");
                    }
                }
            } else {
                language = "us_english";
            }
            query.append(" default language ?");

            // Full Name
            if (null != loginUserMap.get("full_name")) {
                fullname = (String) loginUserMap.get("full_name");
                query.append(" fullname ?");
            }

            sql = query.toString();
            if ( log.isDebugEnabled() ) {
                log.debug("CreateLoginUser query is  " + sql);
            }
            // The login is created while the connection is on master.
            useDatabase("master", connection);
            cstmt = connection.prepareCall(sql);
            // Example: with a password and a full name, the positions are 1 name, 2 password, 3
            // database, 4 language, 5 full name; without a password, the database moves to 2.
            // dbname and language are never null at this point.
            int count = 1;
            cstmt.setString(count, nativeIdentity);

            if (null != password) {
                cstmt.setString(++count, password);
            }
            if (null != dbname) {
                cstmt.setString(++count, dbname);
            }
            if (null != language) {
                cstmt.setString(++count, language);
            }
            if (null != fullname) {
                cstmt.setString(++count, fullname);
            }

            // Account creation
            cstmt.executeUpdate();
           
            // Setting Password expiration interval
            if (null != loginUserMap.get("password_expiration_interval")) {
                // The expiration interval is applied only after the login exists, because it
                // targets that login.
                setPasswordExpirationInterval(nativeIdentity, (String) loginUserMap.get("password_expiration_interval"), connection);
            }
            // Role, alias and database grants come after login creation; if one of them fails, the
            // login already exists.
            if (!_isDbUserNameDetail_active && hMap_dbGroups != null) {
                // Assigning the roles/db groups to the user
                handleDbUserGroup(loginUserMap, nativeIdentity, hroleMap, hMap_dbGroups,hMap_aliases,connection,multimap_attrReq, isAdd);
            }
            else {
            // Assigning the roles to the user
  
                handleRolesAndDBUserList(loginUserMap, nativeIdentity, hroleMap, hdbUsersList,hMap_dbGroups,hMap_aliases,connection,multimap_attrReq, isAdd);
            }
        } catch (SQLException se) {
            // SQL errors are wrapped in ConnectorException, and ConnectorException passes through
            // unchanged; the statement is closed either way, but the connection belongs to the
            // caller and stays open.
            throw new ConnectorException(se);
        } catch (ConnectorException e) {
            throw e;
        } finally {
            JDBCUtil.closeStatement(cstmt);          
    	}
     
    }

    
    /**
     * Runs in this order: role adds, then role removes; reconciliation of the "Set" database-user
     * list; database-group removals; alias removals, then alias adds; database-user adds;
     * database-group adds.
     */
    public void handleRolesAndDBUserList(Map<String,Object> loginUserMap, String nativeIdentity, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hroleMap,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, List<String>>> hdbUsersList,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hMap_dbGroups, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest,Object>> hMap_aliases,
    		Connection conn, MultiMap multimap_attrReq, boolean isAdd) throws Exception {
    	HashMap tempAddRoleMap = new HashMap();
    	HashMap tempSetRoleMap = new HashMap();
    	HashMap tempRemoveRoleMap = new HashMap();
    	HashMap tempAddAliasMap = new HashMap();
    	HashMap tempRemoveAliasMap = new HashMap();
    	String removeDB = null;
    	Iterator iter = null;
    	//ROLES Implementation
    	if (!Util.isEmpty(hroleMap)) {
    		// Any of these three entries may be missing; each is checked for emptiness before it
    		// is used.
    		tempAddRoleMap = hroleMap.get("Add");
    		tempSetRoleMap = hroleMap.get("Set");
    		tempRemoveRoleMap = hroleMap.get("Remove");
    		if (!Util.isEmpty(tempAddRoleMap)) {
    			addRemoveRolesToUser(tempAddRoleMap, conn, nativeIdentity, true);
    		}
    		if (!Util.isEmpty(tempRemoveRoleMap)) {
    			addRemoveRolesToUser(tempRemoveRoleMap, conn, nativeIdentity, false);
    		}
    	}  


    	//DB User list Implementation for Set Operation 
    	HashMap hMap = (HashMap) hdbUsersList.get("Set");
    	List setDbUserList = null;
    	// hdbUsersList is read without a null check, so callers must pass a map, even an empty
    	// one.
    	if (!Util.isEmpty(hMap)) {
    		iter = hMap.keySet().iterator();
    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    			setDbUserList = (List) hMap.get(key);
    			//Implementing ALIASES in DB User List
    			ArrayList aliasList = new ArrayList();
    			if (!Util.isEmpty(setDbUserList)) {
    				List serverList = getDBUsersConnectedtoLoginUser(nativeIdentity, conn, (ArrayList)setDbUserList, aliasList);
    				List temp1 = new ArrayList();
    				List temp2 = new ArrayList();
    				temp1.addAll(setDbUserList);
    				//servList - DB User or Alias for DB User
    				temp2.addAll(serverList);
    				// temp1 ends up as the requested entries not yet present, and temp2 as the
    				// present entries not requested. Example: requested [db1, db2] and existing
    				// [db2, db3] give temp1 [db1] and temp2 [db3].
    				temp1.removeAll(serverList);
    				temp2.removeAll(setDbUserList);
    				if ( log.isDebugEnabled() ) {
    					log.debug("temp1 list  is  " + temp1);
    				}
    				if ( log.isDebugEnabled() ) {
    					log.debug("temp2 list  is  " + temp2);
    				}
    				if (null != temp2 && !temp2.isEmpty()) {
    					// Unwanted entries are dropped before missing ones are created.
    					removeDbUserFromList(temp2, nativeIdentity, conn, key);
    				}
    				if (null != temp1 && !temp1.isEmpty() ) {
    					createDBUserwithList(loginUserMap, temp1, nativeIdentity, conn, key,hMap_dbGroups, multimap_attrReq, isAdd);

    				}
    			}
    		}
    	}

    	//DB Groups implementation
    	HashMap hDeleteMap = (HashMap) hMap_dbGroups.get("Remove");
    	// hMap_dbGroups is read without a null check here, so this path needs a non-null map.
    	List removeDbGroupList = null;
    	if (!Util.isEmpty(hDeleteMap)) {
    		iter = hDeleteMap.keySet().iterator();
    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    			Object removeDbUserObject = hDeleteMap.get(key);
    			if (removeDbUserObject != null) {
    				// A value can be a list of entries or a single database-group string; a string
    				// is resolved to its database name, and the login's user in that database is
    				// dropped.
    				if (removeDbUserObject instanceof List) {
    					removeDbGroupList = (List) removeDbUserObject;
    					if (!Util.isEmpty(removeDbGroupList)) {
    						removeDbUserFromList(removeDbGroupList, nativeIdentity, conn, key);
    					}
    				} else if (removeDbUserObject instanceof String) {
    					removeDB = (String) removeDbUserObject;
    					StringBuffer dbName = new StringBuffer();
    					getManagedSystemName(removeDB, dbName, ObjectType.ACCOUNT);
    					String dbUserName = getSingleDatabaseDBUsersForLoginUser(nativeIdentity, dbName.toString(), conn);
    					// To drop the db user created for this DB Group
    					deleteDBUser(dbUserName, dbName.toString(), conn, true);
    				}
    			}
    		}
    	}

    	//ALIASES REMOVE IMPLEMENTATION FOR USER
    	if (!Util.isEmpty(hMap_aliases)) {
    		tempAddAliasMap = hMap_aliases.get("Add");
    		tempRemoveAliasMap = hMap_aliases.get("Remove");
    		// Alias removals run before alias adds.
    		if (!Util.isEmpty(tempRemoveAliasMap)) {

    			addRemoveAliasesToUser(tempRemoveAliasMap, conn, nativeIdentity, false, multimap_attrReq);
    		}

    		if (!Util.isEmpty(tempAddAliasMap)) {
    			addRemoveAliasesToUser(tempAddAliasMap, conn, nativeIdentity, true, multimap_attrReq);
    		}

    	}
    	
    	//DB USER LIST IMPLEMENTATION FOR ADD OPERATION
    	HashMap addhMap = (HashMap) hdbUsersList.get("Add");
    	List addDbUserList = null;
    	// Add entries are created as given, with no comparison against what already exists.
    	if (!Util.isEmpty(addhMap)) {
    		iter = addhMap.keySet().iterator();
    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    			addDbUserList = (List) addhMap.get(key);
    			if (!Util.isEmpty(addDbUserList)) {
    				createDBUserwithList(loginUserMap, addDbUserList, nativeIdentity, conn, key,hMap_dbGroups, multimap_attrReq, isAdd);
    			}
    		}
    	}

    	//DB GROUPS ADD IMPLEMENTATION FOR USER
    	HashMap addMap = (HashMap) hMap_dbGroups.get("Add");
    	if (!Util.isEmpty(addMap)) {
    		iter = addMap.keySet().iterator();
    		// A single string value is wrapped in this list so createDBUserwithList receives the
    		// same list form as list values.
    		addDbUserList = new ArrayList();

    		while (iter.hasNext()) {
    			ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();

    			Object removeDbUserObject = addMap.get(key);
    			if (removeDbUserObject != null) {
    				if (removeDbUserObject instanceof List) {
    					addDbUserList = (List) removeDbUserObject;
    					if (!Util.isEmpty(addDbUserList)) {
    						createDBUserwithList(loginUserMap, addDbUserList, nativeIdentity, conn, key, hMap_dbGroups, multimap_attrReq, isAdd);
    					}
    				} else if (removeDbUserObject instanceof String) {
    					String addDB = (String) removeDbUserObject;
    					if (Util.isNotNullOrEmpty(addDB)) {
    						addDbUserList.add(addDB);
    						createDBUserwithList(loginUserMap, addDbUserList, nativeIdentity, conn, key,hMap_dbGroups, multimap_attrReq, isAdd);
    					}
    				}
    			}

    		}
    	}
    
    }

    /**
     * Differs from handleRolesAndDBUserList: it has no "Set" reconciliation and no plain
     * database-user list, it applies aliases before database groups, it null-checks hMap_dbGroups,
     * and it passes the whole database-group Add map to addRemoveDBGroupAndCreateDBUser.
     */
    public void handleDbUserGroup(Map<String,Object> loginUserMap, String nativeIdentity, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hroleMap,
    		HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> hMap_dbGroups, HashMap<String, HashMap<ProvisioningPlan.AttributeRequest,Object>> hMap_aliases,
    		Connection conn, MultiMap multimap_attrReq, boolean isAdd ) throws Exception {

    	HashMap tempAddRoleMap = new HashMap();
    	HashMap tempRemoveRoleMap = new HashMap();
    	HashMap tempAddAliasMap = new HashMap();
    	HashMap tempRemoveAliasMap = new HashMap();
    	HashMap tempAddDBGroupMap = new HashMap();
    	String removeDB = null;

    	//ROLES Implementation
    	if (!Util.isEmpty(hroleMap)) {
    		tempAddRoleMap = hroleMap.get("Add");
    		tempRemoveRoleMap = hroleMap.get("Remove");
    		if (!Util.isEmpty(tempAddRoleMap)) {
    			addRemoveRolesToUser(tempAddRoleMap, conn, nativeIdentity, true);
    		}
    		if (!Util.isEmpty(tempRemoveRoleMap)) {
    			addRemoveRolesToUser(tempRemoveRoleMap, conn, nativeIdentity, false);
    		}
    	}

    	//ALIASES REMOVE & ADD IMPLEMENTATION FOR USER
    	if (!Util.isEmpty(hMap_aliases)) {
    		tempAddAliasMap = (HashMap) hMap_aliases.get("Add");
    		tempRemoveAliasMap = (HashMap) hMap_aliases.get("Remove");
    		if (!Util.isEmpty(tempRemoveAliasMap)) {
    			addRemoveAliasesToUser(tempRemoveAliasMap, conn, nativeIdentity, false, multimap_attrReq);
    		}
    		if (!Util.isEmpty(tempAddAliasMap)) {
    			addRemoveAliasesToUser(tempAddAliasMap, conn, nativeIdentity, true, multimap_attrReq);
    		}
    	}

    	//DB Groups implementation
    	if (!Util.isEmpty(hMap_dbGroups)) {
    		// The Add map is read here, but it is applied only after every removal below has run.
    		tempAddDBGroupMap = (HashMap) hMap_dbGroups.get("Add");
    		HashMap hDeleteMap = (HashMap) hMap_dbGroups.get("Remove");
    		Iterator iter = null;
    		List removeDbGroupList = null;
    		if (!Util.isEmpty(hDeleteMap)) {
    			iter = hDeleteMap.keySet().iterator();
    			while (iter.hasNext()) {
    				ProvisioningPlan.AttributeRequest key = (ProvisioningPlan.AttributeRequest) iter.next();
    				// As on the other path, a value can be a list of entries or a single
    				// database-group string, and each form is handled differently.
    				Object removeDbUserObject = hDeleteMap.get(key);
    				if (removeDbUserObject != null) {
    					if (removeDbUserObject instanceof List) {
    						removeDbGroupList = (List) removeDbUserObject;
    						if (!Util.isEmpty(removeDbGroupList)) {
    							removeDbUserFromList(removeDbGroupList, nativeIdentity, conn, key);
    						}
    					} else if (removeDbUserObject instanceof String) {

    						// The group string is first resolved to its database, then to the
    						// login's user there, and that database user is dropped.
    						removeDB = (String) removeDbUserObject;
    						StringBuffer dbName = new StringBuffer();
    						// To get the managed system name (Database name)
    						getManagedSystemName(removeDB, dbName, ObjectType.ACCOUNT);
    						// To get the DBname for the specific Account
    						String dbUserName = getSingleDatabaseDBUsersForLoginUser(nativeIdentity, dbName.toString(), conn);
    						// To drop the db user created for this DB Group
    						deleteDBUser(dbUserName, dbName.toString(), conn, true);
    					}
    				}
    			}
    		}

    		//DB GROUPS ADD IMPLEMENTATION FOR USER
    		if (!Util.isEmpty(tempAddDBGroupMap)) {
    			// The whole Add map goes through in one call, with true selecting add, together
    			// with loginUserMap and isAdd for creating the database users.
    			addRemoveDBGroupAndCreateDBUser(loginUserMap, tempAddDBGroupMap, conn, nativeIdentity, true, multimap_attrReq, isAdd);
    		}

    	}

    
    }
}
