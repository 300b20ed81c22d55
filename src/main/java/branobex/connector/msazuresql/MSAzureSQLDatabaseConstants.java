/*
 * Collects the fixed strings, numbers and lists the connector shares: column and attribute names
 * read from query results, configuration keys, command names, delimiters and default limits. Every
 * member is static and the class cannot be instantiated, so callers only read fields by name. The
 * two lists are anonymous ArrayList subclasses filled in instance initializers, and those
 * subclasses are what the class-level serial warning suppression covers.
 */
package branobex.connector.msazuresql;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds constants used in Microsoft Azure SQL Database Connector
 * class
 */
@SuppressWarnings("serial")
public final class MSAzureSQLDatabaseConstants {
	
	// queries for identity - perms blob
	public static final String ROLE_NAME = "role_name";
	public static final String OBJECT_NAME = "object_name";
	/**
	 * Ends in a colon and a space, so text appended to it reads as "GRANTOR: name" without extra
	 * spacing.
	 */
	public static final String GRANTOR = "GRANTOR: ";
	/**
	 * The line breaks on both sides put the keyword on its own line, so "SELECT a" + UNION_ALL +
	 * "SELECT b" gives three lines: SELECT a, UNION ALL, SELECT b.
	 */
	public static final String UNION_ALL = "\nUNION ALL\n";
	

	
	public static final String DB_USER_FULLNAME = "dbUserFullName";
	public static final String CONNECTOR_TYPE = "Microsoft Azure SQL Database";

	/**
	 * A single colon; SEPARATOR_FOR_REVOKING_DATABASE_ROLE_PERMS below is two of these characters,
	 * so any text holding "::" also contains this delimiter twice.
	 */
	public static final String PERMISSION_DELIMITER = ":";
	public static final String ATTR_NATIVE_IDENTITY = "native_identity";

	/**
	 * Holds the same text as ATTR_NAME; the two are separate constants, so changing one leaves the
	 * other as it is.
	 */
	public static final String NAME_PREFIX = "name";
	public static final String NAME_SUFFIX = "serverOrDatabaseName";

	// Database roles
	public static final String ATTR_DATABASE_NAME = "database_name";
	/**
	 * Same value as IS_FIXED_ROLE further down; keep both in step if the column name ever changes.
	 */
	public static final String ATTR_IS_FIXED_ROLE = "is_fixed_role";
	public static final String DATABASE_FULL_NAME = "db_fullName";
	public static final String ATTR_DATABASE_ID = "database_id";

	public static final String SERVER_LOGIN = "server_login";

	// Server roles
	public static final String ATTR_NAME = "name";

	// provision
	public static final String USER_NAME = "UserName";
	public static final String DB_NAME = "DBName";

	// Database users
	public static final String ATTR_PRINCIPAL_ID = "principal_id";
	public static final String ATTR_PRINCIPAL_TYPE = "principal_type";

	public static final String TYPE_FIELD = "type";
	public static final String ATTR_TYPE_DESC = "type_desc";
	public static final String ATTR_DEFAULT_SCHEMA_NAME = "default_schema_name";
	public static final String ATTR_DEFAULT_DATABASE_NAME = "default_database_name";
	public static final String ATTR_DEFAULT_LANGUAGE_NAME = "default_language_name";
	public static final String ATTR_AUTHENTICATION_TYPE_DESC = "authentication_type_desc";
	public static final String ATTR_CREATE_DATE = "create_date";
	public static final String ATTR_MODIFY_DATE = "modify_date";
	public static final String OWNING_PRINCIPAL_ID = "owning_principal_id";
	public static final String OWNING_PRINCIPAL_NAME = "owning_principal_name";
	/**
	 * ATTR_SID_OBJECT below also holds "sid", so both names point at the same key.
	 */
	public static final String ATTR_SID = "sid";

