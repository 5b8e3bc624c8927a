package kd.swc.hcdm.common.utils;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Date calculations on HR documents.
 */
public final class DateUtils {

    /** Entry (effective) date of an onboarding bill. */
    private static final String FIELD_EFFECT_DATE = "effectdate";

    /** Length of the probation period of an onboarding bill. */
    private static final String FIELD_PROBATION = "probation";

    /** Unit of the probation period: "1" day, "2" week, "3" month (the default), "4" year. */
    private static final String FIELD_PROBATION_UNIT = "probationunit";

    private DateUtils() {
    }

    /**
     * The actual regularisation date of an onboarding bill: its entry date plus its probation
     * period. Without a probation period the person is regular from the entry date.
     *
     * @return the regularisation date, or null when the bill or its entry date is missing
     */
    public static Date setTransDate(DynamicObject onbrd) {
        if (onbrd == null || !onbrd.containsProperty(FIELD_EFFECT_DATE)) {
            return null;
        }
        Date entryDate = onbrd.getDate(FIELD_EFFECT_DATE);
        if (entryDate == null) {
            return null;
        }
        // A bill without a probation field counts as zero probation, so it falls through to the
        // entry date below.
        int probation = onbrd.containsProperty(FIELD_PROBATION) ? onbrd.getInt(FIELD_PROBATION) : 0;
        if (probation <= 0) {
            return entryDate;
        }
        String unit = onbrd.containsProperty(FIELD_PROBATION_UNIT) ? onbrd.getString(FIELD_PROBATION_UNIT) : null;
        // The server's default time zone and locale decide the calendar fields. Adding months
        // clamps to the month's last day: 31 January plus 1 month gives 28 February, or 29 in a
        // leap year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(entryDate);
        if ("1".equals(unit)) {
            calendar.add(Calendar.DAY_OF_MONTH, probation);
        } else if ("2".equals(unit)) {
            // Each week adds 7 days, so 2 weeks from 10 March gives 24 March.
            calendar.add(Calendar.WEEK_OF_YEAR, probation);
        } else if ("4".equals(unit)) {
            calendar.add(Calendar.YEAR, probation);
        } else {
            calendar.add(Calendar.MONTH, probation);
        }
        return calendar.getTime();
    }
}
