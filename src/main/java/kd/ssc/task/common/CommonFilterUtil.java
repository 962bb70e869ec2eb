package kd.ssc.task.common;

import java.util.List;
import java.util.Map;

import kd.bos.form.events.FilterContainerSearchClickArgs;

/**
 * Helpers for the common filter panel of the module's lists.
 */
public class CommonFilterUtil {

    /**
     * When the search is the switch of the shared service centre (the common filter just set is
     * {@code sscFieldName}), the values chosen for {@code fieldNames} are cleared: they belong to the
     * centre left.
     */
    public static void handleCommonFilterNullWhenClickSwitchSSC(FilterContainerSearchClickArgs args, String sscFieldName,
            List<String> fieldNames) {
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        if (currentCommonFilter != null && sscFieldName.equals(currentCommonFilter.get("FieldName").get(0))) {
            for (String fieldName : fieldNames) {
                args.getFilterValues().remove(fieldName);
            }
        }
    }
}
