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
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

public class Runner {
    private final List<String> shown = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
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
        shown.clear();
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().substring(words[0].length()).trim();
        try {
            switch (words[0]) {
                case "list":
                    list(words[2], words[3]);
                    break;
                case "select":
                    selectedRows.clear();
                    for (int i = 1; i < words.length; i++) {
                        for (String id : words[i].split(",")) {
                            selectedRows.add(new ListSelectedRow(Long.valueOf(id)));
                        }
                    }
                    shown.add("selected: " + (words.length > 1 ? String.join(" ", words).substring(7) : "none"));
                    break;
                case "item":
                    for (AbstractFormPlugin plugin : plugins) {
                        plugin.itemClick(new ItemClickEvent(view, words[1]));
                    }
                    break;
                case "call":
                    call(words[1], rest.substring(words[1].length()).trim());
                    break;
                case "rows":
                    shown.add("stored " + words[1] + ":\n" + Store.text(words[1]));
                    break;
                default:
                    shown.add("unknown command: " + words[0]);
            }
        } catch (Exception e) {
            shown.add("error: " + e);
        }
        return shown.isEmpty() ? "(nothing shown)" : String.join("\n", shown);
    }

    /** Calls the method of that name and argument count, static or on a new instance; prints its result as JSON. */
    private void call(String target, String arguments) throws ReflectiveOperationException {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        // whole numbers as Long, as the module's callers pass ids
        com.alibaba.fastjson2.JSONArray args = com.alibaba.fastjson2.JSON.parseArray(arguments.isEmpty() ? "[]" : arguments,
                com.alibaba.fastjson2.JSONReader.Feature.UseLongForInts);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = TypeUtils.cast(args.get(i), method.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                }
                Object instance = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
                try {
                    shown.add("result: " + JSON.toJSONString(method.invoke(instance, values), SerializerFeature.WriteMapNullValue));
                } catch (InvocationTargetException e) {
                    shown.add("error: " + e.getCause());
                }
                return;
            }
        }
        shown.add("no method " + target + " with " + args.size() + " arguments");
    }

    private void list(String entityName, String pluginClasses) throws ReflectiveOperationException {
        plugins.clear();
        selectedRows.clear();
        view = new ListView(entityName, selectedRows, shown);
        for (String pluginClass : pluginClasses.split(",")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
            plugin.setView(view);
            plugins.add(plugin);
        }
        view.updateView();
    }
}
