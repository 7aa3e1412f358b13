// Stand-in for the host platform's workflow error codes.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFErrorCode {
    public static ErrorCode smsSendMsgError() {
        return new ErrorCode("bos.wf.smsSendMsgError", "SMS message send failed: {0}");
    }

    public static ErrorCode smsSendTodoError() {
        return new ErrorCode("bos.wf.smsSendTodoError", "SMS to-do send failed: {0}");
    }

    public static ErrorCode sendMsgWithoutContentError() {
        return new ErrorCode("bos.wf.sendMsgWithoutContentError", "The message has no content.");
    }
}
