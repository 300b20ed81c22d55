/*
 * Lists SQL Server database roles as group objects, querying databases in batches joined by UNION
 * ALL. The iterator first reads the result set it was given. It then takes the next batch from
 * listOfDBNames, which is built once from _dbListStack in slices of mssqlUnionQueryLimit. It runs
 * one combined query per batch on the same connection. Each row becomes a ResourceObject with
 * member roles and, when the schema asks, permissions. Permission lookups use server role
 * statements held in outer-class fields, which are closed every refreshPreparedStatement groups.
 * When no batch remains, hasNext returns false, or throws if _restrictedDBList is not empty.
 */
package branobex.connector.mssql.serviceimpl;

import connector.common.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import branobex.connector.ConnectorException;
import branobex.connector.JDBCConnector;
import branobex.connector.LoggerUtil;
import branobex.connector.SqlServerAttributeBuilder;
import branobex.connector.util.JDBCUtil;
import branobex.object.Attributes;
import branobex.object.ResourceObject;
import branobex.object.Schema;

/**
 * Holds the batching and statement state that the inner iterator reads and updates across calls.
 */
public class MSSQLServerConnectorV2 extends JDBCConnector {

    private final static Log _log = LogFactory.getLog(MSSQLServerConnectorV2.class);

    private final SqlServerAttributeBuilder attributeBuilder;
    private HashSet<String> _restrictedDBList;
    private HashMap<String, String> hMapDBData;
    private Stack<String> _dbListStack;
    /**
     * Batch size passed to Util.partition; each batch of database names becomes one UNION ALL
     * query.
     */
    private int mssqlUnionQueryLimit;
    /**
     * Empty means not yet partitioned; it is filled only while empty, so the partition happens
     * once.
     */
    List<List<String>> listOfDBNames;
    private PreparedStatement serverRolePermStmt;
    private PreparedStatement fixedServerRolePermStmt;
    /**
     * Number of groups built with permissions since the server role statements were last closed;
     * compared with refreshPreparedStatement.
     */
    private int groupAggCounter;
    private int refreshPreparedStatement;
    /**
     * Index of the next batch in listOfDBNames to query; it only increases.
     */
    private  int dbListCounter;

    /**
     * Inner Class - MSSQL Group Iterator
     *
     */
    protected class MssqlGroupIterator extends JDBCObjectIterator {

        protected ResultSet _result;
        protected Schema _schema;
        protected PreparedStatement _statement;
        protected Connection _conn;
        ResourceObject _next;

        public MssqlGroupIterator(Schema schema, PreparedStatement statement, ResultSet result, Connection con) {
            super(schema, statement, result, con);
            _result = result;
            _statement = statement;
            _schema = schema;
            _conn = con;
        }

        /**
         * Process Iterator of group objects
         *
         */
        @Override
        public boolean hasNext() {
            // Clears the native identity that buildGroupObjectWithOptimizedQueries set for the
            // previous group.
            LoggerUtil.unsetNativeIdentity();

            boolean status = false ;
            status = processGroupWithOptimizedQueries();
            // Restricted databases are reported only once enumeration has ended, so the caller
            // gets a RuntimeException listing them instead of false.
            if(  status == false && !Util.isEmpty(_restrictedDBList) ) {
                            try {
                                throw new Exception("Aggregation is completed but user could not have access on the following databases "+ _restrictedDBList);
                        } catch (Exception exception) {
                            throw new RuntimeException(exception);
                        }
            }
            return status;
        }

        @Override
        public ResourceObject next() {
            // next does not advance; it returns the object that the last successful hasNext built,
            // so every next must follow a hasNext that returned true.
            if (_next != null)
                return _next;
            else
                throw new NoSuchElementException();
        }

        /**
         *  Process each group object
         *  Handled null ResultSet for group objects
         * @return boolean
         *
         */
        private boolean processGroupWithOptimizedQueries() {
            boolean status = false;
            try {
                if (_result.next()) {
                    _next = buildGroupObjectWithOptimizedQueries(_schema, _result, _conn);
                    status = true;
                } else {
                    // The cursors on the drained result set are closed before _statement and
                    // _result are replaced by the next batch query.
                    closeOpenCursors();
                    List<String> localDBNameList = new ArrayList<>();

                    if (listOfDBNames.isEmpty()) {
                        listOfDBNames = Util.partition(_dbListStack, mssqlUnionQueryLimit);
                    }
                    // With three batches, counters 0, 1 and 2 pass (2 < counter is false), and at
                    // counter 3 the test 2 < 3 is true, so no further query runs.
                    boolean isListEmpty = listOfDBNames.size() - 1 < dbListCounter;
                    if (!isListEmpty) {
                        localDBNameList = listOfDBNames.get(dbListCounter);
                        dbListCounter++;
                        StringBuilder unionQueryToGetAllDBRoles = createUnionQuery(localDBNameList);
                        _log.debug("Union Query To Get All DBRoles :\n" + unionQueryToGetAllDBRoles.toString());
                        _statement = getStatement(_conn,unionQueryToGetAllDBRoles.toString());
                        _result = _statement.executeQuery();
                    }
                    // When no batch was left, _result is the set already read to its end, so
                    // next() is false and the iteration ends.
                    if ( null != _result && _result.next()) {
                        _next = buildGroupObjectWithOptimizedQueries(_schema, _result, _conn);
                        status = true;
                    }else {
                        _log.warn(" All Roles Fetched successfully");
                        status = false;
                   }
                }
            }catch (Exception e) {
                if (_log.isErrorEnabled()) {
                    _log.error("Exception occurred in  processGroupWithOptimizedQueries method ", e);
                }
                // Every failure, SQLException included, is rethrown unchecked because hasNext
                // cannot declare checked exceptions.
                throw new RuntimeException(e);
            }
            return status;
        }

