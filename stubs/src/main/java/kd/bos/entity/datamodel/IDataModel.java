// Stand-in for the host platform: the data of a form, one data object of the form's entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    int getEntryCurrentRowIndex(String entryName);

    int createNewEntryRow(String entryName);

    int[] batchCreateNewEntryRow(String entryName, int count);

    void deleteEntryData(String entryName);

    int getEntryRowCount(String entryName);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);

    void beginInit();

    void endInit();

    String getChangeDesc();

    void updateCache();
}
