/*
 * Stand-in for a Microsoft SQL Server instance (see standin.Driver): the server behind the URLs
 * jdbc:standin:sqlserver://host[\instance][:port][;databaseName=db]. All databases of a server
 * live in one H2 file, one schema per database (catalog.sql, database.sql); the URL's
 * databaseName (or database) picks the current one, else the login's default database, and USE
 * changes it. A URL with hostNameInCertificate=*.database.windows.net opens an Azure SQL Database
 * logical server (azure.sql), where USE is refused. This mapper checks the login against
 * sys.sql_logins, turns the T-SQL of queries into H2 SQL (sys.x and [db].sys.x, @@servername, collate database_default, alias = expression,
 * untyped ? AS alias), and carries out the stored procedures, USE, the login, user and role DDL
 * and REVOKE on the catalog tables; any other statement fails. Errors are the driver's
 * SQLServerException with the server's message and error number. The static methods are the
 * server's functions (catalog.sql).
 */
package sqlserver;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Call;
import standin.Session;

public class Mapper extends standin.Mapper {

    private static final String ID = "(\\[(?:[^\\]]|\\]\\])+\\]|\"[^\"]+\"|[\\w#@$\\\\]+)";
    private static final Pattern QUERY = Pattern.compile("(?is)\\s*\\(*\\s*(SELECT|WITH)\\b.*");
    private static final Pattern SERVERNAME = Pattern.compile("(?i)@@servername\\b");
    private static final Pattern COLLATE = Pattern.compile("(?i)\\s+collate\\s+database_default\\b");
    private static final Pattern ASSIGNED_ALIAS = Pattern.compile("(?is)'?\\b(\\w+)'?\\s*=\\s*(case\\b.*?\\bend)\\b");
    private static final Pattern PARAM_ALIAS = Pattern.compile("(?i)(?<!CAST\\()\\?(\\s+AS\\s)");
    private static final Pattern CATALOG_VIEW = Pattern.compile("(?i)(?:" + ID + "\\.)?(?:\\[sys\\]|\\bsys)\\.(\\[\\w+\\]|\\w+)");
    private static final Set<String> SERVER_VIEWS = Set.of("server_principals", "sql_logins", "server_role_members",
            "server_permissions", "databases", "servers", "endpoints");

    /** The URL of an Azure SQL Database logical server (see azure.sql). */
    private static final Pattern AZURE = Pattern.compile("(?i);hostNameInCertificate=\\*\\.database\\.windows\\.net");
    private static final Pattern USE = Pattern.compile("(?is)USE\\s+" + ID + "\\s*;?");
    private static final Pattern PROCEDURE = Pattern.compile("(?is)(?:EXEC(?:UTE)?\\s+)?(?:master\\.(?:sys|dbo)\\.)?(sp_\\w+)\\s*(.*?)\\s*;?");
    private static final Pattern LOGIN_USERS = Pattern.compile("(?is)DECLARE\\s+@name\\s+SYSNAME\\s*=\\s*\\?.*sp_executesql.*");
    private static final Pattern CREATE_LOGIN = Pattern.compile(
            "(?is)CREATE\\s+LOGIN\\s+" + ID + "\\s+(?:(FROM\\s+WINDOWS)|WITH\\s+PASSWORD\\s*=\\s*N?'((?:[^']|'')*)')\\s*;?");
    private static final Pattern ALTER_LOGIN = Pattern.compile(
            "(?is)ALTER\\s+LOGIN\\s+" + ID + "\\s+(?:(ENABLE|DISABLE)|WITH\\s+PASSWORD\\s*=\\s*N?'((?:[^']|'')*)')\\s*;?");
    private static final Pattern DROP = Pattern.compile("(?is)DROP\\s+(LOGIN|USER|ROLE)\\s+" + ID + "\\s*;?");
    private static final Pattern CREATE_USER = Pattern.compile("(?is)CREATE\\s+USER\\s+" + ID + "\\s+(?:FOR|FROM)\\s+LOGIN\\s+" + ID + "\\s*;?");
    private static final Pattern CREATE_ROLE = Pattern.compile("(?is)CREATE\\s+ROLE\\s+" + ID + "\\s*;?");
    private static final Pattern ALTER_ROLE = Pattern.compile("(?is)ALTER\\s+(SERVER\\s+)?ROLE\\s+" + ID + "\\s+(ADD|DROP)\\s+MEMBER\\s+" + ID + "\\s*;?");
    private static final Pattern REVOKE = Pattern.compile("(?is)REVOKE\\s+(.+?)(?:\\s+ON\\s+(.+?))?\\s+FROM\\s+" + ID + "(?:\\s+CASCADE)?\\s*;?");
    private static final Pattern SECURABLE_CLASS = Pattern.compile("(?is)(\\w+(?:\\s+ROLE)?)\\s*::\\s*(.+)");

