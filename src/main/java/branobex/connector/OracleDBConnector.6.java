package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;

import branobex.connector.oracledb.ExceptionHandlerService;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.object.ProvisioningPlan;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class OracleDBConnector extends JDBCConnector
{
    private static Log log;

    public String AUTHENTICATION_TYPE;
    private boolean bLogEnabled;
    private ExceptionHandlerService _exceptionHandlerService;

    public void modify(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount) throws ConnectorException {
        if(bLogEnabled) enterFunction("modify");


        List provisioning_list = objectReq.getAttributeRequests();
        ListIterator itrProvList = null;
        List permRequestList = objectReq.getPermissionRequests();
        ListIterator itrPrmListIterator = null;
        ProvisioningPlan.PermissionRequest permElement = null;

        Connection connection = null;
        Statement statement = null;
        String objectName = null;
        Schema schema = null;

        /*
        * If permission requests are present, only the permissions are modified
        * and the attribute requests are skipped.
        * */
        boolean inPermission = false;

        try {

            if(null != provisioning_list)
                itrProvList = provisioning_list.listIterator();

            if(null != permRequestList)
                itrPrmListIterator = permRequestList.listIterator();

            objectName = objectReq.getNativeIdentity();

            if(isAccount) {
                schema = getSchema("account");
            }else{
                schema = getSchema("group");
            }


            connection = doConnection(schema);

            try
            {
                connection.setAutoCommit(true);
            }
            catch (SQLException e)
            {
                throw new ConnectorException(e);
            }
            if(null != itrPrmListIterator){
                inPermission = true;
                while(itrPrmListIterator.hasNext()){
                    permElement = (ProvisioningPlan.PermissionRequest) itrPrmListIterator.next();
                    modifyPermissions(connection, permElement, objectName);
                }
            }

            if(null != itrProvList && !inPermission) {
                if(isAccount) {
                    handleAttributeRequestAccount(connection, itrProvList, objectName, false);
                } else {
                    handleAttributeRequestGroup(connection, itrProvList, objectName, false);
                }
            }
        } catch (ConnectorException e) {
            writeExceptionInLog(e);
            _exceptionHandlerService.handleOracleDBException(e,null, ExceptionOperationTypes.MODIFY);
        } finally {
            closeStatement(statement);
            closeConnection(connection);
        }
        if(bLogEnabled) exitFunction("modify");
    }

    public void modifyPermissions(Connection connection, ProvisioningPlan.PermissionRequest permElement, String objectName) throws ConnectorException {
        if(bLogEnabled) enterFunction("modifyPermissions");
        String objAttrName = null;
        Object objAttrValue  = null;
        String targetName = null;
        ProvisioningPlan.Operation permOp = null;

        objAttrName = permElement.getTarget();
        objAttrValue = permElement.getRights();
        permOp = permElement.getOp();

        if(null != objAttrName && null != objAttrValue) {

            targetName = objAttrName;

            if(permOp.name().equalsIgnoreCase("Remove")){
                removePermission(connection, targetName, objAttrValue, objectName);
            }
        }
        if(bLogEnabled) exitFunction("modifyPermissions");
    }

    public void removePermission(Connection connection, String targetName, Object objAttrValue, String objectName) throws ConnectorException {
        if(bLogEnabled) enterFunction("removePermission");
        StringBuilder sql = new StringBuilder();
        PreparedStatement statement = null;
        sql.append("REVOKE ");

        if(null != targetName && objAttrValue instanceof String && null != objAttrValue) {
            if (objAttrValue.toString().equalsIgnoreCase("SYSDBA") || objAttrValue.toString().equalsIgnoreCase("SYSOPER"))
                sql.append(objAttrValue + " FROM " + quoteIdentifier(connection, objectName, false));
            else {
                if(validateRightsBeforeRevoke(connection, targetName, objAttrValue.toString(), objectName)){
                    sql.append(objAttrValue + " ON " + targetName + " FROM " + quoteIdentifier(connection, objectName, true));
                }else{
                    throw new InvalidRequestException(new Message("con_create_oracle_invalid_permission_message"));
                }
            }
        }

        try {
            if(log.isDebugEnabled()){
                log.debug("Query to Revoke Direct Permission is: " + sql.toString());
            }
            statement = getStatement(connection, sql.toString());
            executeStatement(statement, false);
        }  catch(SQLException ex){
            if(bLogEnabled) writeExceptionInLog(ex);
            throw new ConnectorException(ex);
        }catch (ConnectorException connctorException) {
            if(bLogEnabled) writeExceptionInLog(connctorException);
            throw connctorException;
        } catch (Exception exception)
        {
            if(bLogEnabled) writeExceptionInLog(exception);
            throw new ConnectorException(exception);
        } finally {
            closeStatement(statement);
        }
        if(bLogEnabled) exitFunction("removePermission");
    }

    private String quoteIdentifier(Connection connection, String identifier, boolean alwaysQuote) throws ConnectorException {
        try (Statement stmt = connection.createStatement()) {
            return stmt.enquoteIdentifier(identifier, alwaysQuote);
        } catch (SQLException e) {
            throw new ConnectorException(e);
        }
    }

    public String[] getTargetFromName(String objAttrName){
        if(bLogEnabled) enterFunction("getTargetFromName");
        String[] arrayStr = new String[4];

        if(null != objAttrName){
            arrayStr = objAttrName.split(":");
        }

        if(bLogEnabled) exitFunction("getTargetFromName");

        return arrayStr;
    }

    public void handleAttributeRequestGroup(Connection connection, ListIterator<ProvisioningPlan.AttributeRequest> itrProvList, String objectName, boolean isAdd) throws ConnectorException {
        if(bLogEnabled) enterFunction("handleAttributeRequestGroup");
        ProvisioningPlan.AttributeRequest provElements = null;
        String objAttrName = null;
        Object objAttrValue = null;
        boolean inRole = false, roleExist = false, sysPrivExist = false;

        ProvisioningPlan.Operation roleOp = null;
        boolean inSysPrivs = false;
        boolean isModify = false;
        ProvisioningPlan.Operation sysPrivOp = null;
        String entitlementsToRemove = null, entitlementsToAdd = null, entitlementsToAddWithAdminOption = null;
        Map attrMap = new HashMap();
        List tempProvisioningList = null;
        String passwordValue = null;
        List roleList = new ArrayList();

        List roleListProvisioningToAdd = new ArrayList();
        List roleListProvisioningToRemove = new ArrayList();

        List sysPrivListProvisioningToRemove = new ArrayList();

        List sysPrivListProvisioning = new ArrayList();

        String modAuthType = null;

        while(itrProvList.hasNext())
        {
            provElements = (ProvisioningPlan.AttributeRequest)itrProvList.next();
            objAttrName = provElements.getName();
            objAttrValue = provElements.getValue();
            if(objAttrName.equals("ROLES"))
            {
                inRole = true;
                if(null != objAttrValue){
                    if(objAttrValue instanceof String && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                        roleListProvisioningToAdd.add((String)objAttrValue);
                    }
                    if(objAttrValue instanceof List && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                        roleListProvisioningToAdd.addAll((List) objAttrValue);
                    }
                    if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")){
                        roleListProvisioningToRemove.add((String)objAttrValue);
                    }
                    if(objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove")){
                        roleListProvisioningToRemove.addAll((List) objAttrValue);
                    }
                }
                roleOp = provElements.getOp();
            }
            if(objAttrName.equals("SYSTEM_PRIVILEGES"))
            {
               inSysPrivs = true;

               if(null != objAttrValue){
                   if(objAttrValue instanceof String && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                       sysPrivListProvisioning.add((String)objAttrValue);
                   }
                   if(objAttrValue instanceof List && (provElements.getOp().name().equalsIgnoreCase("Add") || provElements.getOp().name().equalsIgnoreCase("Set"))){
                       sysPrivListProvisioning.addAll((List) objAttrValue);
                   }
                   if(objAttrValue instanceof String && provElements.getOp().name().equalsIgnoreCase("Remove")){
                       sysPrivListProvisioningToRemove.add((String)objAttrValue);
                   }
                   if(objAttrValue instanceof List && provElements.getOp().name().equalsIgnoreCase("Remove")){
                       sysPrivListProvisioningToRemove.addAll((List) objAttrValue);
                   }
               }


               sysPrivOp = provElements.getOp();
            }
            if(null != objectName){
                attrMap.put("roleName", objectName);
            }
            if(objAttrName.equalsIgnoreCase("AUTHENTICATION_TYPE") && objAttrValue instanceof String)
            {
                modAuthType = (String) objAttrValue;
                attrMap.put(AUTHENTICATION_TYPE, modAuthType);
                isModify =true;
            }
            if("PASSWORD".equalsIgnoreCase(objAttrName) && objAttrValue instanceof String)
            {
                passwordValue =(String)objAttrValue;
                attrMap.put("PASSWORD_VALUE",passwordValue);

            }
        }

        if(isAdd) {
            try {
                createRole(connection, attrMap, itrProvList);
                if(!Util.isEmpty(roleListProvisioningToAdd) || !Util.isEmpty(sysPrivListProvisioning))
                    addRoleToGroupInCreate(connection,roleListProvisioningToAdd, sysPrivListProvisioning, objectName);
            } catch (Exception e) {
                if(bLogEnabled) writeExceptionInLog(e);
                throw new ConnectorException(e);
            }
        }
        if(!isAdd)
        {
            if(isModify)
            {
                try {
                    modifyRole(connection, attrMap);
                } catch (GeneralException e) {
                    if(bLogEnabled) writeExceptionInLog(e);
                    throw new ConnectorException(e);
                }
            }

            if(null != roleOp && roleOp.name().equals("Set")){
                if(!Util.isEmpty(roleListProvisioningToAdd)) {
                    tempProvisioningList = new ArrayList();
                    tempProvisioningList.addAll(roleListProvisioningToAdd);

                    populateRoleList(connection, roleList, objectName);
                    tempProvisioningList.removeAll(roleList);

                    roleList.removeAll(roleListProvisioningToAdd);

                    if(!Util.isEmpty(tempProvisioningList))
                        roleExist = checkForRoleExist(connection, tempProvisioningList, objectName);

                    if(!Util.isEmpty(roleList))
                        entitlementsToRemove = removeRoles(connection, roleList, objectName);


                    if(!Util.isEmpty(tempProvisioningList) && roleExist){
                        entitlementsToAdd = addRoles(connection, tempProvisioningList, objectName);
                    }
                }
                if(inRole && Util.isEmpty(roleListProvisioningToAdd))
                {
                    populateRoleList(connection, roleList, objectName);
                    entitlementsToRemove = removeRoles(connection, roleList, objectName);
                }
            } else if(null != roleOp && roleOp.name().equals("Add")){
                if(!Util.isEmpty(roleListProvisioningToAdd))
                    roleExist = checkForRoleExist(connection, roleListProvisioningToAdd, objectName);

                if(!Util.isEmpty(roleListProvisioningToAdd) && roleExist){
                    entitlementsToAdd = addRoles(connection, roleListProvisioningToAdd, objectName);
                }
            }

            if(null != sysPrivOp && sysPrivOp.name().equals("Set")){
                if(!Util.isEmpty(roleList))
                    roleList.clear();
                if(!Util.isEmpty(tempProvisioningList))
                    tempProvisioningList.clear();

                if(!Util.isEmpty(sysPrivListProvisioning)) {
                    if(Util.isEmpty(tempProvisioningList))
                        tempProvisioningList = new ArrayList();

                    tempProvisioningList.addAll(sysPrivListProvisioning);

                    populateSysPrivList(connection, roleList, objectName);
                    tempProvisioningList.removeAll(roleList);

                    roleList.removeAll(sysPrivListProvisioning);

                    if(!Util.isEmpty(tempProvisioningList))
                        sysPrivExist = checkForSysPrivExist(connection, tempProvisioningList, objectName);

                    if(roleList.size()>0){
                        if(Util.isEmpty(entitlementsToRemove))
                            entitlementsToRemove = removeSysprivs(connection,roleList,objectName);
                        else {
                            String sysPrivToRemove = removeSysprivs(connection,roleList,objectName);
                            if(!Util.isEmpty(sysPrivToRemove))
                                entitlementsToRemove = entitlementsToRemove + "," + sysPrivToRemove;
                        }
                    }
                    if(!Util.isEmpty(tempProvisioningList) && sysPrivExist){
                        entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection, tempProvisioningList, objectName);
                        if(Util.isEmpty(entitlementsToAdd))
                            entitlementsToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
                        else {
                            String SysPrivToAdd = addSysPrivsNoAdminOptin(connection, tempProvisioningList, objectName);
                            if(!Util.isEmpty(SysPrivToAdd))
                                entitlementsToAdd = entitlementsToAdd + "," + SysPrivToAdd;
                        }
                    }
                }

                if(inSysPrivs && Util.isEmpty(sysPrivListProvisioning)){
                    populateSysPrivList(connection, roleList, objectName);

                    if(Util.isEmpty(entitlementsToRemove))
                        entitlementsToRemove = removeSysprivs(connection,roleList,objectName);
                    else {
                        String sysPrivToRemove = removeSysprivs(connection,roleList,objectName);
                        if(!Util.isEmpty(sysPrivToRemove))
                            entitlementsToRemove = entitlementsToRemove + "," + sysPrivToRemove;
                    }
                }

            } else if(null != sysPrivOp && sysPrivOp.name().equals("Add")){

                if(!Util.isEmpty(sysPrivListProvisioning))
                    sysPrivExist = checkForSysPrivExist(connection, sysPrivListProvisioning, objectName);

                if(!Util.isEmpty(sysPrivListProvisioning) && sysPrivExist){
                    entitlementsToAddWithAdminOption = addSysPrivsAdminOption(connection, sysPrivListProvisioning, objectName);
                    if(Util.isEmpty(entitlementsToAdd))
                        entitlementsToAdd = addSysPrivsNoAdminOptin(connection, sysPrivListProvisioning, objectName);
                    else {
                        String SysPrivToAdd = addSysPrivsNoAdminOptin(connection, sysPrivListProvisioning, objectName);
                        if(!Util.isEmpty(SysPrivToAdd))
                            entitlementsToAdd = entitlementsToAdd + "," + SysPrivToAdd;
                    }
                }
            }

            if(!Util.isEmpty(entitlementsToRemove))
                removeEntitlements(connection, entitlementsToRemove, objectName);

            if(!Util.isEmpty(entitlementsToAdd))
                addEntitlementsWithoutAdminOption(connection, entitlementsToAdd, objectName);

            if(!Util.isEmpty(entitlementsToAddWithAdminOption))
                addEntitlementsWithAdminOption(connection, entitlementsToAddWithAdminOption, objectName);


            if(!Util.isEmpty(sysPrivListProvisioningToRemove))
            {
                entitlementsToRemove =  removeSysprivs(connection, sysPrivListProvisioningToRemove, objectName);
                removeGroupPermission(connection, entitlementsToRemove, objectName);
            }
            if(!Util.isEmpty(roleListProvisioningToRemove))
            {
                entitlementsToRemove =  removeRoles(connection, roleListProvisioningToRemove, objectName);
                removeRolesGroup(connection, entitlementsToRemove, objectName);
            }
        }

        if(bLogEnabled) exitFunction("handleAttributeRequestGroup");
    }
}
