/*
 * Reads PeopleSoft HR person records over JDBC and runs provisioning through configurable rules.
 * For aggregation, iterateObjects checks the three configured queries, runs the main query and
 * hands its result set to PeopleSoftHRMSIterator. For each row, the iterator stores the personal
 * data in _iteratePersonalDataMap and calls getResourceObject, which goes through buildMapRule and
 * buildMap; buildMap adds the current job row from the sub query and merges both into the shared
 * _resourceObjectMap. getObject follows the same path, but with no personal data held it runs the
 * getObject query instead. Provisioning runs either one global rule or one rule per request
 * operation, each with a PeopleSoft session that is opened before the rule and closed after it.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.peoplesoftv2.PeopleSoftAPI.ComponentInterface;
import branobex.connector.peoplesoftv2.PeopleSoftAPI.DataCollection;
import branobex.connector.peoplesoftv2.PeopleSoftAPI.Item;
import branobex.connector.peoplesoftv2.PeopleSoftAPI.PropertyInfo;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * Connector for PeopleSoft HRMS, built on PeopleSoftDirectConnector.
 * 
 * All SQL read operations in this connector can be configured.
 *
 */
public class PeopleSoftHRMSConnector extends PeopleSoftDirectConnector {

    /**
     * The map of resource object attributes.
     */
    Map<String, Object> _resourceObjectMap = new HashMap<String, Object>();

    /**
     * The list of exceptions to throw.
     */
    List<String> _exceptionList = new ArrayList<String>();

    /**
     * This map of error message which is to be thrown.
     */
    Map<String, String> _map = new HashMap<String, String>();

    /**
     * This map contains the attributes from personal_data table.
     */
    Map<String, Object> _iteratePersonalDataMap;

    /**
     * PeopleSoft session handed to provisioning rules as "session"; it is set by initSessionObject
     * and reset to null after every rule run in handleProvisionOperations.
     */
    private Object _oSession;

    private static final Log _log = LogFactory.getLog(PeopleSoftHRMSConnector.class);

    /**
     * Last EMPLID value read; lower bound for the next chunk.
     */
    private String _lastEntityName = "%";

    /**
     * Iterator returned by iterateObjects.
     */
    JDBCConnector.JDBCObjectIterator iterator;
    
    /**
     * Count of record in the chunk being fetched.
     */
    private int currentCount;
    

    /**
     * Attribute holding the number of records fetched per chunk during iteration.
     */
    public static final String CHUNK_SIZE_TO_FETCH = "chunkToFetch";
    
    /**
     * Attribute which is used for configuring the list of exceptions.
     */
    public static final String CONFIG_EXCEPTION = "exceptionToThrow";
    
    /**
     * Indicates that there are no rows available.
     */
    public boolean _no_rows_now;
    
    /**
     * HR status attribute of the job record.
     */
    private static final String ATT_HR_STATUS = "HR_STATUS";
    
    /**
     * HR status value marking an inactive (disabled) account.
     */
    private static final String ATT_HR_STATUS_INACTIVE = "I";

    /**
     * Date format for transforming the date.
     */
    private static final DateFormat _displayDateformatter;
    
    /**
     * Output format for dates, paired with _displayDateformatter as the input format;
     * checkDateFormat uses both only while holding the lock on _displayDateformatter, because
     * SimpleDateFormat instances hold mutable parse state.
     */
    private static final SimpleDateFormat _dateformatter;
    
    /**
     * Name of an attribute from query.
     */
    private static final String ATT_BIRTHDATE = "BIRTHDATE";
    
    /**
     * Name of an attribute from query.
     */
    private static final String ATT_JOB_EFFECTIVE_DATE = "EFFDT";
    
    /**
     * Name of an attribute from query.
     */
    private static final String ATT_JOB_HIRE_DATE = "HIRE_DT";
    
    /**
     * Name of an attribute from query.
     */
    private static final String ATT_JOB_TERMINATION_DT = "TERMINATION_DT";

    
    /**
     * Reason for error while aggregation.
     */
    private static final String TIME_OUT = "timed out";
    
    /**
     * Reason for error while aggregation.
     */
    private static final String SOCKET_ERROR = "socket write error";
    
    /**
     * Reason for error while aggregation.
     */
    private static final String CONN_RESET = "Connection reset";
    
    /**
     * Reason for error while aggregation.
     */
    private static final String OUT_OF_RANGE = "out of range";
    
    /**
     * Reason for error while aggregation.
     */
    private static final String SQLSERVEREXCEPTION = "SQLServerException";
    
    /**
     * Class name of the parent connector, passed to getRealConnector to look up the underlying
     * direct connector.
     */
    private String CONNECTOR_INTERNAL = PeopleSoftDirectConnector.class.getName();

    /**
     * Same literal that getConnectorType returns.
     */
    public static final String CONNECTOR_TYPE = "PeopleSoft HRMS v2";

    /**
     * If a query's text contains this character, its first parameter is bound to the identity or
     * to the EMPLID lower bound; otherwise nothing is bound.
     */
    public static final String BIND_PARAMETER_PLACE_HOLDER = "?";

    protected static final String CONFIG_CONNECTOR_CLASSPATH = "connector-classpath";

    /**
     * The formatters are built once per class and shared by every connector instance.
     */
    static
    {
        // Input pattern for date columns as read from the database, for example "1980-03-15".
        _displayDateformatter = new SimpleDateFormat("yyyy-MM-dd");
        // Output pattern, so "1980-03-15" becomes "03/15/1980".
        _dateformatter = new SimpleDateFormat("MM/dd/yyyy");
    }

        /**
     * Main fetch query used to fetch all person ids to be used while iterating.
     */
    protected static StringBuffer _mainSQL = null;

    // Sub query fetching the current effective dated primary job row
    protected static StringBuffer _subQuerySql = null;

    /**
     * This is where the actual SQL used for fetching the object is stored.
     */
    protected static StringBuffer _getObjectSql = null;
    
    /**
     * Page size used to limit query result set.
     */
    private int _pageSize = 1000;
    
    /**
     * Whether Statement's setFetchSize has been used instead for fetch query.
     */
    private boolean _isStatementFetchSizeUsed = false;
    
    /**
     * Regular Constructor.
     * 
     * @param application
     */
    public PeopleSoftHRMSConnector(Application application) {
        // The parent is set up with the application first, so attribute reads such as
        // getStringAttribute in initObjects and logJarPathsForApplication can see its
        // configuration.
        super(application);
        // Builds the default queries and the error-message map; getDefaultAttributes and
        // validateIfErrors rely on both, so this has to run before either is used.
        initObjects();

        // Only logs configuration values; it does not change connector state.
        logJarPathsForApplication(application);
    }

