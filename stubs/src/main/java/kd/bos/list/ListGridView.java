// Stand-in for the host platform: the grid of a list's rows; its items are the columns.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;

public class ListGridView extends Container {
    /** One map a column: its key, and whether the header row is built. */
    public List<Map<String, Object>> createColumns(boolean isHeader) {
        List<Map<String, Object>> columns = new ArrayList<>();
        getItems().forEach(item -> columns.add(Map.of("key", String.valueOf(item.getKey()), "header", isHeader)));
        return columns;
    }
}
