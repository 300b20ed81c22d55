/*
 * Declares only String constants, one per message key, which the connector code passes when it
 * needs a localized error text or a follow-up suggestion. The keys are grouped by the family token
 * in their names (ORA, HRMS, EBS, JDBC, SYBASE, SQLLOADER, SAPHANA, MSSQL, MSAZURESQLDATABASE,
 * DB2, JWT) and by the step that raises them, such as TEST_CONF, PREOPCHECK, CREATE, AGGREGATE,
 * PROVISION or ITERATE. Many come as an _ERROR key with a matching _SUGGESTION key, but several
 * error keys have no suggestion and several suggestion keys have no error key. There are no
 * methods and no mutable state: each field is a constant variable, so its literal is compiled into
 * every class that reads it, and changing a value means recompiling those classes as well.
 */
package connector.messages;

/**
 * Message Keys for jdbc connector
 */
public interface JdbcConnectorMessageKeys {

    /**
     * Inside an interface every field is implicitly public, static and final, so these modifiers
     * change nothing. A class that implements this interface can use the names without
     * qualification. This key and the next two share one pattern and differ only in their leading
     * family word.
     */
    public static final String ORA_MSG_WITH_SUGGESTION = "ora_msg_with_suggestion";

    /**
     * Same shape as the key above, but with the HRMS family word placed between the ora prefix and
     * the msg_with_suggestion suffix. Keep that word order if a sibling key is added, because the
     * key text has to match exactly wherever the message is resolved.
     */
    public static final String ORA_HRMS_MSG_WITH_SUGGESTION = "ora_hrms_msg_with_suggestion";

    /**
     * The generic JDBC form of the with_suggestion pattern. It carries no vendor word, so code
     * paths that are not tied to a specific database can use it.
     */
    public static final String JDBC_MSG_WITH_SUGGESTION = "jdbc_msg_with_suggestion";

    /**
     * One of three keys that have no family prefix at all. These three cover query syntax, general
     * SQL and subquery failures, so they can be shared by any connector that runs statements.
     */
    public static final String QUERY_SYNTAX_ERROR = "query_syntax_error";

    /**
     * Broadest of the unprefixed SQL keys. The value is simply the constant name in lower case,
     * which is the convention most keys in this interface follow.
     */
    public static final String SQL_ERROR = "sql_error";

    /**
     * Kept apart from the general SQL key so that a failing subquery can be reported with its own
     * text rather than the generic one.
     */
    public static final String SUBQUERY_ERROR = "subquery_error";


    // Oracle EBS constants start

    public static final String CON_TEST_CONF_ORACLE_EBS_EXCEPTION_ERROR = "con_test_conf_oracle_ebs_exception_error";

    /**
     * The value keeps the camel-case fragment insufficientPermission even though the constant name
     * is all upper case. Lower-casing the constant name therefore does not reproduce the key, and
     * anyone adding a sibling key must copy the exact mixed case used in the value.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INSUFFICIENTPERMISSION_EXCEPTION_SUGGESTION = "con_test_conf_oracle_ebs_insufficientPermission_exception_suggestion";

    // InsufficientPermission Exception suggestion for error code ORA-01045
    public static final String CON_TEST_CONF_ORACLE_EBS_INSUFFICIENTPERMISSION_EXCEPTION_01045_SUGGESTION = "con_test_conf_oracle_ebs_insufficientPermission_exception_01045_suggestion";

    /**
     * This EBS invalid-config group holds only suggestion keys. The one error key for the whole
     * EBS test-configuration block is CON_TEST_CONF_ORACLE_EBS_EXCEPTION_ERROR above, so a
     * suggestion chosen from this group is paired with that shared error key rather than with an
     * error key of its own.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_WRONG_HOST_PORT_SUGGESTION = "con_test_conf_oracle_ebs_invalidconfig_exception_wrong_host_port_suggestion";

    /**
     * Wrong user or password gets a separate suggestion key from wrong host or port. That lets the
     * caller point the user at credentials or at addressing independently.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_WRONG_USER_PASSWORD_SUGGESTION = "con_test_conf_oracle_ebs_invalidconfig_exception_wrong_user_password_suggestion";

    /**
     * Covers a wrong SID. Like the other keys in this group, it has no error partner of its own.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_WRONG_SID_SUGGESTION = "con_test_conf_oracle_ebs_invalidconfig_exception_wrong_sid_suggestion";

    /**
     * Two driver-related suggestion keys sit next to each other: this one says invalid_jdbc_driver
     * and the next says invalid_driver. The values differ, so callers must pick the exact constant
     * they mean.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_INVALID_JDBC_DRIVER_SUGGESTION = "con_test_conf_oracle_ebs_invalidconfig_exception_invalid_jdbc_driver_suggestion";

    /**
     * Distinct from the invalid_jdbc_driver key above only by the missing jdbc word, in both the
     * constant name and the value.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_INVALID_DRIVER_SUGGESTION = "con_test_conf_oracle_ebs_invalidconfig_exception_invalid_driver_suggestion";

    /**
     * Password-expiry suggestion for EBS. A separately named key with the same purpose exists for
     * the non-EBS test configuration further down; the two are not interchangeable.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_PASSWORD_EXPIRE_SUGGESTION = "con_test_conf_oracle_ebs_invalidconfig_exception_password_expire_suggestion";

    /**
     * The EBS user-lock suggestion is filed under the insufficientPermission category. The
     * matching HRMS user-lock key further down is filed under invalidconfig instead, so the
     * category word is not uniform across families and has to be copied per constant.
     */
    public static final String CON_TEST_CONF_ORACLE_EBS_INSUFFICIENTPERMISSION_EXCEPTION_USERLOCK_SUGGESTION = "con_test_conf_oracle_ebs_insufficientPermission_exception_userlock_suggestion";

    // Oracle EBS constants end


    public static final String CON_TEST_CONF_ORACLE_INSUFFICIENTPERMISSION_EXCEPTION_01045_ERROR = "con_test_conf_oracle_insufficientPermission_exception_01045_error";

    /**
     * The error key above and this suggestion form a pair that differ only in their last word. The
     * numeric code is kept as text in both the name and the value, including its leading zero, so
     * 01045 and 1045 would be different keys.
     */
    public static final String CON_TEST_CONF_ORACLE_INSUFFICIENTPERMISSION_EXCEPTION_01045_SUGGESTION = "con_test_conf_oracle_insufficientPermission_exception_01045_suggestion";

    /**
     * Start of numeric-code pairs for the non-EBS test configuration. Each code gets an _error and
     * a _suggestion key that share everything except the final word.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_01017_ERROR = "con_test_conf_oracle_invalidconfig_exception_01017_error";

    /**
     * Suggestion partner of the 01017 error key above. The same code appears again later with the
     * PREOPCHECK prefix as a separate pair.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_01017_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_01017_suggestion";

    /**
     * Error half of the 12505 pair. The code is a five-digit string here, with no leading-zero
     * padding needed.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_12505_ERROR = "con_test_conf_oracle_invalidconfig_exception_12505_error";

    /**
     * Suggestion half of the 12505 pair. A PREOPCHECK copy of this pair exists further down.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_12505_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_12505_suggestion";



    //Begin Oracle Connector error message
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_ADDITIONALPARAM_ERROR_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_additionalparam_error_suggestion";

    /**
     * The additionalparam keys are suggestion-only. This one adds the client word and sits between
     * the plain additionalparam suggestion above and the algorithm variant below; none of the
     * three has a matching error key.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_ADDITIONALPARAM_CLIENT_ERROR_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_additionalparam_client_error_suggestion";

    /**
     * The last of the three additionalparam suggestion keys, distinguished by the algorithm word.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_ADDITIONALPARAM_ALGORITHM_ERROR_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_additionalparam_algorithm_error_suggestion";

    /**
     * HRMS counterpart of the 01045 test-configuration pair. The value spells the category as
     * insufficientPermission in camel case, as the non-HRMS key does.
     */
    public static final String CON_TEST_CONF_ORACLE_HRMS_INSUFFICIENTPERMISSION_EXCEPTION_01045_ERROR = "con_test_conf_oracle_hrms_insufficientPermission_exception_01045_error";

    /**
     * Suggestion half of the HRMS 01045 pair. It differs from the non-HRMS one only by the hrms
     * word after oracle.
     */
    public static final String CON_TEST_CONF_ORACLE_HRMS_INSUFFICIENTPERMISSION_EXCEPTION_01045_SUGGESTION = "con_test_conf_oracle_hrms_insufficientPermission_exception_01045_suggestion";

