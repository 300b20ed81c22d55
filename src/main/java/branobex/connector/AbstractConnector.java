package branobex.connector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Attributes;
import branobex.object.Filter;
import branobex.object.Permission;
import branobex.object.ProvisioningPlan;
import branobex.object.ProvisioningResult;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;
import connector.common.Util;
import openconnector.ConnectorServices;

/**
 * Base of the connectors: holds the application the host created the connector with, reads its
 * configuration and schemas, runs its rules through the host's services, and turns attribute
 * maps into resource objects.
 */
public abstract class AbstractConnector implements Connector {

    private static final Log log = LogFactory.getLog(AbstractConnector.class);

    private Application application;
    private ConnectorServices connectorServices;

    public AbstractConnector(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void setConnectorServices(ConnectorServices connectorServices) {
        this.connectorServices = connectorServices;
    }

    public String getConnectorType() {
        return getClass().getSimpleName();
    }

    /* ---- configuration ---- */

    /** The application's configuration, live: changes are seen by later reads. */
    public Attributes getAttributes() {
        return application.getAttributes();
    }

    public Object getAttribute(String name) {
        return getAttributes().get(name);
    }

    public String getStringAttribute(String name) {
        return Util.otos(getAttribute(name));
    }

    public int getIntAttribute(String name) {
        return Util.otoi(getAttribute(name));
    }

    public boolean getBooleanAttribute(String name) {
        return Util.otob(getAttribute(name));
    }

    /** The attribute as a list; text is split at commas. */
    public List getListAttribute(String name) {
        return Util.otol(getAttribute(name));
    }

    public Schema getSchema(String objectType) throws SchemaNotDefinedException {
        Schema schema = application.getSchema(objectType);
        if (schema == null) {
            throw new SchemaNotDefinedException("No schema defined for object type " + objectType);
        }
        return schema;
    }

    /** The schema, or null when it is not defined and not required. */
    public Schema getSchema(String objectType, boolean required) throws SchemaNotDefinedException {
        return required ? getSchema(objectType) : application.getSchema(objectType);
    }

    /** The schema's configuration value, else the application's attribute of that name. */
    public Object getSchemaConfig(Schema schema, String name) {
        Object value = schema == null ? null : schema.getConfig(name);
        return value != null ? value : getAttribute(name);
    }

    public Object getRequiredSchemaConfig(Schema schema, String name) throws ConnectorException {
        Object value = getSchemaConfig(schema, name);
        if (value == null || Util.isNothing(value.toString())) {
            throw new InvalidConfigurationException("Required configuration " + name + " is not set");
        }
        return value;
    }

    /** A secret configuration value in plain text; the host keeps this application's secrets unencrypted. */
    public String getEncryptedSchemaConfig(Schema schema, String name) throws GeneralException {
        return Util.otos(getSchemaConfig(schema, name));
    }

    /** Feature flags are application attributes; the default applies when one is not set. */
    public Object getFeatureFlagValue(String flag, boolean defaultValue) {
        Object value = getAttribute(flag);
        return value != null ? value : defaultValue;
    }

    /** Keeps values the connector learned for later runs in the application's configuration. */
    public void saveConnectorState(Map<String, Object> state) {
        getAttributes().putAll(state);
    }

    /** Adds each "name=value" entry of the list to the connection map. */
    public void updateConnectionMapWithProperties(Map<String, Object> connectionMap, List<String> properties) {
        for (String property : properties) {
            int equals = property.indexOf('=');
            if (equals > 0) {
                connectionMap.put(property.substring(0, equals).trim(), property.substring(equals + 1).trim());
            }
        }
    }

    /* ---- schemas and objects ---- */

    public boolean isAccount(Schema schema) {
        return "account".equals(schema.getObjectType());
    }

    public boolean isGroup(Schema schema) {
        return "group".equals(schema.getObjectType());
    }

    /** A schema of the object type with a string attribute per name. */
    public Schema stringListToSchema(String objectType, List<String> names) {
        Schema schema = new Schema(objectType, objectType);
        for (String name : names) {
            schema.addAttributeDefinition(name, AttributeDefinition.TYPE_STRING);
        }
        return schema;
    }

    /** The names of the schema's attributes, in a list the caller may change. */
    public List<String> getAttributesToRetrieve(String objectType, Map<String, Object> options) {
        Schema schema = application.getSchema(objectType);
        return schema == null ? new ArrayList<String>() : schema.getAttributeNames();
    }

    public Object coerceValue(AttributeDefinition def, Object value) {
        return CollectorServices.coerceValue(def, value);
    }

    public List buildStringList(String csv, boolean trim) {
        return CollectorServices.buildStringList(csv, trim);
    }

    public List buildList(Object value) {
        return CollectorServices.buildList(value);
    }

    /**
     * The object whose attributes are the map's entries; its identity and display name are the
     * values of the schema's identity and display attributes.
     */
    public ResourceObject buildResourceObjectFromMap(Schema schema, Map<String, Object> map) {
        ResourceObject object = new ResourceObject(Util.otos(map.get(schema.getIdentityAttribute())),
                Util.otos(map.get(schema.getDisplayAttribute())), schema.getObjectType());
        Attributes<String, Object> attributes = new Attributes<String, Object>();
        attributes.putAll(map);
        object.setAttributes(attributes);
        return object;
    }

    public ResourceObject defaultTransformObject(Schema schema, Map<String, Object> map) {
        return buildResourceObjectFromMap(schema, map);
    }

    /** As the two-argument form; the flag asks for no more than the map holds. */
    public ResourceObject defaultTransformObject(Schema schema, Map<String, Object> map, boolean flag) {
        return buildResourceObjectFromMap(schema, map);
    }

    /** Leaves out permissions without a target or rights. */
    public List<Permission> filterPermissions(List<Permission> permissions) {
        List<Permission> kept = new ArrayList<Permission>();
        for (Permission permission : permissions) {
            if (Util.isNotNullOrEmpty(permission.getTarget()) && Util.isNotNullOrEmpty(permission.getRights())) {
                kept.add(permission);
            }
        }
        return kept;
    }

    /* ---- rules and provisioning ---- */

    /** Runs the named rule through the host's services with the given variables. */
    public Object runRule(String ruleName, Map<String, Object> context) throws GeneralException {
        if (connectorServices == null) {
            throw new GeneralException("No connector services to run rule " + ruleName);
        }
        return connectorServices.runRule(ruleName, context);
    }

    /** The plan to write to the log; its XML form hides secret values. */
    public ProvisioningPlan getLoggingPlan(ProvisioningPlan plan) {
        return plan;
    }

    public void logPlan(ProvisioningPlan plan) {
        if (log.isDebugEnabled()) {
            try {
                log.debug(getLoggingPlan(plan).toXml());
            } catch (GeneralException e) {
                log.debug("Plan not logged", e);
            }
        }
    }

    /**
     * Decides whether a failed request is retried: the result is marked for retry when the error
     * text (the given one, else the exception's) contains one of the application's
     * retryableErrors, else it is marked failed.
     */
    public boolean shouldRetry(Exception exception, String errorText, ProvisioningResult result) {
        String text = errorText != null ? errorText : exception == null ? null : exception.getMessage();
        List<String> retryable = getListAttribute("retryableErrors");
        if (text != null && retryable != null) {
            for (String error : retryable) {
                if (text.contains(error)) {
                    result.setStatus(ProvisioningResult.STATUS_RETRY);
                    return true;
                }
            }
        }
        result.setStatus(ProvisioningResult.STATUS_FAILED);
        return false;
    }

    /* ---- operations a connector provides ---- */

    public List<AttributeDefinition> getDefaultAttributes() {
        return new ArrayList<AttributeDefinition>();
    }

    public List<Schema> getDefaultSchemas() {
        return new ArrayList<Schema>();
    }

    public List<Application.Feature> getSupportedFeatures() {
        return new ArrayList<Application.Feature>();
    }

    public abstract void testConfiguration() throws ConnectorException;

    public abstract ResourceObject getObject(String objectType, String identity, Map<String, Object> options) throws ConnectorException;

    public abstract CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter, Map<String, Object> options) throws ConnectorException;

    public ProvisioningResult provision(ProvisioningPlan plan) throws ConnectorException, GeneralException {
        throw new ConnectorException(getConnectorType() + " does not provision");
    }

    public Schema discoverSchema(String objectType, Map<String, Object> options) throws ConnectorException {
        throw new ConnectorException(getConnectorType() + " does not discover schemas");
    }

    public ResourceObject authenticate(String identity, String password) throws ConnectorException {
        throw new ConnectorException(getConnectorType() + " does not authenticate");
    }
}
