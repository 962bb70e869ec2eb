// Stand-in for the host platform: the model of an open form over one data object; a changed value is
// told to the page's plug-ins. An entry field is found by the schema: the form's entry whose "fields",
// "refs" or "entries" name it.
package kd.bos.stub;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Page page;
    /** The fields and entries changed since the form was opened or last marked unchanged. */
    private final Set<String> changes = new LinkedHashSet<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean init;

    public DataModel(DynamicObject dataEntity, Page page) {
        this.dataEntity = dataEntity;
        this.page = page;
    }

    @Override
    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        set(dataEntity, name, value, 0);
    }

    /** A field of an entry row. */
    @Override
    public Object getValue(String name, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryOf(name));
        return row >= 0 && row < rows.size() ? rows.get(row).get(name) : null;
    }

    /** Sets a field of a row of the entry that declares it. */
    @Override
    public void setValue(String name, Object value, int row) {
        set(getEntryEntity(entryOf(name)).get(row), name, value, row);
    }

    /**
     * An entry given an array or a list gets those rows instead of its own: a row object as its fields, an id as
     * a link row of a multi-reference (an entry of link rows).
     */
    @SuppressWarnings("unchecked")
    private void set(DynamicObject target, String name, Object value, int row) {
        Object old = target.get(name);
        if (old instanceof DynamicObjectCollection && !(value instanceof DynamicObjectCollection) && (value instanceof Object[] || value instanceof Collection)) {
            DynamicObjectCollection rows = (DynamicObjectCollection) old;
            rows.clear();
            for (Object given : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                if (given instanceof Map) {
                    rows.addNew().getValues().putAll((Map<String, Object>) given);
                } else {
                    rows.addNew().set("fbasedataid", given);
                }
            }
            changed(name, old, value, target, row);
        } else {
            target.set(name, value);
            changed(name, old, target.get(name), target, row);
        }
    }

    /** Outside beginInit/endInit a changed value marks the row changed and is told to the plug-ins. */
    private void changed(String name, Object old, Object value, DynamicObject row, int rowIndex) {
        if (!init && !Objects.equals(idOf(old), idOf(value))) {
            changes.add(name);
            row.getDataEntityState().setBizChanged(true);
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(rowIndex, old, value)});
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    /** The row the user last clicked, the first one before any click; -1 once the rows were deleted. */
    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, 0);
    }

    /** The user focuses a row of the entry. */
    public void setEntryCurrentRowIndex(String entryName, int row) {
        currentRows.put(entryName, row);
    }

    /** A new row at the end of the entry, which becomes its current row; the plug-ins are told. */
    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.addNew();
        changes.add(entryName);
        setEntryCurrentRowIndex(entryName, rows.size() - 1);
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryName, rows.size() - 1);
        page.plugins.forEach(plugin -> plugin.afterAddRow(args));
        return rows.size() - 1;
    }

    /** Appends that many new rows to the entry and returns their indexes. */
    @Override
    public int[] batchCreateNewEntryRow(String entryName, int count) {
        return IntStream.range(0, count).map(i -> createNewEntryRow(entryName)).toArray();
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
        changes.add(entryName);
        setEntryCurrentRowIndex(entryName, -1);
    }

    /** The user deletes rows of an entry: the plug-ins are told before and after. */
    public void deleteEntryRows(String entryName, int[] rowIndexs) {
        BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(rowIndexs);
        page.plugins.forEach(plugin -> plugin.beforeDeleteRow(args));
        IntStream.of(rowIndexs).boxed().sorted((a, b) -> b - a).forEach(row -> getEntryEntity(entryName).remove((int) row));
        changes.add(entryName);
        setEntryCurrentRowIndex(entryName, -1);
        page.plugins.forEach(plugin -> plugin.afterDeleteRow(new AfterDeleteRowEventArgs()));
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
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
        return !changes.isEmpty();
    }

    /** False marks the data, and every entry row, unchanged. */
    @Override
    public void setDataChanged(boolean dataChanged) {
        changes.clear();
        if (dataChanged) {
            changes.add(dataEntity.getName());
        }
        // only the entries the data holds, so that none is made here
        entries().keySet().stream().map(entry -> dataEntity.getValues().get(entry)).filter(DynamicObjectCollection.class::isInstance)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(row -> row.getDataEntityState().setBizChanged(dataChanged)));
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    @Override
    public String getChangeDesc() {
        return "changed: " + String.join(", ", changes);
    }

    /** The stand-in keeps the model itself between requests, so there is nothing to write to the cache. */
    @Override
    public void updateCache() {
    }

    /** The entry whose "fields" name the field or whose refs or entries declare it, else the first entry. */
    public String entryOf(String field) {
        JSONObject entries = entries();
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
        if (entries.isEmpty()) {
            throw new IllegalArgumentException("no entry of " + dataEntity.getName() + " has the field " + field);
        }
        return entries.keySet().iterator().next();
    }

    private JSONObject entries() {
        JSONObject entries = Store.type(dataEntity.getName()).getJSONObject("entries");
        return entries == null ? new JSONObject() : entries;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
