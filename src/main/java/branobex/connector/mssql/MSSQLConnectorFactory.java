/*
 * Picks one of two JDBC connector implementations for an application, based on its
 * useEnhancedConnector attribute, and returns it as an AbstractConnector. The constructor and the
 * factory method report entry, exit or throw to a ConnectorTracingAspect instance created in the
 * static initializer.
 */
package branobex.connector.mssql;

import connector.common.logging.ConnectorTracingAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.AbstractConnector;
import branobex.connector.JDBCConnector;
import branobex.connector.mssql.serviceimpl.MSSQLServerConnectorV1;
import branobex.connector.mssql.serviceimpl.MSSQLServerConnectorV2;
import branobex.object.Application;

public class MSSQLConnectorFactory {
	public MSSQLConnectorFactory() {
		// The class offers only a static method, but its constructor is traced in the same way as
		// a method.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, e);
			throw e;
		}
	}

	public static AbstractConnector getMSSQLConnectorImpl(Application application) {
		// The method is static, so the join point has null as this and target, and the application
		// is its only argument.
		JoinPoint point = Factory.makeJP(ajc$tjp_1, null, null, application);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
			// The value is a Boolean; if the call returns null, unboxing it in the test throws a
			// NullPointerException, which the catch reports and rethrows.
			Boolean enhancedConnector = application.getBooleanAttributeValue("useEnhancedConnector");
			JDBCConnector connector;
			// True builds MSSQLServerConnectorV2 and false builds MSSQLServerConnectorV1, each
			// given the same application.
			if (enhancedConnector) 
				connector = new MSSQLServerConnectorV2(application);
			else
				connector = new MSSQLServerConnectorV1(application);
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, connector);
			return connector;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * One aspect instance is shared by the whole class; static parts 0 and 1 describe the
	 * constructor and the factory method, and part 2 describes static initialization.
	 */
	private static transient ConnectorTracingAspect tracingAspectInstance;
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;

	static {
		// The static parts must be prepared and the aspect assigned before initLogger reads part
		// 2.
		ajc$preClinit();
		tracingAspectInstance = ConnectorTracingAspect
				.ajc$createAspectInstance("branobex.connector.mssql.MSSQLConnectorFactory");
		ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_2);
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("MSSQLConnectorFactory.java",
				MSSQLConnectorFactory.class);
		ajc$tjp_0 = factory.makeSJP("constructor-execution", factory
				.makeConstructorSig("1", "branobex.connector.mssql.MSSQLConnectorFactory",
						"", "", ""), 9);

		// The signature records AbstractConnector as the return type, matching the declaration
		// rather than the JDBCConnector local.
		ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("9",
				"getMSSQLConnectorImpl", "branobex.connector.mssql.MSSQLConnectorFactory",
				"branobex.object.Application", "application", "",
				"branobex.connector.AbstractConnector"), 18);

		ajc$tjp_2 = factory.makeSJP("staticinitialization", factory
				.makeInitializerSig("8", "branobex.connector.mssql.MSSQLConnectorFactory"),
				0);
	}

	public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
		return tracingAspectInstance;
	}
}
