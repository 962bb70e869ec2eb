// Stand-in for the host platform: reads the rows of a list.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.stub.Store;

public class ListDataProvider {
    private QueryBuilder queryBuilder;

    /** Copies of the stored rows that meet the list's filters, from row {@code start}, at most {@code limit}. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection(queryBuilder.getEntityName(), Store.type(queryBuilder.getEntityName()));
        Store.select(queryBuilder.getEntityName(), queryBuilder.getFilters()).stream().skip(start).limit(limit).forEach(rows::add);
        return rows;
    }

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }
}
