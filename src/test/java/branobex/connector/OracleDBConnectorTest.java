/*
 * Tests OracleDBConnector and ExceptionHandlerService through the standin.Driver JDBC driver,
 * using a differently named database and a new temp directory for each test. Every database is
 * seeded with users U1 to U3, role R1 and a fixed set of grants that the assertions rely on.
 * connector() builds application properties whose account identity comes from the connector's own
 * default schema. sql() runs raw statements as system to set up state. provision() turns compact
 * "name=value", "name+=value" and "name-=value" strings into a one-request plan. aggregate(),
 * attr() and set() read results back through the connector held in the field. The tests cover
 * connection checks, aggregation, reads, schema discovery, provisioning of users, roles and table
 * permissions, authentication, and translation of server errors.
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.connector.oracledb.ExceptionHandlerService;
import branobex.connector.oracledb.ExceptionOperationTypes;
import branobex.object.Application;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;

/** The Oracle DB connector's jobs on the stand-in Oracle database, each on a new database. */
class OracleDBConnectorTest {

    /**
     * The counter is static because JUnit creates a new instance for each test. Keeping it across
     * tests gives each test its own database name: DB1, DB2 and so on.
     */
    private static int databases;

    @TempDir
    Path dir;
    private String url;
    private OracleDBConnector connector;

    @BeforeEach
    void newDatabase() throws Exception {
        // The directory property is set before the driver class is loaded and before any
        // connection is opened in this method.
        System.setProperty("standin.dir", dir.toString());
        Class.forName("standin.Driver");
        // The pre-increment makes the first test use DB1. The url must be assigned before
        // connector() runs, because connector() reads it.
        url = "jdbc:standin:oracle:thin:@localhost:1521:DB" + ++databases;
        connector = connector();
        // The expected results follow from these grants. U1 holds CONNECT, R1 and CREATE TABLE
        // with admin option, plus SYSDBA, CREATE VIEW and SELECT and UPDATE on HR.EMPLOYEES. U2
        // holds only CREATE SESSION. U3 is created locked. R1 holds RESOURCE, CREATE SYNONYM and
        // SELECT on HR.DEPARTMENTS.
        sql("CREATE USER U1 IDENTIFIED BY \"Pw1\" DEFAULT TABLESPACE USERS", "CREATE USER U2 IDENTIFIED BY \"Pw2\"",
                "CREATE USER U3 IDENTIFIED BY \"Pw3\" ACCOUNT LOCK", "CREATE ROLE R1",
                "GRANT CONNECT,\"R1\",CREATE TABLE TO U1 WITH ADMIN OPTION", "GRANT SYSDBA TO U1", "GRANT CREATE VIEW TO U1",
                "GRANT SELECT, UPDATE ON HR.EMPLOYEES TO U1", "GRANT CREATE SESSION TO U2", "GRANT RESOURCE, CREATE SYNONYM TO R1",
                "GRANT SELECT ON HR.DEPARTMENTS TO R1");
    }

