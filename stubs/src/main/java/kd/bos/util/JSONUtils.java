// Stand-in for the host platform's JSON utilities; parses with fastjson.
package kd.bos.util;

import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static <T> T cast(String json, Class<T> type, boolean flag) {
        return JSON.parseObject(json, type);
    }
}
