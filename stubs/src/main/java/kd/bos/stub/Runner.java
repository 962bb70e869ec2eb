// Stand-in for the host platform: the runner plays the host's part. It loads a data file, then reads one
// command a line from standard input and prints after each what the view showed.
package kd.bos.stub;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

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
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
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
                    int slash = words[1].indexOf('/');
                    IFormView target = slash < 0 ? view : shownIn(words[1].substring(0, slash));
                    String field = words[1].substring(slash + 1);
                    if (words.length > 3) {
                        target.getModel().setValue(field, value(words[2]), focusRow(target, field, words[3]));
                    } else {
                        target.getModel().setValue(field, value(words[2]));
                    }
                    break;
                case "op":
                    ((FormView) view).invokeOperation(words[1], Arrays.copyOfRange(words, 2, words.length));
                    break;
                case "close":
                    view.close();
                    break;
                case "node":
                    page.tree.click(words[1]);
                    break;
                case "search":
                    ((Search) view.getControl(words[1])).enter(rest.substring(words[1].length()).trim());
                    break;
                case "f7":
                    f7(words);
                    break;
                case "click":
                    Control control = ((FormView) view).getControl(words[1]);
                    if (words.length > 2 && control instanceof AbstractGrid) {
                        ((AbstractGrid) control).rowClick(Integer.parseInt(words[2]));
                    } else {
                        if (words.length > 2) {
                            focusRow(view, words[1], words[2]);
                        }
                        control.click();
                    }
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
                case "tab":
                    ((FormView) view).selectTab(words[1]);
                    break;
                case "item":
                    for (AbstractFormPlugin plugin : page.plugins) {
                        plugin.itemClick(new ItemClickEvent(view, words[1]));
                    }
                    break;
                case "filter":
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int i = 1; i < words.length; i++) {
                        int eq = words[i].indexOf('=');
                        values.put(words[i].substring(0, eq), value(words[i].substring(eq + 1)));
                    }
                    (page.list != null ? page.list : (ListView) view).search(values);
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
                case "upload":
                    AttachmentPanel panel = view.getControl(words[1]);
                    if (words.length > 2) {
                        page.shown.add("uploaded: " + words[2]);
                        panel.upload(Path.of(words[2]));
                    } else {
                        page.shown.add("removed the upload");
                        panel.remove();
                    }
                    break;
                case "call":
                    call(words[1], rest.substring(words[1].length()).trim());
                    break;
                case "column":
                    column(words[1], words[2]);
                    break;
                case "cache":
                    if (words.length > 2) {
                        view.getPageCache().put(words[1], rest.substring(words[1].length()).trim());
                    } else {
                        view.getPageCache().remove(words[1]);
                    }
                    page.shown.add("page cache: " + new TreeMap<>(((FormView) view).pageCacheValues()));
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
    private static int focusRow(IFormView target, String field, String row) {
        DataModel model = (DataModel) target.getModel();
        model.setEntryCurrentRowIndex(model.entryOf(field), Integer.parseInt(row));
        return Integer.parseInt(row);
    }

    /**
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

    /** An imported value as the field holds it: a reference's id, an entry's rows, a multi-reference's link rows. */
    private static Object bound(JSONObject type, String field, Object value) {
        JSONObject refs = type.getJSONObject("refs");
        JSONObject entries = type.getJSONObject("entries");
        if (value instanceof JSONObject && refs != null && refs.containsKey(field)) {
            JSONObject ref = (JSONObject) value;
            return ref.containsKey("id") ? ref.get("id") : Store.select(refs.getString(field), new QFilter[]{new QFilter("number", "=", ref.getString("number"))})
                    .stream().map(DynamicObject::getPkValue).findFirst().orElse(null);
        }
        if (value instanceof JSONArray && entries != null && entries.containsKey(field)) {
            JSONObject entry = entries.getJSONObject(field);
            boolean links = entry.getJSONObject("refs") != null && entry.getJSONObject("refs").containsKey("fbasedataid");
            DynamicObjectCollection rows = new DynamicObjectCollection(field, entry);
            for (Object entryRow : (JSONArray) value) {
                DynamicObject bound = rows.addNew();
                JSONObject given = links && !(entryRow instanceof JSONObject && ((JSONObject) entryRow).containsKey("fbasedataid"))
                        ? new JSONObject(Collections.singletonMap("fbasedataid", entryRow)) : (JSONObject) entryRow;
                given.forEach((key, entryValue) -> bound.set(key, bound(entry, key, entryValue)));
            }
            return rows;
        }
        return value;
    }

    /** The page shown in the container of that key. */
    private IFormView shownIn(String targetKey) {
        return page.pages.values().stream().filter(shown -> targetKey.equals(shown.getFormShowParameter().getOpenStyle().getTargetKey()))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no page in " + targetKey));
    }

    /**
     * The user opens the lookup list of a reference field (its listeners may set its filters, or add custom ones, or cancel it), which
     * shows the referenced entity's stored rows that meet them; with "new", the quick-add form of the referenced entity.
     */
    private void f7(String[] words) {
        if (page.list != null && words[1].contains(".")) {
            page.list.f7(words[1]);
            return;
        }
        BasedataEdit field = view.getControl(words[1]);
        String entity = referenced(Store.type(view.getFormShowParameter().getFormId()), words[1]);
        if (words.length > 2 && "new".equals(words[2])) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(entity);
            field.beforeQuickAddNew(new BeforeQuickAddNewEvent(field, parameter));
            view.showForm(parameter);
            return;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(field, parameter, "click");
        field.beforeF7Select(event);
        if (event.isCancel()) {
            return;
        }
        List<QFilter> filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        page.shown.add("lookup list of " + entity + ":\n" + Store.text(Store.select(entity, filters.toArray(new QFilter[0]))));
    }

    /** The entity a reference or multi-reference (an entry of "fbasedataid" links) of the form or its entries names. */
    private static String referenced(JSONObject type, String field) {
        JSONObject refs = type.getJSONObject("refs");
        JSONObject entries = type.getJSONObject("entries");
        if (refs != null && refs.containsKey(field)) {
            return refs.getString(field);
        }
        if (entries != null && entries.containsKey(field)) {
            return entries.getJSONObject(field).getJSONObject("refs").getString("fbasedataid");
        }
        String found = null;
        for (Object entry : entries == null ? new ArrayList<>() : entries.values()) {
            found = found == null ? referenced((JSONObject) entry, field) : found;
        }
        return found;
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
            Object value = value(words[i].substring(typed ? eq - 1 : eq + 1));
            if ("pk".equals(key)) {
                pk = value;
            } else if ("appId".equals(key)) {
                parameter.setAppId((String) value);
            } else {
                parameter.setCustomParam(key, value);
            }
        }
        List<String> classNames = "-".equals(words[first - 1]) ? List.of() : Arrays.asList(words[first - 1].split(","));
        if (entityName == null) {
            DynamicObject data = pk == null ? Store.newRow(words[1]) : Store.find(words[1], pk).copy();
            parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
            boolean tree = !classNames.isEmpty() && StandardTreeListPlugin.class.isAssignableFrom(Class.forName(classNames.get(0)));
            view = tree ? new TreeListView(parameter, new DataModel(data, page), page) : new FormView(parameter, new DataModel(data, page), page);
        } else {
            view = new ListView(entityName, parameter, page);
        }
        // the host's page the form is opened in
        ((FormView) view).setParentView(new FormView(new FormShowParameter(), null, new Page(page.shown)));
        page.addPlugins(classNames, view);
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        String given = JSON.toJSONString(parameter.getCustomParams());
        page.plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            page.shown.add("not opened: " + preOpen.getCancelMessage());
            view = null;
            return;
        }
        if (!given.equals(JSON.toJSONString(parameter.getCustomParams()))) {
            page.shown.add("opened with: " + JSON.toJSONString(parameter.getCustomParams()));
        }
        if (view instanceof ListView) {
            ((ListView) view).fireOpen();
            return;
        }
        EventObject event = new EventObject(view);
        page.plugins.forEach(AbstractFormPlugin::initialize);
        page.plugins.forEach(plugin -> plugin.registerListener(event));
        if (view instanceof TreeListView) {
            ((TreeListView) view).initializeTree(event);
        }
        for (AbstractFormPlugin plugin : page.plugins) {
            if (pk == null) {
                plugin.afterCreateNewData(event);
            } else {
                plugin.afterLoadData(event);
            }
        }
        if (pk == null) {
            // the new data as the plug-ins made it is the form's unchanged state
            view.getModel().setDataChanged(false);
        }
        page.plugins.forEach(plugin -> plugin.beforeBindData(event));
        page.plugins.forEach(plugin -> plugin.afterBindData(event));
        view.updateView();
    }

    /**
     * Runs a common filter service ("Class.invokeX") on the column {@code field} of the open list, as the list's
     * caller does: its one argument holds the column, the page cache, the view and the filter panel. A new column
     * offers the values the schema's "combos" give the field; the column keeps its state for later commands.
     * Prints the column, the page cache and a refused right.
     */
    private void column(String field, String target) throws ReflectiveOperationException {
        FilterContainer filterContainer = view.getControl("filtercontainerap");
        CommonFilterColumn column = page.filterColumns.computeIfAbsent(field, key -> {
            CommonFilterColumn newColumn = new CommonFilterColumn();
            JSONObject combos = Store.type(filterContainer.getEntityType().getName()).getJSONObject("combos");
            if (combos != null && combos.containsKey(key)) {
                for (Object pair : combos.getJSONArray(key)) {
                    newColumn.getComboItems().add(new ComboItem(new LocaleString(((List<?>) pair).get(1).toString()), ((List<?>) pair).get(0).toString()));
                }
            }
            return newColumn;
        });
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == 1) {
                Object argument = method.getParameterTypes()[0]
                        .getConstructor(CommonFilterColumn.class, IPageCache.class, IFormView.class, FilterContainer.class)
                        .newInstance(column, view.getPageCache(), view, filterContainer);
                try {
                    method.invoke(type.getDeclaredConstructor().newInstance(), argument);
                } catch (InvocationTargetException e) {
                    page.shown.add("error: " + e.getCause());
                }
                page.shown.add("column " + field + ": " + column);
                page.shown.add("page cache: " + new TreeMap<>(((FormView) view).pageCacheValues()));
                if (Boolean.FALSE.equals(argument.getClass().getMethod("isRight").invoke(argument))) {
                    page.shown.add("no right");
                }
                return;
            }
        }
        page.shown.add("no method " + target + " with 1 argument");
    }

    /**
     * A data object argument: {"entity": name, "id": id} is the stored row, {"entity": name, field: value, ...}
     * a new row with those fields (a reference by its id).
     */
    private static DynamicObject row(Map<?, ?> json) {
        String entity = (String) json.get("entity");
        if (json.containsKey("id")) {
            return Store.find(entity, json.get("id")).copy();
        }
        DynamicObject row = Store.newRow(entity);
        json.forEach((field, value) -> {
            if (!"entity".equals(field)) {
                row.set((String) field, value);
            }
        });
        return row;
    }

    /** Calls the method of that name and argument count, static or on a new instance; prints its result as JSON. */
    private void call(String target, String arguments) throws ReflectiveOperationException {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        // whole numbers as Long, as the module's callers pass ids
        com.alibaba.fastjson2.JSONArray args = com.alibaba.fastjson2.JSON.parseArray(arguments.isEmpty() ? "[]" : arguments, JSONReader.Feature.UseLongForInts);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == args.size()) {
                Object[] values = cast(args, method.getGenericParameterTypes());
                Object instance = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
                try {
                    page.shown.add("result: " + JSON.toJSONString(method.invoke(instance, values), SerializerFeature.WriteMapNullValue));
                } catch (InvocationTargetException e) {
                    page.shown.add("error: " + e.getCause());
                }
                return;
            }
        }
        // an instance method of a class without a no-argument constructor: the leading arguments make the instance
        for (Method method : type.getMethods()) {
            for (Constructor<?> constructor : type.getConstructors()) {
                int count = constructor.getParameterCount();
                if (method.getName().equals(target.substring(dot + 1)) && !Modifier.isStatic(method.getModifiers()) && count > 0
                        && count + method.getParameterCount() == args.size()) {
                    Object instance = constructor.newInstance(cast(args.subList(0, count), constructor.getGenericParameterTypes()));
                    try {
                        Object result = method.invoke(instance, cast(args.subList(count, args.size()), method.getGenericParameterTypes()));
                        page.shown.add("result: " + JSON.toJSONString(result, SerializerFeature.WriteMapNullValue));
                    } catch (InvocationTargetException e) {
                        page.shown.add("error: " + e.getCause());
                    }
                    return;
                }
            }
        }
        page.shown.add("no method " + target + " with " + args.size() + " arguments");
    }

    /**
     * The JSON arguments as the parameters take them; a data object as {@link #row} makes it, an exception given
     * with a code ({"code": .., "message": ..}) as the platform's KDException with that error code.
     */
    private static Object[] cast(List<Object> args, Type[] types) {
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            if (types[i] == DynamicObject.class) {
                values[i] = row((Map<?, ?>) args.get(i));
            } else if (types[i] == DynamicObject[].class) {
                values[i] = ((List<?>) args.get(i)).stream().map(arg -> row((Map<?, ?>) arg)).toArray(DynamicObject[]::new);
            } else if (types[i] == Throwable.class && ((Map<?, ?>) args.get(i)).containsKey("code")) {
                Map<?, ?> error = (Map<?, ?>) args.get(i);
                values[i] = new KDException(new ErrorCode((String) error.get("code"), (String) error.get("message")));
            } else {
                values[i] = TypeUtils.cast(args.get(i), types[i], ParserConfig.getGlobalInstance());
            }
        }
        return values;
    }
}
