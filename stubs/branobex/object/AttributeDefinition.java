/*
 * Stand-in for the host program's attribute definition (schema attribute or configuration field).
 */
package branobex.object;

public class AttributeDefinition {

    public static final String TYPE_STRING = "string";
    public static final String TYPE_SECRET = "secret";
    public static final String TYPE_INT = "int";

    private String name;
    private String internalName;
    private String type;
    private String description;
    private boolean required;
    private Object defaultValue;
    private boolean multi;
    private boolean entitlement;
    private boolean managed;
    private boolean group;

    public AttributeDefinition(String name, String type) {
        this(name, type, null, false, null);
    }

    public AttributeDefinition(String name, String type, String description) {
        this(name, type, description, false, null);
    }

    public AttributeDefinition(String name, String type, String description, boolean required) {
        this(name, type, description, required, null);
    }

    public AttributeDefinition(String name, String type, String description, boolean required, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getInternalOrName() {
        return internalName != null ? internalName : name;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public boolean isMultiValued() {
        return multi;
    }

    public void setMultiValued(boolean multi) {
        this.multi = multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isEntitlement() {
        return entitlement;
    }

    public void setEntitlement(boolean entitlement) {
        this.entitlement = entitlement;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    @Override
    public String toString() {
        return name + " (" + type + (multi ? ", multi" : "") + (entitlement ? ", entitlement" : "")
                + (required ? ", required" : "") + ")" + (defaultValue == null ? "" : " = " + defaultValue)
                + (description == null ? "" : " : " + description);
    }
}
