/*
 * Drives MSSQLServerConnector against a server at port 1433, whose storage sits under the per-test
 * directory named by standin.dir, using the sample applications in stubs/sqlserver. Two
 * configurations are loaded. Under V2, server-level identities end in @MSSQL01 and database ones
 * in @database. Under V1, per the last connector test, the JDBC connector serves and logins come
 * back bare. Tests cover configuration checks, group aggregation in batches of databases,
 * getObject for logins, users and roles, provisioning, and error translation by both the MSSQL
 * handler and the generic JDBC handler.
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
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

import branobex.connector.jdbc.JDBCExceptionHandlerService;
import branobex.connector.jdbc.JDBCExceptionOperationTypes;
import branobex.connector.mssql.service.IMSSQLExceptionHandlerService.ExceptionOperationTypes;
import branobex.connector.mssql.serviceimpl.MSSQLExceptionHandler;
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

/** The MS SQL Server connector's jobs on the stand-in server, with the sample applications of stubs/sqlserver. */
class MSSQLServerConnectorTest {

    /**
     * A plain host and port, without the certificate setting the Azure tests use; the direct H2
     * file opened in the publicdata test is named localhost_1433 after it.
     */
    private static final String URL = "jdbc:standin:sqlserver://localhost:1433";
    private static final String V2 = "application.properties";
    /**
     * V1 is the file under which the configuration test, aggregation and getObject work with bare
     * login names such as report_login.
     */
    private static final String V1 = "application-v1.properties";

    @TempDir
    Path standin;

    @BeforeEach
    void standinServer() {
        System.setProperty("standin.dir", standin.toString());
    }

    /**
     * file picks which sample under stubs/sqlserver is loaded. The rest are name/value override
     * pairs, for example connector(V2, "mssqlUnionQueryLimit", "2").
     */
    private static MSSQLServerConnector connector(String file, String... settings) throws Exception {
        Properties props = new Properties();
        try (FileReader reader = new FileReader("stubs/sqlserver/" + file)) {
            props.load(reader);
        }
        for (int i = 0; i < settings.length; i += 2) {
            props.setProperty(settings[i], settings[i + 1]);
        }
        return new MSSQLServerConnector(new Application(props));
    }

