/*
 * Stand-in for an Oracle Apps HRMS database server (vendor folder of the stand-in driver, see
 * standin.Driver; tables and sample data in catalog.sql). It offers connections that are also
 * oracle.jdbc.OracleConnection, and carries out the anonymous PL/SQL blocks and the
 * FND session call that OracleAppsHRMSConnector sends to the HR APIs (create_or_update_phone,
 * update_person, create_employee, update_emp_asg_criteria, the ex-employee termination calls) as
 * changes to the catalog tables, all or nothing per block. Every other statement passes unchanged.
 */
package oraclehrms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;
import standin.Call;
import standin.Session;

public class Mapper extends standin.Mapper {

    /** A block or call of the HR APIs or FND_GLOBAL: this stand-in's own statements. */
    private static final Pattern BLOCK = Pattern.compile("(?is)^\\s*(DECLARE|BEGIN|\\{\\s*CALL)\\b.*\\b(HR_\\w+_API|FND_GLOBAL)\\.\\w+\\s*\\(.*");
    private static final Pattern API_CALL = Pattern.compile("(?s)([\\w.]+)\\s*\\((.*)\\)");
    private static final Pattern NAMED = Pattern.compile("(?s)(\\w+)\\s*=>(.*)");
    private static final Pattern FUNCTION = Pattern.compile("(?is)(to_date|trunc|fnd_profile\\.value_specific)\\s*\\((.*)\\)");
    private static final java.sql.Date END_OF_TIME = java.sql.Date.valueOf("4712-12-31");

    @Override
    public String mode() {
        return "Oracle";
    }

    @Override
    public Class<?>[] interfaces() {
        return new Class<?>[] { OracleConnection.class };
    }

    /** host_port_SID of oracle:thin:@host:port:SID (or @//host:port/service). */
    @Override
    public String database(String vendorUrl) {
        return vendorUrl.substring(vendorUrl.indexOf('@') + 1).replaceFirst("^//", "");
    }

    @Override
    public String rewrite(Session session, String sql) {
        return BLOCK.matcher(sql).matches() ? null : sql;
    }

    /** Runs the block's statements in order; a failure undoes what the block changed. */
    @Override
    public void execute(Session session, Call call) throws SQLException {
        Connection h2 = session.h2;
        boolean autoCommit = h2.getAutoCommit();
        Savepoint start = autoCommit ? null : h2.setSavepoint();
        h2.setAutoCommit(false);
        try {
            new Block(session, call).run();
            if (autoCommit) {
                h2.commit();
            }
        } catch (SQLException | RuntimeException e) {
            if (autoCommit) {
                h2.rollback();
            } else {
                h2.rollback(start);
            }
            throw e;
        } finally {
            h2.setAutoCommit(autoCommit);
        }
    }

    static SQLException ora(int code, String text) {
        return Session.error(String.format("ORA-%05d: %s", code, text), "72000", code);
    }

    /** One anonymous block: its variables, the binds consumed so far, and its API calls. */
    private static class Block {
        private final Session session;
        private final Call call;
        private final Map<String, Object> vars = new HashMap<String, Object>();
        private int bind;

        Block(Session session, Call call) {
            this.session = session;
            this.call = call;
        }

        void run() throws SQLException {
            String sql = call.sql.trim().replaceFirst("(?s)^\\{\\s*(?i:call)(.*)\\}$", "$1");
            for (String statement : split(sql, ';')) {
                statement = statement.trim().replaceFirst("(?is)^((DECLARE|BEGIN|END)\\b\\s*)+", "");
                Matcher api = API_CALL.matcher(statement);
                int assign = statement.indexOf(":=");
                if (statement.isEmpty()) {
                    continue;
                } else if (api.matches() && statement.contains(".")) {
                    invoke(api.group(1).toLowerCase(), api.group(2));
                } else if (assign >= 0) {
                    vars.put(statement.split("\\s+")[0].toLowerCase(), eval(statement.substring(assign + 2)));
                } else {
                    vars.put(statement.split("\\s+")[0].toLowerCase(), null);
                }
            }
        }

