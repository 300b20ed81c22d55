/*
 * Builds permission strings for SQL Server fixed server roles, using prepared statements held on
 * the outer connector and a map of every fixed role's permissions. The group iterator creates the
 * sp_srvrolepermission statement on first use and loads the map only while it is empty. Each role
 * then takes its entries from that map. Closing the iterator releases its own cursors and
 * connection, then the connector's shared statements.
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
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.util.JDBCUtil;
import branobex.object.ResourceObject;

public class MSSQLServerConnectorV2 extends JDBCConnector {
	private static final Log _log;
	private PreparedStatement serverRolePermStmt;
	private PreparedStatement fixedServerRolePermStmt;
	private PreparedStatement dbRolePermStmt;
	private PreparedStatement fixedDBRolePermStmt;
	private PreparedStatement useDBstatement;
	/**
	 * Maps each fixed server role name to its permissions; being final, it is filled in place.
	 */
	private final Map<String,List<String>> allFixedServerRolePermissions;
	protected class MssqlGroupIterator extends JDBCConnector.JDBCObjectIterator {
		protected ResultSet _result;
		protected PreparedStatement _statement;
		protected Connection _conn;
		// Loads all fixed server role permissions once into the shared map, then adds those of this role.
		private void getServerFixedRolePermissionsForManagedInstance(Connection connection, ResourceObject object, ArrayList<String> permissionList) throws ConnectorException {
			try {
				String roleName = object.getStringAttribute("name");
				// The statement is created only on the first call, and later calls reuse it
				// whatever connection they pass.
				if (null == fixedServerRolePermStmt) {
					fixedServerRolePermStmt = MSSQLServerConnectorV2.this.getStatement(connection, "exec sp_srvrolepermission ");
					_log.debug("fixedServerRolePermStmt created : " + fixedServerRolePermStmt);
				}
				// The procedure runs only while the map is empty, so a run that returns no rows is
				// retried on the next call.
				if (Util.isEmpty(allFixedServerRolePermissions)) {
					try (ResultSet rolePermsRes = processExecuteQueryStmt(fixedServerRolePermStmt, "exec sp_srvrolepermission ", true, "[NO ARGUMENT]")) {
						while (rolePermsRes.next()) {
							String role = rolePermsRes.getString("ServerRole");
							String perm = rolePermsRes.getString("Permission");
							// A role's first row starts a new list and later rows append to it, so
							// rows (R,A) and (R,B) give R -> [A, B].
							List<String> permissionsList = allFixedServerRolePermissions.getOrDefault(role, new ArrayList<>());
							permissionsList.add(perm);
							allFixedServerRolePermissions.put(role, permissionsList);
						}
					}
					if (allFixedServerRolePermissions.size() == 0) {
						_log.error("Map to hold all fixed server roles is empty. Please check logs. ");
					}
				}
				// A role that is not in the map adds nothing to the list.
				if (!Util.isEmpty(allFixedServerRolePermissions) && allFixedServerRolePermissions.containsKey(roleName)) {
					List<String> permissionsList = allFixedServerRolePermissions.get(roleName);
					if (!Util.isEmpty(permissionsList)) {
						for (String perm : permissionsList) {
							// A permission X is added as "SERVER: X:  ".
							permissionList.add("SERVER: " + perm + ":  ");
						}
					}
				}
			} catch (Exception e) {
				// Any failure in lookup or loading, SQL errors included, surfaces as a
				// ConnectorException.
				throw new ConnectorException("\nException occured in getting ServerFixedRole Permission ", e);
			}
		}
		public void closeOpenCursors() {
			try {
				// Each resource is set to null after closing, so calling this again skips it.
				if (null != this._statement) {
					this._statement.close();
					this._statement = null;
				}
				if (null != this._result) {
					this._result.close();
					this._result = null;
				}
			}
			catch (Exception e) {
				if (_log.isErrorEnabled()) {
					_log.error("Failure closing open cursors: " + e.getMessage(), e);
				}
			}
		}
		@Override
		public void close() {
			try {
				// The iterator's own cursors and connection are closed before the connector's
				// shared statements.
				closeOpenCursors();
				if (this._conn != null) {
					this._conn.close();
					this._conn = null;
				}
				_log.debug(
					"Closing global prepared statement if anything remains open ==> fixedServerRolePermStmt : " + fixedServerRolePermStmt + " AND serverRolePermStmt : " + serverRolePermStmt +
					" AND dbRolePermStmt : " + dbRolePermStmt + " AND fixedDBRolePermStmt : " + fixedDBRolePermStmt + " AND useDBstatement : " + useDBstatement);
				// These statements belong to the outer connector, so closing any iterator closes
				// them for that whole connector instance.
				JDBCUtil.closeStatement(fixedServerRolePermStmt);
				JDBCUtil.closeStatement(serverRolePermStmt);
				JDBCUtil.closeStatement(dbRolePermStmt);
				JDBCUtil.closeStatement(fixedDBRolePermStmt);
				JDBCUtil.closeStatement(useDBstatement);
			}
			catch (SQLException e) {
				if (_log.isErrorEnabled()) {
					_log.error("Failure closing JDBC connection: " + e.getMessage(), e);
				}
			}
		}
	}
}
