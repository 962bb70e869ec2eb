/*
 * Extends the list plugin base without overriding anything, so base list behaviour applies
 * unchanged.
 */
package kd.ssc.task.formplugin.condition;

import kd.bos.list.plugin.AbstractListPlugin;

public class ConditionMappingListPlugin extends AbstractListPlugin {

}
