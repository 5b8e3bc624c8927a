/*
 * Turns the outcome of one data check into a localized status line that always ends in a newline.
 * checkPoint runs the given service's doCheck on the route and SQL, then returns one of three
 * texts: no implementation, failure or success. On failure it also appends the items the service
 * returned, and the assemble methods join the requirement text to a localized suffix.
 */
package kd.swc.hcdm.business.check;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.BaseResult;

/**
 * 数据检查结果描述拼装工具
 */
public class CheckDataHelper {

    private static Log logger = LogFactory.getLog(CheckDataHelper.class);

    public static String checkPoint(ICheckService checkService, String checkReqire, DBRoute dbRoute, String checkSql) {
        if (checkService == null) {
            logger.error("no ICheckService impl found.");
            return assembleFailImpl(checkReqire);
        }
        // A null result counts as a failure, but no data list is added after it.
        BaseResult<Set<Object>> setBaseResult = checkService.doCheck(dbRoute, checkSql);
        if (setBaseResult == null) {
            return assembleFailDesc(checkReqire);
        }

        if (setBaseResult.isSuccess()) {
            return assembleSuccessDesc(checkReqire);
        } else {
            StringBuilder sbMsg = new StringBuilder();

            sbMsg.append(assembleFailDesc(checkReqire));

            // The {0} placeholder gets a four-space indent and {1} gets a newline, so the item
            // list starts indented on its own line.
            sbMsg.append(ResManager.loadKDString("{0}数据列表：{1}。", "CheckDataHelper_0", "swc-hcdm-business",
                    new Object[]{"    ", "\n"})).append("    ");
            //拼接返回数据
            Set<Object> data = setBaseResult.getData();
            if (data != null && !data.isEmpty()) {
                for (Object datum : data) {
                    if (datum != null) {
                        // Every non-null item is followed by a comma, the last one included, so a
                        // set holding 5 and 7 gives "5,7," in the set's iteration order.
                        sbMsg.append(datum).append(',');
                    }
                }
            }
            return sbMsg.append("\n").toString();
        }
    }

    public static String assembleSuccessDesc(String checkReqire) {
        // The requirement text becomes part of the format pattern itself, so it must not contain %
        // sequences.
        return String.format(checkReqire + " %1$s%2$s", ResManager.loadKDString("成功。", "CheckDataHelper_1", "swc-hcdm-business", new Object[0]), "\n");
    }

    public static String assembleFailDesc(String checkReqire) {
        return String.format(checkReqire + " %1$s%2$s", ResManager.loadKDString("失败。", "CheckDataHelper_2", "swc-hcdm-business", new Object[0]), "\n");
    }

    public static String assembleFailImpl(String checkReqire) {
        // Uses two spaces before the suffix, where the success and failure texts use one.
        return String.format(checkReqire + "  %1$s%2$s", ResManager.loadKDString("失败。没有实现该场景的检查方法。", "CheckDataHelper_3", "swc-hcdm-business", new Object[0]), "\n");
    }
}
