// Stand-in for the host platform: a number field of an entity.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
    public DecimalProp(String name, String caption) {
        super(name, caption);
    }
}
