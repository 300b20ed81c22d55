/*
 * Exposes Microsoft SQL Server as a connector whose real implementation is chosen by
 * MSSQLConnectorFactory from the Application. The wrapper adds a fixed type label and debug
 * logging, then hands each operation to that implementation. Results and exceptions come back
 * unchanged. setConnectorServices updates both the wrapper and the delegate, so services given to
 * the wrapper also reach the chosen implementation.
 */
package branobex.connector;

import java.util.List;
import java.util.Map;

import openconnector.ConnectorServices;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.mssql.MSSQLConnectorFactory;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

/**
 * BranoBex connector for MSSQL Server.
 * Refer to {@link MSSQLConnectorFactory} to know about the implementation of
 * connector.
 */

public class MSSQLServerConnector extends AbstractConnector{

	private static final Log _log = LogFactory.getLog(MSSQLServerConnector.class);
	
	/**
	 * Set once in the constructor; its concrete type is whatever AbstractConnector the factory
	 * returns for this application.
	 */
	private AbstractConnector mssqlConnectorService;
	
	@ConnectorTracing
	public MSSQLServerConnector(final Application application){
		super(application);
		// The factory receives the same Application passed to super, so the delegate is chosen and
		// configured from that one object.
		mssqlConnectorService = MSSQLConnectorFactory.getMSSQLConnectorImpl(application);
	}
	
	@ConnectorTracing
	public String getConnectorType() {
		return "Microsoft SQL Server";
	}
	
	@Override
	@ConnectorTracing
	public void setConnectorServices(final ConnectorServices connServices) {
		super.setConnectorServices(connServices);
		// Forwarding here keeps the delegate in step; skipping it would leave the chosen
		// implementation without the services.
		mssqlConnectorService.setConnectorServices(connServices);
	}
	
	@Override
	@ConnectorTracing
	public void testConfiguration() throws ConnectorException {
		if (_log.isDebugEnabled()) {
			_log.debug("-- testConfiguration()");
		}
		mssqlConnectorService.testConfiguration();
	}
	
	@Override
	@ConnectorTracing
	public ResourceObject getObject(final String objectType, final String identity, final Map<String, Object> options) throws ConnectorException {
		if (_log.isDebugEnabled()) {
			_log.debug("-- getObject()");
		}
		return mssqlConnectorService.getObject(objectType, identity, options);
	}
	
	@Override
	@ConnectorTracing
	public List<AttributeDefinition> getDefaultAttributes() {
		if (_log.isDebugEnabled()) {
			_log.debug("-- getDefaultAttributes()");
		}
		return mssqlConnectorService.getDefaultAttributes();
	}
	
	@Override
	@ConnectorTracing
	public CloseableIterator<ResourceObject> iterateObjects(final String objectType, final Filter filter, final Map<String, Object> options) throws ConnectorException {
		if (_log.isDebugEnabled()) {
			_log.debug("-- iterateObjects()");
		}
		return mssqlConnectorService.iterateObjects(objectType, filter, options);
	}
	
	@Override
	@ConnectorTracing
	public ProvisioningResult provision(final ProvisioningPlan plan) throws ConnectorException, GeneralException {
		if (_log.isDebugEnabled()) {
			_log.debug("-- provision()");
		}
		// The result, and any ConnectorException or GeneralException, comes straight from the
		// delegate; nothing is added or caught here.
		return mssqlConnectorService.provision(plan);
	}

}
