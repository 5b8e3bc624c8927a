/*
 * Writes import errors for salary adjustment file rows by wrapping the raw message in a localized
 * prefix and suffix before handing it to the import logger. It can also read a file number from
 * the three entity shapes it recognizes: the file itself, an entry row, or a salary decision
 * record.
 */
package kd.swc.hcdm.business.salaryadjfile.imports;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.swc.hcdm.business.imports.IImportDataLogger;
import kd.swc.hcdm.business.imports.ImportDataLoggerHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Description 导入日志处理
 */
@Deprecated
public class AdjFileImportDataLogger implements IImportDataLogger {

    public AdjFileImportDataLogger() {

    }

    /**
     * Replaces the default localized prefix. Field initializers run before this body, so the
     * passed value wins, even when it is null.
     */
    public AdjFileImportDataLogger(String prefixErrorMsg) {
        this.prefixErrorMsg = prefixErrorMsg;
    }

    /**
     * The default prefix holds a %s placeholder, and this class does not fill it itself.
     */
    private String prefixErrorMsg = ResManager.loadKDString("定调薪档案编号：%s ", "AdjFileImportDataLogger_1", "swc-hcdm-business", new Object[0]);

    private String suffixErrorMsg = ResManager.loadKDString("不存在或者不符合字段筛选条件，请调整。",
            "AdjFileImportDataLogger_2", "swc-hcdm-business", new Object[0]);

    private static String SALARYADJFILE = "salaryadjfile";
    private static String SALARYADJFILE_NUMBER = "salaryadjfile.number";

    @Override
    public void logger(DynamicObject dyObj, int rowIndex, String errorMsg, ImportLogger logger) {
        // 在错误信息前后拼接前缀与后缀后记录日志
        ImportDataLoggerHelper.preSuffixSplicingMsgLog(rowIndex, errorMsg, logger, prefixErrorMsg, suffixErrorMsg);
    }

    /**
     * 根据单据实体获取到定调薪档案编号
     */
    private String getFileNumberByEntity(DynamicObject dyObj) {
        // 从单据实体上获取扩展名
        String extendName = dyObj.getDataEntityType().getExtendName();
        // Stays empty when the entity's extend name matches none of the three known shapes.
        String fileNumber = "";
        // 判断是否是定调薪档案单据
        if (SWCStringUtils.equals(extendName, "hcdm_adjfileinfo")) {
            fileNumber = dyObj.getString("number");
            // 判断是否是分录
        } else if (SWCStringUtils.equals(extendName, "entryentity")) {
            // For entry rows the number is read through the parent decision record's salaryadjfile
            // reference. A row with no parent keeps the empty result.
            DynamicObject decideSalObj = (DynamicObject) dyObj.getParent();
            if (null != decideSalObj) {
                fileNumber = decideSalObj.getString(AdjFileImportDataLogger.SALARYADJFILE_NUMBER);
            }
            // 判断是否是定薪单据
        } else if (SWCStringUtils.equals(extendName, "hcdm_decidesalary")) {
            // Prefers the referenced file's number and falls back to the raw salaryadjfile value
            // when the number path gives null.
            fileNumber = dyObj.getString(AdjFileImportDataLogger.SALARYADJFILE_NUMBER) == null ?
                    dyObj.getString(AdjFileImportDataLogger.SALARYADJFILE) : dyObj.getString(AdjFileImportDataLogger.SALARYADJFILE_NUMBER);
        }
        return fileNumber;
    }
}
