// Stand-in for the host platform: the state of a data object; a row is business-changed once the user edits it.
package kd.bos.dataentity.entity;

public class DataEntityState {
    private boolean bizChanged;

    public boolean isBizChanged() {
        return bizChanged;
    }

    public void setBizChanged(boolean bizChanged) {
        this.bizChanged = bizChanged;
    }
}
