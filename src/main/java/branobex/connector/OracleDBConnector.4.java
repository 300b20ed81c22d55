package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * The class <code>OracleDBConnector</code> is a branobex.connector.JDBCConnector
 * for Oracle database resources in IIQ.
 */

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class OracleDBConnector extends JDBCConnector {

	private static Log log;
	public static String USER_PRIV_TABLE;
	public static String ROLE_PRIV_TABLE;
	public static String USER_COL_PRIV_TABLE;
	public static String OBJECT_ROLE_TABLE;
	
	public String AUTHENTICATION_TYPE;
	
	
  public List<String> iiqCustomAttributeList = null;

	/**
	 * Adds each admin right (SYSDBA, SYSOPER, SYSASM) that is set to TRUE
	 * in the current row of the result to the list
	 * 
	 * @param result
	 * @param rightList
	 * @throws SQLException
	 */
	private void populateAdminprivileges(ResultSet result,
			List<String> rightList) throws SQLException{

		// A right is added only when its column holds exactly "TRUE". A null value or any other
		// value is skipped.
		String []rights = new String[] {"SYSDBA","SYSOPER","SYSASM"};
		String adminPrivilege = null;
		String istrue = "TRUE";

		for(String right : rights) {
			adminPrivilege = result.getString(right);
			if (null != adminPrivilege && adminPrivilege.equals(istrue))
				rightList.add(right);
		}
	}
	// Guards the enter, exit and debug log calls in most methods.
	private boolean bLogEnabled;
	/**
	 * This will give the target name from Jdbc
	 * 
	 * @param config_url
	 * @return target name from jdbcURL
	 */
	private String parseJdbcUrl(String config_url){

		if(bLogEnabled)enterFunction("parseJdbcUrl");
		String sid = null;
		String host = null;
		String target = null;
		String arrayStr[] = new String[4];
		if (null != config_url) {
			arrayStr = config_url.split(":");
		}
		// The last part is taken as the sid and the third part from the end as the host. For
		// example "jdbc:oracle:thin:@db1:1521:ORCL" gives "ORCL" + "@db1" = "ORCL@db1". A null URL
		// leaves every part null, and the result is then null.
		if (null != arrayStr) {
			int c = arrayStr.length;
			sid = arrayStr[c - 1];
			host = arrayStr[c - 3];
		}

		if (sid != null && host != null) {
			target = sid + host;
		}
		if(bLogEnabled)log.debug("target:" + target);
		if(bLogEnabled)exitFunction("parseJdbcUrl");
		return target;
	}

	/**
	 * This will provide the Column/s Name from the table
	 * 
	 * @param Schema, Map<String,Object>,Connection
	 * @return String
	 * @throws ConnectorException
	 */
	private String buildColumnNames(Schema schema, Map<String, Object> options,
			Connection connection) throws ConnectorException{
		PreparedStatement statement = null;
		List<String> attrNames = null;
		List<String> schemAttrNames = getAttributesToRetrieve(schema.getObjectType(),options);
		if (schemAttrNames != null) {
			// ROLES and SYSTEM_PRIVILEGES are removed before the column check so that they are not
			// reported as missing columns.
			if (schemAttrNames.contains("ROLES"))
				schemAttrNames.remove("ROLES");
			if (schemAttrNames.contains("SYSTEM_PRIVILEGES"))
				schemAttrNames.remove("SYSTEM_PRIVILEGES");
			// When DBA_USERS has no AUTHENTICATION_TYPE column, the attribute is dropped instead
			// of raising the missing-column error.
			if(schemAttrNames.contains(AUTHENTICATION_TYPE)){			
			
			      boolean schemaAttributeExists = checkIfColumnPresent(connection,AUTHENTICATION_TYPE, "DBA_USERS");
			       if(!schemaAttributeExists){
				  if(log.isDebugEnabled()) log.debug("AUTHENTICATION_TYPE Column does not exists in Oracle Database");
			          schemAttrNames.remove(AUTHENTICATION_TYPE);
			       }
			}
			
			 // Custom attributes are never looked up as columns, so they can never cause the
			 // missing-column error.
			 if(iiqCustomAttributeList != null){
		              for(String custAttrName : iiqCustomAttributeList){
		            	  if(schemAttrNames.contains(custAttrName)){
                              schemAttrNames.remove(custAttrName);
                              if(log.isDebugEnabled()) log.debug("Skipped the custom Attribute " + custAttrName + " from CSV list");
		             } 
		           }
		      }
			String tableName = null;
			if (schema.getObjectType().equals("account"))
				tableName = "DBA_USERS";
			else if (schema.getObjectType().equals("group"))
				tableName = "DBA_ROLES";
			
			try {
				attrNames = getColumnNameFromTable(connection, statement,
						tableName, schemAttrNames);
			} catch (SQLException e) {
				throw new ConnectorException(e);
			}

			// LAST_LOGIN is skipped by the column lookup, so it is removed here to keep it from
			// being reported as a missing column.
			if (schema.getObjectType().equalsIgnoreCase("account")
					&& schema.getAttributeNames().contains("LAST_LOGIN")) {
				schemAttrNames.remove("LAST_LOGIN");
			}
			// Any name still left matched no column of the table, so the whole list is reported in
			// one exception.
			if (!schemAttrNames.isEmpty()) {
				throw new ConnectorException("The column "
						+ schemAttrNames.toString() + " does not exist");
			}
		}
		// Stays null when no requested name matched a column, and fetchObjectSQL then selects
		// every column with "*".
		String csvList = null;
		if (!Util.isEmpty(attrNames)) {
			csvList = Util.listToCsv(attrNames);
		}
		return csvList;
	}

	/**
	 * This will provide the Column/s Name from the table; the columns found
	 * are removed from schemAttrNames
	 * 
	 * @param Connection, PreparedStatement, String, List<String>
	 * @return List<String>
	 * @throws SQLException
	 * @throws ConnectorException
	 */
	@SuppressWarnings({ "deprecation", "null" })
	private List<String> getColumnNameFromTable(Connection connection,
			PreparedStatement statement, String tableName,
			List<String> schemAttrNames) throws SQLException,
			ConnectorException {

		ResultSet result = null;
		// The condition is never true, so the query returns no rows and is run only to read the
		// table's column metadata.
		String sql = "SELECT * FROM " + tableName + " where 1<>1";
		statement = getStatement(connection, sql);
		result = executeStatement(statement, false);
		List<String> attrNames = new ArrayList<String>();
		ResultSetMetaData resultMetaData = result.getMetaData();
		int colcount = resultMetaData.getColumnCount();

		for (int i = 1; i <= colcount; i++) {

			String columnName = resultMetaData.getColumnName(i);

			// LAST_LOGIN is never added here because fetchObjectSQL selects it separately through
			// to_char.
			if (!(columnName.equals("LAST_LOGIN"))
					&& schemAttrNames.contains(columnName)) {
				// Each matched name is removed from the caller's list, so whatever is left
				// afterwards names no column in the table.
				schemAttrNames.remove(columnName);
				attrNames.add(resultMetaData.getColumnName(i));
			} 
		}
		return attrNames;
	}

	/**
	 * This will generate the Database query that fetches one object by its
	 * identity attribute
	 * 
	 * @param Schema, String identity,Map<String,Object> options,Connection connection
	 * @return String
	 * @throws ConnectorException
	 */
	private String fetchObjectSQL(Schema schema, String identity,
			Map<String, Object> ops, Connection connection) throws ConnectorException{
		
		String tableName = null;
		final String identityAttribute = schema.getIdentityAttribute();

		if (schema.getObjectType().equalsIgnoreCase("account"))
			tableName = "DBA_USERS";
		else if (schema.getObjectType().equalsIgnoreCase("group"))
			tableName = "DBA_ROLES";
		// The identity attribute must be a column of the chosen table, because the query filters
		// on it.
		boolean identityAtrCol = checkIfColumnPresent(connection,
				identityAttribute, tableName);
		if (!identityAtrCol) {
			throw new ConnectorException(
					new Message(Message.Type.Info,
							"con_create_oracle_identityattr_exist_error",
							new Object[] { identityAttribute, null }).toString());
		}
		String csvList = buildColumnNames(schema, ops, connection);
		if (csvList == null) {
			csvList = "*";
		}
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append(csvList);

		// The alias keeps the name LAST_LOGIN, so the value is read under the same name but as
		// text in the given format.
		if (tableName.equals("DBA_USERS")
				&& schema.getAttributeNames().contains("LAST_LOGIN")) {
			sql.append(", to_char(LAST_LOGIN, 'MM/DD/YYYY HH24:MI:SS.FF AM TZR') AS LAST_LOGIN ");
		}
		
		sql.append(" from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(identityAttribute);
		// The identity value is bound as a parameter and is not placed in the SQL text.
		sql.append("=?");
		if(bLogEnabled){
		log.debug("The sql query is " + sql.toString());
		exitFunction("fetchObjectSQL");
		}
		return sql.toString();
	}

	/**
	 * This will generate the Database query for getting the privileges from
	 * database
	 * 
	 * @param ResourceObject
	 * @return query
	 */
	private String getObjectPrivilegesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("getObjectPrivilegesSQL");
		String objType = object.getObjectType();
		String userPrivTabName = USER_PRIV_TABLE;

		String name = null;

		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("TABLE_NAME");
		sql.append(",");
		sql.append("PRIVILEGE");
		sql.append(",");
		sql.append("OWNER");
		sql.append(" from ");

		String table = userPrivTabName;
		sql.append(table);
		
		sql.append(" where ");
		sql.append("GRANTEE").append("=?");
		
		if(bLogEnabled)exitFunction("getObjectPrivilegesSQL");
		return sql.toString();
	}

	/**
	 * This will generate the Database query for getting the column privileges
	 * from database
	 * 
	 * @param ResourceObject
	 * @return query
	 */
	private String getColumnPrivilegesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("getColumnPrivilegesSQL");
		String objType = object.getObjectType();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("TABLE_NAME");
		sql.append(",");
		sql.append("COLUMN_NAME");
		sql.append(",");
		sql.append("PRIVILEGE");
		sql.append(" from ");

		String table = USER_COL_PRIV_TABLE;
		
		// Accounts read USER_COL_PRIV_TABLE and groups read ROLE_PRIV_TABLE, unless the
		// userColumnPrivTable or rolePrivTable attribute names another table.
		if (objType.compareTo("account") == 0) { 
			String colTableName = getStringAttribute("userColumnPrivTable"); 
			if (null != colTableName) { 
				table = colTableName;
			}
		} else if (objType.compareTo("group") == 0) { 
			table = ROLE_PRIV_TABLE;
			String colTableName = getStringAttribute("rolePrivTable"); 
			if (null != colTableName) { 
				table = colTableName;
			}
		}
		
		
		sql.append(table);
		sql.append(" where ");
		if (objType.compareTo("account") == 0)
			sql.append("GRANTEE");
		else if (objType.compareTo("group") == 0)
			sql.append("ROLE");
		sql.append("='");

		String objName = null;
		if (null != getObjectName(object)) {
			// Apostrophes are doubled because the name is placed inside a quoted SQL literal, so
			// O'Neil becomes O''Neil.
			objName = ObjectWithAposTrophie(getObjectName(object));
		} 
		sql.append(objName);
		sql.append("'");
		
		if(bLogEnabled)exitFunction("getColumnPrivilegesSQL");
		
		return sql.toString();
	}

	/**
	 * This will generate the Database query for getting the SystemPrivileges
	 * from database
	 * 
	 * @param ResourceObject
	 * @return query
	 */
	private String getSystemPrivilegesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("getSystemPrivilegesSQL");
		String name = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("PRIVILEGE");
		sql.append(", ");
		sql.append("ADMIN_OPTION");
		sql.append(" from ");
		sql.append("SYS.DBA_SYS_PRIVS");
		sql.append(" where ");
		sql.append("GRANTEE");
		sql.append("=?");
		if(bLogEnabled)exitFunction("getSystemPrivilegesSQL");
		return sql.toString();
	}

	/**
	 * This will return the a String which contains two quoutes
	 * "" instead of one "
	 * 
	 * @param String
	 * @return String
	 */
	public String ObjectWithDoubleQuotes(String name){
		if(bLogEnabled)enterFunction("ObjectWithDoubleQuotes");
		// Each double quote is doubled, so ab"c becomes ab""c.
		String nameModified=name.replace("\"", "\"\"");
		if(bLogEnabled)exitFunction("ObjectWithDoubleQuotes");
		return nameModified;
	}

	/**
	 * This will return the a String which contains two apostrophie '' instead
	 * of one '
	 * 
	 * @param String
	 * @return String
	 */
	public String ObjectWithAposTrophie(String name){
		if(bLogEnabled)enterFunction("ObjectWithAposTrophie");
		String nameModified=null;
		// The same string is returned when it has no apostrophe.
		if (name.contains("'")){
			nameModified=name.replace("'", "''");
			if(bLogEnabled)exitFunction("ObjectWithAposTrophie");
			return nameModified;
		}
		if(bLogEnabled)exitFunction("ObjectWithAposTrophie");
		return name;
	}

	/**
	 * This will write a log statement when entering
	 * a function
	 * 
	 * @param functionName
	 */
	public void enterFunction(String functionName){
		// Logs without checking the level, so callers test bLogEnabled first.
		log.debug("Entering function ********* " + functionName + " ************* ");
	}
	/**
	 * This will write a log statement when exitting
	 * a function
	 * 
	 * @param functionName
	 */
	public void exitFunction(String functionName){
		log.debug("Exitting function ********* " + functionName + " ************* ");
	}


	/**
	 * This will write exception in log file
	 * 
	 * @param e
	 */
	public void writeExceptionInLog(Throwable e){
		log.debug("Exception : ", e);
		log.debug("Message : " + e.getMessage());
	}
	/**
	 * method to get sql for roles
	 */
	private String rolesSQL(ResourceObject object){
		if(bLogEnabled)enterFunction("rolesSQL");
		StringBuffer sql = new StringBuffer();
		sql.append("select ");
		sql.append("GRANTED_ROLE");
		sql.append(", ");
		sql.append("ADMIN_OPTION");
		sql.append(" from ");
		sql.append(OBJECT_ROLE_TABLE);
		sql.append(" where ");
		sql.append("GRANTEE");
		sql.append("=?");
		if(bLogEnabled)exitFunction("rolesSQL");
		return sql.toString();
	}
}
