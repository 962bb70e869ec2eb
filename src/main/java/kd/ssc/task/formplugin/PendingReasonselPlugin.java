/*
 * Dialog for choosing one or more pending reasons. The F7 list on "pendingopinions" is limited to
 * ids from PendingSelectorUtil and to reasons that are not hidden. When an sscid parameter is
 * given, it is also limited to base data visible for that sscid. Clicking "btnok" requires at
 * least one reason, returns the chosen ids and the "pendingopinion" value to the parent, then
 * closes the dialog.
 */
package kd.ssc.task.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ssc.task.formplugin.util.PendingSelectorUtil;

public class PendingReasonselPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 注册监听事件
     * @param e  事件源
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok"); // 确认

        BasedataEdit pendingopinions = this.getControl("pendingopinions");
        // Registering here lets beforeF7Select narrow the list every time the selector opens.
        pendingopinions.addBeforeF7SelectListener(this);

    }

    /**
     * 按钮点击事件源
     * @param evt 事件源
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The cast assumes the click source is a Button; btnok is the only click listener
        // registered in this class.
        Button button=(Button)evt.getSource();
        String key = button.getKey();
        Map<String,Object> returnData = new HashMap<>(15);
        if ("btnok".equalsIgnoreCase(key)){
            // 获取页面数据
            DynamicObjectCollection pendingopinions=(DynamicObjectCollection)this.getModel().getValue("pendingopinions");
            // A null or empty selection shows a tip and leaves the dialog open.
            if(CollectionUtils.isEmpty(pendingopinions)){
                this.getView().showTipNotification(ResManager.loadKDString("请选择暂挂原因。",
                        "ApprovalPendingListPlugin_0", "ssc-task-formplugin"));
                return;
            }else{
                Object pendingopinion =this.getModel().getValue("pendingopinion");
                // Each selected row holds its reason under fbasedataid, so two rows pointing to
                // reasons 11 and 12 yield [11, 12].
                List<Long> pendingIds = pendingopinions.stream().map(p -> p.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                returnData.put("pendingids",pendingIds);
                returnData.put("reason", pendingopinion);
                // The parent receives "pendingids" as a List<Long> and "reason" as the raw field
                // value.
                this.getView().returnDataToParent(returnData);
                this.getView().close();

            }
        }
    }

    /**
     * f7选择事件
     * @param beforeF7SelectEvent 选择事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        PendingSelectorUtil pendingSelector = new PendingSelectorUtil();
        // This set of ids bounds which reasons the selector can offer.
        Set<Long> idSet = pendingSelector.getPendingIdBybilltypeAndTasktype();
        List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
        // 添加范围过滤
        customQFilters.add(new QFilter("id","in",idSet));
        // 过滤已隐藏的暂挂原因
        customQFilters.add(new QFilter("hidden", "=",false));
        // 添加sscid过滤
        String sscid = (String) this.getView().getFormShowParameter().getCustomParam("sscid");
        if (sscid != null) {
            // sscid must be numeric text; the filter limits the reasons to task_pendingreason data
            // usable under that id.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("task_pendingreason", Long.parseLong(sscid));
            customQFilters.add(baseDataFilter);
        }
    }
}
