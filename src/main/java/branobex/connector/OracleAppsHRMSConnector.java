package branobex.connector;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.oraclehrms.OracleHRMSExceptionHandlerService;
import branobex.connector.oraclehrms.OracleHRMSExceptionOperationTypes;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.ProvisioningPlan;
import branobex.object.Schema;

public class OracleAppsHRMSConnector extends JDBCConnector {

	/* Object Type enumeration */
	enum ObjectType {
		UNKNOWN, ACCOUNT, ROLE
	};

	private static Log log = LogFactory.getLog(OracleAppsHRMSConnector.class);

	// Date formatters for the source (yyyyMMdd) and display (dd-MMM-yyyy) formats
	private SimpleDateFormat _dateformatter;
	private SimpleDateFormat _displayDateformatter;

	private static final String ATTR_FULL_NAME = "FULL_NAME";
	private static final String ATTR_EMPLOYEE_NUMBER = "EMPLOYEE_NUMBER";
	private static final String ATTR_PERSON_ID = "PERSON_ID";
	private static final String ATTR_START_DATE = "START_DATE";
	private static final String ATTR_END_DATE = "END_DATE";
	private static final String ATTR_GENDER = "GENDER";
	private static final String ATTR_EMAIL_ADDRESS = "EMAIL_ADDRESS";
	private static final String ATTR_MARITAL_STATUS = "MARITAL_STATUS";
	private static final String ATTR_DATE_OF_BIRTH = "DATE_OF_BIRTH";
	private static final String ATTR_SUPERVISOR_ID = "SUPERVISOR_ID";
	private static final String ATTR_SUPERVISOR = "SUPERVISOR";
	private static final String ATTR_POSITION = "POSITION";
	private static final String ATTR_ORGANIZATION = "ORGANIZATION";
	private static final String ATTR_PERSON_TYPE = "PERSON_TYPE";
	private static final String EMPLOYEE_PERSON_TYPE = "Employee";
	private static final String ATTR_BUSINESS_GROUP = "BUSINESS_GROUP";
	private static final String ATTR_JOB = "JOB";
	private static final String ATTR_ASSIGNMENT_STATUS = "ASSIGNMENT_STATUS";
	private static final String ATTR_WORK_TELEPHONE = "WORK_TELEPHONE";
	private static final String ATTR_LAST_NAME = "LAST_NAME";
	private static final String ATTR_FIRST_NAME = "FIRST_NAME";
	private static final String ATTR_ID = "id";

	private static final String ATTR_RESPONSIBILITY_ID = "Responsibility_ID";
	private static final String ATTR_APPLICATION_ID = "application_id";
	private static final String ATTR_ROLE_NAME = "ROLE_NAME";
	/**
	 * Additional attributes
	 */
	private static final String PERIOD_OF_SERVICE_ID = "PERIOD_OF_SERVICE_ID";
	private static final String OBJECT_VERSION_NUMBER = "OBJECT_VERSION_NUMBER";
	private static final String ATTR_MIDDLE_NAME = "MIDDLE_NAMES";
	private static final String ATTR_KNOWN_AS = "KNOWN_AS";
	private static final String ATTR_TITLE = "TITLE";
	private static final String ORA_00942 = "ORA-00942";
	private static final String PHONE_TYPE = "W1";
	public boolean _aggregateMode = false;
	private static final String ATTR_SPT_EBS_USER = "sptProxyHRMSEBSUser";
	private static final String AGGREGATE_PERSON_WITHOUT_SUPERVISOR = "aggregatePersonWithoutSupervisor";
	private static final String AGGREGATE_PERSON_WITHOUT_DEFAULT_USER_PERSON_TYPE = "aggregatePersonsWithoutDefaultUserPersonType";
	private static final String FND_USER_QUERY = "SELECT USER_ID FROM FND_USER WHERE USER_NAME = ?";
	private static final String UPDATE_MODE = "UPDATE_MODE";
	private static final int INVALID_USER_ID = -2;
	private int branoBexUserId = INVALID_USER_ID;
	private boolean useEnhancedAggregation;
	private boolean aggregatePersonWithoutSupervisor;
	private boolean aggregatePersonsWithoutDefaultUserPersonType;
	private String USE_ENHANCED_AGGREGATION = "useEnhancedAggregation";
	private OracleHRMSExceptionHandlerService _exceptionHandlerService;
	private OracleHRMSExceptionOperationTypes _currOpType = OracleHRMSExceptionOperationTypes.UNKNOWN;
	private boolean isValidUserAggCalled = false;
	/** Configurable Batch Size **/
	private static final String HRMS_AGGR_BATCH_SIZE_KEY = "batchSizeForHRMSEnhancedAgg";

