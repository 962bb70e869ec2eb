// Stand-in for the host platform: an item of a drop-down list.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private LocaleString caption;
    private String value;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value + " " + caption.getLocaleValue();
    }
}
