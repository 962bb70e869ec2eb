// Stand-in for the host platform: the rows of a query, read once in order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Map<String, Object>> rows;
    private int next;

    /** A data set over rows whose values are keyed by lower-case names. */
    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    /** The rows not yet read, each distinct row once. */
    public DataSet distinct() {
        return new DataSet(new ArrayList<>(new LinkedHashSet<>(rows.subList(next, rows.size()))));
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
