// Stand-in for the platform's kd.bos.util.JSONUtils: writes an object as JSON text.
package kd.bos.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public final class JSONUtils {
    private JSONUtils() {
    }

    /** Data objects are written as their property values. */
    public static String toString(Object value) throws IOException {
        try {
            return JSON.toJSONString(plain(value), SerializerFeature.DisableCircularReferenceDetect);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
                map.put(property.getName(), plain(obj.get(property)));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }
}
