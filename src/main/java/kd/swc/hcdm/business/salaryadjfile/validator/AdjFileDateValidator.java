/*
 * Checks whether the date range edited on one part of a salary adjustment file still overlaps the
 * ranges stored for the file's other parts, and reports a localized message when it does not.
 * doValidate first fills missing dates with fixed earliest and latest defaults. It then walks
 * every SalaryAdjFilePartEnum value except the current part, loads that part's stored dates by
 * file id, fills their gaps the same way, and compares each against the current range. The first
 * part that fails to overlap ends the check with one error.
 */
package kd.swc.hcdm.business.salaryadjfile.validator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.LegalValidator;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Description 当前页签日期与其他页签日期是否重叠校验，不重叠时提示不做修改
 */
public class AdjFileDateValidator extends LegalValidator<AdjFileInfo> {
    private static Log logger = LogFactory.getLog(AdjFileDateValidator.class);

    public AdjFileDateValidator(ValidateContext<AdjFileInfo> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateResult result = new ValidateResult(getLevel());
        ValidateContext<AdjFileInfo> context = getContext();
        AdjFileInfo data = context.getData();

        // 设置日期
        setDateIfNull(data);

        // 将其他页签的日期封装进一个AdjFileInfo
        long fileId = data.getId();
        // Only the baseInfo case loads anything. Any other part leaves fileInfo null and is
        // skipped, so when baseInfo itself is being edited, nothing is compared.
        SalaryAdjFilePartEnum[] allFileParts = SalaryAdjFilePartEnum.values();
        List<AdjFileInfo> allInfos = new ArrayList<>(allFileParts.length);
        String selectFields = "bsed,bsled";
        DynamicObject fileInfo;
        for (SalaryAdjFilePartEnum filePart : allFileParts) {
            // Reset on each pass so a record loaded for an earlier part is never reused for a part
            // with no query.
            fileInfo = null;
            // 不是当前页签，就取出相应日期
            if (data.getAdjFilePart() != filePart) {
                switch (filePart) {
                    // 基本信息获取
                    case baseInfo:
                        fileInfo = SalaryAdjFileServiceHelper.queryFileDataByFileId(selectFields, fileId);
                        break;
                    default:
                        break;
                }

                if (fileInfo != null) {
                    // 封装到需要比较的集合中
                    AdjFileInfo partInfo = new AdjFileInfo();
                    partInfo.setBsed(fileInfo.getDate("bsed"));
                    partInfo.setBsled(fileInfo.getDate("bsled"));
                    partInfo.setAdjFilePart(filePart);
                    // Filling the stored dates too keeps the comparison free of nulls; a stored
                    // open end becomes the latest default date.
                    setDateIfNull(partInfo);

                    allInfos.add(partInfo);
                }

            }
        }

        // 当前日期与多个日期进行对比
        for (AdjFileInfo adjFileInfo : allInfos) {
            // 判断是否重叠
            if (!isOverlapping(data, adjFileInfo)) {
                // Stops at the first non-overlapping part, so at most one message is added.
                result.addErrorMsg(getErrorMsg(adjFileInfo));
                return result;
            }
        }

        return result;
    }


    /**
     * 依据页签枚举格式化报错信息
     */
    private String getErrorMsg(AdjFileInfo adjFileInfo) {
        // Both mapped parts share the same localized text.
        Map<SalaryAdjFilePartEnum, String> msgMap = new EnumMap<>(SalaryAdjFilePartEnum.class);
        msgMap.put(SalaryAdjFilePartEnum.baseInfo,
                ResManager.loadKDString("不做修改", "AdjFileDateValidator_0", "swc-hcdm-business", new Object[0]));
        msgMap.put(SalaryAdjFilePartEnum.decideSalaryInfo,
                ResManager.loadKDString("不做修改", "AdjFileDateValidator_0", "swc-hcdm-business", new Object[0]));
        return msgMap.get(adjFileInfo.getAdjFilePart());
    }

    /**
     * 判断是否重叠
     */
    private boolean isOverlapping(AdjFileInfo data, AdjFileInfo adjFileInfo) {
        // Both ranges count as inclusive. If the current range ends on day 5 and the other starts
        // on day 5, neither after nor before is true, so they overlap. All four dates must be
        // non-null, which setDateIfNull provides unless parsing failed.
        Date bsed = data.getBsed();
        Date bsled = data.getBsled();

        Date bsed2 = adjFileInfo.getBsed();
        Date bsled2 = adjFileInfo.getBsled();

        // 不重叠的情况，当前日期都在目标日期之前，或者当前日期都在目标日期之后
        return !(bsed.after(bsled2) || bsled.before(bsed2));
    }

    /**
     * 如果为null则取默认值
     */
    private void setDateIfNull(AdjFileInfo data) {
        Date bsed = data.getBsed();
        Date bsled = data.getBsled();

        // A missing start becomes the fixed earliest default. A parse failure is only logged and
        // leaves the start null.
        if (bsed == null) {
            try {
                bsed = SWCDateTimeUtils.parseDate("1900-01-01");
                data.setBsed(bsed);
            } catch (ParseException e) {
                logger.error("setBsedError: {}", e.getMessage());
            }
        }

        // A missing end becomes the fixed latest default, which makes the range open-ended.
        if (bsled == null) {
            try {
                bsled = SWCDateTimeUtils.parseDate("2999-12-31");
                data.setBsled(bsled);
            } catch (ParseException e) {
                logger.error("setBsledError: {}", e.getMessage());
            }
        }
    }

}
