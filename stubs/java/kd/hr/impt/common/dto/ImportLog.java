// Stand-in for the platform's kd.hr.impt.common.dto.ImportLog: the row errors of an import, by sheet and row.
package kd.hr.impt.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportLog implements Serializable {
    private static final long serialVersionUID = 1L;
    /** Sheet name to row index to the row's error messages. */
    private final Map<String, Map<Integer, List<String>>> rowErrors = new ConcurrentHashMap<>();

    public Map<String, Map<Integer, List<String>>> getRowErrors() {
        return rowErrors;
    }

    /**
     * Records an error of one row of a bill read from rows startIndex to endIndex of the sheet; a null row index records it on
     * every row of the bill.
     */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, Integer rowIndex, String msg) {
        Map<Integer, List<String>> rows = rowErrors.computeIfAbsent(sheetName, k -> new ConcurrentHashMap<>());
        if (rowIndex != null) {
            rows.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(msg);
            return;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            rows.computeIfAbsent(i, k -> new ArrayList<>()).add(msg);
        }
    }
}