        /** Calls the API with its arguments, then hands OUT values to the variables or binds named. */
        private void invoke(String name, String argumentText) throws SQLException {
            Map<String, Object> in = new HashMap<String, Object>();
            Map<String, String> targets = new HashMap<String, String>();
            List<String> arguments = split(argumentText, ',');
            for (int i = 0; i < arguments.size(); i++) {
                Matcher named = NAMED.matcher(arguments.get(i).trim());
                String parameter = named.matches() ? named.group(1).toLowerCase() : String.valueOf(i + 1);
                String expression = (named.matches() ? named.group(2) : arguments.get(i)).trim();
                if (expression.equals("?")) {
                    targets.put(parameter, "?" + (bind + 1));
                } else if (expression.matches("\\w+")) {
                    targets.put(parameter, expression.toLowerCase());
                }
                in.put(parameter, eval(expression));
            }
            Map<String, Object> out = Api.call(session, name, in);
            for (Map.Entry<String, Object> value : out.entrySet()) {
                String target = targets.get(value.getKey());
                if (target != null && target.startsWith("?")) {
                    call.out.put(Integer.valueOf(target.substring(1)), value.getValue());
                } else if (target != null) {
                    vars.put(target, value.getValue());
                }
            }
        }

        private Object eval(String expression) throws SQLException {
            String e = expression.trim();
            String lower = e.toLowerCase();
            Matcher function = FUNCTION.matcher(e);
            if (e.equals("?")) {
                // Every `?` takes the next bind in order, whether it stands alone or inside a
                // function call, so the bind count follows the order of the placeholders in the
                // text. Oracle JDBC binds positionally in the same way.
                return call.param(++bind);
            } else if (function.matches()) {
                Object value = eval(function.group(2));
                switch (function.group(1).toLowerCase()) {
                case "to_date":
                    return toDate(value);
                case "trunc":
                    // TRUNC here only takes a date, since `day` casts its argument to
                    // `java.util.Date`. Oracle's TRUNC also accepts a number and truncates it.
                    return Api.day(value);
                default:
                    return Api.profile(session, (String) value);
                }
            } else if (lower.equals("sysdate")) {
                // SYSDATE gives a `Timestamp` that keeps milliseconds. Oracle's SYSDATE is a DATE
                // holding whole seconds only.
                return new java.sql.Timestamp(System.currentTimeMillis());
            } else if (lower.equals("null")) {
                return null;
            } else if (lower.equals("true") || lower.equals("false")) {
                return Boolean.valueOf(lower);
            } else if (e.startsWith("'") && e.endsWith("'")) {
                // The literal `''` gives an empty Java string here. Oracle treats an empty string
                // literal as NULL.
                return e.substring(1, e.length() - 1).replace("''", "'");
            } else if (e.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(e);
            } else if (vars.containsKey(lower)) {
                return vars.get(lower);
            }
            // The message carries only the PLS-00201 text. Oracle's ORA-06550 message puts the
            // line and column of the failing identifier before it.
            throw ora(6550, "PLS-00201: identifier '" + e + "' must be declared");
        }

        /** TO_DATE of text in the session's default format (DD-MON-YYYY) or of a date. */
        private static Object toDate(Object value) throws SQLException {
            if (value instanceof String) {
                try {
                    // `SimpleDateFormat` is lenient by default, so an out-of-range day such as
                    // 32-JAN-2020 rolls over into the next month. Oracle's TO_DATE rejects such a
                    // day with an error.
                    return new java.sql.Date(new SimpleDateFormat("dd-MMM-yyyy").parse((String) value).getTime());
                } catch (ParseException e) {
                    throw ora(1858, "a non-numeric character was found where a numeric was expected");
                }
            }
            return value;
        }

