// Stand-in for the host platform's text resources: the given text, {0}... filled when params are given.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    public static String loadKDString(String text, String key, String app, Object... params) {
        return params == null || params.length == 0 ? text : MessageFormat.format(text, params);
    }
}
