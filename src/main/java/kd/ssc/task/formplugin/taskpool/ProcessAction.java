/*
 * Processing variant of the task pool Action. It reads rows from entity task_task (table
 * t_tk_task). setFilter appends one custom condition that limits pooltype to the PROCESSING pool
 * type value.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.task.formplugin.taskpool.baseclass.Action;

public class ProcessAction implements Action {
    @Override
    public String getEntityName() {
        return "task_task";
    }

    @Override
    public String getAliasTable() {
        return "t_tk_task";
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> list = new ArrayList<>(2);
        list.add(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));
        e.getCustomQFilters().addAll(list);
    }
}
