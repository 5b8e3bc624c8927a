/*
 * Splits comma-separated name or id strings from salary standard applied ranges into lists,
 * dropping blank items.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 薪酬标准应用范围的名称、主键串（逗号分隔）拆分
 */
public class AppliedRangeHelper {

    public static final String SEPARATOR = ",";

    private AppliedRangeHelper() {
    }

    /**
     * 拆分名称串，忽略空白项
     */
    public static List<String> splitNameStrToList(String nameStr) {
        List<String> result = new ArrayList<>(10);
        if (StringUtils.isBlank(nameStr)) {
            return result;
        }
        // StringUtils.split drops empty tokens between adjacent commas, and the blank check drops
        // whitespace-only ones; e.g. "a, ,b ,," gives ["a", "b"].
        for (String name : StringUtils.split(nameStr, SEPARATOR)) {
            if (StringUtils.isNotBlank(name)) {
                result.add(name.trim());
            }
        }
        return result;
    }

    /**
     * 拆分主键串，忽略空白项
     */
    public static List<Long> splitIdStrToList(String idStr) {
        List<Long> result = new ArrayList<>(10);
        for (String id : splitNameStrToList(idStr)) {
            // Items are already trimmed, so " 12" parses. A non-numeric item makes Long.valueOf
            // throw NumberFormatException.
            result.add(Long.valueOf(id));
        }
        return result;
    }
}
