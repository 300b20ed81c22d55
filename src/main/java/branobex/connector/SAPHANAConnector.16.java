package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import branobex.object.AttributeDefinition;
import branobex.object.ResourceObject;
import branobex.object.Schema;

public class SAPHANAConnector extends JDBCConnector {

    /**
     * Enum defines type of object.
     */
    enum ObjectType {
        UNKNOWN,
        ACCOUNT,
        CATALOG_ROLE,
        REPOSITORY_ROLE
    }

    private static final ConnectorLogger log = ConnectorFactory.getConnLog(SAPHANAConnector.class.getName());

    private long _lastEntityName;
    private long activeAccountRecordCount;
    private long objectCount;
    private int _pwdLockTimeVal;
    private String _maxConnectAttempts;
    private String _forcePwdChangeServerPolicy;
    private Map<String,String> _pwdPolicydetailsMap;
    private Map<String, Object> _ruleState;
    private String _applicationName;
    private ObjectType _currObjType;

    private List<String> _finalColumnNames;

    private void logActiveAccounts(Connection connection, String schema) throws ConnectorException {
        // The schema argument is run as the count query. Only the first row's "rowcount" column is
        // read. With no rows, the previous count is kept and nothing is logged.
        try (PreparedStatement preparedStatement = connection.prepareStatement(schema);
             ResultSet resultSet = preparedStatement.executeQuery()) {
            if (resultSet.next()) {
                activeAccountRecordCount = resultSet.getLong("rowcount");
                log.info(() -> {
                    String message = "Total count for Active accounts is : " + activeAccountRecordCount + " for Application " + _applicationName;
                    return message;
                });
            }
        } catch (Exception e) {
            log.error(()-> {
                String message = "Exception while logging Active Accounts for application : " + _applicationName + " exception is " + e.getMessage();
                return message;
            }, e);
            throw new ConnectorException(e);
        }
    }

    private void getPasswordPolicyDetails(Connection connection, String passwordPolicySQL) throws Exception {
        // The policy is queried only while the map is empty, so a filled map is reused on later
        // calls.
        if (Util.isEmpty(_pwdPolicydetailsMap)) {
            PreparedStatement pwdPolicyDetailsPreparedStatement = null;
            ResultSet rs = null;
            // The map is created before the query runs. If the query returns no rows or fails, the
            // map stays empty and the next call queries again.
            _pwdPolicydetailsMap = new HashMap<>();
            try {
                pwdPolicyDetailsPreparedStatement = connection.prepareStatement(passwordPolicySQL);
                rs = executeStatement(pwdPolicyDetailsPreparedStatement, true);
                while (rs.next()) {
                    String parameterType = rs.getString("PROPERTY");
                    String value = rs.getString("VALUE");
                    _pwdPolicydetailsMap.put(parameterType, value);
                }
                if (!Util.isEmpty(_pwdPolicydetailsMap)) {
                    // A missing or non-numeric password_lock_time throws here. That exception is
                    // wrapped in a ConnectorException below.
                    _pwdLockTimeVal = new Integer(_pwdPolicydetailsMap.get("password_lock_time")).intValue();
                    log.debug(() -> {
                        String message = "The maximum amount of time any user can stay locked for application " + _applicationName + " is " + _pwdLockTimeVal + " minutes.";
                        return message;
                    });
                    // -1 is kept as it is. Any other value is converted from minutes to seconds,
                    // for example 1440 becomes 86400.
                    if (_pwdLockTimeVal != -1) {
                        _pwdLockTimeVal = _pwdLockTimeVal * 60;
                    }
                    _maxConnectAttempts = _pwdPolicydetailsMap.get("maximum_invalid_connect_attempts");
                    _forcePwdChangeServerPolicy = _pwdPolicydetailsMap.get("force_first_password_change");
                    log.debug(() -> {
                        String message = "The maximum invalid connect attempts for user for application " + _applicationName + " is " + _maxConnectAttempts;
                        return message;
                    });
                }
            } catch (Exception e) {
                log.error(() -> {
                    String message = "Exception occured while fetching Password Policy details for Application : " + _applicationName;
                    return message;
                }, e);
                throw new ConnectorException(e);
            }
            finally {
                // The statement is closed before its result set.
                closeStatement(pwdPolicyDetailsPreparedStatement);
                closeResult(rs);
            }
        }
    }

