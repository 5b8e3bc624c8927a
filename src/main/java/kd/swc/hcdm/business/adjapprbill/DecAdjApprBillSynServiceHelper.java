/*
 * Turns the employee rows of a salary-adjustment approval bill, given by id, into
 * salary-adjustment record and related-person objects and hands them to AdjFileApplicationService
 * for saving, 500 ids at a time. For each batch it loads the rows and builds one
 * DecAdjSalaryEntity per row, with one record/related-person pair per detail entry. Then, in a new
 * transaction, it calls the extension plugin, saves the batch, marks the rows SUCCESS and writes a
 * success log per adjustment file. If any of that throws, the transaction is rolled back. After
 * the transaction closes, the rows are marked FAILED and a failure log carrying the error text is
 * written. Batches commit independently, so one failing batch does not undo earlier ones.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.DefaultDecAdjApprSyncAdjFilePlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprSyncAdjFileExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.BeforeSynDecRecordEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.ApplyBillTypeEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪审批业务单同步业务辅助类
 *
 */
public class DecAdjApprBillSynServiceHelper {
    private static final Log logger = LogFactory.getLog(DecAdjApprBillSynServiceHelper.class);
    private static final AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(
            AdjFileApplicationService.class);
    /**
     * Shared helper used only to write the sync status back to the loaded employee rows.
     */
    private static final SWCDataServiceHelper adjApprPersonHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

    /**
     * 分批处理数据量
     */
    private static final int BATCH_SIZE = 500;

    /**
     * 业务单据异步同步给调薪明细数据
     *
     * @param event             事件编码
     * @param billEntity        审批业务单据。注意：界面传过来的是新的单据数据，service层传过来的是原单据数据
     * @param operationCode     操作
     * @param adjApprPersonArray 审批业务单对应的分录
     */	
    @Deprecated
    public static void asynDataToRelPerson(String event, DynamicObject billEntity,
    			String operationCode, DynamicObject[] adjApprPersonArray) {
	}