    /**
     * This method initializes the main Person query and subquery.
     * 
     */
    public void initObjects() {

        // The three query buffers are static, so every new connector instance rebuilds them with
        // the same default text.
        _mainSQL = new StringBuffer();
        _mainSQL.append("SELECT");
        _mainSQL.append(" Person.EMPLID,Person.NAME_PREFIX,Person.NAME_SUFFIX,Person.FIRST_NAME,Person.LAST_NAME,");
        _mainSQL.append(" Person.MIDDLE_NAME,Person.NAME,Person.NAME_TITLE,Person.ADDRESS1,Person.ADDRESS2,Person.ADDRESS3,");
        _mainSQL.append(" Person.BIRTHDATE, Person.CITY,Person.COUNTRY,Person.PREF_FIRST_NAME,Person.POSTAL,");
        _mainSQL.append(" Person.HR_RESPONSIBLE_ID,Person.STATE,Email.E_ADDR_TYPE,Email.EMAIL_ADDR,Phone.PHONE_TYPE,Phone.PHONE");
        _mainSQL.append(" FROM PS_PERSONAL_DATA Person");
        // The Email derived table keeps only addresses of type BUSN; because it is an outer join,
        // a person without one still yields a row with null email columns.
        _mainSQL.append(" LEFT OUTER JOIN (SELECT tempPerson.EMPLID,tempEmail.E_ADDR_TYPE,tempEmail.EMAIL_ADDR");
        _mainSQL.append(" FROM PS_PERSONAL_DATA tempPerson LEFT OUTER JOIN PS_EMAIL_ADDRESSES tempEmail ON tempPerson.EMPLID = tempEmail.EMPLID");
        _mainSQL.append(" WHERE tempEmail.E_ADDR_TYPE='BUSN') Email");
        _mainSQL.append(" ON Person.EMPLID = Email.EMPLID LEFT OUTER JOIN (SELECT tempPerson.EMPLID,tempPhone.PHONE,tempPhone.PHONE_TYPE");
        _mainSQL.append(" FROM PS_PERSONAL_DATA tempPerson LEFT OUTER JOIN PS_PERSONAL_PHONE tempPhone ON tempPerson.EMPLID = tempPhone.EMPLID");
        _mainSQL.append(" WHERE tempPhone.PHONE_TYPE='BUSN') Phone");
        // Phone also has to match Email.EMPLID, so for a person without a BUSN email (Email.EMPLID
        // is null) the phone columns come back null even if a BUSN phone exists.
        _mainSQL.append(" ON Person.EMPLID = Phone.EMPLID AND Email.EMPLID = Phone.EMPLID");
        // Keyset paging: the parameter is bound to the last EMPLID already read (initially "%"),
        // and the ORDER BY keeps chunks in EMPLID order, so each chunk starts strictly after the
        // previous one.
        _mainSQL.append(" WHERE Person.EMPLID>?");
        _mainSQL.append(" ORDER BY Person.EMPLID");

        // Default job query: it selects the primary job (JOB_INDICATOR 'P') of one EMPLID; the
        // quoted '$(identity)' is turned into a bind parameter by getObjectQueryFetchSQL.
        _subQuerySql = new StringBuffer();
        getStringAttribute("getSubSQL");
        _subQuerySql.append("SELECT ");
        _subQuerySql.append(" Job.EMPL_RCD,Job.PER_ORG,Job.DEPTID,Job.JOBCODE,Job.POSITION_NBR,Job.SUPERVISOR_ID,Job.HR_STATUS,Job.EMPL_STATUS,");
        _subQuerySql.append(" Job.ACTION,Job.ACTION_REASON,Job.LOCATION,Job.FULL_PART_TIME,Job.COMPANY,Job.EMPL_TYPE,Job.OFFICER_CD,Job.EMPL_CLASS,Job.ACCT_CD,");
        _subQuerySql.append(" Job.BUSINESS_UNIT,Job.REPORTS_TO,Job.TERMINATION_DT,Job.HIRE_DT, Job.JOB_INDICATOR,Job.EMPLID,Job.EFFDT FROM PS_JOB Job WHERE Job.EMPLID = '$(identity)' and Job.JOB_INDICATOR = 'P'");
        // Per employment record, it keeps the latest effective date that is not in the future;
        // with past rows at two dates and one row dated after today, the later past date wins.
        _subQuerySql.append(" AND Job.EFFDT = (SELECT MAX(Job1.EFFDT) FROM PS_JOB Job1 WHERE Job1.EMPLID = Job.EMPLID AND Job1.EMPL_RCD = Job.EMPL_RCD AND Job1.EFFDT <= CURRENT_TIMESTAMP) ");
        // Among rows sharing that effective date, only the highest EFFSEQ is kept, so each
        // employment record yields one row.
        _subQuerySql.append(" AND Job.EFFSEQ = (SELECT MAX(Job2.EFFSEQ) FROM PS_JOB Job2 WHERE Job2.EMPLID = Job.EMPLID AND Job2.EMPL_RCD = Job.EMPL_RCD AND Job2.EFFDT = Job.EFFDT)");

        // Same select list and joins as the main query, but limited to a single EMPLID instead of
        // paged, for getObject reads.
        _getObjectSql = new StringBuffer();
        getStringAttribute("getObjectSQL");
        _getObjectSql.append("SELECT");
        _getObjectSql.append(" Person.EMPLID,Person.NAME_PREFIX,Person.NAME_SUFFIX,Person.FIRST_NAME,Person.LAST_NAME,");
        _getObjectSql.append(" Person.MIDDLE_NAME,Person.NAME,Person.NAME_TITLE,Person.ADDRESS1,Person.ADDRESS2,Person.ADDRESS3,");
        _getObjectSql.append(" Person.BIRTHDATE, Person.CITY,Person.COUNTRY,Person.PREF_FIRST_NAME,Person.POSTAL,");
        _getObjectSql.append(" Person.HR_RESPONSIBLE_ID,Person.STATE,Email.E_ADDR_TYPE,Email.EMAIL_ADDR,Phone.PHONE_TYPE,Phone.PHONE");
        _getObjectSql.append(" FROM PS_PERSONAL_DATA Person");
        _getObjectSql.append(" LEFT OUTER JOIN (SELECT tempPerson.EMPLID,tempEmail.E_ADDR_TYPE,tempEmail.EMAIL_ADDR");
        _getObjectSql.append(" FROM PS_PERSONAL_DATA tempPerson LEFT OUTER JOIN PS_EMAIL_ADDRESSES tempEmail ON tempPerson.EMPLID = tempEmail.EMPLID");
        _getObjectSql.append(" WHERE tempEmail.E_ADDR_TYPE='BUSN') Email");
        _getObjectSql.append(" ON Person.EMPLID = Email.EMPLID LEFT OUTER JOIN (SELECT tempPerson.EMPLID,tempPhone.PHONE,tempPhone.PHONE_TYPE");
        _getObjectSql.append(" FROM PS_PERSONAL_DATA tempPerson LEFT OUTER JOIN PS_PERSONAL_PHONE tempPhone ON tempPerson.EMPLID = tempPhone.EMPLID");
        _getObjectSql.append(" WHERE tempPhone.PHONE_TYPE='BUSN') Phone");
        _getObjectSql.append(" ON Person.EMPLID = Phone.EMPLID AND Email.EMPLID = Phone.EMPLID");
        _getObjectSql.append(" WHERE Person.EMPLID = '$(identity)'");

        // Custom error mapping
        _map.put("ORA-00907", getMsg("query_syntax_error"));
        // Keys are matched as substrings of database error messages by isErrorToThrow; HashMap
        // order is unspecified, so if a message contains two keys, which one wins is not fixed.
        _map.put("Incorrect syntax", getMsg("query_syntax_error"));
        _map.put("ORA-00942", getMsg("user_permission_error"));

    }
    
    /**
     * Gets the underlying direct connector.
     * @return the real Connector
     * @throws ConnectorException
     */
    private Connector getRealConnector() throws ConnectorException {
        // Delegates to the parent's lookup by class name.
        return getRealConnector(CONNECTOR_INTERNAL);
    }

    @Override
    public void testConfiguration() throws ConnectionFailedException, ConnectorException {

        String exception = null;
        Connection connection = null;

        try {
            exception = getMsg("connection_exception");
            // The base connector's own test runs first; if it throws, the queries are never
            // checked.
            getRealConnector().testConfiguration();
            
            // Opens the connection with the account schema and no options, and all three query
            // checks run on it.
            connection = getConnection(getSchema("account"), null);
            // The main query is not expanded because it uses "?"; the other two carry $(identity)
            // and are expanded with a placeholder value before being checked.
            validateIfErrors(getStringAttribute("SQL"), "sql_error", false, connection);
            validateIfErrors(getStringAttribute("getObjectSQL"), "getobjectsql_error", true, connection);
            validateIfErrors(getStringAttribute("getSubSQL"), "subquery_error", true, connection);

        } catch (Exception e) {

            if (_log.isErrorEnabled()) {
                _log.error("Exception in testConnection : " + exception + " : " + e);
            }
            // Only the message is carried into the new exception; the original stack is logged
            // above only as text.
            throw new ConnectorException(e.getMessage());
        } finally {
            // Runs on both success and failure, so the connection opened for validation does not
            // outlive the test.
            closeConnection(connection);
        }
    }

