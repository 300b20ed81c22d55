/*
 * Stand-in for a Sybase ASE server (no Sybase server can be had here), the vendor folder of the
 * stand-in driver (standin.Driver) for URLs jdbc:standin:sybase:Tds:<host>:<port>. Each Sybase
 * database is an H2 schema of the catalog in stubs/sybase/catalog.sql; "use <db>" switches to it.
 * Names master..t and <db>.dbo.t, the & operator, @@mingroupid, @@maxgroupid and "name = expr"
 * select items are rewritten for H2. create/drop login, CREATE/DROP ROLE, GRANT/REVOKE ROLE and the
 * system procedures the Sybase connector calls are carried out here on the catalog tables, with the
 * server's messages as warnings and its errors (message text and number).
 */
package sybase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Call;
import standin.Session;

public class Mapper extends standin.Mapper {

    /** @@mingroupid and @@maxgroupid: the range of group ids in sysusers. */
    private static final int MIN_GROUP_ID = 16384;
    private static final int MAX_GROUP_ID = 1048576;
    /** Most databases that one query may use. */
    private static final int MAX_QUERY_DATABASES = 16;
    private static final int LOCKED = 2;
    private static final int PASSWORD_EXPIRED = 4;

    private static final Pattern COMMAND = Pattern.compile(
            "(?is)\\s*(use|sp_\\w+|create\\s+login|drop\\s+login|create\\s+role|drop\\s+role|grant\\s+role|revoke\\s+role)\\b(.*)");
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:(\\?)|'((?:[^']|'')*)'|\"([^\"]*)\"|([^\\s,'\"]+))\\s*,?");
    private static final Pattern LITERAL_OR_TEXT = Pattern.compile("'(?:[^']|'')*'|[^']+");
    private static final Pattern QUALIFIED = Pattern.compile("(?i)\\b(\\w+)\\.(?:dbo)?\\.(\\w+)");
    private static final Pattern SELECT_LIST = Pattern.compile("(?is)^(\\s*select\\s+)(.*?)(\\s+from\\s.*)$");

    @Override
    public String settings() {
        return ";NON_KEYWORDS=VALUE";
    }

    /** Host and port of sybase:Tds:<host>:<port>[/<database>][?<properties>]. */
    @Override
    public String database(String vendorUrl) {
        return vendorUrl.replaceFirst("(?i)^sybase:Tds:", "").replaceAll("[/?].*", "");
    }

    /** A login with its password, not locked; the connection then uses its default database. */
    @Override
    public void login(Session session, String user, String password) throws SQLException {
        String database;
        try (ResultSet login = session.query("SELECT PASSWORD, STATUS, DBNAME FROM MASTER.SYSLOGINS WHERE NAME = ?", user)) {
            if (!login.next() || !Objects.equals(login.getString(1), password) || (login.getInt(2) & LOCKED) != 0) {
                // No SQLWarnings are chained to this exception here, although its text says there
                // are. So an unknown login, a wrong password and a locked login all give the same
                // error with no reason attached, unlike jConnect.
                throw Session.error("JZ00L: Login failed.  Examine the SQLWarnings chained to this exception for the reason(s).",
                        "JZ00L", 0);
            }
            database = login.getString(3);
        }
        session.update("UPDATE MASTER.SYSLOGINS SET LASTLOGINDATE = CURRENT_TIMESTAMP WHERE NAME = ?", user);
        session.user = user;
        try {
            use(session, database);
        } catch (SQLException e) {
            use(session, "master");
        }
    }

    @Override
    public String rewrite(Session session, String sql) throws SQLException {
        if (COMMAND.matcher(sql).matches()) {
            return null;
        }
        Matcher select = SELECT_LIST.matcher(sql);
        if (select.matches()) {
            // Only select items whose expression is a single word or dotted name are rewritten. A
            // Sybase "alias = expression" item with an operator or a function call reaches H2
            // unchanged.
            sql = select.group(1) + select.group(2).replaceAll("(^|,)\\s*(\\w+)\\s*=\\s*([\\w.]+)\\s*(?=,|$)", "$1 $3 AS $2")
                    + select.group(3);
        }
        StringBuilder h2 = new StringBuilder();
        Set<String> databases = new HashSet<String>();
        Matcher part = LITERAL_OR_TEXT.matcher(sql);
        while (part.find()) {
            String text = part.group();
            if (!text.startsWith("'")) {
                Matcher name = QUALIFIED.matcher(text);
                while (name.find()) {
                    databases.add(name.group(1).toLowerCase());
                }
                // The & operator is turned into BITAND only when its right operand is a single
                // word and its left a word or dotted name. Parenthesised or computed operands
                // reach H2 as they are.
                text = name.replaceAll("$1.$2").replaceAll("([\\w.]+)\\s*&\\s*(\\w+)", "BITAND($1, $2)")
                        .replaceAll("(?i)@@mingroupid", String.valueOf(MIN_GROUP_ID))
                        .replaceAll("(?i)@@maxgroupid", String.valueOf(MAX_GROUP_ID));
            }
            h2.append(text);
        }
        if (databases.size() > MAX_QUERY_DATABASES) {
            throw error("Maximum number of used databases for each query has been exceeded. The maximum allowed is "
                    + MAX_QUERY_DATABASES + ".", 925);
        }
        return h2.toString();
    }

    @Override
    public void execute(Session session, Call call) throws SQLException {
        Matcher command = COMMAND.matcher(call.sql);
        command.matches();
        List<String> args = arguments(command.group(2), call);
        switch (command.group(1).toLowerCase().replaceAll("\\s+", " ")) {
        case "use":
            use(session, arg(args, 0));
            break;
        case "create login":
            createLogin(session, args, call);
            break;
        case "drop login":
            dropLogin(session, args);
            break;
        case "create role":
            createRole(session, args);
            break;
        case "drop role":
            dropRole(session, args);
            break;
        case "grant role":
            grantRole(session, args, true);
            break;
        case "revoke role":
            grantRole(session, args, false);
            break;
        case "sp_displaylogin":
            displayLogin(session, args, call);
            break;
        case "sp_modifylogin":
            modifyLogin(session, args, call);
            break;
        case "sp_password":
            password(session, args, call);
            break;
        case "sp_locklogin":
            lockLogin(session, args, call);
            break;
        case "sp_adduser":
            addUser(session, args, call);
            break;
        case "sp_dropuser":
            requirePrivilege(session);
            userId(session, arg(args, 0));
            // The user row is deleted without checking for objects the user owns, a check the
            // server's sp_dropuser makes before it drops a user.
            session.update("DELETE FROM SYSUSERS WHERE NAME = ?", arg(args, 0));
            call.message("User has been dropped from current database.");
            break;
        case "sp_addalias":
            addAlias(session, args, call);
            break;
        case "sp_dropalias":
            requirePrivilege(session);
            if (session.update("DELETE FROM SYSALTERNATES WHERE SUID = ?", loginId(session, arg(args, 0))) == 0) {
                throw error("No alias for the specified login exists in the database.", 17339);
            }
            call.message("Alias user dropped.");
            break;
        case "sp_changegroup":
            requirePrivilege(session);
            session.update("UPDATE SYSUSERS SET GID = ? WHERE UID = ?", groupId(session, arg(args, 0)), userId(session, arg(args, 1)));
            call.message("Group changed.");
            break;
        case "sp_helpgroup":
            call.result = session.query("SELECT NAME AS \"Group_name\", UID AS \"Group_id\" FROM SYSUSERS G WHERE ((UID BETWEEN ? AND ?)"
                    + " OR UID = 0) AND NOT EXISTS (SELECT * FROM SYSROLES R WHERE G.UID = R.LRID) AND (CAST(? AS VARCHAR) IS NULL OR NAME = ?)"
                    + " ORDER BY NAME", MIN_GROUP_ID, MAX_GROUP_ID, arg(args, 0), arg(args, 0));
            break;
        case "sp_displayroles":
            call.result = session.query("SELECT R.NAME AS \"Role Name\" FROM MASTER.SYSSRVROLES R WHERE R.SRID IN (SELECT LR.SRID"
                    + " FROM MASTER.SYSLOGINROLES LR, MASTER.SYSLOGINS L WHERE L.SUID = LR.SUID AND L.NAME = ?) OR R.SRID IN"
                    + " (SELECT G.SRID FROM MASTER.SYSROLEGRANTS G, MASTER.SYSSRVROLES GR WHERE GR.SRID = G.GRANTEE AND GR.NAME = ?)"
                    + " ORDER BY R.NAME", arg(args, 0), arg(args, 0));
            break;
        case "sp_monitorconfig":
            // Num_free is just the configured value and Num_active is always 0 here, whereas the
            // server reports how much of each resource is actually in use.
            call.result = session.query("SELECT NAME AS OPTION_NAME, CAST(VALUE AS VARCHAR) AS CONFIG_VALUE, VALUE AS \"Num_free\","
                    + " 0 AS \"Num_active\" FROM MASTER.SYSCONFIGURES WHERE NAME LIKE ?", "%" + arg(args, 0) + "%");
            break;
        case "sp_passwordpolicy":
            if (!"list".equalsIgnoreCase(arg(args, 0))) {
                // The server's sp_passwordpolicy also sets and clears policy options. Here any
                // action other than list fails with this error.
                throw error("sp_passwordpolicy: only 'list' is supported here.", 18117);
            }
            call.result = session.query("SELECT CAST(VALUE AS VARCHAR) AS \"Curr_value\" FROM MASTER.SYSCONFIGURES WHERE NAME = ?",
                    arg(args, 1));
            break;
        default:
            throw error("Could not find stored procedure '" + command.group(1) + "'.", 2812);
        }
    }

    /* ---- databases ---- */

    private static void use(Session session, String database) throws SQLException {
        Object[] db = row(session, "SELECT NAME, BITAND(STATUS, 32) + BITAND(STATUS2, 48) FROM MASTER.SYSDATABASES WHERE NAME = ?", database);
        if (db == null) {
            throw error("Attempt to locate entry in sysdatabases for database '" + database
                    + "' by name failed - no entry found under that name. Make sure that name is entered properly.", 911);
        } else if (((Number) db[1]).intValue() != 0) {
            throw error("Database '" + database + "' is currently offline. Please wait and try your command later.", 950);
        }
        String schema = schema(database);
        Object suid = session.value("SELECT SUID FROM MASTER.SYSLOGINS WHERE NAME = ?", session.user);
        if (!hasRole(session, "sa_role") && session.value("SELECT 1 FROM " + schema + ".SYSUSERS WHERE SUID = ? OR NAME = 'guest'"
                + " UNION SELECT 1 FROM " + schema + ".SYSALTERNATES WHERE SUID = ?", suid, suid) == null) {
            throw error("Server user id " + suid + " is not a valid user in database '" + database + "'", 916);
        }
        session.update("SET SCHEMA " + schema);
        session.update("SET SCHEMA_SEARCH_PATH " + schema + ", PUBLIC");
        session.catalog = database;
    }

    /** The H2 schema of a database named in sysdatabases. */
    private static String schema(String database) {
        return "\"" + database.toUpperCase() + "\"";
    }

    /* ---- logins ---- */

    /** create login <name> with password <pw> [default database <db>] [default language <lang>] [fullname <name>] */
    private static void createLogin(Session session, List<String> args, Call call) throws SQLException {
        requirePrivilege(session);
        String name = arg(args, 0), password = null, database = "master", language = "us_english", fullname = null;
        for (int i = 1; i < args.size(); i++) {
            String word = args.get(i).toLowerCase();
            if (word.equals("password")) {
                password = arg(args, ++i);
            } else if (word.equals("fullname")) {
                fullname = arg(args, ++i);
            } else if (word.equals("default") && "database".equalsIgnoreCase(arg(args, ++i))) {
                database = arg(args, ++i);
            } else if (word.equals("default") || word.equals("language")) {
                language = arg(args, ++i);
            }
        }
        if (session.value("SELECT 1 FROM MASTER.SYSLOGINS WHERE NAME = ?", name) != null) {
            throw error("A login with the specified name already exists.", 17262);
        }
        checkPassword(session, password);
        checkDefaults(session, database, language);
        session.update("INSERT INTO MASTER.SYSLOGINS(SUID, NAME, PASSWORD, FULLNAME, DBNAME, LANGUAGE, CRDATE, PWDATE) VALUES (?, ?, ?, ?, ?, ?,"
                + " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", session.value("SELECT COALESCE(MAX(SUID), 0) + 1 FROM MASTER.SYSLOGINS"),
                name, password, fullname, database, language);
        call.message("Password correctly set.");
        call.message("New login created.");
    }

    /** drop login <name> [with override]: refused while the login is a user in a database, or a database is unavailable. */
    private static void dropLogin(Session session, List<String> args) throws SQLException {
        requirePrivilege(session);
        String name = arg(args, 0);
        int suid = loginId(session, name);
        boolean override = args.stream().anyMatch("override"::equalsIgnoreCase);
        try (ResultSet databases = session.query("SELECT NAME, BITAND(STATUS, 32) + BITAND(STATUS2, 48) FROM MASTER.SYSDATABASES")) {
            while (databases.next()) {
                String schema = schema(databases.getString(1));
                if (databases.getInt(2) != 0) {
                    if (!override) {
                        throw error("Database '" + databases.getString(1) + "' is not available; drop login needs 'with override'.", 17384);
                    }
                } else if (session.value("SELECT 1 FROM " + schema + ".SYSUSERS WHERE SUID = ? UNION SELECT 1 FROM " + schema
                        + ".SYSALTERNATES WHERE SUID = ?", suid, suid) != null) {
                    throw error("Cannot drop the login '" + name + "': it is a user or alias in database '" + databases.getString(1) + "'.",
                            17385);
                }
            }
        }
        session.update("DELETE FROM MASTER.SYSLOGINROLES WHERE SUID = ?", suid);
        session.update("DELETE FROM MASTER.SYSLOGINS WHERE SUID = ?", suid);
    }

    /** sp_displaylogin <name pattern>: the details of each matching login, as messages. */
    private static void displayLogin(Session session, List<String> args, Call call) throws SQLException {
        String pattern = arg(args, 0) == null ? session.user : arg(args, 0).replace("[_]", "\\_").replace("[%]", "\\%");
        boolean found = false;
        try (ResultSet login = session.query("SELECT SUID, NAME, FULLNAME, DBNAME, LANGUAGE, STATUS, PWDATE, PASSWDEXP FROM MASTER.SYSLOGINS"
                + " WHERE NAME LIKE ? ORDER BY NAME", pattern)) {
            while (login.next()) {
                found = true;
                if (!login.getString("NAME").equals(session.user)) {
                    requirePrivilege(session);
                }
                int status = login.getInt("STATUS");
                int interval = login.getObject("PASSWDEXP") != null ? login.getInt("PASSWDEXP") : config(session, "systemwide password expiration");
                Timestamp changed = login.getTimestamp("PWDATE");
                boolean expired = (status & PASSWORD_EXPIRED) != 0
                        || interval > 0 && changed != null && changed.getTime() + interval * 86400000L < System.currentTimeMillis();
                List<String> roles = new ArrayList<String>();
                try (ResultSet role = session.query("SELECT R.NAME FROM MASTER.SYSSRVROLES R, MASTER.SYSLOGINROLES LR WHERE R.SRID = LR.SRID"
                        + " AND LR.SUID = ? ORDER BY R.NAME", login.getInt("SUID"))) {
                    while (role.next()) {
                        roles.add(role.getString(1));
                    }
                }
                // Only these lines are reported here. The server's sp_displaylogin also reports
                // further items, such as the count of failed login attempts.
                call.message("Suid: " + login.getInt("SUID"));
                call.message("Loginame: " + login.getString("NAME"));
                call.message("Fullname: " + Objects.toString(login.getString("FULLNAME"), ""));
                call.message("Default Database: " + login.getString("DBNAME"));
                call.message("Default Language: " + Objects.toString(login.getString("LANGUAGE"), ""));
                call.message("Configured Authorization: " + String.join(" ", roles));
                call.message("Locked: " + ((status & LOCKED) != 0 ? "YES" : "NO"));
                call.message("Date of Last Password Change: " + changed);
                call.message("Password expiration interval: " + interval);
                call.message("Password expired: " + (expired ? "YES" : "NO"));
                call.message("Minimum password length: " + config(session, "minimum password length"));
            }
        }
        if (!found) {
            throw error("No login with the specified name exists.", 17231);
        }
    }

    /** sp_modifylogin <login>, defdb | deflanguage | fullname | 'passwd expiration', <value> */
    private static void modifyLogin(Session session, List<String> args, Call call) throws SQLException {
        String login = arg(args, 0), option = Objects.toString(arg(args, 1), "").toLowerCase();
        Object value = arg(args, 2);
        if (!Objects.equals(login, session.user)) {
            requirePrivilege(session);
        }
        loginId(session, login);
        String column;
        switch (option) {
        case "defdb":
            checkDefaults(session, (String) value, "us_english");
            column = "DBNAME";
            break;
        case "deflanguage":
            checkDefaults(session, "master", (String) value);
            column = "LANGUAGE";
            break;
        case "fullname":
            column = "FULLNAME";
            break;
        case "passwd expiration":
            try {
                value = Integer.valueOf((String) value);
            } catch (NumberFormatException e) {
                value = -1;
            }
            if ((Integer) value < 0 || (Integer) value > Short.MAX_VALUE) {
                throw error("The password expiration interval must be between 0 and 32767 days.", 10322);
            }
            column = "PASSWDEXP";
            break;
        // Only these four options are handled. The server's sp_modifylogin accepts more, and they
        // all end in this error here.
        default:
            throw error("Invalid option '" + arg(args, 1) + "' for sp_modifylogin.", 17232);
        }
        session.update("UPDATE MASTER.SYSLOGINS SET " + column + " = ? WHERE NAME = ?", value, login);
        call.message("Option changed.");
    }

    /** sp_password <caller's password>, <new password> [, <login>] */
    private static void password(Session session, List<String> args, Call call) throws SQLException {
        String login = arg(args, 2) != null ? arg(args, 2) : session.user;
        if (!Objects.equals(session.value("SELECT PASSWORD FROM MASTER.SYSLOGINS WHERE NAME = ?", session.user), arg(args, 0))) {
            throw error("Invalid caller's password specified, password left unchanged.", 10316);
        }
        if (!login.equals(session.user)) {
            requirePrivilege(session);
        }
        loginId(session, login);
        checkPassword(session, arg(args, 1));
        session.update("UPDATE MASTER.SYSLOGINS SET PASSWORD = ?, PWDATE = CURRENT_TIMESTAMP, STATUS = STATUS - BITAND(STATUS, " + PASSWORD_EXPIRED
                + ") WHERE NAME = ?", arg(args, 1), login);
        call.message("Password correctly set.");
    }

    /** sp_locklogin <login>, 'lock' | 'unlock' */
    private static void lockLogin(Session session, List<String> args, Call call) throws SQLException {
        requirePrivilege(session);
        loginId(session, arg(args, 0));
        if ("lock".equalsIgnoreCase(arg(args, 1))) {
            session.update("UPDATE MASTER.SYSLOGINS SET STATUS = BITOR(STATUS, " + LOCKED + "), LOCKDATE = CURRENT_TIMESTAMP, LOCKREASON = 0"
                    + " WHERE NAME = ?", arg(args, 0));
            call.message("Account locked.");
        } else if ("unlock".equalsIgnoreCase(arg(args, 1))) {
            session.update("UPDATE MASTER.SYSLOGINS SET STATUS = STATUS - BITAND(STATUS, " + LOCKED + "), LOCKDATE = NULL, LOCKREASON = NULL"
                    + " WHERE NAME = ?", arg(args, 0));
            call.message("Account unlocked.");
        } else {
            throw error("Invalid action '" + arg(args, 1) + "' for sp_locklogin.", 17232);
        }
    }

    private static void checkPassword(Session session, String password) throws SQLException {
        // Only the length is checked here. The server also applies its other password complexity
        // settings, such as requiring a digit.
        int minimum = config(session, "minimum password length");
        if (password == null || password.length() < minimum) {
            throw error("Password is too short. The minimum password length is " + minimum + ".", 10315);
        }
    }

    private static void checkDefaults(Session session, String database, String language) throws SQLException {
        if (session.value("SELECT 1 FROM MASTER.SYSDATABASES WHERE NAME = ?", database) == null) {
            throw error("No database with the specified name '" + database + "' exists.", 17201);
        } else if (!"us_english".equals(language) && session.value("SELECT 1 FROM MASTER.SYSLANGUAGES WHERE NAME = ?", language) == null) {
            throw error("No language with the specified name '" + language + "' exists.", 17202);
        }
    }

    /* ---- roles ---- */

    /** CREATE ROLE <name> [WITH passwd <pw>] */
    private static void createRole(Session session, List<String> args) throws SQLException {
        requirePrivilege(session);
        String name = arg(args, 0), password = args.size() > 3 ? arg(args, 3) : null;
        if (session.value("SELECT 1 FROM MASTER.SYSSRVROLES WHERE NAME = ?", name) != null) {
            throw error("A role with the specified name '" + name + "' already exists in this Server.", 12601);
        }
        session.update("INSERT INTO MASTER.SYSSRVROLES(SRID, NAME, PASSWORD, PWDATE) VALUES (?, ?, ?, ?)",
                session.value("SELECT GREATEST(COALESCE(MAX(SRID), 0) + 1, 32) FROM MASTER.SYSSRVROLES"), name, password,
                password == null ? null : new Timestamp(System.currentTimeMillis()));
    }

    private static void dropRole(Session session, List<String> args) throws SQLException {
        requirePrivilege(session);
        int srid = roleId(session, arg(args, 0));
        session.update("DELETE FROM MASTER.SYSLOGINROLES WHERE SRID = ?", srid);
        session.update("DELETE FROM MASTER.SYSROLEGRANTS WHERE SRID = ? OR GRANTEE = ?", srid, srid);
        session.update("DELETE FROM MASTER.SYSSRVROLES WHERE SRID = ?", srid);
    }

    /** GRANT ROLE <role>, ... TO <login or role> / REVOKE ROLE <role>, ... FROM <login or role> */
    private static void grantRole(Session session, List<String> args, boolean grant) throws SQLException {
        requirePrivilege(session);
        String grantee = arg(args, args.size() - 1);
        Object role = session.value("SELECT SRID FROM MASTER.SYSSRVROLES WHERE NAME = ?", grantee);
        Object login = role != null ? null : session.value("SELECT SUID FROM MASTER.SYSLOGINS WHERE NAME = ?", grantee);
        if (role == null && login == null) {
            throw error("Grantee '" + grantee + "' is neither a login nor a role.", 12602);
        }
        String table = role != null ? "MASTER.SYSROLEGRANTS" : "MASTER.SYSLOGINROLES", column = role != null ? "GRANTEE" : "SUID";
        for (String name : args.subList(0, args.size() - 2)) {
            int srid = roleId(session, name);
            if (grant) {
                session.update("MERGE INTO " + table + "(" + column + ", SRID) KEY(" + column + ", SRID) VALUES (?, ?)",
                        role != null ? role : login, srid);
            } else {
                session.update("DELETE FROM " + table + " WHERE " + column + " = ? AND SRID = ?", role != null ? role : login, srid);
            }
        }
    }

    /* ---- users, groups and aliases of the current database ---- */

    /** sp_adduser <login> [, <name in db> [, <group>]] */
    private static void addUser(Session session, List<String> args, Call call) throws SQLException {
        requirePrivilege(session);
        int suid = loginId(session, arg(args, 0));
        String name = arg(args, 1) != null ? arg(args, 1) : arg(args, 0);
        int gid = arg(args, 2) != null ? groupId(session, arg(args, 2)) : 0;
        checkNotInDatabase(session, suid);
        if (session.value("SELECT 1 FROM SYSUSERS WHERE NAME = ?", name) != null) {
            throw error("A user with the specified name already exists in the database.", 17332);
        }
        session.update("INSERT INTO SYSUSERS(SUID, UID, GID, NAME) VALUES (?, ?, ?, ?)", suid,
                session.value("SELECT COALESCE(MAX(UID), 2) + 1 FROM SYSUSERS WHERE UID > 2 AND UID < ?", MIN_GROUP_ID), gid, name);
        call.message("New user added.");
    }

    /** sp_addalias <login>, <name in db> */
    private static void addAlias(Session session, List<String> args, Call call) throws SQLException {
        requirePrivilege(session);
        int suid = loginId(session, arg(args, 0));
        userId(session, arg(args, 1));
        checkNotInDatabase(session, suid);
        session.update("INSERT INTO SYSALTERNATES(SUID, ALTSUID) SELECT ?, SUID FROM SYSUSERS WHERE NAME = ?", suid, arg(args, 1));
        call.message("Alias user added.");
    }

    private static void checkNotInDatabase(Session session, int suid) throws SQLException {
        if (session.value("SELECT 1 FROM SYSUSERS WHERE SUID = ? UNION SELECT 1 FROM SYSALTERNATES WHERE SUID = ?", suid, suid) != null) {
            throw error("The login already has a user or an alias in database '" + session.catalog + "'.", 17331);
        }
    }

    /* ---- lookups ---- */

    private static int loginId(Session session, String name) throws SQLException {
        return id(session.value("SELECT SUID FROM MASTER.SYSLOGINS WHERE NAME = ?", name), "No login with the specified name exists.", 17231);
    }

    private static int roleId(Session session, String name) throws SQLException {
        return id(session.value("SELECT SRID FROM MASTER.SYSSRVROLES WHERE NAME = ?", name), "Role '" + name + "' does not exist.", 12603);
    }

    private static int userId(Session session, String name) throws SQLException {
        return id(session.value("SELECT UID FROM SYSUSERS WHERE UID <> GID AND NAME = ?", name),
                "No user with the specified name '" + name + "' exists in the current database.", 17333);
    }

    private static int groupId(Session session, String name) throws SQLException {
        return id(session.value("SELECT UID FROM SYSUSERS WHERE UID = GID AND NAME = ?", name),
                "No group with the specified name '" + name + "' exists.", 17334);
    }

    private static int id(Object value, String message, int code) throws SQLException {
        if (value == null) {
            throw error(message, code);
        }
        return ((Number) value).intValue();
    }

    private static int config(Session session, String name) throws SQLException {
        return ((Number) session.value("SELECT VALUE FROM MASTER.SYSCONFIGURES WHERE NAME = ?", name)).intValue();
    }

    private static boolean hasRole(Session session, String... roles) throws SQLException {
        for (String role : roles) {
            if (session.value("SELECT 1 FROM MASTER.SYSLOGINS L, MASTER.SYSLOGINROLES LR, MASTER.SYSSRVROLES R WHERE L.SUID = LR.SUID"
                    + " AND LR.SRID = R.SRID AND L.NAME = ? AND R.NAME = ?", session.user, role) != null) {
                return true;
            }
        }
        return false;
    }

    private static void requirePrivilege(Session session) throws SQLException {
        if (!hasRole(session, "sa_role", "sso_role")) {
            throw error("You must have the following role(s) to execute this command/procedure: 'sa_role' or 'sso_role' ."
                    + " Please contact a user with the appropriate role for help.", 567);
        }
    }

    private static Object[] row(Session session, String sql, Object... params) throws SQLException {
        try (ResultSet result = session.query(sql, params)) {
            return result.next() ? new Object[] { result.getObject(1), result.getObject(2) } : null;
        }
    }

    /** The arguments of a command: bound parameters, quoted literals and bare words, in order. */
    private static List<String> arguments(String text, Call call) {
        List<String> args = new ArrayList<String>();
        Matcher token = TOKEN.matcher(text);
        int param = 0;
        while (token.find() && token.end() > token.start()) {
            if (token.group(1) != null) {
                args.add(Objects.toString(call.param(++param), null));
            } else if (token.group(2) != null) {
                args.add(token.group(2).replace("''", "'"));
            } else {
                args.add(token.group(3) != null ? token.group(3) : token.group(4));
            }
        }
        return args;
    }

    private static String arg(List<String> args, int index) {
        return index >= 0 && index < args.size() ? args.get(index) : null;
    }

    private static SQLException error(String message, int number) {
        return Session.error(message, "ZZZZZ", number);
    }

    /* ---- built-in functions (aliases in catalog.sql) ---- */

    /** suser_name(suid): the name of the login. */
    public static String suserName(Connection connection, Integer suid) throws SQLException {
        return name(connection, "SELECT NAME FROM MASTER.SYSLOGINS WHERE SUID = ?", suid);
    }

    /** user_name(uid): the name of the user or group in the current database. */
    public static String userName(Connection connection, Integer uid) throws SQLException {
        return name(connection, "SELECT NAME FROM SYSUSERS WHERE UID = ?", uid);
    }

    private static String name(Connection connection, String sql, Integer id) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setObject(1, id);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getString(1) : null;
            }
        }
    }
}
