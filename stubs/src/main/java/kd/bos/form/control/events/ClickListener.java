// Stand-in for the host platform: a listener of control clicks.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    /** Told before the click; may cancel it. */
    default void beforeClick(BeforeClickEvent evt) {
    }

    void click(EventObject evt);
}