    /**
     * Error half of the 28000 pair for test configuration.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_28000_ERROR = "con_test_conf_oracle_invalidconfig_exception_28000_error";

    /**
     * Suggestion half of the 28000 pair. PREOPCHECK has its own 28000 pair later in the file.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_28000_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_28000_suggestion";

    /**
     * Error half of the 01089 pair. As with the other codes, the leading zero is part of the key
     * text.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_01089_ERROR = "con_test_conf_oracle_invalidconfig_exception_01089_error";

    /**
     * Suggestion half of the 01089 pair.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_01089_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_01089_suggestion";

    /**
     * Unlike the numeric pairs, this error key is chosen by a condition (a null password) rather
     * than by a code, but it follows the same _error and _suggestion naming.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_NULL_PASSWORD_ERROR = "con_test_conf_oracle_invalidconfig_exception_null_password_error";

    /**
     * Suggestion partner of the null-password error above. HRMS has its own null-password
     * suggestion key two entries below.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_NULL_PASSWORD_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_null_password_suggestion";

    /**
     * HRMS invalid-config uses one shared error key. The network, null-password and user-lock keys
     * after it are suggestions only, which mirrors the EBS layout earlier in the file.
     */
    public static final String CON_TEST_CONF_ORACLE_HRMS_INVALIDCONFIG_EXCEPTION_ERROR = "con_test_conf_oracle_hrms_invalidconfig_exception_error";

    /**
     * Network suggestion specific to HRMS. The generic non-HRMS network suggestion is a separate
     * key further down.
     */
    public static final String CON_TEST_CONF_ORACLE_HRMS_INVALIDCONFIG_EXCEPTION_NETWORK_SUGGESTION = "con_test_conf_oracle_hrms_invalidconfig_exception_network_suggestion";

    /**
     * HRMS null-password suggestion. It has no HRMS-specific error key, so it goes with the shared
     * HRMS invalid-config error above.
     */
    public static final String CON_TEST_CONF_ORACLE_HRMS_INVALIDCONFIG_EXCEPTION_NULL_PASSWORD_SUGGESTION = "con_test_conf_oracle_hrms_invalidconfig_exception_null_password_suggestion";

    /**
     * HRMS user-lock suggestion under the invalidconfig category. The EBS user-lock key uses
     * insufficientPermission instead.
     */
    public static final String CON_TEST_CONF_ORACLE_HRMS_INVALIDCONFIG_EXCEPTION_USERLOCK_SUGGESTION = "con_test_conf_oracle_hrms_invalidconfig_exception_userlock_suggestion";

    /**
     * Here the suggestion is declared before its error key. Declaration order inside an interface
     * has no effect on lookup, so pairs may appear in either order.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_PASSWORD_EXPIRE_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_password_expire_suggestion";

    /**
     * Error half of the password-expire pair for non-EBS test configuration.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_PASSWORD_EXPIRE_ERROR = "con_test_conf_oracle_invalidconfig_exception_password_expire_error";

    /**
     * The value keeps the Java class name ClassNotFoundException in its original mixed case. The
     * constant name spells it in upper case with no separators, so the two cannot be derived from
     * each other by a simple case change.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_CLASSNOTFOUNDEXCEPTION_ERROR = "con_test_conf_oracle_invalidconfig_exception_ClassNotFoundException_error";

    /**
     * Suggestion half of the ClassNotFoundException pair, using the same mixed-case fragment in
     * its value.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_CLASSNOTFOUNDEXCEPTION_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_ClassNotFoundException_suggestion";

    /**
     * Error half of the network pair for this family's test configuration.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_NETWORK_ERROR = "con_test_conf_oracle_invalidconfig_exception_network_error";

    /**
     * Suggestion half of the network pair. The JDBC pair below uses the same shape with jdbc in
     * place of oracle.
     */
    public static final String CON_TEST_CONF_ORACLE_INVALIDCONFIG_EXCEPTION_NETWORK_SUGGESTION = "con_test_conf_oracle_invalidconfig_exception_network_suggestion";
    //End Oracle Connector error message

    public static final String CON_TEST_CONF_JDBC_INVALIDCONFIG_EXCEPTION_NETWORK_ERROR = "con_test_conf_jdbc_invalidconfig_exception_network_error";

    /**
     * A variant of the JDBC network error key with a classnotfound suffix. No suggestion key with
     * this suffix exists in the file.
     */
    public static final String CON_TEST_CONF_JDBC_INVALIDCONFIG_EXCEPTION_NETWORK_ERROR_CLASSNOTFOUND = "con_test_conf_jdbc_invalidconfig_exception_network_error_classnotfound";

    /**
     * JDBC network suggestion key. It has no vendor word, so it serves the generic JDBC test
     * configuration.
     */
    public static final String CON_TEST_CONF_JDBC_INVALIDCONFIG_EXCEPTION_NETWORK_SUGGESTION = "con_test_conf_jdbc_invalidconfig_exception_network_suggestion";

    /**
     * Start of code-keyed pairs for SYBASE. The codes mix digits and letters (01ZZZ, JZ003, JZ00L
     * and so on) and are kept in upper case inside otherwise lower-case values, so the case must
     * match exactly.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_01ZZZ_ERROR = "con_test_conf_sybase_invalidconfig_exception_01ZZZ_error";

    /**
     * Suggestion half of the 01ZZZ pair.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_01ZZZ_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_01ZZZ_suggestion";

    /**
     * SYBASE ClassNotFoundException error key. Like the other families, it keeps the mixed-case
     * class name in the value.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_CLASSNOTFOUNDEXCEPTION_ERROR = "con_test_conf_sybase_invalidconfig_exception_ClassNotFoundException_error";

    /**
     * SYBASE ClassNotFoundException suggestion, the partner of the error key above.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_CLASSNOTFOUNDEXCEPTION_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_ClassNotFoundException_suggestion";

    /**
     * JZ003 error key. The code text contains the digit zero, not the letter O, and typing the
     * wrong one would give a different key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ003_ERROR = "con_test_conf_sybase_invalidconfig_exception_JZ003_error";

    /**
     * JZ003 suggestion key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ003_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_JZ003_suggestion";

    /**
     * JZ00L error key. It has two zeros followed by the letter L.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ00L_ERROR = "con_test_conf_sybase_invalidconfig_exception_JZ00L_error";

    /**
     * JZ00L suggestion key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ00L_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_JZ00L_suggestion";

    /**
     * JZ006 error key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ006_ERROR = "con_test_conf_sybase_invalidconfig_exception_JZ006_error";

    /**
     * JZ006 suggestion key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ006_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_JZ006_suggestion";

    /**
     * JZ0PN error key. The third character is the digit zero.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ0PN_ERROR = "con_test_conf_sybase_invalidconfig_exception_JZ0PN_error";

    /**
     * JZ0PN suggestion key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ0PN_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_JZ0PN_suggestion";

    /**
     * JZ0SJ error key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ0SJ_ERROR = "con_test_conf_sybase_invalidconfig_exception_JZ0SJ_error";

    /**
     * JZ0SJ suggestion key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ0SJ_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_JZ0SJ_suggestion";

    /**
     * JZ0D5 error key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ0D5_ERROR = "con_test_conf_sybase_invalidconfig_exception_JZ0D5_error";

    /**
     * JZ0D5 suggestion key, the last of the code-keyed SYBASE pairs.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_JZ0D5_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_JZ0D5_suggestion";

    /**
     * From here on the SYBASE pairs are chosen by condition (driver, invalid database, user
     * access) rather than by a code string.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_DRIVER_ERROR = "con_test_conf_sybase_invalidconfig_exception_driver_error";

    /**
     * Suggestion half of the SYBASE driver pair.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_DRIVER_SUGGESTION = "con_test_conf_sybase_invalidconfig_exception_driver_suggestion";

    /**
     * The extra space before the literal has no effect, because only the string value is part of
     * the key.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_INVALID_DB_ERROR =  "con_test_conf_sybase_invalidconfig_exception_invalid_db_error";

    /**
     * Suggestion half of the invalid-database pair. The missing space before the equals sign is
     * likewise irrelevant.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_INVALID_DB_SUGGESTION= "con_test_conf_sybase_invalidconfig_exception_invalid_db_suggestion";

    /**
     * Error half of the invalid user access pair.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_INVALID_USER_ACCESS_ERROR = "con_test_conf_sybase_invalidconfig_exception_invalid_user_access_error";

    /**
     * Suggestion half of the invalid user access pair.
     */
    public static final String CON_TEST_CONF_SYBASE_INVALIDCONFIG_EXCEPTION_INVALID_USER_ACCESS_SUGGESTION= "con_test_conf_sybase_invalidconfig_exception_invalid_user_access_suggestion";

    /**
     * The SQLLOADER keys in this run are suggestions only, covering wrong credentials, an invalid
     * query and bad data-file locations.
     */
    public static final String CON_TEST_CONF_SQLLOADER_INVALIDCONFIG_EXCEPTION_WRONG_USER_PASSWORD_SUGGESTION= "con_test_conf_sqlloader_invalidconfig_exception_wrong_user_password_suggestion";

    /**
     * SQLLOADER suggestion for an invalid SQL query.
     */
    public static final String CON_TEST_CONF_SQLLOADER_INVALID_SQL_QUERY_SUGGESTION = "con_test_conf_sqlloader_invalid_sql_query_suggestion";

    /**
     * Suggestion for a bad local data-file location. The next key handles the HTTP case together
     * with the SQL case.
     */
    public static final String CON_TEST_CONF_SQLLOADER_INVALID_DATAFILE_LOCATION_SUGGESTION = "con_test_conf_sqlloader_invalid_datafile_location_suggestion";

