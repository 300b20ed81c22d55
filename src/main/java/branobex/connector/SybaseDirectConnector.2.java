/*
 * Reads Sybase ASE logins, server roles and database groups over JDBC and turns the rows into
 * ResourceObjects, either one by name or through a SybaseObjectIterator for aggregation.
 * getEntitySQL holds every SQL text, keyed by EntityType, and the single lookups bind the
 * requested name to that query's placeholder. iterateObjects must run first in an aggregation,
 * because it sets the instance state read while rows are built: _currObjType, the open
 * _connection, the schema-driven flags, the static dbUserQuery and aliasQuery, expireLogin and the
 * custom attribute list. checkDBValidity checks the configured include and exclude database lists
 * against master..sysdatabases and updates _dblist.
 */
package branobex.connector;

import connector.common.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.sybase.SybaseExceptionHandlerService;
import branobex.connector.sybase.SybaseExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * ASE Direct Connector
 */
public class SybaseDirectConnector extends JDBCConnector {

	/**
	 * Called from the iterateObjects catch blocks, and only when
	 * terminateAggregationBasedOnErrorCodes returns true for the caught exception.
	 */
	private SybaseExceptionHandlerService _sybaseExceptionHandlerService;
	/**
	 * Passed to the exception handler; iterateObjects sets it to ITERATE before any database work.
	 */
	private SybaseExceptionOperationTypes _currOpType;
	/**
	 * Bound as the first parameter of the login query; iterateObjects resets it to "%" on every
	 * call.
	 */
	public String finalObjectName;
	/**
	 * Filled from aggregateCustomAlias by checkIfCustomAlaises; left as it was when that attribute
	 * is empty.
	 */
	public List<String> _aliasesCustomList;
	private static Log log = LogFactory.getLog(SybaseDirectConnector.class);

	/**
	 * Set once the schema includes permissions, and then only logged as unsupported.
	 */
	private boolean _includeSchema;
	/**
	 * Checked by checkDBValidity; a name here that is not on the server makes validation fail.
	 */
	private List<String> includedDatabases;
	/**
	 * Removed from _dblist by checkDBValidity; names not on the server also make validation fail.
	 */
	private List<String> excludedDatabases;
	
	/**
	 * The current iterator we're using to process result sets
	 * from a getObjects or iterate result.  All of these entry points
	 * can have at most one value so could  be maintained in instance
	 * variables.  
	 */
	protected JDBCObjectIterator iterator;
	
	/**
	 * A list of the databases in the server to process.
	 */
	protected ArrayList<String> _dblist;

	/**
	 * Assigned by initObjectType from the schema's object type.
	 */
	private ObjectType _currObjType;
	/**
	 * Opened in iterateObjects and handed to the iterator on success; closed and nulled there on
	 * any error.
	 */
	private Connection _connection;

	/**
	 * This flag and the two below are set to true when the schema defines the matching attribute,
	 * and this class never sets them back to false.
	 */
	private boolean _isDatabaseGroups;
	private boolean _isDatabaseUserName;
	private boolean _isAlias;
	/**
	 * Static, so one iterateObjects call overwrites the alias and database-user queries for every
	 * instance.
	 */
	private static String aliasQuery;
	private static String dbUserQuery;
	public List<String> iiqCustomAttributeList;
	/**
	 * Makes iterateObjects read the custom attribute configuration at most once per instance.
	 */
	private boolean customMetaDataVisted;
	/**
	 * Fetched only when the schema has an expire_login attribute, so otherwise it keeps its
	 * earlier value.
	 */
	private Integer expireLogin;
	
	/**
	 * initObjectType maps "account" to ACCOUNT, "group" to GROUP and any other type to
	 * DATABASE_GROUP; UNKNOWN and ALIAS are never assigned here.
	 */
	enum ObjectType {
		UNKNOWN,
		ACCOUNT,
		GROUP,
		DATABASE_GROUP,
		ALIAS
	};

