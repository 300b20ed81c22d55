/*
 * Hands out JDBC connections from Commons DBCP 1 pools, one data source and pool per key from
 * getKey, held in two static maps shared by every instance. On a miss getPooledConnection builds a
 * factory, pool and data source, takes a connection, and only then stores the data source and pool
 * under the key. On a SQLException it clears and closes the pool and drops the key from both maps,
 * so the next call for that key builds afresh.
 */
package branobex.connector.util;

import connector.common.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

import branobex.tools.GeneralException;
import branobex.tools.Message;

public class DBCPPoolVersion1 extends AbstractDBCPPOOL {
	private static org.apache.commons.logging.Log log = null;
	/**
	 * Data sources by getKey; an entry appears only once its data source has handed out a
	 * connection.
	 */
	private static Map<String, PoolingDataSource> _dataSourcePool = null;
	/** The pool of each cached data source, under the same key. */
	private static Map<String, GenericObjectPool> _connectionPools = null;
    static {
    	log = org.apache.commons.logging.LogFactory.getLog(DBCPPoolVersion1.class);
    	_dataSourcePool = new HashMap<String, PoolingDataSource>();
    	_connectionPools = new HashMap<String, GenericObjectPool>();
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see branobex.connector.util.AbstractDBCPPOOL#getPooledConnection(java.lang.String,
	 * java.lang.String, java.lang.String, java.util.Map, java.util.Properties)
	 */
	@Override
	public Connection getPooledConnection(final String url, final String user, final String password, final Map<String, Object> poolOptions, final Properties props)
			throws GeneralException {
		String key = null;
		GenericObjectPool connectionPool = null;
		Connection conn = null;
		// The lock covers lookup, build and getConnection alike, so a caller waiting up to maxWait
		// for a connection holds up callers of every key.
		synchronized (_dataSourcePool) {
		try {
			// When the password fails the isNotNullOrEmpty check the key is built from user and
			// url alone, so such calls share one entry per user and url.
			key = getKey(user, password, url);
			PoolingDataSource dataSource = _dataSourcePool.get(key);
			connectionPool = _connectionPools.get(key);
			if (null == dataSource) {
				ConnectionFactory connectionFactory = null;
				if(null != props){
					// These writes change the caller's Properties object, which the driver factory
					// then reads for the credentials.
					if(null != user)props.put("user", user);
					if(null != password)props.put("password", password);
					connectionFactory = new DriverManagerConnectionFactory(url, props);
				}else{
					connectionFactory = new DriverManagerConnectionFactory(url, user, password);
				}
				connectionPool = new GenericObjectPool();
				// An option that reads as 0 falls back to the default, so 0 itself can't be set;
				// e.g. maxWait 0 gives 60000 ms, and the evictRuns and minEvictIdle defaults are
				// 300000 and 600000 ms.
				if (Util.getInt(poolOptions, "maxWait") != 0) {
					connectionPool.setMaxWait(Util.getInt(poolOptions, "maxWait"));
				} else {
					connectionPool.setMaxWait(60000L);
				}
				if (Util.getInt(poolOptions, "maxActive") != 0) {
					connectionPool.setMaxActive(Util.getInt(poolOptions, "maxActive"));
				} else {
					connectionPool.setMaxActive(10);
				}
				if (Util.getInt(poolOptions, "maxIdle") != 0) {
					connectionPool.setMaxIdle(Util.getInt(poolOptions, "maxIdle"));
				} else {
					connectionPool.setMaxIdle(5);
				}
				if (Util.getInt(poolOptions, "evictRuns") != 0) {
					connectionPool.setTimeBetweenEvictionRunsMillis(Util.getInt(poolOptions, "evictRuns"));
				} else {
					connectionPool.setTimeBetweenEvictionRunsMillis(300000L);
				}
				if (Util.getInt(poolOptions, "minEvictIdle") != 0) {
					connectionPool.setMinEvictableIdleTimeMillis(Util.getInt(poolOptions, "minEvictIdle"));
				} else {
					connectionPool.setMinEvictableIdleTimeMillis(600000L);
				}
				// This value is passed as the connections' default auto-commit: true, or false
				// when the disableAutoCommit option is true.
				boolean disableAutoCommit = true  ;
				if (Util.getBoolean(poolOptions, "disableAutoCommit")) {
					disableAutoCommit = false;
				}
				// The constructor registers this factory with connectionPool, which is how the
				// pool makes connections, so it must be built though the variable is never read.
				@SuppressWarnings("unused")
 				PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(connectionFactory, connectionPool, null, null, false, disableAutoCommit);
				dataSource = new PoolingDataSource(connectionPool);
			}
			conn = dataSource.getConnection();
			// Stored only after getConnection succeeds; on a cache hit the same objects are
			// written again.
			_dataSourcePool.put(key, dataSource);
			_connectionPools.put(key, connectionPool);
		} catch (SQLException sexp) {
			try {
				// connectionPool is the pool built in this call or that of the cached data source.
				if (null != connectionPool) {
					connectionPool.clear();
					connectionPool.close();
				}
			} catch (Exception exp) {
				log.info("ConnectionPool is not closed");
			}
			// With both entries gone the next call for this key builds a new pool.
			_dataSourcePool.remove(key);
			_connectionPools.remove(key);
			throw new GeneralException(new Message("con_jdbc_connection_failure_error", url, sexp.toString()).getLocalizedMessage(), sexp);
		}
		}
		return conn;
	}

}
