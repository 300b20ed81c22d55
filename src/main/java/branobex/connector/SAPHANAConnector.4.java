package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ResourceObject;

/**
 * SAPHANAConnector is a JDBC based connector.
 */
public class SAPHANAConnector extends JDBCConnector {

    private static final ConnectorLogger log = ConnectorLoggerFactory.getLogger(SAPHANAConnector.class);

    private ResourceObject _currentResourceObject;
    private ObjectOperation currentOperationType;
    private String _applicationName;
    private boolean _manageTerminatedAccounts;
    private boolean manageFutureDatedAccounts;
    private ObjectType _currObjType;

    enum ObjectType {
        UNKNOWN,
        ACCOUNT,
        CATALOG_ROLE,
        REPOSITORY_ROLE;
    }

    /**********************************************************************************************/
    /*****************************************Provisioning methods*********************************/
    /**********************************************************************************************/


    /**
     * Fetch data of the user to be provisioned with the corresponding operation
     * invoke its corresponding method
     *
     * @throws ObjectNotFoundException
     *
     * @throws Exception
     */
    private void handleObjectRequest(final AbstractRequest objectReq) throws ObjectNotFoundException, Exception {
        ObjectOperation objOp = objectReq.getOp();
        String objectType = objectReq.getType();
        final String userId = objectReq.getNativeIdentity();
        String userName = null;
        Connection connection = null;

        try {
            // Default object type is 'account'
            if (null == objectType) {
                // The lowercase default still passes the case-insensitive account check below.
                objectType = ObjectType.ACCOUNT.toString().toLowerCase();
            }

            // Check for the type of object to be provisioned
            if (!objectType.equalsIgnoreCase(ObjectType.ACCOUNT.toString())) {
                throw new ConnectorException("Group Provisioning operations are not supported for SAP HANA Connector");
            }
            this._currObjType = ObjectType.ACCOUNT;
            log.debug(() -> "Explicitly setting objectType in mdc log from handleObjectRequest api " + this._currObjType.toString());
            LoggerUtil.setObjectType(_currObjType.toString());

            // Getting configuration properties as user parameters.
            Map<String, Object> connectionMap = new HashMap<>();
            connectionMap = this.validateConfigParameters();

            connection = getConnection(connectionMap);

            checkForHanaCloud(connection);
            
            // Getting the _currentResourceObject of the the user from the users table
            if (!objOp.equals(ObjectOperation.Create)) {
                this._currentResourceObject  = getObjectInternal(connection, objectType, userId, null, null);
                if(null != this._currentResourceObject) {
                    userName = Util.otos(this._currentResourceObject.get("USER_NAME"));
                }
            }
            // userName is reassigned above, so the log lambdas below need this effectively final
            // copy.
            String userNameToLog = userName;

            
            switch (objOp) {
                case Create:
                    log.info(() -> "Request for Create operation for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Create;
                    create(objectReq, connection);
                    break;
                case Enable:
                    log.info(() -> "Request for Enable operation for user: " + userNameToLog + " for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Enable;
                    enable(objectReq, connection, userName, userId);
                    break;
                case Disable:
                    log.info(() -> "Request for Disable operation for user: " + userNameToLog + " for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Disable;
                    disable(objectReq, connection, userName, userId);
                    break;
                // Unlock and Delete do not set currentOperationType, so it keeps whatever value an
                // earlier request left.
                case Unlock:
                    log.info(() -> "Request for Unlock operation for user: " + userNameToLog + " for application " + _applicationName );
                    unlock(objectReq, connection, userName);
                    break;
                case Modify:
                    log.info(() -> "Request for Modify operation for user: " + userNameToLog + " for application " + _applicationName );
                    this.currentOperationType = ObjectOperation.Modify;
                    modify(objectReq, connection, userName, userId);
                    break;
                case Delete:
                    log.info(() -> "Request for Delete operation for user: " + userNameToLog + " for application " + _applicationName );
                    delete(objectReq, connection, userName, userId);
                    break;
                default:
                    break;
            }

        } catch (ObjectNotFoundException e){
            log.error(() -> "ObjectNotFoundException in handleObjectRequest method for User with ID " + userId + " for Application : " + this._applicationName, e);
            throw new ObjectNotFoundException("The request could not be executed as user ID " + userId +
                    " is either inactive, end-dated or does not exist.");
        } catch (Exception e) {
            log.error(() -> "Exception in handleObjectRequest method for Application " + this._applicationName, e);
            throw e;
        } finally {
            // Runs on every path, including when an operation throws.
            closeConnection(connection);
        }
    }

    /**
     * Used to get the user id from username
     * @param connection the connection to the application
     * @param userName the userName of the user
     * @return primary key of the user(userid)
     * @throws ConnectorException
     */
    private String getUserIDFromName(Connection connection, String userName) throws ConnectorException {

        PreparedStatement stmt = null;
        ResultSet result = null;
        String userId = null;

        try {
            // If several rows share a user name, the most recently created one wins.
            String getUserIDQuery = "select user_id from users where user_name = ? order by create_time desc ";
            stmt = connection.prepareStatement(getUserIDQuery);
            stmt.setString(1, userName);
            result = executeStatement(stmt, true);

            if(result.next()) {
                userId = result.getString(1);
            }else {
                // The catch below wraps this not-found case, so callers always receive a
                // ConnectorException, never an ObjectNotFoundException.
                throw new ObjectNotFoundException("Object " + userName + " not found for Application :" + _applicationName);
            }

        } catch (Exception e) {
            log.error(() -> "Exception in getUserIDFromName method for Application : " + this._applicationName, e);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
            closeResult(result);
        }
        return userId;
    }


    /**
     * Enables the user. Without managed terminated or future dated accounts the user
     * is only activated. Otherwise a deactivated user is activated and its validity
     * period is updated: if VALID_UNTIL is still after the current database timestamp
     * only VALID_FROM is set to now, else the validity is set from now until forever.
     *
     * @param req the account request
     * @param connection the db connection
     *
     * @throws SQLException
     *
     * @throws ConnectorException
     *
     * @throws java.text.ParseException
     */
    public void enable(final AbstractRequest req, final Connection connection, final String userName, final String userId)
            throws SQLException, ConnectorException, java.text.ParseException {

        // The operation and native identity are set in the logging context before any statement
        // runs.
        LoggerUtil.setOperation(LoggerUtil.opEnable);
        LoggerUtil.setNativeIdentity(userName);

        AccountRequest accReq = (AccountRequest) req;
        List<AttributeRequest> attrReqToProv = accReq.getAttributeRequests();
        boolean isSuccess = false;

        // Without either flag only the ACTIVATE is issued and the validity period is left
        // unchanged.
        if (!this._manageTerminatedAccounts && !this.manageFutureDatedAccounts) {
            StringBuilder sql = new StringBuilder();
            sql.append("ALTER USER ");
            sql.append(quoteIdentifier(userName));
            sql.append(" ACTIVATE");
            executeQuery(connection, sql.toString());
            isSuccess = true;
        } else {

            Map<String, String> userCurrentStatusMap = getUserCurrentStatus(connection, userName);

            if(userCurrentStatusMap == null) {
                throw new ConnectorException("Invalid user name: " + userName);
            }

            String validFrom = userCurrentStatusMap.get("VALID_FROM");
            if(null != validFrom) {
                // Checked before any ALTER runs, so a rejected VALID_FROM leaves the user
                // unchanged.
                validateValidFromWithFutureDate(connection, validFrom);
            }
            String userStatus = userCurrentStatusMap.get("USER_DEACTIVATED");
            String validTill = userCurrentStatusMap.get("VALID_UNTIL");
            // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f...] form and throws
            // IllegalArgumentException otherwise.
            Timestamp validTillTimestamp = validTill == null ? null : Timestamp.valueOf(validTill);

            // Comparing against the database clock keeps the result independent of the connector
            // host's clock.
            Timestamp currSysTimeStamp = getDBServerCurrentTimestamp(connection);

            StringBuilder userEnableQuery = new StringBuilder();
            userEnableQuery.append("ALTER USER ");
            userEnableQuery.append(quoteIdentifier(userName));

            // ACTIVATE runs only for a deactivated user. The validity update below runs in every
            // case as a separate statement.
            if(Util.atob(userStatus)) {
                final String query = userEnableQuery.toString() + " ACTIVATE ";
                log.debug(() -> "Query for activating for user '" + userName + "'");
                executeQuery(connection, query) ;
                isSuccess = true;
            }

        /*

         If validTillTimestamp > currentsystemTimestamp:
         - Update valid_from to now

         Otherwise:
         - Update valid_from to now
         - Update valid_till to forever

         */

            if (null != validTillTimestamp && validTillTimestamp.after(currSysTimeStamp)) {

                // A VALID_UNTIL still in the future is kept and only the start moves to now. A
                // null or past VALID_UNTIL takes the else branch and becomes FOREVER.
                userEnableQuery.append(" VALID FROM");
                userEnableQuery.append(" NOW");
                log.debug(() -> "Query for updating valid from for user '" + userName + "'");
                executeQuery(connection, userEnableQuery.toString());
                isSuccess = true;
            } else {
                userEnableQuery.append(" VALID FROM");
                userEnableQuery.append(" NOW");
                userEnableQuery.append(" UNTIL");
                userEnableQuery.append(" FOREVER");
                log.debug(() -> "Query for updating valid from and valid till dates for user '" + userName + "'");
                executeQuery(connection, userEnableQuery.toString());
                isSuccess = true;
            }
        }
        // Attribute requests go to handleAttributeRequestAccount after the enable statements have
        // run.
        if (attrReqToProv != null && attrReqToProv.size() > 0) {
            handleAttributeRequestAccount(connection, attrReqToProv.listIterator(), req, userName, userId,true);
        }

        if(isSuccess) {
            log.info(() -> "User " + userName + " Enabled Successfully");
        }

        if (attrReqToProv != null && attrReqToProv.size() > 0) {
            log.warn(() -> " Modify Operations are currently not supported ");
        }

    }

    /**
     * Returns the given name as a delimited SQL identifier, doubling any
     * embedded double quotes.
     *
     * @param name the identifier name
     * @return the delimited identifier
     */
    private static String quoteIdentifier(final String name) {
        if (name == null) {
            return null;
        }
        // Wraps the name in double quotes and doubles each embedded quote, so a"b becomes "a""b".
        // A delimited name is matched case-sensitively in SQL. A null name returns null.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Executes the given statement on the connection
     *
     * @param connection the db connection
     * @param query the statement to execute
     *
     * @throws ConnectorException
     *
     * @throws SQLException
     */
    private void executeQuery(final Connection connection, final String query)
            throws ConnectorException, SQLException {

        PreparedStatement stmt = null;

        try {
            log.debug(() -> "Executing query '" + query );
            // Identifiers cannot be bound as JDBC parameters, so callers inline the user name
            // through quoteIdentifier and the statement is prepared with no placeholders.
            stmt = connection.prepareStatement(query);

            executeStatement(stmt, false);

        } finally {
            closeStatement(stmt);
        }
    }
}
