// Stand-in for the host platform: what the runner keeps of the open page between commands.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Page {
    /** What the user was shown by the current command. */
    public final List<String> shown = new ArrayList<>();
    public final List<AbstractFormPlugin> plugins = new ArrayList<>();
    public final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    /** The forms opened from this page that are still open, the last one last. */
    public final List<FormShowParameter> children = new ArrayList<>();
    /** The views of the pages shown in this one's containers, by page id. */
    public final Map<String, IFormView> views = new HashMap<>();
    /** The open confirm box's listener, or null. */
    public ConfirmCallBackListener confirm;
}
