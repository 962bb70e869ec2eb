// Stand-in for the host platform: the style of a form shown in a container (layout only).
package kd.bos.form;

public class StyleCss {
    public void setHeight(String height) {
    }
}
