package stubserver.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the learning platform's database: named collections of JSON records, read from the
 * seed file stubs/data/rest/seed.json at start and kept in memory afterwards. "${base}" in the
 * seed is replaced by the server's base URL, so resource links point at this server.
 */
public class Store {

    private final JsonObject data;
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** Login tokens to user ids. */
    final Map<String, Integer> tokens = new HashMap<>();
    /** Messages "sent" to a phone or mailbox (verification codes, new passwords). */
    public final List<JsonObject> outbox = new ArrayList<>();

    Store(Path seed, String base) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("${base}", base);
        data = JsonParser.parseString(text).getAsJsonObject();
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

    public synchronized List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : all(name)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    public synchronized JsonObject first(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = where(name, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized JsonObject byId(String name, Object id) {
        return first(name, o -> o.has("id") && o.get("id").getAsString().equals(String.valueOf(id)));
    }

    /** Adds a record, giving it the next free "id" when it has none. */
    public synchronized JsonObject add(String name, JsonObject record) {
        if (!record.has("id")) {
            record.addProperty("id", nextId(name));
        }
        all(name).add(record);
        return record;
    }

    public synchronized boolean remove(String name, JsonObject record) {
        return all(name).remove(record);
    }

    public synchronized int nextId(String name) {
        int max = lastIds.getOrDefault(name, 0);
        for (JsonElement e : all(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsJsonPrimitive().isNumber()) {
                max = Math.max(max, o.get("id").getAsInt());
            }
        }
        lastIds.put(name, max + 1);
        return max + 1;
    }

    /** The user whom a token belongs to, or null. */
    public synchronized JsonObject userOfToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : byId("users", id);
    }
}
