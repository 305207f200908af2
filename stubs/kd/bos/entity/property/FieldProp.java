// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A plain field (text, date, number); the other property kinds extend it. */
public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;

    public FieldProp(String name, String caption) {
        this.name = name;
        this.displayName = new LocaleString(caption);
    }

    @Override
    public String getName() { return name; }

    @Override
    public LocaleString getDisplayName() { return displayName; }
}
