package branobex.connector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Oracle database connector built on JDBCConnector. The code here only records static join point
 * data, so advice can see each constructor and method execution by kind, signature and source
 * position.
 */
public class OracleDBConnector extends JDBCConnector {
    /**
     * Each ajc$tjp_N field holds one JoinPoint.StaticPart, an immutable descriptor built once and
     * shared by every execution of its member. The fields stay null until ajc$preClinit assigns
     * them, so nothing may read them before that runs. The numeric suffix only pairs a field with
     * its assignment below and says nothing about order.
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
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;

    /**
     * Builds the AspectJ static join point descriptors for the connector's
     * constructor, methods and static initializer.
     */
    private static void ajc$preClinit() {
        // The Factory has to exist before any makeSJP call. The file name and class passed here go
        // into the source location of every static part it builds. If the source file or the class
        // is renamed, this must change too, or reports will name the old file.
        Factory factory = new Factory("OracleDBConnector.java", OracleDBConnector.class);
        // A "constructor-execution" part covers running the constructor that takes an Application.
        // The modifier string "1" is the Modifier.PUBLIC bit. The empty last list means the
        // constructor declares no exceptions. The trailing integer is the source position recorded
        // for the join point.
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "branobex.connector.OracleDBConnector", "branobex.object.Application",
                "application", ""), 123);
        // The makeMethodSig arguments are, in order: modifiers, method name, declaring type,
        // parameter types, parameter names, declared exceptions and return type. List values are
        // joined by colons, and an empty string stands for none. Here that gives a public
        // no-argument method that returns String.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectorType", "branobex.connector.OracleDBConnector", "", "", "",
                "java.lang.String"), 177);
        // "4" is the Modifier.PROTECTED bit. Parameter types and names pair up by position:
        // "java.sql.Connection:java.lang.String" lines up with "connection:sql". If either list is
        // reordered without the other, each name ends up on the wrong type.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getStatementSt", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "java.sql.SQLException", "java.sql.Statement"),
                505);
        // Nested types use the binary name with '$', as Class.getName reports it. So
        // JDBCConnector$JDBCObjectIterator is the iterator type nested in JDBCConnector, not a
        // top-level class.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "iterateObjects", "branobex.connector.OracleDBConnector",
                "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 543);
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultSchemas", "branobex.connector.OracleDBConnector", "", "", "",
                "java.util.List"), 618);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.OracleDBConnector", "", "", "",
                "java.util.List"), 668);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSupportedFeatures", "branobex.connector.OracleDBConnector", "", "", "",
                "java.util.List"), 684);
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getCustomConfigParameter", "branobex.connector.OracleDBConnector", "", "",
                "branobex.connector.ConnectorException", "void"), 701);
        // "2" is the Modifier.PRIVATE bit. Four declared exceptions are joined by colons here,
        // including the nested OracleDBConnector$customOracleException. Their order follows the
        // method's throws clause.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildObject", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.Schema:java.sql.ResultSet:java.util.Map",
                "connection:schema:result:options",
                "java.sql.SQLException:branobex.connector.ConnectorException:branobex.connector.OracleDBConnector$customOracleException:branobex.tools.GeneralException",
                "branobex.object.ResourceObject"), 749);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addSystemPermission", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 843);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "buildAttributes", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.sql.ResultSet:java.util.Map:java.sql.Connection",
                "schema:result:ops:connection", "java.sql.SQLException:branobex.connector.ConnectorException",
                "branobex.object.Attributes"), 863);
        // "0" sets no modifier bits, so this describes a package-private method.
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addObjectRoles", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 967);
        // The assignments follow the string order of the suffixes (19, 2, 20) rather than numeric
        // order. Each call is independent of the others, so their order does not matter; only the
        // factory must come before them.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getObject", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options",
                "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 182);
        // Type names must be fully qualified, such as java.sql.Connection and
        // branobex.object.ResourceObject. A short name would not resolve to the same type when
        // the signature is read.
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addDirectPermissions", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1004);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addDirectPrivileges", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException", "void"), 1020);
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "validateRightsBeforeRevoke", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.String",
                "connection:targets:rights:entity", "branobex.connector.ConnectorException", "boolean"), 1073);
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addDirectPermissionsOnColumns", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object", "java.sql.SQLException",
                "void"), 1105);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addSystemPrivileges", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject:java.util.List",
                "connection:object:systemPrivilegeslist",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1147);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addAdminPrivileges", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ResourceObject:java.util.List",
                "connection:object:systemPrivilegeslist",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1185);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateAdminprivileges", "branobex.connector.OracleDBConnector",
                "java.sql.ResultSet:java.util.List", "result:rightList", "java.sql.SQLException", "void"), 1228);
        // A private method taking one String named config_url and declaring nothing. The parameter
        // name is copied as declared, underscore included.
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "parseJdbcUrl", "branobex.connector.OracleDBConnector", "java.lang.String",
                "config_url", "", "java.lang.String"), 1245);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildColumnNames", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.util.Map:java.sql.Connection", "schema:options:connection",
                "branobex.connector.ConnectorException", "java.lang.String"), 1283);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getColumnNameFromTable", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.sql.PreparedStatement:java.lang.String:java.util.List",
                "connection:statement:tableName:schemAttrNames",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.util.List"), 1360);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "discoverSchema", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.util.Map", "objectType:options", "branobex.connector.ConnectorException",
                "branobex.object.Schema"), 242);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchObjectSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.lang.String:java.util.Map:java.sql.Connection",
                "schema:identity:ops:connection", "branobex.connector.ConnectorException", "java.lang.String"), 1386);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectPrivilegesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1437);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getColumnPrivilegesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1476);
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSystemPrivilegesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1528);
        // Method names are recorded exactly as declared, capitalization included, as with
        // ObjectWithDoubleQuotes. A signature whose name differs in any character describes a
        // different member.
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "ObjectWithDoubleQuotes", "branobex.connector.OracleDBConnector",
                "java.lang.String", "name", "", "java.lang.String"), 1555);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "ObjectWithAposTrophie", "branobex.connector.OracleDBConnector",
                "java.lang.String", "name", "", "java.lang.String"), 1564);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enterFunction", "branobex.connector.OracleDBConnector", "java.lang.String",
                "functionName", "", "void"), 1579);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "exitFunction", "branobex.connector.OracleDBConnector", "java.lang.String",
                "functionName", "", "void"), 1583);
        // The parameter type is java.lang.Throwable, not Exception. A signature that narrows it
        // would no longer match the declared method.
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "writeExceptionInLog", "branobex.connector.OracleDBConnector",
                "java.lang.Throwable", "e", "", "void"), 1587);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "rolesSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1598);
        // The return type ExceptionOperationTypes is in the branobex.connector.oracledb package.
        // The qualified name keeps it apart from any same-named type in branobex.connector.
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "get_currOpType", "branobex.connector.OracleDBConnector", "", "", "",
                "branobex.connector.oracledb.ExceptionOperationTypes"), 318);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateObjectsSQL", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:ops:connection", "branobex.connector.ConnectorException", "java.lang.String"), 1620);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectName", "branobex.connector.OracleDBConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 1662);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "mapToPermList", "branobex.connector.OracleDBConnector", "java.util.Map",
                "pMap", "", "java.util.List"), 1669);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "provision", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan", "plan", "branobex.connector.ConnectorException",
                "branobex.object.ProvisioningResult"), 1697);
        // ProvisioningPlan$AbstractRequest is the nested request type. Its '$' form must stay even
        // though source code writes it with a dot.
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest", "objectReq",
                "branobex.connector.ConnectorException", "void"), 1809);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForNativeIdentityExist", "branobex.connector.OracleDBConnector",
                "java.lang.String:boolean", "nativeIdentity:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "boolean"), 1890);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "delete", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:boolean", "object:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "void"), 1940);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enableDisableAccount", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ProvisioningPlan$AccountRequest:boolean",
                "connection:account:isEnable", "branobex.connector.ConnectorException", "void"), 1984);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enable", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AccountRequest:boolean", "account:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "void"), 2033);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "disable", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AccountRequest:boolean", "account:isAccount",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "void"), 2062);
        // The return type is "void" even though the method declares ConnectorException. Return
        // type and exceptions are separate fields, so neither stands in for the other.
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getOracleVersion", "branobex.connector.OracleDBConnector",
                "java.sql.Connection", "connection", "branobex.connector.ConnectorException", "void"), 327);
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modify", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:boolean", "objectReq:isAccount",
                "branobex.connector.ConnectorException", "void"), 2081);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyPermissions", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:branobex.object.ProvisioningPlan$PermissionRequest:java.lang.String",
                "connection:permElement:objectName", "branobex.connector.ConnectorException", "void"), 2140);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removePermission", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.Object:java.lang.String",
                "connection:targetName:objAttrValue:objectName", "branobex.connector.ConnectorException", "void"),
                2174);
        // "[Ljava.lang.String;" is the JVM name Class.getName gives for String[]. Writing it as
        // "java.lang.String[]" would not name the same type in this format.
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getTargetFromName", "branobex.connector.OracleDBConnector",
                "java.lang.String", "objAttrName", "", "[Ljava.lang.String;"), 2221);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handleAttributeRequestGroup", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.ListIterator:java.lang.String:boolean",
                "connection:itrProvList:objectName:isAdd", "branobex.connector.ConnectorException", "void"), 2234);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeRolesGroup", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:right:role",
                "branobex.connector.ConnectorException", "void"), 2477);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeGroupPermission", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "con:TargetName:role",
                "branobex.connector.ConnectorException", "void"), 2530);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addRoleToGroupInCreate", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.util.List:java.lang.String",
                "connection:roleListProvisioning:sysPrivListProvisioning:objectName",
                "branobex.connector.ConnectorException", "void"), 2571);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handleAttributeRequestAccount", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.ListIterator:java.lang.String:boolean",
                "connection:itrProvList:objectName:isAdd", "branobex.connector.ConnectorException", "void"), 2645);
        // The name modifyUserEntitlemnet is kept exactly as spelled, because the signature has to
        // name the method as it exists. There are six parameter types and six parameter names,
        // paired in order.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyUserEntitlemnet", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.util.List:java.util.List:java.util.List:java.lang.String",
                "connection:roleListProvisioningToAdd:roleListProvisioningToRemove:sysPrivListProvisioningtoRemove:sysPrivListProvisioningtoAdd:objectName",
                "branobex.connector.ConnectorException", "void"), 2839);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkIfColumnPresent", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:columnName:tableName",
                "branobex.connector.ConnectorException", "boolean"), 358);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeEntitlements", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:entitlementsToRemove:objectName",
                "branobex.connector.ConnectorException", "void"), 2907);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addEntitlementsWithAdminOption", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:entitlementsToAdd:objectName",
                "branobex.connector.ConnectorException", "void"), 2945);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addEntitlementsWithoutAdminOption", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:entitlementsToAdd:objectName",
                "branobex.connector.ConnectorException", "void"), 2976);
        // Thirteen parameter types go with thirteen names. Each ProvisioningPlan$Operation follows
        // the String value it governs: password with passwordOp, profile with profileOp, and so
        // on. Adding, removing or reordering a parameter means editing both lists in the same
        // places.
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyUser", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String",
                "connection:password:passwordOp:profile:profileOp:defTableSpace:defTableSpaceOp:tempTableSpace:tempTableSpaceOp:authType:authTypeOp:objectName:quota_sizeDefTableSpace",
                "branobex.connector.ConnectorException", "void"), 3013);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "fetchDefaultTablespaceValue", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.lang.String", "connection:username", "branobex.connector.ConnectorException",
                "java.lang.String"), 3114);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkForSysPrivExist", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:SysPrivListProvisioning:roleName",
                "branobex.connector.ConnectorException", "boolean"), 3143);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addSysPrivsAdminOption", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3206);
        // addSysPrivsNoAdminOptin is recorded under its declared spelling. It returns String
        // rather than void, so the return type field reads "java.lang.String".
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addSysPrivsNoAdminOptin", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3246);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "populateSysPrivList", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objName", "",
                "java.util.List"), 3285);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeSysprivs", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:sysPrivList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3323);
        // ConnectionFailedException is listed before ConnectorException, in the same order as the
        // method's throws clause. An empty parameter list pairs with an empty name list.
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "testConfiguration", "branobex.connector.OracleDBConnector", "", "",
                "branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "void"), 379);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkForRoleExist", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:objName",
                "branobex.connector.ConnectorException", "boolean"), 3351);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addRoles", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3409);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "removeRoles", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:objectName",
                "branobex.connector.ConnectorException", "java.lang.String"), 3431);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "populateRoleList", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.lang.String", "connection:roleList:roleName", "",
                "java.util.List"), 3453);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "authenticate", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.lang.String", "userName:password",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException:branobex.connector.SchemaNotDefinedException:branobex.connector.ExpiredPasswordException:branobex.connector.AuthenticationFailedException",
                "branobex.object.ResourceObject"), 3491);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "create", "branobex.connector.OracleDBConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:boolean", "objectReq:isAccount",
                "branobex.connector.ConnectorException", "void"), 3592);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createRole", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.Map:java.util.ListIterator", "connection:roleDetailMap:itrProvList",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3628);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modifyRole", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.Map", "connection:roleDetailMap",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3735);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createUser", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.Map:java.util.List:java.util.List",
                "connection:userDetailMap:groupList:sysPrivList", "branobex.connector.ConnectorException", "void"),
                3808);
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "processEntitlementCreateUser", "branobex.connector.OracleDBConnector",
                "java.sql.Connection:java.util.List:java.util.List:java.lang.String",
                "connection:sysPrivList:groupList:userName", "branobex.connector.ConnectorException", "void"), 4034);
        // doConnection is private and takes only a Schema. getConnection below is protected and
        // also takes a Map. The two are kept as separate join points.
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "doConnection", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "java.sql.Connection"),
                405);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addAdminPrivsNoAdminOptin", "branobex.connector.OracleDBConnector",
                "java.util.List", "sysPrivList", "", "java.lang.String"), 4094);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkQuotaSpaceValue", "branobex.connector.OracleDBConnector",
                "java.lang.String", "quota", "branobex.connector.ConnectorException", "boolean"), 4300);
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForProfileExist", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.sql.Connection", "profile:connection",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "boolean"), 4331);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForTableSpace", "branobex.connector.OracleDBConnector",
                "java.lang.String:java.sql.Connection", "tableSpace:connection",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "boolean"), 4373);
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkPermissionFlagAndExcpetion", "branobex.connector.OracleDBConnector",
                "java.lang.Exception", "e", "branobex.connector.ConnectorException", "boolean"), 4412);
        // "staticinitialization" takes an initializer signature instead of a method signature. "8"
        // is the Modifier.STATIC bit, and the position marks where the class's static
        // initialization is attributed.
        ajc$tjp_85 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8", "branobex.connector.OracleDBConnector"), 58);
        // A protected getConnection taking a Schema and a Map named schema and options. It returns
        // java.sql.Connection and declares ConnectorException.
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getConnection", "branobex.connector.OracleDBConnector",
                "branobex.object.Schema:java.util.Map", "schema:options", "branobex.connector.ConnectorException",
                "java.sql.Connection"), 443);
    }
}
