package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import branobex.object.ProvisioningPlan;

public class SAPHANAConnector extends JDBCConnector {

    private static final ConnectorLogger log;
    private JDBCConnector.JDBCObjectIterator iterator;
    private String _applicationName;//Application name for logging purpose
    private boolean _manageTerminatedAccounts;
    private boolean manageFutureDatedAccounts = false;

    /**
     * A plain identifier starts with a letter or underscore, followed by letters, digits, _, # or
     * $. Only these are left unquoted.
     */
    private static final Pattern SIMPLE_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_#$]*");

    private static String toUserIdentifier(final String userName) {
        if (userName == null || SIMPLE_IDENTIFIER.matcher(userName).matches()) {
            return userName;
        }
        // Any name that is not a plain identifier is wrapped in double quotes, with embedded
        // quotes doubled, so it stays a single identifier: a"b becomes "a""b". Null and plain
        // names such as USER_1 are returned unchanged.
        return "\"" + userName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Reads the clock from the database server rather than the JVM, so validity dates compare
     * against the same clock the database uses. Returns null if the query yields no row.
     */
    private Timestamp getDBServerCurrentTimestamp(
            final Connection connection) throws ConnectorException {
        HashMap<String, Object> columnsToFetchTimeStamp = new HashMap<>();
        String columnToGet = "ADD_SECONDS(current_timestamp, 0)";
        columnsToFetchTimeStamp.put(columnToGet, null);
        try {
            getDataFromSQLFunction(connection, columnsToFetchTimeStamp);
        } catch (Exception e) {
            throw new ConnectorException(e);
        }
        return (Timestamp) columnsToFetchTimeStamp.get(columnToGet);
    }

    /**
     * Returns null when no user has this name. All three columns come back as strings.
     */
    private Map<String, String> getUserCurrentStatus(
            final Connection connection, final String userName)
            throws SQLException, ConnectorException {
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            String query = "Select VALID_FROM,VALID_UNTIL,USER_DEACTIVATED "
                    + "from USERS WHERE USER_NAME=?";
            stmt = connection.prepareStatement(query);
            stmt.setString(1, userName);
            result = executeStatement(stmt, true);
            Map<String, String> userStatusMap = null;

            if (result.next()) {
                userStatusMap = new HashMap<>();
                userStatusMap.put("USER_DEACTIVATED",
                        result.getString("USER_DEACTIVATED"));
                userStatusMap.put("VALID_FROM",
                        result.getString("VALID_FROM"));
                userStatusMap.put("VALID_UNTIL",
                        result.getString("VALID_UNTIL"));

            }
            return userStatusMap;
        } finally {
            closeStatement(stmt);
            closeResult(result);
        }
    }

