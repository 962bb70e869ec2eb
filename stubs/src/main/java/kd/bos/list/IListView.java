// Stand-in for the host platform: the view of a list.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    ListSelectedRowCollection getSelectedRows();

    ListSelectedRow getCurrentSelectedRowInfo();

    void clearSelection();

    String getBillFormId();
}
