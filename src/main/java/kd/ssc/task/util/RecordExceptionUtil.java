package kd.ssc.task.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * Shows the details of recorded exceptions.
 */
public class RecordExceptionUtil {

    /**
     * Opens the detail dialog (task_showdetail) over the view, with the title and the long text
     * (e.g. an exception stack) it shows.
     */
    public static void openShowDetailDialog(IFormView view, String title, String content) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("task_showdetail");
        // Modal, so the user must close the detail dialog before going on in the view beneath it.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The dialog reads its title and text from these custom parameters, so the keys "title"
        // and "content" must match what task_showdetail reads.
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("content", content);
        view.showForm(parameter);
    }
}
