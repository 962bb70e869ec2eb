package kd.ssc.task.business.task;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The checks of one imported task rule (a row of task_taskbill in an import file, references given as
 * {"number": ..}). A failed check refuses the row with its message; the row's other checks still run. The check of
 * a field the row leaves empty passes, except where the field is required.
 */
public class TaskRule4ImptEditHelper {

    /**
     * The resource project of the messages below. Their translations are looked up under it.
     */
    private static final String PROJECT = "ssc-task-formplugin";

    /**
     * The source bill (bindbill) is required and must be an enabled bill or base form.
     */
    public static void checkTaskBill(long sscId, BeforeImportDataEventArgs args, IFormView view, Map<String, DynamicObject> number2BindBillMap) {
        // number() trims its result, so a reference holding only spaces counts as missing.
        String bindBill = number(row(args), "bindbill");
        if (bindBill == null) {
            refuse(args, ResManager.loadKDString("来源单据必录。", "TaskRule4ImptEditHelper_0", PROJECT));
        } else if (!number2BindBillMap.containsKey(bindBill)) {
            refuse(args, String.format(ResManager.loadKDString("来源单据“%s”不存在或未启用。", "TaskRule4ImptEditHelper_1", PROJECT), bindBill));
        }
    }

    /**
     * At least one task type (entryentity.tasktype) is required, and each must be a task type of the centre.
     */
    public static void checkTaskType(long sscId, BeforeImportDataEventArgs args, IFormView view) {
        // Each bad entry is refused on its own, so a row can collect one message per bad task
        // type.
        JSONArray entries = row(args).getJSONArray("entryentity");
        if (entries == null || entries.isEmpty()) {
            refuse(args, ResManager.loadKDString("任务类型必录。", "TaskRule4ImptEditHelper_2", PROJECT));
            // Returning here keeps the loop below from running over a missing array.
            return;
        }
        for (Object entry : entries) {
            String taskType = number((JSONObject) entry, "tasktype");
            // Both the number and the centre must match, so a task type with the same number in
            // another centre is refused.
            if (!QueryServiceHelper.exists("task_tasktype", new QFilter[]{new QFilter("number", "=", taskType), new QFilter("orgfield", "=", sscId)})) {
                refuse(args, String.format(ResManager.loadKDString("任务类型“%s”不属于当前共享中心。", "TaskRule4ImptEditHelper_3", PROJECT), taskType));
            }
        }
    }

    /**
     * The quality check point (checkpoint) must be one of the centre.
     */
    public static void checkCheckPoint(long sscId, BeforeImportDataEventArgs args, IFormView view) {
        String checkPoint = number(row(args), "checkpoint");
        // An empty check point passes. Only a given one is checked against the centre.
        if (checkPoint != null && !QueryServiceHelper.exists("task_checkpoint",
                new QFilter[]{new QFilter("number", "=", checkPoint), new QFilter("ssccenter", "=", sscId)})) {
            refuse(args, String.format(ResManager.loadKDString("质检点“%s”不属于当前共享中心。", "TaskRule4ImptEditHelper_4", PROJECT), checkPoint));
        }
    }

    /**
     * The data model (datainsight) must be an enabled one over one of the file's source bills.
     */
    public static void checkDataInsight(BeforeImportDataEventArgs args, Map<String, DynamicObject> number2DataInsightMap) {
        String dataInsight = number(row(args), "datainsight");
        if (dataInsight == null) {
            return;
        }
        // A number missing from the map is reported as not existing.
        DynamicObject schema = number2DataInsightMap.get(dataInsight);
        if (schema == null) {
            refuse(args, String.format(ResManager.loadKDString("数据建模“%s”不存在。", "TaskRule4ImptEditHelper_5", PROJECT), dataInsight));
        } else if (!"1".equals(schema.getString("enable"))) {
            refuse(args, String.format(ResManager.loadKDString("数据建模“%s”未启用。", "TaskRule4ImptEditHelper_6", PROJECT), dataInsight));
        }
    }

    /**
     * The business system (bizsystem) must be an enabled one.
     */
    public static void checkBizSystem(BeforeImportDataEventArgs args, IFormView view) {
        String bizSystem = number(row(args), "bizsystem");
        // An empty business system passes. Only a given one must exist and be enabled.
        if (bizSystem != null && !QueryServiceHelper.exists("task_bizsystem",
                new QFilter[]{new QFilter("number", "=", bizSystem), new QFilter("enable", "=", "1")})) {
            refuse(args, String.format(ResManager.loadKDString("业务系统“%s”不存在或未启用。", "TaskRule4ImptEditHelper_7", PROJECT), bizSystem));
        }
    }

    /**
     * The source bill's organization field (billorgfield) must be a field of the source bill.
     */
    public static void checkFieldEntity(BeforeImportDataEventArgs args) {
        String bindBill = number(row(args), "bindbill");
        // The org field is a plain string in the row, not a {"number": ..} reference, so it is
        // read directly and trimmed.
        String orgField = StringUtils.trimToNull(row(args).getString("billorgfield"));
        // The check runs only when both the bill and the field are given. The field must be among
        // all fields of the bill's entity metadata.
        if (bindBill != null && orgField != null && !EntityMetadataCache.getDataEntityType(bindBill).getAllFields().containsKey(orgField)) {
            refuse(args, String.format(ResManager.loadKDString("来源单据“%1$s”没有字段“%2$s”。", "TaskRule4ImptEditHelper_8", PROJECT), bindBill, orgField));
        }
    }

