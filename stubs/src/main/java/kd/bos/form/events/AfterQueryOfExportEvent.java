// Stand-in for the host platform: a list's rows were read for an export; a plug-in may change them.
package kd.bos.form.events;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent {
    private final DynamicObject[] queryValues;

    public AfterQueryOfExportEvent(DynamicObject[] queryValues) {
        this.queryValues = queryValues;
    }

    public DynamicObject[] getQueryValues() {
        return queryValues;
    }
}
