/*
 * Builds the SQL text that a connector runs against SQL Server or Azure SQL Database. The read
 * queries cover catalog views for logins, server and database principals, role memberships and
 * granted permissions. The write statements create, drop, enable, disable and alter logins, users
 * and roles, and revoke permissions. Every member is static and returns a fresh string, so the
 * class holds no state between calls. Read queries take values through JDBC '?' markers, {0}/{1}
 * tokens or values spliced into the text. Names in DDL pass through Util.quoteNameSQLObject, and
 * getRevokePermissionQuery checks its pieces against the regex patterns at the end.
 */
package branobex.connector.msazuresql;

import connector.common.Util;

import java.util.List;
import java.util.regex.Pattern;

import branobex.connector.ConnectorException;
import branobex.connector.InvalidRequestException;
import branobex.tools.Message;

/**
 * This is a util class for MSSQL Server queries.
 *
 */
public class MSAzureSQLDatabaseQueryUtil 
{

    /**
     * The constructor is empty because every member is static, so an instance carries nothing.
     */
    public MSAzureSQLDatabaseQueryUtil()
    {

    }
    /**
     * Script to get all server roles in Azure SQL database
     */
    public static final String GROUP_LOGIN_QUERY_AZURE_SQL_DB = "SELECT null AS database_name, @@servername AS server_name, null "
			+"AS database_id, sp.name collate database_default as name, sp.principal_id, sp.type_desc collate database_default as type_desc, null as default_schema_name, "
			+"null as owning_principal_name, sp.owning_principal_id, sp.create_date, sp.modify_date, sp.is_fixed_role "
			+ "FROM sys.server_principals sp"
			+ " WHERE sp.type_desc = 'SERVER_ROLE' and sp.name !='public' order by name";
    
    /**
     * Has no parameters. It returns one row per SQL-authenticated login, ordered by name, so the
     * caller can match logins by sid or principal_id.
     */
    public static final String LOGIN_ACCOUNTS_SID_QUERY= "SELECT sid,name,principal_id FROM sys.sql_logins order by name";
    
    public static final String LOGIN_ACCOUNT_DETAILS_QUERY= "SELECT @@servername AS database_name, @@servername AS server_name, '1' AS database_id, 'server' AS principal_type, " 
			+"name collate database_default AS name, principal_id, sid, type_desc collate database_default AS type_desc, create_date, modify_date, "
			+"default_database_name collate database_default AS default_database_name, default_language_name collate database_default AS default_language_name, is_disabled "
			+"FROM sys.sql_logins order by name";
    
   /**
    * Returns the names of fixed database roles only (is_fixed_role = 1), in the single column
    * DBFixedRole, with no parameters.
    */
   public static final String GET_DATABASE_FIXED_ROLES= "select dp.name as DBFixedRole from sys.database_principals dp where is_fixed_role = 1";

   /**
    * Lists every database on the server with its owner's sid. Ordering by database_id keeps the
    * master database, id 1, first.
    */
   public static final String GET_ALL_DB_QUERY= "select name, database_id, owner_sid from sys.databases order by database_id";

	/**
	 * SQL scripts to get database-level permissions for any database principal
	 */

