/*
 * Turns failures raised while the MSSQL connector works into ConnectorException subclasses that
 * carry message keys, then logs and throws them. handleException finds the root cause and, for a
 * SQLServerException, reduces it to an "errorCode_SQLState" string via extractCompareString.
 * prepareException then routes by operation type: test-connection failures are matched against
 * known codes and stack text in handleTestConfigurationException, and everything else gets a
 * generic error. Apart from rethrowing a ConnectorException that already has a detailed error,
 * every path ends in buildAndThrowException, which always throws. Each method and the constructor
 * report entry, exit and thrown errors to one shared ConnectorTracingAspect instance.
 */
package branobex.connector.mssql.serviceimpl;

import com.microsoft.sqlserver.jdbc.SQLServerException;

import connector.common.Util;
import connector.common.logging.ConnectorTracingAspect;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.ConnectionFailedException;
import branobex.connector.ConnectorException;
import branobex.connector.InvalidConfigurationException;
import branobex.connector.mssql.service.IMSSQLExceptionHandlerService;

/**
 * MSSQLExceptionHandler.java
 * <p>
 * This class provides exception handling methods for MSSQL connector.
 */
public class MSSQLExceptionHandler implements IMSSQLExceptionHandlerService {

    /**
     * Assigned once in the static initializer and read only by buildAndThrowException when it logs
     * the built exception.
     */
    private static Log log;

    /**
     * Hold the same compare strings and stack-text fragments that handleTestConfigurationException
     * tests as literals, in the form produced by extractCompareString: error code, underscore, SQL
     * state.
     */
    private static final String EX_18456_S0001 = "18456_S0001";
    private static final String EX_0_08S01 = "0_08S01";
    private static final String EX_0_08001 = "0_08001";
    private static final String EX_CLASS_NOT_FOUND = "java.lang.ClassNotFoundException";
    private static final String EX_18470_S0001 = "18470_S0001";
    private static final String EX_DRIVER_NOT_CONFIGURED = "This driver is not configured for integrated authentication";

    private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    /**
     * Static descriptors filled by ajc$preClinit, one each for the constructor, the five traced
     * methods and the static initializer; each is passed to the aspect so trace output can name
     * the member involved.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;

    static {
        // Join points and the tracing aspect must exist before the logger is set up.
        ajc$preClinit();
        // The aspect instance is created once per class and returned by every localAspectOf call,
        // so all instances of this handler trace through the same object.
        ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect.ajc$createAspectInstance("branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler");
        try {
            log = LogFactory.getLog(MSSQLExceptionHandler.class);
        } catch (Throwable initError) {
            // An ExceptionInInitializerError is rethrown without the initLogger call; any other
            // failure still reports the static initialization to the aspect before propagating.
            if (initError instanceof ExceptionInInitializerError) {
                throw (ExceptionInInitializerError) initError;
            }

            // initLogger runs on the failure path too, so the aspect learns of the class
            // initialization whether or not the logger could be obtained.
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_6);
            throw initError;
        }

        // Reached only when LogFactory.getLog succeeded, after which log is ready for
        // buildAndThrowException.
        ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().initLogger(ajc$tjp_6);
    }

    /**
     * handleException
     * <p>
     * This method handles the exceptions passed to this handler.
     * Parameters:
     * Exception ex, String nativeIdentity, ExceptionOperationTypes opType
     * Return:
     * void
     */

