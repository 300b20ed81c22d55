/*
 * Stand-in for the host program's aggregation filter: the connectors only pass it on.
 */
package branobex.object;

public class Filter {
}
