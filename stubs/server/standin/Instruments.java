// Stand-in data: reads stubs/data/instruments.csv, the instruments that every stand-in server serves.
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Instruments {
    private static List<Map<String, String>> all;

    /** Every instrument, as column name to value, in file order. */
    public static synchronized List<Map<String, String>> all() {
        if (all == null) {
            all = read("instruments.csv");
        }
        return all;
    }

    /** The instrument with this code, or null. */
    public static Map<String, String> find(String code) {
        for (Map<String, String> row : all()) {
            if (row.get("code").equals(code)) {
                return row;
            }
        }
        return null;
    }

    /** A price column as an int scaled by the instrument's decimals. */
    public static int scaled(Map<String, String> row, String column) {
        return new BigDecimal(row.get(column)).movePointRight(Integer.parseInt(row.get("decimals"))).intValue();
    }

    /** Reads a comma-separated file of stubs/data: '#' lines are comments, the first other line names the columns. */
    public static List<Map<String, String>> read(String name) {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        try {
            for (String line : Files.readAllLines(dataDir().resolve(name), StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split(",", -1);
                if (header == null) {
                    header = cells;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/" + name, e);
        }
        return rows;
    }

    /** stubs/data under the project root (the working directory of Maven and of the start). */
    public static Path dataDir() {
        return Path.of(System.getProperty("user.dir"), "stubs", "data");
    }
}
