package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class OracleDBConnector extends JDBCConnector {

    private static Log log;
    /**
     * This maps a privilege target to the rights held on it for the object being built.
     * buildObject recreates it for each object.
     */
    Map<String, List<String>> pMap;
    public String AUTHENTICATION_TYPE;
    private boolean bLogEnabled;

    /**
     * This decides whether a missing identity aborts the build or just yields null so iteration
     * continues.
     */
    private boolean _isMulti;

    // Collecting the custom attribute entries
    public List<String> iiqCustomAttributeList;

    /**
     * Builds a ResourceObject from the current row of the passed ResultSet,
     * together with its permissions, system privileges and roles when the
     * schema asks for them. Returns null when the identity attribute is
     * missing and several objects are being iterated.
     */
    private ResourceObject buildObject(Connection connection, Schema schema, ResultSet result,
            Map<String, Object> options) throws SQLException, ConnectorException, customOracleException, GeneralException {
        if (bLogEnabled) {
            enterFunction("buildObject");
        }
        ResourceObject object = null;
        String id = null;
        String name = null;
        String type = null;

        String idAttrName = null;

        // Initialize the rule state.
        Map ruleState = new HashMap();
        try {
            idAttrName = schema.getIdentityAttribute();
            if (null != idAttrName) {
                id = result.getString(idAttrName);
                LoggerUtil.setNativeIdentity(id);
            }
            if (id == null) {
                if (bLogEnabled) {
                    log.debug("Identity attribute [" + idAttrName + "] was not found.");
                }
                if (!_isMulti) {
                    throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
                } else if (_isMulti) {
                    if (bLogEnabled) {
                        log.debug("The object " + idAttrName + " not found on server");
                    }
                    throw new customOracleException(
                            "The object " + idAttrName + " not found on server, continuing iteration for next object");
                }
            }

            String displayAttr = schema.getDisplayAttribute();
            if (null != displayAttr) {
                name = result.getString(displayAttr);
            }

            type = schema.getObjectType();
            object = new ResourceObject(id, name, type);
            Attributes attrs = buildAttributes(schema, result, options, connection);
            // Apply any configured build rules and add the results to
            // the attribute map.
            String buildRule = (String) getStringAttribute("buildMapRule");
            // An empty buildMapRule falls back to jdbcbuildMapRule.
            if (Util.isNullOrEmpty(buildRule)) {
                buildRule = (String) getStringAttribute("jdbcbuildMapRule");
            }
            if (Util.isNotNullOrEmpty(buildRule)) {
                Map builtMap = buildMap(result, schema, ruleState, connection);
                // Rule output is merged after the column attributes, so a rule value replaces a
                // same-named column value.
                attrs.putAll(builtMap);
            }
            object.setAttributes(attrs);

            boolean CONST_PERM = schema.includePermissions();
            if (CONST_PERM) {
                // pMap is a shared field that addDirectPrivileges fills. It must be replaced
                // before each object, or the previous object's permissions would be merged into
                // this one.
                pMap = new HashMap<String, List<String>>();
                addDirectPermissions(connection, object);
                List permList = mapToPermList(pMap);
                if (Util.size(permList) > 0) {
                    object.put("directPermissions", permList);
                }
            }
            AttributeDefinition sysPrivs = schema.getAttributeDefinition("SYSTEM_PRIVILEGES");
            if (sysPrivs != null) {

                // Added to get system privileges
                addSystemPermission(connection, object);
            }

            AttributeDefinition rolesDef = schema.getAttributeDefinition("ROLES");
            if (rolesDef != null) {
                addObjectRoles(connection, object);
            }

            if (bLogEnabled) {
                exitFunction("ResourceObject");
            }
        } catch (customOracleException e) {
            if (bLogEnabled) {
                log.debug("customOracleException" + e.getMessage());
            }
        }
        return object;
    }

    private void addSystemPermission(Connection connection, ResourceObject object)
            throws ConnectorException, SQLException {
        if (bLogEnabled) {
            enterFunction("addSystemPermission");
        }
        List<String> systemPrivilegeslist = new ArrayList<String>();
        addSystemPrivileges(connection, object, systemPrivilegeslist);

        // For accounts, check the V$PWFILE_USERS table to fetch
        // admin privileges
        if (object.getObjectType().compareTo("account") == 0)
            // using admin privileges from V$PWFILE_USERS table
            addAdminPrivileges(connection, object, systemPrivilegeslist);

        // SYSTEM_PRIVILEGES is set only when at least one entry exists, so an object with none has
        // no such attribute.
        if (!Util.isEmpty(systemPrivilegeslist)) {
            object.put("SYSTEM_PRIVILEGES", systemPrivilegeslist);
        }
        if (bLogEnabled) {
            exitFunction("addSystemPermission");
        }
    }

    protected Attributes<String, Object> buildAttributes(Schema schema, ResultSet result, Map<String, Object> ops,
            Connection connection) throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("buildAttributes");
        }
        String type = schema.getObjectType();
        Attributes spAttrs = new Attributes();
        AttributeDefinition def = null;
        Object value = null;
        List list = null;

        // ops may contain an alernative list of attributes to read.
        List attrNames = (List) Util.get(ops, "attributeNames");
        if (attrNames == null) {
            attrNames = schema.getAttributeNames();
            // Custom attributes are not read from the database
            if (iiqCustomAttributeList != null) {
                for (String custAttrName : iiqCustomAttributeList) {
                    // Removal only happens when the names come from the schema. A caller-supplied
                    // attributeNames list is read as given, custom attributes included.
                    if (attrNames.contains(custAttrName)) {
                        attrNames.remove(custAttrName);
                        if (log.isDebugEnabled())
                            log.debug("Skipped the custom Attribute " + custAttrName + " from attribute names");

                    }
                }
            }
        }
        for (String name : (List<String>) attrNames) {
            def = schema.getAttributeDefinition(name);
            boolean schemaAttributeExists;
            if (bLogEnabled) {
                log.debug("Building attribute [" + name + "] multi '" + def.isMultiValued() + "'");
            }
            // ROLES and SYSTEM_PRIVILEGES are not result-set columns. buildObject fills them with
            // separate queries after this method returns.
            if ("ROLES".compareTo(name) != 0 && "SYSTEM_PRIVILEGES".compareTo(name) != 0) {

                // AUTHENTICATION_TYPE holds an attribute name and must be non-null here. The
                // DBA_USERS column check runs once for every object built.
                if (AUTHENTICATION_TYPE.compareTo(name) == 0) {
                    // Skip the attribute when the database has no such column
                    schemaAttributeExists = checkIfColumnPresent(connection, AUTHENTICATION_TYPE, "DBA_USERS");
                    if (!schemaAttributeExists) {
                        if (log.isDebugEnabled()) {
                            log.debug("AUTHENTICATION_TYPE Column does not exists in Oracle Database");
                        }
                        continue;
                    }

                }
                /*
                 * Read the attribute value; attributes whose value is null
                 * are not built.
                 */
                value = result.getObject((String) name);
                // LAST_LOGIN must arrive as a string in the sdfTz pattern. It is reparsed and
                // written back with an AM/PM marker and the JVM default zone name appended.
                // Because HH is kept, an hour of 14 stays 14 and is followed by PM. If parsing
                // fails, the original string is kept.
                if (name.equalsIgnoreCase("LAST_LOGIN") && value != null) {
                    SimpleDateFormat sdfTz = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
                    SimpleDateFormat sdfDt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS aa z");
                    try {
                        Date lastLogindt = sdfTz.parse((String) value);
                        value = (String) sdfDt.format(lastLogindt);
                    } catch (java.text.ParseException pe) {
                        if (log.isErrorEnabled()) {
                            log.error("Exception in parsing value for LAST_LOGIN ", pe);
                        }
                    }
                }
                // Null column values are left out of the attribute map entirely, rather than
                // stored as null.
                if (value != null) {
                    value = coerceValue(def, value);
                    // This is case-insensitive, unlike the "account" check in addSystemPermission.
                    if (type.equalsIgnoreCase("account")) {
                        if (name.equalsIgnoreCase("ACCOUNT_STATUS")) {
                            if (value instanceof java.lang.String) {
                                // Setting BranoBex Disabled attribute to false if it is
                                // Open (basically Resource Account Status and BranoBex Account Enable/Disable Status is different.
                                if (((String) value).equalsIgnoreCase("OPEN")) {
                                    spAttrs.put("IIQDisabled", new Boolean(false));
                                }
                                // Setting BranoBex Disabled attribute to true if it is
                                // Locked (basically Resource Account Status and BranoBex Account Enable/Disable Status is different.
                                if (((String) value).indexOf("LOCKED") > -1 || ((String) value).indexOf("locked") > -1) {
                                    spAttrs.put("IIQDisabled", new Boolean(true));
                                }
                                // Setting BranoBex Locked attribute to true if it is
                                // expired (basically Resource Account Status and BranoBex Account Enable/Disable Status is different.
                                if (((String) value).indexOf("EXPIRED") > -1 || ((String) value).indexOf("expired") > -1) {
                                    spAttrs.put("IIQLocked", new Boolean(true));
                                }
                            }
                        }

                    }
                    // A string value is split by buildStringList, and any other value goes through
                    // buildList. An empty result stores nothing.
                    if (def.isMultiValued()) {
                        list = new ArrayList();
                        if (value instanceof String) {
                            list = buildStringList((String) value, true);
                        } else {
                            list = buildList(value);
                        }
                        if (list != null && list.size() > 0) {
                            spAttrs.put(name, list);
                        }
                    } else {
                        spAttrs.put(name, value);
                    }
                }
            } else {
                if (bLogEnabled) {
                    log.debug("Filtering internal attribute [" + name + "]");
                }
            }
        }
        if (bLogEnabled) {
            exitFunction("buildAttributes");
        }
        return spAttrs;
    }

    void addObjectRoles(Connection connection, ResourceObject object) throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addObjectRoles");
        }
        PreparedStatement statement = null;
        ResultSet result = null;
        String sql = null;
        String objName = getObjectName(object);
        try {
            // Only a non-null name is quoted. A null name is still bound, so the roles query runs
            // with a null parameter.
            if (null != objName) {
                objName = ObjectWithAposTrophie(getObjectName(object));
            }

            sql = rolesSQL(object);
            statement = getStatement(connection, sql);
            String roleName = null;
            statement.setString(1, objName);
            result = executeStatement(statement, true);
            List<String> roles = new ArrayList<String>();
            while (result.next()) {
                roleName = result.getString("GRANTED_ROLE");
                roles.add(roleName);
            }
            // ROLES is set only when at least one GRANTED_ROLE row came back.
            if (roles.size() > 0) {
                object.put("ROLES", roles);
            }
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addObjectRoles");
        }
    }

    void addDirectPermissions(Connection connection, ResourceObject object) throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addDirectPermissions");
        }
        addDirectPrivileges(connection, object);
        if (bLogEnabled) {
            exitFunction("addDirectPermissions");
        }
    }

    /**
     * This appends each PRIVILEGE row to pMap under its target. pMap must already be initialised.
     * The query is skipped when the object has no name, and every failure is wrapped in a
     * ConnectorException.
     */
    private void addDirectPrivileges(Connection connection, ResourceObject object) throws ConnectorException {
        PreparedStatement statement = null;
        ResultSet result = null;
        String target = null;
        String right = null;
        String schema = null;
        List<String> list = null;
        try {
            String objectName = getObjectName(object);
            if (null != objectName) {
                String sql = getObjectPrivilegesSQL(object);
                statement = getStatement(connection, sql);
                statement.setString(1, objectName);
                result = executeStatement(statement, true);
                while (result.next()) {
                    target = result.getString("TABLE_NAME");
                    schema = result.getString("OWNER");
                    // The key is OWNER.TABLE_NAME, for example HR and EMP give "HR.EMP". This is
                    // the same form as OWNER || '.' || TABLE_NAME in validateRightsBeforeRevoke.
                    // With a null owner, the bare table name is used.
                    if (schema != null)
                        target = schema + "." + target;
                    right = result.getString("PRIVILEGE");
                    list = (List) pMap.get(target);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(right);
                    pMap.put(target, list);
                }
            }
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
    }

    /*
     * Checks that the entity holds the right on the target before it is
     * revoked.
     */
    private boolean validateRightsBeforeRevoke(Connection connection, String targets, String rights, String entity)
            throws ConnectorException {
        boolean isRightsValid = false;
        PreparedStatement statement = null;
        ResultSet result = null;
        // Blank rights become null. PRIVILEGE = NULL never matches in SQL, so the result is false
        // rather than an error.
        rights = Util.isNotNullOrEmpty(rights) ? rights.trim() : null;
        try {
            statement = getStatement(connection,
                    "select * from SYS.DBA_TAB_PRIVS where GRANTEE = ? and  OWNER || '.' || TABLE_NAME=? AND PRIVILEGE = ?");
            statement.setString(1, entity);
            statement.setString(2, targets);
            statement.setString(3, rights);
            result = executeStatement(statement, true);
            // Only the presence of a row matters, and its columns are not read.
            if (result.next()) {
                isRightsValid = true;
            }

        } catch (Exception e) {

            if (log.isErrorEnabled()) {
                log.error("Unable to validate user rights- ", e);
            }
            // A query failure is reported as a ConnectorException, never as false. Callers can
            // treat false as "right not held".
            throw new ConnectorException(new Message(Message.Type.Info,
                    "con_create_oracle_invalid_permission_message", new Object[0]), e);
        } finally {
            closeResult(result);
            closeStatement(statement);
        }
        return isRightsValid;
    }

    /**
     * Keys take the form "TABLE:<table>:COLUMN:<column>". If either part is null, the raw
     * COLUMN_NAME value is the key. This method also writes into pMap, so pMap must be set first.
     */
    void addDirectPermissionsOnColumns(Connection connection, ResourceObject object) throws SQLException {
        if (bLogEnabled) {
            enterFunction("addDirectPermissionsOnColumns");
        }
        Statement statement = null;
        ResultSet result = null;
        String sql;
        try {
            statement = connection.createStatement();
            sql = getColumnPrivilegesSQL(object);
            String preTarget = null;
            String target = null;
            String right = null;
            List<String> list = null;
            // execute returns true only when the first result is a ResultSet. Otherwise nothing is
            // read.
            boolean success = statement.execute(sql);
            if (success) {
                result = statement.getResultSet();
                while (result.next()) {
                    preTarget = result.getString("TABLE_NAME");
                    target = result.getString("COLUMN_NAME");
                    if (null != preTarget && null != target) {
                        target = "TABLE:" + preTarget + ":COLUMN:" + target;
                    }
                    right = result.getString("PRIVILEGE");
                    list = (List) pMap.get(target);
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(right);
                    pMap.put(target, list);
                }
            }
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addDirectPermissionsOnColumns");
        }
    }

    public void addSystemPrivileges(Connection connection, ResourceObject object, List<String> systemPrivilegeslist)
            throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addSystemPrivileges");
        }
        PreparedStatement statement = null;
        ResultSet result = null;
        String right = null;
        String adminOption = null;
        String objName = null;
        String sql;
        try {
            // objName stays null when the object has no name, and it is still bound as the
            // parameter.
            if (null != getObjectName(object)) {
                objName = getObjectName(object);
            }
            sql = getSystemPrivilegesSQL(object);
            statement = getStatement(connection, sql);
            statement.setString(1, objName);

            result = executeStatement(statement, true);
            while (result.next()) {
                right = result.getString("PRIVILEGE");
                adminOption = result.getString("ADMIN_OPTION");
                // Each entry reads like "CREATE SESSION (ADMIN_OPTION ='NO')". A null ADMIN_OPTION
                // appears as 'null'.
                systemPrivilegeslist.add(right + " (ADMIN_OPTION ='" + adminOption + "')");
            }
        } finally {
            closeResult(result);
            result = null;
            closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addSystemPrivileges");
        }
    }

    public void addAdminPrivileges(Connection connection, ResourceObject object, List<String> systemPrivilegeslist)
            throws SQLException, ConnectorException {
        if (bLogEnabled) {
            enterFunction("addAdminPrivileges");
        }
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            String objectName = getObjectName(object);
            if (null != objectName) {
                statement = getStatement(connection, "select * from V$PWFILE_USERS where USERNAME=?");
                statement.setString(1, objectName);
                result = executeStatement(statement, true);
                // Only the first matching row is passed on.
                if (result.next()) {
                    populateAdminprivileges(result, systemPrivilegeslist);
                }
            }
        } catch (Exception e) {
            // Only a "table or view does not exist" error is swallowed, so the account simply gets
            // no admin privileges. An exception with a null message is also swallowed. Any other
            // error is rethrown.
            if ((e.getMessage() != null) && (!e.getMessage().contains("table or view does not exist"))) {
                throw new ConnectorException(e);

            } else {
                if (bLogEnabled) {
                    log.debug("Exception while retrieving admin privileges: " + e);
                }
            }
        } finally {
            JDBCUtil.closeResult(result);
            result = null;
            JDBCUtil.closeStatement(statement);
            statement = null;
        }
        if (bLogEnabled) {
            exitFunction("addAdminPrivileges");
        }
    }

}
