// Stand-in for the host platform: a multi-language text, here one text.
package kd.bos.dataentity.entity;

public class LocaleString {
    private String localeValue;

    public LocaleString() {
    }

    public LocaleString(String localeValue) {
        this.localeValue = localeValue;
    }

    public void setLocaleValue(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }
}
