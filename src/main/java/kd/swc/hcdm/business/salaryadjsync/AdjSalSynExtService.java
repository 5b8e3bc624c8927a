/*
 * Default implementation of the salary-adjustment sync extension point; its hook that runs before
 * sync detail status is updated does nothing.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;

/**
 * 定调薪同步扩展的产品默认实现：保存同步明细状态前不调整明细。
 * 客户扩展插件可通过扩展点替换该行为。
 */
public class AdjSalSynExtService implements IAdjSalSynExtService {

    @Override
    public void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent event) {
    }
}
