// Stand-in for the host platform: a drop-down field; shows its items.
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    public void setComboItems(List<ComboItem> items) {
        show("items of " + getKey() + ": " + items.stream().map(ComboItem::toString).collect(Collectors.joining(", ")));
    }

    public void setMustInput(boolean mustInput) {
        show(getKey() + (mustInput ? " must be filled" : " may stay empty"));
    }
}
