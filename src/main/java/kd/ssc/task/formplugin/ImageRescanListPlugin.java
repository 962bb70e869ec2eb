/*
 * Sets up the image rescan list: it orders rows by number, registers click listeners for the
 * "btnmodify" and "btn_del" buttons, and limits rows to the "sscid" passed as a custom form
 * parameter. It also keeps the chosen "sscid" in the page cache: filter-container init fills it
 * once from the "useorg" common filter, and each search on "useorg.id" overwrites it.
 */
package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.ssc.task.formplugin.imports.TaskAbstractListPlugin;

public class ImageRescanListPlugin extends TaskAbstractListPlugin implements ClickListener, IConfirmCallBack,ItemClickListener {

    @Override
    public void initialize() {
        super.initialize();
        BillList list = this.getControl("billlistap");
        list.setOrderBy("number");
        this.addClickListeners(new String[]{"btnmodify"});
        this.addClickListeners(new String[]{"btn_del"});
    }
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The custom parameter is expected as the string form of a long, which Long.valueOf parses
        // for the filter.
        String sscid = (String)this.getView().getFormShowParameter().getCustomParam("sscid");
        if(sscid!=null){
            List<QFilter> qFilters = new ArrayList<>();
            QFilter filter = new QFilter("sscid", "=", Long.valueOf(sscid));
            qFilters.add(filter);
            // When the parameter is present, the list's filters are set to this single sscid
            // filter.
            e.setQFilters(qFilters);
        }
    }
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        // Initialization fills the cache only when it is empty, so a value stored by an earlier
        // search is kept.
        String ssc  = this.getPageCache().get("sscid");
        if (ssc==null){
            List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();

            for (FilterColumn filterColumn :filterColumns){
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
                // Only the first common filter column whose field name contains "useorg" is used;
                // the break stops the scan after it.
                if (commonFilterColumn.getFieldName().contains("useorg")){
                    List<Object>  defaultValues  =commonFilterColumn.getDefaultValues();
                    // The first default value wins; with no default and no custom "sscid", the
                    // first combo item's value is stored, and with a custom "sscid" nothing is
                    // stored.
                    if (defaultValues.size()>0){
                        String sscId=(String)defaultValues.get(0);
                        this.getPageCache().put("sscid",sscId);
                    }else{
                        String sscidCus = (String)this.getView().getFormShowParameter().getCustomParam("sscid");
                        if (sscidCus==null){
                            List<ComboItem> comboItems = commonFilterColumn.getComboItems();
                            ComboItem comboItem =comboItems.get(0);
                            String sscId =comboItem.getValue();
                            this.getPageCache().put("sscid",sscId);
                        }
                    }
                    break;
                }
            }

        }
    }
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>>  currentCommonFilter = args.getCurrentCommonFilter();

        if (currentCommonFilter!=null){

            // The first entry of "FieldName" is compared with "useorg.id", and the first entry of
            // "Value" is stored as text.
            if (("useorg.id").equals(currentCommonFilter.get("FieldName").get(0))) {//记下所选使用组织的值
                this.getPageCache().put("sscid", String.valueOf(currentCommonFilter.get("Value").get(0)));
            }
        }
    }
}
