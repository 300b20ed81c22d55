/*
 * Drives SybaseDirectConnector end to end. Each test seeds server state through server(), builds a
 * connector from the sample properties file plus optional key=value overrides, and then calls
 * testConfiguration, getObject, iterateObjects (drained by aggregate) or provision (wrapped into a
 * one-request plan). Assertions compare identities and attributes of the returned ResourceObjects,
 * per-request error lists, and the class, message or cause chain of thrown exceptions. Direct JDBC
 * logins to URL check effects the connector cannot report itself, such as a new password working
 * or a locked login being refused. The server keeps its data in files under the per-test temporary
 * directory.
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.object.Application;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;

/** The Sybase connector's jobs, each from the start, on the stand-in server with the sample application. */
class SybaseDirectConnectorTest {

    /**
     * JDBC URL the tests log in to directly, as sa in server() and as provisioned logins to prove
     * passwords and locks.
     */
    private static final String URL = "jdbc:standin:sybase:Tds:localhost:5000";

    /**
     * JUnit makes a new directory for every test; standIn points the server at it, and the
     * database-group test opens the H2 files kept beneath it.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void standIn() throws Exception {
        // Must be set before the driver is loaded or used so the server works under this test's
        // directory; being a JVM-wide property, it holds whatever the latest test set.
        System.setProperty("standin.dir", dir.toString());
        // Loading the class is the usual JDBC way to register a driver with DriverManager, which
        // later resolves URL.
        Class.forName("standin.Driver");
    }

    /**
     * A default configuration must pass, while a database the server lacks in includeDatabases
     * must make testConfiguration fail rather than skip the name.
     */
    @Test
    void testConnection() throws Exception {
        connector().testConfiguration();
        assertThrows(InvalidConfigurationException.class, () -> connector("includeDatabases=pubs2,nosuchdb").testConfiguration());
    }

    @Test
    void testConnectionWithAWrongPasswordGivesTheHandlersLoginError() throws Exception {
        // The message is the handler's key followed by the driver's SQLException text in brackets;
        // only the prefix up to the SQL state is fixed, so startsWith is used and the full text is
        // shown on failure.
        ConnectorException wrongPassword = assertThrows(InvalidConfigurationException.class, () -> connector("password=wrong").testConfiguration());
        assertTrue(wrongPassword.getMessage().startsWith("con_test_conf_sybase_invalidconfig_exception_JZ00L_error [java.sql.SQLException: JZ00L"),
                wrongPassword.getMessage());
    }

    /**
     * Seeds a login with a server role, a pubs2 user named differently from its login and placed
     * in readers, a login aliased to dbo in sales, and a locked login. Results are expected in
     * name order with the built-in sa, so index 0 is ann, 1 is joe and 3 is zed.
     */
    @Test
    void aggregateAccountsInChunksWithTheirEntitlementsAndLocks() throws Exception {
        server("create login joe with password 'Secret12' default database pubs2", "create login ann with password 'Secret12'",
                "create login zed with password 'Secret12'", "GRANT ROLE oper_role TO joe", "use pubs2", "sp_adduser joe, jdoe, readers",
                "use sales", "sp_addalias ann, dbo", "sp_locklogin zed, 'lock'");
        List<ResourceObject> accounts = aggregate("account");
        assertEquals("[ann, joe, sa, zed]", identities(accounts));
        // Aliases, groups and database users are each reported as database.name, for example
        // sales.dbo.
        assertEquals("[sales.dbo]", accounts.get(0).getAttribute("aliases").toString());
        ResourceObject joe = accounts.get(1);
        assertEquals("[oper_role]", joe.getAttribute("roles").toString());
        assertEquals("[pubs2.readers]", joe.getAttribute("database_groups").toString());
        assertEquals("[pubs2.jdoe]", joe.getAttribute("db_user_name_detail").toString());
        assertEquals("NO", joe.getAttribute("password_expired"));
        // A lock by sp_locklogin shows both as a status text and as IIQDisabled true.
        assertEquals("Account locked by administrator by manually", accounts.get(3).getAttribute("status"));
        assertEquals(true, accounts.get(3).getAttribute("IIQDisabled"));
    }

