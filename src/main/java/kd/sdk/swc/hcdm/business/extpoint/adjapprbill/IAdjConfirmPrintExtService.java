package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent;

/**
 * 扩展点：调薪确认单打印
 */
public interface IAdjConfirmPrintExtService {

    /**
     * 设置下载文件名（event.setFileName），不设置时使用默认文件名
     */
    default void setDownLoadFileName(AdjConfirmPrintEvent event) {
    }

    /**
     * 设置最终打印内容（event.setTextContentMap），不设置时使用模板生成的内容
     */
    default void getLastPrintContent(AdjConfirmPrintEvent event) {
    }
}
