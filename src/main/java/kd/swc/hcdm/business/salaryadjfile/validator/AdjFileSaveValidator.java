/*
 * Runs the save-time checks on a salary adjustment file: the employment record must be set, the
 * start date must come before the end date, and no file with the same identifying combination may
 * already exist. Missing dates are first filled with fixed earliest and latest defaults. Every
 * failing check adds its own message, so one result can carry up to three errors.
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import java.text.ParseException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Description 定调薪档案保存校验：人员必填、日期范围合法、档案不重复
 */
public class AdjFileSaveValidator extends LegalValidator<AdjFileInfo> {
    private static Log logger = LogFactory.getLog(AdjFileSaveValidator.class);

    public AdjFileSaveValidator(ValidateContext<AdjFileInfo> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateResult result = new ValidateResult(getLevel());
        ValidateContext<AdjFileInfo> context = getContext();
        AdjFileInfo data = context.getData();
        // Filling defaults first means a file with no dates takes the widest range in the
        // date-order check.
        setIfNull(data);

        // 1.人员为空或日期范围不合法
        Date bsed = data.getBsed();
        Date bsled = data.getBsled();
        if (0L == data.getDepempId()) {
            result.addErrorMsg(ResManager.loadKDString("“人员”值不能为空。",
                    "AdjFileSaveValidator_2", "swc-hcdm-business", new Object[0]));
        }
        // Runs even when the person is missing, so both errors can be reported together.
        if (!SWCDateTimeUtils.dayBefore(bsed, bsled)) {
            result.addErrorMsg(ResManager.loadKDString("生效日期必须早于失效日期。",
                    "AdjFileSaveValidator_1", "swc-hcdm-business", new Object[0]));
        }

        // 2.定调薪档案是否存在
        boolean isExist = SalaryAdjFileServiceHelper.isExistAdjFile(data);
        if (isExist) {
            result.addErrorMsg(ResManager.loadKDString("已存在相同“定调薪人员”、“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”的定调薪档案，无法新增。",
                    "AdjFileSaveValidator_0", "swc-hcdm-business", new Object[0]));
        }
        return result;
    }

    private void setIfNull(AdjFileInfo data) {
        Date bsed = data.getBsed();
        Date bsled = data.getBsled();

        // Uses the same defaults as the date validator. A parse failure only logs and leaves the
        // date null.
        if (bsed == null) {
            try {
                bsed = SWCDateTimeUtils.parseDate("1900-01-01");
                data.setBsed(bsed);
            } catch (ParseException e) {
                logger.error("setBsedError: {}", e.getMessage());
            }
        }

        if (bsled == null) {
            try {
                bsled = SWCDateTimeUtils.parseDate("2999-12-31");
                data.setBsled(bsled);
            } catch (ParseException e) {
                logger.error("setBsledError:{}", e.getMessage());
            }
        }
    }

}
