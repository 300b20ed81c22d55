package branobex.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OracleDBConnector extends JDBCConnector {

	private static Log log = LogFactory.getLog(branobex.connector.OracleDBConnector.class);
	private String _errorString;
	private boolean bLogEnabled;

	public boolean checkForSysPrivExist(Connection c, List<String> SysPrivListProvisioning, String roleName)
			throws branobex.connector.ConnectorException {
		if (bLogEnabled)
			enterFunction("checkForSysPrivExist");

		String sql = null;
		PreparedStatement statement = null;
		ResultSet res = null;
		String tempPrivName = null;
		String finalPrivName = null;
		String finalPrivNameWithApos = null;
		boolean exist = false;
		// Starts true, so an empty list counts as all privileges existing. It becomes false once
		// any lookup finds no row.
		boolean sysPrivExist = true;

		try {
			for (int i = 0; i < SysPrivListProvisioning.size(); i++) {
				exist = false;
				tempPrivName = SysPrivListProvisioning.get(i);

				// Only the exact upper-case marker " (ADMIN_OPTION =" is cut off by the indexOf
				// below. If the marker is written in another case it passes this test but is not
				// found, so substring(0, -1) throws and the format ConnectorException below is
				// raised.
				if (tempPrivName.toUpperCase().contains(" (ADMIN_OPTION =")) {
					finalPrivName = tempPrivName.substring(0, (tempPrivName.indexOf(" (ADMIN_OPTION =")));
				} else
					finalPrivName = tempPrivName.trim();

				finalPrivNameWithApos = ObjectWithAposTrophie(finalPrivName);

				sql = "SELECT NAME FROM SYSTEM_PRIVILEGE_MAP WHERE NAME = ?";
				statement = getStatement(c, sql);
				statement.setString(1, finalPrivNameWithApos);

				res = executeStatement(statement, true);

				if (res.next())
					exist = true;

				// The loop continues after a miss, so one message is appended per missing
				// privilege.
				if (!exist) {
					sysPrivExist = false;
					_errorString = _errorString
							+ " Either system privilege does not exist or you need to provide system privilege in correct format that is PRIVILEGE NAME (ADMIN_OPTION ='YES' OR 'NO')  ";
				}
			} // end for loop

		} catch (StringIndexOutOfBoundsException e) {

			if (bLogEnabled)
				log.debug(
						"Either system privilege does not exist or you need to provide system privilege in correct format that is PRIVILEGE NAME (ADMIN_OPTION ='YES' OR 'NO') ");
			throw new ConnectorException("If user or group is getting created or updated "
					+ "the user or group is created and the other attribute of user or group are updated but system privilege is not added "
					+ "as either system privilege does not exist or you need to provide system privilege in correct format that is PRIVILEGE NAME (ADMIN_OPTION ='YES' OR 'NO') ");

		} catch (SQLException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);

		} catch (ConnectorException e) {

			// Caught before Exception so a ConnectorException is rethrown unchanged rather than
			// wrapped a second time.
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw (e);

		} catch (Exception e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);

		} finally {
			// The finally block runs on both success and failure, so the result set and statement
			// are closed even when an exception is thrown.
			closeResult(res);
			res = null;
			closeStatement(statement);
			statement = null;
		}

		if (bLogEnabled)
			exitFunction("checkForSysPrivExist");

		return sysPrivExist;
	}

	// This method will return with the list of system privilege with admin option
	// 'YES' that can be send for provisioning
	public String addSysPrivsAdminOption(Connection c, List<String> sysPrivList, String objectName)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("addSysPrivsAdminOption");

		String role_name = null;
		String admin_option = null;
		String final_role_name = null;
		String entitlements_to_add_with_admin_option = null;

		Iterator iter = sysPrivList.iterator();
		int i = 0;

		try {
			for (; iter.hasNext() && i < sysPrivList.size(); i++) {

//Get system privilege name		
				role_name = sysPrivList.get(i);
				// An entry without the marker gives indexOf -1, and substring throws
				// StringIndexOutOfBoundsException. The loop stops there: the error is appended,
				// and only the names collected before that entry are returned.
				final_role_name = role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION =")));

//Get system privilege admin option
				admin_option = role_name.substring(role_name.indexOf(" (ADMIN_OPTION ="));

//Check if system privilege has admin option yes
				if (admin_option.indexOf("'YES'") > -1) {

					// The result is comma-joined names. ["CREATE SESSION (ADMIN_OPTION ='YES')",
					// "ALTER USER (ADMIN_OPTION ='NO')"] gives "CREATE SESSION". An empty list or
					// no 'YES' entries gives null.
					if (null == entitlements_to_add_with_admin_option) {
						entitlements_to_add_with_admin_option = final_role_name;
					} else
						entitlements_to_add_with_admin_option = entitlements_to_add_with_admin_option + ","
								+ final_role_name;

				}
			} // end for

		} catch (IndexOutOfBoundsException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString
					+ "System privileges was not added , The format of the value entered while adding sysprivileges is not correct please follow this format' SYSTEM PRIVILEGE NAME (ADMIN_OPTION ='YES'or'NO') '";

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString
					+ "System privileges was not added , The format of the value entered while adding sysprivileges is not correct please follow this format' SYSTEM PRIVILEGE NAME (ADMIN_OPTION ='YES'or'NO') '";
		}

		if (bLogEnabled)
			exitFunction("addSysPrivsAdminOption");
		return (entitlements_to_add_with_admin_option);
	}

	// This method will return with the list of system privilege with admin option
	// 'NO' that can be send for provisioning
	public String addSysPrivsNoAdminOptin(Connection c, List<String> sysPrivList, String objectName)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("addSysPrivsNoAdminOptin");

		String role_name = null;
		String admin_option = null;
		String final_role_name = null;
		String final_role_name_no_admin_option = null;

		Iterator iter = sysPrivList.iterator();
		int i = 0;

		try {
			for (; iter.hasNext() && i < sysPrivList.size(); i++) {

//Get system privilege name		
				role_name = sysPrivList.get(i);
				final_role_name = role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION =")));

//Get system privilege admin option
				admin_option = role_name.substring(role_name.indexOf(" (ADMIN_OPTION ="));

//Check if system privilege has admin option No
				if (admin_option.indexOf("'NO'") > -1) {
					// Mirror of the 'YES' method. For the same example list this gives "ALTER
					// USER", or null when nothing matches.
					if (null == final_role_name_no_admin_option) {
						final_role_name_no_admin_option = final_role_name;
					} else
						final_role_name_no_admin_option = final_role_name_no_admin_option + "," + final_role_name;

				}
			} // end for

		} catch (IndexOutOfBoundsException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString
					+ "System privileges was not added , The format of the value entered while adding sysprivileges is not correct please follow this format' SYSTEM PRIVILEGE NAME (ADMIN_OPTION ='YES'/'NO') '";

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + "System privileges was not added Reason : " + e.getMessage();
		}

		if (bLogEnabled)
			exitFunction("addSysPrivsNoAdminOptin");
		return (final_role_name_no_admin_option);
	}

	// This method will query db and retrieve for system privileges granted to user
	// or group
	public List<String> populateSysPrivList(Connection c, List<String> sysPrivList, String objName) {
		if (bLogEnabled)
			enterFunction("populateSysPrivList");

		PreparedStatement statement = null;

		String finalObjectName = ObjectWithAposTrophie(objName);

		ResultSet res = null;
		String granted_priv = null;
		String adminOption = null;
		String sql = "SELECT PRIVILEGE,ADMIN_OPTION FROM SYS.DBA_SYS_PRIVS WHERE GRANTEE= ?";
		try {

			statement = getStatement(c, sql);
			statement.setString(1, finalObjectName);

			res = executeStatement(statement, true);

			while (res.next()) {
				granted_priv = res.getString("PRIVILEGE");
				adminOption = res.getString("ADMIN_OPTION");
				// Builds the "NAME (ADMIN_OPTION ='YES')" form that the add and remove methods
				// parse back. Rows are appended to the caller's list, and that same list is
				// returned.
				sysPrivList.add(granted_priv + " (ADMIN_OPTION ='" + adminOption + "')");

			}

		} catch (SQLException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			// Errors are recorded in _errorString, not thrown. Rows read before the failure stay
			// in the list.
			_errorString = _errorString + e.getMessage();

		} catch (ConnectorException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();

		} finally {
			closeStatement(statement);
			statement = null;
			closeResult(res);
			res = null;
		}

		if (bLogEnabled)
			exitFunction("populateSysPrivList");
		return sysPrivList;
	}