    /**
     * One key covers either an invalid HTTP data-file location or invalid SQL, so the resulting
     * message cannot tell the two causes apart.
     */
    public static final String CON_TEST_CONF_SQLLOADER_INVALID_HTTP_DATAFILE_LOCATION_OR_SQL_SUGGESTION = "con_test_conf_sqlloader_invalid_http_datafile_location_or_sql_suggestion";

    /**
     * Generic connection-failure key with no family or step prefix.
     */
    public static final String CONNECTION_EXCEPTION = "connection_exception";

    // PeopleSoft constants start

    public static final String ERROR_MESSAGE_CUSTOM_PROVISIONING_CONFIGURATION = "error_message_custom_provisioning_configuration";

    /**
     * The blank user or password case and the blank host or port case get separate keys. This lets
     * a test configuration report which pair of inputs was empty.
     */
    public static final String ERROR_MESSAGE_BLANK_USERPASS_FOR_PEOPLESOFT_TEST_CONFIGURATION = "error_message_blank_userpass_for_peoplesoft_test_configuration";

    /**
     * Host and port are reported together under one key, so the message does not say which of the
     * two was blank.
     */
    public static final String ERROR_MESSAGE_BLANK_HOSTPORT_FOR_PEOPLESOFT_TEST_CONFIGURATION = "error_message_blank_hostport_for_peoplesoft_test_configuration";

    // PeopleSoft constants end

     public static final String ERROR_MESSAGE_SAP_DESTINATION_GET_FAILED = "error_message_sap_destination_get_failed";
     //SAP Error message regarding self service enablement
     public static final String SAP_SELF_SERVICE_ENABLE_ERROR = "sap_self_service_enable_error";
     //SAP Error message regarding from date and to date when not in proper format
     public static final String SAP_INVALID_DATE_FORMAT_ERROR = "sap_invalid_date_format_error";
     //SAP Error message regarding from date and to date when not validated properly
     public static final String SAP_DATE_VALIDATION_ERROR = "sap_date_validation_error";
     //SAP Error message regarding to date when from date is after to date
     public static final String SAP_START_DATE_BEFORE_END_DATE_ERROR = "sap_start_date_before_end_date_error";
     //SAP Error message regarding from date and to date when not formated properly
     public static final String SAP_DATE_FORMATTING_ERROR = "sap_date_formatting_error";
     //SAP Error message regarding a deprecated jar
     public static final String SAP_DEPRECATED_JAR_ERROR = "sap_deprecated_jar_error";

     /**
      * Suggestion partner of SAP_DEPRECATED_JAR_ERROR. It is the only key in this run that carries
      * a suggestion; the date-related keys above are error keys only.
      */
     public static final String SAP_DEPRECATED_JAR_SUGGESTION = "sap_deprecated_jar_suggestion";


    // JWT message keys - start
    public static final String JWT_ERR_CLIENT_ID_EMPTY = "jwt_err_client_id_empty";

    /**
     * Each JWT key names a single required input that was empty: client id, client secret, issuer,
     * subject, token URL and audience each have their own key.
     */
    public static final String JWT_ERR_CLIENT_SECRET_EMPTY = "jwt_err_client_secret_empty";

    /**
     * Issuer-empty key for JWT settings.
     */
    public static final String JWT_ERR_ISSUER_EMPTY = "jwt_err_issuer_empty";

    /**
     * Subject-empty key for JWT settings.
     */
    public static final String JWT_ERR_SUBJECT_EMPTY = "jwt_err_subject_empty";

    /**
     * Token-URL-empty key for JWT settings.
     */
    public static final String JWT_ERR_TOKEN_URL_EMPTY = "jwt_err_token_url_empty";

    /**
     * Audience-empty key for JWT settings.
     */
    public static final String JWT_ERR_AUDIENCE_EMPTY = "jwt_err_audience_empty";

    /**
     * Parsing failure of the private key. This is separate from the key below, which covers a
     * missing key or password.
     */
    public static final String JWT_ERR_PRIVATE_KEY_PARSING = "jwt_err_private_key_parsing";

    /**
     * A single key covers an empty private key and an empty password alike, so the message cannot
     * say which of the two is missing.
     */
    public static final String JWT_ERR_PRIVATE_KEY_OR_PASSWORD_EMPTY = "jwt_err_private_key_or_password_empty";
    // JWT message keys - end

    // Sap hana testconfiguration error messages
    public static final String CON_TEST_CONF_SAPHANA_INVALIDCONFIG_EXCEPTION_SUGGESTION = "con_test_conf_saphana_invalidconfig_exception_suggestion";

    /**
     * The SAPHANA test-configuration keys are suggestions only. This one covers the case where no
     * suitable driver is found, distinct from the missing NGDBC jar key two entries below.
     */
    public static final String CON_TEST_CONF_SAPHANA_NOSUITABLEDRIVERFOUND_EXCEPTION_SUGGESTION = "con_test_conf_saphana_nosuitabledriverfound_exception_suggestion";

    /**
     * Suggestion key for the managed system being down.
     */
    public static final String CON_TEST_CONF_SAPHANA_MANAGESYSTEMDOWN_EXCEPTION_SUGGESTION = "con_test_conf_saphana_managesystemdown_exception_suggestion";

    /**
     * The NGDBC token is kept in lower case inside the value, as ngdbc.
     */
    public static final String CON_TEST_CONF_SAPHANA_MISSINGNGDBCJAR_EXCEPTION_SUGGESTION = "con_test_conf_saphana_missingngdbcjar_exception_suggestion";

    /**
     * Suggestion key for an incorrect host.
     */
    public static final String CON_TEST_CONF_SAPHANA_INCORRECTHOST_EXCEPTION_SUGGESTION = "con_test_conf_saphana_incorrecthost_exception_suggestion";

    /**
     * Two SSL suggestion keys follow: one for the certificate and one for the URL.
     */
    public static final String CON_TEST_CONF_SAPHANA_SSL_CERTIFICATE_EXCEPTION_SUGGESTION = "con_test_conf_saphana_ssl_certificate_exception_suggestion";

    /**
     * SSL URL suggestion, the second of the two SSL keys.
     */
    public static final String CON_TEST_CONF_SAPHANA_SSL_URL_EXCEPTION_SUGGESTION = "con_test_conf_saphana_ssl_url_exception_suggestion";
    // Sap hana test configuration error messages

    //sap hana aggregate error messages
    public static final String CON_SAPHANA_EXCEPTION_DEFAULT_ERROR = "con_saphana_exception_default_error";

    /**
     * Aggregation date-format pair for SAPHANA. Its value starts with con_saphana, not
     * con_test_conf_saphana, because it belongs to aggregation rather than test configuration.
     */
    public static final String CON_SAPHANA_INVALID_DATE_FORMAT_ERROR = "con_saphana_invalid_date_format_error";

    /**
     * Suggestion half of the SAPHANA date-format pair.
     */
    public static final String CON_SAPHANA_INVALID_DATE_FORMAT_SUGGESTION = "con_saphana_invalid_date_format_suggestion";
    //end sap hana aggregate error messages

    //Begin Oracle Connector error message
    public static final String CON_JDBC_EXCEPTION_DEFAULT_ERROR = "con_jdbc_exception_default_error";

    /**
     * From here the block mixes several families under one heading, each with its own
     * _default_error or default key.
     */
    public static final String CON_ERROR_DEFAULT_PEOPLESOFT = "con_error_default_peoplesoft";

    /**
     * Component-interface permission pair; the suggestion key follows directly.
     */
    public static final String CON_ERROR_COMPONENT_INTERFACE_PERM_MISSING = "con_error_component_interface_perm_missing";

    /**
     * Suggestion half of the component-interface permission pair.
     */
    public static final String CON_ERROR_COMPONENT_INTERFACE_PERM_MISSING_SUGGESTION = "con_error_component_interface_perm_missing_suggestion";

    /**
     * Error key for a ClassNotFoundException tied to the psjoa jar. Here the value is all lower
     * case, unlike the mixed-case ClassNotFoundException keys elsewhere.
     */
    public static final String CON_ERROR_CLASSNOTFOUNDEXCEPTION_PSJOA_JAR = "con_error_classnotfoundexception_psjoa_jar";

    /**
     * Suggestion half of the psjoa jar pair.
     */
    public static final String CON_ERROR_CLASSNOTFOUNDEXCEPTION_PSJOA_JAR_SUGGESTION = "con_error_classnotfoundexception_psjoa_jar_suggestion";

    /**
     * Default error key for the ORA family, separate from the HRMS and EBS default keys.
     */
    public static final String CON_ORACLE_EXCEPTION_DEFAULT_ERROR = "con_oracle_exception_default_error";

    /**
     * Invalid role name key. The missing space before the equals sign has no effect.
     */
    public static final String CON_ORACLE_EXCEPTION_INVALID_ROLENAME_ERROR= "con_oracle_exception_invalid_rolename_error";

    /**
     * Invalid password key for ORA operations other than test configuration.
     */
    public static final String CON_ORACLE_EXCEPTION_INVALIDPASSWORD_ERROR = "con_oracle_exception_invalidpassword_error";

