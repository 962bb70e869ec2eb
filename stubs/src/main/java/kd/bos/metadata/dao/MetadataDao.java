// Stand-in for the host platform: the entities' metadata, read from the rows of "bos_entityobject" ({id, number}).
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class MetadataDao {
    /** The number of the entity of that id, or null. */
    public static String getEntityNumberById(String id) {
        DynamicObject entity = Store.find("bos_entityobject", id);
        return entity == null ? null : entity.getString("number");
    }
}
