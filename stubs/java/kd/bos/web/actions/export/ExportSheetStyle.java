// Stand-in for the platform's kd.bos.web.actions.export.ExportSheetStyle: the cell styles of an export sheet (header,
// required header, and data formats by decimal precision or date pattern), made once per workbook.
package kd.bos.web.actions.export;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class ExportSheetStyle {
    private final Workbook workbook;
    private final CellStyle headerStyle;
    private final CellStyle mustInputHeaderStyle;
    private final Map<String, CellStyle> dataStyles = new HashMap<>();

    public ExportSheetStyle(Workbook workbook) {
        this.workbook = workbook;
        this.headerStyle = header(false);
        this.mustInputHeaderStyle = header(true);
    }

    private CellStyle header(boolean mustInput) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        if (mustInput) {
            font.setColor(IndexedColors.RED.getIndex());
        }
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    public CellStyle getHeaderStyle() {
        return headerStyle;
    }

    public CellStyle getMustInputHeaderStyle() {
        return mustInputHeaderStyle;
    }

    /** The style of data cells with the given format ("0.00", "yyyy-MM-dd", "@"...). */
    public CellStyle getDataStyle(String format) {
        return dataStyles.computeIfAbsent(format, f -> {
            CellStyle style = workbook.createCellStyle();
            style.setDataFormat(workbook.createDataFormat().getFormat(f));
            return style;
        });
    }
}
