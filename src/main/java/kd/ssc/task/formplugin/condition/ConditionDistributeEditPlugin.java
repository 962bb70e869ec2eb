package kd.ssc.task.formplugin.condition;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Adds no behaviour; the edit form runs with the base plugin's defaults.
 */
public class ConditionDistributeEditPlugin extends AbstractFormPlugin {
}
