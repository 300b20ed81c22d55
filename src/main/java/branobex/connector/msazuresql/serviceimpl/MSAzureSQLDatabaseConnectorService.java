package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.TreeMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.JDBCConnector;
import branobex.connector.MSAzureSQLDatabaseAttributeBuilder;
import branobex.connector.msazuresql.MSAzureSQLDatabaseConstants;
import branobex.connector.msazuresql.service.IMSAzureSQLDatabaseExceptionHandlerService;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.connector.msazuresql.util.DatabasePrincipal;
import branobex.connector.msazuresql.util.DatabaseRole;
import branobex.connector.msazuresql.util.Group;
import branobex.connector.msazuresql.util.LoginAccount;
import branobex.connector.msazuresql.util.RoleMembership;
import branobex.object.Application;
import branobex.object.ProvisioningPlan;

/**
 * A JDBC connector for Azure SQL. It holds per-database lists, caches and retry settings for a
 * single application.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

    private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);


    JDBCConnector.JDBCObjectIterator iterator = null;
    private final HashSet<String> dbNameList;

    /* Following parameter keeps list of all Azure SQL databases user has permission to access. */
    private HashSet<String> accessibleDBList;


    /* Following parameter keeps list of all Azure SQL databases which are not accessible to user i.e.
     * user don't have permission to connect to. */

    private HashSet<String> nonAccessibleDBList;
    private Map<String, String> dbListConnectionsTest;
    private HashSet<String> invalidDBList;


    /* The following map is ordered i.e. its entries (azure sql database) are ordered by their insertion order */
    private final LinkedHashMap<String, String> dbNameToIdMap;


    private String serverName = null;
    private int pageSize;
    private boolean aggregateDBUsersWithoutRoles;
    private boolean aggregateFixedDBRolesAggrFromMaster;
    private boolean deleteDatabaseUserUponRoleRevocation;
    private Stack<String> dbListStack;
    private boolean isObjectTypeAccount;
    private final MSAzureSQLDatabaseAttributeBuilder attributeBuilder;
    private List<String> includedDatabases;
    private List<String> excludedDatabases;
    private Connection _connection;
    private Connection __connection;

    HashMap<String, ProvisioningPlan.AttributeRequest> planReqValueMapping;
    private final IMSAzureSQLDatabaseExceptionHandlerService exceptionHandlerService;
    private IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes _currOpType;
    private PreparedStatement getServerRoleMembershipStmt;
    List<List<String>> listOfDBNames;
    private PreparedStatement serverRolePermStmt = null;
    private PreparedStatement fixedServerRolePermStmt = null;
    private PreparedStatement dbRolePermStmt = null;
    private PreparedStatement fixedDBRolePermStmt = null;
    private final PreparedStatement useDBstatement = null;
    private int groupAggCounter = 0;
    private int accAggCounter = 0;
    private final int refreshPreparedStatement = 1000;
    private final Map<String, List<String>> statisticsMap = new LinkedHashMap<>();
    private final Map<String, String> roTimeMap = new LinkedHashMap<>();
    private String nativeIdentity = null;

    private int queryStatsLimit;
    private boolean ignoreQueryStatsLimit;


    /* Retry and Query Timeout Exception related handling */
    private int transientErrorsMaxRetryAttempts = 3;
    /**
     * Each copy field starts at the same default as its partner. The constructor falls back to it
     * when the configured value is zero or negative.
     */
    private int copyOfTransientErrorsMaxRetryAttempts = 3;
    private int transientErrorsRetryAfter = 5;
    private int copyOfTransientErrorsRetryAfter = 5;
    private int queryErrorsMaxRetryAttempts = 3;
    private int copyOfQueryErrorsMaxRetryAttempts = 3;
    private int queryErrorsRetryAfter = 30;
    private int copyOfQueryErrorsRetryAfter = 30;


    /* Caches */
    private Map<String, Map<String, DatabasePrincipal>> databasePrincipalCache;

    private Map<String, Map<String, List<DatabaseRole>>> databaseRoleCache;

    private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCache;
    private Map<String, Map<String, List<RoleMembership>>> loginToServerRoleMembershipCache;
    private Map<String, Map<String, List<RoleMembership>>> serverMemberRoleCache;

    private Map<String, Map<String, List<RoleMembership>>> databaseMemberRoleCache;
    private Map<String, Map<String, List<DatabasePermission>>> databasePermissionCacheForGroup;
    private Queue<LoginAccount> loginAccountDetails;
    private Queue<Group> groupDetails;
    private Queue<Object> loginSIDCache;
    private Queue<String> loginPricipalIdCache;
    private int cacheRecordsLimit = MSAzureSQLDatabaseConstants.DEFAULT_CACHE_RECORDS_LIMIT;

    /**
     * Reads the retry, cache-limit, role aggregation and query statistics settings from the
     * application configuration. It also creates empty database lists and caches, so no collection
     * field is null after construction.
     */
    public MSAzureSQLDatabaseConnectorService(Application application) {

        super(application);

        iterator = null;
        serverName = null;
        _connection = null;
        __connection = null;
        _currOpType = IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes.UNKNOWN;

        listOfDBNames = new ArrayList<List<String>>();

        attributeBuilder = new MSAzureSQLDatabaseAttributeBuilder();

        includedDatabases = new ArrayList<String>();
        excludedDatabases = new ArrayList<String>();

        dbNameList = new LinkedHashSet<String>();

        dbNameToIdMap = new LinkedHashMap<String, String>();

        isObjectTypeAccount = true;

        // The page size is fixed at 1000 and is not read from configuration.
        pageSize = Integer.parseInt("1000");


        aggregateDBUsersWithoutRoles = Util.otob(this.getStringAttribute("aggregateDbUsersWithoutRoles"));

        aggregateFixedDBRolesAggrFromMaster = Util.otob(this.getStringAttribute("aggregateFixedDbRolesFromMaster"));

        planReqValueMapping = new HashMap<String, ProvisioningPlan.AttributeRequest>();

        exceptionHandlerService = new MSAzureSQLDatabaseExceptionHandler();

        /* Done to get Transient Error Retry related configuration from end user. */
        if (!Util.isNullOrEmpty(String.valueOf((Object) this.getAttribute("conMSAzureSQLDatabaseRetrySleepTimeSeconds"))))
            this.transientErrorsRetryAfter = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseRetrySleepTimeSeconds"));
        if (!Util.isNullOrEmpty(String.valueOf((Object) this.getAttribute("conMSAzureSQLDatabaseRetryMaxAttempts"))))
            this.transientErrorsMaxRetryAttempts = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseRetryMaxAttempts"));

        /* Done to get Query Errors Retry related configuration from end user. */
        if (!Util.isNullOrEmpty(String.valueOf((Object) this.getAttribute("conMSAzureSQLDatabaseQueryRetrySleepTimeSeconds"))))
            this.queryErrorsRetryAfter = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseQueryRetrySleepTimeSeconds"));
        if (!Util.isNullOrEmpty(String.valueOf((Object) this.getAttribute("conMSAzureSQLDatabaseQueryRetryMaxAttempts"))))
            this.queryErrorsMaxRetryAttempts = Util.otoi(this.getAttribute("conMSAzureSQLDatabaseQueryRetryMaxAttempts"));

        // A value of zero or below falls back to the matching copy field, which still holds its
        // default here (3 attempts, 5 seconds, 3 attempts, 30 seconds). A positive value is also
        // written back to the copy. For example, a configured attempt count of 0 becomes 3, while
        // a count of 7 leaves both fields at 7.
        if (this.transientErrorsMaxRetryAttempts <= 0) {
            this.transientErrorsMaxRetryAttempts = copyOfTransientErrorsMaxRetryAttempts;
        } else {
            copyOfTransientErrorsMaxRetryAttempts = this.transientErrorsMaxRetryAttempts;
        }
        if (this.transientErrorsRetryAfter <= 0) {
            this.transientErrorsRetryAfter = copyOfTransientErrorsRetryAfter;
        } else {
            copyOfTransientErrorsRetryAfter = this.transientErrorsRetryAfter;
        }
        if (this.queryErrorsMaxRetryAttempts <= 0) {
            this.queryErrorsMaxRetryAttempts = copyOfQueryErrorsMaxRetryAttempts;
        } else {
            this.copyOfQueryErrorsMaxRetryAttempts = this.queryErrorsMaxRetryAttempts;
        }
        if (this.queryErrorsRetryAfter <= 0) {
            this.queryErrorsRetryAfter = copyOfQueryErrorsRetryAfter;
        } else {
            this.copyOfQueryErrorsRetryAfter = this.queryErrorsRetryAfter;
        }

        if (!Util.isNullOrEmpty(String.valueOf((Object) this.getAttribute("cacheRecordsLimit"))))
            this.cacheRecordsLimit = Util.otoi(this.getAttribute("cacheRecordsLimit"));

        // A zero or negative configured limit is replaced by the default rather than kept.
        if (this.cacheRecordsLimit <= 0) {
            this.cacheRecordsLimit = MSAzureSQLDatabaseConstants.DEFAULT_CACHE_RECORDS_LIMIT;
        }

        // The caches are sorted by key. Because TreeMap orders keys by comparison, a null key
        // makes put and get throw NullPointerException.
        databasePrincipalCache = new TreeMap<>();
        databaseRoleCache = new TreeMap<>();
        databasePermissionCache = new TreeMap<>();
        loginToServerRoleMembershipCache = new TreeMap<>();
        // These queues hand out entries in insertion order.
        loginSIDCache = new LinkedList<>();
        loginPricipalIdCache = new LinkedList<>();
        serverMemberRoleCache = new TreeMap<>();
        databaseMemberRoleCache = new TreeMap<>();
        databasePermissionCacheForGroup = new TreeMap<>();
        loginAccountDetails = new LinkedList<>();
        groupDetails = new LinkedList<>();
        // Runs last in the constructor, so the query statistics settings are read after every
        // other field has been set.
        populateStatsConfiguration();
    }

    /**
     * Get setting of query statistics from Application configuration.
     */
    private void populateStatsConfiguration() {
        // Starts at 0 so that a blank setting, "NONE" and any other text that is not a number all
        // end at 0. "ALL" also leaves the limit at 0 but sets ignoreQueryStatsLimit instead. The
        // "ALL" and "NONE" checks are case-sensitive, so "all" gives 0 with the flag unset.
        queryStatsLimit = 0;
        String configStatisticLimit = Util.otos(getStringAttribute("queryStatisticsLimit"));
        if (!Util.isEmpty(configStatisticLimit)) {
            try {
                // Any integer is accepted here, including negative ones; only text that fails to
                // parse reaches the keyword checks.
                queryStatsLimit = Integer.parseInt(configStatisticLimit);
            } catch (NumberFormatException ignore) {
                if ("ALL".equals(configStatisticLimit)) {
                    ignoreQueryStatsLimit = true;
                } else if ("NONE".equals(configStatisticLimit)) {
                    queryStatsLimit = 0;
                }
            }
        }
    }

}
