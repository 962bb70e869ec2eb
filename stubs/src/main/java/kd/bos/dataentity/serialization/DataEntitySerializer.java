// Stand-in for the host platform: reads a data entity from its JSON text, and writes a data object's fields as JSON.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.stub.Store;

public class DataEntitySerializer {
    public static Object deSerializerFromString(String text, IDataEntityType type) {
        try {
            return JSON.parseObject(text, Class.forName(type.getName()), JSONReader.Feature.FieldBased);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The data object's fields as JSON (references by id), its entries only when the option includes collections. */
    public static String serializerToString(Object dataEntity, DataEntitySerializerOption option) {
        com.alibaba.fastjson.JSONObject json = Store.json((DynamicObject) dataEntity);
        if (!option.isIncludeCollectionProperty()) {
            ((DynamicObject) dataEntity).getValues().forEach((key, value) -> {
                if (value instanceof DynamicObjectCollection) {
                    json.remove(key);
                }
            });
        }
        return json.toJSONString();
    }
}
