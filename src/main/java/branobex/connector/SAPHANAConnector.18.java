package branobex.connector;

import connector.common.Util;
import connector.common.logging.ConnectorLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import branobex.object.Filter;
import branobex.object.Schema;
import branobex.tools.Message;

/**
 * This is an agent-less, JDBC-based connector to manage SAP HANA server.
 */

public class SAPHANAConnector extends JDBCConnector {

  // Logger to be used
  private static final ConnectorLogger log = ConnectorLogger.getLogger(SAPHANAConnector.class);
  
	private long _lastEntityName = 0;

	private int _pwdLockTimeVal;

	// Maximum times allowed to retry a password.
	private String _maxConnectAttempts;

	// Flag to check if the terminated accounts need to be managed/aggregated
	private boolean _manageTerminatedAccounts;

	// Flag to check if the future dated accounts need to be managed/aggregated
	private boolean manageFutureDatedAccounts;

	// Date for which terminated records needs to be aggregated - any accounts that is valid_until greather than this date will be aggregated.
	private String _effectiveDateForTerminatedAccounts;

	//The list of all queries to be used for different iteration methods
	private Map<String, String> queryMap;

	// Represents the type of object to be processed
	enum ObjectType {
		UNKNOWN,
		ACCOUNT,
		CATALOG_ROLE,
		REPOSITORY_ROLE,
	}

	/**
	 * Defines the type of object we are currently managing. We use this to determine which SQL to retrieve.
	 */
	private ObjectType _currObjType;

	private String returnSQLForAggregationOrGet(Schema schema, Filter filters, Map<String, Object> requestedAttributeIndicies, Connection connection)
			throws ConnectorException, SQLException {
		// Only use the account query stuff if we're in the right schema
		if (_currObjType == ObjectType.ACCOUNT && _lastEntityName == 0) {
			// A zero _lastEntityName with the account schema selects the single-user query, which
			// binds one user_id.
			return getObjectSQL(schema, filters, requestedAttributeIndicies, connection);
		} else {
			if(_currObjType == ObjectType.ACCOUNT && _lastEntityName != 0) {
				logActiveAccounts(connection, "SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp OR valid_until IS NULL)) ");
			}

      if (_currObjType == ObjectType.ACCOUNT && (_manageTerminatedAccounts || manageFutureDatedAccounts)) {

        // Built before the counts below because building the queries reads and checks the
        // effective date for terminated accounts.
        initializeMapWithQueries(schema, filters, requestedAttributeIndicies, connection);

        if(_manageTerminatedAccounts) {
          // Counts currently valid accounts plus those whose valid_until falls after the effective
          // date but before now; the placeholder takes a MM/DD/YYYY date.
          logTerminatedAccounts(connection, "SELECT (SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp OR valid_until IS NULL)) ) + (SELECT COUNT(*) FROM USERS WHERE valid_until > TO_TIMESTAMP(TO_DATE(?, 'MM/DD/YYYY')) AND valid_until < current_timestamp) AS ROWCOUNT FROM dummy");
        }

        if(manageFutureDatedAccounts) {
          // Counts currently valid accounts plus not-yet-valid ones whose validity has not already
          // ended.
          logFutureDatedAccounts(connection, "SELECT (SELECT COUNT(*) AS ROWCOUNT FROM USERS WHERE (valid_from <= current_timestamp AND (valid_until >= current_timestamp \nOR valid_until IS NULL)) ) + (SELECT COUNT(*) FROM USERS WHERE valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL)) AS ROWCOUNT \n" +
              "FROM dummy");
        }

        return iterateActiveAccountSQL(schema, filters, requestedAttributeIndicies, connection);
      }
      else {
        return iterateObjectsSQL(schema, filters, requestedAttributeIndicies, connection);
			}
		}
	}

	/**
	 * Method used to generate a list of SQL queries to be used for account iteration during aggregation
	 */
	private void initializeMapWithQueries(Schema schema, Filter filters, Map<String, Object> requestedAttributeIndicies, Connection connection)
			throws ConnectorException, SQLException {
		String sql = null;
		// Rebuilt on every call, so it only holds keys for the flags that are enabled now.
		queryMap = new HashMap<>();

		//Generate SQL to retrieve terminated users
		if(_manageTerminatedAccounts) {
			log.info(()->"Flag for aggregating terminated accounts has been enabled.");
			initializeAndValidateDateForTerminatedAccounts(connection);

			sql = iterateTerminatedAccountSQL(schema, filters, requestedAttributeIndicies, connection);
			queryMap.put("terminatedUsersSQL", sql);
		}

		//Generate SQL to retrieve future dated users
		if(manageFutureDatedAccounts) {
			log.info(()->"Flag for aggregating future dated accounts has been enabled.");

			sql = iterateFutureDatedAccountSQL(schema, filters, requestedAttributeIndicies, connection);
			queryMap.put("futureDatedUsersSQL", sql);
		}
	}

