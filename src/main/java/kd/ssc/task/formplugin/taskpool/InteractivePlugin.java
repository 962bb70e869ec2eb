/*
 * Base for plugins that link a workbench to a task pool. Subclasses fill a key-to-visibility map
 * in action(T) and apply it to the view.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.HashMap;
import java.util.Map;

import kd.bos.list.plugin.AbstractListPlugin;
import kd.ssc.task.formplugin.taskpool.baseclass.CommonTaskPool;

/**
 * @description:工台和任务池的交互实现
 */
public abstract class InteractivePlugin<T extends CommonTaskPool> extends AbstractListPlugin {

    /**
     * Never cleared here, so entries persist between action calls.
     */
    Map<String, Boolean> visitMap = new HashMap<>(16);


    public void putVisitMapTrue(String... keys) {
        for (String key : keys) {
            // Adds true only for a key with no entry. An existing value, true or false, is kept.
            visitMap.merge(key, true, (oldValue, newValue) -> oldValue);
        }
    }

    public void putVisitMapFalse(String... keys) {
        for (String key : keys) {
            // Always overwrites, so false replaces any earlier value.
            visitMap.put(key, false);
        }
    }

    public abstract void action(T t);
}
