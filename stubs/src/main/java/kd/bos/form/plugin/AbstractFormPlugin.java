// Stand-in for the host platform: the base of form plug-ins.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void itemClick(ItemClickEvent evt) {
    }
}
