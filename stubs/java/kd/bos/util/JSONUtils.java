// Stand-in for the platform's kd.bos.util.JSONUtils: writes an object as JSON text.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static String toString(Object value) throws IOException {
        try {
            return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
