/*
 * Exposes Microsoft Azure SQL Database as a connector by forwarding its work to a second
 * AbstractConnector built from the same Application. The outer class adds only a fixed type label
 * and debug logging. testConfiguration, getObject, getDefaultAttributes, iterateObjects and
 * provision return whatever the delegate returns and let its exceptions pass up unchanged.
 * Connector services reach the delegate only through setConnectorServices, which updates both
 * objects.
 */
package branobex.connector;

import java.util.List;
import java.util.Map;

import openconnector.ConnectorServices;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

/**
 * 	Connector for Microsoft Azure SQL Database
 */

public class MSAzureSQLDatabaseConnector extends AbstractConnector {
	
	private static final Log _log = LogFactory.getLog(MSAzureSQLDatabaseConnector.class);
	/**
	 * Delegate that does the real work; it is assigned once in the constructor and typed as
	 * AbstractConnector, so only base class methods are called on it.
	 */
	private AbstractConnector msAzureSqlDatabaseConnectorService;
	
	@ConnectorTracing
	public MSAzureSQLDatabaseConnector(final Application application){
		super(application);
		// Built after super(application) so the wrapper and the delegate share the same
		// Application.
		this.msAzureSqlDatabaseConnectorService = new MSAzureSQLDatabaseConnectorService(application);		
	}
	
	@ConnectorTracing
	public String getConnectorType() {
		// Fixed label, returned whatever the application configuration holds.
		return "Microsoft Azure SQL Database";
	}
	
	@Override
	@ConnectorTracing
	public void setConnectorServices(final ConnectorServices connServices) {
		super.setConnectorServices(connServices);
		// The delegate keeps its own services, so without this call it would run without the
		// services given to the wrapper.
		msAzureSqlDatabaseConnectorService.setConnectorServices(connServices);
	}
	
	@Override
	@ConnectorTracing
	public void testConfiguration() throws ConnectorException {
		// Checking isDebugEnabled first skips building the message when debug logging is off.
		if (_log.isDebugEnabled()) {
			_log.debug("-- MSAzureSQLDatabaseConnector@testConfiguration testConfiguration()");
		}
		msAzureSqlDatabaseConnectorService.testConfiguration();
	}
	
	@Override
	@ConnectorTracing
	public ResourceObject getObject(final String objectType, final String identity, final Map<String, Object> options) throws ConnectorException {
		if (_log.isDebugEnabled()) {
			_log.debug("-- MSAzureSQLDatabaseConnector@getObject getObject()");
		}
		return msAzureSqlDatabaseConnectorService.getObject(objectType, identity, options);
	}
	
	@Override
	@ConnectorTracing
	public List<AttributeDefinition> getDefaultAttributes() {
		if (_log.isDebugEnabled()) {
			_log.debug("-- MSAzureSQLDatabaseConnector@getDefaultAttributes getDefaultAttributes()");
		}
		return msAzureSqlDatabaseConnectorService.getDefaultAttributes();
	}
	
	@Override
	@ConnectorTracing
	public CloseableIterator<ResourceObject> iterateObjects(final String objectType, final Filter filter, final Map<String, Object> options) throws ConnectorException {
		if (_log.isDebugEnabled()) {
			_log.debug("-- MSAzureSQLDatabaseConnector@iterateObjects iterateObjects()");
		}
		// The iterator comes straight from the delegate, so the caller still has to close it.
		return msAzureSqlDatabaseConnectorService.iterateObjects(objectType, filter, options);
	}
	
	@Override
	@ConnectorTracing
	public ProvisioningResult provision(final ProvisioningPlan plan) throws ConnectorException, GeneralException {
		if (_log.isDebugEnabled()) {
			_log.debug("-- MSAzureSQLDatabaseConnector@provision provision()");
		}
		return msAzureSqlDatabaseConnectorService.provision(plan);
	}

}
