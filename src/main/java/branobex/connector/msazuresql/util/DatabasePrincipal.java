/*
 * Mutable holder of one principal's id, name and database, each a String that stays null until its
 * setter is called; the ids are text, so they compare as strings.
 */
package branobex.connector.msazuresql.util;

/**
 * A database user as the principal queries return it, keyed elsewhere by its sid.
 */
public class DatabasePrincipal {
    private String principal_id;
    private String database_name;
    private String database_id;
    private String name;

    public String getPrincipal_id() {
        return principal_id;
    }

    /**
     * Stored as given, with no check that the id is numeric.
     */
    public void setPrincipal_id(String principal_id) {
        this.principal_id = principal_id;
    }

    public String getDatabase_name() {
        return database_name;
    }

    public void setDatabase_name(String database_name) {
        this.database_name = database_name;
    }

    public String getDatabase_id() {
        return database_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
