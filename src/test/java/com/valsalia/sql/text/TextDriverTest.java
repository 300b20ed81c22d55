/*
 * Tests the text driver's schema.ini handling and MappedFileReader. SchemaIni.parseSchema turns a
 * schema.ini into one Properties per section, and SchemaIni.buildSchemaSql turns sections into
 * create table statements, failing with an SQLException error code on unsupported or invalid
 * entries. MappedFileReader is driven by seek and read over a small file and over one whose
 * content lies beyond 4 GiB. Files live in a per-test temporary directory.
 */
package com.valsalia.sql.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsalia.common.FileEntry;
import com.valsalia.common.OpenOptions;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextDriverTest {

    @TempDir
    Path dir;

    /**
     * Writes text as UTF-8 into the temp directory, replacing any earlier file of that name, and
     * returns its entry.
     */
    private FileEntry write(String name, String text) throws Exception {
        Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
        return new FileEntry(dir.toString()).child(name);
    }

    /** Table SQL for schemaIni; sections without a Format key are comma separated. */
    private String sql(boolean fillTypes, String schemaIni) throws Exception {
        TextFormat format = new TextFormat();
        format.separator = new byte[] {','};
        // The directory is passed too, so buildSchemaSql can check which section files exist
        // there.
        return SchemaIni.buildSchemaSql(write("schema.ini", schemaIni), new FileEntry(dir.toString()),
                fillTypes, format, "UTF-8");
    }

    @Test
    void parsesDelimitedAndFixedWidthSectionsWithTypesAndHeaderFlag() throws Exception {
        // Mixes CRLF and LF endings, a key before any section, a comment line and a blank line,
        // none of which may break parsing.
        String ini = "stray=ignored\r\n# comment\r\n[people.csv]\r\ncolnameheader=true\r\nformat=Delimited(\"|\")\r\n"
                + "Col1=Id Integer\r\nCol2=Name Text width 20\r\nCol3=Pay Currency\r\ncurrencydigits=3\r\n\r\n"
                + "[orders.txt]\r\nFormat=FixedLength\r\nCol1=No Short width 4\r\nCol2=Day Date width 10 yyyy-MM-dd\n";
        Hashtable<?, ?> sections = SchemaIni.parseSchema(write("schema.ini", ini), null, "UTF-8");
        // Only section names become keys; the stray key outside any section is dropped.
        assertEquals(new TreeSet<Object>(Arrays.asList("orders.txt", "people.csv")), new TreeSet<Object>(sections.keySet()));
        Properties people = (Properties) sections.get("people.csv");
        // Keys are looked up in a different case from the file and still match.
        assertEquals("true", people.getProperty("ColNameHeader"));
        assertEquals("Delimited(\"|\")", people.getProperty("FORMAT"));
        assertEquals("Name Text width 20", people.getProperty("col2"));

        String sql = sql(true, ini);
        // Text width 20 becomes char(20) and Currency with currencydigits=3 becomes NUMERIC(14,3);
        // the header flag and the | delimiter become defaulted trailing columns.
        assertEquals(true, sql.contains(" create table  \"people.csv\" (Id INTEGER,Name char(20),Pay NUMERIC(14,3),"
                + "_CSV_Header boolean default true,_CSV_Separator char(1) default '|')"), sql);
        // Fixed length maps Short width 4 to NUMERIC(4,0), keeps the date pattern, and adds a
        // two-character column defaulting to the line ending plus a null separator.
        assertEquals(true, sql.contains(" create table  \"orders.txt\" (No NUMERIC(4,0),Day DATE('yyyy-MM-dd'),"
                + " _StuffedColumn char(2) default '\\r\\n',_CSV_Separator char(1) default null)"), sql);

        // A DecimalSymbol entry is rejected already by parseSchema, with code 40960.
        SQLException unsupported = assertThrows(SQLException.class,
                () -> SchemaIni.parseSchema(write("schema.ini", "[a.csv]\nDecimalSymbol=,\n"), null, "UTF-8"));
        assertEquals(40960, unsupported.getErrorCode());
    }

    @Test
    void invalidColumnsAndFormatsAreReportedWithTheirErrorCodes() {
        // The type Money fails with 40960; a fixed-length column without width, an unknown format,
        // a non-boolean header flag, a gap in column numbers and a quoted column name each fail
        // with 139299.
        String[][] cases = {
                {"Col1=Id Money", "40960"},
                {"Format=FixedLength\nCol1=Name Text", "139299"},
                {"Format=Pipe\nCol1=Id Integer", "139299"},
                {"ColNameHeader=yes\nCol1=Id Integer", "139299"},
                {"Col1=Id Integer\nCol3=Name Text", "139299"},
                {"Col1=\"First Name\"", "139299"}};
        for (String[] c : cases) {
            // Each case goes under an [a.csv] header; c[0] labels a failing case.
            SQLException e = assertThrows(SQLException.class, () -> sql(true, "[a.csv]\n" + c[0] + "\n"), c[0]);
            assertEquals(Integer.parseInt(c[1]), e.getErrorCode(), c[0]);
        }
    }

    @Test
    void buildsTableSqlOnlyForSectionsWhoseFilesExist() throws Exception {
        // Only one.csv and three.csv exist, so two.csv must yield no table.
        write("one.csv", "1\n");
        write("three.csv", "3\n");
        String sql = sql(false, "[one.csv]\nCol1=Id Integer\n[two.csv]\nCol1=Id Integer\n[three.csv]\nCol1=Id Integer\n");
        TreeSet<String> tables = new TreeSet<String>();
        // Limit -1 keeps a trailing empty piece, which would enter the set if the statements ended
        // with a semicolon.
        for (String statement : sql.split(";", -1))
            tables.add(statement.split(" \\(")[0]);
        assertEquals(new TreeSet<String>(Arrays.asList(" create table  \"one.csv\"", " create table  \"three.csv\"")), tables, sql);
        // Exactly one semicolon, between the two statements.
        assertEquals(1, sql.length() - sql.replace(";", "").length(), sql);
    }

    @Test
    void readsThroughTheMappedWindowBackAndForthAndPastTheEnd() throws Exception {
        byte[] content = "Id,Name\r\n1,Ann\r\n2,Bob\r\n".getBytes(StandardCharsets.UTF_8);
        write("people.csv", new String(content, StandardCharsets.UTF_8));
        try (RandomAccessFile file = new RandomAccessFile(dir.resolve("people.csv").toFile(), "r")) {
            MappedFileReader reader = new MappedFileReader("people.csv", null, null, 4096,
                    new OpenOptions(0, null, null, null), file, 0);
            assertArrayEquals(content, readAll(reader));
            assertEquals(content.length, reader.getPosition());

            reader.seek(9);
            assertEquals(9, reader.getPosition());
            assertEquals("1,Ann\r\n2,Bob\r\n", new String(readAll(reader), StandardCharsets.UTF_8));

            // Seeking to 33, past the end, is kept as the position, and read then returns -1.
            reader.seek(content.length + 10);
            assertEquals(content.length + 10, reader.getPosition());
            assertEquals(-1, reader.read(new byte[4], 0, 4));

            // Seeking back after hitting the end still reads from offset 16.
            reader.seek(16);
            assertEquals("2,Bob\r\n", new String(readAll(reader), StandardCharsets.UTF_8));
        }
    }

    @Test
    void seeksPastFourGibibytesReadTheBytesAtThatPosition() throws Exception {
        // 4 GiB plus 100 is 4294967396, beyond int range, so positions must be handled as long.
        long far = (4L << 30) + 100;
        try (RandomAccessFile file = new RandomAccessFile(dir.resolve("big.txt").toFile(), "rw")) {
            file.write("start".getBytes(StandardCharsets.UTF_8));
            file.seek(far);
            file.write("far".getBytes(StandardCharsets.UTF_8));
            MappedFileReader reader = new MappedFileReader("big.txt", null, null, 4096,
                    new OpenOptions(0, null, null, null), file, 0);
            // Seeking to 0 first makes the far seek a jump from the start of the file.
            reader.seek(0);
            reader.seek(far);
            assertEquals(far, reader.getPosition());
            // Only the three bytes written at far follow, so readAll stops there.
            assertEquals("far", new String(readAll(reader), StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads from the current position to the end in 5-byte steps until read returns 0 or -1, so
     * reads cross line boundaries.
     */
    private static byte[] readAll(MappedFileReader reader) throws SQLException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[5];
        for (int n; (n = reader.read(b, 0, b.length)) > 0;)
            out.write(b, 0, n);
        return out.toByteArray();
    }
}