	/**
	 * Method used to validate the input date of terminated records and generate error wherever required
	 */
	private void initializeAndValidateDateForTerminatedAccounts(Connection connection) throws ConnectorException, SQLException {
		_effectiveDateForTerminatedAccounts = Util.otos(getAttribute("effectiveDateForTerminatedAccounts"));

		if (Util.isNullOrEmpty(_effectiveDateForTerminatedAccounts)) {
			//Use system date as effective date for terminated records
			String systemDate = null;
			try {
				log.debug(()-> "Effective date for aggregating terminated records has not been provided, so assume date to be system date");

				// Java's MM/dd/yyyy matches HANA's MM/DD/YYYY; in Java, lowercase mm would mean
				// minutes and uppercase DD day-of-year.
				SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
				systemDate = getSystemDateInSpecifiedFormat(connection, "MM/DD/YYYY");
				Date date = dFormat.parse(systemDate);
				// The parse-then-format round trip leaves the date in the Java pattern's form.
				_effectiveDateForTerminatedAccounts = dFormat.format(date);
				HashMap attributeToAddMap = new HashMap();
				attributeToAddMap.put("effectiveDateForTerminatedAccounts", _effectiveDateForTerminatedAccounts);
				// Stored in connector state so later runs reuse this date instead of falling back
				// to the system date again.
				saveConnectorState(attributeToAddMap);
			} catch (java.text.ParseException e) {
				String systemDateToLog = systemDate;
				log.error(()->"Exception while parsing system date: "+ systemDateToLog, e);
			}
		} else {
			// Validate the input if a date for retrieval of terminated accounts is passed.
			String datePattern = "[0-9]{1,2}/[0-9]{1,2}/[0-9]{4}";
			String exceptionMessage = "con_saphana_invalid_date_format_error";
			String possibleSuggestion = "con_saphana_invalid_date_format_suggestion";

			if(!_effectiveDateForTerminatedAccounts.matches(datePattern)) {
				// The connection is closed before throwing, so callers get no open connection
				// back.
				closeConnection(connection);
				log.error(()-> ""+ exceptionMessage +". "+possibleSuggestion);
				throw new InvalidConfigurationException(Message.error(exceptionMessage, (Object) null).toString(), possibleSuggestion, null);
			}

			// Three tokens follows the rule in isSQLInjectionSafe's doc for input that may contain
			// single quotes.
			if(!isSQLInjectionSafe(connection, _effectiveDateForTerminatedAccounts, 3)) {
				closeConnection(connection);
				log.error(()-> "Date input " + _effectiveDateForTerminatedAccounts + " configured for aggregating terminated records was found to be unsafe. "+ exceptionMessage + ". "+possibleSuggestion);
				throw new InvalidConfigurationException(exceptionMessage, possibleSuggestion, null);
			}
		}
	}

	/**
	 * Method used to retrieve system date in the given format
	 */
	private String getSystemDateInSpecifiedFormat(Connection connection, String format) throws SQLException, ConnectorException {
		String systemDate =  null;
		PreparedStatement statement = null;
		ResultSet result = null;
		// The format is spliced into the SQL text rather than bound; the only caller here passes a
		// constant.
		String querySystemDate = "SELECT TO_VARCHAR(TO_DATE(current_date), '" + format + "') \""+
				"SYSTEM_DATE" + "\" FROM DUMMY";

		try {
			log.debug(()-> "Query to retrieve system date is : "+querySystemDate);
      statement = connection.prepareStatement(querySystemDate);
			result = executeStatement(statement, true);
			if (result.next()) {
				systemDate = result.getString("SYSTEM_DATE");
				String systemDateToLog = systemDate;
				log.debug(()-> "System date is : "+systemDateToLog);
      }
		} finally {
      closeStatement(statement);
			closeResult(result);
		}
    return systemDate;
	}

