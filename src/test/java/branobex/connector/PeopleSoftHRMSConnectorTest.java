/*
 * Exercises PeopleSoftHRMSConnector against the sample settings in
 * stubs/peoplesoft/application.properties. For each test, the system property standin.dir points
 * at a new JUnit temporary folder, so every test starts from the same data. Each test builds
 * connectors through connector(), which wraps the current props in a new Application, so a
 * property changed mid-test affects only connectors built after it. aggregate drains the account
 * iterator into a list, and plan turns name/value pairs into a one-request plan of Set attribute
 * requests. The tests combine these to check configuration testing, aggregation, single reads, the
 * config form and provisioning, including what the next aggregation reads back.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AccountRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;
import openconnector.ConnectorServices;

/** The sample application of stubs/peoplesoft on a fresh stand-in database in a temporary folder. */
class PeopleSoftHRMSConnectorTest {

    /**
     * JUnit supplies a new empty folder per test, so data one test writes never reaches the next.
     */
    @TempDir
    Path folder;

    /**
     * An instance field, so every test starts with an empty Properties that sampleApplication
     * fills again. Tests then call setProperty to vary only the connectors they create afterwards.
     */
    private final Properties props = new Properties();

    @BeforeEach
    void sampleApplication() throws Exception {
        // The path is relative to the working directory, so the tests expect to run from the
        // project root.
        try (Reader reader = new FileReader("stubs/peoplesoft/application.properties")) {
            props.load(reader);
        }
        // This property is process-wide, which is why defaultStandIn clears it after every test.
        System.setProperty("standin.dir", folder.toString());
    }

    @AfterEach
    void defaultStandIn() {
        System.clearProperty("standin.dir");
    }

    private PeopleSoftHRMSConnector connector() {
        // The Application reads props at call time, so each call sees the properties as they stand
        // at that moment.
        Application application = new Application(props);
        PeopleSoftHRMSConnector connector = new PeopleSoftHRMSConnector(application);
        // The services are built on the same Application the connector was given, so both read one
        // set of settings.
        connector.setConnectorServices(new ConnectorServices(application));
        return connector;
    }

    private static List<ResourceObject> aggregate(PeopleSoftHRMSConnector connector) throws ConnectorException {
        List<ResourceObject> objects = new ArrayList<ResourceObject>();
        // A null filter and null options ask for every account of type account.
        CloseableIterator<ResourceObject> iterator = connector.iterateObjects("account", null, null);
        while (iterator.hasNext()) {
            objects.add(iterator.next());
        }
        iterator.close();
        return objects;
    }

    private static Map<String, ResourceObject> byIdentity(List<ResourceObject> objects) {
        Map<String, ResourceObject> map = new LinkedHashMap<String, ResourceObject>();
        // LinkedHashMap keeps the aggregation order. If an identity repeats, the later object
        // replaces the earlier value.
        objects.forEach(object -> map.put(object.getIdentity(), object));
        return map;
    }

    /**
     * nameValues alternates attribute name and value. For example ("CITY", "Orlando",
     * "EMAIL_ADDR", "x") gives two Set requests. An odd count throws
     * ArrayIndexOutOfBoundsException when the last name has no value.
     */
    private static ProvisioningPlan plan(ObjectOperation op, String identity, String... nameValues) {
        AccountRequest request = new AccountRequest(op, identity);
        for (int i = 0; i < nameValues.length; i += 2) {
            request.add(new AttributeRequest(nameValues[i], Operation.Set, nameValues[i + 1]));
        }
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        return plan;
    }

    @Test
    void testConfigurationChecksTheComponentSessionAndTheQueries() throws Exception {
        // The unchanged sample settings must pass without an exception.
        connector().testConfiguration();

        props.setProperty("pspassword", "wrong");
        // A wrong password must surface as a ConnectorException whose message mentions the
        // password.
        assertTrue(assertThrows(ConnectorException.class, () -> connector().testConfiguration()).getMessage().contains("password"));

        // The password is restored first, so only the broken subquery can cause the next failure.
        // Its message must carry the subquery_error key.
        props.setProperty("pspassword", "PS");
        props.setProperty("getSubSQL", "SELECT NO_SUCH_COLUMN FROM PS_JOB WHERE EMPLID = '$(identity)'");
        assertTrue(assertThrows(ConnectorException.class, () -> connector().testConfiguration()).getMessage().contains("subquery_error"));
    }

