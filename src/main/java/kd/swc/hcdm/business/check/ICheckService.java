package kd.swc.hcdm.business.check;

import java.util.Set;

import kd.bos.db.DBRoute;
import kd.swc.hsbp.common.util.BaseResult;

/**
 * 数据检查服务：执行检查 SQL，返回不符合要求的数据
 */
public interface ICheckService {

    /**
     * 执行检查
     *
     * @param dbRoute  数据库路由
     * @param checkSql 检查 SQL
     * @return 检查通过时成功；否则失败，data 为不符合要求的数据
     */
    BaseResult<Set<Object>> doCheck(DBRoute dbRoute, String checkSql);
}
