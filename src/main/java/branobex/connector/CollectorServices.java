package branobex.connector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import branobex.object.AttributeDefinition;

/**
 * Conversions of values read from the connected system into attribute values.
 */
public class CollectorServices {

    /**
     * The value in the definition's type: an "int" attribute gets an Integer, a "boolean" one a
     * Boolean, a "string" one a String; other types and collections keep the value as it is.
     */
    public static Object coerceValue(AttributeDefinition def, Object value) {
        if (value == null || def == null || value instanceof Collection) {
            return value;
        }
        String type = def.getType();
        if (AttributeDefinition.TYPE_INT.equals(type)) {
            return value instanceof Integer ? value : Integer.valueOf(value.toString().trim());
        } else if ("boolean".equals(type)) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        } else if (AttributeDefinition.TYPE_STRING.equals(type)) {
            return value.toString();
        }
        return value;
    }

    /** The comma separated values of the text, trimmed when asked, empty ones left out. */
    public static List<Object> buildStringList(String csv, boolean trim) {
        List<Object> list = new ArrayList<Object>();
        if (csv != null) {
            for (String item : csv.split(",")) {
                String value = trim ? item.trim() : item;
                if (!value.isEmpty()) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /** The value as a list: a collection's or an array's elements, or the value alone. */
    public static List<Object> buildList(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        } else if (value instanceof Object[]) {
            return new ArrayList<Object>(Arrays.asList((Object[]) value));
        }
        List<Object> list = new ArrayList<Object>();
        list.add(value);
        return list;
    }
}
