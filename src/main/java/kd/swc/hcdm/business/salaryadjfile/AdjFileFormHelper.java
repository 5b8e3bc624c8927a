/*
 * Builds the show parameters that open each part of a salary adjustment file inside a container
 * control of a parent form. buildSalaryAdjFilePage is the central path: it reads the file id and
 * history flag from the parent's custom params. It sends the salaryadjrecord part to a filtered,
 * permission-scoped list through setSalaryRecordShowParameter. Other parts open the resolved
 * record in view mode, or fall back to a placeholder page chosen by the file status. The record
 * list also carries per-record school-type and rank-usage maps, built by getSchoolType and
 * itemUseRankFlag.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartViewEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 定调薪档案帮助类
 *
 */
public class AdjFileFormHelper {
    private static final Log logger = LogFactory.getLog(AdjFileFormHelper.class);

    /**
     * Opens the preview form inside the given container and passes on the parent's custom params,
     * so the preview sees the same file id and flags.
     */
    public static FormShowParameter getSummaryFormShowParameter(FormShowParameter parentFormShowParameter, String targetKey) {
        FormShowParameter form = new FormShowParameter();
        form.setFormId("hcdm_salaryadjfilepreview");
        OpenStyle openStyle = form.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(targetKey);
        form.setCustomParams(parentFormShowParameter.getCustomParams());
        return form;
    }

    /**
     * 打开定调薪档案各个子页面参数
     *
     * @param salaryAdjFilePartEnum 子页面标识
     * @param parentFormShowParameter
     * @return
     */

    public static FormShowParameter buildSalaryAdjFilePage(SalaryAdjFilePartViewEnum salaryAdjFilePartEnum, FormShowParameter parentFormShowParameter) {
        // 定调薪档案id
        String fileId = (String) parentFormShowParameter.getCustomParam("key_custom_param_fileid");
        // The file id is read before this check; on the record path it must be a numeric string,
        // because Long.valueOf parses it.
        if (salaryAdjFilePartEnum == null) {
            return null;
        }
        // The history flag stays untyped; it is only handed on to the service and helper queries.
        Object isHistoryPage = parentFormShowParameter.getCustomParams().get("isHistoryPage");
        if (salaryAdjFilePartEnum == SalaryAdjFilePartViewEnum.salaryadjrecord) {
            AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
            // The result is keyed by file id, so setSalaryRecordShowParameter looks up this file's
            // records under Long.valueOf(fileId).
            Map<Long, List<DynamicObject>> map = adjFileApplicationService.getCurDateItemVersion(Sets.newHashSet(Long.valueOf(fileId)), isHistoryPage, null);
            // Boolean.FALSE as isDelete keeps the list single-select and without the delete flag.
            return setSalaryRecordShowParameter(salaryAdjFilePartEnum, fileId, isHistoryPage, map, Boolean.FALSE);
        }
        // The record part has already returned above, so here pkId is the file id itself for
        // baseInfo and null for every other part.
        String pkId = getIdByFileId(salaryAdjFilePartEnum, fileId, isHistoryPage);
        logger.info("show form name is {}, pkId is {}, fileId is {}", salaryAdjFilePartEnum.getNameParam().getDescription(), pkId, fileId);
        // Permission is checked only after the id lookup; baseInfo always passes, while a denied
        // part yields null instead of any page.
        if (!hasPerm(salaryAdjFilePartEnum.getEntityId(), fileId)) {
            logger.info("{} has no perm.", salaryAdjFilePartEnum.getEntityId());
            return null;
        }
        FormShowParameter formShowParameter;
        // A resolved id opens the real form in view mode; an empty one leads to the placeholder
        // page.
        if (SWCStringUtils.isNotEmpty(pkId)) {
            formShowParameter = new BaseShowParameter();
            ((BaseShowParameter) formShowParameter).setPkId(pkId);
            /*
            否则显示具体的页面表单
             */
            formShowParameter.setStatus(OperationStatus.VIEW);
            // The parent's custom params carry the file id and history flag into the child form.
            formShowParameter.setCustomParams(parentFormShowParameter.getCustomParams());
            formShowParameter.setFormId(salaryAdjFilePartEnum.getEntityId());
        } else {
            formShowParameter = getNullPage(salaryAdjFilePartEnum, fileId);
        }
        // Container settings are applied on both branches; getNullPage has already set the same
        // values for the placeholder.
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(salaryAdjFilePartEnum.getTargetKey());
        return formShowParameter;
    }


