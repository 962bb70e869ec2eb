// Stand-in for the host platform: an open form; records what the user is shown.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class FormView implements IFormView {
    protected final Page page;
    protected final Map<String, Control> controls = new HashMap<>();
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final Map<String, String> cache = new HashMap<>();
    private final Set<String> customControls = new HashSet<>();
    private final Container root = new Container();

    public FormView(FormShowParameter formShowParameter, IDataModel model, Page page) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.page = page;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.computeIfAbsent(key, this::newControl);
        if (customControls.contains(key)) {
            OnGetControlArgs args = new OnGetControlArgs(key, control);
            new ArrayList<>(page.plugins).forEach(plugin -> plugin.onGetControl(args));
            control = args.getControl();
            controls.put(key, control);
        }
        return (T) control;
    }

    /** A control of the type the schema's "controls" of the form id name for the key, else a plain one. */
    private Control newControl(String key) {
        JSONObject types = Store.type(formShowParameter.getFormId()).getJSONObject("controls");
        try {
            Control control = types == null || types.getString(key) == null ? new Control()
                    : (Control) Class.forName(types.getString(key)).getDeclaredConstructor().newInstance();
            control.setKey(key);
            control.setView(this);
            root.getItems().add(control);
            return control;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a control made by the stand-in itself. */
    protected void addControl(Control control, Container parent) {
        control.setView(this);
        controls.put(control.getKey(), control);
        parent.getItems().add(control);
    }

    @Override
    public void addCustomControls(String... keys) {
        customControls.addAll(Arrays.asList(keys));
    }

    @Override
    public Control getRootControl() {
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type == FormViewPluginProxy.class ? (T) new ListViewPluginProxy(page.plugins) : null;
    }

    /** Shows a line of what the user sees. */
    public void show(String line) {
        page.shown.add(line);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void showTipNotification(String message) {
        page.shown.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        page.shown.add("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        page.shown.add("error notification: " + message);
    }

    @Override
    public void showMessage(String message) {
        page.shown.add("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        page.confirm = listener;
        page.shown.add("confirm (" + options + "): " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter) {
            page.list = ListView.show((ListShowParameter) parameter, page);
            return;
        }
        page.children.add(parameter);
        page.shown.add("form opened: " + parameter.getFormId() + " " + JSON.toJSONString(parameter.getCustomParams()));
    }

    @Override
    public void returnDataToParent(Object data) {
        page.shown.add("returned to parent: " + JSON.toJSONString(data));
    }

    @Override
    public void close() {
        page.shown.add("closed");
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        page.shown.add((visible ? "visible: " : "hidden: ") + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        page.shown.add((enable ? "enabled: " : "disabled: ") + String.join(",", keys));
    }

    @Override
    public void updateView() {
        page.shown.add("view: " + (model == null ? "" : JSON.toJSONString(Store.json(model.getDataEntity()))));
    }
}
