/*
 * Runs the connector's jobs end to end on a database set up for each test: the configuration
 * check, aggregation of accounts and roles, reads of single objects, creates, modifies and
 * deletes, and schema discovery. Setup loads the sample application properties and publishes the
 * temporary directory as a system property. Each helper then builds a new connector from props, so
 * a property a test changes takes effect on the next call. provision asserts that the whole plan
 * commits and returns the request's own status, which is where a failure shows. sequenceGrants
 * queries the catalog directly for grants that the connector's objects do not show.
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningPlan.PermissionRequest;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;

/** The jobs of the DB2 connector on the sample application, each on a new stand-in database. */
class DB2WindowsServerConnectorTest {

    /**
     * JUnit supplies a new temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * JUnit makes a new test instance for each test method by default, so a wrong password or a
     * removed delete flag set here does not reach other tests.
     */
    private Properties props = new Properties();

    @BeforeEach
    void sample() throws Exception {
        // This is set before any connector is built in the test, so anything reading standin.dir
        // sees this test's directory.
        System.setProperty("standin.dir", dir.toString());
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        try (Reader reader = new FileReader("stubs/db2/application.properties")) {
            props.load(reader);
        }
    }

    /**
     * The connector is built from props as they are at the moment of the call, so changing a
     * property mid-test, such as the password or a delete flag, applies to the very next call.
     */
    private DB2WindowsServerConnector connector() {
        return new DB2WindowsServerConnector(new Application(props));
    }

    private Map<String, ResourceObject> aggregate(String type) throws Exception {
        // A TreeMap sorts the identities, so tests can compare the key list in order, for example
        // ALICE, BOB, DB2INST1.
        Map<String, ResourceObject> objects = new TreeMap<String, ResourceObject>();
        CloseableIterator<ResourceObject> it = connector().iterateObjects(type, null, null);
        try {
            // If two objects share an identity, the later one replaces the earlier one.
            it.forEachRemaining(o -> objects.put(o.getIdentity(), o));
        } finally {
            // It runs in finally, so the iterator is closed even when iteration or a put throws.
            it.close();
        }
        return objects;
    }

    private ResourceObject get(String type, String identity) throws Exception {
        return connector().getObject(type, identity, null);
    }

    /** Provisions one request (AttributeRequests and PermissionRequests) and returns its status. */
    private String provision(ObjectOperation op, String type, String identity, Object... items) throws Exception {
        // Accounts go in an AccountRequest; any other type goes in an ObjectRequest that carries
        // the type name.
        AbstractRequest request = type.equals("account") ? new ProvisioningPlan.AccountRequest(op, identity)
                : new ProvisioningPlan.ObjectRequest(op, type, identity);
        // Every item must be one of the two request kinds; anything else fails the cast with a
        // ClassCastException.
        for (Object item : items) {
            if (item instanceof AttributeRequest) {
                request.add((AttributeRequest) item);
            } else {
                request.add((PermissionRequest) item);
            }
        }
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        // The plan must commit even when its one request fails, so the request's own status is the
        // value tests compare with "failed".
        assertEquals("committed", connector().provision(plan).getStatus());
        return request.getResult().getStatus();
    }

    private static AttributeRequest attr(String name, Operation op, Object value) {
        return new AttributeRequest(name, op, value);
    }

    @Test
    void testConfigurationConnectsAndRefusesAWrongPassword() throws Exception {
        connector().testConfiguration();
        props.setProperty("password", "wrong");
        // Only the password differs from the first call, because connector() rebuilds from props.
        ConnectorException e = assertThrows(ConnectorException.class, () -> connector().testConfiguration());
        assertTrue(e.getMessage().contains("User ID or Password invalid. ERRORCODE=-4214"), e.getMessage());
    }

    @Test
    void aggregatesUsersWithAuthoritiesRolesAndDirectPermissions() throws Exception {
        Map<String, ResourceObject> accounts = aggregate("account");
        assertEquals(List.of("ALICE", "BOB", "DB2INST1"), new ArrayList<String>(accounts.keySet()));
        assertEquals("Y", accounts.get("ALICE").get("CREATETABAUTH"));
        assertEquals(List.of("HR_READER"), accounts.get("ALICE").get("roles"));
        // This compares the list's toString, so the order and the exact spacing, for example
        // "SELECT : GRANT " with its trailing space, must match.
        assertEquals("[TABLE HR.EMPLOYEE:SELECT : GRANT , TABLE HR.EMPLOYEE:UPDATE : YES , TABLESPACE USERSPACE1:USE : YES , "
                + "PROCEDURE HR.RAISE_SALARY:EXECUTE : YES ]", accounts.get("BOB").get("directPermissions").toString());
    }

