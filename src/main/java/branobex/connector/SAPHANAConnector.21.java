package branobex.connector;

import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.reflect.Factory;

/**
 * This connector is intended to connect to the SAP HANA
 */
public class SAPHANAConnector extends JDBCConnector {
    /**
     * Each field holds the JoinPoint.StaticPart for one join point in this class. A static part
     * records the join point's kind, signature and source location, and every execution of that
     * join point shares it. The fields are static and start out null, and ajc$preClinit is the
     * only place shown that assigns them. They cannot be final, because Java lets a static final
     * field be assigned only in its declaration or in a static initializer block, not inside a
     * method such as ajc$preClinit.
     */
    private static StaticPart ajc$tjp_0;
    private static StaticPart ajc$tjp_1;
    private static StaticPart ajc$tjp_2;
    private static StaticPart ajc$tjp_3;
    private static StaticPart ajc$tjp_4;
    private static StaticPart ajc$tjp_5;
    private static StaticPart ajc$tjp_6;
    private static StaticPart ajc$tjp_7;
    private static StaticPart ajc$tjp_8;
    private static StaticPart ajc$tjp_9;
    private static StaticPart ajc$tjp_10;
    private static StaticPart ajc$tjp_11;
    private static StaticPart ajc$tjp_12;
    private static StaticPart ajc$tjp_13;
    private static StaticPart ajc$tjp_14;
    private static StaticPart ajc$tjp_15;
    private static StaticPart ajc$tjp_16;
    private static StaticPart ajc$tjp_17;
    private static StaticPart ajc$tjp_18;
    private static StaticPart ajc$tjp_19;
    private static StaticPart ajc$tjp_20;
    private static StaticPart ajc$tjp_21;
    private static StaticPart ajc$tjp_22;
    private static StaticPart ajc$tjp_23;
    private static StaticPart ajc$tjp_24;
    private static StaticPart ajc$tjp_25;
    private static StaticPart ajc$tjp_26;
    private static StaticPart ajc$tjp_27;
    private static StaticPart ajc$tjp_28;
    private static StaticPart ajc$tjp_29;
    private static StaticPart ajc$tjp_30;
    private static StaticPart ajc$tjp_31;
    private static StaticPart ajc$tjp_32;
    private static StaticPart ajc$tjp_33;
    private static StaticPart ajc$tjp_34;
    private static StaticPart ajc$tjp_35;
    private static StaticPart ajc$tjp_36;
    private static StaticPart ajc$tjp_37;
    private static StaticPart ajc$tjp_38;
    private static StaticPart ajc$tjp_39;
    private static StaticPart ajc$tjp_40;
    private static StaticPart ajc$tjp_41;
    private static StaticPart ajc$tjp_42;
    private static StaticPart ajc$tjp_43;
    private static StaticPart ajc$tjp_44;
    private static StaticPart ajc$tjp_45;
    private static StaticPart ajc$tjp_46;
    private static StaticPart ajc$tjp_47;
    private static StaticPart ajc$tjp_48;
    private static StaticPart ajc$tjp_49;
    private static StaticPart ajc$tjp_50;
    private static StaticPart ajc$tjp_51;
    private static StaticPart ajc$tjp_52;
    private static StaticPart ajc$tjp_53;
    private static StaticPart ajc$tjp_54;
    private static StaticPart ajc$tjp_55;
    private static StaticPart ajc$tjp_56;
    private static StaticPart ajc$tjp_57;
    private static StaticPart ajc$tjp_58;
    private static StaticPart ajc$tjp_59;
    private static StaticPart ajc$tjp_60;
    private static StaticPart ajc$tjp_61;
    private static StaticPart ajc$tjp_62;
    private static StaticPart ajc$tjp_63;
    private static StaticPart ajc$tjp_64;
    private static StaticPart ajc$tjp_65;
    private static StaticPart ajc$tjp_66;
    private static StaticPart ajc$tjp_67;
    private static StaticPart ajc$tjp_68;
    private static StaticPart ajc$tjp_69;
    private static StaticPart ajc$tjp_70;
    private static StaticPart ajc$tjp_71;
    private static StaticPart ajc$tjp_72;
    private static StaticPart ajc$tjp_73;
    private static StaticPart ajc$tjp_74;
    private static StaticPart ajc$tjp_75;

