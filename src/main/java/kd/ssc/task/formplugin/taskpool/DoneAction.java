/*
 * Completed-pool action: it reads the task_taskhistory entity and limits the list to rows whose
 * pool type is COMPLETE through the custom filters.
 */
package kd.ssc.task.formplugin.taskpool;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.task.formplugin.taskpool.baseclass.Action;

public class DoneAction implements Action {
    @Override
    public String getEntityName() {
        return "task_taskhistory";
    }

    @Override
    public String getAliasTable() {
        return "t_tk_taskhistory";
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        e.getCustomQFilters().add(new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue()));
    }
}
