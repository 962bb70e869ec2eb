// Stand-in for the host platform: what a serialization of a data entity writes.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {
    private boolean includeCollectionProperty = true;

    /** The stand-in's rows hold their references by id, so there are no complex properties to leave out. */
    public void setIncludeComplexProperty(boolean includeComplexProperty) {
    }

    public void setIncludeCollectionProperty(boolean includeCollectionProperty) {
        this.includeCollectionProperty = includeCollectionProperty;
    }

    public boolean isIncludeCollectionProperty() {
        return includeCollectionProperty;
    }

    /** The stand-in's rows keep no change state to write. */
    public void setIncludeDataEntityState(boolean includeDataEntityState) {
    }

    /** The stand-in's rows have no typed properties to hand to a binder, so it writes every field. */
    public void setDataEntityBinder(IDataEntityBinder dataEntityBinder) {
    }
}
