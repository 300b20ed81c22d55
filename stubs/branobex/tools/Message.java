/*
 * Stand-in for the host program's localizable message: a key and its arguments. The text comes
 * from the host's catalog, branobex/messages.properties in stubs/, when it holds the key, else it
 * is the key followed by the arguments.
 */
package branobex.tools;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Message {

    public enum Type {
        Info, Warn, Error
    }

    private String key;
    private Object[] args;

    public Message(String key, Object... args) {
        this(Type.Info, key, args);
    }

    public Message(Type type, String key, Object... args) {
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public static Message error(String key, Object... args) {
        return new Message(Type.Error, key, args);
    }

    public String getKey() {
        return key;
    }

    public String getLocalizedMessage() {
        try {
            String pattern = ResourceBundle.getBundle("branobex.messages").getString(key);
            return MessageFormat.format(pattern, args);
        } catch (MissingResourceException e) {
            return args.length == 0 ? key : key + " " + Arrays.deepToString(args);
        }
    }

    @Override
    public String toString() {
        return getLocalizedMessage();
    }
}
