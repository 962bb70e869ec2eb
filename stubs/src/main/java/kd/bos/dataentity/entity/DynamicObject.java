// Stand-in for the host platform: a data row of an entity or entry, typed by the schema file.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public class DynamicObject {
    private final String name;
    private final JSONObject type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    /** A row of the entity or entry {@code name}, whose schema declaration is {@code type}. */
    public DynamicObject(String name, JSONObject type) {
        this.name = name;
        this.type = type;
    }

    public DynamicObject(DynamicObjectType type) {
        this(type.getName(), Store.type(type.getName()));
    }

    /**
     * A declared multi-language field ("locales") holds an OrmLocaleValue (given as {"zh_CN": ..} or as the text of
     * the user's language). A name that matches no field reads the field whose name differs only in case; an unset
     * id reads 0, as a row not saved yet has it.
     */
    public Object get(String property) {
        if (values.containsKey(property)) {
            Object value = values.get(property);
            String target = refTarget(property);
            if (value != null && isLocale(property) && !(value instanceof OrmLocaleValue)) {
                OrmLocaleValue text = new OrmLocaleValue();
                if (value instanceof Map) {
                    ((Map<?, ?>) value).forEach((lang, langText) -> text.put(String.valueOf(lang), (String) langText));
                } else {
                    text.put(RequestContext.get().getLang(), value.toString());
                }
                values.put(property, text);
                return text;
            }
            return target != null && value != null && !(value instanceof DynamicObject) ? Store.find(target, value) : value;
        }
        int dot = property.indexOf('.');
        if (dot > 0) {
            Object head = get(property.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(property.substring(dot + 1)) : null;
        }
        if (property.endsWith("_id") && refTarget(property.substring(0, property.length() - 3)) != null) {
            Object ref = values.get(property.substring(0, property.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        JSONObject entry = type.getJSONObject("entries") == null ? null : type.getJSONObject("entries").getJSONObject(property);
        if (entry != null) {
            return values.computeIfAbsent(property, key -> new DynamicObjectCollection(key, entry));
        }
        return values.keySet().stream().filter(property::equalsIgnoreCase).findFirst().map(this::get).orElse("id".equals(property) ? getPkValue() : null);
    }

    /** The value of the property at that index: the id first, then the row's other fields in the order they were set. */
    public void set(int index, Object value) {
        List<String> properties = new ArrayList<>(Collections.singletonList("id"));
        values.keySet().stream().filter(key -> !"id".equals(key)).forEach(properties::add);
        values.put(properties.get(index), value);
    }

    public Object getItem(String property) {
        return get(property);
    }

    /** Sets a field; "x_id" of a reference x sets x to that id. */
    public void set(String property, Object value) {
        String ref = property.endsWith("_id") ? property.substring(0, property.length() - 3) : null;
        values.put(ref != null && refTarget(ref) != null ? ref : property, value);
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : value.toString();
    }

    public long getLong(String property) {
        Object value = get(property);
        return value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value == null ? 0L : Long.parseLong(value.toString());
    }

    /** A whole number; an empty one reads as zero. */
    public int getInt(String property) {
        Object value = get(property);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    /** A text, in the user's language. */
    public LocaleString getLocaleString(String property) {
        return new LocaleString(getString(property));
    }

    /** A decimal; an empty one reads as zero. */
    public BigDecimal getBigDecimal(String property) {
        Object value = get(property);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String property) {
        Object value = get(property);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
    }

    /** A date, or a date given as text in the data file. */
    public Date getDate(String property) {
        Object value = get(property);
        return value == null ? null : TypeUtils.castToDate(value);
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) get(property);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        return (DynamicObjectCollection) get(property);
    }

    /** The id; a row not stored yet has 0, as a new object of the platform. */
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    @JSONField(serialize = false)
    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** The type of the row, whose properties are the fields the row holds (a query row: the selected ones). */
    @JSONField(serialize = false)
    public DynamicObjectType getDataEntityType() {
        DynamicObjectType dataEntityType = new DynamicObjectType(name);
        values.keySet().forEach(key -> dataEntityType.getProperties().put(key, () -> key));
        return dataEntityType;
    }

    @JSONField(serialize = false)
    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    /** The entity or entry name, for the stand-in's store. */
    public String getName() {
        return name;
    }

    /** The fields that were set, in the order they were set, for the stand-in's store. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** A copy that shares no entry rows with this one, as a load or a save makes it. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(name, type);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(key, ((DynamicObjectCollection) value).type);
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    private boolean isLocale(String property) {
        return type.get("locales") instanceof Collection && ((Collection<?>) type.get("locales")).contains(property);
    }

    /** Whether the field is a reference or a whole number (a bigint column), which the platform stores as 0 when unset. */
    public boolean holdsZeroUnset(String property) {
        JSONObject columns = type.getJSONObject("columns");
        return refTarget(property) != null
                || columns != null && columns.containsKey(property) && columns.getString(property).toLowerCase().endsWith(" bigint");
    }

    private String refTarget(String property) {
        JSONObject refs = type.getJSONObject("refs");
        return refs == null ? null : refs.getString(property);
    }
}
