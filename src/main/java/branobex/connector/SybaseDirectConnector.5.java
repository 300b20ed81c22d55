/*
 * Provisions Sybase server logins and roles from provisioning plans over JDBC. create routes an
 * account request to setUserAttributes and a group request to setGroupAttributes, always in add
 * mode. Each of these opens its own connection from the schema, checks whether the target exists
 * in "master", and then creates or modifies it. Role membership is replaced with a
 * revoke-all-then-grant sequence built from generated "?" lists. The static _type is read by
 * setUserAttributes after getManagedSystemName runs, and because it is static every instance of
 * the class sees the same value.
 */
package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.collections4.MultiMap;
import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.ProvisioningPlan;
import branobex.object.Schema;
import branobex.tools.GeneralException;

public class SybaseDirectConnector extends JDBCConnector {

    // Class variable to detect the entity type of the nativeIdentity
    private static EntityType _type;
    /**
     * Static logger, so every instance writes to the same log.
     */
    private static Log log;

    // Set when db_user_name_detail is added directly in the provisioning plan
    private boolean _isDbUserNameDetail_active = false;

    /**
     * Object kinds passed to getManagedSystemName; setUserAttributes passes ACCOUNT.
     */
    enum ObjectType {
        UNKNOWN,
        ACCOUNT,
        GROUP,
        DATABASE_GROUP,
        ALIAS
    }

    /**
     * Database-group operation that setUserAttributes works out from the plan: a groupname Add or
     * Set gives ADD, and a database_groups Remove gives REMOVE.
     */
    enum DB_GROUP_OP {
        UNKNOWN,
        ADD,
        SET,
        REMOVE
    }

    /**
     * Entity kinds used in the _type check and as the kind argument to checkForExistence; the code
     * here uses ROLE for groups and LOGINUSER for accounts.
     */
    enum EntityType {
        UNKNOWN,
        LOGINUSER,
        DBUSER,
        DBGROUP,
        ROLE,
        ALIASUSER,
        SINGLELOGINUSER,
        SINGLEDATABASEUSER,
        SINGLEDBGROUP,
        SINGLEROLE,
        ALIAS,
        UNIONLOGINUSER,
        UNIONALIAS

    }


    /**
     * SECTION Create provision
     *
     * @throws GeneralException
     * @throws ConnectorException
     */

    public void create(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount) throws ConnectorException, GeneralException {
        // Always true, so both paths create the object and throw if it already exists.
        boolean isAdd = true;
        Schema schema = null;

        // based on the bol var getting the values from for given
        // request
        if (isAccount) {
            // if acount
            schema = getSchema("account");
            // Account requests go through the login-user path, which checks and provisions against
            // the "account" schema's connection.
            setUserAttributes(objectReq, isAdd, schema);
        } else {
            // if group
            schema = getSchema("group");
            // Group requests are treated as Sybase roles and use the "group" schema's connection.
            setGroupAttributes(objectReq, isAdd, schema);
        }
    }

    /**
     * Add or modify a group (role) in Sybase instance.
     */

