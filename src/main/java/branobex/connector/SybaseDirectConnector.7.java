/*
 * Provisions a Sybase server over JDBC on top of JDBCConnector. Enable and disable first apply any
 * attribute changes through modify and then lock or unlock the login with sp_locklogin. Delete
 * either removes a login after populateDBList runs, or drops a role from master. Role grants and
 * revokes are first checked one by one through formAddRemoveRoleQuery, then sent as a single GRANT
 * or REVOKE statement, and per-request failures are recorded on the requests. checkUserType
 * classifies a name against the shared _dblist and yields UNKNOWN until that list is set.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.Schema;

public class SybaseDirectConnector extends JDBCConnector {

	private static Log log = LogFactory.getLog(SybaseDirectConnector.class);

	/**
	 * Names tested by isDbNameValid in checkUserType; while this is null, every classification
	 * stays UNKNOWN.
	 */
	protected ArrayList<String> _dblist;

	/**
	 * Kind of object a request targets; checkUserType combines it with _dblist membership to
	 * choose an EntityType.
	 */
	enum ObjectType {

		UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
	}

	/**
	 * Selectors passed to checkForExistence (ROLE and LOGINUSER here) and results returned by
	 * checkUserType.
	 */
	enum EntityType {

		UNKNOWN, LOGINUSER, DBUSER, DBGROUP, ROLE, ALIASUSER, SINGLELOGINUSER, SINGLEDATABASEUSER, SINGLEDBGROUP,
		SINGLEROLE, ALIAS, UNIONLOGINUSER, UNIONALIAS
	}

	/*
	 * This method returns the minimum password length by executing the SP command
	 * "sp_displaylogin loginname"
	 */
	public int minPasswdlength(String loginName, Connection connection) throws ConnectorException {
		// Stays -1 when no warning message contains the minimum-length label.
		int length = -1;
		CallableStatement cstmt = null;

		try {

			StringBuffer str = new StringBuffer();
			str.append("sp_displaylogin ?");
			String sql = str.toString();

			if (log.isDebugEnabled()) {
				log.debug("The SQL  is " + sql);
			}

			// The procedure's report is read from the statement's SQLWarning chain rather than
			// from a result set, so executeUpdate is enough to run it.
			cstmt = connection.prepareCall(sql);
			cstmt.setString(1, loginName);
			cstmt.executeUpdate();

			SQLWarning sqw = cstmt.getWarnings();
			String minlength = null;
			while (sqw != null) {
				sqw = sqw.getNextWarning();
				if (sqw != null) {
					String message = sqw.getMessage();
					String text = "Minimum password length:";
					int index = message.indexOf(text);
					if (index != -1) {

						// The value is the text after the label, trimmed; for example "Minimum
						// password length: 6" gives " 6", then "6", then 6. A non-numeric value
						// throws, and the catch below wraps it in ConnectorException.
						minlength = message.substring(index + text.length(), message.length());
						minlength = minlength.trim();
						length = Integer.parseInt(minlength);
						break;
					}

				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception ");
			}
			throw new ConnectorException(e);
		} finally {
			closeStatement(cstmt);
		}

		return length;
	}

	/*
	 * This method checks whether the given language exists in the syslanguages
	 * table of the master database.
	 */
	private boolean checkifLangExist(String lang, Connection connection) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet results = null;
		boolean found = false;
		String query = null;

		try {
			// syslanguages is read from master, so the connection is switched there first and
			// stays on master afterwards.
			useDatabase("master", connection);
			query = "select name from syslanguages";
			statement = getStatement(connection, query);
			results = executeStatement(statement, true);
			while (results.next()) {
				// The match is an exact, case-sensitive string comparison.
				if (results.getString("name").equals(lang)) {
					found = true;
					break;
				}
			}
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}

		return found;
	}

	/**
	 * the method addRemoveRolesToUser() is used to add a role to a user or to
	 * remove a role from a user. This method takes a HashMap which has both
	 * AttributeRequests which are roles. It can be both List and String values.
	 * 
	 * The Ops is a boolean operator which indicates two operations to be done here.
	 * If it is true then it is grant role and if it is false it's a revoke role
	 * This methods forms the query for both add and remove roles for user. If there
	 * are any errors in adding a role then these errors are collectively tacked and
	 * delivered back to the provisioning engine through ProvisioningResult so that
	 * the role assignment is in partial commited state.
	 * 
	 * @param hMaprole
	 * @param connection
	 * @param loginUserName
	 * @param Ops
	 * @throws ConnectorException
	 */
	private void addRemoveRolesToUser(HashMap<ProvisioningPlan.AttributeRequest, Object> hMaprole,
			Connection connection, String loginUserName, boolean Ops) throws ConnectorException {
		Iterator iter = hMaprole.keySet().iterator();
		String roleName = null;
		boolean exist = false;
		ProvisioningResult presult = null;
		Iterator listIter = null;
		List roleList = null;
		// roles that got a placeholder in the query, in placeholder order
		List<String> validRoles = new ArrayList<String>();
		StringBuffer error = new StringBuffer();
		StringBuffer sucess = new StringBuffer();
		StringBuffer query = null;
		int count = 1;
		// Ops picks the verb here and the preposition later: TO for GRANT, FROM for REVOKE.
		if (Ops) {
			query = new StringBuffer("GRANT ROLE ");
		} else {
			query = new StringBuffer("REVOKE ROLE ");
		}
		ArrayList loginuserRoleList = null;
		boolean alreadyPresent = false;
		Object obj = null;
		ProvisioningPlan.AttributeRequest key = null;
		ArrayList<String> errorlist = new ArrayList<String>();
		ArrayList<String> sucesslist = new ArrayList<String>();
		StringBuffer validQuery = new StringBuffer();
		boolean isValidQuery = false;
		while (iter.hasNext()) {

			key = (ProvisioningPlan.AttributeRequest) iter.next();
			obj = hMaprole.get(key);
			log.debug(" I ");
			// For a list value, each role is validated; a valid role adds one "?," placeholder and
			// is appended to validRoles, so the binding order matches the placeholder order.
			if ((obj instanceof List) && obj != null) {
				log.debug(" II " + obj);
				roleList = (List) obj;
				listIter = roleList.iterator();
				while (listIter.hasNext()) {
					roleName = (String) listIter.next();
					formAddRemoveRoleQuery(Ops, roleName, errorlist, sucesslist, connection, validQuery, true,
							loginUserName);
					if (log.isDebugEnabled()) {
						log.debug("Validquery is 1 " + validQuery.toString());
					}
					// formAddRemoveRoleQuery reports a valid role by appending "true" to
					// validQuery. The buffer is replaced after each role so the next check starts
					// empty.
					if (validQuery.toString().equals("true")) {
						query.append("?").append(",");
						validRoles.add(roleName);

						isValidQuery = true;

					}
					validQuery = new StringBuffer();
				}

				// Errors are concatenated and any success messages are appended after them, so one
				// failed result on this request lists what was rejected and what was accepted. The
				// final character of the combined text is dropped.
				if (!errorlist.isEmpty()) {
					for (String element : errorlist) {
						error.append(element);
					}
					if (error.length() > 0) {
						if (!sucesslist.isEmpty()) {
							log.debug("sucess list  " + sucesslist);
							for (String element : sucesslist) {
								sucess.append(element);
							}
						}
						if (sucess.length() > 0) {
							error.append(sucess);
						}
						presult = new ProvisioningResult();
						presult.setStatus("failed");
						presult.addError(error.substring(0, error.length() - 1));
						key.setResult(presult);

					}
				}
			} else if ((obj instanceof String)) {
				roleName = (String) obj;
				if (roleList == null) {

					roleList = new ArrayList();
				}
				roleList.add(roleName);

				formAddRemoveRoleQuery(Ops, roleName, errorlist, sucesslist, connection, validQuery, false,
						loginUserName);
				if (log.isDebugEnabled()) {
					log.debug("Validquery is 2 " + validQuery.toString());
				}
				if (validQuery.toString().equals("true")) {
					query.append("?").append(",");
					validRoles.add(roleName);
					isValidQuery = true;
					log.debug("query is 1 " + query.toString());
				}
				validQuery = new StringBuffer();
				if (!errorlist.isEmpty()) {
					for (String element : errorlist) {
						error.append(element);
					}
					if (error.length() > 0) {
						presult = new ProvisioningResult();
						presult.setStatus("failed");
						presult.addError(error.toString());
						key.setResult(presult);
					}

				}
				// The error list is renewed after a String request so its messages are not carried
				// into the next key.
				errorlist = new ArrayList<String>();

			}
		}
		// The statement runs only if at least one role passed validation; rejected roles are still
		// reported on their own requests, so the operation can partly succeed.
		if (isValidQuery) {
			String sql = null;
			if (query.length() > 0) {
				// Removes the trailing comma. Example: grant with valid roles r1 and r2 becomes
				// "GRANT ROLE ?,?", then "GRANT ROLE ?,? TO  ?".
				sql = query.substring(0, query.length() - 1);
			}
			String subs = null;
			if (Ops) {
				subs = " TO ";
			} else {
				subs = " FROM ";
			}

			sql = sql + subs + " ?";
			PreparedStatement statement = null;
			ResultSet result = null;
			try {
				if (log.isDebugEnabled()) {
					log.debug("addRemoveRolesToUser " + sql);
				}
				statement = getStatement(connection, sql);
				listIter = validRoles.iterator();
				while (listIter.hasNext()) {
					roleName = (String) listIter.next();
					// Roles bind to positions 1..n in validRoles order; the login then takes
					// position n+1, for example 3 when there are two roles.
					statement.setString(count, roleName);
					count++;

				}
				if (null != loginUserName) {
					statement.setString(count, loginUserName);
				}
				executeStatement(statement, false);

			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error("Exception removeRolesToUser " + e.getMessage(), e);
				}
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(statement);
			}

		}
	}

	/**
	 * This method is called from addRemoveRolesToUser. It fills two lists, one
	 * for errors and one for successes. Error is used to store the errors while
	 * granting or revoking roles and sucess is used to store the successful
	 * assignment/revoking of roles. It first checks that the role exists. For a
	 * revoke, for example of role "administrator" from the user "sa", it fetches
	 * the roles granted to the user sa in an arrayList which is called
	 * loginuserRoleList and marks the revoke as valid only if the role is assigned
	 * to the user, otherwise it puts the error in the errorlist in below format,
	 * where roleName=administrator and loginUserName is sa: " Role administrator
	 * has not been granted to user sa"
	 * 
	 * Similar case is for granting a role. A valid role is reported by appending
	 * "true" to validQuery.
	 * 
	 * @param Ops
	 * @param roleName
	 * @param errorList
	 * @param sucessList
	 * @param conn
	 * @param validQuery
	 * @param isList
	 * @param loginUserName
	 * @throws ConnectorException
	 */
	private void formAddRemoveRoleQuery(boolean Ops, String roleName, ArrayList<String> errorList,
			ArrayList<String> sucessList, Connection conn, StringBuffer validQuery, boolean isList,
			String loginUserName) throws ConnectorException {
		StringBuffer error = new StringBuffer();
		StringBuffer sucess = new StringBuffer();
		ArrayList loginuserRoleList = null;
		boolean alreadyPresent = false;
		// Every role, granted or revoked, must exist in master first; otherwise only an error
		// message is produced and validQuery stays empty.
		boolean exist = checkForExistence(EntityType.ROLE, "master", roleName, conn);
		if (!exist) {
			log.debug(" in not exist ");
			error.append("Cannot ");
			if (Ops) {
				error.append("add ");
			} else {
				error.append("remove ");
			}

			error.append(" role ").append(roleName).append(", it does not exist ");
			// In list form each message ends with a separator so the caller can join the messages
			// directly.
			if (isList) {
				error.append(",");
			}
		} else if (!Ops) {
			// A revoke is valid only when getRoles for the login already contains the role; an
			// empty or null result makes it an error.
			loginuserRoleList = getRoles(loginUserName);
			if (null != loginuserRoleList && !loginuserRoleList.isEmpty()) {
				alreadyPresent = loginuserRoleList.contains(roleName);
			}
			if (alreadyPresent) {
				validQuery.append("true");
				if (isList) {
					sucess.append(" Removed role ").append(roleName).append("'");
				}

			} else {
				error.append(" Role ").append(roleName).append(" has not been granted to user ").append(loginUserName);
				if (isList) {
					error.append(" ,");
				}
			}
		} else {
			// A grant of an existing role is always treated as valid, with no check that the user
			// already holds it.
			validQuery.append("true");
			if (isList) {
				sucess.append(" Sucessfully  Added role ").append(roleName).append(" ,");
			}
		}

		// For each role, at most one of the error or success buffers is non-empty, so only one
		// list grows per call.
		if (error.length() > 0) {
			log.debug("adding to erro list ");
			errorList.add(error.toString());

		}
		if (sucess.length() > 0) {
			log.debug("adding to sucess list ");
			sucessList.add(sucess.toString());

		}

	}

	/*
	 * This method is used to lock or unlock a sybase user depending on the status
	 * boolean variaable
	 */
	private void changeUserStatus(String loginName, boolean status, Connection connection) throws ConnectorException {
		// The login must exist in master; otherwise nothing is executed and a ConnectorException
		// is thrown.
		boolean exist = checkForExistence(EntityType.LOGINUSER, "master", loginName, connection);
		StringBuffer error = new StringBuffer();
		if (exist) {
			// sp_locklogin is run with master as the current database.
			useDatabase("master", connection);
			if (log.isDebugEnabled()) {
				log.debug("Setting connection to use master database before sp_locklogin call");
			}
			CallableStatement cstmt = null;
			StringBuffer str = new StringBuffer();
			str.append(" sp_locklogin ?");
			String sql = str.toString();
			// status false locks the login and true unlocks it. The action is written into the SQL
			// text, and only the login name is bound.
			if (!status) {
				sql = sql + " , 'lock'";
			} else {

				sql = sql + " , 'unlock'";
			}
			try {
				if (log.isDebugEnabled()) {
					log.debug("changeUserStatus query is  " + sql);
				}
				cstmt = connection.prepareCall(sql);

				cstmt.setString(1, loginName);
				cstmt.executeUpdate();
			}
			
			catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(cstmt);
			}

		} else {
			throw new ConnectorException(" LoginUser does not exist");
		}

	}

	/**
	 * This method disable an account.
	 */
	public void disable(ProvisioningPlan.AbstractRequest object, boolean isAccount)
			throws ConnectorException, ObjectNotFoundException {
		Schema schema = null;
		String loginUserName = object.getNativeIdentity();
		List attrRequestslist = object.getAttributeRequests();
		if (isAccount) {
			Connection connection = null;
			try {
				// Attribute changes are applied before the lock, so a failure in modify stops the
				// call before the account is locked.
				if (!Util.isEmpty(attrRequestslist)) {
					modify(object, isAccount);
				}
				schema = getSchema("account");
				// A connection is taken from the account schema for the lock and is always closed
				// in finally.
				connection = getConnection(schema, null);
				changeUserStatus(loginUserName, false, connection);
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeConnection(connection);
			}
		} else {
			// Only account requests can be disabled; any other request type fails immediately.
			throw new ConnectorException("Disable operation is not supported for Non Account type");
		}
	}

	/**
	 * This method enables an account..
	 */
	public void enable(ProvisioningPlan.AbstractRequest object, boolean isAccount)
			throws ConnectorException, ObjectNotFoundException {
		Schema schema = null;
		List attrRequestslist = object.getAttributeRequests();
		String loginUserName = object.getNativeIdentity();
		if (isAccount) {
			Connection connection = null;
			try {
				// As in disable, pending attribute changes are applied before the account is
				// unlocked.
				if (!Util.isEmpty(attrRequestslist)) {
					modify(object, isAccount);
				}
				schema = getSchema("account");
				connection = getConnection(schema, null);
				// true selects the unlock action in changeUserStatus.
				changeUserStatus(loginUserName, true, connection);
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeConnection(connection);
			}
		} else {
			// Only account requests can be enabled; any other request type fails immediately.
			throw new ConnectorException("Enable operation is not supported for Non Account type");
		}

	}

	/** This method is for deleting the objects from sybase database. **/
	public void delete(ProvisioningPlan.AbstractRequest object, boolean isAccount)
			throws ConnectorException, ObjectNotFoundException, SQLException {
		Connection connection = null;
		PreparedStatement statement = null;
		String loginUserName = object.getNativeIdentity();
		Schema schema = null;
		StringBuffer sql = new StringBuffer();
		if (isAccount) {
			try {
				schema = getSchema("account");
				connection = getConnection(schema, null);

				// populateDBList runs on the same connection before deleteLoginUser, which uses
				// that connection to remove the login.
				populateDBList(connection);
				deleteLoginUser(loginUserName, connection);
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeConnection(connection);
			}
		} else {
			// The role name is placed in the SQL text between single quotes after
			// Util.quoteSQLPassword, not bound as a parameter.
			sql.append("DROP ROLE '");
			sql.append(Util.quoteSQLPassword(loginUserName));
			sql.append("'");
			try {

				// schema is still null on this branch, so the connection is requested without a
				// schema.
				connection = getConnection(schema, null);
				useDatabase("master", connection);
				boolean found = false;
				found = checkForExistence(EntityType.ROLE, "master", loginUserName, connection);
				// A missing role raises ObjectNotFoundException, which the next catch rethrows
				// unchanged instead of wrapping it, so callers can tell "not found" apart from
				// other failures.
				if (!found) {
					throw new ObjectNotFoundException("Role " + loginUserName + " not found on sybase server ");
				}
				statement = getStatement(connection, sql.toString());
				executeStatement(statement, false);

			} catch (ObjectNotFoundException e) {
				throw e;
			} catch (Exception e) {
				throw new ConnectorException(e);
			} finally {
				JDBCUtil.closeStatement(statement);
				JDBCUtil.closeConnection(connection);
			}

		}
	}
	
	/** 
	 * This method identifies user type 
	 * 
	 * @param checkString user string
	 * @param objectType object type
	 * @return user type
	 * @throws ConnectorException
	 */
	public EntityType checkUserType(String checkString, ObjectType objectType)
			throws ConnectorException {

		EntityType userType = EntityType.UNKNOWN;

		// Without _dblist the result is always UNKNOWN, whatever the object type.
		if (_dblist != null) {
			boolean found = isDbNameValid(checkString);

			// A name that is not a valid database name becomes LOGINUSER only for ACCOUNT; every
			// other object type stays UNKNOWN.
			if (!found) {
				if (objectType.equals(ObjectType.ACCOUNT)) {
					userType = EntityType.LOGINUSER;
				}
			} else {

				// A valid database name maps ACCOUNT to DBUSER, DATABASE_GROUP to DBGROUP and
				// ALIAS to ALIASUSER. GROUP gives UNKNOWN in both branches.
				if (objectType.equals(ObjectType.ACCOUNT)) {
					userType = EntityType.DBUSER;
				} else if (objectType.equals(ObjectType.DATABASE_GROUP)) {
					userType = EntityType.DBGROUP;
				} else if (objectType.equals(ObjectType.ALIAS)) {
					userType = EntityType.ALIASUSER;
				}

			}
		}

		return userType;
	}

}
