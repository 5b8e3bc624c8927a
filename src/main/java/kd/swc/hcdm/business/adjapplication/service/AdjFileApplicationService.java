/*
 * Writes salary decision and adjustment records as time-versioned data and answers date and
 * version queries about salary adjustment files. The bill and revision flows start from
 * caller-supplied entries. They fill fixed items and business-object references, then compare each
 * record with the versions stored per (file BO id, standard item id). The records are split into
 * main versions, saved through a save operation, and time versions, saved through
 * BaseDataHisHelper.saveTimeVersion. Related-person rows and an event row are saved first, and
 * sync data keyed by the event id is generated last. The init flow processes stored init rows in
 * batches of batchSize, each in its own new transaction. Most other methods delegate to
 * AdjFileDomainService, which must be injected through the setter before any call that uses it.
 */
package kd.swc.hcdm.business.adjapplication.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.CachedLoadReferenceObjectManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.entity.adjfile.AdjFileMaxDateEntity;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 应用层服务，聚合领域层服务
 *
 * @类名：AdjFileApplicationService
 */
@HrDomainEntity
public class AdjFileApplicationService {

	private static final Log logger = LogFactory.getLog(AdjFileApplicationService.class);

	/**
	 * Injected through the setter and dereferenced without a null check by the query, event and
	 * save paths.
	 */
	private AdjFileDomainService adjFileDomainService;

	/**
	 * Shared clone helper. completeHisVersion uses it to copy a record into a separate
	 * main-version object, so the original can then be reshaped into a time version.
	 */
	private static final CloneUtils cloneUtils = new CloneUtils(false, true);

	/**
	 * Chunk size for the init flow: record-id batches, grouping-key batches, and the page size
	 * passed to SWCMultithreadedQueryService.getData.
	 */
	private final int batchSize = 1000;

	public AdjFileDomainService getAdjFileDomainService() {
		return adjFileDomainService;
	}

	public void setAdjFileDomainService(AdjFileDomainService adjFileDomainService) {
		this.adjFileDomainService = adjFileDomainService;
	}

	/**
	 * Returns the date parsed from the fixed literal. On ParseException it only logs and returns
	 * null, and that null reaches the bsled bounds set by dealDecideVersion, dealNeedCreateBoData
	 * and dealMoreThanOneItemDyns.
	 */
	private static Date getDefaultMaxDate() {
		Date defaultMaxDate = null;
		try {
			defaultMaxDate = SWCDateTimeUtils.parseDate("2999-12-31");
		} catch (ParseException e) {
			logger.error("parse date error：{}", e.getMessage());
		}
		return defaultMaxDate;
	}

