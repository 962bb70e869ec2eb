/*
 * List of pending items sorted by number, narrowed to one sscid value, with the chosen sscid kept
 * in the page cache under "sscid". setFilter applies an "sscid" show parameter as the list's
 * filter. filterContainerInit fills the cache from the first "useorg" common filter column, but
 * only when nothing is cached yet. filterContainerSearchClick refreshes the cache whenever a
 * search is run on the "useorg.id" filter.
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

public class PendingListPlugin extends TaskAbstractListPlugin implements ClickListener, IConfirmCallBack,ItemClickListener {

    @Override
    public void initialize() {
        super.initialize();
        BillList list = this.getControl("billlistap");
        list.setOrderBy("number");
        super.addClickListeners("btnmodify"); // 修改
        super.addClickListeners("btn_del"); // 删除
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        /*增加sscId过滤条件*/
        String sscid = (String)this.getView().getFormShowParameter().getCustomParam("sscid");
        if(sscid !=null){
            List<QFilter> qFilters = new ArrayList<>();
            // The parameter holds a number as text, so "123" filters on sscid = 123L; non-numeric
            // text throws NumberFormatException.
            QFilter filter = new QFilter("sscid","=",Long.valueOf(sscid));
            qFilters.add(filter);
            // The event's filter list becomes this single condition.
            e.setQFilters(qFilters);
        }

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        String ssc = this.getPageCache().get("sscid");
        // Seeding only happens when the cache has no sscid, so a value set earlier on this page is
        // kept.
        if(ssc==null) {
            List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
            for (FilterColumn filterColumn : filterColumns) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                // The first column whose field name contains "useorg" decides the value; later
                // columns are never examined because both branches below return.
                if (commonFilterColumn.getFieldName().contains("useorg")) {
                    List<Object> defaultValues = commonFilterColumn.getDefaultValues();
                    // The column's first default value is preferred and cached as-is.
                    if(defaultValues.size()>0){
                        String sscId = (String) defaultValues.get(0);
                        this.getPageCache().put("sscid",sscId);
                        return;
                    }
                    String sscidCus = (String)this.getView().getFormShowParameter().getCustomParam("sscid");
                    // Without defaults, the first combo option is cached, but only when no sscid
                    // parameter was passed; comboItems.get(0) needs at least one option.
                    if(sscidCus ==null){
                        List<ComboItem> comboItems =  commonFilterColumn.getComboItems();
                        ComboItem comboItem = comboItems.get(0);
                        String sscId = comboItem.getValue();
                        this.getPageCache().put("sscid", sscId);
                    }
                    return;
                }
            }
        }

    }


    /**
     * 过滤条件查询事件
     * @param args 查询事件参数
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        // Only when the first FieldName entry is exactly "useorg.id" is the first Value cached, in
        // String.valueOf form, so 100L becomes "100".
        if ( currentCommonFilter != null && "useorg.id".equals(currentCommonFilter.get("FieldName").get(0))){
            this.getPageCache().put("sscid", String.valueOf(currentCommonFilter.get("Value").get(0)));
        }
    }
}
