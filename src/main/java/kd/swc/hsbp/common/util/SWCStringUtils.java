/*
 * String checks that accept null: null and "" both count as empty, and two nulls are equal.
 */
package kd.swc.hsbp.common.util;

/**
 * 字符串工具
 */
public class SWCStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
