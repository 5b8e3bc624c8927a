// Stand-in for the platform's kd.bos.web.actions.export.ExportWriter: writes the header of an import/export sheet
// with POI from the column layouts: row 1 the entity or entry key over its columns, row 2 the field keys (a base data
// field as field.number), row 3 the captions (required ones marked * in the required style); each column gets the
// data format of its field.
package kd.bos.web.actions.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public final class ExportWriter {
    private ExportWriter() {
    }

    public static void writeHeader(Workbook wb, Sheet sheet, ExportSheetStyle styles, List<ExportWriterFormat> formats) {
        Row entityRow = row(sheet, 0);
        Row keyRow = row(sheet, 1);
        Row captionRow = row(sheet, 2);
        int col = 0;
        for (ExportWriterFormat format : flatten(formats)) {
            int first = col;
            for (Map.Entry<String, Map<String, Object>> field : format.properties.entrySet()) {
                Map<String, Object> prop = field.getValue();
                boolean mustInput = Boolean.TRUE.equals(prop.get("mustInput"));
                Object refEntity = prop.get("entity");
                cell(entityRow, col, format.entity, styles.getHeaderStyle());
                cell(keyRow, col, refEntity != null ? field.getKey() + ".number" : field.getKey(), styles.getHeaderStyle());
                Object caption = prop.get("name");
                cell(captionRow, col, (mustInput ? "*" : "") + (caption == null ? field.getKey() : caption),
                    mustInput ? styles.getMustInputHeaderStyle() : styles.getHeaderStyle());
                sheet.setDefaultColumnStyle(col, styles.getDataStyle(dataFormat(prop)));
                sheet.setColumnWidth(col, 20 * 256);
                col++;
            }
            if (col - first > 1) {
                sheet.addMergedRegion(new CellRangeAddress(0, 0, first, col - 1));
            }
        }
        sheet.createFreezePane(0, 3);
    }

    private static List<ExportWriterFormat> flatten(List<ExportWriterFormat> formats) {
        List<ExportWriterFormat> all = new ArrayList<>();
        if (formats != null) {
            for (ExportWriterFormat format : formats) {
                all.add(format);
                all.addAll(flatten(format.next));
            }
        }
        return all;
    }

    private static String dataFormat(Map<String, Object> prop) {
        Object decimal = prop.get("DecimalFormat");
        if (decimal instanceof Map) {
            Object precision = ((Map<?, ?>) decimal).get("precision");
            int scale = precision instanceof Number ? ((Number) precision).intValue() : 2;
            StringBuilder format = new StringBuilder("0");
            for (int i = 0; i < scale; i++) {
                format.append(i == 0 ? ".0" : "0");
            }
            return format.toString();
        }
        Object date = prop.get("DateFormat");
        if (date instanceof Map && ((Map<?, ?>) date).get("pattern") != null) {
            return String.valueOf(((Map<?, ?>) date).get("pattern"));
        }
        return "@";
    }

    private static Row row(Sheet sheet, int index) {
        Row row = sheet.getRow(index);
        return row != null ? row : sheet.createRow(index);
    }

    private static void cell(Row row, int col, String value, org.apache.poi.ss.usermodel.CellStyle style) {
        Cell cell = row.createCell(col);
        cell.setCellValue(value);
        cell.setCellStyle(style);
    }
}