    public void disable(final ProvisioningPlan.AbstractRequest provisionRequest,
            final Connection connection, final String userName, final String userid)
            throws SQLException, ConnectorException {
        LoggerUtil.setOperation(LoggerUtil.opDisable);
        LoggerUtil.setNativeIdentity(userName);
        ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) provisionRequest;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = (List<ProvisioningPlan.AttributeRequest>) accReq
                .getAttributeRequests();
        boolean isSuccess = false;
        // With neither flag set, the user is only deactivated and the validity dates are left
        // alone.
        if (!_manageTerminatedAccounts && !manageFutureDatedAccounts) {
            StringBuilder sql1 = new StringBuilder();
            sql1.append("ALTER USER ");
            sql1.append(toUserIdentifier(userName));
            sql1.append(" DEACTIVATE");

            executeQuery(connection, sql1.toString());
            isSuccess = true;
        } else {
            Map<String, String> userCurrentStatusMap = getUserCurrentStatus(connection, userName);
            if (userCurrentStatusMap == null) {
                throw new ConnectorException("Invalid user name: " + userName);
            }
            String userStatus = userCurrentStatusMap.get("USER_DEACTIVATED");
            String validTill = userCurrentStatusMap.get("VALID_UNTIL");

            // Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f...] form.
            Timestamp validFromTimestamp = Timestamp.valueOf(userCurrentStatusMap.get("VALID_FROM"));

            Timestamp validTillTimestamp = validTill == null ? null : Timestamp.valueOf(validTill);

            Timestamp currSysTimeStamp = getDBServerCurrentTimestamp(connection);

            StringBuilder userDisableQuery = new StringBuilder();
            userDisableQuery.append("ALTER USER ");
            userDisableQuery.append(toUserIdentifier(userName));

            // Deactivation runs only if the user is not already deactivated. Only this path marks
            // the call as a success for the info log.
            if (!Util.atob(userStatus)) {
                String disableQuery = userDisableQuery.toString() + " DEACTIVATE ";
                log.debug(() -> "Executing query for deactivating for user '" + userName + "'");

                executeQuery(connection, disableQuery.toString());
                isSuccess = true;
            }

            // Validity is cut short only if it is open-ended, or if the server time falls strictly
            // between VALID_FROM and VALID_UNTIL. If it has already ended or not yet started, it
            // is left as it is.
            if ((validTillTimestamp == null) || (validTillTimestamp.after(currSysTimeStamp)
                    && validFromTimestamp.before(currSysTimeStamp))) {
                userDisableQuery.append(" VALID UNTIL '");
                // The end is set 30 seconds after server time. For example, 12:00:00.0 becomes
                // 12:00:30.0.
                Timestamp newValidTillTimestamp = new java.sql.Timestamp(
                        currSysTimeStamp.getTime() + 30000L);
                userDisableQuery.append(newValidTillTimestamp.toString());
                userDisableQuery.append("'");
                log.debug(() -> "Query for updating valid till date for user '" + userName + "'");
                executeQuery(connection, userDisableQuery.toString());
            }
        }

