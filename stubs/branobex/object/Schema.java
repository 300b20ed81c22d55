/*
 * Stand-in for the host program's schema of one object type: its attribute definitions, identity
 * and display attributes, and its configuration (for example includePermissions).
 */
package branobex.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Schema {

    private String objectType;
    private String nativeObjectType;
    private String identityAttribute;
    private String displayAttribute;
    private List<AttributeDefinition> attributes = new ArrayList<AttributeDefinition>();
    private Map<String, Object> config = new HashMap<String, Object>();

    public Schema(String objectType, String nativeObjectType) {
        this.objectType = objectType;
        this.nativeObjectType = nativeObjectType;
    }

    public Schema(String objectType, String nativeObjectType, List<AttributeDefinition> attributes) {
        this(objectType, nativeObjectType);
        if (attributes != null) {
            this.attributes.addAll(attributes);
        }
    }

    public String getObjectType() {
        return objectType;
    }

    public String getNativeObjectType() {
        return nativeObjectType;
    }

    public void setNativeObjectType(String nativeObjectType) {
        this.nativeObjectType = nativeObjectType;
    }

    public String getIdentityAttribute() {
        return identityAttribute;
    }

    public void setIdentityAttribute(String identityAttribute) {
        this.identityAttribute = identityAttribute;
    }

    public String getDisplayAttribute() {
        return displayAttribute;
    }

    public void setDisplayAttribute(String displayAttribute) {
        this.displayAttribute = displayAttribute;
    }

    public List<AttributeDefinition> getAttributes() {
        return attributes;
    }

    public AttributeDefinition getAttributeDefinition(String name) {
        for (AttributeDefinition def : attributes) {
            if (def.getName().equals(name)) {
                return def;
            }
        }
        return null;
    }

    public String getAttributeType(String name) {
        AttributeDefinition def = getAttributeDefinition(name);
        return def == null ? null : def.getType();
    }

    public List<String> getAttributeNames() {
        List<String> names = new ArrayList<String>();
        for (AttributeDefinition def : attributes) {
            names.add(def.getName());
        }
        return names;
    }

    public Set<String> getAttributeNamesHashSet() {
        return new LinkedHashSet<String>(getAttributeNames());
    }

    public List<String> getAttributeInternalOrNames() {
        List<String> names = new ArrayList<String>();
        for (AttributeDefinition def : attributes) {
            names.add(def.getInternalOrName());
        }
        return names;
    }

    public void addAttributeDefinition(String name, String type) {
        addAttributeDefinition(new AttributeDefinition(name, type));
    }

    public void addAttributeDefinition(AttributeDefinition def) {
        attributes.add(def);
    }

    /** Entitlement attribute whose values are objects of the given type. */
    public void setGroupAttribute(String attribute, String objectType) {
        config.put("groupAttribute." + attribute, objectType);
    }

    public void setFeaturesString(String features) {
        config.put("featuresString", features);
    }

    public boolean includePermissions() {
        Object value = config.get("includePermissions");
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public void setIncludePermissions(boolean includePermissions) {
        config.put("includePermissions", includePermissions);
    }

    public Object getConfig(String name) {
        return config.get(name);
    }

    public void setConfig(String name, Object value) {
        config.put(name, value);
    }

    @Override
    public String toString() {
        return "Schema " + objectType + " (native " + nativeObjectType + ", identity " + identityAttribute
                + ", display " + displayAttribute + ") " + attributes + " " + config;
    }
}
