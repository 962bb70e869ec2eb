// Stand-in for the host platform: an operation has run.
package kd.bos.form.events;

import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs {
    private final String operateKey;
    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(String operateKey, OperationResult operationResult) {
        this.operateKey = operateKey;
        this.operationResult = operationResult;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
