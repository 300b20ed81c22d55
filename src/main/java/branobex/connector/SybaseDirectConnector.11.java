/*
 * Reads Sybase's master sysdatabases to build a cached list of usable databases, and turns
 * database-group entitlement requests into per-database user creation or modification.
 * populateDBList fills _dblist once and skips databases whose masked status bits are set, or which
 * fail the include/exclude lists. createDBUserwithList first rebuilds listOfHashMap from the
 * "user.database" entries through compileDBUserList. It then walks the "Add" group requests,
 * choosing per database whether to create, modify, report an alias conflict or abort. _dblist and
 * _isOfflineDBPresent persist across calls, while listOfHashMap is replaced on every provisioning
 * call.
 */
package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.tools.Message;

/**
 * Sybase-specific behaviour is layered on JDBCConnector, whose statement helpers and connection
 * handling are reused here.
 */
public class SybaseDirectConnector extends JDBCConnector {

	private static Log log;

	/**
	 * Names of databases that passed both the status checks and the include/exclude filter. It
	 * must be non-null before populateDBList runs, and it is filled only while empty.
	 */
	protected ArrayList<String> _dblist;

	protected JDBCObjectIterator iterator;

	/**
	 * Maps database name to the database user name for the current createDBUserwithList call, for
	 * example "sales" to "jdoe".
	 */
	public HashMap<String, String> listOfHashMap;

	/**
	 * Set when any database is skipped because of its status bits; nothing shown here resets it to
	 * false.
	 */
	private boolean _isOfflineDBPresent;

	/**
	 * When non-empty, only these databases are accepted and excludedDatabases is ignored.
	 */
	private List<String> includedDatabases;
	
	private List<String> excludedDatabases;

	/**
	 * ObjectType.DATABASE_GROUP is what createDBUserwithList passes when resolving a group name.
	 */
	enum ObjectType {
		UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
	}

	/**
	 * DB_GROUP_OP.ADD is the operation used when an existing database user receives a group.
	 */
	enum DB_GROUP_OP {
		UNKNOWN, ADD, SET,REMOVE
	}

	/**
	 * EntityType.DBUSER is what createDBUserwithList passes to existence checks.
	 */
	enum EntityType {
		UNKNOWN, LOGINUSER, DBUSER,DBGROUP,ROLE,ALIASUSER,SINGLELOGINUSER,SINGLEDATABASEUSER,
		SINGLEDBGROUP,SINGLEROLE,ALIAS,UNIONLOGINUSER,UNIONALIAS
	}

	/**
	 * Populate the DB list
	 * @param con - DB connection
	 * @throws ConnectorException
	 */
	public void populateDBList(Connection con) throws ConnectorException {
		PreparedStatement stmt = null;
		ResultSet  res = null;
		String dbsql = null;
		// Reset for every row, because the status of one database must not decide whether the next
		// one is kept.
		boolean dbStatusFlag = true;
		String status = "";
		String status2 = "";
		String message = "";
		try {
			// The list works as a cache: a second call returns without querying, so callers must
			// clear _dblist to refresh it.
			if (_dblist.isEmpty()) {
				// sysdatabases is read from master, so the session switches there before the
				// query.
				useDatabase("master", con);
				// Masking with 32 and 48 reduces each status column to the bits the checks below
				// test, so any non-zero result skips the database. For example, a raw status of 33
				// masks to 32.
				dbsql = "Select name,(status & 32) as status,(status2 & 48) as status2 from sysdatabases ";
				stmt = getStatement(con, dbsql);
				res = executeStatement(stmt, true);
				while (res.next()) {
					dbStatusFlag = true;
					status =res.getString("status");
					// A null or empty status counts as usable; a non-numeric value throws and is
					// wrapped below.
					if (Util.isNotNullOrEmpty(status) && (Integer.parseInt(status) > 0)) {
						dbStatusFlag = false;
						_isOfflineDBPresent= true;
						message = " is load database";
					}
					// status2 is consulted only when status passed, so a database flagged by both
					// logs only the first message.
					if (dbStatusFlag) {
						status2 = res.getString("status2");
						if (Util.isNotNullOrEmpty(status2) && (Integer.parseInt(status2) > 0)) {
							dbStatusFlag = false;
							_isOfflineDBPresent= true;
							message = " is offline";
						}
					}
					String db = res.getString("name");
					// A database is kept only when it is both usable and selected by the
					// include/exclude lists.
					if (isIncludedDatabase(db) && dbStatusFlag) {
						_dblist.add(db);
					} else {
						if (log.isDebugEnabled()) {
							log.debug("populateDBList Ignoring  " + db);
						}
						// A database that is usable but filtered out gets only a debug line; a
						// warning is logged only for status-based skips.
						if (!dbStatusFlag) {
							log.warn(db + message);
						}
					}
				}
			}
		} catch (Exception ex) {
			if (log.isErrorEnabled()) {
				log.error("Failed to get populateDBList ");
			}
			// Every failure, including a NumberFormatException from the status parsing, reaches
			// callers as a ConnectorException.
			throw new ConnectorException("Unable to get populate DB list", ex);
		} finally {
			JDBCUtil.closeStatement(stmt);
			JDBCUtil.closeResult(res);
		}
		if (log.isDebugEnabled()) {
			log.debug("dblist  " + _dblist);
		}
	}
	/**
	 * Method to check whether the databases can be included in list of
	 * databases
	 *
	 * @param databaseName
	 *            name of the database
	 * @return boolean as per the databases present in list of DB or else false
	 * @throws ConnectorException
	 */
	private boolean isIncludedDatabase(final String databaseName)
			throws ConnectorException {
		// Precedence example: with include ["a"] and exclude ["a"], "a" is still included, because
		// the exclude list applies only when the include list is empty.
		if (includedDatabases.isEmpty()) {
			return !isExcludedDatabase(databaseName);

		} else {
			return includedDatabases.contains(databaseName);
		}
	}

