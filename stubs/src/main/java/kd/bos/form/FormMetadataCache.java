// Stand-in for the host platform: the forms' metadata, declared in the schema: "plugins" (class names)
// and "toolbar" (item ids) of a form id.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.entity.plugin.Plugin;
import kd.bos.stub.Store;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        List<Plugin> plugins = new ArrayList<>();
        JSONArray names = Store.type(formId).getJSONArray("plugins");
        if (names != null) {
            names.toJavaList(String.class).forEach(name -> plugins.add(new Plugin(name)));
        }
        return new FormConfig(plugins);
    }

    /** The list toolbar: "items", one map with the "id" of each item. */
    public static Map<String, Object> getListToolBar(String formId) {
        List<Map<String, Object>> items = new ArrayList<>();
        JSONArray ids = Store.type(formId).getJSONArray("toolbar");
        if (ids != null) {
            ids.forEach(id -> items.add(Map.of("id", id)));
        }
        Map<String, Object> toolbar = new HashMap<>();
        toolbar.put("items", items);
        return toolbar;
    }
}
