/*
 * Writes collected query timing statistics to the log at warn level as comma-separated lines
 * between start and end markers.
 */
package branobex.connector.mssql;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to hold commonly used functions of the MSSQL connector
 * 
 *
 */
public class MSSQLUtil {

	private static final Log log = LogFactory.getLog(MSSQLUtil.class);

	/**
	 * Logs one line per list entry with the map key in front; key "u1" holding "Create,q,arg,12"
	 * logs "u1,Create,q,arg,12", and an empty map logs only the header lines.
	 */
	public static void populateStatistics(Map<String, List<String>> statisticsMap) {
		log.warn("<Statistics Map printing : Start>");
		log.warn("NativeIdentity,Operation,Query,Argument,TimeTakenForExecution in millisecond");
		for (Map.Entry<String, List<String>> entry : statisticsMap.entrySet()) {
			for (String argument : entry.getValue()) {
				log.warn(entry.getKey() + "," + argument);
			}
		}
		log.warn("<Statistics Map printing : End>");
	}

}
