/*
 * Static helper that wraps a row error in a prefix and suffix before logging the row as failed.
 */
package kd.swc.hcdm.business.imports;

import kd.bos.entity.plugin.ImportLogger;

/**
 * 导入错误日志工具
 */
public class ImportDataLoggerHelper {

    private ImportDataLoggerHelper() {
    }

    /**
     * 以前缀与后缀包裹错误信息后按行记录，并将该行标记为失败。
     * 前缀含 %s 时错误信息填入该位置，否则接在前缀之后。
     */
    public static void preSuffixSplicingMsgLog(int rowIndex, String errorMsg, ImportLogger logger,
            String prefix, String suffix) {
        String msg = errorMsg == null ? "" : errorMsg;
        StringBuilder logMsg = new StringBuilder();
        // The prefix is used as a format string only when it contains %s. Example: prefix "Row:
        // %s." with message "bad" gives "Row: bad.". Any literal percent sign in such a prefix
        // must be written as %%.
        if (prefix != null && prefix.contains("%s")) {
            logMsg.append(String.format(prefix, msg));
        } else {
            logMsg.append(prefix == null ? "" : prefix).append(msg);
        }
        if (suffix != null) {
            logMsg.append(suffix);
        }
        logger.log(rowIndex, logMsg.toString()).fail();
    }
}
