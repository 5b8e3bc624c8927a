/*
 * run first copies the caller's request context onto the worker thread, then exports, and logs
 * rather than rethrows any exception, so a failure leaves fileUrl null. Rows are written in pages
 * of at most pageSize: one blocking poll for the first row, then drainTo for the rest without
 * waiting, with the row index advanced by the page size. The url and row count are volatile so
 * another thread can read them once run has ended.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.export.ExportHelper;
import kd.swc.hcdm.business.export.HeaderInfo;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 信息变动详情导出任务：从配置的数据队列读取变动信息行（键为 ChangeInfoExportConfig.HEADER_*），
 * 写入 Excel 并存为附件。数据准备完成（isPrepareComplete）且队列读空后结束；
 * 连续 5 分钟读不到数据时也结束。导出后的附件地址可由 getFileUrl 取得，也放入配置的 customParas（键 url）。
 */
public class ChangeInfoExportTask implements Runnable {

    private static final Log LOGGER = LogFactory.getLog(ChangeInfoExportTask.class);

    /**
     * Each poll waits up to one minute and the check is greater-than, so the loop ends on the
     * sixth empty poll in a row.
     */
    private static final int MAX_IDLE_TIMES = 5;

    private final ChangeInfoExportConfig config;

    private final RequestContext requestContext;

    /**
     * Volatile so a thread other than the exporting one sees the final url and count.
     */
    private volatile String fileUrl;

    private volatile int exportCount;

    public ChangeInfoExportTask(ChangeInfoExportConfig config, RequestContext requestContext) {
        this.config = config;
        this.requestContext = requestContext;
    }

    @Override
    public void run() {
        try {
            if (requestContext != null) {
                // Request context is applied to this thread before any workbook or storage work
                // starts.
                RequestContext.copyAndSet(requestContext);
            }
            export();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the file is not stored in this case.
            Thread.currentThread().interrupt();
            LOGGER.error("ChangeInfoExportTask interrupted", e);
        } catch (Exception e) {
            LOGGER.error("ChangeInfoExportTask export error", e);
        }
    }

    private void export() throws InterruptedException {
        List<HeaderInfo> headers = config.getHeader();
        SXSSFWorkbook workbook = new SXSSFWorkbook(config.getPageSize());
        SXSSFSheet sheet = workbook.createSheet();
        // The helper returns the last header row index, so data starts on the next row.
        int rowIndex = ExportHelper.writeHeader(workbook, sheet, headers) + 1;
        LinkedBlockingQueue<Map<String, Object>> dataQueue = config.getDataQueue();
        int idleTimes = 0;
        // Loop continues while the producer is still preparing or rows remain, so rows queued just
        // before completion are still written.
        while (!config.isPrepareComplete() || !dataQueue.isEmpty()) {
            Map<String, Object> first = dataQueue.poll(1, TimeUnit.MINUTES);
            if (first == null) {
                idleTimes++;
                if (idleTimes > MAX_IDLE_TIMES) {
                    LOGGER.info("ChangeInfoExportTask time out, exported rows: {}", exportCount);
                    break;
                }
                continue;
            }
            idleTimes = 0;
            List<Map<String, Object>> rows = new ArrayList<>(config.getPageSize());
            rows.add(first);
            // Example: with pageSize 500, one polled row plus up to 499 drained rows gives at most
            // 500 rows per pass.
            dataQueue.drainTo(rows, config.getPageSize() - 1);
            ExportHelper.writeData(workbook, sheet, rowIndex, rows, headers);
            rowIndex += rows.size();
            exportCount += rows.size();
        }
        // First config id, if any, is passed to storage as the attachment key; otherwise null.
        Object attPk = config.getIds() == null || config.getIds().isEmpty() ? null : config.getIds().get(0);
        fileUrl = ExportHelper.storeFile(workbook, config.getFileName(), attPk);
        if (config.getCustomParas() != null) {
            config.getCustomParas().put("url", fileUrl);
        }
        LOGGER.info("ChangeInfoExportTask export finished, rows: {}, url: {}", exportCount, fileUrl);
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getExportCount() {
        return exportCount;
    }
}
