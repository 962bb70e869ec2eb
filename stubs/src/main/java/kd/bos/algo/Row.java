// Stand-in for the host platform: one row of a data set.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public String getString(String field) {
        return values.getString(field);
    }
}
