package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import branobex.object.Filter;
import branobex.object.Schema;

/**
 * Connector for SAP HANA.
 */
public class SAPHANAConnector extends JDBCConnector {
    /**
     * Enum to confirm what kind of object is being handled currently
     */
    enum ObjectType {UNKNOWN, ACCOUNT, CATALOG_ROLE, REPOSITORY_ROLE}

    private static final ConnectorLogger log;

    /**
     * Holds the paging key bound as the first aggregation query parameter; despite the name it is
     * a long.
     */
    private long _lastEntityName;
    private int _pageSize;
    private PreparedStatement _aggregatePreparedStatement;

    private PreparedStatement _rolePreparedStatement;

    private PreparedStatement _rolePreparedStatementWithoutSchema;
    private PreparedStatement _rolePreparedStatementWithSchema;

    private PreparedStatement _privilegePreparedStatement;

    private PreparedStatement samlSchemaDetailsPreparedStatement;
    private long activeAccountRecordCount;

    // Attributes to log for the SAP HANA jar
    private static final List<String> REQ_ATTR_LIST_FOR_JAR;

    /**
     * Name of the application
     */
    private String _applicationName;

    /**
     * Class name used when reading the SAP HANA jar details
     */
    private String jarClass;

    /**
     * Effective date bound to the terminated accounts count query
     */
    private String _effectiveDateForTerminatedAccounts;

    /**
     * Property to confirm what kind of object is being handled currently
     */
    private ObjectType _currObjType;

    /**
     * Final Column names being placed on attributes map while aggregation
     */
    private List<String> _finalColumnNames;

    /**
     * Logging the SAP HANA JAR Details
     */
    private void logSAPHanaJarDetails() {
        // Both Exception and Throwable are caught, so reading jar details never stops the
        // connector, even on errors such as missing classes.
        try {
            Map attMap = Util.getJarDetails(jarClass, REQ_ATTR_LIST_FOR_JAR);
            log.info(() -> "ngdbc jar details : \n" + attMap);
        } catch (Exception e) {
            log.error(() -> "Exception while logging ngdbc jar details", e);
        } catch (Throwable t) {
            log.error(() -> "Error while logging ngdbc jar details", t);
        }

    }

    // INITIALIZE PREPARED STATEMENTS //

    public void initializePreparedStatements(Connection connection, Schema schema, Filter filter, Map<String, Object> options) throws ConnectorException, SQLException {

        // Builds either the aggregation or the single-object query, depending on the filter and
        // options.
        String SQLForAggregation = null;
        /*
         * Build the SQL query for aggregation or get.
         */
        SQLForAggregation = this.returnSQLForAggregationOrGet(schema, filter, options, connection);


        log.debug(() -> "initialize PreparedStatement for executing aggregation query for Application" + _applicationName);
        _aggregatePreparedStatement = connection.prepareStatement(SQLForAggregation);

        // SQLForAggregation is reassigned after its declaration, so it is not effectively final;
        // this copy lets the lambda capture it.
        String SQLToLog = SQLForAggregation;
        log.debug(() -> "Sql query is : " + SQLToLog);

        // //////////////////////////////////////////////////////////////
        // PREPARED STATEMENT FOR AGGREGATING ROLES ATTACHED TO USER //
        // //////////////////////////////////////////////////////////////

        String SQLForRolesAggregation;
        // Roles are matched on name plus schema, joined as "name;;schema" with a null schema read
        // as 'default', so same-named roles in different schemas stay apart. This variant is used
        // only for accounts whose columns include IS_CLIENT_CONNECT_ENABLED.
        if(_currObjType == ObjectType.ACCOUNT && _finalColumnNames.contains("IS_CLIENT_CONNECT_ENABLED"))
            SQLForRolesAggregation = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ((ROLE_NAME || ';;') || IFNULL (ROLE_SCHEMA_NAME, 'default')) in (select ((ROLE_NAME || ';;') || IFNULL (ROLE_SCHEMA_NAME, 'default')) from SYS.GRANTED_ROLES where GRANTEE = ?) ";
        else
            SQLForRolesAggregation = "select ROLE_ID, CREATOR, ROLE_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ?)";
        _rolePreparedStatement = connection.prepareStatement(SQLForRolesAggregation);
        // //////////////////////////////////////////////////////////////
        // PREPARED STATEMENT FOR AGGREGATING SAML USER MAPPINGS //
        // //////////////////////////////////////////////////////////////

        if(_currObjType == ObjectType.ACCOUNT)
            samlSchemaDetailsPreparedStatement = connection.prepareStatement("SELECT * FROM SAML_USER_MAPPINGS WHERE USER_NAME = ?");

        // ///////////////////////////////////////////////////
        // PREPARED STATEMENTS TO UPDATE CATALOG ROLES WITH SCHEMA DATA
        // ///////////////////////////////////////////////////
        if(_currObjType == ObjectType.CATALOG_ROLE && _finalColumnNames.contains("ROLE_SCHEMA_NAME")){
            // Two role statements are kept for catalog roles: this one binds both grantee and
            // grantee schema. The next one matches grants whose grantee schema is null, which "=
            // ?" cannot match.
            String SQLForRolesWithSchema = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ? and GRANTEE_SCHEMA_NAME = ?)";
            _rolePreparedStatementWithSchema = connection.prepareStatement(SQLForRolesWithSchema);

            String SQLForRolesWithoutSchema = "select ROLE_ID, CREATOR, ROLE_NAME, ROLE_SCHEMA_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ? and GRANTEE_SCHEMA_NAME IS NULL)";
            _rolePreparedStatementWithoutSchema = connection.prepareStatement(SQLForRolesWithoutSchema);
        }

