package branobex.connector.msazuresql.util;

/**
 * The name of a database role that a principal is a member of.
 */
public class DatabaseRole {
    private String role_name;

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }
}
