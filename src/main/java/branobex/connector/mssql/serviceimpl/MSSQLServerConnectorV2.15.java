/*
 * Collects permission strings for SQL Server role objects while they are iterated. Server-level
 * grants come from a catalog query prepared once and re-bound for each object. Fixed server role
 * grants come from sp_srvrolepermission, unless the engine edition selects the managed-instance
 * path. Database-level grants come from a per-database SQL string whose rows are formatted one at
 * a time into "object: STATE PERMISSION: GRANTOR: name" entries. The prepared statements and
 * server properties live in outer-class fields, so every call from the iterator shares them.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.object.ResourceObject;

public class MSSQLServerConnectorV2 extends JDBCConnector {
    private static final Log _log;
    
	/**
	 * Role names that count as fixed server roles; only a role whose "name" attribute equals an
	 * entry gets sp_srvrolepermission rows.
	 */
	List<String> fixedServerRoleList;

    
    /**
     * Prepared on first use by getServerRolePermissions, then kept and re-bound with a new
     * principal id for each object.
     */
    private PreparedStatement serverRolePermStmt;
    /**
     * Prepared on first use by getServerFixedRolePermissions and reused for every matching role
     * name.
     */
    private PreparedStatement fixedServerRolePermStmt;

	/**
	 * Recomputed on every getServerRolePermissions call on a managed instance; true skips
	 * fixed-role permissions entirely.
	 */
	private boolean blockFixedServerRolePermissions;
    /**
     * Overwritten on every getServerRolePermissions call from the cached EngineEditionNumber
     * property.
     */
    private boolean isAzureSQLManagedInstance;
    /**
     * Filled by fetchServerProperties only while empty, so later objects reuse the first
     * successful fetch.
     */
    private Map<String, String> serverPropertiesMap;

    
    
    /**
     * Non-static inner class, so its methods read and assign the outer connector's cached
     * statements and flags directly.
     */
    protected class MssqlGroupIterator extends JDBCObjectIterator {

    	/**
    	 * Appends fixed server role permissions for one role to permissionList. It scans
    	 * fixedServerRoleList for an entry equal to the role's "name"; for each match it binds
    	 * that name and turns every returned "Permission" value into an entry, e.g. "CREATE ANY
    	 * DATABASE" becomes "SERVER: CREATE ANY DATABASE:  ". A role with no match, or with a null
    	 * name, adds nothing. A name listed twice is queried and added twice. Any exception,
    	 * runtime ones included, comes back wrapped in ConnectorException.
    	 */
    	private void getServerFixedRolePermissions(final Connection connection, final ResourceObject object, final ArrayList<String> permissionList) throws ConnectorException {
			try {
				String roleName = object.getStringAttribute("name");
				if (null == fixedServerRolePermStmt) {
					fixedServerRolePermStmt = getStatement(connection, "exec sp_srvrolepermission ?");
					_log.debug("fixedServerRolePermStmt created : " + fixedServerRolePermStmt);
				}
				for (String dbFixedRole : fixedServerRoleList) {
						if (dbFixedRole.equals(roleName)) {
							fixedServerRolePermStmt.setString(1, dbFixedRole);
							// try-with-resources closes each result set after its role is read,
							// while the prepared statement stays open for later objects.
							try (ResultSet rolePermsRes = processExecuteQueryStmt(fixedServerRolePermStmt, "exec sp_srvrolepermission ?", true,"[NO ARGUMENT]");) {
								while (rolePermsRes.next()) {
									String perm = rolePermsRes.getString("Permission");
									permissionList.add("SERVER: " + perm + ":  ");
								}
							}
						} 
					}
			} catch (Exception e) {
				// The catch wraps both the statement setup and the execution, so callers see one
				// exception type for every failure here.
				throw new ConnectorException("\nException occured in getting ServerFixedRole Permission ", e);
			} 
		
		}
    	
        /**
         * Runs the steps in a fixed order. It prepares the server permission query if needed and
         * binds the object's principal_id. It loads server properties and decides the edition. It
         * appends fixed-role entries to permissionList. Only then does it execute the server
         * permission query. The returned ResultSet is left open and unread, so the caller must
         * iterate and close it.
         */
        private ResultSet getServerRolePermissions(final Connection connection, final ResourceObject object,
                final ArrayList<String> permissionList) throws SQLException, ConnectorException {
            if (null == serverRolePermStmt) {

                serverRolePermStmt = getStatement(connection,
                        " SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN' when 'SERVER_ROLE' then 'SERVER ROLE' else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable , 'object_name' = CASE class_desc "
                        + "    WHEN  'DATABASE' THEN DB_NAME() WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id) "
                        + "    WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id) WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id) "
                        + "    WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.assemblies WHERE assembly_id=major_id) WHEN  'TYPE' THEN TYPE_NAME(major_id) "
                        + "    WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.xml_schema_collections WHERE xml_collection_id=major_id) "
                        + "    WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.service_message_types WHERE message_type_id=major_id) WHEN 'SERVICE_CONTRACT' THEN "
                        + "(SELECT name collate database_default AS name FROM sys.service_contracts "
                        + "WHERE service_contract_id=major_id) "
                        + "    WHEN 'SERVICE' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.services WHERE service_id=major_id) WHEN 'REMOTE_SERVICE_BINDING' THEN "
                        + " (SELECT name collate database_default AS name FROM sys.remote_service_bindings "
                        + "WHERE remote_service_binding_id=major_id) WHEN 'ROUTE' THEN "
                        + "(SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) "
                        + "WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) WHEN 'SYMMETRIC_KEY' THEN "
                        + "      (SELECT name collate database_default AS name FROM sys.symmetric_keys "
                        + "WHERE symmetric_key_id=major_id) WHEN 'CERTIFICATE' THEN "
                        + "      (SELECT name collate database_default AS name FROM sys.certificates "
                        + "WHERE certificate_id=major_id) WHEN 'ASYMMETRIC_KEY' THEN "
                        + "      (SELECT name collate database_default AS name FROM sys.asymmetric_keys "
                        + "WHERE asymmetric_key_id=major_id) WHEN 'SERVER' THEN (SELECT name collate database_default AS name "
                        + "FROM sys.servers WHERE server_id=major_id) WHEN 'SERVER_PRINCIPAL' THEN "
                        + "SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN "
                        + "(SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, "
                        + "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid FROM sys.server_permissions p "
                        + "INNER JOIN sys.server_principals dp ON p.grantee_principal_id = dp.principal_id "
                        + "LEFT JOIN sys.server_principals grantor ON p.grantor_principal_id = grantor.principal_id "
                        + "LEFT JOIN sys.all_objects ao ON p.major_id = ao.object_id "
                        + "WHERE  dp.principal_id = ? ORDER BY object_name  ");
                _log.debug("serverRolePermStmt created : " + serverRolePermStmt);
            }
		// principal_id is read as a string attribute and bound with setString against the single
		// placeholder in the WHERE clause.
		final String pid = object.getStringAttribute("principal_id");
		serverRolePermStmt.setString(1, pid);

			// Properties are fetched at most until the map is non-empty, so the cost falls on the
			// first object only.
			if (Util.isEmpty(serverPropertiesMap)) {
				fetchServerProperties(connection);
			}
			// An empty map after fetching is only logged; execution continues into the edition
			// check below.
			if (Util.isEmpty(serverPropertiesMap)) {
				_log.debug(
						"MSSQLServerConnectorV2@getServerRolePermissions serverProperties map is empty ");
			}
			// Only an EngineEditionNumber of exactly "8" sets the flag; any other value or a
			// missing key leaves it false.
			isAzureSQLManagedInstance =  "8".equals(serverPropertiesMap.get("EngineEditionNumber"));
			_log.debug("MSSQLServerConnectorV2@getServerRolePermissions isAzureSQLManagedInstance="
					+ isAzureSQLManagedInstance);

			if (isAzureSQLManagedInstance) {
				String blockPermsAttr = "blockFixedServerRolePerms";
                // Here the block setting comes from the connector attribute
                // blockFixedServerRolePerms. If it is absent the value is false; if present, it
                // must hold a Boolean for the cast to succeed.
                if (!Util.isIdentityNow()) {
                    blockFixedServerRolePermissions = getAttribute(blockPermsAttr) != null
                            ? (Boolean) getAttribute(blockPermsAttr)
                            : false;
					_log.warn(
							"MSSQLServerConnectorV2@getServerRolePermissions IIQ blockFixedServerRolePermissions="
									+ blockFixedServerRolePermissions);
				} else {
					String featureFlag = "CON_BLOCK_FIXED_SERVER_ROLE_PERMS";
					// Here the block setting comes from a feature flag instead. It defaults to
					// false and is converted through Util.otob.
					blockFixedServerRolePermissions = Util.otob(getFeatureFlagValue(featureFlag, false));
					_log.warn(
							"MSSQLServerConnectorV2@getServerRolePermissions INOW blockFixedServerRolePermissions="
									+ blockFixedServerRolePermissions);
				}

                // When not blocked, the managed-instance variant supplies fixed-role entries; when
                // blocked, permissionList gets no fixed-role entries at all.
                if (!blockFixedServerRolePermissions)
                    getServerFixedRolePermissionsForManagedInstance(connection, object, permissionList);
            } else {
                // Every other edition always takes the sp_srvrolepermission path.
                getServerFixedRolePermissions(connection, object, permissionList);
            }


		// Executed after the fixed-role entries are added, so those entries always precede
		// anything the caller builds from these rows.
		final ResultSet resultOut = processExecuteQueryStmt(serverRolePermStmt,
				" SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN' when 'SERVER_ROLE' then 'SERVER ROLE' else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable , 'object_name' = CASE class_desc "
						+ "    WHEN  'DATABASE' THEN DB_NAME() WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id) "
						+ "    WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id) WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id) "
						+ "    WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.assemblies WHERE assembly_id=major_id) WHEN  'TYPE' THEN TYPE_NAME(major_id) "
						+ "    WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.xml_schema_collections WHERE xml_collection_id=major_id) "
						+ "    WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.service_message_types WHERE message_type_id=major_id) WHEN 'SERVICE_CONTRACT' THEN "
						+ "(SELECT name collate database_default AS name FROM sys.service_contracts "
						+ "WHERE service_contract_id=major_id) "
						+ "    WHEN 'SERVICE' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.services WHERE service_id=major_id) WHEN 'REMOTE_SERVICE_BINDING' THEN "
						+ " (SELECT name collate database_default AS name FROM sys.remote_service_bindings "
						+ "WHERE remote_service_binding_id=major_id) WHEN 'ROUTE' THEN "
						+ "(SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) "
						+ "WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) WHEN 'SYMMETRIC_KEY' THEN "
						+ "      (SELECT name collate database_default AS name FROM sys.symmetric_keys "
						+ "WHERE symmetric_key_id=major_id) WHEN 'CERTIFICATE' THEN "
						+ "      (SELECT name collate database_default AS name FROM sys.certificates "
						+ "WHERE certificate_id=major_id) WHEN 'ASYMMETRIC_KEY' THEN "
						+ "      (SELECT name collate database_default AS name FROM sys.asymmetric_keys "
						+ "WHERE asymmetric_key_id=major_id) WHEN 'SERVER' THEN (SELECT name collate database_default AS name "
						+ "FROM sys.servers WHERE server_id=major_id) WHEN 'SERVER_PRINCIPAL' THEN "
						+ "SUSER_NAME(major_id) WHEN 'ENDPOINT' THEN "
						+ "(SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) ELSE '?' END, "
						+ "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid FROM sys.server_permissions p "
						+ "INNER JOIN sys.server_principals dp ON p.grantee_principal_id = dp.principal_id "
						+ "LEFT JOIN sys.server_principals grantor ON p.grantor_principal_id = grantor.principal_id "
						+ "LEFT JOIN sys.all_objects ao ON p.major_id = ao.object_id "
						+ "WHERE  dp.principal_id = ? ORDER BY object_name  ",
				true, "[NO ARGUMENT]");
						
            return resultOut;
        }

        /**
         * Builds, but does not prepare, the permission query for one database. Every catalog view
         * is prefixed with the quoted database name, so it can read that database through the
         * current connection. It has two placeholders in order: the database argument of
         * OBJECT_NAME, then the grantee principal id. The caller must bind both.
         */
        private String createQueryDBPerm(final ResourceObject object, final String dbname) {

            StringBuilder sqlBuilder = new StringBuilder();

            sqlBuilder.append(
                    "SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc,  grantor.name AS grantor,");
            // Rewrites only ASYMMETRIC_KEY and SYMMETRIC_KEYS to spaced forms; setPermissions
            // compares class_desc against these spaced values.
            sqlBuilder.append(
                    "class_desc =  case p.class_desc  when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY' else p.class_desc end ,");
            // The schema and object name columns feed the "[schema].[object]" form built for
            // OBJECT_OR_COLUMN rows.
            sqlBuilder.append(
                    "p.major_id,OBJECT_SCHEMA_NAME(p.major_id) fun_object_schema , OBJECT_NAME(p.major_id,?) as fun_object_name ,");
            sqlBuilder.append(
                    "( select name from sys.server_principals where principal_id = p.major_id ) AS ser_object_name,");
            // A database principal name lands in object_name; ser_object_name is the fallback that
            // setPermissions uses when object_name is empty.
            sqlBuilder.append(
                    "( select name from sys.database_principals where principal_id = p.major_id  ) AS object_name,");
            sqlBuilder.append(
                    "( select name from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name from sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key ,");
            sqlBuilder.append(
                    "( select name from sys.assemblies  where assembly_id = p.major_id) as assembly_name ,");
            // The securable label becomes the prefix for principal grants, e.g. "USER" or
            // "DATABASE ROLE", and defaults to "DATABASE".
            sqlBuilder.append(
                    "( select  case  type_desc when 'SQL_USER' then 'USER' when 'CERTIFICATE_MAPPED_USER' then 'USER' when 'DATABASE_ROLE' then 'DATABASE ROLE' when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY'  else 'DATABASE' end from sys.database_principals  where principal_id = p.major_id ) as securable,");
            sqlBuilder.append(
                    "p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc,   dp.sid FROM ");
            // The database name always goes through Util.quoteNameSQLObject rather than being
            // concatenated raw, and it cannot be bound as a parameter because it is part of the
            // identifier.
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(
                    ".sys.database_permissions p INNER JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(
                    ".sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(
                    ".sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
            // Because this is an inner join on grantor.principal_id, rows whose grantor is an
            // application role are dropped. So are rows whose left-joined grantor found no match.
            sqlBuilder.append(Util.quoteNameSQLObject(dbname))
                    .append(".sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname)).append(".sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.principal_id =");
            // The grantee principal id placeholder, bound second after the OBJECT_NAME database
            // argument.
            sqlBuilder.append(" ? ");
            sqlBuilder.append(" ORDER BY object_name  ");
            return sqlBuilder.toString();
        }

        /**
         * Formats the current row only and does not advance the cursor, so the caller must
         * position it with next(). It derives a display name from class_desc and appends exactly
         * one entry, or none when no name results.
         */
        private void setPermissions(ResultSet rsUserPerm, ArrayList<String> permissionList) throws SQLException {
            String objectname = rsUserPerm.getString("object_name");
            String objectdesc = rsUserPerm.getString("object_desc");
            String permissionname = rsUserPerm.getString("permission_name");
            String permissionstatedesc = rsUserPerm.getString("permission_state_desc");
            String classdesc = rsUserPerm.getString("class_desc");
            String grantor = rsUserPerm.getString("grantor");
            String securable = rsUserPerm.getString("securable");
            if (!Util.isNullOrEmpty(classdesc)) {
                if (classdesc.equals("SERVER_PRINCIPAL")
                        || classdesc.equals("DATABASE_PRINCIPAL")) {
                    // E.g. securable "USER" and name "app_user" give "USER.[app_user]".
                    objectname = securable + ".[" + objectname + "]";

                } else if (classdesc.equals("OBJECT_OR_COLUMN")) {
                    // E.g. schema "dbo" and object "Orders" give "[dbo].[Orders]"; the class name
                    // is not prefixed here.
                    objectname = "[" + rsUserPerm.getString("fun_object_schema") + "].["
                            + rsUserPerm.getString("fun_object_name") + "]";
                } else if (classdesc.equals("ASSEMBLY")) {
                    // E.g. "ASSEMBLY.[MyAssembly]", taking the name from the assembly_name column
                    // rather than object_name.
                    objectname = classdesc + ".[" + rsUserPerm.getString("assembly_name") + "]";
                } else if (classdesc.equals("SYMMETRIC KEY")) {
                    objectname = classdesc + ".[" + rsUserPerm.getString("symmetric_key")
                            + "]";
                } else if (classdesc.equals("ASYMMETRIC KEY")) {
                    objectname = classdesc + ".["
                            + rsUserPerm.getString("asymmetric_key") + "]";
                } else {
                    // fall back to the server principal name when no database principal name is present
                    if (Util.isNullOrEmpty(objectname))
                        objectname = rsUserPerm.getString("ser_object_name");
                    // Covers the remaining classes, e.g. class "SCHEMA" and name "sales" give
                    // "SCHEMA.[sales]". If both name columns are null the text reads
                    // "SCHEMA.[null]".
                    objectname = classdesc + ".[" + objectname + "]";
                }
            }

            // DATABASE and SERVER rows discard any built name and show just the class, since they
            // target the whole database or server.
            if ("DATABASE".equals(classdesc)
                    || "SERVER".equals(classdesc)) {
                objectname = classdesc;

            }
            // objectname can be null here only when class_desc is null or empty and object_name is
            // null; that row adds nothing.
            if (null != objectname) {
                // Without object_desc: "SCHEMA.[sales]: GRANT SELECT: GRANTOR: dbo". With it, the
                // type is inserted in parentheses: "[dbo].[Orders] (USER_TABLE): GRANT SELECT:
                // GRANTOR: dbo".
                if (null == objectdesc) {              
                permissionList.add( objectname + ": " + permissionstatedesc + " " + permissionname   + ": GRANTOR: " + grantor);
                }else {  
                // Add permission details to the permissionList
				permissionList.add( objectname + " (" + objectdesc + "): " + permissionstatedesc + " " + permissionname  + ": GRANTOR: " +  grantor);
				}
			}
		}

    }
}