    /**
     * Builds the static join point descriptors for the woven methods of this class.
     */
    private static void ajc$preClinit() {
        // Every static part below comes from this one Factory, so each reports
        // "SAPHANAConnector.java" as its source file and SAPHANAConnector as its class. The
        // Factory has to exist before the first makeSJP call. Beyond that the assignments are
        // independent of each other, so their order carries no meaning. If the source file is
        // renamed, this string keeps reporting the old name until it is edited too.
        Factory factory = new Factory("SAPHANAConnector.java", SAPHANAConnector.class);
        // The constructor static part uses makeConstructorSig, which takes no name and no return
        // type, only modifiers, declaring type, parameter types, parameter names and declared
        // exceptions. The modifier string is read as hexadecimal bits, and 0x1 is public. The
        // empty last string means no checked exceptions are declared. The single parameter type
        // and the single name line up one to one, Application with application.
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "branobex.connector.SAPHANAConnector", "branobex.object.Application",
                "application", ""), 94);
        // makeMethodSig takes, in order, modifiers, method name, declaring type, parameter types,
        // parameter names, declared exceptions and return type. A method without parameters gets
        // empty strings for both the type list and the name list, never null. The return type
        // java.util.List is the erased type, so generic arguments never appear in any of these
        // strings.
        ajc$tjp_1 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.util.List"), 622);
        // The assignments follow the text order of the field suffixes, not numeric order:
        // ajc$tjp_1, then ajc$tjp_10, then ajc$tjp_100, with ajc$tjp_2 only after ajc$tjp_199. A
        // new assignment can go anywhere, since none reads another field. "2" is 0x2, private.
        // Parameter types and names are both colon-separated and must have the same count in the
        // same order, so Connection pairs with connection and String with userName.
        ajc$tjp_10 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserIDFromName", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "java.lang.String"), 1031);
        // "100a" is hexadecimal modifier bits: 0x1000 synthetic plus 0x8 static plus 0x2 private,
        // 4096 + 8 + 2 = 4106. Lambda bodies that never touch the current instance are static and
        // carry "100a". Those that use instance state carry "1002", which is 4096 + 2 with no
        // static bit. If a lambda body moves from one kind to the other, this string has to change
        // with it. The number after the last dollar sign of a lambda name has no link to the field
        // suffix: ajc$tjp_100 holds lambda$getCustomUserParameters$157.
        ajc$tjp_100 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getCustomUserParameters$157",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5772);
        ajc$tjp_101 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$buildColumnNames$156", "branobex.connector.SAPHANAConnector",
                "java.util.List", "attrNames", "", "java.lang.Object"), 5703);
        ajc$tjp_102 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSystemDateInSpecifiedFormat$155",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "systemDateToLog", "", "java.lang.Object"),
                5369);
        ajc$tjp_103 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getSystemDateInSpecifiedFormat$154",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "querySystemDate", "", "java.lang.Object"),
                5363);
        // This lambda and the one in ajc$tjp_105 capture the same two strings under the same
        // names. Yet this one is "1002" and that one "100a", so the only thing their signatures
        // tell apart is whether the body needs the current instance. To match a static part to its
        // lambda, use the full name with its trailing number, not the parameter list.
        ajc$tjp_104 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initializeAndValidateDateForTerminatedAccounts$153",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "exceptionMessage:possibleSuggestion", "", "java.lang.Object"), 5339);
        ajc$tjp_105 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeAndValidateDateForTerminatedAccounts$152",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "exceptionMessage:possibleSuggestion", "", "java.lang.Object"), 5333);
        ajc$tjp_106 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeAndValidateDateForTerminatedAccounts$151",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "systemDateToLog", "", "java.lang.Object"),
                5324);
        ajc$tjp_107 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeAndValidateDateForTerminatedAccounts$150",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5313);
        ajc$tjp_108 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeMapWithQueries$149",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5292);
        ajc$tjp_109 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializeMapWithQueries$148",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5286);
        // The exception list names all three checked exceptions that enable declares, separated by
        // colons. The parameter list uses ProvisioningPlan$AbstractRequest, the binary name of a
        // nested class. The dotted form ProvisioningPlan.AbstractRequest is not a name that class
        // loading resolves, so every nested type here keeps the dollar sign.
        ajc$tjp_11 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "enable", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userId",
                "java.sql.SQLException:branobex.connector.ConnectorException:java.text.ParseException", "void"), 1067);
        // The captured value is a java.lang.StringBuffer, not the java.lang.StringBuilder that
        // other signatures in this class use. The two are unrelated types, so the string must name
        // the exact class of the captured variable.
        ajc$tjp_110 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjectsSQL$147", "branobex.connector.SAPHANAConnector",
                "java.lang.StringBuffer", "sql", "", "java.lang.Object"), 5218);
        ajc$tjp_111 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjectsSQL$146", "branobex.connector.SAPHANAConnector",
                "java.lang.StringBuffer", "sql", "", "java.lang.Object"), 5215);
        // Primitive parameter types are written as the bare keyword, long here, with no package.
        // If the captured id were declared as a Long instead, this string would have to become
        // java.lang.Long.
        ajc$tjp_112 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addSAMLDetails$145", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5078);
        ajc$tjp_113 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addSAMLDetails$144", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5072);
        ajc$tjp_114 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$addSAMLDetails$143", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "objNameToLog:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 5060);
        ajc$tjp_115 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addPrivileges$142", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5032);
        ajc$tjp_116 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addPrivileges$141", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5025);
        ajc$tjp_117 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$addPrivileges$140", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "objNameToLog:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 5002);
        ajc$tjp_118 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$139", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4978);
        ajc$tjp_119 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$138", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4975);
        // executeQuery declares ConnectorException and SQLException, and both are listed. A method
        // that declares nothing, like most lambdas here, gets an empty string in that position
        // rather than leaving the argument out. The return type void is written as a keyword, the
        // same way as primitives.
        ajc$tjp_12 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeQuery", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:query",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1173);
        ajc$tjp_120 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$137", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4971);
        ajc$tjp_121 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleStatusMapping$136", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "userName:id", "", "java.lang.Object"), 4967);
        ajc$tjp_122 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$135", "branobex.connector.SAPHANAConnector", "long",
                "idToLog", "", "java.lang.Object"), 4922);
        ajc$tjp_123 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$134", "branobex.connector.SAPHANAConnector", "long",
                "idToLog", "", "java.lang.Object"), 4917);
        ajc$tjp_124 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$133", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "roleNameToLog", "", "java.lang.Object"), 4897);
        ajc$tjp_125 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$132", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "unameToLog:idToLog", "", "java.lang.Object"), 4875);
        ajc$tjp_126 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$131", "branobex.connector.SAPHANAConnector", "", "",
                "", "java.lang.Object"), 4780);
        ajc$tjp_127 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$buildObject$130", "branobex.connector.SAPHANAConnector", "", "",
                "", "java.lang.Object"), 4759);
        ajc$tjp_128 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getPasswordPolicyDetails$129",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4453);
        ajc$tjp_129 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getPasswordPolicyDetails$128",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4449);
        // The return type is java.sql.Timestamp, the exact class the method declares. A supertype
        // such as java.util.Date would describe a different signature.
        ajc$tjp_13 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDBServerCurrentTimestamp", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection", "connection", "branobex.connector.ConnectorException", "java.sql.Timestamp"),
                1192);
        ajc$tjp_130 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getPasswordPolicyDetails$127",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4437);
        // A lambda can capture an exception as a value, here a java.lang.Exception named e. That
        // value sits in the parameter list, not in the fifth argument, which holds declared
        // exceptions, so the exception list stays empty.
        ajc$tjp_131 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logActiveAccounts$126", "branobex.connector.SAPHANAConnector",
                "java.lang.Exception", "e", "", "java.lang.Object"), 4408);
        ajc$tjp_132 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logActiveAccounts$125", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4403);
        ajc$tjp_133 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logFutureDatedAccounts$124",
                "branobex.connector.SAPHANAConnector", "java.lang.Exception", "e", "", "java.lang.Object"), 4383);
        ajc$tjp_134 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logFutureDatedAccounts$123",
                "branobex.connector.SAPHANAConnector", "long", "futureDatedAccountRecordCount", "", "java.lang.Object"),
                4376);
        ajc$tjp_135 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logTerminatedAccounts$122",
                "branobex.connector.SAPHANAConnector", "java.lang.Exception", "e", "", "java.lang.Object"), 4355);
        ajc$tjp_136 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$logTerminatedAccounts$121",
                "branobex.connector.SAPHANAConnector", "long", "terminatedAccountRecordCount", "", "java.lang.Object"),
                4348);
        ajc$tjp_137 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getResultSet$120", "branobex.connector.SAPHANAConnector",
                "branobex.connector.ConnectorException", "e", "", "java.lang.Object"), 4326);
        ajc$tjp_138 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializePreparedStatements$119",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4306);
        ajc$tjp_139 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializePreparedStatements$118",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4305);
        ajc$tjp_14 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getUserCurrentStatus", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.util.Map"), 1216);
        ajc$tjp_140 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$initializePreparedStatements$117",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "mainSQLToLog", "", "java.lang.Object"),
                4274);
        ajc$tjp_141 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$initializePreparedStatements$116",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4270);
        ajc$tjp_142 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHanaJarDetails$115", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4251);
        ajc$tjp_143 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHanaJarDetails$114", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4248);
        ajc$tjp_144 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHanaJarDetails$113", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "attMap", "", "java.lang.Object"), 4245);
        ajc$tjp_145 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHANADatabaseVersion$112",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 4233);
        ajc$tjp_146 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHANADatabaseVersion$111",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "cloudVersion", "", "java.lang.Object"),
                4227);
        ajc$tjp_147 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$logSAPHANADatabaseVersion$110",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "version", "", "java.lang.Object"), 4224);
        ajc$tjp_148 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkForHanaCloud$109", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4191);
        ajc$tjp_149 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkForHanaCloud$108", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 4186);
        // disable has the same four parameter types as enable in ajc$tjp_11, but it declares only
        // two exceptions, with no ParseException. Each static part mirrors its own method's throws
        // clause, so neither can be copied from the other unchanged.
        ajc$tjp_15 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "disable", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userId", "java.sql.SQLException:branobex.connector.ConnectorException",
                "void"), 1251);
        // Lambda parameter names such as build are the names of the captured local variables,
        // recorded as given. It is the types, not the names, that tell overloads and lambdas of
        // the same shape apart.
        ajc$tjp_150 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$checkForHanaCloud$107", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "build", "", "java.lang.Object"), 4183);
        ajc$tjp_151 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjects$106", "branobex.connector.SAPHANAConnector",
                "java.lang.Exception", "e", "", "java.lang.Object"), 4167);
        ajc$tjp_152 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjects$105", "branobex.connector.SAPHANAConnector",
                "branobex.connector.ConnectorException", "e", "", "java.lang.Object"), 4163);
        ajc$tjp_153 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$iterateObjects$104", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "objectType", "", "java.lang.Object"), 4155);
        ajc$tjp_154 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$enablePassword$103", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 4010);
        ajc$tjp_155 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enablePassword$102", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 4008);
        ajc$tjp_156 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$setPasswordInPermanentMode$101",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3984);
        ajc$tjp_157 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$setPasswordInPermanentMode$100",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3982);
        ajc$tjp_158 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$setPasswordInitialMode$99",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3953);
        ajc$tjp_159 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$forcePasswordinInitalMode$98",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "userName", "", "java.lang.Object"), 3924);
        // unlock declares only java.lang.Exception, so the exception list holds that single broad
        // type. If the method's throws clause is narrowed, this string has to be narrowed to
        // match.
        ajc$tjp_16 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "unlock", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String",
                "req:connection:userName", "java.lang.Exception", "void"), 1343);
        ajc$tjp_160 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isKerberosConfiguredForUser$97",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "logStmt", "", "java.lang.Object"), 3864);
        ajc$tjp_161 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isKerberosConfiguredForUser$96",
                "branobex.connector.SAPHANAConnector", "java.lang.String:long",
                "userName:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 3845);
        ajc$tjp_162 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isKerberosConfiguredForUser$95",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 3839);
        ajc$tjp_163 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isSAMLConfiguredForUser$94",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "logStmt", "", "java.lang.Object"), 3826);
        ajc$tjp_164 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isSAMLConfiguredForUser$93",
                "branobex.connector.SAPHANAConnector", "java.lang.String:long",
                "userName:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 3809);
        ajc$tjp_165 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$isSAMLConfiguredForUser$92",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 3803);
        ajc$tjp_166 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$createUser$91", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.Exception", "userNameToLog:e", "", "java.lang.Object"), 3708);
        ajc$tjp_167 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$90", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "exceptionString", "", "java.lang.Object"), 3680);
        ajc$tjp_168 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$89", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "exceptionString", "", "java.lang.Object"), 3676);
        ajc$tjp_169 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$88", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 3633);
        ajc$tjp_17 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "unlockAccount", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "java.lang.Exception", "void"), 1371);
        ajc$tjp_170 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$87", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 3626);
        // This lambda takes a java.util.Map$Entry and returns java.lang.String. The one in
        // ajc$tjp_172 takes the same entry type and returns boolean. Both types are erased, so the
        // entry's key and value types never appear, and the return type is one of the few places
        // where lambdas with identical parameters differ.
        ajc$tjp_171 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$86", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "java.lang.String"), 3521);
        ajc$tjp_172 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$createUser$85", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "boolean"), 3520);
        ajc$tjp_173 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$populateRolesNamesFromRoleIds$84",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 3416);
        ajc$tjp_174 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveRepositoryRoles$83",
                "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "userName:op:roleNameToLog", "", "java.lang.Object"), 3353);
        ajc$tjp_175 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$getRoleNames$82", "branobex.connector.SAPHANAConnector",
                "java.util.List", "roleIDList", "", "java.lang.Object"), 3295);
        ajc$tjp_176 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getRoleNames$81", "branobex.connector.SAPHANAConnector", "", "",
                "", "java.lang.Object"), 3287);
        ajc$tjp_177 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveCatalogRoles$80", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String", "userName:op:roleName",
                "", "java.lang.Object"), 3172);
        ajc$tjp_178 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveApplicationPrivileges$79",
                "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String", "userName:op:privName",
                "", "java.lang.Object"), 3121);
        ajc$tjp_179 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addRemoveSystemPrivileges$78",
                "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String", "userName:op:privName",
                "", "java.lang.Object"), 3065);
        ajc$tjp_18 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "delete", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userID", "java.lang.Exception", "void"), 1398);
        // With five parameters, the type list and the name list each have five colon-separated
        // elements. A missing or extra colon in either list shifts every later name off its type.
        // The third to fifth values are all java.lang.String, so a mix-up among them cannot be
        // seen from the types alone.
        ajc$tjp_180 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$executeEntitlements$77", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.String",
                "userName:operationToLog:entitlementNameToLog:attrNameToLog:strActualError", "", "java.lang.Object"),
                3014);
        ajc$tjp_181 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$rollBackEntitlements$76", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.Exception",
                "userName:operation:entitlementName:attrName:e", "", "java.lang.Object"), 2935);
        // This removeEntitlements lambda has the same shape as the rollBackEntitlements lambda in
        // ajc$tjp_181: four values followed by a java.lang.Exception. Only the method part of the
        // name separates the two.
        ajc$tjp_182 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$removeEntitlements$75", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.Exception",
                "userName:operation:entitlementName:attrName:e", "", "java.lang.Object"), 2889);
        ajc$tjp_183 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$setEntitlements$74", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String:java.lang.String:java.lang.String",
                "userName:operation:entitlementName:attrName:strActualError", "", "java.lang.Object"), 2818);
        ajc$tjp_184 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$73", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2770);
        ajc$tjp_185 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$72", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "privsRemoved", "", "java.lang.Object"), 2753);
        ajc$tjp_186 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$71", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2744);
        ajc$tjp_187 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForPrivs$70", "branobex.connector.SAPHANAConnector",
                "java.util.List:java.lang.String", "entitlementsToRemove:userName", "", "java.lang.Object"), 2738);
        ajc$tjp_188 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$setEntitlementsAndRollBackIfSetFails$69",
                "branobex.connector.SAPHANAConnector", "java.util.Map:java.util.Map",
                "mapWithEntitlementNames:entitlementsRemoved", "", "java.lang.Object"), 2680);
        ajc$tjp_189 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$68", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2653);
        ajc$tjp_19 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getDataFromSQLFunction", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.HashMap", "connection:columnsToFetch", "java.lang.Exception", "void"),
                1458);
        ajc$tjp_190 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$67", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "rolesRemoved", "", "java.lang.Object"), 2636);
        ajc$tjp_191 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$66", "branobex.connector.SAPHANAConnector",
                "java.util.List:java.util.Map:java.lang.String", "invalidRoleList:rolesRemoved:userName", "",
                "java.lang.Object"), 2626);
        ajc$tjp_192 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$65", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2619);
        ajc$tjp_193 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$64", "branobex.connector.SAPHANAConnector",
                "java.util.Map", "mapWithEntitlementNames", "", "java.lang.Object"), 2612);
        ajc$tjp_194 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeSetForRoles$63", "branobex.connector.SAPHANAConnector",
                "java.util.List:java.lang.String", "entitlementsToRemove:userName", "", "java.lang.Object"), 2608);
        ajc$tjp_195 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$62",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2574);
        ajc$tjp_196 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$61",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "entitlementToSet:userName", "", "java.lang.Object"), 2558);
        ajc$tjp_197 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$60",
                "branobex.connector.SAPHANAConnector", "java.lang.String:java.lang.String",
                "entitlementToSet:userName", "", "java.lang.Object"), 2555);
        ajc$tjp_198 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$removeRedundanciesAndEmptyEntries$59",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2536);
        // The captured SAPHANAGroup lives in this same package, yet it is still written with its
        // full package name. Every type in these strings, java.lang.String included, is fully
        // qualified; no import applies here.
        ajc$tjp_199 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$prepareMapsToSetEntitlements$58",
                "branobex.connector.SAPHANAConnector", "branobex.connector.SAPHANAGroup", "sapHANAGrpClass", "",
                "java.lang.Object"), 2441);
        // testConfiguration takes no parameters but declares ConnectorException. An empty
        // parameter list and a non-empty exception list can occur together, because each string is
        // read on its own.
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "testConfiguration", "branobex.connector.SAPHANAConnector", "", "",
                "branobex.connector.ConnectorException", "void"), 638);
        ajc$tjp_20 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "modify", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String:java.lang.String",
                "req:connection:userName:userId", "java.sql.SQLException:branobex.connector.ConnectorException",
                "void"), 1502);
        ajc$tjp_200 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$processEntitlements$57", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 2350);
        ajc$tjp_201 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$processEntitlements$56", "branobex.connector.SAPHANAConnector",
                "branobex.connector.SAPHANAGroup", "sapHANAGrpClass", "", "java.lang.Object"), 2263);
        ajc$tjp_202 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$validateValidFromWithFutureDate$55",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2101);
        ajc$tjp_203 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$validateValidFromWithFutureDate$54",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 2097);
        ajc$tjp_204 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$53", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2053);
        ajc$tjp_205 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$52", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2051);
        ajc$tjp_206 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$51", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2047);
        ajc$tjp_207 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$50", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2024);
        ajc$tjp_208 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$49", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2022);
        ajc$tjp_209 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$modifyUser$48", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 2018);
        ajc$tjp_21 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "changePassword", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.sql.Connection:boolean",
                "password:userName:connection:isPreExpire",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1530);
        ajc$tjp_210 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$47", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 1998);
        ajc$tjp_211 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$46", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "lgStmt", "", "java.lang.Object"), 1991);
        ajc$tjp_212 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$45", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "java.lang.String"), 1855);
        ajc$tjp_213 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modifyUser$44", "branobex.connector.SAPHANAConnector",
                "java.util.Map$Entry", "entry", "", "boolean"), 1854);
        ajc$tjp_214 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleAttributeRequestAccount$43",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "username", "", "java.lang.Object"), 1778);
        ajc$tjp_215 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleAttributeRequestAccount$42",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "objectNameToLog", "", "java.lang.Object"),
                1766);
        ajc$tjp_216 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleAttributeRequestAccount$41",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 1753);
        ajc$tjp_217 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$handleAttributeRequestAccount$40",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "objectNameToLog", "", "java.lang.Object"),
                1655);
        ajc$tjp_218 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$create$39", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1589);
        ajc$tjp_219 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$changePassword$38", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1565);
        // create lists ConnectorException before SQLException, while getUserCurrentStatus in
        // ajc$tjp_14 lists SQLException first. The order simply follows each method's own throws
        // clause.
        ajc$tjp_22 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "create", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection", "req:connection",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1580);
        ajc$tjp_220 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$changePassword$37", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1554);
        ajc$tjp_221 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$changePassword$36", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1532);
        ajc$tjp_222 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$modify$35", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1512);
        ajc$tjp_223 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getDataFromSQLFunction$34",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 1481);
        ajc$tjp_224 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$delete$33", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1434);
        ajc$tjp_225 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$delete$32", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1432);
        ajc$tjp_226 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$delete$31", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.StringBuilder", "userName:sql", "", "java.lang.Object"), 1429);
        ajc$tjp_227 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$unlockAccount$30", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1381);
        ajc$tjp_228 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$unlock$29", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1354);
        ajc$tjp_229 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$unlock$28", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1351);
        // Six parameters mix an interface (java.util.ListIterator), a nested class, two strings
        // and a primitive boolean. The type list must follow the declared parameter order, since
        // that order is part of what identifies the method.
        ajc$tjp_23 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleAttributeRequestAccount", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.ListIterator:branobex.object.ProvisioningPlan$AbstractRequest:java.lang.String:java.lang.String:boolean",
                "connection:itrProvList:req:objectName:userId:isModify",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 1607);
        ajc$tjp_230 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$27", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1328);
        ajc$tjp_231 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$26", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1325);
        ajc$tjp_232 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$25", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1310);
        ajc$tjp_233 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$disable$24", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1287);
        ajc$tjp_234 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$executeQuery$23", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "query", "", "java.lang.Object"), 1175);
        ajc$tjp_235 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$22", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 1158);
        ajc$tjp_236 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$21", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1155);
        ajc$tjp_237 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$20", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1138);
        ajc$tjp_238 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$19", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1129);
        ajc$tjp_239 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$enable$18", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userName", "", "java.lang.Object"), 1118);
        ajc$tjp_24 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "modifyUser", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:java.lang.String", "connection:attrMap:userName",
                "branobex.connector.ConnectorException", "void"), 1814);
        ajc$tjp_240 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getUserIDFromName$17", "branobex.connector.SAPHANAConnector", "",
                "", "", "java.lang.Object"), 1045);
        ajc$tjp_241 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$16", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 1011);
        ajc$tjp_242 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$15", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userId", "", "java.lang.Object"), 1007);
        ajc$tjp_243 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$14", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 1001);
        ajc$tjp_244 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$13", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 994);
        ajc$tjp_245 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$12", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 988);
        ajc$tjp_246 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$11", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 981);
        ajc$tjp_247 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$10", "branobex.connector.SAPHANAConnector",
                "java.lang.String", "userNameToLog", "", "java.lang.Object"), 974);
        ajc$tjp_248 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$9", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 968);
        ajc$tjp_249 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$handleObjectRequest$8", "branobex.connector.SAPHANAConnector",
                "", "", "", "java.lang.Object"), 948);
        ajc$tjp_25 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "validateValidFromWithFutureDate", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:validFrom",
                "branobex.connector.ConnectorException:java.sql.SQLException:java.text.ParseException", "void"), 2091);
        ajc$tjp_250 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$provision$7", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 906);
        ajc$tjp_251 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$provision$6", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 887);
        ajc$tjp_252 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getObject$5", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 791);
        ajc$tjp_253 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getObject$4", "branobex.connector.SAPHANAConnector", "", "", "",
                "java.lang.Object"), 784);
        ajc$tjp_254 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$validateConfigParameters$3",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 700);
        ajc$tjp_255 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$validateConfigParameters$2",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 696);
        ajc$tjp_256 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$testConfiguration$1", "branobex.connector.SAPHANAConnector", "",
                "", "", "java.lang.Object"), 646);
        ajc$tjp_257 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$testConfiguration$0", "branobex.connector.SAPHANAConnector", "",
                "", "", "java.lang.Object"), 644);
        // The static-initialization join point uses makeInitializerSig with "8", which is 0x8,
        // static, and it has no name or parameters. This method is what creates that static part.
        // Any static initialization reported before ajc$preClinit has run would therefore find
        // ajc$tjp_258 still null.
        ajc$tjp_258 = factory.makeSJP("staticinitialization",
                factory.makeInitializerSig("8", "branobex.connector.SAPHANAConnector"), 60);
        // This and ajc$tjp_58 describe two overloads of enablePassword that differ in parameter
        // order: (Connection, String) here and (String, Connection) there. Overloads are told
        // apart by their parameter type lists, so swapping either list attaches the static part to
        // the other method. They also differ in declared exceptions: ConnectorException here,
        // Exception there.
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "enablePassword", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "void"), 2117);
        // createAlterUserQuery has three String parameters, so only the name list (query,
        // username, value) records which one is which. The exception list is empty because nothing
        // checked is declared.
        ajc$tjp_27 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createAlterUserQuery", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.lang.String", "query:username:value", "", "java.lang.String"),
                2138);
        ajc$tjp_28 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processAttrRequest", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.Object:branobex.object.ProvisioningPlan$Operation:branobex.object.ProvisioningPlan$AttributeRequest",
                "objAttrName:attrReqValue:op:currentAttrReq", "branobex.connector.ConnectorException", "void"), 2162);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateHANAGroups", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation:branobex.object.ProvisioningPlan$AttributeRequest",
                "attrReqName:attrReqValue:op:currentAttrReq", "", "void"), 2220);
        // "4" is 0x4, protected. Only validateConfigParameters and the two getConnection overloads
        // carry it. Changing any of those methods' visibility means changing this first argument.
        ajc$tjp_3 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "validateConfigParameters", "branobex.connector.SAPHANAConnector", "", "",
                "branobex.connector.ConnectorException", "java.util.Map"), 661);
        ajc$tjp_30 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "processEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "void"), 2243);
        ajc$tjp_31 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getGrantorOfROLE", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest:java.sql.Connection:java.lang.String",
                "roleName:attrReq:connection:userName", "branobex.connector.ConnectorException:java.sql.SQLException",
                "boolean"), 2370);
        ajc$tjp_32 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "prepareMapsToSetEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 2432);
        // int is written as a bare keyword, like long and boolean. subStringMethod returns
        // java.lang.StringBuilder, the same type as its first parameter.
        ajc$tjp_33 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "subStringMethod", "branobex.connector.SAPHANAConnector",
                "java.lang.StringBuilder:int", "stringToModify:lastIndex", "", "java.lang.StringBuilder"), 2498);
        // This signature has seven parameter types and seven names, the longest lists here. The
        // last parameter is a primitive boolean. The return type ProvisioningPlan$AttributeRequest
        // again uses the binary-name form.
        ajc$tjp_34 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeRedundanciesAndEmptyEntries", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.util.Map:java.lang.String:java.lang.StringBuilder:java.util.List:branobex.object.ProvisioningPlan$AttributeRequest:boolean",
                "userName:mapWithEntitlementNames:attrName:paramsToSet:entitlementsToRemove:attrReqForEmptyEntry:isRole",
                "", "branobex.object.ProvisioningPlan$AttributeRequest"), 2529);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeSetForRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:java.lang.String:java.lang.StringBuilder:java.util.List",
                "connection:userName:mapWithEntitlementNames:attrName:paramsToSet:entitlementsToRemove",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 2595);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setEntitlementsAndRollBackIfSetFails",
                "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:java.util.Map:java.lang.String:boolean",
                "connection:userName:mapWithEntitlementNames:entitlementsRemoved:attrName:allEntitlementsWereSet", "",
                "void"), 2678);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logErrorForSetIfRemoveFails", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AttributeRequest:java.lang.String", "attrReqForEmptyEntry:userName",
                "", "void"), 2706);
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeSetForPrivs", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:java.lang.String:java.util.List",
                "connection:userName:mapWithEntitlementNames:attrName:entitlementsToRemove",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 2725);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "connection:userName:mapWithEntitlementNames:operation:attrName", "", "boolean"), 2794);
        // This is the first of two getConnection overloads. It takes only a Map, while the one in
        // ajc$tjp_5 takes a Schema before the Map. Their exception lists hold the same two types
        // in opposite order, each following its own throws clause.
        ajc$tjp_4 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getConnection", "branobex.connector.SAPHANAConnector", "java.util.Map",
                "connectionMap", "branobex.connector.ConnectorException:branobex.tools.GeneralException",
                "java.sql.Connection"), 716);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "removeEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.List:branobex.object.ProvisioningPlan$Operation:java.lang.String:boolean:java.util.Map",
                "connection:userName:listOfEntsToRemove:operation:attrName:isRole:mapOfRemovedEntitlements",
                "branobex.connector.ConnectorException:java.sql.SQLException", "boolean"), 2862);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "rollBackEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "connection:userName:mapWithEntitlementNames:operation:attrName", "", "boolean"), 2926);
        ajc$tjp_42 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "callAddRemoveMethodsForEntitlements",
                "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation:java.lang.String",
                "connection:userName:entitlementName:operation:attrName", "branobex.connector.ConnectorException",
                "void"), 2961);
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "executeEntitlements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.util.Map", "connection:userName:mapOfEntitlements",
                "java.lang.Exception", "void"), 2986);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveSystemPrivileges", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:privName:op", "branobex.connector.ConnectorException", "void"), 3041);
        ajc$tjp_45 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveApplicationPrivileges", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:privName:op", "branobex.connector.ConnectorException", "void"), 3094);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveCatalogRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:roleName:op", "branobex.connector.ConnectorException", "void"), 3144);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getRoleNames", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:java.lang.StringBuilder:java.lang.String",
                "connection:mapWithRoleIDs:paramsToSet:userName",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.util.List"), 3197);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addRemoveRepositoryRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$Operation",
                "connection:userName:roleName:op", "branobex.connector.ConnectorException", "void"), 3324);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "populateRolesNamesFromRoleIds", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:java.lang.StringBuilder:java.lang.String",
                "connection:mapWithRoleIDs:paramsToSet:userName", "branobex.connector.ConnectorException", "void"),
                3382);
        ajc$tjp_5 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "getConnection", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:java.util.Map", "schema:connectionMap",
                "branobex.tools.GeneralException:branobex.connector.ConnectorException", "java.sql.Connection"), 728);
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "createUser", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.util.Map:branobex.object.ProvisioningPlan$AbstractRequest",
                "connection:attrMap:req", "branobex.connector.ConnectorException", "java.lang.String"), 3435);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "disablePassword", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName",
                "java.sql.SQLException:branobex.connector.ConnectorException", "void"), 3732);
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "dropUser", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:userName", "branobex.connector.ConnectorException",
                "void"), 3756);
        // The parameter names paramterName and paramterValue are kept exactly as spelled in the
        // method. Any rename of those parameters calls for the same change here.
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setParameters", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.lang.StringBuilder:boolean",
                "paramterName:paramterValue:query:isFirstParameter", "", "void"), 3880);
        ajc$tjp_54 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "throwExceptionIfEntityContainsWhitespaces",
                "branobex.connector.SAPHANAConnector", "java.lang.String", "name",
                "branobex.connector.InvalidRequestException", "void"), 3898);
        // The method name string has to match forcePasswordinInitalMode character for character.
        // Renaming the method without editing this text leaves the static part naming a method
        // that does not exist.
        ajc$tjp_55 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "forcePasswordinInitalMode", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection", "userName:connection", "java.lang.Exception", "void"), 3914);
        ajc$tjp_56 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setPasswordInitialMode", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection:java.lang.String", "userName:connection:password",
                "java.lang.Exception", "void"), 3942);
        ajc$tjp_57 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "setPasswordInPermanentMode", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection:java.lang.String", "userName:connection:password",
                "java.lang.Exception", "void"), 3970);
        ajc$tjp_58 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "enablePassword", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection", "userName:connection", "java.lang.Exception", "void"), 3999);
        ajc$tjp_59 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getColumnNamesAndLabels", "branobex.connector.SAPHANAConnector",
                "java.sql.ResultSet", "result", "java.sql.SQLException", "java.util.List"), 4030);
        // getObject declares four checked exceptions, and all four are listed in the order of its
        // throws clause.
        ajc$tjp_6 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getObject", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options",
                "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 761);
        ajc$tjp_60 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "escapeQuotes", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection:java.lang.String", "password:connection:queryToEscapeQuotes",
                "branobex.connector.ConnectorException", "java.lang.String"), 4060);
        ajc$tjp_61 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isPrivilegeValid", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.sql.Connection", "privilegeName:connection",
                "branobex.connector.ConnectorException", "boolean"), 4094);
        // The return type JDBCConnector$JDBCObjectIterator is a class nested in the superclass, so
        // it needs the dollar form. That the outer class is JDBCConnector rather than this class
        // makes no difference.
        ajc$tjp_62 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "iterateObjects", "branobex.connector.SAPHANAConnector",
                "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
                "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 4119);
        // checkForHanaCloud, like logSAPHANADatabaseVersion and logSAPHanaJarDetails after it,
        // declares no checked exceptions, hence the empty exception string.
        ajc$tjp_63 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkForHanaCloud", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection", "connection", "", "void"), 4179);
        ajc$tjp_64 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logSAPHANADatabaseVersion", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection", "connection", "", "void"), 4207);
        ajc$tjp_65 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logSAPHanaJarDetails", "branobex.connector.SAPHANAConnector", "", "", "",
                "void"), 4244);
        ajc$tjp_66 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "initializePreparedStatements", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.Schema:branobex.object.Filter:java.util.Map",
                "connection:schema:filter:options", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 4268);
        ajc$tjp_67 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getResultSet", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.Schema:branobex.object.Filter:java.util.Map",
                "connection:schema:filter:options", "java.sql.SQLException:branobex.connector.ConnectorException",
                "java.sql.ResultSet"), 4320);
        ajc$tjp_68 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logTerminatedAccounts", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "branobex.connector.ConnectorException",
                "void"), 4343);
        ajc$tjp_69 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logFutureDatedAccounts", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "branobex.connector.ConnectorException",
                "void"), 4372);
        ajc$tjp_7 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectInternal", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:java.lang.String:java.util.Map:branobex.object.Schema",
                "connection:objectType:identity:options:schema",
                "branobex.connector.ObjectNotFoundException:branobex.connector.ConnectorException",
                "branobex.object.ResourceObject"), 816);
        ajc$tjp_70 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "logActiveAccounts", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:sql", "branobex.connector.ConnectorException",
                "void"), 4399);
        ajc$tjp_71 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getPasswordPolicyDetails", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:query", "java.lang.Exception", "void"), 4422);
        ajc$tjp_72 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildObject", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.Schema:java.sql.ResultSet", "connection:schema:result",
                "java.sql.SQLException:branobex.connector.ConnectorException", "branobex.object.ResourceObject"),
                4757);
        // resolveRoleName is public, "1", and declares only SQLException. Its two String
        // parameters are distinguished only by name, roleName first and schemaName second.
        ajc$tjp_73 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "resolveRoleName", "branobex.connector.SAPHANAConnector",
                "java.lang.String:java.lang.String", "roleName:schemaName", "java.sql.SQLException", "java.lang.String"),
                4941);
        // handleStatusMapping takes a java.util.Map and a primitive long and declares nothing. The
        // map's generic types are erased from the string.
        ajc$tjp_74 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleStatusMapping", "branobex.connector.SAPHANAConnector",
                "java.util.Map:long", "resultSetMap:id", "", "void"), 4954);
        ajc$tjp_75 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addPrivileges", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.ResourceObject:long", "connection:object:id",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 4992);
        ajc$tjp_76 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "addSAMLDetails", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.ResourceObject:long:java.lang.String",
                "connection:object:id:schemaName", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 5050);
        ajc$tjp_77 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getAuthenticationTypeList", "branobex.connector.SAPHANAConnector",
                "java.sql.ResultSet", "result", "java.sql.SQLException", "java.util.List"), 5094);
        ajc$tjp_78 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateObjectsSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5132);
        ajc$tjp_79 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "returnSQLForAggregationOrGet", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5238);
        ajc$tjp_8 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "provision", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan", "plan", "branobex.tools.GeneralException",
                "branobex.object.ProvisioningResult"), 877);
        ajc$tjp_80 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeMapWithQueries", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "void"), 5283);
        ajc$tjp_81 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "initializeAndValidateDateForTerminatedAccounts",
                "branobex.connector.SAPHANAConnector", "java.sql.Connection", "connection",
                "branobex.connector.ConnectorException:java.sql.SQLException", "void"), 5309);
        ajc$tjp_82 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getSystemDateInSpecifiedFormat", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String", "connection:format",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.lang.String"), 5357);
        ajc$tjp_83 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "isSQLInjectionSafe", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.lang.String:int", "connection:inputToValidate:expectedTokens",
                "java.sql.SQLException:branobex.connector.ConnectorException", "boolean"), 5393);
        ajc$tjp_84 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5432);
        ajc$tjp_85 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateActiveAccountSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5490);
        ajc$tjp_86 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateTerminatedAccountSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5544);
        ajc$tjp_87 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "iterateFutureDatedAccountSQL", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:branobex.object.Filter:java.util.Map:java.sql.Connection",
                "schema:filter:options:connection", "branobex.connector.ConnectorException:java.sql.SQLException",
                "java.lang.String"), 5597);
        ajc$tjp_88 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "buildColumnNames", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema:java.util.Map:java.sql.Connection", "schema:options:connection",
                "branobex.connector.ConnectorException:java.sql.SQLException", "java.lang.String"), 5649);
        ajc$tjp_89 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getResultSetMetaData", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:java.sql.PreparedStatement", "connection:statement",
                "java.sql.SQLException:branobex.connector.ConnectorException", "java.sql.ResultSet"), 5745);
        ajc$tjp_9 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.SAPHANAConnector",
                "branobex.object.ProvisioningPlan$AbstractRequest", "objectReq",
                "branobex.connector.ObjectNotFoundException:java.lang.Exception", "void"), 932);
        ajc$tjp_90 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getCustomUserParameters", "branobex.connector.SAPHANAConnector",
                "branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "java.util.List"), 5761);
        ajc$tjp_91 = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getObjectName", "branobex.connector.SAPHANAConnector",
                "branobex.object.ResourceObject", "object", "", "java.lang.String"), 5789);
        // "0" means no modifier bits at all: addObjectRoles has package access, being neither
        // public, private nor protected. It is the only signature here with this value.
        ajc$tjp_92 = factory.makeSJP("method-execution",
                factory.makeMethodSig("0", "addObjectRoles", "branobex.connector.SAPHANAConnector",
                "java.sql.Connection:branobex.object.ResourceObject:long:java.lang.String",
                "connection:object:id:schemaName", "java.sql.SQLException:branobex.connector.ConnectorException",
                "void"), 5803);
        ajc$tjp_93 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "buildMapFromResultSetData", "branobex.connector.SAPHANAConnector",
                "java.sql.ResultSet", "result", "branobex.connector.ConnectorException", "java.util.Map"), 5931);
        // The four lambdas in ajc$tjp_94 to ajc$tjp_97 each capture a single long id and are all
        // "1002". Only the trailing number in their names, $163 down to $160, tells them apart.
        ajc$tjp_94 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$163", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5912);
        ajc$tjp_95 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$162", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5907);
        ajc$tjp_96 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$161", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5897);
        ajc$tjp_97 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$addObjectRoles$160", "branobex.connector.SAPHANAConnector",
                "long", "id", "", "java.lang.Object"), 5891);
        // This addObjectRoles lambda is "100a" and captures a String and a long. It uses the same
        // pair of names as the addPrivileges and addSAMLDetails lambdas in ajc$tjp_117 and
        // ajc$tjp_114.
        ajc$tjp_98 = factory.makeSJP("method-execution",
                factory.makeMethodSig("100a", "lambda$addObjectRoles$159", "branobex.connector.SAPHANAConnector",
                "java.lang.String:long", "objNameToLog:timeForPrivilegeQueryExecution", "", "java.lang.Object"), 5850);
        // This is the last assignment in the text order of the suffixes, ending with ajc$tjp_99,
        // although numerically the highest suffix is ajc$tjp_258. A new static part can be added
        // anywhere in this method, as long as it comes after the Factory is created.
        ajc$tjp_99 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$getCustomUserParameters$158",
                "branobex.connector.SAPHANAConnector", "", "", "", "java.lang.Object"), 5777);
    }
}
