// Stand-in for the host platform: the edit control of a drop-down field; shows the items it offers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;
import kd.bos.stub.Shown;

public class ComboEdit extends Control implements Shown {
    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    @Override
    public String shown() {
        return getKey() + " items: " + comboItems.stream().map(ComboItem::toString).collect(Collectors.joining(", "));
    }
}
