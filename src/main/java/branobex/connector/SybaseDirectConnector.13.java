/*
 * Streams Sybase aggregation results as ResourceObjects through a JDBC iterator that runs in one
 * of two modes, chosen by the outer _currObjType. For database groups it gathers database names
 * onto a stack. It then pops each database, switches to it, runs sp_helpgroup and walks the rows.
 * For every other type it pages through login data from master in chunks of chunkToFetch rows,
 * using the last name seen, held in the shared finalObjectName, as the parameter of the next chunk
 * query. Each hasNext call advances the cursor and builds the object that next returns.
 */
package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;

public class SybaseDirectConnector extends JDBCConnector {

	/**
	 * Name from the most recently read row, shared across iterator calls; it is bound as the
	 * parameter of the next chunk query, so it must still hold the previous chunk's last name when
	 * a new chunk is fetched.
	 */
	public String finalObjectName;
	
	private static final String DATABASE_GROUP = "database_groups";

	private static Log log;
	private ArrayList<String> _excludedDB;
	protected ArrayList<String> _dblist;
	private ObjectType _currObjType;
	private String _grpDBName;
	/**
	 * Databases still to scan for groups, created lazily on the first group-mode hasNext and
	 * popped one per database, so a list a, b, c is scanned c first.
	 */
	private Stack<String> _dbListStack;
	public List<String> iiqCustomAttributeList;

	protected class SybaseObjectIterator extends JDBCObjectIterator {
		Map<String,Object> _ops;
		protected ResourceObject _next;
		protected ResultSet _result;
		protected Schema _schema;
		protected Connection _connection;
		protected Filter _filter;
		protected String _objectType;
		protected PreparedStatement _statement;
		protected boolean _firstIteration;
		protected Iterator _iterator;
		protected String _connectionUser;

		public SybaseObjectIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con, Map<String,Object> options, Filter filter, String objectType) {
			super(schema, statement, result, con);
			_firstIteration = true;
			// Read only to name the connecting user in the excluded-database error raised by
			// hasNext.
			_connectionUser=getStringAttribute("user");
			_ops = options;
			_result = result;
			_statement = statement;
			_schema = schema;
			_connection = con;
			_filter = filter;
			_objectType = objectType;
		}

