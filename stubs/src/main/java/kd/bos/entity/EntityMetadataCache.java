// Stand-in for the host platform's metadata cache: entity types from entities/<number>.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        if (number == null) {
            return null;
        }
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/entities/" + number + ".json")) {
                if (in == null) {
                    return null;
                }
                JSONObject json = JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8),
                        Feature.OrderedField);
                type = new MainEntityType(number, json.getString("table"), json, null);
                TYPES.put(number, type);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return type;
    }

    public static PermissionControlType getPermissionControlType(String number) {
        return new PermissionControlType(getDataEntityType(number).getPublishApps());
    }
}
