// Stand-in for the host platform: the forms' metadata, declared in the schema: "plugins" (class names)
// and "toolbar" (item ids) of a form id.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.Plugin;
import kd.bos.stub.Store;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        List<Plugin> plugins = new ArrayList<>();
        List<String> names = Store.type(formId).getJSONArray("plugins") == null ? new ArrayList<>()
                : Store.type(formId).getJSONArray("plugins").toJavaList(String.class);
        names.forEach(name -> plugins.add(new Plugin(name)));
        return new FormConfig(plugins);
    }

    /** The list toolbar: "items", one map with the "id" of each item. */
    public static Map<String, Object> getListToolBar(String formId) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (Store.type(formId).getJSONArray("toolbar") != null) {
            Store.type(formId).getJSONArray("toolbar").forEach(id -> items.add(new HashMap<>(Map.of("id", id))));
        }
        Map<String, Object> toolbar = new HashMap<>();
        toolbar.put("items", items);
        return toolbar;
    }
}
