/*
 * Reads person records from an Oracle HRMS database over JDBC as accounts, reports one virtual
 * group, and applies create, modify and disable requests through HR PL/SQL API blocks. Reads go
 * through getObject for one person, or through iterateObjects, whose iterator collects every
 * person id up front and then builds objects with populateObject or aggregationQueryForProxyUser.
 * Writes go through provision. It opens one connection, resolves the proxy user id and session
 * ids, then passes each request to handleObjectRequest, which calls create, modify or disable.
 * Instance fields such as branoBexUserId, _currObjType, _lastPersonId and the duplicate map carry
 * results from one step to the next, so these calls must run in that order.
 */
package branobex.connector;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

import oracle.jdbc.OracleConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.oraclehrms.OracleHRMSExceptionHandlerService;
import branobex.connector.oraclehrms.OracleHRMSExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;
import connector.common.Util;
import connector.common.logging.ConnectorTracingAspect;

/**
 * Oracle Apps HRMS JDBC Connector which contains methods to connect Oracle Applications Human Resource Management Systems and perform the Account Aggregation operation.
 * This Connector is the JDBC connector which will perform the
 * provisioning on Oracle Apps HRMS.
 * Holds the aspect instance accessor and the
 * join point descriptors for its traced methods.
 * Instance fields carry per-call state (operation type, object type, aggregate mode), so one
 * instance should not serve overlapping calls.
 */
public class OracleAppsHRMSConnector extends JDBCConnector {

	/* Object Type enumeration */
	enum ObjectType {
		/**
		 * UNKNOWN is the starting value of _currObjType. initObjectType switches it to ACCOUNT for
		 * the account schema and to ROLE for any other named object type. populateObject and the
		 * iterator's hasNext branch on it, and with UNKNOWN populateObject returns null.
		 */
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
	/**
	 * Re-read from the aggregateOnlyOrganisationData attribute at the start of every getObject and
	 * iterateObjects call. When true, populateObject throws ObjectNotFoundException for a person
	 * with no current organisation assignment instead of falling back to person-only data.
	 */
	public boolean _aggregateMode = false;
	private static final String ATTR_SPT_EBS_USER = "sptProxyHRMSEBSUser";
	private static final String AGGREGATE_PERSON_WITHOUT_SUPERVISOR = "aggregatePersonWithoutSupervisor";
	private static final String AGGREGATE_PERSON_WITHOUT_DEFAULT_USER_PERSON_TYPE = "aggregatePersonsWithoutDefaultUserPersonType";
	private static final String FND_USER_QUERY = "SELECT USER_ID FROM FND_USER WHERE USER_NAME = ?";
	private static final String UPDATE_MODE = "UPDATE_MODE";
	/**
	 * Marks that no proxy user id has been resolved. provision skips session setup, create and the
	 * Disable case refuse the request, and getObject skips the proxy query while branoBexUserId
	 * holds it. getUserIdForProxyUser returns it when a lookup fails outside provisioning.
	 */
	private static final int INVALID_USER_ID = -2;
	private int branoBexUserId = INVALID_USER_ID; // the user id configured in the application
									// configuration
	/**
	 * useEnhancedAggregation flag for the enhanced aggregation
	 */
	private boolean useEnhancedAggregation;
	/**
	 * When true, which is the default if the attribute is absent, the enhanced queries leave out
	 * the supervisor table, its date checks and the supervisor_id join. People whose assignment
	 * has no current supervisor are then still returned, and populateObject's enhanced select also
	 * drops its SUPERVISOR_ID and SUPERVISOR columns.
	 */
	private boolean aggregatePersonWithoutSupervisor; // flag to aggregate
														// persons with out
														// supervisor
	private boolean aggregatePersonsWithoutDefaultUserPersonType; // flag to aggregate
														// persons with out
														// default user person type
	private String USE_ENHANCED_AGGREGATION = "useEnhancedAggregation";
	/**
	 * Receives the exceptions caught by testConfiguration, iterateObjects and the outer part of
	 * provision, and by getObject in enhanced mode, together with _currOpType.
	 */
	private OracleHRMSExceptionHandlerService _exceptionHandlerService;
	/**
	 * Overwritten at the start of testConfiguration, getObject and iterateObjects, after the
	 * connection opens in provision, and again per request in handleObjectRequest. The handler
	 * therefore receives whichever value was set last, so a provision failure after a request
	 * reports that request's operation type, not PROVISION.
	 */
	private OracleHRMSExceptionOperationTypes _currOpType = OracleHRMSExceptionOperationTypes.UNKNOWN;
	/**
	 * Indicate that valid user aggregation has been called or not
	 */
	private boolean isValidUserAggCalled = false;
	/** Configurable Batch Size **/
	private static final String HRMS_AGGR_BATCH_SIZE_KEY = "batchSizeForHRMSEnhancedAgg";

	/**
	 * Number of person ids put in one IN list during the iterator's batch pass. The constructor
	 * replaces this default of 50 through getHRMSBatchSize, and the iterator passes the value to
	 * getBatchPersonId, so it sets how many placeholders each enhanced populateObject query gets.
	 */
	private int hrmsAggreQueryBatchSize = 50;

	private static final String ERROR_CODE_FOR_TABLE_OR_VIEW_DOESNOT_EXISTS = "ORA-00942";

	/**
	 * Person id returned by the last successful createEmployee. getAssignmentIdOfEmployee queries
	 * with it, and handleObjectRequest copies it into the Create request's native identity. It
	 * starts at -1 and is not reset between requests.
	 */
	private long _lastPersonId = -1;
	/**
	 * Static, so shared by all instances; if a lookup fails or finds no row, the previous value
	 * stays.
	 */
	private static int responsibilityID = 20873;
	/**
	 * Shared in the same way as responsibilityID. getApplicationIdFromAppName overwrites it, and
	 * provision passes it with branoBexUserId and responsibilityID to JDBCUtil.initializeSession.
	 */
	private static int applicationID = 178;
	private static final String RESPONSIBILITY_KEY = "PREFERENCES";
	private static final String APPLICATION_NAME = "ICX";
	/**
	 * Upper bound for the aggregation batch size (Oracle IN clause limit)
	 */
	private static final int ORACLE_IN_CLAUSE_MAX_LIMIT = 1000;
	/**
	 * Map to skip duplication of identities.
	 */
	Map<String, String> mapOfIdentityToSkipDuplicate = null;
	/**
	 * Set by the iterator once it has produced the single virtual group, so later hasNext calls
	 * for groups return false. It belongs to the connector, not the iterator, so it stays set for
	 * any later iterator made from the same instance.
	 */
	private boolean isgroupAggCalled = false;
	private static final String HRMS_ROLE = "BranoBex_Proxy_Virtual";

	/**
	 * Set only by initObjectType, which getObject and iterateObjects call before reading.
	 * populateObject and the iterator's hasNext read it on every call, so they always use the type
	 * of the most recent of those two calls.
	 */
	private ObjectType _currObjType = ObjectType.UNKNOWN;

	/**
	 * Every configuration value except aggregateOnlyOrganisationData is read once here. Changes to
	 * useEnhancedAggregation, the batch size or the two aggregation flags therefore reach only a
	 * newly built connector. The date formatters and the duplicate-identity map belong to this
	 * instance and are shared by all of its calls.
	 */
	public OracleAppsHRMSConnector(Application application) {
		super(application);
		_exceptionHandlerService = new OracleHRMSExceptionHandlerService();
		useEnhancedAggregation = getBooleanAttribute(USE_ENHANCED_AGGREGATION);
		_dateformatter = new SimpleDateFormat("yyyyMMdd");
		_displayDateformatter = new SimpleDateFormat("dd-MMM-yyyy");
		hrmsAggreQueryBatchSize = getHRMSBatchSize();
		// Filled by populateObject and checkCreatedByBranobexUser with each identity already
		// returned. Entries stay for the life of the instance, so a person added during one
		// iteration is skipped by any later one on the same connector.
		mapOfIdentityToSkipDuplicate = new HashMap<String, String>();
		
		 // Default aggregation of HR Person without supervisor will be set to true,			
		// to enable the administrator to override the capabilities with value as "false".
		Object checkAggregatePersonWithoutSupervisor=getAttribute(AGGREGATE_PERSON_WITHOUT_SUPERVISOR);
		// The raw attribute is checked first so that an absent value gives true. Only a value that
		// is actually present goes through getBooleanAttribute.
		if(null == checkAggregatePersonWithoutSupervisor ){
			aggregatePersonWithoutSupervisor=true;
		}
		else{
			aggregatePersonWithoutSupervisor = getBooleanAttribute(AGGREGATE_PERSON_WITHOUT_SUPERVISOR);
		}		
		
		// Unlike the supervisor flag, this flag has no default of its own and takes whatever
		// getBooleanAttribute gives for an absent attribute. When true, the default person type
		// filter (default_flag 'Y') is left out of the aggregation queries.
		aggregatePersonsWithoutDefaultUserPersonType = getBooleanAttribute(AGGREGATE_PERSON_WITHOUT_DEFAULT_USER_PERSON_TYPE);
	}

