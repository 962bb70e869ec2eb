// Stand-in for the host platform: queries of the stored rows as data sets.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** The rows of the entity that meet the filters, flat, keyed by the selected names or aliases; the algo key only names the query. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return new DataSet(QueryServiceHelper.query(entityName, selectFields, filters));
    }

    /** The data set's rows as plain data objects keyed by the selected names. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        return dataSet.rows();
    }
}
