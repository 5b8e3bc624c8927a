/*
 * Holds the settings for exporting change-detail rows: the selected ids, the view used to show
 * progress, a readiness flag, a page size, free-form parameters and a bounded queue of row maps.
 * The queue and the flag are shared only through getters and setters, so every caller works on the
 * same instances unless a setter replaces them. The class also builds the timestamped file name
 * and the five column headers in output order.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.export;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.swc.hcdm.business.export.HeaderInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * 信息变动导出配置类
 */
public class ChangeInfoExportConfig {
    /**
     * Column keys, each passed as the first argument of one HeaderInfo built in getHeader.
     */
    public final static String HEADER_BILLNUM = "billNum";
    public final static String HEADER_CANDNUM = "candNum";
    public final static String HEADER_NAME = "name";
    public final static String HEADER_ISCHANGE = "isChange";
    public final static String HEADER_CHANGEMSG = "changeMsg";

    private List<Long> ids;
    private IFormView progressView;
    private boolean isPrepareComplete;
    /**
     * Default 500; it also sizes the data queue, which is created with the object, so a later
     * setPageSize does not change the queue's capacity.
     */
    private int pageSize = 500;
    private Map<String,Object> customParas;
    /**
     * Bounded to pageSize entries when created; put on a full LinkedBlockingQueue blocks until
     * space frees, while offer returns false instead.
     */
    private LinkedBlockingQueue<Map<String, Object>> dataQueue = new LinkedBlockingQueue<Map<String, Object>>(pageSize);

    public ChangeInfoExportConfig(List<Long> ids, IFormView progressView) {
        this.ids = ids;
        this.progressView = progressView;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public IFormView getProgressView() {
        return progressView;
    }

    public void setProgressView(IFormView progressView) {
        this.progressView = progressView;
    }

    public boolean isPrepareComplete() {
        return isPrepareComplete;
    }

    public void setPrepareComplete(boolean prepareComplete) {
        isPrepareComplete = prepareComplete;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Map<String, Object> getCustomParas() {
        return customParas;
    }

    public void setCustomParas(Map<String, Object> customParas) {
        this.customParas = customParas;
    }

    public LinkedBlockingQueue<Map<String, Object>> getDataQueue() {
        return dataQueue;
    }

    /**
     * Replacing the queue swaps the shared instance; anyone who earlier took the old one from
     * getDataQueue keeps using that old one.
     */
    public void setDataQueue(LinkedBlockingQueue<Map<String, Object>> dataQueue) {
        this.dataQueue = dataQueue;
    }

    /**
     * Appends the current time as yyyyMMdd-HHmmss directly to the localized base name, with no
     * separator or extension, so calls in different seconds give different names.
     */
    public String getFileName() {
        String fileName = ResManager.loadKDString("信息变动详情", "ChangeInfoExportConfig_0", "swc-hcdm-business");
        Date date = new Date();
        String dateStr = SWCDateTimeUtils.format(date, "yyyyMMdd-HHmmss");

        return fileName + dateStr;
    }

    /**
     * Builds five headers in column order; each gets a key, a localized title, a type and a column
     * width, and the boolean column also gets centered alignment. The expected size of 10 only
     * presizes the list.
     */
    public List<HeaderInfo> getHeader() {
        List<HeaderInfo> headList = Lists.newArrayListWithExpectedSize(10);
        HeaderInfo billNumHeader  = new HeaderInfo(HEADER_BILLNUM, ResManager.loadKDString("申请单编号", "ChangeInfoExportConfig_1", "swc-hcdm-business"), "text", 20);
        headList.add(billNumHeader);
        HeaderInfo candNumHeader  = new HeaderInfo(HEADER_CANDNUM, ResManager.loadKDString("候选人编号", "ChangeInfoExportConfig_2", "swc-hcdm-business"), "text", 20);
        headList.add(candNumHeader);
        HeaderInfo nameHeader  = new HeaderInfo(HEADER_NAME, ResManager.loadKDString("候选人姓名", "ChangeInfoExportConfig_3", "swc-hcdm-business"), "text", 20);
        headList.add(nameHeader);
        HeaderInfo isChangeHeader  = new HeaderInfo(HEADER_ISCHANGE, ResManager.loadKDString("是否有变动", "ChangeInfoExportConfig_4", "swc-hcdm-business"), "boolean", HorizontalAlignment.CENTER, 15);
        headList.add(isChangeHeader);
        // Reuses resource key ChangeInfoExportConfig_0, so this column title is the same text as
        // the file-name base.
        HeaderInfo changeMsgHeader  = new HeaderInfo(HEADER_CHANGEMSG, ResManager.loadKDString("信息变动详情", "ChangeInfoExportConfig_0", "swc-hcdm-business"), "text", 60);
        headList.add(changeMsgHeader);
        return headList;
    }
}