    /** Parameter names of the stored procedures, in order. */
    private static final Map<String, List<String>> PROCEDURES = Map.of(
            "sp_helpsrvrole", List.of("srvrolename"), "sp_srvrolepermission", List.of("srvrolename"),
            "sp_helpdbfixedrole", List.of("rolename"), "sp_dbfixedrolepermission", List.of("rolename"),
            "sp_addsrvrolemember", List.of("loginame", "rolename"), "sp_dropsrvrolemember", List.of("loginame", "rolename"),
            "sp_addrolemember", List.of("rolename", "membername"), "sp_droprolemember", List.of("rolename", "membername"));

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String mode() {
        return "MSSQLServer";
    }

    @Override
    public String settings() {
        return ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE";
    }

    /** The server: host, instance and port; the database properties after ';' are left out. */
    @Override
    public String database(String vendorUrl) {
        String server = vendorUrl.replaceFirst("(?i)^sqlserver://", "").split(";")[0];
        return server.isEmpty() ? "localhost" : server;
    }

    @Override
    public void login(Session session, String user, String password) throws SQLException {
        if (AZURE.matcher(session.url).find() && "3".equals(serverProperty(session.h2, "EngineEdition"))) {
            session.update("RUNSCRIPT FROM 'classpath:sqlserver/azure.sql'");
        }
        session.state.put("azure", "5".equals(serverProperty(session.h2, "EngineEdition")));
        // The password is checked as an unsalted SHA-256 hex digest, whereas SQL Server stores
        // login passwords as salted SHA-512 hashes. A null password gives a null hash, and
        // `password_hash = NULL` matches no row, so such a login always fails with 18456.
        String hash = password == null ? null : HexFormat.of().formatHex(sha256(password));
        try (ResultSet login = session.query("SELECT name, is_disabled, default_database_name FROM master.sql_logins"
                + " WHERE name = ? AND password_hash = ?", user, hash)) {
            if (!login.next()) {
                throw error("Login failed for user '" + user + "'.", 18456);
            } else if (login.getInt("is_disabled") == 1) {
                throw error("Login failed for user '" + user + "'. Reason: The account is disabled.", 18470);
            }
            session.state.put("login", login.getString("name"));
            Matcher database = Pattern.compile("(?i);database(?:Name)?=([^;]*)").matcher(session.url);
            String name = login.getString("default_database_name");
            while (database.find()) {
                name = database.group(1);
            }
            use(session, name == null ? "master" : name);
        }
    }

    @Override
    public String rewrite(Session session, String sql) throws SQLException {
        if (!QUERY.matcher(sql).matches()) {
            return null;
        }
        String h2 = SERVERNAME.matcher(sql).replaceAll("SERVERPROPERTY('ServerName')");
        h2 = COLLATE.matcher(h2).replaceAll("");
        h2 = ASSIGNED_ALIAS.matcher(h2).replaceAll("$2 AS $1");
        h2 = PARAM_ALIAS.matcher(h2).replaceAll("CAST(? AS VARCHAR)$1");
        Matcher view = CATALOG_VIEW.matcher(h2);
        StringBuilder out = new StringBuilder();
        while (view.find()) {
            String table = name(view.group(2)).toLowerCase();
            String database = SERVER_VIEWS.contains(table) ? "master" : view.group(1) == null ? session.catalog : database(session, name(view.group(1)));
            if (database == null) {
                throw error("Database '" + name(view.group(1)) + "' does not exist. Make sure that the name is entered correctly.", 911);
            }
            view.appendReplacement(out, Matcher.quoteReplacement(quote(database) + "." + table));
        }
        return view.appendTail(out).toString();
    }

