package kd.swc.hcdm.business.salaryadjsync;

import java.util.List;

import kd.swc.hsbp.common.model.BaseResult;

/**
 * 定调薪同步数据推送服务：把同步明细推送到下游薪资档案。
 */
public interface SalaryAdjSyncPushService {

    /**
     * 推送同步数据
     *
     * @return 推送结果
     */
    SalaryAdjSyncPushResult pushSyncData();

    /**
     * 推送前校验
     *
     * @return 本次推送涉及的同步批次号，message 为校验提示
     */
    BaseResult<List<String>> validateBefore();
}
