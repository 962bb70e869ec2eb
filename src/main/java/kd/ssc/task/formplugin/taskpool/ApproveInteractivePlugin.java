/*
 * Sets the visibility of the approval buttons on a task view from two facts: whether images are
 * used, and whether the primitive plugin is exactly ApprovalTask. putVisitMapFalse overwrites an
 * entry while putVisitMapTrue keeps an existing one, so a hide set earlier in the same pass is not
 * undone by a later show.
 */
package kd.ssc.task.formplugin.taskpool;

public class ApproveInteractivePlugin extends InteractivePlugin<AllTask> {

    @Override
    public void action(AllTask approveTask) {
        if (approveTask.isUseImage()) {
            putVisitMapTrue("tk_viewphoto", "tk_rescan", "tk_cancelrescan", "nopass1");

            putVisitMapFalse("tk_mytask_nopass");

            putVisitMapTrue("imageok");
        } else {
            putVisitMapFalse("tk_viewphoto", "tk_rescan", "tk_cancelrescan", "nopass1");
            putVisitMapFalse("imageok");
            putVisitMapTrue("tk_mytask_nopass");
        }

        // The check is for the exact class, so HRHandlingTask, which extends ApprovalTask, has its
        // pass and not-pass buttons hidden.
        if (approveTask.getPrimitivePlugin().getClass().equals(ApprovalTask.class)) {
            putVisitMapTrue("tk_mytask_pass");
        } else {
            putVisitMapFalse("tk_mytask_pass", "tk_mytask_nopass", "nopass1");
        }

        if (approveTask.getPrimitivePlugin().getClass().equals(ApprovalTask.class) && approveTask.isUseImage()) {
            putVisitMapTrue("nopass1");
        } else if (approveTask.getPrimitivePlugin().getClass().equals(ApprovalTask.class)) {
            putVisitMapFalse("nopass1");
            putVisitMapTrue("tk_mytask_nopass");
        }
        // Applies every collected key, including entries left over from earlier calls.
        visitMap.forEach((k, v) -> approveTask.getView().setVisible(v, new String[]{k}));
    }


}
