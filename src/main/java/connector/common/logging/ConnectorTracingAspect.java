package connector.common.logging;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Tracing of the woven classes: each class holds one instance, which writes the entry, exit and
 * thrown exception of its constructors and methods to that class's log at trace level. A return
 * value is left out when the method is marked {@link SensitiveTraceReturn}.
 */
public class ConnectorTracingAspect {

    private Log log;

    public static ConnectorTracingAspect ajc$createAspectInstance(String className) {
        ConnectorTracingAspect aspect = new ConnectorTracingAspect();
        aspect.log = LogFactory.getLog(className);
        return aspect;
    }

    public void initLogger(JoinPoint.StaticPart staticPart) {
        log = LogFactory.getLog(staticPart.getSignature().getDeclaringTypeName());
    }

    public void traceConstructorEntry(JoinPoint point) {
        traceEntry(point);
    }

    public void traceConstructorExit(JoinPoint point) {
        if (log.isTraceEnabled()) {
            log.trace("Exiting " + point.getSignature().toShortString());
        }
    }

    public void traceConstructorThrow(JoinPoint point, Throwable thrown) {
        traceThrow(point, thrown);
    }

    public void traceMethodEntry(JoinPoint point) {
        traceEntry(point);
    }

    public void traceMethodExit(JoinPoint point, Object result) {
        if (log.isTraceEnabled()) {
            Method method = ((MethodSignature) point.getSignature()).getMethod();
            boolean secret = method != null && method.isAnnotationPresent(SensitiveTraceReturn.class);
            log.trace("Exiting " + point.getSignature().toShortString() + " returning " + (secret ? "****" : result));
        }
    }

    public void traceMethodThrow(JoinPoint point, Throwable thrown) {
        traceThrow(point, thrown);
    }

    private void traceEntry(JoinPoint point) {
        if (log.isTraceEnabled()) {
            log.trace("Entering " + point.getSignature().toShortString());
        }
    }

    private void traceThrow(JoinPoint point, Throwable thrown) {
        if (log.isTraceEnabled()) {
            log.trace("Exception in " + point.getSignature().toShortString(), thrown);
        }
    }
}
