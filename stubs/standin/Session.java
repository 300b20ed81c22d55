/*
 * Part of the stand-in database driver (see Driver): one connection's state, the H2 connection
 * under it, and helpers for mappers to run SQL with parameters on it.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class Session {

    public final Connection h2;
    public final String url;
    public String user;
    /** The database the connection uses now; Connection.getCatalog() gives it. */
    public String catalog;
    /** Further state a mapper keeps for the connection. */
    public final Map<String, Object> state = new HashMap<String, Object>();

    Session(Connection h2, String url) {
        this.h2 = h2;
        this.url = url;
    }

    public int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        }
    }

    /** The rows of the query, scrollable; closing them is the caller's. */
    public ResultSet query(String sql, Object... params) throws SQLException {
        PreparedStatement statement = h2.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        bind(statement, params);
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    /** The first column of the first row, or null. */
    public Object value(String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery()) {
            return result.next() ? result.getObject(1) : null;
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = h2.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }

    /** An error as the vendor reports it. */
    public static SQLException error(String message, String sqlState, int code) {
        return new SQLException(message, sqlState, code);
    }
}
