// Stand-in for the host platform: told when a list builds its columns.
package kd.bos.list.events;

import java.util.EventObject;

public interface CreateListColumnsListener {
    void beforeCreateListColumns(EventObject event);
}
