/*
 * Hands out JDBC connections from Commons DBCP 2 pools, caching one PoolingDataSource per getKey
 * key in a static map shared by every instance. getPooledConnection builds and caches the factory,
 * pool and data source on a miss while holding the map's lock, then takes a connection outside it.
 * A failed getConnection logs the last pool counters, closes the pool or data source, drops the
 * key, and rethrows either as GeneralException or as the original SQLException depending on the
 * message.
 */
package branobex.connector.util;

import connector.common.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.dbcp2.ConnectionFactory;
import org.apache.commons.dbcp2.DriverManagerConnectionFactory;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

import branobex.tools.GeneralException;
import branobex.tools.Message;

public class DBCPPoolVersion2 extends AbstractDBCPPOOL {
	private static org.apache.commons.logging.Log log = null;
	/**
	 * Shared by all instances and keyed by getKey. A data source is cached when it is built and
	 * removed when it fails to hand out a connection. Guarded by synchronizing on the map.
	 */
	private static Map<String, PoolingDataSource> _dataSourcePool = null;
	static {
		log = org.apache.commons.logging.LogFactory.getLog(DBCPPoolVersion2.class);
		_dataSourcePool = new HashMap<String, PoolingDataSource>();
	}
	/**
	 * Pool counters kept per instance; refreshed only when this call built the pool, and logged
	 * again if getConnection fails.
	 */
	private int maxIdle;
	private int maxTotal;
	private int minIdle;
	private int numActive;
	private int numWaiters;
	private int numIdle;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * branobex.connector.util.AbstractDBCPPOOL#getPooledConnection(java.lang.String,
	 * java.lang.String, java.lang.String, java.util.Map, java.util.Properties)
	 */
	@Override
	public Connection getPooledConnection(final String url, final String user, final String password, final Map<String, Object> poolOptions,
			final Properties props) throws GeneralException, SQLException {
		String key = null;
		GenericObjectPool connectionPool = null;
		Connection conn = null;
		ConnectionFactory connectionFactory = null;
		PoolingDataSource dataSource = null;
		try {
			key = getKey(user, password, url);
			// Only lookup and build are locked; getConnection runs outside, so a caller waiting up
			// to maxWait does not hold up other keys.
			synchronized (_dataSourcePool) {
			dataSource = _dataSourcePool.get(key);
			if (null == dataSource) {
				if (null != props) {
					// Empty user or password is left out of props; the values written change the
					// caller's Properties object.
					if (!Util.isEmpty(user)) {
						props.put("user", user);
					}
					if (!Util.isEmpty(password)) {
						props.put("password", password);
					}
					connectionFactory = new DriverManagerConnectionFactory(url, props);
				} else {
					connectionFactory = new DriverManagerConnectionFactory(url, user, password);
				}
				// Becomes the connections' default auto-commit: true, or false when the
				// disableAutoCommit option is true.
				boolean autoCommit = true;
				if (Util.getBoolean(poolOptions, "disableAutoCommit")) {
					autoCommit = false;
				}
				// The null is the JMX object name, so the factory is not registered with JMX.
				PoolableConnectionFactory poolableConnectionFactory = new PoolableConnectionFactory(
						connectionFactory, null);
				poolableConnectionFactory.setDefaultReadOnly(false);
				poolableConnectionFactory.setDefaultAutoCommit(autoCommit);
				connectionPool = new GenericObjectPool(poolableConnectionFactory);
				// The factory needs this pool so connections it makes can return to it on close;
				// the pool can only be built after the factory, hence the set after construction.
				poolableConnectionFactory.setPool(connectionPool);
				// An option reading as 0 falls back to the default, so 0 can't be set; e.g.
				// maxWait 0 gives 60000 ms.
				if (Util.getInt(poolOptions, "maxWait") != 0) {
					connectionPool.setMaxWaitMillis(Util.getInt(poolOptions, "maxWait"));
				} else {
					connectionPool.setMaxWaitMillis(60000L);
				}
				if (Util.getInt(poolOptions, "maxActive") != 0) {
					// The maxActive option maps onto the pool's maxTotal, default 10.
					connectionPool.setMaxTotal(Util.getInt(poolOptions, "maxActive"));
				} else {
					connectionPool.setMaxTotal(10);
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
				dataSource = new PoolingDataSource(connectionPool);
				// Cached before any connection is taken; if that first getConnection fails the
				// catch removes it again.
				_dataSourcePool.put(key, dataSource);
			}
			}
			// On a cache hit connectionPool stays null, so the counters keep whatever this
			// instance last saw.
			if(null != connectionPool){
				maxIdle = connectionPool.getMaxIdle();
				maxTotal = connectionPool.getMaxTotal();
				minIdle = connectionPool.getMinIdle();
				numActive = connectionPool.getNumActive();
				numIdle = connectionPool.getNumIdle();
				numWaiters = connectionPool.getNumWaiters();
				if(log.isTraceEnabled()){
					log.trace("Current Connection Pool Status [ maxIdle="+maxIdle+"| maxTotal="+maxTotal+"| minIdle="+minIdle+"| numActive="+numActive+"| numIdle="+numIdle+"| numWaiters="+numWaiters+"].");	
				}
			}
			conn = dataSource.getConnection();
		} catch (SQLException sexp) {
			log.warn("connectionPool Object is "+ (null == connectionPool ? "null":"not null"));
			log.warn("Connection Pool Status before Exception [ maxIdle="+maxIdle+"| maxTotal="+maxTotal+"| minIdle="+minIdle+"| numActive="+numActive+"| numIdle="+numIdle+"| numWaiters="+numWaiters+"].");
			try {
				// Non-null only when the pool was built in this call. A cached data source is closed
				// with its pool.
				if (null != connectionPool) {
					connectionPool.clear();
					connectionPool.close();
				} else if (null != dataSource) {
					dataSource.close();
				}
			} catch (Exception exp) {
				log.warn("ConnectionPool is not closed");
			}
			synchronized (_dataSourcePool) {
				_dataSourcePool.remove(key);
			}
			
			// A message containing "pool" in any case, such as "Pool exhausted", becomes a
			// GeneralException with a localized text naming the url; any other, such as a driver's
			// login error, is rethrown unchanged.
			String errMsg = sexp.getMessage();
			// throw exception to get more details on error message in case if it is not related to connection pool.
			if(Util.isNotNullOrEmpty(errMsg) && errMsg.toLowerCase().contains("pool")) {
				throw new GeneralException(
						new Message("con_jdbc_connection_failure_error", url, sexp.toString()).getLocalizedMessage(),
						sexp);
			} else {
				throw sexp;
			}
		}
		return conn;
	}

}
