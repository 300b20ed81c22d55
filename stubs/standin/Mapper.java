/*
 * Part of the stand-in database driver (see Driver): what one vendor folder of stubs/ gives it.
 * A vendor's database server cannot be had here, so its mapper turns each statement form that the
 * connector sends and H2 cannot run as it is into SQL or work on the vendor's catalog tables.
 */
package standin;

import java.sql.SQLException;

public abstract class Mapper {

    /** H2's compatibility mode for the vendor, or null. */
    public String mode() {
        return null;
    }

    /** Extra settings for the H2 URL, e.g. ";NON_KEYWORDS=USER", or "". */
    public String settings() {
        return "";
    }

    /** Interfaces of the vendor's driver that its connections also offer; their own methods do nothing. */
    public Class<?>[] interfaces() {
        return new Class<?>[0];
    }

    /** The name of the database that the vendor URL (after "jdbc:standin:") points at: host, port and database. */
    public abstract String database(String vendorUrl);

    /** Checks the login against the catalog and fails with the vendor's error when it is refused. */
    public void login(Session session, String user, String password) throws SQLException {
    }

    /**
     * The statement as H2 SQL with the same parameter markers: the statement itself when it is
     * not this mapper's, or null when {@link #execute} carries it out.
     */
    public String rewrite(Session session, String sql) throws SQLException {
        return sql;
    }

    /** Carries out a statement that {@link #rewrite} left to it, with its bound parameters. */
    public void execute(Session session, Call call) throws SQLException {
        throw new SQLException("Statement not supported: " + call.sql);
    }
}
