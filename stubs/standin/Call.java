/*
 * Part of the stand-in database driver (see Driver): one execution of a statement that a mapper
 * carries out itself: its SQL and parameters in, its result set, update count, OUT parameter
 * values and messages out.
 */
package standin;

import java.sql.ResultSet;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {

    public final String sql;
    /** Bound parameter values; index 0 holds parameter 1. */
    public final List<Object> params;
    public ResultSet result;
    public int updateCount;
    public final Map<Integer, Object> out = new HashMap<Integer, Object>();
    public SQLWarning warnings;

    Call(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public Object param(int index) {
        return index <= params.size() ? params.get(index - 1) : null;
    }

    /** Adds a server message, as the vendor's driver reports it: a warning on the statement. */
    public void message(String text) {
        SQLWarning warning = new SQLWarning(text);
        if (warnings == null) {
            warnings = warning;
        } else {
            warnings.setNextWarning(warning);
        }
    }
}
