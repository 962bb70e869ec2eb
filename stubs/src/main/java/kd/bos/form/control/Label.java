// Stand-in for the host platform: a label; the text it is given is shown.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        show(getKey() + ": " + text);
    }
}
