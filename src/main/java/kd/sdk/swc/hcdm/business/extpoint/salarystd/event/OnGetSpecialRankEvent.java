/*
 * Gives a hook the standard type, the use scene and all special ranks as an array, and takes back
 * the array to use. Source is fixed at construction, and everything else is set afterwards.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * 取可用特殊薪档的事件；useScene：1 薪酬福利档案，2 初始化特殊薪等
 */
public class OnGetSpecialRankEvent {

    private final Object source;

    /**
     * 薪酬标准类型
     */
    private SalaryStandardTypeEnum type;

    /**
     * 使用场景
     */
    private int useScene;

    /**
     * 全部特殊薪档
     */
    private DynamicObject[] originalSpecialRankList;

    /**
     * 返回的特殊薪档
     */
    private DynamicObject[] specialRankList;

    public OnGetSpecialRankEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    /**
     * Is 0 when unset, which matches neither of the two scene codes.
     */
    public int getUseScene() {
        return useScene;
    }

    public void setUseScene(int useScene) {
        this.useScene = useScene;
    }

    public DynamicObject[] getOriginalSpecialRankList() {
        return originalSpecialRankList;
    }

    public void setOriginalSpecialRankList(DynamicObject[] originalSpecialRankList) {
        this.originalSpecialRankList = originalSpecialRankList;
    }

    /**
     * Null until set. Neither setter copies, so a hook that returns the original array shares it,
     * and element changes show through both getters.
     */
    public DynamicObject[] getSpecialRankList() {
        return specialRankList;
    }

    public void setSpecialRankList(DynamicObject[] specialRankList) {
        this.specialRankList = specialRankList;
    }
}
