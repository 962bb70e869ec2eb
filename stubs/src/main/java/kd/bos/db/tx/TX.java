// Stand-in for the host platform: transactions over the in-memory store.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }

    /**
     * As with requiresNew, this opens a handle of its own, with a fresh snapshot of the stored
     * rows, and does not read the name. In the platform, required instead joins a transaction that
     * is already open.
     */
    public static TXHandle required(String name) {
        return new TXHandle();
    }
}