    /**
     * Invalid user key for ORA operations.
     */
    public static final String CON_ORACLE_EXCEPTION_INVALIDUSER_ERROR = "con_oracle_exception_invaliduser_error";

    /**
     * HRMS default error, one of three separate per-family default keys.
     */
    public static final String CON_ORACLE_HRMS_EXCEPTION_DEFAULT_ERROR = "con_oracle_hrms_exception_default_error";

    /**
     * Generic getObject SQL failure key with no family word.
     */
    public static final String GETOBJECTSQL_ERROR = "getobjectsql_error";

    /**
     * Generic user permission key with no family word.
     */
    public static final String USER_PERMISSION_ERROR = "user_permission_error";

    /**
     * Generic JDBC connection failure key, distinct from CONNECTION_EXCEPTION above.
     */
    public static final String CON_JDBC_CONNECTION_FAILURE_ERROR = "con_jdbc_connection_failure_error";

    /**
     * Enable-deleted keys: a generic ORA error key, then a 01918 pair, then 00972 and 01031
     * suggestions that have no error key of their own.
     */
    public static final String CON_ENABLE_DELETED_ORACLE_EXCEPTION_ORA_ERROR = "con_enable_deleted_oracle_exception_ora_error";

    /**
     * Error half of the enable-deleted 01918 pair.
     */
    public static final String CON_ENABLE_DELETED_ORACLE_EXCEPTION_ORA_01918_ERROR = "con_enable_deleted_oracle_exception_ora_01918_error";

    /**
     * Suggestion half of the enable-deleted 01918 pair. Its value ends in error_suggestion rather
     * than suggestion, so the naming differs from the test-configuration pairs.
     */
    public static final String CON_ENABLE_DELETED_ORACLE_EXCEPTION_ORA_01918_ERROR_SUGGESTION = "con_enable_deleted_oracle_exception_ora_01918_error_suggestion";

    /**
     * Suggestion-only key for 00972 during enable-deleted.
     */
    public static final String CON_ENABLE_DELETED_ORACLE_EXCEPTION_ORA_00972_ERROR_SUGGESTION = "con_enable_deleted_oracle_exception_ora_00972_error_suggestion";

    /**
     * Suggestion-only key for 01031 during enable-deleted.
     */
    public static final String CON_ENABLE_DELETED_ORACLE_EXCEPTION_ORA_01031_ERROR_SUGGESTION = "con_enable_deleted_oracle_exception_ora_01031_error_suggestion";

    /**
     * The create keys in this run are error keys chosen by condition (identity, tablespace,
     * profile, quota, column, role); none has a suggestion partner.
     */
    public static final String CON_CREATE_ORACLE_NATIVE_IDENTITY_NOT_EXIST_ERROR = "con_create_oracle_native_identity_not_exist_error";

    /**
     * Tablespace and profile permission problems share one create error key.
     */
    public static final String CON_CREATE_ORACLE_TABLESPACE_PROFILES_PERMISSION_ERROR = "con_create_oracle_tablespace_profiles_permission_error";

    /**
     * Wrong tablespace given on create. Note that table_space is split here, unlike tablespace in
     * the key above.
     */
    public static final String CON_CREATE_ORACLE_WRONG_TABLE_SPACE_PROVIDED_ERROR = "con_create_oracle_wrong_table_space_provided_error";

    /**
     * Wrong profile given on create.
     */
    public static final String CON_CREATE_ORACLE_WRONG_PROFILE_PROVIDED_ERROR = "con_create_oracle_wrong_profile_provided_error";

    /**
     * Wrong quota space given on create.
     */
    public static final String CON_CREATE_ORACLE_WRONG_QUOTA_SPACE_PROVIDED_ERROR = "con_create_oracle_wrong_quota_space_provided_error";

    /**
     * Column already exists on create.
     */
    public static final String CON_CREATE_ORACLE_COLUMN_EXIST_ERROR = "con_create_oracle_column_exist_error";

    /**
     * Role privileges already exist on create.
     */
    public static final String CON_CREATE_ORACLE_ROLE_PRIVILEGES_EXIST_ERROR = "con_create_oracle_role_privileges_exist_error";

    /**
     * Identity attribute already exists on create.
     */
    public static final String CON_CREATE_ORACLE_IDENTITYATTR_EXIST_ERROR = "con_create_oracle_identityattr_exist_error";

    /**
     * Role already exists on create.
     */
    public static final String CON_CREATE_ORACLE_ROLE_EXIST_ERROR = "con_create_oracle_role_exist_error";

    /**
     * Role name not provided on create.
     */
    public static final String CON_CREATE_ORACLE_ROLE_NAME_NOT_PROVIDED_ERROR = "con_create_oracle_role_name_not_provided_error";

    /**
     * This value ends in message rather than error, breaking the suffix pattern of the keys around
     * it.
     */
    public static final String CON_CREATE_ORACLE_INVALID_PERMISSION_MESSAGE = "con_create_oracle_invalid_permission_message";

    /**
     * Create 01920 pair. The value spells objectexists as one word, while the provision key for
     * the same code uses object_exist.
     */
    public static final String CON_CREATE_ORACLE_OBJECTEXISTS_EXCEPTION_ORA_01920_ERROR = "con_create_oracle_objectexists_exception_ora_01920_error";

    /**
     * Suggestion half of the create 01920 pair.
     */
    public static final String CON_CREATE_ORACLE_OBJECTEXISTS_EXCEPTION_ORA_01920_ERROR_SUGGESTION = "con_create_oracle_objectexists_exception_ora_01920_error_suggestion";

    /**
     * Role-assignment pair filed under invalidconfig on create.
     */
    public static final String CON_CREATE_ORACLE_INVALIDCONFIG_EXCEPTION_ROLE_ASSIGNMENT_ERROR = "con_create_oracle_invalidconfig_exception_role_assignment_error";

    /**
     * Suggestion half of the role-assignment pair.
     */
    public static final String CON_CREATE_ORACLE_INVALIDCONFIG_EXCEPTION_ROLE_ASSIGNMENT_ERROR_SUGGESTION = "con_create_oracle_invalidconfig_exception_role_assignment_error_suggestion";

    /**
     * Error key for 00972 on create under invalidresponse. Enable-deleted has only a suggestion
     * key for this code.
     */
    public static final String CON_CREATE_ORACLE_INVALIDRESPONSE_EXCEPTION_ORA_00972_ERROR = "con_create_oracle_invalidresponse_exception_ora_00972_error";

    /**
     * Suggestion half of the create 00972 pair.
     */
    public static final String CON_CREATE_ORACLE_INVALIDRESPONSE_EXCEPTION_ORA_00972_ERROR_SUGGESTION = "con_create_oracle_invalidresponse_exception_ora_00972_error_suggestion";

    /**
     * Error key for 00922 on create.
     */
    public static final String CON_CREATE_ORACLE_INVALIDRESPONSE_EXCEPTION_ORA_00922_ERROR = "con_create_oracle_invalidresponse_exception_ora_00922_error";

    /**
     * Suggestion half of the create 00922 pair.
     */
    public static final String CON_CREATE_ORACLE_INVALIDRESPONSE_EXCEPTION_ORA_00922_ERROR_SUGGESTION = "con_create_oracle_invalidresponse_exception_ora_00922_error_suggestion";

    /**
     * Error key for 00959 on create. The value spells invalid_request with an underscore, unlike
     * invalidresponse above.
     */
    public static final String CON_CREATE_ORACLE_INVALID_REQUEST_EXCEPTION_ORA_00959_ERROR = "con_create_oracle_invalid_request_exception_ora_00959_error";

    /**
     * Suggestion half of the create 00959 pair.
     */
    public static final String CON_CREATE_ORACLE_INVALID_REQUEST_EXCEPTION_ORA_00959_ERROR_SUGGESTION = "con_create_oracle_invalid_request_exception_ora_00959_error_suggestion";

    /**
     * Error key for 02380 on create.
     */
    public static final String CON_CREATE_ORACLE_INVALID_REQUEST_EXCEPTION_ORA_02380_ERROR = "con_create_oracle_invalid_request_exception_ora_02380_error";

    /**
     * Suggestion half of the create 02380 pair.
     */
    public static final String CON_CREATE_ORACLE_INVALID_REQUEST_EXCEPTION_ORA_02380_ERROR_SUGGESTION = "con_create_oracle_invalid_request_exception_ora_02380_error_suggestion";

    /**
     * Aggregate 00942 pair for HRMS under insufficientPermission. The get-object keys for the same
     * code sit under invalidconfig, so the category word depends on the step.
     */
    public static final String CON_AGGREGATE_ORACLE_HRMS_INSUFFICIENTPERMISSION_EXCEPTION_00942_ERROR = "con_aggregate_oracle_hrms_insufficientPermission_exception_00942_error";

    /**
     * Suggestion half of the HRMS aggregate 00942 pair.
     */
    public static final String CON_AGGREGATE_ORACLE_HRMS_INSUFFICIENTPERMISSION_EXCEPTION_00942_SUGGESTION = "con_aggregate_oracle_hrms_insufficientPermission_exception_00942_suggestion";

