package branobex.connector.msazuresql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.MSAzureSQLDatabaseAttributeBuilder;
import branobex.connector.msazuresql.MSAzureSQLDatabaseConstants;
import branobex.connector.msazuresql.MSAzureSQLDatabaseQueryUtil;
import branobex.connector.msazuresql.util.DatabasePermission;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {

    private static final Log logger = LogFactory.getLog(MSAzureSQLDatabaseConnectorService.class);

    private final MSAzureSQLDatabaseAttributeBuilder attributeBuilder;

    private List<String> includedDatabases;

    private List<String> excludedDatabases;

    private Connection __connection;

    private PreparedStatement getServerRoleMembershipStmt;

    private String nativeIdentity;

    private Queue<Object> loginSIDCache;

    private Queue<String> loginPricipalIdCache;

    /**
     * Turns one DatabasePermission into a display string and appends it to permList. addPermission
     * applies the same rules to a ResultSet row, so any change to the format must be made in both
     * methods.
     */
    public void formatPermissionAndAddToList(DatabasePermission perm, ArrayList<String> permList) {

        String classDesc = perm.getClass_desc();
        String permName = perm.getPermission_name();
        // An empty supported-class list accepts every class. A non-empty list makes unsupported
        // classes log a warning and add nothing.
        if(!Util.isEmpty(MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST)) {
            if(!MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST.contains(classDesc)){
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission Found permission with not supported target class as - "+classDesc+ ", permission name - "+permName);
                return;
            }
        }

        perm.getMajor_id();
        Object minorId = perm.getMinor_id();
        String objectId = "";
        String objectDesc = "";
        String securable = perm.getObject_or_column_name();
        String secondarySecurable = perm.getDatabase_object_name();
        String dbSec = perm.getObject_securable();
        String secDesc = perm.getDatabase_securable();
        String permState = perm.getPermission_state_desc();
        String grantor = perm.getGrantor();

        // classDesc must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (classDesc) {
            case "SERVER_PRINCIPAL" ->
            {
                objectId = secDesc + ".[" + secondarySecurable + "]";
            }
            case "DATABASE_PRINCIPAL" ->
            {
                objectId =secDesc + ".[" + secondarySecurable + "]";
            }
            case "OBJECT_OR_COLUMN" ->
            {
                String funObjName = perm.getFun_object_name();
                //For user tables with a positive minor_id, the minor_id is appended to the object name.
                if (Util.isNotNullOrEmpty(dbSec) && dbSec.equals("USER_TABLE") && Util.otoi(minorId) > 0) {
                    funObjName = funObjName + "#" + minorId;
                }
                objectId = "[" + perm.getFun_object_schema() + "].[" + funObjName + "]";
            }
            case "ASSEMBLY" ->
            {
                objectId = classDesc + ".[" + perm.getAssembly_name() + "]";
            }
            case "SYMMETRIC_KEYS" ->
            {
                objectId = classDesc + ".[" + perm.getSymmetric_key() + "]";
            }
            case "ASYMMETRIC_KEY" ->
            {
                objectId = classDesc + ".[" + perm.getAsymmetric_key() + "]";
            }
            // These classes have no named target, so the class name alone is the object id.
            case "DATABASE","SERVER" ->
            {
                objectId = classDesc;
            }
            case "SCHEMA" ->
            {
                objectId = classDesc + ".[" + perm.getSchema_name() + "]";
            }
            default ->
            {

                // database_object_name is preferred over object_or_column_name. If both are null,
                // objectId stays empty and the result is "CLASS.[]".
                if (secondarySecurable != null) {
                    objectId = perm.getDatabase_object_name();
                } else {
                    if (securable != null) {
                        objectId = perm.getObject_or_column_name();
                    }
                }
                objectId = classDesc + ".[" + objectId + "]";
            }
        }

        String permission = null;
        if (null != objectId) {
            // DATABASE leaves out the "(class)" suffix because it would repeat the id. Example:
            // "DATABASE: GRANT CONNECT: GRANTOR: dbo", but "SCHEMA.[sales] (SCHEMA): GRANT SELECT:
            // GRANTOR: dbo".
            if (null != classDesc && !classDesc.equals("DATABASE")) {
                permission = objectId + " (" + classDesc + "): " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            } else {
                permission = objectId + ": " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            }

            // String concatenation turns a null column into the text "null", so this flags rows
            // with missing values. A name that really contains "null" also triggers it.
            if(null != permission && permission.contains("null")){
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission permission found NULL values for class desc "+classDesc + " Permission :"+permission);
            }
        }
    }

    /**
     * Same mapping as formatPermissionAndAddToList, but it reads the columns straight from the
     * current row. The caller positions the cursor.
     */
    public void addPermission(ResultSet rs, ArrayList<String> permList) throws SQLException {

        String classDesc = rs.getString("class_desc");
        String permName = rs.getString("permission_name");
        if(!Util.isEmpty(MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST)) {
            if (!MSAzureSQLDatabaseConstants.SUPPORTED_SECURABLE_CLASS_LIST.contains(classDesc)) {
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission Found permission with not supported target class as - " + classDesc + ", permission name - " + permName);
                return;
            }
        }

        rs.getString("major_id");
        Object minorId = rs.getObject("minor_id");
        String objectId = "";
        String objectDesc = "";
        String securable = rs.getString("object_or_column_name");
        String secondarySecurable = rs.getString("database_object_name");
        String dbSec = rs.getString("object_securable");
        String secDesc = rs.getString("database_securable");
        String permState = rs.getString("permission_state_desc");
        String grantor = rs.getString("grantor");

        // A null class_desc column throws NullPointerException at this switch.
        switch (classDesc) {
            case "SERVER_PRINCIPAL" ->
            {
                objectId = secDesc + ".[" + secondarySecurable + "]";
            }
            case "DATABASE_PRINCIPAL" ->
            {
                objectId =secDesc + ".[" + secondarySecurable + "]";
            }
            case "OBJECT_OR_COLUMN" ->
            {
                String funObjName = rs.getString("fun_object_name");
                //For user tables with a positive minor_id, the minor_id is appended to the object name.
                if (Util.isNotNullOrEmpty(dbSec) && dbSec.equals("USER_TABLE") && Util.otoi(minorId) > 0) {
                    funObjName = funObjName + "#" + minorId;
                }
                objectId = "[" + rs.getString("fun_object_schema") + "].[" + funObjName + "]";
            }
            case "ASSEMBLY" ->
            {
                objectId = classDesc + ".[" + rs.getString("assembly_name") + "]";
            }
            case "SYMMETRIC_KEYS" ->
            {
                objectId = classDesc + ".[" + rs.getString("symmetric_key") + "]";
            }
            case "ASYMMETRIC_KEY" ->
            {
                objectId = classDesc + ".[" + rs.getString("asymmetric_key") + "]";
            }
            case "DATABASE","SERVER" ->
            {
                objectId = classDesc;
            }
            case "SCHEMA" ->
            {
                objectId = classDesc + ".[" + rs.getString("schema_name") + "]";
            }
            default ->
            {

                if (secondarySecurable != null) {
                    objectId = rs.getString("database_object_name");
                } else {
                    if (securable != null) {
                        objectId = rs.getString("object_or_column_name");
                    }
                }
                objectId = classDesc + ".[" + objectId + "]";
            }
        }

        String permission = null;
        if (null != objectId) {
            if (null != classDesc && !classDesc.equals("DATABASE")) {
                permission = objectId + " (" + classDesc + "): " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            } else {
                permission = objectId + ": " + permState + " " + permName + ": " + "GRANTOR: " + grantor;
                permList.add(permission);
            }

            if (null != permission && permission.contains("null")) {
                logger.warn("MSAzureSQLDatabaseConnectorService@addPermission permission found NULL values for class desc " + classDesc + " Permission :" + permission);
            }
        }
    }

    /**
     * Builds one account object from the current login row and adds its database users, roles and,
     * if the schema asks for them, direct permissions.
     */
    private ResourceObject populateAndReturnAccountRO(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {

        String id = getId(schema, resultSet);
        ResourceObject oldRO = new ResourceObject(id, id, "account");
        Attributes atts = attributeBuilder.buildAttributes(schema, resultSet);
        oldRO.setAttributes(atts);

        try {
            List<String> dbUsersList = new ArrayList<>();
            List<String> groupsList = new ArrayList<>();
            List<String> permissionList = new ArrayList<>();

            // The log context and nativeIdentity take the name produced by the attribute builder
            // before "name" is overwritten with the raw column value.
            LoggerUtil.setNativeIdentity((String) oldRO.get("name"));
            nativeIdentity = (String) oldRO.get("name");
            oldRO.put("name", resultSet.getString("name"));
            String isDisabled = resultSet.getString("is_disabled");
            // database_name is held on the object only while roles are resolved. It is removed
            // before returning.
            oldRO.put("database_name", resultSet.getString("database_name"));

            Map<String, String> identityDetails = new LinkedHashMap<>();
            String loginID = resultSet.getString("principal_id");

            identityDetails.put("principal_id", loginID);
            identityDetails.put("is_disabled", isDisabled);
            identityDetails.put("type_desc", resultSet.getString("type_desc"));
            identityDetails.put("name", resultSet.getString("name"));
            String sid = resultSet.getString("sid");
            identityDetails.put("sid", sid);

            Object sidObj = resultSet.getObject("sid");
            // dbUsersList, groupsList and permissionList are passed in here and read afterwards.
            // Roles added below are appended after whatever this call put into groupsList.
            getDBUsersMappedToLogin(loginID, sidObj, identityDetails, connection, schema, dbUsersList, groupsList, permissionList);
            // Only the exact value "1" marks the account disabled. Null or any other value leaves
            // it enabled.
            oldRO.put("IIQDisabled", "1".equals(isDisabled));
            oldRO.setAttribute("DBUsers", dbUsersList);

            if (logger.isDebugEnabled()) {
                logger.debug("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO: DB List for loginuser " + nativeIdentity + "is " + dbUsersList);
            }
            groupsList.addAll(getRoles(connection, oldRO));
            oldRO.put("roles", groupsList);
            // When the schema excludes permissions, the collected list is dropped.
            if (schema.includePermissions()) {
                oldRO.put("directPermissions", permissionList);
            }
            // Removed so it is not returned as an account attribute.
            oldRO.remove("database_name");
        } catch (SQLException dbe) {
            if(logger.isErrorEnabled()){
                logger.error("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO Exception occurred in  populateAndReturnAccountRO method. Message is - "+dbe.getMessage());
            }

            throw new ConnectorException("SQLException occurred in populateAndReturnAccountRO method " + dbe.getMessage());
        } catch(ConnectorException cce){
            if(logger.isErrorEnabled()){
                logger.error("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO Exception occurred in  populateAndReturnAccountRO method. Message is - "+cce);
            }

            throw cce;
        }catch(Exception e){
            if(logger.isErrorEnabled()){
                logger.error("MSAzureSQLDatabaseConnectorService@populateAndReturnAccountRO Exception occurred in  populateAndReturnAccountRO method , message = "+e.getMessage()+", cause = "+e.getCause());
            }
            throw new ConnectorException("Exception occurred in  populateAndReturnAccountRO method " + e.getMessage());
        }
        return oldRO;
    }

    /**
     * Method to query the database for retrieving the server role memebership for a given object.
     * @param con Connection object.
     * @param object ResourceObject.
     * @return list of groups.
     * @throws SQLException .
     * @throws ConnectorException .
     */
    private List<String> getServerRolesMembership(Connection con, ResourceObject object) throws ConnectorException, SQLException {
        List<String> groupsList = new ArrayList<>();
        String principalID = object.getStringAttribute("principal_id");
        String dbName = object.getStringAttribute("database_name");

        // Prepared once against master and reused for every later login. Parameter 1 is the
        // login's principal_id.
        if(getServerRoleMembershipStmt == null){
            getServerRoleMembershipStmt = createStatement(con, "master", MSAzureSQLDatabaseQueryUtil.getSqlForServerRoleMembership());
        }
        getServerRoleMembershipStmt.setString(1, principalID);
        try (ResultSet rs = processExecuteQueryStmt(getServerRoleMembershipStmt, "FETCH_SERVER_ROLE_MEMBERSHIP", true, "master")) {
            while (rs.next()) {
                String rolename = rs.getString("role_name");
                String typeDesc = rs.getString("type_desc");
                groupsList.add(getNativeIdentityForGroup(rolename, dbName, typeDesc));
            }

            //Don't return an empty roles attribute
            if (!groupsList.isEmpty()) {
                object.put("roles", groupsList);
            }
        } catch (SQLException ex) {
            throw new ConnectorException(ex);
        } finally {
            closeDBConnection(__connection);
        }
        return groupsList;
    }

    /**
     * Method to query the database for retrieving the server role memebership for a given object.
     * @param con Connection object.
     * @param object ResourceObject.
     * @return list of groups.
     * @throws SQLException .
     * @throws ConnectorException .
     */
    private List<String> getServerRolesMembershipOptimized(Connection con, ResourceObject object) throws ConnectorException, SQLException, InterruptedException {
        List<String> groupsList = new ArrayList<>();
        ResultSet rs = null;

        try {
            // The first call with an empty master cache fills it for every principal id in
            // loginPricipalIdCache with one query. Later calls only read the cache.
            if(isLoginToServerRoleMembershipCacheEmpty("master") && !Util.isEmpty(loginPricipalIdCache) && loginPricipalIdCache.size() > 0){

                Instant start = Instant.now();
                String query = MSAzureSQLDatabaseQueryUtil.getSqlForServerRoleMembershipOptimized(new ArrayList<>(loginPricipalIdCache));
                // Replaces any earlier single-login statement, because this query is built for the
                // id list.
                getServerRoleMembershipStmt = null;
                getServerRoleMembershipStmt = createStatement(con, "master", query);
                rs = processExecuteQueryStmt(getServerRoleMembershipStmt, "FETCH_SERVER_ROLE_MEMBERSHIP", true, "master");
                prepareLoginToServerRoleMembershipCache(rs, "master");
                long timeTakenForExecution = Duration.between(start, Instant.now()).toMillis();
                logger.debug("MSAzureSQLDatabaseConnectorService@getServerRolesMembershipOptimized Filled server role membership cache, timeTakenForExecution="+timeTakenForExecution);
                closeDBConnection(__connection);
            }else {
                // With no principal ids queued, nothing is loaded and the login gets no server
                // roles. The warnings record the SID cache state for diagnosis.
                if(loginPricipalIdCache.size() == 0){
                    logger.warn("MSAzureSQLDatabaseConnectorService@getServerRolesMembershipOptimized loginPricipalIdCache size is 0, loginSIDCache="+loginSIDCache);
                    if(!Util.isEmpty(loginSIDCache)) {
                        logger.warn("MSAzureSQLDatabaseConnectorService@getServerRolesMembershipOptimized loginSIDCache size is " + loginSIDCache.size());
                    }
                }
            }
            fillServerRoleListForLoginOptimized(groupsList, object.getStringAttribute("principal_id"));
            //Don't return an empty roles attribute
            if (!groupsList.isEmpty()) {
                object.put("roles", groupsList);
            }
            closeDownResources(getServerRoleMembershipStmt, rs);
        }catch (Exception exp){
           // Retryable errors reopen the master connection and run the whole lookup again. Other
           // errors release resources and are rethrown, with NullPointerException reported as a
           // ConnectorException.
           if( retryForQueryErrors(exp)){
               closeDBConnection(__connection);
               __connection = getConnectionToDatabase("master");
               getServerRolesMembershipOptimized(__connection, object);
           }else {
               closeDownResources(getServerRoleMembershipStmt, rs);
               closeDBConnection(__connection);
               if (exp instanceof NullPointerException) {
                   exp.printStackTrace();
                   throw new ConnectorException("Error while querying for server role membership to the database. Please check logs for more information. ");
               }else{
                   throw exp;
               }
           }
        }
        return groupsList;
    }

    /**
     * Checks if the database is in the included list
     * @param dbName String database name
     * @return boolean
     */
    private boolean isIncludedDatabase(String dbName){
        boolean result = false;
        // no included list, so only the excluded list applies
        if(includedDatabases.isEmpty()){
            result = !isExcludedDatabase(dbName);
        } else {
            // need to see if we're on the included list
            result = includedDatabases.contains(dbName);
        }
        return result;
    }

    /**
     * Checks if the Database is in the excluded list
     * @param dbName String database name
     * @return boolean
     */
    private boolean isExcludedDatabase(String dbName){
        boolean result = false;
        // A null or empty exclude list excludes nothing.
        if(!Util.isEmpty(excludedDatabases)){
            // need to see if we're on the excluded list
            result = excludedDatabases.contains(dbName);
        }
        return result;
    }
}
