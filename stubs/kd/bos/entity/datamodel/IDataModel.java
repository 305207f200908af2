// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    Object getValue(String key);

    /**
     * Unlike the platform, no overload here takes an entry row index.
     */
    void setValue(String key, Object value);

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    IDataEntityProperty getProperty(String name);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject[] getEntryEntity(String entryKey, int start, int end);

    int getEntryRowCount(String entryKey);

    void forceClearNoDataRow();
}
