// Stand-in for the host platform: told when a row of an entry grid is clicked.
package kd.bos.form.control.events;

public interface RowClickListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
