/*
 * Reads Sybase login, server role, database user, database group and alias data over JDBC, using
 * the statement, connection and entity SQL helpers of JDBCConnector. The current object type
 * decides which entity SQL getSQLLoginData returns and how getAttribute derives native_identity,
 * so it must be set before either is called. getDBUsersForLoginUser gathers a login's memberships
 * in one of two ways: it walks _dblist one database at a time, or it unions many databases per
 * query in chunks sized by getDatabaseCount. Entities that live inside a database are named
 * "database.entity" through getManagedEntityName.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.logging.Log;
import branobex.connector.util.JDBCUtil;
import branobex.object.Schema;

/**
 * Instance fields carry state between calls: _currObjType and _grpDBName steer getAttribute,
 * _dblist supplies the databases scanned per login in list order, and _aliasesCustomList decides
 * the alias query; the status and lock maps stay null until populateStatusTypes runs.
 */
public class SybaseDirectConnector extends JDBCConnector {

    /**
     * Hashmap to hold the status types .
     */
    public HashMap<Integer, String> mapSybaseStatusType;

   /**
    * Hashmap to hold the lock types .
    */

    public HashMap<Integer, String> mapSybaseLockType;

    /**
     *   list of aliases in custom configuration  .
     */
    public List<String> _aliasesCustomList;

    /** The logger. **/
     private static Log log;
    
    /** List of databases **/  
    protected ArrayList <String> _dblist;

    /**
     * Internal enumerator for type of object that has been requested from the
     * connector
     */

    enum ObjectType {
        /**
         * In getSQLLoginData, ACCOUNT selects login SQL and GROUP selects role SQL; every other
         * value, ALIAS and UNKNOWN included, falls through to the database group SQL.
         */
        UNKNOWN, ACCOUNT, GROUP, DATABASE_GROUP, ALIAS
    }

    /** The type of object found **/
    enum EntityType {
        /**
         * Keys passed to getEntitySQL; the UNIONLOGINUSER and UNIONALIAS templates must contain
         * the <db-name-tab> and <db-name> markers that getDBUsersForLoginUser replaces.
         */
        UNKNOWN, LOGINUSER,DBUSER,DBGROUP,ROLE ,ALIASUSER,SINGLELOGINUSER,SINGLEDATABASEUSER,SINGLEDBGROUP,SINGLEROLE,ALIAS,UNIONLOGINUSER,UNIONALIAS
    }

    /** The current object type being returned */
    private ObjectType _currObjType;
    
    /**Used to store group database **/
     private String _grpDBName; 
  
    /** private Query for fetching alias user **/
    private static String aliasQuery;
    private static String dbUserQuery;
    
    /**
     * Get a list of server roles assigned to a login.
     *
     * @param loginName SQL login name
     * @return ArrayList - A list of roles
     * @throws ConnectorException
     */
    private ArrayList getRoles(String loginName) throws ConnectorException {
        PreparedStatement pstmt = null;
        ResultSet result = null;
        Connection con = null;
        StringBuilder query = new StringBuilder();
        // Joins logins to their server role grants through master.dbo, so the lookup works
        // whatever database the connection is in; the single placeholder takes the login name.
        query.append("select l.name as username, r.name as rolename, lr.status from master.dbo.syslogins l,");
        query.append(" master.dbo.sysloginroles lr, master.dbo.syssrvroles r where l.suid = lr.suid and lr.srid = r.srid and  l.name =?");
        String sql = query.toString();
        if (log.isDebugEnabled()) {
            log.debug("getRoles query " + sql);
        }
        ArrayList roleNameList = new ArrayList();
        try {
            // Opens a dedicated connection from the account schema instead of taking one from the
            // caller, which is why the finally block closes the connection too.
            con = getConnection(getSchema("account"), null);
            pstmt = getStatement(con, sql);
            pstmt.setString(1, loginName);
            result = executeStatement(pstmt, true);
            while (result.next()) {
                roleNameList.add(result.getString("rolename"));
            }
        } catch (Exception e) {
            // Any failure, SQL or otherwise, is wrapped; an unknown login is not an error and
            // simply yields an empty list.
            throw new ConnectorException("Unable to get getRoles", e);
        } finally {
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
            JDBCUtil.closeConnection(con);
        }
        return roleNameList;
    }

