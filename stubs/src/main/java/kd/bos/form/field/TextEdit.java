// Stand-in for the host platform: the edit control of a text field, with a button beside the text.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {
    /** A click on the field's button comes to the listener as a click of the field. */
    public void addButtonClickListener(ClickListener listener) {
        addClickListener(listener);
    }
}
