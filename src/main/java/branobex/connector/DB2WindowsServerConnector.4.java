package branobex.connector;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningResult;
import branobex.object.Schema;
import branobex.tools.GeneralException;
import branobex.tools.Message;

public class DB2WindowsServerConnector extends JDBCConnector {

	private static Log _log = LogFactory
			.getLog(DB2WindowsServerConnector.class);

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
			// Get adds to perms, Remove revokes every permission in the result, and Add, Set or
			// any other op leaves the result unread.
			if (op.equalsIgnoreCase("Get")) {
				processResultSet(rs, "TABLESPACE",
						perms);
			} else if (op.equalsIgnoreCase("Add")
					|| op.equalsIgnoreCase("Set")) {
				// Add and Set are not handled for direct permissions here
			} else if (op.equalsIgnoreCase("Remove")) {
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
			// Functions and procedures share SYSCAT.ROUTINEAUTH; the second parameter selects the
			// routine type, "F" here and "P" in procedurePerms.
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
	 * Must run before tableSpacePerms, functionPerms or procedurePerms, whose builders are null
	 * until then. Each call allocates new builders, so the text never accumulates.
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

		// Each column alias names a privilege, and TARGET is the object as schema.name; every
		// query binds the grantee as its first parameter.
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

		// Table spaces have no schema, so TARGET is the bare table space name.
		_getTableSpacePermsQuery.append("SELECT")
				.append(" TBSPACE AS TARGET,")
				.append(" USEAUTH AS USE")
				.append(" FROM")
				.append(" SYSCAT.TBSPACEAUTH")
				.append(" WHERE GRANTEE=?");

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
		// The overall status stays COMMITTED when single requests fail, because each failure is
		// recorded only on that request's own result.
		ProvisioningResult result = new ProvisioningResult();
		Schema schema = null;
		result.setStatus(ProvisioningResult.STATUS_COMMITTED);

		// A null plan returns a committed result and does no work.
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
							accntResult = new ProvisioningResult();
							LoggerUtil.setNativeIdentity(req.getNativeIdentity());
							// The group schema is looked up only when no schema is carried in from
							// an earlier request, while the account schema is fetched every time.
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
							shouldRetry(e, null, accntResult);
							if (_log.isErrorEnabled()) {
								_log.error("Set status retry");
							}
							accntResult.addError(e.getMessage());
							req.setResult(accntResult);
							// Skips attaching the account state, since the request failed.
							continue;
						}

						// Attach the current state of a committed account to the result
						if (ProvisioningResult.STATUS_COMMITTED.equals(accntResult
								.getStatus()) && !req.getOp().equals(ObjectOperation.Delete)) {

							String obj_type = req.getType();
							String identity = req.getNativeIdentity();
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
			// Opens one connection per request, using the account schema even for group requests,
			// and the finally block always closes it.
			connection = getConnection(getSchema("account"), null);
			// Rebuilds the user and role query text for every request, so changes to _isFull or
			// _lastEntityName take effect on the next request.
			db2queries();
			String nativeIdentity = objectReq.getNativeIdentity();
			if (op == null || objectReq == null) {
				throw new ConnectorException("Request is not provided");
			}
			LoggerUtil.setOperation(op.toString());
			// The existence check runs before the switch, so Delete and Modify fail early on
			// unknown names.
			entityExistenceCheck(objectReq, connection, nativeIdentity);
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
			// Every failure, including ConnectorException, is wrapped again, so callers see one
			// exception type.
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
			// An empty identity skips the check entirely.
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
	 * Appends to the existing builders rather than replacing them, so it relies on db2queries
	 * allocating fresh ones first; calling it again on the same builders would duplicate the
	 * SELECT text.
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
		// Restricts rows to user grantees; the role query is left without a WHERE so db2queries
		// can add its own.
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

		_userQuery = new StringBuilder();
		_roleQuery = new StringBuilder();
		_listRolesConnected = new StringBuilder();

		db2QueriesComman();
		// In full mode each query returns names strictly greater than _lastEntityName, sorted by
		// name, so the next call resumes after the last name read. _lastEntityName must be
		// non-null here, or length() throws.
		if (_isFull) {
			if (_lastEntityName.length() > 0) {
				_userQuery.append(" and ");
				_userQuery.append(" GRANTEE>? ");
			}
			_userQuery.append(" order by username ");
			if (_lastEntityName.length() > 0) {
				// The role query gets WHERE but the user query gets AND, because only the user
				// query already has a WHERE clause from db2QueriesComman.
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

		_listRolesConnected.append("  SELECT ");
		_listRolesConnected.append("  ROLENAME ");
		_listRolesConnected.append("  FROM TABLE ");
		// Both placeholders are bound by the caller.
		_listRolesConnected
				.append("  ( SYSPROC.AUTH_LIST_ROLES_FOR_AUTHID (  ? , ?  ) )AS T ");
	}

}
