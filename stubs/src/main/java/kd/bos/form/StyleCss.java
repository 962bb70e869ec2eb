// Stand-in for the host platform: the style of a form shown in a container (layout only).
package kd.bos.form;

public class StyleCss {
    private String height;

    public void setHeight(String height) {
        this.height = height;
    }
}