        if (Util.size(attrReqToProv) > 0) {
            ListIterator<ProvisioningPlan.AttributeRequest> iterator1 = attrReqToProv.listIterator();
            handleAttributeRequestAccount(connection, iterator1, provisionRequest, userName, userid,
                    true);
        }
        if (isSuccess) {
            log.info(() -> "User " + userName + " Disabled Successfully");
        }
        // The warning is logged even though the attribute requests were just passed to
        // handleAttributeRequestAccount.
        if (Util.size(attrReqToProv) > 0) {
            log.warn(() -> " Modify Operations are currently not supported ");
        }
    }

    public void unlock(final ProvisioningPlan.AbstractRequest provisionRequest,
            final Connection connection, final String userName) throws Exception {
        LoggerUtil.setOperation(LoggerUtil.opUnlock);
        LoggerUtil.setNativeIdentity(userName);
        List<String> errorList = new ArrayList<String>();

        // Runs before any attribute requests are looked at, so an unlock failure ends the call
        // first.
        unlockAccount(connection, userName);

        ProvisioningPlan.AccountRequest accReq = (ProvisioningPlan.AccountRequest) provisionRequest;
        List<ProvisioningPlan.AttributeRequest> attrReqToProv = accReq.getAttributeRequests();
        try {
            if (Util.size(attrReqToProv) > 0) {
                log.warn(() -> " Modify Operations are currently not supported ");

            }
        } catch (Exception e) {
            log.error(() -> "Exception occured in unlock method, while modifying user " + userName
                    + " for Application : " + _applicationName, e);
            errorList.add(e.getMessage());
        }
        // Collected messages are joined into one comma-separated exception.
        if (Util.size(errorList) > 0) {
            String errorCsvList = Util.listToCsv(errorList);
            throw new Exception(errorCsvList);
        }
    }

    private void unlockAccount(final Connection connection, final String userName)
            throws Exception {
        PreparedStatement stmt = null;
        StringBuilder sql1 = new StringBuilder();
        sql1.append("ALTER USER ");
        sql1.append(toUserIdentifier(userName));
        // Clears the count of failed connect attempts for the user.
        sql1.append(" RESET CONNECT ATTEMPTS");
        try {
            stmt = connection.prepareStatement(sql1.toString());
            executeStatement(stmt, false);
        } catch (Exception e) {
            log.error(() -> "Exception while unlocking user " + userName
                    + " for Application : " + _applicationName);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    public void delete(final ProvisioningPlan.AbstractRequest deletePlan,
            final Connection connection, final String userName, final String identity)
            throws Exception {
        LoggerUtil.setOperation(LoggerUtil.opDelete);
        LoggerUtil.setNativeIdentity(userName);
        PreparedStatement stmt = null;

        Timestamp currSysTimeStamp = null;
        HashMap<String, Object> columnsToFetch = new HashMap<>();
        // In delete, the end date is 30 seconds after server time, unlike the 0-second offset used
        // when reading the current time.
        String columnToGet = "ADD_SECONDS(current_timestamp, 30)";
        columnsToFetch.put(columnToGet, null);
        getDataFromSQLFunction(connection, columnsToFetch);
        if (!Util.isEmpty(columnsToFetch)) {
            currSysTimeStamp = (Timestamp) columnsToFetch.get(columnToGet);
        }

        StringBuilder sql = new StringBuilder();
        // Both settings default to true when unset. By default a delete end-dates the user instead
        // of dropping it.
        boolean endDateUser = getAttribute("endDateOnDelete") == null
                ? true
                : getBooleanAttribute("endDateOnDelete");
        boolean useRestrictOnDrop = getAttribute("useRestrictOnDrop") == null
                ? true
                : getBooleanAttribute("useRestrictOnDrop");

        if (endDateUser) {
            sql.append("ALTER USER ");
            sql.append(toUserIdentifier(userName));
            sql.append(" VALID UNTIL '");
            sql.append(currSysTimeStamp);
            sql.append("'");
        } else {
            sql.append("DROP USER ");
            sql.append(toUserIdentifier(userName));
            // CASCADE is added only when useRestrictOnDrop is explicitly false.
            if (!useRestrictOnDrop) {
                sql.append(" CASCADE");
            }
        }

        try {
            log.debug(() -> "Query used for deleting user " + userName + ":" + sql.toString());
            stmt = connection.prepareStatement(sql.toString());
            executeStatement(stmt, false);
            log.info(() -> "Delete operation successfull for user " + userName);
        } catch (Exception e) {
            log.error(() -> "Exception while deleting user " + userName
                    + " for Application : " + _applicationName + " Exception is ", e);
            throw e;
        } finally {
            closeStatement(stmt);
        }

    }

    private void getDataFromSQLFunction(
            final Connection connection, final HashMap<String, Object> columnsToFetch)
            throws Exception {
        PreparedStatement stmt = null;
        ResultSet result = null;
        StringBuffer finalColumnNames = new StringBuffer();
        Set<String> columnsToQuery = columnsToFetch.keySet();
        for (String column : columnsToQuery) {
            finalColumnNames.append(column);
            finalColumnNames.append(",");
        }
        // The map needs at least one key. On an empty map the index is -1 and deleteCharAt throws.
        int lastCharIndex = finalColumnNames.length() - 1;
        finalColumnNames.deleteCharAt(lastCharIndex);
        try {
            // Keys are pasted into the select list as they stand, so they must be SQL expressions
            // that are valid against DUMMY.
            String query = "select " + finalColumnNames + " from dummy";
            int columnCount = 0;
            stmt = connection.prepareStatement(query);
            result = executeStatement(stmt, true);
            // If no row comes back, every value keeps what the caller put in, here null.
            if (result.next()) {
                // Values are assigned by position, so this relies on the key set iterating in the
                // same order as when the column list was built. The map is not structurally
                // changed in between, because put only replaces values of keys that already exist.
                for (String nextColumn : columnsToQuery) {
                    columnCount++;
                    columnsToFetch.put(nextColumn, result.getObject(columnCount));
                }
            }
        } catch (Exception e) {
            log.error(() -> "Exception in getDataFromSQLFunction method for Application : "
                    + _applicationName + " Exception is ", e);
            throw e;
        } finally {
            closeStatement(stmt);
            closeResult(result);
        }
    }
}
