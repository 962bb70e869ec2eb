/*
 * Adjusts an organisation selection form for a shared service center. Before the form opens, it
 * reads the sscId parameter, looks up that center's duty scope and either presets the single
 * business function or passes the whole scope as JSON. After binding, it fills the "cmborgtypelst"
 * combo from bos_org_biz records in that scope, or from all eligible base functions when no scope
 * was passed.
 */
package kd.ssc.task.formplugin.duty;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.task.business.helper.DutyManageDataHelper;

/**
 * 组织F7扩展插件
 */
public class OrgF7ExtPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter fsp = e.getFormShowParameter();
        // The parameter is cast to String; without it the form opens unchanged.
        String sscId = (String) fsp.getCustomParam("sscId");
        if (sscId == null) {
            return;
        }
        List<String> dutyScopeList = DutyManageDataHelper.querySSCDutyScope(Long.parseLong(sscId));
        // A null scope changes nothing, and so does an empty list, which matches neither size
        // branch.
        if (dutyScopeList == null) {
            return;
        } else {
            if (dutyScopeList.size() == 1) {
                //业务职能只有一个，组织F7直接默认该职能
                Object orgFuncId = fsp.getCustomParam("orgFuncId");
                // A function the caller already passed is kept.
                if (orgFuncId == null) {
                    fsp.setCustomParam("orgFuncId", dutyScopeList.get(0));
                }

            } else if (dutyScopeList.size() > 1) {
                //业务职能有多个，不能直接默认，将职能范围传入供下拉选择
                Object orgFunScope = fsp.getCustomParam("orgFunScope");
                // Parameters the caller supplied are kept. Example: for scope ["A","B"],
                // initOrgFuncId becomes "A" unless rejectInitFun is present, and orgFunScope
                // becomes ["A","B"] as JSON.
                if (orgFunScope == null) {
                    if (fsp.getCustomParam("rejectInitFun") == null) {
                        fsp.setCustomParam("initOrgFuncId", dutyScopeList.get(0));
                    }
                    fsp.setCustomParam("orgFunScope", SerializationUtils.toJsonString(dutyScopeList));
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        IFormView view = this.getView();
        FormShowParameter fsp = view.getFormShowParameter();
        String orgFunScope = (String) fsp.getCustomParam("orgFunScope");
        ComboEdit comboEdit = view.getControl("cmborgtypelst");
        comboEdit.setComboItems(this.buildOrgDutyComboItem(orgFunScope));
        // Only a passed scope makes the combo mandatory; in the single-function case the combo
        // lists all functions and stays optional.
        if (orgFunScope != null) {
            comboEdit.setMustInput(true);
        }
    }

    private List<ComboItem> buildOrgDutyComboItem(String dutyScope) {
        Map<Object, DynamicObject> bizMap;
        if (dutyScope == null) {
            // With no scope, it loads every enabled, visible, base-maintained base function whose
            // category is "1", plus the record with id 1.
            QFilter baseFilter = new QFilter("isbasetype", "=", Boolean.TRUE);
            QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
            QFilter visibleFilter = new QFilter("visiable", "=", Boolean.TRUE);
            QFilter baseMainFilter = new QFilter("basemaintain", "=", Boolean.TRUE);
            QFilter categoryFilter = new QFilter("category", "=", "1").or(new QFilter("id", "=", 1L));
            //未指定范围时查询全部可用的基础业务职能
            QFilter[] filters = new QFilter[]{baseFilter, enableFilter, visibleFilter, categoryFilter, baseMainFilter};
            bizMap = BusinessDataServiceHelper.loadFromCache(
                    "bos_org_biz", "id,fnumber,fname", filters, "fnumber");
        } else {
            // The scope's JSON is read back into function numbers and matched on fnumber.
            List<String> dutyScopeNumbers = SerializationUtils.fromJsonStringToList(dutyScope, String.class);
            QFilter numberFilter = new QFilter("fnumber", "in", dutyScopeNumbers);
            bizMap = BusinessDataServiceHelper.loadFromCache(
                    "bos_org_biz", "id,fnumber,fname", numberFilter.toArray(), "fnumber");
        }
        if (bizMap.isEmpty()) {
            return new ArrayList<>(0);
        } else {
            List<ComboItem> comboItems = new ArrayList<>(bizMap.size());
            // Items follow the loaded map's order, with fnumber as the value and fname as the
            // caption.
            for (Map.Entry<Object, DynamicObject> entry : bizMap.entrySet()) {
                DynamicObject bizObj = entry.getValue();
                ComboItem item = new ComboItem();
                item.setValue(bizObj.getString("fnumber"));
                item.setCaption(new LocaleString(bizObj.getString("fname")));
                comboItems.add(item);
            }
            return comboItems;
        }
    }
}
