package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import branobex.connector.saphana.service.SAPHANAExceptionHandlerService;
import branobex.connector.util.JDBCUtil;
import branobex.object.Attributes;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;

/**
 * JDBC connector for SAP HANA. Lookups open a connection per call and close it, together with
 * every prepared statement, before returning.
 */
public class SAPHANAConnector extends JDBCConnector {

	/**
	 * Logger
	 */
	private static final ConnectorLogger log = SAPHANAConnectorUtil.getLoggerInstance();

	private long _lastEntityName;

	/**
	 * Prepared statement to get list of all the users in database.
	 */
	private PreparedStatement _aggregatePreparedStatement;

	/**
	 * Prepared statement to get all the roles assigned to a user irrespective of roles belonging to a schema or not
	 */
	private PreparedStatement _rolePreparedStatement;

	/**
	 * Prepared statement to get roles assigned to a user without a schema
	 */
	private PreparedStatement _rolePreparedStatementWithoutSchema;

	/**
	 * Prepared statement to get roles assigned to a user belonging to a schema
	 */
	private PreparedStatement _rolePreparedStatementWithSchema;

	/**
	 * Prepared statement to fetch all the privileges assigned to a user.
	 */
	private PreparedStatement _privilegePreparedStatement;

	/**
	 * PreparedStatement to run sql for saml schema auth details
	 */
	private PreparedStatement samlSchemaDetailsPreparedStatement;

	/**
	 * Current account object
	 */
	private ResourceObject _currentResourceObject;

	private Map<String, Object> _ruleState;

	/*
	 * Application name
	 */
	private String _applicationName;

	/*
	 * SAPHANA Exception Handler service object Check SAPHANAExceptionHandlerService
	 */
	private SAPHANAExceptionHandlerService _SAPHANAExceptionHandlerService;

	/*
	 * Variable to track current object type
	 */
	private ObjectType _currObjType;

	/*
	 * Variable to track current object's schema names
	 */
	private List<String> _columnList;

	/**
	 * The lowercased enum name is the object type string callers pass, for example "account" or
	 * "catalog_role".
	 */
	enum ObjectType {
		UNKNOWN, ACCOUNT, CATALOG_ROLE, REPOSITORY_ROLE
	}

	@Override
	protected Connection getConnection(Schema schema, Map<String, Object> connectionMap)
			throws GeneralException, ConnectorException {

		Connection connection = null;

		try {

			Attributes attributes = getAttributes();
			if (attributes != null) {
				Set<String> setKeys = attributes.keySet();
				if (setKeys != null) {
					for (String key : setKeys) {
						// Keys with the "pool." prefix are copied into the connection map with the
						// prefix removed, so "pool.maxActive" becomes "maxActive". An existing
						// entry with that name is overwritten.
						if (key.startsWith("pool.")) {
							String newKey = key.substring("pool.".length());
							connectionMap.put(newKey, attributes.get(key));
						}
					}
				}
			}

			connection = JDBCUtil.getConnection(connectionMap);

		} catch (Exception e) {
			// If the handler returns instead of throwing, this method returns null.
			_SAPHANAExceptionHandlerService.handleSAPHANAException(e, null,
					SAPHANAExceptionHandlerService.ExceptionOperationTypes.GETCONNECTION);
		}

		return connection;
	}

	@Override
	public ResourceObject getObject(final String objectType, final String identity,
			final Map<String, Object> options)
			throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException, ConnectorException {

		LoggerUtil.setOperation(LoggerUtil.opGetObject);
		ResourceObject ro = null;
		Connection connection = null;

		Map<String, Object> connectionMap = new HashMap<>();

		String objType = objectType;
		// A null object type is looked up as "account".
		if (null == objectType)
			objType = SAPHANAConnector.ObjectType.ACCOUNT.toString().toLowerCase();
		LoggerUtil.setObjectType(objType);

		Schema schema = null;

		try {

			// A null or empty identity fails as not found before any connection is opened.
			if (Util.isNullOrEmpty(identity))
				throw new ObjectNotFoundException("Object " + identity + " not found for Application :" + this._applicationName);
			connectionMap = this.validateConfigParameters();

			connection = getConnection(connectionMap);
			checkForHanaCloud(connection);

			ro = getObjectInternal(connection, objType, identity, options, schema);

		} catch (ObjectNotFoundException e) {
			log.error(() -> "ObjectNotFoundException in getObject method for Application : " + _applicationName, e);
			throw e;
		} catch (Exception e) {
			log.error(() -> "Exception in getObject method for Application : "
					+ _applicationName, e);
			throw new ConnectorException(e);
		} finally {
			// The connection is closed on every path, including the not-found path.
			closeConnection(connection);
		}
		return ro;
	}

