// Stand-in for the host platform: the filter panel of a list over an entity.
package kd.bos.filter;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;

public class FilterContainer extends Control {
    private final MainEntityType entityType;

    public FilterContainer(String entityName) {
        this.entityType = EntityMetadataCache.getDataEntityType(entityName);
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
}
