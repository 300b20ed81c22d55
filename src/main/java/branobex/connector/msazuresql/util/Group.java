/*
 * Holds twelve string properties describing a named principal together with its database and
 * server, and routes the constructor and every accessor through one shared ConnectorTracingAspect
 * instance. Class initialisation first fills the static JoinPoint.StaticPart fields. It then
 * creates the aspect instance for this class name and hands it the static-initialisation part so
 * it can set up its logger. Each accessor builds a JoinPoint from its own static part, reports
 * entry, reads or writes its field, reports exit with the value read (or null for a setter), and
 * on any Throwable reports it and rethrows. No property is validated or converted, so values come
 * back exactly as stored and are null until set.
 */
package branobex.connector.msazuresql.util;

import connector.common.logging.ConnectorTracingAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class Group {
    /**
     * Every property is a plain String with no initial value, so a new Group returns null from
     * each getter until the matching setter runs; ids, dates and the fixed-role flag are kept as
     * text and never parsed here.
     */
    private String databaseName;
    private String serverName;
    private String databaseId;
    private String name;
    private String principalId;
    private String typeDesc;
    private String createDate;
    private String modifyDate;
    private String isFixedRole;
    private String owningPrincipalId;
    private String owningPrincipalName;
    private String defaultSchemaName;

    /**
     * The one tracing aspect shared by all Group instances and all accessors; it is assigned in
     * the static initialiser, so it is already set by the time any constructor or accessor can
     * run, and localAspectOf hands out this same object.
     */
    private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    /**
     * One static part per traced point: index 0 is the constructor, odd indices 1 to 23 are the
     * getters and even indices 2 to 24 the matching setters in field order, and 25 is the static
     * initialisation passed to initLogger.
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

    // Join points are built first, then the per-type tracing aspect is bound and its logger initialised.
    static {
        // This call must stay first, because it is what assigns ajc$tjp_25; calling initLogger
        // before it would pass null.
        ajc$preClinit();
        // The aspect instance is created once for the fully qualified class name and is then
        // reused by every instance method and constructor call.
        ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect.ajc$createAspectInstance("branobex.connector.msazuresql.util.Group");
        ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.initLogger(ajc$tjp_25);
    }

  /**
   * Assigns no field, so all twelve properties start as null; entry and exit are traced back to
   * back with ajc$tjp_0, and the catch runs only if one of those trace calls throws, in which case
   * construction fails.
   */
  public Group() {
      // The join point gets this as both executing object and target, and no arguments, since the
      // constructor takes none.
      JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceConstructorEntry(point);
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceConstructorExit(point);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceConstructorThrow(point, e);
          // Rethrowing the same Throwable keeps its type and stack trace for the caller, so
          // tracing reports the failure but never absorbs it.
          throw e;
      }
  }

  /**
   * Trace sequence shared by every accessor below: entry is reported before the field is touched
   * and exit receives the returned value; the try also covers the trace calls, so an exception
   * from traceMethodEntry or traceMethodExit is itself passed to traceMethodThrow and then
   * propagated.
   */
  public String getDatabaseName() {
      JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          // The value is held in a local so the very same reference is handed to traceMethodExit
          // and returned to the caller.
          String result = this.databaseName;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Stores the argument unchecked, so null or an empty string is kept as given; the argument is
   * also packed into the join point, which is how the tracer sees the incoming value.
   */
  public void setDatabaseName(String databaseName) {
      JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, databaseName);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.databaseName = databaseName;
          // Exit is reported with null because a setter has no result; if this call throws, the
          // field has already been assigned, so the new value stays even though the call ends in
          // an exception.
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Reads with ajc$tjp_3; a getter changes no state, so repeated calls return the same reference
   * until setServerName runs.
   */
  public String getServerName() {
      JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.serverName;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Stores the server name as given; nothing here checks it against databaseName or databaseId, so
   * a Group can hold any combination of the three.
   */
  public void setServerName(String serverName) {
      JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, serverName);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.serverName = serverName;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * The id is returned as a String, not a number, so any numeric use needs parsing by the caller,
   * including a check for null when it was never set.
   */
  public String getDatabaseId() {
      JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.databaseId;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Takes the id as text; a value such as "5" is stored verbatim and returned unchanged by
   * getDatabaseId.
   */
  public void setDatabaseId(String databaseId) {
      JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, databaseId);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.databaseId = databaseId;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Returns whatever setName last stored; nothing here requires the name to be non-empty or
   * unique.
   */
  public String getName() {
      JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.name;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Same entry, assign, exit sequence as the other setters, with ajc$tjp_8; replacing the name
   * changes no other field.
   */
  public void setName(String name) {
      JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, name);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.name = name;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Principal id and owning principal id are separate fields, and nothing keeps them equal or
   * distinct.
   */
  public String getPrincipalId() {
      JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.principalId;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * ajc$tjp_10 holds this setter's signature with the single parameter principalId, so its join
   * point carries exactly one argument.
   */
  public void setPrincipalId(String principalId) {
      JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, principalId);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.principalId = principalId;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Returns the type description as stored; this class enforces no set of allowed values.
   */
  public String getTypeDesc() {
      JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.typeDesc;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Any string, including null, replaces the previous type description.
   */
  public void setTypeDesc(String typeDesc) {
      JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, typeDesc);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.typeDesc = typeDesc;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Dates come back as the text that was set, so their format is whatever the caller supplied;
   * nothing here parses or compares them.
   */
  public String getCreateDate() {
      JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.createDate;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * No check that createDate comes before modifyDate; both setters accept any text, in any order.
   */
  public void setCreateDate(String createDate) {
      JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, createDate);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.createDate = createDate;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  public String getModifyDate() {
      JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.modifyDate;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Overwrites the previous modify date outright; the earlier value is not kept.
   */
  public void setModifyDate(String modifyDate) {
      JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, modifyDate);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.modifyDate = modifyDate;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * The flag is a String rather than a boolean, so callers decide how to read its text, and null
   * means it was never set.
   */
  public String getIsFixedRole() {
      JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.isFixedRole;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Stores the flag text as given, with no conversion to a boolean.
   */
  public void setIsFixedRole(String isFixedRole) {
      JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, isFixedRole);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.isFixedRole = isFixedRole;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Owning id and owning name are set separately, so a Group can carry one without the other.
   */
  public String getOwningPrincipalId() {
      JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.owningPrincipalId;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  public void setOwningPrincipalId(String owningPrincipalId) {
      JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, owningPrincipalId);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.owningPrincipalId = owningPrincipalId;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  public String getOwningPrincipalName() {
      JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.owningPrincipalName;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Stored independently of owningPrincipalId; updating one leaves the other as it was.
   */
  public void setOwningPrincipalName(String owningPrincipalName) {
      JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, owningPrincipalName);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.owningPrincipalName = owningPrincipalName;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Last getter, tied to ajc$tjp_23; like the others it returns null until its setter has run.
   */
  public String getDefaultSchemaName() {
      JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          String result = this.defaultSchemaName;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, result);
          return result;
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

  /**
   * Uses ajc$tjp_24, the highest accessor index; adding a property needs new static part fields,
   * their assignments in ajc$preClinit and the same try/catch tracing sequence in each new
   * accessor.
   */
  public void setDefaultSchemaName(String defaultSchemaName) {
      JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, defaultSchemaName);


      try {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodEntry(point);


          this.defaultSchemaName = defaultSchemaName;
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodExit(point, null);
      } catch(Throwable e) {
          ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance.traceMethodThrow(point, e);
          throw e;
      }
  }

    /**
     * Builds every static part from one Factory bound to Group.class; they are assigned in string
     * order of the field suffix (1, 10, 11, ..., 2, 20, ...) rather than numeric order, and since
     * none reads another the order among them has no effect, but all must finish before the aspect
     * instance is created.
     */
    private static void ajc$preClinit() {
        // The file name and class recorded here are shared by every static part built from this
        // factory.
        Factory factory = new Factory("Group.java", Group.class);
        // The constructor signature lists no parameter types, names or exceptions, matching the
        // no-argument constructor.
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.msazuresql.util.Group", "", "", ""), 7);
        // Getter signatures list no parameters and return java.lang.String; the setter signatures
        // list one java.lang.String parameter with its name and return void.
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatabaseName", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 26);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setPrincipalId", "branobex.connector.msazuresql.util.Group", "java.lang.String", "principalId", "", "void"), 62);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getTypeDesc", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 66);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setTypeDesc", "branobex.connector.msazuresql.util.Group", "java.lang.String", "typeDesc", "", "void"), 70);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCreateDate", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 74);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCreateDate", "branobex.connector.msazuresql.util.Group", "java.lang.String", "createDate", "", "void"), 78);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getModifyDate", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 82);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setModifyDate", "branobex.connector.msazuresql.util.Group", "java.lang.String", "modifyDate", "", "void"), 86);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIsFixedRole", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 90);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setIsFixedRole", "branobex.connector.msazuresql.util.Group", "java.lang.String", "isFixedRole", "", "void"), 94);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOwningPrincipalId", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 98);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatabaseName", "branobex.connector.msazuresql.util.Group", "java.lang.String", "databaseName", "", "void"), 30);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setOwningPrincipalId", "branobex.connector.msazuresql.util.Group", "java.lang.String", "owningPrincipalId", "", "void"), 102);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getOwningPrincipalName", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 106);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setOwningPrincipalName", "branobex.connector.msazuresql.util.Group", "java.lang.String", "owningPrincipalName", "", "void"), 110);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDefaultSchemaName", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 114);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDefaultSchemaName", "branobex.connector.msazuresql.util.Group", "java.lang.String", "defaultSchemaName", "", "void"), 118);
        // This staticinitialization part is the one handed to initLogger in the static block.
        ajc$tjp_25 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.msazuresql.util.Group"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getServerName", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 34);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setServerName", "branobex.connector.msazuresql.util.Group", "java.lang.String", "serverName", "", "void"), 38);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatabaseId", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 42);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setDatabaseId", "branobex.connector.msazuresql.util.Group", "java.lang.String", "databaseId", "", "void"), 46);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getName", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 50);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setName", "branobex.connector.msazuresql.util.Group", "java.lang.String", "name", "", "void"), 54);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPrincipalId", "branobex.connector.msazuresql.util.Group", "", "", "", "java.lang.String"), 58);
    }

    /**
     * Returns the single shared aspect instance, the same object every traced call in this class
     * uses, so a caller gets the instance that has already received initLogger.
     */
    public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
        return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    }
}
