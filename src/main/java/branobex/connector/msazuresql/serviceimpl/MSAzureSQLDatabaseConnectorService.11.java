package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.util.JDBCUtil;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

	private final static Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

	/**
	 * When this is non-empty, every getConnectionToDatabase call fails with an insufficient
	 * permission error.
	 */
	private HashSet<String> nonAccessibleDBList = null;

	/**
	 * This flag selects how getId builds an identity: the plain name for accounts, the composed
	 * group identity otherwise.
	 */
	private boolean isObjectTypeAccount = false;

	private Connection __connection;

	/** Native identity **/
	private String nativeIdentity;

	private int transientErrorsMaxRetryAttempts;

	/**
	 * These hold the configured retry values. The working counters above are reset from them after
	 * each connection attempt.
	 */
	private int copyOfTransientErrorsMaxRetryAttempts;

	private int transientErrorsRetryAfter;

	private int copyOfTransientErrorsRetryAfter;

	/**
	 * Make a new database connection using the connector's JDBC settings
	 *
	 * @param databaseName name of the database to connect to
	 * @return a new database connection based on the JDBC settings
	 *
	 * @throws ConnectorException       if a connection could not be opened
	 */
	public Connection getConnectionToDatabase(String databaseName) throws ConnectorException {
		getApplication().getName();
		Connection con = null;

		try {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("QUERYPARAM:database", databaseName);
			con = processGetConnectionStatement(databaseName, queryMap, null);

			// Throw insufficient permission error in case if at least one database
			// is not accessible by user
			if (!Util.isEmpty(nonAccessibleDBList)) {
				// This is thrown inside the try, so it also passes through the catch below and is
				// either retried or wrapped in a ConnectorException.
				throw new InsufficientPermissionException(
						new Message("test_conf_msazuresqldatabase_insufficient_db_perm_error", nonAccessibleDBList)
								.toString(),
						"test_conf_msazuresqldatabase_insufficient_db_perm_suggestion", null);
			}

			logger.debug("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase Got connection to database " + databaseName);

			/**
			 * Set value to retry counter as number of transient errors retry in case
			 * successful connection is established
			 **/
			transientErrorsMaxRetryAttempts = copyOfTransientErrorsMaxRetryAttempts;
			// Both counters are restored from their copies on success as well as on final failure,
			// so each later call starts with the full retry budget.
			transientErrorsRetryAfter = copyOfTransientErrorsRetryAfter;
		} catch (Exception e) {
			logger.debug("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase Exception in getting connection to database ");
			e.printStackTrace();
			if (retryForTransientErrors(e)) {
				logger.warn("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase: Retrying to get connection to database : "
						+ databaseName);
				// Retries by calling this method again; the loop ends only when
				// retryForTransientErrors returns false or a connection succeeds.
				con = getConnectionToDatabase(databaseName);
			} else {
				/**
				 * Set value to retry counter as number of transient errors retry in case
				 * failure occurred in establishing connection
				 **/
				logger.warn("MSAzureSQLDatabaseConnectorService@getConnectionToDatabase: Resetting the retry counters to their initial value");
				// Restored before throwing, so one failed database does not use up the retry
				// budget of the next connection request.
				transientErrorsMaxRetryAttempts = copyOfTransientErrorsMaxRetryAttempts;
				transientErrorsRetryAfter = copyOfTransientErrorsRetryAfter;
				if (logger.isErrorEnabled())
					logger.error(
							"MSAzureSQLDatabaseConnectorService@getConnectionToDatabase: Unable to connect to database "
									+ databaseName + " Reason:" + ", message = " + e.getMessage() + ", cause = " + e.getCause());

				throw new ConnectorException("Unable to connect to a database " + databaseName + ". Reason:" + e.getMessage(),
						e);
			}
		}
		return con;
	}

	/**
	 * Return the unique identifier for the given result set.
	 *
	 * @param schema      The schema object.
	 * @param resultSet   The first row of the result set.
	 * @return The id attribute value for the given resultSet based on
	 *         the id attribute name on the schema.
	 * @throws ConnectorException
	 */
	private String getId(Schema schema, ResultSet resultSet) throws ConnectorException {
		String identity = null;
		String idAttrName = schema.getIdentityAttribute();

		identity = getAttribute(idAttrName, resultSet);

		// A missing identity value fails the object instead of producing a null identity.
		if (identity == null) {
			throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
		}

		return identity;
	}

	/**
	 * Return the unique identifier for the given object details.
	 *
	 * @param schema             The schema object.
	 * @param nativeIdentityMap  Map with the keys name, database_name and type_desc.
	 * @return The id attribute value for the given details based on
	 *         the object type.
	 * @throws ConnectorException
	 */
	private String getId(Schema schema, Map<String, String> nativeIdentityMap) throws ConnectorException {
		String identity = null;
		String idAttrName = schema.getIdentityAttribute();

		// If the schema has no identity attribute, identity stays null and the exception below is
		// thrown.
		if (idAttrName != null) {
			// Accounts use the plain name. Groups use the composed identity, so database roles
			// include their database.
			if (isObjectTypeAccount) {
				identity = nativeIdentityMap.get("name");
			} else {
				identity = getNativeIdentityForGroup(nativeIdentityMap.get("name"),
						nativeIdentityMap.get("database_name"), nativeIdentityMap.get("type_desc"));
			}

		}

		if (identity == null) {
			throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
		}

		return identity;
	}

	/**
	 * @param resourceobject    containing direct permissions
	 * @return direct permission for ResourceObject type Account
	 */
	private List<Permission> buildAndSetDirectPermissions(ResourceObject resourceobject) {
		List<String> directPerm = Util.otol(resourceobject.getAttribute("directPermissions"));
		List<Permission> directPermList = new ArrayList<>();
		setDirectPermission(directPerm, resourceobject.getIdentity(), directPermList);
		// The raw string list is replaced by Permission objects only when at least one entry was
		// built. Otherwise the attribute is left as it was.
		if (!directPermList.isEmpty()) {
			resourceobject.remove("directPermissions");
			resourceobject.put("directPermissions", directPermList);
		}

		return directPermList;
	}

	/**
	 * @param directPermissions directPermissions returned from SQL query
	 * @param Identity          name of User returned from SQL query
	 * @param permList          List the built permissions are added to
	 */
	private void setDirectPermission(List<String> directPermissions, String Identity, List<Permission> permList) {
		if (directPermissions != null) {
			for (String perm : directPermissions) {
				// Each entry must have the form "target: rights: annotation". Both offsets skip
				// the colon and the single character after it. For "Orders: SELECT: GRANT" this
				// gives target "Orders", rights "SELECT" and annotation "GRANT". An entry without
				// two colons makes substring throw.
				String target = perm.substring(0, perm.indexOf(":"));
				String rights = perm.substring(perm.indexOf(":") + 2);
				String anote = rights.substring(rights.indexOf(":") + 2);
				rights = rights.substring(0, rights.indexOf(":"));
				Permission permNew = new Permission();
				permNew.setRights(rights);
				/** Compose the target of the permission from the identity and the permission target **/
				StringBuilder targetBuilder = new StringBuilder(Identity);
				targetBuilder.append(":");
				targetBuilder.append(target);
				permNew.setTarget(targetBuilder.toString());

				/** Set annotation **/
				permNew.setAnnotation(anote);
				permList.add(permNew);
			}
		}

	}

	private void getPerms(Connection _con, ResourceObject ro) throws ConnectorException {
		ResultSet resultSetUserPerm = null;
		PreparedStatement preparedStatementUserPerm = null;
		String sqlStatementUserPerm = null;
		StringBuilder errSB = new StringBuilder("[ ");

		try {

			ArrayList<String> dbLevelpermList = new ArrayList<String>();

			String databaseName = (String) ro.getStringAttribute("database_name");
			// create query for fetching database level permissions
			sqlStatementUserPerm = MSAzureSQLDatabaseQueryUtil.createQueryForDBLevelPermissions();

			// prepare statement for above query
			preparedStatementUserPerm = createStatement(_con, databaseName, sqlStatementUserPerm);

			// get the principal_id from resource object
			String principalID = (String) ro.getStringAttribute("principal_id");
			// set the principal_id in the query to fetch the user permission
			preparedStatementUserPerm.setString(1, principalID);
			// This text labels the query in error messages with the database it ran against.
			errSB.append(databaseName).append(" ]");

			// query that will execute
			resultSetUserPerm = processExecuteQueryStmt(preparedStatementUserPerm, sqlStatementUserPerm, true,
					errSB.toString());

			// This is to handle the permission related to the user
			while (resultSetUserPerm.next()) {
				addPermission(resultSetUserPerm, dbLevelpermList);
			}

			if (!dbLevelpermList.isEmpty()) {
				ro.put("directPermissions", dbLevelpermList);
			}

		} catch (SQLException e) {
			if (logger.isErrorEnabled())
				logger.error("MSAzureSQLDatabaseConnectorService@getPerms Unable to get permissions " + e.getMessage());
			throw new ConnectorException("Unable to get permissions " + e);

		} finally {
			JDBCUtil.closeStatement(preparedStatementUserPerm);
			JDBCUtil.closeResult(resultSetUserPerm);
			// This closes the __connection field, which createStatement may have replaced, not the
			// _con passed in.
			closeDBConnection(__connection);

		}
	}

	private PreparedStatement createStatement(Connection con, String databaseName, String querytoExecute)
			throws SQLException, ConnectorException {

		PreparedStatement preparedStatement = null;
		/* Verify connection is valid or not */
		if (isConnectionValidToDatabase(con, databaseName)) {
			// When con is not usable for this database, __connection is replaced by a new
			// connection. The returned statement then belongs to __connection, not to con.
			preparedStatement = getStatement(con, querytoExecute);
		} else {
			closeDBConnection(__connection);
			__connection = getConnectionToDatabase(databaseName);
			preparedStatement = getStatement(__connection, querytoExecute);

		}

		return preparedStatement;
	}

	/**
	 * @param con            : connection used to fetch the roles
	 * @param current_object : account or group whose role memberships are fetched
	 * @return : Returns the native identities of the roles the object is a member of
	 * @throws ConnectorException : When the object or its database is not valid or the query fails
	 */
	private List<String> getRoles(Connection con, ResourceObject current_object) throws ConnectorException {

		String queryToExecute = null;
		String type_desc=null;
		List<String> listRoles = new ArrayList<String>();
		String nativeIdentity = null;
		String databaseName = null;
		boolean isServerRole = false;
		String typeOfUser = "UNKNOWN_USER";

		// These type_desc comparisons are case-sensitive. Any other value falls through to parsing
		// native_identity.
		if ("SQL_Login".equals(current_object.getAttribute("type_desc"))) {
			typeOfUser = "IS_SERVER";
			nativeIdentity = (String) current_object.getStringAttribute("name");
		} else if ("SQL_USER".equals(current_object.getAttribute("type_desc"))) {
			nativeIdentity = (String) current_object.getStringAttribute("name");
			typeOfUser = "IS_DATABASE";
		} else {

			nativeIdentity = (String) current_object.getStringAttribute("native_identity");

			// Getting delimited values to get the server or database name
			Map<String, String> delimitedMap = splitDelimitedString(nativeIdentity);
			databaseName = delimitedMap.get("serverOrDatabaseName");

			/* Fetching the user type based on the server or database name */
			typeOfUser = checkUserType(databaseName);
		}

		if (typeOfUser.equals("IS_SERVER")) {
			isServerRole = true;
		} else if (typeOfUser.equals("IS_DATABASE")) {
			isServerRole = false;
		} else
			throw new ConnectorException("NativeIdentity [" + nativeIdentity + "] for fetching roles is not valid");

		String principalID = (String) current_object.getStringAttribute("principal_id");
		databaseName = (String) current_object.getStringAttribute("database_name");

		if (isServerRole)
			queryToExecute = MSAzureSQLDatabaseQueryUtil.getSqlForServerRoleMembership();
		else {
			// Database role membership is only read for databases in the included list. Any other
			// database fails the whole call.
			if (isIncludedDatabase(databaseName))
				queryToExecute = MSAzureSQLDatabaseQueryUtil.getSqlForDatabaseRoleMembership();
			else
				throw new ConnectorException("Database selected is not in the included database list!");
		}

		// Declare the Statement and ResultSet
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {

			// Server role membership is read through the given connection, and only if that
			// connection is valid for master.
			if (isServerRole && isConnectionValidToDatabase(con, "master")) {
				preparedStatement = getStatement(con, queryToExecute);
			} else if (!isServerRole) {
				preparedStatement = createStatement(con, databaseName, queryToExecute);
			}

			preparedStatement.setString(1, principalID);
			String errSB = "[ " + principalID + " ]";
			resultSet = processExecuteQueryStmt(preparedStatement, queryToExecute, true, errSB);
			String roleName = null;
			while (resultSet.next()) {
				roleName = resultSet.getString("role_name");
				type_desc = resultSet.getString("type_desc");
				// Database roles get the "role@database" form, so the identity stays unique across
				// databases.
				listRoles.add(getNativeIdentityForGroup(roleName, databaseName, type_desc));
			}
			if (!listRoles.isEmpty())
				current_object.put("roles", listRoles);
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("MSAzureSQLDatabaseConnectorService@getRoles Unable to get roles  " + e);
			}
			throw new ConnectorException("Unable to get roles " + e.getMessage());
		} finally {
			JDBCUtil.closeResult(resultSet);
			JDBCUtil.closeStatement(preparedStatement);
			closeDBConnection(__connection);
		}

		return listRoles;
	}

	/**
	 * @param roleName
	 *            fetch the roleName from given args
	 * @param serverOrDBName
	 *            value to append with roleName depending upon type argument
	 * @param typedesc
	 *            which decide whether to append serverOrDBName with given roleName
	 * @return : Returns the Role name and the name of the database for database roles
	 */
	private String getNativeIdentityForGroup(String roleName, String serverOrDBName, String typedesc) {
		String nativeIdentity;

		// For "db_owner", "Sales" and "DATABASE_ROLE" this returns "db_owner@Sales". Any other
		// type, or a null or empty typedesc, returns roleName unchanged.
		if (Util.isNotNullOrEmpty(typedesc) && typedesc.equals("DATABASE_ROLE")) {
			StringBuilder nativeIdentityBuilder = new StringBuilder(roleName);
			nativeIdentityBuilder.append("@");
			nativeIdentityBuilder.append(serverOrDBName);
			nativeIdentity = nativeIdentityBuilder.toString();
		} else {
			nativeIdentity = roleName;
		}
		return nativeIdentity;
	}

	/**
	 * @param requests
	 *            This list contains the account and group requests from the
	 *            provisioning plan.
	 * @return set of databases that are involved in the provisioning request.
	 * @throws ConnectorException
	 */
	private Set<String> getRequestedDatabasesForProvisioning(List<ProvisioningPlan.AbstractRequest> requests)
			throws ConnectorException, SQLException {
		Set<String> dbSet = new HashSet<>();
		// master is always included, in addition to every database named by users, database roles,
		// permissions or group identities.
		dbSet.add("master");
		for (ProvisioningPlan.AbstractRequest req : requests) {
			ProvisioningPlan.AccountRequest request = null;
			ProvisioningPlan.ObjectRequest groupRequest = null;

			if (req.isAccountRequest()) {
				request = (ProvisioningPlan.AccountRequest) req;

				List<String> dbUsersList = getDBUsersList(request);

				for (String dbUser : dbUsersList) {
					Map<String, String> dbUserAttrMap = splitDelimitedString(dbUser);
					String databaseName = dbUserAttrMap.get("serverOrDatabaseName");
					// Entries that yield no database name are skipped rather than added as empty
					// names.
					if (Util.isNotNullOrEmpty(databaseName))
						dbSet.add(databaseName);
				}

				Map<String, String> delimitedMap = null;
				Map<String, List<String>> rolesMapByOperation = getRolesByOperation(request);
				List<String> roleAddList = Util.otol(rolesMapByOperation.get("roleAddList"));
				List<String> roleRemoveList = Util.otol(rolesMapByOperation.get("roleRemoveList"));
				if (!Util.isEmpty(roleAddList)) {
					Map<String, List<String>> rolesMap = getRolesByType(roleAddList);
					if (!Util.isEmpty(rolesMap.get("database_roles"))) {
						List<String> databaseRoleList = Util.otol(rolesMap.get("database_roles"));
						for (String roleName : databaseRoleList) {
							delimitedMap = splitDelimitedString(roleName);
							String databaseName = delimitedMap.get("serverOrDatabaseName");
							if (Util.isNotNullOrEmpty(databaseName))
								dbSet.add(databaseName);
						}
					}
				}

				if (!Util.isEmpty(roleRemoveList)) {
					Map<String, List<String>> rolesMap = getRolesByType(roleRemoveList);
					if (!Util.isEmpty(rolesMap.get("database_roles"))) {
						List<String> databaseRoleList = Util.otol(rolesMap.get("database_roles"));
						for (String roleName : databaseRoleList) {
							delimitedMap = splitDelimitedString(roleName);
							String databaseName = delimitedMap.get("serverOrDatabaseName");
							if (Util.isNotNullOrEmpty(databaseName))
								dbSet.add(databaseName);
						}
					}
				}

				for (ProvisioningPlan.PermissionRequest permReq : Util.iterate(request.getPermissionRequests())) {
					String nativeIdentity = request.getNativeIdentity();
					String target = permReq.getTarget();
					if (target.contains(":")) {
						// The target has the form "identity:object" as built in
						// setDirectPermission. Cutting at the last colon leaves the account's
						// native identity, and the database name is read from that. If there is no
						// colon, the request's own native identity is used.
						nativeIdentity = target.substring(0, target.lastIndexOf(":"));
					}
					delimitedMap = splitDelimitedString(nativeIdentity);
					String databaseName = delimitedMap.get("serverOrDatabaseName");
					if (Util.isNotNullOrEmpty(databaseName))
						dbSet.add(databaseName);
				}
			} else if (req.isGroupRequest()) {
				groupRequest = (ProvisioningPlan.ObjectRequest) req;

				Map<String, String> delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
				String databaseName = delimitedMap.get("serverOrDatabaseName");
				dbSet.add(databaseName);
			}

		}
		return dbSet;
	}

}