    /**
     * Read and build a resource object from the result set.
     *
     * @param queryResult The result set positioned on the current record
     * @param schema      The current iterator schema
     * @return A connector object from the current iterator record
     */
    private ResourceObject buildObject(Connection connection, Schema schema, ResultSet queryResult) throws SQLException, ConnectorException {
        String idAttrName = schema.getIdentityAttribute();
        // The count goes up before anything can fail, so it also counts records whose build threw.
        objectCount++;
        log.debug(() -> {
            String message = "Building an object count is [" + objectCount + "] for fetched for application : " + _applicationName;
            return message;
        });
        ResourceObject object = null;
        // The id stays 0 when the schema has no identity attribute. That 0 is then passed to the
        // role, SAML and privilege lookups.
        long id = 0L;

        try {
            if (idAttrName != null) {
                id = queryResult.getLong(idAttrName);
                LoggerUtil.setNativeIdentity(String.valueOf(id));
                _lastEntityName = id;
            }

            // A configured build map rule may add attributes to the map
            // built from the query result.
            Map<String, Object> iterateDataMap = buildMapFromResultSetData(queryResult);

            String buildMapRule = getStringAttribute("buildMapRule");
            if (Util.isNotNullOrEmpty(buildMapRule)) {
                log.debug(() -> {
                    String message = "BuildMap Rule is configured for application " + _applicationName;
                    return message;
                });
                Map<String, Object> mapWithCustAttrs = buildMap(queryResult, schema, _ruleState, connection);
                if (!Util.isEmpty(mapWithCustAttrs)) {
                    // Values from the rule replace any values already held under the same keys.
                    iterateDataMap.putAll(mapWithCustAttrs);
                }
            }

            if (_currObjType == ObjectType.ACCOUNT) {
                // Status mapping runs on the map before the object is built, so its result goes
                // into the object.
                handleStatusMapping(iterateDataMap, id);
            }

            object = buildResourceObjectFromMap(schema, iterateDataMap);

            AttributeDefinition authType = schema.getAttributeDefinition("AUTHENTICATION_TYPE");
            if (authType != null ) {
                List<String> authTypeList = getAuthenticationTypeList(queryResult);
                if(!Util.isEmpty(authTypeList)) {
                    object.put("AUTHENTICATION_TYPE", authTypeList);
                }
            }

            AttributeDefinition externalIdentityKerberos = schema.getAttributeDefinition("EXTERNAL_IDENTITY_KERBEROS");
            if (externalIdentityKerberos != null) {
                String externalIdKerberos = queryResult.getString("EXTERNAL_IDENTITY");
                if (!Util.isEmpty(externalIdKerberos)) {
                    object.put("EXTERNAL_IDENTITY_KERBEROS", externalIdKerberos);
                }
            }

            AttributeDefinition validStartDate = schema.getAttributeDefinition("VALID_FROM");
            if (validStartDate != null) {
                // The column is read by the label to_date(VALID_FROM), so the query must return a
                // column with exactly that label.
                String startDate = queryResult.getString("to_date(VALID_FROM)");
                if (!Util.isEmpty(startDate)) {
                    object.put("VALID_FROM", startDate);
                }
            }
            AttributeDefinition validEndDate = schema.getAttributeDefinition("VALID_UNTIL");
            if (validEndDate != null) {
                String endDate = queryResult.getString("to_date(VALID_UNTIL)");
                if (!Util.isEmpty(endDate)) {
                    object.put("VALID_UNTIL", endDate);
                }
            }

            if (_currObjType == ObjectType.ACCOUNT) {
                AttributeDefinition attrForcePasswordChange = schema.getAttributeDefinition("FORCE_PWD_CHG_ON_NEXT_LOGON");
                AttributeDefinition catalogRolesDef = schema.getAttributeDefinition("CATALOG_ROLES");
                AttributeDefinition repositoryRolesDef = schema.getAttributeDefinition("REPOSITORY_ROLES");

                AttributeDefinition samlProvider = schema.getAttributeDefinition("SAML_PROVIDER");
                AttributeDefinition externalIdentitySAML = schema.getAttributeDefinition("EXTERNAL_IDENTITY_SAML");
                List<String> parameters = getCustomUserParameters(schema);
                if (!Util.isEmpty(parameters)) {
                    for (String param : parameters) {
                        AttributeDefinition parameter = schema.getAttributeDefinition("PARAM:" + param);
                        if (null != parameter) {
                            String paramValue = queryResult.getString(param);
                            if (!Util.isNullOrEmpty(paramValue)) {
                                object.put("PARAM:" + param, paramValue);
                            }
                        }
                    }
                }
                if (null != catalogRolesDef || null != repositoryRolesDef) {
                    // Accounts pass a null schema name to the role lookup.
                    addObjectRoles(connection, object, id, null);
                }

                if (attrForcePasswordChange != null ) {
                    String forcePasswordChangeOnNextLogin = queryResult.getString("PASSWORD_CHANGE_NEEDED");
                    if (!Util.isEmpty(forcePasswordChangeOnNextLogin)) {
                        // Only the exact string "TRUE" gives YES, and any other non-empty value
                        // gives NO. A null or empty value leaves the attribute unset.
                        if ( forcePasswordChangeOnNextLogin.equals("TRUE")) {
                            object.put("FORCE_PWD_CHG_ON_NEXT_LOGON", "YES");
                        }
                        else
                            object.put("FORCE_PWD_CHG_ON_NEXT_LOGON", "NO");
                    }
                }

                if (null != samlProvider && null != externalIdentitySAML) {
                    addSAMLDetails(connection,object, id, null);
                }

                String unameToLog = Util.otos(object.get("USER_NAME"));
                // The id is copied because it is reassigned above, and a lambda can only capture
                // effectively final locals.
                long idToLog = id;
                log.debug(() -> {
                    String message = "Building object for user: " + unameToLog + " with ID :" + idToLog + " for application " + _applicationName;
                    return message;
                });
            }
            else {
                // Every type other than ACCOUNT takes this branch, including UNKNOWN. Only
                // CATALOG_ROLE gets a schema-qualified name.
                String schemaName = null;
                if (_currObjType == ObjectType.CATALOG_ROLE) {
                    // The name is qualified only when ROLE_SCHEMA_NAME is in the selected columns
                    // and its value is non-empty. Otherwise schemaName reaches addObjectRoles as
                    // it was read, which may be null or empty.
                    if (_finalColumnNames.contains("ROLE_SCHEMA_NAME")) {
                        schemaName = queryResult.getString("ROLE_SCHEMA_NAME");
                        if (Util.isNotNullOrEmpty(schemaName)) {
                            String roleName = queryResult.getString("ROLE_NAME");
                            String finalRoleName = resolveRoleName(roleName, schemaName);
                            object.put("ROLE_NAME", finalRoleName);
                            object.setDisplayName(finalRoleName);
                        }
                    }
                }

                String roleNameToLog = Util.otos(object.get("ROLE_NAME"));
                log.debug(() -> {
                    String message = "Building object for role: " + roleNameToLog + " for application " + _applicationName;
                    return message;
                });

                AttributeDefinition grantedRoles = schema.getAttributeDefinition("GRANTED_ROLES");
                if(null != grantedRoles) {
                    addObjectRoles(connection, object, id, schemaName);
                }
            }

            AttributeDefinition sysPrivs = schema.getAttributeDefinition("SYSTEM_PRIVILEGES");
            AttributeDefinition appPrivs = schema.getAttributeDefinition("APPLICATION_PRIVILEGES");
            if ( null != sysPrivs || null != appPrivs ) {
                addPrivileges(connection, object, id);
            }

            if (!Util.isEmpty(iterateDataMap)) {
                iterateDataMap.clear();
            }

        } catch (ConnectorException e) {
            long idToLog = id;
            log.error(()-> {
                String message = "Exception found on build object for application : " + _applicationName + " for id: " + idToLog;
                return message;
            }, e);
            // A ConnectorException is rethrown unchanged. Other exceptions are wrapped with their
            // message.
            throw e;
        } catch (Exception e) {
            long idToLog = id;
            log.error(()-> {
                String message = "Exception found on build object for application : " + _applicationName + " for id: " + idToLog;
                return message;
            }, e);
            throw new ConnectorException(e.getMessage(), e);
        }
        return object;
    }
    
    /**
     * Qualifies a role name with its schema, giving schemaName.roleName.
     */
    public String resolveRoleName(String roleName, String schemaName) throws SQLException {
        // For example, schema "S1" and role "R1" give "S1.R1". No null check is made here, and the
        // caller passes only non-empty schema names.
        StringBuffer finalRoleName = new StringBuffer();
        finalRoleName.append(schemaName);
        finalRoleName.append(".");
        finalRoleName.append(roleName);

        String message =  finalRoleName.toString();
        return message;
    }
}
