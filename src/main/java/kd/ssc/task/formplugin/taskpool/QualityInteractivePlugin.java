/*
 * Marks tk_viewphoto with putVisitMapTrue when isUseImage is set, or with putVisitMapFalse
 * otherwise. It then passes every visitMap entry to the task view's setVisible.
 */
package kd.ssc.task.formplugin.taskpool;

public class QualityInteractivePlugin extends InteractivePlugin<AllTask> {

    @Override
    public void action(AllTask qualityTask) {
        if (qualityTask.isUseImage) {
            putVisitMapTrue("tk_viewphoto");
        } else {
            putVisitMapFalse("tk_viewphoto");
        }
        visitMap.forEach((k, v) -> qualityTask.getView().setVisible(v, k));

    }
}
