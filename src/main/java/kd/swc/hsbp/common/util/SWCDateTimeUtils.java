/*
 * Compares two dates by calendar day in the JVM's default time zone.
 */
package kd.swc.hsbp.common.util;

import java.time.ZoneId;
import java.util.Date;

/**
 * 日期工具
 */
public class SWCDateTimeUtils {

    /**
     * 按天比较：date1 所在日期早于 date2 所在日期时返回 true
     */
    public static boolean dayBefore(Date date1, Date date2) {
        ZoneId zone = ZoneId.systemDefault();
        // Example: 23:59 on one day against 00:01 on the next gives true, while two times on the
        // same day give false. A null date throws.
        return date1.toInstant().atZone(zone).toLocalDate().isBefore(date2.toInstant().atZone(zone).toLocalDate());
    }
}
