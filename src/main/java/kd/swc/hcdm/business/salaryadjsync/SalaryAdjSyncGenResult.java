/*
 * Collects the output of one sync-data generation run. It extends BatchResult over
 * salary-adjustment records and adds three things: sync records keyed by (org id, country id), a
 * message for each such pair, and a list of details for each sync record, plus the triggering
 * event. Details are keyed by object identity. The exact DynamicObject instance used when adding
 * details must therefore be the one later passed to adjSalarySynDetailsOf or replaceSync.
 * replaceSync swaps a newly built sync for a saved one in both the table and the detail lists.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.HashBasedTable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.model.BatchResult;
import kd.swc.hsbp.common.model.Message;

/**
 * 定调薪同步数据生成结果：数据为参与生成的定调薪记录；按（组织、所在地）保存同步记录及其异常信息，
 * 每个同步记录下挂同步明细。
 */
public class SalaryAdjSyncGenResult extends BatchResult<DynamicObject> {

    /**
     * At most one sync record per (org, country) pair; putting again for the same pair replaces
     * it.
     */
    private final HashBasedTable<Long, Long, DynamicObject> adjSalarySyns = HashBasedTable.create();

    private final HashBasedTable<Long, Long, Message> adjSalarySynMessages = HashBasedTable.create();

    /**
     * IdentityHashMap compares keys by reference, so two sync objects with equal contents still
     * keep separate detail lists.
     */
    private final Map<DynamicObject, List<DynamicObject>> synDetails = new IdentityHashMap<>(16);

    private SalaryAdjEvent event;

    public SalaryAdjSyncGenResult(List<DynamicObject> data, Message message) {
        super(data, message);
    }

    public DynamicObject getAdjSalarySyn(long orgId, long countryId) {
        return adjSalarySyns.get(orgId, countryId);
    }

    public void putAdjSalarySyn(long orgId, long countryId, DynamicObject adjSalarySyn) {
        // HashBasedTable does not accept null values, so a null argument removes the cell instead.
        if (adjSalarySyn == null) {
            adjSalarySyns.remove(orgId, countryId);
            return;
        }
        adjSalarySyns.put(orgId, countryId, adjSalarySyn);
    }

    public Message getAdjSalarySynMessage(long orgId, long countryId) {
        return adjSalarySynMessages.get(orgId, countryId);
    }

    public void putAdjSalarySynMessage(long orgId, long countryId, Message message) {
        if (message == null) {
            adjSalarySynMessages.remove(orgId, countryId);
            return;
        }
        adjSalarySynMessages.put(orgId, countryId, message);
    }

    /**
     * 把同步明细挂到同步记录下，空明细忽略。
     */
    public void addAdjSalarySynDetail(DynamicObject adjSalarySyn, DynamicObject detail) {
        if (adjSalarySyn == null || detail == null) {
            return;
        }
        synDetails.computeIfAbsent(adjSalarySyn, key -> new ArrayList<>(16)).add(detail);
    }

    /**
     * @return 同步记录下的同步明细（可修改的列表，修改会反映到结果中）
     */
    public List<DynamicObject> adjSalarySynDetailsOf(DynamicObject adjSalarySyn) {
        // When no list exists, an empty one is created and stored, so even a read leaves an entry
        // for this sync.
        return synDetails.computeIfAbsent(adjSalarySyn, key -> new ArrayList<>(16));
    }

    /**
     * @return 所有同步记录
     */
    public List<DynamicObject> allAdjSalarySyn() {
        // Returns a snapshot copy; later puts do not show up in it, and its order follows the
        // table's iteration.
        return new ArrayList<>(adjSalarySyns.values());
    }

    /**
     * 用已保存的同步记录替换新建的同步记录，新记录下的明细转到已保存记录下。
     *
     * @param newSync 新建的同步记录
     * @param oldSync 已保存的同步记录
     */
    public void replaceSync(DynamicObject newSync, DynamicObject oldSync) {
        // Cells are matched by reference, and only the first cell holding newSync is repointed
        // before the loop stops.
        for (com.google.common.collect.Table.Cell<Long, Long, DynamicObject> cell : adjSalarySyns.cellSet()) {
            if (cell.getValue() == newSync) {
                adjSalarySyns.put(cell.getRowKey(), cell.getColumnKey(), oldSync);
                break;
            }
        }
        List<DynamicObject> details = synDetails.remove(newSync);
        if (details != null) {
            // The moved details are appended after any details that oldSync already had.
            synDetails.computeIfAbsent(oldSync, key -> new ArrayList<>(details.size())).addAll(details);
        }
    }

    /**
     * 记录定调薪记录的生成异常信息
     */
    public void bizMsg(DynamicObject salaryAdjRecord, Message message) {
        if (salaryAdjRecord == null) {
            return;
        }
        // Passes the record's id with the message to the id-based bizMsg overload; a null record
        // is ignored.
        bizMsg(salaryAdjRecord.getLong("id"), message);
    }

    public SalaryAdjEvent getEvent() {
        return event;
    }

    public void setEvent(SalaryAdjEvent event) {
        this.event = event;
    }
}