        /** The parts of the text between separators that stand outside parentheses and quotes. */
        private static List<String> split(String text, char separator) {
            List<String> parts = new ArrayList<String>();
            int depth = 0;
            boolean quoted = false;
            StringBuilder part = new StringBuilder();
            for (char c : text.toCharArray()) {
                quoted ^= c == '\'';
                depth += quoted ? 0 : c == '(' ? 1 : c == ')' ? -1 : 0;
                if (c == separator && depth == 0 && !quoted) {
                    parts.add(part.toString());
                    part.setLength(0);
                } else {
                    part.append(c);
                }
            }
            parts.add(part.toString());
            return parts;
        }
    }

    /** The HR APIs and FND_GLOBAL: each works on the catalog tables and returns its OUT values. */
    private static class Api {

        static Map<String, Object> call(Session session, String name, Map<String, Object> in) throws SQLException {
            Map<String, Object> out = new HashMap<String, Object>();
            switch (name) {
            case "fnd_global.apps_initialize":
                // Only positional arguments are read here, so a call written with named notation
                // such as `user_id => 1` leaves all three values null. The real
                // `FND_GLOBAL.APPS_INITIALIZE` accepts named parameters.
                session.state.put("USER_ID", in.get("1"));
                session.state.put("RESP_ID", in.get("2"));
                session.state.put("RESP_APPL_ID", in.get("3"));
                break;
            case "hr_phone_api.create_or_update_phone":
                phone(session, in, out);
                break;
            case "hr_person_api.update_person":
                updatePerson(session, in, out);
                break;
            case "hr_employee_api.create_employee":
                createEmployee(session, in, out);
                break;
            case "hr_assignment_api.update_emp_asg_criteria":
                updateAssignment(session, in, out);
                break;
            case "hr_ex_employee_api.actual_termination_emp":
            case "hr_ex_employee_api.update_term_details_emp":
            case "hr_ex_employee_api.final_process_emp":
                terminate(session, name.substring(name.indexOf('.') + 1), in, out);
                break;
            default:
                throw ora(6550, "PLS-00201: identifier '" + name.toUpperCase() + "' must be declared");
            }
            return out;
        }

        /** The value of the profile option for the session's user, else responsibility, else site. */
        static Object profile(Session session, String option) throws SQLException {
            return session.value("SELECT PROFILE_OPTION_VALUE FROM FND_PROFILE_OPTION_VALUES WHERE PROFILE_OPTION_NAME = ?"
                    + " AND ((LEVEL_ID = 10004 AND LEVEL_VALUE = ?) OR (LEVEL_ID = 10003 AND LEVEL_VALUE = ?) OR LEVEL_ID = 10001)"
                    + " ORDER BY LEVEL_ID DESC", option, session.state.getOrDefault("USER_ID", -1), session.state.getOrDefault("RESP_ID", -1));
        }

        private static void phone(Session session, Map<String, Object> in, Map<String, Object> out) throws SQLException {
            Object id = in.get("p_phone_id");
            if (id == null) {
                if (!"PER_ALL_PEOPLE_F".equals(in.get("p_parent_table"))
                        || count(session, "SELECT COUNT(*) FROM PER_ALL_PEOPLE_F WHERE PERSON_ID = ?", in.get("p_parent_id")) == 0) {
                    throw ora(20001, "The parent record " + in.get("p_parent_id") + " does not exist.");
                }
                id = session.value("SELECT NEXT VALUE FOR PER_PHONES_S FROM DUAL");
                session.update("INSERT INTO PER_PHONES (PHONE_ID, DATE_FROM, PHONE_TYPE, PHONE_NUMBER, PARENT_ID, PARENT_TABLE, OBJECT_VERSION_NUMBER)"
                        + " VALUES (?, ?, ?, ?, ?, ?, 1)", id, day(in.get("p_date_from")), in.get("p_phone_type"), in.get("p_phone_number"),
                        in.get("p_parent_id"), in.get("p_parent_table"));
                out.put("p_object_version_number", 1);
            } else {
                long version = number(in.get("p_object_version_number")) + 1;
                if (session.update("UPDATE PER_PHONES SET PHONE_NUMBER = ?, DATE_FROM = ?, OBJECT_VERSION_NUMBER = ? WHERE PHONE_ID = ?"
                        + " AND OBJECT_VERSION_NUMBER = ?", in.get("p_phone_number"), day(in.get("p_date_from")), version, id, version - 1) == 0) {
                    throw locked("phone " + id);
                }
                out.put("p_object_version_number", version);
            }
            out.put("p_phone_id", id);
        }

