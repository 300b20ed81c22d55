/*
 * Holds the string keys, SQL text and defaults shared by the SQL Server connector in one class
 * that cannot be instantiated. Several constants are T-SQL statements against the sys catalog
 * views or system stored procedures, and some carry one ? placeholder that must be bound as a JDBC
 * parameter before they run. Other constants name result-set columns those statements produce, so
 * a query and its column key must change together. The rest are attribute names, configuration
 * keys, delimiters and default values.
 */
package branobex.connector.mssql;

public final class MSSQLConstants {

	/**
	 * A private constructor blocks instantiation, since every member is static.
	 */
	private MSSQLConstants() { // NOSONAR

	}

	/**
	 * Matches the role_name alias in SERVER_ROLE_QUERY, so code reading that result set uses this
	 * as its column key.
	 */
	public static final String ROLE_NAME = "role_name";
	/**
	 * Matches the 'object_name' alias in SERVER_PERMISSION_QUERY, which also orders that query's
	 * rows.
	 */
	public static final String OBJECT_NAME = "object_name";
	
	public static final String GRANTOR = "GRANTOR: ";
	public static final String MSSQL_QUERY_LIMIT = "mssqlUnionQueryLimit";
	/**
	 * Goes between SELECT statements to stack their rows; UNION ALL keeps duplicate rows, unlike
	 * plain UNION, and the newlines keep the joined SQL on separate lines.
	 */
	public static final String UNION_ALL = "\nUNION ALL\n";
	public static final String DB_USER_FULLNAME = "dbUserFullName";
	public static final String PERMISSION = "Permission";
	public static final String CONNECTOR_VERSION = "useEnhancedConnector";
	public static final String CONNECTOR_TYPE = "Microsoft SQL Server";
	public static final String PERMISSION_DELIMITER = ":";
	public static final String NATIVE_IDENTITY = "native_identity";

	/**
	 * These values equal the column aliases user_name and server_name; SUFFIX has the same value
	 * as SERVER_NAME, so both keys read the same column.
	 */
	public static final String PREFIX = "user_name";
	public static final String SUFFIX = "server_name";
	public static final String DATABASE_NAME = "database_name";
	public static final String DATABASE_ID = "database_id";
	public static final String SERVER_LOGIN = "server_login";
	public static final String NAME = "name";
	public static final String USER_NAME = "UserName";
	public static final String DB_NAME = "DBName";
	/**
	 * Key for the principal_id column selected by the login queries; SERVER_ROLE_QUERY and
	 * SERVER_PERMISSION_QUERY compare their ? against this kind of id.
	 */
	public static final String PRINICPAL_ID = "principal_id";
	public static final String TYPE_FIELD = "type";
	public static final String TYPE_DESC = "type_desc";
	public static final String DEFAULT_SCHEMA_NAME = "default_schema_name";
	public static final String CREATE_DATE = "create_date";
	public static final String MODIFY_DATE = "modify_date";
	public static final String OWNING_PRINCIPAL_ID = "owning_principal_id";
	public static final String SID = "sid";
	public static final String IS_FIXED_ROLE = "is_fixed_role";
	public static final String SERVER_NAME = "server_name";
	public static final String IS_SERVER = "IS_SERVER";
	public static final String IS_DATABASE = "IS_DATABASE";

	public static final String UNKNOWN_USER = "UNKNOWN_USER";
	public static final String CHUNK_SIZE_TO_FETCH = "chunkToFetch";
	public static final String DB_USER_NAME = "DBUser";

	/**
	 * Lists server roles other than public and aliases them to the same column names as
	 * ACCOUNT_LOGIN_QUERY, returning null where a column has no server-role meaning. The collate
	 * database_default clauses give text columns the current database's collation, so they can be
	 * compared or combined with other results without a collation conflict.
	 */
	public static final String GROUP_LOGIN_QUERY = "SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id, dp.name collate database_default as name, "
			+ "dp.principal_id, null AS owning_PID, null AS owning_principal_name, dp.type collate database_default as type, "
			+ "dp.type_desc collate database_default as type_desc, dp.default_database_name collate database_default as default_schema_name, "
			+ "dp.create_date, dp.modify_date, null AS owning_principal_id, dp.sid, null AS is_fixed_role "
			+ "FROM sys.server_principals dp WHERE dp.type_desc = 'SERVER_ROLE' and dp.name !='public' " + "order by name";

