package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.Permission;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class DB2WindowsServerConnector extends JDBCConnector {

	private static Log _log;

	/* Query variable to fetch the roles to which a user is connected to */
	private StringBuilder _listRolesConnected;

	/**
	 * Builds the select statement for the given schema, limited to the
	 * columns that the catalog view provides
	 */
	public String getIterateSQLDB2(Schema schema, String id, Connection conn)
			throws ConnectorException, SQLException {
		String sql = null;

		if (schema != null)
		{
			String attrs = null;
			
			boolean isAccount = isAccount(schema);
			
			List<String> attributes = schema.getAttributeInternalOrNames();
		
			if ( null != attributes)
			{
				String sqlForWhitelisting = null;
				List<String> columnNames = null;
				if ( isAccount )
				{
					// Role membership is read from SYSCAT.ROLEAUTH by getAssignedRoles, not from
					// this view, so the attribute is kept out of the column list.
					attributes.remove("roles");
					// The "1<>1" predicate matches no rows, so this query only yields the column
					// names of the catalog view. Schema attributes are then cut down to columns
					// that exist there. Account attributes come from syscat.dbauth and role
					// attributes from syscat.roles.
					sqlForWhitelisting = "select * from syscat.dbauth where 1<>1";
				}
				else
				{
					attributes.remove("HierarchicalRoles");
					sqlForWhitelisting = "select * from syscat.roles where 1<>1";
				}
				PreparedStatement stmt=null;
				ResultSet rs = null;
				try {
					stmt=conn.prepareStatement(sqlForWhitelisting);
					 rs = executeStatement(stmt, true);
					columnNames = getColumnNames(rs);
				}  finally {
					closeStatement(stmt);
					closeResult(rs);
				}
				if ( null != columnNames)
				{
					// This keeps schema order and drops every name that is not a column of the
					// view. If no column names came back, the list is used unfiltered.
					attributes.retainAll(columnNames);
				}
				attrs = Util.listToCsv(attributes);

			}

			// With no attribute list on the schema, every column of the view is selected.
			if (attrs == null)
				attrs = "*";

			StringBuffer buff = new StringBuffer();

			buff.append("select ").append(attrs).append(" from ");
			
			buff.append(isAccount ? "syscat.dbauth" : "syscat.roles");

			// With an id there is exactly one placeholder, which callers bind as parameter 1.
			// Accounts match on GRANTEE and roles on ROLENAME.
			if (null != id) {
				buff.append(" where ").append(isAccount ? "GRANTEE" : "ROLENAME");
				buff.append("=?");
			}

			sql = buff.toString();
		}

		// This is null when the schema is null.
		return sql;

	}

	/**
	 * This method retrieves the details of an object - Role/account and adds
	 * the getObjectDetails map to ResourceObject
	 */
	public ResourceObject getObjectDetailsMap(Schema schema, String identity,
			Connection conn) throws ConnectorException, ObjectNotFoundException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		ResourceObject obj=null;
		List<Permission> perm = null;
		Map<String, Object> roleDetails = new HashMap<String,Object>();
		Map<String, Object> attributes=null; 
		List<String> rolesList=null;
		 
		try {
			LoggerUtil.setNativeIdentity(identity);
			boolean isAccount = isAccount(schema);
			String groupsAttribute = schema.getIdentityAttribute();
			
			// For roles, the attribute row is read first, and memberships and permissions are
			// fetched only if that row exists.
			if (!isAccount) {

				sql = getIterateSQLDB2(schema, identity, conn);

				if (_log.isDebugEnabled())
					_log.debug(sql);

				stmt = getStatement(conn, sql);
				stmt.setString(1, identity);
				rs = executeStatement(stmt, true);

				// Get Role Attributes
				roleDetails = buildMap(rs, schema, new HashMap<String, Object>(), conn);

				// Get Role Hierarchical and Direct permissions only if we have
				// data ... otherwise, don't waste the time
				if (null != roleDetails && roleDetails.size() > 0) {
					
					rolesList = getAssignedRoles(identity, conn);
					
					if (null != rolesList && rolesList.size() > 0) 
					{
						roleDetails.put("HierarchicalRoles",getAssignedRoles(identity, conn));
					}
					
					if ( schema.includePermissions() ) {
						perm = getDirectPermissions(identity, conn);
					}

					if (null != perm && perm.size() > 0 ) {							
						roleDetails.put("directPermissions", perm);
					}
				}
			} else {
				// For accounts, permissions and roles are gathered before the dbauth row is read.
				// An account that holds only roles or permissions still produces a map.
				if (isAccount) {
					sql = getIterateSQLDB2(schema, identity, conn);

					if ( schema.includePermissions() ) {
						perm = getDirectPermissions(identity, conn);
					} 
					
					if (null != perm && perm.size() > 0) {
						roleDetails.put("directPermissions", perm);
					}

					rolesList = getAssignedRoles(identity, conn);
					
							if (null != rolesList && rolesList.size() > 0 ) 
							{
								roleDetails.put("roles",rolesList);
							}
					
					if (_log.isDebugEnabled())
						_log.debug(sql);
					
					stmt = getStatement(conn, sql);
					stmt.setString(1, identity);
					rs = executeStatement(stmt, true);
					
					attributes = buildMap(rs, schema, new HashMap<String, Object>(), conn);

					if (null != attributes) {
						
						roleDetails.putAll(attributes);
					} 
					
					if (roleDetails.size() > 0 ) 
					{
						// Whenever anything was found, the identity attribute is set so the built
						// object always carries the native identity.
						if ( null == roleDetails.get(groupsAttribute) )
						{
							roleDetails.put(groupsAttribute, identity);
						}
					}
				}
			}

			// A map with at most one entry counts as not found. For example, an account with no
			// dbauth row, no permissions and no roles gives an empty map, which is rejected here.
			if (roleDetails == null || (roleDetails != null && roleDetails.size() <= 1))
				throw new ObjectNotFoundException(new Message(
						"con_db2_get_object_not_found", identity)
						.getLocalizedMessage());

			if (roleDetails != null) {
				obj = defaultTransformObject(schema, roleDetails);
			}
		} catch (ObjectNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectorException(
					"Error while trying to get Details for object " + identity
							+ ". SQL[" + sql + "]" + e.toString());
		} finally {

			closeResult(rs);
			closeStatement(stmt);

			stmt = null;
			rs = null;
			// This pairs with the setNativeIdentity call at the top, so the identity never leaks
			// into later log lines.
			LoggerUtil.unsetNativeIdentity();
		}
		
		return obj;

	}
	
	public List<String> getAssignedRoles(String usernameOrGroup, Connection conn)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> roles = new ArrayList<String>();

		try {
			String query = "SELECT ROLENAME FROM SYSCAT.ROLEAUTH WHERE GRANTEE=?";

			ps = conn.prepareStatement(query);
			if (_log.isDebugEnabled()) {
				_log.debug(query);
			}

			ps.setString(1, usernameOrGroup);
			rs = ps.executeQuery();
			if (null != rs) {
				while (rs.next()) {
					// Names are trimmed so they compare equal to identities, which getObject also
					// trims.
					roles.add(rs.getString("ROLENAME").trim());
				}
			}

		} catch (SQLException sqlException) {
			// SQL errors are only logged. The caller gets whatever roles were read before the
			// failure, possibly none.
			if (_log.isDebugEnabled()) {
				_log.debug("Problem in fetching roles for the user  "
						+ usernameOrGroup + ". Exception",
						sqlException);
			}

		} finally {
			closeResult(rs);
			closeStatement(ps);

			ps = null;
			rs = null;
		}
		return roles;
	}
	
	  @Override
	    protected Map<String, Object> buildMap(ResultSet result, Schema schema, Map<String, Object> state,Connection conn)
	            throws GeneralException, ConnectorException {

	        Map<String, Object> map = null;

	        String rule = (String) getStringAttribute("buildMapRule");

	        // A configured rule replaces the default mapping and must return a Map, otherwise the
	        // call fails.
	        if ( rule != null ) {
	            HashMap<String,Object> vars = new HashMap<String,Object>();
	            vars.put("application", getApplication());
	            vars.put("result", result);
	            vars.put("schema", schema);
	            vars.put("state", state);
	            vars.put("connection", conn);

	            Object o = this.runRule(rule, vars);
	            if ( o instanceof Map ) {
	                map = (Map<String,Object>)o;
	            } else {
	                throw new ConnectorException(new Message("con_db2_build_map_rule_error").getLocalizedMessage());
	            }
	        } else {
	        	
	            // Without a rule, only the first row of the result is read.
	            map = buildMapFromResultSet(result);
	        }
	        
	        return map;
	    }

	    /**
	     * Builds a map of attribute name/value pairs from the next row in the result-set.
	     * This issues the next() itself.
	     * @param rs
	     * @return the map, or null when there is no row or no non-null value
	     * @throws ConnectorException
	     */
	    public static Map<String,Object> buildMapFromResultSet(ResultSet rs)
	        throws ConnectorException {

	        Map<String,Object> map = new HashMap<String,Object>();

	        try {
	        	
	        	 // Column names are taken from metadata before next(), so they are available even
	        	 // when there is no row.
	        	 List<String> columnNames = getColumnNames(rs);

	             //If there are no rows then return null here
	             if (rs.next()) {
	            	for ( Iterator<String> colIt= columnNames.iterator(); colIt.hasNext(); ) {
	                        String nextCol = colIt.next();
	                        if ( _log.isDebugEnabled() ) {
	                            _log.debug("Building attribute [" + nextCol + "]");
	                        }
	                        String attrValue = rs.getString(nextCol);
	                        //if we find a null value, we might want to consider putting an
	                        // explicit null value.
	                        if ( attrValue != null ) {
	                            map.put(nextCol, attrValue);
	                        }
	                }
	             }
	        } catch (SQLException sqe) {
	            throw new ConnectorException(sqe);
	        }

	        // Null columns are omitted, so a row whose values are all null gives null, the same as
	        // no row.
	        return (map.size() != 0) ? map : null;
	    }
	    
	    @Override
	    public JDBCObjectIterator iterateObjects( String objectType, Filter filter,
	                                              Map<String,Object> options)
	        throws ConnectorException {

	        Schema schema = getSchema(objectType);
	        JDBCObjectIterator iterator = null;
	        Connection connection = null;

	        try {
	        
	        	connection = getConnection(schema, null);
	        	
	        	Set<String> nativeIds = getObjectSet(schema, objectType, connection);

	        	// The connection is handed to the iterator and is not closed here.
	        	iterator = new DB2ServerObjectIterator(schema, connection, objectType, nativeIds.iterator());
	        	
	        } catch( Exception ex ) {
	            if ( _log.isDebugEnabled() ) _log.debug("General Exception: ", ex);
	            throw new ConnectorException(ex);
	        }

	        return iterator;
	    }

	    @Override
	    public String getConnectorType() {
	    	return "DB2 Server";
	    }

	    /**
	     * Adding features supported in the connector
	     */
	    @Override
	    public List<Application.Feature> getSupportedFeatures() {
	        List<Application.Feature> features = new ArrayList<Application.Feature>();
	        features.add(Application.Feature.DIRECT_PERMISSIONS);
	        return features;
	    }

	    @Override
	    public List<AttributeDefinition> getDefaultAttributes() {
	        List<AttributeDefinition> response = new ArrayList<AttributeDefinition>();
	        response.add(new AttributeDefinition("user", "string", "Connection User", true, "<login name>"));
	        response.add(new AttributeDefinition("password", "secret", "Password"));
	        response.add(new AttributeDefinition("url", "string", "url to the database.", true, "jdbc:db2://<server>:<port>/<database name>"));
	        response.add(new AttributeDefinition("driverClass", "string", "JDBC DriverClass", true, "com.ibm.db2.jcc.DB2Driver"));

	        return response;
	    }

	    @Override
	    public ResourceObject getObject( String objectType, String identity, Map<String, Object> options)
	        throws SchemaNotDefinedException, ObjectNotFoundException, ConnectionFailedException,
	        ConnectorException {

	        // Identity must not be null; it is trimmed before any connection is opened.
	        identity = identity.trim();
	        Schema schema = getSchema(objectType);
	        ResourceObject obj = null;
	        Connection conn = null;

	        try {
	        	conn = getConnection(schema, null);
	        	obj = getObjectDetailsMap(schema, identity, conn);
	        } catch (ObjectNotFoundException e) {
	            throw (e);
	        } catch (Exception e) {
	            // A null schema is reported as SchemaNotDefinedException rather than as a generic
	            // connector error.
	            if (null == schema)
	                throw new SchemaNotDefinedException(e);
	            else
	                throw new ConnectorException(e);

	        }  finally {
	        	closeConnection(conn);
	        }

	        return obj;
	    }


	    @Override
	    public void testConfiguration() throws ConnectionFailedException, ConnectorException {

	        Connection connection = null;

	        try {

	            LoggerUtil.setApplication(getApplication().getName());
				LoggerUtil.setAppType(getApplication().getType());
				LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);

				Schema accountSchema = getSchema("account");
				// The password is checked before connecting, so a missing value fails with a clear
				// message instead of a driver error.
				Object password = getSchemaConfig(accountSchema, "password");
				if (password == null)
					throw new ConnectorException("Attribute [password] is required and does not have a value.");
				// The connection is opened only to prove connectivity and is closed in the finally
				// block.
				connection = getConnection(accountSchema, null);

	        } catch (GeneralException e) {
				if (_log.isDebugEnabled()) {
					_log.debug("Exception: ", e);
				}
				throw new ConnectorException(e);
			} catch (ConnectorException e) {
				if (_log.isDebugEnabled()) {
					_log.debug("Connector Exception: ", e);
				}
				throw e;
			} finally {
	        	closeConnection(connection);
	        }
	    }

	    /**
	     * Lists the roles connected to the given grantee of the given grantee type
	     */
	    private List<String> getConnectedRoles(Connection connection, String username, String type) {
	        List<String> rolesConnectedToEntity = new ArrayList<String>();
	        PreparedStatement getConnectedRolesStatement = null;
	        ResultSet getConnectedRolesResultSet = null;

	        try {
	            if (_log.isDebugEnabled()) {
	                _log.debug(_listRolesConnected.toString());
	            }
	            // The query must have two placeholders: grantee first, then grantee type.
	            getConnectedRolesStatement = connection.prepareStatement(_listRolesConnected.toString());
	            getConnectedRolesStatement.setString(1, username);
	            getConnectedRolesStatement.setString(2, type);
	            getConnectedRolesResultSet = getConnectedRolesStatement.executeQuery();
	            while (getConnectedRolesResultSet.next()) {
	                String role = getConnectedRolesResultSet.getString("ROLENAME");
	                // Null role names are skipped. SQL errors below are logged, and the roles
	                // collected so far are returned.
	                if (null != role) {
	                    rolesConnectedToEntity.add(role);
	                }
	            }
	        } catch (SQLException e) {
	            if (_log.isErrorEnabled()) {
	                _log.error("Error while getting connected Roles for user  " + username + " ", e);
	            }
	        } finally {
	            JDBCUtil.closeStatement(getConnectedRolesStatement);
	            JDBCUtil.closeResult(getConnectedRolesResultSet);
	        }

	        return rolesConnectedToEntity;
	    }
}