    /**
     * Get a id value from the result set.
     *
     * @param schema Schema
     * @param result ResultSet
     * @return the id value
     * @throws ConnectorException
     */
    private String getId(Schema schema, ResultSet result) throws ConnectorException {
        String idAttrName = schema.getIdentityAttribute();
        // A null identity attribute name from the schema also comes back as null and raises the
        // exception below, as does a database group identity that getAttribute could not build.
        String idAttributeValue = getAttribute(idAttrName, result);

        if (idAttributeValue == null) {
            throw new ConnectorException("Identity attribute [" + idAttrName + "] was not found.");
        }

        return idAttributeValue;
    }

    /**
     * Get an attribute value from the result set.
     *
     * @param attributeName String
     * @param results ResultSet
     * @return an attribute value for the given attribute
     * @throws ConnectorException
     */
    private String getAttribute(String attributeName, ResultSet results) throws ConnectorException {
        String response = null;

        // A null attribute name returns null without touching the result set.
        if (null != attributeName) {
            if (attributeName.equals("native_identity")) {
                try {
                	// For database groups the identity is prefixed with _grpDBName, e.g. database
                	// "sales" and Group_name "readers" give "sales.readers"; if either part is
                	// empty the response stays null. Other object types read the plain name
                	// column.
                	if(_currObjType.equals(ObjectType.DATABASE_GROUP))
                	{
                		String groupName = getManagedEntityName(_grpDBName,results.getString("Group_name"));
                		if(Util.isNotNullOrEmpty(groupName))
                		{
                			response = groupName;
                		}
                	}
                	else
                	{
                		response = results.getString("name");
                	}
                	
                } catch (SQLException ex) {
                    throw new ConnectorException("Unable to get native_identity" + attributeName, ex);
                }
            } else {
                try {
                    // Any other attribute is read from the column with the same label, so schema
                    // attribute names must match the query's column names.
                    response = results.getString(attributeName);
                } catch (SQLException ex) {
                    throw new ConnectorException("Unable to get display attrbute [ " + attributeName + " ] from result set", ex);
                }
            }
        }
        return response;
    }

    /**
     * Get the SQL query for the current object type.
     * @return String - query
     * @throws ConnectorException
     */
    private String getSQLLoginData() throws ConnectorException {
        String response = null;

        if (_currObjType.equals(ObjectType.ACCOUNT)) {
            response = getEntitySQL(EntityType.LOGINUSER);
        } else if (_currObjType.equals(ObjectType.GROUP)) {
              response = getEntitySQL(EntityType.ROLE);
        }
        else 
        {
            response = getEntitySQL(EntityType.DBGROUP);
        }
        return response;
    }

 /**
     * Get the DbUser mapped to a single login in one database
     *
     * @param userName SQL login name
     * @param dbName database name
     * @param connection Connection
     * @return DB user information
     * @throws Exception
     */
    public String getSingleDatabaseDBUsersForLoginUser(String userName, String dbName, Connection connection) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet result = null;
        
        String dbUser = null, query = null, gRPName = null;