    /**
     * Keys the objects by identity, so a repeated identity keeps the later object. The iterator is
     * closed in finally even if reading fails.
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
     * Triples of name, Operation and value become AttributeRequests. The assertion requires the
     * plan's status to match the request's, so a failed request must fail the plan as well.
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
     * Throws if directPermissions is absent, so objects without permissions are checked with
     * assertNull instead.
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
        connector(V2).testConfiguration();

        ConnectorException wrongPassword = assertThrows(InvalidConfigurationException.class,
                () -> connector(V2, "password", "wrong").testConfiguration());
        // Only the message key, which carries the server's error number and state, is checked,
        // through contains.
        assertTrue(wrongPassword.getMessage().contains("test_conf_mssql_invalidconfig_18456_S0001_error"), wrongPassword.getMessage());

        // The suggestion part of the message must list just the unknown database, [[nosuchdb]],
        // and not sales.
        ConnectorException unknown = assertThrows(InvalidConfigurationException.class,
                () -> connector(V2, "includeDatabases", "sales,nosuchdb").testConfiguration());
        assertTrue(unknown.getMessage().startsWith("test_conf_mssql_invalid_db_list_error")
                && unknown.getMessage().contains("test_conf_mssql_invalid_db_list_suggestion [[nosuchdb]]"), unknown.getMessage());
    }

    @Test
    void accountAggregationGivesLoginsWithTheirUsersRolesAndPermissionsInEveryDatabase() throws Exception {
        Map<String, ResourceObject> accounts = aggregate(connector(V2), "account");

        // The TreeSet orders by char code, so CORP\\jdoe, starting with the uppercase 'C', sorts
        // before the lowercase names. Every login carries @MSSQL01.
        assertEquals(Arrays.asList("CORP\\jdoe@MSSQL01", "app_login@MSSQL01", "report_login@MSSQL01", "sa@MSSQL01"),
                new ArrayList<String>(new TreeSet<String>(accounts.keySet())));
        ResourceObject report = accounts.get("report_login@MSSQL01");
        // This connector names the attribute DBUser, not DBUsers as on Azure. Its roles end with
        // the server role monitoring@MSSQL01.
        assertEquals(Arrays.asList("report_user@hr", "report_user@sales"), report.get("DBUser"));
        assertEquals(Arrays.asList("hr_auditors@hr", "db_datareader@sales", "monitoring@MSSQL01"), report.get("roles"));
        ResourceObject app = accounts.get("app_login@MSSQL01");
        assertEquals(Boolean.FALSE, app.get("IIQDisabled"));
        // The list covers the user's grants in sales and the login's own SERVER and LOGIN grants.
        // Table targets show the class USER_TABLE here, where Azure shows OBJECT_OR_COLUMN.
        assertEquals(Arrays.asList("app_user@sales:[dbo].[orders] (USER_TABLE):GRANT UPDATE (GRANTOR: dbo)",
                "app_user@sales:DATABASE:GRANT CONNECT (GRANTOR: dbo)", "app_login@MSSQL01:SERVER:GRANT CONNECT SQL (GRANTOR: sa)",
                "app_login@MSSQL01:LOGIN.[report_login]:GRANT IMPERSONATE (GRANTOR: sa)"), permissions(app));
    }

    @Test
    void groupAggregationGivesServerRolesThenDatabaseRolesOfEveryBatch() throws Exception {
        // batches of two databases; tempdb and msdb hold no roles
        Map<String, ResourceObject> groups = aggregate(connector(V2, "mssqlUnionQueryLimit", "2"), "group");

        // Server roles with @MSSQL01 and database roles of sales, hr and master must all appear,
        // so every batch of two databases has to be read.
        assertTrue(groups.keySet().containsAll(Arrays.asList("sysadmin@MSSQL01", "monitoring@MSSQL01", "hr_admins@hr",
                "sales_managers@sales", "db_owner@master")), groups.keySet().toString());
        // public is not reported among the server roles.
        assertFalse(groups.containsKey("public@MSSQL01"));
        assertEquals(Arrays.asList("auditors"), groups.get("monitoring@MSSQL01").get("roles"));
        assertEquals(Arrays.asList("sales_readers"), groups.get("sales_managers@sales").get("roles"));
        assertEquals(Arrays.asList("hr_admins"), groups.get("hr_auditors@hr").get("roles"));
        // sales_readers has no related roles, so the attribute is absent rather than an empty
        // list.
        assertNull(groups.get("sales_readers@sales").get("roles"));
        // For these built-in roles the grantor part is blank, shown as ( ).
        assertEquals(Arrays.asList("sysadmin@MSSQL01:SERVER:CONTROL SERVER ( )"), permissions(groups.get("sysadmin@MSSQL01")));
        assertEquals(Arrays.asList("db_datareader@sales:DATABASE:SELECT ( )"), permissions(groups.get("db_datareader@sales")));
    }

    @Test
    void groupAggregationReadsTheRolesOfADatabaseWhoseNameContainsPublic() throws Exception {
        // The server is connected to once first, so its H2 file exists before the file is opened
        // directly below.
        DriverManager.getConnection(URL, "sa", "StandIn-sa1").close();
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:" + standin.resolve("sqlserver/localhost_1433")
                + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", "sa", "")) {
            // publicdata is written straight into the server's tables. Per the test name, a
            // database name that contains public must still have its roles read.
            h2.createStatement().execute("INSERT INTO master.databases(name, database_id, owner_sid) VALUES ('publicdata', 7, '01')");
            h2.createStatement().execute("CALL CREATE_DATABASE('publicdata')");
            h2.createStatement().execute("INSERT INTO publicdata.database_principals(name, principal_id, type, type_desc, owning_principal_id)"
                    + " VALUES ('readers', 5, 'R', 'DATABASE_ROLE', 1)");
        }
        // Only sales and publicdata are included, so both databases must yield roles.
        Map<String, ResourceObject> groups = aggregate(connector(V2, "includeDatabases", "sales,publicdata"), "group");

        assertTrue(groups.keySet().containsAll(Arrays.asList("readers@publicdata", "sales_managers@sales")), groups.keySet().toString());
    }

    @Test
    void getObjectReadsALoginADatabaseUserAServerRoleAndADatabaseRole() throws Exception {
        MSSQLServerConnector connector = connector(V2);

        ResourceObject login = connector.getObject("account", "report_login@MSSQL01", null);
        assertEquals(Arrays.asList("report_user@hr", "report_user@sales"), login.get("DBUser"));
        // A database user can be read on its own as user@database. IIQMultiplexIdentity names its
        // login, and its roles list only that database's roles.
        ResourceObject user = connector.getObject("account", "app_user@sales", null);
        assertEquals("app_login@MSSQL01", user.get("IIQMultiplexIdentity"));
        assertEquals(Arrays.asList("db_datareader@sales", "sales_readers@sales"), user.get("roles"));
        // A server role also carries its bare related role names.
        assertEquals(Arrays.asList("auditors"), connector.getObject("group", "monitoring@MSSQL01", null).get("roles"));
        ResourceObject role = connector.getObject("group", "sales_managers@sales", null);
        assertEquals("DATABASE_ROLE", role.get("type_desc"));
        assertEquals(Arrays.asList("sales_readers"), role.get("roles"));
        // An unknown login with the server suffix raises ObjectNotFoundException rather than
        // returning null.
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("account", "nobody@MSSQL01", null));
    }

    @Test
    void accountProvisioningCreatesChangesDisablesAndDeletesLoginsAndTheirUsers() throws Exception {
        MSSQLServerConnector connector = connector(V2);
        // A SQL login is created with a user in sales, one database role and one server role, all
        // in a single request.
        AbstractRequest create = provision(connector, new AccountRequest(ObjectOperation.Create, "newbie@MSSQL01"),
                "type_desc", Operation.Set, "SQL_LOGIN", "password", Operation.Set, "Pw-1", "DBUser", Operation.Set, Arrays.asList("newbie@sales"),
                "roles", Operation.Add, Arrays.asList("db_datareader@sales", "dbcreator@MSSQL01"));
        assertEquals(Arrays.asList("db_datareader@sales", "dbcreator@MSSQL01"), create.getResult().getObject().get("roles"));

        // One modify changes the password, adds one database role and one server role, and removes
        // both earlier roles, leaving the sales user with none.
        AbstractRequest modify = provision(connector, new AccountRequest(ObjectOperation.Modify, "newbie@MSSQL01"),
                "password", Operation.Set, "Pw-2", "roles", Operation.Add, Arrays.asList("hr_auditors@hr", "bulkadmin@MSSQL01"),
                "roles", Operation.Remove, Arrays.asList("dbcreator@MSSQL01", "db_datareader@sales"));
        ResourceObject changed = modify.getResult().getObject();
        assertEquals(Arrays.asList("hr_auditors@hr", "bulkadmin@MSSQL01"), changed.get("roles"));
        assertEquals(Arrays.asList("newbie@hr"), changed.get("DBUser"), "the user without roles left is dropped");
        // Connecting with the new password shows the change reached the server.
        DriverManager.getConnection(URL, "newbie", "Pw-2").close();

        AccountRequest revoke = new AccountRequest(ObjectOperation.Modify, "app_login@MSSQL01");
        revoke.add(new PermissionRequest("app_user@sales:[dbo].[orders] (USER_TABLE)", Operation.Remove, "GRANT UPDATE"));
        // Only the absence of UPDATE is checked, since the user's and login's other grants stay.
        assertFalse(permissions(provision(connector, revoke).getResult().getObject()).toString().contains("UPDATE"));

        assertEquals(Boolean.TRUE, provision(connector, new AccountRequest(ObjectOperation.Disable, "newbie@MSSQL01")).getResult().getObject().get("IIQDisabled"));
        // Enable right after Disable must flip IIQDisabled back to FALSE.
        assertEquals(Boolean.FALSE, provision(connector, new AccountRequest(ObjectOperation.Enable, "newbie@MSSQL01")).getResult().getObject().get("IIQDisabled"));

        provision(connector, new AccountRequest(ObjectOperation.Delete, "newbie@MSSQL01"));
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("account", "newbie@MSSQL01", null));
        // Deleting the login must also remove its remaining user, so newbie@hr is no longer found
        // as an account.
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("account", "newbie@hr", null));

        // a database user identity: only that user goes, its login stays
        provision(connector, new AccountRequest(ObjectOperation.Delete, "report_user@hr"));
        // After the hr user is deleted, the login still lists its sales user.
        assertEquals(Arrays.asList("report_user@sales"), connector.getObject("account", "report_login@MSSQL01", null).get("DBUser"));

        // Creating an existing login fails even when the requested type differs, here
        // WINDOWS_LOGIN.
        AccountRequest failing = new AccountRequest(ObjectOperation.Create, "app_login@MSSQL01");
        failing.add(new AttributeRequest("type_desc", Operation.Set, "WINDOWS_LOGIN"));
        provision(connector, failing);
        assertEquals(ProvisioningResult.STATUS_FAILED, failing.getResult().getStatus());
        assertTrue(failing.getResult().getErrors().toString().contains("already exists"), failing.getResult().toString());
    }

    @Test
    void groupProvisioningCreatesRevokesAndDeletesDatabaseRoles() throws Exception {
        MSSQLServerConnector connector = connector(V2);
        AbstractRequest create = provision(connector, new ObjectRequest(ObjectOperation.Create, "group", "auditors@sales"),
                "type_desc", Operation.Set, "DATABASE_ROLE");
        assertEquals("auditors@sales", create.getResult().getObject().getIdentity());

        ObjectRequest revoke = new ObjectRequest(ObjectOperation.Modify, "group", "sales_readers@sales");
        // Here the schema target is written without a class suffix, as SCHEMA.[dbo].
        revoke.add(new PermissionRequest("sales_readers@sales:SCHEMA.[dbo]", Operation.Remove, "GRANT SELECT"));
        assertEquals(Arrays.asList("sales_readers@sales:[sales].[customers] (USER_TABLE):GRANT INSERT (GRANTOR: dbo)"),
                permissions(provision(connector, revoke).getResult().getObject()));

        provision(connector, new ObjectRequest(ObjectOperation.Delete, "group", "auditors@sales"));
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("group", "auditors@sales", null));
        // A create request for a SERVER_ROLE is expected to fail.
        AbstractRequest serverRole = provision(connector, new ObjectRequest(ObjectOperation.Create, "group", "bogus@MSSQL01"),
                "type_desc", Operation.Set, "SERVER_ROLE");
        assertEquals(ProvisioningResult.STATUS_FAILED, serverRole.getResult().getStatus());
    }

    @Test
    void aDatabaseRolesObjectPermissionIsRevokedWithTheTargetAsListed() throws Exception {
        MSSQLServerConnector connector = connector(V2);
        ObjectRequest revoke = new ObjectRequest(ObjectOperation.Modify, "group", "sales_readers@sales");
        // The object target is given exactly as listed, with (USER_TABLE). Once it is revoked,
        // only the schema SELECT grant is left.
        revoke.add(new PermissionRequest("sales_readers@sales:[sales].[customers] (USER_TABLE)", Operation.Remove, "GRANT INSERT"));
        provision(connector, revoke);
        assertEquals(Arrays.asList("sales_readers@sales:SCHEMA.[dbo]:GRANT SELECT (GRANTOR: dbo)"),
                permissions(connector.getObject("group", "sales_readers@sales", null)));
    }

    @Test
    void theJdbcConnectorServesWhenTheEnhancedConnectorIsOff() throws Exception {
        MSSQLServerConnector connector = connector(V1);
        connector.testConfiguration();
        // Four accounts, matching the four logins V2 reports with suffixes.
        assertEquals(4, aggregate(connector, "account").size());
        // Under V1 the login identity has no @MSSQL01 suffix, and the object carries type_desc.
        assertEquals("SQL_LOGIN", connector.getObject("account", "report_login", null).get("type_desc"));
        // A wrong password is still reported as a configuration error under V1.
        assertThrows(InvalidConfigurationException.class, () -> connector(V1, "password", "wrong").testConfiguration());
    }

    @Test
    void exceptionsAreTranslatedByTheServerErrorAndTheOperation() throws Exception {
        connector(V2).testConfiguration();
        SQLException loginFailed = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "sa", "wrong"));
        // One wrapped login failure is reused for both handlers, so the outcomes differ only by
        // handler and operation type.
        GeneralException wrapped = new GeneralException(loginFailed);
        MSSQLExceptionHandler handler = new MSSQLExceptionHandler();

        assertInstanceOf(InvalidConfigurationException.class, assertThrows(ConnectorException.class,
                () -> handler.handleException(wrapped, null, ExceptionOperationTypes.TESTCONNECTION)));
        // During ITERATE the login failure stays a plain ConnectorException with the default key;
        // getClass rules out subclasses.
        ConnectorException iterate = assertThrows(ConnectorException.class, () -> handler.handleException(wrapped, "x", ExceptionOperationTypes.ITERATE));
        assertEquals(ConnectorException.class, iterate.getClass());
        assertTrue(iterate.getMessage().startsWith("mssql_default_error"), iterate.getMessage());
        // A ConnectorException handed back in must be rethrown rather than translated again.
        assertEquals(iterate, assertThrows(ConnectorException.class, () -> handler.handleException(iterate, null, ExceptionOperationTypes.TESTCONNECTION)));

        // The generic JDBC handler accepts both wrapped and bare exceptions, with its own
        // operation types.
        JDBCExceptionHandlerService jdbc = new JDBCExceptionHandlerService();
        assertInstanceOf(InvalidConfigurationException.class, assertThrows(ConnectorException.class,
                () -> jdbc.handleJDBCException(wrapped, null, JDBCExceptionOperationTypes.TESTCONNECTION)));
        // A bare SQLException whose message describes a network failure must become a
        // ConnectionFailedException during ITERATE.
        assertInstanceOf(ConnectionFailedException.class, assertThrows(ConnectorException.class, () -> jdbc.handleJDBCException(
                new SQLException("IO Error: The Network Adapter could not establish the connection"), null, JDBCExceptionOperationTypes.ITERATE)));
        // A missing driver class, wrapped in GeneralException, must become a configuration error
        // whose message contains the classnotfound key.
        ConnectorException missingDriver = assertThrows(ConnectorException.class, () -> jdbc.handleJDBCException(
                new GeneralException(new ClassNotFoundException("no.such.Driver")), null, JDBCExceptionOperationTypes.TESTCONNECTION));
        assertInstanceOf(InvalidConfigurationException.class, missingDriver);
        assertTrue(missingDriver.getMessage().contains("classnotfound"), missingDriver.getMessage());
    }
}
