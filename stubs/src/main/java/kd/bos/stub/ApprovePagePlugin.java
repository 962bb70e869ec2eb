// Stand-in for the host's approval page (another module's page, not this one's): it shows the bill and records its rows.
package kd.bos.stub;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Shows the bill of the approval page (custom parameters billFormId and billId) in its container billpanel, and records
 * in the page cache the bill page's id ("pageID") and the rows of each of its entries at opening ("ssc_er_bill_" +
 * entry), which the module's TaskApproveSaveValidatorPlugin compares on save and submit.
 */
public class ApprovePagePlugin extends AbstractFormPlugin {
    private static final String PREFIX = "ssc_er_bill_";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter approveParameter = getView().getFormShowParameter();
        BillShowParameter billParameter = new BillShowParameter();
        billParameter.setFormId(approveParameter.getCustomParam("billFormId"));
        billParameter.setPkId(approveParameter.getCustomParam("billId"));
        billParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billParameter.getOpenStyle().setTargetKey("billpanel");
        getView().showForm(billParameter);

        String pageID = billParameter.getPageId();
        getPageCache().put("pageID", pageID);
        DynamicObject billData = getView().getView(pageID).getModel().getDataEntity(true);
        for (ICollectionProperty entry : billData.getDynamicObjectType().getProperties().getCollectionProperties(true)) {
            int rowCount = billData.getDynamicObjectCollection(entry.getName()).size();
            getPageCache().put(PREFIX + entry.getName(), String.valueOf(rowCount));
        }
    }
}