	/**
	 * This method initialize value of batch size allowed for enhanced approach
	 */
	private int getHRMSBatchSize() {
		// Worked cases: a configured 0 or 1 keeps the current value, which is 50 from the field
		// default, because only sizes above 1 are taken. A configured 200 is used as is, and 5000
		// is cut to 1000, so the IN list built by getPlaceHolder never goes past
		// ORACLE_IN_CLAUSE_MAX_LIMIT.
		int size = getIntAttribute(HRMS_AGGR_BATCH_SIZE_KEY);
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

		// Passes if a connection opens from the account schema and the proxy user resolves in
		// provisioning mode. A proxy user that is configured but not found therefore fails the
		// test, just as it would fail provision. Any failure is logged and passed to the handler,
		// and the connection is closed either way.
		String appName = getApplication().getName();
		String appType = getApplication().getType();
		LoggerUtil.setApplication(appName);
		LoggerUtil.setAppType(appType);
		LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
		_currOpType = OracleHRMSExceptionOperationTypes.TESTCONNECTION;
		Connection connection = null;
		try {

			Schema schema = this.getSchema("account");

			// A null options map is passed, so only the schema's own settings are used. The proxy
			// lookup below runs on this same connection before it is closed.
			connection = getConnection(schema, null);
			/**
			 * Executed validations during test connection.
			 */
			initializeProxyUser(connection, true);
			log.debug("Test connection succeeded");
		} catch (Exception ex) {
			log.error("Exception in test connection ", ex);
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
		// PERSON_ID is the identity attribute. It matches the PERSON_ID column that every read
		// query returns and the native identity that handleObjectRequest sets after a create.
		// FULL_NAME is only the display value.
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

	/**
	 * Parses srcDate with the dd-MMM-yyyy display pattern when fromProvision is true, otherwise
	 * with the yyyyMMdd pattern that the queries' to_char produces. The result is always formatted
	 * as dd-MMM-yyyy, so a provisioning value is checked and normalised while an aggregated value
	 * is converted. A null or unparsable input, including text in the other pattern, is wrapped in
	 * ConnectorException.
	 */
	private String checkDateFormat(String srcDate, boolean fromProvision) throws ConnectorException {
		String destDate = null;
		try {

			Date convertedDate = null;
			if (fromProvision) {
				convertedDate = _displayDateformatter.parse(srcDate);
			} else {
				convertedDate = _dateformatter.parse(srcDate);
			}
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
		// Modify requests only pass through to setUserAttributes. There, per-attribute failures
		// are written onto the attribute requests instead of being thrown; a person that does not
		// exist is the exception and is thrown.
		setUserAttributes(objectReq, schema, connection);
	}

	/**
	 * An enum with valid values for API parameter called p_datetrack_update_mode
	 */
	enum UpdateModes {
		/**
		 * toString gives each constant's name, and updateEmailDetails binds that name as the text
		 * of p_datetrack_update_mode. Renaming a constant therefore changes the mode string sent
		 * to the HR API.
		 */
		CORRECTION, UPDATE, UPDATE_CHANGE_INSERT, UPDATE_OVERRIDE
	}

	/**
	 * Updates work-phone number of an identity.
	 * 
	 * @param conn
	 *            Connection with database
	 * @param identityID
	 *            User whose data with attribute_will be updated
	 * @param phoneNumber
	 *            New work-phone number for the given user
	 * @param request
	 *            Request to be updated
	 * @throws ConnectorException
	 */
	private void updateWorkTelephone(Connection conn, String identityID,
			String phoneNumber, ProvisioningPlan.AttributeRequest request)
			throws ConnectorException {
		// Finds the person's current W1 phone row in two steps, then calls
		// hr_phone_api.create_or_update_phone. It updates that row when one is found and creates a
		// new one otherwise. Failures are not thrown: they end up as a failed result on the
		// attribute request.
		String phoneID = null;
		String errorMessage = null;
		String objectVersionNumber = null;
		PreparedStatement stmt = null;
		PreparedStatement stmtPhone = null;
		ResultSet result = null;
		ResultSet phoneResult = null;
		Date dateFrom = null;
		CallableStatement callableStatement = null;
		try {
			// Stays true only when neither lookup finds a W1 row for the person. It decides both
			// which PL/SQL declarations are written and how many placeholders get bound.
			boolean newPhone = true;
			String workPhoneType = "W1";
			StringBuilder phoneDetails = new StringBuilder();
			phoneDetails.append("SELECT PHONE_ID, DATE_FROM, OBJECT_VERSION_NUMBER FROM PER_PHONES WHERE PARENT_ID= ?"
					+ " AND PARENT_TABLE = 'PER_ALL_PEOPLE_F' AND PHONE_TYPE= ?");
			// This first lookup needs a row whose DATE_FROM to DATE_TO range covers today. A row
			// with a null DATE_TO cannot match, because BETWEEN against a null bound is never true
			// in SQL, and that is why the second lookup exists.
			phoneDetails.append(" AND TRUNC(SYSDATE) BETWEEN DATE_FROM AND DATE_TO ");
			stmt = conn.prepareStatement(phoneDetails.toString());
			stmt.setString(1, identityID);
			stmt.setString(2, workPhoneType);
			result = stmt.executeQuery();
			if (result.next()) {
				newPhone = false;
				phoneID = result.getString("PHONE_ID");
				objectVersionNumber = result
						.getString("OBJECT_VERSION_NUMBER");
				dateFrom = result.getDate("DATE_FROM");
				if (log.isDebugEnabled()) {
					log.debug("OBJECT_VERSION_NUMBER " + identityID + " is "
							+ objectVersionNumber);
				}
			} else {
				// Check for Phone details
				StringBuilder phone = new StringBuilder();
				phone.append("SELECT PHONE_ID, DATE_FROM, OBJECT_VERSION_NUMBER FROM PER_PHONES WHERE PARENT_ID= ?"
						+ " AND PARENT_TABLE = 'PER_ALL_PEOPLE_F' AND PHONE_TYPE= ? ");
				// Second lookup: a row that has already started and has no end date. Only its
				// first row is read.
				phone.append(" AND DATE_FROM <= SYSDATE AND DATE_TO IS NULL");

				stmtPhone = conn.prepareStatement(phone.toString());
				stmtPhone.setString(1, identityID);
				stmtPhone.setString(2, workPhoneType);
				phoneResult = stmtPhone.executeQuery();
				if (phoneResult.next()) {
					newPhone = false;
					phoneID = phoneResult.getString("PHONE_ID");
					objectVersionNumber = phoneResult
							.getString("OBJECT_VERSION_NUMBER");
					dateFrom = phoneResult.getDate("DATE_FROM");
					if (log.isDebugEnabled()) {
						log.debug("OBJECT_VERSION_NUMBER " + identityID
								+ " is " + objectVersionNumber);
					}
				}
				stmtPhone.close();
				phoneResult.close();
			}
			// Prepare API statement
			StringBuilder phBuilder = new StringBuilder();
			phBuilder.append("DECLARE ");
			// For a new phone, the id and object version variables are left unset for the API to
			// fill in, and the start date is SYSDATE. That leaves two placeholders: phone number,
			// then parent id.
			if (newPhone) {
				if (log.isDebugEnabled()) {
					log.debug("Creating a new WorkTelephone number for person "
							+ identityID);
				}
				phBuilder.append("ln_phone_id PER_PHONES.PHONE_ID%TYPE; ");
				phBuilder
						.append("ln_object_version_number    PER_PHONES.OBJECT_VERSION_NUMBER%TYPE; ");
				phBuilder.append("l_date_from date := SYSDATE ; ");
			} else {
				if (log.isDebugEnabled()) {
					log
							.debug("Updating the existing WorkTelephone number for person "
									+ identityID);
				}
				// For an existing row, its id, object version number and DATE_FROM are passed back
				// in. That gives five placeholders in this order: phone id, object version, date
				// from, phone number, parent id.
				phBuilder.append("ln_phone_id  PER_PHONES.PHONE_ID%TYPE := ? ; ");
				phBuilder
						.append("ln_object_version_number    PER_PHONES.OBJECT_VERSION_NUMBER%TYPE := ? ; ");
				phBuilder
						.append("l_date_from PER_PHONES.DATE_FROM%TYPE  := ? ; ");
			}
			// The phone type and parent table are fixed literals in the block, matching the W1
			// type and PER_ALL_PEOPLE_F parent that both lookups used.
			phBuilder.append("l_phone_type varchar2(30) := 'W1'; ");
			phBuilder.append("l_phone_number varchar2(30) :=? ; ");
			phBuilder.append("l_parent_id number := ? ; ");
			phBuilder
					.append("l_parent_table varchar2(30) := 'PER_ALL_PEOPLE_F' ; ");
			phBuilder.append("l_effective_date date := SYSDATE ; ");
			phBuilder
					.append("begin hr_phone_api.create_or_update_phone ( ");
			phBuilder.append("p_date_from => l_date_from, ");
			phBuilder.append("p_phone_type => l_phone_type, ");
			phBuilder.append("p_phone_number => l_phone_number, ");
			phBuilder.append("p_parent_id => l_parent_id, ");
			phBuilder.append("p_parent_table => l_parent_table, ");
			phBuilder.append("p_effective_date => l_effective_date, ");
			phBuilder.append("p_phone_id => ln_phone_id, ");
			phBuilder.append("p_object_version_number    => ln_object_version_number ");
			phBuilder.append("); ");
			phBuilder.append("END; ");
			if (log.isDebugEnabled()) {
				log
						.debug("Procedure used to update the work telephone is \n "
								+ phBuilder.toString());
			}
			// Placeholders are numbered by their position in the whole block, so the bind indexes
			// below must follow the declaration order chosen above. Changing either side alone
			// shifts every later value, for example putting the phone number into the parent id.
			callableStatement = conn.prepareCall(phBuilder.toString());
			if (newPhone) {
				callableStatement.setString(1, phoneNumber);
				callableStatement.setString(2, identityID);
				callableStatement.execute();
			} else {
				callableStatement.setString(1, phoneID);
				callableStatement.setString(2, objectVersionNumber);
				// ResultSet.getDate returns a java.sql.Date, so this cast of the stored
				// java.util.Date reference holds.
				callableStatement.setDate(3, (java.sql.Date) dateFrom);
				callableStatement.setString(4, phoneNumber);
				callableStatement.setString(5, identityID);
				callableStatement.execute();
				// Only the update path reads SQL warnings. A warning becomes the error message
				// that finally records on the request.
				SQLWarning warning = callableStatement.getWarnings();
				// Verify if warning is Null
				if (warning != null) {
					errorMessage = warning.getMessage();
				}
			}
		} catch (SQLException e) {
			// The first message found wins: a warning already taken is kept, otherwise the
			// exception text is used. Nothing is thrown to setUserAttributes, so the other
			// attribute requests in the plan still run.
			if (log.isErrorEnabled()) {
				log
						.error("SQLException occurred while updating work-telephone of a person : "
								+ e);
			}
			if (Util.isNothing(errorMessage)) {
				errorMessage = e.toString();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log
						.error("Exception occurred while updating work-telephone of a person : "
								+ e);
			}
			if (Util.isNothing(errorMessage)) {
				errorMessage = e.toString();
			}
		} finally {
			JDBCUtil.closeStatement(stmt);
			JDBCUtil.closeResult(result);
			JDBCUtil.closeStatement(stmtPhone);
			JDBCUtil.closeResult(phoneResult);
			JDBCUtil.closeStatement(callableStatement);
			// This runs whether or not an exception occurred, so a warning from a call that
			// otherwise completed still marks the attribute request as failed.
			if (!Util.isNothing(errorMessage)) {
				ProvisioningResult provisioningStatus = new ProvisioningResult();
				provisioningStatus
						.setStatus("failed");
				provisioningStatus.addError(errorMessage);
				request.setResult(provisioningStatus);
			}
		}
	}

	/**
	 * Updates E-mail address and employee number to an identity.
	 * 
	 * @param connection
	 *            Connection with database.
	 * @param identityID
	 *            User whose data with attribute_will be updated.
	 * @param userEmail
	 *            New E-mail address for the given user.
	 * @param request
	 *            Request to be updated.
	 * @param updateMode
	 *            - This is an optional parameter to indicate update mode. It is to invoke oracle API with one of the modes in UpdateModes enum.<BR>
	 * <BR>
	 * @throws ConnectorException
	 * @throws ObjectNotFoundException
	 * @throws SQLException
	 */

	private void updateEmailDetails(Connection connection, String identityID,
			String userEmail, ProvisioningPlan.AttributeRequest request, String updateMode)
			throws ConnectorException, ObjectNotFoundException, SQLException {

		// Reads the person's current employee number and object version number, chooses a
		// DateTrack mode from the start dates, and runs hr_person_api.update_person with the new
		// email. Like the phone update, it records failures on the attribute request instead of
		// throwing them.
		String employeeNumber = null;
		String message = null;
		String objectVersionNumber = null;
		Date startDate = null;
		Date futureStartDate = null;
		PreparedStatement updateUserEmailStatement = null;
		PreparedStatement objectVersionNumberStatement = null;
		ResultSet updateEmailResults = null;
		ResultSet objectVersionNumberResultSet = null;

		try {
			// Check for Object Version Number of the person.
			StringBuilder objetVersionNumberSQL = new StringBuilder();
			// The current person row supplies the object version number and the employee number
			// that the API call passes back unchanged. It also supplies the start date used below
			// to choose the mode when no row starts today or later.
			objetVersionNumberSQL
					.append("SELECT EMPLOYEE_NUMBER,EFFECTIVE_START_DATE, OBJECT_VERSION_NUMBER FROM PER_ALL_PEOPLE_F WHERE PERSON_ID= ? ");
			objetVersionNumberSQL
					.append(" AND TRUNC(SYSDATE) BETWEEN EFFECTIVE_START_DATE AND EFFECTIVE_END_DATE ");
			objectVersionNumberStatement = connection
					.prepareStatement(objetVersionNumberSQL.toString());
			objectVersionNumberStatement.setString(1, identityID);
			objectVersionNumberResultSet = objectVersionNumberStatement
					.executeQuery();

			// select the next effective start date if exists (in future)

			StringBuilder updateEmailSql = new StringBuilder();
			// Earliest row starting today or later. When such a row exists, its start date decides
			// the mode instead of the current row's.
			updateEmailSql
					.append("SELECT EFFECTIVE_START_DATE FROM PER_ALL_PEOPLE_F WHERE PERSON_ID= ? AND EFFECTIVE_START_DATE  >= TRUNC(SYSDATE) ORDER BY EFFECTIVE_START_DATE  ");

			updateUserEmailStatement = connection.prepareStatement(updateEmailSql
					.toString());
			updateUserEmailStatement.setString(1, identityID);
			updateEmailResults = updateUserEmailStatement.executeQuery();

			// Getting object version number of a person

			if (objectVersionNumberResultSet.next()) {
				employeeNumber = objectVersionNumberResultSet
						.getString("EMPLOYEE_NUMBER");
				objectVersionNumber = objectVersionNumberResultSet
						.getString("OBJECT_VERSION_NUMBER");
				startDate = objectVersionNumberResultSet
						.getDate("EFFECTIVE_START_DATE");
				if (log.isDebugEnabled()) {
					log
							.debug("\n Object Version Number for employee "
									+ employeeNumber + " is "
									+ objectVersionNumber);
				}
			} else {
				// In case of invalid identityID.
				message = " Identity " + identityID + " does not exists ";
			}

			if (updateEmailResults.next()) {
				futureStartDate = updateEmailResults
						.getDate("EFFECTIVE_START_DATE");

			}

			// Prepare API statement
			JDBCUtil.closeStatement(updateUserEmailStatement);
			JDBCUtil.closeResult(updateEmailResults);
			updateUserEmailStatement = null;
			updateEmailResults = null;
			// Positional placeholders: employee number, email, person id and object version number
			// in the declarations, then the DateTrack mode inside the call. Binds 1 to 5 below
			// follow that order.
			StringBuilder emailUpdateAPI = new StringBuilder(
					"declare l_full_name varchar2(4000) ; l_ncw boolean; l_apw boolean; lohw boolean;");
			emailUpdateAPI
					.append("l_employee_number varchar2(4000) := ? ;");
			emailUpdateAPI.append("l_employee_email varchar2(4000) := ? ;");
			emailUpdateAPI.append("l_comment_id number; ");
			emailUpdateAPI.append("l_effective_start_date date ;");
			emailUpdateAPI.append("l_effective_end_date date ;");
			emailUpdateAPI.append("l_person_id number:= ? ;");
			emailUpdateAPI.append("l_object_version_number number:= ? ;");
			emailUpdateAPI.append("begin hr_person_api.update_person( ");
			emailUpdateAPI.append("p_effective_date => SYSDATE , ");
			emailUpdateAPI.append("p_datetrack_update_mode => ?, ");
			emailUpdateAPI.append("p_person_id =>l_person_id, ");
			emailUpdateAPI
					.append("p_object_version_number => l_object_version_number , ");
			emailUpdateAPI.append("p_employee_number => l_employee_number, ");
			emailUpdateAPI.append("p_effective_start_date => l_effective_start_date, ");
			emailUpdateAPI.append("p_effective_end_date => l_effective_end_date, ");
			emailUpdateAPI.append("p_full_name => l_full_name, ");
			emailUpdateAPI.append("p_comment_id => l_comment_id, ");
			emailUpdateAPI.append("p_name_combination_warning => l_ncw, ");
			emailUpdateAPI.append("p_assign_payroll_warning => l_apw, ");
			emailUpdateAPI.append("p_orig_hire_warning => lohw, ");
			emailUpdateAPI.append("p_email_address => l_employee_email ); ");
			emailUpdateAPI.append("end; ");
			// A PreparedStatement runs the anonymous block; no value is read back from it.
			updateUserEmailStatement = connection.prepareStatement(emailUpdateAPI
					.toString());

			updateUserEmailStatement.setString(1, employeeNumber);
			updateUserEmailStatement.setString(2, userEmail);
			updateUserEmailStatement.setString(3, identityID);
			updateUserEmailStatement.setString(4, objectVersionNumber);

			// Set DateTrack update mode.
			Date currentDate = getCurrentDate(connection);

			// Dates are compared as yyyy-MM-dd text, which drops the time of day that SYSDATE
			// carries.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			// Worked cases: a row found by the second query that starts today gives CORRECTION,
			// and one starting on a later day gives UPDATE_CHANGE_INSERT. With no such row, a
			// current row that started today gives CORRECTION. Any older row gives UPDATE, unless
			// the plan's UPDATE_MODE is CORRECTION in any letter case.
			if (futureStartDate != null) {
				if (dateFormat.format(currentDate).equals(
						dateFormat.format(futureStartDate))) {
					updateUserEmailStatement.setString(5,
							UpdateModes.CORRECTION.toString());
					if (log.isDebugEnabled()) {
						log
								.debug("\n DateTrack update mode used is CORRECTION. \nStart Date is "
										+ futureStartDate);
					}
				} else {
					updateUserEmailStatement.setString(5,
							UpdateModes.UPDATE_CHANGE_INSERT.toString());
					if (log.isDebugEnabled()) {
						log
								.debug("\n DateTrack update mode used is UPDATE_CHANGE_INSERT. \nStart Date is "
										+ futureStartDate);
					}
				}
			} else {
				if (dateFormat.format(currentDate).equals(
						dateFormat.format(startDate))) {
					updateUserEmailStatement.setString(5,
							UpdateModes.CORRECTION.toString());
					if (log.isDebugEnabled()) {
						log
								.debug("\n DateTrack update mode used is CORRECTION. \nStart Date is "
										+ startDate);
					}
				} else {
					String dateTrackupdateMode = UpdateModes.UPDATE.toString();
					// Any other updateMode, including null, logs the warning and keeps UPDATE.
					// Through this attribute a caller can therefore only force CORRECTION.
					if (updateMode != null
							&& updateMode.equalsIgnoreCase(UpdateModes.CORRECTION.toString())) {
						dateTrackupdateMode = UpdateModes.CORRECTION.toString();
					} else {
						log.warn("Invalid p_datetrack_update_mode :"
								+ updateMode + " setting default update_mode : "
								+ UpdateModes.UPDATE.toString());
					}
					updateUserEmailStatement.setString(5, dateTrackupdateMode);
					if (log.isDebugEnabled()) {
						log
								.debug("\n DateTrack update mode used is UPDATE. \nStart Date is "
										+ startDate);
					}
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("Procedure used to update the Email is \n "
						+ emailUpdateAPI.toString());
			}
			updateUserEmailStatement.execute();
			SQLWarning warning = updateUserEmailStatement.getWarnings();
			if (warning != null) {
				message = warning.getMessage();
			}

		} catch (SQLException e) {
			// Same rule as the phone update: the first message set wins, whether it is the
			// missing-person text, a warning or the exception text, and it is written onto the
			// attribute request in finally instead of being thrown.
			if (log.isErrorEnabled()) {
				log.error("Exception occurred while updating email of a person : "
						+ e);
			}
			if (Util.isNothing(message)) {
				message = e.toString();
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("Exception occurred while updating email of a person : "
						+ e);
			}
			if (Util.isNothing(message)) {
				message = e.toString();
			}

		} finally {
			JDBCUtil.closeStatement(updateUserEmailStatement);
			JDBCUtil.closeStatement(objectVersionNumberStatement);
			JDBCUtil.closeResult(updateEmailResults);
			JDBCUtil.closeResult(objectVersionNumberResultSet);

			// Because this runs in finally, a SQL warning raised by a call that otherwise
			// succeeded still marks the email change as failed.
			if (!Util.isNothing(message)) {
				ProvisioningResult provisioningStatus = new ProvisioningResult();
				provisioningStatus
						.setStatus("failed");
				provisioningStatus.addError(message);
				request.setResult(provisioningStatus);
			}
		}
	}

	/**
	 * Fetches the current database date.
	 * 
	 * @param conn
	 *            Connection with database.
	 * @return Date.
	 * @throws ConnectorException
	 */
	private Date getCurrentDate(Connection conn) throws ConnectorException {

		/* Statement and Result Set variables */
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		/* Current database date */
		Date currentDate = null;

		try {

			// Get SQL statement from SYSDATE

			StringBuilder sysDate = new StringBuilder();
			// DUAL gives one row, so currentDate is set from the database clock. If no row came
			// back, the method would return null.
			sysDate.append("SELECT SYSDATE FROM DUAL ");

			stmt = conn.prepareStatement(sysDate.toString());

			resultSet = stmt.executeQuery();

			if (resultSet.next()) {
				currentDate = resultSet.getDate("SYSDATE");
				if (log.isDebugEnabled()) {
					log.debug("Sysdate is \t " + currentDate);
				}
			}
		} catch (SQLException e) {
			// throwing connector configured connector exception
			throw new ConnectorException(e);
		} catch (Exception e) {
			// throwing connector configured connector exception
			throw new ConnectorException(e);
		} finally {
			// Closing statement and result set
			JDBCUtil.closeStatement(stmt);
			JDBCUtil.closeResult(resultSet);
		}
		return currentDate;
	}

	/**
	 * Returns the person_id text when any row of the date-tracked person table has it, in any date
	 * range, or null when none does. The loop keeps the value from the last row, and every row
	 * carries the same id. A null person_id leaves the placeholder unbound before the query runs.
	 */
	private String checkIfPersonExist(String person_id, Connection connection) throws ConnectorException {

		String personID = null;
		PreparedStatement checkIfPersonExistStatement = null;
		ResultSet checkIfPersonExistResult = null;
		StringBuilder checkIfPersonExistQuery = new StringBuilder();

		checkIfPersonExistQuery
				.append("SELECT PERSON_ID FROM PER_ALL_PEOPLE_F WHERE PERSON_ID= ? ");

		try {
			// prepare statement
			checkIfPersonExistStatement = connection
					.prepareStatement(checkIfPersonExistQuery.toString());
			if (null != person_id) {
				checkIfPersonExistStatement.setString(1, person_id);
			}
			checkIfPersonExistResult = executeStatement(
					checkIfPersonExistStatement, true);
			while (checkIfPersonExistResult.next()) {
				personID = checkIfPersonExistResult.getString("person_id");
				if (log.isDebugEnabled()) {
					log.debug("HRMS Person record exists for person_id \t " + person_id);
				}
			}

		} catch (SQLException exception) {
			throw new ConnectorException(exception);
		} catch (Exception exception) {
			throw new ConnectorException(exception);
		} finally {
			// Close statement and result set
			closeStatement(checkIfPersonExistStatement);
			closeResult(checkIfPersonExistResult);
		}
		return personID;
	}

	/**
	 * setUserAttributes is responsible to validate the provisioning plan and
	 * assign values provided by the provisioning plan.
	 * 
	 * @param objectReq
	 * @param schema
	 * @param connection
	 * @throws ConnectorException
	 */
	private void setUserAttributes(final AbstractRequest objectReq,
			final Schema schema, final Connection connection) throws ConnectorException {

		// Applies the attribute requests of one Create or Modify request. Create first collects
		// values into attrMap and then makes a single createEmployee call. Modify runs one API
		// call per supported attribute as it goes.
		String objAttrName = null;
		Object objAttrValue = null;
		AttributeRequest provElements = null;
		Operation oprForAttributeReq = null;
		String error = null;
		String nativeIdentity = null;
		Map<String, Object> attrMap = new HashMap<String, Object>();
		try {
			// Create skips the existence check, since the person is only made later in this
			// method. Every other operation needs a known native identity and throws when
			// checkIfPersonExist finds none.
			final ObjectOperation operation = objectReq.getOp();
			if (!operation.equals(ObjectOperation.Create)) {
				nativeIdentity = objectReq.getNativeIdentity();
				String checkIfIdentityExits = checkIfPersonExist(nativeIdentity, connection);
				if (Util.isEmpty(checkIfIdentityExits)) {
					throw new ConnectorException(" Identity " + nativeIdentity + " does not exist ");
				}
			}
			// Iterate over provisioning plan
			final List provisioning_list = objectReq.getAttributeRequests();
			String updateMode = null;
			// UPDATE_MODE is read before the loop because updateEmailDetails needs it wherever it
			// sits in the list, including after EMAIL_ADDRESS.
			updateMode = checkIfUpdateModeSelected(provisioning_list);
			if (provisioning_list != null) {
				ListIterator itrProvList = provisioning_list.listIterator();

				while (itrProvList.hasNext()) {

					// error is cleared for each attribute, so each attribute request receives only
					// its own message.
					error = null;
					provElements = (AttributeRequest) itrProvList.next();
					objAttrName = provElements.getName();
					objAttrValue = provElements.getValue();
					// Create or Modify
					if (operation.equals(ObjectOperation.Create)) {
						if (null != objAttrValue
								&& objAttrValue.toString().length() > 0) {
							oprForAttributeReq = provElements.getOp();
							if (oprForAttributeReq.equals(Operation.Add)
									|| oprForAttributeReq.equals(Operation.Set)) {
								attrMapForCreateUser(provElements, attrMap);
							} 
						}
					} else if (operation.equals(ObjectOperation.Modify)) {
						// For Modify, only EMAIL_ADDRESS and WORK_TELEPHONE are written, each
						// through its own call that records its own failures. UPDATE_MODE is
						// accepted silently, and any other name gets a not-supported error. An
						// empty value gets a cannot-be-blank error, while a non-Add or non-Set
						// operation that has a value is ignored.
						if (null != objAttrValue
								&& objAttrValue.toString().length() > 0) {
							oprForAttributeReq = provElements.getOp();
							if (oprForAttributeReq.equals(Operation.Add)
									|| oprForAttributeReq.equals(Operation.Set)) {
							if (objAttrName.equalsIgnoreCase("EMAIL_ADDRESS")) {
								updateEmailDetails(connection, nativeIdentity,
										objAttrValue.toString(), provElements,
										updateMode);
									  } else if
									  (objAttrName.equalsIgnoreCase("WORK_TELEPHONE")) {
									  updateWorkTelephone(connection, nativeIdentity,
									  objAttrValue.toString(), provElements); }
									  else if(!objAttrName.equalsIgnoreCase("UPDATE_MODE"))
										  {error=" Provisioning is not supported for "+objAttrName+" field ";}
							} 
						} else {
							error = objAttrName+" field cannot be blank ";
						}
					}
					// Per-attribute errors are recorded as soon as they arise, so one rejected
					// attribute does not stop the others from being applied.
					if (!Util.isNothing(error)) {
						ProvisioningResult provisioningResult = new ProvisioningResult();
						provisioningResult.setStatus(ProvisioningResult.STATUS_FAILED);
						provisioningResult.addError(error);
						provElements.setResult(provisioningResult);
					}
				}
			}
			// An empty attrMap means no Add or Set attribute with a recognised name and a
			// non-empty value reached attrMapForCreateUser. That happens, for example, when a plan
			// has only unknown attribute names.
			if (operation.equals(ObjectOperation.Create)) {
				if(Util.isEmpty(attrMap)){
					throw new ConnectorException(new Message("con_oraclehrms_not_mandatory_field").getLocalizedMessage());
				}
				createEmployee(attrMap, connection);
			}
		} catch (Exception exception) {
			// A message containing "Identity " is rethrown as a new ConnectorException. Any other
			// Create failure is rethrown wrapped, so provision marks that request as failed. For
			// Modify, the exception text is appended to the current error and not thrown.
			if (exception.getMessage().contains("Identity "))
				throw new ConnectorException(" Identity " + nativeIdentity + " does not exists ");
			else if (objectReq.getOp().equals(ObjectOperation.Create)) {
				throw new ConnectorException(exception);
			} else {
				if (!Util.isNothing(error)) {
					error = error + exception.toString();
				} else {
					error = exception.toString();
				}
			}
		} finally {
			// The connection passed in stays open for the plan's other requests. A leftover error
			// is attached to the last attribute request processed.
			if (!Util.isNothing(error)) {
				ProvisioningResult provisioningResult = new ProvisioningResult();
				provisioningResult.setStatus(ProvisioningResult.STATUS_FAILED);
				provisioningResult.addError(error);
				provElements.setResult(provisioningResult);
			}
		}
	}

	/**
	 * If UPDATE_MODE attribute is selected in attributed list then get the
	 * attribute value
	 * 
	 * @param provisioning_list
	 * @return attrvalue
	 */
	private String checkIfUpdateModeSelected(final List<AttributeRequest> provisioning_list) {
		// Returns the value of the first attribute request named exactly UPDATE_MODE, converted to
		// text by Util.otos. It returns null when the list is null or holds no such request.
		String attrvalue = null;
		if (provisioning_list != null) {
			String objAttrName = null;
			String objAttrValue = null;
			AttributeRequest provElements = null;
			final ListIterator provIterator = provisioning_list.listIterator();
			while (provIterator.hasNext()) {
				provElements = (AttributeRequest) provIterator.next();
				objAttrName = provElements.getName();
				objAttrValue = Util.otos(provElements.getValue());
				if ("UPDATE_MODE".equals(objAttrName)) {
					attrvalue = objAttrValue;
					return attrvalue;
				}
			}
		}
		return attrvalue;
	}

	/**
	 * Creates the employee through the HR employee API.
	 * 
	 * @param attrMap
	 * @param connection
	 * @throws SQLException
	 * @throws ConnectorException
	 */
	private void createEmployee(final Map<String,Object> attrMap, final Connection connection) throws SQLException, ConnectorException {
		// Validates the collected attributes, runs hr_employee_api.create_employee with a block
		// built by getCreateProcedureQuery, and stores the new person id. If a job was given, it
		// then assigns the job with a second API call.
		String temp = null;
		String last_name = null;
		String first_name = null;
		String gender = null;
		String start_date = null;
		StringBuilder know_as = new StringBuilder();
		String job = null;
		String middle_name = null;
		String email_address = null;
		String work_telephone = null;
		String birth_date = null;
		String title = null;
		CallableStatement creatUserStatement = null;

		// LAST_NAME, FIRST_NAME and PERSON_TYPE are required, and each missing one throws before
		// any SQL runs. PERSON_TYPE is only checked: attrMapForCreateUser already limited it to
		// Employee, and the API block does not take it.
		temp = (String) attrMap.get("LAST_NAME");
		if (!Util.isNullOrEmpty(temp)) {
			last_name = temp;
		} else {
			throw new ConnectorException(new Message("con_oraclehrms_not_last_name").getLocalizedMessage());
		}

		temp = (String) attrMap.get("FIRST_NAME");
		if (!Util.isNullOrEmpty(temp)) {
			first_name = temp;
		} else {
			throw new ConnectorException(new Message("con_oraclehrms_not_first_name").getLocalizedMessage());
		}
		  
		// GENDER stays null when absent. Null is still bound to p_sex below, because that
		// placeholder is always present.
		temp = (String) attrMap.get("GENDER");
		if (!Util.isNullOrEmpty(temp)) { 
			gender = temp; }

		// START_DATE arrives already normalised to dd-MMM-yyyy by attrMapForCreateUser, and that
		// text is what to_date receives in the block.
		temp = (String) attrMap.get("START_DATE");
		if (temp != null) {
			start_date = temp;
		}
		
		// KNOWN_AS defaults to first name, a space, then last name. For example, FIRST_NAME A and
		// LAST_NAME B give "A B".
		temp = (String) attrMap.get("KNOWN_AS");
		if (!Util.isNullOrEmpty(temp)) { 
			know_as.append(temp); 
		} else { 
			know_as.append(first_name); 
			know_as.append(" ");
		  	know_as.append(last_name);
		  }
		 		 
		temp = (String) attrMap.get("JOB");
		if(!Util.isNullOrEmpty(temp)) {
			job = temp;
		}
		 
		temp = (String) attrMap.get("PERSON_TYPE");
		if (Util.isNullOrEmpty(temp)) { 
			throw new ConnectorException(new Message("con_oraclehrms_not_person_type").getLocalizedMessage());
		}
		 
		temp = (String) attrMap.get("MIDDLE_NAMES");
		if (!Util.isNullOrEmpty(temp)) {
	  		middle_name = temp; 
	  	}

		temp = (String) attrMap.get("EMAIL_ADDRESS");
		if (!Util.isNullOrEmpty(temp)) {
						email_address = temp;
					}
		
		temp = (String) attrMap.get("WORK_TELEPHONE");
		if (!Util.isNullOrEmpty(temp)) {
			work_telephone = temp; 
			}
		
		temp = (String) attrMap.get("DATE_OF_BIRTH");
		if (!Util.isNullOrEmpty(temp)) {
			birth_date = temp;
		}
		        
		temp = (String) attrMap.get("TITLE");
		if (!Util.isNullOrEmpty(temp)) {
			title = temp;
		}

	    // The procedure text and the binds below both come from attrMap. Each optional placeholder
	    // appears in the SQL only when its key is present, so the bind sequence must follow the
	    // SQL's parameter order exactly.
	    String createUserProcedure = getCreateProcedureQuery(attrMap);
		log.debug("Procedure used to create Employee:- "+createUserProcedure);


		creatUserStatement = connection.prepareCall(createUserProcedure);
		try {
		// Worked example: with START_DATE and EMAIL_ADDRESS present and no middle name, phone,
		// birth date or title, the indexes are 1 start date, 2 last name, 3 first name, 4 gender,
		// 5 known-as and 6 email, and 7 is the OUT person id.
		int parameterIndex = 1;

		if (!Util.isNullOrEmpty(start_date)) {
			creatUserStatement.setString(parameterIndex++, start_date);
		}

		creatUserStatement.setString(parameterIndex++, last_name);
		creatUserStatement.setString(parameterIndex++, first_name);

		// Set milldle name

		if (middle_name != null) {
			creatUserStatement.setString(parameterIndex++, middle_name);
		}

		creatUserStatement.setString(parameterIndex++, gender);
		creatUserStatement.setString(parameterIndex++, know_as.toString());

		//Set email address
		if (email_address != null) {
			creatUserStatement.setString(parameterIndex++, email_address);
		}

		//Set Work Telephone
		if (work_telephone != null) {
			creatUserStatement.setString(parameterIndex++, work_telephone);
		}

		//Set date of birth
		if (!Util.isNullOrEmpty(birth_date)) {
			creatUserStatement.setString(parameterIndex++, birth_date);
		}

		//Set title
		if (!Util.isNullOrEmpty(title)) {
			creatUserStatement.setString(parameterIndex++, title);
		}

		// Register output parameter
		creatUserStatement.registerOutParameter(parameterIndex, java.sql.Types.NUMERIC);

		// Execute database query
		creatUserStatement.execute();
		// Kept on the instance so that addJobToEmployee and handleObjectRequest can use the new
		// person id after this method returns.
		_lastPersonId = creatUserStatement.getLong(parameterIndex);
		log.info("Employee created successfully for '" + know_as + "' personid:-" + _lastPersonId);
		} finally {
			closeStatement(creatUserStatement);
		}
		
		// The job is set in a separate call after the person exists, because that call needs the
		// assignment id of the person just created. A failure here is thrown after the person has
		// already been created.
		if(!Util.isEmpty(job)){
			addJobToEmployee(connection, job, start_date);
		}
	}
		  		
	/**
	 * This method is to form the procedure query
	 * 
	 * @param attrMap
	 * @return query
	 */
	private String getCreateProcedureQuery(Map<String,Object> attrMap){
		// Builds the create_employee block. The placeholders appear in this order: hire date if
		// START_DATE is present, last name, first name, middle names if present, sex, known-as,
		// email, phone, birth date and title if present, then the OUT p_person_id.
		StringBuilder createUserProcedure = new StringBuilder(
					"DECLARE lc_employee_number PER_ALL_PEOPLE_F.EMPLOYEE_NUMBER%TYPE ; ");
			createUserProcedure.append("ln_assignment_id PER_ALL_ASSIGNMENTS_F.ASSIGNMENT_ID%TYPE; ");
			createUserProcedure.append(" ln_person_id PER_ALL_PEOPLE_F.PERSON_ID%TYPE; ");
			createUserProcedure.append("ln_object_ver_number PER_ALL_ASSIGNMENTS_F.OBJECT_VERSION_NUMBER%TYPE; ");
			createUserProcedure.append("ln_asg_ovn NUMBER; ");
			createUserProcedure
					.append("ld_per_effective_start_date PER_ALL_PEOPLE_F.EFFECTIVE_START_DATE%TYPE;");
			createUserProcedure
					.append("ld_per_effective_end_date PER_ALL_PEOPLE_F.EFFECTIVE_END_DATE%TYPE;");
			createUserProcedure.append("lc_full_name PER_ALL_PEOPLE_F.FULL_NAME%TYPE;");
			createUserProcedure
					.append("ln_per_comment_id PER_ALL_PEOPLE_F.COMMENT_ID%TYPE; ");
			createUserProcedure
					.append("ln_assignment_sequence PER_ALL_ASSIGNMENTS_F.ASSIGNMENT_SEQUENCE%TYPE; ");
			createUserProcedure
					.append("lc_assignment_number PER_ALL_ASSIGNMENTS_F.ASSIGNMENT_NUMBER%TYPE;  ");
			createUserProcedure
					.append("lb_name_combination_warning BOOLEAN; ");
			createUserProcedure.append("lb_assign_payroll_warning BOOLEAN;");
			createUserProcedure.append("lb_orig_hire_warning BOOLEAN;");

			createUserProcedure.append("BEGIN ");

			createUserProcedure.append("hr_employee_api.create_employee ( ");

			// With no START_DATE key, SYSDATE is written and no placeholder is added.
			createUserProcedure.append("p_hire_date => to_date(");
			if (attrMap.get("START_DATE") == null)
				createUserProcedure.append("SYSDATE");
			else
				createUserProcedure.append("?");
			createUserProcedure.append(") , ");

			// The business group is read in the database session through
			// fnd_profile.value_specific, so it depends on the session context that provision sets
			// up with JDBCUtil.initializeSession before any create.
			createUserProcedure
					.append("p_business_group_id => fnd_profile.value_specific('PER_BUSINESS_GROUP_ID'), ");

			createUserProcedure.append("p_last_name => ?,");
			createUserProcedure.append("p_first_name => ?,");

			if (attrMap.get("MIDDLE_NAMES") != null)
				createUserProcedure.append("p_middle_names => ?,");

			createUserProcedure.append("p_sex => ?,");
			createUserProcedure.append("p_known_as => ?,");

			if (attrMap.get("EMAIL_ADDRESS") != null)
				createUserProcedure.append("p_email_address => ?,");

			if (attrMap.get("WORK_TELEPHONE") != null)
				createUserProcedure.append("p_work_telephone => ?,");

			if (attrMap.get("DATE_OF_BIRTH") != null)
				createUserProcedure.append("p_date_of_birth => to_date(?),");

			if (attrMap.get("TITLE") != null)
				createUserProcedure.append("p_title => ?,");

			// The employee number is left to the API through an uninitialised local. p_person_id
			// is the only bound output; every other output stays in locals and is discarded.
			createUserProcedure.append("p_employee_number => lc_employee_number, ");

			createUserProcedure.append("p_person_id => ?,");
			createUserProcedure.append("p_assignment_id => ln_assignment_id, ");
			createUserProcedure
					.append("p_per_object_version_number => ln_object_ver_number, ");
			createUserProcedure
					.append("p_asg_object_version_number => ln_asg_ovn,");
			createUserProcedure
					.append("p_per_effective_start_date => ld_per_effective_start_date,");
			createUserProcedure
					.append("p_per_effective_end_date => ld_per_effective_end_date, ");
			createUserProcedure.append("p_full_name => lc_full_name, ");
			createUserProcedure
					.append("p_per_comment_id => ln_per_comment_id, ");
			createUserProcedure
					.append("p_assignment_sequence => ln_assignment_sequence,");
			createUserProcedure
					.append("p_assignment_number => lc_assignment_number,");
			createUserProcedure
					.append("p_name_combination_warning => lb_name_combination_warning, ");
			createUserProcedure
					.append("p_assign_payroll_warning => lb_assign_payroll_warning, ");
			createUserProcedure
					.append("p_orig_hire_warning => lb_orig_hire_warning );");

			createUserProcedure.append("END; ");

			return createUserProcedure.toString();
	}

	/**
	 * This function format the date which is being passed for create or update
	 * as per the _displayDateformat
	 * 
	 * @param objAttrValue
	 * @return String type formatted date
	 */
	private String getFormattedDate(Object objAttrValue)
			throws ConnectorException {
		String tempDate = null;
		try {
			// Only an exact String or java.util.Date is handled, because getClass().equals does
			// not match subclasses such as java.sql.Date or Timestamp. Any other type gives null.
			// A String must already be in dd-MMM-yyyy form, since checkDateFormat parses it with
			// that pattern; a Date is formatted first and then goes through the same check.
			if (null != objAttrValue) {
				if (objAttrValue.getClass().equals(String.class)) {
					tempDate = (String) objAttrValue;
				} else if (objAttrValue.getClass().equals(Date.class)) {
					Date dateObj = (Date) objAttrValue;
					tempDate = _displayDateformatter.format(dateObj);
				}
			}
			if (Util.isNotNullOrEmpty(tempDate)) {
				tempDate = checkDateFormat(tempDate, true);
			}
		} catch (ConnectorException e) {
			// The parse error is logged as a localised message and rethrown carrying only the
			// original message text.
			log.error(new Message(Message.Type.Info,
					"con_oraclehrms_date_format_error", tempDate, null)
					.toString());
			throw new ConnectorException(e.getMessage());
		}
		return tempDate;
	}

	 /**
	  * Assigns a job to the person just created: looks up the new assignment and the job id, then
	  * runs the assignment API block from getJobProcedureQuery.
	  */
	 private void addJobToEmployee(Connection connection, String job, String start_date) throws SQLException, ConnectorException
	    {
	        // Both ids are looked up before the statement is prepared. Either comes back as -1
	        // when nothing matches, and that value is bound unchanged.
	        Long assginment_id=getAssignmentIdOfEmployee(connection);
	        Long job_id=getJobIdFromJobName(connection, job);
	        PreparedStatement addProcedureStatement=null;
	        String addJobProcedure =getJobProcedureQuery(start_date);
	        log.debug("Procedure used to assign job to employee:- "+ addJobProcedure);
	        // Binds follow getJobProcedureQuery's placeholder order: assignment id, then the start
	        // date only when one was given, then the job id.
	        int i=1;
	        try {
	            addProcedureStatement= connection.prepareStatement(addJobProcedure.toString());
	            addProcedureStatement.setLong(i++,assginment_id);
	            if(!Util.isNullOrEmpty(start_date))
	                addProcedureStatement.setString(i++, start_date);
	            addProcedureStatement.setLong(i++, job_id);
	            addProcedureStatement.execute();
	        } finally {
	            closeStatement(addProcedureStatement);
	        }
	    }
	 
	    /**
	     * jp:exec function around this
	     * returns:- procedure query that is used to assign job to and emplyoee
	     * @param start_date:- date from when a job is assigned to an employee
	     * @return
	     */
	    private String getJobProcedureQuery(String start_date) {
	        // Builds an anonymous block around hr_assignment_api.update_emp_asg_criteria, using
	        // the assignment id, an optional effective date and the job id as placeholders.
	        StringBuilder addJobProcedure =new StringBuilder("DECLARE ");
	            addJobProcedure.append("lc_dt_ud_mode    VARCHAR2(100)    := NULL; ");
	            addJobProcedure.append("ln_assignment_id       NUMBER  := ?;");
	            addJobProcedure.append("ln_people_group_id  NUMBER;");
	            // The object version number is fixed at 1 rather than read from the assignment
	            // row.
	            addJobProcedure.append("ln_object_number   NUMBER  := 1;");
	            addJobProcedure.append("lb_correction   BOOLEAN;");
	            addJobProcedure.append("lb_update     BOOLEAN;");
	            addJobProcedure.append("lb_update_override   BOOLEAN; ");
	            addJobProcedure.append("ln_special_ceiling_step_id  PER_ALL_ASSIGNMENTS_F.SPECIAL_CEILING_STEP_ID%TYPE;  ");
	            addJobProcedure.append("lc_group_name   VARCHAR2(30);");
	            addJobProcedure.append("ld_effective_start_date   PER_ALL_ASSIGNMENTS_F.EFFECTIVE_START_DATE%TYPE;");
	            addJobProcedure.append("ld_effective_end_date   PER_ALL_ASSIGNMENTS_F.EFFECTIVE_END_DATE%TYPE;");
	            addJobProcedure.append("lb_org_now_no_manager_warning   BOOLEAN; ");
	            addJobProcedure.append("lb_other_manager_warning  BOOLEAN;");
	            addJobProcedure.append("lb_spp_delete_warning   BOOLEAN;");
	            addJobProcedure.append("lc_entries_changed_warning   VARCHAR2(30);");
	            addJobProcedure.append("lb_tax_district_changed_warn  BOOLEAN;");
	            addJobProcedure.append(" BEGIN ");
	            // The DateTrack mode is always CORRECTION.
	            addJobProcedure.append("lc_dt_ud_mode := 'CORRECTION'; ");
	            addJobProcedure.append(" hr_assignment_api.update_emp_asg_criteria (");
	            addJobProcedure.append(" p_effective_date =>  to_date(");
	            // SYSDATE is written with no placeholder when start_date is null or empty. This
	            // uses the same emptiness test as the bind in addJobToEmployee, so the two stay in
	            // step.
	            if (Util.isNullOrEmpty(start_date))
	                addJobProcedure.append("SYSDATE");
	            else
	            	addJobProcedure.append("?");
	            addJobProcedure.append("), ");
	            addJobProcedure.append(" p_datetrack_update_mode => lc_dt_ud_mode, ");
	            addJobProcedure.append(" p_assignment_id => ln_assignment_id, ");
	            addJobProcedure.append(" p_job_id => ?, ");
	            addJobProcedure.append(" p_people_group_id => ln_people_group_id, ");
	            addJobProcedure.append(" p_object_version_number => ln_object_number, ");
	            addJobProcedure.append(" p_special_ceiling_step_id => ln_special_ceiling_step_id, ");
	            addJobProcedure.append(" p_group_name => lc_group_name, ");
	            addJobProcedure.append(" p_effective_start_date => ld_effective_start_date, ");
	            addJobProcedure.append(" p_effective_end_date => ld_effective_end_date, ");
	            addJobProcedure.append(" p_org_now_no_manager_warning => lb_org_now_no_manager_warning, ");
	            addJobProcedure.append(" p_other_manager_warning => lb_other_manager_warning, ");
	            addJobProcedure.append(" p_spp_delete_warning => lb_spp_delete_warning, ");
	            addJobProcedure.append(" p_entries_changed_warning => lc_entries_changed_warning, ");
	            addJobProcedure.append(" p_tax_district_changed_warning => lb_tax_district_changed_warn); ");
	            addJobProcedure.append(" END; ");
	        return addJobProcedure.toString();
	    }

	    /**
	     * jp:exec function around this
	     * returns :- job id for a job that is being assigned to an employee
	     * @param connection
	     * @param job:- value of job that is being assigned to emplyee
	     * @return
	     * @throws ConnectorException
	     */
	    private Long getJobIdFromJobName(Connection connection, String job) throws ConnectorException {
	    	/**
	         * query that is used to find job id of a job using the job name
	         */
	        StringBuilder sb = new StringBuilder("select job_id as id from per_jobs where name = ?");
	        PreparedStatement jobStatement = null;
	        // Matches the job name exactly. The first row wins, and -1 is returned when no job has
	        // that name.
	        long jobId=-1;
	        ResultSet jobResult = null;
	        try {
	            jobStatement = connection.prepareStatement(sb.toString());
	            jobStatement.setString(1, job);
	            jobResult = this.executeStatement(jobStatement, true);
	            if (jobResult.next()) {
	                String id=jobResult.getString("id");
	                jobId=Long.parseLong(id);
	            }
	        } catch (Exception e) {
	            throw new ConnectorException(e);
	        } finally{
	            closeResult(jobResult);
	            closeStatement(jobStatement);
	        }
	        return jobId;
	    }

	    /**
	     * jp: exec function around this
	     * returns:- Assignment id of an emloyee
	     * @param connection
	     * @return
	     * @throws ConnectorException
	     */
	    private Long getAssignmentIdOfEmployee(Connection connection) throws ConnectorException {
	    	/**
	         * query for finding an assignmentn id of an employee
	         */
	        StringBuilder sb = new StringBuilder("select assignment_id as id from PER_ALL_ASSIGNMENTS_F where person_id =? ");
	        sb.append(" and effective_start_date <=sysdate and effective_end_date >=sysdate");
	        PreparedStatement assignmentStatement = null;
	        long assignmentId=-1;
	        ResultSet assignmentResult = null;
	        try {
	            assignmentStatement = connection.prepareStatement(sb.toString());
	            assignmentStatement.setLong(1,_lastPersonId);
	            assignmentResult = this.executeStatement(assignmentStatement, true);
	            if (assignmentResult.next()) {
	                String id=assignmentResult.getString("id");
	                assignmentId=Long.parseLong(id);
	            }
	        } catch (Exception e) {
	            throw new ConnectorException(e);
	        } finally{
	            closeResult(assignmentResult);
	            closeStatement(assignmentStatement);
	        }
	        return assignmentId;
	    }

	    /**
	     * jp:exec function around this
	     * returns:- attribute map for an employee that is being created
	     * @param provElements :- provisioning plan request clause form aggregation engine containing user's account attributes
	     * @param attrMap :- Hashmap containing data for create operation
	     * @throws ConnectorException
	     */
	    private void attrMapForCreateUser(ProvisioningPlan.AttributeRequest provElements, Map<String, Object> attrMap)
	            throws ConnectorException {
	    	
	        // Names match in any letter case and are stored under the upper-case keys that
	        // createEmployee and getCreateProcedureQuery read. Names not listed here are ignored.
	        // The caller passes only non-empty values, so toString is never reached with null.
	        String objAttrName = provElements.getName();
	        Object objAttrValue = provElements.getValue();
	       	        
	        String start_date=null;
	        String birth_date=null;
	        if(objAttrName.equalsIgnoreCase("LAST_NAME"))
	        {
	            attrMap.put("LAST_NAME", objAttrValue.toString());
	        }
	        
	        if(objAttrName.equalsIgnoreCase("FIRST_NAME"))
	        {
	            attrMap.put("FIRST_NAME", objAttrValue.toString());
	        }
	       
	        if(objAttrName.equalsIgnoreCase("GENDER"))
	        {
	            attrMap.put("GENDER", objAttrValue.toString());
	        }
	        // START_DATE and DATE_OF_BIRTH go through getFormattedDate. An unhandled value type
	        // gives null, which is still put. A null START_DATE makes getCreateProcedureQuery use
	        // SYSDATE, and a null DATE_OF_BIRTH leaves p_date_of_birth out.
	        if(objAttrName.equalsIgnoreCase("START_DATE"))
	            {
	            	Object tempDate = objAttrValue;
		            if(tempDate != null) 
		            {
		            	start_date = getFormattedDate(tempDate);
		            }
	                attrMap.put("START_DATE", start_date);
	            }
	        if(objAttrName.equalsIgnoreCase("JOB"))
	        {
	            attrMap.put("JOB", objAttrValue.toString());
	        }
	        if(objAttrName.equalsIgnoreCase("MIDDLE_NAMES"))
	        {
	            attrMap.put("MIDDLE_NAMES", objAttrValue.toString());
	        }
	        if(objAttrName.equalsIgnoreCase("KNOWN_AS"))
	        {
	            attrMap.put("KNOWN_AS", objAttrValue.toString());
	        }
	        if(objAttrName.equalsIgnoreCase("EMAIL_ADDRESS"))
	        {
	            attrMap.put("EMAIL_ADDRESS", objAttrValue.toString());
	        }
	        if(objAttrName.equalsIgnoreCase("WORK_TELEPHONE"))
	        {
	            attrMap.put("WORK_TELEPHONE", objAttrValue.toString());

	        }
	        if(objAttrName.equalsIgnoreCase("DATE_OF_BIRTH"))
	        {
	        	Object tempDate = objAttrValue;
	            if(tempDate != null) 
	            {
	            	birth_date = getFormattedDate(tempDate);
	            }

	            attrMap.put("DATE_OF_BIRTH", birth_date);
	            
	        }
	        if(objAttrName.equalsIgnoreCase("TITLE"))
	        {
	            attrMap.put("TITLE", objAttrValue.toString());
	        }
	        
	        log.debug("attribute map :-" + attrMap.toString());
	        
	        // Only Employee, in any letter case, is accepted as PERSON_TYPE. Anything else aborts
	        // the whole create with a localised error, which setUserAttributes rethrows.
	        if(objAttrName.equalsIgnoreCase("PERSON_TYPE")) {
	            if(objAttrValue.toString().equalsIgnoreCase("Employee")) 
	            {
	                attrMap.put("PERSON_TYPE", objAttrValue.toString());
	            }
	            else 
	            {
	                throw new ConnectorException(new Message("con_oraclehrms_create_account_non_employee").getLocalizedMessage());
	            }
	        }
	        
	    }

	    /**
	     * return the features supported by connector 
	     */
	    @Override
	    public List<Application.Feature> getSupportedFeatures() {
	        // Only MANAGER_LOOKUP is reported.
	        List<Application.Feature> features = new ArrayList<Application.Feature>();
	        features.add(Application.Feature.MANAGER_LOOKUP);
	        return features;
	    }

	    /**
	     *  Provisions a single object request by dispatching on its operation.
	     *  
	     *  @param objectReq an object with a list of attribute or permission requests 
	     */
	    private void handleObjectRequest(ProvisioningPlan.AbstractRequest objectReq, Schema schema, final Connection connection) throws ConnectorException {

	        if(log.isDebugEnabled())
	        	log.debug("handleObjectRequest");
	        try { 
	            /* Keep track of operation being encountered */
	            ProvisioningPlan.ObjectOperation operation = objectReq.getOp();
	            LoggerUtil.setOperation((operation.toString()));  // for logging purpose
	            // Create, Disable and Modify are handled, and any other operation throws. The
	            // catch below wraps every exception, including ConnectorException, in one more
	            // ConnectorException.
	            switch (operation) {
	                case Create:
	                    _currOpType = OracleHRMSExceptionOperationTypes.CREATE;
	                    
	                    create(objectReq, schema, connection);
	                    // Reached only when create returned normally, which means createEmployee
	                    // stored the new id. Setting it as the native identity lets provision read
	                    // the created object back.
	                    if (_lastPersonId >-1)
	                    {    objectReq.setNativeIdentity(Long.toString(_lastPersonId));
	                    }
	                    break;

	                case Disable:
	                    _currOpType = OracleHRMSExceptionOperationTypes.DISABLE;

	                    // Disable is refused with a localised error unless a proxy user id was
	                    // resolved in provision.
	                    if(branoBexUserId != INVALID_USER_ID) {
	                        disable(objectReq, schema, connection);
	                    }
	                    else {
	                    	throw new ConnectorException(new Message("con_oraclehrms_disable_user_without_proxyhrmsuser").getLocalizedMessage());
	                    }
	                    break;

	                case Modify:
	                    _currOpType = OracleHRMSExceptionOperationTypes.MODIFY;

	                	if(log.isDebugEnabled())
	                		log.debug("Inside Modify");
	                  
	                    modify(objectReq, schema, connection);
	                    break;

	                default:
	                	if(log.isDebugEnabled())
	                		log.debug("Inside default");
	                    throw new ConnectorException ("Cannot determine operation " + operation);
	            } // switch
	        } catch (Exception e) {
	            throw new ConnectorException(e);
	        }

	    }// handleObjectRequest()
	    
	        /**
	         * Disables a user in HRMS by actual terminating a user
	         * @param objectReq AbstractRequest that specifies the user id to disable.
	         * @throws ConnectorException
	         */
	        private void disable(ProvisioningPlan.AbstractRequest objectReq, Schema schema, final Connection connection) throws ConnectorException {
	        	
	            // First an existence check, then disableEmployee. With the helpers shown,
	            // disableEmployee either returns true or throws, because
	            // getServiceIdAndObjectVerNumOfPerson throws instead of returning an incomplete
	            // map.
	            String nativeIdentity = objectReq.getNativeIdentity();
	            String checkIfIdentityExist = checkIfPersonExist(nativeIdentity,connection);
	            if(Util.isEmpty(checkIfIdentityExist))
	            {
	                throw new ConnectorException(new Message("con_oraclehrms_native_id_not_exist",nativeIdentity).getLocalizedMessage());
	   
	            }
	            boolean disableOperationDone=disableEmployee(connection,nativeIdentity);
	            if (disableOperationDone)
	            	log.debug(nativeIdentity + " disabled successfully.");
	            else
	            {
	            	log.error("Enable to perform disable operation");
	                throw new ConnectorException(new Message("con_oraclehrms_unable_to_perform").getLocalizedMessage());
	            }
	        }

	        
	        /**
	         * jp: exec function around this
	         * @param connection
	         * @param nativeIdentity:- account of an employee that is being disabled 
	         * @return
	         * @throws ConnectorException 
	         */
	        private boolean disableEmployee(Connection connection, String nativeIdentity) throws ConnectorException
	        {
	        	boolean returnValue=false;
	        	// Order: the EX_EMP person type of the person's business group, then the current
	        	// period of service and its object version number, then the termination block.
	        	// Either lookup throws when it finds nothing, so no API call runs for a person
	        	// without that data.
	        	long personTypeId=getPersonTypeIdOfExEmployee(connection,nativeIdentity);
	        	Map servicePeriodDetails=getServiceIdAndObjectVerNumOfPerson(connection,nativeIdentity);
	     		if(actualTerminateEmp(connection,personTypeId,servicePeriodDetails))
	     			returnValue=true;
	     		return returnValue;
	     	}
	        
	     	/**
	     	 * jp:exec function around this
	     	 * returns:- true if termination opeartion is done else false
	     	 * @param connection
	     	 * @param personTypeId:- person type id of ex-employee
	     	 * @param servicePeriodDetails:- hashmap containing period of service id and object version number of period of service
	     	 * @throws ConnectorException 
	     	 */
	     	private boolean actualTerminateEmp(Connection connection, long personTypeId, Map<String, Object> servicePeriodDetails) throws ConnectorException 
	     	{
	     		PreparedStatement actualTerminateEmpStatement = null;
	     		boolean returnValue=false;
	     		try
	     		{
	     			// Both keys must be present. getServiceIdAndObjectVerNumOfPerson boxed the
	     			// values as Long and Integer, which is what these casts expect.
	     			if(!(servicePeriodDetails.get("PERIOD_OF_SERVICE_ID") == null ||servicePeriodDetails.get("OBJECT_VERSION_NUMBER")==null)){
	     				String actualTerminateUserQuery = getactualTerminateUserQuery();
	     	            actualTerminateEmpStatement = connection.prepareStatement(actualTerminateUserQuery);
	     	            // Binds follow the three placeholders of getactualTerminateUserQuery:
	     	            // period of service id, object version number, person type id.
	     	            actualTerminateEmpStatement.setLong(1,(Long)servicePeriodDetails.get("PERIOD_OF_SERVICE_ID"));
	     	            actualTerminateEmpStatement.setInt(2,(Integer)servicePeriodDetails.get("OBJECT_VERSION_NUMBER"));
	     	            actualTerminateEmpStatement.setLong(3,personTypeId);
	     	            log.debug("termination of an employee  done succesfully");
	     	            actualTerminateEmpStatement.execute();
	     	            returnValue=true;
	     			}
	     			else
	     				returnValue=false;
	     			
	     		}
	     		catch (Exception e) {
		     		throw new ConnectorException(e);
	     		}
	     		finally {
	     				closeStatement(actualTerminateEmpStatement);
	     			}
	     		return returnValue;
	     	}

    /**
     * Method to prepare query for actual terminate of a person(ex-employee)
     */
    private String getactualTerminateUserQuery() {

        // One anonymous block runs actual termination, then the termination details update, then
        // final process, all dated from SYSDATE. The three steps are sent to the database as a
        // single statement.
        StringBuilder actualTerminateQuery = new StringBuilder("DECLARE ");
        actualTerminateQuery.append("P_VALIDATE BOOLEAN;");
        actualTerminateQuery.append("P_EFFECTIVE_DATE DATE;");
        actualTerminateQuery.append("P_PERIOD_OF_SERVICE_ID NUMBER;");
        actualTerminateQuery.append("P_OBJECT_VERSION_NUMBER NUMBER;");
        actualTerminateQuery.append("P_ACTUAL_TERMINATION_DATE DATE;");
        actualTerminateQuery.append("P_LAST_STANDARD_PROCESS_DATE DATE;");
        actualTerminateQuery.append("P_PERSON_TYPE_ID NUMBER;");
        actualTerminateQuery.append("P_ASSIGNMENT_STATUS_TYPE_ID NUMBER;");
        actualTerminateQuery.append("P_LEAVING_REASON VARCHAR2(200);");
        actualTerminateQuery.append("P_ATD_NEW NUMBER;");
        actualTerminateQuery.append("P_LSPD_NEW NUMBER;");
        actualTerminateQuery.append("P_SUPERVISOR_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_EVENT_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_INTERVIEW_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_REVIEW_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_RECRUITER_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_ASG_FUTURE_CHANGES_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_ENTRIES_CHANGED_WARNING VARCHAR2(200);");
        actualTerminateQuery.append("P_PAY_PROPOSAL_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_DOD_WARNING BOOLEAN;");
        actualTerminateQuery.append("P_ALU_CHANGE_WARNING VARCHAR2(200);");
        actualTerminateQuery.append("P_TERMINATION_ACCEPTED_PERSON NUMBER;");
        actualTerminateQuery.append("P_ACCEPTED_TERMINATION_DATE DATE;");
        actualTerminateQuery.append("P_COMMENTS VARCHAR2(200);");
        actualTerminateQuery.append("P_FINAL_PROCESS_DATE DATE;");
        actualTerminateQuery.append("P_ORG_NOW_NO_MANAGER_WARNING BOOLEAN;");
        actualTerminateQuery.append(" BEGIN ");
        actualTerminateQuery.append(" P_VALIDATE := false;");
        actualTerminateQuery.append(" P_EFFECTIVE_DATE := sysdate;");
        actualTerminateQuery.append(" P_PERIOD_OF_SERVICE_ID := ?;");
        // One P_OBJECT_VERSION_NUMBER variable is passed to all three calls in turn, so whatever
        // value one call leaves in it is what the next call receives.
        actualTerminateQuery.append(" P_OBJECT_VERSION_NUMBER := ?;");
        actualTerminateQuery.append(" P_ACTUAL_TERMINATION_DATE := sysdate;");
        actualTerminateQuery.append(" P_LAST_STANDARD_PROCESS_DATE := sysdate;");
        actualTerminateQuery.append(" P_PERSON_TYPE_ID := ?;");
        actualTerminateQuery.append(" P_ASSIGNMENT_STATUS_TYPE_ID := NULL;");
        actualTerminateQuery.append(" P_LEAVING_REASON := NUll;");
        actualTerminateQuery.append(" P_ATD_NEW := 1;");
        actualTerminateQuery.append(" P_LSPD_NEW := 1;");
        actualTerminateQuery.append(" P_TERMINATION_ACCEPTED_PERSON := NULL;");
        actualTerminateQuery
                .append(" P_FINAL_PROCESS_DATE := trunc(sysdate);");
        actualTerminateQuery
                .append(" HR_EX_EMPLOYEE_API.ACTUAL_TERMINATION_EMP(");
        actualTerminateQuery.append(" P_VALIDATE => P_VALIDATE,");
        actualTerminateQuery
                .append(" P_EFFECTIVE_DATE => P_EFFECTIVE_DATE,");
        actualTerminateQuery
                .append(" P_PERIOD_OF_SERVICE_ID => P_PERIOD_OF_SERVICE_ID,");
        actualTerminateQuery
                .append(" P_OBJECT_VERSION_NUMBER => P_OBJECT_VERSION_NUMBER,");
        actualTerminateQuery
                .append(" P_ACTUAL_TERMINATION_DATE => P_ACTUAL_TERMINATION_DATE,");
        actualTerminateQuery
                .append(" P_LAST_STANDARD_PROCESS_DATE => P_LAST_STANDARD_PROCESS_DATE,");
        actualTerminateQuery
                .append(" P_PERSON_TYPE_ID => P_PERSON_TYPE_ID,");
        actualTerminateQuery
                .append(" P_ASSIGNMENT_STATUS_TYPE_ID => P_ASSIGNMENT_STATUS_TYPE_ID,");
        actualTerminateQuery
                .append(" P_LEAVING_REASON => P_LEAVING_REASON,");
        actualTerminateQuery.append(" P_ATD_NEW => P_ATD_NEW,");
        actualTerminateQuery.append(" P_LSPD_NEW => P_LSPD_NEW,");
        actualTerminateQuery
                .append(" P_SUPERVISOR_WARNING => P_SUPERVISOR_WARNING,");
        actualTerminateQuery.append(" P_EVENT_WARNING => P_EVENT_WARNING,");
        actualTerminateQuery
                .append(" P_INTERVIEW_WARNING => P_INTERVIEW_WARNING,");
        actualTerminateQuery.append(" P_REVIEW_WARNING => P_REVIEW_WARNING,");
        actualTerminateQuery
                .append(" P_RECRUITER_WARNING => P_RECRUITER_WARNING,");
        actualTerminateQuery
                .append(" P_ASG_FUTURE_CHANGES_WARNING => P_ASG_FUTURE_CHANGES_WARNING,");
        actualTerminateQuery
                .append(" P_ENTRIES_CHANGED_WARNING => P_ENTRIES_CHANGED_WARNING,");
        actualTerminateQuery
                .append(" P_PAY_PROPOSAL_WARNING => P_PAY_PROPOSAL_WARNING,");
        actualTerminateQuery.append(" P_DOD_WARNING => P_DOD_WARNING,");
        actualTerminateQuery
                .append(" P_ALU_CHANGE_WARNING => P_ALU_CHANGE_WARNING");
        actualTerminateQuery.append(");");
        actualTerminateQuery
                .append(" HR_EX_EMPLOYEE_API.UPDATE_TERM_DETAILS_EMP(");
        actualTerminateQuery.append(" P_VALIDATE => P_VALIDATE,");
        actualTerminateQuery
                .append(" P_EFFECTIVE_DATE => P_EFFECTIVE_DATE,");
        actualTerminateQuery
                .append(" P_PERIOD_OF_SERVICE_ID => P_PERIOD_OF_SERVICE_ID,");
        actualTerminateQuery
                .append(" P_OBJECT_VERSION_NUMBER => P_OBJECT_VERSION_NUMBER,");
        actualTerminateQuery
                .append(" P_TERMINATION_ACCEPTED_PERSON => P_TERMINATION_ACCEPTED_PERSON,");
        // The accepted, notified and projected termination dates all reuse P_EFFECTIVE_DATE, which
        // is SYSDATE. P_COMMENTS and P_LEAVING_REASON stay null.
        actualTerminateQuery
                .append(" P_ACCEPTED_TERMINATION_DATE => P_EFFECTIVE_DATE,");
        actualTerminateQuery.append(" P_COMMENTS => P_COMMENTS,");
        actualTerminateQuery
                .append(" P_LEAVING_REASON => P_LEAVING_REASON,");
        actualTerminateQuery
                .append(" P_NOTIFIED_TERMINATION_DATE => P_EFFECTIVE_DATE,");
        actualTerminateQuery
                .append(" P_PROJECTED_TERMINATION_DATE => P_EFFECTIVE_DATE");
        actualTerminateQuery.append(" );");
        // Final process uses trunc(sysdate), the date without its time, while the earlier calls
        // use sysdate itself.
        actualTerminateQuery
                .append(" HR_EX_EMPLOYEE_API.FINAL_PROCESS_EMP(");
        actualTerminateQuery.append(" P_VALIDATE => P_VALIDATE,");
        actualTerminateQuery
                .append(" P_PERIOD_OF_SERVICE_ID => P_PERIOD_OF_SERVICE_ID,");
        actualTerminateQuery
                .append(" P_OBJECT_VERSION_NUMBER => P_OBJECT_VERSION_NUMBER,");
        actualTerminateQuery
                .append(" P_FINAL_PROCESS_DATE => P_FINAL_PROCESS_DATE,");
        actualTerminateQuery
                .append(" P_ORG_NOW_NO_MANAGER_WARNING => P_ORG_NOW_NO_MANAGER_WARNING,");
        actualTerminateQuery
                .append(" P_ASG_FUTURE_CHANGES_WARNING => P_ASG_FUTURE_CHANGES_WARNING,");
        actualTerminateQuery
                .append(" P_ENTRIES_CHANGED_WARNING => P_ENTRIES_CHANGED_WARNING");
        actualTerminateQuery.append(" );");
        actualTerminateQuery.append(" END; ");

        return actualTerminateQuery.toString();

    }

    /**
     * Method to get periodOfServiceId and objectVersionNumber fromDB based on
     * personId of ex-employee
     */
    private Map<String, Object> getServiceIdAndObjectVerNumOfPerson(
            Connection connection, String nativeIdentity)
            throws ConnectorException {

        long periodOfServiceId = -1;
        int objectVerionId = -1;
        PreparedStatement getServiceIdStatement = null;
        ResultSet serviceIdResultSet = null;
        Map<String, Object> personServiceDetails = new HashMap<String, Object>();
        StringBuilder queryServiceDetails = new StringBuilder();
        // Joins the current person row to its current primary assignment of type 'E' (primary flag
        // 'Y') and to that assignment's period of service. A person with no such current
        // assignment gives no row.
        queryServiceDetails
                .append("SELECT pps.PERIOD_OF_SERVICE_ID ,pps.OBJECT_VERSION_NUMBER ");
        queryServiceDetails
                .append("FROM per_all_people_f per, per_all_assignments_f paaf, ");
        queryServiceDetails.append("per_periods_of_service pps ");
        queryServiceDetails
                .append("WHERE per.person_id = paaf.person_id AND paaf.assignment_type = 'E' ");
        queryServiceDetails
                .append("AND paaf.primary_flag = 'Y' AND paaf.person_id =? ");
        queryServiceDetails
                .append("AND paaf.period_of_service_id = pps.period_of_service_id ");
        queryServiceDetails
                .append("AND SYSDATE BETWEEN per.effective_start_date AND per.effective_end_date ");
        queryServiceDetails
                .append("AND SYSDATE BETWEEN paaf.effective_start_date AND paaf.effective_end_date");
        try {
            getServiceIdStatement = connection.prepareStatement(
                    queryServiceDetails.toString());
            getServiceIdStatement.setString(1, nativeIdentity);
            serviceIdResultSet = getServiceIdStatement.executeQuery();
            // Only the first row is used. No row throws the localised not-employee error, which
            // the catch below wraps once more.
            if (serviceIdResultSet.next()) {
                periodOfServiceId = serviceIdResultSet
                        .getLong("PERIOD_OF_SERVICE_ID");
                // Autoboxing stores these as Long and Integer objects, and actualTerminateEmp
                // casts them back to exactly those types.
                personServiceDetails.put("PERIOD_OF_SERVICE_ID",
                        periodOfServiceId);

                objectVerionId = serviceIdResultSet
                        .getInt("OBJECT_VERSION_NUMBER");
                personServiceDetails.put("OBJECT_VERSION_NUMBER",
                        objectVerionId);

                log.info("period of service id " + periodOfServiceId
                        + " and object version number :-" + objectVerionId
                        + " for person id:-" + nativeIdentity);
            } else {
                log.error(
                        "Disable operation is supported only for person having employee type"
                                + " with organization data or created by sptProxyHRMSEBSUser");
                throw new ConnectorException(
                        new Message(
                                "con_oraclehrms_disable_person_not_employee")
                                        .getLocalizedMessage());
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeResult(serviceIdResultSet);
            closeStatement(getServiceIdStatement);

        }
        return personServiceDetails;
    }

    /**
     * Method to get person type of ex-employee from DB based on businessGroup
     * of that person
     */
    private long getPersonTypeIdOfExEmployee(Connection connection,
            String nativeidentity) throws ConnectorException {

        long personTypeId = -1;
        PreparedStatement getPersonTypeIdStatement = null;
        ResultSet personTypeIdResultSet = null;
        // The business group lookup runs first. When it returns -1, that value is bound as the
        // group id below.
        Long businessGroupId = getBusinessGrpIdFromPerson(connection,
                nativeidentity);
        // Needs the default EX_EMP person type of that business group. The first row is used, and
        // no row throws.
        String queryForGetPrsonTypeId = "select person_type_id from PER_PERSON_TYPES "
                + "where business_group_id = ? and "
                + "system_person_type='EX_EMP' and DEFAULT_FLAG ='Y'";
        try {
            getPersonTypeIdStatement = connection
                    .prepareStatement(queryForGetPrsonTypeId);
            getPersonTypeIdStatement.setLong(1, businessGroupId);
            personTypeIdResultSet = getPersonTypeIdStatement.executeQuery();
            if (personTypeIdResultSet.next()) {
                personTypeId = personTypeIdResultSet.getLong("person_type_id");
                log.info("Get Person type for EX_EMP :-" + personTypeId
                        + " in business id :-" + businessGroupId);
            } else {
                throw new ConnectorException(
                        "Not able to get person type id of 'EX-EMP' in business group id :-"
                                + businessGroupId);
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeResult(personTypeIdResultSet);
            closeStatement(getPersonTypeIdStatement);

        }
        return personTypeId;
    }

    /**
     * Method to get businessGroupId for that person
     */
    private Long getBusinessGrpIdFromPerson(Connection connection,
            String nativeidentity) throws ConnectorException {
        PreparedStatement getBuisnessGrpIdStatement = null;
        long businessGrpId = -1;
        ResultSet personTypeIdResultSet = null;
        // No date filter, so any row of the person answers and the first one returned is used. -1
        // comes back when the person has no row.
        String queryForGetBusinessGrpId = "select BUSINESS_GROUP_ID from per_all_people_f where person_id = ?";
        try {
            getBuisnessGrpIdStatement = connection
                    .prepareStatement(queryForGetBusinessGrpId);
            getBuisnessGrpIdStatement.setString(1, nativeidentity);
            personTypeIdResultSet = getBuisnessGrpIdStatement.executeQuery();
            if (personTypeIdResultSet.next()) {
                businessGrpId = personTypeIdResultSet
                        .getLong("BUSINESS_GROUP_ID");
            }
            log.info("businessGroup id :-" + businessGrpId + " of person :-"
                    + nativeidentity);
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeResult(personTypeIdResultSet);
            closeStatement(getBuisnessGrpIdStatement);

        }
        return businessGrpId;
    }

    /**
     * Create the given object on the target resource. Only account requests
     * are supported, and only when a proxy HRMS user is configured and
     * enhanced aggregation is enabled; the account attributes are then set
     * using the account schema.
     */
    private void create(ProvisioningPlan.AbstractRequest objectReq,
            Schema schema, Connection connection) throws ConnectorException {

        // Group requests are rejected outright. An account request reaches setUserAttributes with
        // the Create operation, which collects its attributes and calls createEmployee.
        if (objectReq.isAccountRequest()) {

            if (branoBexUserId == INVALID_USER_ID || !useEnhancedAggregation) {
                throw new ConnectorException(
                        new Message("con_oraclehrms_create_user_without_proxyhrmsuser")
                                .getLocalizedMessage());
            } else {
                setUserAttributes(objectReq, getSchema("account"), connection);
            }
            
            
        } else {
            throw new ConnectorException(
                    new Message("con_oraclehrms_create_group_notsupported")
                            .getLocalizedMessage());
        }
    }

	/**
	 * Provision request for this connector.
	 */
	@Override
	@LogEntryExit
	public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException, ConnectorException {
		// One result object is shared by every successful request in the plan and collects the
		// errors of all requests; a failed request gets its own result.
		ProvisioningResult result = new ProvisioningResult();
		if (log.isDebugEnabled()) {
			log.debug("Provisioning started.");
		}
		Schema schema = null;
		// One connection is opened here and passed to every request handler, and it is closed in
		// finally. The getObject read-back after each success opens and closes a connection of its
		// own.
		Connection connection = null;
		if (plan != null) {
			try {
				if (log.isDebugEnabled()) {
					log.debug("Provisioning plan: ");
					log.debug(getLoggingPlan(plan).toXml());
				}
				schema = getSchema("account");
				connection = getConnection(schema, null);
				_currOpType = OracleHRMSExceptionOperationTypes.PROVISION;
				// Runs in provisioning mode, so a configured proxy user that cannot be found
				// throws here. The outer catch then fails the whole plan before any request runs.
				initializeProxyUser(connection, true);
				// -2 means no proxy user is configured
				if (branoBexUserId != INVALID_USER_ID) {
					// Both lookups overwrite the static ids only when they find a row, and they
					// never throw. The session is therefore set up with either the values found or
					// the last known ones.
					getResponsibilityIdFromKey(connection);
					getApplicationIdFromAppName(connection);
					JDBCUtil.initializeSession(connection, branoBexUserId, responsibilityID, applicationID);
				}
				List<AbstractRequest> requests = plan.getAllRequests();
				if (Util.size(requests) > 0) {
					for (AbstractRequest request : requests) {
						try {
							if (request != null) {
								/* Set as account object */
								if (request.isAccountRequest()) {
									LoggerUtil.setObjectType("account");
								} else if (request.isGroupRequest()) {
									LoggerUtil.setObjectType("group");
								}
								// The schema is chosen per request, so group requests get a group
								// schema even though the connection came from the account schema.
								schema = schemaForRequest(request);
								handleObjectRequest(request, schema, connection);
							}
						} catch (Exception e) {
							if (log.isErrorEnabled()) {
								log.error("\nException occured in handling Object Request. ", e);
							}
							String strActualError = e.getMessage();
							ProvisioningResult failedResult = new ProvisioningResult();
							failedResult.setStatus(ProvisioningResult.STATUS_FAILED);
							failedResult.addError(strActualError);
							// shouldRetry receives the exception and the same failed result that
							// is then attached to the request.
							shouldRetry(e, null, failedResult);
							result.addError(strActualError);
							// A failed request keeps its error on its own result and the loop
							// moves on to the next request.
							request.setResult(failedResult);
							continue;
						}
						/* Set results */
						LoggerUtil.setNativeIdentity(request.getNativeIdentity());
						// Written after every success, so the shared result ends COMMITTED
						// whenever the last handled request succeeded, even if earlier requests
						// added errors to it. Its object is likewise the one read back for the
						// latest success.
						result.setStatus(ProvisioningResult.STATUS_COMMITTED);
						result.setObject(getObject("account", request.getNativeIdentity(), null));
						// A Modify with no proxy user still succeeds, but each such request adds
						// the localised warning to the shared result.
						if(branoBexUserId== INVALID_USER_ID && request.getOp().equals(ObjectOperation.Modify))
    				{
    					result.addWarning(new Message("con_oraclehrms_proxyuser_warn").getLocalizedMessage());
    				}
						request.setResult(result);
					}
				}
			} catch (Exception exception) {
				if (log.isErrorEnabled()) {
					log.error("\nException occured in handling Object Request. ", exception);
				}
				// Setup failures land here, and so does a failed getObject read-back, since that
				// call sits outside the per-request try and ends the loop for the remaining
				// requests. The shared result is marked failed and the handler receives the
				// exception.
				result.addError(exception.getMessage());
				result.setStatus(ProvisioningResult.STATUS_FAILED);
				_exceptionHandlerService.handleException(exception, null, _currOpType);
			} finally {
				closeConnection(connection);
			}
			if (log.isDebugEnabled()) {
				log.debug("provision complete: ");
				log.debug(getLoggingPlan(plan).toXml());
			}

		} else {
			// A null plan is the only case that throws straight to the caller without going
			// through the handler.
			throw new GeneralException("No plan found for requested operation");
		}
		return result;
	}

	@LogEntryExit
	private void getApplicationIdFromAppName(Connection connection) {
		/** select * from FND_APPLICATION_VL where APPLICATION_SHORT_NAME = 'ICX' **/
		StringBuilder respIdQuery = new StringBuilder();
		// Reads application_id from the row whose short name is the bound literal ICX, the same
		// text as APPLICATION_NAME. Only the first row is read.
		respIdQuery.append("select * from fnd_application_vl where application_short_name = ?");
		String id;
		PreparedStatement respIdStatement = null;
		try {
			log.debug("Responsibility id query  " + respIdQuery.toString());
			respIdStatement = connection.prepareCall(respIdQuery.toString());

			respIdStatement.setString(1, "ICX");
			respIdStatement.execute();
			ResultSet respIdResult = executeStatement(respIdStatement, true);
			if (respIdResult.next()) {
				id = respIdResult.getString("application_id");
				applicationID = Integer.parseInt(id);
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric id, is only logged, and provision carries on
			// with the previous static value.
			log.error("Exception at the time of get application id " + e.getMessage(), e);
		} finally {
			closeStatement(respIdStatement);
		}
	}

	@LogEntryExit
	private void getResponsibilityIdFromKey(Connection connection) {
		/**
		 * select * from FND_RESPONSIBILITY_VL where RESPONSIBILITY_KEY =
		 * 'PREFERENCES'
		 **/
		StringBuilder respIdQuery = new StringBuilder();
		// Looks up the PREFERENCES responsibility, the same text as RESPONSIBILITY_KEY, and stores
		// its id in the static responsibilityID. Only the first row is read.
		respIdQuery.append("select * from fnd_responsibility_vl where responsibility_key = ?");
		String id;
		PreparedStatement respIdStatement = null;
		try {
			log.debug("get responsibility id query  " + respIdQuery.toString());
			respIdStatement = connection.prepareCall(respIdQuery.toString());
			respIdStatement.setString(1, "PREFERENCES");
			respIdStatement.execute();
			ResultSet respIdResult = executeStatement(respIdStatement, true);
			if (respIdResult.next()) {
				id = respIdResult.getString("Responsibility_ID");
				responsibilityID = Integer.parseInt(id);
			}
		} catch (Exception e) {
			// As with the application id, a failure is only logged and the previous static value
			// stays.
			log.error("Exception at the time of get responsibility id " + e.getMessage(), e);
		} finally {
			closeStatement(respIdStatement);
		}
	}

	@LogEntryExit
	private Schema schemaForRequest(AbstractRequest request) throws SchemaNotDefinedException {
		Schema schema;
		// Group requests first try getSchema with the request's type and false, and a null result
		// falls back to the group schema. Every other request uses the account schema.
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

	@LogEntryExit
	private void initObjectType(Schema schema) throws ConnectorException {
		// A null schema leaves _currObjType unchanged. Any object type other than account, for
		// example group, counts as ROLE. Only a null or empty type throws.
		if ((schema != null)) {
			String objectType = schema.getObjectType();
			if (Util.isNotNullOrEmpty(objectType)) {
				if (objectType.equals("account")) {
					_currObjType = ObjectType.ACCOUNT;
				} else {
					_currObjType = ObjectType.ROLE;
				}
			} else {
				throw new ConnectorException("ObjectType : " + objectType + " is not supported.");
			}
		}
	}

	/**
	 * Return a resource object.
	 * 
	 * @param objectType
	 *              The object type.
	 * @param identity
	 *              The object identity to be retrieved
	 * @param options
	 *              Map of name-value pairs.
	 * 
	 * @return The resource object.
	 */

	@Override
	@LogEntryExit
	public ResourceObject getObject(String objectType, String identity, Map<String, Object> options)
			throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {
		ResourceObject result = null;
		Schema schema = null;
		LoggerUtil.setApplication(getApplication().getName());
		LoggerUtil.setAppType(getApplication().getType());
		LoggerUtil.setOperation(LoggerUtil.opGetObject);

		Connection connection = null;
		_currOpType = OracleHRMSExceptionOperationTypes.GET;

		try {
			// Without enhanced aggregation only the account type is allowed. With it, a group type
			// also passes, and populateObject then returns the virtual group.
			if (Util.isNotNullOrEmpty(objectType)) {
				if (!useEnhancedAggregation && !objectType.equals("account")) {
					throw new ConnectorException("ObjectType : " + objectType + " is not supported.");
				}
			} else {
				// Without an object type, fall back to the account schema
				objectType = "account";
			}
			schema = getSchema(objectType);

			// Re-read on every call, so a changed setting takes effect on the next read without a
			// new connector.
			_aggregateMode = getBooleanAttribute("aggregateOnlyOrganisationData");
			/* Get jdbc Connection from JDBCConnector */
			connection = getConnection(schema, options);
			// Runs in non-provisioning mode, so a configured proxy user that cannot be resolved
			// sets branoBexUserId to -2 instead of failing the read.
			initializeProxyUser(connection, false);
			List<String> personIds = new ArrayList<String>();
			personIds.add(identity);
			initObjectType(schema);
			// The identity is passed both as personId and as a one-element list, because the
			// non-enhanced query binds personId and the enhanced one binds the list. nextList is
			// null, so populateObject stops after the first row.
			result = populateObject(schema, connection, identity, options, personIds, null, false);
		} catch (SQLException se) {
			throw new ConnectorException(se);
		} catch (GeneralException ge) {
			throw new ConnectorException(ge);
		} catch (ObjectNotFoundException onfe) {
			// in enhanced aggregation, first try to get the data via the proxy user
			if(branoBexUserId != INVALID_USER_ID
					&& useEnhancedAggregation) {
				// Only people created by the proxy user can be found by this query, and it returns
				// null when neither of its two queries matches.
				result = aggregationQueryForProxyUser(schema, connection, identity, options);
			}

			// Person-only data is the last fallback: any row of the person, with no assignment
			// needed. An object found this way is returned with a disabled flag set.
			if(null == result) {
				// Fall back to person level data and mark the object as disabled.

				result = getPersonalData(schema, connection, identity, options);

				if (result == null) { // if data not on Person level also

					if (log.isErrorEnabled())
						log.error("ObjectNotFoundException in getObject method for identity " + identity + " Exception : "
								+ onfe, onfe);
					// Exceptions raised inside this catch block, this one included, are not caught
					// by the catch (Exception) below. They leave getObject directly, after finally
					// closes the connection.
					throw new ObjectNotFoundException(
							"Person with person ID " + identity + " does not exist on Oracle HRMS server");
				} else { // Data is on person level
					result.put("IIQDisabled", true);
				}
			}

			// The work phone is added only on this fallback path; the main path already got it
			// inside populateObject.
			if(result != null){
				String workTelephone = getWorkTelephoneAttribute(connection,identity);
				if(Util.isNotNullOrEmpty(workTelephone)){
					result.put("WORK_TELEPHONE",workTelephone);
				}
			}
			
		} catch (Exception e) {
			// In enhanced mode the handler decides. If it returns without throwing, getObject
			// returns whatever result holds, which may be null.
			if (!useEnhancedAggregation) {
				throw new ConnectorException(e);
			} else {
				_exceptionHandlerService.handleException(e, null, _currOpType);
			}
		} finally {
			closeConnection(connection);
			connection = null;
		}
		return result;
	}

	/**
	 * Aggregation is performed using this method for records created by the Proxy User.
	 * @param con Database Connection.
	 * @param id User Id of the Identity to perform Aggregation.
	 * @param options Aggregation Map Options.
	 * @param schema Account Schema.
	 * @return User account information.
	 * @throws ObjectNotFoundException Provides details if ObjectNotFound Exception occurs.
	 */
	private ResourceObject aggregationQueryForProxyUser(final Schema schema,
			final Connection con, final String id,
			final Map<String, Object> options) throws ObjectNotFoundException {

		ResourceObject ro = null;
		PreparedStatement preStatement = null;
		PreparedStatement preStatementForCreatedByBranobex = null;
		ResultSet organisationStatusResults = null;
		ResultSet branobexUserResults = null;

		String sql = "";
		String sqlForCreatedByBranobex = "";
		try {
			// Two attempts, both limited to current people created by the proxy user. The first
			// joins the assignment's job and returns a JOB column. The second leaves the job table
			// out and selects supervisor_id and position_id instead, so a person whose assignment
			// has no job can still be found. The first row of whichever query returns rows is
			// built.
			final StringBuilder queryForJob = new StringBuilder();
			queryForJob.append("SELECT DISTINCT a1.employee_number, a1.full_name,a1.person_id, ");
			queryForJob.append("a1.first_name, a1.last_name,a1.middle_names,TO_CHAR(a1.effective_start_date, 'YYYYMMDD') AS start_date, ");
			queryForJob.append("TO_CHAR(a1.effective_end_date, 'YYYYMMDD') AS end_date, ");
			queryForJob.append("TO_CHAR(a2.effective_start_date, 'YYYYMMDD') AS assignment_start_date, ");
			queryForJob.append("TO_CHAR(a2.effective_end_date, 'YYYYMMDD') AS assignment_end_date, ");
			queryForJob.append("a1.sex AS gender,a1.email_address AS email_address, ");
			queryForJob.append("a1.marital_status,TO_CHAR(a1.date_of_birth, 'YYYYMMDD') AS date_of_birth, ");
			queryForJob.append("a5.name  AS organization,a6.user_person_type   AS person_type, ");
			queryForJob.append("a7.displayed_name AS business_group,a8.name AS job, ");
			queryForJob.append("a9.user_status AS assignment_status, ");
			queryForJob.append("a1.created_by    AS created_by FROM per_all_people_f  a1, ");
			queryForJob.append("per_all_assignments_f  a2, ");

			// The supervisor table a3 is added only together with its join below. Add or
			// remove both, or the query either fails on an unknown alias or cross-joins every
			// person row.
			if (!aggregatePersonWithoutSupervisor) {
				queryForJob.append("per_all_people_f a3, ");
			}

			queryForJob.append("hr_all_organization_units  a5, ");
			queryForJob.append("per_person_types  a6, per_job_groups  a7,per_jobs  a8, ");
			queryForJob.append("per_assignment_status_types   a9, ");
			queryForJob.append("per_person_type_usages_f  a10 ");

			queryForJob.append("WHERE a1.person_id = ? AND a2.assignment_number IS NOT NULL ");
			queryForJob.append("AND a1.effective_start_date <=sysdate and a1.effective_end_date >=sysdate ");
			queryForJob.append("AND a2.effective_start_date <= SYSDATE ");
			queryForJob.append("AND a2.effective_end_date >= SYSDATE ");
			queryForJob.append("AND a1.person_id = a2.person_id ");

			if (!aggregatePersonWithoutSupervisor) {
				queryForJob.append("AND a3.effective_start_date <= sysdate ");
				queryForJob.append("AND a3.effective_end_date >= sysdate ");

				queryForJob.append("AND a2.supervisor_id = a3.person_id ");
			}
			queryForJob.append("AND a1.person_id = a10.person_id ");

			queryForJob.append("AND a6.person_type_id = a10.person_type_id ");
			
			// The default person type filter is left out when any person type is allowed. A person
			// with several current type usages can then match several rows, and only the first
			// row is used.
			if (!aggregatePersonsWithoutDefaultUserPersonType) {
				queryForJob.append("AND a6.default_flag = 'Y' ");
			}

			queryForJob.append("AND a10.effective_start_date <= SYSDATE ");
			queryForJob.append("AND a10.effective_end_date >= SYSDATE ");

			queryForJob.append("AND a2.organization_id = a5.organization_id AND a2.business_group_id = a7.business_group_id ");
			queryForJob.append("AND a2.job_id = a8.job_id  AND a2.assignment_status_type_id = a9.assignment_status_type_id ");
			// Both queries bind the person id first and the proxy user id second. ORDER BY puts
			// the row with the latest end date, then the latest assignment start, first.
			queryForJob.append(" AND a1.created_by = ?  ORDER BY end_date DESC,assignment_start_date DESC");

			sql = queryForJob.toString();
			 if(log.isDebugEnabled()){
			log.debug(	"Query for fetching users created Branobex proxy user is "
							+ sql);
			 }
			preStatement = con.prepareStatement(sql);
			preStatement.setString(1, id);

			// When branoBexUserId is still -2, the second placeholder is left unbound.
			if (branoBexUserId != INVALID_USER_ID) {
				preStatement.setInt(2, branoBexUserId);
			}

			organisationStatusResults = preStatement.executeQuery();

			if (organisationStatusResults.next()) {
				ro = buildObject(con, schema, organisationStatusResults,
						options, false);
			} else {
				// Reached only when the job-joined query returned no rows.
				final StringBuilder query = new StringBuilder();
				query.append("SELECT DISTINCT a1.employee_number, a1.full_name, a1.person_id, a1.first_name,");
				query.append(" a1.last_name,a1.middle_names,TO_CHAR(a1.effective_start_date, 'YYYYMMDD') AS start_date,");
				query.append(" TO_CHAR(a1.effective_end_date, 'YYYYMMDD') AS end_date,");
				query.append(" TO_CHAR(a2.effective_start_date, 'YYYYMMDD') AS assignment_start_date,");
				query.append(" TO_CHAR(a2.effective_end_date, 'YYYYMMDD') AS assignment_end_date,");
				query.append(" a1.sex  AS gender,a1.email_address AS email_address,a1.marital_status,");
				query.append(" TO_CHAR(a1.date_of_birth, 'YYYYMMDD') AS date_of_birth,a2.supervisor_id,");
				query.append(" a2.position_id,a5.name  AS organization,a6.user_person_type  AS person_type,");
				query.append(" a7.displayed_name AS business_group,a9.user_status AS assignment_status,");
				query.append(" a1.created_by  AS created_by FROM per_all_people_f  a1,per_all_assignments_f a2,");

				if (!aggregatePersonWithoutSupervisor) {
					query.append("per_all_people_f a3, ");
				}

				query.append(" hr_all_organization_units  a5,per_person_types  a6,per_job_groups a7,");
				query.append(" per_assignment_status_types   a9,per_person_type_usages_f  a10");

				query.append(" WHERE a1.person_id = ?");
				query.append(" AND a1.effective_start_date <=sysdate and a1.effective_end_date >=sysdate ");
				query.append(" AND  a2.assignment_number IS NOT NULL AND a2.effective_start_date <= SYSDATE");
				query.append(" AND a2.effective_end_date >= SYSDATE AND a1.person_id = a2.person_id");
				if (!aggregatePersonWithoutSupervisor) {
					query.append(" AND a3.effective_start_date <= sysdate");
					query.append(" AND a3.effective_end_date >= sysdate");

					query.append(" AND a2.supervisor_id = a3.person_id");
				}
				query.append(" AND a1.person_id = a10.person_id  AND a6.person_type_id = a10.person_type_id");
				
				if (!aggregatePersonsWithoutDefaultUserPersonType) {
					query.append(" AND a6.default_flag = 'Y' ");
				}
				
				query.append(" AND a10.effective_start_date <= SYSDATE");
				query.append(" AND a10.effective_end_date >= SYSDATE ");

				query.append(" AND a2.organization_id = a5.organization_id AND a2.business_group_id = a7.business_group_id");
				query.append(" AND a2.assignment_status_type_id = a9.assignment_status_type_id");
				query.append(" AND a1.created_by = ?  ORDER BY end_date DESC, assignment_start_date DESC");

				sqlForCreatedByBranobex = query.toString();
				 if(log.isDebugEnabled()){
				log.debug("Query for fetching users created Branobex proxy user is "+ sqlForCreatedByBranobex);
				 }
				preStatementForCreatedByBranobex = con.prepareStatement(sqlForCreatedByBranobex);
				preStatementForCreatedByBranobex.setString(1, id);

				if (branoBexUserId != INVALID_USER_ID) {
					preStatementForCreatedByBranobex.setInt(2, branoBexUserId);
				}

				branobexUserResults = preStatementForCreatedByBranobex.executeQuery();

				if (branobexUserResults.next()) {
					ro = buildObject(con, schema, branobexUserResults,
							options, false);
				}

			}
			
			// Every object found here gets the virtual role name in ROLE_NAME, the same name
			// groupAggregation uses as the group identity, so these people line up with that
			// single group.
			if(ro!=null){
				ro.setAttribute("ROLE_NAME", "BranoBex_Proxy_Virtual");
			}
		} catch (final ObjectNotFoundException objNot) {
			if (log.isWarnEnabled()) {
				log.warn("ObjectNotFoundException in aggregationQueryForProxyUser method for identity " + id + " Exception : " + objNot, objNot);
			}
			// ObjectNotFoundException is passed up unchanged. Every other failure is wrapped in a
			// RuntimeException below.
			throw objNot;
		} catch (final Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("ObjectNotFoundException in aggregationQueryForProxyUser method for identity " + id + " Exception : " + e, e);
			}
			// Every failure other than ObjectNotFoundException becomes an unchecked
			// RuntimeException, which getObject's catch (Exception) and the iterator's catch
			// blocks receive.
			throw new RuntimeException(e);
		} finally {
			JDBCUtil.closeStatement(preStatement);
			JDBCUtil.closeStatement(preStatementForCreatedByBranobex);
			JDBCUtil.closeResult(organisationStatusResults);
			JDBCUtil.closeResult(branobexUserResults);
		}
		return ro;
	}

	/**
	 * Opens the database connection, runs the person id query and builds the
	 * iterator over the aggregated objects.
	 * @return OracleAppsHRMSObjectIterator
	 */
	@Override
	public JDBCObjectIterator iterateObjects(final String objectType,
			final Filter filter, final Map<String, Object> options)
			throws ConnectorException {

		final Schema schema = getSchema(objectType);
		initObjectType(schema);
		JDBCObjectIterator iterator = null;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		List schema_attr = new ArrayList();

		_aggregateMode = this.getBooleanAttribute("aggregateOnlyOrganisationData");
		_currOpType = OracleHRMSExceptionOperationTypes.ITERATE;
		log.warn("FILTERS : [useEnhancedAggregation : "+ useEnhancedAggregation + "] [aggregateOnlyOrganisationData : "+ _aggregateMode + "] [Aggregate People Without a Supervisor/Manager : "+ aggregatePersonWithoutSupervisor +"] [Aggregate People with Any Person Type : " + aggregatePersonsWithoutDefaultUserPersonType+"]");

		try {

			// Get the JDBC Driver Class from the connector attributes.
			String driverClass = getStringAttribute("jdbcDriverClass");
			// If not FOUND then get the JDBC Driver Class from account schema
			// config.
			if (driverClass == null) {
				// The driver class and URL come from the jdbcDriverClass and dbURL attributes
				// first, then from the requested schema's config.
				driverClass = (String) getRequiredSchemaConfig(schema,
						"driverClass");
			}
			// Get the JDBC URL from the connector attributes.
			String url = getStringAttribute("dbURL");
			// If not FOUND then get the JDBC URL from account schema config.
			if (url == null) {
				url = (String) getRequiredSchemaConfig(schema, "url");
			}
			// User and password always come from the schema config; the password goes through
			// getEncryptedSchemaConfig.
			final String user = (String) getRequiredSchemaConfig(schema, "user");
			final String password = getEncryptedSchemaConfig(schema, "password");
			// Loads the driver class so that DriverManager can find it by URL.
			Class.forName(driverClass);
			schema_attr = schema.getAttributes();
			// An empty attribute list throws before any connection is made. The catch sends it to
			// the handler, and the iterator stays null.
			if (schema_attr.isEmpty()) {
					throw new ConnectorException("Schema attributes cannot be zero");
			} else {
				// This connection is opened directly, not through getConnection. It is handed to
				// the iterator, which owns it from then on and closes it in close().
				connection = DriverManager.getConnection(url, user, password);
				final String appName = this.getApplication().getName();
				final String appType = this.getApplication().getType();

				final String versionDetails = JDBCUtil
						.getOracleDBVersionDetails(connection, appName, appType);
				if (Util.isNotNullOrEmpty(versionDetails)) {
					log.info(versionDetails);
				}
				final String timezoneDetails = JDBCUtil
						.getOracleDBTimeZoneDetails(connection, appName, appType);
				if (Util.isNotNullOrEmpty(timezoneDetails)) {
					log.info(timezoneDetails);
				}
				// This cast needs a connection from the Oracle driver. Any other driver gets a
				// ClassCastException, which the catch below sends to the handler.
				OracleConnection ocon = (OracleConnection)connection;
				ocon.setImplicitCachingEnabled(true);
				// Implicit statement caching keeps up to 10 prepared statements per connection for
				// reuse, which helps with the many per-person queries the iterator prepares on
				// this connection.
				ocon.setStatementCacheSize(10);
				// Runs in non-provisioning mode: an unresolvable proxy user gives -2, and in
				// enhanced mode that value is bound as created_by below.
				initializeProxyUser(connection, false);
				final String sql = iterateObjectsSQL();
				if(log.isDebugEnabled()) {
					log.debug("query is  " + sql);
				}
				statement = getStatement(connection, sql);
				// The enhanced SQL from iterateObjectsSQL is the only one with a placeholder, so the user
				// id is bound only in that mode.
				if (useEnhancedAggregation) {
					statement.setInt(1, this.branoBexUserId);
				}
				results = executeStatement(statement, true);
				// The iterator's constructor reads every person id from results and then closes
				// statement and results right away. Only the connection stays open.
				iterator = new OracleAppsHRMSObjectIterator(schema, statement,
																			results, connection, options);
			}
		} catch (final SQLException e) {
			// On failure, everything opened so far is closed and the handler decides. If it
			// returns without throwing, null is returned.
			closeResult(results);
			closeStatement(statement);
			closeConnection(connection);
			_exceptionHandlerService.handleException(e, null, _currOpType);
		} catch (final Exception e) {
			closeResult(results);
			closeStatement(statement);
			closeConnection(connection);
			_exceptionHandlerService.handleException(e, null, _currOpType);
		}
		return iterator;
	}
	
	/**
	 * @return SQL query selecting the person ids to aggregate.
	 */
	private String iterateObjectsSQL() {
		final StringBuilder sql = new StringBuilder();

		if (useEnhancedAggregation) {
			// Enhanced mode: current people created by the proxy user who are either current
			// employees with an employee number, or have current_npw_flag 'Y' and an NPW_number.
			// This list feeds the iterator's first pass. Otherwise every person with a current row
			// is selected. DISTINCT removes repeats when a person has more than one matching row.
			sql.append("SELECT DISTINCT PERSON_ID FROM PER_ALL_PEOPLE_F where effective_start_date <= sysdate");
			sql.append(" and effective_end_date >= sysdate and created_by = ? and ((current_employee_flag ='Y' and employee_number is not null)");
			sql.append(" or (current_npw_flag ='Y' AND NPW_number is not null))");
		} else {
			sql.append("SELECT DISTINCT PERSON_ID FROM PER_ALL_PEOPLE_F where effective_start_date <= sysdate and effective_end_date >= sysdate");
		}
		return sql.toString();
	}
	
	/**
	 * @return SQL query selecting the person ids of all current employees and contractors,
	 *         or an empty string when enhanced aggregation is off.
	 */
	private String iterateObjectsSQLForAllValidEmpAndContractors() {
		final StringBuilder sql = new StringBuilder();

		if (useEnhancedAggregation) {
			// Same filter as the enhanced iterateObjectsSQL, but without the created_by condition
			// and its placeholder, so the iterator's second pass runs it without binds.
			sql.append("SELECT DISTINCT PERSON_ID FROM PER_ALL_PEOPLE_F where effective_start_date <= sysdate");
			sql.append(" and effective_end_date >= sysdate and ((current_employee_flag ='Y' and employee_number is not null)");
			sql.append(" or (current_npw_flag ='Y' AND NPW_number is not null))");
		} 
		return sql.toString();
	}

	private ResourceObject buildObject(Connection connection, Schema schema, ResultSet result, Map<String, Object> options, boolean isSingle) throws SQLException,
			ConnectorException, GeneralException 
	{
		Map _ruleState = null;
		ResourceObject resourceObject = null;
		// The map returned by buildMap has its three date values reformatted in place, and
		// defaultTransformObject then turns it into the object. A null map gives null.
		Map attributemap = buildMap(result, schema, _ruleState, connection);
	
		if (null != attributemap) {
			getMapWithFormatedDates(attributemap);
			resourceObject = defaultTransformObject(schema, attributemap, false);
		}
		
		return resourceObject;
	}
	
	/**
	 * Get the Work Telephone attribute for the given PersonId from the
	 * PER_PHONES table.
	 * @return String phoneNumber
	 */
	private String getWorkTelephoneAttribute(Connection connection, String personId) throws ConnectorException{
		String phone = null;
		PreparedStatement getPhoneStatement = null;
		ResultSet getPhoneResults = null;
	
		try {
			StringBuilder getPhoneQuery = new StringBuilder();
			// No date range and no ORDER BY, so when a person has more than one W1 row, the one
			// returned first is used. Null means the person has none.
			getPhoneQuery.append("SELECT PHONE_NUMBER FROM PER_PHONES WHERE PARENT_ID=? AND PARENT_TABLE = 'PER_ALL_PEOPLE_F' AND PHONE_TYPE= ?");
			getPhoneStatement = connection.prepareStatement(getPhoneQuery.toString());
			getPhoneStatement.setString(1, personId);
			getPhoneStatement.setString(2, "W1");
			getPhoneResults = getPhoneStatement.executeQuery();
		
			if(getPhoneResults.next()){
				phone = getPhoneResults.getString("PHONE_NUMBER");
			}
		
		}catch(SQLException e){
			throw new ConnectorException(e);
		}catch(Exception e){
			throw new ConnectorException(e);
		}finally {
			JDBCUtil.closeStatement(getPhoneStatement);
			JDBCUtil.closeResult(getPhoneResults);
		}
		return phone;
	}

	public void getMapWithFormatedDates(Map<String, Object> resultMap) {
		String tempDate = null;
		try {
			// START_DATE, END_DATE and DATE_OF_BIRTH are each rewritten only when present and
			// non-empty. Values must be yyyyMMdd text as the queries' to_char produces. A parse
			// failure or a non-String value ends the whole read with a RuntimeException.
			tempDate = (String) resultMap.get("START_DATE");
			if (null != tempDate && tempDate.length() > 0) {
				tempDate = checkDateFormat(tempDate, false);
				resultMap.put("START_DATE", tempDate);
			}
			tempDate = (String) resultMap.get("END_DATE");
			if (null != tempDate && tempDate.length() > 0) {
				tempDate = checkDateFormat(tempDate, false);
				resultMap.put("END_DATE", tempDate);
			}
			tempDate = (String) resultMap.get("DATE_OF_BIRTH");
			if (null != tempDate && tempDate.length() > 0) {
				tempDate = checkDateFormat(tempDate, false);
				resultMap.put("DATE_OF_BIRTH", tempDate);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public ResourceObject populateObject(final Schema schema, final Connection con, final String personId,
			final Map<String, Object> options, final List<String> personIds, final List<ResourceObject> nextList,
			final boolean isPersonIdsExists) throws Exception, ObjectNotFoundException {
		ResourceObject ro = null;
		ResultSet organisationStatusResults = null;
		PreparedStatement preStatement = null;
		String query;
		try {
			// Only ACCOUNT builds person objects. ROLE returns the single virtual group, and
			// UNKNOWN returns null.
			if (_currObjType == ObjectType.ACCOUNT) {
				StringBuilder queryForOrganisationStatus = new StringBuilder();
				// Non-enhanced query: one person, with inner joins to the supervisor, position,
				// job and the translated person type, organisation and status tables. A person
				// missing any of these has no row here and goes to the fallback below.
				if (!useEnhancedAggregation) {
					queryForOrganisationStatus
							.append("select distinct A1.employee_number,A1.full_name,A1.person_id,A1.first_name,A1.last_name,A1.middle_names,");
					queryForOrganisationStatus
							.append("to_char(A1.effective_start_date,'YYYYMMDD') AS START_DATE,to_char(A1.effective_end_date,'YYYYMMDD') AS END_DATE,");
					queryForOrganisationStatus
							.append("to_char(A2.effective_start_date,'YYYYMMDD') AS ASSIGNMENT_START_DATE,to_char(A2.effective_end_date,'YYYYMMDD') AS ASSIGNMENT_END_DATE,");
					queryForOrganisationStatus.append("A1.SEX AS GENDER, A1.email_address AS EMAIL_ADDRESS,");
					queryForOrganisationStatus
							.append("A1.marital_status,to_char(A1.date_of_birth,'YYYYMMDD') AS date_of_birth,");
					queryForOrganisationStatus.append("A2.supervisor_id ,A3.full_name as supervisor,");
					queryForOrganisationStatus
							.append("A4.name as POSITION,A5.name as ORGANIZATION,A6.user_person_type AS PERSON_TYPE,");
					queryForOrganisationStatus
							.append("A7.displayed_name AS Business_group,A8.name AS JOB,A9.USER_STATUS AS ASSIGNMENT_STATUS ");
					queryForOrganisationStatus.append("from ");
					queryForOrganisationStatus.append("per_all_people_f A1,per_all_assignments_f A2,per_all_people_f A3,");
					queryForOrganisationStatus.append("apps.HR_ALL_POSITIONS_F_TL A4,apps.HR_ALL_ORGANIZATION_UNITS_TL A5,");
					queryForOrganisationStatus
							.append("PER_PERSON_TYPES_TL A6,PER_JOB_GROUPS A7,PER_JOBS A8,PER_ASSIGNMENT_STATUS_TYPES_TL A9 ");
					queryForOrganisationStatus.append("where ");
					queryForOrganisationStatus.append("A1.PERSON_ID =? and A2.assignment_number is not null and ");
					queryForOrganisationStatus.append("A1.effective_start_date <=sysdate and A1.effective_end_date >=sysdate and ");
					queryForOrganisationStatus.append("A2.effective_start_date <=sysdate and A2.effective_end_date >=sysdate and ");
					queryForOrganisationStatus.append(" A2.supervisor_id=A3.person_id and A1.person_id=A2.person_id and");
					queryForOrganisationStatus
							.append(" A2.POSITION_ID=A4.POSITION_ID and A1.person_type_id=A6.person_type_id and");
					queryForOrganisationStatus
							.append(" A2.organization_id=A5.organization_id and A2.business_group_id=A7.business_group_id and");
					queryForOrganisationStatus
							.append(" A2.JOB_ID=A8.JOB_ID and A2.ASSIGNMENT_STATUS_TYPE_ID=A9.ASSIGNMENT_STATUS_TYPE_ID ORDER by END_DATE desc,ASSIGNMENT_START_DATE desc");
				} else {
					// Enhanced query: an IN list of person ids, with the person type taken from
					// the current type usage. It adds the supervisor join and the default-type
					// filter only as the flags require, and limits the system person type to EMP
					// or CWK. Position and job stay inner joins, and BUSINESS_GROUP desc is the
					// last tie-break.
					queryForOrganisationStatus
							.append("select distinct A1.employee_number,A1.full_name,A1.person_id as PERSON_ID,A1.first_name,A1.last_name,A1.middle_names,");
					queryForOrganisationStatus
							.append("to_char(A1.effective_start_date,'YYYYMMDD') AS START_DATE,to_char(A1.effective_end_date,'YYYYMMDD') AS END_DATE,");
					queryForOrganisationStatus
							.append("to_char(A2.effective_start_date,'YYYYMMDD') AS ASSIGNMENT_START_DATE,to_char(A2.effective_end_date,'YYYYMMDD') AS ASSIGNMENT_END_DATE,");
					queryForOrganisationStatus.append("A1.SEX AS GENDER, A1.email_address AS EMAIL_ADDRESS,");
					queryForOrganisationStatus
							.append("A1.marital_status,to_char(A1.date_of_birth,'YYYYMMDD') AS date_of_birth,");
					if (!aggregatePersonWithoutSupervisor) {
						queryForOrganisationStatus.append("A2.supervisor_id ,A3.full_name as supervisor,");
					}
					queryForOrganisationStatus
							.append("A4.name as POSITION,A5.name as ORGANIZATION,A6.user_person_type AS PERSON_TYPE,");
					queryForOrganisationStatus
							.append("A7.displayed_name AS Business_group,A8.name AS JOB,A9.USER_STATUS AS ASSIGNMENT_STATUS,A1.created_by AS created_by ");
					queryForOrganisationStatus.append("from ");
					queryForOrganisationStatus.append("per_all_people_f A1,per_all_assignments_f A2,");
					if (!aggregatePersonWithoutSupervisor) {
						queryForOrganisationStatus.append("per_all_people_f A3,");
					}
					queryForOrganisationStatus.append("HR_ALL_POSITIONS_F A4,HR_ALL_ORGANIZATION_UNITS A5,");
					queryForOrganisationStatus
							.append("PER_PERSON_TYPES A6,PER_JOB_GROUPS A7,PER_JOBS A8,PER_ASSIGNMENT_STATUS_TYPES A9, ");
					queryForOrganisationStatus.append("PER_PERSON_TYPE_USAGES_F A10 ");
					queryForOrganisationStatus.append("where ");
					queryForOrganisationStatus.append("A1.PERSON_ID  in (");
					// getPlaceHolder(n) writes n placeholders, which the loop below binds one by
					// one from personIds. For example, three ids give in (?,?,?) and binds 1 to 3.
					// An empty or null list leaves the IN list empty.
					queryForOrganisationStatus.append(getPlaceHolder(personIds != null ? personIds.size() : 0));
					queryForOrganisationStatus.append(" ) ");
					queryForOrganisationStatus.append(" and A2.assignment_number is not null and  ");
					queryForOrganisationStatus.append("A1.effective_start_date <=sysdate and A1.effective_end_date >=sysdate and ");
					queryForOrganisationStatus.append("A2.effective_start_date <=sysdate and A2.effective_end_date >=sysdate and ");
					if (!aggregatePersonWithoutSupervisor) {
						queryForOrganisationStatus
								.append("A3.effective_start_date <=sysdate and A3.effective_end_date >=sysdate and ");
						queryForOrganisationStatus.append("A2.supervisor_id=A3.person_id and ");
					}
					queryForOrganisationStatus.append("A1.person_id=A2.person_id and ");
					queryForOrganisationStatus.append("A1.person_id=A10.person_id and A6.person_type_id=A10.person_type_id and ");
					if (!aggregatePersonsWithoutDefaultUserPersonType) {
						queryForOrganisationStatus.append("A6.default_flag='Y' and ");
					}
					queryForOrganisationStatus
							.append("A10.effective_start_date <=sysdate and A10.effective_end_date >=sysdate and ");
					queryForOrganisationStatus.append(" A2.POSITION_ID=A4.POSITION_ID and");
					queryForOrganisationStatus
							.append(" A2.organization_id=A5.organization_id and A2.business_group_id=A7.business_group_id and");
					queryForOrganisationStatus
							.append(" A2.JOB_ID=A8.JOB_ID and A2.ASSIGNMENT_STATUS_TYPE_ID=A9.ASSIGNMENT_STATUS_TYPE_ID and A6.SYSTEM_PERSON_TYPE in ('EMP','CWK') ORDER by END_DATE desc,ASSIGNMENT_START_DATE desc, BUSINESS_GROUP desc");
				}
				query = queryForOrganisationStatus.toString();
				if (log.isDebugEnabled()) {
					log.debug("Query for Organisational data is " + query);
				}
				preStatement = con.prepareStatement(query);
				// The non-enhanced path binds only personId, and the enhanced path binds only the
				// list, so personId may be null in enhanced mode.
				if (!useEnhancedAggregation) {
					preStatement.setString(1, personId);
				} else {
					int counter = 0;
					if (null != personIds) {
						while (counter < personIds.size()) {
							preStatement.setString(counter + 1, personIds.get(counter).toString());
							counter++;
						}
					}
				}
				organisationStatusResults = preStatement.executeQuery();
				// isBeforeFirst is true only when the result has rows, which separates "no
				// organisation data" from rows still to be read.
				if (organisationStatusResults.isBeforeFirst()) {
					if (useEnhancedAggregation) {
						// Rows are ordered by END_DATE desc overall, so the first row seen for
						// each person is that person's latest. Only that row is added to nextList;
						// later rows for a person already seen are built and dropped. ro ends up
						// as the last row built.
						while (organisationStatusResults.next()) {
							ro = buildObject(con, schema, organisationStatusResults, options, false);
							String identity = ro.getIdentity();
							LoggerUtil.setNativeIdentity(identity);
							if (log.isDebugEnabled()) {
								log.debug(" useEnhancedAggregation is " + useEnhancedAggregation + " Person id :"
										+ identity);
							}
							if (null != nextList) {
								// The duplicate map is shared with checkCreatedByBranobexUser, so
								// a person already returned in the proxy-user pass is skipped in
								// the batch pass.
								if (!mapOfIdentityToSkipDuplicate.containsKey(identity)) {
									nextList.add(ro);
									mapOfIdentityToSkipDuplicate.put(identity, identity);
								}
							}
							// The phone is added after the object went into nextList. The list
							// holds the same object, so the phone is still visible to whoever
							// takes it from the list.
							final String workTelephone = getWorkTelephoneAttribute(con, organisationStatusResults.getString("PERSON_ID"));
							if (Util.isNotNullOrEmpty(workTelephone)) {
								ro.put("WORK_TELEPHONE", workTelephone);
							}
							// A null nextList means a single read from getObject, which keeps only
							// the first row.
							if (null == nextList) {
								break;
							}
						}
					} else {
						if (organisationStatusResults.next()) {
							ro = buildObject(con, schema, organisationStatusResults, options, false);
							LoggerUtil.setNativeIdentity(personId);
							final String workTelephone = getWorkTelephoneAttribute(con, personId);
							if (Util.isNotNullOrEmpty(workTelephone)) {
								ro.put("WORK_TELEPHONE", workTelephone);
							}
						}
					}
				} else {
					// No organisation rows: in aggregateOnlyOrganisationData or enhanced mode this
					// throws ObjectNotFoundException. The exception is a batch where more ids
					// remain (isPersonIdsExists), which returns null so the iterator can go on. In
					// other modes the person-only data is used.
					if (_aggregateMode || useEnhancedAggregation) {
						if (!isPersonIdsExists) {
							if (log.isWarnEnabled()) {
								log.warn("Person with person ID " + personIds
										+ " does not have active Organization assignment.");
							}
							throw new ObjectNotFoundException("Person with person ID " + personIds
									+ " does not have active Organization assignment.");
						}
					} else {
						if (null == ro) {
							ro = getPersonalData(schema, con, personId, options);
						}
						final String workTelephone = getWorkTelephoneAttribute(con, personId);
						if (null != ro && Util.isNotNullOrEmpty(workTelephone)) {
							ro.put("WORK_TELEPHONE", workTelephone);
						}
						if (null == ro) {
							if (log.isWarnEnabled()) {
								log.warn("Person with person ID " + personId + " does not exist on Oracle HRMS server.");
							}
							throw new ObjectNotFoundException("Person with person ID " + personId
									+ " does not exist on Oracle HRMS server");
						}

					}
				}
				// Final check: a null object throws, unless more batch ids remain.
				if ((null == ro) && (!isPersonIdsExists)) {
					throw new ObjectNotFoundException("Person with person ID " + personId
							+ " does not exist on Oracle HRMS server");
				}
			} else if (_currObjType == ObjectType.ROLE) {
				ro = groupAggregation();
			}
		} catch (ObjectNotFoundException exception) {
			// ObjectNotFoundException passes through unchanged, which getObject relies on for its
			// fallbacks. Anything else becomes a RuntimeException.
			throw exception;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			JDBCUtil.closeStatement(preStatement);
			JDBCUtil.closeResult(organisationStatusResults);
		}
		return ro;
	}

	/**
	 * Builds a comma separated list of the given number of JDBC placeholders.
	 */
	private String getPlaceHolder(final int size) {
		// Worked cases: 3 gives ?,?,? and 1 gives ?, while 0 or a negative size gives an empty
		// string.
		int count = size;
		StringBuffer placeHolder = new StringBuffer();
		for (; count > 0; count--) {
			if (count == 1) {
				placeHolder.append("?");
			} else {
				placeHolder.append("?,");
			}
		}
		return placeHolder.toString();
	}

	/**
	 * Method to return User_Id based on username if the User exists. Otherwise
	 * it throws an exception for provisioning operations and returns -2 for
	 * other operations.
	 * 
	 * @param con          - Connection Object.
	 * @param query        - Query string.
	 * @param loginUser    - Proxy User Name.
	 * @param isProvision  - True if user Id used for provisioning operation.
	 * @return userId
	 * @throws ConnectorException
	 */
	private int getUserIdForProxyUser(Connection con, final String query, final String loginUser,
			final boolean isProvision) throws ConnectorException {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		int userId = INVALID_USER_ID;
		try {
			stmt = getStatement(con, query.toString());
			// The configured name is upper-cased before binding, so only an upper-case USER_NAME
			// in FND_USER can match it.
			stmt.setString(1, loginUser.toUpperCase());
			rset = executeStatement(stmt, true);
			if (log.isDebugEnabled()) {
				log.debug("Query to extract USERID is " + query.toString());
			}
			if (rset.next()) {
				userId = rset.getInt("user_id");
			} else {
				// A missing user is raised as a plain Exception so that the same catch below logs
				// it and, in provisioning, wraps it.
				throw new Exception(
						new Message(Message.Type.Info, "con_oraclehrms_proxyuser_doesnot_exist", loginUser, null)
								.getLocalizedMessage());
			}
		} catch (Exception e) {
			// An ORA-00942 message gets the short grant warning instead of a logged stack trace.
			if (e.getMessage().contains("ORA-00942")) {
				log.warn("Exception in getUserIdForProxyUser method :: "
						+ "Service account should have grant permissions on FND_USER table.");
			} else {
				log.warn("Exception in getUserIdForProxyUser method ", e);
			}
			// Provisioning rethrows. Any other caller gets -2 back and carries on without a proxy
			// user.
			if (isProvision) {
				throw new ConnectorException(e);
			}
		} finally {
			closeStatement(stmt);
			closeResult(rset);
		}
		return userId;
	}

	/**
	 * Looks up the user id of the configured proxy user.
	 * 
	 * @throws ConnectorException
	 */
	private void initializeProxyUser(final Connection con, final boolean isProvision) throws ConnectorException {
		String configSptEBSUser = this.getStringAttribute("sptProxyHRMSEBSUser");
		// When the attribute is unset, branoBexUserId keeps its current value.
		if (!Util.isNullOrEmpty(configSptEBSUser)) {
			// The value found replaces branoBexUserId even when it is -2, so a failed lookup
			// outside provisioning clears an id resolved earlier on this instance.
			branoBexUserId = getUserIdForProxyUser(con,
					"SELECT USER_ID FROM FND_USER WHERE USER_NAME = ?", configSptEBSUser,
					isProvision);
		}
	}

	public ResourceObject getPersonalData(final Schema schema, final Connection con, final String personId,
			final Map<String, Object> options) {
		ResultSet personalDataResults = null;
		ResourceObject ro = null;
		PreparedStatement prePersonalStatement = null;
		try {
			StringBuilder queryPersonalData = new StringBuilder();
			String personalEmpQuery = null;
			// No date or assignment condition: any row of the person qualifies, ordered so that
			// the row with the latest end date is built. This is how a person without a current
			// assignment, or one who has left, still comes back.
			queryPersonalData.append("select distinct person_id,employee_number ,");
			queryPersonalData.append(
					"full_name,person_id,first_name,last_name,middle_names,to_char(effective_start_date,'YYYYMMDD') AS START_DATE,");
			queryPersonalData.append(
					"to_char(effective_end_date,'YYYYMMDD') AS END_DATE,SEX AS GENDER,");
			queryPersonalData.append("email_address AS EMAIL_ADDRESS,");
			queryPersonalData.append("marital_status,to_char(date_of_birth,'YYYYMMDD') AS date_of_birth ");
			queryPersonalData.append("from ");
			queryPersonalData.append("per_all_people_f ");
			queryPersonalData.append("where ");
			queryPersonalData.append("person_id =? ORDER by END_DATE desc");
			personalEmpQuery = queryPersonalData.toString();
			if (log.isDebugEnabled()) {
				log.debug("Query for Personal data is " + personalEmpQuery);
			}
			prePersonalStatement = con.prepareStatement(personalEmpQuery);
			prePersonalStatement.setString(1, personId);
			personalDataResults = prePersonalStatement.executeQuery();
			if (personalDataResults.next()) {
				ro = buildObject(con, schema, personalDataResults, options, false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			JDBCUtil.closeResult(personalDataResults);
			JDBCUtil.closeStatement(prePersonalStatement);
		}

		return ro;
	}

	public ResourceObject groupAggregation() throws SQLException {
		// The only group this connector reports: a fixed identity and ROLE_NAME, both set to the
		// virtual role name, with object type group. It makes no database access.
		ResourceObject ro = new ResourceObject();
		ro.setAttribute("ROLE_NAME", "BranoBex_Proxy_Virtual");
		ro.setIdentity("BranoBex_Proxy_Virtual");
		ro.setObjectType("group");
		return ro;
	}

    /**
     * Holds every person id read at construction and hands out objects built per id or per batch.
     * In enhanced mode it walks people created by the proxy user first, then all current employees
     * and contractors in batches, buffering the objects in _nextList. It uses connector fields for
     * its pass state, the object type and the duplicate map.
     */
    protected class OracleAppsHRMSObjectIterator extends JDBCObjectIterator {

        /**
         * Options passed on to every object build.
         */
        Map<String, Object> _ops;
        protected ResourceObject _next;
        protected ResultSet _result;
        protected Schema _schema;
        protected Connection _connection;
        protected PreparedStatement _statement;
        /**
         * Ids still to process. hasNext removes them from the front, one or a batch at a time, and
         * initValidAggQuery replaces the whole list for the second pass.
         */
        private List<String> _personIDs;

        /**
         * Objects built but not yet returned in enhanced mode and for groups; next() takes them
         * from the front. Non-enhanced account reads use _next instead.
         */
        protected List<ResourceObject> _nextList;

  /**
   * Join point descriptors for the iterator's members, filled by the iterator's ajc$preClinit.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;
  private static JoinPoint.StaticPart ajc$tjp_1;
  private static JoinPoint.StaticPart ajc$tjp_2;
  private static JoinPoint.StaticPart ajc$tjp_3;
  private static JoinPoint.StaticPart ajc$tjp_4;
  private static JoinPoint.StaticPart ajc$tjp_5;
  private static JoinPoint.StaticPart ajc$tjp_6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static JoinPoint.StaticPart ajc$tjp_9;
  private static JoinPoint.StaticPart ajc$tjp_10;
  private static JoinPoint.StaticPart ajc$tjp_11;

        public OracleAppsHRMSObjectIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con, Map<String, Object> options) throws SQLException {
            // The parent receives the same statement and result. init then reads that result to
            // the end and closes it.
            super(schema, statement, result, con);
            _ops = options;
            _connection = con;
            _result = result;
            _statement = statement;
            _schema = schema;
            _nextList = new ArrayList<>();
            init();
        }

        public void init() throws SQLException {
            _personIDs = new ArrayList<>();
            String individualResult;
            // Every id is read before any object is built, so the first statement and result can
            // be closed and the connection reused for the per-person queries.
            while (_result.next()) {
                individualResult = _result.getString("PERSON_ID");
                _personIDs.add(individualResult);
            }
            closeOpenCursors();
        }

        @Override
        public boolean hasNext() {
            boolean status = true;
            boolean gotData = false;
            boolean isPersonIdsExists = false;

            LoggerUtil.unsetNativeIdentity();

            try {
                if (_currObjType == ObjectType.ACCOUNT) {

                    // Loops until an object is ready or a branch settles the outcome. Branches
                    // that find nothing leave gotData false and go round again with the next id or
                    // batch.
                    while (!gotData) {

                        if (useEnhancedAggregation) {

                            // First pass walks the proxy users, second pass all valid employees and contractors in batches
                            if (!isValidUserAggCalled && !_personIDs.isEmpty()) {
                                // Proxy pass, one id per turn: checkCreatedByBranobexUser adds a
                                // new object to _nextList and returns true, or returns false when
                                // the person is not found or was already returned.
                                String id = _personIDs.remove(0);
                                LoggerUtil.setNativeIdentity(id);
                                gotData = checkCreatedByBranobexUser(id);
                            } else if (isValidUserAggCalled && (!_personIDs.isEmpty())) {
                                if (_nextList.isEmpty()) {
                                    // A new batch is taken only after every object from the
                                    // previous batch has been handed out. isPersonIdsExists tells
                                    // populateObject that more ids remain, so a batch with no rows
                                    // does not throw.
                                    List<String> ids = getBatchPersonId(hrmsAggreQueryBatchSize);

                                    if (!_personIDs.isEmpty()) {
                                        isPersonIdsExists = true;
                                    }
                                    gotData = checkResourceObjectStatusForIds(ids, isPersonIdsExists);
                                } else {
                                    status = true;
                                    break;
                                }
                            } else if (isValidUserAggCalled && _personIDs.isEmpty()) {
                                // All ids used: true is returned while buffered objects remain,
                                // then false.
                                if (!_nextList.isEmpty()) {
                                    status = true;
                                    break;
                                } else {
                                    status = false;
                                    break;
                                }
                            } else if (!isValidUserAggCalled && _personIDs.isEmpty()) {

                                // Set before the new query runs, so later calls stay in the batch
                                // branches. As a connector field it also stays set for a later
                                // iterator from the same instance, which then starts straight in
                                // the batch branches.
                                isValidUserAggCalled = true;
                                closeOpenCursors();

                                // The second query's statement and result replace the fields, so
                                // close() and closeOpenCursors act on them from now on.
                                _statement = getStatement(_connection,iterateObjectsSQLForAllValidEmpAndContractors());
                                _result = executeStatement(_statement, true);


                                // Replaces _personIDs with the new result; the loop then goes on
                                // to the batch branches.
                                initValidAggQuery();



                            } else {
                                status = false;
                                break;
                            }

                        }
                        else {

                            // Non-enhanced: one id per turn until populateObject returns an object
                            // into _next.
                            if (_personIDs.isEmpty()) {
                                status = false;
                                break;
                            }

                            String id = _personIDs.remove(0);
                            LoggerUtil.setNativeIdentity(id);
                            gotData = checkResourceObjectStatus(id);

                        }

                    }

                } else if (_currObjType == ObjectType.ROLE) {

                    if(useEnhancedAggregation) {

                        // The virtual group is produced only once: the first call adds it and
                        // returns true, and any later call returns false.
                        if (null!=_nextList && !isgroupAggCalled) {
                            _nextList.add(groupAggregation());
                            isgroupAggCalled = true;
                            status = true;
                        } else {
                            status = false;
                        }

                    } else {
                        throw new RuntimeException(new Message("con_oracle_hrms_not_groupagg_without_useenhanced").getLocalizedMessage());
                    }
                }

            } catch(Exception e){
                // An ORA-00942 error is turned into NoSuchElementException, carrying a localised
                // insufficient-permission message with the original exception text appended.
                // Anything else becomes a RuntimeException.
                if(e.getMessage() != null && e.getMessage().contains("ORA-00942"))
                    throw new NoSuchElementException(new Message(Message.Type.Info,"ora_hrms_msg_with_suggestion",InsufficientPermissionException.class.getSimpleName(),
                            new Message(Message.Type.Info,"con_aggregate_oracle_hrms_insufficientPermission_exception_00942_suggestion").toString(),
                            new Message(Message.Type.Info,"con_aggregate_oracle_hrms_insufficientPermission_exception_00942_error",OracleHRMSExceptionOperationTypes.ITERATE, null).toString()
                    ).toString()+ e);
                throw new RuntimeException(e);
            }

            return status;
        }

        public boolean initValidAggQuery() throws SQLException {

            // Same steps as init, for the second query: replaces _personIDs with its ids, closes
            // its cursors, and returns true when no ids came back.
            _personIDs = new ArrayList<>();
            String individualResult;
            while (_result.next()) {
                individualResult = _result.getString("PERSON_ID");
                _personIDs.add(individualResult);
            }
            closeOpenCursors();

            return _personIDs.isEmpty();
        }


        private List<String> getBatchPersonId(int batchSizeForHRMSEnhancedAgg) {
            List<String> personIds = new ArrayList<>();
            if (!_personIDs.isEmpty()) {
                // Worked example: 120 ids with batch size 50 give batches of 50, 50 and 20.
                // removeAll drops every element equal to a taken id, which removes only the taken
                // ones because the query's DISTINCT keeps the ids unique.
                if (_personIDs.size() >= batchSizeForHRMSEnhancedAgg) {

                    personIds.addAll(_personIDs.subList(0, batchSizeForHRMSEnhancedAgg));
                    _personIDs.removeAll(personIds);

                } else {
                    personIds.addAll(_personIDs);
                    _personIDs.removeAll(personIds);
                }
            }

            return personIds;
        }

        public boolean checkCreatedByBranobexUser(String id) throws ObjectNotFoundException {
            boolean resourceObjectStatus = false;
            ResourceObject ro = null;

            try {
                // aggregationQueryForProxyUser returns null when neither of its queries matches,
                // and such a person is skipped without an error.
                ro = aggregationQueryForProxyUser(_schema, _connection, id, _ops);

                if (ro != null) {

                    String identity = ro.getIdentity();

                    // Checking the shared map stops a person from being returned twice, including
                    // later in the batch pass.
                    if (!mapOfIdentityToSkipDuplicate.containsKey(identity)) {

                        resourceObjectStatus = true;
                        _nextList.add(ro);
                        mapOfIdentityToSkipDuplicate.put(identity, identity);
                    }
                }
            } catch (ObjectNotFoundException exception) {
                if (log.isWarnEnabled()) {
                    log.warn("ObjectNotFoundException in checkResourceObjectStatus method for identity " + id + " Exception : " + exception);
                }
            }
            catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("RuntimeException in checkResourceObjectStatus method for person ID " + id + " Exception : " + e);
                }
                throw new RuntimeException(e);
            }

            return resourceObjectStatus;
        }



        public boolean checkResourceObjectStatus(String id) throws ObjectNotFoundException {
            boolean resourceObjectStatus = false;
            try {

                // personIds and nextList are null, so populateObject takes its single-person path
                // and leaves the object in _next.
                _next = populateObject(_schema, _connection, id, _ops, null, null, false);
                if (_next != null) {

                    resourceObjectStatus = true;

                }
            } catch (ObjectNotFoundException exception) {
                if (log.isWarnEnabled()) {
                    log.warn("ObjectNotFoundException in checkResourceObjectStatus method for identity " + id + " Exception : " + exception);
                }
            }
            catch (Exception e) {

                if (log.isWarnEnabled()) {
                    log.warn("RuntimeException in checkResourceObjectStatus method for person ID " + id + " Exception : " + e);
                }
                throw new RuntimeException(e);
            }

            return resourceObjectStatus;
        }

        public boolean checkResourceObjectStatusForIds(List<String> personIds, boolean isPersonIdsExists) throws ObjectNotFoundException {
            boolean resourceObjectStatus = false;
            try {

                // Fills _nextList in place with the batch's new objects. _next is set to the last
                // object built, or null.
                _next = populateObject(_schema, _connection, null, _ops, personIds, _nextList, isPersonIdsExists);
                if (_next != null || !_nextList.isEmpty()) {

                    resourceObjectStatus = true;

                }

                // If the batch produced only people already returned, _nextList stays empty and
                // _next is a duplicate, so the batch does not count as data and hasNext moves on.
                if(null!=_next && (_nextList.isEmpty()) && mapOfIdentityToSkipDuplicate.containsKey(_next.getIdentity())){
                    resourceObjectStatus=false;
                }

            } catch (ObjectNotFoundException exception) {
                // The last batch with no organisation rows ends here, because isPersonIdsExists is
                // false, and counts as no data.
                if (log.isWarnEnabled()) {
                    log.warn("ObjectNotFoundException in checkResourceObjectStatusForIds method for identity " + personIds + " Exception : " + exception);
                }
            }
            catch (Exception e) {

                if (log.isWarnEnabled()) {
                    log.warn("RuntimeException in checkResourceObjectStatusForIds method for person ID " + personIds + " Exception : " + e, e);
                }
                throw new RuntimeException(e);
            }

            return resourceObjectStatus;
        }

        @Override
        public ResourceObject next() throws NoSuchElementException {
            ResourceObject ro = null;
            // Non-enhanced: returns _next without clearing it, so each next must follow a hasNext
            // that loaded a fresh object. A second next without hasNext returns the same object
            // again.
            if (!useEnhancedAggregation) {
                if (_next == null) {
                    throw new NoSuchElementException();
                }

                ro = _next;

            } else {

                if (_nextList == null || _nextList.isEmpty()) {
                    throw new NoSuchElementException();
                }

                // Enhanced accounts and groups take the oldest buffered object, and each is
                // returned once.
                ro = _nextList.remove(0);

                LoggerUtil.setNativeIdentity(ro.getIdentity());
            }

            return ro;
        }




        public void closeOpenCursors() {
            try {
                // Closes whatever statement and result the fields currently point at. Errors are
                // only logged, so close() still reaches the connection.
                closeStatement(_statement);
                closeResult(_result);
            } catch (Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in closeOpenCursors ", e);
                }
            }
        }

        @Override
        public void close() {
            closeOpenCursors();
            try {
                if (_connection != null) {
                    // The iterator owns this connection, which iterateObjects opened for it.
                    _connection.close();
                    _connection = null;
                }
            }

            catch (SQLException e) {
                if (log.isErrorEnabled()) {
                    String err = "Failure closing JDBC connection: " + e.getMessage();
                    log.error(err, e);
                }
            }
            // All fields are cleared after closing.
            _connection = null;
            _statement = null;
            _result = null;
        }

  // Builds the AspectJ join point descriptors for the iterator's advised members.
  private static void ajc$preClinit() {
   Factory factory = new Factory("OracleAppsHRMSConnector.java", OracleAppsHRMSObjectIterator.class);
   // The constructor signature lists the enclosing connector as its first parameter, this$0, since
   // an inner class constructor receives the outer instance.
   ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "branobex.connector.OracleAppsHRMSConnector:branobex.object.Schema:java.sql.PreparedStatement:java.sql.ResultSet:java.sql.Connection:java.util.Map", "this$0:schema:statement:result:con:options", "java.sql.SQLException"), 2876);
   ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "init", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "java.sql.SQLException", "void"), 2891);
   ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "close", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "", "void"), 3192);
   // This entry describes the iterator class's static initialisation rather than a member.
   ajc$tjp_11 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator"), 0);
   ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasNext", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "", "boolean"), 2907);
   ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "initValidAggQuery", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "java.sql.SQLException", "boolean"), 3014);
   // Each method entry gives the method name, the declaring type, the parameter types and names,
   // the thrown types and the return type, all as text.
   ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getBatchPersonId", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "int", "batchSizeForHRMSEnhancedAgg", "", "java.util.List"), 3033);
   ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkCreatedByBranobexUser", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "java.lang.String", "id", "branobex.connector.ObjectNotFoundException", "boolean"), 3055);
   ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkResourceObjectStatus", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "java.lang.String", "id", "branobex.connector.ObjectNotFoundException", "boolean"), 3091);
   ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkResourceObjectStatusForIds", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "java.util.List:boolean", "personIds:isPersonIdsExists", "branobex.connector.ObjectNotFoundException", "boolean"), 3119);
   ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "next", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "java.util.NoSuchElementException", "branobex.object.ResourceObject"), 3150);
   ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "closeOpenCursors", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "", "void"), 3178);
  }
    }

	/**
	 * The aspect instance that localAspectOf returns.
	 */
	private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
	/**
	 * Descriptors for the connector's constructor, its static initialisation and its methods,
	 * filled by ajc$preClinit.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;

	/**
	 * Returns the static field as it is, without creating an instance.
	 */
	public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
		return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
	}

	/**
	 * Builds the static join point descriptors (signature and source line) used
	 * when tracing the connector's constructor and methods.
	 */
	private static void ajc$preClinit() {
		// The factory is tied to this class, so every descriptor it makes names
		// OracleAppsHRMSConnector as the declaring type.
		Factory factory = new Factory("OracleAppsHRMSConnector.java", OracleAppsHRMSConnector.class);
		// The constructor descriptor gives parameter types and names as colon-separated text; here
		// there is a single Application.
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Application", "application", ""), 102);
		// Method descriptors take the method name, declaring class, parameter types, parameter
		// names, thrown types and return type as text, with empty strings for none.
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getHRMSBatchSize", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"", "int"), 189);
		ajc$tjp_10 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "checkIfPersonExist", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:java.sql.Connection", "person_id:connection",
				"branobex.connector.ConnectorException", "java.lang.String"), 730);
		// Nested types such as AbstractRequest are written with a $ separator, as in their binary
		// names.
		ajc$tjp_11 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "setUserAttributes", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 778);
		ajc$tjp_12 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "checkIfUpdateModeSelected", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.List", "provisioning_list", "", "java.lang.String"), 876);
		ajc$tjp_13 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "createEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.Map:java.sql.Connection", "attrMap:connection",
				"java.sql.SQLException:branobex.connector.ConnectorException", "void"), 907);
		ajc$tjp_14 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getCreateProcedureQuery", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.Map", "attrMap", "", "java.lang.String"), 1037);
		ajc$tjp_15 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getFormattedDate", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.Object", "objAttrValue", "branobex.connector.ConnectorException", "java.lang.String"), 1111);
		ajc$tjp_16 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "addJobToEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String", "connection:job:start_date",
				"java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1153);
		ajc$tjp_17 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getJobProcedureQuery", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String", "start_date", "", "java.lang.String"), 1181);
		ajc$tjp_18 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getJobIdFromJobName", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:job", "branobex.connector.ConnectorException",
				"java.lang.Long"), 1241);
		ajc$tjp_19 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getAssignmentIdOfEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "branobex.connector.ConnectorException", "java.lang.Long"), 1274);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "testConfiguration", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "void"), 202);
		ajc$tjp_20 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "attrMapForCreateUser", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AttributeRequest:java.util.Map", "provElements:attrMap",
				"branobex.connector.ConnectorException", "void"), 1310);
		ajc$tjp_21 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getSupportedFeatures", "branobex.connector.OracleAppsHRMSConnector", "",
				"", "", "java.util.List"), 1376);
		ajc$tjp_22 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 1398);
		ajc$tjp_23 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "disable", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 1464);
		ajc$tjp_24 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "disableEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:nativeIdentity",
				"branobex.connector.ConnectorException", "boolean"), 1495);
		ajc$tjp_25 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "actualTerminateEmp", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:long:java.util.Map", "connection:personTypeId:periodOfServiceIdDetails",
				"branobex.connector.ConnectorException", "boolean"), 1523);
		ajc$tjp_26 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getactualTerminateUserQuery", "branobex.connector.OracleAppsHRMSConnector",
				"", "", "", "java.lang.String"), 1552);
		ajc$tjp_27 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getServiceIdAndObjectVerNumOfPerson",
				"branobex.connector.OracleAppsHRMSConnector", "java.sql.Connection:java.lang.String",
				"connection:nativeIdentity", "branobex.connector.ConnectorException", "java.util.Map"), 1671);
		ajc$tjp_28 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getPersonTypeIdOfExEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:nativeidentity",
				"branobex.connector.ConnectorException", "long"), 1724);
		ajc$tjp_29 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getBusinessGrpIdFromPerson", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:nativeidentity",
				"branobex.connector.ConnectorException", "java.lang.Long"), 1764);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDefaultSchemas", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"", "java.util.List"), 232);
		ajc$tjp_30 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "create", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 1802);
		ajc$tjp_31 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "provision", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan", "plan",
				"branobex.tools.GeneralException:branobex.connector.ConnectorException",
				"branobex.object.ProvisioningResult"), 1825);
		ajc$tjp_32 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getApplicationIdFromAppName", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "", "void"), 1915);
		ajc$tjp_33 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getResponsibilityIdFromKey", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "", "void"), 1944);
		ajc$tjp_34 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "schemaForRequest", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest", "request",
				"branobex.connector.SchemaNotDefinedException", "branobex.object.Schema"), 1977);
		ajc$tjp_35 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "initObjectType", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "void"), 1997);
		ajc$tjp_36 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getObject", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options",
				"branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
				"branobex.object.ResourceObject"), 2023);
		ajc$tjp_37 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "aggregationQueryForProxyUser",
				"branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema:java.sql.Connection:java.lang.String:java.util.Map", "schema:con:id:options",
				"branobex.connector.ObjectNotFoundException", "branobex.object.ResourceObject"), 2111);
		// The return type is written as JDBCConnector$JDBCObjectIterator, the binary name of the
		// iterator's parent type.
		ajc$tjp_38 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "iterateObjects", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
				"branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 2254);
		ajc$tjp_39 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getWorkTelephoneAttribute", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:personId", "branobex.connector.ConnectorException",
				"java.lang.String"), 2334);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "checkDateFormat", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:boolean", "srcDate:fromProvision", "branobex.connector.ConnectorException",
				"java.lang.String"), 290);
		ajc$tjp_40 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "iterateObjectsSQL", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"", "java.lang.String"), 2366);
		ajc$tjp_41 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "iterateObjectsSQLForAllValidEmpAndContractors",
				"branobex.connector.OracleAppsHRMSConnector", "", "", "", "java.lang.String"), 2391);
		ajc$tjp_42 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "buildObject", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:branobex.object.Schema:java.sql.ResultSet:java.util.Map:boolean",
				"connection:schema:result:options:isSingle",
				"java.sql.SQLException:branobex.connector.ConnectorException:branobex.tools.GeneralException",
				"branobex.object.ResourceObject"), 2428);
		ajc$tjp_43 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getMapWithFormatedDates", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.Map", "map", "", "void"), 2451);
		ajc$tjp_44 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "populateObject", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema:java.sql.Connection:java.lang.String:java.util.Map:java.util.List:java.util.List:boolean",
				"schema:con:personId:options:personIds:nextList:isPersonIdsExists",
				"java.lang.Exception:branobex.connector.ObjectNotFoundException", "branobex.object.ResourceObject"),
				2493);
		ajc$tjp_45 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getPlaceHolder", "branobex.connector.OracleAppsHRMSConnector", "int",
				"count", "", "java.lang.String"), 2699);
		ajc$tjp_46 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getUserIdForProxyUser", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String:boolean",
				"connection:query:loggedInUserName:isProvision", "branobex.connector.ConnectorException", "int"), 2727);
		ajc$tjp_47 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "initializeProxyUser", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:boolean", "connection:isProvision", "branobex.connector.ConnectorException",
				"void"), 2779);
		ajc$tjp_48 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPersonalData", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema:java.sql.Connection:java.lang.String:java.util.Map",
				"schema:con:personId:options", "", "branobex.object.ResourceObject"), 2796);
		ajc$tjp_49 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "groupAggregation", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"java.sql.SQLException", "branobex.object.ResourceObject"), 2838);
		ajc$tjp_5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.OracleAppsHRMSConnector", "",
				"", "", "java.util.List"), 317);
		// This entry describes the connector class's static initialisation rather than a member.
		ajc$tjp_50 = factory.makeSJP("staticinitialization",
				factory.makeInitializerSig("8", "branobex.connector.OracleAppsHRMSConnector"), 62);
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "modify", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 355);
		ajc$tjp_7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "updateWorkTelephone", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest",
				"connection:personId:phoneNumber:attributeRequest", "branobex.connector.ConnectorException", "void"),
				368);
		ajc$tjp_8 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "updateEmailDetails", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest:java.lang.String",
				"connection:personId:employeeEmail:attributeRequest:updateMode",
				"branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException:java.sql.SQLException",
				"void"), 526);
		ajc$tjp_9 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getCurrentDate", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "branobex.connector.ConnectorException", "java.util.Date"), 696);
	}
}
