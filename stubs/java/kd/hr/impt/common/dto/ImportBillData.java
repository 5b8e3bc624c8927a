// Stand-in for the platform's kd.hr.impt.common.dto.ImportBillData: one bill read from an import sheet.
package kd.hr.impt.common.dto;

import java.io.Serializable;

import com.alibaba.fastjson.JSONObject;

/**
 * One bill read from an import sheet: its data as JSON and the sheet rows it came from.
 */
public class ImportBillData implements Serializable {
    private static final long serialVersionUID = 1L;
    private JSONObject data;
    private String sheetName;
    private int startIndex;
    private int endIndex;

    public ImportBillData() {
    }

    public ImportBillData(JSONObject data, String sheetName, int startIndex, int endIndex) {
        this.data = data;
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
