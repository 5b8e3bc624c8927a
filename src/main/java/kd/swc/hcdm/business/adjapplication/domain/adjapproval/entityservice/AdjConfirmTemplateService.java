/*
 * Supplies data for adjustment confirmation templates: an ordered set of variable parameter paths
 * with display captions, and lookups of templates by id. A static initializer fills the path list
 * and the caption map once, and afterwards they are only read. createVarParamMap combines the two,
 * falling back to hcdm_adjapprperson metadata for paths without a caption. The two query methods
 * read templates through a per-instance helper bound to the same entity number as ENTITY_NUMBER.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.utils.msg.MultiLangEnumBridge;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

@HrDomainEntity
public class AdjConfirmTemplateService {
    /**
     * Entity number of the template form; the helper field below is created for the same string.
     */
    public static final String ENTITY_NUMBER = "hcdm_adjconfirmtpl";
    /**
     * Each service instance holds its own helper, so both query methods read hcdm_adjconfirmtpl
     * through it.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjconfirmtpl");
    /**
     * Maps a parameter path to a localizable caption built from default text, resource key and
     * resource project. The initial capacity is only a sizing hint; the map grows to hold every
     * entry added below.
     */
    private static Map<String, MultiLangEnumBridge> varParamCaptionMapping = new HashMap<>(2);
    /**
     * The order of this list decides the order of entries in createVarParamMap's result, because
     * that method walks the list and writes into a LinkedHashMap.
     */
    private static List<String> varParamList = Lists.newArrayListWithCapacity(6);

    static {
        // Paths use dotted notation and are resolved against hcdm_adjapprperson when no caption
        // exists. A new parameter must be appended here to appear at all; an entry in the caption
        // map alone is never read.
        varParamList.add("person.number");
        varParamList.add("person.name");
        varParamList.add("adjfile.org.name");
        varParamList.add("adjfile.country.name");
        varParamList.add("depcytype.name");
        varParamList.add("adjfile.number");
        varParamList.add("company");
        varParamList.add("adjfile.empposorgrel.adminorg");
        varParamList.add("assoadminorg.name");
        varParamList.add("position");
        varParamList.add("jobscm");
        varParamList.add("jobseq");
        varParamList.add("jobfamily");
        varParamList.add("jobclass");
        varParamList.add("job");
        varParamList.add("laborreltype");
        varParamList.add("laborrelstatus");
        varParamList.add("entryentity.pregrade.name");
        varParamList.add("entryentity.prerank.name");
        varParamList.add("entryentity.presalary");
        varParamList.add("entryentity.presalarypercent");
        varParamList.add("entryentity.presalaryseeprate");
        varParamList.add("entryentity.standarditem.name");
        varParamList.add("entryentity.calctype");
        varParamList.add("entryentity.currency.name");
        varParamList.add("entryentity.suggestminrange");
        varParamList.add("entryentity.suggestmaxrange");

        // Amount-based suggestion paths follow the percentage-based ones, and that sequence is
        // carried into the output order.
        varParamList.add("entryentity.suggestminamount");
        varParamList.add("entryentity.suggestmaxamount");
        varParamList.add("entryentity.actualrange");
        varParamList.add("entryentity.actualamount");
        varParamList.add("entryentity.amount");
        varParamList.add("entryentity.amountstdrange");
        varParamList.add("entryentity.salarypercent");
        varParamList.add("entryentity.salaryseeprate");
        varParamList.add("entryentity.reason");
        varParamList.add("entryentity.salbsed");

        // Each of the 37 listed paths has a caption below, so the metadata fallback in
        // createVarParamMap is reached only for paths later added to the list without a caption.
        // The order of these puts has no effect on output.
        varParamCaptionMapping.put("person.number",
            new MultiLangEnumBridge("工号", "EntryParamContainerHelper_1", "swc-hcdm-business"));
        varParamCaptionMapping.put("person.name",
            new MultiLangEnumBridge("姓名", "EntryParamContainerHelper_2", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.org.name",
            new MultiLangEnumBridge("薪酬管理组织", "EntryParamContainerHelper_3", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.country.name",
            new MultiLangEnumBridge("薪酬管理属地", "EntryParamContainerHelper_4", "swc-hcdm-business"));
        varParamCaptionMapping.put("depcytype.name",
            new MultiLangEnumBridge("属地员工类别", "EntryParamContainerHelper_5", "swc-hcdm-business"));
        varParamCaptionMapping.put("company",
            new MultiLangEnumBridge("公司", "EntryParamContainerHelper_7", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.empposorgrel.adminorg",
            new MultiLangEnumBridge("部门", "EntryParamContainerHelper_8", "swc-hcdm-business"));
        varParamCaptionMapping.put("position",
            new MultiLangEnumBridge("岗位", "EntryParamContainerHelper_10", "swc-hcdm-business"));
        varParamCaptionMapping.put("job",
            new MultiLangEnumBridge("职位", "EntryParamContainerHelper_39", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.standarditem.name",
            new MultiLangEnumBridge("定调薪项目", "EntryParamContainerHelper_19", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.currency.name",
            new MultiLangEnumBridge("币种", "EntryParamContainerHelper_46", "swc-hcdm-business"));
        varParamCaptionMapping.put("laborreltype",
            new MultiLangEnumBridge("用工关系类型", "EntryParamContainerHelper_15", "swc-hcdm-business"));
        varParamCaptionMapping.put("laborrelstatus",
            new MultiLangEnumBridge("用工关系状态", "EntryParamContainerHelper_16", "swc-hcdm-business"));
        varParamCaptionMapping.put("assoadminorg.name",
            new MultiLangEnumBridge("挂靠行政组织", "EntryParamContainerHelper_9", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobscm",
            new MultiLangEnumBridge("职位体系方案", "EntryParamContainerHelper_11", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobseq",
            new MultiLangEnumBridge("职位序列", "EntryParamContainerHelper_12", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobfamily",
            new MultiLangEnumBridge("职位族", "EntryParamContainerHelper_13", "swc-hcdm-business"));
        varParamCaptionMapping.put("jobclass",
            new MultiLangEnumBridge("职位类", "EntryParamContainerHelper_14", "swc-hcdm-business"));
        varParamCaptionMapping.put("adjfile.number",
            new MultiLangEnumBridge("档案编号", "EntryParamContainerHelper_6", "swc-hcdm-business"));
        // Several captions use AdjConfirmTemplateService_ keys and the rest reuse
        // EntryParamContainerHelper_ keys, all from the swc-hcdm-business project, so renaming a
        // key here changes which resource text is shown.
        varParamCaptionMapping.put("entryentity.suggestminrange",
            new MultiLangEnumBridge("建议最小调幅（%）", "AdjConfirmTemplateService_0", "swc-hcdm-business"));//建议最小调幅（%）
        varParamCaptionMapping.put("entryentity.suggestmaxrange",
            new MultiLangEnumBridge("建议最大调幅（%）", "AdjConfirmTemplateService_1", "swc-hcdm-business"));//建议最大调幅（%）

        varParamCaptionMapping.put("entryentity.suggestminamount",
            new MultiLangEnumBridge("建议最小调幅（金额）", "AdjConfirmTemplateService_9", "swc-hcdm-business"));//建议最小调幅（金额）
        varParamCaptionMapping.put("entryentity.suggestmaxamount",
            new MultiLangEnumBridge("建议最大调幅（金额）", "AdjConfirmTemplateService_10", "swc-hcdm-business"));//建议最大调幅（金额）
        varParamCaptionMapping.put("entryentity.calctype",
            new MultiLangEnumBridge("调薪方式", "EntryParamContainerHelper_29", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.amount",
            new MultiLangEnumBridge("金额", "EntryParamContainerHelper_37", "swc-hcdm-business"));//金额
        varParamCaptionMapping.put("entryentity.actualrange",
            new MultiLangEnumBridge("实际调幅（%）", "EntryParamContainerHelper_35", "swc-hcdm-business"));
        varParamCaptionMapping.put("entryentity.actualamount",
            new MultiLangEnumBridge("实际调幅（金额）", "EntryParamContainerHelper_36", "swc-hcdm-business"));//实际调幅（金额）
        varParamCaptionMapping.put("entryentity.pregrade.name",
            new MultiLangEnumBridge("上一次薪等", "AdjConfirmTemplateService_2", "swc-hcdm-business"));//上一次薪等
        varParamCaptionMapping.put("entryentity.prerank.name",
            new MultiLangEnumBridge("上一次薪档", "AdjConfirmTemplateService_3", "swc-hcdm-business"));//上一次薪档
        varParamCaptionMapping.put("entryentity.amountstdrange",
            new MultiLangEnumBridge("薪等薪档区间", "AdjConfirmTemplateService_4", "swc-hcdm-business"));//薪等薪档区间
        varParamCaptionMapping.put("entryentity.presalarypercent",
            new MultiLangEnumBridge("上一次薪酬比率", "AdjConfirmTemplateService_6", "swc-hcdm-business"));//上一次薪酬比率
        varParamCaptionMapping.put("entryentity.presalaryseeprate",
            new MultiLangEnumBridge("上一次薪酬渗透率", "AdjConfirmTemplateService_7", "swc-hcdm-business"));//上一次薪酬渗透率
        varParamCaptionMapping.put("entryentity.presalary",
            new MultiLangEnumBridge("上一次薪酬", "AdjConfirmTemplateService_12", "swc-hcdm-business"));//上一次薪酬
        varParamCaptionMapping.put("entryentity.salarypercent",
            new MultiLangEnumBridge("薪酬比率", "AdjConfirmTemplateService_11", "swc-hcdm-business"));//薪酬比率
        varParamCaptionMapping.put("entryentity.salaryseeprate",
            new MultiLangEnumBridge("薪酬渗透率", "AdjConfirmTemplateService_13", "swc-hcdm-business"));//薪酬渗透率
        varParamCaptionMapping.put("entryentity.reason",
            new MultiLangEnumBridge("调薪原因", "AdjConfirmTemplateService_8", "swc-hcdm-business"));//调薪原因
        varParamCaptionMapping.put("entryentity.salbsed",
            new MultiLangEnumBridge("生效日期", "AdjConfirmTemplateService_14", "swc-hcdm-business"));//生效日期
    }

    /**
     * Returns a new ordered map from path to caption for each call. A caption from the static map
     * is loaded in the current language through loadKDString. Otherwise the display name of the
     * matching hcdm_adjapprperson property is used, and a path with neither is left out. For
     * example, "person.name" yields the text behind EntryParamContainerHelper_2, whose default is
     * "姓名".
     */
    public Map<String, String> createVarParamMap() {
        Map<String, String> varParamMap = new LinkedHashMap<>();
        // 获取MetaData
        DynamicObjectType entityType =
                EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        // 遍历构建数据
        for (String propertyName : varParamList) {
            MultiLangEnumBridge propertyCaptionParam = varParamCaptionMapping.get(propertyName);
            // 如果找到国际化字段，则使用国际化描述
            if (propertyCaptionParam != null) {
                varParamMap.put(propertyName, propertyCaptionParam.loadKDString());
                continue;
            } else {

                // Reached only when no caption is registered for the path; a null property means
                // the path is skipped and not written with an empty caption.
                DynamicProperty property = entityType.getProperty(propertyName);
                if (property != null) {
                    // getLocaleValue gives the display name in the current locale, matching the
                    // language used for the registered captions.
                    varParamMap.put(propertyName, property.getDisplayName().getLocaleValue());
                }
            }
        }
        return varParamMap;
    }

    /**
     * Returns template id mapped to its message template number for the templates found. Requested
     * ids with no row are simply absent from the map.
     */
    public Map<Long, String> queryMsgTemplateNumber(Collection<Long> adjConfirmTemplateIds) {
        DynamicObject[] dataObjs =
                serviceHelper.query("id,msgtemplate.number", new QFilter[]{new QFilter("id", "in", adjConfirmTemplateIds)});
        // Keys come from the queried rows, so each id appears once per returned template.
        return Arrays.stream(dataObjs).collect(Collectors.toMap(object -> object.getLong("id"), object -> object.getString("msgtemplate.number")));
    }

    /**
     * Loads id, message template number, buttonselect and content for each found template, keyed
     * by id with the queried object itself as value. Only these four fields are loaded on the
     * returned objects.
     */
    public Map<Long, DynamicObject> queryAdjConfirmTemplate(Set<Long> adjConfirmTemplateIds) {
        DynamicObject[] dataObjs = serviceHelper.query("id, msgtemplate.number, buttonselect, content", new QFilter[]{new QFilter("id", "in", adjConfirmTemplateIds)});
        return Arrays.stream(dataObjs).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }
}