	private int hrmsAggreQueryBatchSize = 50;

	private static final String ERROR_CODE_FOR_TABLE_OR_VIEW_DOESNOT_EXISTS = "ORA-00942";

	private long _lastPersonId;
	private static int responsibilityID = 20873;
	private static int applicationID = 178;
	private static final String RESPONSIBILITY_KEY = "PREFERENCES";
	private static final String APPLICATION_NAME = "ICX";
	/**
	 * Upper bound for the aggregation batch size (Oracle IN clause limit)
	 */
	private static final int ORACLE_IN_CLAUSE_MAX_LIMIT = 1000;
	Map<String, String> mapOfIdentityToSkipDuplicate = null;
	private boolean isgroupAggCalled = false;
	private static final String HRMS_ROLE = "BranoBex_Proxy_Virtual";

	private ObjectType _currObjType = ObjectType.UNKNOWN;

	public OracleAppsHRMSConnector(Application application) {
		super(application);
		_exceptionHandlerService = new OracleHRMSExceptionHandlerService();
		useEnhancedAggregation = getBooleanAttribute(USE_ENHANCED_AGGREGATION);
		_dateformatter = new SimpleDateFormat("yyyyMMdd");
		_displayDateformatter = new SimpleDateFormat("dd-MMM-yyyy");
		// Field initializers have already run, so the default of 50 is in place before the
		// attribute is read.
		hrmsAggreQueryBatchSize = getHRMSBatchSize();
		mapOfIdentityToSkipDuplicate = new HashMap<String, String>();
		
		 // Default aggregation of HR Person without supervisor will be set to true,			
		// to enable the administrator to override the capabilities with value as "false".
		Object checkAggregatePersonWithoutSupervisor=getAttribute(AGGREGATE_PERSON_WITHOUT_SUPERVISOR);
		// An absent attribute means persons without a supervisor are aggregated. Any value that is
		// present is read as a boolean, so only an explicit false turns this off.
		if(null == checkAggregatePersonWithoutSupervisor ){
			aggregatePersonWithoutSupervisor=true;
		}
		else{
			aggregatePersonWithoutSupervisor = getBooleanAttribute(AGGREGATE_PERSON_WITHOUT_SUPERVISOR);
		}		
		
		aggregatePersonsWithoutDefaultUserPersonType = getBooleanAttribute(AGGREGATE_PERSON_WITHOUT_DEFAULT_USER_PERSON_TYPE);
	}

	/**
	 * This method initialize value of batch size allowed for enhanced approach
	 */
	private int getHRMSBatchSize() {
		int size = getIntAttribute(HRMS_AGGR_BATCH_SIZE_KEY);
		// A configured size of 1 or less, including 0, keeps the current value, which is 50 when
		// called from the constructor. Assigning the field here also changes its state, not just
		// the return value.
		hrmsAggreQueryBatchSize = (size > 1) ? size : hrmsAggreQueryBatchSize;
		// Cap at the maximum
		hrmsAggreQueryBatchSize = (hrmsAggreQueryBatchSize > ORACLE_IN_CLAUSE_MAX_LIMIT) ? ORACLE_IN_CLAUSE_MAX_LIMIT
				: hrmsAggreQueryBatchSize;
		return hrmsAggreQueryBatchSize;
	}

	/**
	 * Test connection and configuration
	 * 
	 * @throws ConnectorException
	 *             when the test connection fails
	 */
	@Override
	public void testConfiguration() throws ConnectionFailedException, ConnectorException {

		String appName = getApplication().getName();
		String appType = getApplication().getType();
		LoggerUtil.setApplication(appName);
		LoggerUtil.setAppType(appType);
		LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
		// This is set before the try so the exception handler classifies any failure below as a
		// test-connection error.
		_currOpType = OracleHRMSExceptionOperationTypes.TESTCONNECTION;
		Connection connection = null;
		try {

			Schema schema = this.getSchema("account");

			connection = getConnection(schema, null);
			/**
			 * Executed validations during test connection.
			 */
			initializeProxyUser(connection, true);
			log.debug("Test connection succeeded");
		} catch (Exception ex) {
			log.error("Exception in test connection ", ex);
			// Every failure, including schema lookup, connection and proxy user validation, goes
			// through the HRMS exception handler with the current operation type.
			_exceptionHandlerService.handleException(ex, null, _currOpType);
		} finally {
			// Close connection
			closeConnection(connection);
			connection = null;
		}

	}