	/**
	 * Takes one parameter, a member's principal_id, and returns each server role holding that
	 * member, sorted by role_name; the LEFT JOINs keep a membership row even when a principal
	 * lookup fails, leaving that name null.
	 */
	public static final String SERVER_ROLE_QUERY = "SELECT rmRoles.role_principal_id, "
			+ "dp1Roles.name AS role_name, rmRoles.member_principal_id, "
			+ "dp1Roles.type_desc, dp2Roles.name AS member_principal_name "
			+ "FROM (sys.server_role_members rmRoles LEFT JOIN sys.server_principals dp1Roles ON "
			+ "rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN sys.server_principals dp2Roles "
			+ "ON rmRoles.member_principal_id = dp2Roles.principal_id  WHERE member_principal_id = ? ORDER BY role_name ";

	/**
	 * Reads every server principal except server roles from master.sys.server_principals, so the
	 * result does not depend on the current database. The name is returned twice, as name and
	 * server_login, and type and type_desc also appear as Login_type and Login_type_desc, while
	 * the type column itself is null.
	 */
	public static final String ACCOUNT_LOGIN_QUERY = "SELECT @@servername AS database_name, @@servername AS server_name, '0' AS database_id,'server' AS principal_type, name collate database_default AS name, "
			+ "principal_id, principal_id AS Login_ID,null as owning_principal_id, null as owning_principal_name,"
			+ "sid, type_desc collate database_default AS type_desc, null as type, create_date, modify_date, null as is_fixed_role,null AS default_schema_name,"
			+ "default_database_name collate database_default AS default_database_name,  default_language_name collate database_default AS default_language_name, "
			+ "name collate database_default AS server_login ,is_disabled As is_disabled , type As Login_type,type_desc  As Login_type_desc "
			+ " FROM master.sys.server_principals  WHERE type_desc <> 'SERVER_ROLE' order by name";

	/**
	 * Each of the two *_PERMISSION_QUERY procedures takes one parameter, a fixed role name;
	 * sp_helpsrvrole and sp_helpdbfixedrole list the roles that can be passed.
	 */
	public static final String FIXED_SERVERROLE_PERMISSION_QUERY = "exec sp_srvrolepermission ?";
	public static final String FIXED_SERVERROLE_QUERY = "exec sp_helpsrvrole";
	public static final String FIXED_DBROLE_PERMISSION_QUERY = "exec sp_dbfixedrolepermission ?";
	/**
	 * Plain UNION drops duplicates, so a permission name found in both database and server
	 * permissions comes back once.
	 */
	public static final String RIGHTS_QUERY = "select distinct(permission_name) from sys.database_permissions union select  distinct(permission_name) from sys.server_permissions";
	public static final String FIXED_DBROLE_QUERY = "exec sp_helpdbfixedrole";

	/**
	 * Bind the principal name first and the permission name second. select * returns the columns
	 * of both joined views plus obj_schema_name and schema_name, both computed from major_id;
	 * which one holds a real name depends on the permission's class.
	 */
	public static final String PERMISSION_QUERY = "select *, OBJECT_SCHEMA_NAME(major_id) as obj_schema_name," + "SCHEMA_NAME(major_id) as schema_name from sys.database_permissions pe join sys.database_principals pr on "
			+ "pe.grantee_principal_id = pr.principal_id where pr.name = ? and pe.permission_name = ?";