        /**
         * 	Create final union query
         *
         */
        private StringBuilder createUnionQuery(List<String> localDBNameList) {
            StringBuilder unionQueryToGetAllDBRoles = new StringBuilder();
            boolean isLastElement = false;
            String singleDBQuery = null;
            for (String dbName : localDBNameList ) {
                singleDBQuery = getAllDatabaseRoleQueryForUnion(dbName);
                // The position comes from indexOf and decides whether a separator follows, so [A,
                // B, C] yields qA UNION ALL qB UNION ALL qC with nothing after qC.
                isLastElement =  (localDBNameList.indexOf(dbName) == ( localDBNameList.size() - 1 ));
                if (!isLastElement) {
                    singleDBQuery = singleDBQuery.concat("\nUNION ALL\n");
                }
                unionQueryToGetAllDBRoles.append(singleDBQuery);
            }
            return unionQueryToGetAllDBRoles;
        }

        /**
         * Get query string
         *
         */
        private String getAllDatabaseRoleQueryForUnion(String dbName) {
            String query = null;
            query = getDatabaseRoleQuery(dbName);
            // If dbName has no entry in hMapDBData, the id is null and MessageFormat writes it as
            // the text null.
            String dbId = hMapDBData.get(dbName);
            // MessageFormat drops the single quotes of the pattern, so the literals are quoted again here
            query = MessageFormat.format(query, dbName, dbId);
            // For dbName HR, the placeholder gives SELECT HR AS database_name, which is rewritten
            // to SELECT N'HR' AS database_name; for a name A'B the quote is doubled, giving
            // N'A''B'.
            query = query.replace("SELECT " + dbName + " AS database_name", "SELECT N'" + dbName.replace("'", "''") + "' AS database_name")
                    .replace("DATABASE_ROLE", "'DATABASE_ROLE'")
                    .replace("public", "'public'");
            return query;
        }

        /**
         * 	Builds the database role query for one database
         *
         */
        public String getDatabaseRoleQuery(String dbname) {
            StringBuilder sqlBuilder = new StringBuilder();
            // The {0} and {1} placeholders are filled by MessageFormat in
            // getAllDatabaseRoleQueryForUnion, where the single-quoted literals in this text lose
            // their quotes.
            sqlBuilder.append(
                    "SELECT {0} AS database_name, @@servername AS server_name, {1} AS database_id,"+
                            " dp.name collate database_default as name, dp.principal_id, dp.owning_principal_id as owning_PID,"+
                            " owner.name collate database_default AS owning_principal_name,"+
                            " dp.type collate database_default as type, dp.type_desc collate database_default as type_desc, "+
                            "dp.default_schema_name collate database_default as default_schema_name,"+
                            "dp.create_date, dp.modify_date, dp.owning_principal_id, dp.sid,"+
                            "dp.is_fixed_role FROM ");
            // The quoted database name prefixes both copies of sys.database_principals, so the
            // role and its owner are read from the same database.
            sqlBuilder.append(Util.quoteNameSQLObject(dbname));
            sqlBuilder.append(
                    ".sys.database_principals dp LEFT JOIN ");
            sqlBuilder.append(Util.quoteNameSQLObject(dbname));
            // The LEFT JOIN keeps roles that have no matching owner row, leaving
            // owning_principal_name null; the public role is excluded.
            sqlBuilder.append(".sys.database_principals owner"+
                    " ON dp.owning_principal_id = owner.principal_id"+
                    " WHERE dp.type_desc = 'DATABASE_ROLE' and dp.name !='public'");
            String result = sqlBuilder.toString();
            return result;
    }