    private void setGroupAttributes(ProvisioningPlan.AbstractRequest objectReq, boolean isAdd, Schema schema) throws ConnectorException {

        String nativeIdentity = objectReq.getNativeIdentity();
        String objAttrName;
        Object objAttrValue;

        List provisioning_list = null;
        provisioning_list = objectReq.getAttributeRequests();
        ProvisioningPlan.AttributeRequest provElements = null;
        objAttrName = null;
        objAttrValue = null;
        // Holds only "password" here; it is passed on to createUserRole or modifyRole.
        Map attrMap = new HashMap();
        Connection connection = null;
        // Collects member role names from every Add or Set member_roles request; a String value
        // adds one name and a List adds all of its entries.
        List memberroles = new ArrayList();

        /**
         * object Request will have list of object attribute request Iterator
         * over the object attribute request and get name , its attribute and
         * the values
         **/
        if (null != provisioning_list) {
            ListIterator itrProvList = provisioning_list.listIterator();
            if (null != itrProvList) {
                while (itrProvList.hasNext()) {
                    provElements = (ProvisioningPlan.AttributeRequest) itrProvList.next();
                    objAttrName = provElements.getName();
                    objAttrValue = provElements.getValue();
                    ProvisioningPlan.Operation op = provElements.getOp();
                    String opName = op.name();

                    // Only Add and Set are read for groups, so Remove requests for password or
                    // member_roles are ignored.
                    if (opName.equals("Add") || opName.equals("Set")) {
                        if (objAttrName.equalsIgnoreCase("password")) {
                            attrMap.put("password", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("member_roles")) {
                            if (null != objAttrValue) {
                                // Values that are neither String nor List are skipped without
                                // error.
                                if (objAttrValue instanceof String) {
                                    memberroles.add((String) objAttrValue);
                                } else if (objAttrValue instanceof List) {
                                    memberroles.addAll((List) objAttrValue);
                                }
                            }
                        }
                    }
                } // While iteration over ObjectAttribute Request
            }
        } // if for valid objectAttributeRequest

        try {
            // The connection is opened only after the plan has been scanned, and the finally block
            // always closes it.
            connection = getConnection(schema, null);

            boolean exist = false;
            // Existence is checked in the "master" database, and the result decides between create
            // and modify.
            exist = checkForExistence(EntityType.ROLE, "master", nativeIdentity, connection);
            // check whether the group is present or not - create else modify
            if (isAdd) {
                if (exist) {
                    throw new ConnectorException("Role " + nativeIdentity + " already exist on the server");
                } else {
                    // When called from create, isAdd is true, so a new role is created with the
                    // optional password from attrMap.
                    createUserRole(attrMap, nativeIdentity, connection);
                }
            } else {
                if (!exist)
                    throw new ConnectorException("Role " + nativeIdentity + " does not exist on the server");

                else {
                    if (log.isDebugEnabled())
                        log.debug("memberroles os " + memberroles);
                    // The member roles are replaced before permission requests are checked, so
                    // grants and revokes have already run when a permission request causes the
                    // failure below.
                    modifyRole(attrMap, nativeIdentity, memberroles, connection);
                    List permRequestList = objectReq.getPermissionRequests();
                    if (null != permRequestList) {
                        if (log.isDebugEnabled())
                            log.debug("Direct Permission is no longer supported");
                        // A plain Exception is used here so that the catch below wraps it in a
                        // ConnectorException like every other failure.
                        throw new Exception("Direct Permission is no longer supported");
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including the ConnectorExceptions thrown above, reaches the caller
            // wrapped in a new ConnectorException.
            throw new ConnectorException(e);
        } finally {
            JDBCUtil.closeConnection(connection);

        }

    }

    /**
     * Replace the member roles granted to the given role.
     */
    private void modifyRole(Map<String, Object> attr, String rolename, List<String> memeberroles, Connection connection)
            throws ConnectorException {
        // A single statement variable is reused for the revoke and then the grant; it is closed
        // and set to null after each use.
        PreparedStatement statement = null;
        try {
            // Validating the role existence
            String errorlist = "";
            boolean found = false;
            String tempRole = null;
            // Every requested member role is checked before anything changes, so a missing name
            // stops the method before any revoke. For example, members [a, b] with b absent give
            // the message "Role b not found ".
            int memeberrolesSize = memeberroles.size();
            for (int i = 0; i < memeberrolesSize; i++) {
                tempRole = memeberroles.get(i);
                found = checkForExistence(EntityType.ROLE, "master", tempRole, connection);
                if (!found)
                    errorlist = errorlist + "Role " + tempRole + " not found ";
            }

            // All missing names are gathered into one message rather than failing on the first
            // one.
            if (errorlist.length() > 0)
                throw new ConnectorException(errorlist);
            // Revoke Role from roles

            List existingRoles = getMemeberRoles(rolename, connection);
            // getMemeberRoles supplies the roles currently granted to rolename; these are all
            // revoked so that the grant below leaves exactly the requested set.
            int existingRolesSize = existingRoles.size();

            if (!existingRoles.isEmpty()) {
                // With two existing roles this builds "REVOKE ROLE ?,? FROM ?". Parameters 1 and 2
                // are the existing roles, and parameter 3 is rolename.
                String sql = "REVOKE ROLE " + getPlaceHolder(existingRolesSize) + " FROM ?";
                if (log.isDebugEnabled())
                    log.debug("revoke query  is " + sql);
                statement = getStatement(connection, sql);

                for (int counter = 0; counter < existingRolesSize; counter++) {
                    statement.setString(counter + 1, (String) existingRoles.get(counter));
                }
                // The target role always takes the last parameter index, which is size + 1.
                statement.setString(existingRolesSize + 1, rolename);
                executeStatement(statement, false);
                JDBCUtil.closeStatement(statement);
                statement = null;
            }

            // granting role to roles

            if (!memeberroles.isEmpty()) {
                // If the requested list is empty, this step is skipped, and the revoke above
                // leaves the role with no member roles.
                String grantRoleQuery =
                        " GRANT ROLE " + getPlaceHolder(memeberrolesSize) + " TO ?";
                if (log.isDebugEnabled())
                    log.debug("grant role query  is " + grantRoleQuery);
                statement = getStatement(connection, grantRoleQuery);


                for (int counter = 0; counter < memeberrolesSize; counter++) {
                    // Parameters 1 to memeberrolesSize take the requested names in list order, and
                    // rolename takes the final index at 230.
                    statement.setString(counter + 1, memeberroles.get(counter));
                }
                statement.setString(memeberrolesSize + 1, rolename);
                executeStatement(statement, false);
                JDBCUtil.closeStatement(statement);
                statement = null;
            }
        } catch (Exception e) {
            // A failure part way through does not undo an earlier revoke; it is rethrown wrapped
            // in a ConnectorException.
            throw new ConnectorException(e);
        }
    }

    /**
     * Create string of ?,?........,?
     */
    private String getPlaceHolder(int count) {
        // Gives count placeholders separated by commas and no trailing comma. For count 3, the
        // loop appends "?," at 3, "?," at 2 and "?" at 1, giving "?,?,?". A count of 0 or less
        // gives an empty string.
        StringBuffer queryHolder = new StringBuffer();
        while (count > 0) {
            queryHolder.append(count == 1 ? "?" : "?,");
            --count;
        }
        return (queryHolder.toString());

    }

    /**
     * Create Role on the server with password for the user
     *
     * @param attr
     * @param rolename
     * @param connection
     * @throws ConnectorException
     */
    private void createUserRole(Map<String, Object> attr, String rolename, Connection connection)
            throws ConnectorException {
        // first of all use master database
        useDatabase("master", connection);
        PreparedStatement statement = null;
        // Stays empty unless a password is given, which controls the choice made at 284.
        StringBuilder maskQuery = new StringBuilder();
        // create a query adding attribute first
        StringBuilder val = new StringBuilder();
        val.append("CREATE ROLE ");
        // The role name is quoted into the SQL text rather than bound as a parameter, and both the
        // name and the password go through Util.quoteSQLPassword.
        val.append("'" + Util.quoteSQLPassword(rolename) + "'");
        String passwd = (String) attr.get("password");
        if (null != passwd) {
            val.append(" WITH passwd '");

            // The masked copy is taken before the password is appended, so the two texts differ
            // only in the password literal.
            maskQuery = new StringBuilder(val.toString());
            val.append(Util.quoteSQLPassword(passwd)); //add actual password when executing the query
            // With rolename r1 and a password, the executed text is "CREATE ROLE 'r1' WITH passwd
            // '<quoted password>'", while the masked text shows '********' in its place.
            maskQuery.append(Util.quoteSQLPassword("********"));    //for debugging purpose
            val.append("'");

            maskQuery.append("'");

        }
        try {
            // The masked text is passed to setMaskedSQL when a password exists; otherwise the real
            // query is passed, since it holds nothing to hide.
            setMaskedSQL(maskQuery.length() > 0 ? maskQuery.toString() : val.toString());
            statement = getStatement(connection, val.toString());
            // Errors whose message contains "is currently offline" or "load database incomplete"
            // are ignored, so the method returns normally without reporting that the role was not
            // confirmed.
            executeStatement(statement, false);
        } catch (Exception e) {
            // in case db is offline
            if (e.getMessage().toLowerCase().contains("is currently offline")
                    || e.getMessage().toLowerCase().contains("load database incomplete")) {
            } else {
                throw new ConnectorException(e);
            }
        } finally {
            // The statement is always closed; the connection belongs to the caller.
            JDBCUtil.closeStatement(statement);
        }
    }


    /*************************************
     * SECTION END Create provision
     */


    /**
     * SECTION START Modify Provision
     */

    /***
     * Same code is used for add and set.
     *
     * @param objectReq
     * @param isAdd
     * @param schema
     * @throws ConnectorException
     */
    private void setUserAttributes(ProvisioningPlan.AbstractRequest objectReq,
                                   boolean isAdd, Schema schema) throws ConnectorException {

        // The login name returned by getManagedSystemName, which is what the existence check and
        // the create or modify calls use instead of the raw native identity.
        String identity = null;
        Map attrMap;
        Connection connection = null;
        // Set while scanning the plan but not passed to the create or modify calls below.
        DB_GROUP_OP dbOp = DB_GROUP_OP.UNKNOWN;
        // Filled by scanPlanForRedandancy from the attribute requests and passed unchanged to
        // createLoginUser or modifyLoginUser.
        MultiMap multimap_attrReq = new MultiValueMap();

        try {
            String nativeIdentity = objectReq.getNativeIdentity();
            if (log.isDebugEnabled())
                log.debug("setUserAttributes nativeIdentity received " + nativeIdentity);

            // Temporary lists to store values
            List directAddDbUserList = new ArrayList();
            List addDbUserList = new ArrayList();
            List directSetDbUserList = new ArrayList();
            List setDbUserList = new ArrayList();
            List directRemoveDbUserList = new ArrayList();
            List removeDbUserList = new ArrayList();

            // Map will hold the values received from the provisioning plan

            HashMap hMap_roles = new HashMap();
            HashMap hMap_roleAddList = new HashMap();
            HashMap hMap_roleSetList = new HashMap();
            HashMap hMap_roleRemoveList = new HashMap();

            HashMap hMap_dbuser = new HashMap();

            HashMap hMap_dbGroups = new HashMap();
            HashMap hMap_dbGroupsAddList = new HashMap();
            HashMap hMap_dbGroupsRemoveList = new HashMap();

            HashMap hMap_aliasAddList = new HashMap();
            HashMap hMap_aliasSetList = new HashMap();
            HashMap hMap_aliasRemoveList = new HashMap();
            HashMap hMap_aliases = new HashMap();

            connection = getConnection(schema, null);

            // populate the db objects for the managed system
            populateDBList(connection);

            // Since empty string throws exception or can cause issues relating
            // to correct db in case of accounts
            StringBuffer databaseName = new StringBuffer();
            // setting nativeIdentity as manged system name
            identity = getManagedSystemName(nativeIdentity, databaseName, ObjectType.ACCOUNT);

            if (log.isDebugEnabled())
                log.debug("usertype is <" + _type + ">");
            // if native identity cant be found not found in any server (i.e.
            // remote or any database)
            if (_type.equals(EntityType.UNKNOWN)) {
                throw new ConnectorException("User not received properly");
            }

            String objAttrName = null;
            Object objAttrValue = null;
            ProvisioningPlan.AttributeRequest provElements = null;
            ProvisioningPlan.AttributeRequest addDBUserReq = null;
            ProvisioningPlan.AttributeRequest setDBUserReq = null;
            ProvisioningPlan.AttributeRequest removeDBUserReq = null;
            attrMap = new HashMap();

            /**
             * object Request will have list of object attribute request
             * Iterator over the object attribute request and get name , its
             * attribute and the values
             **/
            List provisioning_list = objectReq.getAttributeRequests();
            if (provisioning_list != null) {

                // The redundancy scan runs over the whole request list before the main loop reads
                // it.
                multimap_attrReq = scanPlanForRedandancy(provisioning_list, multimap_attrReq);

                ListIterator itrProvList = provisioning_list.listIterator();
                while (itrProvList.hasNext()) {
                    provElements = (ProvisioningPlan.AttributeRequest) itrProvList.next();
                    objAttrName = provElements.getName();
                    objAttrValue = provElements.getValue();
                    ProvisioningPlan.Operation op = provElements.getOp();
                    String opName = op.name();

                    // Simple login attributes are taken only from Add or Set. A later request with
                    // the same name overwrites the earlier value in attrMap.
                    if (opName.equals("Add") || opName.equals("Set")) {
                        // password in add - password will be part of provision
                        // plan as mandatory attribute

                        if (objAttrName.equalsIgnoreCase("password")) {
                            attrMap.put("password", objAttrValue);
                            // Set old password - if provided in args
                            if (provElements.getArgs() != null && provElements.getArgs().containsKey("currentPassword"))
                                attrMap.put("currentPassword", provElements.getArgs().get("currentPassword"));
                            // Check if password should be expired
                            if (provElements.getArgs() != null && provElements.getArgs().containsKey("preExpire"))
                                attrMap.put("preExpire", provElements.getArgs().getBoolean("preExpire"));
                        }
                        // db_group.
                        if (objAttrName.equalsIgnoreCase("groupname")) {
                            attrMap.put("groupname", objAttrValue);
                            dbOp = DB_GROUP_OP.ADD;
                        }

                        if (objAttrName.equalsIgnoreCase("default_database")) {
                            attrMap.put("default_database", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("default_language")) {
                            attrMap.put("default_language", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("full_name")) {
                            attrMap.put("full_name", objAttrValue);
                        }
                        if (objAttrName.equalsIgnoreCase("password_expiration_interval")) {
                            attrMap.put("password_expiration_interval", objAttrValue);
                        }
                    }

                    // Role, db user, database group and alias requests are sorted by operation
                    // regardless of the Add/Set filter above.
                    if (objAttrName.equalsIgnoreCase("roles")) {
                        // role
                        if (opName.equals("Add")) {
                            hMap_roleAddList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Set")) {
                            hMap_roleSetList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Remove")) {
                            hMap_roleRemoveList.put(provElements, objAttrValue);
                        }
                    }

                    if (objAttrName.equalsIgnoreCase("db_user_name_detail")) {

                        if (opName.equals("Add")) {
                            // A String value is appended to the plain list. A List value replaces
                            // the direct list, so with two List-valued Adds only the later list is
                            // kept.
                            if (objAttrValue instanceof String)
                                addDbUserList.add((String) objAttrValue);
                            else if (objAttrValue instanceof List)
                                directAddDbUserList = (List) objAttrValue;
                            // Only the last request of each operation is remembered, and it
                            // becomes the key for the merged list at 541.
                            addDBUserReq = provElements;
                            _isDbUserNameDetail_active = true;
                        }
                        if (opName.equals("Set")) {
                            if (objAttrValue instanceof String)
                                setDbUserList.add((String) objAttrValue);
                            else if (objAttrValue instanceof List)
                                directSetDbUserList = (List) objAttrValue;
                            setDBUserReq = provElements;
                        }
                        if (opName.equals("Remove")) {
                            if (objAttrValue instanceof String)
                                removeDbUserList.add((String) objAttrValue);
                            else if (objAttrValue instanceof List)
                                directRemoveDbUserList = (List) objAttrValue;
                            removeDBUserReq = provElements;
                        }
                    }

                    if (objAttrName.equalsIgnoreCase("database_groups")) {
                        if (opName.equals("Add")) {
                            hMap_dbGroupsAddList.put(provElements, objAttrValue);
                        }

                        // A Remove on database_groups also writes the value into attrMap as
                        // "groupname", overwriting any groupname from an Add or Set.
                        if (opName.equals("Remove")) {
                            dbOp = DB_GROUP_OP.REMOVE;
                            attrMap.put("groupname", objAttrValue);
                            hMap_dbGroupsRemoveList.put(provElements, objAttrValue);
                        }
                    }
                    if (objAttrName.equalsIgnoreCase("aliases")) {
                        if (opName.equals("Add")) {
                            hMap_aliasAddList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Set")) {
                            hMap_aliasSetList.put(provElements, objAttrValue);
                        }
                        if (opName.equals("Remove")) {
                            hMap_aliasRemoveList.put(provElements, objAttrValue);
                        }
                    }

                }

            } else {
                if (log.isDebugEnabled())
                    log.debug("No attribure request received for " + nativeIdentity);
            }
            boolean isEntityPresent = false;

            // Only login users are provisioned; any other resolved type fails here, after the plan
            // has been scanned.
            if (!_type.equals(EntityType.LOGINUSER)) {
                throw new ConnectorException("Database User provisioning is not supported ");
            } else {
                // Role and alias maps get a key only for operations that actually occurred, so
                // callers can test for the key's presence.
                if (!hMap_roleAddList.isEmpty()) {
                    hMap_roles.put("Add", hMap_roleAddList);
                }
                if (!hMap_roleRemoveList.isEmpty()) {
                    hMap_roles.put("Remove", hMap_roleRemoveList);
                }
                if (!hMap_roleSetList.isEmpty()) {
                    hMap_roles.put("Set", hMap_roleSetList);
                }
                if (!hMap_aliasAddList.isEmpty()) {
                    hMap_aliases.put("Add", hMap_aliasAddList);
                }
                if (!hMap_aliasRemoveList.isEmpty()) {
                    hMap_aliases.put("Remove", hMap_aliasRemoveList);
                }
                if (!hMap_aliasSetList.isEmpty()) {
                    hMap_aliases.put("Set", hMap_aliasSetList);
                }
                // Database groups get both the "Add" and "Remove" keys if either is non-empty, so
                // an absent key means no group changes at all.
                if (!hMap_dbGroupsAddList.isEmpty() || !hMap_dbGroupsRemoveList.isEmpty()) {
                    hMap_dbGroups.put("Add", hMap_dbGroupsAddList);
                    hMap_dbGroups.put("Remove", hMap_dbGroupsRemoveList);
                }

                // put the direct add db_user_name_detail users in same list
                // with arrays

                if (!directAddDbUserList.isEmpty()) {
                    // String values come first and list values after, whatever their order in the
                    // plan. For example, Add "db1" followed by Add ["db2","db3"] gives
                    // ["db1","db2","db3"].
                    int addDBSize = directAddDbUserList.size();
                    for (int i = 0; i < addDBSize; i++) {
                        addDbUserList.add((String) directAddDbUserList.get(i));
                    }
                }
                HashMap tempAdd = new HashMap();
                // "Add", "Remove" and "Set" are always present in hMap_dbuser. Each holds one
                // entry whose key is the last request of that operation, or null if there was
                // none, and whose value is the possibly empty merged list.
                tempAdd.put(addDBUserReq, addDbUserList);
                hMap_dbuser.put("Add", tempAdd);

                if (!directRemoveDbUserList.isEmpty()) {
                    int removeDBSize = directRemoveDbUserList.size();
                    for (int i = 0; i < removeDBSize; i++) {
                        removeDbUserList.add((String) directRemoveDbUserList.get(i));
                    }
                }
                HashMap tempRemove = new HashMap();
                tempRemove.put(removeDBUserReq, removeDbUserList);
                hMap_dbuser.put("Remove", tempRemove);


                if (!directSetDbUserList.isEmpty()) {
                    int setDBSize = directSetDbUserList.size();
                    for (int i = 0; i < setDBSize; i++) {
                        setDbUserList.add((String) directSetDbUserList.get(i));
                    }
                }
                HashMap tempSet = new HashMap();
                tempSet.put(setDBUserReq, setDbUserList);
                hMap_dbuser.put("Set", tempSet);


                // The login must be absent for an add and present for a modify; either mismatch
                // throws before any change.
                isEntityPresent = checkForExistence(EntityType.LOGINUSER, "master", identity, connection);

                if (isAdd) {
                    if (isEntityPresent) {
                        throw new ConnectorException("Login user " + identity + " already exist on" + " Sybase server ");
                    } else {
                        // The create path receives the same bundle of maps as the modify path but
                        // not the schema.
                        createLoginUser(attrMap, identity, connection, hMap_roles, hMap_dbuser,
                                hMap_dbGroups, hMap_aliases, multimap_attrReq, isAdd);
                    }
                } else {
                    if (isEntityPresent) {
                        // as there is no difference between how add or modify
                        // works for user as all the elements to modify are
                        // present
                        modifyLoginUser(attrMap, identity, connection, hMap_roles, hMap_dbuser,
                                hMap_dbGroups, hMap_aliases, schema, multimap_attrReq, isAdd);
                    } else {
                        throw new ConnectorException("Login user " + identity + " does not exist on Sybase "
                                + "server ");
                    }
                }
            }
        } catch (Exception e) {
            // ConnectorExceptions thrown above are wrapped again, so callers see the original as
            // the cause.
            throw new ConnectorException(e);
        } finally {
            // The connection opened at 357 is always closed here, including after a failure in
            // createLoginUser or modifyLoginUser.
            JDBCUtil.closeConnection(connection);
        }
    }




}
