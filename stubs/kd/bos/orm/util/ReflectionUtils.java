// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.orm.util;

import java.lang.reflect.Method;

public class ReflectionUtils {
    public static void makeAccessible(Method method) { method.setAccessible(true); }
}