        /** Sets the e-mail address, date-tracked: CORRECTION changes the row, the UPDATE modes start a new one. */
        private static void updatePerson(Session session, Map<String, Object> in, Map<String, Object> out) throws SQLException {
            java.sql.Date day = day(in.get("p_effective_date"));
            Object person = in.get("p_person_id");
            String mode = String.valueOf(in.get("p_datetrack_update_mode"));
            java.sql.Date start = current(session, "PER_ALL_PEOPLE_F", "PERSON_ID", person, day, in.get("p_object_version_number"));
            if (mode.startsWith("UPDATE") && !mode.equals("UPDATE_OVERRIDE") && !start.toLocalDate().equals(day.toLocalDate())) {
                if (mode.equals("UPDATE") && count(session, "SELECT COUNT(*) FROM PER_ALL_PEOPLE_F WHERE PERSON_ID = ? AND EFFECTIVE_START_DATE > ?", person, day) > 0) {
                    throw ora(20001, "The datetrack mode UPDATE is not valid: the person has future changes.");
                }
                split(session, "PER_ALL_PEOPLE_F", "PERSON_ID", person, start, day);
                start = day;
            } else if (!mode.equals("CORRECTION")) {
                throw ora(20001, "The datetrack mode " + mode + " is not valid for the row starting " + start + ".");
            }
            long version = number(in.get("p_object_version_number")) + 1;
            session.update("UPDATE PER_ALL_PEOPLE_F SET EMAIL_ADDRESS = ?, OBJECT_VERSION_NUMBER = ? WHERE PERSON_ID = ? AND EFFECTIVE_START_DATE = ?",
                    in.get("p_email_address"), version, person, start);
            out.put("p_object_version_number", version);
            out.put("p_effective_start_date", start);
            out.put("p_full_name", session.value("SELECT FULL_NAME FROM PER_ALL_PEOPLE_F WHERE PERSON_ID = ? AND EFFECTIVE_START_DATE = ?", person, start));
        }

