/*
 * Drives MSAzureSQLDatabaseConnector end to end against a server reached through the jdbc:standin
 * URL, whose H2 storage sits under the per-test directory named by the standin.dir system
 * property. Each test builds a connector from stubs/sqlserver/application-azure.properties plus
 * name/value overrides. Tests then run configuration checks, account and group aggregation,
 * getObject, provisioning, and exception translation. The helpers aggregate, provision and
 * permissions turn connector output into maps and string lists for the assertions. Database-level
 * identities read name@database and server-level ones have no suffix. Permission strings read
 * principal@database:target:STATE RIGHT (GRANTOR: name).
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.connector.msazuresql.service.IMSAzureSQLDatabaseExceptionHandlerService.ExceptionOperationTypes;
import branobex.connector.msazuresql.serviceimpl.MSAzureSQLDatabaseExceptionHandler;
import branobex.object.Application;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.ObjectRequest;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningPlan.PermissionRequest;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;

/** The Azure SQL Database connector's jobs on the stand-in Azure server, with stubs/sqlserver/application-azure.properties. */
class MSAzureSQLDatabaseConnectorTest {

    /**
     * Port 1434 plus the hostNameInCertificate setting give the address these tests use;
     * serverFile opens the H2 file named after the same host and port, localhost_1434.
     */
    private static final String URL = "jdbc:standin:sqlserver://localhost:1434;hostNameInCertificate=*.database.windows.net";

    /**
     * JUnit gives each test its own fresh directory, so each test points the server at storage of
     * its own, and changes such as dropped roles or created logins are not seen by other tests.
     */
    @TempDir
    Path standin;

    /**
     * Runs before every test, so the property already names this test's directory when the first
     * connection is opened.
     */
    @BeforeEach
    void standinServer() {
        System.setProperty("standin.dir", standin.toString());
    }

    /**
     * Settings are name/value pairs that override single keys from the file; for example,
     * connector("password", "wrong") replaces only the password. The array must have an even
     * length.
     */
    private static MSAzureSQLDatabaseConnector connector(String... settings) throws Exception {
        Properties props = new Properties();
        try (FileReader reader = new FileReader("stubs/sqlserver/application-azure.properties")) {
            props.load(reader);
        }
        for (int i = 0; i < settings.length; i += 2) {
            props.setProperty(settings[i], settings[i + 1]);
        }
        return new MSAzureSQLDatabaseConnector(new Application(props));
    }

    /**
     * Collects every object the connector's iterator yields for the type into a map keyed by
     * identity; if an identity repeats, the later object wins. The finally block closes the
     * iterator even when hasNext or next throws.
     */
    private static Map<String, ResourceObject> aggregate(AbstractConnector connector, String type) throws Exception {
        Map<String, ResourceObject> objects = new HashMap<String, ResourceObject>();
        CloseableIterator<ResourceObject> iterator = connector.iterateObjects(type, null, null);
        try {
            while (iterator.hasNext()) {
                ResourceObject object = iterator.next();
                objects.put(object.getIdentity(), object);
            }
        } finally {
            iterator.close();
        }
        return objects;
    }

    /**
     * Takes attributes as triples of name, Operation and value, adds one AttributeRequest per
     * triple, runs the request as a one-request plan, and returns the request so callers can read
     * its own result. The assertion demands that the plan's overall status equal the request's
     * status, so a failed request must fail the whole plan too; result.toString() becomes the
     * failure message.
     */
    private static AbstractRequest provision(AbstractConnector connector, AbstractRequest request, Object... attributes) throws Exception {
        for (int i = 0; i < attributes.length; i += 3) {
            request.add(new AttributeRequest((String) attributes[i], (Operation) attributes[i + 1], attributes[i + 2]));
        }
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        ProvisioningResult result = connector.provision(plan);
        assertEquals(request.getResult().getStatus(), result.getStatus(), result.toString());
        return request;
    }

