// Stand-in for the host platform's message service exception: an error code filled with its arguments.
package kd.bos.workflow.exception;

import java.text.MessageFormat;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class WFMessageServiceException extends KDException {
    private static final long serialVersionUID = 1L;

    public WFMessageServiceException(Throwable cause, ErrorCode code, Object... args) {
        super(cause, new ErrorCode(code.getCode(), MessageFormat.format(code.getMessage(), args)));
    }
}
