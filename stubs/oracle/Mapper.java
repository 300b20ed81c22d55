/*
 * Stand-in for an Oracle database server (see standin.Driver), which cannot be had here. The data
 * dictionary is catalog.sql's tables in schema SYS; a user's schema is an H2 schema of its name.
 * The login is checked against SYS.USER$ and DBA_USERS (ORA-01017 wrong user or password,
 * ORA-28000 locked, ORA-28001 expired) and sets LAST_LOGIN. The statements H2 cannot run are
 * carried out on the dictionary: CREATE/ALTER/DROP USER, CREATE/ALTER/DROP ROLE, GRANT and REVOKE
 * of roles, system privileges (WITH ADMIN OPTION), SYSDBA/SYSOPER/SYSASM and object privileges.
 * Names in double quotes keep their case, other names are upper-cased, as Oracle does. Each
 * statement is atomic and fails with Oracle's error text; other statements go to H2 as they are.
 */
package oracle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Call;
import standin.Session;

public class Mapper extends standin.Mapper {

    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|,|(?:\"(?:[^\"]|\"\")*\"|[^\\s,\"'])+)");
    private static final Pattern PART = Pattern.compile("\"((?:[^\"]|\"\")*)\"|([^.\"]+)");
    private static final Set<String> ADMIN_PRIVILEGES = Set.of("SYSDBA", "SYSOPER", "SYSASM");
    private static final Set<String> OBJECT_PRIVILEGES = Set.of("SELECT", "INSERT", "UPDATE", "DELETE", "ALTER", "INDEX",
            "REFERENCES", "READ");

    @Override
    public String mode() {
        return "Oracle";
    }

    @Override
    public String settings() {
        return ";SCHEMA_SEARCH_PATH=SYS,PUBLIC";
    }

    /** oracle:thin:@host:port:SID or oracle:thin:@//host:port/service gives host, port and SID or service. */
    @Override
    public String database(String vendorUrl) {
        return vendorUrl.substring(vendorUrl.indexOf('@') + 1).replaceFirst("^//", "");
    }

    @Override
    public void login(Session session, String user, String password) throws SQLException {
        String name = user == null ? null : name(user);
        Object stored = name == null ? null
                : session.value("SELECT U.PASSWORD FROM SYS.USER$ U JOIN SYS.DBA_USERS D ON D.USERNAME = U.NAME WHERE U.NAME = ?", name);
        // The stored password is compared with the given one as plain text, unlike Oracle, which
        // keeps only password hashes in SYS.USER$ and checks the login against those.
        if (stored == null || password == null || !stored.equals(unquote(password))) {
            throw ora(1017, "invalid username/password; logon denied");
        }
        String status = (String) session.value("SELECT ACCOUNT_STATUS FROM SYS.DBA_USERS WHERE USERNAME = ?", name);
        if (status.contains("LOCKED")) {
            throw ora(28000, "The account is locked.");
        } else if (status.contains("EXPIRED")) {
            throw ora(28001, "the password has expired");
        }
        session.update("UPDATE SYS.DBA_USERS SET LAST_LOGIN = CURRENT_TIMESTAMP WHERE USERNAME = ?", name);
    }

    @Override
    public String rewrite(Session session, String sql) {
        return sql.trim().toUpperCase(Locale.ROOT).matches("(?s)((CREATE|ALTER|DROP)\\s+(USER|ROLE)|GRANT|REVOKE)\\b.*") ? null : sql;
    }