    /** A connector as the start creates it, its account identity the connector's default one. */
    private OracleDBConnector connector(String... settings) throws Exception {
        Properties props = new Properties();
        props.put("name", "Oracle DB");
        props.put("type", "Oracle");
        props.put("driverClass", "standin.Driver");
        props.put("url", url);
        props.put("user", "system");
        props.put("password", "manager");
        // A chunk of two is smaller than the seven users the aggregation test expects, so getting
        // them all takes more than one chunk.
        props.put("chunkToFetch", "2");
        props.put("pool.disablePooling", "true");
        // A connector built on empty properties supplies the default schemas. Using the first
        // one's identity attribute keeps the account identity equal to the connector's own
        // default.
        Schema defaults = new OracleDBConnector(new Application(new Properties())).getDefaultSchemas().get(0);
        props.put("schema.account.identity", defaults.getIdentityAttribute());
        props.put("schema.account.display", "USERNAME");
        // The "name:type:multi:entitlement" form marks ROLES and SYSTEM_PRIVILEGES as multi-valued
        // entitlements. That is why set() can cast their values to a List.
        props.put("schema.account.attributes", "USERNAME,USER_ID,ACCOUNT_STATUS,DEFAULT_TABLESPACE,TEMPORARY_TABLESPACE,PROFILE,"
                + "AUTHENTICATION_TYPE,LAST_LOGIN,ROLES:string:multi:entitlement,SYSTEM_PRIVILEGES:string:multi:entitlement");
        // With permissions included, objects carry directPermissions, which several tests read.
        props.put("schema.account.config.includePermissions", "true");
        props.put("schema.group.identity", "ROLE");
        props.put("schema.group.display", "ROLE");
        props.put("schema.group.attributes", "ROLE,PASSWORD_REQUIRED,AUTHENTICATION_TYPE,ROLES:string:multi:entitlement,"
                + "SYSTEM_PRIVILEGES:string:multi:entitlement");
        props.put("schema.group.config.includePermissions", "true");
        for (String setting : settings) {
            // Settings are split at the first '=' and put after the defaults, so "password=wrong"
            // replaces the default password.
            props.put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        return new OracleDBConnector(new Application(props));
    }

    /** Runs statements on the stand-in database as SYSTEM. */
    private void sql(String... statements) throws SQLException {
        // try-with-resources closes the statement and then the connection, even on failure. The
        // first failing statement throws its SQLException, and the remaining statements are
        // skipped.
        try (Connection connection = DriverManager.getConnection(url, "system", "manager"); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** A one-request plan: attribute requests are "name=value", "name+=value" or "name-=value", a list split at '|'. */
    private ProvisioningResult provision(OracleDBConnector on, String type, ObjectOperation op, String identity, String... requests)
            throws Exception {
        // Only "account" becomes an AccountRequest. Any other type, such as "group", becomes an
        // ObjectRequest of that type.
        AbstractRequest request = type.equals("account") ? new ProvisioningPlan.AccountRequest(op, identity)
                : new ProvisioningPlan.ObjectRequest(op, type, identity);
        for (String item : requests) {
            int equals = item.indexOf('=');
            // The operation is read from the character just before the first '='. In
            // "SYSTEM_PRIVILEGES+=CREATE TABLE (ADMIN_OPTION ='YES')" the first '=' is at index
            // 18, the sign is '+', and the operation is Add. In "password=x" the character is 'd',
            // so the operation is Set. An item starting with '=' fails on charAt(-1).
            char sign = item.charAt(equals - 1);
            Operation attrOp = sign == '+' ? Operation.Add : sign == '-' ? Operation.Remove : Operation.Set;
            String value = item.substring(equals + 1);
            // For Add and Remove the sign is cut off the name, so the name is "SYSTEM_PRIVILEGES".
            // A value containing '|' becomes a List, so "CONNECT|R1" gives [CONNECT, R1], and any
            // other value stays a single String.
            request.add(new AttributeRequest(item.substring(0, attrOp == Operation.Set ? equals : equals - 1), attrOp,
                    value.contains("|") ? List.of(value.split("\\|")) : value));
        }
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        return on.provision(plan);
    }

    private Map<String, ResourceObject> aggregate(String type) throws Exception {
        Map<String, ResourceObject> objects = new LinkedHashMap<String, ResourceObject>();
        CloseableIterator<ResourceObject> iterator = connector.iterateObjects(type, null, null);
        while (iterator.hasNext()) {
            ResourceObject object = iterator.next();
            // Unlike the HRMS test, a repeated identity here silently replaces the earlier object.
            objects.put(object.getIdentity(), object);
        }
        iterator.close();
        return objects;
    }

    private static Set<Object> set(Object list) {
        // Comparing as a set ignores order. A single-valued attribute would fail this cast.
        return new HashSet<Object>((List<?>) list);
    }

    private Object attr(String type, String identity, String name) throws Exception {
        // Each call re-reads the object through getObject, so it reflects provisioning done
        // earlier in the test.
        return connector.getObject(type, identity, null).get(name);
    }

    @Test
    void testConnectionSucceedsAndFailsOnAWrongPassword() throws Exception {
        connector.testConfiguration();
        ConnectorException e = assertThrows(InvalidConfigurationException.class, () -> connector("password=wrong").testConfiguration());
        assertTrue(e.getMessage().contains("ORA-01017"), e.getMessage());
    }

    @Test
    void aggregateAccountsPagesThroughAllUsersWithEntitlementsPermissionsAndFlags() throws Exception {
        // The expired password on U2 drives its IIQLocked flag. LAST_LOGIN is written straight
        // into SYS.DBA_USERS because no login sets it in this setup.
        sql("ALTER USER U2 PASSWORD EXPIRE",
                "UPDATE SYS.DBA_USERS SET LAST_LOGIN = TIMESTAMP WITH TIME ZONE '2024-03-14 14:05:33.123456789+00:00' WHERE USERNAME = 'U1'");
        Map<String, ResourceObject> accounts = aggregate("account");
        // The order is alphabetical and includes the built-in users APPS, HR, SYS and SYSTEM along
        // with the seeded ones.
        assertEquals(List.of("APPS", "HR", "SYS", "SYSTEM", "U1", "U2", "U3"), new ArrayList<String>(accounts.keySet()));
        ResourceObject u1 = accounts.get("U1");
        assertEquals(Set.of("CONNECT", "R1"), set(u1.get("ROLES")));
        // Grantable privileges come back as "NAME (ADMIN_OPTION ='YES'|'NO')", while SYSDBA comes
        // back bare.
        assertEquals(Set.of("CREATE TABLE (ADMIN_OPTION ='YES')", "CREATE VIEW (ADMIN_OPTION ='NO')", "SYSDBA"), set(u1.get("SYSTEM_PRIVILEGES")));
        assertEquals("[HR.EMPLOYEES:SELECT, HR.EMPLOYEES:UPDATE]", String.valueOf(u1.get("directPermissions")));
        // The timestamp is formatted as month/day/year time with milliseconds and an AM/PM marker,
        // so the nanosecond digits are cut to three. startsWith leaves whatever follows unchecked.
        assertTrue(String.valueOf(u1.get("LAST_LOGIN")).startsWith("03/14/2024 14:05:33.123 PM"), String.valueOf(u1.get("LAST_LOGIN")));
        assertEquals(false, u1.get("IIQDisabled"));
        assertEquals(true, accounts.get("U2").get("IIQLocked"));
        assertEquals(true, accounts.get("U3").get("IIQDisabled"));
    }

    @Test
    void aggregateRolesAfterAccountsStartsFromTheFirstRole() throws Exception {
        // Accounts are aggregated first on the same connector, so the role aggregation must not
        // carry over any position from that run.
        aggregate("account");
        Map<String, ResourceObject> roles = aggregate("group");
        assertEquals(List.of("CONNECT", "DBA", "R1", "RESOURCE", "SELECT_CATALOG_ROLE"), new ArrayList<String>(roles.keySet()));
        ResourceObject r1 = roles.get("R1");
        assertEquals(Set.of("RESOURCE"), set(r1.get("ROLES")));
        assertEquals(Set.of("CREATE SYNONYM (ADMIN_OPTION ='NO')"), set(r1.get("SYSTEM_PRIVILEGES")));
        assertEquals("[HR.DEPARTMENTS:SELECT]", String.valueOf(r1.get("directPermissions")));
    }

    @Test
    void getOneAccountAndOneRoleAndNotAnUnknownOne() throws Exception {
        ResourceObject u1 = connector.getObject("account", "U1", null);
        assertEquals("USERS", u1.get("DEFAULT_TABLESPACE"));
        assertEquals(Set.of("CONNECT", "R1"), set(u1.get("ROLES")));
        assertEquals("NO", attr("group", "R1", "PASSWORD_REQUIRED"));
        ConnectorException e = assertThrows(ObjectNotFoundException.class, () -> connector.getObject("account", "NOBODY", null));
        // The message has the form "Object not found:" followed by the identity that was asked
        // for.
        assertTrue(e.getMessage().contains("Object not found:NOBODY"), e.getMessage());
    }

    @Test
    void getAnAccountWithAnApostropheInItsNameShowsItsRoles() throws Exception {
        // The user name is quoted in the SQL. The test checks that the apostrophe still reaches
        // the connector's role lookup intact.
        sql("CREATE USER \"O'NEIL\" IDENTIFIED BY \"Pw4\"", "GRANT \"R1\" TO \"O'NEIL\"");
        assertEquals(List.of("R1"), attr("account", "O'NEIL", "ROLES"));
    }

    @Test
    void discoverSchemaReadsTheColumnsAndAddsTheEntitlements() throws Exception {
        Schema account = connector.discoverSchema("account", null);
        assertEquals("USERNAME", account.getIdentityAttribute());
        assertTrue(account.getAttributeNames().containsAll(List.of("USER_ID", "ACCOUNT_STATUS", "LAST_LOGIN", "ROLES", "SYSTEM_PRIVILEGES")));
        assertTrue(account.getAttributeDefinition("ROLES").isMultiValued());
        assertEquals("ROLE", connector.discoverSchema("group", null).getIdentityAttribute());
        // Type names are matched by case, so "Account" gives a null schema rather than the account
        // one.
        assertNull(connector.discoverSchema("Account", null));
    }

    @Test
    void createAccountWithPasswordTablespaceProfileRolesAndSystemPrivileges() throws Exception {
        ProvisioningResult result = provision(connector, "account", ObjectOperation.Create, "ALICE", "password=Secret1",
                "DEFAULT_TABLESPACE=SYSAUX", "TEMPORARY_TABLESPACE=TEMP", "PROFILE=ORA_STIG_PROFILE", "ROLES+=CONNECT|R1",
                "SYSTEM_PRIVILEGES+=CREATE TABLE (ADMIN_OPTION ='YES')|ALTER USER (ADMIN_OPTION ='NO')|SYSOPER");
        assertEquals(ProvisioningResult.STATUS_COMMITTED, result.getStatus(), result.toString());
        ResourceObject alice = result.getObject();
        assertEquals("SYSAUX", alice.get("DEFAULT_TABLESPACE"));
        assertEquals("ORA_STIG_PROFILE", alice.get("PROFILE"));
        assertEquals(Set.of("CONNECT", "R1"), set(alice.get("ROLES")));
        // CREATE SESSION is expected even though the request never asked for it, so creation
        // grants it on its own.
        assertEquals(Set.of("ALTER USER (ADMIN_OPTION ='NO')", "CREATE SESSION (ADMIN_OPTION ='NO')", "CREATE TABLE (ADMIN_OPTION ='YES')",
                "SYSOPER"), set(alice.get("SYSTEM_PRIVILEGES")));
        // Authenticating with the new password shows the password attribute was applied.
        assertEquals("ALICE", connector.authenticate("ALICE", "Secret1").getIdentity());
        result = provision(connector, "account", ObjectOperation.Create, "BOB", "password=x", "PROFILE=NOPE");
        // An unknown profile fails the create with the connector's wrong-profile message key.
        assertTrue(result.getErrors().toString().contains("con_create_oracle_wrong_profile_provided_error"), result.toString());
    }

    @Test
    void modifyAccountAttributesPasswordRolesAndSystemPrivileges() throws Exception {
        // One request mixes a Remove and an Add on the same attribute. The result must reflect
        // both, with R1 gone and RESOURCE added, while CONNECT and CREATE TABLE stay untouched.
        ProvisioningResult result = provision(connector, "account", ObjectOperation.Modify, "U1", "password=New1",
                "DEFAULT_TABLESPACE=SYSAUX", "PROFILE=ORA_STIG_PROFILE", "ROLES-=R1", "ROLES+=RESOURCE",
                "SYSTEM_PRIVILEGES-=CREATE VIEW (ADMIN_OPTION ='NO')|SYSDBA", "SYSTEM_PRIVILEGES+=CREATE ROLE (ADMIN_OPTION ='YES')");
        assertEquals(ProvisioningResult.STATUS_COMMITTED, result.getStatus(), result.toString());
        ResourceObject u1 = result.getObject();
        assertEquals("SYSAUX", u1.get("DEFAULT_TABLESPACE"));
        assertEquals("ORA_STIG_PROFILE", u1.get("PROFILE"));
        assertEquals(Set.of("CONNECT", "RESOURCE"), set(u1.get("ROLES")));
        assertEquals(Set.of("CREATE ROLE (ADMIN_OPTION ='YES')", "CREATE TABLE (ADMIN_OPTION ='YES')"), set(u1.get("SYSTEM_PRIVILEGES")));
        assertEquals("U1", connector.authenticate("U1", "New1").getIdentity());
    }

    @Test
    void createAndModifyRolesWithRolesAndSystemPrivileges() throws Exception {
        // A role can be created with no attributes at all. It is reused later as a granted role.
        assertEquals(ProvisioningResult.STATUS_COMMITTED, provision(connector, "group", ObjectOperation.Create, "PLAIN").getStatus());
        ProvisioningResult result = provision(connector, "group", ObjectOperation.Create, "APP", "AUTHENTICATION_TYPE=PASSWORD",
                "PASSWORD=rolepw", "ROLES+=CONNECT|R1", "SYSTEM_PRIVILEGES+=CREATE VIEW (ADMIN_OPTION ='NO')|CREATE USER (ADMIN_OPTION ='YES')");
        // Password authentication on the role shows up as PASSWORD_REQUIRED "YES".
        assertEquals("YES", result.getObject().get("PASSWORD_REQUIRED"));
        assertEquals(Set.of("CONNECT", "R1"), set(result.getObject().get("ROLES")));
        provision(connector, "group", ObjectOperation.Modify, "APP", "AUTHENTICATION_TYPE=NONE", "ROLES+=PLAIN",
                "SYSTEM_PRIVILEGES+=ALTER USER (ADMIN_OPTION ='NO')");
        assertEquals(Set.of("CONNECT", "PLAIN", "R1"), set(attr("group", "APP", "ROLES")));
        // A plain '=' is a Set, which replaces the whole list. CONNECT and PLAIN are revoked,
        // RESOURCE is granted, and R1 is kept.
        result = provision(connector, "group", ObjectOperation.Modify, "APP", "ROLES=RESOURCE|R1",
                "SYSTEM_PRIVILEGES=CREATE USER (ADMIN_OPTION ='YES')|CREATE ROLE (ADMIN_OPTION ='NO')");
        // This reads NO because the earlier modify set AUTHENTICATION_TYPE=NONE.
        assertEquals("NO", result.getObject().get("PASSWORD_REQUIRED"));
        assertEquals(Set.of("R1", "RESOURCE"), set(result.getObject().get("ROLES")));
        assertEquals(Set.of("CREATE ROLE (ADMIN_OPTION ='NO')", "CREATE USER (ADMIN_OPTION ='YES')"), set(result.getObject().get("SYSTEM_PRIVILEGES")));
        result = provision(connector, "group", ObjectOperation.Modify, "APP", "ROLES-=R1", "SYSTEM_PRIVILEGES-=CREATE ROLE (ADMIN_OPTION ='NO')");
        assertEquals(Set.of("RESOURCE"), set(result.getObject().get("ROLES")));
        assertEquals(Set.of("CREATE USER (ADMIN_OPTION ='YES')"), set(result.getObject().get("SYSTEM_PRIVILEGES")));
    }

    @Test
    void revokeATablePermissionThatIsHeldOnly() throws Exception {
        AbstractRequest request = new ProvisioningPlan.AccountRequest(ObjectOperation.Modify, "U1");
        // UPDATE is held and DELETE is not. The test expects the invalid-permission error for
        // DELETE while UPDATE is still revoked, leaving only SELECT.
        request.add(new ProvisioningPlan.PermissionRequest("HR.EMPLOYEES", Operation.Remove, "UPDATE"));
        request.add(new ProvisioningPlan.PermissionRequest("HR.EMPLOYEES", Operation.Remove, "DELETE"));
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        ProvisioningResult result = connector.provision(plan);
        assertTrue(result.getErrors().toString().contains("con_create_oracle_invalid_permission_message"), result.toString());
        assertEquals("[HR.EMPLOYEES:SELECT]", String.valueOf(attr("account", "U1", "directPermissions")));
    }

    @Test
    void disableAndEnableAccountsButNeverUnlock() throws Exception {
        assertEquals("LOCKED", provision(connector, "account", ObjectOperation.Disable, "U1").getObject().get("ACCOUNT_STATUS"));
        // The locked account can no longer authenticate with its valid password.
        assertThrows(AuthenticationFailedException.class, () -> connector.authenticate("U1", "Pw1"));
        // Setting a new password on the expired U2 reopens it.
        assertEquals("OPEN", provision(connector, "account", ObjectOperation.Modify, "U2", "password=Pw22").getObject().get("ACCOUNT_STATUS"));
        assertEquals("OPEN", provision(connector, "account", ObjectOperation.Enable, "U1").getObject().get("ACCOUNT_STATUS"));
        ProvisioningResult result = provision(connector, "account", ObjectOperation.Unlock, "U3");
        // Unlock is refused with a message that a password is needed, and U3 stays locked.
        assertTrue(result.getErrors().toString().contains("requires password to unlock"), result.toString());
        assertEquals("LOCKED", attr("account", "U3", "ACCOUNT_STATUS"));
    }

    @Test
    void deleteUsersWithAndWithoutCascadeAndRoles() throws Exception {
        // U1 now owns a table, so dropping it without cascade fails with ORA-01922. U2 owns
        // nothing and drops cleanly.
        sql("CREATE TABLE U1.NOTES(ID INT)");
        assertTrue(provision(connector, "account", ObjectOperation.Delete, "U1").getErrors().toString().contains("ORA-01922"));
        assertEquals(ProvisioningResult.STATUS_COMMITTED, provision(connector, "account", ObjectOperation.Delete, "U2").getStatus());
        // deleteUserOnCascade=true lets the same drop of U1 succeed.
        OracleDBConnector cascading = connector("deleteUserOnCascade=true");
        assertEquals(ProvisioningResult.STATUS_COMMITTED, provision(cascading, "account", ObjectOperation.Delete, "U1").getStatus());
        assertEquals(ProvisioningResult.STATUS_COMMITTED, provision(connector, "group", ObjectOperation.Delete, "R1").getStatus());
        assertEquals(List.of("APPS", "HR", "SYS", "SYSTEM", "U3"), new ArrayList<String>(aggregate("account").keySet()));
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("group", "R1", null));
    }

    @Test
    void authenticateTellsRightWrongAndExpiredPasswords() throws Exception {
        ResourceObject u1 = connector.authenticate("U1", "Pw1");
        assertEquals("U1", u1.get("USERNAME"));
        // The password check is case-sensitive: "pw1" fails where "Pw1" succeeds.
        assertThrows(AuthenticationFailedException.class, () -> connector.authenticate("U1", "pw1"));
        sql("ALTER USER U2 PASSWORD EXPIRE");
        assertThrows(ExpiredPasswordException.class, () -> connector.authenticate("U2", "Pw2"));
    }

    @Test
    void exceptionHandlerServiceTranslatesTheServerErrors() throws Exception {
        sql("ALTER USER U2 PASSWORD EXPIRE");
        // Each key is either an SQL statement or "login user/password". Each value pairs the
        // operation type passed to the handler with the exact exception class expected back.
        Map<String, Object[]> cases = new LinkedHashMap<String, Object[]>();
        cases.put("login system/wrong", new Object[] { ExceptionOperationTypes.TESTCONNECTION, InvalidConfigurationException.class });
        cases.put("login U2/Pw2", new Object[] { ExceptionOperationTypes.ENABLE, ExpiredPasswordException.class });
        cases.put("CREATE USER HR IDENTIFIED BY \"x\"", new Object[] { ExceptionOperationTypes.CREATE, ObjectAlreadyExistsException.class });
        cases.put("DROP ROLE NOPE", new Object[] { ExceptionOperationTypes.DELETE, ObjectNotFoundException.class });
        cases.put("ALTER USER U1 DEFAULT TABLESPACE NOPE", new Object[] { ExceptionOperationTypes.MODIFY, ObjectNotFoundException.class });
        cases.put("GRANT SELECT ON HR.NOPE TO U1", new Object[] { ExceptionOperationTypes.ITERATE, InsufficientPermissionException.class });
        cases.put("DROP USER HR", new Object[] { ExceptionOperationTypes.DELETE, ConnectorException.class });
        ExceptionHandlerService handler = new ExceptionHandlerService();
        for (Map.Entry<String, Object[]> c : cases.entrySet()) {
            // substring(6) removes the "login " prefix, and the rest splits at '/' into user and
            // password.
            String[] login = c.getKey().startsWith("login ") ? c.getKey().substring(6).split("/") : null;
            SQLException error = assertThrows(SQLException.class, () -> {
                if (login != null) {
                    DriverManager.getConnection(url, login[0], login[1]).close();
                } else {
                    sql(c.getKey());
                }
            });
            ConnectorException e = assertThrows(ConnectorException.class,
                    () -> handler.handleOracleDBException(error, "U1", (ExceptionOperationTypes) c.getValue()[0]));
            // getClass is compared for equality, so a subclass does not pass. DROP USER HR must
            // therefore map to plain ConnectorException.
            assertEquals(c.getValue()[1], e.getClass(), c.getKey());
            // Every translated exception keeps the original SQLException as its cause.
            assertInstanceOf(SQLException.class, e.getCause());
        }
        // Connecting as the locked U3 fails while iteration starts, and the error surfaces as an
        // invalid configuration whose message carries the connector's lock error key.
        ConnectorException locked = assertThrows(InvalidConfigurationException.class,
                () -> connector("user=U3", "password=Pw3").iterateObjects("account", null, null));
        assertTrue(locked.getMessage().contains("_28000_error"), locked.getMessage());
    }
}