    /**
     * HRMS aggregate 01045 error key.
     */
    public static final String CON_AGGREGATE_ORACLE_HRMS_INSUFFICIENTPERMISSION_EXCEPTION_01045_ERROR = "con_aggregate_oracle_hrms_insufficientPermission_exception_01045_error";

    /**
     * HRMS aggregate 01045 suggestion key.
     */
    public static final String CON_AGGREGATE_ORACLE_HRMS_INSUFFICIENTPERMISSION_EXCEPTION_01045_SUGGESTION = "con_aggregate_oracle_hrms_insufficientPermission_exception_01045_suggestion";

    /**
     * Non-HRMS aggregate 01045 error key. It differs from the HRMS one only by the missing hrms
     * word.
     */
    public static final String CON_AGGREGATE_ORACLE_INSUFFICIENTPERMISSION_EXCEPTION_01045_ERROR = "con_aggregate_oracle_insufficientPermission_exception_01045_error";

    /**
     * Non-HRMS aggregate 01045 suggestion key.
     */
    public static final String CON_AGGREGATE_ORACLE_INSUFFICIENTPERMISSION_EXCEPTION_01045_SUGGESTION = "con_aggregate_oracle_insufficientPermission_exception_01045_suggestion";

    /**
     * Get-object 00942 error key for EBS.
     */
    public static final String CON_GET_OBJECT_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_00942_ERROR = "con_get_object_oracle_ebs_invalidconfig_exception_00942_error";

    /**
     * Get-object 00942 suggestion key for EBS.
     */
    public static final String CON_GET_OBJECT_ORACLE_EBS_INVALIDCONFIG_EXCEPTION_00942_SUGGESTION = "con_get_object_oracle_ebs_invalidconfig_exception_00942_suggestion";

    /**
     * Get-object 00942 error key for HRMS, with the same shape as the EBS key above.
     */
    public static final String CON_GET_OBJECT_ORACLE_HRMS_INVALIDCONFIG_EXCEPTION_00942_ERROR = "con_get_object_oracle_hrms_invalidconfig_exception_00942_error";

    /**
     * Get-object 00942 suggestion key for HRMS.
     */
    public static final String CON_GET_OBJECT_ORACLE_HRMS_INVALIDCONFIG_EXCEPTION_00942_SUGGESTION = "con_get_object_oracle_hrms_invalidconfig_exception_00942_suggestion";

    /**
     * Provision insufficient-permission pair. It carries no numeric code, unlike the 01920 and
     * 01919 pairs after it.
     */
    public static final String CON_PROVISION_ORACLE_INSUFFICIENTPERMISSION_EXCEPTION_ERROR = "con_provision_oracle_insufficientPermission_exception_error";

    /**
     * Suggestion half of the provision insufficient-permission pair.
     */
    public static final String CON_PROVISION_ORACLE_INSUFFICIENTPERMISSION_EXCEPTION_SUGGESTION = "con_provision_oracle_insufficientPermission_exception_suggestion";

    /**
     * Provision 01920 pair uses object_exist, not the objectexists spelling of the create key.
     */
    public static final String CON_PROVISION_ORACLE_OBJECT_EXIST_EXCEPTION_01920_ERROR = "con_provision_oracle_object_exist_exception_01920_error";

    /**
     * Suggestion half of the provision 01920 pair.
     */
    public static final String CON_PROVISION_ORACLE_OBJECT_EXIST_EXCEPTION_01920_SUGGESTION = "con_provision_oracle_object_exist_exception_01920_suggestion";

    /**
     * Provision 01919 pair uses object_not_found with underscores. The create key for the same
     * code below uses objectnotfound as one word.
     */
    public static final String CON_PROVISION_ORACLE_OBJECT_NOT_FOUND_EXCEPTION_01919_ERROR = "con_provision_oracle_object_not_found_exception_01919_error";

    /**
     * Suggestion half of the provision 01919 pair.
     */
    public static final String CON_PROVISION_ORACLE_OBJECT_NOT_FOUND_EXCEPTION_01919_SUGGESTION = "con_provision_oracle_object_not_found_exception_01919_suggestion";

    /**
     * Create 01919 error key, spelled objectnotfound.
     */
    public static final String CON_CREATE_ORACLE_OBJECTNOTFOUND_EXCEPTION_01919_ERROR = "con_create_oracle_objectnotfound_exception_01919_error";

    /**
     * Create 01919 suggestion key.
     */
    public static final String CON_CREATE_ORACLE_OBJECTNOTFOUND_EXCEPTION_01919_SUGGESTION = "con_create_oracle_objectnotfound_exception_01919_suggestion";

    /**
     * EBS default error key, separate from the ORA and HRMS defaults above.
     */
    public static final String CON_ORACLE_EBS_EXCEPTION_DEFAULT_ERROR = "con_oracle_ebs_exception_default_error";

    /**
     * The disable-employee pair for EBS lists its suggestion before its error; the order has no
     * effect.
     */
    public static final String CON_ORACLE_EBS_DISABLE_EMP_EXCEPTION_SUGGESTION = "con_oracle_ebs_disable_emp_exception_suggestion";

    /**
     * Error half of the EBS disable-employee pair.
     */
    public static final String CON_ORACLE_EBS_DISABLE_EMP_EXCEPTION_ERROR = "con_oracle_ebs_disable_emp_exception_error";

    /**
     * HRMS disable-employee pair, with the same suggestion-first order.
     */
    public static final String CON_ORACLE_HRMS_DISABLE_EMP_EXCEPTION_SUGGESTION = "con_oracle_hrms_disable_emp_exception_suggestion";

    /**
     * Error half of the HRMS disable-employee pair.
     */
    public static final String CON_ORACLE_HRMS_DISABLE_EMP_EXCEPTION_ERROR = "con_oracle_hrms_disable_emp_exception_error";

    /**
     * Missing delta table pair for JDBC, again with the suggestion first.
     */
    public static final String CON_JDBC_INVALIDCONFIG_EXCEPTION_MISSING_DELTA_TABLE_SUGGESTION = "con_jdbc_invalidconfig_exception_missing_delta_table_suggestion";

    /**
     * Error half of the missing delta table pair.
     */
    public static final String CON_JDBC_INVALIDCONFIG_EXCEPTION_MISSING_DELTA_TABLE_ERROR = "con_jdbc_invalidconfig_exception_missing_delta_table_error";

    /**
     * These HRMS keys use the prefix con_oraclehrms_ with no underscore between the two words.
     * Other HRMS keys use con_oracle_hrms_, so both spellings must be preserved as they are.
     */
    public static final String CON_ORACLEHRMS_DISABLE_PERSON_NOT_EMPLOYEE = "con_oraclehrms_disable_person_not_employee";

    /**
     * Disable without a proxy HRMS user.
     */
    public static final String CON_ORACLEHRMS_DISABLE_USER_WITHOUT_PROXYHRMSUSER = "con_oraclehrms_disable_user_without_proxyhrmsuser";

    /**
     * Proxy user does not exist.
     */
    public static final String CON_ORACLEHRMS_PROXYUSER_DOESNOT_EXIST = "con_oraclehrms_proxyuser_doesnot_exist";

    /**
     * Create without a proxy HRMS user, the create-side counterpart of the disable key above.
     */
    public static final String CON_ORACLEHRMS_CREATE_USER_WITHOUT_PROXYHRMSUSER = "con_oraclehrms_create_user_without_proxyhrmsuser";

    /**
     * Create an account for a non-employee.
     */
    public static final String CON_ORACLEHRMS_CREATE_ACCOUNT_NON_EMPLOYEE = "con_oraclehrms_create_account_non_employee";

    /**
     * Group creation not supported.
     */
    public static final String CON_ORACLEHRMS_CREATE_GROUP_NOTSUPPORTED = "con_oraclehrms_create_group_notsupported";

    /**
     * A warning key for the proxy user, as its value ends in warn rather than error.
     */
    public static final String CON_ORACLEHRMS_PROXYUSER_WARN = "con_oraclehrms_proxyuser_warn";

    /**
     * A field that is not mandatory.
     */
    public static final String CON_ORACLEHRMS_NOT_MANDATORY_FIELD = "con_oraclehrms_not_mandatory_field";

    /**
     * The first-name key; first name and last name each have their own key.
     */
    public static final String CON_ORACLEHRMS_NOT_FIRST_NAME = "con_oraclehrms_not_first_name";

    /**
     * The last-name key.
     */
    public static final String CON_ORACLEHRMS_NOT_LAST_NAME = "con_oraclehrms_not_last_name";

    /**
     * The person-type key.
     */
    public static final String CON_ORACLEHRMS_NOT_PERSON_TYPE = "con_oraclehrms_not_person_type";

    /**
     * Unable to perform.
     */
    public static final String CON_ORACLEHRMS_UNABLE_TO_PERFORM = "con_oraclehrms_unable_to_perform";

    /**
     * Native id does not exist.
     */
    public static final String CON_ORACLEHRMS_NATIVE_ID_NOT_EXIST = "con_oraclehrms_native_id_not_exist";

    /**
     * HRMS date-format error.
     */
    public static final String CON_ORACLEHRMS_DATE_FORMAT_ERROR = "con_oraclehrms_date_format_error";

