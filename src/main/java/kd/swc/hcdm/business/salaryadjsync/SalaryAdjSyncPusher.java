/*
 * Sends sync details to the downstream hsas IBizDataService, with one subclass per sync type
 * chosen from a static registry. push loads the details by id using the fields the subclass names
 * and converts each one with toBizData. It calls the subclass's service method with the sync
 * record's batch number and that list, then merges the response into a SalaryAdjSyncPushResult. An
 * exception or a non-map response is turned into a response with success false, so failures of the
 * remote call come back in the result rather than as a throw. The base toBizData sends only
 * bizdatacode and bizitem; the add and expire pushers put more fields on top of it.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪同步明细推送：按同步类型把同步明细推送到下游薪资系统的业务数据服务（hsas / IBizDataService），
 * 新增推送完整业务数据，删除只推送业务数据编码，失效推送失效日期。
 * <p>
 * 下游服务入参：(批次号, 业务数据列表)；返回 {success, message, result:[{bizdatacode, status("1" 成功), errorcode}]}，
 * 返回结果按业务数据编码回写到明细（SalaryAdjSyncPushResult.mergeRpcRes）。
 */
public abstract class SalaryAdjSyncPusher {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncPusher.class);

    public static final String BIZ_DATA_APP = "hsas";

    public static final String BIZ_DATA_SERVICE = "IBizDataService";

    /**
     * A single shared query helper for the detail entity, used by every pusher instance.
     */
    private static final SWCDataServiceHelper DETAIL_HELPER = new SWCDataServiceHelper("hcdm_adjsalsyndetail");

    /**
     * Filled once by the static block and only read afterwards. The pushers hold no state, so one
     * instance per sync type is shared.
     */
    private static final Map<String, SalaryAdjSyncPusher> PUSHERS = new HashMap<>(4);

    static {
        PUSHERS.put(SalaryAdjSyncConstants.SYN_TYPE_DELETE, new DeletePusher());
        PUSHERS.put(SalaryAdjSyncConstants.SYN_TYPE_ADD, new AddPusher());
        PUSHERS.put(SalaryAdjSyncConstants.SYN_TYPE_EXPIRE, new ExpirePusher());
    }

    /**
     * @param syncType 同步类型：0 删除，1 新增，2 失效
     * @return 推送器，不支持的类型返回 null
     */
    public static SalaryAdjSyncPusher bySyncType(String syncType) {
        // Returns null for null or unknown types, so callers must check before calling push.
        return syncType == null ? null : PUSHERS.get(syncType);
    }

    /**
     * 推送同步记录下的同步明细。
     *
     * @param syncRecord 同步记录
     * @param detailIds 同步明细ID
     * @return 推送结果，明细及其推送消息
     */
    public SalaryAdjSyncPushResult push(DynamicObject syncRecord, List<Long> detailIds) {
        // The result's data is a copy of the requested ids, built before any query, so it is
        // returned even when nothing is pushed.
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(new ArrayList<>(detailIds), null);
        if (CollectionUtils.isEmpty(detailIds)) {
            return result;
        }
        // detailProps comes from the subclass; each type needs different fields for its toBizData.
        DynamicObject[] details = DETAIL_HELPER.query(detailProps(), new QFilter[]{new QFilter("id", "in", detailIds)});
        if (details == null || details.length == 0) {
            return result;
        }
        // Details are added before the remote call, so they appear in the result even if the call
        // fails.
        result.addSyncDetails(details);
        // With no sync record, a null batch number is sent.
        String batchNumber = syncRecord == null ? null : syncRecord.getString("batchnumber");
        List<Map<String, Object>> bizDataList = new ArrayList<>(details.length);
        for (DynamicObject detail : details) {
            bizDataList.add(toBizData(detail));
        }
        Map<String, Object> rpcRes;
        try {
            rpcRes = invoke(serviceMethod(), batchNumber, bizDataList);
        } catch (Exception e) {
            LOGGER.error("SalaryAdjSyncPusher push error, batchNumber={}", batchNumber, e);
            rpcRes = new HashMap<>(2);
            rpcRes.put("success", Boolean.FALSE);
            rpcRes.put("message", e.getMessage());
        }
        // invoke returns null when the service answers with something other than a Map; that is
        // treated as a failure with no message.
        if (rpcRes == null) {
            rpcRes = new HashMap<>(1);
            rpcRes.put("success", Boolean.FALSE);
        }
        result.mergeRpcRes(rpcRes);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> invoke(String method, String batchNumber, List<Map<String, Object>> bizDataList) {
        Object res = SWCMServiceUtils.invokeSWCService(BIZ_DATA_APP, BIZ_DATA_SERVICE, method,
                new Object[]{batchNumber, bizDataList});
        // Only a Map response is used; any other return type yields null.
        return res instanceof Map ? (Map<String, Object>) res : null;
    }

    /** 明细查询字段 */
    protected abstract String detailProps();

    /** 下游服务方法 */
    protected abstract String serviceMethod();

    /** 明细转业务数据 */
    protected Map<String, Object> toBizData(DynamicObject detail) {
        // LinkedHashMap keeps keys in insertion order, so subclasses' fields follow the base ones.
        Map<String, Object> bizData = new LinkedHashMap<>(8);
        bizData.put("bizdatacode", detail.getString("bizdatacode"));
        bizData.put("bizitem", detail.getLong("bizitem.id"));
        return bizData;
    }

    /**
     * 新增
     */
    static final class AddPusher extends SalaryAdjSyncPusher {

        @Override
        protected String detailProps() {
            return SalaryAdjSyncConstants.SALARY_ADJ_SYNC_DETAIL_PUSH_ADD_PROP;
        }

        @Override
        protected String serviceMethod() {
            return "addBizData";
        }

        @Override
        protected Map<String, Object> toBizData(DynamicObject detail) {
            Map<String, Object> bizData = super.toBizData(detail);
            bizData.put("batchnumber", detail.getString("batchnumber"));
            bizData.put("employee", detail.getLong("depemp.employee.id"));
            bizData.put("depemp", detail.getLong("depemp.id"));
            bizData.put("currency", detail.getLong("currency.id"));
            // The amount is rounded half-up to the currency's precision; e.g. 1234.5678 with
            // precision 2 becomes 1234.57. A negative precision is treated as 0, giving 1235. A
            // null amount is sent as null.
            BigDecimal amount = detail.getBigDecimal("amount");
            if (amount != null) {
                int precision = detail.getInt("currency.amtprecision");
                amount = amount.setScale(Math.max(precision, 0), RoundingMode.HALF_UP);
            }
            bizData.put("value", amount);
            bizData.put("frequency", detail.getLong("frequency.id"));
            bizData.put("bsed", detail.getDate("bsed"));
            bizData.put("bsled", detail.getDate("bsled"));
            bizData.put("remark", detail.getString("remark"));
            bizData.put("issend", detail.getString("issend"));
            // The value is read from the detail field salaystructure.name and sent under the key
            // salarystructure.
            bizData.put("salarystructure", detail.getString("salaystructure.name"));
            bizData.put("fieldmappingvalue", detail.getString("fieldmappingvalue"));
            return bizData;
        }
    }

    /**
     * 删除
     */
    static final class DeletePusher extends SalaryAdjSyncPusher {

        /**
         * DeletePusher keeps the base toBizData, so only bizdatacode and bizitem are sent.
         */
        @Override
        protected String detailProps() {
            return SalaryAdjSyncConstants.SALARY_ADJ_SYNC_DETAIL_PUSH_DEL_PROP;
        }

        @Override
        protected String serviceMethod() {
            return "deleteBizData";
        }
    }

    /**
     * 失效
     */
    static final class ExpirePusher extends SalaryAdjSyncPusher {

        @Override
        protected String detailProps() {
            return SalaryAdjSyncConstants.SALARY_ADJ_SYNC_DETAIL_PUSH_EXPIRE_PROP;
        }

        @Override
        protected String serviceMethod() {
            return "expireBizData";
        }

        @Override
        protected Map<String, Object> toBizData(DynamicObject detail) {
            // Expiry adds only the end date to the base fields.
            Map<String, Object> bizData = super.toBizData(detail);
            bizData.put("bsled", detail.getDate("bsled"));
            return bizData;
        }
    }
}
