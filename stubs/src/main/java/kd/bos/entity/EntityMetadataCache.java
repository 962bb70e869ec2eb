// Stand-in for the host platform: the entity types, by entity name, from the schema's declarations:
// "caption" and "props" {key: {"type": "TextProp"|"DecimalProp"|"ComboProp"|"BasedataProp", "caption": ..}};
// a BasedataProp refers to the entity its key names under "refs".
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.stub.Store;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        JSONObject declaration = Store.type(entityName);
        MainEntityType type = new MainEntityType(entityName, declaration.getString("caption"));
        JSONObject props = declaration.getJSONObject("props");
        JSONObject refs = declaration.getJSONObject("refs");
        if (props != null) {
            props.forEach((key, value) -> {
                JSONObject prop = (JSONObject) value;
                String propType = prop.getString("type");
                try {
                    type.getAllFields().put(key, "BasedataProp".equals(propType)
                            ? new BasedataProp(key, prop.getString("caption"), refs == null ? null : refs.getString(key))
                            : (FieldProp) Class.forName("kd.bos.entity.property." + propType)
                            .getConstructor(String.class, String.class).newInstance(key, prop.getString("caption")));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("unknown property type " + propType, e);
                }
            });
        }
        return type;
    }
}
