// Stand-in for the host platform: an open form; records what the user is shown.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Page;
import kd.bos.stub.Shown;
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

    /** The control of that key: of the class the form's schema names under "controls", else a plain one. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            JSONObject declared = Store.type(formShowParameter.getFormId()).getJSONObject("controls");
            Control control;
            try {
                control = declared == null || !declared.containsKey(k) ? new Control()
                        : (Control) Class.forName(declared.getString(k)).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            control.setKey(k);
            return control;
        });
    }

    /** The same page over other data (e.g. the next row of an import): the page cache keeps its values. */
    public FormView withModel(IDataModel model) {
        FormView view = new FormView(formShowParameter, model, page);
        view.cache.putAll(cache);
        return view;
    }

    /** The controls looked up so far. */
    public Collection<Control> controls() {
        return controls.values();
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
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        page.confirm = listener;
        page.shown.add("confirm (" + options + ", " + confirmType + ", " + buttonCaptions.entrySet().stream()
                .map(button -> MessageBoxResult.values()[button.getKey()] + ": " + button.getValue()).collect(Collectors.joining(", "))
                + "): " + message + "\n" + detail);
    }

    /** A list is opened at once over the stored rows its filters let through, with the plug-ins it is given. */
    @Override
    public void showForm(FormShowParameter parameter) {
        page.children.add(parameter);
        page.shown.add("form opened: " + parameter.getFormId() + " " + JSON.toJSONString(parameter.getCustomParams()));
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            ListView child = new ListView(list.getBillFormId(), list, page);
            page.views.put(list.getPageId(), child);
            EventObject event = new EventObject(child);
            List<AbstractFormPlugin> plugins = new ArrayList<>();
            for (String className : list.getCustPlugins()) {
                try {
                    plugins.add((AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            plugins.forEach(plugin -> plugin.setView(child));
            plugins.forEach(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(list)));
            plugins.forEach(AbstractFormPlugin::initialize);
            plugins.forEach(plugin -> plugin.registerListener(event));
            plugins.forEach(plugin -> plugin.beforeBindData(event));
            plugins.forEach(plugin -> plugin.afterBindData(event));
            child.updateView();
        }
    }

    @Override
    public IFormView getView(String pageId) {
        return page.views.get(pageId);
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
    public void setStatus(OperationStatus status) {
        page.shown.add("status: " + status);
    }

    /** Runs an operation that a plug-in invokes: "save" stores the form's data; any other has no work of its own. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return operate(operateKey, "save".equals(operateKey) ? this::save : () -> {
        });
    }

    /**
     * Runs an operation: the plug-ins may cancel it before (then nothing more happens), it does its work, then
     * the plug-ins are told its result. The operation's source is a Save for "save", else its key.
     */
    public OperationResult operate(String operateKey, Runnable work) {
        Object source = "save".equals(operateKey) ? new Save() : operateKey;
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(source);
        page.plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            return result;
        }
        work.run();
        result.setSuccess(true);
        if (model != null) {
            result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(source, operateKey, result);
        page.plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    /** The work of the save operation: stores the form's data, which is then unchanged. */
    public void save() {
        Store.save(model.getDataEntity());
        model.setDataChanged(false);
        page.shown.add("saved: " + Store.json(model.getDataEntity()));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        page.shown.add((visible ? "visible: " : "hidden: ") + String.join(",", keys));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        page.shown.add((enable ? "enabled: " : "disabled: ") + String.join(",", keys));
    }

    /** Shows the model and the controls that show content (a filter grid, a tree). */
    @Override
    public void updateView() {
        page.shown.add("view: " + (model == null ? "" : JSON.toJSONString(Store.json(model.getDataEntity()))));
        controls.values().stream().filter(control -> control instanceof Shown).forEach(control -> page.shown.add(((Shown) control).shown()));
    }

    @Override
    public void updateView(String key) {
        page.shown.add("view " + key + ": " + JSON.toJSONString(Store.json(model.getDataEntity()).get(key)));
    }
}
