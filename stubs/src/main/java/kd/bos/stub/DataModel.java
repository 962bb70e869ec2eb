// Stand-in for the host platform: the model of an open form over one data object; a changed value is
// told to the page's plug-ins.
package kd.bos.stub;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Page page;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;

    public DataModel(DynamicObject dataEntity, Page page) {
        this.dataEntity = dataEntity;
        this.page = page;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    /** Sets a field; an entry given a list of row objects gets those rows instead of its own. */
    @Override
    @SuppressWarnings("unchecked")
    public void setValue(String name, Object value) {
        Object old = dataEntity.get(name);
        if (old instanceof DynamicObjectCollection && value instanceof Collection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) old;
            rows.clear();
            ((Collection<Map<String, Object>>) value).forEach(row -> rows.addNew().getValues().putAll(row));
            dataChanged = true;
            return;
        }
        dataEntity.set(name, value);
        if (!Objects.equals(idOf(old), idOf(value))) {
            dataChanged = true;
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(0, old, value)});
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    /** A field of an entry row. */
    @Override
    public Object getValue(String name, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryOf(name));
        return row >= 0 && row < rows.size() ? rows.get(row).get(name) : null;
    }

    /**
     * Sets a field of a row of the entry that declares it; ids given as an array or a list to a
     * multi-reference (an entry of link rows) become its link rows.
     */
    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject entryRow = getEntryEntity(entryOf(name)).get(row);
        Object old = entryRow.get(name);
        if (old instanceof DynamicObjectCollection && (value instanceof Object[] || value instanceof Collection)) {
            DynamicObjectCollection links = (DynamicObjectCollection) old;
            links.clear();
            (value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value)
                    .forEach(id -> links.addNew().set("fbasedataid", id));
        } else {
            entryRow.set(name, value);
        }
        if (!Objects.equals(idOf(old), idOf(value))) {
            dataChanged = true;
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(row, old, value)});
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    /** The row the user last clicked, the first one before any click. */
    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, 0);
    }

    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.addNew();
        return rows.size() - 1;
    }

    /** Appends that many new rows to the entry and returns their indexes. */
    @Override
    public int[] batchCreateNewEntryRow(String entryName, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = createNewEntryRow(entryName);
        }
        return indexes;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /** The stand-in keeps the model itself between requests, so there is nothing to write to the cache. */
    @Override
    public void updateCache() {
    }

    /** The entry whose "fields" name the field or whose refs or entries declare it, else the first entry. */
    private String entryOf(String field) {
        JSONObject entries = Store.type(dataEntity.getName()).getJSONObject("entries");
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            JSONObject declaration = (JSONObject) entry.getValue();
            if (declaration.getJSONArray("fields") != null && declaration.getJSONArray("fields").contains(field)) {
                return entry.getKey();
            }
            for (String kind : new String[]{"refs", "entries"}) {
                if (declaration.getJSONObject(kind) != null && declaration.getJSONObject(kind).containsKey(field)) {
                    return entry.getKey();
                }
            }
        }
        return entries.keySet().iterator().next();
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
