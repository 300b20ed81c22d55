package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import branobex.object.ProvisioningPlan;
import branobex.tools.Message;

public class DB2WindowsServerConnector extends JDBCConnector {

    private static Log _log;

    enum DBObjectTypes {DATABASE, FUNCTION, INDEX, METHOD, PACKAGE, PROCEDURE, SCHEMA, TABLE, TABLESPACE, VIEW, ROLE, SEQUENCE, PRIVILEGE};

    // Privileges already known to exist in the database.
    private static List<String> privilegeList;

    /**
     * Grants or revokes a single permission of the given role.
     */
    public void modifyPermissions(ProvisioningPlan.AbstractRequest objectReq, Connection connection, ProvisioningPlan.PermissionRequest permElement, String nativeIdentity) throws ConnectorException {
        String TargetName = permElement.getTarget();
        //Right can be having CONTROL:WITHGRANT- In this case right name is CONTROL
        String right = permElement.getRights();
        ProvisioningPlan.Operation permOp = null ;
        permOp = permElement.getOp();
        String finalRight = null ;
        StringTokenizer st = new StringTokenizer(right, ":");
        finalRight = st.nextToken();

        if( (TargetName != null) && (right != null)) {
            if ( permOp.name().equalsIgnoreCase("Remove") ) {
                if( validateRightsBeforeRevoke( connection, "R", finalRight, TargetName, nativeIdentity) ) {
                    removeGroupPermission(nativeIdentity, TargetName, finalRight,	connection);
                } else {
                    throw new ConnectorException(
                            new Message(
                                    "con_db2_revoke_role_privileges_error").getLocalizedMessage());
                }
            }   
            else if ( permOp.name().equalsIgnoreCase("Add") ) {
                addGroupPermission(nativeIdentity, TargetName, finalRight, connection);
            }
        }
    }

    /**
     * This method will grant permissions for roles objects.
     */
    private void addGroupPermission(String role, String TargetName, String right, Connection con) throws ConnectorException {
        String name = null;
        StringTokenizer st = new StringTokenizer(TargetName, " .");
        String obj = st.nextToken();
        String schema = st.nextToken();
        while (st.hasMoreTokens()) {
            name = st.nextToken();
        }
        StringBuilder query = new StringBuilder();
        try {
            Statement stmt = con.createStatement();
            validateSQLInput(role,"",DBObjectTypes.ROLE, con);
            validateSQLInput("",schema,DBObjectTypes.SCHEMA,con);
            validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
            if ((obj.equals("TABLE") || obj.equals("VIEW")) && 
            		validateSQLInput(name,schema,obj.equals("TABLE") ? DBObjectTypes.TABLE : DBObjectTypes.VIEW,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" on " + name + " to " + role);
            } else if (obj.equals("TABLESPACE")) {
                query.append("grant ");
                query.append("USE OF TABLESPACE ");
                query.append(schema);
                query.append(" from ").append(role);
            } else if (obj.equals("role") && 
            		validateSQLInput(name,"",DBObjectTypes.ROLE,con)) {
                query.append("grant ");
                query.append("role ");
                query.append(name);
                query.append(" from role ");
                query.append(role);
            } else if (obj.equals("INDEX") && 
            		validateSQLInput(name,schema,DBObjectTypes.INDEX,con)) {
                query.append("grant ");
                query.append("CONTROL ON INDEX ");
                query.append(schema).append(".").append(name); 
                query.append(" from role ");
                query.append(role);
            } else if (obj.equals("SCHEMA")) {
                query.append("grant ");
                query.append(right);
                query.append(" ON SCHEMA ");
                query.append(schema);
                query.append(" from role ");
                query.append(role);
            } else if (obj.equals("PACKAGE") && 
            		validateSQLInput(name,schema,DBObjectTypes.PACKAGE,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" ON PACKAGE ");
                query.append(schema).append(".").append(name);
                query.append(" from role ");
                query.append(role);
            } else if (obj.equals("SEQUENCE") && 
            		validateSQLInput(name,schema,DBObjectTypes.SEQUENCE,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" ON sequence ");
                query.append(name);
                query.append(" from role ");
                query.append(role);
            } else if (obj.equals("PROCEDURE") && 
            		validateSQLInput(name,schema,DBObjectTypes.PROCEDURE,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" ON PROCEDURE ");
                query.append(schema).append(".").append(name);
                query.append(" from role ");
                query.append(role);
                query.append(" restrict");
            } else if(obj.equals("FUNCTION") &&
            		validateSQLInput(name,schema,DBObjectTypes.FUNCTION,con)){
            	query.append("grant ");
            	query.append(right);
            	query.append(" ON SPECIFIC FUNCTION ");
            	query.append(schema).append(".").append(name);
            	query.append(" from role ");
            	query.append(role);
            	query.append(" restrict");
            	if(_log.isDebugEnabled())	_log.debug(query.toString());
            }else throw new ConnectorException(obj + " type not supported");
            stmt.execute(query.toString());
        } catch (SQLException e1) {
            throw new ConnectorException("Cannot Grant Permission:", e1);
        } catch (Exception exception) {
            throw new ConnectorException("Cannot Grant Permission:", exception);
        } finally {
            closeConnection(con);
        } 
    }

