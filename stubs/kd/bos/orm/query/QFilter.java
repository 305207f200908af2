// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/** A condition on a property path (=, in, like with %), with and/or conditions joined in order. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    /** Whether the object meets this condition and the joined ones, read left to right. */
    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(obj);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        String actual = normalize(obj.get(property));
        switch (cp.trim().toLowerCase()) {
            case "=":
                return actual != null && actual.equals(normalize(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> actual != null && actual.equals(normalize(v)));
            case "like":
                String regex = Arrays.stream(value.toString().split("%", -1)).map(Pattern::quote).reduce((a, b) -> a + ".*" + b).get();
                return actual != null && actual.matches(regex);
            default:
                // Any operator other than =, in or like, such as ">" or "<>", throws in this stub,
                // while the platform's QFilter also accepts those comparisons.
                throw new UnsupportedOperationException(cp);
        }
    }

    private static String normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v == null ? null : v.toString();
    }

    public String toSerializedString() { return SerializationUtils.toJsonString(toMap()); }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("p", property);
        map.put("cp", cp);
        map.put("v", value);
        List<Object> joined = new ArrayList<>();
        for (Object[] nest : nests) {
            joined.add(List.of(nest[0], ((QFilter) nest[1]).toMap()));
        }
        map.put("nests", joined);
        return map;
    }

    public static QFilter fromSerializedString(String text) { return fromMap(SerializationUtils.fromJsonString(text, Map.class)); }

    private static QFilter fromMap(Map<?, ?> map) {
        QFilter filter = new QFilter((String) map.get("p"), (String) map.get("cp"), map.get("v"));
        for (Object nest : (List<?>) map.get("nests")) {
            List<?> pair = (List<?>) nest;
            filter.nests.add(new Object[] {pair.get(0), fromMap((Map<?, ?>) pair.get(1))});
        }
        return filter;
    }
}