	/**
	 * 业务单据异步同步给调薪明细数据 根据审批业务单对应的员工调薪分录id获取分录数据
	 *
	 * @param event
	 * @param billEntity
	 * @param operationCode
	 * @param adjApprPersonIdArray
	 */
	public static void asynDataToRelPersonWithId(String event, DynamicObject billEntity,
			 String operationCode, List<Long> adjApprPersonIdArray) {
		Long adjApprBillId = billEntity.getLong("id"); // 单据id
		String adjApprBillNumber = billEntity.getString("billno");// 单据编号
		// The attribution type picks the bill type given to each DecAdjSalaryEntity and the
		// applybilltype written to the sync log.
		String attributionType = billEntity.getString("salaryadjrsn.attributiontype");// 调整原因属性
		logger.info("apprbilltask syn data start, synToRelPerson adjApprBillId={}, attributionType={}", adjApprBillId, attributionType);

		// The field mapping and both property maps are built once per call and reused for every
		// entry in every batch.
		Map<String, String> adjDetailFieldToRecordFieldMap = AdjDetailFieldMappingHelper.getAdjDetailFieldToRecordField();
		// 获取员工调薪单属性
		DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
		Map<String, IDataEntityProperty> adjApprPersonPropertyMap = DecAdjApprCreateGridHelper.getAdjApprPersonPropertyMap(entityType);
		// 获取员工调薪单分录属性
		Map<String, IDataEntityProperty> adjApprPersonEntryPropertyMap = DecAdjApprCreateGridHelper.getAdjApprPersonEntryPropertyMap();
		SWCDataServiceHelper relPersonHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
		SWCDataServiceHelper recordHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
		// Lists.partition cuts the id list into consecutive slices of at most 500. For example,
		// 1,203 ids become batches of 500, 500 and 203. Each batch is loaded with one "in" query
		// and committed on its own.
		List<List<Long>> partitionAdjApprPersonList = Lists.partition(adjApprPersonIdArray,BATCH_SIZE);
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
		for (List<Long> subAdjApprPersonIdList : partitionAdjApprPersonList){
			DynamicObject[] array = serviceHelper.loadDynamicObjectArray(
					new QFilter[] { new QFilter("id", "in", subAdjApprPersonIdList) });
			ArrayList<DynamicObject> subAdjApprPersonList = Lists.newArrayList(array);

			DecAdjSalaryEntity decAdjSalaryEntity = null;
			List<DecAdjSalaryEntity> decAdjSalaryEntityList = new ArrayList<>(10);
			// 遍历员工调薪单分录 同步数据
			for (DynamicObject adjApprPerson : subAdjApprPersonList) {
				// One entity per employee row, keyed by the row's adjustment file id. The
				// insertSyncAdjFileLog step later groups by this id.
				decAdjSalaryEntity = new DecAdjSalaryEntity();
				decAdjSalaryEntity.setSalaryadjfileId(adjApprPerson.getLong("adjfile.id"));
				// 获取调薪明细分录
				DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");
				DynamicObject salaryAdjRecordDyObj = null;
				// Each detail entry gets its own empty record and related-person object. The
				// record is filled from the entry and the related-person object from the parent
				// row. So a row with 3 entries yields 3 pairs, and all 3 related-person objects
				// hold the same row-level data.
				List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = new ArrayList<>(adjApprPersonEntryList.size());
				for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
					SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity = new SalaryAdjRecordRelPersonDynEntity();
					// 获取调薪记录属性分录
					salaryAdjRecordDyObj = recordHelper.generateEmptyDynamicObject();
					// 同步明细分录数据
					DecAdjApprCreateGridHelper.convertAdjPerToRecord(adjDetailFieldToRecordFieldMap, adjApprPersonEntryPropertyMap, adjApprPersonEntry, salaryAdjRecordDyObj);

					DynamicObject decAdjLogDyObj = relPersonHelper.generateEmptyDynamicObject();
					// 同步信息属性
					DecAdjApprCreateGridHelper.convertAdjPerToRecord(adjDetailFieldToRecordFieldMap, adjApprPersonPropertyMap, adjApprPerson, decAdjLogDyObj);
					// 同步信息属性 - 表单数据到日志表数据转换 -> 单据数据体数据 -> 日志表数据 对应类型差异点处理
					handleRelPersonData(adjApprPerson, decAdjLogDyObj);

					// 调薪记录属性分录
					// 流程数据转记录表数据
					// 调薪表单数据转日志表数据 对应类型差异点处理
					handleRelRecordData(billEntity, adjDetailFieldToRecordFieldMap, adjApprPerson, salaryAdjRecordDyObj);

					salaryAdjRecordRelPersonDynEntity.setSalaryAdjRecord(salaryAdjRecordDyObj);
					salaryAdjRecordRelPersonDynEntity.setRelpersonDyn(decAdjLogDyObj);
					salaryAdjRecordRelPersonDynEntities.add(salaryAdjRecordRelPersonDynEntity);
				}

				decAdjSalaryEntity.setBussinessId(adjApprBillId);
				decAdjSalaryEntity.setBillType(AdjAttributionType.getByCode(attributionType));
				decAdjSalaryEntity.setSalaryAdjRecordRelPersonDynEntities(
						salaryAdjRecordRelPersonDynEntities);
				decAdjSalaryEntityList.add(decAdjSalaryEntity); // 一行审批单员工调薪分录映射一行调薪明细数据（因为明细数据是明细和日志混合的，所以这边实际需要把每行审批的员工调薪分录映射多行）
			}
			// isSuccess becomes true only if every step inside the inner try completes. The
			// finally block relies on this to decide whether to mark the batch FAILED.
			boolean isSuccess = false;
			// 导入同步调薪记录异常，记录导入同步调薪记录日志
			String errorMsg = "";
			// requiresNew gives each batch its own transaction, separate from any transaction of
			// the caller.
			try (TXHandle txHandle = TX.requiresNew()) {
				try {
					// The plugin receives the loaded rows and the entity list before they are
					// saved. An exception from it fails the whole batch like any save error.
					beforeSynDecRecordExt(subAdjApprPersonList, decAdjSalaryEntityList);
					// 执行同步到调薪记录数据操作
					adjFileApplicationService.saveTimeVersionForBill(decAdjSalaryEntityList, new DecAdjSalaryEvent(event));
					// 更新审批业务单分录同步状态为成功
					updateAdjApprPersonSynStatus(subAdjApprPersonList, DecAdjSynStatusEnum.SUCCESS);
					// 同步信息记录日志表
					insertSyncAdjFileLog(adjApprBillId, adjApprBillNumber, decAdjSalaryEntityList, operationCode, attributionType, YesOrNoEnum.YES.getCode(), errorMsg);
					isSuccess = true;
				} catch (Exception e) {
					logger.error("apprbilltask syn data to relperson ", e);
					// 异常信息记录到同步调薪记录日志
					errorMsg = e.toString();
					// Rolling back discards this batch's saved records, its SUCCESS status and its
					// success log together.
					txHandle.markRollback();
				}
			} finally {
				// 导入异常 标记调薪审批单同步状态为异常
				if (!isSuccess) {
					// Try-with-resources closes the transaction before finally runs, so the FAILED
					// status and failure log are written outside the rolled-back transaction. If
					// this write throws, the exception leaves the method and later batches are not
					// processed.
					updateAdjApprPersonSynStatus(subAdjApprPersonList, DecAdjSynStatusEnum.FAILED);
					// 更新日志表同步异常信息
					insertSyncAdjFileLog(adjApprBillId, adjApprBillNumber, decAdjSalaryEntityList, operationCode, attributionType, YesOrNoEnum.NO.getCode(), errorMsg);
				}
			}
		}
	}

	/**
	 * 业务扩展点:在同步到调薪记录之前，进行扩展
	 *
	 * @param adjApprPersonList
	 * @param decAdjSalaryEntityList
	 */
	private static void beforeSynDecRecordExt(List<DynamicObject> adjApprPersonList, List<DecAdjSalaryEntity> decAdjSalaryEntityList) {
		// 定义事件参数类
		BeforeSynDecRecordEvent paramEvent = new BeforeSynDecRecordEvent(adjApprPersonList, decAdjSalaryEntityList);
		// 定义入口类 参数：默认插件类、扩展接口类、扩展插件入口方法
		HRPluginProxy<IDecAdjApprSyncAdjFileExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(new DefaultDecAdjApprSyncAdjFilePlugin(),
				IDecAdjApprSyncAdjFileExtPlugin.class,
				"kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprSyncAdjFileExtPlugin#beforeSynDecRecord", null);
		// 执行护展点扩展方法
		hrPluginProxy.callReplaceIfPresent(plugin -> {
			// The lambda returns null because the call's result is unused. The plugin gets its
			// data through the event object.
			plugin.beforeSynDecRecord(paramEvent);
			return null;
		});
	}

	/**
	 * 更新业务分录状态为给定值
	 *
	 * @param subAdjApprPersonList   审批业务单对应的分录
	 * @param decAdjSynStatusEnum 分录同步状态值
	 */
	private static void updateAdjApprPersonSynStatus(List<DynamicObject> subAdjApprPersonList,
			DecAdjSynStatusEnum decAdjSynStatusEnum) {

		// The status is set on the same in-memory objects that were loaded for the batch, and then
		// all of them are written in one update. After a rollback the FAILED write therefore
		// replaces the SUCCESS value set on those objects earlier.
		for (DynamicObject subAdjApprPerson : subAdjApprPersonList) {
			subAdjApprPerson.set("synstatus", decAdjSynStatusEnum.getCode());
		}
		adjApprPersonHelper
				.update(subAdjApprPersonList.toArray(new DynamicObject[subAdjApprPersonList.size()]));
	}

	/**
	 * 同步调薪导入日志记录 失败 或者 成功
	 *
	 * @param adjApprBillId
	 * @param adjApprBillNumber
	 * @param decAdjSalaryEntityList
	 * @param operation
	 * @param attributionType
	 * @param isSuccess
	 * @param errorMsg
	 */
	private static void insertSyncAdjFileLog(Long adjApprBillId, String adjApprBillNumber, List<DecAdjSalaryEntity> decAdjSalaryEntityList, String operation, String attributionType, String isSuccess, String errorMsg) {
		// 以调薪档案id作为key，避免有重复的档案id
		Map<Long, DecAdjSalaryEntity> decAdjSalaryEntityMap = decAdjSalaryEntityList.stream().collect(Collectors.toMap(DecAdjSalaryEntity::getSalaryadjfileId, Function.identity(), (o1, o2) -> o2));

		// When two entities share an adjustment file id, the merge keeps the later one. For
		// example, entities for files 7, 9 and 7 produce two log rows. Only the ids are used,
		// never the entity values.
		SWCDataServiceHelper syncAdjFileLogHelper = new SWCDataServiceHelper("hcdm_syncadjfilelog");
		DynamicObjectCollection syncAdjFileLogDyObjColl = new DynamicObjectCollection();
		for (Long adjFileId : decAdjSalaryEntityMap.keySet()) {
			DynamicObject syncAdjFileLogDyObj = syncAdjFileLogHelper.generateEmptyDynamicObject();
			syncAdjFileLogDyObj.set("applybillid", adjApprBillId);
			syncAdjFileLogDyObj.set("applbillnum", adjApprBillNumber);
			syncAdjFileLogDyObj.set("adjfile", adjFileId);
			syncAdjFileLogDyObj.set("operation", operation);
			// If the attribution type matches neither code, applybilltype is left unset.
			if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
				syncAdjFileLogDyObj.set("applybilltype", ApplyBillTypeEnum.DEC.getCode()); // 定调薪申请单
			} else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
				syncAdjFileLogDyObj.set("applybilltype", ApplyBillTypeEnum.ADJ.getCode()); // 调薪申请单
			}
			syncAdjFileLogDyObj.set("issuccess", isSuccess); // 是否成功
			// The message is cut to its first 255 characters; a 300-character message keeps 255.
			// The parameter itself is reassigned, so later iterations see the shortened text.
			if (StringUtils.isNotEmpty(errorMsg) && errorMsg.length() > 255) {
				errorMsg = errorMsg.substring(0, 255);
			}
			syncAdjFileLogDyObj.set("errormsg", errorMsg);
			syncAdjFileLogDyObjColl.add(syncAdjFileLogDyObj);
		}
		// 调薪导入日志表，一个调薪档案映射一条日志数据
		syncAdjFileLogHelper.save(syncAdjFileLogDyObjColl);
	}

	/**
	 * 同步信息属性分录转换 -> 单据数据体数据 -> 日志表数据 对应类型差异点处理
	 *
	 * @param adjApprPerson
	 * @param decAdjLogDyObj
	 */
	private static void handleRelPersonData(DynamicObject adjApprPerson, DynamicObject decAdjLogDyObj) {
		// 定调薪单多了业务字段 - 国家
		decAdjLogDyObj.set("country", adjApprPerson.getLong("adjfile.country.id"));
		// 定调薪表单分录里多了组织、任职经历字段
		decAdjLogDyObj.set("org", adjApprPerson.getLong("adjfile.org.id"));
		// These three ids come from the adjustment file referenced by the row. They are set after
		// the generic mapping, so they win over any mapped value.
		decAdjLogDyObj.set("depemp", adjApprPerson.getLong("adjfile.depemp.id"));
	}

	/**
	 * 流程数据转记录表数据
	 * 调薪表单数据转日志表数据 对应类型差异点处理
	 *
	 * @param billEntity
	 * @param adjDetailFieldToRecordFieldMap
	 * @param adjApprPerson
	 * @param recordDyObj
	 */
	private static void handleRelRecordData(DynamicObject billEntity, Map<String, String> adjDetailFieldToRecordFieldMap
			, DynamicObject adjApprPerson, DynamicObject recordDyObj) {
		// 获取单据数据体档案调整原因
		DynamicObject salaryAdjRsnDyObj = billEntity.getDynamicObject("salaryadjrsn");
		// 手动映射多选基础资料的字段
		recordDyObj.set(adjDetailFieldToRecordFieldMap.get("adjfile"), adjApprPerson.getDynamicObject("adjfile"));
		// The target field names for the file and file version are looked up in the same mapping
		// used for the generic conversion.
		recordDyObj.set(adjDetailFieldToRecordFieldMap.get("adjfilevid"), adjApprPerson.getDynamicObject("adjfilevid"));
		recordDyObj.set("salaryadjrsn", salaryAdjRsnDyObj);
		// The same fixed data-source value is written on every record this helper produces.
		recordDyObj.set("datasource", "3");
		// The creator is copied from the approval bill, not taken from the current request.
		recordDyObj.set("creator", billEntity.getDynamicObject("creator"));
	}
}
