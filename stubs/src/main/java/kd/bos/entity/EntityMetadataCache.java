// Stand-in for the host platform: the entity types, by entity name.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