	public static String createQueryForDBLevelPermissions() {

		// Has a single '?' placeholder, bound to the grantee's principal_id. The meaning of
		// p.major_id depends on class_desc, so each scalar subquery looks that id up in a
		// different catalog. The consumer must read the column that matches class_desc, because
		// the other lookups may return unrelated names that share the same id.
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT dp.name AS principal_name, dp.principal_id, p.major_id, p.minor_id, dp.type_desc AS principal_type_desc,  grantor.name AS grantor,");
		sbQuery.append("p.class_desc,");
		sbQuery.append("p.major_id, OBJECT_SCHEMA_NAME(p.major_id) as fun_object_schema, OBJECT_NAME(p.major_id) as fun_object_name ,");
		sbQuery.append("(select name COLLATE database_default from sys.server_principals where principal_id = p.major_id) AS ser_object_name,");
		sbQuery.append("(select name COLLATE database_default from sys.database_principals where principal_id = p.major_id) AS database_object_name,");
		sbQuery.append("(select name COLLATE database_default from sys.all_objects where object_id = p.major_id) AS object_or_column_name,");
		sbQuery.append("(select name COLLATE database_default from sys.schemas where schema_id = p.major_id) AS schema_name,");
		
		sbQuery.append("(select name COLLATE database_default from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key,");
		sbQuery.append("(select name COLLATE database_default from sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key,");
		sbQuery.append("(select name COLLATE database_default from sys.assemblies  where assembly_id = p.major_id) as assembly_name,");
		sbQuery.append("(select type_desc from sys.database_principals where principal_id = p.major_id) as database_securable,");
		sbQuery.append("(select type_desc from sys.all_objects where object_id = p.major_id) as object_securable,");

		sbQuery.append("p.permission_name, p.state_desc AS permission_state_desc, dp.sid FROM ");
		sbQuery.append("sys.database_permissions p INNER JOIN ");
		sbQuery.append("sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
		sbQuery.append("sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
		// This inner join requires a grantor row whose type is not APPLICATION_ROLE. Permissions
		// granted by an application role drop out, and so do permissions whose grantor has no row
		// in sys.database_principals.
		sbQuery.append("sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
		sbQuery.append(" sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.principal_id = ? ORDER BY p.major_id ");
		
				
		return sbQuery.toString();

	}
 /*
  * SQL scripts to get only database-level permissions for roles in MSSQL database
  */
 public static String createQueryForDBLevelPermissionsOptimized() {

		// Has no placeholder. It returns the permissions of every role in the current database
		// except public in one result set, ordered by major_id. Rows from different roles
		// interleave, so a consumer has to split them by principal_id.
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append("SELECT dp.name AS principal_name, dp.principal_id, p.major_id, p.minor_id, dp.type_desc AS principal_type_desc,  grantor.name AS grantor,");
		sbQuery.append("p.class_desc,");
		sbQuery.append("p.major_id, OBJECT_SCHEMA_NAME(p.major_id) as fun_object_schema, OBJECT_NAME(p.major_id) as fun_object_name ,");
		sbQuery.append("(select name COLLATE database_default from sys.server_principals where principal_id = p.major_id) AS ser_object_name,");
		sbQuery.append("(select name COLLATE database_default from sys.database_principals where principal_id = p.major_id) AS database_object_name,");
		sbQuery.append("(select name COLLATE database_default from sys.all_objects where object_id = p.major_id) AS object_or_column_name,");
		sbQuery.append("(select name COLLATE database_default from sys.schemas where schema_id = p.major_id) AS schema_name,");
		
		sbQuery.append("(select name COLLATE database_default from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key,");
		sbQuery.append("(select name COLLATE database_default from sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key,");
		sbQuery.append("(select name COLLATE database_default from sys.assemblies  where assembly_id = p.major_id) as assembly_name,");
		sbQuery.append("(select type_desc from sys.database_principals where principal_id = p.major_id) as database_securable,");
		sbQuery.append("(select type_desc from sys.all_objects where object_id = p.major_id) as object_securable,");

		sbQuery.append("p.permission_name, p.state_desc AS permission_state_desc, dp.sid FROM ");
		sbQuery.append("sys.database_permissions p INNER JOIN ");
		sbQuery.append("sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
		sbQuery.append("sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
		sbQuery.append("sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
		// The filter keeps DATABASE_ROLE grantees only and leaves out public, so users' own grants
		// and application roles are absent.
		sbQuery.append(" sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.type_desc='DATABASE_ROLE' AND dp.name <> 'public' ");
		sbQuery.append(" ORDER BY p.major_id");
				
		return sbQuery.toString();
	}

	/**
	 * Uses the tokens {0} and {1} in place of '?' markers. The caller must put the database name
	 * and id into the text before it runs. Fixed roles such as db_owner are included.
	 */
	public static String getAllRolesInDatabaseQuery() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT {0} AS database_name, @@servername AS server_name, {1} AS database_id, dp.name collate database_default as name, dp.principal_id, owner.name collate database_default AS owning_principal_name, dp.type_desc collate database_default as type_desc, dp.default_schema_name collate database_default as default_schema_name, dp.create_date, dp.modify_date, dp.owning_principal_id, dp.is_fixed_role FROM ");
		sbQuery.append(" sys.database_principals dp LEFT JOIN ");
		sbQuery.append(" sys.database_principals owner ON dp.owning_principal_id = owner.principal_id ");
		sbQuery.append(" WHERE dp.type_desc = 'DATABASE_ROLE' and dp.name !='public'");
		return sbQuery.toString();
	}
	/**
	 * Same shape as getAllRolesInDatabaseQuery, with the same {0}/{1} tokens. The only difference
	 * is the extra filter below.
	 */
	public static String getAllRolesInDatabaseQueryMaster() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT {0} AS database_name, @@servername AS server_name, {1} AS database_id, dp.name collate database_default as name, dp.principal_id, owner.name collate database_default AS owning_principal_name, dp.type_desc collate database_default as type_desc, dp.default_schema_name collate database_default as default_schema_name,dp.create_date, dp.modify_date, dp.owning_principal_id, dp.is_fixed_role FROM ");
		sbQuery.append(" sys.database_principals dp LEFT JOIN ");
		sbQuery.append(" sys.database_principals owner ON dp.owning_principal_id = owner.principal_id ");
		sbQuery.append(" WHERE dp.type_desc = 'DATABASE_ROLE' and dp.name !='public'");
		// Leaves out fixed roles. A role is returned only when it is user-defined and not public.
		sbQuery.append(" and dp.is_fixed_role <> 1");
		return sbQuery.toString();
	}

	public static String prepareDatabaseRoleQueryForUser() {
		StringBuilder sbQuery = new StringBuilder();
		// Binds three '?' values in order: the database name, then the full database name (both
		// only echoed back as columns), then the member's principal_id used in the WHERE clause.
		sbQuery.append(" SELECT ? AS database_name, ?  AS db_fullName, ");
		sbQuery.append(" rmRoles.role_principal_id,dp1Roles.name collate database_default as role_name, rmRoles.member_principal_id, dp2Roles.name collate database_default as member_principal_name FROM ( ");
		sbQuery.append(" sys.database_role_members rmRoles LEFT JOIN ");
		sbQuery.append(" sys.database_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id ) LEFT JOIN ");
		// Filtering on dp1Roles.type_desc drops rows whose role has no principal row, because the
		// comparison with NULL is not true. Roles held by application roles are also excluded.
		sbQuery.append(" sys.database_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id WHERE  member_principal_id = ? ");
		sbQuery.append(" AND dp1Roles.type_desc <> 'APPLICATION_ROLE' ORDER BY role_name ");
		return sbQuery.toString();
	}

	/**
	 * Binds two '?' values in order: the first is echoed back as dbUserName so rows can be tied to
	 * a user, and the second is the grantee principal_id in the WHERE clause.
	 */
	public static String preparedDatabasePermsQuery() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT ? AS dbUserName,");
		sbQuery.append("dp.name collate database_default AS principal_name, dp.principal_id, p.major_id, p.minor_id, dp.type_desc collate database_default AS principal_type_desc,  grantor.name collate database_default AS grantor,");
sbQuery.append("class_desc,");
// The unqualified object_id can only come from the joined ao row, because no other joined table
// has that column. Both function columns are therefore NULL when major_id names no object.
sbQuery.append("(SELECT DISTINCT OBJECT_SCHEMA_NAME(object_id)) as fun_object_schema,  ");
sbQuery.append("(SELECT DISTINCT OBJECT_NAME(object_id)) as fun_object_name ,");
sbQuery.append("( select name COLLATE database_default from sys.server_principals where principal_id = p.major_id ) AS ser_object_name,");
sbQuery.append("( select name COLLATE database_default from sys.database_principals where principal_id = p.major_id) AS database_object_name,");
sbQuery.append("( select name COLLATE database_default from sys.all_objects where object_id = p.major_id  ) AS object_or_column_name,");
sbQuery.append("( select name COLLATE database_default from sys.schemas where schema_id = p.major_id) AS schema_name,");

sbQuery.append("( select name COLLATE database_default from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name COLLATE database_default from sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key ,");

sbQuery.append("( select name COLLATE database_default from sys.assemblies  where assembly_id = p.major_id) as assembly_name ,");
sbQuery.append("(select type_desc from sys.database_principals where principal_id = p.major_id) as database_securable,");
sbQuery.append("(select type_desc from sys.all_objects where object_id = p.major_id) as object_securable,");

// Unlike createQueryForDBLevelPermissions, this query also returns ao.type_desc as object_desc,
// which tells what kind of object, such as a table or a procedure, the permission is on.
sbQuery.append("p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc,   dp.sid FROM ");
sbQuery.append("sys.database_permissions p INNER JOIN ");
sbQuery.append("sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
sbQuery.append("sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
sbQuery.append("sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
sbQuery.append("sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.principal_id = ? ORDER BY p.major_id");
		return sbQuery.toString();
	}

	/**
	 * Binds three '?' values in order: database_id and database_name, which are only echoed back,
	 * then the sid to look up. Excluding both role types means only users or other non-role
	 * principals mapped to that sid are returned.
	 */
	public static String getDatabasePrincipalDetails() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT dp.sid, dp.create_date, ? AS database_id, ? AS database_name, ");
		sbQuery.append("dp.default_schema_name collate database_default as default_schema_name, ");
		sbQuery.append("dp.default_language_name collate database_default as default_language_name, ");
		sbQuery.append("dp.authentication_type_desc collate database_default as authentication_type_desc, ");
		sbQuery.append("dp.is_fixed_role, dp.modify_date, dp.name collate database_default AS name, dp.principal_id, ");
		sbQuery.append("@@servername AS server_name, dp.type_desc ");
		sbQuery.append("FROM sys.database_principals dp LEFT JOIN sys.database_principals owner ");
		sbQuery.append("ON dp.owning_principal_id = owner.principal_id ");
		sbQuery.append("WHERE dp.type_desc <> 'DATABASE_ROLE' AND dp.type_desc <> 'APPLICATION_ROLE' AND dp.sid = ? ");

		String sqlQuery= sbQuery.toString();
		return sqlQuery;
	}

	/**
	 * Both names go through Util.quoteNameSQLObject. For example, the user "app" and the login
	 * "appLogin" become CREATE USER, the quoted app, FOR LOGIN, the quoted appLogin.
	 */
	public static String getCreateDBUserQuery(String dbuser, String serverLogin) {
		StringBuilder sbQuery = new StringBuilder();
		
		sbQuery.append("CREATE USER ");
		sbQuery.append(Util.quoteNameSQLObject(dbuser));
		sbQuery.append(" FOR LOGIN ");
		sbQuery.append(Util.quoteNameSQLObject(serverLogin));
		
		return sbQuery.toString();
	}

	/**
	 * returns the SQL String for getting name of the server
	 * 
	 * @return The SQL String for getting name of the server
	 */
	public static String getQueryForServerName() {
		StringBuilder sbQuery = new StringBuilder();

		// Returns one row holding the server's name in a column called server, with no parameters.
		sbQuery.append("select @@SERVERNAME as server");
		return sbQuery.toString();
	}

	/**
	 * returns the SQL String for getting the server role members of a given server role
	 * 
	 * @return The SQL String for getting the server role members of a given server role
	 */
	public static String getQueryForServerRoleMembers() {
		StringBuilder sbQuery = new StringBuilder();

		// Binds one '?' to the role's principal_id. Both sides must be SERVER_ROLE, so this
		// returns only roles nested inside the given role, never the logins that belong to it.
		sbQuery.append(
				"SELECT  roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName, server_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.server_role_members AS server_role_members " + "INNER JOIN "
						+ "sys.server_principals AS roles "
						+ "ON server_role_members.role_principal_id = roles.principal_id " + "INNER JOIN "
						+ "sys.server_principals AS members  "
						+ "ON server_role_members.member_principal_id = members.principal_id where roles.type_desc = 'SERVER_ROLE' and members.type_desc = 'SERVER_ROLE' and roles.principal_id = ? ");

		return sbQuery.toString();
	}

	/**
	 * returns the SQL String for getting the database role members of a given database role
	 * 
	 * @return The SQL String for getting the database role members of a given database role
	 */
	public static String getQueryForDatabaseRoleMembers() {
		StringBuilder sbQuery = new StringBuilder();

		// The database-level counterpart of getQueryForServerRoleMembers. Its one '?' is the role
		// principal_id, and only nested DATABASE_ROLE members are returned; the bracketed
		// [database_role_members] names the same view as the plain name.
		sbQuery.append(
				"SELECT roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName,database_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.[database_role_members] AS database_role_members " + "INNER JOIN "
						+ "sys.database_principals AS roles "
						+ "ON database_role_members.role_principal_id = roles.principal_id " + "INNER JOIN "
						+ "sys.database_principals AS members "
						+ "ON database_role_members.member_principal_id = members.principal_id where roles.type_desc = 'DATABASE_ROLE' and members.type_desc = 'DATABASE_ROLE' and roles.principal_id = ?");

		return sbQuery.toString();
	}
    /**
     * Binds one '?' to a member principal_id and lists the roles that principal belongs to. Unlike
     * prepareDatabaseRoleQueryForUser it echoes no database name, and it also returns the role's
     * type_desc.
     */
    public static String getSqlForDatabaseRoleMembership(){
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("SELECT rmRoles.role_principal_id,dp1Roles.name AS role_name, rmRoles.member_principal_id, dp1Roles.type_desc, dp2Roles.name AS member_principal_name FROM (");
        sbSql.append(" sys.database_role_members rmRoles LEFT JOIN ");
        sbSql.append(" sys.database_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN ");
        sbSql.append(" sys.database_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id WHERE  member_principal_id = ? AND dp1Roles.type_desc <> 'APPLICATION_ROLE'");
        sbSql.append(" ORDER BY role_name");
        return sbSql.toString();   
    }
	 /**
	  * Binds one '?' to a member principal_id and lists the server roles it belongs to, ordered by
	  * role name.
	  */
	 public static String getSqlForServerRoleMembership() {
	        StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT srm.role_principal_id, sp.name AS role_name, srm.member_principal_id, sp.type_desc, ");
			sbSql.append("sl.name AS member_principal_name FROM ");
			sbSql.append("(sys.server_role_members srm LEFT JOIN sys.server_principals sp ON srm.role_principal_id = sp.principal_id) ");
			// Member names come from sys.sql_logins, so member_principal_name is NULL when the
			// member is not a SQL login, such as a nested role. The LEFT JOIN still keeps that
			// row.
			sbSql.append("LEFT JOIN sys.sql_logins sl ON srm.member_principal_id = sl.principal_id ");
			sbSql.append("WHERE member_principal_id = ? ");
			sbSql.append("ORDER BY role_name");
	        return sbSql.toString();   
	    }

	/**
	 * Each list entry is written into the IN clause as it is, so every entry must already be
	 * numeric principal_id text. For example, ["5","7"] yields "in (5,7) ". An empty list yields
	 * "in () ", which T-SQL does not accept, so the list must hold at least one id.
	 */
	public static String getSqlForServerRoleMembershipOptimized(List<String> paramList) {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append(
				"SELECT srm.role_principal_id as RolePrincipalID, sp.name AS RolePrincipalName, srm.member_principal_id as MemberPrincipalID, sp.type_desc, ");
		sbSql.append("sl.name AS MemberPrincipalName FROM ");
		sbSql.append(
				"(sys.server_role_members srm LEFT JOIN sys.server_principals sp ON srm.role_principal_id = sp.principal_id) ");
		sbSql.append("LEFT JOIN sys.sql_logins sl ON srm.member_principal_id = sl.principal_id ");
		sbSql.append("WHERE member_principal_id in (");
		// A comma is written only between entries, never after the last one.
		for (int i = 0; i < paramList.size(); i++) {
			sbSql.append(paramList.get(i));
			if (i < paramList.size() - 1)
				sbSql.append(",");
		}
		sbSql.append(") ");
		sbSql.append(" ORDER BY RolePrincipalName");
		return sbSql.toString();
	}
	
	public static String getDeleteGroupQuery(String roleName) {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("DROP ROLE ");	
		sbSql.append(Util.quoteNameSQLObject(roleName));
		return sbSql.toString();
	}
	
	/**
	 * The operation text is placed as it is between the two quoted names, so it must be the clause
	 * keywords themselves. For example, role r, "ADD MEMBER" and member m give ALTER ROLE, quoted
	 * r, ADD MEMBER, quoted m.
	 */
	public static String getAlterDatabaseRoleQuery(String roleName,String operation,String member) {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("ALTER ROLE");
		sbSql.append(" "+Util.quoteNameSQLObject(roleName));
		sbSql.append(" "+operation);
		sbSql.append(" "+Util.quoteNameSQLObject(member));
		return sbSql.toString();
	}
	
	/**
	 * Same layout as getAlterDatabaseRoleQuery, but with ALTER SERVER ROLE, so roleName must name
	 * a server role and member a server principal.
	 */
	public static String getAlterServerRoleQuery(String roleName,String operation,String member) {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("ALTER SERVER ROLE");
		sbSql.append(" "+Util.quoteNameSQLObject(roleName));
		sbSql.append(" "+operation);
		sbSql.append(" "+Util.quoteNameSQLObject(member));
		return sbSql.toString();
	}
	
	/**
	 * Binds one '?' to a sid and returns every principal in the current database that shares it,
	 * which is how a login's user is found in a database.
	 */
	public static String queryToFetchDatabasePrincipals() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT SID, NAME FROM SYS.DATABASE_PRINCIPALS WHERE SID = ? ");
		return sbQuery.toString();	
	}
	
	public static String getQueryForPrincipalSID(String loginName) {
		StringBuilder sbQuery = new StringBuilder();
		// The name is placed inside a quoted literal after its quotes are doubled, so O'Neil
		// becomes 'O''Neil'. A null name yields the literal 'null', because Java string
		// concatenation writes null as the text null.
		sbQuery.append("SELECT SID FROM SYS.SQL_LOGINS SL WHERE SL.NAME = '"+escapeSqlLiteral(loginName)+"'");
		return sbQuery.toString();	
	}
	
	/**
	 * The returned statement ends with an open quote; the caller appends the
	 * password and the closing quote.
	 */
	public static String getCreateLoginQuery(String loginName) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("CREATE LOGIN ");
		// A null or empty name is skipped, which leaves two spaces between CREATE LOGIN and WITH.
		if (Util.isNotNullOrEmpty(loginName)) {
			sbQuery.append(Util.quoteNameSQLObject(loginName));
		}
		sbQuery.append(" WITH PASSWORD ='");
		return sbQuery.toString();	
	}
	
	/**
	 * Wraps the server-role select in the derived table finalTable so the outer WHERE can filter
	 * on the aliased column name, bound to one '?'. The NULL columns and the default_database_name
	 * renamed to default_schema_name make the columns line up with getSingleDatabaseRoleQuery.
	 */
	public static String getSingleServerRoleQuery() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT * FROM");
		sbQuery.append("(SELECT @@servername AS database_name, @@servername AS server_name, '1' AS database_id, sp.name collate database_default as name, sp.principal_id,");
		sbQuery.append("null AS owning_PID, null AS owning_principal_name, sp.type collate database_default as type, sp.type_desc collate database_default as type_desc,");
		sbQuery.append("sp.default_database_name collate database_default as default_schema_name, sp.create_date, sp.modify_date, null AS owning_principal_id, sp.sid,");
		sbQuery.append("null AS is_fixed_role FROM sys.server_principals sp WHERE sp.type_desc = 'SERVER_ROLE') ");
		sbQuery.append("finalTable WHERE name = ? ");
		return sbQuery.toString();	
	}
	
	/**
	 * Binds three '?' values in order: database name, database id, then the principal name. The
	 * WHERE clause filters only by name, so a user with that name is returned as well as a role.
	 */
	public static String getSingleDatabaseRoleQuery() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT ? AS database_name, @@servername AS server_name, ? AS database_id, dp.name collate database_default as name,");
		sbQuery.append("dp.principal_id, dp.owning_principal_id as owning_PID, owner.name collate database_default AS owning_principal_name,");
		sbQuery.append("dp.type collate database_default as type, dp.type_desc collate database_default as type_desc,");
		sbQuery.append("dp.default_schema_name collate database_default as default_schema_name,dp.create_date, dp.modify_date, dp.owning_principal_id,");
		sbQuery.append("dp.sid,dp.is_fixed_role FROM ");
		sbQuery.append("sys.database_principals dp LEFT JOIN ");
		sbQuery.append("sys.database_principals owner ON dp.owning_principal_id = owner.principal_id ");
		sbQuery.append("WHERE dp.name = ?");
		return sbQuery.toString();	
	}
	
	/**
	 * Quotes the login name through Util.quoteNameSQLObject; the statement drops a server-level
	 * login.
	 */
	public static String getDropLoginSql(String serverLoginName) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("DROP LOGIN ");
		sbQuery.append(Util.quoteNameSQLObject(serverLoginName));
		return sbQuery.toString();	
	}
	
