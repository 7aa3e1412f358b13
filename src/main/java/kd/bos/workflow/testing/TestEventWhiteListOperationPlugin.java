/*
 * Operation plugin that runs after the transaction and throws an exception chosen by variables in
 * the operation's options; it does nothing when none of those variables are set.
 */
package kd.bos.workflow.testing;

import java.util.Map;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;

public class TestEventWhiteListOperationPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 获取操作的参数
        String code = null;
        String kDcode = null;
        // 消息
        String kDmessage = null;
        String message = null;
        Map<String, String> variables = operateOption.getVariables();
        if (variables != null) {
            // Each value is taken only when its key is present; otherwise it stays null.
            code = variables.get("code") != null ? variables.get("code") : code;
            message = variables.get("message") != null ? variables.get("message") : message;
            kDcode = variables.get("kDcode") != null ? variables.get("kDcode") : kDcode;
            kDmessage = variables.get("kDmessage") != null ? variables.get("kDmessage") : kDmessage;
            String runtimeException = variables.get("runtimeException");
            // runtimeException is checked first, so it wins over every other variable.
            if (StringUtils.isNotEmpty(runtimeException)) {
                throw new RuntimeException(runtimeException);
            }
        }
        // message takes precedence over kDmessage. With message m and kDmessage k, a
        // KDBizException carrying m is thrown, and KDException is reached only when message is
        // empty.
        if (StringUtils.isNotEmpty(message)) {
            if (StringUtils.isNotEmpty(code)) {
                // A code is used only together with a non-empty message; a code on its own raises
                // nothing.
                throw new KDBizException(new ErrorCode(code, message));
            }
            throw new KDBizException(message);
        }
        if (StringUtils.isNotEmpty(kDmessage)) {
            if (StringUtils.isNotEmpty(kDcode)) {
                throw new KDException(new ErrorCode(kDcode, kDmessage));
            }
            throw new KDException(kDmessage);
        }
    }

}
