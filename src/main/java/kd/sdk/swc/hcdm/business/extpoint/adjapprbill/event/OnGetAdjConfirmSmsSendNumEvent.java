/*
 * Carries a source and one int limit that hooks read and overwrite.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

/**
 * 取调薪确认短信提醒次数上限的事件
 */
public class OnGetAdjConfirmSmsSendNumEvent {

    private final Object source;

    /**
     * 短信提醒次数上限
     */
    private int smsSendNum;

    public OnGetAdjConfirmSmsSendNumEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Returns 0 until setSmsSendNum is called, since an unset int field defaults to zero.
     */
    public int getSmsSendNum() {
        return smsSendNum;
    }

    public void setSmsSendNum(int smsSendNum) {
        this.smsSendNum = smsSendNum;
    }
}
