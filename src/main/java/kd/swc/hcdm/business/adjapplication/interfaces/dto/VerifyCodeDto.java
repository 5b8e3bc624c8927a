/*
 * Serializable holder that LoginVerifyCodeHelper returns. It carries the generated code and its
 * expiry time, plus either the verification record id and message text for SMS codes or the image
 * URL for image codes.
 */
package kd.swc.hcdm.business.adjapplication.interfaces.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 调薪确认登录验证码：验证码、验证码记录ID、短信内容、图片地址、过期时间
 */
public class VerifyCodeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only for SMS codes, where it holds the id of the saved verification record. It stays
     * null for image codes.
     */
    private Long id;

    private String code;

    private String message;

    private String url;

    /**
     * Absolute expiry instant checked by getCacheRandCode, which treats a null value as never
     * expiring.
     */
    private Date expireTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }
}
