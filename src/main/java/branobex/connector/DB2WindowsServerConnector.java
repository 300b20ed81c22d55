package branobex.connector;
import connector.common.logging.ConnectorTracingAspect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * DB2 connector that reads accounts from the authorization catalog views and groups from the role
 * catalog. Every method follows the same tracing pattern: it builds a join point, reports entry,
 * then reports either the exit with the return value or the throwable, which is rethrown
 * unchanged.
 */
public class DB2WindowsServerConnector extends JDBCConnector {

	private static Log _log;

	public static final String TYPE = "DB2 Server";
	private static final String ATTR_USERNAME = "GRANTEE";
	private static final String ATTR_ROLENAME = "ROLENAME";
	private static final String USERS_TABLE = "syscat.dbauth";
	private static final String ROLES_TABLE = "syscat.roles";
	public static final String ATTR_ROLES = "roles";
	public static final String ATTR_H_ROLES = "HierarchicalRoles";
	public static final String CONFIG_USER_TABLE = "userTable";
	public static final String CONFIG_ROLE_TABLE = "roleTable";
	private StringBuilder _userQuery;
	private StringBuilder _roleQuery;
	private StringBuilder _getTablePermsQuery;
	private StringBuilder _getViewPermsQuery;
	private StringBuilder _getTableSpacePermsQuery;
	private StringBuilder _getDbPermsQuery;
	private StringBuilder _getSchemaPermsQuery;
	private StringBuilder _getRoutinePermsQuery;
	private StringBuilder _getPackPermsQuery;
	private StringBuilder _getIndexPermsQuery;
	private StringBuilder _listRolesConnected;
	private boolean _isFull;

	private String _lastEntityName;

	public static final String DELETE_USER = "DeleteDatabaseUserBYdefault";
	public static final String DELETE_ROLE = "DeleteRoleBYdefault";

	private HashMap<String, String> _permissionsTarget;

	private static final int REVOKECODE = -556;

	private static final String DOUBLE_QUOTE = "\"";
	private static String singleQuote;
	private static final String PRIVILEGES_CHECK_QUERY = "SELECT OBJECTNAME, OBJECTSCHEMA FROM "
			+ "SYSIBMADM.PRIVILEGES WHERE AUTHIDTYPE = ? AND AUTHID = ? AND OBJECTTYPE = ? AND PRIVILEGE = ? AND OBJECTNAME = ? AND OBJECTSCHEMA = ? ";

	private static final String PRIVILEGES_CHECK_QUERY_FOR_PACKAGE = "Select objectname, objectschema from SYSIBMADM.PRIVILEGES where authidtype = ? and authid = ? and objecttype IN ( ? , 'DB2 PACKAGE') and privilege = ? and objectname = ? and objectschema = ?";

	public static final String SEQ_EXISTS_QUERY = "SELECT SEQNAME FROM SYSCAT.SEQUENCES WHERE SEQSCHEMA=? AND SEQNAME=?";

	public static final String PKG_EXISTS_QUERY = "SELECT PKGSCHEMA FROM  SYSCAT.PACKAGES WHERE PKGSCHEMA=? AND PKGNAME=?";

	public static final String FUNCTION_EXISTS_QUERY = "SELECT ROUTINE_NAME FROM SYSIBM.ROUTINES WHERE ROUTINE_SCHEMA=? AND ROUTINE_NAME=?";

	public static final String PROCEDURE_EXISTS_QUERY = "SELECT PROCNAME FROM SYSCAT.PROCEDURES WHERE PROCSCHEMA=? AND PROCNAME=?";

	public static final String INDEX_EXISTS_QUERY = "SELECT NAME FROM  SYSIBM.SYSINDEXES WHERE CREATOR=? AND NAME=?";

	public static final String VIEW_EXISTS_QUERY = "SELECT VIEWNAME FROM SYSCAT.VIEWS WHERE VIEWSCHEMA=? AND VIEWNAME=?";

	public static final String TABLE_EXISTS_QUERY = "SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR=? AND NAME=?";

	public static final String SCHEMANAME_CHECK_QUERY = "SELECT SCHEMANAME FROM SYSCAT.SCHEMATA WHERE SCHEMANAME=?";

	public static final String PRIVILEGE_LIST_QUERY = "SELECT DISTINCT PRIVILEGE FROM  SYSIBMADM.PRIVILEGES";

	public static final String ROLE_EXISTS_QUERY = "SELECT ROLENAME FROM SYSCAT.ROLES WHERE ROLENAME = ?";

	/**
	 * The condition 1<>1 is never true, so these queries return no rows. Only the result-set
	 * column metadata is used, to learn the attribute names of each table.
	 */
	private static final String ACCOUNT_AGG_WHITELISTING_QUERY = "select * from syscat.dbauth where 1<>1";

	private static final String GROUP_AGG_WHITELISTING_QUERY = "select * from syscat.roles where 1<>1";

	private static List<String> privilegeList;