    @Override
    public void execute(Session session, Call call) throws SQLException {
        Parser p = new Parser(call.sql);
        boolean autoCommit = session.h2.getAutoCommit();
        session.h2.setAutoCommit(false);
        try {
            if (p.accept("CREATE", "USER") || p.accept("ALTER", "USER")) {
                user(session, p, p.tokens.get(0).equalsIgnoreCase("CREATE"));
            } else if (p.accept("DROP", "USER")) {
                dropUser(session, p);
            } else if (p.accept("CREATE", "ROLE") || p.accept("ALTER", "ROLE")) {
                role(session, p, p.tokens.get(0).equalsIgnoreCase("CREATE"));
            } else if (p.accept("DROP", "ROLE")) {
                String role = existingRole(session, p.next());
                p.end();
                session.update("DELETE FROM SYS.DBA_ROLES WHERE ROLE = ?", role);
                revokeAllFrom(session, role);
                session.update("DELETE FROM SYS.DBA_ROLE_PRIVS WHERE GRANTED_ROLE = ?", role);
            } else if (p.accept("GRANT")) {
                grantOrRevoke(session, p, true);
            } else if (p.accept("REVOKE")) {
                grantOrRevoke(session, p, false);
            }
            session.h2.commit();
        } catch (SQLException e) {
            session.h2.rollback();
            throw e;
        } finally {
            session.h2.setAutoCommit(autoCommit);
        }
    }

    /** CREATE USER or ALTER USER with its clauses. */
    private void user(Session session, Parser p, boolean create) throws SQLException {
        String user = name(p.next());
        if (create && (isUser(session, user) || isRole(session, user))) {
            throw ora(1920, "user name '" + user + "' conflicts with another user or role name");
        } else if (!create && !isUser(session, user)) {
            throw ora(1918, "user '" + user + "' does not exist");
        }
        String authType = null, password = null, externalName = null, lock = null;
        boolean expire = false;
        List<String[]> columns = new ArrayList<String[]>();
        List<String[]> quotas = new ArrayList<String[]>();
        while (!p.atEnd()) {
            if (p.accept("IDENTIFIED", "BY")) {
                authType = "PASSWORD";
                password = unquote(p.next());
            } else if (p.accept("IDENTIFIED", "EXTERNALLY") || p.accept("IDENTIFIED", "GLOBALLY")) {
                authType = p.previous().equalsIgnoreCase("EXTERNALLY") ? "EXTERNAL" : "GLOBAL";
                externalName = p.accept("AS") ? literal(p.next()) : null;
            } else if (p.accept("DEFAULT", "TABLESPACE") || p.accept("TEMPORARY", "TABLESPACE")) {
                String column = p.tokens.get(p.at - 2).toUpperCase(Locale.ROOT) + "_TABLESPACE";
                columns.add(new String[] { column, tablespace(session, p.next()) });
            } else if (p.accept("QUOTA")) {
                String size = p.next();
                p.expect("ON");
                quotas.add(new String[] { tablespace(session, p.next()), size });
            } else if (p.accept("PROFILE")) {
                String profile = name(p.next());
                if (session.value("SELECT 1 FROM SYS.DBA_PROFILES WHERE PROFILE = ?", profile) == null) {
                    throw ora(2380, "profile " + profile + " does not exist");
                }
                columns.add(new String[] { "PROFILE", profile });
            } else if (p.accept("PASSWORD", "EXPIRE")) {
                expire = true;
            } else if (p.accept("ACCOUNT", "LOCK") || p.accept("ACCOUNT", "UNLOCK")) {
                lock = p.previous().toUpperCase(Locale.ROOT);
            } else {
                throw ora(922, "missing or invalid option");
            }
        }
        if (create) {
            if (authType == null) {
                throw ora(1938, "IDENTIFIED BY must be specified for CREATE USER");
            }
            // New users always start with the fixed tablespaces USERS and TEMP here, whereas
            // Oracle takes the database's default permanent and temporary tablespaces.
            session.update("INSERT INTO SYS.DBA_USERS(USERNAME, USER_ID, ACCOUNT_STATUS, DEFAULT_TABLESPACE, TEMPORARY_TABLESPACE, PROFILE)"
                    + " VALUES (?, NEXT VALUE FOR SYS.USER_ID_SEQ, 'OPEN', 'USERS', 'TEMP', 'DEFAULT')", user);
        }
        if (authType != null) {
            session.update("UPDATE SYS.DBA_USERS SET AUTHENTICATION_TYPE = ?, EXTERNAL_NAME = ? WHERE USERNAME = ?", authType, externalName, user);
            session.update("MERGE INTO SYS.USER$ KEY(NAME) VALUES (?, ?)", user, password);
        }
        for (String[] column : columns) {
            session.update("UPDATE SYS.DBA_USERS SET " + column[0] + " = ? WHERE USERNAME = ?", column[1], user);
        }
        for (String[] quota : quotas) {
            session.update("MERGE INTO SYS.DBA_TS_QUOTAS KEY(TABLESPACE_NAME, USERNAME) VALUES (?, ?, ?)", quota[0], user, quota[1]);
        }
        // A new password ends an expiry, PASSWORD EXPIRE sets one; ACCOUNT LOCK/UNLOCK sets the lock.
        String status = (String) session.value("SELECT ACCOUNT_STATUS FROM SYS.DBA_USERS WHERE USERNAME = ?", user);
        boolean expired = expire || status.contains("EXPIRED") && password == null;
        boolean locked = lock == null ? status.contains("LOCKED") : lock.equals("LOCK");
        // EXPIRY_DATE stays null here while the password is not expired, whereas Oracle also shows
        // the date on which the profile's PASSWORD_LIFE_TIME will expire it.
        session.update("UPDATE SYS.DBA_USERS SET ACCOUNT_STATUS = ?, LOCK_DATE = CASE WHEN ? THEN COALESCE(LOCK_DATE, CURRENT_DATE) END,"
                + " EXPIRY_DATE = CASE WHEN ? THEN COALESCE(EXPIRY_DATE, CURRENT_DATE) END WHERE USERNAME = ?",
                expired && locked ? "EXPIRED & LOCKED" : expired ? "EXPIRED" : locked ? "LOCKED" : "OPEN", locked, expired, user);
        if (create) {
            session.update("CREATE SCHEMA " + quote(user));
        }
    }

