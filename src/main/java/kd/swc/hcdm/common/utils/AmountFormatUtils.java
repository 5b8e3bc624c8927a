package kd.swc.hcdm.common.utils;

import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;

/**
 * Formatting of amounts for display.
 */
public final class AmountFormatUtils {

    private AmountFormatUtils() {
    }

    /**
     * Formats a plain number text with thousands separators, keeping the number of decimals of
     * the text: "1234.50" gives "1,234.50", "1234" gives "1,234".
     */
    public static String fmtMicrometer(String text) {
        // The formatting rules live in the candidate application helper, so a change there changes
        // this output as well.
        return CandidateSetSalApplyHelper.fmtMicrometer(text);
    }
}
