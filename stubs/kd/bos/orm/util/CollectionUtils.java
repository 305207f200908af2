// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) { return collection == null || collection.isEmpty(); }
}
