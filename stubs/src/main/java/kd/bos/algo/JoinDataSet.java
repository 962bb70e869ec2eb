// Stand-in for the host platform: an inner join of two data sets, built by on(..).select(..).finish().
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JoinDataSet {
    private final List<Row> left;
    private final List<Row> right;
    private String leftField;
    private String rightField;
    private String[] fields;

    JoinDataSet(List<Row> left, List<Row> right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    /** One row per pair whose join values are equal (compared as text, as ids of either type); the selected fields from either side. */
    public DataSet finish() {
        List<Row> rows = new ArrayList<>();
        for (Row l : left) {
            for (Row r : right) {
                if (l.get(leftField) != null && Objects.equals(l.getString(leftField), r.getString(rightField))) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String field : fields) {
                        values.put(field, l.getValues().containsKey(field) ? l.get(field) : r.get(field));
                    }
                    rows.add(new Row(values));
                }
            }
        }
        return new DataSet(rows);
    }
}
