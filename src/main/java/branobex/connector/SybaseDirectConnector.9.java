/*
 * Turns Sybase logins, server roles and database groups into IdentityIQ resource objects during
 * aggregation, and can set a login's password expiration interval. buildObject handles one row at
 * a time: it builds base attributes from the row and an optional build-map rule, then branches on
 * _currObjType to add native identity, password details, lock status, server roles, and database
 * users, groups and aliases. The helpers all use the connection the caller passes in and close
 * their own statements. SQL failures during this enrichment go to
 * terminateAggregationBasedOnErrorCodes, which uses the error code to decide whether the exception
 * handler service receives them.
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
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.sybase.SybaseExceptionHandlerService;
import branobex.connector.sybase.SybaseExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;

/**
 * Class extends the JDBCConnector
 *
 */
public class SybaseDirectConnector extends JDBCConnector {
    /** Variable to hold exception handler service instance. **/
    private SybaseExceptionHandlerService _sybaseExceptionHandlerService;
    /**
     * Operation type handed to the exception handler service together with any SQL failure that
     * buildObject decides should be escalated.
     */
    private SybaseExceptionOperationTypes _currOpType;

    /**
     * Collection of mapping from integer to String for the value of lock type given in text
     */
    public HashMap<Integer, String> mapSybaseLockType;
    /**
     * Custom entries to be read for aliases
     */
    public List<String> _aliasesCustomList;

    private static Log log = LogFactory.getLog(SybaseDirectConnector.class);
    /**
     * In the shown code this only causes a debug message when a group is built.
     */
    private boolean _includeSchema;
    private final SybaseServerAttributeBuilder attributeBuilder;
    /**
     * Chooses the branch in buildObject; ALIAS and UNKNOWN have no branch there, so such objects
     * get only the built attributes.
     */
    private ObjectType _currObjType;
    /**
     * Database name used for database-group identities when buildObject receives a null
     * databaseName.
     */
    private String _grpDBName;
    /**
     * This flag and the next two decide whether the lists gathered for an account are put on its
     * object; a list that is not enabled is still filled but then dropped.
     */
    private boolean _isDatabaseGroups;
    private boolean _isDatabaseUserName;
    private boolean _isAlias;
    /**
     * Custom entries to be read for Account
     */
    public List<String> iiqCustomAttributeList;

    /**
     * Copied unchanged onto every account when it is non-null and the schema defines expire_login;
     * getSystemExpireLogin produces a value of this type.
     */
    private Integer expireLogin;
    /**
     * Vendor error codes for which terminateAggregationBasedOnErrorCodes returns true, so the
     * matching SQLException is passed to the exception handler instead of only being logged.
     */
    private static final List<Integer> ERROR_CODE_LIST;

    enum ObjectType {
        UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
    }