	// For Account Schema attributes
	public static final String ATTR_SID_OBJECT = "sid";
	public static final String SID_IN_STRING_FORM = "SID_IN_STRING_FORM";
	public static final String IS_FIXED_ROLE = "is_fixed_role";
	public static final String ATTR_SERVER_NAME = "server_name";
	public static final String IS_SERVER = "IS_SERVER";
	public static final String IS_DATABASE = "IS_DATABASE";
	public static final String UNKNOWN_USER = "UNKNOWN_USER";
	public static final String CHUNK_SIZE_TO_FETCH = "chunkToFetch";
	public static final String ATTR_DB_USERS = "DBUsers";
	/**
	 * The at sign joins or splits compound values; it differs from PERMISSION_DELIMITER (colon)
	 * and COLUMN_LEVEL_PERMISSION_DELIMETER (hash).
	 */
	public static final String DELIMITER = "@";
	public static final String ATTR_ROLES = "roles";
	public static final String ATTR_DIRECT_PERMISSIONS = "directPermissions";
	/**
	 * Kept as the text "1" rather than a number, so it can only be compared with string values.
	 */
	public static final String SERVER_LOGIN_IS_DISABLED = "1";
	public static final String PUBLIC_ROLE = "public";
	public static final String PASSWORD = "password";

	// common constants
	public static final String SQL_LOGIN = "SQL_LOGIN";
	public static final String ATTR_SERVER_ROLES = "server_roles";
	public static final String SERVER_ROLE = "server_role";
	public static final String IS_SERVER_ROLE = "SERVER_ROLE";
	public static final String ATTR_DATABASE_ROLES = "database_roles";
	public static final String ROLE_ADD_LIST = "roleAddList";
	public static final String ROLE_REMOVE_LIST = "roleRemoveList";
	/**
	 * A String, unlike DEFAULT_CACHE_RECORDS_LIMIT, which is an Integer with the same value 1000;
	 * a numeric use needs parsing first.
	 */
	public static final String DEFAULT_PAGE_SIZE = "1000";
	public static final String DATABASE_ROLE = "DATABASE_ROLE";
	public static final String MASTER_DATABASE = "master";
	/**
	 * The value is one space character.
	 */
	public static final String SINGLE_BACKSPACE = " ";
	public static final String ENDING_DELIMITER_OF_PERMISSION_TARGET = "(";
	public static final String SCHEMA_DELIMITER = ".";
	/**
	 * Only the opening bracket of a T-SQL bracket-quoted identifier such as [dbo]; the closing
	 * bracket is not defined here.
	 */
	public static final String ENCLOSURE_FOR_DATABASE_OBJECTS = "[";
	/**
	 * Matches the T-SQL securable-class qualifier written between class and name, as in ON
	 * SCHEMA::dbo.
	 */
	public static final String SEPARATOR_FOR_REVOKING_DATABASE_ROLE_PERMS = "::";
	public static final String SERVER = "SERVER";
	public static final String DB_FIXED_ROLE = "DBFixedRole";
	public static final String SCHEMA_NAME = "schema_name";
	public static final String OBJECT_SCHEMA_NAME = "obj_schema_name";
	public static final String QUERY_STATS_LIMIT = "queryStatisticsLimit";

	// Constants for enum FetchCommandType
	public static final String FETCH_DB_USER_FOR_LOGIN = "FETCH_DB_USER_FOR_LOGIN";
	/**
	 * Each value spells out its own field name exactly, so the string always equals the identifier
	 * that holds it.
	 */
	public static final String FETCH_DB_PRINCIPALS_FROM_DATABASE = "FETCH_DB_PRINCIPALS_FROM_DATABASE";
	public static final String FETCH_DB_USER_ROLES = "FETCH_DB_USER_ROLES";
	public static final String FETCH_DB_USER_PERMISSIONS = "FETCH_DB_USER_PERMISSIONS";
	public static final String FETCH_SERVER_ROLE_MEMBERSHIP = "FETCH_SERVER_ROLE_MEMBERSHIP";
	public static final String FETCH_DB_USER_NAME = "FETCH_DB_USER_NAME";
	public static final String FETCH_ALL_LOGIN_ACCOUNT_DETAILS = "FETCH_ALL_LOGIN_ACCOUNT_DETAILS";
	public static final String FETCH_ALL_LOGIN_ACCOUNTS_SID = "FETCH_ALL_LOGIN_ACCOUNTS_SID";
	public static final String FETCH_GROUP_PERMISSIONS = "FETCH_GROUP_PERMISSIONS";
	public static final String FETCH_SERVER_GROUPS = "FETCH_SERVER_GROUPS";
	public static final String FETCH_DATABASE_GROUPS = "FETCH_DATABASE_GROUPS";

	/**
	 * An int, while the matching setting key QUERY_STATS_LIMIT is a separate String constant.
	 */
	public static final int DEFAULT_QUERY_STATS_LIMIT = 0;
	public static final String NO_ARGUMENT = "[NO ARGUMENT]";

