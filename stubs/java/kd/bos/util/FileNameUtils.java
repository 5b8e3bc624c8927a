// Stand-in for the platform's kd.bos.util.FileNameUtils: the storage path of an attachment file.
package kd.bos.util;

public final class FileNameUtils {
    private FileNameUtils() {
    }

    /** "/tenant/account/attachment/pk/fileName"; a missing pk gives the folder "0". */
    public static String getAttachmentFileName(String tenantId, String accountId, Object attPk, String fileName) {
        String pk = attPk == null ? "0" : String.valueOf(attPk);
        return "/" + tenantId + "/" + accountId + "/attachment/" + pk + "/" + fileName;
    }
}
