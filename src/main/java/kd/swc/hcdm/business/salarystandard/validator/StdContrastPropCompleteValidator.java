/*
 * Checks that every contrast row has a value for each contrast property. doValidate reads the
 * entry data from the context and passes its property list and row list to
 * veriContrastDataSetContProp. That method fails with one message when there are no rows at all.
 * Otherwise it gathers, per row, the names of properties whose value list is missing or empty.
 * buildContrastEmptyMsg then turns each such row into one formatted message, in row order.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.CompleteValidator;

import org.apache.commons.collections.CollectionUtils;

public class StdContrastPropCompleteValidator extends CompleteValidator<SalaryStandardEntryData> {

    public StdContrastPropCompleteValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        ValidateResult result = veriContrastDataSetContProp(data.getContrastPropEntities(), data.getContrastRowEntities());
        return result;
    }

    /**
     * 验证对照数据集完整性
     */
    public  ValidateResult veriContrastDataSetContProp(List<ContrastPropEntity> contrastPropEntities,
                                                      List<ContrastRowDataEntity> contrastRows) {
        // The result takes the validator's error level, so these messages are raised at whatever
        // level the caller chose.
        ValidateResult result = new ValidateResult(getLevel());
        // Null and empty row lists are treated the same and end the check early; no per-row
        // messages are built in this case.
        if (contrastRows == null || contrastRows.isEmpty()) {
            result.addErrorMsg(ResManager.loadKDString("请设置对照关系。",
                    "SalaryStandardVeriHelper_7", "swc-hcdm-business", new Object[0]));
            return result;
        }
        // Keyed by the 1-based row number. LinkedHashMap keeps messages in the order rows were
        // visited. Two rows with the same row index would share one key, so the later one replaces
        // the earlier.
        Map<Integer, String> emptyMsgMap = new LinkedHashMap<>(16);
        for (ContrastRowDataEntity entry : contrastRows) {
            Map<Long, List<Long>> stdPropValueMap = entry.getStdPropValueMap();
            Set<Long> contIdWhereNotSetValue = Sets.newHashSetWithExpectedSize(stdPropValueMap.size());
            for (ContrastPropEntity propEntity : contrastPropEntities) {
               Long propConfigId = propEntity.getPropConfigId();
               List<Long> longs = stdPropValueMap.get(propConfigId);
               // A property counts as unset both when the row's map has no entry for its config id
               // and when that entry is an empty list.
               if (CollectionUtils.isEmpty(longs)) {
                   contIdWhereNotSetValue.add(propConfigId);
               }
            }
            // 组织错误信息
            Integer rowIndex = entry.getRowIndex() + 1;
            // Property names are collected in a second pass over the property list, so they appear
            // in property order and not in set order.
            List<String> errNameList = new ArrayList<>(10);
            for (ContrastPropEntity contProp : contrastPropEntities) {
                if (contIdWhereNotSetValue.contains(contProp.getPropConfigId())) {
                    errNameList.add(contProp.getPropConfigEntity().getName());
                }
            }
            if (!errNameList.isEmpty()) {
                // For example, if row index 2 misses properties A and C, the key is 3 and the
                // value is A and C joined by the full-width comma inside full-width parentheses.
                StringJoiner sj = new StringJoiner("，", "（", "）");
                errNameList.forEach(name -> sj.add(name));
                emptyMsgMap.put(rowIndex, sj.toString());
            }
        }

        if (!emptyMsgMap.isEmpty()) {
            result.addErrorMsgs(buildContrastEmptyMsg(emptyMsgMap));
        }
        return result;
    }

    /**
     * 构造对照关系没有填写的错误提示信息
     */
    private static List<String> buildContrastEmptyMsg(Map<Integer, String> emptyMsgMap) {
        // Builds one string per map entry, with the row number filling placeholder {0} and the
        // parenthesised names filling {1}. MessageFormat formats the Integer with locale grouping,
        // so a row number such as 1000 shows as 1,000.
        List<String> list = new ArrayList<>(emptyMsgMap.size());
        String pattern = ResManager.loadKDString("设置对照关系第{0}行的{1}未填写。", "SalaryStandardVeriHelper_8", "swc-hcdm-business", new Object[0]);
        for (Map.Entry<Integer, String> emptyMsg : emptyMsgMap.entrySet()) {
            list.add(MessageFormat.format(pattern, emptyMsg.getKey(), emptyMsg.getValue()));
        }
        return list;
    }
}
