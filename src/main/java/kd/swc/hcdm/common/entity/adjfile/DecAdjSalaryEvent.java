package kd.swc.hcdm.common.entity.adjfile;

import java.io.Serializable;

/**
 * The salary adjustment event a batch of salary records is written under: the event key and
 * whether the event has to be pushed again ("1") or not ("0"; null is treated as "0").
 */
public class DecAdjSalaryEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String event;

    /**
     * Text flag: "1" means push again; "0" or null means not. The one-argument constructor leaves
     * it null, so no repush.
     */
    private String needRepush;

    public DecAdjSalaryEvent() {
    }

    public DecAdjSalaryEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getNeedRepush() {
        return needRepush;
    }

    public void setNeedRepush(String needRepush) {
        this.needRepush = needRepush;
    }
}