    /**
     * This method should be called for every object read from server.
     * In this call connector gets object from underline system and depending upon object type, it fetches corresponding object attributes.
     *
     * @param schema  Current object schema
     * @param results ResultSet object from backend system
     * @param conn    Underline database connection with which required data is required to be queried
     * @param databaseName    database name is for which it fetches details.
     * @param object  Current resource object
     * @return IdentityIQ ResourceObject
     * @throws ConnectorException When data cannot be read from underline system
     * @throws GeneralException   When data cannot be read from underline system
     */
    private ResourceObject buildObject(Schema schema, ResultSet results, Connection conn, StringBuffer databaseName, ResourceObject object) throws ConnectorException, GeneralException {

        // Created fresh for each object, so whatever a build-map rule stores here does not carry
        // over to the next row.
        Map ruleState = new HashMap();

        // Reads the row the ResultSet cursor currently points at, so the caller must have advanced
        // the cursor already; the later getString calls read that same row.
        Attributes attrs = attributeBuilder.buildAttributes(schema, results, iiqCustomAttributeList);

        //Applying a Build Map Rule if one exists; the returned map is added to the attributes.
        String buildRule = getStringAttribute("buildMapRule");
        // Falls back to the jdbc-prefixed key when buildMapRule is unset or empty.
        if (Util.isNullOrEmpty(buildRule)) {
            buildRule = getStringAttribute("jdbcbuildMapRule");
        }

        if (Util.isNotNullOrEmpty(buildRule)) {
            Map mapValues = buildMap(results, schema, ruleState, conn);
            // putAll runs after the builder's attributes are in place, so a rule value replaces
            // any builder attribute of the same name.
            attrs.putAll(mapValues);
        }

        if (null != object) {
            object.setAttributes(attrs);
        }

        //TODO: Special handling for databaseName ??
        try {
            // The type-specific enrichment runs only when the schema defines native_identity;
            // otherwise the object keeps just the built attributes and a debug line is written.
            if (schema.getAttributeType("native_identity") != null) {
                if (_currObjType.equals(ObjectType.ACCOUNT)) {
                    String loginName = results.getString("name");

                    ArrayList<String> dbUsersList = new ArrayList<String>();
                    ArrayList<String> dbGroupList = new ArrayList<String>();
                    ArrayList<String> aliasList = new ArrayList<String>();

                    object.put("native_identity", results.getString("name"));
                    LoggerUtil.setNativeIdentity(results.getString("name"));
                    //Adding details for display login statement
                    HashMap<String, String> userDetails = null;
                    // sp_displaylogin is called once when either password attribute is in the
                    // schema, so userDetails is non-null for both reads below; a key missing from
                    // the map puts a null value.
                    if (schema.getAttributeNamesHashSet().contains("password_expiration_interval") || schema.getAttributeNamesHashSet().contains("password_expired")) {
                        userDetails = getDisplayLoginDetails(results.getString("name"), conn);
                    }
                    if (schema.getAttributeNamesHashSet().contains("password_expiration_interval")) {
                        object.put("password_expiration_interval", userDetails.get("password_expiration_interval"));
                    }
                    if (null != expireLogin && schema.getAttributeNamesHashSet().contains("expire_login")) {
                        object.put("expire_login", expireLogin);
                    }
                    if (schema.getAttributeNamesHashSet().contains("password_expired")) {
                        object.put("password_expired", userDetails.get("password_expired"));
                    }

                    //Add details for status and lock reason
                    String lockReason = results.getString("lockreason");
                    getLoginUserStatus(object, lockReason);

                    if (schema.getAttributeDefinition("roles") != null) {
                        getRoles(loginName, object, conn);
                    }

                    //Getting Database user name and Database group for respective Login user
                    getDBUsersForLoginUser(loginName, conn, schema, dbUsersList, dbGroupList, aliasList);

                    if (_isDatabaseGroups) {
                        object.put("database_groups", dbGroupList);
                        if (log.isDebugEnabled()) {
                            log.debug("Database Group " + dbGroupList + " is assoicated with user " + loginName);
                        }
                    }
                    if (_isDatabaseUserName) {
                        object.put("db_user_name_detail", dbUsersList);
                        if (log.isDebugEnabled()) {
                            log.debug("Database users " + dbUsersList + " is assoicated with user " + loginName);
                        }
                    }

                    if (_isAlias) {
                        object.put("aliases", aliasList);
                    }

                } else if (_currObjType.equals(ObjectType.GROUP)) {

                    // For groups the role name is both the display name and the native identity.
                    String loginRole = results.getString("name");
                    LoggerUtil.setNativeIdentity(loginRole);
                    object.put("name", loginRole);
                    object.put("native_identity", loginRole);
                    // aggrgate member roles and adding it to role.
                    if (schema.getAttributeDefinition("member_roles") != null) {
                        // A null or empty result leaves member_roles unset rather than setting it
                        // to an empty list.
                        List<String> memberRolesList = getMemeberRoles(loginRole, conn);
                        if (null != memberRolesList && !memberRolesList.isEmpty())
                            object.setAttribute("member_roles", memberRolesList);
                    }

                    if (_includeSchema) {
                        if (log.isDebugEnabled()) {
                            log.debug("Direct Permission is no longer supported");
                        }
                    }

                } else if (_currObjType.equals(ObjectType.DATABASE_GROUP)) {
                    String databaseGroup = results.getString("Group_name");
                    String groupName = null;
                    // Uses the per-call database name when one is given and _grpDBName otherwise;
                    // native_identity is set only if the managed entity name comes back non-empty.
                    if (null == databaseName) {
                        groupName = getManagedEntityName(_grpDBName, databaseGroup);
                    } else {
                        groupName = getManagedEntityName(databaseName.toString(), databaseGroup);
                    }
                    if (Util.isNotNullOrEmpty(groupName))
                        object.put("native_identity", groupName);
                }


            } else {
                if (log.isDebugEnabled()) {
                    log.debug("  Cannot find native_identity attribute " + schema.getAttributeType("native_identity"));
                }
            }
        } catch (SQLException sqlExp) {
            // An SQL failure here does not abort by default: only listed error codes reach the
            // handler, and otherwise the partly filled object is still returned.
            if (terminateAggregationBasedOnErrorCodes(sqlExp)) {
                _sybaseExceptionHandlerService.handleDBException(sqlExp, null, _currOpType);
            }
        } catch (ConnectorException exp) {
            if (terminateAggregationBasedOnErrorCodes(exp)) {
                _sybaseExceptionHandlerService.handleDBException(exp, null, _currOpType);
            }
            // This warning is logged for every ConnectorException, including ones already passed
            // to the handler, if the handler returns normally.
            log.warn("Generic Exception", exp);
        }
        return object;
    }

