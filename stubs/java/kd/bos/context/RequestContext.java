// Stand-in for the platform's kd.bos.context.RequestContext: the current user, org and tenant of this thread.
package kd.bos.context;

import java.io.Serializable;

import kd.bos.lang.Lang;

public class RequestContext implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private long currUserId;
    private long orgId;
    private String userName = "";
    private String tenantId = "tenant";
    private String accountId = "account";
    /** Each request (a fresh context) has its own trace id; copies for tasks keep it. */
    private String traceId = java.util.UUID.randomUUID().toString();
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** The context of this thread, made on first use. */
    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }

    /** Sets this thread's context; null clears it, and the thread gets a fresh context on next use. */
    public static void set(RequestContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /** Makes a copy of the given context the context of this thread, as a task on another thread needs. */
    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = context.copy();
        CURRENT.set(copy);
        return copy;
    }

    public RequestContext copy() {
        try {
            return (RequestContext) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
