/*
 * Streams MSSQL account objects out of a JDBC result set, one row per hasNext call, and times how
 * long each account takes to build. hasNext advances the cursor and builds the object, and next
 * only returns it, so every next must follow a successful hasNext. Build times are keyed by the
 * outer nativeIdentity field in roTimeMap, and query statistics collect in statisticsMap. Both are
 * written out by MSSQLUtil.populateStatistics and populateROTime, either in the middle of a scan
 * or at close. close releases the cursor, the connection and the two outer statements.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.mssql.MSSQLUtil;
import branobex.connector.util.JDBCUtil;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class MSSQLServerConnectorV2 extends JDBCConnector {

	private static final Log _log;
	/**
	 * If this set is non-empty when the rows run out, hasNext throws with its entries joined as
	 * CSV instead of ending normally.
	 */
	private HashSet<String> _restrictedDBList;
	private PreparedStatement getsetServerRolesStmt;
	private PreparedStatement userServerPermStmt;
	private Map<String, List<String>> statisticsMap;
	/**
	 * Holds build time in milliseconds per native identity, and a repeated identity overwrites its
	 * earlier entry.
	 */
	private Map<String, Long> roTimeMap;
	private String nativeIdentity;
	private int queryStatsLimit;
	private boolean ignoreQueryStatsLimit;

	/**
	 * Iterator over the account objects in a ResultSet.
	 */
	protected class MSSQLAccountIterator extends JDBCObjectIterator {

		protected ResultSet _result;
		protected Schema _schema;
		protected Connection _conn;
		protected PreparedStatement _statement;

		public MSSQLAccountIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con) {
			super(schema, statement, result, con);
			_result = result;
			_statement = statement;
			_schema = schema;
			_conn = con;
		}

		/**
		 * Checks whether there are more accounts to provide
		 *
		 * @return True if next() will succeed
		 */
		@Override
		public boolean hasNext() {
			// Clears the logging identity so that no log line from the next row carries the
			// previous account's identity.
			LoggerUtil.unsetNativeIdentity();
			boolean status = processAccount();
			if (!status && !Util.isEmpty(_restrictedDBList)) {
				throw new RuntimeException(
						new Message("con_MSSQL_no_access_on_databases", Util.setToCsv(_restrictedDBList))
								.getLocalizedMessage());
			}

			return status;
		}

		private boolean processAccount() {
			boolean status = true;
			try {

				if (_result.next()) {
					Instant start = Instant.now();
					// With ignoreQueryStatsLimit true and queryStatsLimit at 0, the statistics are
					// flushed and cleared, the limit is reset to 10 and the timings are dumped.
					// The timer has already started, so this flush counts toward the current
					// account's time.
					if (ignoreQueryStatsLimit && queryStatsLimit == 0) {
						MSSQLUtil.populateStatistics(statisticsMap);
						statisticsMap.clear();
						queryStatsLimit = 10;
						populateROTime();
					}
					// Overwrites the previous object, and next returns only this value.
					_next = buildAccountObject(_schema, _result, _conn);
					long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
					if (ignoreQueryStatsLimit || queryStatsLimit >= 0) {
						roTimeMap.put(nativeIdentity, timeTakenForExecution);
					}

				} else {
					status = false;
				}
			} catch (Exception e) {
				if (_log.isErrorEnabled()) {
					_log.error("Exception occurred in processAccount method ", e);
				}
				// Rethrown unchecked, so a failure to read or build a row surfaces from hasNext.
				throw new RuntimeException(e);
			}
			return status;
		}

		@Override
		public ResourceObject next() {
			// Does not move the cursor, so two calls without a hasNext between them return the
			// same object.
			if (_next != null) {
				return _next;
			} else {
				throw new NoSuchElementException();
			}
		}

		/**
		 * Closes the open statement and result set.
		 */
		private void closeOpenCursors() {
			// A failure on either close is only logged, so close carries on to the connection.
			try {
				if (null != _statement) {
					_statement.close();
					_statement = null;
				}
				if (null != _result) {
					_result.close();
					_result = null;
				}
			} catch (Exception e) {
				if (_log.isErrorEnabled())
					_log.error("Failure closing open cursors: " + e.getMessage(), e);
			}
		}

		@Override
		public void close() {
			try {
				closeOpenCursors();
				if (_conn != null) {
					_conn.close();
					_conn = null;
				}
				// Flushes any statistics and timings left over, so data from the final partial
				// batch is not lost.
				JDBCUtil.closeStatement(getsetServerRolesStmt);
				JDBCUtil.closeStatement(userServerPermStmt);
				if (!Util.isEmpty(statisticsMap)) {
					MSSQLUtil.populateStatistics(statisticsMap);
				}
				if (!Util.isEmpty(roTimeMap)) {
					populateROTime();
				}
			} catch (SQLException e) {
				if (_log.isErrorEnabled())
					_log.error("Failure closing JDBC connection: " + e.getMessage(), e);
			}
		}

		/**
		 * Logs at warn level, with two header lines and then one "millis , identity" line per
		 * entry. It clears the map afterwards so that later dumps do not repeat entries.
		 */
		private void populateROTime() {
			_log.warn("<Time For iterate Accounts >");
			_log.warn("Time in millisecond,NativeIdentity");
			for (Map.Entry<String, Long> entry : roTimeMap.entrySet()) {
				_log.warn(entry.getValue() + " , " + entry.getKey());
			}
			roTimeMap.clear();
		}
	}

}
