package branobex.connector;

import connector.common.logging.ConnectorLogger;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import branobex.connector.saphana.service.SAPHANAExceptionHandlerService;
import branobex.object.ProvisioningPlan;
import branobex.object.ResourceObject;

/**
 * Connector for SAP HANA built on the JDBC connector. Prepared statements, counters and the
 * current object type live in instance fields between calls, so one instance keeps the state of
 * one run at a time.
 */
public class SAPHANAConnector extends JDBCConnector {

    enum ObjectType {
        /*
         * An enumeration for the type of object we are listing.
         */
        UNKNOWN, /* represents an unknown type match */
        ACCOUNT, /* represents account type entry to return */
        CATALOG_ROLE, /* represents catalog role type entry to return */
        REPOSITORY_ROLE /* represents repository role type entry to return */
    }

    private static final ConnectorLogger log;

    private static final String ATTR_USER = "user";
    private static final String ATTR_URL = "url";
    private static final String ATTR_DRIVER = "driverClass";
    private static final String ATTR_DEPRECATED_GROUP_OBJECT = "group";

    private long _lastEntityName;
    private JDBCConnector.JDBCObjectIterator iterator;

    public static final String INVALID_USERNAME_OR_PASSWORD = "10";
    public static final String ERRORMSG_FOR_KERBEROS_HC = "sql syntax error: incorrect syntax near \"FOR\"";
    private int _pageSize;
    private PreparedStatement _aggregatePreparedStatement;
    private PreparedStatement _rolePreparedStatement;
    private PreparedStatement _rolePreparedStatementWithoutSchema;
    private PreparedStatement _rolePreparedStatementWithSchema;
    private  PreparedStatement _privilegePreparedStatement;
    private PreparedStatement samlDetailsPreparedStatement;
    private PreparedStatement kerberosDetailsPreparedStatement;
    private PreparedStatement samlSchemaDetailsPreparedStatement;

    //for aggregation.
    private int currentCount;
    private long totalRecordCount;
    private long activeAccountRecordCount;
    private long objectCount;
    private static final String DELIMITER = ".";
    private int _pwdLockTimeVal;
    private static final int DEFAULT_VALUE = -1;
    private String _maxConnectAttempts;
    private String _forcePwdChangeServerPolicy;
    private Map<String, String> _pwdPolicydetailsMap;
    /**
     * List of HANA groups that are currently assigned to some application user. This is to avoid processing HANA groups
     * which are not assigned to any application user.
     */
    private List<SAPHANAGroup> _listOfHANAGroups;

    /**
     * This stores the reference of resource object from delta plan to avoid multiple iterations on plan
     */

    private ResourceObject _currentResourceObject;

    private ProvisioningPlan.ObjectOperation currentOperationType;

    private static final String ATTR_USERNAME = "USER_NAME";
    private static final String ATTR_ROLE_NAME = "ROLE_NAME";
    private static final String ATTR_PASSWORD = "Password";
    private static final String ATTR_IS_RESTRICTED = "IS_RESTRICTED";
    private static final String ATTR_IS_KERBEROS_ENABLED = "IS_KERBEROS_ENABLED";
    private static final String ATTR_IS_SAML_ENABLED = "IS_SAML_ENABLED";
    private static final String ATTR_SAML_PROVIDER = "SAML_PROVIDER";

    private static final String IDENITY_PROVIDER_ANY = "ANY";

    private static final String ATTR_EXTERNAL_IDENTITY_SAML = "EXTERNAL_IDENTITY_SAML";
    private static final String ATTR_EXTERNAL_IDENTITY_KERBEROS = "EXTERNAL_IDENTITY_KERBEROS";

    private static final String ATTR_PWD_MODE = "PasswordMode";
    private static final String ROWCOUNT = "rowcount";

    // Constants Used For SAP HANA CLOUD
    private static final String VERSION = "VERSION";
    private static final String CLOUD_VERSION = "CLOUD_VERSION";
    private static final String CLOUD_VERSION_IDENTIFIER = "fa/CE";
    private static final String SYSTEM_ID = "SYSTEM_ID";
    private boolean isHanaCloud;
    private static final String ATTR_ROLE_SCHEMA_NAME = "ROLE_SCHEMA_NAME";
    private static final String ATTR_ROLEID = "ROLE_ID";
    public static final String SCHEMA_OBJ_TYPE_GRP = "group";

