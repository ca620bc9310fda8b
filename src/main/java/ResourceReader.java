import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * UTF-8 text resource of named entries. A line "[name]" starts the entry name; the lines after it,
 * up to the next entry, are its content.
 */
public class ResourceReader {
    private Hashtable entries = new Hashtable();

    public ResourceReader(String path) {
        Vector lines = readAllLines(path);
        Vector entry = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // The brackets must be the first and last characters, as lines are not trimmed. Lines
            // before the first header belong to no entry and are dropped. A repeated name replaces
            // the earlier entry.
            if (line.startsWith("[") && line.endsWith("]")) {
                entry = new Vector();
                entries.put(line.substring(1, line.length() - 1), entry);
            } else if (entry != null) {
                entry.addElement(line);
            }
        }
    }

    /**
     * The lines of a UTF-8 text resource, without their line ends; empty when it cannot be read.
     */
    public static Vector readAllLines(String path) {
        Vector lines = new Vector();
        InputStream is = ResourceReader.class.getResourceAsStream(path);
        // A missing resource gives an empty list, not an exception.
        if (is == null) {
            System.out.println(new StringBuffer("resource not found: ").append(path).toString());
            return lines;
        }
        try {
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer sb = new StringBuffer();
            int c;
            // Read one char at a time; every '\r' is dropped, so LF and CRLF files give the same
            // lines.
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(sb.toString());
                    sb.setLength(0);
                } else if (c != '\r') {
                    sb.append((char) c);
                }
            }
            // A final line without a line end is kept; a file ending in a line end gives no extra
            // line.
            if (sb.length() > 0) {
                lines.addElement(sb.toString());
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * The values of a line separated by commas, each trimmed.
     */
    public static String[] splitValues(String line) {
        Vector values = new Vector();
        int start = 0;
        int comma;
        // "3, 4,5" gives {"3", "4", "5"}; a line with no comma gives one value.
        while ((comma = line.indexOf(',', start)) != -1) {
            values.addElement(line.substring(start, comma).trim());
            start = comma + 1;
        }
        values.addElement(line.substring(start).trim());
        String[] result = new String[values.size()];
        values.copyInto(result);
        return result;
    }

    /**
     * The entry's lines, or the literal {"-1"} when there is no such entry.
     */
    public String[] readLines(String name) {
        Vector entry = (Vector) entries.get(name);
        if (entry == null) {
            // So readStringArray then gives {"-1"}, readIntArray {-1} and readText "-1\r\n".
            return new String[] { "-1" };
        }
        String[] lines = new String[entry.size()];
        entry.copyInto(lines);
        return lines;
    }

    /**
     * The entry's lines, each ended by "\r\n".
     */
    public String readText(String name) {
        String[] lines = readLines(name);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i]).append("\r\n");
        }
        return sb.toString();
    }

    public String[] readStringArray(String name) {
        // Only the entry's first line is read; an entry with no lines has no index 0.
        return splitValues(readLines(name)[0]);
    }

    public int[] readIntArray(String name) {
        String[] values = readStringArray(name);
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // A value that is not a whole number throws NumberFormatException.
            result[i] = Integer.parseInt(values[i]);
        }
        return result;
    }
}
