// Stand-in for the host platform: told when the user searches in a list's filter panel.
package kd.bos.form.control.events;

public interface SearchClickListener {
    void click(SearchClickEvent event);
}