    @Override
    public void execute(Session session, Call call) throws SQLException {
        String sql = call.sql.trim();
        Matcher m;
        if ((m = USE.matcher(sql)).matches()) {
            if (Boolean.TRUE.equals(session.state.get("azure"))) {
                throw error("USE statement is not supported to switch between databases. Use a new connection to connect to a different database.", 40508);
            }
            use(session, name(m.group(1)));
        } else if ((m = PROCEDURE.matcher(sql)).matches()) {
            procedure(session, call, m.group(1).toLowerCase(), m.group(2));
        } else if (LOGIN_USERS.matcher(sql).matches()) {
            loginUsers(session, call);
        } else if ((m = CREATE_LOGIN.matcher(sql)).matches()) {
            // No password policy is checked, and the only login option accepted is the password;
            // anything else falls through to error 102. SQL Server applies the Windows password
            // policy by default (CHECK_POLICY ON) and accepts options such as DEFAULT_DATABASE. No
            // statement here checks the caller's permissions, although SQL Server requires, for
            // example, ALTER ANY LOGIN for login DDL.
            createLogin(session, name(m.group(1)), m.group(2) != null, m.group(3) == null ? null : m.group(3).replace("''", "'"));
        } else if ((m = ALTER_LOGIN.matcher(sql)).matches()) {
            int login = serverPrincipal(session, name(m.group(1)), "Cannot alter the login '%s', because it does not exist or you do not have permission.");
            if (m.group(2) != null) {
                session.update("UPDATE master.server_principals SET is_disabled = ?, modify_date = CURRENT_TIMESTAMP WHERE principal_id = ?",
                        m.group(2).equalsIgnoreCase("DISABLE") ? 1 : 0, login);
            } else {
                session.update("UPDATE master.sql_login_passwords SET password_hash = ? WHERE principal_id = ?",
                        HexFormat.of().formatHex(sha256(m.group(3).replace("''", "'"))), login);
            }
        } else if ((m = DROP.matcher(sql)).matches()) {
            drop(session, m.group(1).toUpperCase(), name(m.group(2)));
        } else if ((m = CREATE_USER.matcher(sql)).matches()) {
            createUser(session, name(m.group(1)), name(m.group(2)));
        } else if ((m = CREATE_ROLE.matcher(sql)).matches()) {
            String role = name(m.group(1));
            if (session.value("SELECT name FROM " + db(session) + ".database_principals WHERE name = ?", role) != null) {
                throw error("User, group, or role '" + role + "' already exists in the current database.", 15023);
            }
            session.update("INSERT INTO " + db(session) + ".database_principals(name, principal_id, type, type_desc, owning_principal_id)"
                    + " VALUES (?, ?, 'R', 'DATABASE_ROLE', 1)", role, nextPrincipalId(session));
        } else if ((m = ALTER_ROLE.matcher(sql)).matches()) {
            boolean add = m.group(3).equalsIgnoreCase("ADD");
            if (m.group(1) != null) {
                serverRoleMember(session, add, name(m.group(4)), name(m.group(2)));
            } else {
                roleMember(session, add, name(m.group(2)), name(m.group(4)));
            }
        } else if ((m = REVOKE.matcher(sql)).matches()) {
            for (String permission : m.group(1).trim().replaceAll("\\s+", " ").toUpperCase().split(" ?, ?")) {
                revoke(session, permission, m.group(2), name(m.group(3)));
            }
        } else {
            // SQL Server runs such statements. Here every statement not matched above fails with
            // 102, the number SQL Server uses for a syntax error.
            throw error("The stand-in server does not carry out this statement: " + sql, 102);
        }
    }

