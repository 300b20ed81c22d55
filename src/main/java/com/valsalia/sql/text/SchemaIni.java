/*
 * Parses a schema.ini file into one set of properties per section and turns each section into a
 * create table statement for a text-file table. parseSchema reads the file line by line into a
 * Hashtable that maps section names to Properties, and buildSchemaSql walks that table. For each
 * section, buildTableSql assembles a statement from the format keys and the numbered column
 * entries, and buildColumnDef with toSqlType turns each column entry into a column definition. The
 * Format value picks delimited or fixed-width layout, which changes the type mapping and the width
 * rules. Pseudo-columns (_StuffedColumn, _CSV_Header, _CSV_Separator) carry the layout into the
 * statement; all methods are static and share no state.
 */
package com.valsalia.sql.text;

import com.caigen.global.CharsetUtil;
import com.caigen.global.ErrorFactory;
import com.caigen.global.LineBuffer;
import com.caigen.global.ObjectList;
import com.caigen.global.StringUtil;
import com.valsalia.common.FileEntry;
import com.valsalia.common.FileOpener;
import com.valsalia.common.LineReader;
import com.valsalia.common.OpenOptions;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads the sections of a schema.ini file and builds create table statements
 * from them.
 */
class SchemaIni {
    /**
     * Property names in the exact spelling that parseSchema stores them under through
     * canonicalKey, so getProperty with these constants finds entries written in any case.
     */
    private final static String COL_NAME_HEADER = "ColNameHeader";

    private final static String MAX_SCAN_ROWS = "MaxScanRows";

    private final static String CHARACTERSET_KEY = "CHARACTERSET";

    private final static String FORMAT_KEY = "FORMAT";

    private final static String DATE_TIME_FORMAT_KEY = "DateTimeFormat";

    private final static String NUMBER_DIGITS_KEY = "NumberDigits";

    private final static String CURRENCY_DIGITS_KEY = "CurrencyDigits";

    /**
     * Scale used for currency and numeric columns when the section has no CurrencyDigits entry.
     */
    private final static String DEFAULT_DIGITS = "2";

    /**
     * Returns the stored spelling of a known property name matched in any case, so lookups through
     * the constants find it. Any other key comes back unchanged, e.g. "colnameheader" becomes
     * "ColNameHeader".
     */
    private static String canonicalKey(String key) {
        if (key.equalsIgnoreCase(COL_NAME_HEADER))
            return COL_NAME_HEADER;
        if (key.equalsIgnoreCase(MAX_SCAN_ROWS))
            return MAX_SCAN_ROWS;
        if (key.equalsIgnoreCase(CHARACTERSET_KEY))
            return CHARACTERSET_KEY;
        if (key.equalsIgnoreCase(FORMAT_KEY))
            return FORMAT_KEY;
        if (key.equalsIgnoreCase(DATE_TIME_FORMAT_KEY))
            return DATE_TIME_FORMAT_KEY;
        if (key.equalsIgnoreCase(NUMBER_DIGITS_KEY))
            return NUMBER_DIGITS_KEY;
        if (key.equalsIgnoreCase(CURRENCY_DIGITS_KEY))
            return CURRENCY_DIGITS_KEY;
        return key;
    }

