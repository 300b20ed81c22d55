/*
 * Stand-in for the host program's attribute map (the host is not rebuilt here): a mutable map
 * with the typed reads that the connectors call.
 */
package branobex.object;

import java.util.HashMap;

public class Attributes<K, V> extends HashMap<K, V> {

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }
}
