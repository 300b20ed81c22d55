package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;

/**
 * SAP HANA Connector
 *
 * The SAP HANA connector uses JDBC to manage accounts and the group
 * types SYSTEM_PRIVILEGES, APPLICATION_PRIVILEGES, REPOSITORY_ROLES
 * and CATALOG_ROLES.
 */
public class SAPHANAConnector extends JDBCConnector {

    private final static ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);
    private JDBCObjectIterator      iterator;
    private List<SAPHANAGroup>      _listOfHANAGroups;
    private ResourceObject          _currentResourceObject;
    private ProvisioningPlan.ObjectOperation currentOperationType;
    private String                  _applicationName;
    private boolean                 manageFutureDatedAccounts;
    /**
     * Attribute names are matched to these constants case-insensitively through toString.
     */
    enum SAPHANAGroupType {
        CATALOG_ROLES,
        REPOSITORY_ROLES,
        SYSTEM_PRIVILEGES,
        APPLICATION_PRIVILEGES;
    }

    /*
     * Warn when the Valid_From value lies after the current date
     * @param connection
     * @param validFrom
     * @throws ConnectorException, SQLException, ParseException
     **/
    @Trace
    private void validateValidFromWithFutureDate(Connection connection, String validFrom) throws ConnectorException, SQLException, java.text.ParseException {
        // A null Valid_From skips the check and the database query.
        if (null != validFrom) {
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");

            // Fetch the system date from HANA DB for valid From format
            String date = getSystemDateInSpecifiedFormat(connection, "yyyy-mm-dd");

            // Both dates are parsed with the same day-only pattern, so time of day plays no part
            // in the comparison. A malformed Valid_From throws ParseException.
            Date currentDate = dFormat.parse(date);
            Date inputDate = dFormat.parse(validFrom);

            // Enable scenario. ValidFrom is compared with current date as well
            if (inputDate.compareTo(currentDate) > 0 && currentOperationType == ProvisioningPlan.ObjectOperation.Enable) {
                // A future date only logs a warning and never stops the operation.
                log.warn(() -> "Please note you are trying to enable futured dated account");
            }

            // Future dated account while manageFutureDatedAccounts is off
            if (inputDate.compareTo(currentDate) > 0 && !manageFutureDatedAccounts) {
                log.warn(() -> "Please note manageFutureDatedAccounts flag should be enable to aggregate Future Dated users");
            }
        }
    }

    /*
     * Execute query to enable password for the user
     * @param connection
     * @param userName
     * @throws ConnectorException
     **/
    @Trace
    private void enablePassword(Connection connection, String userName) throws ConnectorException  {
        // The user name is built into the text because JDBC cannot bind an identifier as a
        // parameter, so it goes through toUserIdentifier first.
        try (PreparedStatement preparedStatement = connection.prepareStatement("ALTER USER " + toUserIdentifier(userName) + " ENABLE PASSWORD")) {
            executeStatement(preparedStatement, false);
        }
        catch (ConnectorException | SQLException connEx) { 
            // SQL and connector failures are both wrapped so the caller sees one exception type.
            throw new ConnectorException("Exception occured in enablePassword ", connEx);
        }
    }

    /*
     * Generate ALTER USER query to Enable or Disable USERS in HANA DB
     * @param query
     * @param username
     * @param value
     **/
    @Trace
    private String createAlterUserQuery(String query, String username, String value) {

        // For user bob, query DEACTIVATE and a null value, the result is " ALTER USER bob
        // DEACTIVATE ", with the spaces kept even when no value is given.
        StringBuilder alterQuery = new StringBuilder();
        alterQuery.append(" ALTER USER ");
        alterQuery.append(toUserIdentifier(username));
        alterQuery.append(" ");
        alterQuery.append(query);
        alterQuery.append(" ");
        if (null != value) {
            alterQuery.append(value);
        }
        return alterQuery.toString();
    }

    /*
     * Return the user name as a HANA identifier. Plain and already quoted identifiers
     * are kept as they are, any other name is enclosed in double quotes.
     * @param userName
     **/
    private static String toUserIdentifier(String userName) {
        // Null, plain names (letter or underscore first, then letters, digits, _, # or $) and
        // names already in double quotes are returned unchanged. Any other name is quoted with
        // inner quotes doubled, so my"user becomes "my""user" and cannot end the identifier early.
        if (null == userName || userName.matches("[A-Za-z_][A-Za-z0-9_#$]*")
                        || userName.matches("\"(?:[^\"]|\"\")+\"")) {
            return userName;
        }
        return "\"" + userName.replace("\"", "\"\"") + "\"";
    }

    /*
     * Process Attribute Request to append each attribute name/value pair to the HANA group list
     * @param objAttrName
     * @param attrReqValue
     * @param operation
     * @param currentAttrReq
     * @throws ConnectorException
     **/
    @Trace
    private void processAttrRequest(String objAttrName, Object attrReqValue, ProvisioningPlan.Operation operation,
                    ProvisioningPlan.AttributeRequest currentAttrReq) throws ConnectorException {
        // For Add and Remove, null or empty values are ignored. For Set they are kept, because an
        // empty Set value stands for removing all unassigned entries. Values that are neither
        // String nor List are ignored.
        if (attrReqValue instanceof String) {
            String roleValue = Util.otos(attrReqValue);
            if (!operation.equals(ProvisioningPlan.Operation.Set)) {
                if (Util.isNotNullOrEmpty(roleValue)) {
                    populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
                }
            } else {
                populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
            }
        } else if (attrReqValue instanceof List) {
            List roleList = Util.asList(attrReqValue);
            if (!Util.isEmpty(roleList)) {
                Iterator iterator = roleList.iterator();
                while (iterator.hasNext()) {
                    // Each list element must be a String, or the cast throws ClassCastException.
                    String roleValue = (String) iterator.next();
                    if (!operation.equals(ProvisioningPlan.Operation.Set)) {
                        if (Util.isNotNullOrEmpty(roleValue)) {
                            populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
                        }
                    } else {
                        populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
                    }
                }
            } else if (operation.equals(ProvisioningPlan.Operation.Set)) {
                // Remove all non-assigned roles if attribute request value is empty
                String roleValue = "";
                // An empty list with Set still records one entry, so the Set step runs and can
                // remove everything.
                populateHANAGroups(objAttrName, roleValue, operation, currentAttrReq);
            }
        }
    }

    /*
     * Populate global HANA Group list from each AttributeRequest received
     * @param attrReqName
     * @param attrReqValue
     * @param operation
     * @param currentAttrReq
     **/
    @Trace
    private void populateHANAGroups(String attrReqName, String attrReqValue, ProvisioningPlan.Operation operation,
                    ProvisioningPlan.AttributeRequest currentAttrReq) {
        String operationType = operation.toString();
        SAPHANAGroup sapHanaGrp = new SAPHANAGroup();
        sapHanaGrp.setName(attrReqName);
        sapHanaGrp.setValue(attrReqValue);
        sapHanaGrp.setOperation(operationType);
        sapHanaGrp.setAttrRequest(currentAttrReq);
        // Entries keep request order, which processEntitlements relies on to resolve Add/Remove
        // pairs. The list must be created before this is called.
        this._listOfHANAGroups.add(sapHanaGrp);
    }

    /*
     * Process all entitlements and format in a proper way : Set+Add=Add, Add+Remove=NONE 
     * and Remove+Add=Remove. Entitlements with Operation Set will be executed at the end
     * @param connection
     * @param userName
     * @throws ConnectorException
     **/
    @Trace
    private void processEntitlements(Connection connection, String userName) throws ConnectorException { 
        boolean isGrantor = true;
        try {
            Map<String, ProvisioningPlan.AttributeRequest> mapOfRoles = new HashMap<>();
            Map<String, ProvisioningPlan.AttributeRequest> mapOfPrivs = new HashMap<>();
            StringBuilder paramsToSet = new StringBuilder();

            // Iterate over list of entitlements
            for (Iterator iterator = _listOfHANAGroups.iterator(); iterator.hasNext();) {

                // Get next SAPHANAGroup class from list
                SAPHANAGroup sapHANAGrpClass = (SAPHANAGroup) iterator.next();

                log.debug(() -> "SAP HANA group class : " + sapHANAGrpClass.toString());
                String name = sapHANAGrpClass.getName();
                String value = sapHANAGrpClass.getValue();
                String op = sapHANAGrpClass.getOperation();
                ProvisioningPlan.AttributeRequest attrReq = sapHANAGrpClass.getAttrRequest();

                // Process only Remove and Add entitlements at first step
                if (name.equalsIgnoreCase(SAPHANAGroupType.CATALOG_ROLES.toString())
                                || name.equalsIgnoreCase(SAPHANAGroupType.REPOSITORY_ROLES.toString())) {

                    // Handle SET operation at the end
                    if (op.equals(ProvisioningPlan.Operation.Set.toString())) {
                        // DO NOTHING
                    } else {

                        // If same role requested, check prev set operation value, else add role name and op type to set
                        // and populate paramsToSet with new entitlement "?" only and attribute request map
                        if (mapOfRoles.containsKey(value)) {
                            // Not same operation, ADD+REMOVE or REMOVE+ADD scenario, remove entitlements 
                            if (!mapOfRoles.get(value).getOp().toString().equalsIgnoreCase(op.toString())) {
                                // Add then Remove of the same role, or Remove then Add, cancels
                                // both and nothing is sent for it. A third request for the same
                                // value is added again.
                                mapOfRoles.remove(value);

                                // If there are multiple roles in paramsToSet, remove only last entitlement param "?," = 2 sign 
                                paramsToSet = subStringMethod(paramsToSet, 2);
                            }
                        } else {
                            // The first request for a value is kept. A later request with the same
                            // operation is dropped because the key is already present.
                            mapOfRoles.put(value, attrReq);
                            paramsToSet.append("?,");
                        }

                        // Remove entitlement from global list _listOfHANAGroups
                        iterator.remove();
                    }
                } else if (name.equalsIgnoreCase(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())
                                || name.equalsIgnoreCase(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString())) {

                    if (op.equals(ProvisioningPlan.Operation.Set.toString())) {
                        // DO NOTHING
                    } else {
                        // If same priv requested with another operation, drop it. Else, add priv name and op type to set
                        if (mapOfPrivs.containsKey(value)) {
                            if (!mapOfPrivs.get(value).getOp().toString().equalsIgnoreCase(op.toString())) {
                                mapOfPrivs.remove(value);
                            }
                        } else {
                            // Reset for each privilege, because an earlier failed grantor check
                            // may have left it false.
                            isGrantor = true;
                            if (Util.nullSafeCaseInsensitiveEq(name, SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())
                                            && Util.nullSafeCaseInsensitiveEq(op, ProvisioningPlan.Operation.Remove.toString())) {
                                // Only a Remove of a SYSTEM_PRIVILEGES value is checked. If the
                                // check fails, the privilege is left out of the map but still
                                // taken off the list, and the failure is recorded on its attribute
                                // request.
                                isGrantor = getGrantorOfROLE(value, attrReq, connection, userName);
                            }
                            // Priv got op type
                            if (isGrantor) {
                                mapOfPrivs.put(value, attrReq);
                            }
                        }

                        // Remove entitlement from global list _listOfHANAGroups
                        iterator.remove();
                    }
                }
            }

            // Execute REMOVE and ADD operations at first step
            if (!Util.isEmpty(mapOfRoles)) {
                // Populate roleName value for each role id . Keep id in mapOfRoles
                populateRolesNamesFromRoleIds(connection, mapOfRoles, paramsToSet, userName);
                // Role grants and revokes run before privileges, and both run before any Set
                // handling.
                executeEntitlements(connection, userName, mapOfRoles);
            }
            if (!Util.isEmpty(mapOfPrivs)) {
                executeEntitlements(connection, userName, mapOfPrivs);
            }

            // Execute SET operations at the end
            if (!Util.isEmpty(_listOfHANAGroups) && null != _currentResourceObject) {
                prepareMapsToSetEntitlements(connection, userName);
            } 
        } catch (Exception e) {
            // Every failure, including a ConnectorException, is logged with the application name
            // and rethrown wrapped.
            log.error(() -> "Exception occured in processEntitlements method for Application : " + _applicationName, e);
            throw new ConnectorException(e);
        }
    }

    /*
     * This method is used to check whether service account has permission 
     * to revoke the requested role/priv 
     * @param roleName
     * @param attrReq
     * @param connection
     * @param userName
     * @return boolean
     * @throws ConnectorException, SQLException
     **/
    @Trace
    private boolean getGrantorOfROLE(String roleName, ProvisioningPlan.AttributeRequest attrReq,
                    Connection connection, String userName) throws ConnectorException, SQLException {

        String user = this.getStringAttribute("user");
        boolean isGrantor = false;
        PreparedStatement stmt = null;
        ResultSet result = null;
        StringBuilder errorMsg = new StringBuilder();
        StringBuilder query = new StringBuilder();

        // The group type comes from the attribute request, not from the caller. Types other than
        // CATALOG_ROLES and SYSTEM_PRIVILEGES always fail the check.
        String name = attrReq.getName();

        // Check whether the service account is the grantor of the role/priv for the target user
        if (Util.nullSafeCaseInsensitiveEq(name, SAPHANAGroupType.CATALOG_ROLES.toString())) {
            // Without a configured service account user, the role check is skipped and the revoke
            // is reported as failed.
            if (Util.isNotNullOrEmpty(user)) {
                query.append("select * from granted_roles where ROLE_NAME= ?");
                query.append(" and grantor= ?");
                query.append(" and grantee= ?");
                stmt = connection.prepareStatement(query.toString());
                stmt.setString(1, roleName);
                stmt.setString(2, user);
                stmt.setString(3, userName);
                result = executeStatement(stmt, true);
                if (result.next()) {
                    isGrantor = true;
                }
            }
        } else if (Util.nullSafeCaseInsensitiveEq(name, SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())) {
            query.append("select * from granted_privileges where privilege= ?");
            query.append(" and grantor= ?");
            query.append(" and grantee= ?");

            stmt = connection.prepareStatement(query.toString());
            stmt.setString(1, roleName);
            stmt.setString(2, user);
            stmt.setString(3, userName);
            result = executeStatement(stmt, true);
            if (result.next()) {
                isGrantor = true;
            }
        }

        // If isGrantor flag is false, set provisioning result to failed 
        if (!isGrantor) {
            errorMsg.append("Service account does not have permission to revoke ");
            // Drops the last character of the type name, so SYSTEM_PRIVILEGES appears as
            // SYSTEM_PRIVILEGE in the message. An empty name would throw here.
            errorMsg.append(name.substring(0, name.length() - 1));
            errorMsg.append(" : ");
            errorMsg.append(roleName);
            // An existing result is reused so that errors already recorded on the request are
            // kept.
            ProvisioningResult provResult = attrReq.getResult();
            if (null == provResult) {
                provResult = new ProvisioningResult();
            }
            provResult.addError(errorMsg.toString());
            provResult.setStatus("failed");
            attrReq.setResult(provResult);
        }
        return isGrantor;
    }
}
