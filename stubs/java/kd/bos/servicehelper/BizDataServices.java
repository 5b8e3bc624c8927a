// Stand-in internal: the salary application's business-data service (hsas IBizDataService) that receives salary data
// pushed by other applications. It keeps the data it holds as hsas_bizdata rows, logs every record of every call as an
// hsas_bizdatarecv row, and answers each record from the data it holds.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.H2Store;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

final class BizDataServices {
    /** The code is already held (add) or not held (delete, expire). */
    static final String ERR_EXISTS = "BIZDATA_EXISTS";
    static final String ERR_NOT_FOUND = "BIZDATA_NOT_FOUND";
    /** An added record lacks its item, employee or value. */
    static final String ERR_INCOMPLETE = "BIZDATA_INCOMPLETE";

    private BizDataServices() {
    }

    static void registerAll() {
        DispatchServiceHelper.register("hsas", "IBizDataService", "addBizData", args -> receive("addBizData", args));
        DispatchServiceHelper.register("hsas", "IBizDataService", "deleteBizData", args -> receive("deleteBizData", args));
        DispatchServiceHelper.register("hsas", "IBizDataService", "expireBizData", args -> receive("expireBizData", args));
    }

    /** (batch number, [record]) -> {success, message, result: [{bizdatacode, status "1" done / "0" refused, errorcode}]}. */
    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> receive(String method, Object[] args) {
        String batchNumber = (String) args[0];
        List<Map<String, Object>> records = (List<Map<String, Object>>) args[1];
        Map<String, Object> answer = new HashMap<>();
        if (batchNumber == null || batchNumber.trim().isEmpty()) {
            answer.put("success", Boolean.FALSE);
            answer.put("message", "batch number is empty");
            return answer;
        }
        long callId = H2Store.nextId();
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> record : records) {
            String code = (String) record.get("bizdatacode");
            DynamicObject held = held(code);
            String error;
            if ("addBizData".equals(method)) {
                error = held != null ? ERR_EXISTS : incomplete(record) ? ERR_INCOMPLETE : null;
                if (error == null) {
                    held = new DynamicObject(EntityStore.type("hsas_bizdata"));
                    held.set("bizdatacode", code);
                    held.set("batchnumber", batchNumber);
                    held.set("bizitem", record.get("bizitem"));
                    held.set("employee", record.get("employee"));
                    held.set("depemp", record.get("depemp"));
                    held.set("currency", record.get("currency"));
                    held.set("value", record.get("value"));
                    held.set("frequency", record.get("frequency"));
                    held.set("bsed", record.get("bsed"));
                    held.set("bsled", record.get("bsled"));
                    held.set("remark", record.get("remark"));
                    held.set("fieldmappingvalue", record.get("fieldmappingvalue"));
                    held.set("status", "1");
                    EntityStore.save(new DynamicObject[] {held});
                }
            } else {
                error = held == null ? ERR_NOT_FOUND : null;
                if (error == null) {
                    if ("deleteBizData".equals(method)) {
                        EntityStore.deleteByIds("hsas_bizdata", java.util.Collections.singletonList(held.getPkValue()));
                    } else {
                        held.set("bsled", record.get("bsled"));
                        held.set("status", "3");
                        EntityStore.save(new DynamicObject[] {held});
                    }
                }
            }
            log(callId, method, batchNumber, record, error);
            Map<String, Object> row = new HashMap<>();
            row.put("bizdatacode", code);
            row.put("status", error == null ? "1" : "0");
            row.put("errorcode", error);
            result.add(row);
        }
        answer.put("success", Boolean.TRUE);
        answer.put("result", result);
        return answer;
    }

    private static DynamicObject held(String code) {
        List<DynamicObject> rows = EntityStore.load("hsas_bizdata",
            new QFilter[] {new QFilter("bizdatacode", "=", code)}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean incomplete(Map<String, Object> record) {
        return zero(record.get("bizitem")) || zero(record.get("employee")) || record.get("value") == null;
    }

    private static boolean zero(Object id) {
        return !(id instanceof Number) || ((Number) id).longValue() == 0L;
    }

    private static void log(long callId, String method, String batchNumber, Map<String, Object> record, String error) {
        DynamicObject row = new DynamicObject(EntityStore.type("hsas_bizdatarecv"));
        row.set("callid", callId);
        row.set("method", method);
        row.set("batchnumber", batchNumber);
        row.set("bizdatacode", record.get("bizdatacode"));
        row.set("bizitem", record.get("bizitem"));
        row.set("employee", record.get("employee"));
        row.set("value", record.get("value") instanceof BigDecimal ? record.get("value") : null);
        row.set("bsed", record.get("bsed") instanceof Date ? record.get("bsed") : null);
        row.set("bsled", record.get("bsled") instanceof Date ? record.get("bsled") : null);
        row.set("status", error == null ? "1" : "0");
        row.set("errorcode", error);
        EntityStore.save(new DynamicObject[] {row});
    }
}
