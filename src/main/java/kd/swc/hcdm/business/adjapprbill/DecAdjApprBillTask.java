/*
 * Runnable that syncs each approval bill under the request context captured when it was created.
 * For each bill it opens an adjustment event and collects the bill's employee rows whose sync
 * status is TO_SYNC or FAILED and whose employee confirmation is HAS_CONFIRM. It passes their ids
 * to DecAdjApprBillSynServiceHelper. It then counts rows that still match those filters. A count
 * of zero ends the event; otherwise it only logs an error and leaves the event open. An exception
 * stops processing of all remaining bills and is only logged.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * 调薪审批业务单同步调薪明细数据处理任务 <br/>
 * 这次任务成功的调薪明细数据，在状态变更标记同步状态为“成功”<br/>
 * 这次任务失败的调薪明细数据，在状态变更标记同步状态为“失败”<br/>
 *
 */
public class DecAdjApprBillTask implements Runnable {
	private static final Log logger = LogFactory.getLog(DecAdjApprBillTask.class);
	private AdjFileApplicationService adjFileApplicationService = DomainFactory
			.getInstance(AdjFileApplicationService.class);

	private static final String adjApprPerSelectProperties = SWCHisBaseDataHelper
			.getSelectProperties("hcdm_adjapprperson");
	private SWCDataServiceHelper adjApprPersonHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

	private RequestContext requestContext;
	// 调薪审批对应的动态对象和其分录动态对象
	private DynamicObject[] dataEntities;
	// 操作
	private String operationCode;

	/**
	 * 调薪审批异步处理任务
	 *
	 * @param dataEntities  审批动态对象
	 * @param operationCode 操作
	 */
	public DecAdjApprBillTask(DynamicObject[] dataEntities, String operationCode,
			RequestContext requestContext) {
		this.dataEntities = dataEntities;
		this.requestContext = requestContext;
		this.operationCode = operationCode;
	}

	/**
	 * 调薪审批异步处理任务入口
	 */
	@Override
	public void run() {
		try {
			// Installs the captured context on the current thread before any data access in this
			// task.
			RequestContext.copyAndSet(requestContext);
			// 遍历调薪审批单
			for (DynamicObject dataEntity : dataEntities) {
				logger.info("apprbilltask syn data start.");
				// 审批单 id
				Long adjApprBillId = dataEntity.getLong("id");
				// 开始事件
				String event = adjFileApplicationService
						.beginEvent(EventTypeEnum.DECADJ.getCode());
				// 保存同步时转化当前信息到日志处理
				synToRelPerson(dataEntity, event);

				// 过滤出是当前异步任务明细数据，审批id有关联本次单据id、同步状态是待同步或失败、员工确认状态是已确认
				// 如果当前审批id有关联本次单据id、同步状态是待同步或失败、员工确认状态是已确认的，还存在，则是在该任务执行过程中的新增调薪明细数据。
				QFilter adjApprBillQFilter = new QFilter("adjapprbill", "in", adjApprBillId);
				QFilter statusQFilter = new QFilter("synstatus", "in",
						Lists.newArrayList(DecAdjSynStatusEnum.TO_SYNC.getCode(), DecAdjSynStatusEnum.FAILED.getCode()));
				QFilter confirmStatusQFilter = new QFilter("confirmstatus", "in",
						Lists.newArrayList(ConfirmStatusEnum.HAS_CONFIRM.getCode()));
				// Uses the same filters as synToRelPerson. Rows from a failed batch are now FAILED
				// and still match, as do rows confirmed during the run. For example, if one batch
				// of 500 fails, the count is 500 and the event stays open.
				Integer count = adjApprPersonHelper.count(new QFilter[]{adjApprBillQFilter, statusQFilter, confirmStatusQFilter});
				if (count == 0) {
					// 结束事件
					adjFileApplicationService.endEvent(Lists.newArrayList(event));
				} else {
					// The event is not ended here; only the error log records that work remains.
					logger.error("apprbillid = {} apprbilltask asyn data finished, need timer task todo.", adjApprBillId);
				}
			}
		} catch (Exception e) {
			// 异常事件
			logger.error("apprbilltask syn data error：", e);
		}
	}

	/**
	 * 保存同步时转化当前信息到日志处理
	 * 1.获取调薪审批明细数据
	 * 2.（同步时），转换数据并保存，满足以下任一条件，该明细数据不参与同步：
	 * a) 同步状态不是“待同步”或“失败”
	 * b) 员工对调薪确认状态不是“已确认”
	 *
	 * @param billEntity 审批业务单对应的动态对象
	 */
	private void synToRelPerson(DynamicObject billEntity, String event) {

		Long adjApprBillId = billEntity.getLong("id"); // 单据id
		// 获取审批单对应的员工调薪分录
		AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
		adjApprPerQueryParam.setAdjApprBillIds(Lists.newArrayList(adjApprBillId));
		adjApprPerQueryParam.setSynStatusList(Lists.newArrayList(DecAdjSynStatusEnum.TO_SYNC.getCode(), DecAdjSynStatusEnum.FAILED.getCode()));
		adjApprPerQueryParam.setConfirmStatusList(Lists.newArrayList(ConfirmStatusEnum.HAS_CONFIRM.getCode()));
		// Only the id field is loaded, because the sync helper reloads full rows itself, batch by
		// batch.
		DynamicObject[] adjApprPersonArray = DecAdjApprGridHelper.getAdjApprPersonData("id", adjApprPerQueryParam);
		// With no matching rows the helper is not called. run still counts, gets zero and ends the
		// event.
		if (adjApprPersonArray.length == 0) {
			return;
		}
		List<Long> idList = Arrays.stream(adjApprPersonArray).map(obj -> obj.getLong("id")).collect(Collectors.toList());
		DecAdjApprBillSynServiceHelper.asynDataToRelPersonWithId(event, billEntity, operationCode, idList);

	}
}
