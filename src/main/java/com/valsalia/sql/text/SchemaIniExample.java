package com.valsalia.sql.text;

import com.valsalia.common.FileEntry;
import com.valsalia.common.OpenOptions;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Example: prints the column definitions of each section of the schema.ini in a folder and the
 * table SQL for the sections whose files exist, then reads each such file through a mapped
 * window: line by line with each line's position, back to the second line, and past the end.
 * An invalid entry is printed with its error code.
 */
public class SchemaIniExample {

    public static void main(String[] args) throws Exception {
        try {
            run(new FileEntry(args.length > 0 ? args[0] : "samples/textdriver"));
        } catch (SQLException e) {
            System.out.println("error " + e.getErrorCode() + ": " + e.getMessage());
        }
    }

    private static void run(FileEntry dir) throws Exception {
        FileEntry ini = dir.child("schema.ini");
        TextFormat format = new TextFormat();
        format.separator = new byte[] {','};
        Hashtable<?, ?> sections = SchemaIni.parseSchema(ini, format, "UTF-8");
        for (Object name : new TreeSet<Object>(sections.keySet())) {
            System.out.println("[" + name + "]");
            Properties props = (Properties) sections.get(name);
            for (Object key : new TreeSet<Object>(props.keySet()))
                System.out.println("  " + key + "=" + props.get(key));
        }
        for (String sql : SchemaIni.buildSchemaSql(ini, dir, false, format, "UTF-8").split(";(?= create table )"))
            System.out.println(sql.trim() + ";");

        for (Object name : new TreeSet<Object>(sections.keySet())) {
            FileEntry file = dir.child(name.toString());
            if (!file.isFile())
                continue;
            System.out.println(name + ":");
            try (RandomAccessFile raf = new RandomAccessFile(file.getPath(), "r")) {
                MappedFileReader reader = new MappedFileReader(name.toString(), null, null, 4096,
                        new OpenOptions(0, null, null, null), raf, 0);
                long second = 0;
                String line;
                for (long pos = 0; (line = readLine(reader)) != null; pos = reader.getPosition()) {
                    System.out.println("  @" + pos + " " + line);
                    if (second == 0)
                        second = reader.getPosition();
                }
                System.out.println("  end @" + reader.getPosition());
                reader.seek(second);
                System.out.println("  back to @" + second + " " + readLine(reader));
                reader.seek(raf.length() + 100);
                System.out.println("  past the end @" + reader.getPosition() + " " + readLine(reader));
            }
        }
    }

    /** The next line without its end, or null at the end of the file. */
    private static String readLine(MappedFileReader reader) throws SQLException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        byte[] b = new byte[1];
        int n;
        while ((n = reader.read(b, 0, 1)) > 0 && b[0] != '\n')
            if (b[0] != '\r')
                line.write(b[0]);
        return n < 0 && line.size() == 0 ? null : line.toString();
    }
}
