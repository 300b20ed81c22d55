package branobex.connector.msazuresql.serviceimpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import branobex.connector.JDBCConnector;

/**
 * Connector service for Azure SQL databases, built on JDBCConnector. The static fields below hold
 * one join point descriptor each, and they are static, so every instance shares the same set.
 */
public class MSAzureSQLDatabaseConnectorService extends JDBCConnector {
    /**
     * Each field holds the static part of one join point: its kind, its signature and its source
     * position. The fields are static references, so they stay null until ajc$preClinit assigns
     * them. Anything that reads one before then gets null.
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

    // Builds the static join point descriptors used by the woven aspects.
    private static void ajc$preClinit() {
        // The file name and class given to this factory are attached to every descriptor it
        // builds, so they show up as the source file and declaring class of each join point. The
        // factory is local and is used only to fill the fields here.
        Factory factory = new Factory("MSAzureSQLDatabaseConnectorService.java",
                MSAzureSQLDatabaseConnectorService.class);
        // Constructor signature arguments, in order: modifiers as a hex string ("1" is public),
        // declaring type, parameter types, parameter names, declared exceptions. Here that means
        // one Application parameter named application and no declared exceptions. The trailing int
        // is the source position the join point reports.
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Application", "application", ""), 89);
        // Method signature arguments, in order: modifiers, name, declaring type, parameter types,
        // parameter names, exceptions and return type. Multi-valued entries are joined with ':'
        // and "" means none. Here "2" is private, there are no parameters, nothing is declared
        // thrown and the return type is void.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateStatsConfiguration",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                241);
        // Assignments follow the string order of the field suffixes (0, 1, 10, 100, 101, ...), not
        // numeric order. Search by the full suffix to find a given descriptor.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeIncludedExcludeLists",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "branobex.connector.ConnectorException", "void"), 419);
        // Nested types use their binary name with '$', as in ProvisioningPlan$AccountRequest. Two
        // declared exceptions are joined by ':' into one string.
        ajc$tjp_100 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleEnableAccountRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accntReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3549);
        ajc$tjp_101 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleDisableAccountRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accntReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3562);
        // Three declared exceptions are recorded in this order: ConnectorException, SQLException,
        // GeneralException. Only the text is recorded, so order here has no effect on how the
        // method throws.
        ajc$tjp_102 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleModifyAccountPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException:branobex.tools.GeneralException", "void"),
                3595);
        // Parameter types and names pair up by position: AccountRequest/accountReq,
        // String/dbUserName, String/removedRoleIdentity. Both lists must keep the same count and
        // order, or the reported names attach to the wrong types.
        ajc$tjp_103 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteDatabaseUserUponRoleRevocation",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest:java.lang.String:java.lang.String",
                "accountReq:dbUserName:removedRoleIdentity",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3640);
        // A boolean return with no declared exceptions. An empty exception string means nothing is
        // declared, not that nothing can be thrown at run time.
        ajc$tjp_104 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "canDatabaseUserBeDeleted",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ResourceObject", "dbUserRO", "", "boolean"), 3699);
        ajc$tjp_105 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAccountDeleteRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequest",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3714);
        ajc$tjp_106 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteDatabaseUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "databaseName:dbUserName",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3776);
        ajc$tjp_107 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "deleteLoginUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "serverLoginName", "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3807);
        // The parameter types are the concrete HashSet and List as declared, so the recorded
        // signature says HashSet rather than Set for excludedDBUsersList.
        ajc$tjp_108 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersForLogin",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.HashSet:java.util.List",
                "loginName:excludedDBUsersList:usersTobeDeletedList",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3837);
        ajc$tjp_109 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAccountCreateRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3866);
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDatabaseList",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "attributeName", "", "java.util.List"), 435);
        ajc$tjp_110 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupAssignments",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3878);
        // The declared Map parameter is recorded without type arguments. Generic information never
        // appears in these signature strings.
        ajc$tjp_111 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map", "loginName:rolesMapByOperation",
                "branobex.connector.ConnectorException", "void"), 3892);
        ajc$tjp_112 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map:branobex.object.ProvisioningPlan$AccountRequest",
                "loginName:rolesMapByOperation:accountReq",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 3912);
        // The recorded return type is the concrete java.util.HashMap, which differs from the
        // java.util.Map recorded for getRolesByOperation.
        ajc$tjp_113 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRolesByType",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.List",
                "roleList", "branobex.connector.ConnectorException", "java.util.HashMap"), 3935);
        ajc$tjp_114 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addServerRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:serverRoleList", "branobex.connector.ConnectorException",
                "void"), 3967);
        // Modifier "0" means no access keyword, so this method has package access. That differs
        // from the "2" (private) used by most methods here.
        ajc$tjp_115 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "setAttributeLevelErrors",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "attrReqKey:errorMessage", "", "void"), 3994);
        // executeRequest is recorded as declaring the broad java.lang.Exception. Its StringBuilder
        // parameter is named arg.
        ajc$tjp_116 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "executeRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.StringBuilder", "query:arg", "java.lang.Exception", "void"), 4015);
        ajc$tjp_117 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeServerRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:serverRoleList", "branobex.connector.ConnectorException",
                "void"), 4035);
        ajc$tjp_118 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addDatabaseRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:databaseRoleList",
                "branobex.connector.ConnectorException", "void"), 4065);
        // The Map parameter is recorded under the name lToUMap as it stands. The method returns
        // String and declares only ConnectorException.
        ajc$tjp_119 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getMappedDBUserName",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map", "loginName:databaseName:lToUMap",
                "branobex.connector.ConnectorException", "java.lang.String"), 4114);
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAggregationConfigParameters",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                443);
        ajc$tjp_120 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeDatabaseRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List:branobex.object.ProvisioningPlan$AccountRequest",
                "loginName:databaseRoleList:accountReq", "branobex.connector.ConnectorException", "void"), 4147);
        ajc$tjp_121 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUserName",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "loginName:databaseName", "branobex.connector.ConnectorException",
                "java.lang.String"), 4197);
        // The recorded return type is java.lang.Object, not a more specific type.
        ajc$tjp_122 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getQueryForPrincipalSIDFromMaster",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "loginName", "branobex.connector.ConnectorException", "java.lang.Object"), 4233);
        ajc$tjp_123 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRolesByOperation",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException", "java.util.Map"), 4262);
        // The parameter name accountRequests is plural, but the type is a single AccountRequest.
        // The recorded names follow the declaration exactly.
        ajc$tjp_124 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getCreateLoginQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException", "java.lang.String"), 4326);
        ajc$tjp_125 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeDDLQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "ddlSql", "branobex.connector.ConnectorException", "boolean"), 4370);
        // The Connection parameter is recorded under the name _connection, including the leading
        // underscore.
        ajc$tjp_126 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeDDLQueryOnConnection",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection", "ddlSql:_connection", "branobex.connector.ConnectorException",
                "boolean"), 4398);
        ajc$tjp_127 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleCreateDBusersRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4429);
        ajc$tjp_128 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processCreateDBUserRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List", "loginName:dbUsersList",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4442);
        ajc$tjp_129 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersList",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accountRequests",
                "branobex.connector.ConnectorException", "java.util.List"), 4478);
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "iterateObjects",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 450);
        // Modifier "1" marks splitDelimitedString as public, while its neighbour getDelimitedmap
        // is private ("2") and declares no exceptions.
        ajc$tjp_130 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "splitDelimitedString",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "delimitedString", "branobex.connector.ConnectorException", "java.util.Map"), 4497);
        ajc$tjp_131 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDelimitedmap",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "delimitedString", "", "java.util.Map"), 4517);
        ajc$tjp_132 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "enableAccount",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "user", "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4534);
        ajc$tjp_133 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "disableAccount",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "user", "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4556);
        ajc$tjp_134 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleModifyGroupPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "objectReq",
                "branobex.connector.ConnectorException", "void"), 4577);
        ajc$tjp_135 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "modifyAccountPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$PermissionRequest:java.lang.String", "permsRequest:nativeId",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException:java.sql.SQLException", "void"),
                4659);
        // getServer is public and is recorded with a void return type.
        ajc$tjp_136 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getServer",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "connection", "branobex.connector.ConnectorException", "void"), 4714);
        // These two validity checks differ only in their first parameter type, PreparedStatement
        // versus Connection. Both declare SQLException and return boolean.
        ajc$tjp_137 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isStatementValidToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String", "statement:database", "java.sql.SQLException", "boolean"),
                4766);
        ajc$tjp_138 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isConnectionValidToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String", "conn:database", "java.sql.SQLException", "boolean"), 4777);
        // Both fetchMemberRolesOptimized and fetchMemberRoles are recorded with identical
        // parameter lists, and they are told apart by name only.
        ajc$tjp_139 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMemberRolesOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection:java.lang.String:java.lang.String",
                "principalId:connection:roleType:databaseName", "branobex.connector.ConnectorException",
                "java.util.List"), 4791);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getIterator",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.Schema:java.util.Map:java.lang.String",
                "connection:schema:options:objectType", "branobex.connector.ConnectorException",
                "branobex.connector.JDBCConnector$JDBCObjectIterator"), 502);
        // getMemberRoles takes a concrete ArrayList for roleList and declares no exceptions.
        ajc$tjp_140 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getMemberRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.ArrayList:java.lang.String",
                "principalId:databaseName:roleList:roleType", "", "void"), 4820);
        ajc$tjp_141 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMemberRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection:java.lang.String:java.lang.String",
                "principalId:connection:roleType:databaseName", "branobex.connector.ConnectorException",
                "java.util.List"), 4852);
        ajc$tjp_142 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "refreshLoginDataCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "boolean"),
                5073);
        // "1002" is 0x1000 (synthetic) plus 0x2 (private), which marks a lambda body compiled to
        // an instance method. The $4 suffix separates it from other lambdas in the class.
        ajc$tjp_143 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$checkConnectionToDatabase$4",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "entry", "", "boolean"), 2872);
        // "100a" is 0x1000 (synthetic) plus 0x8 (static) plus 0x2 (private): a lambda body that
        // needs no instance. It maps a Map.Entry to a String.
        ajc$tjp_144 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$fetchDBRolesAndPrepareCache$3",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "e", "", "java.lang.String"), 2528);
        ajc$tjp_145 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$fetchDBPermissionsAndPrepareCache$2",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "e", "", "java.lang.String"), 2468);
        // The lambda takes loginAccountDataMap ahead of entry, so the value captured from the
        // enclosing method is passed before the element being processed.
        ajc$tjp_146 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSingleDatabaseUser$1",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.Map:java.util.Map$Entry", "loginAccountDataMap:entry", "", "void"), 975);
        // Suffixes $0 and $1 tell apart the two lambdas in getSingleDatabaseUser. This one is a
        // predicate over Map.Entry, since it returns boolean.
        ajc$tjp_147 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSingleDatabaseUser$0",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Map$Entry",
                "entry", "", "boolean"), 973);
        // The kind "staticinitialization" describes the class's static initializer. Its signature
        // carries only modifier "8" (static) and the declaring type, with no name, parameters or
        // return type.
        ajc$tjp_148 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService"), 88);
        // The account and group iterators share the same parameter list of Connection and Schema
        // and the same return type, JDBCConnector$JDBCObjectIterator.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAccountIterator",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.Schema", "connection:schema",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 522);
        // prepareLoginDataCache takes no parameters and declares SQLException rather than
        // ConnectorException, unlike most members here.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareLoginDataCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "java.sql.SQLException", "void"), 577);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getGroupIterator",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.Schema", "connection:schema",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 607);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkUserType",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "name", "", "java.lang.String"), 642);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getObject",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map", "objectType:nativeIdentity:options",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 661);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectorType",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.lang.String"), 259);
        // Five parameters are recorded, and the types and names pair by position, ending with
        // Connection/connection and Schema/schema.
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectInternal",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map:java.sql.Connection:branobex.object.Schema",
                "objectType:nativeIdentity:options:connection:schema", "branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 694);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkIfNativeIdentityIsValid",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String", "nativeIdentity:objectType", "", "boolean"), 745);
        // Six parameters, with three leading Strings (userType, loginName, servername) that differ
        // only by name and position. Swapping names here would misreport which value is which.
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAccountObject",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String:java.util.Map:java.sql.Connection:branobex.object.Schema",
                "userType:loginName:servername:options:connection:schema", "branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 775);
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSingleServerOrDatabaseRole",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection:branobex.object.Schema",
                "roleName:roleType:dbName:connection:schema", "branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 798);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSingleLoginUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection:branobex.object.Schema", "loginName:connection:schema",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 886);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getLoginAccountInfo",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.Connection", "loginName:connection",
                "branobex.connector.ConnectorException", "java.util.Map"), 920);
        // Two declared exceptions are recorded, ConnectorException and ObjectNotFoundException,
        // joined by ':'.
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSingleDatabaseUser",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection:branobex.object.Schema",
                "serverLoginAccountName:dbUser:dbName:connection:schema",
                "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException",
                "branobex.object.ResourceObject"), 965);
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processAccountObject",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.util.Map:java.sql.Connection", "schema:loginAccountDetails:connection",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 1079);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "closeUserServerRoleGlobalPreparedStmt",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                1131);
        // Eight parameters, where the second is recorded as java.lang.Object (principalSidObject).
        // The Optimized variant below records String in that position.
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersMappedToLogin",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.Object:java.util.Map:java.sql.Connection:branobex.object.Schema:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "principalId:principalSidObject:principleIDDataMap:connection:schema:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException", "void"), 1154);
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getSupportedFeatures",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.util.List"), 264);
        // This variant differs from getDBUsersMappedToLogin only in its second parameter, String
        // loginAccountSID in place of Object principalSidObject.
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBUsersMappedToLoginOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.util.Map:java.sql.Connection:branobex.object.Schema:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "principalId:loginAccountSID:principleIDDataMap:connection:schema:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException", "void"), 1199);
        // Ten parameters, including a primitive boolean that is written as "boolean" with no
        // package. Both lists must stay ten entries long and aligned.
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMappedDBUserDetails",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.StringBuilder:boolean:java.lang.String:java.lang.Object:java.util.Map:java.lang.String:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "connection:queryToGetDBPrincipalsDetails:isDirectPermissionsEnabled:principalIdOfLogin:sidOfLogin:principleIDDataMap:dbName:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException:java.lang.InterruptedException", "void"), 1232);
        // The Optimized variant drops the StringBuilder parameter and records loginAccountSID as
        // String. It also adds SQLException to the declared exceptions.
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchMappedDBUserDetailsOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:boolean:java.lang.String:java.lang.String:java.util.Map:java.lang.String:java.util.ArrayList:java.util.ArrayList:java.util.List",
                "connection:isDirectPermissionsEnabled:principalIdOfLogin:loginAccountSID:principleIDDataMap:dbName:dbUserList:roleList:permsList",
                "branobex.connector.ConnectorException:java.lang.InterruptedException:java.sql.SQLException", "void"),
                1307);
        // The cache-emptiness checks that follow share one shape: private, a single String
        // databaseName parameter, boolean return and no declared exceptions.
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isLoginToServerRoleMembershipCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1366);
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDBPrincipalCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1373);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDBRoleCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1380);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDBPermissionCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1387);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDatabasePermissionCacheForGroupEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1394);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isServerRoleMembershipCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1401);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isDatabaseRoleMembershipCacheEmpty",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 1408);
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "testConfiguration",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "branobex.connector.ConnectorException", "void"), 272);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getMappedDBUserOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.Map:java.lang.String:java.lang.String", "principleIDDataMap:databaseName:sidOfLogin", "",
                "java.util.List"), 1417);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processDBUserResultSet",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String:java.util.Map",
                "resultSet:principleIdOfLoginUser:principleIDDataMap", "java.sql.SQLException", "java.util.List"), 1445);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBPermissionCacheForGroup",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1473);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBPermissionCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1514);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareLoginToServerRoleMembershipCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1555);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareRoleMembershipCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String:java.lang.String", "resultSet:databaseName:roleType",
                "java.sql.SQLException", "void"), 1577);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBRoleCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1603);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBPrincipalCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1628);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareDBGroupsCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.lang.String", "resultSet:databaseName", "java.sql.SQLException", "void"), 1658);
        // The SID parameter is recorded as java.lang.Object here, while the Optimized variant
        // below takes only the statement and the database name.
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDBUserQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String:java.lang.Object", "preparedStatement:dbName:sidOfLogin",
                "branobex.connector.ConnectorException", "void"), 1692);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkDatabaseAccess",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "connection", "branobex.connector.ConnectorException", "void"), 305);
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDBUserQueryOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String", "preparedStatement:dbName",
                "branobex.connector.ConnectorException", "void"), 1715);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDBUserRoleQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.util.List", "preparedStatement:listOfDBUserMap",
                "branobex.connector.ConnectorException", "void"), 1740);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setBindParamatersForDirectPermissionsToUserFromDBQuery",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.util.List", "preparedStatement:listOfDBUserMap",
                "branobex.connector.ConnectorException", "void"), 1764);
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillServerRoleListForLoginOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.List:java.lang.String", "roleList:loginPrincipalID",
                "branobex.connector.ConnectorException", "void"), 1785);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillDBUserPermissionsOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.List:java.lang.String:java.util.ArrayList",
                "databasePrincialID:permsList:dbName:dbUserList", "branobex.connector.ConnectorException", "void"),
                1814);
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillDBRolePermissionsOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.ArrayList:java.lang.String", "databasePrincipalID:permsList:dbName",
                "branobex.connector.ConnectorException", "void"), 1845);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDirectPermissionsToUserFromDB",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.util.List:java.util.List:java.lang.String:java.util.ArrayList",
                "connection:directPermissionsToUserOnDBSql:listOfDBUserMap:permsList:dbName:dbUserList",
                "branobex.connector.ConnectorException", "void"), 1878);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fillDBUserRoleOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.List:java.util.ArrayList:java.util.Map:java.util.ArrayList:java.lang.String",
                "listOfDBUserMap:dbUserList:dbUserDetailMap:roleList:databaseName",
                "branobex.connector.ConnectorException", "void"), 1909);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDatabaseRolesForUserFromDB",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.util.List:java.util.ArrayList:java.util.Map:java.util.ArrayList:java.lang.String",
                "connection:databaseRolesToUserOnDBSql:listOfDBUserMap:dbUserList:dbUserDetailMap:roleList:databaseName",
                "branobex.connector.ConnectorException", "void"), 1959);
        // formatPermissionAndAddToList is public and takes a DatabasePermission from the util
        // package, along with a concrete ArrayList.
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "formatPermissionAndAddToList",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.connector.msazuresql.util.DatabasePermission:java.util.ArrayList",
                "permission:permissionList", "", "void"), 1999);
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkDatabaseAccessProvisioning",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.util.Set", "connection:requestedDBList",
                "branobex.connector.ConnectorException", "void"), 330);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "addPermission",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.ResultSet:java.util.ArrayList", "resultSet:permissionList", "java.sql.SQLException", "void"),
                2082);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateAndReturnAccountRO",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.sql.ResultSet:java.sql.Connection", "schema:resultSet:connection",
                "branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 2165);
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getServerRolesMembership",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException:java.sql.SQLException", "java.util.List"), 2227);
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getServerRolesMembershipOptimized",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException",
                "java.util.List"), 2260);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isIncludedDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 2303);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isExcludedDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "databaseName", "", "boolean"), 2310);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "validateIncludedDatabases",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "connection", "branobex.connector.ConnectorException", "void"), 2320);
        // processExecuteBooleanStmt and processExecuteQueryStmt both record a String
        // queryToExecute, but only the query variant also records a boolean flag and returns
        // ResultSet.
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processExecuteBooleanStmt",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String:java.lang.String", "statement:queryToExecute:arg",
                "java.sql.SQLException", "boolean"), 2398);
        // The fetch...AndPrepareCache descriptors share the leading parameters connection, dbName,
        // statsLabel, arg and flag. fetchRoleMembersAndPrepareCache adds roleType as a sixth.
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBPermissionsForGroupsAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2417);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBPermissionsAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2455);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultSchemas",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.util.List"), 350);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBRolesAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2515);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchRoleMembersAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean:java.lang.String",
                "connection:dbName:statsLabel:arg:flag:roleType",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.lang.InterruptedException", "void"),
                2570);
        // fetchDBUsersAndPrepareCache is the only one of this family that does not declare
        // InterruptedException.
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "fetchDBUsersAndPrepareCache",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String:java.lang.Object:boolean",
                "connection:dbName:statsLabel:arg:flag", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 2618);
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "closeDownResources",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.sql.ResultSet", "statement:result", "", "void"), 2654);
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "retryForQueryErrors",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.Exception",
                "e", "", "boolean"), 2662);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processExecuteQueryStmt",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.PreparedStatement:java.lang.String:boolean:java.lang.Object",
                "statement:queryToExecute:flag:arg", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.sql.ResultSet"), 2713);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processGetConnectionStatement",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map:java.lang.Object", "databaseName:options:arg",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "java.sql.Connection"), 2731);
        // "a" is 0x8 (static) plus 0x2 (private), so closeDBConnection is recorded as a private
        // static method taking one Connection named con.
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("a", "closeDBConnection",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.sql.Connection",
                "con", "", "void"), 2743);
        // The elapsed time is recorded as a primitive long under the name timeTakenForExecution.
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateStatisticsMap",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:long:java.lang.Object", "query:timeTakenForExecution:arg", "", "void"), 2765);
        // The two getAttribute overloads are told apart only by their second parameter, Map
        // details versus ResultSet resultSet. Keep both type lists exact so each descriptor
        // identifies one overload.
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAttribute",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.util.Map", "attributeName:details", "branobex.connector.ConnectorException",
                "java.lang.String"), 2787);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultAttributes",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "",
                "java.util.List"), 395);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAttribute",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.sql.ResultSet", "attributeName:resultSet",
                "branobex.connector.ConnectorException", "java.lang.String"), 2807);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "checkConnectionToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "dbName", "branobex.connector.ConnectorException", "void"), 2835);
        // retryForTransientErrors is public and declares ConnectorException, while
        // retryForQueryErrors is private and declares nothing. Both take an Exception named e and
        // return boolean.
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "retryForTransientErrors",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.Exception",
                "e", "branobex.connector.ConnectorException", "boolean"), 2884);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getConnectionToDatabase",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.lang.String",
                "dbName", "branobex.connector.ConnectorException", "java.sql.Connection"), 2924);
        // The two getId overloads are told apart only by their second parameter, ResultSet result
        // versus Map identityDetails.
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getId",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.sql.ResultSet", "schema:result", "branobex.connector.ConnectorException",
                "java.lang.String"), 2959);
        ajc$tjp_85 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getId",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.Schema:java.util.Map", "schema:identityDetails",
                "branobex.connector.ConnectorException", "java.lang.String"), 2968);
        ajc$tjp_86 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildAndSetDirectPermissions",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ResourceObject", "object", "", "java.util.List"), 2986);
        ajc$tjp_87 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setDirectPermission",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.util.List:java.lang.String:java.util.List", "permissions:identity:permsList", "", "void"), 3005);
        ajc$tjp_88 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getPerms",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException", "void"), 3026);
        // createStatement records SQLException before ConnectorException in its declared
        // exceptions.
        ajc$tjp_89 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createStatement",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:java.lang.String:java.lang.String", "connection:dbName:query",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.sql.PreparedStatement"), 3058);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeDataLists",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "", "", "void"),
                410);
        ajc$tjp_90 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRoles",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.sql.Connection:branobex.object.ResourceObject", "connection:object",
                "branobex.connector.ConnectorException", "java.util.List"), 3076);
        ajc$tjp_91 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getNativeIdentityForGroup",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "java.lang.String:java.lang.String:java.lang.String", "roleName:serverOrDBName:typedesc", "",
                "java.lang.String"), 3155);
        ajc$tjp_92 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRequestedDatabasesForProvisioning",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.List",
                "requests", "branobex.connector.ConnectorException:java.sql.SQLException", "java.util.Set"), 3166);
        // provision is public, takes the whole ProvisioningPlan and returns ProvisioningResult. It
        // declares only GeneralException.
        ajc$tjp_93 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "provision",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan", "plan", "branobex.tools.GeneralException",
                "branobex.object.ProvisioningResult"), 3234);
        ajc$tjp_94 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeData",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "", "",
                "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3325);
        // initializeDataForProvisioning takes a Set named dbList, while initializeData takes no
        // parameters. Both declare the same two exceptions.
        ajc$tjp_95 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeDataForProvisioning",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService", "java.util.Set",
                "dbList", "branobex.connector.ConnectorException:branobex.tools.GeneralException", "void"), 3337);
        ajc$tjp_96 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupDeleteRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "groupRequest",
                "branobex.connector.ConnectorException", "void"), 3348);
        ajc$tjp_97 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupCreateRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "groupRequest",
                "branobex.connector.ConnectorException", "void"), 3391);
        ajc$tjp_98 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleGroupRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$ObjectRequest", "groupReq", "branobex.connector.ConnectorException",
                "void"), 3448);
        // handleAccountRequest declares only ConnectorException, while the per-operation account
        // handlers recorded above also declare SQLException.
        ajc$tjp_99 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAccountRequest",
                "branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService",
                "branobex.object.ProvisioningPlan$AccountRequest", "accntReq",
                "branobex.connector.ConnectorException", "void"), 3497);
    }
}
