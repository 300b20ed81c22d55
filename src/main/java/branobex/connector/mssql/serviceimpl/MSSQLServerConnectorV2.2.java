/*
 * Implements a JDBC connector for Microsoft SQL Server that reads server logins as accounts and
 * server-level roles as groups. iterateObjects resolves the schema and initializes shared state.
 * It reads the page size from chunkToFetch and dispatches by object type to a query whose
 * forward-only, read-only result set is wrapped in an account or group iterator. getObject opens a
 * connection, splits the native identity into user and server parts, classifies the server part
 * with checkUserType and fetches one object, always closing the connection afterwards. Fields such
 * as _connection, _pageSize, serverName and _dbNameList are shared between these steps, so the
 * setup calls must run before the queries that read them.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.JDBCConnector;
import branobex.connector.SchemaNotDefinedException;
import branobex.connector.mssql.service.IMSSQLExceptionHandlerService;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * IdentityIQ MSSQL Connector.
 * 
 */
public class MSSQLServerConnectorV2 extends JDBCConnector {

	private static final Log _log = LogFactory
			.getLog(MSSQLServerConnectorV2.class);

	/**
	 * Holds the last iterator built; getGroupObjectIterator writes it directly, and iterateObjects
	 * overwrites it with whatever getIterator returns.
	 */
	JDBCObjectIterator iterator;
	/**
	 * Names checked by checkUserType; while this is null, every name is classified as
	 * UNKNOWN_USER.
	 */
	private HashSet<String> _dbNameList;
	private String serverName;
	/**
	 * Fetch size for both aggregation queries, read from chunkToFetch on each iterateObjects call
	 * before any query runs.
	 */
	private int _pageSize;
	/**
	 * The group paths set this to false; no path shown here sets it to true.
	 */
	private boolean _isObjectTypeAccount;

	private List<String> includedDatabases; // CSV String inside List
	private List<String> excludedDatabases; // CSV String inside List

	/**
	 * In checkUserType a false value makes any name that is not a database name count as a server
	 * name.
	 */
	private Boolean _appendHostName;

	/**
	 * Used by the iteration queries and assigned by getObject, which closes it in its finally
	 * block.
	 */
	private Connection _connection;
	/**
	 * Set to ITERATE in iterateObjects and passed into the invalid-database message built in
	 * initializeIncludedExcludeLists.
	 */
	private IMSSQLExceptionHandlerService.ExceptionOperationTypes _currOpType;
	// fixed server roles returned by sp_helpsrvrole
	List<String> fixedServerRoleList = new ArrayList<String>();

