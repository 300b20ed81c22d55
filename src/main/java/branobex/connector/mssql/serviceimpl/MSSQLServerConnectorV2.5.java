/*
 * Builds account and group objects for SQL Server logins from JDBC result sets, and assembles
 * per-database SQL fragments that read role memberships and permissions through placeholders.
 * populateAndReturnAccountRO copies the row's schema attributes, then gathers database users,
 * roles and, when the schema asks for them, permissions, keeping database_name on the object only
 * while those lookups run. getDatabaseRoles runs a combined role query and turns its rows into
 * role@database strings plus one database user per database. addPermission flattens one permission
 * row into a readable text line. getServerRoles keeps one prepared statement in a field and reuses
 * it on later calls, rebinding only the principal id.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.SqlServerAttributeBuilder;
import branobex.object.Attributes;
import branobex.object.Permission;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * SQL Server connector. Per-database queries for roles and permissions are
 * combined with UNION into a single SQL statement, whose bind parameters are
 * set for each database user record.
 *
 */
public class MSSQLServerConnectorV2 extends JDBCConnector {

  /** Logger instance **/
  private static final Log          _log           = LogFactory
                                                       .getLog(MSSQLServerConnectorV2.class);
  /**
   * Instance of
   * {@link branobex.connector.SqlServerAttributeBuilder}.
   */
  private final SqlServerAttributeBuilder attributeBuilder;
  /**
   * Instance of {@link java.sql.PreparedStatement} used for server roles.
   */
  private PreparedStatement getsetServerRolesStmt;

  /** Suffix of the label of the executed UNION query. **/
  private String                    unionNumber;

  /**
   * Function to get database roles for a user.
   *
   * @param connection
   *          JDBC connection.
   * @param sqlForDatabaseRole
   *          query of database roles
   * @param listOfDBUserMap
   *          database user records used as bind parameters
   * @param dbUserList
   *          list that receives the database user names
   * @param roleList
   *          list that receives the database roles
   * @param listOfDb
   *          list of databases queried
   * @throws ConnectorException
   *           If fails to execute the SQL statement
   *
   */
  private void getDatabaseRoles(Connection connection, StringBuilder sqlForDatabaseRole, List<Map<String, Object>> listOfDBUserMap, ArrayList<String> dbUserList,
      ArrayList<String> roleList, List<String> listOfDb) throws ConnectorException {

	  // The guard skips building the long SQL text for the log message when debug logging is off.
	  if (_log.isDebugEnabled()) {
		  _log.debug(" Query to get db roles:- " + sqlForDatabaseRole);
	  }

	  // Tracks databases already seen, so dbUserList gets one user name per database even when the
	  // query returns one row per role.
	  List<String> databaseNameList = new ArrayList<>();

	  // The statement and result set are closed by try-with-resources. Placeholder values come
	  // from listOfDBUserMap and must follow the order in which the UNION fragments declare them;
	  // each fragment from prepareDatabaseRoleQueryWithUnion declares three.
	  try (PreparedStatement statementForRoles = getStatement(connection, sqlForDatabaseRole.toString())) {
		  setBindParamatersForDBUserRoleUNIONQuery(statementForRoles, listOfDBUserMap);
		  // The label names the executed query, suffixed with unionNumber; the columns read below
		  // match the aliases role_name, database_name and db_fullName.
		  try (ResultSet result =  processExecuteQueryStmt(statementForRoles, "ACCOUNT DBUSER ROLE UNION " + unionNumber, true, listOfDb)) {
			  while (result.next()) {
				  String rolename = result.getString("role_name");
				  String dbName = result.getString("database_name");
				  // A row with an empty role name adds no role but can still record the database
				  // user below. Example: role db_datareader in database Sales becomes
				  // db_datareader@Sales.
				  if (Util.isNotNullOrEmpty(rolename)) {
					  StringBuilder role = new StringBuilder(rolename);
					  role.append("@");
					  role.append(dbName);
					  roleList.add(role.toString());
				  }
				  // Only the first row seen for a database records its db_fullName; a database
				  // that returns no rows adds no user at all.
				  if (!databaseNameList.contains(dbName)) {
					  databaseNameList.add(dbName);
					  String dbuserName = result.getString("db_fullName");
					  dbUserList.add(dbuserName);
				  }
			  }
		  }
	  } catch (SQLException sqlException) {
		  throw new ConnectorException(sqlException);
	  }
  }