        /** Hires a person into the session's business group: person, type usage, period of service, assignment, work phone. */
        private static void createEmployee(Session session, Map<String, Object> in, Map<String, Object> out) throws SQLException {
            Object group = in.get("p_business_group_id");
            java.sql.Date hire = day(in.get("p_hire_date"));
            if (group == null) {
                throw ora(20001, "The business group is not set for this session (profile PER_BUSINESS_GROUP_ID).");
            } else if (in.get("p_last_name") == null) {
                throw ora(20001, "The last name must be given.");
            }
            Object type = session.value("SELECT PERSON_TYPE_ID FROM PER_PERSON_TYPES WHERE BUSINESS_GROUP_ID = ? AND SYSTEM_PERSON_TYPE = 'EMP'"
                    + " AND DEFAULT_FLAG = 'Y'", group);
            Object person = session.value("SELECT NEXT VALUE FOR PER_PEOPLE_S FROM DUAL");
            Object service = session.value("SELECT NEXT VALUE FOR PER_PERIODS_OF_SERVICE_S FROM DUAL");
            Object assignment = session.value("SELECT NEXT VALUE FOR PER_ASSIGNMENTS_S FROM DUAL");
            String number = person.toString();
            String fullName = in.get("p_last_name") + ", " + in.get("p_first_name") + (in.get("p_middle_names") == null ? "" : " " + in.get("p_middle_names"));
            session.update("INSERT INTO PER_ALL_PEOPLE_F (PERSON_ID, EFFECTIVE_START_DATE, EFFECTIVE_END_DATE, BUSINESS_GROUP_ID, PERSON_TYPE_ID,"
                    + " EMPLOYEE_NUMBER, FULL_NAME, LAST_NAME, FIRST_NAME, MIDDLE_NAMES, KNOWN_AS, TITLE, SEX, EMAIL_ADDRESS, DATE_OF_BIRTH,"
                    + " CURRENT_EMPLOYEE_FLAG, CREATED_BY, OBJECT_VERSION_NUMBER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'Y', ?, 1)",
                    person, hire, END_OF_TIME, group, type, number, fullName, in.get("p_last_name"), in.get("p_first_name"), in.get("p_middle_names"),
                    in.get("p_known_as"), in.get("p_title"), in.get("p_sex"), in.get("p_email_address"), in.get("p_date_of_birth"),
                    session.state.getOrDefault("USER_ID", -1));
            session.update("INSERT INTO PER_PERSON_TYPE_USAGES_F VALUES (?, ?, ?, ?)", person, type, hire, END_OF_TIME);
            session.update("INSERT INTO PER_PERIODS_OF_SERVICE (PERIOD_OF_SERVICE_ID, PERSON_ID, BUSINESS_GROUP_ID, DATE_START, OBJECT_VERSION_NUMBER)"
                    + " VALUES (?, ?, ?, ?, 1)", service, person, group, hire);
            session.update("INSERT INTO PER_ALL_ASSIGNMENTS_F (ASSIGNMENT_ID, EFFECTIVE_START_DATE, EFFECTIVE_END_DATE, PERSON_ID, BUSINESS_GROUP_ID,"
                    + " ORGANIZATION_ID, ASSIGNMENT_STATUS_TYPE_ID, ASSIGNMENT_NUMBER, ASSIGNMENT_TYPE, PRIMARY_FLAG, PERIOD_OF_SERVICE_ID, OBJECT_VERSION_NUMBER)"
                    + " SELECT ?, ?, ?, ?, ?, ?, MIN(ASSIGNMENT_STATUS_TYPE_ID), ?, 'E', 'Y', ?, 1 FROM PER_ASSIGNMENT_STATUS_TYPES"
                    + " WHERE PER_SYSTEM_STATUS = 'ACTIVE_ASSIGN'", assignment, hire, END_OF_TIME, person, group, group, number, service);
            if (in.get("p_work_telephone") != null) {
                session.update("INSERT INTO PER_PHONES (PHONE_ID, DATE_FROM, PHONE_TYPE, PHONE_NUMBER, PARENT_ID, PARENT_TABLE, OBJECT_VERSION_NUMBER)"
                        + " VALUES (NEXT VALUE FOR PER_PHONES_S, ?, 'W1', ?, ?, 'PER_ALL_PEOPLE_F', 1)", hire, in.get("p_work_telephone"), person);
            }
            out.put("p_person_id", person);
            out.put("p_employee_number", number);
            out.put("p_assignment_id", assignment);
            out.put("p_per_object_version_number", 1);
            out.put("p_asg_object_version_number", 1);
            out.put("p_per_effective_start_date", hire);
            out.put("p_per_effective_end_date", END_OF_TIME);
            out.put("p_full_name", fullName);
            out.put("p_assignment_number", number);
        }

