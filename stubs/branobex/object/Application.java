/*
 * Stand-in for the host program's application definition, read from a plain properties file:
 * the connector's configuration attributes, and per object type its schema.
 *   name, type                      the application's name and type
 *   schema.<type>.identity|display|native
 *   schema.<type>.attributes        NAME[:<type>][:multi][:entitlement][:group], comma separated
 *   schema.<type>.config.<key>      schema configuration, e.g. includePermissions
 *   rule.<ruleName>                 path of a BeanShell script (see openconnector.ConnectorServices)
 * Every other key is a configuration attribute, as a string.
 */
package branobex.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public class Application {

    public enum Feature {
        DIRECT_PERMISSIONS, DISCOVER_SCHEMA, PROVISIONING, MANAGER_LOOKUP
    }

    private String name;
    private String type;
    private Attributes<String, Object> attributes = new Attributes<String, Object>();
    private Map<String, Schema> schemas = new LinkedHashMap<String, Schema>();

    public Application(Properties props) {
        name = props.getProperty("name", "application");
        type = props.getProperty("type");
        for (String key : new TreeSet<String>(props.stringPropertyNames())) {
            String value = props.getProperty(key).trim();
            if (!key.startsWith("schema.")) {
                attributes.put(key, value);
                continue;
            }
            String[] parts = key.split("\\.", 4);
            Schema schema = schemas.computeIfAbsent(parts[1], t -> new Schema(t, t));
            if ("identity".equals(parts[2])) {
                schema.setIdentityAttribute(value);
            } else if ("display".equals(parts[2])) {
                schema.setDisplayAttribute(value);
            } else if ("native".equals(parts[2])) {
                schema.setNativeObjectType(value);
            } else if ("config".equals(parts[2])) {
                schema.setConfig(parts[3], value);
            } else if ("attributes".equals(parts[2])) {
                for (String spec : value.split(",")) {
                    List<String> flags = new ArrayList<String>(List.of(spec.trim().split(":(?=(?:string|int|long|boolean|date|secret|multi|entitlement|group)(?::|$))")));
                    String attrName = flags.remove(0);
                    boolean multi = flags.remove("multi"), entitlement = flags.remove("entitlement"), group = flags.remove("group");
                    AttributeDefinition def = new AttributeDefinition(attrName,
                            flags.isEmpty() ? AttributeDefinition.TYPE_STRING : flags.get(0));
                    def.setMulti(multi);
                    def.setEntitlement(entitlement);
                    def.setGroup(group);
                    schema.addAttributeDefinition(def);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Attributes<String, Object> getAttributes() {
        return attributes;
    }

    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    public boolean getBooleanAttributeValue(String name) {
        return attributes.getBoolean(name);
    }

    public Schema getSchema(String objectType) {
        return schemas.get(objectType);
    }

    public List<Schema> getSchemas() {
        return new ArrayList<Schema>(schemas.values());
    }
}