    /**
     * Unlike its neighbours, this key uses the con_oracle_hrms_ prefix. It covers group
     * aggregation without the useenhanced setting.
     */
    public static final String CON_ORACLE_HRMS_NOT_GROUPAGG_WITHOUT_USEENHANCED = "con_oracle_hrms_not_groupagg_without_useenhanced";

    /**
     * SQLLOADER has both a default error key and a plain error key, which are two different
     * values.
     */
    public static final String CON_CONF_SQLLOADER_EXCEPTION_DEFAULT_ERROR = "con_conf_sqlloader_exception_default_error";

    /**
     * The plain SQLLOADER error key.
     */
    public static final String CON_CONF_SQLLOADER_EXCEPTION_ERROR = "con_conf_sqlloader_exception_error";

    /**
     * Iterate-step suggestion for a ClassNotFoundException in SQLLOADER, all lower case in the
     * value.
     */
    public static final String CON_ITERATE_CONF_SQLLOADER_INVALIDCONFIG_CLASSNOTFOUNDEXCEPTION_SUGGESTION = "con_iterate_conf_sqlloader_invalidconfig_classnotfoundexception_suggestion";

    /**
     * JDBC iterate suggestions cover delta and data-merge failures.
     */
    public static final String CON_ITERATE_CONF_JDBC_DELTA_EXCEPTION_ERROR_SUGGESTION = "con_iterate_conf_jdbc_delta_exception_error_suggestion";

    /**
     * Data-merge suggestion for JDBC iterate.
     */
    public static final String CON_ITERATE_CONF_JDBC_DATA_MERGE_EXCEPTION_ERROR_SUGGESTION = "con_iterate_conf_jdbc_data_merge_exception_error_suggestion";

    /**
     * Ascending and descending merge failures get separate error keys.
     */
    public static final String CON_ITERATE_CONF_JDBC_DATA_ASCENDING_MERGE_EXCEPTION_ERROR = "con_iterate_conf_jdbc_data_ascending_merge_exception_error";

    /**
     * Descending merge error key.
     */
    public static final String CON_ITERATE_CONF_JDBC_DATA_DESCENDING_MERGE_EXCEPTION_ERROR = "con_iterate_conf_jdbc_data_descending_merge_exception_error";

    /**
     * A system privilege does not exist.
     */
    public static final String CON_SYSTEM_PRIVILEGE_DOES_NOT_EXIST_EXCEPTION = "con_system_privilege_does_not_exist_exception";

    /**
     * The PREOPCHECK keys mirror the test-configuration set (network, ClassNotFoundException,
     * 12505, 01089, 01017, 28000, password expire). There are no PREOPCHECK keys for 01045 or for
     * a null password.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_NETWORK_ERROR = "con_preopcheck_oracle_invalidconfig_exception_network_error";

    /**
     * PREOPCHECK network suggestion key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_NETWORK_SUGGESTION = "con_preopcheck_oracle_invalidconfig_exception_network_suggestion";

    /**
     * PREOPCHECK ClassNotFoundException error key, with the mixed-case class name in the value.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_CLASSNOTFOUNDEXCEPTION_ERROR = "con_preopcheck_oracle_invalidconfig_exception_ClassNotFoundException_error";

    /**
     * PREOPCHECK ClassNotFoundException suggestion key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_CLASSNOTFOUNDEXCEPTION_SUGGESTION = "con_preopcheck_oracle_invalidconfig_exception_ClassNotFoundException_suggestion";

    /**
     * PREOPCHECK 12505 error key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_12505_ERROR = "con_preopcheck_oracle_invalidconfig_exception_12505_error";

    /**
     * PREOPCHECK 12505 suggestion key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_12505_SUGGESTION = "con_preopcheck_oracle_invalidconfig_exception_12505_suggestion";

    /**
     * PREOPCHECK 01089 error key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_01089_ERROR = "con_preopcheck_oracle_invalidconfig_exception_01089_error";

    /**
     * PREOPCHECK 01089 suggestion key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_01089_SUGGESTION = "con_preopcheck_oracle_invalidconfig_exception_01089_suggestion";

    /**
     * PREOPCHECK 01017 error key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_01017_ERROR = "con_preopcheck_oracle_invalidconfig_exception_01017_error";

    /**
     * PREOPCHECK 01017 suggestion key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_01017_SUGGESTION = "con_preopcheck_oracle_invalidconfig_exception_01017_suggestion";

    /**
     * PREOPCHECK 28000 error key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_28000_ERROR = "con_preopcheck_oracle_invalidconfig_exception_28000_error";

    /**
     * PREOPCHECK 28000 suggestion key.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_28000_SUGGESTION = "con_preopcheck_oracle_invalidconfig_exception_28000_suggestion";

    /**
     * PREOPCHECK password-expire pair, with the suggestion listed first as in the
     * test-configuration version.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_PASSWORD_EXPIRE_SUGGESTION = "con_preopcheck_oracle_invalidconfig_exception_password_expire_suggestion";

    /**
     * Error half of the PREOPCHECK password-expire pair.
     */
    public static final String CON_PREOPCHECK_ORACLE_INVALIDCONFIG_EXCEPTION_PASSWORD_EXPIRE_ERROR = "con_preopcheck_oracle_invalidconfig_exception_password_expire_error";

    /**
     * Generic key for an invalid provisioning request.
     */
    public static final String CON_INVALID_PROVISIONING_REQUEST_EXCEPTION = "con_invalid_provisioning_request_exception";

    //End Oracle Connector error message


    // No access on databases
    public static final String CON_MSAZURESQLDATABASE_NO_ACCESS_ON_DATABASES = "con_MSAzureSQLDatabase_no_access_on_databases";

    /**
     * Both no-access keys keep the family token in mixed case inside the value (MSSQL here,
     * MSAzureSQLDatabase above).
     */
    public static final String CON_MSSQL_NO_ACCESS_ON_DATABASES = "con_MSSQL_no_access_on_databases";


    // MS SQL Test Configuration
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_18470_S0001_ERROR = "test_conf_mssql_invalidconfig_18470_S0001_error";

    /**
     * The MSSQL test-configuration pairs are keyed by error number and state text, such as
     * 18470_S0001, 18456_S0001, 0_08S01 and 0_08001. The letter S and the digit zero must be kept
     * as written.
     */
    public static final String TEST_CONF_MSSQL_INSUFFICIENT_DB_PERM_ERROR = "test_conf_mssql_insufficient_db_perm_error";

    /**
     * The value keeps DriverNotConfigured in camel case.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_DRIVERNOTCONFIGURED_ERROR = "test_conf_mssql_invalidconfig_DriverNotConfigured_error";

    /**
     * Invalid database input error key.
     */
    public static final String TEST_CONF_MSSQL_INVALID_DB_INPUT_ERROR = "test_conf_mssql_invalid_db_input_error";

    /**
     * Invalid database list pair; its suggestion follows.
     */
    public static final String TEST_CONF_MSSQL_INVALID_DB_LIST_ERROR = "test_conf_mssql_invalid_db_list_error";

    /**
     * Suggestion half of the invalid database list pair.
     */
    public static final String TEST_CONF_MSSQL_INVALID_DB_LIST_SUGGESTION = "test_conf_mssql_invalid_db_list_suggestion";

    /**
     * This suggestion key has no family word. A separate MSSQL-specific ClassNotFoundException
     * suggestion is declared further down.
     */
    public static final String TEST_CONF_INVALIDCONFIG_CLASSNOTFOUNDEXCEPTION_SUGGESTION = "test_conf_invalidconfig_ClassNotFoundException_suggestion";

    /**
     * Suggestion half of the invalid database input pair.
     */
    public static final String TEST_CONF_MSSQL_INVALID_DB_INPUT_SUGGESTION = "test_conf_mssql_invalid_db_input_suggestion";

    /**
     * Suggestion half of the insufficient database permission pair.
     */
    public static final String TEST_CONF_MSSQL_INSUFFICIENT_DB_PERM_SUGGESTION = "test_conf_mssql_insufficient_db_perm_suggestion";

    /**
     * Suggestion half of the 18470_S0001 pair.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_18470_S0001_SUGGESTION = "test_conf_mssql_invalidconfig_18470_S0001_suggestion";

    /**
     * MSSQL-specific ClassNotFoundException suggestion, distinct from the family-less one above.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_CLASSNOTFOUNDEXCEPTION_SUGGESTION = "test_conf_mssql_invalidconfig_ClassNotFoundException_suggestion";

    /**
     * 08S01 and 08001 differ by a single character (letter S versus digit zero), so they are
     * separate keys.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_0_08S01_ERROR = "test_conf_mssql_invalidconfig_0_08S01_error";

    /**
     * Error key for 0_08001.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_0_08001_ERROR = "test_conf_mssql_invalidconfig_0_08001_error";

    /**
     * Suggestion half of the DriverNotConfigured pair.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_DRIVERNOTCONFIGURED_SUGGESTION = "test_conf_mssql_invalidconfig_DriverNotConfigured_suggestion";

    /**
     * MSSQL ClassNotFoundException error key.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_CLASSNOTFOUNDEXCEPTION_ERROR = "test_conf_mssql_invalidconfig_ClassNotFoundException_error";

    /**
     * Suggestion half of the 18456_S0001 pair.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_18456_S0001_SUGGESTION = "test_conf_mssql_invalidconfig_18456_S0001_suggestion";

    /**
     * Error half of the 18456_S0001 pair.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_18456_S0001_ERROR = "test_conf_mssql_invalidconfig_18456_S0001_error";

    /**
     * Suggestion half of the 0_08S01 pair.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_0_08S01_SUGGESTION = "test_conf_mssql_invalidconfig_0_08S01_suggestion";

    /**
     * Suggestion half of the 0_08001 pair.
     */
    public static final String TEST_CONF_MSSQL_INVALIDCONFIG_0_08001_SUGGESTION = "test_conf_mssql_invalidconfig_0_08001_suggestion";

