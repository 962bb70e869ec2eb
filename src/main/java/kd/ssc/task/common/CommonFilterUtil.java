package kd.ssc.task.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.service.filter.dto.CommonFilterDTO;

/**
 * Options of the common filter columns of the task lists, and what a search on the panel clears.
 */
public class CommonFilterUtil {

    /** One option per row of the entity that meets the filter: its name shown, its id as the value. */
    public static List<ComboItem> getComboItems(String entityName, QFilter filter) {
        List<ComboItem> items = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entityName, "id,name", new QFilter[]{filter})) {
            // The id is stored as a string, which is what handleUserGroupFilter compares against.
            items.add(new ComboItem(new LocaleString(row.getString("name")), row.getString("id")));
        }
        return items;
    }

    /**
     * Keeps the centres in which the current user belongs to an enabled user group. The page kind
     * and the filter DTO do not change which groups count.
     */
    public static List<ComboItem> handleUserGroupFilter(List<ComboItem> sscItems, boolean isAdmin, CommonFilterDTO commonFilterDTO) {
        QFilter filter = new QFilter("entryentity.userfield", "=", RequestContext.get().getCurrUserId());
        // Only enabled user groups count.
        filter.and(new QFilter("enable", "=", "1"));
        Set<String> groupCentres = new HashSet<>();
        // createorg is read as a string so it compares with the id strings of the combo items.
        for (DynamicObject group : QueryServiceHelper.query("task_usergroup", "createorg", new QFilter[]{filter})) {
            groupCentres.add(group.getString("createorg"));
        }
        // The given list is filtered in place, and that same list is returned.
        sscItems.removeIf(item -> !groupCentres.contains(item.getValue()));
        return sscItems;
    }

    /**
     * When the search is the switch of the shared service centre (the common filter just set is
     * {@code sscFieldName}), the values chosen for {@code fieldNames} are cleared: they belong to the
     * centre left.
     */
    public static void handleCommonFilterNullWhenClickSwitchSSC(FilterContainerSearchClickArgs args, String sscFieldName,
            List<String> fieldNames) {
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        // The first value of FieldName identifies the common filter just set.
        if (currentCommonFilter != null && sscFieldName.equals(currentCommonFilter.get("FieldName").get(0))) {
            List<Map<String, List<Object>>> customFilter = args.getFilterValues().get("customfilter");
            if (customFilter != null) {
                // Entries whose first FieldName is one of fieldNames are removed in place from the
                // event's filter values.
                customFilter.removeIf(filter -> fieldNames.contains(filter.get("FieldName").get(0)));
            }
        }
    }
}
