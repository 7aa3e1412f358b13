/*
 * Event handler that parses the event's JSON variables and throws an exception chosen by them, or
 * returns null when they ask for none.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TestEventWhiteListPlugin implements IEventServicePlugin {

    protected static Log logger = LogFactory.getLog(TestEventWhiteListPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        // 获取事件的参数
        String code = null;
        String message = null;
        String variables = evt.getVariables();
        if (variables != null) {
            // 参数解析
            JSONObject paramObject = JSON.parseObject(variables);
            if (paramObject != null) {
                // Keys absent from the JSON leave code and message null.
                code = paramObject.getString("code") != null ? paramObject.getString("code") : code;
                message = paramObject.getString("message") != null ? paramObject.getString("message") : message;
                String runtimeException = paramObject.getString("runtimeException");
                // A non-empty runtimeException is thrown before message is even read.
                if (StringUtils.isNotEmpty(runtimeException)) {
                    throw new RuntimeException(runtimeException);
                }
            }
        }
        // Only a non-empty message throws. With code c and message m the ErrorCode carries both,
        // with m alone a plain KDBizException is thrown, and a code without a message returns
        // null.
        if (StringUtils.isNotEmpty(message)) {
            if (StringUtils.isNotEmpty(code)) {
                throw new KDBizException(new ErrorCode(code, message));
            }
            throw new KDBizException(message);
        }

        return null;
    }
}