    @Override
    public void handleException(Exception ex, String nativeIdentity, IMSSQLExceptionHandlerService.ExceptionOperationTypes opType) throws ConnectorException {
        // Captures this call's arguments so the aspect can trace them along with the result or
        // thrown error.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, new Object[]{ex, nativeIdentity, opType});

        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            // An exception with a detailed error is passed through unchanged, so an error already
            // mapped by buildAndThrowException is not wrapped a second time. A ConnectorException
            // without one is remapped like any other exception.
            if (ex instanceof ConnectorException && ((ConnectorException) ex).getDetailedError() != null) {
                throw (ConnectorException) ex;
            } else {
                // Only the root cause, or the exception itself when it has none, is examined.
                // Driver exceptions wrapped in other exceptions are still matched by error code and
                // SQL state. Anything else falls back to the plain message, which may be null;
                // then only the stack-text checks in handleTestConfigurationException can match.
                Throwable rootCause = ExceptionUtils.getRootCause(ex) != null ? ExceptionUtils.getRootCause(ex) : ex;
                // For example, a SQLServerException with error code 0 and SQL state 08S01 becomes
                // "0_08S01" and is routed as such.
                if (rootCause instanceof SQLServerException) {
                    this.prepareException(ex, nativeIdentity, opType, this.extractCompareString((SQLServerException) rootCause));
                } else {
                    // Uses the top-level message, not the root cause's, so a non-driver failure
                    // reaches the handlers with whatever text the outer exception carries.
                    this.prepareException(ex, nativeIdentity, opType, ex.getMessage());
                }

            }
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, (Object) null);
        } catch (Throwable thrown) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, thrown);
            throw thrown;
        }
    }

    /**
     * extractCompareString
     * <p>
     * This method returns the error code and SQL state joined by an underscore,
     * which is compared against the known error codes.
     * Parameters:
     * SQLServerException ex
     * Return:
     * String
     */
    public String extractCompareString(SQLServerException ex) {
        // Traced like the other methods; the built string is also passed to traceMethodExit as the
        // result.
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, ex);

        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            // The int error code is joined with the SQL state; a null state yields "<code>_null",
            // which none of the known strings match.
            String compareString = ex.getErrorCode() + "_" + ex.getSQLState();
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, (Object) compareString);
            return compareString;
        } catch (Throwable thrown) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, thrown);
            throw thrown;
        }
    }

    /**
     * prepareException
     * <p>
     * This method takes care of preparing exceptions detailed message using opType.
     * Parameters:
     * Exception ex, String nativeIdentity, ExceptionOperationTypes opType, String compareString
     * Return:
     * void
     */

    public void prepareException(Exception ex, String nativeIdentity, IMSSQLExceptionHandlerService.ExceptionOperationTypes opType, String compareString) throws ConnectorException {
        // ex and nativeIdentity are forwarded unchanged; compareString matters only on the
        // TESTCONNECTION branch.
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this,
                this, new Object[]{ex, nativeIdentity, opType, compareString});

        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            // A null opType is treated as UNKNOWN, so it takes the default branch instead of
            // failing on the switch.
            switch (opType != null ? opType : IMSSQLExceptionHandlerService.ExceptionOperationTypes.UNKNOWN) {
                case TESTCONNECTION:
                    this.handleTestConfigurationException(ex, compareString);
                    break;
                default:
                    // Every operation other than a test connection gets the generic key with no
                    // suggestion; nativeIdentity is passed only so the log line can name the
                    // affected object.
                    this.buildAndThrowException(ex, ConnectorException.class, "mssql_default_error", (String) null, (String) null, nativeIdentity);
                    break;
            }
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, (Object) null);
        } catch (Throwable thrown) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, thrown);
            throw thrown;
        }
    }

    /**
     * handleTestConfigurationException
     * <p>
     * This method will set detailed message to the ConnectorException instance for
     * the test connection operation.
     * Parameters:
     * Exception ex, String compareString
     * Return:
     * void
     */
    public void handleTestConfigurationException(Exception ex, String compareString) throws ConnectorException {
        // Takes the original exception, not the root cause, so the stack-text checks and the
        // message arguments come from the outer exception.
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, ex, compareString);

        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            // The order of checks decides which mapping wins. equals on the literal means a null
            // compareString matches none of the code checks and can only be caught by the
            // stack-text checks or the fallback.
            if ("18456_S0001".equals(compareString)) {
                this.buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_mssql_invalidconfig_18456_S0001_error", (String) null, "test_conf_mssql_invalidconfig_18456_S0001_suggestion", (String) null);
            } else if ("0_08S01".equals(compareString)) {
                this.buildAndThrowException(ex, ConnectionFailedException.class, "test_conf_mssql_invalidconfig_0_08S01_error", (String) null, "test_conf_mssql_invalidconfig_0_08S01_suggestion", (String) null);
            } else if ("0_08001".equals(compareString)) {
                this.buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_mssql_invalidconfig_0_08001_error", (String) null, "test_conf_mssql_invalidconfig_0_08001_suggestion", (String) null);
            } else if (Util.stackToString(ex).indexOf("java.lang.ClassNotFoundException") != -1) {
                this.buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_mssql_invalidconfig_ClassNotFoundException_error", (String) null, "test_conf_mssql_invalidconfig_ClassNotFoundException_suggestion", (String) null);
            } else if ("18470_S0001".equals(compareString)) {
                this.buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_mssql_invalidconfig_18470_S0001_error", (String) null, "test_conf_mssql_invalidconfig_18470_S0001_suggestion", (String) null);
            } else if (Util.stackToString(ex).indexOf("This driver is not configured for integrated authentication") != -1) {
                this.buildAndThrowException(ex, InvalidConfigurationException.class, "test_conf_mssql_invalidconfig_DriverNotConfigured_error", (String) null, "test_conf_mssql_invalidconfig_DriverNotConfigured_suggestion", (String) null);
            } else {
                // Fallback for unrecognised test-connection failures: generic key, no suggestion
                // and no native identity, so the shorter log form is used.
                this.buildAndThrowException(ex, ConnectorException.class, "mssql_default_error", (String) null, (String) null, (String) null);
            }
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodExit(point, (Object) null);
        } catch (Throwable thrown) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, thrown);
            throw thrown;
        }
    }

    /**
     * buildAndThrowException
     * <p>
     * This method will create and set detailed error message for the ConnectorException instance,
     * log it and throw it.
     * <p>
     * Parameters:
     * Exception rootException, Class<T> identifiedExClassType, String errorMessageKey, String exOperationType, String suggestionMessageKey, String nativeIdentity
     * Return:
     * void
     */

    public <T extends ConnectorException> void buildAndThrowException(Exception rootException, Class<T> identifiedExClassType, String errorMessageKey, String exOperationType, String suggestionMessageKey, String nativeIdentity) throws T, ConnectorException {
        // Declared to throw T, but the method also throws a plain ConnectorException when T cannot
        // be instantiated; it never returns normally.
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, new Object[]{rootException, identifiedExClassType, errorMessageKey, exOperationType, suggestionMessageKey, nativeIdentity});

        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodEntry(point);
            ConnectorException instance = null;

            try {
                // Requires the chosen class to have an accessible no-argument constructor;
                // otherwise the reflective failure is caught below.
                instance = identifiedExClassType.newInstance();
                // The original exception becomes the cause, so the logged and thrown exception
                // keeps the driver's stack trace.
                instance.initCause(rootException);
                // Message arguments depend on exOperationType: with it, {opType, message}; without
                // it, {message}. The message may be null. With no key, no detailed error is set,
                // and handleException will remap such an exception if it comes back.
                if (errorMessageKey != null) {
                    if (exOperationType != null) {
                        instance.setDetailedError(errorMessageKey, new Object[]{exOperationType, rootException.getMessage()});
                    } else {
                        instance.setDetailedError(errorMessageKey, new Object[]{rootException.getMessage()});
                    }
                }

                // Suggestion keys take no arguments.
                if (suggestionMessageKey != null) {
                    instance.setPossibleSuggestion(suggestionMessageKey, new Object[0]);
                }
            } catch (InstantiationException | IllegalAccessException objCreateEx) {
                // Reflection failures are wrapped in a plain ConnectorException, which the outer
                // catch traces and rethrows instead of the intended type.
                throw new ConnectorException("Failed to instantiate exception object." + objCreateEx.getMessage(), (String) null, objCreateEx);
            }

            // Logs only when error level is on. The native identity appears in the text only when
            // given, and exOperationType is concatenated as is, even when null.
            if (log.isErrorEnabled()) {
                if (nativeIdentity != null) {
                    log.error("Error occurred in " + exOperationType + " operation. Native identity: " + nativeIdentity + ". " + instance.getMessage(), instance);
                } else {
                    log.error("Error occurred in " + exOperationType + ". " + instance.getMessage(), instance);
                }
            }

            // Thrown into the surrounding catch, which records it with the aspect before it
            // propagates.
            throw instance;
        } catch (Throwable thrown) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceMethodThrow(point, thrown);
            // The cast to the type parameter does not change the object, so whatever was caught,
            // the built exception or a wrapper, propagates unchanged.
            throw (T) thrown;
        }
    }

    /**
     * Builds the static join point descriptors from the class's own method signatures, parameter
     * names and declared exceptions. It runs first in the static initializer so every descriptor
     * exists before any tracing call uses it.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("MSSQLExceptionHandler.java", MSSQLExceptionHandler.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler", "", "", ""), 23);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleException", "branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler", "java.lang.Exception:java.lang.String:branobex.connector.mssql.service.IMSSQLExceptionHandlerService$ExceptionOperationTypes", "ex:nativeIdentity:opType", "branobex.connector.ConnectorException", "void"), 45);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "extractCompareString", "branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler", "com.microsoft.sqlserver.jdbc.SQLServerException", "ex", "", "java.lang.String"), 63);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "prepareException", "branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler", "java.lang.Exception:java.lang.String:branobex.connector.mssql.service.IMSSQLExceptionHandlerService$ExceptionOperationTypes:java.lang.String", "ex:nativeIdentity:opType:compareString", "branobex.connector.ConnectorException", "void"), 76);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "handleTestConfigurationException", "branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler", "java.lang.Exception:java.lang.String", "ex:compareString", "branobex.connector.ConnectorException", "void"), 96);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "buildAndThrowException", "branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler", "java.lang.Exception:java.lang.Class:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "rootException:identifiedExClassType:errorMessageKey:exOperationType:suggestionMessageKey:nativeIdentity", "branobex.connector.ConnectorException:branobex.connector.ConnectorException", "void"), 146);
        ajc$tjp_6 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler"), 25);
    }

    /**
     * MSSQLExceptionHandler
     * <p>
     * Constructor.
     */
    public MSSQLExceptionHandler() {
        // The constructor does no work beyond reporting its entry and exit, or any throw, to the
        // aspect.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);

        try {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorEntry(point);
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorExit(point);
        } catch (Throwable thrown) {
            ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf().traceConstructorThrow(point, thrown);
            throw thrown;
        }
    }

    /**
     * Returns the single aspect instance set in the static initializer; every tracing call in this
     * class goes through it.
     */
    public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
        return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    }
}
