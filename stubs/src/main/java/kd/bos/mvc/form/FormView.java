// Stand-in for the host platform: an open form; records what the user is shown.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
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

    /** A control; a tab container or tree view where the form's declaration ("controls") says so. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            JSONObject declared = Store.type(formShowParameter.getFormId()).getJSONObject("controls");
            String type = declared == null || declared.getJSONObject(k) == null ? "" : declared.getJSONObject(k).getString("type");
            Control control = "Tab".equals(type) ? new Tab(page, declared.getJSONObject(k).getJSONArray("items").toJavaList(String.class))
                    : "TreeView".equals(type) ? new TreeView(page) : new Control();
            control.setKey(k);
            return control;
        });
    }

    /** The user selects the tab page {@code tabKey} of the form's tab container that holds it. */
    public void selectTab(String tabKey) {
        controls.values().stream().filter(c -> c instanceof Tab && ((Tab) c).getItems().stream().anyMatch(i -> i.getKey().equals(tabKey)))
                .findFirst().map(Tab.class::cast).orElseThrow(() -> new IllegalArgumentException("no tab " + tabKey)).select(tabKey);
    }

    /** The user clicks the node {@code nodeId} of the form's tree view. */
    public void clickNode(String nodeId) {
        controls.values().stream().filter(c -> c instanceof TreeView).findFirst().map(TreeView.class::cast)
                .orElseThrow(() -> new IllegalStateException("no tree view")).click(nodeId);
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
    public void showTipNotification(String message, int duration) {
        showTipNotification(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        page.shown.add("success: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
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
    public void showForm(FormShowParameter parameter) {
        page.children.add(parameter);
        if (parameter instanceof ListShowParameter) {
            // a list shows the rows of its bill form (of the entity a query form reads) that meet its filter
            ListShowParameter list = (ListShowParameter) parameter;
            String query = Store.type(list.getBillFormId()).getString("query");
            QFilter[] filters = {list.getListFilterParameter().getFilter()};
            page.shown.add("list opened in " + list.getOpenStyle().getTargetKey() + ": " + list.getBillFormId() + "\n"
                    + Store.text(Store.select(query == null ? list.getBillFormId() : query, filters)));
            return;
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        page.shown.add("form opened: " + parameter.getFormId() + (pk == null ? "" : " pk=" + pk) + " " + JSON.toJSONString(parameter.getCustomParams()));
    }

    @Override
    public void openUrl(String url) {
        page.shown.add("url opened: " + url);
    }

    /** A view of the form shown from this page under that page id, while it is open; else null. */
    @Override
    public IFormView getView(String pageId) {
        return page.children.stream().filter(child -> child.getPageId().equals(pageId)).findFirst()
                .map(child -> (IFormView) new FormView(child, null, page)).orElse(null);
    }

    /** The stand-in shows a child form's content when it is opened, so there is nothing left to send. */
    @Override
    public void sendFormAction(IFormView view) {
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
