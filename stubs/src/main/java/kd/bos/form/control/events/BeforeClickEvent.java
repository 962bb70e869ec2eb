// Stand-in for the host platform: a control is about to be clicked; a listener that throws stops the click.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeClickEvent extends EventObject {
    public BeforeClickEvent(Object source) {
        super(source);
    }
}
