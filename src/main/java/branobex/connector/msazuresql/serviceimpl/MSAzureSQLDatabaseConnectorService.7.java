package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.DatabaseRole;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.object.Permission;

/**
 * Reads Azure SQL database users, roles and permissions, either with one query per user or from
 * caches that hand out each entry once.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

  private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

  /**
   * Holds "database name == id" pairs.
   */
  private final LinkedHashMap<String, String> dbNameToIdMap = new LinkedHashMap<String, String>();

  /**
   * When false, users with no non-empty role name are dropped from aggregation.
   */
  private boolean aggregateDBUsersWithoutRoles;

  /**
   * Keyed by database name, then by database principal id; entries are removed as they are
   * consumed.
   */
  private Map<String, Map<String, List<DatabaseRole>>> databaseRoleCache;

  private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCache;

  /**
   * Keyed by master, then by login principal id.
   */
  private Map<String, Map<String, List<RoleMembership>>> loginToServerRoleMembershipCache;

  private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCacheForGroup;

  /**
   * Cache loginSIDs
   */
  private Queue<Object> loginSIDCache;

  private void setBindParamatersForDBUserQuery(PreparedStatement preparedStatement, String targetDBName, Object loginSID)
      throws ConnectorException {
    // A null statement binds nothing and raises no error.
    if (preparedStatement != null) {
      int paramsIndex = 0;

      try {
        final String dbIdAsStr = dbNameToIdMap.get(targetDBName);
        // The id is looked up by database name; a name missing from dbNameToIdMap binds a null id
        // here.
        preparedStatement.setString(++paramsIndex, dbIdAsStr);
        preparedStatement.setString(++paramsIndex, targetDBName);
        preparedStatement.setObject(++paramsIndex, loginSID);
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void setBindParamatersForDBUserQueryOptimized(PreparedStatement preparedStatement, String targetDBName)
      throws ConnectorException {
    if (preparedStatement != null) {
      int paramsIndex = 0;

      try {
        final String dbIdAsStr = dbNameToIdMap.get(targetDBName);
        preparedStatement.setString(++paramsIndex, dbIdAsStr);
        preparedStatement.setString(++paramsIndex, targetDBName);
        // One parameter is bound per cached login SID, in queue order, after the id and name, so
        // the SQL must hold exactly 2 + loginSIDCache.size() placeholders; with three SIDs that is
        // five.
        for (Object loginSID : loginSIDCache) {
          preparedStatement.setObject(++paramsIndex, loginSID);
        }
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void setBindParamatersForDBUserRoleQuery(PreparedStatement preparedStatement,
                                                   List<Map<String, String>> listOfDBUserMap)
      throws ConnectorException {

    if (preparedStatement != null) {
      try {
        int paramsIndex = 0;
        // Each user map fills three placeholders in the order database_name, dbUserFullName,
        // principal_id, so two users need six placeholders in the SQL.
        for (Map<String, String> dbUserDetailMap : Util.safeIterable(listOfDBUserMap)) {
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("database_name"));
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("dbUserFullName"));
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("principal_id"));
        }
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void setBindParamatersForDirectPermissionsToUserFromDBQuery(PreparedStatement preparedStatement,
                                                                      List<Map<String, String>> listOfDBUserMap)
      throws ConnectorException {

    if (preparedStatement != null) {
      try {
        int paramsIndex = 0;
        // Two placeholders per user map, dbUserFullName then principal_id; three users need six.
        for (Map<String, String> dbUserDetailMap : Util.safeIterable(listOfDBUserMap)) {
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("dbUserFullName"));
          preparedStatement.setString(++paramsIndex, dbUserDetailMap.get("principal_id"));
        }
      } catch (SQLException ex) {
        throw new ConnectorException(ex.getMessage(), ex);
      }
    }
  }

  private void fillServerRoleListForLoginOptimized(List<String> roleList, String loginPrincipalID) throws ConnectorException {
    try {
      if (!Util.isEmpty(loginToServerRoleMembershipCache)) {
        // Server role memberships are held under the key master, then by login principal id.
        Map<String, List<RoleMembership>> memberRoleRecordsList = loginToServerRoleMembershipCache.get("master");
        if (!Util.isEmpty(memberRoleRecordsList)) {
          List<RoleMembership> roleDataList = memberRoleRecordsList.get(loginPrincipalID);
          if (!Util.isEmpty(roleDataList)) {
            for (RoleMembership role : roleDataList) {
              String roleName = role.getRolePrincipalName();
              roleList.add(getNativeIdentityForGroup(roleName, "master", "SERVER_ROLE"));
            }
            // Entry is consumed, drop it from the cache
            memberRoleRecordsList.remove(loginPrincipalID);
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including runtime ones, leaves here wrapped as a ConnectorException.
      throw new ConnectorException(e);
    }
  }

  private void fillDBUserPermissionsOptimized(String databasePrincialID, List<Permission> permsList, String dbName,
                                              ArrayList<String> dbUserList)
      throws ConnectorException {
    try {
      if (!Util.isEmpty(databasePermissionCache)) {
        Map<String, List<DatabasePermission>> dbPermissionRecords = databasePermissionCache.get(dbName);
        if (!Util.isEmpty(dbPermissionRecords)) {
          List<DatabasePermission> permList = dbPermissionRecords.get(databasePrincialID);
          if (!Util.isEmpty(permList)) {
            for (DatabasePermission permission : permList) {
              ArrayList<String> list2 = new ArrayList<String>();
              // Only permissions for users still in dbUserList are kept; each gets its own list so
              // it becomes a separate direct permission.
              if (dbUserList.contains(permission.getDbUserName())) {
                formatPermissionAndAddToList(permission, list2);
                setDirectPermission(list2, permission.getDbUserName(), permsList);
              }
            }
            // The entry is removed even when no permission matched, so a repeat call adds nothing.
            dbPermissionRecords.remove(databasePrincialID);
          }
        }
      }
    } catch (Exception e) {
      throw new ConnectorException(e);
    }
  }

  private void fillDBRolePermissionsOptimized(String databasePrincipalID, ArrayList<String> permsList, String dbName)
      throws ConnectorException {
    try {
      if (!Util.isEmpty(databasePermissionCacheForGroup)) {
        Map<String, List<DatabasePermission>> dbPermissionRecords = databasePermissionCacheForGroup.get(dbName);
        if (!Util.isEmpty(dbPermissionRecords)) {
          List<DatabasePermission> permList = dbPermissionRecords.get(databasePrincipalID);
          if (!Util.isEmpty(permList)) {
            for (DatabasePermission permission : permList) {
              formatPermissionAndAddToList(permission, permsList);
            }
            // Formatted permissions are appended to the caller's list, and the entry is then
            // removed so a repeat call adds nothing.
            dbPermissionRecords.remove(databasePrincipalID);
          }
        }
      }
    } catch (Exception e) {
      throw new ConnectorException(e);
    }
  }

  private void getDirectPermissionsToUserFromDB(Connection connection, String directPermissionsToUserOnDBSql,
                                                List<Map<String, String>> listOfDBUserMap, List<Permission> permsList,
                                                String dbName, ArrayList<String> dbUserList) throws ConnectorException {

    if (logger.isDebugEnabled()) {
      logger.debug(
          "MSAzureSQLDatabaseConnectorService@getDirectPermissionsToUserFromDB: Query to get database permissions -> "
              + directPermissionsToUserOnDBSql);
    }

    try (PreparedStatement statementForPermission = getStatement(connection, directPermissionsToUserOnDBSql);) {

      setBindParamatersForDirectPermissionsToUserFromDBQuery(statementForPermission, listOfDBUserMap);

      // The result set is closed before the statement, as the nested try blocks close in reverse
      // order.
      try (ResultSet rsUserPerm = this.processExecuteQueryStmt(statementForPermission, "FETCH_DB_USER_PERMISSIONS", true,
          dbName);) {
        while (rsUserPerm.next()) {
          ArrayList<String> permissionList = new ArrayList<String>();

          // Rows for users no longer in dbUserList are skipped.
          if (dbUserList.contains(rsUserPerm.getString("dbUserName"))) {
            addPermission(rsUserPerm, permissionList);
            setDirectPermission(permissionList, rsUserPerm.getString("dbUserName"), permsList);
          }
        }
      }
    } catch (SQLException e) {
      throw new ConnectorException(e);
    }
  }

  private void fillDBUserRoleOptimized(List<Map<String, String>> listOfDBUserMap, ArrayList<String> dbUserList,
                                       Map<String, String> dbUserDetailMap, ArrayList<String> roleList, String databaseName)
      throws ConnectorException {
    try {
      boolean roleAssigned = false;
      String dbPrincipalId = dbUserDetailMap.get("principal_id");
      if (!Util.isEmpty(databaseRoleCache)) {
        Map<String, List<DatabaseRole>> roleRecords = databaseRoleCache.get(databaseName);
        if (!Util.isEmpty(roleRecords)) {
          List<DatabaseRole> dbRoleList = roleRecords.get(dbPrincipalId);
          if (!Util.isEmpty(dbRoleList)) {
            for (DatabaseRole roleData : dbRoleList) {
              String roleName = roleData.getRole_name();
              if (Util.isNotNullOrEmpty(roleName)) {
                roleAssigned = true;
                // Role entries take the form role@database; role r1 in database hr gives r1@hr.
                final StringBuilder role = new StringBuilder(roleName);
                role.append("@");
                role.append(databaseName);
                roleList.add(role.toString());
              }
            }
            // The entry is removed after use, so a later call for the same principal in this
            // database finds no roles.
            roleRecords.remove(dbPrincipalId);
          }
        }
      }
      // Users without roles are dropped unless configured otherwise
      if (!aggregateDBUsersWithoutRoles && !roleAssigned) {
        if (!Util.isEmpty(dbUserList) && !Util.isEmpty(dbUserDetailMap)) {
          dbUserList.remove(dbUserDetailMap.get("dbUserFullName"));
        }
        if (!Util.isEmpty(dbUserDetailMap)) {
          dbUserDetailMap.clear();
        }
        // The whole list is cleared, not only this user's entry, so every user map the caller
        // passed in is dropped.
        listOfDBUserMap.clear();
      }
    } catch (Exception e) {
      throw new ConnectorException(e);
    }
  }

  private void getDatabaseRolesForUserFromDB(Connection connection, String databaseRolesToUserOnDBSql,
                                             List<Map<String, String>> listOfDBUserMap, ArrayList<String> dbUserList,
                                             Map<String, String> dbUserDetailMap, ArrayList<String> roleList, String databaseName)
      throws ConnectorException {

    if (logger.isDebugEnabled()) {
      logger.debug("MSAzureSQLDatabaseConnectorService@getDatabaseRoles: Query to get db roles:- "
          + databaseRolesToUserOnDBSql);
    }

    boolean roleAssigned = false;

    try (PreparedStatement statementForRoles = getStatement(connection, databaseRolesToUserOnDBSql);) {

      setBindParamatersForDBUserRoleQuery(statementForRoles, listOfDBUserMap);

      try (ResultSet result = this.processExecuteQueryStmt(statementForRoles, "FETCH_DB_USER_ROLES", true, databaseName);) {

        while (result.next()) {
          String rolename = result.getString("role_name");
          String dbName = result.getString("database_name");
          if (Util.isNotNullOrEmpty(rolename)) {
            roleAssigned = true;
            final StringBuilder role = new StringBuilder(rolename);
            role.append("@");
            // The database part comes from the row's database_name column, not from the
            // databaseName argument.
            role.append(dbName);
            roleList.add(role.toString());
          }
        }
      }

      // This runs only after every row is read, so a single non-empty role name keeps the user.
      if (!aggregateDBUsersWithoutRoles && !roleAssigned) {
        if (!Util.isEmpty(dbUserList) && !Util.isEmpty(dbUserDetailMap)) {
          dbUserList.remove(dbUserDetailMap.get("dbUserFullName"));
        }
        if (!Util.isEmpty(dbUserDetailMap)) {
          dbUserDetailMap.clear();
        }
        listOfDBUserMap.clear();
      }
    } catch (SQLException e) {
      throw new ConnectorException(e);
    }
  }


}
