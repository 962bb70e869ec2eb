package kd.ssc.task.business.condition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries of the apply conditions and their condition fields.
 */
public class ConditionDataQueryHelper {

    /** The entity numbers of the source bills whose task bills use the apply condition. */
    public static Set<String> queryBindBillNumByApplyCondId(long applyCondId) {
        // A set, so several task bills bound to the same source bill give its number once.
        Set<String> billNumbers = new HashSet<>();
        for (DynamicObject taskBill : QueryServiceHelper.query("task_taskbill", "bindbill.number",
                new QFilter[] {new QFilter("applycond", "=", applyCondId)})) {
            billNumbers.add(taskBill.getString("bindbill.number"));
        }
        return billNumbers;
    }

    /**
     * The ids of the enabled condition fields by number. A key of a condition ("org.number" for a base
     * data field) names its field by the part before the first ".".
     */
    public static Map<String, Long> queryFieldIdByNumber(Set<String> numbers) {
        // Example: "org.number" and "org.name" both become "org", and "amount" stays "amount".
        // Keys of one field collapse to one number.
        Set<String> fieldNumbers = numbers.stream().map(number -> number.split("\\.")[0]).collect(Collectors.toSet());
        Map<String, Long> fieldIds = new HashMap<>();
        for (DynamicObject field : QueryServiceHelper.query("ssc_condition_field", "id,number",
                new QFilter[] {new QFilter("number", "in", fieldNumbers), new QFilter("enable", "=", "1")})) {
            // Keyed by field number, not by condition key. Callers must look up by the part before
            // the first ".".
            fieldIds.put(field.getString("number"), field.getLong("id"));
        }
        return fieldIds;
    }
}