    /** DROP USER [CASCADE]: a user who owns objects needs CASCADE, which drops them too. */
    private void dropUser(Session session, Parser p) throws SQLException {
        String user = name(p.next());
        boolean cascade = p.accept("CASCADE");
        // A user with open sessions is dropped here too, whereas Oracle refuses with ORA-01940
        // while the user is connected. Only entries of INFORMATION_SCHEMA.TABLES count as owned
        // objects, so a user who owns just sequences is dropped without CASCADE, unlike Oracle,
        // which counts every object the user owns.
        p.end();
        if (!isUser(session, user)) {
            throw ora(1918, "user '" + user + "' does not exist");
        } else if (user.equals("SYS") || user.equals("SYSTEM")) {
            throw ora(28014, "cannot drop administrative user or role");
        } else if (!cascade && session.value("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?", user) != null) {
            throw ora(1922, "CASCADE must be specified to drop '" + user + "'");
        }
        session.update("DELETE FROM SYS.DBA_USERS WHERE USERNAME = ?", user);
        revokeAllFrom(session, user);
        session.update("DELETE FROM SYS.DBA_TAB_PRIVS WHERE OWNER = ?", user);
        session.update("DELETE FROM SYS.V$PWFILE_USERS WHERE USERNAME = ?", user);
        session.update("DELETE FROM SYS.DBA_TS_QUOTAS WHERE USERNAME = ?", user);
        session.update("DROP SCHEMA IF EXISTS " + quote(user) + " CASCADE");
    }

