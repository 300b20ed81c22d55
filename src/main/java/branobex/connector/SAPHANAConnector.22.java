package branobex.connector;

import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * Class for representing SAP HANA application.
 *
 */
@SuppressWarnings("all")
public class SAPHANAConnector extends JDBCConnector {

	/** Logger object for logging. */
    private static final ConnectorLogger log = new ConnectorLogger(SAPHANAConnector.class);

    /** Variables for storing different attribute like Last ID, page size, account count */
    private long _lastEntityName;
    private int _pageSize;
    private PreparedStatement _aggregatePreparedStatement;
    private int currentCount;
    private long totalRecordCount;

    /** Application Name */
    private String _applicationName;

    /** Queries for the further account categories, keyed by their config name */
    private Map<String, String> queryMap;

    /**
     * Only ACCOUNT enables the terminated and future dated categories.
     */
    enum ObjectType {
        UNKNOWN,
        ACCOUNT,
        CATALOG_ROLE,
        REPOSITORY_ROLE;
    }

    /**
     * Every iterator will be assigned a type. The flow of aggregation will be defined
     * based on this type.
     */
    private ObjectType _currObjType;

    /** The list of columns where the data will be retrieved. */
    private List<String> _columnList;

    protected class SAPHANAIterator extends JDBCObjectIterator {

        Map<String, Object> _ops;
        protected ResourceObject _next;
        protected ResultSet _result;
        protected Schema _schema;
        protected Connection _connection;
        protected Filter _filter;
        protected String _objectType;
        protected boolean _firstIteration = true;
        protected Iterator<?> _iterator;

        private final long _timeTakenForOnePage;

        /**
         * @param schema Schema containing schema specific information
         * @param result ResultSet containing output resultset
         * @param con Connection containing connection to source
         * @param ops Map containing any options for the iterator
         * @param filter Filter containing any filter for the iterator
         * @param objectType String containing the object type
         */
        public SAPHANAIterator(Schema schema, ResultSet result, Connection con,
                Map<String, Object> ops, Filter filter, String objectType) {
            // The superclass receives whichever statement the outer field holds at construction.
            super(schema, _aggregatePreparedStatement, result, con);
            _ops = ops;
            _result = result;
            _schema = schema;
            _connection = con;
            _filter = filter;
            _objectType = objectType;
            // This holds the iterator's creation time, not a duration. The debug logs subtract it
            // to report elapsed time.
            _timeTakenForOnePage = System.currentTimeMillis();
        }

        @SuppressWarnings("unchecked")
		public void populateResourceObject() throws ConnectorException {
            try {
                // This counts every record across all pages and categories. It is never reset here
                // and feeds the completion log.
                totalRecordCount++;
                // Only the last row of a full page sets _lastEntityName. For example, with page
                // size 500, row 500 stores its identity attribute read as a long.
                if(currentCount == _pageSize) {
                    String attrName = _schema.getIdentityAttribute();
                    _lastEntityName = _result.getLong(attrName);
                }
                log.debug(() -> "Current count : " + currentCount + " of chunksize");

                _next = buildObject(_connection, _schema, _result);

            } catch (Exception e) {
            	log.error(() -> "Exception on populateResourceObject for application " + _applicationName, e);
                throw new ConnectorException(e.getMessage(), e);
            }
        }

        @Override
        public boolean hasNext() {
            LoggerUtil.unsetNativeIdentity();
            boolean hasNextStatus = true;
            try {
                if (_result.next()) {
                    // The count is incremented before populating, so populateResourceObject sees
                    // the 1-based position of the row in the current page.
                    currentCount++;
                    populateResourceObject();
                } else if(currentCount < _pageSize) {
                    /** Fetching terminated users if both active and terminated account category exists */
                    hasNextStatus = fetchInactiveRecords();
                    /** Fetching future dated users if both active and future dated account category exists */
                    if(!hasNextStatus) {
                        // Categories follow a fixed order: active, then terminated, then future
                        // dated. Future dated rows are fetched only when no terminated rows
                        // remain.
                        hasNextStatus = fetchFutureDatedRecords();
                    }
                } else {	// page is full, fetch the next chunk
                    // A full page means more rows may exist, so the count restarts before the next
                    // chunk is requested. A short page ends the active category.
                    currentCount = 0;
                    hasNextStatus = getNextChunkofUsers(_filter, _ops);
                    if (!hasNextStatus) {
                        /** Fetching terminated users if both active and terminated account category exists */
                        hasNextStatus = fetchInactiveRecords();
                        /** Fetching future dated users if both active and future dated account category exists */
                        if(!hasNextStatus) {
                            hasNextStatus = fetchFutureDatedRecords();
                        }
                    }
                }

            } catch (Exception e) {
            	// A NullPointerException is only logged, and hasNext returns the current status,
            	// which starts as true. Other exceptions are wrapped because hasNext cannot throw
            	// checked exceptions.
            	if (!(e instanceof NullPointerException)) {
            		log.error(()-> "Exception on hasNext method for application : " + _applicationName, e);
            		throw new RuntimeException(e);
            	}
            	log.error(() -> "Exception on hasNext method for application : " + _applicationName, e);
            }
            final boolean tempHasNextStatus = hasNextStatus;
            log.debug(() -> "hasNextStatus is " + tempHasNextStatus);
            // Logging the records aggregated after the final aggregation call
            if(!hasNextStatus && null != _currObjType) {
                log.info(() -> _currObjType + " Aggregation Completed. Total Records :" + totalRecordCount);
            }
            return hasNextStatus;
        }

