// Stand-in for the host platform: a field of an entity, with its key and caption.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class FieldProp implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;

    protected FieldProp(String name, String caption) {
        this.name = name;
        this.displayName = new LocaleString(caption);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }
}
