// Stand-in for the host platform: the properties of an entity type by key; the entries come from the schema's "entries".
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.Store;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {
    private final String entityName;

    public DataEntityPropertyCollection(String entityName) {
        this.entityName = entityName;
    }

    /** The entity's entries, captioned by their "name" (else their key); the stand-in has no other collection properties. */
    public List<ICollectionProperty> getCollectionProperties(boolean includeSubEntry) {
        List<ICollectionProperty> properties = new ArrayList<>();
        JSONObject entries = Store.type(entityName).getJSONObject("entries");
        if (entries != null) {
            entries.forEach((name, entry) -> properties.add(new EntryProp(name, ((JSONObject) entry).getString("name") == null
                    ? name : ((JSONObject) entry).getString("name"))));
        }
        return properties;
    }
}
