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
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONReader;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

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
                    view.getModel().setValue(words[1], value(words[2]));
                    break;
                case "click":
                    ((FormView) view).getControl(words[1]).click();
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
                case "tab":
                    for (Control control : ((Container) view.getRootControl()).getItems()) {
                        if (control instanceof Tab) {
                            ((Tab) control).activeTab(words[1]);
                        }
                    }
                    break;
                case "node":
                    ((TreeListView) view).clickNode(words[1]);
                    break;
                case "filter":
                    Map<String, String> values = new LinkedHashMap<>();
                    for (int i = 1; i < words.length; i++) {
                        values.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
                    }
                    (page.list != null ? page.list : (ListView) view).search(values);
                    break;
                case "f7":
                    if (page.list != null && words[1].contains(".")) {
                        page.list.f7(words[1]);
                    } else {
                        String entity = Store.type(view.getFormShowParameter().getFormId()).getJSONObject("refs").getString(words[1]);
                        page.shown.add("f7 " + words[1] + ": " + Store.choices(entity, ((BasedataEdit) view.getControl(words[1])).beforeF7Select()));
                    }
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
            boolean tree = StandardTreeListPlugin.class.isAssignableFrom(Class.forName(words[first - 1].split(",")[0]));
            view = tree ? new TreeListView(parameter, new DataModel(data, page), page) : new FormView(parameter, new DataModel(data, page), page);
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
        if (view instanceof TreeListView) {
            ((TreeListView) view).initializeTree(event);
        }
        for (AbstractFormPlugin plugin : entityName == null ? page.plugins : new ArrayList<AbstractFormPlugin>()) {
            if (pk == null) {
                plugin.afterCreateNewData(event);
            } else {
                plugin.afterLoadData(event);
            }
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
        JSONArray args = com.alibaba.fastjson2.JSON.parseArray(arguments.isEmpty() ? "[]" : arguments, JSONReader.Feature.UseLongForInts);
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
