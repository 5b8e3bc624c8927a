/*
 * Drives ExportHelper end to end. writeHeader writes titles and widths onto a streaming sheet and
 * returns the last header row index. writeData writes one row per map starting at the next index,
 * and storeFile uploads the workbook to the attachment file service and returns a URL. download
 * reads the stored file back so cells can be checked.
 */
package kd.swc.hcdm.business.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.fileservice.FileServiceFactory;

class ExportHelperTest {

    private static Map<String, Object> row(Object name, Object push) {
        Map<String, Object> row = new HashMap<>();
        row.put("name", name);
        row.put("needpush", push);
        return row;
    }

    static XSSFWorkbook download(String url) throws Exception {
        // Everything after the first "path=" is the file service path; without it, indexOf gives
        // -1 and the substring starts at offset 4.
        String path = url.substring(url.indexOf("path=") + 5);
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            return new XSSFWorkbook(in);
        }
    }

    @Test
    void writesHeaderAndRowsAndStoresTheWorkbook() throws Exception {
        // The null header leaves column 1 without cells, as the null cell in the header row shows.
        List<HeaderInfo> headers = Arrays.asList(new HeaderInfo("name", "姓名", "text", 20), null,
            new HeaderInfo("needpush", "是否推送", "boolean", 10));
        SXSSFWorkbook wb = new SXSSFWorkbook();
        SXSSFSheet sheet = wb.createSheet("记录");
        int last = ExportHelper.writeHeader(wb, sheet, headers);
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(row("张三", true));
        // An empty map leaves its sheet row absent: row 2 reads back as null and the next map
        // lands on row 3.
        data.add(new HashMap<>());
        // A Long in the text column is written as "1001", and the booleans become 是 and 否.
        data.add(row(1001L, false));
        ExportHelper.writeData(wb, sheet, last + 1, data, headers);

        String url = ExportHelper.storeFile(wb, "salary-records", 77L);

        assertNotNull(url);
        // The URL embeds the id passed to storeFile and the name with an .xlsx suffix.
        assertTrue(url.contains("/attachment/77/salary-records.xlsx"), url);
        try (XSSFWorkbook read = download(url)) {
            Sheet s = read.getSheet("记录");
            assertEquals("姓名", s.getRow(0).getCell(0).getStringCellValue());
            assertNull(s.getRow(0).getCell(1));
            assertEquals("是否推送", s.getRow(0).getCell(2).getStringCellValue());
            // Widths are given in characters and stored in 1/256 of a character, so 20 becomes
            // 5120.
            assertEquals(20 * 256, s.getColumnWidth(0));
            assertEquals("张三", s.getRow(1).getCell(0).getStringCellValue());
            assertEquals("是", s.getRow(1).getCell(2).getStringCellValue());
            assertNull(s.getRow(2));
            Row third = s.getRow(3);
            assertEquals("1001", third.getCell(0).getStringCellValue());
            assertEquals("否", third.getCell(2).getStringCellValue());
        }
    }

    @Test
    void aWorkbookThatCannotBeWrittenGivesNoUrl() throws Exception {
        SXSSFWorkbook wb = new SXSSFWorkbook();
        wb.createSheet("a");
        // Closing and disposing first makes writing fail; storeFile reports that with null rather
        // than throwing.
        wb.close();
        wb.dispose();

        assertNull(ExportHelper.storeFile(wb, "broken", 1L));
    }
}
