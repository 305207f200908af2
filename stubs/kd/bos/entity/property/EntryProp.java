// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;

/** An entry (or sub-entry) of an entity: a collection of rows of its own type. */
public class EntryProp extends FieldProp {
    private final EntityType itemType;

    public EntryProp(String name, String caption, IDataEntityProperty... fields) {
        super(name, caption);
        this.itemType = new EntityType(name).add(fields);
    }

    public EntityType getItemType() { return itemType; }
}
