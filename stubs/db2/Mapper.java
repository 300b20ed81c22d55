/*
 * Stand-in for a DB2 database server's security statements (see standin.Driver): checks the
 * service login against the catalog of stubs/db2/catalog.sql and carries out GRANT, REVOKE,
 * CREATE ROLE and DROP ROLE as changes to the SYSCAT authorization and role tables, so that the
 * next read of the catalog shows them. Unquoted names are upper case, unqualified objects belong
 * to the schema of the session user, and errors carry DB2's SQLCODE, SQLSTATE and message.
 */
package db2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Call;
import standin.Session;

public class Mapper extends standin.Mapper {

    /** The statements carried out here rather than by H2. */
    private static final Pattern OWN = Pattern.compile("(?is)\\s*(GRANT|REVOKE|(CREATE|DROP)\\s+ROLE)\\b.*");
    /** DB2's table function call, TABLE(f(...)), which H2 writes as f(...). */
    private static final Pattern TABLE_FUNCTION = Pattern.compile("(?i)\\bTABLE\\s*\\(\\s*(SYSPROC\\.AUTH_LIST_ROLES_FOR_AUTHID\\s*\\([^)]*\\))\\s*\\)");
    private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"]|\"\")*)\"|[A-Za-z0-9_$#@]+|\\S");

    /** Per object type of GRANT/REVOKE: its authorization table and the privileges it records. */
    private static final Map<String, Spec> SPECS = new LinkedHashMap<String, Spec>();

    static {
        new Spec("DATABASE", "SYSCAT.DBAUTH", "", null, "BINDADD BINDADDAUTH CONNECT CONNECTAUTH CREATETAB CREATETABAUTH "
                + "CREATE_NOT_FENCED_ROUTINE NOFENCEAUTH DBADM DBADMAUTH CREATE_EXTERNAL_ROUTINE EXTERNALROUTINEAUTH "
                + "IMPLICIT_SCHEMA IMPLSCHEMAAUTH LOAD LOADAUTH QUIESCE_CONNECT QUIESCECONNECTAUTH LIBRARYADM LIBRARYADMAUTH "
                + "SECADM SECURITYADMAUTH SQLADM SQLADMAUTH WLMADM WLMADMAUTH EXPLAIN EXPLAINAUTH DATAACCESS DATAACCESSAUTH "
                + "ACCESSCTRL ACCESSCTRLAUTH CREATESECURE CREATESECUREAUTH");
        new Spec("TABLE", "SYSCAT.TABAUTH", "TABSCHEMA,TABNAME", "SELECT CREATOR, NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = ? AND NAME = ?",
                "CONTROL CONTROLAUTH ALTER ALTERAUTH DELETE DELETEAUTH INDEX INDEXAUTH INSERT INSERTAUTH REFERENCES REFAUTH "
                + "SELECT SELECTAUTH UPDATE UPDATEAUTH");
        new Spec("INDEX", "SYSCAT.INDEXAUTH", "INDSCHEMA,INDNAME", "SELECT CREATOR, NAME FROM SYSIBM.SYSINDEXES WHERE CREATOR = ? AND NAME = ?",
                "CONTROL CONTROLAUTH");
        new Spec("PACKAGE", "SYSCAT.PACKAGEAUTH", "PKGSCHEMA,PKGNAME",
                "SELECT PKGSCHEMA, PKGNAME FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = ? AND PKGNAME = ?", "CONTROL CONTROLAUTH BIND BINDAUTH EXECUTE EXECUTEAUTH");
        new Spec("SCHEMA", "SYSCAT.SCHEMAAUTH", "SCHEMANAME", "SELECT SCHEMANAME FROM SYSCAT.SCHEMATA WHERE SCHEMANAME = ?",
                "ALTERIN ALTERINAUTH CREATEIN CREATEINAUTH DROPIN DROPINAUTH");
        new Spec("TABLESPACE", "SYSCAT.TBSPACEAUTH", "TBSPACE", "SELECT TBSPACE FROM SYSCAT.TABLESPACES WHERE TBSPACE = ?", "USE USEAUTH");
        new Spec("SEQUENCE", "SYSCAT.SEQUENCEAUTH", "SEQSCHEMA,SEQNAME",
                "SELECT SEQSCHEMA, SEQNAME FROM SYSCAT.SEQUENCES WHERE SEQSCHEMA = ? AND SEQNAME = ?", "USAGE USAGEAUTH ALTER ALTERAUTH");
        for (String routine : List.of("FUNCTION", "PROCEDURE", "METHOD")) {
            new Spec(routine, "SYSCAT.ROUTINEAUTH", "SCHEMA,SPECIFICNAME,ROUTINETYPE", "SELECT ROUTINESCHEMA, SPECIFICNAME, ROUTINETYPE "
                    + "FROM SYSCAT.ROUTINES WHERE ROUTINESCHEMA = ? AND ROUTINENAME = ? AND ROUTINETYPE = '" + routine.charAt(0) + "'", "EXECUTE EXECUTEAUTH");
        }
    }

    @Override
    public String mode() {
        return "DB2";
    }

    @Override
    public String settings() {
        return ";NON_KEYWORDS=SELECT";
    }

    /** host_port_DATABASE of db2://host:port/database[:properties]. */
    @Override
    public String database(String vendorUrl) {
        String rest = vendorUrl.substring(vendorUrl.indexOf("//") + 2);
        int slash = rest.indexOf('/');
        return rest.substring(0, slash).replace(':', '_') + "_" + rest.substring(slash + 1).split("[:;]")[0].toUpperCase();
    }

    @Override
    public void login(Session session, String user, String password) throws SQLException {
        // The password is compared as plain text with the row stored for the upper-cased user,
        // unlike DB2, which keeps no passwords in its catalog and authenticates through the
        // operating system or a security plugin.
        Object stored = user == null ? null : session.value("SELECT PASSWORD FROM STANDIN.LOGINS WHERE AUTHID = ?", user.toUpperCase());
        if (stored == null || !stored.equals(password)) {
            throw Session.error("[jcc][t4][2013][11249][4.33.31] Connection authorization failure occurred.  Reason: User ID or Password invalid."
                    + " ERRORCODE=-4214, SQLSTATE=28000", "28000", -4214);
        }
    }

    @Override
    public String rewrite(Session session, String sql) {
        return OWN.matcher(sql).matches() ? null : TABLE_FUNCTION.matcher(sql).replaceAll("$1 ");
    }

    @Override
    public void execute(Session session, Call call) throws SQLException {
        Parser p = new Parser(call.sql);
        String user = session.user.toUpperCase();
        if (p.accept("CREATE") || p.accept("DROP")) {
            boolean create = p.tokens.get(0).equals("CREATE");
            p.expect("ROLE");
            String role = p.name();
            p.end();
            if (create && roleId(session, role) != null) {
                throw Session.error("SQL0601N  The name of the object to be created is identical to the existing name \"" + role
                        + "\" of type \"ROLE\".  SQLSTATE=42710", "42710", -601);
            } else if (create) {
                session.update("INSERT INTO SYSCAT.ROLES (ROLENAME) VALUES (?)", role);
                return;
            }
            requireRole(session, role);
            session.update("DELETE FROM SYSCAT.ROLEAUTH WHERE ROLENAME = ? OR GRANTEE = ? AND GRANTEETYPE = 'R'", role, role);
            for (String table : tables()) {
                session.update("DELETE FROM " + table + " WHERE GRANTEE = ? AND GRANTEETYPE = 'R'", role);
            }
            session.update("DELETE FROM SYSCAT.ROLES WHERE ROLENAME = ?", role);
            return;
        }
        boolean grant = p.accept("GRANT");
        if (!grant) {
            p.expect("REVOKE");
        }
        boolean adminOptionOnly = !grant && p.accept("ADMIN");
        if (adminOptionOnly) {
            p.expect("OPTION");
            p.expect("FOR");
        }
        // Nothing here checks that the session user may grant or revoke the role, unlike DB2,
        // which fails the statement unless the user has SECADM authority or holds the role WITH
        // ADMIN OPTION.
        if (p.accept("ROLE")) {
            List<String> roles = new ArrayList<String>();
            do {
                roles.add(p.name());
            } while (p.accept(","));
            p.expect(grant ? "TO" : "FROM");
            List<String[]> grantees = grantees(session, p);
            boolean admin = grant && p.accept("WITH") && p.expect("ADMIN") && p.expect("OPTION");
            if (!grant && p.accept("BY")) {
                p.expect("ALL");
            }
            p.end();
            for (String role : roles) {
                Object roleId = requireRole(session, role);
                for (String[] grantee : grantees) {
                    String where = " WHERE ROLENAME = ? AND GRANTEE = ? AND GRANTEETYPE = ?";
                    if (!grant) {
                        if (session.update(adminOptionOnly ? "UPDATE SYSCAT.ROLEAUTH SET ADMIN = 'N'" + where : "DELETE FROM SYSCAT.ROLEAUTH" + where,
                                role, grantee[0], grantee[1]) == 0) {
                            throw notHeld(grantee[0]);
                        }
                    } else if (session.update("UPDATE SYSCAT.ROLEAUTH SET ADMIN = CASE WHEN ? THEN 'Y' ELSE ADMIN END" + where,
                            admin, role, grantee[0], grantee[1]) == 0) {
                        session.update("INSERT INTO SYSCAT.ROLEAUTH VALUES (?, 'U', ?, ?, ?, ?, ?)", user, grantee[0], grantee[1], role, roleId,
                                admin ? "Y" : "N");
                    }
                }
            }
            return;
        }
        // The session user's own authority is never checked before a privilege is granted or
        // revoked, unlike DB2, which fails the statement when the grantor lacks the authority the
        // object type demands, such as CONTROL, the privilege WITH GRANT OPTION, ACCESSCTRL or
        // SECADM.
        privileges(session, p, grant, user);
    }

    /** GRANT/REVOKE of privileges on an object (or of authorities ON DATABASE). */
    private void privileges(Session session, Parser p, boolean grant, String user) throws SQLException {
        List<String> privileges = new ArrayList<String>();
        do {
            String privilege = p.name();
            if (privilege.equals("ALL")) {
                p.accept("PRIVILEGES");
            }
            privileges.add(privilege);
        } while (p.accept(","));
        boolean of = !p.accept("ON") && p.expect("OF");
        boolean specific = p.accept("SPECIFIC");
        String type = "TABLE";
        for (String kind : SPECS.keySet()) {
            if (p.accept(kind)) {
                type = kind;
                break;
            }
        }
        if (of != type.equals("TABLESPACE")) {
            p.pos--;
            throw p.unexpected();
        }
        if (type.equals("TABLE")) {
            p.accept("VIEW");
        }
        Spec spec = SPECS.get(type);
        List<Object> keys = new ArrayList<Object>();
        if (spec.lookup != null) {
            String name = p.name();
            // An unqualified name always takes the session user as its schema, even after SET
            // SCHEMA, unlike DB2, which takes the CURRENT SCHEMA special register.
            String[] names = spec.keys.length == 1 ? new String[] { name } : p.accept(".") ? new String[] { name, p.name() } : new String[] { user, name };
            String lookup = specific ? spec.lookup.replace("ROUTINENAME = ?", "SPECIFICNAME = ?") : spec.lookup;
            try (ResultSet found = session.query(lookup, (Object[]) names)) {
                if (!found.next()) {
                    throw Session.error("SQL0204N  \"" + String.join(".", names) + "\" is an undefined name.  SQLSTATE=42704", "42704", -204);
                }
                for (int i = 1; i <= spec.keys.length; i++) {
                    keys.add(found.getObject(i));
                }
            }
        }
        p.expect(grant ? "TO" : "FROM");
        List<String[]> grantees = grantees(session, p);
        String flag = grant && p.accept("WITH") && p.expect("GRANT") && p.expect("OPTION") ? "G" : "Y";
        if (!grant && p.accept("BY")) {
            p.expect("ALL");
        }
        if (!grant) {
            p.accept("RESTRICT");
        }
        p.end();
        Set<String> columns = new LinkedHashSet<String>();
        for (String privilege : privileges) {
            if (privilege.equals("ALL") && !type.equals("DATABASE")) {
                columns.addAll(spec.columns.values());
                columns.remove("CONTROLAUTH");
            } else if (spec.columns.containsKey(privilege)) {
                columns.add(spec.columns.get(privilege));
            } else {
                throw Session.error("SQL0104N  An unexpected token \"" + privilege + "\" was found following \"" + (grant ? "GRANT" : "REVOKE")
                        + "\".  SQLSTATE=42601", "42601", -104);
            }
        }
        StringBuilder where = new StringBuilder(" WHERE GRANTEE = ? AND GRANTEETYPE = ?");
        for (String key : spec.keys) {
            where.append(" AND ").append(key).append(" = ?");
        }
        for (String[] grantee : grantees) {
            List<Object> params = new ArrayList<Object>(List.of(grantee[0], grantee[1]));
            params.addAll(keys);
            if (grant) {
                if (((Number) session.value("SELECT COUNT(*) FROM " + spec.table + where, params.toArray())).intValue() == 0) {
                    params.add(0, user);
                    session.update("INSERT INTO " + spec.table + " (GRANTOR, GRANTORTYPE, GRANTEE, GRANTEETYPE" + (spec.keys.length == 0 ? "" : ", ")
                            + String.join(", ", spec.keys) + ") VALUES (?, 'U'" + ", ?".repeat(params.size() - 1) + ")", params.toArray());
                    params.remove(0);
                }
                for (String column : columns) {
                    params.add(0, flag);
                    session.update("UPDATE " + spec.table + " SET " + column + " = CASE WHEN " + column + " = 'G' THEN 'G' ELSE ? END" + where,
                            params.toArray());
                    params.remove(0);
                }
                continue;
            }
            for (String column : columns) {
                if (((Number) session.value("SELECT COUNT(*) FROM " + spec.table + where + " AND " + column + " <> 'N'", params.toArray())).intValue() == 0) {
                    throw notHeld(grantee[0]);
                }
            }
            for (String column : columns) {
                session.update("UPDATE " + spec.table + " SET " + column + " = 'N'" + where, params.toArray());
            }
            session.update("DELETE FROM " + spec.table + where + " AND " + String.join(" = 'N' AND ", new LinkedHashSet<String>(spec.columns.values())) + " = 'N'",
                    params.toArray());
        }
    }

    /** [USER|GROUP|ROLE] name, ...: a name without its kind is a role when such a role exists, else a user. */
    private static List<String[]> grantees(Session session, Parser p) throws SQLException {
        List<String[]> grantees = new ArrayList<String[]>();
        do {
            String type = p.accept("USER") ? "U" : p.accept("GROUP") ? "G" : p.accept("ROLE") ? "R" : null;
            String name = p.name();
            if (type == null) {
                type = roleId(session, name) != null ? "R" : "U";
            } else if (type.equals("R")) {
                requireRole(session, name);
            }
            grantees.add(new String[] { name, type });
        } while (p.accept(","));
        return grantees;
    }

    private static Object roleId(Session session, String role) throws SQLException {
        return session.value("SELECT ROLEID FROM SYSCAT.ROLES WHERE ROLENAME = ?", role);
    }

    private static Object requireRole(Session session, String role) throws SQLException {
        Object roleId = roleId(session, role);
        if (roleId == null) {
            throw Session.error("SQL0204N  \"" + role + "\" is an undefined name.  SQLSTATE=42704", "42704", -204);
        }
        return roleId;
    }

    private static SQLException notHeld(String grantee) {
        return Session.error("SQL0556N  An attempt to revoke a privilege, security label, exemption, or role from \"" + grantee
                + "\" was denied because \"" + grantee + "\" does not hold this privilege, security label, exemption, or role.  SQLSTATE=42504",
                "42504", -556);
    }

    private static Set<String> tables() {
        Set<String> tables = new LinkedHashSet<String>();
        for (Spec spec : SPECS.values()) {
            tables.add(spec.table);
        }
        return tables;
    }

    /** SYSPROC.AUTH_LIST_ROLES_FOR_AUTHID(authid, type): the roles granted to the authorization ID. */
    public static ResultSet authListRolesForAuthid(Connection connection, String authid, String type) throws SQLException {
        PreparedStatement statement = connection.prepareStatement("SELECT GRANTOR, GRANTORTYPE, GRANTEE, GRANTEETYPE, ROLENAME, ADMIN "
                + "FROM SYSCAT.ROLEAUTH WHERE GRANTEE = ? AND GRANTEETYPE = ?");
        statement.setString(1, authid);
        statement.setString(2, type);
        return statement.executeQuery();
    }

    /** The authorization table of one object type, its key columns, the query finding the object's keys, and privilege -> column. */
    private static class Spec {
        final String table;
        final String[] keys;
        final String lookup;
        final Map<String, String> columns = new LinkedHashMap<String, String>();

        Spec(String type, String table, String keys, String lookup, String columns) {
            this.table = table;
            this.keys = keys.isEmpty() ? new String[0] : keys.split(",");
            this.lookup = lookup;
            String[] pairs = columns.split(" ");
            for (int i = 0; i < pairs.length; i += 2) {
                this.columns.put(pairs[i], pairs[i + 1]);
            }
            SPECS.put(type, this);
        }
    }

    /** The statement's tokens: unquoted words upper case, "quoted" names as written. */
    private static class Parser {
        final List<String> tokens = new ArrayList<String>();
        final List<Boolean> quoted = new ArrayList<Boolean>();
        int pos;

        Parser(String sql) {
            Matcher m = TOKEN.matcher(sql);
            while (m.find()) {
                tokens.add(m.group(1) != null ? m.group(1).replace("\"\"", "\"") : m.group().toUpperCase());
                quoted.add(m.group(1) != null);
            }
        }

        boolean accept(String word) {
            if (pos < tokens.size() && !quoted.get(pos) && tokens.get(pos).equals(word)) {
                pos++;
                return true;
            }
            return false;
        }

        boolean expect(String word) throws SQLException {
            if (!accept(word)) {
                throw unexpected();
            }
            return true;
        }

        String name() throws SQLException {
            if (pos >= tokens.size() || !quoted.get(pos) && !Character.isLetterOrDigit(tokens.get(pos).charAt(0))) {
                throw unexpected();
            }
            return tokens.get(pos++);
        }

        void end() throws SQLException {
            if (pos < tokens.size()) {
                throw unexpected();
            }
        }

        SQLException unexpected() {
            String token = pos < tokens.size() ? tokens.get(pos) : "END OF STATEMENT";
            return Session.error("SQL0104N  An unexpected token \"" + token + "\" was found following \"" + (pos > 0 ? tokens.get(pos - 1) : "")
                    + "\".  SQLSTATE=42601", "42601", -104);
        }
    }
}
