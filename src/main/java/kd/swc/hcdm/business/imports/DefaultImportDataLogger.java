/*
 * Default IImportDataLogger that writes the message against the row and marks that row as failed.
 * The row data itself is ignored.
 */
package kd.swc.hcdm.business.imports;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

/**
 * 默认的导入错误日志：按行记录错误信息，并将该行标记为失败
 */
public class DefaultImportDataLogger implements IImportDataLogger {

    @Override
    public void logger(DynamicObject dyObj, int rowIndex, String errorMsg, ImportLogger logger) {
        logger.log(rowIndex, errorMsg).fail();
    }
}