    /**
     * Maps a schema.ini type name, compared ignoring case, to an SQL type name; strict is true for
     * fixed-width or empty-delimiter tables.
     */
    private static String toSqlType(String ini_type, boolean strict)
            throws SQLException {
        // fixed width numbers are all mapped to NUMERIC
        if (strict) {
            if (ini_type.equalsIgnoreCase("short")
                    || ini_type.equalsIgnoreCase("integer")
                    || ini_type.equalsIgnoreCase("long")
                    || ini_type.equalsIgnoreCase("single")
                    || ini_type.equalsIgnoreCase("double")
                    || ini_type.equalsIgnoreCase("real")
                    || ini_type.equalsIgnoreCase("float")) {
                return "NUMERIC";
            }
        }
        // In strict mode the seven numeric names have already returned NUMERIC; byte and currency
        // are not in that list and map the same way in both modes.
        if (ini_type.equalsIgnoreCase("bit"))
            return "BIT";
        if (ini_type.equalsIgnoreCase("byte"))
            return ("INTEGER");
        if (ini_type.equalsIgnoreCase("short"))
            return ("INTEGER");
        if (ini_type.equalsIgnoreCase("long"))
            return ("BIGINT");
        if (ini_type.equalsIgnoreCase("currency"))
            return ("NUMERIC");
        if (ini_type.equalsIgnoreCase("single"))
            return ("REAL");
        if (ini_type.equalsIgnoreCase("double"))
            return ("DOUBLE");
        if (ini_type.equalsIgnoreCase("datetime"))
            return ("TIMESTAMP");
        if (ini_type.equalsIgnoreCase("text"))
            return ("CHAR");
        if (ini_type.equalsIgnoreCase("memo"))
            return ("LONGVARCHAR");
        if (ini_type.equalsIgnoreCase("char"))
            return ("CHAR");
        if (ini_type.equalsIgnoreCase("varchar"))
            return ("VARCHAR");
        if (ini_type.equalsIgnoreCase("real"))
            return ("REAL");
        if (ini_type.equalsIgnoreCase("float"))
            return ("DOUBLE");
        if (ini_type.equalsIgnoreCase("integer"))
            return ("INTEGER");
        if (ini_type.equalsIgnoreCase("date"))
            return ("DATE");
        if (ini_type.equalsIgnoreCase("LongChar"))
            return ("LONGVARCHAR");
        if (ini_type.equalsIgnoreCase("LONGVARCHAR"))
            return ("LONGVARCHAR");

        // Any other name fails, so one misspelt type in a column entry stops the whole section
        // from building.
        throw ErrorFactory.create("Don't know the meaning of " + ini_type, 40960);
    }

    /**
     * Returns the separator for a section: null means fixed width (or no separator known), ""
     * means Delimited() with nothing inside, otherwise a single character.
     */
    private static String getDelimiter(String sectname, Properties tableInfo,
            TextFormat fi, String charset) throws SQLException {
        String delimter = tableInfo.getProperty(FORMAT_KEY, null);
        // Without a Format entry, the separator comes from the TextFormat passed in, decoded with
        // the given charset; with neither, the table is treated as fixed width.
        if (delimter == null)
            return fi != null && fi.separator != null ? CharsetUtil
                    .decode(fi.separator, charset) : null;
        if (delimter.equalsIgnoreCase("FixedLength"))
            return null;
        if (delimter.equalsIgnoreCase("TabDelimited"))
            return "\t";
        if (delimter.equalsIgnoreCase("CSVDelimited"))
            return ",";
        // The empty string makes buildTableSql insert a one-character filler column between
        // columns and makes buildColumnDef apply fixed-width rules.
        if (delimter.equalsIgnoreCase("Delimited()"))
            return "";
        if (!(delimter.length() >= 10
                && delimter.substring(0, 10).equalsIgnoreCase("Delimited(")
                && delimter.endsWith(")")))
            throw ErrorFactory.create("the Format property's value is invalid in " + sectname
                    + " section ", 139299);
        // Keeps only the text inside the parentheses; e.g. Delimited("|") leaves "|" in quotes and
        // the loop returns "|", while Delimited("") has no non-quote character and falls through
        // to the error.
        delimter = delimter.substring(10, delimter.length() - 1);
        // skip the double quotes around the delimiter
        for (int i = 0; i < delimter.length(); i++)
            if (delimter.charAt(i) != '"')
                return String.valueOf(delimter.charAt(i));

        throw ErrorFactory.create("the Format property's value is invalid in " + sectname
                + " section ", 139299);
    }

    /**
     * Absent ColNameHeader falls back to the TextFormat setting, or false when none is given; only
     * true or false in any case is accepted.
     */
    private static boolean readColNameHeader(String sectname,
            Properties tableInfo, TextFormat fi) throws SQLException {
        String a = tableInfo.getProperty(COL_NAME_HEADER, null);
        if (a == null)
            return fi != null ? fi.columnNameHeader : false;
        if (a.equalsIgnoreCase("true"))
            return true;
        if (a.equalsIgnoreCase("false"))
            return false;
        throw ErrorFactory.create("the ColNameHeader property's value is invalid in "
                + sectname + " section ", 139299);
    }