	/**
	 * For each BO returns one non-current version with enable "0" whose datastatus is neither "-2"
	 * nor "-1", chosen relative to the position of a datastatus "1" row. BOs with no such row are
	 * absent from the result. The query orders versions by bsed ascending, and groupingBy keeps
	 * that order inside each BO's list.
	 */
	public Map<Long, DynamicObject> getMaxDisableDate(String entity, Collection<Long> boIds) {
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entity);
		DynamicObject[] dynamicObjects = serviceHelper.query("id,boid,datastatus,enable,bsed,bsled", new QFilter[] {
				new QFilter("boid","in",boIds)
				,new QFilter("iscurrentversion","!=","1")
		}, "bsed asc");
		Map<Long, List<DynamicObject>> dynamicObjectMap = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(object -> object.getLong("boid")));
		Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(boIds.size());
		for (Map.Entry<Long, List<DynamicObject>> entry:dynamicObjectMap.entrySet()) {
			Long boId = entry.getKey();
			List<DynamicObject> versionObjs = entry.getValue();
			// Starts past the end so every row qualifies until a datastatus "1" row is seen.
			// Example with rows [A enable0 ds0, B ds1, C enable0 ds0]: at i=0 the bound is 4 and A
			// is kept; at i=1 the bound becomes 1; at i=2, 2<=1 fails and C is skipped, so A is
			// returned.
			int effectingIndex = versionObjs.size()+1;
			DynamicObject maxDisableDyObj = null;
			for (int i = 0; i < versionObjs.size(); i++) {
				DynamicObject dynamicObject = versionObjs.get(i);
				String dataStatus = dynamicObject.getString("datastatus");
				String enableStatus = dynamicObject.getString("enable");
				if ("1".equals(dataStatus)) {
					effectingIndex = i;
				}
				// A later qualifying row overwrites an earlier one. The result is therefore the
				// last qualifying row at or before the most recent datastatus "1" row, or the last
				// qualifying row overall when there is no such row.
				if (i <= effectingIndex && "0".equals(enableStatus) && !"-2".equals(dataStatus) && !"-1".equals(dataStatus)) {
					maxDisableDyObj = dynamicObject;
				}
			}
			if (maxDisableDyObj != null) {
				resultMap.put(boId,maxDisableDyObj);
			}
		}
		return resultMap;
	}

	public DynamicObject queryAdjFileByPersonId(String selectProperties, Long personId) {
		return this.adjFileDomainService.queryAdjFileByPersonId(selectProperties, personId);
	}

	/**
	 * These lookups pass straight through to the domain service and return its maps unchanged.
	 */
	public Map<Long, Long> getWorkplaceByFile(Set<Long> fileIds) {
		return this.adjFileDomainService.getWorkplaceByFile(fileIds);
	}

	public Map<Long, Long> getDepartmentByFile(Set<Long> fileIds) {
		return this.adjFileDomainService.getDepartmentByFile(fileIds);
	}

	public Map<Long, Long> getWorkplaceByDepEmp(Set<Long> depempIds) {
		return this.adjFileDomainService.getWorkplaceByDepEmp(depempIds);
	}

	public Map<Long, Long> getDepartmentByDepEmp(Set<Long> depempIds) {
		return this.adjFileDomainService.getDepartmentByDepEmp(depempIds);
	}

	/**
	 * 更新定调薪记录时间性版本
	 *
	 * @param paramsList
	 * @param decAdjSalaryEvent
	 */
	public Map<String, String> saveTimeVersionForBill(List<DecAdjSalaryEntity> paramsList,
			DecAdjSalaryEvent decAdjSalaryEvent) {
		// A non-empty result is returned only by the file-version check, as unionId → error text,
		// and in that case nothing has been written. A successful run returns an empty map, and a
		// failed save throws KDBizException.
		if (paramsList == null || paramsList.isEmpty()) return Collections.emptyMap();
		long start1 = System.currentTimeMillis();
		// 填充定薪调薪项目的定薪固定项到定调薪记录的定薪固定项字段，避免定调薪记录载入的数据非空时定薪固定项为空
		completeFixeditem(paramsList);
		long end1 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#completeFixeditem spend time is：{}",end1 - start1);
		// 填充定薪主数据bo
		long start2 = System.currentTimeMillis();
		completeFieldBo(paramsList);
		long end2 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#completeFieldBo spend time is：{}",end2 - start2);
		// 如果不是导入定调薪记录，需要校验人员薪酬调整文件是否存在，不存在返回异常信息，存在则回显薪酬调整文件版本到定调薪记录
		if(!SWCStringUtils.equals(EventTypeEnum.SALARYADJRECORD_IMPORT.getCode(),paramsList.get(0).getDatasource())){
			Map<String, String> adjfileMatchResultMap = this.matchAdjFileVersion(paramsList);
			logger.info("saveTimeVersionForBill#matchAdjFileVersion spend time is：{}",System.currentTimeMillis() - end2);
			// The method returns before any event, person or record is saved, so a single
			// unmatched record blocks the whole batch.
			if (!adjfileMatchResultMap.isEmpty()) {
				return adjfileMatchResultMap;
			}
		}
		long end3 = System.currentTimeMillis();
		// Reference basedata caching is switched off only for this query and switched back right
		// after it.
		CachedLoadReferenceObjectManager.disableRefBasedataCache(true);
		// Entities without a file id are left out, so they can never match a stored version below.
		Set<Long> adjfileIdSets = paramsList.stream().filter(entity -> null != entity.getSalaryadjfileId())
				.map(DecAdjSalaryEntity::getSalaryadjfileId).collect(Collectors.toSet());
		DynamicObject[] decideAdjSalaryObjs = this.adjFileDomainService.queryDecideAdjSalaryObj("id,amount,currency,"
				+ "frequency,salaryadjrsn,bussinessid,bsed,bsled,datasource,boid,"
				+ "salaryadjfilevid,salaryadjfile.id,standarditem.id", adjfileIdSets, true);
		CachedLoadReferenceObjectManager.disableRefBasedataCache(false);
		long end4 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#queryDecideAdjSalaryObj spend time is：{}",end4 - end3);
		// 按调整归属区分
		Map<AdjAttributionType, List<DecAdjSalaryEntity>> groupByType =
				paramsList.stream().collect(Collectors.groupingBy(DecAdjSalaryEntity::getBillType));
		// Index of stored versions by (salaryadjfile.id, standarditem.id), used to decide whether
		// a file or item already has data.
		Table<Long, Long, DynamicObject> oldDataTable = HashBasedTable.create();
		DynamicObject decAdjDyn = null;
		//查询更新的数据如果已经保存了，则使用已经保存的版本数据处理
		for (DynamicObject fileObject : decideAdjSalaryObjs) {
			Long salaryAdjFileId = fileObject.getLong("salaryadjfile.id");
			Long standarditemId = fileObject.getLong("standarditem.id");
			// Keeps the first object seen for a pair and ignores later duplicates. The put only
			// rewrites the existing entry.
			decAdjDyn = oldDataTable.get(salaryAdjFileId, standarditemId);
			if (decAdjDyn == null) {
				decAdjDyn = fileObject;
			}
			oldDataTable.put(salaryAdjFileId, standarditemId, decAdjDyn);
		}
		List<DynamicObject> needSaveList = new ArrayList<>(10);
		List<DynamicObject> needNewHisList = new ArrayList<>(10); //需保存时间性版本或者批量生成主版本数据的集合
		List<DynamicObject> relPersonDys = new ArrayList<>(10);
		List<DynamicObject> eventDynList = new ArrayList<>(10);
		String event = decAdjSalaryEvent.getEvent();
		// The event string is looked up first. If it is missing, genEventDyn builds a new row that
		// is only queued in eventDynList and saved further down. Either way eventPkId is attached
		// to every save in this call.
		DynamicObject eventDyn = this.adjFileDomainService.queryByEvent(event);//查询事件标识在定调薪事件表中有无记录
		Long eventPkId = 0L;
		if (null == eventDyn) {//如果没有记录,事件标识是新的，没保存数据，需要生成事件记录，并记录其pkid
			eventPkId = genEventDyn(event, eventDynList, null, decAdjSalaryEvent.getNeedRepush());
		} else {
			eventPkId = eventDyn.getLong("id");
		}
		String dataSource = null;
		// If none of the files in the batch has stored versions, every record is built as new data
		// through completeHisVersion, regardless of its billType.
		if (oldDataTable.isEmpty()) { // 数据库无版本数据,直接全量生成bo,主版本,bos等
			// One block of related-person ids is allocated for all entities. It is consumed from
			// the last index down to 0, hence the decrement before the loop. Example: 3 related
			// persons give an array of length 3, used at indices 2, 1, 0.
			int relPersonPkIdSize = getRelPersonPkIdSize(paramsList);
			long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);//循环外面申请
			relPersonPkIdSize--;
			for (int i = 0; i < paramsList.size(); i++) {
				DecAdjSalaryEntity entity = paramsList.get(i);
				List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = entity.getSalaryAdjRecordRelPersonDynEntities();
				if (salaryAdjRecordRelPersonDynEntities != null) {
					for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
						DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
						DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
						Long personPkId = relPersonIds[relPersonPkIdSize--];
						if (relpersonDyn != null) {
							relpersonDyn.set("id", personPkId);
							relPersonDys.add(relpersonDyn);
						}
						Long bussinessId = entity.getBussinessId();
						// The caller's record is copied into a fresh decide-adj-salary object, so
						// the saved data is a new object and not the caller's record instance.
						DynamicObject decAdjSalDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
						SWCHisBaseDataHelper.transferDynamicObject(salaryAdjRecord, decAdjSalDyn, null, null);
						decAdjSalDyn.set("relpersonid", personPkId);
						decAdjSalDyn.set("bussinessid", bussinessId);
						completeHisVersion(needSaveList, needNewHisList, decAdjSalDyn);
						if (dataSource == null) {
							dataSource = salaryAdjRecord.getString("datasource");
						}
					}
				}
			}
		} else {
			//定薪生效版本
			List<DecAdjSalaryEntity> decideList = groupByType.get(AdjAttributionType.DECATTRTYPE);
			if (CollectionUtils.isNotEmpty(decideList)) {
				int relPersonPkIdSize = getRelPersonPkIdSize(decideList);
				long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
				relPersonPkIdSize--;
				for (int i = 0; i < decideList.size(); i++) {
					DecAdjSalaryEntity decEntity = decideList.get(i);
					Long salaryadjfileId = decEntity.getSalaryadjfileId();
					Long bussinessId = decEntity.getBussinessId();
					List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = decEntity.getSalaryAdjRecordRelPersonDynEntities();
					// Records whose file id is null still consume a person id and save their
					// related person, but no version is built for them.
					if (!oldDataTable.containsRow(salaryadjfileId)) { //文件不存在,则生成定调薪版本,然后生成一版主版本数据
						if (salaryAdjRecordRelPersonDynEntities != null) {
							for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
								DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
								DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
								Long personPkId = relPersonIds[relPersonPkIdSize--];
								if (relpersonDyn != null) {
									relpersonDyn.set("id", personPkId);
									relPersonDys.add(relpersonDyn);
								}
								if (null == salaryadjfileId) {
									continue;
								}
								salaryAdjRecord.set("bussinessid", bussinessId);
								salaryAdjRecord.set("relpersonid", personPkId);
								completeHisVersion(needSaveList, needNewHisList, salaryAdjRecord);
								if (dataSource == null) {
									dataSource = salaryAdjRecord.getString("datasource");
								}
							}
						}
					} else { //文件存在
						// The stored row is standard item id → stored version for this file. The
						// new records are sorted by bsed ascending because dealDecideVersion
						// treats the first one as the earliest start.
						Map<Long, DynamicObject> oldItemMap = oldDataTable.row(salaryadjfileId); //bo的生效数据
						List<DynamicObject> salaryAdjRecords = new ArrayList<>(10);
						// In this branch a person id is taken only when the related-person object
						// exists, which matches how getRelPersonPkIdSize counts.
						for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
							DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
							salaryAdjRecords.add(salaryAdjRecord);
							salaryAdjRecord.set("bussinessid", bussinessId);
							DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
							if (relpersonDyn != null) {
								Long personPkId = relPersonIds[relPersonPkIdSize--];
								relpersonDyn.set("id", personPkId);
								salaryAdjRecord.set("relpersonid", personPkId);
								relPersonDys.add(relpersonDyn);
							}
						}
						List<DynamicObject> curItemDyByAsc = adjFileDomainService.getSortedBsedByAsc(salaryAdjRecords.toArray(new DynamicObject[0]));
						dataSource = dealDecideVersion(curItemDyByAsc, oldItemMap, needSaveList, needNewHisList, dataSource, null);
					}
				}
			}
			//调薪生效版本
			List<DecAdjSalaryEntity> adjList = groupByType.get(AdjAttributionType.ADJATTRTYPE);
			if (CollectionUtils.isNotEmpty(adjList)) {
				int relPersonPkIdSize = getRelPersonPkIdSize(adjList);
				long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);//循环外面申请
				relPersonPkIdSize--;
				for (int i = 0; i < adjList.size(); i++) {
					DecAdjSalaryEntity adjSalaryEntity = adjList.get(i);
					Long salaryadjfileId = adjSalaryEntity.getSalaryadjfileId();
					Long bussinessId = adjSalaryEntity.getBussinessId();
					List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = adjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
					if (salaryAdjRecordRelPersonDynEntities != null) {
						for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
							DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
							Long personPkId = relPersonIds[relPersonPkIdSize--];
							if (relpersonDyn != null) {
								relpersonDyn.set("id", personPkId);
								relPersonDys.add(relpersonDyn);
							}
							DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
							salaryAdjRecord.set("status", "C");
							salaryAdjRecord.set("enable", "1");
							salaryAdjRecord.set("bussinessid", bussinessId);
							salaryAdjRecord.set("relpersonid", personPkId);
							Long standarditemId = salaryAdjRecord.getLong("standarditem.id");
							DynamicObject oldItemDyn = oldDataTable.get(salaryadjfileId, standarditemId);
							if (null == oldItemDyn) {
								completeHisVersion(needSaveList, needNewHisList, salaryAdjRecord);
							} else {
								salaryAdjRecord.set("boid", oldItemDyn.getLong("boid"));
								needNewHisList.add(salaryAdjRecord);
							}
							if (dataSource == null) {
								dataSource = salaryAdjRecord.getString("datasource");
							}
						}
					}
				}
			}
		}
		long end5 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#dealParamsList spend time is：{}",end5 - end4);
		// The event row is saved only when this call created it. Its eventtype is the first
		// non-null datasource met while building records, or null if none was found.
		if (CollectionUtils.isNotEmpty(eventDynList)) {
			eventDynList.get(0).set("eventtype", dataSource);
			adjFileDomainService.saveDecAdjEvent(eventDynList);
		}
		// Related persons are saved before the records, whose relpersonid fields point at the ids
		// assigned above.
		adjFileDomainService.saveRelPerson(relPersonDys);
		long end6 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#saveDecAdjEvent#saveRelPerson spend time is：{}",end6 - end5);
		// A failed save is logged and thrown, so no time versions or sync data are written and the
		// caller rolls back.
		if (CollectionUtils.isNotEmpty(needSaveList)) {
			OperationResult operationResult = this.adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
			boolean success = operationResult.isSuccess();
			logger.info("saveTimeVersionForBill saveop isSuccess:{}", success);
			if (!success) {
				String msg = operationResult.getMessage();
				logger.info("saveTimeVersionForBill saveop false msg is {}", msg);
				List<IOperateInfo> operateInfos = operationResult.getAllErrorOrValidateInfo();
				Set<String> errMsg = new HashSet<>(16);
				for (IOperateInfo operateInfo : operateInfos) {
					errMsg.add(operateInfo.getMessage());
				}
				logger.info("saveTimeVersionForBill saveop getAllErrorOrValidateInfo msg is {}", SerializationUtils.toJsonString(errMsg));
				throw new KDBizException(msg);
			}
		}
		long end7 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#saveop spend time is：{}",end7 - end6);
		// Each pending time version is logged before the batch save. checkHisResponse turns any
		// non-success response code into a KDBizException.
		if (!needNewHisList.isEmpty()) {
			for (int i = 0; i < needNewHisList.size(); i++) {
				DynamicObject dynamicObject = needNewHisList.get(i);
				logger.info("needNewHisList param: size is {}, needNewHisList{}: bsed is{}, bsled is {}, enable is {},fileid is {}", needNewHisList.size(), i
						, dynamicObject.getDate("bsed"), dynamicObject.getDate("bsled"), dynamicObject.get("enable"), dynamicObject.get("salaryadjfile.id"));
			}
			checkHisResponse(BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId));
		}
		logger.info("begain generateSyncDataFromRec");
		long end8 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#saveTimeVersion spend time is：{}",end8 - end7);
		// Sync data is built from the main versions followed by the time versions, together with
		// the saved related persons, under the same event id.
		ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size());
		record.addAll(needSaveList);
		record.addAll(needNewHisList);
		SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, record, relPersonDys);
		long end9 = System.currentTimeMillis();
		logger.info("saveTimeVersionForBill#generateSyncDataFromRec spend time is：{}",end9 - end8);
		return Collections.emptyMap();
	}

	/**
	 * 校验人员薪酬调整文件版本
	 */
	private Map<String, String> matchAdjFileVersion(List<DecAdjSalaryEntity> paramsList) {
		// Builds one match parameter per record, checks them all in one batch, then copies the
		// matched file version onto each record. The unionId is built the same way in both loops:
		// file id, standard item id, bsed and bsled formatted as yyyy-MM-dd. A missing bsled
		// becomes SWCDateTimeUtils.getMaxBsled(), so the two loops must keep an identical key
		// derivation.
		List<AdjFileMatchParam> matchFileParams = new ArrayList<>(10);
		for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
			List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
			Long adjFielBOId = decAdjSalaryEntity.getSalaryadjfileId();
			for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
				DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
				AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
				fileMatchParam.setAdjFileBoId(adjFielBOId);
				fileMatchParam.setBsed(salaryAdjRecord.getDate("bsed"));
				Date bsled = salaryAdjRecord.getDate("bsled") == null ? SWCDateTimeUtils.getMaxBsled() : salaryAdjRecord.getDate("bsled");
				fileMatchParam.setBsled(bsled);
				String unionId = DecAdjApprCreateGridHelper.combineStrings(
						String.valueOf(adjFielBOId),
						salaryAdjRecord.getString("standarditem.id"),
						SWCDateTimeUtils.format(salaryAdjRecord.getDate("bsed"), "yyyy-MM-dd"),
						SWCDateTimeUtils.format(bsled, "yyyy-MM-dd")
				);
				fileMatchParam.setUnionId(unionId);
				matchFileParams.add(fileMatchParam);
			}
		}
		// The batch matcher throws KDBizException when two parameters share a unionId. Two records
		// with the same file, item and date range in one call therefore fail the whole call.
		Map<String, AdjfileMatchResult> adjfileMatchResultMap = this.batchMatchEffectiveAdjfileVersion(matchFileParams);
		Map<String, String> matchFileErrorMap = new HashMap<>(16);
		for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
			List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
			Long adjFielBOId = decAdjSalaryEntity.getSalaryadjfileId();
			for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
				DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
				Date bsled = salaryAdjRecord.getDate("bsled") == null ? SWCDateTimeUtils.getMaxBsled() : salaryAdjRecord.getDate("bsled");
				String unionId = DecAdjApprCreateGridHelper.combineStrings(
						String.valueOf(adjFielBOId),
						salaryAdjRecord.getString("standarditem.id"),
						SWCDateTimeUtils.format(salaryAdjRecord.getDate("bsed"), "yyyy-MM-dd"),
						SWCDateTimeUtils.format(bsled, "yyyy-MM-dd")
				);
				// A key with no result, for example because its parameter was filtered out for a
				// null file id, leaves the record untouched and adds no error.
				AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
				if (null != adjfileMatchResult) {
					if (null != adjfileMatchResult.getAdjfileVersion()) {
						salaryAdjRecord.set("salaryadjfilevid", adjfileMatchResult.getAdjfileVersion());
					} else {
						// The error text is the localized name of the not-found reason, keyed by
						// unionId so callers can tie it back to the record.
						matchFileErrorMap.put(unionId, adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString());
					}
				}
			}
		}
		return matchFileErrorMap;
	}

	/**
	 * Each related person's organization and position fields hold version ids. Each set is
	 * resolved to BO ids with one getCurrentOfVersion call per entity, and setBo writes the
	 * matching "...bo" reference. Related-person objects are dereferenced without a null check
	 * here, so each entry must carry one.
	 */
	private void completeFieldBo(List<DecAdjSalaryEntity> paramsList) {
		Set<Long> adminorgIds = Sets.newHashSetWithExpectedSize(16);
		Set<Long> positionIds = Sets.newHashSetWithExpectedSize(16);
		Set<Long> stdpositionIds = Sets.newHashSetWithExpectedSize(16);
		Set<Long> projectteamIds = Sets.newHashSetWithExpectedSize(16);
		for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
			List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
			for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
				DynamicObject relpersonDyn = entity.getRelpersonDyn();
				adminorgIds.add(relpersonDyn.getLong("company.id"));
				adminorgIds.add(relpersonDyn.getLong("adminorg.id"));
				adminorgIds.add(relpersonDyn.getLong("assoadminorg.id"));
				positionIds.add(relpersonDyn.getLong("position.id"));
				stdpositionIds.add(relpersonDyn.getLong("stdposition.id"));
				projectteamIds.add(relpersonDyn.getLong("projectteam.id"));
			}
		}
		// Company, admin org and associated admin org all refer to haos_adminorghr, so one lookup
		// serves all three setBo calls.
		Map<Long, Long> adminorgBoMap = BaseDataHisHelper.getCurrentOfVersion("haos_adminorghr", adminorgIds);
		setBo(paramsList, adminorgBoMap, "haos_adminorghr", "company", "companybo");
		setBo(paramsList, adminorgBoMap, "haos_adminorghr", "adminorg", "adminorgbo");
		setBo(paramsList, adminorgBoMap, "haos_adminorghr", "assoadminorg", "assoadminorgbo");

		Map<Long, Long> positionBoMap = BaseDataHisHelper.getCurrentOfVersion("hbpm_positionhr", positionIds);
		setBo(paramsList, positionBoMap, "hbpm_positionhr", "position", "positionbo");

		Map<Long, Long> stdpositionBoMap = BaseDataHisHelper.getCurrentOfVersion("hbpm_stposition", stdpositionIds);
		setBo(paramsList, stdpositionBoMap, "hbpm_stposition", "stdposition", "stdpositionbo");

		Map<Long, Long> projectteamBoMap = BaseDataHisHelper.getCurrentOfVersion("haos_projectteamhr", projectteamIds);
		setBo(paramsList, projectteamBoMap, "haos_projectteamhr", "projectteam", "projectteambo");
	}

	/**
	 * Replaces the BO reference with an empty object of the given entity that carries only the id.
	 * Persons whose version id is 0 or below, or maps to a BO id of 0 or below, are skipped. An
	 * empty map skips the whole pass.
	 */
	private void setBo(List<DecAdjSalaryEntity> paramsList, Map<Long, Long> boIdMap, String entityNumber, String vidField, String boField) {
		if (MapUtils.isEmpty(boIdMap)) {
			return;
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
		for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
			List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
			for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
				DynamicObject personDyn = entity.getRelpersonDyn();
				Long companyId = personDyn.getLong(vidField + ".id");
				if (companyId <= 0 || boIdMap.get(companyId) <= 0) {
					continue;
				}
				DynamicObject dy = serviceHelper.generateEmptyDynamicObject();
				dy.set("id", boIdMap.get(companyId));
				personDyn.set(boField, dy);
			}
		}
	}

	/**
	 * Loads id and fixeditem for every referenced standard item in one query. Only records with an
	 * empty fixeditem are filled, so a value already set is kept. Items not found leave the field
	 * empty.
	 */
	private void completeFixeditem(List<DecAdjSalaryEntity> paramsList) {
		Set<Long> itemIdSet = new HashSet<>(16);
		for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
			List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
			for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
				DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
				itemIdSet.add(salaryAdjRecord.getLong("standarditem.id"));
			}
		}
		Map<Long, DynamicObject> standardItemMap = SalaryAdjFileServiceHelper.getStandardItemMap("id,fixeditem", itemIdSet);
		for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
			List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
			for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
				DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
				String fixeditem = salaryAdjRecord.getString("fixeditem");
				if (StringUtils.isEmpty(fixeditem)) {
					DynamicObject itemDy = standardItemMap.get(salaryAdjRecord.getLong("standarditem.id"));
					if (itemDy != null) {
						salaryAdjRecord.set("fixeditem", itemDy.getString("fixeditem"));
					}
				}
			}
		}
	}

	/**
	 * 为调整申请单更新定调薪记录时间性版本
	 *
	 * @param paramsList        定调薪信息
	 * @param decAdjSalaryEvent 事件标识
	 */
	public void saveTimeVersionForRevisionAddNew(List<DecAdjSalaryEntity> paramsList, DecAdjSalaryEvent decAdjSalaryEvent) {
		// Follows the same flow as saveTimeVersionForBill with several differences. Match errors
		// are ignored, the domain default field set is queried, and no timing is logged. Gap
		// versions are also added next to the earliest stored version when only disabled versions
		// precede an enabled one (see getMinBsedDyMap).
		if (CollectionUtils.isEmpty(paramsList)) {
			return;
		}
		// 填充定薪调薪项目的定薪固定项到定调薪记录的定薪固定项字段，避免定调薪记录载入的数据非空时定薪固定项为空
		completeFixeditem(paramsList);
		// 填充定薪主数据bo并且对比定调薪主版本是否存在，不存在返回异常信息，存在则回显薪酬调整文件版本到定调薪记录
		completeFieldBo(paramsList);
		// The error map is discarded, so unmatched records are still saved. The side effect of
		// setting salaryadjfilevid on matched records still applies.
		this.matchAdjFileVersion(paramsList);
		// Unlike the bill flow, file ids are not filtered for null here.
		Set<Long> adjFileBoIdSets = paramsList.stream().map(DecAdjSalaryEntity::getSalaryadjfileId).collect(Collectors.toSet());
		DynamicObject[] decideAdjSalaryObjs = this.adjFileDomainService.queryDecideAdjSalaryObj(adjFileBoIdSets, true);
		//查询定调薪记录续距离最小 生效时间大于下一天为禁用的版本数据
		Map<String, DynamicObject> minBsedDyMap = getMinBsedDyMap(adjFileBoIdSets);
		// 按调整归属区分
		Map<AdjAttributionType, List<DecAdjSalaryEntity>> groupByType = paramsList.stream()
				.collect(Collectors.groupingBy(DecAdjSalaryEntity::getBillType));
		Table<Long, Long, DynamicObject> oldDataTable = HashBasedTable.create();
		DynamicObject decAdjDyn = null;
		//查询更新的数据如果已经保存了，则使用已经保存的版本数据处理
		for (DynamicObject fileObject : decideAdjSalaryObjs) {
			Long salaryAdjFileId = fileObject.getLong("salaryadjfile.id");
			Long standarditemId = fileObject.getLong("standarditem.id");
			decAdjDyn = oldDataTable.get(salaryAdjFileId, standarditemId);
			if (decAdjDyn == null) {
				decAdjDyn = fileObject;
			}
			oldDataTable.put(salaryAdjFileId, standarditemId, decAdjDyn);
		}
		List<DynamicObject> needSaveList = new ArrayList<>(10); //无bo则需要保存的集合
		List<DynamicObject> needNewHisList = new ArrayList<>(10); //需保存时间性版本或者批量生成主版本数据的集合
		List<DynamicObject> relPersonDys = new ArrayList<>(10);
		List<DynamicObject> eventDynList = new ArrayList<>(10);
		String event = decAdjSalaryEvent.getEvent();
		DynamicObject eventDyn = this.adjFileDomainService.queryByEvent(event);//查询事件标识在定调薪事件表中有无记录
		Long eventPkId = 0L;
		if (null == eventDyn) {//如果没有记录,事件标识是新的，没保存数据，需要生成事件记录，并记录其pkid
			eventPkId = genEventDyn(event, eventDynList, null, decAdjSalaryEvent.getNeedRepush());
		} else {
			eventPkId = eventDyn.getLong("id");
		}
		String dataSource = null;
		if (oldDataTable.isEmpty()) { // 数据库无版本数据,直接全量生成bo,主版本,bos等
			int relPersonPkIdSize = this.getRelPersonPkIdSize(paramsList);
			long[] relPersonIds = this.adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);//循环外面申请
			relPersonPkIdSize--;
			for (int i = 0; i < paramsList.size(); i++) {
				DecAdjSalaryEntity entity = paramsList.get(i);
				List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = entity.getSalaryAdjRecordRelPersonDynEntities();
				if (salaryAdjRecordRelPersonDynEntities != null) {
					for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
						DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
						DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
						Long personPkId = relPersonIds[relPersonPkIdSize--];
						if (relpersonDyn != null) {
							relpersonDyn.set("id", personPkId);
							relPersonDys.add(relpersonDyn);
						}
						DynamicObject decAdjSalDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
						SWCHisBaseDataHelper.transferDynamicObject(salaryAdjRecord, decAdjSalDyn, null, null);
						decAdjSalDyn.set("relpersonid", personPkId);
						completeHisVersion(needSaveList, needNewHisList, decAdjSalDyn);
						if (dataSource == null) {
							dataSource = salaryAdjRecord.getString("datasource");
						}
					}
				}
			}
		} else {
			//定薪生效版本
			List<DecAdjSalaryEntity> decideList = groupByType.get(AdjAttributionType.DECATTRTYPE);
			if (CollectionUtils.isNotEmpty(decideList)) {
				int relPersonPkIdSize = this.getRelPersonPkIdSize(decideList);
				long[] relPersonIds = this.adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
				relPersonPkIdSize--;
				for (int i = 0; i < decideList.size(); i++) {
					DecAdjSalaryEntity decEntity = decideList.get(i);
					Long salaryadjfileId = decEntity.getSalaryadjfileId();
					Long bussinessId = decEntity.getBussinessId();
					List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = decEntity.getSalaryAdjRecordRelPersonDynEntities();
					if (!oldDataTable.containsRow(salaryadjfileId)) { //文件不存在,则生成定调薪版本,然后生成一版主版本数据
						if (salaryAdjRecordRelPersonDynEntities != null) {
							for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
								DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
								DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
								Long personPkId = relPersonIds[relPersonPkIdSize--];
								if (relpersonDyn != null) {
									relpersonDyn.set("id", personPkId);
									relPersonDys.add(relpersonDyn);
								}
								if (null == salaryadjfileId) {
									continue;
								}
								salaryAdjRecord.set("relpersonid", personPkId);
								completeHisVersion(needSaveList, needNewHisList, salaryAdjRecord);
								if (dataSource == null) {
									dataSource = salaryAdjRecord.getString("datasource");
								}
							}
						}
					} else { //文件存在
						Map<Long, DynamicObject> oldItemMap = oldDataTable.row(salaryadjfileId); //bo的生效数据
						List<DynamicObject> salaryAdjRecords = new ArrayList<>(10);
						for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
							DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
							salaryAdjRecords.add(salaryAdjRecord);
							salaryAdjRecord.set("bussinessid", bussinessId);
							DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
							if (relpersonDyn != null) {
								Long personPkId = relPersonIds[relPersonPkIdSize--];
								relpersonDyn.set("id", personPkId);
								salaryAdjRecord.set("relpersonid", personPkId);
								relPersonDys.add(relpersonDyn);
							}
						}
						List<DynamicObject> curItemDyByAsc = this.adjFileDomainService.getSortedBsedByAsc(salaryAdjRecords.toArray(new DynamicObject[0]));
						dataSource = dealDecideVersion(curItemDyByAsc, oldItemMap, needSaveList, needNewHisList, dataSource, minBsedDyMap);
					}
				}
			}
			//调薪生效版本
			List<DecAdjSalaryEntity> adjList = groupByType.get(AdjAttributionType.ADJATTRTYPE);
			if (CollectionUtils.isNotEmpty(adjList)) {
				int relPersonPkIdSize = this.getRelPersonPkIdSize(adjList);
				long[] relPersonIds = this.adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);//循环外面申请
				relPersonPkIdSize--;
				for (int i = 0; i < adjList.size(); i++) {
					DecAdjSalaryEntity adjSalaryEntity = adjList.get(i);
					Long salaryadjfileId = adjSalaryEntity.getSalaryadjfileId();
					List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = adjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
					if (salaryAdjRecordRelPersonDynEntities != null) {
						for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
							DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
							Long personPkId = relPersonIds[relPersonPkIdSize--];
							if (relpersonDyn != null) {
								relpersonDyn.set("id", personPkId);
								relPersonDys.add(relpersonDyn);
							}
							DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
							salaryAdjRecord.set("status", "C");
							salaryAdjRecord.set("enable", "1");
							salaryAdjRecord.set("relpersonid", personPkId);
							Long standarditemId = salaryAdjRecord.getLong("standarditem.id");
							DynamicObject oldItemDyn = oldDataTable.get(salaryadjfileId, standarditemId);
							if (null == oldItemDyn) {
								completeHisVersion(needSaveList, needNewHisList, salaryAdjRecord);
							} else {
								salaryAdjRecord.set("boid", oldItemDyn.getLong("boid"));
								needNewHisList.add(salaryAdjRecord);
								// The record is added as an enabled version first; a disabled
								// version covering any gap up to the earliest stored version may
								// then follow it.
								completeVersionWhenRevisionAddNew(needNewHisList, minBsedDyMap, salaryAdjRecord, oldItemDyn);
							}
							if (dataSource == null) {
								dataSource = salaryAdjRecord.getString("datasource");
							}
						}
					}
				}
			}
		}
		if (CollectionUtils.isNotEmpty(eventDynList)) {
			eventDynList.get(0).set("eventtype", dataSource);
			adjFileDomainService.saveDecAdjEvent(eventDynList);
		}
		this.adjFileDomainService.saveRelPerson(relPersonDys);
		if (CollectionUtils.isNotEmpty(needSaveList)) {
			logger.info("saveTimeVersionForRevisionAddNew needSaveList size is {}", needSaveList.size());
			OperationResult operationResult = this.adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
			boolean success = operationResult.isSuccess();
			logger.info("saveTimeVersionForRevisionAddNew saveop isSuccess:{}", success);
			if (!success) {
				String msg = operationResult.getMessage();
				logger.info("saveTimeVersionForRevisionAddNew saveop false msg is {}", msg);
				List<IOperateInfo> operateInfos = operationResult.getAllErrorOrValidateInfo();
				Set<String> errMsg = new HashSet<>(16);
				for (IOperateInfo operateInfo : operateInfos) {
					errMsg.add(operateInfo.getMessage());
				}
				logger.info("saveTimeVersionForRevisionAddNew saveop getAllErrorOrValidateInfo msg is {}", SerializationUtils.toJsonString(errMsg));
				throw new KDBizException(msg);
			}
		}
		if (!needNewHisList.isEmpty()) {
			for (int i = 0; i < needNewHisList.size(); i++) {
				DynamicObject dynamicObject = needNewHisList.get(i);
				logger.info("saveTimeVersionForRevisionAddNew needNewHisList param: size is {}, needNewHisList{}: bsed is{}, bsled is {}, enable is {},fileid is {}", needNewHisList.size(), i
						, dynamicObject.getDate("bsed"), dynamicObject.getDate("bsled"), dynamicObject.get("enable"), dynamicObject.get("salaryadjfile.id"));
			}
			checkHisResponse(BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId));
		}
		logger.info("saveTimeVersionForRevisionAddNew begain generateSyncDataFromRec");
		ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size());
		record.addAll(needSaveList);
		record.addAll(needNewHisList);
		SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, record, relPersonDys);
	}

	/**
	 * Loads every version of the given files, sorts them by bsed, and groups them by file and then
	 * by item. groupingBy keeps the sorted order inside each list. A pair gets an entry, keyed
	 * "fileId-itemId", holding its earliest version only when the scan ends with the flag false.
	 */
	private Map<String, DynamicObject> getMinBsedDyMap(Set<Long> adjFileBoIdSets) {
		//查询定调薪记录续距离最小 生效时间大于下一天为禁用的版本数据
		DynamicObject[] allRecordDys = adjFileDomainService.queryAllVersionDecideAdjSalaryObjsByFileBoId(adjFileBoIdSets);
		Map<Long, Map<Long, List<DynamicObject>>> sortedMap = Arrays.stream(allRecordDys).sorted(Comparator.comparing(dy -> dy.getDate("bsed")))
				.collect(Collectors.groupingBy(dy -> dy.getLong("salaryadjfile.id"),
						Collectors.groupingBy(dy -> dy.getLong("standarditem.id"))));
		Map<String, DynamicObject> minBsedDyMap = Maps.newHashMapWithExpectedSize(allRecordDys.length);
		for (Map.Entry<Long, Map<Long, List<DynamicObject>>> outerEntry : sortedMap.entrySet()) {
			Long salaryAdjFileId = outerEntry.getKey();
			Map<Long, List<DynamicObject>> itemIdToRecordDyMap = outerEntry.getValue();
			for (Map.Entry<Long, List<DynamicObject>> innerEntry : itemIdToRecordDyMap.entrySet()) {
				Long standardItemId = innerEntry.getKey();
				List<DynamicObject> sortedRecordDyList = innerEntry.getValue();
				boolean hasEnableVersion = true;
				for (DynamicObject dynamicObject : sortedRecordDyList) {
					String enable = dynamicObject.getString("enable");
					String dataStatus = dynamicObject.getString("datastatus");
					// && binds tighter than ||, so the flag drops on any enable "0" row or on an
					// enable "1" row whose datastatus is "-4".
					if ("0".equals(enable) || "1".equals(enable) && "-4".equals(dataStatus)) {
						hasEnableVersion = false;
					}
					// The first enable "1" row with datastatus "2", "1" or "0" ends the scan with
					// the flag true. Example: [v1 enable0, v2 enable1 ds1] gives no entry, while
					// [v1 enable0, v2 enable0] stores v1.
					if ("1".equals(enable) && ("2".equals(dataStatus) || "1".equals(dataStatus) || "0".equals(dataStatus))) {
						hasEnableVersion = true;
						break;
					}
				}
				if (!hasEnableVersion) {
					String combineKey = String.valueOf(salaryAdjFileId) + "-" + String.valueOf(standardItemId);
					minBsedDyMap.put(combineKey, sortedRecordDyList.get(0));
				}
			}
		}
		return minBsedDyMap;
	}

	/**
	 * @description 填充时间性版本，当末版本的bsled不等于最大日期时候则创建新主版本
	 * @param needSaveList 主版本list
	 * @param needNewHisList 历史版本list
	 * @param decAdjSalDyn 数据
	 */
	private static void completeHisVersion(List<DynamicObject> needSaveList, List<DynamicObject> needNewHisList, DynamicObject decAdjSalDyn) {
		Date bsled = decAdjSalDyn.getDate("bsled");
		if (bsled != null  && bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) < 0) {
			long newBoid = DB.genLongId("T_HCDM_SALARYADJRECORD");
			// 主版本应当写入对应版本数据以保证查询结果可获取全部字段
			DynamicObject addNewRecordData = (DynamicObject) cloneUtils.clone(decAdjSalDyn);
			addNewRecordData.set("bsled", SWCDateTimeUtils.getMaxBsled());
			addNewRecordData.set("boid", newBoid);
			addNewRecordData.set("id", newBoid);
			needSaveList.add(addNewRecordData);

			decAdjSalDyn.set("bsed", SWCDateTimeUtils.addDay(bsled, 1L));
			decAdjSalDyn.set("bsled", SWCDateTimeUtils.getMaxBsled());
			decAdjSalDyn.set("enable", "0");
			decAdjSalDyn.set("boid", newBoid);
			needNewHisList.add(decAdjSalDyn);
		} else if (bsled == null || bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) == 0) {
			needSaveList.add(decAdjSalDyn);
		}
	}

	/**
	 * 统计需要生成主键的关联人员数量
	 *
	 * @param paramsList
	 * @return int
	 */
	private int getRelPersonPkIdSize(List<DecAdjSalaryEntity> paramsList) {
		// Counts only entries with a non-null related-person object and skips null entry lists.
		// The callers size the person-id block from this count.
		int relPersonPkIdSize = 0;
		for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
			List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
			if (salaryAdjRecordRelPersonDynEntities != null) {
				for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
					DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
					if (relpersonDyn != null) {
						relPersonPkIdSize++;
					}

				}
			}
		}
		return relPersonPkIdSize;
	}

	/**
	 * Delegates to the domain service and returns the event string it produces.
	 */
	public String beginEvent(String type) {
		return adjFileDomainService.beginEvent(type);
	}

	/**
	 * After the domain service ends the events, a task on the async push pool polls the event rows
	 * once a second, up to 100 times. It triggers the sync push as soon as rows exist and all of
	 * them have eventstatus "1". An empty result keeps it waiting, and running out of attempts
	 * only logs a warning.
	 */
	public void endEvent(Collection<String> event) {
		adjFileDomainService.endEvent(event);
		SWCThreadPoolFactory.getAsyncPushThreadpool().execute(() -> {
			SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
			QFilter[] filters = new QFilter[]{new QFilter("event", "in", event)};
			for (int i = 0; i < 100; i++) {
				DynamicObject[] eventDys = serviceHelper.query("eventstatus", filters);
				if (ArrayUtils.isNotEmpty(eventDys)) {
					DynamicObject matchobj = Arrays.stream(eventDys).filter(obj -> !"1".equals(obj.getString("eventstatus"))).findFirst().orElse(null);
					if (matchobj == null) {
						SalaryAdjSyncFacade.triggerPushSyncData(event);
						return;
					}
				}
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException ex) {
					// Restores the interrupt flag instead of propagating it, so the loop carries
					// on to its next attempt.
					Thread.currentThread().interrupt();
				}
			}
			logger.warn("SalaryAdjSyncFacade.triggerPushSyncData skiped for data not ready");
		});
	}

	/**
	 * Builds an event row with a freshly allocated id, the current time, eventstatus "0", and
	 * needrepush defaulting to "0" when null. The row is only appended to eventDynList; the caller
	 * decides whether and when to save it. The returned id is used as eventPkId by all later
	 * saves.
	 */
	public Long genEventDyn(String event, List<DynamicObject> eventDynList, String eventType, String needRepush) {
		DynamicObject decideAdjEvent = adjFileDomainService.generateEmptyDecideAdjEvent();
		long[] eventPkIds = this.adjFileDomainService.genEventPkId(1);
		Long eventPkId = eventPkIds[0];
		decideAdjEvent.set("id", eventPkId);
		decideAdjEvent.set("event", event);
		decideAdjEvent.set("eventtype", eventType);
		decideAdjEvent.set("eventdate", new Date());
		decideAdjEvent.set("eventstatus", "0");
		decideAdjEvent.set("needrepush", needRepush == null ? "0" : needRepush);
		eventDynList.add(decideAdjEvent);
		return eventPkId;
	}

	/**
	 * 处理定薪版本的update和add
	 *
	 * @param curItemDyByAsc 当前这一组版本数据
	 * @param oldItemMap     key=标准项id
	 * @param needSaveList   需要更新的主版本集合
	 * @param newHisList     需要更新的末版本的线距离版本，和新增版本集合
	 */
	private String dealDecideVersion(List<DynamicObject> curItemDyByAsc, Map<Long, DynamicObject> oldItemMap,
			List<DynamicObject> needSaveList, List<DynamicObject> newHisList, String dataSource, Map<String, DynamicObject> minBesdDyMap) {
		// The earliest start in the group. The list is assumed to be sorted ascending, so index 0
		// holds it.
		Date minBsed = curItemDyByAsc.get(0).getDate("bsed");
		for (int i = 0; i < curItemDyByAsc.size(); i++) {
			DynamicObject curItemObj = curItemDyByAsc.get(i);
			Date bsed = curItemObj.getDate("bsed");
			Long itemId = curItemObj.getLong("standarditem.id");
			DynamicObject oldItemDyObj = oldItemMap.get(itemId);
			if (dataSource == null) {
				dataSource = curItemObj.getString("datasource");
			}
			// An item with no stored version is treated as new data and goes through
			// completeHisVersion. It gets a new boid and its stored neighbours are not touched.
			if (null == oldItemDyObj) {//新增的变更不变更bo
				completeHisVersion(needSaveList, newHisList, curItemObj);
			} else if (SWCDateTimeUtils.getDayDate(minBsed).compareTo(SWCDateTimeUtils.getDayDate(bsed)) == 0) {//在同一个BO的一批版本中，生效时间为同一天,直接生成后面的对应标准项版本,且bo不变
				DynamicObject hisDyn = genEnableVersion(oldItemDyObj, curItemObj);
				newHisList.add(hisDyn);
				completeVersionWhenRevisionAddNew(newHisList, minBesdDyMap, curItemObj, oldItemDyObj);
			} else {//生效时间不一样,需要截线
				// A record starting later than the group's first day leaves a hole. The stored
				// item is closed with a disabled version from minBsed to the day before this
				// record starts. Example: minBsed day 1 and this record starts on day 5, giving a
				// disabled version from day 1 to day 4 and then the enabled version from day 5.
				DynamicObject disableHisDyn = genDisableVersion(minBsed, SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsed, -1L)), oldItemDyObj);
				DynamicObject hisDyn = genEnableVersion(oldItemDyObj, curItemObj);
				newHisList.add(disableHisDyn);
				newHisList.add(hisDyn);
			}
		}
		//之前版本有,现在没有的数据
		Set<Long> curItemIdSet = curItemDyByAsc.stream().map(object -> object.getLong("standarditem.id")).collect(Collectors.toSet());
		Collection<DynamicObject> oldItemDys = oldItemMap.values();
		List<DynamicObject> oldWithOutCurItemDys = new ArrayList<>(10);
		for (DynamicObject oldItem : oldItemDys) {
			Long oldItemId = oldItem.getLong("standarditem.id");
			if (!curItemIdSet.contains(oldItemId)) {
				oldWithOutCurItemDys.add(oldItem);
			}
		}
		if (CollectionUtils.isNotEmpty(oldWithOutCurItemDys)) {
			Date defaultMaxDate = getDefaultMaxDate();
			for (DynamicObject oldItemDyObj : oldWithOutCurItemDys) {
				DynamicObject newHisDyn = genDisableVersion(minBsed, defaultMaxDate, oldItemDyObj);
				newHisList.add(newHisDyn);
			}
		}
		return dataSource;
	}

	/**
	 * Adds a disabled version between a record's bsled and the earliest version of a file-item
	 * pair listed in minBsedDyMap, so no uncovered days remain. The version is added only when
	 * bsled is more than one day before that earliest bsed. Example: bsled day 10 and earliest
	 * bsed day 20 give a disabled version from day 11 to day 19; bsled day 19 adds nothing. A null
	 * map or a null bsled adds nothing.
	 */
	private void completeVersionWhenRevisionAddNew(List<DynamicObject> newHisList, Map<String, DynamicObject> minBsedDyMap, DynamicObject curItemObj, DynamicObject oldItemDyObj) {
		long salaryAdjFileBoId = curItemObj.getLong("salaryadjfile.id");
		long standardItemId = curItemObj.getLong("standarditem.id");
		if (minBsedDyMap != null) {
			// Must match the "fileId-itemId" key format built in getMinBsedDyMap.
			String combineKey = String.valueOf(salaryAdjFileBoId) + "-" + String.valueOf(standardItemId);
			DynamicObject minDisAbleRecordDy = minBsedDyMap.get(combineKey);
			if (minDisAbleRecordDy != null) {
				Date currentBsled = curItemObj.getDate("bsled");
				Date recordMinBsed = minDisAbleRecordDy.getDate("bsed");
				if (currentBsled != null  && currentBsled.compareTo(SWCDateTimeUtils.addDay(recordMinBsed, -1L)) < 0) {
					DynamicObject disableHisDyn = genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(currentBsled, 1L)),
							SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(recordMinBsed, -1L)), oldItemDyObj);
					newHisList.add(disableHisDyn);
				}
			}
		}
	}

	/**
	 * Copies every field of the source except id and iscurrentversion into a new object, then
	 * forces the given range, enable "0" and the source's boid. The missing id leaves it to the
	 * time-version save to assign one.
	 */
	private DynamicObject genDisableVersion(Date minBsed, Date bsled, DynamicObject oldItemDyObj) {
		DynamicObject disableHisDyn = this.adjFileDomainService.generateEmptyDecideAdjSalary();
		Set<String> ignoreField = new HashSet<>(16);
		ignoreField.add("iscurrentversion");
		ignoreField.add("id");
		SWCHisBaseDataHelper.transferDynamicObject(oldItemDyObj, disableHisDyn, ignoreField, null);
		disableHisDyn.set("bsed", minBsed);
		disableHisDyn.set("bsled", bsled);
		disableHisDyn.set("enable", "0");
		disableHisDyn.set("boid", oldItemDyObj.getLong("boid"));
		return disableHisDyn;
	}

	/**
	 * Copies the record except id and iscurrentversion and sets status "C" and enable "1". Callers
	 * set boid and id themselves afterwards.
	 */
	private DynamicObject genEnableVersion(DynamicObject curItemDyObj) {
		DynamicObject hisDyn = this.adjFileDomainService.generateEmptyDecideAdjSalary();
		Set<String> ignoreField = new HashSet<>(16);
		ignoreField.add("id");
		ignoreField.add("iscurrentversion");
		SWCHisBaseDataHelper.transferDynamicObject(curItemDyObj, hisDyn, ignoreField, null);
		hisDyn.set("status", "C");
		hisDyn.set("enable", "1");
		return hisDyn;
	}

	/**
	 * Stored fields are copied first and current fields second, so wherever the second copy writes
	 * a field, the current record's value wins. The stored boid is forced afterwards so the new
	 * version joins the stored BO.
	 */
	private DynamicObject genEnableVersion(DynamicObject oldItemDyObj, DynamicObject curItemDyObj) {
		DynamicObject hisDyn = this.adjFileDomainService.generateEmptyDecideAdjSalary();
		Set<String> ignoreField = new HashSet<>(16);
		ignoreField.add("id");
		ignoreField.add("iscurrentversion");
		SWCHisBaseDataHelper.transferDynamicObject(oldItemDyObj, hisDyn, ignoreField, null);
		SWCHisBaseDataHelper.transferDynamicObject(curItemDyObj, hisDyn, ignoreField, null);
		hisDyn.set("status", "C");
		hisDyn.set("enable", "1");
		hisDyn.set("boid", oldItemDyObj.getLong("boid"));
		return hisDyn;
	}

	/**
	 * 获取到达当前生效日期的最新定调薪记录
	 *
	 * @param fileItemIdMap
	 * @return Map<Long, Map < Long, DynamicObject>> 文件BOId-标准项ID-数据
	 */
	public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(Map<Long, Set<Long>> fileItemIdMap) {
		return adjFileDomainService.getLatestDecAdjSalary(fileItemIdMap, true);
	}

	/**
	 * 获取当前生效日期的生效版本
	 *
	 * @param selProps
	 * @param fileItemIdMap
	 * @return
	 */
	public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(String selProps, Map<Long, Set<Long>> fileItemIdMap) {
		return this.adjFileDomainService.getLatestDecAdjSalary(selProps, fileItemIdMap, true);
	}

	/**
	 * 获取到达date时间的最近的版本
	 *
	 * @param type                      0:获取到达date时刻的最近生效的版本 1:获取到达date时刻的最近禁用的版本 None:获取到达date时刻的最近版本
	 * @param fileItemRecordIdBsedMap   <fileId,<itemId, <uniqueJobId,date>>>
	 * @return <fileId, <itemId,DynamicObject>>
	 */
	public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalaryByBsed(Map<Long, Map<Long, Pair<Long, Date>>> fileItemRecordIdBsedMap, String type) {
		return adjFileDomainService.getLatestDecAdjSalaryByBsed(fileItemRecordIdBsedMap, type);
	}

	public Map<String, List<DynamicObject>> getInfluencedHisDataByFileBoidAndItemId(List<DynamicObject> dynamicObjects) {
		return adjFileDomainService.getInfluencedHisDataByFileBoidAndItemId(dynamicObjects);
	}

	/**
	 * 获取有影响的最大生效日
	 *
	 * @param fileBOIds
	 * @return key：文件BOId；value：最大生效日及其来源（文件基本信息或者历史变更记录）
	 */
	@Deprecated
	public Map<Long, AdjFileMaxDateEntity> getMaxBsedOfFileForDecBill(Collection<Long> fileBOIds) {
		// For each file, chooses the later of two dates: the day the file becomes effective again
		// after a disabled span, or the max record bsed. The chosen date is tagged with the part
		// it came from (baseInfo or salaryadjrecord).
		Map<Long, DynamicObject> fileMap = queryFileBizInfo("id,bsed,bsled,datastatus,enable", fileBOIds);
		// key:文件boId,value:禁用数据中生效日期最大的一条记录
		Map<Long, DynamicObject> maxDisableDy = getMaxDisableDate("hcdm_adjfileinfo", fileBOIds);
		//key:文件BOID, value:最大生效日
		Map<Long, Date> maxBsedOfFileMap = adjFileDomainService.getMaxBsedOfFile(fileBOIds);
		Map<Long, AdjFileMaxDateEntity> resultMap = Maps.newHashMapWithExpectedSize(fileBOIds.size());
		for (Long fileBOId : fileBOIds) {
			DynamicObject maxDisableDyn = maxDisableDy.get(fileBOId);
			Date date = maxBsedOfFileMap.get(fileBOId);
			// Without a qualifying disabled version the record date is used as it is, which is
			// null when the file has no records.
			if (null == maxDisableDyn) {// 新增
				AdjFileMaxDateEntity entity = new AdjFileMaxDateEntity(date, SalaryAdjFilePartEnum.salaryadjrecord);
				resultMap.put(fileBOId, entity);
				continue;
			}
			Date maxDisableBsled = maxDisableDyn.getDate("bsled");
			// A disabled version ending before the max lose-effect date means the file restarts
			// the next day. Example: disabled until day 9 gives restart day 10. A record max of
			// day 12 then wins as salaryadjrecord. A record max of day 10 returns day 10 as
			// baseInfo, because dayAfter is strict.
			if (!SWCDateTimeUtils.dayEquals(SWCBaseUtils.getMaxLoseEffectDate(), maxDisableBsled)) {//文件失效
				// 生效日存在空档，比对空档和最大生效日的大小
				Date fileEnableBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(maxDisableBsled, 1L));

				AdjFileMaxDateEntity entity = null;// get中间空档的生效日和最大生效日的大数
				if (SWCDateTimeUtils.dayAfter(date, fileEnableBsed)) {
					entity = new AdjFileMaxDateEntity(date, SalaryAdjFilePartEnum.salaryadjrecord);
				} else {
					entity = new AdjFileMaxDateEntity(fileEnableBsed, SalaryAdjFilePartEnum.baseInfo);
				}
				resultMap.put(fileBOId, entity);
				continue;
			}
			// 文件有效，可能在有效期内暂停了
			DynamicObject fileBODyn = fileMap.get(fileBOId);
			Date bsed = fileBODyn.getDate("bsed");
			String dataStatus = fileBODyn.getString("datastatus");
			// Only a file with datastatus "0" gets an entry here, holding the later of its bsed
			// and the record max. Files with any other status are left out of the result.
			if (SWCStringUtils.equals("0", dataStatus)) {
				AdjFileMaxDateEntity entity = null;
				if (SWCDateTimeUtils.dayAfter(date, bsed)) {
					entity = new AdjFileMaxDateEntity(date, SalaryAdjFilePartEnum.salaryadjrecord);
				} else {
					entity = new AdjFileMaxDateEntity(bsed, SalaryAdjFilePartEnum.baseInfo);
				}
				resultMap.put(fileBOId, entity);
			}
		}
		return resultMap;

	}

	/**
	 * 当前生效日期的定调薪记录
	 *
	 * @param fileIds
	 * @param isHistoryPage 是否为历史子页面调用
	 * @param itemId        标准项ID
	 * @return key：固定项/自定义项名称 value：对应的定调薪记录
	 */
	public Map<Long, List<DynamicObject>> getCurDateItemVersion(Collection<Long> fileIds, Object isHistoryPage,
			Long itemId) {
		return this.adjFileDomainService.getCurDateItemVersion(fileIds, isHistoryPage, itemId);
	}

	/**
	 * 获取文件中定调薪记录的有效的所有日期范围集合
	 *
	 * @param filId
	 * @param isShowLogicdelete 是否展示已删除
	 * @return 返回有效范围内的每划分日期范围的定调薪项版本
	 */
	public List<Map<Date, List<DynamicObject>>> getAllDateVersion(Long filId, boolean isShowLogicdelete,
			Object isHistoryPage) {
		return adjFileDomainService.getAllDateVersion(filId, isShowLogicdelete, isHistoryPage);
	}

	/**
	 * @param fields
	 * @param adjFileIds
	 * @return
	 */
	public Map<Long, DynamicObject> queryFileBizInfo(String fields, Collection<Long> adjFileIds) {
		// The domain method takes the ids before the field list, so the arguments are swapped
		// here.
		return this.adjFileDomainService.queryFileBizInfo(adjFileIds, fields);
	}

	/**
	 * 根据人员薪酬调整文件BO查询名下的定调薪记录（包含时间型版本）
	 *
	 * @param fileKeySet
	 * @return Map<Long, List < DynamicObject>>
	 */
	public Map<Long, List<DynamicObject>> getDecideAdjSalaryObj(Collection<Long> fileKeySet,
			boolean withCurrentVersion) {
		DynamicObject[] decideAdjSalaryObj = this.adjFileDomainService.queryDecAdjReocrdByFileBOIds(fileKeySet,
				withCurrentVersion);
		// Groups the records by file id; files without records are absent from the map.
		return Arrays.stream(decideAdjSalaryObj)
				.collect(Collectors.groupingBy(object -> object.getLong("salaryadjfile.id")));
	}

	/**
	 * 获取文件关联的所有的项目的主bo
	 *
	 * @param fileIds
	 * @return
	 */
	public Set<Long> getAllItemBOId(Collection<Long> fileIds) {
		DynamicObject[] decideAdjSalaryObjs = this.adjFileDomainService.queryDecideAdjSalaryObj(fileIds, true);
		Set<Long> itemBOIds = new HashSet<>(16);
		// A null or empty query result gives an empty set.
		if (null != decideAdjSalaryObjs && decideAdjSalaryObjs.length > 0) {
			for (DynamicObject itemObj : decideAdjSalaryObjs) {
				itemBOIds.add(itemObj.getLong("boid"));
			}
		}
		return itemBOIds;
	}

	public DynamicObjectCollection queryDecideSalaryByEmployeeId(Long employeeId, Long itemId) {
		// Each file found for the employee is mapped to a one-element set containing itemId. The
		// latest record per file is then flattened into one collection, which holds at most one
		// row per file.
		DynamicObjectCollection adjFileCol = this.adjFileDomainService.queryAdjFileColByEmployeeId("boid", employeeId);
		if (adjFileCol.isEmpty()) {
			return new DynamicObjectCollection();
		}
		Map<Long, Set<Long>> fileItemIdMap = Maps.newHashMapWithExpectedSize(adjFileCol.size());
		adjFileCol.forEach(file -> fileItemIdMap.put(file.getLong("boid"), Sets.newHashSet(new Long[] {itemId})));
		Map<Long, Map<Long, DynamicObject>> map = this.adjFileDomainService.getLatestDecAdjSalary(fileItemIdMap, false);
		DynamicObjectCollection itemCol = new DynamicObjectCollection();
		map.forEach((fileId, itemMap) -> itemMap.forEach((item, data) -> itemCol.add(data)));
		return itemCol;
	}

	public Set<Long> getSalaryStdVidByFileId(Long fileId) {
		DynamicObject[] decAdjSalaryObjs = this.adjFileDomainService.queryDecideAdjSalaryObj(Sets.newHashSet(new Long[] {fileId}), true);
		if (null != decAdjSalaryObjs && decAdjSalaryObjs.length > 0) {
			// Returns the distinct salarystd.id values of the file's records, or an empty set when
			// none exist.
			return Arrays.stream(decAdjSalaryObjs).map(object -> object.getLong("salarystd.id")).collect(Collectors.toSet());
		}
		return new HashSet<>();
	}

	/**
	 * 获取有影响的最大生效日
	 *
	 * @param fileItemIdMap
	 * @return
	 */
	@Deprecated
	public Map<Long, Map<Long, AdjFileMaxDateEntity>> getMaxBsedOfFileForAdjBill(Map<Long, Set<Long>> fileItemIdMap) {
		// The per-item form of getMaxBsedOfFileForDecBill. Each requested item gets the later of
		// the file's restart date and the item's latest bsed. Files with no latest records get an
		// empty inner map, not a missing entry.
		Set<Long> fileBOIds = fileItemIdMap.keySet();
		Map<Long, DynamicObject> fileMap = queryFileBizInfo("id,bsed,bsled,datastatus,enable", fileBOIds);
		// key:文件boId,value:禁用数据中生效日期最大的一条记录
		Map<Long, DynamicObject> maxDisableDy = getMaxDisableDate("hcdm_adjfileinfo", fileBOIds);
		Map<Long, Map<Long, DynamicObject>> latestDecAdjSalaryMap = this.adjFileDomainService.getLatestDecAdjSalary("id,standarditem.id,datastatus,enable,bsed,salaryadjfile.id", fileItemIdMap, true);
		Map<Long, Map<Long, AdjFileMaxDateEntity>> resultMap = Maps.newHashMapWithExpectedSize(fileBOIds.size());
		for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
			Long fileBOId = entry.getKey();
			Map<Long, DynamicObject> itemDyObjMap = latestDecAdjSalaryMap.get(fileBOId);
			Map<Long, AdjFileMaxDateEntity> subMapOfCurMap = resultMap.computeIfAbsent(fileBOId, aLong -> Maps.newHashMap());
			if (null == itemDyObjMap) {
				continue;
			}
			DynamicObject maxDisableDyn = maxDisableDy.get(fileBOId);

			Set<Long> itemIds = entry.getValue();
			for (Long itemId : itemIds) {
				// 获取每一项中生效日期最大
				DynamicObject itemDyn = itemDyObjMap.get(itemId);
				if (null == maxDisableDyn) {
					if (null == itemDyn) {
						// Without a disabled span and without a record, the item falls back to the
						// minimum effect date.
						subMapOfCurMap.put(itemId, new AdjFileMaxDateEntity(SWCBaseUtils.getMinEffectDate(), SalaryAdjFilePartEnum.salaryadjrecord));
					} else {
						subMapOfCurMap.put(itemId, new AdjFileMaxDateEntity(itemDyn.getDate("bsed"), SalaryAdjFilePartEnum.salaryadjrecord));
					}
					continue;
				}
				Date maxDisableBsled = maxDisableDyn.getDate("bsled");
				if (!SWCDateTimeUtils.dayEquals(SWCBaseUtils.getMaxLoseEffectDate(), maxDisableBsled)) {//文件失效
					// 生效日存在空档，比对空档和最大生效日的大小
					Date fileEnableBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(maxDisableBsled, 1L));
					if (null == itemDyn) {
						subMapOfCurMap.put(itemId, new AdjFileMaxDateEntity(fileEnableBsed, SalaryAdjFilePartEnum.baseInfo));
					} else {
						AdjFileMaxDateEntity entity = null;// get中间空档的生效日和最大生效日的大数
						Date itemBsedDate = itemDyn.getDate("bsed");
						if (SWCDateTimeUtils.dayAfter(itemBsedDate, fileEnableBsed)) {
							entity = new AdjFileMaxDateEntity(itemBsedDate, SalaryAdjFilePartEnum.salaryadjrecord);
						} else {
							entity = new AdjFileMaxDateEntity(fileEnableBsed, SalaryAdjFilePartEnum.baseInfo);
						}
						subMapOfCurMap.put(itemId, entity);
					}
					continue;
				}
				// 文件有效，可能在有效期内暂停了
				DynamicObject fileBODyn = fileMap.get(fileBOId);
				Date fileBsed = fileBODyn.getDate("bsed");
				String dataStatus = fileBODyn.getString("datastatus");
				// As in the file-level variant, only files with datastatus "0" produce item
				// entries on this path.
				if (SWCStringUtils.equals("0", dataStatus)) {
					if (null == itemDyn) {
						subMapOfCurMap.put(itemId, new AdjFileMaxDateEntity(fileBsed, SalaryAdjFilePartEnum.baseInfo));
					} else {
						AdjFileMaxDateEntity entity = null;
						Date itemBsedDate = itemDyn.getDate("bsed");
						if (SWCDateTimeUtils.dayAfter(itemBsedDate, fileBsed)) {
							entity = new AdjFileMaxDateEntity(itemBsedDate, SalaryAdjFilePartEnum.salaryadjrecord);
						} else {
							entity = new AdjFileMaxDateEntity(fileBsed, SalaryAdjFilePartEnum.baseInfo);
						}
						subMapOfCurMap.put(itemId, entity);
					}
				}
			}
		}
		return resultMap;
	}

	/**
	 * 定调薪初始化时间性版本
	 *
	 * @param initbatchId 初始批次Id
	 * @return String
	 */
	public String saveTimeVersionForInit(Long initbatchId) throws InterruptedException {
		// Processes one init batch in two passes. Records with a file are handled per chunk of up
		// to batchSize record ids. Records without a file are grouped by person and item keys and
		// handled per batch of up to batchSize keys. Each chunk or batch commits in its own new
		// transaction, so earlier batches stay committed when a later one throws. The returned
		// value is the event string, which is the batch id as text.
		QFilter qFilter = new QFilter("initbatch", "=", initbatchId);
		// 有薪酬调整文件的数据
		qFilter.and(new QFilter("salaryadjfile.id", "!=", 0));
		// 创建
		qFilter.and("status", "=", "A");
		// 有效性
		qFilter.and("datastatus", "in", CommonHcdmBizHelper.VALIDATE_DATA_STATUS);
		DynamicObject[] hasAdjFileRecordDatas = this.adjFileDomainService.queryDecAdjRecordByInitbatchId("id,salaryadjfile.id", qFilter);
		logger.info("hasAdjFileRecordDatas size is:{}", hasAdjFileRecordDatas.length);
		//有薪酬调整文件的分批
		List<Set<Long>> hasAdjFileBatchList = getBatchLists(hasAdjFileRecordDatas, "salaryadjfile.id");
		List<List<Long>> idBatchList = getBatchLists2(hasAdjFileRecordDatas);
		logger.info("hasAdjFileBatchList is {}", SerializationUtils.toJsonString(hasAdjFileBatchList));
		// 没有薪酬调整文件的数据
		String sql1 = "select e.fid as id, e.fstandarditemid as itemid, e.fsalaryadjfileid as fileid,"
				+ " t.fempnumber as fempnumber, t.forgid as forgid, t.fcountryid as fcountryid, t.fstdscmvid as fstdscmvid, s.fboid as fstdscmid"
				+ " from t_hcdm_salaryadjrecord e left join t_hcdm_decadjrelperson t on"
				+ " e.frelpersonid = t.fid"
				+ " left join t_hcdm_stdscm s on t.fstdscmvid = s.fid"
				+ " where e.fsalaryadjfileid = ? and e.finitbatchid = ? and e.fstatus= ? and e.fdatastatus in (?,?,?,?,?)";
		// Binds positionally to the placeholders: file id 0, the batch id, status "A", then the
		// five datastatus values.
		List<Object> sqlParams = Lists.newArrayList(0, initbatchId, "A", "-3", "0", "1", "2", " ");
		Map<Long, Long> stdScmVidToBOMap = Maps.newHashMapWithExpectedSize(16);
		List<Set<String>> noAdjFileBatchList = Lists.newArrayListWithExpectedSize(batchSize);
		Set<String> batchSet = null;
		Map<String, Set<Long>> keyStringRecordPkIdsMap = Maps.newHashMapWithExpectedSize(16);
		// The DataSet is closed by try-with-resources. Any failure while reading is logged and
		// rethrown as RuntimeException before any write has happened.
		try (DataSet queryDataSet = HCDMDbHelper.queryDataSet(sql1, sqlParams.toArray())) {
			while (queryDataSet.hasNext()) {
				Row row = queryDataSet.next();
				Long pkid = row.getLong("id");
				Long itemid = row.getLong("itemid");
				String empnumber = row.getString("fempnumber");
				Long orgid = row.getLong("forgid");
				Long countryid = row.getLong("fcountryid");
				Long stdscmVId = row.getLong("fstdscmvid");
				Long stdscmBoId = row.getLong("fstdscmid");
				// Records each scheme version id's BO id from the join, so handleNoAdjFileOneBatch
				// can turn the version ids it reads back into BO ids.
				stdScmVidToBOMap.put(stdscmVId, stdscmBoId);
				// Key order here is item, employee number, org, country, scheme BO. It groups
				// record ids only and is never compared with the keys built in
				// handleNoAdjFileOneBatch, which use a different order.
				String combinesKey = adjFileDomainService.generateKey(String.valueOf(itemid), empnumber, String.valueOf(orgid), String.valueOf(countryid), String.valueOf(stdscmBoId));
				Set<Long> recordPkIdSet = keyStringRecordPkIdsMap.computeIfAbsent(combinesKey, val -> Sets.newHashSet());
				recordPkIdSet.add(pkid);
				if (batchSet == null) {
					batchSet = Sets.newHashSetWithExpectedSize(batchSize);
				}
				batchSet.add(combinesKey);
				// Batches hold distinct keys, so every record sharing a key lands in the same
				// batch. A batch can therefore carry more than batchSize record ids. Example: 2500
				// keys give batches of 1000, 1000 and 500 keys.
				if (batchSet.size() == batchSize) {
					noAdjFileBatchList.add(batchSet);
					batchSet = Sets.newHashSetWithExpectedSize(batchSize);
				}
			}
			if (batchSet != null && batchSet.size() > 0) {
				noAdjFileBatchList.add(batchSet);
			}
		} catch (Exception exc) {
			logger.error("error in query ", exc);
			throw new RuntimeException(exc);
		}
		// 生成事件标识
		String event = String.valueOf(initbatchId);
		DynamicObject eventDyn = this.adjFileDomainService.queryByEvent(event);//查询事件标识在定调薪事件表中有无记录
		Long eventPkId = 0L;
		List<DynamicObject> eventDynList = new ArrayList<>(10);
		if (null == eventDyn) {//如果没有记录,事件标识是新的，没保存数据，需要生成事件记录，并记录其pkid
			eventPkId = this.genEventDyn(event, eventDynList, EventTypeEnum.INIT.getCode(), null);
		} else {
			eventPkId = eventDyn.getLong("id");
		}
		if (CollectionUtils.isNotEmpty(eventDynList)) {
			// The event row is committed in its own transaction before any batch runs, so it
			// persists even if a later batch fails.
			TXHandle required = TX.requiresNew();
			try {
				adjFileDomainService.saveDecAdjEvent(eventDynList);
				required.commit();
			} catch (Exception exc) {
				required.markRollback();
				throw new RuntimeException(exc);
			} finally {
				required.close();
			}
		}
		SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
		for (List<Long> recordIds : idBatchList) {
			QFilter fileIdFilter = new QFilter("id", "in", recordIds);
			DynamicObject[] allFieldRecordDyObjsWithFileId = service.getData("hcdm_salaryadjrecord", adjFileDomainService.getRecordSelectProperties(), new QFilter[]{fileIdFilter}, "", batchSize);
			logger.info("allFieldRecordDyObjsWithFileId size is:{}", allFieldRecordDyObjsWithFileId.length);
			handleHasAdjFileBatchData(eventPkId, recordIds, allFieldRecordDyObjsWithFileId);
		}
		for (Set<String> keyStringSet : noAdjFileBatchList) {
			Set<Long> recordPkIdSet = Sets.newHashSetWithExpectedSize(keyStringSet.size());
			for (String keyString : keyStringSet) {
				// Never null, because each key in a batch was first put into this map while
				// reading the query.
				recordPkIdSet.addAll(keyStringRecordPkIdsMap.get(keyString));
			}
			logger.info("recordPkIdSet size is{}, params is {}", recordPkIdSet.size(), SerializationUtils.toJsonString(recordPkIdSet));
			QFilter pkidFilter = new QFilter("id", "in", recordPkIdSet);
			DynamicObject[] noFileBatchDyObjs = service.getData("hcdm_salaryadjrecord", adjFileDomainService.getRecordSelectProperties(), new QFilter[]{pkidFilter}, "", batchSize);
			logger.info("noFileBatchDyObjs size is:{}", noFileBatchDyObjs.length);
			this.handleNoAdjFileOneBatch(eventPkId, recordPkIdSet, noFileBatchDyObjs, stdScmVidToBOMap);
		}
		return event;
	}

	/**
	 * 处理没有薪酬调整文件的数据
	 *
	 * @param noFileBatchDyObjs 没有文件的数据
	 */
	private void handleNoAdjFileOneBatch(Long eventPkId, Set<Long> recordPkIdSet, DynamicObject[] noFileBatchDyObjs, Map<Long, Long> stdScmVidToBOMap) {
		//收集关联人员id
		Set<Long> relpersonIds = Arrays.stream(noFileBatchDyObjs).filter(dynamicObject -> dynamicObject.getLong("relpersonid") != 0)
				.map(object -> object.getLong("relpersonid")).collect(Collectors.toSet());
		DynamicObject[] relPersonDyObjs = this.adjFileDomainService.queryRelPersonDyObjs("id,country.id,org.id,stdscm.id,empnumber", relpersonIds);
		Map<Long, DynamicObject> relPersonDyObjMap = Arrays.stream(relPersonDyObjs).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
		Map<String, Map<Long, List<DynamicObject>>> keyFiledToItemMap = new HashMap<>(16);//keyField-item-list
		List<DynamicObject> curItemDyByAsc = this.adjFileDomainService.getSortedBsedByAsc(noFileBatchDyObjs);
		// 收集查询已有定调薪记录的条件
		Set<String> empNumbers = Sets.newHashSetWithExpectedSize(10);
		Set<Long> orgIds = Sets.newHashSetWithExpectedSize(10);
		Set<Long> countryIds = Sets.newHashSetWithExpectedSize(10);
		Set<Long> stdScmVids = Sets.newHashSetWithExpectedSize(10);
		Set<Long> itemIds = Sets.newHashSetWithExpectedSize(10);
		for (DynamicObject recordDy : curItemDyByAsc) {
			// Records are marked as processed and current before grouping. A record whose related
			// person is not found is still marked, but it is not grouped and yields no version.
			recordDy.set("initstatus", "2");
			recordDy.set("status", "C");
			recordDy.set("enable", "1");
			recordDy.set("iscurrentversion", "1");
			long standardItemId = recordDy.getLong("standarditem.id");
			long relpersonId = recordDy.getLong("relpersonid");
			DynamicObject relPersonDyObj = relPersonDyObjMap.get(relpersonId);
			if (null == relPersonDyObj) {
				continue;
			}
			String empNumber = relPersonDyObj.getString("empnumber");
			long orgId = relPersonDyObj.getLong("org.id");
			long countryId = relPersonDyObj.getLong("country.id");
			long stdScmVid = relPersonDyObj.getLong("stdscm.id");
			Long stdScmBOId = stdScmVidToBOMap.get(stdScmVid);
			empNumbers.add(empNumber);
			orgIds.add(orgId);
			countryIds.add(countryId);
			stdScmVids.add(stdScmVid);
			// Both the scheme version id and its BO id are sent, so the existing-version query can
			// match on either.
			stdScmVids.add(stdScmBOId);
			itemIds.add(standardItemId);
			String keyField =
					adjFileDomainService.generateKey(empNumber, String.valueOf(orgId), String.valueOf(countryId), String.valueOf(stdScmBOId), String.valueOf(standardItemId));
			Map<Long, List<DynamicObject>> itemMap = keyFiledToItemMap.computeIfAbsent(keyField, val -> Maps.newHashMap());
			List<DynamicObject> recordList = itemMap.computeIfAbsent(standardItemId, val -> Lists.newArrayList());
			recordList.add(recordDy);
		}
		Map<String, List<DynamicObject>> oldDataMap = this.adjFileDomainService.getAllDecAdjSalaryEffectVersion(empNumbers, orgIds, countryIds, stdScmVids, itemIds,
				stdScmVidToBOMap);
		List<DynamicObject> needSaveList = new ArrayList<>(10);
		List<DynamicObject> needNewHisList = new ArrayList<>(10);
		List<DynamicObject> newHisList = new ArrayList<>(10);
		for (Map.Entry<String, Map<Long, List<DynamicObject>>> entry : keyFiledToItemMap.entrySet()) {
			Map<Long, List<DynamicObject>> itemIdMap = entry.getValue();
			String key = entry.getKey();
			// Lookup relies on the domain service building oldDataMap keys with the same
			// generateKey argument order as above.
			List<DynamicObject> oldItemDys = oldDataMap.get(key);
			for (Map.Entry<Long, List<DynamicObject>> itemEntry : itemIdMap.entrySet()) {
				List<DynamicObject> curItemDyObjList = itemEntry.getValue();
				if (null == oldItemDys || oldItemDys.isEmpty()) {
					this.dealNeedCreateBoData(needSaveList, needNewHisList, curItemDyObjList);
				} else {
					List<Long> noLegalRecordIds = this.dealNeedAddVersionData(newHisList, curItemDyObjList, oldItemDys);
					// Records overlapping stored versions are taken out of the delete set, so
					// their init rows stay in place.
					recordPkIdSet.removeAll(noLegalRecordIds);
				}
			}
		}
		ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size() + newHisList.size());
		record.addAll(needSaveList);
		record.addAll(needNewHisList);
		record.addAll(newHisList);
		// Saving, syncing and deleting the processed init rows share one transaction. A failed
		// save is logged and rolls it back.
		TXHandle required = TX.requiresNew();
		try {
			if (CollectionUtils.isNotEmpty(needSaveList)) {
				OperationResult operationResult = this.adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
				if (!operationResult.isSuccess()) {
					logger.error("save noadjfile op error is {}", operationResult.getMessage());
					throw new KDBizException(operationResult.getMessage());
				}
			}
			if (CollectionUtils.isNotEmpty(needNewHisList)) {
				checkHisResponse(BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId));
			}
			if (CollectionUtils.isNotEmpty(newHisList)) {
				checkHisResponse(BaseDataHisHelper.saveTimeVersion(newHisList.toArray(new DynamicObject[0]), true, eventPkId));
			}
			logger.info("begain deal noadjfile generateSyncDataFromRec");
			SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, record, Lists.newArrayList());
			QFilter idFilter = new QFilter("id", "in", recordPkIdSet);
			this.adjFileDomainService.deleteDecAdjInitDataByFilter(new QFilter[]{idFilter});
			required.commit();
		} catch (Exception exc) {
			required.markRollback();
			throw new RuntimeException(exc);
		} finally {
			required.close();
		}
	}

	/**
	 * 处理有薪酬调整文件的数据
	 *
	 * @param recordIds
	 * @param allFieldRecordDyObjsWithFileId
	 */
	private void handleHasAdjFileBatchData(Long eventPkId, List<Long> recordIds, DynamicObject[] allFieldRecordDyObjsWithFileId) {
		List<DynamicObject> curItemDyByAsc = this.adjFileDomainService.getSortedBsedByAsc(allFieldRecordDyObjsWithFileId);
		Map<Long, Map<Long, List<DynamicObject>>> fileToItemMap = new HashMap<>(16);//文件-item-list
		Map<Long, Set<Long>> fileItemIdMap = new HashMap<>(16);
		for (DynamicObject recordDy : curItemDyByAsc) {
			recordDy.set("initstatus", "2");
			recordDy.set("status", "C");
			recordDy.set("enable", "1");
			recordDy.set("iscurrentversion", "1");
			long fileId = recordDy.getLong("salaryadjfile.id");
			long standardItemId = recordDy.getLong("standarditem.id");
			Map<Long, List<DynamicObject>> itemMap = fileToItemMap.computeIfAbsent(fileId, val -> Maps.newHashMap());
			List<DynamicObject> recordList = itemMap.computeIfAbsent(standardItemId, val -> Lists.newArrayList());
			recordList.add(recordDy);
			Set<Long> itemIdSet = fileItemIdMap.computeIfAbsent(fileId, val -> Sets.newHashSet());
			itemIdSet.add(standardItemId);
		}
		List<DynamicObject> needSaveList = new ArrayList<>(10);
		List<DynamicObject> needNewHisList = new ArrayList<>(10);
		List<DynamicObject> newHisList = new ArrayList<>(10);
		Table<Long, Long, List<DynamicObject>> oldDataTable = this.adjFileDomainService.getAllDecAdjSalaryEffectVersion(fileItemIdMap);
		for (Map.Entry<Long, Map<Long, List<DynamicObject>>> entry : fileToItemMap.entrySet()) {
			Long fileBOId = entry.getKey();
			Map<Long, List<DynamicObject>> itemIdMap = entry.getValue();
			for (Map.Entry<Long, List<DynamicObject>> itemEntry : itemIdMap.entrySet()) {
				Long standardItemId = itemEntry.getKey();
				List<DynamicObject> curItemDyObjList = itemEntry.getValue();
				List<DynamicObject> oldItemDys = oldDataTable.get(fileBOId, standardItemId);
				if (null == oldItemDys || oldItemDys.size() <= 0) {
					this.dealNeedCreateBoData(needSaveList, needNewHisList, curItemDyObjList);
				} else {
					List<Long> noLegalRecordIds = this.dealNeedAddVersionData(newHisList, curItemDyObjList, oldItemDys);
					// Mutates the chunk list owned by saveTimeVersionForInit, so overlapping
					// records are not deleted.
					recordIds.removeAll(noLegalRecordIds);
				}
			}
		}
		ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size() + newHisList.size());
		record.addAll(needSaveList);
		record.addAll(needNewHisList);
		record.addAll(newHisList);
		TXHandle required = TX.requiresNew();
		try {
			if (CollectionUtils.isNotEmpty(needSaveList)) {
				OperationResult operationResult = this.adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
				if (!operationResult.isSuccess()) {
					logger.error("save op error is {}", operationResult.getMessage());
					throw new KDBizException(operationResult.getMessage());
				}
			}
			if (CollectionUtils.isNotEmpty(needNewHisList)) {
				checkHisResponse(BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId));
			}
			if (CollectionUtils.isNotEmpty(newHisList)) {
				checkHisResponse(BaseDataHisHelper.saveTimeVersion(newHisList.toArray(new DynamicObject[0]), true, eventPkId));
			}
			logger.info("begain generateSyncDataFromRec");
			SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, record, Lists.newArrayList());
			logger.info("end generateSyncDataFromRec");
			QFilter idFilter = new QFilter("id", "in", recordIds);
			this.adjFileDomainService.deleteDecAdjInitDataByFilter(new QFilter[]{idFilter});
			required.commit();
		} catch (Exception exc) {
			required.markRollback();
			throw new RuntimeException(exc);
		} finally {
			required.close();
		}
	}

	/**
	 * Anything other than the success code becomes a KDBizException carrying the response's error
	 * message.
	 */
	private static void checkHisResponse(HisResponse<VersionChangeRespData> response) {
		if (!EnumResponseCode.SUCCESS.getCode().equals(response.getCode())) {
			throw new KDBizException(response.getErrorMessage());
		}
	}

	/**
	 * A single record becomes a new BO whose id equals its boid. If its bsled is the default max
	 * date it is saved only as the main version. Otherwise the main version is stretched to the
	 * max and a disabled version covers the rest. Example: day 1 to day 30 gives main day 1 to max
	 * plus disabled day 31 to max. Several records go to dealMoreThanOneItemDyns.
	 */
	private void dealNeedCreateBoData(List<DynamicObject> needSaveList, List<DynamicObject> needNewHisList, List<DynamicObject> curItemDyObjList) {
		if (curItemDyObjList.size() == 1) {
			Date defaultMaxDate = getDefaultMaxDate();
			DynamicObject itemDyObj1 = curItemDyObjList.get(0);
			DynamicObject itemDyObj = genEnableVersion(itemDyObj1);
			itemDyObj.getDate("bsed");
			Date bsled = itemDyObj.getDate("bsled");
			long[] decAdjPkId = this.adjFileDomainService.getDecAdjPkId(1);
			itemDyObj.set("boid", decAdjPkId[0]);
			itemDyObj.set("id", decAdjPkId[0]);
			if (SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)) {//生效
				needSaveList.add(itemDyObj);
			} else {//截线
				itemDyObj.set("bsled", defaultMaxDate);
				DynamicObject disableVersionObj = genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsled, 1L)), defaultMaxDate, itemDyObj);
				needSaveList.add(itemDyObj);
				needNewHisList.add(disableVersionObj);
			}
		} else {
			dealMoreThanOneItemDyns(needSaveList, needNewHisList, curItemDyObjList);
		}
	}

	/**
	 * Fits each new record among the stored versions, walked in list order. Any overlap rejects
	 * the record, and its id is returned so the caller keeps its init row. A record placed before
	 * a stored version gets disabled versions filling the gaps on either side. Example: stored
	 * [day 1–5, day 20–30] and new day 10–12 give enabled day 10–12, disabled day 13–19 and
	 * disabled day 6–9.
	 */
	private List<Long> dealNeedAddVersionData(List<DynamicObject> newHisList, List<DynamicObject> curItemDyObjList, List<DynamicObject> oldItemDys) {
		List<Long> noLegalRecordIds = new ArrayList<>(10);
		for (DynamicObject curItemDy : curItemDyObjList) {
			DynamicObject itemDyObj = genEnableVersion(curItemDy);
			Date curBsed = itemDyObj.getDate("bsed");
			Date curBsled = itemDyObj.getDate("bsled");
			curBsed = SWCDateTimeUtils.getDayDate(curBsed);
			curBsled = SWCDateTimeUtils.getDayDate(curBsled);
			int oldItemDysSize = oldItemDys.size();
			for (int i = 0; i < oldItemDysSize; i++) {
				DynamicObject oldItemDy = oldItemDys.get(i);
				Date oldBsed = oldItemDy.getDate("bsed");
				Date oldBsled = oldItemDy.getDate("bsled");
				long boId = oldItemDy.getLong("boid");
				// The boid is taken from each stored version in turn, so the version added below
				// carries the boid of the stored version it stopped at.
				itemDyObj.set("boid", boId);
				oldBsed = SWCDateTimeUtils.getDayDate(oldBsed);
				oldBsled = SWCDateTimeUtils.getDayDate(oldBsled);
				if (SWCDateTimeUtils.isDateRangeOverlap(curBsed, curBsled, oldBsed, oldBsled)) {
					noLegalRecordIds.add(curItemDy.getLong("id"));
					logger.error("error in cut TimeVersion for: curData bsed {}, bsled {} ;oldData bsed {}, bsled {}", curBsed, curBsled, oldBsed
							, oldBsled);
					break;
				} else {
					if (curBsed.before(oldBsed)) {
						newHisList.add(itemDyObj);
						Date nextBsled = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(oldBsed, -1L));
						if (curBsled.before(nextBsled)) {
							Date nextBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(curBsled, 1L));
							DynamicObject disableVersion = genDisableVersion(nextBsed, nextBsled, itemDyObj);
							newHisList.add(disableVersion);
						}
						if (i > 0) {
							DynamicObject preOldItemDy = oldItemDys.get(i - 1);
							Date preBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(preOldItemDy.getDate("bsled"), 1L));
							if (curBsed.after(preBsed)) {
								Date preBsled = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(curBsed, -1L));
								DynamicObject disableVersion = genDisableVersion(preBsed, preBsled, itemDyObj);
								newHisList.add(disableVersion);
							}
						}
						break;
					} else if (i == oldItemDysSize - 1) {
						newHisList.add(itemDyObj);
					}
				}
			}
		}
		return noLegalRecordIds;
	}

	/**
	 * Builds one new BO from several records assumed to be in bsed order. The first record becomes
	 * the main version stretched to the default max date. Later records become time versions, with
	 * disabled versions filling gaps. tempBsled carries the previous record's original bsled into
	 * the gap check for the next one.
	 */
	private void dealMoreThanOneItemDyns(List<DynamicObject> needSaveList, List<DynamicObject> needNewHisList, List<DynamicObject> curItemDyObjList) {
		Date defaultMaxDate = getDefaultMaxDate();
		Date tempBsled = null;
		long[] decAdjPkId = this.adjFileDomainService.getDecAdjPkId(1);
		long BOId = decAdjPkId[0];
		int itemVersionSize = curItemDyObjList.size();
		for (int i = 0; i < itemVersionSize; i++) {
			int firstIndex = i;
			int secondIndex = i + 1;
			DynamicObject itemDyObj = curItemDyObjList.get(firstIndex);
			DynamicObject curDy = genEnableVersion(itemDyObj, itemDyObj);
			Date bsed = curDy.getDate("bsed");
			Date bsled = curDy.getDate("bsled");
			curDy.set("boid", BOId);
			if (i == 0) {//第一个版本作为主版本，失效日期延到最大日期
				tempBsled = bsled;
				curDy.set("bsled", defaultMaxDate);
				curDy.set("id", BOId);
				needSaveList.add(curDy);
			} else if (i == itemVersionSize - 1) {
				if (null != tempBsled) {
					if (SWCDateTimeUtils.dayEquals(tempBsled, defaultMaxDate)) {
						needNewHisList.add(curDy);
					} else {
						Date preBsledAddOne = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(tempBsled, 1L));
						if (!SWCDateTimeUtils.dayEquals(preBsledAddOne, bsed)) {//时间断档
							DynamicObject disableVersionObj = genDisableVersion(preBsledAddOne, SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsed, -1L)),
									curDy);
							needNewHisList.add(disableVersionObj);
						}
						needNewHisList.add(curDy);
						if (!SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)) {//拆分截线
							DynamicObject disableVersionObj = genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsled, 1L)), defaultMaxDate,
									curDy);
							needNewHisList.add(disableVersionObj);
						}
					}
				}
			} else {
				if (null != tempBsled) {
					curDy.set("id", null);
					DynamicObject nextDy = curItemDyObjList.get(secondIndex);
					Date secondBsed = nextDy.getDate("bsed");
					// The previous record ran to the max, so this one only has its end cut to the
					// day before the next record starts.
					if (SWCDateTimeUtils.dayEquals(tempBsled, defaultMaxDate)) {//不需要截线，直接update
						tempBsled = bsled;
						curDy.set("bsled", SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(secondBsed, -1L)));
						// Makes a fresh copy after the bsled change; the copy, not curDy, goes
						// into the list.
						DynamicObject curDyObj = genEnableVersion(curDy, curDy);
						needNewHisList.add(curDyObj);
					} else {
						Date preBsledAddOne = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(tempBsled, 1L));
						// A start that does not follow the previous end by exactly one day gets a
						// disabled version for the missing days. Example: previous ends day 9 and
						// this one starts day 15, giving disabled day 10–14.
						if (!SWCDateTimeUtils.dayEquals(preBsledAddOne, bsed)) {//前后时间断档要加一条时间断档
							tempBsled = bsled;
							DynamicObject disableVersionObj = genDisableVersion(preBsledAddOne, SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsed, -1L)),
									curDy);
							needNewHisList.add(disableVersionObj);
							//如果当前的失效日期是最大日期，把bsled改成下一条的生效日期前一天
							if (SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)) {
								curDy.set("bsled", SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(secondBsed, -1L)));
							}
							DynamicObject curDyObj = genEnableVersion(curDy, curDy);
							needNewHisList.add(curDyObj);
						} else {
							tempBsled = bsled;
							//如果当前的失效日期是最大日期，把bsled改成下一条的生效日期前一天
							if (SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)) {
								curDy.set("bsled", SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(secondBsed, -1L)));
							}
							DynamicObject curDyObj = genEnableVersion(curDy, curDy);
							needNewHisList.add(curDyObj);
						}
					}
				}
			}
		}
	}

	public Map<Long, DynamicObject> queryLatestEmpPosOrgRelByDepEmpId(Set<Long> depEmpIdSet) {
		return this.adjFileDomainService.queryLatestEmpPosOrgRelByDepEmpId(depEmpIdSet);
	}

	public Map<Long, DynamicObject> queryLatestFileByDepempId(String selectFields, Collection<Long> depempIds) {
		return this.adjFileDomainService.queryLatestAdjFileByDepempId(selectFields, depempIds);
	}

	/**
	 * 获取薪酬调整文件失效或禁用的最新版本，若不存在，则返回null
	 *
	 * @param fileBoIds 薪酬调整文件Id
	 * @return Map<Long, DynamicObject>
	 */
	@Deprecated
	public Map<Long, DynamicObject> queryAdjFileVersionsByWaiteffectAndDisable(Collection<Long> fileBoIds) {
		return adjFileDomainService.queryAdjFileVersionsByWaiteffectAndDisable(fileBoIds);
	}

	/**
	 * A file is reported as available only when its related object exists and its datastatus is
	 * not "-1". Every requested id gets an entry.
	 */
	public Map<Long, Boolean> checkEmpposorgrelAvailable(Collection<Long> fileBoIds) {
		Map<Long, DynamicObject> objMap = adjFileDomainService.getEmpposorgrelObjByFileId(fileBoIds);
		Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(fileBoIds.size());
		for (Long fileId : fileBoIds) {
			DynamicObject empposorgrelObj = objMap.get(fileId);
			if (empposorgrelObj != null) {
				resultMap.put(fileId, !StringUtils.equals(empposorgrelObj.getString("datastatus"), "-1"));
			} else {
				resultMap.put(fileId, false);
			}
		}
		return resultMap;
	}

	/**
	 * 查询所有的禁用的版本
	 *
	 * @param fileBoIds
	 * @return
	 */
	public Map<Long, List<DynamicObject>> queryAdjFileDisableVersions(Collection<Long> fileBoIds) {
		return this.adjFileDomainService.queryAdjFileDisableVersions(fileBoIds);
	}

	/**
	 * 分批
	 */
	private List<Set<Long>> getBatchLists(DynamicObject[] recordDys, String batchBasis) {
		List<Set<Long>> boBatchList = Lists.newArrayListWithExpectedSize(batchSize);
		Set<Long> boBatch = null;
		for (DynamicObject recordDy : recordDys) {
			long batchBasisId = recordDy.getLong(batchBasis);
			if (boBatch == null) {
				boBatch = Sets.newHashSetWithExpectedSize(batchSize);
			}
			boBatch.add(batchBasisId);
			if (boBatch.size() == batchSize) {
				boBatchList.add(boBatch);
				boBatch = Sets.newHashSetWithExpectedSize(batchSize);
			}
		}
		if (boBatch != null && boBatch.size() > 0) {
			boBatchList.add(boBatch);
		}
		return boBatchList;
	}

	/**
	 * Splits record ids in input order into lists of up to batchSize, duplicates included.
	 * Example: 2500 records give 1000, 1000 and 500.
	 */
	private List<List<Long>> getBatchLists2(DynamicObject[] recordDys) {
		List<List<Long>> idBatchList = Lists.newArrayListWithExpectedSize(100);
		List<Long> oneBatch = null;
		for (DynamicObject recordDy : recordDys) {
			long recordId = recordDy.getLong("id");
			if (oneBatch == null) {
				oneBatch = Lists.newArrayListWithExpectedSize(batchSize);
			}
			oneBatch.add(recordId);
			if (oneBatch.size() == batchSize) {
				idBatchList.add(oneBatch);
				oneBatch = Lists.newArrayListWithExpectedSize(batchSize);
			}
		}
		if (oneBatch != null && oneBatch.size() > 0) {
			idBatchList.add(oneBatch);
		}
		return idBatchList;
	}

	/**
	 * 变更时确保不被禁用版本左右包裹时,为该版本补充相邻的禁用状态版本
	 */
	public void completeVersionWhenRevise(List<DynamicObject> updateRecordDataList) {
		if (CollectionUtils.isEmpty(updateRecordDataList)) {
			return;
		}
		Set<Long> salaryAdjFileBoidSet = Sets.newHashSetWithExpectedSize(updateRecordDataList.size());
		Set<Long> itemIdSet = Sets.newHashSetWithExpectedSize(updateRecordDataList.size());
		updateRecordDataList.forEach(data -> {
			salaryAdjFileBoidSet.add(data.getLong("salaryadjfile.id"));
			itemIdSet.add(data.getLong("standarditem.id"));
		});
		Map<Long, Map<Long, List<DynamicObject>>> decideAdjSalaryObjAfterSort = adjFileDomainService.getSortedAdjFileBoIdToItemIdToRecordList(salaryAdjFileBoidSet, itemIdSet);
		List<DynamicObject> needAddDyList = Lists.newArrayListWithExpectedSize(updateRecordDataList.size());
		for (DynamicObject curRecordDy : updateRecordDataList) {
			long salaryAdjFileId = curRecordDy.getLong("salaryadjfile.id");
			long itemId = curRecordDy.getLong("standarditem.id");
			Map<Long, List<DynamicObject>> itemToRecordsMap = decideAdjSalaryObjAfterSort.get(salaryAdjFileId);
			if (MapUtils.isNotEmpty(itemToRecordsMap)) {
				List<DynamicObject> existsRecordList = itemToRecordsMap.get(itemId);
				if (CollectionUtils.isNotEmpty(existsRecordList)) {
					DynamicObject minBsedRecord = existsRecordList.get(0);
					Date currentBsled = curRecordDy.getDate("bsled");
					Date recordMinBsed = minBsedRecord.getDate("bsed");
					// Example: update ends day 10 and the earliest stored start is day 20, so a
					// disabled version from day 11 to day 19 is appended. Ending on day 19 appends
					// nothing.
					if (currentBsled != null	&& currentBsled.compareTo(SWCDateTimeUtils.addDay(recordMinBsed, -1L)) < 0) {
						DynamicObject disableHisDyn = genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(currentBsled, 1L)),
								SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(recordMinBsed, -1L)), curRecordDy);
						needAddDyList.add(disableHisDyn);
					}
				}
			}
		}
		updateRecordDataList.addAll(needAddDyList);
	}

	/**
	 * 获取文件中定调薪记录类型的最大生效日
	 *
	 * @param fileBoIds
	 * @return Map<Long, Date>
	 */
	public Map<Long, Date> getMaxBsedOfRecordForDecType(Collection<Long> fileBoIds) {
		//key:文件BOID, value:最大生效日
		Map<Long, Date> maxBsedOfFileMap = adjFileDomainService.getMaxBsedOfFile(fileBoIds);
		Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(fileBoIds.size());
		for (Long fileBoId : fileBoIds) {
			Date date = maxBsedOfFileMap.get(fileBoId);
			resultMap.put(fileBoId, date);
		}
		logger.info("getMaxBsedOfRecordForDecType resultMap is [{}]", resultMap);
		return resultMap;
	}

	/**
	 * 获取文件中定调薪记录类型的最大生效日
	 *
	 * @param fileItemIdMap
	 * @return Map<Long, Map < Long, Date>>
	 */
	public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileItemIdMap) {
		// Each requested item gets its latest record's bsed or, if absent, the minimum effect
		// date. Files with no latest data get an empty inner map.
		Map<Long, Map<Long, DynamicObject>> latestDecAdjSalaryMap = this.adjFileDomainService.getLatestDecAdjSalary("id,standarditem.id,datastatus,enable,bsed,salaryadjfile.id", fileItemIdMap, true);
		Map<Long, Map<Long, Date>> resultMap = Maps.newHashMapWithExpectedSize(16);
		for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
			Long fileBOId = entry.getKey();
			Map<Long, DynamicObject> itemDyObjMap = latestDecAdjSalaryMap.get(fileBOId);
			Map<Long, Date> subMapOfCurMap = resultMap.computeIfAbsent(fileBOId, aLong -> Maps.newHashMap());
			if (null == itemDyObjMap) {
				continue;
			}
			Set<Long> itemIds = entry.getValue();
			for (Long itemId : itemIds) {
				// 获取每一项中生效日期最大
				DynamicObject itemDyn = itemDyObjMap.get(itemId);
				if (null == itemDyn) {
					subMapOfCurMap.put(itemId, SWCBaseUtils.getMinEffectDate());
				} else {
					subMapOfCurMap.put(itemId, itemDyn.getDate("bsed"));
				}
			}
		}
		return resultMap;
	}

	/**
	 * 批量校验薪酬调整文件版本
	 *
	 * @param params 校验入参
	 * @return 校验结果
	 */
	public Map<String, AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params, String selectStringFields) {
		// Parameters with a blank unionId, a missing or non-positive file id, or a null date are
		// dropped silently and get no result. An input with no usable parameters returns an empty
		// map.
		params = params.stream().filter(obj -> StringUtils.isNotBlank(obj.getUnionId()) && obj.getAdjFileBoId() != null &&
				obj.getAdjFileBoId() > 0 && obj.getBsed() != null && obj.getBsled() != null).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(params)) {
			return Collections.emptyMap();
		}
		Set<String> unionIds = params.stream().map(AdjFileMatchParam::getUnionId).collect(Collectors.toSet());
		// Fewer distinct unionIds than parameters means a duplicate, and the whole batch is
		// rejected.
		if (unionIds.size() < params.size()) {
			throw new KDBizException("adjFileMatchParam unionid is duplicated");
		}
		Set<Long> adjFileBOId = Sets.newHashSetWithExpectedSize(params.size());
		for (AdjFileMatchParam param : params) {
			adjFileBOId.add(param.getAdjFileBoId());
		}
		Map<Long, List<DynamicObject>> boIdVersionsMap = this.adjFileDomainService.queryAllAdjFileVersions(selectStringFields, adjFileBOId);
		Map<String, AdjfileMatchResult> resultMap = Maps.newHashMapWithExpectedSize(params.size());
		for (AdjFileMatchParam param : params) {
			Long adjFileBoId = param.getAdjFileBoId();
			Date bsed = param.getBsed();
			Date bsled = param.getBsled();
			boolean beforeAdjFileMinBsed = param.isBeforeAdjFileMinBsed();
			List<DynamicObject> adjFileVersions = boIdVersionsMap.get(adjFileBoId);
			AdjfileMatchResult adjfileMatchResult = new AdjfileMatchResult();
			adjfileMatchResult.setUnionId(param.getUnionId());
			if (CollectionUtils.isEmpty(adjFileVersions)) {
				adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE);
				resultMap.put(param.getUnionId(), adjfileMatchResult);
				continue;
			}
			// The reference version is the first one with enable "1" in the order returned by the
			// domain service. Without one, every version of the file is returned as unusable.
			DynamicObject minEffectVersion = adjFileVersions.stream().filter(dy -> "1".equals(dy.getString("enable"))).findFirst().orElse(null);
			if (null == minEffectVersion) {
				adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.BSED_NOTMATCH_FILE);
				adjfileMatchResult.setUnableAdjfileVersions(adjFileVersions);
				resultMap.put(param.getUnionId(), adjfileMatchResult);
			} else {
				// Unless the caller allows it, a start before the reference version's bsed fails
				// immediately.
				if (!beforeAdjFileMinBsed && bsed.compareTo(minEffectVersion.getDate("bsed")) < 0) {
					adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE);
					resultMap.put(param.getUnionId(), adjfileMatchResult);
				} else {
					// 从左到右选择符合条件的
					int size = adjFileVersions.size();
					// Picks the first version whose range overlaps [bsed, bsled], or any version
					// when the whole range ends on or before the reference bsed. If no version
					// settles the parameter, no result is stored for its unionId.
					for (int i = 0; i < size; i++) {
						DynamicObject adjfileVersion = adjFileVersions.get(i);
						String enable = adjfileVersion.getString("enable");
						Date dbBsed = adjfileVersion.getDate("bsed");
						Date dbBsled = adjfileVersion.getDate("bsled");
						// 满足有效期，则终止循环
						if ((dbBsled.compareTo(bsed) >= 0 && bsled.compareTo(dbBsed) >= 0)
								|| bsled.compareTo(minEffectVersion.getDate("bsed")) <= 0) {
							// An enabled hit is chosen, but any later disabled version overlapping
							// the range cancels it. Example: v1 enabled day 1–10 and v2 disabled
							// from day 11, with a range from day 5 to max: v1 is chosen, then v2
							// turns the result into COVER_UNABLE_FILE.
							if (!SWCStringUtils.equals(enable, "0")) {
								adjfileMatchResult.setAdjfileVersion(adjfileVersion);
								// 检查后续是否有覆盖禁用状态的版本
								List<DynamicObject> unableVersions = new ArrayList<>();
								for (int j = i + 1; j < size; j++) {
									DynamicObject next = adjFileVersions.get(j);
									Date dbNextBsed = next.getDate("bsed");
									Date dbNextBsled = next.getDate("bsled");
									String nextEnable = next.getString("enable");
									if (dbNextBsled.compareTo(bsed) >= 0
											&& bsled.compareTo(dbNextBsed) >= 0
											&& SWCStringUtils.equals(nextEnable, "0")) {
										unableVersions.add(next);
									}
								}
								if (CollectionUtils.isNotEmpty(unableVersions)) {
									adjfileMatchResult.setAdjfileVersion(null);
									adjfileMatchResult.setUnableAdjfileVersions(unableVersions);
									adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE);
								}
								resultMap.put(param.getUnionId(), adjfileMatchResult);
								break;
							}
							// 有效期落在禁用的版本内如果bsed大于禁用版本的bsled存在空档，则报错生效日无法匹配薪酬调整文件。
							// 有效期落在禁用的版本内如果bsed小于禁用版本的bsled则认为能够匹配该禁用的版本，不报错
							if (bsed.compareTo(minEffectVersion.getDate("bsled")) > 0) {
								adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.BSED_NOTMATCH_FILE);
								adjfileMatchResult.setUnableAdjfileVersions(Lists.newArrayList(adjfileVersion));
								resultMap.put(param.getUnionId(), adjfileMatchResult);
								break;
							}
						}
					}
				}
			}
		}
		return resultMap;
	}

	/**
	 * 批量校验薪酬调整文件版本
	 *
	 * @param params 校验入参
	 * @return 校验结果
	 */
	public Map<String, AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params) {
		// A null field list leaves the choice of selected fields to the domain service.
		return this.batchMatchEffectiveAdjfileVersion(params, null);
	}

	/**
	 * 根据指定的生效日/失效日查询当前存在的非作废/保存的定调薪记录中对应的薪酬调整文件BOID
	 *
	 * @param bsed
	 * @param bsled
	 * @return 薪酬调整文件BOID
	 */
	public List<Long> queryExistBoOfVersionDisabledInBsed(Date bsed, Date bsled) {
		DynamicObject[] disableVersions = adjFileDomainService.queryUsableDataStatusVersionDisabledInBsed(bsed, bsled);
		// Returns each BO id once, in the order of first appearance in the query result.
		return Arrays.stream(disableVersions).map(o -> o.getLong("boid")).distinct().collect(Collectors.toList());
	}

}