	private static transient ConnectorTracingAspect ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance;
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
		ajc$preClinit();
		ajc$connector_common_logging_ConnectorTracingAspect$ptwAspectInstance = ConnectorTracingAspect
				.ajc$createAspectInstance("branobex.connector.DB2WindowsServerConnector");
		try {
			_log = LogFactory.getLog(DB2WindowsServerConnector.class);

			singleQuote = "'";

			// This is wrapped in a new ArrayList, so the list can be changed, unlike the
			// fixed-size view from Arrays.asList.
			privilegeList = new ArrayList<String>(Arrays.asList("PRIVILEGE",
					"ALTER", "ALTERIN", "BIND", "CREATEIN", "DELETE", "DROPIN",
					"EXECUTE", "INDEX", "INSERT", "READ", "REFERENCE",
					"SELECT", "UPDATE", "USAGE", "USE", "WRITE", "ALL",
					"CONTROL"));

		} catch (Throwable e) {
			// An ExceptionInInitializerError is rethrown as is, and the tracing logger is not
			// initialised on that path.
			if (e instanceof ExceptionInInitializerError) {
				throw (ExceptionInInitializerError) e;
			}
			// The tracing logger is initialised for any other failure and again on success below,
			// so it is set up whenever the class loads.
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.initLogger(ajc$tjp_60);
			throw e;
		}
		ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
				.initLogger(ajc$tjp_60);
	}

	public DB2WindowsServerConnector(Application application) {
		super(application);
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, application);
		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceConstructorEntry(point);
			this._userQuery = new StringBuilder();
			this._roleQuery = new StringBuilder();
			this._permissionsTarget = new HashMap();

			// This must run after _permissionsTarget is created, or the puts fail with a
			// NullPointerException.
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
	 * Maps each database-level authority column name to its authority keyword, padded with a space
	 * on each side. Calling this again overwrites the same keys, so the map never holds more than
	 * these 17 entries.
	 */
	public void populatePermissionsMap() {
		JoinPoint localJoinPoint = Factory.makeJP(ajc$tjp_1, this, this);

		try {
			ajc$connector_common_logging_ConnectorTracingAspect$localAspectOf()
					.traceMethodEntry(localJoinPoint);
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
				// The throwaway schema only decides between the role and the account whitelisting
				// query. The real schema is built from the returned columns.
				if (isGroup(schema_temp))
					query = GROUP_AGG_WHITELISTING_QUERY;
				else
					query = ACCOUNT_AGG_WHITELISTING_QUERY;

				connection = getConnection(schema_temp, options);

				if (_log.isDebugEnabled())
					_log.debug(query);

				stmt = getStatement(connection, query);
				result = executeStatement(stmt, true);

				// Column names come from metadata, so they are available even though the query
				// matches no rows.
				List columnNames = getColumnNames(result);

				schema = stringListToSchema(objectType, columnNames);

				// If stringListToSchema returns null, both enrichment blocks are skipped and null
				// is returned.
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
					// The multi-valued "roles" attribute is the managed entitlement that links
					// accounts to the "group" object type.
					schema.setGroupAttribute(ATTR_ROLES, "group");
				}

				if (isGroup(schema_temp) && null != schema) {
					AttributeDefinition roles = new AttributeDefinition(
							ATTR_H_ROLES, "string",
							"Entitlement attribute for group shema of DB2");
					schema.addAttributeDefinition(roles);
					roles.setEntitlement(true);
					roles.setMulti(true);
					// Roles are identified by ROLENAME, and the schema advertises only the
					// PROVISIONING feature.
					schema.setIdentityAttribute(ATTR_ROLENAME);
					schema.setNativeObjectType(ROLES_TABLE);
					schema.setFeaturesString(Application.Feature.PROVISIONING
							.toString());
				}
			} catch (Exception e) {
				throw new ConnectorException(
						(new Message(
								"con_db2_discover_schema_failure",
								new Object[] { query,
										e.toString() })).getLocalizedMessage(), e);
			} finally {
				// The connection is opened in this method, so it is closed here with the statement
				// and result, whether the method succeeds or fails.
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
				// Accounts use the UNION query over the authorization views. Any other type uses
				// the iterate query built with no filter.
				if (isAccount(schema)) {
					sql = createUserListQuery(schema);

				} else {
					sql = getIterateSQLDB2(schema, null, connection);
				}
				if (_log.isDebugEnabled())
					_log.debug(sql);
				stmt = getStatement(connection, sql);
				result = executeStatement(stmt, true);

				// A null result set leaves the returned set empty.
				if (null != result) {
					while (result.next()) {
						// The identity column value is trimmed, so names that differ only by
						// surrounding blanks collapse to one entry in the set.
						nativeIds.add(result
								.getString(schema.getIdentityAttribute())
								.trim());
					}
				}
			} catch (Exception e) {
				// The message carries the failing SQL and the error text.
				throw new ConnectorException(
						(new Message("con_db2_get_object_list_failure",
								new Object[] { sql, e.toString() }))
								.getLocalizedMessage());
			} finally {
				closeResult(result);
				closeStatement(stmt);
				// The connection is passed in by the caller and stays open. Only the statement and
				// result opened here are closed.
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

			// The list order sets the order of the UNION branches. A grantee found in several
			// views appears once, because UNION drops duplicate rows.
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

				// A separator follows every branch but the last. With the 9 entries listed, that
				// gives 9 SELECTs joined by 8 UNIONs, with no trailing UNION.
				for (int i = 0; i < numberOfTables; i++) {
					query.append("SELECT ");
					query.append(ATTR_USERNAME + ", ");
					query.append("GRANTEETYPE ");
					query.append("FROM ");
					query.append((String) authTables.get(i));
					query.append(" WHERE ");
					// Each branch keeps only grantees of type 'U', so groups and roles holding the
					// same grants are excluded.
					query.append(" GRANTEETYPE ='U'");
					if (i < numberOfTables - 1) {
						query.append(" UNION ");
					}
				}
			} catch (Exception e) {
				throw new ConnectorException(e);
			}

			// Only GRANTEE is read back by getObjectSet. GRANTEETYPE is selected so that every
			// branch returns the same two columns.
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

}