	private ResourceObject getObjectInternal(Connection connection, final String objectType, final String identity,
			final Map<String, Object> options, Schema schema)
			throws ObjectNotFoundException, ConnectorException {
		ResourceObject ro = null;
		ResultSet result = null;

		schema = getSchema(objectType);
		_columnList = null;

		try {

			// The type is matched case-insensitively. Anything other than account or catalog role
			// is handled as a repository role.
			if (objectType.toString().equalsIgnoreCase(SAPHANAConnector.ObjectType.ACCOUNT.toString())) {
				_currObjType = SAPHANAConnector.ObjectType.ACCOUNT;
				// The password policy is read only for accounts.
				String stmtText = "select property, value from m_password_policy";
				getPasswordPolicyDetails(connection, stmtText);
				initializePreparedStatements(connection, schema, null, options);
			} else if (objectType.toString().equalsIgnoreCase(SAPHANAConnector.ObjectType.CATALOG_ROLE.toString())) {
				_currObjType = SAPHANAConnector.ObjectType.CATALOG_ROLE;
				initializePreparedStatements(connection, schema, null, options);
			} else {
				_currObjType = SAPHANAConnector.ObjectType.REPOSITORY_ROLE;
				initializePreparedStatements(connection, schema, null, options);
			}
			// The aggregate statement is bound to this one identity, so at most one matching
			// object is built.
			_aggregatePreparedStatement.setString(1, identity);

			result = executeStatement(_aggregatePreparedStatement, true);

			_columnList = getColumnNamesAndLabels(result);

			this._ruleState = new HashMap<String, Object>();

			// Only the first row is used. No rows means the object does not exist.
			if (result.next()) {

				ro = buildObject(connection, schema, result);
			} else {
				throw new ObjectNotFoundException("Object not found " + identity + " for Application : " + _applicationName);
			}
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectorException(e);
		} finally {
			// All statements are closed whether or not this object type prepared them.
			this._lastEntityName = 0;
			closeResult(result);
			closeStatement(_aggregatePreparedStatement);
			closeStatement(_rolePreparedStatement);
			closeStatement(_rolePreparedStatementWithSchema);
			closeStatement(_rolePreparedStatementWithoutSchema);
			closeStatement(_privilegePreparedStatement);
			closeStatement(this.samlSchemaDetailsPreparedStatement);
		}

		return ro;
	}

	@Override
	public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException {

		List<ProvisioningPlan.AbstractRequest> absReqList = null;
		ProvisioningResult result = new ProvisioningResult();
		if (null != plan) {
			try {
				absReqList = plan.getAllRequests();
				if (Util.size(absReqList) > 0) {
					// Requests run in plan order, and every request is given the same result
					// object.
					for (ProvisioningPlan.AbstractRequest objReq : absReqList) {
						String strActualError = null;
						try {
							// A failing request adds its message to the shared result, and the
							// loop goes on with the next request.
							handleObjectRequest(objReq);
						} catch (Exception objRequestFailureException) {
							// Record the error on the result and move on to the next request
							log.error(() -> "Exception occured in provision method while handling Object Request for Application " + _applicationName, objRequestFailureException);
							strActualError = objRequestFailureException.getMessage();
							result.addError(strActualError);
							shouldRetry(objRequestFailureException, null, result);
							objReq.setResult(result);
							continue; /** continue with next AbstractRequest */
						}
						// No error recorded for this request
						if (Util.isNullOrEmpty(strActualError)) {
							result.setStatus("committed");
							// Populate existing object in case operation was not Delete
							if (!objReq.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
								// The object is always refetched as an account. If the refetch
								// fails, the outer catch marks the whole result failed and throws.
								String objectType = SAPHANAConnector.ObjectType.ACCOUNT.toString().toLowerCase();
								result.setObject(
										getObject(objectType, objReq.getNativeIdentity(), null));
							}
						}
						objReq.setResult(result);
					}
				}
			} catch (Exception exception) {
				log.error(() -> "Exception occured in provision method while handling Object Request for Application "
						+ _applicationName, exception);
				result.addError(exception.getMessage());
				result.setStatus("failed");
				throw new GeneralException(exception);
			} finally {
				// The current account object is cleared even when provisioning throws.
				this._currentResourceObject = null;
			}
		}

		return result;
	}

}
