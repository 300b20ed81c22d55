/*
 * Stand-in for the SAP HANA database server (the server cannot be had here): the "saphana" vendor
 * folder of the stand-in driver, for URLs jdbc:standin:sap://<host>:<port>/?databaseName=<db>.
 * It checks the login against the catalog (catalog.sql), gives H2 the connector's queries with
 * the alias "users user" renamed and the to_date(VALID_FROM|VALID_UNTIL) columns labelled as the
 * server labels them, and carries out CREATE/ALTER/DROP USER and GRANT/REVOKE on the catalog
 * tables. Its static methods are the server's SQL functions and _SYS_REPO procedures that
 * catalog.sql declares.
 */
package saphana;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Call;
import standin.Session;

public class Mapper extends standin.Mapper {

    private static final Pattern DDL = Pattern.compile("^\\s*(CREATE|ALTER|DROP|GRANT|REVOKE)\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:\"((?:[^\"]|\"\")*)\"|'((?:[^']|'')*)'|([\\w#$]+)|(\\S))");
    private static final Pattern TO_DATE_COLUMN = Pattern.compile("(?i)to_date\\((VALID_FROM|VALID_UNTIL)\\)");
    private static final String SYS_REPO = "_SYS_REPO";

    @Override
    public String database(String vendorUrl) {
        Matcher m = Pattern.compile("sap://([^:/?]*)(?::(\\d+))?.*?(?:databaseName=([^&;]*))?$").matcher(vendorUrl);
        return m.matches() ? m.group(1) + "_" + m.group(2) + "_" + m.group(3) : vendorUrl;
    }

    @Override
    public String settings() {
        return ";NON_KEYWORDS=VALUE,KEY";
    }

    /**
     * A wrong password, an unknown, deactivated, locked or not (yet) valid user all fail alike; a
     * wrong password counts as an invalid connect attempt, a good login clears the count.
     */
    @Override
    public void login(Session session, String user, String password) throws SQLException {
        try (ResultSet row = session.query("SELECT U.USER_NAME, P.PASSWORD, U.INVALID_CONNECT_ATTEMPTS,"
                + " SECONDS_BETWEEN(U.LAST_INVALID_CONNECT_ATTEMPT, LOCALTIMESTAMP), U.USER_DEACTIVATED, U.IS_PASSWORD_ENABLED,"
                + " U.VALID_FROM <= LOCALTIMESTAMP AND (U.VALID_UNTIL IS NULL OR U.VALID_UNTIL > LOCALTIMESTAMP)"
                + " FROM SYS.USERS U LEFT JOIN SYS.P_USER_PASSWORD_ P ON P.USER_NAME = U.USER_NAME WHERE U.USER_NAME = ?", user)) {
            boolean found = row.next();
            if (found && password != null && password.equals(row.getString(2))) {
                long lockTime = Long.parseLong(policy(session.h2, "password_lock_time")) * 60;
                boolean locked = row.getLong(3) >= Long.parseLong(policy(session.h2, "maximum_invalid_connect_attempts"))
                        && (lockTime < 0 || row.getLong(4) < lockTime);
                if (!locked && "FALSE".equals(row.getString(5)) && "TRUE".equals(row.getString(6)) && row.getBoolean(7)) {
                    session.update("UPDATE SYS.USERS SET INVALID_CONNECT_ATTEMPTS = 0 WHERE USER_NAME = ?", user);
                    return;
                }
            } else if (found) {
                session.update("UPDATE SYS.USERS SET INVALID_CONNECT_ATTEMPTS = INVALID_CONNECT_ATTEMPTS + 1,"
                        + " LAST_INVALID_CONNECT_ATTEMPT = LOCALTIMESTAMP WHERE USER_NAME = ?", user);
            }
        }
        throw Session.error("SAP DBTech JDBC: [10]: authentication failed", "28000", 10);
    }

