// Stand-in for the host platform: an open form; records what the user is shown.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class FormView implements IFormView {
    protected final Page page;
    protected final Map<String, Control> controls = new HashMap<>();
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final Map<String, String> cache = new HashMap<>();

    public FormView(FormShowParameter formShowParameter, IDataModel model, Page page) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.page = page;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = newControl(k);
            control.setKey(k);
            control.setView(this);
            return control;
        });
    }

    /** A control of the class the form's schema names for the key under "controls", else a plain one. */
    private Control newControl(String key) {
        JSONObject kinds = Store.type(formShowParameter.getFormId()).getJSONObject("controls");
        try {
            return kinds == null || !kinds.containsKey(key) ? new Control()
                    : (Control) Class.forName(kinds.getString(key)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user selects a tab of the page's tab controls. */
    public void selectTab(String tabKey) {
        controls.values().stream().filter(Tab.class::isInstance).forEach(tab -> ((Tab) tab).select(tabKey));
    }

    /** Records what a control shows the user. */
    public void show(String text) {
        page.shown.add(text);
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

    /** The page cache's entries, for the runner to print. */
    public Map<String, String> pageCacheValues() {
        return cache;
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
    public void showTipNotification(String message, int milliseconds) {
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
        page.children.add(parameter);
        page.shown.add("form opened: " + parameter.getFormId() + (parameter.getCaption() == null ? "" : " \"" + parameter.getCaption() + "\"")
                + " " + JSON.toJSONString(parameter.getCustomParams()));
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
    public void download(String url) {
        page.shown.add("download: " + url);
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

    @Override
    public void updateView(String key) {
        page.shown.add("view " + key + ": " + JSON.toJSONString(model.getValue(key)));
    }
}