    /**
     * Returns 0 when MaxScanRows is absent; a non-integer value becomes an SQLException.
     */
    private static int parseMaxScanRows(String sectname, Properties tableInfo)
            throws SQLException {
        String a = tableInfo.getProperty(MAX_SCAN_ROWS, null);
        if (a == null)
            return 0;
        int maxscan = 0;
        try {
            maxscan = Integer.parseInt(a);
            return maxscan;
        } catch (Exception ex) {
            throw ErrorFactory.create("the MaxScanRows property's value is invalid in "
                    + sectname + " section,it should be a integer",
                    139299);
        }
    }

    /**
     * Returns null when absent and ANSI or OEM in upper case otherwise; other values raise a plain
     * Exception, not an SQLException.
     */
    private static String getCharacterSet(String sectname, Properties tableInfo)
            throws Exception {
        String a = tableInfo.getProperty(CHARACTERSET_KEY, null);
        if (a == null)
            return null;
        if (a.equalsIgnoreCase("ANSI") || a.equalsIgnoreCase("OEM")) {
            a = a.toUpperCase();
            return a;
        }
        throw new Exception(
                "the MaxScanRows property's value is invalid in " + sectname
                + " section,it should be ANSI or OEM");
    }

    /**
     * Names listed here, matched ignoring case, make parseSchema throw; every other key is
     * accepted.
     */
    private static boolean isSupportedProperty(String key) {
        if (key.equalsIgnoreCase("DecimalSymbol"))
            return false;
        if (key.equalsIgnoreCase("NumberLeadingZeros"))
            return false;
        if (key.equalsIgnoreCase("NumberLeadingZeros"))
            return false;
        if (key.equalsIgnoreCase("CurrencyPosFormat"))
            return false;
        if (key.equalsIgnoreCase("CurrencyNegFormat"))
            return false;
        if (key.equalsIgnoreCase("CurrencyThousandSymbol"))
            return false;
        if (key.equalsIgnoreCase("CurrencyThousandSymbol"))
            return false;
        if (key.equalsIgnoreCase("CurrencyDecimalSymbol"))
            return false;
        return true;
    }

    /**
     * Reads the ini file with the given charset and returns section name to Properties; the
     * TextFormat argument is not consulted here.
     */
    public static Hashtable parseSchema(FileEntry hc,
            TextFormat fi, String charset) throws SQLException {
        LineReader reader = FileOpener.open(hc, 6,
                4096, new OpenOptions(0, null, null, null));
        try {
            String linestr = null;
            String schema = null;
            Properties props = null;
            int cp = 0;
            int got = 0;
            int seek = 0;

            LineBuffer mb = new LineBuffer(100);
            byte[] tmpbuf = new byte[512];
            Hashtable<String, Properties> t_schemasMap = new Hashtable<String, Properties>();
            // readLine returns the number of bytes it consumed from offset seek, so seek tracks
            // the file position and the loop ends when no bytes remain.
            while ((got = reader.readLine(seek, mb, tmpbuf)) > 0) //line
            {
                seek += got;
                linestr = mb.decode(charset);
                mb.reset();

                if (linestr == null || linestr.length() == 0)
                    continue;
                linestr = linestr.trim();
                // Lines starting with # or ! are comments.
                if (linestr.length() == 0 || linestr.startsWith("#")
                        || linestr.startsWith("!"))
                    continue;
                // A [name] line starts a new section; a repeated name replaces the earlier
                // section's properties in the map.
                if (linestr.startsWith("[") && linestr.endsWith("]")) {
                    schema = linestr.substring(1, linestr.length() - 1);
                    props = new Properties();
                    t_schemasMap.put(schema, props);
                    continue;
                }
                // Key=value lines before the first section header are ignored.
                if (props != null) //schema section
                {
                    cp = linestr.indexOf('=');
                    // Requires a non-empty key and a non-empty value; lines without '=' are
                    // skipped silently.
                    if (cp > 0 && cp < linestr.length() - 1) {
                        String key = canonicalKey(linestr.substring(0, cp));
                        if (!isSupportedProperty(key))
                            throw ErrorFactory.create(
                                    "The " + key
                                    + " in section propname[" + schema
                                    + "] isn't supported by current version.", 40960);
                        // Column entries such as Col1 are stored in lower case (col1), which
                        // buildTableSql relies on when it looks for keys starting with col.
                        if (key.toLowerCase().startsWith("col")
                                && !key.equalsIgnoreCase(COL_NAME_HEADER))
                            props.put(key.toLowerCase(), linestr
                                    .substring(cp + 1));
                        else
                            props.put(key, linestr.substring(cp + 1));
                    }
                }
            }
            return t_schemasMap;
        } finally {
            // The reader is closed even when a line throws.
            reader.close();
        }
    }