    @Override
    public String rewrite(Session session, String sql) throws SQLException {
        if (DDL.matcher(sql).find()) {
            return null;
        }
        String h2 = sql.replaceAll("(?i)\\busers user\\b", "users u").replaceAll("(?i)\\buser\\.", "u.");
        Matcher from = Pattern.compile("(?i)\\sfrom\\s").matcher(h2);
        if (from.find()) {
            h2 = TO_DATE_COLUMN.matcher(h2.substring(0, from.start())).replaceAll("$0 AS \"$0\"") + h2.substring(from.start());
        }
        return h2;
    }

    /** Each statement takes effect whole or not at all. */
    @Override
    public void execute(Session session, Call call) throws SQLException {
        boolean autoCommit = session.h2.getAutoCommit();
        session.h2.setAutoCommit(false);
        try {
            execute(session, new Statement(call.sql));
            session.h2.commit();
        } catch (SQLException | RuntimeException e) {
            session.h2.rollback();
            throw e;
        } finally {
            session.h2.setAutoCommit(autoCommit);
        }
    }

    private void execute(Session session, Statement s) throws SQLException {
        if (s.accept("CREATE", "USER") || s.accept("CREATE", "RESTRICTED", "USER")) {
            createUser(session, s, s.tokens.get(1).equalsIgnoreCase("RESTRICTED"));
        } else if (s.accept("ALTER", "USER")) {
            alterUser(session, s, user(session, s.identifier()));
        } else if (s.accept("DROP", "USER")) {
            String user = user(session, s.identifier());
            boolean cascade = s.accept("CASCADE");
            if (!cascade) {
                s.accept("RESTRICT");
            }
            if (s.more()) {
                throw s.syntaxError();
            }
            // Dependents are checked only as roles the user created, and CASCADE deletes only
            // catalog rows; HANA's DROP USER RESTRICT also refuses a user who owns other objects,
            // and its CASCADE drops those objects too.
            if (!cascade && ((Number) session.value("SELECT COUNT(*) FROM SYS.ROLES WHERE CREATOR = ?", user)).longValue() > 0) {
                throw Session.error("SAP DBTech JDBC: [418]: dependent object exists: roles created by " + user, "HY000", 418);
            }
            for (String table : new String[] { "USERS", "P_USER_PASSWORD_", "USER_PARAMETERS", "SAML_USER_MAPPINGS" }) {
                session.update("DELETE FROM SYS." + table + " WHERE USER_NAME = ?", user);
            }
            session.update("DELETE FROM SYS.GRANTED_ROLES WHERE GRANTEE = ? AND GRANTEE_TYPE = 'USER'", user);
            session.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? AND GRANTEE_TYPE = 'USER'", user);
            session.update("DELETE FROM SYS.ROLES WHERE CREATOR = ?", user);
        } else if (s.accept("GRANT") || s.accept("REVOKE")) {
            grantOrRevoke(session, s, s.tokens.get(0).equalsIgnoreCase("GRANT"));
        } else {
            throw s.syntaxError();
        }
    }

    /** CREATE [RESTRICTED] USER, with the clauses in the order the server takes them. */
    private void createUser(Session session, Statement s, boolean restricted) throws SQLException {
        String user = s.identifier();
        if (session.value("SELECT USER_NAME FROM SYS.USERS WHERE USER_NAME = ?", user) != null) {
            throw Session.error("SAP DBTech JDBC: [331]: user name already exists: " + user, "HY000", 331);
        }
        String password = s.accept("PASSWORD") ? s.password() : null;
        boolean forceChange = password != null && !s.accept("NO", "FORCE_FIRST_PASSWORD_CHANGE")
                && Boolean.parseBoolean(policy(session.h2, "force_first_password_change"));
        String kerberos = s.accept("WITH", "IDENTITY") ? s.literal() : null;
        if (kerberos != null && !s.accept("FOR", "KERBEROS")) {
            throw s.syntaxError();
        }
        Timestamp validFrom = s.accept("VALID", "FROM") ? timestamp(s.literal()) : null;
        Timestamp validUntil = (validFrom != null && s.accept("UNTIL")) || s.accept("VALID", "UNTIL") ? timestamp(s.literal()) : null;
        checkPassword(session, password);
        // Only catalog rows are written; HANA's CREATE USER also creates a schema named after a
        // standard user, which this stub does not.
        session.update("INSERT INTO SYS.USERS(USER_NAME, USER_MODE, EXTERNAL_IDENTITY, CREATOR, VALID_FROM, VALID_UNTIL,"
                + " PASSWORD_CHANGE_NEEDED, IS_PASSWORD_ENABLED, IS_KERBEROS_ENABLED, IS_RESTRICTED, IS_CLIENT_CONNECT_ENABLED)"
                + " VALUES (?, ?, ?, ?, COALESCE(?, LOCALTIMESTAMP), ?, ?, ?, ?, ?, ?)", user, password == null ? "EXTERNAL" : "LOCAL",
                kerberos, session.user, validFrom, validUntil, flag(forceChange), flag(password != null), flag(kerberos != null),
                flag(restricted), flag(!restricted));
        if (password != null) {
            session.update("INSERT INTO SYS.P_USER_PASSWORD_ VALUES (?, ?)", user, password);
        }
        if (!restricted) {
            grantPublic(session, user, true);
        }
        if (s.accept("SET", "PARAMETER")) {
            setParameters(session, s, user);
        }
        if (s.more()) {
            throw s.syntaxError();
        }
    }

