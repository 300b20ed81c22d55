package branobex.connector;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.reflect.Factory;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.SensitiveTraceReturn;
import connector.common.logging.Untraced;
import branobex.connector.saphana.service.SAPHANAExceptionHandlerService;
import branobex.connector.saphana.serviceimpl.SAPHANAExceptionHandlerServiceImpl;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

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

    private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);

    private static final String ATTR_USER = "user";
    private static final String ATTR_URL = "url";
    private static final String ATTR_DRIVER = "driverClass";
    private static final String ATTR_DEPRECATED_GROUP_OBJECT = "group";

    /*
     * _lastEntityName is the last ID value read. When it is 0 the query looks up a single object by its ID,
     * otherwise it continues the iteration with the objects whose ID is greater than this value.
     */
    private long _lastEntityName = 0;
    private JDBCConnector.JDBCObjectIterator iterator = null;

    public static final String INVALID_USERNAME_OR_PASSWORD = "10";
    public static final String ERRORMSG_FOR_KERBEROS_HC = "sql syntax error: incorrect syntax near \"FOR\"";
    private int _pageSize = 1000;
    /**
     * Prepared statement to get list of all the users in database.
     */
    private PreparedStatement _aggregatePreparedStatement = null;
    /**
     * Prepared statement to get all the roles assigned to a user irrespective of roles belonging to a schema or not
     */
    private PreparedStatement _rolePreparedStatement = null;
    /**
     * Prepared statement to get roles assigned to a user without a schema
     */
    private PreparedStatement _rolePreparedStatementWithoutSchema = null;
    /**
     * Prepared statement to get roles assigned to a user belonging to a schema
     */
    private PreparedStatement _rolePreparedStatementWithSchema = null;
    /**
     * Prepared statement to fetch all the privileges assigned to a user.
     */
    private PreparedStatement _privilegePreparedStatement = null;
    private PreparedStatement samlDetailsPreparedStatement = null;
    private PreparedStatement kerberosDetailsPreparedStatement = null;
    /**
     * PreparedStatement to run sql for saml schema auth details
     */
    private PreparedStatement samlSchemaDetailsPreparedStatement = null;

    //for aggregation.
    private int currentCount;
    private long totalRecordCount;
    private long activeAccountRecordCount;
    private long objectCount = 0;
    private static final String DELIMITER = ".";
    private int _pwdLockTimeVal = -1;
    private static final int DEFAULT_VALUE = -1;
    // Maximum times allowed to retry a password.
    private String _maxConnectAttempts = "0";
    private String _forcePwdChangeServerPolicy = "true";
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

    /**
     * disablePassword reads this to decide whether a failed disable should drop the user again.
     * Only Create triggers the drop.
     */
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
    private boolean isHanaCloud = false;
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
    // manifest attributes read from the driver jar
    private static final List<String> REQ_ATTR_LIST_FOR_JAR = Arrays.asList("Bundle-ManifestVersion",
            "Bundle-RequiredExecutionEnvironment", "Bundle-Version", "Implementation-Version");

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
    private List<String> customUserParameters = null;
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

    // Flag to check if the terminated accounts need to be managed/aggregated
    private boolean _manageTerminatedAccounts = false;
    // Flag to check if the future dated accounts need to be managed/aggregated
    private boolean manageFutureDatedAccounts = false;
    private String jarClass = "com.sap.db.jdbc.Driver";
    private String jarClassName = "com.sap.db.jdbc.DriverSapDB";
    // Date for which terminated records needs to be aggregated - any accounts that is valid_until greather than this date will be aggregated.
    private String _effectiveDateForTerminatedAccounts;
    //The list of all queries to be used for different iteration methods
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
    /**
     * UNKNOWN is the starting object type before any account or role type is chosen.
     */
    private ObjectType _currObjType = ObjectType.UNKNOWN;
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


    /** Enum type indicating the password is in Initial or Permanent mode. */
    enum PasswordMode {
        INITIAL, PERMANENT
    }

    /**
     * Enum type for different types of entitlements
     */
    enum SAPHANAGroupType {
        CATALOG_ROLES, REPOSITORY_ROLES, SYSTEM_PRIVILEGES, APPLICATION_PRIVILEGES
    }

	public SAPHANAConnector(Application conf) {
		super(conf);

		_applicationName = getApplication().getName();
		_manageTerminatedAccounts = Util.otob(getAttribute("manageTerminatedAccounts"));
		manageFutureDatedAccounts = Util.otob(getAttribute("manageFutureDatedAccounts"));
		_SAPHANAExceptionHandlerService = new SAPHANAExceptionHandlerServiceImpl();

		// The application name and type are set on LoggerUtil at construction, so later log lines
		// carry them.
		LoggerUtil.setApplication(_applicationName);
		LoggerUtil.setAppType(getApplication().getType());
	}
	
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		List<AttributeDefinition> config = new ArrayList();
		config.add(new AttributeDefinition("user", "string", "Connection User", true, ""));
		config.add(new AttributeDefinition("password", "secret", "Password"));
		config.add(new AttributeDefinition("url", "string", "url to the database.",
				true, "jdbc:sap://<HOST>:<PORT>/?databaseName=<dbName>"));
		config.add(new AttributeDefinition("driverClass", "string", "JDBC Driver Class",true,"com.sap.db.jdbc.Driver"));
		// Defaults to _pageSize, which is 1000.
		config.add(new AttributeDefinition("chunkToFetch", "int", "attribute which is used for getting n number of data in one chunk while iteration",false, _pageSize));
		return config;
	}
	
	/*
	 * testConnection method to check whether connector is able to connects with SAP HANA db or not.
	 * Providing configuration of SAP HANA is required to get the response.
	 * Throws ConnectorException if any exception occurs during connection establishment.
	 */
	@Override
	public void testConfiguration() throws ConnectorException {
		Map<String, Object> connectionMap = new HashMap<>();
		Connection connection = null;
		LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
		
		try {
			// Validation runs before any connection attempt, so a missing setting fails without
			// contacting the database.
			connectionMap = validateConfigParameters();
			connection = getConnection(connectionMap);
			log.info(() -> "Test Connection successful with SAP HANA db");
		} catch (ConnectorException ex) {
			log.error(() -> "Exception in testConnection for application : " + _applicationName + " exception is ", ex);
			throw ex;
		} catch (Exception e) {
			throw new ConnectorException(e.getMessage(), e);
		} finally {
			closeConnection(connection);
		}
	}
	
	/*
	 * validateConfigParameters checks all the mandatory configuration parameters(User, Password, DB_URL, JDBC Driver Class).
	 * Throws ConnectorException if any parameter is not configured properly.
	 */	
	protected Map<String, Object> validateConfigParameters() throws ConnectorException {
		Map<String, Object> connectionMap = new HashMap<String, Object>();
		try {
			// validate connection user
			String user = getStringAttribute("user");

			if (Util.isNullOrEmpty(user))
				throw new ConnectorException("User Name is required and can not be null");

			// validate User password
			String password = getEncryptedSchemaConfig(getSchema("account"), "password");

			if (Util.isNullOrEmpty(password))
				throw new ConnectorException("Password is required and can not be null");

			// validate database url
			String url = getStringAttribute("dbURL");

			// An explicitly configured dbURL wins, and url is used only when dbURL is null or
			// empty.
			if (Util.isNullOrEmpty(url))
				url = getStringAttribute("url");

			if (Util.isNullOrEmpty(url))
				throw new ConnectorException("Database URL is required and can not be null");

			// validate Driver Class
			String driverClass = getStringAttribute("jdbcDriverClass");

			// jdbcDriverClass takes precedence, and driverClass is the fallback, the same way the
			// URL is resolved.
			if (Util.isNullOrEmpty(driverClass))
				driverClass = getStringAttribute("driverClass");

			if (Util.isNullOrEmpty(driverClass))
				throw new ConnectorException("Driver Class is required and can not be null");

			// These four keys are the ones getConnection reads. Every value is non-empty by this
			// point because each check above throws first.
			connectionMap.put("url", url);
			connectionMap.put("user", user);
			connectionMap.put("password", password);
			connectionMap.put("driverClass", driverClass);
			
		} catch (ConnectorException e) {
			log.error(() -> "Exception in validateConfigParameters for application : " + _applicationName + " exception is ", e);
			throw e;
		} catch (Exception e) {
			log.error(() -> "Exception in validateConfigParameters for application : " + _applicationName + " exception is ", e);
			String errorMsg = e.getMessage();
			throw new ConnectorException(errorMsg, e);
		}
		return connectionMap;
	}
	
	/*
	 * getConnection(Map<String, Object> connectionMap) method gets connection with SAP HANA DB
	 * without a schema.
	 */
	protected Connection getConnection(Map<String, Object> connectionMap) throws ConnectorException, GeneralException {

		// The null first argument requests a connection with no schema.
		Connection con = getConnection(null, connectionMap);
		return con;

	}

	@Override
	protected Connection getConnection(Schema schema, Map<String, Object> connectionMap)
			throws GeneralException, ConnectorException {

		Connection connection = null;

		try {

			Attributes attributes = getAttributes();
			if (attributes != null) {
				Set<String> setKeys = attributes.keySet();
				if (setKeys != null) {
					for (String key : setKeys) {
						// Keys with the "pool." prefix are copied into the connection map with the
						// prefix removed, so "pool.maxActive" becomes "maxActive". An existing
						// entry with that name is overwritten.
						if (key.startsWith("pool.")) {
							String newKey = key.substring("pool.".length());
							connectionMap.put(newKey, attributes.get(key));
						}
					}
				}
			}

			connection = JDBCUtil.getConnection(connectionMap);

		} catch (Exception e) {
			// If the handler returns instead of throwing, this method returns null.
			_SAPHANAExceptionHandlerService.handleSAPHANAException(e, null,
					SAPHANAExceptionHandlerService.ExceptionOperationTypes.GETCONNECTION);
		}

		return connection;
	}

	@Override
	public ResourceObject getObject(final String objectType, final String identity,
			final Map<String, Object> options)
			throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {

		LoggerUtil.setOperation(LoggerUtil.opGetObject);
		ResourceObject ro = null;
		Connection connection = null;

		Map<String, Object> connectionMap = new HashMap<>();

		String objType = objectType;
		// A null object type is looked up as "account".
		if (null == objectType)
			objType = SAPHANAConnector.ObjectType.ACCOUNT.toString().toLowerCase();
		LoggerUtil.setObjectType(objType);

		Schema schema = null;

		try {

			// A null or empty identity fails as not found before any connection is opened.
			if (Util.isNullOrEmpty(identity))
				throw new ObjectNotFoundException("Object " + identity + " not found for Application :" + this._applicationName);
			connectionMap = this.validateConfigParameters();

			connection = getConnection(connectionMap);
			checkForHanaCloud(connection);

			ro = getObjectInternal(connection, objType, identity, options, schema);

		} catch (ObjectNotFoundException e) {
			log.error(() -> "ObjectNotFoundException in getObject method for Application : " + _applicationName, e);
			throw e;
		} catch (Exception e) {
			log.error(() -> "Exception in getObject method for Application : "
					+ _applicationName, e);
			throw new ConnectorException(e);
		} finally {
			// The connection is closed on every path, including the not-found path.
			closeConnection(connection);
		}
		return ro;
	}

	private ResourceObject getObjectInternal(Connection connection, final String objectType, final String identity,
			final Map<String, Object> options, Schema schema)
			throws ObjectNotFoundException, ConnectorException {
		ResourceObject ro = null;
		ResultSet result = null;

		schema = getSchema(objectType);
		_columnList = null;

		try {

			// The type is matched case-insensitively. Anything other than account or catalog role
			// is handled as a repository role.
			if (objectType.toString().equalsIgnoreCase(SAPHANAConnector.ObjectType.ACCOUNT.toString())) {
				_currObjType = SAPHANAConnector.ObjectType.ACCOUNT;
				// The password policy is read only for accounts.
				String stmtText = "select property, value from m_password_policy";
				getPasswordPolicyDetails(connection, stmtText);
				initializePreparedStatements(connection, schema, null, options);
			} else if (objectType.toString().equalsIgnoreCase(SAPHANAConnector.ObjectType.CATALOG_ROLE.toString())) {
				_currObjType = SAPHANAConnector.ObjectType.CATALOG_ROLE;
				initializePreparedStatements(connection, schema, null, options);
			} else {
				_currObjType = SAPHANAConnector.ObjectType.REPOSITORY_ROLE;
				initializePreparedStatements(connection, schema, null, options);
			}
			// The aggregate statement is bound to this one identity, so at most one matching
			// object is built.
			_aggregatePreparedStatement.setString(1, identity);

			result = executeStatement(_aggregatePreparedStatement, true);

			_columnList = getColumnNamesAndLabels(result);

			this._ruleState = new HashMap<String, Object>();

			// Only the first row is used. No rows means the object does not exist.
			if (result.next()) {

				ro = buildObject(connection, schema, result);
			} else {
				throw new ObjectNotFoundException("Object not found " + identity + " for Application : " + _applicationName);
			}
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			// All statements are closed whether or not this object type prepared them.
			this._lastEntityName = 0;
			closeResult(result);
			closeStatement(_aggregatePreparedStatement);
			closeStatement(_rolePreparedStatement);
			closeStatement(_rolePreparedStatementWithSchema);
			closeStatement(_rolePreparedStatementWithoutSchema);
			closeStatement(_privilegePreparedStatement);
			closeStatement(this.samlSchemaDetailsPreparedStatement);
		}

		return ro;
	}

	@Override
	public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException {

		List<ProvisioningPlan.AbstractRequest> absReqList = null;
		ProvisioningResult result = new ProvisioningResult();
		if (null != plan) {
			try {
				absReqList = plan.getAllRequests();
				if (Util.size(absReqList) > 0) {
					// Requests run in plan order, and every request is given the same result
					// object.
					for (ProvisioningPlan.AbstractRequest objReq : absReqList) {
						String strActualError = null;
						try {
							// A failing request adds its message to the shared result, and the
							// loop goes on with the next request.
							handleObjectRequest(objReq);
						} catch (Exception objRequestFailureException) {
							// Record the error on the result and move on to the next request
							log.error(() -> "Exception occured in provision method while handling Object Request for Application " + _applicationName, objRequestFailureException);
							strActualError = objRequestFailureException.getMessage();
							result.addError(strActualError);
							shouldRetry(objRequestFailureException, null, result);
							objReq.setResult(result);
							continue; /** continue with next AbstractRequest */
						}
						// No error recorded for this request
						if (Util.isNullOrEmpty(strActualError)) {
							result.setStatus("committed");
							// Populate existing object in case operation was not Delete
							if (!objReq.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
								// The object is always refetched as an account. If the refetch
								// fails, the outer catch marks the whole result failed and throws.
								String objectType = SAPHANAConnector.ObjectType.ACCOUNT.toString().toLowerCase();
								result.setObject(
										getObject(objectType, objReq.getNativeIdentity(), null));
							}
						}
						objReq.setResult(result);
					}
				}
			} catch (Exception exception) {
				log.error(() -> "Exception occured in provision method while handling Object Request for Application "
						+ _applicationName, exception);
				result.addError(exception.getMessage());
				result.setStatus("failed");
				throw new GeneralException(exception);
			} finally {
				// The current account object is cleared even when provisioning throws.
				this._currentResourceObject = null;
			}
		}

		return result;
	}

    /**********************************************************************************************/
    /*****************************************Provisioning methods*********************************/
    /**********************************************************************************************/


    /**
     * Fetch data of the user to be provisioned with the corresponding operation
     * invoke its corresponding method
     *
     * @throws ObjectNotFoundException
     *
     * @throws Exception
     */
    private void handleObjectRequest(final AbstractRequest objectReq) throws ObjectNotFoundException, Exception {
        ObjectOperation objOp = objectReq.getOp();
        String objectType = objectReq.getType();
        final String userId = objectReq.getNativeIdentity();
        String userName = null;
        Connection connection = null;

        try {
            // Default object type is 'account'
            if (null == objectType) {
                // The lowercase default still passes the case-insensitive account check below.
                objectType = ObjectType.ACCOUNT.toString().toLowerCase();
            }

            // Check for the type of object to be provisioned
            if (!objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
                throw new ConnectorException("Group Provisioning operations are not supported for SAP HANA Connector");
            }
            this._currObjType = ObjectType.ACCOUNT;
            log.debug(() -> "Explicitly setting objectType in mdc log from handleObjectRequest api " + this._currObjType.toString());
            LoggerUtil.setObjectType(_currObjType.toString());

            // Getting configuration properties as user parameters.
            Map<String, Object> connectionMap = new HashMap<>();
            connectionMap = this.validateConfigParameters();

            connection = getConnection(connectionMap);

            checkForHanaCloud(connection);
            
            this._currentResourceObject = null;
            // Getting the _currentResourceObject of the the user from the users table
            if (!objOp.equals(ObjectOperation.Create)) {
                this._currentResourceObject  = getObjectInternal(connection, objectType, userId, null, null);
                if(null != this._currentResourceObject) {
                    userName = Util.otos(this._currentResourceObject.get("USER_NAME"));
                }
            }
            // userName is reassigned above, so the log lambdas below need this effectively final
            // copy.
            String userNameToLog = userName;

            
            switch (objOp) {
                case Create:
                    log.info(() -> "Request for Create operation for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Create;
                    create(objectReq, connection);
                    break;
                case Enable:
                    log.info(() -> "Request for Enable operation for user: " + userNameToLog + " for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Enable;
                    enable(objectReq, connection, userName, userId);
                    break;
                case Disable:
                    log.info(() -> "Request for Disable operation for user: " + userNameToLog + " for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Disable;
                    disable(objectReq, connection, userName, userId);
                    break;
                // Unlock and Delete do not set currentOperationType, so it keeps whatever value an
                // earlier request left.
                case Unlock:
                    log.info(() -> "Request for Unlock operation for user: " + userNameToLog + " for application " + _applicationName );
                    unlock(objectReq, connection, userName);
                    break;
                case Modify:
                    log.info(() -> "Request for Modify operation for user: " + userNameToLog + " for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Modify;
                    modify(objectReq, connection, userName, userId);
                    break;
                case Delete:
                    log.info(() -> "Request for Delete operation for user: " + userNameToLog + " for application " + _applicationName );
                    delete(objectReq, connection, userName, userId);
                    break;
                default:
                    break;
            }

        } catch (ObjectNotFoundException e){
            log.error(() -> "ObjectNotFoundException in handleObjectRequest method for User with ID " + userId + " for Application : " + this._applicationName, e);
            throw new ObjectNotFoundException("The request could not be executed as user ID " + userId +
                    " is either inactive, end-dated or does not exist.");
        } catch (Exception e) {
            log.error(() -> "Exception in handleObjectRequest method for Application " + this._applicationName, e);
            throw e;
        } finally {
            // Runs on every path, including when an operation throws.
            closeConnection(connection);
        }
    }

    /**
     * Used to get the user id from username
     * @param connection the connection to the application
     * @param userName the userName of the user
     * @return primary key of the user(userid)
     * @throws ConnectorException
     */
    private String getUserIDFromName(Connection connection, String userName) throws ConnectorException {

        PreparedStatement stmt = null;
        ResultSet result = null;
        String userId = null;

        try {
            // If several rows share a user name, the most recently created one wins.
            String getUserIDQuery = "select user_id from users where user_name = ? order by create_time desc ";
            stmt = connection.prepareStatement(getUserIDQuery);
            stmt.setString(1, userName);
            result = executeStatement(stmt, true);

            if(result.next()) {
                userId = result.getString(1);
            }else {
                // The catch below wraps this not-found case, so callers always receive a
                // ConnectorException, never an ObjectNotFoundException.
                throw new ObjectNotFoundException("Object " + userName + " not found for Application :" + _applicationName);
            }

        } catch (Exception e) {
            log.error(() -> "Exception in getUserIDFromName method for Application : " + this._applicationName, e);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
            closeResult(result);
        }
        return userId;
    }


    /**
     * Enables the user. Without managed terminated or future dated accounts the user
     * is only activated. Otherwise a deactivated user is activated and its validity
     * period is updated: if VALID_UNTIL is still after the current database timestamp
     * only VALID_FROM is set to now, else the validity is set from now until forever.
     *
     * @param req the account request
     * @param connection the db connection
     *
     * @throws SQLException
     *
     * @throws ConnectorException
     *
     * @throws java.text.ParseException
     */
    public void enable(final AbstractRequest req, final Connection connection, final String userName, final String userId)
            throws SQLException, ConnectorException, java.text.ParseException {

        // The operation and native identity are set in the logging context before any statement
        // runs.
        LoggerUtil.setOperation(LoggerUtil.opEnable);
        LoggerUtil.setNativeIdentity(userName);

        AccountRequest accReq = (AccountRequest) req;
        List<AttributeRequest> attrReqToProv = accReq.getAttributeRequests();
        boolean isSuccess = false;

        // Without either flag only the ACTIVATE is issued and the validity period is left
        // unchanged.
        if (!this._manageTerminatedAccounts && !this.manageFutureDatedAccounts) {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER USER ");
            sql.append(quoteIdentifier(userName));
            sql.append(" ACTIVATE");
            executeQuery(connection, sql.toString());
            isSuccess = true;
        } else {

            Map<String, String> userCurrentStatusMap = getUserCurrentStatus(connection, userName);

            if(userCurrentStatusMap == null) {
                throw new ConnectorException("Invalid user name: " + userName);
            }

            String validFrom = userCurrentStatusMap.get("VALID_FROM");
            if(null != validFrom) {
                // Checked before any ALTER runs, so a rejected VALID_FROM leaves the user
                // unchanged.
                validateValidFromWithFutureDate(connection, validFrom);
            }
            String userStatus = userCurrentStatusMap.get("USER_DEACTIVATED");
            String validTill = userCurrentStatusMap.get("VALID_UNTIL");
            // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f...] form and throws
            // IllegalArgumentException otherwise.
            Timestamp validTillTimestamp = validTill == null ? null : Timestamp.valueOf(validTill);

            // Comparing against the database clock keeps the result independent of the connector
            // host's clock.
            Timestamp currSysTimeStamp = getDBServerCurrentTimestamp(connection);

            StringBuilder userEnableQuery = new StringBuilder();
            userEnableQuery.append("ALTER USER ");
            userEnableQuery.append(quoteIdentifier(userName));

            // ACTIVATE runs only for a deactivated user. The validity update below runs in every
            // case as a separate statement.
            if(Util.atob(userStatus)) {
                final String query = userEnableQuery.toString() + " ACTIVATE ";
                log.debug(() -> "Query for activating for user '" + userName + "'");
                executeQuery(connection, query) ;
                isSuccess = true;
            }

        /*

         If validTillTimestamp > currentsystemTimestamp:
         - Update valid_from to now

         Otherwise:
         - Update valid_from to now
         - Update valid_till to forever

         */

            if (null != validTillTimestamp && validTillTimestamp.after(currSysTimeStamp)) {

                // A VALID_UNTIL still in the future is kept and only the start moves to now. A
                // null or past VALID_UNTIL takes the else branch and becomes FOREVER.
                userEnableQuery.append(" VALID FROM");
                userEnableQuery.append(" NOW");
                log.debug(() -> "Query for updating valid from for user '" + userName + "'");
                executeQuery(connection, userEnableQuery.toString());
                isSuccess = true;
            } else {
                userEnableQuery.append(" VALID FROM");
                userEnableQuery.append(" NOW");
                userEnableQuery.append(" UNTIL");
                userEnableQuery.append(" FOREVER");
                log.debug(() -> "Query for updating valid from and valid till dates for user '" + userName + "'");
                executeQuery(connection, userEnableQuery.toString());
                isSuccess = true;
            }
        }
        // Attribute requests go to handleAttributeRequestAccount after the enable statements have
        // run.
        if (attrReqToProv != null && attrReqToProv.size() > 0) {
            handleAttributeRequestAccount(connection, attrReqToProv.listIterator(), req, userName, userId,true);
        }

        if(isSuccess) {
            log.info(() -> "User " + userName + " Enabled Successfully");
        }

        if (attrReqToProv != null && attrReqToProv.size() > 0) {
            log.warn(() -> " Modify Operations are currently not supported ");
        }

    }

    /**
     * Returns the given name as a delimited SQL identifier, doubling any
     * embedded double quotes.
     *
     * @param name the identifier name
     * @return the delimited identifier
     */
    private static String quoteIdentifier(final String name) {
        if (name == null) {
            return null;
        }
        // Wraps the name in double quotes and doubles each embedded quote, so a"b becomes "a""b".
        // A delimited name is matched case-sensitively in SQL. A null name returns null.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Executes the given statement on the connection
     *
     * @param connection the db connection
     * @param query the statement to execute
     *
     * @throws ConnectorException
     *
     * @throws SQLException
     */
    private void executeQuery(final Connection connection, final String query)
            throws ConnectorException, SQLException {

        PreparedStatement stmt = null;

        try {
            log.debug(() -> "Executing query '" + query );
            // Identifiers cannot be bound as JDBC parameters, so callers inline the user name
            // through quoteIdentifier and the statement is prepared with no placeholders.
            stmt = connection.prepareStatement(query);

            executeStatement(stmt, false);

        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * Reads the clock from the database server rather than the JVM, so validity dates compare
     * against the same clock the database uses. Returns null if the query yields no row.
     */
    private Timestamp getDBServerCurrentTimestamp(
            final Connection connection) throws ConnectorException {
        HashMap<String, Object> columnsToFetchTimeStamp = new HashMap<>();
        String columnToGet = "ADD_SECONDS(current_timestamp, 0)";
        columnsToFetchTimeStamp.put(columnToGet, null);
        try {
            getDataFromSQLFunction(connection, columnsToFetchTimeStamp);
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
        return (Timestamp) columnsToFetchTimeStamp.get(columnToGet);
    }

    /**
     * Returns null when no user has this name. All three columns come back as strings.
     */
    private Map<String, String> getUserCurrentStatus(
            final Connection connection, final String userName)
            throws SQLException, ConnectorException {
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            String query = "Select VALID_FROM,VALID_UNTIL,USER_DEACTIVATED "
                    + "from USERS WHERE USER_NAME=?";
            stmt = connection.prepareStatement(query);
            stmt.setString(1, userName);
            result = executeStatement(stmt, true);
            Map<String, String> userStatusMap = null;

            if (result.next()) {
                userStatusMap = new HashMap<>();
                userStatusMap.put("USER_DEACTIVATED",
                        result.getString("USER_DEACTIVATED"));
                userStatusMap.put("VALID_FROM",
                        result.getString("VALID_FROM"));
                userStatusMap.put("VALID_UNTIL",
                        result.getString("VALID_UNTIL"));

            }
            return userStatusMap;
        } finally {
            closeStatement(stmt);
            closeResult(result);
        }
    }

    public void disable(final ProvisioningPlan.AbstractRequest provisionRequest,
            final Connection connection, final String userName, final String userid)
            throws SQLException, ConnectorException {
        LoggerUtil.setOperation(LoggerUtil.opDisable);
        LoggerUtil.setNativeIdentity(userName);
        ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) provisionRequest;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = (List<ProvisioningPlan.AttributeRequest>) accReq
                .getAttributeRequests();
        boolean isSuccess = false;
        // With neither flag set, the user is only deactivated and the validity dates are left
        // alone.
        if (!_manageTerminatedAccounts && !manageFutureDatedAccounts) {
            StringBuilder sql1 = new StringBuilder();
            sql1.append("ALTER USER ");
            sql1.append(toUserIdentifier(userName));
            sql1.append(" DEACTIVATE");

            executeQuery(connection, sql1.toString());
            isSuccess = true;
        } else {
            Map<String, String> userCurrentStatusMap = getUserCurrentStatus(connection, userName);
            if (userCurrentStatusMap == null) {
                throw new ConnectorException("Invalid user name: " + userName);
            }
            String userStatus = userCurrentStatusMap.get("USER_DEACTIVATED");
            String validTill = userCurrentStatusMap.get("VALID_UNTIL");

            // Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f...] form.
            Timestamp validFromTimestamp = Timestamp.valueOf(userCurrentStatusMap.get("VALID_FROM"));

            Timestamp validTillTimestamp = validTill == null ? null : Timestamp.valueOf(validTill);

            Timestamp currSysTimeStamp = getDBServerCurrentTimestamp(connection);

            StringBuilder userDisableQuery = new StringBuilder();
            userDisableQuery.append("ALTER USER ");
            userDisableQuery.append(toUserIdentifier(userName));

            // Deactivation runs only if the user is not already deactivated. Only this path marks
            // the call as a success for the info log.
            if (!Util.atob(userStatus)) {
                String disableQuery = userDisableQuery.toString() + " DEACTIVATE ";
                log.debug(() -> "Executing query for deactivating for user '" + userName + "'");

                executeQuery(connection, disableQuery.toString());
                isSuccess = true;
            }

            // Validity is cut short only if it is open-ended, or if the server time falls strictly
            // between VALID_FROM and VALID_UNTIL. If it has already ended or not yet started, it
            // is left as it is.
            if ((validTillTimestamp == null) || (validTillTimestamp.after(currSysTimeStamp)
                    && validFromTimestamp.before(currSysTimeStamp))) {
                userDisableQuery.append(" VALID UNTIL '");
                // The end is set 30 seconds after server time. For example, 12:00:00.0 becomes
                // 12:00:30.0.
                Timestamp newValidTillTimestamp = new java.sql.Timestamp(
                        currSysTimeStamp.getTime() + 30000L);
                userDisableQuery.append(newValidTillTimestamp.toString());
                userDisableQuery.append("'");
                log.debug(() -> "Query for updating valid till date for user '" + userName + "'");
                executeQuery(connection, userDisableQuery.toString());
            }
        }

        if (Util.size(attrReqToProv) > 0) {
            ListIterator<ProvisioningPlan.AttributeRequest> iterator1 = attrReqToProv.listIterator();
            handleAttributeRequestAccount(connection, iterator1, provisionRequest, userName, userid,
                    true);
        }
        if (isSuccess) {
            log.info(() -> "User " + userName + " Disabled Successfully");
        }
        // The warning is logged even though the attribute requests were just passed to
        // handleAttributeRequestAccount.
        if (Util.size(attrReqToProv) > 0) {
            log.warn(() -> " Modify Operations are currently not supported ");
        }
    }

    public void unlock(final ProvisioningPlan.AbstractRequest provisionRequest,
            final Connection connection, final String userName) throws Exception {
        LoggerUtil.setOperation(LoggerUtil.opUnlock);
        LoggerUtil.setNativeIdentity(userName);
        List<String> errorList = new ArrayList<String>();

        // Runs before any attribute requests are looked at, so an unlock failure ends the call
        // first.
        unlockAccount(connection, userName);

        ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) provisionRequest;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = accReq.getAttributeRequests();
        try {
            if (Util.size(attrReqToProv) > 0) {
                log.warn(() -> " Modify Operations are currently not supported ");

            }
        } catch (Exception e) {
            log.error(() -> "Exception occured in unlock method, while modifying user " + userName
                    + " for Application : " + _applicationName, e);
            errorList.add(e.getMessage());
        }
        // Collected messages are joined into one comma-separated exception.
        if (Util.size(errorList) > 0) {
            String errorCsvList = Util.listToCsv(errorList);
            throw new Exception(errorCsvList);
        }
    }

    private void unlockAccount(final Connection connection, final String userName)
            throws Exception {
        PreparedStatement stmt = null;
        StringBuilder sql1 = new StringBuilder();
        sql1.append("ALTER USER ");
        sql1.append(toUserIdentifier(userName));
        // Clears the count of failed connect attempts for the user.
        sql1.append(" RESET CONNECT ATTEMPTS");
        try {
            stmt = connection.prepareStatement(sql1.toString());
            executeStatement(stmt, false);
        } catch (Exception e) {
            log.error(() -> "Exception while unlocking user " + userName
                    + " for Application : " + _applicationName);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    public void delete(final ProvisioningPlan.AbstractRequest deletePlan,
            final Connection connection, final String userName, final String identity)
            throws Exception {
        LoggerUtil.setOperation(LoggerUtil.opDelete);
        LoggerUtil.setNativeIdentity(userName);
        PreparedStatement stmt = null;

        Timestamp currSysTimeStamp = null;
        HashMap<String, Object> columnsToFetch = new HashMap<>();
        // In delete, the end date is 30 seconds after server time, unlike the 0-second offset used
        // when reading the current time.
        String columnToGet = "ADD_SECONDS(current_timestamp, 30)";
        columnsToFetch.put(columnToGet, null);
        getDataFromSQLFunction(connection, columnsToFetch);
        if (!Util.isEmpty(columnsToFetch)) {
            currSysTimeStamp = (Timestamp) columnsToFetch.get(columnToGet);
        }

        StringBuilder sql = new StringBuilder();
        // Both settings default to true when unset. By default a delete end-dates the user instead
        // of dropping it.
        boolean endDateUser = getAttribute("endDateOnDelete") == null
                ? true
                : getBooleanAttribute("endDateOnDelete");
        boolean useRestrictOnDrop = getAttribute("useRestrictOnDrop") == null
                ? true
                : getBooleanAttribute("useRestrictOnDrop");

        if (endDateUser) {
            sql.append("ALTER USER ");
            sql.append(toUserIdentifier(userName));
            sql.append(" VALID UNTIL '");
            sql.append(currSysTimeStamp);
            sql.append("'");
        } else {
            sql.append("DROP USER ");
            sql.append(toUserIdentifier(userName));
            // CASCADE is added only when useRestrictOnDrop is explicitly false.
            if (!useRestrictOnDrop) {
                sql.append(" CASCADE");
            }
        }

        try {
            log.debug(() -> "Query used for deleting user " + userName + ":" + sql.toString());
            stmt = connection.prepareStatement(sql.toString());
            executeStatement(stmt, false);
            log.info(() -> "Delete operation successfull for user " + userName);
        } catch (Exception e) {
            log.error(() -> "Exception while deleting user " + userName
                    + " for Application : " + _applicationName + " Exception is ", e);
            throw e;
        } finally {
            closeStatement(stmt);
        }

    }

    private void getDataFromSQLFunction(
            final Connection connection, final HashMap<String, Object> columnsToFetch)
            throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        StringBuffer finalColumnNames = new StringBuffer();
        Set<String> columnsToQuery = columnsToFetch.keySet();
        for (String column : columnsToQuery) {
            finalColumnNames.append(column);
            finalColumnNames.append(",");
        }
        // The map needs at least one key. On an empty map the index is -1 and deleteCharAt throws.
        int lastCharIndex = finalColumnNames.length() - 1;
        finalColumnNames.deleteCharAt(lastCharIndex);
        try {
            // Keys are pasted into the select list as they stand, so they must be SQL expressions
            // that are valid against DUMMY.
            String query = "select " + finalColumnNames + " from dummy";
            int columnCount = 0;
            stmt = connection.prepareStatement(query);
            result = executeStatement(stmt, true);
            // If no row comes back, every value keeps what the caller put in, here null.
            if (result.next()) {
                // Values are assigned by position, so this relies on the key set iterating in the
                // same order as when the column list was built. The map is not structurally
                // changed in between, because put only replaces values of keys that already exist.
                for (String nextColumn : columnsToQuery) {
                    columnCount++;
                    columnsToFetch.put(nextColumn, result.getObject(columnCount));
                }
            }
        } catch (Exception e) {
            log.error(() -> "Exception in getDataFromSQLFunction method for Application : "
                    + _applicationName + " Exception is ", e);
            throw e;
        } finally {
            closeStatement(stmt);
            closeResult(result);
        }
    }

    /**
     * Handles a modify request: checks that the account request carries attribute requests and applies them to the
     * existing user.
     *
     * @param req
     *        The account request.
     * @throws ConnectorException
     */
    @ConnectorTracer()
    public void modify(final ProvisioningPlan.AbstractRequest req, final Connection con, final String nativeId, final String objectType)
            throws SQLException, ConnectorException {

        LoggerUtil.setOperation(LoggerUtil.opModify);
        LoggerUtil.setNativeIdentity(nativeId);

        String objectName = nativeId;
        String identityAttribute = objectType;

        ListIterator<ProvisioningPlan.AttributeRequest> itrProvList = null;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = null;


        // Requests that are not account requests are ignored without error.
        if (req.isAccountRequest()) {
            final ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) req;
            attrReqToProv = accReq.getAttributeRequests();
            // An empty list of attribute requests is rejected before any database call.
            if (Util.size(attrReqToProv) <= 0) {
                log.error(() -> "Account request for Modify operation is empty");
                throw new ConnectorException("Account request for Modify operation is empty");
            }

            itrProvList = attrReqToProv.listIterator();
            handleAttributeRequestAccount(con, itrProvList, req, objectName, identityAttribute, true);
        }

    }

    /**
     * Changes the password of the user. With pre-expiry the password is set in initial mode, otherwise in permanent mode.
     *
     * @param password
     *        New Password
     * @param userName
     *        username of the user
     * @param connection
     *        The {@code Connection}
     * @param isPreExpire
     *        - if pre-expiration of password is needed
     * @throws ConnectorException
     */
    @ConnectorTracer()
    public void changePassword(final String password, final String userName, final Connection connection, final boolean isPreExpire)
            throws ConnectorException, SQLException {

        try {

            LoggerUtil.setOperation(LoggerUtil.opChangePassword);

            // Pre-expiry order: set the password in initial mode, force initial mode, enable the
            // password, then unlock if the fetched account is marked locked. This path needs
            // _currentResourceObject to be set.
            if (isPreExpire) {
                log.info(() -> "Request by Administrator for change password operation for user " + userName + " for application " + _applicationName);
                // Set the password in initial mode
                setPasswordInitialMode(userName, connection, password);
                // Changing the password mode to initial
                forcePasswordinInitalMode(userName, connection);

                // Enabling the password
                enablePassword(connection, userName);

                // unlocking an already locked account
                if (Util.otob(_currentResourceObject.get("IIQLocked"))) {
                    unlockAccount(connection, userName);
                }

            } else {
                log.info(() -> "Self password change request by user " + userName + " for application " + _applicationName);

                // A self change sets the password as permanent and never unlocks the account.
                setPasswordInPermanentMode(userName, connection, password);
                // Enabling the password
                enablePassword(connection, userName);
            }

        } catch (final Exception e) {
            log.error(() -> "Exception while changing password of user " + userName + " for Application : " + _applicationName);
            throw new ConnectorException(e);
        }

    }

    /**
     * An implementation of this method should create the specified account on the managed system. The account data is available in the
     * ProvisioningPlan.
     *
     * @param req
     *        The ProvisioningPlan containing the account data.
     * @throws ConnectorException
     */
    @ConnectorTracer()
    public void create(final ProvisioningPlan.AbstractRequest req, final Connection con) throws ConnectorException, SQLException {

        LoggerUtil.setOperation(LoggerUtil.opCreate);

        ListIterator<ProvisioningPlan.AttributeRequest> itrProvList = null;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = null;

        if (req.isAccountRequest()) {
            final ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) req;
            attrReqToProv = accReq.getAttributeRequests();
            if (Util.size(attrReqToProv) <= 0) {
                log.error(() -> "Account request for create operation is empty");
                throw new ConnectorException("Account request for create operation is empty");
            }

            // Iterator to iterate through all the attributes in AttrubuteRequest
            itrProvList = attrReqToProv.listIterator();
            // No object name is passed on create; the name comes back from createUser.
            handleAttributeRequestAccount(con, itrProvList, req, null, null, false);
        }
    }

    /**
     * This method iterates through the Provisioning Plan to take appropriate action on the HANA managed system
     *
     * @param conn
     *        - Connection to Application
     * @param itrProvList
     *        - Provisioning Plan
     * @param req
     *        - the request being provisioned
     */
    @ConnectorTracer()
    private void handleAttributeRequestAccount(final Connection conn, final ListIterator<ProvisioningPlan.AttributeRequest> itrProvList,
                                               final ProvisioningPlan.AbstractRequest req, String objectName, String identityAttribute, final boolean isModify)
            throws ConnectorException, SQLException {

        ProvisioningPlan.AttributeRequest provElements = null;
        String objAttrName = null;
        Object objAttrValue = null;
        boolean isEntitlementAttrReq = false;
        String password = null;
        String userName = null;
        boolean isPreExpire = false;
        String isRestricted = null;
        PasswordMode passwordMode = null;
        String emailAddress = null;
        String timeZone = null;
        String validFrom = null;
        String validUntil = null;
        String disablePassword = null;
        boolean isKerberos = false;
        String externalIdentifierKerberos = null;
        boolean isSAML = false;
        String SAMLProvider = null;
        String externalIdentifierSAML = null;
        String isClientConnectEnabled = null;

        final Map<String, Object> attrMap = new HashMap<>();
        // Reset on every call so groups from an earlier request are not applied again by
        // processEntitlements.
        _listOfHANAGroups = new ArrayList<>();

        while (itrProvList.hasNext()) {
            provElements = itrProvList.next();
            objAttrName = provElements.getName();
            objAttrValue = provElements.getValue();
            // Entitlement names must match the enum constant names exactly, while most other
            // attributes below are matched ignoring case.
            isEntitlementAttrReq =
                    objAttrName.equals(SAPHANAGroupType.CATALOG_ROLES.toString()) || objAttrName.equals(SAPHANAGroupType.REPOSITORY_ROLES.toString())
                            || objAttrName.equals(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString()) || objAttrName.equals(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString());

            // Only the plan value is uppercased. attrMap keeps the user name exactly as received.
            if (objAttrName.equalsIgnoreCase("USER_NAME")) {
                userName = Util.otos(objAttrValue);
                attrMap.put("USER_NAME", userName);
                // converting user name to uppercase
                provElements.setValue(userName.toUpperCase());
            }

            if (objAttrName.equalsIgnoreCase("Password")) {
                password = Util.otos(objAttrValue);
                attrMap.put("Password", password);
                final branobex.object.Attributes<String, Object> attrAgrument = provElements.getArguments();
                if (null != attrAgrument) {
                    final String preExpireVal = attrAgrument.getString("preExpire");
                    // Pre-expiry applies only when the argument is exactly "true"; "TRUE" or "yes"
                    // leave it off.
                    if (Util.isNotNullOrEmpty(preExpireVal) && preExpireVal.equals("true")) {
                        // Copied into a final local because the logging lambda can capture only
                        // effectively final variables.
                        final String objectNameToLog = objectName;
                        log.debug(() -> "Change password request sent by admin for user " + objectNameToLog + ",preExpire found");
                        isPreExpire = true;
                    }
                }

            }

            // A value other than YES or NO leaves passwordMode unchanged from earlier requests, or
            // null, and that value is still stored under PasswordMode.
            if (objAttrName.equalsIgnoreCase("FORCE_PWD_CHG_ON_NEXT_LOGON") && null != objAttrValue) {
                final String isForcePwdChangeOnNextLogon = Util.otos(objAttrValue);
                if (Util.isNotNullOrEmpty(isForcePwdChangeOnNextLogon)) {
                    if (isForcePwdChangeOnNextLogon.equalsIgnoreCase("YES")) {
                        passwordMode = PasswordMode.INITIAL;

                    } else if (isForcePwdChangeOnNextLogon.equalsIgnoreCase("NO")) {
                        passwordMode = PasswordMode.PERMANENT;
                    }
                    attrMap.put("PasswordMode", passwordMode);
                }
            }
            // IS_RESTRICTED and the Kerberos and SAML attributes below are matched
            // case-sensitively.
            if (objAttrName.equals("IS_RESTRICTED")) {
                isRestricted = Util.otos(objAttrValue);
                attrMap.put("IS_RESTRICTED", isRestricted);
            }
            if (objAttrName.equals("IS_KERBEROS_ENABLED")) {
                isKerberos = Util.otob(objAttrValue);
                attrMap.put("IS_KERBEROS_ENABLED", isKerberos);
            }
            if (objAttrName.equals("EXTERNAL_IDENTITY_KERBEROS")) {
                externalIdentifierKerberos = Util.otos(objAttrValue);
                attrMap.put("EXTERNAL_IDENTITY_KERBEROS", externalIdentifierKerberos);
            }

            if (objAttrName.equals("IS_SAML_ENABLED")) {
                isSAML = Util.otob(objAttrValue);
                attrMap.put("IS_SAML_ENABLED", isSAML);
            }
            if (objAttrName.equals("SAML_PROVIDER")) {
                SAMLProvider = Util.otos(objAttrValue);
                attrMap.put("SAML_PROVIDER", SAMLProvider);
            }
            if (objAttrName.equals("EXTERNAL_IDENTITY_SAML")) {
                externalIdentifierSAML = Util.otos(objAttrValue);
                attrMap.put("EXTERNAL_IDENTITY_SAML", externalIdentifierSAML);
            }

            if (objAttrName.equalsIgnoreCase("EMAIL_ADDRESS")) {
                emailAddress = Util.otos(objAttrValue);
                attrMap.put("EMAIL_ADDRESS", emailAddress);
                provElements.setValue(emailAddress);
            }
            if (objAttrName.equalsIgnoreCase("TIME_ZONE")) {
                timeZone = Util.otos(objAttrValue);
                attrMap.put("TIME_ZONE", timeZone);
                provElements.setValue(timeZone);
            }

            // Parameter attributes keep their full PARAM: prefixed name as the attrMap key.
            if (objAttrName.startsWith("PARAM:")) {
                final String paramValue = Util.otos(objAttrValue);
                attrMap.put(objAttrName, paramValue);
                provElements.setValue(paramValue);
            }

            if (objAttrName.equalsIgnoreCase("VALID_FROM")) {
                validFrom = Util.otos(objAttrValue);
                attrMap.put("VALID_FROM", validFrom);
                provElements.setValue(validFrom);
            }

            if (objAttrName.equalsIgnoreCase("VALID_UNTIL")) {
                validUntil = Util.otos(objAttrValue);
                attrMap.put("VALID_UNTIL", validUntil);
                provElements.setValue(validUntil);
            }

            if (objAttrName.equalsIgnoreCase("DISABLE_PASSWORD")) {
                disablePassword = Util.otos(objAttrValue);
                attrMap.put("DISABLE_PASSWORD", disablePassword);
                provElements.setValue(disablePassword);
            }

            // Client connect is only handled on modify; on create this attribute is ignored.
            if (isModify && objAttrName.equalsIgnoreCase("IS_CLIENT_CONNECT_ENABLED")) {
                isClientConnectEnabled = Util.otos(objAttrValue);
                attrMap.put("IS_CLIENT_CONNECT_ENABLED", isClientConnectEnabled);
                provElements.setValue(isClientConnectEnabled);
            }


            if (isEntitlementAttrReq) {
                // Entitlement requests need both a value and an operation
                final ProvisioningPlan.Operation op = provElements.getOp();
                // An entitlement request missing its value or operation throws inside the loop,
                // before createUser or modifyUser runs, so the whole request fails with no user
                // change.
                if (null != objAttrValue && null != op) {
                    processAttrRequest(objAttrName, objAttrValue, op, provElements);
                } else {
                    throw new ConnectorException("Attribute Request does not contain value or the operation to be performed on it.");
                }
            }

        }

        if (!(Util.isEmpty(_listOfHANAGroups))) {
            log.debug(() -> "Size of list containing SAPHANAGroup objects from in handleAttributeRequestAccount method is : " + _listOfHANAGroups.size());
        }

        // Create or update is decided by whether an account was already fetched, not by isModify,
        // so a modify call with no current resource object creates the user.
        if (null == _currentResourceObject) {
            // user doesn't exist, create user.
            try {
                objectName = createUser(conn, attrMap, req);
                final String objectNameToLog = objectName;
                log.info(() -> "User created with username: " + objectNameToLog + " for application " + _applicationName);
            } catch (final Exception e) {
                throw new ConnectorException(e);
            }
        } else {
            // Updating the Account
            try {
                this.modifyUser(conn, attrMap, objectName);
                final String username = objectName;
                log.info(() -> "User " + username + " updated successfully for application " + _applicationName);
            } catch (final Exception e) {
                throw new ConnectorException(e);
            }
            // If password updation not needed, changePassword() menthod won't be called
            if (Util.isNotNullOrEmpty(password)) {
                // On update the password is escaped where the ALTER USER statement is built
                // (setPasswordInitialMode/setPasswordInPermanentMode). On create the password only
                // reaches createUser through attrMap.
                if (!Util.isNothing(password)) {
                    changePassword(password, objectName, conn, isPreExpire);
                    final List<String> authTypeList = Util.otol(_currentResourceObject.get("AUTHENTICATION_TYPE"));

                    // && binds tighter than ||, so with the resource object present this enables
                    // password authentication when the account lists no authentication types or a
                    // list without Password.
                    if (null != _currentResourceObject && null == authTypeList || !authTypeList.contains("Password")) {
                        enablePassword(conn, objectName);

                    }
                }
            }
        }

        // Entitlements are applied last, after the user has been created or updated, and only when
        // the loop collected any.
        if (!(Util.isEmpty(_listOfHANAGroups))) {
            processEntitlements(conn, objectName);
        }
    }

    private void modifyUser(Connection connection, Map<String, Object> attrMap, String userName)
            throws ConnectorException {

        String isRestricted = null;
        String emailAddress = null;
        String timeZone = null;
        String validFrom = null;
        String validUntil = null;
        String disablePassword = null;
        String isClientConnectEnabled = null;
        boolean isParameter = false;

        // For Kerberos
        boolean isKerberos = false;
        boolean disableKerberos = false;
        String externalIdentifierKerberos = null;

        // For SAML
        boolean isSAML = false;
        boolean disableSAML = false;
        String SAMLProvider = null;
        String externalIdentifierSAML = null;

        PreparedStatement stmt = null;
        StringBuilder alterQueryToUpdateParameters = new StringBuilder();

        try {

            String temp = Util.getString(attrMap, "IS_RESTRICTED");
            if (!Util.isNullOrEmpty(temp)) {
                isRestricted = temp;
            }

            temp = Util.getString(attrMap, "EMAIL_ADDRESS");
            if (!Util.isNullOrEmpty(temp)) {
                emailAddress = temp;
                isParameter = true;
            }

            temp = Util.getString(attrMap, "TIME_ZONE");
            if (!Util.isNullOrEmpty(temp)) {
                timeZone = temp;
                isParameter = true;
            }

            // Custom parameters are the attributes carrying the 'PARAM:' prefix
            List<String> parametersList = attrMap.entrySet().stream().filter(entry -> entry.getKey().startsWith("PARAM:")).map(entry -> entry.getKey()).collect(Collectors.toList());
            if (!Util.isEmpty(parametersList)) {
                for (String param : parametersList) {
                    temp = Util.getString(attrMap, param);
                    if (!Util.isNullOrEmpty(temp)) {
                        isParameter = true;
                        break;
                    }
                }
            }

            temp = Util.getString(attrMap, "VALID_FROM");
            if (!Util.isNullOrEmpty(temp) && this.currentOperationType != ProvisioningPlan.ObjectOperation.Enable) {
                validFrom = temp;
            }

            temp = Util.getString(attrMap, "VALID_UNTIL");
            if (!Util.isNullOrEmpty(temp)) {
                validUntil = temp;
            }

            temp = Util.getString(attrMap, "DISABLE_PASSWORD");
            if (!Util.isNullOrEmpty(temp)) {
                disablePassword = temp;
            }

            temp = Util.getString(attrMap, "IS_CLIENT_CONNECT_ENABLED");
            if (!Util.isNullOrEmpty(temp)) {
                isClientConnectEnabled = temp;
            }

            // Kerberos
            if (null != attrMap.get("IS_KERBEROS_ENABLED")) {
                disableKerberos = !Util.otob(attrMap.get("IS_KERBEROS_ENABLED"));
            }
            isKerberos = Util.otob(attrMap.get("IS_KERBEROS_ENABLED"));

            temp = Util.getString(attrMap, "EXTERNAL_IDENTITY_KERBEROS");
            if (!Util.isNullOrEmpty(temp)) {
                externalIdentifierKerberos = temp;
            }

            // SAML
            if (null != attrMap.get("IS_SAML_ENABLED")) {
                disableSAML = !Util.otob(attrMap.get("IS_SAML_ENABLED"));
            }
            isSAML = Util.otob(attrMap.get("IS_SAML_ENABLED"));

            temp = Util.getString(attrMap, "SAML_PROVIDER");
            if (!Util.isNullOrEmpty(temp)) {
                SAMLProvider = temp;
            }

            temp = Util.getString(attrMap, "EXTERNAL_IDENTITY_SAML");
            if (!Util.isNullOrEmpty(temp)) {
                externalIdentifierSAML = temp;
            }

            if (!isKerberos) {
                isKerberos = !Util.isNullOrEmpty(externalIdentifierKerberos);
            }

            if (!isSAML) {
                isSAML = (!Util.isNullOrEmpty(externalIdentifierSAML) || !Util.isNullOrEmpty(SAMLProvider));
            }

            List<String> alterQueryList = new ArrayList<String>();

            if (Util.isNotNullOrEmpty(isRestricted)) {
                if (isRestricted.equalsIgnoreCase("TRUE")) {
                    alterQueryList.add(createAlterUserQuery("REVOKE ROLE PUBLIC", userName, null));
                    alterQueryList.add(createAlterUserQuery("REVOKE CREATE ANY ON OWN SCHEMA", userName, null));
                    alterQueryList.add(createAlterUserQuery("DISABLE CLIENT CONNECT", userName, null));
                } else {
                    alterQueryList.add(createAlterUserQuery("GRANT ROLE PUBLIC", userName, null));
                    alterQueryList.add(createAlterUserQuery("GRANT CREATE ANY ON OWN SCHEMA", userName, null));
                    alterQueryList.add(createAlterUserQuery("ENABLE CLIENT CONNECT", userName, null));
                }
            }

            validateValidFromWithFutureDate(connection, validFrom);

            if (null != validFrom && null != validUntil) { // when both values are present a single query is fired
                String validFromAndUntilQuery = "ALTER USER " + toUserIdentifier(userName) + " VALID FROM '" + escapeLiteral(validFrom) + "'" + " UNTIL '" + escapeLiteral(validUntil) + "'";
                alterQueryList.add(validFromAndUntilQuery);
            } else {
                if (!Util.isNullOrEmpty(validFrom)) {
                    alterQueryList.add(createAlterUserQuery("VALID FROM", userName, "'" + escapeLiteral(validFrom) + "'"));
                }
                if (!Util.isNullOrEmpty(validUntil)) {
                    alterQueryList.add(createAlterUserQuery("VALID UNTIL", userName, "'" + escapeLiteral(validUntil) + "'"));
                }
            }

            if (Util.isNotNullOrEmpty(isClientConnectEnabled)) {
                if (isClientConnectEnabled.equalsIgnoreCase("TRUE")) {
                    alterQueryList.add(createAlterUserQuery("ENABLE CLIENT CONNECT", userName, null));
                } else {
                    alterQueryList.add(createAlterUserQuery("DISABLE CLIENT CONNECT", userName, null));
                }
            }

            if (isParameter) {
                alterQueryToUpdateParameters.append(" ALTER USER ");
                alterQueryToUpdateParameters.append(toUserIdentifier(userName));
                alterQueryToUpdateParameters.append(" SET PARAMETER ");

                boolean isFirstParameter = true;

                if (!Util.isNullOrEmpty(emailAddress)) {
                    setParameters("'EMAIL ADDRESS'", emailAddress, alterQueryToUpdateParameters, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isNullOrEmpty(timeZone)) {
                    setParameters("'TIME ZONE'", timeZone, alterQueryToUpdateParameters, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isEmpty(parametersList)) {
                    for (String param : parametersList) {
                        String paramValue = Util.getString(attrMap, param);
                        String paramName = param.substring("PARAM:".length());
                        if (Util.isNullOrEmpty(paramName)) {
                            // should not impact other attributes' sync doing user modification. So exception should not be thrown. Log the warning.
                            String lgStmt = "SAP HANA: Found an incorrect parameter name while modifying user " + userName + ". Parameter name is ommitted however the custom prefix exists.";
                            log.warn(() -> lgStmt);
                            continue;
                        }

                        if (!Util.isNullOrEmpty(paramValue)) {
                            setParameters("'" + escapeLiteral(paramName) + "'", paramValue, alterQueryToUpdateParameters, isFirstParameter);
                            isFirstParameter = false;
                        } else {
                            // should not impact other attributes' sync doing user modification. So exception should not be thrown. Log the warning.
                            String lgStmt = "SAP HANA: Found empty or null value for parameter " + param + " while provisioning (modify) for user " + userName;
                            log.warn(() -> lgStmt);
                        }
                    }
                }
            }

            // Kerberos
            if (isKerberos) {
                Map<String, String> kerberosDetails = new HashMap<>();
                if (isKerberosConfiguredForUser(connection, userName, kerberosDetails)) {
                    String dropPart = " DROP IDENTITY FOR KERBEROS";
                    alterQueryList.add(createAlterUserQuery(dropPart, userName, null));
                }

                if (Util.isNullOrEmpty(externalIdentifierKerberos)) {
                    throw new ConnectorException("External Identity can not be empty for Kerberos authentication");
                }

                String identityPart = " ADD IDENTITY '" + escapeLiteral(externalIdentifierKerberos) + "'";
                String providerPart = " FOR KERBEROS";
                alterQueryList.add(createAlterUserQuery(identityPart, userName, providerPart));

                alterQueryList.add(createAlterUserQuery("ENABLE KERBEROS", userName, null));
                log.warn(() -> "Going to modify Kerberos configuration details for user " + userName + ". For Application - " + this._applicationName);

            } else if (disableKerberos) {
                String disablePart = " DISABLE KERBEROS";
                alterQueryList.add(createAlterUserQuery(disablePart, userName, null));
                log.debug(() -> "Kerberos configuration details for user " + userName + " are disabled. For Application - " + this._applicationName);
            } else {
                log.debug(() -> "Kerberos configuration details for user " + userName + " are unchanged. For Application - " + this._applicationName);
            }

            // SAML
            if (isSAML) {
                Map<String, String> samlDetails = new HashMap<>();
                if (isSAMLConfiguredForUser(connection, userName, samlDetails)) {
                    String dropPart = " DROP IDENTITY FOR SAML PROVIDER " + samlDetails.get("SAML_PROVIDER_NAME");
                    alterQueryList.add(createAlterUserQuery(dropPart, userName, null));
                }

                externalIdentifierSAML = (Util.isNullOrEmpty(externalIdentifierSAML)) ? samlDetails.get("EXTERNAL_IDENTITY") : externalIdentifierSAML;
                SAMLProvider = (Util.isNullOrEmpty(SAMLProvider)) ? samlDetails.get("SAML_PROVIDER_NAME") : SAMLProvider;

                String identityPart = "";
                if (!Util.isNullOrEmpty(externalIdentifierSAML) && !externalIdentifierSAML.trim().equalsIgnoreCase("ANY")) {
                    identityPart = "ADD IDENTITY '" + escapeLiteral(externalIdentifierSAML) + "'";
                } else {
                    identityPart = "ADD IDENTITY ANY";
                }

                if (Util.isNullOrEmpty(SAMLProvider)) {
                    throw new ConnectorException("SAML Identity Provider name can not be empty for SAML authentication");
                }

                String providerPart = " FOR SAML PROVIDER " + toIdentifier(SAMLProvider);
                alterQueryList.add(createAlterUserQuery(identityPart, userName, providerPart));

                alterQueryList.add(createAlterUserQuery("ENABLE SAML", userName, null));
                log.warn(() -> "Going to modify SAML configuration details for user " + userName + ". For Application - " + this._applicationName);

            } else if (disableSAML) {
                String disablePart = " DISABLE SAML";
                alterQueryList.add(createAlterUserQuery(disablePart, userName, null));
                log.debug(() -> "SAML configuration details for user " + userName + " are disabled. For Application - " + this._applicationName);
            } else {
                log.debug(() -> "SAML configuration details for user " + userName + " are unchanged. For Application - " + this._applicationName);
            }

            for (String alterQuery : alterQueryList) {
                try (PreparedStatement preparedStatement = connection.prepareStatement(alterQuery)) {
                    executeStatement(preparedStatement, false);
                }
            }

            if (!Util.isNullOrEmpty(alterQueryToUpdateParameters.toString())) {
                stmt = connection.prepareStatement(alterQueryToUpdateParameters.toString());
                executeStatement(stmt, false);
            }

            //Disable password
            if (Util.otob(disablePassword)) {
                disablePassword(connection, userName);
            }
        } catch (Exception ex) {
            // Handle specific error messages from SAP HANA database
            String message = ex.getMessage();
            if (isHanaCloud && isKerberos && Util.isNotNullOrEmpty(message)) {
                if (message.contains("sql syntax error: incorrect syntax near \"FOR\"")) {
                    throw new ConnectorException("Exception while modifying user " + userName
                            + " for Kerberos authentication in SAP HANA Database on Cloud. Exception is " + message);
                }
            }

            throw new ConnectorException(ex);

        } finally {
            closeStatement(stmt);
        }
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * Warn when the Valid_From value lies after the current date
     * @param connection
     * @param validFrom
     * @throws ConnectorException, SQLException, ParseException
     **/
    @Trace
    private void validateValidFromWithFutureDate(Connection connection, String validFrom) throws ConnectorException, SQLException, java.text.ParseException {
        // A null Valid_From skips the check and the database query.
        if (null != validFrom) {
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");

            // Fetch the system date from HANA DB for valid From format
            String date = getSystemDateInSpecifiedFormat(connection, "yyyy-mm-dd");

            // Both dates are parsed with the same day-only pattern, so time of day plays no part
            // in the comparison. A malformed Valid_From throws ParseException.
            Date currentDate = dFormat.parse(date);
            Date inputDate = dFormat.parse(validFrom);

            // Enable scenario. ValidFrom is compared with current date as well
            if (inputDate.compareTo(currentDate) > 0 && currentOperationType == ProvisioningPlan.ObjectOperation.Enable) {
                // A future date only logs a warning and never stops the operation.
                log.warn(() -> "Please note you are trying to enable futured dated account");
            }

            // Future dated account while manageFutureDatedAccounts is off
            if (inputDate.compareTo(currentDate) > 0 && !manageFutureDatedAccounts) {
                log.warn(() -> "Please note manageFutureDatedAccounts flag should be enable to aggregate Future Dated users");
            }
        }
    }

    /*
     * Execute query to enable password for the user
     * @param connection
     * @param userName
     * @throws ConnectorException
     **/
    @Trace
    private void enablePassword(Connection connection, String userName) throws ConnectorException  {
        // The user name is built into the text because JDBC cannot bind an identifier as a
        // parameter, so it goes through toUserIdentifier first.
        try (PreparedStatement preparedStatement = connection.prepareStatement("ALTER USER " + toUserIdentifier(userName) + " ENABLE PASSWORD")) {
            executeStatement(preparedStatement, false);
        }
        catch (ConnectorException | SQLException connEx) { 
            // SQL and connector failures are both wrapped so the caller sees one exception type.
            throw new ConnectorException("Exception occured in enablePassword ", connEx);
        }
    }

    /*
     * Generate ALTER USER query to Enable or Disable USERS in HANA DB
     * @param query
     * @param username
     * @param value
     **/
    @Trace
    private String createAlterUserQuery(String query, String username, String value) {

        // For user bob, query DEACTIVATE and a null value, the result is " ALTER USER bob
        // DEACTIVATE ", with the spaces kept even when no value is given.
        StringBuilder alterQuery = new StringBuilder();
        alterQuery.append(" ALTER USER ");
        alterQuery.append(toUserIdentifier(username));
        alterQuery.append(" ");
        alterQuery.append(query);
        alterQuery.append(" ");
        if (null != value) {
            alterQuery.append(value);
        }
        return alterQuery.toString();
    }

    /*
     * Return the user name as a HANA identifier. Plain and already quoted identifiers
     * are kept as they are, any other name is enclosed in double quotes.
     * @param userName
     **/
    private static String toUserIdentifier(String userName) {
        // Null, plain names (letter or underscore first, then letters, digits, _, # or $) and
        // names already in double quotes are returned unchanged. Any other name is quoted with
        // inner quotes doubled, so my"user becomes "my""user" and cannot end the identifier early.
        if (null == userName || userName.matches("[A-Za-z_][A-Za-z0-9_#$]*")
                        || userName.matches("\"(?:[^\"]|\"\")+\"")) {
            return userName;
        }
        return "\"" + userName.replace("\"", "\"\"") + "\"";
    }

    /*
     * Process Attribute Request to append each attribute name/value pair to the HANA group list
     * @param objAttrName
     * @param attrReqValue
     * @param operation
     * @param currentAttrReq
     * @throws ConnectorException
     **/
    @Trace
    private void processAttrRequest(String objAttrName, Object attrReqValue, ProvisioningPlan.Operation operation,
                    ProvisioningPlan.AttributeRequest currentAttrReq) throws ConnectorException {
        // For Add and Remove, null or empty values are ignored. For Set they are kept, because an
        // empty Set value stands for removing all unassigned entries. Values that are neither
        // String nor List are ignored.
        if (attrReqValue instanceof String) {
            String roleValue = Util.otos(attrReqValue);
            if (!operation.equals(ProvisioningPlan.Operation.Set)) {
                if (Util.isNotNullOrEmpty(roleValue)) {
                    populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
                }
            } else {
                populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
            }
        } else if (attrReqValue instanceof List) {
            List roleList = Util.asList(attrReqValue);
            if (!Util.isEmpty(roleList)) {
                Iterator iterator = roleList.iterator();
                while (iterator.hasNext()) {
                    // Each list element must be a String, or the cast throws ClassCastException.
                    String roleValue = (String) iterator.next();
                    if (!operation.equals(ProvisioningPlan.Operation.Set)) {
                        if (Util.isNotNullOrEmpty(roleValue)) {
                            populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
                        }
                    } else {
                        populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
                    }
                }
            } else if (operation.equals(ProvisioningPlan.Operation.Set)) {
                // Remove all non-assigned roles if attribute request value is empty
                String roleValue = "";
                // An empty list with Set still records one entry, so the Set step runs and can
                // remove everything.
                populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
            }
        }
    }

    /*
     * Populate global HANA Group list from each AttributeRequest received
     * @param attrReqName
     * @param attrReqValue
     * @param operation
     * @param currentAttrReq
     **/
    @Trace
    private void populateHANAGroups(String attrReqName, String attrReqValue, ProvisioningPlan.Operation operation,
                    ProvisioningPlan.AttributeRequest currentAttrReq) {
        String operationType = operation.toString();
        SAPHANAGroup sapHanaGrp = new SAPHANAGroup();
        sapHanaGrp.setName(attrReqName);
        sapHanaGrp.setValue(attrReqValue);
        sapHanaGrp.setOperation(operationType);
        sapHanaGrp.setAttrRequest(currentAttrReq);
        // Entries keep request order, which processEntitlements relies on to resolve Add/Remove
        // pairs. The list must be created before this is called.
        this._listOfHANAGroups.add(sapHanaGrp);
    }

    /*
     * Process all entitlements and format in a proper way : Set+Add=Add, Add+Remove=NONE 
     * and Remove+Add=Remove. Entitlements with Operation Set will be executed at the end
     * @param connection
     * @param userName
     * @throws ConnectorException
     **/
    @Trace
    private void processEntitlements(Connection connection, String userName) throws ConnectorException { 
        boolean isGrantor = true;
        try {
            Map<String, ProvisioningPlan.AttributeRequest> mapOfRoles = new HashMap<>();
            Map<String, ProvisioningPlan.AttributeRequest> mapOfPrivs = new HashMap<>();
            StringBuilder paramsToSet = new StringBuilder();

            // Iterate over list of entitlements
            for (Iterator iterator = _listOfHANAGroups.iterator(); iterator.hasNext();) {

                // Get next SAPHANAGroup class from list
                SAPHANAGroup sapHANAGrpClass = (SAPHANAGroup) iterator.next();

                log.debug(() -> "SAP HANA group class : " + sapHANAGrpClass.toString());
                String name = sapHANAGrpClass.getName();
                String value = sapHANAGrpClass.getValue();
                String op = sapHANAGrpClass.getOperation();
                ProvisioningPlan.AttributeRequest attrReq = sapHANAGrpClass.getAttrRequest();

                // Process only Remove and Add entitlements at first step
                if (name.equalsIgnoreCase(SAPHANAGroupType.CATALOG_ROLES.toString())
                                || name.equalsIgnoreCase(SAPHANAGroupType.REPOSITORY_ROLES.toString())) {

                    // Handle SET operation at the end
                    if (op.equals(ProvisioningPlan.Operation.Set.toString())) {
                        // DO NOTHING
                    } else {

                        // If same role requested, check prev set operation value, else add role name and op type to set
                        // and populate paramsToSet with new entitlement "?" only and attribute request map
                        if (mapOfRoles.containsKey(value)) {
                            // Not same operation, ADD+REMOVE or REMOVE+ADD scenario, remove entitlements 
                            if (!mapOfRoles.get(value).getOp().toString().equalsIgnoreCase(op.toString())) {
                                // Add then Remove of the same role, or Remove then Add, cancels
                                // both and nothing is sent for it. A third request for the same
                                // value is added again.
                                mapOfRoles.remove(value);

                                // If there are multiple roles in paramsToSet, remove only last entitlement param "?," = 2 sign 
                                paramsToSet = subStringMethod(paramsToSet, 2);
                            }
                        } else {
                            // The first request for a value is kept. A later request with the same
                            // operation is dropped because the key is already present.
                            mapOfRoles.put(value, attrReq);
                            paramsToSet.append("?,");
                        }

                        // Remove entitlement from global list _listOfHANAGroups
                        iterator.remove();
                    }
                } else if (name.equalsIgnoreCase(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())
                                || name.equalsIgnoreCase(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString())) {

                    if (op.equals(ProvisioningPlan.Operation.Set.toString())) {
                        // DO NOTHING
                    } else {
                        // If same priv requested with another operation, drop it. Else, add priv name and op type to set
                        if (mapOfPrivs.containsKey(value)) {
                            if (!mapOfPrivs.get(value).getOp().toString().equalsIgnoreCase(op.toString())) {
                                mapOfPrivs.remove(value);
                            }
                        } else {
                            // Reset for each privilege, because an earlier failed grantor check
                            // may have left it false.
                            isGrantor = true;
                            if (Util.nullSafeCaseInsensitiveEq(name, SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())
                                            && Util.nullSafeCaseInsensitiveEq(op, ProvisioningPlan.Operation.Remove.toString())) {
                                // Only a Remove of a SYSTEM_PRIVILEGES value is checked. If the
                                // check fails, the privilege is left out of the map but still
                                // taken off the list, and the failure is recorded on its attribute
                                // request.
                                isGrantor = getGrantorOfROLE(value, attrReq, connection, userName);
                            }
                            // Priv got op type
                            if (isGrantor) {
                                mapOfPrivs.put(value, attrReq);
                            }
                        }

                        // Remove entitlement from global list _listOfHANAGroups
                        iterator.remove();
                    }
                }
            }

            // Execute REMOVE and ADD operations at first step
            if (!Util.isEmpty(mapOfRoles)) {
                // Populate roleName value for each role id . Keep id in mapOfRoles
                populateRolesNamesFromRoleIds(connection, mapOfRoles, paramsToSet, userName);
                // Role grants and revokes run before privileges, and both run before any Set
                // handling.
                executeEntitlements(connection, userName, mapOfRoles);
            }
            if (!Util.isEmpty(mapOfPrivs)) {
                executeEntitlements(connection, userName, mapOfPrivs);
            }

            // Execute SET operations at the end
            if (!Util.isEmpty(_listOfHANAGroups)) {
                prepareMapsToSetEntitlements(connection, userName);
            } 
        } catch (Exception e) {
            // Every failure, including a ConnectorException, is logged with the application name
            // and rethrown wrapped.
            log.error(() -> "Exception occured in processEntitlements method for Application : " + _applicationName, e);
            throw new ConnectorException(e);
        }
    }

    /*
     * This method is used to check whether service account has permission 
     * to revoke the requested role/priv 
     * @param roleName
     * @param attrReq
     * @param connection
     * @param userName
     * @return boolean
     * @throws ConnectorException, SQLException
     **/
    @Trace
    private boolean getGrantorOfROLE(String roleName, ProvisioningPlan.AttributeRequest attrReq,
                    Connection connection, String userName) throws ConnectorException, SQLException {

        String user = this.getStringAttribute("user");
        boolean isGrantor = false;
        PreparedStatement stmt = null;
        ResultSet result = null;
        StringBuilder errorMsg = new StringBuilder();
        StringBuilder query = new StringBuilder();

        // The group type comes from the attribute request, not from the caller. Types other than
        // CATALOG_ROLES and SYSTEM_PRIVILEGES always fail the check.
        String name = attrReq.getName();

        // Check whether the service account is the grantor of the role/priv for the target user
        try {
        if (Util.nullSafeCaseInsensitiveEq(name, SAPHANAGroupType.CATALOG_ROLES.toString())) {
            // Without a configured service account user, the role check is skipped and the revoke
            // is reported as failed.
            if (Util.isNotNullOrEmpty(user)) {
                query.append("select * from granted_roles where ROLE_NAME= ?");
                query.append(" and grantor= ?");
                query.append(" and grantee= ?");
                stmt = connection.prepareStatement(query.toString());
                stmt.setString(1, roleName);
                stmt.setString(2, user);
                stmt.setString(3, userName);
                result = executeStatement(stmt, true);
                if (result.next()) {
                    isGrantor = true;
                }
            }
        } else if (Util.nullSafeCaseInsensitiveEq(name, SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())) {
            query.append("select * from granted_privileges where privilege= ?");
            query.append(" and grantor= ?");
            query.append(" and grantee= ?");

            stmt = connection.prepareStatement(query.toString());
            stmt.setString(1, roleName);
            stmt.setString(2, user);
            stmt.setString(3, userName);
            result = executeStatement(stmt, true);
            if (result.next()) {
                isGrantor = true;
            }
        }
        } finally {
            closeResult(result);
            closeStatement(stmt);
        }

        // If isGrantor flag is false, set provisioning result to failed 
        if (!isGrantor) {
            errorMsg.append("Service account does not have permission to revoke ");
            // Drops the last character of the type name, so SYSTEM_PRIVILEGES appears as
            // SYSTEM_PRIVILEGE in the message. An empty name would throw here.
            errorMsg.append(name.substring(0, name.length() - 1));
            errorMsg.append(" : ");
            errorMsg.append(roleName);
            // An existing result is reused so that errors already recorded on the request are
            // kept.
            ProvisioningResult provResult = attrReq.getResult();
            if (null == provResult) {
                provResult = new ProvisioningResult();
            }
            provResult.addError(errorMsg.toString());
            provResult.setStatus("failed");
            attrReq.setResult(provResult);
        }
        return isGrantor;
    }

    private void prepareMapsToSetEntitlements(Connection connection, String userName) throws ConnectorException, SQLException {
        /* Sorts the pending SAP HANA groups into one map per entitlement type (consuming the list)
            and runs the Set operation for every type that received entries*/

        StringBuilder paramsForCatalog = new StringBuilder();
        StringBuilder paramsForRepository = new StringBuilder();
        Map<String, AttributeRequest> mapOfCatalogRolesToSet = new HashMap<>();
        Map<String, AttributeRequest> mapOfRepoRolesToSet = new HashMap<>();
        Map<String, AttributeRequest> mapOfSysPrivsToSet = new HashMap<>();
        Map<String, AttributeRequest> mapOfAppPrivsToSet = new HashMap<>();

        Iterator<SAPHANAGroup> iterator = _listOfHANAGroups.iterator();

        while(iterator.hasNext()) {
            SAPHANAGroup sapHANAGrpClass = iterator.next();
            log.debug(() -> "SAP HANA group class : " + sapHANAGrpClass.toString());
            String attrType = sapHANAGrpClass.getName();
            String value = sapHANAGrpClass.getValue();
            AttributeRequest attrReq = sapHANAGrpClass.getAttrRequest();
            // Group names are matched case-insensitively against the enum constant names, so
            // renaming a constant changes which groups match and which resource object attribute
            // is read.
            if (attrType.equalsIgnoreCase(SAPHANAGroupType.CATALOG_ROLES.toString())) {
                mapOfCatalogRolesToSet.put(value, attrReq);
                // Only role types build an IN clause pattern, one "?," per group, because only
                // roles are checked for existence before Set; privileges go straight to
                // executeSetForPrivs.
                paramsForCatalog.append("?,");
            } else if (attrType.equalsIgnoreCase(SAPHANAGroupType.REPOSITORY_ROLES.toString())) {
                mapOfRepoRolesToSet.put(value, attrReq);
                paramsForRepository.append("?,");
            } else if (attrType.equalsIgnoreCase(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())) {
                mapOfSysPrivsToSet.put(value, attrReq);
            } else if (attrType.equalsIgnoreCase(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString())) {
                mapOfAppPrivsToSet.put(value, attrReq);
            }
            // Removing each group as it is read leaves _listOfHANAGroups empty afterwards,
            // including groups whose name matches none of the four types, which are dropped
            // without any operation.
            iterator.remove();
        }
        // Types are handled in this fixed order and only when they received entries; an exception
        // from one type stops the types after it.
        if(!Util.isEmpty(mapOfCatalogRolesToSet)) {
            String attrName = SAPHANAGroupType.CATALOG_ROLES.toString();
            // The values currently on _currentResourceObject for this type are the removal
            // candidates; without a current object there are none.
            List<String> entitlementsToRemove = Util.asList(null == _currentResourceObject ? null : _currentResourceObject.get(attrName));
            executeSetForRoles(connection, userName, mapOfCatalogRolesToSet, attrName, paramsForCatalog, entitlementsToRemove);
        }
        if(!Util.isEmpty(mapOfRepoRolesToSet)) {
            String attrName = SAPHANAGroupType.REPOSITORY_ROLES.toString();
            List<String> entitlementsToRemove = Util.asList(null == _currentResourceObject ? null : _currentResourceObject.get(attrName));
            executeSetForRoles(connection, userName, mapOfRepoRolesToSet, attrName, paramsForRepository, entitlementsToRemove);
        }
        if(!Util.isEmpty(mapOfSysPrivsToSet)) {
            String attrName = SAPHANAGroupType.SYSTEM_PRIVILEGES.toString();
            List<String> entitlementsToRemove = Util.asList(null == _currentResourceObject ? null : _currentResourceObject.get(attrName));
            executeSetForPrivs(connection, userName, mapOfSysPrivsToSet, attrName, entitlementsToRemove);
        }
        if(!Util.isEmpty(mapOfAppPrivsToSet)) {
            String attrName = SAPHANAGroupType.APPLICATION_PRIVILEGES.toString();
            List<String> entitlementsToRemove = Util.asList(null == _currentResourceObject ? null : _currentResourceObject.get(attrName));
            executeSetForPrivs(connection, userName, mapOfAppPrivsToSet, attrName, entitlementsToRemove);
        }
    }

    /**
     * This method cuts the given number of trailing characters off a non-empty StringBuilder, e.g. one "?," of the IN clause parameters
     * @param stringToModify : String Builder element that needs to be modified
     * @param lastIndex : Number of characters to remove from the end
     */
    private StringBuilder subStringMethod(StringBuilder stringToModify, int lastIndex)
    {
        if(Util.isNotNullOrEmpty(stringToModify.toString()))
        {
            // The builder is changed in place rather than replaced, which is how callers see the
            // shortened pattern even though they only reassign their own parameter. lastIndex is a
            // count of characters, e.g. "?,?,?," with 2 becomes "?,?,".
            String tempString = stringToModify.substring(0, stringToModify.length() - lastIndex);
            stringToModify.setLength(0);
            stringToModify.append(tempString);
        }
        return stringToModify;
    }

    /**
     * This method removes the empty entries from map and removes the entitlements to be added if they exist already and vice-versa.
     * Returns the attribute request of the empty entry, if one was found.
     */
    private AttributeRequest removeRedundanciesAndEmptyEntries(String userName, Map<String, AttributeRequest> mapWithEntitlementNames, String attrName,
                                                               StringBuilder paramsToSet, List<String> entitlementsToRemove, AttributeRequest attrReqForEmptyEntry, boolean isRole)
    {
        Iterator<String> iterator = mapWithEntitlementNames.keySet().iterator();
        while(iterator.hasNext()) {
            String entitlementToSet = iterator.next();
            if (Util.isNullOrEmpty(entitlementToSet)) {
                log.debug(() -> " Empty entry received in Attribute Request for Set Operation.");
                // The attribute request of the null or empty entry is returned so the caller can
                // log an error against it if removal fails.
                attrReqForEmptyEntry = mapWithEntitlementNames.get(entitlementToSet);
                iterator.remove();
                if(isRole) {
                    //Remove unwanted ',' attached to the end of params String
                    paramsToSet = subStringMethod(paramsToSet, 2);
                }
            } else if(!Util.isEmpty(entitlementsToRemove) && entitlementsToRemove.contains(entitlementToSet)){
                if(isRole) {
                    log.debug(() -> "Role having ID " +entitlementToSet +" received for Set Operation but is already assigned to the user :" +userName);
                }
                else {
                    log.debug(() -> "Privilege " +entitlementToSet +" received for Set Operation but is already assigned to the user :" +userName);
                }
                //Remove the role to be removed from existing roles list and also remove from the map/IN statement
                entitlementsToRemove.remove(entitlementToSet);
                iterator.remove();
                if(isRole) {
                    //Remove unwanted ',' attached to the end of params String
                    paramsToSet = subStringMethod(paramsToSet, 2);
                }
            }
        }
        // This only logs; the caller still decides whether any database call is made.
        if(Util.isEmpty(entitlementsToRemove) && Util.isEmpty(mapWithEntitlementNames)){
            log.debug(() -> "There are no valid entitlement to Add and Remove for this Set operation. No database calls need to be made.");
        }
        return  attrReqForEmptyEntry;

    }

    /**
     * This method performs the Set operation for roles: it removes the existing roles that are not requested, then sets the requested ones,
     * rolling back the removed roles if the removal fails or the requested roles are invalid.
     * @param connection : connection object used during setting roles to update the roles for user
     * @param userName : Name of the user for whom roles are being updated
     * @param mapWithEntitlementNames : Map of Entitlement names ans corresponding attribute requests (to obtain supported operation for the role)
     * @param attrName : Name of the type of entitlement - roles/privileges
     * @param paramsToSet : Pattern of parameters (?,?,? etc) for the IN clause in SQL statement
     * @param  entitlementsToRemove: List of entitlements to remove from user
     *
     */
    private void executeSetForRoles(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, String attrName,
                                    StringBuilder paramsToSet, List<String> entitlementsToRemove) throws ConnectorException, SQLException
    {
        boolean setEntitlementsSuccess = false;
        boolean removeSuccess = false;
        AttributeRequest attrReqForEmptyEntry = null;
        //Roles removed from the user, kept for rollback
        Map<String, AttributeRequest> rolesRemoved = new HashMap<>();
        //Remove redundancies and prepare map with entitlements to set
        attrReqForEmptyEntry = removeRedundanciesAndEmptyEntries(userName,mapWithEntitlementNames,attrName,paramsToSet, entitlementsToRemove,attrReqForEmptyEntry,true);
            //Remove entitlements if non empty/null
        if(!Util.isEmpty(entitlementsToRemove)) {
            log.debug(() -> "Removing existing roles " +entitlementsToRemove.toString() +" for user "+userName);
            // Existing roles are removed before the requested ones are validated, so every later
            // failure path must re-add rolesRemoved.
            removeSuccess = removeEntitlements(connection, userName, entitlementsToRemove, Operation.Remove, attrName,true, rolesRemoved);
            if (removeSuccess) {
                //If the map to Set entitlements is empty after removing redundancies, don't execute SET
                if (!Util.isEmpty(mapWithEntitlementNames)) {
                    log.debug(() -> "Removal of roles is successful. Proceed for Set operation with roles "+mapWithEntitlementNames.toString());
                    //Validate that the roles sent for Set exist in the system
                    List<String> invalidRoleList = getRoleNames(connection, mapWithEntitlementNames, paramsToSet, userName);
                    if (Util.isEmpty(invalidRoleList)) {
                        log.debug(() -> "Roles :" +mapWithEntitlementNames.keySet().toString() +" received for Set operation are valid/existent. Go ahead for Set.");
                        //Roles are valid, roll back roles removed if Set op fails
                        setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames, rolesRemoved, attrName, setEntitlementsSuccess);
                    } else {
                        //If there are invalid roles received in the set operation
                        log.debug(() -> "Set operation contained roles that no longer exists : " +invalidRoleList.toString()+" .Just roll back roles "+rolesRemoved.keySet().toString()+ " that were removed from user "+userName);
                        // One invalid role cancels the whole Set: none of the requested roles are
                        // added and the removed roles are restored.
                        rollBackEntitlements(connection,userName,rolesRemoved,Operation.Add,attrName);
                    }
                }
            } else {
                //if Remove fails, perform rollback (Re-add entries already removed)
                log.debug(() -> "Remove Operation for existing roles failed. Add all roles that have been removed."+rolesRemoved.keySet().toString());
                rollBackEntitlements(connection, userName, rolesRemoved, Operation.Add, attrName);
                // The empty entry's request gets an error logged only on this path; when removal
                // succeeds nothing more is done with it.
                if (null != attrReqForEmptyEntry) {
                    logErrorForSetIfRemoveFails(attrReqForEmptyEntry, userName);
                }
            }
        }
        //If the entitlementsToRemove is empty/null, add roles in the Add Map
        else if(!Util.isEmpty(mapWithEntitlementNames)) {
            log.debug(() -> "No existing roles to remove. Add the roles received in the Set request."+mapWithEntitlementNames.keySet().toString());
            List<String> invalidRoleList  = getRoleNames(connection, mapWithEntitlementNames, paramsToSet, userName);
            if (Util.isEmpty(invalidRoleList)) {
                setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames, rolesRemoved, attrName, setEntitlementsSuccess);
            } else {
                for (String invalidRoleID : invalidRoleList) {
                    AttributeRequest attrReq = mapWithEntitlementNames.get(invalidRoleID);
                    ProvisioningResult provResult = attrReq.getResult();
                    if (null == provResult) {
                        provResult = new ProvisioningResult();
                    }
                    provResult.addError("Role ID " + invalidRoleID + " does not exist on the SAP HANA database");
                    provResult.setStatus("failed");
                    attrReq.setResult(provResult);
                }
            }
        }
    }

    /**
     * Undoes the Set in two steps: first removes what this call managed to add, then re-adds the
     * privileges removed earlier. allEntitlementsWereSet is overwritten on entry, so the caller's
     * value is never read.
     */
    private void setEntitlementsAndRollBackIfSetFails(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, Map<String, AttributeRequest> entitlementsRemoved, String attrName, boolean allEntitlementsWereSet) {
        allEntitlementsWereSet = setEntitlements(connection, userName, mapWithEntitlementNames, ProvisioningPlan.Operation.Set, attrName);
        if (!allEntitlementsWereSet) { // This means that at least one entitlement in map failed, so rollback
            // By this point setEntitlements has dropped failed names from mapWithEntitlementNames,
            // so only grants that actually happened are revoked.
            log.debug(() -> "Set operation failed. Go for rollback of successfully Set entitlements " + mapWithEntitlementNames.keySet().toString() + " and successfully Removed entitlements " + entitlementsRemoved.keySet().toString());
            rollBackEntitlements(connection, userName, mapWithEntitlementNames, ProvisioningPlan.Operation.Remove, attrName);
            // Empty when the user had no existing privileges, so there is nothing to restore.
            if(!Util.isEmpty(entitlementsRemoved)) {
                rollBackEntitlements(connection, userName, entitlementsRemoved, ProvisioningPlan.Operation.Add, attrName);
            }
        }
    }

    /**
     * Replaces any result already on the request with a single "failed" error.
     */
    private void logErrorForSetIfRemoveFails(AttributeRequest attrReqForEmptyEntry, String userName) {
        ProvisioningResult provResult = new ProvisioningResult();
        provResult.addError("Removal of existing entitlements failed against Set operation for user " + userName);

        // Set the status
        provResult.setStatus("failed");

        attrReqForEmptyEntry.setResult(provResult);
    }

    /**
     * A Set is done as "remove all existing, then add the requested". If the removal fails,
     * nothing is added and the removed privileges are restored.
     */
    private void executeSetForPrivs(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, String attrName, List<String> entitlementsToRemove) throws ConnectorException, SQLException {
        boolean allEntitlementsWereSet = false;
        boolean allEntitlementsWereRemoved = false;
        AttributeRequest attrReqForEmptyEntry = null;
        Map<String, AttributeRequest> privsRemoved = new HashMap<String, AttributeRequest>();

        // May shrink mapWithEntitlementNames and fill entitlementsToRemove. The returned request,
        // if any, is where a removal failure is reported.
        attrReqForEmptyEntry = removeRedundanciesAndEmptyEntries(userName, mapWithEntitlementNames, attrName, new StringBuilder(), entitlementsToRemove,attrReqForEmptyEntry, false /*isRole*/);

        if ((!Util.isEmpty(entitlementsToRemove))) { // This means that existing entitlements aren't empty, so remove them
            log.debug(() -> "Removing existing privileges " + entitlementsToRemove.toString() + " for user " + userName);
            // Empties entitlementsToRemove and fills privsRemoved with only the names actually
            // revoked, which is what the rollback restores.
            allEntitlementsWereRemoved = removeEntitlements(connection, userName, entitlementsToRemove, ProvisioningPlan.Operation.Remove, attrName, false /*isRole*/, privsRemoved);

            if(allEntitlementsWereRemoved) {
                // A Set with an empty value still clears existing privileges even though nothing
                // is added.
                if(!Util.isEmpty(mapWithEntitlementNames)) { // Proceed for Set operation only if the request has entitlements to Set
                    log.debug(() -> "Removal of privileges is successful. Proceed for Set operation with privileges " + mapWithEntitlementNames.toString());
                    setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames,  privsRemoved, attrName, allEntitlementsWereSet);
                }
            } else { // Roll back removal of privileges by adding entitlements that were successfully removed
                log.debug(() -> "Remove Operation for existing privileges failed. Add all privileges that have been removed." + privsRemoved.keySet().toString());
                // Example: existing A, B, C where B fails. privsRemoved ends as {A, C}, and only A
                // and C are re-added.
                rollBackEntitlements(connection, userName, privsRemoved, ProvisioningPlan.Operation.Add, attrName);
                if(null != attrReqForEmptyEntry) {
                    logErrorForSetIfRemoveFails(attrReqForEmptyEntry, userName);
                }
            }
        } else {
            if(!Util.isEmpty(mapWithEntitlementNames)) {
                log.debug(() -> "No existing privileges to remove. Add the privileges received in the Set request."+ mapWithEntitlementNames.keySet().toString());
                // privsRemoved is empty here, so a failed Set only undoes its own grants.
                setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames, privsRemoved, attrName, allEntitlementsWereSet);
            }
        }
    }

    /**
     * Mutates the caller's map: each failure is written to that entitlement's own AttributeRequest
     * and its name is dropped. The loop keeps going after a failure, so later entitlements are
     * still tried.
     */
    private boolean setEntitlements(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, ProvisioningPlan.Operation operation, String attrName) {
        boolean allEntitlementsWereSet = true;
        AttributeRequest attrReq;
        List<String> entitlementsThatWereSet = new ArrayList<>();
        for(Iterator<String> entitlementIter = mapWithEntitlementNames.keySet().iterator(); entitlementIter.hasNext();) {
            String entitlementName = entitlementIter.next();
            attrReq = mapWithEntitlementNames.get(entitlementName);
            ProvisioningResult provAttrReqResult = attrReq.getResult();
            // Reuses an existing result so earlier errors on the request are kept.
            if(null == provAttrReqResult) {
                provAttrReqResult = new ProvisioningResult();
            }

            try {
                callAddRemoveMethodsForEntitlements(connection, userName, entitlementName, operation, attrName);
                entitlementsThatWereSet.add(entitlementName);
            }catch (Exception e) {
                allEntitlementsWereSet = false;
                String strActualError = e.getMessage();
                provAttrReqResult.addError(strActualError);

                // Set the status
                provAttrReqResult.setStatus("failed");

                attrReq.setResult(provAttrReqResult);

                log.error(() -> "Exception in setEntitlements method for user " + userName + " while " + operation + "ing Entitlement " + entitlementName + " (" + attrName + " ) for Application : " + _applicationName + " Exception is " + strActualError);
                entitlementIter.remove();
            }
        }
        // If there is at least one failure, keep only the entitlements that were successfully set
        if(!allEntitlementsWereSet) {
            for (Iterator<String> removalIterator = mapWithEntitlementNames.keySet().iterator(); removalIterator.hasNext(); ) {
                String processedEntitlement = removalIterator.next();
                if (!Util.isEmpty(entitlementsThatWereSet) && !entitlementsThatWereSet.contains(processedEntitlement)) {
                    removalIterator.remove();
                }
            }
        }
        return allEntitlementsWereSet;
    }

    /**
     * Drains listOfEntsToRemove into mapOfRemovedEntitlements with null values. Only the keys are
     * used afterwards, for example as rollback input.
     */
    private boolean removeEntitlements(Connection connection, String userName, List<String> listOfEntsToRemove, ProvisioningPlan.Operation operation, String attrName, boolean isRole, Map<String, AttributeRequest> mapOfRemovedEntitlements) throws ConnectorException, SQLException {
        boolean allEntitlementsWereRemoved = true;

        List<String> entitlementsThatWereRemoved = new ArrayList<>();
        StringBuilder paramsToSet = new StringBuilder();

        // Move the entitlements to remove into the map; for roles, also build a placeholder per role
        for(Iterator<String> iterator = listOfEntsToRemove.iterator(); iterator.hasNext();) {
            String roleToRemove = iterator.next();

            mapOfRemovedEntitlements.put(roleToRemove, null);
            if(isRole) {
                // One "?," per role, handed to getRoleNames along with the map.
                paramsToSet.append("?,");
            }
            iterator.remove();
        }

        // For roles, look up the role names for the user
        if(isRole) {
            getRoleNames(connection, mapOfRemovedEntitlements, paramsToSet, userName);
        }

        // Remove each entitlement and track the removed ones for rollback
        for (Iterator<String> iterator = mapOfRemovedEntitlements.keySet().iterator(); iterator.hasNext();) {
            String entitlementName = iterator.next();

            try {
                callAddRemoveMethodsForEntitlements(connection, userName, entitlementName, operation, attrName);
                entitlementsThatWereRemoved.add(entitlementName);
            }catch (Exception e) {
                allEntitlementsWereRemoved = false;
                log.error(() -> "Exception in removeEntitlements method for user " + userName + " while " + operation + "ing Entitlement " + entitlementName + " (" + attrName + " ) for Application : " + _applicationName + " Exception is " + e.getMessage());
                // Dropping the name keeps a failed removal out of the rollback, which would
                // otherwise re-add something that was never removed.
                iterator.remove();
            }
        }
        // If there is at least one failure, keep only the entitlements that were successfully removed
        if(!allEntitlementsWereRemoved) {
            for (Iterator<String> iterator = mapOfRemovedEntitlements.keySet().iterator(); iterator.hasNext();) {
                String processedEntitlement = iterator.next();
                if(!Util.isEmpty(entitlementsThatWereRemoved) && !entitlementsThatWereRemoved.contains(processedEntitlement)) {
                    iterator.remove();
                }
            }
        }
        return allEntitlementsWereRemoved;
    }

    /**
     * Best effort: a failure is logged and the rest are still attempted. Returns false if any call
     * threw, and true with no calls when the map is empty.
     */
    private boolean rollBackEntitlements(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, ProvisioningPlan.Operation operation, String attrName) {
        boolean allSetEntitlementsWereRolledBack = true;

        if(!Util.isEmpty(mapWithEntitlementNames)) {
            for(Iterator<String> removalIterator = mapWithEntitlementNames.keySet().iterator(); removalIterator.hasNext();) {
                String entitlementName = removalIterator.next();
                try {
                    callAddRemoveMethodsForEntitlements(connection, userName, entitlementName, operation, attrName);

                }catch (Exception e) {
                    allSetEntitlementsWereRolledBack = false;
                    log.error(() -> "Exception in rollBackEntitlements method for user " + userName + " while " + operation + "ing Entitlement " + entitlementName + " (" + attrName + " ) for Application : " + _applicationName + " Exception is " + e.getMessage());

                }
            }
        }
        return allSetEntitlementsWereRolledBack;
    }

	/**
	 * This method calls different methods for granting or removing different
	 * entitlements
	 * 
	 * @param connection      SQL Connection object
	 * @param userName        Username of Account
	 * @param entitilementValue Value of entitlement to be granted or removed
	 * @param operation       Operation to be performed on given entitilement/
	 * @param entitlementType Type of entitlement
	 * 
	 * @exception ConnectorException
	 */
	private void callAddRemoveMethodsForEntitlements(Connection connection, String userName, String entitilementValue,
			ProvisioningPlan.Operation operation, String entitlementType) throws ConnectorException {
		if (entitlementType.equals(SAPHANAGroupType.CATALOG_ROLES.toString())) {
			addRemoveCatalogRoles(connection, userName, entitilementValue, operation);
		} else if (entitlementType.equals(SAPHANAGroupType.REPOSITORY_ROLES.toString())) {
			addRemoveRepositoryRoles(connection, userName, entitilementValue, operation);
		} else if (entitlementType.equals(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())) {
			addRemoveSystemPrivileges(connection, userName, entitilementValue, operation);
		} else if (entitlementType.equals(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString())) {
			addRemoveApplicationPrivileges(connection, userName, entitilementValue, operation);
		}
	}

	/**
	 * This method iterate over the Entitlements given in provisioning plan and
	 * perform the required operation on them. It invokes {@Link
	 * callAddRemoveMethodsForEntitlements} method for calling different methods for
	 * performing different operations on different types of entitlements.
	 * 
	 * @param connection      SQL Connection object
	 * @param userName        Username of Account
	 * @param mapOfEntitlements Entitlements received from provisioning plan
	 * 
	 */
	private void executeEntitlements(Connection connection, String userName,
			Map<String, AttributeRequest> mapOfEntitlements) throws Exception {
		String entitilementValue;
		String entitlementType;
		Operation operation;

		for (Iterator entitlementIter = mapOfEntitlements.keySet().iterator(); entitlementIter.hasNext();) {
			entitilementValue = (String) entitlementIter.next();
			AttributeRequest attrReq = mapOfEntitlements.get(entitilementValue);
			operation = attrReq.getOp();
			entitlementType = attrReq.getName();
			ProvisioningResult provAttrReqResult = attrReq.getResult();
			if (null == provAttrReqResult) {
				provAttrReqResult = new ProvisioningResult();
			}
			try {
				callAddRemoveMethodsForEntitlements(connection, userName, entitilementValue, operation, entitlementType);
			} catch (Exception e) {
				String strActualError = e.getMessage();
				provAttrReqResult.addError(strActualError);
				provAttrReqResult.setStatus("failed");
				attrReq.setResult(provAttrReqResult);

				final Operation operationToLog = operation;
				final String entitlementValueToLog = entitilementValue;
				final String entitlementTypeToLog = entitlementType;
				log.error(() -> "Exception in executeEntitlements method for user " + userName + " while "
						+ operationToLog + "ing Entitlement " + entitlementValueToLog + " (" + entitlementTypeToLog
						+ " ) for Application : " + this._applicationName + " Exception is " + strActualError);
			}
		}
	}

	/**
	 * This method grant of revoke system privileges for the user
	 * 
	 * @param connection   SQL Connection object
	 * @param userName     Username of account
	 * @param privName     System Privilege
	 * @param op           Operation (Add/Remove)
	 * 
	 * @exception ConnectorException
	 */
	private void addRemoveSystemPrivileges(Connection connection, String userName, String privName, Operation op)
			throws ConnectorException {

		// Validate privileges exist or not
		if (isPrivilegeValid(privName, connection)) {
			PreparedStatement stmt = null;

			StringBuilder rolequery = new StringBuilder();

			// Double quotes inside quoted identifiers are escaped by doubling them
			if (op.equals(Operation.Add) || op.equals(Operation.Set)) {
				rolequery.append("GRANT ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(privName).replace("\"", "\"\""));
				rolequery.append("\"");
				rolequery.append(" to ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
				rolequery.append("\"");
			} else if (op.equals(Operation.Remove)) {
				rolequery.append("REVOKE ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(privName).replace("\"", "\"\""));
				rolequery.append("\"");
				rolequery.append(" from ");
				rolequery.append("\"");
				rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
				rolequery.append("\"");

			}

			try {
				stmt = connection.prepareStatement(rolequery.toString());
				executeStatement(stmt, false);
			} catch (Exception e) {
				log.error(() -> "Exception occured in addRemoveSystemPrivileges method for user " + userName
						+ " while " + op.toString() + "ing System Privilege " + privName + " for Application : "
						+ this._applicationName, e);
				throw new ConnectorException(e);
			} finally {
				this.closeStatement(stmt);
			}
		}
	}

	/**
	 * This method grant of revoke application privileges for the user
	 * 
	 * @param connection   SQL Connection object
	 * @param userName     Username of account
	 * @param privName     Application Privilege
	 * @param op           Operation (Add/Remove)
	 * 
	 * @exception ConnectorException
	 */
	private void addRemoveApplicationPrivileges(Connection connection, String userName, String privName, Operation op)
			throws ConnectorException {

		CallableStatement stmt = null;

		StringBuilder quotedPrivName = new StringBuilder();
		if (Util.isNotNullOrEmpty(privName)) {
			quotedPrivName.append("\"");
			quotedPrivName.append(privName);
			quotedPrivName.append("\"");
		}
		StringBuilder privQuery = new StringBuilder();
		privQuery.append("CALL ");

		if (op.equals(Operation.Add) || op.equals(Operation.Set)) {
			privQuery.append("_SYS_REPO.GRANT_APPLICATION_PRIVILEGE");

		} else if (op.equals(Operation.Remove)) {
			privQuery.append("_SYS_REPO.REVOKE_APPLICATION_PRIVILEGE");

		}
		privQuery.append("(?,?)");
		try {
			stmt = connection.prepareCall(privQuery.toString());

			stmt.setString(1, quotedPrivName.toString());
			stmt.setString(2, userName);
			executeStatement(stmt, false);
		} catch (Exception e) {
			log.error(() -> "Exception occured in addRemoveApplicationPrivileges method for user " + userName
					+ " while " + op.toString() + "ing Application Privilege " + privName + " for Application : "
					+ this._applicationName, e);
			throw new ConnectorException(e);
		} finally {
			this.closeStatement(stmt);
		}
	}

	/**
	 * This method grant or revoke a catalog role for the user. The role name is
	 * used as given, already quoted.
	 */
	private void addRemoveCatalogRoles(Connection connection, String userName, String roleName, Operation op)
			throws ConnectorException {
		PreparedStatement stmt = null;
		StringBuilder rolequery = new StringBuilder();
		// Double quotes inside the quoted user name are escaped by doubling them
		if (op.equals(Operation.Add) || op.equals(Operation.Set)) {
			rolequery.append("GRANT ");
			rolequery.append(roleName);
			rolequery.append(" to ");
			rolequery.append("\"");
			rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
			rolequery.append("\"");
		} else if (op.equals(Operation.Remove)) {
			rolequery.append("REVOKE ");
			rolequery.append(roleName);
			rolequery.append(" from ");
			rolequery.append("\"");
			rolequery.append(String.valueOf(userName).replace("\"", "\"\""));
			rolequery.append("\"");
		}
		
		try {
			stmt = connection.prepareStatement(rolequery.toString());
			executeStatement(stmt, false);
		} catch (Exception e) {
			log.error(() -> "Exception occured in addRemoveCatalogRoles method for user " + userName
					+ " while " + op.toString() + "ing Catalog Role " + roleName + " for Application : "
					+ this._applicationName, e);
			throw new ConnectorException(e);
		} finally {
			this.closeStatement(stmt);
		}
	}

	/**
	 * This method get the actual names of roles and returns the list containing the
	 * roles which can't be found the the table. This will be the case when the role
	 * IDs are given
	 * 
	 * @param connection           SQL Connection object
	 * @param mapWithRoleIDs       Map of Roles names and AttributeRequest objects
	 * @param paramsToSet          Parameter placeholders for the role IDs, with a
	 *                             trailing separator
	 * @param userName             User name
	 * 
	 * @return List                List of RoleIDs which can't be found on the table
	 * @exception SQLException
	 */
	private List<String> getRoleNames(Connection connection, Map<String, AttributeRequest> mapWithRoleIDs,
			StringBuilder paramsToSet, String userName) throws SQLException, ConnectorException {

		PreparedStatement stmt = null;
		ResultSet result = null;
		List<String> roleIDList = new ArrayList<String>();

		try {
			if (Util.isNotNullOrEmpty(paramsToSet.toString())) {
				int length = paramsToSet.length() - 1;
				paramsToSet.deleteCharAt(length);
			}
			String query = "SELECT role_name,role_schema_name,role_id FROM ROLES WHERE role_id in ( "
					+ paramsToSet.toString() + " )";

			stmt = connection.prepareStatement(query);

			int startIndex = 1;
			for (Iterator roleIdIter = mapWithRoleIDs.keySet().iterator(); roleIdIter.hasNext();) {
				String roleID = (String) roleIdIter.next();
				roleIDList.add(roleID);
				stmt.setString(startIndex++, roleID);
			}

			result = executeStatement(stmt, true);

			while (result.next()) {
				StringBuilder roleName;
				AttributeRequest attrReq;
				boolean isGrantor = true;

				roleName = new StringBuilder();
				roleName.append("\"");
				roleName.append(result.getString("role_name"));
				roleName.append("\"");
				String roleSchema = result.getString("role_schema_name");
				String currentRoleID = result.getString("role_id");

				attrReq = mapWithRoleIDs.get(currentRoleID);

				if (attrReq != null && Util.nullSafeCaseInsensitiveEq(attrReq.getName(),
						SAPHANAGroupType.CATALOG_ROLES.toString())) {
					if (attrReq.getOperation().equals(Operation.Remove)) {
						isGrantor = getGrantorOfROLE(result.getString("role_name"), attrReq, connection, userName);
					}
					if (!isGrantor) {
						mapWithRoleIDs.remove(currentRoleID);
						roleIDList.remove(currentRoleID);
						continue;
					}
				}

				if (null != roleSchema) {
					StringBuilder roleSchemaName = new StringBuilder();
					roleSchemaName.append("\"");
					roleSchemaName.append(roleSchema);
					roleSchemaName.append("\"");
					roleName = new StringBuilder(resolveRoleName(roleName.toString(), roleSchemaName.toString()));
				}

				mapWithRoleIDs.remove(currentRoleID);
				mapWithRoleIDs.put(roleName.toString(), attrReq);
				roleIDList.remove(currentRoleID);
			}
		} catch (Exception e) {
			log.error(() -> "Exception in getRolesNames for Application : " + this._applicationName, e);
			throw new ConnectorException(e);
		} finally {
			this.closeStatement(stmt);
			this.closeResult(result);
		}
		if (!Util.isEmpty(roleIDList)) {
			log.debug(() -> "Roles that were not found on the database are : " + roleIDList.toString());
		}
		return roleIDList;
	}

    private void addRemoveRepositoryRoles(final Connection connection, String userName, String roleName, ProvisioningPlan.Operation op) throws ConnectorException {
        CallableStatement stmt = null;
        if (Util.isNotNullOrEmpty(roleName) && roleName.startsWith("\"") && roleName.endsWith("\"")) {
            int length = roleName.length() - 1;
            roleName = roleName.substring(1, length);
        }
        StringBuilder rolequery = new StringBuilder();
        rolequery.append("CALL ");
        if (op.equals(ProvisioningPlan.Operation.Add) || op.equals(ProvisioningPlan.Operation.Set)) {
            rolequery.append("_SYS_REPO.GRANT_ACTIVATED_ROLE");
        } else if (op.equals(ProvisioningPlan.Operation.Remove)) {
            rolequery.append("_SYS_REPO.REVOKE_ACTIVATED_ROLE");
        }
        rolequery.append("(?,?)");
        try {
            stmt = connection.prepareCall(rolequery.toString());
            stmt.setString(1, roleName);
            stmt.setString(2, userName);
            executeStatement(stmt, false);
        } catch (final Exception e) {
            String roleNameToLog = roleName;
            log.error(() -> {
                String message = "Exception occured in addRemoveRepositoryRoles method for user " + userName + " while " + op.toString() + "ing Repository Role " + roleNameToLog + " for Application : " + _applicationName;
                return message;
            }, e);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * @param connection connection
     * @param mapWithRoleIDs role IDs in map
     * @param paramsToSet You should pass the function parameter right from another function because it is an output parameter
     * @throws ConnectorException
     */
    private void populateRolesNamesFromRoleIds(final Connection connection, final Map<String, ProvisioningPlan.AttributeRequest> mapWithRoleIDs, final StringBuilder paramsToSet, final String userName) throws ConnectorException {

        List<String> roleIDList = new ArrayList<>();
        try {
            roleIDList = getRoleNames(connection, mapWithRoleIDs, paramsToSet, userName);
            // Mark unprocessed role IDs as failures
            if (!Util.isEmpty(roleIDList)) {
                for (Iterator<String> iterator = roleIDList.iterator(); iterator.hasNext(); ) {
                    String unProcessedRole = iterator.next();
                    StringBuffer errorMsg = new StringBuffer();
                    errorMsg.append("Role ID ");
                    errorMsg.append(unProcessedRole);
                    errorMsg.append(" does not exist on the SAP HANA database");
                    ProvisioningPlan.AttributeRequest attrReq = mapWithRoleIDs.get(unProcessedRole);
                    ProvisioningResult provResult = attrReq.getResult();
                    if (null == provResult) {
                        provResult = new ProvisioningResult();
                    }
                    provResult.addError(errorMsg.toString());
                    //Status has to be set to failed to mark the provisioning with errors.
                    provResult.setStatus("failed");
                    attrReq.setResult(provResult);
                    mapWithRoleIDs.remove(unProcessedRole);
                    iterator.remove();
                }
            }
        } catch (final Exception e) {
            log.error(() -> {
                String message = "Exception in populateRolesNamesFromRoleIds for Application : " + _applicationName;
                return message;
            }, e);
            throw new ConnectorException(e);
        }

    }

    /**
     * Method used to create the User
     *
     * @param connection Instance of Connection
     * @param attrMap    Map containing arguments for CREATE USER command
     * @param req        Instance of AbstractRequest
     * @return User name of the created user.
     */
    private String createUser(final Connection connection, final Map<String, Object> attrMap, final ProvisioningPlan.AbstractRequest req) throws ConnectorException {

        String userName = null;
        String password = null;
        String isRestricted = null;
        PasswordMode passwordMode = null;
        Object mode = null;
        String emailAddress = null;
        String timeZone = null;
        String validFrom = null;
        String validUntil = null;
        boolean disablePassword = false;
        boolean isKerberos = false;
        String externalIdentifier = null;
        boolean isSAML = false;
        String SAMLProvider = null;
        String externalIdentifierSAML = null;

        boolean isParameter = false;         //True if any user parameter is being set
        PreparedStatement stmt = null;
        try {

            //Read the user name
            String temp = Util.getString(attrMap, "USER_NAME");
            if (Util.isNullOrEmpty(temp)) {
                throw new ConnectorException("User Name can not be null");
            }
            userName = temp.toUpperCase();
            // Throws exception if username contains whitespaces
            throwExceptionIfEntityContainsWhitespaces(userName);
            //Escape quotes in the password
            temp = Util.getString(attrMap, "Password");
            if (!Util.isNullOrEmpty(temp)) {
                temp = escapeQuotes(temp, connection, "SELECT ESCAPE_DOUBLE_QUOTES(?) \"ESCAPED_INPUT_SEQUENCE\" FROM DUMMY;");
                if (!Util.isNothing(temp)) {
                    password = temp;
                }
            }
            temp = Util.getString(attrMap, "IS_RESTRICTED");
            if (!Util.isNullOrEmpty(temp)) {
                isRestricted = temp;
            }
            mode = Util.get(attrMap, "PasswordMode");
            if (null != mode) {
                passwordMode = (PasswordMode) mode;
            }

            temp = Util.getString(attrMap, "EMAIL_ADDRESS");
            if (!Util.isNullOrEmpty(temp)) {
                emailAddress = temp;
                isParameter = true;
            }

            temp = Util.getString(attrMap, "TIME_ZONE");
            if (!Util.isNullOrEmpty(temp)) {
                timeZone = temp;
                isParameter = true;
            }

            List<String> parametersList = attrMap.entrySet().stream().filter(entry -> entry.getKey().startsWith("PARAM:")).map(entry -> entry.getKey()).collect(Collectors.toList());
            if (!Util.isEmpty(parametersList)) {
                for (String param : parametersList) {
                    temp = Util.getString(attrMap, param);
                    if (!Util.isNullOrEmpty(temp)) {
                        isParameter = true;
                        break;
                    }
                }
            }

            temp = Util.getString(attrMap, "VALID_FROM");
            if (!Util.isNullOrEmpty(temp)) {
                validFrom = temp;
                //This call will throw an exception if the valid from date is older than the db date
                validateValidFromWithFutureDate(connection, validFrom);
            }

            temp = Util.getString(attrMap, "VALID_UNTIL");
            if (!Util.isNullOrEmpty(temp)) {
                validUntil = temp;
            }

            disablePassword = Util.otob(attrMap.get("DISABLE_PASSWORD"));
            if (disablePassword) {
                // Generates random password and set it to password variable
                password = generateRandomPassword(connection);
            }

            isKerberos = Util.otob(attrMap.get("IS_KERBEROS_ENABLED"));
            temp = Util.getString(attrMap, "EXTERNAL_IDENTITY_KERBEROS");
            if (!Util.isNullOrEmpty(temp)) {
                externalIdentifier = temp;
            }

            isSAML = Util.otob(attrMap.get("IS_SAML_ENABLED"));
            temp = Util.getString(attrMap, "SAML_PROVIDER");
            if (!Util.isNullOrEmpty(temp)) {
                SAMLProvider = temp;
            }

            temp = Util.getString(attrMap, "EXTERNAL_IDENTITY_SAML");
            if (!Util.isNullOrEmpty(temp)) {
                externalIdentifierSAML = temp;
            }

            StringBuilder query = new StringBuilder();
            query.append("CREATE ");
            if (Util.isNotNullOrEmpty(isRestricted) && isRestricted.equalsIgnoreCase("TRUE")) {
                query.append("RESTRICTED ");
            }
            if (!Util.isNullOrEmpty(userName)) {
                query.append("USER ");
                query.append(toUserIdentifier(userName));
            }

            /*
             * Syntax:
             * <create_user_clause> ::= CREATE [RESTRICTED] USER <user_name> <password_clause> [ EXTERNAL IDENTITY | SYSTEM ] <identity_spec> [ NO FORCE_FIRST_PASSWORD_CHANGE ][ <lockedness> | NOT <parameter_name> ] [ VALID UNTIL <valid_until_clause> ][ QUOTA { SIZE <byte_size> | UNLIMITED } ] . Or
             * <create_user_clause> ::= CREATE USER <user_name> <password_clause> [ SET PARAMETER <parameter_name> = <parameter_value> ] . Or
             * <create_user_clause> ::= CREATE RESTRICTED USER <user_name> <password_clause> [ <lockedness> | NOT <parameter_name> ] [ VALID UNTIL <valid_until_clause> ][ QUOTA { SIZE <byte_size> | UNLIMITED } ]*
             */
            if (Util.isNotNullOrEmpty(password)) {
                query.append(" PASSWORD \"");
                query.append(password);
                query.append("\"");
            }

            if (null != passwordMode && !disablePassword && passwordMode.equals(PasswordMode.PERMANENT)) {
                query.append(" NO FORCE_FIRST_PASSWORD_CHANGE");
            }

            if (isKerberos) {
                if (Util.isNullOrEmpty(externalIdentifier)) {
                    throw new ConnectorException("External Identity can not be empty for Kerberos authentication");
                }
                query.append(" WITH IDENTITY '");
                // Single quotes are doubled so the value stays inside the SQL string literal
                query.append(externalIdentifier.replace("'", "''"));
                query.append("' FOR KERBEROS");
            }

            if (!Util.isNullOrEmpty(validFrom)) {
                query.append(" VALID FROM '");
                query.append(validFrom.replace("'", "''"));
                query.append("'");
            }

            if (!Util.isNullOrEmpty(validUntil)) {
                if (!Util.isNullOrEmpty(validFrom)) {
                    query.append(" UNTIL '");
                } else {
                    query.append(" VALID UNTIL '");
                }
                query.append(validUntil.replace("'", "''"));
                query.append("'");
            }

            if (isParameter) {
                query.append(" SET PARAMETER ");
                boolean isFirstParameter = true;
                if (!Util.isNullOrEmpty(emailAddress)) {
                    setParameters("'EMAIL ADDRESS'", emailAddress, query, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isNullOrEmpty(timeZone)) {
                    setParameters("'TIME ZONE'", timeZone, query, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isEmpty(parametersList)) {
                    for (String param : parametersList) {
                        String paramValue = Util.getString(attrMap, param);
                        String paramName = param.substring("PARAM:".length());
                        if (Util.isNullOrEmpty(paramName)) {
                            final String lgStmt = "SAP HANA: Found an incorrect parameter name while creating user " + userName + ". Parameter name is ommitted however the custom prefix exists.";
                            log.warn(() -> {
                                return lgStmt;
                            });
                        } else if (!Util.isNullOrEmpty(paramValue)) {
                            setParameters("'" + paramName.replace("'", "''") + "'", paramValue, query, isFirstParameter);
                            isFirstParameter = false;
                        } else {
                            final String lgStmt = "SAP HANA: Found empty or null value for parameter " + param + " while provisioning(create) for user " + userName;
                            log.warn(() -> {
                                return lgStmt;
                            });
                        }
                    }
                }
            }

            stmt = connection.prepareStatement(query.toString());
            executeStatement(stmt, false);
            if (isSAML) {
                try {
                    query = new StringBuilder();
                    String identityPart = "";
                    if (Util.isNullOrEmpty(externalIdentifierSAML)) {
                        throw new ConnectorException("External Identity can not be empty for SAML authentication");
                    }
                    if (externalIdentifierSAML.trim().equalsIgnoreCase("ANY")) {
                        identityPart = "ADD IDENTITY ANY";
                    } else {
                        identityPart = "ADD IDENTITY '" + externalIdentifierSAML.replace("'", "''") + "'";
                    }
                    if (Util.isNullOrEmpty(SAMLProvider)) {
                        throw new ConnectorException("SAML Identity Provider name can not be empty for SAML authentication");
                    }
                    String providerPart = " FOR SAML PROVIDER " + toIdentifier(SAMLProvider);
                    query.append(createAlterUserQuery(identityPart, userName, providerPart));
                    stmt = connection.prepareStatement(query.toString());
                    executeStatement(stmt, false);

                    query = new StringBuilder();
                    String enablement = "ENABLE SAML";
                    query.append(createAlterUserQuery(enablement, userName, null));
                    stmt = connection.prepareStatement(query.toString());
                    executeStatement(stmt, false);
                } catch (final Exception e) {
                    String userId = null;
                    try {
                        userId = getUserIDFromName(connection, userName);
                        String exceptionString = "User " + userName + " was created but there was an error while configuring the user's SAML authentication. For Application : " + _applicationName + ". Exception: " + e.getMessage();
                        log.error(() -> {
                            return exceptionString;
                        });
                        throw new ConnectorException(exceptionString);
                    } catch (ObjectNotFoundException exc) {
                        String exceptionString = "Error while creating user and configuring SAML. For Application : " + _applicationName + ". Exception: " + e.getMessage();
                        log.error(() -> {
                            return exceptionString;
                        });
                        throw e;
                    }
                }
            }

            if (disablePassword) {
                disablePassword(connection, userName);
            }
            //Now set the passwordMode if it is initial
            if (null != passwordMode && !disablePassword && passwordMode.equals(PasswordMode.INITIAL)) {
                forcePasswordinInitalMode(userName, connection);
            }
            String userId = getUserIDFromName(connection, userName);
            req.setNativeIdentity(userId);
        } catch (final Exception e) {
            String userNameToLog = userName;
            log.error(() -> {
                String message = "Exception while creating user " + userNameToLog + " for Application : " + _applicationName + ". Exception: " + e.getMessage();
                return message;
            });
            String message = e.getMessage();
            if (this.isHanaCloud && isKerberos && Util.isNotNullOrEmpty(message) && message.contains("sql syntax error: incorrect syntax near \"FOR\"")) {
                throw new ConnectorException("Exception while creating user " + userNameToLog + " with Kerberos authentication in SAP HANA Database on Cloud. Exception is " + message);
            }
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }

        return userName;
    }

    private void disablePassword(Connection con, String username) throws SQLException, ConnectorException {
        // Only a ConnectorException from executeStatement reaches the rollback below. An
        // SQLException from prepareStatement propagates without dropping the user.
        try {
            PreparedStatement preparedStatement = con.prepareStatement("ALTER USER " + toIdentifier(username) + " DISABLE PASSWORD");
            Throwable primaryError = null;
            try {
                executeStatement(preparedStatement, false);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (preparedStatement != null) {
                    if (primaryError != null) {
                        try {
                            preparedStatement.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        preparedStatement.close();
                    }
                }

            }
        } catch (ConnectorException e) {
            // a user created in this request is removed again when its password cannot be disabled
            if (currentOperationType == ProvisioningPlan.ObjectOperation.Create) {
                dropUser(con, username);
            }
            throw new ConnectorException("Exception occured in disablePassword ", e);
        }
    }

    private void dropUser(final Connection con, final String username) throws ConnectorException {
        PreparedStatement preparedStatement;
        // RESTRICT is the default when the attribute is absent. CASCADE is appended only when
        // useRestrictOnDrop is explicitly false.
        boolean useRestrictOnDrop = getAttribute("useRestrictOnDrop") == null || getBooleanAttribute("useRestrictOnDrop");
        StringBuilder query = new StringBuilder();
        query.append("DROP USER ");
        query.append(toIdentifier(username));

        if (!useRestrictOnDrop) {
            query.append(" CASCADE");
        }

        try {
            preparedStatement = con.prepareStatement(query.toString());
            Throwable primaryError = null;

            try {
                executeStatement(preparedStatement, false);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (preparedStatement != null) {
                    if (primaryError != null) {
                        try {
                            preparedStatement.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        preparedStatement.close();
                    }
                }

            }
        } catch (SQLException e) {
            throw new ConnectorException("Exception occured while dropping user ", e);
        }
    }

    @Untraced
    private String generateRandomPassword(Connection con) throws ConnectorException {
        String genPass = null;
        try {
            // Asks the server for an 8-character password. If several rows come back the last one
            // wins, and if no row comes back the method returns null.
            PreparedStatement stmt = con.prepareStatement("SELECT GENERATE_PASSWORD(8) as GENERATE_PASSWORD FROM Dummy");
            Throwable stmtError = null;
            try {
                ResultSet resultSet = executeStatement(stmt, true);
                Throwable resultSetError = null;
                try {
                    while (resultSet.next()) {
                        genPass = resultSet.getString("GENERATE_PASSWORD");
                    }
                } catch (Throwable t) {
                    resultSetError = t;
                    throw t;
                } finally {
                    if (resultSet != null) {
                        if (resultSetError != null) {
                            try {
                                resultSet.close();
                            } catch (Throwable closeError) {
                                resultSetError.addSuppressed(closeError);
                            }
                        } else {
                            resultSet.close();
                        }
                    }

                }
            } catch (Throwable t) {
                stmtError = t;
                throw t;
            } finally {
                if (stmt != null) {
                    if (stmtError != null) {
                        try {
                            stmt.close();
                        } catch (Throwable closeError) {
                            stmtError.addSuppressed(closeError);
                        }
                    } else {
                        stmt.close();
                    }
                }
            }

            return genPass;

        } catch (SQLException e) {
            throw new ConnectorException("Exception Occured while disabling the password", e);
        }

    }

    /**
     * Fills SAMLDetails only when a mapping row exists, and only from the first row. Returns true
     * only when that row has a non-empty SAML_PROVIDER_NAME.
     */
    @Untraced
    private boolean isSAMLConfiguredForUser(Connection con, String nativeIdentity, Map<String, String> SAMLDetails)
            throws ConnectorException {
        boolean isSAMLConfigured = false;
        String samlProviderName = null;
        String externalIdentity = null;

        try {
            // The statement is held in a field but is prepared anew and closed in finally on every
            // call, so it is not reused between calls.
            samlDetailsPreparedStatement =
                    con.prepareStatement("SELECT * " + "FROM SAML_USER_MAPPINGS " + "WHERE USER_NAME = ?");
            samlDetailsPreparedStatement.setString(1, nativeIdentity);
            log.debug(() -> "SQL query is for fetching SAML details for user is : " + "SELECT * "
                    + "FROM SAML_USER_MAPPINGS " + "WHERE USER_NAME = ?");

            if (null == samlDetailsPreparedStatement) {
                throw new ConnectorException(
                        "Failed to initialize PreparedStatement for fetching SAML details for user " + nativeIdentity);
            }

            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
            ResultSet result = samlDetailsPreparedStatement.executeQuery();
            log.debug(() -> "Time taken for retrieving SAML details for user: " + nativeIdentity + " is : "
                    + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

            if (result != null && result.next()) {
                samlProviderName = Util.otos(result.getString("SAML_PROVIDER_NAME"));
                SAMLDetails.put("SAML_PROVIDER_NAME", samlProviderName);

                externalIdentity = Util.otos(result.getString("EXTERNAL_IDENTITY"));
                SAMLDetails.put("EXTERNAL_IDENTITY", externalIdentity);

                isSAMLConfigured = !Util.isEmpty(samlProviderName);
            }

        } catch (SQLException e) {
            throw new ConnectorException("Exception occured while fetching SAML details for user " + nativeIdentity, e);
        } finally {
            closeStatement(samlDetailsPreparedStatement);
        }
        final String logStmt = "SAML provider " + samlProviderName + " is configured for user " + nativeIdentity
                + " with external id as " + externalIdentity;
        log.debug(() -> logStmt);

        return isSAMLConfigured;
    }

    /**
     * Fills kerberosDetails from the first USERS row. Returns true whenever EXTERNAL_IDENTITY is
     * non-empty, whatever IS_KERBEROS_ENABLED holds.
     */
    @Untraced
    private boolean isKerberosConfiguredForUser(Connection con, String nativeIdentity,
            Map<String, String> kerberosDetails) throws ConnectorException {
        boolean isKerberosConfigured = false;
        String externalIdentity = null;
        String userMode = null;
        String isKerberosEnabled = null;

        try {
            kerberosDetailsPreparedStatement = con.prepareStatement(
                    "SELECT USER_MODE, EXTERNAL_IDENTITY, IS_KERBEROS_ENABLED FROM USERS WHERE USER_NAME = ?");
            kerberosDetailsPreparedStatement.setString(1, nativeIdentity);
            log.debug(() -> "SQL query is for fetching Kerberos details for user is : "
                    + "SELECT USER_MODE, EXTERNAL_IDENTITY, IS_KERBEROS_ENABLED " + "FROM USERS "
                    + "WHERE USER_NAME = ?");
            if (null == kerberosDetailsPreparedStatement) {
                throw new ConnectorException(
                        "Failed to initialize PreparedStatement for fetching SAML details for user " + nativeIdentity);
            }

            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
            ResultSet resultSet = kerberosDetailsPreparedStatement.executeQuery();
            log.debug(() -> "Time taken for retrieving Kerberos details for user: " + nativeIdentity + " is : "
                    + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

            if (resultSet != null && resultSet.next()) {
                externalIdentity = Util.otos(resultSet.getString("EXTERNAL_IDENTITY"));
                kerberosDetails.put("EXTERNAL_IDENTITY", externalIdentity);

                userMode = Util.otos(resultSet.getString("USER_MODE"));
                kerberosDetails.put("USER_MODE", userMode);

                isKerberosEnabled = Util.otos(resultSet.getString("IS_KERBEROS_ENABLED"));
                kerberosDetails.put("IS_KERBEROS_ENABLED", isKerberosEnabled);

                isKerberosConfigured = !Util.isEmpty(externalIdentity);

            }
        } catch (SQLException e) {
            throw new ConnectorException(
                    "Exception occured while fetching Kerberos details for user " + nativeIdentity, e);
        } finally {
            closeStatement(kerberosDetailsPreparedStatement);
        }

        final String logStmt = "Kerberos is configured for user " + nativeIdentity + " with external id as "
                + externalIdentity + ". User mode is " + userMode;
        log.debug(() -> logStmt);

        return isKerberosConfigured;
    }

    /**
     * Appends one assignment of a SET-style list. Only the first one omits the leading comma, e.g.
     * NAME and O'Neil give " NAME = 'O''Neil'" first and " , NAME = 'O''Neil'" after.
     */
    private void setParameters(String paramterName, String paramterValue, StringBuilder query,
            boolean isFirstParameter) {
        if (!isFirstParameter) {
            query.append(" , " + paramterName + " = '");
        } else {
            query.append(" " + paramterName + " = '");
        }
        // single quotes are doubled so the value cannot end the SQL string literal
        query.append(paramterValue == null ? null : paramterValue.replace("'", "''"));
        query.append("'");
    }

    /**
     * Plain names matching the unquoted-identifier pattern are returned unchanged, and null stays
     * null. Names already in double quotes, whose inner quotes are all doubled, are also kept as
     * they are. Anything else is wrapped in quotes with inner quotes doubled, e.g. my user -> "my
     * user" and a"b -> "a""b".
     */
    private static String toIdentifier(String name) {
        if (name == null || name.matches("[A-Za-z_][A-Za-z0-9_#$]*")) {
            return name;
        }
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")
                && !name.substring(1, name.length() - 1).replace("\"\"", "").contains("\"")) {
            return name;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Null or empty input passes. Only the space character is checked, not tabs or other
     * whitespace.
     */
    private void throwExceptionIfEntityContainsWhitespaces(String entity) throws InvalidRequestException {
        if (!Util.isNothing(entity)) {
            boolean spaceFound = entity.indexOf(" ") != -1;
            if (spaceFound) {
                throw new InvalidRequestException(new Message("con_invalid_provisioning_request_exception").toString());
            }
        }
    }

    /**
     * Makes the user change the password at next logon. Any failure is logged and rethrown as a
     * ConnectorException.
     */
    private void forcePasswordinInitalMode(String Username, Connection con) throws Exception {
        PreparedStatement stmt = null;
        StringBuilder query = new StringBuilder();
        query.append("ALTER USER ");
        query.append(toIdentifier(Username));
        query.append(" FORCE PASSWORD CHANGE");

        try {
            stmt = con.prepareStatement(query.toString());
            executeStatement(stmt, false);
        } catch (Exception e) {
            log.error(() -> "Exception while setting password of user " + Username + " in initial mode for Application : "
                    + _applicationName);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * Sets the password without NO FORCE_FIRST_PASSWORD_CHANGE, unlike setPasswordInPermanentMode.
     * The quoted value, e.g. pa"ss, is sent as PASSWORD "pa""ss".
     */
    private void setPasswordInitialMode(String Username, Connection con, String Password) throws Exception {
        PreparedStatement stmt = null;
        StringBuilder query = new StringBuilder();
        query.append("ALTER USER ");
        query.append(toIdentifier(Username));
        query.append(" PASSWORD \"");
        // double quotes are doubled so the password cannot end the quoted value
        query.append(Password == null ? null : Password.replace("\"", "\"\""));
        query.append("\"");

        try {
            stmt = con.prepareStatement(query.toString());
            executeStatement(stmt, false);
            log.info(() -> "Password changed Successfully for user " + Username);
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    private void setPasswordInPermanentMode(String Username, Connection con, String Password) throws Exception {
        PreparedStatement stmt = null;
        StringBuilder query = new StringBuilder();
        query.append("ALTER USER ");
        query.append(toIdentifier(Username));
        query.append(" PASSWORD \"");
        // double quotes are doubled so the password cannot end the quoted value
        query.append(Password == null ? null : Password.replace("\"", "\"\""));
        query.append("\"");
        // This clause is the only difference from setPasswordInitialMode.
        query.append(" NO FORCE_FIRST_PASSWORD_CHANGE");

        try {
            stmt = con.prepareStatement(query.toString());
            executeStatement(stmt, false);
            log.info(() -> "Password changed Successfully for user " + Username);
        } catch (Exception e) {
            log.error(() -> "Exception while setting password of user " + Username
                    + " in permanent mode for Application : " + this._applicationName, e);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

	/**
	 * Enables password for the Database User.
	 * 
	 * @param userName userName of the user for whom password has to be enabled.
	 * @param conn SQL connection Object
	 * @throws Exception
	 */
	private void enablePassword(String userName, Connection conn) throws Exception {
		
		PreparedStatement psSavePassword = null;
		StringBuilder enablePassword = new StringBuilder();
		// The user name sits inside a quoted identifier, so embedded quotes are doubled. For
		// example, a"b becomes "a""b". A null name becomes "".
		enablePassword.append("ALTER USER \"");
		enablePassword.append(quoteIdentifierContent(userName));
		enablePassword.append("\" ENABLE PASSWORD");

		try {
			psSavePassword = conn.prepareStatement(enablePassword.toString());
			// Passing false means no result set is expected from this DDL statement.
			executeStatement(psSavePassword, false);
			log.info(() -> "Password enabled Successfully for user " + userName);
		} catch (Exception e) {
			log.error(()->"Exception while enabling password of user " + userName + " for Application : "+_applicationName,e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(psSavePassword);
		}
	}
	
	/**
	 * Doubles embedded double quotes so the value can be used inside a
	 * double-quoted SQL identifier.
	 */
	private static String quoteIdentifierContent(String identifier) {
		return identifier == null ? "" : identifier.replace("\"", "\"\"");
	}
	
	private List<String> getColumnNamesAndLabels(ResultSet results) throws SQLException {
		List<String> colNames = new ArrayList<>();
		ResultSetMetaData rsmd = results.getMetaData();
		if(null != rsmd) {
			int columns = rsmd.getColumnCount();
			// JDBC column indexes start at 1. No metadata yields an empty list.
			for (int i = 1; i <= columns; i++) {
				String colName = rsmd.getColumnLabel(i);
				colNames.add(colName);
			}
		}
		return colNames;
	}
	
	/**
	 * Fetches the escaped quotes for the passed password.
	 * 
	 * @param conn SQL connection object.
	 * @param password Password that will be updated to the SAP HANA DB.
	 * @param sqlEscapedQuotes The SQL query to fetch the escaped quotes for the specified password.
	 * @return The escaped password, or null if the query returns no row.
	 * @throws ConnectorException
	 */
	@SensitiveTraceReturn
	private String escapeQuotes(String password, Connection conn, String sqlEscapedQuotes) throws ConnectorException {

		PreparedStatement preparedStat = null;
		ResultSet resultSet = null;

		try {
			preparedStat = conn.prepareStatement(sqlEscapedQuotes);
			preparedStat.setString(1, password);
			resultSet = executeStatement(preparedStat, true);
			// Only the first row is read. The query must bind the password as its single
			// parameter.
			if (resultSet.next()) {
				return resultSet.getString("ESCAPED_INPUT_SEQUENCE");
			}
		} catch (SQLException exception) {
			throw new ConnectorException(exception);
		} finally {
			closeResult(resultSet);
			closeStatement(preparedStat);
		}
		return null;
	}
	
	/**
	 * Checks the validity of Privilege(System) 
	 * 
	 * @param privilegeName Name of the Privilege to be validated.
	 * @param conn SQL-Connection object
	 * @return true when the privilege exists; otherwise an InvalidRequestException is thrown.
	 * @throws ConnectorException
	 */
	private boolean isPrivilegeValid(String privilegeName, Connection conn) throws ConnectorException {

		PreparedStatement preparedStat = null;
		ResultSet resultSet = null;
		try {
			preparedStat = conn.prepareStatement("select NAME from PRIVILEGES where NAME = ? AND TYPE = 'SYSTEMPRIVILEGE';");
			preparedStat.setString(1, privilegeName);
			resultSet = executeStatement(preparedStat, true);
			// The method never returns false; a missing system privilege always surfaces as an
			// InvalidRequestException.
			if (!resultSet.next()) {
				throw new InvalidRequestException(new Message("con_system_privilege_does_not_exist_exception",privilegeName).toString());
			}
			return true;
		} catch (SQLException exception) {
			throw new ConnectorException(exception);
		} finally {
			closeResult(resultSet);
			closeStatement(preparedStat);
		}		
	}
	
	
	@Override
	public JDBCObjectIterator iterateObjects(String objectType, Filter filter, Map<String, Object> options)
			throws ConnectorException {
		LoggerUtil.setOperation(LoggerUtil.opIterateObjects);
		Map<String , Object> validateResult = new HashMap<>();
		Connection conn=null;
		// Reset per-call state so nothing from an earlier aggregation carries over, even if this
		// call fails before the iterator is built.
		_lastEntityName = -1;
		_columnList = null;
		int chunkToFetch;
		
		try {
			_ruleState = new HashMap<String,Object>();
			Schema schema = getSchema(objectType);
			validateResult = validateConfigParameters();
			conn = getConnection(validateResult);
			// Matching is case-insensitive, and "group" is treated as a repository role. Any other
			// type leaves _currObjType as it was on the previous call.
			if (objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
				_currObjType = ObjectType.ACCOUNT;
				getPasswordPolicyDetails(conn, "select property, value from m_password_policy");
				
			} else if (objectType.equalsIgnoreCase(ObjectType.CATALOG_ROLE.toString())) {
				_currObjType = ObjectType.CATALOG_ROLE;
			} else if (objectType.equalsIgnoreCase(ObjectType.REPOSITORY_ROLE.toString()) || objectType.equalsIgnoreCase("group") ) {
				_currObjType = ObjectType.REPOSITORY_ROLE;
			}			
			/**
			 * Log SAP HANA DB version and Jar details	 
			 */
			if (_currObjType == ObjectType.ACCOUNT) {
				logSAPHANADatabaseVersion(conn);
				logSAPHanaJarDetails();
			}
			
			chunkToFetch = getIntAttribute("chunkToFetch");
			// A zero or negative chunkToFetch keeps the page size already set.
			if (chunkToFetch > 0) {
				_pageSize = chunkToFetch;
			}
			log.debug(()->objectType.toUpperCase() +" aggregation request with page size "+_pageSize + " received for application "+ _applicationName);
			initializePreparedStatements(conn, schema, filter, options);

			ResultSet results = getResultSet(conn, schema, filter, options);
			// Labels rather than names are taken, so column aliases in the query are what the
			// iterator sees.
			_columnList = getColumnNamesAndLabels(results);
			iterator = new SAPHANAIterator(schema, results, conn,options,filter,objectType);
		} catch (ConnectorException e) {
			log.error(()->"Exception on iterateObjects for application : " + _applicationName + " exception is " + e.getMessage(),e);
			closeAggregationResources(conn);
			throw e;
		} catch (Exception e) {
			log.error(()->"Exception on iterateObjects for application : " + _applicationName + " exception is " + e.getMessage(),e);
			closeAggregationResources(conn);
			throw new ConnectorException(e.getMessage(), e);
		}
		return iterator;
	}

	private void closeAggregationResources(Connection conn) {
		closeStatement(_aggregatePreparedStatement);
		closeStatement(_rolePreparedStatement);
		closeStatement(_rolePreparedStatementWithSchema);
		closeStatement(_rolePreparedStatementWithoutSchema);
		closeStatement(_privilegePreparedStatement);
		closeStatement(samlSchemaDetailsPreparedStatement);
		closeConnection(conn);
	}
	
	
	
	private void checkForHanaCloud(Connection connection) {
		String getBuildQuery = "SELECT VALUE FROM M_HOST_INFORMATION WHERE KEY='build_branch'";
		try(PreparedStatement pst = connection.prepareStatement(getBuildQuery);
				ResultSet rs = pst.executeQuery();){
			if (null != rs) {
				if (rs.next()) {
					String build = rs.getString("VALUE");
					log.info(()-> "SAPHANAConnector@checkForHanaCloud SAP HANA DB build branch : "+build);
					// A build branch starting with "fa/CE" marks the cloud database. The flag is
					// only ever set to true here, never cleared.
					if(Util.isNotNullOrEmpty(build) && build.startsWith("fa/CE")) {
						isHanaCloud=true;
						log.info(()-> "SAPHANAConnector@checkForHanaCloud Underlying database is on SAP cloud");
					}
				}
			} 
		}catch(Exception e) {
			log.error(()-> "SAPHANAConnector@checkForHanaCloud Exception while logging SAP HANA Build ",e);
		}
	}

	private void logSAPHANADatabaseVersion(Connection connection) {
		String bundleVer = "SELECT * FROM SYS.M_DATABASE";
		boolean isCloudVersionPresent=false;
		try(PreparedStatement pst = connection.prepareStatement(bundleVer);
			ResultSet result = pst.executeQuery();){
			if (null != result) {
				ResultSetMetaData rsmd = result.getMetaData();
				if(null != rsmd) {
					for(int i =1; i<= rsmd.getColumnCount(); i++) {
						// The metadata is checked first because reading CLOUD_VERSION when the
						// column is absent would throw and skip the version logging.
						if("CLOUD_VERSION".equals(rsmd.getColumnName(i))) {
							isCloudVersionPresent=true;
							break;
						}
					}
				}
			}
			if (result.next()) {
				final String version = result.getString("VERSION");
				log.info(()-> "SAP HANA DB VERSION : "+version);
				if(isCloudVersionPresent) {
					final String cloudVersion = result.getString("CLOUD_VERSION");
					log.info(()-> "SAPHANAConnector@logSAPHANADatbaseVersion SAP HANA DB CLOUD VERSION : "+cloudVersion);
				}
				// Cloud detection runs only when M_DATABASE returns a row.
				checkForHanaCloud(connection);
			}
		}catch(Exception e) {
			log.error(()-> "Exception while logging SAP HANA DB Version",e);
		}
	}

    /**
     * Logging the SAP HANA JAR Details
     */
    private void logSAPHanaJarDetails() {
        // Both Exception and Throwable are caught, so reading jar details never stops the
        // connector, even on errors such as missing classes.
        try {
            Map attMap = Util.getJarDetails(jarClass, REQ_ATTR_LIST_FOR_JAR);
            log.info(() -> "ngdbc jar details : \n" + attMap);
        } catch (Exception e) {
            log.error(() -> "Exception while logging ngdbc jar details", e);
        } catch (Throwable t) {
            log.error(() -> "Error while logging ngdbc jar details", t);
        }

    }

    // INITIALIZE PREPARED STATEMENTS //

    public void initializePreparedStatements(Connection connection, Schema schema, Filter filter, Map<String, Object> options) throws ConnectorException, SQLException {

        // Builds either the aggregation or the single-object query, depending on the filter and
        // options.
        String SQLForAggregation = null;
        /*
         * Build the SQL query for aggregation or get.
         */
        SQLForAggregation = this.returnSQLForAggregationOrGet(schema, filter, options, connection);


        log.debug(() -> "initialize PreparedStatement for executing aggregation query for Application" + _applicationName);
        _aggregatePreparedStatement = connection.prepareStatement(SQLForAggregation);

        // SQLForAggregation is reassigned after its declaration, so it is not effectively final;
        // this copy lets the lambda capture it.
        String SQLToLog = SQLForAggregation;
        log.debug(() -> "Sql query is : " + SQLToLog);

        // //////////////////////////////////////////////////////////////
        // PREPARED STATEMENT FOR AGGREGATING ROLES ATTACHED TO USER //
        // //////////////////////////////////////////////////////////////

        String SQLForRolesAggregation;
        // Roles are matched on name plus schema, joined as "name;;schema" with a null schema read
        // as 'default', so same-named roles in different schemas stay apart. This variant is used
        // only for accounts whose columns include IS_CLIENT_CONNECT_ENABLED.
        if(_currObjType == ObjectType.ACCOUNT && _finalColumnNames.contains("IS_CLIENT_CONNECT_ENABLED"))
            SQLForRolesAggregation = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ((ROLE_NAME || ';;') || IFNULL (ROLE_SCHEMA_NAME, 'default')) in (select ((ROLE_NAME || ';;') || IFNULL (ROLE_SCHEMA_NAME, 'default')) from SYS.GRANTED_ROLES where GRANTEE = ?) ";
        else
            SQLForRolesAggregation = "select ROLE_ID, CREATOR, ROLE_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ?)";
        _rolePreparedStatement = connection.prepareStatement(SQLForRolesAggregation);
        // //////////////////////////////////////////////////////////////
        // PREPARED STATEMENT FOR AGGREGATING SAML USER MAPPINGS //
        // //////////////////////////////////////////////////////////////

        if(_currObjType == ObjectType.ACCOUNT)
            samlSchemaDetailsPreparedStatement = connection.prepareStatement("SELECT * FROM SAML_USER_MAPPINGS WHERE USER_NAME = ?");

        // ///////////////////////////////////////////////////
        // PREPARED STATEMENTS TO UPDATE CATALOG ROLES WITH SCHEMA DATA
        // ///////////////////////////////////////////////////
        if(_currObjType == ObjectType.CATALOG_ROLE && _finalColumnNames.contains("ROLE_SCHEMA_NAME")){
            // Two role statements are kept for catalog roles: this one binds both grantee and
            // grantee schema. The next one matches grants whose grantee schema is null, which "=
            // ?" cannot match.
            String SQLForRolesWithSchema = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ? and GRANTEE_SCHEMA_NAME = ?)";
            _rolePreparedStatementWithSchema = connection.prepareStatement(SQLForRolesWithSchema);

            String SQLForRolesWithoutSchema = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ? and GRANTEE_SCHEMA_NAME IS NULL)";
            _rolePreparedStatementWithoutSchema = connection.prepareStatement(SQLForRolesWithoutSchema);
        }

        // //////////////////////////////////////////////////////////////
        // PREPARED STATEMENT FOR AGGREGATING PRIVILEGES ATTACHED TO USER //
        // //////////////////////////////////////////////////////////////

        String SQLForPrivilegeAggregation = "select OBJECT_TYPE, PRIVILEGE from SYS.GRANTED_PRIVILEGES  where GRANTEE = ? and (OBJECT_TYPE ='APPLICATIONPRIVILEGE' or OBJECT_TYPE ='SYSTEMPRIVILEGE')";
        _privilegePreparedStatement = connection.prepareStatement(SQLForPrivilegeAggregation);

        /*
         * Confirm if the PreparedStatement has been initialized or not. If not throw error
         */
        if (null == _aggregatePreparedStatement || null == _rolePreparedStatement || null == _privilegePreparedStatement) {
            // Checked after all statements are prepared, so a failure names the application but
            // not which statement failed.
            throw new ConnectorException("Failed to initialize PreparedStatement for executing aggregation query for Application" + _applicationName);
        }

        // The SAML mapping statement is prepared, and therefore required, only for accounts.
        if(_currObjType == ObjectType.ACCOUNT && null == samlSchemaDetailsPreparedStatement)
            throw new ConnectorException("Failed to initialize PreparedStatement for executing aggregation query for Application" + _applicationName);

        log.debug(()->"Sql query is for aggregating roles attached to users is : select ROLE_ID, CREATOR, ROLE_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ?)");
        log.debug(()->"Sql query is for aggregating privileges attached to users is : select OBJECT_TYPE, PRIVILEGE from SYS.GRANTED_PRIVILEGES  where GRANTEE = ? and (OBJECT_TYPE ='APPLICATIONPRIVILEGE' or OBJECT_TYPE ='SYSTEMPRIVILEGE')");
    }

    /**
     * Fetches the next page of the aggregation query, starting after the last processed entity.
     */
    private ResultSet getResultSet(Connection conn, Schema aggregationSchema, Filter filter, Map<String, Object> options) throws SQLException, ConnectorException {
        ResultSet rs = null;
        try {
            // Keyset paging: the aggregation query's first placeholder takes the last processed
            // entity value, and setMaxRows caps each page at _pageSize. The caller must advance
            // _lastEntityName between pages, or the same page comes back again.
            _aggregatePreparedStatement.setLong(1, _lastEntityName);
            _aggregatePreparedStatement.setMaxRows(_pageSize);

            rs = executeStatement(_aggregatePreparedStatement, true);

        } catch (ConnectorException e) {
            log.error(() -> "Exception on getResultSet for application : " + _applicationName + " exception is " + e.getMessage(), e);
            throw e;
        }
        return rs;
    }

    /**
     * Logs the count of active and terminated accounts returned by the given query,
     * which is bound to the effective date for terminated accounts.
     */
    private void logTerminatedAccounts(Connection conn, String sql) throws ConnectorException {
        try (PreparedStatement pst = conn.prepareStatement(sql)) {
            // The query must have exactly one placeholder, which takes the effective date string.
            pst.setString(1, _effectiveDateForTerminatedAccounts);
            long terminatedAccountRecordCount = 0;

            try (ResultSet rs = pst.executeQuery()) {

                // An empty result logs nothing and is not an error.
                if (rs.next()) {
                    terminatedAccountRecordCount = rs.getLong("rowcount");
                    // Effectively final copy so the deferred log lambda can capture the count.
                    long finalTempReadOnlytCount = terminatedAccountRecordCount;
                    // The terminated count is derived as total minus activeAccountRecordCount,
                    // e.g. rowcount 120 with 100 active logs 20 terminated.
                    // activeAccountRecordCount must already hold the active count before this is
                    // called.
                    log.info(() -> "Total count for Active and Terminated accounts is : " + finalTempReadOnlytCount + " where Active account=" + activeAccountRecordCount + " and Terminated accounts=" + (finalTempReadOnlytCount - activeAccountRecordCount) + " for Application " + _applicationName);

                }
            }
        } catch (Exception e) {
            log.error(() -> "Exception while logging Terminated Accounts for application : " + _applicationName + " exception is " + e.getMessage(), e);
            // Any failure, including in logging, is wrapped and rethrown, so the caller's run
            // stops here.
            throw new ConnectorException(e);
        }
    }

    /**
     * Logs the count of active and future dated accounts returned by the given query.
     */
    private void logFutureDatedAccounts(Connection conn, String sql) throws ConnectorException {
        // Unlike the terminated-accounts query, this one takes no parameters.
        try (PreparedStatement pst = conn.prepareStatement(sql)) {
            long futureDatedAccountsRecordCount = 0;
            try (ResultSet rs = pst.executeQuery()) {

                if (rs.next()) {
                    futureDatedAccountsRecordCount = rs.getLong("rowcount");
                    long finalTempReadOnlytCount = futureDatedAccountsRecordCount;
                    log.info(() -> "Total count for Active and Future Dated accounts is : " + finalTempReadOnlytCount + " where Active Account=" + activeAccountRecordCount + " and Future Dated accounts=" + (finalTempReadOnlytCount - activeAccountRecordCount) + " for Application " + _applicationName);

                }
            }
        } catch (Exception e) {
            log.error(() -> "Exception while logging Future Dated Accounts for application :" + _applicationName + " exception is " + e.getMessage(), e);
            throw new ConnectorException(e);
        }

    }

    private void logActiveAccounts(Connection connection, String schema) throws ConnectorException {
        // The schema argument is run as the count query. Only the first row's "rowcount" column is
        // read. With no rows, the previous count is kept and nothing is logged.
        try (PreparedStatement preparedStatement = connection.prepareStatement(schema);
             ResultSet resultSet = preparedStatement.executeQuery()) {
            if (resultSet.next()) {
                activeAccountRecordCount = resultSet.getLong("rowcount");
                log.info(() -> {
                    String message = "Total count for Active accounts is : " + activeAccountRecordCount + " for Application " + _applicationName;
                    return message;
                });
            }
        } catch (Exception e) {
            log.error(()-> {
                String message = "Exception while logging Active Accounts for application : " + _applicationName + " exception is " + e.getMessage();
                return message;
            }, e);
            throw new ConnectorException(e);
        }
    }

    private void getPasswordPolicyDetails(Connection connection, String passwordPolicySQL) throws Exception {
        // The policy is queried only while the map is empty, so a filled map is reused on later
        // calls.
        if (Util.isEmpty(_pwdPolicydetailsMap)) {
            PreparedStatement pwdPolicyDetailsPreparedStatement = null;
            ResultSet rs = null;
            // The map is created before the query runs. If the query returns no rows or fails, the
            // map stays empty and the next call queries again.
            _pwdPolicydetailsMap = new HashMap<>();
            try {
                pwdPolicyDetailsPreparedStatement = connection.prepareStatement(passwordPolicySQL);
                rs = executeStatement(pwdPolicyDetailsPreparedStatement, true);
                while (rs.next()) {
                    String parameterType = rs.getString("PROPERTY");
                    String value = rs.getString("VALUE");
                    _pwdPolicydetailsMap.put(parameterType, value);
                }
                if (!Util.isEmpty(_pwdPolicydetailsMap)) {
                    // A missing or non-numeric password_lock_time throws here. That exception is
                    // wrapped in a ConnectorException below.
                    _pwdLockTimeVal = new Integer(_pwdPolicydetailsMap.get("password_lock_time")).intValue();
                    log.debug(() -> {
                        String message = "The maximum amount of time any user can stay locked for application " + _applicationName + " is " + _pwdLockTimeVal + " minutes.";
                        return message;
                    });
                    // -1 is kept as it is. Any other value is converted from minutes to seconds,
                    // for example 1440 becomes 86400.
                    if (_pwdLockTimeVal != -1) {
                        _pwdLockTimeVal = _pwdLockTimeVal * 60;
                    }
                    _maxConnectAttempts = _pwdPolicydetailsMap.get("maximum_invalid_connect_attempts");
                    _forcePwdChangeServerPolicy = _pwdPolicydetailsMap.get("force_first_password_change");
                    log.debug(() -> {
                        String message = "The maximum invalid connect attempts for user for application " + _applicationName + " is " + _maxConnectAttempts;
                        return message;
                    });
                }
            } catch (Exception e) {
                log.error(() -> {
                    String message = "Exception occured while fetching Password Policy details for Application : " + _applicationName;
                    return message;
                }, e);
                throw new ConnectorException(e);
            }
            finally {
                // The statement is closed before its result set.
                closeStatement(pwdPolicyDetailsPreparedStatement);
                closeResult(rs);
            }
        }
    }

    /**
     * Read and build a resource object from the result set.
     *
     * @param queryResult The result set positioned on the current record
     * @param schema      The current iterator schema
     * @return A connector object from the current iterator record
     */
    private ResourceObject buildObject(Connection connection, Schema schema, ResultSet queryResult) throws SQLException, ConnectorException {
        String idAttrName = schema.getIdentityAttribute();
        // The count goes up before anything can fail, so it also counts records whose build threw.
        objectCount++;
        log.debug(() -> {
            String message = "Building an object count is [" + objectCount + "] for fetched for application : " + _applicationName;
            return message;
        });
        ResourceObject object = null;
        // The id stays 0 when the schema has no identity attribute. That 0 is then passed to the
        // role, SAML and privilege lookups.
        long id = 0L;

        try {
            if (idAttrName != null) {
                id = queryResult.getLong(idAttrName);
                LoggerUtil.setNativeIdentity(String.valueOf(id));
                _lastEntityName = id;
            }

            // A configured build map rule may add attributes to the map
            // built from the query result.
            Map<String, Object> iterateDataMap = buildMapFromResultSetData(queryResult);

            String buildMapRule = getStringAttribute("buildMapRule");
            if (Util.isNotNullOrEmpty(buildMapRule)) {
                log.debug(() -> {
                    String message = "BuildMap Rule is configured for application " + _applicationName;
                    return message;
                });
                Map<String, Object> mapWithCustAttrs = buildMap(queryResult, schema, _ruleState, connection);
                if (!Util.isEmpty(mapWithCustAttrs)) {
                    // Values from the rule replace any values already held under the same keys.
                    iterateDataMap.putAll(mapWithCustAttrs);
                }
            }

            if (_currObjType == ObjectType.ACCOUNT) {
                // Status mapping runs on the map before the object is built, so its result goes
                // into the object.
                handleStatusMapping(iterateDataMap, id);
            }

            object = buildResourceObjectFromMap(schema, iterateDataMap);

            AttributeDefinition authType = schema.getAttributeDefinition("AUTHENTICATION_TYPE");
            if (authType != null ) {
                List<String> authTypeList = getAuthenticationTypeList(queryResult);
                if(!Util.isEmpty(authTypeList)) {
                    object.put("AUTHENTICATION_TYPE", authTypeList);
                }
            }

            AttributeDefinition externalIdentityKerberos = schema.getAttributeDefinition("EXTERNAL_IDENTITY_KERBEROS");
            if (externalIdentityKerberos != null) {
                String externalIdKerberos = queryResult.getString("EXTERNAL_IDENTITY");
                if (!Util.isEmpty(externalIdKerberos)) {
                    object.put("EXTERNAL_IDENTITY_KERBEROS", externalIdKerberos);
                }
            }

            AttributeDefinition validStartDate = schema.getAttributeDefinition("VALID_FROM");
            if (validStartDate != null) {
                // The column is read by the label to_date(VALID_FROM), so the query must return a
                // column with exactly that label.
                String startDate = queryResult.getString("to_date(VALID_FROM)");
                if (!Util.isEmpty(startDate)) {
                    object.put("VALID_FROM", startDate);
                }
            }
            AttributeDefinition validEndDate = schema.getAttributeDefinition("VALID_UNTIL");
            if (validEndDate != null) {
                String endDate = queryResult.getString("to_date(VALID_UNTIL)");
                if (!Util.isEmpty(endDate)) {
                    object.put("VALID_UNTIL", endDate);
                }
            }

            if (_currObjType == ObjectType.ACCOUNT) {
                AttributeDefinition attrForcePasswordChange = schema.getAttributeDefinition("FORCE_PWD_CHG_ON_NEXT_LOGON");
                AttributeDefinition catalogRolesDef = schema.getAttributeDefinition("CATALOG_ROLES");
                AttributeDefinition repositoryRolesDef = schema.getAttributeDefinition("REPOSITORY_ROLES");

                AttributeDefinition samlProvider = schema.getAttributeDefinition("SAML_PROVIDER");
                AttributeDefinition externalIdentitySAML = schema.getAttributeDefinition("EXTERNAL_IDENTITY_SAML");
                List<String> parameters = getCustomUserParameters(schema);
                if (!Util.isEmpty(parameters)) {
                    for (String param : parameters) {
                        AttributeDefinition parameter = schema.getAttributeDefinition("PARAM:" + param);
                        if (null != parameter) {
                            String paramValue = queryResult.getString(param);
                            if (!Util.isNullOrEmpty(paramValue)) {
                                object.put("PARAM:" + param, paramValue);
                            }
                        }
                    }
                }
                if (null != catalogRolesDef || null != repositoryRolesDef) {
                    // Accounts pass a null schema name to the role lookup.
                    addObjectRoles(connection, object, id, null);
                }

                if (attrForcePasswordChange != null ) {
                    String forcePasswordChangeOnNextLogin = queryResult.getString("PASSWORD_CHANGE_NEEDED");
                    if (!Util.isEmpty(forcePasswordChangeOnNextLogin)) {
                        // Only the exact string "TRUE" gives YES, and any other non-empty value
                        // gives NO. A null or empty value leaves the attribute unset.
                        if ( forcePasswordChangeOnNextLogin.equals("TRUE")) {
                            object.put("FORCE_PWD_CHG_ON_NEXT_LOGON", "YES");
                        }
                        else
                            object.put("FORCE_PWD_CHG_ON_NEXT_LOGON", "NO");
                    }
                }

                if (null != samlProvider && null != externalIdentitySAML) {
                    addSAMLDetails(connection,object, id, null);
                }

                String unameToLog = Util.otos(object.get("USER_NAME"));
                // The id is copied because it is reassigned above, and a lambda can only capture
                // effectively final locals.
                long idToLog = id;
                log.debug(() -> {
                    String message = "Building object for user: " + unameToLog + " with ID :" + idToLog + " for application " + _applicationName;
                    return message;
                });
            }
            else {
                // Every type other than ACCOUNT takes this branch, including UNKNOWN. Only
                // CATALOG_ROLE gets a schema-qualified name.
                String schemaName = null;
                if (_currObjType == ObjectType.CATALOG_ROLE) {
                    // The name is qualified only when ROLE_SCHEMA_NAME is in the selected columns
                    // and its value is non-empty. Otherwise schemaName reaches addObjectRoles as
                    // it was read, which may be null or empty.
                    if (_finalColumnNames.contains("ROLE_SCHEMA_NAME")) {
                        schemaName = queryResult.getString("ROLE_SCHEMA_NAME");
                        if (Util.isNotNullOrEmpty(schemaName)) {
                            String roleName = queryResult.getString("ROLE_NAME");
                            String finalRoleName = resolveRoleName(roleName, schemaName);
                            object.put("ROLE_NAME", finalRoleName);
                            object.setDisplayName(finalRoleName);
                        }
                    }
                }

                String roleNameToLog = Util.otos(object.get("ROLE_NAME"));
                log.debug(() -> {
                    String message = "Building object for role: " + roleNameToLog + " for application " + _applicationName;
                    return message;
                });

                AttributeDefinition grantedRoles = schema.getAttributeDefinition("GRANTED_ROLES");
                if(null != grantedRoles) {
                    addObjectRoles(connection, object, id, schemaName);
                }
            }

            AttributeDefinition sysPrivs = schema.getAttributeDefinition("SYSTEM_PRIVILEGES");
            AttributeDefinition appPrivs = schema.getAttributeDefinition("APPLICATION_PRIVILEGES");
            if ( null != sysPrivs || null != appPrivs ) {
                addPrivileges(connection, object, id);
            }

            if (!Util.isEmpty(iterateDataMap)) {
                iterateDataMap.clear();
            }

        } catch (ConnectorException e) {
            long idToLog = id;
            log.error(()-> {
                String message = "Exception found on build object for application : " + _applicationName + " for id: " + idToLog;
                return message;
            }, e);
            // A ConnectorException is rethrown unchanged. Other exceptions are wrapped with their
            // message.
            throw e;
        } catch (Exception e) {
            long idToLog = id;
            log.error(()-> {
                String message = "Exception found on build object for application : " + _applicationName + " for id: " + idToLog;
                return message;
            }, e);
            throw new ConnectorException(e.getMessage(), e);
        }
        return object;
    }
    
    /**
     * Qualifies a role name with its schema, giving schemaName.roleName.
     */
    public String resolveRoleName(String roleName, String schemaName) throws SQLException {
        // For example, schema "S1" and role "R1" give "S1.R1". No null check is made here, and the
        // caller passes only non-empty schema names.
        StringBuffer finalRoleName = new StringBuffer();
        finalRoleName.append(schemaName);
        finalRoleName.append(".");
        finalRoleName.append(roleName);

        String message =  finalRoleName.toString();
        return message;
    }

	/**
	 * Translate the status from SAP to what IIQ can digest.
	 *
	 * @param resultSetMap resultsetMap object for the account returned from database.
	 * @param id ID value for the account.
	 */
	private void handleStatusMapping(Map<String,Object> resultSetMap, long id) {
		// Once the account is fetched, check the value of the USER_STATUS column & accordingly modify the value in the map
		// 0 --> normal, 1 --> deactivated, 2 --> locked, 3 --> inactive based on dates
		Object userStatusCode = null;
		
		if(!Util.isEmpty(resultSetMap))
			userStatusCode = resultSetMap.get("USER_STATUS");
		
		String userName = (String) resultSetMap.get("USER_NAME");
		
		// -1 marks a missing USER_STATUS, and a map with this value gets neither the disabled nor
		// the locked flag.
		int userStatus = -1;

		if( null != userStatusCode ) {
			// USER_STATUS must come back as an Integer; any other numeric type causes a
			// ClassCastException.
			userStatus = (Integer) userStatusCode;
		}
		// Codes 1 and 3 set IIQDisabled and code 2 sets IIQLocked. Code 0 only logs.
		if (userStatus == 1) {
			resultSetMap.put("IIQDisabled", new Boolean(true));			
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is deactivated. " );
		} else if (userStatus == 3) {
			resultSetMap.put("IIQDisabled", new Boolean(true));			
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is Inactive based on dates. " );
		} else if (userStatus == 2) {
			resultSetMap.put("IIQLocked", new Boolean(true)); 	
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is locked. " );
		} else if( userStatus != -1 && userStatus == 0) {
			log.debug(() -> "User " + userName + " with ID " + id + " for application : " + _applicationName + " is active. " );
		}

	}

	/**
	 * Method to add the System and Application Privileges to the retrieved object.
	 *
	 * @param connection	JDBC Connection object to establish a connection to the database.
	 * @param resObj		ResourceObject whose privilege details are to be retrieved.
	 * @param id			ID of the current object.
	 * @throws ConnectorException 	If retrieving the privilege details fails.
	 * @throws SQLException			If the database operations fail.
	 */
	private void addPrivileges(Connection connection, ResourceObject resObj, long id) throws ConnectorException, SQLException {

		ResultSet result = null;
        String nativeObjectID = null;

		try {

			nativeObjectID = getObjectName(resObj);

			// Execute System and Application Privileges Query
			String privilege = null;
			String privType = null;
            // The timer covers only executeQuery, not the reading of the rows.
            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
			// The prepared statement is shared across objects, so parameter 1 is rebound on every
			// call. Only the result set is closed below, and the statement stays open for the next
			// object.
			_privilegePreparedStatement.setString(1, nativeObjectID);
			result = _privilegePreparedStatement.executeQuery();
			String objNameToLog = nativeObjectID;
            log.debug(() -> "Time taken for retrieving system and application privileges for user: " + objNameToLog + " is : " + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

			List<String> sysPrivList = new ArrayList<String>();
			List<String> appPrivList = new ArrayList<String>();

			// Split the privileges into system and application privileges based on their OBJECT_TYPE.
			// --> Iterate over the resultset until its end is reached.
			while (result.next()) {

				// Rows with any other OBJECT_TYPE are ignored.
				privType = result.getString("OBJECT_TYPE");
				// --> Add to the system privileges if the privilege type is SYSTEM
				if (privType.equalsIgnoreCase("SYSTEMPRIVILEGE")) {
					privilege = result.getString("PRIVILEGE");
					sysPrivList.add(privilege);
				// --> Add to the application privileges if the privilege type is APPLICATION
				} else if (privType.equalsIgnoreCase("APPLICATIONPRIVILEGE")) {
					privilege = result.getString("PRIVILEGE");
					appPrivList.add(privilege);
				}
			}

			// --> If there are no system privileges for this user, log this at debug level & skip ahead.
			if (!Util.isEmpty(sysPrivList)) {
				resObj.put("SYSTEM_PRIVILEGES", sysPrivList);
			} else {
				log.debug(() -> "There are no system privileges assigned for id : " + id + " for application " + _applicationName);
			}

			// --> If there are no application privileges for this user, log this at debug level & skip ahead.
			if (!Util.isEmpty(appPrivList)) {
				resObj.put("APPLICATION_PRIVILEGES", appPrivList);
			} else {
				log.debug(() -> "There are no application privileges assigned for id : " + id + " for application " + _applicationName);
			}

		} finally {
			// Close Result Set
			closeResult(result);
		}

	}

	/**
	 * Method to add the SAML details to the resource object.
	 *
	 * @param connection							JDBC Connection object to establish a connection to the database.
	 * @param resObj								ResourceObject to which the SAML details will be added.
	 * @param id									ID of the current object being processed in the iteration.
	 * @param currentObjectName						Name of the schema (not used here).
	 * @throws ConnectorException	If retrieving the SAML details fails.
	 * @throws SQLException			If the database operations fail.
	 */
	private void addSAMLDetails(Connection connection, ResourceObject resObj, long id, String currentObjectName) throws ConnectorException, SQLException {

		ResultSet result = null;
        String nativeObjectID = null;

		try {
			nativeObjectID = getObjectName(resObj);

			// Execute SAML details Query
			String externalIdentity = null;
			String samlProvider = null;
            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
			// The shared statement is rebound here as well. Only its result set is closed in the
			// finally block.
			samlSchemaDetailsPreparedStatement.setString(1, nativeObjectID);
			result = samlSchemaDetailsPreparedStatement.executeQuery();
			String objNameToLog = nativeObjectID;
            log.debug(() -> "Time taken for retrieving SAML details for user: " + objNameToLog + " is : " + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

			// --> Keep the SAML provider and external identity of the last row
			while (result.next()) {
				samlProvider = result.getString("SAML_PROVIDER_NAME");
				externalIdentity = result.getString("EXTERNAL_IDENTITY");
			}

			// --> If there is no SAML provider for this user, log this at debug level & skip ahead.
			if (!Util.isEmpty(samlProvider)) {
				resObj.put("SAML_PROVIDER", samlProvider);
			} else {
				log.debug(() -> "There is no SAML provider assigned for id : " + id + " for application " + _applicationName);
			}

			if(!Util.isEmpty(externalIdentity)) {
				resObj.put("EXTERNAL_IDENTITY_SAML", externalIdentity);
			} else {
				log.debug(() -> "There is no external identifier assigned for id : " + id + " for application " + _applicationName);
			}

		} finally {
			// Close Result Set
			closeResult(result);
		}

	}

	/**
	 * This method receives the Authentication values for a SAP HANA Account as a parameter & returns a list of
	 * Authentication methods which are enabled for that Account.
	 *
	 * @param rs 						ResultSet for account to determine authentication types
	 * @return							List of authentication types for the provided resultSet rs
	 * @throws SQLException 			if unable to determine authentication types
	 */
	private List<String> getAuthenticationTypeList(ResultSet rs) throws SQLException {
		
		List<String> authTypeList = new ArrayList<String>();

		// The order of these checks fixes the order of the returned list.
		if (rs.getBoolean("IS_PASSWORD_ENABLED")) {
			authTypeList.add("Password");
		}

		if (rs.getBoolean("IS_KERBEROS_ENABLED")) {
			authTypeList.add("Kerberos");
		}

		if (rs.getBoolean("IS_SAML_ENABLED")) {
			authTypeList.add("SAML");
		}

		if (rs.getBoolean("IS_X509_ENABLED")) {
			authTypeList.add("X509");
		}

		// On HANA Cloud the two ticket columns are never read, so the result set does not need to
		// contain them.
		if(!isHanaCloud) {
			if (rs.getBoolean("IS_SAP_LOGON_TICKET_ENABLED")) {
				authTypeList.add("SAP Logon Ticket");
			}
			
			if (rs.getBoolean("IS_SAP_ASSERTION_TICKET_ENABLED")) {
				authTypeList.add("SAP Assertion Ticket");
			}
		}

		return authTypeList;
	}	

	/**
	 * Construct the query to be used for the iteration.
	 * @param schema schema to build columnNames query
	 * @param filter filter for possible query
	 * @param options map of options used for possible query
	 * @param connection connection object
	 * @return String representing the query
	 * @throws ConnectorException if exception occurs
	 * @throws SQLException if exception occurs
	 */
	private String iterateObjectsSQL(Schema schema, Filter filter,
			Map<String, Object> options, Connection connection)
			throws ConnectorException, SQLException {
		StringBuffer sql = new StringBuffer();
		// Custom user parameters to be fetched for the accounts
		List<String> parameters = getCustomUserParameters(schema);
		String objectType = schema.getNativeObjectType();
		// Specifies which columns are to be fetched from the database with the SELECT query
		String colNames = buildColumnNames(schema, options, connection);
		// If no column list is built, every column is selected.
		if (colNames == null) {
			colNames = "*";
		}

		// Handle case where native object type does not equal account
		sql.append("select ");
		sql.append(colNames);

		// A non-null filter also sends an ACCOUNT schema into this branch, where it reaches the
		// exception below. Only catalog roles, repository roles and "group" are handled here, and
		// the type names are compared case-insensitively.
		if((filter != null) || (!objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString()))) {
			if(objectType.equalsIgnoreCase(ObjectType.CATALOG_ROLE.toString())) {
	            sql.append(" from roles where creator != '");
			} else if (objectType.equalsIgnoreCase(ObjectType.REPOSITORY_ROLE.toString()) || objectType.equalsIgnoreCase("group")) {
	            sql.append(" from roles where creator = '");
			} else {
				throw new ConnectorException("The schema for objectType : " + objectType + " is not configured for " + _applicationName);
			}

	        // A zero value binds the parameter as an exact role_id. Any other value fetches the
	        // next page in ascending order, so after role_id 42 the query returns role_id > 42.
	        if(_lastEntityName==0) {
				sql.append("_SYS_REPO");
				sql.append("' and "); // the '_SYS_REPO' creator separates catalog roles from repository roles.
				sql.append("role_id");
				sql.append(" = ? order by ");
				sql.append("role_id");
				sql.append(" ");
	        } else {
				sql.append("_SYS_REPO");
				sql.append("' and "); // the '_SYS_REPO' creator separates catalog roles from repository roles.
				sql.append("role_id");
				sql.append(" > ? order by ");
				sql.append("role_id");
				sql.append(" ");
            }
		} else {
			// The left join returns one row per user parameter. MAX(case ...) picks out the one
			// matching value, and the group by below collapses the rows to one per user. A
			// parameter the user lacks comes back as null.
			sql.append(" , MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS ");

			// Dynamically add more parameters to be queried for fetching the parameters for the users
			if (!Util.isEmpty(parameters)) {
				for (String param : parameters) {
					// Adding Custom User Parameters with an aliased name (quotes escaped for the literal and the alias)
					sql.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
				}
			}

			// User status:
			// 1 --> deactivated (USER_DEACTIVATED is TRUE),
			// 2 --> locked (invalid connect attempts reached the maximum and the lock time has not passed, or there is no lock time),
			// 0 --> otherwise.
			sql.append(", MAX(CASE WHEN user.USER_DEACTIVATED = 'TRUE'");
		    sql.append(" THEN 1");
		    // _maxConnectAttempts is inserted into the SQL text without quotes, so it must hold
		    // plain numeric text or the statement will not parse.
		    sql.append(" WHEN ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
		    // A _pwdLockTimeVal of -1 keeps a user locked as long as the attempt count is at the
		    // maximum. With 6 attempts allowed and a lock time of 1440, a user with 6 failures
		    // whose last failure was 600 seconds ago gets status 2, and one whose last failure was
		    // 1500 seconds ago gets status 0.
		    sql.append("(( " +_pwdLockTimeVal+ " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " )))");
		    sql.append(" THEN 2");
		    sql.append(" ELSE 0");
		    sql.append(" END)");
			sql.append(" USER_STATUS from ");	        
	        sql.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name , SYS.M_PASSWORD_POLICY PP");
			// Only users inside their validity window are returned. A NULL valid_until means the
			// validity has no end.
			sql.append(" where (user.valid_from <= current_timestamp and (user.valid_until >= current_timestamp or user.valid_until is NULL))");

        	// Paging works the same as for roles. With a last ID of 42, only users with user_id >
        	// 42 are returned, ordered by user_id.
        	if(_lastEntityName==0) {
				sql.append(" and user.user_id = ? group by ");
				sql.append(colNames);
				sql.append(" order by user_id ");
	        } else {
				sql.append(" and user.user_id > ? group by ");
				sql.append(colNames);
				sql.append(" order by user_id ");
            }
		}

		// The zero ID case is the single-object lookup, which is why it is logged as the getObject
		// query.
		if(_lastEntityName == 0) {
			log.debug(() -> "The getObject sql query for application " + _applicationName + " is " + sql.toString());
		} else {
			log.debug(() -> "The final aggregation sql query for application " + _applicationName + " is " + sql.toString());
		}

		return sql.toString();
	}

	private String returnSQLForAggregationOrGet(Schema schema, Filter filters, Map<String, Object> requestedAttributeIndicies, Connection connection)
			throws ConnectorException, SQLException {
		// Only use the account query stuff if we're in the right schema
		if (_currObjType == ObjectType.ACCOUNT && _lastEntityName == 0) {
			// A zero _lastEntityName with the account schema selects the single-user query, which
			// binds one user_id.
			return getObjectSQL(schema, filters, requestedAttributeIndicies, connection);
		} else {
			if(_currObjType == ObjectType.ACCOUNT && _lastEntityName != 0) {
				logActiveAccounts(connection, "SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp OR valid_until IS NULL)) ");
			}

      if (_currObjType == ObjectType.ACCOUNT && (_manageTerminatedAccounts || manageFutureDatedAccounts)) {

        // Built before the counts below because building the queries reads and checks the
        // effective date for terminated accounts.
        initializeMapWithQueries(schema, filters, requestedAttributeIndicies, connection);

        if(_manageTerminatedAccounts) {
          // Counts currently valid accounts plus those whose valid_until falls after the effective
          // date but before now; the placeholder takes a MM/DD/YYYY date.
          logTerminatedAccounts(connection, "SELECT (SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp OR valid_until IS NULL)) ) + (SELECT COUNT(*) FROM USERS WHERE valid_until > TO_TIMESTAMP(TO_DATE(?, 'MM/DD/YYYY')) AND valid_until < current_timestamp) AS ROWCOUNT FROM dummy");
        }

        if(manageFutureDatedAccounts) {
          // Counts currently valid accounts plus not-yet-valid ones whose validity has not already
          // ended.
          logFutureDatedAccounts(connection, "SELECT (SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp \nOR valid_until IS NULL)) ) + (SELECT COUNT(*) FROM USERS WHERE valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL)) AS ROWCOUNT \n" +
              "FROM dummy");
        }

        return iterateActiveAccountSQL(schema, filters, requestedAttributeIndicies, connection);
      }
      else {
        return iterateObjectsSQL(schema, filters, requestedAttributeIndicies, connection);
			}
		}
	}

	/**
	 * Method used to generate a list of SQL queries to be used for account iteration during aggregation
	 */
	private void initializeMapWithQueries(Schema schema, Filter filters, Map<String, Object> requestedAttributeIndicies, Connection connection)
			throws ConnectorException, SQLException {
		String sql = null;
		// Rebuilt on every call, so it only holds keys for the flags that are enabled now.
		queryMap = new HashMap<>();

		//Generate SQL to retrieve terminated users
		if(_manageTerminatedAccounts) {
			log.info(()->"Flag for aggregating terminated accounts has been enabled.");
			initializeAndValidateDateForTerminatedAccounts(connection);

			sql = iterateTerminatedAccountSQL(schema, filters, requestedAttributeIndicies, connection);
			queryMap.put("terminatedUsersSQL", sql);
		}

		//Generate SQL to retrieve future dated users
		if(manageFutureDatedAccounts) {
			log.info(()->"Flag for aggregating future dated accounts has been enabled.");

			sql = iterateFutureDatedAccountSQL(schema, filters, requestedAttributeIndicies, connection);
			queryMap.put("futureDatedUsersSQL", sql);
		}
	}

	/**
	 * Method used to validate the input date of terminated records and generate error wherever required
	 */
	private void initializeAndValidateDateForTerminatedAccounts(Connection connection) throws ConnectorException, SQLException {
		_effectiveDateForTerminatedAccounts = Util.otos(getAttribute("effectiveDateForTerminatedAccounts"));

		if (Util.isNullOrEmpty(_effectiveDateForTerminatedAccounts)) {
			//Use system date as effective date for terminated records
			String systemDate = null;
			try {
				log.debug(()-> "Effective date for aggregating terminated records has not been provided, so assume date to be system date");

				// Java's MM/dd/yyyy matches HANA's MM/DD/YYYY; in Java, lowercase mm would mean
				// minutes and uppercase DD day-of-year.
				SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
				systemDate = getSystemDateInSpecifiedFormat(connection, "MM/DD/YYYY");
				Date date = dFormat.parse(systemDate);
				// The parse-then-format round trip leaves the date in the Java pattern's form.
				_effectiveDateForTerminatedAccounts = dFormat.format(date);
				HashMap attributeToAddMap = new HashMap();
				attributeToAddMap.put("effectiveDateForTerminatedAccounts", _effectiveDateForTerminatedAccounts);
				// Stored in connector state so later runs reuse this date instead of falling back
				// to the system date again.
				saveConnectorState(attributeToAddMap);
			} catch (java.text.ParseException e) {
				String systemDateToLog = systemDate;
				log.error(()->"Exception while parsing system date: "+ systemDateToLog, e);
			}
		} else {
			// Validate the input if a date for retrieval of terminated accounts is passed.
			String datePattern = "[0-9]{1,2}/[0-9]{1,2}/[0-9]{4}";
			String exceptionMessage = "con_saphana_invalid_date_format_error";
			String possibleSuggestion = "con_saphana_invalid_date_format_suggestion";

			if(!_effectiveDateForTerminatedAccounts.matches(datePattern)) {
				// The connection is closed before throwing, so callers get no open connection
				// back.
				closeConnection(connection);
				log.error(()-> ""+ exceptionMessage +". "+possibleSuggestion);
				throw new InvalidConfigurationException(Message.error(exceptionMessage, (Object) null).toString(), possibleSuggestion, null);
			}

			// Three tokens follows the rule in isSQLInjectionSafe's doc for input that may contain
			// single quotes.
			if(!isSQLInjectionSafe(connection, _effectiveDateForTerminatedAccounts, 3)) {
				closeConnection(connection);
				log.error(()-> "Date input " + _effectiveDateForTerminatedAccounts + " configured for aggregating terminated records was found to be unsafe. "+ exceptionMessage + ". "+possibleSuggestion);
				throw new InvalidConfigurationException(exceptionMessage, possibleSuggestion, null);
			}
		}
	}

	/**
	 * Method used to retrieve system date in the given format
	 */
	private String getSystemDateInSpecifiedFormat(Connection connection, String format) throws SQLException, ConnectorException {
		String systemDate =  null;
		PreparedStatement statement = null;
		ResultSet result = null;
		// The format is spliced into the SQL text rather than bound; the only caller here passes a
		// constant.
		String querySystemDate = "SELECT TO_VARCHAR(TO_DATE(current_date), '" + format + "') \""+
				"SYSTEM_DATE" + "\" FROM DUMMY";

		try {
			log.debug(()-> "Query to retrieve system date is : "+querySystemDate);
      statement = connection.prepareStatement(querySystemDate);
			result = executeStatement(statement, true);
			if (result.next()) {
				systemDate = result.getString("SYSTEM_DATE");
				String systemDateToLog = systemDate;
				log.debug(()-> "System date is : "+systemDateToLog);
      }
		} finally {
      closeStatement(statement);
			closeResult(result);
		}
    return systemDate;
	}

	/**
	 * Used to validate if the input can be passed to PreparedStatement
	 * @param expectedTokens The ESCAPE_SINGLE_QUOTES function converts all single quotes to two single quotes. If text with single or double quotes is converted,
	 *        expectedTokens must be set to at least 3 or 2 for single and double quotes respectively, or to the maximum expected single or double quote occurrences plus 1.
	 */
	private boolean isSQLInjectionSafe(Connection connection, String inputToValidate, int expectedTokens) throws SQLException, ConnectorException {
		boolean isSafe = false;
		PreparedStatement statement = null;
			ResultSet result = null;
		String queryToPreventSQLInjection = "SELECT IS_SQL_INJECTION_SAFE(ESCAPE_DOUBLE_QUOTES(ESCAPE_SINGLE_QUOTES(?))," + expectedTokens + ") \"IS_SAFE\"" +
				"FROM DUMMY;";
		try {
			statement = connection.prepareStatement(queryToPreventSQLInjection);
			statement.setString(1, inputToValidate);
			result = executeStatement(statement, true);
			if (result.next()) {
				String isInputSafe = result.getString("IS_SAFE");
				// Only the string "1" counts as safe; a null, empty or other value returns false.
				if (!(Util.isNothing(isInputSafe)) && isInputSafe.equals("1"))
					isSafe = true;
			}
		} finally {
      closeStatement(statement);
			closeResult(result);
		}
    return isSafe;
	}

	private String getObjectSQL(Schema schema, Filter filters, Map<String, Object> requestedAttributeIndicies, Connection connection)
			throws ConnectorException, SQLException {
		List<String> parameters = getCustomUserParameters(schema);

		StringBuilder sql = new StringBuilder();
		// Build column list string
		String csvList = buildColumnNames(schema, requestedAttributeIndicies, connection);
		// Without a column list, the query selects every column with no GROUP BY, so the status
		// expression is not aggregated.
		if(csvList == null) {
			sql.append("select ");
			sql.append("*,");
		} else {
			sql.append("select ");
			sql.append(csvList);
			// Each MAX(case ...) turns one user_parameters row into a column, leaving one row per
			// user after grouping.
			sql.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
			if(!Util.isEmpty(parameters)) {
				for(String param: parameters) {
					// The double-quoted alias keeps the parameter name's exact case as the column
					// name.
					sql.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
				}
			}

			// Prefixes the status expression below, giving MAX((case ...)) so it is valid
			// alongside GROUP BY.
			sql.append(", MAX");
		}
		// Expression to calculate the USER_STATUS. If the value of invalid connect attempt is greater than equal to the configured maximum connect attempts
	  // and if the value of the Password Lock Time is -1 or the difference between time of the failed attempt of password and current time is less than
	  // the value of the Password Lock Time value, then USER_STATUS = 2. If 'USER_DEACTIVATED' is true then USER_STATUS = 1. If the user is not yet valid
	  // or has expired then USER_STATUS = 3, otherwise USER_STATUS = 0.
	  sql.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
	  // A lock time of -1 keeps the lock with no time limit; otherwise the lock lasts that many
	  // seconds after the last failed attempt.
	  sql.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2");
	  sql.append(" when USER_DEACTIVATED = 'TRUE' THEN 1");
	  // Status 3 covers users not yet valid and users whose validity has already ended.
	  sql.append(" when (user.valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL)) or  (user.valid_from < current_timestamp and user.valid_until < current_timestamp) THEN 3 ");
	  sql.append(" ELSE 0 END) USER_STATUS from");
		sql.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
	  // The single placeholder is the user_id of the one account being fetched.
	  sql.append(" where user.user_id = ? ");

		if(csvList != null) {
			sql.append("group by "+csvList);
		}
		sql.append(" order by user_id ");
		return sql.toString();
	}

    /**
     * Return the SQL statement to iterate active and locked accounts.
     */
    private String iterateActiveAccountSQL(Schema schema,
                                           Filter filter,
                                           Map<String, Object> options,
                                           Connection connection)
            throws ConnectorException, SQLException {
        StringBuilder builder = new StringBuilder();
        List<String> parameters = getCustomUserParameters(schema);
        String csvList = buildColumnNames(schema, options, connection);
        builder.append("select ");
        if (csvList == null) {
            builder.append("*,");
        } else {
            builder.append(csvList);
            builder.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
            if (!Util.isEmpty(parameters)) {
                for (String param : parameters) {
                    // Quotes are doubled for the string literal and the quoted alias, so O'Brien
                    // becomes 'O''Brien' and the result column keeps the parameter's own name.
                    builder.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
                }
            }
            // The MAX appended here takes the parenthesised CASE added next, so USER_STATUS is
            // aggregated only when a group by follows; with "*" the CASE stays bare and no group
            // by is added.
            builder.append(", MAX");
        }
        // USER_STATUS 2 means locked: at least _maxConnectAttempts failures, and either a lock
        // time of -1 (no expiry) or a last failure within that many seconds. With 600, a failure
        // 300 seconds ago gives 2 and one 900 seconds ago does not.
        builder.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
        builder.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2");
        // Lock outranks deactivation: 2 locked, 1 deactivated, 0 otherwise.
        builder.append(" when USER_DEACTIVATED = 'TRUE' THEN 1 ELSE 0 END) USER_STATUS");
        builder.append(" from");
        builder.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
        // Only users whose validity range covers the current time
        builder.append(" where (user.valid_from <= current_timestamp and (user.valid_until >= current_timestamp or user.valid_until is NULL))");
        // The bound is the last user_id already read; with order by user_id, each run continues
        // after that id.
        builder.append(" and user.user_id > ? ");

        // The left join yields one row per user parameter, so grouping on the selected columns
        // folds them into one row per user. Every entry in csvList must therefore be groupable.
        if (csvList != null)
            builder.append("group by " + csvList);
        builder.append(" order by user_id ");
        return builder.toString();
    }

    /**
     * Return the SQL statement to iterate terminated accounts.
     */
    private String iterateTerminatedAccountSQL(Schema schema,
                                               Filter filter,
                                               Map<String, Object> options,
                                               Connection connection)
            throws ConnectorException, SQLException {
        StringBuilder builder = new StringBuilder();
        String csvList = buildColumnNames(schema, options, connection);
        List<String> parameters = getCustomUserParameters(schema);

        builder.append("select ");
        if (csvList == null) {
            builder.append("*,");
        } else {
            builder.append(csvList);
            builder.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
            if (!Util.isEmpty(parameters)) {
                for (String param : parameters) {
                    builder.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
                }
            }
            builder.append(", MAX");
        }
        builder.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
        builder.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2 ");
        // USER_STATUS 3 marks every other terminated user
        builder.append(" ELSE 3 END) USER_STATUS from ");
        builder.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
        // The date must be in MM/DD/YYYY form; only accounts whose VALID_UNTIL falls between that
        // date and now are read.
        builder.append(" where (user.valid_until > TO_TIMESTAMP(TO_DATE('" + String.valueOf(_effectiveDateForTerminatedAccounts).replace("'", "''") + "', 'MM/DD/YYYY'))) and (user.valid_until < current_timestamp)");
        builder.append(" and user.user_id > ? ");
        if (csvList != null)
            builder.append("group by " + csvList);
        builder.append(" order by user_id ");
        return builder.toString();
    }

    /**
     * Return the SQL statement to iterate future dated accounts.
     */
    private String iterateFutureDatedAccountSQL(Schema schema, Filter filter, Map<String, Object> options, Connection connection)
            throws ConnectorException, SQLException {
        StringBuilder builder = new StringBuilder();
        String csvList = buildColumnNames(schema, options, connection);
        List<String> parameters = getCustomUserParameters(schema);

        builder.append("select ");
        if (csvList == null) {
            builder.append("*,");
        } else {
            builder.append(csvList);
            builder.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
            if (!Util.isEmpty(parameters)) {
                for (String param : parameters) {
                    builder.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
                }
            }
            builder.append(", MAX");
        }
        builder.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
        builder.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2");
        builder.append(" when USER_DEACTIVATED = 'TRUE' THEN 1");
        // Status 3 matches the where clause below, so among rows read here it applies to any user
        // neither locked nor deactivated.
        builder.append(" when (user.valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL)) THEN 3 ");
        builder.append(" ELSE 0 END) USER_STATUS from");
        builder.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
        // Future dated means VALID_FROM is later than now and validity has not already ended.
        builder.append(" where user.user_id > ? and user.valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL) ");
        if (csvList != null)
            builder.append("group by " + csvList);
        builder.append(" order by user_id ");
        return builder.toString();
    }

    /**
     * Build a comma separated list of column names to use to retrieve objects
     */
    private String buildColumnNames(Schema schema, Map<String, Object> options, Connection connection)
            throws ConnectorException, SQLException {
        // Stays null only if the column list step produces none; callers then select "*".
        String csvList = null;
        PreparedStatement prepStatement = null;
        ResultSet results = null;
        try {
            List<String> attrNames = getAttributesToRetrieve(schema.getObjectType(), options);
            if (attrNames != null && _currObjType == ObjectType.ACCOUNT) {
                // These columns are added to the list from getAttributesToRetrieve. They are kept
                // only if the table has them, so the two ticket columns are not requested on HANA
                // Cloud.
                attrNames.add("IS_PASSWORD_ENABLED");
                attrNames.add("IS_KERBEROS_ENABLED");
                attrNames.add("IS_SAML_ENABLED");
                attrNames.add("IS_X509_ENABLED");
                if (!isHanaCloud) {
                    attrNames.add("IS_SAP_LOGON_TICKET_ENABLED");
                    attrNames.add("IS_SAP_ASSERTION_TICKET_ENABLED");
                }
                attrNames.add("PASSWORD_CHANGE_NEEDED");
                attrNames.add("EXTERNAL_IDENTITY");
            } else if (_currObjType == ObjectType.CATALOG_ROLE) {
                attrNames.add("ROLE_SCHEMA_NAME");
            }
            results = getResultSetMetaData(connection, prepStatement);
            prepStatement = (PreparedStatement) results.getStatement();
            List<String> columnNames = getColumnNamesAndLabels(results);
            _finalColumnNames = new ArrayList<String>();
            // Only requested names that match a table column, ignoring case, are kept, in the
            // requested spelling and order.
            for (String attrName : Util.iterate(attrNames)) {
                for (String columnname : Util.iterate(columnNames)) {
                    if (attrName.equalsIgnoreCase(columnname)) {
                        _finalColumnNames.add(attrName);
                    }
                }
            }
            attrNames.removeAll(_finalColumnNames);
            log.debug(() -> "Attributes which are ignored from csvlist of aggregate query " + attrNames);
            // Qualify USER_NAME with the users table alias
            if (Util.nullSafeContains(_finalColumnNames, "USER_NAME")) {
                // Both joined tables have a user_name column, so an unqualified name would be
                // ambiguous. The replacement moves to the end of the list.
                _finalColumnNames.remove("USER_NAME");
                _finalColumnNames.add("user.user_name");
            }
            // Select the validity timestamps as dates
            if (Util.nullSafeContains(_finalColumnNames, "VALID_FROM")) {
                _finalColumnNames.remove("VALID_FROM");
                // The same expression appears in the group by, so the grouping is also by date.
                _finalColumnNames.add("to_date(VALID_FROM)");
            }
            if (Util.nullSafeContains(_finalColumnNames, "VALID_UNTIL")) {
                _finalColumnNames.remove("VALID_UNTIL");
                _finalColumnNames.add("to_date(VALID_UNTIL)");
            }
            csvList = Util.listToCsv(_finalColumnNames);
        } finally {
            closeStatement(prepStatement);
            closeResult(results);
        }
        return csvList;
    }

    /**
     * Runs an empty query on the users or roles table to get its column metadata.
     */
    private ResultSet getResultSetMetaData(Connection con, PreparedStatement pstmt) throws SQLException, ConnectorException {
        ResultSet results = null;
        if (_currObjType == ObjectType.ACCOUNT) {
            // 1<>1 matches no row, so the query only returns column metadata.
            pstmt = con.prepareStatement("select * from users where 1<>1");
        } else {
            pstmt = con.prepareStatement("select * from roles where 1<>1");
        }
        results = executeStatement(pstmt, true);
        return results;
    }

    /**
     * Returns the list of custom user parameter names found in the schema.
     */
    private List<String> getCustomUserParameters(Schema schema) throws ConnectorException {
        // Only account schemas fill the list, and only on the first call; later calls return the
        // cached list even for another schema. For other object types this returns whatever is
        // cached, possibly null.
        if (ObjectType.ACCOUNT.toString().toLowerCase().equals(schema.getObjectType()) && (customUserParameters == null)) {
            customUserParameters = new ArrayList<String>();
            List<AttributeDefinition> schemaAttributes = schema.getAttributes();
            for (AttributeDefinition attrDef : schemaAttributes) {
                String attrName = attrDef.getName();
                if (!Util.isNullOrEmpty(attrName) && attrName.startsWith("PARAM:")) {
                    // "PARAM:TIME ZONE" yields the parameter name "TIME ZONE".
                    String parameter = attrName.substring("PARAM:".length());
                    if (!Util.isNullOrEmpty(parameter)) {
                        customUserParameters.add(parameter);
                    } else {
                        log.warn(() -> "SAP HANA: Found an empty parameter name. Parameter name is ommitted however the custom prefix exists.");
                    }
                }
            }
            log.info(() -> "SAP HANA: Custom parameters for a user found in account schema are : " + customUserParameters);
        }
        return customUserParameters;
    }

    /**
     * Returns the display name of the object.
     */
    private String getObjectName(ResourceObject object) {
        String userName = object.getDisplayName();
        return userName;
    }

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


    protected class SAPHANAIterator extends JDBCObjectIterator {

        Map<String, Object> _ops;
        protected ResourceObject _next;
        protected ResultSet _result;
        protected Schema _schema;
        protected Connection _connection;
        protected Filter _filter;
        protected String _objectType;
        protected boolean _firstIteration = true;
        protected Iterator<?> _iterator;

        private final long _timeTakenForOnePage;

        /**
         * @param schema Schema containing schema specific information
         * @param result ResultSet containing output resultset
         * @param con Connection containing connection to source
         * @param ops Map containing any options for the iterator
         * @param filter Filter containing any filter for the iterator
         * @param objectType String containing the object type
         */
        public SAPHANAIterator(Schema schema, ResultSet result, Connection con,
                Map<String, Object> ops, Filter filter, String objectType) {
            // The superclass receives whichever statement the outer field holds at construction.
            super(schema, _aggregatePreparedStatement, result, con);
            _ops = ops;
            _result = result;
            _schema = schema;
            _connection = con;
            _filter = filter;
            _objectType = objectType;
            // This holds the iterator's creation time, not a duration. The debug logs subtract it
            // to report elapsed time.
            _timeTakenForOnePage = System.currentTimeMillis();
        }

        @SuppressWarnings("unchecked")
		public void populateResourceObject() throws ConnectorException {
            try {
                // This counts every record across all pages and categories. It is never reset here
                // and feeds the completion log.
                totalRecordCount++;
                // Only the last row of a full page sets _lastEntityName. For example, with page
                // size 500, row 500 stores its identity attribute read as a long.
                if(currentCount == _pageSize) {
                    String attrName = _schema.getIdentityAttribute();
                    _lastEntityName = _result.getLong(attrName);
                }
                log.debug(() -> "Current count : " + currentCount + " of chunksize");

                _next = buildObject(_connection, _schema, _result);

            } catch (Exception e) {
            	log.error(() -> "Exception on populateResourceObject for application " + _applicationName, e);
                throw new ConnectorException(e.getMessage(), e);
            }
        }

        @Override
        public boolean hasNext() {
            LoggerUtil.unsetNativeIdentity();
            boolean hasNextStatus = true;
            try {
                if (_result.next()) {
                    // The count is incremented before populating, so populateResourceObject sees
                    // the 1-based position of the row in the current page.
                    currentCount++;
                    populateResourceObject();
                } else if(currentCount < _pageSize) {
                    /** Fetching terminated users if both active and terminated account category exists */
                    hasNextStatus = fetchInactiveRecords();
                    /** Fetching future dated users if both active and future dated account category exists */
                    if(!hasNextStatus) {
                        // Categories follow a fixed order: active, then terminated, then future
                        // dated. Future dated rows are fetched only when no terminated rows
                        // remain.
                        hasNextStatus = fetchFutureDatedRecords();
                    }
                } else {	// page is full, fetch the next chunk
                    // A full page means more rows may exist, so the count restarts before the next
                    // chunk is requested. A short page ends the active category.
                    currentCount = 0;
                    hasNextStatus = getNextChunkofUsers(_filter, _ops);
                    if (!hasNextStatus) {
                        /** Fetching terminated users if both active and terminated account category exists */
                        hasNextStatus = fetchInactiveRecords();
                        /** Fetching future dated users if both active and future dated account category exists */
                        if(!hasNextStatus) {
                            hasNextStatus = fetchFutureDatedRecords();
                        }
                    }
                }

            } catch (Exception e) {
            	// A NullPointerException is only logged, and hasNext returns the current status,
            	// which starts as true. Other exceptions are wrapped because hasNext cannot throw
            	// checked exceptions.
            	if (!(e instanceof NullPointerException)) {
            		log.error(()-> "Exception on hasNext method for application : " + _applicationName, e);
            		throw new RuntimeException(e);
            	}
            	log.error(() -> "Exception on hasNext method for application : " + _applicationName, e);
            }
            final boolean tempHasNextStatus = hasNextStatus;
            log.debug(() -> "hasNextStatus is " + tempHasNextStatus);
            // Logging the records aggregated after the final aggregation call
            if(!hasNextStatus && null != _currObjType) {
                log.info(() -> _currObjType + " Aggregation Completed. Total Records :" + totalRecordCount);
            }
            return hasNextStatus;
        }

        /**
         * This method checks whether any inactive record set exists.
         * It runs the query of the inactive category and reads its first record
         * when one is found.
         *
         * This is applicable only to process account type<p>
         *
         * @return boolean whether inactive record set exists or not.
         * @throws ConnectorException
         * @throws SQLException
         */
        private boolean fetchInactiveRecords() throws ConnectorException, SQLException {
        	boolean hasNextStatus = false;

            /** Fetching terminated users if both active and terminated account category exists */
            if(_currObjType == ObjectType.ACCOUNT && queryMap != null && queryMap.containsKey("terminatedUsersSQL")) {
                do {
                	log.debug(() -> "Time taken in milliseconds for aggregating all ACTIVE accounts with page size: " +
                            _pageSize + " is: " + (System.currentTimeMillis() - this._timeTakenForOnePage) );
                	// The previous category's statement and result are closed here because both
                	// fields are replaced below.
                	closeStatement(_aggregatePreparedStatement);
                    closeResult(_result);

                	final String sqlForInactiveUsers = queryMap.get("terminatedUsersSQL");
                	// The key is removed before the query runs, so later hasNext calls never rerun
                	// this category. The loop condition is also false after one pass.
                	queryMap.remove("terminatedUsersSQL");

                	log.debug(() -> "Count of accounts aggregated in previous category is : " + currentCount);
                	log.debug(() -> "Sql query for aggregating next category of accounts is : " + sqlForInactiveUsers);

                    // The page counter and last identity are reset so that paging state from the
                    // previous category does not carry into the new one.
                    currentCount = 0;
                    _lastEntityName = -1;
                    // The statement is stored in the field before getResultSet is called, because
                    // getResultSet takes no statement argument.
                    _aggregatePreparedStatement = _connection.prepareStatement(sqlForInactiveUsers);
                    _result = getResultSet(_connection, _schema, _filter, _ops);

                    if (_result.next()) {
                    	// The column list is rebuilt from this result set instead of reusing the
                    	// previous category's list.
                    	_columnList = null;
                        _columnList = getColumnNamesAndLabels(_result);
                        currentCount++;
                        populateResourceObject();
                        hasNextStatus = true;
                    }
                } while(hasNextStatus != true && queryMap.containsKey("terminatedUsersSQL"));
            }

            return hasNextStatus;
        }

        /**
         * This method checks whether any future dated record set exists.
         * It runs the query of the future dated category and reads its first record
         * when one is found.
         *
         * This is applicable only to process account type<p>
         *
         * @return boolean whether future dated record set exists or not.
         * @throws ConnectorException
         * @throws SQLException
         */
        private boolean fetchFutureDatedRecords() throws ConnectorException, SQLException {
        	boolean hasNextStatus = false;

            /** Fetching future dated users if both active and future dated account category exists */
            if(_currObjType == ObjectType.ACCOUNT && queryMap != null && queryMap.containsKey("futureDatedUsersSQL")) {
                do {
                	log.debug(() -> "Time taken in milliseconds for aggregating all ACTIVE accounts with page size: " +
                            _pageSize + " is: " + (System.currentTimeMillis() - this._timeTakenForOnePage) );
                	closeStatement(_aggregatePreparedStatement);
                    closeResult(_result);

                	final String sqlForFutureDatedUsers = queryMap.get("futureDatedUsersSQL");
                	// Same as for the terminated category: removing the key means this query runs
                	// at most once.
                	queryMap.remove("futureDatedUsersSQL");

                	log.debug(() -> "Count of accounts aggregated in previous category is : " + currentCount);
                	log.debug(() -> "Sql query for aggregating next category of accounts is : " + sqlForFutureDatedUsers);

                    currentCount = 0;
                    _lastEntityName = -1;
                    _aggregatePreparedStatement = _connection.prepareStatement(sqlForFutureDatedUsers);
                    _result = getResultSet(_connection, _schema, _filter, _ops);

                    if (_result.next()) {
                    	_columnList = null;
                        _columnList = getColumnNamesAndLabels(_result);
                        currentCount++;
                        populateResourceObject();
                        hasNextStatus = true;
                    }
                } while(hasNextStatus != true && queryMap.containsKey("futureDatedUsersSQL"));
            }

            return hasNextStatus;
        }

		@Override
		public ResourceObject next() {
			// The current record is returned without advancing, so repeated calls give the same
			// object until getNextChunkofUsers loads another; with none loaded this throws
			// NoSuchElementException.
			if (_next != null) {
				return _next;
			} else {
				throw new NoSuchElementException();
			}
		}

		@Override
		public void close() {
			// Statements go first, then the result set, then the connection. The statements are
			// fields of the enclosing connector, so closing this iterator closes them for the
			// connector too.
			closeStatements();
			SAPHANAConnector.this.closeResult(_result);
			SAPHANAConnector.this.closeConnection(_connection);
			SAPHANAConnector.this._columnList = null;
			// Only account aggregation is timed; the figure is milliseconds since
			// _timeTakenForOnePage, e.g. 4500 - 1000 gives 3500.
			if (_currObjType == ObjectType.ACCOUNT) {
				log.debug(() -> 
                                "Time taken in milliseconds for aggregating all accounts with page size: "
						+ _pageSize + " is: "
						+ (System.currentTimeMillis() - _timeTakenForOnePage));
			}
		}

		private void closeStatements() {
			SAPHANAConnector.this.closeStatement(_aggregatePreparedStatement);
			SAPHANAConnector.this.closeStatement(_rolePreparedStatement);
			SAPHANAConnector.this.closeStatement(_rolePreparedStatementWithSchema);
			SAPHANAConnector.this.closeStatement(_rolePreparedStatementWithoutSchema);
			SAPHANAConnector.this.closeStatement(_privilegePreparedStatement);
                        SAPHANAConnector.this.closeStatement(samlSchemaDetailsPreparedStatement);
		}

		/*
		 * Runs the query for the next chunk and loads its first record, if any.
		 * Returns whether a record was found.
		 */
		public boolean getNextChunkofUsers(Filter filter,
				Map<String, Object> options) throws ConnectorException {

			boolean more = false;
			log.debug(() -> "Fetch Next Entity for application : "
					+ _applicationName + " after " + _lastEntityName);
			try {
				if (_currObjType == ObjectType.ACCOUNT) {
					log.debug(() -> 

                                                        "Time taken in milliseconds for aggregating a chunk of accounts with page size: "
                                                        + _pageSize + " is: "
                                                        + (System.currentTimeMillis() - _timeTakenForOnePage));
                                }

                                // Each chunk replaces the result set, so the previous one is
                                // closed first rather than left open.
                                SAPHANAConnector.this.closeResult(_result);
			    _result = SAPHANAConnector.this.getResultSet(_connection, _schema, filter, options);

                            // Only the first row of the chunk is read here; currentCount counts
                            // each record loaded.
                            if (_result.next()) {
                                    currentCount++;
                                    populateResourceObject();
                                    more = true;
                
                            } else {
                    
                                    log.debug(() -> 
                                                "No more data to fetch");
                                   
                            }

                        } catch (ConnectorException c) {
                            // Rethrown unchanged so it is not wrapped twice; any other exception
                            // is wrapped with its message and cause.
                            throw c;
                        }  catch (Exception e) {
                            throw new ConnectorException(e.getMessage(), e);

                        }
	                return more;
                }
    }

    /**
     * Each field holds the JoinPoint.StaticPart for one join point in this class. A static part
     * records the join point's kind, signature and source location, and every execution of that
     * join point shares it. The fields are static and start out null, and ajc$preClinit is the
     * only place shown that assigns them. They cannot be final, because Java lets a static final
     * field be assigned only in its declaration or in a static initializer block, not inside a
     * method such as ajc$preClinit.
     */
    private static StaticPart ajc$tjp_0;
    private static StaticPart ajc$tjp_1;
    private static StaticPart ajc$tjp_2;
    private static StaticPart ajc$tjp_3;
    private static StaticPart ajc$tjp_4;
    private static StaticPart ajc$tjp_5;
    private static StaticPart ajc$tjp_6;
    private static StaticPart ajc$tjp_7;
    private static StaticPart ajc$tjp_8;
    private static StaticPart ajc$tjp_9;
    private static StaticPart ajc$tjp_10;
    private static StaticPart ajc$tjp_11;
    private static StaticPart ajc$tjp_12;
    private static StaticPart ajc$tjp_13;
    private static StaticPart ajc$tjp_14;
    private static StaticPart ajc$tjp_15;
    private static StaticPart ajc$tjp_16;
    private static StaticPart ajc$tjp_17;
    private static StaticPart ajc$tjp_18;
    private static StaticPart ajc$tjp_19;
    private static StaticPart ajc$tjp_20;
    private static StaticPart ajc$tjp_21;
    private static StaticPart ajc$tjp_22;
    private static StaticPart ajc$tjp_23;
    private static StaticPart ajc$tjp_24;
    private static StaticPart ajc$tjp_25;
    private static StaticPart ajc$tjp_26;
    private static StaticPart ajc$tjp_27;
    private static StaticPart ajc$tjp_28;
    private static StaticPart ajc$tjp_29;
    private static StaticPart ajc$tjp_30;
    private static StaticPart ajc$tjp_31;
    private static StaticPart ajc$tjp_32;
    private static StaticPart ajc$tjp_33;
    private static StaticPart ajc$tjp_34;
    private static StaticPart ajc$tjp_35;
    private static StaticPart ajc$tjp_36;
    private static StaticPart ajc$tjp_37;
    private static StaticPart ajc$tjp_38;
    private static StaticPart ajc$tjp_39;
    private static StaticPart ajc$tjp_40;
    private static StaticPart ajc$tjp_41;
    private static StaticPart ajc$tjp_42;
    private static StaticPart ajc$tjp_43;
    private static StaticPart ajc$tjp_44;
    private static StaticPart ajc$tjp_45;
    private static StaticPart ajc$tjp_46;
    private static StaticPart ajc$tjp_47;
    private static StaticPart ajc$tjp_48;
    private static StaticPart ajc$tjp_49;
    private static StaticPart ajc$tjp_50;
    private static StaticPart ajc$tjp_51;
    private static StaticPart ajc$tjp_52;
    private static StaticPart ajc$tjp_53;
    private static StaticPart ajc$tjp_54;
    private static StaticPart ajc$tjp_55;
    private static StaticPart ajc$tjp_56;
    private static StaticPart ajc$tjp_57;
    private static StaticPart ajc$tjp_58;
    private static StaticPart ajc$tjp_59;
    private static StaticPart ajc$tjp_60;
    private static StaticPart ajc$tjp_61;
    private static StaticPart ajc$tjp_62;
    private static StaticPart ajc$tjp_63;
    private static StaticPart ajc$tjp_64;
    private static StaticPart ajc$tjp_65;
    private static StaticPart ajc$tjp_66;
    private static StaticPart ajc$tjp_67;
    private static StaticPart ajc$tjp_68;
    private static StaticPart ajc$tjp_69;
    private static StaticPart ajc$tjp_70;
    private static StaticPart ajc$tjp_71;
    private static StaticPart ajc$tjp_72;
    private static StaticPart ajc$tjp_73;
    private static StaticPart ajc$tjp_74;
    private static StaticPart ajc$tjp_75;
    private static StaticPart ajc$tjp_76;
    private static StaticPart ajc$tjp_77;
    private static StaticPart ajc$tjp_78;
    private static StaticPart ajc$tjp_79;
    private static StaticPart ajc$tjp_80;
    private static StaticPart ajc$tjp_81;
    private static StaticPart ajc$tjp_82;
    private static StaticPart ajc$tjp_83;
    private static StaticPart ajc$tjp_84;
    private static StaticPart ajc$tjp_85;
    private static StaticPart ajc$tjp_86;
    private static StaticPart ajc$tjp_87;
    private static StaticPart ajc$tjp_88;
    private static StaticPart ajc$tjp_89;
    private static StaticPart ajc$tjp_90;
    private static StaticPart ajc$tjp_91;
    private static StaticPart ajc$tjp_92;
    private static StaticPart ajc$tjp_93;
    private static StaticPart ajc$tjp_94;
    private static StaticPart ajc$tjp_95;
    private static StaticPart ajc$tjp_96;
    private static StaticPart ajc$tjp_97;
    private static StaticPart ajc$tjp_98;
    private static StaticPart ajc$tjp_99;
    private static StaticPart ajc$tjp_100;
    private static StaticPart ajc$tjp_101;
    private static StaticPart ajc$tjp_102;
    private static StaticPart ajc$tjp_103;
    private static StaticPart ajc$tjp_104;
    private static StaticPart ajc$tjp_105;
    private static StaticPart ajc$tjp_106;
    private static StaticPart ajc$tjp_107;
    private static StaticPart ajc$tjp_108;
    private static StaticPart ajc$tjp_109;
    private static StaticPart ajc$tjp_110;
    private static StaticPart ajc$tjp_111;
    private static StaticPart ajc$tjp_112;
    private static StaticPart ajc$tjp_113;
    private static StaticPart ajc$tjp_114;
    private static StaticPart ajc$tjp_115;
    private static StaticPart ajc$tjp_116;
    private static StaticPart ajc$tjp_117;
    private static StaticPart ajc$tjp_118;
    private static StaticPart ajc$tjp_119;
    private static StaticPart ajc$tjp_120;
    private static StaticPart ajc$tjp_121;
    private static StaticPart ajc$tjp_122;
    private static StaticPart ajc$tjp_123;
    private static StaticPart ajc$tjp_124;
    private static StaticPart ajc$tjp_125;
    private static StaticPart ajc$tjp_126;
    private static StaticPart ajc$tjp_127;
    private static StaticPart ajc$tjp_128;
    private static StaticPart ajc$tjp_129;
    private static StaticPart ajc$tjp_130;
    private static StaticPart ajc$tjp_131;
    private static StaticPart ajc$tjp_132;
    private static StaticPart ajc$tjp_133;
    private static StaticPart ajc$tjp_134;
    private static StaticPart ajc$tjp_135;
    private static StaticPart ajc$tjp_136;
    private static StaticPart ajc$tjp_137;
    private static StaticPart ajc$tjp_138;
    private static StaticPart ajc$tjp_139;
    private static StaticPart ajc$tjp_140;
    private static StaticPart ajc$tjp_141;
    private static StaticPart ajc$tjp_142;
    private static StaticPart ajc$tjp_143;
    private static StaticPart ajc$tjp_144;
    private static StaticPart ajc$tjp_145;
    private static StaticPart ajc$tjp_146;
    private static StaticPart ajc$tjp_147;
    private static StaticPart ajc$tjp_148;
    private static StaticPart ajc$tjp_149;
    private static StaticPart ajc$tjp_150;
    private static StaticPart ajc$tjp_151;
    private static StaticPart ajc$tjp_152;
    private static StaticPart ajc$tjp_153;
    private static StaticPart ajc$tjp_154;
    private static StaticPart ajc$tjp_155;
    private static StaticPart ajc$tjp_156;
    private static StaticPart ajc$tjp_157;
    private static StaticPart ajc$tjp_158;
    private static StaticPart ajc$tjp_159;
    private static StaticPart ajc$tjp_160;
    private static StaticPart ajc$tjp_161;
    private static StaticPart ajc$tjp_162;
    private static StaticPart ajc$tjp_163;
    private static StaticPart ajc$tjp_164;
    private static StaticPart ajc$tjp_165;
    private static StaticPart ajc$tjp_166;
    private static StaticPart ajc$tjp_167;
    private static StaticPart ajc$tjp_168;
    private static StaticPart ajc$tjp_169;
    private static StaticPart ajc$tjp_170;
    private static StaticPart ajc$tjp_171;
    private static StaticPart ajc$tjp_172;
    private static StaticPart ajc$tjp_173;
    private static StaticPart ajc$tjp_174;
    private static StaticPart ajc$tjp_175;
    private static StaticPart ajc$tjp_176;
    private static StaticPart ajc$tjp_177;
    private static StaticPart ajc$tjp_178;
    private static StaticPart ajc$tjp_179;
    private static StaticPart ajc$tjp_180;
    private static StaticPart ajc$tjp_181;
    private static StaticPart ajc$tjp_182;
    private static StaticPart ajc$tjp_183;
    private static StaticPart ajc$tjp_184;
    private static StaticPart ajc$tjp_185;
    private static StaticPart ajc$tjp_186;
    private static StaticPart ajc$tjp_187;
    private static StaticPart ajc$tjp_188;
    private static StaticPart ajc$tjp_189;
    private static StaticPart ajc$tjp_190;
    private static StaticPart ajc$tjp_191;
    private static StaticPart ajc$tjp_192;
    private static StaticPart ajc$tjp_193;
    private static StaticPart ajc$tjp_194;
    private static StaticPart ajc$tjp_195;
    private static StaticPart ajc$tjp_196;
    private static StaticPart ajc$tjp_197;
    private static StaticPart ajc$tjp_198;
    private static StaticPart ajc$tjp_199;
    private static StaticPart ajc$tjp_200;
    private static StaticPart ajc$tjp_201;
    private static StaticPart ajc$tjp_202;
    private static StaticPart ajc$tjp_203;
    private static StaticPart ajc$tjp_204;
    private static StaticPart ajc$tjp_205;
    private static StaticPart ajc$tjp_206;
    private static StaticPart ajc$tjp_207;
    private static StaticPart ajc$tjp_208;
    private static StaticPart ajc$tjp_209;
    private static StaticPart ajc$tjp_210;
    private static StaticPart ajc$tjp_211;
    private static StaticPart ajc$tjp_212;
    private static StaticPart ajc$tjp_213;
    private static StaticPart ajc$tjp_214;
    private static StaticPart ajc$tjp_215;
    private static StaticPart ajc$tjp_216;
    private static StaticPart ajc$tjp_217;
    private static StaticPart ajc$tjp_218;
    private static StaticPart ajc$tjp_219;
    private static StaticPart ajc$tjp_220;
    private static StaticPart ajc$tjp_221;
    private static StaticPart ajc$tjp_222;
    private static StaticPart ajc$tjp_223;
    private static StaticPart ajc$tjp_224;
    private static StaticPart ajc$tjp_225;
    private static StaticPart ajc$tjp_226;
    private static StaticPart ajc$tjp_227;
    private static StaticPart ajc$tjp_228;
    private static StaticPart ajc$tjp_229;
    private static StaticPart ajc$tjp_230;
    private static StaticPart ajc$tjp_231;
    private static StaticPart ajc$tjp_232;
    private static StaticPart ajc$tjp_233;
    private static StaticPart ajc$tjp_234;
    private static StaticPart ajc$tjp_235;
    private static StaticPart ajc$tjp_236;
    private static StaticPart ajc$tjp_237;
    private static StaticPart ajc$tjp_238;
    private static StaticPart ajc$tjp_239;
    private static StaticPart ajc$tjp_240;
    private static StaticPart ajc$tjp_241;
    private static StaticPart ajc$tjp_242;
    private static StaticPart ajc$tjp_243;
    private static StaticPart ajc$tjp_244;
    private static StaticPart ajc$tjp_245;
    private static StaticPart ajc$tjp_246;
    private static StaticPart ajc$tjp_247;
    private static StaticPart ajc$tjp_248;
    private static StaticPart ajc$tjp_249;
    private static StaticPart ajc$tjp_250;
    private static StaticPart ajc$tjp_251;
    private static StaticPart ajc$tjp_252;
    private static StaticPart ajc$tjp_253;
    private static StaticPart ajc$tjp_254;
    private static StaticPart ajc$tjp_255;
    private static StaticPart ajc$tjp_256;
    private static StaticPart ajc$tjp_257;
    private static StaticPart ajc$tjp_258;

    static {
        ajc$preClinit();
    }


    /**
     * Builds the static join point descriptors for the woven methods of this class.
     */
    private static void ajc$preClinit() {
        // Every static part below comes from this one Factory, so each reports
        // "SAPHANAConnector.java" as its source file and SAPHANAConnector as its class. The
        // Factory has to exist before the first makeSJP call. Beyond that the assignments are
        // independent of each other, so their order carries no meaning. If the source file is
        // renamed, this string keeps reporting the old name until it is edited too.
        Factory factory = new Factory("SAPHANAConnector.java", SAPHANAConnector.class);
        // The constructor static part uses makeConstructorSig, which takes no name and no return
        // type, only modifiers, declaring type, parameter types, parameter names and declared
        // exceptions. The modifier string is read as hexadecimal bits, and 0x1 is public. The
        // empty last string means no checked exceptions are declared. The single parameter type
        // and the single name line up one to one, Application with application.
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "branobex.connector.SAPHANAConnector", "branobex.object.Application",
                "application", ""), 94);
        // makeMethodSig takes, in order, modifiers, method name, declaring type, parameter types,
        // parameter names, declared exceptions and return type. A method without parameters gets
        // empty strings for both the type list and the name list, never null. The return type
        // java.util.List is the erased type, so generic arguments never appear in any of these
        // strings.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.util.List"), 622);
        // The assignments follow the text order of the field suffixes, not numeric order:
        // ajc$tjp_1, then ajc$tjp_10, then ajc$tjp_100, with ajc$tjp_2 only after ajc$tjp_199. A
        // new assignment can go anywhere, since none reads another field. "2" is 0x2, private.
        // Parameter types and names are both colon-separated and must have the same count in the
        // same order, so Connection pairs with connection and String with userName.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserIDFromName", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "java.lang.String"), 1031);
        // "100a" is hexadecimal modifier bits: 0x1000 synthetic plus 0x8 static plus 0x2 private,
        // 4096 + 8 + 2 = 4106. Lambda bodies that never touch the current instance are static and
        // carry "100a". Those that use instance state carry "1002", which is 4096 + 2 with no
        // static bit. If a lambda body moves from one kind to the other, this string has to change
        // with it. The number after the last dollar sign of a lambda name has no link to the field
        // suffix: ajc$tjp_100 holds lambda$getCustomUserParameters$157.
        ajc$tjp_100 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getCustomUserParameters$157",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5772);
        ajc$tjp_101 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$buildColumnNames$156", "branobex.connector.SAPHANAConnector",
                "java.util.List", "attrNames", "", "java.lang.Object"), 5703);
        ajc$tjp_102 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSystemDateInSpecifiedFormat$155",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "systemDateToLog", "", "java.lang.Object"),
                5369);
        ajc$tjp_103 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSystemDateInSpecifiedFormat$154",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "querySystemDate", "", "java.lang.Object"),
                5363);
        // This lambda and the one in ajc$tjp_105 capture the same two strings under the same
        // names. Yet this one is "1002" and that one "100a", so the only thing their signatures
        // tell apart is whether the body needs the current instance. To match a static part to its
        // lambda, use the full name with its trailing number, not the parameter list.
        ajc$tjp_104 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initializeAndValidateDateForTerminatedAccounts$153",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "exceptionMessage:possibleSuggestion", "", "java.lang.Object"), 5339);
        ajc$tjp_105 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeAndValidateDateForTerminatedAccounts$152",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "exceptionMessage:possibleSuggestion", "", "java.lang.Object"), 5333);
        ajc$tjp_106 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeAndValidateDateForTerminatedAccounts$151",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "systemDateToLog", "", "java.lang.Object"),
                5324);
        ajc$tjp_107 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeAndValidateDateForTerminatedAccounts$150",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5313);
        ajc$tjp_108 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeMapWithQueries$149",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5292);
        ajc$tjp_109 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeMapWithQueries$148",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5286);
        // The exception list names all three checked exceptions that enable declares, separated by
        // colons. The parameter list uses ProvisioningPlan$AbstractRequest, the binary name of a
        // nested class. The dotted form ProvisioningPlan.AbstractRequest is not a name that class
        // loading resolves, so every nested type here keeps the dollar sign.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enable", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userId",
                "java.sql.SQLException:branobex.connector.ConnectorException:java.text.ParseException", "void"), 1067);
        // The captured value is a java.lang.StringBuffer, not the java.lang.StringBuilder that
        // other signatures in this class use. The two are unrelated types, so the string must name
        // the exact class of the captured variable.
        ajc$tjp_110 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjectsSQL$147", "branobex.connector.SAPHANAConnector",
                "java.lang.StringBuffer", "sql", "", "java.lang.Object"), 5218);
        ajc$tjp_111 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjectsSQL$146", "branobex.connector.SAPHANAConnector",
                "java.lang.StringBuffer", "sql", "", "java.lang.Object"), 5215);
        // Primitive parameter types are written as the bare keyword, long here, with no package.
        // If the captured id were declared as a Long instead, this string would have to become
        // java.lang.Long.
        ajc$tjp_112 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addSAMLDetails$145", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5078);
        ajc$tjp_113 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addSAMLDetails$144", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5072);
        ajc$tjp_114 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$addSAMLDetails$143", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "objNameToLog:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 5060);
        ajc$tjp_115 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addPrivileges$142", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5032);
        ajc$tjp_116 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addPrivileges$141", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5025);
        ajc$tjp_117 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$addPrivileges$140", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "objNameToLog:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 5002);
        ajc$tjp_118 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$139", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4978);
        ajc$tjp_119 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$138", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4975);
        // executeQuery declares ConnectorException and SQLException, and both are listed. A method
        // that declares nothing, like most lambdas here, gets an empty string in that position
        // rather than leaving the argument out. The return type void is written as a keyword, the
        // same way as primitives.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeQuery", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:query",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1173);
        ajc$tjp_120 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$137", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4971);
        ajc$tjp_121 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$136", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4967);
        ajc$tjp_122 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$135", "branobex.connector.SAPHANAConnector", "long",
                "idToLog", "", "java.lang.Object"), 4922);
        ajc$tjp_123 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$134", "branobex.connector.SAPHANAConnector", "long",
                "idToLog", "", "java.lang.Object"), 4917);
        ajc$tjp_124 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$133", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "roleNameToLog", "", "java.lang.Object"), 4897);
        ajc$tjp_125 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$132", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "unameToLog:idToLog", "", "java.lang.Object"), 4875);
        ajc$tjp_126 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$131", "branobex.connector.SAPHANAConnector", "", "",
                "", "java.lang.Object"), 4780);
        ajc$tjp_127 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$130", "branobex.connector.SAPHANAConnector", "", "",
                "", "java.lang.Object"), 4759);
        ajc$tjp_128 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getPasswordPolicyDetails$129",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4453);
        ajc$tjp_129 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getPasswordPolicyDetails$128",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4449);
        // The return type is java.sql.Timestamp, the exact class the method declares. A supertype
        // such as java.util.Date would describe a different signature.
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBServerCurrentTimestamp", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection", "connection", "branobex.connector.ConnectorException", "java.sql.Timestamp"),
                1192);
        ajc$tjp_130 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getPasswordPolicyDetails$127",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4437);
        // A lambda can capture an exception as a value, here a java.lang.Exception named e. That
        // value sits in the parameter list, not in the fifth argument, which holds declared
        // exceptions, so the exception list stays empty.
        ajc$tjp_131 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logActiveAccounts$126", "branobex.connector.SAPHANAConnector",
                "java.lang.Exception", "e", "", "java.lang.Object"), 4408);
        ajc$tjp_132 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logActiveAccounts$125", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4403);
        ajc$tjp_133 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logFutureDatedAccounts$124",
                "branobex.connector.SAPHANAConnector", "java.lang.Exception", "e", "", "java.lang.Object"), 4383);
        ajc$tjp_134 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logFutureDatedAccounts$123",
                "branobex.connector.SAPHANAConnector", "long", "futureDatedAccountRecordCount", "", "java.lang.Object"),
                4376);
        ajc$tjp_135 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logTerminatedAccounts$122",
                "branobex.connector.SAPHANAConnector", "java.lang.Exception", "e", "", "java.lang.Object"), 4355);
        ajc$tjp_136 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logTerminatedAccounts$121",
                "branobex.connector.SAPHANAConnector", "long", "terminatedAccountRecordCount", "", "java.lang.Object"),
                4348);
        ajc$tjp_137 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getResultSet$120", "branobex.connector.SAPHANAConnector",
                "branobex.connector.ConnectorException", "e", "", "java.lang.Object"), 4326);
        ajc$tjp_138 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializePreparedStatements$119",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4306);
        ajc$tjp_139 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializePreparedStatements$118",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4305);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserCurrentStatus", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.util.Map"), 1216);
        ajc$tjp_140 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializePreparedStatements$117",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "mainSQLToLog", "", "java.lang.Object"),
                4274);
        ajc$tjp_141 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initializePreparedStatements$116",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4270);
        ajc$tjp_142 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHanaJarDetails$115", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4251);
        ajc$tjp_143 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHanaJarDetails$114", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4248);
        ajc$tjp_144 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHanaJarDetails$113", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "attMap", "", "java.lang.Object"), 4245);
        ajc$tjp_145 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHANADatabaseVersion$112",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4233);
        ajc$tjp_146 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHANADatabaseVersion$111",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "cloudVersion", "", "java.lang.Object"),
                4227);
        ajc$tjp_147 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHANADatabaseVersion$110",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "version", "", "java.lang.Object"), 4224);
        ajc$tjp_148 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkForHanaCloud$109", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4191);
        ajc$tjp_149 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkForHanaCloud$108", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4186);
        // disable has the same four parameter types as enable in ajc$tjp_11, but it declares only
        // two exceptions, with no ParseException. Each static part mirrors its own method's throws
        // clause, so neither can be copied from the other unchanged.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "disable", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userId", "java.sql.SQLException:branobex.connector.ConnectorException",
                "void"), 1251);
        // Lambda parameter names such as build are the names of the captured local variables,
        // recorded as given. It is the types, not the names, that tell overloads and lambdas of
        // the same shape apart.
        ajc$tjp_150 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkForHanaCloud$107", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "build", "", "java.lang.Object"), 4183);
        ajc$tjp_151 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjects$106", "branobex.connector.SAPHANAConnector",
                "java.lang.Exception", "e", "", "java.lang.Object"), 4167);
        ajc$tjp_152 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjects$105", "branobex.connector.SAPHANAConnector",
                "branobex.connector.ConnectorException", "e", "", "java.lang.Object"), 4163);
        ajc$tjp_153 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjects$104", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "objectType", "", "java.lang.Object"), 4155);
        ajc$tjp_154 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$enablePassword$103", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 4010);
        ajc$tjp_155 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enablePassword$102", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 4008);
        ajc$tjp_156 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$setPasswordInPermanentMode$101",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3984);
        ajc$tjp_157 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$setPasswordInPermanentMode$100",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3982);
        ajc$tjp_158 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$setPasswordInitialMode$99",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3953);
        ajc$tjp_159 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$forcePasswordinInitalMode$98",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3924);
        // unlock declares only java.lang.Exception, so the exception list holds that single broad
        // type. If the method's throws clause is narrowed, this string has to be narrowed to
        // match.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "unlock", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String",
                "req:connection:userName", "java.lang.Exception", "void"), 1343);
        ajc$tjp_160 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isKerberosConfiguredForUser$97",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "logStmt", "", "java.lang.Object"), 3864);
        ajc$tjp_161 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isKerberosConfiguredForUser$96",
                "branobex.connector.SAPHANAConnector", "java.lang.String:long",
                "userName:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 3845);
        ajc$tjp_162 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isKerberosConfiguredForUser$95",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 3839);
        ajc$tjp_163 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isSAMLConfiguredForUser$94",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "logStmt", "", "java.lang.Object"), 3826);
        ajc$tjp_164 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isSAMLConfiguredForUser$93",
                "branobex.connector.SAPHANAConnector", "java.lang.String:long",
                "userName:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 3809);
        ajc$tjp_165 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isSAMLConfiguredForUser$92",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 3803);
        ajc$tjp_166 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$createUser$91", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.Exception", "userNameToLog:e", "", "java.lang.Object"), 3708);
        ajc$tjp_167 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$90", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "exceptionString", "", "java.lang.Object"), 3680);
        ajc$tjp_168 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$89", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "exceptionString", "", "java.lang.Object"), 3676);
        ajc$tjp_169 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$88", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 3633);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "unlockAccount", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "java.lang.Exception", "void"), 1371);
        ajc$tjp_170 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$87", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 3626);
        // This lambda takes a java.util.Map$Entry and returns java.lang.String. The one in
        // ajc$tjp_172 takes the same entry type and returns boolean. Both types are erased, so the
        // entry's key and value types never appear, and the return type is one of the few places
        // where lambdas with identical parameters differ.
        ajc$tjp_171 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$86", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "java.lang.String"), 3521);
        ajc$tjp_172 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$85", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "boolean"), 3520);
        ajc$tjp_173 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateRolesNamesFromRoleIds$84",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 3416);
        ajc$tjp_174 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveRepositoryRoles$83",
                "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "userName:op:roleNameToLog", "", "java.lang.Object"), 3353);
        ajc$tjp_175 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getRoleNames$82", "branobex.connector.SAPHANAConnector",
                "java.util.List", "roleIDList", "", "java.lang.Object"), 3295);
        ajc$tjp_176 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getRoleNames$81", "branobex.connector.SAPHANAConnector", "", "",
                "", "java.lang.Object"), 3287);
        ajc$tjp_177 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveCatalogRoles$80", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String", "userName:op:roleName",
                "", "java.lang.Object"), 3172);
        ajc$tjp_178 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveApplicationPrivileges$79",
                "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String", "userName:op:privName",
                "", "java.lang.Object"), 3121);
        ajc$tjp_179 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveSystemPrivileges$78",
                "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String", "userName:op:privName",
                "", "java.lang.Object"), 3065);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "delete", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userID", "java.lang.Exception", "void"), 1398);
        // With five parameters, the type list and the name list each have five colon-separated
        // elements. A missing or extra colon in either list shifts every later name off its type.
        // The third to fifth values are all java.lang.String, so a mix-up among them cannot be
        // seen from the types alone.
        ajc$tjp_180 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$executeEntitlements$77", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.String",
                "userName:operationToLog:entitlementNameToLog:attrNameToLog:strActualError", "", "java.lang.Object"),
                3014);
        ajc$tjp_181 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$rollBackEntitlements$76", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.Exception",
                "userName:operation:entitlementName:attrName:e", "", "java.lang.Object"), 2935);
        // This removeEntitlements lambda has the same shape as the rollBackEntitlements lambda in
        // ajc$tjp_181: four values followed by a java.lang.Exception. Only the method part of the
        // name separates the two.
        ajc$tjp_182 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$removeEntitlements$75", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.Exception",
                "userName:operation:entitlementName:attrName:e", "", "java.lang.Object"), 2889);
        ajc$tjp_183 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$setEntitlements$74", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.String",
                "userName:operation:entitlementName:attrName:strActualError", "", "java.lang.Object"), 2818);
        ajc$tjp_184 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$73", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2770);
        ajc$tjp_185 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$72", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "privsRemoved", "", "java.lang.Object"), 2753);
        ajc$tjp_186 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$71", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2744);
        ajc$tjp_187 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$70", "branobex.connector.SAPHANAConnector",
                "java.util.List:java.lang.String", "entitlementsToRemove:userName", "", "java.lang.Object"), 2738);
        ajc$tjp_188 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$setEntitlementsAndRollBackIfSetFails$69",
                "branobex.connector.SAPHANAConnector", "java.util.Map:java.util.Map",
                "mapWithEntitlementNames:entitlementsRemoved", "", "java.lang.Object"), 2680);
        ajc$tjp_189 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$68", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2653);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDataFromSQLFunction", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.HashMap", "connection:columnsToFetch", "java.lang.Exception", "void"),
                1458);
        ajc$tjp_190 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$67", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "rolesRemoved", "", "java.lang.Object"), 2636);
        ajc$tjp_191 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$66", "branobex.connector.SAPHANAConnector",
                "java.util.List:java.util.Map:java.lang.String", "invalidRoleList:rolesRemoved:userName", "",
                "java.lang.Object"), 2626);
        ajc$tjp_192 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$65", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2619);
        ajc$tjp_193 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$64", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2612);
        ajc$tjp_194 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$63", "branobex.connector.SAPHANAConnector",
                "java.util.List:java.lang.String", "entitlementsToRemove:userName", "", "java.lang.Object"), 2608);
        ajc$tjp_195 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$62",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2574);
        ajc$tjp_196 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$61",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "entitlementToSet:userName", "", "java.lang.Object"), 2558);
        ajc$tjp_197 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$60",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "entitlementToSet:userName", "", "java.lang.Object"), 2555);
        ajc$tjp_198 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$59",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2536);
        // The captured SAPHANAGroup lives in this same package, yet it is still written with its
        // full package name. Every type in these strings, java.lang.String included, is fully
        // qualified; no import applies here.
        ajc$tjp_199 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareMapsToSetEntitlements$58",
                "branobex.connector.SAPHANAConnector", "branobex.connector.SAPHANAGroup", "sapHANAGrpClass", "",
                "java.lang.Object"), 2441);
        // testConfiguration takes no parameters but declares ConnectorException. An empty
        // parameter list and a non-empty exception list can occur together, because each string is
        // read on its own.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "testConfiguration", "branobex.connector.SAPHANAConnector", "", "",
                "branobex.connector.ConnectorException", "void"), 638);
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modify", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userId", "java.sql.SQLException:branobex.connector.ConnectorException",
                "void"), 1502);
        ajc$tjp_200 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$processEntitlements$57", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 2350);
        ajc$tjp_201 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$processEntitlements$56", "branobex.connector.SAPHANAConnector",
                "branobex.connector.SAPHANAGroup", "sapHANAGrpClass", "", "java.lang.Object"), 2263);
        ajc$tjp_202 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$validateValidFromWithFutureDate$55",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2101);
        ajc$tjp_203 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$validateValidFromWithFutureDate$54",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2097);
        ajc$tjp_204 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$53", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2053);
        ajc$tjp_205 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$52", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2051);
        ajc$tjp_206 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$51", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2047);
        ajc$tjp_207 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$50", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2024);
        ajc$tjp_208 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$49", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2022);
        ajc$tjp_209 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$48", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2018);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "changePassword", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.sql.Connection:boolean",
                "password:userName:connection:isPreExpire",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1530);
        ajc$tjp_210 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$47", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 1998);
        ajc$tjp_211 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$46", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 1991);
        ajc$tjp_212 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$45", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "java.lang.String"), 1855);
        ajc$tjp_213 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$44", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "boolean"), 1854);
        ajc$tjp_214 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleAttributeRequestAccount$43",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "username", "", "java.lang.Object"), 1778);
        ajc$tjp_215 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleAttributeRequestAccount$42",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "objectNameToLog", "", "java.lang.Object"),
                1766);
        ajc$tjp_216 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleAttributeRequestAccount$41",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 1753);
        ajc$tjp_217 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$handleAttributeRequestAccount$40",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "objectNameToLog", "", "java.lang.Object"),
                1655);
        ajc$tjp_218 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$create$39", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1589);
        ajc$tjp_219 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$changePassword$38", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1565);
        // create lists ConnectorException before SQLException, while getUserCurrentStatus in
        // ajc$tjp_14 lists SQLException first. The order simply follows each method's own throws
        // clause.
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "create", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection", "req:connection",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1580);
        ajc$tjp_220 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$changePassword$37", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1554);
        ajc$tjp_221 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$changePassword$36", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1532);
        ajc$tjp_222 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modify$35", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1512);
        ajc$tjp_223 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getDataFromSQLFunction$34",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 1481);
        ajc$tjp_224 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$delete$33", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1434);
        ajc$tjp_225 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$delete$32", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1432);
        ajc$tjp_226 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$delete$31", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.StringBuilder", "userName:sql", "", "java.lang.Object"), 1429);
        ajc$tjp_227 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$unlockAccount$30", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1381);
        ajc$tjp_228 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$unlock$29", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1354);
        ajc$tjp_229 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$unlock$28", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1351);
        // Six parameters mix an interface (java.util.ListIterator), a nested class, two strings
        // and a primitive boolean. The type list must follow the declared parameter order, since
        // that order is part of what identifies the method.
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAttributeRequestAccount", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.ListIterator:branobex.object.ProvisioningPlan$AbstractRequest:java.lang.String:java.lang.String:boolean",
                "connection:itrProvList:req:objectName:userId:isModify",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1607);
        ajc$tjp_230 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$27", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1328);
        ajc$tjp_231 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$26", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1325);
        ajc$tjp_232 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$25", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1310);
        ajc$tjp_233 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$24", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1287);
        ajc$tjp_234 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeQuery$23", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "query", "", "java.lang.Object"), 1175);
        ajc$tjp_235 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$22", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1158);
        ajc$tjp_236 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$21", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1155);
        ajc$tjp_237 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$20", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1138);
        ajc$tjp_238 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$19", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1129);
        ajc$tjp_239 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$18", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1118);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "modifyUser", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:java.lang.String", "connection:attrMap:userName",
                "branobex.connector.ConnectorException", "void"), 1814);
        ajc$tjp_240 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserIDFromName$17", "branobex.connector.SAPHANAConnector", "",
                "", "", "java.lang.Object"), 1045);
        ajc$tjp_241 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$16", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 1011);
        ajc$tjp_242 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$15", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userId", "", "java.lang.Object"), 1007);
        ajc$tjp_243 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$14", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 1001);
        ajc$tjp_244 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$13", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 994);
        ajc$tjp_245 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$12", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 988);
        ajc$tjp_246 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$11", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 981);
        ajc$tjp_247 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$10", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 974);
        ajc$tjp_248 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$9", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 968);
        ajc$tjp_249 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$8", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 948);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "validateValidFromWithFutureDate", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:validFrom",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.text.ParseException", "void"), 2091);
        ajc$tjp_250 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$provision$7", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 906);
        ajc$tjp_251 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$provision$6", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 887);
        ajc$tjp_252 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getObject$5", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 791);
        ajc$tjp_253 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getObject$4", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 784);
        ajc$tjp_254 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$validateConfigParameters$3",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 700);
        ajc$tjp_255 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$validateConfigParameters$2",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 696);
        ajc$tjp_256 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$testConfiguration$1", "branobex.connector.SAPHANAConnector", "",
                "", "", "java.lang.Object"), 646);
        ajc$tjp_257 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$testConfiguration$0", "branobex.connector.SAPHANAConnector", "",
                "", "", "java.lang.Object"), 644);
        // The static-initialization join point uses makeInitializerSig with "8", which is 0x8,
        // static, and it has no name or parameters. This method is what creates that static part.
        // Any static initialization reported before ajc$preClinit has run would therefore find
        // ajc$tjp_258 still null.
        ajc$tjp_258 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8", "branobex.connector.SAPHANAConnector"), 60);
        // This and ajc$tjp_58 describe two overloads of enablePassword that differ in parameter
        // order: (Connection, String) here and (String, Connection) there. Overloads are told
        // apart by their parameter type lists, so swapping either list attaches the static part to
        // the other method. They also differ in declared exceptions: ConnectorException here,
        // Exception there.
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "enablePassword", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "void"), 2117);
        // createAlterUserQuery has three String parameters, so only the name list (query,
        // username, value) records which one is which. The exception list is empty because nothing
        // checked is declared.
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createAlterUserQuery", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.lang.String", "query:username:value", "", "java.lang.String"),
                2138);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processAttrRequest", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.Object:branobex.object.ProvisioningPlan$Operation:branobex.object.ProvisioningPlan$AttributeRequest",
                "objAttrName:attrReqValue:op:currentAttrReq", "branobex.connector.ConnectorException", "void"), 2162);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateHANAGroups", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation:branobex.object.ProvisioningPlan$AttributeRequest",
                "attrReqName:attrReqValue:op:currentAttrReq", "", "void"), 2220);
        // "4" is 0x4, protected. Only validateConfigParameters and the two getConnection overloads
        // carry it. Changing any of those methods' visibility means changing this first argument.
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "validateConfigParameters", "branobex.connector.SAPHANAConnector", "", "",
                "branobex.connector.ConnectorException", "java.util.Map"), 661);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "void"), 2243);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getGrantorOfROLE", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest:java.sql.Connection:java.lang.String",
                "roleName:attrReq:connection:userName", "branobex.connector.ConnectorException:java.sql.SQLException",
                "boolean"), 2370);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareMapsToSetEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 2432);
        // int is written as a bare keyword, like long and boolean. subStringMethod returns
        // java.lang.StringBuilder, the same type as its first parameter.
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "subStringMethod", "branobex.connector.SAPHANAConnector",
                "java.lang.StringBuilder:int", "stringToModify:lastIndex", "", "java.lang.StringBuilder"), 2498);
        // This signature has seven parameter types and seven names, the longest lists here. The
        // last parameter is a primitive boolean. The return type ProvisioningPlan$AttributeRequest
        // again uses the binary-name form.
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeRedundanciesAndEmptyEntries", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.util.Map:java.lang.String:java.lang.StringBuilder:java.util.List:branobex.object.ProvisioningPlan$AttributeRequest:boolean",
                "userName:mapWithEntitlementNames:attrName:paramsToSet:entitlementsToRemove:attrReqForEmptyEntry:isRole",
                "", "branobex.object.ProvisioningPlan$AttributeRequest"), 2529);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeSetForRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:java.lang.String:java.lang.StringBuilder:java.util.List",
                "connection:userName:mapWithEntitlementNames:attrName:paramsToSet:entitlementsToRemove",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 2595);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setEntitlementsAndRollBackIfSetFails",
                "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:java.util.Map:java.lang.String:boolean",
                "connection:userName:mapWithEntitlementNames:entitlementsRemoved:attrName:allEntitlementsWereSet", "",
                "void"), 2678);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logErrorForSetIfRemoveFails", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AttributeRequest:java.lang.String", "attrReqForEmptyEntry:userName",
                "", "void"), 2706);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeSetForPrivs", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:java.lang.String:java.util.List",
                "connection:userName:mapWithEntitlementNames:attrName:entitlementsToRemove",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 2725);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "connection:userName:mapWithEntitlementNames:operation:attrName", "", "boolean"), 2794);
        // This is the first of two getConnection overloads. It takes only a Map, while the one in
        // ajc$tjp_5 takes a Schema before the Map. Their exception lists hold the same two types
        // in opposite order, each following its own throws clause.
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getConnection", "branobex.connector.SAPHANAConnector", "java.util.Map",
                "connectionMap", "branobex.connector.ConnectorException:branobex.tools.GeneralException",
                "java.sql.Connection"), 716);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.List:branobex.object.ProvisioningPlan$Operation:java.lang.String:boolean:java.util.Map",
                "connection:userName:listOfEntsToRemove:operation:attrName:isRole:mapOfRemovedEntitlements",
                "branobex.connector.ConnectorException:java.sql.SQLException", "boolean"), 2862);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "rollBackEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "connection:userName:mapWithEntitlementNames:operation:attrName", "", "boolean"), 2926);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "callAddRemoveMethodsForEntitlements",
                "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "connection:userName:entitlementName:operation:attrName", "branobex.connector.ConnectorException",
                "void"), 2961);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map", "connection:userName:mapOfEntitlements",
                "java.lang.Exception", "void"), 2986);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveSystemPrivileges", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:privName:op", "branobex.connector.ConnectorException", "void"), 3041);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveApplicationPrivileges", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:privName:op", "branobex.connector.ConnectorException", "void"), 3094);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveCatalogRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:roleName:op", "branobex.connector.ConnectorException", "void"), 3144);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRoleNames", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:java.lang.StringBuilder:java.lang.String",
                "connection:mapWithRoleIDs:paramsToSet:userName",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.util.List"), 3197);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveRepositoryRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:roleName:op", "branobex.connector.ConnectorException", "void"), 3324);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateRolesNamesFromRoleIds", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:java.lang.StringBuilder:java.lang.String",
                "connection:mapWithRoleIDs:paramsToSet:userName", "branobex.connector.ConnectorException", "void"),
                3382);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getConnection", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:java.util.Map", "schema:connectionMap",
                "branobex.tools.GeneralException:branobex.connector.ConnectorException", "java.sql.Connection"), 728);
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createUser", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:branobex.object.ProvisioningPlan$AbstractRequest",
                "connection:attrMap:req", "branobex.connector.ConnectorException", "java.lang.String"), 3435);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "disablePassword", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 3732);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "dropUser", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "void"), 3756);
        // The parameter names paramterName and paramterValue are kept exactly as spelled in the
        // method. Any rename of those parameters calls for the same change here.
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setParameters", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.lang.StringBuilder:boolean",
                "paramterName:paramterValue:query:isFirstParameter", "", "void"), 3880);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "throwExceptionIfEntityContainsWhitespaces",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "name",
                "branobex.connector.InvalidRequestException", "void"), 3898);
        // The method name string has to match forcePasswordinInitalMode character for character.
        // Renaming the method without editing this text leaves the static part naming a method
        // that does not exist.
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "forcePasswordinInitalMode", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection", "userName:connection", "java.lang.Exception", "void"), 3914);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setPasswordInitialMode", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection:java.lang.String", "userName:connection:password",
                "java.lang.Exception", "void"), 3942);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setPasswordInPermanentMode", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection:java.lang.String", "userName:connection:password",
                "java.lang.Exception", "void"), 3970);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "enablePassword", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection", "userName:connection", "java.lang.Exception", "void"), 3999);
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getColumnNamesAndLabels", "branobex.connector.SAPHANAConnector",
                "java.sql.ResultSet", "result", "java.sql.SQLException", "java.util.List"), 4030);
        // getObject declares four checked exceptions, and all four are listed in the order of its
        // throws clause.
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getObject", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options",
                "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 761);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "escapeQuotes", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection:java.lang.String", "password:connection:queryToEscapeQuotes",
                "branobex.connector.ConnectorException", "java.lang.String"), 4060);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isPrivilegeValid", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection", "privilegeName:connection",
                "branobex.connector.ConnectorException", "boolean"), 4094);
        // The return type JDBCConnector$JDBCObjectIterator is a class nested in the superclass, so
        // it needs the dollar form. That the outer class is JDBCConnector rather than this class
        // makes no difference.
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "iterateObjects", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 4119);
        // checkForHanaCloud, like logSAPHANADatabaseVersion and logSAPHanaJarDetails after it,
        // declares no checked exceptions, hence the empty exception string.
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForHanaCloud", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection", "connection", "", "void"), 4179);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logSAPHANADatabaseVersion", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection", "connection", "", "void"), 4207);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logSAPHanaJarDetails", "branobex.connector.SAPHANAConnector", "", "", "",
                "void"), 4244);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "initializePreparedStatements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.Schema:branobex.object.Filter:java.util.Map",
                "connection:schema:filter:options", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 4268);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getResultSet", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.Schema:branobex.object.Filter:java.util.Map",
                "connection:schema:filter:options", "java.sql.SQLException:branobex.connector.ConnectorException",
                "java.sql.ResultSet"), 4320);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logTerminatedAccounts", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "branobex.connector.ConnectorException",
                "void"), 4343);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logFutureDatedAccounts", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "branobex.connector.ConnectorException",
                "void"), 4372);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectInternal", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:java.util.Map:branobex.object.Schema",
                "connection:objectType:identity:options:schema",
                "branobex.connector.ObjectNotFoundException:branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 816);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logActiveAccounts", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "branobex.connector.ConnectorException",
                "void"), 4399);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getPasswordPolicyDetails", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:query", "java.lang.Exception", "void"), 4422);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildObject", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.Schema:java.sql.ResultSet", "connection:schema:result",
                "java.sql.SQLException:branobex.connector.ConnectorException", "branobex.object.ResourceObject"),
                4757);
        // resolveRoleName is public, "1", and declares only SQLException. Its two String
        // parameters are distinguished only by name, roleName first and schemaName second.
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "resolveRoleName", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String", "roleName:schemaName", "java.sql.SQLException", "java.lang.String"),
                4941);
        // handleStatusMapping takes a java.util.Map and a primitive long and declares nothing. The
        // map's generic types are erased from the string.
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleStatusMapping", "branobex.connector.SAPHANAConnector",
                "java.util.Map:long", "resultSetMap:id", "", "void"), 4954);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addPrivileges", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.ResourceObject:long", "connection:object:id",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4992);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addSAMLDetails", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.ResourceObject:long:java.lang.String",
                "connection:object:id:schemaName", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 5050);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAuthenticationTypeList", "branobex.connector.SAPHANAConnector",
                "java.sql.ResultSet", "result", "java.sql.SQLException", "java.util.List"), 5094);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateObjectsSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5132);
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "returnSQLForAggregationOrGet", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5238);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "provision", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan", "plan", "branobex.tools.GeneralException",
                "branobex.object.ProvisioningResult"), 877);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeMapWithQueries", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 5283);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeAndValidateDateForTerminatedAccounts",
                "branobex.connector.SAPHANAConnector", "java.sql.Connection", "connection",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 5309);
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSystemDateInSpecifiedFormat", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:format",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.lang.String"), 5357);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isSQLInjectionSafe", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:int", "connection:inputToValidate:expectedTokens",
                "java.sql.SQLException:branobex.connector.ConnectorException", "boolean"), 5393);
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5432);
        ajc$tjp_85 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateActiveAccountSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5490);
        ajc$tjp_86 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateTerminatedAccountSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5544);
        ajc$tjp_87 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateFutureDatedAccountSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5597);
        ajc$tjp_88 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildColumnNames", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:java.util.Map:java.sql.Connection", "schema:options:connection",
                "branobex.connector.ConnectorException:java.sql.SQLException", "java.lang.String"), 5649);
        ajc$tjp_89 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getResultSetMetaData", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.sql.PreparedStatement", "connection:statement",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.sql.ResultSet"), 5745);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest", "objectReq",
                "branobex.connector.ObjectNotFoundException:java.lang.Exception", "void"), 932);
        ajc$tjp_90 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getCustomUserParameters", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "java.util.List"), 5761);
        ajc$tjp_91 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectName", "branobex.connector.SAPHANAConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 5789);
        // "0" means no modifier bits at all: addObjectRoles has package access, being neither
        // public, private nor protected. It is the only signature here with this value.
        ajc$tjp_92 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addObjectRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.ResourceObject:long:java.lang.String",
                "connection:object:id:schemaName", "java.sql.SQLException:branobex.connector.ConnectorException",
                "void"), 5803);
        ajc$tjp_93 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "buildMapFromResultSetData", "branobex.connector.SAPHANAConnector",
                "java.sql.ResultSet", "result", "branobex.connector.ConnectorException", "java.util.Map"), 5931);
        // The four lambdas in ajc$tjp_94 to ajc$tjp_97 each capture a single long id and are all
        // "1002". Only the trailing number in their names, $163 down to $160, tells them apart.
        ajc$tjp_94 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$163", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5912);
        ajc$tjp_95 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$162", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5907);
        ajc$tjp_96 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$161", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5897);
        ajc$tjp_97 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$160", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5891);
        // This addObjectRoles lambda is "100a" and captures a String and a long. It uses the same
        // pair of names as the addPrivileges and addSAMLDetails lambdas in ajc$tjp_117 and
        // ajc$tjp_114.
        ajc$tjp_98 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$addObjectRoles$159", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "objNameToLog:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 5850);
        // This is the last assignment in the text order of the suffixes, ending with ajc$tjp_99,
        // although numerically the highest suffix is ajc$tjp_258. A new static part can be added
        // anywhere in this method, as long as it comes after the Factory is created.
        ajc$tjp_99 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getCustomUserParameters$158",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5777);
    }
}
