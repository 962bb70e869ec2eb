// Stand-in for the host platform: a platform error with its code.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode errorCode) {
        super(errorCode.toString());
    }
}