	/**
	 * Used to validate if the input can be passed to PreparedStatement
	 * @param expectedTokens The ESCAPE_SINGLE_QUOTES function converts all single quotes to two single quotes. If text with single or double quotes is converted,
	 *        expectedTokens must be set to at least 3 or 2 for single and double quotes respectively, or to the maximum expected single or double quote occurrences plus 1.
	 */
	private boolean isSQLInjectionSafe(Connection connection, String inputToValidate, int expectedTokens) throws SQLException, ConnectorException {
		boolean isSafe = false;
		PreparedStatement statement = null;
			ResultSet result = null;
		String queryToPreventSQLInjection = "SELECT IS_SQL_INJECTION_SAFE(ESCAPE_DOUBLE_QUOTES(ESCAPE_SINGLE_QUOTES(?))," + expectedTokens + ") \"IS_SAFE\"" +
				"FROM DUMMY;";
		try {
			statement = connection.prepareStatement(queryToPreventSQLInjection);
			statement.setString(1, inputToValidate);
			result = executeStatement(statement, true);
			if (result.next()) {
				String isInputSafe = result.getString("IS_SAFE");
				// Only the string "1" counts as safe; a null, empty or other value returns false.
				if (!(Util.isNothing(isInputSafe)) && isInputSafe.equals("1"))
					isSafe = true;
			}
		} finally {
      closeStatement(statement);
			closeResult(result);
		}
    return isSafe;
	}

	private String getObjectSQL(Schema schema, Filter filters, Map<String, Object> requestedAttributeIndicies, Connection connection)
			throws ConnectorException, SQLException {
		List<String> parameters = getCustomUserParameters(schema);

		StringBuilder sql = new StringBuilder();
		// Build column list string
		String csvList = buildColumnNames(schema, requestedAttributeIndicies, connection);
		// Without a column list, the query selects every column with no GROUP BY, so the status
		// expression is not aggregated.
		if(csvList == null) {
			sql.append("select ");
			sql.append("*,");
		} else {
			sql.append("select ");
			sql.append(csvList);
			// Each MAX(case ...) turns one user_parameters row into a column, leaving one row per
			// user after grouping.
			sql.append(" ,MAX(case when parameter = 'TIME ZONE' then userparam.value end) TIME_ZONE, MAX(case when parameter = 'CLIENT' then userparam.value end) SESSION_CLIENT, MAX(case when parameter = 'EMAIL ADDRESS' then userparam.value end) EMAIL_ADDRESS");
			if(!Util.isEmpty(parameters)) {
				for(String param: parameters) {
					// The double-quoted alias keeps the parameter name's exact case as the column
					// name.
					sql.append(", MAX(case when parameter = '"+param+"' then userparam.value end) \""+param+"\"");
				}
			}

			// Prefixes the status expression below, giving MAX((case ...)) so it is valid
			// alongside GROUP BY.
			sql.append(", MAX");
		}
		// Expression to calculate the USER_STATUS. If the value of invalid connect attempt is greater than equal to the configured maximum connect attempts
	  // and if the value of the Password Lock Time is -1 or the difference between time of the failed attempt of password and current time is less than
	  // the value of the Password Lock Time value, then USER_STATUS = 2. If 'USER_DEACTIVATED' is true then USER_STATUS = 1. If the user is not yet valid
	  // or has expired then USER_STATUS = 3, otherwise USER_STATUS = 0.
	  sql.append("(case when ((user.INVALID_CONNECT_ATTEMPTS >= " + _maxConnectAttempts + " ) AND ");
	  // A lock time of -1 keeps the lock with no time limit; otherwise the lock lasts that many
	  // seconds after the last failed attempt.
	  sql.append("(( " + _pwdLockTimeVal + " = -1) OR (SECONDS_BETWEEN(user.LAST_INVALID_CONNECT_ATTEMPT,CURRENT_TIMESTAMP) < " + _pwdLockTimeVal + " ))) THEN 2");
	  sql.append(" when USER_DEACTIVATED = 'TRUE' THEN 1");
	  // Status 3 covers users not yet valid and users whose validity has already ended.
	  sql.append(" when (user.valid_from > current_timestamp and (valid_until > current_timestamp or valid_until is NULL)) or  (user.valid_from < current_timestamp and user.valid_until < current_timestamp) THEN 3 ");
	  sql.append(" ELSE 0 END) USER_STATUS from");
		sql.append(" users user left join user_parameters userparam on user.user_name=userparam.user_name ");
	  // The single placeholder is the user_id of the one account being fetched.
	  sql.append(" where user.user_id = ? ");

		if(csvList != null) {
			sql.append("group by "+csvList);
		}
		sql.append(" order by user_id ");
		return sql.toString();
	}
}