    // MS SQL Connector Error Message
     public static final String MSSQL_TEST_CONNECTION_EXCEPTION_MESSAGE = "mssql_test_connection_exception_message";

    /**
     * These MSSQL connector keys are mirrored one for one by the MSAZURESQLDATABASE keys below. In
     * both groups the family token is lower case in the value, unlike the con_ prefixed keys of
     * the same families.
     */
    public static final String MSSQL_DEFAULT_ERROR = "mssql_default_error";

    /**
     * Permission assignment error key.
     */
    public static final String MSSQL_PERMISSION_ASSIGNMENT_ERROR = "mssql_permission_assignment_error";

    /**
     * Invalid target permission error key.
     */
    public static final String MSSQL_INVALID_TARGET_PERMISSION_ERROR = "mssql_invalid_target_permission_error";

    /**
     * Invalid target database permission error key, separate from the server-level target key
     * above.
     */
    public static final String MSSQL_INVALID_TARGET_DB_PERMISSION_ERROR = "mssql_invalid_target_db_permission_error";

    /**
     * Invalid permission request error key.
     */
    public static final String MSSQL_INVALID_PERMISSION_REQUEST_ERROR = "mssql_invalid_permission_request_error";

    /**
     * Invalid rights permission error key.
     */
    public static final String MSSQL_INVALID_RIGHTS_PERMISSION_ERROR = "mssql_invalid_rights_permission_error";

    /**
     * Server permission revoke error key.
     */
    public static final String MSSQL_SERVER_PERMISSION_REVOKE_ERROR = "mssql_server_permission_revoke_error";

    // MS SQL Azure Database Connector Error Message
    public static final String MSAZURESQLDATABASE_TEST_CONNECTION_EXCEPTION_MESSAGE = "msazuresqldatabase_test_connection_exception_message";

    /**
     * Default error key for MSAZURESQLDATABASE, mirroring MSSQL_DEFAULT_ERROR.
     */
    public static final String MSAZURESQLDATABASE_DEFAULT_ERROR = "msazuresqldatabase_default_error";

    /**
     * Permission assignment error key for MSAZURESQLDATABASE.
     */
    public static final String MSAZURESQLDATABASE_PERMISSION_ASSIGNMENT_ERROR = "msazuresqldatabase_permission_assignment_error";

    /**
     * Invalid target permission error key for MSAZURESQLDATABASE.
     */
    public static final String MSAZURESQLDATABASE_INVALID_TARGET_PERMISSION_ERROR = "msazuresqldatabase_invalid_target_permission_error";

    /**
     * Invalid target database permission error key for MSAZURESQLDATABASE.
     */
    public static final String MSAZURESQLDATABASE_INVALID_TARGET_DB_PERMISSION_ERROR = "msazuresqldatabase_invalid_target_db_permission_error";

    /**
     * Invalid permission request error key for MSAZURESQLDATABASE.
     */
    public static final String MSAZURESQLDATABASE_INVALID_PERMISSION_REQUEST_ERROR = "msazuresqldatabase_invalid_permission_request_error";

    /**
     * Invalid rights permission error key for MSAZURESQLDATABASE.
     */
    public static final String MSAZURESQLDATABASE_INVALID_RIGHTS_PERMISSION_ERROR = "msazuresqldatabase_invalid_rights_permission_error";

    /**
     * Server permission revoke error key for MSAZURESQLDATABASE.
     */
    public static final String MSAZURESQLDATABASE_SERVER_PERMISSION_REVOKE_ERROR = "msazuresqldatabase_server_permission_revoke_error";

    /*
     MS SQL Azure Error Constants for Group and delete on DB
     **/
    public static final String CON_MSAZURESQLDATABASE_DELETE_DATABASE_USER_SUCCESS = "con_MSAzureSQLDatabase_delete_database_user_success";

    /**
     * A success key and a failure key are declared side by side, so not every key here describes
     * an error.
     */
    public static final String CON_MSAZURESQLDATABASE_DELETE_DATABASE_USER_FAILURE = "con_MSAzureSQLDatabase_delete_database_user_failure";

    /**
     * Missing-delimiter keys exist separately for login, group and user.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_LOGIN_WITHOUT_DELIMITER = "con_MSAzureSQLDatabase_create_login_without_delimiter";

    /**
     * Missing delimiter when creating a group.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_GROUP_WITHOUT_DELIMITER = "con_MSAzureSQLDatabase_create_group_without_delimiter";

    /**
     * Invalid identity when creating a login.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_LOGIN_INVALID_IDENTITY = "con_MSAzureSQLDatabase_create_login_invalid_identity";

    /**
     * Database user creation failure.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_DBUSER_FAILURE = "con_MSAzureSQLDatabase_create_dbuser_failure";

    /**
     * User created without a type.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_USER_WITHOUT_TYPE = "con_MSAzureSQLDatabase_create_user_without_type";

    /**
     * User created with an empty name.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_USER_WITH_EMPTY_NAME = "con_MSAzureSQLDatabase_create_user_with_empty_name";

    /**
     * Missing delimiter when creating a user.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_USER_WITHOUT_DELIMITER = "con_MSAzureSQLDatabase_create_user_without_delimiter";

    /**
     * User created with an invalid type.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_USER_WITH_INVALID_TYPE = "con_MSAzureSQLDatabase_create_user_with_invalid_type";

    /**
     * Group provisioning error. MSSQL has no counterpart to this key in this file.
     */
    public static final String CON_MSAZURESQLDATABASE_PROVISION_GROUP_ERROR = "con_MSAzureSQLDatabase_provision_group_error";


    /**
     * Server role creation key; the MSSQL counterpart follows a few entries below.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_SERVER_ROLE = "con_MSAzureSQLDatabase_create_server_role";

    /**
     * The MSSQL create and delete keys mirror the MSAZURESQLDATABASE ones above, using the
     * mixed-case token con_MSSQL_ in the value.
     */
    public static final String CON_MSSQL_DELETE_DATABASE_USER_SUCCESS = "con_MSSQL_delete_database_user_success";

    /**
     * MSSQL database user deletion failure.
     */
    public static final String CON_MSSQL_DELETE_DATABASE_USER_FAILURE = "con_MSSQL_delete_database_user_failure";

    /**
     * MSSQL server role creation key.
     */
    public static final String CON_MSSQL_CREATE_SERVER_ROLE = "con_MSSQL_create_server_role";

    /**
     * MSSQL database user creation failure.
     */
    public static final String CON_MSSQL_CREATE_DBUSER_FAILURE = "con_MSSQL_create_dbuser_failure";

    /**
     * MSSQL missing delimiter when creating a login.
     */
    public static final String CON_MSSQL_CREATE_LOGIN_WITHOUT_DELIMITER = "con_MSSQL_create_login_without_delimiter";

    /**
     * MSSQL missing delimiter when creating a group.
     */
    public static final String CON_MSSQL_CREATE_GROUP_WITHOUT_DELIMITER = "con_MSSQL_create_group_without_delimiter";

    /**
     * MSSQL user created without a type.
     */
    public static final String CON_MSSQL_CREATE_USER_WITHOUT_TYPE = "con_MSSQL_create_user_without_type";

    /**
     * MSSQL user created with an empty name.
     */
    public static final String CON_MSSQL_CREATE_USER_WITH_EMPTY_NAME = "con_MSSQL_create_user_with_empty_name";

    /**
     * MSSQL missing delimiter when creating a user.
     */
    public static final String CON_MSSQL_CREATE_USER_WITHOUT_DELIMITER = "con_MSSQL_create_user_without_delimiter";

    /**
     * MSSQL user created with an invalid type.
     */
    public static final String CON_MSSQL_CREATE_USER_WITH_INVALID_TYPE = "con_MSSQL_create_user_with_invalid_type";

    /**
     * Invalid-server keys are declared as an adjacent pair, one per family.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_USER_WITH_INVALID_SERVER = "con_MSAzureSQLDatabase_create_user_with_invalid_server";

    /**
     * MSSQL invalid-server key.
     */
    public static final String CON_MSSQL_CREATE_USER_WITH_INVALID_SERVER = "con_MSSQL_create_user_with_invalid_server";