    public static String getPropertyOrDefault(Properties defaultvalue,
            String p, String deftValue) {
        String value = defaultvalue.getProperty(p);
        if (value == null)
            return deftValue;
        return value;
    }

    /**
     * Generates the create table scripts for the sections of a schema.ini
     * file, separated by ';'.
     * 
     * @param ic
     *            schema.ini file.
     * @param dbpath
     *            directory of the table files.
     */
    protected static String buildSchemaSql(FileEntry ic,
            FileEntry dbpath, boolean fillTypes, TextFormat fi, String charset)
            throws SQLException {
        StringBuffer sb = new StringBuffer();
        Hashtable t_schemasMap = parseSchema(ic, fi, charset);
        // Hashtable enumeration order is not defined, so the statements may come out in any
        // section order.
        Enumeration enums = t_schemasMap.keys();
        while (enums.hasMoreElements()) {
            String dtbSchema = enums.nextElement().toString();
            Properties tableConfig = (Properties) t_schemasMap.get(dtbSchema
                    .toString());
            // only sections whose table file exists, unless all are wanted
            if (!fillTypes)
                if (!dbpath.child(dtbSchema).isFile())
                    continue;
            // Statements are joined with ';' and there is no trailing separator.
            if (sb.length() > 0)
                sb.append(';');
            sb.append(buildTableSql(dtbSchema, tableConfig, fi, charset));
        }
        return sb.toString();
    }

    /**
     * Generates the create table script for one schema.ini section.
     */
    private static String buildTableSql(String dtbSchema,
            Properties tableConfig, TextFormat fi, String charset)
            throws SQLException {
        String headerClause = "";
        boolean hasColNameHeader = readColNameHeader(dtbSchema,
                tableConfig, fi);
        // The header pseudo-column is only added when the header is on, so its default is always
        // true.
        if (hasColNameHeader) {
            headerClause = "_CSV_Header boolean default "
                    + (hasColNameHeader ? "true" : "false");
        }
        String delimter = getDelimiter(dtbSchema, tableConfig, fi, charset);
        // Doubles single quotes so the separator can sit inside the SQL literal below, e.g. '
        // becomes ''.
        if (delimter != null && delimter.length() > 0)
            delimter = StringUtil.replace(
                    delimter, "'", "''");
        String field_clause = "";
        ObjectList coldesc = new ObjectList();
        for (Enumeration enums = tableConfig.keys(); enums.hasMoreElements();) {
            String key = enums.nextElement().toString();
            if (key.equalsIgnoreCase(COL_NAME_HEADER))
                continue;
            if (!key.startsWith("col"))
                continue;
            // The column number follows the col prefix, e.g. col3 gives 3 and lands at index 2.
            int colNo = Integer.parseInt(key.substring(3));
            if (colNo <= 0)
                throw ErrorFactory
                        .create("the " + key + " is a valid property name ", 139299);
            String value = tableConfig.getProperty(key);
            // Pads the list with nulls so entries can arrive in any order from the Properties
            // enumeration.
            while (coldesc.size() < colNo)
                coldesc.add(null);

            // Fixed-width rules apply both to true fixed width (null) and to an empty Delimited().
            String tmp_field = buildColumnDef(value, dtbSchema, tableConfig,
                    delimter == null || delimter.length() == 0);
            coldesc.set(colNo - 1, tmp_field);
        }
        for (int i = 0; i < coldesc.size(); i++) {

            // Numbers must be contiguous from 1; e.g. col1 and col3 without col2 fail at index 1.
            if (coldesc.get(i) == null)
                throw ErrorFactory.create(
                        "Don't assign the " + (i + 1) + " column at "
                        + dtbSchema + ",but assith the followed column ",
                        139299);
            if (i > 0) {
                // With an empty delimiter, each column after the first is preceded by a
                // one-character filler column.
                if (delimter != null && delimter.length() == 0)
                    field_clause += ", "
                            + "_StuffedColumn char(1) default ' '";
                field_clause += ",";
            }

            String tmp_field = coldesc.get(i).toString();
            field_clause += tmp_field;
        }

        // Records without a separator get a two-character end-of-line pseudo-column whose default
        // is the SQL text \r\n.
        if (delimter == null || delimter.length() == 0)
        {
            if (field_clause.length() > 0)
                field_clause += ",";
            field_clause += " _StuffedColumn char(2) default '\\r\\n'";
        }

        if (headerClause.length() > 0) // has header field
        {
            if (field_clause.length() > 0)
                field_clause += ",";
            field_clause += headerClause;
        }

        if (field_clause.length() > 0)
            field_clause += ",";

        // Example: Format=CSVDelimited, ColNameHeader=true, Col1=id Integer and Col2=name Text
        // Width 10 give the column list id INTEGER,name char(10),_CSV_Header boolean default
        // true,_CSV_Separator char(1) default ','.
        String tmp = delimter == null ? field_clause
                + "_CSV_Separator char(1) default null"
                : field_clause
                        + "_CSV_Separator char(1) default '" + delimter + "'";
        // The section name, usually the file name, is double-quoted as the table name.
        return " create table  \"" + dtbSchema + "\" (" + tmp + ")";
    }

