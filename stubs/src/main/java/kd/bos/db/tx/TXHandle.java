// Stand-in for the host platform: an open transaction; a rollback puts the stored rows back as they were at its start.
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class TXHandle implements AutoCloseable {
    private final Map<String, List<DynamicObject>> start = Store.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Store.restore(start);
        }
    }
}
