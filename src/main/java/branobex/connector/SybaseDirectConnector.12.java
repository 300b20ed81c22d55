/*
 * Connects Sybase login users to their per-database users, groups and aliases, working through the
 * JDBC helpers inherited from JDBCConnector. getDBUsersConnectedtoLoginUser goes through each
 * database in _dblist, switches to it, runs the database-user query bound to the login name, and
 * collects user and group names or, when no row comes back, aliases. removeDbUserFromList resolves
 * each requested entry to a database name, confirms through checkIfDBUserExistForLoginUser that
 * the login's database user exists there, deletes it, and gathers success and error text. The
 * static _type is only read here, so it must be non-null before removeDbUserFromList runs, or the
 * equals calls throw.
 */
package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;

public class SybaseDirectConnector extends JDBCConnector {

	/**
	 * Logging for the Connector.
	 */
	private static Log log = LogFactory.getLog(SybaseDirectConnector.class);

	/**
	 * Query used to look up the aliases of a login user.
	 */
	private static String aliasQuery;

	enum ObjectType {
		UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
	};

	enum EntityType {
		UNKNOWN, LOGINUSER, DBUSER, DBGROUP, ROLE, ALIASUSER, SINGLELOGINUSER, SINGLEDATABASEUSER, SINGLEDBGROUP, SINGLEROLE, ALIAS, UNIONLOGINUSER, UNIONALIAS
	};

	/**
	 * Static, so every connector instance in the JVM shares one value, and it decides which branch
	 * removeDbUserFromList takes.
	 */
	private static EntityType _type;

	/**
	 * Databases the connector looks into for the database users of a login
	 * user.
	 */
	protected ArrayList<String> _dblist;

	protected JDBCConnector.JDBCObjectIterator iterator;

	/**
	 * This method is use to remove database user from list ,added while
	 * creating loginuser.
	 *
	 * @param dbUserList
	 *            List of database entries
	 * @param nativeIdentity
	 *            Login user name
	 * @param connection
	 *            Connection object
	 * @param attrReq
	 *            Attribute request that receives a failed result on errors
	 * @throws ConnectorException
	 *             ConnectorException
	 */

