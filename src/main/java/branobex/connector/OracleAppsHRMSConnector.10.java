package branobex.connector;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import branobex.connector.oraclehrms.OracleHRMSExceptionOperationTypes;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

public class OracleAppsHRMSConnector extends JDBCConnector{

    /**
     * Logger
     */
    private static Log log;

    /**
     * useEnhancedAggregation flag for the enhanced aggregation
     */
    private boolean useEnhancedAggregation;

    /**
     * Indicate that valid user aggregation has been called or not
     */
    private boolean isValidUserAggCalled;

    private int hrmsAggreQueryBatchSize;

    /**
     * Map to skip duplication of identities.
     */
    Map<String,String> mapOfIdentityToSkipDuplicate ;

    private boolean isgroupAggCalled = false;


    static enum ObjectType { UNKNOWN, ACCOUNT, ROLE };
    private ObjectType _currObjType;

    /**
     * Iterator that reads every PERSON_ID up front, then builds one resource object per ID (or per
     * batch of IDs) as hasNext() is called. The cursor is released before the first object is
     * built.
     */
    protected class OracleAppsHRMSObjectIterator extends JDBCObjectIterator {

        Map<String, Object> _ops;
        protected ResourceObject _next;
        protected ResultSet _result;
        protected Schema _schema;
        protected Connection _connection;
        protected PreparedStatement _statement;
        private List<String> _personIDs;

        protected List<ResourceObject> _nextList;

        public OracleAppsHRMSObjectIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con, Map<String, Object> options) throws SQLException {
            super(schema, statement, result, con);
            _ops = options;
            _connection = con;
            _result = result;
            _statement = statement;
            _schema = schema;
            _nextList = new ArrayList<>();
            // Must run after _result and _statement are assigned, because init() drains _result
            // and then closes both.
            init();
        }

        public void init() throws SQLException {
            _personIDs = new ArrayList<>();
            String individualResult;
            while (_result.next()) {
                individualResult = _result.getString("PERSON_ID");
                _personIDs.add(individualResult);
            }
            // All IDs are now in memory, so the cursor can be closed before any per-person queries
            // run on the same connection.
            closeOpenCursors();
        }

