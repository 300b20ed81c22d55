package branobex.connector;

import connector.common.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Schema;

/**
 * Turns one ResultSet row into an Attributes map keyed by each schema attribute's internal name,
 * or its name when none is set, skipping a fixed set of internal names.
 */
public class SybaseServerAttributeBuilder {
    private static Log log = LogFactory.getLog(SybaseServerAttributeBuilder.class);

    /* The Set of Internal Attributes that do not need to be processed. */
    private final Set<String> attributeToIgnore;

    /**
     * Constructor.
     */
    public SybaseServerAttributeBuilder() {
        this.attributeToIgnore = new HashSet<String>(5);

        /*
         * Define the Internal attributes to ignore.
         */
        this.attributeToIgnore.add("roles");
        this.attributeToIgnore.add("user_type");
        this.attributeToIgnore.add("native_identity");
        this.attributeToIgnore.add("groupname");
        this.attributeToIgnore.add("member_roles");
        this.attributeToIgnore.add("user_id");
        this.attributeToIgnore.add("db_user_name_detail");
        this.attributeToIgnore.add("correlatevar");
        this.attributeToIgnore.add("aliases");
        this.attributeToIgnore.add("database_groups");
        this.attributeToIgnore.add("password_expiration_interval");
        this.attributeToIgnore.add("expire_login");
        this.attributeToIgnore.add("password_expired");
    }

    /**
     * Build a branobex.object.Attributes from the columns returned in the SQL
     * select statement.
     *
     * @param schema
     *            The BranoBex schema
     * @param result
     *            The JDBC ResultSet to process
     * @param iiqCustomAttributeList
     *            The IIQCustomAttribuite List to process
     * @return The branobex.object.Attributes object mapping attributes to
     *         values
     * @throws ConnectorException
     *             When unable to make an attribute
     */
    public Attributes<String, Object> buildAttributes(Schema schema, ResultSet result,
            List<String> iiqCustomAttributeList) throws ConnectorException {

        /* The returned attributes object. */
        Attributes<String, Object> spAttrs = new Attributes<String, Object>();

        /* The lists of attribute definitions. */
        List<AttributeDefinition> defs = schema.getAttributes();

        // The object that will be placed in the returned attributes object.
        String name = null;
        Object value = null;
        List<Object> list = null;

        // Custom names are added to the shared ignore set, not to a per-call copy, so they stay
        // ignored for every later call on this builder, even one passing an empty list.
        if (!Util.isEmpty(iiqCustomAttributeList)) {
            for (String custAttrName : iiqCustomAttributeList) {
                this.attributeToIgnore.add(custAttrName);
            }
        }

        for (AttributeDefinition def : defs) {

            // This name is also the column label read from the row, so every non-ignored schema
            // attribute must exist as a column in the select, or the read fails.
            name = def.getInternalOrName();

            if (log.isDebugEnabled()) {
                log.debug("Building attribute [" + name + "] multi '" + def.isMultiValued() + "'");
            }

            if (this.attributeToIgnore.contains(name)) {
                if (log.isDebugEnabled()) {
                    log.debug("Filtering internal attribute [" + name + "]");
                }

                continue;
            }

            value = getAttribute(result, name);
            // SQL NULL comes back as null, and the attribute is then left out of the map rather
            // than mapped to null.
            if (value != null) {

                /* Coerce the value to the correct type. */
                value = CollectorServices.coerceValue(def, value);

                if (def.isMultiValued()) {

                    // The value will have a comma separate string set as a
                    // character value.
                    if (value instanceof String) {
                        list = CollectorServices.buildStringList((String) value, true);
                    } else {
                        list = CollectorServices.buildList(value);
                    }

                    // An empty list is left out, so a multi-valued attribute is either absent or
                    // holds at least one value.
                    if (list != null && list.size() > 0) {
                        spAttrs.put(name, list);
                    }

                } else {
                    spAttrs.put(name, value);
                }
            }
        }

        return spAttrs;
    }

    /**
     * Get the attribute from the ResultSet with the given name
     *
     * @param result
     *            The result from which to read
     * @param name
     *            The attribute name
     * @return The object representing the result or null if no such entry could
     *         be found
     *
     * @throws ConnectorException
     */
    private Object getAttribute(ResultSet result, String name) throws ConnectorException {
        try {
            return result.getObject(name);
        } catch (SQLException ex) {
            // A missing column or a closed result set surfaces here as a ConnectorException naming
            // the attribute.
            throw new ConnectorException("Unable to retrieve attribute [ " + name + " ] from result set.", ex);
        }

    }
}
