// Stand-in for the host platform: what a list is opened with: the bill form whose rows it shows, its filters and extra plug-ins.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final List<String> custPlugins = new ArrayList<>();
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** Which rows a picker list shows by their status; the stand-in's lists show every row the filters let through. */
    public void setShowApproved(boolean showApproved) {
    }

    public void setShowUsed(boolean showUsed) {
    }

    /** A plug-in class the list runs besides its own. */
    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public List<String> getCustPlugins() {
        return custPlugins;
    }
}
