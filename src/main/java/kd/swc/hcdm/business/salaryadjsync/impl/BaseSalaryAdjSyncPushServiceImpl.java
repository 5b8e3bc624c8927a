package kd.swc.hcdm.business.salaryadjsync.impl;

import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

/**
 * 定调薪同步推送服务的基类
 */
public abstract class BaseSalaryAdjSyncPushServiceImpl implements SalaryAdjSyncPushService {
}
