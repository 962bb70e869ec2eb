package kd.ssc.eventSend.core;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;

/**
 * Sends the events of the shared service centre; they are kept as rows of ssc_personchangeevent.
 */
public class SscEventDistributor {

    /**
     * Tells that the tasks of a task's handler changed.
     */
    public static void personChangeNotify(DynamicObject taskInfo, PersonChangeTypeEnum changeType) {
        // One new row per call, saved at once on its own.
        DynamicObject event = BusinessDataServiceHelper.newDynamicObject("ssc_personchangeevent");
        event.set("taskid", taskInfo.getLong("id"));
        // taskInfo must carry the handler as personid; only its id is stored.
        event.set("personid", taskInfo.getLong("personid.id"));
        event.set("sscid", taskInfo.getLong("sscid"));
        // Stored by constant name (for example "DELETE"), so renaming a constant changes what
        // later rows hold.
        event.set("changetype", changeType.name());
        event.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{event});
    }
}
