// Stand-in for the platform's kd.bos.url.UrlService: the server's addresses and the download address of a stored file.
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    /** The web context address, from the system property kd.domain.contextUrl. */
    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.contextUrl", "http://127.0.0.1:8080/app");
    }

    /** The mobile context address, from the system property kd.domain.mobileContextUrl. */
    public static String getMobileDomainContextUrl() {
        return System.getProperty("kd.domain.mobileContextUrl", getDomainContextUrl());
    }

    /** The download address of a file stored by the attachment file service under the path. */
    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + path;
    }
}
