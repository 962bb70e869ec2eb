// Stand-in for the host platform: the in-memory store of rows per entity, the schema of the entities
// and the data file's user.
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final JSONObject SCHEMA = new JSONObject();
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static JSONObject user = new JSONObject();
    private static JSONObject cache = new JSONObject();
    private static long nextId = 1;

    /** Replaces the store with the data file's rows, user and further entity declarations. */
    public static void load(String dataFile) {
        SCHEMA.clear();
        ROWS.clear();
        nextId = 1;
        try (InputStream in = Store.class.getResourceAsStream("/schema.json")) {
            SCHEMA.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JSONObject data = JSON.parseObject(dataFile, Feature.OrderedField);
        if (data.containsKey("schema")) {
            // a declaration of an entity the module declares too adds to the module's
            data.getJSONObject("schema").forEach((entity, declaration) -> SCHEMA.merge(entity, declaration, (declared, added) -> {
                ((JSONObject) declared).putAll((JSONObject) added);
                return declared;
            }));
        }
        user = data.containsKey("user") ? data.getJSONObject("user") : new JSONObject();
        cache = data.containsKey("cache") ? data.getJSONObject("cache") : new JSONObject();
        data.forEach((entity, rows) -> {
            if (rows instanceof JSONArray) {
                for (Object row : (JSONArray) rows) {
                    save(toRow(entity, type(entity), (JSONObject) row));
                }
            }
        });
    }

    public static JSONObject user() {
        return user;
    }

    /** The data file's values of the shared caches, by region. */
    public static JSONObject cache() {
        return cache;
    }

    /** The schema declaration of an entity: refs (field -> entity), entries (name -> declaration). */
    public static JSONObject type(String entity) {
        JSONObject type = SCHEMA.getJSONObject(entity);
        return type == null ? new JSONObject() : type;
    }

    /** The entities and forms the schema declares. */
    public static java.util.Set<String> entities() {
        return SCHEMA.keySet();
    }

    public static DynamicObject newRow(String entity) {
        return new DynamicObject(entity, type(entity));
    }

    public static DynamicObject find(String entity, Object id) {
        return stored(entity).stream().filter(row -> String.valueOf(row.getPkValue()).equals(String.valueOf(id)))
                .findFirst().orElse(null);
    }

    /** Copies of the stored rows that meet every filter. */
    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        return stored(entity).stream().filter(matching(filters)).map(DynamicObject::copy).collect(Collectors.toList());
    }

    /** Stores a copy; a row whose id is 0 or null gets the next free id first. */
    public static void save(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || "0".equals(id.toString())) {
            row.set("id", nextId++);
        } else if (id instanceof Number) {
            nextId = Math.max(nextId, ((Number) id).longValue() + 1);
        }
        List<DynamicObject> rows = stored(row.getName());
        rows.removeIf(stored -> String.valueOf(stored.getPkValue()).equals(String.valueOf(row.getPkValue())));
        rows.add(row.copy());
    }

    /** Writes only the fields that were set on the row into the stored row of the same id. */
    public static void update(DynamicObject row) {
        DynamicObject stored = find(row.getName(), row.getPkValue());
        if (stored != null) {
            stored.getValues().putAll(row.copy().getValues());
        }
    }

    public static void delete(String entity, QFilter[] filters) {
        stored(entity).removeIf(matching(filters));
    }

    /** Whether a stored row (or entry row) of a declared entity refers to that row through a reference. */
    public static boolean isReferenced(String entity, Object id) {
        return SCHEMA.keySet().stream().anyMatch(name -> stored(name).stream().anyMatch(row -> refers(row, SCHEMA.getJSONObject(name), entity, id)));
    }

    private static boolean refers(DynamicObject row, JSONObject type, String entity, Object id) {
        JSONObject refs = type.getJSONObject("refs");
        JSONObject entries = type.getJSONObject("entries");
        return refs != null && refs.keySet().stream().anyMatch(field -> entity.equals(refs.getString(field))
                && String.valueOf(id).equals(String.valueOf(row.get(field + "_id"))))
                || entries != null && entries.keySet().stream().anyMatch(entry -> row.getDynamicObjectCollection(entry).stream()
                .anyMatch(entryRow -> refers(entryRow, entries.getJSONObject(entry), entity, id)));
    }

    /** Copies of all stored rows, for a transaction to put back on rollback. */
    public static Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new HashMap<>();
        ROWS.forEach((entity, rows) -> copy.put(entity, rows.stream().map(DynamicObject::copy).collect(Collectors.toList())));
        return copy;
    }

    public static void restore(Map<String, List<DynamicObject>> snapshot) {
        ROWS.clear();
        ROWS.putAll(snapshot);
    }

    /** A row as JSON: references by id, entries as arrays. */
    public static JSONObject json(DynamicObject row) {
        JSONObject json = new JSONObject(true);
        row.getValues().forEach((key, value) -> json.put(key, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                : value instanceof DynamicObjectCollection ? ((DynamicObjectCollection) value).stream().map(Store::json)
                .collect(Collectors.toCollection(JSONArray::new)) : value));
        return json;
    }

    public static String text(String entity) {
        return text(stored(entity));
    }

    public static String text(List<DynamicObject> rows) {
        return rows.stream().map(row -> json(row).toJSONString()).collect(Collectors.joining("\n"));
    }

    private static List<DynamicObject> stored(String entity) {
        return ROWS.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    public static Predicate<DynamicObject> matching(QFilter[] filters) {
        return row -> filters == null || Stream.of(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private static DynamicObject toRow(String name, JSONObject type, JSONObject json) {
        DynamicObject row = new DynamicObject(name, type);
        JSONObject entries = type.getJSONObject("entries");
        JSONObject refs = type.getJSONObject("refs");
        JSONArray dates = type.getJSONArray("dates");
        json.forEach((key, value) -> {
            if (value instanceof JSONArray && entries != null && entries.containsKey(key)) {
                DynamicObjectCollection rows = (DynamicObjectCollection) row.get(key);
                ((JSONArray) value).forEach(entry -> rows.add(toRow(key, entries.getJSONObject(key), (JSONObject) entry)));
            } else if (value instanceof Number && ("id".equals(key) || refs != null && refs.containsKey(key))) {
                row.set(key, ((Number) value).longValue());
            } else if (value instanceof String && dates != null && dates.contains(key)) {
                row.set(key, TypeUtils.castToDate(value));
            } else {
                row.set(key, value);
            }
        });
        return row;
    }
}
