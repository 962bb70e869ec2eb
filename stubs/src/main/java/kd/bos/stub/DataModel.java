// Stand-in for the host platform: the model of an open form over one data object; a changed value is
// told to the page's plug-ins.
package kd.bos.stub;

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
        Object old = dataEntity.get(name);
        dataEntity.set(name, value);
        if (!Objects.equals(idOf(old), idOf(value))) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(0, old, value)});
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    /** A field of an entry row; the schema names each entry's fields under "fields". */
    @Override
    public Object getValue(String name, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryOf(name));
        return row >= 0 && row < rows.size() ? rows.get(row).get(name) : null;
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject entryRow = getEntryEntity(entryOf(name)).get(row);
        Object old = entryRow.get(name);
        entryRow.set(name, value);
        if (!Objects.equals(idOf(old), idOf(value))) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> name, new ChangeData[]{new ChangeData(row, old, value)});
            for (AbstractFormPlugin plugin : page.plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return (DynamicObjectCollection) dataEntity.get(entryName);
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
        rows.add(new DynamicObject(entryName, entries().getJSONObject(entryName)));
        return rows.size() - 1;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    private JSONObject entries() {
        JSONObject entries = Store.type(dataEntity.getName()).getJSONObject("entries");
        return entries == null ? new JSONObject() : entries;
    }

    private String entryOf(String field) {
        return entries().keySet().stream().filter(entry -> entries().getJSONObject(entry).getJSONArray("fields") != null
                && entries().getJSONObject(entry).getJSONArray("fields").contains(field)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entry has the field " + field));
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
