// Stand-in for the host platform: a drop-down field; shows its items.
package kd.bos.form.field;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;
import kd.bos.stub.Page;

public class ComboEdit extends Control {
    private final Page page;

    public ComboEdit(Page page) {
        this.page = page;
    }

    public void setComboItems(List<ComboItem> items) {
        page.shown.add("items of " + getKey() + ": "
                + items.stream().map(item -> item.getValue() + " " + item.getCaption()).collect(Collectors.joining(", ")));
    }

    public void setMustInput(boolean mustInput) {
        page.shown.add(getKey() + (mustInput ? " must be filled" : " may stay empty"));
    }
}
