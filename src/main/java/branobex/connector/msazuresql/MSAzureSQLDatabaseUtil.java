/*
 * Writes a map of timing statistics to the log as a header line, one line per recorded entry, and
 * a closing line. Each key is printed in brackets ahead of each of its strings.
 */
package branobex.connector.msazuresql;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MSAzureSQLDatabaseUtil {
	
	private static final Log log = LogFactory.getLog(MSAzureSQLDatabaseUtil.class);

	/**
	 * All output goes at warn level. An empty map still logs the start, header and end lines. A
	 * null map fails when entrySet is called.
	 */
	public static void populateStatistics(Map<String, List<String>> statisticsMap) {
		
		log.warn("MSAzureSQLDatabaseUtil@populateStatistics <Statistics Map printing : Start>");
		log.warn("MSAzureSQLDatabaseUtil@populateStatistics NativeIdentity,Operation,Query,Argument,TimeTakenForExecution in millisecond");
		
		for (Map.Entry<String, List<String>> statsMap : statisticsMap.entrySet()) {

			for (String mapFromList : statsMap.getValue()) {

				// Entries follow the map's own iteration order. Each list element is logged as-is
				// after its bracketed key.
				log.warn("MSAzureSQLDatabaseUtil@populateStatistics : [" + statsMap.getKey() + "], " + mapFromList);
			}
		}
		log.warn("MSAzureSQLDatabaseUtil@populateStatistics <Statistics Map printing : End>");
	}

}