    /**
     * Renders the directPermissions list as strings in the order the connector gave it. An object
     * without that attribute would make the loop throw, which is why tests check such objects with
     * assertNull on the attribute instead.
     */
    private static List<String> permissions(ResourceObject object) {
        List<String> permissions = new ArrayList<String>();
        for (Object permission : (List<?>) object.get("directPermissions")) {
            permissions.add(permission.toString());
        }
        return permissions;
    }

    @Test
    void testConfigurationPassesAndReportsAWrongPasswordAndAnUnknownDatabase() throws Exception {
        // The sample file as loaded must pass without throwing; the two checks that follow each
        // change one setting away from it.
        connector().testConfiguration();

        // The message holds a message key that carries the server's error number and state, not
        // readable text, so the check looks for that key with contains.
        ConnectorException wrongPassword = assertThrows(InvalidConfigurationException.class,
                () -> connector("password", "wrong").testConfiguration());
        assertTrue(wrongPassword.getMessage().contains("test_conf_msazuresqldatabase_invalidconfig_18456_S0001_error"), wrongPassword.getMessage());

        // The include list names one real database and one the server lacks. The check requires
        // the error key at the start, and requires that the suggestion list only the unknown name,
        // here [[nosuchdb]].
        ConnectorException unknown = assertThrows(InvalidConfigurationException.class,
                () -> connector("includeDatabases", "sales,nosuchdb").testConfiguration());
        assertTrue(unknown.getMessage().startsWith("test_conf_msazuresqldatabase_invalid_db_list_error")
                && unknown.getMessage().contains("test_conf_msazuresqldatabase_invalid_db_list_suggestion [[nosuchdb]]"), unknown.getMessage());
    }

    @Test
    void accountAggregationGivesLoginsWithTheirUsersRolesAndPermissions() throws Exception {
        // one login per cache load
        Map<String, ResourceObject> accounts = aggregate(connector("cacheRecordsLimit", "1"), "account");

        // Sorting through a TreeSet makes the check independent of the iterator's order. Exactly
        // three logins must arrive even though each cache load holds one record, so none may be
        // lost between loads.
        assertEquals(Arrays.asList("app_login", "report_login", "sa"), new ArrayList<String>(new TreeSet<String>(accounts.keySet())));
        ResourceObject report = accounts.get("report_login");
        // DBUsers lists the login's user in each database as user@database. Roles mix database
        // roles, written with @database, and server roles such as dbcreator, written bare.
        assertEquals(Arrays.asList("report_user@hr", "report_user@sales"), report.get("DBUsers"));
        assertEquals(Arrays.asList("hr_auditors@hr", "db_datareader@sales"), report.get("roles"));
        ResourceObject app = accounts.get("app_login");
        assertEquals(Arrays.asList("db_datareader@sales", "sales_readers@sales", "dbcreator"), app.get("roles"));
        // IIQDisabled is a Boolean value, not a string, so the check compares against
        // Boolean.FALSE.
        assertEquals(Boolean.FALSE, app.get("IIQDisabled"));
        // Each entry names the user in its database, then the securable with its class in
        // parentheses, then the state, the right and the grantor.
        assertEquals(Arrays.asList("app_user@sales:DATABASE:GRANT CONNECT (GRANTOR: dbo)",
                "app_user@sales:[dbo].[orders] (OBJECT_OR_COLUMN):GRANT UPDATE (GRANTOR: dbo)"), permissions(app));
    }

