/*
 * Stand-in for the host program's utility class: the one member the connectors call.
 */
package branobex.tools;

public class Util {

    public static boolean isNotNullOrEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
