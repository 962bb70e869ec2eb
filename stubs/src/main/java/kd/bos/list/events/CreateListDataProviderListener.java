// Stand-in for the host platform: told when a list makes what reads its rows.
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

public interface CreateListDataProviderListener {
    void createListDataProvider(BeforeCreateListDataProviderArgs args);
}
