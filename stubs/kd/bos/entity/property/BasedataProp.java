// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

/** A reference to a base data object of another entity; its value is that object. */
public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String caption, String baseEntityId) {
        super(name, caption);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() { return baseEntityId; }

    /** The name of the referenced object, empty when there is none. */
    public String getDisplayValue(DynamicObject value) {
        return value == null || value.get("name") == null ? "" : value.getLocaleString("name").getLocaleValue();
    }
}
