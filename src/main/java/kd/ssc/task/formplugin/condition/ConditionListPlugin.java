/*
 * Condition list plugin. The refquery operation opens the ssc_cond_refquery report in a new main
 * tab with function rights checked, and export fills blank conditionshow cells from the stored
 * conditionjson text.
 */
package kd.ssc.task.formplugin.condition;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.report.ReportShowParameter;
import kd.bos.util.StringUtils;

/**
 * 条件：列表插件
 */
public class ConditionListPlugin extends AbstractListPlugin {

    private static final String CB_DISTRIBUTE_FORM_CLOSE = "distributeFormClose";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The base handling runs before the refquery check.
        super.afterDoOperation(args);

        String operateKey = args.getOperateKey();
        if ("refquery".equals(operateKey)) {
            openCondRefQuery();
        }
    }
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        DynamicObject[] queryValues = e.getQueryValues();
        if(queryValues.length > 0){
            // Only the first row's entity type is checked for the conditionshow column; with no
            // rows nothing happens.
            boolean containCondition = queryValues[0].getDataEntityType().getProperties().containsKey("conditionshow");
            //是否有串联显示的字段
            if(containCondition){
                //若串联显示字段为空，则导出conditionjson的数据
                for(DynamicObject data:queryValues){
                    // Rows whose display text is already filled keep it.
                    if(StringUtils.isEmpty(data.getString("conditionshow"))){
                        data.set("conditionshow",data.getString("conditionjson"));
                    }
                }
            }
        }
    }
    private void openCondRefQuery(){
        IFormView view = getView();
        ReportShowParameter para = new ReportShowParameter();
        // 表单标识
        para.setFormId("ssc_cond_refquery");
        // 设置弹出页面风格
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //设置权限配置标识, 开启功能权限校验后，true 校验报表权限功能权限，false 不校验功能权限
        para.setHasRight(true);
        // 在当前视图中打开表单
        view.showForm(para);

    }
}
