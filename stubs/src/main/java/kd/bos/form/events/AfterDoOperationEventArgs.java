// Stand-in for the host platform: an operation has run.
package kd.bos.form.events;

import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs {
    private final String operateKey;
    private final OperationResult operationResult;
    private Object source;

    public AfterDoOperationEventArgs(String operateKey, OperationResult operationResult) {
        this.operateKey = operateKey;
        this.operationResult = operationResult;
    }

    /** source: the operation (a Save for "save", else its key). */
    public AfterDoOperationEventArgs(Object source, String operateKey, OperationResult operationResult) {
        this(operateKey, operationResult);
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
