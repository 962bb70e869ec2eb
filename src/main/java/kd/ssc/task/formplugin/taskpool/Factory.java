/*
 * Builds the task-pool plugin variant (quality, process step, HR handling or all types) and the
 * pool action. The getTask overloads map a TaskShowType to a class and give it the view. getAction
 * maps "process" and "completed" to ProcessAction and DoneAction. getTaskByTasktype picks a class
 * from the qualityjudge values of the chosen task types and returns the existing plugin when
 * nothing changed. Otherwise it attaches the view before initialize, because initialize reads the
 * form's custom parameters through the view.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.formplugin.taskpool.baseclass.Action;

import org.jetbrains.annotations.NotNull;

/**
 * @description:工厂方法
 */
public class Factory {

    /**
     * Reuses the center id and action of the given plugin. ALL returns that plugin itself without
     * resetting its view, and any other value, null included, throws.
     */
    public static AllTask getTask(AllTask alltaskParam, final TaskShowType taskType) {
        AllTask allTask;
        if (taskType == TaskShowType.ZJ)
            allTask = new QualityTask(alltaskParam.getSscId(), alltaskParam.getAction());
        else if (taskType == TaskShowType.GX) {
            allTask = new ApprovalTask(alltaskParam.getSscId(), alltaskParam.getAction());
        } else if (taskType == TaskShowType.ALL)
            return alltaskParam;

        else if (taskType == TaskShowType.BL)
            allTask = new HRHandlingTask(alltaskParam.getSscId(), alltaskParam.getAction());

        else
            throw new KDBizException(ResManager.loadKDString("任务类型有误。", "Factory_0", "ssc-task-formplugin", new Object[0]));
        allTask.setView(alltaskParam.getView());
        return allTask;
    }

    /**
     * Unlike the overload above, ALL here creates a new AllTask.
     */
    public static AllTask getTask(TaskShowType taskType, IFormView iFormView, long sscId, Action action) {
        AllTask allTask;
        if (taskType == TaskShowType.ZJ)
            allTask = new QualityTask(sscId, action);
        else if (taskType == TaskShowType.GX) {
            allTask = new ApprovalTask(sscId, action);
        } else if (taskType == TaskShowType.ALL)
            allTask = new AllTask(sscId, action);

        else if (taskType == TaskShowType.BL)
            allTask = new HRHandlingTask(sscId, action);

        else
            throw new KDBizException(ResManager.loadKDString("任务类型有误。", "Factory_0", "ssc-task-formplugin", new Object[0]));
        allTask.setView(iFormView);
        return allTask;
    }


    /**
     * Any other value, null included, throws.
     */
    public static Action getAction(String showpooltype) {
        if ("process".equals(showpooltype)) {
            return new ProcessAction();
        } else if ("completed".equals(showpooltype)) {
            return new DoneAction();
        }
        throw new KDBizException(ResManager.loadKDString("处理环节入参错误，process：处理中；completed：已完成。"
                , "Factory_1", "ssc-task-formplugin", new Object[0]));
    }

    /**
     * 1、下面只有质检--质检工台
     * 2、下面只有工序--工序工台
     * 3、下面有质检和工序--全部类型
     * 4、下面有人力--人力
     *
     * @param alltaskParam
     * @param tasktypeidId
     * @param stateQFilter
     * @return
     */
    public static AllTask getTaskByTasktype(
            AllTask alltaskParam, QFilter tasktypeidId, QFilter stateQFilter) {
        // Collects the distinct qualityjudge values of the task types in the filter.
        Set<String> qualityJudges = new HashSet<>(16);
        AllTask allTask;
        if (tasktypeidId != null) {
            try (DataSet ds = QueryServiceHelper.queryDataSet("change state by tasktype"
                    , "task_tasktype", "qualityjudge"
                    , new QFilter[]{new QFilter("id", "in", tasktypeidId.getValue())}, null).distinct()) {
                for (Row row : ds) {
                    String qualityjudge = row.getString("qualityjudge");
                    qualityJudges.add(qualityjudge);
                }
            }
            // All "1" gives QualityTask, none "1" gives HRHandlingTask if any "4" else
            // ApprovalTask, and a mix gives AllTask. For example, {"1","2"} gives AllTask and
            // {"2","4"} gives HRHandlingTask. An empty set passes allMatch, so it gives
            // QualityTask.
            boolean allZj = qualityJudges.stream().allMatch(p -> p.equals("1"));
            boolean allNotZj = qualityJudges.stream().noneMatch(p -> p.equals("1"));
            if (allZj) {
                allTask = new QualityTask(alltaskParam.getSscId(), alltaskParam.getAction());
                // A quality pool filtered to the to-be-tracked state switches to ProcessAction
                // even in a completed pool.
                if (stateQFilter != null && stateQFilter.getValue().equals(TaskStateEnum.TO_BE_TRACKED.getValue())) {
                    allTask.setAction(new ProcessAction());
                }
            } else if (allNotZj) {
                boolean existhrHandling = qualityJudges.stream().anyMatch(p -> p.equals("4"));
                if (existhrHandling) {
                    allTask = new HRHandlingTask(alltaskParam.getSscId(), alltaskParam.getAction());
                } else
                    allTask = new ApprovalTask(alltaskParam.getSscId(), alltaskParam.getAction());
            } else
                allTask = new AllTask(alltaskParam.getSscId(), alltaskParam.getAction());
        } else {
            // With no task type filter, the result is always ApprovalTask.
            allTask = new ApprovalTask(alltaskParam.getSscId(), alltaskParam.getAction());
        }
        // 如果类型和动作都没有变化，直接返回原来的值就行
        if (alltaskParam.getClass().equals(allTask.getClass()) && alltaskParam.getAction().getClass().equals(allTask.getAction().getClass())) {
            return alltaskParam;
        }
        allTask.setView(alltaskParam.getView());
        // The new instance is initialized here, after the view is set, so its scope fields are
        // filled before the caller uses it.
        allTask.setNotReRegister(true);
        allTask.initialize();
        return allTask;
    }

    /**
     * Codes: "1" quality, "2" process step, "3" HR handling, "0" all types.
     */
    public enum TaskShowType {
        ZJ("1"),
        GX("2"),
        BL("3"),
        ALL("0");

        String value;

        public String getValue() {
            return value;
        }

        TaskShowType(String value) {
            this.value = value;
        }

        /**
         * Returns null when no constant has the given code.
         */
        public static TaskShowType getTaskShowType(@NotNull String value) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].getValue().equals(value)) return values()[i];
            }
            return null;
        }

    }
}
