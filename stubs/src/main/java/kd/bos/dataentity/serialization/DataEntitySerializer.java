// Stand-in for the host platform's data-entity serializer: JSON (fastjson) of an object's set properties.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataEntitySerializer {
    public static String serializerToString(DynamicObject obj, DataEntitySerializerOption option) {
        return JSON.toJSONString(obj == null ? null : values(obj, option));
    }

    private static Map<String, Object> values(DynamicObject obj, DataEntitySerializerOption option) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                if (!option.includeCollectionProperty) {
                    continue;
                }
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(values(row, option));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                if (!option.includeComplexProperty) {
                    continue;
                }
                v = values((DynamicObject) v, option);
            }
            values.put(e.getKey(), v);
        }
        return values;
    }
}