    /**
     * The task class (group) must be a leaf class of the centre.
     */
    public static void checkTaskBillClassify(BeforeImportDataEventArgs args, Map<String, DynamicObject> taskBillClassifyMap) {
        String group = number(row(args), "group");
        if (group == null) {
            return;
        }
        // The map holds the centre's classes by number, so an unknown class and a class of another
        // centre get the same message.
        DynamicObject classify = taskBillClassifyMap.get(group);
        if (classify == null) {
            refuse(args, String.format(ResManager.loadKDString("任务大类“%s”不属于当前共享中心。", "TaskRule4ImptEditHelper_9", PROJECT), group));
        } else if (!classify.getBoolean("isleaf")) {
            refuse(args, String.format(ResManager.loadKDString("任务大类“%s”不是末级大类。", "TaskRule4ImptEditHelper_10", PROJECT), group));
        }
    }

    /**
     * The task pool (taskpool) must exist and be the pool of the source bill.
     */
    public static void checkTaskPool(BeforeImportDataEventArgs args, Map<String, DynamicObject> number2BindBillMap, Map<String, DynamicObject> taskPoolMap) {
        String pool = number(row(args), "taskpool");
        if (pool == null) {
            return;
        }
        DynamicObject taskPool = taskPoolMap.get(pool);
        // The bill is looked up from the row again, so this check does not depend on
        // checkTaskBill. An unknown bill skips the match of pool to bill.
        DynamicObject bindBill = number2BindBillMap.get(number(row(args), "bindbill"));
        if (taskPool == null) {
            refuse(args, String.format(ResManager.loadKDString("任务池“%s”不存在。", "TaskRule4ImptEditHelper_11", PROJECT), pool));
        } else if (bindBill != null && !bindBill.getString("id").equals(taskPool.getString("bill.id"))) {
            refuse(args, String.format(ResManager.loadKDString("任务池“%1$s”不是来源单据“%2$s”的任务池。", "TaskRule4ImptEditHelper_12", PROJECT),
                    pool, bindBill.getString("number")));
        }
    }

    /**
     * The apply condition (applycond) must exist and be enabled.
     */
    public static void checkApplyCond(BeforeImportDataEventArgs args, Map<String, DynamicObject> applyCondMap) {
        String applyCond = number(row(args), "applycond");
        if (applyCond == null) {
            return;
        }
        DynamicObject condition = applyCondMap.get(applyCond);
        if (condition == null) {
            refuse(args, String.format(ResManager.loadKDString("适用条件“%s”不存在。", "TaskRule4ImptEditHelper_13", PROJECT), applyCond));
        } else if (!"1".equals(condition.getString("enable"))) {
            refuse(args, String.format(ResManager.loadKDString("适用条件“%s”未启用。", "TaskRule4ImptEditHelper_14", PROJECT), applyCond));
        }
    }

    /**
     * A rule that uses images (isuseimage) needs an enabled image system configuration.
     */
    public static void checkImage(BeforeImportDataEventArgs args) {
        // A missing isuseimage reads as false, so the configuration is only queried when the row
        // asks for images.
        if (row(args).getBooleanValue("isuseimage")
                && !QueryServiceHelper.exists("bas_imageconfig", new QFilter[]{new QFilter("enable", "=", "A")})) {
            refuse(args, ResManager.loadKDString("没有启用的影像系统配置，任务规则不能使用影像。", "TaskRule4ImptEditHelper_15", PROJECT));
        }
    }

    /**
     * Each organization of the rule (sscbillorgpar) must exist and must not be one of an effective rule of the same
     * source bill already.
     */
    public static void checkOrg4Ssc(long sscId, BeforeImportDataEventArgs args, IFormView view, Map<String, Set<Long>> bindBill2TaskBillOrgsMap,
            Map<String, DynamicObject> number2BindBillMap) {
        JSONArray orgs = row(args).getJSONArray("sscbillorgpar");
        String bindBill = number(row(args), "bindbill");
        // A bill with no effective rules has no used orgs, so its orgs are only checked for
        // existence.
        Set<Long> usedOrgs = bindBill2TaskBillOrgsMap.getOrDefault(bindBill, Collections.emptySet());
        // A row without orgs passes, because the loop runs over an empty array.
        for (Object org : orgs == null ? new JSONArray() : orgs) {
            String orgNumber = ((JSONObject) org).getString("number");
            // One query per org of the row.
            DynamicObject stored = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("number", "=", orgNumber)});
            if (stored == null) {
                refuse(args, String.format(ResManager.loadKDString("组织“%s”不存在。", "TaskRule4ImptEditHelper_16", PROJECT), orgNumber));
            } else if (usedOrgs.contains(stored.getLong("id"))) {
                DynamicObject bill = number2BindBillMap.get(bindBill);
                refuse(args, String.format(ResManager.loadKDString("组织“%1$s”已有来源单据“%2$s”的生效任务规则。", "TaskRule4ImptEditHelper_17", PROJECT),
                        orgNumber, bill == null ? bindBill : bill.getString("name")));
            }
        }
    }

    /**
     * Every check reads the same source row as a JSON object.
     */
    private static JSONObject row(BeforeImportDataEventArgs args) {
        return (JSONObject) args.getSourceData();
    }

    /** The number of a reference given as {"number": ..}, or null. */
    private static String number(JSONObject row, String field) {
        JSONObject reference = row.getJSONObject(field);
        return reference == null ? null : StringUtils.trimToNull(reference.getString("number"));
    }

    private static void refuse(BeforeImportDataEventArgs args, String message) {
        // Cancelling refuses the whole row. Nothing returns early here, so the other checks still
        // run and can add their own messages.
        args.setCancel(true);
        args.addCancelMessage(0, -1, message);
    }
}