    /**
     * USE db: the database must exist, be online, and hold a user of the login or a guest user
     * that may connect (sysadmin may use any).
     */
    private void use(Session session, String name) throws SQLException {
        String database = database(session, name);
        if (database == null) {
            throw error("Database '" + name + "' does not exist. Make sure that the name is entered correctly.", 911);
        }
        if (!Integer.valueOf(0).equals(session.value("SELECT state FROM master.databases WHERE name = ?", database))) {
            throw error("Database '" + database + "' cannot be opened because it is offline.", 942);
        }
        Object login = session.state.get("login");
        if (session.value("SELECT 1 FROM master.server_role_members m JOIN master.server_principals r ON r.principal_id = m.role_principal_id"
                + " JOIN master.server_principals l ON l.principal_id = m.member_principal_id WHERE r.name = 'sysadmin' AND l.name = ?", login) == null
                && session.value("SELECT 1 FROM " + quote(database) + ".database_principals dp JOIN master.server_principals sp"
                        + " ON sp.sid = dp.sid WHERE sp.name = ?", login) == null
                && session.value("SELECT 1 FROM " + quote(database) + ".database_permissions WHERE grantee_principal_id = 2"
                        + " AND permission_name = 'CONNECT' AND state_desc = 'GRANT'") == null) {
            throw error("The server principal \"" + login + "\" is not able to access the database \"" + database
                    + "\" under the current security context.", 916);
        }
        session.update("SET SCHEMA " + quote(database));
        session.update("SET SCHEMA_SEARCH_PATH " + quote(database) + ", PUBLIC");
        session.catalog = database;
    }

    private void procedure(Session session, Call call, String procedure, String argumentText) throws SQLException {
        List<String> parameters = PROCEDURES.get(procedure);
        if (parameters == null) {
            // Only the eight procedures in PROCEDURES are carried out; any other procedure, which
            // SQL Server would run, fails here with 2812.
            throw error("Could not find stored procedure '" + procedure + "'.", 2812);
        }
        String[] args = new String[parameters.size()];
        int param = 1;
        int position = 0;
        for (String argument : argumentText.isEmpty() ? new String[0] : argumentText.split("\\s*,\\s*")) {
            Matcher arg = Pattern.compile("(?is)\\s*(?:@(\\w+)\\s*=\\s*)?(\\?|N?'((?:[^']|'')*)'|\\S+)\\s*").matcher(argument);
            if (!arg.matches()) {
                throw error("Incorrect syntax near '" + argument + "'.", 102);
            }
            int index = arg.group(1) == null ? position++ : parameters.indexOf(arg.group(1).toLowerCase());
            if (index < 0 || index >= args.length) {
                // A named argument that is not a parameter of the procedure also ends here with
                // 8144, where SQL Server reports 8145. A required parameter that is left out stays
                // null instead of failing with SQL Server's error 201.
                throw error("Procedure or function " + procedure + " has too many arguments specified.", 8144);
            }
            args[index] = arg.group(2).equals("?") ? Objects.toString(call.param(param++), null) : arg.group(3) != null ? arg.group(3).replace("''", "'") : arg.group(2);
        }
        String first = args[0];
        switch (procedure) {
        case "sp_helpsrvrole":
        case "sp_helpdbfixedrole":
            String roleColumn = procedure.equals("sp_helpsrvrole") ? "ServerRole" : "DbFixedRole";
            call.result = session.query("SELECT name AS " + roleColumn + ", description AS Description FROM master.fixed_roles"
                    + " WHERE scope = ? AND (CAST(? AS VARCHAR) IS NULL OR name = ?) ORDER BY principal_id",
                    procedure.equals("sp_helpsrvrole") ? "SERVER" : "DATABASE", first, first);
            break;
        case "sp_srvrolepermission":
        case "sp_dbfixedrolepermission":
            String permissionRoleColumn = procedure.equals("sp_srvrolepermission") ? "ServerRole" : "DbFixedRole";
            call.result = session.query("SELECT p.role AS " + permissionRoleColumn + ", p.permission AS Permission FROM master.fixed_role_permissions p"
                    + " JOIN master.fixed_roles r ON r.scope = p.scope AND r.name = p.role"
                    + " WHERE p.scope = ? AND (CAST(? AS VARCHAR) IS NULL OR p.role = ?) ORDER BY r.principal_id, p.permission",
                    procedure.equals("sp_srvrolepermission") ? "SERVER" : "DATABASE", first, first);
            break;
        case "sp_addsrvrolemember":
        case "sp_dropsrvrolemember":
            serverRoleMember(session, procedure.equals("sp_addsrvrolemember"), args[0], args[1]);
            break;
        default:
            roleMember(session, procedure.equals("sp_addrolemember"), args[0], args[1]);
        }
    }