    /**
     * 单据列表权限控制
     *
     * @param entityNum
     * @param fileId
     * @return
     */
    public static boolean hasPerm(String entityNum, String fileId) {
        // The base info part needs no permission check.
        if (SWCStringUtils.equals(SalaryAdjFilePartViewEnum.baseInfo.getEntityId(), entityNum)) {
            return true;
        }
        // The record view entity is checked against the record query entity, so both are governed
        // by one permission.
        entityNum = "hcdm_salaryadjrecordview".equals(entityNum) ? "hcdm_salaryadjrecordquery" : entityNum;
        boolean hasPerm = SWCPermissionServiceHelper.hasPerm("0VO5EV13=I9W",
                entityNum, "47150e89000000ac"
        );
        logger.info("hcdm_salaryadjrecord query perm is: {}", hasPerm);
        return hasPerm;
    }

    /**
     * 根据定调薪档案id获取对应的各个子页面对应档案模型的id
     *
     * @param salaryAdjFilePartEnum
     * @param fileId
     * @param isHistoryPage 是否为查看历史数据
     * @return
     */
    public static String getIdByFileId(SalaryAdjFilePartViewEnum salaryAdjFilePartEnum, String fileId, Object isHistoryPage) {
        if (salaryAdjFilePartEnum == SalaryAdjFilePartViewEnum.baseInfo) {
            // 定调薪档案信息页面与该档案id对应
            return fileId;
        } else if (salaryAdjFilePartEnum == SalaryAdjFilePartViewEnum.salaryadjrecord) {
            // Only the record part queries the model id, taking the history flag into account.
            return SalaryAdjFileServiceHelper.queryIdByFileId(SalaryAdjFilePartEnum.salaryadjrecord, fileId, isHistoryPage);
        } else {
            // Parts with no mapped model return null, which makes the caller show the placeholder
            // page.
            return null;
        }
    }

    /**
     * 当数据不存在时显示无内容页面
     *
     * @param salaryAdjFilePartEnum 定调薪档案页面标识
     * @param fileId                定调薪档案id
     * @return
     */
    private static FormShowParameter getNullPage(SalaryAdjFilePartViewEnum salaryAdjFilePartEnum, String fileId) {
        // When the part is null, a bare parameter with no form id or container settings is
        // returned.
        FormShowParameter formShowParameter = new FormShowParameter();

        if (salaryAdjFilePartEnum == null) {
            return formShowParameter;
        }
        String status = SalaryAdjFileServiceHelper.getAdjFileStatuByFileId(fileId);
        // Null parts have already returned, so isAbleToAddNew is true here and the form depends
        // only on status: "E" selects hcdm_abandonednullpage, and any other value selects
        // hcdm_nullpage.
        String formId = !(SWCStringUtils.equals(status, "E")) && isAbleToAddNew(salaryAdjFilePartEnum) ? "hcdm_nullpage" : "hcdm_abandonednullpage";
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(salaryAdjFilePartEnum.getTargetKey());
        // 子页面实体标识
        formShowParameter.setCustomParam("key_custom_param_entityid", salaryAdjFilePartEnum.getEntityId());
        // 定调薪档案id
        formShowParameter.setCustomParam("key_custom_param_fileid", fileId);
        // 档案状态
        formShowParameter.setCustomParam("key_custom_param_filestatus", status);
        return formShowParameter;
    }


    /**
     * 是否能新增记录
     *
     * @param salaryAdjFilePartEnum
     * @return
     */
    private static boolean isAbleToAddNew(SalaryAdjFilePartViewEnum salaryAdjFilePartEnum) {
        // True for every non-null part, so it never decides the page on its own.
        return salaryAdjFilePartEnum != null;
    }

    /**
     * 创建定调薪档案详情页参数
     *
     * @param entityId
     * @param parentFormShowParameter
     * @return
     */

    public static FormShowParameter getFormShowParameterByEntityId(String entityId, FormShowParameter parentFormShowParameter) {
        // If the lookup yields null, buildSalaryAdjFilePage returns null.
        SalaryAdjFilePartViewEnum salaryAdjFilePartEnum = SalaryAdjFilePartViewEnum.getEnumByEntityId(entityId);
        return buildSalaryAdjFilePage(salaryAdjFilePartEnum, parentFormShowParameter);
    }

    public static FormShowParameter getAddNewFormShowParameterByEntityId(String entityId, FormShowParameter parentParameter) {
        SalaryAdjFilePartViewEnum salaryAdjFilePartEnum = SalaryAdjFilePartViewEnum.getEnumByEntityId(entityId);
        BaseShowParameter formShowParameter = new BaseShowParameter();
        // The enum is used without a null check, so entityId must match a known part.
        formShowParameter.setFormId(salaryAdjFilePartEnum.getEntityId());
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(salaryAdjFilePartEnum.getTargetKey());
        formShowParameter.setCustomParam("key_custom_param_entityid", entityId);
        formShowParameter.setCustomParams(parentParameter.getCustomParams());
        return formShowParameter;
    }


