// Stand-in for the platform's kd.bos.fileservice.FileServiceFactory: the file services, real folders under one
// temporary folder of this process (or the folder named by the system property kd.fileservice.dir).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileServiceFactory {
    private static volatile Path root;
    private static volatile FileService attachment;

    private FileServiceFactory() {
    }

    /** The folder all stand-in files live under. */
    public static synchronized Path getRootFolder() {
        if (root == null) {
            try {
                String dir = System.getProperty("kd.fileservice.dir");
                root = dir != null ? Files.createDirectories(Paths.get(dir)).toAbsolutePath().normalize()
                    : Files.createTempDirectory("kd-files-").toAbsolutePath().normalize();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return root;
    }

    public static synchronized FileService getAttachmentFileService() {
        if (attachment == null) {
            try {
                attachment = new FileService(Files.createDirectories(getRootFolder().resolve("attachment")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return attachment;
    }
}
