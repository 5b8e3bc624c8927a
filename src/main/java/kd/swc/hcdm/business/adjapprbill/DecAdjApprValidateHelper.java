/*
 * Checks that required fields are filled on salary adjustment summary person rows and on each of
 * their "entryentity" detail rows, and returns one formatted message for each empty field it
 * finds. validateEntryRowMustInputForPerson reads the header and detail property collections once,
 * from the first person object's entity type. It then walks every person and every detail row,
 * handing each property and object pair to buildMustInputMessageForPerson. That method decides
 * whether the value counts as missing and appends a message to the shared list. For ADJATTRTYPE a
 * second pass adds checks on two extra detail fields.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;

import org.apache.commons.lang3.ObjectUtils;

public class DecAdjApprValidateHelper {


    @Deprecated
    public static List<String> validateDecAdjEntryRow(DynamicObjectCollection entryEntityDyObjs,
                                                      IDataModel model) {
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    private static List<String> checkExRateDataNotSet(List<DynamicObject> entryEntityDyObjs, IDataModel model) {
        return null;
    }

    @Deprecated
    public static Map<Integer, String> getExRateNotSet(List<DynamicObject> entryEntityDyObjs, IDataModel model, String attributionType) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    private static Map<Long, String> getCurrencyMap(List<DynamicObject> entryEntityDyObjs, String attributionType) {
        return null;
    }

    @Deprecated
    public static List<String> validateEntryRowMustInput(List<DynamicObject> entryEntityDyObjs, IDataModel model) {
        List<String> errorMessageList = new ArrayList<>(entryEntityDyObjs.size());
        return errorMessageList;

    }

    /**
     * 调薪汇总 人员合计行及其明细行 校验必录字段有无为空
     *
     * @param adjPersonObj 人员汇总
     * @param adjAttributionType 归属类型
     * @param mustInputColumnList 必录字段
     * @return 提示信息
     */
    public static List<String> validateEntryRowMustInputForPerson(DynamicObject[] adjPersonObj, List<String> mustInputColumnList, AdjAttributionType adjAttributionType) {
        // A null or empty array returns an immutable empty list, so callers must not add to the
        // result in that case.
        if (adjPersonObj == null || adjPersonObj.length == 0) {
            return Collections.emptyList();
        }
        List<String> errorMessageList = new ArrayList<>(adjPersonObj.length);
        // adjAttributionType is dereferenced only after the emptiness check, so it must be
        // non-null whenever adjPersonObj has elements.
        String attributionTypeName = adjAttributionType.getDisplayName();
        //汇总的属性集合
        DataEntityPropertyCollection busPropCollection = adjPersonObj[0].getDataEntityType().getProperties();
        //汇总的实体集合
        EntryProp entryCollection = (EntryProp)busPropCollection.get("entryentity");
        //汇总明细的属性集合
        DataEntityPropertyCollection detailpropCollection = entryCollection.getDynamicCollectionItemPropertyType().getProperties();

        // The template has four positional placeholders, filled in order by the attribution type
        // display name, person name, person number and field display name; it is loaded once,
        // outside the loops.
        String errorTpl = ResManager.loadKDString("\u8bf7\u586b\u5199%1$s\u660e\u7ec6\u4fe1\u606f\u4e2d%2$s\uff08%3$s\uff09\u7684\u201c%4$s\u201d\u5b57\u6bb5\u3002", "DecAdjApprValidateHelper_10", "swc-hcdm-business", new Object[0]);
        // Property lookups use the collections taken from the first element, so every person
        // object is expected to share that entity type; a column key that yields a null property
        // is silently skipped by the builder.
        for (DynamicObject adjPersonDyObj : adjPersonObj) {
            for (String columnKey : mustInputColumnList) {
                // For the header check the person object is both the source of the name and number
                // and the object being checked.
                buildMustInputMessageForPerson(errorMessageList, attributionTypeName, busPropCollection.get(columnKey), adjPersonDyObj, adjPersonDyObj, errorTpl);
            }
            //校验明细页签
            DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            // Each detail row is checked with the same column list against the detail property
            // collection, so a field missing on two rows of one person produces two messages with
            // the same name and number.
            for (DynamicObject itemRow : itemEntry) {
                for (String columnKey : mustInputColumnList) {
                    buildMustInputMessageForPerson(errorMessageList, attributionTypeName, detailpropCollection.get(columnKey), adjPersonDyObj, itemRow, errorTpl);
                }

            }

        }
        //如果是归属型调薪，在entry中校验actualrange，actualamount两个字段
        if(AdjAttributionType.ADJATTRTYPE == adjAttributionType){
            // These two fields are checked in a separate pass, so their messages follow all
            // messages from the first pass; if either key is also in mustInputColumnList, the same
            // row and field is reported twice.
            List<String> specialMustInputColumnList = Lists.newArrayList("actualrange", "actualamount");

            for (DynamicObject adjPersonDyObj : adjPersonObj) {
                DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");
                for (DynamicObject itemRow : itemEntry) {
                    for (String columnKey : specialMustInputColumnList) {
                        buildMustInputMessageForPerson(errorMessageList, attributionTypeName, detailpropCollection.get(columnKey), adjPersonDyObj, itemRow, errorTpl);
                    }

                }
            }
        }

        return errorMessageList;
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    private static void buildMustInputMessageList(List<String> errorMessageList, DataEntityPropertyCollection dataEntityProperties,
                                                  String attributionTypeName, String columnKey, DynamicObject dynamicObject) {

    }

    /**
     * Appends one message when checkProp's value on checkDyObj counts as empty, and always takes
     * the name and number from adjPersonDyObj, even when checkDyObj is a detail row.
     */
    private static void buildMustInputMessageForPerson(List<String> errorMessageList, String attributionTypeName,
                                                       IDataEntityProperty checkProp, DynamicObject adjPersonDyObj,
                                                       DynamicObject checkDyObj, String msgTpl) {

        // A key with no matching property on this entity type is treated as nothing to check.
        if (checkProp == null) {
            return;
        }
        Object columnDyObj = checkProp.getValue(checkDyObj);
        // ObjectUtils.isEmpty treats null and empty strings, arrays, collections, maps and
        // Optionals as empty; a numeric zero is not empty, so 0 passes this check.
        if (!ObjectUtils.isEmpty(columnDyObj)) {
            return;
        }
        //调前工资为空或为零时，不校验actualrange
        String fieldKey = checkProp.getName();
        if(fieldKey.equals("actualrange")){
           Object presalary =  checkDyObj.get("presalary");
           // actualrange is exempt when presalary is empty or numerically zero; compareTo is used,
           // so 0.00 also counts as zero, and a non-empty presalary must be a BigDecimal or the
           // cast throws.
           if(ObjectUtils.isEmpty(presalary) || ((BigDecimal) presalary).compareTo(BigDecimal.ZERO)==0){
               return;
           }

        }



        String personName = adjPersonDyObj.getString("name");
        String personNumber = adjPersonDyObj.getString("number");
        String columnName = checkProp.getDisplayName().getLocaleValue();
        // Locale.ROOT keeps the formatting independent of the JVM default locale.
        errorMessageList.add(String.format(Locale.ROOT, msgTpl, attributionTypeName, personName, personNumber, columnName));

    }

    @SuppressWarnings("unchecked")
    @Deprecated
    private static List<String> validateGradeAndRankIsExist(List<DynamicObject> entryEntityDyObjs) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Deprecated
    private static List<String> validateGradeAndRankIsEmpty(List<DynamicObject> entryEntityDyObjs, IDataModel model) {
        return null;
    }
}
