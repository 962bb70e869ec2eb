package kd.ssc.task.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.common.smartscheme.SmartQualitySchemeCheck;

/**
 * Runs the smart quality-check schemes: a run puts quality tasks, made from the finished tasks the scheme
 * samples, into a new quality sample library and dispatches them.
 */
public class QualityCheckSchemeUtil {
    private static final Log log = LogFactory.getLog(QualityCheckSchemeUtil.class);

    /** The fields of the sampled task that its quality task takes over: the bill and where it comes from. */
    private static final String[] SOURCE_FIELDS = {"billid", "billnumber", "sysbillid", "bizdata_tag", "subject", "billtype",
            "orgid", "sscid", "billlongid", "orglongnumber", "creator", "imagenumber", "tasklevelid", "level", "source", "extenderp"};

    /** The library state whose quality tasks are all finished. */
    private static final String LIBRARY_COMPLETED = "1";

    /** The dispatch method that leaves the quality tasks to be dispatched by hand. */
    private static final String DISPATCH_BY_HAND = "0";

    /**
     * Runs the scheme now into a new sample library. Returns "num", the number of quality tasks made (the
     * library is stored only when there is one), or num -1 and the "error" the run ended in. Both of the
     * scheme list's buttons run the scheme at the user's request (implement true).
     */
    public static Map<String, Object> qualityCheckByImplement(DynamicObject scheme, boolean implement) {
        Map<String, Object> result = new HashMap<>(2);
        DynamicObject library = BusinessDataServiceHelper.newDynamicObject("task_qualitysamplelibrary");
        // The number is ZNZJ followed by the time to the millisecond, 17 digits. Two runs in the
        // same millisecond get the same number.
        library.set("number", "ZNZJ" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        library.set("smartcheckscheme", scheme.getPkValue());
        // A new library starts in state "0", not completed, with every count at zero.
        // createQualityCheckTask later raises totalnum.
        library.set("state", "0");
        library.set("creator", RequestContext.get().getCurrUserId());
        library.set("createtime", new Date());
        library.set("totalnum", 0);
        library.set("completednum", 0);
        library.set("reformnum", 0);
        try {
            // The library goes in as a one-element array, the form that createQualityCheckTask and
            // handleDispatcherTask read as entities[0].
            result.put("num", SmartQualitySchemeCheck.executeQualityCheckTask(scheme, new DynamicObject[]{library}));
        } catch (RuntimeException e) {
            log.error("智能质检方案执行失败", e);
            result.put("num", -1);
            result.put("error", ResManager.loadKDString("智能方案执行失败：%s", "QualityCheckSchemeUtil_0", "ssc-task-common", e.getMessage()));
        }
        return result;
    }

    /** The pool of the quality tasks of a sample library in that state: finished (history) or in process. */
    public static String stateTransfer(String sampleLibState) {
        // Any state but "1", null included, gives the processing pool.
        return LIBRARY_COMPLETED.equals(sampleLibState) ? TaskPoolTypeEnum.COMPLETE.getValue() : TaskPoolTypeEnum.PROCESSING.getValue();
    }

    /**
     * Makes a quality task, to be dispatched, of each finished task into the sample library entities[0], stored
     * first with them counted into its total. Returns the number made.
     */
    public static int createQualityCheckTask(DynamicObject[] entities, DynamicObject checkScheme, DynamicObjectCollection historyTasks) {
        // Only the first element of entities is used.
        DynamicObject library = entities[0];
        // totalnum grows by the number of sampled tasks. The library is saved before the tasks
        // that refer to it.
        library.set("totalnum", library.getInt("totalnum") + historyTasks.size());
        SaveServiceHelper.save(new DynamicObject[]{library});
        List<DynamicObject> tasks = new ArrayList<>(historyTasks.size());
        // One time for the whole run, so all its tasks share one creation time.
        Date now = new Date();
        for (DynamicObject historyTask : historyTasks) {
            DynamicObject task = BusinessDataServiceHelper.newDynamicObject("task_task");
            for (String field : SOURCE_FIELDS) {
                task.set(field, historyTask.get(field));
            }
            // The quality task keeps the id of the task it was sampled from.
            task.set("sourcetaskid", historyTask.getPkValue());
            task.set("qualitysamplelibrary", library.getPkValue());
            task.set("tasktypeid", checkScheme.get("qualitychecktasktype_id"));
            task.set("state", TaskStateEnum.TO_BE_DIS.getValue());
            task.set("pooltype", TaskPoolTypeEnum.TO_BE_DIS.getValue());
            task.set("taskcreatetime", now);
            tasks.add(task);
        }
        // With no sampled tasks, the library is still saved and 0 is returned.
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        return tasks.size();
    }

    /**
     * Dispatches the quality tasks of the sample library entities[0] that wait for it: with the scheme's
     * dispatch method "by hand" they wait for a manual dispatch; else each goes to the member of the scheme's
     * user group who holds the fewest quality tasks under check. Without members they stay to be dispatched.
     */
    public static void handleDispatcherTask(DynamicObject checkScheme, DynamicObject[] entities) {
        Object libraryId = entities[0].getPkValue();
        // Only tasks still waiting to be dispatched are loaded, so a second call leaves dispatched
        // tasks alone.
        DynamicObject[] tasks = BusinessDataServiceHelper.load("task_task", "id,state,pooltype,personid,orignalperson",
                new QFilter[]{new QFilter("qualitysamplelibrary", "=", libraryId), new QFilter("state", "=", TaskStateEnum.TO_BE_DIS.getValue())});
        if (tasks.length == 0) {
            return;
        }
        // Only "0" means by hand. Any other value, null included, dispatches automatically.
        if (DISPATCH_BY_HAND.equals(checkScheme.getString("dismethod"))) {
            for (DynamicObject task : tasks) {
                task.set("state", TaskStateEnum.TO_BE_MANUAL_DIS.getValue());
            }
            SaveServiceHelper.save(tasks);
            return;
        }
        Map<Long, Integer> load = new HashMap<>(16);
        DynamicObject userGroup = checkScheme.getDynamicObject("usergroup");
        if (userGroup != null) {
            // Every member starts at zero. A user listed twice is one key.
            userGroup.getDynamicObjectCollection("entryentity").forEach(member -> load.put(member.getLong("userfield_id"), 0));
        }
        // With no user group or no members, the tasks stay in state to-be-dispatched.
        if (load.isEmpty()) {
            return;
        }
        // Each task in state checking held by a member adds one, whatever library it belongs to.
        QueryServiceHelper.query("task_task", "personid", new QFilter[]{new QFilter("personid", "in", load.keySet()),
                new QFilter("state", "=", TaskStateEnum.CHECKING.getValue())}).forEach(held -> load.merge(held.getLong("personid"), 1, Integer::sum));
        Date now = new Date();
        for (DynamicObject task : tasks) {
            // Takes the lowest count, with ties going to the lowest user id. Counting each pick,
            // loads {3:0, 5:1} give three tasks to 3, 3 and 5. get() cannot fail because load is
            // not empty here.
            Long checker = load.entrySet().stream().min(Map.Entry.<Long, Integer>comparingByValue().thenComparing(Map.Entry.comparingByKey()))
                    .get().getKey();
            load.merge(checker, 1, Integer::sum);
            task.set("personid", checker);
            // The first checker is also kept as the original person.
            task.set("orignalperson", checker);
            task.set("state", TaskStateEnum.CHECKING.getValue());
            task.set("pooltype", TaskPoolTypeEnum.PROCESSING.getValue());
            task.set("receivetime", now);
        }
        SaveServiceHelper.save(tasks);
    }
}
