// Stand-in for the host platform: an operation of a form, run on an entity.
package kd.bos.form.operate;

public class AbstractOperate {
    private final String operateKey;
    private String entityId;

    public AbstractOperate(String operateKey, String entityId) {
        this.operateKey = operateKey;
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
