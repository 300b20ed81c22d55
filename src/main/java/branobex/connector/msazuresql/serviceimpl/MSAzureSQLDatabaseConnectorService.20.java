package branobex.connector.msazuresql.serviceimpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import branobex.connector.JDBCConnector;

public class MSAzureSQLDatabaseConnectorService extends JDBCConnector
{
	/**
	 * Each static part describes one join point shared by all instances: its kind, signature and
	 * source line. The index in the name only tells the fields apart and does not follow line
	 * order.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;

	/**
	 * This is a non-static inner class, so every iterator is bound to one connector instance.
	 */
	protected class MSAzureSQLDatabaseGroupIterator extends branobex.connector.JDBCConnector.JDBCObjectIterator
	{

		/**
		 * These fields belong only to the inner class and do not share values with the outer
		 * class's fields of the same names.
		 */
		private static JoinPoint.StaticPart ajc$tjp_0;
		private static JoinPoint.StaticPart ajc$tjp_1;
		private static JoinPoint.StaticPart ajc$tjp_10;
		private static JoinPoint.StaticPart ajc$tjp_11;
		private static JoinPoint.StaticPart ajc$tjp_12;
		private static JoinPoint.StaticPart ajc$tjp_13;
		private static JoinPoint.StaticPart ajc$tjp_14;
		private static JoinPoint.StaticPart ajc$tjp_15;
		private static JoinPoint.StaticPart ajc$tjp_16;
		private static JoinPoint.StaticPart ajc$tjp_17;
		private static JoinPoint.StaticPart ajc$tjp_2;
		private static JoinPoint.StaticPart ajc$tjp_3;
		private static JoinPoint.StaticPart ajc$tjp_4;
		private static JoinPoint.StaticPart ajc$tjp_5;
		private static JoinPoint.StaticPart ajc$tjp_6;
		private static JoinPoint.StaticPart ajc$tjp_7;
		private static JoinPoint.StaticPart ajc$tjp_8;
		private static JoinPoint.StaticPart ajc$tjp_9;

		/**
		 * Builds the join point descriptors used for tracing the group iterator's
		 * constructor, methods and static initialization.
		 */
		private static void ajc$preClinit()
		{
			// The file name and class given here become the source location that every join point
			// built by this factory reports.
			Factory factory = new Factory("MSAzureSQLDatabaseConnectorService.java",
					MSAzureSQLDatabaseGroupIterator.class);
			// Modifier strings are java.lang.reflect.Modifier bit values in decimal, so "1" is
			// public. The constructor lists the enclosing connector as its first parameter,
			// this$0, because a non-static inner class needs an outer instance. The final
			// argument, 5090, is the source line the join point reports.
			ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService:branobex.object.Schema:java.sql.PreparedStatement:java.sql.ResultSet:java.sql.Connection",
					"this$0:schema:statement:result:con", ""), 5090);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "hasNext",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "boolean"),
					5098);
			// A modifier of "2" marks a private method.
			ajc$tjp_10 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "closeServerRoleGlobalPreparedStmt",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5343);
			ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("2",
					"getPermissionsOptimized",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
					"java.sql.Connection:branobex.object.ResourceObject", "connection:object",
					"branobex.connector.ConnectorException", "void"), 5364);
			// Parameter types and parameter names are both colon-separated and pair up by
			// position. Both lists must keep the same length and order, or the reported argument
			// names will not line up with the types.
			ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("2",
					"getDirectPermissionsToDBPrincipal",
					"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
					"java.sql.Connection:branobex.object.ResourceObject:java.util.ArrayList",
					"connection:object:permissionList",
					"branobex.connector.ConnectorException:java.sql.SQLException", "java.sql.ResultSet"),
					5398);
			ajc$tjp_13 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "setPermissions",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.sql.ResultSet:java.util.ArrayList",
							"resultSet:permissionList", "java.sql.SQLException", "void"),
					5418);
			ajc$tjp_14 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "closeOpenCursors",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5492);
			ajc$tjp_15 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "close",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5511);
			ajc$tjp_16 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "populateROTime",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "void"),
					5550);
			// A modifier of "8" means static. The line is 0 because static initialization has no
			// single source line.
			ajc$tjp_17 = factory.makeSJP("staticinitialization",
					factory.makeInitializerSig("8",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator"),
					0);
			// An empty string means the method takes no parameters or declares no exceptions. Here
			// "next" takes none and returns a ResourceObject.
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1", "next",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "branobex.object.ResourceObject"),
					5112);
			ajc$tjp_3 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "getGroupDetailsIntoMap",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"branobex.connector.msazuresql.util.Group", "groupDetails", "", "java.util.Map"),
					5120);
			ajc$tjp_4 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "processGroup",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "", "boolean"),
					5140);
			ajc$tjp_5 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "handleROCreationWithQueryStats",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"", "", "branobex.connector.ConnectorException", "branobex.object.ResourceObject"),
					5184);
			// The exception list is colon-separated in the same way, so this method declares both
			// ConnectorException and SQLException.
			ajc$tjp_6 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "fetchGroupsAndPrepareCache",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.lang.String:java.lang.String:java.lang.Object:boolean", "dbName:statsLabel:arg:flag",
							"branobex.connector.ConnectorException:java.sql.SQLException", "void"),
					5217);
			ajc$tjp_7 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "getAllDatabaseRolesQuery",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.lang.String", "dbName", "", "java.lang.String"),
					5263);
			ajc$tjp_8 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "getAllDatabaseRolesQueryMaster",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"java.lang.String", "dbName", "", "java.lang.String"),
					5279);
			ajc$tjp_9 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2", "processGroupObject",
							"branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseConnectorService$MSAzureSQLDatabaseGroupIterator",
							"branobex.object.Schema:java.util.Map:java.sql.Connection",
							"schema:group:conn", "branobex.connector.ConnectorException",
							"branobex.object.ResourceObject"),
					5294);
		}
	}
}
