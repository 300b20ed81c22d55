package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.SensitiveTraceReturn;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import branobex.object.Filter;
import branobex.object.Schema;
import branobex.tools.Message;

public class SAPHANAConnector extends JDBCConnector {
	
	private static final ConnectorLogger log = LoggerUtil.getLogger();

	enum ObjectType {
		UNKNOWN, ACCOUNT, CATALOG_ROLE, REPOSITORY_ROLE
	}
	
	
	private long _lastEntityName;

	private JDBCObjectIterator iterator;

	
	private int _pageSize;

	private boolean isHanaCloud; // Associated with SAP Cloud DB.
		
	private Map<String, Object> _ruleState;
	
	private String _applicationName;

	/**
	 * Gives information on current iteration object type.
	 */
	private ObjectType _currObjType;
		
	/**
	 * List of columns in the schema attribute. 
	 */
	private List<String> _columnList;
	
	/**
	 * Enables password for the Database User.
	 * 
	 * @param userName userName of the user for whom password has to be enabled.
	 * @param conn SQL connection Object
	 * @throws Exception
	 */
	private void enablePassword(String userName, Connection conn) throws Exception {
		
		PreparedStatement psSavePassword = null;
		StringBuilder enablePassword = new StringBuilder();
		// The user name sits inside a quoted identifier, so embedded quotes are doubled. For
		// example, a"b becomes "a""b". A null name becomes "".
		enablePassword.append("ALTER USER \"");
		enablePassword.append(quoteIdentifierContent(userName));
		enablePassword.append("\" ENABLE PASSWORD");

		try {
			psSavePassword = conn.prepareStatement(enablePassword.toString());
			// Passing false means no result set is expected from this DDL statement.
			executeStatement(psSavePassword, false);
			log.info(() -> "Password enabled Successfully for user " + userName);
		} catch (Exception e) {
			log.error(()->"Exception while enabling password of user " + userName + " for Application : "+_applicationName,e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(psSavePassword);
		}
	}
	
	/**
	 * Doubles embedded double quotes so the value can be used inside a
	 * double-quoted SQL identifier.
	 */
	private static String quoteIdentifierContent(String identifier) {
		return identifier == null ? "" : identifier.replace("\"", "\"\"");
	}
	
	private List<String> getColumnNamesAndLabels(ResultSet results) throws SQLException {
		List<String> colNames = new ArrayList<>();
		ResultSetMetaData rsmd = results.getMetaData();
		if(null != rsmd) {
			int columns = rsmd.getColumnCount();
			// JDBC column indexes start at 1. No metadata yields an empty list.
			for (int i = 1; i <= columns; i++) {
				String colName = rsmd.getColumnLabel(i);
				colNames.add(colName);
			}
		}
		return colNames;
	}
	
	/**
	 * Fetches the escaped quotes for the passed password.
	 * 
	 * @param conn SQL connection object.
	 * @param password Password that will be updated to the SAP HANA DB.
	 * @param sqlEscapedQuotes The SQL query to fetch the escaped quotes for the specified password.
	 * @return The escaped password, or null if the query returns no row.
	 * @throws ConnectorException
	 */
	@SensitiveTraceReturn
	private String escapeQuotes(String password, Connection conn, String sqlEscapedQuotes) throws ConnectorException {

		PreparedStatement preparedStat = null;
		ResultSet resultSet = null;

		try {
			preparedStat = conn.prepareStatement(sqlEscapedQuotes);
			preparedStat.setString(1, password);
			resultSet = executeStatement(preparedStat, true);
			// Only the first row is read. The query must bind the password as its single
			// parameter.
			if (resultSet.next()) {
				return resultSet.getString("ESCAPED_INPUT_SEQUENCE");
			}
		} catch (SQLException exception) {
			throw new ConnectorException(exception);
		} finally {
			closeResult(resultSet);
			closeStatement(preparedStat);
		}
		return null;
	}
	
	/**
	 * Checks the validity of Privilege(System) 
	 * 
	 * @param privilegeName Name of the Privilege to be validated.
	 * @param conn SQL-Connection object
	 * @return true when the privilege exists; otherwise an InvalidRequestException is thrown.
	 * @throws ConnectorException
	 */
	private boolean isPrivilegeValid(String privilegeName, Connection conn) throws ConnectorException {

		PreparedStatement preparedStat = null;
		ResultSet resultSet = null;
		try {
			preparedStat = conn.prepareStatement("select NAME from PRIVILEGES where NAME = ? AND TYPE = 'SYSTEMPRIVILEGE';");
			preparedStat.setString(1, privilegeName);
			resultSet = executeStatement(preparedStat, true);
			// The method never returns false; a missing system privilege always surfaces as an
			// InvalidRequestException.
			if (!resultSet.next()) {
				throw new InvalidRequestException(new Message("con_system_privilege_does_not_exist_exception",privilegeName).toString());
			}
			return true;
		} catch (SQLException exception) {
			throw new ConnectorException(exception);
		} finally {
			closeResult(resultSet);
			closeStatement(preparedStat);
		}		
	}
	
	
	@Override
	public JDBCObjectIterator iterateObjects(String objectType, Filter filter, Map<String, Object> options)
			throws ConnectorException {
		LoggerUtil.setOperation(LoggerUtil.opIterateObjects);
		Map<String , Object> validateResult = new HashMap<>();
		Connection conn=null;
		// Reset per-call state so nothing from an earlier aggregation carries over, even if this
		// call fails before the iterator is built.
		_lastEntityName = -1;
		_columnList = null;
		int chunkToFetch;
		
		try {
			_ruleState = new HashMap<String,Object>();
			Schema schema = getSchema(objectType);
			validateResult = validateConfigParameters();
			conn = getConnection(validateResult);
			// Matching is case-insensitive, and "group" is treated as a repository role. Any other
			// type leaves _currObjType as it was on the previous call.
			if (objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
				_currObjType = ObjectType.ACCOUNT;
				getPasswordPolicyDetails(conn, "select property, value from m_password_policy");
				
			} else if (objectType.equalsIgnoreCase(ObjectType.CATALOG_ROLE.toString())) {
				_currObjType = ObjectType.CATALOG_ROLE;
			} else if (objectType.equalsIgnoreCase(ObjectType.REPOSITORY_ROLE.toString()) || objectType.equalsIgnoreCase("group") ) {
				_currObjType = ObjectType.REPOSITORY_ROLE;
			}			
			/**
			 * Log SAP HANA DB version and Jar details	 
			 */
			if (_currObjType == ObjectType.ACCOUNT) {
				logSAPHANADatabaseVersion(conn);
				logSAPHanaJarDetails();
			}
			
			chunkToFetch = getIntAttribute("chunkToFetch");
			// A zero or negative chunkToFetch keeps the page size already set.
			if (chunkToFetch > 0) {
				_pageSize = chunkToFetch;
			}
			log.debug(()->objectType.toUpperCase() +" aggregation request with page size "+_pageSize + " received for application "+ _applicationName);
			initializePreparedStatements(conn, schema, filter, options);

			ResultSet results = getResultSet(conn, schema, filter, options);
			// Labels rather than names are taken, so column aliases in the query are what the
			// iterator sees.
			_columnList = getColumnNamesAndLabels(results);
			iterator = new SAPHANAIterator(schema, results, conn,options,filter,objectType);
		} catch (ConnectorException e) {
			log.error(()->"Exception on iterateObjects for application : " + _applicationName + " exception is " + e.getMessage(),e);
			throw e;
		} catch (Exception e) {
			log.error(()->"Exception on iterateObjects for application : " + _applicationName + " exception is " + e.getMessage(),e);
			throw new ConnectorException(e.getMessage(), e);
		}
		return iterator;
	}
	
	
	
	private void checkForHanaCloud(Connection connection) {
		String getBuildQuery = "SELECT VALUE FROM M_HOST_INFORMATION WHERE KEY='build_branch'";
		try(PreparedStatement pst = connection.prepareStatement(getBuildQuery);
				ResultSet rs = pst.executeQuery();){
			if (null != rs) {
				if (rs.next()) {
					String build = rs.getString("VALUE");
					log.info(()-> "SAPHANAConnector@checkForHanaCloud SAP HANA DB build branch : "+build);
					// A build branch starting with "fa/CE" marks the cloud database. The flag is
					// only ever set to true here, never cleared.
					if(Util.isNotNullOrEmpty(build) && build.startsWith("fa/CE")) {
						isHanaCloud=true;
						log.info(()-> "SAPHANAConnector@checkForHanaCloud Underlying database is on SAP cloud");
					}
				}
			} 
		}catch(Exception e) {
			log.error(()-> "SAPHANAConnector@checkForHanaCloud Exception while logging SAP HANA Build ",e);
		}
	}

	private void logSAPHANADatabaseVersion(Connection connection) {
		String bundleVer = "SELECT * FROM SYS.M_DATABASE";
		boolean isCloudVersionPresent=false;
		try(PreparedStatement pst = connection.prepareStatement(bundleVer);
			ResultSet result = pst.executeQuery();){
			if (null != result) {
				ResultSetMetaData rsmd = result.getMetaData();
				if(null != rsmd) {
					for(int i =1; i<= rsmd.getColumnCount(); i++) {
						// The metadata is checked first because reading CLOUD_VERSION when the
						// column is absent would throw and skip the version logging.
						if("CLOUD_VERSION".equals(rsmd.getColumnName(i))) {
							isCloudVersionPresent=true;
							break;
						}
					}
				}
			}
			if (result.next()) {
				final String version = result.getString("VERSION");
				log.info(()-> "SAP HANA DB VERSION : "+version);
				if(isCloudVersionPresent) {
					final String cloudVersion = result.getString("CLOUD_VERSION");
					log.info(()-> "SAPHANAConnector@logSAPHANADatbaseVersion SAP HANA DB CLOUD VERSION : "+cloudVersion);
				}
				// Cloud detection runs only when M_DATABASE returns a row.
				checkForHanaCloud(connection);
			}
		}catch(Exception e) {
			log.error(()-> "Exception while logging SAP HANA DB Version",e);
		}
	}
}
