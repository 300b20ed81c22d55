package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class OracleAppsHRMSConnector extends JDBCConnector {
	private static Log log;

	public boolean _aggregateMode;
	private int branoBexUserId;
	private boolean useEnhancedAggregation;

	private boolean aggregatePersonWithoutSupervisor;
	private boolean aggregatePersonsWithoutDefaultUserPersonType;
	Map<String, String> mapOfIdentityToSkipDuplicate;
	private ObjectType _currObjType;

	enum ObjectType {
		UNKNOWN, ACCOUNT, ROLE
	}

	/**
	 * The queries return these columns as YYYYMMDD text. Only non-empty values are passed to
	 * checkDateFormat, and null or empty ones are left as they are. Any failure is rethrown
	 * unchecked.
	 */
	public void getMapWithFormatedDates(Map<String, Object> resultMap) {
		String tempDate = null;
		try {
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

	/**
	 * This builds the account for one person, or for a batch when enhanced aggregation is on. In
	 * batch mode, new accounts are appended to nextList and the last row built is returned.
	 */
	public ResourceObject populateObject(final Schema schema, final Connection con, final String personId,
			final Map<String, Object> options, final List<String> personIds, final List<ResourceObject> nextList,
			final boolean isPersonIdsExists) throws Exception, ObjectNotFoundException {
		ResourceObject ro = null;
		ResultSet organisationStatusResults = null;
		PreparedStatement preStatement = null;
		String query;
		try {
			// For UNKNOWN the method returns null without querying.
			if (_currObjType == ObjectType.ACCOUNT) {
				StringBuilder queryForOrganisationStatus = new StringBuilder();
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
					// The single-person query binds exactly one id and always inner-joins the
					// supervisor, so a person without one returns no row.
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
					queryForOrganisationStatus
							.append("select distinct A1.employee_number,A1.full_name,A1.person_id as PERSON_ID,A1.first_name,A1.last_name,A1.middle_names,");
					queryForOrganisationStatus
							.append("to_char(A1.effective_start_date,'YYYYMMDD') AS START_DATE,to_char(A1.effective_end_date,'YYYYMMDD') AS END_DATE,");
					queryForOrganisationStatus
							.append("to_char(A2.effective_start_date,'YYYYMMDD') AS ASSIGNMENT_START_DATE,to_char(A2.effective_end_date,'YYYYMMDD') AS ASSIGNMENT_END_DATE,");
					queryForOrganisationStatus.append("A1.SEX AS GENDER, A1.email_address AS EMAIL_ADDRESS,");
					queryForOrganisationStatus
							.append("A1.marital_status,to_char(A1.date_of_birth,'YYYYMMDD') AS date_of_birth,");
					// This drops the supervisor join. Otherwise the inner join on A2.supervisor_id
					// = A3.person_id leaves out anyone without a supervisor whose own record is
					// active today.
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
					// The placeholder count must equal the number of ids bound in the loop below,
					// because every entry of personIds is bound in order to its own placeholder.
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
					// Unless enabled, only a person's default user person type matches, which
					// keeps one row per person type usage.
					if (!aggregatePersonsWithoutDefaultUserPersonType) {
						queryForOrganisationStatus.append("A6.default_flag='Y' and ");
					}
					queryForOrganisationStatus
							.append("A10.effective_start_date <=sysdate and A10.effective_end_date >=sysdate and ");
					queryForOrganisationStatus.append(" A2.POSITION_ID=A4.POSITION_ID and");
					queryForOrganisationStatus
							.append(" A2.organization_id=A5.organization_id and A2.business_group_id=A7.business_group_id and");
					// Only employee and contingent worker system person types are aggregated.
					queryForOrganisationStatus
							.append(" A2.JOB_ID=A8.JOB_ID and A2.ASSIGNMENT_STATUS_TYPE_ID=A9.ASSIGNMENT_STATUS_TYPE_ID and A6.SYSTEM_PERSON_TYPE in ('EMP','CWK') ORDER by END_DATE desc,ASSIGNMENT_START_DATE desc, BUSINESS_GROUP desc");
				}
				query = queryForOrganisationStatus.toString();
				if (log.isDebugEnabled()) {
					log.debug("Query for Organisational data is " + query);
				}
				preStatement = con.prepareStatement(query);
				if (!useEnhancedAggregation) {
					preStatement.setString(1, personId);
				} else {
					int counter = 0;
					if (null != personIds) {
						while (counter < personIds.size()) {
							// JDBC parameters are 1-based, so list entry 0 binds to placeholder 1.
							preStatement.setString(counter + 1, personIds.get(counter).toString());
							counter++;
						}
					}
				}
				organisationStatusResults = preStatement.executeQuery();
				if (organisationStatusResults.isBeforeFirst()) {
					if (useEnhancedAggregation) {
						while (organisationStatusResults.next()) {
							ro = buildObject(con, schema, organisationStatusResults, options, false);
							String identity = ro.getIdentity();
							LoggerUtil.setNativeIdentity(identity);
							if (log.isDebugEnabled()) {
								log.debug(" useEnhancedAggregation is " + useEnhancedAggregation + " Person id :"
										+ identity);
							}
							if (null != nextList) {
								// The query can return several rows for one person, for example
								// one per current assignment. The ORDER BY puts the latest
								// END_DATE, then ASSIGNMENT_START_DATE, then BUSINESS_GROUP first,
								// so only the first row per identity is added. Later rows are
								// still built, but are not added to nextList.
								if (!mapOfIdentityToSkipDuplicate.containsKey(identity)) {
									nextList.add(ro);
									mapOfIdentityToSkipDuplicate.put(identity, identity);
								}
							}
							// The row is read by the PERSON_ID label, which the enhanced query
							// sets as an explicit alias.
							final String workTelephone = getWorkTelephoneAttribute(con, organisationStatusResults.getString("PERSON_ID"));
							if (Util.isNotNullOrEmpty(workTelephone)) {
								ro.put("WORK_TELEPHONE", workTelephone);
							}
							// Without a nextList the caller wants a single object, so only the
							// first, most recent row is built and returned.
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
					// In aggregation no personal-data fallback is tried. A missing assignment is
					// an error only when isPersonIdsExists is false.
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
						// ro is still null at this point. Single-object lookups fall back to
						// per_all_people_f alone, so a person with no active assignment is still
						// found.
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
				// When isPersonIdsExists is true, a person with no rows yields null instead of an
				// exception.
				if ((null == ro) && (!isPersonIdsExists)) {
					throw new ObjectNotFoundException("Person with person ID " + personId
							+ " does not exist on Oracle HRMS server");
				}
			} else if (_currObjType == ObjectType.ROLE) {
				ro = groupAggregation();
			}
		} catch (ObjectNotFoundException exception) {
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
		int count = size;
		StringBuffer placeHolder = new StringBuffer();
		// Produces size placeholders, for example 3 gives "?,?,?". Zero or a negative size gives
		// an empty string.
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
		int userId = -2;
		try {
			stmt = getStatement(con, query.toString());
			// The user name is upper-cased before binding, so the configured name matches
			// regardless of case.
			stmt.setString(1, loginUser.toUpperCase());
			rset = executeStatement(stmt, true);
			if (log.isDebugEnabled()) {
				log.debug("Query to extract USERID is " + query.toString());
			}
			if (rset.next()) {
				userId = rset.getInt("user_id");
			} else {
				// A missing user is raised as an exception so it takes the same
				// log-and-maybe-rethrow path as a query failure.
				throw new Exception(
						new Message(Message.Type.Info, "con_oraclehrms_proxyuser_doesnot_exist", loginUser, null)
								.getLocalizedMessage());
			}
		} catch (Exception e) {
			// ORA-00942 means the table or view is not accessible, here FND_USER.
			if (e.getMessage().contains("ORA-00942")) {
				log.warn("Exception in getUserIdForProxyUser method :: "
						+ "Service account should have grant permissions on FND_USER table.");
			} else {
				log.warn("Exception in getUserIdForProxyUser method ", e);
			}
			// Outside provisioning, errors are only logged and -2 is returned.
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
			branoBexUserId = getUserIdForProxyUser(con,
					"SELECT USER_ID FROM FND_USER WHERE USER_NAME = ?", configSptEBSUser,
					isProvision);
		}
	}

	/**
	 * This reads personal data without any assignment join. Rows are ordered by END_DATE
	 * descending and only the first, latest record is used. It returns null if the person has no
	 * row.
	 */
	public ResourceObject getPersonalData(final Schema schema, final Connection con, final String personId,
			final Map<String, Object> options) {
		ResultSet personalDataResults = null;
		ResourceObject ro = null;
		PreparedStatement prePersonalStatement = null;
		try {
			StringBuilder queryPersonalData = new StringBuilder();
			String personalEmpQuery = null;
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

	/**
	 * This always returns the same single role, whose identity and ROLE_NAME are the same fixed
	 * value.
	 */
	public ResourceObject groupAggregation() throws SQLException {
		ResourceObject ro = new ResourceObject();
		ro.setAttribute("ROLE_NAME", "BranoBex_Proxy_Virtual");
		ro.setIdentity("BranoBex_Proxy_Virtual");
		ro.setObjectType("group");
		return ro;
	}
}
