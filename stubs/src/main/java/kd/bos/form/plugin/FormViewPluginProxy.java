// Stand-in for the host platform: the plug-ins of a form, as the host calls them.
package kd.bos.form.plugin;

import java.util.List;

public class FormViewPluginProxy {
    protected final List<AbstractFormPlugin> plugins;

    public FormViewPluginProxy(List<AbstractFormPlugin> plugins) {
        this.plugins = plugins;
    }
}