    /**
     * The effect control is visible only when the file status equals "A".
     */
    public static Boolean getEffectVisible(String fileId) {
        String fileStatus = SalaryAdjFileServiceHelper.getAdjFileStatuByFileId(fileId);
        return SWCStringUtils.equals(fileStatus, "A");
    }

    /**
     * 获取定调薪档案详情表单确定后显示的标题内容
     *
     * @param pkId
     * @return
     */
    public static String getAdjFileCaption(Long pkId) {
        // A null or zero id returns null without querying the person name.
        if (pkId == null || pkId == 0L) {
            return null;
        }
        // 定调薪档案
        String captionTitle = ResManager.loadKDString("定调薪档案", "AdjFileFormHelper_0", "swc-hcdm-business", new Object[0]);
        String adjFilePersonName = SalaryAdjFileServiceHelper.getAdjFilePersonName(pkId);
        // For a person name N the caption is the title followed by "-" and N; an empty name leaves
        // the title alone.
        return SWCStringUtils.isEmpty(adjFilePersonName) ? captionTitle : captionTitle + "-" + adjFilePersonName;
    }

    /**
     * The map comes from getCurDateItemVersion keyed by file id; a non-null isDelete must be a
     * Boolean, and true turns on multi-select and the delete flag.
     */
    public static FormShowParameter setSalaryRecordShowParameter(SalaryAdjFilePartViewEnum salaryAdjFilePartEnum, String fileId,
                                                                 Object isHistoryPage, Map<Long, List<DynamicObject>> map, Object isDelete) {

        boolean hasPerm = SWCPermissionServiceHelper.hasPerm("0VO5EV13=I9W",
                "hcdm_salaryadjrecordquery", "47150e89000000ac"
        );
        logger.info("hcdm_salaryadjrecord query perm is: {}", hasPerm);
        // Without the record query permission, null is returned and no page is shown.
        if (!hasPerm) {
            return null;
        }
        logger.info("setSalaryRecordShowParameter isHistoryPage={}", isHistoryPage);
        // An empty result, or no records for this file, shows the placeholder page instead of an
        // empty list.
        if (CollectionUtils.isEmpty(map)) {
            logger.info("setSalaryRecordShowParameter getCurDateItemVersion result is empty");
            return getNullPageShowParam(salaryAdjFilePartEnum, fileId);
        }
        List<DynamicObject> list = map.get(Long.valueOf(fileId));
        if (CollectionUtils.isEmpty(list)) {
            logger.info("setSalaryRecordShowParameter getCurDateItemVersion fileId to record is empty");
            return getNullPageShowParam(salaryAdjFilePartEnum, fileId);
        }
        logger.info("record size is={}", list.size());
        // 根据档案获取学校类型
        Map<Long, String> schoolTypeMap = getSchoolType(list);
        // 根据定调薪标准取标准项目是否启用等级
        Map<Long, Boolean> rankStatusMap = itemUseRankFlag(list);
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(salaryAdjFilePartEnum.getTargetKey());
        // Both maps are keyed by record id, so the list can show school type and rank usage for
        // each row.
        showParameter.setCustomParam("schoolTypeMap", schoolTypeMap);
        showParameter.setCustomParam("rankStatusMap", rankStatusMap);
        // A generic list form hosts the part's entity as its bill form.
        showParameter.setFormId("hsbp_nosearch_list_inh");
        showParameter.setBillFormId(salaryAdjFilePartEnum.getEntityId());
        showParameter.setSendToClient(true);
        showParameter.setMultiSelect(false);
        if (isDelete != null && (Boolean) isDelete) {
            showParameter.setMultiSelect(true);
            showParameter.setCustomParam("isDelete", true);
        }

        // Sorting by bsed in reversed order puts the latest record first: of two records, the one
        // with the later bsed becomes element 0.
        List<DynamicObject> sortedList = list.stream().
                sorted(new Comparator<DynamicObject>() {
                    @Override
                    public int compare(DynamicObject o1, DynamicObject o2) {
                        Date o1Date = o1.getDate("bsed");
                        Date o2Date = o2.getDate("bsed");
                        return o1Date.compareTo(o2Date);
                    }
                }.reversed()).collect(Collectors.toList());
        // The list is non-empty here because of the earlier check, so element 0 exists; its bsed
        // is formatted for display.
        showParameter.setCustomParam("bsed", I18nServiceHelper.dateFormat(sortedList.get(0).getDate("bsed")));
        showParameter.setLookUp(false);

        // The filter limits the list to exactly these records and their related persons.
        Set<Long> ids = sortedList.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        Set<Long> relpersoIids = sortedList.stream().map(e -> e.getLong("relpersonid")).collect(Collectors.toSet());
        QFilter filter = new QFilter("id", "in", ids);
        filter.and("hcdm_decadjrelperson.id", "in", relpersoIids);
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("28",
                "0VO5EV13=I9W", "hcdm_adjfileinfo", "47150e89000000ac");
        // Users without rights to all organizations see only records whose related person belongs
        // to one of their permitted organizations.
        if (!permOrgs.hasAllOrgPerm()) {
            filter.and("hcdm_decadjrelperson.org.id", "in", permOrgs.getHasPermOrgs());
        }
        logger.info("kd/swc/hcdm/business/salaryadjfile/AdjFileFormHelper.java:324--{}", filter.toString());
        ListFilterParameter filterParams = showParameter.getListFilterParameter();
        // This single filter replaces the list's filters.
        filterParams.setQFilters(Collections.singletonList(filter));
        return showParameter;
    }

