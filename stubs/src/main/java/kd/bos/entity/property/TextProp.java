// Stand-in for the host platform: a text field of an entity.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    public TextProp(String name, String caption) {
        super(name, caption);
    }
}