    public static final String CONFIG_ADDITIONAL_ATTRIBUTES = "fetchAdditionalAttributes";

    /**
     * Constants for Custom Attributes
     */
    public static final String ATTR_CATALOG_ROLES = "CATALOG_ROLES";
    public static final String ATTR_FORCE_PWD_CHG_ON_NEXT_LOGON = "FORCE_PWD_CHG_ON_NEXT_LOGON";
    public static final String ATTR_REPOSITORY_ROLES = "REPOSITORY_ROLES";
    public static final String ATTR_GRANTED_ROLES = "GRANTED_ROLES";
    private static final String AUTHENTICATION_TYPE = "AUTHENTICATION_TYPE";
    private static final String EXTERNAL_IDENTITY = "EXTERNAL_IDENTITY";

    private static final String IS_PASSWORD_ENABLED="IS_PASSWORD_ENABLED";
    private static final String IS_KERBEROS_ENABLED="IS_KERBEROS_ENABLED";
    private static final String IS_SAML_ENABLED="IS_SAML_ENABLED";
    private static final String IS_X509_ENABLED="IS_X509_ENABLED";
    private static final String IS_SAP_LOGON_TICKET_ENABLED="IS_SAP_LOGON_TICKET_ENABLED";
    private static final String IS_SAP_ASSERTION_TICKET_ENABLED="IS_SAP_ASSERTION_TICKET_ENABLED";
    private static final String PASSWORD_CHANGE_NEEDED="PASSWORD_CHANGE_NEEDED";
    private static final String ATTR_IS_CLIENT_CONNECT_ENABLED="IS_CLIENT_CONNECT_ENABLED";
    public static final String OBJECT_TYPE = "OBJECT_TYPE";
    public static final String PRIVILEGE = "PRIVILEGE";
    public static final String APPLICATION_PRIVILEGE = "APPLICATIONPRIVILEGE";
    public static final String SYSTEM_PRIVILEGE = "SYSTEMPRIVILEGE";

    public static final String VALID_FROM = "VALID_FROM";
    public static final String VALID_UNTIL = "VALID_UNTIL";

    // Attributes allowed at the time of account create.
    private static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
    private static final String TIME_ZONE = "TIME_ZONE";
    private static final String DISABLE_PASSWORD = "DISABLE_PASSWORD";
    private static final String KERBEROS_AUTH_TYPE = "KERBEROS";
    private static final String SAML_AUTH_TYPE = "SAML";

    // Procedure for Generate Password
    private static final String GENERATE_PASSWORD = "GENERATE_PASSWORD";
    /**
     * DUMMY is the one-row table, so this returns exactly one generated password. The argument 8
     * is passed to GENERATE_PASSWORD.
     */
    private static final String GENERATE_PASSWORD_QUERY = "SELECT GENERATE_PASSWORD(8) as GENERATE_PASSWORD FROM Dummy";
    private static final String SAML_USER_MAPPINGS_QUERY = "SELECT * FROM SAML_USER_MAPPINGS WHERE USER_NAME = ?";
    /**
     * Reads the user mode, the external identity and the Kerberos flag for one user in a single
     * row.
     */
    private static final String KERBEROS_USER_MAPPINGS_QUERY = "SELECT USER_MODE, EXTERNAL_IDENTITY, IS_KERBEROS_ENABLED FROM USERS WHERE USER_NAME = ?";
    private static final String SAML_PROVIDER_NAME = "SAML_PROVIDER_NAME";
    private static final String USER_MODE = "USER_MODE";
    private static final List<String> REQ_ATTR_LIST_FOR_JAR;

    private static final String VALID_FROM_DATE_FORMART = "yyyy-mm-dd";

    private static final String SYS_REPO_USER = "_SYS_REPO";

    public static final String CREATOR = "CREATOR";

    //For Aggregation of Schema Objects
    public static final String PROPERTY = "PROPERTY";
    public static final String PWD_LOCK_TIME = "password_lock_time";
    public static final String MAX_INVALID_ATTEMPTS = "maximum_invalid_connect_attempts";
    public static final String PROPERTY_VALUE = "VALUE";
    public static final String FORCE_PWD_CHANGE = "force_first_password_change";
    public static final String TRUE = "TRUE";
    /**
     * Repository roles and application privileges are granted and revoked through these _SYS_REPO
     * procedures rather than plain GRANT and REVOKE statements.
     */
    public static final String GRANT_REPOSITORY_ROLE_PROC = SYS_REPO_USER + ".GRANT_ACTIVATED_ROLE";
    public static final String REVOKE_REPOSITORY_ROLE_PROC = SYS_REPO_USER + ".REVOKE_ACTIVATED_ROLE";