	public void removeDbUserFromList(
			List dbUserList,
			String nativeIdentity, Connection connection,
			ProvisioningPlan.AttributeRequest attrReq)
			throws ConnectorException {

		String listEntry = null;
		String dbUserName = null;
		String dbGroup = null;

		// Both strings gather message fragments across the loop; each DBUSER error fragment ends
		// in a separator character that is cut off before reporting.
		String error = "", sucess = "";

		if (!dbUserList.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("dbUserList is " + dbUserList.size());
			}
			@SuppressWarnings("rawtypes")
			Iterator iterator = dbUserList.iterator();
			while (iterator.hasNext()) {
				listEntry = (String) iterator.next();
				if (listEntry != null) {
					log.debug("listEntry  is  " + listEntry);
					StringBuffer dbName = new StringBuffer();
					// The database name is returned through the dbName buffer, which is why a
					// fresh StringBuffer is built for every entry.
					dbUserName = getManagedSystemName(listEntry,
							dbName, ObjectType.ACCOUNT);

					/* If it's for a dbUser */
					if (_type.equals(EntityType.DBUSER)) {
						dbGroup = "public";
						// Returns null when the login has no database user in dbName; otherwise it
						// returns the username of the last row read.
						String s_dbUser = checkIfDBUserExistForLoginUser(
								nativeIdentity, dbName.toString(), connection);

						if (s_dbUser != null) {
							log.debug("  s_dbUser is  " + s_dbUser);
							// Deletion happens only when the database user name equals the login
							// name exactly; a differently named database user is reported as an
							// error and left alone.
							if (s_dbUser.equals(nativeIdentity)) {
								log.debug(" The nativeIdentity for deleteDBUser method is :- "
										+ nativeIdentity);
								deleteDBUser(nativeIdentity, dbName.toString(),
										connection, true);
								sucess = sucess + " Entry " + listEntry
										+ " deleted ,";

							} else {
								error = error
										+ " No Database user with name "
										+ nativeIdentity
										+ " exist in "
										+ dbName
										+ ",";
							}
						} else {
							error = error + " No Database user found for "
									+ dbName + " for login " + nativeIdentity
									+ " '";
						}
					} else if (_type.equals(EntityType.UNKNOWN)) {
						error = error + " Database name " + dbName
								+ " not valid  cannot add " + listEntry;
						// Only UNKNOWN entries are dropped from the caller's list; DBUSER entries
						// stay in it even after they are deleted.
						iterator.remove();
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("removeDbUserFromList error string is  " + error);
		}
		// in case of only error ,transaction failed
		if (error != null && error.length() > 0) {
			// In case of error ,transaction should be setup as failed and
			// Complete message contain all succeeded and failed events
			error = sucess + "  " + error.substring(0, error.length() - 1);
			// A failed result is set only when some error was recorded, so an all-success run
			// leaves attrReq untouched. Example: sucess " Entry a deleted ," and error " No
			// Database user with name bob exist in db1," give " Entry a deleted ,   No Database
			// user with name bob exist in db1", with the trailing comma cut.
			ProvisioningResult pr = new ProvisioningResult();
			pr.setStatus("failed");
			pr.addError(error);
			attrReq.setResult(pr);
		}
	}

	/**
	 * Returns the database users connected to a login user in the configured
	 * databases, collecting their groups and, where no database user is found,
	 * their aliases.
	 *
	 * @param loginName
	 *            the name of login user account to find the database users for.
	 * @param connection
	 *            Connection object
	 * @param dbgroupList
	 *            List of all dbgroups in a dbuser
	 * @param aliasList
	 *            List that receives the aliases found
	 * @return ArrayList of all dbuser name
	 * @throws ConnectorException
	 *             the connector exception
	 */
	
	public ArrayList<String> getDBUsersConnectedtoLoginUser(String loginName,
			Connection connection, ArrayList<String> dbgroupList,
			ArrayList<String> aliasList) throws ConnectorException {
		PreparedStatement statement = null;
		ArrayList<String> dbUserList = new ArrayList<String>();
		ResultSet result = null;
		String query = null;
		try {

			// query is still null at this point, so the first debug line always logs null for it.
			if (log.isDebugEnabled()) {
				log.debug("getDBUsers query For Login user " + loginName
						+ " is - " + query);
				log.debug(" Database list is- " + _dblist);
			}

			// Look into all configured databases to find out which of them
			// has dbusers for this loginuser
			for (String dbName : _dblist) {
				// The database is switched before each query so that the statement runs against
				// dbName rather than the previous database in the list.
				useDatabase(dbName, connection);
				query = getDBUserQuery();
				statement = getStatement(connection, query);
				statement.setString(1, loginName);
				result = executeStatement(statement, true);

				// Only the first row is read. When there is no row, getAliases is tried for this
				// database, so one database adds either a user and group or aliases, never both.
				if (result.next()) {
					if (log.isDebugEnabled()) {
						log.debug("Adding to dbUserList  ");
					}

					// Empty or null names are skipped, so dbUserList and dbgroupList can end up
					// with different sizes.
					String dbUserName = getManagedEntityName(dbName, result
							.getString("username"));
					if (Util.isNotNullOrEmpty(dbUserName)) {
						dbUserList.add(dbUserName);
					}
					String dbGroupName = getManagedEntityName(dbName, result
							.getString("groupname"));
					if (Util.isNotNullOrEmpty(dbGroupName))
						dbgroupList.add(dbGroupName);

				} else {
					// no database user, look for aliases
					getAliases(loginName, connection, aliasQuery, dbName,
							aliasList, 1);
				}
			}
		} catch (Exception ex) {
			// Any failure, including a SQL error in one database, stops the whole scan, and
			// partial lists are not returned.
			throw new ConnectorException("getDBUsersConnectedtoLoginUser", ex);
		} finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		if (log.isDebugEnabled()) {
			log.debug("size if list is  " + dbgroupList.size());
		}
		return dbUserList;
	}

	/**
	 * this method is used to find the dbuser of a loginuser in a database.
	 *
	 * @param loginName
	 *            String
	 * @param dbName
	 *            String
	 * @param conn
	 *            Connection
	 * @return String dbUser
	 * @throws ConnectorException
	 *             ConnectorException
	 */
	
	public String checkIfDBUserExistForLoginUser(String loginName,
			String dbName, Connection conn) throws ConnectorException {
		PreparedStatement statement = null;
		ResultSet result = null;
		String dbuserName = null;
		try {
			useDatabase(dbName, conn);
			String query = getDBUserQuery();

			statement = getStatement(conn, query);
			statement.setString(1, loginName);
			result = executeStatement(statement, true);

			// Every row overwrites dbuserName, so the last row wins; with no rows the method
			// returns null.
			while (result.next()) {
				dbuserName = result.getString("username");
			}
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			closeStatement(statement);
			closeResult(result);
		}
		return dbuserName;
	}

}
