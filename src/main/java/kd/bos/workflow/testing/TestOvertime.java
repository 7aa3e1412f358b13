/*
 * Event handler that blocks the calling thread for a number of seconds, 180 unless the event's
 * JSON variables give overtimeSeconds, and then returns null.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.workflow.engine.WfUtils;

public class TestOvertime implements IEventServicePlugin {
    @Override
    public Object handleEvent(KDBizEvent evt) {
        try {
            int seconds = 180;
            String source = evt.getVariables();
            if (WfUtils.isNotEmpty(source)) {
                JSONObject paramObject = JSON.parseObject(source);
                // A missing or non-numeric overtimeSeconds throws here, and the catch-all returns
                // without sleeping.
                seconds = Integer.parseInt(paramObject.getString("overtimeSeconds"));
            }
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (Exception e) {

        }
        return null;
    }
}
