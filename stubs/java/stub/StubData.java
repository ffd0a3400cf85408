/*
 * Part of the stand-in for the app's HTTPS service (stubs/): its data, kept in memory and seeded
 * from stubs/data/seed.json. Each table is a JSON array of objects.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubData {

    private final String path;
    private JsonObject tables;

    private StubData(String path) throws IOException {
        this.path = path;
        reset();
    }

    public static StubData load(String path) throws IOException {
        return new StubData(path);
    }

    /** Back to the seed data. */
    public synchronized void reset() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        tables = JsonParser.parseString(text).getAsJsonObject();
    }

    public synchronized JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The first row of a table whose field equals the value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonObject o = row.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }
}