    /** The users of a login in every online database (DBName, UserName), as the connector's batch reads them. */
    private void loginUsers(Session session, Call call) throws SQLException {
        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        try (ResultSet databases = session.query("SELECT name FROM master.databases WHERE state = 0 ORDER BY database_id")) {
            while (databases.next()) {
                sql.append(sql.length() == 0 ? "" : " UNION ALL ").append("SELECT CAST(? AS VARCHAR) AS DBName, dp.name AS UserName FROM ")
                        .append(quote(databases.getString(1))).append(".database_principals dp JOIN master.server_principals sp ON sp.sid = dp.sid WHERE sp.name = ?");
                params.add(databases.getString(1));
                params.add(call.param(1));
            }
        }
        call.result = session.query(sql.toString(), params.toArray());
    }

    private void createLogin(Session session, String login, boolean windows, String password) throws SQLException {
        if (session.value("SELECT name FROM master.server_principals WHERE name = ?", login) != null) {
            throw error("The server principal '" + login + "' already exists.", 15025);
        }
        int id = (Integer) session.value("SELECT COALESCE(MAX(principal_id), 255) + 1 FROM master.server_principals WHERE principal_id >= 256");
        byte[] sid = new byte[16];
        RANDOM.nextBytes(sid);
        // A Windows login's sid is a fixed prefix followed by random bytes, and the account name
        // is never looked up. SQL Server resolves the account through Windows, takes its real SID,
        // and refuses a name that Windows does not know.
        session.update("INSERT INTO master.server_principals(name, principal_id, sid, type, type_desc, default_database_name, default_language_name)"
                + " VALUES (?, ?, ?, ?, ?, 'master', 'us_english')", login, id, (windows ? "010500000000000515000000" : "")
                + HexFormat.of().withUpperCase().formatHex(sid), windows ? "U" : "S", windows ? "WINDOWS_LOGIN" : "SQL_LOGIN");
        if (!windows) {
            session.update("INSERT INTO master.sql_login_passwords VALUES (?, ?)", id, HexFormat.of().formatHex(sha256(password)));
        }
        session.update("INSERT INTO master.server_permissions VALUES ('SERVER', 0, 0, ?, 1, 'CONNECT SQL', 'GRANT')", id);
    }

    /** CREATE USER u FOR LOGIN l in the current database; the user gets the login's sid and CONNECT. */
    private void createUser(Session session, String user, String login) throws SQLException {
        try (ResultSet principal = session.query("SELECT sid, type FROM master.server_principals WHERE name = ? AND type IN ('S', 'U', 'G')", login)) {
            if (!principal.next()) {
                throw error("'" + login + "' is not a valid login or you do not have permission.", 15007);
            } else if (session.value("SELECT name FROM " + db(session) + ".database_principals WHERE name = ?", user) != null) {
                throw error("User, group, or role '" + user + "' already exists in the current database.", 15023);
            } else if (session.value("SELECT name FROM " + db(session) + ".database_principals WHERE sid = ?", principal.getString("sid")) != null) {
                throw error("The login already has an account under a different user name.", 15063);
            }
            int id = nextPrincipalId(session);
            boolean windows = !principal.getString("type").trim().equals("S");
            session.update("INSERT INTO " + db(session) + ".database_principals(name, principal_id, type, type_desc, default_schema_name, sid)"
                    + " VALUES (?, ?, ?, ?, 'dbo', ?)", user, id, windows ? "U" : "S", windows ? "WINDOWS_USER" : "SQL_USER", principal.getString("sid"));
            session.update("INSERT INTO " + db(session) + ".database_permissions VALUES ('DATABASE', 0, 0, ?, 1, 'CONNECT', 'GRANT')", id);
        }
    }

