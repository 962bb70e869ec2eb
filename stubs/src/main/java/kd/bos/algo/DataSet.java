// Stand-in for the host platform: the rows of a query, read once in order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(remaining(), right.remaining());
    }

    /** The unread rows, each set of values once. */
    public DataSet distinct() {
        return new DataSet(remaining().stream().map(Row::getValues).collect(Collectors.toCollection(LinkedHashSet::new))
                .stream().map(Row::new).collect(Collectors.toList()));
    }

    /** The unread rows, which are read by it. */
    @Override
    public Iterator<Row> iterator() {
        return remaining().iterator();
    }

    @Override
    public void close() {
        next = rows.size();
    }

    private List<Row> remaining() {
        List<Row> remaining = new ArrayList<>(rows.subList(next, rows.size()));
        next = rows.size();
        return remaining;
    }
}