	/**
	 * Takes one parameter, the grantee's principal_id. object_name resolves major_id through the
	 * catalog view that matches class_desc and falls back to '?' for any class not listed. The
	 * grantor is LEFT JOINed, so a permission with no matching grantor still returns, with a null
	 * grantor.
	 */
	public static final String SERVER_PERMISSION_QUERY = " SELECT dp.name AS principal_name, dp.principal_id,  dp.type_desc AS principal_type_desc, grantor.name AS grantor, p.class_desc, p.major_id, (select  case  type_desc when 'SQL_LOGIN' then 'LOGIN' when 'SERVER_ROLE' then 'SERVER ROLE' else 'SERVER' end from sys.server_principals  where principal_id = p.major_id ) as securable , "
			+ "'object_name' = CASE class_desc " + "    WHEN  'DATABASE' THEN DB_NAME() WHEN  'SCHEMA' THEN SCHEMA_NAME(major_id) "
			+ "    WHEN  'OBJECT_OR_COLUMN' THEN OBJECT_NAME(major_id) WHEN  'DATABASE_PRINCIPAL' THEN USER_NAME(major_id) "
			+ "    WHEN  'ASSEMBLY' THEN (SELECT name collate database_default AS name FROM sys.assemblies WHERE assembly_id=major_id) WHEN  'TYPE' THEN TYPE_NAME(major_id) "
			+ "    WHEN  'XML_SCHEMA_COLLECTION' THEN (SELECT name collate database_default AS name FROM sys.xml_schema_collections WHERE xml_collection_id=major_id) "
			+ "    WHEN  'MESSAGE_TYPE' THEN (SELECT name collate database_default AS name FROM sys.service_message_types WHERE message_type_id=major_id) "
			+ "WHEN 'SERVICE_CONTRACT' THEN (SELECT name collate database_default AS name FROM sys.service_contracts WHERE service_contract_id=major_id) "
			+ "    WHEN 'SERVICE' THEN (SELECT name collate database_default AS name FROM sys.services WHERE service_id=major_id) "
			+ "WHEN 'REMOTE_SERVICE_BINDING' THEN  (SELECT name collate database_default AS name FROM sys.remote_service_bindings WHERE remote_service_binding_id=major_id) "
			+ "WHEN 'ROUTE' THEN (SELECT name collate database_default AS name FROM sys.routes WHERE route_id=major_id) "
			+ "WHEN 'FULLTEXT_CATALOG' THEN (SELECT name collate database_default AS name FROM sys.fulltext_catalogs WHERE fulltext_catalog_id=major_id) "
			+ "WHEN 'SYMMETRIC_KEY' THEN "
			+ "      (SELECT name collate database_default AS name FROM sys.symmetric_keys WHERE symmetric_key_id=major_id) "
			+ "WHEN 'CERTIFICATE' THEN "
			+ "      (SELECT name collate database_default AS name FROM sys.certificates WHERE certificate_id=major_id) "
			+ "WHEN 'ASYMMETRIC_KEY' THEN "
			+ "      (SELECT name collate database_default AS name FROM sys.asymmetric_keys WHERE asymmetric_key_id=major_id) "
			+ "WHEN 'SERVER' THEN (SELECT name collate database_default AS name FROM sys.servers WHERE server_id=major_id) "
			+ "WHEN 'SERVER_PRINCIPAL' THEN SUSER_NAME(major_id) " + "WHEN 'ENDPOINT' THEN (SELECT name collate database_default AS name FROM sys.endpoints WHERE endpoint_id=major_id) "
			+ "ELSE '?' END, p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc, dp.sid " + "FROM sys.server_permissions p "
			+ "INNER JOIN sys.server_principals dp ON p.grantee_principal_id = dp.principal_id " + "LEFT JOIN sys.server_principals grantor ON p.grantor_principal_id = grantor.principal_id "
			+ "LEFT JOIN sys.all_objects ao ON p.major_id = ao.object_id " + "WHERE  dp.principal_id = ? "
			+ "ORDER BY object_name  ";



	/**
	 * Returns name, database_id and owner_sid for each database listed in sys.databases.
	 */
	public static final String GET_ALL_DB_QUERY = "select name, database_id, owner_sid from sys.databases";

	/**
	 * A fragment of SQL Server's duplicate-user error text, so it only matches messages in that
	 * wording.
	 */
	public static final String EXCEPTION_MESSAGE_CREATE_USER = "already exists in the current database";

