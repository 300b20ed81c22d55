package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.DatabasePrincipal;
import branobex.connector.msazuresql.util.DatabaseRole;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.connector.util.JDBCUtil;
import branobex.object.Permission;
import branobex.object.Schema;

/**
 * This class contains the service implementation specific to MSAzureSQLDatabaseConnectorService
 *
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

    /**
     * Logger
     */
    private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);
    /**
     * Maps database name to its id. It supplies database_id in the optimized path. Insertion order
     * is kept.
     */
    private final LinkedHashMap<String, String> dbNameToIdMap;
    /**
     * Connection Object to SQL Server.
     */
    private Connection __connection;
    //PreparedStatement object to fetch role members of a server role for a given principal and sid
    private PreparedStatement getServerRoleMembershipStmt;
    /**
     * Database names in batches. Both traversal methods visit every name in every inner list.
     */
    List<List<String>> listOfDBNames;
    private int accAggCounter;
    /**
     * Caches below are keyed by database name first. Presence of the key, not its contents, marks
     * a database as loaded.
     */
    private Map<String, Map<String, DatabasePrincipal>> databasePrincipalCache;
    private Map<String, Map<String, List<DatabaseRole>>> databaseRoleCache;
    private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCache;
    private Map<String, Map<String, List<RoleMembership>>> loginToServerRoleMembershipCache;

    private void closeUserServerRoleGlobalPreparedStmt() {
        // Closes only when the counter equals exactly 1000, not at every multiple of it or above
        // it.
        if(accAggCounter == 1000) {
            if(null!=getServerRoleMembershipStmt) {
                logger.debug("MSAzureSQLDatabaseConnectorService@closeUserServerRoleGlobalPreparedStmt Closing prepared statement getServerRoleMembershipStmt : "+getServerRoleMembershipStmt);
            }
            JDBCUtil.closeStatement(getServerRoleMembershipStmt);
            // Nulling the field means it never keeps a reference to the statement once it has been
            // closed.
            getServerRoleMembershipStmt = null;
        }
    }

    /**
     * This method is responsible for traversing through each of the databases present in the Azure SQL server instance and populating the deatils of
     * each of the database principals mapped to the login from each of the databases.
     *
     * @param principalName
     * @param sid
     * @param principleIDDataMap
     * @param conn
     * @param schema
     * @param dbUserList
     * @param roleList
     * @param permsList
     * @throws ConnectorException
     */
    private void getDBUsersMappedToLogin(String principalName, Object sid, Map<String, String> principleIDDataMap,
                                        Connection conn, Schema schema, ArrayList<String> dbUserList,
                                        ArrayList<String> roleList, List<Permission> permsList) throws ConnectorException {

        // Used only in log and error text.
        String applicationName = getApplication().getName();
        for(List<String> localDBNameList : listOfDBNames) {
            StringBuilder queryToGetDBPrincipalsDetails = null;
            for (String dbName : localDBNameList) {
                try {
                    // A new builder per database keeps the query text from accumulating across
                    // iterations.
                    queryToGetDBPrincipalsDetails = new StringBuilder();
                    queryToGetDBPrincipalsDetails.append(MSAzureSQLDatabaseQueryUtil.getDatabasePrincipalDetails());
                     /*
                    * Get the connection to MSSQL database by the database name that the entitlements or roles or permissions
                    * and  collect the roles or permissions groups. Later on this information is used to create dbuser
                    */
                    if(isConnectionValidToDatabase(conn, dbName)) {
                        // Reuse the caller's connection when it is valid for dbName. Otherwise
                        // replace __connection with one opened for that database.
                        fetchMappedDBUserDetails(conn, queryToGetDBPrincipalsDetails, schema.includePermissions(), principalName, sid, principleIDDataMap,
                                dbName, dbUserList, roleList, permsList);
                    }
                    else {
                        //Close the existing connection to Azure SQL database if connection not valid.
                        closeDBConnection(__connection);
                        //Get a new connection to the database and collect the roles or permissions groups.
                        __connection = getConnectionToDatabase(dbName);
                        fetchMappedDBUserDetails(__connection, queryToGetDBPrincipalsDetails, schema.includePermissions(), principalName, sid, principleIDDataMap,
                                dbName, dbUserList, roleList, permsList);
                    }
                } catch (Exception e) {
                    //Any exception to fetch the details will pass on to the caller.
                    logger.error("MSAzureSQLDatabaseConnectorService@getDBUsersMappedToLogin Exception while getting a connection to database " + dbName
                            + " for application: " + applicationName + ", using MSAzureSQLDatabaseService", e);
                    // The first database that fails aborts the whole traversal. The remaining
                    // databases are skipped, and the caller's lists keep whatever earlier
                    // databases added.
                    throw new ConnectorException("Unable to connect to database " + dbName + ". message = " + e.getMessage() + ", cause = " + e.getCause(), e);
                }finally {
                    //Close the connection specific to the database, after fetching the details from the database.
                    closeDBConnection(__connection);
                }
            }
        }
    }

    /**
     * Always queries through conn and relies on the per-database caches. It never opens or closes
     * connections itself.
     */
    private void getDBUsersMappedToLoginOptimized(String principalName, String loginSid, Map<String, String> principleIDDataMap,
                                                  Connection conn, Schema schema, ArrayList<String> dbUserList,
                                                  ArrayList<String> roleList, List<Permission> permsList) throws ConnectorException {

        String applicationName = getApplication().getName();
        for(List<String> localDBNameList : listOfDBNames) {
            for (String dbName : localDBNameList) {
                try {
                    //Collect the dbuser, roles and permissions details mapped to the login from this database.
                    fetchMappedDBUserDetailsOptimized(conn, schema.includePermissions(), principalName, loginSid, principleIDDataMap, dbName,
                            dbUserList, roleList, permsList);

                } catch (Exception e) {
                    logger.error("MSAzureSQLDatabaseConnectorService@getDBUsersMappedToLoginOptimized Exception while getting a connection to database " + dbName
                            + " for application: " + applicationName + ", using MSAzureSQLDatabaseService", e);
                    // As in the non-optimized path, one failing database stops the traversal for
                    // all later ones.
                    throw new ConnectorException("Unable to connect to database " + dbName + ". message = " + e.getMessage() + ", cause = " + e.getCause(), e);
                }
            }
        }
    }

    /**
     * Fetches the dbuser details mapped against the particular login from the database.
     *
     * @param sqlConnection
     * @param queryToGetDBPrincipalsDetails
     * @param isDirectPermissionsEnabled
     * @param principalIdOfLoginUser
     * @param sid
     * @param principleIDDataMap
     * @param dbName
     * @param dbUserList
     * @param roleList
     * @param permsList
     * @throws ConnectorException
     * @throws InterruptedException
     */
    private void fetchMappedDBUserDetails(Connection sqlConnection, StringBuilder queryToGetDBPrincipalsDetails,
                                          boolean isDirectPermissionsEnabled, String principalIdOfLoginUser, Object sid,
                                          Map<String, String> principleIDDataMap, String dbName, ArrayList<String> dbUserList,
                                          ArrayList<String> roleList, List<Permission> permsList) throws ConnectorException, InterruptedException {
        List listOfDBUserMap = new ArrayList();
        Map dbUserDetailMap = null;
        String dbUserName = null;
        ResultSet dbUsersRS = null;
        PreparedStatement dbUserStmt = null;
        List listOfDb = new ArrayList<String>();
        if (queryToGetDBPrincipalsDetails != null) {
            if (logger.isDebugEnabled())
                logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Query to fetch database principal details -> " + queryToGetDBPrincipalsDetails);

            try {
                List processedRecords = null;
                dbUserStmt = this.getStatement(sqlConnection, queryToGetDBPrincipalsDetails.toString());
                // Binds the database name and the login SID, so only principals of this login in
                // dbName are returned.
                setBindParamatersForDBUserQuery(dbUserStmt, dbName, sid);
                dbUsersRS = processExecuteQueryStmt(dbUserStmt, "FETCH_DB_USER_FOR_LOGIN", true, dbName);
                processedRecords = processDBUserResultSet(dbUsersRS, principalIdOfLoginUser, principleIDDataMap);
                String databaseRolesToUserOnDBSql = null;
                String directPermissionsToUserOnDBSql = null;
                if (!Util.isEmpty(processedRecords)) {
                    // Rows are processed only if the first record is a non-empty map. If it is
                    // empty, every row is skipped.
                    if (!Util.isEmpty((Map) processedRecords.get(0))) {
                        Iterator itr = processedRecords.iterator();
                        while (itr.hasNext()) {
                            Map dbUsersResult = (Map) itr.next();
                            dbUserDetailMap = new HashMap<String, Object>();
                            String databaseName = (String) dbUsersResult.get("database_name");
                            dbUserName = (String) dbUsersResult.get("name");
                            // For example, user "app_user" in database "Sales" becomes
                            // "app_user@Sales".
                            StringBuilder fullName = new StringBuilder(dbUserName);
                            fullName.append("@");
                            fullName.append(databaseName);
                            listOfDb.add(databaseName);
                            dbUserDetailMap.put("dbUserFullName", fullName.toString());
                            dbUserDetailMap.put("principal_id", dbUsersResult.get("principal_id"));
                            dbUserDetailMap.put("database_name", databaseName);
                            dbUserDetailMap.put("database_id", dbUsersResult.get("database_id"));
                            dbUserList.add((String) dbUserDetailMap.get("dbUserFullName"));
                            listOfDBUserMap.add(dbUserDetailMap);
                            //Defer the database roles and permissions query till the entire resultset is traversed.
                            if (null == databaseRolesToUserOnDBSql) {
                                // Query text is built once per call, and only when at least one db
                                // user row exists. The role query is always built, while the
                                // permission query is built only when direct permissions are
                                // enabled.
                                databaseRolesToUserOnDBSql = MSAzureSQLDatabaseQueryUtil.prepareDatabaseRoleQueryForUser();
                            }
                            if (isDirectPermissionsEnabled && directPermissionsToUserOnDBSql == null) {
                                directPermissionsToUserOnDBSql = MSAzureSQLDatabaseQueryUtil.preparedDatabasePermsQuery();
                            }
                        }
                    }
                }
                //Fetch the roles mapped to a dbuser from a database.
                if (null != databaseRolesToUserOnDBSql) {
                    // dbUserDetailMap here is the map of the last row processed. The full set is
                    // in listOfDBUserMap.
                    getDatabaseRolesForUserFromDB(sqlConnection, databaseRolesToUserOnDBSql, listOfDBUserMap, dbUserList, dbUserDetailMap, roleList, dbName);
                }
                //Fetch the permissions mapped to a dbuser from a database.
                if (isDirectPermissionsEnabled && !Util.isEmpty(dbUserDetailMap)) {
                    if(null != directPermissionsToUserOnDBSql) {
                        getDirectPermissionsToUserFromDB(sqlConnection, directPermissionsToUserOnDBSql, listOfDBUserMap, permsList, dbName, dbUserList);
                    }
                }
            } catch (SQLException e) {
                // Only SQLException is wrapped. InterruptedException propagates unchanged.
                throw new ConnectorException(e);
            } finally {
                // Both are closed even when a query or processing step fails.
                closeStatement(dbUserStmt);
                closeResult(dbUsersRS);
            }
        }
    }

    /**
     * Variant that answers from per-database caches instead of querying once per login.
     */
    private void fetchMappedDBUserDetailsOptimized(Connection sqlConnection, boolean isDirectPermissionsEnabled, String principalIdOfLoginUser,
                                                   String loginSid, Map<String, String> principleIDDataMap, String dbName, ArrayList<String> dbUserList,
                                                   ArrayList<String> roleList, List<Permission> permsList)
            throws ConnectorException, InterruptedException, SQLException {
        List listOfDBUserMap = new ArrayList();
        Map dbUserDetailMap = null;
        String dbUserName = null;
        List listOfDb = new ArrayList<String>();
        try {
            List processedRecords = null;
            //Check if the database principal cache is empty or not and fill it up if the cache is for the database in consideration is empty.
            if(isDBPrincipalCacheEmpty(dbName)) {
                //Fill the database principal cache for a particular.
                Instant start = Instant.now();
                // Caches load lazily, on the first visit to a database. The role and permission
                // caches are only checked inside this branch. So once a database has a principal
                // entry, later calls never refill its role or permission cache.
                fetchDBUsersAndPrepareCache(sqlConnection, dbName, "FETCH_DB_PRINCIPALS_FROM_DATABASE", dbName, true);
                long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Filled DB principal cache for database "+dbName+", timeTakenForExecution="+timeTakenForExecution);

                if(isDBRoleCacheEmpty(dbName)) {
                    //Fill the database role cache from a particular database.
                    start = Instant.now();
                    // Roles and permissions are read through the __connection field, not the
                    // sqlConnection argument that filled the principal cache.
                    fetchDBRolesAndPrepareCache(__connection, dbName, "FETCH_DB_USER_ROLES", dbName, true);
                    timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                    logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Filled DB role cache for database "+dbName+", timeTakenForExecution="+timeTakenForExecution);
                }
                if(isDirectPermissionsEnabled && isDBPermissionCacheEmpty(dbName)) {
                    //Fill the permission cache for every database against each dbuser
                    start = Instant.now();
                    // Runs only when direct permissions are enabled, so the permission cache stays
                    // unloaded otherwise.
                    fetchDBPermissionsAndPrepareCache(__connection, dbName, "FETCH_DB_USER_ROLES", dbName, true);
                    timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                    logger.debug("MSAzureSQLDatabaseConnectorService@fetchMappedDBUserDetails Filled DB permission cache for database "+dbName+", timeTakenForExecution="+timeTakenForExecution);
                }
            }
            // Looks up this login's db user in the cached principals by login SID.
            processedRecords = getMappedDBUserOptimized(principleIDDataMap, dbName, loginSid);
            if (!Util.isEmpty(processedRecords)) {
                if (!Util.isEmpty((Map) processedRecords.get(0))) {
                    Iterator itr = processedRecords.iterator();
                    // Only the first cached record is used, so at most one db user per login is
                    // added for each database, unlike the non-optimized path, which loops over
                    // every row.
                    if (itr.hasNext()) {
                        Map dbUsersResult = (Map) itr.next();
                        dbUserDetailMap = new HashMap<String, Object>();
                        String databaseName = (String) dbUsersResult.get("database_name");
                        dbUserName = (String) dbUsersResult.get("name");
                        StringBuilder fullName = new StringBuilder(dbUserName);
                        fullName.append("@");
                        fullName.append(databaseName);
                        listOfDb.add(databaseName);
                        dbUserDetailMap.put("dbUserFullName", fullName.toString());
                        dbUserDetailMap.put("principal_id", dbUsersResult.get("principal_id"));
                        dbUserDetailMap.put("database_name", databaseName);
                        // database_id comes from dbNameToIdMap, not from the record. It is null
                        // when the name is not a key there.
                        dbUserDetailMap.put("database_id", dbNameToIdMap.get(databaseName));
                        dbUserList.add((String) dbUserDetailMap.get("dbUserFullName"));
                        listOfDBUserMap.add(dbUserDetailMap);
                    }
                    //Fetch the roles mapped to a dbuser from a database.
                    fillDBUserRoleOptimized(listOfDBUserMap, dbUserList, dbUserDetailMap, roleList, dbName);
                    //Fetch the permissions mapped to a dbuser from a database.
                    if(isDirectPermissionsEnabled && !Util.isEmpty(dbUserList) && !Util.isEmpty(dbUserDetailMap)) {
                        // principal_id must be held as a String in the record, or this cast throws
                        // ClassCastException.
                        fillDBUserPermissionsOptimized((String) dbUserDetailMap.get("principal_id"), permsList, dbName, dbUserList);
                    }
                }
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped. Other declared exceptions propagate as they are.
            throw new ConnectorException(e);
        }
    }

    private boolean isLoginToServerRoleMembershipCacheEmpty(String databaseName) {
        // Same key-presence rule as the other cache checks: an empty inner map still counts as
        // loaded.
        boolean emptyResult =  Util.isEmpty(loginToServerRoleMembershipCache) || !loginToServerRoleMembershipCache.containsKey(databaseName);
        return emptyResult;
    }

    /**
     * A database counts as cached once its key exists, even if its inner map is empty. A database
     * with no principals is therefore never queried again. A null or empty outer map means nothing
     * is cached.
     */
    private boolean isDBPrincipalCacheEmpty(String databaseName) {
        boolean emptyResult =  Util.isEmpty(databasePrincipalCache) || !databasePrincipalCache.containsKey(databaseName);
        return emptyResult;
    }

    private boolean isDBRoleCacheEmpty(String databaseName) {
        boolean emptyResult =  Util.isEmpty(databaseRoleCache) || !databaseRoleCache.containsKey(databaseName);
        return emptyResult;
    }

    private boolean isDBPermissionCacheEmpty(String databaseName) {
        boolean emptyResult =  Util.isEmpty(databasePermissionCache) || !databasePermissionCache.containsKey(databaseName);
        return emptyResult;
    }
}
