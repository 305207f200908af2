// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

/** An entity or entry type: its name and its properties in order; every type has an id. */
public class EntityType {
    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public EntityType(String name) {
        this.name = name;
        add(new FieldProp("id", "ID"));
    }

    public EntityType add(IDataEntityProperty... props) {
        for (IDataEntityProperty p : props) {
            properties.put(p.getName(), p);
        }
        return this;
    }

    public String getName() { return name; }

    public Map<String, IDataEntityProperty> getProperties() { return properties; }
}