        /**
         * This method checks whether any inactive record set exists.
         * It runs the query of the inactive category and reads its first record
         * when one is found.
         *
         * This is applicable only to process account type<p>
         *
         * @return boolean whether inactive record set exists or not.
         * @throws ConnectorException
         * @throws SQLException
         */
        private boolean fetchInactiveRecords() throws ConnectorException, SQLException {
        	boolean hasNextStatus = false;

            /** Fetching terminated users if both active and terminated account category exists */
            if(_currObjType == ObjectType.ACCOUNT && queryMap != null && queryMap.containsKey("terminatedUsersSQL")) {
                do {
                	log.debug(() -> "Time taken in milliseconds for aggregating all ACTIVE accounts with page size: " +
                            _pageSize + " is: " + (System.currentTimeMillis() - this._timeTakenForOnePage) );
                	// The previous category's statement and result are closed here because both
                	// fields are replaced below.
                	closeStatement(_aggregatePreparedStatement);
                    closeResult(_result);

                	final String sqlForInactiveUsers = queryMap.get("terminatedUsersSQL");
                	// The key is removed before the query runs, so later hasNext calls never rerun
                	// this category. The loop condition is also false after one pass.
                	queryMap.remove("terminatedUsersSQL");

                	log.debug(() -> "Count of accounts aggregated in previous category is : " + currentCount);
                	log.debug(() -> "Sql query for aggregating next category of accounts is : " + sqlForInactiveUsers);

                    // The page counter and last identity are reset so that paging state from the
                    // previous category does not carry into the new one.
                    currentCount = 0;
                    _lastEntityName = -1;
                    // The statement is stored in the field before getResultSet is called, because
                    // getResultSet takes no statement argument.
                    _aggregatePreparedStatement = _connection.prepareStatement(sqlForInactiveUsers);
                    _result = getResultSet(_connection, _schema, _filter, _ops);

                    if (_result.next()) {
                    	// The column list is rebuilt from this result set instead of reusing the
                    	// previous category's list.
                    	_columnList = null;
                        _columnList = getColumnNamesAndLabels(_result);
                        currentCount++;
                        populateResourceObject();
                        hasNextStatus = true;
                    }
                } while(hasNextStatus != true && queryMap.containsKey("terminatedUsersSQL"));
            }

            return hasNextStatus;
        }

        /**
         * This method checks whether any future dated record set exists.
         * It runs the query of the future dated category and reads its first record
         * when one is found.
         *
         * This is applicable only to process account type<p>
         *
         * @return boolean whether future dated record set exists or not.
         * @throws ConnectorException
         * @throws SQLException
         */
        private boolean fetchFutureDatedRecords() throws ConnectorException, SQLException {
        	boolean hasNextStatus = false;

            /** Fetching future dated users if both active and future dated account category exists */
            if(_currObjType == ObjectType.ACCOUNT && queryMap != null && queryMap.containsKey("futureDatedUsersSQL")) {
                do {
                	log.debug(() -> "Time taken in milliseconds for aggregating all ACTIVE accounts with page size: " +
                            _pageSize + " is: " + (System.currentTimeMillis() - this._timeTakenForOnePage) );
                	closeStatement(_aggregatePreparedStatement);
                    closeResult(_result);

                	final String sqlForFutureDatedUsers = queryMap.get("futureDatedUsersSQL");
                	// Same as for the terminated category: removing the key means this query runs
                	// at most once.
                	queryMap.remove("futureDatedUsersSQL");

                	log.debug(() -> "Count of accounts aggregated in previous category is : " + currentCount);
                	log.debug(() -> "Sql query for aggregating next category of accounts is : " + sqlForFutureDatedUsers);

                    currentCount = 0;
                    _lastEntityName = -1;
                    _aggregatePreparedStatement = _connection.prepareStatement(sqlForFutureDatedUsers);
                    _result = getResultSet(_connection, _schema, _filter, _ops);

                    if (_result.next()) {
                    	_columnList = null;
                        _columnList = getColumnNamesAndLabels(_result);
                        currentCount++;
                        populateResourceObject();
                        hasNextStatus = true;
                    }
                } while(hasNextStatus != true && queryMap.containsKey("futureDatedUsersSQL"));
            }

            return hasNextStatus;
        }
    }
}
