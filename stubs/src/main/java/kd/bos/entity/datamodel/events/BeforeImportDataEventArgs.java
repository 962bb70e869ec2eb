// Stand-in for the host platform: a row of an import file is about to be bound; a plug-in may change or refuse it.
package kd.bos.entity.datamodel.events;

public class BeforeImportDataEventArgs extends ImportDataEventArgs {
    private final Object sourceData;

    /** The row as a fastjson JSONObject. */
    public BeforeImportDataEventArgs(Object sourceData) {
        this.sourceData = sourceData;
    }

    public Object getSourceData() {
        return sourceData;
    }
}
