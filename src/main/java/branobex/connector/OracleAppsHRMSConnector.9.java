package branobex.connector;
import connector.common.logging.ConnectorTracingAspect;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Connector for ORACLE APPS HRMS. Holds the aspect instance accessor and the
 * join point descriptors for its traced methods.
 */
public class OracleAppsHRMSConnector extends JDBCConnector {

	/**
	 * Static and shared by every connector instance, so all instances report through the same
	 * aspect object. It is not assigned here, so callers of the accessor below must allow for a
	 * null result.
	 */
	private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
	/**
	 * Each descriptor from here to ajc$tjp_50 is written once, in ajc$preClinit, and stays null
	 * until that runs. Adding a traced member means adding a field here and a matching assignment
	 * there.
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

	/**
	 * Hands out whatever aspect instance the static field holds. No instance is created here.
	 */
	public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
		return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
	}

	/**
	 * Builds the static join point descriptors (signature and source line) used
	 * when tracing the connector's constructor and methods.
	 */
	private static void ajc$preClinit() {
		// The file name and class given here become the source location attached to every
		// descriptor built below. Renaming the class or file without updating this call makes
		// traces point at the wrong place.
		Factory factory = new Factory("OracleAppsHRMSConnector.java", OracleAppsHRMSConnector.class);
		// Assignments run in the string order of the field names (0, 1, 10, 11, ... 2, 20 ...),
		// not numeric order. Order has no effect, since each call sets its own field and reads
		// none of the others.
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Application", "application", ""), 102);
		// The modifier strings follow java.lang.reflect.Modifier: "1" is public, "2" is private
		// and "8" is static. Parameter types, parameter names and thrown types are each
		// colon-separated lists, and an empty string means none. For example, the
		// "checkIfPersonExist" entry below pairs "java.lang.String:java.sql.Connection" with
		// "person_id:connection". Both lists must hold the same number of entries in the same
		// order, or the names are matched to the wrong types.
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getHRMSBatchSize", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"", "int"), 189);
		ajc$tjp_10 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "checkIfPersonExist", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:java.sql.Connection", "person_id:connection",
				"branobex.connector.ConnectorException", "java.lang.String"), 730);
		// Nested types are written with '$', as in ProvisioningPlan$AbstractRequest. The string
		// must use this binary-name form, not the dotted source form, or it will not match the
		// real type name.
		ajc$tjp_11 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "setUserAttributes", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 778);
		ajc$tjp_12 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "checkIfUpdateModeSelected", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.List", "provisioning_list", "", "java.lang.String"), 876);
		ajc$tjp_13 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "createEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.Map:java.sql.Connection", "attrMap:connection",
				"java.sql.SQLException:branobex.connector.ConnectorException", "void"), 907);
		ajc$tjp_14 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getCreateProcedureQuery", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.Map", "attrMap", "", "java.lang.String"), 1037);
		ajc$tjp_15 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getFormattedDate", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.Object", "objAttrValue", "branobex.connector.ConnectorException", "java.lang.String"), 1111);
		ajc$tjp_16 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "addJobToEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String", "connection:job:start_date",
				"java.sql.SQLException:branobex.connector.ConnectorException", "void"), 1153);
		ajc$tjp_17 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getJobProcedureQuery", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String", "start_date", "", "java.lang.String"), 1181);
		ajc$tjp_18 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getJobIdFromJobName", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:job", "branobex.connector.ConnectorException",
				"java.lang.Long"), 1241);
		ajc$tjp_19 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getAssignmentIdOfEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "branobex.connector.ConnectorException", "java.lang.Long"), 1274);
		// Here "1" marks testConfiguration as public, unlike the private helpers that use "2". If
		// a method's visibility changes, this string must change with it, or the traced signature
		// will not match the real one.
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "testConfiguration", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "void"), 202);
		ajc$tjp_20 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "attrMapForCreateUser", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AttributeRequest:java.util.Map", "provElements:attrMap",
				"branobex.connector.ConnectorException", "void"), 1310);
		// An empty thrown-types string means the signature declares no checked exceptions. The
		// return type is the raw java.util.List, with no generic arguments recorded.
		ajc$tjp_21 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getSupportedFeatures", "branobex.connector.OracleAppsHRMSConnector", "",
				"", "", "java.util.List"), 1376);
		ajc$tjp_22 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 1398);
		ajc$tjp_23 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "disable", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 1464);
		ajc$tjp_24 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "disableEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:nativeIdentity",
				"branobex.connector.ConnectorException", "boolean"), 1495);
		ajc$tjp_25 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "actualTerminateEmp", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:long:java.util.Map", "connection:personTypeId:periodOfServiceIdDetails",
				"branobex.connector.ConnectorException", "boolean"), 1523);
		ajc$tjp_26 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getactualTerminateUserQuery", "branobex.connector.OracleAppsHRMSConnector",
				"", "", "", "java.lang.String"), 1552);
		ajc$tjp_27 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getServiceIdAndObjectVerNumOfPerson",
				"branobex.connector.OracleAppsHRMSConnector", "java.sql.Connection:java.lang.String",
				"connection:nativeIdentity", "branobex.connector.ConnectorException", "java.util.Map"), 1671);
		ajc$tjp_28 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getPersonTypeIdOfExEmployee", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:nativeidentity",
				"branobex.connector.ConnectorException", "long"), 1724);
		ajc$tjp_29 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getBusinessGrpIdFromPerson", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:nativeidentity",
				"branobex.connector.ConnectorException", "java.lang.Long"), 1764);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDefaultSchemas", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"", "java.util.List"), 232);
		ajc$tjp_30 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "create", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 1802);
		ajc$tjp_31 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "provision", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan", "plan",
				"branobex.tools.GeneralException:branobex.connector.ConnectorException",
				"branobex.object.ProvisioningResult"), 1825);
		ajc$tjp_32 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getApplicationIdFromAppName", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "", "void"), 1915);
		ajc$tjp_33 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getResponsibilityIdFromKey", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "", "void"), 1944);
		ajc$tjp_34 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "schemaForRequest", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest", "request",
				"branobex.connector.SchemaNotDefinedException", "branobex.object.Schema"), 1977);
		ajc$tjp_35 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "initObjectType", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "void"), 1997);
		// Four thrown types are joined by colons in declaration order, so this one string carries
		// the method's whole throws clause.
		ajc$tjp_36 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getObject", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options",
				"branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException",
				"branobex.object.ResourceObject"), 2023);
		// The last argument to makeSJP is the source position reported for the join point. It has
		// to be kept in step with the method's location in the source, or traces will name the
		// wrong line.
		ajc$tjp_37 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "aggregationQueryForProxyUser",
				"branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema:java.sql.Connection:java.lang.String:java.util.Map", "schema:con:id:options",
				"branobex.connector.ObjectNotFoundException", "branobex.object.ResourceObject"), 2111);
		// The return type is named through the superclass's nested type,
		// JDBCConnector$JDBCObjectIterator, so renaming that nested class also requires updating
		// this string.
		ajc$tjp_38 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "iterateObjects", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options",
				"branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 2254);
		ajc$tjp_39 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getWorkTelephoneAttribute", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String", "connection:personId", "branobex.connector.ConnectorException",
				"java.lang.String"), 2334);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "checkDateFormat", "branobex.connector.OracleAppsHRMSConnector",
				"java.lang.String:boolean", "srcDate:fromProvision", "branobex.connector.ConnectorException",
				"java.lang.String"), 290);
		ajc$tjp_40 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "iterateObjectsSQL", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"", "java.lang.String"), 2366);
		ajc$tjp_41 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "iterateObjectsSQLForAllValidEmpAndContractors",
				"branobex.connector.OracleAppsHRMSConnector", "", "", "", "java.lang.String"), 2391);
		ajc$tjp_42 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "buildObject", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:branobex.object.Schema:java.sql.ResultSet:java.util.Map:boolean",
				"connection:schema:result:options:isSingle",
				"java.sql.SQLException:branobex.connector.ConnectorException:branobex.tools.GeneralException",
				"branobex.object.ResourceObject"), 2428);
		ajc$tjp_43 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getMapWithFormatedDates", "branobex.connector.OracleAppsHRMSConnector",
				"java.util.Map", "map", "", "void"), 2451);
		// This is the longest parameter list here, with seven types and seven names. A parameter
		// added to or removed from populateObject must be mirrored in both lists at the same
		// position.
		ajc$tjp_44 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "populateObject", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema:java.sql.Connection:java.lang.String:java.util.Map:java.util.List:java.util.List:boolean",
				"schema:con:personId:options:personIds:nextList:isPersonIdsExists",
				"java.lang.Exception:branobex.connector.ObjectNotFoundException", "branobex.object.ResourceObject"),
				2493);
		// A primitive parameter is written by its keyword, "int", with no package.
		ajc$tjp_45 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getPlaceHolder", "branobex.connector.OracleAppsHRMSConnector", "int",
				"count", "", "java.lang.String"), 2699);
		// The boolean parameter and the int return type are primitives and appear as bare
		// keywords, in the same way as the "long" in the actualTerminateEmp entry.
		ajc$tjp_46 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getUserIdForProxyUser", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String:boolean",
				"connection:query:loggedInUserName:isProvision", "branobex.connector.ConnectorException", "int"), 2727);
		ajc$tjp_47 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "initializeProxyUser", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:boolean", "connection:isProvision", "branobex.connector.ConnectorException",
				"void"), 2779);
		ajc$tjp_48 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getPersonalData", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.Schema:java.sql.Connection:java.lang.String:java.util.Map",
				"schema:con:personId:options", "", "branobex.object.ResourceObject"), 2796);
		ajc$tjp_49 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "groupAggregation", "branobex.connector.OracleAppsHRMSConnector", "", "",
				"java.sql.SQLException", "branobex.object.ResourceObject"), 2838);
		ajc$tjp_5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.OracleAppsHRMSConnector", "",
				"", "", "java.util.List"), 317);
		// This is the class's own static initializer, so it uses makeInitializerSig with modifier
		// "8" (static), not a method or constructor signature.
		ajc$tjp_50 = factory.makeSJP("staticinitialization",
				factory.makeInitializerSig("8", "branobex.connector.OracleAppsHRMSConnector"), 62);
		// The modify entry declares only ConnectorException, while updateEmailDetails below lists
		// three thrown types. Each string mirrors its own method's throws clause, not a shared
		// one.
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "modify", "branobex.connector.OracleAppsHRMSConnector",
				"branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema:java.sql.Connection",
				"objectReq:schema:connection", "branobex.connector.ConnectorException", "void"), 355);
		ajc$tjp_7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "updateWorkTelephone", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest",
				"connection:personId:phoneNumber:attributeRequest", "branobex.connector.ConnectorException", "void"),
				368);
		ajc$tjp_8 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "updateEmailDetails", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection:java.lang.String:java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest:java.lang.String",
				"connection:personId:employeeEmail:attributeRequest:updateMode",
				"branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException:java.sql.SQLException",
				"void"), 526);
		ajc$tjp_9 = factory.makeSJP("method-execution",
				factory.makeMethodSig("2", "getCurrentDate", "branobex.connector.OracleAppsHRMSConnector",
				"java.sql.Connection", "connection", "branobex.connector.ConnectorException", "java.util.Date"), 696);
	}
}
