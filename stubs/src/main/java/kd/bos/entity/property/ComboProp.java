// Stand-in for the host platform: a drop-down field of an entity.
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
    public ComboProp(String name, String caption) {
        super(name, caption);
    }
}
