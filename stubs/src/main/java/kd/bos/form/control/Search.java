// Stand-in for the host platform: a search box.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    /** The user enters a text: the listeners are told. */
    public void enter(String text) {
        listeners.forEach(listener -> listener.search(new SearchEnterEvent(this, text)));
    }
}