    /** CREATE ROLE or ALTER ROLE with NOT IDENTIFIED, IDENTIFIED BY, EXTERNALLY or GLOBALLY. */
    private void role(Session session, Parser p, boolean create) throws SQLException {
        String role = create ? name(p.next()) : existingRole(session, p.next());
        if (create && (isUser(session, role) || isRole(session, role))) {
            throw ora(1921, "role name '" + role + "' conflicts with another user or role name");
        }
        String type = create ? "NONE" : null, password = null;
        if (p.accept("NOT", "IDENTIFIED")) {
            type = "NONE";
        } else if (p.accept("IDENTIFIED", "BY")) {
            type = "PASSWORD";
            password = unquote(p.next());
        } else if (p.accept("IDENTIFIED", "EXTERNALLY") || p.accept("IDENTIFIED", "GLOBALLY")) {
            type = p.previous().equalsIgnoreCase("EXTERNALLY") ? "EXTERNAL" : "GLOBAL";
        }
        p.end();
        if (type == null) {
            throw ora(922, "missing or invalid option");
        }
        if (create) {
            session.update("INSERT INTO SYS.DBA_ROLES(ROLE, ROLE_ID) VALUES (?, NEXT VALUE FOR SYS.USER_ID_SEQ)", role);
        }
        session.update("UPDATE SYS.DBA_ROLES SET PASSWORD_REQUIRED = ?, AUTHENTICATION_TYPE = ? WHERE ROLE = ?",
                type.equals("NONE") ? "NO" : type.equals("PASSWORD") ? "YES" : type, type, role);
        session.update("MERGE INTO SYS.USER$ KEY(NAME) VALUES (?, ?)", role, password);
    }

    /**
     * GRANT items TO grantees [WITH ADMIN OPTION], REVOKE items FROM grantees, where an item is a
     * role, a system privilege or SYSDBA/SYSOPER/SYSASM; or GRANT/REVOKE object privileges ON
     * [owner.]table TO/FROM grantees [WITH GRANT OPTION].
     */
    private void grantOrRevoke(Session session, Parser p, boolean grant) throws SQLException {
        // The session user's own privileges are never checked, unlike Oracle, which fails with
        // ORA-01031 when the grantor lacks the ADMIN OPTION, the GRANT OPTION or a GRANT ANY
        // privilege.
        List<String> items = new ArrayList<String>();
        do {
            StringBuilder item = new StringBuilder(p.next());
            while (!p.atEnd() && !p.peek(",") && !p.peek("ON") && !p.peek(grant ? "TO" : "FROM")) {
                item.append(' ').append(p.next());
            }
            items.add(item.toString());
        } while (p.accept(","));
        String[] object = null;
        if (p.accept("ON")) {
            List<String> parts = parts(p.next());
            // Only tables and views can carry object privileges here, and an unqualified name
            // takes the session user as owner. Oracle also grants on sequences, procedures and
            // other objects, and resolves an unqualified name in the session's current schema and
            // through synonyms.
            object = new String[] { parts.size() > 1 ? parts.get(0) : name(session.user), parts.get(parts.size() - 1) };
            if (parts.size() > 2 || session.value("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
                    object[0], object[1]) == null) {
                throw ora(942, "table or view does not exist");
            }
        }
        p.expect(grant ? "TO" : "FROM");
        List<String> grantees = new ArrayList<String>();
        do {
            grantees.add(name(p.next()));
        } while (p.accept(","));
        boolean option = grant && (p.accept("WITH", "ADMIN", "OPTION") || p.accept("WITH", "GRANT", "OPTION"));
        p.end();
        for (String grantee : grantees) {
            if (!isUser(session, grantee) && !isRole(session, grantee)) {
                throw ora(1917, "user or role '" + grantee + "' does not exist");
            }
            for (String item : items) {
                if (object != null) {
                    objectPrivilege(session, grant, option, item, object, grantee);
                } else {
                    privilegeOrRole(session, grant, option, item, grantee);
                }
            }
        }
    }

