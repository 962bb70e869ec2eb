// Stand-in for the host platform: the rows of a query, read once in order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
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

    /** The number of rows left whose field is not null (distinct: of different values). */
    public int count(String field, boolean distinct) {
        List<Object> values = new ArrayList<>();
        for (Row row : remaining()) {
            Object value = row.get(field);
            if (value != null && !(distinct && values.contains(value))) {
                values.add(value);
            }
        }
        return values.size();
    }

    /** Groups the rows left by the values of the fields. */
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(remaining(), fields);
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

    /** A group's rows keyed alike. */
    static boolean sameKey(Row a, Row b, String[] fields) {
        for (String field : fields) {
            if (!Objects.equals(a.get(field), b.get(field))) {
                return false;
            }
        }
        return true;
    }
}
