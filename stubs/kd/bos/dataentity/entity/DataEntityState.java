// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.dataentity.entity;

/** Change flags of a data object, and whether it was loaded from the data store. */
public class DataEntityState {
    private boolean dirty;
    private boolean bizChanged;
    private boolean pushChanged;
    private boolean fromDatabase;

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean getDirtyFlags() { return dirty; }

    public void setBizChangeFlags(boolean flags) { this.bizChanged = flags; }

    public void setPushChanged(boolean pushChanged) { this.pushChanged = pushChanged; }

    public boolean isPushChanged() { return pushChanged; }

    public void setFromDatabase(boolean fromDatabase) { this.fromDatabase = fromDatabase; }

    public boolean getFromDatabase() { return fromDatabase; }
}
