/*
 * Shared helper for salary adjustment file services. It builds disabled and enabled history
 * versions of decided adjustment salary records, creates adjustment event objects, and groups
 * existing records by file and standard item. It also turns request maps of plain values into
 * DynamicObject fields using entity metadata. The usual conversion path is: getFieldEntityAndIds
 * collects numeric ids per base data field, batchGetFieldDatas loads them in bulk, and
 * covert2DynamicObject uses that result to set full references, falling back to id-only stubs. The
 * adjFileDomainService field is shared by the version, event and record methods.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @desc :批调抽象帮助类
 */

public class AbstractAdjfileServiceHelper {

    /**
     * Used only by getDefaultMaxDate, to log a failed date parse.
     */
    private static final Log logger = LogFactory.getLog(AbstractAdjfileServiceHelper.class);

    /**
     * batchGetFieldDatas checks this after the field-specific choices, so any field that
     * references this entity also selects personindexid.
     */
    public static final String HRPI_PERSON = "hrpi_person";

    /**
     * Application id passed to ResManager.loadKDString to resolve the localized empty-parameter
     * message.
     */
    private static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";
    public static final String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";

    /**
     * Created once per helper instance; supplies the empty template objects, generated primary
     * keys and record queries used below.
     */
    public AdjFileDomainService adjFileDomainService = (AdjFileDomainService) DomainFactory.getInstance(AdjFileDomainService.class);

    public static final long SUCCESS_STATUS_CODE = 200L;

    public static final String EMPTY_STR = "";

    /**
     * 生成失效版本
     *
     * @param bsed 生效日期
     * @param bsled 失效日期
     * @param oldItemDyObj 历史版本date
     * @return DynamicObject
     */
    public DynamicObject genDisableVersion(Date bsed, Date bsled, DynamicObject oldItemDyObj){
        // 同步失效原来的调薪项目历史
        DynamicObject disableHisDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
        // id and iscurrentversion are kept out of the copy, so the new history row gets its own
        // key and does not take over the old row's current-version flag.
        Set<String> ignoreField = new HashSet<>(16);
        ignoreField.add("id");
        ignoreField.add("iscurrentversion");
        SWCHisBaseDataHelper.transferDynamicObject(oldItemDyObj, disableHisDyn, ignoreField, null);
        // The old record's content is kept, but the validity range comes from the caller and
        // enable "0" marks the row as disabled.
        disableHisDyn.set("bsed",bsed);
        disableHisDyn.set("bsled",bsled);
        disableHisDyn.set("enable","0");
        // boid is set explicitly from the old record so the disabled version stays in the same
        // business object chain, whatever the transfer copied.
        disableHisDyn.set("boid", oldItemDyObj.getLong("boid"));
        return disableHisDyn;
    }


    /**
     * 生成生效版本
     *
     * @param oldItemDyObj 历史版本date
     * @param curItemDyObj 当前版本date
     * @return DynamicObject
     */
    public DynamicObject genEnableVersion(DynamicObject oldItemDyObj, DynamicObject curItemDyObj){
        // Same copy rules as genDisableVersion, but the content comes from curItemDyObj while boid
        // comes from oldItemDyObj. The new version therefore joins the old record's chain; bsed
        // and bsled are left as copied from the current object.
        DynamicObject hisDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
        Set<String> ignoreField = new HashSet<>(16);
        ignoreField.add("id");
        ignoreField.add("iscurrentversion");
        SWCHisBaseDataHelper.transferDynamicObject(curItemDyObj, hisDyn, ignoreField, null);
        // Status C with enable 1 is the same pair that batchGetFieldDatas filters on when it loads
        // usable base data.
        hisDyn.set("status","C");        // 生效状态
        hisDyn.set("enable","1");        // 启用
        hisDyn.set("boid", oldItemDyObj.getLong("boid"));
        return hisDyn;
    }

