// Stand-in for the host platform: an error of the platform with its error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    /** The message is the error code's message, formatted with the arguments where there are any. */
    public KDException(ErrorCode errorCode, Object... args) {
        super(errorCode == null ? null : args.length == 0 || errorCode.getMessage() == null ? errorCode.getMessage()
                : String.format(errorCode.getMessage(), args));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
