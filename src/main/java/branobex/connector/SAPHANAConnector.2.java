package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branobex.connector.saphana.service.SAPHANAExceptionHandlerService;
import branobex.connector.saphana.serviceimpl.SAPHANAExceptionHandlerServiceImpl;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.tools.GeneralException;

public class SAPHANAConnector extends JDBCConnector {
	
	private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);
	private JDBCConnector.JDBCObjectIterator iterator = null;
	private int _pageSize = 1000;
	private PreparedStatement _aggregatePreparedStatement = null;
	private PreparedStatement _rolePreparedStatement = null;
	private PreparedStatement _rolePreparedStatementWithoutSchema = null;
	private PreparedStatement _rolePreparedStatementWithSchema = null;
	private PreparedStatement _privilegePreparedStatement = null;
	private PreparedStatement samlDetailsPreparedStatement = null;
	private PreparedStatement kerberosDetailsPreparedStatement = null;
	private PreparedStatement samlSchemaDetailsPreparedStatement = null;
	private long objectCount = 0;
	private int _pwdLockTimeVal = -1;
	private String _maxConnectAttempts = "0";
	private String _forcePwdChangeServerPolicy = "true";
	private boolean isHanaCloud = false;
	// manifest attributes read from the driver jar
	private static final List<String> REQ_ATTR_LIST_FOR_JAR = Arrays.asList("Bundle-ManifestVersion",
			"Bundle-RequiredExecutionEnvironment", "Bundle-Version", "Implementation-Version");
	private List<String> customUserParameters = null;
	private String _applicationName;
	private SAPHANAExceptionHandlerService _SAPHANAExceptionHandlerService;
	private boolean _manageTerminatedAccounts = false;
	private boolean manageFutureDatedAccounts = false;
	private String jarClass = "com.sap.db.jdbc.Driver";
	private String jarClassName = "com.sap.db.jdbc.DriverSapDB";
	/**
	 * UNKNOWN is the starting object type before any account or role type is chosen.
	 */
	private ObjectType _currObjType = ObjectType.UNKNOWN;
	
	enum ObjectType {
		UNKNOWN,
		ACCOUNT,
		CATALOG_ROLE,
		REPOSITORY_ROLE;
	}

	public SAPHANAConnector(Application conf) {
		super(conf);

		_applicationName = getApplication().getName();
		_manageTerminatedAccounts = Util.otob(getAttribute("manageTerminatedAccounts"));
		manageFutureDatedAccounts = Util.otob(getAttribute("manageFutureDatedAccounts"));
		_SAPHANAExceptionHandlerService = new SAPHANAExceptionHandlerServiceImpl();

		// The application name and type are set on LoggerUtil at construction, so later log lines
		// carry them.
		LoggerUtil.setApplication(_applicationName);
		LoggerUtil.setAppType(getApplication().getType());
	}
	
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		List<AttributeDefinition> config = new ArrayList();
		config.add(new AttributeDefinition("user", "string", "Connection User", true, ""));
		config.add(new AttributeDefinition("password", "secret", "Password"));
		config.add(new AttributeDefinition("url", "string", "url to the database.",
				true, "jdbc:sap://<HOST>:<PORT>/?databaseName=<dbName>"));
		config.add(new AttributeDefinition("driverClass", "string", "JDBC Driver Class",true,"com.sap.db.jdbc.Driver"));
		// Defaults to _pageSize, which is 1000.
		config.add(new AttributeDefinition("chunkToFetch", "int", "attribute which is used for getting n number of data in one chunk while iteration",false, _pageSize));
		return config;
	}
	
	/*
	 * testConnection method to check whether connector is able to connects with SAP HANA db or not.
	 * Providing configuration of SAP HANA is required to get the response.
	 * Throws ConnectorException if any exception occurs during connection establishment.
	 */
	@Override
	public void testConfiguration() throws ConnectorException {
		Map<String, Object> connectionMap = new HashMap<>();
		Connection connection = null;
		LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);
		
		try {
			// Validation runs before any connection attempt, so a missing setting fails without
			// contacting the database.
			connectionMap = validateConfigParameters();
			connection = getConnection(connectionMap);
			log.info(() -> "Test Connection successful with SAP HANA db");
		} catch (ConnectorException ex) {
			log.error(() -> "Exception in testConnection for application : " + _applicationName + " exception is ", ex);
			throw ex;
		} catch (Exception e) {
			throw new ConnectorException(e.getMessage(), e);
		} finally {
			closeConnection(connection);
		}
	}
	
	/*
	 * validateConfigParameters checks all the mandatory configuration parameters(User, Password, DB_URL, JDBC Driver Class).
	 * Throws ConnectorException if any parameter is not configured properly.
	 */	
	protected Map<String, Object> validateConfigParameters() throws ConnectorException {
		Map<String, Object> connectionMap = new HashMap<String, Object>();
		try {
			// validate connection user
			String user = getStringAttribute("user");

			if (Util.isNullOrEmpty(user))
				throw new ConnectorException("User Name is required and can not be null");

			// validate User password
			String password = getEncryptedSchemaConfig(getSchema("account"), "password");

			if (Util.isNullOrEmpty(password))
				throw new ConnectorException("Password is required and can not be null");

			// validate database url
			String url = getStringAttribute("dbURL");

			// An explicitly configured dbURL wins, and url is used only when dbURL is null or
			// empty.
			if (Util.isNullOrEmpty(url))
				url = getStringAttribute("url");

			if (Util.isNullOrEmpty(url))
				throw new ConnectorException("Database URL is required and can not be null");

			// validate Driver Class
			String driverClass = getStringAttribute("jdbcDriverClass");

			// jdbcDriverClass takes precedence, and driverClass is the fallback, the same way the
			// URL is resolved.
			if (Util.isNullOrEmpty(driverClass))
				driverClass = getStringAttribute("driverClass");

			if (Util.isNullOrEmpty(driverClass))
				throw new ConnectorException("Driver Class is required and can not be null");

			// These four keys are the ones getConnection reads. Every value is non-empty by this
			// point because each check above throws first.
			connectionMap.put("url", url);
			connectionMap.put("user", user);
			connectionMap.put("password", password);
			connectionMap.put("driverClass", driverClass);
			
		} catch (ConnectorException e) {
			log.error(() -> "Exception in validateConfigParameters for application : " + _applicationName + " exception is ", e);
			throw e;
		} catch (Exception e) {
			log.error(() -> "Exception in validateConfigParameters for application : " + _applicationName + " exception is ", e);
			String errorMsg = e.getMessage();
			throw new ConnectorException(errorMsg, e);
		}
		return connectionMap;
	}
	
	/*
	 * getConnection(Map<String, Object> connectionMap) method gets connection with SAP HANA DB
	 * without a schema.
	 */
	protected Connection getConnection(Map<String, Object> connectionMap) throws ConnectorException, GeneralException {

		// The null first argument requests a connection with no schema.
		Connection con = getConnection(null, connectionMap);
		return con;

	}
}
