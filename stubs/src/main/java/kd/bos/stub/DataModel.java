// Stand-in for the host platform: the model of an open form over one data object; a changed value is
// told to the page's plug-ins.
package kd.bos.stub;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Page page;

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

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
