// Stand-in for the platform's kd.bos.cache.TempFileCache: temporary files written to a real folder, addressed by the
// download URL returned.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import kd.bos.fileservice.FileServiceFactory;

public class TempFileCache {
    private static final String URL_PREFIX = "tempfile/download.do?configKey=redis.serversForCache&id=";
    private static final Map<String, Long> EXPIRY = new ConcurrentHashMap<>();

    TempFileCache() {
    }

    private static Path folder(String id) {
        if (!id.matches("tempfile-[0-9a-f\\-]+")) {
            throw new IllegalArgumentException("No temporary file " + id);
        }
        return FileServiceFactory.getRootFolder().resolve("tempfile").resolve(id);
    }

    /** Writes the content as a temporary file named name, kept for timeoutSeconds; returns its relative download URL. */
    public String saveAsUrl(String name, byte[] data, int timeoutSeconds) {
        String id = "tempfile-" + UUID.randomUUID();
        try {
            Path dir = Files.createDirectories(folder(id));
            Files.write(dir.resolve(name.replace('/', '_').replace('\\', '_')), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        EXPIRY.put(id, System.currentTimeMillis() + timeoutSeconds * 1000L);
        return URL_PREFIX + id;
    }

    /** Reads back the temporary file of a URL (or of its query part) returned by saveAsUrl, until it expires. */
    public InputStream getInputStream(String url) {
        String id = url.substring(url.lastIndexOf("id=") + 3);
        int end = id.indexOf('&');
        if (end >= 0) {
            id = id.substring(0, end);
        }
        Long expiry = EXPIRY.get(id);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            throw new UncheckedIOException(new IOException("The temporary file " + id + " does not exist or has expired."));
        }
        try {
            Path dir = folder(id);
            try (Stream<Path> files = Files.list(dir)) {
                Path file = files.findFirst().orElseThrow(() -> new IOException("No temporary file " + url));
                return Files.newInputStream(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
