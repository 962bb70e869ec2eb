// Stand-in for the host platform: the entity type a list queries; its name is the entity whose rows it shows.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class QueryEntityType extends EntityType implements Cloneable {
    private List<Object> properties = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        QueryEntityType copy = (QueryEntityType) super.clone();
        copy.properties = new ArrayList<>(properties);
        return copy;
    }

    public void setEntityName(String name) {
        this.name = name;
    }

    /** The stand-in queries by the entity name alone; the aliases are not kept. */
    public void setEditEntityAliasName(String alias) {
    }

    public void setEntityAlias(String alias) {
    }

    public void setAlias(String alias) {
    }

    public List<Object> getProperties() {
        return properties;
    }

    public void endInit() {
    }
}
