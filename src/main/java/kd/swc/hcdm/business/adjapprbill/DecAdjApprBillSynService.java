/*
 * Hands approval bills off for background synchronization. It wraps the bills, the operation code
 * and the caller's RequestContext in a DecAdjApprBillTask and submits it to the async push thread
 * pool, returning before the task runs.
 */
package kd.swc.hcdm.business.adjapprbill;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

/**
 * 调薪审批单同步服务：把已确认的调薪明细异步同步到定调薪记录。
 * 同步在线程池中由 {@link DecAdjApprBillTask} 完成，调用方的请求上下文随任务传入。
 */
public class DecAdjApprBillSynService {

    private static final Log LOGGER = LogFactory.getLog(DecAdjApprBillSynService.class);

    /**
     * 异步同步调薪审批单的员工调薪明细
     *
     * @param adjApprBills 调薪审批单
     * @param operationCode 触发同步的操作（SynOperationEnum 的编码）
     */
    public void asynDecAdjApprBillPersonDatas(DynamicObject[] adjApprBills, String operationCode) {
        // Null or empty input submits no task and logs nothing.
        if (adjApprBills == null || adjApprBills.length == 0) {
            return;
        }
        LOGGER.info("DecAdjApprBillSynService asyn sync start, bill count={}, operation={}", adjApprBills.length, operationCode);
        // The context is captured here on the calling thread so the task has it when it later runs
        // on a pool thread.
        DecAdjApprBillTask task = new DecAdjApprBillTask(adjApprBills, operationCode, RequestContext.get());
        SWCThreadPoolFactory.getAsyncPushThreadpool().execute(task);
    }
}