	public static final String LOGIN_ID = "Login_ID";
	public static final String LOGIN_IS_DISABLED = "Login_is_disabled";
	public static final String IS_DISABLED = "is_disabled";
	public static final String LOGIN_TYPE = "login_type";
	public static final String LOGIN_TYPE_DESCRIPTION = "login_type_desc";
	public static final String ATTR_TYPE_DESCRIPTION = "type_desc";
	public static final String QUERYPARAM = "QUERYPARAM";
	public static final String DATABASE = "database";
	/**
	 * A comma-separated list where every code, including the last, is followed by a comma; any
	 * code added must keep that trailing comma for the format to stay uniform.
	 */
	public static final String TRANSIENT_ERROR_CODES_LIST = "926,4060,40197,40501,40613,49918,49919,49920,4221,615,";
	/**
	 * Same comma-terminated format as the error code list, holding a single SQLSTATE value.
	 */
	public static final String NETWORK_ERROR_SQL_STATES_LIST = "08S01,";
	public static final String ADD_MEMBER_OPERATION = "ADD MEMBER";
	public static final String DROP_MEMBER_OPERATION = "DROP MEMBER";
	/**
	 * These four keys name retry settings; the names ending in SleepTimeSeconds give the delay in
	 * seconds and those ending in MaxAttempts give the attempt count.
	 */
	public static final String CON_MSAZURESQLDATABASE_API_RETRY_SLEEP_TIME_SECONDS = "conMSAzureSQLDatabaseRetrySleepTimeSeconds";
	public static final String CON_MSAZURESQLDATABASE_API_RETRY_MAX_ATTEMPTS = "conMSAzureSQLDatabaseRetryMaxAttempts";
	public static final String CON_MSAZURESQLDATABASE_QUERY_RETRY_SLEEP_TIME_SECONDS = "conMSAzureSQLDatabaseQueryRetrySleepTimeSeconds";
	public static final String CON_MSAZURESQLDATABASE_QUERY_RETRY_MAX_ATTEMPTS = "conMSAzureSQLDatabaseQueryRetryMaxAttempts";
	public static final String NOT_TESTED ="NOT_TESTED";
	public static final String TESTED ="TESTED";
	public static final String CONNECTION_TO ="CONNECTION_TO";

	// schema attributes
	public static final String MAJOR_ID = "major_id";
	public static final String MINOR_ID = "minor_id";

	// Class descriptions
	public static final String SERVER_PRINCIPAL = "SERVER_PRINCIPAL";
	public static final String DATABASE_PRINCIPAL = "DATABASE_PRINCIPAL";
	public static final String OBJECT_OR_COLUMN = "OBJECT_OR_COLUMN";
	public static final String ASSEMBLY ="ASSEMBLY";
	public static final String SYMMETRIC = "SYMMETRIC_KEYS";
	public static final String ASYMMETRIC = "ASYMMETRIC_KEY";
	public static final String DATABASE_CLASS = "DATABASE";

	public static final String OBJECT_SECURABLE = "object_securable";
	public static final String DATABASE_SECURABLE = "database_securable";
	public static final String PERMISSION_NAME = "permission_name";
	public static final String PERMISSION_STATE_DESC = "permission_state_desc";
	public static final String CLASS_DESC = "class_desc";
	public static final String PERM_GRANTOR ="grantor";

	public static final String FUN_OBJECT_SCHEMA ="fun_object_schema";

	public static final String FUN_OBJECT_NAME = "fun_object_name";
	public static final String ASSEMBLY_NAME = "assembly_name";
	public static final String SYMMETRIC_KEY = "symmetric_key";
	public static final String ASYMMETRIC_KEY = "asymmetric_key";
	public static final String OBJECT_OR_COLUMN_NAME = "object_or_column_name";
	public static final String DATABASE_OBJECT_NAME = "database_object_name";
	public static final String OBJECT_TABLE = "USER_TABLE";


