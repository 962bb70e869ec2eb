package kd.ssc.task.business.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the credit settings of the credit management app (fircm) that the task module's credit forms use.
 */
public class CreditServiceHelper {

    /**
     * The numbers of the bills whose credit argument is enabled in the credit management app.
     */
    public static Set<String> queryEnableFircmCreditArg() {
        // Insertion order follows the query's rows, and a bill with several enabled arguments
        // appears once.
        Set<String> billNumbers = new LinkedHashSet<>();
        // The enable flag is compared as the string "1".
        QFilter enableFilter = new QFilter("enable", "=", "1");
        for (DynamicObject creditArg : QueryServiceHelper.query("fircm_creditarg", "bizbill.number",
                new QFilter[]{enableFilter})) {
            billNumbers.add(creditArg.getString("bizbill.number"));
        }
        return billNumbers;
    }
}
