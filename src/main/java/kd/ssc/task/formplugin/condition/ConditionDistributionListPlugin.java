package kd.ssc.task.formplugin.condition;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Adds no behaviour; the list runs with the base list plugin's defaults.
 */
public class ConditionDistributionListPlugin extends AbstractListPlugin {
}
