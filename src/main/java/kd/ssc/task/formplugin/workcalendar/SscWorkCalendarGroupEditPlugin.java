/*
 * Runs the group variant of the work calendar page: it opens the group calendar setting and
 * calendar multiplex dialogs, saves personalized data, and blocks the page for users who have no
 * permitted service center. Both dialogs open through showForm with the action ID bar_batchset, so
 * closing either one goes through the same closedCallBack. That callback reloads the calendar for
 * the model's year and marks the selected date again. Batch setting requires both a current org
 * and a current group, while multiplex opens without those checks.
 */
package kd.ssc.task.formplugin.workcalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.ssc.task.formplugin.util.SscUtil;

public class SscWorkCalendarGroupEditPlugin extends SscWorkCalendarBasePlugin implements IConfirmCallBack {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Built for every operation but used only by the batch set branch.
        CloseCallBack closeCallBack = new CloseCallBack(this, "bar_batchset");

        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "donothing_batchset": // 打开新建表单的地方
                String org = getCurrentOrgId().trim();
                String group = getCurrentGroup().trim();
                // Blanks after trimming count as missing, and the org check runs first, so a user
                // lacking both sees only the permission message.
                if (StringUtils.isEmpty(org)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("缺少数据权限，请联系管理员添加。",
                            "SscWorkCalendarGroupEditPlugin_0", "ssc-task-formplugin"));
                    return;
                }

                // 判断用户组
                if (StringUtils.isEmpty(group)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("用户组为空，请检查数据权限。",
                            "SscWorkCalendarGroupEditPlugin_1", "ssc-task-formplugin"));
                    return;
                }
                // 打开弹窗
                showForm("group_workcalendarsetting", null, closeCallBack, ShowType.Modal);
                break;
            case "donothing_save":
                savePersonalizedData();
                loadBaseWorkCalendar(getCurrentYear());
                break;
            // Multiplex skips the org and group checks and shares the bar_batchset action ID, so
            // closing it can also trigger a refresh.
            case "multiplex":
                CloseCallBack multiplexCallBack = new CloseCallBack(this, "bar_batchset");
                showForm("ssc_calendar_multiplex", null, multiplexCallBack, ShowType.Modal);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("bar_batchset".equals(closedCallBackEvent.getActionId())) { // 批量设置回调
            // Only the closed dialog's return value "refreshData" causes a reload; closing without it
            // leaves the view unchanged.
            String returnData = closedCallBackEvent.getReturnData() + "";
            if (returnData.trim().equals("refreshData")) {
                // Objects.toString turns a null year into an empty string, so the blank check
                // below catches it.
                String year = Objects.toString(getModel().getValue("year"), "");
                String selecteddate = getModel().getValue("selecteddate") + "";
                // Nothing is reloaded unless both a year and a selected date are present; the year
                // must then be a plain integer for parseInt.
                if (StringUtils.isEmpty(selecteddate.trim()) || StringUtils.isEmpty(year.trim())) {
                    return;
                }
                loadBaseWorkCalendar(Integer.parseInt(year));
                markWorkCalendar(selecteddate);
                this.getView().updateView("singledayset");
            }
        }
    }

    /**
     * 打开弹窗
     * @param formId 弹窗页面ID
     * @param params 参数
     * @param closeCallBack 回调函数
     * @param showType 显示样式
     */
    private void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType) {
        Map<String, Object> map = new HashMap<>();
        map.put("formId", formId);
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(map);
        showParameter.getOpenStyle().setShowType(showType);
        showParameter.setShowTitle(true);
        showParameter.setCustomParams(map);
        // The creator comes from the request context here, whereas SscWorkCalendarEditPlugin uses
        // getCurrentUserId.
        map.put("creatorid", Long.parseLong(RequestContext.get().getUserId()));
        map.put("ssccenterid", this.getCurrentOrgId());

        String groupId = this.getCurrentGroup();
        // groupId is added only when present, so the multiplex dialog, which is opened without the
        // group check, may receive no group.
        if (groupId != null) {
            map.put("groupId", groupId);
        }
        if (closeCallBack != null){
            showParameter.setCloseCallBack(closeCallBack);
        }
        this.getView().showForm(showParameter);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Collects every service center the current user may use for ssc_workcalendar_group in
        // this form's app; an empty result cancels the opening with a no-menu-permission message.
        List<Long> allPermSSC = SscUtil.getAllPermSSC(RequestContext.get().getCurrUserId(),
                "ssc_workcalendar_group", args.getFormShowParameter().getAppId());
        if (allPermSSC.size() == 0) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("无当前菜单权限。"
                    , "SscWorkCalendarGroupEditPlugin_3", "ssc-task-formplugin"));
        }
    }
}