		/**
		 * The cursor must already sit on a valid row; any failure here is rethrown unchecked.
		 */
		public void populateLastObjectName() throws Exception {
			try {
				if (_currObjType.equals(ObjectType.DATABASE_GROUP)) {
					finalObjectName = _result.getString("Group_name");
				}
				else {
					finalObjectName = _result.getString("name");
				}

				// Encode the Object Name to handle special character in user defined database/database group name.
				if (null != finalObjectName && finalObjectName.indexOf("'") != -1) {
					finalObjectName=JDBCUtil.escapeSpecialCharacter(finalObjectName, JDBCUtil.ConnectorType.SybaseDirectConnector);
				}
				
				_next = buildObjectInternal(getSchema(), _result, _connection, null);

			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					log.error("Exception is  populateLastObjectName ");
				}
				throw new RuntimeException(ex);
			}
		}

		/**
		 * Does the real advancing: next only hands back what this built, so hasNext must be called
		 * before every next, and two next calls in a row return the same object.
		 */
		@Override
		public boolean hasNext() {
			boolean status = true;

			LoggerUtil.unsetNativeIdentity();
			if (_currObjType.equals(ObjectType.DATABASE_GROUP)) {
				status = processDatabaseGroup();
			} 
			else {
				if (log.isDebugEnabled()) {
					log.debug(" Going for Sql login data ");
				}
				try {
					// When the current chunk runs dry a fresh chunk is fetched, and an empty chunk
					// ends iteration.
					if (_result.next()) {
						populateLastObjectName();
						status = true;
					} else {
						status = getNextChunkofUsers();
					}
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			}

			// Once iteration is exhausted, report the databases the connecting user could not access.
			if (status == false && !Util.isEmpty(_excludedDB)) {
				try {
					throw new Exception("Aggregation is completed but user " + _connectionUser + " does not have access on the following databases " + _excludedDB);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return status;


		}

		private boolean processDatabaseGroup() {
			boolean status = false;
			try {
				// On the first call only, the stack is filled from _dblist if configured, else
				// from the name column of the result the iterator was built with. That result is
				// then closed, so the null check below sends control straight to the first popped
				// database.
				if (_dbListStack == null) {
					_dbListStack = new Stack<String>();
					if (!Util.isEmpty(_dblist)) {
						_dbListStack.addAll(_dblist);
					} else {
						while (_result.next()) {
							_dbListStack.add(_result.getString("name"));
						}
					}
					closeOpenCursors();
				}
				if (null != _result && _result.next()) {
					populateLastObjectName();
					status = true;
				} else {
					if (!Util.isEmpty(_dbListStack)) {
						status = getDatabaseGroupList();
					} else {
						status = false;
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			return status;

		}

		private boolean getDatabaseGroupList() {
			boolean status = false;
			try {
				if (log.isDebugEnabled()) {
					log.debug("In getDatabaseGroupList");
				}
				// Each call consumes one database; it is kept in the shared _grpDBName while its
				// rows are read.
				_grpDBName = _dbListStack.pop();
				if (log.isDebugEnabled()) {
					log.debug("Iterate DatabaseGroup of Database=" + _grpDBName);
				}

				if (_grpDBName != null) {
					getDatabaseGroup(_grpDBName);
					// Only the first row is read here; later rows of the same database come from
					// the _result.next call in processDatabaseGroup.
					if (_result.next()) {
						populateLastObjectName();
						status = true;
					} else {
						status = false;
					}
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}

			return status;
		}

		private void getDatabaseGroup(String databaseName) throws SQLException, ConnectorException {
			StringBuilder sb = new StringBuilder();
			// The switch must come first because sp_helpgroup reports the groups of the
			// connection's current database.
			useDatabase(databaseName, _connection);
			sb.append("sp_helpgroup");
			String queryStr = sb.toString();
			_statement = getStatement(_connection, queryStr);
			_result = _statement.executeQuery();
		}

		public boolean getNextChunkofUsers() {
			boolean more = false;

			if (log.isDebugEnabled()) {
				log.debug("FETCFH NEXT SYBASE LOGIN USER ");
			}
			try {
				closeOpenCursors();
				// Login data is read from master, so the connection is switched back before every
				// chunk.
				useDatabase("master", _connection);
				IterateSQLData();
				// Needs a scrollable result from executeStatement; the cursor ends before the
				// first row so the next call lands on row one.
				_result.last();
				_result.getRow();
				_result.beforeFirst();
				if (_result.next()) {
					populateLastObjectName();
					more = true;
				} else {
					more = false;
				}
				return more;
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}

		}

		@Override
		public ResourceObject next() {
			if (_next != null)
				return(_next);
			throw new NoSuchElementException();
		}

		/**
		 * Fields are nulled so later null checks treat the cursor as gone, and close errors are
		 * swallowed so cleanup always continues.
		 */
		public void closeOpenCursors() {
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
				//Ignore
			}
		}

		public void IterateSQLData() throws GeneralException {
			String sql = null;
			try {
				sql = getSQLLoginData();
				if (log.isDebugEnabled()) {
					log.debug("Sql query is " + sql.toString());
				}
				// The single parameter receives finalObjectName, the last name already returned,
				// and setMaxRows caps the chunk at chunkToFetch rows; failures surface as
				// GeneralException.
				int pageSize = getIntAttribute("chunkToFetch");
				_statement = getStatement(_connection, sql);
				_statement.setString(1, finalObjectName);
				_statement.setMaxRows(pageSize);
				_result = executeStatement(_statement, true);
			} catch (Exception e) {
				throw new GeneralException(e);
			}
		}

		@Override
		public void close() {
			closeOpenCursors();
			try {
				if(null!= iiqCustomAttributeList){
					iiqCustomAttributeList.clear();
					iiqCustomAttributeList = null;
				}
				
				if (_connection != null) {
					_connection.close();
					_connection = null;
				}
			} catch (SQLException e) {
				if (log.isErrorEnabled()) {
					log.error("Failure closing JDBC connection: " + e.getMessage(), e);
				}
			}
			_connection = null;
			_statement = null;
			_result = null;

		}

	}

	/**
	 * The iterator tests only for DATABASE_GROUP; any other value takes the chunked login path.
	 */
	enum ObjectType {
		UNKNOWN,
		ACCOUNT,
		GROUP,
		DATABASE_GROUP,
		ALIAS;
	}
	enum DB_GROUP_OP {
		UNKNOWN,
		ADD,
		SET,
		REMOVE;
	}

	enum EntityType {
		UNKNOWN,
		LOGINUSER,
		DBUSER,
		DBGROUP,
		ROLE,
		ALIASUSER,
		SINGLELOGINUSER,
		SINGLEDATABASEUSER,
		SINGLEDBGROUP,
		SINGLEROLE,	
		ALIAS,
		UNIONLOGINUSER,
		UNIONALIAS;
	}
}
