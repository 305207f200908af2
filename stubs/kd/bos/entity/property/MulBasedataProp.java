// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.property;

import kd.bos.entity.EntityType;

/** Several base data references: a collection of rows, each holding one object under fbasedataid. */
public class MulBasedataProp extends FieldProp {
    private final BasedataProp refBaseProp;
    private final EntityType itemType;

    public MulBasedataProp(String name, String caption, String baseEntityId) {
        super(name, caption);
        this.refBaseProp = new BasedataProp("fbasedataid", caption, baseEntityId);
        this.itemType = new EntityType(name).add(refBaseProp);
    }

    public BasedataProp getRefBaseProp() { return refBaseProp; }

    public EntityType getItemType() { return itemType; }
}