	// Supported securable class types
	public static final List<String> SUPPORTED_SECURABLE_CLASS_LIST = new ArrayList<String>() {
		{
			// The list reference is final, but the contents are an ordinary mutable ArrayList, so
			// any caller can add or remove entries.
			add(DATABASE_CLASS);
			add(DATABASE_PRINCIPAL);
			// SCHEMA_CLASS is declared further down, yet this adds "SCHEMA" and not null: a static
			// final String set to a literal is a compile-time constant, and Java inlines its value
			// wherever it is used.
			add(SCHEMA_CLASS);
			add(ASSEMBLY);
			add(ASYMMETRIC);
			add(SYMMETRIC);
			add(OBJECT_OR_COLUMN);
		}
	};

	/**
	 * Must stay a literal-initialized constant; if its value came from a method call, the forward
	 * reference in the list above would read it before assignment and add null.
	 */
	public static final String SCHEMA_CLASS = "SCHEMA";

	// Initialize Constants
	public static final String AGGREGATE_DB_USERS_WITHOUT_ROLES = "aggregateDbUsersWithoutRoles";
	public static final String AGGREGATE_FIXED_DB_ROLES_FROM_MASTER = "aggregateFixedDbRolesFromMaster";
	public static final String ROLE = "ROLE";
	public static final String SQL_USER = "SQL_USER";
	public static final String USER = "USER";

	public static final String FETCH_MEMBER_ROLES = "FETCH_MEMBER_ROLES";
	public static final String FETCH_SERVER_LEVEL_MEMBER_ROLES = "FETCH_SERVER_LEVEL_MEMBER_ROLES";
	public static final String FETCH_DATABASE_LEVEL_MEMBER_ROLES = "FETCH_DATABASE_LEVEL_MEMBER_ROLES";
	public static final String FETCH_DB_ROLE_PERMISSIONS = "FETCH_DB_ROLE_PERMISSIONS";



	// default retry values
	public static final int DEFAULT_RETRY_ATTEMPTS = 3;
	/**
	 * The delays are plain ints with no unit in the name; the related setting keys above name
	 * their delays in seconds.
	 */
	public static final int DEFAULT_RETRY_DELAY = 5;
	public static final int DEFAULT_QUERY_RETRY_ATTEMPTS = 3;
	public static final int DEFAULT_QUERY_RETRY_DELAY = 30;

	public static final String DELETE_DATABASE_USER_UPON_ROLE_REVOCATION = "deleteDatabaseUserUponRoleRevocation";

	/**
	 * Boxed Integer, not int, so comparing it with another Integer through == checks identity, not
	 * value.
	 */
	public static final Integer DEFAULT_CACHE_RECORDS_LIMIT = 1000;

	public static final String MEMBER_PRINCIPAL_NAME = "member_principal_name";
	public static final String MEMBER_PRINCIPAL_ID = "member_principal_id";
	public static final String ROLE_PRINCIPAL_ID = "role_principal_id";
	public static final String PRINCIPAL_NAME = "principal_name";
	public static final String PRINCIPAL_TYPE_DESC = "principal_type_desc";
	public static final String DB_USER_NAME = "dbUserName";
	public static final String SER_OBJECT_NAME = "ser_object_name";
	public static final String CON_MSAZURESQLDATABASE_CACHE_RECORDS_LIMIT = "cacheRecordsLimit";
	/**
	 * Differs from SQL_LOGIN only in letter case, so a case-sensitive equals treats the two as
	 * different strings.
	 */
	public static final String PRINCIPAL_TYPE_SQL_LOGIN = "SQL_Login";

	/**
	 * Holds two role names and is mutable in the same way as the securable class list.
	 */
	public static final List<String> SPECIAL_ROLES_IN_MASTER = new ArrayList<String>() {
		{
			add("loginmanager");
			add("dbmanager");
		}
	};

	public static final String ROLE_MEMBERSHIP_PRINCIPAL_ID = "RolePrincipalID";
	public static final String ROLE_MEMBERSHIP_PRINCIPAL_NAME = "RolePrincipalName";
	public static final String MEMBERSHIP_PRINCIPAL_ID = "MemberPrincipalID";
	public static final String MEMBERSHIP_PRINCIPAL_NAME = "MemberPrincipalName";
	/**
	 * Hash sign used as a delimiter for column-level permission entries, distinct from the colon
	 * and at-sign delimiters above.
	 */
	public static final String COLUMN_LEVEL_PERMISSION_DELIMETER = "#";
	public static final String GRANT = "GRANT";

	/**
	 * Private and empty, so together with the final class no instance or subclass can be created.
	 */
	private MSAzureSQLDatabaseConstants() {
	}

}
