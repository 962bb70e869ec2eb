/*
 * Writes checkpoint records to the task_articheckpointrecord entity for a task, in three ways: it
 * stamps and saves records it is given, it replaces old records with ones built from a list of
 * maps, or it builds records from a checkpoint configuration collection. Each way picks the taskid
 * in the same manner, preferring hisTaskId when it is non-null and non-zero. Each sets createtime
 * to the current time and persists everything in one SaveServiceHelper.save batch. Only
 * saveRecordByUpdate deletes existing rows first; the other two only add rows. The methods share
 * no state apart from the logger.
 */
package kd.ssc.task.approveRebuild.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description :问题清单记录处理
 */
public class ArtiCheckPointRecordHelper {

    private final static Log log = LogFactory.getLog(ArtiCheckPointRecordHelper.class);

    /**
     * 保存问题清单记录 by 问题清单数组
     *
     * @param hisTaskId                历史任务ID
     * @param articheckpointrecords    问题清单数组
     */
    public void saveRecord(Long hisTaskId, DynamicObject[] articheckpointrecords){
        log.info("ArtiCheckPointRecordHelper.saveRecord start");
        // Records given here keep their existing taskid when hisTaskId is null or 0. A new Date is
        // taken for each record, so timestamps within one batch can differ by a few milliseconds.
        for (DynamicObject oldRecordDo : articheckpointrecords) {
            // The null check must come first, because comparing the Long with 0 unboxes it and
            // would throw NullPointerException on null.
            if (null != hisTaskId && hisTaskId != 0){
                oldRecordDo.set("taskid", hisTaskId);
            }
            oldRecordDo.set("createtime",new Date());
        }
        SaveServiceHelper.save(articheckpointrecords);
        log.info("ArtiCheckPointRecordHelper.saveRecord end");
    }

    /**
     * 保存问题清单记录 by 问题清单List
     *
     * @param taskId                任务ID
     * @param hisTaskId             历史任务ID
     * @param deleteFilter          删除旧记录的qFilter
     * @param recordList            问题清单List
     */
    public void saveRecordByUpdate(Long taskId, Long hisTaskId, QFilter deleteFilter, List<Map<String, Object>> recordList){
        log.info("ArtiCheckPointRecordHelper.saveRecordByUpdate start");
        // The delete runs before any new record is built. With an empty recordList, the old rows
        // are still removed and an empty array is saved.
        DeleteServiceHelper.delete("task_articheckpointrecord", new QFilter[]{deleteFilter});
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("task_articheckpointrecord");
        List<DynamicObject> newRecordList = new ArrayList<>(recordList.size());
        for (Map<String,Object> recordMap : recordList) {
            DynamicObject newRecordItem = new DynamicObject(dt);
            // Worked case: hisTaskId = 0 and taskId = 100 gives taskid 100; hisTaskId = 200 gives
            // taskid 200 whatever taskId is.
            if (null != hisTaskId && hisTaskId != 0){
                newRecordItem.set("taskid", hisTaskId);
            }else {
                newRecordItem.set("taskid", taskId);
            }
            // The map keys are case-sensitive camelCase ("artiCheckPointId", "isContented"). A
            // missing key sets the field to null.
            newRecordItem.set("articheckpoint", recordMap.get("artiCheckPointId"));
            newRecordItem.set("createtime",new Date());
            newRecordItem.set("iscontented",recordMap.get("isContented"));
            newRecordList.add(newRecordItem);
        }
        SaveServiceHelper.save(newRecordList.toArray(new DynamicObject[0]));
        log.info("ArtiCheckPointRecordHelper.saveRecordByUpdate end");
    }

    /**
     * 保存问题清单记录 by 配置
     *
     * @param taskId                任务ID
     * @param hisTaskId             历史任务ID
     * @param artiCheckPoints       问题清单配置
     * @param allPass               是否全部通过
     */
    public void saveRecordByConfig(Long taskId, Long hisTaskId, DynamicObjectCollection artiCheckPoints, Boolean allPass) {
        log.info("ArtiCheckPointRecordHelper.saveRecordByConfig start");
        List<DynamicObject> newRecordList = new ArrayList<>(artiCheckPoints.size());
        DynamicObjectType dt = EntityMetadataCache.getDataEntityType("task_articheckpointrecord");
        for (DynamicObject artiCheckPoint : artiCheckPoints) {
            DynamicObject newRecordItem = new DynamicObject(dt);
            if (null != hisTaskId && hisTaskId != 0){
                newRecordItem.set("taskid", hisTaskId);
            }else {
                newRecordItem.set("taskid", taskId);
            }
            newRecordItem.set("articheckpoint", artiCheckPoint.getLong("articheckpointid"));
            newRecordItem.set("createtime",new Date());
            // 非全部通过时取该检查点的选中状态，否则视为满足
            if(null == allPass || !allPass){
                newRecordItem.set("iscontented",artiCheckPoint.getBoolean("articheckpointselected"));
            }else {
                newRecordItem.set("iscontented",true);
            }
            newRecordList.add(newRecordItem);
        }
        SaveServiceHelper.save(newRecordList.toArray(new DynamicObject[0]));
        log.info("ArtiCheckPointRecordHelper.saveRecordByConfig end");
    }

}
