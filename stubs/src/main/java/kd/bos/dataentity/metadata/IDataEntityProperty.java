// Stand-in for the host platform: a property of an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The caption; a property declared with none shows its key. */
    default LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
