// Stand-in for the host platform: a property that holds rows, such as an entry.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface ICollectionProperty extends IDataEntityProperty {
    LocaleString getDisplayName();
}
