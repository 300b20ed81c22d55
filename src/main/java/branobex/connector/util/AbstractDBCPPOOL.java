package branobex.connector.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * Base for the pool variants. Both subclasses use getKey, so the same credentials and URL always
 * map to the same cached data source.
 */
public abstract class AbstractDBCPPOOL {
	
	/**
	 * Abstract method to get the pooled connection using database server related connection string
	 * using JDBC driver.
	 * 
	 * @param connUrl JDBC Connection String
	 * @param user    Database Administrator
	 * @param password Password for the database Administrator
	 * @param poolOptions Pool Options
	 * @param props the database related properties.
	 * @return Connection Object
	 * @throws GeneralException
	 */
	public abstract Connection getPooledConnection(String connUrl, String user, String password, Map<String, Object> poolOptions, Properties props) throws GeneralException, SQLException;
	
	
	/**
	 * Generate Base64 encoded key to use in the pool from user, password and url.
	 * 
	 * @param user User Id
	 * @param password Password
	 * @param url JDBC URL
	 * @return the key String
	 */
	public static String getKey(final String user, final String password, final String url) {
	    String key = null;
        // With a password, the key is Base64 of "user@password@url", so a changed password gives a
        // separate pool. A null or empty password falls back to the two-part key.
        if(Util.isNotNullOrEmpty(password)){
            key = Base64.getEncoder().encodeToString((user +"@"+ password +"@"+ url).getBytes());
        }else{
            key = getKey(user, url);
        }
        return key;
	}
	
	/**
     * Generate Base64 encoded key to use in the pool from user and url.
     * 
     * @param user User Id
     * @param url JDBC URL
     * @return the key String
     */
    public static String getKey(final String user, final String url) {
        // A null user is concatenated as the text "null". getBytes uses the platform default
        // charset.
        String key = Base64.getEncoder().encodeToString((user +"@"+ url).getBytes());
        return key;
    }   
	
}
