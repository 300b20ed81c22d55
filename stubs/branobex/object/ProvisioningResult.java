/*
 * Stand-in for the host program's provisioning result: a status, errors and warnings, and the
 * object read back after the change.
 */
package branobex.object;

import java.util.ArrayList;
import java.util.List;

import branobex.tools.Message;

public class ProvisioningResult {

    public static final String STATUS_COMMITTED = "committed";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_RETRY = "retry";

    private String status;
    private List<String> errors = new ArrayList<String>();
    private List<String> warnings = new ArrayList<String>();
    private ResourceObject object;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCommitted() {
        return STATUS_COMMITTED.equals(status);
    }

    public boolean isRetry() {
        return STATUS_RETRY.equals(status);
    }

    public List<String> getErrors() {
        return errors;
    }

    public void addError(String error) {
        errors.add(error);
    }

    public void addError(Message error) {
        errors.add(error.getLocalizedMessage());
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void addWarning(String warning) {
        warnings.add(warning);
    }

    public ResourceObject getObject() {
        return object;
    }

    public void setObject(ResourceObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "status=" + status + (errors.isEmpty() ? "" : " errors=" + errors)
                + (warnings.isEmpty() ? "" : " warnings=" + warnings) + (object == null ? "" : " object=" + object);
    }
}
