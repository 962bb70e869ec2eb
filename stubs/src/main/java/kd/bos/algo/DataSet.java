// Stand-in for the host platform: the rows of a query, read once and closed.
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterable<Row> {
    private final DynamicObjectCollection rows;

    /** The flat rows of a query, keyed by the selected names. */
    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    /** The rows as the query gave them, for the ORM to convert. */
    public DynamicObjectCollection rows() {
        return rows;
    }

    public void close() {
    }
}
