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

import branobex.connector.oraclehrms.OracleHRMSExceptionHandlerService;
import branobex.connector.oraclehrms.OracleHRMSExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * Instance fields carry per-call state (operation type, object type, aggregate mode), so one
 * instance should not serve overlapping calls.
 */
public class OracleAppsHRMSConnector extends JDBCConnector {

	private static Log log;
	public boolean _aggregateMode;

	private int branoBexUserId;
	private boolean useEnhancedAggregation;

	private OracleHRMSExceptionHandlerService _exceptionHandlerService;
	private OracleHRMSExceptionOperationTypes _currOpType;

	/**
	 * Static, so shared by all instances; if a lookup fails or finds no row, the previous value
	 * stays, 0 until a lookup succeeds.
	 */
	private static int responsibilityID;
	private static int applicationID;

	private ObjectType _currObjType;

	/**
	 * Provision request for this connector.
	 */
	@Override
	@LogEntryExit
	public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException, ConnectorException {
		// One result object is shared by every request in the plan: errors accumulate and each
		// request gets the same instance.
		ProvisioningResult result = new ProvisioningResult();
		if (log.isDebugEnabled()) {
			log.debug("Provisioning started.");
		}
		Schema schema = null;
		Connection connection = null;
		if (plan != null) {
			try {
				if (log.isDebugEnabled()) {
					log.debug("Provisioning plan: ");
					log.debug(getLoggingPlan(plan).toXml());
				}
				schema = getSchema("account");
				connection = getConnection(schema, null);
				// Set before proxy setup so failures from here on are reported to the handler as
				// provisioning failures.
				_currOpType = OracleHRMSExceptionOperationTypes.PROVISION;
				initializeProxyUser(connection, true);
				// -2 means no proxy user is configured
				if (branoBexUserId != -2) {
					// Both lookups must run before initializeSession, which takes the IDs they
					// store.
					getResponsibilityIdFromKey(connection);
					getApplicationIdFromAppName(connection);
					JDBCUtil.initializeSession(connection, branoBexUserId, responsibilityID, applicationID);
				}
				List<AbstractRequest> requests = plan.getAllRequests();
				// An empty plan returns a result with no status and no errors.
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
								schema = schemaForRequest(request);
								handleObjectRequest(request, schema, connection);
							}
						} catch (Exception e) {
							if (log.isErrorEnabled()) {
								log.error("\nException occured in handling Object Request. ", e);
							}
							String strActualError = e.getMessage();
							result.addError(strActualError);
							shouldRetry(e, null, result);
							// A failed request keeps its error on the shared result and the loop
							// moves on to the next request.
							request.setResult(result);
							continue;
						}
						/* Set results */
						LoggerUtil.setNativeIdentity(request.getNativeIdentity());
						result.setStatus(ProvisioningResult.STATUS_COMMITTED);
						// Re-reads the account after each request; the last successful request
						// decides the object returned.
						result.setObject(getObject("account", request.getNativeIdentity(), null));
						// With no proxy user (-2) the session is not initialized, so modifies
						// carry a warning.
						if(branoBexUserId== -2 && request.getOp().equals(ObjectOperation.Modify))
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
			// A null plan is an error, not an empty result.
			throw new GeneralException("No plan found for requested operation");
		}
		return result;
	}

	@LogEntryExit
	private void getApplicationIdFromAppName(Connection connection) {
		/** select * from FND_APPLICATION_VL where APPLICATION_SHORT_NAME = 'ICX' **/
		StringBuilder respIdQuery = new StringBuilder();
		respIdQuery.append("select * from fnd_application_vl where application_short_name = ?");
		String id;
		PreparedStatement respIdStatement = null;
		try {
			log.debug("Responsibility id query  " + respIdQuery.toString());
			respIdStatement = connection.prepareCall(respIdQuery.toString());

			respIdStatement.setString(1, "ICX");
			respIdStatement.execute();
			ResultSet respIdResult = executeStatement(respIdStatement, true);
			// Only the first row is used; with no row the stored ID is left unchanged.
			if (respIdResult.next()) {
				id = respIdResult.getString("application_id");
				// A non-numeric value throws here, is logged below and leaves the stored ID
				// unchanged.
				applicationID = Integer.parseInt(id);
			}
		} catch (Exception e) {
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
			log.error("Exception at the time of get responsibility id " + e.getMessage(), e);
		} finally {
			closeStatement(respIdStatement);
		}
	}

	@LogEntryExit
	private Schema schemaForRequest(AbstractRequest request) throws SchemaNotDefinedException {
		Schema schema;
		if (request.isGroupRequest()) {
			schema = getSchema(request.getType(), false);
			// Falls back to the generic group schema when none is found for the request's type.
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
		// A null schema leaves the current object type unchanged.
		if ((schema != null)) {
			String objectType = schema.getObjectType();
			if (Util.isNotNullOrEmpty(objectType)) {
				// Any non-empty type other than "account" is treated as a role.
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
			if (Util.isNotNullOrEmpty(objectType)) {
				// Without enhanced aggregation only accounts can be fetched.
				if (!useEnhancedAggregation && !objectType.equals("account")) {
					throw new ConnectorException("ObjectType : " + objectType + " is not supported.");
				}
			} else {
				// Without an object type, fall back to the account schema
				objectType = "account";
			}
			schema = getSchema(objectType);

			_aggregateMode = getBooleanAttribute("aggregateOnlyOrganisationData");
			/* Get jdbc Connection from JDBCConnector */
			connection = getConnection(schema, options);
			initializeProxyUser(connection, false);
			// populateObject takes a list of person IDs; here it holds just the one identity.
			List<String> personIds = new ArrayList<String>();
			personIds.add(identity);
			initObjectType(schema);
			result = populateObject(schema, connection, identity, options, personIds, null, false);
		} catch (SQLException se) {
			throw new ConnectorException(se);
		} catch (GeneralException ge) {
			throw new ConnectorException(ge);
		} catch (ObjectNotFoundException onfe) {
			// in enhanced aggregation, first try to get the data via the proxy user
			if(branoBexUserId != -2
					&& useEnhancedAggregation) {
				// Proxy lookup is tried only in enhanced mode with a proxy user configured.
				result = aggregationQueryForProxyUser(schema, connection, identity, options);
			}

			if(null == result) {
				// Fall back to person level data and mark the object as disabled.

				result = getPersonalData(schema, connection, identity, options);

				if (result == null) { // if data not on Person level also

					if (log.isErrorEnabled())
						log.error("ObjectNotFoundException in getObject method for identity " + identity + " Exception : "
								+ onfe, onfe);
					throw new ObjectNotFoundException(
							"Person with person ID " + identity + " does not exist on Oracle HRMS server");
				} else { // Data is on person level
					// Found only at person level, so the object is returned disabled.
					result.put("IIQDisabled", true);
				}
			}

			if(result != null){
				// Added to any object found, including the person-level fallback.
				String workTelephone = getWorkTelephoneAttribute(connection,identity);
				if(Util.isNotNullOrEmpty(workTelephone)){
					result.put("WORK_TELEPHONE",workTelephone);
				}
			}
			
		} catch (Exception e) {
			// In enhanced mode the error goes to the handler and the method may return null.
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

	enum ObjectType {
		UNKNOWN, ACCOUNT, ROLE
	}

}
