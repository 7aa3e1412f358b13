/*
 * Event handler that reads an eventCode from the event's JSON variables and, when one is present,
 * triggers the subscription of that event again, so one handled event causes another to be
 * emitted. It always returns null.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.EventServiceHelper;

/**
 * 事件风暴测试插件
 * 
 */
public class TestEventStormPlugin implements IEventServicePlugin {

    protected static Log logger = LogFactory.getLog(TestEventStormPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        String variables = evt.getVariables();
        // If the variables are missing, the parse result is null or there is no eventCode,
        // handling ends without triggering anything.
        if (variables != null) {
            // 参数解析
            JSONObject paramObject = JSON.parseObject(variables);
            if (paramObject != null) {
                String code = paramObject.getString("eventCode");
                // The map stays empty, so the triggered event carries no eventCode or any other
                // parameter of its own.
                Map<String, Object> paramMap = new HashMap<>(1);

                if (code != null) {
                    // 触发下一次事件发射
                    String paramJson = SerializationUtils.toJsonString(paramMap);
                    EventServiceHelper.triggerEventSubscribe(code, paramJson);
                }
            }
        }
        return null;
    }
}