    private void alterUser(Session session, Statement s, String user) throws SQLException {
        String set = null;
        List<Object> values = new ArrayList<Object>();
        String verb = s.more() ? s.tokens.get(s.next).toUpperCase() : "";
        if (s.accept("ACTIVATE") || s.accept("DEACTIVATE")) {
            s.accept("USER", "NOW");
            set = "USER_DEACTIVATED = '" + flag(verb.equals("DEACTIVATE")) + "'";
        } else if (s.accept("VALID", "FROM")) {
            values.add(s.accept("NOW") ? new Timestamp(System.currentTimeMillis()) : timestamp(s.literal()));
            set = "VALID_FROM = ?";
            if (s.accept("UNTIL")) {
                values.add(s.accept("FOREVER") ? null : timestamp(s.literal()));
                set += ", VALID_UNTIL = ?";
            }
        } else if (s.accept("VALID", "UNTIL")) {
            values.add(s.accept("FOREVER") ? null : timestamp(s.literal()));
            set = "VALID_UNTIL = ?";
        } else if (s.accept("RESET", "CONNECT", "ATTEMPTS")) {
            set = "INVALID_CONNECT_ATTEMPTS = 0";
        } else if (s.accept("FORCE", "PASSWORD", "CHANGE")) {
            set = "PASSWORD_CHANGE_NEEDED = 'TRUE'";
        } else if (s.accept("PASSWORD")) {
            String password = s.password();
            checkPassword(session, password);
            session.update("DELETE FROM SYS.P_USER_PASSWORD_ WHERE USER_NAME = ?", user);
            session.update("INSERT INTO SYS.P_USER_PASSWORD_ VALUES (?, ?)", user, password);
            set = "PASSWORD_CHANGE_NEEDED = '" + flag(!s.accept("NO", "FORCE_FIRST_PASSWORD_CHANGE")) + "', USER_MODE = 'LOCAL'";
        } else if (s.accept("ENABLE") || s.accept("DISABLE")) {
            String value = flag(verb.equals("ENABLE"));
            String column = s.accept("PASSWORD") ? "IS_PASSWORD_ENABLED" : s.accept("CLIENT", "CONNECT") ? "IS_CLIENT_CONNECT_ENABLED"
                    : s.accept("KERBEROS") ? "IS_KERBEROS_ENABLED" : s.accept("SAML") ? "IS_SAML_ENABLED" : null;
            if (column == null) {
                throw s.syntaxError();
            }
            set = column + " = '" + value + "'";
        } else if (s.accept("GRANT", "ROLE", "PUBLIC") || s.accept("REVOKE", "ROLE", "PUBLIC")) {
            grantPublic(session, user, verb.equals("GRANT"));
        } else if (s.accept("GRANT", "CREATE", "ANY", "ON", "OWN", "SCHEMA") || s.accept("REVOKE", "CREATE", "ANY", "ON", "OWN", "SCHEMA")) {
            session.update("DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? AND OBJECT_TYPE = 'SCHEMA' AND PRIVILEGE = 'CREATE ANY'", user);
            if (verb.equals("GRANT")) {
                session.update("INSERT INTO SYS.GRANTED_PRIVILEGES(GRANTEE, GRANTEE_TYPE, GRANTOR, OBJECT_TYPE, SCHEMA_NAME, PRIVILEGE)"
                        + " VALUES (?, 'USER', 'SYS', 'SCHEMA', ?, 'CREATE ANY')", user, user);
            }
        } else if (s.accept("SET", "PARAMETER")) {
            setParameters(session, s, user);
        } else if (s.accept("ADD", "IDENTITY")) {
            String identity = s.accept("ANY") ? "ANY" : s.literal();
            if (s.accept("FOR", "KERBEROS")) {
                values.add(identity);
                set = "EXTERNAL_IDENTITY = ?, IS_KERBEROS_ENABLED = 'TRUE'";
            } else if (s.accept("FOR", "SAML", "PROVIDER")) {
                String provider = s.identifier();
                if (session.value("SELECT SAML_PROVIDER_NAME FROM SYS.SAML_PROVIDERS WHERE SAML_PROVIDER_NAME = ?", provider) == null) {
                    throw Session.error("SAP DBTech JDBC: [15]: invalid SAML provider name: " + provider, "HY000", 15);
                }
                session.update("INSERT INTO SYS.SAML_USER_MAPPINGS VALUES (?, ?, ?)", user, provider, identity);
                set = "IS_SAML_ENABLED = 'TRUE'";
            } else {
                throw s.syntaxError();
            }
        } else if (s.accept("DROP", "IDENTITY", "FOR", "KERBEROS")) {
            set = "EXTERNAL_IDENTITY = NULL, IS_KERBEROS_ENABLED = 'FALSE'";
        } else if (s.accept("DROP", "IDENTITY", "FOR", "SAML", "PROVIDER")) {
            session.update("DELETE FROM SYS.SAML_USER_MAPPINGS WHERE USER_NAME = ? AND SAML_PROVIDER_NAME = ?", user, s.identifier());
        } else {
            throw s.syntaxError();
        }
        if (s.more()) {
            throw s.syntaxError();
        }
        if (set != null) {
            values.add(user);
            session.update("UPDATE SYS.USERS SET " + set + " WHERE USER_NAME = ?", values.toArray());
        }
    }