//This method will select all the system privileges irrespective of admin option to be deleted for provisioning
	public String removeSysprivs(Connection c, List<String> sysPrivList, String objectName)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("removeSysprivs");

		String role_name = null;
		String final_role_name = null;
		Iterator iter = sysPrivList.iterator();
		int i = 0;

		try {
			for (; iter.hasNext() && i < sysPrivList.size(); i++) {
				role_name = sysPrivList.get(i);

				if (null == final_role_name)
					final_role_name = role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION")));
				else
					final_role_name = final_role_name + "," + role_name.substring(0, (role_name.indexOf(" (ADMIN_OPTION")));

			} // end for

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException("The format of system privilege is not correct.Please check");
		}

		if (bLogEnabled)
			exitFunction("removeSysprivs");
		return (final_role_name);
	}

	public boolean checkForRoleExist(Connection c, List<String> roleList, String objName) throws ConnectorException {
		if (bLogEnabled)
			enterFunction("checkForRoleExist");

		String sql = null;
		PreparedStatement statement = null;
		ResultSet res = null;
		String tempRoleName = null;
		String finalRoleName = null;

// boolean exist is used in the for loop to check if each Role exists one by one
		boolean exist = false;

// boolean roleExist stays true only if all roles exist; if any of the roles does not exist it is set to false
		boolean roleExist = true;
		try {

			for (int i = 0; i < roleList.size(); i++) {
				exist = false;
				tempRoleName = roleList.get(i);

				finalRoleName = ObjectWithAposTrophie(tempRoleName);

				sql = "SELECT ROLE FROM DBA_ROLES  WHERE ROLE = ?";
				statement = getStatement(c, sql);

				if (null != finalRoleName)
					statement.setString(1, finalRoleName);

				res = executeStatement(statement, true);
				if (res.next()) {
					exist = true;

					if (bLogEnabled)
						log.debug("exist is " + exist);
				}
				if (!exist) {
					roleExist = false;

					if (bLogEnabled)
						log.debug("roleExist is " + roleExist + "  Role " + tempRoleName + " does not exist ");

					_errorString = _errorString + " Role " + tempRoleName + " does not exist, ";

				}
			} // end for loop

		} catch (SQLException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
			throw new ConnectorException(
					"If you are creating or updating the user or group the user or group is created  or other attributes are updated but all Roles are not added as "
							+ tempRoleName + " may not exist on server " + e);

		} catch (ConnectorException e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
			throw (e);

		} catch (Exception e) {

			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
			throw new ConnectorException(e);

		} finally {
			closeResult(res);
			res = null;
			closeStatement(statement);
			statement = null;
		}

		if (bLogEnabled)
			exitFunction("checkForRoleExist");

		return roleExist;

	}

