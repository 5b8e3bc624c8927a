/*
 * Read by two threads: queryComplete is volatile and the queue is a thread-safe blocking queue, so
 * one side can fill the queue and raise the flag while the other drains it.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 候选人定薪申请同步档案（暂入档）任务配置：申请单ID、分页大小、同步操作，
 * 以及准备数据线程和同步线程之间传递数据的队列（无界，生产者不会阻塞）。
 */
public class CandSetSalApplySyncConfig {

    private List<Long> applyIds;

    /**
     * Rows per page, 500 unless changed through the setter.
     */
    private int pageSize = 500;

    private String syncOperation;

    /**
     * Volatile so a flag set by the preparing thread is seen by the other thread without extra
     * locking.
     */
    private volatile boolean queryComplete;

    /**
     * Created once per config and never replaced; the getter returns this same instance, so both
     * threads share one queue.
     */
    private final LinkedBlockingQueue<Map<String, Object>> dataQueue = new LinkedBlockingQueue<>();

    public CandSetSalApplySyncConfig(List<Long> applyIds, String syncOperation) {
        this.applyIds = applyIds;
        this.syncOperation = syncOperation;
    }

    public List<Long> getApplyIds() {
        return applyIds;
    }

    public void setApplyIds(List<Long> applyIds) {
        this.applyIds = applyIds;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSyncOperation() {
        return syncOperation;
    }

    public void setSyncOperation(String syncOperation) {
        this.syncOperation = syncOperation;
    }

    public boolean isQueryComplete() {
        return queryComplete;
    }

    public void setQueryComplete(boolean queryComplete) {
        this.queryComplete = queryComplete;
    }

    public LinkedBlockingQueue<Map<String, Object>> getDataQueue() {
        return dataQueue;
    }
}