    /** GRANT <role or system privilege> TO <user>, REVOKE ... FROM <user>; a grant is revoked by its grantor only. */
    private void grantOrRevoke(Session session, Statement s, boolean grant) throws SQLException {
        // Takes one role or system privilege and one user, with no WITH ADMIN OPTION or ON clause;
        // HANA's GRANT and REVOKE also accept lists of privileges and grantees and object
        // privileges.
        String name = s.identifier();
        String schema = null;
        if (s.accept(".")) {
            schema = name;
            name = s.identifier();
        }
        if (!s.accept(grant ? "TO" : "FROM")) {
            throw s.syntaxError();
        }
        String user = user(session, s.identifier());
        if (s.more()) {
            throw s.syntaxError();
        }
        boolean role = session.value("SELECT ROLE_ID FROM SYS.ROLES WHERE ROLE_NAME = ? AND ROLE_SCHEMA_NAME IS NOT DISTINCT FROM ?",
                name, schema) != null;
        if (!role && (schema != null || session.value("SELECT NAME FROM SYS.PRIVILEGES WHERE NAME = ? AND TYPE = 'SYSTEMPRIVILEGE'", name) == null)) {
            throw Session.error("SAP DBTech JDBC: [389]: invalid role name: " + (schema == null ? name : schema + "." + name), "HY000", 389);
        }
        String where = role ? "FROM SYS.GRANTED_ROLES WHERE GRANTEE = ? AND GRANTEE_TYPE = 'USER' AND ROLE_NAME = ?"
                + " AND ROLE_SCHEMA_NAME IS NOT DISTINCT FROM ? AND GRANTOR = ?"
                : "FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? AND GRANTEE_TYPE = 'USER' AND PRIVILEGE = ?"
                + " AND OBJECT_TYPE = 'SYSTEMPRIVILEGE' AND SCHEMA_NAME IS NOT DISTINCT FROM ? AND GRANTOR = ?";
        int removed = session.update("DELETE " + where, user, name, schema, session.user);
        if (grant) {
            session.update(role ? "INSERT INTO SYS.GRANTED_ROLES(GRANTEE, GRANTEE_TYPE, ROLE_NAME, ROLE_SCHEMA_NAME, GRANTOR) VALUES (?, 'USER', ?, ?, ?)"
                    : "INSERT INTO SYS.GRANTED_PRIVILEGES(GRANTEE, GRANTEE_TYPE, PRIVILEGE, SCHEMA_NAME, GRANTOR, OBJECT_TYPE)"
                    + " VALUES (?, 'USER', ?, ?, ?, 'SYSTEMPRIVILEGE')", user, name, schema, session.user);
        } else if (removed == 0) {
            throw Session.error("SAP DBTech JDBC: [258]: insufficient privilege: " + name + " was not granted to " + user
                    + " by " + session.user, "HY000", 258);
        }
    }

