package kd.ssc.task.formplugin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.common.CommonFilterUtil;

/**
 * Options of the organisation column of the task lists.
 */
public class TaskCreateOrgListcomitemHelper {

    /** The organisations that the centre's live and finished tasks were created for, as options. */
    public List<ComboItem> getOrgidListcomitemBySSCID(Long sscId) {
        // A set, so an organisation with many tasks, or with tasks in both entities, gives one
        // option.
        Set<Long> orgIds = new HashSet<>();
        // Both live and finished tasks are read, so an organisation whose tasks are all finished
        // stays selectable.
        for (String entity : new String[]{"task_task", "task_taskhistory"}) {
            for (DynamicObject task : QueryServiceHelper.query(entity, "orgid", new QFilter[]{new QFilter("sscid", "=", sscId)})) {
                orgIds.add(task.getLong("orgid"));
            }
        }
        return CommonFilterUtil.getComboItems("bos_org", new QFilter("id", "in", orgIds));
    }
}
