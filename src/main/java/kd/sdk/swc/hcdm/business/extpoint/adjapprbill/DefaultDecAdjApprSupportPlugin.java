/*
 * Supplies no-op versions of both approval-bill hooks, so each event passes through with exactly
 * the values its caller already placed in it.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AfterBuildEntryGridEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;

/**
 * 定调薪审批单扩展点的默认实现：
 * 短信提醒次数保持调用方给出的默认值，表格列保持构建时的隐藏状态。
 */
public class DefaultDecAdjApprSupportPlugin implements IDecAdjApprExtPlugin {

    @Override
    public void onGetAdjConfirmSmsSendNum(OnGetAdjConfirmSmsSendNumEvent event) {
        // 默认次数由调用方写入事件，此处不改变
    }

    @Override
    public void setColumnHiddenStatus(AfterBuildEntryGridEvent event) {
        // 默认不改变任何列的隐藏状态
    }
}