	/**
	 * Selects the SQL in getEntitySQL; UNKNOWN, ALIASUSER and SINGLEDATABASEUSER have no case
	 * there and throw.
	 */
	enum EntityType {
		UNKNOWN,
		LOGINUSER,
		DBUSER,
		DBGROUP,
		ROLE,
		ALIASUSER,
		SINGLELOGINUSER,
		SINGLEDATABASEUSER,
		SINGLEDBGROUP,
		SINGLEROLE,
		ALIAS,
        UNIONLOGINUSER,
        UNIONALIAS
	};
	
	
	/**
	 * Looks up one database group by name inside the given database and builds it with that
	 * database name attached.
	 */
	private ResourceObject getSingleDatabaseGroup(String nativeIdentity, Connection connection, StringBuffer databaseName, Schema schema) throws ConnectorException, ObjectNotFoundException {
		String sql = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		ResourceObject object = null;
		try {
			// Must run before the query, because SINGLEDBGROUP reads the unqualified sysusers and
			// sysroles tables of the current database.
			useDatabase(databaseName.toString(), connection);
			
			sql = getEntitySQL(EntityType.SINGLEDBGROUP);
			if(log.isDebugEnabled()) {
				log.debug("getSingleDatabaseGroup query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, nativeIdentity);
			results = executeStatement(statement, true);
			
			if ( !results.next() ) {
				throw new ObjectNotFoundException("Database Group " + nativeIdentity + " not found on server." );
			}
			
			object = new ResourceObject();
			buildObject(schema, results, connection, databaseName, object);
		} catch (Exception e) {
			throw new ConnectorException(e);
		}
		finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}
		return object;
	}

	
	/**
	 * Fetches one login by exact name, sets the same schema-driven flags iterateObjects sets, then
	 * builds the object with no database context.
	 */
	private ResourceObject getSingleLoginUser(String loginName, Connection connection, Schema schema) throws ConnectorException, ObjectNotFoundException{
		String sql = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		ResourceObject object = null;
		try {
			sql = getEntitySQL(EntityType.SINGLELOGINUSER);
			if(log.isDebugEnabled()) {
				log.debug("getSingleLoginUser query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, loginName );
			result = executeStatement(statement, true);
			
			if ( !result.next() ) {
				throw new ObjectNotFoundException("User " + loginName + " not found on server");
			}
			if(schema.getAttributeDefinition("database_groups") != null){
				_isDatabaseGroups = true;
			}
			if(schema.getAttributeDefinition("db_user_name_detail") != null){
				_isDatabaseUserName = true;
			}
			if(schema.getAttributeDefinition("aliases") != null){
				_isAlias = true;
			}
			object = buildObjectInternal(schema, result, connection,null);
		} 
		catch(ObjectNotFoundException ex){
			// Rethrown as is, so the generic catch below does not wrap a missing login in
			// ConnectorException.
			throw ex;
		}
		catch (Exception e) {
			throw new ConnectorException(e);
		}
		finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(result);
		}
		return object;
	}

	/**
	 * Loads the customAttribute setting into iiqCustomAttributeList: a value that is not a List
	 * throws, a List is stored even when empty, and a missing value sets the list to null. An
	 * empty attribute map leaves the list untouched.
	 */
	public void getCustomConfigParameter() throws ConnectorException {
	 // Set before anything is read, so a throw still marks the setting as visited and
	 // iterateObjects will not try again.
	 customMetaDataVisted = true;

	Map _attrMap = null;
	_attrMap = getAttributes();
	if(!Util.isEmpty(_attrMap)) {
		Object tempAttrList = _attrMap.get("customAttribute");
		if (null != tempAttrList) {
			if(!(tempAttrList instanceof List)) {
				if(log.isDebugEnabled()) {
					log.debug("customAttribute defined is not instance of List .Please change it accordingly");
				}
				throw new ConnectorException("customAttribute defined is not instance of List. Please change it accordingly.");
			} else {
				iiqCustomAttributeList = (List)tempAttrList;
				if (Util.isEmpty(iiqCustomAttributeList)) {
						if(log.isDebugEnabled()) {
			   			    log.debug("No custom attribute is defined in config parameter");
						}
					} else {
					   if(log.isDebugEnabled()) {
						    log.debug("custom attr "+iiqCustomAttributeList);
					   }
					}
				} 
		}
		else {
			if(log.isDebugEnabled()) {
				log.debug("attribute customAttribute not defined or the value is null.");
			}
			iiqCustomAttributeList = null;
		   }
		}
	}
	


	/**
	 * Fetches one server role by exact name from master..syssrvroles; a missing role raises
	 * ObjectNotFoundException unwrapped.
	 */
	private ResourceObject getSingleServerRole(String roleName, Connection connection, Schema schema) throws ConnectorException, ObjectNotFoundException{
		String sql = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		ResourceObject object = null;
		try {
			sql = getEntitySQL(EntityType.SINGLEROLE);
			if(log.isDebugEnabled()) {
				log.debug("getSingleServerRole query is  " + sql);
			}
			statement = getStatement(connection, sql);
			statement.setString(1, roleName);
			results = executeStatement(statement, true);
			
			if ( !results.next() ) {
				throw new ObjectNotFoundException("Login Role " + roleName + " not found on server");
			}
			object = buildObjectInternal(schema, results, connection,  null);
		} 
		catch(ObjectNotFoundException ex){
			throw ex;
		}
		catch (Exception e) {
			throw new ConnectorException(e);
		}
		finally {
			JDBCUtil.closeStatement(statement);
			JDBCUtil.closeResult(results);
		}
		return object;
	}
	
	/**
	 * Implementation of IterateObjects
	 */
	@Override
	public JDBCObjectIterator iterateObjects(String objectType, Filter filter, 
			Map<String,Object> options)	throws ConnectorException {
		// Throws before any connection is opened if the schema is null, because initObjectType
		// rejects it.
		Schema schema = getSchema(objectType);

		_connection = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		boolean error = false;
		String sql = null;

		// Save the ObjectType so we can check it during the fetch
		initObjectType(schema);
		_currOpType = SybaseExceptionOperationTypes.ITERATE;

		try {
			populateStatusTypes();

			// On success this connection stays open for the iterator, so it is not closed in this
			// method.
			_connection = getConnection(schema, options);
			
			// maximum number of rows to fetch
			int pageSize = getIntAttribute("chunkToFetch");
			
			// populate the list of databases for use in the entitlements
			createPrivilegedDBList(_connection);

			finalObjectName = "%";
			// read the configured custom aliases
			checkIfCustomAlaises();

			if( schema.includePermissions() ) {
				_includeSchema = true;
			}
			if(_includeSchema) {
				if(log.isDebugEnabled()) {
					log.debug("Direct Permission is no longer supported");
				}
			}
			if(schema.getAttributeDefinition("database_groups") != null){
				_isDatabaseGroups = true;
			}
			if(schema.getAttributeDefinition("db_user_name_detail") != null){
				_isDatabaseUserName = true;
			}			
			if(schema.getAttributeDefinition("aliases") != null){
				_isAlias = true;
			}
			
			// Reads the custom attribute configuration only on the first aggregation of this
			// instance.
			if(!customMetaDataVisted) {
				getCustomConfigParameter();
			}
			
			// Both queries are rebuilt on each call and shared through static fields.
			dbUserQuery = getEntitySQL(EntityType.DBUSER);
			aliasQuery = getAliasQuery();

			// Build an execute the query.
			sql = getSQLLoginData();
			if (log.isDebugEnabled()) {
				log.debug("iterateObjects Sql query is " + sql.toString());
			}
			statement = getStatement(_connection, sql);
			int count = 1;
			// Only account and group queries bind finalObjectName to parameter 1; the
			// database-group path sets no name parameter here.
			if (! _currObjType.equals(ObjectType.DATABASE_GROUP)) {
				statement.setString(count, finalObjectName);
			}

			if(schema.getAttributeNamesHashSet().contains("expire_login")) {
				expireLogin = getSystemExpireLogin(_connection);
			}

			statement.setMaxRows(pageSize);
			results = executeStatement(statement, true);
			// The iterator takes over the statement, result set and connection, which is why the
			// finally block closes them only on error.
			this.iterator = new SybaseObjectIterator(schema, statement, results, _connection, options, filter, objectType);

		}catch (SQLException e) {
			// Marks failure so the finally block releases the JDBC resources before the
			// ConnectorException escapes.
			error = true;
			if (terminateAggregationBasedOnErrorCodes(e)) {
				_sybaseExceptionHandlerService.handleDBException(e, null, _currOpType);
			}
			if (log.isErrorEnabled()) {
				log.error(e.getMessage(), e);
			}
			throw new ConnectorException(e);
		} catch (Exception e) {
			error = true;
			if (terminateAggregationBasedOnErrorCodes(e)) {
				_sybaseExceptionHandlerService.handleDBException(e, null, _currOpType);
			}
			if (log.isErrorEnabled()) {
				log.error(e.getMessage(), e);
			}
			throw new ConnectorException(e);
		} finally {
			if (error) {
				closeResult(results);
				closeStatement(statement);
				closeConnection(_connection);
				_connection = null;
				results = null;
				statement = null;
			}
		}
		return this.iterator;
	}
	
	/**
	 * Splits on the exact separator " , ", so "a , b" gives [a, b] while "a,b" stays a single
	 * entry.
	 */
	private void checkIfCustomAlaises() {
		
		String  aggregateCustomAliases = getStringAttribute("aggregateCustomAlias");
		if (!Util.isEmpty(aggregateCustomAliases)) {
			_aliasesCustomList = new ArrayList<String>(Arrays.asList(aggregateCustomAliases.split(" , ")));
		}
	}

	/**
	 * A null schema throws with the message "Invalid objectType null".
	 */
	private void initObjectType(Schema objectType) throws ConnectorException {
		if (objectType != null) {
			if (objectType.getObjectType().equals("account")) {
				_currObjType = ObjectType.ACCOUNT;
			} else if (objectType.getObjectType().equals("group")) {
				_currObjType = ObjectType.GROUP;
			} else {
				_currObjType = ObjectType.DATABASE_GROUP;
			}
		} else {
			throw new ConnectorException("Invalid objectType " + objectType);
		}
	}

	public String getEntitySQL(EntityType entityTypeForOperation) throws ConnectorException {
		
		String query = null;
		StringBuilder sqlBuilder = new StringBuilder();
		
		switch(entityTypeForOperation) {
			// Two parameters in order: first the alias login name, checked through suser_name,
			// then the database user name.
			case ALIAS :
				sqlBuilder.append("select u.name from sysalternates a, sysusers u where a.altsuid = u.suid");
				sqlBuilder.append(" and suser_name (a.suid)= ?"); 							// name of alias
				sqlBuilder.append(" and u.name = ?" );										// name of user
			    break;

			case DBGROUP :
				sqlBuilder.append("select name FROM master..sysdatabases");
				break;

			case DBUSER :
				sqlBuilder.append("select  u.name as username,g.name as groupname,lr.name as loginname,u.uid as user_id from sysusers u,");
				// u.uid<>u.gid drops group rows, so only users are returned, each joined to its
				// group and its server login.
				sqlBuilder.append(" sysusers g,master.dbo.syslogins lr where u.uid<>u.gid  and u.gid=g.uid  and u.suid = lr.suid  and lr.name=?");
				break;

			case LOGINUSER:
				sqlBuilder.append(" SELECT name AS name, ");
				sqlBuilder.append(" suid AS server_user_id, ");
				sqlBuilder.append("  fullname AS full_name, ");
				sqlBuilder.append(" dbname AS default_database, ");
				sqlBuilder.append(" status AS status,");
				sqlBuilder.append("  language AS default_language,crdate as create_date, ");
				sqlBuilder.append("  lastlogindate AS last_login_date ,pwdate as password_chg_date,lockdate as lock_date,lockreason " );
				// The strict "name > ?" with ORDER BY lets the bound value act as an exclusive
				// lower bound on login names.
				sqlBuilder.append("  FROM master..syslogins where name > ? ORDER BY name  ");
				break;

			case ROLE:
				sqlBuilder.append(" SELECT name AS name, ");
				sqlBuilder.append(" srid AS server_role_id, pwdate as password_chg_date from master..syssrvroles where  name > ? ORDER BY name  ");
				break;
				
			case SINGLELOGINUSER:
				sqlBuilder.append("SELECT name AS name,suid AS server_user_id, fullname AS full_name,dbname AS default_database,");
				sqlBuilder.append("status AS status,language AS default_language,crdate as create_date,lastlogindate AS last_login_date ,");
				sqlBuilder.append("pwdate as password_chg_date,lockdate as lock_date,lockreason " );
				sqlBuilder.append("  FROM master..syslogins where name =?");
				break;

			case SINGLEROLE:
				sqlBuilder.append("SELECT name AS name,srid AS server_role_id, pwdate as password_chg_date from master..syssrvroles where  name = ?");
				break;

			case SINGLEDBGROUP:
				// Keeps ids within the group id range or the public id 0, and the NOT EXISTS drops
				// ids that are roles.
				sqlBuilder.append("select Group_name = name, Group_id = gid from sysusers G where ");
				sqlBuilder.append("((G.uid between @@mingroupid and @@maxgroupid) or G.uid = 0) and not exists ");
				sqlBuilder.append("(select * from sysroles R where G.uid = R.lrid) and G.name= ?"); 		//name of group
				break;

				
				/**
				 * Queries across databases; <db-name> and <db-name-tab>
				 * are placeholders for the database.
				 */
			case UNIONLOGINUSER : 
				sqlBuilder.append("select <db-name> as dbname,u.name as username,g.name as groupname,lr.name as loginname,u.uid as user_id");
				sqlBuilder.append(" from <db-name-tab>.dbo.sysusers u,<db-name-tab>.dbo.sysusers g,master.dbo.syslogins lr");
				sqlBuilder.append(" where u.uid<>u.gid  and u.gid=g.uid  and u.suid = lr.suid and lr.name=?");
				break;
				
			case UNIONALIAS:
				sqlBuilder.append("select <db-name> as dbname, suser_name(suid) Uname, suser_name(altsuid) AliasTo ");
				sqlBuilder.append("from <db-name-tab>.dbo.sysalternates ");
				sqlBuilder.append("where suid=(select suid from master..syslogins where name = ?)");
				// Returns only rows where the login is aliased to 'sa'.
				sqlBuilder.append(" and suser_name(altsuid) = 'sa'");
				break;

			default : 
				if(log.isDebugEnabled()) {
					log.debug("Invalid Requested SQL: ");
			   }
			   // Reached for entity types with no case, so callers get a ConnectorException and
			   // never an empty query.
			   throw new ConnectorException("Invalid requested SQL for: "+entityTypeForOperation);	 
		}
		
		if(log.isDebugEnabled()) {
			log.debug("Requested SQL is : " + sqlBuilder);
	   }
	     query = sqlBuilder.toString();
	    return query;
	}
	
	/**
	 * Check the list of databases and separate valid and invalid databases
	 * @param connection Connection Object 
	 * 
	 * @throws ConnectorException Thrown if any problem 
	 */
	public void checkDBValidity(Connection connection) throws ConnectorException {
		// HashSet so a name listed twice is reported only once.
		HashSet _invalidDBList = new HashSet();
		try {
			
			String query = getEntitySQL(EntityType.DBGROUP);
			
			PreparedStatement statement = getStatement(connection,query);
			// If execute returns false, databaseList stays empty and every configured name counts
			// as invalid.
			boolean success = statement.execute();

			ResultSet databases = null;
			List databaseList = new ArrayList(); 

			if ( success ) {
				databases = statement.getResultSet();
				while ( databases.next() ) {
					String dbName = databases.getString("name");
					databaseList.add(dbName);
				}
			}
			// Adds valid included names to _dblist without duplicates; for example includes [a,
			// zz] on a server with a and b add a and record zz as invalid.
			if(!Util.isEmpty(includedDatabases)) {
				for( String val : includedDatabases ) {
					if(!databaseList.contains(val)) {
						_invalidDBList.add(val);
					} else if(!_dblist.contains(val)){
						_dblist.add(val);
					}
				}
			}
			// Exclusions run after inclusions, so a name in both lists ends up out of _dblist.
			if(!Util.isEmpty(excludedDatabases)) {
				for( String val : excludedDatabases ) {
					if( !databaseList.contains(val) ) {
						_invalidDBList.add(val);
					}
					if( _dblist.contains(val) ) {
						_dblist.remove(val);
					}
				}
			}
			
			// Any invalid name throws only after _dblist has been changed, so the changes above
			// stay in place.
			if(!Util.isEmpty(_invalidDBList) ) {
				throw new ConnectorException("Databases list contain invalid databases "+_invalidDBList);
			}
		} catch (Exception e) {
			// The exception thrown above is also caught here and wrapped in another
			// ConnectorException.
			throw new ConnectorException(e);
		}
		
	}

}
