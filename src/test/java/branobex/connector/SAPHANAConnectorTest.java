/*
 * Runs SAPHANAConnector against a separate database per test. One temporary folder serves the
 * whole class as standin.dir, and each test's url names its own method as databaseName, so tests
 * share the folder but not their data. connector(...) reloads
 * stubs/saphana/application.properties, overrides url and applies extra key=value settings.
 * provision wraps attribute requests into a one-account plan, and create uses it to make a user
 * with password Secret123 and return the new identity. Tests also open JDBC connections on the
 * same url, to log in as created users or to lock them with failed logins. byName and attributes
 * turn results into sorted strings for compact assertions.
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import branobex.connector.saphana.service.SAPHANAExceptionHandlerService.ExceptionOperationTypes;
import branobex.connector.saphana.serviceimpl.SAPHANAExceptionHandlerServiceImpl;
import branobex.object.Application;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;

/** The SAP HANA connector's jobs on the stand-in database, each on a database of its own. */
class SAPHANAConnectorTest {

    @TempDir
    static Path standin;

    private String url;

    @BeforeAll
    static void standIn() {
        // Set once for the class and never cleared here.
        System.setProperty("standin.dir", standin.toString());
    }

    @BeforeEach
    void database(TestInfo test) {
        // For the test modify the url ends in databaseName=modify, so every test method gets a
        // database of its own.
        url = "jdbc:standin:sap://localhost:30015/?databaseName=" + test.getTestMethod().get().getName();
    }

    @Test
    void testConnection() throws Exception {
        connector().testConfiguration();
        // A wrong password must map to AuthenticationFailedException with the database's error
        // code 10 message.
        ConnectorException e = assertThrows(AuthenticationFailedException.class, () -> connector("password=wrong").testConfiguration());
        assertTrue(e.getMessage().contains("[10]: authentication failed"), e.getMessage());
    }

