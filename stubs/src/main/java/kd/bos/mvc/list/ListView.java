// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class ListView extends FormView implements IListView {
    private final String entityName;

    /** A list of {@code entityName} whose grid "billlistap" has the page's selected rows. */
    public ListView(String entityName, FormShowParameter formShowParameter, Page page) {
        super(formShowParameter, null, page);
        this.entityName = entityName;
        BillList billList = new BillList(page.selectedRows);
        billList.setKey("billlistap");
        controls.put("billlistap", billList);
    }

    /** The list reloads its rows from the store; a list opened with filters shows the rows they let through. */
    @Override
    public void updateView() {
        page.shown.add("rows of " + entityName + ":\n" + (getFormShowParameter() instanceof ListShowParameter
                ? Store.select(entityName, ((ListShowParameter) getFormShowParameter()).getListFilterParameter().all().toArray(new QFilter[0]))
                .stream().map(row -> Store.json(row).toJSONString()).collect(Collectors.joining("\n"))
                : Store.text(entityName)));
    }

    /** Exports the rows with those fields: the list plug-ins may change the read rows before they are written. */
    public void export(String fields) {
        DynamicObject[] rows = QueryServiceHelper.query(entityName, fields, null).toArray(new DynamicObject[0]);
        AfterQueryOfExportEvent event = new AfterQueryOfExportEvent(rows);
        page.plugins.stream().filter(plugin -> plugin instanceof AbstractListPlugin)
                .forEach(plugin -> ((AbstractListPlugin) plugin).afterQueryOfExport(event));
        page.shown.add("exported:\n" + Stream.of(rows).map(row -> Store.json(row).toJSONString()).collect(Collectors.joining("\n")));
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return page.selectedRows;
    }

    /** The row the user selected last, or null. */
    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return page.selectedRows.isEmpty() ? null : page.selectedRows.get(page.selectedRows.size() - 1);
    }
}
