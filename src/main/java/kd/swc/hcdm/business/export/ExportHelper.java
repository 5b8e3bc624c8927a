/*
 * Builds a streaming Excel workbook from column definitions and map-based rows, then stores it as
 * an attachment. writeHeader fills row 0 with one styled cell per non-null HeaderInfo and sets
 * column widths. writeData then writes each row at rowIndex plus its list position, looking up
 * each cell value by the header's code. Every value is written as text, with booleans shown as
 * yes/no strings. storeFile serializes the workbook in memory, uploads it through the attachment
 * file service and returns the full download URL, closing the workbook in every case.
 */
package kd.swc.hcdm.business.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExportHelper {

    protected final static Log logger = LogFactory.getLog(ExportHelper.class);

    private static final String EXCEL_SUFFIX = ".xlsx";

    /**
     * 输出所有标题列
     */
    public static int writeHeader(SXSSFWorkbook wb, SXSSFSheet sheet, final List<HeaderInfo> headList) {
        // The header always occupies row 0, and cell index i matches the position in headList, so
        // a null entry leaves an empty column.
        SXSSFRow headRow = sheet.createRow(0);
        for (int i = 0; i < headList.size(); i++) {
            HeaderInfo headerInfo = headList.get(i);
            if (null != headerInfo) {
                SXSSFCell cell = headRow.createCell(i);
                String headValue = headerInfo.getDisplayName();
                cell.setCellValue(headValue);
                cell.setCellStyle(getHeadColumnStyle(wb, headerInfo));
                // POI measures column width in 1/256 of a character, so the ratio acts as a width
                // in characters.
                sheet.setColumnWidth(i, 256 * headerInfo.getColumnWidthRatio());
            }
        }
        // After a header is written this is 0, the index of the header row.
        return sheet.getLastRowNum();
    }

    /** 输出行数据 **/
    public static void writeData(SXSSFWorkbook wb, SXSSFSheet sheet, int rowIndex, List<Map<String, Object>> dataList,
        final List<HeaderInfo> headList) {
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // Styles are cached per data type only for this call, so cells do not each create a new
        // workbook style.
        Map<String, CellStyle> cellStyleMap = new HashMap<>(16);
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> rowData = dataList.get(i);
            // A null or empty row is skipped, but its index is still used, so the sheet keeps a
            // blank row at that position.
            if (null == rowData || rowData.size() == 0) {
                continue;
            }

            // Rows are placed at rowIndex plus the list index: with rowIndex 1, dataList entry 0
            // goes to sheet row 1.
            SXSSFRow row = sheet.createRow(i + rowIndex);
            for (int j = 0; j < headList.size(); j++) {
                HeaderInfo headerInfo = headList.get(j);
                if (headerInfo == null) {
                    continue;
                }
                SXSSFCell cell = row.createCell(j);
                String columnType = headerInfo.getDataType();// 字段类型
                String columnCode = headerInfo.getCode();
                // A code missing from the row map gives null, which leaves the cell empty.
                Object columnValue = MapUtils.getObject(rowData, columnCode);
                // 1. 根据不同的数据类型解析数据
                parseCellValue(cell, columnValue, columnType);
                // 2.设置列类型
                cell.setCellType(getCellType(columnType));
                // 3.设置样式
                cell.setCellStyle(getCellStyle(headerInfo, wb, cellStyleMap));
            }
        }
    }

    /**
     * A new style is created for every header cell; these styles are not cached like the data
     * styles.
     */
    private static CellStyle getHeadColumnStyle(SXSSFWorkbook wb, HeaderInfo headerInfo) {
        CellStyle headColumnStyle = wb.createCellStyle();
        headColumnStyle.setBorderBottom(BorderStyle.THIN);
        headColumnStyle.setBorderTop(BorderStyle.THIN);
        headColumnStyle.setBorderLeft(BorderStyle.THIN);
        headColumnStyle.setBorderRight(BorderStyle.THIN);
        headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.RED.getIndex());
        headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
        headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        // Header cells take their horizontal alignment from each column definition.
        headColumnStyle.setAlignment(headerInfo.getAlignment());
        headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headColumnStyle.setHidden(true);
        return headColumnStyle;
    }

    /**
     * 获取CellType
     */
    public static CellType getCellType(String dataType) {
        // Every data type, known or not, maps to STRING.
        switch (dataType) {
            case "boolean":
            case "text":
            default:
                return CellType.STRING;
        }
    }

    /**
     * 根据数据类型获取数据
     */
    private static void parseCellValue(SXSSFCell cell, Object columnValue, String dataType) {
        // A null value leaves the cell blank.
        if (columnValue == null) {
            return;
        }
        switch (dataType) {
            case "boolean":
                // A "boolean" column expects a Boolean value; it is shown as the localized yes or
                // no text.
                if ((boolean) columnValue) {
                    cell.setCellValue(ResManager.loadKDString("是", "ExportHelper_0", "swc-hcdm-business", new Object[0]));
                } else {
                    cell.setCellValue(ResManager.loadKDString("否", "ExportHelper_1", "swc-hcdm-business", new Object[0]));
                }
                break;
            case "text":
            default:
                cell.setCellValue(columnValue.toString());
                break;
        }
    }

    /** 根据数据类型做缓存 **/
    public static CellStyle getCellStyle(HeaderInfo headerInfo, SXSSFWorkbook wb, Map<String, CellStyle> cellStyleMap) {
        String dataType = headerInfo.getDataType();
        dataType = dataType == null ? "text" : dataType;
        // A null data type shares the "text" cache entry, so the first header seen for a type
        // fixes the alignment for every column of that type.
        CellStyle cellStyle = cellStyleMap.get(dataType);
        if (cellStyle != null) {
            return cellStyle;
        }
        cellStyle = getDataCellStyle(wb, headerInfo);
        cellStyleMap.put(dataType, cellStyle);
        return cellStyle;
    }

    /** 数据行的样式 **/
    private static CellStyle getDataCellStyle(SXSSFWorkbook wb, HeaderInfo headerInfo) {
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(headerInfo.getAlignment());
        cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        return cellStyle;
    }

    /**
     * 此步骤将文件转换为流，然后写入到附件管理中，返回附件地址。
     */
    public static String storeFile(Workbook wb, String fileName, Object AttPk) {
        ByteArrayOutputStream outStream = null;
        ByteArrayInputStream inStream = null;
        try {
            // The .xlsx suffix is appended here, so callers pass the name without an extension.
            fileName = fileName + EXCEL_SUFFIX;
            outStream = new ByteArrayOutputStream();
            wb.write(outStream);
            outStream.flush();
            // The whole workbook is held in memory as a byte array before it is uploaded.
            inStream = new ByteArrayInputStream(outStream.toByteArray());

            FileService fileService = FileServiceFactory.getAttachmentFileService();
            RequestContext requestContext = RequestContext.get();
            // The stored path is built from the current tenant, account, attachment key and file
            // name.
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(), requestContext.getAccountId(), AttPk, fileName);
            String path = fileService.upload(new FileItem(fileName, pathParam, inStream));

            return UrlService.getAttachmentFullUrl(path);
        } catch (Exception ignored) {
            // Any failure while writing or uploading produces null instead of an exception, so
            // callers must check for null.
            return null;
        } finally {
            // Streams and the workbook are closed whether the upload succeeded or not, so the
            // workbook cannot be used after this call.
            closeSafely(outStream, inStream);
            try {
                wb.close();
            } catch (Exception e) {
                logger.error("ExportHelper storeFile error:", e);
            }
        }
    }

    /**
     * Each stream is closed independently, and exceptions from close are ignored, so a failure
     * closing one does not prevent closing the other.
     */
    public static void closeSafely(OutputStream os, InputStream in) {
        if (os != null) {
            try {
                os.close();
            } catch (Exception ignored) {}
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {}
        }
    }

}
