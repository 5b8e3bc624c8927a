package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent;

/**
 * 调薪确认打印扩展的产品默认实现：保留产品生成的下载文件名和确认文本，不做替换。
 * 客户扩展插件可通过扩展点替换这两个行为。
 */
public class AdjConfirmPrintExtService implements IAdjConfirmPrintExtService {

    /**
     * 默认不指定下载文件名，调用方使用按日期生成的文件名。
     */
    @Override
    public void setDownLoadFileName(AdjConfirmPrintEvent event) {
    }

    /**
     * 默认不替换打印内容，调用方使用按模板生成的确认文本。
     */
    @Override
    public void getLastPrintContent(AdjConfirmPrintEvent event) {
    }
}
