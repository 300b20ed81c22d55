/*
 * Holds four string values that pair a role principal with a member principal, each stored and
 * read through plain setters and getters. Every constructor and accessor call is reported to the
 * shared ConnectorTracingAspect instance as entry, then exit or throw, using a join point built
 * from a static part prepared once per class. The static initializer must prepare those static
 * parts and create the aspect instance before any object is made or any accessor runs, because
 * every traced call reads both.
 */
package branobex.connector.msazuresql.util;

import connector.common.logging.ConnectorTracingAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoleMembership {
	/**
	 * The four values start as null and change only through their setters, which store whatever
	 * they are given, including null or an empty string, without checks.
	 */
	private String rolePrincipalID;
	private String rolePrincipalName;
	private String memberPrincipalID;
	private String memberPrincipalName;

	public RoleMembership() {
		// The constructor takes no arguments, so the join point carries only this, passed as both
		// the executing object and the target.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
		try {
			// Entry and exit are reported back to back because the constructor body does no work,
			// so all four fields stay null.
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
		} catch (Throwable e) {
			// A throwable from either trace call is reported and then rethrown unchanged, so
			// callers see the same exception the body raised.
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, e);
			throw e;
		}
	}

	public String getRolePrincipalID() {
		// Each getter builds its join point from its own static part, so the tracing output names
		// the accessor that ran.
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			// The field is copied to a local first so that the value reported to traceMethodExit
			// and the value returned are the same reference.
			String result = this.rolePrincipalID;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	public void setRolePrincipalID(String rolePrincipalID) {
		// The new value goes into the join point as its argument, so entry tracing sees it before
		// the field is overwritten.
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, rolePrincipalID);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			this.rolePrincipalID = rolePrincipalID;
			// Setters return nothing, so null is passed as the exit result.
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Same entry, read, exit and rethrow sequence as the role principal ID getter, using static
	 * part 3.
	 */
	public String getRolePrincipalName() {
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			String result = this.rolePrincipalName;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Same sequence as the other setters; a second call simply replaces the earlier name.
	 */
	public void setRolePrincipalName(String rolePrincipalName) {
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, rolePrincipalName);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			this.rolePrincipalName = rolePrincipalName;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	public String getMemberPrincipalID() {
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			String result = this.memberPrincipalID;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Uses static part 6; the argument recorded in the join point is the member principal ID being
	 * stored.
	 */
	public void setMemberPrincipalID(String memberPrincipalID) {
		JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, memberPrincipalID);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			this.memberPrincipalID = memberPrincipalID;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	public String getMemberPrincipalName() {
		JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			String result = this.memberPrincipalName;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, result);
			return result;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Last traced accessor, tied to static part 8.
	 */
	public void setMemberPrincipalName(String memberPrincipalName) {
		JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, memberPrincipalName);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			this.memberPrincipalName = memberPrincipalName;
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, null);
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * One aspect instance is shared by every RoleMembership object; it is assigned once in the
	 * static initializer and handed out by the localAspectOf method.
	 */
	private static transient ConnectorTracingAspect tracingAspectInstance;
	/**
	 * Static parts 0 to 8 match the constructor and the eight accessors in order, and part 9
	 * describes static initialization.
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

	static {
		// Order matters: the static parts must exist before initLogger reads part 9, and the
		// aspect instance must be assigned before localAspectOf is called, or that call returns
		// null and initLogger throws a NullPointerException.
		ajc$preClinit();
		tracingAspectInstance = ConnectorTracingAspect
				.ajc$createAspectInstance("branobex.connector.msazuresql.util.RoleMembership");
		ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_9);
	}

	private static void ajc$preClinit() {
		// The factory is bound to the source file name and class, and each makeSJP call records a
		// join point kind, a signature and a number.
		Factory factory = new Factory("RoleMembership.java",
				RoleMembership.class);
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "branobex.connector.msazuresql.util.RoleMembership", "", "", ""), 5);

		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getRolePrincipalID",
						"branobex.connector.msazuresql.util.RoleMembership",
						"", "", "", "java.lang.String"), 12);

		// Setter signatures list the parameter type and name, which lets tracing label the
		// argument recorded in the join point.
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setRolePrincipalID",
						"branobex.connector.msazuresql.util.RoleMembership",
						"java.lang.String", "rolePrincipalID", "", "void"), 16);

		ajc$tjp_3 = factory.makeSJP(
				"method-execution",
				factory.makeMethodSig("1", "getRolePrincipalName",
						"branobex.connector.msazuresql.util.RoleMembership",
						"", "", "", "java.lang.String"), 20);

		ajc$tjp_4 = factory.makeSJP(
				"method-execution",
				factory.makeMethodSig("1", "setRolePrincipalName",
						"branobex.connector.msazuresql.util.RoleMembership",
						"java.lang.String", "rolePrincipalName", "", "void"),
				24);

		ajc$tjp_5 = factory.makeSJP(
				"method-execution",
				factory.makeMethodSig("1", "getMemberPrincipalID",
						"branobex.connector.msazuresql.util.RoleMembership",
						"", "", "", "java.lang.String"), 28);

		ajc$tjp_6 = factory.makeSJP(
				"method-execution",
				factory.makeMethodSig("1", "setMemberPrincipalID",
						"branobex.connector.msazuresql.util.RoleMembership",
						"java.lang.String", "memberPrincipalID", "", "void"),
				32);

		ajc$tjp_7 = factory
				.makeSJP(
						"method-execution",
						factory.makeMethodSig(
								"1",
								"getMemberPrincipalName",
								"branobex.connector.msazuresql.util.RoleMembership",
								"", "", "", "java.lang.String"), 36);

		ajc$tjp_8 = factory
				.makeSJP(
						"method-execution",
						factory.makeMethodSig(
								"1",
								"setMemberPrincipalName",
								"branobex.connector.msazuresql.util.RoleMembership",
								"java.lang.String", "memberPrincipalName", "",
								"void"), 40);

		// This static part belongs to no method; its only use is as the argument to initLogger.
		ajc$tjp_9 = factory
				.makeSJP(
						"staticinitialization",
						factory.makeInitializerSig("8",
								"branobex.connector.msazuresql.util.RoleMembership"),
						0);
	}

	/**
	 * Every traced call reaches the aspect through this method; it returns null only while the
	 * static initializer has not yet assigned the instance.
	 */
	public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
		return tracingAspectInstance;
	}
}