    private void objectPrivilege(Session session, boolean grant, boolean option, String item, String[] object, String grantee)
            throws SQLException {
        String privilege = item.toUpperCase(Locale.ROOT);
        // ALL [PRIVILEGES] and column lists such as UPDATE(col) fail with ORA-00990 here, though
        // Oracle accepts both on a table.
        if (!OBJECT_PRIVILEGES.contains(privilege)) {
            throw ora(990, "missing or invalid privilege");
        }
        Object[] key = { grantee, object[0], object[1], privilege };
        String where = " WHERE GRANTEE = ? AND OWNER = ? AND TABLE_NAME = ? AND PRIVILEGE = ?";
        if (!grant) {
            // REVOKE deletes the grant whoever made it and stops there, whereas Oracle revokes
            // only grants made by the revoker and also removes what the grantee passed on WITH
            // GRANT OPTION.
            if (session.update("DELETE FROM SYS.DBA_TAB_PRIVS" + where, key) == 0) {
                throw ora(1927, "cannot REVOKE privileges you did not grant");
            }
        } else if (session.value("SELECT 1 FROM SYS.DBA_TAB_PRIVS" + where, key) == null) {
            session.update("INSERT INTO SYS.DBA_TAB_PRIVS VALUES (?, ?, ?, ?, ?, ?)", grantee, object[0], object[1], name(session.user),
                    privilege, option ? "YES" : "NO");
        } else if (option) {
            session.update("UPDATE SYS.DBA_TAB_PRIVS SET GRANTABLE = 'YES'" + where, key);
        }
    }

    private void privilegeOrRole(Session session, boolean grant, boolean option, String item, String grantee) throws SQLException {
        String name = item.startsWith("\"") ? name(item) : item.toUpperCase(Locale.ROOT);
        if (!item.startsWith("\"") && ADMIN_PRIVILEGES.contains(name)) {
            if (!isUser(session, grantee)) {
                throw ora(1931, "cannot grant " + name + " to a role");
            } else if (!grant && !"TRUE".equals(session.value("SELECT " + name + " FROM SYS.V$PWFILE_USERS WHERE USERNAME = ?", grantee))) {
                throw ora(1952, "system privileges not granted to '" + grantee + "'");
            }
            session.update("MERGE INTO SYS.V$PWFILE_USERS(USERNAME, SYSDBA, SYSOPER, SYSASM) KEY(USERNAME) SELECT ?,"
                    + " COALESCE(MAX(SYSDBA), 'FALSE'), COALESCE(MAX(SYSOPER), 'FALSE'), COALESCE(MAX(SYSASM), 'FALSE')"
                    + " FROM SYS.V$PWFILE_USERS WHERE USERNAME = ?", grantee, grantee);
            session.update("UPDATE SYS.V$PWFILE_USERS SET " + name + " = ? WHERE USERNAME = ?", grant ? "TRUE" : "FALSE", grantee);
            return;
        }
        String table, column;
        if (!item.startsWith("\"") && session.value("SELECT 1 FROM SYS.SYSTEM_PRIVILEGE_MAP WHERE NAME = ?", name) != null) {
            table = "SYS.DBA_SYS_PRIVS";
            column = "PRIVILEGE";
        } else if (isRole(session, name)) {
            table = "SYS.DBA_ROLE_PRIVS";
            column = "GRANTED_ROLE";
        } else {
            throw name.contains(" ") ? ora(990, "missing or invalid privilege") : ora(1919, "role '" + name + "' does not exist");
        }
        String where = " WHERE GRANTEE = ? AND " + column + " = ?";
        if (!grant) {
            if (session.update("DELETE FROM " + table + where, grantee, name) == 0) {
                throw column.equals("PRIVILEGE") ? ora(1952, "system privileges not granted to '" + grantee + "'")
                        : ora(1951, "ROLE '" + name + "' not granted to '" + grantee + "'");
            }
        } else if (session.update("UPDATE " + table + " SET ADMIN_OPTION = CASE WHEN ? THEN 'YES' ELSE ADMIN_OPTION END" + where,
                option, grantee, name) == 0) {
            session.update("INSERT INTO " + table + "(GRANTEE, " + column + ", ADMIN_OPTION) VALUES (?, ?, ?)", grantee, name,
                    option ? "YES" : "NO");
        }
    }

    /** Removes what was granted to the user or role, and its password. */
    private static void revokeAllFrom(Session session, String grantee) throws SQLException {
        for (String table : new String[] { "USER$ WHERE NAME", "DBA_ROLE_PRIVS WHERE GRANTEE", "DBA_SYS_PRIVS WHERE GRANTEE",
                "DBA_TAB_PRIVS WHERE GRANTEE" }) {
            session.update("DELETE FROM SYS." + table + " = ?", grantee);
        }
    }

