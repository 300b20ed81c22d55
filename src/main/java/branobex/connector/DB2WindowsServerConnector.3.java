package branobex.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;

import branobex.connector.util.JDBCUtil;
import branobex.object.Permission;
import branobex.tools.Message;

public class DB2WindowsServerConnector
        extends JDBCConnector {

    /**
     * The Log for tracing.
     */
    private static Log _log;

    /**
     * Query to retrieve the direct permissions granted to the account on table
     */
    private StringBuilder _getTablePermsQuery;

    /**
     * Query to retrieve the direct permissions granted to the account on view
     */
    private StringBuilder _getViewPermsQuery;

    /**
     * Query to retrieve the direct permissions granted to the account on database
     */
    private StringBuilder _getDbPermsQuery;

    /**
     * Query to retrieve the direct permissions granted to the account on schema
     */
    private StringBuilder _getSchemaPermsQuery;

    /**
     * Shared by method, function and procedure lookups. A second parameter picks the routine type.
     */
    private StringBuilder _getRoutinePermsQuery;

    private StringBuilder _getPackPermsQuery;

    private StringBuilder _getIndexPermsQuery;

    /**
     * Maps a database privilege column name to the privilege keyword used when revoking it at
     * database level.
     */
    private HashMap<String, String> _permissionsTarget;

    /**
     * Passed to the quoting helper together with the double-quote character when object and
     * privilege names go into REVOKE text.
     */
    private static String singleQuote;


    /**
     * This method calculates permissions on an account.
     */
    private List<Permission> getDirectPermissions(String nativeId, Connection conn) throws ConnectorException {
        List<Permission> perms = new ArrayList<Permission>();

        String permOperation = "Get";

        try {
            // Builds the permission queries first. Every per-type call below reads them and would
            // fail on unset queries without this step.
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


            // Logs the query text only; the account name is bound as parameter 1, not concatenated
            // into the query.
            if (_log.isDebugEnabled()) {
                _log.debug(_getTablePermsQuery.toString());
            }

            tablePermsStmt = conn.prepareStatement(_getTablePermsQuery.toString());
            tablePermsStmt.setString(1, nativeId);

            tablePermsrRs = tablePermsStmt.executeQuery();

            // The operation name is matched without regard to case. Any other value runs the query
            // and ignores the result.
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

            if (permOperation.equalsIgnoreCase("Remove")) {
                throw new SQLException(ex);
            }
        } finally {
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
        PreparedStatement tablePermsStmt = null;
        ResultSet tablePermsrRs = null;
        try {

            if (_log.isDebugEnabled()) {
                _log.debug(_getDbPermsQuery.toString());
            }

            tablePermsStmt = conn.prepareStatement(_getDbPermsQuery.toString());
            tablePermsStmt.setString(1, nativeId);
            tablePermsrRs = tablePermsStmt.executeQuery();

            removeAllDirectPermission(tablePermsrRs, "DATABASE", nativeId, conn);
        } catch (SQLException ex) {
            // Logs before rethrowing so the skipped object is still traced.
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
        ResultSetMetaData rsmd = res.getMetaData();
        int cols = rsmd.getColumnCount();
        PreparedStatement revokePermission = null;

        StringBuilder permissionArray = new StringBuilder();
        while (res.next()) {
            String tarName;

            // Database privileges have no object name, so the target is the bare keyword DATABASE.
            // Every other type is written as the type plus the TARGET column, such as "TABLE EMP".
            if (type.equalsIgnoreCase("DATABASE")) {
                tarName = type;
            } else {
                tarName = (type + " " + res.getString("TARGET"));
            }
            String permission;

            permissionArray = new StringBuilder();
            permission = "";

            // Column 1 is skipped because it holds the target name. Every later column is one
            // privilege flag, and only a "G" or "Y" puts that privilege in the revoke list.
            for (int i = 2; i < (cols + 1); i++) {
                if ((res.getString(i).equalsIgnoreCase("G") || res.getString(i).equalsIgnoreCase("Y"))
                        && null != rsmd.getColumnName(i)) {
                    // Database privilege columns are mapped through _permissionsTarget to the
                    // keyword used in REVOKE. For other types the column name itself is used as
                    // the privilege keyword.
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

            // Drops the last comma of the list, so "SELECT , INSERT , " becomes "SELECT , INSERT
            // " and fits between REVOKE and ON.
            permissionArray.deleteCharAt(permissionArray.lastIndexOf(","));
            String revokePermissionQuery = "";

            try {
                //Performing the special handling
                //for special character like "." used in the target string.
                tarName = JDBCUtil.useQuoteForScripts(tarName, "\"", singleQuote, false);
                // Builds one REVOKE per result row, covering every flagged privilege on that
                // target. The user name is wrapped in double quotes and the target is quoted by
                // the step above.
                revokePermissionQuery =  " REVOKE " + permissionArray.toString() + " ON " + tarName + " FROM USER " + wrapInputInDoubleQuotes(username, false)+ " ";
                if (_log.isDebugEnabled()) {
                    _log.debug(revokePermissionQuery);
                }
                revokePermission = conn.prepareCall(revokePermissionQuery);
                revokePermission.execute();
            } catch (SQLException ex) {
                throw new SQLException(ex);
            } finally {
                // Closed inside the loop so each row's statement is released before the next one
                // is prepared.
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
            snb.append(" " + res.getString("TARGET"));
            tar = snb.toString();
            // Starts at column 2 because column 1 is the target read above.
            for (int i = 2; i < (cols + 1); i++) {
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
            // Without this value the routine query has an unbound parameter and execution fails,
            // which Get then skips silently.
            methodPermsStmt.setString(2, "M");

            methodPermsrRs = methodPermsStmt.executeQuery();

            if (permOperation.equalsIgnoreCase("Get")) {
                processResultSet(methodPermsrRs, "METHOD", perms);
            } else if (permOperation.equalsIgnoreCase("Add") || permOperation.equalsIgnoreCase("Set")) {

            } else if (permOperation.equalsIgnoreCase("Remove")) {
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

}
