/*
 * Embeds two list views once the form binds its data, each inside its own tab container. One list
 * shows condition fields and the other shows apply-condition configurations. Closing either
 * embedded list also closes this host form.
 */
package kd.ssc.task.formplugin.condition;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

public class ConditionTabFormPlugin extends AbstractFormPlugin {
	
	private static final String TAB_FIELD = "contain_field";
	private static final String TAB_CONFIG = "contain_config";

	@Override
	public void afterBindData(EventObject e) {
		this.showListView2Tab("ssc_condition_field", TAB_FIELD);
		this.showListView2Tab("ssc_apply_condition", TAB_CONFIG);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		// Action ids equal the tab keys passed to showListView2Tab, so only these two embedded
		// lists trigger the close.
		if(TAB_FIELD.equals(actionId) || TAB_CONFIG.equals(actionId)) {
			this.getView().close();
		}
	}

	/**
	 * Opens the standard list form for the given entity inside the container keyed by targetTabId,
	 * tagged so that its closing comes back through closedCallBack.
	 */
	private void showListView2Tab(String entityNumber, String targetTabId) {
		ListShowParameter lsp = new ListShowParameter();
		lsp.setFormId("bos_list");
		lsp.setBillFormId(entityNumber);
		lsp.getOpenStyle().setShowType(ShowType.InContainer);
		lsp.getOpenStyle().setTargetKey(targetTabId);
		lsp.setCloseCallBack(new CloseCallBack(this, targetTabId));
		this.getView().showForm(lsp);
	}
}
