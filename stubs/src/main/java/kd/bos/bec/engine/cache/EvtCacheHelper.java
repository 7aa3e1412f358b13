// Stand-in for the host platform's event-centre cache: in-memory maps.
package kd.bos.bec.engine.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EvtCacheHelper {
    private static final Log LOG = LogFactory.getLog(EvtCacheHelper.class);
    public static final Map<String, String> SHARING_IDS = new HashMap<>();
    public static final Map<String, String> ACQUIRE_JOB_IDS = new HashMap<>();

    public static String getSharingIdOfDbRouteKey(String routeKey) {
        return SHARING_IDS.get(routeKey);
    }

    public static void putSharingIdOfDbRouteKey(String routeKey, String sharingId) {
        SHARING_IDS.put(routeKey, sharingId);
    }

    public static void removeAcquireEvtJobId(String sharingId) {
        LOG.info("remove acquire event job id of " + sharingId + ": " + ACQUIRE_JOB_IDS.remove(sharingId));
    }
}
