package branobex.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class OracleDBConnector extends JDBCConnector {
	private static Log log;

	private String _finalObjectName;
	public boolean _no_rows_now;
	private boolean bLogEnabled;
	public List <String> iiqCustomAttributeList;

	protected class OracleObjectIterator extends JDBCObjectIterator {

		public OracleObjectIterator(Schema schema, Statement statement, ResultSet result, Connection con, Map<String, Object> options, Filter filter, String objectType, String sqlQuery, int pageSize) {
			super(schema, statement, result, con);

			_firstIteration = true;
			_ops = options;
			_result = result;
			_statement = statement;
			_schema = schema;
			_connection = con;
			_filter = filter;
			_objectType = objectType ;
			_iterateQuery = sqlQuery;
			_pageSize = pageSize;
		}

		public void populateResourceObject() {
			String tempObjectName = null;
			try {
				if (_schema.getObjectType().equals("account")) {
					tempObjectName = _result.getString("USERNAME");
				}
				else if (_schema.getObjectType().equals("group")) {
					tempObjectName = _result.getString("ROLE");
				}

				if(null != tempObjectName)
				{
					// Remembers the key of the last row read. When no filter is given, the next
					// page query binds this value to fetch the rows that follow it.
					_finalObjectName = ObjectWithAposTrophie(tempObjectName);	
				}
				
				_next = buildObject(_connection, getSchema(), _result, _ops);
			} catch (Exception t) {

				if (log.isDebugEnabled()) {
					log.debug("Exception : ", t);
				}
			} 
		}

		public boolean hasNext() {

			boolean isIteratorNull = false;
			
			LoggerUtil.unsetNativeIdentity();

			try {

				// First check to see if there is a next record in the resultSet
				// If not then go to the next page.
				if(_result.next()) // First check if the resultset has records
				{
					populateResourceObject();
				}
				else
				{
					// The current page is used up, so fetch the next one starting after the last
					// row seen. hasNext reports false only when that new page is empty.
					IterateNextPage(_filter, _ops, _objectType);
					
					// There is a result set. Check if the set contains records.
					if(_result.next())
					{
					  populateResourceObject();
					}	
				
					if(_no_rows_now)
					{
						isIteratorNull = true;							
					}
				}

			} catch (Exception e) {
				
				if(bLogEnabled)
				  log.debug("exception " + e);
				
				// Wrapped as unchecked because Iterator.hasNext cannot throw checked exceptions.
				throw new RuntimeException(e);
			}
			
			if(bLogEnabled)
			  log.debug("isIteratorNull is " + isIteratorNull); 

			return !isIteratorNull;
		}

		/**
		 * Returns the object built by the last hasNext call and does not clear it, so call hasNext
		 * before each next.
		 */
		public ResourceObject next() {

			if (_next != null) {
				return _next;
			}
			throw new NoSuchElementException(new Message(Message.Type.Info,
					"ora_msg_with_suggestion",
					InsufficientPermissionException.class.getSimpleName(), 
					new Message(Message.Type.Info, "con_aggregate_oracle_insufficientPermission_exception_01045_suggestion").toString(),
					new Message(Message.Type.Info, "con_aggregate_oracle_insufficientPermission_exception_01045_error", get_currOpType(), null).toString()).toString());
		}

		public void closeOpenCursors() {
			try {
				if (null != _statement) {
					// close the currently opened cursor, statement and resultset
					_statement.close();
					// Fields are nulled so a second call does nothing.
					_statement = null;
				}
				if (null != _result) {
					_result.close();
					_result = null;
				}

			} catch (Exception t) {
				if (log.isDebugEnabled()) {
					log.debug("Exception : ", t);
				}
			} 
		}

		public void close() {
			
			// close open cursors etc.
			closeOpenCursors();
			
			if(null != iiqCustomAttributeList)
			{
				iiqCustomAttributeList.clear();
				iiqCustomAttributeList = null;
			}

			// The connection is closed only after its statement and result set.
			closeConnection(_connection);
		}
		
		public void IterateNextPage(Filter filter, Map<String, Object> options, String objectType) throws GeneralException {
			PreparedStatement stmnt  = null;

			try {
				// close the currently opened cursor, statement and resultset
				closeOpenCursors();
				
				// Create a statement
				stmnt = getStatement(_connection, _iterateQuery);

				// Caps each page at _pageSize rows.
				stmnt.setMaxRows(_pageSize);

				// Without a filter, the paging query must have exactly one placeholder, for the
				// last row's key.
				if (null == filter) {
					stmnt.setString(1, _finalObjectName);
				}

				_result = executeStatement(stmnt, true);

				int resultType = _result.getType();

				// On a forward-only result, isBeforeFirst is true only when the page holds at
				// least one row.
				if (resultType == ResultSet.TYPE_FORWARD_ONLY) {

					if (_result.isBeforeFirst()){
						_no_rows_now = false;
					} else {
						_no_rows_now = true;
					}

				} else if (resultType == ResultSet.TYPE_SCROLL_INSENSITIVE) {

					// A scroll-insensitive result is counted by moving to the last row, then
					// rewound so the caller's next() reads from the first row.
					_result.last();
					int numRows = _result.getRow();
					_result.beforeFirst();
					if(numRows <= 0){
						_no_rows_now = true;
					}
				}


			} catch (Exception e) {
				throw new GeneralException(e);
			}
		}

		Map<String, Object> _ops;
		protected ResourceObject _next;
		protected ResultSet _result;
		protected Statement _statement ;
		protected Schema _schema;
		protected Connection _connection ;
		protected Filter _filter ;
		protected String _objectType ;
		protected String _iterateQuery ;
		protected int _pageSize ;

		protected Iterator<?> _iterator;
		protected boolean _firstIteration;

	}
	
	public class customOracleException extends Exception {

		private static final long serialVersionUID = 1L;

		public customOracleException(String mess) {
			super(mess);
		}
	}

enum ObjectType {
	UNKNOWN, ACCOUNT, GROUP
}
}
