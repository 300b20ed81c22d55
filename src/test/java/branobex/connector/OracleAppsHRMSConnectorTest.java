/*
 * Runs OracleAppsHRMSConnector against the application defined in
 * stubs/oraclehrms/application.properties, with a new database directory for every test. The
 * directory is handed over through the standin.dir system property before any connector is built.
 * connector() loads the properties and applies per-test overrides. aggregate() drains an iterator
 * into an identity-keyed map and fails on a repeated identity. plan() turns a flat list of
 * operations, identities and "name=value" pairs into account requests. The tests cover the
 * connection check, normal and enhanced aggregation, single reads, and the create, modify and
 * disable paths, plus the operations the connector refuses and how it records a result for each
 * request.
 */
package branobex.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.object.Application;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;

/** The connector's jobs on the sample application (stubs/oraclehrms), each on a new stand-in database. */
class OracleAppsHRMSConnectorTest {

    /**
     * JUnit creates and deletes this directory for each test, so data provisioned in one test
     * never reaches another.
     */
    @TempDir
    Path standin;

    @BeforeEach
    void setUp() {
        // The property is JVM-wide, so every connector built later in the test, including the
        // second one built for re-aggregation, sees this test's directory.
        System.setProperty("standin.dir", standin.toString());
    }

    /** The sample application, enhanced mode in batches of two with proxy user HRPROXY, with the given "name=value" changes. */
    private static OracleAppsHRMSConnector connector(String... changes) throws Exception {
        // The file gives the defaults, and each change only replaces single keys on top of them.
        Properties props = new Properties();
        try (Reader reader = new FileReader("stubs/oraclehrms/application.properties")) {
            props.load(reader);
        }
        for (String change : changes) {
            // The change is split at its first '=', so "password=wrong" sets key "password" to
            // "wrong" and a value may itself contain '='. A change with no '=' makes indexOf
            // return -1, and substring then throws.
            props.setProperty(change.substring(0, change.indexOf('=')), change.substring(change.indexOf('=') + 1));
        }
        return new OracleAppsHRMSConnector(new Application(props));
    }

    private static Map<String, ResourceObject> aggregate(OracleAppsHRMSConnector connector, String type) throws Exception {
        // Insertion order is kept so a test can check which identity the iterator returned first.
        Map<String, ResourceObject> objects = new LinkedHashMap<String, ResourceObject>();
        CloseableIterator<ResourceObject> iterator = connector.iterateObjects(type, null, null);
        while (iterator.hasNext()) {
            ResourceObject object = iterator.next();
            // put returns the value already stored under that identity, so any non-null result
            // means the connector returned the object twice.
            assertNull(objects.put(object.getIdentity(), object), "returned twice: " + object);
        }
        // close is reached only when iteration finishes without an exception.
        iterator.close();
        return objects;
    }

    /** A plan of one account request per "op id" with the following "name=value" attributes. */
    private static ProvisioningPlan plan(Object... items) {
        ProvisioningPlan plan = new ProvisioningPlan();
        AccountRequest request = null;
        for (Object item : items) {
            if (item instanceof ObjectOperation) {
                // Each operation starts a new request with no identity yet, so later items attach
                // to it until the next operation appears. An attribute given before any operation
                // hits a null request.
                plan.add(request = new AccountRequest((ObjectOperation) item, null));
            } else if (request.getNativeIdentity() == null && !item.toString().contains("=")) {
                // The first item without '=' after an operation becomes the identity. Create plans
                // give none, and the test of creation reads the identity back from the request
                // after provisioning.
                request.setNativeIdentity(item.toString());
            } else {
                // The split limit of 2 keeps any further '=' inside the value, and every pair
                // becomes a Set request.
                String[] pair = item.toString().split("=", 2);
                request.add(new AttributeRequest(pair[0], Operation.Set, pair[1]));
            }
        }
        return plan;
    }

    @Test
    void testConnectionSucceedsAndAWrongPasswordIsAnInvalidConfiguration() throws Exception {
        connector().testConfiguration();
        // assertThrows returns the thrown exception, so its message can be checked for the
        // server's login error code.
        ConnectorException e = assertThrows(InvalidConfigurationException.class, () -> connector("password=wrong").testConfiguration());
        assertTrue(e.getMessage().contains("ORA-01017"), e.getMessage());
    }

    @Test
    void normalAggregationReadsEachCurrentPersonWithOrganizationDataWhereTheSupervisorIsKnown() throws Exception {
        Map<String, ResourceObject> accounts = aggregate(connector("useEnhancedAggregation=false"), "account");
        assertEquals(Set.of("101", "102", "103", "104"), accounts.keySet());
        // Person 101 has no supervisor, so only personal data comes back and no organization
        // fields are present.
        assertNull(accounts.get("101").get("ORGANIZATION"), "no supervisor: personal data only");
        assertEquals("Hopper, Grace", accounts.get("102").get("SUPERVISOR"));
        assertEquals("555-0102", accounts.get("102").get("WORK_TELEPHONE"));
        assertEquals("Contingent Worker", accounts.get("104").get("PERSON_TYPE"));
    }

    @Test
    void enhancedAggregationReturnsProxyCreatedPeopleFirstThenAllInBatches() throws Exception {
        Map<String, ResourceObject> accounts = aggregate(connector(), "account");
        // With enhanced mode and batches of two, the person created by the proxy user must come
        // back ahead of the batched pass. The map's insertion order shows this.
        assertEquals("103", accounts.keySet().iterator().next());
        assertEquals(4, accounts.size());
        assertEquals("BranoBex_Proxy_Virtual", accounts.get("103").get("ROLE_NAME"));
        // ROLE_NAME appears only on people created by the proxy user.
        assertNull(accounts.get("101").get("ROLE_NAME"));
        assertEquals("Engineering Manager", accounts.get("101").get("POSITION"));
    }

