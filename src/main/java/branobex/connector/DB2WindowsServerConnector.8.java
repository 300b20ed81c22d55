package branobex.connector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Extends JDBCConnector. The static fields below hold one join point descriptor per described
 * constructor, method and static initializer, numbered 0 to 60, and they are assigned only in
 * ajc$preClinit.
 */
public class DB2WindowsServerConnector extends JDBCConnector {

    // Builds the static join point descriptors used by the aspect instrumentation of this class.
    private static void ajc$preClinit() {

        // The Factory is bound to this class and to the file name
        // "DB2WindowsServerConnector.java", so every descriptor it makes reports that class and
        // file as its location. Renaming either without updating this call leaves the descriptors
        // naming the old one.
        Factory factory = new Factory("DB2WindowsServerConnector.java", DB2WindowsServerConnector.class);
        // All calls below take the same arguments: the join point kind, a signature, and a final
        // int giving the source line reported for the join point. The signature holds the
        // modifiers, the declaring type, colon-separated parameter types, matching colon-separated
        // parameter names, and colon-separated declared exceptions, plus the return type for
        // methods. An empty string means none; here the constructor takes one Application named
        // application and declares no exceptions.
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Application", "application", ""), 60);
        // Modifier strings are sums of the java.lang.reflect.Modifier bits: "1" public, "2"
        // private, "4" protected, "8" static. A method with no parameters, like this one, has
        // empty strings for types, names and exceptions.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "populatePermissionsMap", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 135);
        // Types and names are split on ':' and paired by position, so both lists must have the
        // same count. Here "java.lang.String:java.util.Map" pairs with "objectType:options".
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "discoverSchema", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.util.Map", "objectType:options", "branobex.connector.ConnectorException", "branobex.object.Schema"), 157);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectSet", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema:java.lang.String:java.sql.Connection", "schema:objectType:connection", "branobex.connector.ConnectorException", "java.util.Set"), 220);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createUserListQuery", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "java.lang.String"), 251);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIterateSQLDB2", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema:java.lang.String:java.sql.Connection", "schema:nativeIdentity:connection", "branobex.connector.ConnectorException:java.sql.SQLException", "java.lang.String"), 286);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectDetailsMap", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema:java.lang.String:java.sql.Connection", "schema:nativeIdentifier:connection", "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "branobex.object.ResourceObject"), 347);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAssignedRoles", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.sql.Connection", "objectName:connection", "java.sql.SQLException", "java.util.List"), 422);
        // "4" marks buildMap as protected. Its four parameter types line up in order with result,
        // schema, ruleState and conn.
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "buildMap", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet:branobex.object.Schema:java.util.Map:java.sql.Connection", "result:schema:ruleState:conn", "branobex.tools.GeneralException:branobex.connector.ConnectorException", "java.util.Map"), 456);
        // "9" is public plus static (1 + 8), so buildMapFromResultSet is the only static method
        // among these descriptors.
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "buildMapFromResultSet", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet", "result", "branobex.connector.ConnectorException", "java.util.Map"), 479);
        // Nested types are written in binary form with '$', as in
        // JDBCConnector$JDBCObjectIterator. The dotted form would not name the same class.
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "iterateObjects", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options", "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 547);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectorType", "branobex.connector.DB2WindowsServerConnector", "", "", "", "java.lang.String"), 569);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSupportedFeatures", "branobex.connector.DB2WindowsServerConnector", "", "", "", "java.util.List"), 574);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.DB2WindowsServerConnector", "", "", "", "java.util.List"), 580);
        // Several declared exceptions are joined with ':' just like parameters, and they are
        // listed in the order declared.
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObject", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options", "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 593);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "testConfiguration", "branobex.connector.DB2WindowsServerConnector", "", "", "branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "void"), 615);
        // An empty exception field means the method declares no checked exceptions. It does not
        // mean the method cannot throw.
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getConnectedRoles", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:java.lang.String", "connection:username:type", "", "java.util.List"), 643);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDirectPermissions", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.sql.Connection", "nativeIdentity:connection", "branobex.connector.ConnectorException", "java.util.List"), 670);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "tablePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 691);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "dbPerms", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:username", "java.sql.SQLException", "void"), 721);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeAllDirectPermission", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet:java.lang.String:java.lang.String:java.sql.Connection", "res:type:username:connection", "java.sql.SQLException", "void"), 744);
        // Parameter names are recorded exactly as declared, including "tagetType". If a parameter
        // is renamed, this string no longer matches the method.
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "processResultSet", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet:java.lang.String:java.util.List", "res:tagetType:perms", "java.sql.SQLException", "void"), 793);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "schemaPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 826);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "indexPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 854);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "viewPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 882);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "packagePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 910);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "methodPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 938);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "tableSpacePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 967);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "functionPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 995);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "procedurePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 1026);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "db2PermissionsQuery", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 1056);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "provision", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan", "plan", "branobex.tools.GeneralException", "branobex.object.ProvisioningResult"), 1075);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "schemaForRequest", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema", "request:schema", "branobex.connector.SchemaNotDefinedException", "branobex.object.Schema"), 1154);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest", "objectReq", "java.lang.Exception", "void"), 1170);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "entityExistenceCheck", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String", "objectReq:connection:nativeIdentity", "branobex.connector.ConnectorException", "void"), 1216);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "db2QueriesComman", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 1252);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "db2queries", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 1283);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest", "connection:object", "branobex.connector.ConnectorException", "void"), 1323);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkForAccountExist", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:identity", "branobex.connector.ConnectorException", "boolean"), 1353);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkIfRoleExists", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:roleName", "", "boolean"), 1412);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createRole", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String", "connection:attrRequests:identity", "branobex.connector.ConnectorException", "void"), 1437);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "connectionConfiguration", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:java.util.HashMap", "connection:identity:addRoleMap", "branobex.connector.ConnectorException", "void"), 1457);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createAccount", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String", "connection:attrRequests:identity", "branobex.connector.ConnectorException", "void"), 1491);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "addRoleToLogin", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest:java.util.List:java.lang.String", "connection:name:key:addroleList:opName", "branobex.connector.ConnectorException", "void"), 1565);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeRoleFromLogin", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:name", "branobex.connector.ConnectorException", "void"), 1661);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "modify", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest", "connection:object", "branobex.connector.ConnectorException", "void"), 1695);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "setGroupAttributes", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest:boolean:branobex.object.Schema", "connection:objectReq:isAdd:schema", "branobex.connector.ConnectorException", "void"), 1717);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "modifyPermissions", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:branobex.object.ProvisioningPlan$PermissionRequest:java.lang.String", "objectReq:connection:permElement:nativeIdentity", "branobex.connector.ConnectorException", "void"), 1744);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "addGroupPermission", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection", "role:TargetName:right:con", "branobex.connector.ConnectorException", "void"), 1781);
        // DB2WindowsServerConnector$DBObjectTypes is a type nested in this class, so it is named
        // through the outer class with '$'.
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "validateSQLInput", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:branobex.connector.DB2WindowsServerConnector$DBObjectTypes:java.sql.Connection", "role:schemaName:objectType:conn", "java.sql.SQLException:branobex.connector.ConnectorException", "boolean"), 1906);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "isExist", "branobex.connector.DB2WindowsServerConnector", "java.sql.PreparedStatement:java.lang.String:java.lang.String", "stmt:objectName:schemaName", "branobex.connector.ConnectorException:java.sql.SQLException", "boolean"), 1999);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "isPrivilegeExist", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "conn:privilege", "java.sql.SQLException:branobex.connector.ConnectorException", "boolean"), 2031);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeGroupPermission", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection", "role:TargetName:right:con", "branobex.connector.ConnectorException", "void"), 2066);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "setUserAttributes", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest:boolean:branobex.object.Schema", "connection:object:isAdd:schema", "branobex.connector.ConnectorException", "void"), 2197);
        // "4" marks createRevokeQuery as protected, and the empty exception field means it
        // declares none.
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "createRevokeQuery", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.lang.String", "target:rights:entity", "", "java.lang.String"), 2350);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "wrapInputInDoubleQuotes", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:boolean", "password:escapeDoubleQuotes", "", "java.lang.String"), 2388);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "validateRightsBeforeRevoke", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "connection:authType:rights:targets:entity", "branobex.connector.ConnectorException", "boolean"), 2408);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "delete", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest", "connection:object", "branobex.connector.ConnectorException", "void"), 2476);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteRole", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String", "connection:attrRequests:identity", "branobex.connector.ConnectorException", "void"), 2506);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAccount", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String:branobex.object.ProvisioningPlan$AbstractRequest", "connection:attrRequests:identity:object", "branobex.connector.ConnectorException", "void"), 2530);
        // This descriptor covers the class's static initializer, not a method. It uses an
        // initializer signature whose modifier "8" is static, with no parameters, names or return
        // type.
        ajc$tjp_60 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.DB2WindowsServerConnector"), 50);
    }

    /**
     * Each field stays null until ajc$preClinit assigns it. A field's name is bound to the join
     * point described in its makeSJP call, so changing a method's modifiers, parameters,
     * exceptions or return type requires updating the matching descriptor string.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
}
