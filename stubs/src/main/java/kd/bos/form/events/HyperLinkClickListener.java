// Stand-in for the host platform: told when the user clicks a link in a list.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