    @Test
    void groupAggregationGivesTheVirtualProxyRoleInEnhancedModeOnly() throws Exception {
        assertEquals(List.of("BranoBex_Proxy_Virtual"), new ArrayList<String>(aggregate(connector(), "group").keySet()));
        // In normal mode the group type is not served, and the failure surfaces while aggregating.
        assertThrows(RuntimeException.class, () -> aggregate(connector("useEnhancedAggregation=false"), "group"));
    }

    @Test
    void getReadsOneAccountAndOneGroupAndRefusesAnUnknownPerson() throws Exception {
        OracleAppsHRMSConnector connector = connector();
        ResourceObject account = connector.getObject("account", "102", null);
        assertEquals("Turing, Alan", account.get("FULL_NAME"));
        assertEquals("555-0102", account.get("WORK_TELEPHONE"));
        assertEquals("BranoBex_Proxy_Virtual", connector.getObject("group", "BranoBex_Proxy_Virtual", null).getIdentity());
        // An identity with no matching person must raise ObjectNotFoundException, not return null.
        assertThrows(ObjectNotFoundException.class, () -> connector.getObject("account", "999", null));
    }

    @Test
    void createHiresAnEmployeeAsTheProxyUserThatTheNextAggregationReturns() throws Exception {
        OracleAppsHRMSConnector connector = connector();
        ProvisioningPlan plan = plan(ObjectOperation.Create, "LAST_NAME=Hamilton", "FIRST_NAME=Margaret", "PERSON_TYPE=Employee",
                "GENDER=F", "EMAIL_ADDRESS=mh@acme.example", "WORK_TELEPHONE=555-0199", "JOB=Engineer");
        // The birth date is added as a Date object, because plan() only builds string values.
        plan.getAllRequests().get(0).add(new AttributeRequest("DATE_OF_BIRTH", Operation.Set, new Date(-1052179200000L)));
        ProvisioningResult result = connector.provision(plan);
        assertEquals(ProvisioningResult.STATUS_COMMITTED, result.getStatus(), result.toString());
        assertEquals("555-0199", result.getObject().get("WORK_TELEPHONE"));
        // A fresh connector re-reads the database, so the new person is found by the identity that
        // provisioning wrote back into the request.
        ResourceObject created = aggregate(connector(), "account").get(plan.getAllRequests().get(0).getNativeIdentity());
        assertEquals("Hamilton, Margaret", created.get("FULL_NAME"));
        assertEquals("Engineer", created.get("JOB"));
        assertEquals("BranoBex_Proxy_Virtual", created.get("ROLE_NAME"));
    }

    @Test
    void modifySetsEmailAndWorkPhoneForEachRequestOfThePlan() throws Exception {
        OracleAppsHRMSConnector connector = connector();
        ProvisioningResult result = connector.provision(plan(ObjectOperation.Modify, "102", "EMAIL_ADDRESS=alan@acme.example",
                "WORK_TELEPHONE=555-0222", ObjectOperation.Modify, "101", "WORK_TELEPHONE=555-0101"));
        assertTrue(result.getErrors().isEmpty(), result.toString());
        ResourceObject alan = connector.getObject("account", "102", null);
        assertEquals("alan@acme.example", alan.get("EMAIL_ADDRESS"));
        assertEquals("555-0222", alan.get("WORK_TELEPHONE"));
        assertEquals("555-0101", connector.getObject("account", "101", null).get("WORK_TELEPHONE"));
    }

    @Test
    void disableTerminatesTheEmployeeOnce() throws Exception {
        OracleAppsHRMSConnector connector = connector();
        ProvisioningResult result = connector.provision(plan(ObjectOperation.Disable, "102"));
        assertEquals(Boolean.TRUE, result.getObject().get("IIQDisabled"), result.toString());
        // A terminated employee is no longer current, so aggregation leaves them out.
        assertTrue(!aggregate(connector(), "account").containsKey("102"));
        result = connector.provision(plan(ObjectOperation.Disable, "102"));
        // The second disable on the same person fails with the connector's not-an-employee message
        // key rather than succeeding again.
        assertTrue(result.getErrors().toString().contains("con_oraclehrms_disable_person_not_employee"), result.toString());
    }

    @Test
    void enableDeleteAndUnlockAreRefused() throws Exception {
        for (ObjectOperation op : List.of(ObjectOperation.Enable, ObjectOperation.Delete, ObjectOperation.Unlock)) {
            // A new connector for each operation keeps one refusal from affecting the next.
            ProvisioningResult result = connector().provision(plan(op, "101"));
            assertTrue(result.getErrors().toString().contains("Cannot determine operation " + op), result.toString());
        }
    }

    @Test
    void aFailedRequestKeepsItsOwnFailedResultWhenALaterRequestOfThePlanSucceeds() throws Exception {
        ProvisioningPlan plan = plan(ObjectOperation.Enable, "101", ObjectOperation.Modify, "102", "WORK_TELEPHONE=555-0222");
        ProvisioningResult result = connector().provision(plan);
        assertTrue(result.getErrors().toString().contains("Cannot determine operation Enable"), result.toString());
        // Each request keeps its own result, so the refused first request still reports failure
        // even though the plan went on to commit the second.
        ProvisioningResult refused = plan.getAllRequests().get(0).getResult();
        assertEquals(ProvisioningResult.STATUS_FAILED, refused.getStatus(), refused.toString());
        ProvisioningResult modified = plan.getAllRequests().get(1).getResult();
        assertEquals(ProvisioningResult.STATUS_COMMITTED, modified.getStatus(), modified.toString());
    }
}
