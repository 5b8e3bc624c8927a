// Stand-in for the platform's kd.bos.entity.plugin.ImportLogger: the log of an import, messages by row, and the rows
// that failed; a caller can read both back.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImportLogger {
    private final Map<Integer, List<String>> logs = new LinkedHashMap<>();
    private final Set<Integer> failedRows = new LinkedHashSet<>();
    private Integer lastRow;

    /** Records a message for the row. */
    public ImportLogger log(Integer rowIndex, String message) {
        logs.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(message);
        lastRow = rowIndex;
        return this;
    }

    /** Marks the row of the last message as failed. */
    public ImportLogger fail() {
        if (lastRow != null) {
            failedRows.add(lastRow);
        }
        return this;
    }

    public Map<Integer, List<String>> getLogs() {
        return logs;
    }

    public Set<Integer> getFailedRows() {
        return failedRows;
    }
}
