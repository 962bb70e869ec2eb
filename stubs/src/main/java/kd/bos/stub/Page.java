// Stand-in for the host platform: what the runner keeps of the open page between commands.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

public class Page {
    /** What the user was shown by the current command. */
    public final List<String> shown;
    public final List<AbstractFormPlugin> plugins = new ArrayList<>();
    public final ListSelectedRowCollection selectedRows;
    /** The forms opened from this page that are still open, the last one last. */
    public final List<FormShowParameter> children = new ArrayList<>();
    /** The common filter columns of the open list that a command has built, by field name. */
    public final Map<String, CommonFilterColumn> filterColumns = new HashMap<>();
    /** The open confirm box's listener, or null. */
    public ConfirmCallBackListener confirm;
    /** The list shown inside this page, or null. */
    public ListView list;
    /** The pages shown in containers of this page, by page id. */
    public final Map<String, IFormView> pages = new HashMap<>();
    /** The page's tree, once a plug-in has looked it up. */
    public TreeView tree;

    public Page() {
        this(new ArrayList<>());
    }

    /** A page shown inside another: what it shows is shown with the other's. */
    public Page(List<String> shown) {
        this.shown = shown;
        this.selectedRows = new ListSelectedRowCollection();
    }

    /** A list page shown from another: what it shows is shown with the other's, and its selection is the other's. */
    public Page(Page parent) {
        this.shown = parent.shown;
        this.selectedRows = parent.selectedRows;
    }

    /** The plug-ins of those classes join the page, over the view. */
    public void addPlugins(List<String> classNames, IFormView view) {
        try {
            for (String className : classNames) {
                AbstractFormPlugin instance = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                instance.setView(view);
                plugins.add(instance);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
