package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ResourceObject;

public class SAPHANAConnector extends JDBCConnector {

    private static final ConnectorLogger log = new ConnectorLogger(SAPHANAConnector.class);
    private JDBCObjectIterator iterator;
    private List<SAPHANAGroup> _listOfHANAGroups;
    private ResourceObject _currentResourceObject;
    enum  SAPHANAGroupType{
        CATALOG_ROLES,
        REPOSITORY_ROLES,
        SYSTEM_PRIVILEGES,
        APPLICATION_PRIVILEGES
    }

    private void prepareMapsToSetEntitlements(Connection connection, String userName) throws ConnectorException, SQLException {
        /* Sorts the pending SAP HANA groups into one map per entitlement type (consuming the list)
            and runs the Set operation for every type that received entries*/

        StringBuilder paramsForCatalog = new StringBuilder();
        StringBuilder paramsForRepository = new StringBuilder();
        Map<String, AttributeRequest> mapOfCatalogRolesToSet = new HashMap<>();
        Map<String, AttributeRequest> mapOfRepoRolesToSet = new HashMap<>();
        Map<String, AttributeRequest> mapOfSysPrivsToSet = new HashMap<>();
        Map<String, AttributeRequest> mapOfAppPrivsToSet = new HashMap<>();

        Iterator<SAPHANAGroup> iterator = _listOfHANAGroups.iterator();

        while(iterator.hasNext()) {
            SAPHANAGroup sapHANAGrpClass = iterator.next();
            log.debug(() -> "SAP HANA group class : " + sapHANAGrpClass.toString());
            String attrType = sapHANAGrpClass.getName();
            String value = sapHANAGrpClass.getValue();
            AttributeRequest attrReq = sapHANAGrpClass.getAttrRequest();
            // Group names are matched case-insensitively against the enum constant names, so
            // renaming a constant changes which groups match and which resource object attribute
            // is read.
            if (attrType.equalsIgnoreCase(SAPHANAGroupType.CATALOG_ROLES.toString())) {
                mapOfCatalogRolesToSet.put(value, attrReq);
                // Only role types build an IN clause pattern, one "?," per group, because only
                // roles are checked for existence before Set; privileges go straight to
                // executeSetForPrivs.
                paramsForCatalog.append("?,");
            } else if (attrType.equalsIgnoreCase(SAPHANAGroupType.REPOSITORY_ROLES.toString())) {
                mapOfRepoRolesToSet.put(value, attrReq);
                paramsForRepository.append("?,");
            } else if (attrType.equalsIgnoreCase(SAPHANAGroupType.SYSTEM_PRIVILEGES.toString())) {
                mapOfSysPrivsToSet.put(value, attrReq);
            } else if (attrType.equalsIgnoreCase(SAPHANAGroupType.APPLICATION_PRIVILEGES.toString())) {
                mapOfAppPrivsToSet.put(value, attrReq);
            }
            // Removing each group as it is read leaves _listOfHANAGroups empty afterwards,
            // including groups whose name matches none of the four types, which are dropped
            // without any operation.
            iterator.remove();
        }
        // Types are handled in this fixed order and only when they received entries; an exception
        // from one type stops the types after it.
        if(!Util.isEmpty(mapOfCatalogRolesToSet)) {
            String attrName = SAPHANAGroupType.CATALOG_ROLES.toString();
            // The values currently on _currentResourceObject for this type are the removal
            // candidates, so it must be set before this method runs.
            List<String> entitlementsToRemove = Util.asList(_currentResourceObject.get(attrName));
            executeSetForRoles(connection, userName, mapOfCatalogRolesToSet, attrName, paramsForCatalog, entitlementsToRemove);
        }
        if(!Util.isEmpty(mapOfRepoRolesToSet)) {
            String attrName = SAPHANAGroupType.REPOSITORY_ROLES.toString();
            List<String> entitlementsToRemove = Util.asList(_currentResourceObject.get(attrName));
            executeSetForRoles(connection, userName, mapOfRepoRolesToSet, attrName, paramsForRepository, entitlementsToRemove);
        }
        if(!Util.isEmpty(mapOfSysPrivsToSet)) {
            String attrName = SAPHANAGroupType.SYSTEM_PRIVILEGES.toString();
            List<String> entitlementsToRemove = Util.asList(_currentResourceObject.get(attrName));
            executeSetForPrivs(connection, userName, mapOfSysPrivsToSet, attrName, entitlementsToRemove);
        }
        if(!Util.isEmpty(mapOfAppPrivsToSet)) {
            String attrName = SAPHANAGroupType.APPLICATION_PRIVILEGES.toString();
            List<String> entitlementsToRemove = Util.asList(_currentResourceObject.get(attrName));
            executeSetForPrivs(connection, userName, mapOfAppPrivsToSet, attrName, entitlementsToRemove);
        }
    }

