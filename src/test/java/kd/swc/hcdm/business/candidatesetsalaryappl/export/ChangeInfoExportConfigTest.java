/*
 * Runs ChangeInfoExportTask on its own thread as the consumer of the config's data queue, while
 * the test acts as producer. The test queues one row and then calls setPrepareComplete so the task
 * can finish. The task writes an xlsx workbook and stores its download url under "url" in the
 * custom parameters. The test follows that url to read the file back and check headers, widths and
 * cell text.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileServiceFactory;

class ChangeInfoExportConfigTest {

    @Test
    void exportWritesTheConfiguredColumnsUnderTheDatedName() throws Exception {
        ChangeInfoExportConfig config = new ChangeInfoExportConfig(Collections.singletonList(4711L), null);
        config.setCustomParas(new HashMap<>());
        ChangeInfoExportTask task = new ChangeInfoExportTask(config, RequestContext.get());
        // The task starts before any row is queued, so it has to wait for data instead of finding
        // the queue already filled.
        Thread thread = new Thread(task);
        thread.start();
        Map<String, Object> row = new HashMap<>();
        row.put(ChangeInfoExportConfig.HEADER_BILLNUM, "CSA-1");
        row.put(ChangeInfoExportConfig.HEADER_NAME, "张三");
        row.put(ChangeInfoExportConfig.HEADER_ISCHANGE, true);
        row.put(ChangeInfoExportConfig.HEADER_CHANGEMSG, "金额: 1 -> 2");
        config.getDataQueue().put(row);
        config.setPrepareComplete(true);
        // Waits at most 30 seconds; a task that has not finished leaves url null, and the match
        // below then fails.
        thread.join(30000L);

        String url = (String) config.getCustomParas().get("url");
        assertTrue(url.matches(".*/4711/信息变动详情\\d{8}-\\d{6}\\.xlsx"), url);
        // A remaining capacity of the full 500 shows that the task drained the queued row.
        assertEquals(500, config.getDataQueue().remainingCapacity());
        String path = url.substring(url.indexOf("path=") + 5);
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path);
             XSSFWorkbook book = new XSSFWorkbook(in)) {
            Sheet sheet = book.getSheetAt(0);
            Row head = sheet.getRow(0);
            assertEquals("申请单编号", head.getCell(0).getStringCellValue());
            assertEquals("候选人编号", head.getCell(1).getStringCellValue());
            assertEquals("信息变动详情", head.getCell(4).getStringCellValue());
            // POI column widths are in 1/256 of a character, so this is 60 characters.
            assertEquals(60 * 256, sheet.getColumnWidth(4));
            Row data = sheet.getRow(1);
            assertEquals("CSA-1", data.getCell(0).getStringCellValue());
            assertEquals("张三", data.getCell(2).getStringCellValue());
            // The boolean true under HEADER_ISCHANGE is written as 是.
            assertEquals("是", data.getCell(3).getStringCellValue());
            assertEquals("金额: 1 -> 2", data.getCell(4).getStringCellValue());
        }
    }
}
