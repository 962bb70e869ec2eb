/*
 * Returns localized display texts for the task pool through ResManager.loadKDString, each call
 * passing its Chinese default text, its own resource key and the project name held in
 * SSC_TASK_FORMPLUGIN.
 */
package kd.ssc.task.formplugin.taskpool.helper;

import kd.bos.dataentity.resource.ResManager;

public class TaskPoolKDStringHelper {
    private static final String SSC_TASK_FORMPLUGIN = "ssc-task-formplugin";

    public static String all() {
        return ResManager.loadKDString("全部", "TaskPoolKDStringHelper_0", SSC_TASK_FORMPLUGIN, new Object[0]);
    }

    public static String qiTask() {
        return ResManager.loadKDString("质检任务", "TaskPoolKDStringHelper_1", SSC_TASK_FORMPLUGIN, new Object[0]);
    }

    public static String shareTask() {
        return ResManager.loadKDString("共享任务", "TaskPoolKDStringHelper_2", SSC_TASK_FORMPLUGIN, new Object[0]);
    }

    /**
     * Message for the case where no permitted shared service center is found, asking the user to
     * contact an administrator.
     */
    public static String noShareOrg() {
        return ResManager.loadKDString("找不到有权限的共享中心，请联系管理员。", "TaskPoolKDStringHelper_3", SSC_TASK_FORMPLUGIN, new Object[0]);
    }
    public static String myTask() {
        return ResManager.loadKDString("我的任务", "TaskPoolKDStringHelper_4", SSC_TASK_FORMPLUGIN, new Object[0]);
    }

}
