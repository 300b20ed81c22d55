/*
 * Removes Sybase logins together with the database users or aliases that depend on them, and
 * supplies configuration defaults and account-object building for a JDBC-based connector.
 * deleteLoginUser drives the removal: for each database in _dblist it switches context with
 * useDatabase, looks for an alias with checkForAlias and then a direct user with
 * checkForDirectUser, and drops these with sp_dropalias or sp_dropuser when DeleteLoginBYdefault
 * is true. It then switches to master and drops the login itself. Every per-database query relies
 * on the database that the preceding useDatabase call selected. useDatabase may also move a
 * database from _includeDB to _excludedDB.
 */
package branobex.connector;

import connector.common.Util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.util.JDBCUtil;
import branobex.object.AttributeDefinition;
import branobex.object.ProvisioningPlan;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class SybaseDirectConnector extends JDBCConnector
{

    /**
     * List of Databases to include.
     */
    private  List<String> includedDatabases;
 
    /**
     * List of Databases to exclude.
     */
    private  List<String> excludedDatabases;
    
	/**
	 * Shared by every instance; each statement's SQL is logged at debug level before it runs.
	 */
	private static Log log = LogFactory.getLog(SybaseDirectConnector.class);
	
	/**
	 * Gains any database that useDatabase could not enter because the connecting user is not valid
	 * in it.
	 */
	private ArrayList<String> _excludedDB;
	/**
	 * Loses any database that useDatabase moves into _excludedDB.
	 */
	private ArrayList<String> _includeDB;
	
	protected JDBCConnector.JDBCObjectIterator iterator;
	/**
	 * The databases deleteLoginUser scans for dependent users and aliases, in list order.
	 */
	protected ArrayList<String> _dblist;
	
	/**
	 * When true, deleteUser appends "with override" to the drop login statement.
	 */
	private boolean _isOfflineDBPresent;

    /**
     * Drops the user from the given database.
     * @throws ConnectorException
     * @throws ObjectNotFoundException
     */
    public void deleteDBUser(String identity, String db, Connection con, boolean checkforDB  ) throws ConnectorException, ObjectNotFoundException
    { 
    	PreparedStatement pst = null;
    	CallableStatement stmt = null;
    	ResultSet rs = null;
    	//Flag to check if user found in database
    	boolean found_user = true;
    	
    	
    	String dbsql = "use " + db;
    	try {
    		// Switch Database to db
    		useDatabase(db, con);
    		
    		// When checkforDB is false, found_user stays true, so sp_dropuser runs without any
    		// existence check.
    		if(checkforDB) {
    		
	    		found_user = false;
	    		//Check that the user exists in the database
	    		String checkSql="SELECT SUSER_NAME (U.suid), G.name FROM sysusers U, sysusers G WHERE U.gid <> U.uid AND U.gid = G.uid   AND  U.name = ?";
	            if (log.isDebugEnabled()) log.debug("deletDBUser " + checkSql);
	            
	            pst = getStatement(con, checkSql);
	            pst.setString(1, identity);
	            rs = executeStatement(pst, true);
	            // One returned row is enough to mark the user as present.
	            while (rs.next()){
	            	found_user = true;
	            }
    		}
    		
            // Closed before the drop so the lookup's statement and result are not left open while
            // sp_dropuser runs.
            JDBCUtil.closeStatement(pst);
            JDBCUtil.closeResult(rs);
            
            if(!found_user) {
            	// This exception is caught by the catch below and reaches the caller wrapped in a
            	// ConnectorException.
            	throw new ObjectNotFoundException("User " + identity + " not found in  database " + db);
            }
            
            
            //  Now delete the user	
            StringBuffer buffer = new StringBuffer();
    			
    		buffer.append("sp_dropuser ?");	
            
            String sql = buffer.toString();
            if (log.isDebugEnabled()) log.debug("deletDBUser " + sql);
            stmt = con.prepareCall(sql);   
            stmt.setString(1,identity);
	    	
	        stmt.executeUpdate();	
	        
    		
    	} catch (Exception ex){
    		if (log.isErrorEnabled())	log.error("deletDBUser Exception  " + ex.getMessage());
    		throw new ConnectorException(ex);
    	}
   	}
    
    public void deleteAliasUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException {
    	CallableStatement stmt = null;	
    	try {
    		StringBuffer buffer = new StringBuffer();
    			
    		// Runs in the database that is currently selected, so the caller must switch databases
    		// first; the argument is the login name.
    		buffer.append("sp_dropalias ?");	
    		
    		String sql = buffer.toString();
    		if (log.isDebugEnabled()) log.debug("**************** deleteAliasUser " + sql);

    		stmt = con.prepareCall(sql); 
    		stmt.setString(1, identity);
    		
    		stmt.executeUpdate();
    	} catch (Exception ex) {
    		if (log.isErrorEnabled())	log.error("deleteAliasUser Exception  " + ex.getMessage());
    		throw new ConnectorException(ex);
    	} finally {
    		JDBCUtil.closeStatement(stmt);
    	}
    	
    	
    }

public void deleteDirectUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException {
		
		CallableStatement stmt = null;	
    	try {
    		StringBuffer buffer = new StringBuffer();
    			
    		// Takes the database user name, which deleteLoginUser obtains from checkForDirectUser,
    		// not the login name.
    		buffer.append("sp_dropuser ?");		
    		
    		String sql = buffer.toString();
    		if (log.isDebugEnabled()) log.debug("************* deleteDirectUser " + sql);

    		stmt = con.prepareCall(sql); 
    		stmt.setString(1, identity);
    		
    		stmt.executeUpdate();
    	} catch (Exception ex) {
    		if (log.isErrorEnabled())	log.error("Exception  " + ex.getMessage());
    		throw new ConnectorException(ex);
    	} finally {
    		JDBCUtil.closeStatement(stmt);
    	}
    	
    	
    }

    /**
     * Drops the login.
     * @throws ConnectorException
     * @throws ObjectNotFoundException
     */
    public void deleteUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException
    {
    	CallableStatement stmt = null;	 	
    	 try
    	 {
    		 StringBuffer buffer = new StringBuffer();
    			
    		buffer.append("drop login ?");
    		// The suffix follows the placeholder, giving "drop login ? with override".
    		if (_isOfflineDBPresent) buffer.append(" with override");
    		
    		String sql = buffer.toString();
    		if (log.isDebugEnabled()) log.debug(" deleteUser " + sql);
    		 
    		stmt = con.prepareCall(sql);
	    	stmt.setString(1, identity);
	        stmt.executeUpdate();
    	 }
    	 
    	 catch (Exception ex)
    	 {
    		 if (log.isErrorEnabled())	log.error("deleteUser Exception  " + ex.getMessage());	
    		 throw new ConnectorException(ex);
    	 }	 
    }
   
   /**
    * use database used for switching database
    * @throws ConnectorException
    */
   public void useDatabase(String dbName, Connection con) throws ConnectorException {
	   
	   String dbsql = "use ?";
       if (log.isDebugEnabled()) log.debug("useDatabase " + dbsql);

       PreparedStatement pst = null;
       
       try {
           pst = con.prepareCall(dbsql);
           pst.setString(1, dbName);
           executeStatement(pst, false);
       }
       catch (SQLException ex)  {
    	   if (log.isErrorEnabled()) log.error(ex.getMessage() + " _excludedDB " + _excludedDB + "   _includeDB" + _includeDB);
           // A missing-user error is swallowed only when at least one of the two lists is
           // non-empty; for example, with dbName "sales" and _includeDB [sales, hr], _includeDB
           // becomes [hr] and _excludedDB gains "sales". Every other SQL error is wrapped and
           // rethrown.
           if(ex.getMessage().contains("is not a valid user in database") && !(Util.isEmpty(_excludedDB) && Util.isEmpty(_includeDB))) {
        	   _excludedDB.add(dbName);
        	   _includeDB.remove(dbName);
           } else throw new ConnectorException(ex);
       }
       finally {
           JDBCUtil.closeStatement(pst);
       }

   }
   
   /**
    * Chech for alias
    * @return the alias name, or null if there is none
    * @throws ConnectorException
    */
   public String checkForAlias (String dbName, String identity, Connection con) throws ConnectorException {
	   
	   // Switch to the relevant database before invoking the query
	   String aliasName = null;
	   // Also sets the database context that checkForDirectUser later relies on inside
	   // deleteLoginUser.
	   useDatabase(dbName,con);
	   
	   StringBuffer buffer = new StringBuffer();
		
		// Finds aliases by joining sysalternates to sysusers on the alternate suid, with the alias
		// owner matched by login name.
		buffer.append("select u.name from sysalternates a, sysusers u where a.altsuid = u.suid and suser_name (a.suid)=?");
		
		String sql = buffer.toString();
		if (log.isDebugEnabled()) log.debug("checkForAlias " + sql);

		PreparedStatement pst = null;
		ResultSet rs = null;   
	   
	   try {
		    pst = getStatement(con, sql);
		    pst.setString(1, identity);
		    rs = executeStatement(pst, true);
		    // If several rows match, the last name read is returned; null means no alias.
		    while( rs.next() ) {
		    	aliasName = rs.getString("name");
		    	
		    }
	   } catch(Exception ex) {
		   throw new ConnectorException(ex);
	   } finally {
		   JDBCUtil.closeStatement(pst);
		   JDBCUtil.closeResult(rs);
		   	
	   }
	   
	   return aliasName;
	  
   }
   
   /**
    * Determine if this user has direct access to the database
    * @return the user name in the database, or null if there is none
    * @throws ConnectorException
    */
   private String checkForDirectUser(String identity, Connection con) throws ConnectorException 
   {
	   // Check this for direct user
	   
	   StringBuffer buffer = new StringBuffer();
		
		// Matches by login name through suser_name, unlike the user-name lookup in deleteDBUser,
		// and runs in whichever database is currently selected.
		buffer.append("select u.name as username, g.name from sysusers u, sysusers g where u.gid <> u.uid and u.gid = g.uid  and  suser_name (u.suid) =?");
		
		String sql = buffer.toString();
		
		PreparedStatement pst = null;
		ResultSet rs = null;
		String directname = null;
		
		if (log.isDebugEnabled()) log.debug("checkForDirectUser " +sql);
		
		try {
			pst = getStatement(con, sql);
		    pst.setString(1, identity);
		    rs = executeStatement(pst, true);
		    while( rs.next() ) {
		    	// The last matching row wins; null means the login has no direct user here.
		    	directname = rs.getString("username");	    	
		    }
		} catch(Exception ex) {
			
			throw new ConnectorException(ex);
			
		} finally {
			JDBCUtil.closeStatement(pst);
			JDBCUtil.closeResult(rs);
		}
		
		return directname;
	   
   }
   
   /**
    * Delete the user from database
    */
   
   public void deleteLoginUser(String identity, Connection con) throws ConnectorException, ObjectNotFoundException  {
	   
	   boolean isUserFoundinDB = false;
	   //Alias name if user exits as an alias 
	   String aliasName=null;
	   //Flag to check of delete user by default
	   boolean deleteUserWithoutAlias = false;
	   String deleteUserName=null;
	   //Get the attribute for delete user by default
	   String deleteLoginUserByDefault = getStringAttribute("DeleteLoginBYdefault") ;
	   // Only the value "true", in any letter case, enables dropping dependents; a missing or
	   // other value refuses deletion when a dependent is found.
	   if(!Util.isEmpty(deleteLoginUserByDefault) && deleteLoginUserByDefault.equalsIgnoreCase("true")) {
		   deleteUserWithoutAlias = true;
	   }
	   // When _dblist is null or empty, nothing at all is dropped, including the login.
	   if(!Util.isEmpty(_dblist)) {
		   for (String  s : _dblist ) {
				try {
					
					
					aliasName = checkForAlias(s,identity, con);
						
					if(!(Util.isEmpty(aliasName))) {
						if (log.isDebugEnabled()) log.debug("Alias found for  " + identity + " is " + aliasName);
						// With the flag set, the alias is dropped and the loop moves on to the
						// next database instead of stopping.
						if(deleteUserWithoutAlias) {
							deleteAliasUser(identity, con);
							aliasName = null;							
							deleteUserName = null;
							continue;
						}
						else {
							isUserFoundinDB = true;
						}
							
					} else {
					
					// No alias was found, so this checks for a direct user in the database
					// checkForAlias just selected.
					deleteUserName = checkForDirectUser(identity, con);
					if(Util.isEmpty(deleteUserName)) {
						aliasName = null;							
						deleteUserName = null;
						continue;
					}
						
					// For example, if the direct user is "jdoe_db" and the flag is set,
					// sp_dropuser runs with "jdoe_db" and the scan continues.
					if(deleteUserWithoutAlias) {
						deleteDirectUser(deleteUserName, con);
						aliasName = null;							
						deleteUserName = null;
						continue;
					}
					else {
						isUserFoundinDB = true;
					}
					
					}
				}
				catch (Exception ex) {
					throw new ConnectorException(ex);
				}
				// stop at the first database that still holds the user
				break;
				
			}
		   // This is reached when the loop stopped at a database that still holds the user; the
		   // login is kept, and a localized message naming the identity is raised.
		   if(isUserFoundinDB && (!deleteUserWithoutAlias)) {
			   Message deleteErrorMsg = new Message("sybase_delete_login_user_exception_message", new Object[] {identity});
			   throw new ConnectorException(new Message(deleteErrorMsg.getLocalizedMessage(), new Object[0]));		
		   } 
		   else {
			   try {
				    // drop login must run from master; the preceding loop left the context in the
				    // last database it checked.
				    useDatabase("master", con);
					deleteUser(identity, con);
			   } catch(Exception ex) {
				   throw new ConnectorException(ex);
			   }
		   }
		        
	   }
	   
   }
   
/**
 * This method calls method to update account attribute
 * @param objectReq AbstractRequest
 * @param isAccount boolean
   */
	public void modify(ProvisioningPlan.AbstractRequest objectReq, boolean isAccount ) throws ConnectorException, GeneralException  {
		
		Schema schema = null;
		if (isAccount) {
			schema = getSchema("account");
		} else {
			schema = getSchema("group");
		}	
		// Passing false makes the shared attribute setters treat the request as an update of an
		// existing object, not a creation.
		boolean isAdd = false; 
		
		if (isAccount) {
			
			setUserAttributes(objectReq, isAdd, schema);
		} else {
			setGroupAttributes(objectReq, isAdd, schema);
		}	
	}

	/**
	 * Returns the default configuration attributes of this connector.
	 */
	@Override
	public List<AttributeDefinition> getDefaultAttributes() {
		
		List<AttributeDefinition> attrs = new ArrayList<AttributeDefinition>();
		
		
		// The fifth argument is the default value shown for the setting; the fourth marks it as
		// required.
		attrs.add(new AttributeDefinition("user", "string", "Connection User", true, "sa"));		
		attrs.add(new AttributeDefinition("password", "secret", "Password", true));
		attrs.add(new AttributeDefinition ("url", "string","url to the database.",true, "jdbc:sybase:Tds:<HostName>:<SybasePort>"));
		attrs.add(new AttributeDefinition ("driverClass", "string","JDBC DriverClass",true, "com.sybase.jdbc2.jdbc.SybDataSource"));
		// Optional; defaults to 1000 rows per fetch.
		attrs.add(new AttributeDefinition("chunkToFetch", "int", "attribute which is used for getting n number of data in one chunk while iteration", false, 1000));
		attrs.add(new AttributeDefinition("DeleteLoginBYdefault", "string", "attribute which is used for getting n number of data in one chunk while iteration", false));
		
		
		return attrs;
	}

    /**
     * Reads the included and excluded databases config attributes and
     * initializes the includedDatabases and excludedDatabases member variables.
     */
    private void initializeIncludedExcludeLists() {
    	 includedDatabases = getDatabaseList("includeDatabases");
         excludedDatabases = getDatabaseList("excludeDatabases");
    }
    /**
     * Reads the given config attribute and returns it as a List object
     */
    
    private List<String> getDatabaseList(String attributeName) {
        String includedDatabasesCsv = (String)getAttribute(attributeName);
        // A null or blank attribute gives an empty immutable list, so callers can iterate the
        // result without a null check.
        List<String> databases = (isStringEmpty(includedDatabasesCsv)) ?
        						    Collections.<String>emptyList():
        						    Util.csvToList(includedDatabasesCsv);
        return databases;
    }
    
    private boolean isStringEmpty(String string) {
    	// Whitespace-only strings count as empty, so a value of "  " gives no database list.
    	return (string == null || string.trim().length() == 0);
    }
	
	/**
     * This method will build the resourceObject 
     * @return ResourceObject
     * @throws ConnectorException, GeneralException
     */
    
    private ResourceObject buildObjectInternal(Schema schema, ResultSet results, Connection conn, StringBuffer dbUsed)
    throws ConnectorException, GeneralException
    {
    	// The identity comes from the schema's identity attribute in the current row, and the
    	// display name from its display attribute.
    	String id = getId(schema, results);
    	
    	String display = schema.getDisplayAttribute();
    	String name = getAttribute(display, results);   	
        
        String objectType = schema.getObjectType();
        
        ResourceObject obj = new ResourceObject(id, name, objectType);
        // buildObject fills in the remaining attributes, with dbUsed passed along, before the
        // object is returned.
        buildObject(schema, results, conn, dbUsed, obj);
        return obj;

    }

}
