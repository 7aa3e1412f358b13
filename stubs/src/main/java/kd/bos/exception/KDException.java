// Stand-in for the host platform's base exception, carrying an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode) {
        this(null, errorCode);
    }

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public KDException(String message) {
        this(new ErrorCode("", message));
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