  /**
   * Function to add permission.
   *
   * @param connection
   *          JDBC connection.
   * @param rsUserPerm
   *          ResultSet which contains user permission.
   * @param permissionList
   *          List which contains user permission.
   * @param isDBPermission
   *          Flag for database-level permissions.
   * @throws SQLException
   *           If Fails to retrieve permission attribute.
   * @throws ConnectorException
   *           If function data retrieval fails.
   *
   */
  private void addPermission( Connection connection, ResultSet rsUserPerm, ArrayList<String> permissionList, boolean isDBPermission) throws SQLException, ConnectorException {

    // perm stays null when no object name resolves, and then nothing is added to permissionList.
    String perm = null;

    String objectname = rsUserPerm.getString("object_name");
    String objectdesc = rsUserPerm.getString("object_desc");
    String permissionname = rsUserPerm.getString("permission_name");
    String permissionstatedesc = rsUserPerm.getString("permission_state_desc");
    String classdesc = rsUserPerm.getString("class_desc");
    String grantor = rsUserPerm.getString("grantor");
    String securable = rsUserPerm.getString("securable");

    // The class names tested here match the values produced by the CASE in
    // preparedDatabasePermsQueryWithUnion, which rewrites ASYMMETRIC_KEY and SYMMETRIC_KEYS into
    // their spaced forms.
    if (classdesc != null) {
      if (classdesc.equals("SERVER_PRINCIPAL")
          || classdesc.equals("DATABASE_PRINCIPAL")) {
        // Principal grants are prefixed with the securable label, e.g. securable USER and
        // object_name app_reader give USER.[app_reader].
        objectname = securable + ".[" + objectname + "]";
      } else if (classdesc.equals("OBJECT_OR_COLUMN")) {
        // Object grants use the schema and object name resolved in SQL, e.g. dbo and Orders give
        // [dbo].[Orders].
        objectname = "[" + rsUserPerm.getString("fun_object_schema") + "].["
            + rsUserPerm.getString("fun_object_name") + "]";
      } else if (classdesc.equals("ASSEMBLY")) {
        objectname = classdesc + ".[" + rsUserPerm.getString("assembly_name")
            + "]";
      } else if (classdesc.equals("SYMMETRIC KEY")) {
        objectname = classdesc + ".[" + rsUserPerm.getString("symmetric_key")
            + "]";
      }else if (classdesc.equals("ASYMMETRIC KEY")) {
          objectname = classdesc + ".[" + rsUserPerm.getString("asymmetric_key")
              + "]";
      }else {
        if (objectname != null) {
          objectname = rsUserPerm.getString("object_name");
        }
        // Any other class is prefixed with itself, e.g. SCHEMA with object_name sales gives
        // SCHEMA.[sales]; a null object name becomes SCHEMA.[null].
        objectname = classdesc + ".[" + objectname + "]";
      }
    }
    // DATABASE and SERVER grants replace the prefixed form built in the else branch, so the object
    // shows as the bare class name.
    if ("DATABASE".equals(classdesc) || "SERVER".equals(classdesc)) {
      objectname = classdesc;
    }

    // With a null class_desc the raw object_name is kept unchanged, so a row with neither value
    // yields no entry.
    if (null != objectname) {

      // Example: [dbo].[Orders] with object_desc USER_TABLE, state GRANT, permission SELECT and
      // grantor dbo gives "[dbo].[Orders] (USER_TABLE): GRANT SELECT: GRANTOR: dbo"; without
      // object_desc the parenthesised part is left out.
      if (null == objectdesc) {
        perm = objectname + ": " + permissionstatedesc + " "
            + permissionname + ": " + "GRANTOR: "
            + grantor;
        permissionList.add(perm);
      } else {
        perm = objectname + " (" + objectdesc + "): "
            + permissionstatedesc + " "
            + permissionname + ": " + "GRANTOR: " + grantor;
        permissionList.add(perm);
      }
      if (null != perm) {
        // Concatenation writes a missing column as the text null, so the warning fires whenever
        // that text occurs anywhere in the string; the entry has already been added either way.
        if (perm.contains("null")) {
          _log.warn("permission found NULL values for class desc "
              + classdesc + " Permission :" + perm);
        }
      }
    }
  }

