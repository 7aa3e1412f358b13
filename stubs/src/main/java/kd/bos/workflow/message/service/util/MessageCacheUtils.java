// Stand-in for the host platform's message caches: the check-right app ids by form number, in memory.
package kd.bos.workflow.message.service.util;

import java.util.Map;
import java.util.HashMap;

public class MessageCacheUtils {
    public static final Map<String, Object> CHECK_RIGHT_APP_IDS = new HashMap<>();

    public static void cleanCheckRightAppIdCache(String formNumber) {
        CHECK_RIGHT_APP_IDS.remove(formNumber);
    }
}
