package branobex.connector.msazuresql.serviceimpl;

import com.microsoft.sqlserver.jdbc.SQLServerException;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;

import branobex.connector.ConnectorException;
import branobex.connector.InsufficientPermissionException;
import branobex.connector.JDBCConnector;
import branobex.connector.msazuresql.service.IMSAzureSQLDatabaseExceptionHandlerService;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * Connector service for Microsoft Azure SQL databases.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector  {

	private static final Log logger;
	private HashSet<String> accessibleDBList;
    /** Contains the databases that the current user is not able to access */
    private HashSet<String> nonAccessibleDBList;
    /**
     * Maps a database name to "TESTED" or "NOT_TESTED". It decides when the insufficient
     * permission error is thrown.
     */
    private Map<String, String> dbListConnectionsTest;
	private boolean isObjectTypeAccount;
	private final IMSAzureSQLDatabaseExceptionHandlerService exceptionHandlerService;
	private IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes _currOpType;
	private final Map<String, List<String>> statisticsMap;
	private String nativeIdentity;
	private int queryStatsLimit ;
	private boolean ignoreQueryStatsLimit ;
	private int transientErrorsMaxRetryAttempts; 
	/**
	 * The copyOf fields hold the configured values. The working fields are decremented on each
	 * retry and restored from these.
	 */
	private int copyOfTransientErrorsMaxRetryAttempts;
	private int transientErrorsRetryAfter; 
	private int copyOfTransientErrorsRetryAfter;
	private int queryErrorsMaxRetryAttempts; 
	private int copyOfQueryErrorsMaxRetryAttempts;
	private int queryErrorsRetryAfter;
	private int copyOfQueryErrorsRetryAfter;

	/**
	 * closing statement and resultset
	 * @param statement PreparedStatement
	 * @param result ResultSet
	 */
	private void closeDownResources(PreparedStatement statement, ResultSet result) {
		closeStatement(statement);
		closeResult(result);
		// reset retry count as per the passed configuration
		this.queryErrorsMaxRetryAttempts = this.copyOfQueryErrorsMaxRetryAttempts;
		this.queryErrorsRetryAfter = this.copyOfQueryErrorsRetryAfter;
	}

	/**
	 * Logs the SQL Server error details of the given exception and decides whether to retry.
	 * A retry is allowed, after waiting the configured number of seconds, as long as
	 * retry attempts for query errors remain.
	 * @param exception Exception exception caught
	 * @return flag boolean true - retry, false - don't retry
	 */
	private boolean retryForQueryErrors(Exception exception) {
		SQLServerException sqEx = null;
		int vendorCode = -1;
		boolean retry = false;
		String sqlState = "", causeMessage = "";
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors Instance -> " +  (ExceptionUtils.getRootCause(exception) instanceof SQLServerException));
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors class is -> " +  exception.getClass());
		// The root cause is checked first. getRootCause returns null for an exception without a
		// cause, so the next branch covers a bare SQLServerException.
		if (ExceptionUtils.getRootCause(exception) instanceof SQLServerException) {
			sqEx = (SQLServerException) ExceptionUtils.getRootCause(exception);
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof SQLServerException) {
			sqEx = (SQLServerException) exception;
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof ConnectorException 
				&& exception.getCause() instanceof SQLServerException) {
			sqEx = (SQLServerException) exception.getCause();
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		}

		logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors vendorCode = " + vendorCode + ", sqlState = " + sqlState + ", causeMessage = " + causeMessage);

		// Unlike retryForTransientErrors, any error is retried here while attempts remain. The
		// error details are only logged.
		if (queryErrorsMaxRetryAttempts > 0) {
			try {
				queryErrorsMaxRetryAttempts--;
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors Network error occurred, retrying the connection after " +
					queryErrorsRetryAfter + " seconds, attempts remaining: " + queryErrorsMaxRetryAttempts);
				TimeUnit.SECONDS.sleep(queryErrorsRetryAfter);
				retry = true;
			} catch (InterruptedException ex) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors InterruptedException in retryForQueryErrors cause = " + ex.getCause() 
					+ ", message = " +ex.getMessage());
			}
		} else {
			// A negative configured count gives no retry and no message.
			if (queryErrorsMaxRetryAttempts == 0) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForQueryErrors Retry counter to getting a connection is exhausted!");
			}
		}
		return retry;
	}

   /**
    * method to process ExecuteStatement
    * @param prepStmt The PreparedStatement object for the query.
    * @param newRelQueryToProcess The query to be executed
    * @param addPagingCriteria Add paging specific bind parameters or not
    * @param paramValue argument recorded in the statistics for this query
    * @throws SQLException sqlException
    * @throws ConnectorException exception
    * @return ResultSet
    */
	private ResultSet processExecuteQueryStmt(PreparedStatement prepStmt, String newRelQueryToProcess, boolean addPagingCriteria, Object paramValue) throws ConnectorException, SQLException {
		ResultSet r = null;
		Instant _startQueryTime = Instant.now();
		r = executeStatement(prepStmt,addPagingCriteria);
		// Only executeStatement is timed. Reading the rows afterwards is not included.
		long timeTakenForQueryExecution = Duration.between(_startQueryTime, Instant.now()).toMillis();
		this.populateStatisticsMap(newRelQueryToProcess, timeTakenForQueryExecution, paramValue);
		return r;
	}	

   /**
    * method to process getConnection
	* @param cName The Name of the database for which the connection is to be established.
    * @param params The connection attributes
    * @param paramValue not used
    * @throws ConnectorException exception
    * @throws GeneralException exception
	* @return Connection
    */
	private Connection processGetConnectionStatement(String cName, Map<String, Object> params, Object paramValue) throws ConnectorException, GeneralException {
		Connection c = null;
		Instant _startQueryTime = Instant.now();
		// The database comes from the QUERYPARAM entry in params. cName is used only to label the
		// statistics record.
		c = this.getConnection(this.getSchema("account"), params);
		long timeTakenForConnection = Duration.between(_startQueryTime, Instant.now()).toMillis();
		this.populateStatisticsMap("CONNECTION_TO", timeTakenForConnection, cName); 
		return c;
	}

	/**
	 * @param con Connection
	 */
	private static void closeDBConnection( Connection con ) {
		String dbName = null;
		if( con != null ) {
			try {
				// The catalog is read before closing, only for the log messages. A failed close is
				// logged and never thrown.
				dbName = con.getCatalog();
				logger.debug("MSAzureSQLDatabaseConnectorService@closeDBConnection Closing connection to database " + dbName) ;
				con.close();
			} catch( SQLException e ) {
				logger.info("MSAzureSQLDatabaseConnectorService@closeDBConnection WARNING: Exception closing JDBC connection on database " + dbName) ;
			}
			con = null;
		}
	}

	/**
	* @param query The query for which statistics is to be generated
	* @param timeTakenForExecution time taken in ms
	* @param arg db name or Rule name or account name as argument
	*/
	private void populateStatisticsMap (String query, long timeTakenForExecution, Object arg) {

		// Statistics are recorded when the limit is ignored or positive. Nothing here decrements
		// the limit.
		if (this.ignoreQueryStatsLimit || this.queryStatsLimit > 0) {
			StringBuilder queryAndTimeList = null ;
			String argument = null;
			// Commas in a list argument become hyphens so the record keeps four comma-separated
			// fields. For example, [db1, db2] becomes "[db1- db2]".
			if (arg instanceof List<?>) {
				argument = arg.toString().replace(",", "-");
			} else {
				// Any other non-null type fails this cast. A null argument is written as "null".
				argument = (String) arg;
			}
			// The record has the form "operation,query,argument,seconds". For example, 250 ms is
			// written as "0.25s".
			queryAndTimeList = new StringBuilder(this._currOpType.toString())
				.append(",").append(query)
				.append(",").append(argument)
				.append(",").append((((double)timeTakenForExecution)/1000)+"s");
			// Records are grouped per nativeIdentity in the order they were taken.
			if (!this.statisticsMap.containsKey(this.nativeIdentity)) {	
				List <String> list = new ArrayList<>();
				list.add(queryAndTimeList.toString());
				this.statisticsMap.put(this.nativeIdentity, list);
			} else {
				List <String> list = this.statisticsMap.get(this.nativeIdentity);
				list.add(queryAndTimeList.toString());
				this.statisticsMap.put(this.nativeIdentity, list);
			}
		}
	}

    /**
     * Fetches the corresponding attribute details based on given map
     * @param attrName  attribute Name
     * @param details Map<String, String>
     */
    private String getAttribute(String attrName, Map<String, String> details) throws ConnectorException {

        String retValue = null;

        try {
            if (attrName != null) {
                // "native_identity" is a synthetic key. For accounts it is the name; for groups it
                // is built from name, database_name and type_desc.
                if (attrName.equals("native_identity")) { 
                    if (this.isObjectTypeAccount) {
                        retValue = details.get("name");
					} else {
						retValue = getNativeIdentityForGroup(details.get("name"), details.get("database_name"), details.get("type_desc"));
					}
                } else {
                    retValue = details.get(attrName);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null details map, is turned into a ConnectorException.
            throw new ConnectorException(e);
        }
        return retValue;
    }

    /**
     * Fetches the corresponding attribute details based on given result set
     * @param attrName  attribute Name
     * @param resultSet ResultSet
     */
    private String getAttribute(String attrName, ResultSet resultSet) throws ConnectorException {
        String retValue = null;

        try {
			if (attrName != null) {
				if (attrName.equals("native_identity")) { 
					try {
						if (this.isObjectTypeAccount) {
							retValue = resultSet.getString("name");
						} else {
							retValue = getNativeIdentityForGroup(resultSet.getString("name"), 
								resultSet.getString("database_name"), resultSet.getString("type_desc"));
						}
					} catch (SQLException e) {
						throw new ConnectorException("Unable to construct native_identity from result set ", e);
					}
				} else {
					try {
						retValue = resultSet.getString(attrName);
					} catch (SQLException e) {
						throw new ConnectorException("Unable to get display attrbute [ " + attrName + " ] from result set", e);
					}
				}			
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
        return retValue;
    }

	/**
     * Verify the database connection for give database.
	 * This is basically to verify/ test the connectivity with database.
	 * @param database Database Name
     * @throws ConnectorException Exception 
     */
	public void checkConnectionToDatabase(String database) throws ConnectorException {
		Connection connectionToDB = null;
		String applicationName = this.getApplication().getName();
		boolean throwLastException = false;
		try {
			Map<String, Object> connAttrs = new HashMap<>();
			connAttrs.put("QUERYPARAM:database", database);
			connectionToDB = this.processGetConnectionStatement(database, connAttrs, null);
			// reset the retry count as per the passed configuration
			this.transientErrorsMaxRetryAttempts = this.copyOfTransientErrorsMaxRetryAttempts;
			this.transientErrorsRetryAfter = this.copyOfTransientErrorsRetryAfter;
		} catch (Exception e) {
			if (this.retryForTransientErrors(e)) {
				logger.warn("MSAzureSQLDatabaseConnectorService@checkConnectionToDatabase: Retrying to get connection to database : " + database);
				// Each retry is a nested call whose own finally also runs. The outer finally then
				// runs again for the same database and may throw the permission error as well.
				this.checkConnectionToDatabase(database);
			} else {
				logger.warn("MSAzureSQLDatabaseConnectorService@checkConnectionToDatabase: Resetting the retry counters to their initial value");
				// reset the retry count as per the passed configuration
				this.transientErrorsMaxRetryAttempts = this.copyOfTransientErrorsMaxRetryAttempts;
				this.transientErrorsRetryAfter = this.copyOfTransientErrorsRetryAfter;
				if (logger.isErrorEnabled()) {
					logger.error("MSAzureSQLDatabaseConnectorService@checkConnectionToDatabase: Exception during Test Connection for application: " + applicationName + ", "
							+ "Unable to connect to database " + database  + ". message = " +  e.getMessage() + ", cause = " + e.getCause());
				}
				/* A database that cannot be accessed or is offline is only recorded as
				 * non accessible while database lists are known; any other error is handled.
				 */
				if ((e.getMessage().contains("is not able to access the database") ||  e.getMessage().contains("cannot be opened because it is offline")) && (!Util.isEmpty(this.nonAccessibleDBList) || !Util.isEmpty(this.accessibleDBList))) {
					// Removing before adding keeps a database in at most one of the two lists.
					this.accessibleDBList.remove(database);
					this.nonAccessibleDBList.add(database);
				} else {
				  this.exceptionHandlerService.handleException(e, null, this._currOpType);
				}
			}
		} finally {
			// A database is marked TESTED even when connecting failed, so a failed database does
			// not hold back the insufficient permission error.
			this.dbListConnectionsTest.put(database, "TESTED");
			closeDBConnection(connectionToDB);
			if (!Util.isEmpty(this.nonAccessibleDBList)) {
				if (!Util.isEmpty(this.dbListConnectionsTest)) {
					// The error is thrown only once no database that is still in accessibleDBList
					// has status NOT_TESTED. For example, with accessible {A, B}, statuses {A:
					// TESTED, B: NOT_TESTED} and non accessible {C}, nothing is thrown until B has
					// been tested. An empty accessibleDBList means nothing is pending, so it
					// throws.
					throwLastException = !this.dbListConnectionsTest.entrySet().stream().anyMatch(entry -> !Util.isEmpty(this.accessibleDBList) && this.accessibleDBList.contains(entry.getKey()) && entry.getValue().equals("NOT_TESTED") ? true : false);
				}
				if (throwLastException) {
					throw new InsufficientPermissionException(new Message("test_conf_msazuresqldatabase_insufficient_db_perm_error", new Object[]{this.nonAccessibleDBList}).toString(), "test_conf_msazuresqldatabase_insufficient_db_perm_suggestion", null);
				}
			}
		}
	}

	/**
	 * @param exception Exception exception caught
	 * @return flag boolean true - retry, false - don't retry
	 * @throws ConnectorException exception 
	 */
	public boolean retryForTransientErrors(Exception exception) throws ConnectorException {
		SQLServerException sqEx = null;
		int vendorCode = -1;
		boolean retry = false;
		String sqlState = "", causeMessage = "";
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors class is -> " +  exception.getClass());
		if (ExceptionUtils.getRootCause(exception) instanceof SQLServerException) {
			sqEx = (SQLServerException) ExceptionUtils.getRootCause(exception);
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof SQLServerException) {
			sqEx = (SQLServerException) exception;
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		} else if (exception instanceof ConnectorException 
				&& exception.getCause() instanceof SQLServerException) {
			sqEx = (SQLServerException) exception.getCause();
			causeMessage = sqEx.getMessage();
			vendorCode = sqEx.getErrorCode() ;
			sqlState = sqEx.getSQLState();
		}

		// vendorCode stays -1 when no SQLServerException is found, and -1 matches none of the
		// listed codes.
		logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors vendorCode = " + vendorCode + ", sqlState = " + sqlState + ", causeMessage = " + causeMessage);

		// retry only for known transient error codes or SQL states while attempts remain
		if ( ("926,4060,40197,40501,40613,49918,49919,49920,4221,615,".contains(vendorCode + ",")
				|| "08S01,".contains(sqlState + ","))
				&& transientErrorsMaxRetryAttempts > 0) {
			try {
				// The counter is decremented before sleeping, so a configured value of 3 allows up
				// to four connection attempts. Only checkConnectionToDatabase restores it, on
				// success or when it gives up.
				transientErrorsMaxRetryAttempts--;
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors Transient error occurred, retrying the connection after " +
					transientErrorsRetryAfter + " seconds, attempts remaining: " + transientErrorsMaxRetryAttempts);
				// If the sleep is interrupted, retry stays false but the attempt has already been
				// used.
				TimeUnit.SECONDS.sleep(transientErrorsRetryAfter);
				retry = true;
			} catch (InterruptedException ex) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors InterruptedException in retryForTransientErrors cause = " + ex.getCause() 
					+ ", message = " +ex.getMessage());
			}
		} else {
			// The exhausted message is logged only for a listed vendor code when the counter is
			// exactly zero.
			if ("926,4060,40197,40501,40613,49918,49919,49920,4221,615,".contains(vendorCode + ",") && transientErrorsMaxRetryAttempts == 0) {
				logger.warn("MSAzureSQLDatabaseConnectorService@retryForTransientErrors Retry counter to getting a connection is exhausted!");
			}
		}
		return retry;
   }

}
