/*
 * Provisions SQL Server logins, database users and database roles by turning provisioning-plan
 * requests into DDL statements run over one shared JDBC connection. Every native identity is split
 * into a user_name part and a server_name part. When server_name equals the configured server
 * name, the target is a server login; otherwise the part names a database, which must appear in
 * one of the database sets. Account requests are dispatched by operation into a fixed chain of
 * steps, and group requests into create, delete or permission changes. Role DDL needs the
 * connection to be switched to the role's database first, so that switch happens while the query
 * is built, before it is executed.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.ConnectorTracingAnnotation;
import connector.common.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class MSSQLServerConnectorV2 extends JDBCConnector {
    /**
     * Database names checked by enable and disable. An identity whose server part is in this set
     * is a database user, and those operations are refused for it.
     */
    private HashSet<String> _dbNameList;
    /**
     * Databases in which roles may be created or dropped. A group identity whose server part is
     * not in this set is rejected as invalid data.
     */
    private HashSet<String> _priviledgedDBList;
    /**
     * Compared case-insensitively with the server part of each identity to tell server-level
     * logins and roles from database-level ones.
     */
    private String serverName;
    /**
     * When false, enable, disable and password changes ignore the identity's server part and act
     * on the login. When true, the server part must equal serverName.
     */
    private Boolean _appendHostName;
    /**
     * Shared connection whose current database is changed by useDatabase, so a statement built for
     * one database must run before anything switches it again.
     */
    private Connection _connection;
    private static final Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);

    /**
     * Build the query that drops a database role.
     *
     * @param groupRequest
     * @return String
     * @throws ConnectorException -
     */
    @ConnectorTracingAnnotation
    private String getDeleteGroupQuery(ProvisioningPlan.ObjectRequest groupRequest) throws ConnectorException {

        // A malformed identity makes the split throw, and that exception propagates unchanged
        // here, unlike the create path, which rewraps it.
        Map<String, String> delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        String suffixName = delimitedMap.get("server_name");
        String delQuery = null;
        // Three outcomes: a server part matching serverName is refused as a server role; a server
        // part in the privileged set builds the DROP ROLE; anything else, including an empty
        // server part, is invalid data.
        if (Util.isNotNullOrEmpty(suffixName) && serverName.equalsIgnoreCase(suffixName)) {
            // Server roles are not handled here.
            throw new ConnectorException(new Message("con_MSSQL_create_server_role").getLocalizedMessage());
        } else if (Util.isNotNullOrEmpty(suffixName) && _priviledgedDBList.contains(suffixName)) {

            String groupName = delimitedMap.get("user_name");
            if (Util.isNotNullOrEmpty(groupName)) {
                // switch to the role's database
                useDatabase(suffixName, _connection);

                StringBuilder deleteGroupQuery = new StringBuilder();

                // The role name is quoted as an identifier. The statement carries no database
                // name, so it relies on the useDatabase call just made.
                deleteGroupQuery.append("DROP ROLE ").append(Util.quoteNameSQLObject(groupName));

                delQuery = deleteGroupQuery.toString();
            } else {
                throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
            }
        } else {
            throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
        }
        return delQuery;
    }

    /**
     * Handle create group request.
     *
     * @param groupRequests
     * @return boolean
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private boolean handleGroupCreateRequest(ProvisioningPlan.ObjectRequest groupRequests)
            throws ConnectorException {
        boolean status = false;
        // Returns false without touching the database when no query is built, which happens for
        // any type_desc other than DATABASE_ROLE. Otherwise it returns executeDDLQuery's result.
        String createGroupSql = getCreateGroupQuery(groupRequests);
        if (!Util.isNothing(createGroupSql)) {
            status = executeDDLQuery(createGroupSql);
        }
        return status;
    }

    /**
     * Get Group creation query.
     *
     * @param groupRequest
     * @return String
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private String getCreateGroupQuery(ProvisioningPlan.ObjectRequest groupRequest) throws ConnectorException {

        Map<String, String> delimitedMap = null;
        try {
            // The original split failure is replaced by a message that names the identity as
            // lacking a delimiter.
            delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        } catch (ConnectorException e) {
            // if it has invalid delimited String then its incorrect data.
            throw new ConnectorException(new Message("con_MSSQL_create_group_without_delimiter",
                    groupRequest.getNativeIdentity()).getLocalizedMessage());
        }
        String suffixName = delimitedMap.get("server_name");
        String createGroupQuery = null;
        String typeDesc = null;
        // equalsIgnoreCase returns false for a null suffix, so a missing server part falls through
        // to the next check, which reports it.
        if (serverName.equalsIgnoreCase(suffixName)) {
            // Its creating action of role for server.
            throw new ConnectorException(new Message("con_MSSQL_create_server_role").getLocalizedMessage());
        }
        if (Util.isNullOrEmpty(suffixName)) {
            throw new ConnectorException(new Message("con_MSSQL_create_group_without_delimiter",
                    groupRequest.getNativeIdentity()).getLocalizedMessage());
        }
        // The not-empty test always holds after the check above, so membership in the privileged
        // set is what decides.
        if (Util.isNotNullOrEmpty(suffixName) && _priviledgedDBList.contains(suffixName)) {
            // The role type comes only from a type_desc attribute request. Without one, typeDesc
            // stays null and the request is rejected below as invalid data.
            ProvisioningPlan.AttributeRequest typeDescAttrReq = groupRequest.getAttributeRequest("type_desc");
            if (null != typeDescAttrReq) {
                typeDesc = Util.otos(typeDescAttrReq.getValue());
            }

            String groupName = delimitedMap.get("user_name");
            if (Util.isNotNullOrEmpty(groupName) && Util.isNotNullOrEmpty(typeDesc)) {

                // Any other type_desc passes validation but builds nothing, so null is returned.
                // Trace: server part Sales in the privileged set, user part auditors, type_desc
                // DATABASE_ROLE gives a switch to Sales and CREATE ROLE with auditors quoted.
                if (typeDesc.equalsIgnoreCase("DATABASE_ROLE")) {
                    // use database name
                    useDatabase(suffixName, _connection);

                    StringBuilder groupQuery = new StringBuilder();
                    groupQuery.append("CREATE ROLE ").append(Util.quoteNameSQLObject(groupName));
                    createGroupQuery = groupQuery.toString();

                    setMaskedSQL(createGroupQuery);

                    if (_log.isDebugEnabled()) {
                        _log.debug("The query to create database role is -" + createGroupQuery);
                    }
                }
            } else {
                throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
            }
        } else {
            throw new ConnectorException(new Message("con_MSSQL_create_group_with_invalid_data").getLocalizedMessage());
        }
        return createGroupQuery;
    }

    /**
     * Handle group request.
     *
     * @param groupReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleGroupRequest(ProvisioningPlan.ObjectRequest groupReq) throws ConnectorException {

        // A null request throws rather than being skipped.
        if (groupReq != null) {
            try {
                ProvisioningPlan.ObjectOperation operation = groupReq.getOp();

                if (operation != null) {
                    // The operation is handed to LoggerUtil before dispatch. A null operation
                    // skips both, and the method returns without error.
                    LoggerUtil.setOperation(operation.toString());
                    switch (operation) {
                        case Create:
                            handleGroupCreateRequest(groupReq);
                            break;
                        case Delete:
                            handleGroupDeleteRequest(groupReq);
                            break;
                        case Modify:
                            handleModifyGroupPermissions(groupReq);
                            break;
                        // Unsupported operations are only logged at debug level and are not
                        // reported as failures.
                        default:
                            if (_log.isDebugEnabled()) {
                                _log.debug("Unsupported operation " + operation);
                            }
                    }
                }
            } catch (ConnectorException e) {
                // ConnectorExceptions are logged and rethrown unchanged so their localized
                // messages reach the caller. Any other exception is wrapped with a generic message
                // and the cause.
                if (_log.isErrorEnabled()) {
                    _log.error("ConnectorException occured while processing group request.", e);
                }
                throw e;
            } catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occured while processing group request.", e);
                }
                throw new ConnectorException("Unable to process group provisioning request. ", e);
            }
        } else {
            throw new ConnectorException("Group Request is null.");
        }
    }

    /**
     * Handle account request.
     *
     * @param accntReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException {

        if (accntReq != null) {
            try {

                ProvisioningPlan.ObjectOperation operation = accntReq.getOp();

                if (operation != null) {
                    LoggerUtil.setOperation(operation.toString());
                    switch (operation) {
                        case Create:
                            handleAccountCreateRequest(accntReq);
                            // Group assignments are tried only after the create step returns, so a
                            // failed create throws before any assignment is attempted.
                            handleGroupAssignments(accntReq);

                            break;
                        case Delete:
                            handleAccountDeleteRequest(accntReq);
                            break;
                        case Modify:
                            handleModifyAccountRequest(accntReq);
                            break;
                        case Enable:
                            // Enable and Disable first run the whole modify chain, so attribute,
                            // role and permission changes carried by the request are applied
                            // before the account state changes.
                            handleModifyAccountRequest(accntReq);
                            handleEnableAccountRequest(accntReq);
                            break;
                        case Disable:
                            handleModifyAccountRequest(accntReq);
                            handleDisableAccountRequest(accntReq);
                            break;
                        default:
                            if (_log.isDebugEnabled()) {
                                _log.debug("Unsupported operation " + operation);
                            }
                    }
                }
            } catch (ConnectorException e) {
                // ConnectorExceptions pass through here unlogged. Other exceptions are logged and
                // wrapped, with the original as cause.
                throw e;
            } catch (Exception ex) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occured while processing account request.", ex);
                }
                throw new ConnectorException(ex);
            }
        } else {
            throw new ConnectorException("Account Request is null.");
        }
    }

    /**
     * Enable the user account
     *  @param accntReq
     *
     */
    @ConnectorTracingAnnotation
    private void handleEnableAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException {
        Map<String, String> delimitedMap = splitDelimitedString(accntReq.getNativeIdentity());
        String userName = delimitedMap.get("user_name");
        String nameOfServer = delimitedMap.get("server_name");

        // With host-name appending off, the login is always enabled whatever the server part.
        // Otherwise, a server part equal to serverName enables the login, and one in _dbNameList
        // fails as a database user. Any other value, including null, is silently left alone.
        if (serverName.equalsIgnoreCase(nameOfServer) || (!_appendHostName)) {
            enableAccount(userName);
        } else if (Util.isNotNullOrEmpty(nameOfServer) && _dbNameList.contains(nameOfServer)) {
            throw new ConnectorException("Enable functionality is not supported for "
                    + "the database user '" + userName + "'.");
        }
    }

    /**
     * disable the user account
     *
     * @param accntReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleDisableAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException {
        Map<String, String> delimitedMap = splitDelimitedString(accntReq.getNativeIdentity());
        String userName = delimitedMap.get("user_name");
        String nameOfServer = delimitedMap.get("server_name");

        // Same three cases as the enable branch, calling disableAccount for server logins.
        if (serverName.equalsIgnoreCase(nameOfServer) || (!_appendHostName)) {
            disableAccount(userName);
        } else if (Util.isNotNullOrEmpty(nameOfServer) && _dbNameList.contains(nameOfServer)) {
            throw new ConnectorException("Disable functionality is not supported for "
                    + "the database user '" + userName + "'.");
        }
    }


    /**
     * Handles Modify Account requests.
     *
     * @param accountReq
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void handleModifyAccountRequest(ProvisioningPlan.AccountRequest accountReq)
            throws ConnectorException, SQLException, GeneralException {

        // The password step runs first. Because it throws for a non-matching identity when host
        // names are appended, none of the later steps run for such an identity.
        // handleCreateDBusersRequest runs before handleGroupAssignments, and the database-user
        // cleanup runs after it, so that cleanup reads roles as they stand once assignments are
        // done.
        alterLoginPassword(accountReq);
        handleCreateDBusersRequest(accountReq);
        handleGroupAssignments(accountReq);
        deleteDatabaseUserUponRoleRevocation(accountReq);
        handleModifyAccountPermissions(accountReq);


    }

    /**
     * Handle Modify Account Permissions
     *
     * @param accountReq
     * @throws ConnectorException
     * @throws GeneralException
     */
    @ConnectorTracingAnnotation
    private void handleModifyAccountPermissions(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, GeneralException {
        // Each permission request is applied with the account's full native identity, not its
        // split user name.
        List<ProvisioningPlan.PermissionRequest> permissionReqs = accountReq.getPermissionRequests();
        for (ProvisioningPlan.PermissionRequest permsRequest : Util.iterate(permissionReqs)) {
            modifyAccountPermissions(permsRequest, accountReq.getNativeIdentity());
        }
    }

    /**
     * Alter user's Login password information.
     *
     * @param  accountRequest
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private boolean alterLoginPassword(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException {

        boolean status = false;
        String  alterLoginPasswordQuery = getQueryForAlteringLoginPasswd(accountRequest);
        // Returns false with no DDL run when no query is built, that is, when the request lacks a
        // password or a user part.
        if (!Util.isNothing(alterLoginPasswordQuery)) {
            status = executeDDLQuery(alterLoginPasswordQuery);
        }
        return status;
    }


    /**
     * Get alter query for updating user's information.
     *
     * @param accountRequest - Update user request
     * @return String
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private String getQueryForAlteringLoginPasswd(ProvisioningPlan.AccountRequest accountRequest) throws ConnectorException {
        Map<String, String> delimitedMap = splitDelimitedString(accountRequest.getNativeIdentity());
        String userName = delimitedMap.get("user_name");
        String nameOfServer = delimitedMap.get("server_name");
        String alterLoginPasswordQuery = null;
        String password = null;


        // The server check comes before the password lookup, so with appending on, a non-matching
        // identity throws even when no password change is requested.
        if (!serverName.equalsIgnoreCase(nameOfServer) && _appendHostName) {
            // passwords can only be changed for server logins
            throw new ConnectorException(new Message("con_MSSQL_create_user_with_invalid_server").getLocalizedMessage());
        }

        ProvisioningPlan.AttributeRequest passwordAttrReq = accountRequest.getAttributeRequest("password");
        if (null != passwordAttrReq) {
            password = Util.otos(passwordAttrReq.getValue());
        }

        if (Util.isNotNullOrEmpty(userName) && Util.isNotNullOrEmpty(password)) {
            StringBuilder sqlBuilder = new StringBuilder();
            // The login name is quoted as an identifier, while the password is passed through
            // quoteSQLPassword and wrapped in single quotes.
            sqlBuilder.append("ALTER LOGIN ").append(Util.quoteNameSQLObject(userName))
                    .append(" WITH PASSWORD ='").append(Util.quoteSQLPassword(password)).append("'");

            alterLoginPasswordQuery = sqlBuilder.toString();
            // mask the password as it appears in the query, i.e. after quoting
            String maskedAlterQuery = alterLoginPasswordQuery.replace(Util.quoteSQLPassword(password), "********");
            // Only the masked form goes to setMaskedSQL and the debug log; the unmasked statement
            // is returned for execution.
            setMaskedSQL(maskedAlterQuery);

            if (_log.isDebugEnabled()) {
                _log.debug("Update Password query is: " + maskedAlterQuery);
            }
        }

        return alterLoginPasswordQuery;
    }

    /**
     * This function identifies the roles requested for removal from user and delete the correspondent database user upon roles revocation.
     * However, database user will only get deleted, if it doesn't hold any other roles.
     *
     *
     * @param accountReq - Account request
     * @throws ConnectorException
     */
    @ConnectorTracingAnnotation
    private void deleteDatabaseUserUponRoleRevocation(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException {
        if (_log.isDebugEnabled()) {
            _log.debug("Entering deleteDatabaseUserUponRoleRevocation: ");
        }
        // The login name comes from the account identity. Each role removed below is checked
        // against the database user mapped to that login.
        String serverLoginName = splitDelimitedString(accountReq.getNativeIdentity()).get("user_name");
        for (ProvisioningPlan.AttributeRequest attrRequest : Util.iterate(accountReq.getAttributeRequests("roles"))) {
            ProvisioningPlan.Operation opName = attrRequest.getOperation();
            // Only Remove operations on the roles attribute are considered; other operations are
            // ignored.
            if (null != opName && opName.equals(ProvisioningPlan.Operation.Remove)) {
                for (String roleName : Util.iterate(Util.otol(attrRequest.getValue()))) {
                    if (Util.isNotNullOrEmpty(roleName)) {
                        // A role identity carries its database in the server part. Server roles,
                        // whose part equals serverName, and empty parts are skipped.
                        String dbName = splitDelimitedString(roleName).get("server_name");
                        if (Util.isNotNullOrEmpty(dbName) && !serverName.equalsIgnoreCase(dbName)) {
                            if (isIncludedDatabase(dbName)) {
                                // An existing result is reused so warnings add to it. A new one is
                                // created when absent, but it is attached only once a delete is
                                // attempted.
                                ProvisioningResult provResult = attrRequest.getResult();
                                if (null == provResult) {
                                    provResult = new ProvisioningResult();
                                }
                                // If no database user name is found for the login in that
                                // database, only a debug message is written.
                                String dbUserName = getDBUserName(serverLoginName, dbName);
                                if (Util.isNotNullOrEmpty(dbUserName)) {
                                    // The user is read with the account schema so its current
                                    // roles can be checked. Example: login bob losing his last
                                    // Sales role is found with no roles, deleted, and a success
                                    // warning is added. If bob still holds another Sales role, the
                                    // user is kept and nothing is recorded.
                                    ResourceObject dbUserRO = getSingleDatabaseUser(dbUserName, dbName, _connection, getSchema("account"));
                                    if (canDatabaseUserBeDeleted(dbUserRO)) {
                                        // Delete failures are caught and recorded as a warning on
                                        // the attribute request, so one failed deletion neither
                                        // stops the loop nor fails the request.
                                        try {
                                            deleteDatabaseUser(dbName, dbUserName);
                                            String warnMessage = new Message("con_MSSQL_delete_database_user_success", dbUserName, serverLoginName, dbName).getLocalizedMessage();
                                            provResult.addWarning(warnMessage);
                                            attrRequest.setResult(provResult);
                                        } catch (Exception e) {
                                            String warningMessage = new Message("con_MSSQL_delete_database_user_failure", dbUserName, serverLoginName, dbName, e.getMessage()).getLocalizedMessage();
                                            provResult.addWarning(warningMessage);
                                            attrRequest.setResult(provResult);
                                        }
                                    }
                                } else {
                                    _log.debug("Database User is not found or it's already deleted from the database: " + dbUserName);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This function determines whether correspondent database user can be deleted or not based on its dependency.
     *
     * @param dbUserRO - database user resource object
     * @return - Boolean: True if it can be deleted, otherwise, false
     */
    @ConnectorTracingAnnotation
    private boolean canDatabaseUserBeDeleted(ResourceObject dbUserRO) {
        // Deletable only when the roles attribute yields a list of size zero; any remaining role
        // keeps the user.
        List listOfRoles = Util.otol(dbUserRO.get("roles"));
        return Util.size(listOfRoles) == 0;
    }
}
