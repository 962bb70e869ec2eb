// Stand-in for the host platform: the plug-ins of a list, as the host calls them; a plug-in may be swapped.
package kd.bos.list.plugin;

import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;

public class ListViewPluginProxy extends FormViewPluginProxy {
    public ListViewPluginProxy(List<AbstractFormPlugin> plugins) {
        super(plugins);
    }

    /** The first plug-in of that class, or null. */
    public AbstractFormPlugin getPlugin(String className) {
        return plugins.stream().filter(plugin -> plugin.getClass().getName().equals(className)).findFirst().orElse(null);
    }

    public void removePlugIn(AbstractFormPlugin plugin) {
        plugins.remove(plugin);
    }

    public void registerPlugin(AbstractFormPlugin plugin) {
        plugins.add(plugin);
    }
}
