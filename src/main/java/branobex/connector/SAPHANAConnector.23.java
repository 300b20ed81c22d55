package branobex.connector;

import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * This connector is developed to read the Active, Inactive and Future Dated
 * Users information
 */
public class SAPHANAConnector extends JDBCConnector {
	private final static ConnectorLogger log = ConnectorLogger
			.getLogger(SAPHANAConnector.class);
	private long _lastEntityName;
	private int _pageSize;
	private PreparedStatement _aggregatePreparedStatement;
	private PreparedStatement _rolePreparedStatement;
	private PreparedStatement _rolePreparedStatementWithoutSchema;
	private PreparedStatement _rolePreparedStatementWithSchema;
	private PreparedStatement _privilegePreparedStatement;
        private PreparedStatement samlSchemaDetailsPreparedStatement;
	private int currentCount;
	private String _applicationName;
	private ObjectType _currObjType;
	private List<String> _columnList;

	protected class SAPHANAIterator extends JDBCConnector.JDBCObjectIterator {
		protected ResultSet _result;
		protected Schema _schema;
		protected Connection _connection;
		protected ResourceObject _next;
		private final long _timeTakenForOnePage;

		@Override
		public ResourceObject next() {
			// The current record is returned without advancing, so repeated calls give the same
			// object until getNextChunkofUsers loads another; with none loaded this throws
			// NoSuchElementException.
			if (_next != null) {
				return _next;
			} else {
				throw new NoSuchElementException();
			}
		}

		@Override
		public void close() {
			// Statements go first, then the result set, then the connection. The statements are
			// fields of the enclosing connector, so closing this iterator closes them for the
			// connector too.
			closeStatements();
			SAPHANAConnector.this.closeResult(_result);
			SAPHANAConnector.this.closeConnection(_connection);
			SAPHANAConnector.this._columnList = null;
			// Only account aggregation is timed; the figure is milliseconds since
			// _timeTakenForOnePage, e.g. 4500 - 1000 gives 3500.
			if (_currObjType == ObjectType.ACCOUNT) {
				log.debug(() -> 
                                "Time taken in milliseconds for aggregating all accounts with page size: "
						+ _pageSize + " is: "
						+ (System.currentTimeMillis() - _timeTakenForOnePage));
			}
		}

		private void closeStatements() {
			SAPHANAConnector.this.closeStatement(_aggregatePreparedStatement);
			SAPHANAConnector.this.closeStatement(_rolePreparedStatement);
			SAPHANAConnector.this.closeStatement(_rolePreparedStatementWithSchema);
			SAPHANAConnector.this.closeStatement(_rolePreparedStatementWithoutSchema);
			SAPHANAConnector.this.closeStatement(_privilegePreparedStatement);
                        SAPHANAConnector.this.closeStatement(samlSchemaDetailsPreparedStatement);
		}

		/*
		 * Runs the query for the next chunk and loads its first record, if any.
		 * Returns whether a record was found.
		 */
		public boolean getNextChunkofUsers(Filter filter,
				Map<String, Object> options) throws ConnectorException {

			boolean more = false;
			log.debug(() -> "Fetch Next Entity for application : "
					+ _applicationName + " after " + _lastEntityName);
			try {
				if (_currObjType == ObjectType.ACCOUNT) {
					log.debug(() -> 

                                                        "Time taken in milliseconds for aggregating a chunk of accounts with page size: "
                                                        + _pageSize + " is: "
                                                        + (System.currentTimeMillis() - _timeTakenForOnePage));
                                }

                                // Each chunk replaces the result set, so the previous one is
                                // closed first rather than left open.
                                SAPHANAConnector.this.closeResult(_result);
			    _result = SAPHANAConnector.this.getResultSet(_connection, _schema, filter, options);

                            // Only the first row of the chunk is read here; currentCount counts
                            // each record loaded.
                            if (_result.next()) {
                                    currentCount++;
                                    populateResourceObject();
                                    more = true;
                
                            } else {
                    
                                    log.debug(() -> 
                                                "No more data to fetch");
                                   
                            }

                        } catch (ConnectorException c) {
                            // Rethrown unchanged so it is not wrapped twice; any other exception
                            // is wrapped with its message and cause.
                            throw c;
                        }  catch (Exception e) {
                            throw new ConnectorException(e.getMessage(), e);

                        }
	                return more;
                }

	    }

	enum PasswordMode {
		INITIAL, PERMANENT;
	}
	enum ObjectType {
		UNKNOWN, ACCOUNT, CATALOG_ROLE, REPOSITORY_ROLE;
	}

	enum SAPHANAGroupType {
		CATALOG_ROLES, REPOSITORY_ROLES, SYSTEM_PRIVILEGES, APPLICATION_PRIVILEGES;
	}
}
