/*
 * Reads DB2 users from the authorization catalog and roles from SYSCAT.ROLES, and applies
 * provisioning plans by granting and revoking database authorities, object privileges and role
 * memberships. Reads run from iterateObjects or getObject through getObjectSet and
 * getObjectDetailsMap, which merge one catalog row from buildMap with assigned roles and, when the
 * schema asks, direct permissions from the per-type permission methods. Writes run from provision
 * through handleObjectRequest, which opens a connection per request, rebuilds the role-listing
 * statement, checks that the entity exists and then calls create, modify or delete. The instance's
 * query builders are shared state: db2PermissionsQuery must run before any per-type permission
 * method, and db2queries before getConnectedRoles.
 */
package branobex.connector;
import connector.common.Util;
import connector.common.logging.ConnectorTracingAspect;
import connector.common.logging.SensitiveTraceReturn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningPlan.PermissionRequest;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

/**
 * DB2 connector that reads accounts from the authorization catalog views and groups from the role
 * catalog. Every method follows the same tracing pattern: it builds a join point, reports entry,
 * then reports either the exit with the return value or the throwable, which is rethrown
 * unchanged.
 *
 * DESCRIPTION: This is the main class for the DB2 Windows Server Connector.
 */
public class DB2WindowsServerConnector extends JDBCConnector {

	/* *************************************** DECLARATIONS *************************************** */

	/**
	 * The Log for tracing.
	 */
	// Initializing Log files
	private static Log _log;

	/**
	 * getConnectorType returns the same literal.
	 */
	public static final String TYPE = "DB2 Server";
	/**
	 * Column that names a grantee in every authorization catalog table. discoverSchema makes it
	 * the account identity attribute and createUserListQuery selects it. checkForAccountExist
	 * refuses any account schema whose identity attribute is not this name, compared ignoring
	 * case.
	 */
	private static final String ATTR_USERNAME = "GRANTEE";
	/**
	 * Identity attribute of the group schema, set by discoverSchema; getIterateSQLDB2 uses the
	 * same name as the WHERE column when a role name is given.
	 */
	private static final String ATTR_ROLENAME = "ROLENAME";
	/**
	 * Native object type of accounts and the first table in the union built by
	 * createUserListQuery; getIterateSQLDB2 reads account rows from it.
	 */
	private static final String USERS_TABLE = "syscat.dbauth";
	/**
	 * Native object type of groups; getIterateSQLDB2 reads role rows from it.
	 */
	private static final String ROLES_TABLE = "syscat.roles";
	/**
	 * Multi-valued account attribute that holds role names from getAssignedRoles and carries role
	 * grants in plans. It is not a catalog column, so getIterateSQLDB2 removes it before building
	 * the select list.
	 */
	public static final String ATTR_ROLES = "roles";
	/**
	 * Group attribute holding the roles granted to a role. Like roles, it is removed from the
	 * select list because syscat.roles has no such column.
	 */
	public static final String ATTR_H_ROLES = "HierarchicalRoles";
	public static final String CONFIG_USER_TABLE = "userTable";
	public static final String CONFIG_ROLE_TABLE = "roleTable";
	/**
	 * Created empty by the constructor and rebuilt by db2queries for each provisioning request;
	 * db2QueriesComman appends to whatever they already hold.
	 */
	private StringBuilder _userQuery;
	private StringBuilder _roleQuery;
	/**
	 * Query to retrieve the direct permissions granted to the account on table
	 */
	private StringBuilder _getTablePermsQuery;
	/**
	 * Query to retrieve the direct permissions granted to the account on view
	 */
	private StringBuilder _getViewPermsQuery;
	/**
	 * Like the other per-type permission builders, this is null until db2PermissionsQuery fills
	 * it. Its rows carry a TARGET column and one USE flag column.
	 */
	private StringBuilder _getTableSpacePermsQuery;
	/**
	 * Query to retrieve the direct permissions granted to the account on database
	 */
	private StringBuilder _getDbPermsQuery;
	/**
	 * Query to retrieve the direct permissions granted to the account on schema
	 */
	private StringBuilder _getSchemaPermsQuery;
	/**
	 * Shared by methodPerms, functionPerms and procedurePerms; the second bound parameter picks
	 * the routine type as M, F or P.
	 */
	private StringBuilder _getRoutinePermsQuery;
	/**
	 * Package rows carry TARGET, then CONTROL, BIND and EXECUTE flag columns.
	 */
	private StringBuilder _getPackPermsQuery;
	/**
	 * Index rows carry TARGET and a single CONTROL flag column.
	 */
	private StringBuilder _getIndexPermsQuery;
	/* Query variable to fetch the roles to which a user is connected to */
	private StringBuilder _listRolesConnected;
	/**
	 * Chooses between the paging form and the exact-match form of the user and role queries in
	 * db2queries. When it is true, _lastEntityName must not be null, because its length is read.
	 */
	private boolean _isFull;

	/**
	 * Last name read when paging; a non-empty value adds a greater-than condition, so the query
	 * resumes after that name.
	 */
	private String _lastEntityName;

	/**
	 * Names of application attributes that delete reads. Unless the value is Y, ignoring case, the
	 * delete request fails with an error and nothing is revoked or dropped.
	 */
	public static final String DELETE_USER = "DeleteDatabaseUserBYdefault";
	public static final String DELETE_ROLE = "DeleteRoleBYdefault";

	// Following HashMap contains all the target permission entitlement mapped to their respective
	// attribute in the schema.
	private HashMap<String, String> _permissionsTarget;// IIQ attribute name -> database authority

	private static final int REVOKECODE = -556;

	private static final String DOUBLE_QUOTE = "\"";
	/**
	 * Set to one apostrophe in the static initializer and passed to JDBCUtil.useQuoteForScripts,
	 * together with a double quote, wherever target, permission and role names are quoted.
	 */
	private static String singleQuote;
	/**
	 * Parameters bind in order as authorization type, authorization ID, object type, privilege,
	 * object name and object schema; validateRightsBeforeRevoke prepares the same text inline.
	 */
	private static final String PRIVILEGES_CHECK_QUERY = "SELECT OBJECTNAME, OBJECTSCHEMA FROM "
			+ "SYSIBMADM.PRIVILEGES WHERE AUTHIDTYPE = ? AND AUTHID = ? AND OBJECTTYPE = ? AND PRIVILEGE = ? AND OBJECTNAME = ? AND OBJECTSCHEMA = ? ";

	/**
	 * Package form of the privilege check. The object type matches either the bound type or the
	 * literal DB2 PACKAGE, so a package privilege is found under both spellings.
	 */
	private static final String PRIVILEGES_CHECK_QUERY_FOR_PACKAGE = "Select objectname, objectschema from SYSIBMADM.PRIVILEGES where authidtype = ? and authid = ? and objecttype IN ( ? , 'DB2 PACKAGE') and privilege = ? and objectname = ? and objectschema = ?";

	/**
	 * The existence-check constants hold the same statements that validateSQLInput prepares
	 * inline. Where a query has two parameters, the schema comes first and the name second, which
	 * is the order isExist binds them.
	 */
	public static final String SEQ_EXISTS_QUERY = "SELECT SEQNAME FROM SYSCAT.SEQUENCES WHERE SEQSCHEMA=? AND SEQNAME=?";

	public static final String PKG_EXISTS_QUERY = "SELECT PKGSCHEMA FROM  SYSCAT.PACKAGES WHERE PKGSCHEMA=? AND PKGNAME=?";

	public static final String FUNCTION_EXISTS_QUERY = "SELECT ROUTINE_NAME FROM SYSIBM.ROUTINES WHERE ROUTINE_SCHEMA=? AND ROUTINE_NAME=?";

	public static final String PROCEDURE_EXISTS_QUERY = "SELECT PROCNAME FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA=? AND PROCNAME=?";

	public static final String INDEX_EXISTS_QUERY = "SELECT NAME FROM  SYSIBM.SYSINDEXES WHERE CREATOR=? AND NAME=?";

	public static final String VIEW_EXISTS_QUERY = "SELECT VIEWNAME FROM SYSCAT.VIEWS WHERE VIEWSCHEMA=? AND VIEWNAME=?";

	public static final String TABLE_EXISTS_QUERY = "SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR=? AND NAME=?";

	public static final String SCHEMANAME_CHECK_QUERY = "SELECT SCHEMANAME FROM SYSCAT.SCHEMATA WHERE SCHEMANAME=?";

	/**
	 * Same text that isPrivilegeExist runs when a privilege is not already in privilegeList.
	 */
	public static final String PRIVILEGE_LIST_QUERY = "SELECT DISTINCT PRIVILEGE FROM  SYSIBMADM.PRIVILEGES";

	/**
	 * One-parameter check; isExist binds the role name alone because the schema passed with it is
	 * empty.
	 */
	public static final String ROLE_EXISTS_QUERY = "SELECT ROLENAME FROM SYSCAT.ROLES WHERE ROLENAME = ?";

	/**
	 * The condition 1<>1 is never true, so the query returns no rows, but its metadata still lists
	 * every column of the table. discoverSchema and getIterateSQLDB2 use that list as the set of
	 * valid attribute names.
	 */
	private static final String ACCOUNT_AGG_WHITELISTING_QUERY = "select * from syscat.dbauth where 1<>1";

	private static final String GROUP_AGG_WHITELISTING_QUERY = "select * from syscat.roles where 1<>1";

	// Privileges already known to exist in the database.
	private static List<String> privilegeList;

	/**
	 * Aspect instance assigned once in the static initializer and returned by localAspectOf. Every
	 * traced constructor and method fetches it through that accessor, so it must be set before the
	 * first instance is built.
	 */
	private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
	/**
	 * Extends JDBCConnector. The static fields below hold one join point descriptor per described
	 * constructor, method and static initializer, numbered 0 to 60, and they are assigned only in
	 * ajc$preClinit.
	 *
	 * Each field stays null until ajc$preClinit assigns it. A field's name is bound to the join
	 * point described in its makeSJP call, so changing a method's modifiers, parameters,
	 * exceptions or return type requires updating the matching descriptor string.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_8;
	private static JoinPoint.StaticPart ajc$tjp_9;
	private static JoinPoint.StaticPart ajc$tjp_10;
	private static JoinPoint.StaticPart ajc$tjp_11;
	private static JoinPoint.StaticPart ajc$tjp_12;
	private static JoinPoint.StaticPart ajc$tjp_13;
	private static JoinPoint.StaticPart ajc$tjp_14;
	private static JoinPoint.StaticPart ajc$tjp_15;
	private static JoinPoint.StaticPart ajc$tjp_16;
	private static JoinPoint.StaticPart ajc$tjp_17;
	private static JoinPoint.StaticPart ajc$tjp_18;
	private static JoinPoint.StaticPart ajc$tjp_19;
	private static JoinPoint.StaticPart ajc$tjp_20;
	private static JoinPoint.StaticPart ajc$tjp_21;
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	private static JoinPoint.StaticPart ajc$tjp_33;
	private static JoinPoint.StaticPart ajc$tjp_34;
	private static JoinPoint.StaticPart ajc$tjp_35;
	private static JoinPoint.StaticPart ajc$tjp_36;
	private static JoinPoint.StaticPart ajc$tjp_37;
	private static JoinPoint.StaticPart ajc$tjp_38;
	private static JoinPoint.StaticPart ajc$tjp_39;
	private static JoinPoint.StaticPart ajc$tjp_40;
	private static JoinPoint.StaticPart ajc$tjp_41;
	private static JoinPoint.StaticPart ajc$tjp_42;
	private static JoinPoint.StaticPart ajc$tjp_43;
	private static JoinPoint.StaticPart ajc$tjp_44;
	private static JoinPoint.StaticPart ajc$tjp_45;
	private static JoinPoint.StaticPart ajc$tjp_46;
	private static JoinPoint.StaticPart ajc$tjp_47;
	private static JoinPoint.StaticPart ajc$tjp_48;
	private static JoinPoint.StaticPart ajc$tjp_49;
	private static JoinPoint.StaticPart ajc$tjp_50;
	private static JoinPoint.StaticPart ajc$tjp_51;
	private static JoinPoint.StaticPart ajc$tjp_52;
	private static JoinPoint.StaticPart ajc$tjp_53;
	private static JoinPoint.StaticPart ajc$tjp_54;
	private static JoinPoint.StaticPart ajc$tjp_55;
	private static JoinPoint.StaticPart ajc$tjp_56;
	private static JoinPoint.StaticPart ajc$tjp_57;
	private static JoinPoint.StaticPart ajc$tjp_58;
	private static JoinPoint.StaticPart ajc$tjp_59;
	private static JoinPoint.StaticPart ajc$tjp_60;

	static {
		// Runs first so that every join point descriptor, including the static-initialization one
		// used below, is assigned before anything refers to it.
		ajc$preClinit();
		// The aspect instance is created for this class's name before the logger and lists are set
		// up, so the failure path below can already reach it.
		ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect
				.ajc$createAspectInstance("branobex.connector.DB2WindowsServerConnector");
		try {
			_log = LogFactory.getLog(DB2WindowsServerConnector.class);

			singleQuote = "'";

			// Seeded with privilege names that are accepted without a catalog lookup. It is static
			// and shared by every connector instance, hence the synchronized wrapper, and
			// isPrivilegeExist appends each name it confirms in SYSIBMADM.PRIVILEGES.
			privilegeList = Collections.synchronizedList(new ArrayList<String>(Arrays.asList("PRIVILEGE",
					"ALTER", "ALTERIN", "BIND", "CREATEIN", "DELETE", "DROPIN",
					"EXECUTE", "INDEX", "INSERT", "READ", "REFERENCE",
					"SELECT", "UPDATE", "USAGE", "USE", "WRITE", "ALL",
					"CONTROL")));

		} catch (Throwable e) {
			// An ExceptionInInitializerError is rethrown as it is; any other failure is first
			// reported to the aspect with the static-initialization descriptor and then rethrown.
			if (e instanceof ExceptionInInitializerError) {
				throw (ExceptionInInitializerError) e;
			}
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.initLogger(ajc$tjp_60);
			throw e;
		}
		// The success path reports the same descriptor, so the aspect's logger is initialized
		// whether or not the block above failed.
		ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
				.initLogger(ajc$tjp_60);
	}

	/**
	 * Prepares the query builders and the authority map that provisioning uses; the user and role
	 * builders stay empty until db2queries runs.
	 */
	public DB2WindowsServerConnector(Application application) {
		super(application);
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, application);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceConstructorEntry(point);
			this._userQuery = new StringBuilder();
			this._roleQuery = new StringBuilder();
			// The map must exist before populatePermissionsMap writes into it, so these two steps
			// must keep this order.
			this._permissionsTarget = new HashMap();

