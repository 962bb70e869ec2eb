// Stand-in for the host platform: the model of an open form over one data object; a changed value is
// told to the page's plug-ins. An entry field is found by the schema: the form's entry whose "fields"
// or "refs" name it.
package kd.bos.stub;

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
    public Object getValue(String name, int rowIndex) {
        return getEntryEntity(entryOf(name)).get(rowIndex).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        change(dataEntity, name, value, 0);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        change(getEntryEntity(entryOf(name)).get(rowIndex), name, value, rowIndex);
    }

    /** Outside beginInit/endInit a changed value marks the row changed and is told to the plug-ins. */
    private void change(DynamicObject row, String name, Object value, int rowIndex) {
        Object old = row.get(name);
        row.set(name, value);
        if (!init && !Objects.equals(idOf(old), idOf(value))) {
            changes.add(name);
            row.getDataEntityState().setBizChanged(true);
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(rowIndex, old, row.get(name))});
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return dataEntity.getDynamicObjectCollection(entryName);
    }

    /** A new row (id 0) at the end of the entry, which becomes its current row; the plug-ins are told. */
    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObject row = new DynamicObject(entryName, entries().getJSONObject(entryName));
        row.set("id", 0L);
        getEntryEntity(entryName).add(row);
        changes.add(entryName);
        setEntryCurrentRowIndex(entryName, getEntryEntity(entryName).size() - 1);
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(entryName, getEntryEntity(entryName).size() - 1);
        page.plugins.forEach(plugin -> plugin.afterAddRow(args));
        return getEntryEntity(entryName).size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, int rowCount) {
        return IntStream.range(0, rowCount).map(i -> createNewEntryRow(entryName)).toArray();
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
    public int getEntryCurrentRowIndex(String entryName) {
        return currentRows.getOrDefault(entryName, -1);
    }

    /** The user focuses a row of the entry. */
    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName, rowIndex);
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
        entries().keySet().forEach(entry -> getEntryEntity(entry).forEach(row -> row.getDataEntityState().setBizChanged(dataChanged)));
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

    /** The entry whose declaration names the field. */
    public String entryOf(String field) {
        for (String entry : entries().keySet()) {
            JSONObject declaration = entries().getJSONObject(entry);
            if (declaration.getJSONArray("fields") != null && declaration.getJSONArray("fields").contains(field)
                    || declaration.getJSONObject("refs") != null && declaration.getJSONObject("refs").containsKey(field)) {
                return entry;
            }
        }
        throw new IllegalArgumentException("no entry of " + dataEntity.getName() + " has the field " + field);
    }

    private JSONObject entries() {
        JSONObject entries = Store.type(dataEntity.getName()).getJSONObject("entries");
        return entries == null ? new JSONObject() : entries;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
