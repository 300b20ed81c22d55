package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPHANAConnector extends JDBCConnector {
    private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);

    /**
     * Password lock time value
     */
    private int _pwdLockTimeVal;

    /**
     * Number of invalid connect attempts after which a user counts as locked.
     */
    private String _maxConnectAttempts;

    /**
     * Whether the data source is HANA Cloud.
     */
    private boolean isHanaCloud;

    /**
     * Custom param names
     */
    private List<String> customUserParameters;

    /**
     * VALID_UNTIL value for terminated accounts.
     */
    private String _effectiveDateForTerminatedAccounts;

    /**
     * The enum for object types.
     */
    enum ObjectType {
        /**
         * Governs which table buildColumnNames inspects and which extra columns it adds.
         */
        UNKNOWN, ACCOUNT, CATALOG_ROLE, REPOSITORY_ROLE
    }

    /**
     * The object type to which to connection applies.
     */
    private ObjectType _currObjType;

    /**
     * Final column names.
     */
    private List<String> _finalColumnNames;

    /**
     * Return the SQL statement to iterate active and locked accounts.
     */
    private String iterateActiveAccountSQL(Schema schema,
                                           Filter filter,
                                           Map<String, Object> options,
                                           Connection connection)
            throws ConnectorException, SQLException {
        StringBuilder builder = new StringBuilder();
        List<String> parameters = getCustomUserParameters(schema);
        String csvList = buildColumnNames(schema, options, connection);
        builder.append("select ");
        if (csvList == null) {
            builder.append("*,");
        } else {
            builder.append(csvList);
            builder.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
            if (!Util.isEmpty(parameters)) {
                for (String param : parameters) {
                    // Quotes are doubled for the string literal and the quoted alias, so O'Brien
                    // becomes 'O''Brien' and the result column keeps the parameter's own name.
                    builder.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
                }
            }
            // The MAX appended here takes the parenthesised CASE added next, so USER_STATUS is
            // aggregated only when a group by follows; with "*" the CASE stays bare and no group
            // by is added.
            builder.append(", MAX");
        }
        // USER_STATUS 2 means locked: at least _maxConnectAttempts failures, and either a lock
        // time of -1 (no expiry) or a last failure within that many seconds. With 600, a failure
        // 300 seconds ago gives 2 and one 900 seconds ago does not.
        builder.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
        builder.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2");
        // Lock outranks deactivation: 2 locked, 1 deactivated, 0 otherwise.
        builder.append(" when USER_DEACTIVATED = 'TRUE' THEN 1 ELSE 0 END) USER_STATUS");
        builder.append(" from");
        builder.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
        // Only users whose validity range covers the current time
        builder.append(" where (user.valid_from <= current_timestamp and (user.valid_until >= current_timestamp or user.valid_until is NULL))");
        // The bound is the last user_id already read; with order by user_id, each run continues
        // after that id.
        builder.append(" and user.user_id > ? ");

        // The left join yields one row per user parameter, so grouping on the selected columns
        // folds them into one row per user. Every entry in csvList must therefore be groupable.
        if (csvList != null)
            builder.append("group by " + csvList);
        builder.append(" order by user_id ");
        return builder.toString();
    }

    /**
     * Return the SQL statement to iterate terminated accounts.
     */
    private String iterateTerminatedAccountSQL(Schema schema,
                                               Filter filter,
                                               Map<String, Object> options,
                                               Connection connection)
            throws ConnectorException, SQLException {
        StringBuilder builder = new StringBuilder();
        String csvList = buildColumnNames(schema, options, connection);
        List<String> parameters = getCustomUserParameters(schema);

        builder.append("select ");
        if (csvList == null) {
            builder.append("*,");
        } else {
            builder.append(csvList);
            builder.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
            if (!Util.isEmpty(parameters)) {
                for (String param : parameters) {
                    builder.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
                }
            }
            builder.append(", MAX");
        }
        builder.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
        builder.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2 ");
        // USER_STATUS 3 marks every other terminated user
        builder.append(" ELSE 3 END) USER_STATUS from ");
        builder.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
        // The date must be in MM/DD/YYYY form; only accounts whose VALID_UNTIL falls between that
        // date and now are read.
        builder.append(" where (user.valid_until > TO_TIMESTAMP(TO_DATE('" + String.valueOf(_effectiveDateForTerminatedAccounts).replace("'", "''") + "', 'MM/DD/YYYY'))) and (user.valid_until < current_timestamp)");
        builder.append(" and user.user_id > ? ");
        if (csvList != null)
            builder.append("group by " + csvList);
        builder.append(" order by user_id ");
        return builder.toString();
    }

    /**
     * Return the SQL statement to iterate future dated accounts.
     */
    private String iterateFutureDatedAccountSQL(Schema schema, Filter filter, Map<String, Object> options, Connection connection)
            throws ConnectorException, SQLException {
        StringBuilder builder = new StringBuilder();
        String csvList = buildColumnNames(schema, options, connection);
        List<String> parameters = getCustomUserParameters(schema);

        builder.append("select ");
        if (csvList == null) {
            builder.append("*,");
        } else {
            builder.append(csvList);
            builder.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
            if (!Util.isEmpty(parameters)) {
                for (String param : parameters) {
                    builder.append(", MAX(case when parameter = '" + param.replace("'", "''") + "' then userparam.value end) \"" + param.replace("\"", "\"\"") + "\"");
                }
            }
            builder.append(", MAX");
        }
        builder.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
        builder.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2");
        builder.append(" when USER_DEACTIVATED = 'TRUE' THEN 1");
        // Status 3 matches the where clause below, so among rows read here it applies to any user
        // neither locked nor deactivated.
        builder.append(" when (user.valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL)) THEN 3 ");
        builder.append(" ELSE 0 END) USER_STATUS from");
        builder.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
        // Future dated means VALID_FROM is later than now and validity has not already ended.
        builder.append(" where user.user_id > ? and user.valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL) ");
        if (csvList != null)
            builder.append("group by " + csvList);
        builder.append(" order by user_id ");
        return builder.toString();
    }

    /**
     * Build a comma separated list of column names to use to retrieve objects
     */
    private String buildColumnNames(Schema schema, Map<String, Object> options, Connection connection)
            throws ConnectorException, SQLException {
        // Stays null only if the column list step produces none; callers then select "*".
        String csvList = null;
        PreparedStatement prepStatement = null;
        ResultSet results = null;
        try {
            List<String> attrNames = getAttributesToRetrieve(schema.getObjectType(), options);
            if (attrNames != null && _currObjType == ObjectType.ACCOUNT) {
                // These columns are added to the list from getAttributesToRetrieve. They are kept
                // only if the table has them, so the two ticket columns are not requested on HANA
                // Cloud.
                attrNames.add("IS_PASSWORD_ENABLED");
                attrNames.add("IS_KERBEROS_ENABLED");
                attrNames.add("IS_SAML_ENABLED");
                attrNames.add("IS_X509_ENABLED");
                if (!isHanaCloud) {
                    attrNames.add("IS_SAP_LOGON_TICKET_ENABLED");
                    attrNames.add("IS_SAP_ASSERTION_TICKET_ENABLED");
                }
                attrNames.add("PASSWORD_CHANGE_NEEDED");
                attrNames.add("EXTERNAL_IDENTITY");
            } else if (_currObjType == ObjectType.CATALOG_ROLE) {
                attrNames.add("ROLE_SCHEMA_NAME");
            }
            results = getResultSetMetaData(connection, prepStatement);
            List<String> columnNames = getColumnNamesAndLabels(results);
            _finalColumnNames = new ArrayList<String>();
            // Only requested names that match a table column, ignoring case, are kept, in the
            // requested spelling and order.
            for (String attrName : Util.iterate(attrNames)) {
                for (String columnname : Util.iterate(columnNames)) {
                    if (attrName.equalsIgnoreCase(columnname)) {
                        _finalColumnNames.add(attrName);
                    }
                }
            }
            attrNames.removeAll(_finalColumnNames);
            log.debug(() -> "Attributes which are ignored from csvlist of aggregate query " + attrNames);
            // Qualify USER_NAME with the users table alias
            if (Util.nullSafeContains(_finalColumnNames, "USER_NAME")) {
                // Both joined tables have a user_name column, so an unqualified name would be
                // ambiguous. The replacement moves to the end of the list.
                _finalColumnNames.remove("USER_NAME");
                _finalColumnNames.add("user.user_name");
            }
            // Select the validity timestamps as dates
            if (Util.nullSafeContains(_finalColumnNames, "VALID_FROM")) {
                _finalColumnNames.remove("VALID_FROM");
                // The same expression appears in the group by, so the grouping is also by date.
                _finalColumnNames.add("to_date(VALID_FROM)");
            }
            if (Util.nullSafeContains(_finalColumnNames, "VALID_UNTIL")) {
                _finalColumnNames.remove("VALID_UNTIL");
                _finalColumnNames.add("to_date(VALID_UNTIL)");
            }
            csvList = Util.listToCsv(_finalColumnNames);
        } finally {
            closeStatement(prepStatement);
            closeResult(results);
        }
        return csvList;
    }

    /**
     * Runs an empty query on the users or roles table to get its column metadata.
     */
    private ResultSet getResultSetMetaData(Connection con, PreparedStatement pstmt) throws SQLException, ConnectorException {
        ResultSet results = null;
        if (_currObjType == ObjectType.ACCOUNT) {
            // 1<>1 matches no row, so the query only returns column metadata.
            pstmt = con.prepareStatement("select * from users where 1<>1");
        } else {
            pstmt = con.prepareStatement("select * from roles where 1<>1");
        }
        results = executeStatement(pstmt, true);
        return results;
    }

    /**
     * Returns the list of custom user parameter names found in the schema.
     */
    private List<String> getCustomUserParameters(Schema schema) throws ConnectorException {
        // Only account schemas fill the list, and only on the first call; later calls return the
        // cached list even for another schema. For other object types this returns whatever is
        // cached, possibly null.
        if (ObjectType.ACCOUNT.toString().toLowerCase().equals(schema.getObjectType()) && (customUserParameters == null)) {
            customUserParameters = new ArrayList<String>();
            List<AttributeDefinition> schemaAttributes = schema.getAttributes();
            for (AttributeDefinition attrDef : schemaAttributes) {
                String attrName = attrDef.getName();
                if (!Util.isNullOrEmpty(attrName) && attrName.startsWith("PARAM:")) {
                    // "PARAM:TIME ZONE" yields the parameter name "TIME ZONE".
                    String parameter = attrName.substring("PARAM:".length());
                    if (!Util.isNullOrEmpty(parameter)) {
                        customUserParameters.add(parameter);
                    } else {
                        log.warn(() -> "SAP HANA: Found an empty parameter name. Parameter name is ommitted however the custom prefix exists.");
                    }
                }
            }
            log.info(() -> "SAP HANA: Custom parameters for a user found in account schema are : " + customUserParameters);
        }
        return customUserParameters;
    }

    /**
     * Returns the display name of the object.
     */
    private String getObjectName(ResourceObject object) {
        String userName = object.getDisplayName();
        return userName;
    }
}
