/*
 * Drives a shared service center's work calendar page, switching the toolbar buttons by whether
 * that center's calendar has been initialized. setInit queries ssc_workcalendar_init for the
 * current center, then enables either the init button or the batch set and save buttons. It
 * records the outcome as "1" or "0" under the init page-cache key. It runs after binding, when the
 * center field changes and on refresh, and the init operation reads that flag before it opens the
 * setting dialog. Init and batch set open the same modal form, and that form's close callback
 * reloads the calendar and runs setInit again.
 */
package kd.ssc.task.formplugin.workcalendar;

import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.WorkCalendar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.common.workcalendar.WorkCalendarUtils;

/**
 * 工作日历插件
 */
public class SscWorkCalendarEditPlugin extends SscWorkCalendarBasePlugin implements IConfirmCallBack {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据共享中心是否已初始化设置按钮状态
        setInit();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        if (propName.equals("ssccenter")) {
            setInit();
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (evt.getItemKey().equals("bar_refresh")) {
            setInit();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // This action ID must match the one set in showForm exactly as spelled there.
        if ("bacthset".equals(closedCallBackEvent.getActionId())) {// 批量设置回调
            // The calendar is reloaded only if one now exists for the current org and year;
            // otherwise only the country and timezone fields are refreshed.
            if (WorkCalendarUtils.isExistCalendar(this.getCurrentOrgId(), this.getCurrentYear())) {

                // The reload uses the system clock's current year, not the year that
                // getCurrentYear used in the check above.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                setCurYear(year);
                // 先装载数据库系统工作日历
                if (!loadBaseWorkCalendar(year)) {
                    // 如果不存在，初始化
                    loadEmptyWorkCalendar(year);
                }

                String selecteddate = getModel().getValue("selecteddate") + "";
                markWorkCalendar(selecteddate);
                setInit();
            }
            // 更新
            getView().updateView("country");
            getView().updateView("timezone");

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        afterDoOperationEventArgs.getOperationResult();
        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "donothing_batchset":
                showForm(false);
                break;
            case "donothing_save":
                // Saves first, then reloads the base calendar for getCurrentYear().
                savePersonalizedData();
                loadBaseWorkCalendar(getCurrentYear());
                break;
            case "donothing_init":
                String init = getPageCache().get("init");
                // The init dialog opens only when setInit last cached "1"; a blank or "0" value
                // makes the operation do nothing.
                if (StringUtils.isNotBlank(init) && init.equals("1")) {
                    showForm(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开工作日历设置弹窗
     * @param init 是否初始工作日历，true是，false否
     */
    private void showForm(boolean init) {
        // A center ID that is blank after trimming means there is no data permission, so no dialog
        // is opened.
        String orgId = getCurrentOrgId().trim();
        if (StringUtils.isEmpty(orgId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据权限不足，请联系管理员。",
                    "SscWorkCalendarEditPlugin_0", "ssc-task-formplugin"));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("formId", "ssc_workcalendarsetting");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(map);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("设置工作日历",
                "SscWorkCalendarEditPlugin_1", "ssc-task-formplugin"));
        showParameter.setShowTitle(true);
        // creatorid, ssccenterid and init are put into the map after it has been handed to
        // setCustomParams.
        showParameter.setCustomParams(map);
        map.put("creatorid", Long.parseLong(this.getCurrentUserId()));
        map.put("ssccenterid", this.getCurrentOrgId());
        map.put("init", init);
        // Closing the dialog reaches closedCallBack with the action ID bacthset.
        showParameter.setCloseCallBack(new CloseCallBack(this, "bacthset"));

        this.getView().showForm(showParameter);
    }

    /**
     * Fallback used when loadBaseWorkCalendar reports no stored calendar: it points the control at
     * the year and at today's date, then calls setData without arguments.
     */
    private void loadEmptyWorkCalendar(int year) {
        // 设置当前年信息
        setCurYear(year);
        WorkCalendar workCalendar = getControl("workcalendarap");
        workCalendar.setYear(year);
        workCalendar.setToday(getSscToday());
        workCalendar.setData();
    }

    /**
     * 设置当前年信息
     * @param year 年
     */
    private void setCurYear(int year) {
        // Keeps the model's year field and the visible year label in step.
        getModel().setValue("year", year);
        Label label = getControl("yearshow");
        label.setText(String.valueOf(year));
    }

    /**
     * 工作日历是否允许初始化
     */
    private void setInit() {
        // Without a center (no data permission) nothing is initialized, so only init is enabled.
        String ssc = getCurrentOrgId();
        // Short-circuit evaluation means Long.parseLong is reached only for a non-empty ID.
        boolean init = ssc.isEmpty() || !QueryServiceHelper.exists("ssc_workcalendar_init",
                new QFilter[] { new QFilter("initssc", "=", Long.parseLong(ssc)) });
        if (init) {
            this.getView().setEnable(Boolean.TRUE, "bar_init");
            this.getView().setEnable(Boolean.FALSE, "bar_batchset");
            this.getView().setEnable(Boolean.FALSE, "btn_save");
            getPageCache().put("init", "1");
        } else {
            this.getView().setEnable(Boolean.FALSE, "bar_init");
            this.getView().setEnable(Boolean.TRUE, "bar_batchset");
            this.getView().setEnable(Boolean.TRUE, "btn_save");
            getPageCache().put("init", "0");
        }

    }

}
