// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/** A data object: named values of an entity type; collections for its entries, decimals start at 0. */
public class DynamicObject {
    private final EntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(EntityType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty p : type.getProperties().values()) {
                if (p instanceof EntryProp || p instanceof MulBasedataProp) {
                    values.put(p.getName(), new DynamicObjectCollection());
                } else if (p instanceof DecimalProp) {
                    values.put(p.getName(), BigDecimal.ZERO);
                }
            }
        }
    }

    public EntityType getDataEntityType() { return type; }

    public DataEntityState getDataEntityState() { return state; }

    public Object getPkValue() { return values.get("id"); }

    /** A name holds a value; a dotted path such as adminorg.id walks through referenced objects. */
    public Object get(String name) {
        if (values.containsKey(name) || !name.contains(".")) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, name.indexOf('.')));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(name.indexOf('.') + 1)) : null;
    }

    public Object get(IDataEntityProperty property) { return get(property.getName()); }

    public void set(String name, Object value) { values.put(name, value); }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String name) { return (int) getLong(name); }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public Date getDate(String name) { return (Date) get(name); }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    public DynamicObject getDynamicObject(String name) { return (DynamicObject) get(name); }

    public DynamicObject getDynamicObject(IDataEntityProperty property) { return getDynamicObject(property.getName()); }

    public DynamicObjectCollection getDynamicObjectCollection(String name) { return (DynamicObjectCollection) get(name); }

    /** A deep copy: entry rows are copied, referenced base data objects are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((k, v) -> copy.values.put(k, v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).copy() : v));
        return copy;
    }
}