    /**
     * 生成调薪事件实体对象 hcdm_salaryadjevent
     * @param eventSource 事件唯一标识
     * @param eventDynList 事件list
     * @param appTaskName 事件类型
     * @return Long
     */
    public Long genEventDyn(String eventSource,List<DynamicObject> eventDynList,String appTaskName){
        DynamicObject decideAdjEvent = adjFileDomainService.generateEmptyDecideAdjEvent();
        // One key is generated up front so the id can be returned at once. The event is only
        // appended to eventDynList; the caller must save it.
        long[] eventPkIdArr = adjFileDomainService.genEventPkId(1);
        Long eventPkId = eventPkIdArr[0];
        decideAdjEvent.set("id",eventPkId);
        decideAdjEvent.set("event",eventSource);
        decideAdjEvent.set("eventtype",appTaskName);   // 操作类型
        decideAdjEvent.set("eventdate",new Date());
        // Initial status; getSalaryAdjEventStatus later reads eventstatus back, keyed by the event
        // string stored here.
        decideAdjEvent.set("eventstatus","0");   // 初始状态
        eventDynList.add(decideAdjEvent);
        return eventPkId;
    }

    /**
     * 获取调薪档案下的调薪记录
     * key: 调薪档案id；
     * val Map key:标准项目id；value 对应的调薪记录
     * @param adjfileIdSets 调薪档案id
     * @return Map<Long,Map<Long,DynamicObject>>
     */
    public Map<Long,Map<Long,DynamicObject>> getDecAdjRecordByAdjfile(Collection<Long> adjfileIdSets){
        DynamicObject[] decideAdjSalaryObjs = adjFileDomainService.queryDecideAdjSalaryObj(adjfileIdSets, true);
        Map<Long,Map<Long,DynamicObject>> result = new HashMap<>(16);
        for (DynamicObject decAdjDy : decideAdjSalaryObjs){
            Long salaryAdjFileId = decAdjDy.getLong("salaryadjfile.id");
            Long standarditemId = decAdjDy.getLong("standarditem.id");
            // Nested by file id, then standard item id. If two records share both ids, the later
            // one in query order overwrites the earlier, so each pair keeps only one record.
            Map<Long,DynamicObject> itemMap = result.computeIfAbsent(salaryAdjFileId, val -> new HashMap<>(16));
            itemMap.put(standarditemId,decAdjDy);
        }
        return result;
    }

