// Stand-in for the host platform: a query condition, evaluated in memory on the stored rows.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Predicate<DynamicObject> {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();
    private QFilter joinFilter;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Joins the rows of another entity, as an inner join: "entity.field" of the joined row equals the
     * property, and the joined row meets the filter (whose properties start with "entity.").
     */
    public static QFilter join(String property, String joinProperty, QFilter filter) {
        QFilter join = new QFilter(property, "join", joinProperty);
        join.joinFilter = filter;
        return join;
    }

    /** The entity this filter joins, or null; a query gives one row per joined row, set on the row under that name. */
    public String getJoinEntity() {
        return "join".equals(cp) ? value.toString().substring(0, value.toString().indexOf('.')) : null;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    /** The conditions "property cp ?" joined by AND, the values in their order. */
    public static QFilter of(String expression, Object... params) {
        QFilter filter = null;
        String[] terms = expression.trim().split("(?i)\\s+and\\s+");
        for (int i = 0; i < terms.length; i++) {
            String[] words = terms[i].trim().split("\\s+");
            QFilter term = new QFilter(words[0], words[1], params[i]);
            filter = filter == null ? term : filter.and(term);
        }
        return filter;
    }

    /** The filter as text, for a page cache to keep. */
    public String toSerializedString() {
        return JSON.toJSONString(toJson());
    }

    /** A filter given as JSON: {"property": .., "cp": .., "value": ..[, "nests": [["and"|"or", {filter}], ..]]}. */
    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("property", property);
        json.put("cp", cp);
        json.put("value", value);
        JSONArray nested = new JSONArray();
        nests.forEach(nest -> nested.add(new Object[]{nest[0], ((QFilter) nest[1]).toJson()}));
        json.put("nests", nested);
        return json;
    }

    private static QFilter fromJson(JSONObject json) {
        QFilter filter = new QFilter(json.getString("property"), json.getString("cp"), json.get("value"));
        for (Object nest : json.containsKey("nests") ? json.getJSONArray("nests") : new JSONArray()) {
            filter.nests.add(new Object[]{((JSONArray) nest).getString(0), fromJson(((JSONArray) nest).getJSONObject(1))});
        }
        return filter;
    }

    /** Holds when some value on the property's path (one per entry row) meets the condition; nests apply in order. */
    @Override
    public boolean test(DynamicObject row) {
        boolean result = "join".equals(cp) ? joins(row) : values(row, property).stream().anyMatch(this::meets);
        for (Object[] nest : nests) {
            result = "and".equals(nest[0]) ? result && ((QFilter) nest[1]).test(row) : result || ((QFilter) nest[1]).test(row);
        }
        return result;
    }

    private boolean joins(DynamicObject row) {
        Object joined = row.get(getJoinEntity());
        return joined instanceof DynamicObject
                && compare(row.get(property), ((DynamicObject) joined).get(value.toString().substring(getJoinEntity().length() + 1))) == 0
                && (joinFilter == null || joinFilter.test(row));
    }

    private boolean meets(Object actual) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
            case "<>":
                return actual != null && compare(actual, value) != 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "in":
                return elements(value).stream().anyMatch(element -> compare(actual, element) == 0);
            case "not in":
                return actual != null && elements(value).stream().noneMatch(element -> compare(actual, element) == 0);
            case "like":
                // Unlike SQL LIKE, only % and _ are translated here and the rest is read as a
                // regular expression, so a '.' in the text matches any character: "a.b" also
                // matches "axb".
                return actual != null && text(actual).matches(text(value).replace("%", ".*").replace("_", "."));
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    private static List<Object> values(DynamicObject row, String path) {
        int dot = path.indexOf('.');
        if (dot < 0 || row.getValues().containsKey(path)) {
            Object value = row.get(path);
            // a reference compares by the id it holds, also when the referenced row is not stored
            value = value != null ? value : row.get(path + "_id");
            // an unset reference or whole number holds 0
            return Collections.singletonList(value == null && row.holdsZeroUnset(path) ? Long.valueOf(0) : value);
        }
        Object head = row.get(path.substring(0, dot));
        List<Object> values = new ArrayList<>();
        if (head instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) head).forEach(entryRow -> values.addAll(values(entryRow, path.substring(dot + 1))));
            return values;
        }
        if (head instanceof DynamicObject) {
            return values((DynamicObject) head, path.substring(dot + 1));
        }
        // the id of a reference is its stored value, also when the referenced row is not stored; unset it is 0
        Object stored = row.getValues().get(path.substring(0, dot));
        return Collections.singletonList("id".equals(path.substring(dot + 1)) ? stored == null ? Long.valueOf(0) : stored : null);
    }

    private static List<Object> elements(Object value) {
        List<Object> elements = new ArrayList<>();
        if (value instanceof Collection) {
            elements.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                elements.add(Array.get(value, i));
            }
        } else {
            elements.add(value);
        }
        return elements;
    }

    /** Compares as SQL would: numbers by value, dates by time (a date given as text too), a reference by its id, a boolean as 1/0, the rest as text. */
    private static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : 1;
        }
        if (left instanceof Date || right instanceof Date) {
            return TypeUtils.castToDate(left).compareTo(TypeUtils.castToDate(right));
        }
        String a = text(left);
        String b = text(right);
        if (isNumber(left) || isNumber(right)) {
            try {
                return new BigDecimal(a).compareTo(new BigDecimal(b));
            } catch (NumberFormatException e) {
                return a.compareTo(b);
            }
        }
        return a.compareTo(b);
    }

    private static boolean isNumber(Object value) {
        return value instanceof Number || value instanceof DynamicObject;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
    }
}