        /** Sets the job of the assignment row in force at the effective date (CORRECTION). */
        private static void updateAssignment(Session session, Map<String, Object> in, Map<String, Object> out) throws SQLException {
            java.sql.Date day = day(in.get("p_effective_date"));
            Object assignment = in.get("p_assignment_id");
            if (!"CORRECTION".equals(in.get("p_datetrack_update_mode"))) {
                throw ora(20001, "The datetrack mode " + in.get("p_datetrack_update_mode") + " is not valid here.");
            } else if (count(session, "SELECT COUNT(*) FROM PER_JOBS WHERE JOB_ID = ?", in.get("p_job_id")) == 0) {
                throw ora(20001, "The job " + in.get("p_job_id") + " does not exist.");
            }
            java.sql.Date start = current(session, "PER_ALL_ASSIGNMENTS_F", "ASSIGNMENT_ID", assignment, day, in.get("p_object_version_number"));
            long version = number(in.get("p_object_version_number")) + 1;
            session.update("UPDATE PER_ALL_ASSIGNMENTS_F SET JOB_ID = ?, OBJECT_VERSION_NUMBER = ? WHERE ASSIGNMENT_ID = ? AND EFFECTIVE_START_DATE = ?",
                    in.get("p_job_id"), version, assignment, start);
            out.put("p_object_version_number", version);
            out.put("p_effective_start_date", start);
        }

        /**
         * The three steps of ending a period of service. The actual termination ends the person's
         * employee rows and type usage at the date and makes the person an ex-employee from the
         * next day; the final process ends the assignments.
         */
        private static void terminate(Session session, String step, Map<String, Object> in, Map<String, Object> out) throws SQLException {
            Object service = in.get("p_period_of_service_id");
            long version = number(in.get("p_object_version_number"));
            Object person;
            Object terminated;
            try (ResultSet row = session.query("SELECT PERSON_ID, ACTUAL_TERMINATION_DATE FROM PER_PERIODS_OF_SERVICE"
                    + " WHERE PERIOD_OF_SERVICE_ID = ? AND OBJECT_VERSION_NUMBER = ?", service, version)) {
                if (!row.next()) {
                    throw locked("period of service " + service);
                }
                person = row.getObject(1);
                terminated = row.getObject(2);
            }
            if (step.equals("actual_termination_emp")) {
                java.sql.Date day = day(in.get("p_actual_termination_date"));
                java.sql.Date next = java.sql.Date.valueOf(day.toLocalDate().plusDays(1));
                java.sql.Date start = day(session.value("SELECT p.EFFECTIVE_START_DATE FROM PER_ALL_PEOPLE_F p"
                        + " JOIN PER_PERSON_TYPES t ON t.PERSON_TYPE_ID = p.PERSON_TYPE_ID WHERE p.PERSON_ID = ? AND t.SYSTEM_PERSON_TYPE = 'EMP'"
                        + " AND ? BETWEEN p.EFFECTIVE_START_DATE AND p.EFFECTIVE_END_DATE AND p.EFFECTIVE_END_DATE > ?", person, day, day));
                if (terminated != null || start == null) {
                    throw ora(20001, "Person type must be a type of EMP at actual termination date");
                } else if (!"EX_EMP".equals(session.value("SELECT SYSTEM_PERSON_TYPE FROM PER_PERSON_TYPES WHERE PERSON_TYPE_ID = ?", in.get("p_person_type_id")))) {
                    throw ora(20001, "The person type " + in.get("p_person_type_id") + " is not a type of EX_EMP.");
                }
                split(session, "PER_ALL_PEOPLE_F", "PERSON_ID", person, start, next);
                session.update("UPDATE PER_ALL_PEOPLE_F SET PERSON_TYPE_ID = ?, CURRENT_EMPLOYEE_FLAG = NULL, OBJECT_VERSION_NUMBER = OBJECT_VERSION_NUMBER + 1"
                        + " WHERE PERSON_ID = ? AND EFFECTIVE_START_DATE = ?", in.get("p_person_type_id"), person, next);
                session.update("UPDATE PER_PERSON_TYPE_USAGES_F SET EFFECTIVE_END_DATE = ? WHERE PERSON_ID = ? AND EFFECTIVE_END_DATE > ?", day, person, day);
                session.update("INSERT INTO PER_PERSON_TYPE_USAGES_F VALUES (?, ?, ?, ?)", person, in.get("p_person_type_id"), next, END_OF_TIME);
                session.update("UPDATE PER_PERIODS_OF_SERVICE SET ACTUAL_TERMINATION_DATE = ? WHERE PERIOD_OF_SERVICE_ID = ?", day, service);
            } else if (terminated == null) {
                throw ora(20001, "The period of service " + service + " has not been terminated.");
            } else if (step.equals("update_term_details_emp")) {
                session.update("UPDATE PER_PERIODS_OF_SERVICE SET NOTIFIED_TERMINATION_DATE = ? WHERE PERIOD_OF_SERVICE_ID = ?",
                        day(in.get("p_notified_termination_date")), service);
            } else {
                java.sql.Date day = day(in.get("p_final_process_date"));
                session.update("UPDATE PER_PERIODS_OF_SERVICE SET FINAL_PROCESS_DATE = ? WHERE PERIOD_OF_SERVICE_ID = ?", day, service);
                session.update("UPDATE PER_ALL_ASSIGNMENTS_F SET EFFECTIVE_END_DATE = ? WHERE PERIOD_OF_SERVICE_ID = ? AND EFFECTIVE_END_DATE > ?",
                        day, service, day);
            }
            session.update("UPDATE PER_PERIODS_OF_SERVICE SET OBJECT_VERSION_NUMBER = ? WHERE PERIOD_OF_SERVICE_ID = ?", version + 1, service);
            out.put("p_object_version_number", version + 1);
        }

