// Stand-in for the host platform's message service utilities: the result of a send.
package kd.bos.message.service.utils;

import java.util.HashMap;
import java.util.Map;

public class MessageUtils {
    public static Map<String, Object> wrapResult(String description) {
        Map<String, Object> result = new HashMap<>();
        result.put("result", "success".equals(description));
        result.put("description", description);
        return result;
    }
}