    @Test
    void groupAggregationGivesServerRolesAndTheRolesOfEveryDatabase() throws Exception {
        // master without roles of its own must not end the aggregation
        try (Connection master = DriverManager.getConnection(URL, "sa", "StandIn-sa1"); Statement statement = master.createStatement()) {
            statement.execute("DROP ROLE [loginmanager]");
            statement.execute("DROP ROLE [dbmanager]");
        }
        Map<String, ResourceObject> groups = aggregate(connector(), "group");

        // containsAll is used rather than equality, since the full set holds further roles; the
        // list spans bare server roles and roles of both sales and hr.
        assertTrue(groups.keySet().containsAll(Arrays.asList("sysadmin", "dbcreator", "sales_managers@sales", "db_owner@sales",
                "hr_admins@hr", "db_datareader@hr")), groups.keySet().toString());
        assertFalse(groups.containsKey("public") || groups.containsKey("db_owner@master"), groups.keySet().toString());
        ResourceObject managers = groups.get("sales_managers@sales");
        // native_identity equals the identity, including its @sales suffix.
        assertEquals("sales_managers@sales", managers.get("native_identity"));
        // A role's own roles attribute holds bare names without the @database part, unlike the
        // roles of an account.
        assertEquals(Arrays.asList("sales_readers"), managers.get("roles"));
        assertEquals(Arrays.asList("hr_auditors@hr:DATABASE:GRANT VIEW DEFINITION (GRANTOR: dbo)"), permissions(groups.get("hr_auditors@hr")));
        // A role without direct permissions has no attribute at all rather than an empty list, so
        // permissions() cannot be used on it.
        assertNull(groups.get("db_datareader@hr").get("directPermissions"));
    }

