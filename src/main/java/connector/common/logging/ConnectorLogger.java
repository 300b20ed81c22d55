package connector.common.logging;

import java.util.function.Supplier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.LoggerUtil;

/**
 * A class's log whose messages are built only when their level is enabled, each prefixed with
 * the operation context that {@link LoggerUtil} holds for the current thread.
 */
public class ConnectorLogger {

    private final Log log;

    private ConnectorLogger(Class<?> type) {
        log = LogFactory.getLog(type);
    }

    public static ConnectorLogger getLogger(Class<?> type) {
        return new ConnectorLogger(type);
    }

    public void debug(Supplier<?> message) {
        if (log.isDebugEnabled()) {
            log.debug(text(message));
        }
    }

    public void info(Supplier<?> message) {
        if (log.isInfoEnabled()) {
            log.info(text(message));
        }
    }

    public void warn(Supplier<?> message) {
        if (log.isWarnEnabled()) {
            log.warn(text(message));
        }
    }

    public void error(Supplier<?> message) {
        if (log.isErrorEnabled()) {
            log.error(text(message));
        }
    }

    public void error(Supplier<?> message, Throwable thrown) {
        if (log.isErrorEnabled()) {
            log.error(text(message), thrown);
        }
    }

    private static String text(Supplier<?> message) {
        return LoggerUtil.getContext() + message.get();
    }
}