    @Test
    void aggregationReadsEveryChunkReformatsDatesAndFlagsInactivePeople() throws Exception {
        // The seven sample people come back in identity order.
        List<ResourceObject> people = aggregate(connector());

        assertEquals(List.of("KU0001", "KU0002", "KU0003", "KU0004", "KU0005", "KU0006", "KU0007"),
                people.stream().map(ResourceObject::getIdentity).toList());
        ResourceObject alice = people.get(0);
        assertEquals("Adams,Alice", alice.getDisplayName());
        // Dates read back in month/day/year form, and the display name is last name, comma, first
        // name.
        assertEquals("03/15/1980", alice.get("BIRTHDATE"));
        assertEquals("04/01/2015", alice.get("HIRE_DT"));
        assertEquals("alice.adams@example.com", alice.get("EMAIL_ADDR"));
        assertEquals("MGR01", alice.get("JOBCODE"));
        // Active people carry no IIQDisabled attribute at all rather than false. Only the fourth
        // person, KU0004, is flagged.
        assertNull(alice.get("IIQDisabled"));
        assertEquals(true, people.get(3).get("IIQDisabled"));
    }

    @Test
    void getObjectReadsAKnownPersonAndNothingForAnUnknownId() throws Exception {
        PeopleSoftHRMSConnector connector = connector();

        ResourceObject david = connector.getObject("account", "KU0004", null);
        assertEquals("Diaz,David", david.getDisplayName());
        assertEquals("03/31/2021", david.get("TERMINATION_DT"));
        assertEquals("FIN01", david.get("JOBCODE"));
        assertEquals(true, david.get("IIQDisabled"));
        // An unknown identity yields null rather than an exception, unlike the SAP HANA
        // connector's ObjectNotFoundException.
        assertNull(connector.getObject("account", "KU9999", null));
    }

    @Test
    void provisioningRulesCreateModifyAndDisableWhatTheNextAggregationReads() throws Exception {
        PeopleSoftHRMSConnector connector = connector();
        assertEquals(7, aggregate(connector).size());

        // BIRTHDATE is given as 1988-04-04 and must read back as 04/04/1988. HR_STATUS is not
        // sent, yet the next aggregation must report it as A.
        assertTrue(connector.provision(plan(ObjectOperation.Create, "KU0008", "NAME", "Hall,Hanna", "BIRTHDATE", "1988-04-04",
                "EMAIL_ADDR", "hanna.hall@example.com", "DEPTID", "10200")).isCommitted());
        // Changing the live connector's attributes routes the following Modify and Disable through
        // operationRule. The Create above ran under the sample's own setting.
        connector.getAttributes().put("provisionRule", "operationRule");
        assertTrue(connector.provision(plan(ObjectOperation.Modify, "KU0007", "CITY", "Orlando", "EMAIL_ADDR", "grace.green@example.com")).isCommitted());
        assertTrue(connector.provision(plan(ObjectOperation.Disable, "KU0002")).isCommitted());

        // A fresh aggregation proves the three writes persisted: one person added, one changed and
        // one disabled.
        Map<String, ResourceObject> people = byIdentity(aggregate(connector));
        assertEquals(8, people.size());
        ResourceObject hanna = people.get("KU0008");
        assertEquals("Hall,Hanna", hanna.getDisplayName());
        assertEquals("04/04/1988", hanna.get("BIRTHDATE"));
        assertEquals("hanna.hall@example.com", hanna.get("EMAIL_ADDR"));
        assertEquals("10200", hanna.get("DEPTID"));
        assertEquals("A", hanna.get("HR_STATUS"));
        assertEquals("Orlando", people.get("KU0007").get("CITY"));
        assertEquals("grace.green@example.com", people.get("KU0007").get("EMAIL_ADDR"));
        assertEquals(true, people.get("KU0002").get("IIQDisabled"));
    }

