// Stand-in for the host platform: the filter panel of a list over an entity: fast search, common filter and schemes.
package kd.bos.filter;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.container.Container;

public class FilterContainer extends Container {
    private final MainEntityType entityType;

    public FilterContainer(String entityName) {
        this.entityType = EntityMetadataCache.getDataEntityType(entityName);
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
}
