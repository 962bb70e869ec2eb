/*
 * Hides the panel flexpanelap2 on the form once its data is bound.
 */
package kd.ssc.task.formplugin.condition;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 隐藏条件字段配置的弹出列表的F7视图的按钮和工具条
 * 
 *
 */
public class HideF7ToolPanelPlugin extends AbstractFormPlugin {

	@Override
	public void afterBindData(EventObject e) {
		this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap2"});
	}
}
