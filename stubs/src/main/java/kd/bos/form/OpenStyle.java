// Stand-in for the host platform: where and how a form is opened.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private String targetKey;
    private StyleCss inlineStyleCss;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
