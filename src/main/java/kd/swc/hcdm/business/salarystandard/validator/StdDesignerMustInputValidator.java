/*
 * Checks that a salary standard's design has its required parts. doValidate runs each check in
 * turn against one shared ValidateResult, so every failing rule adds its own message instead of
 * stopping at the first. Items must include at least one with the STANDARD label, and grades must
 * be present. Broadband standards need at least one user-set rank among those returned by
 * GradeRankHelper.fetchStandardRank. Non-broadband standards that enable ranks need at least one
 * user-set rank in the full rank list. Any standard that enables salary points needs a non-zero
 * point amount.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.MustInputValidator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class StdDesignerMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {

    public StdDesignerMustInputValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        // This one result gathers the messages from all the checks below, with the validator's
        // error level.
        ValidateResult result = new ValidateResult(getLevel());
        String atLeastOneSalaryItemMsg = veriAtLeastOneSalaryItem(data.getItemEntities());
        if (StringUtils.isNotEmpty(atLeastOneSalaryItemMsg)) {
            result.addErrorMsg(atLeastOneSalaryItemMsg);
        }
        String atLeastOneSalaryGradeMsg = veriAtLeastOneSalaryGrade(data.getGradeEntities());
        if (StringUtils.isNotEmpty(atLeastOneSalaryGradeMsg)) {
            result.addErrorMsg(atLeastOneSalaryGradeMsg);
        }
        // 宽带时至少一个薪档
        if (SalaryStandardTypeEnum.BROADBAND == data.getStdBaseEntity().getType()) {
            // Broadband ranks are first passed through GradeRankHelper.fetchStandardRank, and only
            // the list it returns is checked for user-set entries.
            String atLeastOneSalaryRankMsg = veriAtLeastOneSalaryRank(GradeRankHelper.fetchStandardRank(data.getRankEntities()));
            if (StringUtils.isNotEmpty(atLeastOneSalaryRankMsg)) {
                result.addErrorMsg(atLeastOneSalaryRankMsg);
            }
        }
        // 验证启用薪档时薪档是否设置
        veriAlreadySetRank(data.getStdBaseEntity(), data.getRankEntities(), result);
        // 验证启用薪点时薪点是否设置
        veriAlreadySetCount(data.getStdBaseEntity(), result);
        return result;
    }

    /**
     * 验证启用薪档时薪档是否设置
     */
    private void veriAlreadySetRank(SalaryStandardBaseEntity stdBaseEntity, List<SalaryRankEntity> rankEntities,
            ValidateResult result) {
        SalaryStandardTypeEnum type = stdBaseEntity.getType();
        // 宽带模式不验证启用标准薪档
        if (SalaryStandardTypeEnum.BROADBAND == type) {
            return;
        }
        int isUseSalaryRank = stdBaseEntity.getIsUseSalaryRank();
        // The flag is treated as an int switch: zero or a negative value means ranks are not in
        // use, and the check is skipped.
        if (isUseSalaryRank <= 0) {
            return;
        }
        // Only ranks with a positive user-set flag count. For example, three ranks that all have
        // flag 0 give an empty list and the error.
        rankEntities = rankEntities.stream().filter(entity -> entity.getRankIsUserSet() > 0).collect(Collectors.toList());
        if (rankEntities == null || rankEntities.isEmpty()) {
            result.addErrorMsg(ResManager.loadKDString("使用薪档需设置薪档。",
                    "SalaryStandardVeriHelper_2", "swc-hcdm-business", new Object[0]));
        }
    }

    /**
     * 验证启用薪点时薪点是否设置
     */
    private void veriAlreadySetCount(SalaryStandardBaseEntity stdBaseEntity, ValidateResult result) {
        int isUseSalaryCount = stdBaseEntity.getIsUseSalaryCount();
        // Zero or a negative flag means salary points are off, so the amount is not inspected.
        if (isUseSalaryCount <= 0) {
            return;
        }
        BigDecimal salaryCountAmount = stdBaseEntity.getSalaryCountAmount();
        // compareTo is used instead of equals so that any scale of zero counts as unset. For
        // example, 0.00 equals BigDecimal.ZERO under compareTo, but not under equals.
        if (salaryCountAmount == null || salaryCountAmount.compareTo(BigDecimal.ZERO) == 0) {
            result.addErrorMsg(ResManager.loadKDString("使用薪点需设置薪点。",
                    "SalaryStandardVeriHelper_15", "swc-hcdm-business", new Object[0]));
        }
    }

    /**
     * 验证至少一个定调薪项目.
     */
    private String veriAtLeastOneSalaryItem(List<SalaryStdItemEntity> itemEntities) {
        // Only items whose label is STANDARD count. A list holding only items with other labels
        // filters down to empty and yields the message.
        itemEntities = itemEntities.stream().filter(entity -> SalaryItemLabelEnum.STANDARD == entity.getItemLabel()).collect(Collectors.toList());
        if (itemEntities != null && !itemEntities.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("请添加定调薪项目。",
                "SalaryStandardVeriHelper_0", "swc-hcdm-business", new Object[0]);
    }


    private String veriAtLeastOneSalaryGrade(List<SalaryGradeEntity> gradeEntities) {
        // Null and empty grade lists both return the message. Any grade at all satisfies the rule.
        if (gradeEntities != null && !gradeEntities.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("未设置薪等。",
                "SalaryStandardVeriHelper_1", "swc-hcdm-business", new Object[0]);
    }

    /**
     * 是否至少设置了一个薪档
     */
    private static String veriAtLeastOneSalaryRank(List<SalaryRankEntity> rankEntities) {
        // Like veriAlreadySetRank, this keeps only ranks whose user-set flag is positive. Here a
        // null or empty filtered list means no rank was set.
        List<SalaryRankEntity> setRankEntities = rankEntities.stream()
                .filter(entity -> entity.getRankIsUserSet() > 0).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(setRankEntities)) {
            return ResManager.loadKDString("未设置薪档",
                    "SalaryStandardVeriHelper_18", "swc-hcdm-business", new Object[0]);
        }
        return null;
    }

}