	/**
	 * Method to check whether the databases can be excluded from list of
	 * databases
	 *
	 * @param databaseName
	 *            name of the database
	 * @return boolean as per the databases present in list of DB or else false
	 * @throws ConnectorException
	 */

	private boolean isExcludedDatabase(final String databaseName)
			throws ConnectorException {
		// Both lists must be non-null; with both empty, every database is included.
		if (excludedDatabases.isEmpty()) {
			return false;
		} else {
			return excludedDatabases.contains(databaseName);
		}
	}
	/**
	 * @param loginuserMap login user map
	 * @param dbUserList list of database users in the form user.database
	 * @param nativeIdentity native identity of the user
	 * @param connection database connection
	 * @param request attribute request
	 * @param dbGroupsMap map containing database groups
	 * @param multimap entitlements keyed by database name
	 * @param isAdd whether database users are being created
	 * @throws Exception
	 */
	public void createDBUserwithList(Map<String, Object> loginuserMap,
			List dbUserList, String nativeIdentity, Connection connection,
			ProvisioningPlan.AttributeRequest request,
			HashMap<String, HashMap<ProvisioningPlan.AttributeRequest, Object>> dbGroupsMap,
			MultiMap multimap, boolean isAdd) throws Exception {
		StringBuffer error = new StringBuffer();
		boolean exist = false;
		StringBuffer message = new StringBuffer();
		HashMap<ProvisioningPlan.AttributeRequest, Object> tempAddDBGroupMap = null;
		StringBuffer exceptionBuffer = new StringBuffer();
		String aliasUser = null;
		// Rebuilt on every call, so entries from an earlier request never carry over.
		listOfHashMap = compileDBUserList(dbUserList);
		if (!Util.isEmpty(dbGroupsMap)) {
			// Only the "Add" bucket is processed; when dbGroupsMap is non-empty it must contain
			// this key.
			tempAddDBGroupMap = dbGroupsMap.get("Add");

			Iterator iter = tempAddDBGroupMap.keySet().iterator();
			String dbGroupName = null;
			Iterator listIter = null;
			List dbGroupList = null;
			ProvisioningPlan.AttributeRequest key = null;
			while (iter.hasNext()) {
				key = (ProvisioningPlan.AttributeRequest) iter.next();
				Object obj = tempAddDBGroupMap.get(key);
				log.debug(" I ");
				// A request value is either a list of group names or a single name; both paths
				// apply the same per-database decisions.
				if (obj instanceof List && obj != null) {
					dbGroupList = (List) obj;
					listIter = dbGroupList.iterator();
					while (listIter.hasNext()) {
						dbGroupName = (String) listIter.next();
						StringBuffer dbName = new StringBuffer();
						int startIndex = dbGroupName.indexOf(".");
						String actualIdentity = null;
						// Group names without a '.' are ignored, because the database part cannot
						// be separated out.
						if (startIndex != -1) {
							if (key.getName().equals("database_groups")
									|| key.getName().equals("aliases")) {
								// dbName starts empty and is handed to the lookup; its contents
								// afterwards serve as the database key for listOfHashMap and
								// multimap. For any other attribute name, actualIdentity stays
								// null and dbName stays empty.
								actualIdentity = getManagedSystemName(
										dbGroupName, dbName,
										ObjectType.DATABASE_GROUP);
							}
							String singleuser = listOfHashMap.get(dbName
									.toString());
							List temRoleList = (List) multimap.get(dbName
									.toString());
							int count = Util.size(temRoleList);
							// More than one entitlement requested for the same database is
							// rejected: the error status is set on the request and no user is
							// created for that group.
							if (count > 1) {
								Message messages = new Message(
										"sybase_error_message_for_database_group_in_create_login_user_list",
										new Object[] {
												dbName.toString(),
												actualIdentity,temRoleList });
								message.append(new Message(messages
										.getLocalizedMessage(), new Object[] {}));
								setErrorStatus(key, message);
							} else {
								// In add mode an existing database user is an error: the exception
								// stops all remaining groups, while users already created earlier
								// in the loop are kept.
								if (isAdd) {

									// When no user name is given for this database in dbUserList,
									// nativeIdentity itself becomes the database user name.
									if (Util.isNullOrEmpty(singleuser)) {
										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												nativeIdentity,
												connection);
										if (exist) {

											Message deleteErrorMsg = new Message(
													"sybase_check_create_login_user_list",
													new Object[] { nativeIdentity });
											exceptionBuffer
													.append(new Message(
															deleteErrorMsg
																	.getLocalizedMessage(),
															new Object[] {}));
											throw new ConnectorException(
													exceptionBuffer.toString());

										} else {
											// The last argument is true when the login name is
											// also the database user name, and false when a
											// separate name from dbUserList is used.
											createDBUser(nativeIdentity,
													nativeIdentity,
													dbName.toString(),
													actualIdentity,
													connection, true);

										}
									}
									if (!listOfHashMap.isEmpty()
											&& !Util.isNullOrEmpty(singleuser)) {
										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												singleuser, connection);
										if (!exist) {
											createDBUser(singleuser,
													nativeIdentity,
													dbName.toString(),
													actualIdentity,
													connection, false);
											listOfHashMap.remove(dbName);
										} else {

											Message deleteErrorMsg = new Message(
													"sybase_check_create_login_user_list",
													new Object[] { singleuser });
											exceptionBuffer
													.append(new Message(
															deleteErrorMsg
																	.getLocalizedMessage(),
															new Object[] {}));
											throw new ConnectorException(
													exceptionBuffer.toString());
										}
									}
								} else {
									if (Util.isNullOrEmpty(singleuser)) {

										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												nativeIdentity,
												connection);
										if (!exist) {
										    aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
											if (Util.isNotNullOrEmpty(aliasUser)) {
												setErrorStatement(key, dbName,
														nativeIdentity,
														temRoleList, aliasUser, message,
														true);
											} else {
												createDBUser(nativeIdentity,
														nativeIdentity,
														dbName.toString(),
														actualIdentity,
														connection, true);
											}
										} else {
											modifyDBUser(actualIdentity,
													nativeIdentity,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
									if (!listOfHashMap.isEmpty()
											&& !Util.isNullOrEmpty(singleuser)) {
										exist = checkForExistence(
												EntityType.DBUSER,
												dbName.toString(),
												singleuser, connection);
										if (!exist) {
											aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
											if (Util.isNotNullOrEmpty(aliasUser)) {
												setErrorStatement(key, dbName,
														nativeIdentity,
														temRoleList, aliasUser,message,
														true);
											} else {
												createDBUser(singleuser,
														nativeIdentity,
														dbName.toString(),
														actualIdentity,
														connection, false);
												listOfHashMap.remove(dbName);
											}
										} else {
											modifyDBUser(actualIdentity,
													singleuser,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
								}

							}
						}
					}
				} else if (obj instanceof String && obj != null) {
					dbGroupName = obj.toString();
					int startIndex = dbGroupName.indexOf(".");
					StringBuffer dbName = new StringBuffer();
					String actualIdentity = null;

					if (startIndex != -1) {
						if (key.getName().equals("database_groups")
								|| key.getName().equals("aliases")) {
							actualIdentity = getManagedSystemName(dbGroupName,
									dbName, ObjectType.DATABASE_GROUP);
						}
						String singleuser = listOfHashMap
								.get(dbName.toString());
						List temRoleList = (List) multimap
								.get(dbName.toString());
						int count = Util.size(temRoleList);
						// Both branches build the same message; the error status is then set on
						// the request key and the group is skipped.
						if (count > 1) {
							if (singleuser != null) {
								Message messages = new Message(
										"sybase_error_message_for_database_group_in_create_login_user_list",
										new Object[] {
												dbName.toString(),
												actualIdentity, temRoleList });
								message.append(new Message(messages
										.getLocalizedMessage(), new Object[] {}));
							} else {

								Message messages = new Message(
										"sybase_error_message_for_database_group_in_create_login_user_list",
										new Object[] {
												dbName.toString(),
												actualIdentity , temRoleList});
								message.append(new Message(messages
										.getLocalizedMessage(), new Object[] {}));

							}
							setErrorStatus(key, message);
						} else {
							if (isAdd) {
								if (Util.isNullOrEmpty(singleuser)) {

									exist = checkForExistence(
											EntityType.DBUSER,
											dbName.toString(), nativeIdentity,
											connection);
									if (exist) {

										Message deleteErrorMsg = new Message(
												"sybase_check_create_login_user_list",
												new Object[] { nativeIdentity });
										exceptionBuffer
												.append(new Message(
														deleteErrorMsg
																.getLocalizedMessage(),
														new Object[] {}));
										throw new ConnectorException(
												exceptionBuffer.toString());

									} else {
										createDBUser(nativeIdentity,
												nativeIdentity,
												dbName.toString(),
												actualIdentity, connection,
												true);
									}
								} else {
									exist = checkForExistence(EntityType.DBUSER,
											dbName.toString(), singleuser,
											connection);
									if (!exist) {
										createDBUser(singleuser,
												nativeIdentity,
												dbName.toString(),
												actualIdentity,
												connection, false);
									} else {

										Message deleteErrorMsg = new Message(
												"sybase_check_create_login_user_list",
												new Object[] { singleuser });
										exceptionBuffer
												.append(new Message(
														deleteErrorMsg
																.getLocalizedMessage(),
														new Object[] {}));
										throw new ConnectorException(
												exceptionBuffer.toString());

									}
								}

							} else {
								if (Util.isNullOrEmpty(singleuser)) {

									exist = checkForExistence(
											EntityType.DBUSER,
											dbName.toString(), nativeIdentity,
											connection);
									if (!exist) {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList,aliasUser, message, true);
										} else {
											createDBUser(nativeIdentity,
													nativeIdentity,
													dbName.toString(),
													actualIdentity, connection,
													true);
										}
									} else {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList,aliasUser, message, true);
										} else {
											modifyDBUser(actualIdentity,
													nativeIdentity,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
								} else if (!listOfHashMap.isEmpty()
										&& !Util.isNullOrEmpty(singleuser)) {
									exist = checkForExistence(EntityType.DBUSER,
											dbName.toString(), singleuser,
											connection);
									if (!exist) {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList, aliasUser,message, true);
										} else {
											createDBUser(singleuser,
													nativeIdentity,
													dbName.toString(),
													actualIdentity,
													connection, false);
											listOfHashMap.remove(dbName);
										}
									} else {
										aliasUser = checkForAlias(dbName.toString(), nativeIdentity, connection);
										if (Util.isNotNullOrEmpty(aliasUser)) {
											setErrorStatement(key, dbName,
													 actualIdentity,
													temRoleList,aliasUser, message, true);
										} else {
											modifyDBUser(actualIdentity,
													singleuser,
													dbName.toString(),
													connection, DB_GROUP_OP.ADD);
										}
									}
								}
							}
						}
					}
				}
				// Cleared for each request key, so every key's error status carries only its own
				// messages. Within one list, messages still accumulate across its groups.
				message = new StringBuffer();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("error string is  " + error);
		}
	}

	/**
	 * @param dbUserList list contain database users and groups
	 * @return map of database name to the identity found before the first '.'
	 */
	public HashMap<String, String> compileDBUserList(List dbUserList) {
		HashMap<String, String> temporaryUserMap = new HashMap<String, String>();
		String loginuserIdentity = null;
		String username = null;
		String identity = null;
		// dbUserList must be non-null; an empty list yields an empty map.
		if (!dbUserList.isEmpty()) {
			for (Object dbusername : dbUserList) {
				identity = (String) dbusername;
				if (identity != null) {
					// Split at the first '.': "jdoe.sales" gives key "sales" and value "jdoe",
					// both trimmed. Entries without a '.' are dropped, and a later entry for the
					// same database replaces an earlier one.
					int startindex = identity.indexOf(".");
					if (startindex != -1) {
						loginuserIdentity = identity
								.substring(0, startindex).trim();
						username = identity.substring(startindex + 1).trim();
						temporaryUserMap.put(username, loginuserIdentity);
					}
				}
			}
		}
		return temporaryUserMap;
	}

}
