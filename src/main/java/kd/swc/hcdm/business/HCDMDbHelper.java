package kd.swc.hcdm.business;

import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 定调薪应用的数据库路由及原生SQL辅助方法
 */
public class HCDMDbHelper {

    /**
     * 定调薪应用的数据库路由
     */
    public static final DBRoute route = DBRoute.of("hcdm");

    /**
     * Fixed key passed to DB.queryDataSet for every query this helper runs.
     */
    private static final String ALGO_KEY = "kd.swc.hcdm.business.HCDMDbHelper.queryDataSet";

    private HCDMDbHelper() {
    }

    /**
     * 生成 in 条件的参数占位符，如 3 生成 "(?,?,?)"
     *
     * @param size 参数个数
     * @return 带括号的占位符串
     */
    public static String getFidHolder(int size) {
        // The number of placeholders must equal the number of parameters bound for the in list.
        StringJoiner joiner = new StringJoiner(",", "(", ")");
        for (int i = 0; i < size; i++) {
            joiner.add("?");
        }
        return joiner.toString();
    }

    /**
     * 在定调薪库上执行查询
     *
     * @param sql    查询语句
     * @param params 参数
     * @return 结果集，调用方负责关闭
     */
    public static DataSet queryDataSet(String sql, Object[] params) {
        // Always runs on the hcdm route, whatever route the caller uses.
        return DB.queryDataSet(ALGO_KEY, route, sql, params);
    }
}