        try {
             query = getDBUserQuery();
	     // Switches the caller's connection to dbName; the switch persists after return, and the
	     // connection itself is left open for the caller.
	     useDatabase(dbName, connection);

             if(log.isDebugEnabled())
                {
                	log.debug("getDBUsersForLoginUser db is  " + dbName + " query is  " + query);
                }

            pstmt = getStatement(connection, query);
            pstmt.setString(1, userName);
            result = executeStatement(pstmt, true);
            /*********Parse data Block**********/
            
            while (result.next()) {
            	
            	// Only the last row's username survives the loop; the group name is read but not
            	// returned, and no rows yields null.
            	gRPName = result.getString("groupname");
                dbUser = result.getString("username");                   					
     	}
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
        }
        catch (SQLException ex) {   
            throw new ConnectorException("Unable to get Login", ex);
        }
        finally {
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
        }
        /*********End Parse data Block**********/
        return dbUser;
    }
    
    /**
     * Get the number of databases that can be queried in one batch,
     * limited by open databases, aux scan descriptors and version tables.
     *
     * @param conn Connection
     * @return int
     * @throws ConnectorException
     */
    public int getDatabaseCount(Connection conn) throws ConnectorException {

         CallableStatement cstmt = null;
         ResultSet result = null;
         StringBuilder sql = new StringBuilder();
         int openDb = 0,  auxFree = 0, auxActive = 0, aux = 0, dbCount = 0, verTabCount = 0;
         String  opDb = "";
         // The versionTables attribute caps the result; when it is unset the cap is 100.
         String configVerTab = (String) getStringAttribute("versionTables");
          int noOfDb = _dblist.size();

        try {

           //get open database 
           sql.append("sp_monitorconfig 'open'");          
           // sp_monitorconfig 'open' reports several options; only the row named "number of open
           // databases" sets openDb, which stays 0 if that row is absent.
           cstmt = conn.prepareCall(sql.toString());
           result = cstmt.executeQuery();

           while (result.next())
           {
        	 opDb = "";  
               if(Util.isNotNullOrEmpty(result.getString("option_name"))) 
        		   opDb = ((String)result.getString("option_name")).toString().trim(); 

               if(opDb.equalsIgnoreCase("number of open databases"))
               {
            	if(Util.isNotNullOrEmpty(result.getString("config_value")))  
                    openDb  = Integer.parseInt(((String)result.getString("config_value")).toString().trim());
               }
           }

        sql = new  StringBuilder();   
        sql.append("sp_monitorconfig 'aux scan descriptors'");        
        cstmt = conn.prepareCall(sql.toString());
        result = cstmt.executeQuery();
    
        while(result.next()){   
                // Free plus active aux scan descriptors give the total; with several rows the last
                // one wins. A non-numeric value throws NumberFormatException, which the
                // SQLException handler does not catch.
                auxFree = result.getString("Num_free") == null ? 0 : Integer.parseInt(result.getString("Num_free"));  
                auxActive = result.getString("Num_active") == null ? 0 : Integer.parseInt(result.getString("Num_active")); 
        		aux = auxFree + auxActive;
        }  
		verTabCount = Util.isAnyNullOrEmpty(configVerTab) ? 100 :Integer.parseInt(configVerTab);
	    // Example: with 50 databases, openDb 12 and aux 30, the first step gives 12; 3*12+10 = 46
	    // exceeds 30, so the count drops to (30-10)/3 = 6, reserving three descriptors per
	    // database plus ten; the cap of 100 then leaves 6.
	    dbCount = (noOfDb < openDb) ? noOfDb : openDb ; 
        dbCount = (aux < ((3*dbCount)+10)) ? (aux-10)/3 : dbCount;  
        dbCount = (dbCount <= verTabCount) ? dbCount : verTabCount;

       } catch (SQLException e) {
            throw new ConnectorException(e);
        }

        return dbCount;
    }

   /**
     * Collect the Db users, Db groups and aliases mapped to a single db login.
     *
     * @param userName SQL login name
     * @param connection Connection
     * @param schema Schema
     * @param dbusersList list receiving the Db users
     * @param dbgroupList list receiving the Db groups
     * @param aliasList list receiving the aliases
     * @throws ConnectorException
     */
    public void getDBUsersForLoginUser(String userName, Connection connection, Schema schema, ArrayList<String> dbusersList, ArrayList<String> dbgroupList, ArrayList<String> aliasList) throws ConnectorException {
        PreparedStatement pstmt = null;
        ResultSet result = null;
        String dbNameQuery = "", dbName="" ;
        String gRPName = null;
        StringBuffer dbUserQuery = null;
        StringBuffer dbAliasQuery = null;

        boolean remainDB = false;

        int dbCount = _dblist.size();

        int indexVal=0, dbIter=0, aliasIter=0;

        try {
        	// Two strategies: with isMinimumPermissionUser each database is selected and queried
        	// alone; otherwise databases are combined by name into union queries, in chunks.
        	if(getBooleanAttribute("isMinimumPermissionUser")) {
        	for (String dbName1 : _dblist) {

                useDatabase(dbName1, connection);
                pstmt = getStatement(connection, getEntitySQL(EntityType.DBUSER));
                pstmt.setString(1, userName);
                result = executeStatement(pstmt, true);
                /*********Parse data Block**********/
                if(result.next()){
                	// Only the first matching row per database is used; when the login has no
                	// database user there, it is looked up as an alias instead, with the static
                	// aliasQuery and one bound parameter.
                	gRPName = result.getString("groupname");
	        		String dbUser = result.getString("username"); 
		            // Users and groups are qualified as "database.name"; getManagedEntityName
		            // returns null for an empty part, so such entries are skipped.
		            String dbUserName=getManagedEntityName(dbName1,dbUser);
		            if (Util.isNotNullOrEmpty(dbUserName)) {
		                           dbusersList.add(dbUserName);
		                      	}
		            String dbGroupName=getManagedEntityName(dbName1,gRPName);
		                   if (Util.isNotNullOrEmpty(dbGroupName)) {
		                           dbgroupList.add(dbGroupName);
		                   }
		        }//end if 
		        else
		        {
		        	getAliases(userName, connection, aliasQuery, dbName1, aliasList, 1);	
		        }
		        
		        JDBCUtil.closeStatement(pstmt);
                JDBCUtil.closeResult(result);
                         
            }
        }//end if
            else
            {

            // Example: 23 databases with a chunk of 10 give dbPart 2 and remainder 3, so dbPart
            // becomes 3 and remainDB marks the short final chunk.
            int dbChunk = getDatabaseCount(connection);
            int dbPart = dbCount / dbChunk;
            int dbRemAcc = dbCount % dbChunk;

            if(dbRemAcc != 0)
            {
                dbPart=  dbPart + 1;
                remainDB = true;
            }
             
            // query the databases in chunks, one union query per chunk
            for(int strtDb = 1; strtDb <=dbPart; strtDb++)
            {
                dbUserQuery = new StringBuffer("");
                dbAliasQuery = new StringBuffer("");
                // aliasIter is the number of databases in this chunk, hence the number of
                // placeholders to bind; it is also passed to getAliases with the union alias
                // query.
                aliasIter = dbChunk;
               if(strtDb == dbPart && remainDB)
			   {
                     // In the example the final chunk gets dbIter = (3-1)*10 + 3 = 23 and
                     // aliasIter = 3, while the full chunks end at strtDb*10, i.e. 10 and 20.
                     dbIter = ((strtDb-1) * dbChunk) + dbRemAcc;
					 if (dbRemAcc != 0)
						 aliasIter = dbRemAcc;
			   }
			   else
			    {
                   dbIter = (strtDb * dbChunk);
			    }
                
                // indexVal persists across chunks, so each pass starts where the previous one
                // stopped: indices 0-9, 10-19, then 20-22 of _dblist.
                for(int k=indexVal;k<dbIter;k++)
                {
                	dbName = _dblist.get(k);
                    // Each database contributes one copy of the template, with <db-name-tab>
                    // replaced by its bare name and <db-name> by its quoted name, and the copies
                    // are joined by " union ".
                    if(dbUserQuery.length()==0)
                        dbUserQuery.append(getEntitySQL(EntityType.UNIONLOGINUSER).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    else
                    {
                        dbUserQuery.append(" union ");
                        dbUserQuery.append(getEntitySQL(EntityType.UNIONLOGINUSER).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    }
                    
                    if(dbAliasQuery.length()==0)
                        dbAliasQuery.append(getEntitySQL(EntityType.UNIONALIAS).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    else
                    {
                        dbAliasQuery.append(" union ");
                        dbAliasQuery.append(getEntitySQL(EntityType.UNIONALIAS).replace("<db-name-tab>",dbName).replace("<db-name>","\'"+dbName+"\'"));
                    }
                    indexVal++;
                }
                
                pstmt = getStatement(connection, dbUserQuery.toString());
                // Binds the login name once per database, which assumes each union template holds
                // exactly one placeholder.
                for(int m=1;m<=aliasIter;m++)
                    pstmt.setString(m,userName);
                    
                result = executeStatement(pstmt, true);
                
                while (result.next()) {
                		gRPName = result.getString("groupname");
		                String dbUser = result.getString("username");
		                // The dbname column tells which database each union row came from, so
		                // names are qualified correctly across the chunk; the last value is also
		                // what getAliases receives.
		                dbNameQuery = result.getString("dbname");
		                String dbUserName=getManagedEntityName(dbNameQuery,dbUser);
		                if (Util.isNotNullOrEmpty(dbUserName)) {
		                           dbusersList.add(dbUserName);
		                      	}
		                String dbGroupName=getManagedEntityName(dbNameQuery,gRPName);
		                   if (Util.isNotNullOrEmpty(dbGroupName)) {
		                           dbgroupList.add(dbGroupName);
		                   	}
		                
                 	}
                
                /** Get Alias for all DBs **/
                getAliases(userName, connection, dbAliasQuery.toString(), dbNameQuery, aliasList, aliasIter);
                 
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
            }
            }
        }//End try
        catch (SQLException ex) {
            // Both strategies share this handler and the finally block, which closes whichever
            // statement and result were opened last.
            if (log.isErrorEnabled()) {
                log.error("Unable to get Login", ex);
            }
            throw new ConnectorException("Unable to get Login", ex);
        }
        finally {
            JDBCUtil.closeStatement(pstmt);
            JDBCUtil.closeResult(result);
        }
        /*********End Parse data Block**********/

    }

     /**
    * Get the alias query
    *
    */
    private String getAliasQuery() {

    String query = null;

    // Without custom aliases only aliases onto 'sa' are read; otherwise every alias of the login.
    // Both queries read sysalternates of the current database, resolve the login through
    // master..syslogins, and return Uname and AliasTo columns.
    if (Util.isEmpty(_aliasesCustomList)) {
         query= "select suser_name(suid) Uname, suser_name(altsuid) AliasTo from sysalternates where suid=(select suid from master..syslogins where name = ?) and suser_name(altsuid) = 'sa'";}
    else {
        query= "select suser_name(suid) Uname, suser_name(altsuid) AliasTo from sysalternates where suid=(select suid from master..syslogins where name=?)";}
    
    if (log.isDebugEnabled())
        log.debug("getAliases query=>"+query);
    return query;  
    }
         
        /**
     * Build the managed entity name as database.entity.
     *
     * @param databaseName database name
     * @param entityName entity name
     */
    private String getManagedEntityName(String databaseName, String entityName) {
        String managedEntityName = null;
        
        // Example: "sales" and "bob" give "sales.bob"; a null or empty part returns null, which
        // callers treat as "skip".
        if(!Util.isNullOrEmpty(databaseName) && !Util.isNullOrEmpty(entityName)) {
        managedEntityName = databaseName + "." + entityName;
        }
        
        return managedEntityName;
    }

     
    /**
     * Get a list of Member roles.
     *
     * @param serverRoleName server role
     * @param con Connection
     */
    private List<String> getMemeberRoles(String serverRoleName, Connection con) throws ConnectorException
    {
        List memberRoleList = new ArrayList();
	CallableStatement cstmt = null;
	ResultSet result = null;
        try {
            
	    // sp_displayroles lists the roles granted to the named role, and the "Role Name" column is
	    // collected; the connection belongs to the caller and is not closed here.
	    cstmt = con.prepareCall("sp_displayroles ?");
	    cstmt.setString(1, serverRoleName);
            result = cstmt.executeQuery();
            /*********Parse data Block**********/
            while (result.next()) {
                  String role = result.getString("Role Name");
                  memberRoleList.add(role);                    
            }
        } catch (SQLException e) {
            throw new ConnectorException("Unable to get getDirectPermission", e);
        }
        finally
        {
           JDBCUtil.closeStatement(cstmt);
           JDBCUtil.closeResult(result);
        }
        return memberRoleList;
    }
    
    
    /** 
     * Populate the Sybase status and lock type descriptions
     */ 

    public void populateStatusTypes() {
     
      // Rebuilds both maps on every call, discarding earlier contents; keys are Sybase status and
      // lock codes mapped to display text.
      mapSybaseStatusType = new HashMap<Integer, String>();
      mapSybaseStatusType.put(2, "Password has expired");
      mapSybaseStatusType.put(3, "User has RepSrv authorization");
      mapSybaseStatusType.put(4, "OMNI:autoconnect mode is enabled.");
      mapSybaseStatusType.put(5, "May use Adaptive Server internal authentication mechanism - syslogins.");
      mapSybaseStatusType.put(6, "May use LDAP external authentication");
      mapSybaseStatusType.put(7, "May use PAM external authentication");

      mapSybaseLockType = new HashMap<Integer, String>();
      mapSybaseLockType.put(0, "Account locked by administrator by manually");
      mapSybaseLockType.put(1, "Account locked due to account inactive");
      mapSybaseLockType.put(2, "Account locked by user due to failed login attempts.");
      mapSybaseLockType.put(3, "Account locked due to the password downgrade period has ended ");

    }
    
     /**
     * Get the DbUser Query 
     */
    public String getDBUserQuery()throws ConnectorException {
        // Used by getSingleDatabaseDBUsersForLoginUser; the minimum-permission path of
        // getDBUsersForLoginUser runs the same DBUSER SQL in each database.
        String query = getEntitySQL(EntityType.DBUSER);
         return query;
    }
    
}
