package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.oracledb.ExceptionHandlerService;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.object.Filter;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class OracleDBConnector extends JDBCConnector {
    private static Log log = LogFactory.getLog(OracleDBConnector.class);
    Map<String, List<String>> pMap;
    private String _errorString;
    private boolean bLogEnabled;
    private String _operationName;
    private ExceptionOperationTypes _currOpType;
    private ExceptionHandlerService _exceptionHandlerService;
    private String suppressPermissionError;

    private String iterateObjectsSQL(Schema schema, Filter filter, Map<String, Object> ops, Connection con)
            throws ConnectorException {
        if (bLogEnabled) {
            enterFunction("iterateObjectsSQL");
        }

        StringBuffer sql = new StringBuffer();
        String objType = schema.getObjectType();
        String commaSeparatedColumns = this.buildColumnNames(schema, ops, con);
        // A null column list falls back to selecting all columns.
        if (commaSeparatedColumns == null)
            commaSeparatedColumns = "*";
        // SQL is built only for an unfiltered account or group read. Any filter, or any other
        // object type, yields an empty string.
        if (filter == null && objType.equalsIgnoreCase("account")) {
            sql.append("select ").append(commaSeparatedColumns);
            if(schema.getAttributeNames().contains("LAST_LOGIN")) {
                // LAST_LOGIN is returned as text: month/day/year, 12-hour clock with fractional
                // seconds and AM/PM, then the time zone region.
                sql.append(", to_char(LAST_LOGIN, 'MM/DD/YYYY HH24:MI:SS.FF AM TZR') AS LAST_LOGIN ");
            }
            sql.append(" from ").append("DBA_USERS");
            // Rows come back in username order, so binding the last name already read as the
            // parameter fetches only the names after it.
            sql.append(" where username > ? order by username");
        } else if (filter == null && objType.equalsIgnoreCase("group")) {
            sql.append("select ").append(commaSeparatedColumns).append(" from ")
                    .append("DBA_ROLES").append(" where role > ? order by role");
        }

        if (bLogEnabled) {
            log.debug("The final sql query is " + sql.toString());
            exitFunction("iterateObjectsSQL");
        }
        return sql.toString();
    }

    private String getObjectName(ResourceObject obj) {
        String objectName = obj.getDisplayName();
        // The display name is preferred and the identity is the fallback. Returns null when both
        // are null.
        if (objectName == null)
            objectName = obj.getIdentity();
        return objectName;
    }

    private List<Permission> mapToPermList(Map<String, List<String>> pMap) {
        List<Permission> permissions = new ArrayList<Permission>();

        if (!pMap.isEmpty()) {
            Iterator<String> keyItr = pMap.keySet().iterator();
            String key = null;
            List<String> list = null;
            while (keyItr.hasNext()) {
                key = keyItr.next();
                list = pMap.get(key);
                // Builds one Permission per right for each target. For example, {T1: [SELECT,
                // INSERT]} gives two permissions, both with target T1.
                for (String str : list) {
                    Permission perm = new Permission();
                    perm.setTarget(key);
                    perm.setRights(str);
                    permissions.add(perm);
                }
            }
        }

        // Runs even when the map is empty, so the filter always decides the final list.
        permissions = filterPermissions(permissions);

        return permissions;

    }

    /**
     * Function which will take the plan objects , iterate through the objects and call the respective functions
     * */
    @Override
    public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException {

        if (bLogEnabled) {
            enterFunction("provision");
        }
        ProvisioningResult result = new ProvisioningResult();
        String objectNativeIdentity = null;
        // Reset once per call, so a message left by an earlier plan is not reported again.
        _errorString = "";/* Reset the error string for multiple operations. */
        List<AbstractRequest> requests = null;

        if(plan != null) {
            try {
                if (bLogEnabled && log.isDebugEnabled()) {
                    log.debug("Initial plan: ");
                    log.debug(getLoggingPlan(plan).toXml());
                }
                requests = plan.getAllRequests();
                if (Util.size(requests) > 0) {
                    /* For each the request handle the provisioning . */
                    for (AbstractRequest req : requests) {
                        objectNativeIdentity = req.getNativeIdentity();
                        try {
                            // Each request gets a fresh result, so errors do not carry over from
                            // one request to the next. The value returned is the result of the
                            // last request handled.
                            result = new ProvisioningResult();
                            handleObjectRequest(req);
                        } catch (Exception ex) {
                            String exceptionMessage = "";
                            if (log.isWarnEnabled()) {
                                log.warn("Warn : Exception occured in handling Object Request. ", ex);
                            }
                            try {
                                // The handler may throw, and its message becomes the error text.
                                // If it returns normally, the error added is an empty string.
                                _exceptionHandlerService.handleOracleDBException(ex, objectNativeIdentity, _currOpType);
                            } catch (Throwable ce) {
                                exceptionMessage = ce.getMessage();
                            }
                            result.addError(exceptionMessage);
                            /* Should retry to retry the object request. */
                            shouldRetry(ex, null, result);
                            // this need to be only for for individual request and not for the plan.
                            req.setResult(result);
                            // Skips setting the status and reading the object back for this failed
                            // request, then moves on to the next one.
                            continue;
                        }
                        /* Set the result of the request */
                        if (null != _errorString && !_errorString.equals("")) {
                            if (log.isWarnEnabled()) {
                                log.warn("Warn : " + _errorString);
                            }
                            result.addError(_errorString);
                            result.setStatus(ProvisioningResult.STATUS_FAILED);
                        } else {
                            result.setStatus(ProvisioningResult.STATUS_COMMITTED);
                            // A deleted object is not read back, since it no longer exists.
                            if (!req.getOp().equals(ObjectOperation.Delete)) {
                                String type;
                                if (req.isGroupRequest()) {
                                    type = "group";
                                } else {
                                    type = "account";
                                }
                                result.setObject(getObject(type, req.getNativeIdentity(), null));
                                // PermissionError
                                if(!Util.isEmpty(this.suppressPermissionError)) {
                                    result.addWarning(this.suppressPermissionError);
                                    result.setStatus(ProvisioningResult.STATUS_COMMITTED);
                                }
                            }
                        }
                        req.setResult(result);
                    }
                }
            } catch (Exception e) {
                result.addError(e.getMessage());
                result.setStatus(ProvisioningResult.STATUS_FAILED);
                if (log.isErrorEnabled()) {
                    log.error(
                            "Exception occured in " + "handling Object Request. ", e);
                }
                // This handler call sits outside any try, so whatever it throws leaves provision.
                _exceptionHandlerService.handleOracleDBException(e, objectNativeIdentity, _currOpType);
            }
            if (bLogEnabled) {
                log.debug("Provisioning completed.");
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Final plan: ");
            try {
                log.debug(getLoggingPlan(plan).toXml());
            } catch (GeneralException e) {
                log.error("Error serializing ProvisioningPlan");
            }
        }

        if (bLogEnabled) {
            exitFunction("provision");
        }

        return result;
    }

    /**
     * Function which will take each request object check the operation,set the object type (group or account) and call the respective operation
     */
    private void handleObjectRequest(AbstractRequest objectReq) throws ConnectorException {
        if (bLogEnabled) {
            enterFunction("handleObjectRequest");
        }

        /* Get the Object Operation */
        ObjectOperation op = objectReq.getOp();
        // Sets the logging context before the existence check, so any later log lines for this
        // request carry the operation and identity.
        LoggerUtil.setOperation(op.toString());
        LoggerUtil.setNativeIdentity(objectReq.getNativeIdentity());
        /* Check if the object request is a account or group request */
        boolean isAccount = false;
        if (objectReq.isGroupRequest()) {
            isAccount = false;
            LoggerUtil.setObjectType("group");
        }
        if (objectReq.isAccountRequest()) {
            isAccount = true;
            LoggerUtil.setObjectType("account");
        }
        // Every operation except Create needs the user or role to exist already. A missing one
        // fails here, before any statement runs. Create skips the check because the object does
        // not exist yet.
        if(ObjectOperation.Create != op && !checkForNativeIdentityExist(objectReq.getNativeIdentity(), isAccount)) {
            if (bLogEnabled) {
                log.debug(new Message(Message.Type.Info, "con_create_oracle_native_identity_not_exist_error"));
            }

            throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_native_identity_not_exist_error"));
        }
        switch (op) {
            case Create:
                this._currOpType = ExceptionOperationTypes.CREATE;
                if (bLogEnabled) {
                    log.debug("Inside create");
                }
                if (null != objectReq) {
                    create(objectReq, isAccount);
                }/* End if object req */
                break;

            case Modify:
                if (bLogEnabled) {
                    log.debug("Inside modify");
                }
                if (null != objectReq) {
                    modify(objectReq, isAccount);
                }
                break;

            case Delete:
                if (bLogEnabled) {
                    log.debug("Inside delete");
                }
                if (null != objectReq) {
                    delete(objectReq, isAccount);
                }
                break;
            case Disable:
                this._currOpType = ExceptionOperationTypes.DISABLE;
                if (bLogEnabled) {
                    log.debug("Inside disable");
                }
                if (null != objectReq) {
                    // Disable and Enable assume an AccountRequest. The cast throws for any other
                    // request type.
                    disable((AccountRequest) objectReq, isAccount);
                }
                break;

            case Enable:
                this._currOpType = ExceptionOperationTypes.ENABLE;
                if (bLogEnabled) {
                    log.debug("Inside enable");
                }
                if (null != objectReq) {
                    enable((AccountRequest) objectReq, isAccount);
                }
                break;

            case Unlock:
                if (bLogEnabled) {
                    log.debug("Inside Unlock");
                }
                // Unlock is always refused, because unlocking would need the account's password.
                throw new ConnectorException(
                        "Account can not be unlocked as it requires password to unlock the account");
            default:
                break;
        }

        if (bLogEnabled) {
            exitFunction("handleObjectRequest");
        }
    }

    /**
     *  Function which will check whether the native identity exists as an Oracle user or role
     */
    private boolean checkForNativeIdentityExist(String objectName, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("checkForNativeIdentityExist");
        }
        Connection connection = null;
        PreparedStatement statement = null;
        Schema schema = null;
        StringBuffer sql = new StringBuffer();
        boolean isExists = false;
        ResultSet rs = null;
        if (isAccount) {
            sql.append("SELECT USERNAME NAME FROM DBA_USERS where USERNAME = ?");
            schema = getSchema("account");
        } else {
            // Only a role name is required to be non-empty here. An account name is bound as
            // given.
            if (!Util.isNotNullOrEmpty(objectName)) {
                if (bLogEnabled) {
                    log.debug(new Message(Message.Type.Info, "con_create_oracle_role_name_not_provided_error"));
                }

                throw new ConnectorException(new Message(Message.Type.Info, "con_create_oracle_role_name_not_provided_error"));
            }
            sql.append("SELECT ROLE NAME FROM DBA_ROLES WHERE ROLE = ?");
            schema = getSchema("group");
        }
        try {
            connection = doConnection(schema);
            if (null != sql && sql.length() > 0) {
                try {
                    statement = this.getStatement(connection, sql.toString());
                } catch (SQLException ex) {
                    throw new ConnectorException(ex);
                }
            }
            // The name is bound as a parameter, and the match is exact and case-sensitive.
            statement.setString(1,objectName);
            rs = this.executeStatement(statement, false);
            if(rs.next()) {
                isExists = true;
            } else {
                isExists = false;
            }
        } catch (Exception e) {
            // Any failure is wrapped, including a failed query, so a lookup error aborts the
            // request instead of reading as "not found".
            throw new ConnectorException(e);
        } finally {
            // Closes in reverse order of opening: result set, then statement, then connection.
            this.closeResult(rs);
            this.closeStatement(statement);
            this.closeConnection(connection);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("checkForNativeIdentityExist");
        }
        return isExists;
    }

    /**
     * Drop the user or role named by the request
     */
    public void delete(AbstractRequest object, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("delete");
        }
        Connection connection = null;
        PreparedStatement statement = null;
        String objectName = object.getNativeIdentity();
        // Escape embedded double quotes so the name cannot end the quoted identifier
        String quotedName = objectName == null ? null : objectName.replace("\"", "\"\"");
        Schema schema = null;
        StringBuffer sql = new StringBuffer();
        boolean delOnCascade = false;
        if (isAccount) {
            delOnCascade = getBooleanAttribute("deleteUserOnCascade");
            sql.append("DROP USER " + "\"" + quotedName + "\"");
            // CASCADE also drops the objects the user owns. Without it, Oracle refuses to drop a
            // user who owns any objects.
            if (delOnCascade) {
                sql.append(" CASCADE");
            }
            schema = getSchema("account");
        } else {
            sql.append("DROP ROLE " + "\"" + quotedName + "\"");
            schema = getSchema("group");
        }
        try {
            connection = doConnection(schema);
            if (null != sql && sql.length() > 0) {
                try {
                    statement = this.getStatement(connection, sql.toString());
                } catch (SQLException ex) {
                    throw new ConnectorException(ex);
                }
            }
            this.executeStatement(statement, false);
        } catch (ObjectNotFoundException e) {
            /*
             * Needs to throw this exception as this is a in the list of
             * exceptions thrown by delete
             */
            throw e;
        } catch (Exception e) {
            writeExceptionInLog(e);
            // The operation type is passed here directly as DELETE.
            _exceptionHandlerService.handleOracleDBException(e, null, ExceptionOperationTypes.DELETE);
        } finally {
            this.closeStatement(statement);
            this.closeConnection(connection);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("delete");
        }
    }

    public void enableDisableAccount(Connection con, AccountRequest account, boolean isEnable)
            throws ConnectorException {
        if (bLogEnabled) {
            enterFunction("enableDisableAccount");
        }

        PreparedStatement statement = null;
        String objectName = account.getNativeIdentity();
        // Escape embedded double quotes so the name cannot end the quoted identifier
        String quotedName = objectName == null ? null : objectName.replace("\"", "\"\"");
        ListIterator<AttributeRequest> itr;
        List<AttributeRequest> provisioning_list = account.getAttributeRequests();
        itr = null;
        try {
            if (null != provisioning_list && provisioning_list.size() > 0) {
                itr = provisioning_list.listIterator();
            }
            if (null != itr) {
                // Attribute changes are applied first, on the same connection. If they throw, the
                // lock state is left as it was.
                handleAttributeRequestAccount(con, itr, objectName, false);
            }
            StringBuffer sql = new StringBuffer();
            if (isEnable) {
                sql.append("ALTER USER " + "\"" + quotedName + "\"" + " ACCOUNT UNLOCK");
            } else if (!isEnable) {
                sql.append("ALTER USER " + "\"" + quotedName + "\"" + " ACCOUNT LOCK");
            }
            statement = getStatement(con, sql.toString());
            this.executeStatement(statement, false);
        } catch (Exception e) {
            if (bLogEnabled) {
                writeExceptionInLog(e);
            }
            /*
             * Transfer/Translate all the generic exceptions to
             * ConnectorExceptions
             */
            throw new ConnectorException(e);
        } finally {
            this.closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("enableDisableAccount");
        }
    }

    /**
     * Enable an account
     */
    public void enable(AccountRequest object, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("enable");
        }
        // Records the current operation name on the connector instance.
        this._operationName = "enable";
        Connection connection = null;
        PreparedStatement statement = null;
        boolean isEnable = true;
        Schema schema = getSchema("account");
        try {
            connection = doConnection(schema);
            // The connection is opened here and closed in the finally block. enableDisableAccount
            // closes only its own statement.
            enableDisableAccount(connection, object, isEnable);
        } catch (Exception e) {
            _exceptionHandlerService.handleOracleDBException(e, object.getNativeIdentity(), _currOpType);
        } finally {
            this.closeStatement(statement);
            this.closeConnection(connection);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("enable");
        }
    }

    /**
     * Disable an account
     */
    public void disable(AccountRequest object, boolean isAccount) throws ConnectorException, ObjectNotFoundException {
        if (bLogEnabled) {
            enterFunction("disable");
        }
        this._operationName = "disable";
        Connection connection = null;
        boolean isEnable = false;
        Schema schema = getSchema("account");
        try {
            connection = doConnection(schema);
            enableDisableAccount(connection, object, isEnable);
        } catch (Exception e) {
            _exceptionHandlerService.handleOracleDBException(e, object.getNativeIdentity(), _currOpType);
        } finally {
            this.closeConnection(connection);
        }
        if (bLogEnabled) {
            exitFunction("disable");
        }
    }

}