	/**
	 * Drops a database user in whatever database the connection is using, since the statement
	 * names no database.
	 */
	public static String getDropUserSql(String dbUserName) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("DROP USER ");
		sbQuery.append(Util.quoteNameSQLObject(dbUserName));
		return sbQuery.toString();	
	}
	
	/**
	 * Returns ALTER LOGIN, the quoted name, then ENABLE; getAccountDisablingSQL builds the
	 * matching DISABLE form.
	 */
	public static String getAccountEnablementSQL(String loginName) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("ALTER LOGIN ");
		sbQuery.append(Util.quoteNameSQLObject(loginName));
		sbQuery.append(" ENABLE");
		return sbQuery.toString();	
	}
	
	/**
	 * The classDesc argument is never read, because it is overwritten from targetName before use.
	 * The right text is placed as it is after REVOKE. For example, the target "SCHEMA.[sales]
	 * (SCHEMA)" gives classDesc SCHEMA, and the right SELECT gives REVOKE SELECT on SCHEMA::, the
	 * quoted schemaName, FROM, the quoted roleName, CASCADE.
	 */
	public static String getRevokePermissionsQuery(String classDesc, String schemaName,
            String objectOrColumnName, String databaseObjectName, String right, String roleName,String targetName) {
		
		
		StringBuilder sbQuery = new StringBuilder();
		// the class description is taken from the parenthesized part of the target name
		classDesc = targetName.substring(targetName.indexOf("(") + 1, targetName.indexOf(")"));
		if(Util.isNotNullOrEmpty(classDesc)) {
			switch (classDesc) {
			// The server-principal, assembly, key and server classes add nothing, so for them the
			// method returns an empty string.
			case "SERVER_PRINCIPAL":
				break;
			case "ASSEMBLY":
				break;
			case "SYMMETRIC_KEYS":
				break;

			case "ASYMMETRIC_KEY":
				break;
			case "SERVER":
				break;
			case "DATABASE":
				// A database-wide permission needs no ON clause, so only the right and the quoted
				// grantee are written.
				sbQuery.append("REVOKE "+right+" FROM "+Util.quoteNameSQLObject(roleName)+" CASCADE ");
				break;
			case "SCHEMA":
				sbQuery.append("REVOKE "+right+" on SCHEMA:: "+Util.quoteNameSQLObject(schemaName)+" FROM "+Util.quoteNameSQLObject(roleName)+" CASCADE ");
				break;
			case "OBJECT_OR_COLUMN":
				sbQuery.append("REVOKE "+right+" on OBJECT:: "+Util.quoteNameSQLObject(objectOrColumnName)+" FROM "+Util.quoteNameSQLObject(roleName)+" CASCADE ");
				break;
			case "DATABASE_PRINCIPAL":
				// the principal's type leads the target name, e.g. "DATABASE_ROLE.[auditors] (DATABASE_PRINCIPAL)"
				sbQuery.append("REVOKE "+right+" on "+(targetName.startsWith("DATABASE_ROLE") ? "ROLE" : targetName.startsWith("APPLICATION_ROLE") ? "APPLICATION ROLE" : "USER")+":: "+Util.quoteNameSQLObject(databaseObjectName)+" FROM "+Util.quoteNameSQLObject(roleName)+" CASCADE ");
				break;
			// An unlisted class is revoked as if the permission were database-wide, with no ON
			// clause.
			default:
				sbQuery.append("REVOKE "+right+" FROM "+Util.quoteNameSQLObject(roleName)+" CASCADE ");
				break;
			}
		}else {
			// Reached when the parentheses hold nothing, as in "x ()". The statement has the same
			// shape as the DATABASE case.
			sbQuery.append("REVOKE "+right+" from "+Util.quoteNameSQLObject(roleName)+" CASCADE ");
		}
		return sbQuery.toString();	
	}
	
	public static String getAccountDisablingSQL(String user) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("ALTER LOGIN ");
		sbQuery.append(Util.quoteNameSQLObject(user));
		sbQuery.append(" DISABLE");
		return sbQuery.toString();	
	}
	
	
	public static String getChangePasswordSQL(String userName,String password) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("ALTER LOGIN ");
		sbQuery.append(Util.quoteNameSQLObject(userName));
		sbQuery.append(" WITH PASSWORD ='");
		// Util.quoteSQLPassword prepares the password for the literal, and the quotes added around
		// it close the statement, unlike getCreateLoginQuery.
		sbQuery.append(Util.quoteSQLPassword(password));
		sbQuery.append("'");
		return sbQuery.toString();	
	}
	
	/**
	 * All three values are placed in quoted literals after their quotes are doubled. The database
	 * name and id are echoed back as constant columns, so database_id comes back as text; for
	 * example, "hr" becomes 'hr' AS database_name.
	 */
	public static String getSingleLoginAccountDataSQL(String loginName,String databaseName,String databaseId) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT '"+escapeSqlLiteral(databaseName)+"' AS database_name, @@servername AS server_name,");
		sbQuery.append("'"+escapeSqlLiteral(databaseId)+"' AS database_id, 'server' AS principal_type, name collate database_default AS name, principal_id,");
		sbQuery.append("sid, type_desc collate database_default AS type_desc, create_date, modify_date, ");
		sbQuery.append("default_database_name collate database_default AS default_database_name,");
		sbQuery.append("default_language_name collate database_default AS default_language_name,");
		sbQuery.append("is_disabled FROM sys.sql_logins WHERE name = ");
		sbQuery.append("'"+escapeSqlLiteral(loginName)+"'");
		return sbQuery.toString();
	}
	
	/**
	 * The first two '?' markers are database_id and database_name, and then paramCount markers
	 * follow for the sids. For example, paramCount 3 gives "in ( ?,?,?) ", so the caller binds
	 * five values in total; paramCount 0 gives an empty IN list.
	 */
	public static String prepareDatabasePrincipalDetailsQueryOptimized(int paramCount) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT dp.sid, dp.create_date, ? AS database_id, ? AS database_name, ");
		sbQuery.append("dp.default_schema_name collate database_default as default_schema_name, ");
		sbQuery.append("dp.default_language_name collate database_default as default_language_name, ");
		sbQuery.append("dp.authentication_type_desc collate database_default as authentication_type_desc, ");
		sbQuery.append("dp.is_fixed_role, dp.modify_date, dp.name collate database_default AS name, dp.principal_id, ");
		sbQuery.append("@@servername AS server_name, dp.type_desc ");
		sbQuery.append("FROM sys.database_principals dp LEFT JOIN sys.database_principals owner ");
		sbQuery.append("ON dp.owning_principal_id = owner.principal_id ");
		sbQuery.append("WHERE dp.type_desc <> 'DATABASE_ROLE' AND dp.type_desc <> 'APPLICATION_ROLE' AND dp.sid in ( ");

		// The loop counts from 1, so a comma follows every marker except the last one.
		for (int i = 1; i <= paramCount; i++) {
			sbQuery.append("?");
			if (i < paramCount)
				sbQuery.append(",");
		}
		sbQuery.append(") ");
		return sbQuery.toString();
	}
	
	/**
	 * The database name is put in the text as a quoted literal with its quotes doubled, while the
	 * list entries are written as they are as member principal_ids. An empty list gives "in () ",
	 * as in getSqlForServerRoleMembershipOptimized.
	 */
	public static String prepareDatabaseRoleQueryForUserOptimized(String databaseName,List<String> paramList) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append(" SELECT '"+escapeSqlLiteral(databaseName)+"' AS database_name, ");
		sbQuery.append(" rmRoles.role_principal_id,dp1Roles.name collate database_default as role_name, rmRoles.member_principal_id, dp2Roles.name collate database_default as member_principal_name FROM ( ");
		sbQuery.append(" sys.database_role_members rmRoles LEFT JOIN ");
		sbQuery.append(" sys.database_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id ) LEFT JOIN ");
		sbQuery.append(" sys.database_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id WHERE  member_principal_id in (");
		for (int i = 0; i < paramList.size(); i++) {
			sbQuery.append(paramList.get(i));
			if (i < paramList.size() - 1)
				sbQuery.append(",");
		}
		sbQuery.append(") ");
		sbQuery.append(" AND dp1Roles.type_desc <> 'APPLICATION_ROLE' ORDER BY role_name ");
		return sbQuery.toString();
	}
	
	/**
	 * The batch form of preparedDatabasePermsQuery. It drops the echoed dbUserName column and its
	 * '?', and it puts the raw list entries into an IN clause, so rows of several grantees come
	 * back ordered only by major_id.
	 */
	public static String preparedDatabasePermsQueryOptimized(List<String> paramList) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT dp.name collate database_default AS principal_name, dp.principal_id, p.major_id, p.minor_id, dp.type_desc collate database_default AS principal_type_desc,  grantor.name collate database_default AS grantor,");
	sbQuery.append("class_desc,");
	sbQuery.append("(SELECT DISTINCT OBJECT_SCHEMA_NAME(object_id)) as fun_object_schema,  ");
	sbQuery.append("(SELECT DISTINCT OBJECT_NAME(object_id)) as fun_object_name ,");
	sbQuery.append("( select name COLLATE database_default from sys.server_principals where principal_id = p.major_id ) AS ser_object_name,");
	sbQuery.append("( select name COLLATE database_default from sys.database_principals where principal_id = p.major_id) AS database_object_name,");
	sbQuery.append("( select name COLLATE database_default from sys.all_objects where object_id = p.major_id  ) AS object_or_column_name,");
	sbQuery.append("( select name COLLATE database_default from sys.schemas where schema_id = p.major_id) AS schema_name,");

	sbQuery.append("( select name COLLATE database_default from sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name COLLATE database_default from sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key ,");

	sbQuery.append("( select name COLLATE database_default from sys.assemblies  where assembly_id = p.major_id) as assembly_name ,");
	sbQuery.append("(select type_desc from sys.database_principals where principal_id = p.major_id) as database_securable,");
	sbQuery.append("(select type_desc from sys.all_objects where object_id = p.major_id) as object_securable,");

	sbQuery.append("p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc,   dp.sid FROM ");
	sbQuery.append("sys.database_permissions p INNER JOIN ");
	sbQuery.append("sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
	sbQuery.append("sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
	sbQuery.append("sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
	sbQuery.append("sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.principal_id in (");
	for (int i = 0; i < paramList.size(); i++) {
		sbQuery.append(paramList.get(i));
		if (i < paramList.size() - 1)
			sbQuery.append(",");
	}
	sbQuery.append(") ");
	sbQuery.append(" ORDER BY p.major_id");
		return sbQuery.toString();
	}
	
	
	/**
	 * returns the SQL String for getting all server role members
	 * 
	 * @return The SQL String for getting all server role members
	 */
	public static String getQueryForServerRoleMembersOptimized() {
		// The same join as getQueryForServerRoleMembers without the '?' filter. It returns every
		// server-role-in-server-role pair at once.
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append(
				"SELECT  roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName, server_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.server_role_members AS server_role_members " + "INNER JOIN "
						+ "sys.server_principals AS roles "
						+ "ON server_role_members.role_principal_id = roles.principal_id " + "INNER JOIN "
						+ "sys.server_principals AS members  "
						+ "ON server_role_members.member_principal_id = members.principal_id where roles.type_desc = 'SERVER_ROLE' and members.type_desc = 'SERVER_ROLE' ");

		return sbQuery.toString();
	}
	
	/**
	 * returns the SQL String for getting all database role members
	 * 
	 * @return The SQL String for getting all database role members
	 */
	public static String getQueryForDatabaseRoleMembersOptimized() {
		// The same join as getQueryForDatabaseRoleMembers without the '?' filter. It returns every
		// nested database-role pair in the current database.
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append(
				"SELECT roles.principal_id AS RolePrincipalID, roles.name AS RolePrincipalName,database_role_members.member_principal_id AS MemberPrincipalID, members.name AS MemberPrincipalName "
						+ "FROM sys.[database_role_members] AS database_role_members " + "INNER JOIN "
						+ "sys.database_principals AS roles "
						+ "ON database_role_members.role_principal_id = roles.principal_id " + "INNER JOIN "
						+ "sys.database_principals AS members "
						+ "ON database_role_members.member_principal_id = members.principal_id where roles.type_desc = 'DATABASE_ROLE' and members.type_desc = 'DATABASE_ROLE' ");

		return sbQuery.toString();
	}
	
	public static String getRevokePermissionQuery(String target,String rights,String member) throws ConnectorException {
		StringBuilder sbQuery = new StringBuilder();
		// The type prefixes DATABASE_ROLE and SQL_USER become the ROLE and USER keywords, and
		// every occurrence is replaced.
		if(Util.isNotNullOrEmpty(target)&& target.contains("DATABASE_ROLE")) {
			target= target.replace("DATABASE_ROLE", "ROLE");
		}
		if(Util.isNotNullOrEmpty(target)&& target.contains("SQL_USER")) {
			target= target.replace("SQL_USER", "USER");
		}	
		// Keeps only the text after the last ':', or the whole target when there is no colon. A
		// null target throws NullPointerException here, because the checks above only guard the
		// replacements.
		target= target.substring(target.lastIndexOf(":") + 1 );
		// rights must have at least one space; otherwise the else branch rejects the request. For
		// example, "GRANT SELECT" becomes " SELECT", keeping its leading space. When the kept tail
		// itself contains GRANT, every GRANT in it is removed and the rest is trimmed.
		if(rights.contains(" ")) {
			rights = rights.substring(rights.indexOf(" "));
			if(Util.isNotNullOrEmpty(rights) && rights.contains("GRANT")) {
				rights = rights.replace("GRANT", "").trim();
			}
			// Everything from the first '(' on is cut off, so "OBJECT.dbo.orders (USER_TABLE)"
			// becomes "OBJECT.dbo.orders ".
			if(target.contains("(")){
				target=target.substring(0,target.indexOf("("));
			}
			// drop the digits that follow the '#' marker in the target name
			if(target.contains("#")){
				// Only digits after the first '#' are removed; the text before it and any
				// non-digits after it are kept. For example, "OBJECT.dbo.t#12x" becomes
				// "OBJECT.dbo.tx".
				int ind =target.indexOf("#");
				StringBuilder modifiedTarget = new StringBuilder();
				modifiedTarget.append(target.substring(0,target.indexOf("#")));
				for(ind = ind+1; ind<target.length(); ind++) {
					if(!Character.isDigit(target.charAt(ind))){
						modifiedTarget.append(target.charAt(ind));
					}				
				}
				target = modifiedTarget.toString();
				
			}		
			// Checking rights before either branch means a bad rights value is rejected even when
			// no ON clause is built.
			requireMatch(SAFE_RIGHTS, rights);
			if(target.contains(".")) {
				// A target that begins with '[' is checked as a whole against SAFE_NAME and then
				// written after ON as it is, so no class prefix is added.
				if(target.indexOf("[")==0) {
					requireMatch(SAFE_NAME, target.trim());
					sbQuery.append("REVOKE "+rights+" ON "+target+" FROM "+Util.quoteNameSQLObject(member)+" CASCADE");			
				}else {
					// Splits on literal dots: the first piece is the securable class and the
					// remaining pieces are joined back as a dotted name. A target with no text
					// after its only dot, such as "OBJECT.", leaves a one-element array, and
					// targetArr[1] then throws ArrayIndexOutOfBoundsException.
					final String []targetArr = target.split(Pattern.quote("."));
					if(null != targetArr) {
						int length=targetArr.length;
						String targetName = targetArr[1];
						for(int schemaLength = 2; schemaLength < length; schemaLength++) {
							targetName=targetName+"."+targetArr[schemaLength];
						}
						requireMatch(SAFE_CLASS, targetArr[0]);
						requireMatch(SAFE_NAME, targetName.trim());
						// For example, "OBJECT.dbo.orders " becomes "OBJECT::dbo.orders ", giving
						// REVOKE  SELECT ON OBJECT::dbo.orders  FROM, the quoted member, CASCADE.
						// Only the trimmed name was checked, so the trailing space stays.
						target = targetArr[0]+"::"+targetName;
						sbQuery.append("REVOKE "+rights+" ON "+target+" FROM "+Util.quoteNameSQLObject(member)+" CASCADE");
					}				
				}
				
			}else {
				// A target with no dot is treated as database-wide, so its text is dropped and
				// only the right and the member are written.
				sbQuery.append("REVOKE "+rights+" FROM "+Util.quoteNameSQLObject(member)+" CASCADE");						
			}		
		}else {
			// This is the same exception and message key that requireMatch throws, so a caller
			// cannot tell from the exception which check failed.
			throw new InvalidRequestException(new Message("msazuresqldatabase_invalid_rights_permission_error").getLocalizedMessage());			
		}	
		return sbQuery.toString();	
	}
	
	/**
	 * Quotes the role name with Util.quoteNameSQLObject; the new role gets no owner clause, so the
	 * server applies its default owner.
	 */
	public static String getCreateRoleQuery(String roleName) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("CREATE ROLE ");
		sbQuery.append(Util.quoteNameSQLObject(roleName));		
		return sbQuery.toString();	
	}
	
	/**
	 * Binds two '?' values in order: the grantee's principal name, then the permission name.
	 * SELECT * returns every column of both joined tables, followed by the names looked up from
	 * major_id, which can only come from sys.database_permissions.
	 */
	public static String getGroupPermissionQuery() {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("select *, ");
		sbQuery.append("(SELECT DISTINCT OBJECT_SCHEMA_NAME(major_id)) as fun_object_schema,  ");
		sbQuery.append("(SELECT DISTINCT OBJECT_NAME(major_id)) as fun_object_name ,");
		sbQuery.append("(select name COLLATE database_default from sys.server_principals where principal_id = major_id) AS ser_object_name,");
		sbQuery.append("(select name COLLATE database_default from sys.database_principals where principal_id = major_id) AS database_object_name, ");
		sbQuery.append("(select name COLLATE database_default from sys.all_objects where object_id = major_id) AS object_or_column_name, ");
		sbQuery.append("(select name COLLATE database_default from sys.schemas where schema_id = major_id) AS schema_name, ");
		sbQuery.append("(select name COLLATE database_default from sys.symmetric_keys where symmetric_key_id = major_id) as symmetric_key, ");
		sbQuery.append("(select name COLLATE database_default from sys.asymmetric_keys  where asymmetric_key_id = major_id) as asymmetric_key, ");
		sbQuery.append("(select name COLLATE database_default from sys.assemblies  where assembly_id = major_id) as assembly_name, ");
		sbQuery.append("(select type_desc from sys.database_principals where principal_id = major_id) as database_securable, ");
		sbQuery.append("(select type_desc from sys.all_objects where object_id = major_id) as object_securable ");
		sbQuery.append("from sys.database_permissions pe ");
		sbQuery.append("join sys.database_principals pr on pe.grantee_principal_id = pr.principal_id ");
		sbQuery.append("where pr.name = ? and pe.permission_name = ? ");
		return sbQuery.toString();	
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// Only single quotes are changed: O'Neil becomes O''Neil, and null is returned as null,
		// which string concatenation then writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Allows letters, underscore, space and comma only, so a list like "SELECT, INSERT" passes,
	 * while quotes, semicolons and brackets fail.
	 */
	private static final Pattern SAFE_RIGHTS = Pattern.compile("[A-Za-z_ ,]+");
	/**
	 * Holds the class word before "::", so dots, colons and brackets are rejected.
	 */
	private static final Pattern SAFE_CLASS = Pattern.compile("[A-Za-z_ ]+");
	/**
	 * Matches one or more dot-separated parts. Each part is either a bracketed name, where ']'
	 * appears only doubled, or a run of letters, digits, _, @, # or $. So "[my table].dbo" passes,
	 * while "dbo.orders;x" and names with bare spaces fail.
	 */
	private static final Pattern SAFE_NAME = Pattern.compile(
			"(\\[([^\\]]|\\]\\])*\\]|[\\p{L}\\p{N}_@#$]+)(\\.(\\[([^\\]]|\\]\\])*\\]|[\\p{L}\\p{N}_@#$]+))*");

	/**
	 * Uses matches(), so the whole string must fit the pattern, not just a part of it. A null
	 * value is rejected before the matcher is built.
	 */
	private static void requireMatch(Pattern pattern, String value) throws ConnectorException {
		if (value == null || !pattern.matcher(value).matches()) {
			throw new InvalidRequestException(new Message("msazuresqldatabase_invalid_rights_permission_error").getLocalizedMessage());
		}
	}
}