    /**
     * Application utility method to identify and propagate the exception to terminate aggregation based on some pre-defined list of error codes.
     * @param exception Given exception instance of type generic java.lang.Exception
     * @return boolean value if aggregation should be terminated or not.
     */
    private boolean terminateAggregationBasedOnErrorCodes(Exception exception) {
        // Only the exception itself or its immediate cause is checked for an error code; the
        // deeper root cause is used only for the extra error log.
        SQLException sqlException = null;
        if (exception instanceof SQLException) {
            sqlException = (SQLException)exception;
        } else {
            Throwable cause = exception.getCause();
            if (cause instanceof SQLException) {
                sqlException = (SQLException)cause;
            }
        }

        // A failure with no SQLException in reach always lets aggregation continue.
        if (null == sqlException) return false;

        // Boxed to Integer so that List.contains compares by value against ERROR_CODE_LIST.
        Integer errorCode = sqlException.getErrorCode();
        if (ERROR_CODE_LIST.contains(errorCode)) {
            if (log.isErrorEnabled()) {
                log.error("SQL exception encountered while aggregation. Error Code: " + errorCode + ", SQL State: " + sqlException.getSQLState(), sqlException);
                if (ExceptionUtils.getRootCause(exception) instanceof SQLException) {
                    SQLException rootException = (SQLException)ExceptionUtils.getRootCause(exception);
                    log.error("Details for root cause of exception. Error Code: " + rootException.getErrorCode() + ", SQL State: " + rootException.getSQLState(), rootException);
                }
            }
            return true;
        } else {
            log.warn("SQL exception encountered while aggregation. Error Code: " + errorCode + ", SQL State: " + sqlException.getSQLState(), sqlException);
            return false;
        }
    }

