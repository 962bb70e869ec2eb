// Stand-in for the host platform: an operation is about to run; a plug-in may cancel it.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
    private final Object source;
    private boolean cancel;

    /** source: the operation (a Save for "save", else its key). */
    public BeforeDoOperationEventArgs(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
