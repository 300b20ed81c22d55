/*
 * Reads objects from a database through JDBC: getConnection builds a connection from schema or
 * application configuration, getStatement prepares scrollable read-only statements, and
 * executeStatement runs them and returns the first result set. Each row becomes an attribute map
 * in buildMap, which renames columns to schema attribute names and may pass the map through a
 * configured rule, then a resource object via buildResourceObjectFromMap. getObject opens and
 * closes its own connection within the call, while iterateObjects hands connection, statement and
 * result set to a JDBCObjectIterator that holds them until closed. The maskedSQL field is shared
 * state: set before one statement and cleared by the next executeStatement. Some testConfiguration
 * failures, and failures in iterateObjects' connection and query steps, go to the JDBC exception
 * handler service before a ConnectorException is thrown.
 */
package branobex.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import branobex.connector.jdbc.JDBCExceptionHandlerService;
import branobex.connector.jdbc.JDBCExceptionOperationTypes;
import branobex.connector.util.JDBCUtil;
import branobex.object.Application;
import branobex.object.AttributeDefinition;
import branobex.object.Filter;
import branobex.object.ResourceObject;
import branobex.object.Schema;
import branobex.tools.CloseableIterator;
import branobex.tools.GeneralException;
import connector.common.Util;

/**
 * Connector for a database reached over JDBC. On its own it reads objects with the SQL that the
 * schema or the application configures: "SQL" lists the objects of a type, "getObjectSQL" reads
 * one, with $(identity) standing for the identity. Subclasses reuse its connection, statement
 * and mapping helpers.
 */
public class JDBCConnector extends AbstractConnector {

    private static final Log log = LogFactory.getLog(JDBCConnector.class);

    /**
     * The placeholder in getObjectSQL that getObject turns into a bound parameter, quoted or not.
     */
    private static final String IDENTITY_VARIABLE = "$(identity)";

    /** Text logged for the next statement instead of its SQL, so that no secret is written. */
    private String maskedSQL;

    public JDBCConnector(Application application) {
        super(application);
    }

