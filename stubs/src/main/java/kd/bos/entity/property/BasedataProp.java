// Stand-in for the host platform: a base data field of an entity, referring to rows of its base entity.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String caption, String baseEntityId) {
        super(name, caption);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