    private static void grantPublic(Session session, String user, boolean grant) throws SQLException {
        session.update("DELETE FROM SYS.GRANTED_ROLES WHERE GRANTEE = ? AND GRANTEE_TYPE = 'USER' AND ROLE_NAME = 'PUBLIC'", user);
        if (grant) {
            session.update("INSERT INTO SYS.GRANTED_ROLES(GRANTEE, GRANTEE_TYPE, ROLE_NAME, GRANTOR) VALUES (?, 'USER', 'PUBLIC', 'SYS')", user);
        }
    }

    /** 'name' = 'value' {, 'name' = 'value'} */
    private static void setParameters(Session session, Statement s, String user) throws SQLException {
        do {
            String parameter = s.literal();
            if (!s.accept("=")) {
                throw s.syntaxError();
            }
            session.update("DELETE FROM SYS.USER_PARAMETERS WHERE USER_NAME = ? AND PARAMETER = ?", user, parameter);
            session.update("INSERT INTO SYS.USER_PARAMETERS VALUES (?, ?, ?)", user, parameter, s.literal());
        } while (s.accept(","));
    }

    /** The user's name, when the user exists. */
    private static String user(Session session, String name) throws SQLException {
        if (session.value("SELECT USER_NAME FROM SYS.USERS WHERE USER_NAME = ?", name) == null) {
            throw Session.error("SAP DBTech JDBC: [332]: invalid user name: " + name, "HY000", 332);
        }
        return name;
    }

    /** The password policy's minimal length and layout A1a: upper and lower case letters and digits. */
    private static void checkPassword(Session session, String password) throws SQLException {
        if (password != null && (password.length() < Integer.parseInt(policy(session.h2, "minimal_password_length"))
                || !password.matches("(?s)(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9]).*"))) {
            throw Session.error("SAP DBTech JDBC: [412]: invalid password layout: minimal password length is "
                    + policy(session.h2, "minimal_password_length") + ", password layout is A1a", "HY000", 412);
        }
    }

