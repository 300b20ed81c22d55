/*
 * Mutable holder whose four fields have plain getters and setters with no checks, so each stays
 * null until its setter is called.
 */
package branobex.connector;

import branobex.object.ProvisioningPlan.AttributeRequest;

/**
 * One SAP HANA entitlement of a provisioning request: its type (e.g. CATALOG_ROLES), value,
 * operation and the attribute request it came from.
 */
public class SAPHANAGroup {

    private String name;
    private String value;
    private String operation;
    private AttributeRequest attrRequest;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public AttributeRequest getAttrRequest() {
        return attrRequest;
    }

    /**
     * Stores the reference it is given, not a copy.
     */
    public void setAttrRequest(AttributeRequest attrRequest) {
        this.attrRequest = attrRequest;
    }

    /**
     * Leaves attrRequest out, so a logged group shows only name, value and operation, and a null
     * field prints as the word null.
     */
    @Override
    public String toString() {
        return "SAPHANAGroup [name=" + name + ", value=" + value + ", operation=" + operation + "]";
    }
}
