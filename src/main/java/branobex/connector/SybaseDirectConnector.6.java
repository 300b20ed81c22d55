/*
 * Connects to a Sybase server over JDBC and changes logins and database users by calling Sybase
 * system procedures such as sp_modifylogin, sp_password and sp_changegroup. modifyLoginUser is the
 * main path: it applies the login's default database, language, full name, password and expiration
 * interval, collects any errors, and then hands group, role and alias changes to one of two
 * handlers. Helpers check that a group, user or role exists, or that a database is in _dblist,
 * before anything is changed. getManagedSystemName splits a "database.name" identity and leaves
 * its classification in the static _type field.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.Schema;
import branobex.tools.GeneralException;

public class SybaseDirectConnector extends JDBCConnector {
	/** Internal Members */
	private static EntityType _type;
	private static Log log = LogFactory.getLog(SybaseDirectConnector.class);
	/**
	 * Known database names; isDbNameValid checks against it, so a null or empty list makes every
	 * default database fail validation.
	 */
	protected ArrayList<String> _dblist;
	/**
	 * When false and database groups were requested, modifyLoginUser uses handleDbUserGroup;
	 * otherwise it uses handleRolesAndDBUserList.
	 */
	private boolean _isDbUserNameDetail_active;

	enum ObjectType {
		UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
	};

	/**
	 * Tells modifyDBUser what to do: ADD and SET both change the user's group, and any other value
	 * makes it throw.
	 */
	enum DB_GROUP_OP {
		UNKNOWN, ADD, SET, REMOVE
	};

	enum EntityType {
		UNKNOWN, LOGINUSER, DBUSER, DBGROUP, ROLE, ALIASUSER, SINGLELOGINUSER, SINGLEDATABASEUSER, SINGLEDBGROUP,
		SINGLEROLE, ALIAS, UNIONLOGINUSER, UNIONALIAS
	};

	/**
	 * Groups the database_groups and aliases values from Add requests by database name, putting
	 * them into the caller's map and returning that same map. Requests with other operations or
	 * attribute names are skipped, and a value that is neither a String nor a List adds nothing.
	 */
	public MultiMap scanPlanForRedandancy(List<AttributeRequest> attributeRequests, MultiMap userGroupNameMap) throws SchemaNotDefinedException,
			ObjectNotFoundException, ConnectionFailedException, ConnectorException {
		if (log.isDebugEnabled()) {
			log.debug("scanPlanForRedandancy---------");
		}
		AttributeRequest provElements = new AttributeRequest();
		String objAttrName;
		Object object = null;
		String dBUserNativeIdentity = null;
		List<String> dBUserNativeIdentityList = null;

		if (!Util.isEmpty(attributeRequests)) {
			ListIterator<AttributeRequest> itrProvList = attributeRequests.listIterator();
			Operation op;
			String opName;
			while (itrProvList.hasNext()) {
				provElements = itrProvList.next();
				objAttrName = provElements.getName();
				op = provElements.getOp();
				opName = op.name();

				if (opName.equals("Add") && (objAttrName.equals("database_groups") || objAttrName.equals("aliases"))) {
					object = provElements.getValue();

					if (object instanceof String) {
						dBUserNativeIdentity = (String) object;
						int delmiterIndex = dBUserNativeIdentity.indexOf(".");
						// The key is the trimmed text before the first dot, so "pubs2.grp1" is
						// stored under "pubs2"; each value is therefore expected to contain a dot.
						String dbName = dBUserNativeIdentity.substring(0, delmiterIndex).trim();
						userGroupNameMap.put(dbName, dBUserNativeIdentity);
					} else if (object instanceof List) {
						dBUserNativeIdentityList = (List<String>) object;
						Iterator<String> listIter = dBUserNativeIdentityList.iterator();

						while (listIter.hasNext()) {
							dBUserNativeIdentity = (String) listIter.next();
							int delmiterIndex = dBUserNativeIdentity.indexOf(".");
							String dbName = dBUserNativeIdentity.substring(0, delmiterIndex).trim();
							userGroupNameMap.put(dbName, dBUserNativeIdentity);
						}
					}
				}
			}
		}

		return userGroupNameMap;
	}

	/**
	 * Returns the part after the first dot and appends the part before it to databaseName, setting
	 * _type as a side effect. For example, "pubs2.jdoe" returns "jdoe", appends "pubs2", and takes
	 * its type from checkUserType.
	 */
	private String getManagedSystemName(String nativeIdentity, StringBuffer databaseName, ObjectType objectType)
			throws ConnectorException {
		int delmiterIndex = nativeIdentity.indexOf(".");
		String identity = nativeIdentity;
		String dbName = null;
		_type = EntityType.UNKNOWN;
		if (delmiterIndex != -1) {
			// remove database name
			identity = nativeIdentity.substring(delmiterIndex + 1).trim();
			dbName = nativeIdentity.substring(0, delmiterIndex).trim();
			if (!Util.isNullOrEmpty(dbName)) {
				_type = checkUserType(dbName, objectType);
				databaseName.append(dbName);
			} else if (objectType.equals(ObjectType.ACCOUNT)) {
				_type = EntityType.LOGINUSER;
			}
		} else {
			if (objectType.equals(ObjectType.ACCOUNT)) {
				_type = EntityType.LOGINUSER;
			}
		}

		// Login users are server-wide, so the whole identity is returned unchanged instead of the
		// stripped name.
		if (_type.equals(EntityType.LOGINUSER)) {
			identity = nativeIdentity;
		}
		return identity;
	}

	/**
	 * This method will modify the dbuser
	 * 
	 * @param grpName
	 * @param nativeIdentity
	 * @param dbName
	 * @param connection
	 * @param oper
	 * @throws ConnectorException
	 * @throws GeneralException
	 */
	public void modifyDBUser(String grpName, String nativeIdentity, String dbName, Connection connection,
			DB_GROUP_OP oper) throws ConnectorException, GeneralException {
		CallableStatement cstmt = null;

		if (log.isDebugEnabled()) {
			log.debug("Entering modifyDBUser " + dbName);
		}
		// A null group means there is nothing to change, so no statement is run.
		if (null != grpName) {
			try {
				if (oper == DB_GROUP_OP.ADD || oper == DB_GROUP_OP.SET) {

					// check for existence of this group
					boolean found = checkForExistence(EntityType.DBGROUP, dbName, grpName, connection);
					if (!found) {
						if (log.isDebugEnabled()) {
							log.debug("DB Group " + grpName + " not found on database " + dbName);
						}
						throw new ConnectorException("DB Group " + grpName + " not found on database " + dbName);
					} else {
						int count;
						StringBuffer changeGroupString = new StringBuffer();
						changeGroupString.append("sp_changegroup ?, ?");
						String sql = changeGroupString.toString();

						if (log.isDebugEnabled()) {
							log.debug("The SQL statement for modifyDBUser method is " + sql);
						}

						cstmt = connection.prepareCall(sql);
						count = 1;

						// The group is always bound as parameter 1. A null nativeIdentity leaves
						// parameter 2 unbound, and then the call fails and is wrapped in a
						// ConnectorException.
						if (null != grpName) {
							cstmt.setString(count, grpName);
						}

						if (null != nativeIdentity) {
							count++;
							cstmt.setString(count, nativeIdentity);
						}

						cstmt.executeUpdate();

					}
				} else {
					throw new ConnectorException("Remove database group operation not supported for database user");
				}
			} catch (ConnectorException ce) {
				throw ce;
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(cstmt);
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Nothing needs to be changed on database");
			}
		}
	}

	/**
	 * This method will check for the existence of given entity in database user
	 * or login user
	 * 
	 * @param type
	 * @param dbName
	 * @param loginName
	 * @param connection
	 */
	private boolean checkForExistence(EntityType type, String dbName, String loginName, Connection connection)
			throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String query = null;
		boolean found = false;
		StringBuffer sqlBuffer = new StringBuffer();
		try {
			if (type == EntityType.LOGINUSER) {
				query = getEntitySQL(EntityType.SINGLELOGINUSER);
			} else if (type == EntityType.DBUSER) {
				useDatabase(dbName, connection);
				sqlBuffer
						.append("select user_name(uid) as username  from sysusers where gid<>uid and user_name(uid) =?");
				query = sqlBuffer.toString();

			} else if (type == EntityType.ROLE) {
				query = getEntitySQL(EntityType.SINGLEROLE);
			} else if (type == EntityType.DBGROUP) {
				// check whether its a group or not
				useDatabase(dbName, connection);
				sqlBuffer.append("select * from sysusers where uid=gid and name=?");
				query = sqlBuffer.toString();
			}

			if (log.isDebugEnabled()) {
				log.debug("checkForExistence for entity " + type + " query is  " + query);
			}

			statement = getStatement(connection, query);
			// With a null name the placeholder is left unbound, and the resulting failure comes
			// back as a ConnectorException.
			if (null != loginName) {
				statement.setString(1, loginName);
			}
			result = executeStatement(statement, true);

			if (result.next()) {
				found = true;
			}
		} catch (Exception e) {
			throw new ConnectorException(e);
		}
		return found;
	}

	/**
	 * Returns false when _dblist is null or empty, and otherwise tests exact, case-sensitive
	 * membership.
	 */
	private boolean isDbNameValid(String databaseName) {
		boolean found = false;
		if (_dblist != null && !_dblist.isEmpty()) {
			found = _dblist.contains(databaseName);
		}
		return found;
	}

	/**
	 * This method will modify login user
	 * 
	 * @param loginUserMap
	 * @param nativeIdentity
	 * @param connection
	 * @param hroleMap
	 * @param hdbUsersList
	 * @param hMap_dbGroups
	 * @param hMap_aliases
	 * @param schema
	 * @param multimap_attrReq
	 * @param isAdd
	 * @throws ConnectorException
	 */
	public void modifyLoginUser(Map<String, Object> loginUserMap, String nativeIdentity, Connection connection,
			HashMap<String, HashMap<AttributeRequest, Object>> hroleMap,
			HashMap<String, HashMap<AttributeRequest, List<String>>> hdbUsersList,
			HashMap<String, HashMap<AttributeRequest, Object>> hMap_dbGroups,
			HashMap<String, HashMap<AttributeRequest, Object>> hMap_aliases, Schema schema,
			MultiMap multimap_attrReq, boolean isAdd) throws ConnectorException {
		CallableStatement cstmt = null;
		StringBuffer str;
		boolean found;
		String query = null;
		String errorlist = "";

		try {
			String dbName = (String) loginUserMap.get("default_database");
			str = new StringBuffer();
			found = false;
			if (null != dbName) {
				found = isDbNameValid(dbName);
				if (found) {
					cstmt = null;
					str.append("sp_modifylogin ?, defdb, ?");
					query = str.toString();
					if (log.isDebugEnabled()) {
						log.debug("The SQL for modify is " + query);
					}
					cstmt = connection.prepareCall(query);
					int count = 1;
					cstmt.setString(count, nativeIdentity);
					if (null != dbName) {
						count++;
						cstmt.setString(count, dbName);
					}
					cstmt.execute();

					cstmt.close();
				} else {
					errorlist = errorlist + "Default DB " + dbName + " not found ";
				}
			}

			String defLanguage = (String) loginUserMap.get("default_language");
			// us_english is skipped even when requested, so it is never checked or set by this
			// method.
			if ((defLanguage != null) && (!defLanguage.equals("us_english"))) {
				found = checkifLangExist(defLanguage, connection);
				if (found) {
					cstmt = null;
					str = null;
					str = new StringBuffer();
					str.append("sp_modifylogin ?, deflanguage, ?");
					query = str.toString();
					if (log.isDebugEnabled()) {
						log.debug("The SQL for modify is " + query);
					}
					cstmt = connection.prepareCall(query);
					int count = 1;
					cstmt.setString(count, nativeIdentity);
					if (null != defLanguage) {
						count++;
						cstmt.setString(count, defLanguage);
					}
					cstmt.execute();
					cstmt.close();
				} else {
					errorlist = errorlist + "Default Language " + defLanguage + " not found ";
				}
			}

			String fullname = (String) loginUserMap.get("full_name");
			if (null != fullname) {
				cstmt = null;
				str = null;
				str = new StringBuffer();
				str.append("sp_modifylogin ?, fullname, ?");
				query = str.toString();
				if (log.isDebugEnabled()) {
					log.debug("The SQL for modify is " + query);
				}
				cstmt = connection.prepareCall(query);
				int count = 1;
				cstmt.setString(count, nativeIdentity);
				if (null != fullname) {
					count++;
					cstmt.setString(count, fullname);
				}
				cstmt.execute();
				cstmt.close();
			}

			String chgPasswd = (String) loginUserMap.get("password");
			String currentPasswd = loginUserMap.get("currentPassword") != null ? (String) loginUserMap
					.get("currentPassword") : null;
			Boolean isPreExpire = loginUserMap.get("preExpire") != null ? (Boolean) loginUserMap.get("preExpire")
					: false;
			if (chgPasswd != null) {
				// This value is the caller password that the admin path passes to sp_password.
				String adminPassword = getEncryptedSchemaConfig(schema, "password");
				int pwdlen = 0;
				pwdlen = minPasswdlength(nativeIdentity, connection);
				// For example, with a minimum of 6, a 5-character password is recorded as an error
				// and no change is attempted.
				if (chgPasswd.length() < pwdlen) {
					errorlist = errorlist + "Password length is less then the minimum " + pwdlen + " ";
				} else {
					// The admin path runs when preExpire is set or no current password was given;
					// only a non-empty current password without preExpire uses the self-service
					// path.
					if ((null != isPreExpire && isPreExpire) || currentPasswd == null || currentPasswd.isEmpty()) {
						if(log.isDebugEnabled()){
							log.debug("Password change executed from admin context.");
						}
						changePassword(nativeIdentity, connection, chgPasswd, adminPassword);
					} else {
						changePasswordBySelfServe(connection, nativeIdentity, chgPasswd, currentPasswd);
					}
				}
			}

			if (null != loginUserMap.get("password_expiration_interval")) {
				setPasswordExpirationInterval(nativeIdentity,
						(String) loginUserMap.get("password_expiration_interval"), connection);
			}

			// errorlist starts as an empty string, so the null check never fails and the length
			// alone decides whether to throw.
			if (errorlist != null && errorlist.length() > 0) {
				if (log.isErrorEnabled()) {
					log.error("errorlist " + errorlist);
				}
				throw new ConnectorException(errorlist);
			} else {
				if (!_isDbUserNameDetail_active && hMap_dbGroups != null) {
					handleDbUserGroup(loginUserMap, nativeIdentity, hroleMap, hMap_dbGroups, hMap_aliases,
							connection, multimap_attrReq, isAdd);
				} else {
					handleRolesAndDBUserList(loginUserMap, nativeIdentity, hroleMap, hdbUsersList, hMap_dbGroups,
							hMap_aliases, connection, multimap_attrReq, isAdd);
				}
			}
		} catch (ConnectorException ce) {
			throw ce;
		} catch (Exception e) {
			throw new ConnectorException(e);
		}
	}

	/**
	 * Logs in as the user with currentPasswd and a NEWPASSWORD connection property, then runs
	 * sp_password on that session with currentPasswd as the caller password. It does nothing if
	 * the login connection is null or password_expired is not "NO".
	 */
	private void changePasswordBySelfServe(Connection adminCon, String nativeIdentity, String chgPasswd,
			String currentPasswd) throws SQLException, GeneralException {
		if (log.isDebugEnabled()) {
			log.debug("changePasswordBySelfServe execute: Native identity, chgPasswd and currentPasswd present.");
		}
		Properties properties = new Properties();
		String driverClass = (String) getAttributes().get("driverClass");
		String url = (String) getAttributes().get("url");
		properties.put("NEWPASSWORD", chgPasswd);
		Connection selfserveConnection = null;
		// The login details are read through the admin connection before the user's own session is
		// opened.
		HashMap<String, String> nativeIdentitydetails = getDisplayLoginDetails(nativeIdentity, adminCon);
		selfserveConnection = JDBCUtil.getConnection(driverClass, null, url, nativeIdentity, currentPasswd,
				properties);
		if (selfserveConnection != null) {

			// if password expired don't allow self serve
			if (nativeIdentitydetails != null && nativeIdentitydetails.containsKey("password_expired")
					&& "NO".equalsIgnoreCase(nativeIdentitydetails.get("password_expired"))) {
				changePassword(nativeIdentity, selfserveConnection, chgPasswd, currentPasswd);
			}

			selfserveConnection.close();
		}
	}

	/**
	 * Calls sp_password with the caller's password, the new password and then the login name. Each
	 * later value moves up one position when an earlier one is null, so the order of the bindings
	 * matters.
	 */
	private void changePassword(String nativeIdentity, Connection connection, String chgPasswd, String adminPassword)
			throws SQLException {
		CallableStatement cstmt;
		StringBuffer str;
		String query;
		cstmt = null;
		str = null;
		str = new StringBuffer();
		str.append("sp_password ?,?,?");
		query = str.toString();
		if (log.isDebugEnabled()) {
			log.debug("The SQL for modify is " + query);
		}

		cstmt = connection.prepareCall(query);
		int count = 1;
		cstmt.setString(count, adminPassword);
		if (null != chgPasswd) {
			count++;
			cstmt.setString(count, chgPasswd);
		}

		if (null != nativeIdentity) {
			count++;
			cstmt.setString(count, nativeIdentity);
		}

		cstmt.execute();
		cstmt.close();
		if(log.isDebugEnabled()){
			log.debug("changePassword executed successful.");
		}
	}
	
}
