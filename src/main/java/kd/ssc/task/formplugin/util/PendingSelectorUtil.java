package kd.ssc.task.formplugin.util;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The pending reasons (task_pendingreason) that a task may be put on hold with.
 */
public class PendingSelectorUtil {

    /**
     * The ids of the enabled pending reasons.
     */
    public Set<Long> getPendingIdBybilltypeAndTasktype() {
        // Only the enable flag "1" narrows the result. It is a set, and with no enabled reason it
        // is empty.
        return QueryServiceHelper.query("task_pendingreason", "id", new QFilter[]{new QFilter("enable", "=", "1")})
                .stream().map(reason -> reason.getLong("id")).collect(Collectors.toSet());
    }
}
