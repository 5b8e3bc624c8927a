/*
 * Offers the standard, the item and the standard's ranks to a hook, which returns its chosen rank
 * list through returnDisplayRankList. Source is fixed at construction and the rest is set by the
 * caller.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.List;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

/**
 * 取组合项薪档列表的事件；useType 为 "1" 时用于展示，"2" 时用于计算
 */
public class OnGetItemRankEvent {

    private final Object source;

    /**
     * 薪酬标准基本信息
     */
    private SalaryStandardBaseEntity stdBaseEntity;

    /**
     * 定调薪项目
     */
    private SalaryStdItemEntity itemEntity;

    /**
     * 薪酬标准的薪档
     */
    private List<SalaryRankEntity> rankEntities;

    /**
     * 用途：1 展示，2 计算
     */
    private String useType;

    /**
     * 返回的薪档列表
     */
    private List<SalaryRankEntity> returnDisplayRankList;

    public OnGetItemRankEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public SalaryStdItemEntity getItemEntity() {
        return itemEntity;
    }

    public void setItemEntity(SalaryStdItemEntity itemEntity) {
        this.itemEntity = itemEntity;
    }

    /**
     * Holds the standard's full rank list. A hook can filter it into returnDisplayRankList, for
     * example keeping two of five ranks.
     */
    public List<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public void setRankEntities(List<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }

    /**
     * A String code, so compare it with "1".equals(getUseType()). A string built at runtime need
     * not be the same object as the literal, so == can fail.
     */
    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public List<SalaryRankEntity> getReturnDisplayRankList() {
        return returnDisplayRankList;
    }

    /**
     * Null until a hook sets it; the event does not default it to rankEntities.
     */
    public void setReturnDisplayRankList(List<SalaryRankEntity> returnDisplayRankList) {
        this.returnDisplayRankList = returnDisplayRankList;
    }
}
