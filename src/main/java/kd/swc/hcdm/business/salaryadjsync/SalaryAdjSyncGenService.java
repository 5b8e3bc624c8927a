package kd.swc.hcdm.business.salaryadjsync;

/**
 * 定调薪同步数据生成服务：按定调薪事件生成同步记录（hcdm_adjsalsyn）和同步明细（hcdm_adjsalsyndetail）。
 */
public interface SalaryAdjSyncGenService {

    /**
     * 生成并保存同步数据
     *
     * @return 生成结果
     */
    SalaryAdjSyncGenResult generateSyncData();
}
