package stubserver.classroom;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the classroom servers' database: named collections of JSON records read from
 * stubs/data/classroom/seed.json at start and kept in memory afterwards, plus the files uploaded.
 */
public class ClassroomStore {

    private final JsonObject data;
    /** Uploaded files by the name they were sent under. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();

    ClassroomStore(Path seed) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The records of a collection (created empty when the seed has none). */
    public synchronized JsonArray all(String name) {
        JsonElement e = data.get(name);
        if (e == null) {
            e = new JsonArray();
            data.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** The first record of a collection whose field key has the value, or null. */
    public synchronized JsonObject find(String name, String key, String value) {
        for (JsonElement e : all(name)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized void add(String name, JsonObject record) {
        all(name).add(record);
    }
}
