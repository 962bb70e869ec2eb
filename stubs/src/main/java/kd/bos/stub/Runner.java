// Stand-in for the host platform: the runner plays the host's part. It loads a data file, then reads one
// command a line from standard input and prints after each what the view showed.
package kd.bos.stub;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.alibaba.fastjson2.JSONReader;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class Runner {
    private Page page = new Page();
    private IFormView view;

    public static void main(String[] args) throws IOException {
        Store.load(Files.readString(Path.of(args[0])));
        Runner runner = new Runner();
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                out.println("> " + line.trim());
                out.println(runner.exec(line));
            }
        }
    }

    /** Runs one command and returns what the view showed, or the error the command ended in. */
    public String exec(String line) {
        page.shown.clear();
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            switch (words[0]) {
                case "open":
                    open(words, 3, null);
                    break;
                case "list":
                    open(words, 4, words[2]);
                    break;
                case "set":
                    if (words.length > 3) {
                        int row = focusRow(words[1], words[3]);
                        view.getModel().setValue(words[1], value(words[2]), row);
                    } else {
                        view.getModel().setValue(words[1], value(words[2]));
                    }
                    break;
                case "click":
                    if (words.length > 2) {
                        focusRow(words[1], words[2]);
                    }
                    ((FormView) view).getControl(words[1]).click();
                    break;
                case "op":
                    op(words);
                    break;
                case "import":
                    importFile(JSON.parse(rest, Feature.OrderedField));
                    break;
                case "grid":
                    FilterGrid grid = view.getControl(words[1]);
                    if (words.length > 2) {
                        grid.edit(JSON.parseObject(rest.substring(words[1].length()).trim(), FilterCondition.class));
                    }
                    page.shown.add(grid.shown());
                    break;
                case "node":
                    TreeView tree = (TreeView) ((FormView) view).controls().stream().filter(control -> control instanceof TreeView).findFirst()
                            .orElseThrow(() -> new IllegalStateException("no tree"));
                    tree.focus(words[1]);
                    page.shown.add("focused: " + tree.getTreeState().getFocusNode());
                    break;
                case "f7":
                    BasedataEdit edit = view.getControl(words[1]);
                    if (edit.f7("click")) {
                        JSONObject type = Store.type(view.getFormShowParameter().getFormId());
                        JSONObject refs = type.containsKey("mulrefs") && type.getJSONObject("mulrefs").containsKey(words[1])
                                ? type.getJSONObject("mulrefs") : type.getJSONObject("refs");
                        ListShowParameter picker = CoreShowFormHelper.createShowListForm(refs.getString(words[1]), true);
                        picker.getListFilterParameter().getQFilters().addAll(edit.getCustomQFilters());
                        view.showForm(picker);
                    }
                    break;
                case "item":
                    for (AbstractFormPlugin plugin : page.plugins) {
                        plugin.itemClick(new ItemClickEvent(view, words[1]));
                    }
                    break;
                case "select":
                    page.selectedRows.clear();
                    for (int i = 1; i < words.length; i++) {
                        for (String id : words[i].split(",")) {
                            page.selectedRows.add(new ListSelectedRow(Long.valueOf(id)));
                        }
                    }
                    page.shown.add("selected: " + (words.length > 1 ? rest : "none"));
                    break;
                case "answer":
                    ConfirmCallBackListener confirm = page.confirm;
                    page.confirm = null;
                    confirm.getPlugin().confirmCallBack(new MessageBoxClosedEvent(view, confirm.getCallBackId(), MessageBoxResult.valueOf(words[1])));
                    break;
                case "return":
                    FormShowParameter child = page.children.remove(page.children.size() - 1);
                    CloseCallBack closeCallBack = child.getCloseCallBack();
                    page.shown.add("form closed: " + child.getFormId());
                    if (closeCallBack != null) {
                        closeCallBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view, closeCallBack.getActionId(), JSON.parse(rest)));
                    }
                    break;
                case "call":
                    call(words[1], rest.substring(words[1].length()).trim());
                    break;
                case "rows":
                    page.shown.add("stored " + words[1] + ":\n" + Store.text(words[1]));
                    break;
                default:
                    page.shown.add("unknown command: " + words[0]);
            }
        } catch (Exception e) {
            page.shown.add("error: " + e);
        }
        return page.shown.isEmpty() ? "(nothing shown)" : String.join("\n", page.shown);
    }

    /** The user focuses that row of the entry that holds the field. */
    private int focusRow(String field, String row) {
        DataModel model = (DataModel) view.getModel();
        model.setEntryCurrentRowIndex(model.entryOf(field), Integer.parseInt(row));
        return Integer.parseInt(row);
    }

    /**
     * Runs an operation of the open form or list (the plug-ins may cancel it before and are told after):
     * "save" stores the form's data, "newentry <entry>" adds an entry row, "deleteentry <entry> <row>[,<row>]" deletes entry rows,
     * "exportlist <field>[,<field>]" exports the list's rows with those fields, "copy" makes a new form of a copy of the data;
     * any other operation has no work of its own.
     */
    private void op(String[] words) {
        FormView form = (FormView) view;
        form.operate(words[1], () -> {
            if ("save".equals(words[1])) {
                form.save();
            } else if ("newentry".equals(words[1])) {
                view.getModel().createNewEntryRow(words[2]);
                view.updateView(words[2]);
            } else if ("deleteentry".equals(words[1])) {
                ((DataModel) view.getModel()).deleteEntryRows(words[2], Stream.of(words[3].split(",")).mapToInt(Integer::parseInt).toArray());
                view.updateView(words[2]);
            } else if ("exportlist".equals(words[1])) {
                ((ListView) view).export(words[2]);
            } else if ("copy".equals(words[1])) {
                copy();
            }
        });
    }

    /** The copy: the same form, new, over a copy of the data without ids; the plug-ins are told by afterCopyData. */
    private void copy() {
        DynamicObject data = view.getModel().getDataEntity().copy();
        data.set("id", 0L);
        JSONObject entries = Store.type(data.getName()).getJSONObject("entries");
        (entries == null ? new JSONObject() : entries).keySet().forEach(entry -> data.getDynamicObjectCollection(entry).forEach(row -> row.set("id", 0L)));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(view.getFormShowParameter().getFormId());
        view.getFormShowParameter().getCustomParams().forEach(parameter::setCustomParam);
        view = new FormView(parameter, new DataModel(data, page), page);
        EventObject event = new EventObject(view);
        page.plugins.forEach(plugin -> plugin.setView(view));
        page.plugins.forEach(plugin -> plugin.afterCopyData(event));
        page.plugins.forEach(plugin -> plugin.beforeBindData(event));
        page.plugins.forEach(plugin -> plugin.afterBindData(event));
        view.updateView();
    }

    /** Imports a file's rows (a JSON array, or one row): the plug-ins see them all first, then each row is imported. */
    private void importFile(Object file) {
        JSONArray rows = file instanceof JSONArray ? (JSONArray) file : new JSONArray(Collections.singletonList(file));
        List<Map<String, Object>> sourceDataList = rows.stream().map(row -> (JSONObject) row).collect(Collectors.toList());
        InitImportDataEventArgs init = new InitImportDataEventArgs(sourceDataList);
        page.plugins.forEach(plugin -> plugin.initImportData(init));
        sourceDataList.forEach(row -> importRow((JSONObject) row));
    }

    /**
     * Imports one row into the open form's entity: the plug-ins may change or refuse the source row, then it
     * is bound to a new data object of the same page (a reference given as {"id": ..} or {"number": ..} by that id or
     * number, the same in entry rows and in a multi-reference given as an array), the plug-ins may refuse the bound row,
     * and it is stored.
     */
    private void importRow(JSONObject row) {
        String formId = view.getFormShowParameter().getFormId();
        view = ((FormView) view).withModel(new DataModel(Store.newRow(formId), page));
        page.plugins.forEach(plugin -> plugin.setView(view));
        BeforeImportDataEventArgs before = new BeforeImportDataEventArgs(row);
        page.plugins.forEach(plugin -> plugin.beforeImportData(before));
        if (before.isCancel()) {
            page.shown.add("import refused: " + String.join(" ", before.getCancelMessages()));
            return;
        }
        view.getModel().beginInit();
        row.forEach((field, value) -> view.getModel().setValue(field, bound(Store.type(formId), field, value)));
        view.getModel().endInit();
        ImportDataEventArgs after = new ImportDataEventArgs();
        page.plugins.forEach(plugin -> plugin.afterImportData(after));
        if (after.isCancel()) {
            page.shown.add("import refused: " + String.join(" ", after.getCancelMessages()));
            return;
        }
        Store.save(view.getModel().getDataEntity());
        page.shown.add("imported: " + Store.json(view.getModel().getDataEntity()));
    }

    /** An imported value as the field holds it: a reference's id, an entry's rows, a multi-reference's ids. */
    private static Object bound(JSONObject type, String field, Object value) {
        JSONObject refs = type.getJSONObject("refs");
        JSONObject mulrefs = type.getJSONObject("mulrefs");
        JSONObject entries = type.getJSONObject("entries");
        if (value instanceof JSONObject && refs != null && refs.containsKey(field)) {
            JSONObject ref = (JSONObject) value;
            return ref.containsKey("id") ? ref.get("id") : Store.select(refs.getString(field), new QFilter[]{new QFilter("number", "=", ref.getString("number"))})
                    .stream().map(DynamicObject::getPkValue).findFirst().orElse(null);
        }
        if (value instanceof JSONArray && mulrefs != null && mulrefs.containsKey(field)) {
            JSONObject declaration = new JSONObject(Collections.singletonMap("refs", Collections.singletonMap(field, mulrefs.get(field))));
            return ((JSONArray) value).stream().map(ref -> bound(declaration, field, ref)).collect(Collectors.toCollection(JSONArray::new));
        }
        if (value instanceof JSONArray && entries != null && entries.containsKey(field)) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object entryRow : (JSONArray) value) {
                DynamicObject bound = new DynamicObject(field, entries.getJSONObject(field));
                ((JSONObject) entryRow).forEach((key, entryValue) -> bound.set(key, bound(entries.getJSONObject(field), key, entryValue)));
                rows.add(bound);
            }
            return rows;
        }
        return value;
    }

    /** "key:=json" gives the parsed JSON value, any other text itself. */
    private static Object value(String text) {
        return text.startsWith(":=") ? JSON.parse(text.substring(2)) : text;
    }

    /**
     * Opens a form (entity null: the form's entity is its form id) or a list: the plug-ins named in the
     * word before {@code first}, the custom parameters "key=value" from {@code first} on, "pk=id" loading a row.
     */
    private void open(String[] words, int first, String entityName) throws ReflectiveOperationException {
        page = new Page();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(words[1]);
        Object pk = null;
        for (int i = first; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            boolean typed = words[i].charAt(eq - 1) == ':';
            String key = words[i].substring(0, typed ? eq - 1 : eq);
            Object value = value(typed ? ":=" + words[i].substring(eq + 1) : words[i].substring(eq + 1));
            if ("pk".equals(key)) {
                pk = value;
            } else {
                parameter.setCustomParam(key, value);
            }
        }
        if (entityName == null) {
            DynamicObject data = pk == null ? Store.newRow(words[1]) : Store.find(words[1], pk).copy();
            parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
            view = new FormView(parameter, new DataModel(data, page), page);
        } else {
            view = new ListView(entityName, parameter, page);
        }
        for (String pluginClass : words[first - 1].split(",")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
            plugin.setView(view);
            page.plugins.add(plugin);
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        page.plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            page.shown.add("not opened: " + preOpen.getCancelMessage());
            return;
        }
        EventObject event = new EventObject(view);
        page.plugins.forEach(AbstractFormPlugin::initialize);
        page.plugins.forEach(plugin -> plugin.registerListener(event));
        for (AbstractFormPlugin plugin : entityName == null ? page.plugins : new ArrayList<AbstractFormPlugin>()) {
            if (pk == null) {
                plugin.afterCreateNewData(event);
            } else {
                plugin.afterLoadData(event);
            }
        }
        if (entityName == null && pk == null) {
            // the new data as the plug-ins made it is the form's unchanged state
            view.getModel().setDataChanged(false);
        }
        page.plugins.forEach(plugin -> plugin.beforeBindData(event));
        page.plugins.forEach(plugin -> plugin.afterBindData(event));
        view.updateView();
    }

    /** Calls the method of that name and argument count, static or on a new instance; prints its result as JSON. */
    private void call(String target, String arguments) throws ReflectiveOperationException {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        // whole numbers as Long, as the module's callers pass ids
        com.alibaba.fastjson2.JSONArray args = com.alibaba.fastjson2.JSON.parseArray(arguments.isEmpty() ? "[]" : arguments, JSONReader.Feature.UseLongForInts);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = TypeUtils.cast(args.get(i), method.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                }
                Object instance = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
                try {
                    page.shown.add("result: " + JSON.toJSONString(method.invoke(instance, values), SerializerFeature.WriteMapNullValue));
                } catch (InvocationTargetException e) {
                    page.shown.add("error: " + e.getCause());
                }
                return;
            }
        }
        page.shown.add("no method " + target + " with " + args.size() + " arguments");
    }
}