    /**
     * This method cuts the given number of trailing characters off a non-empty StringBuilder, e.g. one "?," of the IN clause parameters
     * @param stringToModify : String Builder element that needs to be modified
     * @param lastIndex : Number of characters to remove from the end
     */
    private StringBuilder subStringMethod(StringBuilder stringToModify, int lastIndex)
    {
        if(Util.isNotNullOrEmpty(stringToModify.toString()))
        {
            // The builder is changed in place rather than replaced, which is how callers see the
            // shortened pattern even though they only reassign their own parameter. lastIndex is a
            // count of characters, e.g. "?,?,?," with 2 becomes "?,?,".
            String tempString = stringToModify.substring(0, stringToModify.length() - lastIndex);
            stringToModify.setLength(0);
            stringToModify.append(tempString);
        }
        return stringToModify;
    }

    /**
     * This method removes the empty entries from map and removes the entitlements to be added if they exist already and vice-versa.
     * Returns the attribute request of the empty entry, if one was found.
     */
    private AttributeRequest removeRedundanciesAndEmptyEntries(String userName, Map<String, AttributeRequest> mapWithEntitlementNames, String attrName,
                                                               StringBuilder paramsToSet, List<String> entitlementsToRemove, AttributeRequest attrReqForEmptyEntry, boolean isRole)
    {
        Iterator<String> iterator = mapWithEntitlementNames.keySet().iterator();
        while(iterator.hasNext()) {
            String entitlementToSet = iterator.next();
            if (Util.isNullOrEmpty(entitlementToSet)) {
                log.debug(() -> " Empty entry received in Attribute Request for Set Operation.");
                // The attribute request of the null or empty entry is returned so the caller can
                // log an error against it if removal fails.
                attrReqForEmptyEntry = mapWithEntitlementNames.get(entitlementToSet);
                iterator.remove();
                if(isRole) {
                    //Remove unwanted ',' attached to the end of params String
                    paramsToSet = subStringMethod(paramsToSet, 2);
                }
            } else if(!Util.isEmpty(entitlementsToRemove) && entitlementsToRemove.contains(entitlementToSet)){
                if(isRole) {
                    log.debug(() -> "Role having ID " +entitlementToSet +" received for Set Operation but is already assigned to the user :" +userName);
                }
                else {
                    log.debug(() -> "Privilege " +entitlementToSet +" received for Set Operation but is already assigned to the user :" +userName);
                }
                //Remove the role to be removed from existing roles list and also remove from the map/IN statement
                entitlementsToRemove.remove(entitlementToSet);
                iterator.remove();
                if(isRole) {
                    //Remove unwanted ',' attached to the end of params String
                    paramsToSet = subStringMethod(paramsToSet, 2);
                }
            }
        }
        // This only logs; the caller still decides whether any database call is made.
        if(Util.isEmpty(entitlementsToRemove) && Util.isEmpty(mapWithEntitlementNames)){
            log.debug(() -> "There are no valid entitlement to Add and Remove for this Set operation. No database calls need to be made.");
        }
        return  attrReqForEmptyEntry;

    }

