// Stand-in for the host platform: an item of a drop-down list.
package kd.bos.form.field;

public class ComboItem {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
