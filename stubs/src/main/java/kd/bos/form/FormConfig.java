// Stand-in for the host platform: a form's metadata: its plug-ins.
package kd.bos.form;

import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {
    private final List<Plugin> plugins;

    public FormConfig(List<Plugin> plugins) {
        this.plugins = plugins;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }
}
