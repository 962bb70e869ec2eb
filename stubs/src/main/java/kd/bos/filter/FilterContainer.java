// Stand-in for the host platform: the filter panel of a list over an entity: fast search, common filter and schemes.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Container {
    private final MainEntityType entityType;
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<SearchClickListener> searchClickListeners = new ArrayList<>();

    public FilterContainer(String entityName) {
        this.entityType = EntityMetadataCache.getDataEntityType(entityName);
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    /** The form whose fields the panel's columns are over; the stand-in's columns are those the list form declares. */
    public void setBillFormId(String billFormId) {
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        initListeners.add(listener);
    }

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    /** The panel is built with those common filter columns: the init listeners are told. */
    public void init(List<FilterColumn> columns) {
        FilterContainerInitEvent event = new FilterContainerInitEvent(this, columns);
        initListeners.forEach(listener -> listener.filterContainerInit(event));
    }

    /** The user searched with a column ("FieldName" and "Value") and the panel makes those conditions; the search listeners are told. */
    public void search(Map<String, List<Object>> current, List<QFilter> filters) {
        SearchClickEvent event = new SearchClickEvent(this, current, filters);
        searchClickListeners.forEach(listener -> listener.click(event));
    }
}