        // //////////////////////////////////////////////////////////////
        // PREPARED STATEMENT FOR AGGREGATING PRIVILEGES ATTACHED TO USER //
        // //////////////////////////////////////////////////////////////

        String SQLForPrivilegeAggregation = "select OBJECT_TYPE, PRIVILEGE from SYS.GRANTED_PRIVILEGES  where GRANTEE = ? and (OBJECT_TYPE ='APPLICATIONPRIVILEGE' or OBJECT_TYPE ='SYSTEMPRIVILEGE')";
        _privilegePreparedStatement = connection.prepareStatement(SQLForPrivilegeAggregation);

        /*
         * Confirm if the PreparedStatement has been initialized or not. If not throw error
         */
        if (null == _aggregatePreparedStatement || null == _rolePreparedStatement || null == _privilegePreparedStatement) {
            // Checked after all statements are prepared, so a failure names the application but
            // not which statement failed.
            throw new ConnectorException("Failed to initialize PreparedStatement for executing aggregation query for Application" + _applicationName);
        }

        // The SAML mapping statement is prepared, and therefore required, only for accounts.
        if(_currObjType == ObjectType.ACCOUNT && null == samlSchemaDetailsPreparedStatement)
            throw new ConnectorException("Failed to initialize PreparedStatement for executing aggregation query for Application" + _applicationName);

        log.debug(()->"Sql query is for aggregating roles attached to users is : select ROLE_ID, CREATOR, ROLE_NAME from ROLES where ROLE_NAME in (select ROLE_NAME from SYS.GRANTED_ROLES where GRANTEE = ?)");
        log.debug(()->"Sql query is for aggregating privileges attached to users is : select OBJECT_TYPE, PRIVILEGE from SYS.GRANTED_PRIVILEGES  where GRANTEE = ? and (OBJECT_TYPE ='APPLICATIONPRIVILEGE' or OBJECT_TYPE ='SYSTEMPRIVILEGE')");
    }

    /**
     * Fetches the next page of the aggregation query, starting after the last processed entity.
     */
    private ResultSet getResultSet(Connection conn, Schema aggregationSchema, Filter filter, Map<String, Object> options) throws SQLException, ConnectorException {
        ResultSet rs = null;
        try {
            // Keyset paging: the aggregation query's first placeholder takes the last processed
            // entity value, and setMaxRows caps each page at _pageSize. The caller must advance
            // _lastEntityName between pages, or the same page comes back again.
            _aggregatePreparedStatement.setLong(1, _lastEntityName);
            _aggregatePreparedStatement.setMaxRows(_pageSize);

            rs = executeStatement(_aggregatePreparedStatement, true);

        } catch (ConnectorException e) {
            log.error(() -> "Exception on getResultSet for application : " + _applicationName + " exception is " + e.getMessage(), e);
            throw e;
        }
        return rs;
    }

    /**
     * Logs the count of active and terminated accounts returned by the given query,
     * which is bound to the effective date for terminated accounts.
     */
    private void logTerminatedAccounts(Connection conn, String sql) throws ConnectorException {
        try (PreparedStatement pst = conn.prepareStatement(sql)) {
            // The query must have exactly one placeholder, which takes the effective date string.
            pst.setString(1, _effectiveDateForTerminatedAccounts);
            long terminatedAccountRecordCount = 0;

            try (ResultSet rs = pst.executeQuery()) {

                // An empty result logs nothing and is not an error.
                if (rs.next()) {
                    terminatedAccountRecordCount = rs.getLong("rowcount");
                    // Effectively final copy so the deferred log lambda can capture the count.
                    long finalTempReadOnlytCount = terminatedAccountRecordCount;
                    // The terminated count is derived as total minus activeAccountRecordCount,
                    // e.g. rowcount 120 with 100 active logs 20 terminated.
                    // activeAccountRecordCount must already hold the active count before this is
                    // called.
                    log.info(() -> "Total count for Active and Terminated accounts is : " + finalTempReadOnlytCount + " where Active account=" + activeAccountRecordCount + " and Terminated accounts=" + (finalTempReadOnlytCount - activeAccountRecordCount) + " for Application " + _applicationName);

                }
            }
        } catch (Exception e) {
            log.error(() -> "Exception while logging Terminated Accounts for application : " + _applicationName + " exception is " + e.getMessage(), e);
            // Any failure, including in logging, is wrapped and rethrown, so the caller's run
            // stops here.
            throw new ConnectorException(e);
        }
    }

    /**
     * Logs the count of active and future dated accounts returned by the given query.
     */
    private void logFutureDatedAccounts(Connection conn, String sql) throws ConnectorException {
        // Unlike the terminated-accounts query, this one takes no parameters.
        try (PreparedStatement pst = conn.prepareStatement(sql)) {
            long futureDatedAccountsRecordCount = 0;
            try (ResultSet rs = pst.executeQuery()) {

                if (rs.next()) {
                    futureDatedAccountsRecordCount = rs.getLong("rowcount");
                    long finalTempReadOnlytCount = futureDatedAccountsRecordCount;
                    log.info(() -> "Total count for Active and Future Dated accounts is : " + finalTempReadOnlytCount + " where Active Account=" + activeAccountRecordCount + " and Future Dated accounts=" + (finalTempReadOnlytCount - activeAccountRecordCount) + " for Application " + _applicationName);

                }
            }
        } catch (Exception e) {
            log.error(() -> "Exception while logging Future Dated Accounts for application :" + _applicationName + " exception is " + e.getMessage(), e);
            throw new ConnectorException(e);
        }

    }
}
