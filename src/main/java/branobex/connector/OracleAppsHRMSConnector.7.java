package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.oraclehrms.OracleHRMSExceptionHandlerService;
import branobex.connector.oraclehrms.OracleHRMSExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;

/**
 * Oracle Apps HRMS JDBC Connector which contains methods to connect Oracle Applications Human Resource Management Systems and perform the Account Aggregation operation.
 */
public class OracleAppsHRMSConnector extends JDBCConnector {
	
	private static Log log = LogFactory.getLog(OracleAppsHRMSConnector.class);
	/**
	 * This is set from aggregateOnlyOrganisationData each time iterateObjects runs.
	 */
	public boolean _aggregateMode;
	private int branoBexUserId; // the user id configured in the application
									// configuration
	private boolean useEnhancedAggregation; // the useEnhancedAggregation flag
											// for the connector
	private boolean aggregatePersonWithoutSupervisor; // flag to aggregate
														// persons with out
														// supervisor
	private boolean aggregatePersonsWithoutDefaultUserPersonType; // flag to aggregate
														// persons with out
														// default user person type
	private OracleHRMSExceptionHandlerService _exceptionHandlerService;
	/**
	 * This is passed to the exception handler so errors are reported against the operation in
	 * progress.
	 */
	private OracleHRMSExceptionOperationTypes _currOpType;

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

			// The supervisor table a3 is added only together with its join at line 98. Add or
			// remove both, or the query either fails on an unknown alias or cross-joins every
			// person row.
			if (!aggregatePersonWithoutSupervisor) {
				queryForJob.append("per_all_people_f a3, ");
			}

			queryForJob.append("hr_all_organization_units  a5, ");
			queryForJob.append("per_person_types  a6, per_job_groups  a7,per_jobs  a8, ");
			queryForJob.append("per_assignment_status_types   a9, ");
			queryForJob.append("per_person_type_usages_f  a10 ");

			// The person id is bound as a string. Person, assignment and type usage rows must all
			// be effective today.
			queryForJob.append("WHERE a1.person_id = ? AND a2.assignment_number IS NOT NULL ");
			queryForJob.append("AND a1.effective_start_date <=sysdate and a1.effective_end_date >=sysdate ");
			queryForJob.append("AND a2.effective_start_date <= SYSDATE ");
			queryForJob.append("AND a2.effective_end_date >= SYSDATE ");
			queryForJob.append("AND a1.person_id = a2.person_id ");

			// When people without a supervisor are excluded, an assignment is kept only if its
			// supervisor_id matches a person row effective today. A blank or ended supervisor
			// drops the person.
			if (!aggregatePersonWithoutSupervisor) {
				queryForJob.append("AND a3.effective_start_date <= sysdate ");
				queryForJob.append("AND a3.effective_end_date >= sysdate ");

				queryForJob.append("AND a2.supervisor_id = a3.person_id ");
			}
			queryForJob.append("AND a1.person_id = a10.person_id ");

			queryForJob.append("AND a6.person_type_id = a10.person_type_id ");
			
			// The default person type filter is left out when any person type is allowed. A person
			// with several current type usages can then match several rows, and line 117 picks
			// one.
			if (!aggregatePersonsWithoutDefaultUserPersonType) {
				queryForJob.append("AND a6.default_flag = 'Y' ");
			}

			queryForJob.append("AND a10.effective_start_date <= SYSDATE ");
			queryForJob.append("AND a10.effective_end_date >= SYSDATE ");

			queryForJob.append("AND a2.organization_id = a5.organization_id AND a2.business_group_id = a7.business_group_id ");
			queryForJob.append("AND a2.job_id = a8.job_id  AND a2.assignment_status_type_id = a9.assignment_status_type_id ");
			// Only the first row is used, so this ordering decides which record wins: the latest
			// person end date, then the most recent assignment start. The YYYYMMDD text from
			// TO_CHAR sorts the same as the dates themselves.
			queryForJob.append(" AND a1.created_by = ?  ORDER BY end_date DESC,assignment_start_date DESC");

			sql = queryForJob.toString();
			 if(log.isDebugEnabled()){
			log.debug(	"Query for fetching users created Branobex proxy user is "
							+ sql);
			 }
			preStatement = con.prepareStatement(sql);
			preStatement.setString(1, id);

			if (branoBexUserId != -2) {
				preStatement.setInt(2, branoBexUserId);
			}

			organisationStatusResults = preStatement.executeQuery();

			if (organisationStatusResults.next()) {
				ro = buildObject(con, schema, organisationStatusResults,
						options, false);
			} else {
				// This second query runs only when the first finds nothing. It has no per_jobs
				// join, so a current assignment without a matching job still yields the person. It
				// also returns supervisor_id and position_id instead of job.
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

				if (branoBexUserId != -2) {
					preStatementForCreatedByBranobex.setInt(2, branoBexUserId);
				}

				branobexUserResults = preStatementForCreatedByBranobex.executeQuery();

				if (branobexUserResults.next()) {
					ro = buildObject(con, schema, branobexUserResults,
							options, false);
				}

			}
			