    public static final String GRANT_APPLICATION_PRIV_PROC = SYS_REPO_USER + ".GRANT_APPLICATION_PRIVILEGE";

    public static final String REVOKE_APPLICATION_PRIV_PROC = SYS_REPO_USER + ".REVOKE_APPLICATION_PRIVILEGE";

    private static final String USER_STATUS = "USER_STATUS";

    // Error Message To Verify SSL Configuration
    private static final String SSL_URL_ERROR_MESSAGE = "[4321]: only secure connections are allowed";
    private static final String SSL_CERT_ERROR_MESSAGE = "PKIX path building failed: sun.security.provider.certpath.SunCertPathBuilderException: unable to find valid certification path to requested target";

    private static final String TERMINATED_USERS_SQL = "terminatedUsersSQL";
    private static final String FUTURE_DATED_USERS_SQL = "futureDatedUsersSQL";
    private List<String> customUserParameters;
    private static final String CUSTOM_PARAMETER_PREFIX = "PARAM:";

    private Map<String, Object> _ruleState;
    private String _applicationName;
    /**
     * to_date drops the time of day, so comparisons on these expressions work by calendar day.
     */
    private static final String START_DATE_WITHOUT_TIMESTAMP = "to_date(VALID_FROM)";
    private static final String END_DATE_WITHOUT_TIMESTAMP = "to_date(VALID_UNTIL)";

    private static final String PASSWORD = "Password";
    private static final String KERBEROS = "Kerberos";
    private static final String SAML = "SAML";
    private static final String X509 = "X509";
    private static final String SAP_LOGON_TICKET = "SAP Logon Ticket";
    private static final String SAP_ASSERTION_TICKET = "SAP Assertion Ticket";

    private static final String END_DATE_USER = "endDateOnDelete";
    private static final String USE_RESTRICT_ON_DROP = "useRestrictOnDrop";
    private static final String MANAGE_TERMINATED_ACCOUNTS = "manageTerminatedAccounts";
    private static final String MANAGE_FUTURE_DATED_ACCOUNTS = "manageFutureDatedAccounts";
    private static final String CONFIG_NGDBC_JAR_CLASS = "ngdbcJarClass";
    private static final String EFFECTIVE_DATE_FOR_TERMINATED_ACCOUNTS = "effectiveDateForTerminatedAccounts";
    /**
     * Must describe the same layout as SIMPLE_DATE_FORMAT. The SQL side writes days and years as
     * DD/YYYY, and the Java side as dd/yyyy.
     */
    private static final String SQL_DATE_PATTERN_FOR_TERMINATED_USER = "MM/DD/YYYY";
    private static final String SIMPLE_DATE_FORMAT = "MM/dd/yyyy";
    private static final String SYSTEM_DATE = "SYSTEM_DATE";
    private static final String IS_SAFE = "IS_SAFE";
    private SAPHANAExceptionHandlerService _SAPHANAExceptionHandlerService;
    public static final String SQL_INJECTION_SAFE = "1";

    private boolean _manageTerminatedAccounts;
    private boolean manageFutureDatedAccounts;
    private String jarClass;
    private String jarClassName;
    private String _effectiveDateForTerminatedAccounts;
    private Map<String, String> queryMap;
    private static final String DELAY_FOR_TIMESTAMP = "30";
    /**
     * The alias in the query must stay equal to ESCAPED_INPUT_SEQUENCE, because the result is read
     * back by that column name.
     */
    private static final String QUERY_TO_ESCAPE_DOUBLE_QUOTES = "SELECT ESCAPE_DOUBLE_QUOTES(?) \"ESCAPED_INPUT_SEQUENCE\" FROM DUMMY;";
    private static final String ESCAPED_INPUT_SEQUENCE = "ESCAPED_INPUT_SEQUENCE";
    /**
     * Returns a row only when the name is an existing system privilege, so an empty result means
     * the name is not one.
     */
    private static final String PRIVILEGE_VALIDATION_QUERY = "select NAME from PRIVILEGES where NAME = ? AND TYPE = 'SYSTEMPRIVILEGE';";

