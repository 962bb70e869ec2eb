// Stand-in for the host platform: a text in the user's language; the stand-in keeps one text.
package kd.bos.dataentity.entity;

public class LocaleString {
    private String text;

    public LocaleString() {
    }

    public LocaleString(String text) {
        this.text = text;
    }

    public void setLocaleValue(String localeValue) {
        this.text = localeValue;
    }

    public String getLocaleValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
