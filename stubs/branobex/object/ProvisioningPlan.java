/*
 * Stand-in for the host program's provisioning plan: requests on accounts and other objects, each
 * with attribute and permission requests, and a result per request.
 */
package branobex.object;

import java.util.ArrayList;
import java.util.List;

import branobex.tools.GeneralException;

public class ProvisioningPlan {

    public enum ObjectOperation {
        Create, Modify, Delete, Enable, Disable, Unlock
    }

    public enum Operation {
        Add, Set, Remove
    }

    private List<AbstractRequest> requests = new ArrayList<AbstractRequest>();

    public void add(AbstractRequest request) {
        requests.add(request);
    }

    public List<AbstractRequest> getAllRequests() {
        return requests;
    }

    /** The plan as XML for logging; secret values are shown as stars. */
    public String toXml() throws GeneralException {
        StringBuilder xml = new StringBuilder("<ProvisioningPlan>");
        for (AbstractRequest req : requests) {
            xml.append("<").append(req.getClass().getSimpleName()).append(" op=\"").append(req.getOp())
                    .append("\" type=\"").append(req.getType()).append("\" nativeIdentity=\"")
                    .append(req.getNativeIdentity()).append("\">");
            for (AttributeRequest attr : req.getAttributeRequests()) {
                boolean secret = attr.getName() != null && attr.getName().toLowerCase().contains("password");
                xml.append("<AttributeRequest name=\"").append(attr.getName()).append("\" op=\"").append(attr.getOp())
                        .append("\" value=\"").append(secret ? "******" : attr.getValue()).append("\"/>");
            }
            for (PermissionRequest perm : req.getPermissionRequests()) {
                xml.append("<PermissionRequest target=\"").append(perm.getTarget()).append("\" op=\"")
                        .append(perm.getOp()).append("\" rights=\"").append(perm.getRights()).append("\"/>");
            }
            xml.append("</").append(req.getClass().getSimpleName()).append(">");
        }
        return xml.append("</ProvisioningPlan>").toString();
    }

    public abstract static class AbstractRequest {

        private ObjectOperation op;
        private String type;
        private String nativeIdentity;
        private String application;
        private List<AttributeRequest> attributeRequests = new ArrayList<AttributeRequest>();
        private List<PermissionRequest> permissionRequests = new ArrayList<PermissionRequest>();
        private ProvisioningResult result;

        protected AbstractRequest(ObjectOperation op, String type, String nativeIdentity) {
            this.op = op;
            this.type = type;
            this.nativeIdentity = nativeIdentity;
        }

        public ObjectOperation getOp() {
            return op;
        }

        public String getType() {
            return type;
        }

        public String getNativeIdentity() {
            return nativeIdentity;
        }

        public void setNativeIdentity(String nativeIdentity) {
            this.nativeIdentity = nativeIdentity;
        }

        public String getApplication() {
            return application;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public boolean isAccountRequest() {
            return this instanceof AccountRequest;
        }

        public boolean isGroupRequest() {
            return this instanceof ObjectRequest;
        }

        public void add(AttributeRequest request) {
            attributeRequests.add(request);
        }

        public void add(PermissionRequest request) {
            permissionRequests.add(request);
        }

        public List<AttributeRequest> getAttributeRequests() {
            return attributeRequests;
        }

        public List<AttributeRequest> getAttributeRequests(String name) {
            List<AttributeRequest> named = new ArrayList<AttributeRequest>();
            for (AttributeRequest req : attributeRequests) {
                if (req.getName().equals(name)) {
                    named.add(req);
                }
            }
            return named;
        }

        public AttributeRequest getAttributeRequest(String name) {
            List<AttributeRequest> named = getAttributeRequests(name);
            return named.isEmpty() ? null : named.get(0);
        }

        public List<PermissionRequest> getPermissionRequests() {
            return permissionRequests;
        }

        public ProvisioningResult getResult() {
            return result;
        }

        public void setResult(ProvisioningResult result) {
            this.result = result;
        }
    }

    public static class AccountRequest extends AbstractRequest {
        public AccountRequest(ObjectOperation op, String nativeIdentity) {
            super(op, "account", nativeIdentity);
        }
    }

    public static class ObjectRequest extends AbstractRequest {
        public ObjectRequest(ObjectOperation op, String type, String nativeIdentity) {
            super(op, type, nativeIdentity);
        }
    }

    public static class AttributeRequest {

        private String name;
        private Operation op;
        private Object value;
        private Attributes<String, Object> arguments = new Attributes<String, Object>();
        private ProvisioningResult result;

        public AttributeRequest() {
        }

        public AttributeRequest(String name, Operation op, Object value) {
            this.name = name;
            this.op = op;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public Operation getOp() {
            return op;
        }

        public Operation getOperation() {
            return op;
        }

        public Attributes<String, Object> getArguments() {
            return arguments;
        }

        public Attributes getArgs() {
            return arguments;
        }

        public ProvisioningResult getResult() {
            return result;
        }

        public void setResult(ProvisioningResult result) {
            this.result = result;
        }
    }

    public static class PermissionRequest {

        private String target;
        private Operation op;
        private String rights;

        public PermissionRequest(String target, Operation op, String rights) {
            this.target = target;
            this.op = op;
            this.rights = rights;
        }

        public String getTarget() {
            return target;
        }

        public String getRights() {
            return rights;
        }

        public Operation getOp() {
            return op;
        }
    }
}
