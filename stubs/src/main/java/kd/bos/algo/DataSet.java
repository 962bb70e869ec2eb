// Stand-in for the host platform: the rows of a query, read once in order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DataSet implements Iterable<Row>, Iterator<Row> {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** The number of rows left whose field is not null (distinct: of different values). */
    public int count(String field, boolean distinct) {
        List<Object> values = new ArrayList<>();
        while (hasNext()) {
            Object value = next().get(field);
            if (value != null && !(distinct && values.contains(value))) {
                values.add(value);
            }
        }
        return values.size();
    }

    /** Groups the rows left by the values of the fields. */
    public GroupbyDataSet groupBy(String[] fields) {
        List<Row> left = new ArrayList<>();
        forEachRemaining(left::add);
        return new GroupbyDataSet(left, fields);
    }

    public void close() {
        next = rows.size();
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