    @Test
    void aggregatesRolesWithTheirRolesAndPermissions() throws Exception {
        Map<String, ResourceObject> roles = aggregate("group");
        assertEquals(List.of("HR_ADMIN", "HR_READER"), new ArrayList<String>(roles.keySet()));
        assertEquals(List.of("HR_READER"), roles.get("HR_ADMIN").get("HierarchicalRoles"));
        assertEquals("[SCHEMA HR:CREATEIN : YES ]", roles.get("HR_ADMIN").get("directPermissions").toString());
        assertEquals("Reads the HR tables", roles.get("HR_READER").get("REMARKS"));
    }

    @Test
    void getsOneAccountAndOneRoleAndNotAnUnknownOne() throws Exception {
        // The identity is passed with its spaces; the test expects the lookup to find ALICE
        // anyway.
        assertEquals("Y", get("account", " ALICE ").get("CONNECTAUTH"));
        assertEquals(List.of("HR_READER"), get("group", "HR_ADMIN").get("HierarchicalRoles"));
        assertThrows(ObjectNotFoundException.class, () -> get("account", "NOBODY"));
        assertThrows(ObjectNotFoundException.class, () -> get("group", "NOBODY"));
    }

    @Test
    void createsAnAccountWithAuthoritiesAndRolesOnce() throws Exception {
        // The account is created as "carol" and read back as CAROL.
        assertEquals("committed", provision(ObjectOperation.Create, "account", "carol", attr("CONNECTAUTH", Operation.Set, "Y"),
                attr("LOADAUTH", Operation.Set, "Y"), attr("roles", Operation.Set, List.of("HR_READER", "HR_ADMIN"))));
        ResourceObject carol = get("account", "CAROL");
        assertEquals("Y", carol.get("LOADAUTH"));
        assertEquals(List.of("HR_READER", "HR_ADMIN"), carol.get("roles"));
        // Creating CAROL a second time is expected to fail without failing the plan.
        assertEquals("failed", provision(ObjectOperation.Create, "account", "CAROL", attr("CONNECTAUTH", Operation.Set, "Y")));
        // Creating a role is expected to fail.
        assertEquals("failed", provision(ObjectOperation.Create, "group", "NEW_ROLE", attr("REMARKS", Operation.Set, "x")));
    }

    @Test
    void modifiesRolesAuthoritiesAndRevokesAPermission() throws Exception {
        // One request mixes Add and Remove on roles and authorities.
        assertEquals("committed", provision(ObjectOperation.Modify, "account", "ALICE", attr("roles", Operation.Add, "HR_ADMIN"),
                attr("roles", Operation.Remove, "HR_READER"), attr("LOADAUTH", Operation.Add, "Y"), attr("CREATETABAUTH", Operation.Remove, "N")));
        ResourceObject alice = get("account", "ALICE");
        assertEquals(List.of("HR_ADMIN"), alice.get("roles"));
        assertEquals("Y", alice.get("LOADAUTH"));
        // Removing CREATETABAUTH turns its value from Y (as aggregated) to N, whatever value the
        // request carries.
        assertEquals("N", alice.get("CREATETABAUTH"));
        // The removed value must match the aggregated permission text "UPDATE : YES ", trailing
        // space included.
        assertEquals("committed", provision(ObjectOperation.Modify, "account", "BOB", new PermissionRequest("TABLE HR.EMPLOYEE", Operation.Remove, "UPDATE : YES ")));
        assertEquals("[TABLE HR.EMPLOYEE:SELECT : GRANT , TABLESPACE USERSPACE1:USE : YES , PROCEDURE HR.RAISE_SALARY:EXECUTE : YES ]",
                get("account", "BOB").get("directPermissions").toString());
        // Revoking DELETE, which BOB does not hold, is expected to fail.
        assertEquals("failed", provision(ObjectOperation.Modify, "account", "BOB", new PermissionRequest("TABLE HR.EMPLOYEE", Operation.Remove, "DELETE")));
        assertEquals("committed", provision(ObjectOperation.Modify, "account", "BOB", new PermissionRequest("TABLE HR.EMPLOYEE", Operation.Add, "INSERT")));
        assertTrue(get("account", "BOB").get("directPermissions").toString().contains("TABLE HR.EMPLOYEE:INSERT : YES "));
        // Modifying an unknown account fails that request only.
        assertEquals("failed", provision(ObjectOperation.Modify, "account", "NOBODY", attr("LOADAUTH", Operation.Add, "Y")));
    }

