/*
 * Converts objects to and from JSON with one shared Jackson ObjectMapper, and wraps every failure
 * in IllegalArgumentException.
 */
package kd.swc.hsbp.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 对象与JSON互转
 */
public class SWCBaseUtils {

    /**
     * Unknown JSON properties are ignored on read, so extra fields in stored JSON do not break
     * parsing. A configured ObjectMapper is thread-safe, which lets all callers share this one.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static <T> T json2Pojo(Class<T> clazz, String json) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String pojo2Json(Object obj) {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
