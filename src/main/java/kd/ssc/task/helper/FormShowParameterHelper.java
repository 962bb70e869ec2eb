package kd.ssc.task.helper;

import kd.bos.form.IFormView;

/**
 * Reads what a page was opened with.
 */
public class FormShowParameterHelper {

    /** The custom parameter of the page's show parameter, or null. */
    public static Object getParameterByKey(IFormView view, String key) {
        // Null when the page was opened without that key.
        return view.getFormShowParameter().getCustomParam(key);
    }
}