    @Test
    void createAppliesEachRoleRequestWithItsOwnOperationOnly() throws Exception {
        // Only the Add takes effect: HR_READER is granted and the Remove of HR_ADMIN does not
        // grant it.
        provision(ObjectOperation.Create, "account", "carol", attr("CONNECTAUTH", Operation.Set, "Y"), attr("roles", Operation.Add, "HR_READER"),
                attr("roles", Operation.Remove, "HR_ADMIN"));
        assertEquals(List.of("HR_READER"), get("account", "CAROL").get("roles"));
    }

    @Test
    void modifyGrantsTheMappedAuthoritiesAndSkipsAnUnmappedYesAttribute() throws Exception {
        // ACTIVE maps to no authority; the request still commits and LOADAUTH is granted.
        assertEquals("committed", provision(ObjectOperation.Modify, "account", "BOB", attr("LOADAUTH", Operation.Add, "Y"), attr("ACTIVE", Operation.Add, "Y")));
        assertEquals("Y", get("account", "BOB").get("LOADAUTH"));
    }

    @Test
    void settingRolesReplacesTheHeldOnesWithAllRequested() throws Exception {
        // Set with a list grants every listed role.
        provision(ObjectOperation.Modify, "account", "ALICE", attr("roles", Operation.Set, List.of("HR_ADMIN", "HR_READER")));
        assertEquals(List.of("HR_ADMIN", "HR_READER"), get("account", "ALICE").get("roles"));
        // Set with a single string replaces the held roles, so HR_READER is revoked.
        provision(ObjectOperation.Modify, "account", "ALICE", attr("roles", Operation.Set, "HR_ADMIN"));
        assertEquals(List.of("HR_ADMIN"), get("account", "ALICE").get("roles"));
    }

    @Test
    void grantsAndRevokesPermissionsOfARole() throws Exception {
        // Two grants and one revoke in one request leave HR_ADMIN with exactly the two new
        // permissions.
        assertEquals("committed", provision(ObjectOperation.Modify, "group", "HR_ADMIN", new PermissionRequest("TABLE HR.EMPLOYEE", Operation.Add, "INSERT"),
                new PermissionRequest("PROCEDURE HR.RAISE_SALARY", Operation.Add, "EXECUTE"), new PermissionRequest("SCHEMA HR", Operation.Remove, "CREATEIN")));
        assertEquals("[TABLE HR.EMPLOYEE:INSERT : YES , PROCEDURE HR.RAISE_SALARY:EXECUTE : YES ]", get("group", "HR_ADMIN").get("directPermissions").toString());
        assertEquals("committed", provision(ObjectOperation.Modify, "group", "HR_ADMIN", new PermissionRequest("TABLE HR.EMPLOYEE", Operation.Remove, "INSERT")));
        assertEquals("[PROCEDURE HR.RAISE_SALARY:EXECUTE : YES ]", get("group", "HR_ADMIN").get("directPermissions").toString());
        // A grant on a table that does not exist is expected to fail.
        assertEquals("failed", provision(ObjectOperation.Modify, "group", "HR_ADMIN", new PermissionRequest("TABLE HR.NO_TABLE", Operation.Add, "SELECT")));
    }