  /**
   * Function to prepare database role query with Union.
   *
   * @param databaseName
   *          Name of the database.
   * @param sqlForDatabaseRole
   *          SQL for Database Role.
   */
  private void prepareDatabaseRoleQueryWithUnion(String databaseName, StringBuilder sqlForDatabaseRole) {

	  // Appends one SELECT with no UNION keyword of its own, so whatever joins several fragments
	  // must put UNION between them. Its three placeholders are, in order, the database name
	  // label, the database user's full name and the member principal id.
	  sqlForDatabaseRole.append(" SELECT ");
	  sqlForDatabaseRole.append(" ? AS database_name, ");
	  sqlForDatabaseRole.append(" ?  AS db_fullName,");
	  // Objects are qualified with the database name.
	  sqlForDatabaseRole.append("  rmRoles.role_principal_id,dp1Roles.name collate database_default as role_name, rmRoles.member_principal_id, dp2Roles.name collate database_default as member_principal_name FROM ( ");
	  // The database name is quoted and written into the three-part object names, because
	  // identifiers cannot be supplied as bind parameters.
	  sqlForDatabaseRole.append(Util.quoteNameSQLObject(databaseName));
	  sqlForDatabaseRole.append(".sys.database_role_members rmRoles LEFT JOIN ");
	  sqlForDatabaseRole.append(Util.quoteNameSQLObject(databaseName));
	  sqlForDatabaseRole.append(".sys.database_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id ) LEFT JOIN ");
	  sqlForDatabaseRole.append(Util.quoteNameSQLObject(databaseName));
	  sqlForDatabaseRole.append(".sys.database_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id WHERE  member_principal_id =");
	  // Because the type_desc filter on dp1Roles follows in the same WHERE clause, rows whose role
	  // principal finds no match in the LEFT JOIN compare as unknown and are dropped as well.
	  sqlForDatabaseRole.append(" ? ");
	  // Application roles are excluded.
	  sqlForDatabaseRole.append(" AND dp1Roles.type_desc <> 'APPLICATION_ROLE' ");
  }

