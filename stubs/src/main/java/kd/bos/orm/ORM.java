// Stand-in for the host platform: queries of the stored rows as data sets.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** The rows of the entity that meet the filters, flat, keyed by the selected names or aliases; the algo key only names the query. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBy);
    }

    /** The rows of the ordered query from row {@code start}, at most {@code limit} of them (-1: all). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit) {
        List<Row> rows = new ArrayList<>();
        queryDataSet(algoKey, entityName, selectFields, filters, orderBy).forEach(rows::add);
        return new DataSet(rows.stream().skip(start).limit(limit < 0 ? Long.MAX_VALUE : limit).collect(Collectors.toList()));
    }

    /** The data set's unread rows as plain data objects keyed by the selected names. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        return ORMUtil.toDynamicObjectCollection(dataSet, null);
    }
}
