package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPHANAConnector extends branobex.connector.JDBCConnector
{
	private static final ConnectorLogger log = new ConnectorLogger(SAPHANAConnector.class);

    /*
     * _lastEntityName is the last ID value read. When it is 0 the query looks up a single object by its ID,
     * otherwise it continues the iteration with the objects whose ID is greater than this value.
     */
    private long _lastEntityName;

    private PreparedStatement _privilegePreparedStatement;

	private PreparedStatement samlSchemaDetailsPreparedStatement;

	private int _pwdLockTimeVal;

	private String _maxConnectAttempts;

	private boolean isHanaCloud;

	private String _applicationName;

	enum ObjectType {
		UNKNOWN,
		ACCOUNT,
		CATALOG_ROLE,
		REPOSITORY_ROLE
	}

	/**
	 * Translate the status from SAP to what IIQ can digest.
	 *
	 * @param resultSetMap resultsetMap object for the account returned from database.
	 * @param id ID value for the account.
	 */
	private void handleStatusMapping(Map<String,Object> resultSetMap, long id) {
		// Once the account is fetched, check the value of the USER_STATUS column & accordingly modify the value in the map
		// 0 --> normal, 1 --> deactivated, 2 --> locked, 3 --> inactive based on dates
		Object userStatusCode = null;
		
		if(!Util.isEmpty(resultSetMap))
			userStatusCode = resultSetMap.get("USER_STATUS");
		
		String userName = (String) resultSetMap.get("USER_NAME");
		
		// -1 marks a missing USER_STATUS, and a map with this value gets neither the disabled nor
		// the locked flag.
		int userStatus = -1;

		if( null != userStatusCode ) {
			// USER_STATUS must come back as an Integer; any other numeric type causes a
			// ClassCastException.
			userStatus = (Integer) userStatusCode;
		}
		// Codes 1 and 3 set IIQDisabled and code 2 sets IIQLocked. Code 0 only logs.
		if (userStatus == 1) {
			resultSetMap.put("IIQDisabled", new Boolean(true));			
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is deactivated. " );
		} else if (userStatus == 3) {
			resultSetMap.put("IIQDisabled", new Boolean(true));			
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is Inactive based on dates. " );
		} else if (userStatus == 2) {
			resultSetMap.put("IIQLocked", new Boolean(true)); 	
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is locked. " );
		} else if( userStatus != -1 && userStatus == 0) {
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is active. " );
		}

	}

	/**
	 * Method to add the System and Application Privileges to the retrieved object.
	 *
	 * @param connection	JDBC Connection object to establish a connection to the database.
	 * @param resObj		ResourceObject whose privilege details are to be retrieved.
	 * @param id			ID of the current object.
	 * @throws ConnectorException 	If retrieving the privilege details fails.
	 * @throws SQLException			If the database operations fail.
	 */
	private void addPrivileges(Connection connection, ResourceObject resObj, long id) throws ConnectorException, SQLException {

		ResultSet result = null;
        String nativeObjectID = null;

		try {

			nativeObjectID = getObjectName(resObj);

			// Execute System and Application Privileges Query
			String privilege = null;
			String privType = null;
            // The timer covers only executeQuery, not the reading of the rows.
            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
			// The prepared statement is shared across objects, so parameter 1 is rebound on every
			// call. Only the result set is closed below, and the statement stays open for the next
			// object.
			_privilegePreparedStatement.setString(1, nativeObjectID);
			result = _privilegePreparedStatement.executeQuery();
			String objNameToLog = nativeObjectID;
            log.debug(() -> "Time taken for retrieving system and application privileges for user: " + objNameToLog + " is : " + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

			List<String> sysPrivList = new ArrayList<String>();
			List<String> appPrivList = new ArrayList<String>();

			// Split the privileges into system and application privileges based on their OBJECT_TYPE.
			// --> Iterate over the resultset until its end is reached.
			while (result.next()) {

				// Rows with any other OBJECT_TYPE are ignored.
				privType = result.getString("OBJECT_TYPE");
				// --> Add to the system privileges if the privilege type is SYSTEM
				if (privType.equalsIgnoreCase("SYSTEMPRIVILEGE")) {
					privilege = result.getString("PRIVILEGE");
					sysPrivList.add(privilege);
				// --> Add to the application privileges if the privilege type is APPLICATION
				} else if (privType.equalsIgnoreCase("APPLICATIONPRIVILEGE")) {
					privilege = result.getString("PRIVILEGE");
					appPrivList.add(privilege);
				}
			}

			// --> If there are no system privileges for this user, log this at debug level & skip ahead.
			if (!Util.isEmpty(sysPrivList)) {
				resObj.put("SYSTEM_PRIVILEGES", sysPrivList);
			} else {
				log.debug(() -> "There are no system privileges assigned for id : " + id + " for application " + _applicationName);
			}

			// --> If there are no application privileges for this user, log this at debug level & skip ahead.
			if (!Util.isEmpty(appPrivList)) {
				resObj.put("APPLICATION_PRIVILEGES", appPrivList);
			} else {
				log.debug(() -> "There are no application privileges assigned for id : " + id + " for application " + _applicationName);
			}

		} finally {
			// Close Result Set
			closeResult(result);
		}

	}

	/**
	 * Method to add the SAML details to the resource object.
	 *
	 * @param connection							JDBC Connection object to establish a connection to the database.
	 * @param resObj								ResourceObject to which the SAML details will be added.
	 * @param id									ID of the current object being processed in the iteration.
	 * @param currentObjectName						Name of the schema (not used here).
	 * @throws ConnectorException	If retrieving the SAML details fails.
	 * @throws SQLException			If the database operations fail.
	 */
	private void addSAMLDetails(Connection connection, ResourceObject resObj, long id, String currentObjectName) throws ConnectorException, SQLException {

		ResultSet result = null;
        String nativeObjectID = null;

		try {
			nativeObjectID = getObjectName(resObj);

			// Execute SAML details Query
			String externalIdentity = null;
			String samlProvider = null;
            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
			// The shared statement is rebound here as well. Only its result set is closed in the
			// finally block.
			samlSchemaDetailsPreparedStatement.setString(1, nativeObjectID);
			result = samlSchemaDetailsPreparedStatement.executeQuery();
			String objNameToLog = nativeObjectID;
            log.debug(() -> "Time taken for retrieving SAML details for user: " + objNameToLog + " is : " + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

			// --> Keep the SAML provider and external identity of the last row
			while (result.next()) {
				samlProvider = result.getString("SAML_PROVIDER_NAME");
				externalIdentity = result.getString("EXTERNAL_IDENTITY");
			}

			// --> If there is no SAML provider for this user, log this at debug level & skip ahead.
			if (!Util.isEmpty(samlProvider)) {
				resObj.put("SAML_PROVIDER", samlProvider);
			} else {
				log.debug(() -> "There is no SAML provider assigned for id : " + id + " for application " + _applicationName);
			}

			if(!Util.isEmpty(externalIdentity)) {
				resObj.put("EXTERNAL_IDENTITY_SAML", externalIdentity);
			} else {
				log.debug(() -> "There is no external identifier assigned for id : " + id + " for application " + _applicationName);
			}

		} finally {
			// Close Result Set
			closeResult(result);
		}

	}

	/**
	 * This method receives the Authentication values for a SAP HANA Account as a parameter & returns a list of
	 * Authentication methods which are enabled for that Account.
	 *
	 * @param rs 						ResultSet for account to determine authentication types
	 * @return							List of authentication types for the provided resultSet rs
	 * @throws SQLException 			if unable to determine authentication types
	 */
	private List<String> getAuthenticationTypeList(ResultSet rs) throws SQLException {
		
		List<String> authTypeList = new ArrayList<String>();

		// The order of these checks fixes the order of the returned list.
		if (rs.getBoolean("IS_PASSWORD_ENABLED")) {
			authTypeList.add("Password");
		}

		if (rs.getBoolean("IS_KERBEROS_ENABLED")) {
			authTypeList.add("Kerberos");
		}

		if (rs.getBoolean("IS_SAML_ENABLED")) {
			authTypeList.add("SAML");
		}

		if (rs.getBoolean("IS_X509_ENABLED")) {
			authTypeList.add("X509");
		}

		// On HANA Cloud the two ticket columns are never read, so the result set does not need to
		// contain them.
		if(!isHanaCloud) {
			if (rs.getBoolean("IS_SAP_LOGON_TICKET_ENABLED")) {
				authTypeList.add("SAP Logon Ticket");
			}
			
			if (rs.getBoolean("IS_SAP_ASSERTION_TICKET_ENABLED")) {
				authTypeList.add("SAP Assertion Ticket");
			}
		}

		return authTypeList;
	}	

	/**
	 * Construct the query to be used for the iteration.
	 * @param schema schema to build columnNames query
	 * @param filter filter for possible query
	 * @param options map of options used for possible query
	 * @param connection connection object
	 * @return String representing the query
	 * @throws ConnectorException if exception occurs
	 * @throws SQLException if exception occurs
	 */
	private String iterateObjectsSQL(Schema schema, Filter filter,
			Map<String, Object> options, Connection connection)
			throws ConnectorException, SQLException {
		StringBuffer sql = new StringBuffer();
		// Custom user parameters to be fetched for the accounts
		List<String> parameters = getCustomUserParameters(schema);
		String objectType = schema.getNativeObjectType();
		// Specifies which columns are to be fetched from the database with the SELECT query
		String colNames = buildColumnNames(schema, options, connection);
		// If no column list is built, every column is selected.
		if (colNames == null) {
			colNames = "*";
		}

		// Handle case where native object type does not equal account
		sql.append("select ");
		sql.append(colNames);

		// A non-null filter also sends an ACCOUNT schema into this branch, where it reaches the
		// exception below. Only catalog roles, repository roles and "group" are handled here, and
		// the type names are compared case-insensitively.
		if((filter != null) || (!objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString()))) {
			if(objectType.equalsIgnoreCase(ObjectType.CATALOG_ROLE.toString())) {
	            sql.append(" from roles where creator != '");
			} else if (objectType.equalsIgnoreCase(ObjectType.REPOSITORY_ROLE.toString()) || objectType.equalsIgnoreCase("group")) {
	            sql.append(" from roles where creator = '");
			} else {
				throw new ConnectorException("The schema for objectType : " + objectType + " is not configured for " + _applicationName);
			}

	        // A zero value binds the parameter as an exact role_id. Any other value fetches the
	        // next page in ascending order, so after role_id 42 the query returns role_id > 42.
	        if(_lastEntityName==0) {
				sql.append("_SYS_REPO");
				sql.append("' and "); // the '_SYS_REPO' creator separates catalog roles from repository roles.
				sql.append("role_id");
				sql.append(" = ? order by ");
				sql.append("role_id");
				sql.append(" ");
	        } else {
				sql.append("_SYS_REPO");
				sql.append("' and "); // the '_SYS_REPO' creator separates catalog roles from repository roles.
				sql.append("role_id");
				sql.append(" > ? order by ");
				sql.append("role_id");
				sql.append(" ");
            }
		} else {
			// The left join returns one row per user parameter. MAX(case ...) picks out the one
			// matching value, and the group by below collapses the rows to one per user. A
			// parameter the user lacks comes back as null.
			sql.append(" , MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS ");

			// Dynamically add more parameters to be queried for fetching the parameters for the users
			if (!Util.isEmpty(parameters)) {
				for (String param : parameters) {
					// Adding Custom User Parameters with an aliased name (quotes escaped for the literal and the alias)
					sql.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
				}
			}

			// User status:
			// 1 --> deactivated (USER_DEACTIVATED is TRUE),
			// 2 --> locked (invalid connect attempts reached the maximum and the lock time has not passed, or there is no lock time),
			// 0 --> otherwise.
			sql.append(", MAX(CASE WHEN user.USER_DEACTIVATED = 'TRUE'");
		    sql.append(" THEN 1");
		    // _maxConnectAttempts is inserted into the SQL text without quotes, so it must hold
		    // plain numeric text or the statement will not parse.
		    sql.append(" WHEN ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
		    // A _pwdLockTimeVal of -1 keeps a user locked as long as the attempt count is at the
		    // maximum. With 6 attempts allowed and a lock time of 1440, a user with 6 failures
		    // whose last failure was 600 seconds ago gets status 2, and one whose last failure was
		    // 1500 seconds ago gets status 0.
		    sql.append("(( " +_pwdLockTimeVal+ " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " )))");
		    sql.append(" THEN 2");
		    sql.append(" ELSE 0");
		    sql.append(" END)");
			sql.append(" USER_STATUS from ");	        
	        sql.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name , SYS.M_PASSWORD_POLICY PP");
			// Only users inside their validity window are returned. A NULL valid_until means the
			// validity has no end.
			sql.append(" where (user.valid_from <= current_timestamp and (user.valid_until >= current_timestamp or user.valid_until is NULL))");

        	// Paging works the same as for roles. With a last ID of 42, only users with user_id >
        	// 42 are returned, ordered by user_id.
        	if(_lastEntityName==0) {
				sql.append(" and user.user_id = ? group by ");
				sql.append(colNames);
				sql.append(" order by user_id ");
	        } else {
				sql.append(" and user.user_id > ? group by ");
				sql.append(colNames);
				sql.append(" order by user_id ");
            }
		}

		// The zero ID case is the single-object lookup, which is why it is logged as the getObject
		// query.
		if(_lastEntityName == 0) {
			log.debug(() -> "The getObject sql query for application " + _applicationName + " is " + sql.toString());
		} else {
			log.debug(() -> "The final aggregation sql query for application " + _applicationName + " is " + sql.toString());
		}

		return sql.toString();
	}

}
