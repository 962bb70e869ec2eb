// Stand-in for the host platform: decides which properties a serialization writes.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataEntityBinder {
    default boolean isSerializProperty(IDataEntityProperty property, DataEntitySerializerOption option) {
        return true;
    }
}
