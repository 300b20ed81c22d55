package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import branobex.object.ProvisioningPlan;

// SapHANAConnector implementation
public class SAPHANAConnector extends JDBCConnector {

    // Variables
    private final static ConnectorLogger log = new ConnectorLogger(SAPHANAConnector.class);
    private JDBCConnector.JDBCObjectIterator iterator;
    private ProvisioningPlan.ObjectOperation currentOperationType;
    private boolean isHanaCloud;
    private String _applicationName;

    private void modifyUser(Connection connection, Map<String, Object> attrMap, String userName)
            throws ConnectorException {

        String isRestricted = null;
        String emailAddress = null;
        String timeZone = null;
        String validFrom = null;
        String validUntil = null;
        String disablePassword = null;
        String isClientConnectEnabled = null;
        boolean isParameter = false;

        // For Kerberos
        boolean isKerberos = false;
        boolean disableKerberos = false;
        String externalIdentifierKerberos = null;

        // For SAML
        boolean isSAML = false;
        boolean disableSAML = false;
        String SAMLProvider = null;
        String externalIdentifierSAML = null;

        PreparedStatement stmt = null;
        StringBuilder alterQueryToUpdateParameters = new StringBuilder();

        try {

            String temp = Util.getString(attrMap, "IS_RESTRICTED");
            if (!Util.isNullOrEmpty(temp)) {
                isRestricted = temp;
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

            // Custom parameters are the attributes carrying the 'PARAM:' prefix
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
            if (!Util.isNullOrEmpty(temp) && this.currentOperationType != ProvisioningPlan.ObjectOperation.Enable) {
                validFrom = temp;
            }

            temp = Util.getString(attrMap, "VALID_UNTIL");
            if (!Util.isNullOrEmpty(temp)) {
                validUntil = temp;
            }

            temp = Util.getString(attrMap, "DISABLE_PASSWORD");
            if (!Util.isNullOrEmpty(temp)) {
                disablePassword = temp;
            }

            temp = Util.getString(attrMap, "IS_CLIENT_CONNECT_ENABLED");
            if (!Util.isNullOrEmpty(temp)) {
                isClientConnectEnabled = temp;
            }

            // Kerberos
            if (null != attrMap.get("IS_KERBEROS_ENABLED")) {
                disableKerberos = !Util.otob(attrMap.get("IS_KERBEROS_ENABLED"));
            }
            isKerberos = Util.otob(attrMap.get("IS_KERBEROS_ENABLED"));

            temp = Util.getString(attrMap, "EXTERNAL_IDENTITY_KERBEROS");
            if (!Util.isNullOrEmpty(temp)) {
                externalIdentifierKerberos = temp;
            }

            // SAML
            if (null != attrMap.get("IS_SAML_ENABLED")) {
                disableSAML = !Util.otob(attrMap.get("IS_SAML_ENABLED"));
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

            if (!isKerberos) {
                isKerberos = !Util.isNullOrEmpty(externalIdentifierKerberos);
            }

            if (!isSAML) {
                isSAML = (!Util.isNullOrEmpty(externalIdentifierSAML) || !Util.isNullOrEmpty(SAMLProvider));
            }

            List<String> alterQueryList = new ArrayList<String>();

            if (Util.isNotNullOrEmpty(isRestricted)) {
                if (isRestricted.equalsIgnoreCase("TRUE")) {
                    alterQueryList.add(createAlterUserQuery("REVOKE ROLE PUBLIC", userName, null));
                    alterQueryList.add(createAlterUserQuery("REVOKE CREATE ANY ON OWN SCHEMA", userName, null));
                    alterQueryList.add(createAlterUserQuery("DISABLE CLIENT CONNECT", userName, null));
                } else {
                    alterQueryList.add(createAlterUserQuery("GRANT ROLE PUBLIC", userName, null));
                    alterQueryList.add(createAlterUserQuery("GRANT CREATE ANY ON OWN SCHEMA", userName, null));
                    alterQueryList.add(createAlterUserQuery("ENABLE CLIENT CONNECT", userName, null));
                }
            }

            validateValidFromWithFutureDate(connection, validFrom);

            if (null != validFrom && null != validUntil) { // when both values are present a single query is fired
                String validFromAndUntilQuery = "ALTER USER " + userName + " VALID FROM '" + escapeLiteral(validFrom) + "'" + " UNTIL '" + escapeLiteral(validUntil) + "'";
                alterQueryList.add(validFromAndUntilQuery);
            } else {
                if (!Util.isNullOrEmpty(validFrom)) {
                    alterQueryList.add(createAlterUserQuery("VALID FROM", userName, "'" + escapeLiteral(validFrom) + "'"));
                }
                if (!Util.isNullOrEmpty(validUntil)) {
                    alterQueryList.add(createAlterUserQuery("VALID UNTIL", userName, "'" + escapeLiteral(validUntil) + "'"));
                }
            }

            if (Util.isNotNullOrEmpty(isClientConnectEnabled)) {
                if (isClientConnectEnabled.equalsIgnoreCase("TRUE")) {
                    alterQueryList.add(createAlterUserQuery("ENABLE CLIENT CONNECT", userName, null));
                } else {
                    alterQueryList.add(createAlterUserQuery("DISABLE CLIENT CONNECT", userName, null));
                }
            }

            if (isParameter) {
                alterQueryToUpdateParameters.append(" ALTER USER ");
                alterQueryToUpdateParameters.append(userName);
                alterQueryToUpdateParameters.append(" SET PARAMETER ");

                boolean isFirstParameter = true;

                if (!Util.isNullOrEmpty(emailAddress)) {
                    setParameters("'EMAIL ADDRESS'", emailAddress, alterQueryToUpdateParameters, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isNullOrEmpty(timeZone)) {
                    setParameters("'TIME ZONE'", timeZone, alterQueryToUpdateParameters, isFirstParameter);
                    isFirstParameter = false;
                }

                if (!Util.isEmpty(parametersList)) {
                    for (String param : parametersList) {
                        String paramValue = Util.getString(attrMap, param);
                        String paramName = param.substring("PARAM:".length());
                        if (Util.isNullOrEmpty(paramName)) {
                            // should not impact other attributes' sync doing user modification. So exception should not be thrown. Log the warning.
                            String lgStmt = "SAP HANA: Found an incorrect parameter name while modifying user " + userName + ". Parameter name is ommitted however the custom prefix exists.";
                            log.warn(() -> lgStmt);
                            continue;
                        }

                        if (!Util.isNullOrEmpty(paramValue)) {
                            setParameters("'" + escapeLiteral(paramName) + "'", paramValue, alterQueryToUpdateParameters, isFirstParameter);
                            isFirstParameter = false;
                        } else {
                            // should not impact other attributes' sync doing user modification. So exception should not be thrown. Log the warning.
                            String lgStmt = "SAP HANA: Found empty or null value for parameter " + param + " while provisioning (modify) for user " + userName;
                            log.warn(() -> lgStmt);
                        }
                    }
                }
            }

            // Kerberos
            if (isKerberos) {
                Map<String, String> kerberosDetails = new HashMap<>();
                if (isKerberosConfiguredForUser(connection, userName, kerberosDetails)) {
                    String dropPart = " DROP IDENTITY FOR KERBEROS";
                    alterQueryList.add(createAlterUserQuery(dropPart, userName, null));
                }

                if (Util.isNullOrEmpty(externalIdentifierKerberos)) {
                    throw new ConnectorException("External Identity can not be empty for Kerberos authentication");
                }

                String identityPart = " ADD IDENTITY '" + escapeLiteral(externalIdentifierKerberos) + "'";
                String providerPart = " FOR KERBEROS";
                alterQueryList.add(createAlterUserQuery(identityPart, userName, providerPart));

                alterQueryList.add(createAlterUserQuery("ENABLE KERBEROS", userName, null));
                log.warn(() -> "Going to modify Kerberos configuration details for user " + userName + ". For Application - " + this._applicationName);

            } else if (disableKerberos) {
                String disablePart = " DISABLE KERBEROS";
                alterQueryList.add(createAlterUserQuery(disablePart, userName, null));
                log.debug(() -> "Kerberos configuration details for user " + userName + " are disabled. For Application - " + this._applicationName);
            } else {
                log.debug(() -> "Kerberos configuration details for user " + userName + " are unchanged. For Application - " + this._applicationName);
            }

            // SAML
            if (isSAML) {
                Map<String, String> samlDetails = new HashMap<>();
                if (isSAMLConfiguredForUser(connection, userName, samlDetails)) {
                    String dropPart = " DROP IDENTITY FOR SAML PROVIDER " + samlDetails.get("SAML_PROVIDER_NAME");
                    alterQueryList.add(createAlterUserQuery(dropPart, userName, null));
                }

                externalIdentifierSAML = (Util.isNullOrEmpty(externalIdentifierSAML)) ? samlDetails.get("EXTERNAL_IDENTITY") : externalIdentifierSAML;
                SAMLProvider = (Util.isNullOrEmpty(SAMLProvider)) ? samlDetails.get("SAML_PROVIDER_NAME") : SAMLProvider;

                String identityPart = "";
                if (!Util.isNullOrEmpty(externalIdentifierSAML) && !externalIdentifierSAML.trim().equalsIgnoreCase("ANY")) {
                    identityPart = "ADD IDENTITY '" + escapeLiteral(externalIdentifierSAML) + "'";
                } else {
                    identityPart = "ADD IDENTITY ANY";
                }

                if (Util.isNullOrEmpty(SAMLProvider)) {
                    throw new ConnectorException("SAML Identity Provider name can not be empty for SAML authentication");
                }

                String providerPart = " FOR SAML PROVIDER " + SAMLProvider;
                alterQueryList.add(createAlterUserQuery(identityPart, userName, providerPart));

                alterQueryList.add(createAlterUserQuery("ENABLE SAML", userName, null));
                log.warn(() -> "Going to modify SAML configuration details for user " + userName + ". For Application - " + this._applicationName);

            } else if (disableSAML) {
                String disablePart = " DISABLE SAML";
                alterQueryList.add(createAlterUserQuery(disablePart, userName, null));
                log.debug(() -> "SAML configuration details for user " + userName + " are disabled. For Application - " + this._applicationName);
            } else {
                log.debug(() -> "SAML configuration details for user " + userName + " are unchanged. For Application - " + this._applicationName);
            }

            for (String alterQuery : alterQueryList) {
                try (PreparedStatement preparedStatement = connection.prepareStatement(alterQuery)) {
                    executeStatement(preparedStatement, false);
                }
            }

            if (!Util.isNullOrEmpty(alterQueryToUpdateParameters.toString())) {
                stmt = connection.prepareStatement(alterQueryToUpdateParameters.toString());
                executeStatement(stmt, false);
            }

            //Disable password
            if (Util.otob(disablePassword)) {
                disablePassword(connection, userName);
            }
        } catch (Exception ex) {
            // Handle specific error messages from SAP HANA database
            String message = ex.getMessage();
            if (isHanaCloud && isKerberos && Util.isNotNullOrEmpty(message)) {
                if (message.contains("sql syntax error: incorrect syntax near \"FOR\"")) {
                    throw new ConnectorException("Exception while modifying user " + userName
                            + " for Kerberos authentication in SAP HANA Database on Cloud. Exception is " + message);
                }
            }

            throw new ConnectorException(ex);

        } finally {
            closeStatement(stmt);
        }
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
