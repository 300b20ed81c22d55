/*
 * Stand-in JDBC driver for the database servers that cannot be had here. Its URLs are
 * "jdbc:standin:" followed by the vendor's own URL, e.g. jdbc:standin:db2://localhost:50000/SAMPLE.
 * Each database (vendor, host, port, database) is an H2 file database under the folder that the
 * system property standin.dir names (default target/standin); a new one gets the vendor's catalog
 * script(s) <folder>/catalog.sql. The login is checked against the catalog, and every statement
 * passes the vendor's mappers (<folder>.Mapper in stubs/<folder>/) before H2 sees it.
 */
package standin;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:standin:";

    /** The vendor folders of stubs/ per first word of the vendor URL. */
    private static final Map<String, List<String>> VENDORS = Map.of(
            "db2", List.of("db2"),
            "oracle", List.of("oracle", "oraclehrms"),
            "peoplesoft", List.of("peoplesoft"),
            "sap", List.of("saphana"),
            "sqlserver", List.of("sqlserver"),
            "sybase", List.of("sybase"));

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String vendorUrl = url.substring(PREFIX.length());
        String vendor = vendorUrl.split("[:/]")[0];
        List<Mapper> mappers = new ArrayList<Mapper>();
        for (String folder : VENDORS.getOrDefault(vendor, List.of())) {
            try {
                mappers.add((Mapper) Class.forName(folder + ".Mapper").getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new SQLException("No stand-in mapper for " + folder, e);
            }
        }
        if (mappers.isEmpty()) {
            throw new SQLException("No stand-in for vendor " + vendor);
        }
        Mapper first = mappers.get(0);
        File file = new File(System.getProperty("standin.dir", "target/standin"),
                VENDORS.get(vendor).get(0) + "/" + first.database(vendorUrl).replaceAll("[^A-Za-z0-9_.-]", "_"));
        boolean isNew = !new File(file.getPath() + ".mv.db").exists();
        Connection h2 = DriverManager.getConnection("jdbc:h2:" + file.getAbsolutePath()
                + (first.mode() == null ? "" : ";MODE=" + first.mode()) + first.settings(), "sa", "");
        if (isNew) {
            try (Statement statement = h2.createStatement()) {
                for (String folder : VENDORS.get(vendor)) {
                    if (Driver.class.getClassLoader().getResource(folder + "/catalog.sql") != null) {
                        statement.execute("RUNSCRIPT FROM 'classpath:" + folder + "/catalog.sql'");
                    }
                }
            }
        }
        Session session = new Session(h2, vendorUrl);
        try {
            for (Mapper mapper : mappers) {
                mapper.login(session, info.getProperty("user"), info.getProperty("password"));
            }
        } catch (SQLException e) {
            h2.close();
            throw e;
        }
        session.user = info.getProperty("user");
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>(List.of(Connection.class));
        for (Mapper mapper : mappers) {
            interfaces.addAll(Arrays.asList(mapper.interfaces()));
        }
        return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), interfaces.toArray(new Class<?>[0]),
                new ConnectionHandler(session, mappers));
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The value a method that does nothing returns. */
    private static Object none(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class || type == long.class || type == short.class || type == byte.class) {
            return type == long.class ? 0L : 0;
        }
        return null;
    }

    /** A connection: statements pass the mappers; catalog and vendor-only methods stay here. */
    private static class ConnectionHandler implements InvocationHandler {
        private final Session session;
        private final List<Mapper> mappers;

        ConnectionHandler(Session session, List<Mapper> mappers) {
            this.session = session;
            this.mappers = mappers;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
            case "getCatalog":
                // setCatalog only records the name that getCatalog returns. It does not switch the
                // database H2 works in, whereas a driver that supports catalogs makes the named
                // one current.
                return session.catalog;
            case "setCatalog":
                session.catalog = (String) args[0];
                return null;
            case "createStatement":
                return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { Statement.class },
                        new StatementHandler(this, (Statement) Driver.invoke(session.h2, method, args)));
            case "prepareStatement":
            case "prepareCall":
                Object[] h2Args = args.clone();
                Mapper owner = null;
                for (Mapper mapper : mappers) {
                    h2Args[0] = mapper.rewrite(session, (String) h2Args[0]);
                    if (h2Args[0] == null) {
                        owner = mapper;
                        break;
                    }
                }
                if (owner == null) {
                    return Driver.invoke(session.h2, method, h2Args);
                }
                return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
                        new CallHandler(owner, session, (String) args[0], proxy));
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "standin:" + session.url;
            default:
                if (method.getDeclaringClass().isAssignableFrom(Connection.class)) {
                    return Driver.invoke(session.h2, method, args);
                }
                // Methods of the vendor-only interfaces do nothing here and return false, zero or
                // null, where the vendor's driver would act on them.
                return none(method.getReturnType());
            }
        }

        /** Runs SQL given at execution: H2 runs what the mappers rewrite, the owning mapper the rest. */
        Call execute(Statement statement, String sql) throws SQLException {
            String h2Sql = sql;
            for (Mapper mapper : mappers) {
                h2Sql = mapper.rewrite(session, h2Sql);
                if (h2Sql == null) {
                    Call call = new Call(sql, new ArrayList<Object>());
                    mapper.execute(session, call);
                    return call;
                }
            }
            statement.execute(h2Sql);
            return null;
        }
    }

    /** A plain statement: SQL arrives with each execution. */
    private static class StatementHandler implements InvocationHandler {
        private final ConnectionHandler connection;
        private final Statement h2;
        private Call call;

        StatementHandler(ConnectionHandler connection, Statement h2) {
            this.connection = connection;
            this.h2 = h2;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.startsWith("execute") && !name.equals("executeBatch") && args != null && args[0] instanceof String) {
                call = connection.execute(h2, (String) args[0]);
                if (call == null) {
                    return name.equals("executeQuery") ? h2.getResultSet()
                            : name.startsWith("executeUpdate") ? h2.getUpdateCount() : h2.getResultSet() != null;
                }
                return name.equals("executeQuery") ? call.result
                        : name.startsWith("executeUpdate") ? call.updateCount : call.result != null;
            }
            if (call != null) {
                switch (name) {
                case "getResultSet":
                    return call.result;
                case "getUpdateCount":
                    return call.result != null ? -1 : call.updateCount;
                // Only one result is kept per execution. getMoreResults drops it and always
                // answers false, while a real procedure call can yield further result sets and
                // update counts.
                case "getMoreResults":
                    call.result = null;
                    call.updateCount = -1;
                    return false;
                case "getWarnings":
                    return call.warnings;
                default:
                }
            }
            return Driver.invoke(h2, method, args);
        }
    }

    /** A prepared or callable statement that its mapper carries out, with the bound parameters. */
    private static class CallHandler implements InvocationHandler {
        private final Mapper mapper;
        private final Session session;
        private final String sql;
        private final Object connection;
        private final List<Object> params = new ArrayList<Object>();
        private Call call;

        CallHandler(Mapper mapper, Session session, String sql, Object connection) {
            this.mapper = mapper;
            this.session = session;
            this.sql = sql;
            this.connection = connection;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                int index = (Integer) args[0];
                while (params.size() < index) {
                    params.add(null);
                }
                params.set(index - 1, name.equals("setNull") ? null : args[1]);
                return null;
            }
            switch (name) {
            case "execute":
            case "executeQuery":
            case "executeUpdate":
                if (args != null) {
                    throw new SQLFeatureNotSupportedException("SQL given to a prepared statement");
                }
                call = new Call(sql, new ArrayList<Object>(params));
                mapper.execute(session, call);
                return name.equals("executeQuery") ? call.result : name.equals("executeUpdate") ? call.updateCount : call.result != null;
            case "getResultSet":
                return call == null ? null : call.result;
            case "getUpdateCount":
                return call == null || call.result != null ? -1 : call.updateCount;
            // As with plain statements, only one result is kept, so there is never a next result
            // to move to, unlike a real procedure call that returns several.
            case "getMoreResults":
                if (call != null) {
                    call.result = null;
                    call.updateCount = -1;
                }
                return false;
            case "getWarnings":
                return call == null ? null : call.warnings;
            case "clearParameters":
                params.clear();
                return null;
            case "getConnection":
                return connection;
            case "wasNull":
                // Always false here, even after an OUT value that was SQL NULL has been read. JDBC
                // drivers report whether the last value read was NULL.
                return false;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return sql;
            default:
            }
            if (name.startsWith("get") && args != null && args.length == 1 && args[0] instanceof Integer && call != null) {
                Object value = call.out.get(args[0]);
                Class<?> type = method.getReturnType();
                if (value instanceof Number && type != Object.class) {
                    Number number = (Number) value;
                    return type == long.class ? number.longValue() : type == int.class ? number.intValue() : value.toString();
                }
                return type == String.class && value != null ? value.toString() : value == null ? none(type) : value;
            }
            // Other methods, such as registerOutParameter, close or setQueryTimeout, are ignored
            // here and return false, zero or null. Registered OUT types are neither checked nor
            // applied.
            return none(method.getReturnType());
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