	/**
	 * function to set the schema attributes
	 * 
	 * @return the default account schema
	 */
	@Override
	public List<Schema> getDefaultSchemas() {

		List<Schema> schemas = new ArrayList<Schema>();
		Schema schema = new Schema("account", "account");
		// PERSON_ID is the account identity and FULL_NAME the display name. Date columns are
		// declared as strings, and checkDateFormat shapes them.
		schema.setIdentityAttribute("PERSON_ID");
		schema.setDisplayAttribute("FULL_NAME");
		schema.addAttributeDefinition("FULL_NAME", "string");
		schema.addAttributeDefinition("PERSON_ID", "string");
		schema.addAttributeDefinition("EMPLOYEE_NUMBER", "string");
		schema.addAttributeDefinition("START_DATE", "string");
		schema.addAttributeDefinition("END_DATE", "string");
		schema.addAttributeDefinition("GENDER", "string");
		schema.addAttributeDefinition("EMAIL_ADDRESS", "string");
		schema.addAttributeDefinition("MARITAL_STATUS", "string");
		schema.addAttributeDefinition("DATE_OF_BIRTH", "string");
		schema.addAttributeDefinition("SUPERVISOR_ID", "string");
		schema.addAttributeDefinition("SUPERVISOR", "string");
		schema.addAttributeDefinition("POSITION", "string");
		schema.addAttributeDefinition("ORGANIZATION", "string");
		schema.addAttributeDefinition("PERSON_TYPE", "string");
		schema.addAttributeDefinition("FULL_NAME", "string");
		schema.addAttributeDefinition("BUSINESS_GROUP", "string");
		schema.addAttributeDefinition("JOB", "string");
		schema.addAttributeDefinition("ASSIGNMENT_STATUS", "string");
		schemas.add(schema);
		return schemas;
	}

	private String checkDateFormat(String srcDate, boolean fromProvision) throws ConnectorException {
		String destDate = null;
		try {

			Date convertedDate = null;
			// Provisioning input is expected in the display format and aggregation input in the
			// compact yyyyMMdd format. The result is always in the display format.
			if (fromProvision) {
				convertedDate = _displayDateformatter.parse(srcDate);
			} else {
				convertedDate = _dateformatter.parse(srcDate);
			}
			// The month abbreviation follows the JVM default locale, so a yyyyMMdd value comes
			// back as day, short month name and four-digit year.
			destDate = _displayDateformatter.format(convertedDate);
			if (log.isDebugEnabled())
				log.debug("Conveted src date " + srcDate + " to dest date " + destDate);
		} catch (Exception e) {
			throw new ConnectorException(e);
		}
		return destDate;
	}

	/**
	 * Function to specify the properties to the connector during configuration
	 * 
	 * @return List<AttributeDefinition>
	 */
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		List<AttributeDefinition> config = new ArrayList<AttributeDefinition>();
		// The connection user defaults to apps. The password is not marked required, but the JDBC
		// URL and driver class are.
		config.add(new AttributeDefinition("user", "string", "Connection User", true, "apps"));
		config.add(new AttributeDefinition("password", "secret", "Password", false));
		config.add(new AttributeDefinition("url", "string", "url to the database.", true,
				"jdbc:oracle:thin:@<hostname>:<portno>:<SID>"));
		config.add(new AttributeDefinition("driverClass", "string", "JDBC DriverClass", true,
				"oracle.jdbc.driver.OracleDriver"));
		return config;
	}

	/**
	 * function to provision changes to the user details for the specified person
	 * 
	 * @param objectReq
	 * @param schema
	 * @param connection
	 * @throws ConnectorException
	 */

	private void modify(ProvisioningPlan.AbstractRequest objectReq, Schema schema, Connection connection) throws ConnectorException {
		// A modify request is applied entirely through setUserAttributes on the caller's
		// connection.
		setUserAttributes(objectReq, schema, connection);
	}

}
