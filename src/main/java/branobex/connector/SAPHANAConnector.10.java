package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningResult;

public class SAPHANAConnector extends JDBCConnector {
    /**
     * Logger for the class
     */
    private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);

    /**
     * Iterator over the JDBC objects
     */
    private JDBCObjectIterator iterator;

    private String _applicationName;

    /**
     * Undoes the Set in two steps: first removes what this call managed to add, then re-adds the
     * privileges removed earlier. allEntitlementsWereSet is overwritten on entry, so the caller's
     * value is never read.
     */
    private void setEntitlementsAndRollBackIfSetFails(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, Map<String, AttributeRequest> entitlementsRemoved, String attrName, boolean allEntitlementsWereSet) {
        allEntitlementsWereSet = setEntitlements(connection, userName, mapWithEntitlementNames, ProvisioningPlan.Operation.Set, attrName);
        if (!allEntitlementsWereSet) { // This means that at least one entitlement in map failed, so rollback
            // By this point setEntitlements has dropped failed names from mapWithEntitlementNames,
            // so only grants that actually happened are revoked.
            log.debug(() -> "Set operation failed. Go for rollback of successfully Set entitlements " + mapWithEntitlementNames.keySet().toString() + " and successfully Removed entitlements " + entitlementsRemoved.keySet().toString());
            rollBackEntitlements(connection, userName, mapWithEntitlementNames, ProvisioningPlan.Operation.Remove, attrName);
            // Empty when the user had no existing privileges, so there is nothing to restore.
            if(!Util.isEmpty(entitlementsRemoved)) {
                rollBackEntitlements(connection, userName, entitlementsRemoved, ProvisioningPlan.Operation.Add, attrName);
            }
        }
    }

    /**
     * Replaces any result already on the request with a single "failed" error.
     */
    private void logErrorForSetIfRemoveFails(AttributeRequest attrReqForEmptyEntry, String userName) {
        ProvisioningResult provResult = new ProvisioningResult();
        provResult.addError("Removal of existing entitlements failed against Set operation for user " + userName);

        // Set the status
        provResult.setStatus("failed");

        attrReqForEmptyEntry.setResult(provResult);
    }

    /**
     * A Set is done as "remove all existing, then add the requested". If the removal fails,
     * nothing is added and the removed privileges are restored.
     */
    private void executeSetForPrivs(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, String attrName, List<String> entitlementsToRemove) throws ConnectorException, SQLException {
        boolean allEntitlementsWereSet = false;
        boolean allEntitlementsWereRemoved = false;
        AttributeRequest attrReqForEmptyEntry = null;
        Map<String, AttributeRequest> privsRemoved = new HashMap<String, AttributeRequest>();

        // May shrink mapWithEntitlementNames and fill entitlementsToRemove. The returned request,
        // if any, is where a removal failure is reported.
        attrReqForEmptyEntry = removeRedundanciesAndEmptyEntries(userName, mapWithEntitlementNames, attrName, new StringBuilder(), entitlementsToRemove,attrReqForEmptyEntry, false /*isRole*/);

        if ((!Util.isEmpty(entitlementsToRemove))) { // This means that existing entitlements aren't empty, so remove them
            log.debug(() -> "Removing existing privileges " + entitlementsToRemove.toString() + " for user " + userName);
            // Empties entitlementsToRemove and fills privsRemoved with only the names actually
            // revoked, which is what the rollback restores.
            allEntitlementsWereRemoved = removeEntitlements(connection, userName, entitlementsToRemove, ProvisioningPlan.Operation.Remove, attrName, false /*isRole*/, privsRemoved);

            if(allEntitlementsWereRemoved) {
                // A Set with an empty value still clears existing privileges even though nothing
                // is added.
                if(!Util.isEmpty(mapWithEntitlementNames)) { // Proceed for Set operation only if the request has entitlements to Set
                    log.debug(() -> "Removal of privileges is successful. Proceed for Set operation with privileges " + mapWithEntitlementNames.toString());
                    setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames,  privsRemoved, attrName, allEntitlementsWereSet);
                }
            } else { // Roll back removal of privileges by adding entitlements that were successfully removed
                log.debug(() -> "Remove Operation for existing privileges failed. Add all privileges that have been removed." + privsRemoved.keySet().toString());
                // Example: existing A, B, C where B fails. privsRemoved ends as {A, C}, and only A
                // and C are re-added.
                rollBackEntitlements(connection, userName, privsRemoved, ProvisioningPlan.Operation.Add, attrName);
                if(null != attrReqForEmptyEntry) {
                    logErrorForSetIfRemoveFails(attrReqForEmptyEntry, userName);
                }
            }
        } else {
            if(!Util.isEmpty(mapWithEntitlementNames)) {
                log.debug(() -> "No existing privileges to remove. Add the privileges received in the Set request."+ mapWithEntitlementNames.keySet().toString());
                // privsRemoved is empty here, so a failed Set only undoes its own grants.
                setEntitlementsAndRollBackIfSetFails(connection, userName, mapWithEntitlementNames, privsRemoved, attrName, allEntitlementsWereSet);
            }
        }
    }

    /**
     * Mutates the caller's map: each failure is written to that entitlement's own AttributeRequest
     * and its name is dropped. The loop keeps going after a failure, so later entitlements are
     * still tried.
     */
    private boolean setEntitlements(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, ProvisioningPlan.Operation operation, String attrName) {
        boolean allEntitlementsWereSet = true;
        AttributeRequest attrReq;
        List<String> entitlementsThatWereSet = new ArrayList<>();
        for(Iterator<String> entitlementIter = mapWithEntitlementNames.keySet().iterator(); entitlementIter.hasNext();) {
            String entitlementName = entitlementIter.next();
            attrReq = mapWithEntitlementNames.get(entitlementName);
            ProvisioningResult provAttrReqResult = attrReq.getResult();
            // Reuses an existing result so earlier errors on the request are kept.
            if(null == provAttrReqResult) {
                provAttrReqResult = new ProvisioningResult();
            }

            try {
                callAddRemoveMethodsForEntitlements(connection, userName, entitlementName, operation, attrName);
                entitlementsThatWereSet.add(entitlementName);
            }catch (Exception e) {
                allEntitlementsWereSet = false;
                String strActualError = e.getMessage();
                provAttrReqResult.addError(strActualError);

                // Set the status
                provAttrReqResult.setStatus("failed");

                attrReq.setResult(provAttrReqResult);

                log.error(() -> "Exception in setEntitlements method for user " + userName + " while " + operation + "ing Entitlement " + entitlementName + " (" + attrName + " ) for Application : " + _applicationName + " Exception is " + strActualError);
                entitlementIter.remove();
            }
        }
        // If there is at least one failure, keep only the entitlements that were successfully set
        if(!allEntitlementsWereSet) {
            for (Iterator<String> removalIterator = mapWithEntitlementNames.keySet().iterator(); removalIterator.hasNext(); ) {
                String processedEntitlement = removalIterator.next();
                if (!Util.isEmpty(entitlementsThatWereSet) && !entitlementsThatWereSet.contains(processedEntitlement)) {
                    removalIterator.remove();
                }
            }
        }
        return allEntitlementsWereSet;
    }

    /**
     * Drains listOfEntsToRemove into mapOfRemovedEntitlements with null values. Only the keys are
     * used afterwards, for example as rollback input.
     */
    private boolean removeEntitlements(Connection connection, String userName, List<String> listOfEntsToRemove, ProvisioningPlan.Operation operation, String attrName, boolean isRole, Map<String, AttributeRequest> mapOfRemovedEntitlements) throws ConnectorException, SQLException {
        boolean allEntitlementsWereRemoved = true;

        List<String> entitlementsThatWereRemoved = new ArrayList<>();
        StringBuilder paramsToSet = new StringBuilder();

        // Move the entitlements to remove into the map; for roles, also build a placeholder per role
        for(Iterator<String> iterator = listOfEntsToRemove.iterator(); iterator.hasNext();) {
            String roleToRemove = iterator.next();

            mapOfRemovedEntitlements.put(roleToRemove, null);
            if(isRole) {
                // One "?," per role, handed to getRoleNames along with the map.
                paramsToSet.append("?,");
            }
            iterator.remove();
        }

        // For roles, look up the role names for the user
        if(isRole) {
            getRoleNames(connection, mapOfRemovedEntitlements, paramsToSet, userName);
        }

        // Remove each entitlement and track the removed ones for rollback
        for (Iterator<String> iterator = mapOfRemovedEntitlements.keySet().iterator(); iterator.hasNext();) {
            String entitlementName = iterator.next();

            try {
                callAddRemoveMethodsForEntitlements(connection, userName, entitlementName, operation, attrName);
                entitlementsThatWereRemoved.add(entitlementName);
            }catch (Exception e) {
                allEntitlementsWereRemoved = false;
                log.error(() -> "Exception in removeEntitlements method for user " + userName + " while " + operation + "ing Entitlement " + entitlementName + " (" + attrName + " ) for Application : " + _applicationName + " Exception is " + e.getMessage());
                // Dropping the name keeps a failed removal out of the rollback, which would
                // otherwise re-add something that was never removed.
                iterator.remove();
            }
        }
        // If there is at least one failure, keep only the entitlements that were successfully removed
        if(!allEntitlementsWereRemoved) {
            for (Iterator<String> iterator = mapOfRemovedEntitlements.keySet().iterator(); iterator.hasNext();) {
                String processedEntitlement = iterator.next();
                if(!Util.isEmpty(entitlementsThatWereRemoved) && !entitlementsThatWereRemoved.contains(processedEntitlement)) {
                    iterator.remove();
                }
            }
        }
        return allEntitlementsWereRemoved;
    }

    /**
     * Best effort: a failure is logged and the rest are still attempted. Returns false if any call
     * threw, and true with no calls when the map is empty.
     */
    private boolean rollBackEntitlements(Connection connection, String userName, Map<String, AttributeRequest> mapWithEntitlementNames, ProvisioningPlan.Operation operation, String attrName) {
        boolean allSetEntitlementsWereRolledBack = true;

        if(!Util.isEmpty(mapWithEntitlementNames)) {
            for(Iterator<String> removalIterator = mapWithEntitlementNames.keySet().iterator(); removalIterator.hasNext();) {
                String entitlementName = removalIterator.next();
                try {
                    callAddRemoveMethodsForEntitlements(connection, userName, entitlementName, operation, attrName);

                }catch (Exception e) {
                    allSetEntitlementsWereRolledBack = false;
                    log.error(() -> "Exception in rollBackEntitlements method for user " + userName + " while " + operation + "ing Entitlement " + entitlementName + " (" + attrName + " ) for Application : " + _applicationName + " Exception is " + e.getMessage());

                }
            }
        }
        return allSetEntitlementsWereRolledBack;
    }
}