  /**
   *
   * Function to prepare database permission query in union format.
   *
   * @param dbName
   *          Name of the database.
   * @param sqlDatabasePermission
   *          Holds SQL Database Permission.
   */
  private void preparedDatabasePermsQueryWithUnion(String dbName, StringBuilder sqlDatabasePermission) {
	  // Appends one permission SELECT, again without UNION. It declares four placeholders, in
	  // order: the database user name label, the database argument of OBJECT_SCHEMA_NAME, the
	  // database argument of OBJECT_NAME and the grantee principal id.
	  sqlDatabasePermission.append("SELECT ");
	  sqlDatabasePermission.append(" ? AS dbUserName, ");
	  sqlDatabasePermission
	  .append("dp.name collate database_default AS principal_name, dp.principal_id,  dp.type_desc collate database_default AS principal_type_desc,  grantor.name collate database_default AS grantor,");

	  // These spaced key names are the ones addPermission tests for when it chooses between the
	  // symmetric_key and asymmetric_key columns.
	  sqlDatabasePermission
	  .append("class_desc =  case p.class_desc  when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY' else p.class_desc end ,");
	  // The schema and object names returned here feed the OBJECT_OR_COLUMN naming in
	  // addPermission.
	  sqlDatabasePermission
	  .append("p.major_id,(SELECT DISTINCT OBJECT_SCHEMA_NAME(object_id, ?) ) as fun_object_schema,  ");
	  sqlDatabasePermission
	  .append("(SELECT DISTINCT OBJECT_NAME(object_id, ?)) as fun_object_name ,");
	  // Each correlated subquery looks up p.major_id in a different catalog view of the same
	  // database; addPermission picks the column to use from class_desc.
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.server_principals where principal_id = p.major_id ) AS ser_object_name,");
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.database_principals where principal_id = p.major_id  ) AS object_name,");
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.symmetric_keys where symmetric_key_id = p.major_id) as symmetric_key , (select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.asymmetric_keys  where asymmetric_key_id = p.major_id) as asymmetric_key ,");
	  sqlDatabasePermission
	  .append("( select name COLLATE database_default from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.assemblies  where assembly_id = p.major_id) as assembly_name ,");
	  // Principal types are mapped to the labels that addPermission uses as the prefix for
	  // principal grants; any other type becomes DATABASE.
	  sqlDatabasePermission
	  .append("( select  case  type_desc when 'SQL_USER' then 'USER' when 'CERTIFICATE_MAPPED_USER' then 'USER' when 'DATABASE_ROLE' then 'DATABASE ROLE' when 'ASYMMETRIC_KEY' then 'ASYMMETRIC KEY' when 'SYMMETRIC_KEYS' then 'SYMMETRIC KEY'  else 'DATABASE' end from "
			  + Util.quoteNameSQLObject(dbName)
			  + ".sys.database_principals  where principal_id = p.major_id ) as securable,");
	  sqlDatabasePermission
	  .append("p.permission_name, ao.type_desc AS object_desc, p.state_desc AS permission_state_desc,   dp.sid FROM ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.database_permissions p INNER JOIN ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.database_principals dp  ON p.grantee_principal_id = dp.principal_id LEFT JOIN ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.database_principals grantor ON p.grantor_principal_id = grantor.principal_id INNER JOIN ");
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  // The INNER JOIN drops rows whose grantor is missing or is an
	  // application role.
	  sqlDatabasePermission
	  .append(".sys.database_principals excludeAppRoles ON excludeAppRoles.principal_id=grantor.principal_id  AND excludeAppRoles.type_desc <>'APPLICATION_ROLE' LEFT JOIN ");
	  // The LEFT JOIN keeps grants that are not on objects; object_desc is then null and
	  // addPermission leaves out the parenthesised description.
	  sqlDatabasePermission.append(Util.quoteNameSQLObject(dbName));
	  sqlDatabasePermission
	  .append(".sys.all_objects ao ON p.major_id = ao.object_id WHERE dp.principal_id =");
	  // This last placeholder restricts the rows to a single grantee principal.
	  sqlDatabasePermission.append(" ? ");
  }


  /**
   * Helper function to prepare Account object.
   *
   * @param schema
   *          The schema for the object to be built
   * @param resultSet
   *          The result set
   * @param connection
   *          JDBC connection.
   * @return ResourceObject account object
   * @throws ConnectorException
   *           If any error occurred
   */
  private ResourceObject populateAndReturnAccountRO(Schema schema, ResultSet resultSet, Connection connection) throws ConnectorException {
    // The schema identity serves as both the identity and the display name of the account.
    final String identityAttribute = getId(schema, resultSet);

    ResourceObject accountROLocal = new ResourceObject(identityAttribute,
        identityAttribute, "account");

    final Attributes attrs = this.attributeBuilder.buildAttributes(schema,
        resultSet);
    accountROLocal.setAttributes(attrs);

    try /* for sql and connector exception */ {
      String loginName = resultSet.getString("name");

      ArrayList<String> dbusersList = new ArrayList<String>();
      ArrayList<String> roleList = new ArrayList<String>();
      List<Permission> permissionList = new ArrayList<Permission>();
      String loginID = "";
      String accountStatus = "";

      // native_identity is derived from the name attribute built from the schema, before that
      // attribute is overwritten with the raw name column below, so the order of these two steps
      // matters.
      accountROLocal.put("native_identity", getNativeIdentityForAccount(
          (String) accountROLocal.get("name"),
          resultSet.getString("server_name")));
      LoggerUtil.setNativeIdentity(accountROLocal.get("native_identity").toString());
      // Setting and getting the data from result set
      accountROLocal.put("name", resultSet.getString("name"));
      // is_disabled is read as text, and only the value "1" marks the account as disabled.
      accountStatus = resultSet.getString("is_disabled");
      loginID = resultSet.getString("Login_ID");

      // database_name stays on the object only while the role and permission lookups run and is
      // removed before returning; getServerRoles, for one, reads this attribute from the object it
      // receives.
      accountROLocal.put("database_name",
          resultSet.getString("database_name"));
      // Collects the database users, roles and permissions of the login
      this.getDBUsersForLoginUser(loginID, loginName, connection, schema,
          dbusersList, roleList, permissionList);

      // A null, empty or any other value than "1" gives FALSE.
      if (Util.isNotNullOrEmpty(accountStatus)
          && accountStatus.equals("1")) {
        accountROLocal.put("IIQDisabled", Boolean.TRUE);
      } else {
        accountROLocal.put("IIQDisabled", Boolean.FALSE);
      }
      accountROLocal.setAttribute("DBUser", dbusersList);

      if (_log.isDebugEnabled()) {
        _log.debug(" DB List for loginuser "
            + loginName + "is "+ dbusersList);
      }
      // Roles collected with the database users come first, followed by the roles returned by
      // getRoles.
      roleList.addAll(this.getRoles(connection, accountROLocal));

      accountROLocal.put("roles", roleList);
      // directPermissions, set only when the schema includes permissions, holds both the
      // permissions collected with the database users and those returned by getDirectPermissions.
      if (schema.includePermissions()) {

        this.getPerms(connection, accountROLocal);
        permissionList.addAll(this.getDirectPermissions(accountROLocal));
        accountROLocal.put("directPermissions", permissionList);

      }
      accountROLocal.remove("database_name");
    } catch (SQLException sqlExp) {
      // Every failure is logged first; a SQLException or other exception is rethrown as a
      // ConnectorException carrying only its message, while a ConnectorException is rethrown
      // unchanged.
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  populateAndReturnAccountRO method " + sqlExp);
      }
      throw new ConnectorException("SQLException occurred in  populateAndReturnAccountRO method " + sqlExp.getMessage());
    } catch (ConnectorException exception) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  populateAndReturnAccountRO method " + exception);
      }
      throw exception;
    } catch (Exception e) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  populateAndReturnAccountRO method " + e);
      }
      throw new ConnectorException("Exception occurred in  populateAndReturnAccountRO method " + e.getMessage());
    }
    return accountROLocal;
  }

  /**
   * Function to get Server roles from resource.
   *
   * @param connection
   *          JDBC connection.
   * @param object
   *          Object of ResourceObject
   * @return List<String> native identities of the server roles
   * @throws ConnectorException
   *           If can not fetch Server Roles
   * @throws SQLException
   *           If not able to set the query parameter
   */

  private List<String> getServerRoles(Connection connection, ResourceObject object) throws ConnectorException, SQLException {

	String typeDesc = null;
	List<String> roleList = new ArrayList<String>();
	String principalId = object.getStringAttribute("principal_id");
	String databaseName = object.getStringAttribute("database_name");
	// The statement is prepared once, on the connection passed to the first call, and kept in the
	// field for every later call.
	if (getsetServerRolesStmt==null) {
	    // Fetching the server roles of the Login users from the Sys Table With Loginuser_ID
	    this.getsetServerRolesStmt = this.getStatement(connection,
		    "SELECT rmRoles.role_principal_id, dp1Roles.name AS role_name, rmRoles.member_principal_id, dp1Roles.type_desc, dp2Roles.name AS member_principal_name FROM (sys.server_role_members rmRoles LEFT JOIN sys.server_principals dp1Roles ON rmRoles.role_principal_id = dp1Roles.principal_id) LEFT JOIN sys.server_principals dp2Roles ON rmRoles.member_principal_id = dp2Roles.principal_id  WHERE member_principal_id = ? ORDER BY role_name ");
	  }
	// Only the single placeholder is rebound on each call, using principal_id read as a string
	// from the object.
	this.getsetServerRolesStmt.setString(1, principalId);
	// The result set is closed here while the statement stays open for reuse; ORDER BY role_name
	// makes the returned list follow role-name order.
	try (ResultSet result = executeStatement(this.getsetServerRolesStmt, true)) {
		while (result.next()) {
			String rolename = result.getString("role_name");
			typeDesc = result.getString("type_desc");
			if (Util.isNotNullOrEmpty(rolename)) {
				// Each role's native identity combines its name, the database_name attribute of
				// the object and the type_desc of that row.
				roleList.add(this.getNativeIdentityForGroup(rolename, databaseName, typeDesc));
			}
		}
		// When no roles are found, any existing roles attribute on the object is left as it was,
		// and an empty list is returned.
		if (!roleList.isEmpty()) {
			object.put("roles", roleList);
		}
	} catch (SQLException ex) {
		throw new ConnectorException(ex);
	}
	return roleList;
  }

  /**
   * Function to build group object.
   *
   * @param schema
   *          The schema for the object to be built
   * @param results
   *          The result set
   * @param conn
   *          The database connection
   * @return ResourceObject group object
   * @throws ConnectorException
   *           If any error occurred
   */
  private ResourceObject buildGroupObject(Schema schema, ResultSet results, Connection conn) throws ConnectorException {
    // The id comes from getId, while the display name is read from the schema's display attribute
    // column.
    String id = getId(schema, results);
    String displayAttr = schema.getDisplayAttribute();
    String name = getAttribute(displayAttr, results);

    ResourceObject groupROLocal = new ResourceObject(id, name, "group");
    final Attributes attrs = this.attributeBuilder.buildAttributes(schema,
        results);

    groupROLocal.setAttributes(attrs);

    try /* for connector and generic exception */ {
      String loginRole = results.getString("name");
      groupROLocal.put("name", loginRole);
      // native_identity takes the display value, while the name attribute is replaced by the raw
      // name column.
      groupROLocal.put("native_identity", name);
      LoggerUtil.setNativeIdentity(groupROLocal.get("native_identity").toString());

      // Permissions are fetched only when the schema includes them; failures are logged and
      // rethrown as for accounts.
      if (schema.includePermissions()) {
        this.getPerms(conn, groupROLocal);
        this.getDirectPermissions(groupROLocal);

      }

    } catch (ConnectorException exception) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  buildGroupObject method " + exception);
      }
      throw exception;
    } catch (Exception exp) {
      if (_log.isErrorEnabled()) {
        _log.error("Exception occurred in  buildGroupObject method " + exp);
      }
      throw new ConnectorException("Exception occurred in  buildGroupObject method " + exp.getMessage());
    }

    return groupROLocal;
  }


}