    private static String existingRole(Session session, String token) throws SQLException {
        String role = name(token);
        if (!isRole(session, role)) {
            throw ora(1919, "role '" + role + "' does not exist");
        }
        return role;
    }

    private static String tablespace(Session session, String token) throws SQLException {
        String tablespace = name(token);
        if (session.value("SELECT 1 FROM SYS.DBA_TABLESPACES WHERE TABLESPACE_NAME = ?", tablespace) == null) {
            throw ora(959, "tablespace '" + tablespace + "' does not exist");
        }
        return tablespace;
    }

    private static boolean isUser(Session session, String name) throws SQLException {
        return session.value("SELECT 1 FROM SYS.DBA_USERS WHERE USERNAME = ?", name) != null;
    }

    private static boolean isRole(Session session, String name) throws SQLException {
        return session.value("SELECT 1 FROM SYS.DBA_ROLES WHERE ROLE = ?", name) != null;
    }

    /** The parts of a dotted name, each as Oracle resolves it: quoted as written, else upper-cased. */
    private static List<String> parts(String token) throws SQLException {
        List<String> parts = new ArrayList<String>();
        Matcher m = PART.matcher(token);
        int end = 0;
        while (m.find() && m.start() == end) {
            parts.add(m.group(1) != null ? m.group(1).replace("\"\"", "\"") : m.group(2).toUpperCase(Locale.ROOT));
            end = m.end() < token.length() && token.charAt(m.end()) == '.' ? m.end() + 1 : m.end();
        }
        if (end != token.length() || parts.isEmpty()) {
            throw ora(911, "invalid character");
        }
        return parts;
    }

    private static String name(String token) throws SQLException {
        List<String> parts = parts(token);
        if (parts.size() != 1) {
            throw ora(922, "missing or invalid option");
        }
        return parts.get(0);
    }

    /** A password as written: a quoted one without its quotes. */
    private static String unquote(String text) {
        return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1).replace("\"\"", "\"") : text;
    }

    private static String literal(String token) throws SQLException {
        if (token.length() < 2 || !token.startsWith("'")) {
            throw ora(922, "missing or invalid option");
        }
        return token.substring(1, token.length() - 1).replace("''", "'");
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static SQLException ora(int code, String text) {
        return Session.error(String.format("ORA-%05d: %s", code, text), code < 1000 ? "42000" : "72000", code);
    }

    /** The tokens of a statement: words and dotted names, "quoted names", 'literals' and commas. */
    private static final class Parser {
        final List<String> tokens = new ArrayList<String>();
        int at;

        Parser(String sql) throws SQLException {
            Matcher m = TOKEN.matcher(sql);
            int end = 0;
            while (m.find() && m.start() == end) {
                tokens.add(m.group(1));
                end = m.end();
            }
            if (!sql.substring(end).trim().isEmpty()) {
                throw ora(911, "invalid character");
            }
        }

        boolean atEnd() {
            return at >= tokens.size();
        }

        boolean peek(String word) {
            return !atEnd() && tokens.get(at).equalsIgnoreCase(word);
        }

        /** Takes the words when they come next. */
        boolean accept(String... words) {
            for (int i = 0; i < words.length; i++) {
                if (at + i >= tokens.size() || !tokens.get(at + i).equalsIgnoreCase(words[i])) {
                    return false;
                }
            }
            at += words.length;
            return true;
        }

        String previous() {
            return tokens.get(at - 1);
        }

        void expect(String word) throws SQLException {
            if (!accept(word)) {
                throw ora(922, "missing or invalid option");
            }
        }

        void end() throws SQLException {
            if (!atEnd()) {
                throw ora(922, "missing or invalid option");
            }
        }

        String next() throws SQLException {
            if (atEnd()) {
                throw ora(922, "missing or invalid option");
            }
            return tokens.get(at++);
        }
    }
}
