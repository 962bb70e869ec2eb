package kd.ssc.task.helper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids of the tasks being approved now, shared by every request of this node.
 */
public class MutexCacheHelper {

    /**
     * A concurrent set, so request threads can add and remove ids without locking. Other nodes do
     * not see it.
     */
    private static final Set<Long> APPROVE = ConcurrentHashMap.newKeySet();

    public static boolean containsMutexCache4Approve(long taskId) {
        return APPROVE.contains(taskId);
    }

    public static void putMutexCache4Approve(long taskId) {
        // An id stays marked until removeMutexCache4Approve is called for it.
        APPROVE.add(taskId);
    }

    public static void removeMutexCache4Approve(long taskId) {
        APPROVE.remove(taskId);
    }
}
