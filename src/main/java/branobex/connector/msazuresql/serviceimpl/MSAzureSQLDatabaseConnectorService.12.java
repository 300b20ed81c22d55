package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;
import connector.common.logging.Untraced;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.ObjectRequest;
import branobex.object.ProvisioningPlan.PermissionRequest;
import branobex.object.ProvisioningResult;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * Service class of MSAzureSQLDatabase Connector having all functions to service different operations
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector
{

    /** Logger instance. */
    private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);
    /**
     * Holds set of all the databases accessible for the user.
     */
    private HashSet<String> accessibleDBList;
    /**
     * Holds the primary connection used for the current request
     */
    private Connection _connection;
    /**
     * Holds Object of connection, which can be of Database type
     */
    private Connection __connection;
    /**
     * Native identity reported when a password change is rejected
     */
    private String nativeIdentity;

    /**
     * This is the main method for the provision operation
     * It prepares the map of location of the resources and calls the action method based on the operation.
     *
     * @param plan ProvisioningPlan object specified by IIQ. {@link branobex.object.ProvisioningPlan}
     * @return ProvisioningResult IIQ will process the result and update the status of the request appropriately.
     * @throws GeneralException Thrown if processing of any request failed. Related Identity request in IIQ would be marked failed.
     */
    @Override
    public ProvisioningResult provision(ProvisioningPlan plan) throws GeneralException {
        ProvisioningResult result = new ProvisioningResult();
        result.setStatus(ProvisioningResult.STATUS_COMMITTED);
        if (logger.isDebugEnabled())
            logger.debug("MSAzureSQLDatabaseConnectorService@provision: Start provisioning");
        if (plan != null) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@provision: Provisioning plan: ");
                    logger.debug(getLoggingPlan(plan).toXml());
                }

                List<AbstractRequest> requests = plan.getAllRequests();
                if (Util.size(requests) > 0) {
                    Set<String> dbSet = getRequestedDatabasesForProvisioning(requests);
                    ProvisioningResult accountresult = null;
                    for (AbstractRequest req : requests) {
                        String objectType = null;
                        objectType = req.getType();
                        if (objectType == null)
                            objectType = "account";
                        accountresult = new ProvisioningResult();
                        try {
                            LoggerUtil.setNativeIdentity(req.getNativeIdentity()); //setting nativeIdentity for the AbstractRequest
                            if (req.isAccountRequest() && ((AccountRequest) req).getOp() == ObjectOperation.Delete) {
                                initializeData();
                            } else {
                                initializeDataForProvisioning(dbSet);
                            }
                            if (req.isAccountRequest()) {
                                LoggerUtil.setObjectType("account"); //setting object type for the AbstractRequest
                                handleAccountRequest((AccountRequest) req);
                            } else if (req.isGroupRequest()) {
                                LoggerUtil.setObjectType("group"); //setting object type for the AbstractRequest
                                handleGroupRequest((ObjectRequest) req);
                            }
                            accountresult.setStatus(ProvisioningResult.STATUS_COMMITTED);
                            if (!req.getOp().equals(ProvisioningPlan.ObjectOperation.Delete)) {
                                accountresult.setObject(getObjectInternal(objectType, req.getNativeIdentity(), null, _connection, getSchema(objectType)));
                            }
                        } catch (Exception e) {
                            if (logger.isErrorEnabled())
                                logger.error("\nMSAzureSQLDatabaseConnectorService@provision Exception occured in handling Object Request. ", e);
                            String strActualError = e.getMessage();
                            result.addError(strActualError);
                            shouldRetry(e, null, result);
                            req.setResult(result);
                            accountresult.setStatus(ProvisioningResult.STATUS_FAILED);
                            continue;
                        } finally {
                            closeDBConnection(_connection);
                        }
                        req.setResult(accountresult);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("MSAzureSQLDatabaseConnectorService@provision Provisioning Plan: ");
                        logger.debug(getLoggingPlan(plan).toXml());
                    }

                }

            } catch (Exception e) {
                if (logger.isErrorEnabled())
                    logger.error("\nMSAzureSQLDatabaseConnectorService@provision Exception occured in handling Object Request. ", e);
                result.addError(e.getMessage());
                result.setStatus(ProvisioningResult.STATUS_FAILED);
                throw new GeneralException(e);
            } finally {
                closeDBConnection(_connection);
            }
            if (logger.isDebugEnabled())
                logger.debug("MSAzureSQLDatabaseConnectorService@provision: Provisioning completed.");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("MSAzureSQLDatabaseConnectorService@provision: provision complete : ");
            logger.debug(getLoggingPlan(plan).toXml());
        }
        return result;
    }

    /**
     * Connects to the master database of the server, reads the server details
     * and checks the access of the user to the databases on the server.
     *
     * @throws ConnectorException
     */
    private void initializeData() throws ConnectorException, GeneralException {
        _connection = processGetConnectionStatement("master", null, null);
        getServer(_connection);
        checkDatabaseAccess(_connection);
    }

    /**
     * Connects to the server and checks the access of the user to the databases requested for provisioning.
     *
     * @param dbList databases requested in the provisioning plan
     * @throws ConnectorException
     * @throws GeneralException
     */
    private void initializeDataForProvisioning(Set<String> dbList) throws ConnectorException, GeneralException {
        _connection = getConnection(getSchema("account"), null);
        getServer(_connection);
        checkDatabaseAccessProvisioning(_connection, dbList);
    }

    /**
     * Function to handle the delete group request
     *
     * @param groupRequest group object request
     * @throws ConnectorException
     */
    private void handleGroupDeleteRequest(ObjectRequest groupRequest) throws ConnectorException {

        Map<String, String> delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        String suffixName = delimitedMap.get("serverOrDatabaseName");
        String delGroupQuery = null;
        boolean result = false;
        if (Util.isNotNullOrEmpty(suffixName) && accessibleDBList.contains(suffixName)) {
            String groupName = delimitedMap.get("name");
            if (Util.isNotNullOrEmpty(groupName)) {
                delGroupQuery = MSAzureSQLDatabaseQueryUtil.getDeleteGroupQuery(groupName);
                if (logger.isDebugEnabled())
                    logger.debug("MSAzureSQLDatabaseConnectorService@handleGroupDeleteRequest The query to delete database role is ->" + delGroupQuery);
                try {
                    if (isConnectionValidToDatabase(_connection, suffixName)) {
                        executeDDLQueryOnConnection(delGroupQuery, _connection);
                    } else {
                        closeDBConnection(__connection);
                        __connection = getConnectionToDatabase(suffixName);
                        executeDDLQueryOnConnection(delGroupQuery, __connection);
                    }
                    logger.info("MSAzureSQLDatabaseConnectorService@handleGroupDeleteRequest Group deletion is successful for " + groupName);
                } catch (SQLException sqe) {
                    throw new ConnectorException(new Message("con_MSAzureSQLDatabase_provision_group_error").getLocalizedMessage());
                } finally {
                    closeDBConnection(__connection);
                }
            } else {
                throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
            }
        } else {
            throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
        }
    }

    /**
     * Function to create group on database
     *
     * @param groupRequest group object request
     * @throws ConnectorException {@link ConnectorException}
     */
    private void handleGroupCreateRequest(ObjectRequest groupRequest) throws ConnectorException {
        Map<String, String> delimitedMap = null;
        try {
            delimitedMap = splitDelimitedString(groupRequest.getNativeIdentity());
        } catch (ConnectorException e) {
            throw new ConnectorException(
                    new Message("con_MSAzureSQLDatabase_create_group_without_delimiter", groupRequest.getNativeIdentity())
                            .getLocalizedMessage());
        }
        String dbName = delimitedMap.get("serverOrDatabaseName");
        String typeDesc = null;
        String createGroupQuery = null;
        if (Util.isNullOrEmpty(dbName)) {
            throw new ConnectorException(
                    new Message("con_MSAzureSQLDatabase_create_group_without_delimiter", groupRequest.getNativeIdentity())
                            .getLocalizedMessage());
        } else {
            if (Util.isNotNullOrEmpty(dbName) && accessibleDBList.contains(dbName)) {
                AttributeRequest typeDescAttrReq = groupRequest.getAttributeRequest("type_desc");
                if (null != typeDescAttrReq) {
                    typeDesc = Util.otos(typeDescAttrReq.getValue());
                }
                String groupName = delimitedMap.get("name");
                if (Util.isNotNullOrEmpty(groupName) && Util.isNotNullOrEmpty(typeDesc)) {
                    if (typeDesc.equals("DATABASE_ROLE")) {
                        createGroupQuery = MSAzureSQLDatabaseQueryUtil.getCreateRoleQuery(groupName);
                        setMaskedSQL(createGroupQuery);
                        if (logger.isDebugEnabled())
                            logger.debug("MSAzureSQLDatabaseConnectorService@handleGroupCreateRequest The query to create database role is ->" + createGroupQuery);
                        try {
                            if (isConnectionValidToDatabase(_connection, dbName)) {
                                executeDDLQueryOnConnection(createGroupQuery, _connection);
                            } else {
                                closeDBConnection(__connection);
                                __connection = getConnectionToDatabase(dbName);
                                executeDDLQueryOnConnection(createGroupQuery, __connection);
                            }
                            logger.info("MSAzureSQLDatabaseConnectorService@handleGroupCreateRequest Group creation is successful for " + groupName);
                        } catch (SQLException sqe) {
                            throw new ConnectorException(new Message("con_MSAzureSQLDatabase_provision_group_error").getLocalizedMessage());
                        } finally {
                            closeDBConnection(__connection);
                        }
                    }
                } else {
                    throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
                }
            } else {
                throw new ConnectorException(new Message("con_MSAzureSQLDatabase_create_group_with_invalid_data").getLocalizedMessage());
            }
        }

    }

    /**
     * Method to handle group creation, modification and deletion operations.
     *
     * @param groupReq ProvisioningPlan#ObjectRequest
     * @throws ConnectorException
     */
    private void handleGroupRequest(ObjectRequest groupReq) throws ConnectorException {
        if (groupReq == null) {
            throw new ConnectorException("Group Request is null.");
        } else {
            try {
                ObjectOperation operation = groupReq.getOp();
                if (operation != null) {
                    LoggerUtil.setOperation(operation.toString()); //setting operation for the AbstractRequest
                    switch (operation) {
                        case Create:
                            handleGroupCreateRequest(groupReq);
                            break;

                        case Modify:
                            handleModifyGroupPermissions(groupReq);
                            break;

                        case Delete:
                            handleGroupDeleteRequest(groupReq);
                            break;

                        default:
                            if (logger.isDebugEnabled())
                                logger.debug("MSAzureSQLDatabaseConnectorService@handleGroupRequest Unsupported operation " + operation);
                            break;
                    }
                }

            } catch (ConnectorException e) {
                if (logger.isErrorEnabled())
                    logger.error("ConnectorException occured while processing group request.", e);
                throw e;
            } catch (Exception e) {
                if (logger.isErrorEnabled())
                    logger.error("Exception occured while processing group request.", e);
                throw new ConnectorException("Unable to process group provisioning request. ", e);
            }
        }
        return;
    }

    /**
     * Method to handle account operations
     *
     * @param accntReq ProvisioningPlan#AccountRequest
     * @throws ConnectorException
     */
    private void handleAccountRequest(AccountRequest accntReq) throws ConnectorException {

        if (accntReq == null) {
            throw new ConnectorException("Account Request is null.");
        } else {
            try {
                ObjectOperation operation = accntReq.getOp();
                if (operation != null) {

                    LoggerUtil.setOperation(operation.toString()); //setting operation for the AbstractRequest
                    switch (operation) {
                        case Create:
                            handleAccountCreateRequest(accntReq);
                            handleGroupAssignments(accntReq);
                            break;

                        case Modify:
                            handleModifyAccountRequest(accntReq);
                            break;

                        case Delete:
                            handleAccountDeleteRequest(accntReq);
                            break;

                        case Disable:
                            handleDisableAccountRequest(accntReq);
                            break;

                        case Enable:
                            handleEnableAccountRequest(accntReq);
                            break;

                        default:
                            if (logger.isDebugEnabled())
                                logger.debug("MSAzureSQLDatabaseConnectorService@handleAccountRequest Unsupported operation " + operation);
                            break;
                    }
                }
            } catch (ConnectorException e) {

                throw e;
            } catch (Exception e) {
                if (logger.isErrorEnabled())
                    logger.error("MSAzureSQLDatabaseConnectorService@handleAccountRequest Exception occured while processing account request.", e);
                throw new ConnectorException(e);
            }

        }
        return;
    }

    /**
     * Functions to handle enabling of account
     * @param accntReq ProvisioningPlan#AccountRequest
     * @throws ConnectorException
     * @throws SQLException
     */
    private void handleEnableAccountRequest(AccountRequest accntReq) throws ConnectorException, SQLException {
        String name = accntReq.getNativeIdentity();
        if (checkIfNativeIdentityIsValid(name, "account")) {
            enableAccount(name);
        } else
            throw new ConnectorException("Enable functionality is not supported for this identity [" + name + "]");

    }

    /**
     * Function to handle Disable account
     * @param accntReq ProvisioningPlan#AccountRequest
     * @throws ConnectorException
     * @throws SQLException
     */
    private void handleDisableAccountRequest(ProvisioningPlan.AccountRequest accntReq) throws ConnectorException, SQLException {
        String name = accntReq.getNativeIdentity();
        if (checkIfNativeIdentityIsValid(name, "account")) {
            disableAccount(name);
        } else
            throw new ConnectorException("Disable functionality is not supported for this identity [" + name + "].");

    }

    /**
     * Function to handle the modify operation on the account
     * It changes the password, creates database users, assigns groups and modifies permissions.
     * @param accountReq Account Request
     * @throws ConnectorException
     * @throws SQLException
     */
    @Untraced
    private void handleModifyAccountRequest(ProvisioningPlan.AccountRequest accountReq) throws ConnectorException, SQLException, GeneralException {
        changeLoginAccountPassword(accountReq);
        handleCreateDBusersRequest(accountReq);
        handleGroupAssignments(accountReq);
        handleModifyAccountPermissions(accountReq);
    }

    /**
     * Functions to handle modification of account permissions
     *
     * @param accountReq Account Request object
     * @throws ConnectorException
     * @throws SQLException
     * @throws GeneralException
     */
    private void handleModifyAccountPermissions(AccountRequest accountReq) throws ConnectorException, SQLException, GeneralException {
        for (PermissionRequest permReq : Util.iterate(accountReq.getPermissionRequests())) {
            modifyAccountPermissions(permReq, accountReq.getNativeIdentity());
        }
    }

    /**
     * Changes the login password of the account when a password attribute is requested.
     *
     * @param accountRequest Account Request
     * @throws ConnectorException
     */
    @Untraced
    private void changeLoginAccountPassword(AccountRequest accountRequest) throws ConnectorException {
        String userName = accountRequest.getNativeIdentity();
        String alterLoginPasswordQuery = null;
        String password = null;
        if (checkIfNativeIdentityIsValid(userName, "account")) {
            AttributeRequest passwordAttrReq = accountRequest.getAttributeRequest("password");
            if (null != passwordAttrReq) {
                password = Util.otos(passwordAttrReq.getValue());
            }
            if (Util.isNotNullOrEmpty(userName) && Util.isNotNullOrEmpty(password)) {
                alterLoginPasswordQuery = MSAzureSQLDatabaseQueryUtil.getChangePasswordSQL(userName, password);
                String maskedAlterQuery = alterLoginPasswordQuery.replace(password, "********");
                setMaskedSQL(maskedAlterQuery);
                if (logger.isDebugEnabled()) {
                    logger.debug("MSAzureSQLDatabaseConnectorService@changeLoginAccountPassword Update Password query is: " + maskedAlterQuery);
                }
                executeDDLQuery(alterLoginPasswordQuery);
                logger.info("MSAzureSQLDatabaseConnectorService@changeLoginAccountPassword Update Password operation is successful for " + userName);
            }
        } else
            throw new ConnectorException(new StringBuilder().append("NativeIdentity [").append(nativeIdentity).append("] of type ").append("account").append(" for alter password operation is not valid").toString());

    }
}
