package branobex.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.object.ProvisioningPlan;
import branobex.object.Schema;
import branobex.tools.Message;

public class OracleAppsHRMSConnector extends JDBCConnector {

    private static Log log = LogFactory.getLog(OracleAppsHRMSConnector.class);

    private int branoBexUserId;

    private boolean useEnhancedAggregation;

    /**
     * Method to prepare query for actual terminate of a person(ex-employee)
     */
    private String getactualTerminateUserQuery() {

        // Builds one anonymous PL/SQL block that runs three HR_EX_EMPLOYEE_API calls in order:
        // actual termination, then termination details, then final process. The block has exactly
        // three positional binds, which must be set in this order: period of service id, object
        // version number, ex-employee person type id.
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
        // False makes the API calls apply their changes rather than only validating them.
        actualTerminateQuery.append(" P_VALIDATE := false;");
        actualTerminateQuery.append(" P_EFFECTIVE_DATE := sysdate;");
        // First bind, the PERIOD_OF_SERVICE_ID from getServiceIdAndObjectVerNumOfPerson.
        actualTerminateQuery.append(" P_PERIOD_OF_SERVICE_ID := ?;");
        // Second bind, the OBJECT_VERSION_NUMBER read with the period of service. The same
        // variable is passed to all three calls, so any version a call writes back is what the
        // next call sends.
        actualTerminateQuery.append(" P_OBJECT_VERSION_NUMBER := ?;");
        actualTerminateQuery.append(" P_ACTUAL_TERMINATION_DATE := sysdate;");
        actualTerminateQuery.append(" P_LAST_STANDARD_PROCESS_DATE := sysdate;");
        // Third bind, the default EX_EMP person type id from getPersonTypeIdOfExEmployee.
        actualTerminateQuery.append(" P_PERSON_TYPE_ID := ?;");
        actualTerminateQuery.append(" P_ASSIGNMENT_STATUS_TYPE_ID := NULL;");
        actualTerminateQuery.append(" P_LEAVING_REASON := NUll;");
        actualTerminateQuery.append(" P_ATD_NEW := 1;");
        actualTerminateQuery.append(" P_LSPD_NEW := 1;");
        actualTerminateQuery.append(" P_TERMINATION_ACCEPTED_PERSON := NULL;");
        // Truncated to midnight, unlike the other dates, which keep the current time of day.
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
        // Must follow ACTUAL_TERMINATION_EMP, because it records the acceptance, notification and
        // projected dates for the termination just made. All three dates use the effective date.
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
        // Runs last, closing the same period of service with the final process date.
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

        // These defaults never leave the method. The map gets entries only when a row is found.
        long periodOfServiceId = -1;
        int objectVerionId = -1;
        PreparedStatement getServiceIdStatement = null;
        ResultSet serviceIdResultSet = null;
        Map<String, Object> personServiceDetails = new HashMap<String, Object>();
        StringBuilder queryServiceDetails = new StringBuilder();
        queryServiceDetails
                .append("SELECT pps.PERIOD_OF_SERVICE_ID ,pps.OBJECT_VERSION_NUMBER ");
        queryServiceDetails
                .append("FROM per_all_people_f per, per_all_assignments_f paaf, ");
        queryServiceDetails.append("per_periods_of_service pps ");
        // Selects the primary employee assignment, with person and assignment rows both current at
        // SYSDATE. Only the first matching row is used.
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
            // On success the map holds PERIOD_OF_SERVICE_ID as a Long and OBJECT_VERSION_NUMBER as
            // an Integer.
            if (serviceIdResultSet.next()) {
                periodOfServiceId = serviceIdResultSet
                        .getLong("PERIOD_OF_SERVICE_ID");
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
                // This exception is raised inside the try, so it reaches the caller wrapped in a
                // new ConnectorException by the catch below.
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

        // Returns the default EX_EMP person type of the person's business group. Any failure,
        // including no matching type, reaches the caller as a ConnectorException.
        long personTypeId = -1;
        PreparedStatement getPersonTypeIdStatement = null;
        ResultSet personTypeIdResultSet = null;
        // Called outside the try, so its own ConnectorException propagates without an extra
        // wrapper. If the person has no row, this is -1, the type query finds nothing, and the
        // method throws.
        Long businessGroupId = getBusinessGrpIdFromPerson(connection,
                nativeidentity);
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
        // Returned as is when the person has no row. Callers get -1 instead of an exception.
        long businessGrpId = -1;
        ResultSet personTypeIdResultSet = null;
        // per_all_people_f has no effective-date filter here, so the first row returned for the
        // person supplies the group, whatever its date range.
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

        // Only account requests are accepted; any other request type is rejected with a localized
        // message.
        if (objectReq.isAccountRequest()) {

            // -2 is taken to mean that no proxy HRMS user is configured. Creation needs that user
            // and enhanced aggregation both, otherwise it fails before touching the database.
            if (branoBexUserId == -2 || !useEnhancedAggregation) {
                throw new ConnectorException(
                        new Message("con_oraclehrms_create_user_without_proxyhrmsuser")
                                .getLocalizedMessage());
            } else {
                // Attributes are set against the schema fetched by the name "account", not the
                // schema argument.
                setUserAttributes(objectReq, getSchema("account"), connection);
            }
            
            
        } else {
            throw new ConnectorException(
                    new Message("con_oraclehrms_create_group_notsupported")
                            .getLocalizedMessage());
        }
    }
}
