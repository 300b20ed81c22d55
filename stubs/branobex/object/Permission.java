/*
 * Stand-in for the host program's direct permission: a target and its rights.
 */
package branobex.object;

public class Permission {

    private String target;
    private String rights;
    private String annotation;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    @Override
    public String toString() {
        return target + ":" + rights + (annotation == null ? "" : " (" + annotation + ")");
    }
}
