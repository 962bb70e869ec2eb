// Stand-in for the host platform: a label shown beside a tree node, kept under the key "label".
package kd.bos.entity.tree;

import java.util.HashMap;

public class TreeNodeLabel extends HashMap<String, String> {
    public void setLabel(String label) {
        put("label", label);
    }
}