    /**
     * This api validate user input(Roles, privileges, objects) with in ibmDB2.
     * @param input is Role name, schemaName, rightname.
     * @param schemaName is schema name for table, function, procedure, package, view, sequence for other input it is blank string.
     * @param objectType is one of type for database objects are Function, Index, Package, Procedure, Schema,
     * 							Table, View, Role, Sequence, Privilege
     * @param conn is database connection object.
     * @return boolean, represents input is valid or invalid.
     * @throws ConnectorException
     * @throws SQLException
     */
    private boolean validateSQLInput(String input, String schemaName, DBObjectTypes objectType, Connection conn) throws SQLException, ConnectorException{
    	boolean isExist = false;
    	PreparedStatement stmt = null;
    	//Leading and trailing spaces are removed from the names.
    	input = input.trim();
    	schemaName = schemaName.trim();
    	switch(objectType) {
    	case FUNCTION :
    		stmt = conn.prepareStatement("SELECT ROUTINE_NAME FROM SYSIBM.ROUTINES WHERE ROUTINE_SCHEMA=? AND ROUTINE_NAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case INDEX :
    		stmt = conn.prepareStatement("SELECT NAME FROM  SYSIBM.SYSINDEXES WHERE CREATOR=? AND NAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case PACKAGE :
    		stmt = conn.prepareStatement("SELECT PKGSCHEMA FROM  SYSCAT.PACKAGES WHERE PKGSCHEMA=? AND PKGNAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case PROCEDURE :
    		stmt = conn.prepareStatement("SELECT PROCNAME FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA=? AND PROCNAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case ROLE :
    		stmt = conn.prepareStatement("SELECT ROLENAME FROM SYSCAT.ROLES WHERE ROLENAME = ?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case SCHEMA :
    		stmt = conn.prepareStatement("SELECT SCHEMANAME FROM SYSCAT.SCHEMATA WHERE SCHEMANAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case SEQUENCE :
    		stmt = conn.prepareStatement("SELECT SEQNAME FROM SYSCAT.SEQUENCES WHERE SEQSCHEMA=? AND SEQNAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case TABLE :
    		stmt = conn.prepareStatement("SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR=? AND NAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case VIEW :
    		stmt = conn.prepareStatement("SELECT VIEWNAME FROM SYSCAT.VIEWS WHERE VIEWSCHEMA=? AND VIEWNAME=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case TABLESPACE :
    		stmt = conn.prepareStatement("SELECT TBSPACE FROM SYSCAT.TABLESPACES WHERE TBSPACE=?");
    		isExist = isExist(stmt,input,schemaName);
    		break;
    	case PRIVILEGE :
    		isExist = isPrivilegeExist(conn,input);
    		break;
    	default :
    		throw new ConnectorException("Invalid input provided in plan.");
    	}
    	return isExist;
    }

    /**
     * 
     * This is api validates database object (Roles, privileges, table, procedure etc) whether it exist or not inside db2.
     * @param stmt parameterize statement for validation.
     * @param objectName could be any database object.
     * @param schemaName could be schema name associated with objectName. Not required in all cases.
     * @return boolean, objects is available or not.
     * @throws ConnectorException
     * @throws SQLException
     */
    private boolean isExist(PreparedStatement stmt,String objectName, String schemaName )throws ConnectorException, SQLException {

    	ResultSet result = null;

    	try{

    		int setCount = 1;
    		if(Util.isNotNullOrEmpty(schemaName)) {
    			stmt.setString(setCount++, schemaName);
    		}
    		if(Util.isNotNullOrEmpty(objectName)) {
    			stmt.setString(setCount++, objectName);
    		}     		
    		result = stmt.executeQuery();
    		if(null != result  ) {
    			if(result.next()) 
    				return true;
    		}   		
    	} catch (SQLException ex) {
    		throw ex;
    	} finally {
    		if(result != null)
    			result.close();
    		if(stmt != null)
    			stmt.close();
    	}

    	throw new ConnectorException(objectName+ " doesn't exist.");
    }

    /**
     * It validates privilege associate with db2(i.e SELECT, USE..).
     * @param conn is db connection object
     * @param privilege is the privilege name to check.
     * @throws SQLException
     * @throws ConnectorException
     */
    private boolean isPrivilegeExist(Connection conn,String privilege) throws SQLException, ConnectorException {
    	if(privilegeList.contains(privilege.toUpperCase())) return true;
    	
    	Statement stmt = null;
    	ResultSet result = null;
    	try {
    		stmt = conn.createStatement();
    		result = stmt.executeQuery("SELECT DISTINCT PRIVILEGE FROM  SYSIBMADM.PRIVILEGES");
    	
    	if(null != result  ) {
    		while(result.next()) {
    			if(result.getString("PRIVILEGE").equalsIgnoreCase(privilege)){
    				privilegeList.add(privilege);
    				return true;
    			}
    		}
    	}
    	}catch (Exception ex) {
    		throw new ConnectorException(ex);
    	} finally {
    		if(result != null)
    			result.close();
    		if(stmt != null)
    			stmt.close();
    	}
    	throw new ConnectorException(privilege+ " doesn't exist.");
    }

    /**
     * This method will remove permissions for roles objects.
     */
    private void removeGroupPermission( String role, String TargetName, String right, Connection con ) throws ConnectorException {
        String name = null;
        StringTokenizer st = new StringTokenizer( TargetName, " ." );
        String obj = st.nextToken();
        String schema = st.nextToken();
        while (st.hasMoreTokens()) {
            name = st.nextToken();
        }
        StringBuilder query = new StringBuilder();
        try {

            if( role.startsWith( "SYSROLE" ) ) {
                throw new ConnectorException(
                        new Message(
                                "con_db2_specific_privileges_revoke_error").getLocalizedMessage());
            }

            Statement stmt = con.createStatement();
            validateSQLInput(role,"",DBObjectTypes.ROLE, con);

            if ( obj.equals("TABLE") || obj.equals("VIEW") ) {
                validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
                validateSQLInput(name,schema,obj.equals("TABLE") ? DBObjectTypes.TABLE : DBObjectTypes.VIEW,con);
                query.append("REVOKE ");
                query.append(right);
                query.append(" ON ");
                query.append(name);
                query.append(" FROM ROLE \"");
                query.append(role);
                query.append("\"");
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
            } else if (obj.equals("TABLESPACE")) {
                validateSQLInput("",schema,DBObjectTypes.TABLESPACE,con);
                query.append("REVOKE ");
                query.append("USE OF TABLESPACE ");
                query.append(schema);
                query.append(" FROM ROLE \"");
                query.append(role);
                query.append("\"");
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
            } else if (obj.equals("ROLE")) {
                validateSQLInput(name,"",DBObjectTypes.ROLE,con);
                query.append("REVOKE ");
                query.append("ROLE ");
                query.append(name);
                query.append(" FROM ROLE \"");
                query.append(role);
                query.append("\"");
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
            } else if (obj.equals("INDEX")) {
                validateSQLInput(name,schema,DBObjectTypes.INDEX,con);
                query.append("REVOKE ");
                query.append("CONTROL ON INDEX ");
                query.append(schema).append(".").append(name);
                query.append(" FROM ROLE \"");
                query.append(role);
                query.append("\"");
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
            } else if (obj.equals("SCHEMA")) {
                validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
                validateSQLInput("",schema,DBObjectTypes.SCHEMA,con);
                query.append("REVOKE ");
                query.append(right);
                query.append(" ON SCHEMA ");
                query.append(schema);
                query.append(" FROM ROLE \"");
                query.append(role);
                query.append("\"");
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
            } else if (obj.equals("PACKAGE")) {
                validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
                validateSQLInput(name,schema,DBObjectTypes.PACKAGE,con);
                query.append("REVOKE ");
                query.append(right);
                query.append(" ON PACKAGE ");
                query.append(schema).append(".").append(name);
                query.append(" FROM ROLE \"");
                query.append(role);
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
                query.append("\"");
            } else if (obj.equals("SEQUENCE")) {
                validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
                validateSQLInput(name,schema,DBObjectTypes.SEQUENCE,con);
                query.append("REVOKE ");
                query.append(right);
                query.append(" ON sequence ");
                query.append(name);
                query.append(" FROM ROLE \"");
                query.append(role);
                query.append("\"");
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
            } else if (obj.equals("PROCEDURE")) {
                validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
                validateSQLInput(name,schema,DBObjectTypes.PROCEDURE,con);
                query.append("REVOKE ");
                query.append(right);
                query.append(" ON PROCEDURE ");
                query.append(schema).append(".").append(name);
                query.append(" FROM ROLE \"");
                query.append(role);
                query.append("\" RESTRICT");
                if (_log.isDebugEnabled()) {
                    _log.debug("Revocation Query is: " + query);
                }
            }else if (obj.equals("FUNCTION")) {
            	validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
            	validateSQLInput(name,schema,DBObjectTypes.FUNCTION,con);
            	query.append("REVOKE ");
            	query.append(right);
            	query.append(" ON SPECIFIC FUNCTION ");
            	query.append(schema).append(".").append(name);
            	query.append(" FROM ROLE \"");
            	query.append(role);
            	query.append("\" RESTRICT");
            	if (_log.isDebugEnabled()) {
            		_log.debug("Revocation Query is: " + query);
            	}
            	if(_log.isDebugEnabled())	_log.debug(query.toString());
            }
            stmt.execute(query.toString());
        } catch(SQLException e) {
            throw new ConnectorException(e.getMessage());
        } catch (Exception e) {
            throw new ConnectorException(e.getMessage());
        } 
    }

}
