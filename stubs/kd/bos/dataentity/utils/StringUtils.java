// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }

    public static boolean isNotBlank(String s) { return s != null && !s.isBlank(); }
}