//This method will return list of roles to be added while provisioning
	public String addRoles(Connection c, List<String> roleList, String objectName) throws ConnectorException {
		if (bLogEnabled)
			enterFunction("addRoles");

		String role_name = null;
		String final_role_name = null;
		Iterator iter = roleList.iterator();
		int i = 0;
		for (; iter.hasNext() && i < roleList.size(); i++) {

//If its the first role then add it without comma if its not then add with comma
			if (null == role_name) {
				role_name = roleList.get(i);
				// An invalid name makes quoteRoleName throw a ConnectorException. It is not caught
				// here, so no partial list is returned.
				final_role_name = quoteRoleName(role_name);
			} else if (null != final_role_name) {

				final_role_name = final_role_name + "," + quoteRoleName(roleList.get(i));
			}
		} // end for

		if (bLogEnabled) {
			log.debug("final role names are " + final_role_name);
			exitFunction("addRoles");
		}
		return final_role_name;
	}

	// This method will return list of roles to be removed while provisioning
	public String removeRoles(Connection c, List<String> roleList, String objectName) throws ConnectorException {
		if (bLogEnabled)
			enterFunction("removeRoles");

		String role_name = null;
		String final_role_name = null;
		Iterator iter = roleList.iterator();
		int i = 0;
		for (; iter.hasNext() && i < roleList.size(); i++) {

			//If its the first role then add it without comma if its not then add with comma
			if (null == role_name) {
				role_name = roleList.get(i);
				final_role_name = quoteRoleName(role_name);
			} else if (null != final_role_name) {
				final_role_name = final_role_name + "," + quoteRoleName(roleList.get(i));
			}
		} // end for

		if (bLogEnabled)
			exitFunction("removeRoles");
		return (final_role_name);
	}

	// Oracle quoted identifiers may not contain double quotation marks or the null character
	private String quoteRoleName(String roleName) throws ConnectorException {
		// Null is rejected here, before any concatenation. A double quote would end the identifier
		// early, and Oracle does not allow NUL inside one.
		if (null == roleName || roleName.indexOf('"') > -1 || roleName.indexOf('\0') > -1) {
			throw new ConnectorException("Role name " + roleName + " is not a valid role name");
		}
		return "\"" + roleName + "\"";
	}
}