    @Test
    void provisioningFailuresReachTheResult() throws Exception {
        // An unparseable date comes back in the result's errors, naming the attribute, instead of
        // being thrown.
        ProvisioningResult refused = connector().provision(plan(ObjectOperation.Modify, "KU0001", "BIRTHDATE", "not a date"));
        assertTrue(refused.getErrors().toString().contains("BIRTHDATE"), refused.toString());

        props.setProperty("provisionRule", "operationRule");
        // Under operationRule a Delete finds no matching rule. The result fails with exactly one
        // configuration error key.
        ProvisioningResult noRule = connector().provision(plan(ObjectOperation.Delete, "KU0001"));
        assertEquals(ProvisioningResult.STATUS_FAILED, noRule.getStatus());
        assertEquals(List.of("error_message_custom_provisioning_configuration"), noRule.getErrors());

        props.setProperty("pspassword", "wrong");
        // A wrong password during provisioning also lands in the result's errors rather than
        // escaping as an exception.
        assertTrue(connector().provision(plan(ObjectOperation.Enable, "KU0001")).getErrors().toString().contains("password"));
    }

    @Test
    void theConfigFormOffersTheQueriesThatTheSampleRuns() {
        List<AttributeDefinition> form = connector().getDefaultAttributes();

        // The form lists the connection fields first, then the three queries and the two tuning
        // fields, in this order.
        assertEquals(List.of("user", "password", "url", "driverClass", "SQL", "getObjectSQL", "getSubSQL", "chunkToFetch", "exceptionToThrow"),
                form.stream().map(AttributeDefinition::getName).toList());
        // Position 7 must show chunkToFetch as an int defaulting to 1000. Position 8 must show the
        // required list of exception messages.
        assertTrue(form.get(7).toString().startsWith("chunkToFetch (int) = 1000 "));
        assertTrue(form.get(8).toString().startsWith("exceptionToThrow (string, required) = [timed out, socket write error, Connection reset] "));
        // Positions 4 to 6 are SQL, getObjectSQL and getSubSQL. Whitespace is stripped from both
        // sides, so line wrapping in the form or the properties file cannot break the comparison.
        for (int i = 4; i <= 6; i++) {
            assertTrue(form.get(i).toString().replaceAll("\\s+", "").contains(props.getProperty(form.get(i).getName()).replaceAll("\\s+", "")));
        }
    }

    @Test
    void operationRulesWriteEveryRequestOfAPlan() throws Exception {
        props.setProperty("provisionRule", "operationRule");
        PeopleSoftHRMSConnector connector = connector();
        ProvisioningPlan plan = plan(ObjectOperation.Modify, "KU0007", "CITY", "Orlando");
        // The request is lifted out of a throwaway plan, so one plan carries two Modify requests
        // for different people.
        plan.add(plan(ObjectOperation.Modify, "KU0001", "CITY", "Dallas").getAllRequests().get(0));

        ProvisioningResult result = connector.provision(plan);
        // Both writes must land, not just the first request of the plan.
        assertTrue(result.getErrors().isEmpty(), result.toString());
        assertEquals("Orlando", connector.getObject("account", "KU0007", null).get("CITY"));
        assertEquals("Dallas", connector.getObject("account", "KU0001", null).get("CITY"));
    }

    @Test
    void aProvisioningRuleThatFailsGivesAFailedResult() throws Exception {
        // The same invalid date that reported an error above must also set the overall status to
        // failed.
        ProvisioningResult result = connector().provision(plan(ObjectOperation.Modify, "KU0001", "BIRTHDATE", "not a date"));
        assertEquals(ProvisioningResult.STATUS_FAILED, result.getStatus(), result.toString());
    }
}
