/*
 * Reads database-level role permissions from SQL Server for a group iterator. For each role, it
 * switches to the role's database, appends that database's fixed-role permissions to a
 * caller-supplied list and returns a result set from a parameterized permission query. Shared
 * connector fields carry state between calls. currentDBName decides when the cached USE,
 * role-permission and fixed-role statements are closed and prepared again, and fixedDBRoleList
 * holds the fixed role names of the current database.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.util.JDBCUtil;
import branobex.object.ResourceObject;

public class MSSQLServerConnectorV2 extends JDBCConnector {
	private static final Log _log;

	/**
	 * A database name is removed from this set when useDatabaseForPerm cannot open that database.
	 */
	private HashSet<String> _priviledgedDBList;
	/**
	 * useDatabaseForPerm adds databases here when they are inaccessible or offline.
	 */
	private HashSet<String> _restrictedDBList;
	/**
	 * Fixed role names read from sp_helpdbfixedrole for currentDBName; the list is cleared and
	 * refilled whenever the database changes.
	 */
	List<String> fixedDBRoleList;
	private PreparedStatement dbRolePermStmt;
	private PreparedStatement fixedDBRolePermStmt;
	private PreparedStatement useDBstatement;
	/**
	 * The last database switched to; each role's database_name is compared with it to decide
	 * whether the cached statements must be rebuilt.
	 */
	private String currentDBName;

	// This class returns DB level roles and permissions.

	protected class MssqlGroupIterator extends JDBCObjectIterator {

		/*
		 * Switches to the role's database, collects the fixed role permissions into
		 * permissionList and returns the result of the DB role permission query.
		 * Statements are cached and only recreated when the database changes.
		 */
		private ResultSet getDBRolePermissions(Connection conn, ResourceObject resourceObj,
				ArrayList<String> permissionList) throws ConnectorException, SQLException {
			String dbname = resourceObj.getStringAttribute("database_name");
			boolean checkIfNewDB = false;
			// For roles in databases A, A, B, the first call sees null and rebuilds, the second
			// reuses the statements, and the third rebuilds for B.
			if (null == currentDBName || !currentDBName.equals(dbname)) {
				currentDBName = dbname;
				checkIfNewDB = true;
			}
			// always the first statement
			useDatabaseForPerm(dbname, conn, checkIfNewDB);
			String queryToExecute = createQueryDBPerm(resourceObj, dbname);
			if (null == dbRolePermStmt || checkIfNewDB) {
				if (null != dbRolePermStmt)
					_log.debug("dbRolePermStmt closed : " + dbRolePermStmt);
				JDBCUtil.closeStatement(dbRolePermStmt);
				dbRolePermStmt = getStatement(conn, queryToExecute);
				_log.debug("dbRolePermStmt created : " + dbRolePermStmt);
			}
			String dbid = resourceObj.getStringAttribute("database_id");
			// Both parameters are bound as strings taken from the resource attributes: 1 is
			// database_id and 2 is principal_id.
			dbRolePermStmt.setString(1, dbid);
			String principalId = resourceObj.getStringAttribute("principal_id");
			dbRolePermStmt.setString(2, principalId);
			// fixed role permissions are read before the DB role permission query runs
			getDbFixedRolePermissions(conn, resourceObj, permissionList, checkIfNewDB);
			ResultSet dbRSet = processExecuteQueryStmt(dbRolePermStmt, "getDBRolePermissions", true,
					"[NO ARGUMENT]");
			return dbRSet;
		}

		public void useDatabaseForPerm(String dbName, Connection conn, boolean checkIfNewDB) throws ConnectorException {
			StringBuilder sql = new StringBuilder();
			// The name is quoted with Util.quoteNameSQLObject and concatenated into the SQL,
			// because a USE target cannot be a JDBC bind parameter.
			sql.append("USE ").append(Util.quoteNameSQLObject(dbName));
			String usedbsql = sql.toString();
			if(_log.isDebugEnabled())
				_log.debug("useDatabase " + usedbsql);
			try {
				if (null == useDBstatement || checkIfNewDB) {
					if (null != useDBstatement) {
						_log.debug("useDBstatement closed : " + useDBstatement);
						JDBCUtil.closeStatement(useDBstatement);
					}
					useDBstatement = getStatement(conn, usedbsql);
					_log.debug("useDBstatement created : " + useDBstatement);
				}
				// The USE runs on every call, even when the statement is reused, so the session
				// sits in dbName before the permission queries run.
				processExecuteQueryStmt(useDBstatement, usedbsql, false, "[NO ARGUMENT]");
			} catch (Exception e) {
				// inaccessible or offline databases are moved to the restricted list instead of failing
				if ((e.getMessage().contains("is not able to access the database")
						|| e.getMessage().contains("cannot be opened because it is offline"))
						&& !(Util.isEmpty(_restrictedDBList) && Util.isEmpty(_priviledgedDBList))) {
					_priviledgedDBList.remove(dbName);
					_restrictedDBList.add(dbName);
				} else
					throw new ConnectorException("Unable to use Database " + dbName + " Reason:" + e.getMessage());
			}
		}

		private void getDbFixedRolePermissions(Connection conn, ResourceObject resourceObj,
				ArrayList<String> permissionList, boolean checkIfNewDB) throws ConnectorException {
			try {
				// the fixed role list is rebuilt only on first execution or when the database changes
				if (null == fixedDBRolePermStmt || checkIfNewDB) {
					fixedDBRoleList.clear();
					if (null != fixedDBRolePermStmt)
						_log.debug("fixedDBRolePermStmt closed : " + fixedDBRolePermStmt);
					JDBCUtil.closeStatement(fixedDBRolePermStmt);
					fixedDBRolePermStmt = conn.prepareStatement("exec sp_helpdbfixedrole");
					_log.debug("fixedDBRolePermStmt created : " + fixedDBRolePermStmt);
					String queryToExecute = "exec sp_helpdbfixedrole";
					try (ResultSet dbFixedRoleResult = processExecuteQueryStmt(fixedDBRolePermStmt, queryToExecute,
							true, "[NO ARGUMENT]")) {
						while (dbFixedRoleResult.next()) {
							fixedDBRoleList.add(dbFixedRoleResult.getString("DbFixedRole"));
						}
					}
				}
				// A new statement is prepared on every call and closed by try-with-resources. Only
				// fixed roles whose name equals the resource's name attribute are queried.
				try (PreparedStatement pst = getStatement(conn, "exec sp_dbfixedrolepermission ?")) {
					for (String dbFixedRole : fixedDBRoleList) {
						String fixedRole = resourceObj.getStringAttribute("name");
						if (!dbFixedRole.equals(fixedRole))
							continue;
						pst.setString(1, dbFixedRole);
						String queryToExecute = "exec sp_dbfixedrolepermission ?";
						try (ResultSet dbFixedRolePermResult = processExecuteQueryStmt(pst, queryToExecute, true,
								null)) {
							while (dbFixedRolePermResult.next()) {
								String perm = dbFixedRolePermResult.getString("Permission");
								// Each permission row becomes one entry of the form "DATABASE:
								// <permission>:  ", with the trailing spaces kept.
								permissionList.add("DATABASE: " + perm + ":  ");
							}
						}
					}
				}
			} catch (SQLException ex) {
				// SQL errors from either stored procedure are wrapped, keeping the original
				// exception as the cause.
				throw new ConnectorException("Unable to retrieve fixed roles " + ex.getMessage(), ex);
			}
		}

	}

}
