package kd.ssc.task.business.task;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.ssc.task.business.helper.OrgRelationQueryHelper;

/**
 * The org lookups of the task lists.
 */
public class OrgF7ViewShowHelper {
    /**
     * The org lookup of a list's filter panel offers the orgs whose work the centre does.
     */
    public static void beforeFilterContainerF7(BeforeFilterF7SelectEvent args, long sscId) {
        // Adds to the filters already on the lookup, narrowing it to the orgs that hand their work
        // to the centre.
        args.getQfilters().add(new QFilter("id", "in", OrgRelationQueryHelper.getFromOrgList(sscId)));
    }
}
