package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import branobex.object.ProvisioningPlan;
import branobex.object.ResourceObject;

/**
 * JDBC connector that creates and updates SAP HANA users, their passwords and their role and
 * privilege assignments.
 */
public class SAPHANAConnector extends JDBCConnector {

    /** The Logger for this class. */
    private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);

    /** List of SAPHANAGroups user is entitled to */
    private List<SAPHANAGroup> _listOfHANAGroups;

    /** Currently fetched ResourceObject */
    private ResourceObject _currentResourceObject;

    /** Name of the application */
    private String _applicationName;

    /** Enum type indicating the password is in Initial or Permanent mode. */
    enum PasswordMode {
        INITIAL, PERMANENT
    }

    /**
     * Enum type for different types of entitlements
     */
    enum SAPHANAGroupType {
        CATALOG_ROLES, REPOSITORY_ROLES, SYSTEM_PRIVILEGES, APPLICATION_PRIVILEGES
    }

    /**
     * Handles a modify request: checks that the account request carries attribute requests and applies them to the
     * existing user.
     *
     * @param req
     *        The account request.
     * @throws ConnectorException
     */
    @ConnectorTracer()
    public void modify(final ProvisioningPlan.AbstractRequest req, final Connection con, final String nativeId, final String objectType)
            throws SQLException, ConnectorException {

        LoggerUtil.setOperation(LoggerUtil.opModify);
        LoggerUtil.setNativeIdentity(nativeId);

        String objectName = nativeId;
        String identityAttribute = objectType;

        ListIterator<ProvisioningPlan.AttributeRequest> itrProvList = null;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = null;


        // Requests that are not account requests are ignored without error.
        if (req.isAccountRequest()) {
            final ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) req;
            attrReqToProv = accReq.getAttributeRequests();
            // An empty list of attribute requests is rejected before any database call.
            if (Util.size(attrReqToProv) <= 0) {
                log.error(() -> "Account request for Modify operation is empty");
                throw new ConnectorException("Account request for Modify operation is empty");
            }

            itrProvList = attrReqToProv.listIterator();
            handleAttributeRequestAccount(con, itrProvList, req, objectName, identityAttribute, true);
        }

    }

    /**
     * Changes the password of the user. With pre-expiry the password is set in initial mode, otherwise in permanent mode.
     *
     * @param password
     *        New Password
     * @param userName
     *        username of the user
     * @param connection
     *        The {@code Connection}
     * @param isPreExpire
     *        - if pre-expiration of password is needed
     * @throws ConnectorException
     */
    @ConnectorTracer()
    public void changePassword(final String password, final String userName, final Connection connection, final boolean isPreExpire)
            throws ConnectorException, SQLException {

        try {

            LoggerUtil.setOperation(LoggerUtil.opChangePassword);

            // Pre-expiry order: set the password in initial mode, force initial mode, enable the
            // password, then unlock if the fetched account is marked locked. This path needs
            // _currentResourceObject to be set.
            if (isPreExpire) {
                log.info(() -> "Request by Administrator for change password operation for user " + userName + " for application " + _applicationName);
                // Set the password in initial mode
                setPasswordInitialMode(userName, connection, password);
                // Changing the password mode to initial
                forcePasswordinInitalMode(userName, connection);

                // Enabling the password
                enablePassword(connection, userName);

                // unlocking an already locked account
                if (Util.otob(_currentResourceObject.get("IIQLocked"))) {
                    unlockAccount(connection, userName);
                }

            } else {
                log.info(() -> "Self password change request by user " + userName + " for application " + _applicationName);

                // A self change sets the password as permanent and never unlocks the account.
                setPasswordInPermanentMode(userName, connection, password);
                // Enabling the password
                enablePassword(connection, userName);
            }

        } catch (final Exception e) {
            log.error(() -> "Exception while changing password of user " + userName + " for Application : " + _applicationName);
            throw new ConnectorException(e);
        }

    }

    /**
     * An implementation of this method should create the specified account on the managed system. The account data is available in the
     * ProvisioningPlan.
     *
     * @param req
     *        The ProvisioningPlan containing the account data.
     * @throws ConnectorException
     */
    @ConnectorTracer()
    public void create(final ProvisioningPlan.AbstractRequest req, final Connection con) throws ConnectorException, SQLException {

        LoggerUtil.setOperation(LoggerUtil.opCreate);

        ListIterator<ProvisioningPlan.AttributeRequest> itrProvList = null;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = null;

        if (req.isAccountRequest()) {
            final ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) req;
            attrReqToProv = accReq.getAttributeRequests();
            if (Util.size(attrReqToProv) <= 0) {
                log.error(() -> "Account request for create operation is empty");
                throw new ConnectorException("Account request for create operation is empty");
            }

            // Iterator to iterate through all the attributes in AttrubuteRequest
            itrProvList = attrReqToProv.listIterator();
            // No object name is passed on create; the name comes back from createUser.
            handleAttributeRequestAccount(con, itrProvList, req, null, null, false);
        }
    }

    /**
     * This method iterates through the Provisioning Plan to take appropriate action on the HANA managed system
     *
     * @param conn
     *        - Connection to Application
     * @param itrProvList
     *        - Provisioning Plan
     * @param req
     *        - the request being provisioned
     */
    @ConnectorTracer()
    private void handleAttributeRequestAccount(final Connection conn, final ListIterator<ProvisioningPlan.AttributeRequest> itrProvList,
                                               final ProvisioningPlan.AbstractRequest req, String objectName, String identityAttribute, final boolean isModify)
            throws ConnectorException, SQLException {

        ProvisioningPlan.AttributeRequest provElements = null;
        String objAttrName = null;
        Object objAttrValue = null;
        boolean isEntitlementAttrReq = false;
        String password = null;
        String userName = null;
        boolean isPreExpire = false;
        String isRestricted = null;
        PasswordMode passwordMode = null;
        String emailAddress = null;
        String timeZone = null;
        String validFrom = null;
        String validUntil = null;
        String disablePassword = null;
        boolean isKerberos = false;
        String externalIdentifierKerberos = null;
        boolean isSAML = false;
        String SAMLProvider = null;
        String externalIdentifierSAML = null;
        String isClientConnectEnabled = null;

        final Map<String, Object> attrMap = new HashMap<>();
        // Reset on every call so groups from an earlier request are not applied again by
        // processEntitlements.
        _listOfHANAGroups = new ArrayList<>();

        while (itrProvList.hasNext()) {
            provElements = itrProvList.next();
            objAttrName = provElements.getName();
            objAttrValue = provElements.getValue();
            // Entitlement names must match the enum constant names exactly, while most other
            // attributes below are matched ignoring case.
            isEntitlementAttrReq =
                    objAttrName.equals(SAPHANAGroupType.CATALOG_ROLES.toString()) || objAttrName.equals(SAPHANAGroupType.REPOSITORY_ROLES.toString())
                            || objAttrName.equals(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString()) || objAttrName.equals(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString());

            // Only the plan value is uppercased. attrMap keeps the user name exactly as received.
            if (objAttrName.equalsIgnoreCase("USER_NAME")) {
                userName = Util.otos(objAttrValue);
                attrMap.put("USER_NAME", userName);
                // converting user name to uppercase
                provElements.setValue(userName.toUpperCase());
            }

            if (objAttrName.equalsIgnoreCase("Password")) {
                password = Util.otos(objAttrValue);
                attrMap.put("Password", password);
                final branobex.object.Attributes<String, Object> attrAgrument = provElements.getArguments();
                if (null != attrAgrument) {
                    final String preExpireVal = attrAgrument.getString("preExpire");
                    // Pre-expiry applies only when the argument is exactly "true"; "TRUE" or "yes"
                    // leave it off.
                    if (Util.isNotNullOrEmpty(preExpireVal) && preExpireVal.equals("true")) {
                        // Copied into a final local because the logging lambda can capture only
                        // effectively final variables.
                        final String objectNameToLog = objectName;
                        log.debug(() -> "Change password request sent by admin for user " + objectNameToLog + ",preExpire found");
                        isPreExpire = true;
                    }
                }

            }

            // A value other than YES or NO leaves passwordMode unchanged from earlier requests, or
            // null, and that value is still stored under PasswordMode.
            if (objAttrName.equalsIgnoreCase("FORCE_PWD_CHG_ON_NEXT_LOGON") && null != objAttrValue) {
                final String isForcePwdChangeOnNextLogon = Util.otos(objAttrValue);
                if (Util.isNotNullOrEmpty(isForcePwdChangeOnNextLogon)) {
                    if (isForcePwdChangeOnNextLogon.equalsIgnoreCase("YES")) {
                        passwordMode = PasswordMode.INITIAL;

                    } else if (isForcePwdChangeOnNextLogon.equalsIgnoreCase("NO")) {
                        passwordMode = PasswordMode.PERMANENT;
                    }
                    attrMap.put("PasswordMode", passwordMode);
                }
            }
            // IS_RESTRICTED and the Kerberos and SAML attributes below are matched
            // case-sensitively.
            if (objAttrName.equals("IS_RESTRICTED")) {
                isRestricted = Util.otos(objAttrValue);
                attrMap.put("IS_RESTRICTED", isRestricted);
            }
            if (objAttrName.equals("IS_KERBEROS_ENABLED")) {
                isKerberos = Util.otob(objAttrValue);
                attrMap.put("IS_KERBEROS_ENABLED", isKerberos);
            }
            if (objAttrName.equals("EXTERNAL_IDENTITY_KERBEROS")) {
                externalIdentifierKerberos = Util.otos(objAttrValue);
                attrMap.put("EXTERNAL_IDENTITY_KERBEROS", externalIdentifierKerberos);
            }

            if (objAttrName.equals("IS_SAML_ENABLED")) {
                isSAML = Util.otob(objAttrValue);
                attrMap.put("IS_SAML_ENABLED", isSAML);
            }
            if (objAttrName.equals("SAML_PROVIDER")) {
                SAMLProvider = Util.otos(objAttrValue);
                attrMap.put("SAML_PROVIDER", SAMLProvider);
            }
            if (objAttrName.equals("EXTERNAL_IDENTITY_SAML")) {
                externalIdentifierSAML = Util.otos(objAttrValue);
                attrMap.put("EXTERNAL_IDENTITY_SAML", externalIdentifierSAML);
            }

            if (objAttrName.equalsIgnoreCase("EMAIL_ADDRESS")) {
                emailAddress = Util.otos(objAttrValue);
                attrMap.put("EMAIL_ADDRESS", emailAddress);
                provElements.setValue(emailAddress);
            }
            if (objAttrName.equalsIgnoreCase("TIME_ZONE")) {
                timeZone = Util.otos(objAttrValue);
                attrMap.put("TIME_ZONE", timeZone);
                provElements.setValue(timeZone);
            }

            // Parameter attributes keep their full PARAM: prefixed name as the attrMap key.
            if (objAttrName.startsWith("PARAM:")) {
                final String paramValue = Util.otos(objAttrValue);
                attrMap.put(objAttrName, paramValue);
                provElements.setValue(paramValue);
            }

            if (objAttrName.equalsIgnoreCase("VALID_FROM")) {
                validFrom = Util.otos(objAttrValue);
                attrMap.put("VALID_FROM", validFrom);
                provElements.setValue(validFrom);
            }

            if (objAttrName.equalsIgnoreCase("VALID_UNTIL")) {
                validUntil = Util.otos(objAttrValue);
                attrMap.put("VALID_UNTIL", validUntil);
                provElements.setValue(validUntil);
            }

            if (objAttrName.equalsIgnoreCase("DISABLE_PASSWORD")) {
                disablePassword = Util.otos(objAttrValue);
                attrMap.put("DISABLE_PASSWORD", disablePassword);
                provElements.setValue(disablePassword);
            }

            // Client connect is only handled on modify; on create this attribute is ignored.
            if (isModify && objAttrName.equalsIgnoreCase("IS_CLIENT_CONNECT_ENABLED")) {
                isClientConnectEnabled = Util.otos(objAttrValue);
                attrMap.put("IS_CLIENT_CONNECT_ENABLED", isClientConnectEnabled);
                provElements.setValue(isClientConnectEnabled);
            }


            if (isEntitlementAttrReq) {
                // Entitlement requests need both a value and an operation
                final ProvisioningPlan.Operation op = provElements.getOp();
                // An entitlement request missing its value or operation throws inside the loop,
                // before createUser or modifyUser runs, so the whole request fails with no user
                // change.
                if (null != objAttrValue && null != op) {
                    processAttrRequest(objAttrName, objAttrValue, op, provElements);
                } else {
                    throw new ConnectorException("Attribute Request does not contain value or the operation to be performed on it.");
                }
            }

        }

        if (!(Util.isEmpty(_listOfHANAGroups))) {
            log.debug(() -> "Size of list containing SAPHANAGroup objects from in handleAttributeRequestAccount method is : " + _listOfHANAGroups.size());
        }

        // Create or update is decided by whether an account was already fetched, not by isModify,
        // so a modify call with no current resource object creates the user.
        if (null == _currentResourceObject) {
            // user doesn't exist, create user.
            try {
                objectName = createUser(conn, attrMap, req);
                final String objectNameToLog = objectName;
                log.info(() -> "User created with username: " + objectNameToLog + " for application " + _applicationName);
            } catch (final Exception e) {
                throw new ConnectorException(e);
            }
        } else {
            // Updating the Account
            try {
                this.modifyUser(conn, attrMap, objectName);
                final String username = objectName;
                log.info(() -> "User " + username + " updated successfully for application " + _applicationName);
            } catch (final Exception e) {
                throw new ConnectorException(e);
            }
            // If password updation not needed, changePassword() menthod won't be called
            if (Util.isNotNullOrEmpty(password)) {
                // On update the password is escaped by the database before use, and the change is
                // skipped when escaping yields nothing. On create the password only reaches
                // createUser through attrMap.
                password = escapeQuotes(password, conn, "SELECT ESCAPE_DOUBLE_QUOTES(?) \"ESCAPED_INPUT_SEQUENCE\" FROM DUMMY;");
                if (!Util.isNothing(password)) {
                    changePassword(password, objectName, conn, isPreExpire);
                    final List<String> authTypeList = Util.otol(_currentResourceObject.get("AUTHENTICATION_TYPE"));

                    // && binds tighter than ||, so with the resource object present this enables
                    // password authentication when the account lists no authentication types or a
                    // list without Password.
                    if (null != _currentResourceObject && null == authTypeList || !authTypeList.contains("Password")) {
                        enablePassword(conn, objectName);

                    }
                }
            }
        }

        // Entitlements are applied last, after the user has been created or updated, and only when
        // the loop collected any.
        if (!(Util.isEmpty(_listOfHANAGroups))) {
            processEntitlements(conn, objectName);
        }
    }
}