    /**
     * Turns one column entry such as name Text Width 10 into a definition; tableConfig here is
     * that entry text and PropNameMap the section's properties.
     */
    private static String buildColumnDef(String tableConfig, String sectname,
            Properties PropNameMap, boolean fixedWidth) throws SQLException {
        StringTokenizer st = new StringTokenizer(tableConfig);

        String field_name = st.nextToken();
        // a quoted column name may span several tokens
        if (field_name.startsWith("\"") && !field_name.endsWith("\"")) {
            // The end offset assumes one separator before each further token.
            int startName = tableConfig.indexOf(field_name);
            // Example: for "first name" Text, the name starts at 0 and ends at 6, the token name"
            // adds 5 plus 1 to reach 12, and substring gives "first name" with its quotes.
            int endName = startName + field_name.length();
            while (st.hasMoreTokens()) {
                String testToken = st.nextToken();
                endName += testToken.length() + 1;
                if (testToken.endsWith("\""))
                    break;
            }
            field_name = tableConfig.substring(startName, endName);
            // A quoted name must still be followed by a type token.
            if (!st.hasMoreTokens())
                throw ErrorFactory.create("the " + field_name + " in section " + sectname
                        + " should assign column type!", 139299);
        }

        // The token after the name is the ini type.
        String ini_type = st.nextToken();
        String sql_type = toSqlType(ini_type, fixedWidth);

        String param_clause = "";
        // Fixed-width numerics need a Width value: a missing value or a keyword other than width
        // throws.
        if (fixedWidth && sql_type.equalsIgnoreCase("NUMERIC"))
        {
            int width = -1;
            if (st.hasMoreTokens()) {
                if (!st.nextToken().equalsIgnoreCase("width"))
                    throw ErrorFactory.create("the " + field_name
                            + " property's value in section " + sectname
                            + " is  invalid !", 139299);
                try {
                    width = Integer.parseInt(st.nextToken());
                } catch (Exception ex) {
                    throw ErrorFactory
                            .create("the " + field_name + " in section "
                                    + sectname
                                    + " should assign column width!",
                                    139299);
                }
            }
            if (width < 0 && fixedWidth)
                throw ErrorFactory
                        .create("the " + field_name
                                + " in section " + sectname
                                + " should assign column width!",
                                139299);

            // Width 0 leaves a bare NUMERIC; e.g. Amount Long Width 8 gives Amount NUMERIC(8,0),
            // since Short and Long get scale 0.
            if (width > 0 && fixedWidth)
            {
                String typeDes = "(" + width;
                if (ini_type.equalsIgnoreCase("SHORT")
                        || ini_type.equalsIgnoreCase("LONG"))
                    typeDes += ",0";
                param_clause = typeDes + ")";
            }
        } else if (!sql_type.equals("DATE") && !sql_type.equals("TIMESTAMP")) {
            // Currency always gets precision 14 and the section's CurrencyDigits scale, e.g.
            // NUMERIC(14,2) by default.
            if (ini_type.equalsIgnoreCase("CURRENCY")) {
                String curr_digits = getPropertyOrDefault(PropNameMap,
                        CURRENCY_DIGITS_KEY, DEFAULT_DIGITS);
                param_clause = "(14," + curr_digits + ")";
            } else if (sql_type.equalsIgnoreCase("NUMERIC")
                    || sql_type.equalsIgnoreCase("DECIMAL")) {
                String tmpCdigits = getPropertyOrDefault(PropNameMap,
                        CURRENCY_DIGITS_KEY, DEFAULT_DIGITS);
                param_clause = "(14," + tmpCdigits + ")";
            } else if (sql_type.equalsIgnoreCase("CHAR")
                    || sql_type.equalsIgnoreCase("VARCHAR")
                    || sql_type.equalsIgnoreCase("LONGVARCHAR")
                    || sql_type.equalsIgnoreCase("CLOB")) {
                int width = -1;
                // Only Char and Text keep char; varchar, memo, LongChar and LONGVARCHAR all become
                // varchar.
                sql_type = sql_type.equalsIgnoreCase("CHAR")
                        ? "char"
                        : "varchar";

                if (!st.hasMoreTokens() && fixedWidth)
                    throw ErrorFactory
                            .create("the " + field_name + " at " + sectname
                                    + " section must assign the width value! ",
                                    139299);

                if (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (!token.equalsIgnoreCase("width"))
                        throw ErrorFactory.create("the " + field_name
                                + " property's value in section " + sectname
                                + " is  invalid !", 139299);
                    try {
                        width = Integer.parseInt(st.nextToken());
                    } catch (Exception ex) {
                        throw ErrorFactory.create("the " + field_name + " in section "
                                + sectname + " should assign column width!",
                                139299);
                    }
                }
                if (width < 0 && fixedWidth)
                    throw ErrorFactory.create("the " + field_name + " in section "
                            + sectname + " should assign column width!",
                            139299);

                // In fixed width only LongChar and Memo may exceed 255, e.g. a Memo column with
                // Width 300 gives varchar(300).
                if (width > 255 && fixedWidth && !ini_type.equalsIgnoreCase("LongChar")
                        && !ini_type.equalsIgnoreCase("Memo"))
                    throw ErrorFactory
                            .create("the " + field_name
                                    + " in section " + sectname
                                    + " should assign column width lower than 256!",
                                    139299);

                // no usable width: fall back to a long varchar
                if (!(width >= 0 && (width <= 255 || fixedWidth))) {
                    // Reached for delimited columns with no width or a width above 255; e.g. note
                    // Text Width 300 gives note longvarchar.
                    param_clause = "";
                    sql_type = "longvarchar";
                } else
                    param_clause = "(" + width + ")";
            }
        } else if (st.hasMoreTokens()) {
            // optional date format, either after a width or alone
            String token = st.nextToken();
            // Dates and timestamps take no type parameters unless a format follows; a bare Width n
            // without a format adds nothing.
            if (token.equalsIgnoreCase("width")) { // width param

                int w = 0;
                try {
                    w = Integer.parseInt(st.nextToken());
                } catch (Exception ex) {
                    throw ErrorFactory
                            .create("the " + field_name
                                    + " in section " + sectname
                                    + " should assign column width!",
                                    139299);
                }

                if (st.hasMoreTokens()) {
                    // Switching the delimiter to \r returns the rest of the entry, and
                    // substring(1) drops the one space before it; e.g. Width 10 yyyy-MM-dd gives
                    // DATE('yyyy-MM-dd') since the format has 10 characters.
                    String format = st.nextToken("\r").substring(1);
                    if (w != format.length())
                        throw ErrorFactory
                                .create("the " + field_name
                                        + " in section " + sectname
                                        + " has a wrong column width!",
                                        139299);
                    param_clause = "('" + format + "')";
                }
            } else {
                // Keeps the rest of the entry, spaces included, e.g. ts DateTime yyyy-MM-dd
                // HH:mm:ss gives ts TIMESTAMP('yyyy-MM-dd HH:mm:ss').
                if (st.hasMoreTokens())
                    param_clause = "('" +
                        token + st.nextToken("\r") + "')";
                else
                    param_clause = "('" + token + "')";
            }
        }
        // The result is the name, one space, the type and any parameters with no space before
        // them.
        return field_name + " " + sql_type + param_clause;
    }
}
