package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.MSAzureSQLDatabaseAttributeBuilder;
import branobex.connector.ObjectNotFoundException;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.util.LoginAccount;
import branobex.connector.util.JDBCUtil;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * Connector service for Azure SQL databases. Looks up single server and
 * database roles, login accounts and database users, and builds the resource
 * object of a login account.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

    private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);
    private final LinkedHashMap<String, String> dbNameToIdMap;
    private final MSAzureSQLDatabaseAttributeBuilder attributeBuilder;
    private Connection __connection = null;
    private int accAggCounter;
    private String nativeIdentity;
    private int queryStatsLimit;
    private Queue<LoginAccount> loginAccountDetails;

    private ResourceObject getSingleServerOrDatabaseRole(String roleName, String roleType, String dbName,
            Connection connection, Schema schema) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet results = null;
        ResourceObject object = null;
        String argument = "[";
        try {
            String sql = null;
            if (roleType.equals("IS_SERVER")) {
                sql = MSAzureSQLDatabaseQueryUtil.getSingleServerRoleQuery();
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole getSingleServerRole query is  "
                            + sql);
                }
                statement = createStatement(connection, "master", sql);
                statement.setString(1, roleName);
                argument = argument + roleName;
                argument = argument + "]";
                results = processExecuteQueryStmt(statement, sql, true, argument);
                results = executeStatement(statement, true);
            } else {
                sql = MSAzureSQLDatabaseQueryUtil.getSingleDatabaseRoleQuery();
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole getSingleDatabaseRole query is  "
                            + sql);
                }
                statement = createStatement(connection, dbName, sql);
                String id = dbNameToIdMap.get(dbName);
                statement.setString(1, dbName);
                statement.setString(2, id);
                statement.setString(3, roleName);
                argument = argument + dbName + " , ";
                argument = argument + id + " , ";
                argument = argument + roleName;
                argument = argument + "]";
                results = processExecuteQueryStmt(statement, sql, true, argument);
            }
            if (!results.next()) {
                throw new ObjectNotFoundException("Server or Database Role " + roleName + " not found on server");
            }
            object = new ResourceObject();
            object.put("name", results.getString("name"));
            object.put("native_identity",
                    getNativeIdentityForGroup(results.getString("name"), results.getString("database_name"),
                            results.getString("type_desc")));
            object.put("database_name", results.getString("database_name"));
            object.put("type_desc", results.getString("type_desc"));
            object.put("server_name", results.getString("server_name"));
            String nativeId = Util.otos(object.getAttribute("native_identity"));
            object.setIdentity(nativeId);
            object.setDisplayName(nativeId);
            object.put("database_id", results.getString("database_id"));
            object.put("principal_id", results.getString("principal_id"));
            object.put("is_fixed_role", results.getString("is_fixed_role"));
            object.setObjectType("group");
            // Permissions are only read for database roles
            if (schema.includePermissions() && !roleType.equals("IS_SERVER")) {
                getPerms(connection, object);
                buildAndSetDirectPermissions(object);
            }
            if (schema.getAttributeDefinition("roles") != null) {
                List<String> memberRoles = fetchMemberRoles((String) object.get("principal_id"), connection, roleType,
                        dbName);
                if (!Util.isEmpty(memberRoles)) {
                    object.put("roles", memberRoles);
                }
            }
        } catch (ConnectorException e) {
            if (logger.isErrorEnabled()) {
                logger.warn("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole Exception occurred in getSingleServerOrDatabaseRole method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw e;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.warn("MSAzureSQLDatabaseConnectorService@getSingleServerOrDatabaseRole Exception occurred while getting single role , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(results);
            closeDBConnection(__connection);
        }
        return object;
    }

    private ResourceObject getSingleLoginUser(String loginName, Connection connection, Schema schema)
            throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet result = null;
        ResourceObject accountResourceObject = null;
        try {
            String sql = MSAzureSQLDatabaseQueryUtil.getSingleLoginAccountDataSQL(loginName, "master",
                    dbNameToIdMap.get("master"));
            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@getSingleLoginUser getSingleLoginUser query is  "
                        + sql);
            }
            statement = getStatement(connection, sql);
            result = processExecuteQueryStmt(statement, sql, true, "[" + loginName + "]");
            if (!result.next()) {
                throw new ObjectNotFoundException("Login User " + loginName + " not found on server");
            }
            accountResourceObject = populateAndReturnAccountRO(schema, result, connection);
        } catch (ConnectorException e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleLoginUser Exception occurred in getSingleLoginUser method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw e;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleLoginUser Exception occurred in getSingleLoginUser method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
        }
        return accountResourceObject;
    }

    private Map<String, Object> getLoginAccountInfo(String loginName, Connection connection) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet result = null;
        Map<String, Object> loginAccountDataMap = new LinkedHashMap<>();
        try {
            String sql = MSAzureSQLDatabaseQueryUtil.getSingleLoginAccountDataSQL(loginName, "master",
                    dbNameToIdMap.get("master"));
            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@getLoginAccountInfo getSingleLoginUser query is  "
                        + sql);
            }
            statement = createStatement(connection, "master", sql);
            result = processExecuteQueryStmt(statement, sql, true, "[" + loginName + "]");
            if (!result.next()) {
                throw new ObjectNotFoundException("Login User " + loginName + " not found on server");
            }
            loginAccountDataMap.put("principal_id", result.getString("principal_id"));
            loginAccountDataMap.put("type_desc", result.getString("type_desc"));
            loginAccountDataMap.put("name", result.getString("name"));
            loginAccountDataMap.put("is_disabled", result.getString("is_disabled"));
            // Keep the SID both as the raw object and in its string form
            loginAccountDataMap.put("sid", result.getObject("sid"));
            loginAccountDataMap.put("SID_IN_STRING_FORM", result.getString("sid"));
        } catch (ConnectorException e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getLoginAccountInfo Exception occurred in getLoginAccountInfo method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw e;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getLoginAccountInfo Exception occurred in getLoginAccountInfo method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
        }
        return loginAccountDataMap;
    }

    private ResourceObject getSingleDatabaseUser(String serverLoginAccountName, String dbUser, String dbName,
            Connection connection, Schema schema) throws ConnectorException, ObjectNotFoundException {
        PreparedStatement statement = null;
        ResultSet result = null;
        ResourceObject ro = null;
        Connection connToMaster = null;
        try {
            connToMaster = getConnectionToDatabase("master");
            Map<String, Object> tempDataMap = getLoginAccountInfo(serverLoginAccountName, connToMaster);
            Map<String, String> loginAccountDataMap = new LinkedHashMap<>();
            // Copy the login details as strings, using the string form of the SID as "sid"
            tempDataMap.entrySet().stream().filter(entry -> !entry.getKey().equals("sid")).forEach(entry -> {
                if (entry.getKey().equals("SID_IN_STRING_FORM")) {
                    loginAccountDataMap.put("sid", (String) entry.getValue());
                } else {
                    loginAccountDataMap.put(entry.getKey(), (String) entry.getValue());
                }
            });
            Object SIDOfLoginAccount = tempDataMap.get("sid");
            if (!Util.isEmpty(loginAccountDataMap)) {
                StringBuilder agrument = new StringBuilder("[");
                StringBuilder sqlBuilder = new StringBuilder(MSAzureSQLDatabaseQueryUtil.getDatabasePrincipalDetails());
                if (Util.isNotNullOrEmpty(dbUser)) {
                    sqlBuilder.append(" AND dp.name = ? ");
                }
                String sql = sqlBuilder.toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser getSingleDatabaseUser query is  "
                            + sql);
                }
                statement = createStatement(connection, dbName, sql);
                String id = dbNameToIdMap.get(dbName);
                statement.setString(1, id);
                statement.setString(2, dbName);
                statement.setObject(3, SIDOfLoginAccount);
                if (Util.isNotNullOrEmpty(dbUser)) {
                    statement.setString(4, dbUser);
                }
                agrument.append(id + ",");
                agrument.append(dbName + ",");
                agrument.append(dbUser);
                result = processExecuteQueryStmt(statement, sql, true, agrument.append("]").toString());
                String principalIdOfLogin = loginAccountDataMap.get("principal_id");
                List<Map<String, String>> listOfDBUsers = processDBUserResultSet(result, principalIdOfLogin,
                        loginAccountDataMap);
                Iterator<Map<String, String>> itr = listOfDBUsers.iterator();
                if (!itr.hasNext()) {
                    throw new ObjectNotFoundException("Database User " + dbUser + " not found in database " + dbName);
                }
                Map<String, String> dbUsersResult = itr.next();
                ro = new ResourceObject();
                dbUser = dbUsersResult.get("name");
                String fullName = dbUser + "@" + dbName;
                ro.setDisplayName(fullName);
                ro.setIdentity(fullName);
                ro.setAttribute("name", fullName);
                Attributes attrs = attributeBuilder.buildAttributesFromResultMap(schema, dbUsersResult,
                        SIDOfLoginAccount);
                ro.setAttributes(attrs);
                String name = dbUsersResult.get("name");
                ro.setAttribute("IIQMultiplexIdentity", name + "@" + dbUsersResult.get("server_name"));
                String disabled = dbUsersResult.get("is_disabled");
                ro.put("principal_id", dbUsersResult.get("principal_id"));
                ro.put("type_desc", dbUsersResult.get("type_desc"));
                ro.put("is_disabled", dbUsersResult.get("is_disabled"));
                ro.put("database_name", dbUsersResult.get("database_name"));
                ro.put("database_id", dbUsersResult.get("database_id"));
                ro.put("server_name", dbUsersResult.get("server_name"));
                if (Util.isNotNullOrEmpty(disabled)) {
                    if (disabled.equals("1")) {
                        ro.put("IIQDisabled", new Boolean(true));
                    }
                } else {
                    ro.put("IIQDisabled", new Boolean(false));
                }
                getRoles(connection, ro);
                if (schema.includePermissions()) {
                    getPerms(connection, ro);
                    buildAndSetDirectPermissions(ro);
                }
            } else {
                logger.warn("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Login account with name "
                        + dbUser + " does not exist!");
            }
        } catch (ObjectNotFoundException ex) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Exception occurred in getSingleDatabaseUser method, message = "
                        + ex.getMessage() + ", cause = " + ex.getCause());
            }
            throw ex;
        } catch (ConnectorException exception) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Exception occurred in getSingleDatabaseUser method "
                        + exception);
            }
            throw exception;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("MSAzureSQLDatabaseConnectorService@getSingleDatabaseUser Exception occurred in getSingleDatabaseUser method , message = "
                        + e.getMessage() + ", cause = " + e.getCause());
            }
            throw new ConnectorException(e.getMessage());
        } finally {
            JDBCUtil.closeStatement(statement);
            JDBCUtil.closeResult(result);
            closeDBConnection(__connection);
            closeDBConnection(connToMaster);
        }
        return ro;
    }

    private ResourceObject processAccountObject(Schema schema, Map<String, String> loginAccountDetails,
            Connection connection) throws ConnectorException {
        String identityAttribute = getId(schema, loginAccountDetails);
        ResourceObject object = new ResourceObject(identityAttribute, identityAttribute, "account");
        Attributes attrs = attributeBuilder.buildAttributesFromResultMap(schema, loginAccountDetails, null);
        object.setAttributes(attrs);
        try {
            String loginName = loginAccountDetails.get("name");
            ArrayList dbusersList = new ArrayList<>();
            ArrayList roleList = new ArrayList<>();
            List permissionList = new ArrayList<>();
            LoggerUtil.setNativeIdentity(object.get("name").toString());
            nativeIdentity = (String) object.get("name");
            object.put("name", loginAccountDetails.get("name"));
            String accountStatus = loginAccountDetails.get("is_disabled");
            String principalId = loginAccountDetails.get("principal_id");
            object.put("database_name", loginAccountDetails.get("database_name"));
            Map principleIDDataMap = new LinkedHashMap<>();
            principleIDDataMap.put("name", loginName);
            principleIDDataMap.put("principal_id", principalId);
            principleIDDataMap.put("is_disabled", accountStatus);
            principleIDDataMap.put("type_desc", loginAccountDetails.get("type_desc"));
            principleIDDataMap.put("sid", loginAccountDetails.get("sid"));
            String loginAccountSID = loginAccountDetails.get("sid");
            getDBUsersMappedToLoginOptimized(principalId, loginAccountSID, principleIDDataMap, connection, schema,
                    dbusersList, roleList, permissionList);
            object.put("IIQDisabled", "1".equals(accountStatus));
            object.setAttribute("DBUsers", dbusersList);
            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@processAccountObject DB Users List for login account "
                        + loginName + "is " + dbusersList);
            }
            roleList.addAll(getServerRolesMembershipOptimized(connection, object));
            object.put("roles", roleList);
            if (schema.includePermissions()) {
                object.put("directPermissions", permissionList);
            }
            object.remove("database_name");
            accAggCounter++;
            queryStatsLimit--;
        } catch (ConnectorException sqlExp) {
            throw sqlExp;
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeUserServerRoleGlobalPreparedStmt();
        }
        return object;
    }
}
