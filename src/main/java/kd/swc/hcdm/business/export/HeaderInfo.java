/*
 * Immutable description of one export column. All values are set once through a constructor and
 * read through getters.
 */
package kd.swc.hcdm.business.export;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * 导出列：字段标识、列名、数据类型（text / boolean）、对齐方式、列宽（字符数）
 */
public class HeaderInfo {

    private final String code;

    private final String displayName;

    private final String dataType;

    private final HorizontalAlignment alignment;

    private final int columnWidthRatio;

    /**
     * Shorthand constructor that left-aligns the column.
     */
    public HeaderInfo(String code, String displayName, String dataType, int columnWidthRatio) {
        this(code, displayName, dataType, HorizontalAlignment.LEFT, columnWidthRatio);
    }

    /**
     * Stores every value as given without validation, so a null alignment or a non-positive width
     * passes through unchanged.
     */
    public HeaderInfo(String code, String displayName, String dataType, HorizontalAlignment alignment,
            int columnWidthRatio) {
        this.code = code;
        this.displayName = displayName;
        this.dataType = dataType;
        this.alignment = alignment;
        this.columnWidthRatio = columnWidthRatio;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public int getColumnWidthRatio() {
        return columnWidthRatio;
    }
}
