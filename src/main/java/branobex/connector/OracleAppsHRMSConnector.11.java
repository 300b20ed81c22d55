package branobex.connector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class OracleAppsHRMSConnector extends JDBCConnector {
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

 static enum UpdateModes {
  CORRECTION,
  UPDATE,
  UPDATE_CHANGE_INSERT,
  UPDATE_OVERRIDE
 }

 static enum ObjectType {
  UNKNOWN,
  ACCOUNT,
  ROLE
 }

 protected class OracleAppsHRMSObjectIterator extends JDBCObjectIterator {
  /**
   * Each descriptor is assigned once in ajc$preClinit. The numeric suffix is only an identifier
   * and does not follow method order: tjp_10 is close and tjp_11 is the static initializer.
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

  // Builds the AspectJ join point descriptors for the iterator's advised members.
  private static void ajc$preClinit() {
   // The file name and class given to the factory are what every descriptor built below reports as
   // its source location.
   Factory factory = new Factory("OracleAppsHRMSConnector.java", OracleAppsHRMSObjectIterator.class);
   // Parameter types and names are colon-separated lists that must match in count and order. Here
   // six types pair with this$0, schema, statement, result, con and options, where this$0 is the
   // enclosing connector instance. The final 2876 is the source line the join point reports.
   ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "branobex.connector.OracleAppsHRMSConnector:branobex.object.Schema:java.sql.PreparedStatement:java.sql.ResultSet:java.sql.Connection:java.util.Map", "this$0:schema:statement:result:con:options", "java.sql.SQLException"), 2876);
   // The modifier string is a java.lang.reflect.Modifier value: "1" is PUBLIC, "2" on
   // getBatchPersonId is PRIVATE, and "8" on the initializer is STATIC.
   ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "init", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "java.sql.SQLException", "void"), 2891);
   ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "close", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "", "void"), 3192);
   // Unlike the member descriptors, the static initializer carries line 0.
   ajc$tjp_11 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator"), 0);
   ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasNext", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "", "boolean"), 2907);
   ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "initValidAggQuery", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "java.sql.SQLException", "boolean"), 3014);
   ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getBatchPersonId", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "int", "batchSizeForHRMSEnhancedAgg", "", "java.util.List"), 3033);
   ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkCreatedByBranobexUser", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "java.lang.String", "id", "branobex.connector.ObjectNotFoundException", "boolean"), 3055);
   ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkResourceObjectStatus", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "java.lang.String", "id", "branobex.connector.ObjectNotFoundException", "boolean"), 3091);
   // "java.util.List:boolean" pairs with "personIds:isPersonIdsExists", so List goes with
   // personIds and boolean with isPersonIdsExists.
   ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkResourceObjectStatusForIds", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "java.util.List:boolean", "personIds:isPersonIdsExists", "branobex.connector.ObjectNotFoundException", "boolean"), 3119);
   ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "next", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "java.util.NoSuchElementException", "branobex.object.ResourceObject"), 3150);
   ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "closeOpenCursors", "branobex.connector.OracleAppsHRMSConnector$OracleAppsHRMSObjectIterator", "", "", "", "void"), 3178);
  }
 }
}