    /**
     * A connection from the url, user, password and driverClass of the schema or the application.
     * Each option "QUERYPARAM:name" adds ";name=value" to the url, e.g. the database to use.
     */
    protected Connection getConnection(Schema schema, Map<String, Object> options) throws GeneralException, ConnectorException {
        // The url must be set and non-blank; otherwise getRequiredSchemaConfig throws
        // InvalidConfigurationException before any connection is tried.
        StringBuilder url = new StringBuilder(Util.otos(getRequiredSchemaConfig(schema, "url")));
        // Options may be null, as testConfiguration passes. Example: option
        // QUERYPARAM:databaseName with value hr turns url U into U;databaseName=hr; the options
        // map's iteration order decides the order of several such parameters.
        if (options != null) {
            for (Map.Entry<String, Object> option : options.entrySet()) {
                if (option.getKey().startsWith("QUERYPARAM:")) {
                    url.append(';').append(option.getKey().substring("QUERYPARAM:".length())).append('=').append(option.getValue());
                }
            }
        }
        Map<String, Object> connectionMap = new HashMap<String, Object>();
        // Each value comes from the schema's config first, then the application's attributes, so
        // driverClass and user may be null here.
        connectionMap.put("driverClass", getSchemaConfig(schema, "driverClass"));
        connectionMap.put("url", url.toString());
        connectionMap.put("user", getSchemaConfig(schema, "user"));
        connectionMap.put("password", getEncryptedSchemaConfig(schema, "password"));
        connectionMap.put("disablePooling", true);
        try {
            return JDBCUtil.getConnection(connectionMap);
        } catch (GeneralException e) {
            // The GeneralException stays as the cause, which is how testConfiguration recognizes a
            // failed connection through getCause().
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    /** A statement whose results can be scrolled back and forth. */
    public PreparedStatement getStatement(Connection connection, String sql) throws SQLException {
        return connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * Set just before executeStatement; it applies to one execution only, because executeStatement
     * clears it.
     */
    public void setMaskedSQL(String maskedSQL) {
        this.maskedSQL = maskedSQL;
    }

    /**
     * Executes the statement and returns its first result set, past any update counts, or null
     * when it gives none. Queries and other statements are run alike.
     */
    public ResultSet executeStatement(PreparedStatement statement, boolean isQuery) throws ConnectorException {
        if (log.isDebugEnabled()) {
            log.debug("Executing " + (maskedSQL != null ? maskedSQL : statement));
        }
        // Cleared before executing, even with debug logging off or a failing statement, so a mask
        // never carries over to a later statement.
        maskedSQL = null;
        try {
            // execute() returns false for an update count; getMoreResults advances until a result
            // set appears or getUpdateCount returns -1, meaning no results remain. Example: an
            // UPDATE followed by a SELECT gives one update count, then the SELECT's result set.
            boolean isResultSet = statement.execute();
            while (!isResultSet && statement.getUpdateCount() != -1) {
                isResultSet = statement.getMoreResults();
            }
            return isResultSet ? statement.getResultSet() : null;
        } catch (SQLException e) {
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    public void closeStatement(Statement statement) {
        JDBCUtil.closeStatement(statement);
    }

    public void closeResult(ResultSet result) {
        JDBCUtil.closeResult(result);
    }

    public void closeConnection(Connection connection) {
        JDBCUtil.closeConnection(connection);
    }

    public static List<String> getColumnNames(ResultSet result) throws SQLException {
        ResultSetMetaData metaData = result.getMetaData();
        List<String> names = new ArrayList<String>();
        // Labels are used rather than names, so SQL aliases become the keys; JDBC indexes run from
        // 1 to the column count.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            names.add(metaData.getColumnLabel(i));
        }
        return names;
    }

    /** The current row, keyed by upper-case column label, values as text; null columns left out. */
    public static Map<String, Object> buildMapFromResultSet(ResultSet result) throws SQLException, ConnectorException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (String column : getColumnNames(result)) {
            String value = result.getString(column);
            if (value != null) {
                // Keys are upper-cased, e.g. label uid is stored as UID.
                map.put(column.toUpperCase(), value);
            }
        }
        return map;
    }

    /**
     * The current row as attributes: each column under the name of the schema attribute it
     * matches, ignoring case, else under its label. A configured buildMapRule (or
     * jdbcbuildMapRule) then gets that map with the row and returns the map to use.
     */
    protected Map<String, Object> buildMap(ResultSet result, Schema schema, Map<String, Object> state, Connection connection)
            throws GeneralException, ConnectorException {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            for (String column : getColumnNames(result)) {
                // Unlike buildMapFromResultSet, values keep their JDBC object type, such as
                // Integer or Timestamp.
                Object value = result.getObject(column);
                if (value != null) {
                    map.put(attributeName(schema, column), value);
                }
            }
        } catch (SQLException e) {
            throw new ConnectorException(e);
        }
        // buildMapRule takes precedence; jdbcbuildMapRule is read only when buildMapRule is null
        // or empty. Both are application attributes, not schema config.
        String rule = getStringAttribute("buildMapRule");
        if (Util.isNullOrEmpty(rule)) {
            rule = getStringAttribute("jdbcbuildMapRule");
        }
        if (Util.isNotNullOrEmpty(rule)) {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("application", getApplication());
            vars.put("result", result);
            vars.put("schema", schema);
            vars.put("state", state);
            vars.put("connection", connection);
            vars.put("map", map);
            Object ruleMap = runRule(rule, vars);
            // A null or non-Map result fails the row instead of falling back to the column map.
            if (!(ruleMap instanceof Map)) {
                throw new ConnectorException("Rule " + rule + " did not return a Map");
            }
            map = (Map<String, Object>) ruleMap;
        }
        return map;
    }

    private static String attributeName(Schema schema, String column) {
        if (schema != null) {
            // The first case-insensitive match in schema order wins, e.g. label FIRSTNAME maps to
            // attribute firstName; without a schema or match the label itself is the key.
            for (AttributeDefinition def : schema.getAttributes()) {
                if (def.getName().equalsIgnoreCase(column)) {
                    return def.getName();
                }
            }
        }
        return column;
    }

    /** Connects and runs the account schema's SQL, when one is configured, without reading rows. */
    @Override
    public void testConfiguration() throws ConnectorException {
        // The account schema is optional here; with none, getSchemaConfig falls back to
        // application attributes for url, SQL and the rest.
        Schema schema = getSchema("account", false);
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = getConnection(schema, null);
            String sql = Util.otos(getSchemaConfig(schema, "SQL"));
            if (Util.isNotNullOrEmpty(sql)) {
                statement = getStatement(connection, sql);
                // Limits the result to at most one row, since only whether the query runs is
                // checked.
                statement.setMaxRows(1);
                // The result set, which may be null, is closed at once without reading a row.
                closeResult(executeStatement(statement, true));
            }
        } catch (GeneralException | SQLException e) {
            new JDBCExceptionHandlerService().handleJDBCException(e, null, JDBCExceptionOperationTypes.TESTCONNECTION);
            throw new ConnectorException(e.getMessage(), e);
        } catch (ConnectorException e) {
            // Only ConnectorExceptions wrapping a GeneralException, as getConnection produces when
            // JDBCUtil fails, go to the handler; configuration errors such as a missing url are
            // rethrown untouched.
            if (e.getCause() instanceof GeneralException) {
                new JDBCExceptionHandlerService().handleJDBCException(e, null, JDBCExceptionOperationTypes.TESTCONNECTION);
            }
            throw e;
        } finally {
            // Runs on every path, including success; statement or connection may still be null if
            // an earlier step failed.
            closeStatement(statement);
            closeConnection(connection);
        }
    }

    @Override
    public CloseableIterator<ResourceObject> iterateObjects(String objectType, Filter filter, Map<String, Object> options)
            throws ConnectorException {
        // Outside the try, so an undefined object type throws SchemaNotDefinedException without
        // reaching the exception handler.
        Schema schema = getSchema(objectType);
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = getConnection(schema, options);
            statement = getStatement(connection, Util.otos(getRequiredSchemaConfig(schema, "SQL")));
            // On success nothing is closed here: the iterator takes over connection, statement and
            // result set, and the caller has to close the iterator.
            return new JDBCObjectIterator(schema, statement, executeStatement(statement, true), connection);
        } catch (GeneralException | SQLException | ConnectorException e) {
            // Resources are released before the handler runs; ConnectorExceptions are rethrown as
            // they are, others wrapped with their message.
            closeStatement(statement);
            closeConnection(connection);
            new JDBCExceptionHandlerService().handleJDBCException(e, null, JDBCExceptionOperationTypes.ITERATE);
            throw e instanceof ConnectorException ? (ConnectorException) e : new ConnectorException(e.getMessage(), e);
        }
    }

