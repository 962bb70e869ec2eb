// Stand-in for the host platform: a toolbar; keeps the ids of its items.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Toolbar extends Control {
    private final List<String> items = new ArrayList<>();

    public void addControls(List<Map<String, Object>> controls) {
        controls.forEach(control -> items.add(String.valueOf(control.get("id"))));
    }

    public void deleteControls(String... ids) {
        items.removeAll(Arrays.asList(ids));
    }

    public List<String> getItemIds() {
        return items;
    }
}