    /**
     * Invalid group data keys, also declared as an adjacent pair.
     */
    public static final String CON_MSAZURESQLDATABASE_CREATE_GROUP_WITH_INVALID_DATA = "con_MSAzureSQLDatabase_create_group_with_invalid_data";

    /**
     * MSSQL invalid group data key.
     */
    public static final String CON_MSSQL_CREATE_GROUP_WITH_INVALID_DATA = "con_MSSQL_create_group_with_invalid_data";

    // DB2 Connector error messages
    public static final String CON_DB2_INVALID_IDENTITY_ATTRIBUTE = "con_db2_invalid_identity_attribute";

   //Get Object related Start
    public static final String CON_DB2_GET_OBJECT_NOT_FOUND = "con_db2_get_object_not_found";

    /**
     * Get-object list failure is a separate key from the single-object not-found key above.
     */
    public static final String CON_DB2_GET_OBJECT_LIST_FAILURE = "con_db2_get_object_list_failure";

    // Get Object related End


    // DB2 permissions error
    public static final String CON_DB2_PERMISSION_PROVISION_ERROR = "con_db2_permission_provision_error";

    /**
     * Direct permission error key.
     */
    public static final String CON_DB2_DIRECT_PERMISSION_ERROR = "con_db2_direct_permission_error";

    /**
     * Role deletion error key.
     */
    public static final String CON_DB2_DELETE_ROLE_ERROR = "con_db2_delete_role_error";

    /**
     * Role privilege revoke error key.
     */
    public static final String CON_DB2_REVOKE_ROLE_PRIVILEGES_ERROR = "con_db2_revoke_role_privileges_error";

    /**
     * Revoke error key for specific privileges.
     */
    public static final String CON_DB2_SPECIFIC_PRIVILEGES_REVOKE_ERROR = "con_db2_specific_privileges_revoke_error";

    /**
     * User privilege revoke error key.
     */
    public static final String CON_DB2_REVOKE_USER_PRIVILEGES_ERROR = "con_db2_revoke_user_privileges_error";

    /**
     * Database user deletion error key.
     */
    public static final String CON_DB2_DELETE_DATABASE_USER_ERROR = "con_db2_delete_database_user_error";

    /**
     * Map-rule build error key.
     */
    public static final String CON_DB2_BUILD_MAP_RULE_ERROR = "con_db2_build_map_rule_error";

    /**
     * Account does not exist.
     */
    public static final String CON_DB2_ACCOUNT_DOES_NOT_EXIST = "con_db2_account_does_not_exist";

    /**
     * Role does not exist.
     */
    public static final String CON_DB2_ROLE_DOES_NOT_EXIST = "con_db2_role_does_not_exist";

    /**
     * Schema discovery failure.
     */
    public static final String CON_DB2_DISCOVER_SCHEMA_FAILURE = "con_db2_discover_schema_failure";


// SYBase Error messages Starts

    public static final String SYBASE_ERROR_MESSAGE_FOR_CREATE_LOGIN_USER = "sybase_error_message_for_create_login_user";

    /**
     * Test-connection key for SYBASE, separate from the code-keyed SYBASE test-configuration pairs
     * above.
     */
    public static final String SYBASE_TEST_CONNECTION_EXCEPTION_MESSAGE = "sybase_test_connection_exception_message";

    /**
     * Alias problem when creating a login user.
     */
    public static final String SYBASE_ERROR_MESSAGE_FOR_ALIAS_IN_CREATE_LOGIN_USER = "sybase_error_message_for_alias_in_create_login_user";

    /**
     * Database group problem in the create login user list.
     */
    public static final String SYBASE_ERROR_MESSAGE_FOR_DATABASE_GROUP_IN_CREATE_LOGIN_USER_LIST = "sybase_error_message_for_database_group_in_create_login_user_list";

    /**
     * A check key for the create login user list.
     */
    public static final String SYBASE_CHECK_CREATE_LOGIN_USER_LIST = "sybase_check_create_login_user_list";

    /**
     * Login user deletion key.
     */
    public static final String SYBASE_DELETE_LOGIN_USER_EXCEPTION_MESSAGE = "sybase_delete_login_user_exception_message";

    /**
     * SYBASE aggregation default error. Its suggestion below covers insufficient permission only.
     */
    public static final String CON_SYBASE_AGGREGATION_DEFAULT_EXCEPTION = "con_sybase_aggregation_default_exception";

    /**
     * Aggregation suggestion for insufficient permission.
     */
    public static final String CON_SYBASE_AGGREGATION_INSUFFICIENT_PERMISSION_SUGGESTION = "con_sybase_aggregation_insufficient_permission_suggestion";

    /**
     * SYBASE general default error, distinct from the aggregation default above.
     */
    public static final String CON_SYBASE_EXCEPTION_DEFAULT_ERROR = "con_sybase_exception_default_error";
    // SYBASE Error Messages Ends


      //MS SQL Azure Database Test Configuration Error messages
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_0_08001_SUGGESTION = "test_conf_msazuresqldatabase_invalidconfig_0_08001_suggestion";

    /**
     * This set repeats every MSSQL test-configuration key for MSAZURESQLDATABASE. It also adds
     * transient and 916_S0002 pairs, which the MSSQL set does not have.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_0_08001_ERROR = "test_conf_msazuresqldatabase_invalidconfig_0_08001_error";

    /**
     * 18470_S0001 error key for MSAZURESQLDATABASE.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_18470_S0001_ERROR = "test_conf_msazuresqldatabase_invalidconfig_18470_S0001_error";

    /**
     * Insufficient database permission error key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INSUFFICIENT_DB_PERM_ERROR = "test_conf_msazuresqldatabase_insufficient_db_perm_error";

    /**
     * ClassNotFoundException error key, with the mixed-case class name in the value.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_CLASSNOTFOUNDEXCEPTION_ERROR = "test_conf_msazuresqldatabase_invalidconfig_ClassNotFoundException_error";

    /**
     * DriverNotConfigured error key, kept in camel case.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_DRIVERNOTCONFIGURED_ERROR = "test_conf_msazuresqldatabase_invalidconfig_DriverNotConfigured_error";

    /**
     * Invalid database input error key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALID_DB_INPUT_ERROR = "test_conf_msazuresqldatabase_invalid_db_input_error";

    /**
     * Invalid database list error key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALID_DB_LIST_ERROR = "test_conf_msazuresqldatabase_invalid_db_list_error";

    /**
     * Invalid database list suggestion key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALID_DB_LIST_SUGGESTION = "test_conf_msazuresqldatabase_invalid_db_list_suggestion";

    /**
     * Invalid database input suggestion key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALID_DB_INPUT_SUGGESTION = "test_conf_msazuresqldatabase_invalid_db_input_suggestion";

    /**
     * Insufficient database permission suggestion key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INSUFFICIENT_DB_PERM_SUGGESTION = "test_conf_msazuresqldatabase_insufficient_db_perm_suggestion";

    /**
     * 18470_S0001 suggestion key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_18470_S0001_SUGGESTION = "test_conf_msazuresqldatabase_invalidconfig_18470_S0001_suggestion";

    /**
     * ClassNotFoundException suggestion key for MSAZURESQLDATABASE.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_CLASSNOTFOUNDEXCEPTION_SUGGESTION = "test_conf_msazuresqldatabase_invalidconfig_ClassNotFoundException_suggestion";

    /**
     * 0_08S01 error key. It contains the letter S, unlike 0_08001.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_0_08S01_ERROR = "test_conf_msazuresqldatabase_invalidconfig_0_08S01_error";

    /**
     * DriverNotConfigured suggestion key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_DRIVERNOTCONFIGURED_SUGGESTION = "test_conf_msazuresqldatabase_invalidconfig_DriverNotConfigured_suggestion";

    /**
     * 18456_S0001 error key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_18456_S0001_ERROR = "test_conf_msazuresqldatabase_invalidconfig_18456_S0001_error";

    /**
     * 18456_S0001 suggestion key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_18456_S0001_SUGGESTION = "test_conf_msazuresqldatabase_invalidconfig_18456_S0001_suggestion";

    /**
     * 0_08S01 suggestion key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_0_08S01_SUGGESTION = "test_conf_msazuresqldatabase_invalidconfig_0_08S01_suggestion";

    /**
     * Transient error pair; MSSQL test configuration has no transient key.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_TRANSIENT_ERROR = "test_conf_msazuresqldatabase_transient_error";

    /**
     * Suggestion half of the transient pair. Its value ends in error_suggestion.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_TRANSIENT_ERROR_SUGGESTION = "test_conf_msazuresqldatabase_transient_error_suggestion";

    /**
     * 916_S0002 pair, with the suggestion listed before the error. The state text here is S0002,
     * not the S0001 used by the other coded pairs.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_916_S0002_SUGGESTION = "test_conf_msazuresqldatabase_invalidconfig_916_S0002_suggestion";

    /**
     * Error half of the 916_S0002 pair, and the last key in the interface.
     */
    public static final String TEST_CONF_MSAZURESQLDATABASE_INVALIDCONFIG_916_S0002_ERROR = "test_conf_msazuresqldatabase_invalidconfig_916_S0002_error";
}