    @Test
    void grantsAndRevokesTablespaceAndSequencePermissionsOfARole() throws Exception {
        provision(ObjectOperation.Modify, "group", "HR_ADMIN", new PermissionRequest("TABLESPACE USERSPACE1", Operation.Add, "USE"));
        assertEquals("[SCHEMA HR:CREATEIN : YES , TABLESPACE USERSPACE1:USE : YES ]", get("group", "HR_ADMIN").get("directPermissions").toString());
        provision(ObjectOperation.Modify, "group", "HR_ADMIN", new PermissionRequest("TABLESPACE USERSPACE1", Operation.Remove, "USE"));
        assertEquals("[SCHEMA HR:CREATEIN : YES ]", get("group", "HR_ADMIN").get("directPermissions").toString());
        // Sequence grants are not part of directPermissions here, so they are checked through
        // sequenceGrants.
        assertEquals("committed", provision(ObjectOperation.Modify, "group", "HR_ADMIN", new PermissionRequest("SEQUENCE HR.EMP_SEQ", Operation.Add, "USAGE")));
        assertEquals("[HR.EMP_SEQ:Y]", sequenceGrants());
        assertEquals("committed", provision(ObjectOperation.Modify, "group", "HR_ADMIN", new PermissionRequest("SEQUENCE HR.EMP_SEQ", Operation.Remove, "USAGE")));
        assertEquals("[]", sequenceGrants());
    }

    /** The sequences on which HR_ADMIN holds USAGE, in the stand-in's catalog. */
    private String sequenceGrants() throws Exception {
        List<String> grants = new ArrayList<String>();
        // A separate JDBC connection opened with the same url, user and password reads the
        // catalog; try-with-resources closes it and the result set.
        try (Connection db2 = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
                ResultSet rs = db2.createStatement().executeQuery("SELECT SEQSCHEMA || '.' || SEQNAME || ':' || USAGEAUTH FROM SYSCAT.SEQUENCEAUTH WHERE GRANTEE = 'HR_ADMIN'")) {
            while (rs.next()) {
                grants.add(rs.getString(1));
            }
        }
        // The result is "[]" when there are no grants and, for example, "[HR.EMP_SEQ:Y]" for one.
        return grants.toString();
    }

    @Test
    void deletesAnAccountOnlyWhenConfigured() throws Exception {
        // Without DELETE_USER, the delete fails; with it set to "Y", deletes commit.
        props.remove(DB2WindowsServerConnector.DELETE_USER);
        assertEquals("failed", provision(ObjectOperation.Delete, "account", "BOB"));
        props.setProperty(DB2WindowsServerConnector.DELETE_USER, "Y");
        assertEquals("committed", provision(ObjectOperation.Delete, "account", "BOB"));
        assertEquals("committed", provision(ObjectOperation.Delete, "account", "ALICE"));
        // Only DB2INST1 remains after both deletes.
        assertEquals(List.of("DB2INST1"), new ArrayList<String>(aggregate("account").keySet()));
    }

    @Test
    void deletesARoleOnlyWhenConfigured() throws Exception {
        // Role deletion follows the same rule through DELETE_ROLE.
        props.remove(DB2WindowsServerConnector.DELETE_ROLE);
        assertEquals("failed", provision(ObjectOperation.Delete, "group", "HR_READER"));
        props.setProperty(DB2WindowsServerConnector.DELETE_ROLE, "Y");
        assertEquals("committed", provision(ObjectOperation.Delete, "group", "HR_READER"));
        assertEquals(List.of("HR_ADMIN"), new ArrayList<String>(aggregate("group").keySet()));
        // After HR_READER is deleted, ALICE's roles attribute is null rather than an empty list.
        assertEquals(null, get("account", "ALICE").get("roles"));
    }

    @Test
    void givesItsDefaultAttributesAndDiscoversItsSchemas() throws Exception {
        List<String> names = new ArrayList<String>();
        connector().getDefaultAttributes().forEach(a -> names.add(a.getName()));
        // The names are compared as a list, so their order matters.
        assertEquals(List.of("user", "password", "url", "driverClass"), names);
        Schema account = connector().discoverSchema("account", null);
        assertEquals("GRANTEE", account.getIdentityAttribute());
        assertEquals("syscat.dbauth", account.getNativeObjectType());
        AttributeDefinition roles = account.getAttributeDefinition("roles");
        // The roles attribute must be both an entitlement and multi-valued.
        assertTrue(roles.isEntitlement() && roles.isMultiValued());
        assertTrue(account.getAttributeNames().contains("CONNECTAUTH"));
        Schema group = connector().discoverSchema("group", null);
        assertEquals("ROLENAME", group.getIdentityAttribute());
        // containsAll checks only that these attributes are present; others may exist too.
        assertTrue(group.getAttributeNames().containsAll(List.of("ROLEID", "REMARKS", "HierarchicalRoles")));
    }
}
