/*
 * Supplies the entity name, alias table and list filter that a task pool list plugin works
 * against.
 */
package kd.ssc.task.formplugin.taskpool.baseclass;

import kd.bos.form.events.SetFilterEvent;

public interface Action {
    public abstract String getEntityName();

    public String getAliasTable();

    public void setFilter(SetFilterEvent setFilterEvent);
}
