// Stand-in for the host platform: what a list reads: the fields of its columns from the rows that meet its filters.
package kd.bos.entity.list;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryBuilder {
    private final String entityName;
    private final List<QFilter> filters;

    public QueryBuilder(String entityName, List<QFilter> filters) {
        this.entityName = entityName;
        this.filters = filters;
    }

    /** The list shows every field its stored rows hold. */
    public String getSelectFields() {
        Set<String> fields = new LinkedHashSet<>();
        Store.select(entityName, null).forEach(row -> fields.addAll(row.getValues().keySet()));
        return String.join(",", fields);
    }

    public String getEntityName() {
        return entityName;
    }

    public QFilter[] getFilters() {
        return filters.toArray(new QFilter[0]);
    }
}
