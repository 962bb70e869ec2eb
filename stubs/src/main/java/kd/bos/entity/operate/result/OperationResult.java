// Stand-in for the host platform: the outcome of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The ids of the data objects the operation ran on with success. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
