package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * This Connector is the JDBC connector which will perform the
 * provisioning on Oracle Apps HRMS.
 */
public class OracleAppsHRMSConnector extends JDBCConnector {

	private static Log log = LogFactory.getLog(OracleAppsHRMSConnector.class);

	private SimpleDateFormat _displayDateformatter;
	private long _lastPersonId;

	/**
	 * Returns null when no row matches. If several rows match, the last one read is returned.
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

		String objAttrName = null;
		Object objAttrValue = null;
		AttributeRequest provElements = null;
		Operation oprForAttributeReq = null;
		String error = null;
		String nativeIdentity = null;
		Map<String, Object> attrMap = new HashMap<String, Object>();
		try {
			final ObjectOperation operation = objectReq.getOp();
			// Every operation except Create must name a person that already exists before any
			// attribute is handled.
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
			// UPDATE_MODE is read before the loop so that an email update sees it wherever it sits
			// in the list.
			updateMode = checkIfUpdateModeSelected(provisioning_list);
			if (provisioning_list != null) {
				ListIterator itrProvList = provisioning_list.listIterator();

				while (itrProvList.hasNext()) {

					error = null;
					provElements = (AttributeRequest) itrProvList.next();
					objAttrName = provElements.getName();
					objAttrValue = provElements.getValue();
					// Create or Modify
					if (operation.equals(ObjectOperation.Create)) {
						// On Create, blank values and operations other than Add or Set are skipped
						// without an error.
						if (null != objAttrValue
								&& objAttrValue.toString().length() > 0) {
							oprForAttributeReq = provElements.getOp();
							if (oprForAttributeReq.equals(Operation.Add)
									|| oprForAttributeReq.equals(Operation.Set)) {
								attrMapForCreateUser(provElements, attrMap);
							} 
						}
					} else if (operation.equals(ObjectOperation.Modify)) {
						if (null != objAttrValue
								&& objAttrValue.toString().length() > 0) {
							oprForAttributeReq = provElements.getOp();
							if (oprForAttributeReq.equals(Operation.Add)
									|| oprForAttributeReq.equals(Operation.Set)) {
							// Modify supports only EMAIL_ADDRESS and WORK_TELEPHONE. UPDATE_MODE
							// is accepted without action because it was already read, and any
							// other name fails that attribute.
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
							// On Modify, a blank value fails the attribute whatever its operation.
							error = objAttrName+" field cannot be blank ";
						}
					}
					// A failure is attached to that attribute's request, and the loop goes on to
					// the next one.
					if (!Util.isNothing(error)) {
						ProvisioningResult provisioningResult = new ProvisioningResult();
						provisioningResult.setStatus(ProvisioningResult.STATUS_FAILED);
						provisioningResult.addError(error);
						provElements.setResult(provisioningResult);
					}
				}
			}
			if (operation.equals(ObjectOperation.Create)) {
				// A Create with no usable Add or Set values fails before the API is called.
				if(Util.isEmpty(attrMap)){
					throw new ConnectorException(new Message("con_oraclehrms_not_mandatory_field").getLocalizedMessage());
				}
				createEmployee(attrMap, connection);
			}
		} catch (Exception exception) {
			// An existence failure is rethrown for every operation, and any failure on Create is
			// rethrown. For other operations the exception text is added to the pending error.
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
			// Close connection
			JDBCUtil.closeConnection(connection);
			// The connection passed in is always closed here. A leftover error is attached to the
			// last attribute request processed.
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
		// The name is matched case-sensitively and the first UPDATE_MODE wins. Returns null when
		// it is absent.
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
		  
		temp = (String) attrMap.get("GENDER");
		if (!Util.isNullOrEmpty(temp)) { 
			gender = temp; }

		temp = (String) attrMap.get("START_DATE");
		if (temp != null) {
			start_date = temp;
		}
		
		// When KNOWN_AS is not given it becomes "first last", e.g. "Ann" and "Lee" give "Ann Lee".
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
		// PERSON_TYPE is required here, but it is not passed to the API call.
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

	    String createUserProcedure = getCreateProcedureQuery(attrMap);
		log.debug("Procedure used to create Employee:- "+createUserProcedure);


		creatUserStatement = connection.prepareCall(createUserProcedure);
		// Placeholders are bound in the order getCreateProcedureQuery emits them, so each optional
		// value must be skipped here exactly when its placeholder is left out there. For example,
		// with no START_DATE and no middle name, email, telephone, birth date or title: last name
		// is 1, first name 2, gender 3, known-as 4, and the person id output is 5.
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

		// p_sex is always in the call, so gender is bound even when it is null.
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
		// p_person_id is the last placeholder in the call, so its value is read from the index the
		// binding stopped on. It stays in _lastPersonId after the call returns.
		_lastPersonId = creatUserStatement.getLong(parameterIndex);
		log.info("Employee created successfully for '" + know_as + "' personid:-" + _lastPersonId);
		
		// The job is added only after the employee exists, using the same start date, which may be
		// null.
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

			createUserProcedure.append("p_hire_date => to_date(");
			// A missing START_DATE hires on the database's current date and adds no placeholder.
			if (attrMap.get("START_DATE") == null)
				createUserProcedure.append("SYSDATE");
			else
				createUserProcedure.append("?");
			createUserProcedure.append(") , ");

			// The business group comes from the session profile, not from the plan.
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

			// Outputs other than the person id go into PL/SQL locals and are not returned to Java.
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
			if (null != objAttrValue) {
				// Only exact String or Date classes are handled, because getClass().equals does
				// not match subclasses. Any other type gives null.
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
			log.error(new Message(Message.Type.Info,
					"con_oraclehrms_date_format_error", tempDate, null)
					.toString());
			// Only the message is kept and the original cause is dropped.
			throw new ConnectorException(e.getMessage());
		}
		return tempDate;
	}
}