        @Override
        public boolean hasNext() {
            boolean status = true;
            boolean gotData = false;
            boolean isPersonIdsExists = false;

            // Clears the identity left by the previous object, so log lines here only carry the ID
            // being processed.
            LoggerUtil.unsetNativeIdentity();

            try {
                if (_currObjType == ObjectType.ACCOUNT) {

                    // Keeps going past IDs that give no object, such as not-found, duplicate or
                    // null results, until one gives data or a branch ends the iteration.
                    while (!gotData) {

                        if (useEnhancedAggregation) {

                            // First pass walks the proxy users, second pass all valid employees and contractors in batches
                            if (!isValidUserAggCalled && !_personIDs.isEmpty()) {
                                String id = _personIDs.remove(0);
                                LoggerUtil.setNativeIdentity(id);
                                gotData = checkCreatedByBranobexUser(id);
                            } else if (isValidUserAggCalled && (!_personIDs.isEmpty())) {
                                // Objects already buffered from the last batch must be drained
                                // through next() before another batch is fetched.
                                if (_nextList.isEmpty()) {
                                    List<String> ids = getBatchPersonId(hrmsAggreQueryBatchSize);

                                    // Tells populateObject whether IDs remain after this batch has
                                    // been taken off.
                                    if (!_personIDs.isEmpty()) {
                                        isPersonIdsExists = true;
                                    }
                                    gotData = checkResourceObjectStatusForIds(ids, isPersonIdsExists);
                                } else {
                                    status = true;
                                    break;
                                }
                            } else if (isValidUserAggCalled && _personIDs.isEmpty()) {
                                // All IDs are used up, so only what is still buffered is left to
                                // return.
                                if (!_nextList.isEmpty()) {
                                    status = true;
                                    break;
                                } else {
                                    status = false;
                                    break;
                                }
                            } else if (!isValidUserAggCalled && _personIDs.isEmpty()) {

                                // Set before the new query so the next loop turn takes the batch
                                // branches instead of this one.
                                isValidUserAggCalled = true;
                                // Releases the proxy-user cursor before opening the query for all
                                // valid employees and contractors.
                                closeOpenCursors();

                                _statement = getStatement(_connection,iterateObjectsSQLForAllValidEmpAndContractors());
                                _result = executeStatement(_statement, true);


                                // Replaces _personIDs with the new result. Returns true only when
                                // that query found no IDs.
                                gotData = initValidAggQuery();



                            } else {
                                status = false;
                                break;
                            }

                        }
                        else {

                            if (_personIDs.isEmpty()) {
                                status = false;
                                break;
                            }

                            String id = _personIDs.remove(0);
                            LoggerUtil.setNativeIdentity(id);
                            gotData = checkResourceObjectStatus(id);

                        }

                    }

                } else if (_currObjType == ObjectType.ROLE) {

                    if(useEnhancedAggregation) {

                        // Group aggregation yields a single object, added once per connector
                        // because the flag is a connector field.
                        if (null!=_nextList && !isgroupAggCalled) {
                            _nextList.add(groupAggregation());
                            isgroupAggCalled = true;
                            status = true;
                        } else {
                            status = false;
                        }

                    } else {
                        // Groups can only be aggregated in enhanced mode.
                        throw new RuntimeException(new Message("con_oracle_hrms_not_groupagg_without_useenhanced").getLocalizedMessage());
                    }
                }

            } catch(Exception e){
                // ORA-00942 (table or view does not exist) is reported as insufficient permission.
                // Any other failure is wrapped and rethrown.
                if(e.getMessage() != null && e.getMessage().contains("ORA-00942"))
                    throw new NoSuchElementException(new Message(Message.Type.Info,"ora_hrms_msg_with_suggestion",InsufficientPermissionException.class.getSimpleName(),
                            new Message(Message.Type.Info,"con_aggregate_oracle_hrms_insufficientPermission_exception_00942_suggestion").toString(),
                            new Message(Message.Type.Info,"con_aggregate_oracle_hrms_insufficientPermission_exception_00942_error",OracleHRMSExceptionOperationTypes.ITERATE, null).toString()
                    ).toString()+ e);
                throw new RuntimeException(e);
            }

            return status;
        }

        public boolean initValidAggQuery() throws SQLException {

            _personIDs = new ArrayList<>();
            String individualResult;
            while (_result.next()) {
                individualResult = _result.getString("PERSON_ID");
                _personIDs.add(individualResult);
            }
            closeOpenCursors();

            return _personIDs.isEmpty();
        }


        /**
         * Takes up to the batch size from the front of _personIDs, e.g. size 3 on [a,b,c,d,e]
         * gives [a,b,c] and leaves [d,e]. Expects a positive size, since a negative one makes
         * subList throw.
         */
        private List<String> getBatchPersonId(int batchSizeForHRMSEnhancedAgg) {
            List<String> personIds = new ArrayList<>();
            if (!_personIDs.isEmpty()) {
                if (_personIDs.size() >= batchSizeForHRMSEnhancedAgg) {

                    personIds.addAll(_personIDs.subList(0, batchSizeForHRMSEnhancedAgg));
                    // removeAll drops every copy of the taken values, so a repeated ID later in
                    // the list is also removed.
                    _personIDs.removeAll(personIds);

                } else {
                    personIds.addAll(_personIDs);
                    _personIDs.removeAll(personIds);
                }
            }

            return personIds;
        }