    private void drop(Session session, String kind, String name) throws SQLException {
        if (kind.equals("LOGIN")) {
            int login = serverPrincipal(session, name, "Cannot drop the login '%s', because it does not exist or you do not have permission.");
            session.update("DELETE FROM master.server_role_members WHERE member_principal_id = ?", login);
            session.update("DELETE FROM master.server_permissions WHERE grantee_principal_id = ?", login);
            session.update("DELETE FROM master.sql_login_passwords WHERE principal_id = ?", login);
            // Whether the login is in use is not checked; SQL Server refuses to drop a login that
            // is currently logged in (error 15434).
            session.update("DELETE FROM master.server_principals WHERE principal_id = ?", login);
            return;
        }
        boolean role = kind.equals("ROLE");
        Object id = session.value("SELECT principal_id FROM " + db(session) + ".database_principals WHERE name = ? AND (type = 'R') = ?", name, role);
        if (id == null || (Integer) id < 5) {
            throw error("Cannot drop the " + kind.toLowerCase() + " '" + name + "', because it does not exist or you do not have permission.", 15151);
        } else if (role && session.value("SELECT is_fixed_role FROM " + db(session) + ".database_principals WHERE principal_id = ?", id).equals(1)) {
            throw error("Cannot drop the role '" + name + "'.", 15142);
        } else if (role && session.value("SELECT 1 FROM " + db(session) + ".database_role_members WHERE role_principal_id = ?", id) != null) {
            throw error("The role has members. It must be empty before it can be dropped.", 15144);
        }
        session.update("DELETE FROM " + db(session) + ".database_role_members WHERE member_principal_id = ?", id);
        session.update("DELETE FROM " + db(session) + ".database_permissions WHERE grantee_principal_id = ?", id);
        // Schema ownership is not checked; SQL Server refuses to drop a user that owns a schema in
        // the database (error 15138).
        session.update("DELETE FROM " + db(session) + ".database_principals WHERE principal_id = ?", id);
    }

    private void serverRoleMember(Session session, boolean add, String member, String role) throws SQLException {
        Object roleId = session.value("SELECT principal_id FROM master.server_principals WHERE name = ? AND type = 'R'", role);
        if (roleId == null) {
            throw error("'" + role + "' is not a server role.", 15402);
        }
        int memberId = serverPrincipal(session, member, "'%s' is not a valid login or you do not have permission.");
        session.update("DELETE FROM master.server_role_members WHERE role_principal_id = ? AND member_principal_id = ?", roleId, memberId);
        if (add) {
            session.update("INSERT INTO master.server_role_members VALUES (?, ?)", roleId, memberId);
        }
    }

    private void roleMember(Session session, boolean add, String role, String member) throws SQLException {
        Object roleId = session.value("SELECT principal_id FROM " + db(session) + ".database_principals WHERE name = ? AND type = 'R'", role);
        Object memberId = session.value("SELECT principal_id FROM " + db(session) + ".database_principals WHERE name = ?", member);
        if (roleId == null) {
            throw error("The role '" + role + "' does not exist in the current database.", 15014);
        } else if (memberId == null) {
            throw error("User or role '" + member + "' does not exist in this database.", 15410);
        }
        session.update("DELETE FROM " + db(session) + ".database_role_members WHERE role_principal_id = ? AND member_principal_id = ?", roleId, memberId);
        if (add) {
            session.update("INSERT INTO " + db(session) + ".database_role_members VALUES (?, ?)", roleId, memberId);
        }
    }

