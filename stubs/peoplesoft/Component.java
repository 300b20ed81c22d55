/*
 * Stand-in for a component interface of the HR system's component-interface client (see
 * ComponentSession), defined in the stand-in database's PS_STANDIN_CI: a root record, whose key
 * field binds the component to one key when it is set, and collections, the rows of child records
 * with that key. Values are text. Every collection holds at least one item, blank when the record
 * has no row, as the HR system shows it. Saving writes the root row and replaces the collections'
 * rows with their items that hold a value; a failed save returns false and leaves its error in the
 * session's messages.
 */
package peoplesoft;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Component {

    private final ComponentSession session;
    private String record;
    private String keyField;
    private final Map<String, String> collectionRecords = new LinkedHashMap<String, String>();
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<String, List<Map<String, Object>>>();

    Component(ComponentSession session, String name) throws SQLException {
        this.session = session;
        try (PreparedStatement statement = session.getConnection().prepareStatement(
                "SELECT RECORD_NAME, KEY_FIELD, COLLECTION FROM PS_STANDIN_CI WHERE CI_NAME = ?")) {
            statement.setString(1, name);
            ResultSet rows = statement.executeQuery();
            while (rows.next()) {
                if (rows.getString(3) == null) {
                    record = rows.getString(1);
                    keyField = rows.getString(2);
                } else {
                    collectionRecords.put(rows.getString(3), rows.getString(1));
                }
            }
        }
        if (record == null) {
            throw new SQLException("Component interface " + name + " is not defined");
        }
    }

    public boolean isCollection(String property) {
        return collectionRecords.containsKey(property);
    }

    /** Sets a property of the root record; the first key set reads the stored rows of that key. */
    public void setProperty(String name, Object value) throws SQLException {
        if (name.equals(keyField) && !values.containsKey(keyField)) {
            List<Map<String, Object>> rows = read(record, value);
            if (!rows.isEmpty()) {
                values.putAll(rows.get(0));
            }
            for (Map.Entry<String, String> collection : collectionRecords.entrySet()) {
                collections.put(collection.getKey(), read(collection.getValue(), value));
            }
        }
        values.put(name, value);
    }

    /** The items of the collection, to read and change in place. */
    public List<Map<String, Object>> getCollection(String property) {
        List<Map<String, Object>> items = collections.computeIfAbsent(property, p -> new ArrayList<Map<String, Object>>());
        if (items.isEmpty()) {
            items.add(new HashMap<String, Object>());
        }
        return items;
    }

    public boolean save() {
        Connection connection = session.getConnection();
        try {
            connection.setAutoCommit(false);
            write("MERGE INTO " + record, values, " KEY (" + keyField + ")");
            for (Map.Entry<String, List<Map<String, Object>>> collection : collections.entrySet()) {
                String childRecord = collectionRecords.get(collection.getKey());
                write("DELETE FROM " + childRecord + " WHERE " + keyField + " = ?", Collections.singletonMap("", values.get(keyField)), null);
                for (Map<String, Object> item : collection.getValue()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    item.forEach((column, value) -> {
                        if (value != null && !value.toString().isEmpty()) {
                            row.put(column, value);
                        }
                    });
                    if (!row.isEmpty()) {
                        row.put(keyField, values.get(keyField));
                        write("INSERT INTO " + childRecord, row, "");
                    }
                }
            }
            connection.commit();
            return true;
        } catch (SQLException e) {
            session.getMessages().add(e.getMessage());
            try {
                connection.rollback();
            } catch (SQLException ignored) {
                // the error of the save is the one to report
            }
            return false;
        } finally {
            try {
                connection.setAutoCommit(true);
            } catch (SQLException ignored) {
                // the next statement reports a broken connection
            }
        }
    }

    /** The record's rows of the key, each column that holds a value as text. */
    private List<Map<String, Object>> read(String table, Object key) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try (PreparedStatement statement = session.getConnection().prepareStatement(
                "SELECT * FROM " + table + " WHERE " + keyField + " = ?")) {
            statement.setObject(1, key);
            ResultSet result = statement.executeQuery();
            while (result.next()) {
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    if (result.getString(i) != null) {
                        row.put(result.getMetaData().getColumnLabel(i), result.getString(i));
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Runs the statement with the values as parameters; with a suffix, the statement is completed
     * as "(columns)suffix VALUES (?, ...)".
     */
    private void write(String sql, Map<String, Object> row, String suffix) throws SQLException {
        if (suffix != null) {
            sql += " (" + String.join(", ", row.keySet()) + ")" + suffix + " VALUES ("
                    + String.join(", ", Collections.nCopies(row.size(), "?")) + ")";
        }
        try (PreparedStatement statement = session.getConnection().prepareStatement(sql)) {
            int i = 1;
            for (Object value : row.values()) {
                statement.setObject(i++, value);
            }
            statement.executeUpdate();
        }
    }
}
