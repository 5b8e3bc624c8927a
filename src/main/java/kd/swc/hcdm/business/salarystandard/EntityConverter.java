/*
 * Converts a salary-standard data entity and its entry collections into SDK entity objects, and
 * builds related view objects, display strings and grade-rank value ranges. The main path runs
 * through fetchEntityFromModelWithEntryName. It first builds the header entity, because the
 * header's id is stamped into every child and its type drives rank naming. It then runs one
 * converter per requested entry and collects the results into a SalaryStandardEntryData. All
 * static methods share one SalaryStdDomainService, which parses the grade-rank sequence map and
 * the per-item standard-data strings. Rank rows are the one case that needs an instance, for its
 * GradeRankHelper, so the static rank methods create one through getInstance.
 */
package kd.swc.hcdm.business.salarystandard;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.sdk.swc.hcdm.common.stdtab.ViewControlParam;
import kd.swc.hcdm.business.SalaryStandardCreatePkService;
import kd.swc.hcdm.business.enums.SalaryStandardPreDataPolicyType;
import kd.swc.hcdm.business.enums.StdDimensionsType;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntity;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardEntryEntityVO;
import kd.swc.hcdm.business.vo.salarystandard.SalaryStandardPreDataParam;
import kd.swc.hcdm.common.entity.salarystandard.GradeRankValueOutbound;
import kd.swc.hcdm.common.enums.SalaryStandardMonetaryUnitEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Mostly stateless static converters. The only instance state is the rank helper, which the
 * instance rank-conversion methods need; every other method can be called without an object.
 */
