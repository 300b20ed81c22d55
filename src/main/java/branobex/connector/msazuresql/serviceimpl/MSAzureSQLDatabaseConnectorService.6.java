package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.DatabasePrincipal;
import branobex.connector.msazuresql.util.DatabaseRole;
import branobex.connector.msazuresql.util.Group;
import branobex.connector.msazuresql.util.RoleMembership;

/**
 * Each cache maps a database id to rows grouped by a principal id. Every prepare method replaces
 * the whole entry for its id, so reloading one database leaves the other databases untouched.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {
    private Map<String, Map<String, DatabasePrincipal>> databasePrincipalCache;
    private Map<String, Map<String, List<DatabaseRole>>> databaseRoleCache;
    private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCache;
    private Map<String, Map<String, List<RoleMembership>>> loginToServerRoleMembershipCache;
    private Map<String, Map<String, List<RoleMembership>>> serverMemberRoleCache;
    private Map<String, Map<String, List<RoleMembership>>> databaseMemberRoleCache;
    private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCacheForGroup;
    private Queue<Group> groupDetails;
    /**
     * True when nothing is cached or this database id has no entry. An id that was loaded from an
     * empty result set still counts as present and yields false.
     */
    private boolean isDatabasePermissionCacheForGroupEmpty(String databaseIdOfLoginUser) {
        return (Util.isEmpty(databasePermissionCacheForGroup) || !databasePermissionCacheForGroup.containsKey(databaseIdOfLoginUser));
    }

    private boolean isServerRoleMembershipCacheEmpty(String databaseIdOfLoginUser) {
        return (Util.isEmpty(serverMemberRoleCache) || !serverMemberRoleCache.containsKey(databaseIdOfLoginUser));
    }

    private boolean isDatabaseRoleMembershipCacheEmpty(String databaseIdOfLoginUser) {
        return (Util.isEmpty(databaseMemberRoleCache) || !databaseMemberRoleCache.containsKey(databaseIdOfLoginUser));
    }
    /**
     * Looks up the database principal whose sid matches the login. The result holds at most one
     * record and is empty when the database is not cached, the sid is unknown, or the sid was
     * already consumed.
     */
    private List<Map<String, String>> getMappedDBUserOptimized(Map<String, String> principleIDDataMap, String databaseId, String sidOfLogin) {
        List<Map<String, String>> mappedDBUserDetails = new ArrayList<>();
        Map<String, DatabasePrincipal> recordDetails = databasePrincipalCache.get(databaseId);
        if (!Util.isEmpty(recordDetails)) {
            DatabasePrincipal matchedRecord = recordDetails.get(sidOfLogin);
            if (null != matchedRecord) {
                Map<String, String> record = new LinkedHashMap<>();
                // principal_id is put twice. The key keeps this first position in the
                // LinkedHashMap, but the final value is the database principal's id.
                record.put("principal_id", principleIDDataMap.get("principal_id"));
                record.put("is_disabled", principleIDDataMap.get("is_disabled"));
                record.put("type_desc", principleIDDataMap.get("type_desc"));
                record.put("database_id", matchedRecord.getDatabase_id());
                record.put("database_name", matchedRecord.getDatabase_name());
                record.put("name", matchedRecord.getName());
                record.put("principal_id", matchedRecord.getPrincipal_id());
                mappedDBUserDetails.add(record);
                // A matched principal is consumed so it is not mapped again
                recordDetails.remove(sidOfLogin);
            }
        }
        return mappedDBUserDetails;
    }
    private List<Map<String, String>> processDBUserResultSet(
            ResultSet resultSet,
            String principleIdOfLoginUser,
            Map<String, String> principleIDDataMap) throws SQLException {
        List<Map<String, String>> dbUsersRecordList = new ArrayList<>();
        // One record per row, so an empty result set gives an empty list.
        while (resultSet.next()) {
            Map<String, String> record = new LinkedHashMap<>();
            record.put("principal_id", principleIDDataMap.get("principal_id"));
            record.put("is_disabled", principleIDDataMap.get("is_disabled"));
            record.put("type_desc", principleIDDataMap.get("type_desc"));
            record.put("sid", principleIDDataMap.get("sid"));

            // The row values below overwrite principal_id and type_desc taken from the login.
            // is_disabled and sid keep the login's values.
            record.put("create_date", resultSet.getString("create_date"));
            record.put("database_id", resultSet.getString("database_id"));
            record.put("database_name", resultSet.getString("database_name"));
            record.put("default_schema_name", resultSet.getString("default_schema_name"));
            record.put("is_fixed_role", resultSet.getString("is_fixed_role"));
            record.put("modify_date", resultSet.getString("modify_date"));
            record.put("name", resultSet.getString("name"));
            record.put("principal_id", resultSet.getString("principal_id"));
            record.put("server_name", resultSet.getString("server_name"));
            record.put("type_desc", resultSet.getString("type_desc"));

            dbUsersRecordList.add(record);
        }
        return dbUsersRecordList;
    }

    /**
     * Groups permission rows by principal_id into a TreeMap, which sorts ids as strings. For
     * example, "10" comes before "9". A null principal_id makes TreeMap throw
     * NullPointerException.
     */
    private void prepareDBPermissionCacheForGroup(ResultSet resultSet, String databaseId) throws SQLException {
        Map<String, List<DatabasePermission>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            DatabasePermission dbPermission = new DatabasePermission();
            // The user name joins the principal name and database id. For example, principal "r1"
            // in database "7" becomes "r1@7".
            dbPermission.setDbUserName(resultSet.getString("principal_name") + "@" + databaseId);
            dbPermission.setPrincipal_name(resultSet.getString("principal_name"));
            dbPermission.setMajor_id(resultSet.getString("major_id"));
            dbPermission.setMinor_id(resultSet.getString("minor_id"));
            dbPermission.setPrincipal_id(resultSet.getString("principal_id"));
            dbPermission.setPrincipal_type_desc(resultSet.getString("principal_type_desc"));
            dbPermission.setGrantor(resultSet.getString("grantor"));
            dbPermission.setClass_desc(resultSet.getString("class_desc"));
            dbPermission.setFun_object_schema(resultSet.getString("fun_object_schema"));
            dbPermission.setFun_object_name(resultSet.getString("fun_object_name"));
            dbPermission.setSer_object_name(resultSet.getString("ser_object_name"));
            dbPermission.setDatabase_object_name(resultSet.getString("database_object_name"));
            dbPermission.setObject_or_column_name(resultSet.getString("object_or_column_name"));
            dbPermission.setSchema_name(resultSet.getString("schema_name"));
            dbPermission.setSymmetric_key(resultSet.getString("symmetric_key"));
            dbPermission.setAsymmetric_key(resultSet.getString("asymmetric_key"));
            dbPermission.setAssembly_name(resultSet.getString("assembly_name"));
            dbPermission.setDatabase_securable(resultSet.getString("database_securable"));
            dbPermission.setObject_securable(resultSet.getString("object_securable"));
            dbPermission.setPermission_name(resultSet.getString("permission_name"));
            dbPermission.setPermission_state_desc(resultSet.getString("permission_state_desc"));

            // The first row for an id creates the list and put stores it. Later rows append to
            // that same list, so rows keep result-set order within a principal.
            List<DatabasePermission> dbPermissionList = recordsMap.getOrDefault(resultSet.getString("principal_id"), new LinkedList<>());
            dbPermissionList.add(dbPermission);
            recordsMap.put(resultSet.getString("principal_id"), dbPermissionList);
        }
        // Replaces any earlier group permission entry for this database.
        databasePermissionCacheForGroup.put(databaseId, recordsMap);
    }

    /**
     * Same grouping as the group variant, but it fills the per-user permission cache.
     */
    private void prepareDBPermissionCache(ResultSet resultSet, String databaseId) throws SQLException {
        Map<String, List<DatabasePermission>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            DatabasePermission dbPermission = new DatabasePermission();
            dbPermission.setDbUserName(resultSet.getString("principal_name") + "@" + databaseId);
            dbPermission.setPrincipal_name(resultSet.getString("principal_name"));
            dbPermission.setMajor_id(resultSet.getString("major_id"));
            dbPermission.setMinor_id(resultSet.getString("minor_id"));
            dbPermission.setPrincipal_id(resultSet.getString("principal_id"));
            dbPermission.setPrincipal_type_desc(resultSet.getString("principal_type_desc"));
            dbPermission.setGrantor(resultSet.getString("grantor"));
            dbPermission.setClass_desc(resultSet.getString("class_desc"));
            dbPermission.setFun_object_schema(resultSet.getString("fun_object_schema"));
            dbPermission.setFun_object_name(resultSet.getString("fun_object_name"));
            dbPermission.setSer_object_name(resultSet.getString("ser_object_name"));
            dbPermission.setDatabase_object_name(resultSet.getString("database_object_name"));
            dbPermission.setObject_or_column_name(resultSet.getString("object_or_column_name"));
            dbPermission.setSchema_name(resultSet.getString("schema_name"));
            dbPermission.setSymmetric_key(resultSet.getString("symmetric_key"));
            dbPermission.setAsymmetric_key(resultSet.getString("asymmetric_key"));
            dbPermission.setAssembly_name(resultSet.getString("assembly_name"));
            dbPermission.setDatabase_securable(resultSet.getString("database_securable"));
            dbPermission.setObject_securable(resultSet.getString("object_securable"));
            dbPermission.setPermission_name(resultSet.getString("permission_name"));
            dbPermission.setPermission_state_desc(resultSet.getString("permission_state_desc"));

            List<DatabasePermission> dbPermissionList = recordsMap.getOrDefault(resultSet.getString("principal_id"), new LinkedList<>());
            dbPermissionList.add(dbPermission);
            recordsMap.put(resultSet.getString("principal_id"), dbPermissionList);
        }
        databasePermissionCache.put(databaseId, recordsMap);
    }
    /**
     * Keyed by the member's principal id. Each entry holds only the name of a server role that the
     * member belongs to.
     */
    private void prepareLoginToServerRoleMembershipCache(ResultSet resultSet, String databaseId) throws SQLException {
        Map<String, List<RoleMembership>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            RoleMembership roleMembership = new RoleMembership();
            roleMembership.setRolePrincipalName(resultSet.getString("RolePrincipalName"));
            List<RoleMembership> dbPermissionList = recordsMap.getOrDefault(resultSet.getString("MemberPrincipalID"), new ArrayList<>());
            dbPermissionList.add(roleMembership);
            recordsMap.put(resultSet.getString("MemberPrincipalID"), dbPermissionList);
        }
        loginToServerRoleMembershipCache.put(databaseId, recordsMap);
    }
    /**
     * Keyed by the role's principal id. Each entry holds only the names of that role's members.
     */
    private void prepareRoleMembershipCache(ResultSet resultSet, String databaseId, String roleType) throws SQLException {
        Map<String, List<RoleMembership>> recordsMap = new TreeMap<>();
        while (resultSet.next()) {
            RoleMembership roleMembership = new RoleMembership();
            roleMembership.setMemberPrincipalName(resultSet.getString("MemberPrincipalName"));
            List<RoleMembership> dbRoleMembersList = recordsMap.getOrDefault(resultSet.getString("RolePrincipalID"), new ArrayList<>());
            dbRoleMembersList.add(roleMembership);
            recordsMap.put(resultSet.getString("RolePrincipalID"), dbRoleMembersList);
        }
        // Only the exact strings "SERVER_ROLE" and "server_role" select the server cache. Any
        // other value, including null or mixed case, fills the database cache.
        if ("SERVER_ROLE".equals(roleType) || "server_role".equals(roleType)) {
            serverMemberRoleCache.put(databaseId, recordsMap);
        } else {
            databaseMemberRoleCache.put(databaseId, recordsMap);
        }
    }

    /**
     * Keyed by member_principal_id, listing the role names held by each member in result-set
     * order.
     */
    private void prepareDBRoleCache(ResultSet resultSet, String id) throws SQLException {
        Map<String, List<DatabaseRole>> recordsMap = new TreeMap<>();
        while(resultSet.next()) {
            DatabaseRole dbRole = new DatabaseRole();
            dbRole.setRole_name(resultSet.getString("role_name"));
            List<DatabaseRole> dbRoleList = recordsMap.getOrDefault(resultSet.getString("member_principal_id"), new LinkedList<DatabaseRole>());
            dbRoleList.add(dbRole);
            recordsMap.put(resultSet.getString("member_principal_id"), dbRoleList);
        }
        databaseRoleCache.put(id, recordsMap);
    }

    private void prepareDBPrincipalCache(ResultSet resultSet, String id) throws SQLException {
        // Principals are keyed by their sid
        Map<String, DatabasePrincipal> recordsMap = new LinkedHashMap<>();
        // If a sid repeats, the later row replaces the earlier principal, and the entry stays in
        // the first row's position.
        while(resultSet.next()) {
            DatabasePrincipal dbPrincipal = new DatabasePrincipal();
            dbPrincipal.setPrincipal_id(resultSet.getString("principal_id"));
            dbPrincipal.setDatabase_name(resultSet.getString("database_name"));
            dbPrincipal.setName(resultSet.getString("name"));
            dbPrincipal.setPrincipal_id(resultSet.getString("principal_id"));
            recordsMap.put(resultSet.getString("sid"), dbPrincipal);
        }
        databasePrincipalCache.put(id, recordsMap);
    }

    /**
     * The group queue is reused. Clearing it first means it only holds the groups from the latest
     * result set, whatever database that came from.
     */
    private void prepareDBGroupsCache(ResultSet resultSet, String id) throws SQLException {
        if (groupDetails == null) {
            groupDetails = new LinkedList<>();
        } else {
            groupDetails.clear();
        }
        while (resultSet.next()) {
            Group group = new Group();
            group.setName(resultSet.getString("name"));
            group.setDatabaseName(resultSet.getString("database_name"));
            group.setDatabaseId(resultSet.getString("database_id"));
            group.setServerName(resultSet.getString("server_name"));
            group.setPrincipalId(resultSet.getString("principal_id"));
            group.setTypeDesc(resultSet.getString("type_desc"));
            group.setCreateDate(resultSet.getString("create_date"));
            group.setModifyDate(resultSet.getString("modify_date"));
            group.setIsFixedRole(resultSet.getString("is_fixed_role"));
            group.setOwningPrincipalId(resultSet.getString("owning_principal_id"));
            group.setOwningPrincipalName(resultSet.getString("owning_principal_name"));
            group.setDefaultSchemaName(resultSet.getString("default_schema_name"));
            groupDetails.add(group);
        }
    }
}
