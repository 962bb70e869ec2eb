// Stand-in for the host platform: the style a form is opened in.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
