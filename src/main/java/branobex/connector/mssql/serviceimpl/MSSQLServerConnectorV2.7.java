/*
 * Reads SQL Server permissions and role memberships for one principal and stores them as
 * attributes of a ResourceObject. getPerms chooses a server-level or a database-level query by
 * comparing database_name with server_name. It switches databases through useDatabase for the
 * database case and adds fixed-role permissions first. It then formats each returned row as a
 * directPermissions string, which getDirectPermissions and setDirectPermission later parse back
 * into Permission objects. getRoles uses the same server/database split to fill the roles
 * attribute. Shared state is the lazily loaded server properties, the fixed-role blocking flag,
 * and the privileged and restricted database sets that useDatabase adjusts.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.util.JDBCUtil;
import branobex.object.Permission;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class MSSQLServerConnectorV2 extends JDBCConnector {

    /**
     * Recomputed on every server-level getPerms call when the managed-instance flag is set; when
     * true, fixed server role permissions are not fetched.
     */
    private boolean blockFixedServerRolePermissions = false;
    /**
     * Set by getPerms from the EngineEditionNumber server property; it chooses which fixed server
     * role lookup is used.
     */
    private boolean isAzureSQLManagedInstance = false;
    /**
     * Filled by fetchServerProperties only when empty, so the server properties are read once and
     * reused by later getPerms calls on the same connector.
     */
    private Map<String, String> serverPropertiesMap;

    /**
     * useDatabase removes a database from this set when the database cannot be opened, at the same
     * moment it adds it to _restrictedDBList.
     */
    private HashSet<String> _priviledgedDBList;
    /**
     * Collects databases that useDatabase could not switch to because access was denied or the
     * database was offline.
     */
    private HashSet<String> _restrictedDBList;

    private static final Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);

    /**
     * Switches the connection's current database with a USE statement and quotes the name through
     * Util.quoteNameSQLObject. An access or offline failure is absorbed only when at least one of
     * the two database sets is non-empty. In that case the database is moved from the privileged
     * set to the restricted set, and the caller continues without an exception. Any other failure
     * is rethrown as a ConnectorException.
     */
    public void useDatabase(String dbname, Connection con) throws ConnectorException {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("USE ");
        sqlBuilder.append(Util.quoteNameSQLObject(dbname));
        
        String usedbsql = sqlBuilder.toString();
       
        if (_log.isDebugEnabled()) {
            _log.debug("useDatabase " + usedbsql);
        }

        PreparedStatement statement = null;
        try {
            statement = getStatement(con, usedbsql);
            // The statement is executed without expecting a result set, which is why the false
            // flag is passed. The argument label is logging text only.
            processExecuteQueryStmt(statement, usedbsql, false, "[NO ARGUMENT]");
            JDBCUtil.closeStatement(statement);
        } catch (Exception e) {
            if (_log.isErrorEnabled()) {
                _log.error("Unable to use Database " + dbname + " Reason:" + e);
            }
            // The exception is rethrown unless both conditions hold: the message matches one of
            // the two known access or offline texts, and at least one of the database sets is
            // non-empty.
            if (!(e.getMessage().toString().contains("is not able to access the database") || (e.getMessage().toString().contains("cannot be opened because it is offline"))) || (Util.isEmpty(_restrictedDBList) && Util.isEmpty(_priviledgedDBList))) {

                throw new ConnectorException("Unable to use Database " + dbname + " Reason:" + e.getMessage(), e);

            } else {

                // The database moves from privileged to restricted, so later checks that read
                // these sets see the failed database as restricted.
                _priviledgedDBList.remove(dbname);

                _restrictedDBList.add(dbname);
            }
        }

    }
  
    /**
     * Reads the schema's identity attribute from the current result row. A missing value throws
     * instead of returning null, so callers always receive a non-null id.
     */
    private String getId(Schema schema, ResultSet result) throws ConnectorException {
        String id = null;

        String idAttrName = schema.getIdentityAttribute();
        id = getAttribute(idAttrName, result);
        if (id == null) {
            throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
        }
        return id;
    }

    /**
     * Each entry of the directPermissions list built by getPerms has the format
     * target_name (type): permission_state permission_name: GRANTOR: grantor_name.
     * The entries are converted to Permission objects which replace them on the object.
     * @param perms resource object holding the directPermissions attribute
     *
     */
    private List<Permission> getDirectPermissions(ResourceObject perms) {
       // Util.otol converts the attribute to a list of strings. The attribute is expected to still
       // hold the string entries written by getPerms.
       List<String>  permsList = Util.otol(perms.getAttribute("directPermissions"));
       List<Permission> permissionList = new ArrayList<Permission>();
       setDirectPermission(permsList, perms.getIdentity(), permissionList);
       // The strings are replaced by Permission objects only when at least one was produced. With
       // an empty or missing attribute, the object is left unchanged and an empty list is
       // returned.
       if (!permissionList.isEmpty()) {
           perms.remove("directPermissions");
           perms.put("directPermissions", permissionList);
       }
       return permissionList;
    }

    /**
     * Each entry has the format
     * target_name (type): permission_state permission_name: GRANTOR: grantor_name.
     * For each entry a new Permission object is prepared and added to permissionList.
     * @param permsList permission entries
     * @param userName identity used as prefix of the permission target
     * @param permissionList list receiving the Permission objects
     *
     */
    private void setDirectPermission(List<String> permsList, String userName, List<Permission> permissionList) {
        if (permsList != null) {
            for (String perm : permsList) {
                // Each entry must contain ": " separators. For example, "dbo.[T] (USER_TABLE):
                // GRANT SELECT: GRANTOR: dbo" gives the target "dbo.[T] (USER_TABLE)", which is
                // everything before the first colon.
                String target = perm.substring(0, perm.indexOf(":"));
                // Two characters are skipped to pass the colon and the following space. In the
                // example, right becomes "GRANT SELECT: GRANTOR: dbo" at this point.
                String right = perm.substring(perm.indexOf(":")+2);
                // The annotation is the grantor part after the next ": ". In the example it is
                // "GRANTOR: dbo".
                String anote = right.substring(right.indexOf(":")+2);
                // right is trimmed to the state and permission name only. In the example it is
                // "GRANT SELECT".
                right = right.substring(0, right.indexOf(":"));

                Permission p  =  new Permission();
                p.setRights(right);
                // The target is prefixed with the identity. With the identity "alice", the example
                // target becomes "alice:dbo.[T] (USER_TABLE)".
                StringBuilder permission = new StringBuilder(userName);
                permission.append(":");
                permission.append(target);
                p.setTarget(permission.toString());
                p.setAnnotation(anote);
                permissionList.add(p);
            }
        }

    }

    /**
     * Builds the directPermissions string list for one principal. A server-level object is
     * recognised when database_name equals server_name. Fixed-role permissions are added to the
     * list before the explicit permission rows, so they always come first in the stored attribute.
     */
    private void getPerms(Connection con, ResourceObject perms) throws ConnectorException {
        String queryDBUserPerm = null;
        String dbid = null;
        String pid = null;

        PreparedStatement stmtUserPerm = null;
        ResultSet rsUserPerm = null;

        /* Arguments of the query, used for logging */
        StringBuilder listOfInputParamtersComma = new StringBuilder("[ ");

        try {
            ArrayList<String> permsList = new ArrayList<String>();
            if ((perms.getStringAttribute("database_name")).equals(perms.getStringAttribute("server_name"))) {
                // define query on server level
                stmtUserPerm = getStatement(con, " SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN' when 'SERVER_ROLE' then 'SERVER ROLE' else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable , 'object_name' = CASE class_desc     WHEN  'DATABASE' THEN DB_NAME() WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id)     WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id) WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id)     WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name FROM sys.assemblies WHERE assembly_id=major_id) WHEN  'TYPE' THEN TYPE_NAME(major_id)     WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name FROM sys.xml_schema_collections WHERE xml_collection_id=major_id)     WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name FROM sys.service_message_types WHERE message_type_id=major_id) WHEN 'SERVICE_CONTRACT' THEN (SELECT name collate database_default AS name FROM sys.service_contracts WHERE service_contract_id=major_id)     WHEN 'SERVICE' THEN (SELECT name collate database_default AS name FROM sys.services WHERE service_id=major_id) WHEN 'REMOTE_SERVICE_BINDING' THEN  (SELECT name collate database_default AS name FROM sys.remote_service_bindings WHERE remote_service_binding_id=major_id) WHEN 'ROUTE' THEN (SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) WHEN 'SYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.symmetric_keys WHERE symmetric_key_id=major_id) WHEN 'CERTIFICATE' THEN       (SELECT name collate database_default AS name FROM sys.certificates WHERE certificate_id=major_id) WHEN 'ASYMMETRIC_KEY' THEN       (SELECT name collate database_default AS name FROM sys.asymmetric_keys WHERE asymmetric_key_id=major_id) WHEN 'SERVER' THEN (SELECT name collate database_default AS name FROM sys.servers WHERE server_id=major_id) WHEN 'SERVER_PRINCIPAL' THEN SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN (SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid FROM sys.server_permissions p INNER JOIN sys.server_principals dp ON p.grantee_principal_id = dp.principal_id LEFT JOIN sys.server_principals grantor ON p.grantor_principal_id = grantor.principal_id LEFT JOIN sys.all_objects ao ON p.major_id = ao.object_id WHERE  dp.principal_id = ? ORDER BY object_name  ");
                // The only bind parameter of the server-level query is the principal id in the
                // WHERE clause.
                pid = perms.getStringAttribute("principal_id");
                stmtUserPerm.setString(1, pid);
                listOfInputParamtersComma.append(pid);

                //Closing the bracket
                listOfInputParamtersComma.append(" ]");

                // Server properties are loaded on first use and reused on later calls.
                if (Util.isEmpty(serverPropertiesMap)) {
                    fetchServerProperties(con);
                }
                if (!Util.isEmpty(serverPropertiesMap) && serverPropertiesMap.size() == 0) {
                    _log.debug("MSSQLServerConnectorV2@getPerms serverProperties map is empty ");
                }
                // The managed-instance flag is true only when the EngineEditionNumber property
                // equals the string "8"; any other value, or a missing one, gives false.
                isAzureSQLManagedInstance = "8".equals(serverPropertiesMap.get("EngineEditionNumber"));               
                _log.debug("MSSQLServerConnectorV2@getPerms isAzureSQLManagedInstance="+isAzureSQLManagedInstance);                            
                if (isAzureSQLManagedInstance) {
                    if (!Util.isIdentityNow()) {
                        // When Util.isIdentityNow() is false, the flag comes from the connector
                        // attribute blockFixedServerRolePerms, which is cast to Boolean and
                        // defaults to false when absent. Otherwise it comes from the feature flag
                        // on the next branch.
                        blockFixedServerRolePermissions = getAttribute("blockFixedServerRolePerms") != null ? (Boolean) getAttribute("blockFixedServerRolePerms") : false;
                        _log.warn("MSSQLServerConnectorV2@getPerms IIQ " + "blockFixedServerRolePermissions=" + blockFixedServerRolePermissions);
                    } else {
                        blockFixedServerRolePermissions = Util.otob(getFeatureFlagValue("CON_BLOCK_FIXED_SERVER_ROLE_PERMS", false));
                        _log.warn("MSSQLServerConnectorV2@getPerms INOW " + "blockFixedServerRolePermissions=" + blockFixedServerRolePermissions);
                    }
                    // Fixed server role permissions are fetched for the managed-instance case
                    // unless the flag blocks them; non-managed servers always fetch them through
                    // getServerFixedRolePerms.
                    if (!blockFixedServerRolePermissions) {
                        getServerFixedRolePermsForManagedInstance(con, perms, permsList);
                    } else {
                        _log.debug("MSSQLServerConnectorV2@getPerms Not going to fetch fixed server roles ");
                    }
                } else {
                    getServerFixedRolePerms(con, perms, permsList);
                }
            } else {
                //define query on a specific database
                StringBuilder sqlBuilder = new StringBuilder();
                String dbname = perms.getStringAttribute("database_name");
                // The connection must be switched to the target database before the query runs,
                // because OBJECT_SCHEMA_NAME in the query works against the current database.
                useDatabase(dbname, con);
                sqlBuilder.append("SELECT dp.name AS principal_name, dp.principal_id,"
                        + "  dp.type_desc AS principal_type_desc,"
                        + "  grantor.name AS grantor,");
                sqlBuilder.append("class_desc =  case p.class_desc "
                        + " when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY'"
                        + " when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY'"
                        + " else p.class_desc end ,");
                // The first bind parameter is the database id passed to OBJECT_NAME; the principal
                // id in the WHERE clause is the second.
                sqlBuilder.append("p.major_id,OBJECT_SCHEMA_NAME(p.major_id) fun_object_schema , OBJECT_NAME(p.major_id,?) as fun_object_name ,");
                sqlBuilder.append("( select name from sys.server_principals"
                        + " where principal_id = p.major_id ) AS ser_object_name,");
                sqlBuilder.append("( select name from sys.database_principals"
                        + " where principal_id = p.major_id  ) AS object_name,");
                sqlBuilder.append("( select name from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name from sys.asymmetric_keys "
                        + " where asymmetric_key_id = p.major_id) as asymmetric_key ,");
                sqlBuilder.append("( select name from sys.assemblies "
                        + " where assembly_id = p.major_id) as assembly_name ,");
                // Maps the type of the principal that the permission applies to onto a readable
                // securable label, such as DATABASE ROLE. Principal-class rows use this label
                // later as the prefix of the object name.
                sqlBuilder.append("( select "
                        + " case "
                        + " type_desc when 'SQL_USER' then 'USER' "
                        + "when 'CERTIFICATE_MAPPED_USER' then 'USER' "
                        + "when 'DATABASE_ROLE' then 'DATABASE ROLE' "
                        + "when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' "
                        + "when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY' "
                        + " else 'DATABASE' end "
                        + "from sys.database_principals "
                        + " where principal_id = p.major_id ) as securable,");
                sqlBuilder.append("p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, "
                        + "  dp.sid FROM ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append(".sys.database_permissions p "
                        + "INNER JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append(".sys.database_principals dp "
                         + " ON p.grantee_principal_id = dp.principal_id "
                        + "LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append(".sys.database_principals grantor "
                         + "ON p.grantor_principal_id = grantor.principal_id "
                         + "INNER JOIN ");
                 sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                 // The inner join on the grantor excludes permissions granted by application
                 // roles. It also drops rows that have no grantor principal in this database.
                 sqlBuilder.append( ".sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE'"
                         + " LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(dbname));
                sqlBuilder.append( ".sys.all_objects ao ON p.major_id = ao.object_id"
                        + " WHERE dp.principal_id =");
                sqlBuilder.append("?");
                sqlBuilder.append(" ORDER BY object_name  "); 
                
                 queryDBUserPerm = sqlBuilder.toString();

                stmtUserPerm = getStatement(con, queryDBUserPerm);
                dbid = perms.getStringAttribute("database_id");
                stmtUserPerm.setString(1, dbid);
                stmtUserPerm.setString(2, perms.getStringAttribute("principal_id"));
                listOfInputParamtersComma.append(dbid).append(" ]");

                // The database's fixed-role permissions are added to permsList before the explicit
                // permission rows are read.
                getDbFixedRolePerms(con, perms, permsList);
            }
            rsUserPerm = processExecuteQueryStmt(stmtUserPerm, queryDBUserPerm, true, listOfInputParamtersComma.toString());

            while (rsUserPerm.next()) {

                String objectname = rsUserPerm.getString("object_name");
                String objectdesc = rsUserPerm.getString("object_desc");
                String permissionname = rsUserPerm.getString("permission_name");
                String permissionstatedesc = rsUserPerm.getString("permission_state_desc");
                String classdesc = rsUserPerm.getString("class_desc");
                String grantor = rsUserPerm.getString("grantor");
                String securable = rsUserPerm.getString("securable");

                // Builds a display name from the class of each row. OBJECT_OR_COLUMN gives
                // "[schema].[name]"; ASSEMBLY and the key classes give "CLASS.[name]"; principal
                // classes give "securable.[name]", for example "DATABASE ROLE.[r1]". Any other
                // class gives "CLASS.[name]", using ser_object_name when object_name is empty.
                if (!Util.isNullOrEmpty(classdesc)) {
                    if (!(classdesc.equals("SERVER_PRINCIPAL") || classdesc.equals("DATABASE_PRINCIPAL"))) {
                        if (classdesc.equals("OBJECT_OR_COLUMN")) {
                            objectname = "[" + rsUserPerm.getString("fun_object_schema") + "].[" + rsUserPerm.getString("fun_object_name") + "]";
                        } else if (classdesc.equals("ASSEMBLY")) {
                            objectname = classdesc + ".[" + rsUserPerm.getString("assembly_name") + "]";
                        } else if (classdesc.equals("SYMMETRIC KEY")) {
                            objectname = classdesc + ".[" + rsUserPerm.getString("symmetric_key") + "]";
                        } else if (classdesc.equals("ASYMMETRIC KEY")) {
                            objectname = classdesc + ".[" + rsUserPerm.getString("asymmetric_key") + "]";
                        } else {
                            if (Util.isNullOrEmpty(objectname)) {
                                objectname = rsUserPerm.getString("ser_object_name");
                            }
                            objectname = classdesc + ".[" + objectname + "]";
                        }
                    } else {
                        objectname = securable + ".[" + objectname + "]";
                    }
                }
                // DATABASE and SERVER permissions have no single named object, so the bare class
                // name replaces whatever was built above.
                if ("DATABASE".equals(classdesc) || "SERVER".equals(classdesc)) {
                    objectname = classdesc;
                }
                // Rows without an object name are skipped. The object type in parentheses is
                // included only when object_desc is present, giving "name (type): STATE
                // PERMISSION: GRANTOR: grantor". setDirectPermission relies on this format.
                if (null != objectname) {
                    if (null == objectdesc) {
                        permsList.add(objectname + ": " + permissionstatedesc + " " + permissionname + ": GRANTOR: " + grantor);
                    } else {
                        permsList.add(objectname + " (" + objectdesc + "): " + permissionstatedesc + " " + permissionname + ": GRANTOR: " + grantor);
                    }
                }
            }
            // The attribute is written only when something was found, so a principal with no
            // permissions keeps no directPermissions attribute.
            if (!permsList.isEmpty()) {
                perms.put("directPermissions", permsList);
            }

        } catch (SQLException ex) {
            if (_log.isErrorEnabled()) {
                _log.error("Unable to get permissions " + ex.getMessage());
            }
            // A SQLException is reported as a ConnectorException carrying only the message text.
            // The finally block closes the statement and the result in both outcomes.
            throw new ConnectorException("Unable to get permissions " + ex.getMessage());
        } finally {
            JDBCUtil.closeStatement(stmtUserPerm);
            JDBCUtil.closeResult(rsUserPerm);
        }
    }

    /**
     * Lists role memberships for the principal and converts each role name into a native group
     * identity through getNativeIdentityForGroup. Server-level rows pass their role type_desc;
     * database rows pass a null type.
     */
    private List<String> getRoles(Connection con, ResourceObject obj) throws ConnectorException {
        List<String> roleList = new ArrayList<String>();
        String sql = null;
        String typedesc = null;
        String principal_id = obj.getStringAttribute("principal_id");
        String database = obj.getStringAttribute("database_name");

        if (database.equals(obj.getStringAttribute("server_name"))) {
            sql = "SELECT rmRoles.role_principal_id, dp1Roles.name AS role_name, rmRoles.member_principal_id, dp1Roles.type_desc, dp2Roles.name AS member_principal_name FROM (sys.server_role_members rmRoles LEFT JOIN sys.server_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN sys.server_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id  WHERE member_principal_id = ? ORDER BY role_name ";
        } else {
            // A database query is built only when isIncludedDatabase accepts the database; its
            // roles exclude application roles.
            if (isIncludedDatabase(database)) {
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(" SELECT rmRoles.role_principal_id,dp1Roles.name AS role_name, rmRoles.member_principal_id, dp2Roles.name AS member_principal_name FROM (");
                sqlBuilder.append(Util.quoteNameSQLObject(database));
                sqlBuilder.append(".sys.database_role_members rmRoles LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(database));
                sqlBuilder.append(".sys.database_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN ");
                sqlBuilder.append(Util.quoteNameSQLObject(database));
                sqlBuilder.append(".sys.database_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id WHERE  member_principal_id = ? AND dp1Roles.type_desc <> 'APPLICATION_ROLE' ORDER BY role_name");
                sql = sqlBuilder.toString();
            }
        }
        
        PreparedStatement statement = null;
        ResultSet result = null;

        try {
            statement = getStatement(con, sql);
            statement.setString(1, principal_id);
            String arg = "[ " + principal_id + " ]";
            result = processExecuteQueryStmt(statement, sql, true, arg);

            while (result.next()) {
                String rolename = result.getString("role_name");
                // Only the server-level query selects type_desc, so reading it for database rows
                // would fail. typedesc therefore stays null for database roles.
                if (database.equals(obj.getStringAttribute("server_name"))) {
                    typedesc = result.getString("type_desc");
                }
                roleList.add(getNativeIdentityForGroup(rolename, database, typedesc));
            }
            // As with permissions, the roles attribute is set only when at least one role exists.
            // The same list is still returned, even when it is empty.
            if (!roleList.isEmpty()) {
                obj.put("roles", roleList);
            }
            
        } catch (SQLException ex) {
            if (_log.isErrorEnabled()) {
                _log.error("Unable to get roles  " + ex);
            }
            throw new ConnectorException("Unable to get roles " + ex.getMessage());
        } finally {
            JDBCUtil.closeResult(result);
            JDBCUtil.closeStatement(statement);
        }

        return roleList;
    }

}