    /**
     * REVOKE permission [ON securable] FROM principal: a server permission of a login (in master,
     * or on LOGIN:: / SERVER ROLE::), else a permission in the current database on the database,
     * a SCHEMA::, USER:: or ROLE:: securable or an object ([schema].[object]).
     */
    private void revoke(Session session, String permission, String on, String grantee) throws SQLException {
        Matcher securable = on == null ? null : SECURABLE_CLASS.matcher(on.trim());
        String kind = securable != null && securable.matches() ? securable.group(1).replaceAll("\\s+", " ").toUpperCase() : null;
        if (on == null && session.catalog.equalsIgnoreCase("master") || "LOGIN".equals(kind) || "SERVER ROLE".equals(kind)) {
            Object login = session.value("SELECT principal_id FROM master.server_principals WHERE name = ?", grantee);
            Object major = on == null ? Integer.valueOf(0) : serverPrincipal(session, name(securable.group(2)), "Cannot find the principal '%s', because it does not exist or you do not have permission.");
            if (login != null && session.update("DELETE FROM master.server_permissions WHERE grantee_principal_id = ? AND permission_name = ?"
                    + " AND class_desc = ? AND major_id = ?", login, permission, on == null ? "SERVER" : "SERVER_PRINCIPAL", major) > 0 || on != null) {
                return;
            }
        }
        Object principal = session.value("SELECT principal_id FROM " + db(session) + ".database_principals WHERE name = ?", grantee);
        if (principal == null) {
            throw error("Cannot find the user '" + grantee + "', because it does not exist or you do not have permission.", 15151);
        }
        String classDesc = "DATABASE";
        Object major = 0;
        if (kind != null && kind.equals("SCHEMA")) {
            classDesc = "SCHEMA";
            major = session.value("SELECT schema_id FROM " + db(session) + ".schemas WHERE name = ?", name(securable.group(2)));
        } else if (kind != null && (kind.equals("USER") || kind.equals("ROLE"))) {
            classDesc = "DATABASE_PRINCIPAL";
            major = session.value("SELECT principal_id FROM " + db(session) + ".database_principals WHERE name = ?", name(securable.group(2)));
        } else if (on != null) {
            classDesc = "OBJECT_OR_COLUMN";
            String object = kind != null && kind.equals("OBJECT") ? securable.group(2) : on;
            List<String> parts = new ArrayList<String>();
            for (Matcher part = Pattern.compile(ID).matcher(object); part.find();) {
                parts.add(name(part.group()));
            }
            major = session.value("SELECT o.object_id FROM " + db(session) + ".all_objects o JOIN " + db(session) + ".schemas s ON s.schema_id = o.schema_id"
                    + " WHERE o.name = ? AND s.name = ?", parts.get(parts.size() - 1), parts.size() > 1 ? parts.get(parts.size() - 2) : "dbo");
        }
        if (major == null) {
            throw error("Cannot find the object '" + on.trim() + "', because it does not exist or you do not have permission.", 15151);
        }
        session.update("DELETE FROM " + db(session) + ".database_permissions WHERE grantee_principal_id = ? AND permission_name = ?"
                + " AND class_desc = ? AND major_id = ?", principal, permission, classDesc, major);
    }

    private static int serverPrincipal(Session session, String name, String notFound) throws SQLException {
        Object id = session.value("SELECT principal_id FROM master.server_principals WHERE name = ?", name);
        if (id == null) {
            throw error(String.format(notFound, name), 15151);
        }
        return (Integer) id;
    }

    private static int nextPrincipalId(Session session) throws SQLException {
        return (Integer) session.value("SELECT COALESCE(MAX(principal_id), 4) + 1 FROM " + db(session) + ".database_principals WHERE principal_id < 16384");
    }

