package kd.swc.hcdm.business;

import kd.bos.db.DB;

/**
 * 薪酬标准表分录主键（标识）生成服务
 * <p>
 * 生成的主键按生成时间递增，同一批次内互不重复，用作薪等、薪档、对照数据等分录的标识。
 */
public class SalaryStandardCreatePkService {

    private static final String STD_ENTRY_TABLE = "t_hcdm_salarystandard";

    /**
     * 按时间顺序生成一批分录主键
     *
     * @param count 需要的主键个数
     * @return 递增的主键数组，count 小于等于 0 时返回空数组
     */
    public long[] genEntPkByTime(int count) {
        // A count of 0 or less returns without calling the database.
        if (count <= 0) {
            return new long[0];
        }
        // The ids are generated against the standard table name.
        return DB.genLongIds(STD_ENTRY_TABLE, count);
    }
}