    @Test
    void aggregateAccounts() throws Exception {
        SAPHANAConnector connector = connector();
        create(connector, "alice");
        // OLD's validity ended in 2020 and NEW's begins in 2099. DIS is created and then disabled
        // at once.
        create(connector, "old", set("VALID_FROM", "2020-01-01"), set("VALID_UNTIL", "2020-06-01"));
        create(connector, "new", set("VALID_FROM", "2099-01-01"));
        provision(connector, ObjectOperation.Disable, create(connector, "dis"));
        create(connector, "locked");
        for (int i = 0; i < 6; i++) {
            // Six wrong-password logins as LOCKED lock that account. The created name is
            // upper-cased, as USER_NAME=ALICE shows elsewhere.
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "LOCKED", "Wrong1234"));
        }
        // With default settings OLD and NEW are left out. SYSTEM and _SYS_REPO already exist in a
        // new database. The TreeMap sorts _SYS_REPO last because '_' sorts after the upper-case
        // letters.
        assertEquals("[ALICE, DIS, LOCKED, SYSTEM, _SYS_REPO]", byName(aggregate(connector("chunkToFetch=2"), "account")).keySet().toString());

        // Turning on both manage flags brings OLD and NEW back. The cut-off date is written in
        // month/day/year form.
        Map<String, ResourceObject> all = byName(aggregate(connector("chunkToFetch=2", "manageTerminatedAccounts=true",
                "manageFutureDatedAccounts=true", "effectiveDateForTerminatedAccounts=01/01/2020"), "account"));
        assertEquals("[ALICE, DIS, LOCKED, NEW, OLD, SYSTEM, _SYS_REPO]", all.keySet().toString());
        // DIS, NEW and OLD read as disabled. LOCKED is not disabled; its lock shows separately as
        // IIQLocked.
        assertEquals("[null, true, null, true, true]", List.of("ALICE", "DIS", "LOCKED", "NEW", "OLD").stream()
                .map(name -> String.valueOf(all.get(name).get("IIQDisabled"))).toList().toString());
        assertEquals(true, all.get("LOCKED").get("IIQLocked"));
        assertNull(all.get("ALICE").get("IIQLocked"));
    }

    @Test
    void aggregateCatalogAndRepositoryRoles() throws Exception {
        Map<String, ResourceObject> catalog = byName(aggregate(connector(), "catalog_role"));
        // Catalog roles sort by name. GRANTED_ROLES and SYSTEM_PRIVILEGES come back as lists even
        // with one value.
        assertEquals("[AUDIT.AUDIT_READER, CONTENT_ADMIN, MODELING, MONITORING, PUBLIC]", catalog.keySet().toString());
        assertEquals(List.of("MODELING"), catalog.get("CONTENT_ADMIN").get("GRANTED_ROLES"));
        assertEquals(List.of("CATALOG READ"), catalog.get("MONITORING").get("SYSTEM_PRIVILEGES"));
        Map<String, ResourceObject> repository = byName(aggregate(connector(), "repository_role"));
        assertEquals("[sap.hana.ide.roles::Developer, sap.hana.xs.admin.roles::JobViewer]", repository.keySet().toString());
        assertEquals(List.of("sap.hana.xs.ide::Editor"), repository.get("sap.hana.ide.roles::Developer").get("APPLICATION_PRIVILEGES"));
    }

    @Test
    void getOneAccountAndOneRole() throws Exception {
        // Identities are numeric ids. PUBLIC (160000) comes with every new user, so the added
        // 160001 appears beside it.
        String id = create(connector(), "alice", add("CATALOG_ROLES", "160001"));
        ResourceObject account = connector().getObject("account", id, null);
        assertEquals("ALICE", account.getDisplayName());
        assertEquals(List.of("160000", "160001"), account.get("CATALOG_ROLES"));
        assertEquals("AUDIT.AUDIT_READER", connector().getObject("catalog_role", "160004", null).getDisplayName());
        // A missing id throws ObjectNotFoundException. So does a catalog role id asked for as a
        // repository_role.
        assertThrows(ObjectNotFoundException.class, () -> connector().getObject("account", "999", null));
        assertThrows(ObjectNotFoundException.class, () -> connector().getObject("repository_role", "160001", null));
    }

    @Test
    void createWithPasswordParametersValidityRolesAndPrivileges() throws Exception {
        // A single Create carries the password, its change flag, a PARAM: user parameter, validity
        // dates, roles and both kinds of privilege.
        ProvisioningResult result = provision(connector(), ObjectOperation.Create, null, set("USER_NAME", "alice"),
                set("Password", "Secret123"), set("FORCE_PWD_CHG_ON_NEXT_LOGON", "NO"), set("EMAIL_ADDRESS", "alice@example.com"),
                set("PARAM:DEPARTMENT", "Sales"), set("VALID_FROM", "2024-01-01"), set("VALID_UNTIL", "2098-12-31"),
                add("CATALOG_ROLES", "160004"), add("REPOSITORY_ROLES", "160005"), add("SYSTEM_PRIVILEGES", "CATALOG READ"),
                add("APPLICATION_PRIVILEGES", "sap.hana.xs.ide::Editor"));
        assertEquals("committed", result.getStatus(), result.toString());
        // USER_NAME reads back upper-cased, and CATALOG_ROLES gains PUBLIC (160000) beside the
        // granted 160004.
        assertEquals("{APPLICATION_PRIVILEGES=[sap.hana.xs.ide::Editor], CATALOG_ROLES=[160000, 160004], EMAIL_ADDRESS=alice@example.com,"
                + " FORCE_PWD_CHG_ON_NEXT_LOGON=NO, PARAM:DEPARTMENT=Sales, REPOSITORY_ROLES=[160005], SYSTEM_PRIVILEGES=[CATALOG READ],"
                + " USER_NAME=ALICE, VALID_FROM=2024-01-01, VALID_UNTIL=2098-12-31}", attributes(result.getObject(), "APPLICATION_PRIVILEGES",
                "CATALOG_ROLES", "EMAIL_ADDRESS", "FORCE_PWD_CHG_ON_NEXT_LOGON", "PARAM:DEPARTMENT", "REPOSITORY_ROLES",
                "SYSTEM_PRIVILEGES", "USER_NAME", "VALID_FROM", "VALID_UNTIL"));
        // A successful login proves the password was set as sent.
        DriverManager.getConnection(url, "ALICE", "Secret123").close();
    }

    @Test
    void modify() throws Exception {
        String id = create(connector(), "alice");
        ResourceObject object = provision(connector(), ObjectOperation.Modify, id, set("TIME_ZONE", "UTC"),
                set("PARAM:DEPARTMENT", "Ops"), set("VALID_UNTIL", "2097-01-01"), set("IS_CLIENT_CONNECT_ENABLED", "false")).getObject();
        assertEquals("{IS_CLIENT_CONNECT_ENABLED=FALSE, PARAM:DEPARTMENT=Ops, TIME_ZONE=UTC, VALID_UNTIL=2097-01-01}",
                attributes(object, "IS_CLIENT_CONNECT_ENABLED", "PARAM:DEPARTMENT", "TIME_ZONE", "VALID_UNTIL"));
    }

    @Test
    void passwordChangeWithAndWithoutPreExpire() throws Exception {
        String id = create(connector(), "alice");
        // The double quote inside the password must survive, since the login further down uses the
        // same text. preExpire=true must leave FORCE_PWD_CHG_ON_NEXT_LOGON at YES.
        AttributeRequest password = set("Password", "New\"Pass1");
        password.getArguments().put("preExpire", "true");
        assertEquals("YES", provision(connector(), ObjectOperation.Modify, id, password).getObject().get("FORCE_PWD_CHG_ON_NEXT_LOGON"));
        DriverManager.getConnection(url, "ALICE", "New\"Pass1").close();
        // Without preExpire the same change leaves the flag at NO.
        assertEquals("NO", provision(connector(), ObjectOperation.Modify, id, set("Password", "Perm4nent")).getObject()
                .get("FORCE_PWD_CHG_ON_NEXT_LOGON"));
        DriverManager.getConnection(url, "ALICE", "Perm4nent").close();
    }

    @Test
    void addRemoveAndSetEntitlements() throws Exception {
        String id = create(connector(), "alice", add("CATALOG_ROLES", List.of("160001", "160002")), add("REPOSITORY_ROLES", "160005"),
                add("SYSTEM_PRIVILEGES", "USER ADMIN"), add("APPLICATION_PRIVILEGES", "sap.hana.xs.ide::Editor"));
        // A Remove and an Add on the same attribute sit in one request and must both apply.
        ResourceObject object = provision(connector(), ObjectOperation.Modify, id, remove("CATALOG_ROLES", "160001"),
                add("CATALOG_ROLES", "160003"), remove("REPOSITORY_ROLES", "160005"), add("REPOSITORY_ROLES", "160006"),
                remove("APPLICATION_PRIVILEGES", "sap.hana.xs.ide::Editor"), remove("SYSTEM_PRIVILEGES", "USER ADMIN")).getObject();
        // Both privilege attributes are missing from the string because they now read as null.
        assertEquals("{CATALOG_ROLES=[160000, 160002, 160003], REPOSITORY_ROLES=[160006]}", attributes(object, "CATALOG_ROLES",
                "REPOSITORY_ROLES", "SYSTEM_PRIVILEGES", "APPLICATION_PRIVILEGES"));

        // A Set replaces the whole list, so PUBLIC (160000) is listed explicitly here.
        object = provision(connector(), ObjectOperation.Modify, id, set("CATALOG_ROLES", List.of("160000", "160004")),
                set("SYSTEM_PRIVILEGES", List.of("CATALOG READ", "ROLE ADMIN")), set("APPLICATION_PRIVILEGES", "sap.hana.xs.admin::JobViewer"))
                .getObject();
        assertEquals("{APPLICATION_PRIVILEGES=[sap.hana.xs.admin::JobViewer], CATALOG_ROLES=[160000, 160004], SYSTEM_PRIVILEGES=[CATALOG READ, ROLE ADMIN]}",
                attributes(object, "CATALOG_ROLES", "SYSTEM_PRIVILEGES", "APPLICATION_PRIVILEGES"));

        // PUBLIC (160000) was granted by SYS, so it cannot be revoked: the removed role comes back
        AttributeRequest privileges = set("SYSTEM_PRIVILEGES", List.of("USER ADMIN", "NO SUCH PRIVILEGE"));
        // The privilege Set names an unknown privilege. Its failure is recorded on that
        // AttributeRequest, and the object still shows the earlier privileges.
        object = provision(connector(), ObjectOperation.Modify, id, set("CATALOG_ROLES", "160002"), privileges).getObject();
        assertEquals("{CATALOG_ROLES=[160000, 160004], SYSTEM_PRIVILEGES=[CATALOG READ, ROLE ADMIN]}",
                attributes(object, "CATALOG_ROLES", "SYSTEM_PRIVILEGES"));
        assertEquals("failed", privileges.getResult().getStatus());
    }

    @Test
    void createAfterModifyInOnePlanCreatesTheNewUser() throws Exception {
        String id = create(connector(), "alice");
        // A Modify placed ahead of a Create in the same plan must not stop the Create, which has
        // no id yet.
        AccountRequest modify = new AccountRequest(ObjectOperation.Modify, id);
        modify.add(set("TIME_ZONE", "UTC"));
        AccountRequest create = new AccountRequest(ObjectOperation.Create, null);
        create.add(set("USER_NAME", "bob"));
        create.add(set("Password", "Secret123"));
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(modify);
        plan.add(create);
        connector().provision(plan);
        // The plan's result is not checked; the aggregation alone shows that BOB exists.
        assertEquals("[ALICE, BOB, SYSTEM, _SYS_REPO]", byName(aggregate(connector(), "account")).keySet().toString());
    }

    @Test
    void createWithSetRolesGrantsThem() throws Exception {
        // A Set of roles on Create grants them just as an Add would, next to PUBLIC.
        String id = create(connector(), "alice", set("CATALOG_ROLES", "160004"));
        assertEquals(List.of("160000", "160004"), connector().getObject("account", id, null).get("CATALOG_ROLES"));
    }

    @Test
    void setOfUnknownRoleFailsItsRequest() throws Exception {
        String id = create(connector(), "alice");
        AttributeRequest roles = set("REPOSITORY_ROLES", "999999");
        // An unknown role id does not throw out of provision. The failure lands on the request's
        // own result and names the id.
        provision(connector(), ObjectOperation.Modify, id, roles);
        // The null check turns a missing result into a plain assertion failure instead of a
        // NullPointerException.
        assertEquals("failed", roles.getResult() == null ? null : roles.getResult().getStatus());
        assertTrue(roles.getResult().getErrors().toString().contains("999999"), roles.getResult().toString());
    }

    @Test
    void enableDisableAndUnlock() throws Exception {
        String id = create(connector(), "alice");
        // Disable sets IIQDisabled to true, and Enable removes the attribute rather than setting
        // it to false.
        assertEquals(true, provision(connector(), ObjectOperation.Disable, id).getObject().get("IIQDisabled"));
        assertNull(provision(connector(), ObjectOperation.Enable, id).getObject().get("IIQDisabled"));
        // managing dated accounts, enabling an ended account opens its validity and disabling ends it again
        String ended = create(connector(), "ended", set("VALID_FROM", "2020-01-01"), set("VALID_UNTIL", "2020-06-01"));
        ResourceObject enabled = provision(connector("manageTerminatedAccounts=true"), ObjectOperation.Enable, ended).getObject();
        // Enabling the ended account sets VALID_FROM to today in ISO form. VALID_UNTIL and
        // IIQDisabled are both gone.
        assertEquals("{VALID_FROM=" + LocalDate.now() + "}", attributes(enabled, "IIQDisabled", "VALID_FROM", "VALID_UNTIL"));
        ResourceObject disabled = provision(connector("manageTerminatedAccounts=true"), ObjectOperation.Disable, ended).getObject();
        // Disabling it sets VALID_UNTIL to today and marks it IIQDisabled.
        assertEquals("{IIQDisabled=true, VALID_UNTIL=" + LocalDate.now() + "}", attributes(disabled, "IIQDisabled", "VALID_UNTIL"));

        for (int i = 0; i < 6; i++) {
            // Six failed logins lock ALICE, as with LOCKED in aggregateAccounts.
            assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "ALICE", "Wrong1234"));
        }
        assertEquals(true, connector().getObject("account", id, null).get("IIQLocked"));
        // Unlock clears IIQLocked, and the original password works again.
        assertNull(provision(connector(), ObjectOperation.Unlock, id).getObject().get("IIQLocked"));
        DriverManager.getConnection(url, "ALICE", "Secret123").close();
    }

    @Test
    void delete() throws Exception {
        String id = create(connector(), "alice");
        // By default Delete only end-dates the user, which stays readable with VALID_UNTIL set.
        // With endDateOnDelete=false the user is really removed.
        assertEquals("committed", provision(connector(), ObjectOperation.Delete, id).getStatus());
        assertTrue(connector().getObject("account", id, null).get("VALID_UNTIL") != null);
        assertEquals("committed", provision(connector("endDateOnDelete=false"), ObjectOperation.Delete, id).getStatus());
        assertThrows(ObjectNotFoundException.class, () -> connector().getObject("account", id, null));
    }

    @Test
    void exceptionTranslation() {
        SAPHANAExceptionHandlerServiceImpl handler = new SAPHANAExceptionHandlerServiceImpl();
        // Map.of takes these six pairs. Each message is wrapped in a plain Exception, and the
        // thrown class must match exactly, so a subclass would not pass. Text matching none of the
        // patterns falls back to the base ConnectorException.
        Map<String, Class<?>> cases = Map.of("SAP DBTech JDBC: [10]: authentication failed", AuthenticationFailedException.class,
                "java.sql.SQLException: No suitable driver found for jdbc:sap://h:31015", InvalidConfigurationException.class,
                "Cannot connect to jdbc:sap://10.1.2.3:31015 [Connection refused: connect]", ConnectionFailedException.class,
                "SAP DBTech JDBC: [Unknown host nohost:31015 [nohost], -709]", ConnectionFailedException.class,
                "SAP DBTech JDBC: [4321]: only secure connections are allowed", ConnectionFailedException.class,
                "something else", ConnectorException.class);
        cases.forEach((message, type) -> assertEquals(type, assertThrows(ConnectorException.class,
                () -> handler.handleSAPHANAException(new Exception(message), null, ExceptionOperationTypes.GETCONNECTION)).getClass(), message));
    }

    /**
     * Each setting is split at its first '=', so a value may itself contain '='. For example,
     * effectiveDateForTerminatedAccounts=01/01/2020 yields the key and the date.
     */
    private SAPHANAConnector connector(String... settings) throws Exception {
        Properties props = new Properties();
        try (Reader reader = new FileReader("stubs/saphana/application.properties")) {
            props.load(reader);
        }
        // url is set before the settings are applied, so a setting could still replace it.
        props.setProperty("url", url);
        for (String setting : settings) {
            props.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
        }
        return new SAPHANAConnector(new Application(props));
    }

    private static ProvisioningResult provision(SAPHANAConnector connector, ObjectOperation op, String id, AttributeRequest... requests)
            throws Exception {
        AccountRequest request = new AccountRequest(op, id);
        for (AttributeRequest attribute : requests) {
            request.add(attribute);
        }
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        return connector.provision(plan);
    }

    /** Creates the user with password Secret123 and returns its USER_ID. */
    private static String create(SAPHANAConnector connector, String name, AttributeRequest... more) throws Exception {
        // USER_NAME and Password fill the first two slots, and the caller's requests follow from
        // index 2 in their given order.
        AttributeRequest[] requests = new AttributeRequest[more.length + 2];
        requests[0] = set("USER_NAME", name);
        requests[1] = set("Password", "Secret123");
        System.arraycopy(more, 0, requests, 2, more.length);
        ProvisioningResult result = provision(connector, ObjectOperation.Create, null, requests);
        // Asserting the commit here means a caller never receives the identity of a user that
        // failed to be created.
        assertEquals("committed", result.getStatus(), result.toString());
        return result.getObject().getIdentity();
    }

    private static AttributeRequest set(String name, Object value) {
        return new AttributeRequest(name, Operation.Set, value);
    }

    private static AttributeRequest add(String name, Object value) {
        return new AttributeRequest(name, Operation.Add, value);
    }

    private static AttributeRequest remove(String name, Object value) {
        return new AttributeRequest(name, Operation.Remove, value);
    }

    private static Map<String, ResourceObject> byName(CloseableIterator<ResourceObject> objects) {
        // The TreeMap sorts by display name, so keySet prints in a fixed order. A repeated display
        // name keeps only the last object.
        Map<String, ResourceObject> byName = new TreeMap<String, ResourceObject>();
        try {
            objects.forEachRemaining(object -> byName.put(object.getDisplayName(), object));
        } finally {
            // Closed in finally, so the iterator is released even when an assertion or callback
            // throws.
            objects.close();
        }
        return byName;
    }

    private static CloseableIterator<ResourceObject> aggregate(SAPHANAConnector connector, String type) throws ConnectorException {
        return connector.iterateObjects(type, null, null);
    }

    private static String attributes(ResourceObject object, String... names) {
        // The TreeMap sorts the names, and attributes that read as null are omitted. Expected
        // strings therefore list only attributes that are present.
        Map<String, Object> values = new TreeMap<String, Object>();
        for (String name : names) {
            if (object.get(name) != null) {
                values.put(name, object.get(name));
            }
        }
        return values.toString();
    }
}
