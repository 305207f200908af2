// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs extends EventObject {
    private final IDataEntityProperty property;

    public PropertyChangedArgs(Object model, IDataEntityProperty property) {
        super(model);
        this.property = property;
    }

    public IDataEntityProperty getProperty() { return property; }
}