    /**
     * Accepts a whole number from 0 to Short.MAX_VALUE (32767): "90" passes, "-1" or "40000" raise
     * InvalidRequestException, and "abc" or " 90" fail parsing and are wrapped in one. The range
     * exception is thrown inside the try but is not a NumberFormatException, so it propagates
     * unchanged.
     */
    private boolean setPasswordExpirationInterval(String userLogin, String expiryDays, Connection connection) throws Exception {
        long interval = 0;
        try {
            interval = Long.parseLong(expiryDays);
            if (interval < 0 || interval > Short.MAX_VALUE) {
                throw new InvalidRequestException("Wrong input parameter range for Password Expiration Interval field. It should range " + "between 0 to " + Short.MAX_VALUE + " days.");
            }
        } catch (NumberFormatException nfe) {
            throw new InvalidRequestException("Wrong input parameter for Password Expiration Interval field. It should be numeric value.", nfe);
        }
        String spQuery = "sp_modifylogin ?, 'passwd expiration', ?";
        CallableStatement statement = connection.prepareCall(spQuery);
        statement.setString(1, userLogin);
        // The original string is bound rather than the parsed long; this matches only because
        // parseLong has already rejected anything that is not a plain number.
        statement.setString(2, expiryDays);
        boolean result;
        try {
            // Returns JDBC's execute flag, which is true only when the procedure's first result is
            // a ResultSet; the statement is closed on both the success and failure paths.
            result = statement.execute();
        } catch (Exception e) {
            throw e;
        } finally {
            JDBCUtil.closeStatement(statement);
        }
        return result;
    }
    /**
     * Returns the policy value from the first row's Curr_value column, or null when there is no
     * row, the value is null or empty, or any exception occurs, such as a non-numeric value in
     * getInt; the failure is only logged as a warning.
     */
    private Integer getSystemExpireLogin(Connection connection) {
        Integer systemExpireLogin = null;
        String spQuery = "sp_passwordpolicy  'list', 'expire login'";
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            statement = connection.prepareCall(spQuery);
            resultSet = statement.executeQuery();
            if (resultSet.next() && resultSet.getString("Curr_value") != null && !resultSet.getString("Curr_value").isEmpty()) {
                systemExpireLogin = resultSet.getInt("Curr_value");
            }
        } catch (Exception e) {
            log.warn(" Unable to get expire login policy value ", e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(resultSet);
        }
        return systemExpireLogin;
    }
    /**
     * Method to get the password expiration details of a loginUser
     *
     * @param userLogin  users login name
     * @param connection database connection
     * @return map of password expiration details
     * @throws SQLException
     */
    private HashMap<String, String> getDisplayLoginDetails(String userLogin, Connection connection) throws SQLException {

        // The details are read from the SQLWarning chain the procedure leaves on the statement
        // rather than from a result set, so the statement must stay open until both lookups below
        // are done.
        CallableStatement statement = connection.prepareCall("sp_displaylogin ?");
        // Each underscore is replaced with [_], the bracket form that matches a literal underscore
        // in Sybase LIKE patterns; for example, login a_b is passed as a[_]b.
        String userLoginSanitized = userLogin.replaceAll("[_]", "[_]");
        statement.setString(1, userLoginSanitized);
        HashMap<String, String> userDetails = new HashMap<String, String>();

        try {
            statement.executeUpdate();

            // Each lookup rescans the warning chain from its start, so the order of the two
            // lookups does not matter.
            Object passwordExpirationInterval = getDatafromSQLWarning(statement.getWarnings(), "Password expiration interval:");
            if (null != passwordExpirationInterval) {
                userDetails.put("password_expiration_interval", passwordExpirationInterval.toString());
            }

            Object passwordExpired = getDatafromSQLWarning(statement.getWarnings(), "Password expired:");
            if (null != passwordExpired) {
                userDetails.put("password_expired", passwordExpired.toString());
            }
        } catch (SQLException e) {
            throw e;

        } finally {
            JDBCUtil.closeStatement(statement);
        }
        return userDetails;
    }

    /**
     * Returns the trimmed text after the first occurrence of textKey in the first matching warning
     * message; for example, the message "Password expired: NO" with key "Password expired:" gives
     * "NO". Returns null when no message contains the key.
     */
    private Object getDatafromSQLWarning(SQLWarning sqw, String textKey) throws SQLException {
        Object value = null;
        while (sqw != null) {
            sqw = sqw.getNextWarning();
            if (sqw != null) {
                String message = sqw.getMessage();
                int index = message.indexOf(textKey);

                if (index != -1) {
                    value = message.substring(index + textKey.length(), message.length()).trim();
                    break;
                }
            }
        }
        return value;
    }

