// Stand-in for the host platform: an import file was read; its rows come before any is imported.
package kd.bos.entity.datamodel.events;

import java.util.List;
import java.util.Map;

public class InitImportDataEventArgs {
    private final List<Map<String, Object>> sourceDataList;

    /** The file's rows, each a fastjson JSONObject. */
    public InitImportDataEventArgs(List<Map<String, Object>> sourceDataList) {
        this.sourceDataList = sourceDataList;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }
}
