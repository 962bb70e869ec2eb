// Stand-in for the host platform: a column of the common filter panel, with the items to choose from.
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private final List<ComboItem> comboItems;

    public CommonFilterColumn(String fieldName, List<Object> defaultValues, List<ComboItem> comboItems) {
        super(fieldName, defaultValues);
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