	public static final String DELIMITER = "@";
	public static final String ATTR_ROLES = "roles";
	public static final String ATTR_DIRECT_PERMISSIONS = "directPermissions";
	/**
	 * Kept as the string "1" so it can match an is_disabled value read as text.
	 */
	public static final String SERVER_LOGIN_IS_DISABLED = "1";
	public static final String PUBLIC_ROLE = "public";
	public static final String DELETE_LOGIN_USER = "DeleteLoginBYdefault";
	public static final String PASSWORD = "password";
	public static final String WINDOWS_LOGIN = "WINDOWS_LOGIN";
	public static final String SQL_LOGIN = "SQL_LOGIN";
	public static final String ATTR_SERVER_ROLES = "server_roles";
	public static final String SERVER_ROLE = "SERVER_ROLE";
	public static final String ATTR_DATABASE_ROLES = "database_roles";
	public static final String ROLE_ADD_LIST = "roleAddList";
	public static final String ROLE_REMOVE_LIST = "roleRemoveList";
	/**
	 * Stored as a string, so it must be parsed before it can be used as a number.
	 */
	public static final String DEFAULT_PAGE_SIZE = "1000";
	public static final String DATABASE_ROLE = "DATABASE_ROLE";
	public static final String MASTER_DATABASE = "master";
	public static final String SINGLE_BACKSPACE = " ";
	public static final String ENDING_DELIMITER_OF_PERMISSION_TARGET = "(";
	public static final String SCHEMA_DELIMITER = ".";
	public static final String ENCLOSURE_FOR_DATABASE_OBJECTS = "[";
	/**
	 * The T-SQL class separator, as in ON SCHEMA::name, used when naming a securable by its class.
	 */
	public static final String SEPARATOR_FOR_REVOKING_DATABASE_ROLE_PERMS = "::";
	public static final String SERVER = "SERVER";
	public static final String DB_FIXED_ROLE = "DBFixedRole";
	public static final String SCHEMA_NAME = "schema_name";
	public static final String OBJECT_SCHEMA_NAME = "obj_schema_name";
	public static final String APPEND_HOST_NAME = "appendHostName";
	public static final String PERMISSION_NAME = "permission_name";
	public static final String QUERY_STATS_LIMIT = "queryStatisticsLimit";
	public static final String DB_USER_UNION_QUERY = "ACCOUNT DBUSER UNION ";
	public static final String DB_USER_ROLE_UNION_QUERY = "ACCOUNT DBUSER ROLE UNION ";
	public static final String DB_USER_PERMISSION_UNION_QUERY = "ACCOUNT DBUSER PERM UNION ";
	/**
	 * The only int default here; the other defaults are strings.
	 */
	public static final int DEFAULT_QUERY_STATS_LIMIT = 10;
	public static final String NO_ARGUMENT = "[NO ARGUMENT]";
	public static final String CON_BLOCK_FIXED_SERVER_ROLE_PERMISSIONS = "CON_BLOCK_FIXED_SERVER_ROLE_PERMS";
	public static final String IIQ_BLOCK_FIXED_SERVER_ROLE_PERMISSIONS = "blockFixedServerRolePerms";
	/*Azure Managed Instance service property Engine Edition no. is 8 */
	public static final String ENGINE_EDITION_NUMBER_FOR_AZURE_MI = "8"; 
	/**
	 * Returns a single row without a FROM clause; each SERVERPROPERTY value is aliased to a column
	 * name held by one of the key constants that follow.
	 */
	public static final String FETCH_SERVER_PROPERTIES_QUERY = "SELECT\n"
			+ " SERVERPROPERTY('MachineName') AS ComputerName,\n"
			+ " SERVERPROPERTY('ServerName') AS InstanceName,\n"
			+ " SERVERPROPERTY('Edition') AS Edition,\n"
			+ " SERVERPROPERTY('EngineEdition') AS EngineEditionNumber,\n"
			+ " SERVERPROPERTY('ProductVersion') AS ProductVersion,\n"
			+ " SERVERPROPERTY('ProductLevel') AS ProductLevel";
	
	/**
	 * These keys must stay equal to the aliases in FETCH_SERVER_PROPERTIES_QUERY, or the lookups
	 * by column name fail.
	 */
	public static final String ENGINE_EDITION_NUMBER = "EngineEditionNumber";
	public static final String COMPUTER_NAME = "ComputerName";
	public static final String INSTANCE_NAME = "InstanceName";
	public static final String EDITION = "Edition";
	public static final String PRODUCT_VERSION = "ProductVersion";
	public static final String PRODUCT_LEVEL = "ProductLevel";
	
	
	
/** The fixed server role permission query for Azure MI, without the ? parameter suffix.
 **/
	public static final String FIXED_SERVERROLE_PERMISSION_QUERY_FOR_AZURE_MI = "exec sp_srvrolepermission ";
}
