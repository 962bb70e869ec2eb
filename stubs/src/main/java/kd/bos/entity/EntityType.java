// Stand-in for the host platform: the type of an entity, named by its form id.
package kd.bos.entity;

public class EntityType {
    protected String name;

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
