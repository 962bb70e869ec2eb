// Stand-in for the host platform: a field of the common filter, with its options.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private final List<ComboItem> comboItems = new ArrayList<>();
    private boolean mustInput;
    private String defaultValue;

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The field, its options, whether it must be given and its default, for the runner. */
    @Override
    public String toString() {
        return getFieldName() + (comboItems.isEmpty() ? "" : " " + comboItems.stream().map(ComboItem::toString)
                .collect(Collectors.joining(","))) + (mustInput ? " (required)" : "") + (defaultValue == null ? "" : " (default " + defaultValue + ")");
    }
}
