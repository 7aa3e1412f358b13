/*
 * Test event plugin driven by the first object of the JSON array in the event source. Type
 * "timeOut" sleeps for overtimeduration milliseconds, 60000 by default, and type "error" throws a
 * business exception; otherwise, and after a sleep, it returns 1.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 介绍：这是一个事件服务插件,提供调用入口和实现
 * 异步事件触发后，需调用IEventServicePlugin接口的handleEvent方法
 */
public class BecTestRulePlugin implements IEventServicePlugin {

	@Override
	public Object handleEvent(KDBizEvent evt) {
        JSONObject jsonObject = null;
        try {
            // A source that fails to parse is only printed here, and jsonObject stays null.
            JSONArray jsonArray = (JSONArray) JSONArray.parse(evt.getSource());
            jsonObject  =(JSONObject) jsonArray.get(0);
        }catch(Exception e) {
            e.printStackTrace();
        }

        if("timeOut".equals(jsonObject.get("type"))){

            // 模拟超时，默认等待60秒
            int overtimeDuration = 60000;
            if (jsonObject.get("overtimeduration") != null){
                // The JSON value must be an Integer for this cast: 5000 in the source sleeps five
                // seconds.
                overtimeDuration = (int) jsonObject.get("overtimeduration");
            }

            try {
                Thread.sleep(overtimeDuration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if("error".equals(jsonObject.get("type"))){

            throw new KDBizException(new ErrorCode("BecTestRuleError","BecTestRuleError-throw new KDBizException"));

        }
		return 1;
	}

}
