package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemTipsEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetOnlySalaryCountEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetSpecialRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.StdTableCalculateEvent;

/**
 * 扩展点：薪酬标准表的展示、锁定、提示与计算。
 * 每个方法把结果写入事件；不处理的方法保持事件不变。
 */
public interface IStdTableExtPlugin {

    /**
     * 默认展示参数
     */
    default void onGetDisplayParam(OnGetDefaultDisplayParamEvent evt) {
    }

    /**
     * 是否仅展示薪酬档次
     */
    default void onGetOnlySalaryCount(OnGetOnlySalaryCountEvent evt) {
    }

    /**
     * 定调薪项目的区间属性
     */
    default void onGetIntervalProp(OnGetIntervalPropEvent evt) {
    }

    /**
     * 组合项的薪档列表
     */
    default void onGetRankListOfItem(OnGetItemRankEvent evt) {
    }

    /**
     * 可用的特殊薪档
     */
    default void onGetSpecialRankList(OnGetSpecialRankEvent evt) {
    }

    /**
     * 单元格锁定状态
     */
    default void onGetFieldLockStatus(OnGetFieldLockStatusEvent evt) {
    }

    /**
     * 字段列宽
     */
    default void onGetFieldColumnWidth(OnGetFieldParamEvent evt) {
    }

    /**
     * 定调薪项目提示
     */
    default void onGetSalaryStdItemTips(OnGetItemTipsEvent evt) {
    }

    /**
     * 自动计算
     */
    default void doCalculate(StdTableCalculateEvent evt) {
    }

    /**
     * 自动计算之后
     */
    default void afterCalculate(StdTableCalculateEvent evt) {
    }
}
