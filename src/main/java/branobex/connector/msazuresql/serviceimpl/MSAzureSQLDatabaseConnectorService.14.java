package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;
import connector.common.logging.Untraced;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.tools.Message;

/**
 * 
 * This connector manages administration of Microsoft SQL Azure accounts and roles in Azure SQL database.
 * It can do provisioning and reconciliation of accounts and roles against Azure SQL database.
 * 
 * Here we can fetch and manage account roles, database roles, server roles from Azure SQL database. 
 * We can provision roles as well as assigned them to accounts. To assign database roles to account,
 * the connector will create database principal against accounts using same name as account name. 
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class.getName());

	JDBCObjectIterator iterator = null;

	/**
	 * Flag containing decision whether to delete database user when last database role
	 * is removed from user
	 */
	private boolean deleteDatabaseUserUponRoleRevocation;
	private String serverName;
	private Connection _connection;
	private Connection __connection;
	// Maps a requested role value to the attribute request it came from
	HashMap<String, ProvisioningPlan.AttributeRequest> planReqValueMapping;

	void setAttributeLevelErrors(String attrReqKey, String errorMessage) {
		ProvisioningResult presult;
		ProvisioningPlan.AttributeRequest req = planReqValueMapping.get(attrReqKey);
		if (null != req) {
			if (null == req.getResult()) {
				presult = new ProvisioningResult();
				presult.setStatus(ProvisioningResult.STATUS_FAILED);
				presult.addError(errorMessage);
				req.setResult(presult);
			} else
				req.getResult().addError(errorMessage);
		}
	}

	void executeRequest(String query, StringBuilder arg) throws Exception {
		PreparedStatement statement = null;
		try {
			statement = getStatement(_connection, query);
			processExecuteQueryStmt(statement, query, false, arg.toString());
		} catch (Exception e) {
			throw e;
		} finally {
			JDBCUtil.closeStatement(statement);
		}

	}

	private void removeServerRoles(String loginName, List<String> serverRoleList) throws ConnectorException {
		// Remove requested server roles
		for (String roleName : serverRoleList) {
			String removeRoleQuery = "";

			try {
				removeRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterServerRoleQuery(roleName, "DROP MEMBER",
						loginName);
				if (logger.isDebugEnabled()) {
					logger.debug(
							"MSAzureSQLDatabaseConnectorService@removeServerRoles Query to remove server role from login user is  "
									+ removeRoleQuery);
				}
				// Execute remove server role statement
				StringBuilder arg = new StringBuilder();
				arg.append("[ ").append(loginName).append(" - ").append(roleName).append(" ]");
				executeRequest(removeRoleQuery, arg);

			} catch (Exception e) {

				if (logger.isErrorEnabled()) {
					logger.error(
							"MSAzureSQLDatabaseConnectorService@removeServerRoles Exception occurred while removing server role: "
									+ roleName + " Reason: " + e.getMessage());
				}
				String errorMessage = "Unable to provision server role- " + roleName + " Reason: " + e.getMessage();
				setAttributeLevelErrors(roleName + "@" + serverName, errorMessage);
			}
		}
	}

	private void addDatabaseRoles(String loginName, List<String> databaseRoleList) throws ConnectorException {

		PreparedStatement statement = null;
		String databaseUser = "";
		Map lToUMap = new HashMap();
		for (String roleName : databaseRoleList) {
			String addRoleQuery = "";
			Map delimitedMap = splitDelimitedString(roleName);
			String dbroleName = (String) delimitedMap.get("name");
			String databaseName = (String) delimitedMap.get("serverOrDatabaseName");
			if (Util.isNotNullOrEmpty(databaseName)) {
				if (isIncludedDatabase(databaseName)) {
					StringBuilder arg = new StringBuilder();
					try {
						arg.append("[ ").append(dbroleName).append(" - ");

						// Check if database user is already associated with the login
						String dbUser = getMappedDBUserName(loginName, databaseName, lToUMap);

						// If database user does not exist for login account than create database user
						if (dbUser != null) {
							databaseUser = dbUser;
							arg.append(databaseUser);
						} else {
							List dbUserList = new ArrayList<>();
							dbUserList.add(loginName + "@" + databaseName);
							processCreateDBUserRequest(loginName, dbUserList);
							databaseUser = loginName;
							List nameList = (List) lToUMap.getOrDefault(loginName, new ArrayList<String>());
							nameList.add(databaseUser + "@" + databaseName);
							lToUMap.put(loginName, nameList);
							arg.append(databaseUser);

						}
						arg.append(" ]");
						// Query to add database role to the database user
						addRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterDatabaseRoleQuery(dbroleName,
								"ADD MEMBER", databaseUser);
						if (logger.isDebugEnabled()) {
							logger.debug(
									"MSAzureSQLDatabaseConnectorService@addDatabaseRoles Query to add database role to login user is "
											+ addRoleQuery.toString());
						}

						// Add database role to database user
						statement = createStatement(_connection, databaseName, addRoleQuery);
						processExecuteQueryStmt(statement, addRoleQuery, false, arg.toString());

					} catch (Exception e) {

						if (logger.isErrorEnabled()) {
							logger.error(
									"MSAzureSQLDatabaseConnectorService@addDatabaseRoles Exception occurred while assigning database role: "
											+ roleName + " to user " + databaseUser + ". Reason: " + e.getMessage());
						}
						String errorMessage = "Unable to provision database role- " + roleName + " Reason: "
								+ e.getMessage();
						setAttributeLevelErrors(roleName, errorMessage);
					} finally {
						JDBCUtil.closeStatement(statement);
						closeDBConnection(__connection);
					}

				}
			}
		}
	}

	private String getMappedDBUserName(String loginName, String databaseName, Map<String, List<String>> lToUMap)
			throws ConnectorException {
		String dbUser = null;
		boolean foundMapping = false;
		if (!Util.isEmpty(lToUMap) && lToUMap.containsKey(loginName)) {
			List nameList = lToUMap.get(loginName);
			for (Iterator iterator = nameList.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				if (name.contains("@" + databaseName)) {
					dbUser = name.substring(0, name.lastIndexOf("@"));
					foundMapping = true;
					break;
				}
			}
		}
		if (!foundMapping) {
			dbUser = getDBUserName(loginName, databaseName);
			if (dbUser != null) {

				List nameList = lToUMap.getOrDefault(loginName, new ArrayList<String>());
				nameList.add(dbUser + "@" + databaseName);
				lToUMap.put(loginName, nameList);
			}
		}

		return dbUser;
	}

	private void removeDatabaseRoles(String loginName, List<String> databaseRoleList,
			ProvisioningPlan.AccountRequest accountReq) throws ConnectorException {

		PreparedStatement statement = null;
		String databaseUser = "";
		for (String roleName : databaseRoleList) {
			String dropRoleQuery = "";
			Map delimitedMap = splitDelimitedString(roleName);
			String dbroleName = (String) delimitedMap.get("name");
			String databaseName = (String) delimitedMap.get("serverOrDatabaseName");
			if (databaseName != null && isIncludedDatabase(databaseName)) {
				try {
					// Check if database user is associated with the login
					String arg = "[ " + dbroleName + " - ";
					String dbUser = getDBUserName(loginName, databaseName);
					if (Util.isNotNullOrEmpty(dbUser)) {
						databaseUser = dbUser;
						arg = arg + databaseUser + " ]";
					} else {
						throw new ConnectorException("Database user does not exists for role provisioning.");
					}

					// Query to remove database role from database user
					dropRoleQuery = MSAzureSQLDatabaseQueryUtil.getAlterDatabaseRoleQuery(dbroleName,
							"DROP MEMBER", databaseUser);
					if (logger.isDebugEnabled()) {
						logger.debug(
								"MSAzureSQLDatabaseConnectorService@removeDatabaseRoles Query to remove database role from login user is: "
										+ dropRoleQuery);
					}

					// Delete database role from database user
					statement = createStatement(_connection, databaseName, dropRoleQuery);
					processExecuteQueryStmt(statement, dropRoleQuery, false, arg);
					logger.warn(
							"MSAzureSQLDatabaseConnectorService@removeDatabaseRoles deleteDatabaseUserUponRoleRevocation = "
									+ deleteDatabaseUserUponRoleRevocation);
					if (deleteDatabaseUserUponRoleRevocation) {
						deleteDatabaseUserUponRoleRevocation(accountReq, databaseUser, roleName);
					}
				} catch (Exception e) {

					if (logger.isErrorEnabled()) {
						logger.error(
								"MSAzureSQLDatabaseConnectorService@removeDatabaseRoles Exception occurred while removing database role: "
										+ roleName + " from user " + databaseUser + ". Reason: " + e.getMessage());
					}
					String errorMessage = "Unable to provision remove database role " + roleName + " Reason: "
							+ e.getMessage();
					setAttributeLevelErrors(roleName, errorMessage);
				} finally {
					JDBCUtil.closeStatement(statement);
					closeDBConnection(__connection);
				}
			}
		}
	}

	private String getDBUserName(String loginName, String databaseName) throws ConnectorException {
		String dbuserName = null;
		ResultSet dbPrincipalsResult = null;
		PreparedStatement statement = null;
		Object sidOfLoginAccount = getQueryForPrincipalSIDFromMaster(loginName);
		if (null == sidOfLoginAccount) {
			return dbuserName;// TODO we can also return error that login account does not exist
		}
		String sql = MSAzureSQLDatabaseQueryUtil.queryToFetchDatabasePrincipals();
		try {
			statement = createStatement(_connection, databaseName, sql);
			statement.setObject(1, sidOfLoginAccount);
			StringBuilder arg = new StringBuilder();
			arg.append("[ ").append(loginName).append(" ]");
			dbPrincipalsResult = processExecuteQueryStmt(statement, "FETCH_DB_USER_NAME", false, arg.toString());
			while (dbPrincipalsResult.next()) {
				dbuserName = dbPrincipalsResult.getString("name");
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"MSAzureSQLDatabaseConnectorService@getDBUserName Exception occurred while getting database user against login: "
								+ loginName + ", Exception -> " + e.getMessage());
			}
			throw new ConnectorException(e);
		} finally {
			closeDBConnection(__connection);
			JDBCUtil.closeStatement(statement);
		}
		return dbuserName;
	}

	private Object getQueryForPrincipalSIDFromMaster(String loginName) throws ConnectorException {
		ResultSet result = null;
		PreparedStatement statement = null;
		Object sidOfPrincipalLogin = null;
		String queryForPrincipleSID = MSAzureSQLDatabaseQueryUtil.getQueryForPrincipalSID(loginName);
		try {
			statement = createStatement(_connection, "master", queryForPrincipleSID);
			StringBuilder arg = new StringBuilder();
			arg.append("[ ").append(loginName).append(" ]");
			result = processExecuteQueryStmt(statement, queryForPrincipleSID, false, arg.toString());
			if (result.next()) {
				sidOfPrincipalLogin = result.getObject("sid");
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(
						"MSAzureSQLDatabaseConnectorService@getQueryForPrincipalSIDFromMaster Exception occurred while getting SID of login account: "
								+ e.getMessage());
			}
			throw new ConnectorException(e);
		} finally {
			closeDBConnection(__connection);
			JDBCUtil.closeStatement(statement);
		}
		return sidOfPrincipalLogin;
	}

	private Map<String, List<String>> getRolesByOperation(ProvisioningPlan.AccountRequest accountRequests)
			throws ConnectorException {
		Map rolesMapByOperation = new HashMap();
		List attributeRequests = accountRequests.getAttributeRequests();
		if (null != attributeRequests) {
			List roleAddList = new ArrayList();
			List roleRemoveList = new ArrayList();
			Iterator itratr = attributeRequests.iterator();
			while (itratr.hasNext()) {
				ProvisioningPlan.AttributeRequest atrReq = (ProvisioningPlan.AttributeRequest) itratr.next();
				if (!atrReq.getName().equals("roles"))
					continue;
				Object val = atrReq.getValue();
				ProvisioningPlan.Operation op = atrReq.getOp();
				if (op != null)
					switch (op) {
					case Add:
						List tempList = Util.otol(val);
						if (!Util.isEmpty(tempList)) {
							String role;
							for (Iterator itr = tempList.iterator(); itr.hasNext(); planReqValueMapping.put(role,
									atrReq))
								role = (String) itr.next();
							roleAddList.addAll(tempList);
						}
						break;

					case Remove:
						tempList = Util.otol(val);
						if (!Util.isEmpty(tempList)) {
							for (Iterator itr1 = tempList.iterator(); itr1.hasNext(); planReqValueMapping
									.put((String) itr1.next(), atrReq))
								;
							roleRemoveList.addAll(tempList);
						}
						break;

					case Set:
						break;

					default:
						throw new ConnectorException("Unknown operation.");
					}
			}
			rolesMapByOperation.put("roleAddList", roleAddList);
			rolesMapByOperation.put("roleRemoveList", roleRemoveList);
		}
		return rolesMapByOperation;
	}

	@Untraced
	private void handleCreateLoginRequest(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException {
		// Fetch SQL queries for create login
        String createLoginSql = getCreateLoginQuery(accountRequests);
		executeDDLQuery(createLoginSql);
	}

	private String getCreateLoginQuery(ProvisioningPlan.AccountRequest accountRequests) throws ConnectorException {
		String loginName = null;
		String password = null;
		String type_desc = null;
		String identity = accountRequests.getNativeIdentity();
		if (Util.isNotNullOrEmpty(identity)) {
			loginName = identity;
		} else {
			throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_login_invalid_identity",
					new Object[] { identity }).getLocalizedMessage());
		}
		ProvisioningPlan.AttributeRequest type_desc_attr = accountRequests.getAttributeRequest("type_desc");
		if (null != type_desc_attr)
			type_desc = Util.otos(type_desc_attr.getValue());
		else
			throw new ConnectorException(
					new Message("con_MSAzureSQLDatabase_create_user_without_type", new Object[0]).getLocalizedMessage());

		String createLoginSql = null;
		StringBuilder sqlBuilder = null;
		if (!Util.isNotNullOrEmpty(type_desc) || !type_desc.equals("SQL_Login"))
			throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_user_with_invalid_type",
					new Object[0]).getLocalizedMessage());
		ProvisioningPlan.AttributeRequest passwordAttr = accountRequests.getAttributeRequest("password");
		if (null != passwordAttr)
			password = Util.otos(passwordAttr.getValue());
		if (Util.isNotNullOrEmpty(loginName) && Util.isNotNullOrEmpty(password)) {
			sqlBuilder = new StringBuilder(MSAzureSQLDatabaseQueryUtil.getCreateLoginQuery(loginName));
			StringBuilder maskQuery = new StringBuilder(MSAzureSQLDatabaseQueryUtil.getCreateLoginQuery(loginName));
			sqlBuilder.append(Util.quoteSQLPassword(password));
			maskQuery.append(Util.quoteSQLPassword("********"));
			sqlBuilder.append("'");
			maskQuery.append("'");
			createLoginSql = sqlBuilder.toString();
			setMaskedSQL(maskQuery.toString());
		} else {
			throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_user_with_empty_name", new Object[0])
					.getLocalizedMessage());
		}
		return createLoginSql;
	}
}
