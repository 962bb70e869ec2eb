// Stand-in for the host platform: a data set grouped by fields, with the counts asked for.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final List<Row> rows;
    private final String[] fields;
    private final List<String> counts = new ArrayList<>();

    GroupbyDataSet(List<Row> rows, String[] fields) {
        this.rows = rows;
        this.fields = fields;
    }

    /** Adds the number of rows of each group under the alias. */
    public GroupbyDataSet count(String alias) {
        counts.add(alias);
        return this;
    }

    /** One row per group, in the order the groups first appear: the group's fields and its counts. */
    public DataSet finish() {
        List<Row> groups = new ArrayList<>();
        for (Row row : rows) {
            Row group = groups.stream().filter(g -> DataSet.sameKey(g, row, fields)).findFirst().orElse(null);
            if (group == null) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (String field : fields) {
                    values.put(field, row.get(field));
                }
                counts.forEach(alias -> values.put(alias, 0));
                group = new Row(values);
                groups.add(group);
            }
            for (String alias : counts) {
                group.getValues().put(alias, (Integer) group.get(alias) + 1);
            }
        }
        return new DataSet(groups);
    }
}