    /**
     * 通过元数据获取基础资料字段对应的实体标识
     * @param field 字段
     * @param bosEntity 实体标识
     * @return 字段引用的基础资料实体标识，非基础资料字段返回null
     */
    public String getBosEntityFlag(String field, String bosEntity){
        // Metadata is looked up on every call; getFieldEntityAndIds calls this once per numeric
        // entry of every row.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(bosEntity);
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        IDataEntityProperty dataEntityProperty = allFields.get(field);
        // instanceof is false for null, so a field name missing from the entity also returns null.
        if (dataEntityProperty instanceof BasedataProp){
            BasedataProp basedataProp = (BasedataProp)dataEntityProperty;
            return basedataProp.getBaseEntityId();
        }
        return null;
    }
    /**
     * 拼装所有校验的id
     *
     * @param entityId
     * @param validDataList
     * @return key:字段 value:Map<基础资料实体标识, id集合>
     */
    public Map<String, Map<String,Set<Long>>> getFieldEntityAndIds(String entityId, List<Map<String, Object>> validDataList) {
        Map<String, Map<String,Set<Long>>> fieldEntityIdMap = new HashMap<>(16);
        // Null rows are skipped, and only Long or Integer values are collected. String ids and
        // lists for multi-select fields are not preloaded here.
        for (int i = 0; i < validDataList.size(); i++) {
            Map<String, Object> validDataMap = validDataList.get(i);
            if (validDataMap != null) {
                Iterator<Map.Entry<String, Object>> iterator = validDataMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> next = iterator.next();
                    String key = next.getKey();
                    Object value = next.getValue();
                    if (value instanceof Long || value instanceof Integer) {
                        String bosEntityFlag = getBosEntityFlag(key, entityId);
                        // A numeric field that is not a base data reference is skipped, so it
                        // never reaches batchGetFieldDatas.
                        if (SWCStringUtils.isEmpty(bosEntityFlag)){
                            continue;
                        }

                        Map<String,Set<Long>> entityIdMap = fieldEntityIdMap.get(key);
                        if (entityIdMap == null){
                            entityIdMap = new HashMap<>(16);
                        }

                        // Example: rows [{"salaryadjrsn":5}, {"salaryadjrsn":7L}] yield
                        // {"salaryadjrsn": {E: {5L, 7L}}}, where E is the entity returned by
                        // getBosEntityFlag. The Integer is widened so ids match the Long keys used
                        // later.
                        Set<Long> idSet = entityIdMap.get(bosEntityFlag) == null ? new HashSet<>(16) : entityIdMap.get(bosEntityFlag);
                        if (value instanceof Integer) {
                            Integer intVal = (Integer)value;
                            idSet.add(intVal.longValue());
                        }else{
                            idSet.add((Long)value);
                        }
                        // Both puts are needed because the inner map and set may have just been
                        // created and are not yet stored.
                        entityIdMap.put(bosEntityFlag,idSet);
                        fieldEntityIdMap.put(key,entityIdMap);
                    }
                }
            }
        }
        return fieldEntityIdMap;
    }

    /**
     * 获取员工入职日期
     * @param depEmpPosOrgRelMap Map<Long,DynamicObject>
     * @return 员工入职日期数据
     */
    public Map<Long,DynamicObject> getPersonEntryDate(Map<Long,DynamicObject> depEmpPosOrgRelMap){
        // The keys of the input map are ignored. The person value may be an id or a DynamicObject;
        // getLongId handles both, and values it cannot resolve are dropped.
        Collection<DynamicObject> depEmpOrgPosVals = depEmpPosOrgRelMap.values();
        Set<Long> personIdSet = new HashSet<>(16);
        for (DynamicObject empOrgPosVal : depEmpOrgPosVals){
            if (empOrgPosVal != null) {
                Object personObj = empOrgPosVal.get("person");
                Long personId = getLongId(personObj);
                if (personId != null){
                    personIdSet.add(personId);
                }
            }
        }
        // The ids are de-duplicated in the set, so each person is looked up once however many
        // relations point to it.
        Map<Long, DynamicObject> personEntryDateMap = DecAdjApprGridHelper.getEntryDate(personIdSet);
        return personEntryDateMap;
    }

    /**
     * 校验数据是否为空
     * @param paramsList List<Map<String, Object>>
     * @return 如果数据是空，就返回数据结果
     */
    public Map<String,Object> getCheckParamIsEmptyResult(List<Map<String, Object>> paramsList){
        // Returns null when there are parameters, so a caller continues only on null. Otherwise it
        // returns a failure result with success false, a message and an empty data list.
        if (paramsList == null || paramsList.isEmpty()){
            Map<String,Object> methodReturnMap = new HashMap<>(16);
            methodReturnMap.put("success",Boolean.FALSE);
            String message = ResManager.loadKDString("请求参数不能为空。", "AdjFileInfoServiceHelper_2", SWC_HCDM_BUSINESS, new Object[0]);
            methodReturnMap.put("message",message);
            methodReturnMap.put("data",new ArrayList<>(10));
            return methodReturnMap;
        }
        return null;
    }

    /**
     * 页面传递的参数如果有引用字段(包括引用、引用列表)，需要将int、Long转为引用数据方便处理
     * 将Map<String, Object>的数据根据格式转为DynamicObject
     * @param entityObject 实体
     * @param entityId 实体id
     * @param dataMap 需要转的数据
     * @param fieldDataMap 处理好的引用表数据
     * @throws ParseException 格式转换异常
     */
    public void covert2DynamicObject(DynamicObject entityObject, String entityId, Map<String, Object> dataMap,  Map<String,Map<Long, DynamicObject>> fieldDataMap) throws ParseException {
        // Map keys with no matching field in the entity metadata are silently skipped.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        Iterator<Map.Entry<String, Object>> iterator = dataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            if (next == null) {
                continue;
            }
            String key = next.getKey();
            IDataEntityProperty dataEntityProperty = allFields.get(key);
            if (dataEntityProperty != null) {
                Object value = next.getValue();
                if (dataEntityProperty instanceof BasedataProp) {
                    Map<Long, DynamicObject> dynamicObjectMap = fieldDataMap.get(key);
                    // A numeric value with preloaded data is replaced by the loaded object when
                    // found; otherwise the raw number is set. A non-numeric value, or no preloaded
                    // map for the field, falls to the else branch, which builds an empty base data
                    // object carrying the value as its id.
                    if (value instanceof Number && dynamicObjectMap != null && !dynamicObjectMap.isEmpty()){
                        DynamicObject dynamicObject = null;
                        // Integer is widened because the preloaded keys are Long. Any other Number
                        // subtype leaves dynamicObject null, so the raw value is set.
                        if (value instanceof Integer) {
                            Integer intVal = (Integer)value;
                            dynamicObject = dynamicObjectMap.get(intVal.longValue());
                        }else  if (value instanceof Long) {
                            dynamicObject = dynamicObjectMap.get(value);
                        }
                        if (dynamicObject != null){
                            entityObject.set(key, dynamicObject);
                        }else{
                            entityObject.set(key, value);
                        }
                    }else{
                        String baseEntityId = ((BasedataProp) dataEntityProperty).getBaseEntityId();
                        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
                        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                        dynamicObject.set("id",value);
                        entityObject.set(key, dynamicObject);
                    }
                } else if (dataEntityProperty instanceof MulBasedataProp) {
                    // The value must be a List or null; a null or empty list leaves the collection
                    // untouched. New ids are appended to the existing collection, so entries
                    // already present are kept.
                    List<Object> mulBaseBataIdList = (List<Object>)value;
                    DynamicObjectCollection dynamicObjectCollection = entityObject.getDynamicObjectCollection(key);
                    String baseEntityId = ((MulBasedataProp) dataEntityProperty).getBaseEntityId();
                    SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
                    if (mulBaseBataIdList != null && !mulBaseBataIdList.isEmpty()) {
                        for (int i = 0; i < mulBaseBataIdList.size(); i++) {
                            Object id = mulBaseBataIdList.get(i);
                            Long longId = getLongId(id);
                            if (longId != null) {
                                DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                                dynamicObject.set("id", longId);
                                addMulObj(dynamicObjectCollection, dynamicObject);
                            }
                        }
                        entityObject.set(key, dynamicObjectCollection);
                    }
                } else if (dataEntityProperty instanceof DateProp) {
                    // Date-only fields have the time of day removed; date-time fields keep it.
                    entityObject.set(key,covert2DateOfNoTime(value));
                }else if (dataEntityProperty instanceof DateTimeProp) {
                    entityObject.set(key,covert2Date(value));
                }else if (dataEntityProperty instanceof DecimalProp) {
                    entityObject.set(key,covert2BigDecimal(value));
                }else {
                    entityObject.set(key, value);
                }
            }
        }
    }

    /**
     * 将Object转为BigDecimal
     * @param data 要转化的数据
     * @return BigDecimal
     */
    public BigDecimal covert2BigDecimal(Object data){
        // Conversion goes through toString, so a Double 0.1 becomes BigDecimal("0.1") rather than
        // its binary expansion. A malformed string throws NumberFormatException. Null falls to the
        // last branch and is returned as null.
        if (data instanceof BigDecimal){
            return (BigDecimal)data;
        }else if (data instanceof Number){
            return new BigDecimal(data.toString());
        }else if (data instanceof String){
            return new BigDecimal((String)data);
        }else {
            return (BigDecimal)data;
        }
    }

    /**
     * 将Object转换成时间
     * @param data 要转化的数据
     * @return Date 返回结果可能为null
     * @throws ParseException 时间格式不正确异常
     */
    public Date covert2Date(Object data) throws ParseException {
        // A number is read as epoch milliseconds, e.g. 0L gives the epoch instant. A string is
        // parsed by SWCDateTimeUtils and may throw ParseException. Null falls through and is
        // returned as null.
        if (data instanceof Date) {
            return (Date)data;
        } else if (data instanceof String) {
            String dateStr = (String)data;
            return SWCDateTimeUtils.parseDate(dateStr);
        } else if (data instanceof Number) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((Long) data);
            return calendar.getTime();
        } else {
            return (Date) data;
        }
    }

    /**
     * 将Object转换成不带时分秒的日期
     * @param data 要转化的数据
     * @return Date 返回结果可能为null
     * @throws ParseException 时间格式不正确异常
     */
    public Date covert2DateOfNoTime(Object data) throws ParseException {
        // The value is converted exactly as in covert2Date, then reduced to its day via
        // getDayDate. Input that converts to nothing reaches the final cast, where null returns
        // null.
        Date date = null;
        if (data instanceof Date) {
            date = (Date)data;
        } else if (data instanceof String) {
            String dateStr = (String)data;
            date = SWCDateTimeUtils.parseDate(dateStr);
        } else if (data instanceof Number) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((Long)data);
            date = calendar.getTime();
        }
        if (date != null){
            return SWCDateTimeUtils.getDayDate(date);
        }
        return (Date)data;
    }

    /**
     * 获取基础数据id
     * @param id
     * @return Long
     */
    public Long getLongId(Object id) {
        // Integer, Long, DynamicObject (its id) and non-empty String are supported. Anything else,
        // including an empty string, gives null; a non-numeric string throws
        // NumberFormatException.
        Long longId = null;
        if (id instanceof Integer) {
            longId = ((Integer)id).longValue();
        }  else if (id instanceof Long) {
            longId = (Long)id;
        } else if (id instanceof DynamicObject) {
            longId = ((DynamicObject) id).getLong("id");
        } else if (id instanceof String && SWCStringUtils.isNotEmpty((String) id)) {
            longId = Long.parseLong((String) id);
        }
        return longId;
    }

    /**
     * 新增多选基础数据
     * @param mulObj
     * @param objective
     */
    public void addMulObj(DynamicObjectCollection mulObj, DynamicObject objective) {
        // Each multi-select entry is a new row holding both the referenced key in fbasedataid_id
        // and the object in fbasedataid. For the stubs built in covert2DynamicObject, getPkValue
        // returns the id just set.
        DynamicObject obj = mulObj.addNew();
        obj.set("fbasedataid_id", objective.getPkValue());
        obj.set("fbasedataid", objective);
    }

    /**
     * 批量获取字段数据
     * @param fieldEntityIdMap key字段；value Map<bosEntity,ids> 字段下多个实体id
     * @return Map<String, Map<Long, DynamicObject>>  key:字段 value:id与对应的实体数据
     */
    public  Map<String, Map<Long, DynamicObject>>  batchGetFieldDatas(Map<String, Map<String,Set<Long>>> fieldEntityIdMap){
        // Runs one query per field and referenced entity pair. Ids not returned, for example
        // disabled records or records whose status is not C, are absent from the inner map, so
        // covert2DynamicObject keeps the raw number for them.
        Map<String, Map<Long, DynamicObject>> fieldDataMap = new HashMap<>(16);
        Iterator<Map.Entry<String, Map<String,Set<Long>>>> iterator = fieldEntityIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String,Set<Long>>> next = iterator.next();
            String field = next.getKey();
            if (field == null){
                continue;
            }
            Map<String, Set<Long>> bosEntityAndIdMap = next.getValue();
            if (bosEntityAndIdMap == null){
                continue;
            }

            Iterator<Map.Entry<String, Set<Long>>> bosEntityIterator = bosEntityAndIdMap.entrySet().iterator();
            while (bosEntityIterator.hasNext()) {
                Map.Entry<String, Set<Long>> entry =  bosEntityIterator.next();
                String bosEntityFlag = entry.getKey();
                Set<Long> idSet = entry.getValue();
                if (SWCStringUtils.isEmpty(bosEntityFlag) || idSet == null){
                    continue;
                }

                // The extra columns depend on the field name. The person check runs last, so a
                // field referencing hrpi_person always selects the person columns, even when it is
                // named salaryadjrsn or stdscm.
                String defaultSelectedProps = "id,number,name";
                if ("salaryadjrsn".equals(field)){
                    defaultSelectedProps = "id,number,name,attributiontype";
                }else if("stdscm".equals(field)){
                    defaultSelectedProps = "id,number,name,sourcevid";
                }
                if (HRPI_PERSON.equals(bosEntityFlag)){
                    defaultSelectedProps = "id,number,name,personindexid";
                }

                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(bosEntityFlag);
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(serviceHelper.getEntityName());
                // The enable and status filters are added only when the entity has those fields,
                // so entities without them are not filtered out entirely.
                Set<String> fieldSet = mainEntityType.getFields().keySet();
                QFilter qFilter = new QFilter("id","in",idSet);
                // 实体有启用、状态字段时只取启用且生效的数据
                if (fieldSet.contains("enable")){
                    qFilter.and("enable", "=", "1");
                }

                if (fieldSet.contains("status")){
                    qFilter.and("status", "=", "C");
                }

                DynamicObject[] dynamicObjects = serviceHelper.query(defaultSelectedProps, new QFilter[]{qFilter});
                Map<Long, DynamicObject> idDynamicObj = new HashMap<>(16);
                for (int i = 0; i < dynamicObjects.length; i++) {
                    DynamicObject dynamicObject = dynamicObjects[i];
                    if (dynamicObject != null){
                        long id = dynamicObject.getLong("id");
                        idDynamicObj.put(id,dynamicObject);
                    }
                }
                // put replaces any map already stored for this field, so if a field had ids under
                // two entities, only the last one iterated would remain.
                fieldDataMap.put(field,idDynamicObj);
            }
        }
        return fieldDataMap;
    }
    /**
     * Fixed far-future date, parsed on every call. If parsing fails, the error is logged and null
     * is returned, so callers must allow for null.
     */
    public Date getDefaultMaxDate(){
        Date defaultMaxDate = null;
        try {
            defaultMaxDate = SWCDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            logger.error("parse date error：{}",e.getMessage());
        }
        return defaultMaxDate;
    }

    /**
     * 获取事件程序状态
     * @param eventString
     * @return key:事件 value:事件状态
     */
    public Map<String, String> getSalaryAdjEventStatus(Set<String> eventString) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaryadjevent");
        // All events are fetched in one query. Events with no record are absent from the result,
        // and for a repeated event string the first row returned wins via the merge function.
        QFilter filter = new QFilter("event", "in", eventString);
        DynamicObject[] eventDys = helper.query("event,eventstatus,eventtype,id", new QFilter[] {filter});
        return Arrays.stream(eventDys)
            .collect(Collectors.toMap(dy -> dy.getString("event"), dy -> dy.getString("eventstatus"),
                (v1, v2) -> v1));
    }

    /**
     * 校验同一个任务下所有档案中的任务id是否不同，存在多个不同任务id时返回true
     */
    public boolean checkBussinessId(List<Map<String,Object>> sameUUIDParams){
        // Stops as soon as a second distinct id appears: ids 1, 1, 2 return true on the third
        // entry, and 1, 1 return false. Entries without bussinessid are ignored. getLongId
        // normalizes values, so Integer 1 and Long 1 count as the same id.
        Set<Long> bussinessIds = new HashSet<>(16);
        for (Map<String,Object> sameUUIDParam : sameUUIDParams){
            Object bussinessIdObject = sameUUIDParam.get("bussinessid");
            if (bussinessIdObject != null){
                Long bussinessId = getLongId(bussinessIdObject);
                bussinessIds.add(bussinessId);
                if (bussinessIds.size() > 1){
                    return true;
                }
            }
        }
        return false;
    }
}