			populatePermissionsMap();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceConstructorExit(point);
			return;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceConstructorThrow(point, e);
			throw e;
		}
	}

	/**
	 * Fills _permissionsTarget with one entry per database authority column. createAccount and
	 * setUserAttributes look up the map by account attribute name, and removeAllDirectPermission
	 * looks it up by syscat.dbauth column name. The same keys serve both because discoverSchema
	 * takes the account attributes from that table's columns.
	 */
	public void populatePermissionsMap() {
		JoinPoint localJoinPoint = Factory.makeJP(ajc$tjp_1, this, this);

		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodEntry(localJoinPoint);
			// Values are DB2 authority keywords padded with spaces so they can be joined with
			// comma separators. For example, CONNECTAUTH=Y and DBADMAUTH=Y give ' CONNECT  ,
			// DBADM  , ', and callers delete the last comma before building the GRANT.
			this._permissionsTarget.put("CONNECTAUTH", " CONNECT ");
			this._permissionsTarget.put("BINDADDAUTH", " BINDADD ");
			this._permissionsTarget.put("CREATETABAUTH", " CREATETAB ");
			this._permissionsTarget.put("NOFENCEAUTH",
					" CREATE_NOT_FENCED_ROUTINE ");
			this._permissionsTarget.put("DBADMAUTH", " DBADM ");
			this._permissionsTarget.put("IMPLSCHEMAAUTH", " IMPLICIT_SCHEMA ");
			this._permissionsTarget.put("LOADAUTH", " LOAD ");
			this._permissionsTarget.put("EXTERNALROUTINEAUTH",
					" CREATE_EXTERNAL_ROUTINE ");
			this._permissionsTarget
					.put("QUIESCECONNECTAUTH", " QUIESCE_CONNECT ");
			this._permissionsTarget.put("SECURITYADMAUTH", " SECADM ");
			this._permissionsTarget.put("LIBRARYADMAUTH", " LIBRARYADM ");
			this._permissionsTarget.put("SQLADMAUTH", " SQLADM ");
			this._permissionsTarget.put("WLMADMAUTH", " WLMADM ");
			this._permissionsTarget.put("EXPLAINAUTH", " EXPLAIN ");
			this._permissionsTarget.put("DATAACCESSAUTH", " DATAACCESS ");
			this._permissionsTarget.put("ACCESSCTRLAUTH", " ACCESSCTRL ");
			this._permissionsTarget.put("CREATESECUREAUTH", " CREATESECURE ");
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodExit(localJoinPoint, null);
			return;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodThrow(localJoinPoint, e);
			throw e;
		}
	}

	/**
	 * Builds the account or group schema from the live column list of syscat.dbauth or
	 * syscat.roles, then adds the attributes those tables do not carry.
	 */
	@Override
	public Schema discoverSchema(String objectType,
			Map<String, Object> options)
			throws ConnectorException {

		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, objectType,
				options);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodEntry(point);

			Schema schema = null;

			// Only used to decide between account and group queries
			final Schema schema_temp = new Schema(objectType, objectType);

			Connection connection = null;
			String query = null;
			PreparedStatement stmt = null;
			ResultSet result = null;
			try {
				// isGroup and isAccount need only the object type, which the throwaway schema
				// above supplies before the real schema exists.
				if (isGroup(schema_temp))
					query = GROUP_AGG_WHITELISTING_QUERY;
				else
					query = ACCOUNT_AGG_WHITELISTING_QUERY;

				// The connection is opened for this call alone and is closed in the finally block,
				// whatever the outcome.
				connection = getConnection(schema_temp, options);

				if (_log.isDebugEnabled())
					_log.debug(query);

				stmt = getStatement(connection, query);
				result = executeStatement(stmt, true);

				List columnNames = getColumnNames(result);

				// Every column name becomes one schema attribute; a null result skips the
				// additions below.
				schema = stringListToSchema(objectType, columnNames);

				// Accounts gain the managed, multi-valued roles entitlement, and GRANTEE becomes
				// the identity. roles is also registered through setGroupAttribute with the group
				// object type.
				if (isAccount(schema_temp) && null != schema) {
					AttributeDefinition roles = new AttributeDefinition(ATTR_ROLES,
							"string",
							"Entitlement attribute for account schema DB2");
					roles.setManaged(true);
					roles.setEntitlement(true);
					roles.setMulti(true);
					schema.addAttributeDefinition(roles);
					schema.setIdentityAttribute(ATTR_USERNAME);
					schema.setNativeObjectType(USERS_TABLE);
					schema.setGroupAttribute(ATTR_ROLES, "group");
				}

				// Groups gain HierarchicalRoles for the roles granted to the role, take ROLENAME
				// as identity, and declare provisioning as their feature string.
				if (isGroup(schema_temp) && null != schema) {
					AttributeDefinition roles = new AttributeDefinition(
							ATTR_H_ROLES, "string",
							"Entitlement attribute for group shema of DB2");
					schema.addAttributeDefinition(roles);
					roles.setEntitlement(true);
					roles.setMulti(true);
					schema.setIdentityAttribute(ATTR_ROLENAME);
					schema.setNativeObjectType(ROLES_TABLE);
					schema.setFeaturesString(Application.Feature.PROVISIONING
							.toString());
				}
			} catch (Exception e) {
				// Any failure, including a connection failure, becomes a ConnectorException whose
				// message carries the query text and the cause's text, with the cause attached.
				throw new ConnectorException(
						(new Message(
								"con_db2_discover_schema_failure",
								new Object[] { query,
										e.toString() })).getLocalizedMessage(), e);
			} finally {
				// Result, statement and connection are closed in that order, each before the
				// object it depends on.
				closeResult(result);
				closeStatement(stmt);
				closeConnection(connection);
				connection = null;
				stmt = null;
				result = null;
			}

			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodExit(point, schema);

			return schema;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodThrow(point, e);
			throw e;
		}
	}

	/**
	 * Returns a set of native identities given the schema, object type and a
	 * connection
	 *
	 * @param schema
	 *            a connector schema
	 * @param objectType
	 *            type of object
	 * @param connection
	 *            Database connection
	 * @return HashSet of native identities (user names for accounts, role
	 *         names otherwise)
	 */
	public Set<String> getObjectSet(Schema schema,
			String objectType, Connection connection)
			throws ConnectorException {
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {
				schema, objectType, connection });
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodEntry(point);
			Set nativeIds = new HashSet();

			String sql = null;
			PreparedStatement stmt = null;
			ResultSet result = null;

			try {
				// Accounts come from the union of every authorization table, so users who hold
				// only object privileges or roles are found too. Groups come from all of
				// syscat.roles, since getIterateSQLDB2 adds no WHERE clause for a null identity.
				if (isAccount(schema)) {
					sql = createUserListQuery(schema);

				} else {
					sql = getIterateSQLDB2(schema, null, connection);
				}
				if (_log.isDebugEnabled())
					_log.debug(sql);
				// getStatement and executeStatement come from the parent class; a null result
				// leaves the set empty.
				stmt = getStatement(connection, sql);
				result = executeStatement(stmt, true);

				if (null != result) {
					while (result.next()) {
						// Values are read by the schema's identity attribute, so for accounts that
						// attribute must name a column of the union, which is GRANTEE. Names are
						// trimmed, and the set keeps one copy of each.
						nativeIds.add(result
								.getString(schema.getIdentityAttribute())
								.trim());
					}
				}
			} catch (Exception e) {
				// The wrapped exception carries only the message built from the SQL and the
				// cause's text, not the cause object itself.
				throw new ConnectorException(
						(new Message("con_db2_get_object_list_failure",
								new Object[] { sql, e.toString() }))
								.getLocalizedMessage());
			} finally {
				// The connection is not closed here. It belongs to the caller, and iterateObjects
				// hands it on to the iterator.
				closeResult(result);
				closeStatement(stmt);
				stmt = null;
				result = null;
			}

			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodExit(point, nativeIds);
			return nativeIds;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodThrow(point, e);
			throw e;
		}
	}

	/*
	 * Builds a UNION query over the DB2 authorization catalog tables that
	 * returns every grantee of type user.
	 */
	public String createUserListQuery(Schema schema)
			throws ConnectorException {

		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, schema);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodEntry(point);

			List authTables = new ArrayList();
			StringBuffer query = new StringBuffer();
			try {
				authTables.add(USERS_TABLE);
				authTables.add("SYSCAT.TABAUTH");
				authTables.add("SYSCAT.PACKAGEAUTH");
				authTables.add(" SYSCAT.INDEXAUTH");
				authTables.add("SYSCAT.COLAUTH");
				authTables.add("SYSCAT.SCHEMAAUTH");
				authTables.add("SYSCAT.SCHEMAAUTH");
				authTables.add("SYSCAT.PASSTHRUAUTH");
				authTables.add("SYSCAT.ROLEAUTH");

				final int numberOfTables = authTables.size();

				// Each table adds one SELECT of GRANTEE and GRANTEETYPE, filtered to user
				// grantees, and the selects are joined by UNION. With two tables the text is
				// 'SELECT GRANTEE, GRANTEETYPE FROM syscat.dbauth WHERE  GRANTEETYPE ='U' UNION
				// SELECT GRANTEE, GRANTEETYPE FROM SYSCAT.TABAUTH WHERE  GRANTEETYPE ='U''. UNION
				// removes duplicate rows, so a user with rights in several tables appears once.
				for (int i = 0; i < numberOfTables; i++) {
					query.append("SELECT ");
					query.append(ATTR_USERNAME + ", ");
					query.append("GRANTEETYPE ");
					query.append("FROM ");
					query.append((String) authTables.get(i));
					query.append(" WHERE ");
					query.append(" GRANTEETYPE ='U'");
					// The separator is skipped after the last table, so the text never ends in a
					// dangling UNION.
					if (i < numberOfTables - 1) {
						query.append(" UNION ");
					}
				}
			} catch (Exception e) {
				// Any failure is wrapped with its cause; the tracing catch below then reports it
				// and rethrows it.
				throw new ConnectorException(e);
			}

			String sql = query.toString();
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodExit(point, sql);
			return sql;
		} catch (Throwable e) {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodThrow(point, e);
			throw e;
		}
	}


    // Builds the static join point descriptors used by the aspect instrumentation of this class.
    private static void ajc$preClinit() {

        // Descriptors are bound to this class and its source name. Each makeSJP call pairs a join
        // point kind with a signature built by the Factory.
        Factory factory = new Factory("DB2WindowsServerConnector.java", DB2WindowsServerConnector.class);
        // The first signature argument is a modifier mask as in java.lang.reflect.Modifier: 1 is
        // public, 2 private, 4 protected and 8 static, so 9 on buildMapFromResultSet means public
        // static. Parameter types and parameter names are colon-separated and must list the same
        // count in the same order.
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Application", "application", ""), 60);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "populatePermissionsMap", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 135);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "discoverSchema", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.util.Map", "objectType:options", "branobex.connector.ConnectorException", "branobex.object.Schema"), 157);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectSet", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema:java.lang.String:java.sql.Connection", "schema:objectType:connection", "branobex.connector.ConnectorException", "java.util.Set"), 220);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createUserListQuery", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema", "schema", "branobex.connector.ConnectorException", "java.lang.String"), 251);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIterateSQLDB2", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema:java.lang.String:java.sql.Connection", "schema:nativeIdentity:connection", "branobex.connector.ConnectorException:java.sql.SQLException", "java.lang.String"), 286);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectDetailsMap", "branobex.connector.DB2WindowsServerConnector", "branobex.object.Schema:java.lang.String:java.sql.Connection", "schema:nativeIdentifier:connection", "branobex.connector.ConnectorException:branobex.connector.ObjectNotFoundException", "branobex.object.ResourceObject"), 347);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAssignedRoles", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.sql.Connection", "objectName:connection", "java.sql.SQLException", "java.util.List"), 422);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "buildMap", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet:branobex.object.Schema:java.util.Map:java.sql.Connection", "result:schema:ruleState:conn", "branobex.tools.GeneralException:branobex.connector.ConnectorException", "java.util.Map"), 456);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "buildMapFromResultSet", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet", "result", "branobex.connector.ConnectorException", "java.util.Map"), 479);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "iterateObjects", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:branobex.object.Filter:java.util.Map", "objectType:filter:options", "branobex.connector.ConnectorException", "branobex.connector.JDBCConnector$JDBCObjectIterator"), 547);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getConnectorType", "branobex.connector.DB2WindowsServerConnector", "", "", "", "java.lang.String"), 569);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSupportedFeatures", "branobex.connector.DB2WindowsServerConnector", "", "", "", "java.util.List"), 574);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDefaultAttributes", "branobex.connector.DB2WindowsServerConnector", "", "", "", "java.util.List"), 580);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObject", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.util.Map", "objectType:identity:options", "branobex.connector.SchemaNotDefinedException:branobex.connector.ObjectNotFoundException:branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "branobex.object.ResourceObject"), 593);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "testConfiguration", "branobex.connector.DB2WindowsServerConnector", "", "", "branobex.connector.ConnectionFailedException:branobex.connector.ConnectorException", "void"), 615);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getConnectedRoles", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:java.lang.String", "connection:username:type", "", "java.util.List"), 643);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "getDirectPermissions", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.sql.Connection", "nativeIdentity:connection", "branobex.connector.ConnectorException", "java.util.List"), 670);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "tablePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 691);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "dbPerms", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:username", "java.sql.SQLException", "void"), 721);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeAllDirectPermission", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet:java.lang.String:java.lang.String:java.sql.Connection", "res:type:username:connection", "java.sql.SQLException", "void"), 744);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "processResultSet", "branobex.connector.DB2WindowsServerConnector", "java.sql.ResultSet:java.lang.String:java.util.List", "res:tagetType:perms", "java.sql.SQLException", "void"), 793);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "schemaPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 826);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "indexPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 854);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "viewPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 882);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "packagePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 910);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "methodPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 938);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "tableSpacePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 967);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "functionPerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 995);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "procedurePerms", "branobex.connector.DB2WindowsServerConnector", "java.util.List:java.lang.String:java.lang.String:java.sql.Connection", "perms:op:username:connection", "java.sql.SQLException", "void"), 1026);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "db2PermissionsQuery", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 1056);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "provision", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan", "plan", "branobex.tools.GeneralException", "branobex.object.ProvisioningResult"), 1075);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "schemaForRequest", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest:branobex.object.Schema", "request:schema", "branobex.connector.SchemaNotDefinedException", "branobex.object.Schema"), 1154);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleObjectRequest", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest", "objectReq", "java.lang.Exception", "void"), 1170);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "entityExistenceCheck", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:java.lang.String", "objectReq:connection:nativeIdentity", "branobex.connector.ConnectorException", "void"), 1216);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "db2QueriesComman", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 1252);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "db2queries", "branobex.connector.DB2WindowsServerConnector", "", "", "", "void"), 1283);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest", "connection:object", "branobex.connector.ConnectorException", "void"), 1323);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkForAccountExist", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:identity", "branobex.connector.ConnectorException", "boolean"), 1353);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "checkIfRoleExists", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:roleName", "", "boolean"), 1412);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createRole", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String", "connection:attrRequests:identity", "branobex.connector.ConnectorException", "void"), 1437);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "connectionConfiguration", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:java.util.HashMap", "connection:identity:addRoleMap", "branobex.connector.ConnectorException", "void"), 1457);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createAccount", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String", "connection:attrRequests:identity", "branobex.connector.ConnectorException", "void"), 1491);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "addRoleToLogin", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:branobex.object.ProvisioningPlan$AttributeRequest:java.util.List:java.lang.String", "connection:name:key:addroleList:opName", "branobex.connector.ConnectorException", "void"), 1565);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeRoleFromLogin", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "connection:name", "branobex.connector.ConnectorException", "void"), 1661);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "modify", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest", "connection:object", "branobex.connector.ConnectorException", "void"), 1695);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "setGroupAttributes", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest:boolean:branobex.object.Schema", "connection:objectReq:isAdd:schema", "branobex.connector.ConnectorException", "void"), 1717);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "modifyPermissions", "branobex.connector.DB2WindowsServerConnector", "branobex.object.ProvisioningPlan$AbstractRequest:java.sql.Connection:branobex.object.ProvisioningPlan$PermissionRequest:java.lang.String", "objectReq:connection:permElement:nativeIdentity", "branobex.connector.ConnectorException", "void"), 1744);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "addGroupPermission", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection", "role:TargetName:right:con", "branobex.connector.ConnectorException", "void"), 1781);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "validateSQLInput", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:branobex.connector.DB2WindowsServerConnector$DBObjectTypes:java.sql.Connection", "role:schemaName:objectType:conn", "java.sql.SQLException:branobex.connector.ConnectorException", "boolean"), 1906);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "isExist", "branobex.connector.DB2WindowsServerConnector", "java.sql.PreparedStatement:java.lang.String:java.lang.String", "stmt:objectName:schemaName", "branobex.connector.ConnectorException:java.sql.SQLException", "boolean"), 1999);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "isPrivilegeExist", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String", "conn:privilege", "java.sql.SQLException:branobex.connector.ConnectorException", "boolean"), 2031);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "removeGroupPermission", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.lang.String:java.sql.Connection", "role:TargetName:right:con", "branobex.connector.ConnectorException", "void"), 2066);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "setUserAttributes", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest:boolean:branobex.object.Schema", "connection:object:isAdd:schema", "branobex.connector.ConnectorException", "void"), 2197);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("4", "createRevokeQuery", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:java.lang.String:java.lang.String", "target:rights:entity", "", "java.lang.String"), 2350);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "wrapInputInDoubleQuotes", "branobex.connector.DB2WindowsServerConnector", "java.lang.String:boolean", "password:escapeDoubleQuotes", "", "java.lang.String"), 2388);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "validateRightsBeforeRevoke", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.lang.String:java.lang.String:java.lang.String:java.lang.String", "connection:authType:rights:targets:entity", "branobex.connector.ConnectorException", "boolean"), 2408);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "delete", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:branobex.object.ProvisioningPlan$AbstractRequest", "connection:object", "branobex.connector.ConnectorException", "void"), 2476);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteRole", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String", "connection:attrRequests:identity", "branobex.connector.ConnectorException", "void"), 2506);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAccount", "branobex.connector.DB2WindowsServerConnector", "java.sql.Connection:java.util.List:java.lang.String:branobex.object.ProvisioningPlan$AbstractRequest", "connection:attrRequests:identity:object", "branobex.connector.ConnectorException", "void"), 2530);
        // Static-initialization descriptor, with mask 8 for static alone; this is the descriptor
        // the static block passes to initLogger.
        ajc$tjp_60 = factory.makeSJP("staticinitialization", factory.makeInitializerSig("8", "branobex.connector.DB2WindowsServerConnector"), 50);
    }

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
			
			// Names come from the schema's attribute list in its order; the select list is cut
			// down to real columns below.
			List<String> attributes = schema.getAttributeInternalOrNames();
		
			if ( null != attributes)
			{
				String sqlForWhitelisting = null;
				List<String> columnNames = null;
				if ( isAccount )
				{
					// roles and HierarchicalRoles are filled from SYSCAT.ROLEAUTH by other
					// methods, so they are dropped before the column check.
					attributes.remove("roles");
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
					// The never-true query returns only metadata, which gives the table's actual
					// column names for the check.
					stmt=conn.prepareStatement(sqlForWhitelisting);
					 rs = executeStatement(stmt, true);
					columnNames = getColumnNames(rs);
				}  finally {
					closeStatement(stmt);
					closeResult(rs);
				}
				if ( null != columnNames)
				{
					// Keeps only attributes that are real columns. For example, [GRANTEE,
					// CONNECTAUTH, nickname] against syscat.dbauth keeps GRANTEE and CONNECTAUTH.
					// When an identity is given, the final text is 'select ' plus those names plus
					// ' from syscat.dbauth where GRANTEE=?'.
					attributes.retainAll(columnNames);
				}
				attrs = Util.listToCsv(attributes);

			}

			// With no attribute list the query selects every column.
			if (attrs == null)
				attrs = "*";

			StringBuffer buff = new StringBuffer();

			buff.append("select ").append(attrs).append(" from ");
			
			buff.append(isAccount ? "syscat.dbauth" : "syscat.roles");

			// The identity only decides whether a placeholder is added. Its value is never put
			// into the text, and callers must bind it as parameter 1.
			if (null != id) {
				buff.append(" where ").append(isAccount ? "GRANTEE" : "ROLENAME");
				buff.append("=?");
			}

			sql = buff.toString();
		}

		// Null when the schema is null.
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
			// Puts the identity into the logging context for the duration of the call; the finally
			// block removes it again.
			LoggerUtil.setNativeIdentity(identity);
			boolean isAccount = isAccount(schema);
			String groupsAttribute = schema.getIdentityAttribute();
			
			// Roles: the catalog row comes first. The roles granted to the role and its direct
			// permissions are fetched only when that row produced data.
			if (!isAccount) {

				sql = getIterateSQLDB2(schema, identity, conn);

				if (_log.isDebugEnabled())
					_log.debug(sql);

				stmt = getStatement(conn, sql);
				// Parameter 1 exists because getIterateSQLDB2 received a non-null identity and
				// appended the ROLENAME=? condition.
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
						// Roles granted to this role are stored under HierarchicalRoles, the
						// attribute discoverSchema adds to the group schema.
						roleDetails.put("HierarchicalRoles",getAssignedRoles(identity, conn));
					}
					
					// Direct permissions are read only when the schema asks for them, since they
					// take eight further catalog queries.
					if ( schema.includePermissions() ) {
						perm = getDirectPermissions(identity, conn);
					}

					if (null != perm && perm.size() > 0 ) {							
						roleDetails.put("directPermissions", perm);
					}
				}
			} else {
				if (isAccount) {
					// Accounts: permissions and roles are collected before the catalog row, so an
					// account with no syscat.dbauth row can still be returned when it holds roles
					// or permissions.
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
					
					// The default buildMap returns null when syscat.dbauth has no row for the
					// name; in that case only the roles and permissions gathered above remain.
					attributes = buildMap(rs, schema, new HashMap<String, Object>(), conn);

					if (null != attributes) {
						
						roleDetails.putAll(attributes);
					} 
					
					if (roleDetails.size() > 0 ) 
					{
						// When the catalog row is missing, the identity column is filled from the
						// request. For example, a user with no syscat.dbauth row but role R1 gives
						// {roles=[R1]}; adding GRANTEE brings the map to two entries, which passes
						// the check below.
						if ( null == roleDetails.get(groupsAttribute) )
						{
							roleDetails.put(groupsAttribute, identity);
						}
					}
				}
			}

			// Fewer than two entries counts as not found, so a map holding a single value is
			// rejected as well as an empty or null one.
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
			LoggerUtil.unsetNativeIdentity();
		}
		
		return obj;

	}
	
	/**
	 * Returns the roles granted directly to the given grantee in SYSCAT.ROLEAUTH, trimmed. A query
	 * failure is only logged at debug level, and the roles read so far, possibly none, are
	 * returned, so a failure looks the same as having no roles.
	 */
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
					roles.add(rs.getString("ROLENAME").trim());
				}
			}

		} catch (SQLException sqlException) {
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
	
	  /**
	   * When the application defines buildMapRule, the rule builds the map from the result set,
	   * schema, state and connection and must return a Map. Otherwise the first row is copied
	   * column by column.
	   */
	  @Override
	    protected Map<String, Object> buildMap(ResultSet result, Schema schema, Map<String, Object> state,Connection conn)
	            throws GeneralException, ConnectorException {

	        Map<String, Object> map = null;

	        String rule = (String) getStringAttribute("buildMapRule");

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
	                // A rule that returns anything other than a Map, including null, fails the
	                // read.
	                throw new ConnectorException(new Message("con_db2_build_map_rule_error").getLocalizedMessage());
	            }
	        } else {
	        	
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

	        return (map.size() != 0) ? map : null;
	    }
	    
	    /**
	     * Opens a connection that outlives this call. The identity set is read eagerly with that
	     * connection; the iterator then keeps it, fetches each object's details lazily, and closes
	     * it in close().
	     */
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

	        	iterator = new DB2ServerObjectIterator(schema, connection, objectType, nativeIds.iterator());
	        	
	        } catch( Exception ex ) {
	            if ( _log.isDebugEnabled() ) _log.debug("General Exception: ", ex);
	            // On failure the connection is closed here, because no iterator exists yet to own
	            // it.
	            closeConnection(connection);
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
	        // Only direct permissions are declared here; discoverSchema puts the provisioning
	        // feature on the group schema.
	        List<Application.Feature> features = new ArrayList<Application.Feature>();
	        features.add(Application.Feature.DIRECT_PERMISSIONS);
	        return features;
	    }

	    @Override
	    public List<AttributeDefinition> getDefaultAttributes() {
	        List<AttributeDefinition> response = new ArrayList<AttributeDefinition>();
	        // user, url and driverClass use the longer constructor, which carries true and a
	        // sample value; password gets only a name, type and label.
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

	        // The identity is trimmed before the lookup, so padded names still match.
	        identity = identity.trim();
	        Schema schema = getSchema(objectType);
	        ResourceObject obj = null;
	        Connection conn = null;

	        try {
	        	conn = getConnection(schema, null);
	        	obj = getObjectDetailsMap(schema, identity, conn);
	        } catch (ObjectNotFoundException e) {
	            // Not-found passes through. Other failures become SchemaNotDefinedException when
	            // the type had no schema, and ConnectorException otherwise.
	            throw (e);
	        } catch (Exception e) {
	            if (null == schema)
	                throw new SchemaNotDefinedException(e);
	            else
	                throw new ConnectorException(e);

	        }  finally {
	        	// The connection is closed even when the object was found, unlike in
	        	// iterateObjects, which hands its connection to the iterator.
	        	closeConnection(conn);
	        }

	        return obj;
	    }


	    @Override
	    public void testConfiguration() throws ConnectionFailedException, ConnectorException {

	        Connection connection = null;

	        try {

	            // Tags log output with the application, its type and the test operation.
	            LoggerUtil.setApplication(getApplication().getName());
				LoggerUtil.setAppType(getApplication().getType());
				LoggerUtil.setOperation(LoggerUtil.opTestConfiguration);

				Schema accountSchema = getSchema("account");
				// A missing password fails the test before any connection attempt.
				Object password = getSchemaConfig(accountSchema, "password");
				if (password == null)
					throw new ConnectorException("Attribute [password] is required and does not have a value.");
				// Opening the connection is the whole test; the finally block closes it at once.
				connection = getConnection(accountSchema, null);

	        } catch (GeneralException e) {
				if (_log.isDebugEnabled()) {
					_log.debug("Exception: ", e);
				}
				// A GeneralException from the schema or configuration lookup is wrapped; a
				// ConnectorException is rethrown unchanged.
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
	        // Lists the roles that the SYSPROC.AUTH_LIST_ROLES_FOR_AUTHID table function reports
	        // for an authorization ID and its type, such as U for a user.
	        List<String> rolesConnectedToEntity = new ArrayList<String>();
	        PreparedStatement getConnectedRolesStatement = null;
	        ResultSet getConnectedRolesResultSet = null;

	        try {
	            if (_log.isDebugEnabled()) {
	                _log.debug(_listRolesConnected.toString());
	            }
	            // _listRolesConnected is built by db2queries, which handleObjectRequest calls
	            // before any provisioning path reaches this method.
	            getConnectedRolesStatement = connection.prepareStatement(_listRolesConnected.toString());
	            getConnectedRolesStatement.setString(1, username);
	            getConnectedRolesStatement.setString(2, type);
	            getConnectedRolesResultSet = getConnectedRolesStatement.executeQuery();
	            while (getConnectedRolesResultSet.next()) {
	                String role = getConnectedRolesResultSet.getString("ROLENAME");
	                // Null role names are skipped. SQL errors below are logged and rethrown.
	                if (null != role) {
	                    rolesConnectedToEntity.add(role);
	                }
	            }
	        } catch (SQLException e) {
	            if (_log.isErrorEnabled()) {
	                _log.error("Error while getting connected Roles for user  " + username + " ", e);
	            }
	            // SQL errors become an unchecked RuntimeException. Callers that declare only
	            // ConnectorException still see the failure, and addRoleToLogin records it in its
	            // error text.
	            throw new RuntimeException(e);
	        } finally {
	            JDBCUtil.closeStatement(getConnectedRolesStatement);
	            JDBCUtil.closeResult(getConnectedRolesResultSet);
	        }

	        return rolesConnectedToEntity;
	    }

    /**
     * This method calculates permissions on an account.
     */
    private List<Permission> getDirectPermissions(String nativeId, Connection conn) throws ConnectorException {
        List<Permission> perms = new ArrayList<Permission>();

        // Get makes each per-type method collect permissions instead of revoking them.
        String permOperation = "Get";

        try {
            // Rebuilds every per-type query builder, which the methods below read; without this
            // call they would dereference null builders. In Get mode each method swallows its own
            // SQL errors, so one failing catalog query loses only that object type.
            db2PermissionsQuery();

            //Retrieving table permissions.
            tablePerms(perms, permOperation, nativeId, conn);
            //Retrieving schema permissions.
            schemaPerms(perms, permOperation, nativeId, conn);
            //Retrieving index permissions.
            indexPerms(perms, permOperation, nativeId, conn);
            //Retrieving tablespace permissions.
            tableSpacePerms(perms, permOperation, nativeId, conn);
            //Retrieving package permissions.
            packagePerms(perms, permOperation, nativeId, conn);
            //Retrieving method permissions.
            methodPerms(perms, permOperation, nativeId, conn);
            //Retrieving function permissions.
            functionPerms(perms, permOperation, nativeId, conn);
            //Retrieving procedure permissions.
            procedurePerms(perms, permOperation, nativeId, conn);

        } catch (Exception e) {
            // Anything escaping the per-type methods, such as a runtime error, fails the whole
            // read with the cause attached.
            throw new ConnectorException
                    (new Message("con_db2_direct_permission_error").getLocalizedMessage(), e);
        }

        return perms;
    }

    /**
     * Retrieves the direct table permissions of the account,
     * or revokes them when the operation is Remove.
     *
     * @throws SQLException
     */
    public void tablePerms(List<Permission> perms, String permOperation, String nativeId, Connection conn)
            throws SQLException {
        PreparedStatement tablePermsStmt = null;
        ResultSet tablePermsrRs = null;
        try {


            if (_log.isDebugEnabled()) {
                _log.debug(_getTablePermsQuery.toString());
            }

            // Each per-type method has this shape: bind the grantee, run the type's catalog query,
            // then collect rows for Get, revoke them for Remove, and do nothing for Add or Set.
            tablePermsStmt = conn.prepareStatement(_getTablePermsQuery.toString());
            // Parameter 1 is the grantee, matched exactly against the catalog's GRANTEE column.
            tablePermsStmt.setString(1, nativeId);

            tablePermsrRs = tablePermsStmt.executeQuery();

            if (permOperation.equalsIgnoreCase("Get")) {
                processResultSet(tablePermsrRs, "TABLE", perms);
            } else if (permOperation.equalsIgnoreCase("Add") || permOperation.equalsIgnoreCase("Set")) {

            } else if (permOperation.equalsIgnoreCase("Remove")) {
                removeAllDirectPermission(tablePermsrRs, "TABLE", nativeId, conn);
            }
        } catch (SQLException ex) {
            if (_log.isDebugEnabled()) {
                _log.debug("Skipping direct permission on TABLE for object " + nativeId);
            }

            // Errors are swallowed for Get so that a read loses only this type. For Remove they
            // are rethrown wrapped, so deleteAccount stops at the first failed revoke.
            if (permOperation.equalsIgnoreCase("Remove")) {
                throw new SQLException(ex);
            }
        } finally {
            // The result is closed before its statement in every path, including the rethrow.
            closeResult(tablePermsrRs);
            closeStatement(tablePermsStmt);
            tablePermsStmt = null;
            tablePermsrRs = null;
        }

    }


    /**
     * Revokes all database-level permissions of the account.
     */
    public void dbPerms(Connection conn, String nativeId)
            throws SQLException {
        // Always revokes; there is no Get branch for database authorities here, and any SQL error
        // is rethrown wrapped.
        PreparedStatement tablePermsStmt = null;
        ResultSet tablePermsrRs = null;
        try {

            if (_log.isDebugEnabled()) {
                _log.debug(_getDbPermsQuery.toString());
            }

            tablePermsStmt = conn.prepareStatement(_getDbPermsQuery.toString());
            tablePermsStmt.setString(1, nativeId);
            tablePermsrRs = tablePermsStmt.executeQuery();

            // The DATABASE type makes removeAllDirectPermission translate column names through
            // _permissionsTarget and revoke ON DATABASE.
            removeAllDirectPermission(tablePermsrRs, "DATABASE", nativeId, conn);
        } catch (SQLException ex) {
            if (_log.isDebugEnabled()) {
                _log.debug("Skipping permission on database for object " + nativeId);
            }
            throw new SQLException(ex);
        } finally {
            closeResult(tablePermsrRs);
            closeStatement(tablePermsStmt);
            tablePermsStmt = null;
            tablePermsrRs = null;
        }

    }



    /**
     * Used to revoke all direct permission on all objects
     * @throws SQLException
     */
    private void removeAllDirectPermission(ResultSet res, String type, String username, Connection conn) throws SQLException {
        // The column count is read once from the metadata; every row of one query shares it.
        ResultSetMetaData rsmd = res.getMetaData();
        int cols = rsmd.getColumnCount();
        PreparedStatement revokePermission = null;

        StringBuilder permissionArray = new StringBuilder();
        while (res.next()) {
            String tarName;

            // The database query has no TARGET alias, so its target is the word DATABASE. Other
            // rows put the type before the target, as in TABLE HR.EMP.
            if (type.equalsIgnoreCase("DATABASE")) {
                tarName = type;
            } else {
                tarName = (type + " " + res.getString("TARGET"));
            }
            String permission;

            // The builder is reset for each row, so privileges of one target never leak into the
            // next REVOKE.
            permissionArray = new StringBuilder();
            permission = "";

            // In every per-type query except the database one, column 1 is TARGET and is skipped.
            // Each later column whose value is G or Y contributes one privilege.
            for (int i = 2; i < (cols + 1); i++) {
                if ((res.getString(i).equalsIgnoreCase("G") || res.getString(i).equalsIgnoreCase("Y"))
                        && null != rsmd.getColumnName(i)) {
                    // Database columns are catalog names such as CONNECTAUTH, which are translated
                    // to keywords such as CONNECT; the other types already alias their columns to
                    // privilege names.
                    if (type.equalsIgnoreCase("DATABASE")) {
                        //Performing the special handling
                        //for special character like "." used in the permission string.
                        permission = JDBCUtil.useQuoteForScripts(_permissionsTarget.get(rsmd.getColumnName(i)), "\"", singleQuote, false);
                        permissionArray.append(permission);
                        permissionArray.append(" , ");
                    } else {
                        //Performing the special handling
                        //for special character like "." used in the permission string.
                        permission = JDBCUtil.useQuoteForScripts(rsmd.getColumnName(i), "\"", singleQuote, false);
                        permissionArray.append(permission);
                        permissionArray.append(" , ");
                    }
                }
            }

            // Drops the trailing separator, so a table row with SELECT=Y and UPDATE=G yields the
            // two names joined by one comma.
            permissionArray.deleteCharAt(permissionArray.lastIndexOf(","));
            String revokePermissionQuery = "";

            try {
                //Performing the special handling
                //for special character like "." used in the target string.
                tarName = JDBCUtil.useQuoteForScripts(tarName, "\"", singleQuote, false);
                // Builds one REVOKE per result row, covering every flagged privilege on that
                // target, in the form of the target's type (OF TABLESPACE, ON SPECIFIC routine).
                // The user name is wrapped in double quotes and the target is quoted by the step
                // above.
                revokePermissionQuery = createRevokeQuery(tarName, permissionArray.toString(), username);
                if (_log.isDebugEnabled()) {
                    _log.debug(revokePermissionQuery);
                }
                // prepareCall runs the DDL text; the statement is closed after each row in the
                // finally block.
                revokePermission = conn.prepareCall(revokePermissionQuery);
                revokePermission.execute();
            } catch (SQLException ex) {
                // A failed revoke is rethrown wrapped, and the later rows of this result are left
                // unrevoked.
                throw new SQLException(ex);
            } finally {
                closeStatement(revokePermission);
            }
        }
        revokePermission = null;
    }

    /**
     * Method for processing result of a permissions query.
     * Constructs a permission object for each permission found and adds to the list.
     *
     * @param res to iterate through and process.
     * @param tagetType is to get the type of target e.g. (Database, Schema, Table, etc.)
     * @param perms is a parameter which is a List of permissions to populate.
     * @throws SQLException if an error occurs iterating through the ResultSet
     */
    public void processResultSet(ResultSet res, String tagetType, List<Permission> perms)
            throws SQLException {

        Permission perm = new Permission();
        ResultSetMetaData rsm = res.getMetaData();
        int cols = rsm.getColumnCount();

        while (res.next()) {
            StringBuilder snb = new StringBuilder();
            String tar = new String();
            //For targeting the particular object we mention the type of object at the start of name.
            snb.append(tagetType);
            // The target text joins the type and the TARGET column; for example, TABLE plus HR.EMP
            // gives 'TABLE HR.EMP', the form that createRevokeQuery and validateRightsBeforeRevoke
            // later parse.
            snb.append(" " + res.getString("TARGET"));
            tar = snb.toString();
            for (int i = 2; i < (cols + 1); i++) {
                // A fresh Permission is made for each column, so each flagged privilege becomes
                // its own list entry.
                perm = new Permission();
                StringBuilder sb = null;

                //The column value tells whether the permission is granted (G) or held (Y)
                if (res.getString(i).equalsIgnoreCase("G")) {
                    sb = new StringBuilder();
                    sb.append(rsm.getColumnName(i));
                    sb.append(" : GRANT ");
                    perm.setRights(sb.toString());
                    perm.setTarget(tar);
                    perms.add(perm);
                } else if (res.getString(i).equalsIgnoreCase("Y")) {
                    sb = new StringBuilder();
                    sb.append(rsm.getColumnName(i));
                    sb.append(" : YES ");
                    perm.setRights(sb.toString());
                    perm.setTarget(tar);
                    perms.add(perm);
                }
            }
        }
    }

    /**
     * method for retriving schema permissions
     * @throws SQLException
     */
    public void schemaPerms(List<Permission> perms, String permOperation, String nativeId, Connection conn)
            throws SQLException {
        PreparedStatement schemaPermsStmt = null;
        ResultSet schemaPermsrRs = null;
        try {


            if (_log.isDebugEnabled()) {
                _log.debug(_getSchemaPermsQuery.toString());
            }

            // Schema targets are bare schema names, so a row reads as 'SCHEMA HR' once the type is
            // prefixed.
            schemaPermsStmt = conn.prepareStatement(_getSchemaPermsQuery.toString());
            schemaPermsStmt.setString(1, nativeId);

            schemaPermsrRs = schemaPermsStmt.executeQuery();

            if (permOperation.equalsIgnoreCase("Get")) {
                processResultSet(schemaPermsrRs, "SCHEMA", perms);
            } else if (permOperation.equalsIgnoreCase("Add") || permOperation.equalsIgnoreCase("Set")) {

            } else if (permOperation.equalsIgnoreCase("Remove")) {
                removeAllDirectPermission(schemaPermsrRs, "SCHEMA", nativeId, conn);
            }
        } catch (SQLException ex) {
            if (_log.isDebugEnabled()) {
                _log.debug("Skipping direct permission on SCHEMA for object " + nativeId);
            }

            if (permOperation.equalsIgnoreCase("Remove")) {
                // Same rule as for tables: only a Remove rethrows, wrapped in a new SQLException.
                throw new SQLException(ex);
            }
        } finally {
            closeResult(schemaPermsrRs);
            closeStatement(schemaPermsStmt);
            schemaPermsStmt = null;
            schemaPermsrRs = null;
        }

    }

    /**
     * Method for retriving index permissions
     * @throws SQLException
     */
    public void indexPerms(List<Permission> perms, String permOperation, String nativeId, Connection conn)
            throws SQLException {
        PreparedStatement indexPermsStmt = null;
        ResultSet indexPermsrRs = null;
        try {


            if (_log.isDebugEnabled()) {
                _log.debug(_getIndexPermsQuery.toString());
            }

            // Index targets carry one CONTROL column, so each row yields at most one permission or
            // one single-privilege revoke.
            indexPermsStmt = conn.prepareStatement(_getIndexPermsQuery.toString());
            indexPermsStmt.setString(1, nativeId);

            indexPermsrRs = indexPermsStmt.executeQuery();

            if (permOperation.equalsIgnoreCase("Get")) {
                processResultSet(indexPermsrRs, "INDEX", perms);
            } else if (permOperation.equalsIgnoreCase("Add") || permOperation.equalsIgnoreCase("Set")) {

            } else if (permOperation.equalsIgnoreCase("Remove")) {
                removeAllDirectPermission(indexPermsrRs, "INDEX", nativeId, conn);
            }
        } catch (SQLException ex) {
            if (_log.isDebugEnabled()) {
                _log.debug("Skipping direct permission on INDEX for object " + nativeId);
            }

            if (permOperation.equalsIgnoreCase("Remove")) {
                throw new SQLException(ex);
            }
        } finally {
            closeResult(indexPermsrRs);
            closeStatement(indexPermsStmt);
            indexPermsStmt = null;
            indexPermsrRs = null;
        }

    }

    /**
     * Method for retriving view permissions
     * @throws SQLException
     */
    public void viewPerms(List<Permission> perms, String permOperation, String nativeId, Connection conn)
            throws SQLException {
        PreparedStatement viewPermsStmt = null;
        ResultSet viewPermsrRs = null;
        try {


            if (_log.isDebugEnabled()) {
                _log.debug(_getViewPermsQuery.toString());
            }

            // Same flow as tablePerms, but it reads _getViewPermsQuery and labels targets VIEW.
            viewPermsStmt = conn.prepareStatement(_getViewPermsQuery.toString());
            viewPermsStmt.setString(1, nativeId);

            viewPermsrRs = viewPermsStmt.executeQuery();

            if (permOperation.equalsIgnoreCase("Get")) {
                processResultSet(viewPermsrRs, "VIEW", perms);
            } else if (permOperation.equalsIgnoreCase("Add") || permOperation.equalsIgnoreCase("Set")) {

            } else if (permOperation.equalsIgnoreCase("Remove")) {
                removeAllDirectPermission(viewPermsrRs, "VIEW", nativeId, conn);
            }
        } catch (SQLException ex) {
            if (_log.isDebugEnabled()) {
                _log.debug("Skipping direct permission on VIEW for object " + nativeId);
            }

            if (permOperation.equalsIgnoreCase("Remove")) {
                throw new SQLException(ex);
            }
        } finally {
            closeResult(viewPermsrRs);
            closeStatement(viewPermsStmt);
            viewPermsStmt = null;
            viewPermsrRs = null;
        }

    }

    /**
     * method for retriving package permissions
     * @throws SQLException
     */
    public void packagePerms(List<Permission> perms, String permOperation, String nativeId, Connection conn)
            throws SQLException {
        PreparedStatement packagePermsStmt = null;
        ResultSet packagePermsrRs = null;
        try {


            if (_log.isDebugEnabled()) {
                _log.debug(_getPackPermsQuery.toString());
            }

            // Package rows can flag CONTROL, BIND and EXECUTE, so one package may yield up to
            // three permissions, or one REVOKE listing all the flagged ones.
            packagePermsStmt = conn.prepareStatement(_getPackPermsQuery.toString());
            packagePermsStmt.setString(1, nativeId);

            packagePermsrRs = packagePermsStmt.executeQuery();

            if (permOperation.equalsIgnoreCase("Get")) {
                processResultSet(packagePermsrRs, "PACKAGE", perms);
            } else if (permOperation.equalsIgnoreCase("Add") || permOperation.equalsIgnoreCase("Set")) {

            } else if (permOperation.equalsIgnoreCase("Remove")) {
                removeAllDirectPermission(packagePermsrRs, "PACKAGE", nativeId, conn);
            }
        } catch (SQLException ex) {
            if (_log.isDebugEnabled()) {
                _log.debug("Skipping direct permission on PACKAGE for object " + nativeId);
            }

            if (permOperation.equalsIgnoreCase("Remove")) {
                throw new SQLException(ex);
            }
        } finally {
            closeResult(packagePermsrRs);
            closeStatement(packagePermsStmt);
            packagePermsStmt = null;
            packagePermsrRs = null;
        }

    }

    /**
     * method for retriving method permissions
     * @throws SQLException
     */
    public void methodPerms(List<Permission> perms, String permOperation, String nativeId, Connection conn)
            throws SQLException {
        PreparedStatement methodPermsStmt = null;
        ResultSet methodPermsrRs = null;
        try {


            if (_log.isDebugEnabled()) {
                _log.debug(_getRoutinePermsQuery.toString());
            }

            methodPermsStmt = conn.prepareStatement(_getRoutinePermsQuery.toString());
            methodPermsStmt.setString(1, nativeId);
            // M restricts the shared routine query to methods; functionPerms binds F and
            // procedurePerms binds P.
            methodPermsStmt.setString(2, "M");

            methodPermsrRs = methodPermsStmt.executeQuery();

            if (permOperation.equalsIgnoreCase("Get")) {
                processResultSet(methodPermsrRs, "METHOD", perms);
            } else if (permOperation.equalsIgnoreCase("Add") || permOperation.equalsIgnoreCase("Set")) {

            } else if (permOperation.equalsIgnoreCase("Remove")) {
                // Revokes on METHOD targets take the ON SPECIFIC form in createRevokeQuery,
                // because the target text contains METHOD.
                removeAllDirectPermission(methodPermsrRs, "METHOD", nativeId, conn);
            }
        } catch (SQLException ex) {
            if (_log.isDebugEnabled()) {
                _log.debug("Skipping direct permission on METHOD for object " + nativeId);
            }

            if (permOperation.equalsIgnoreCase("Remove")) {
                throw new SQLException(ex);
            }
        } finally {
            closeResult(methodPermsrRs);
            closeStatement(methodPermsStmt);
            methodPermsStmt = null;
            methodPermsrRs = null;
        }

    }


	/**
	 * Tablespace privileges, with the same Get, Add/Set and Remove shape as tablePerms; the target
	 * is a bare tablespace name.
	 */
	public void tableSpacePerms(List<Permission> perms, String op,
			String objectName, Connection connection) throws SQLException {

		PreparedStatement _lpstmt = null;
		ResultSet rs = null;
		try {
			String query = _getTableSpacePermsQuery.toString();
			if (_log.isDebugEnabled()) {
				_log.debug(query);
			}

			_lpstmt = connection.prepareStatement(query);
			_lpstmt.setString(1, objectName);
			rs = _lpstmt.executeQuery();
			if (op.equalsIgnoreCase("Get")) {
				processResultSet(rs, "TABLESPACE",
						perms);
			} else if (op.equalsIgnoreCase("Add")
					|| op.equalsIgnoreCase("Set")) {
				// Add and Set are not handled for direct permissions here
			} else if (op.equalsIgnoreCase("Remove")) {
				// A Remove yields revokes such as 'REVOKE USE OF TABLESPACE TS1', since
				// createRevokeQuery picks OF for tablespace targets.
				removeAllDirectPermission(rs,
						"TABLESPACE", objectName, connection);
			}

		} catch (SQLException e) {
			if (_log.isDebugEnabled()) {
				_log.debug("Skipping direct permission on tableSpacePerms for object "
						+ objectName);
			}
			if (op.equalsIgnoreCase("Remove")) {
				throw new SQLException(e);
			}
		} finally {

			closeResult(rs);
			closeStatement(_lpstmt);
			_lpstmt = null;
			rs = null;
		}
	}

	/**
	 * Function privileges, read through the shared routine query with type F; targets are
	 * schema-qualified specific names.
	 */
	public void functionPerms(List<Permission> perms, String op,
			String objectName, Connection connection) throws SQLException {

		PreparedStatement _lpstmt = null;
		ResultSet rs = null;
		try {
			String query = _getRoutinePermsQuery.toString();
			if (_log.isDebugEnabled()) {
				_log.debug(query);
			}

			_lpstmt = connection.prepareStatement(query);
			_lpstmt.setString(1, objectName);
			_lpstmt.setString(2, "F");
			rs = _lpstmt.executeQuery();
			if (op.equalsIgnoreCase("Get")) {
				processResultSet(rs, "FUNCTION",
						perms);
			} else if (op.equalsIgnoreCase("Add")
					|| op.equalsIgnoreCase("Set")) {
				// Add and Set are not handled for direct permissions here
			} else if (op.equalsIgnoreCase("Remove")) {
				removeAllDirectPermission(rs,
						"FUNCTION", objectName, connection);
			}
		} catch (SQLException e) {
			if (_log.isDebugEnabled()) {
				_log.debug("Skipping direct permission on FUNCTION for object "
						+ objectName);
			}
			if (op.equalsIgnoreCase("Remove")) {
				throw new SQLException(e);
			}
		} finally {

			closeResult(rs);
			closeStatement(_lpstmt);
			_lpstmt = null;
			rs = null;
		}
	}

	/**
	 * Procedure privileges, read through the shared routine query with type P.
	 */
	public void procedurePerms(List<Permission> perms, String op,
			String objectName, Connection connection) throws SQLException {

		PreparedStatement _lpstmt = null;
		ResultSet rs = null;
		try {
			String query = _getRoutinePermsQuery.toString();
			if (_log.isDebugEnabled()) {
				_log.debug(query);
			}

			_lpstmt = connection.prepareStatement(query);
			_lpstmt.setString(1, objectName);
			_lpstmt.setString(2, "P");
			rs = _lpstmt.executeQuery();
			if (op.equalsIgnoreCase("Get")) {
				processResultSet(rs, "PROCEDURE",
						perms);
			} else if (op.equalsIgnoreCase("Add")
					|| op.equalsIgnoreCase("Set")) {
				// Add and Set are not handled for direct permissions here
			} else if (op.equalsIgnoreCase("Remove")) {
				removeAllDirectPermission(rs,
						"PROCEDURE", objectName, connection);
			}
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.debug("Excepti is " + e);
			}
			if (op.equalsIgnoreCase("Remove")) {
				throw new SQLException(e);
			}
		} finally {

			closeResult(rs);
			closeStatement(_lpstmt);
			_lpstmt = null;
			rs = null;
		}
	}

	/**
	 * Creates fresh builders on every call before appending, so calling it again never doubles the
	 * query text. Every query selects a TARGET column first, then one flag column per privilege
	 * aliased to the privilege name; processResultSet and removeAllDirectPermission rely on that
	 * layout.
	 */
	public void db2PermissionsQuery() {
		_getTablePermsQuery = new StringBuilder();
		_getRoutinePermsQuery = new StringBuilder();
		_getIndexPermsQuery = new StringBuilder();
		_getPackPermsQuery = new StringBuilder();
		_getSchemaPermsQuery = new StringBuilder();
		_getTableSpacePermsQuery = new StringBuilder();
		_getViewPermsQuery = new StringBuilder();
		_getDbPermsQuery = new StringBuilder();

		// Targets are schema.name. Aliases such as SELECTAUTH AS SELECT become the privilege names
		// in permissions and revokes.
		_getTablePermsQuery
				.append("SELECT ")
				.append(" TABSCHEMA || '.' || TABNAME AS TARGET,")
				.append(" CONTROLAUTH AS CONTROL,")
				.append(" ALTERAUTH AS ALTER,")
				.append(" DELETEAUTH AS DELETE,")
				.append(" INDEXAUTH AS INDEX,")
				.append(" INSERTAUTH AS INSERT,")
				.append(" REFAUTH AS REFERENCES,")
				.append(" SELECTAUTH AS SELECT,")
				.append(" UPDATEAUTH AS UPDATE")
				.append(" FROM")
				.append(" SYSCAT.TABAUTH")
				.append(" WHERE GRANTEE=?");

		// The routine type is left as a parameter, so one query text serves methods, functions and
		// procedures.
		_getRoutinePermsQuery
				.append(" SELECT")
				.append(" SCHEMA || '.' || SPECIFICNAME AS TARGET,")
				.append(" EXECUTEAUTH AS EXECUTE")
				.append(" FROM")
				.append(" SYSCAT.ROUTINEAUTH")
				.append(" WHERE GRANTEE=?")
				.append(" AND ROUTINETYPE=?");

		_getIndexPermsQuery
				.append(" SELECT")
				.append(" INDSCHEMA || '.' || INDNAME AS TARGET,")
				.append(" CONTROLAUTH AS CONTROL")
				.append(" FROM")
				.append(" SYSCAT.INDEXAUTH")
				.append(" WHERE GRANTEE=?");

		_getPackPermsQuery
				.append("SELECT")
				.append(" PKGSCHEMA || '.' || PKGNAME AS TARGET,")
				.append(" CONTROLAUTH AS CONTROL,")
				.append(" BINDAUTH AS BIND,")
				.append(" EXECUTEAUTH AS EXECUTE")
				.append(" FROM")
				.append(" SYSCAT.PACKAGEAUTH")
				.append(" WHERE GRANTEE=?");

		_getSchemaPermsQuery.append(" SELECT")
				.append(" SCHEMANAME AS TARGET,")
				.append(" ALTERINAUTH AS ALTERIN,")
				.append(" CREATEINAUTH AS CREATEIN,")
				.append(" DROPINAUTH AS DROPIN")
				.append(" FROM")
				.append(" SYSCAT.SCHEMAAUTH")
				.append(" WHERE GRANTEE=?");

		_getTableSpacePermsQuery.append("SELECT")
				.append(" TBSPACE AS TARGET,")
				.append(" USEAUTH AS USE")
				.append(" FROM")
				.append(" SYSCAT.TBSPACEAUTH")
				.append(" WHERE GRANTEE=?");

		// Unlike the others, this query selects every column and has no TARGET alias.
		// removeAllDirectPermission handles it through the DATABASE type and maps column names
		// through _permissionsTarget.
		_getDbPermsQuery.append("SELECT")
				.append(" * FROM SYSCAT.DBAUTH")
				.append(" WHERE GRANTEE=? ");
	}

	/**
	 * Provision the services with the passed in provisioning plan.
	 * 
	 */
	@Override
	public ProvisioningResult provision(ProvisioningPlan plan)
			throws GeneralException {
		// Each request is handled on its own. A failing request gets a failed result and the loop
		// goes on; the overall result stays committed unless something escapes the per-request
		// handling.
		ProvisioningResult result = new ProvisioningResult();
		Schema schema = null;
		result.setStatus(ProvisioningResult.STATUS_COMMITTED);

		if (null != plan) {
			try {
				if (_log.isDebugEnabled()) {
					_log.debug("Provisioning plan: ");
					logPlan(plan);
				}
				List<AbstractRequest> reqList = plan.getAllRequests();
				if (Util.size(reqList) > 0) {
					ProvisioningResult accntResult = null;
					for (AbstractRequest req : reqList) {
						try {
							// A new result per request keeps one request's status and errors from
							// carrying over to the next.
							accntResult = new ProvisioningResult();
							LoggerUtil.setNativeIdentity(req.getNativeIdentity());
							// Group requests reuse the schema passed in and fetch the group schema
							// only when none is set yet; account requests always fetch the account
							// schema.
							schema = schemaForRequest(req, schema);
							String objectType = schema.getObjectType();
							LoggerUtil.setObjectType(objectType);
							handleObjectRequest(req);
							accntResult.setStatus(ProvisioningResult.STATUS_COMMITTED);

						} catch (Exception e) {
							accntResult
									.setStatus(ProvisioningResult.STATUS_FAILED);
							if (_log.isErrorEnabled()) {
								_log.error(
										"\nException occured in handling Object Request. ",
										e);

							}
							// shouldRetry may change the failed result from the exception; the
							// error text is still attached, and the loop moves on to the next
							// request.
							shouldRetry(e, null, accntResult);
							if (_log.isErrorEnabled()) {
								_log.error("Set status retry");
							}
							accntResult.addError(e.getMessage());
							req.setResult(accntResult);
							continue;
						}

						// Attach the current state of a committed account to the result
						if (ProvisioningResult.STATUS_COMMITTED.equals(accntResult
								.getStatus()) && !req.getOp().equals(ObjectOperation.Delete)) {

							// Only account requests are read back. A failure in that read is not
							// caught per request, so it aborts the whole plan through the outer
							// catch.
							String obj_type = req.getType();
							// The account is read under the upper-case name that create and modify use.
							String identity = req.getNativeIdentity().trim().toUpperCase();
							if (obj_type != null
									&& obj_type.equals("account"))
								accntResult
										.setObject(getObject(obj_type,
												identity, null));
						}
						req.setResult(accntResult);
					}
				}
			} catch (Exception e) {
				if (_log.isErrorEnabled()) {
					_log.error("\nException occured in handling Object Request. ", e);
				}
				// The plan-level result records the error, but because of the throw the caller
				// receives a GeneralException rather than that result.
				result.addError(e.getMessage());
				result.setStatus(ProvisioningResult.STATUS_FAILED);
				throw new GeneralException(e);
			}

		}
		if (_log.isDebugEnabled()) {
			_log.debug("provision complete : ");
			logPlan(plan);
		}
		return result;
	}

	private Schema schemaForRequest(AbstractRequest request, Schema schema)
			throws SchemaNotDefinedException {
		if (request.isGroupRequest()) {
			if (schema == null) {
				schema = getSchema("group");
			}
		} else {
			schema = getSchema("account");
		}
		return schema;
	}

	private void handleObjectRequest(AbstractRequest objectReq)
			throws Exception {
		Connection connection = null;
		ObjectOperation op = objectReq.getOp();
		try {
			// Each request gets its own connection, opened with the account schema's settings even
			// for groups, and closed in the finally block.
			connection = getConnection(getSchema("account"), null);
			// Rebuilds the role-listing statement that getConnectedRoles needs during Set and
			// delete handling.
			db2queries();
			String nativeIdentity = objectReq.getNativeIdentity();
			if (op == null || objectReq == null) {
				throw new ConnectorException("Request is not provided");
			}
			LoggerUtil.setOperation(op.toString());
			// Modify and delete fail here when the account or role is missing; create skips this
			// check and does its own.
			entityExistenceCheck(objectReq, connection, nativeIdentity);
			// Only Create, Delete and Modify are handled. Any other operation passes through, and
			// the request counts as committed.
			switch (op) {
			case Create:
				this.create(connection, objectReq);
				break;
			case Delete:
				delete(connection, objectReq);
				break;
			case Modify:
				modify(connection, objectReq);
				break;
			}

		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.debug("Exception occured.", e);
			}
			// Every failure, including the connector's own, is wrapped once more in
			// ConnectorException.
			throw new ConnectorException(e);
		} finally {
			closeConnection(connection);
		}
	}

	private void entityExistenceCheck(AbstractRequest objectReq,
			Connection connection, String nativeIdentity)
			throws ConnectorException {

		Object op = objectReq.getOp();
		if (op.equals(ObjectOperation.Create)) {
			// Nothing to check for entities that are being created
		} else {
			// When Util.isNotNullOrEmpty rejects the identity, no check is made. A request that is
			// neither an account nor a group request is not checked either.
			if (Util.isNotNullOrEmpty(nativeIdentity)) {
				if (objectReq.isAccountRequest()
						&& !checkForAccountExist(connection,
								nativeIdentity)) {
					throw new ConnectorException(new Message(
							"con_db2_account_does_not_exist",
							nativeIdentity).getLocalizedMessage());
				} else if (objectReq.isGroupRequest()) {
					if (!checkIfRoleExists(connection, nativeIdentity)) {
						throw new ConnectorException(new Message(
								"con_db2_role_does_not_exist",
								nativeIdentity).getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * Appends the fixed parts of the user and role queries. The user query ends in a WHERE on user
	 * grantees, so db2queries adds conditions with AND, while the role query has no WHERE yet. It
	 * appends to the existing builders, so it relies on db2queries resetting them first.
	 */
	public void db2QueriesComman() {
		_userQuery.append("  select ");

		_userQuery.append(" GRANTEE as username, ");// 1 USERNAME

		_userQuery.append(" GRANTEETYPE as user_type, ");// 2 USER_TYPE

		_userQuery.append(" GRANTOR as grantor, ");// 3 GRANTOR

		_userQuery.append(" GRANTORTYPE as grantor_type, ");// 4 GRANTOR_TYPE

		_userQuery.append(" BINDADDAUTH as create_packages, "); // 5
																// CREATE_PACKAGES

		_userQuery.append(" CREATETABAUTH as create_table, ");// 6 CREATE_TABLE

		_userQuery.append(" CONNECTAUTH as connect_db, ");// 7 CONNECT_DB

		_userQuery.append(" NOFENCEAUTH as register_routines, ");// 8
																	// REGISTER_ROUTINES

		_userQuery.append(" DBADMAUTH as db_admin_auth, ");// 9 DB_ADMIN_AUTH

		_userQuery.append(" IMPLSCHEMAAUTH as create_schema, ");// 10
																// CREATE_SCHEMA

		_userQuery.append(" LOADAUTH as access_load_utility, ");// 11
																// ACCESS_LOAD_UTILITY

		_userQuery.append(" EXTERNALROUTINEAUTH as create_ext_routine, ");// 12
																			// CREATE_EXT_ROUTINE

		_userQuery.append(" QUIESCECONNECTAUTH as connect_quiesced_db, ");// 13
																				// CONNECT_QUIESCED_DB

		_userQuery.append(" SECURITYADMAUTH as sec_admin_auth ");// 14
																	// SEC_ADMIN_AUTH

		_userQuery.append(" from ");
		_userQuery.append(" syscat.dbauth ");
		_userQuery.append(" where ");
		_userQuery.append(" GRANTEETYPE='U' ");

		_roleQuery.append(" select ");

		_roleQuery.append(" ROLENAME as rolename, ");
		_roleQuery.append(" ROLEID as role_id, ");
		_roleQuery.append(" CREATE_TIME as create_time, ");
		_roleQuery.append(" AUDITPOLICYID as audit_policy_id, ");
		_roleQuery.append(" AUDITPOLICYNAME as audit_policy_name, ");
		_roleQuery.append(" REMARKS as remark ");

		_roleQuery.append(" FROM ");
		_roleQuery.append(" SYSCAT.ROLES ");
	}

	public void db2queries() {

		// Fresh builders make each call produce exactly one copy of each query, however often it
		// runs.
		_userQuery = new StringBuilder();
		_roleQuery = new StringBuilder();
		_listRolesConnected = new StringBuilder();

		db2QueriesComman();
		// Paging form: with a last name, the user query gets 'and GRANTEE>?' and the role query
		// 'WHERE ROLENAME>?'; without one, both read from the start. Both are ordered by name, so
		// resuming after the last name read follows a fixed order.
		if (_isFull) {
			if (_lastEntityName.length() > 0) {
				_userQuery.append(" and ");
				_userQuery.append(" GRANTEE>? ");
			}
			_userQuery.append(" order by username ");
			if (_lastEntityName.length() > 0) {
				_roleQuery.append(" WHERE ");
				_roleQuery.append(" ROLENAME>? ");
			}

			_roleQuery.append(" order by rolename ");
		} else {
			_userQuery.append(" and ");
			_userQuery.append(" GRANTEE=? ");
			_userQuery.append(" order by username ");
			_roleQuery.append(" WHERE ");
			_roleQuery.append(" ROLENAME=? ");
			_roleQuery.append(" order by rolename ");

		}

		// Table-function query that getConnectedRoles binds with the authorization ID and its
		// type.
		_listRolesConnected.append("  SELECT ");
		_listRolesConnected.append("  ROLENAME ");
		_listRolesConnected.append("  FROM TABLE ");
		_listRolesConnected
				.append("  ( SYSPROC.AUTH_LIST_ROLES_FOR_AUTHID (  ? , ?  ) )AS T ");
	}


  /*
   * ************************************** INTERFACE METHODS
   * ***************************************
   */

  /**
   * Creates Account in the target DB2 using the JDBCConnector
   *
   * @param connection
   *               - Connection object created from the connect method executed by the
   *               Provisioning framework
   * @param object
   *               - Request of the Provisioning Plan generated by BranoBex IDM
   */
  public void create(Connection connection, AbstractRequest object)
    throws ConnectorException {

    try {

      String identity = object.getNativeIdentity();
      if (identity != null) {
        // Names are upper-cased before the existence check and the grants, so the account is
        // checked and created under the upper-case name.
        identity = identity.trim().toUpperCase();
      }
      List attrRequests = object.getAttributeRequests();
      // get the destination of what we are trying to create
      if ((object.getType() != null && object.getType().equals("group"))
        || object.isGroupRequest()) {
        if (Util.size(attrRequests) == 0) {
          throw new Exception("RoleRequest for [" + object.getNativeIdentity() + "] for ["
            + object.getApplication() + "] did not have any attribute requests.");
        }
        throw new UnsupportedOperationException("Role Create operation is not supported");
      }// block of code for creating group

      // For an account this section of code would appear
      else if ((object.getType() != null && object.getType().equals("account"))
        || object.isAccountRequest()) {
        // An account needs at least one attribute request.
        if (Util.size(attrRequests) == 0) {
          throw new Exception("RoleRequest for [" + object.getNativeIdentity() + "] for ["
            + object.getApplication() + "] did not have any attribute requests.");
        }
        // An existing account is refused rather than updated.
        boolean accountExist = checkForAccountExist(connection, identity);
        if (accountExist) {
          throw new ConnectorException("Account" + " " + object.getNativeIdentity()
            + " already exist on server");
        } else {
          createAccount(connection, attrRequests, identity);
        }
      } // block of Account Creation

    } catch (Exception e) {
      if (_log.isDebugEnabled()) {
        _log.debug("Exception occured.", e);
      }
      // All failures, including the unsupported group case, are wrapped in ConnectorException.
      throw new ConnectorException(e);
    }

  }// Method create ends

  /**
   * Check wheather account exist on the server or not.
   */
  public boolean checkForAccountExist(Connection connection, String identity)
    throws ConnectorException {

    PreparedStatement statement = null;
    ResultSet result = null;
    boolean accountExistOnServer = false;
    try {

      Schema schema = getSchema("account");

      String identityAttribute = schema.getIdentityAttribute();

      String sql = this.createUserListQuery(schema);
      if (null != sql) {
        /*
         * Check whether user gives the correct identity attribute or not. Identity attribute
         * should be grantees for DB2 windows Connector.
         */
        if (identityAttribute.equalsIgnoreCase("GRANTEE")) {
          // Filters the union of authorization tables by name. For identity BOB the text is
          // 'SELECT GRANTEE from ( <union> ) where GRANTEE = ?' with BOB bound, so a user holding
          // any kind of grant counts as existing.
          sql = "SELECT GRANTEE from" + " " + "(" + " " + sql + " " + ")" + " " + "where"
            + " " + "GRANTEE" + " = ?";
          if (_log.isDebugEnabled()) {
            _log.debug(sql);
          }
          statement = connection.prepareStatement(sql);
          statement.setString(1, identity);
          result = statement.executeQuery();

          if (null != result) {
            if (result.next()) {

              String id = result.getString(identityAttribute);

              // The row is accepted only if its trimmed GRANTEE equals the identity, ignoring
              // case.
              if (null != id && identity.equalsIgnoreCase(id.trim())) {
                accountExistOnServer = true;
              }
            } // if block to check results
          } // if block to check result object
        } else { // else block for identity attribute check
          // An account schema whose identity attribute is not GRANTEE is rejected, because the
          // wrapped query exposes only that column.
          throw new ConnectorException(new Message("con_db2_invalid_identity_attribute")
            .getLocalizedMessage());
        }
      } // if block for sql query

    } catch (ConnectorException e) {

      // ConnectorException passes through unchanged; other failures are wrapped.
      throw e;

    } catch (Exception e) {

      if (_log.isDebugEnabled()) {
        _log.debug("Account" + " " + identity + " " + "Not found on server");
      }
      throw new ConnectorException(e);

    } finally {
      closeResult(result);
      closeStatement(statement);
      statement = null;
      result = null;
    } // finally block

    return accountExistOnServer;

  } // Method checkForAccountExist ends

  /**
   * Check wheather Role exist on the server or not.
   */
  private boolean checkIfRoleExists(Connection connection, String roleName) {

    ResultSet result = null;
    PreparedStatement statement = null;
    boolean roleExists = false;

    try {
      String sql = "SELECT rolename from syscat.roles where rolename =  ?";

      if (_log.isDebugEnabled()) {
        _log.debug("Query to select rolename from roles table is: " + sql);
      }
      statement = getStatement(connection, sql);
      statement.setString(1, roleName);
      // An exact match on ROLENAME; any row means the role exists.
      result = executeStatement(statement, false);
      if (null != result) {
        if (result.next()) {
          roleExists = true;
        }
      }
    } catch (Exception e) {
      // Errors are logged and swallowed, so a failed lookup reports the role as missing.
      if (_log.isErrorEnabled()) {

        _log.error("Role " + roleName + " not found on server. ", e);

      }
    } finally {
      closeResult(result);
      closeStatement(statement);
    }
    return roleExists;
  }

  /**
   * Method creating the Role in the target DB2 using the JDBCConnector
   *
   * @param connection
   *        - Connection object created from the IDM's parameters
   * @param attrRequests
   *        - AttributeRequest
   * @param identity
   */
  public void createRole(Connection connection, List<AttributeRequest> attrRequests, String identity)
    throws ConnectorException {
    PreparedStatement createRoleStatement = null;
    try {
      // Role names and user names are wrapped with the flag set to true, here and in
      // addRoleToLogin. Keep the two uses consistent.
      String createRoleQuery = " " + "CREATE ROLE" + " "
        + wrapInputInDoubleQuotes(identity, true);
      // The DDL text goes through prepareCall and executeStatement. The statement is closed in the
      // finally block even when execution fails.
      createRoleStatement = connection.prepareCall(createRoleQuery);
      executeStatement(createRoleStatement, false);

    } catch (Exception e) {
      if (_log.isDebugEnabled()) {
        _log.debug("Exception occured while create role.", e);
      }
      throw new ConnectorException(e);
    } finally {
      closeStatement(createRoleStatement);
    }
  } // method ends for creating Role

  
  /**
   * Method configure the connection of Account in the target DB2 using the JDBCConnector
   *
   * @param connection
   *               - Connection object created from the IDM's parameters
   * @param addRoleMap
   *               - HashMap of AttributeRequest and object
   * @param identity
   *               - nativeIdentity(name of the Account)
   */
  public void connectionConfiguration(Connection connection, String identity,
      HashMap<AttributeRequest, Object> addRoleMap) throws ConnectorException {

    List addroleList = new ArrayList();
    List valueList = new ArrayList();
    Operation operation = null;
    try {
      if (!addRoleMap.isEmpty()) {

        for (Map.Entry<AttributeRequest, Object> entry : addRoleMap.entrySet()) {

          AttributeRequest key = entry.getKey();
          Object value = entry.getValue();
          // Each entry starts a new role list, so the roles of one attribute request are never
          // applied under another request's operation.
          addroleList = new ArrayList();
          operation = key.getOp();
          String opName = operation.name();

          // A single role name becomes a one-element list; a list value is copied element by
          // element, each cast to String.
          if (value instanceof String) {
            String role = (String) value;
            addroleList.add(role);
            // addRoleToLogin records per-role errors on the request key instead of throwing.
            addRoleToLogin(connection, identity, key, addroleList, opName);

          } else if (value instanceof List) {
            valueList = (List) value;

            // An empty list issues no grant or revoke.
            if (!valueList.isEmpty()) {
              for (int i = 0; i < valueList.size(); i++) {
                String role = (String) valueList.get(i);
                addroleList.add(role);
              }
              addRoleToLogin(connection, identity, key, addroleList, opName);
            }

          }

        }
      }
    } catch (Exception e) {
      if (_log.isDebugEnabled()) {
        _log.debug("Exception occured.", e);
      }
      // Only failures outside addRoleToLogin's own handling reach here, such as a list element
      // that is not a String.
      throw new ConnectorException(e);
    }

  }

  /**
   * Method creating the Account in the target DB2 using the JDBCConnector
   *
   * @param connection
   *               - Connection object created from the IDM's parameters
   * @param attrRequests
   *               - AttributeRequest
   * @param identity
   *               - nativeIdentity(name of the Account)
   */
  public void createAccount(Connection connection, List<AttributeRequest> attrRequests,
      String identity) throws ConnectorException {
    PreparedStatement grantRoleStatement = null;
    try {

      StringBuilder userrights = new StringBuilder();
      String role = null;
      List roleList = null;
      HashMap addRoleMap = new HashMap();
      AttributeRequest temp;
      for (AttributeRequest req : attrRequests) {

        Object val = req.getValue();
        temp = req;
        String iiqElement = req.getName();

        if (val != null) {
          // append the keys only where the permissions are defined
          if (val.toString().equalsIgnoreCase("Y")) {
            String appendString = _permissionsTarget.get(iiqElement);
            if (null != appendString) {
              userrights.append(appendString);
              userrights.append(" , ");
            }
          }
          // Values of the roles attribute are set aside and granted after the database
          // authorities.
          if (req.getName().equalsIgnoreCase("roles")) {

            if (val instanceof String) {

              role = (String) val;
              addRoleMap.put(req, role);

            } else if (val instanceof List) {

              roleList = (List) val;
              addRoleMap.put(temp, roleList);

              if (_log.isDebugEnabled()) {
                _log.debug("group - " + roleList);
              }
            }
          }
        }
      }

      // The length check guarantees a separator exists before the last comma is removed.
      if (userrights.length() > 0) {
        userrights.deleteCharAt(userrights.lastIndexOf(","));
        String userRightString = userrights.toString();
        // For BOB with CONNECTAUTH=Y and DBADMAUTH=Y this gives 'GRANT CONNECT , DBADM ON DATABASE
        // TO USER "BOB"' with extra spaces. The name is quoted, with embedded quotes doubled.
        String grantRoleQuery = " " + "GRANT" + " " + userRightString + " " + "ON DATABASE TO USER"
          + " " + wrapInputInDoubleQuotes(identity, true) + " ";
        grantRoleStatement = connection.prepareCall(grantRoleQuery);
        executeStatement(grantRoleStatement, false);
        if (_log.isDebugEnabled()) {
          _log.debug(grantRoleQuery);
        }
      }

      // Roles go last, so a failing role grant leaves the database authorities already granted.
      if (!addRoleMap.isEmpty()) {
        connectionConfiguration(connection, identity, addRoleMap);
      }
    } catch (Exception e) {
      if (_log.isDebugEnabled()) {
        _log.debug("Exception occured.", e);
      }
      throw new ConnectorException(e);
    } finally {
      closeStatement(grantRoleStatement);
    }
  } // method ends for creating account

  /**
   * Applies one attribute request's role operation to a user. Role failures do not throw: each is
   * appended to an error text that ends up as a failed ProvisioningResult on the attribute
   * request, and the remaining roles are still processed.
   */
  private void addRoleToLogin(Connection connection, String name,
      AttributeRequest key, List<String> addroleList, String opName)
    throws ConnectorException {

    Statement roleModifyStatement = null;
    boolean revokeRoleQuery = false;

    StringBuilder roleModifyString = null;
    StringBuilder revokeRoleString = null;
    List roleList = new ArrayList();
    String error = null;

    // A blank name is recorded in the error text but does not stop the loop.
    if (Util.isNothing(name)) {

      error = "NativeIdentity is not provided or it is null. ";

    }

    try {

      // Set revokes the roles that the user holds before the request once, then grants each
      // requested role.
      if (opName.equals("Set")) {
        // Set reads the user's current roles once, before the loop, through the role-listing table
        // function.
        roleList = getConnectedRoles(connection, name, "U");
      }
      for (String value : addroleList) {
        revokeRoleQuery = false;
        try {
          // Roles that do not exist, or whose lookup fails, are skipped with an error note and no
          // statement is run for them.
          if (null != value && checkIfRoleExists(connection, value)) {

            roleModifyString = new StringBuilder();
            // build the GRANT/REVOKE statement according to the operation
            if (opName.equals("Add")) {

              // Add grants with admin option, as in 'GRANT ROLE "R1" TO USER "BOB" WITH ADMIN
              // OPTION'.
              roleModifyString.append(" ").append("GRANT ROLE").append(" ")
                .append(wrapInputInDoubleQuotes(value, true)).append(" ")
                .append("TO USER").append(" ").append(wrapInputInDoubleQuotes(name, true))
                .append(" ").append("WITH ADMIN OPTION").append(" ");

            } else if (opName.equals("Remove")) {
              // Remove revokes BY ALL, which takes the role away whoever granted it.
              roleModifyString.append(" ").append("REVOKE ROLE").append(" ")
                .append(wrapInputInDoubleQuotes(value, true)).append(" ")
                .append("FROM USER").append(" ").append(wrapInputInDoubleQuotes(name, true))
                .append(" ").append("BY ALL").append(" ");

            } else if (opName.equals("Set")) {

              // Set first revokes every role read before the loop, then grants this one. For held
              // roles A and B and requested C and D, the statements are REVOKE A, REVOKE B, GRANT
              // C, then GRANT D alone.
              for (String role : (List<String>) roleList) {
                revokeRoleString = new StringBuilder();
                roleModifyStatement = connection.createStatement();
                revokeRoleString.append(" ").append("REVOKE ROLE").append(" ")
                  .append(wrapInputInDoubleQuotes(role, true)).append(" ")
                  .append("FROM USER").append(" ")
                  .append(wrapInputInDoubleQuotes(name, true)).append(" ")
                  .append("BY ALL").append(" ");
                if (_log.isDebugEnabled()) {
                  _log.debug(revokeRoleString);
                }
                roleModifyStatement.execute(revokeRoleString.toString());
                JDBCUtil.closeStatement(roleModifyStatement);
              } // for roleList condition
              // Emptying the list means the revokes happen only for the first valid requested
              // role.
              roleList = new ArrayList();

              roleModifyString.append(" ").append("GRANT ROLE").append(" ")
                .append(wrapInputInDoubleQuotes(value, true)).append(" ")
                .append("TO USER").append(" ").append(wrapInputInDoubleQuotes(name, true))
                .append(" ").append("WITH ADMIN OPTION").append(" ");

            }

            // END of revoke and set condition

            // Start of modification role//
            if (!revokeRoleQuery) {
              roleModifyStatement = connection.createStatement();
              if (_log.isDebugEnabled()) {
                _log.debug(roleModifyString);
              }
              // The built GRANT or REVOKE runs on a plain Statement, which the finally block below
              // closes.
              roleModifyStatement.execute(roleModifyString.toString());
            }

          } else {
            if (!Util.isNothing(error)) {
              error = error + " valid role is not provided, role provided is " + value + " ";
            } else {
              error = " valid role is not provided, role provided is " + value + " ";
            }
          }
        } catch (Exception e) {
          if (_log.isDebugEnabled()) {
            _log.debug("Exception occured.", e);
          }
          // Catch block for role issue. Records the error and goes on with the next role.
          if (!Util.isNothing(error)) {
            // A failing role is noted with its exception text, and the loop continues with the
            // next role.
            error = error + e.toString() + ",";
          } else {
            error = e.toString() + ",";
          }
          continue;
        } finally {
          JDBCUtil.closeStatement(roleModifyStatement);
        } // finally block
      } // for block

    } // try block
    catch (Exception e) {
      if (_log.isDebugEnabled()) {
        _log.debug("Exception occured.", e);
      }
      if (!Util.isNothing(error)) {
        error = error + e.toString() + ",";
      } else {
        error = e.toString() + ",";
      }
    } // catch block for Exxception
    finally {
      closeStatement(roleModifyStatement);
    } // finally block

    if (!Util.isNothing(error)) {
      // The last character of the error text is a trailing comma or space and is cut off before
      // the failed result is attached to the attribute request; for example, 'x,' becomes 'x'.
      error = error.substring(0, error.length() - 1);
      ProvisioningResult pr = new ProvisioningResult();
      pr.setStatus("failed");
      pr.addError(error);
      key.setResult(pr);
    }
  }

  private void removeRoleFromLogin(Connection connection, String name)
    throws ConnectorException {

    List roleList = new ArrayList();

    PreparedStatement roleRevokeStatement = null;
    StringBuilder revokeRoleStrBuilder = null;

    try {

      // Revokes every role the user currently holds, one statement per role. The first failure
      // stops the rest and is thrown as ConnectorException.
      roleList = getConnectedRoles(connection, name, "U");
      String quotedName = JDBCUtil.useQuoteForScripts(name, "\"", singleQuote, false);
      for (String role : (List<String>) roleList) {
        role = JDBCUtil.useQuoteForScripts(role, "\"", singleQuote, false);
        revokeRoleStrBuilder = new StringBuilder();

        // Names pass through useQuoteForScripts and are then wrapped in double quotes. For names
        // the quoting leaves unchanged, role R1 gives ' REVOKE ROLE "R1" FROM USER "BOB" BY ALL '.
        revokeRoleStrBuilder.append(" REVOKE ROLE \"").append(role).append("\" FROM USER \"")
          .append(quotedName).append("\" BY ALL ");

        String revokeRoleString = revokeRoleStrBuilder.toString();
        _log.debug(revokeRoleString);
        roleRevokeStatement = getStatement(connection, revokeRoleString);
        roleRevokeStatement.execute();
        JDBCUtil.closeStatement(roleRevokeStatement);
      }

    }
    // try block
    catch (Exception e) {

      throw new ConnectorException(e);

    } finally {
      JDBCUtil.closeStatement(roleRevokeStatement);
    }
  }

  /**
   * updates the account attribute in the target tables using the JDBCConnector
   *
   * @param connection
   *        - Connection object created from the IDM's parameters
   * @param object
   *        - Provisioning Plan generated by BranoBex IDM
   */
  public void modify(Connection connection, AbstractRequest object)
    throws ConnectorException {

    try {

      boolean isAdd = false;
      Schema schema = null;
      // Account requests set database authorities, roles and permissions; group requests handle
      // only permission requests. A request that is neither does nothing.
      if (object.getType() != null && object.getType().equals("account")
        || object.isAccountRequest()) {
        schema = getSchema("account");
        setUserAttributes(connection, object, isAdd, schema);

      } // group modification block
      else if (object.getType() != null && object.getType().equals("group")
        || object.isGroupRequest()) {

        schema = getSchema("group");
        setGroupAttributes(connection, object, isAdd, schema);

      }

    } catch (Exception e) {
      throw new ConnectorException(e);
    }
  }// end of modify method

  /**
   * Sets the Role attributes in the target tables using the JDBCConnector
   *
   * @param connection
   *        - Connection object created from the IDM's parameters
   * @param objectReq
   *        - Provisioning Plan generated by BranoBex IDM
   * @param isAdd
   *        - Boolean value specifies whether it is for adding attribute
   * @param schema
   *        - Schema of the Role
   */
  @SuppressWarnings({
    "rawtypes", "unchecked"
  })
  private void setGroupAttributes(Connection connection, AbstractRequest objectReq,
      boolean isAdd, Schema schema) throws ConnectorException {

    String nativeIdentity = objectReq.getNativeIdentity();

    List provisioning_list = null;
    try {

      List permRequestList = objectReq.getPermissionRequests();
      ListIterator itrPrmListIterator = null;
      PermissionRequest permElement = null;

      // When getPermissionRequests returns null, the request fails with a role-does-not-exist
      // message.
      if (null == permRequestList) {
        throw new ConnectorException("Role " + nativeIdentity + " does not exist on the server");
      }
      itrPrmListIterator = permRequestList.listIterator();
      if (null != itrPrmListIterator) {
        while (itrPrmListIterator.hasNext()) {

          permElement = (PermissionRequest) itrPrmListIterator.next();

          // Each permission request is applied in order; the first failure stops the rest.
          modifyPermissions(objectReq, connection, permElement, nativeIdentity);

        }
      }
    } catch (Exception e) {
      throw new ConnectorException(e);
    }

  }


    /**
     * Object kinds accepted by validateSQLInput. DATABASE and METHOD have no case there and reach
     * its default, which throws.
     */
    enum DBObjectTypes {DATABASE, FUNCTION, INDEX, METHOD, PACKAGE, PROCEDURE, SCHEMA, TABLE, TABLESPACE, VIEW, ROLE, SEQUENCE, PRIVILEGE};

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
        // Only the part before the first colon is used, so CONTROL:WITHGRANT becomes CONTROL.
        StringTokenizer st = new StringTokenizer(right, ":");
        finalRight = st.nextToken();

        if( (TargetName != null) && (right != null)) {
            // Remove first confirms in SYSIBMADM.PRIVILEGES that the role holds the right on that
            // target, with R as the authorization type, and fails otherwise.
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
                // Any operation other than Remove or Add is ignored.
                addGroupPermission(nativeIdentity, TargetName, finalRight, connection);
            }
        }
    }

    /**
     * This method will grant permissions for roles objects.
     */
    private void addGroupPermission(String role, String TargetName, String right, Connection con) throws ConnectorException {
        String name = null;
        // Splits the target on spaces and dots, so 'TABLE HR.EMP' gives type TABLE, schema HR and
        // name EMP. With more tokens the last one becomes the name; for a tablespace, the second
        // token holds the tablespace name.
        StringTokenizer st = new StringTokenizer(TargetName, " .");
        String obj = st.nextToken();
        String schema = st.nextToken();
        while (st.hasMoreTokens()) {
            name = st.nextToken();
        }
        StringBuilder query = new StringBuilder();
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            // validateSQLInput returns true or throws, never false, so each check either passes or
            // aborts the grant with a ConnectorException. The role, then the schema (except for
            // tablespace and role targets), then the right are checked first.
            validateSQLInput(role,"",DBObjectTypes.ROLE, con);
            if (!obj.equals("TABLESPACE") && !obj.equals("ROLE"))
                validateSQLInput("",schema,DBObjectTypes.SCHEMA,con);
            validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
            // Because validation throws on failure, a false condition here only means the type did
            // not match, so the final else is reached only for unsupported types.
            if ((obj.equals("TABLE") || obj.equals("VIEW")) && 
            		validateSQLInput(name,schema,obj.equals("TABLE") ? DBObjectTypes.TABLE : DBObjectTypes.VIEW,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" on " + schema + "." + name + " to " + role);
            } else if (obj.equals("TABLESPACE") && validateSQLInput("",schema,DBObjectTypes.TABLESPACE,con)) {
                query.append("grant ");
                query.append("USE OF TABLESPACE ");
                query.append(schema);
                query.append(" to role ").append(role);
            } else if (obj.equals("ROLE") && 
            		validateSQLInput(name,"",DBObjectTypes.ROLE,con)) {
                query.append("grant ");
                query.append("role ");
                query.append(name);
                query.append(" to role ");
                query.append(role);
            } else if (obj.equals("INDEX") && 
            		validateSQLInput(name,schema,DBObjectTypes.INDEX,con)) {
                query.append("grant ");
                query.append("CONTROL ON INDEX ");
                query.append(schema).append(".").append(name); 
                query.append(" to role ");
                query.append(role);
            } else if (obj.equals("SCHEMA")) {
                query.append("grant ");
                query.append(right);
                query.append(" ON SCHEMA ");
                query.append(schema);
                query.append(" to role ");
                query.append(role);
            } else if (obj.equals("PACKAGE") && 
            		validateSQLInput(name,schema,DBObjectTypes.PACKAGE,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" ON PACKAGE ");
                query.append(schema).append(".").append(name);
                query.append(" to role ");
                query.append(role);
            } else if (obj.equals("SEQUENCE") && 
            		validateSQLInput(name,schema,DBObjectTypes.SEQUENCE,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" ON sequence ");
                query.append(schema).append(".").append(name);
                query.append(" to role ");
                query.append(role);
            } else if (obj.equals("PROCEDURE") && 
            		validateSQLInput(name,schema,DBObjectTypes.PROCEDURE,con)) {
                query.append("grant ");
                query.append(right);
                query.append(" ON PROCEDURE ");
                query.append(schema).append(".").append(name);
                query.append(" to role ");
                query.append(role);
            } else if(obj.equals("FUNCTION") &&
            		validateSQLInput(name,schema,DBObjectTypes.FUNCTION,con)){
            	// Functions are named by their specific name: 'grant EXECUTE ON SPECIFIC FUNCTION
            	// HR.F1 to role R1'.
            	query.append("grant ");
            	query.append(right);
            	query.append(" ON SPECIFIC FUNCTION ");
            	query.append(schema).append(".").append(name);
            	query.append(" to role ");
            	query.append(role);
            	if(_log.isDebugEnabled())	_log.debug(query.toString());
            }else throw new ConnectorException(obj + " type not supported");
            // Runs on a plain Statement closed in the finally block; SQL failures and other
            // failures are both wrapped with the message Cannot Grant Permission.
            stmt.execute(query.toString());
        } catch (SQLException e1) {
            throw new ConnectorException("Cannot Grant Permission:", e1);
        } catch (Exception exception) {
            throw new ConnectorException("Cannot Grant Permission:", exception);
        } finally {
            closeStatement(stmt);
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
    	// Both arguments are trimmed, so callers must pass empty strings, not null, for the part
    	// that does not apply.
    	schemaName = schemaName.trim();
    	// Each case prepares its lookup and hands it to isExist, which binds the non-empty
    	// arguments, schema first, and closes the statement.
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
    		// The role lookup takes one parameter; isExist skips the empty schema, so the role
    		// name binds as parameter 1. Schema and tablespace checks pass the name in schemaName
    		// with an empty input, and it binds the same way.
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
    		// Privileges are checked against the cached list or SYSIBMADM.PRIVILEGES rather than
    		// through a prepared lookup.
    		isExist = isPrivilegeExist(conn,input);
    		break;
    	default :
    		// DATABASE and METHOD land here.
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

    		// Parameters are numbered in binding order, skipping empty arguments. For a table
    		// check with schema HR and name EMP, HR binds to CREATOR and EMP to NAME; for a role
    		// check with an empty schema, the role binds to parameter 1.
    		int setCount = 1;
    		if(Util.isNotNullOrEmpty(schemaName)) {
    			stmt.setString(setCount++, schemaName);
    		}
    		if(Util.isNotNullOrEmpty(objectName)) {
    			stmt.setString(setCount++, objectName);
    		}     		
    		result = stmt.executeQuery();
    		if(null != result  ) {
    			// Any row means the object exists. The statement passed in is closed in the
    			// finally block, so it cannot be reused.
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

    	// A missing object throws rather than returning false, so every normal return is true.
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
    	// The cached list is checked with the upper-cased name first; only a miss queries the
    	// catalog.
    	if(privilegeList.contains(privilege.toUpperCase())) return true;
    	
    	Statement stmt = null;
    	ResultSet result = null;
    	try {
    		stmt = conn.createStatement();
    		result = stmt.executeQuery("SELECT DISTINCT PRIVILEGE FROM  SYSIBMADM.PRIVILEGES");
    	
    	if(null != result  ) {
    		while(result.next()) {
    			if(result.getString("PRIVILEGE").equalsIgnoreCase(privilege)){
    				// A catalog match, ignoring case, is added to the shared list, so later checks
    				// for it skip the query.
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
    	// No match throws, so the method never returns false.
    	throw new ConnectorException(privilege+ " doesn't exist.");
    }

    /**
     * This method will remove permissions for roles objects.
     */
    private void removeGroupPermission( String role, String TargetName, String right, Connection con ) throws ConnectorException {
        String name = null;
        // Target parsing matches addGroupPermission: type, then schema, with the last remaining
        // token as the name.
        StringTokenizer st = new StringTokenizer( TargetName, " ." );
        String obj = st.nextToken();
        String schema = st.nextToken();
        while (st.hasMoreTokens()) {
            name = st.nextToken();
        }
        StringBuilder query = new StringBuilder();
        Statement stmt = null;
        try {

            // Roles whose name starts with SYSROLE are refused before any statement is created.
            if( role.startsWith( "SYSROLE" ) ) {
                throw new ConnectorException(
                        new Message(
                                "con_db2_specific_privileges_revoke_error").getLocalizedMessage());
            }

            stmt = con.createStatement();
            validateSQLInput(role,"",DBObjectTypes.ROLE, con);

            // Unlike the grant path, the right is validated only for types that take one, and the
            // role name is wrapped in double quotes, as in 'REVOKE SELECT ON HR.EMP FROM ROLE
            // "R1"'.
            if ( obj.equals("TABLE") || obj.equals("VIEW") ) {
                validateSQLInput(right,"",DBObjectTypes.PRIVILEGE,con);
                validateSQLInput(name,schema,obj.equals("TABLE") ? DBObjectTypes.TABLE : DBObjectTypes.VIEW,con);
                query.append("REVOKE ");
                query.append(right);
                query.append(" ON ");
                query.append(schema).append(".").append(name);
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
                // A role is revoked from a role by name: 'REVOKE ROLE R2 FROM ROLE "R1"'.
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
                query.append(schema).append(".").append(name);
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
                // Routine revokes end in RESTRICT, as in 'REVOKE EXECUTE ON PROCEDURE HR.P1 FROM
                // ROLE "R1" RESTRICT'.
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
            // SQL failures and other failures are both rethrown with only their message; the cause
            // is not attached.
            throw new ConnectorException(e.getMessage());
        } catch (Exception e) {
            throw new ConnectorException(e.getMessage());
        } finally {
            closeStatement(stmt);
        }
    }


	
	/**
	 * Applies an account modify. Role changes are applied per attribute request as they are met,
	 * then one GRANT and one REVOKE of database authorities run, then each permission request in
	 * order. A null native identity makes the method do nothing.
	 */
	private void setUserAttributes(Connection connection, AbstractRequest object, boolean isAdd, Schema schema) throws ConnectorException {
		Operation operation = null;
		String opName = null;
		String target = null;
		String rights = null;
		StringBuilder addUserRights = new StringBuilder();
		StringBuilder remUserRights = new StringBuilder();
		String role = null;
		List<String> roleList = new ArrayList<String>();
		Statement addUserRightStatement = null;
		Statement removeUserRightStatement = null;
		Statement permStatement = null;
		HashMap<AttributeRequest,Object> addRoleMap = new HashMap<AttributeRequest,Object>();
		try {
			if(object.getNativeIdentity() != null) {
				String entity = object.getNativeIdentity();
				//make nativeIdentity as uppercase
				if(null != entity){
					// Upper-cased as in create, so the statements below name the account the way
					// it was created.
					entity = entity.trim().toUpperCase();
				}
				if(object.getAttributeRequests() != null || object.getPermissionRequests() != null ) {
					List<AttributeRequest> attrRequests = object.getAttributeRequests();
					List<PermissionRequest> permsRequests = object.getPermissionRequests();
					if(attrRequests != null) {
						for(AttributeRequest req : attrRequests) {
							Object val = req.getValue();
							operation = req.getOp();
							AttributeRequest temp = req;
							opName = operation.name();
							String iiqElement = req.getName();
							if(val != null) {
								// Add and Set with Y collect authorities to grant; Remove with N
								// or an empty value collects authorities to revoke; other values
								// change no authority.
								if(opName.equals("Add") || opName.equals("Set")) {
									if(val.toString().equalsIgnoreCase("Y")) {
										String appendString = _permissionsTarget.get(iiqElement);
										if (null != appendString) {
											addUserRights.append(appendString);
											addUserRights.append(" , ");
										}
									}
								} else if (opName.equals("Remove")) {
									if(val.toString().equalsIgnoreCase("N") || val.toString().equalsIgnoreCase("")) {
										String appendString = _permissionsTarget.get(iiqElement);
										remUserRights.append(appendString);
										remUserRights.append(" , ");
									}
								}
								// roles values are collected whatever the operation, because the
								// operation travels with the attribute request used as the map
								// key.
								if (req.getName().equalsIgnoreCase("roles")) {
									if (val instanceof String) {
										role = (String) val;
										addRoleMap.put(req,role);	
									}else if (val instanceof List) {
										roleList = (List<String>) val;
										addRoleMap.put(temp, roleList);
										if(_log.isDebugEnabled()) {
											_log.debug("group - " + roleList);
										}
									}
								}
							}
							// Role changes are applied right after their own request, before any
							// database authority is granted or revoked, and the map is renewed so
							// that each change runs once.
							if (!addRoleMap.isEmpty()) {
								connectionConfiguration(connection, entity, addRoleMap);
								addRoleMap = new HashMap<AttributeRequest,Object>();
							}

						}

						// All granted authorities go into one statement, for example 'GRANT
						// CONNECT , LOAD ON DATABASE TO USER "BOB"' apart from spacing.
						if(addUserRights.length() > 0) {
							addUserRights.deleteCharAt(addUserRights.lastIndexOf(","));
							addUserRightStatement = connection.createStatement();
							String addRightQuery = " GRANT " + addUserRights.toString() + " ON DATABASE TO USER " + wrapInputInDoubleQuotes(entity,true) + " ";
							if(_log.isDebugEnabled())
								_log.debug(addRightQuery);
							addUserRightStatement.execute(addRightQuery);
							closeStatement(addUserRightStatement);
							addUserRightStatement = null;
						}

						// Revokes are built the same way, with FROM USER.
						if(remUserRights.length() > 0) {
							remUserRights.deleteCharAt(remUserRights.lastIndexOf(","));
							removeUserRightStatement = connection.createStatement();
							String removeRightQuery = " REVOKE " + remUserRights.toString() + " ON DATABASE FROM USER " + wrapInputInDoubleQuotes(entity,true) + " ";
							if(_log.isDebugEnabled())
								_log.debug(removeRightQuery);
							removeUserRightStatement.execute(removeRightQuery);
							closeStatement(removeUserRightStatement);
							removeUserRightStatement = null;
						}
					}
					if(permsRequests != null) {
						for(PermissionRequest permsRequest : permsRequests) {
							if(permsRequest != null) {
								// A statement is created per permission request and closed after
								// it runs; if an error interrupts, the finally block closes the
								// last one.
								permStatement = connection.createStatement();
								String revokeQuery = null;
								target = permsRequest.getTarget();
								rights = permsRequest.getRights();
								if(rights.indexOf(":") > -1)
									rights = rights.substring(0, rights.indexOf(":")-1);
								// Add grants directly: OF for targets containing TABLESPACE, ON
								// SPECIFIC for targets starting with FUNCTION, PROCEDURE or
								// METHOD, and ON otherwise. Example: rights SELECT on 'TABLE
								// HR.EMP' gives 'GRANT SELECT ON TABLE HR.EMP TO USER "BOB"'.
								if(permsRequest.getOp() == Operation.Add) {
									// granted in the forms of createRevokeQuery
									permStatement.execute(" GRANT " + rights + (target.indexOf("TABLESPACE") > -1 ? " OF " : target.matches("(FUNCTION|PROCEDURE|METHOD) .*") ? " ON SPECIFIC " : " ON ")
											+ target + " TO USER " + wrapInputInDoubleQuotes(entity,true));
									closeStatement(permStatement);
									permStatement = null;
								} else if(validateRightsBeforeRevoke(connection, "U", rights, target, entity)) {
									revokeQuery = createRevokeQuery(target,rights,entity);
									permStatement.execute(revokeQuery);
									closeStatement(permStatement);
									permStatement = null;
								}else {
									throw new ConnectorException(new Message("con_db2_revoke_user_privileges_error", new Object[0]).getLocalizedMessage());
								}
							}
						}
					}
				}
			}//nativeID not null end
		} catch(Exception e) {
			if(_log.isDebugEnabled())
				_log.debug("Exception occured.", e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(removeUserRightStatement);
			removeUserRightStatement = null;
			closeStatement(addUserRightStatement);
			addUserRightStatement = null;
			closeStatement(permStatement);
			permStatement = null;
		}
	}

	/**
	 * Chooses the revoke form from the words in the target, checking the routine words first. For
	 * user BOB, 'FUNCTION HR.F1' with EXECUTE gives ' REVOKE EXECUTE ON SPECIFIC FUNCTION HR.F1
	 * FROM USER "BOB" RESTRICT ', and 'TABLESPACE TS1' with USE gives ' REVOKE USE OF TABLESPACE
	 * TS1 FROM USER "BOB"'. 'TABLE HR.EMP' with SELECT gives ' REVOKE SELECT ON TABLE HR.EMP FROM
	 * USER "BOB"'.
	 */
	protected String createRevokeQuery(String target, String rights, String entity) {
		String revokeQuery = null;
		if(target.indexOf("FUNCTION")  >-1 || target.indexOf("PROCEDURE")  >-1 || target.indexOf("METHOD")  >-1) {
			revokeQuery =  " REVOKE " + rights + " ON SPECIFIC " + target + " FROM USER " + wrapInputInDoubleQuotes(entity,true) + " RESTRICT ";
			if(_log.isDebugEnabled())
				_log.debug(revokeQuery);
		} else if (target.indexOf("TABLESPACE") > -1) {
			revokeQuery =  " REVOKE " + rights + " OF " + target + " FROM USER " + wrapInputInDoubleQuotes(entity,true);
			if(_log.isDebugEnabled())
				_log.debug(revokeQuery);
		}else {
			revokeQuery =  " REVOKE " + rights + " ON " + target + " FROM USER " + wrapInputInDoubleQuotes(entity,true);
			if(_log.isDebugEnabled())
				_log.debug(revokeQuery);
		}
		return revokeQuery;
	}

	/**
	 * Wraps the given value in double quotes, optionally doubling any embedded double quotes.
	 * Empty or null values are returned unchanged.
	 * @param password
	 * @param escapeDoubleQuotes
	 * @return statement
	 */
	@SensitiveTraceReturn
	private String wrapInputInDoubleQuotes(String password,boolean escapeDoubleQuotes) {
		String statement = null;
		if (!Util.isNothing(password)) {
			// Without escaping, embedded quotes are kept as they are.
			if(!escapeDoubleQuotes) { 
				statement = "\"" + password + "\"";
			} else {
				// Doubling embedded quotes keeps the value one delimited identifier: bo"b becomes
				// "bo""b".
				statement = "\"" + password.replaceAll("\"", "\"\"") + "\"";
			}
		} else {
			statement = password;
		}
		return statement;
	}

	/**
	 * this method will validate user rights on particular targets
	 * @param connection
	 * @param authType
	 * @param rights
	 * @param targets
	 * @param entity
	 * @return isRightsValid
	 * @throws ConnectorException
	 */
	private boolean validateRightsBeforeRevoke(Connection connection , String authType, String rights, String targets, String entity)throws ConnectorException{
		boolean isRightsValid = false;
		PreparedStatement statement = null;
		ResultSet result = null;
		String objectname = null;
		String objectschema = null;
		// Rights are trimmed; rights that Util.isNotNullOrEmpty rejects become null and bind as
		// null.
		rights = Util.isNotNullOrEmpty(rights) ? rights.trim() : null;
		try {
			// Target parsing: 'TABLE HR.EMP' gives type TABLE, schema HR and name EMP, while
			// 'TABLESPACE TS1' gives type TABLESPACE and name TS1 with no schema.
			StringTokenizer targetInfo = new StringTokenizer(targets, " .");
			String objecttype = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
			if (targets.indexOf("TABLESPACE") > -1) {
				objectname = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
			} else {
				objectschema = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
				objectname = targetInfo.hasMoreElements() ? targetInfo.nextToken() : null;
			}
			// A target with tokens left over counts as not held, so the caller refuses the revoke.
			if (targetInfo.hasMoreElements()) {
				if(_log.isDebugEnabled())
					_log.debug("Target has unexpected content after object name: " + targets);
				return isRightsValid;
			}
			if(_log.isDebugEnabled())
				_log.debug("Query to select user/role privileges on perticular objectname is: SELECT OBJECTNAME, OBJECTSCHEMA FROM SYSIBMADM.PRIVILEGES WHERE AUTHIDTYPE = ? AND AUTHID = ? AND OBJECTTYPE = ? AND PRIVILEGE = ? AND OBJECTNAME = ? AND OBJECTSCHEMA = ? ");
			// Packages use the statement that also accepts the DB2 PACKAGE object type.
			if (objecttype != null && objecttype.equalsIgnoreCase("PACKAGE")) {
				statement = getStatement(connection,"Select objectname, objectschema from SYSIBMADM.PRIVILEGES where authidtype = ? and authid = ? and objecttype IN ( ? , 'DB2 PACKAGE') and privilege = ? and objectname = ? and objectschema = ?");
			} else {
				statement = getStatement(connection,"SELECT OBJECTNAME, OBJECTSCHEMA FROM SYSIBMADM.PRIVILEGES WHERE AUTHIDTYPE = ? AND AUTHID = ? AND OBJECTTYPE = ? AND PRIVILEGE = ? AND OBJECTNAME = ? AND OBJECTSCHEMA = ? ");
			}
			// authType is U for users, from setUserAttributes, and R for roles, from
			// modifyPermissions.
			statement.setString(1, authType);
			statement.setString(2, entity);
			statement.setString(3, objecttype);
			statement.setString(4, rights);
			if(null != objectname){
				statement.setString(5, objectname);
			}else{
				// A missing name or schema binds an empty string, so for a tablespace only rows
				// whose OBJECTSCHEMA equals the empty string match.
				statement.setString(5, ""); 
			}
			if(null != objectschema){
				statement.setString(6, objectschema);
			}else{
				statement.setString(6, "");
			}
			result = statement.executeQuery();

			// One matching row is enough.
			if (null != result && result.next()) {
				isRightsValid = true;
			}
		} catch(Exception e) {
			if(_log.isErrorEnabled())
				_log.error("Unable to validate user rights- ",e);
			// Query failures are wrapped with the permission-provision message rather than
			// reported as not held.
			throw new ConnectorException(new Message("con_db2_permission_provision_error", new Object[0]).getLocalizedMessage(),e);
		} finally {
			closeResult(result);
			closeStatement(statement);
		} 
		return isRightsValid;
	}

	public void delete(Connection connection, AbstractRequest object)	throws ConnectorException {
		List<AttributeRequest> attrRequests = object.getAttributeRequests();
		String identity = object.getNativeIdentity();
		// The identity is trimmed and upper-cased before either path is taken.
		identity = identity.trim().toUpperCase();
		try {

			if (object.getType() != null && object.getType().equals("group")|| object.isGroupRequest()) {
				// Deletion is gated by application attributes: only Y, ignoring case, allows it,
				// and any other value or none fails the request.
				String deleteRole = getStringAttribute("DeleteRoleBYdefault");
				if(null != deleteRole && deleteRole.equalsIgnoreCase("Y")){
					deleteRole(connection, attrRequests, identity);
				}else{
					throw new ConnectorException(new Message("con_db2_delete_role_error", new Object[0]).getLocalizedMessage());
				}
			} else if (object.getType() != null && object.getType().equals("account")|| object.isAccountRequest()) {

				String deleteUse = getStringAttribute("DeleteDatabaseUserBYdefault");
				if(null != deleteUse && deleteUse.equalsIgnoreCase("Y")){
					deleteAccount(connection, attrRequests, identity, object);
				}else{
					throw new ConnectorException(new Message("con_db2_delete_database_user_error", new Object[0]).getLocalizedMessage());
				}

			}
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.debug("Exception occured.", e);
			throw new ConnectorException(e);
		}
	}

	/**
	 * Drops the given role.
	 * @param connection
	 * @param attrRequests
	 * @param identity
	 * @throws ConnectorException
	 */
	public void deleteRole(Connection connection, List<AttributeRequest> attrRequests, String identity) throws ConnectorException{
		PreparedStatement dropRoleStatement = null;
		try {
			identity = identity.trim();
			// Drops the role by its trimmed, quoted name, for example 'DROP ROLE "R1"'.
			String dropQuery =  "DROP ROLE " + wrapInputInDoubleQuotes(identity,true);
			if(_log.isDebugEnabled())
				_log.debug(dropQuery);
			dropRoleStatement = connection.prepareCall(dropQuery);
			executeStatement(dropRoleStatement,false);
		} catch (Exception e) {
			if(_log.isErrorEnabled())
				_log.error("Not able to create role."+identity,e);
			throw new ConnectorException(e);
		} finally {
			closeStatement(dropRoleStatement);
		}
	}

	/**
	 * Revokes all privileges held by the user.
	 * @param connection
	 * @param attrRequests
	 * @param identity
	 * @param object
	 * @throws ConnectorException
	 */
	public void deleteAccount(Connection connection, List<AttributeRequest> attrRequests, String identity, AbstractRequest object) throws ConnectorException {
		// Strips the account in order: table, schema, index, tablespace, function, procedure,
		// method and package privileges, then database authorities, then roles. In Remove mode
		// each step rethrows its SQL failure, so the first failure stops the later steps and the
		// request fails. No statement drops the user itself.
		List perms = new ArrayList();
		try {
			String op = "Remove";
			// The per-type builders must be filled before the methods below read them.
			db2PermissionsQuery();
			tablePerms(perms, op, identity, connection);
			schemaPerms(perms, op, identity, connection);
			indexPerms(perms, op, identity, connection);
			tableSpacePerms(perms, op, identity, connection);
			functionPerms(perms, op, identity, connection);
			procedurePerms(perms, op, identity, connection);
			methodPerms(perms, op, identity, connection);
			packagePerms(perms, op, identity, connection);
			dbPerms(connection,  identity);
			removeRoleFromLogin(connection, identity);

		} catch (Exception e) {
			if(_log.isDebugEnabled())
				_log.debug("Exception occured.", e);
			throw new ConnectorException(e);
		}
	}

	/**
	 * Walks the identity set read up front and fetches each object's details on demand through the
	 * connection it was given, which it owns and closes in close().
	 */
	protected class DB2ServerObjectIterator extends
			JDBCObjectIterator {

		protected ResourceObject _next;

		protected Schema _schema;
		protected String _objectType;
		/**
		 * Iterator over the native identities gathered by getObjectSet.
		 */
		Iterator<String> _nativIdIterator  = null;
		
		Connection _connection = null;

		public DB2ServerObjectIterator(final Schema schema,
				Connection connection, final String objectType,
				final Iterator<String> nativIdIterator) {
			// The parent receives only the schema; the connection and the identities are kept in
			// this class's fields.
			super(schema, null, null, null);
			_schema = schema;
			_objectType = objectType;
			_nativIdIterator = nativIdIterator;
			_connection = connection;
		}

		/**
		 * Consults only the identity iterator; it does not check whether the next object's details
		 * can be read.
		 */
		public boolean hasNext() {
			return _nativIdIterator.hasNext();
		}

		public ResourceObject next() {

			ResourceObject returnRO = null;
			// Past the end, the underlying iterator throws NoSuchElementException, as the Iterator
			// contract requires.
			String nativeIdentifier = _nativIdIterator.next();

			returnRO = getNextResourceObject(_schema, nativeIdentifier);

			return returnRO;

		}

		// Returns null when the details of the object cannot be read.
		public ResourceObject getNextResourceObject(final Schema schema,
				final String nativeIdentifier) {
			ResourceObject object = null;
			try {
				// A failed detail read, including a missing object, is logged and yields null, so
				// callers can receive null elements while hasNext still reports the remaining
				// identities.
				object = getObjectDetailsMap(schema, nativeIdentifier, _connection);
			} catch (Exception e) {
				if (_log.isDebugEnabled())
					_log.debug(
							"Error while trying to get Details for object "
									+ nativeIdentifier + " Exception is : ", e);

			}
			return object;
		}

		@Override
		public void close() {
			// Closing twice does nothing, since the field is cleared after the first close; errors
			// while closing are only logged.
			try {
				if (null != _connection) {
					_connection.close();
					_connection = null;
				}
			} catch (Exception e) {
				if(_log.isDebugEnabled())
				_log.debug("problem in closing connection ");
			}

		}
	}

    /**
     * Returns the aspect instance the static initializer assigned; every traced method reaches the
     * aspect through this accessor.
     */
    public static ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf() {
        return ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
    }
}
