package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;

/**
 *
 * This class implements the SAP HANA Connector.
 *
 */
public class SAPHANAConnector extends JDBCConnector {

    private static final ConnectorLogger log;
    private JDBCConnector.JDBCObjectIterator iterator;
    private boolean isHanaCloud;
    private String _applicationName;

    enum PasswordMode {
        INITIAL,
        PERMANENT
    }

    private void addRemoveRepositoryRoles(final Connection connection, String userName, String roleName, ProvisioningPlan.Operation op) throws ConnectorException {
        CallableStatement stmt = null;
        if (Util.isNotNullOrEmpty(roleName) && roleName.startsWith("\"") && roleName.endsWith("\"")) {
            int length = roleName.length() - 1;
            roleName = roleName.substring(1, length);
        }
        StringBuilder rolequery = new StringBuilder();
        rolequery.append("CALL ");
        if (op.equals(ProvisioningPlan.Operation.Add) || op.equals(ProvisioningPlan.Operation.Set)) {
            rolequery.append("_SYS_REPO.GRANT_ACTIVATED_ROLE");
        } else if (op.equals(ProvisioningPlan.Operation.Remove)) {
            rolequery.append("_SYS_REPO.REVOKE_ACTIVATED_ROLE");
        }
        rolequery.append("(?,?)");
        try {
            stmt = connection.prepareCall(rolequery.toString());
            stmt.setString(1, roleName);
            stmt.setString(2, userName);
            executeStatement(stmt, false);
        } catch (final Exception e) {
            String roleNameToLog = roleName;
            log.error(() -> {
                String message = "Exception occured in addRemoveRepositoryRoles method for user " + userName + " while " + op.toString() + "ing Repository Role " + roleNameToLog + " for Application : " + _applicationName;
                return message;
            }, e);
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * @param connection connection
     * @param mapWithRoleIDs role IDs in map
     * @param paramsToSet You should pass the function parameter right from another function because it is an output parameter
     * @throws ConnectorException
     */
    private void populateRolesNamesFromRoleIds(final Connection connection, final Map<String, ProvisioningPlan.AttributeRequest> mapWithRoleIDs, final StringBuilder paramsToSet, final String userName) throws ConnectorException {

        List<String> roleIDList = new ArrayList<>();
        try {
            roleIDList = getRoleNames(connection, mapWithRoleIDs, paramsToSet, userName);
            // Mark unprocessed role IDs as failures
            if (!Util.isEmpty(roleIDList)) {
                for (Iterator<String> iterator = roleIDList.iterator(); iterator.hasNext(); ) {
                    String unProcessedRole = iterator.next();
                    StringBuffer errorMsg = new StringBuffer();
                    errorMsg.append("Role ID ");
                    errorMsg.append(unProcessedRole);
                    errorMsg.append(" does not exist on the SAP HANA database");
                    ProvisioningPlan.AttributeRequest attrReq = mapWithRoleIDs.get(unProcessedRole);
                    ProvisioningResult provResult = attrReq.getResult();
                    if (null == provResult) {
                        provResult = new ProvisioningResult();
                    }
                    provResult.addError(errorMsg.toString());
                    //Status has to be set to failed to mark the provisioning with errors.
                    provResult.setStatus("failed");
                    attrReq.setResult(provResult);
                    mapWithRoleIDs.remove(unProcessedRole);
                    iterator.remove();
                }
            }
        } catch (final Exception e) {
            log.error(() -> {
                String message = "Exception in populateRolesNamesFromRoleIds for Application : " + _applicationName;
                return message;
            }, e);
            throw new ConnectorException(e);
        }

    }

    /**
     * Method used to create the User
     *
     * @param connection Instance of Connection
     * @param attrMap    Map containing arguments for CREATE USER command
     * @param req        Instance of AbstractRequest
     * @return User name of the created user.
     */
    private String createUser(final Connection connection, final Map<String, Object> attrMap, final ProvisioningPlan.AbstractRequest req) throws ConnectorException {

        String userName = null;
        String password = null;
        String isRestricted = null;
        PasswordMode passwordMode = null;
        Object mode = null;
        String emailAddress = null;
        String timeZone = null;
        String validFrom = null;
        String validUntil = null;
        boolean disablePassword = false;
        boolean isKerberos = false;
        String externalIdentifier = null;
        boolean isSAML = false;
        String SAMLProvider = null;
        String externalIdentifierSAML = null;

        boolean isParameter = false;         //True if any user parameter is being set
        PreparedStatement stmt = null;
        try {

            //Read the user name
            String temp = Util.getString(attrMap, "USER_NAME");
            if (Util.isNullOrEmpty(temp)) {
                throw new ConnectorException("User Name can not be null");
            }
            userName = temp.toUpperCase();
            // Throws exception if username contains whitespaces
            throwExceptionIfEntityContainsWhitespaces(userName);
            //Escape quotes in the password
            temp = Util.getString(attrMap, "Password");
            if (!Util.isNullOrEmpty(temp)) {
                temp = escapeQuotes(temp, connection, "SELECT ESCAPE_DOUBLE_QUOTES(?) \"ESCAPED_INPUT_SEQUENCE\" FROM DUMMY;");
                if (!Util.isNothing(temp)) {
                    password = temp;
                }
            }
            temp = Util.getString(attrMap, "IS_RESTRICTED");
            if (!Util.isNullOrEmpty(temp)) {
                isRestricted = temp;
            }
            mode = Util.get(attrMap, "PasswordMode");
            if (null != mode) {
                passwordMode = (PasswordMode) mode;
            }

            temp = Util.getString(attrMap, "EMAIL_ADDRESS");
            if (!Util.isNullOrEmpty(temp)) {
                emailAddress = temp;
                isParameter = true;
            }

            temp = Util.getString(attrMap, "TIME_ZONE");
            if (!Util.isNullOrEmpty(temp)) {
                timeZone = temp;
                isParameter = true;
            }

            List<String> parametersList = attrMap.entrySet().stream().filter(entry -> entry.getKey().startsWith("PARAM:")).map(entry -> entry.getKey()).collect(Collectors.toList());
            if (!Util.isEmpty(parametersList)) {
                for (String param : parametersList) {
                    temp = Util.getString(attrMap, param);
                    if (!Util.isNullOrEmpty(temp)) {
                        isParameter = true;
                        break;
                    }
                }
            }

            temp = Util.getString(attrMap, "VALID_FROM");
            if (!Util.isNullOrEmpty(temp)) {
                validFrom = temp;
                //This call will throw an exception if the valid from date is older than the db date
                validateValidFromWithFutureDate(connection, validFrom);
            }

            temp = Util.getString(attrMap, "VALID_UNTIL");
            if (!Util.isNullOrEmpty(temp)) {
                validUntil = temp;
            }

            disablePassword = Util.otob(attrMap.get("DISABLE_PASSWORD"));
            if (disablePassword) {
                // Generates random password and set it to password variable
                password = generateRandomPassword(connection);
            }

            isKerberos = Util.otob(attrMap.get("IS_KERBEROS_ENABLED"));
            temp = Util.getString(attrMap, "EXTERNAL_IDENTITY_KERBEROS");
            if (!Util.isNullOrEmpty(temp)) {
                externalIdentifier = temp;
            }

            isSAML = Util.otob(attrMap.get("IS_SAML_ENABLED"));
            temp = Util.getString(attrMap, "SAML_PROVIDER");
            if (!Util.isNullOrEmpty(temp)) {
                SAMLProvider = temp;
            }

            temp = Util.getString(attrMap, "EXTERNAL_IDENTITY_SAML");
            if (!Util.isNullOrEmpty(temp)) {
                externalIdentifierSAML = temp;
            }

            StringBuilder query = new StringBuilder();
            query.append("CREATE ");
            if (Util.isNotNullOrEmpty(isRestricted) && isRestricted.equalsIgnoreCase("TRUE")) {
                query.append("RESTRICTED ");
            }
            if (!Util.isNullOrEmpty(userName)) {
                query.append("USER ");
                query.append(userName);
            }

            /*
             * Syntax:
             * <create_user_clause> ::= CREATE [RESTRICTED] USER <user_name> <password_clause> [ EXTERNAL IDENTITY | SYSTEM ] <identity_spec> [ NO FORCE_FIRST_PASSWORD_CHANGE ][ <lockedness> | NOT <parameter_name> ] [ VALID UNTIL <valid_until_clause> ][ QUOTA { SIZE <byte_size> | UNLIMITED } ] . Or
             * <create_user_clause> ::= CREATE USER <user_name> <password_clause> [ SET PARAMETER <parameter_name> = <parameter_value> ] . Or
             * <create_user_clause> ::= CREATE RESTRICTED USER <user_name> <password_clause> [ <lockedness> | NOT <parameter_name> ] [ VALID UNTIL <valid_until_clause> ][ QUOTA { SIZE <byte_size> | UNLIMITED } ]*
             */
            if (Util.isNotNullOrEmpty(password)) {
                query.append(" PASSWORD \"");
                query.append(password);
                query.append("\"");
            }

            if (null != passwordMode && !disablePassword && passwordMode.equals(PasswordMode.PERMANENT)) {
                query.append(" NO FORCE_FIRST_PASSWORD_CHANGE");
            }

            if (isKerberos) {
                if (Util.isNullOrEmpty(externalIdentifier)) {
                    throw new ConnectorException("External Identity can not be empty for Kerberos authentication");
                }
                query.append(" WITH IDENTITY '");
                // Single quotes are doubled so the value stays inside the SQL string literal
                query.append(externalIdentifier.replace("'", "''"));
                query.append("' FOR KERBEROS");
            }

            if (!Util.isNullOrEmpty(validFrom)) {
                query.append(" VALID FROM '");
                query.append(validFrom.replace("'", "''"));
                query.append("'");
            }

            if (!Util.isNullOrEmpty(validUntil)) {
                if (!Util.isNullOrEmpty(validFrom)) {
                    query.append(" UNTIL '");
                } else {
                    query.append(" VALID UNTIL '");
                }
                query.append(validUntil.replace("'", "''"));
                query.append("'");
            }

            if (isParameter) {
                query.append(" SET PARAMETER ");
                boolean isFirstParameter = true;
                if (!Util.isNullOrEmpty(emailAddress)) {
                    setParameters("'EMAIL ADDRESS'", emailAddress, query, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isNullOrEmpty(timeZone)) {
                    setParameters("'TIME ZONE'", timeZone, query, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isEmpty(parametersList)) {
                    for (String param : parametersList) {
                        String paramValue = Util.getString(attrMap, param);
                        String paramName = param.substring("PARAM:".length());
                        if (Util.isNullOrEmpty(paramName)) {
                            final String lgStmt = "SAP HANA: Found an incorrect parameter name while creating user " + userName + ". Parameter name is ommitted however the custom prefix exists.";
                            log.warn(() -> {
                                return lgStmt;
                            });
                        } else if (!Util.isNullOrEmpty(paramValue)) {
                            setParameters("'" + paramName.replace("'", "''") + "'", paramValue, query, isFirstParameter);
                            isFirstParameter = false;
                        } else {
                            final String lgStmt = "SAP HANA: Found empty or null value for parameter " + param + " while provisioning(create) for user " + userName;
                            log.warn(() -> {
                                return lgStmt;
                            });
                        }
                    }
                }
            }

            stmt = connection.prepareStatement(query.toString());
            executeStatement(stmt, false);
            if (isSAML) {
                try {
                    query = new StringBuilder();
                    String identityPart = "";
                    if (Util.isNullOrEmpty(externalIdentifierSAML)) {
                        throw new ConnectorException("External Identity can not be empty for SAML authentication");
                    }
                    if (externalIdentifierSAML.trim().equalsIgnoreCase("ANY")) {
                        identityPart = "ADD IDENTITY ANY";
                    } else {
                        identityPart = "ADD IDENTITY '" + externalIdentifierSAML.replace("'", "''") + "'";
                    }
                    if (Util.isNullOrEmpty(SAMLProvider)) {
                        throw new ConnectorException("SAML Identity Provider name can not be empty for SAML authentication");
                    }
                    String providerPart = " FOR SAML PROVIDER " + SAMLProvider;
                    query.append(createAlterUserQuery(identityPart, userName, providerPart));
                    stmt = connection.prepareStatement(query.toString());
                    executeStatement(stmt, false);

                    query = new StringBuilder();
                    String enablement = "ENABLE SAML";
                    query.append(createAlterUserQuery(enablement, userName, null));
                    stmt = connection.prepareStatement(query.toString());
                    executeStatement(stmt, false);
                } catch (final Exception e) {
                    String userId = null;
                    try {
                        userId = getUserIDFromName(connection, userName);
                        String exceptionString = "User " + userName + " was created but there was an error while configuring the user's SAML authentication. For Application : " + _applicationName + ". Exception: " + e.getMessage();
                        log.error(() -> {
                            return exceptionString;
                        });
                        throw new ConnectorException(exceptionString);
                    } catch (ObjectNotFoundException exc) {
                        String exceptionString = "Error while creating user and configuring SAML. For Application : " + _applicationName + ". Exception: " + e.getMessage();
                        log.error(() -> {
                            return exceptionString;
                        });
                        throw e;
                    }
                }
            }

            if (disablePassword) {
                disablePassword(connection, userName);
            }
            //Now set the passwordMode if it is initial
            if (null != passwordMode && !disablePassword && passwordMode.equals(PasswordMode.INITIAL)) {
                forcePasswordinInitalMode(userName, connection);
            }
            String userId = getUserIDFromName(connection, userName);
            req.setNativeIdentity(userId);
        } catch (final Exception e) {
            String userNameToLog = userName;
            log.error(() -> {
                String message = "Exception while creating user " + userNameToLog + " for Application : " + _applicationName + ". Exception: " + e.getMessage();
                return message;
            });
            String message = e.getMessage();
            if (this.isHanaCloud && isKerberos && Util.isNotNullOrEmpty(message) && message.contains("sql syntax error: incorrect syntax near \"FOR\"")) {
                throw new ConnectorException("Exception while creating user " + userNameToLog + " with Kerberos authentication in SAP HANA Database on Cloud. Exception is " + message);
            }
            throw new ConnectorException(e);
        } finally {
            closeStatement(stmt);
        }

        return userName;
    }

}