        /** The start of the row in force at the day, which must carry the given object version number. */
        private static java.sql.Date current(Session session, String table, String key, Object id, java.sql.Date day, Object version) throws SQLException {
            try (ResultSet row = session.query("SELECT EFFECTIVE_START_DATE, OBJECT_VERSION_NUMBER FROM " + table + " WHERE " + key
                    + " = ? AND ? BETWEEN EFFECTIVE_START_DATE AND EFFECTIVE_END_DATE", id, day)) {
                if (!row.next()) {
                    throw ora(20001, "No row of " + table + " for " + key + " " + id + " is in force on " + day + ".");
                } else if (row.getLong(2) != number(version)) {
                    throw locked(table + " " + id);
                }
                return day(row.getTimestamp(1));
            }
        }

        /** Ends the row that starts at start the day before day, and copies it to a row from day. */
        private static void split(Session session, String table, String key, Object id, java.sql.Date start, java.sql.Date day) throws SQLException {
            List<String> columns = new ArrayList<String>();
            try (ResultSet names = session.query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION", table)) {
                while (names.next()) {
                    columns.add(names.getString(1));
                }
            }
            String copy = String.join(", ", columns).replace("EFFECTIVE_START_DATE", "CAST(? AS DATE)");
            session.update("INSERT INTO " + table + " (" + String.join(", ", columns) + ") SELECT " + copy + " FROM " + table + " WHERE " + key
                    + " = ? AND EFFECTIVE_START_DATE = ?", day, id, start);
            session.update("UPDATE " + table + " SET EFFECTIVE_END_DATE = ? WHERE " + key + " = ? AND EFFECTIVE_START_DATE = ?",
                    java.sql.Date.valueOf(day.toLocalDate().minusDays(1)), id, start);
        }

        private static SQLException locked(String what) {
            return ora(20001, "The object version number of " + what + " does not match: the row was changed by another user.");
        }

        private static long count(Session session, String sql, Object... params) throws SQLException {
            return ((Number) session.value(sql, params)).longValue();
        }

        static long number(Object value) {
            return new BigDecimal(String.valueOf(value).trim()).longValue();
        }

        /** The date without its time of day, or null. */
        static java.sql.Date day(Object value) {
            return value == null ? null : java.sql.Date.valueOf(new java.sql.Date(((java.util.Date) value).getTime()).toLocalDate());
        }
    }
}
