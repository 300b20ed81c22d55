package branobex.connector;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The operation context of the current thread (application, its type, operation, object type and
 * native identity), which connectors set as they work and which prefixes their log messages.
 */
public class LoggerUtil {

    public static final String opTestConfiguration = "testConfiguration";
    public static final String opGetObject = "getObject";
    public static final String opIterateObjects = "iterateObjects";
    public static final String opCreate = "create";
    public static final String opModify = "modify";
    public static final String opDelete = "delete";
    public static final String opEnable = "enable";
    public static final String opDisable = "disable";
    public static final String opUnlock = "unlock";
    public static final String opChangePassword = "changePassword";

    private static final ThreadLocal<Map<String, String>> context = ThreadLocal.withInitial(LinkedHashMap::new);

    public static void setApplication(String application) {
        context.get().put("application", application);
    }

    public static void setAppType(String appType) {
        context.get().put("appType", appType);
    }

    public static void setOperation(String operation) {
        context.get().put("operation", operation);
    }

    public static void setObjectType(String objectType) {
        context.get().put("objectType", objectType);
    }

    public static void setNativeIdentity(String nativeIdentity) {
        context.get().put("nativeIdentity", nativeIdentity);
    }

    public static void unsetNativeIdentity() {
        context.get().remove("nativeIdentity");
    }

    /** The context as a log prefix, empty when nothing is set. */
    public static String getContext() {
        return context.get().isEmpty() ? "" : context.get() + " ";
    }
}