	/*
	 * This contains the default attributes of the configuration
	 * 
	 */
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		// Each definition gives name, type and label and, where present, whether it is required
		// and its default; chunkToFetch is optional with default 1000 and later becomes _pageSize.
		List<AttributeDefinition> config = new ArrayList<AttributeDefinition>();
		config.add(new AttributeDefinition("user", "string",
				"Connection User", true, "sa"));
		config.add(new AttributeDefinition("password", "secret",
				"Password"));
		config.add(new AttributeDefinition("url", "string",
				"url to the database.", true,
				"jdbc:sqlserver://<server\\[instance]>:<port>"));
		config.add(new AttributeDefinition("driverClass", "string",
				"JDBC DriverClass", true,
				"com.microsoft.sqlserver.jdbc.SQLServerDriver"));
		config.add(new AttributeDefinition("chunkToFetch", "int",
				"attribute which is used for getting n number of data in one chunk while iteration"
						, false, 1000));
		return config;
	}

	/**
	 * Reads the included and excluded database lists from the configuration
	 * and sorts them.
	 * 
	 * @throws ConnectorException
	 */
	private void initializeIncludedExcludeLists()
			throws ConnectorException {
		// Any failure while reading or sorting, including a non-string attribute value failing the
		// cast in getDatabaseList, is rethrown as InvalidConfigurationException carrying the
		// current operation type.
		try {
			includedDatabases = getDatabaseList("includeDatabases");
			excludedDatabases = getDatabaseList("excludeDatabases");

			// Sorting puts names in natural String order; empty lists, which may be the immutable
			// Collections.emptyList from getDatabaseList, are left untouched.
			if (!includedDatabases.isEmpty()) {
				Collections.sort(includedDatabases);
			}

			if (!excludedDatabases.isEmpty()) {
				Collections.sort(excludedDatabases);
			}
		} catch (Throwable e) {
			throw new InvalidConfigurationException(new Message(
					"test_conf_mssql_invalid_db_input_error", _currOpType)
							.toString(),
					"test_conf_mssql_invalid_db_input_suggestion", e);
		}

	}

	/**
	 * Gets the list of included or excluded database list.
	 * 
	 * @param attrInclExcl
	 * @return
	 */
	private List<String> getDatabaseList(String attrInclExcl) {

		// The attribute is read as a CSV string, for example "db1,db2"; a null, empty or
		// whitespace-only value yields an immutable empty list, otherwise the list comes from
		// Util.csvToList.
		String dataBaseListCSV = (String) getAttribute(attrInclExcl);
		List<String> list;
		if (isStringEmpty(dataBaseListCSV))
			list = Collections.emptyList();
		else
			list = Util.csvToList(dataBaseListCSV);

		return list;
	}

	/**
	 * Check if a string is NULL or empty.
	 * 
	 * @param string
	 *            the string
	 * @return boolean
	 */

	private boolean isStringEmpty(String string) {
		// Trimming first means a value of only spaces counts as empty, so "  " returns true.
		boolean returnValue = (string == null || string.trim().length() == 0);

		return returnValue;
	}

	@Override
	public JDBCObjectIterator iterateObjects(String objectType, Filter filter,
			Map<String, Object> options) throws ConnectorException {

		if (_log.isDebugEnabled()) {
			_log.debug("Enter in IterateObject method");
		}

		// Recorded before any work so messages built during this call report the iterate
		// operation.
		_currOpType = IMSSQLExceptionHandlerService.ExceptionOperationTypes.ITERATE;

		try {
			Schema schema = getSchema(objectType);
			initializeData();

			// init page size
			_pageSize = getIntAttribute("chunkToFetch");

			// Iteration is refused unless the schema defines native_identity.
			if (schema.getAttributeType("native_identity") != null) {
				iterator = getIterator(_connection, schema, options, objectType);
			}

			else {

				if (_log.isErrorEnabled()) {
					_log.error("Cannot find native_identity attribute "
							+ schema.getAttributeType("native_identity"));
				}
				throw new ConnectorException(
						"Cannot find native_identity attribute "
								+ schema.getAttributeType("native_identity"));

			}

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("ConnectorException: ", e);
			}
			// ConnectorException is rethrown unchanged so callers keep its specific subtype; any
			// other exception is wrapped.
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception: ", e);
			}
			throw new ConnectorException(e);
		}
		return iterator;
	}

	private JDBCObjectIterator getIterator(Connection con, Schema schema,
			Map<String, Object> map, String objType)
			throws ConnectorException {

		JDBCObjectIterator iter = null;

		// Only "account" and "group" are handled; any other type leaves iter null, and
		// iterateObjects returns that null.
		if (objType.equals("account")) {

			iter = getAccountIterator(con, schema);

		} else if (objType.equals("group")) {
			// Boolean.FALSE is auto-unboxed into the primitive field.
			_isObjectTypeAccount = Boolean.FALSE;
			iter = getGroupObjectIterator(con, schema);
		}

		return iter;
	}

	private JDBCObjectIterator getAccountIterator(Connection con, Schema schema)
			throws ConnectorException {

		MSSQLAccountIterator loginIter = null;

		try {

			PreparedStatement stmt = null;

			if (_log.isInfoEnabled()) {
				_log.info("Aggregation query for login users is: SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id,'server' AS principal_type, name collate database_default AS name, principal_id, principal_id AS Login_ID,null as owning_principal_id, null as owning_principal_name,sid, type_desc collate database_default AS type_desc, null as type, create_date, modify_date, null as is_fixed_role,null AS default_schema_name,default_database_name collate database_default AS default_database_name,  default_language_name collate database_default AS default_language_name, name collate database_default AS server_login ,is_disabled As is_disabled , type As Login_type,type_desc  As Login_type_desc  FROM master.sys.server_principals  WHERE type_desc <> 'SERVER_ROLE' order by name");
			}

			// Selects server principals other than server roles from master.sys.server_principals,
			// ordered by name; columns with no server-level value are filled with constants or
			// nulls, and collate database_default aligns string collations.
			stmt = con.prepareStatement("SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id,'server' AS principal_type, name collate database_default AS name, principal_id, principal_id AS Login_ID,null as owning_principal_id, null as owning_principal_name,sid, type_desc collate database_default AS type_desc, null as type, create_date, modify_date, null as is_fixed_role,null AS default_schema_name,default_database_name collate database_default AS default_database_name,  default_language_name collate database_default AS default_language_name, name collate database_default AS server_login ,is_disabled As is_disabled , type As Login_type,type_desc  As Login_type_desc  FROM master.sys.server_principals  WHERE type_desc <> 'SERVER_ROLE' order by name",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			// Asks the driver to pull _pageSize rows per round trip; stmt and the result set are
			// handed to the iterator and not closed here.
			stmt.setFetchSize(_pageSize);

			// The label and the bracketed page size are passed along with the statement to
			// processExecuteQueryStmt, which returns the result set.
			ResultSet fetch = processExecuteQueryStmt(stmt,
					"ACCOUNT_LOGIN_QUERY", true, "[" + _pageSize + "]");

			loginIter = new MSSQLAccountIterator(schema, stmt, fetch, con);

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("ConnectorException: ", e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception: ", e);
			}
			throw new ConnectorException(e);
		}

		return loginIter;
	}

	/**
	 * Builds the iterator over the server roles.
	 * 
	 * @param con
	 * @param schema
	 * 
	 * @return JDBCObjectIterator over the server roles
	 * 
	 * @throws ConnectorException
	 */
	private JDBCObjectIterator getGroupObjectIterator(Connection con,
			Schema schema) throws ConnectorException {

		try {
			// The sp_helpsrvrole lookup runs only when the schema asks for permissions, and it
			// appends role names to fixedServerRoleList.
			if (schema.includePermissions()) {
				/*
				 * Executing sp_helpsrvrole to collect the fixed server roles
				 */
				populateServerFixedPermList(con);
			}

			PreparedStatement stmt = null;

			if (_log.isInfoEnabled()) {
				_log.info("Group aggregation query is: SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id, dp.name collate database_default as name, dp.principal_id, null AS owning_PID, null AS owning_principal_name, dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, dp.default_database_name collate database_default as default_schema_name, dp.create_date, dp.modify_date, null AS owning_principal_id, dp.sid, null AS is_fixed_role FROM sys.server_principals dp WHERE dp.type_desc = 'SERVER_ROLE' and dp.name !='public' order by name");
			}

			// Same column shape as the account query, but restricted to SERVER_ROLE principals and
			// excluding the public role.
			stmt = con.prepareStatement("SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id, dp.name collate database_default as name, dp.principal_id, null AS owning_PID, null AS owning_principal_name, dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, dp.default_database_name collate database_default as default_schema_name, dp.create_date, dp.modify_date, null AS owning_principal_id, dp.sid, null AS is_fixed_role FROM sys.server_principals dp WHERE dp.type_desc = 'SERVER_ROLE' and dp.name !='public' order by name",
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

			stmt.setFetchSize(_pageSize);

			ResultSet fetch = processExecuteQueryStmt(stmt,
					"GROUP_LOGIN_QUERY", true, "[" + _pageSize + "]");

			// Unlike the account path, the result is stored in the shared iterator field before
			// being returned.
			iterator = new MssqlGroupIterator(schema, stmt, fetch, con);

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("ConnectorException: ", e);
			}
			throw e;
		} catch (Exception e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception: ", e);
			}
			throw new ConnectorException(e);
		}

		return iterator;
	}

	private void populateServerFixedPermList(Connection conn)
			throws SQLException, ConnectorException {

		// try-with-resources closes both the result set and the statement even when reading fails,
		// since nothing here is handed on to an iterator.
		try (PreparedStatement fixedServerRolesStmt = getStatement(conn,
				"exec sp_helpsrvrole")) {
			try (ResultSet fixedServerRoles = processExecuteQueryStmt(
					fixedServerRolesStmt, "exec sp_helpsrvrole",
					true, "[NO ARGUMENT]")) {
				// Collects the ServerRole column of every returned row.
				while (fixedServerRoles.next()) {
					fixedServerRoleList
							.add(fixedServerRoles.getString("ServerRole"));
				}
			}
		}

	}

	/**
	 * checkUserType checks where the object belongs to.
	 * 
	 * @param checkString
	 * @return user_type
	 */

	private String checkUserType(String checkString) {

		// Check order matters: a name found in _dbNameList is IS_DATABASE even if it equals the
		// server name; otherwise a case-insensitive match on serverName, or _appendHostName being
		// false, gives IS_SERVER. For example, with serverName "SQL01" and a name "sql01" that is
		// not a database name, the result is IS_SERVER.
		String userType = "UNKNOWN_USER";
		if (_dbNameList != null) {
			if (_dbNameList.contains(checkString)) {
				// checkString exists in database_name column
				userType = "IS_DATABASE";
			}
			else if (serverName.equalsIgnoreCase(checkString)
					|| _appendHostName == false) {
				// checkString exists in server_name column
				userType = "IS_SERVER";
			}
		}
		return userType;
	}

	@Override
	public ResourceObject getObject(String objectType, String nativeIdentity,
			Map<String, Object> options) throws ConnectorException {
		ResourceObject account = null;

		try {

			Schema schema = getSchema(objectType);
			// Assigns the shared _connection field, so a getObject call replaces the connection
			// that the iteration code reads.
			_connection = getConnection(schema, options);

			account = getObjectInternal(objectType, nativeIdentity, options,
					_connection, schema);

		} catch (ConnectorException e) {
			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getObject method " + e);
			}
			throw e;
		} catch (Exception e) {

			if (_log.isErrorEnabled()) {
				_log.error("Exception occurred in getObject method " + e);
			}
			throw new ConnectorException(e);
		} finally {

			// Runs on success and failure alike, closing the connection obtained above.
			closeConnection(_connection);

		}
		return account;

	}

	private ResourceObject getObjectInternal(String objectType,
			String nativeIdentity, Map<String, Object> options, Connection con,
			Schema schema) throws ConnectorException {

		ResourceObject result = null;
		String loginName = null;
		String servername = null;
		String userTypeValue = null;

		try {

			// getServer and checkDatabaseAccess run before classification, because checkUserType
			// below reads serverName and _dbNameList.
			getServer(con);

			// Verify access to the databases
			checkDatabaseAccess(con);

			// The identity must pass checkIfNativeIdentityIsValid before it is split into
			// user_name and server_name entries; otherwise the thrown error reports a missing '@'
			// delimiter.
			if (checkIfNativeIdentityIsValid(nativeIdentity)) {
				Map<String, String> dbDetailsMap = splitDelimitedString(
						nativeIdentity);
				loginName = dbDetailsMap.get("user_name");
				servername = dbDetailsMap.get("server_name");

				userTypeValue = checkUserType(servername);

				if (_log.isDebugEnabled()) {
					_log.debug("Usertype for performing getObject is: "
							+ userTypeValue + " and objectType is: "
							+ objectType);
				}

				// An UNKNOWN_USER classification, including the case where _dbNameList is null,
				// fails the lookup instead of querying.
				if (!userTypeValue.equals("UNKNOWN_USER")) {
					if (objectType.equals("account")) {
						result = getAccountObject(userTypeValue, loginName,
								servername, options, con, schema);

					} else if (objectType.equals("group")) {
						// getSingleServerRole takes the login name first and the user type second,
						// the reverse of getAccountObject's argument order.
						_isObjectTypeAccount = false;
						result = getSingleServerRole(loginName, userTypeValue,
								servername, con, schema);

					} else {
						// This exception is caught below and wrapped as a plain
						// ConnectorException; other ConnectorExceptions pass out unchanged to
						// getObject.
						throw new SchemaNotDefinedException(
								"Schema not supported for objectType: "
										+ objectType);
					}
				} else {
					throw new ConnectorException(
							"The server name in the native identity "
									+ nativeIdentity
									+ " is incorrect for objectType: "
									+ objectType);
				}
			} else {
				throw new ConnectorException(
						"NativeIdentity for objectType " + objectType
								+ " does not contain the '@' delimiter");
			}

		} catch (SchemaNotDefinedException e) {
			if (_log.isErrorEnabled()) {
				_log.error("SchemaNotDefinedException occurred in getObjectInternal method "
						+ e);
			}
			throw new ConnectorException(e);
		}
		return result;
	}

}
