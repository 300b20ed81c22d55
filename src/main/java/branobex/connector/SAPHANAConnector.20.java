package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import branobex.object.ResourceObject;

public class SAPHANAConnector extends JDBCConnector {
    private static final ConnectorLogger log = ConnectorLogger.getLogger("connector.SAPHANAConnector");
    enum ObjectType {UNKNOWN, ACCOUNT, CATALOG_ROLE, REPOSITORY_ROLE}
    private PreparedStatement _rolePreparedStatement;
    private PreparedStatement _rolePreparedStatementWithoutSchema;
    private PreparedStatement _rolePreparedStatementWithSchema;
    private String _applicationName;
    private ObjectType _currObjType;
    private List<String> _finalColumnNames;
    private List<String> _columnList;

    void addObjectRoles(Connection con, ResourceObject object, long id, String finalSchema) throws SQLException, ConnectorException {
        String obj_name = null;
        ResultSet result = null;
        try {
            obj_name = getObjectName(object);
            // A non-empty schema means the name is qualified, so only the part after the first dot
            // is bound, e.g. "S1.ROLE_A" becomes "ROLE_A"; a name without a dot becomes an empty
            // string.
            if(Util.isNotNullOrEmpty(finalSchema))
                obj_name = StringUtils.substringAfter(obj_name, ".");
            // Catalog roles carrying a schema column are looked up with the schema-aware statements
            if (_currObjType == ObjectType.CATALOG_ROLE && _finalColumnNames.contains("ROLE_SCHEMA_NAME")) {
                if(Util.isNotNullOrEmpty(finalSchema)) {
                    // Parameter order matters: the role name goes first and the schema second.
                    _rolePreparedStatementWithSchema.setString(1, obj_name);
                    _rolePreparedStatementWithSchema.setString(2, finalSchema);
                    result = _rolePreparedStatementWithSchema.executeQuery();
                } else {
                    _rolePreparedStatementWithoutSchema.setString(1, obj_name);
                    result = _rolePreparedStatementWithoutSchema.executeQuery();
                }
            } else {
                // The timing covers only binding and executing the query, not reading the rows.
                long timeForPrivilegeQueryExecution = System.currentTimeMillis();
                _rolePreparedStatement.setString(1, obj_name);
                result = _rolePreparedStatement.executeQuery();
                // The lambda needs an effectively final copy because obj_name is reassigned above.
                final String objNameToLog = obj_name;
                log.debug(() -> "Time taken for retrieving catalog and repository roles for user: " +objNameToLog+
                        " is : " +(System.currentTimeMillis() - timeForPrivilegeQueryExecution)+" milliseconds");
            }

            String roleID = null;
            String schemaName = null;
            List<String> catalogRoles = new ArrayList<>();
            List<String> repositoryRoles = new ArrayList<>();
            List<String> grantedRoles = new ArrayList<>();
            while (result.next()) {
                String creator = result.getString("CREATOR");
                String roleName = result.getString("ROLE_NAME");
                if (_currObjType == ObjectType.CATALOG_ROLE
                        && _finalColumnNames.contains("ROLE_SCHEMA_NAME")) {
                    schemaName = result.getString("ROLE_SCHEMA_NAME");
                }
                // Roles created by _SYS_REPO are repository roles, all others are catalog roles
                if (creator.equalsIgnoreCase("_SYS_REPO")) {
                    roleID = result.getString("ROLE_ID");
                    repositoryRoles.add(roleID);
                } else {
                    roleID = result.getString("ROLE_ID");
                    catalogRoles.add(roleID);

                }
                if (Util.isNotNullOrEmpty(schemaName)) {
                    roleName = resolveRoleName(roleName, schemaName);
                }
                grantedRoles.add(roleName);
            }

            // Accounts get role IDs split by creator, while every other type gets the collected
            // role names, schema-resolved where a schema was read.
            if (_currObjType == ObjectType.ACCOUNT) {
                if (!Util.isEmpty(repositoryRoles))
                    object.put("REPOSITORY_ROLES", repositoryRoles);
                else
                    log.debug(() -> "There are no Repository roles assigned for id : " + id + " for application "
                            + _applicationName);
                if (!Util.isEmpty(catalogRoles))
                    object.put("CATALOG_ROLES", catalogRoles);
                else
                    log.debug(() -> "There are no Catalog roles assigned for id : " + id + " for application "
                            + _applicationName);
            } else {
                if (!Util.isEmpty(grantedRoles)) {
                    object.put("GRANTED_ROLES", grantedRoles);
                }  else
                    log.debug(() -> "There are no roles assigned for id : " + id + " for application "
                            + _applicationName);
            }
        } catch (Exception e) {
            log.error(() -> "Exception found on addObjectRoles for id : " + id + " for application "
                    + _applicationName, e);
            // Every failure, including SQLException, reaches the caller as a ConnectorException
            // after it is logged.
            throw new ConnectorException(e);
        } finally {
            // Runs on success and failure alike; result is still null if the query never ran.
            closeResult(result);
        }
    }

    public Map<String, Object> buildMapFromResultSetData(ResultSet result2) throws ConnectorException {
        Map<String, Object> roleMap = new HashMap<>();
        try {
            for (String curCol : Util.safeIterable(_columnList)) {
                Object obj = result2.getObject(curCol);
                // Null columns are left out, so a missing key means a null value.
                if (obj != null)
                    roleMap.put(curCol, obj);
            }
        } catch (SQLException e) {
            throw new ConnectorException(e);
        }
        // Returns null rather than an empty map when no listed column has a non-null value, so
        // callers must check for null.
        return !roleMap.isEmpty() ? roleMap : null;
    }

}