    /*
     * Adds the managed entity names of the aliases of the given login to aliasList.
     */
    private void getAliases(String loginName, Connection conn, String aliasQuery, String dbName, ArrayList<String> aliasList, int aliasCount) throws ConnectorException {
        // aliasQuery holds aliasCount placeholders, and every one of them is bound to the same
        // login name.
        PreparedStatement statement = null;
        ResultSet result = null;

        String dbo = "dbo";
        String aliasTo = "AliasTo";
        String sa = "sa";

        String query = aliasQuery;

        try {
            statement = getStatement(conn, query);
            for (int i = 1; i <= aliasCount; i++) {
                statement.setString(i, loginName);
            }

            result = executeStatement(statement, true);
            while (result.next()) {
                // Unless isMinimumPermissionUser is set, each row's dbname replaces dbName; a null
                // dbname keeps the value from the previous row or the parameter.
                if (!getBooleanAttribute("isMinimumPermissionUser")) {

                    dbName = (result.getString("dbname") == null) ? dbName : result.getString("dbname");
                }

                // Without custom entries, every alias row yields the dbo entity of its database;
                // for example, a row in database db1 gives the entity for (db1, dbo).
                if (Util.isEmpty(_aliasesCustomList)) {
                    String alias = getManagedEntityName(dbName, dbo);
                    if (Util.isNotNullOrEmpty(alias))
                        aliasList.add(alias);
                } else if (!Util.isEmpty(_aliasesCustomList)) {
                    // A lone "*" accepts every alias; an alias to sa is recorded as dbo.
                    if (_aliasesCustomList.size() == 1 && ("*").equals(_aliasesCustomList.get(0))) {
                        String alias;
                        if (result.getString(aliasTo).equals(sa)) {
                            alias = getManagedEntityName(dbName, dbo);
                        } else {
                            alias = getManagedEntityName(dbName, result.getString(aliasTo));
                        }
                        if (Util.isNotNullOrEmpty(alias))
                            aliasList.add(alias);
                    } else {
                        // With explicit entries, only aliases whose names appear in the list's
                        // string form are kept, and an alias to sa is kept as dbo when dbo is
                        // listed.
                        String aliasName = result.getString(aliasTo);
                        if (_aliasesCustomList.toString().contains(aliasName)) {
                            String alias = getManagedEntityName(dbName, aliasName);
                            if (Util.isNotNullOrEmpty(alias))
                                aliasList.add(alias);
                        } else if (aliasName.equals(sa) && (_aliasesCustomList.toString().contains(dbo))) {
                            String alias = getManagedEntityName(dbName, dbo);
                            if (Util.isNotNullOrEmpty(alias))
                                aliasList.add(alias);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Statement and result are closed in finally whether or not the query fails.
            throw new ConnectorException("Unable to get Aliases" + e, e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
        }


    }


    /**
     * Method to get the status and Locked Reason of a loginUser
     *
     * @param ro         Resource object used to get the loginUser and set the status and locked REason.
     * @param lockReason The lockReason outputted for the sys.syslogins database.
     * @throws ConnectorException
     */
    private void getLoginUserStatus(ResourceObject ro, String lockReason) throws ConnectorException {
        // The status is expected to be a numeric string; an empty or missing status leaves the
        // object unchanged.
        String loginUserStatus = (String) ro.getAttribute("status");

        if (log.isDebugEnabled()) {
            log.debug("Status found is " + loginUserStatus);
        }
        try {

            if (!Util.isNullOrEmpty(loginUserStatus)) {
                int stat = Integer.parseInt(loginUserStatus);
                String finalString = "";
                String val = null;
                //Handling of the different types of lock
                if ((stat & 2) == 2) {
                    if (Util.isNullOrEmpty(lockReason)) {
                        finalString = "Account has been locked.";
                        ro.setAttribute("IIQDisabled", true);
                    } else {
                        int lock = Integer.parseInt(lockReason);
                        val = mapSybaseLockType.get(lock);
                        if (Util.isNotNullOrEmpty(val))
                            finalString = val;
                        if (lock == 2)
                            ro.setAttribute("IIQLocked", true);
                        else
                            ro.setAttribute("IIQDisabled", true);
                    }
                    ro.setAttribute("status", finalString);
                } else {
                    ro.setAttribute("status", "Account is unlocked");
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric status or lock reason ends up here as a ConnectorException.
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    /**
     * It sets the server roles of a user in the resource object
     *
     * @param loginName  Login user name
     * @param ro         Resource object
     * @param conn       Database connection object
     * @throws ConnectorException
     */
    private void getRoles(String loginName, ResourceObject ro, Connection conn) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        List<String> roleNameList = new ArrayList<String>();

        try {
            // Joins the login to its server roles through suid and srid, giving one row per role
            // granted to the login.
            statement = getStatement(conn, "select l.name as username, r.name as rolename, lr.status from master.dbo.syslogins l," + "  master.dbo.sysloginroles lr, master.dbo.syssrvroles r where l.suid = lr.suid and lr.srid = r.srid and  l.name =?");
            statement.setString(1, loginName);
            rs = executeStatement(statement, true);

            while (rs.next()) {
                roleNameList.add(rs.getString("rolename"));
            }

            // The roles attribute is only set when at least one role is found, so a login without
            // roles keeps whatever value the attribute builder gave it.
            if (!roleNameList.isEmpty()) {
                ro.setAttribute("roles", roleNameList);
                if (log.isDebugEnabled()) {
                    log.debug("Roles found  " + roleNameList + " for user " + loginName);
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("No roles found for  " + loginName);
                }
            }
        } catch (Exception e) {
            // Any failure, including SQLException, is wrapped here, so in buildObject it reaches
            // the ConnectorException handler with its cause attached.
            throw new ConnectorException("Unable to get getRoles", e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(rs);
        }
    }
}
