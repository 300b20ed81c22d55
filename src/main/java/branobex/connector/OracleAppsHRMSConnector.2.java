package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;

public class OracleAppsHRMSConnector extends JDBCConnector {

	private static Log log;

	/**
	 * An enum with valid values for API parameter called p_datetrack_update_mode
	 */
	enum UpdateModes {
		/**
		 * These constant names are sent as strings through toString(). Renaming a constant changes
		 * the value passed to the API.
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
		// Updates the current work phone if one is found, otherwise creates one. In both cases the
		// phone is attached to PER_ALL_PEOPLE_F, with type W1.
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
			boolean newPhone = true;
			// This must match the 'W1' literal in the PL/SQL block below. Otherwise the lookup and
			// the write address different phone types.
			String workPhoneType = "W1";
			StringBuilder phoneDetails = new StringBuilder();
			phoneDetails.append("SELECT PHONE_ID, DATE_FROM, OBJECT_VERSION_NUMBER FROM PER_PHONES WHERE PARENT_ID= ?"
					+ " AND PARENT_TABLE = 'PER_ALL_PEOPLE_F' AND PHONE_TYPE= ?");
			// An open-ended row has a null DATE_TO, so BETWEEN is never true for it. Such a row is
			// only found by the fallback query below.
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
			if (newPhone) {
				if (log.isDebugEnabled()) {
					log.debug("Creating a new WorkTelephone number for person "
							+ identityID);
				}
				phBuilder.append("ln_phone_id PER_PHONES.PHONE_ID%TYPE; ");
				phBuilder
						.append("ln_object_version_number    PER_PHONES.OBJECT_VERSION_NUMBER%TYPE; ");
				// A new phone has no id or version yet, so both are left unset and the phone is
				// dated from today.
				phBuilder.append("l_date_from date := SYSDATE ; ");
			} else {
				if (log.isDebugEnabled()) {
					log
							.debug("Updating the existing WorkTelephone number for person "
									+ identityID);
				}
				// The declare block decides the bind positions. An existing phone has five
				// placeholders (id, version, date, number, parent), and a new phone has only the
				// last two. The setters below must follow the same order.
				phBuilder.append("ln_phone_id  PER_PHONES.PHONE_ID%TYPE := ? ; ");
				phBuilder
						.append("ln_object_version_number    PER_PHONES.OBJECT_VERSION_NUMBER%TYPE := ? ; ");
				phBuilder
						.append("l_date_from PER_PHONES.DATE_FROM%TYPE  := ? ; ");
			}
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
			// OBJECT_VERSION_NUMBER is sent back as it was read. If the row changed since the
			// lookup, the API may reject the call.
			phBuilder.append("p_object_version_number    => ln_object_version_number ");
			phBuilder.append("); ");
			phBuilder.append("END; ");
			if (log.isDebugEnabled()) {
				log
						.debug("Procedure used to update the work telephone is \n "
								+ phBuilder.toString());
			}
			callableStatement = conn.prepareCall(phBuilder.toString());
			if (newPhone) {
				callableStatement.setString(1, phoneNumber);
				callableStatement.setString(2, identityID);
				callableStatement.execute();
			} else {
				callableStatement.setString(1, phoneID);
				callableStatement.setString(2, objectVersionNumber);
				// The cast holds because dateFrom is only ever assigned from ResultSet.getDate,
				// which returns java.sql.Date.
				callableStatement.setDate(3, (java.sql.Date) dateFrom);
				callableStatement.setString(4, phoneNumber);
				callableStatement.setString(5, identityID);
				callableStatement.execute();
				SQLWarning warning = callableStatement.getWarnings();
				// Verify if warning is Null
				if (warning != null) {
					errorMessage = warning.getMessage();
				}
			}
		} catch (SQLException e) {
			if (log.isErrorEnabled()) {
				log
						.error("SQLException occurred while updating work-telephone of a person : "
								+ e);
			}
			// A message already taken from a warning takes precedence over the exception text.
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
			JDBCUtil.closeStatement(callableStatement);
			// Only a non-empty message marks the request as failed. A successful call leaves the
			// request result unchanged.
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

		// Sets the email on the person record, passing the employee number and object version read
		// from the row valid today. The DateTrack mode is chosen from the row start dates.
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
			// The range includes today, so a row that began today also lands here. Ascending order
			// makes the first row the nearest start date.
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
			// This placeholder comes after the four declared binds, so it is parameter 5.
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
			updateUserEmailStatement = connection.prepareStatement(emailUpdateAPI
					.toString());

			updateUserEmailStatement.setString(1, employeeNumber);
			updateUserEmailStatement.setString(2, userEmail);
			updateUserEmailStatement.setString(3, identityID);
			updateUserEmailStatement.setString(4, objectVersionNumber);

			// Set DateTrack update mode.
			Date currentDate = getCurrentDate(connection);

			// Only the calendar day is compared, and time of day is ignored. For example,
			// 2024-03-05 09:00 and 2024-03-05 00:00 give equal strings. Both values are formatted
			// in the JVM default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

			// Mode rules: a row starting today gets CORRECTION. A row starting later gets
			// UPDATE_CHANGE_INSERT, so the change is inserted before that row. With no such row, a
			// current row that began today gets CORRECTION. Otherwise UPDATE is used unless the
			// caller asked for CORRECTION.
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
			updateEmailResults = updateUserEmailStatement.executeQuery();
			SQLWarning warning = updateUserEmailStatement.getWarnings();
			// Any warning from the call is recorded as a failure, even though the call itself
			// returned normally.
			if (warning != null) {
				message = warning.getMessage();
			}

		} catch (SQLException e) {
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

			// The result is only set on failure. On success the request keeps whatever result it
			// already had.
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
			// Returns the database clock, not the application server clock. Returns null if the
			// query yields no row.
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

}
