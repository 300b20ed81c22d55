package connector.common;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Static helpers shared by the connectors: emptiness tests, conversions, lists and comma
 * separated text, map reads, SQL quoting and variable expansion.
 */
public class Util {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isEmpty(value);
    }

    /** True for null, empty or blank text. */
    public static boolean isNothing(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isAnyNullOrEmpty(String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public static int size(Collection<?> value) {
        return value == null ? 0 : value.size();
    }

    public static String otos(Object value) {
        return value == null ? null : value.toString();
    }

    public static boolean otob(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && atob(value.toString());
    }

    /** True for "true", "yes", "y" and "1", in any case. */
    public static boolean atob(String value) {
        return value != null && Arrays.asList("true", "yes", "y", "1").contains(value.trim().toLowerCase());
    }

    /** The value as an int; null and text that is no number give 0. */
    public static int otoi(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value as a list of strings: a collection's elements, or comma separated text split. */
    public static List<String> otol(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Collection) {
            List<String> list = new ArrayList<String>();
            for (Object item : (Collection<?>) value) {
                list.add(otos(item));
            }
            return list;
        }
        return csvToList(value.toString());
    }

    /** The value as a list of strings, text taken whole rather than split at commas. */
    public static List<String> otolForNonCSVList(Object value) {
        if (value == null || value instanceof Collection) {
            return otol(value);
        }
        List<String> list = new ArrayList<String>();
        list.add(value.toString());
        return list;
    }

    public static List asList(Object value) {
        return otol(value);
    }

    /** The trimmed, non-empty parts of comma separated text, in a list the caller may change. */
    public static List<String> csvToList(String csv) {
        List<String> list = new ArrayList<String>();
        if (csv != null) {
            for (String item : csv.split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    public static String listToCsv(List<?> list) {
        if (list == null) {
            return null;
        }
        StringBuilder csv = new StringBuilder();
        for (Object item : list) {
            csv.append(csv.length() == 0 ? "" : ",").append(item);
        }
        return csv.toString();
    }

    public static String setToCsv(Set<?> set) {
        return set == null ? null : listToCsv(new ArrayList<Object>(set));
    }

    /** The list cut into consecutive lists of at most size elements. */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<List<T>>();
        for (int i = 0; list != null && i < list.size(); i += size) {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }

    /** The collection to loop over, or nothing when it is null. */
    public static <T> Iterable<T> iterate(Collection<T> collection) {
        return collection == null ? Collections.<T>emptyList() : collection;
    }

    public static <T> Iterable<T> safeIterable(Collection<T> collection) {
        return iterate(collection);
    }

    public static boolean nullSafeContains(List<?> list, Object value) {
        return list != null && list.contains(value);
    }

    public static boolean nullSafeCaseInsensitiveEq(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static Object get(Map<?, ?> map, String key) {
        return map == null ? null : map.get(key);
    }

    public static String getString(Map<?, ?> map, String key) {
        return otos(get(map, key));
    }

    public static int getInt(Map<?, ?> map, String key) {
        return otoi(get(map, key));
    }

    public static boolean getBoolean(Map<?, ?> map, String key) {
        return otob(get(map, key));
    }

    /** The name as a bracketed SQL Server identifier, a closing bracket doubled. */
    public static String quoteNameSQLObject(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }

    /** The password for a quoted SQL literal, its single quotes doubled. */
    public static String quoteSQLPassword(String password) {
        return password == null ? null : password.replace("'", "''");
    }

    public static String stackToString(Throwable thrown) {
        StringWriter text = new StringWriter();
        thrown.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /** The text with each $(name) replaced by the value of name in the map. */
    public static String expandVariables(String text, Map<String, Object> variables) {
        if (text == null || variables == null) {
            return text;
        }
        for (Map.Entry<String, Object> variable : variables.entrySet()) {
            text = text.replace("$(" + variable.getKey() + ")", String.valueOf(variable.getValue()));
        }
        return text;
    }

    /** Whether this build runs in the cloud service; this one is the installed product. */
    public static boolean isIdentityNow() {
        return false;
    }

    /** The named attributes of the manifest of the jar that holds the class. */
    public static Map getJarDetails(String className, List<String> manifestKeys) throws Exception {
        Map<String, String> details = new HashMap<String, String>();
        URL location = Class.forName(className).getProtectionDomain().getCodeSource().getLocation();
        try (JarFile jar = new JarFile(new File(location.toURI()))) {
            Manifest manifest = jar.getManifest();
            for (String key : manifestKeys) {
                details.put(key, manifest.getMainAttributes().getValue(key));
            }
        }
        return details;
    }
}