    private static String policy(Connection h2, String property) throws SQLException {
        try (PreparedStatement statement = h2.prepareStatement("SELECT VALUE FROM SYS.M_PASSWORD_POLICY WHERE PROPERTY = ?")) {
            statement.setString(1, property);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getString(1) : null;
            }
        }
    }

    private static String flag(boolean value) {
        return value ? "TRUE" : "FALSE";
    }

    /** A date or timestamp literal: 'YYYY-MM-DD[ HH24:MI:SS[.FF]]'. */
    private static Timestamp timestamp(String text) throws SQLException {
        try {
            return Timestamp.valueOf(text.trim().length() == 10 ? text.trim() + " 00:00:00" : text.trim());
        } catch (IllegalArgumentException e) {
            throw Session.error("SAP DBTech JDBC: [303]: invalid DATE, TIME or TIMESTAMP value: " + text, "HY000", 303);
        }
    }

    /** A statement's tokens: quoted identifiers and literals carry a mark, words keep their case. */
    private static class Statement {
        final List<String> tokens = new ArrayList<String>();
        final List<Character> kinds = new ArrayList<Character>();
        int next;

        Statement(String sql) {
            Matcher m = TOKEN.matcher(sql.trim().replaceAll(";$", ""));
            while (m.lookingAt()) {
                int group = m.group(1) != null ? 1 : m.group(2) != null ? 2 : m.group(3) != null ? 3 : 4;
                tokens.add(group == 1 ? m.group(1).replace("\"\"", "\"") : group == 2 ? m.group(2).replace("''", "'") : m.group(group));
                kinds.add(group == 1 ? '"' : group == 2 ? '\'' : group == 3 ? 'w' : '.');
                m.region(m.end(), m.regionEnd());
            }
        }

        /** Takes the words (or symbols) when they come next, ignoring case. */
        boolean accept(String... words) {
            for (int i = 0; i < words.length; i++) {
                if (next + i >= tokens.size() || kinds.get(next + i) == '"' || kinds.get(next + i) == '\''
                        || !tokens.get(next + i).equalsIgnoreCase(words[i])) {
                    return false;
                }
            }
            next += words.length;
            return true;
        }

        boolean more() {
            return next < tokens.size();
        }

        /** An identifier: quoted as written, else in upper case. */
        String identifier() throws SQLException {
            char kind = more() ? kinds.get(next) : ' ';
            if (kind != '"' && kind != 'w') {
                throw syntaxError();
            }
            String token = tokens.get(next++);
            return kind == '"' ? token : token.toUpperCase();
        }

        /** A password: quoted or plain, as written. */
        String password() throws SQLException {
            if (!more() || (kinds.get(next) != '"' && kinds.get(next) != 'w')) {
                throw syntaxError();
            }
            return tokens.get(next++);
        }

        String literal() throws SQLException {
            if (!more() || kinds.get(next) != '\'') {
                throw syntaxError();
            }
            return tokens.get(next++);
        }

        SQLException syntaxError() {
            return Session.error("SAP DBTech JDBC: [257]: sql syntax error: incorrect syntax near \""
                    + (more() ? tokens.get(next) : "") + "\"", "HY000", 257);
        }
    }

    /* ---- SQL functions and _SYS_REPO procedures of the server (aliases in catalog.sql) ---- */

    public static Timestamp addSeconds(Timestamp time, long seconds) {
        return time == null ? null : new Timestamp(time.getTime() + seconds * 1000);
    }

    public static Long secondsBetween(Timestamp first, Timestamp second) {
        return first == null || second == null ? null : (second.getTime() - first.getTime()) / 1000;
    }

    public static String toVarchar(Timestamp time, String format) {
        return time == null ? null : new SimpleDateFormat(javaPattern(format)).format(time);
    }

    public static java.sql.Date toDate(Timestamp time) {
        return time == null ? null : java.sql.Date.valueOf(time.toLocalDateTime().toLocalDate());
    }

    public static java.sql.Date toDate(String text, String format) throws SQLException {
        try {
            return text == null ? null : new java.sql.Date(new SimpleDateFormat(javaPattern(format)).parse(text).getTime());
        } catch (ParseException e) {
            throw new SQLException("SAP DBTech JDBC: [303]: invalid DATE, TIME or TIMESTAMP value: " + text, "HY000", 303);
        }
    }

    /**
     * Only a timestamp argument is served, and it is returned as given; HANA's TO_TIMESTAMP also
     * converts strings, with an optional format.
     */
    public static Timestamp toTimestamp(Timestamp time) {
        return time;
    }

    /** A password of the length that meets the layout A1a. */
    public static String generatePassword(int length) {
        // Only the length is taken and the layout is always A1a, while HANA's GENERATE_PASSWORD
        // also takes a layout argument.
        String[] classes = { "ABCDEFGHJKLMNPQRSTUVWXYZ", "abcdefghijkmnopqrstuvwxyz", "23456789" };
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < Math.max(length, 3); i++) {
            String chars = classes[i < 3 ? i : random.nextInt(3)];
            password.insert(random.nextInt(password.length() + 1), chars.charAt(random.nextInt(chars.length())));
        }
        return password.toString();
    }

    public static String escapeDoubleQuotes(String text) {
        return text == null ? null : text.replace("\"", "\"\"");
    }

    public static String escapeSingleQuotes(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    /** 1 when the text has at most the given number of tokens (words, each run of quotes counting as one), else 0. */
    public static int isSqlInjectionSafe(String text, int maxTokens) {
        Matcher token = Pattern.compile("[\"']+|[^\\s\"']+").matcher(text == null ? "" : text);
        int count = 0;
        while (token.find()) {
            count++;
        }
        return count <= maxTokens ? 1 : 0;
    }

    public static void grantActivatedRole(Connection h2, String role, String grantee) throws SQLException {
        check(h2, "SELECT ROLE_ID FROM SYS.ROLES WHERE ROLE_NAME = ? AND CREATOR = '" + SYS_REPO + "'", role, "invalid role name");
        check(h2, "SELECT USER_ID FROM SYS.USERS WHERE USER_NAME = ?", grantee, "invalid user name");
        revokeActivatedRole(h2, role, grantee);
        update(h2, "INSERT INTO SYS.GRANTED_ROLES(GRANTEE, GRANTEE_TYPE, ROLE_NAME, GRANTOR) VALUES (?, 'USER', ?, '" + SYS_REPO + "')", grantee, role);
    }

    public static void revokeActivatedRole(Connection h2, String role, String grantee) throws SQLException {
        update(h2, "DELETE FROM SYS.GRANTED_ROLES WHERE GRANTEE = ? AND GRANTEE_TYPE = 'USER' AND ROLE_NAME = ? AND GRANTOR = '"
                + SYS_REPO + "'", grantee, role);
    }

    /** The privilege comes as a quoted identifier, e.g. "sap.hana.xs.ide::Editor". */
    public static void grantApplicationPrivilege(Connection h2, String privilege, String grantee) throws SQLException {
        check(h2, "SELECT NAME FROM SYS.PRIVILEGES WHERE NAME = ? AND TYPE = 'APPLICATIONPRIVILEGE'", unquote(privilege), "invalid privilege");
        check(h2, "SELECT USER_ID FROM SYS.USERS WHERE USER_NAME = ?", grantee, "invalid user name");
        revokeApplicationPrivilege(h2, privilege, grantee);
        update(h2, "INSERT INTO SYS.GRANTED_PRIVILEGES(GRANTEE, GRANTEE_TYPE, GRANTOR, OBJECT_TYPE, PRIVILEGE)"
                + " VALUES (?, 'USER', '" + SYS_REPO + "', 'APPLICATIONPRIVILEGE', ?)", grantee, unquote(privilege));
    }

    public static void revokeApplicationPrivilege(Connection h2, String privilege, String grantee) throws SQLException {
        update(h2, "DELETE FROM SYS.GRANTED_PRIVILEGES WHERE GRANTEE = ? AND GRANTEE_TYPE = 'USER' AND OBJECT_TYPE = 'APPLICATIONPRIVILEGE'"
                + " AND PRIVILEGE = ?", grantee, unquote(privilege));
    }

    private static String unquote(String name) {
        return name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")
                ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name;
    }

    private static void check(Connection h2, String sql, String name, String error) throws SQLException {
        try (PreparedStatement statement = h2.prepareStatement(sql)) {
            statement.setString(1, name);
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    throw new SQLException("SAP DBTech JDBC: [389]: " + error + ": " + name, "HY000", 389);
                }
            }
        }
    }

    private static void update(Connection h2, String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = h2.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        }
    }

    private static String javaPattern(String format) {
        // Of the HANA format codes, only YYYY, MM, DD, HH24, MI and SS carry over to the Java
        // pattern; others that HANA accepts, such as MON, are passed to SimpleDateFormat
        // unchanged.
        return format.toUpperCase().replace("YYYY", "yyyy").replace("DD", "dd").replace("HH24", "HH").replace("MI", "mm").replace("SS", "ss");
    }
}
