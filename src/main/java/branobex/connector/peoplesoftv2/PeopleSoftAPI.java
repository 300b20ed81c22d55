package branobex.connector.peoplesoftv2;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branobex.connector.ConnectorException;
import peoplesoft.Component;

/**
 * The HR system's component interfaces as the connector and its provisioning rules use them, over
 * the HR system's component-interface client: a component interface with its properties and
 * collections, the items of a collection, and whether a property is a collection.
 */
public class PeopleSoftAPI {

    public static class ComponentInterface {

        private final Component component;

        public ComponentInterface(Component component) {
            this.component = component;
        }

        public PropertyInfo getPropertyInfoByName(String name) {
            return new PropertyInfo(component.isCollection(name));
        }

        public DataCollection getCollectionPropertyByName(String name) {
            return new DataCollection(component.getCollection(name));
        }

        public void setPropertyByName(String name, Object value) throws ConnectorException {
            try {
                component.setProperty(name, value);
            } catch (SQLException e) {
                throw new ConnectorException(e.getMessage(), e);
            }
        }

        /** Saves the changes; false when the HR system refused them (its errors are in the session). */
        public boolean save() {
            return component.save();
        }
    }

    public static class DataCollection {

        private final List<Map<String, Object>> items;

        DataCollection(List<Map<String, Object>> items) {
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Item getItem(int index) {
            return new Item(items.get(index));
        }

        /** A new, empty item at the index. */
        public Item insertItem(int index) {
            Map<String, Object> values = new HashMap<String, Object>();
            items.add(index, values);
            return new Item(values);
        }
    }

    public static class Item {

        private final Map<String, Object> values;

        Item(Map<String, Object> values) {
            this.values = values;
        }

        public Object getPropertyByName(String name) {
            return values.get(name);
        }

        public void setPropertyByName(String name, Object value) {
            values.put(name, value);
        }
    }

    public static class PropertyInfo {

        private final boolean collection;

        PropertyInfo(boolean collection) {
            this.collection = collection;
        }

        public boolean isCollection() {
            return collection;
        }
    }
}
