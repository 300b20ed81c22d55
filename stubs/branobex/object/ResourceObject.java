/*
 * Stand-in for the host program's resource object: one account or group read from the
 * connected system, with its identity, display name, type and attributes.
 */
package branobex.object;

import java.util.TreeMap;

public class ResourceObject {

    private String identity;
    private String displayName;
    private String objectType;
    private Attributes<String, Object> attributes = new Attributes<String, Object>();

    public ResourceObject() {
    }

    public ResourceObject(String identity, String displayName, String objectType) {
        this.identity = identity;
        this.displayName = displayName;
        this.objectType = objectType;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public Object get(String name) {
        return attributes.get(name);
    }

    public void put(String name, Object value) {
        attributes.put(name, value);
    }

    public void remove(String name) {
        attributes.remove(name);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) {
        return attributes.getString(name);
    }

    public Attributes<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes != null ? attributes : new Attributes<String, Object>();
    }

    @Override
    public String toString() {
        return objectType + " " + identity + (displayName == null ? "" : " [" + displayName + "]") + " "
                + new TreeMap<String, Object>(attributes);
    }
}
