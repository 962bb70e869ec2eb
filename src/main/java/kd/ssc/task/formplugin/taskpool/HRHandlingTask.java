/*
 * Process-step pool for HR handling tasks. In a completed pool the state options are only
 * processed and terminated; otherwise the inherited options apply. The state column rebuild
 * matches AllTask's: options replaced in place, column made optional, nothing done when absent.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.formplugin.taskpool.baseclass.Action;
import kd.ssc.task.formplugin.taskpool.baseclass.CommonTaskPool;

public class HRHandlingTask extends ApprovalTask {
    public HRHandlingTask(long sscId, Action action) {
        super(sscId, action);
    }

    @Override
    protected void setStateFilter(FilterContainerSearchClickArgs args) {
        Map<String, FilterColumn> filterContainer = this.getFilterContainer(CommonTaskPool.FilterType.Common);
        CommonFilterColumn stateFilter = (CommonFilterColumn) filterContainer.get("state");
        if (Objects.nonNull(stateFilter)) {
            stateFilter.setMustInput(false);
            stateFilter.getComboItems().clear();
            stateFilter.getComboItems().addAll(getInitStateFilterValue());
        }
    }

    @Override
    protected List<ComboItem> getInitStateFilterValue() {
        // Decided by primitiveAction, so a later action swap does not change these options.
        if (primitiveAction instanceof DoneAction) {
            List<ComboItem> comboItems = new ArrayList<>(16);
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.PROCESSED.getName()), TaskStateEnum.PROCESSED.getValue()));
            comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.TERMINATED.getName()), TaskStateEnum.TERMINATED.getValue()));
            return comboItems;
        } else {
            return super.getInitStateFilterValue();
        }
    }
}