    /**
     * Returns a List of all configuration parameters required to initialize the
     * connector, and any default values that may be appropriate. These attribute definitions
     * will be presented to the user so that they can configure the
     * connector.
     * 
     * @return list of AttributeDefinitions for the config.
     */
    public List<AttributeDefinition> getDefaultAttributes() {
        
        List<AttributeDefinition> config = new ArrayList<AttributeDefinition>();
        AttributeDefinition cAttr = null;
        
        cAttr = new AttributeDefinition("user", AttributeDefinition.TYPE_STRING, "Connection User", true, "system");
        config.add(cAttr);
        
        cAttr = new AttributeDefinition("password", AttributeDefinition.TYPE_SECRET, "Password");
        config.add(cAttr);
        
        cAttr = new AttributeDefinition("url", AttributeDefinition.TYPE_STRING, "url to the database.", true, "jdbc:oracle:thin:@<HOST>:<PORT>:<SID>");
        config.add(cAttr);
        
        cAttr = new AttributeDefinition("driverClass", AttributeDefinition.TYPE_STRING, "JDBC DriverClass", true, "oracle.jdbc.driver.OracleDriver");
        config.add(cAttr);

        // Defaults come from the static buffers that initObjects fills, which the constructor runs
        // before this method can be called.
        cAttr = new AttributeDefinition("SQL", AttributeDefinition.TYPE_STRING, "SQL Query", false, _mainSQL);
        config.add(cAttr);

        cAttr = new AttributeDefinition("getObjectSQL", AttributeDefinition.TYPE_STRING, "getObjectSQL", false,
                _getObjectSql);
        config.add(cAttr);

        cAttr = new AttributeDefinition("getSubSQL", AttributeDefinition.TYPE_STRING, "Person Sub Query", false,
                _subQuerySql);
        config.add(cAttr);
        
        // Default chunk size is the current _pageSize: 1000 unless an earlier iterateObjects call
        // replaced it with a positive configured value.
        config.add(new AttributeDefinition(CHUNK_SIZE_TO_FETCH, AttributeDefinition.TYPE_INT, "attribute which is used for getting n number of data in one chunk while iteration",
                false, _pageSize));
        
        // Default list of error fragments that abort aggregation: "timed out", "socket write
        // error" and "Connection reset".
        config.add(new AttributeDefinition(CONFIG_EXCEPTION, AttributeDefinition.TYPE_STRING, "attribute which is used for getting exception string",
                true, getExceptionList()));
        
        return config;
    }

    @Override
    public String getConnectorType() {
        // Returns the same string as CONNECTOR_TYPE.
        return "PeopleSoft HRMS v2";
    }

    /**
     * Returns the ResourceObject of a single identity, read over a
     * connection opened for this call.
     * 
     * @param objectType
     *            Name of the schema object type
     * @param identity
     *            Identity name or id of the account
     * @param options
     *            Connector specific options or null
     * @return ResourceObject representing the account
     */
    @Override
    public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
            throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {

        if (_log.isDebugEnabled()) {
            _log.debug("Enter the getObject of single identity: " + identity);
        }
        Connection connection = null;
        ResourceObject ro = null;
        Schema schema = getSchema(objectType);

        try {
            // A connection is opened for this one read and closed in finally, whether or not the
            // read succeeds.
            connection = getConnection(schema, options);
            ro = getResourceObject(objectType, identity, options, connection);
            
            } catch (GeneralException e) {
            if (_log.isErrorEnabled()) {
                _log.error("Exception on execution of the buildMap for identity: " + identity);
            }
            throw new ConnectorException(e.getMessage());
        } finally {
            closeConnection(connection);
        }
        if (_log.isDebugEnabled()) {
            _log.debug("Exit the getObject of single identity: " + identity);
        }
        // Null when no row matches, or when the object type is anything other than "account".
        return ro;
    }