    /**
     * This method performs the Set operation for roles: it removes the existing roles that are not requested, then sets the requested ones,
     * rolling back the removed roles if the removal fails or the requested roles are invalid.
     * @param connection : connection object used during setting roles to update the roles for user
     * @param userName : Name of the user for whom roles are being updated
     * @param mapWithEntitlementNames : Map of Entitlement names ans corresponding attribute requests (to obtain supported operation for the role)
     * @param attrName : Name of the type of entitlement - roles/privileges
     * @param paramsToSet : Pattern of parameters (?,?,? etc) for the IN clause in SQL statement
     * @param  entitlementsToRemove: List of entitlements to remove from user
     *
     */
    private void executeSetForRoles(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, String attrName,
                                    StringBuilder paramsToSet, List<String> entitlementsToRemove) throws ConnectorException, SQLException
    {
        boolean setEntitlementsSuccess = false;
        boolean removeSuccess = false;
        AttributeRequest attrReqForEmptyEntry = null;
        //Roles removed from the user, kept for rollback
        Map<String, AttributeRequest> rolesRemoved = new HashMap<>();
        //Remove redundancies and prepare map with entitlements to set
        attrReqForEmptyEntry = removeRedundanciesAndEmptyEntries(userName,mapWithEntitlementNames,attrName,paramsToSet, entitlementsToRemove,attrReqForEmptyEntry,true);
            //Remove entitlements if non empty/null
        if(!Util.isEmpty(entitlementsToRemove)) {
            log.debug(() -> "Removing existing roles " +entitlementsToRemove.toString() +" for user "+userName);
            // Existing roles are removed before the requested ones are validated, so every later
            // failure path must re-add rolesRemoved.
            removeSuccess = removeEntitlements(connection, userName, entitlementsToRemove, Operation.Remove, attrName,true, rolesRemoved);
            if (removeSuccess) {
                //If the map to Set entitlements is empty after removing redundancies, don't execute SET
                if (!Util.isEmpty(mapWithEntitlementNames)) {
                    log.debug(() -> "Removal of roles is successful. Proceed for Set operation with roles "+mapWithEntitlementNames.toString());
                    //Validate that the roles sent for Set exist in the system
                    List<String> invalidRoleList = getRoleNames(connection, mapWithEntitlementNames, paramsToSet, userName);
                    if (Util.isEmpty(invalidRoleList)) {
                        log.debug(() -> "Roles :" +mapWithEntitlementNames.keySet().toString() +" received for Set operation are valid/existent. Go ahead for Set.");
                        //Roles are valid, roll back roles removed if Set op fails
                        setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames, rolesRemoved, attrName, setEntitlementsSuccess);
                    } else {
                        //If there are invalid roles received in the set operation
                        log.debug(() -> "Set operation contained roles that no longer exists : " +invalidRoleList.toString()+" .Just roll back roles "+rolesRemoved.keySet().toString()+ " that were removed from user "+userName);
                        // One invalid role cancels the whole Set: none of the requested roles are
                        // added and the removed roles are restored.
                        rollBackEntitlements(connection,userName,rolesRemoved,Operation.Add,attrName);
                    }
                }
            } else {
                //if Remove fails, perform rollback (Re-add entries already removed)
                log.debug(() -> "Remove Operation for existing roles failed. Add all roles that have been removed."+rolesRemoved.keySet().toString());
                rollBackEntitlements(connection, userName, rolesRemoved, Operation.Add, attrName);
                // The empty entry's request gets an error logged only on this path; when removal
                // succeeds nothing more is done with it.
                if (null != attrReqForEmptyEntry) {
                    logErrorForSetIfRemoveFails(attrReqForEmptyEntry, userName);
                }
            }
        }
        //If the entitlementsToRemove is empty/null, add roles in the Add Map
        else if(!Util.isEmpty(mapWithEntitlementNames)) {
            log.debug(() -> "No existing roles to remove. Add the roles received in the Set request."+mapWithEntitlementNames.keySet().toString());
            List<String> invalidRoleList  = getRoleNames(connection, mapWithEntitlementNames, paramsToSet, userName);
            if (Util.isEmpty(invalidRoleList)) {
                setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames, rolesRemoved, attrName, setEntitlementsSuccess);
            }
        }
    }
}
