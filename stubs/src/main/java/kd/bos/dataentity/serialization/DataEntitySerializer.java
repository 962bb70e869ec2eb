// Stand-in for the host platform: reads a data entity from its JSON text.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntitySerializer {
    public static Object deSerializerFromString(String text, IDataEntityType type) {
        try {
            return JSON.parseObject(text, Class.forName(type.getName()), JSONReader.Feature.FieldBased);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
