/*
 * Rejects an adjustment file whose effective range overlaps another file of the same employment
 * record. It loads every file stored for the record's depemp id and skips rows sharing the current
 * boid. Each remaining range is tested for overlap, and the first hit stops the check with a
 * localized message naming the person, employee number, file number and that file's stored dates.
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Description 定调薪档案中日期不能重复校验
 */
public class AdjFileRepeatValidator extends LegalValidator<AdjFileInfo> {
    private static Log logger = LogFactory.getLog(AdjFileRepeatValidator.class);

    public AdjFileRepeatValidator(ValidateContext<AdjFileInfo> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateResult result = new ValidateResult(getLevel());
        ValidateContext<AdjFileInfo> context = getContext();
        AdjFileInfo data = context.getData();

        // 1.人员为空跳出，去调薪档案中查找同一个人的档案，判断是否有重叠区间
        if (0 == data.getDepempId()) {
            // Without an employment record there is nothing to compare against, so the result
            // carries no error.
            return result;
        }

        DynamicObject[] dys = SalaryAdjFileServiceHelper.queryFileDataByDepempId(
                "boid,person.name,employee.empnumber,number,bsed,bsled,status,iscurrentversion,datastatus", Sets.newHashSet(data.getDepempId()));

        // 2.不存在此人的数据，直接返回
        if (ArrayUtils.isEmpty(dys)) {
            return result;
        }

        // 3.存在此人的数据，判断之前是否有范围重叠
        for (DynamicObject dy : dys) {
            // Rows with the same boid belong to the file being saved, so it is not compared with
            // itself.
            if (dy.getLong("boid") != data.getBoId()) {
                Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
                // A stored open end is replaced by the system's latest lose-effect date. The new
                // range's dates are passed unchanged.
                Date oldBsled = dy.getDate("bsled") == null ? maxLoseEffectDate : dy.getDate("bsled");
                Date oldBsed = dy.getDate("bsed");
                Date newBsed = data.getBsed();
                Date newBsled = data.getBsled();
                if (SWCDateTimeUtils.isDateRangeOverlap(newBsed, newBsled, oldBsed, oldBsled)) {
                    // 3.1有重叠直接返回
                    String bsedStr = HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsed", dy.getDate("bsed"));
                    String bsledStr = HRInteDateTimeUtil.formatDate("hcdm_adjfileinfo", "bsled", dy.getDate("bsled"));
                    result.addErrorMsg(MessageFormat.format(ResManager.loadKDString("{0}（{1}）：已被关联到定调薪档案{2}且生失效日期为{3}至{4}，不允许日期重复，请调整后再试。",
                            "AdjFileRepeatValidator_0", "swc-hcdm-business", new Object[0]), dy.getString("person.name"),
                            dy.getString("employee.empnumber"), dy.getString("number"), bsedStr, bsledStr));
                    // Only the first conflicting file is reported.
                    return result;
                }
            }
        }

        // 3.2都没重叠直接返回
        return result;
    }


}
