// Stand-in for the host platform: how and where a form is shown; the stand-in opens every form alike.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private String targetKey;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /** The container control the form is shown in (ShowType.InContainer). */
    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    /** Styles of the client only; the stand-in has none. */
    public void setInlineStyleCss(String css) {
    }
}
