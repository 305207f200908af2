// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.operate;

/** No mutex groups are configured in the stand-in: an operation is its own group. */
public class MutexHelper {
    public static String getMutexGroupId(String entityKey, String operationKey) {
        return operationKey;
    }
}