        /**
         * Builds the proxy-user object for one ID. Returns true only for an identity not returned
         * before, which is then recorded so later duplicates are skipped.
         */
        public boolean checkCreatedByBranobexUser(String id) throws ObjectNotFoundException {
            boolean resourceObjectStatus = false;
            ResourceObject ro = null;

            try {
                ro = aggregationQueryForProxyUser(_schema, _connection, id, _ops);

                if (ro != null) {

                    String identity = ro.getIdentity();

                    if (!mapOfIdentityToSkipDuplicate.containsKey(identity)) {

                        resourceObjectStatus = true;
                        _nextList.add(ro);
                        mapOfIdentityToSkipDuplicate.put(identity, identity);
                    }
                }
            } catch (ObjectNotFoundException exception) {
                // A missing person is logged and skipped, and any other error aborts the
                // iteration.
                if (log.isWarnEnabled()) {
                    log.warn("ObjectNotFoundException in checkResourceObjectStatus method for identity " + id + " Exception : " + exception);
                }
            }
            catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("RuntimeException in checkResourceObjectStatus method for person ID " + id + " Exception : " + e);
                }
                throw new RuntimeException(e);
            }

            return resourceObjectStatus;
        }



        /**
         * Non-enhanced path: the single object goes to _next, and not-found IDs are logged and
         * skipped.
         */
        public boolean checkResourceObjectStatus(String id) throws ObjectNotFoundException {
            boolean resourceObjectStatus = false;
            try {

                _next = populateObject(_schema, _connection, id, _ops, null, null, false);
                if (_next != null) {

                    resourceObjectStatus = true;

                }
            } catch (ObjectNotFoundException exception) {
                if (log.isWarnEnabled()) {
                    log.warn("ObjectNotFoundException in checkResourceObjectStatus method for identity " + id + " Exception : " + exception);
                }
            }
            catch (Exception e) {

                if (log.isWarnEnabled()) {
                    log.warn("RuntimeException in checkResourceObjectStatus method for person ID " + id + " Exception : " + e);
                }
                throw new RuntimeException(e);
            }

            return resourceObjectStatus;
        }

        /**
         * Batch path: populateObject may return one object in _next, fill _nextList, or do both.
         */
        public boolean checkResourceObjectStatusForIds(List<String> personIds, boolean isPersonIdsExists) throws ObjectNotFoundException {
            boolean resourceObjectStatus = false;
            try {

                _next = populateObject(_schema, _connection, null, _ops, personIds, _nextList, isPersonIdsExists);
                if (_next != null || !_nextList.isEmpty()) {

                    resourceObjectStatus = true;

                }

                // A lone object whose identity was already returned, for example in the proxy-user
                // pass, counts as no data.
                if(null!=_next && (_nextList.isEmpty()) && mapOfIdentityToSkipDuplicate.containsKey(_next.getIdentity())){
                    resourceObjectStatus=false;
                }

            } catch (ObjectNotFoundException exception) {
                if (log.isWarnEnabled()) {
                    log.warn("ObjectNotFoundException in checkResourceObjectStatusForIds method for identity " + personIds + " Exception : " + exception);
                }
            }
            catch (Exception e) {

                if (log.isWarnEnabled()) {
                    log.warn("RuntimeException in checkResourceObjectStatusForIds method for person ID " + personIds + " Exception : " + e, e);
                }
                throw new RuntimeException(e);
            }

            return resourceObjectStatus;
        }

        /**
         * Enhanced mode hands out buffered objects first in, first out. Otherwise it returns the
         * object built by the last hasNext() call.
         */
        @Override
        public ResourceObject next() throws NoSuchElementException {
            ResourceObject ro = null;
            if (!useEnhancedAggregation) {
                if (_next == null) {
                    throw new NoSuchElementException();
                }

                ro = _next;

            } else {

                if (_nextList == null || _nextList.isEmpty()) {
                    throw new NoSuchElementException();
                }

                ro = _nextList.remove(0);

                // Tags later log lines with the identity of the object being handed out.
                LoggerUtil.setNativeIdentity(ro.getIdentity());
            }

            return ro;
        }




        /**
         * Failures are only logged, so close() still goes on to close the connection.
         */
        public void closeOpenCursors() {
            try {
                closeStatement(_statement);
                closeResult(_result);
            } catch (Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("Exception in closeOpenCursors ", e);
                }
            }
        }

        @Override
        public void close() {
            closeOpenCursors();
            try {
                if (_connection != null) {
                    _connection.close();
                    _connection = null;
                }
            }

            catch (SQLException e) {
                if (log.isErrorEnabled()) {
                    String err = "Failure closing JDBC connection: " + e.getMessage();
                    log.error(err, e);
                }
            }
            // References are cleared even if closing failed.
            _connection = null;
            _statement = null;
            _result = null;
        }

    }
}