        /**
         * Runs the database role query for a single database
         *
         */
        private void getDatabaseRoles(String dbName) throws ConnectorException {
            String query = null;
            try {
                // Unlike the union path, this query binds the database name and id as parameters 1
                // and 2; a SQLException is only logged as a warning and not rethrown.
                query = getDBRoleQuery(dbName);
                String id = hMapDBData.get(dbName);
                if (_log.isDebugEnabled()) {
                    _log.debug("Get DatabaseRole is  " +  dbName + " query is  "+query);
                }
                _statement = getStatement(_conn,query);
                _statement.setString(1,dbName);
                _statement.setString(2,id);
                _result = _statement.executeQuery();
            }catch(SQLException ex) {
                if (_log.isWarnEnabled()) {
                    _log.warn(
                            "Unable to get Database Role " + ex.getMessage());
                }
            }
        }

        /**
         * Build group from ResultSet using schema definition.
         * @param schema Schema object of the class being iterated
         * @param results ResultSet of row queried from database
         * @return a ResourceObject object representing a database row, in this
         *         case a single group
         * @throws ConnectorException
         */
        private ResourceObject buildGroupObjectWithOptimizedQueries(
                Schema schema, ResultSet results,Connection conn) throws ConnectorException {

            // The object id comes from the schema identity, while its name comes from the schema
            // display attribute.
            String id = getId(schema, results);
            String displayAttr = schema.getDisplayAttribute();
            String name = getAttribute(displayAttr, results);
            ResourceObject object = new ResourceObject(id, name,
                    "group");
            Attributes attrs = attributeBuilder.buildAttributes(schema,
                    results);
            object.setAttributes(attrs);
            try {
                String loginRole = results.getString("name");
                object.put("name", loginRole);
                // native_identity holds the display attribute value, and the same value is set as
                // the logging native identity.
                object.put("native_identity", name);

                LoggerUtil.setNativeIdentity(name);
                // Member roles are fetched only when the schema declares a roles attribute;
                // principal_id and type_desc from the built attributes are passed along.
                if (schema.getAttributeDefinition("roles") != null) {
                    String typeDesc = null;
                    if (attrs.get("type_desc") != null) {
                        typeDesc = attrs.get("type_desc").toString();
                    }
                    List<String> memberRoles = fetchMemberRoles((String) attrs.get("principal_id"), conn,
                            typeDesc);
                    if (!Util.isEmpty(memberRoles)) {
                        object.put("roles", memberRoles);
                    }
                }
                // Permissions are collected, then direct permissions, then the shared statements
                // may be closed, and only then is the group counted.
                if (schema.includePermissions()) {
                    getPermissions(conn, object);
                    getDirectPermissions(object);
                    closeServerRoleGlobalPreparedStmt();
                    groupAggCounter++;
                }
            }catch(ConnectorException exception){
                throw exception;
            }catch(Exception Exp){
                throw new ConnectorException(
                        "Exception occurred in  buildGroupObjectWithOptimizedQueries method "+Exp.getMessage(), Exp);
            }

            return object;
        }

        /**
         *	Closes the shared server role permission statements once the refresh count is reached
         */
        private void closeServerRoleGlobalPreparedStmt() {
            // With refreshPreparedStatement at 50, the check finds the counter at 50 on the 51st
            // group with permissions. Both statements are closed, set to null, and the count
            // restarts at 0 before that group is counted.
            if(groupAggCounter == refreshPreparedStatement) {
                if(null != fixedServerRolePermStmt  || null != serverRolePermStmt) {
                    _log.debug("Closing prepared statement fixedServerRolePermStmt : "
                            + fixedServerRolePermStmt+ " AND "
                            + "serverRolePermStmt : " + serverRolePermStmt);
                }
                JDBCUtil.closeStatement(fixedServerRolePermStmt);
                JDBCUtil.closeStatement(serverRolePermStmt);
                fixedServerRolePermStmt = null;
                serverRolePermStmt = null;
                groupAggCounter = 0;
            }
        }

        /**
         * Collects the direct permissions of a server or database role
         *
         */
        private void getPermissions(Connection connection, ResourceObject object)
                throws ConnectorException {
            ResultSet rsUserPerm = null;
            try {
                ArrayList<String> permissionList = new ArrayList<>();
                // A row whose database_name equals its server_name is treated as a server role;
                // every other row is a database role.
                if (object.getStringAttribute("database_name").equals(object.getStringAttribute("server_name"))) {
                    rsUserPerm = getServerRolePermissions(connection, object, permissionList);
                } else { // Database Role
                    rsUserPerm = getDBRolePermissions(connection, object, permissionList);
                }
                // Each permission row is added by setPermissions to the same list, which is put on
                // the object only when it is not empty.
                while (rsUserPerm.next()) {
                    setPermissions(rsUserPerm, permissionList);
                }
                if (!permissionList.isEmpty()) {
                    object.put("directPermissions", permissionList);
                }
            } catch (SQLException ex) {
                throw new ConnectorException(
                        "Unable to get permissions " + ex.getMessage(), ex);
            } finally {
                // The result set is closed even when reading fails, but the statement that
                // produced it is not closed here.
                JDBCUtil.closeResult(rsUserPerm);
            }
        }

    }
}
