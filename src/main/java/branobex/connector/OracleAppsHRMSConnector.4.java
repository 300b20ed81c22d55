package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.oraclehrms.OracleHRMSExceptionOperationTypes;
import branobex.object.Application;
import branobex.object.ProvisioningPlan;
import branobex.object.Schema;
import branobex.tools.Message;

public class OracleAppsHRMSConnector extends JDBCConnector {

	private static Log log = LogFactory
			.getLog(OracleAppsHRMSConnector.class);

	 /**
	  * Looks up the assignment of the person held in _lastPersonId, so this only targets the right
	  * row after a create has set that field. The job name is resolved to an id before the PL/SQL
	  * block is built.
	  */
	 private void addJobToEmployee(Connection connection, String job, String start_date) throws SQLException, ConnectorException
	    {
	        Long assginment_id=getAssignmentIdOfEmployee(connection);
	        Long job_id=getJobIdFromJobName(connection, job);
	        PreparedStatement addProcedureStatement=null;
	        String addJobProcedure =getJobProcedureQuery(start_date);
	        log.debug("Procedure used to assign job to employee:- "+ addJobProcedure);
	        int i=1;
	        try {
	            addProcedureStatement= connection.prepareStatement(addJobProcedure.toString());
	            // Bind order must follow the placeholder order in getJobProcedureQuery: assignment
	            // id, then start date, then job id.
	            addProcedureStatement.setLong(i++,assginment_id);
	            // The start date is bound only when it is non-empty, because only then does the
	            // query contain a placeholder for it. For example, with an empty date there are
	            // two parameters and job_id is at index 2. With a date there are three and job_id
	            // is at index 3.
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
	        // Builds an anonymous PL/SQL block around hr_assignment_api.update_emp_asg_criteria.
	        // The assignment id and job id are always bind parameters. The effective date is a
	        // parameter only when start_date is non-empty.
	        StringBuilder addJobProcedure =new StringBuilder("DECLARE ");
	            addJobProcedure.append("lc_dt_ud_mode    VARCHAR2(100)    := NULL; ");
	            addJobProcedure.append("ln_assignment_id       NUMBER  := ?;");
	            addJobProcedure.append("ln_people_group_id  NUMBER;");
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
	            // The block always runs in CORRECTION mode with object version number 1. The
	            // warning and output variables are declared only to receive the API's OUT values.
	            addJobProcedure.append("lc_dt_ud_mode := 'CORRECTION'; ");
	            addJobProcedure.append(" hr_assignment_api.update_emp_asg_criteria (");
	            addJobProcedure.append(" p_effective_date =>  to_date(");
	            // This test must match the one in addJobToEmployee, or the number of placeholders
	            // and bound values will differ.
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
	        // Stays -1 when no job has the given name.
	        long jobId=-1;
	        ResultSet jobResult = null;
	        try {
	            jobStatement = connection.prepareStatement(sb.toString());
	            jobStatement.setString(1, job);
	            jobResult = this.executeStatement(jobStatement, true);
	            // Only the first matching row is used. Further rows with the same name are
	            // ignored.
	            if (jobResult.next()) {
	                String id=jobResult.getString("id");
	                jobId=Long.parseLong(id);
	            }
	        } catch (Exception e) {
	            // Any failure, including a non-numeric id from parseLong, is wrapped in a
	            // ConnectorException.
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
	        // Restricts the search to assignment rows whose effective range includes today.
	        sb.append(" and effective_start_date <=sysdate and effective_end_date >=sysdate");
	        PreparedStatement assignmentStatement = null;
	        // Stays -1 when the person has no assignment effective today. Only the first matching
	        // row is read.
	        long assignmentId=-1;
	        ResultSet assignmentResult = null;
	        try {
	            assignmentStatement = connection.prepareStatement(sb.toString());
	            // Reads the person id from connector state rather than from a parameter.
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
	    	
	        // Handles one attribute per call and copies it into attrMap under an upper-case key.
	        // Names are matched without regard to case. For every non-date attribute, a null value
	        // throws NullPointerException from toString.
	        String objAttrName = provElements.getName();
	        Object objAttrValue = provElements.getValue();
	       	        
	        // These locals are reset on every call, so a null date value is stored as a null
	        // entry.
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
	        if(objAttrName.equalsIgnoreCase("START_DATE"))
	            {
	            	// Dates are normalised through getFormattedDate before they go into the map.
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
	        
	        // This is logged before the PERSON_TYPE check, so the logged map never shows a
	        // PERSON_TYPE added by this call.
	        log.debug("attribute map :-" + attrMap.toString());
	        
	        // Only the value "Employee" (in any case) is accepted. Any other person type aborts
	        // the create with a localized error.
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
	        // The only feature advertised is manager lookup.
	        List<Application.Feature> features = new ArrayList<Application.Feature>();
	        features.add(Application.Feature.MANAGER_LOOKUP);
	        return features;
	    }

	    /**
	     * -2 means no proxy HRMS user is set. Disable is refused while this value remains.
	     */
	    private int branoBexUserId = -2;

	    private OracleHRMSExceptionOperationTypes _currOpType;

	    /**
	     * -1 means no person has been created yet. Create sets it, and the assignment lookup reads
	     * it.
	     */
	    private long _lastPersonId = -1;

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
	            switch (operation) {
	                case Create:
	                    // _currOpType is recorded before dispatch, so it reflects the operation
	                    // even if that operation fails.
	                    _currOpType = OracleHRMSExceptionOperationTypes.CREATE;
	                    
	                    create(objectReq, schema, connection);
	                    // The native identity is set only when create produced a person id.
	                    if (_lastPersonId >-1)
	                    {    objectReq.setNativeIdentity(Long.toString(_lastPersonId));
	                    }
	                    break;

	                case Disable:
	                    _currOpType = OracleHRMSExceptionOperationTypes.DISABLE;

	                    if(branoBexUserId != -2) {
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
	            // Every failure is wrapped again, including the ConnectorExceptions thrown inside
	            // the switch.
	            throw new ConnectorException(e);
	        }

	    }// handleObjectRequest()
	    
	        /**
	         * Disables a user in HRMS by actual terminating a user
	         * @param objectReq AbstractRequest that specifies the user id to disable.
	         * @throws ConnectorException
	         */
	        private void disable(ProvisioningPlan.AbstractRequest objectReq, Schema schema, final Connection connection) throws ConnectorException {
	        	
	            String nativeIdentity = objectReq.getNativeIdentity();
	            // The person must exist before termination is attempted. An empty result is
	            // reported with the native identity in the message.
	            String checkIfIdentityExist = checkIfPersonExist(nativeIdentity,connection);
	            if(Util.isEmpty(checkIfIdentityExist))
	            {
	                throw new ConnectorException(new Message("con_oraclehrms_native_id_not_exist",nativeIdentity).getLocalizedMessage());
	   
	            }
	            // A false result means the service period details were incomplete, and it is
	            // reported as a failure.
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
	        	// The ex-employee person type and the service period details are both looked up
	        	// before termination.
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
	     			// Both PERIOD_OF_SERVICE_ID and OBJECT_VERSION_NUMBER must be present.
	     			// Otherwise no statement runs and false is returned.
	     			if(!(servicePeriodDetails.get("PERIOD_OF_SERVICE_ID") == null ||servicePeriodDetails.get("OBJECT_VERSION_NUMBER")==null)){
	     				String actualTerminateUserQuery = getactualTerminateUserQuery();
	     	            actualTerminateEmpStatement = connection.prepareStatement(actualTerminateUserQuery);
	     	            // The map values must be a Long and an Integer. Any other type causes a
	     	            // ClassCastException, which is wrapped below.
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

}