    /**
     * Gets the resource object for account
     * @param objectType
     * @param identity
     * @param options
     * @param connection
     * @return ro ResourceObject
     * @throws ConnectorException
     */
    public ResourceObject getResourceObject(String objectType, String identity, Map<String, Object> options,
            Connection connection) throws ConnectorException {

        if (_log.isDebugEnabled()) {
            _log.debug("Enter the getResourceObject of single identity: " + identity);
        }
        // Placeholder only; buildMapRule replaces it with the map from buildMap or from the build
        // rule.
        Map buildRuleMap = new HashMap();
        ResourceObject ro = null;
        // The map is shared across calls, so it is cleared here to keep the previous identity's
        // columns out of this one.
        if (!Util.isEmpty(_resourceObjectMap)) {
            _resourceObjectMap.clear();
        }
        Schema schema = getSchema(objectType);
        // Only "account" is read; any other type leaves ro null.
        if (objectType.equals("account")) {
            if (null != identity) {
                // The escaped identity is used from here on, both to bind the queries and in the
                // logs.
                identity = JDBCUtil.escapeSpecialCharacter(identity, JDBCUtil.ConnectorType.PeopleSoftHRMSConnector);
            }

            try {
                // Without a build rule this returns _resourceObjectMap itself, so the date
                // rewrites below change the shared map directly.
                buildRuleMap = this.buildMapRule(schema, new HashMap(), connection, identity, buildRuleMap);

                if (!Util.isEmpty(buildRuleMap)) {
                    // Each date column present is rewritten from yyyy-MM-dd to MM/dd/yyyy, for
                    // example BIRTHDATE "1980-03-15" to "03/15/1980"; a value that cannot be
                    // parsed becomes null.
                    if (buildRuleMap.get(ATT_BIRTHDATE) != null) {
                        String birthDate = getFormattedDate(buildRuleMap, ATT_BIRTHDATE);
                        buildRuleMap.put(ATT_BIRTHDATE, birthDate);
                    }
                    if (buildRuleMap.get(ATT_JOB_EFFECTIVE_DATE) != null) {
                        String effectiveDate = getFormattedDate(buildRuleMap, ATT_JOB_EFFECTIVE_DATE);
                        buildRuleMap.put(ATT_JOB_EFFECTIVE_DATE, effectiveDate);
                    }
                    if (buildRuleMap.get(ATT_JOB_HIRE_DATE) != null) {
                        String hireDate = getFormattedDate(buildRuleMap, ATT_JOB_HIRE_DATE);
                        buildRuleMap.put(ATT_JOB_HIRE_DATE, hireDate);
                    }
                    if (buildRuleMap.get(ATT_JOB_TERMINATION_DT) != null) {
                        String terminationDate = getFormattedDate(buildRuleMap, ATT_JOB_TERMINATION_DT);
                        buildRuleMap.put(ATT_JOB_TERMINATION_DT, terminationDate);
                    }
                }
                // With no build rule, buildRuleMap is _resourceObjectMap itself and is kept as it
                // is; a map returned by a build rule replaces its content.
                if (buildRuleMap != _resourceObjectMap) {
                    _resourceObjectMap.clear();
                    _resourceObjectMap.putAll(buildRuleMap);
                }

            } catch (GeneralException e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception on execution of the buildMap for identity: "+identity);
                }
                throw new ConnectorException(e.getMessage());
            }
            // An empty map (no person row and no job row) leaves ro null, which getObject returns
            // as is.
            if (!Util.isEmpty(_resourceObjectMap)) {
                ro = buildResourceObjectFromMap(schema, _resourceObjectMap);
                // Only HR_STATUS "I" sets IIQDisabled to true; any other status, or no status,
                // leaves the flag unset.
                if (_resourceObjectMap.get(ATT_HR_STATUS) != null) {
                    String hrStatus = (String) _resourceObjectMap.get(ATT_HR_STATUS);
                    if (hrStatus.equals(ATT_HR_STATUS_INACTIVE)) {
                        ro.put("IIQDisabled", new Boolean(true));
                    }
                }
            }
            if (_log.isDebugEnabled()) {
                _log.debug("Exit the getResourceObject of single identity: " + identity);
            }

        }
        return ro;
    } 

    /**
     * Builds the attribute map of an identity from the person query (or the
     * personal data read during iteration) and the sub query.
     * 
     * @param identity
     * @param schema
     * @param objectType
     * @param options
     * @param connection
     * @throws ConnectorException
     */
    public Map<String, Object> buildMap(String identity, Schema schema, String objectType, Map<String, Object> options, Connection connection) throws ConnectorException {

        if (_log.isDebugEnabled()) {
            _log.debug("Enter the buildMap method of single identity: " + identity);
        }

        // True selects the getObjectSQL query and false selects the sub query in
        // getObjectQueryFetchSQL.
        boolean bGetObjectQuery = true;
        Map subQueryResultSetMap = null;
        Map personQueryResultSetMap = null;

        try {
            // During iteration buildObject has already put the row's personal data here, so the
            // person query runs only for single-object reads.
            if (Util.isEmpty(_iteratePersonalDataMap)) {

                String getObjectSQL = getObjectQueryFetchSQL(schema, identity, bGetObjectQuery);
                // Returns null when no row matches; nothing is merged in that case.
                personQueryResultSetMap = getResultSetMapFromQuery(getObjectSQL, identity, options, connection);

                if (!Util.isEmpty(personQueryResultSetMap)) {
                    _resourceObjectMap.putAll(personQueryResultSetMap);
                }
            } else {
                _resourceObjectMap.putAll(_iteratePersonalDataMap);
            }
            
            // The job query always runs per identity and is merged after the person data, so a
            // column present in both, such as EMPLID, keeps the job row's value.
            String getSubQuerySql = getObjectQueryFetchSQL(schema, identity, !bGetObjectQuery);
            subQueryResultSetMap = getResultSetMapFromQuery(getSubQuerySql, identity, options, connection);
            
            if (!Util.isEmpty(subQueryResultSetMap)) {
                _resourceObjectMap.putAll(subQueryResultSetMap);
            }

            // Clearing after use means a later getObject on this instance runs the person query
            // instead of reusing an iterated row.
            if (!Util.isEmpty(_iteratePersonalDataMap)) {
                _iteratePersonalDataMap.clear();
            }

        } catch (ConnectorException e) {
            if (_log.isErrorEnabled()) {
                _log.error("Exception on identity:" + identity,e);
            }            
            throw new ConnectorException(e);
        }
        if (_log.isDebugEnabled()) {
            _log.debug("Exit the buildMap method of single identity: " + identity);
        }
        // Returns the shared field itself, not a copy; getResourceObject compares this reference
        // to decide whether a build rule replaced the map.
        return _resourceObjectMap;
    }

    /**
     * This method runs Build Map rule if defined in SAO.
     * 
     * @param schema
     * @param ruleState
     * @throws GeneralException
     * @throws ConnectorException
     */
    public Map<String, Object> buildMapRule(Schema schema, Map<String, Object> ruleState, Connection connection, String identity,
            Map<String, Object> map) throws GeneralException, ConnectorException {

        if (_log.isDebugEnabled()) {
            _log.debug("Enter the buildMapRule of single identity: " + identity);
        }

        // The map argument is always replaced by the result of buildMap, so the rule sees freshly
        // read data under "map".
        map = buildMap(identity, schema, "account", null, connection);

        // With no rule configured, buildMap's map is returned unchanged.
        String buildRule = getStringAttribute("buildMapRule");
        if (buildRule != null) {
            Map ruleContext = new HashMap();
            ruleContext.put("application", getApplication());
            ruleContext.put("identity", identity);
            ruleContext.put("schema", schema);
            ruleContext.put("state", ruleState);
            ruleContext.put("connection", connection);
            ruleContext.put("connector", this);
            ruleContext.put("map", map);

            Object ruleResult = runRule(buildRule, ruleContext);

            // instanceof is false for null, so a rule that returns null also fails the read.
            if (!(ruleResult instanceof Map)) {
                throw new ConnectorException("Build Rule must return a Map.");
            }
            map = (Map<String, Object>) ruleResult;

        }

        if (_log.isDebugEnabled()) {
            _log.debug("Exit the buildMapRule of single identity: " + identity);
        }
        return map;
    }

    /**
     * This method retrieves the query results from the query that was passed to
     * it as an argument.
     * 
     * @param sql
     * @throws SchemaNotDefinedException
     * @throws ObjectNotFoundException
     * @throws ConnectionFailedException
     * @throws ConnectorException
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getResultSetMapFromQuery(String sql, String identity, Map<String, Object> options, Connection connection)
            throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {
        
        PreparedStatement statement = null;
        ResultSet result = null;
        Map resultSetMap = null;

        try {

            if (_log.isDebugEnabled()) {
                _log.debug("Enter the getResultSetMapFromPersonQuery of single identity: "+identity);
            }

            if (connection != null) {
                if (_log.isDebugEnabled()) {
                    _log.debug("Retreving connection details: " + connection);
                }

                statement = getStatement(connection, sql);
                // getObjectQueryFetchSQL has turned the quoted identity into "?", so the identity
                // is bound as parameter 1; a query without "?" runs with nothing bound.
                if (sql.contains(BIND_PARAMETER_PLACE_HOLDER)) {
                    statement.setString(1, identity);
                }
                result = executeStatement(statement, false);

                // Only the first row is used; if the joins return several rows for one EMPLID, the
                // rest are ignored.
                if (result.next()) {
                    resultSetMap = buildMapFromResultSet(result);
                }

            }
            // A result is null only when no connection was given; a query that runs but finds no
            // rows returns a null map without throwing.
            if (result == null) {
                throw new ObjectNotFoundException("Error while executing sql:" + sql.toString());
            }
        } catch (SQLException e) {
            if (_log.isErrorEnabled()) {
                _log.error("SQL Exception on identity:" + identity,e);
            }
            throw new ConnectorException(e.getMessage());
        } finally {
            
            closeStatement(statement);
            closeResult(result);
        }
        if (_log.isDebugEnabled()) {
            _log.debug("Exit the getResultSetMapFromPersonQuery of single identity: " + identity);
        }
        return resultSetMap;
    }    
    
    /**
     * This method fetches the query to retreive the result set.
     * @param schema
     * @param identity
     * @param getObjectSql
     * @return
     */
    protected String getObjectQueryFetchSQL(Schema schema, String identity, boolean getObjectSql) throws ConnectorException {
        
        if (_log.isDebugEnabled()) {
            _log.debug("Enter the getSubQueryFetchSQL of single identity: " + identity);
        }
        String finalQuery = null;
        
        if(getObjectSql) {
            
            // Only a missing value fails here; an empty string passes and is returned unchanged,
            // because the replacement below needs a non-empty query.
            if (getSchemaConfig(schema, "getObjectSQL") == null) {
                throw new ConnectorException( "getObjectSQL cannot be blank.");
            }
            finalQuery = (String) getSchemaConfig(schema, "getObjectSQL");
        }
        else {
            if (getSchemaConfig(schema, "getSubSQL") == null) {
                throw new ConnectorException("Person Sub Query cannot be blank.");
            }
            finalQuery = (String) getSchemaConfig(schema, "getSubSQL");
        } 
        
        // Every quoted occurrence is replaced, so "WHERE Person.EMPLID = '$(identity)'" becomes
        // "WHERE Person.EMPLID = ?"; an unquoted $(identity) is left as is.
        if (Util.isNotNullOrEmpty(finalQuery) && finalQuery.indexOf("'$(identity)'") > -1) {
            finalQuery = finalQuery.replace("'$(identity)'", BIND_PARAMETER_PLACE_HOLDER);
        }
        
        if (_log.isDebugEnabled()) {
            _log.debug("Exit the getSubQueryFetchSQL of single identity: " + identity);
        }
        return finalQuery;
    }


    @Override
    public JDBCConnector.JDBCObjectIterator iterateObjects(String objectType, Filter filter, Map<String, Object> options) throws ConnectorException {

        if (_log.isDebugEnabled()) {
            _log.debug("Enter iterateObjects");
        }

        Schema schema = getSchema(objectType);
        Connection connection = null;
        PreparedStatement statement = null;
        int pageSize = 0;

        // Iteration state is reset on each call: no personal data held, lower bound "%" for the
        // first chunk, and no rows counted.
        _iteratePersonalDataMap = new HashMap<String, Object>();
        _lastEntityName = "%";
        currentCount = 0;

        String sql = null;
        try {
            // A fresh shared map for the objects built during this iteration.
            _resourceObjectMap = new HashMap<String, Object>();

            connection = getConnection(schema, null);
            // Logs the database product name and version, or the error text; the lookup itself
            // never throws.
            _log.warn(getDatabaseMetaData(connection));
            
            // All three queries are checked on this connection before the main query runs; any
            // failure ends up in the catch blocks below, which close the statement and connection.
            validateIfErrors(getStringAttribute("SQL"), "sql_error", false, connection);
            validateIfErrors(getStringAttribute("getObjectSQL"), "getobjectsql_error", true, connection);
            validateIfErrors(getStringAttribute("getSubSQL"), "subquery_error", true, connection);
            
            sql = iterateObjectsSQL(schema, filter, options);
            statement = getStatement(connection, sql);
            
            // Fragments of error text that make hasNext abort the aggregation instead of skipping
            // the row.
            _exceptionList = getListAttribute(CONFIG_EXCEPTION);
            // Zero or negative values keep the current _pageSize.
            pageSize = getIntAttribute(CHUNK_SIZE_TO_FETCH);
            if (pageSize > 0) {
                _pageSize = pageSize;
            }
            // Chunked mode: setMaxRows caps each execution at _pageSize rows, and hasNext re-runs
            // the statement from the last EMPLID once a chunk is full.
            if(sql.contains(BIND_PARAMETER_PLACE_HOLDER)) {
                statement.setString(1, _lastEntityName);
                statement.setMaxRows(_pageSize);
                _isStatementFetchSizeUsed = false;
            } else {
              // Single-pass mode: with no parameter to page on, the fetch size only sets rows per
              // driver round trip, and all rows come from this one result set.
              statement.setFetchSize(_pageSize);
              _isStatementFetchSizeUsed = true;
            }
            
            if (_log.isDebugEnabled()) {
                _log.debug("Sql query is " + sql.toString());
            }

            // On success the iterator takes over the statement, result set and connection, and
            // closes them in its close method.
            ResultSet results = executeStatement(statement, true);
            
            if (_isStatementFetchSizeUsed) {
              _log.info("Resultset fetchsize : "+results.getFetchSize());
            }
            
            if (_log.isDebugEnabled()) {
                _log.debug("Inside PeopleSoftHRMSIterator");
            }
            // Also kept in the field so the instance refers to the current iterator.
            iterator = new PeopleSoftHRMSIterator(schema, statement, results, connection, options, filter, objectType);
            
        } catch (SQLException e) {
            closeStatement(statement);
            closeConnection(connection);

            if (_log.isErrorEnabled()) {
                _log.error("SQL Exception on identity:",e);
                _log.error("SQL query is :"+sql);
            }            
            throw new ConnectorException(e.getMessage());

        } catch (GeneralException e) {
            closeStatement(statement);
            closeConnection(connection);

            if (_log.isErrorEnabled()) {
                _log.error("Exception on identity:", e);
                _log.error("SQL query is :"+sql);
            }
            throw new ConnectorException(e.getMessage());
        } catch (Exception e) {
            closeStatement(statement);
            closeConnection(connection);

            if (_log.isErrorEnabled()) {
                _log.error("Exception on identity:",e);
                _log.error("SQL query is :"+sql);
            }            
            throw new ConnectorException(e.getMessage());
        }

        if (_log.isDebugEnabled()) {
            _log.debug("Exit iterateObjects");
        }
        return iterator;
    }
    
    /**
     * Get metadata of the database
     * @param connection The database connection
     * @return String DBtype info
     */
    private String getDatabaseMetaData( Connection connection) {
          String dbMetadata = null;            
          try {
              DatabaseMetaData metaData = connection.getMetaData();
              String dbName  = metaData.getDatabaseProductName();
              String dbVersion = metaData.getDatabaseProductVersion();
              dbMetadata = "DBType :" + dbName + " version: " + dbVersion;
          } catch (SQLException e) {
              // The error text is returned instead of thrown, so metadata problems only affect the
              // log line.
              dbMetadata = "Failed to get database metadata, Error Message :"+e.getMessage();
          }
        return dbMetadata;
    }

    /**
     * Returns the configured aggregation SQL of the schema; throws an
     * exception if it is not set.
     * @param schema
     */
    private String iterateObjectsSQL(Schema schema, Filter filter, Map<String, Object> ops) throws ConnectorException {

        if (_log.isDebugEnabled()) {
            _log.debug("Enter iterateObjectsSQL");
        }

        // The schema's "SQL" value is returned verbatim; a null value ends the aggregation with
        // the exception below.
        String fetchSql = (String) getSchemaConfig(schema, "SQL");

        StringBuffer sql = new StringBuffer();
        if (fetchSql != null) {
            sql.append(fetchSql);

            if (_log.isDebugEnabled()) {
                _log.debug("The final sql query is " + sql.toString());
                _log.debug("Exit iterateObjectsSQL");
            }
            return sql.toString();
        } else {

            if (_log.isErrorEnabled()) {
                _log.error("Aggregation failed due to error in SQL Query which cannot be blank.");
            }

            throw new ConnectorException("Aggregation failed due to error in SQL Query which cannot be blank.");
        }

    }

    /**
     * This method is called by the iterator to generate a resource object with the personalDataMap attributes.
     * @param connection
     * @param schema
     * @param result
     * @param options
     * @return ro ResourceObject
     * @throws SQLException
     * @throws ConnectorException
     */
    @SuppressWarnings("unchecked")
    private ResourceObject buildObject(Connection connection, Schema schema, ResultSet result, Map<String, Object> options) throws SQLException, ConnectorException {

        if (_log.isDebugEnabled()) {
            _log.debug("Enter buildObject");
        }

        ResourceObject object = null;
        String id = null;

        try {
            // The schema's identity attribute names the result column holding the id; with none
            // configured, id stays null.
            String idAttrName = schema.getIdentityAttribute();
            if (idAttrName != null) {
                id = result.getString(idAttrName);
                // Every row advances the lower bound, so a refetch after this row starts strictly
                // after its EMPLID.
                _lastEntityName = id;
            }
            // Holding the whole row lets buildMap skip the person query and run only the job query
            // for this identity.
            _iteratePersonalDataMap = buildMapFromResultSet(result);
            /* Throws a ConnectorException. */
            object = getResourceObject(schema.getObjectType(), id, options, connection);

            if (_log.isDebugEnabled()) {
                _log.debug(" Exit buildObject method");
            }

        } catch (ConnectorException e) {

            if (_log.isErrorEnabled()) {

                _log.error("Exception on build object" + e.getMessage());
            }
            throw e;
        }
        return object;
    }

    /**
     * Default error message fragments that abort the aggregation.
     *  
     * @return list of error message fragments
     */
    private List<String> getExceptionList() {

        // A new list on each call, used as the default for the exceptionToThrow attribute.
        List<String> exceptionList = new ArrayList<String>();
        exceptionList.add(TIME_OUT);
        exceptionList.add(SOCKET_ERROR);
        exceptionList.add(CONN_RESET);

        return exceptionList;
    }

    /**
     * Converts a date from yyyy-MM-dd to MM/dd/yyyy.
     * @param srcDate
     * @return destDate String, or null if it cannot be parsed
     * @throws ConnectorException
     */
    private String checkDateFormat(String srcDate) throws ConnectorException {
        String destDate = null;
        try {
            // Both formatters are used under one lock because SimpleDateFormat is not safe for
            // concurrent use, and this is the only place they are called.
            synchronized (_displayDateformatter) {
                // parse(String) stops after the pattern and ignores trailing text, so "1980-03-15
                // 00:00:00.0" still gives "03/15/1980"; the default lenient parsing rolls
                // "1980-13-01" over to "01/01/1981".
                Date date = _displayDateformatter.parse(srcDate);
                destDate = _dateformatter.format(date);
            }
        } catch (java.text.ParseException e) {
            // On a parse failure the error is only logged and null is returned, which then
            // replaces the original value in the map.
            if (_log.isErrorEnabled()) {
                _log.error("Error on converting src date " + srcDate + " to dest date " + destDate);
            }
        }
        return destDate;
    }
    
    /**
     * Converts the date value of the given attribute of the map
     * @param getObjectMap
     * @param attribute
     * @return tempDateObj
     * @throws ConnectorException
     */
    private String getFormattedDate(Map<String, Object> getObjectMap, String attribute) throws ConnectorException {
        // The value must already be a String; null or empty values are returned without
        // conversion.
        String tempDateObj = (String) getObjectMap.get(attribute);
        if (_log.isDebugEnabled()) {
            _log.debug("Date Field " + attribute + " with value : " + tempDateObj);
        }
        if (Util.isNotNullOrEmpty(tempDateObj)) {
            tempDateObj = checkDateFormat(tempDateObj);
        }
        return tempDateObj;
    }

    /**
     * Maps a database error message to the configured error message, if any
     * @param message
     * @return throwableString
     */
    private String isErrorToThrow(String message) {
        // With no matching key, the original database message is returned; otherwise the first
        // matching key's localized text is, e.g. a message containing "ORA-00942" maps to the
        // user_permission_error text.
        String throwableString = message;
        String key = null;
        for (Map.Entry<String, String> entry : _map.entrySet()) {
            key = entry.getKey();
            if (message.indexOf(key) > -1) {
                throwableString = _map.get(key);
                break;
            }
        }
        return throwableString;
    }

    /**
     * This method returns the localized message of the key. 
     * @param key
     * @return msg String 
     */
    private String getMsg(String key) {
        Message msg = new Message(key);
        return msg.getLocalizedMessage();
    }

    /**
     * This methods throws Connector Exception if any query fails.
     * 
     * @param sql
     * @param queryType
     * @param isExpand
     * @param conn Connection
     * @throws ConnectorException
     */
    private void validateIfErrors(String sql, String queryType, boolean isExpand, Connection conn)
            throws ConnectorException {

        String exception = null;

        try {
            // The message key also serves as the label prefixed to any thrown error.
            exception = getMsg(queryType);
            if (Util.isNotNullOrEmpty(sql)) {
                // The application attributes plus identity "dummy" are supplied as variables, so
                // $(identity) in the query expands to a runnable value before validation.
                if (isExpand) {
                    Map vars = getAttributes();
                    if (vars == null) {
                        vars = new HashMap();
                    }

                    vars.put("identity", "dummy");
                    sql = Util.expandVariables(sql, vars);
                }
                validateQuery(sql, conn);
            } else if ("sql_error".equals(queryType)) {
                throw new ConnectorException("SQL Query cannot be blank.");
            }
        } catch (Exception e) {
            // Every failure, including the blank-query exception thrown just above, is rethrown as
            // "<label> : <mapped message>".
            String message = e.getMessage();
            String errorString = isErrorToThrow(message);
            if (null != errorString) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception in testConnection : " + exception + " : " + e);
                }
                throw new ConnectorException(exception + " : " + errorString);
            }

        }

    }

    @Override
    public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException {
        ProvisioningResult result = new ProvisioningResult();
        
        Schema schema = null;
        
        
        // "globalRule" runs one rule for the whole plan, "operationRule" runs one rule per
        // request, no value means global, and any other value runs no rule.
        String operationOption= (String) getStringAttribute("provisionRule");
        String provisioningRule = (String) getStringAttribute("peoplesofthrProvisionRule");
        
        boolean isGlobal = false ;
        boolean isOperationRule =false ;	
        
        if(_log.isDebugEnabled())
        	_log.debug("RULE TYPE IS "+operationOption);
        
        // compareTo returning 0 means exact, case-sensitive equality with the configured string.
        if(null!=operationOption){
	        isGlobal=("globalRule").compareTo(operationOption)==0;            
	        isOperationRule=("operationRule").compareTo(operationOption)==0;
        }
        else
        	isGlobal=true;
        
        if (plan != null) {
        	
            if (_log.isDebugEnabled()){
            	_log.debug("Provisioning plan1: ");
                _log.debug(getLoggingPlan(plan).toXml());
            }
            
            // With no requests, no session is opened and the empty result is returned.
            List<AbstractRequest> requests = plan.getAllRequests();
            
            if(Util.size(requests)>0){
            	if(_log.isDebugEnabled())
            		_log.debug(" Account size is  "+Util.size(requests));
            
	            // The session is opened before the mode is checked, so it is opened even when no
	            // rule will run.
	            try {                
		            /* Initialize the session object */
		            initSessionObject();	
		            
		            // Global mode passes a null schema and a null request; the rule gets the whole
		            // plan.
		            if(isGlobal){
		            	if(_log.isDebugEnabled())
		            		_log.debug(" Executing Global Rule :-  "+provisioningRule);
		            	
		                result = handleProvisionOperations(provisioningRule, schema, plan, null, result);
		            }
	
		            else if(isOperationRule){
			            // Each request's result object is passed into the next request, so errors
			            // accumulate on one result unless a rule returns a new ProvisioningResult.
			            for (AbstractRequest req : (List<AbstractRequest>) requests) {
			                 try {
			                    schema = schemaForRequest(req);
			                    
			                    // On failure the error is added to the shared result and set on
			                    // this request, and the loop goes on with the next request.
			                    result = handleObjectRequest(schema, plan, req, result);
			                    req.setResult(result);
			                } catch (Exception e) {
			                    if (_log.isErrorEnabled()) {
			                        _log.error("Exception occurred in handling Object Request. ", e);
			                    }
			                    result.addError(e.getMessage());
			                    // Lets the shared retry logic mark the result for retry based on
			                    // the exception.
			                    shouldRetry(e, null, result);
			                    req.setResult(result);
			                }
		              }
		           }else{
		        	   if(_log.isDebugEnabled())
			                    _log.debug(" Provisioning rule is not specified");
		           }
		            
	            } catch (GeneralException e) {
	            	// GeneralException is only recorded as an error; the retry check is not run
	            	// for it.
	            	result.addError(e.getMessage());
			    } catch (Exception e) {
		            if (_log.isErrorEnabled()) {
		                _log.error("Exception occurred while executing provisioning Request. ", e);
		            }
		            // If the result is already marked for retry, the error is neither checked
		            // again nor added.
		            if(!(result.isRetry())){
		            	shouldRetry(e, null, result);
		            	result.addError(e.getMessage());
		            }
		        }
            }
            
            if (_log.isDebugEnabled()) {
                _log.debug("Final Provisioning plan: ");
                _log.debug(getLoggingPlan(plan).toXml());
            }
        }        
        
        return result;
    }    
    
    
    
    /**
     * 
     * 						
     * This method will run the provisioning rule.
     * 
     * @param provisionigOperationRule
     * @param schema
     * @param plan
     * @param result
     * @return
     * @throws Exception
     */

    private ProvisioningResult handleProvisionOperations(String provisionigOperationRule, Schema schema, ProvisioningPlan plan,
            AbstractRequest request, ProvisioningResult result) throws Exception {

        // Without a rule name, the result fails with a configuration message and no session is
        // opened.
        if (Util.isNullOrEmpty(provisionigOperationRule)) {
            _log.info("ProvisioningRule must be specified.");
            result.setStatus(ProvisioningResult.STATUS_FAILED);
            result.addError(new Message("error_message_custom_provisioning_configuration"));
            return result;
        }


        // The previous rule run closed and cleared the session, so each run after the first opens
        // a new one here.
        if (_oSession == null) {
            initSessionObject();
        }

        try {

            // Context the rule can use: application, session, schema, plan, this connector and the
            // logger, plus the request in per-operation mode.
            Map ruleContext = new HashMap();
            ruleContext.put("application", getApplication());
            ruleContext.put("session", _oSession);
            ruleContext.put("schema", schema);
            ruleContext.put("plan", plan);
            ruleContext.put("connector", this);
            ruleContext.put("log", _log);
            if (request != null) {
                ruleContext.put("request", request);
            }

            Object ruleResult = runRule(provisionigOperationRule, ruleContext);
            // A returned ProvisioningResult replaces the incoming one; any other return value,
            // including null, marks the incoming result committed.
            if (ruleResult instanceof ProvisioningResult) {
                result = (ProvisioningResult) ruleResult;

            } else {

                result.setStatus(ProvisioningResult.STATUS_COMMITTED);
                _log.info("ProvisioningRule must return a ProvisioningResult.");
            }

        }catch(Exception e){
        		// Rule failures are added as errors and fail the result.
        		result.addError(e.getMessage());
        		// A failed rule fails the whole result, and shouldRetry can then mark it for
        		// retry.
        		result.setStatus(ProvisioningResult.STATUS_FAILED);
        		shouldRetry(e, null, result);
        }finally {
        	// The PeopleSoft session is closed after every rule run, including each request in
        	// operation mode; the next rule run opens a new one.
        	closePeoplesoftSession();
        	_oSession = null;
        }
        return result;
    }




    /**
     * Returns the schema for the object type of the request
     * 
     * @param request
     * @return
     */
    private Schema schemaForRequest(AbstractRequest request) throws SchemaNotDefinedException {

        Schema schema;
        // Group requests use the schema named by the request type, falling back to "group"; every
        // other request uses the account schema.
        if (request.isGroupRequest()) {
            schema = getSchema(request.getType(), false);
            if (schema == null) {
                schema = getSchema("group");
            }
        } else {
            schema = getSchema("account");
        }

        return schema;
    }

    
    /**
     * Gives step wise provisioning operation rule which is configured
     * 
     * @param abstrReq
     * @param schema
     * @param plan
     * @param result
     * @return
     * @throws Exception
     */
    private ProvisioningResult handleObjectRequest(Schema schema, ProvisioningPlan plan, AbstractRequest abstrReq,
            ProvisioningResult result) throws Exception {

        ObjectOperation op = abstrReq.getOp();
        String provisionOperationRule = null;

        // Each operation has its own attribute, e.g. Modify reads
        // peoplesofthrModifyProvisioningRule.
        switch (op) {

            case Create:
            	provisionOperationRule = (String) getStringAttribute("peoplesofthrCreateProvisioningRule");
                break;
            case Modify:
            	provisionOperationRule = (String) getStringAttribute("peoplesofthrModifyProvisioningRule");
                break;
            case Delete:
            	provisionOperationRule = (String) getStringAttribute("peoplesofthrDeleteProvisioningRule");
                break;
            case Enable:
            	provisionOperationRule = (String) getStringAttribute("peoplesofthrEnableProvisioningRule");
                break;
            case Disable:
            	provisionOperationRule = (String) getStringAttribute("peoplesofthrDisableProvisioningRule");
                break;
            case Unlock:
            	provisionOperationRule = (String) getStringAttribute("peoplesofthrUnlockProvisioningRule");
                break;
            // Other operations leave the rule null, so handleProvisionOperations fails the result
            // with the configuration message.
            default: {
                	if (_log.isDebugEnabled())
                		_log.debug("Case not handled ");
                }
        }
        
        if (_log.isDebugEnabled())
    		_log.debug(" Provisioning rule is "+provisionOperationRule);

        // The request is passed on, so the operation rule gets it in its context as "request".
        result = handleProvisionOperations(provisionOperationRule, schema, plan, abstrReq, result);
        return result;
    }

    /**
     * Initializes the PeopleSoft session for the provisioning rules, using the
     * configured PeopleSoft user, password, host and port.
     * 
     * @throws ConnectionFailedException
     * @throws ConnectorException
     * 
     */
    public void initSessionObject() throws ConnectionFailedException, ConnectorException {

        String psftUserName = getStringAttribute("psuser");
        String psftUserPassword = getStringAttribute("pspassword");
        String psftHostName = getStringAttribute("host");
        String psftHostPort = getStringAttribute("port");

        // Runs before getSession; if it throws, _oSession keeps its previous value.
        testComponentInterface(psftUserName, psftUserPassword, psftHostName, psftHostPort);

        _oSession = getSession();

    }
    
    /**
     * This methods fetches the Component Interface handle.
     * @param ciName name of the Component interface.
     * @return newCI ComponentInterface
     * @throws ConnectorException
     */
    public ComponentInterface getCIHandle(String ciName) throws ConnectorException {
        
        ComponentInterface newCI = null;
        try {            
            // The null second argument is passed through to initializeCI as is.
            newCI = initializeCI(ciName, null);
            
        } catch (ConnectorException e) {
            if (_log.isErrorEnabled()) {
                _log.error("Exception while updating email" + e.getMessage());
            }
            throw e;
        }
        return newCI;
    }

    /**
     * Updates collection attributes.
     * @param collAttribute Name of the collection property
     * @param collObj Collection Object
     * @param ci Component interface handle
     * @param attrType name of an attribute from the collection property.
     * @return resultOper Boolean
     * @throws ConnectorException
     */
    public Boolean updateCollectionAttributes(String collAttribute, Map<String, Object> collObj, ComponentInterface ci, String attrType) throws ConnectorException {

        Boolean resultOper = false;
        List<String> types = new ArrayList<String>();
        
        try {
            // A property that is not a collection skips the item logic, but save still runs.
            PropertyInfo info = ci.getPropertyInfoByName(collAttribute);
            if(info.isCollection()){
                DataCollection collection = ci.getCollectionPropertyByName(collAttribute);
                
                // First pass: collects the type value of every existing item, to know whether the
                // incoming type is already present.
                for(int i= 0; i<collection.getCount();i++){
                    Item item = collection.getItem(i);
                    String currentType = (String) item.getPropertyByName(attrType);
                    types.add(currentType);
                }
                // The incoming entry's type is read from collObj under the same attribute name.
                String type = (String) collObj.get(attrType);
                
                // Second pass, stopping at the first case that fires: an item with an empty type
                // gets a new item inserted at 0, a same-type item is overwritten, and a new type
                // is inserted before the first differing item. With [HOME, BUSN] and BUSN, the
                // second item is overwritten. With [HOME, CELL] and BUSN, a new item goes in at 0.
                // An empty collection adds nothing.
                for(int i= 0; i<collection.getCount();i++){
                    Item item = collection.getItem(i);
                    String currentType = (String) item.getPropertyByName(attrType);
                    if(Util.isNullOrEmpty(currentType)){
                        item = collection.insertItem(0);
                        addValue(item, ci, collObj);
                        break;                        
                    }
                    else {
                        if(currentType.equals(type)) { 
                            addValue(item, ci, collObj);
                            break;
                        }
                        else {
                            // Checks the full list gathered above, so a differing item is passed
                            // over when the same type appears later in the collection.
                            if(!types.contains(type)) {
                                item = collection.insertItem(i);
                                addValue(item, ci, collObj);
                                break;  
                            }
                        }
                    }
                }
            }
            // Save runs once per call; a false result goes to errorHandler, and the boolean is
            // still returned.
            resultOper = ci.save();
            if (!resultOper){
                errorHandler();
            }
        }catch (ConnectorException e) {
            if (_log.isErrorEnabled()) {
                _log.error("Exception while updating email" + e.getMessage());
            }
            throw e;
        }
        
        return resultOper;
    }
    
    /**
     * Add value in the item
     * @param item Item object from the Collection
     * @param ci ComponentInterface object
     * @param collObj Collection Object
     * @throws ConnectorException
     */
    private void addValue(Item item, ComponentInterface ci, Map<String, Object> collObj) throws ConnectorException {
        
        // Every entry is copied, including the type attribute itself, so the item ends up with the
        // incoming type.
        for (Map.Entry<String, Object> entry : collObj.entrySet()) {
            
            String name = entry.getKey();            
            Object value = entry.getValue();            
            item.setPropertyByName(name, value);
            
        }        
    }

    /**
     * Updates the non collection attributes.
     * @param ci ComponentInterface Object
     * @param propertyName Name of the non collection attribute
     * @param value Value to be updated
     * @return resultValue boolean
     * @throws ConnectorException
     */
    public boolean updateNonCollectionAttributes(ComponentInterface ci, String propertyName, Object value) throws ConnectorException {
        
        Boolean resultOper = false;
        
        try {
            // Sets one property and saves at once, so each call is a separate save.
            ci.setPropertyByName(propertyName, value);
            resultOper = ci.save();
            if (!resultOper){
                errorHandler();
            }
        } catch (ConnectorException e) {
            if (_log.isErrorEnabled()) {
                _log.error("Exception while updating value" + e.getMessage());
            }
            throw e;
        }
        
        return resultOper;
    }
    
    /**
     * This method logs the jar and classpath configuration of the application.
     * @param application
     */
    private void logJarPathsForApplication(Application application) {

        // Reads only configuration for logging; nothing here changes connector behaviour.
        String jar_location = getStringAttribute("jar_locations");
        /** logging jar_locations attribute **/
        _log.info("Application name is: " + application.getName() + ". Configuration 'jar_location' configured to value: "
                + jar_location);

        /** logging connector-classpath attribute **/
        List<String> connector_classpath = Util.otolForNonCSVList(application.getAttributeValue("connector-classpath"));
        // Logs the parsed classpath entries as a list.
        _log.info("Application name is: " + application.getName() + ". Configuration 'connector-classpath' configured  to value :" + connector_classpath);

    }

    /**
     * Iterator class for iterating through people.
     * 
     */
    protected class PeopleSoftHRMSIterator extends JDBCConnector.JDBCObjectIterator {

        /**
         * Options passed to buildObject for each row.
         */
        Map<String, Object> _ops;

        /**
         * Resource object read by the last call of hasNext.
         */
        protected ResourceObject _next;

        /**
         * SQL Result set.
         */
        protected ResultSet _result;

        /**
         * Schema object
         */
        protected Schema _schema;

        /**
         * SQL Statement
         */
        protected PreparedStatement _statement;

        /**
         * Current JDBC Connection
         */
        protected Connection _connection;

        /**
         * Filter
         */
        protected Filter _filter;

        /**
         * Object Type 
         */
        protected String _objectType;

        /**
         * Whether this is the first iteration or not.
         */
        protected boolean _firstIteration;

        /**
         * Iterator thru list of ResourceObjects
         */
        protected Iterator<?> _iterator;

        /**
         * Regular Constructor.
         * 
         * @param schema
         * @param statement
         * @param result
         * @param con
         * @param options
         * @param filter
         * @param objectType
         */
        public PeopleSoftHRMSIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con, Map<String, Object> options,
                Filter filter, String objectType) {
            // The parent gets the same statement, result set and connection; this class keeps its
            // own references, which hasNext and close use.
            super(schema, statement, result, con);
            _firstIteration = true;
            _ops = options;
            _result = result;
            _statement = statement;
            _schema = schema;
            _connection = con;
            _filter = filter;
            _objectType = objectType;

        }

        /**
         * this method is called in hasNext() to populate the Result object
         * @throws ConnectorException
         */
        public void populateResourceObject() throws ConnectorException {

            try {

                // At the last row of a full chunk, the next query's lower bound is taken from this
                // row's identity column.
                if (currentCount == _pageSize) {
                    String attrName = _schema.getIdentityAttribute();
                    _lastEntityName = _result.getString(attrName);
                }
                
                if (_log.isDebugEnabled()) {
                    _log.debug("Current count: " + currentCount + " of chunksize");
                }

                // Any failure building the row is wrapped in a ConnectorException, and hasNext
                // decides whether to skip the row or abort.
                _next = buildObject(_connection, _schema, _result, _ops);

            } catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception on populateResourceObject: " + e.getMessage(),e);
                }
                throw new ConnectorException(e);
            }
        }

        /**
         * This method is used to check the exceptions to throw
         * @param message
         * @return
         */
        private boolean isExceptionsToThrow(String message) {

            boolean throwException = false;

            // Matches by substring against the configured list, e.g. a message "Read timed out"
            // contains "timed out" and aborts.
            for (String exc : _exceptionList) {
                if (message.indexOf(exc) > -1) {
                    throwException = true;
                    break;
                }
            }
            // SQL Server range errors abort only when the message contains both fragments.
            if (message.indexOf(OUT_OF_RANGE) > -1 && message.indexOf(SQLSERVEREXCEPTION) > -1) {
                throwException = true;
            }

            return throwException;
        }

        /**
         * Moves to the next row, fetching the next chunk when the current one
         * is used up, and builds the resource object returned by next.
         */
        public boolean hasNext() {
            boolean hasNextStatus = false;
            try {
                // Each row read counts toward the chunk and builds _next before hasNext returns
                // true.
                if (null != _result && _result.next()) {
                    hasNextStatus = true;
                    currentCount++;
                    populateResourceObject();
                } else if (_isStatementFetchSizeUsed) {
                  hasNextStatus = false;
                } else if (currentCount < _pageSize) {
                    closeOpenCursors();
                    hasNextStatus = false;
                } else {
                    currentCount = 0;
                    hasNextStatus = getNextChunkofUsers(_filter, _ops, _objectType);
                }
            } catch (Exception e) {
                _log.debug("Exception on hasNext method" + e);

                String message = e.getMessage();
                // A RuntimeException built from a cause has the cause's toString as its message,
                // which starts with the cause's class name, so a wrapped SQLServerException can
                // match the range check.
                boolean isException = isExceptionsToThrow(message);

                // Abort fragments end the aggregation; other errors skip the row only if the row
                // was read, otherwise hasNextStatus stays false and iteration ends.
                if (isException) {
                    throw new RuntimeException(e);
                } else {
                    if (_log.isErrorEnabled()) {
                        _log.error("Exception on hasNext method: " + e.getMessage(),e);
                    }
                    // The row that failed is skipped and the next one is read.
                    if (hasNextStatus) {
                        hasNextStatus = hasNext();
                    }
                }
            }
            if (_log.isDebugEnabled()) {
                _log.debug("hasNextStatus is " + hasNextStatus);
            }
            return hasNextStatus;
        }

        /**
         * Returns the resource object read by hasNext.
         */
        public ResourceObject next() {
            // _next is only replaced by hasNext, so calling next twice without hasNext returns the
            // same object.
            if (_next != null) {
                return _next;
            }
            throw new NoSuchElementException();
        }

        /**
         * Closes the open cursors.
         */
        public void closeOpenCursors() {
            try {

                // Nulling the field lets hasNext's null check end iteration after the set is
                // closed.
                if (null != _result) {
                    _result.close();
                    _result = null;
                }

            } catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception on closeOpenCursors: ",e);
                }

            }
        }

        /**
         * Closes the Statement
         */
        public void closeStatement() {

            try {
                if (null != _statement) {
                    _statement.close();
                    _statement = null;
                }
            } catch (SQLException e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception while closing statement", e);
                }
            }
        }

        /**
         * This method closes all opened connections and statement objects
         */
        @Override
        public void close() {
            // Closes the result set, then the statement, then the connection taken over from
            // iterateObjects.
            closeOpenCursors();
            closeStatement();
            closeConnection(_connection);
        }

        /**
         * This method is called by hasNext every time the current chunk
         * (of the configured chunk size) is used up, to run the SQL again
         * for the next chunk.
         * 
         * @param filter
         * @param options
         * @param objectType
         * @return
         * @throws ConnectorException
         */
        public boolean getNextChunkofUsers(Filter filter, Map<String, Object> options, String objectType)
                throws ConnectorException {

            boolean more = false;
            if (_log.isDebugEnabled()) {
                _log.debug("FETCH NEXT  Entity " + _lastEntityName);
            }
            try {

                // The previous chunk's result set is closed before the same prepared statement
                // runs again.
                closeOpenCursors();

                // The configured query is read again to decide whether to rebind; the statement
                // keeps the max-row cap set in iterateObjects.
                String sql = Util.otos(getSchemaConfig(_schema, "SQL"));
                if (!Util.isNothing(sql) && sql.contains(BIND_PARAMETER_PLACE_HOLDER)) {
                  _statement.clearParameters();
                    // Bound to the last EMPLID of the previous chunk, so with "EMPLID > ?" no row
                    // is returned twice.
                    _statement.setString(1, _lastEntityName);
                }
                
                _result = executeStatement(_statement, true);
                // The first row of the new chunk is counted and built here, so hasNext returns
                // with _next already set.
                if (null != _result && _result.next()) {
                    currentCount++;
                    populateResourceObject();
                    more = true;
                } else {
                    // An empty chunk closes the result set and ends the iteration.
                    closeOpenCursors();
                }

            } catch (ConnectorException e) {
                /*
                 * Throwing the generated exception which will be caught by
                 * hasNext
                 */
                throw e;
            } catch (Exception e) {
                /* this is generated when SQLException occurs */
                throw new RuntimeException(e);
            }
            // Other failures here, such as SQLException, come out as RuntimeException and are
            // handled by the catch in hasNext.
            return more;
        }
    }

}
