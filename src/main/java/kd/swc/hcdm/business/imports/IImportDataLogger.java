package kd.swc.hcdm.business.imports;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

/**
 * 导入数据的错误日志记录
 */
public interface IImportDataLogger {

    /**
     * 记录一行导入数据的错误
     *
     * @param dyObj    出错的数据
     * @param rowIndex 行号
     * @param errorMsg 错误信息
     * @param logger   导入日志
     */
    void logger(DynamicObject dyObj, int rowIndex, String errorMsg, ImportLogger logger);
}
