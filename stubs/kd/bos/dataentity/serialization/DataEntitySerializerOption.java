// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.dataentity.serialization;

public class DataEntitySerializerOption {
    private boolean includeComplexProperty;

    public void setIncludeComplexProperty(boolean include) { this.includeComplexProperty = include; }

    public boolean isIncludeComplexProperty() { return includeComplexProperty; }
}