    /**
     * r1 sorts third among the six roles, and its member_roles are expected as [oper_role, r2]
     * although the grant named r2 first, so they are compared by name rather than grant order.
     */
    @Test
    void aggregateServerRolesWithTheirMemberRoles() throws Exception {
        server("CREATE ROLE r1", "CREATE ROLE r2", "GRANT ROLE r2, oper_role TO r1");
        List<ResourceObject> roles = aggregate("group");
        assertEquals("[mon_role, oper_role, r1, r2, sa_role, sso_role]", identities(roles));
        assertEquals("[oper_role, r2]", roles.get(2).getAttribute("member_roles").toString());
    }

    @Test
    void aggregateDatabaseGroupsGoesOnPastADatabaseWithoutGroups() throws Exception {
        server("use sales");
        // Opens the server's H2 file directly and deletes the public group of sales.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:" + dir.resolve("sybase/localhost_5000"), "sa", "")) {
            h2.createStatement().execute("DELETE FROM SALES.SYSUSERS WHERE NAME = 'public'");
        }
        // sales is absent and master is still listed, so a database without groups does not end
        // the aggregation.
        assertEquals("[pubs2.public, pubs2.readers, master.public]", identities(aggregate("database_group")));
    }

    /**
     * A login's default database, a system role by name, and a database group addressed as
     * database.group whose Group_id comes back as a string; an unknown login raises
     * ObjectNotFoundException instead of returning null.
     */
    @Test
    void getOneAccountRoleAndDatabaseGroup() throws Exception {
        server("create login joe with password 'Secret12' default database pubs2");
        assertEquals("pubs2", connector().getObject("account", "joe", null).getAttribute("default_database"));
        assertEquals("sso_role", connector().getObject("group", "sso_role", null).getIdentity());
        ResourceObject group = connector().getObject("database_group", "pubs2.readers", null);
        assertEquals("pubs2.readers", group.getIdentity());
        assertEquals("16384", group.getAttribute("Group_id"));
        assertThrows(ObjectNotFoundException.class, () -> connector().getObject("account", "nobody", null));
    }

    @Test
    void createLoginWithPasswordDefaultsRolesAliasesGroupsAndDatabaseUsers() throws Exception {
        // One Create request carries the password, login defaults and every kind of entitlement,
        // and all of it must apply with no errors; roles come back in the order requested.
        ProvisioningResult result = provision(connector(), "account", ObjectOperation.Create, "joe", attr("password", Operation.Set, "Secret12"),
                attr("default_database", Operation.Set, "pubs2"), attr("default_language", Operation.Set, "french"),
                attr("full_name", Operation.Set, "Joe Doe"), attr("roles", Operation.Add, List.of("oper_role", "mon_role")),
                attr("aliases", Operation.Add, "sales.dbo"), attr("database_groups", Operation.Add, "pubs2.readers"),
                attr("db_user_name_detail", Operation.Add, "pubs2.jdoe"));
        assertEquals("[]", result.getErrors().toString());
        ResourceObject joe = result.getObject();
        assertEquals("french", joe.getAttribute("default_language"));
        assertEquals("[oper_role, mon_role]", joe.getAttribute("roles").toString());
        assertEquals("[sales.dbo]", joe.getAttribute("aliases").toString());
        assertEquals("[pubs2.readers]", joe.getAttribute("database_groups").toString());
        assertEquals("[pubs2.jdoe]", joe.getAttribute("db_user_name_detail").toString());
        // Throws SQLException, failing the test, if the password was not set; the connection is
        // closed at once.
        DriverManager.getConnection(URL, "joe", "Secret12").close();
    }

    @Test
    void createRoleAndReplaceItsMemberRoles() throws Exception {
        // r2 is created first because it must exist before it can be granted to r1.
        provision(connector(), "group", ObjectOperation.Create, "r2");
        provision(connector(), "group", ObjectOperation.Create, "r1", attr("password", Operation.Set, "Secret12"));
        provision(connector(), "group", ObjectOperation.Modify, "r1", attr("member_roles", Operation.Set, List.of("r2", "oper_role")));
        // A second Set, given a single string instead of a list, replaces the members, so
        // oper_role from the earlier Set is dropped.
        ProvisioningResult result = provision(connector(), "group", ObjectOperation.Modify, "r1", attr("member_roles", Operation.Set, "r2"));
        assertEquals("[]", result.getErrors().toString());
        assertEquals("[r2]", result.getObject().getAttribute("member_roles").toString());
    }

    @Test
    void modifyRoleRemovesOnlyTheRequestedMemberRoleAndKeepsTheOthers() throws Exception {
        server("CREATE ROLE r1", "CREATE ROLE r2", "GRANT ROLE r2, oper_role TO r1");
        // Remove drops only r2; the later Modify that touches only the password must leave
        // member_roles unchanged.
        ProvisioningResult result = provision(connector(), "group", ObjectOperation.Modify, "r1", attr("member_roles", Operation.Remove, "r2"));
        assertEquals("[]", result.getErrors().toString());
        assertEquals("[oper_role]", String.valueOf(result.getObject().getAttribute("member_roles")));
        result = provision(connector(), "group", ObjectOperation.Modify, "r1", attr("password", Operation.Set, "Secret12"));
        assertEquals("[]", result.getErrors().toString());
        assertEquals("[oper_role]", String.valueOf(result.getObject().getAttribute("member_roles")));
    }

    @Test
    void eachRoleRequestGetsOnlyItsOwnErrors() throws Exception {
        server("create login joe with password 'Secret12'");
        AttributeRequest first = attr("roles", Operation.Add, List.of("nosuch1"));
        AttributeRequest second = attr("roles", Operation.Add, List.of("nosuch2"));
        // Both requests target the same attribute with a missing role; each request's own result
        // must hold only its own error.
        provision(connector(), "account", ObjectOperation.Modify, "joe", first, second);
        // Expected text, double space included, is the connector's message as produced.
        assertEquals("[Cannot add  role nosuch1, it does not exist ]", first.getResult().getErrors().toString());
        assertEquals("[Cannot add  role nosuch2, it does not exist ]", second.getResult().getErrors().toString());
    }

    @Test
    void setDatabaseUsersOfALoginAliasedInAnotherDatabase() throws Exception {
        server("create login joe with password 'Secret12'", "use sales", "sp_addalias joe, dbo");
        // The login starts with only an alias in sales. Set and Add of the same pubs2 user in one
        // request must leave a single entry, the pubs2 group is added, and the sales alias must
        // survive.
        ProvisioningResult result = provision(connector(), "account", ObjectOperation.Modify, "joe",
                attr("db_user_name_detail", Operation.Set, "pubs2.jdoe"), attr("db_user_name_detail", Operation.Add, "pubs2.jdoe"),
                attr("database_groups", Operation.Add, "pubs2.readers"));
        assertEquals("[]", result.getErrors().toString());
        ResourceObject joe = result.getObject();
        assertEquals("[[pubs2.jdoe], [pubs2.readers], [sales.dbo]]", List.of(joe.getAttribute("db_user_name_detail"),
                joe.getAttribute("database_groups"), joe.getAttribute("aliases")).toString());
    }

    @Test
    void modifyLoginAttributesPasswordsAndEntitlements() throws Exception {
        server("create login joe with password 'Secret12'", "use pubs2", "sp_adduser joe, jdoe");
        // Earlier tests in the same JVM may already have set the static aliasQuery; nulling it by
        // reflection makes this connector build it again.
        Field aliasQuery = SybaseDirectConnector.class.getDeclaredField("aliasQuery");
        aliasQuery.setAccessible(true);
        aliasQuery.set(null, null); // as in a fresh process
        // One instance serves the first two provisions after the reset.
        SybaseDirectConnector connector = connector();
        ProvisioningResult result = provision(connector, "account", ObjectOperation.Modify, "joe",
                attr("db_user_name_detail", Operation.Set, "pubs2.jdoe"), attr("db_user_name_detail", Operation.Add, "pubs2.jdoe"),
                attr("database_groups", Operation.Add, "pubs2.readers"));
        assertEquals("[]", result.getErrors().toString());
        assertEquals("[pubs2.readers]", result.getObject().getAttribute("database_groups").toString());
        // Changes every login attribute, sets the password without currentPassword, and moves the
        // login from pubs2.readers to master.public.
        result = provision(connector, "account", ObjectOperation.Modify, "joe", attr("full_name", Operation.Set, "Joe Doe"),
                attr("default_database", Operation.Set, "sales"), attr("default_language", Operation.Set, "german"),
                attr("password", Operation.Set, "Admin123"), attr("password_expiration_interval", Operation.Set, "45"),
                attr("roles", Operation.Add, "oper_role"), attr("aliases", Operation.Add, "sales.dbo"),
                attr("database_groups", Operation.Remove, "pubs2.readers"), attr("database_groups", Operation.Add, "master.public"));
        assertEquals("[]", result.getErrors().toString());
        ResourceObject joe = result.getObject();
        assertEquals("[sales, german, Joe Doe, 45]", List.of(joe.getAttribute("default_database"), joe.getAttribute("default_language"),
                joe.getAttribute("full_name"), joe.getAttribute("password_expiration_interval")).toString());
        // Joining master.public gives the login a master user named after it, and pubs2.jdoe is no
        // longer listed once pubs2.readers was removed.
        assertEquals("[[oper_role], [sales.dbo], [master.joe]]", List.of(joe.getAttribute("roles"), joe.getAttribute("aliases"),
                joe.getAttribute("db_user_name_detail")).toString());
        AttributeRequest password = attr("password", Operation.Set, "Self1234");
        // The new password goes together with the one set above as currentPassword; a fresh
        // connector handles this third request.
        password.getArguments().put("currentPassword", "Admin123");
        joe = provision(connector(), "account", ObjectOperation.Modify, "joe", password, attr("roles", Operation.Remove, "oper_role"),
                attr("aliases", Operation.Remove, "sales.dbo"), attr("database_groups", Operation.Add, "pubs2.readers"),
                attr("db_user_name_detail", Operation.Add, "pubs2.jd2")).getObject();
        // Removing the last role leaves roles unset, printed as null by String.valueOf, while
        // removing the last alias leaves an empty list; pubs2.readers returns and pubs2 gains the
        // user jd2.
        assertEquals("[null, [], [master.public, pubs2.readers], [master.joe, pubs2.jd2]]", List.of(String.valueOf(joe.getAttribute("roles")), joe.getAttribute("aliases"),
                joe.getAttribute("database_groups"), joe.getAttribute("db_user_name_detail")).toString());
        DriverManager.getConnection(URL, "joe", "Self1234").close();
    }

    /**
     * Disable must set IIQDisabled and make a direct login fail with SQL state JZ00L. Unlock then
     * reports the unlocked status and removes IIQDisabled instead of setting it false.
     */
    @Test
    void disableThenUnlockALogin() throws Exception {
        server("create login joe with password 'Secret12'");
        ResourceObject joe = provision(connector(), "account", ObjectOperation.Disable, "joe").getObject();
        assertEquals(true, joe.getAttribute("IIQDisabled"));
        SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "joe", "Secret12"));
        assertEquals("JZ00L", refused.getSQLState());
        joe = provision(connector(), "account", ObjectOperation.Unlock, "joe").getObject();
        assertEquals("Account is unlocked", joe.getAttribute("status"));
        assertNull(joe.getAttribute("IIQDisabled"));
    }

    /**
     * Deleting a login that has a pubs2 user and a sales alias must succeed with the login gone.
     * With DeleteLoginBYdefault=false, deleting a login that has a pubs2 user is refused as an
     * error in the result, not thrown. A role is deleted like a login.
     */
    @Test
    void deleteLoginsWithTheirDatabaseUsersAndARole() throws Exception {
        server("create login joe with password 'Secret12'", "create login ann with password 'Secret12'", "CREATE ROLE r1",
                "use pubs2", "sp_adduser joe", "sp_adduser ann", "use sales", "sp_addalias joe, dbo");
        assertEquals("[]", provision(connector(), "account", ObjectOperation.Delete, "joe").getErrors().toString());
        assertThrows(ObjectNotFoundException.class, () -> connector().getObject("account", "joe", null));
        ProvisioningResult refused = provision(connector("DeleteLoginBYdefault=false"), "account", ObjectOperation.Delete, "ann");
        assertTrue(refused.getErrors().get(0).contains("sybase_delete_login_user_exception_message"), refused.getErrors().toString());
        assertEquals("[]", provision(connector(), "group", ObjectOperation.Delete, "r1").getErrors().toString());
        assertThrows(ObjectNotFoundException.class, () -> connector().getObject("group", "r1", null));
    }

    /**
     * The login can connect but has no access to pubs2 or sales. testConfiguration names both
     * databases in its exception, while aggregation throws some RuntimeException with the
     * translated exception further down its cause chain.
     */
    @Test
    void exceptionTranslationOfAMissingDatabaseAccessAndAMissingRole() throws Exception {
        server("create login bob with password 'Secret12'");
        SybaseDirectConnector bob = connector("user=bob", "password=Secret12");
        ConnectorException access = assertThrows(InsufficientPermissionException.class, bob::testConfiguration);
        assertTrue(access.getMessage().contains("[pubs2, sales]"), access.getMessage());
        RuntimeException aggregation = assertThrows(RuntimeException.class, () -> aggregate(bob, "account"));
        Throwable cause = aggregation;
        // Stops at the first InsufficientPermissionException or at the end of the chain, where
        // cause becomes null and the assertion fails.
        while (cause != null && !(cause instanceof InsufficientPermissionException)) {
            cause = cause.getCause();
        }
        // Its direct cause must be the driver's SQLException with error code 567.
        assertTrue(cause != null && cause.getCause() instanceof SQLException && ((SQLException) cause.getCause()).getErrorCode() == 567,
                String.valueOf(cause));
    }

    /**
     * Loads the sample properties from a path relative to the working directory, then applies each
     * override split at its first '=', so a value may itself contain '='; an override without '='
     * makes substring(0, -1) throw.
     */
    private static SybaseDirectConnector connector(String... settings) throws Exception {
        Properties props = new Properties();
        try (Reader reader = new FileReader("stubs/sybase/application.properties")) {
            props.load(reader);
        }
        for (String setting : settings) {
            props.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        return new SybaseDirectConnector(new Application(props));
    }

    /** Runs statements on the stand-in server as sa. */
    private static void server(String... statements) throws SQLException {
        // All statements run in order on one connection, so a use statement switches the database
        // only for the statements after it in the same call.
        try (Connection connection = DriverManager.getConnection(URL, "sa", "Sybase123")) {
            for (String sql : statements) {
                connection.prepareCall(sql).execute();
            }
        }
    }

    private static List<ResourceObject> aggregate(String type) throws Exception {
        return aggregate(connector(), type);
    }

    /**
     * Drains iterateObjects, with no filter or options, into a list; close sits in finally so the
     * iterator is closed even when hasNext or next throws, as in the permission test.
     */
    private static List<ResourceObject> aggregate(SybaseDirectConnector connector, String type) throws Exception {
        List<ResourceObject> objects = new ArrayList<ResourceObject>();
        CloseableIterator<ResourceObject> iterator = connector.iterateObjects(type, null, null);
        try {
            while (iterator.hasNext()) {
                objects.add(iterator.next());
            }
        } finally {
            iterator.close();
        }
        return objects;
    }

    /**
     * Identities in list order, rendered by List.toString, for example [ann, joe, sa, zed].
     */
    private static String identities(List<ResourceObject> objects) {
        List<String> identities = new ArrayList<String>();
        objects.forEach(object -> identities.add(object.getIdentity()));
        return identities.toString();
    }

    private static AttributeRequest attr(String name, Operation op, Object value) {
        return new AttributeRequest(name, op, value);
    }

    /**
     * Accounts need an AccountRequest; every other type goes into an ObjectRequest carrying the
     * type. Attribute requests are added in the order given, and the per-request error test reads
     * the results back through the same AttributeRequest objects passed here.
     */
    private static ProvisioningResult provision(SybaseDirectConnector connector, String type, ObjectOperation op, String identity,
            AttributeRequest... requests) throws Exception {
        AbstractRequest request = "account".equals(type) ? new ProvisioningPlan.AccountRequest(op, identity)
                : new ProvisioningPlan.ObjectRequest(op, type, identity);
        for (AttributeRequest attr : requests) {
            request.add(attr);
        }
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        return connector.provision(plan);
    }
}
