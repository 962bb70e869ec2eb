// Stand-in for the host platform: the data of a form, one data object of the form's entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value);

    DynamicObject getDataEntity();
}