    //Following Variables are intentionally left blank and will be assigned value later
    private ObjectType _currObjType;
    private List<String> _finalColumnNames;
    private List<String> _columnList;
    private static final String ATTR_SYSTEM_PRIVILEGES = "SYSTEM_PRIVILEGES";
    private static final String ATTR_APPLICATION_PRIVILEGES = "APPLICATION_PRIVILEGES";
    public static final String CHUNK_SIZE_TO_FETCH = "chunkToFetch";

    /**
     * Counts only users valid at this moment: already started, and with no end or an end not yet
     * passed.
     */
    private static final String ACCOUNT_COUNT_QUERY = "SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp OR valid_until IS NULL))" +
            " ";

    /**
     * Adds users whose VALID_UNTIL falls strictly between the bound cutoff date and now to the
     * active count. The active part requires valid_until >= current_timestamp and this part
     * requires valid_until < current_timestamp, so the two sets never overlap and no user is
     * counted twice. The bound string must follow the 'MM/DD/YYYY' pattern in the query.
     */
    private static final String ACCOUNT_COUNT_QUERY_WITH_TERMINATED_RECORDS = "SELECT (SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp OR valid_until IS NULL))" +
            " ) + (SELECT COUNT(*) FROM USERS WHERE valid_until > TO_TIMESTAMP(TO_DATE(?, 'MM/DD/YYYY')) AND valid_until < current_timestamp) AS ROWCOUNT FROM dummy";

    /**
     * Adds users whose VALID_FROM lies in the future and who have not already expired. The active
     * part requires valid_from <= current_timestamp, so the two counts are disjoint and their sum
     * counts each user once.
     */
    private static final String ACCOUNT_COUNT_QUERY_WITH_FUTURE_DATED_RECORDS = "SELECT (SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp \n" +
            "OR valid_until IS NULL))" +
            " ) + (SELECT COUNT(*) FROM USERS WHERE valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL)) AS ROWCOUNT \n"
            + "FROM dummy";

    /**
     * The condition 1<>1 is always false, so this returns no rows, only the result set metadata
     * with the column names of USERS.
     */
    private static final String USER_QUERY = "select * from users where 1<>1";
    /**
     * Ordering by CREATE_TIME descending puts the most recently created user with this name first
     * when more than one row matches.
     */
    private static final String USER_ID_QUERY = "select user_id from users where user_name = ? order by create_time desc ";
    /**
     * Returns no rows, only the column metadata of ROLES.
     */
    private static final String ROLE_DATA_QUERY = "select * from roles where 1<>1";
    /**
     * Matches granted roles by name only, so roles with the same name in different schemas all
     * match.
     */
    private static final String ROLE_QUERY = "select ROLE_ID, CREATOR, ROLE_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ?)";
    private static final String CATALOG_ROLE_QUERY_WITH_SCHEMA = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ? and GRANTEE_SCHEMA_NAME = ?)";
    /**
     * A separate query is needed because "GRANTEE_SCHEMA_NAME = ?" never matches NULL in SQL, so
     * schema-less grants can only be found with IS NULL.
     */
    private static final String CATALOG_ROLE_QUERY_WITHOUT_SCHEMA = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ? and GRANTEE_SCHEMA_NAME IS NULL)";
    private static final String PASSWD_POLICY_QUERY = "select property, value from m_password_policy";
    /**
     * Only application and system privileges are read. Privileges on other object types are left
     * out.
     */
    private static final String PRIVILEGE_QUERY = "select OBJECT_TYPE, PRIVILEGE from SYS.GRANTED_PRIVILEGES  where GRANTEE = ? and (OBJECT_TYPE ='APPLICATIONPRIVILEGE' or OBJECT_TYPE ='SYSTEMPRIVILEGE')";
    /**
     * Matches roles on name and schema together by joining them with ';;' and turning a NULL
     * schema into 'default', so equal role names in different schemas are kept apart. IFNULL is
     * needed because concatenating NULL would make the key NULL, and NULL never matches IN.
     */
    private static final String ACCOUNT_ROLE_QUERY = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ((ROLE_NAME || ';;') || IFNULL (ROLE_SCHEMA_NAME, \'default\')) in "
            + "(select ((ROLE_NAME || ';;') || IFNULL (ROLE_SCHEMA_NAME, \'default\')) from SYS.GRANTED_ROLES where GRANTEE = ?) ";

}
