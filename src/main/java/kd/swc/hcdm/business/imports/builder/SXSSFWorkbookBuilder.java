/*
 * Base class for builders of streaming import-template workbooks. wb is never assigned here, so a
 * subclass must set it before using the protected helpers, which write a styled header row and
 * bordered rows. build() then returns the finished workbook.
 */
package kd.swc.hcdm.business.imports.builder;

import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 导入模板工作簿建造者基类：标题行、边框与表头样式
 */
public class SXSSFWorkbookBuilder {

    /**
     * 标题列的最小宽度（字符数）
     */
    private static final int MIN_TITLE_WIDTH = 15;

    /**
     * Must be set before createTitle or getAndSetXSSFCellStyleHeader is called, because both
     * create styles on it. build() returns it as is, even when it is null.
     */
    protected SXSSFWorkbook wb;

    public SXSSFWorkbookBuilder() {
    }

    /**
     * 取建好的工作簿
     */
    public SXSSFWorkbook build() {
        return wb;
    }

    /**
     * 在第一行写入标题，使用表头样式
     */
    protected void createTitle(SXSSFSheet sheet, List<String> titles) {
        // Row 0 is created even when titles is null, which leaves an empty header row.
        Row row = sheet.createRow(0);
        if (titles == null) {
            return;
        }
        // A single style object is shared by every header cell instead of creating one per cell,
        // which keeps the workbook's style count small.
        CellStyle style = getAndSetXSSFCellStyleHeader();
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            Cell cell = row.createCell(i);
            cell.setCellValue(title);
            cell.setCellStyle(style);
            // Width grows with title length: a 10-character title gives max(15, 22) = 22
            // characters. Titles of up to 6 characters, and null titles, get the 15-character
            // minimum.
            int width = Math.max(MIN_TITLE_WIDTH, title == null ? 0 : title.length() * 2 + 2);
            // Column width is set in units of 1/256 of a character, hence the factor 256.
            sheet.setColumnWidth(i, 256 * width);
        }
    }

    /**
     * 设置细线边框
     */
    protected void setBorderStyle(CellStyle style) {
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
    }

    /**
     * 给整行设置带边框的行样式，使合并区域覆盖的空单元格也有边框
     */
    protected void setBorder(SXSSFWorkbook workbook, Row row) {
        // A new style is created on every call, so bordering many rows adds one style per row.
        CellStyle style = workbook.createCellStyle();
        setBorderStyle(style);
        row.setRowStyle(style);
    }

    /**
     * 表头样式：粗体、灰色底、居中、细线边框
     */
    protected CellStyle getAndSetXSSFCellStyleHeader() {
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        setBorderStyle(style);
        return style;
    }
}