    private static FormShowParameter getNullPageShowParam(SalaryAdjFilePartViewEnum salaryAdjFilePartEnum, String fileId) {
        // getNullPage already applies the same container settings; they are set again here.
        FormShowParameter formShowParameter = getNullPage(salaryAdjFilePartEnum, fileId);
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(salaryAdjFilePartEnum.getTargetKey());
        return formShowParameter;
    }

    /**
     * 学校类型获取
     */
    public static Map<Long/*id*/, String /*学校类型*/> getSchoolType(List<DynamicObject> list) {
        // Works in two steps: it reads the school types of each related person, then maps them
        // onto each record id through its relpersonid.
        Set<Long> relPersonIds = list.stream().map(e -> e.getLong("relpersonid")).collect(Collectors.toSet());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_decadjrelperson");
        QFilter filter = new QFilter("id", "in", relPersonIds);
        // Only the multi-select schooltype field is queried.
        DynamicObject[] relPersonDys = serviceHelper.query("schooltype", new QFilter[]{filter});
        logger.info("AdjFileFormHelper.getSchoolType {}", filter.toString());
        Map<Long, String> map = Maps.newHashMapWithExpectedSize(relPersonDys.length);
        for (DynamicObject relPersonDy : relPersonDys) {
            DynamicObjectCollection schoolTypes = relPersonDy.getDynamicObjectCollection("schooltype");
            // Persons without school types get no entry, so their records map to null in the
            // result.
            if (CollectionUtils.isEmpty(schoolTypes)) {
                logger.info("AdjFileFormHelper.getSchoolType null----");
                continue;
            }
            // The set drops duplicate names; because it is a hash set, the joined order is not
            // fixed, e.g. names A and B give "A；B" or "B；A".
            Set<String> names = Sets.newHashSetWithExpectedSize(schoolTypes.size());
            for (DynamicObject dynamicObject : schoolTypes) {
                names.add(dynamicObject.getString("fbasedataid.name"));
            }
            // 学校类型可多选
            map.put(relPersonDy.getLong("id"), String.join("；", names));
            logger.info("AdjFileFormHelper.getSchoolType{},{}", relPersonDy.getLong("id"), String.join("；", names));
        }

        // Records that share a related person receive the same school-type string.
        Map<Long, String> result = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject dy : list) {
            result.put(dy.getLong("id"), map.get(dy.getLong("relpersonid")));
            logger.info("----AdjFileFormHelper.getSchoolType map {},{}", dy.getLong("id"), map.get(dy.getLong("relpersonid")));
        }

        return result;
    }

    public static Map<Long, Boolean> itemUseRankFlag(List<DynamicObject> list) {
        // stdItemMap groups standard item ids by salary standard, so the service is called once
        // for all records.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, Long> recordAndStdMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, Long> recordAndStandardItemIdMap = Maps.newHashMapWithExpectedSize(16);
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);

        Map<Long/*record.id*/, Boolean> result = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject dy : list) {
            Long salaryStdId = dy.getLong("salarystd.id");
            Long standardItemId = dy.getLong("standarditem.id");
            recordAndStdMap.put(dy.getLong("id"), salaryStdId);
            recordAndStandardItemIdMap.put(dy.getLong("id"), standardItemId);
            List<Long> standarditemList = stdItemMap.computeIfAbsent(salaryStdId,
                    k -> Lists.newArrayListWithExpectedSize(4));
            // The same item can be added more than once when several records share it.
            standarditemList.add(standardItemId);
        }

        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = service.getSalaryItemUseRankFlag(stdItemMap);
        // An empty answer leaves every record without an entry.
        if (CollectionUtils.isEmpty(salaryItemUseRankFlag)) {
            return result;
        }

        recordAndStdMap.forEach((key, vlaue) -> {
            Map<Long, Boolean> map = salaryItemUseRankFlag.get(vlaue);
            Long standardItemId = recordAndStandardItemIdMap.get(key);
            // Records whose standard is missing from the answer get no entry; a standard item
            // absent from the inner map is stored as null.
            if (CollectionUtils.isEmpty(map) || null == standardItemId) {
                return;
            }
            Boolean flag = map.get(standardItemId);
            result.put(key, flag);
        });

        return result;
    }
}
