package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AfterBuildEntryGridEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;

/**
 * 扩展点：定调薪审批单
 */
public interface IDecAdjApprExtPlugin {

    /**
     * 调薪确认短信提醒次数上限
     */
    default void onGetAdjConfirmSmsSendNum(OnGetAdjConfirmSmsSendNumEvent event) {
    }

    /**
     * 调薪明细表格列的隐藏状态
     */
    default void setColumnHiddenStatus(AfterBuildEntryGridEvent event) {
    }
}
