package kd.swc.hcdm.common.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Formatting of amounts for display.
 */
public final class AmountFormatUtils {

    private AmountFormatUtils() {
    }

    /**
     * Formats a plain number text with thousands separators, keeping the number of decimals of
     * the text: "1234.50" gives "1,234.50", "1234" gives "1,234". A text that is not a number is
     * shown as 0 with the same number of decimals.
     */
    public static String fmtMicrometer(String text) {
        int scale = 0;
        int point = text.indexOf('.');
        if (point > 0) {
            scale = text.length() - point - 1;
        }
        StringBuilder pattern = new StringBuilder("#,##0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        BigDecimal number;
        try {
            number = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            number = BigDecimal.ZERO;
        }
        return new DecimalFormat(pattern.toString()).format(number);
    }
}
