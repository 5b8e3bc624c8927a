// Stand-in for the platform's kd.hr.hbp.common.util.HRStreamUtils: reads a stream to its end.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.io.InputStream;

import com.google.common.io.ByteStreams;

public final class HRStreamUtils {
    private HRStreamUtils() {
    }

    /** All bytes of the stream. */
    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        return ByteStreams.toByteArray(inputStream);
    }
}
