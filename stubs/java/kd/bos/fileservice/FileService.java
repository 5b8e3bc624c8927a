// Stand-in for the platform's kd.bos.fileservice.FileService: stores files as real files under a folder and reads
// them back by the path returned from upload.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileService {
    private final Path root;

    FileService(Path root) {
        this.root = root;
    }

    private Path resolve(String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        Path file = root.resolve(relative).normalize();
        if (!file.startsWith(root)) {
            throw new IllegalArgumentException("Path outside the file store: " + path);
        }
        return file;
    }

    /** Writes the item's content to its path and returns the path by which it is read back. */
    public String upload(FileItem item) {
        String path = item.getPath() != null ? item.getPath() : "/" + item.getFileName();
        Path file = resolve(path);
        try (InputStream in = item.getInputStream()) {
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
