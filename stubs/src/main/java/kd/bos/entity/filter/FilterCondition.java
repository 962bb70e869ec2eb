// Stand-in for the host platform: a condition entered in a filter grid, as rows "field compare value"
// joined by "and"/"or"; it travels as JSON {"rows": [{"fieldName": .., "compareType": .., "value": .., "logic": ..}]}.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    public List<Row> rows = new ArrayList<>();

    public static class Row {
        /** A field key, or "key.subfield" for a field of base data. */
        public String fieldName;
        public String compareType;
        public String value;
        /** How the row joins the rows before it: "and" (the default) or "or". */
        public String logic;
    }
}
