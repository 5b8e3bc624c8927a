/*
 * Hands the person entries of one batch, together with the salary data about to be saved, to the
 * pre-sync hook.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;

/**
 * 审批单同步到定调薪记录之前的事件：可修改将要保存的定调薪数据
 */
public class BeforeSynDecRecordEvent {

    /**
     * 本批次的调薪人员分录
     */
    private final List<DynamicObject> adjApprPersonList;

    /**
     * 将要保存的定调薪数据
     */
    private final List<DecAdjSalaryEntity> decAdjSalaryEntityList;

    /**
     * Both lists are stored as given, not copied. A hook that adds to or removes from
     * decAdjSalaryEntityList changes the caller's own list in place. Because the fields are final,
     * the list references themselves can't be swapped.
     */
    public BeforeSynDecRecordEvent(List<DynamicObject> adjApprPersonList,
            List<DecAdjSalaryEntity> decAdjSalaryEntityList) {
        this.adjApprPersonList = adjApprPersonList;
        this.decAdjSalaryEntityList = decAdjSalaryEntityList;
    }

    public List<DynamicObject> getAdjApprPersonList() {
        return adjApprPersonList;
    }

    public List<DecAdjSalaryEntity> getDecAdjSalaryEntityList() {
        return decAdjSalaryEntityList;
    }
}
