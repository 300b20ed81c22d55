package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class OracleDBConnector extends JDBCConnector {

	private static Log log;

	private String _errorString;

	private boolean bLogEnabled;

	/**
	 * Appends the roles granted to roleName to the caller's list and returns that same list. Rows
	 * are added as read and duplicates are kept. Failures do not throw: their messages are
	 * appended to _errorString and whatever was read so far is returned.
	 */
	public List<String> populateRoleList(Connection connection,
			List<String> roleList, String roleName) {
		if (bLogEnabled)
			enterFunction("populateRoleList");

		PreparedStatement statement = null;
		final String finalRoleName = ObjectWithAposTrophie(roleName);
		ResultSet result = null;
		String sql = "SELECT GRANTED_ROLE,ADMIN_OPTION FROM SYS.DBA_ROLE_PRIVS WHERE GRANTEE=?";

		try {
			statement = getStatement(connection, sql);

			// When the name is null, the grantee parameter is left unbound.
			if (null != finalRoleName) {
				statement.setString(1, finalRoleName);
			}

			result = executeStatement(statement, true);

			while (result.next()) {
				String granted_role = result.getString("GRANTED_ROLE");
				roleList.add(granted_role);
			}
		} catch (SQLException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
		} catch (ConnectorException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			_errorString = _errorString + e.getMessage();
		} finally {
			closeStatement(statement);
			statement = null;
			closeResult(result);
			result = null;
		}

		if (bLogEnabled)
			exitFunction("populateRoleList");

		return roleList;
	}

	@Override
	public ResourceObject authenticate(String userName, String password)
			throws ConnectorException, ObjectNotFoundException,
			SchemaNotDefinedException, ExpiredPasswordException,
			AuthenticationFailedException {
		if (bLogEnabled)
			enterFunction("authenticate");

		Map obj = new HashMap();
		Schema schema = null;
		String driverClass = null;
		String url = null;
		Connection conn = null;

		try {
			/*
			 * The credentials are first tried as given; if Oracle rejects them
			 * (ORA-01017), they are retried enclosed in double quotes so that
			 * a case-sensitive database user can match.
			 */
			boolean bGotConn = false;
			// The retry wraps the name in double quotes itself, so a name that is already quoted
			// is refused here.
			if (userName.startsWith("\"") && userName.endsWith("\"")) {
				throw new ConnectorException(
						"Username must not be enclosed within double quotes");
			}

			Map connectionMap = new HashMap();
			connectionMap.put("type", "oracle");
			driverClass = this.getStringAttribute("driverClass");
			url = this.getStringAttribute("url");

			if (null != driverClass)
				connectionMap.put("driverClass", driverClass);

			if (null != url)
				connectionMap.put("url", url);

			if (null != userName)
				connectionMap.put("user", userName);
			if (null != password)
				connectionMap.put("password", password);

			connectionMap.put("disablePooling", true);

			try {
				conn = JDBCUtil.getConnection(connectionMap);
				bGotConn = true;
			} catch(GeneralException e) {
				// Only ORA-01017 (invalid username or password) leads to the quoted retry;
				// ORA-28001 (expired password) is reported as expired, and any other failure is
				// rethrown.
				if(e.getMessage().contains("ORA-01017")) {
					conn = null;
				} else if(e.getMessage().contains("ORA-28001")) {
					throw new ExpiredPasswordException(userName,
							getObject("account", userName, null));
				} else {
					throw e;
				}
			}
			// This point is reached only after ORA-01017. Any failure of this second attempt goes
			// to the outer catch blocks.
			if (!bGotConn) {
				String tempUserNme = null;
				String tempPassword = null;
				if (null != userName) {
					tempUserNme = "\"" + userName + "\"";
					connectionMap.put("user", tempUserNme);
				}
				
				if (null != password) {
					tempPassword = "\"" + password + "\"";
					connectionMap.put("password", tempPassword);
				}

				conn = JDBCUtil.getConnection(connectionMap);
			}

			if (log.isDebugEnabled())
				log.debug("connection for user " + userName
						+ "created successfully");

			// The connection only proves the credentials, so it is closed at once. Setting it to
			// null stops the finally block from closing it a second time.
			conn.close();
			conn = null;
			if (log.isDebugEnabled())
				log.debug("Connection closed successfully");

		} catch (SQLException e) {
			if (log.isDebugEnabled())
				log.debug("Exception occured.", e);

			// An expired password found at this level is reported together with the account
			// object. The generic branch below reports only the user name.
			if (e.getMessage().contains("ORA-28001")) {
				throw new ExpiredPasswordException(userName,
						getObject("account", userName, null));
			} else {
				throw new AuthenticationFailedException(e);
			}
		} catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("Exception occured.", e);

			if (e.getMessage().contains("ORA-28001")) {
				throw new ExpiredPasswordException(userName);
			} else {
				throw new AuthenticationFailedException(e);
			}

		} finally {

			try {
				if (conn != null) {
					conn.close();
					if (log.isDebugEnabled())
						log.debug("connection closed successfully");
				}
			} catch (SQLException e) {
				if (log.isDebugEnabled())
					log.debug("SQL Exception occured.", e);

			} catch (Exception e) {
				if (log.isDebugEnabled())
					log.debug("Exception occured.", e);

			}

		}
		
		// The returned object carries only USERNAME, shaped by the account schema.
		obj.put("USERNAME", userName);

		schema = getSchema("account");

		if (bLogEnabled)
			exitFunction("authenticate");
		
		return defaultTransformObject(schema, obj);
	}

	public void create(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount)
			throws ConnectorException {
		if (bLogEnabled)
			enterFunction("create");

		String objectName = objectReq.getNativeIdentity();
		Schema schema = null;

		Connection connection = null;

		List provisioning_list = objectReq.getAttributeRequests();
		ListIterator itrProvList = provisioning_list.listIterator();

		try {

			// isAccount chooses both the schema and the handler. The connection is closed in every
			// case.
			if (isAccount) {
				schema = this.getSchema("account");
				connection = this.doConnection(schema);
				handleAttributeRequestAccount(connection, itrProvList,
						objectName, true);

			} else {
				schema = this.getSchema("group");
				connection = this.doConnection(schema);
				handleAttributeRequestGroup(connection, itrProvList,
						objectName, true);
			}

		} catch (ConnectorException e) {
			throw e;
		} finally {
			closeConnection(connection);
		}
		if (bLogEnabled)
			exitFunction("create");
	}

	/**
	 * Create Role on Oracle
	 * 
	 * @param connection
	 *            the connection to the Oracle Database
	 * @param roleDetailMap
	 *            Map of the input data for CreateRole
	 * @param itrProvList
	 *            List of Attributes to be Created
	 * @throws ConnectorException
	 * @throws GeneralException
	 */
	public void createRole(Connection connection, Map<String, Object> roleDetailMap,
			ListIterator<ProvisioningPlan.AttributeRequest> itrProvList) throws ConnectorException,
			GeneralException {
		if (bLogEnabled)
			enterFunction("createRole");

		String roleName = null;
		PreparedStatement statement = null;
		StringBuilder query = new StringBuilder();
		StringBuilder maskQuery = null;

		String sql = null;
		String PASSWORD_VALUE = null;
		String auth_type = null;

		try {

			roleName = Util.getString(roleDetailMap, "roleName");
			PASSWORD_VALUE = Util.getString(roleDetailMap, "PASSWORD_VALUE");
			if (Util.isNotNullOrEmpty(Util.getString(roleDetailMap, "AUTHENTICATION_TYPE"))) {
				auth_type = Util.getString(roleDetailMap, "AUTHENTICATION_TYPE")
						.toUpperCase();
			}

			if (Util.isNotNullOrEmpty(roleName)) {
				this.getSchema("group");

				// The name goes into the statement as a quoted identifier, so its case is kept. A
				// quote inside it would end the identifier early, which is why it is rejected.
				query.append("CREATE ROLE \"");

				if (roleName.contains("\"")) {
					throw new InvalidRequestException(
							new Message(
									Message.Type.Info,
									"con_oracle_exception_invalid_rolename_error"));
				} else {
					query.append(roleName);
					query.append("\"");
				}

				// The type was upper-cased, so matching ignores case. With no type, a plain CREATE
				// ROLE "name" runs.
				if (Util.isNotNullOrEmpty(auth_type)) {

					switch (auth_type) {

					case "PASSWORD":

						if (!Util.isAnyNullOrEmpty(PASSWORD_VALUE)) {
							if (PASSWORD_VALUE.contains("\"")) {
								throw new InvalidRequestException(
										new Message(
												Message.Type.Info,
												"con_oracle_exception_invalidpassword_error"));
							} else {

								// The copy is taken before the password is appended. For example,
								// role App with password abc runs CREATE ROLE "App" IDENTIFIED BY
								// "abc", but the masked text ends IDENTIFIED BY "********".
								maskQuery = new StringBuilder(query.toString());

								query = query.append(" IDENTIFIED BY \""
										+ PASSWORD_VALUE + "\"");
								maskQuery.append(" IDENTIFIED BY "
										+ "\"********\"");
							}
						} else {
							throw new ConnectorException(
									"Password is required when AUTHENTICATION_TYPE is password");
						}

						break;

					case "EXTERNAL":
						query = query.append(" IDENTIFIED EXTERNALLY ");
						break;

					case "GLOBAL":
						query = query.append(" IDENTIFIED GLOBALLY ");
						break;

					// auth_type is never empty here, so any unknown value is rejected.
					default:
						if (Util.isNotNullOrEmpty(auth_type)) {
							throw new ConnectorException(
									"Invalid AUTHENTICATION_TYPE value");
						}
						break;

					}
				}

				sql = query.toString();
				// The masked text is registered before the statement runs. Without a password it
				// is the same as the real SQL.
				String crate_sql_masked = (maskQuery != null) ? maskQuery
						.toString() : sql;
				setMaskedSQL(crate_sql_masked);

				statement = getStatement(connection, sql);

				executeStatement(statement, false);

			} else {
				if (bLogEnabled)
					log.debug("No role Name Provided");
				throw new ConnectorException("No role Name Provided");
			}

		} catch (Exception e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(statement);
		}

		if (bLogEnabled)
			exitFunction("createRole");
	}

	/**
	 * Oracle Modify Role
	 * 
	 * @param connection
	 *            Oracle Connection
	 * @param roleDetailMap
	 *            Rolemap
	 * @throws ConnectorException
	 * @throws GeneralException
	 */
	public void modifyRole(Connection connection, Map<String, Object> roleDetailMap)
			throws ConnectorException, GeneralException {

		if (bLogEnabled)
			enterFunction("modifyRole");

		String roleName = null;
		PreparedStatement statement = null;
		StringBuilder query = new StringBuilder();
		StringBuilder maskQuery = null;
		String sql = null;
		String PASSWORD_VALUE = null;
		String auth_type = null;

		try {
			roleName = Util.getString(roleDetailMap, "roleName");
			PASSWORD_VALUE = Util.getString(roleDetailMap, "PASSWORD_VALUE");
			if (Util.isNotNullOrEmpty(Util.getString(roleDetailMap, "AUTHENTICATION_TYPE"))) {
				auth_type = Util.getString(roleDetailMap, "AUTHENTICATION_TYPE")
						.toUpperCase();
			}

			if (Util.isNotNullOrEmpty(roleName)) {

				this.getSchema("group");

				// The role name is quoted into the statement, so a quote inside it is rejected
				if (roleName.contains("\"")) {
					throw new InvalidRequestException(
							new Message(
									Message.Type.Info,
									"con_oracle_exception_invalid_rolename_error"));
				}

				query.append("ALTER ROLE \"");
				query.append(roleName);
				query.append("\"");

				// With no type, the bare ALTER ROLE "name" is still executed.
				if (Util.isNotNullOrEmpty(auth_type)) {
					switch (auth_type) {

					// NONE is accepted only when modifying a role, and it turns off role
					// authentication.
					case "NONE":
						query = query.append(" NOT IDENTIFIED ");
						break;

					case "PASSWORD":

						if (!Util.isAnyNullOrEmpty(PASSWORD_VALUE)) {

							if (PASSWORD_VALUE.contains("\"")) {
								throw new InvalidRequestException(
										new Message(
												Message.Type.Info,
												"con_oracle_exception_invalidpassword_error"));
							}

							maskQuery = new StringBuilder(query.toString());
							// As in createRole, only the masked copy with asterisks is registered
							// as the SQL text.
							query = query.append(" IDENTIFIED BY \""
									+ PASSWORD_VALUE + "\"");
							maskQuery.append(" IDENTIFIED BY " + "\"********\"");

						} else {
							throw new ConnectorException(
									"Password is required when AUTHENTICATION_TYPE is password");
						}

						break;

					case "EXTERNAL":
						query = query.append(" IDENTIFIED EXTERNALLY ");
						break;

					case "GLOBAL":
						query = query.append(" IDENTIFIED GLOBALLY ");
						break;

					default:
						throw new ConnectorException(
								"Invalid AUTHENTICATION_TYPE value");
					}
				}

				sql = query.toString();
				String crate_sql_masked = (maskQuery != null) ? maskQuery
						.toString() : sql;
				setMaskedSQL(crate_sql_masked);

				statement = getStatement(connection, sql);

				executeStatement(statement, false);

			} else {
				if (bLogEnabled)
					log.debug("No role Name Provided");
				throw new ConnectorException("No role Name Provided");
			}

		} catch (SQLException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw new ConnectorException(e);
		} catch (ConnectorException e) {
			if (bLogEnabled)
				writeExceptionInLog(e);
			throw e;
		} finally {
			closeStatement(statement);
		}

		if (bLogEnabled)
			exitFunction("modifyRole");
	}

}