    @Test
    void getObjectReadsALoginADatabaseRoleAndAServerRole() throws Exception {
        MSAzureSQLDatabaseConnector connector = connector();

        // getObject must give the same DBUsers and roles, in the same order, as the aggregation
        // reports for this login.
        ResourceObject login = connector.getObject("account", "report_login", null);
        assertEquals(Arrays.asList("report_user@hr", "report_user@sales"), login.get("DBUsers"));
        assertEquals(Arrays.asList("hr_auditors@hr", "db_datareader@sales"), login.get("roles"));
        ResourceObject role = connector.getObject("group", "sales_managers@sales", null);
        // type_desc tells database roles from server roles. A server role's identity has no
        // @database part, as sysadmin below shows.
        assertEquals("DATABASE_ROLE", role.get("type_desc"));
        assertEquals(Arrays.asList("sales_readers"), role.get("roles"));
        ResourceObject serverRole = connector.getObject("group", "sysadmin", null);
        assertEquals("SERVER_ROLE", serverRole.get("type_desc"));
        assertEquals("sysadmin", serverRole.getIdentity());
        // Missing objects raise ObjectNotFoundException instead of returning null, both for an
        // unknown role in an existing database and for an unknown login.
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("group", "nosuch@sales", null));
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("account", "nobody", null));
    }

    @Test
    void accountProvisioningCreatesChangesDisablesAndDeletesLoginsAndTheirUsers() throws Exception {
        MSAzureSQLDatabaseConnector connector = connector();
        // A single create sets the login type and password, asks for users in two databases, and
        // adds one database role and one server role.
        AbstractRequest create = provision(connector, new AccountRequest(ObjectOperation.Create, "carol"),
                "type_desc", Operation.Set, "SQL_LOGIN", "password", Operation.Set, "Pw-1",
                "DBUsers", Operation.Set, Arrays.asList("carol@sales", "carol@hr"),
                "roles", Operation.Add, Arrays.asList("db_datareader@sales", "dbcreator"));
        ResourceObject created = create.getResult().getObject();
        // The users come back with carol@hr first, not in the order they were requested.
        assertEquals(Arrays.asList("carol@hr", "carol@sales"), created.get("DBUsers"));
        assertEquals(Arrays.asList("db_datareader@sales", "dbcreator"), created.get("roles"));

        // One modify changes the password, adds the hr role and removes both earlier roles, so
        // only hr_auditors@hr remains and carol's sales user is left with no role.
        AbstractRequest modify = provision(connector, new AccountRequest(ObjectOperation.Modify, "carol"),
                "password", Operation.Set, "Pw-2", "roles", Operation.Add, Arrays.asList("hr_auditors@hr"),
                "roles", Operation.Remove, Arrays.asList("dbcreator", "db_datareader@sales"));
        ResourceObject changed = modify.getResult().getObject();
        assertEquals(Arrays.asList("hr_auditors@hr"), changed.get("roles"));
        assertEquals(Arrays.asList("carol@hr"), changed.get("DBUsers"), "the user without roles left is dropped");
        // Opening and closing a connection with the new password shows that the change reached the
        // server.
        DriverManager.getConnection(URL, "carol", "Pw-2").close();

        // app_login's two permissions are held by its user app_user@sales. Each PermissionRequest
        // names user@database:target and gives the right without its grantor part.
        AccountRequest revoke = new AccountRequest(ObjectOperation.Modify, "app_login");
        revoke.add(new PermissionRequest("app_user@sales:[dbo].[orders] (OBJECT_OR_COLUMN)", Operation.Remove, "GRANT UPDATE"));
        revoke.add(new PermissionRequest("app_user@sales:DATABASE", Operation.Remove, "GRANT CONNECT"));
        // With both rights revoked the attribute is still present as an empty list; if it were
        // absent, permissions() would throw.
        assertEquals(new ArrayList<String>(), permissions(provision(connector, revoke).getResult().getObject()));

        // Disable must set IIQDisabled and also stop the login from connecting, which the next
        // line checks.
        assertEquals(Boolean.TRUE, provision(connector, new AccountRequest(ObjectOperation.Disable, "carol")).getResult().getObject().get("IIQDisabled"));
        assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "carol", "Pw-2"));
        assertEquals(Boolean.FALSE, provision(connector, new AccountRequest(ObjectOperation.Enable, "carol")).getResult().getObject().get("IIQDisabled"));

        // Deleting the login must also drop its remaining database user; this is checked below
        // directly in hr's sys.database_principals.
        provision(connector, new AccountRequest(ObjectOperation.Delete, "carol"));
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("account", "carol", null));
        // The ;database=hr suffix connects into hr, so the query sees that database's principals.
        try (Connection hr = DriverManager.getConnection(URL + ";database=hr", "sa", "StandIn-sa1");
                Statement statement = hr.createStatement()) {
            assertFalse(statement.executeQuery("SELECT name FROM sys.database_principals WHERE name = 'carol'").next());
        }
    }

    /** The stand-in server's H2 file, for rows that no statement of the server can add. */
    private Connection serverFile() throws SQLException {
        // A connection through the server URL is opened and closed first, so that the H2 file
        // exists under standin.dir before this method opens the file directly.
        DriverManager.getConnection(URL, "sa", "StandIn-sa1").close();
        // MSSQLServer mode with case-insensitive identifiers lets lowercase names such as
        // master.databases resolve over the direct connection; the direct login is sa with an
        // empty password.
        return DriverManager.getConnection("jdbc:h2:" + standin.resolve("sqlserver/localhost_1434")
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", "sa", "");
    }

    @Test
    void rolesInTwoDatabasesWhereOneNameStartsTheOtherGoToEachDatabasesOwnUser() throws Exception {
        // sales2 is written straight into the server's tables, because the test needs a database
        // whose name begins with another one's, sales.
        try (Connection h2 = serverFile()) {
            h2.createStatement().execute("INSERT INTO master.databases(name, database_id, owner_sid) VALUES ('sales2', 7, '01')");
            h2.createStatement().execute("CALL CREATE_DATABASE('sales2')");
            h2.createStatement().execute("INSERT INTO sales2.database_principals(name, principal_id, type, type_desc, owning_principal_id)"
                    + " VALUES ('readers', 5, 'R', 'DATABASE_ROLE', 1)");
        }
        // sales2 is added to includeDatabases so the connector sees it. The request adds one role
        // in each database, and each role must land on the user of its own database.
        MSAzureSQLDatabaseConnector connector = connector("includeDatabases", "master,sales,hr,sales2");
        AbstractRequest modify = provision(connector, new AccountRequest(ObjectOperation.Modify, "report_login"),
                "roles", Operation.Add, Arrays.asList("readers@sales2", "sales_readers@sales"));
        List<?> roles = (List<?>) modify.getResult().getObject().get("roles");
        // containsAll leaves room for the roles report_login held before the request.
        assertTrue(roles.containsAll(Arrays.asList("readers@sales2", "sales_readers@sales")), roles.toString());
    }

    @Test
    void aPermissionRequestWithTwoRightsRevokesBoth() throws Exception {
        try (Connection h2 = serverFile()) {
            // The raw row gives app_user a SELECT grant beside its UPDATE grant on orders, so one
            // request below can revoke two rights together.
            h2.createStatement().execute("INSERT INTO sales.database_permissions VALUES ('OBJECT_OR_COLUMN', 565577053, 0, 5, 1, 'SELECT', 'GRANT')");
        }
        MSAzureSQLDatabaseConnector connector = connector();
        AccountRequest revoke = new AccountRequest(ObjectOperation.Modify, "app_login");
        // Both rights go comma-separated in one PermissionRequest. Afterwards only the database
        // CONNECT grant may remain.
        revoke.add(new PermissionRequest("app_user@sales:[dbo].[orders] (OBJECT_OR_COLUMN)", Operation.Remove, "GRANT UPDATE,GRANT SELECT"));
        provision(connector, revoke);
        assertEquals(Arrays.asList("app_user@sales:DATABASE:GRANT CONNECT (GRANTOR: dbo)"), permissions(connector.getObject("account", "app_login", null)));
    }

    @Test
    void failedRequestsAndRolesAreReportedAsFailed() throws Exception {
        MSAzureSQLDatabaseConnector connector = connector();
        // app_login already exists, so the create must fail with an error that mentions this; the
        // helper also checks that the plan failed.
        AbstractRequest existing = provision(connector, new AccountRequest(ObjectOperation.Create, "app_login"),
                "type_desc", Operation.Set, "SQL_LOGIN", "password", Operation.Set, "Pw-1");
        assertEquals(ProvisioningResult.STATUS_FAILED, existing.getResult().getStatus());
        assertTrue(existing.getResult().getErrors().toString().contains("already exists"), existing.getResult().toString());

        AccountRequest roles = new AccountRequest(ObjectOperation.Modify, "app_login");
        // Keeping the AttributeRequest in a variable lets the test read its own result. Removing a
        // role the login does not hold must mark that attribute request as failed.
        AttributeRequest remove = new AttributeRequest("roles", Operation.Remove, Arrays.asList("nosuchrole"));
        roles.add(remove);
        provision(connector, roles);
        assertEquals(ProvisioningResult.STATUS_FAILED, remove.getResult().getStatus());

        AccountRequest grant = new AccountRequest(ObjectOperation.Modify, "app_login");
        // A GRANT SELECT added on the database through a PermissionRequest is expected to fail the
        // whole account request.
        grant.add(new PermissionRequest("app_user@sales:DATABASE", Operation.Add, "GRANT SELECT"));
        assertEquals(ProvisioningResult.STATUS_FAILED, provision(connector, grant).getResult().getStatus());
    }

    @Test
    void groupProvisioningCreatesRevokesAndDeletesDatabaseRoles() throws Exception {
        MSAzureSQLDatabaseConnector connector = connector();
        // A database role is created by naming it role@database, and the identity must come back
        // unchanged.
        AbstractRequest create = provision(connector, new ObjectRequest(ObjectOperation.Create, "group", "auditors@sales"),
                "type_desc", Operation.Set, "DATABASE_ROLE");
        assertEquals("auditors@sales", create.getResult().getObject().getIdentity());

        ObjectRequest revoke = new ObjectRequest(ObjectOperation.Modify, "group", "sales_readers@sales");
        // On Azure the schema target carries its class as (SCHEMA). Once SELECT on it is revoked,
        // only the INSERT grant on sales.customers stays.
        revoke.add(new PermissionRequest("sales_readers@sales:SCHEMA.[dbo] (SCHEMA)", Operation.Remove, "GRANT SELECT"));
        assertEquals(Arrays.asList("sales_readers@sales:[sales].[customers] (OBJECT_OR_COLUMN):GRANT INSERT (GRANTOR: dbo)"),
                permissions(provision(connector, revoke).getResult().getObject()));
        // Revoking CONNECT from master's loginmanager role must be reported as failed rather than
        // take effect.
        ObjectRequest special = new ObjectRequest(ObjectOperation.Modify, "group", "loginmanager@master");
        special.add(new PermissionRequest("loginmanager@master:DATABASE", Operation.Remove, "GRANT CONNECT"));
        assertEquals(ProvisioningResult.STATUS_FAILED, provision(connector, special).getResult().getStatus());

        // The delete is confirmed when getObject throws ObjectNotFoundException for the role.
        provision(connector, new ObjectRequest(ObjectOperation.Delete, "group", "auditors@sales"));
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("group", "auditors@sales", null));
    }

    @Test
    void exceptionsAreTranslatedByTheServerErrorAndTheOperation() throws Exception {
        connector().testConfiguration();
        // A real failed login gives the driver's own SQLException, with the server's number and
        // state, for the handler to classify.
        SQLException loginFailed = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "sa", "wrong"));
        MSAzureSQLDatabaseExceptionHandler handler = new MSAzureSQLDatabaseExceptionHandler();

        // Under TESTCONNECTION the login failure becomes an InvalidConfigurationException.
        assertInstanceOf(InvalidConfigurationException.class, assertThrows(ConnectorException.class,
                () -> handler.handleException(new GeneralException(loginFailed), null, ExceptionOperationTypes.TESTCONNECTION)));
        // Number 0 with state 08S01 during ITERATE must become a ConnectionFailedException.
        assertInstanceOf(ConnectionFailedException.class, assertThrows(ConnectorException.class,
                () -> handler.handleException(new GeneralException(serverError(0, "08S01")), null, ExceptionOperationTypes.ITERATE)));
        // Number 40613 with state S0001 counts as transient: it surfaces as an
        // InvalidConfigurationException whose message starts with the transient key.
        ConnectorException transientError = assertThrows(InvalidConfigurationException.class,
                () -> handler.handleException(new GeneralException(serverError(40613, "S0001")), null, ExceptionOperationTypes.ITERATE));
        assertTrue(transientError.getMessage().startsWith("test_conf_msazuresqldatabase_transient_error"), transientError.getMessage());
        // The same login failure during CREATE, given an identity, falls back to a plain
        // ConnectorException with the default key. The getClass check rules out every subclass.
        ConnectorException other = assertThrows(ConnectorException.class,
                () -> handler.handleException(new GeneralException(loginFailed), "carol", ExceptionOperationTypes.CREATE));
        assertEquals(ConnectorException.class, other.getClass());
        assertTrue(other.getMessage().startsWith("mssql_default_error"), other.getMessage());
        // An exception that is already a ConnectorException must come back as the very same
        // instance, not wrapped again.
        assertSame(other, assertThrows(ConnectorException.class, () -> handler.handleException(other, null, ExceptionOperationTypes.TESTCONNECTION)));
    }

    @Test
    void anErrorNumberThatOnlyContainsATransientCodeIsNotTransient() throws Exception {
        // Number 40615 is not itself a transient number, so it must give the plain default error.
        // Per the test name, merely containing a transient code must not make an error transient.
        ConnectorException error = assertThrows(ConnectorException.class, () -> new MSAzureSQLDatabaseExceptionHandler()
                .handleException(new GeneralException(serverError(40615, "S0001")), null, ExceptionOperationTypes.ITERATE));
        assertEquals(ConnectorException.class, error.getClass());
        assertTrue(error.getMessage().startsWith("mssql_default_error"), error.getMessage());
    }

    /** An error of the server as the driver reports it, with its number and SQL state. */
    private static SQLException serverError(int number, String sqlState) throws Exception {
        // The driver's four-argument SQLServerException constructor is reached through reflection
        // and setAccessible, so the test can build an exception with any number and SQL state
        // without a real server failure.
        Constructor<?> constructor = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerException")
                .getDeclaredConstructor(String.class, String.class, int.class, Throwable.class);
        constructor.setAccessible(true);
        return (SQLException) constructor.newInstance("error " + number, sqlState, number, null);
    }
}
