// Stand-in for the host platform's event service: records the events asked to trigger.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EventServiceHelper {
    private static final Log LOG = LogFactory.getLog(EventServiceHelper.class);
    /** Each trigger asked for, as "number variables". */
    public static final List<String> TRIGGERED = new ArrayList<>();

    public static void triggerEventSubscribe(String number, String variables) {
        TRIGGERED.add(number + " " + variables);
        LOG.info("trigger event " + number + " " + variables);
    }
}
