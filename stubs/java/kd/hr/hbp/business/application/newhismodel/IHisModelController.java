// Stand-in for the platform's kd.hr.hbp.business.application.newhismodel.IHisModelController: the HR history model's entry points.
package kd.hr.hbp.business.application.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo;

public interface IHisModelController {
    /** Disables (or enables) the business objects from the effect date on. */
    HisResponse<VersionChangeRespData> disableOrEnableBo(HisEnableParamBo param);

    /** Saves time versions of business objects, cutting the versions they overlap. */
    HisResponse<VersionChangeRespData> saveTimeVersion(DynamicObject[] versions, boolean refreshCurrent, Long eventId);
}
