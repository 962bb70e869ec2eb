// Stand-in for the host platform: an entry of an entity, from the schema's "entries" ("name": its caption).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;

public class EntryProp implements ICollectionProperty {
    private final String name;
    private final String displayName;

    public EntryProp(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(displayName);
    }
}
