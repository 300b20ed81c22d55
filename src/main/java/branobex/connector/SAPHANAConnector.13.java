package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import connector.common.logging.Untraced;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import branobex.object.ProvisioningPlan;
import branobex.tools.Message;

/**
 * JDBC connector for SAP HANA. User names pass through toIdentifier and values are quote-escaped,
 * because HANA DDL such as ALTER USER cannot take bind parameters.
 */
public class SAPHANAConnector extends JDBCConnector {

    private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);

    private PreparedStatement samlDetailsPreparedStatement;

    private PreparedStatement kerberosDetailsPreparedStatement;

    /**
     * disablePassword reads this to decide whether a failed disable should drop the user again.
     * Only Create triggers the drop.
     */
    private ProvisioningPlan.ObjectOperation currentOperationType;

    private String _applicationName;

    private void disablePassword(Connection con, String username) throws SQLException, ConnectorException {
        // Only a ConnectorException from executeStatement reaches the rollback below. An
        // SQLException from prepareStatement propagates without dropping the user.
        try {
            PreparedStatement preparedStatement = con.prepareStatement("ALTER USER " + toIdentifier(username) + " DISABLE PASSWORD");
            Throwable primaryError = null;
            try {
                executeStatement(preparedStatement, false);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (preparedStatement != null) {
                    if (primaryError != null) {
                        try {
                            preparedStatement.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        preparedStatement.close();
                    }
                }

            }
        } catch (ConnectorException e) {
            // a user created in this request is removed again when its password cannot be disabled
            if (currentOperationType == ProvisioningPlan.ObjectOperation.Create) {
                dropUser(con, username);
            }
            throw new ConnectorException("Exception occured in disablePassword ", e);
        }
    }

    private void dropUser(final Connection con, final String username) throws ConnectorException {
        PreparedStatement preparedStatement;
        // RESTRICT is the default when the attribute is absent. CASCADE is appended only when
        // useRestrictOnDrop is explicitly false.
        boolean useRestrictOnDrop = getAttribute("useRestrictOnDrop") == null || getBooleanAttribute("useRestrictOnDrop");
        StringBuilder query = new StringBuilder();
        query.append("DROP USER ");
        query.append(toIdentifier(username));

        if (!useRestrictOnDrop) {
            query.append(" CASCADE");
        }

        try {
            preparedStatement = con.prepareStatement(query.toString());
            Throwable primaryError = null;

            try {
                executeStatement(preparedStatement, false);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (preparedStatement != null) {
                    if (primaryError != null) {
                        try {
                            preparedStatement.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        preparedStatement.close();
                    }
                }

            }
        } catch (SQLException e) {
            throw new ConnectorException("Exception occured while dropping user ", e);
        }
    }

    @Untraced
    private String generateRandomPassword(Connection con) throws ConnectorException {
        String genPass = null;
        try {
            // Asks the server for an 8-character password. If several rows come back the last one
            // wins, and if no row comes back the method returns null.
            PreparedStatement stmt = con.prepareStatement("SELECT GENERATE_PASSWORD(8) as GENERATE_PASSWORD FROM Dummy");
            Throwable stmtError = null;
            try {
                ResultSet resultSet = executeStatement(stmt, true);
                Throwable resultSetError = null;
                try {
                    while (resultSet.next()) {
                        genPass = resultSet.getString("GENERATE_PASSWORD");
                    }
                } catch (Throwable t) {
                    resultSetError = t;
                    throw t;
                } finally {
                    if (resultSet != null) {
                        if (resultSetError != null) {
                            try {
                                resultSet.close();
                            } catch (Throwable closeError) {
                                resultSetError.addSuppressed(closeError);
                            }
                        } else {
                            resultSet.close();
                        }
                    }

                }
            } catch (Throwable t) {
                stmtError = t;
                throw t;
            } finally {
                if (stmt != null) {
                    if (stmtError != null) {
                        try {
                            stmt.close();
                        } catch (Throwable closeError) {
                            stmtError.addSuppressed(closeError);
                        }
                    } else {
                        stmt.close();
                    }
                }
            }

            return genPass;

        } catch (SQLException e) {
            throw new ConnectorException("Exception Occured while disabling the password", e);
        }

    }

    /**
     * Fills SAMLDetails only when a mapping row exists, and only from the first row. Returns true
     * only when that row has a non-empty SAML_PROVIDER_NAME.
     */
    @Untraced
    private boolean isSAMLConfiguredForUser(Connection con, String nativeIdentity, Map<String, String> SAMLDetails)
            throws ConnectorException {
        boolean isSAMLConfigured = false;
        String samlProviderName = null;
        String externalIdentity = null;

        try {
            // The statement is held in a field but is prepared anew and closed in finally on every
            // call, so it is not reused between calls.
            samlDetailsPreparedStatement =
                    con.prepareStatement("SELECT * " + "FROM SAML_USER_MAPPINGS " + "WHERE USER_NAME = ?");
            samlDetailsPreparedStatement.setString(1, nativeIdentity);
            log.debug(() -> "SQL query is for fetching SAML details for user is : " + "SELECT * "
                    + "FROM SAML_USER_MAPPINGS " + "WHERE USER_NAME = ?");

            if (null == samlDetailsPreparedStatement) {
                throw new ConnectorException(
                        "Failed to initialize PreparedStatement for fetching SAML details for user " + nativeIdentity);
            }

            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
            ResultSet result = samlDetailsPreparedStatement.executeQuery();
            log.debug(() -> "Time taken for retrieving SAML details for user: " + nativeIdentity + " is : "
                    + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

            if (result != null && result.next()) {
                samlProviderName = Util.otos(result.getString("SAML_PROVIDER_NAME"));
                SAMLDetails.put("SAML_PROVIDER_NAME", samlProviderName);

                externalIdentity = Util.otos(result.getString("EXTERNAL_IDENTITY"));
                SAMLDetails.put("EXTERNAL_IDENTITY", externalIdentity);

                isSAMLConfigured = !Util.isEmpty(samlProviderName);
            }

        } catch (SQLException e) {
            throw new ConnectorException("Exception occured while fetching SAML details for user " + nativeIdentity, e);
        } finally {
            closeStatement(samlDetailsPreparedStatement);
        }
        final String logStmt = "SAML provider " + samlProviderName + " is configured for user " + nativeIdentity
                + " with external id as " + externalIdentity;
        log.debug(() -> logStmt);

        return isSAMLConfigured;
    }

    /**
     * Fills kerberosDetails from the first USERS row. Returns true whenever EXTERNAL_IDENTITY is
     * non-empty, whatever IS_KERBEROS_ENABLED holds.
     */
    @Untraced
    private boolean isKerberosConfiguredForUser(Connection con, String nativeIdentity,
            Map<String, String> kerberosDetails) throws ConnectorException {
        boolean isKerberosConfigured = false;
        String externalIdentity = null;
        String userMode = null;
        String isKerberosEnabled = null;

        try {
            kerberosDetailsPreparedStatement = con.prepareStatement(
                    "SELECT USER_MODE, EXTERNAL_IDENTITY, IS_KERBEROS_ENABLED FROM USERS WHERE USER_NAME = ?");
            kerberosDetailsPreparedStatement.setString(1, nativeIdentity);
            log.debug(() -> "SQL query is for fetching Kerberos details for user is : "
                    + "SELECT USER_MODE, EXTERNAL_IDENTITY, IS_KERBEROS_ENABLED " + "FROM USERS "
                    + "WHERE USER_NAME = ?");
            if (null == kerberosDetailsPreparedStatement) {
                throw new ConnectorException(
                        "Failed to initialize PreparedStatement for fetching SAML details for user " + nativeIdentity);
            }

            long timeForPrivilegeQueryExecution = System.currentTimeMillis();
            ResultSet resultSet = kerberosDetailsPreparedStatement.executeQuery();
            log.debug(() -> "Time taken for retrieving Kerberos details for user: " + nativeIdentity + " is : "
                    + (System.currentTimeMillis() - timeForPrivilegeQueryExecution) + " milliseconds");

            if (resultSet != null && resultSet.next()) {
                externalIdentity = Util.otos(resultSet.getString("EXTERNAL_IDENTITY"));
                kerberosDetails.put("EXTERNAL_IDENTITY", externalIdentity);

                userMode = Util.otos(resultSet.getString("USER_MODE"));
                kerberosDetails.put("USER_MODE", userMode);

                isKerberosEnabled = Util.otos(resultSet.getString("IS_KERBEROS_ENABLED"));
                kerberosDetails.put("IS_KERBEROS_ENABLED", isKerberosEnabled);

                isKerberosConfigured = !Util.isEmpty(externalIdentity);

            }
        } catch (SQLException e) {
            throw new ConnectorException(
                    "Exception occured while fetching Kerberos details for user " + nativeIdentity, e);
        } finally {
            closeStatement(kerberosDetailsPreparedStatement);
        }

        final String logStmt = "Kerberos is configured for user " + nativeIdentity + " with external id as "
                + externalIdentity + ". User mode is " + userMode;
        log.debug(() -> logStmt);

        return isKerberosConfigured;
    }

    /**
     * Appends one assignment of a SET-style list. Only the first one omits the leading comma, e.g.
     * NAME and O'Neil give " NAME = 'O''Neil'" first and " , NAME = 'O''Neil'" after.
     */
    private void setParameters(String paramterName, String paramterValue, StringBuilder query,
            boolean isFirstParameter) {
        if (!isFirstParameter) {
            query.append(" , " + paramterName + " = '");
        } else {
            query.append(" " + paramterName + " = '");
        }
        // single quotes are doubled so the value cannot end the SQL string literal
        query.append(paramterValue == null ? null : paramterValue.replace("'", "''"));
        query.append("'");
    }

    /**
     * Plain names matching the unquoted-identifier pattern are returned unchanged, and null stays
     * null. Names already in double quotes, whose inner quotes are all doubled, are also kept as
     * they are. Anything else is wrapped in quotes with inner quotes doubled, e.g. my user -> "my
     * user" and a"b -> "a""b".
     */
    private static String toIdentifier(String name) {
        if (name == null || name.matches("[A-Za-z_][A-Za-z0-9_#$]*")) {
            return name;
        }
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")
                && !name.substring(1, name.length() - 1).replace("\"\"", "").contains("\"")) {
            return name;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Null or empty input passes. Only the space character is checked, not tabs or other
     * whitespace.
     */
    private void throwExceptionIfEntityContainsWhitespaces(String entity) throws InvalidRequestException {
        if (!Util.isNothing(entity)) {
            boolean spaceFound = entity.indexOf(" ") != -1;
            if (spaceFound) {
                throw new InvalidRequestException(new Message("con_invalid_provisioning_request_exception").toString());
            }
        }
    }

    /**
     * Makes the user change the password at next logon. Any failure is logged and rethrown as a
     * ConnectorException.
     */
    private void forcePasswordinInitalMode(String Username, Connection con) throws Exception {
        PreparedStatement stmt = null;
        StringBuilder query = new StringBuilder();
        query.append("ALTER USER ");
        query.append(toIdentifier(Username));
        query.append(" FORCE PASSWORD CHANGE");

        try {
            stmt = con.prepareStatement(query.toString());
            executeStatement(stmt, false);
        } catch (Exception e) {
            log.error(() -> "Exception while setting password of user " + Username + " in initial mode for Application : "
                    + _applicationName);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * Sets the password without NO FORCE_FIRST_PASSWORD_CHANGE, unlike setPasswordInPermanentMode.
     * The quoted value, e.g. pa"ss, is sent as PASSWORD "pa""ss".
     */
    private void setPasswordInitialMode(String Username, Connection con, String Password) throws Exception {
        PreparedStatement stmt = null;
        StringBuilder query = new StringBuilder();
        query.append("ALTER USER ");
        query.append(toIdentifier(Username));
        query.append(" PASSWORD \"");
        // double quotes are doubled so the password cannot end the quoted value
        query.append(Password == null ? null : Password.replace("\"", "\"\""));
        query.append("\"");

        try {
            stmt = con.prepareStatement(query.toString());
            executeStatement(stmt, false);
            log.info(() -> "Password changed Successfully for user " + Username);
        } catch (Exception e) {
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    private void setPasswordInPermanentMode(String Username, Connection con, String Password) throws Exception {
        PreparedStatement stmt = null;
        StringBuilder query = new StringBuilder();
        query.append("ALTER USER ");
        query.append(toIdentifier(Username));
        query.append(" PASSWORD \"");
        // double quotes are doubled so the password cannot end the quoted value
        query.append(Password == null ? null : Password.replace("\"", "\"\""));
        query.append("\"");
        // This clause is the only difference from setPasswordInitialMode.
        query.append(" NO FORCE_FIRST_PASSWORD_CHANGE");

        try {
            stmt = con.prepareStatement(query.toString());
            executeStatement(stmt, false);
            log.info(() -> "Password changed Successfully for user " + Username);
        } catch (Exception e) {
            log.error(() -> "Exception while setting password of user " + Username
                    + " in permanent mode for Application : " + this._applicationName, e);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

}
