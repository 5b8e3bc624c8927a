// Stand-in for the platform's kd.bos.ext.hr.web.dto.SafeUrlDTO: a safe short link for a long URL, with its expiry time.
package kd.bos.ext.hr.web.dto;

import java.io.Serializable;
import java.util.Date;

public class SafeUrlDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String longUrl;
    private String safeUrl;
    private Date expiryTime;

    public String getLongUrl() {
        return longUrl;
    }

    public void setLongUrl(String longUrl) {
        this.longUrl = longUrl;
    }

    public String getSafeUrl() {
        return safeUrl;
    }

    public void setSafeUrl(String safeUrl) {
        this.safeUrl = safeUrl;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }
}
