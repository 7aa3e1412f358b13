// Stand-in for the host platform's workflow cache: in-memory.
package kd.bos.workflow.engine.impl.cache;

import java.util.ArrayList;
import java.util.List;

public class WfCacheHelper {
    public static final List<String> EVENT_JOB_ROUTE_KEYS = new ArrayList<>();

    public static String[] getEventJobSourceOfDBRouteKey() {
        return EVENT_JOB_ROUTE_KEYS.toArray(new String[0]);
    }
}