			// Records from either query carry the same fixed role name.
			if(ro!=null){
				ro.setAttribute("ROLE_NAME", "BranoBex_Proxy_Virtual");
			}
		} catch (final ObjectNotFoundException objNot) {
			if (log.isWarnEnabled()) {
				log.warn("ObjectNotFoundException in aggregationQueryForProxyUser method for identity " + id + " Exception : " + objNot, objNot);
			}
			// ObjectNotFoundException is passed up unchanged. Every other failure is wrapped in a
			// RuntimeException at line 211.
			throw objNot;
		} catch (final Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("ObjectNotFoundException in aggregationQueryForProxyUser method for identity " + id + " Exception : " + e, e);
			}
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

		// This is read again on each iteration, so a change to the application setting takes
		// effect on the next aggregation.
		_aggregateMode = this.getBooleanAttribute("aggregateOnlyOrganisationData");
		_currOpType = OracleHRMSExceptionOperationTypes.ITERATE;
		log.warn("FILTERS : [useEnhancedAggregation : "+ useEnhancedAggregation + "] [aggregateOnlyOrganisationData : "+ _aggregateMode + "] [Aggregate People Without a Supervisor/Manager : "+ aggregatePersonWithoutSupervisor +"] [Aggregate People with Any Person Type : " + aggregatePersonsWithoutDefaultUserPersonType+"]");

		try {

			// Get the JDBC Driver Class from the connector attributes.
			String driverClass = getStringAttribute("jdbcDriverClass");
			// If not FOUND then get the JDBC Driver Class from account schema
			// config.
			if (driverClass == null) {
				driverClass = (String) getRequiredSchemaConfig(schema,
						"driverClass");
			}
			// Get the JDBC URL from the connector attributes.
			String url = getStringAttribute("dbURL");
			// If not FOUND then get the JDBC URL from account schema config.
			if (url == null) {
				url = (String) getRequiredSchemaConfig(schema, "url");
			}
			final String user = (String) getRequiredSchemaConfig(schema, "user");
			final String password = getEncryptedSchemaConfig(schema, "password");
			// The driver class is loaded before DriverManager is asked for a connection.
			Class.forName(driverClass);
			schema_attr = schema.getAttributes();
			// A schema with no attributes is rejected before a connection is opened.
			if (schema_attr.isEmpty()) {
					throw new ConnectorException("Schema attributes cannot be zero");
			} else {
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
				// ClassCastException, which the catch at line 298 sends to the handler.
				OracleConnection ocon = (OracleConnection)connection;
				// With implicit caching on, up to 10 prepared statements are reused on this
				// connection, including the queries repeated for each person.
				ocon.setImplicitCachingEnabled(true);
				ocon.setStatementCacheSize(10);
				initializeProxyUser(connection, false);
				final String sql = iterateObjectsSQL();
				if(log.isDebugEnabled()) {
					log.debug("query is  " + sql);
				}
				statement = getStatement(connection, sql);
				// The enhanced SQL from line 312 is the only one with a placeholder, so the user
				// id is bound only in that mode.
				if (useEnhancedAggregation) {
					statement.setInt(1, this.branoBexUserId);
				}
				results = executeStatement(statement, true);
				// The connection, statement and result set are handed to the iterator and not
				// closed here.
				iterator = new OracleAppsHRMSObjectIterator(schema, statement,
																			results, connection, options);
			}
		} catch (final SQLException e) {
			// Failures go to the exception handler. If it returns instead of throwing, this method
			// returns a null iterator.
			_exceptionHandlerService.handleException(e, null, _currOpType);
		} catch (final Exception e) {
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
			// PER_ALL_PEOPLE_F holds several dated rows per person, so DISTINCT gives one id per
			// person effective today. Enhanced mode keeps only rows created by the configured user
			// that are either current employees with an employee number or current contingent
			// workers with an NPW number.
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
		// Unlike iterateObjectsSQL, this has no created_by filter. It returns an empty string when
		// enhanced aggregation is off.
		final StringBuilder sql = new StringBuilder();

		if (useEnhancedAggregation) {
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
		// The rule state is always null here. If no attribute map comes back, the method returns
		// null instead of an object.
		Map attributemap = buildMap(result, schema, _ruleState, connection);
	
		if (null != attributemap) {
			// Dates in the map are reformatted before the map is turned into a ResourceObject.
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
			// Only phones attached to a person row with type W1 are matched. The query has no
			// ORDER BY, so when there are several, whichever row comes first is returned. With
			// none, the result is null.
			getPhoneQuery.append("SELECT PHONE_NUMBER FROM PER_PHONES WHERE PARENT_ID=? AND PARENT_TABLE = 'PER_ALL_PEOPLE_F' AND PHONE_TYPE= ?");
			getPhoneStatement = connection.prepareStatement(getPhoneQuery.toString());
			getPhoneStatement.setString(1, personId);
			getPhoneStatement.setString(2, "W1");
			getPhoneResults = getPhoneStatement.executeQuery();
		
			if(getPhoneResults.next()){
				phone = getPhoneResults.getString("PHONE_NUMBER");
			}
		
		}catch(SQLException e){
			// SQL and other failures are both wrapped in ConnectorException.
			throw new ConnectorException(e);
		}catch(Exception e){
			throw new ConnectorException(e);
		}finally {
			JDBCUtil.closeStatement(getPhoneStatement);
			JDBCUtil.closeResult(getPhoneResults);
		}
		return phone;
	}

}
