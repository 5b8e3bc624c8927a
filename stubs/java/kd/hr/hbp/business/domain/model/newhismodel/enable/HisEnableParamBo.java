// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo: a request to disable or enable business objects from a date on.
package kd.hr.hbp.business.domain.model.newhismodel.enable;

import java.io.Serializable;
import java.util.Date;

import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;

/**
 * A request to disable or enable business objects from a date on.
 */
public class HisEnableParamBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private HisBaseBo hisBaseBo;
    private boolean disabled;
    private Date effectDate;
    private Long eventId;

    public HisBaseBo getHisBaseBo() {
        return hisBaseBo;
    }

    public void setHisBaseBo(HisBaseBo hisBaseBo) {
        this.hisBaseBo = hisBaseBo;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }
}