public class EntityConverter {
    private static final Log Logger = LogFactory.getLog(EntityConverter.class);
    /**
     * Single domain service shared by every static method. It turns the stored sequence-map string
     * into maps, inverts them, and expands each item's standard-data string into
     * SalaryStdDataEntity objects.
     */
    private static SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);
    public static final SalaryStandardCreatePkService stdPkService = new SalaryStandardCreatePkService();
    /**
     * Creates a new converter on every call, so callers never share an instance; each one gets its
     * own rankHelper field.
     */
    public static EntityConverter getInstance(){
        return new EntityConverter();
    }

    /**
     * Used only by dynamicObjToSalaryRankEntity to resolve display names of ranks whose label is
     * not STANDARD.
     */
    private GradeRankHelper rankHelper=GradeRankHelper.getInstance();

    /**
     * Loads every entry, display settings included, and logs the elapsed milliseconds measured
     * with TimeServiceHelper.now around the conversion.
     */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject salaryStdObj){
        long beginTime= TimeServiceHelper.now().getTime();
        SalaryStandardEntryData standardEntryData = fetchEntityFromModel(salaryStdObj, true);
        Logger.info("EntityConverter fetchEntityFromModel costtime {}",TimeServiceHelper.now().getTime()-beginTime);
        return standardEntryData;
    }

    /**
     * When includeDbIgnoredFields is false, "displayset" is replaced by an empty string. The
     * display branch downstream then never matches, so the result has neither display properties
     * nor any DisplayParamNew, not even the default.
     */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject salaryStdObj, boolean includeDbIgnoredFields){
        return fetchEntityFromModelWithEntryName(salaryStdObj,
            "salarystditem",
            "salarygrade",
            "salaryrank",
            "salarystddata_a",
            "intervalps",
            "appliedrange",
            "contrastps",
            "contrastsumdata",
            includeDbIgnoredFields ? "displayset" : ""
        );
    }

    /**
     * Each entry is converted only when its name appears in entryNames and the object's entity
     * type declares that property. Callers can therefore ask for a subset, and a model without
     * some entry is skipped instead of failing on the property lookup. Whatever was requested, the
     * result always ends with a fresh default ViewControlParam.
     */
    public static SalaryStandardEntryData fetchEntityFromModelWithEntryName(DynamicObject salaryStdObj, String... entryNames) {
        SalaryStandardEntryData instance = SalaryStandardEntryData.instance();
        SalaryStandardBaseEntity standardBaseEntity = dynamicObjToSalaryStdEntity(salaryStdObj);
        instance.buildBase(standardBaseEntity);
        DataEntityPropertyCollection properties = salaryStdObj.getDataEntityType().getProperties();
        if (ArrayUtils.indexOf(entryNames, "salarystditem") >= 0 && properties.get("salarystditem")!=null) {
            instance.buildItem(dynamicObjToSalaryStdItemEntity(salaryStdObj.getDynamicObjectCollection("salarystditem"), standardBaseEntity.getId()));
        }
        if (ArrayUtils.indexOf(entryNames, "salarygrade") >= 0 && properties.get("salarygrade")!=null) {
            instance.buildGrade(dynamicObjToSalaryGradeEntity(salaryStdObj.getDynamicObjectCollection("salarygrade"), standardBaseEntity.getId()));
        }
        if (ArrayUtils.indexOf(entryNames, "salaryrank") >= 0 && properties.get("salaryrank")!=null) {
            // Rank conversion takes the header's type, because names of non-standard ranks are
            // looked up by standard type and rank identity.
            instance.buildRank(dynamicObjToSalaryRankEntity(salaryStdObj.getDynamicObjectCollection("salaryrank"), standardBaseEntity.getId(), standardBaseEntity.getType()));
        }
        if (ArrayUtils.indexOf(entryNames, "salarystddata_a") >= 0 && properties.get("salarystddata_a")!=null) {
            // The sequence map is read from the header, not from the entry rows. It is parsed and
            // then inverted per key, from Long-to-Integer into Integer-to-Long, which is the shape
            // the std-data parsing takes.
            String gradeRankSeqMapStr = salaryStdObj.getString("graderankseqmap");
            Map<String, Map<Long, Integer>> gradeRankSeqMap = service.parseGradeRankSeqMap(gradeRankSeqMapStr);
            Map<String, Map<Integer, Long>> stringMapMap = service.reverseGradeRankSeqMap(gradeRankSeqMap);
            // The same entry collection is read twice. First it is kept as raw strings keyed by
            // item identity in row order, then it is expanded into parsed entities, so both forms
            // are available on the result.
            instance.buildStdDataStrs(dynamicObjToSalaryStdDataStr(salaryStdObj.getDynamicObjectCollection("salarystddata_a"), standardBaseEntity.getId(), stringMapMap));
            instance.buildStdData(dynamicObjToSalaryStdDataEntity(salaryStdObj.getDynamicObjectCollection("salarystddata_a"), standardBaseEntity.getId(), stringMapMap));
        }
        if (ArrayUtils.indexOf(entryNames, "intervalps") >= 0 && properties.get("intervalps")!=null) {
            instance.buildIntervalProp(dynamicObjToIntervalPropEntity(salaryStdObj.getDynamicObjectCollection("intervalps"), standardBaseEntity.getId()));
        }
        if (ArrayUtils.indexOf(entryNames, "appliedrange") >= 0 && properties.get("appliedrange")!=null) {
            instance.buildAppliedRange(dynamicObjToAppliedRangeEntity(salaryStdObj.getDynamicObjectCollection("appliedrange"), standardBaseEntity.getId()));
        }
        if (ArrayUtils.indexOf(entryNames, "displayset") >= 0 && properties.get("displayset")!=null) {
            List<DisplayParamPropEntity> displayParamPropEntities = dynamicObjToDisplayParamPropEntity(salaryStdObj.getDynamicObjectCollection("displayset"));
            instance.buildDisplayParamProp(displayParamPropEntities);

            // dynamicObjToDisplayParam returns null only for an empty property list. In that case
            // a default is computed from the header entity, so a requested display entry always
            // yields a non-null DisplayParamNew.
            DisplayParamNew displayParam = dynamicObjToDisplayParam(displayParamPropEntities);

            instance.buildDisplayParamNew(displayParam == null
                    ? DisplayParamHelper.getDefaultParamForStandardWithExt(standardBaseEntity)
                    : displayParam);
        }
        // Contrast properties must be built before the contrast row data. Each row receives
        // instance.getContrastPropEntities(), and reversing the two blocks would hand the rows
        // whatever the instance held before.
        if (ArrayUtils.indexOf(entryNames, "contrastps") >= 0 && properties.get("contrastps")!=null) {
            instance.buildContrastProp(dynamicObjToContrastPropEntity(salaryStdObj.getDynamicObjectCollection("contrastps")));
        }
        if (ArrayUtils.indexOf(entryNames, "contrastsumdata") >= 0 && properties.get("contrastsumdata")!=null) {
            instance.buildContrastRowData(entryToContrastRowDataEntity(salaryStdObj.getDynamicObjectCollection("contrastsumdata"), instance.getContrastPropEntities()));
        }
        instance.buildViewControlParam(new ViewControlParam());
        return instance;
    }

    /**
     * Keeps every row, including rows whose type and id are both blank.
     */
    public static List<AppliedRangeEntity> dynamicObjToAppliedRangeEntity(DynamicObjectCollection dynamicObjectCollection, Long standardId) {
        return dynamicObjToAppliedRangeEntity(dynamicObjectCollection,  standardId, false);
    }
    /**
     * With isRemoveEmpty true, a row is dropped only when both rangetype and rangeid are blank.
     * For example, a blank type with id "12" is kept. Row order is preserved, and the list is
     * presized to the row count.
     */
    public static List<AppliedRangeEntity> dynamicObjToAppliedRangeEntity(DynamicObjectCollection dynamicObjectCollection, Long standardId, boolean isRemoveEmpty) {
        List<AppliedRangeEntity> appliedRangeEntityList = new ArrayList<>(dynamicObjectCollection.size());
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            String rangetype = dynamicObject.getString("rangetype");
            String rangeid = dynamicObject.getString("rangeid");
            if (!isRemoveEmpty || StringUtils.isNotBlank(rangetype) || StringUtils.isNotBlank(rangeid)) {
                appliedRangeEntityList.add(dynamicObjToAppliedRangeEntity(dynamicObject, standardId));
            }
        }
        return appliedRangeEntityList;
    }

    /**
     * The name and id strings are split into lists by AppliedRangeHelper. Only rangetype and
     * rangeid, not rangename, decide whether the collection method drops a row.
     */
    public static AppliedRangeEntity dynamicObjToAppliedRangeEntity(DynamicObject dynamicObject, Long standardId) {
        String rangeNameStr = dynamicObject.getString("rangename");
        String rangeIdStr = dynamicObject.getString("rangeid");

        return new AppliedRangeEntity(
                standardId,
                dynamicObject.getString("rangetype"),
                AppliedRangeHelper.splitNameStrToList(rangeNameStr),
                AppliedRangeHelper.splitIdStrToList(rangeIdStr)
        );
    }

    /**
     * Builds the header entity from the main object, resolving references through dotted paths
     * such as "jobscm.id" and "country.id". The grade-rank sequence map string is also converted
     * by the shared service into its entity form.
     */
    public static SalaryStandardBaseEntity dynamicObjToSalaryStdEntity(DynamicObject obj){
        long id = obj.getLong("id");
        String type = obj.getString("type");
        DynamicObject currency = obj.getDynamicObject("currency");
        DynamicObject amtPrecision = obj.getDynamicObject("amtprecision");
        CurrencyEntity currencyEntity = dynamicObjToCurrencyEntity(currency);
        // An explicit amtprecision reference overrides the currency's own precision. For example,
        // currency precision 2 with an amtprecision scale of 0 gives 0. Without either, the value
        // is whatever an empty CurrencyEntity holds.
        int scale = amtPrecision == null ? currencyEntity.getAmtPrecision() : amtPrecision.getInt("scale");
        currencyEntity.setAmtPrecision(scale);
        int isUseSalaryCount = getCodeFromBooleanField(obj.getBoolean("isusesalarycount"));
        BigDecimal salaryCountAmount = obj.getBigDecimal("salarycountamount");
        String monetaryUnit = obj.getString("monetaryunit");
        int isUseSalaryRank = getCodeFromBooleanField(obj.getBoolean("isusesalaryrank"));
        long jobScmId = obj.getLong("jobscm.id");
        CalculationMethodEnum calcMethod = CalculationMethodEnum.getCalcMethodByCode(obj.getInt("calcmethod"));
        long countryId = obj.getLong("country.id");
        long frequencyId = obj.getLong("frequency.id");
        String gradeRankSeqMapStr = obj.getString("graderankseqmap");
        SalaryStandardBaseEntity entity = new SalaryStandardBaseEntity();
        entity.setId(id);
        entity.setType(SalaryStandardTypeEnum.getFromCode(type));
        // With no currency reference the id is 0L, while the currency entity is still a non-null
        // empty object.
        entity.setCurrencyId(currency == null ? 0L: currency.getLong("id"));
        entity.setCurrencyEntity(currencyEntity);
        entity.setIsUseSalaryCount(isUseSalaryCount);
        entity.setSalaryCountAmount(salaryCountAmount);
        entity.setMonetaryUnit(monetaryUnit);
        entity.setIsUseSalaryRank(isUseSalaryRank);
        entity.setJobScmId(jobScmId);
        // An unrecognised calcmethod code, for which getCalcMethodByCode returns null, falls back
        // to GRADE_RANK, so the header never carries a null calculation method.
        entity.setCalcMethod(calcMethod != null ? calcMethod : CalculationMethodEnum.GRADE_RANK);
        entity.setCountryId(countryId);
        entity.setFrequencyId(frequencyId);
        entity.setGradeRankSeqMapEntity(service.getGradeRankSeqMapEntity(gradeRankSeqMapStr));
        return entity;
    }

    /**
     * Encodes true as 1 and false as 0. The argument is unboxed, so a null Boolean raises
     * NullPointerException.
     */
    public static int getCodeFromBooleanField(Boolean value){
        return value? 1 : 0;
    }

    /**
     * A null currency yields an empty CurrencyEntity rather than null, so callers can still read
     * and set its precision.
     */
    public static CurrencyEntity dynamicObjToCurrencyEntity(DynamicObject currency) {
        if(currency == null){
            return new CurrencyEntity();
        }
        CurrencyEntity entity = new CurrencyEntity(currency.getLong("id"), currency.getString("number"),
                currency.getString("name"), currency.getString("sign"));
        int amtPrecision = currency.getInt("amtprecision");
        entity.setAmtPrecision(amtPrecision);
        return entity;
    }

    /**
     * The item name depends on the label. STANDARD takes the referenced salary item's name. Any
     * other label looks up a var-predict item by itemidentity and takes its name and type; if none
     * is found, the name becomes the identity plus "-deleted" (105 gives "105-deleted") and the
     * type stays null. isFixedItem is 0 when there is no salary item reference.
     * SalaryItemLabelEnum.valueOf throws IllegalArgumentException for a label that is not a
     * constant name.
     */
    public static SalaryStdItemEntity dynamicObjToSalaryStdItemEntity(DynamicObject obj, Long salaryStandardId){

        Long salaryItemId = obj.getLong("salaryitem.id");
        Long itemIdentity = obj.getLong("itemidentity");
        int isFixedItem = obj.getDynamicObject("salaryitem") == null? 0
                : getCodeFromBooleanField(obj.getBoolean("salaryitem.fixeditem"));
        int itemIndex = obj.getInt("itemindex");
        String itemType = obj.getString("salarystdtype");
        SalaryStandardTypeEnum itemTypeEnum = SalaryStandardTypeEnum.getFromCode(itemType);
        String itemLabel = obj.getString("itemlabel");
        SalaryItemLabelEnum itemLabelEnum = SalaryItemLabelEnum.valueOf(itemLabel);
        String itemName="";
        VarPredictItemType type=null;
        if(itemLabelEnum== SalaryItemLabelEnum.STANDARD){
            itemName = obj.getString("salaryitem.name");
        }else {
            DynamicObject varPredictItem = SalaryStdItemHelper.getVarPredictItemById(itemIdentity);
            if(varPredictItem!=null){
                itemName = varPredictItem.getString("name");
                type = VarPredictItemType.fromCode(varPredictItem.getString("type"));
            }else{
                itemName = itemIdentity+"-deleted";
            }

        }
        int itemIsUseSalaryRank = getCodeFromBooleanField(obj.getBoolean("itemisusesalaryrank"));
        int itemIsUseSalaryCount = getCodeFromBooleanField(obj.getBoolean("itemisusesalarycount"));

        SalaryStdItemEntity itemEntity = new SalaryStdItemEntity(salaryStandardId, itemIdentity, itemIndex, salaryItemId, itemTypeEnum, itemIsUseSalaryRank, itemIsUseSalaryCount);
        itemEntity.setIsFixedItem(isFixedItem);
        itemEntity.setItemName(itemName);
        itemEntity.setItemLabel(itemLabelEnum);
        itemEntity.setVarPredictItemType(type);
        return itemEntity;
    }

    /**
     * Converts each row in order into a list presized to the row count, keeping only non-null
     * results.
     */
    public static List<SalaryStdItemEntity> dynamicObjToSalaryStdItemEntity(DynamicObjectCollection objs, Long salaryStandardId){
        List<SalaryStdItemEntity> entityList = new ArrayList<>(objs.getRowCount());
        for(DynamicObject obj : objs){
            SalaryStdItemEntity dynamicObjToSalaryStdItemEntity = dynamicObjToSalaryStdItemEntity(obj, salaryStandardId);
            if(dynamicObjToSalaryStdItemEntity != null){
                entityList.add(dynamicObjToSalaryStdItemEntity);
            }
        }
        return entityList;
    }

    /**
     * Copies the grade's identity, index, name, number and entry row id. The standard id passed in
     * becomes the owner of every grade.
     */
    public static SalaryGradeEntity dynamicObjToSalaryGradeEntity(DynamicObject obj, Long salaryStandardId){
        Long gradeIdentity = obj.getLong("gradeidentity");
        Long id = obj.getLong("id");
        int gradeIndex = obj.getInt("gradeindex");
        String gradeName = obj.getString("gradename");
        String gradeNumber = obj.getString("gradenumber");

        SalaryGradeEntity gradeEntity = new SalaryGradeEntity(salaryStandardId, gradeIdentity, gradeIndex, gradeName);
        gradeEntity.setGradeNumber(gradeNumber);
        gradeEntity.setId(id);
        return gradeEntity;
    }

    /**
     * One grade entity per row, in row order, with no filtering.
     */
    public static List<SalaryGradeEntity> dynamicObjToSalaryGradeEntity(DynamicObjectCollection objs, Long salaryStandardId) {
        List<SalaryGradeEntity> entityList = new ArrayList<>(objs.getRowCount());
        for(DynamicObject obj : objs){
            entityList.add(dynamicObjToSalaryGradeEntity(obj, salaryStandardId));
        }
        return entityList;
    }

    /**
     * Non-filtering form: every row converts, and non-standard ranks get resolved names.
     */
    public SalaryRankEntity dynamicObjToSalaryRankEntity(DynamicObject obj, Long tabId, SalaryStandardTypeEnum type){
    	return dynamicObjToSalaryRankEntity(obj, tabId, type, false);
    }


    /**
     * With onlyStandard true, a non-STANDARD row returns null before its flags are read. With
     * onlyStandard false, a non-standard rank takes its name from rankHelper by standard type and
     * identity, falling back to identity plus "-deleted" (7 gives "7-deleted"). The number is then
     * overwritten with that same name. STANDARD ranks keep their stored name and number in both
     * modes.
     */
    public SalaryRankEntity dynamicObjToSalaryRankEntity(DynamicObject obj, Long tabId, SalaryStandardTypeEnum type, boolean onlyStandard){
    	Long id = obj.getLong("id");
        Long rankIdentity = obj.getLong("rankidentity");
        int rankIndex = obj.getInt("rankindex");
        String rankName = obj.getString("rankname");
        String rankNumber = obj.getString("ranknumber");
        String rankLabel = obj.getString("ranklabel");
        SalaryRankLabelEnum rankLabelEnum = SalaryRankLabelEnum.valueOf(rankLabel);

        if(onlyStandard && rankLabelEnum != SalaryRankLabelEnum.STANDARD) {
        	return null;
        }

        int rankIsUserSet = getCodeFromBooleanField(obj.getBoolean("rankisuserset"));
        int rankIsSysPreSet = getCodeFromBooleanField(obj.getBoolean("rankissyspreset"));

        if(!onlyStandard && SalaryRankLabelEnum.STANDARD!=rankLabelEnum) {//特殊职级默认从值集映射取
            String specialRankName = rankHelper.loadSpRankNameByType(type,rankIdentity);

            if(SWCStringUtils.isNotEmpty(specialRankName)){
                rankName = specialRankName;
            }else{
                rankName = rankIdentity + "-deleted";
            }
            rankNumber = rankName ;
        }

        SalaryRankEntity rankEntity = new SalaryRankEntity(tabId, rankIdentity, rankIndex, rankName, rankLabelEnum, rankIsUserSet, rankIsSysPreSet);
        rankEntity.setId(id);
        rankEntity.setRankNumber(rankNumber);
        return rankEntity;
    }

    /**
     * Returns the result of the four-argument form with onlyStandard false, so every row is
     * converted and the list is immutable.
     */
    public static List<SalaryRankEntity> dynamicObjToSalaryRankEntity(DynamicObjectCollection objs, Long tabId,
                                                                      SalaryStandardTypeEnum typeEnum) {
        EntityConverter instance = getInstance();
        ImmutableList.Builder<SalaryRankEntity> builder = ImmutableList.builder();
        for(DynamicObject obj : objs){
            builder.add(instance.dynamicObjToSalaryRankEntity(obj, tabId, typeEnum));
        }
    	return dynamicObjToSalaryRankEntity(objs, tabId, typeEnum, false);
    }

    /**
     * Rows that convert to null, which means non-standard rows when onlyStandard is true, are left
     * out. The result is a Guava ImmutableList, so callers cannot add or remove ranks.
     */
    public static List<SalaryRankEntity> dynamicObjToSalaryRankEntity(DynamicObjectCollection objs, Long tabId, SalaryStandardTypeEnum typeEnum, boolean onlyStandard) {
    	ImmutableList.Builder<SalaryRankEntity> builder = ImmutableList.builder();
        EntityConverter instance = getInstance();
        for(DynamicObject obj : objs){
        	SalaryRankEntity salaryRankEntity = instance.dynamicObjToSalaryRankEntity(obj, tabId, typeEnum, onlyStandard);
        	if(salaryRankEntity != null) {
        		builder.add(salaryRankEntity);
        	}
        }
    	return builder.build();
    }

    /**
     * Returns null when the key is missing or maps to an empty string. Any other text goes to the
     * BigDecimal constructor, which throws NumberFormatException if the text is not numeric.
     */
    public static BigDecimal getValueFromMap(Map<String, String> valueMap, String key){
        String valueStr = valueMap.get(key);
        if(StringUtils.isNotEmpty(valueStr)){
            return new BigDecimal(valueStr);
        }
        return null;
    }

    /**
     * Each row holds one item's serialized standard data. The service may expand it into many
     * entities, and all of them are appended in row order.
     */
    public static List<SalaryStdDataEntity> dynamicObjToSalaryStdDataEntity(DynamicObjectCollection objs, Long salaryStandardId, Map<String, Map<Integer, Long>> gradeRankSeqMap) {
        List<SalaryStdDataEntity> entityList = new ArrayList<>(objs.getRowCount());
        for(DynamicObject obj : objs){
            Long itemIdentity = obj.getLong("salarystditemid_a");
            String stdData = obj.getString("stddata");
            entityList.addAll(service.parseStdDataToEntity(salaryStandardId, itemIdentity, stdData, gradeRankSeqMap));
        }
        return entityList;
    }

    /**
     * Maps item identity to the raw stored string in row order. With a duplicate identity, the
     * later row's string replaces the earlier one but keeps the first row's position, as
     * LinkedHashMap does.
     */
    public static LinkedHashMap<Long, String> dynamicObjToSalaryStdDataStr(DynamicObjectCollection objs, Long salaryStandardId, Map<String, Map<Integer, Long>> gradeRankSeqMap){
        LinkedHashMap<Long, String> resultMap = Maps.newLinkedHashMapWithExpectedSize(objs.size());
        for(DynamicObject obj : objs){
            Long itemIdentity = obj.getLong("salarystditemid_a");
            String stdData = obj.getString("stddata");
            resultMap.put(itemIdentity, stdData);
        }
        return resultMap;
    }

    /**
     * Reverses the raw-string form: each identity and string pair from the map is parsed by the
     * service in the map's iteration order, producing the same entities the row-based parser
     * would.
     */
    public static List<SalaryStdDataEntity> stdStrToSalaryStdDataEntity(Map<Long, String> objs, Long salaryStandardId, Map<String, Map<Integer, Long>> gradeRankSeqMap){
        List<SalaryStdDataEntity> entityList = new ArrayList<>(objs.size());

        for(Map.Entry<Long, String> entry : objs.entrySet()){
            Long itemIdentity = entry.getKey();
            String stdData = entry.getValue();
            entityList.addAll(service.parseStdDataToEntity(salaryStandardId, itemIdentity, stdData, gradeRankSeqMap));
        }
        return entityList;
    }

    /**
     * Produces the same identity-to-string mapping as dynamicObjToSalaryStdDataStr, presized from
     * the row count instead of the size.
     */
    public static LinkedHashMap<Long, String> dynamicObjToSalaryStdDataString(DynamicObjectCollection objs) {
        LinkedHashMap<Long, String> entityList = new LinkedHashMap<>(objs.getRowCount());
        for(DynamicObject obj : objs){
            Long itemIdentity = obj.getLong("salarystditemid_a");
            String stdData = obj.getString("stddata");
            entityList.put(itemIdentity,stdData);
        }
        return entityList;
    }

    public static IntervalPropEntity dynamicObjToIntervalPropEntity(DynamicObject obj, Long salaryStandardId){
        String intervalPropName = obj.getString("intervalpsname");
        String intervalPropDisplayName = obj.getString("intervalpsdisplayname");
        int intervalPropIndex = obj.getInt("intervalpsindex");

        return new IntervalPropEntity(salaryStandardId, intervalPropName, intervalPropDisplayName, intervalPropIndex);
    }

    /**
     * A null collection yields an empty mutable list; otherwise there is one entity per row, in
     * order.
     */
    public static List<IntervalPropEntity> dynamicObjToIntervalPropEntity(DynamicObjectCollection objs, Long salaryStandardId){
        if(objs == null){
            return new ArrayList<>();
        }
        List<IntervalPropEntity> entityList = new ArrayList<>(objs.getRowCount());
        for(DynamicObject obj : objs){
            entityList.add(dynamicObjToIntervalPropEntity(obj, salaryStandardId));
        }
        return entityList;
    }

    /**
     * Flattens the display property rows into one DisplayParamNew. Names "rank_<id>" and
     * "item_<id>" become map entries keyed by the number after the five-character prefix. For
     * example, "rank_1001" with value 2 gives rankLevelParam {1001=2}. Four named properties set
     * scalar fields, and all other names, as well as empty names, are ignored. A later row with
     * the same name overwrites an earlier one, and a non-numeric suffix throws
     * NumberFormatException.
     */
    public static DisplayParamNew dynamicObjToDisplayParam(List<DisplayParamPropEntity> displayParamPropEntities) {
        if (CollectionUtils.isEmpty(displayParamPropEntities)) {
            return null;
        }
        DisplayParamNew entity = new DisplayParamNew();
        LinkedHashMap<Long, Integer> rankLevelParam = new LinkedHashMap<>(16);
        LinkedHashMap<Long, Integer> itemLevelParam = new LinkedHashMap<>(16);
        for (DisplayParamPropEntity displayParamPropEntity : displayParamPropEntities) {
            String propertyName = displayParamPropEntity.getPropertyName();
            int value = displayParamPropEntity.getPropertyValue();
            if(SWCStringUtils.isEmpty(propertyName)){
                continue;
            }
            if(propertyName.startsWith("rank_")) {
                rankLevelParam.put(Long.valueOf(propertyName.substring(5)), value);
            } else if (propertyName.startsWith("item_")){
                itemLevelParam.put(Long.valueOf(propertyName.substring(5)), value);
            } else if("displaySalaryRankSort".equals(propertyName)) {
                entity.setDisplaySalaryRankSort(value);
            } else if("displaySalaryGradeSort".equals(propertyName)) {
                entity.setDisplaySalaryGradeSort(value);
            } else if("displayGradeStyle".equals(propertyName)) {
                entity.setDisplayGradeStyle(value);
            } else if("displayOnlySalaryCount".equals(propertyName)) {
                entity.setDisplayOnlySalaryCount(value);
            }
        }
        entity.setRankLevelParam(rankLevelParam);
        entity.setItemLevelParam(itemLevelParam);
        return entity;
    }

    /**
     * The row must carry a non-null pscontrastpropconf reference. The property's id is taken from
     * that config's id, not from the entry row.
     */
    public static ContrastPropEntity dynamicObjToContrastPropEntity(DynamicObject obj){
        ContrastPropConfigEntity propConfigEntity = dynamicObjToContrastPropConfigEntity(obj.getDynamicObject("pscontrastpropconf"));
        int propIndex = obj.getInt("pspropindex");
        return new ContrastPropEntity(propConfigEntity.getId(), propConfigEntity, propIndex);
    }

    /**
     * Rows without a config reference are skipped, so the list can be shorter than the row count.
     * Order follows the rows that are kept.
     */
    public static List<ContrastPropEntity> dynamicObjToContrastPropEntity(DynamicObjectCollection objs){
        if(objs == null){
            return new ArrayList<>();
        }
        List<ContrastPropEntity> entityList = new ArrayList<>(objs.getRowCount());
        for(DynamicObject obj : objs){
            if(obj!=null && obj.getDynamicObject("pscontrastpropconf")!=null) {
                entityList.add(dynamicObjToContrastPropEntity(obj));
            }
        }
        return entityList;
    }

    /**
     * The object type is read through the "entityobject.number" path. The config id, name,
     * category, query fields and width are copied as stored.
     */
    public static ContrastPropConfigEntity dynamicObjToContrastPropConfigEntity(DynamicObject obj){
        long configId = obj.getLong("id");
        String objectTypeIId = obj.getString("entityobject.number");
        String name = obj.getString("name");
        String number = obj.getString("number");
        String category = obj.getString("category");
        String queryFields = obj.getString("queryfields");
        String width = obj.getString("width");

        ContrastPropConfigEntity configEntity = new ContrastPropConfigEntity(configId, name, objectTypeIId, category, queryFields, width);
        configEntity.setNumber(number);
        return configEntity;
    }

    /**
     * Stores the grade-rank range and standard property values as their raw database strings.
     * Every row of one call is given the same props list reference.
     */
    private static ContrastRowDataEntity entryToContrastRowDataEntity(DynamicObject obj, List<ContrastPropEntity> props) {
        ContrastRowDataEntity rowDataEntity = new ContrastRowDataEntity();
        rowDataEntity.setGradeRankRangeDBVal(obj.getString("graderankrange"));
        rowDataEntity.setStdPropValueDBVal(obj.getString("standardpropvalue"));
        rowDataEntity.setProps(props);
        rowDataEntity.setRowIndex(obj.getInt("sumrowindex"));

        return rowDataEntity;
    }

    private static List<List<Long>> parseToStdPropValue(String standardPropValue, List<ContrastPropEntity> contrastPropEntities) {
        if(StringUtils.isNotBlank(standardPropValue)) {
            Map map = JSON.parseObject(standardPropValue, Map.class);
            HashMap<Long, List<Long>> propValue = Maps.newHashMapWithExpectedSize(map.size());
            for (Object o : map.entrySet()) {
                Map.Entry<String, List> entry = (Map.Entry) o;
                String configIdStr = entry.getKey();
                List<String> propValueIdStrList = entry.getValue();
                propValue.put(Long.valueOf(configIdStr), propValueIdStrList.stream().map(Long::parseLong).collect(Collectors.toList()));
            }
            return contrastPropEntities.stream().map(o -> propValue.getOrDefault(o.getPropConfigId(), Lists.newArrayList())).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Copies the property name, integer value and module from one display setting row.
     */
    public static DisplayParamPropEntity dynamicObjToDisplayParamPropEntity(DynamicObject obj){
        String displayProperty = obj.getString("displayproperty");
        int displayPropertyValue = obj.getInt("displaypropertyvalue");
        String displayModule = obj.getString("displaymodule");
        return new DisplayParamPropEntity(displayProperty, displayPropertyValue, displayModule);
    }

    public static List<DisplayParamPropEntity> dynamicObjToDisplayParamPropEntity(DynamicObjectCollection objs){
        if(objs == null){
            return new ArrayList<>();
        }
        List<DisplayParamPropEntity> entityList = new ArrayList<>(objs.getRowCount());
        for(DynamicObject obj : objs){
            entityList.add(dynamicObjToDisplayParamPropEntity(obj));
        }

        return entityList;
    }

    /**
     * Reads "fbasedataid_id" from each row of a multi-select base-data collection, keeping row
     * order and duplicates.
     */
    public static List<Long> getPkIdFromMulBaseData(DynamicObjectCollection objs) {
        return objs.stream().map(o -> o.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    /**
     * Always returns a new empty list; the collection passed in is not read.
     */
    @Deprecated
    public static List<ContrastDataEntity> dynamicObjToContrastDataEntity(DynamicObjectCollection objs) {
        return new ArrayList<>();
    }

    /**
     * Returns an empty list for null input; otherwise there is one row entity per entry row, in
     * order, all sharing props.
     */
    public static List<ContrastRowDataEntity> entryToContrastRowDataEntity(DynamicObjectCollection objs, List<ContrastPropEntity> props){
       if(objs == null){
           return new ArrayList<>();
       }
       List<ContrastRowDataEntity> entityList = new ArrayList<>(objs.getRowCount());
       for (DynamicObject obj : objs) {
           entityList.add(entryToContrastRowDataEntity(obj, props));
       }
       return entityList;
    }

    /**
     * Builds the grade dimension value object with the NUMBER policy, an empty string and the
     * localized grade name as suffix. The entries come from every grade row.
     */
    public static SalaryStandardEntryEntityVO getSalaryGradeFromEnt(DynamicObjectCollection gradeEnt) {
        String suffix = StdDimensionsType.GRADE.getNameParam().loadKDString();
        return new SalaryStandardEntryEntityVO(new SalaryStandardPreDataParam(SalaryStandardPreDataPolicyType.NUMBER,"",suffix),
            getGradeSalaryStandardEntryEntityList(gradeEnt), 1, StdDimensionsType.GRADE);
    }

    /**
     * Same shape as the grade version, but the pre-data policy is chosen from the standard type
     * and the entries are filtered to user-visible standard ranks.
     */
    public static SalaryStandardEntryEntityVO getSalaryRankFromEnt(DynamicObjectCollection rankEnt, SalaryStandardTypeEnum typeEnum) {
        String suffix = StdDimensionsType.RANK.getNameParam().loadKDString();
        return new SalaryStandardEntryEntityVO(new SalaryStandardPreDataParam(SalaryStandardPreDataPolicyType.getPolicyTypeByStdType(typeEnum),"",suffix),
                getRankSalaryStandardEntryEntityList(rankEnt, typeEnum),1, StdDimensionsType.RANK);
    }

    /**
     * Maps each grade row to an entry with the grade name as display name, the grade identity as
     * id and the grade index, keeping all rows in order.
     */
    public static List<SalaryStandardEntryEntity> getGradeSalaryStandardEntryEntityList(DynamicObjectCollection gradeEnt) {
        List<SalaryStandardEntryEntity> salaryStandardEntryEntities = new ArrayList<>(gradeEnt.size());
        gradeEnt.forEach(
                ent -> {
                    SalaryStandardEntryEntity entryEntity = new SalaryStandardEntryEntity();
                    entryEntity.setDisplayName(ent.getString("gradename"));
                    entryEntity.setId(ent.getLong("gradeidentity"));
                    entryEntity.setIndex(ent.getInt("gradeindex"));
                    salaryStandardEntryEntities.add(entryEntity);
                }
        );

        return salaryStandardEntryEntities;
    }

    /**
     * Rows are first converted through the rank converter with owner id 0L, since those entities
     * are discarded. Only ranks labelled STANDARD and not system-preset become entries.
     * Non-standard rows are still name-resolved through the rank helper before they are filtered
     * out.
     */
    public static List<SalaryStandardEntryEntity> getRankSalaryStandardEntryEntityList(DynamicObjectCollection rankEnt, SalaryStandardTypeEnum type) {
        List<SalaryStandardEntryEntity> salaryStandardEntryEntities = new ArrayList<>(rankEnt.size());
        List<SalaryRankEntity> rankEntities = dynamicObjToSalaryRankEntity(rankEnt, 0L, type);
        rankEntities.forEach(
                ent -> {
                    if (ent.getRankIsSysPreSet() == 0 && ent.getRankLabel() == SalaryRankLabelEnum.STANDARD) {
                        SalaryStandardEntryEntity entryEntity = new SalaryStandardEntryEntity();
                        entryEntity.setDisplayName(ent.getRankName());
                        entryEntity.setId(ent.getRankIdentity());
                        entryEntity.setIndex(ent.getRankIndex());
                        salaryStandardEntryEntities.add(entryEntity);
                    }
                }
        );
        return salaryStandardEntryEntities;
    }

    /**
     * Combines the currency name and number with the localized text of the standard's monetary
     * unit code. For example, name "Dollar", number "USD" and unit text "thousand" give
     * "DollarUSD(thousand)".
     */
    public static  String generateMoneyaryUnitStr(SalaryStandardBaseEntity stdEntity) {
        CurrencyEntity currencyEntity = stdEntity.getCurrencyEntity();
        return getMoneyaryUnitStr(currencyEntity.getName(), currencyEntity.getNumber(), SalaryStandardMonetaryUnitEnum.getFromCode(stdEntity.getMonetaryUnit()).getI18NParam().loadKDString());
    }

    /**
     * Empty parts are omitted, but the parentheses are always written, so all-empty input gives
     * "()".
     */
    private static String getMoneyaryUnitStr(String curName, String curNum, String monetaryUnit){
        StringBuilder displayString = new StringBuilder();
        if(SWCStringUtils.isNotEmpty(curName)){
            displayString.append(curName);
        }
        if(SWCStringUtils.isNotEmpty(curNum)){
            displayString.append(curNum);
        }
        displayString.append('(');
        if(SWCStringUtils.isNotEmpty(monetaryUnit)){
            displayString.append(monetaryUnit);
        }
        displayString.append(')');
        return displayString.toString();
    }

    /**
     * Packs one grade-rank range row set into an outbound object whose values are encoded with the
     * given carry bit.
     */
    public static GradeRankValueOutbound dynamicObjToGradeRankValueOutbound(DynamicObjectCollection entryEntity,int rowIndex, int carryBit) {
        GradeRankValueOutbound bound = new GradeRankValueOutbound();
        bound.setCarryBit(carryBit);
        bound.setRowIndex(rowIndex);
        bound.setValueList(getGradeRankValueFromEnt(entryEntity, carryBit));
        return bound;
    }

    /**
     * Encodes each grade and rank pair as grade * carryBit + rank. For example, with carryBit 100,
     * begin grade 3 rank 5 gives 305 and end grade 4 rank 2 gives 402. As long as every rank is
     * below carryBit, comparing the integers orders by grade first and then by rank.
     */
    private static List<GradeRankValue> getGradeRankValueFromEnt(DynamicObjectCollection entryEntity,int carryBit) {
        List<GradeRankValue> dataList = new ArrayList<>(entryEntity.size());
        for (DynamicObject dynamicObject:entryEntity) {
            int gradeBegin = dynamicObject.getInt("gradebegin");
            int rankBegin = dynamicObject.getInt("rankbegin");
            int gradeEnd = dynamicObject.getInt("gradeend");
            int rankEnd = dynamicObject.getInt("rankend");

            int beginValue = gradeBegin*carryBit+rankBegin;
            int endValue = gradeEnd*carryBit+rankEnd;

            dataList.add(new GradeRankValue(beginValue, endValue));
        }
        return dataList;
    }
}
