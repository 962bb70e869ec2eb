// Stand-in for the host platform: the rows of an entry or of a query result.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import com.alibaba.fastjson.JSONObject;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    final String name;
    final JSONObject type;

    public DynamicObjectCollection() {
        this(null, new JSONObject());
    }

    /** The rows of the entry {@code name}, whose schema declaration is {@code type}. */
    public DynamicObjectCollection(String name, JSONObject type) {
        this.name = name;
        this.type = type;
    }

    /** Adds a new empty row of the entry and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(name, type);
        add(row);
        return row;
    }
}
