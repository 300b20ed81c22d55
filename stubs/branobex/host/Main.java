/*
 * Stand-in for the host program that loads the connectors (the host is not rebuilt): reads an
 * application file, creates the connector class it names with the Application, hands it the
 * host's services, runs one command and prints what comes back.
 */
package branobex.host;

import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;

import branobex.connector.AbstractConnector;
import branobex.object.Application;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningPlan.AbstractRequest;
import branobex.object.ProvisioningPlan.AttributeRequest;
import branobex.object.ProvisioningPlan.ObjectOperation;
import branobex.object.ProvisioningPlan.Operation;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.tools.CloseableIterator;
import openconnector.ConnectorServices;

public class Main {

    static final String USAGE = String.join("\n",
            "usage: <application file> <command>",
            "  test",
            "  aggregate <objectType>",
            "  get <objectType> <identity>",
            "  provision <objectType> <Create|Modify|Delete|Enable|Disable|Unlock> <identity> [request ...]",
            "      request: name=value (Set), name+=value (Add), name-=value (Remove); a value with commas is a list;",
            "      @name=value adds an argument to the request before it; permission:<target>+=<rights> or -=<rights>",
            "  attributes                     the connector's default configuration attributes",
            "  discover <objectType>          schema discovery",
            "  authenticate <user> <password>");

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println(USAGE);
            return;
        }
        Properties props = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            props.load(reader);
        }
        Application application = new Application(props);
        AbstractConnector connector = (AbstractConnector) Class.forName(props.getProperty("connector"))
                .getConstructor(Application.class).newInstance(application);
        connector.setConnectorServices(new ConnectorServices(application));
        try {
            run(connector, Arrays.copyOfRange(args, 1, args.length));
        } catch (Exception e) {
            System.out.println("Error: " + e.getClass().getName() + ": " + e.getMessage());
            System.exit(1);
        }
    }

    static void run(AbstractConnector connector, String[] cmd) throws Exception {
        switch (cmd[0]) {
        case "test":
            connector.testConfiguration();
            System.out.println("Test configuration succeeded");
            break;
        case "aggregate":
            CloseableIterator<ResourceObject> objects = connector.iterateObjects(cmd[1], null, null);
            try {
                int count = 0;
                while (objects.hasNext()) {
                    System.out.println(objects.next());
                    count++;
                }
                System.out.println(count + " object(s)");
            } finally {
                objects.close();
            }
            break;
        case "get":
            System.out.println(connector.getObject(cmd[1], cmd[2], null));
            break;
        case "provision":
            provision(connector, cmd);
            break;
        case "attributes":
            connector.getDefaultAttributes().forEach(System.out::println);
            break;
        case "discover":
            System.out.println(connector.discoverSchema(cmd[1], null));
            break;
        case "authenticate":
            System.out.println(connector.authenticate(cmd[1], cmd[2]));
            break;
        default:
            System.out.println(USAGE);
        }
    }

    private static void provision(AbstractConnector connector, String[] cmd) throws Exception {
        ObjectOperation op = ObjectOperation.valueOf(cmd[2]);
        AbstractRequest request = "account".equals(cmd[1]) ? new ProvisioningPlan.AccountRequest(op, cmd[3])
                : new ProvisioningPlan.ObjectRequest(op, cmd[1], cmd[3]);
        request.setApplication(connector.getApplication().getName());
        AttributeRequest last = null;
        for (String item : Arrays.copyOfRange(cmd, 4, cmd.length)) {
            int equals = item.indexOf('=');
            char sign = item.charAt(equals - 1);
            Operation attrOp = sign == '+' ? Operation.Add : sign == '-' ? Operation.Remove : Operation.Set;
            String name = item.substring(0, attrOp == Operation.Set ? equals : equals - 1);
            String text = item.substring(equals + 1);
            Object value = text.contains(",") ? Arrays.asList(text.split(",")) : text;
            if (name.startsWith("@")) {
                last.getArguments().put(name.substring(1), text);
            } else if (name.startsWith("permission:")) {
                request.add(new ProvisioningPlan.PermissionRequest(name.substring("permission:".length()), attrOp, text));
            } else {
                last = new AttributeRequest(name, attrOp, value);
                request.add(last);
            }
        }
        ProvisioningPlan plan = new ProvisioningPlan();
        plan.add(request);
        ProvisioningResult result = connector.provision(plan);
        System.out.println("Result: " + result);
        for (AbstractRequest req : plan.getAllRequests()) {
            System.out.println("Request " + req.getOp() + " " + req.getType() + " " + req.getNativeIdentity() + ": " + req.getResult());
            for (AttributeRequest attr : req.getAttributeRequests()) {
                if (attr.getResult() != null) {
                    System.out.println("  " + attr.getName() + ": " + attr.getResult());
                }
            }
        }
    }
}
