// Stand-in for the host platform: an open form; records what the user is shown.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.DataModel;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class FormView implements IFormView {
    protected final Page page;
    protected final Map<String, Control> controls = new HashMap<>();
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final Map<String, String> cache = new HashMap<>();
    private IFormView parentView;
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
        Control control = controls.computeIfAbsent(key, k -> {
            Control newControl = newControl(k);
            newControl.setKey(k);
            newControl.setView(this);
            root.getItems().add(newControl);
            return newControl;
        });
        if (customControls.contains(key)) {
            OnGetControlArgs args = new OnGetControlArgs(key, control);
            new ArrayList<>(page.plugins).forEach(plugin -> plugin.onGetControl(args));
            control = args.getControl();
            controls.put(key, control);
        }
        return (T) control;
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

    /** A control of the class the schema's "controls" of the form name for the key, else an entry's grid, else a plain control. */
    private Control newControl(String key) {
        JSONObject type = Store.type(formShowParameter.getFormId());
        String className = type.getJSONObject("controls") == null ? null : type.getJSONObject("controls").getString(key);
        if (className == null) {
            boolean entry = type.getJSONObject("entries") != null && type.getJSONObject("entries").containsKey(key);
            return entry ? new EntryGrid(page.selectedRows) : new Control();
        }
        try {
            Class<?> controlClass = Class.forName(className);
            try {
                return (Control) controlClass.getConstructor(Page.class).newInstance(page);
            } catch (NoSuchMethodException e) {
                return (Control) controlClass.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same page over other data (e.g. the next row of an import): the page cache keeps its values. */
    public FormView withModel(IDataModel model) {
        FormView view = new FormView(formShowParameter, model, page);
        view.cache.putAll(cache);
        return view;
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
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        page.shown.add("success: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int milliseconds) {
        showSuccessNotification(message);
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
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        page.confirm = listener;
        StringBuilder buttons = new StringBuilder();
        for (MessageBoxResult result : MessageBoxResult.values()) {
            if (buttonNames.containsKey(result.getValue())) {
                buttons.append(buttons.length() == 0 ? " [" : ", ").append(result).append(": ").append(buttonNames.get(result.getValue()));
            }
        }
        page.shown.add("confirm (" + options + "): " + message + (buttons.length() == 0 ? "" : buttons + "]")
                + (detail == null || detail.isEmpty() ? "" : "\n" + detail));
    }

    @Override
    public void showOperationResult(OperationResult result) {
        page.shown.add("operation " + (result.isSuccess() ? "done" : "failed") + ": " + result.getMessage());
    }

    /**
     * A list (in a container or not) becomes a list page of its own (see ListView.show; unless a plug-in
     * cancels its opening), a child that the
     * runner's "return" closes; a form shown in a container becomes a page of its own over the stored row of
     * its pk (or a new one, which its form's metadata plug-ins are told of); any other form is a child that the runner's "return" closes.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter) {
            ListView list = ListView.show((ListShowParameter) parameter, page);
            if (list != null) {
                page.children.add(parameter);
                page.list = list;
                page.pages.put(parameter.getPageId(), list);
            }
            return;
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            DynamicObject data = pk == null ? Store.newRow(parameter.getFormId()) : Store.find(parameter.getFormId(), pk).copy();
            Page inner = new Page(page.shown);
            FormView shownView = new FormView(parameter, new DataModel(data, inner), inner);
            shownView.setParentView(this);
            inner.addPlugins(FormMetadataCache.getFormConfig(parameter.getFormId()).getPlugins().stream()
                    .map(Plugin::getClassName).collect(Collectors.toList()), shownView);
            if (pk == null) {
                EventObject event = new EventObject(shownView);
                inner.plugins.forEach(plugin -> plugin.afterCreateNewData(event));
                shownView.getModel().setDataChanged(false);
            }
            page.pages.put(parameter.getPageId(), shownView);
            page.shown.add("form shown in " + parameter.getOpenStyle().getTargetKey() + ": " + parameter.getFormId() + " "
                    + JSON.toJSONString(parameter.getCustomParams()));
            shownView.updateView();
            return;
        }
        page.children.add(parameter);
        page.shown.add("form opened: " + parameter.getFormId() + (pk == null ? "" : " pk=" + pk)
                + (parameter.getCaption() == null ? "" : " \"" + parameter.getCaption() + "\"") + " " + JSON.toJSONString(parameter.getCustomParams()));
    }

    @Override
    public void openUrl(String url) {
        page.shown.add("url opened: " + url);
    }

    @Override
    public IFormView getView(String pageId) {
        return page.pages.get(pageId);
    }

    /** The page itself: a page shown in a container is told only of its new data, so without its plug-ins it is the same. */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return page.pages.get(pageId);
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    /** The stand-in shows what each view does at once, so there is nothing left to send. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The plug-in proxy of the page's plug-ins; else the client: an action is shown, "closeWindow" closes the page of its "pageId". */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == FormViewPluginProxy.class) {
            return (T) new ListViewPluginProxy(page.plugins);
        }
        IClientViewProxy proxy = (action, param) -> {
            page.shown.add("client action: " + action + " " + JSON.toJSONString(param));
            if ("closeWindow".equals(action)) {
                page.pages.remove(((Map<String, Object>) param).get("pageId"));
            }
        };
        return (T) proxy;
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, new String[0]);
    }

    /**
     * Runs an operation as the platform does: beforeDoOperation (may cancel: then nothing more happens and the
     * result is no success), its work, then afterDoOperation. The operation (the events' source) is a Save for
     * "save". The arguments stand for what the platform takes from the operation's metadata and the user's choice.
     */
    public OperationResult invokeOperation(String operationKey, String... arguments) {
        String formId = formShowParameter.getFormId();
        FormOperate operate = "save".equals(operationKey) ? new Save(formId) : new FormOperate(operationKey, formId, new HashMap<>());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : page.plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return new OperationResult();
        }
        OperationResult result = doOperation(operationKey, arguments);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
        for (AbstractFormPlugin plugin : page.plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /**
     * The work of an operation: "save" stores the model's object, which is then unchanged (an error of the
     * validators the schema attaches fails it and is shown instead), "refresh" reloads it
     * from the store, "newentry &lt;entry&gt;" adds an entry row, "deleteentry &lt;entry&gt; &lt;row&gt;[,&lt;row&gt;]"
     * deletes entry rows (the plug-ins are told before and after), "copy" makes the form a new one over a copy of
     * its data; other keys, and an operation the schema declares "donothing" for the form ("operations"), do nothing.
     */
    protected OperationResult doOperation(String operationKey, String[] arguments) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        JSONObject operations = Store.type(formShowParameter.getFormId()).getJSONObject("operations");
        if (operations != null && "donothing".equals(operations.getString(operationKey))) {
            return result;
        }
        if ("save".equals(operationKey) && model != null) {
            result = OperationServiceHelper.executeOperate(operationKey, formShowParameter.getFormId(), new DynamicObject[]{model.getDataEntity()}, null);
            if (result.isSuccess()) {
                model.setDataChanged(false);
                page.shown.add("saved: " + Store.json(model.getDataEntity()));
            } else {
                showOperationResult(result);
            }
        } else if ("copy".equals(operationKey)) {
            copy();
        } else if ("refresh".equals(operationKey) && model != null && model.getDataEntity().getPkValue() != null) {
            DynamicObject stored = Store.find(model.getDataEntity().getName(), model.getDataEntity().getPkValue());
            model.getDataEntity().getValues().clear();
            model.getDataEntity().getValues().putAll(stored.copy().getValues());
            model.setDataChanged(false);
            updateView();
        } else if ("newentry".equals(operationKey)) {
            model.createNewEntryRow(arguments[0]);
            updateView(arguments[0]);
        } else if ("deleteentry".equals(operationKey)) {
            ((DataModel) model).deleteEntryRows(arguments[0], Stream.of(arguments[1].split(",")).mapToInt(Integer::parseInt).toArray());
            updateView(arguments[0]);
        }
        return result;
    }

    /** The copy: the form, new, over its data without ids; the plug-ins are told by afterCopyData. */
    private void copy() {
        DynamicObject data = model.getDataEntity();
        data.set("id", 0L);
        JSONObject entries = Store.type(data.getName()).getJSONObject("entries");
        (entries == null ? new JSONObject() : entries).keySet().forEach(entry -> data.getDynamicObjectCollection(entry).forEach(row -> row.set("id", 0L)));
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        EventObject event = new EventObject(this);
        page.plugins.forEach(plugin -> plugin.afterCopyData(event));
        page.plugins.forEach(plugin -> plugin.beforeBindData(event));
        page.plugins.forEach(plugin -> plugin.afterBindData(event));
        updateView();
    }

    @Override
    public void returnDataToParent(Object data) {
        page.shown.add("returned to parent: " + JSON.toJSONString(data));
    }

    /** The plug-ins are asked first (beforeClosed); one of them may keep the form open. */
    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : page.plugins) {
            plugin.beforeClosed(event);
        }
        if (!event.isCancel()) {
            page.shown.add("closed");
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        page.shown.add("status: " + status);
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

    /** Shows the model and the controls that show content (a filter grid). */
    @Override
    public void updateView() {
        page.shown.add("view: " + (model == null ? "" : JSON.toJSONString(Store.json(model.getDataEntity()))));
        controls.values().stream().filter(control -> control instanceof FilterGrid).forEach(control -> page.shown.add(((FilterGrid) control).shown()));
    }

    @Override
    public void updateView(String key) {
        page.shown.add("view " + key + ": " + JSON.toJSONString(Store.json(model.getDataEntity()).get(key)));
    }
}
