/*
 * Decides whether a history-versioned record is usable and whether it is in force today.
 * checkEffectingVersion builds on checkAvailableVersion and compares dates at whole-day precision
 * in the JVM default time zone.
 */
package kd.swc.hcdm.business.his;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 历史版本数据的可用性判断
 */
public class BdHisHelper {

    /**
     * 启用
     */
    private static final String ENABLE = "1";

    /**
     * 有效的数据状态：0 已失效、1 生效中、2 待生效（不含 -1 已废弃、-2 已删除等）
     */
    private static final String[] AVAILABLE_DATA_STATUS = {"0", "1", "2"};

    private BdHisHelper() {
    }

    /**
     * 版本是否可用：启用且数据状态有效
     */
    public static boolean checkAvailableVersion(DynamicObject version) {
        // Null versions and any enable value other than "1" are rejected before the status is
        // read.
        if (version == null || !ENABLE.equals(version.getString("enable"))) {
            return false;
        }
        String dataStatus = version.getString("datastatus");
        for (String status : AVAILABLE_DATA_STATUS) {
            if (status.equals(dataStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 版本是否当前生效：可用，且生效日期不晚于今天、失效日期不早于今天（失效日期为空视为长期有效）
     */
    public static boolean checkEffectingVersion(DynamicObject version) {
        if (!checkAvailableVersion(version)) {
            return false;
        }
        Date today = today();
        Date bsed = version.getDate("bsed");
        // A missing start date means the version is never in force. A start at any hour of today
        // counts, because both dates are cut to midnight.
        if (bsed == null || today.before(startOfDay(bsed))) {
            return false;
        }
        Date bsled = version.getDate("bsled");
        // The end date is inclusive: an end date of today passes, and an end date of yesterday
        // fails.
        return bsled == null || !startOfDay(bsled).before(today);
    }

    private static Date today() {
        return startOfDay(new Date());
    }

    /**
     * Clears the time of day so that comparisons depend on the date only.
     */
    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
