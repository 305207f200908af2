// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/** The rows of data objects and of all their entries, grouped by entity name. */
public class ExtendedDataEntitySet {
    private final Map<String, List<ExtendedDataEntity>> rows = new HashMap<>();

    public void Parse(DynamicObject[] dataEntities, EntityType type) {
        for (DynamicObject obj : dataEntities) {
            rows.computeIfAbsent(type.getName(), k -> new ArrayList<>()).add(new ExtendedDataEntity(obj));
            for (IDataEntityProperty p : type.getProperties().values()) {
                if (p instanceof EntryProp) {
                    Parse(obj.getDynamicObjectCollection(p.getName()).toArray(new DynamicObject[0]), ((EntryProp) p).getItemType());
                }
            }
        }
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return rows.getOrDefault(entityKey, List.of()).toArray(new ExtendedDataEntity[0]);
    }
}