    /** Reads the object with getObjectSQL, the identity bound wherever $(identity) stands. */
    @Override
    public ResourceObject getObject(String objectType, String identity, Map<String, Object> options) throws ConnectorException {
        Schema schema = getSchema(objectType);
        String sql = Util.otos(getRequiredSchemaConfig(schema, "getObjectSQL"));
        // Counts placeholders, quoted or not: for "SELECT * FROM users WHERE id = '$(identity)' OR
        // alias = $(identity)" the split gives 3 pieces, so count is 2; both become ? below,
        // quoted ones replaced first so no '?' literal is left.
        int count = sql.split("'?\\$\\(identity\\)'?", -1).length - 1;
        sql = sql.replace("'" + IDENTITY_VARIABLE + "'", "?").replace(IDENTITY_VARIABLE, "?");
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            connection = getConnection(schema, options);
            statement = getStatement(connection, sql);
            // Every placeholder gets the same identity as a string parameter, so the value is
            // bound rather than pasted into the SQL.
            for (int i = 1; i <= count; i++) {
                statement.setString(i, identity);
            }
            result = executeStatement(statement, true);
            // No result set and an empty one both mean not found; only the first row is used.
            if (result == null || !result.next()) {
                throw new ObjectNotFoundException("No " + objectType + " with identity " + identity);
            }
            // A fresh state map per call, so a buildMap rule sees no state from other reads.
            return buildResourceObjectFromMap(schema, buildMap(result, schema, new HashMap<String, Object>(), connection));
        } catch (GeneralException | SQLException e) {
            throw new ConnectorException(e.getMessage(), e);
        } finally {
            // Closed in reverse order of opening on every path, after the object has been built.
            closeResult(result);
            closeStatement(statement);
            closeConnection(connection);
        }
    }

    /**
     * The objects of a result set, one per row, built with buildMap; closing it closes the
     * result set, its statement and the connection.
     */
    public class JDBCObjectIterator implements CloseableIterator<ResourceObject> {

        protected Schema _schema;
        protected Statement _statement;
        protected ResultSet _result;
        protected Connection _connection;
        /**
         * A row already converted by hasNext but not yet returned; null means none is buffered.
         */
        protected ResourceObject _next;

        public JDBCObjectIterator(Schema schema, Statement statement, ResultSet result, Connection connection) {
            _schema = schema;
            _statement = statement;
            _result = result;
            _connection = connection;
        }

        public Schema getSchema() {
            return _schema;
        }

        public boolean hasNext() {
            // _result is null after close or when the statement gave no result set; hasNext then
            // reports false.
            if (_next == null && _result != null) {
                try {
                    // Advances the cursor at most once per buffered object, so repeated hasNext
                    // calls without next return the same row.
                    if (_result.next()) {
                        _next = buildResourceObjectFromMap(_schema, buildMap(_result, _schema, new HashMap<String, Object>(), _connection));
                    }
                } catch (SQLException | GeneralException | ConnectorException e) {
                    // hasNext declares no checked exceptions, so failures are wrapped unchecked
                    // with message and cause kept.
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            return _next != null;
        }

        public ResourceObject next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            ResourceObject next = _next;
            // Clearing the buffer lets the following hasNext read the next row.
            _next = null;
            return next;
        }

        public void close() {
            closeResult(_result);
            closeStatement(_statement);
            closeConnection(_connection);
            // Nulling _result makes later hasNext calls return false instead of touching the
            // closed result set.
            _result = null;
        }
    }
}
