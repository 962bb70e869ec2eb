// Stand-in for the host platform: a column of a list's common filter, with its live option and default lists.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems = new ArrayList<>();
    private String defValue;
    private boolean mustInput;

    public CommonFilterColumn() {
    }

    public CommonFilterColumn(String fieldName, List<Object> defaultValues, List<ComboItem> comboItems) {
        super(fieldName, defaultValues);
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** What the user sees of the column: its options, defaults and whether it must be filled. */
    @Override
    public String toString() {
        return "options " + comboItems + (defaultValue == null ? "" : "; default \"" + defaultValue + "\"")
                + (defaultValues.isEmpty() ? "" : "; defaults " + new ArrayList<>(defaultValues))
                + (defValue == null ? "" : "; def \"" + defValue + "\"") + (mustInput ? "; must input" : "");
    }
}
