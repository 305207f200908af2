// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    default Object getValue(Object dataEntity) { return ((DynamicObject) dataEntity).get(getName()); }
}