    /** The database's name as the catalog holds it, or null when there is none. */
    private static String database(Session session, String name) throws SQLException {
        return (String) session.value("SELECT name FROM master.databases WHERE name = ?", name);
    }

    private static String db(Session session) {
        return quote(session.catalog);
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** The name of a T-SQL identifier: [x] (with ]] for ]), "x" or x. */
    private static String name(String identifier) {
        String id = identifier.trim();
        if (id.startsWith("[")) {
            return id.substring(1, id.length() - 1).replace("]]", "]");
        }
        return id.startsWith("\"") ? id.substring(1, id.length() - 1) : id;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The error as the driver reports it: an SQLServerException with the server's message and number. */
    private static SQLException error(String message, int number) {
        try {
            Constructor<?> constructor = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerException")
                    .getDeclaredConstructor(String.class, String.class, int.class, Throwable.class);
            constructor.setAccessible(true);
            return (SQLException) constructor.newInstance(message, "S0001", number, null);
        } catch (ReflectiveOperationException e) {
            return Session.error(message, "S0001", number);
        }
    }

    /* ---- the server's functions, H2 aliases made by catalog.sql ---- */

    /** CREATE_DATABASE(name): the database's schema with its catalog (database.sql). */
    public static void createDatabase(Connection h2, String name) throws SQLException {
        try (Statement statement = h2.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS " + quote(name));
            statement.execute("SET SCHEMA " + quote(name));
            statement.execute("RUNSCRIPT FROM 'classpath:sqlserver/database.sql'");
            statement.execute("SET SCHEMA PUBLIC");
        }
    }

    public static String serverProperty(Connection h2, String property) throws SQLException {
        return value(h2, "SELECT property_value FROM master.server_properties WHERE property = ?", property);
    }

    public static String dbName(Connection h2) throws SQLException {
        return h2.getSchema();
    }

    public static String schemaName(Connection h2, Integer id) throws SQLException {
        return value(h2, "SELECT name FROM " + quote(h2.getSchema()) + ".schemas WHERE schema_id = ?", id);
    }

    public static String objectName(Connection h2, Integer id) throws SQLException {
        return value(h2, "SELECT name FROM " + quote(h2.getSchema()) + ".all_objects WHERE object_id = ?", id);
    }

    public static String objectName(Connection h2, Integer id, Integer databaseId) throws SQLException {
        String database = value(h2, "SELECT name FROM master.databases WHERE database_id = ?", databaseId);
        return database == null ? null : value(h2, "SELECT name FROM " + quote(database) + ".all_objects WHERE object_id = ?", id);
    }

    public static String objectSchemaName(Connection h2, Integer id) throws SQLException {
        return objectSchemaName(h2, id, null);
    }

    public static String objectSchemaName(Connection h2, Integer id, Integer databaseId) throws SQLException {
        String database = databaseId == null ? h2.getSchema() : value(h2, "SELECT name FROM master.databases WHERE database_id = ?", databaseId);
        return database == null ? null : value(h2, "SELECT s.name FROM " + quote(database) + ".all_objects o JOIN " + quote(database)
                + ".schemas s ON s.schema_id = o.schema_id WHERE o.object_id = ?", id);
    }

    public static String userName(Connection h2, Integer id) throws SQLException {
        return value(h2, "SELECT name FROM " + quote(h2.getSchema()) + ".database_principals WHERE principal_id = ?", id);
    }

    public static String suserName(Connection h2, Integer id) throws SQLException {
        return value(h2, "SELECT name FROM master.server_principals WHERE principal_id = ?", id);
    }

    public static String typeName(Connection h2, Integer id) throws SQLException {
        return value(h2, "SELECT name FROM " + quote(h2.getSchema()) + ".types WHERE user_type_id = ?", id);
    }

    private static String value(Connection h2, String sql, Object param) throws SQLException {
        if (param == null) {
            return null;
        }
        try (PreparedStatement statement = h2.prepareStatement(sql)) {
            statement.setObject(1, param);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getString(1) : null;
            }
        }
    }
}
